/*
 * Drives the teacher's exercise screens under Robolectric and checks two things: what the screens
 * show, and what the server held by the test driver records afterwards. Each test signs in with a
 * fresh driver in setUp and stops it in tearDown, so marking, deleting or adding exercises in one
 * test does not reach the next. The navigation helpers chain: openExerciseMenu feeds
 * openClassExercises, which feeds openExercise, which feeds openAnswerSheet, and each waits for
 * the next activity and its data. View lookups go through layout, list, itemWith and joined, which
 * search only shown views and read their texts. The answer and exercise helpers read the server's
 * exercise records directly, and request sends API calls the way the screens do.
 */
package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.AnswerShowTimeActivity_;
import cn.alvarel.alvarel2bv3.activity.CheckSubjectDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.DaFenSheZhiActivity_;
import cn.alvarel.alvarel2bv3.activity.DailyActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.LauncherActivity_;
import cn.alvarel.alvarel2bv3.activity.LianXiEnterActivity_;
import cn.alvarel.alvarel2bv3.activity.LianXiPiyueActivity_;
import cn.alvarel.alvarel2bv3.activity.LianXiTiGanActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiAnsDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiClassDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiClassListActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiContentShowActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiCorrectActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiGradeDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiListActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiPiZhuActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiPiyueLiuchengActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiStudentAnsDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.WrongWebViewActivity_;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.RoundFillTextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import push.vendor.PushVendor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Following and correcting exercises against the stand-in server, from the exercise menu (as the feature
 * menu opens it), the index tab of exercises and the push: the lists by class, grade and state, an exercise's
 * detail, students and answers, marking, annotating and correcting, voice evaluation, stems and questions, the
 * wrong-question view, the publish form's option pickers, and the rules the server holds the marking to.
 */
@RunWith(RobolectricTestRunner.class)
public class ExercisesTest {

    /**
     * Driver built anew for every test; it holds the server whose records the tests inspect, and
     * its waitUntil polls a condition under a description.
     */
    private AppDriver app;
    /**
     * The activity reached after signing in; it is the context for every started intent and for
     * request.
     */
    private IndexActivity_ index;

    @Before
    public void setUp() throws Exception {
        // signIn returns the index activity, so each test starts from the teacher's home screen.
        app = new AppDriver();
        index = app.signIn();
    }

    @After
    public void tearDown() throws Exception {
        // Stopping per test keeps one test's server changes and activities out of the next.
        app.stop();
    }

