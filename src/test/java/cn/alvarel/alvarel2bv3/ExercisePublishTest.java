/*
 * Drives the app's exercise screens under Robolectric through one AppDriver per test, and checks
 * both what the screens show and the exercise records the server module holds afterwards. Each
 * flow signs in, opens a form from a tab of the index screen, then waits for each next activity,
 * acts on its views and hands that screen's result back to its caller with returnResult.
 * Text-based helpers find shown views, click the RecyclerView row holding a text, and pick a value
 * in a picker dialog. Some tests first copy or add records in the server data, so the screens load
 * them after sign-in.
 */
package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.AnswerShowTimeActivity_;
import cn.alvarel.alvarel2bv3.activity.EditextSubjectActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.LateShipmentActivity_;
import cn.alvarel.alvarel2bv3.activity.LauncherActivity_;
import cn.alvarel.alvarel2bv3.activity.LianXiEnterActivity_;
import cn.alvarel.alvarel2bv3.activity.LianXiEntranceActivity_;
import cn.alvarel.alvarel2bv3.activity.LianXiPublishDailyActivity_;
import cn.alvarel.alvarel2bv3.activity.LianXiPublishSetQuestionActivity_;
import cn.alvarel.alvarel2bv3.activity.LianXiPublishTypeActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiBeikeObjectActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiClassDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiClassListActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiGradeDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiListActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiObjectActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiPublishActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiPushTimeActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiSetChildQuestionActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiSetQuestionTypeActivity_;
import cn.alvarel.alvarel2bv3.activity.PublishObjectActivity_;
import cn.alvarel.alvarel2bv3.activity.SelectSubjectActivity_;
import cn.alvarel.alvarel2bv3.activity.SetQuestionChangeActivity_;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import push.vendor.PushVendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing an exercise against the stand-in server: from the teaching tab's 新练习 (grade, classes, question
 * types and child questions, late submission, push time) to the exercise lists; editing a not-started exercise's
 * classes (lesson-prep group, grade analysis); the 在线练习 entrance to a daily exercise's questions and scores.
 */
@RunWith(RobolectricTestRunner.class)
public class ExercisePublishTest {

    /**
     * The driver for the current test, created in setUp and stopped in tearDown; its server data
     * is what the tests read and change.
     */
    private AppDriver app;
    /**
     * The signed-in main screen, set by openPublishForm, openFeature or the test itself; later
     * steps switch its tabs.
     */
    private IndexActivity_ index;

    @Before
    public void setUp() throws Exception {
        // A new driver for each test, so exercises and teaching rows added by one test do not
        // carry into the next.
        app = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after failing tests too, so the driver is stopped even when an assertion throws
        // mid-flow.
        app.stop();
    }

    /**
     * The decor view, so a search covers the whole window, including the top bar that holds the
     * action icon.
     */
    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The shown text view under the root whose text is this one, after laying the root out. */
    private static TextView find(View root, String text) {
        // Searches the view that Screens.layout returns for the root; on a miss the error lists
        // every text under the root, which shows what the screen held instead.
        TextView found = findIn(Screens.layout(root), text);
        if (found == null) {
            throw new AssertionError("no " + text + " in " + AppDriver.texts(root));
        }
        return found;
    }

    private static TextView findIn(View view, String text) {
        // A view that is not VISIBLE ends the search of its whole subtree, so text inside a hidden
        // or gone container is never returned, even if it matches.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must equal the argument: searching for "2班" does not match "一年级2班". The
        // search is depth-first in child order, and the first match wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findIn(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing visible matches; find turns that into an AssertionError.
        return null;
    }

    /** Clicks the list item (the child of its RecyclerView) that shows the text. */
    private static void clickItem(View root, String text) {
        View view = find(root, text);
        // Climbs from the text view to the ancestor that is a direct child of a RecyclerView. A
        // text outside any RecyclerView makes the climb run past the view tree and throw instead
        // of clicking.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        // The click goes to the row itself rather than to the inner text view, so a listener on
        // the row's root receives it.
        view.performClick();
    }

    private void waitForText(View root, String text) {
        // Each poll lays the root out again, so text bound after an asynchronous load is seen once
        // it arrives.
        app.waitUntil("the text " + text, () -> Screens.textsContain(Screens.layout(root), text));
    }

