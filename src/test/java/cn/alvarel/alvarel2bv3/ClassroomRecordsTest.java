/*
 * Tests the classroom record screens against the school server AppDriver exposes: each class's
 * lesson list, a lesson's detail with its S-P analysis, files, summary and finish state, and the
 * exercises set in class. Each test signs in and starts its screens from the index. It then reads
 * or edits the server's JSON through the lessons module, either to check what a save or delete
 * changed or to set up a missing exercise. Other test classes also use the static helpers here.
 * list has to run before any row is read, because it is what lays a list out and binds its rows.
 */
package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.KeTangDetActivity_;
import cn.alvarel.alvarel2bv3.activity.KeTangFinishDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.KeTangLianXiActivity_;
import cn.alvarel.alvarel2bv3.activity.KeTangLianXiDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.KeTangRecordActivity_;
import cn.alvarel.alvarel2bv3.activity.KeTangTypeDetActivity_;
import cn.alvarel.alvarel2bv3.activity.KeTangXiTiMarkActivity_;
import cn.alvarel.alvarel2bv3.activity.KetangDetailActivity_;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Classroom records (lessons, their detail tabs, questions, summary, finish state) and exercises in class. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomRecordsTest {

    /**
     * A fresh driver for each test, stopped in tearDown.
     */
    private AppDriver app;
    /**
     * The signed-in index, the context every screen here is started from.
     */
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

    /** The list under the view with this id once it holds at least this many items, laid out. */
    static RecyclerView list(AppDriver app, final View root, final int id, final int items) {
        // The list is looked up inside the condition because it may not exist, or have no adapter,
        // until the screen has loaded.
        app.waitUntil("a list with " + items + " items", () -> {
            RecyclerView list = root.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= items;
        });
        // Looked up again after the wait, since the list found inside the condition is not kept.
        RecyclerView list = root.findViewById(id);
        // Measures at 480 wide and up to 4000 high and lays out at that size, so rows are bound
        // and findViewHolderForAdapterPosition can return them; a row beyond what fits in 4000
        // pixels would still come back null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * Reads the texts of one bound row; a position that list has not laid out gives a
     * NullPointerException.
     */
    static List<String> texts(RecyclerView list, int position) {
        return AppDriver.texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * The window's decor view, so a lookup from it finds views anywhere in the activity.
     */
    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Opens the record list and taps the lesson at this position; it waits for three lessons only,
     * so positions 0 to 2 are safe to pass.
     */
    private KetangDetailActivity_ openLesson(int position) {
        KeTangRecordActivity_.intent(index).start();
        KeTangRecordActivity_ records = app.waitForActivity(KeTangRecordActivity_.class);
        RecyclerView lessons = list(app, root(records), R.id.ketang_list_rv, 3);
        lessons.findViewHolderForAdapterPosition(position).itemView.performClick();
        return app.waitForActivity(KetangDetailActivity_.class);
    }

    @Test
    public void lessonsOfAClassShowTheirDetailQuestionsAndSummary() {
        KeTangRecordActivity_.intent(index).start();
        KeTangRecordActivity_ records = app.waitForActivity(KeTangRecordActivity_.class);
        RecyclerView lessons = list(app, root(records), R.id.ketang_list_rv, 3);
        assertEquals(3, lessons.getAdapter().getItemCount());
        assertTrue(texts(lessons, 0).contains("认识钟表"));
        // The second lesson, with its date, title and count of three questions, is the one the
        // detail tests open.
        assertTrue(texts(lessons, 1).containsAll(java.util.Arrays.asList("3月02日", "20以内的进位加法", "3个题目")));
        lessons.findViewHolderForAdapterPosition(1).itemView.performClick();

        KetangDetailActivity_ detail = app.waitForActivity(KetangDetailActivity_.class);
        assertEquals("一年级2班", detail.getTitleView().getText().toString());
        // Row 0 is the S-P header and question 1 sits at row 2.
        RecyclerView questions = list(app, root(detail), R.id.ketang_detail_recyclerview, 5);
        assertEquals("S-P问题分析", texts(questions, 0).get(0));
        // question 1: two of the three students chose B
        assertTrue(texts(questions, 2).containsAll(java.util.Arrays.asList("1", "67%", "2")));
        // The lesson's files: the handout first and the screen recording at row 2.
        RecyclerView files = list(app, root(detail), R.id.ketang_file_rv, 3);
        assertTrue(String.join(" ", texts(files, 0)).contains("20以内进位加法讲义.pdf"));
        assertTrue(texts(files, 2).contains("课堂录屏1.mp4"));

        // a question's detail: who got it right, and the remark, which the teacher changes
        list(app, root(detail), R.id.ketang_detail_recyclerview, 5).findViewHolderForAdapterPosition(2).itemView.performClick();
        KeTangDetActivity_ question = app.waitForActivity(KeTangDetActivity_.class);
        // The remark is loaded from the server, so the test waits for it; the two lists below
        // split the students by whether they got the question right.
        app.waitUntil("the remark", () -> "凑十法还要多练习，下节课先口算热身。".equals(
                ((android.widget.TextView) question.findViewById(R.id.det_tips)).getText().toString()));
        assertEquals("赵小丽", texts(list(app, root(question), R.id.right_rv, 2), 0).get(0));
        assertEquals("刘小芳", texts(list(app, root(question), R.id.not_right_rv, 1), 0).get(0));
        // Tapping the remark opens the mark screen for a result; the new text is typed there and
        // saved with the right icon, which finishes that screen.
        question.findViewById(R.id.det_tips_root).performClick();
        KeTangXiTiMarkActivity_ mark = app.waitForActivity(KeTangXiTiMarkActivity_.class);
        ((EditText) mark.findViewById(R.id.content)).setText("个别学生还要数手指");
        mark.getRightIcon().performClick();
        assertTrue(mark.isFinishing());
        // Robolectric does not deliver results by itself, so the mark screen's result intent is
        // handed to the question screen together with the intent it started for result, and the
        // question screen then sends the remark.
        shadowOf(question).receiveResult(shadowOf(question).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(mark).getResultIntent());
        app.waitUntil("the remark saved", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the server's copy of question ls1-q1 in lesson 1 to check that the remark was
        // stored, not only shown.
        assertEquals("个别学生还要数手指", question(app, 1, "ls1-q1").get("remark").getAsString());
    }

    @Test
    public void theSummaryIsSavedAndAnEmptyOneRefused() {
        KetangDetailActivity_ detail = openLesson(1);
        final EditText summary = (EditText) detail.findViewById(R.id.zongjie_content);
        // The field is filled from the server; waiting on its start makes sure that load has
        // finished before the text is overwritten.
        app.waitUntil("the lesson's summary", () -> summary.getText().toString().startsWith("学生基本掌握了凑十法"));
        // Two spaces count as empty, so the commit is refused with a message, found either in the
        // screen or as a toast.
        summary.setText("  ");
        detail.findViewById(R.id.zongjie_commit).performClick();
        shows(app, detail, "提交内容不能为空");
        summary.setText("下节课先复习凑十法");
        detail.findViewById(R.id.zongjie_commit).performClick();
        // A saved summary is confirmed by a dialog, read through dialogMessage.
        app.waitUntil("the saved message", () -> "提交成功".equals(dialogMessage()));

        // Finishing the screen and opening the lesson again reloads the summary from the server,
        // so the last check sees what was stored.
        detail.finish();
        KetangDetailActivity_ again = openLesson(1);
        final EditText saved = (EditText) again.findViewById(R.id.zongjie_content);
        app.waitUntil("the saved summary", () -> "下节课先复习凑十法".equals(saved.getText().toString()));
    }

    @Test
    public void theFinishStateAndTheStudentAnalysisShowEachStudent() {
        KetangDetailActivity_ detail = openLesson(1);
        RecyclerView students = list(app, root(detail), R.id.ketang_finish_state_rv, 3);
        assertEquals(java.util.Arrays.asList("赵小丽", "100%"), texts(students, 0).subList(0, 2));
        // 陈小军 has 33%, one of the three questions right.
        assertEquals(java.util.Arrays.asList("陈小军", "33%"), texts(students, 1).subList(0, 2));
        students.findViewHolderForAdapterPosition(1).itemView.performClick();
        KeTangFinishDetailActivity_ answers = app.waitForActivity(KeTangFinishDetailActivity_.class);
        assertEquals("陈小军的答卷", ((android.widget.TextView) answers.findViewById(R.id.child_user)).getText().toString());
        RecyclerView grid = list(app, root(answers), R.id.rv_list, 3);
        // Row 1 of his answer grid is question 2, which he got wrong.
        assertEquals("2、 错误", texts(grid, 1).get(0));

        // the S-P student analysis: 陈小军 and 刘小芳 answered under half right with a low caution index
        RecyclerView questions = list(app, root(detail), R.id.ketang_detail_recyclerview, 5);
        // The switch in the header row replaces the question analysis with the student analysis,
        // which has at least six rows.
        questions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.right_statistics_lt).performClick();
        questions = list(app, root(detail), R.id.ketang_detail_recyclerview, 6);
        assertEquals("S-P学生分析", texts(questions, 0).get(0));
        // Row 4 is area B; its detail lists a header row and then the students of that area.
        assertEquals("B 努力不足型", texts(questions, 4).get(0));
        questions.findViewHolderForAdapterPosition(4).itemView.performClick();
        KeTangTypeDetActivity_ area = app.waitForActivity(KeTangTypeDetActivity_.class);
        RecyclerView areaStudents = list(app, root(area), R.id.ket_type_det_recyclerview, 3);
        assertEquals("B 努力不足型", texts(areaStudents, 0).get(0));
        // 陈小军's row starts with his name, 1 right answer, 33% and 0.
        assertEquals(java.util.Arrays.asList("陈小军", "1", "33%", "0"), texts(areaStudents, 1).subList(0, 4));
        assertEquals("刘小芳", texts(areaStudents, 2).get(0));
    }

    @Test
    public void exercisesInClassAreListedDeletedAndTheirAnswersChanged() {
        KeTangLianXiActivity_.intent(index).start();
        KeTangLianXiActivity_ exercises = app.waitForActivity(KeTangLianXiActivity_.class);
        final RecyclerView list = list(app, root(exercises), R.id.lianxi_index_rv, 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(list, 0).containsAll(java.util.Arrays.asList("认识钟表小练习", "03月06日", "3", "0", "67%")));
        assertTrue(texts(list, 1).containsAll(java.util.Arrays.asList("口算练习（一）", "60%")));

        // The view with id right in a row deletes it after a confirmation dialog.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.right).performClick();
        assertEquals("确定删除吗？", dialogMessage());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the list to drop to one row.
        app.waitUntil("the exercise deleted", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(2, exercises(app).size());

        // Tapping the content of the remaining row opens its detail.
        list(app, root(exercises), R.id.lianxi_index_rv, 1).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.content).performClick();
        KeTangLianXiDetailActivity_ detail = app.waitForActivity(KeTangLianXiDetailActivity_.class);
        final android.widget.TextView content = (android.widget.TextView) detail.findViewById(R.id.lianxi_detail_body_content);
        app.waitUntil("the exercise", () -> content.getText().toString().startsWith("请完成课本第12页的口算题"));
        assertEquals("李明", ((android.widget.TextView) detail.findViewById(R.id.lianxi_detail_own_name)).getText().toString());
        // The second fragment is the analysis page; its WebView loads exercise_analyse with the
        // exercise id, the class id and the URL-encoded class name.
        View analysis = detail.getSupportFragmentManager().getFragments().get(1).getView();
        assertTrue(shadowOf((android.webkit.WebView) analysis.findViewById(R.id.web_view)).getLastLoadedUrl()
                .endsWith("exercise_analyse?exercise_id=1&class_id=2&class_name=%E4%B8%80%E5%B9%B4%E7%BA%A72%E7%8F%AD"));
        // Two answer images at first; the change-answer button switches to editing, after which
        // the list holds three rows.
        RecyclerView answers = list(app, root(detail), R.id.fragment_list, 2);
        detail.findViewById(R.id.itv_change_answer).performClick();
        answers = list(app, root(detail), R.id.fragment_list, 3);
        // Deletes the first image and saves; the first exercise's answer array on the server is
        // then expected to keep only the second image.
        answers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_jiaxiao_publish_img_delete).performClick();
        detail.findViewById(R.id.btn_save).performClick();
        app.waitUntil("the answers saved", () -> exercises(app).get(0).getAsJsonObject().getAsJsonArray("answer").size() == 1);
        assertEquals("exercise/s1/e1-a2.jpg", exercises(app).get(0).getAsJsonObject().getAsJsonArray("answer").get(0).getAsString());
    }

    @Test
    public void aDeletedExerciseAndAnEmptyRemarkAreRefused() {
        // Removes the entry at index 1 of the server's exercise array before the screen asks for
        // exercise 2, and the screen is expected to report it missing.
        exercises(app).remove(1);
        KeTangLianXiDetailActivity_.intent(index).extra("exercise_id", "2").extra("class_id", "2").extra("title", "一年级2班").start();
        KeTangLianXiDetailActivity_ detail = app.waitForActivity(KeTangLianXiDetailActivity_.class);
        shows(app, detail, "此练习不存在或已被删除");

        // Opened with empty content; the right icon must refuse it with a toast and leave the
        // screen open.
        KeTangXiTiMarkActivity_.intent(index).extra("content", "").start();
        KeTangXiTiMarkActivity_ mark = app.waitForActivity(KeTangXiTiMarkActivity_.class);
        mark.getRightIcon().performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(mark.isFinishing());
    }

    @Test
    public void aFailedListShowsTheErrorState() {
        // Every call to the exercise list is refused, and both screens below are expected to reach
        // their error state from it.
        app.server.api("lesson_new/record/exercise_list", call -> {
            throw new schoolserver.SchoolServer.Refused(-1, "服务器繁忙");
        });
        KeTangRecordActivity_.intent(index).start();
        MultiStateView records = (MultiStateView) app.waitForActivity(KeTangRecordActivity_.class).findViewById(R.id.msv_status_view);
        app.waitUntil("the records' error", () -> records.getViewState() == MultiStateView.ViewState.ERROR);
        KeTangLianXiActivity_.intent(index).start();
        MultiStateView exercises = (MultiStateView) app.waitForActivity(KeTangLianXiActivity_.class).findViewById(R.id.msv_status_view);
        app.waitUntil("the exercises' error", () -> exercises.getViewState() == MultiStateView.ViewState.ERROR);
    }

    @Test
    public void aLessonTaughtWithTheClassroomSystemShowsTheTeachersFiles() {
        KeTangRecordActivity_.intent(index).start();
        KeTangRecordActivity_ records = app.waitForActivity(KeTangRecordActivity_.class);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) records.findViewById(R.id.viewpager);
        // The record screen has one page per class; the second, 二年级1班, holds a lesson taught with
        // the classroom system.
        app.waitUntil("two classes", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals("二年级1班", pager.getAdapter().getPageTitle(1).toString());
        // Selects page 1, whose view is then taken from the second fragment the support
        // FragmentManager holds.
        pager.setCurrentItem(1);
        View page = records.getSupportFragmentManager().getFragments().get(1).getView();
        list(app, page, R.id.ketang_list_rv, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        KetangDetailActivity_ detail = app.waitForActivity(KetangDetailActivity_.class);
        RecyclerView files = list(app, root(detail), R.id.ketang_file_rv, 3);
        assertTrue(texts(files, 0).contains("两位数乘一位数.ppt"));
        assertTrue(texts(files, 2).contains("课堂录屏1"));
        // This lesson has no finish state, so the detail shows 暂无完成情况.
        shows(app, detail, "暂无完成情况");
    }

    /**
     * Waits until the text appears in any view of the window or is the latest toast, so the check
     * passes whichever way the screen shows its message.
     */
    static void shows(AppDriver app, final Activity activity, final String text) {
        app.waitUntil("\"" + text + "\" shown", () -> AppDriver.texts(root(activity)).contains(text)
                || text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The exercises array under s1 in the server's lessons module; tests read it to check a save
     * or delete and remove from it to set up a missing exercise.
     */
    static com.google.gson.JsonArray exercises(AppDriver app) {
        return app.server.module("lessons").getAsJsonObject("s1").getAsJsonArray("exercises");
    }

    /** The message of the dialog shown last (a MessageDialog or an alert). */
    static String dialogMessage() {
        // Null when no dialog has been shown, when it is no longer showing, or when it has no
        // android.R.id.message view.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.TextView message = dialog == null || !dialog.isShowing() ? null
                : (android.widget.TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Finds the lesson by lesson id among s1's lessons, then the question in it by uuid.
     */
    static JsonObject question(AppDriver app, int lessonId, String uuid) {
        for (JsonElement lesson : app.server.module("lessons").getAsJsonObject("s1").getAsJsonArray("lessons")) {
            if (lesson.getAsJsonObject().get("lesson_id").getAsInt() == lessonId) {
                for (JsonElement question : lesson.getAsJsonObject().getAsJsonArray("questions")) {
                    if (uuid.equals(question.getAsJsonObject().get("uuid").getAsString())) {
                        return question.getAsJsonObject();
                    }
                }
            }
        }
        // No match fails the test rather than returning null.
        throw new AssertionError("no question " + uuid);
    }
}
