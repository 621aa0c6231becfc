/*
 * Robolectric tests for guided learning. They cover the centre's specials of a class, its lesson
 * list with publish and cancel, the per-lesson analysis with its statistics pages, answer sheets
 * and feedback, and the lesson detail with resources and questions. Server rules are also checked
 * by calling the API directly. Navigation helpers build on each other: openCentre starts from the
 * index's 功能 tab, openLessons opens the first special, and openAnalysis opens a lesson. Stored
 * state is read from the guiding module of school s1 through store and publication, where a
 * publication status of 1 means published and 2 means not published.
 */
package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.DaoXueCenterActivity_;
import cn.alvarel.alvarel2bv3.activity.DaoXueTiMuDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.DaoxueDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.DaoxueListActivity_;
import cn.alvarel.alvarel2bv3.activity.DaoxueListClassActivity_;
import cn.alvarel.alvarel2bv3.activity.DaoxueStuActivity_;
import cn.alvarel.alvarel2bv3.activity.DaoxueStuDajuanActivity_;
import cn.alvarel.alvarel2bv3.activity.DaoxueStuWeiActivity_;
import cn.alvarel.alvarel2bv3.activity.DaoxueWentiActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Guided learning, from the feature and teaching menus, against the stand-in school server. */
@RunWith(RobolectricTestRunner.class)
public class GuidedLearningTest {

    /**
     * Driver for the app and its server, recreated for each test.
     */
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

