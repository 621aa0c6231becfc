/*
 * Covers students' leave by grade and by class, the index leave page, the leave statistics web
 * pages, and teachers' own leave: asking for it, revoking it, ending it early, approving it with
 * conditions, refusing it and editing it. Tests find screens through the index menus or start them
 * directly, force a layout with the static list helper, and read rows with texts and label. Toasts
 * and dialogs are checked through Robolectric's shadows. The server side of each action is checked
 * by looking up the changed record in the server's data with record(). The static helpers take the
 * driver as a parameter so other affairs tests can call them.
 */
package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.CancleLeaveActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.LeaveManagerActivity_;
import cn.alvarel.alvarel2bv3.activity.LeavePublishActivity_;
import cn.alvarel.alvarel2bv3.activity.QingJiaTongJiActivity_;
import cn.alvarel.alvarel2bv3.activity.QingjiaManagerDealActivity_;
import cn.alvarel.alvarel2bv3.activity.StuQingJiaIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.StudentQingJiaGroupListActivity_;
import cn.alvarel.alvarel2bv3.activity.StudentQingJiaListActivity_;
import cn.alvarel.alvarel2bv3.activity.XiaoWuListActivity_;
import cn.alvarel.alvarel2bv3.fragment.MyQingJiaFragment;
import cn.alvarel.alvarel2bv3.fragment.QingJiaManagerFragment;
import cn.alvarel.alvarel2bv3.fragment.StudentQingJiaIndexFragment;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.widget.RoundFillTextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Student leave by grade and class (list, confirm, history, statistics), teachers' own leave and its approval. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // Unlike the other test classes, setUp does not sign in; each test signs in itself.
        app = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void studentLeavesOfAGradeAndAClassAreListedConfirmedAndKeptInHistory() {
        IndexActivity_ index = app.signIn();
        // the group menus' item for the grade 李明 leads (parameter grade_id=1)
        TeachingScreens.clickGroupItem(app, index, "一年级年级主任", "学生请假");
        StudentQingJiaGroupListActivity_ grade = app.waitForActivity(StudentQingJiaGroupListActivity_.class);
        // Three rows are the summary header and one row for each of the grade's two classes.
        RecyclerView classes = list(app, grade.getWindow().getDecorView(), R.id.student_qingjia_rv, 3);
        assertEquals(Arrays.asList("今日请假学生", "(3人)"), texts(classes, 0));
        assertEquals(Arrays.asList("一年级1班", "(1人)"), texts(classes, 1));
        assertEquals(Arrays.asList("一年级2班", "(2人)"), texts(classes, 2));
        // Row 2 is the second class, so the opened list is titled with the grade and that class.
        row(classes, 2).performClick();
        StudentQingJiaListActivity_ byGrade = app.waitForActivity(StudentQingJiaListActivity_.class);
        assertEquals("一年级请假学生一年级2班", byGrade.getTitleView().getText().toString());

        // the group menus' item for the class he heads (parameter class_id=2): the teacher may confirm
        TeachingScreens.clickGroupItem(app, index, "一年级2班班主任", "学生请假");
        StudentQingJiaListActivity_ current = app.waitForActivity(StudentQingJiaListActivity_.class);
        RecyclerView leaves = list(app, current.getWindow().getDecorView(), R.id.student_qingjia_rv, 3);
        // Row 0 is the header, which names the students on leave; the leaves themselves start at
        // row 1.
        assertEquals(Arrays.asList("今日请假学生", "(2人)", "赵小丽", "刘小芳"), texts(leaves, 0));
        assertTrue(texts(leaves, 1).containsAll(Arrays.asList("赵小丽", "请假事由：发烧38度，在家休息")));
        // The state button paints its label, so label() reads it by reflection; "确认" means the
        // leave still waits for the teacher, and "已确认" means it was confirmed.
        assertEquals("确认", label(row(leaves, 1), R.id.item_state));
        assertEquals("已确认", label(row(leaves, 2), R.id.item_state));
        row(leaves, 1).findViewById(R.id.item_state).performClick();
        app.waitUntil("the confirmation", () -> "确认成功".equals(ShadowToast.getTextOfLatestToast()));
        // The confirmation sets status 1 on record 7 in the server's data.
        assertEquals(1, record("leave", "student_leaves", "student_leave_id", 7).get("status").getAsInt());
        // The list is fetched and laid out again because the confirmed row is rebound; the row
        // from before the click is not reused.
        assertEquals("已确认", label(row(list(app, current.getWindow().getDecorView(), R.id.student_qingjia_rv, 3), 1), R.id.item_state));

        current.getRightIcon().performClick();
        StudentQingJiaListActivity_ history = app.waitForActivity(StudentQingJiaListActivity_.class);
        RecyclerView past = list(app, history.getWindow().getDecorView(), R.id.student_qingjia_rv, 2);
        // The history list has exactly two items, not just at least the two that list() waited
        // for.
        assertEquals(2, past.getAdapter().getItemCount());
        assertTrue(texts(past, 0).contains("请假事由：牙疼，下午去口腔医院"));
        assertTrue(texts(past, 1).containsAll(Arrays.asList("陈小军", "请假事由：上午去医院复查视力")));
        assertEquals("销假", label(row(past, 1), R.id.item_xiaojia_icon));
    }

    @Test
    public void theIndexLeavePageShowsTheLeavesOfMyClassesToConfirm() {
        IndexActivity_ index = app.signIn();
        // the index screen's 请假 page (module 22), as the index fragment makes it
        StudentQingJiaIndexFragment page = StudentQingJiaIndexFragment.newInstance(new PageModel(22, "请假"));
        // The fragment is added to the activity's content and the transaction is run at once, so
        // page.getView() exists at the next line; setting the user-visible hint marks the page as
        // selected, as a pager would.
        index.getFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        index.getFragmentManager().executePendingTransactions();
        page.setUserVisibleHint(true);
        RecyclerView leaves = list(app, page.getView(), R.id.dongtai_index_rv, 6);
        assertEquals(6, leaves.getAdapter().getItemCount());
        assertTrue(texts(leaves, 0).containsAll(Arrays.asList("赵小丽", "请假事由：牙疼，下午去口腔医院")));
        assertTrue(texts(leaves, 1).containsAll(Arrays.asList("杨小伟", "请假事由：随父母外出办理户口手续")));
        assertEquals("确认", label(row(leaves, 1), R.id.item_qingjia_bottom_state));
        // Within the same page, row 1 still waits for confirmation and row 3 is already confirmed.
        assertEquals("已确认", label(row(leaves, 3), R.id.item_qingjia_bottom_state));
        row(leaves, 1).findViewById(R.id.item_qingjia_bottom_state).performClick();
        app.waitUntil("the confirmation", () -> "确认成功".equals(ShadowToast.getTextOfLatestToast()));
        // Confirming from the index page changes record 8, the leave in row 1.
        assertEquals(1, record("leave", "student_leaves", "student_leave_id", 8).get("status").getAsInt());

        // After the confirmation the list is read again, and a tap on row 2 opens that class's
        // leave list.
        row(list(app, page.getView(), R.id.dongtai_index_rv, 6), 2).performClick();
        StudentQingJiaListActivity_ byClass = app.waitForActivity(StudentQingJiaListActivity_.class);
        assertEquals("一年级2班请假学生", byClass.getTitleView().getText().toString());
    }

    @Test
    public void classAndGradeLeaveStatisticsOpenTheirPages() {
        // 李明 leads grade one (年级主任) besides teaching his classes
        IndexActivity_ index = app.signIn();

        StuQingJiaIndexActivity_.intent(index).start();
        StuQingJiaIndexActivity_ byClass = app.waitForActivity(StuQingJiaIndexActivity_.class);
        assertEquals("一年级2班请假学生", byClass.getTitleView().getText().toString());
        // Each web page loads its URL on its own, so the test waits until two WebViews report one;
        // the URLs come in the order of the view tree.
        app.waitUntil("the pages", () -> webPages(byClass).size() == 2);
        assertEquals(Arrays.asList("http://b.school.example/app/vacation/app_vacation_list?type=0&class_id=2",
                "http://b.school.example/app/vacation/app_vacation_list?type=1&class_id=2"), webPages(byClass));

        // the 管理 tab's 请假统计 (function 28): the pages of the grades he leads
        TeachingScreens.openTab(app, index, "管理", "请假统计");
        // The 请假统计 item on the 管理 tab opens the grade page, whose single WebView loads the grade
        // URL.
        TeachingScreens.clickItem(index, "请假统计");
        QingJiaTongJiActivity_ byGrade = app.waitForActivity(QingJiaTongJiActivity_.class);
        assertEquals("一年级请假学生", byGrade.getTitleView().getText().toString());
        app.waitUntil("the pages", () -> webPages(byGrade).size() == 1);
        assertEquals(Arrays.asList("http://b.school.example/app/vacation/app_vacation_list/grade?grade_id=1"), webPages(byGrade));
    }

    @Test
    public void aTeacherAsksForLeaveRevokesItAndEndsAnApprovedOneEarly() {
        // openLeave opens the affairs list with type 1, which the other tests in this class call
        // the leave list.
        XiaoWuListActivity_ xiaowu = openLeave(app.signIn());
        MyQingJiaFragment mine = fragment(app, xiaowu, MyQingJiaFragment.class);
        RecyclerView leaves = list(app, mine.getView(), R.id.myqingjia_rv, 3);
        assertEquals(3, leaves.getAdapter().getItemCount());
        assertTrue(texts(leaves, 0).containsAll(Arrays.asList("请假事由：参加区数学教研活动", "审核人 ：王芳", "撤销", "编辑")));
        assertEquals("待处理", label(row(leaves, 0), R.id.item_state));
        assertEquals("有条件批准", label(row(leaves, 1), R.id.item_state));
        assertTrue(texts(leaves, 1).containsAll(Arrays.asList("王芳", "请提前安排好两个班的数学课", "销假")));
        assertEquals("已批准", label(row(leaves, 2), R.id.item_state));

        xiaowu.getRightIcon().performClick();
        LeavePublishActivity_ publish = app.waitForActivity(LeavePublishActivity_.class);
        // Submitting an empty form is checked on the spot, so the toast can be read straight after
        // the click; the begin time is the first field checked.
        publish.getRightIcon().performClick();
        assertEquals("请填写开始时间", ShadowToast.getTextOfLatestToast());
        publish.findViewById(R.id.begin_time_lt).performClick();
        // Each time field opens a picker dialog, and pickTime sets it to tomorrow at the given
        // hour.
        pickTime(tomorrowAt(8));
        publish.findViewById(R.id.end_time_lt).performClick();
        pickTime(tomorrowAt(17));
        ((EditText) publish.findViewById(R.id.leave_edit)).setText("带学生参加市数学竞赛");
        ((EditText) publish.findViewById(R.id.phone_number_edittext)).setText("13800000002");
        publish.getRightIcon().performClick();
        // With the times, reason and phone filled in, the next missing field is the auditor.
        assertEquals("请选择审核人", ShadowToast.getTextOfLatestToast());
        publish.findViewById(R.id.shenheren_lt).performClick();
        LeaveManagerActivity_ auditors = app.waitForActivity(LeaveManagerActivity_.class);
        RecyclerView teachers = list(app, auditors.getWindow().getDecorView(), R.id.choose_target, 2);
        assertEquals(Arrays.asList("王芳"), texts(teachers, 0));
        assertEquals(Arrays.asList("赵强"), texts(teachers, 1));
        row(teachers, 1).performClick();
        // The left icon closes the chooser, and its result is handed to the publish screen by
        // hand, because Robolectric does not deliver it.
        auditors.getLeftIcon().performClick();
        shadowOf(publish).receiveResult(auditors.getIntent(), Activity.RESULT_OK, shadowOf(auditors).getResultIntent());
        assertEquals("赵强", ((TextView) publish.findViewById(R.id.shenheren_tv)).getText().toString());
        publish.getRightIcon().performClick();
        app.waitUntil("the leave sent", publish::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The new leave is record 7, and it stores the chosen auditor's id and the end time in
        // whole seconds: milliseconds divided by 1000, exact here because tomorrowAt zeroes the
        // seconds and milliseconds.
        JsonObject asked = record("leave", "teacher_leaves", "manage_leave_id", 7);
        assertEquals(13, asked.get("auditor_teacher_id").getAsInt());
        assertEquals(tomorrowAt(17).getTimeInMillis() / 1000, asked.get("end_time").getAsLong());

        // the list reloads with the new leave on top; revoking it asks first
        app.waitUntil("the new leave", () -> list(app, mine.getView(), R.id.myqingjia_rv, 4) != null);
        leaves = list(app, mine.getView(), R.id.myqingjia_rv, 4);
        assertTrue(texts(leaves, 0).contains("请假事由：带学生参加市数学竞赛"));
        // On a pending leave, operate_1 is revoke; it shows a confirmation dialog, and the
        // positive button sends the request.
        row(leaves, 0).findViewById(R.id.item_myqingjia_operate_1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitUntil("the revocation", () -> "撤销成功".equals(ShadowToast.getTextOfLatestToast()));
        // record() returns the JSON object held in the server's data, so the asked reference taken
        // before the revocation shows its new status 0.
        assertEquals(0, asked.get("status").getAsInt());
        assertEquals("已撤销", label(row(list(app, mine.getView(), R.id.myqingjia_rv, 4), 0), R.id.item_state));

        // ending the approved leave early
        row(leaves, 2).findViewById(R.id.item_myqingjia_operate_1).performClick();
        CancleLeaveActivity_ cancel = app.waitForActivity(CancleLeaveActivity_.class);
        cancel.findViewById(R.id.end_time_lt).performClick();
        pickTime(tomorrowAt(12));
        cancel.getRightIcon().performClick();
        app.waitUntil("the leave ended", cancel::isFinishing);
        JsonObject ended = record("leave", "teacher_leaves", "manage_leave_id", 3);
        // Ending early sets status 5 on record 3, and the cancel time is stored in seconds, as the
        // end time was.
        assertEquals(5, ended.get("status").getAsInt());
        assertEquals(tomorrowAt(12).getTimeInMillis() / 1000, ended.get("cancel_time").getAsLong());
        // The list reloads after the end screen finishes, so the test waits until row 2 shows
        // "已销假".
        app.waitUntil("the list reloaded", () -> "已销假".equals(
                label(row(list(app, mine.getView(), R.id.myqingjia_rv, 4), 2), R.id.item_state)));
    }

    @Test
    public void theAuditorApprovesWithConditionsOrRefusesALeave() {
        XiaoWuListActivity_ xiaowu = openLeave(app.signIn());
        QingJiaManagerFragment managed = fragment(app, xiaowu, QingJiaManagerFragment.class);
        RecyclerView leaves = list(app, managed.getView(), R.id.myqingjia_rv, 4);
        assertEquals(Arrays.asList("今日请假统计", "(1人)"), texts(leaves, 0));
        assertTrue(texts(leaves, 1).containsAll(Arrays.asList("赵强", "请假事由：去医院体检", "处理")));
        assertTrue(texts(leaves, 2).containsAll(Arrays.asList("王芳", "请假事由：参加市班主任工作培训")));
        assertTrue(texts(leaves, 3).containsAll(Arrays.asList("赵强", "同意，英语课已安排代课")));
        // A leave that has already been handled shows no "处理" button.
        assertFalse(texts(leaves, 3).contains("处理"));

        row(leaves, 2).findViewById(R.id.item_qingjiamanager_operate).performClick();
        // sheet clicks choice 2 of the action sheet, which opens the screen for conditions.
        sheet(xiaowu, 2);
        QingjiaManagerDealActivity_ deal = app.waitForActivity(QingjiaManagerDealActivity_.class);
        deal.getRightIcon().performClick();
        // Approving with conditions requires the conditions text, and the check runs before any
        // request.
        assertEquals("请填写批准条件", ShadowToast.getTextOfLatestToast());
        ((EditText) deal.findViewById(R.id.content)).setText("请安排好班级早读");
        deal.getRightIcon().performClick();
        // The deal screen's result is handed to the affairs activity; the approval request is only
        // sent after that, so the test waits for the toast.
        shadowOf(xiaowu).receiveResult(deal.getIntent(), Activity.RESULT_OK, shadowOf(deal).getResultIntent());
        app.waitUntil("the approval", () -> "处理成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject approved = record("leave", "teacher_leaves", "manage_leave_id", 4);
        // Approval with conditions stores status 4 and adds the conditions as the remark of the
        // first reply.
        assertEquals(4, approved.get("status").getAsInt());
        assertEquals("请安排好班级早读", approved.getAsJsonArray("reply_list").get(0).getAsJsonObject().get("remark").getAsString());
        leaves = list(app, managed.getView(), R.id.myqingjia_rv, 4);
        assertTrue(texts(leaves, 2).containsAll(Arrays.asList("李明", "请安排好班级早读")));
        assertEquals("已批准", label(row(leaves, 2), R.id.item_state));

        row(leaves, 1).findViewById(R.id.item_qingjiamanager_operate).performClick();
        // Choice 0 needs no text, and after its result is handed back, record 6 ends with status
        // 3.
        sheet(xiaowu, 0);
        deal = app.waitForActivity(QingjiaManagerDealActivity_.class);
        deal.getRightIcon().performClick();
        shadowOf(xiaowu).receiveResult(deal.getIntent(), Activity.RESULT_OK, shadowOf(deal).getResultIntent());
        app.waitUntil("the refusal", () -> record("leave", "teacher_leaves", "manage_leave_id", 6)
                .get("status").getAsInt() == 3);
    }

    @Test
    public void editingALeaveChecksTheFormAndTheServerRefusesALeaveAlreadyHandled() {
        XiaoWuListActivity_ xiaowu = openLeave(app.signIn());
        MyQingJiaFragment mine = fragment(app, xiaowu, MyQingJiaFragment.class);
        // On the pending top leave, operate_2 opens the edit screen already filled with the
        // leave's reason and auditor.
        row(list(app, mine.getView(), R.id.myqingjia_rv, 3), 0).findViewById(R.id.item_myqingjia_operate_2).performClick();
        LeavePublishActivity_ edit = app.waitForActivity(LeavePublishActivity_.class);
        assertEquals("参加区数学教研活动", ((EditText) edit.findViewById(R.id.leave_edit)).getText().toString());
        assertEquals("王芳", ((TextView) edit.findViewById(R.id.shenheren_tv)).getText().toString());
        edit.findViewById(R.id.begin_time_lt).performClick();
        pickTime(tomorrowAt(17));
        edit.findViewById(R.id.end_time_lt).performClick();
        pickTime(tomorrowAt(8));
        edit.getRightIcon().performClick();
        // An end time before the begin time is refused before the phone number is checked.
        assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.end_time_lt).performClick();
        pickTime(tomorrowAt(18));
        ((EditText) edit.findViewById(R.id.phone_number_edittext)).setText("12345");
        edit.getRightIcon().performClick();
        // "12345" is refused as a phone number, and the screen stays open.
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.phone_number_edittext)).setText("13900000012");
        edit.getRightIcon().performClick();
        app.waitUntil("the leave saved", edit::isFinishing);
        JsonObject leave = record("leave", "teacher_leaves", "manage_leave_id", 5);
        // The saved begin time is the new value picked above, in seconds.
        assertEquals(tomorrowAt(17).getTimeInMillis() / 1000, leave.get("begin_time").getAsLong());
        assertEquals("13900000012", leave.get("mobile").getAsString());

        // meanwhile the auditor approves it: the next edit is refused
        row(list(app, mine.getView(), R.id.myqingjia_rv, 3), 0).findViewById(R.id.item_myqingjia_operate_2).performClick();
        LeavePublishActivity_ again = app.waitForActivity(LeavePublishActivity_.class);
        // Setting status 2 directly on the server's record after the edit screen has opened makes
        // the server refuse the next save, while the app still shows the leave as editable.
        leave.addProperty("status", 2);
        ((EditText) again.findViewById(R.id.leave_edit)).setText("参加区数学教研活动（半天）");
        again.getRightIcon().performClick();
        app.waitUntil("the refusal", () -> "该请假已处理，不能编辑".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        // The refused edit leaves the record's remark as it was, and the screen stays open.
        assertEquals("参加区数学教研活动", leave.get("remark").getAsString());
    }

    // ---- helpers shared with the other affairs tests ----

    static XiaoWuListActivity_ openLeaveLike(AppDriver app, IndexActivity_ index, int type) {
        // the school tab's item for the affair, as a manager of it (is_admin 1)
        XiaoWuListActivity_.intent(index).extra("user_permission", 1).extra("type", type).start();
        return app.waitForActivity(XiaoWuListActivity_.class);
    }

    private XiaoWuListActivity_ openLeave(IndexActivity_ index) {
        return openLeaveLike(app, index, 1);
    }

    /** The fragment of this class that the activity shows, once its view is there. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(AppDriver app, Activity activity, Class<T> type) {
        // A one-element array lets the wait condition hand the fragment back to the method.
        final Fragment[] found = new Fragment[1];
        app.waitUntil("a " + type.getSimpleName(), () -> {
            // Each pass checks every fragment of the activity and keeps the last one of the wanted
            // class whose view exists, so callers can use getView() right away.
            for (Fragment fragment : activity.getFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    found[0] = fragment;
                }
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    /** The list under the view with this id once it holds at least this many items, laid out in full. */
    static RecyclerView list(AppDriver app, final View root, final int id, final int items) {
        // The list is looked up again on every check, because the view with this id may appear
        // only after a load; the count must reach at least items.
        app.waitUntil("a list with " + items + " items", () -> {
            RecyclerView list = root.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= items;
        });
        RecyclerView list = root.findViewById(id);
        // A fixed area of 480 by 10000 makes the list lay out its items, so row() can find their
        // view holders; an item below that height has no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 10000);
        return list;
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // asking for such a row throws instead of returning a wrong view.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts a row shows (icon-font glyphs left out), with the rows of a list inside it measured too. */
    static List<String> texts(RecyclerView list, int position) {
        View row = row(list, position);
        // The height is UNSPECIFIED, so a list nested in the row measures to its full content
        // before the row is laid out at its measured height.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 480, row.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        for (String text : AppDriver.texts(row)) {
            // Texts made only of private-use glyphs, U+E000 to U+F8FF, are dropped; an empty text
            // does not match the "+" pattern and is kept, unlike in HomeTabsTest.texts.
            if (!text.matches("[\\ue000-\\uf8ff]+")) {
                texts.add(text);
            }
        }
        return texts;
    }

    /** The label a RoundFillTextView paints (it draws it rather than holding it as text). */
    static String label(View row, int id) {
        try {
            // The private label field is read by reflection from the view with this id; a
            // reflection failure becomes an AssertionError, so the test fails with its cause.
            Field label = RoundFillTextView.class.getDeclaredField("label");
            label.setAccessible(true);
            return (String) label.get(row.findViewById(id));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks this time on the showing time picker and confirms it. */
    static void pickTime(Calendar time) {
        // The latest dialog is the picker opened by the click that came just before this call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        List<NumberPicker> pickers = new ArrayList<>();
        for (View view : views) {
            if (view instanceof NumberPicker) {
                pickers.add((NumberPicker) view);
            }
        }
        // The pickers are taken in tree order as year, month, day, hour and minute; Calendar
        // months count from 0, so January (0) is set as 1.
        pickers.get(0).setValue(time.get(Calendar.YEAR));
        pickers.get(1).setValue(time.get(Calendar.MONTH) + 1);
        pickers.get(2).setValue(time.get(Calendar.DAY_OF_MONTH));
        pickers.get(3).setValue(time.get(Calendar.HOUR_OF_DAY));
        pickers.get(4).setValue(time.get(Calendar.MINUTE));
        for (View view : views) {
            // The first text view that reads "确定" is clicked, and the search stops there; if there
            // is none, the test fails.
            if (view instanceof TextView && "确定".equals(((TextView) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no confirm button");
    }

    /**
     * Adds the view and then its children, depth first, so the list follows the order of the view
     * tree.
     */
    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    static Calendar tomorrowAt(int hour) {
        Calendar time = Calendar.getInstance();
        // Calendar.add carries past the end of the month, so 31 January plus one day gives 1
        // February.
        time.add(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, hour);
        // The minutes, seconds and milliseconds are zeroed, so a time divided by 1000 equals the
        // whole seconds the server stores.
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    /** Clicks the n-th (0-based) choice of the action sheet that the activity shows. */
    void sheet(Activity activity, int choice) {
        sheet(app, activity, choice);
    }

    static void sheet(AppDriver app, Activity activity, int choice) {
        final View root = activity.getWindow().getDecorView();
        // The sheet's choices have ids counted from 101, so choice 2 is the view with id 103; the
        // test waits until that view exists and then clicks it.
        app.waitUntil("the action sheet", () -> root.findViewById(101 + choice) != null);
        root.findViewById(101 + choice).performClick();
    }

    private List<String> webPages(Activity activity) {
        List<String> urls = new ArrayList<>();
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        for (View view : views) {
            // Only WebViews that have loaded a URL are listed, in tree order.
            if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
                urls.add(shadowOf((WebView) view).getLastLoadedUrl());
            }
        }
        return urls;
    }

    JsonObject record(String module, String list, String idKey, int id) {
        return record(app, module, list, idKey, id);
    }

    /** A record of a module's store in school s1, as the app left it. */
    static JsonObject record(AppDriver app, String module, String list, String idKey, int id) {
        // The path is module, then school "s1", then the named list.
        JsonArray records = app.server.data().getAsJsonObject(module).getAsJsonObject("s1").getAsJsonArray(list);
        for (JsonElement record : records) {
            // The first record whose idKey matches is returned as the object held in the server's
            // data, so later reads of it see changes and changes to it reach the server.
            if (record.getAsJsonObject().get(idKey).getAsInt() == id) {
                return record.getAsJsonObject();
            }
        }
        // No matching record fails the test with the list name and the id.
        throw new AssertionError("no " + list + " " + id);
    }
}
