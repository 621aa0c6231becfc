/*
 * Robolectric tests that check exams and quizzes by the text on cards and the URLs the web views
 * load. Each test signs in through AppDriver and stops the driver afterwards. examPage opens the
 * index's exam module and waits for an exact card count. openFeature opens the feature tab and
 * clicks an item by its text. Push deep links are fed to LauncherActivity_ to reach detail
 * screens. The last test empties the school's exam and quiz arrays in the server module after
 * sign-in, so later requests see nothing.
 */
package cn.alvarel.alvarel2bv3;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import cn.alvarel.alvarel2bv3.activity.CeYanActivity_;
import cn.alvarel.alvarel2bv3.activity.HudongDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.KaoShiActivity_;
import cn.alvarel.alvarel2bv3.activity.KaoShiDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.LauncherActivity_;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exams and quizzes from the index's 考试 page, the feature menu and the pushes, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ExamsTest {

    private AppDriver app;
    private IndexActivity_ index;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        index = app.signIn();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** The 考试 page of the index: its list once it holds this many cards, laid out. */
    private RecyclerView examPage(int cards) {
        // The module label is clicked only once it is among the index's texts.
        app.waitUntil("the index modules", () -> RecordScreens.texts(index).contains("考试"));
        RecordScreens.click(index, "考试");
        RecyclerView list = (RecyclerView) index.findViewById(R.id.kaoshi_index_rv);
        // The adapter must exist and hold exactly this many cards, so a wrong count ends in a
        // timed-out wait rather than a failed size check.
        app.waitUntil(cards + " exam cards", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == cards);
        // Laying the list out creates its children, so the text checks that follow can see them.
        return Screens.layout(list);
    }

    /** Opens the feature menu's item with this name. */
    static void openFeature(AppDriver app, IndexActivity_ index, String name) {
        ((View) HomeTabsTest.find(index.findViewById(R.id.index_tabs), "功能").getParent()).performClick();
        // The tab is clicked through the parent of its label. The menu counts as shown once one of
        // its known items appears.
        app.waitUntil("the feature menu", () -> RecordScreens.texts(index).contains("阅卷系统"));
        View item = RecordScreens.find(index, name);
        // Climbs from the matched label to the direct child of the RecyclerView, whose row takes
        // the click, before clicking it.
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    private static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void examPageListsTheTeachersExamsAndQuizzesAndOpensTheChosenOne() {
        // Texts are matched exactly, including the leading space on score and count values.
        RecyclerView list = examPage(5);
        List<String> shown = AppDriver.texts(list);
        assertTrue(shown.containsAll(Arrays.asList("2025学年第一学期二年级十二月月考", "文科", "理科", " 88.5分", " -",
                "第三单元 20以内的进位加法", "一年级2班均分", " 86.5分", "2025学年第一学期一年级期中质量检测", "全科",
                " 271.5分", "英语", " A/B/C/D", " 3/2/1/0(人)", "第二单元 表内乘法（一）", "二年级1班合格/不合格", " 2/1(人)")));
        // 王芳's 语文 quiz of 一年级1班 is not for 李明, who teaches 数学 in 一年级2班 and 二年级1班
        assertFalse(shown.contains("第四单元 识字（二）"));
        // The first text of the first card is its publisher's name, so this pins which card the
        // server's order puts first.
        assertEquals("赵强", AppDriver.texts(list.getChildAt(0)).get(0));

        // The click opens the detail screen of the card showing this exam title, with that exam's
        // id in the URL.
        Screens.childWith(list, "2025学年第一学期一年级期中质量检测").performClick();
        KaoShiDetailActivity_ detail = app.waitForActivity(KaoShiDetailActivity_.class);
        assertEquals("http://b.campus.example/app/exam/app_exam/detail?exam_id=1",
                loaded((WebView) detail.findViewById(R.id.webview)));
    }

    @Test
    public void examAnalysisShowsTheGradesTheTeacherTeachesAndLoadsEachOnesPage() {
        openFeature(app, index, "考试");
        KaoShiActivity_ analysis = app.waitForActivity(KaoShiActivity_.class);
        WebView page = (WebView) analysis.findViewById(R.id.webview);
        // The URL is null until the grades arrive and the first tab loads, so it is polled.
        app.waitUntil("the first grade's page", () -> loaded(page) != null);
        assertEquals("http://b.campus.example/app/exam/app_exam/index&grade_id=1", loaded(page));
        TabLayout grades = (TabLayout) analysis.findViewById(R.id.tabLayout);
        assertEquals(2, grades.getTabCount());
        assertEquals("二年级", grades.getTabAt(1).getText().toString());

        grades.getTabAt(1).select();
        // The second tab's load is asynchronous, so the wait checks the ending grade_id.
        app.waitUntil("the second grade's page", () -> loaded(page).endsWith("grade_id=2"));
        assertEquals("考试分析", analysis.getTitleView().getText().toString());
    }

    @Test
    public void quizAnalysisFiltersByTheTeachersClassesAndCourses() {
        openFeature(app, index, "测验");
        CeYanActivity_ analysis = app.waitForActivity(CeYanActivity_.class);
        WebView page = (WebView) analysis.findViewById(R.id.webview);
        app.waitUntil("the first class's page", () -> loaded(page) != null);
        // The quiz page opens on the first class, along with its course, grade and grade mode. The
        // title names the chosen course.
        assertEquals("http://service.example/app/exam/app_quiz/index&class_id=2&course_id=2&grade_id=1&grade_mode=1", loaded(page));
        assertEquals("测验分析(数学)", analysis.getTitleView().getText().toString());
        TabLayout classes = (TabLayout) analysis.findViewById(R.id.tabLayout);
        assertEquals("二年级1班", classes.getTabAt(1).getText().toString());

        classes.getTabAt(1).select();
        app.waitUntil("the second class's page", () -> loaded(page).contains("class_id=3&course_id=2&grade_id=2"));

        // The right icon opens a course popup, and Robolectric hands back the latest popup window.
        analysis.getRightIcon().performClick();
        // Laying out the popup's content creates its rows. Its second child holds the course
        // names.
        View courses = Screens.layout(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        Screens.childWith(((android.view.ViewGroup) courses).getChildAt(1), "数学").performClick();
        // Choosing a course rebuilds the class tabs and reloads the first class, so the wait
        // checks both two tabs and class_id=2.
        app.waitUntil("the course's first class again", () -> classes.getTabCount() == 2 && loaded(page).contains("class_id=2"));
    }

    @Test
    public void examAndQuestionPushesOpenTheirPages() {
        Intent exam = new Intent(Intent.ACTION_VIEW, Uri.parse("push://k12?jpush=4&url="
                + Uri.encode("app/exam/app_exam/detail?exam_id=2")));
        // The link carries a jpush type and an encoded relative URL. Type 4 goes to the exam
        // detail screen and loads the path on the web host.
        Robolectric.buildActivity(LauncherActivity_.class, exam).setup();
        KaoShiDetailActivity_ detail = app.waitForActivity(KaoShiDetailActivity_.class);
        assertEquals("http://b.campus.example/app/exam/app_exam/detail?exam_id=2", loaded((WebView) detail.findViewById(R.id.webview)));

        Intent question = new Intent(Intent.ACTION_VIEW, Uri.parse("push://k12?jpush=3&url="
                + Uri.encode("app/interact/app_question/detail?id=7")));
        // Type 3 opens the question detail screen, which loads its path into a different WebView.
        Robolectric.buildActivity(LauncherActivity_.class, question).setup();
        HudongDetailActivity_ answer = app.waitForActivity(HudongDetailActivity_.class);
        assertEquals("http://b.campus.example/app/interact/app_question/detail?id=7",
                loaded((WebView) answer.findViewById(R.id.huodong_detail_webview)));
    }

    @Test
    public void withoutExamsThePageIsEmptyAndTheAnalysisHasNoGrades() {
        // The school's store is edited in place after sign-in, so the next exam and quiz requests
        // answer with empty arrays.
        JsonObject store = app.server.module("exam").getAsJsonObject("s1");
        store.add("exams", new JsonArray());
        store.add("quizzes", new JsonArray());
        app.waitUntil("the index modules", () -> RecordScreens.texts(index).contains("考试"));
        RecordScreens.click(index, "考试");
        app.waitUntil("the empty exam page", () -> RecordScreens.texts(index).contains("暂无考试"));

        openFeature(app, index, "考试");
        KaoShiActivity_ analysis = app.waitForActivity(KaoShiActivity_.class);
        // The closed progress dialog shows the grades request has answered. With no grades there
        // are no tabs, and the web view loads nothing.
        app.waitUntil("the grades' answer", () -> !analysis.progressDialog.isShowing());
        assertEquals(0, ((TabLayout) analysis.findViewById(R.id.tabLayout)).getTabCount());
        assertNull(loaded((WebView) analysis.findViewById(R.id.webview)));
    }
}