    @Test
    public void centreListsTheSpecialsOfAClassAndPublishesALesson() {
        // The centre opens on the 任课 view for the teacher's course and classes.
        DaoXueCenterActivity_ centre = openCentre();
        List<String> shown = texts(centre);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("任课", "备课", "数学", "一年级2班", "二年级1班")));
        RecyclerView specials = list(centre, R.id.rv_list_special, 2);
        assertTrue(AppDriver.texts(specials).containsAll(Arrays.asList("20以内的进位加法", "3课", "认识图形", "2课")));

        Screens.childWith(specials, "20以内的进位加法").performClick();
        DaoxueListClassActivity_ lessons = app.waitForActivity(DaoxueListClassActivity_.class);
        // The lesson list waits for three lessons before anything is read.
        RecyclerView list = list(lessons, R.id.daoxue_list_class_rv, 3);
        assertEquals("一年级2班数学", ((TextView) lessons.findViewById(R.id.name_tv)).getText().toString());
        // A published lesson shows its finished and total counts and a cancel button. An
        // unpublished one shows 未开始 and a publish button.
        assertTrue(AppDriver.texts(Screens.childWith(list, "第1课 凑十法")).containsAll(Arrays.asList("3", "2", "完成人数", "取消作业")));
        assertTrue(AppDriver.texts(Screens.childWith(list, "第3课 解决问题")).containsAll(Arrays.asList("未开始", "发布作业")));

        Screens.childWith(list, "第3课 解决问题").findViewById(R.id.button_layout).performClick();
        // Publishing asks for confirmation with a dialog naming the lesson.
        Screens.confirm("确认发布第3课导学作业并推送通知吗？");
        app.waitUntil("the lesson published", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the toast the list is requested again, so the row only changes once that second
        // response arrives.
        app.waitUntil("the list read again", () -> AppDriver.texts(Screens.childWith(
                lessons.findViewById(R.id.daoxue_list_class_rv), "第3课")).contains("取消作业"));
        // The server now records lesson 103 for class 2 with status 1.
        assertEquals(1, publication(2, 103));

        // everything is published now: 全部发布 has nothing to do and asks nothing
        int dialogs = ShadowDialog.getShownDialogs().size();
        lessons.findViewById(R.id.fabu_tv).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void lessonAnalysisShowsWhoHasNotFinishedTheFeedbackAndAnAnswerSheet() {
        // the third question's entry comes without an option list
        schoolserver.SchoolServer.Api numbers = app.server.api("guiding_new/guiding/statistics/number");
        // Wraps the registered handler: it runs the original, then strips select from the third
        // entry of its list, so the analysis must render a question that has no options.
        app.server.api("guiding_new/guiding/statistics/number", call -> {
            JsonObject data = (JsonObject) numbers.handle(call);
            data.getAsJsonArray("list").get(2).getAsJsonObject().remove("select");
            return data;
        });
        DaoXueTiMuDetailActivity_ analysis = openAnalysis("第1课 凑十法");
        assertEquals("凑十法 分析", analysis.getTitleView().getText().toString());
        app.waitUntil("the unfinished students", () -> analysis.findViewById(R.id.daoxue_stu_layout).isShown()
                && analysis.findViewById(R.id.daoxue_wenti_layout).isShown());
        // One student has not finished and one feedback entry exists.
        assertEquals("1人", ((TextView) analysis.findViewById(R.id.item_weitiao_tv)).getText().toString());
        assertEquals("1条", ((TextView) analysis.findViewById(R.id.item_wentiao_tv)).getText().toString());

        // question 1: one of the class's two answers is right (B), three of the grade's four (一年级1班 adds two)
        RecyclerView byNumber = pageList(analysis, 0, 4);
        // Child 1 of the by-question list holds question 1. Its class rate is 1 of 2 answers,
        // 50.0%; its grade rate is 3 of 4, 75.0%; B is its right answer.
        List<String> first = AppDriver.texts(Screens.layout(byNumber).getChildAt(1));
        assertTrue(first.toString(), first.containsAll(Arrays.asList("1.", "50.0%", "75.0%", "B", "1人(3人)")));
        List<String> third = AppDriver.texts(Screens.layout(byNumber).getChildAt(3));
        // The question stripped of its options falls back to 答对 and 答错.
        assertTrue(third.toString(), third.containsAll(Arrays.asList("3.", "答对", "答错")));

        ((ViewPager) analysis.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        RecyclerView byName = pageList(analysis, 1, 4);
        assertTrue(AppDriver.texts(Screens.childWith(byName, "赵小丽")).contains("全部正确"));
        assertTrue(AppDriver.texts(Screens.childWith(byName, "陈小军")).contains("2/3"));
        // A student with no answers shows only her name, with no score.
        assertEquals(Arrays.asList("刘小芳"), AppDriver.texts(Screens.childWith(byName, "刘小芳")));

        Screens.childWith(byName, "陈小军").performClick();
        DaoxueStuDajuanActivity_ sheet = app.waitForActivity(DaoxueStuDajuanActivity_.class);
        assertEquals("陈小军 答卷", sheet.getTitleView().getText().toString());
        RecyclerView rows = list(sheet, R.id.daoxue_list_index_rv, 4);
        // Row 1 of the answer sheet holds a nested list of question-number and answer pairs;
        // question 2 is judged and shows 答对.
        RecyclerView answers = Screens.layout((RecyclerView) Screens.layout(rows).getChildAt(1).findViewById(R.id.item_daoxue_dajuan_rv));
        assertEquals(Arrays.asList("1", "C", "2", "答对", "3", "B"), AppDriver.texts(answers));
        assertTrue(AppDriver.texts(rows).contains("第1题为什么不能把9分成4和5？"));

        // Both summary rows open their own lists: the unfinished students, and the feedback with
        // its author.
        analysis.findViewById(R.id.daoxue_stu_layout).performClick();
        DaoxueStuWeiActivity_ unfinished = app.waitForActivity(DaoxueStuWeiActivity_.class);
        assertTrue(AppDriver.texts(list(unfinished, R.id.daoxue_list_index_rv, 1)).contains("刘小芳"));
        analysis.findViewById(R.id.daoxue_wenti_layout).performClick();
        DaoxueWentiActivity_ feedback = app.waitForActivity(DaoxueWentiActivity_.class);
        assertEquals(Arrays.asList("陈小军", "第1题为什么不能把9分成4和5？"), AppDriver.texts(list(feedback, R.id.daoxue_list_index_rv, 1)));
    }

    @Test
    public void lessonDetailShowsItsResourcesAndQuestions() {
        DaoXueTiMuDetailActivity_ analysis = openAnalysis("第1课 凑十法");
        // The top bar's right icon leads from the analysis to the lesson's detail.
        analysis.findViewById(R.id.topbar_right_icon).performClick();
        DaoxueDetailActivity_ detail = app.waitForActivity(DaoxueDetailActivity_.class);
        RecyclerView top = list(detail, R.id.rv_daoxue_timu_det, 3);
        assertTrue(AppDriver.texts(top).containsAll(Arrays.asList("第1课 凑十法", "通过摆小棒理解“凑十”的过程，会用凑十法计算9加几。", "展开详情")));
        // Expanding adds the lesson's resources to the same list, and the toggle becomes 收起详情.
        Screens.childWith(top, "展开详情").performClick();
        app.waitUntil("the resources", () -> AppDriver.texts(Screens.layout(top)).containsAll(
                Arrays.asList("凑十法讲解", "凑十法课件", "小棒图", "收起详情")));

        // a video resource plays in place, from the file server
        Screens.childWith(top, "凑十法讲解").performClick();
        // A resource opens only after a confirmation naming it.
        Screens.confirm("确定打开: 凑十法讲解?");
        fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard player = (fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard) detail.findViewById(R.id.jc_daoxue_timu_video);
        app.waitUntil("the video in place of the list", () -> player.isShown() && !top.isShown());
        // The player's first child is a VideoView, and its URI is built from the server's file
        // path.
        assertEquals(app.server.url("/file/") + "guiding/s1/101-video.mp4",
                shadowOf((android.widget.VideoView) player.getChildAt(0)).getVideoURIString());

        RecyclerView numbers = list(detail, R.id.rv_daoxue_timu_indicator, 3);
        assertEquals(3, numbers.getAdapter().getItemCount());
        // Question content is passed with loadDataWithBaseURL, not loaded from a URL, so its data
        // string is read instead.
        assertTrue(lastData(detail, R.id.inflater_textview).contains("9 + 5 = ？"));
        assertEquals("B", ((TextView) detail.findViewById(R.id.inflater_answer)).getText().toString());
        // Choosing the second number shows a judgement question, whose answer is shown as √.
        Screens.layout(numbers).getChildAt(1).performClick();
        assertTrue(lastData(detail, R.id.inflater_textview).contains("9 + 3 = 12"));
        assertEquals("√", ((TextView) detail.findViewById(R.id.inflater_answer)).getText().toString());
    }

    @Test
    public void teachingMenuOpensTheSpecialsOfAClassAndTheStudentsProgress() {
        TeachingScreens.clickMenuClass(app, index, "导学", 0);
        DaoxueListActivity_ specials = app.waitForActivity(DaoxueListActivity_.class);
        // The teaching menu opens the specials of the first class directly, titled with class and
        // course.
        assertEquals("一年级2班数学", specials.getTitleView().getText().toString());
        RecyclerView list = list(specials, R.id.daoxue_list_index_rv, 2);
        assertTrue(AppDriver.texts(list).containsAll(Arrays.asList("20以内的进位加法", "3课", "认识图形", "2课")));

        Screens.childWith(list, "20以内的进位加法").performClick();
        DaoxueListClassActivity_ lessons = app.waitForActivity(DaoxueListClassActivity_.class);
        list(lessons, R.id.daoxue_list_class_rv, 3);
        lessons.findViewById(R.id.topbar_right_icon).performClick();
        DaoxueStuActivity_ progress = app.waitForActivity(DaoxueStuActivity_.class);
        RecyclerView students = list(progress, R.id.daoxue_stu_rv, 3);
        // Each progress row shows seat number, name, and lessons done out of the special's three.
        assertEquals(Arrays.asList("01", "赵小丽", "2/3"), AppDriver.texts(Screens.childWith(students, "赵小丽")));
        assertEquals(Arrays.asList("02", "陈小军", "1/3"), AppDriver.texts(Screens.childWith(students, "陈小军")));
        assertEquals(Arrays.asList("03", "刘小芳", "0/3"), AppDriver.texts(Screens.childWith(students, "刘小芳")));
    }

    @Test
    public void cancellingALessonClearsTheClassesAnswersToIt() {
        DaoxueListClassActivity_ lessons = openLessons();
        RecyclerView list = list(lessons, R.id.daoxue_list_class_rv, 3);
        Screens.childWith(list, "第1课 凑十法").findViewById(R.id.button_layout).performClick();
        // Cancelling warns how many students have already finished the lesson.
        Screens.confirm("已有2人完成了第1课导学作业");
        app.waitUntil("the lesson cancelled", () -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        app.waitUntil("the list read again", () -> AppDriver.texts(Screens.childWith(
                lessons.findViewById(R.id.daoxue_list_class_rv), "第1课")).containsAll(Arrays.asList("未开始", "发布作业")));
        // Cancelling sets the publication back to status 2 and deletes only class 2's answers to
        // lesson 101.
        assertEquals(2, publication(2, 101));
        for (JsonElement answer : store().getAsJsonArray("answers")) {
            JsonObject a = answer.getAsJsonObject();
            assertFalse("class 2's answers to lesson 101 are gone",
                    a.get("class_id").getAsInt() == 2 && a.get("curricula_id").getAsInt() == 101);
        }
        // 一年级1班 keeps its answers to the same lesson
        assertTrue(store().getAsJsonArray("answers").toString().contains("\"class_id\":1,\"curricula_id\":101"));
    }

    @Test
    public void onlyTheClassesCourseTeacherPublishesOrCancelsItsLessons() {
        // Screens.call returns the response's code and message joined by a space. Publishing for
        // class 1 is refused because the teacher does not teach it.
        assertEquals("-1 您不是该班级的任课教师",
                Screens.call(app, index, "guiding_new/guiding/publish_curricula", "class_id", "1", "curricula_id", "103"));
        // Cancelling a lesson that was never published is refused, and its status stays 2.
        assertEquals("-1 该课导学作业尚未发布",
                Screens.call(app, index, "guiding_new/guiding/cancel_curricula", "class_id", "2", "curricula_id", "103"));
        assertEquals(2, publication(2, 103));
    }

    @Test
    public void lessonPreparersSeeTheirGradesAndAllTheirClasses() {
        DaoXueCenterActivity_ centre = openCentre();
        // The 备课 view adds a grade list, and its class list covers the preparer's whole grade
        // rather than only taught classes.
        centre.findViewById(R.id.rb_beike).performClick();
        app.waitUntil("the grades", () -> centre.findViewById(R.id.rv_list_grade).isShown());
        assertTrue(AppDriver.texts(Screens.layout(centre.findViewById(R.id.rv_list_grade))).containsAll(Arrays.asList("一年级", "二年级")));
        RecyclerView classes = Screens.layout((RecyclerView) centre.findViewById(R.id.rv_list_class));
        assertEquals(Arrays.asList("一年级1班", "一年级2班"), AppDriver.texts(classes));
    }

    // ---- the way there ----

    private DaoXueCenterActivity_ openCentre() {
        // Opens the 功能 tab at the 导学中心 menu, which is then clicked in the tab's menu list.
        TeachingScreens.openTab(app, index, "功能", "导学中心");
        Screens.childWith(index.findViewById(R.id.rlvXueYeMenu), "导学中心").performClick();
        DaoXueCenterActivity_ centre = app.waitForActivity(DaoXueCenterActivity_.class);
        // Waits for at least one special, so callers can read the list right away.
        list(centre, R.id.rv_list_special, 1);
        return centre;
    }

    private DaoxueListClassActivity_ openLessons() {
        DaoXueCenterActivity_ centre = openCentre();
        Screens.childWith(centre.findViewById(R.id.rv_list_special), "20以内的进位加法").performClick();
        return app.waitForActivity(DaoxueListClassActivity_.class);
    }

    private DaoXueTiMuDetailActivity_ openAnalysis(String lesson) {
        DaoxueListClassActivity_ lessons = openLessons();
        Screens.childWith(list(lessons, R.id.daoxue_list_class_rv, 3), lesson).performClick();
        return app.waitForActivity(DaoXueTiMuDetailActivity_.class);
    }

    private RecyclerView list(Activity activity, int id, int items) {
        // Returns the list once the app shows at least this many items, waiting for the server
        // otherwise.
        return TeachingScreens.list(app, activity, id, items);
    }

    /** The statistics list of the analysis's page (0 by question, 1 by name), once it holds this many items. */
    private RecyclerView pageList(DaoXueTiMuDetailActivity_ analysis, int page, int items) {
        ViewPager pager = (ViewPager) analysis.findViewById(R.id.viewpager);
        // getItem gives the fragment behind the page. Its view is null until the pager has created
        // it, so the wait checks that first.
        android.app.Fragment fragment = ((cn.alvarel.alvarel2bv3.indicator.PageFragmentAdapter) pager.getAdapter()).getItem(page);
        app.waitUntil("the page's list", () -> fragment.getView() != null
                && ((RecyclerView) fragment.getView().findViewById(R.id.daoxue_finish_rv)).getAdapter() != null
                && ((RecyclerView) fragment.getView().findViewById(R.id.daoxue_finish_rv)).getAdapter().getItemCount() >= items);
        return Screens.layout((RecyclerView) fragment.getView().findViewById(R.id.daoxue_finish_rv));
    }

    private static List<String> texts(Activity activity) {
        // All texts of the screen's window, found by walking its whole view tree.
        return AppDriver.texts(Screens.layout(activity.getWindow().getDecorView()));
    }

    private static String lastData(Activity activity, int id) {
        // String.valueOf turns a missing load into "null", so a contains check fails instead of
        // throwing.
        return String.valueOf(shadowOf((android.webkit.WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data);
    }

    private JsonObject store() {
        // Guiding data of school s1 held by the server, with its publications and answers arrays.
        return app.server.module("guiding").getAsJsonObject("s1");
    }

    /**
     * Looks up the status stored for a class and lesson pair.
     */
    private int publication(int classId, int lessonId) {
        for (JsonElement p : store().getAsJsonArray("publications")) {
            JsonObject o = p.getAsJsonObject();
            if (o.get("class_id").getAsInt() == classId && o.get("curricula_id").getAsInt() == lessonId) {
                return o.get("status").getAsInt();
            }
        }
        // A pair with no record counts as 2, the same as an unpublished lesson.
        return 2;
    }
}