    /**
     * Hands a finished screen's result to the screen that started it, copied as Android copies an intent between
     * screens (Robolectric hands on the very objects, and the screens change the lists they are handed).
     */
    private void returnResult(Activity caller, Activity screen) {
        // Submitting on a screen can finish it only after a server reply, so the result is read
        // only once the screen reports it is finishing.
        app.waitUntil(screen.getClass().getSimpleName() + " to finish", screen::isFinishing);
        // Null when the screen finished without setting a result; it is then passed on as null.
        Intent data = shadowOf(screen).getResultIntent();
        if (data != null) {
            // Writing the intent to a parcel and reading it back from position 0 gives the caller
            // its own copy of the extras, so later edits by either screen to the lists inside do
            // not reach the other.
            Parcel parcel = Parcel.obtain();
            data.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            data = Intent.CREATOR.createFromParcel(parcel);
            // The parcel goes back to the pool only after createFromParcel has read it.
            parcel.recycle();
        }
        // The screen's own starting intent is passed so the caller's shadow can match it to the
        // request that started the screen and deliver the result code and copy to that request.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), data);
    }

    private static void clickMenu(Activity activity) {
        // Every screen in these flows uses the top bar's right icon as its main action: submit,
        // confirm, or open the exercise menu.
        activity.findViewById(R.id.topbar_right_icon).performClick();
    }

