/*
 * Tests the evaluation screens. The evaluation index opened with type 3 is expected to show one
 * tab per class and course, and with type 4 one tab per grade. Each tab loads a web page with the
 * school code and token as headers. A link that page opens is resolved to the evaluation list
 * screen, and the student file opens a quality report whose page follows the grade and semester
 * chosen in a drawer. The overall view groups a class's submissions by state or shows an empty
 * state. URLs are read from the WebView shadows, and screen texts come through RecordScreens.
 */
package cn.alvarel.alvarel2bv3;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.PingJiaIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.PingjiaWebListActivity_;
import cn.alvarel.alvarel2bv3.activity.StudentFileActivity_;
import cn.alvarel.alvarel2bv3.activity.SuZhiBaoGaoActivity_;
import cn.alvarel.alvarel2bv3.activity.ZongHeLiuLanActivity_;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Evaluation: the evaluation index by class (feature menu) or grade (teaching management) and the lists
 * its pages open, a student's quality report, and an exercise's overall view of the class's submissions.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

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

    /**
     * Starts the index with this type and waits until the tab count equals the given number.
     */
    private PingJiaIndexActivity_ openEvaluation(String type, int tabs) {
        PingJiaIndexActivity_.intent(index).extra("type", type).start();
        PingJiaIndexActivity_ evaluation = app.waitForActivity(PingJiaIndexActivity_.class);
        TabLayout tabLayout = (TabLayout) evaluation.findViewById(R.id.myTabLayout);
        app.waitUntil(tabs + " tabs", () -> tabLayout.getTabCount() == tabs);
        return evaluation;
    }

    /**
     * The URL that the WebView with this id loaded last.
     */
    private static String page(android.app.Activity screen, int id) {
        return shadowOf((WebView) screen.findViewById(id)).getLastLoadedUrl();
    }

    @Test
    public void theEvaluationPagesOfTheTeachersClassesAndTheListsTheyOpen() {
        // the feature menu's item 20 (素质评价): by class and course
        PingJiaIndexActivity_ evaluation = openEvaluation("3", 2);
        TabLayout tabs = (TabLayout) evaluation.findViewById(R.id.myTabLayout);
        assertEquals("素质评价", evaluation.getTitleView().getText().toString());
        assertEquals("一年级2班数学", tabs.getTabAt(0).getText().toString());
        assertEquals("二年级1班数学", tabs.getTabAt(1).getText().toString());
        WebView page = (WebView) evaluation.findViewById(R.id.pingjia_webview);
        // Tab 0 loads the index for class 2 and course 2.
        assertEquals("https://web.school.example/app/evaluate/app_evaluate/index?class_id=2&course_id=2", shadowOf(page).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
        // The page request carries the school code s1 and the signed-in relation's school token as
        // k12code and k12token.
        assertEquals("s1", headers.get("k12code"));
        assertEquals(Utils.getRelation(evaluation).getSchool_token(), headers.get("k12token"));
        // Selecting tab 1 reloads the same WebView with class_id 3.
        tabs.getTabAt(1).select();
        assertEquals("https://web.school.example/app/evaluate/app_evaluate/index?class_id=3&course_id=2", shadowOf(page).getLastLoadedUrl());

        // a list the page opens: its link is taken by the evaluation list screen
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "k12tob://pingjia_list?app/evaluate/app_evaluate/list?class_id=3");
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Resolving the recorded intent through the package manager checks which activity the
        // manifest hands it to.
        ResolveInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(PingjiaWebListActivity_.class.getName(), taker.activityInfo.name);
        // Built from that intent, since Robolectric does not start it by itself.
        PingjiaWebListActivity_ list = Robolectric.buildActivity(PingjiaWebListActivity_.class, link).setup().get();
        assertEquals("https://web.school.example/app/evaluate/app_evaluate/list?class_id=3", page(list, R.id.pingjia_list_webview));
        assertEquals("s1", shadowOf((WebView) list.findViewById(R.id.pingjia_list_webview)).getLastAdditionalHttpHeaders().get("k12code"));
    }

    @Test
    public void theTeachingManagementsEvaluationIsByGrade() {
        // TeachManageFragment's 素质评价
        PingJiaIndexActivity_ evaluation = openEvaluation("4", 2);
        TabLayout tabs = (TabLayout) evaluation.findViewById(R.id.myTabLayout);
        assertEquals("一年级", tabs.getTabAt(0).getText().toString());
        assertEquals("二年级", tabs.getTabAt(1).getText().toString());
        // Grade tabs load the grade page, grade 1 first.
        assertEquals("https://web.school.example/app/evaluate/app_evaluate/grade?grade_id=1", page(evaluation, R.id.pingjia_webview));
    }

    @Test
    public void aStudentsQualityReportByGradeAndSemester() {
        // the student file's 素质报告单
        StudentFileActivity_.intentBuilder(index).extra("student_id", "107").start();
        StudentFileActivity_ file = app.waitForActivity(StudentFileActivity_.class);
        // Waits for the name so the file has loaded before its report button is tapped.
        app.waitUntil("the student's file", () -> ((TextView) file.findViewById(R.id.stu_file_stu_name_tv)).length() > 0);
        file.findViewById(R.id.su_zhi_bao_gao_dan).performClick();
        SuZhiBaoGaoActivity_ report = app.waitForActivity(SuZhiBaoGaoActivity_.class);
        // Filled with the term id, the semester and the grade id, in that order.
        String url = "https://b.report-host.example/app/archives/app_archives/quality_report?student_id=107&term_id=%s&semester=%s&grade_id=%s&phone_type=2&user_id=12";
        // The report first opens with term 12, semester 1 and grade 2.
        app.waitUntil("the report", () -> String.format(url, 12, 1, 2).equals(page(report, R.id.webview)));
        assertEquals("二年级素质报告单", report.getTitleView().getText().toString());
        // this school year has had one semester so far
        assertEquals(View.GONE, report.findViewById(R.id.right_name).getVisibility());

        // menuClick, then opening the drawer without animation, makes the grade entries clickable
        // at once.
        report.menuClick(null);
        ((DrawerLayout) report.findViewById(R.id.stu_file_draw_view)).openDrawer(GravityCompat.END, false);
        // Choosing 一年级 switches to term 11, semester 1 and grade 1, and shows the semester switch.
        RecordScreens.click(report, "一年级");
        assertEquals("一年级素质报告单", report.getTitleView().getText().toString());
        assertEquals(String.format(url, 11, 1, 1), page(report, R.id.webview));
        assertEquals(View.VISIBLE, report.findViewById(R.id.right_name).getVisibility());
        // The switch moves to semester 2 of the same term and grade.
        report.findViewById(R.id.right_name).performClick();
        assertEquals(String.format(url, 11, 2, 1), page(report, R.id.webview));
    }

    @Test
    public void theOverallViewGroupsTheClasssSubmissionsByState() {
        // as the class marking page's 综合浏览 opens it, for an exercise marked by the teacher
        ZongHeLiuLanActivity_.intent(index).extra("class_id", "2").extra("exercise_id", "1").extra("class_group_id", "")
                .extra("lianxi_type", 2).extra("answer_show", 1).extra("state", 1).start();
        ZongHeLiuLanActivity_ overall = app.waitForActivity(ZongHeLiuLanActivity_.class);
        RecyclerView groups = (RecyclerView) overall.findViewById(R.id.rv_list);
        // Waits for the adapter to be set; the grouped texts are then read from the whole screen.
        app.waitUntil("the groups", () -> groups.getAdapter() != null);
        // Passing the texts as the message shows all of them if the check fails.
        List<String> texts = RecordScreens.texts(overall);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("待批阅", "01", "赵小丽", "未订正", "陈小军", "迟交")));
        // The pending group comes before the uncorrected one.
        assertTrue(texts.indexOf("待批阅") < texts.indexOf("未订正"));

        // Class 3 has no submissions for this exercise, so the screen is expected to show its
        // empty state with this text.
        ZongHeLiuLanActivity_.intent(index).extra("class_id", "3").extra("exercise_id", "1").extra("class_group_id", "")
                .extra("lianxi_type", 2).extra("state", 1).start();
        ZongHeLiuLanActivity_ none = app.waitForActivity(ZongHeLiuLanActivity_.class);
        MultiStateView state = (MultiStateView) none.findViewById(R.id.mv_zongheliulan);
        app.waitUntil("the empty state", () -> "暂无学生提交".equals(((TextView) state.findViewById(R.id.empty_text)).getText().toString())
                && state.getViewState() == MultiStateView.ViewState.EMPTY);
    }
}