    /** Lays a view out on a tall screen, so that a list's items exist and can be clicked. */
    static <T extends View> T layout(T view) {
        // An exact 480 by 4000 px measure makes a RecyclerView bind enough rows for every list
        // here, for example all 5 exercises at once. Without it the list has no children, and
        // itemWith finds nothing.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
        return view;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The shown list with this id under the view, once it holds at least this many items, laid out. */
    private RecyclerView list(final View root, final int id, final int items) {
        // Shorthand for a minimum count: with items = 5, lists of 5 or more pass, and the wait is
        // labelled "a list with at least 5 items".
        return list(root, id, "at least " + items + " items", count -> count >= items);
    }

    /** The shown list with this id under the view whose item count passes the test, laid out. */
    private RecyclerView list(final View root, final int id, String what, final IntPredicate count) {
        // A one-element array, because the lambda cannot assign a local variable.
        final RecyclerView[] found = new RecyclerView[1];
        app.waitUntil("a list with " + what, () -> {
            // Laid out again on every poll, since adapter data arrives later and new rows only
            // exist after a layout pass.
            layout(root);
            found[0] = shownList(root, id, count);
            return found[0] != null;
        });
        // Laid out once more so that the caller can read its children at once.
        return layout(found[0]);
    }

    /**
     * Depth-first search that returns the first match in tree order. Off-screen ViewPager pages
     * still count as shown, so callers tell them apart by the item-count test or by searching
     * under shownPage.
     */
    private static RecyclerView shownList(View view, int id, IntPredicate count) {
        // A hidden view prunes its whole subtree.
        if (!view.isShown()) {
            return null;
        }
        // A list with the right id but a failing count, or no adapter yet, does not end the
        // search; siblings are still tried.
        if (view.getId() == id && view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && count.test(((RecyclerView) view).getAdapter().getItemCount())) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) view).getChildAt(i), id, count);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The laid-out item of a list whose texts hold the text. */
    private static View itemWith(ViewGroup list, String text) {
        // Only rows that exist after layout are searched, which is those within the 4000 px
        // height.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (joined(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The message carries all the list's texts, so a failed lookup shows what the list did
        // hold.
        throw new AssertionError("no item with " + text + " in " + joined(list));
    }

    /** The texts a view shows, with the labels that RoundFillTextViews paint, joined by "|". */
    private static String joined(View view) {
        // For example, a row with a title, a painted label "1" and a text "人待批阅" joins to
        // "title|1|人待批阅". The tests match such separators.
        List<String> texts = new ArrayList<>();
        collect(layout(view), texts);
        return String.join("|", texts);
    }

    private static void collect(View view, List<String> texts) {
        // Checks only this view's own visibility; an INVISIBLE or GONE view drops out along with
        // its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A RoundFillTextView paints its label rather than holding it as text, so the private
        // field "label" is read by reflection. If that field is renamed, the lookup ends in an
        // AssertionError.
        if (view instanceof RoundFillTextView) {
            try {
                Field label = RoundFillTextView.class.getDeclaredField("label");
                label.setAccessible(true);
                texts.add((String) label.get(view));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void waitForText(final View view, final String text) {
        try {
            // The condition re-joins the texts on every poll, because the view fills in
            // asynchronously.
            app.waitUntil("the text " + text, () -> joined(view).contains(text));
        } catch (AssertionError e) {
            // The timeout message gains the texts actually shown, which is often enough to see why
            // the wait failed.
            throw new AssertionError(e.getMessage() + " in " + joined(view), e);
        }
    }

    private void waitForToast(final String text) {
        // Compares only the latest toast, so an expected toast that a later one replaced before
        // the poll no longer matches.
        app.waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Switching pages without smooth scrolling makes the new page current at once.
     */
    private static void showPage(Activity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(page, false);
    }

    /** The view of the page a pager shows. */
    private static View shownPage(Activity activity) {
        // The pager is laid out first so that page positions are known. The current page is the
        // child whose left edge equals the pager's scroll, for example the page at left 480 when
        // scrollX is 480.
        ViewPager pager = layout((ViewPager) activity.findViewById(R.id.viewpager));
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The exercise menu (as the feature menu opens it) and its role tabs. */
    private LianXiEnterActivity_ openExerciseMenu() {
        // Started from the index activity, since the test reaches the menu directly rather than
        // through the feature menu's click.
        LianXiEnterActivity_.intent(index).start();
        final LianXiEnterActivity_ enter = app.waitForActivity(LianXiEnterActivity_.class);
        // The role tabs' adapter is set only once the menu data has loaded, so later page switches
        // have pages to show.
        app.waitUntil("the role tabs", () -> ((ViewPager) enter.findViewById(R.id.viewpager)).getAdapter() != null);
        return enter;
    }

    /** The exercises of 一年级2班 数学, as the course teacher 李明 opens them from the exercise menu. */
    private LianxiClassListActivity_ openClassExercises() {
        LianXiEnterActivity_ enter = openExerciseMenu();
        // Grade rows label grade and course separated by a tab. Each row nests its own rv_list of
        // classes, which is searched next.
        View grade = itemWith(list(root(enter), R.id.rv_list, 2), "一年级\t数学");
        itemWith((ViewGroup) grade.findViewById(R.id.rv_list), "2班").performClick();
        return app.waitForActivity(LianxiClassListActivity_.class);
    }

    private LianxiClassDetailActivity_ openExercise(String content) {
        LianxiClassListActivity_ classList = openClassExercises();
        // Waits for all five of the class's exercises before looking for the one with this
        // content.
        itemWith(list(root(classList), R.id.lianxi_index_rv, 5), content).performClick();
        LianxiClassDetailActivity_ detail = app.waitForActivity(LianxiClassDetailActivity_.class);
        // The detail's tabs exist only after its adapter is set; showPage and page-based lookups
        // depend on that.
        app.waitUntil("the exercise's tabs", () -> ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter() != null);
        return detail;
    }

    /** The answer sheet of a student, from the class's completion list of the exercise. */
    private DailyActivity_ openAnswerSheet(String content, int completionPage, String student) {
        LianxiClassDetailActivity_ detail = openExercise(content);
        showPage(detail, completionPage);
        itemWith(list(root(detail), R.id.lianxi_class_piyue_rv, 4), student).performClick();
        return app.waitForActivity(DailyActivity_.class);
    }

    private JsonObject answer(int exerciseId, int studentId) {
        // Reads the server's exercise module directly under the key "s1". It checks what marking
        // stored, not what the screens show.
        for (JsonElement ex : app.server.module("exercise").getAsJsonObject("s1").getAsJsonArray("exercises")) {
            if (ex.getAsJsonObject().get("exercise_id").getAsInt() == exerciseId) {
                for (JsonElement answer : ex.getAsJsonObject().getAsJsonArray("answers")) {
                    if (answer.getAsJsonObject().get("student_id").getAsInt() == studentId) {
                        return answer.getAsJsonObject();
                    }
                }
            }
        }
        // Fails rather than returning null, so a wrong id pair shows up as a clear assertion.
        throw new AssertionError("no answer of " + studentId);
    }

    /**
     * Title of the timed exercise that most tests open; openExercise finds it by this text.
     */
    private static final String TIMED = "第三单元《两位数加减法》";

    @Test
    public void listsExercisesByClassGradeAndState() {
        LianxiClassListActivity_ classList = openClassExercises();
        RecyclerView exercises = list(root(classList), R.id.lianxi_index_rv, 5);
        // Exactly five exercises, not merely at least five.
        assertEquals(5, exercises.getAdapter().getItemCount());
        String timed = joined(itemWith(exercises, TIMED));
        // The pending-marking count and its label are separate views, hence the "1|" joined
        // between them.
        assertTrue(timed, timed.contains("限时") && timed.contains("6题") && timed.contains("1|人待批阅"));
        String tabs = joined(classList.findViewById(R.id.indicator));
        // The state tabs carry counts after a tab character.
        assertTrue(tabs, tabs.contains("进行中\t1") && tabs.contains("未开始\t1"));
        showPage(classList, 2);
        // Requiring exactly one item matters. The first tab's list of five is still "shown" in the
        // pager, and only the unstarted tab's list matches a count of 1.
        RecyclerView unstarted = list(root(classList), R.id.lianxi_index_rv, "one item", count -> count == 1);
        assertTrue(joined(unstarted).contains("周末练习"));

        // A second menu opens on top; its page 1 lists the grades the teacher leads.
        LianXiEnterActivity_ enter = openExerciseMenu();
        showPage(enter, 1);
        View led = itemWith(list(shownPage(enter), R.id.rv_list, 1), "一年级");
        itemWith((ViewGroup) led.findViewById(R.id.rv_list), "年级练习").performClick();
        LianxiClassListActivity_ grade = app.waitForActivity(LianxiClassListActivity_.class);
        assertTrue(joined(list(root(grade), R.id.lianxi_index_rv, 5)).contains("期中复习卷"));

        // Makes the navigation API refuse every call, so the next menu must fall into its error
        // state rather than show lists.
        app.server.api("exercise_new/navigation", call -> {
            throw new schoolserver.SchoolServer.Refused(-1, "服务器繁忙");
        });
        LianXiEnterActivity_.intent(index).start();
        MultiStateView failed = (MultiStateView) app.waitForActivity(LianXiEnterActivity_.class).findViewById(R.id.msv_status_view);
        app.waitUntil("the menu's error", () -> failed.getViewState() == MultiStateView.ViewState.ERROR);
    }

    @Test
    public void showsAnExerciseItsStudentsAndTheirAnswers() {
        LianxiClassDetailActivity_ detail = openExercise(TIMED);
        // Waits for the body text, which fills in after the exercise detail loads.
        waitForText(detail.findViewById(R.id.lianxi_detail_body_content), "两位数加减法");
        String info = joined(detail.findViewById(R.id.ll_view));
        assertTrue(info, info.contains("李明") && info.contains("数学") && info.contains("6题"));

        // Page 2 of the detail holds the students' completion list for the timed exercise.
        showPage(detail, 2);
        RecyclerView students = list(root(detail), R.id.lianxi_class_piyue_rv, 4);
        assertTrue(joined(itemWith(students, "赵小丽")).contains("待批阅"));
        assertTrue(joined(itemWith(students, "刘小芳")).contains("未提交"));
        String corrected = joined(itemWith(students, "陈小军"));
        // A corrected student's row shows a score out of the total of 35.
        assertTrue(corrected, corrected.contains("/35\t分"));

        // Page 3 groups the students by state, with a count after a tab.
        showPage(detail, 3);
        String groups = joined(list(root(detail), R.id.rv_list, 3));
        assertTrue(groups, groups.contains("未提交\t1人") && groups.contains("未订正\t1人"));

        showPage(detail, 2);
        itemWith(list(root(detail), R.id.lianxi_class_piyue_rv, 4), "陈小军").performClick();
        DailyActivity_ sheet = app.waitForActivity(DailyActivity_.class);
        // Waiting for the last question's number ensures the whole answer sheet has rendered
        // before its texts are read.
        waitForText(sheet.findViewById(R.id.framlayout), "5(2).");
        String answers = joined(sheet.findViewById(R.id.framlayout));
        assertTrue(answers, answers.contains("答案B") && answers.contains("21") && answers.contains("迟交"));
    }

    @Test
    public void marksAnAnswerAndRefusesWrongScores() {
        DailyActivity_ sheet = openAnswerSheet(TIMED, 2, "赵小丽");
        waitForText(sheet.findViewById(R.id.framlayout), "待批阅");
        // Opens marking only once the sheet shows the pending state.
        sheet.findViewById(R.id.foot_bnt_piyue).performClick();
        LianXiPiyueActivity_ marking = app.waitForActivity(LianXiPiyueActivity_.class);
        RecyclerView questions = list(root(marking), R.id.lianxi_correct_rv, 3);
        // Confirming before any score is entered is refused; the toast lists every unmarked
        // question.
        marking.findViewById(R.id.confirm).performClick();
        assertEquals("还有4,5(1),5(2)题没有批阅", ShadowToast.getTextOfLatestToast());

        // Each score call goes through the keypad dialog, and its validation answers by toast:
        // empty input first, then 12 above the question's maximum of 10.0.
        score(questions, "4.", "");
        assertEquals("分值不能为空", ShadowToast.getTextOfLatestToast());
        score(questions, "4.", "12");
        assertEquals("分值不能超过题目总分10.0", ShadowToast.getTextOfLatestToast());
        score(questions, "4.", "8");
        score(questions, "5(1).", "5");
        score(questions, "5(2).", "0");
        // With all three questions scored, confirming reaches the server.
        marking.findViewById(R.id.confirm).performClick();
        waitForToast("批阅成功");
        // Exercise 1 is the timed exercise and 104 is the student just marked; the server moves
        // the answer to status 4 and records the score of 8 as "8.0".
        JsonObject answer = answer(1, 104);
        assertEquals(4, answer.get("status").getAsInt());
        assertEquals("2", answer.getAsJsonObject("items").getAsJsonObject("4").get("is_right").getAsString());
        assertEquals("8.0", answer.getAsJsonObject("items").getAsJsonObject("4").get("my_score").getAsString());

        // Reopening the sheet shows the total that the server now holds for the student.
        DailyActivity_ again = openAnswerSheet(TIMED, 2, "赵小丽");
        waitForText(again.findViewById(R.id.framlayout), "/35\t分");
        assertTrue(joined(again.findViewById(R.id.framlayout)).contains("23"));
    }

    /** Enters a score for a question in the marking keypad's dialog and confirms it. */
    private void score(RecyclerView questions, String number, String score) {
        // Clicking a question row opens an AlertDialog whose whole view is an EditText; the
        // positive button submits the text as the score.
        itemWith(questions, number).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(score);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void annotatesAnAnswerImage() {
        DailyActivity_ sheet = openAnswerSheet(TIMED, 2, "赵小丽");
        waitForText(sheet.findViewById(R.id.framlayout), "待批阅");
        sheet.findViewById(R.id.foot_bnt_piyue).performClick();
        LianXiPiyueActivity_ marking = app.waitForActivity(LianXiPiyueActivity_.class);
        list(root(marking), R.id.lianxi_correct_rv, 3);
        // Opens the annotation screen for the answer image while the marking screen stays
        // underneath.
        marking.findViewById(R.id.edit).performClick();
        LianxiPiZhuActivity_ pizhu = app.waitForActivity(LianxiPiZhuActivity_.class);
        // Selects the pen, so the touches below draw a stroke.
        pizhu.findViewById(R.id.pen_layout).performClick();
        View canvas = layout(pizhu.findViewById(R.id.canvas_view));
        // Down, move and up form one stroke from (100,100) to (200,220) on the laid-out canvas.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 220, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 220, 0));
        pizhu.findViewById(R.id.finish).performClick();
        // Finishing saves the drawing and then closes the screen; the test waits for that close.
        app.waitUntil("the annotation saved", pizhu::isFinishing);
        // Robolectric does not hand a finished activity's result back on its own, so the result is
        // delivered to the marking screen here.
        shadowOf(marking).receiveResult(pizhu.getIntent(), shadowOf(pizhu).getResultCode(), shadowOf(pizhu).getResultIntent());

        RecyclerView questions = list(root(marking), R.id.lianxi_correct_rv, 3);
        score(questions, "4.", "10");
        score(questions, "5(1).", "5");
        score(questions, "5(2).", "5");
        marking.findViewById(R.id.confirm).performClick();
        waitForToast("批阅成功");
        JsonObject answer = answer(1, 104);
        // The stored annotation of the first picture must be non-empty once marking succeeds.
        String postil = answer.getAsJsonArray("pictures").get(0).getAsJsonObject().get("postil").getAsString();
        assertTrue(postil, !postil.isEmpty());
        assertEquals(4, answer.get("status").getAsInt());
    }
    @Test
    public void evaluatesAVoiceAnswerAndRefusesNoGrade() {
        // the device plays the recording as a 95 s sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(95000, 0));
        DailyActivity_ sheet = openAnswerSheet("朗读练习", 1, "赵小丽");
        waitForText(sheet.findViewById(R.id.framlayout), "赵小丽的语音作业");
        // Finishing without choosing a grade is refused with a toast.
        sheet.findViewById(R.id.bnt_finish).performClick();
        assertEquals("请对学生进行评价", ShadowToast.getTextOfLatestToast());
        // Choosing grade B, then finishing, stores it as the evaluation of item 1 and moves the
        // answer to status 5.
        sheet.findViewById(R.id.tv_B).performClick();
        sheet.findViewById(R.id.bnt_finish).performClick();
        waitForToast("批阅成功");
        JsonObject answer = answer(3, 104);
        assertEquals(5, answer.get("status").getAsInt());
        assertEquals("B", answer.getAsJsonObject("items").getAsJsonObject("1").get("if_evaluate").getAsString());
    }

    @Test
    public void pushOpensTheClassesOfAnExerciseTheirStudentsAndAnswers() {
        Bundle push = new Bundle();
        // The push payload names the message kind, the exercise and a state; tapping it goes
        // through the launcher first.
        push.putInt("jpush", 5);
        push.putString("exercise_id", "5");
        push.putInt("state", 3);
        // The registration id is cleared in finally, so a failing test does not leave it set for
        // others.
        PushVendor.setRegistrationId("reg-100002");
        LianxiListActivity_ classes;
        try {
            PushVendor.tap(push);
            app.waitForActivity(LauncherActivity_.class);
            classes = app.waitForActivity(LianxiListActivity_.class);
        } finally {
            PushVendor.setRegistrationId(null);
        }
        RecyclerView list = list(root(classes), R.id.lianxi_list_index_rv, 3);
        assertTrue(joined(list).contains("年级练习分析"));
        String first = joined(itemWith(list, "一年级1班"));
        // The class row joins each count and its label, for example one marked and two not
        // submitted.
        assertTrue(first, first.contains("1|人|已批阅") && first.contains("2|人|未提交"));
        itemWith(list, "年级练习分析").performClick();
        LianxiGradeDetailActivity_ gradeAnalysis = app.waitForActivity(LianxiGradeDetailActivity_.class);
        waitForText(root(gradeAnalysis), "期中复习卷");

        // The list activity is still alive under the grade analysis, so its rows can be clicked
        // again.
        itemWith(list, "一年级1班").performClick();
        LianxiClassDetailActivity_ detail = app.waitForActivity(LianxiClassDetailActivity_.class);
        app.waitUntil("the exercise's tabs", () -> ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter() != null);
        showPage(detail, 3);
        RecyclerView groups = list(root(detail), R.id.rv_list, 2);
        // Each state group nests its own rv_list of students, searched within that group's view.
        View done = itemWith(groups, "已完成\t1人");
        itemWith(list(done, R.id.rv_list, 1), "张小明").performClick();
        LianxiAnsDetailActivity_ sheet = app.waitForActivity(LianxiAnsDetailActivity_.class);
        waitForText(root(sheet), "学生作答");
    }

    @Test
    public void publishOptionPickersReturnTheChoice() {
        // Built directly with Robolectric and a preselected flow id of 0, bypassing the publish
        // form.
        LianxiPiyueLiuchengActivity_ flow = Robolectric.buildActivity(LianxiPiyueLiuchengActivity_.class,
                new Intent(index, LianxiPiyueLiuchengActivity_.class).putExtra("liucheng_id", 0)).setup().get();
        RecyclerView flows = list(root(flow), R.id.lianxi_piyue_liucheng_rv, 3);
        // The toast that follows shows this click leaves no flow chosen, so confirming is refused.
        itemWith(flows, "仅老师批阅一次").findViewById(R.id.select_item_checkbox).performClick();
        flow.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("请选择一种批阅流程", ShadowToast.getTextOfLatestToast());
        itemWith(flows, "需要学生订正").findViewById(R.id.select_item_checkbox).performClick();
        flow.findViewById(R.id.topbar_right_icon).performClick();
        // Choosing the correction flow returns id 1 in the result.
        assertEquals(1, shadowOf(flow).getResultIntent().getIntExtra("liucheng_id", -1));

        LianxiContentShowActivity_ content = Robolectric.buildActivity(LianxiContentShowActivity_.class,
                new Intent(index, LianxiContentShowActivity_.class).putExtra("position", 0)).setup().get();
        itemWith(list(root(content), R.id.lianxi_publish_content_show_rv, 2), "只显示练习说明").performClick();
        content.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals(1, shadowOf(content).getResultIntent().getIntExtra("position", -1));

        AnswerShowTimeActivity_ time = Robolectric.buildActivity(AnswerShowTimeActivity_.class,
                new Intent(index, AnswerShowTimeActivity_.class).putExtra("show_type", -1)).setup().get();
        time.findViewById(R.id.rb_lainxi_end).performClick();
        assertEquals("练习结束后显示", shadowOf(time).getResultIntent().getStringExtra("show_string"));

        DaFenSheZhiActivity_ scoring = Robolectric.buildActivity(DaFenSheZhiActivity_.class,
                new Intent(index, DaFenSheZhiActivity_.class)).setup().get();
        // Quick scoring mode; picking the 0.5 step returns type 1 together with that step.
        scoring.findViewById(R.id.kuaijie).performClick();
        itemWith(list(root(scoring), R.id.recycler, 6), "0.5").performClick();
        scoring.findViewById(R.id.finish_set).performClick();
        assertEquals(1, shadowOf(scoring).getResultIntent().getIntExtra("type", -1));
        assertEquals(0.5f, shadowOf(scoring).getResultIntent().getFloatExtra("buchang", 0), 0);
    }

    @Test
    public void showsTheStemsAndAQuestion() {
        LianxiClassDetailActivity_ detail = openExercise(TIMED);
        // The menu's text appears only after the exercise loads; clicking it earlier opens
        // nothing.
        app.waitUntil("the exercise menu", () -> detail.findViewById(R.id.topbar_right_icon).getVisibility() == View.VISIBLE
                && ((TextView) detail.findViewById(R.id.topbar_right_icon)).getText().length() > 0);
        detail.findViewById(R.id.topbar_right_icon).performClick();
        // The menu is a dialog; its option is found by its exact text.
        clickInDialog("查看题干");
        LianXiTiGanActivity_ stems = app.waitForActivity(LianXiTiGanActivity_.class);
        final ExpandableListView groups = (ExpandableListView) stems.findViewById(R.id.lianxi_detail_tigan_listview);
        app.waitUntil("the stem groups", () -> groups.getExpandableListAdapter() != null);
        // Children of a group are only laid out once it is expanded.
        groups.expandGroup(0);
        String shown = joined(groups);
        assertTrue(shown, shown.contains("一、选择题") && shown.contains("(共2题)") && shown.contains("三、解答题"));
        itemWith(groups, "第2题").performClick();
        CheckSubjectDetailActivity_ question = app.waitForActivity(CheckSubjectDetailActivity_.class);
        WebView page = (WebView) question.findViewById(R.id.web_view);
        app.waitUntil("the question page", () -> "file:///android_asset/PracticeQuestion.html".equals(shadowOf(page).getLastLoadedUrl()));
        // Robolectric's WebView never finishes loading by itself, so the page-finished callback is
        // called here. That callback is what makes the screen push the question in through a
        // javascript: URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // String.valueOf guards against a null URL before anything loads.
        app.waitUntil("the question filled in", () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:fill("));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("下面哪个算式的结果比50小"));
    }

    private void clickInDialog(String text) {
        // Looks through all dialogs shown so far and considers only those still showing.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View content = dialog.getWindow().getDecorView();
                // The dialog is matched by contained text, but the click goes to the view whose
                // text equals it exactly.
                if (joined(content).contains(text)) {
                    findText(content, text).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no dialog with " + text);
    }

    /** Presses the positive button of the shown confirm dialog with this message. */
    private void confirmInDialog(String message) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only support-library AlertDialogs are considered, since their positive button is
            // pressed.
            if (dialog.isShowing() && dialog instanceof android.support.v7.app.AlertDialog
                    && joined(dialog.getWindow().getDecorView()).contains(message)) {
                ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                return;
            }
        }
        throw new AssertionError("no confirm dialog with " + message);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Exact equality, unlike joined, so "删除" does not match a longer text that contains it.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsTheWrongQuestionsOfTheClass() {
        LianxiClassDetailActivity_ detail = openExercise(TIMED);
        showPage(detail, 1);
        // The analysis view exists only after the page inflates, hence the null check before
        // isShown.
        app.waitUntil("the analysis", () -> detail.findViewById(R.id.rl_cuowu) != null && detail.findViewById(R.id.rl_cuowu).isShown());
        detail.findViewById(R.id.rl_cuowu).performClick();
        WrongWebViewActivity_ wrong = app.waitForActivity(WrongWebViewActivity_.class);
        WebView page = (WebView) wrong.findViewById(R.id.webview);
        // The wrong-question page is filled through a javascript:fillClass call, and the asserts
        // read its data from that URL.
        app.waitUntil("the wrong questions filled in", () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:fillClass("));
        String url = shadowOf(page).getLastLoadedUrl();
        // question 2 and 5(2): everybody marked got them wrong; they lead the list
        assertTrue(url, url.indexOf("q-1-2") < url.indexOf("q-1-1") && url.contains("\"accuracy\":\"0\""));
    }

    @Test
    public void editsTheStandardAnswerAndDeletesAnExercise() {
        LianxiClassDetailActivity_ detail = openExercise(TIMED);
        waitForText(detail.findViewById(R.id.ll_view), "练习答案");
        // The edit control appears only once the answer images load.
        app.waitUntil("the answer images", () -> detail.findViewById(R.id.itv_change_answer).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.itv_change_answer).performClick();
        RecyclerView images = list(root(detail), R.id.fragment_list, 2);
        // Removes the first of the two standard-answer images; saving then uploads the list
        // without it.
        layout(images).getChildAt(0).findViewById(R.id.item_jiaxiao_publish_img_delete).performClick();
        detail.findViewById(R.id.btn_save).performClick();
        waitForToast("上传成功");
        // Exercise 1, the timed one, is left with no answer images.
        assertEquals(0, exercise(1).getAsJsonArray("answer").size());

        // Exercise 4 is the unstarted one; deletion goes through the menu dialog and then a
        // confirm dialog.
        LianxiClassDetailActivity_ unstarted = openExercise("周末练习");
        app.waitUntil("the exercise menu", () -> ((TextView) unstarted.findViewById(R.id.topbar_right_icon)).getText().length() > 0);
        unstarted.findViewById(R.id.topbar_right_icon).performClick();
        clickInDialog("删除");
        confirmInDialog("确定删除此练习吗");
        app.waitUntil("the exercise deleted", unstarted::isFinishing);
        // Deleting removes the record from the server.
        assertTrue(exercise(4) == null);
        LianxiClassListActivity_ classList = openClassExercises();
        // The class list drops from five exercises to four.
        assertEquals(4, list(root(classList), R.id.lianxi_index_rv, 4).getAdapter().getItemCount());
    }

    private JsonObject exercise(int exerciseId) {
        for (JsonElement ex : app.server.module("exercise").getAsJsonObject("s1").getAsJsonArray("exercises")) {
            if (ex.getAsJsonObject().get("exercise_id").getAsInt() == exerciseId) {
                return ex.getAsJsonObject();
            }
        }
        // Unlike answer, an absent id gives null; the deletion check relies on that.
        return null;
    }

    /** A request to the server as the screens send it, as the signed-in teacher; gives the reply. */
    private ws_ret request(String api, String... params) {
        final ws_ret[] reply = new ws_ret[1];
        // Built the way the screens build their calls, so routing and the sign-in carried by index
        // apply.
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequest(index, "28/", api);
        // Params come as name, value pairs; an odd count runs past the end of the array.
        for (int i = 0; i < params.length; i += 2) {
            builder.addParams(params[i], params[i + 1]);
        }
        // Success, no data and failure all store the reply, so the wait ends in every outcome and
        // the caller checks state and message.
        builder.build().execute(new NormalCallBack<ws_ret>() {
            @Override
            public void onSuccess(ws_ret ret) {
                reply[0] = ret;
            }

            @Override
            public void onNoData(ws_ret ret) {
                reply[0] = ret;
            }

            @Override
            public void onFail(ws_ret ret) {
                reply[0] = ret;
            }
        });
        app.waitUntil(api, () -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void publishedExercisesShowAndPageInTheLists() {
        // records as publishing adds them (see the record shape in ExerciseApis)
        JsonObject template = exercise(4);
        // Eight copies of the unstarted exercise with ids 100 to 107 and distinct contents,
        // appended to the records.
        for (int i = 0; i < 8; i++) {
            JsonObject added = template.deepCopy();
            added.addProperty("exercise_id", 100 + i);
            added.addProperty("content", "新发布的练习" + i);
            app.server.module("exercise").getAsJsonObject("s1").getAsJsonArray("exercises").add(added);
        }
        ws_ret first = request("exercise_new/list", "grade_id", "1", "course_id", "2", "class_id", "2", "group_id", "102", "last_id", "0");
        // The first page carries the newest exercise and a paging cursor of 4 for the next
        // request.
        assertTrue(first.getData(), first.getData().contains("新发布的练习7") && first.getData().contains("\"last_id\":4"));
        ws_ret second = request("exercise_new/list", "grade_id", "1", "course_id", "2", "class_id", "2", "group_id", "102", "last_id", "4");
        // Asking from cursor 4 gives the rest, down to exercise 1, and a cursor of -1 that ends
        // paging.
        assertTrue(second.getData(), second.getData().contains("\"last_id\":-1") && second.getData().contains("\"exercise_id\":1,"));
        ws_ret other = request("exercise_new/list", "grade_id", "1", "course_id", "3", "group_id", "105", "last_id", "0");
        // A course and group the class does not match give state 0.
        assertEquals(0, other.getState());

        LianxiClassListActivity_ classList = openClassExercises();
        // The class list, which held five exercises, now shows at least ten, the added ones among
        // them.
        assertTrue(joined(list(root(classList), R.id.lianxi_index_rv, 10)).contains("新发布的练习7"));
    }

    @Test
    public void refusesMarkingWhatCannotBeMarked() {
        // Student 106 has not submitted, so marking is refused.
        ws_ret notSubmitted = request("exercise_new/teacher_marking", "exercise_id", "1", "student_id", "106", "error_data", "");
        assertEquals("该学生未提交", notSubmitted.getMsg());
        ws_ret otherClass = request("exercise_new/my_answers", "exercise_id", "1", "student_id", "101");
        assertEquals("该学生不在练习对象中", otherClass.getMsg());
        ws_ret tooHigh = request("exercise_new/teacher_marking", "exercise_id", "1", "student_id", "104",
                "error_data", "[{\"number\":\"4\",\"color\":2,\"score\":\"12\"}]");
        // A score above the question's maximum is refused by the server too, not only by the
        // keypad.
        assertEquals("第4题分数不能超过10分", tooHigh.getMsg());
        // After the refusal the answer keeps status 1, so nothing of the rejected marking was
        // stored.
        assertEquals(1, answer(1, 104).get("status").getAsInt());
        // Exercise 6 belongs to another teacher, so deletion is refused.
        ws_ret notMine = request("exercise/del_v3_1", "exercise_id", "6");
        assertEquals("只能删除自己发布的练习", notMine.getMsg());
        ws_ret gone = request("exercise_new/info", "exercise_id", "99");
        assertEquals(0, gone.getState());
        assertEquals("此练习不存在或已被删除", gone.getMsg());
    }
    @Test
    public void theIndexExerciseTabListsTheTeachersExercises() {
        final ViewPager pages = (ViewPager) root(index).findViewById(R.id.viewpager);
        // Waits until the index pager has its modules, more than four of them.
        app.waitUntil("the index modules", () -> pages != null && pages.getAdapter() != null && pages.getAdapter().getCount() > 4);
        int exercises = -1;
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            // The last page titled "练习" wins; if none matches, the index stays -1.
            exercises = "练习".equals(String.valueOf(pages.getAdapter().getPageTitle(i))) ? i : exercises;
        }
        pages.setCurrentItem(exercises, false);
        // 李明 sees all seven: those of the classes he teaches or heads (语文 in his 一年级2班 too)
        RecyclerView feed = list(root(index), R.id.lianxi_index_rv, 7);
        String shown = joined(feed);
        assertTrue(shown, shown.contains("表内乘法单元小测") && shown.contains("背诵《静夜思》") && shown.contains("语文练习"));
        itemWith(feed, "背诵《静夜思》").performClick();
        LianxiClassDetailActivity_ detail = app.waitForActivity(LianxiClassDetailActivity_.class);
        waitForText(root(detail), "背诵《静夜思》并默写");
    }

    @Test
    public void aHeadTeacherSeesAllSubjectsOfTheClassAndPicksOne() {
        LianXiEnterActivity_ enter = openExerciseMenu();
        // Page 2 of the menu lists the classes the teacher heads.
        showPage(enter, 2);
        View grade = itemWith(list(shownPage(enter), R.id.rv_list, 1), "一年级");
        itemWith((ViewGroup) grade.findViewById(R.id.rv_list), "2班").performClick();
        LianxiClassListActivity_ classList = app.waitForActivity(LianxiClassListActivity_.class);
        // As head of the class the teacher sees every subject's exercises, at least six of them.
        String all = joined(list(root(classList), R.id.lianxi_index_rv, 6));
        assertTrue(all, all.contains("背诵《静夜思》") && all.contains(TIMED));
        classList.findViewById(R.id.topbar_right_icon).performClick();
        // The course picker is a PopupWindow, reached through the application's latest one.
        final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView courses = list(popup.getContentView(), R.id.item_second_lianxi_detail_rv, 3);
        itemWith(courses, "语文").performClick();
        // After picking a course only one exercise remains, and the title names the class with
        // that course.
        RecyclerView chinese = list(root(classList), R.id.lianxi_index_rv, "one item", count -> count == 1);
        assertTrue(joined(chinese).contains("背诵《静夜思》"));
        assertEquals("一年级2班(语文)", classList.getTitleText());
    }

    @Test
    public void marksACorrectionFromTheStudentsList() {
        LianXiEnterActivity_ enter = openExerciseMenu();
        // The second-grade course row leads to the class where a correction waits.
        View grade = itemWith(list(root(enter), R.id.rv_list, 2), "二年级\t数学");
        itemWith((ViewGroup) grade.findViewById(R.id.rv_list), "1班").performClick();
        LianxiClassListActivity_ classList = app.waitForActivity(LianxiClassListActivity_.class);
        itemWith(list(root(classList), R.id.lianxi_index_rv, 1), "表内乘法").performClick();
        LianxiClassDetailActivity_ detail = app.waitForActivity(LianxiClassDetailActivity_.class);
        app.waitUntil("the exercise's tabs", () -> ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter() != null);
        showPage(detail, 3);
        // Page 3's corrected group nests its own student list.
        View corrected = itemWith(list(root(detail), R.id.rv_list, 3), "已订正\t1人");
        itemWith(list(corrected, R.id.rv_list, 1), "杨小伟").performClick();
        LianxiStudentAnsDetailActivity_ sheet = app.waitForActivity(LianxiStudentAnsDetailActivity_.class);
        waitForText(root(sheet), "批阅订正");
        String shown = joined(root(sheet));
        assertTrue(shown, shown.contains("该学生已订正,等待教师批阅") && shown.contains("主观题"));
        findText(root(sheet), "批阅订正").performClick();
        LianxiCorrectActivity_ marking = app.waitForActivity(LianxiCorrectActivity_.class);
        waitForText(marking.findViewById(R.id.description), "杨小伟的答卷");
        // Confirming without changes submits the marks as they stand.
        marking.findViewById(R.id.confirm).performClick();
        waitForToast("提交成功");
        // the question still marked wrong goes back to the student: the correction waits for another one
        JsonObject answer = answer(7, 107);
        assertEquals("1", answer.getAsJsonObject("items").getAsJsonObject("2").get("is_right").getAsString());
        assertEquals(4, answer.get("status").getAsInt());

        // Student 108 has not corrected, so marking a correction is refused.
        ws_ret notCorrected = request("exercise/teacher_markingcorrect", "exercise_id", "7", "student_id", "108", "error_data", "");
        assertEquals("该学生尚未订正", notCorrected.getMsg());
    }
}