    private static String toast() {
        // Only the latest toast is kept, so asserting right after a click relies on that click
        // having shown its toast synchronously.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks the option with this text in the shown picker dialog and confirms it. */
    private static void pick(String option) {
        // Takes the most recently shown dialog, so it must be called right after the tap that
        // opens the picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        NumberPicker picker = picker(content);
        // Sets the picker's value to the option's position among the displayed values, which
        // selects that option when the values start at 0. For displayed values 1, 2, 3, pick("2")
        // sets value 1.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(option));
        // The confirm button is found by its text 确定 inside the dialog's own view tree.
        find(content, "确定").performClick();
    }

    private static NumberPicker picker(View view) {
        // The first NumberPicker found depth-first, or null when the tree has none.
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = picker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JsonArray exercises() {
        // Gson hands back the live array inside the server data, so adding to it here makes the
        // server serve the new record, and reading it sees what the app published.
        return app.server.module("exercise").getAsJsonObject("s1").getAsJsonArray("exercises");
    }

    private JsonObject exercise(String content) {
        // Exact match on the content string, first hit wins. A miss returns null, which makes
        // callers fail on their next get.
        for (JsonElement ex : exercises()) {
            if (ex.getAsJsonObject().get("content").getAsString().equals(content)) {
                return ex.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Typed into the form and then used to look up the published record, so both steps must use
     * the same string.
     */
    private static final String CONTENT = "第四单元《认识时间》练习：完成练一练第1-3题，附加题写出解题过程。";

    /** 新练习 on the teaching tab opens the publish form of a course teacher. */
    private LianxiPublishActivity_ openPublishForm() {
        index = app.signIn();
        // Tab index 3 is the teaching tab that holds the 新练习 entry.
        index.selectTab(3);
        // The grid and its adapter appear only after the menu loads, so the wait needs all three
        // checks: view present, adapter set, at least one item.
        app.waitUntil("the teaching menu", () -> index.findViewById(R.id.new_grid) != null
                && ((RecyclerView) index.findViewById(R.id.new_grid)).getAdapter() != null
                && ((RecyclerView) index.findViewById(R.id.new_grid)).getAdapter().getItemCount() > 0);
        clickItem(index.findViewById(R.id.new_grid), "新练习");
        return app.waitForActivity(LianxiPublishActivity_.class);
    }

    @Test
    public void publishesAnExerciseThatTheListsThenShow() {
        LianxiPublishActivity_ form = openPublishForm();
        // The form checks in a fixed order: description first, then publish target, and the target
        // screen refuses to open until a grade is chosen.
        clickMenu(form);
        assertEquals("请填写练习说明", toast());
        ((EditText) form.findViewById(R.id.lianxi_publish_edit_view)).setText(CONTENT);
        clickMenu(form);
        assertEquals("请选择发布对象", toast());
        form.findViewById(R.id.lianxi_publish_object_lt).performClick();
        assertEquals("请先选择年级", toast());

        // The grade screen lists grades. Its menu confirms the choice, and returnResult carries it
        // back so the form shows 一年级.
        form.findViewById(R.id.rl_select_subject).performClick();
        SelectSubjectActivity_ grades = app.waitForActivity(SelectSubjectActivity_.class);
        RecyclerView gradeList = (RecyclerView) grades.findViewById(R.id.rv_list);
        assertTrue(AppDriver.texts(Screens.layout(gradeList)).containsAll(Arrays.asList("一年级", "二年级")));
        clickItem(gradeList, "一年级");
        clickMenu(grades);
        returnResult(form, grades);
        assertEquals("一年级", ((TextView) form.findViewById(R.id.tv_subject_name)).getText().toString());

        form.findViewById(R.id.lianxi_publish_object_lt).performClick();
        PublishObjectActivity_ targets = app.waitForActivity(PublishObjectActivity_.class);
        waitForText(root(targets), "2班");
        View targetClass = find(root(targets), "2班");
        ((View) targetClass.getParent()).findViewById(R.id.select_group_checkbox).performClick();
        Screens.layout(root(targets));
        clickMenu(targets);
        returnResult(form, targets);
        assertEquals("2班", ((TextView) form.findViewById(R.id.lianxi_publish_object_tv)).getText().toString());

        form.findViewById(R.id.lianxi_publish_question_type_lt).performClick();
        LianxiSetQuestionTypeActivity_ types = app.waitForActivity(LianxiSetQuestionTypeActivity_.class);
        ((RadioButton) types.findViewById(R.id.rb_one)).setChecked(true);
        ((EditText) types.findViewById(R.id.tv_question_num)).setText("2");
        // Builds the first section with the type checked above and a count of 2, shown under the
        // header 一、选择题.
        types.findViewById(R.id.bt_add_question_first).performClick();
        waitForText(root(types), "一、选择题");
        clickMenu(types);
        // Confirming with unanswered questions is refused. The two answers below clear that for
        // questions 1 and 2.
        assertEquals("第一大题有题目未设置答案", toast());
        answer(types, "1.", "B");
        answer(types, "2.", "C");

        // 修改 opens the child-question screen. Picking 2 for question 2. splits it into children
        // 2.1 and 2.2, which need their own answers.
        find(root(types), "修改").performClick();
        LianxiSetChildQuestionActivity_ children = app.waitForActivity(LianxiSetChildQuestionActivity_.class);
        clickItem(root(children), "2.");
        pick("2");
        clickMenu(children);
        returnResult(types, children);
        answer(types, "2.1", "A");
        answer(types, "2.2", "D");
        clickMenu(types);
        returnResult(form, types);
        // The form counts the two top-level questions, so the two children of question 2 do not
        // raise the total past 共2题.
        assertEquals("共2题", ((TextView) form.findViewById(R.id.lianxi_publish_question_type_tv)).getText().toString());

        form.findViewById(R.id.rl_late_shipment).performClick();
        LateShipmentActivity_ late = app.waitForActivity(LateShipmentActivity_.class);
        late.findViewById(R.id.rb_yes).performClick();
        clickMenu(late);
        returnResult(form, late);
        assertEquals("允许迟交", ((TextView) form.findViewById(R.id.tv_select_late_shipment)).getText().toString());

        form.findViewById(R.id.lianxi_publish_push_lt).performClick();
        LianxiPushTimeActivity_ push = app.waitForActivity(LianxiPushTimeActivity_.class);
        // The start is less than an hour away, so 作答前1小时 is refused with a toast, and the form
        // ends up with 发布后立即推送.
        clickItem(root(push), "作答前1小时");
        assertEquals("当前时间到开始时间已小于1小时", toast());
        clickMenu(push);
        returnResult(form, push);
        assertEquals("发布后立即推送", ((TextView) form.findViewById(R.id.lianxi_publish_push_time_tv)).getText().toString());

        clickMenu(form);
        app.waitUntil("the exercise published", form::isFinishing);
        assertEquals("发布成功", toast());
        // The stored record shows the signed-in teacher id 12, only class 2 with an empty group,
        // exist_late 1 from the rb_yes choice, and the app's child 2.2 stored as number 2(2) with
        // answer D.
        JsonObject published = exercise(CONTENT);
        assertEquals(12, published.get("teacher_id").getAsInt());
        assertEquals("[{\"class_id\":2,\"group\":[]}]", published.get("classes").toString());
        assertEquals(1, published.get("exist_late").getAsInt());
        JsonArray questions = published.getAsJsonArray("question").get(0).getAsJsonObject().getAsJsonArray("list");
        assertEquals("B", questions.get(0).getAsJsonObject().get("answer").getAsString());
        JsonObject child = questions.get(1).getAsJsonObject().getAsJsonArray("child").get(1).getAsJsonObject();
        assertEquals("2(2)", child.get("number").getAsString());
        assertEquals("D", child.get("answer").getAsString());

        index.selectTab(0);
        ViewPager pages = (ViewPager) index.findViewById(R.id.viewpager);
        // The index pages load asynchronously, so the wait is for more than four pages before
        // looking for the page titled 练习. If several pages had that title, the last one would be
        // current.
        app.waitUntil("the index modules", () -> pages.getAdapter() != null && pages.getAdapter().getCount() > 4);
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            if ("练习".equals(String.valueOf(pages.getAdapter().getPageTitle(i)))) {
                pages.setCurrentItem(i, false);
            }
        }
        // The new exercise's content shows on the index page, proving the lists read it back.
        waitForText(root(index), "认识时间");
    }

    /** Marks the option as the answer of the question with this number in the question types' list. */
    private void answer(Activity types, String number, String option) {
        // The question's number text locates its row. The answer options are a list in the row's
        // question_item_answer view, and the option is clicked as a row of that list.
        View row = find(root(types), number);
        View options = ((View) row.getParent()).findViewById(R.id.question_item_answer);
        clickItem(options, option);
    }

    /** Opens the item of the feature tab (功能) that shows the text. */
    private void openFeature(String name) {
        index = app.signIn();
        // Tab index 4 is the feature tab, whose menu loads before its entries can be clicked.
        index.selectTab(4);
        app.waitUntil("the feature menu", () -> index.findViewById(R.id.rlvXueYeMenu) != null
                && Screens.textsContain(Screens.layout(index.findViewById(R.id.rlvXueYeMenu)), name));
        clickItem(index.findViewById(R.id.rlvXueYeMenu), name);
    }

    @Test
    public void editsANotStartedGradeExerciseForTheClassesOfTheGrade() {
        // deepCopy leaves the existing grade exercise untouched. The copy gets a new id, a new
        // content, and times in the future.
        JsonObject grade = exercise("一年级数学期中复习卷（年级统一练习）。").deepCopy();
        // Times are stored in seconds, so milliseconds are divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        grade.addProperty("exercise_id", 50);
        grade.addProperty("content", "第五单元《认识图形》年级练习。");
        // A start 48 hours ahead keeps the exercise not started, which is what lets the detail
        // menu offer 编辑. The end is 96 hours ahead.
        grade.addProperty("start_time", now + 48 * 3600);
        grade.addProperty("end_time", now + 96 * 3600);
        grade.add("answers", new JsonArray());
        // Dropping start_in_hours and end_in_hours leaves only the absolute times set above on the
        // copy.
        grade.remove("start_in_hours");
        grade.remove("end_in_hours");
        exercises().add(grade);

        openFeature("练习");
        LianXiEnterActivity_ enter = app.waitForActivity(LianXiEnterActivity_.class);
        ViewPager roles = (ViewPager) enter.findViewById(R.id.viewpager);
        app.waitUntil("the role tabs", () -> roles.getAdapter() != null && roles.getAdapter().getCount() > 1);
        // The second role tab lists the grades the teacher leads.
        roles.setCurrentItem(1, false);
        // The label is the subject and 年级练习 joined by two tabs. Its parent row is what takes the
        // click.
        app.waitUntil("the grades led", () -> findIn(Screens.layout(root(enter)), "数学\t\t年级练习") != null);
        View led = findIn(root(enter), "数学\t\t年级练习");
        ((View) led.getParent()).performClick();
        LianxiClassListActivity_ list = app.waitForActivity(LianxiClassListActivity_.class);
        waitForText(root(list), "认识图形");
        clickItem(root(list), "第五单元《认识图形》年级练习。");
        LianxiClassDetailActivity_ detail = app.waitForActivity(LianxiClassDetailActivity_.class);
        // The menu icon's text is empty until the exercise detail has loaded, so a non-empty text
        // marks it ready.
        app.waitUntil("the exercise menu", () -> ((TextView) detail.findViewById(R.id.topbar_right_icon)).getText().length() > 0);
        clickMenu(detail);
        // 编辑 in the menu dialog is followed by a confirmation before the form opens in edit mode,
        // titled 编辑练习.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "编辑").performClick();
        Screens.confirm("编辑本次练习");
        LianxiPublishActivity_ form = app.waitForActivity(LianxiPublishActivity_.class);
        assertEquals("编辑练习", form.getTitleView().getText().toString());
        ((EditText) form.findViewById(R.id.lianxi_publish_edit_view)).setText("第五单元《认识图形》年级练习（2班先做）。");

        form.findViewById(R.id.lianxi_publish_object_lt).performClick();
        LianxiBeikeObjectActivity_ targets = app.waitForActivity(LianxiBeikeObjectActivity_.class);
        waitForText(root(targets), "行政班");
        ExpandableListView classes = (ExpandableListView) targets.findViewById(R.id.lianxi_beike_object_exlv);
        assertTrue(AppDriver.texts(Screens.layout(classes)).containsAll(Arrays.asList("全选", "1班", "2班")));
        View first = find(classes, "1班");
        // performItemClick needs a direct child of the ExpandableListView and its flat position,
        // so the climb stops at that child.
        while (first.getParent() != classes) {
            first = (View) first.getParent();
        }
        classes.performItemClick(first, classes.getPositionForView(first), 0);
        clickMenu(targets);
        returnResult(form, targets);
        // Clicking 1班 leaves only 2班 chosen, as the form's target text shows.
        assertEquals("一年级2班", ((TextView) form.findViewById(R.id.lianxi_publish_object_tv)).getText().toString());

        clickMenu(form);
        app.waitUntil("the exercise changed", form::isFinishing);
        assertEquals("修改成功", toast());
        JsonObject changed = exercise("第五单元《认识图形》年级练习（2班先做）。");
        // The same exercise_id 50 proves an edit of the existing record rather than a new one.
        assertEquals(50, changed.get("exercise_id").getAsInt());
        assertEquals("[{\"class_id\":2,\"group\":[]}]", changed.get("classes").toString());
        // The class list shows the new content after the edit finishes.
        waitForText(root(list), "2班先做");
    }

    @Test
    public void theEntranceLeadsToADailyExerciseItsQuestionsAndScores() {
        openFeature("在线练习");
        LianXiEntranceActivity_ entrance = app.waitForActivity(LianXiEntranceActivity_.class);
        // The entrance first shows the teacher's classes and role choices. rb_beike switches to
        // the lesson-prep group view, which lists 年级练习 for the grade and subject.
        waitForText(root(entrance), "二年级1班");
        assertTrue(AppDriver.texts(root(entrance)).containsAll(Arrays.asList("一年级2班", "任课老师", "备课组长", "班主任")));
        entrance.findViewById(R.id.rb_beike).performClick();
        waitForText(root(entrance), "年级练习");
        assertTrue(AppDriver.texts(root(entrance)).containsAll(Arrays.asList("一年级", "数学", "一年级1班")));

        entrance.findViewById(R.id.fb_publish).performClick();
        LianXiPublishTypeActivity_ type = app.waitForActivity(LianXiPublishTypeActivity_.class);
        // tv_nomal leads to the daily exercise form.
        type.findViewById(R.id.tv_nomal).performClick();
        LianXiPublishDailyActivity_ daily = app.waitForActivity(LianXiPublishDailyActivity_.class);
        clickMenu(daily);
        // The daily form checks the description, then the start time, then the answer-show time,
        // each with its own toast.
        assertEquals("请填写练习说明", toast());
        ((EditText) daily.findViewById(R.id.lianxi_publish_edit_view)).setText("每日一练：100以内的加减法口算20题。");
        clickMenu(daily);
        assertEquals("请选择开始时间", toast());
        daily.findViewById(R.id.lianxi_start_time_lt).performClick();
        // Confirming each time dialog at once accepts the time the dialog offers.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        daily.findViewById(R.id.lianxi_end_time_lt).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        clickMenu(daily);
        assertEquals("请选择答案显示时间", toast());
        daily.findViewById(R.id.rl_answer_show).performClick();
        AnswerShowTimeActivity_ show = app.waitForActivity(AnswerShowTimeActivity_.class);
        show.findViewById(R.id.rb_lainxi_end).performClick();
        // Choosing the radio option finishes the answer-show screen on its own, so no menu click
        // comes before returnResult.
        returnResult(daily, show);
        assertEquals("练习结束后显示", ((TextView) daily.findViewById(R.id.tv_show_type)).getText().toString());
        // With every field set, the menu moves on to the question screen instead of publishing.
        clickMenu(daily);

        LianXiPublishSetQuestionActivity_ questions = app.waitForActivity(LianXiPublishSetQuestionActivity_.class);
        // One tap raises the question count to 2, which bt_add_question then builds.
        questions.findViewById(R.id.question_Number_add).performClick();
        assertEquals("2", ((TextView) questions.findViewById(R.id.tv_question_num)).getText().toString());
        questions.findViewById(R.id.bt_add_question).performClick();
        waitForText(root(questions), "一、选择题");
        clickMenu(questions);
        assertEquals("第一大题有题目未设置答案", toast());
        answer(questions, "1.", "B");
        answer(questions, "2.", "A");

        find(root(questions), "修改").performClick();
        SetQuestionChangeActivity_ change = app.waitForActivity(SetQuestionChangeActivity_.class);
        // The change screen lists the existing questions and starts with 新增 0题.
        assertTrue(AppDriver.texts(Screens.layout(root(change))).containsAll(Arrays.asList("1.", "2.", "新增 0题")));
        clickMenu(change);
        // Confirming with nothing to add is refused. The back icon then finishes the screen
        // without a result, so the question screen is unchanged.
        assertEquals("请先选择新增题目数量", toast());
        change.findViewById(R.id.topbar_left_icon).performClick();
        assertTrue(change.isFinishing());
        // a new title, and one question added twice: the screen counts both, and the title is kept
        find(root(questions), "修改").performClick();
        change = app.waitForActivity(SetQuestionChangeActivity_.class);
        ((EditText) change.findViewById(R.id.change_question_title_edit)).setText("单选题");
        change.findViewById(R.id.add_question_lt).performClick();
        pick("1");
        change.findViewById(R.id.add_question_lt).performClick();
        pick("1");
        // Two picks of 1 add up to 2 new questions, numbered 3. and 4. after the existing two.
        assertEquals("2题", ((TextView) change.findViewById(R.id.add_question_count_tv)).getText().toString());
        assertTrue(AppDriver.texts(Screens.layout(root(change))).containsAll(Arrays.asList("3.", "4.")));
        clickMenu(change);
        returnResult(questions, change);
        // The new title replaces 选择题 in the section header, and the total becomes 4.
        waitForText(root(questions), "一、单选题");
        waitForText(root(questions), "共4题");
        answer(questions, "3.", "C");
        answer(questions, "4.", "D");

        questions.findViewById(R.id.question_btn_fufen).performClick();
        // Scoring shows the total before any change, 12. Adding one point to the first question's
        // row raises it to 13.
        waitForText(root(questions), "赋分（总分12分）");
        // The text 1 is the first question's number in the score list. Its row's add button is a
        // sibling.
        View first = find(questions.findViewById(R.id.rv_fufen_list_score), "1");
        ((View) first.getParent()).findViewById(R.id.question_Number_add).performClick();
        waitForText(root(questions), "赋分（总分13分）");
        clickMenu(questions);
        app.waitUntil("the questions set", questions::isFinishing);
        // The result is read straight from the finished screen, without handing it to the caller.
        // It carries 4 questions and a total score of 13.
        Intent result = shadowOf(questions).getResultIntent();
        assertEquals(4, result.getIntExtra("question_count", 0));
        assertEquals(13, result.getIntExtra("total_score", 0));
    }

    @Test
    public void questionTypesAreCountedAndTheirQuestionsEdited() {
        LianxiPublishActivity_ form = openPublishForm();
        form.findViewById(R.id.lianxi_publish_question_type_lt).performClick();
        LianxiSetQuestionTypeActivity_ types = app.waitForActivity(LianxiSetQuestionTypeActivity_.class);
        ((RadioButton) types.findViewById(R.id.rb_three)).setChecked(true);
        EditText count = (EditText) types.findViewById(R.id.tv_question_num);
        // 101 is over the per-section limit of 100, so no section is built until the count is 3.
        count.setText("101");
        types.findViewById(R.id.bt_add_question_first).performClick();
        assertEquals("每大题下的题目数量最多为100，请重新选择", toast());
        count.setText("3");
        types.findViewById(R.id.bt_add_question_first).performClick();
        waitForText(root(types), "共3题");

        // add_question_btn_two opens the editor for the built section, 一、填空题.
        types.findViewById(R.id.add_question_btn_two).performClick();
        EditextSubjectActivity_ edit = app.waitForActivity(EditextSubjectActivity_.class);
        waitForText(root(edit), "一、填空题");
        // The text 2 marks the second question's row. Deleting it leaves 2 of the 3, which the
        // editor's header and then the types screen show.
        View second = find(root(edit), "2");
        ((View) second.getParent()).findViewById(R.id.tv_subject_delet).performClick();
        assertEquals("(共2题)", find(root(edit), "(共2题)").getText().toString());
        clickMenu(edit);
        returnResult(types, edit);
        waitForText(root(types), "共2题");
        clickMenu(types);
        returnResult(form, types);
        // The form shows the edited count, 共2题, once both results have been handed back.
        assertEquals("共2题", ((TextView) form.findViewById(R.id.lianxi_publish_question_type_tv)).getText().toString());
    }

    @Test
    public void theServerRefusesWhatATeacherMayNotPublish() {
        index = app.signIn();
        // Server times are in seconds; later is one hour after now.
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        String later = String.valueOf(System.currentTimeMillis() / 1000 + 3600);
        // A publish target of class 2 in grade 1 with no groups, reused by the refused calls.
        String class2 = "{\"grade_id\":1,\"class\":[{\"class_id\":2,\"group\":[]}]}";
        // 语文 in 一年级2班 is 王芳's
        assertEquals("-1 您没有在2班任教该学科", Screens.call(app, index, "exercise/add", "content", "朗读课文", "grade_id", "1",
                "course_id", "1", "group_id", "102", "object", class2, "start_time", now, "end_time", later));
        assertEquals("-1 请选择发布对象", Screens.call(app, index, "exercise/add", "content", "口算练习", "grade_id", "1",
                "course_id", "2", "group_id", "102", "object", "{\"grade_id\":1,\"class\":[]}", "start_time", now, "end_time", later));
        assertEquals("-1 结束时间不能小于开始时间", Screens.call(app, index, "exercise/add", "content", "口算练习", "grade_id", "1",
                "course_id", "2", "group_id", "102", "object", class2, "start_time", later, "end_time", now));
        // Exercise 6 belongs to another teacher, so the edit is refused.
        assertEquals("-1 只能编辑自己发布的练习", Screens.call(app, index, "exercise/edit", "exercise_id", "6", "content", "背诵",
                "grade_id", "1", "course_id", "1", "object", class2, "start_time", now, "end_time", later));
        // None of the four refused calls added a record, so the seeded 7 exercises remain.
        assertEquals(7, exercises().size());
        // as the lesson-prep group leader of 一年级数学 he publishes to a class he doesn't teach
        assertEquals("1 成功", Screens.call(app, index, "exercise/add", "content", "一年级数学口算竞赛", "grade_id", "1",
                "course_id", "2", "group_id", "105", "object", "{\"grade_id\":1,\"class\":[{\"class_id\":1,\"group\":[]}]}",
                "start_time", now, "end_time", later));
        // The stored target is only class 1, as sent with group_id 105.
        assertEquals("[{\"class_id\":1,\"group\":[]}]", exercise("一年级数学口算竞赛").get("classes").toString());
    }

    @Test
    public void editsTheClassesOfAnExerciseFromItsGradeAnalysis() {
        // here 李明 teaches 数学 in both classes of 一年级, and his exercise for both has not started
        JsonObject teaching = new JsonObject();
        // Adds a teaching row for teacher 12 in class 1, course 2, alongside the class 2 teaching,
        // so both classes appear as his.
        teaching.addProperty("teacher_id", 12);
        teaching.addProperty("class_id", 1);
        teaching.addProperty("course_id", 2);
        app.server.school("s1").getAsJsonArray("teaching").add(teaching);
        // A copy of an existing exercise, moved 24 hours into the future and aimed at both
        // classes, so it is editable and lists both.
        JsonObject both = exercise("周末练习：认识人民币，完成练习册第18页。").deepCopy();
        long now = System.currentTimeMillis() / 1000;
        both.addProperty("exercise_id", 52);
        both.addProperty("content", "第六单元《100以内数的认识》练习。");
        both.remove("start_in_hours");
        both.remove("end_in_hours");
        both.addProperty("start_time", now + 24 * 3600);
        both.addProperty("end_time", now + 72 * 3600);
        both.add("classes", new JsonParser().parse("[{\"class_id\":1,\"group\":[]},{\"class_id\":2,\"group\":[]}]"));
        exercises().add(both);
        index = app.signIn();

        // The notification carries jpush 5, the exercise id as a string, and state 1. Tapping it
        // goes through the launcher to the class list.
        Bundle message = new Bundle();
        message.putInt("jpush", 5);
        message.putString("exercise_id", "52");
        message.putInt("state", 1);
        // The registration id is set only around the tap and cleared in finally, so a failed wait
        // does not leave it set for later tests.
        PushVendor.setRegistrationId("reg-100002");
        LianxiListActivity_ classes;
        try {
            PushVendor.tap(message);
            app.waitForActivity(LauncherActivity_.class);
            classes = app.waitForActivity(LianxiListActivity_.class);
        } finally {
            PushVendor.setRegistrationId(null);
        }
        waitForText(root(classes), "年级练习分析");
        clickItem(root(classes), "年级练习分析");
        LianxiGradeDetailActivity_ grade = app.waitForActivity(LianxiGradeDetailActivity_.class);
        // The type view must exist and be shown before it takes the click that reveals 编辑.
        app.waitUntil("the exercise's menu", () -> grade.findViewById(R.id.lianxi_detail_type) != null
                && grade.findViewById(R.id.lianxi_detail_type).isShown());
        grade.findViewById(R.id.lianxi_detail_type).performClick();
        waitForText(root(grade), "编辑");
        find(root(grade), "编辑").performClick();
        Screens.confirm("编辑本次练习");
        LianxiPublishActivity_ form = app.waitForActivity(LianxiPublishActivity_.class);

        form.findViewById(R.id.lianxi_publish_object_lt).performClick();
        LianxiObjectActivity_ targets = app.waitForActivity(LianxiObjectActivity_.class);
        waitForText(root(targets), "1班");
        assertTrue(AppDriver.texts(root(targets)).containsAll(Arrays.asList("一年级", "行政班", "数学", "2班")));
        // Clicking 1班 deselects it, leaving 2班, which is what the form and the stored classes then
        // show.
        clickItem(root(targets), "1班");
        clickMenu(targets);
        returnResult(form, targets);
        assertEquals("一年级2班", ((TextView) form.findViewById(R.id.lianxi_publish_object_tv)).getText().toString());
        clickMenu(form);
        app.waitUntil("the exercise changed", form::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("[{\"class_id\":2,\"group\":[]}]", exercise("第六单元《100以内数的认识》练习。").get("classes").toString());
    }

    /** Whether a web view under the view has had the analysed questions filled in. */
    private static boolean questionsFilled(View view) {
        if (view instanceof WebView) {
            // A last URL beginning with javascript:fill( means the page was filled by a script
            // call, which happens only after the questions load.
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            return url != null && url.startsWith("javascript:fill(");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (questionsFilled(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aMicroLessonIsAddedToAQuestionChosenInTheExercisesAnalysis() {
        openFeature("练习");
        LianXiEnterActivity_ enter = app.waitForActivity(LianXiEnterActivity_.class);
        // The grade row's label is two texts joined by a tab. Climbing to the row and clicking 2班
        // within it keeps a 2班 under another grade from matching.
        waitForText(root(enter), "一年级\t数学");
        View grade = find(root(enter), "一年级\t数学");
        while (!(grade.getParent() instanceof RecyclerView)) {
            grade = (View) grade.getParent();
        }
        clickItem(grade, "2班\t\t3人");
        LianxiClassListActivity_ list = app.waitForActivity(LianxiClassListActivity_.class);
        String timed = "第三单元《两位数加减法》限时练习，请在40分钟内独立完成，解答题写出计算过程并拍照上传。";
        waitForText(root(list), timed);
        clickItem(root(list), timed);
        LianxiClassDetailActivity_ detail = app.waitForActivity(LianxiClassDetailActivity_.class);
        ViewPager pages = (ViewPager) detail.findViewById(R.id.viewpager);
        app.waitUntil("the exercise's tabs", () -> pages.getAdapter() != null);
        waitForText(root(detail), "两位数加减法讲义");
        // The second tab shows the analysed questions in a web view. The add button is used only
        // after that view is filled.
        pages.setCurrentItem(1, false);
        app.waitUntil("the questions analysed", () -> questionsFilled(Screens.layout(root(detail))));
        detail.findViewById(R.id.tv_add_wike).performClick();

        app.waitUntil("the question chooser", () -> ShadowDialog.getLatestDialog() != null
                && Screens.textsContain(Screens.layout(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "选择题目"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // 下一步 is pressed without touching the list. The started intent then carries number 1 and
        // uuid q-1-1.
        waitForText(dialog, "第5(2)题");
        find(dialog, "下一步").performClick();
        waitForText(dialog, "选择添加方式");
        find(dialog, "添加链接").performClick();
        // A one-element array, so the lambda can record the intent it finds.
        final Intent[] started = new Intent[1];
        app.waitUntil("the micro-lesson form", () -> {
            Intent next;
            // Each poll drains every started intent and keeps the last one aimed at
            // AddWeiKeActivity_. The others are discarded.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().endsWith("AddWeiKeActivity_")) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        assertEquals("1", started[0].getStringExtra("number"));
        assertEquals("q-1-1", started[0].getStringExtra("uuid"));
        // from_type 3 is the value the analysis screen passes to the micro-lesson form.
        assertEquals(3, started[0].getIntExtra("from_type", 0));
    }
}
