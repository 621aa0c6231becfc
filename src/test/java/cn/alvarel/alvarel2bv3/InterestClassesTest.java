/*
 * Drives the interest-class screens from a signed-in index. It covers the teacher's list and mark
 * entry for his own class, the manager's path from course to class to students, a class with no
 * students, and a head teacher's view of each student's choices now and before. Rows of
 * RecyclerViews are read as space-joined texts after a forced layout, and saved marks are checked
 * in the server's data through mark(). The static helpers rows, waitForRows, waitForMessage and
 * row are shared, for example rows is also called by HomeTabsTest.
 */
package cn.alvarel.alvarel2bv3;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.XingQuStudentListActivityEdit_;
import cn.alvarel.alvarel2bv3.activity.XingQuStudentListActivity_;
import cn.alvarel.alvarel2bv3.activity.XingquClassDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.XingquClassIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.XingquClassListActivity_;
import cn.alvarel.alvarel2bv3.activity.XingquClassStuActivity_;
import cn.alvarel.alvarel2bv3.activity.XingquSingleStuActivity_;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Interest classes, from the teaching and management menus, against the stand-in school server. */
@RunWith(RobolectricTestRunner.class)
public class InterestClassesTest {

    private AppDriver app;
    /**
     * The index activity from sign-in, from which every flow in these tests starts.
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

    /** The texts of each row of a list, once it is laid out. */
    static List<String> rows(RecyclerView list) {
        // The width is exactly 480, and a height spec of 0 is UNSPECIFIED mode with size 0; the
        // layout then gives a height of 40000, so every item gets a child view and child i is the
        // row at position i.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 480, 40000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row's texts are joined with single spaces, for example "张小明 一年级1班 －", which is the
            // form the expected strings use.
            rows.add(String.join(" ", AppDriver.texts(list.getChildAt(i))));
        }
        return rows;
    }

    static void waitForRows(AppDriver app, RecyclerView list, int count) {
        // The adapter may still be null before the first load, so the condition checks for null
        // before it compares; the item count must equal count exactly, not just reach it.
        app.waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    /** Waits for a showing dialog with this message. */
    static void waitForMessage(AppDriver app, String message) {
        app.waitUntil("the message " + message, () -> {
            // getShownDialogs also lists dialogs that were dismissed, so isShowing is checked, and
            // the message must be the whole text of android.R.id.message.
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                View view = dialog.findViewById(android.R.id.message);
                if (dialog.isShowing() && view instanceof TextView && message.equals(((TextView) view).getText().toString())) {
                    return true;
                }
            }
            return false;
        });
    }

    static View row(RecyclerView list, int position) {
        // rows is called first only for its layout, so that the child index given here matches the
        // adapter position.
        rows(list);
        return list.getChildAt(position);
    }

    private String mark(int classId, int studentId) {
        // Searches school s1's selections for the pair of class id and student id and returns its
        // mark as a string, or null when there is no such pair.
        for (JsonElement s : app.server.data().getAsJsonObject("interest").getAsJsonObject("s1").getAsJsonArray("selections")) {
            if (s.getAsJsonObject().get("class_id").getAsInt() == classId && s.getAsJsonObject().get("student_id").getAsInt() == studentId) {
                return s.getAsJsonObject().get("mark").getAsString();
            }
        }
        return null;
    }

    private XingQuStudentListActivity_ openMyClass() {
        // the teaching menu's 兴趣班 (menu 310): the first of the interest classes 李明 teaches
        TeachingScreens.clickMenuClass(app, index, "兴趣班", 0);
        XingQuStudentListActivity_ list = app.waitForActivity(XingQuStudentListActivity_.class);
        // The right icon reads "录入成绩" only once the list has loaded, so this wait also means the
        // student rows are there.
        app.waitUntil("the enter-marks button", () -> "录入成绩".equals(list.getRightIcon().getText().toString()));
        return list;
    }

    @Test
    public void teacherEntersTheMarksOfHisClassAndTheyAreKept() {
        XingQuStudentListActivity_ list = openMyClass();
        RecyclerView students = (RecyclerView) list.findViewById(R.id.xq_student_list_rv);
        assertEquals("[张小明 一年级1班 －, 赵小丽 一年级2班 合格, 陈小军 一年级2班 －]", rows(students).toString());
        assertEquals("书法1班  共3名学生", ((TextView) list.findViewById(R.id.xq_student_list_class)).getText().toString());

        list.getRightIcon().performClick();
        XingQuStudentListActivityEdit_ edit = app.waitForActivity(XingQuStudentListActivityEdit_.class);
        RecyclerView marks = (RecyclerView) edit.findViewById(R.id.xq_student_list_rv2);
        // Only the first student is marked before the submit, so the app shows its prompt, and the
        // stored mark of class 301, student 101 is "0" at that point.
        row(marks, 0).findViewById(R.id.item_xq_stu_list_hege).performClick();
        edit.getRightIcon().performClick();
        waitForMessage(app, "请确认完成所有学生的成绩录入后提交");
        assertEquals("0", mark(301, 101));

        row(marks, 2).findViewById(R.id.item_xq_stu_list_buhege).performClick();
        edit.getRightIcon().performClick();
        app.waitUntil("the marks sent", edit::isFinishing);
        // The stored marks 1, 1, 2 match the rows shown below them (合格, 合格, 不合格), so 1 is stored
        // for a pass and 2 for a fail; the second student keeps the pass it already had.
        assertEquals("[1, 1, 2]", "[" + mark(301, 101) + ", " + mark(301, 104) + ", " + mark(301, 105) + "]");
        // Robolectric does not pass a finished activity's result back on its own, so the edit
        // screen's result code and intent are handed to the list to run its result handling.
        shadowOf(list).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("[张小明 一年级1班 合格, 赵小丽 一年级2班 合格, 陈小军 一年级2班 不合格]", rows(students).toString());

        // Removing the adapter means waitForRows succeeds only after the refresh installs a new
        // adapter, so the rows compared next come from the server's data and not from the list's
        // earlier state.
        students.setAdapter(null);
        ((MaterialRefreshLayout) list.findViewById(R.id.xq_refresh)).autoRefresh();
        waitForRows(app, students, 3);
        assertEquals("[张小明 一年级1班 合格, 赵小丽 一年级2班 合格, 陈小军 一年级2班 不合格]", rows(students).toString());
    }

    @Test
    public void allStudentsAreMarkedAtOnceAndClassesNotOpenForMarksHaveNoEntry() {
        XingQuStudentListActivity_ list = openMyClass();
        list.getRightIcon().performClick();
        XingQuStudentListActivityEdit_ edit = app.waitForActivity(XingQuStudentListActivityEdit_.class);
        TextView allMark = (TextView) edit.findViewById(R.id.xq_student_list_allmark2);
        assertEquals(View.VISIBLE, allMark.getVisibility());
        allMark.performClick();
        // The choices are built after the tap, so the test waits until the 全部不合格 choice exists
        // before it clicks it.
        app.waitUntil("the choices", () -> HomeTabsTest.find(edit.getWindow().getDecorView(), "全部不合格") != null);
        HomeTabsTest.find(edit.getWindow().getDecorView(), "全部不合格").performClick();
        edit.getRightIcon().performClick();
        app.waitUntil("the marks sent", edit::isFinishing);
        // The all-fail choice sets every student of the class, so each stored mark is 2.
        assertEquals("[2, 2, 2]", "[" + mark(301, 101) + ", " + mark(301, 104) + ", " + mark(301, 105) + "]");

        // 合唱1班 is his too, but its marks are not open yet
        TeachingScreens.clickMenuClass(app, index, "兴趣班", 1);
        XingQuStudentListActivity_ other = app.waitForActivity(XingQuStudentListActivity_.class);
        RecyclerView students = (RecyclerView) other.findViewById(R.id.xq_student_list_rv);
        waitForRows(app, students, 3);
        // INVISIBLE, not GONE: the enter-marks button keeps its place but cannot be seen.
        assertEquals(View.INVISIBLE, other.getRightIcon().getVisibility());
    }

    @Test
    public void managerFollowsCoursesToTheirClassesAndStudents() {
        // the group menus' 兴趣班 of the grade 李明 leads
        TeachingScreens.clickGroupItem(app, index, "一年级年级主任", "兴趣班");
        XingquClassIndexActivity_ courses = app.waitForActivity(XingquClassIndexActivity_.class);
        RecyclerView list = (RecyclerView) courses.findViewById(R.id.interest_class_rv);
        // Four rows are one summary header and one row for each of the three courses.
        waitForRows(app, list, 4);
        // The test waits until the header row shows its closing date before it compares all the
        // rows.
        app.waitUntil("the closing date", () -> rows(list).get(0).contains("2026"));
        assertEquals("[本学期共开设3门兴趣课，5个兴趣班 选课截止：2026年3月20日,"
                + " 书法 共2个班 每周三 15:40-16:40 一年级, 围棋 共2个班 每周四 15:40-16:40 一年级,"
                + " 合唱 共1个班 每周五 15:40-16:40 一、二年级]", rows(list).toString());

        // Row 1 is the first course, because row 0 is the summary header.
        row(list, 1).performClick();
        XingquClassListActivity_ classes = app.waitForActivity(XingquClassListActivity_.class);
        RecyclerView classList = (RecyclerView) classes.findViewById(R.id.interest_class_rv);
        assertEquals("[书法1班   任课教师：李明  已报名3/20人, 书法2班   任课教师：王芳  已报名1/20人]", rows(classList).toString());
        // Row 1 of the class list is the second class of that course; its detail then shows one
        // student.
        row(classList, 1).performClick();
        XingquClassDetailActivity_ detail = app.waitForActivity(XingquClassDetailActivity_.class);
        RecyclerView students = (RecyclerView) detail.findViewById(R.id.xq_class_detail_rv);
        waitForRows(app, students, 1);
        assertEquals("书法", detail.getTitleView().getText().toString());
        assertEquals("[李小红 一年级1班 －]", rows(students).toString());

        // The same course list is used again: row 3 is its third course, whose only class opens
        // straight on the detail screen.
        row(list, 3).performClick();
        detail = app.waitForActivity(XingquClassDetailActivity_.class);
        RecyclerView choir = (RecyclerView) detail.findViewById(R.id.xq_class_detail_rv);
        waitForRows(app, choir, 3);
        assertEquals("合唱1班  任课教师：李明  已报名3/40人",
                ((TextView) detail.findViewById(R.id.xq_class_list_des)).getText().toString());
        assertEquals("[赵小丽 一年级2班 －, 杨小伟 二年级1班 －, 周小燕 二年级1班 －]", rows(choir).toString());
    }

    @Test
    public void anEmptyClassShowsItsEmptyState() {
        // The detail screen is started directly with the extras it reads, for a class id that has
        // no selections, so only the empty state can appear.
        XingquClassDetailActivity_.intent(index).extra("classId", "305").extra("courseName", "围棋")
                .extra("description", "围棋2班").start();
        XingquClassDetailActivity_ detail = app.waitForActivity(XingquClassDetailActivity_.class);
        app.waitUntil("the empty state", () -> AppDriver.texts(detail.findViewById(R.id.xq_class_detail_mv))
                .contains("暂无学生选择,点击重新加载"));
    }

    @Test
    public void headTeacherSeesWhatEachStudentChoseNowAndBefore() {
        // the group menus' 兴趣班 of the class 李明 heads
        TeachingScreens.clickGroupItem(app, index, "一年级2班班主任", "兴趣班");
        XingquClassStuActivity_ klass = app.waitForActivity(XingquClassStuActivity_.class);
        RecyclerView students = (RecyclerView) klass.findViewById(R.id.xingqu_class_stu_rv);
        waitForRows(app, students, 3);
        assertEquals("本学期每人可选2门兴趣课", ((TextView) klass.findViewById(R.id.xingqu_class_title_tv)).getText().toString());
        assertEquals("[2026004 赵小丽 已选2门, 2026005 陈小军 已选1门, 2026006 刘小芳 已选1门]", rows(students).toString());

        row(students, 0).performClick();
        XingquSingleStuActivity_ student = app.waitForActivity(XingquSingleStuActivity_.class);
        RecyclerView courses = (RecyclerView) student.findViewById(R.id.xingqu_stu_single_recyclerview);
        waitForRows(app, courses, 6);
        assertEquals("赵小丽", student.getTitleView().getText().toString());
        assertEquals("[本学期每人可选2门兴趣课, 书法1班 合格, 合唱1班 －, 历史选课, 剪纸 合格, 儿童画 不合格]",
                rows(courses).toString());
    }

    @Test
    public void beforeChoosingStartsOnlyEarlierTermsShow() {
        // Class "3" is a class whose choosing has not started yet, so the students are listed
        // without a count of their choices.
        XingquClassStuActivity_.intentBuilder(index).extra("class_id", "3").extra("title", "二年级1班").start();
        XingquClassStuActivity_ klass = app.waitForActivity(XingquClassStuActivity_.class);
        RecyclerView students = (RecyclerView) klass.findViewById(R.id.xingqu_class_stu_rv);
        waitForRows(app, students, 3);
        assertEquals("本学期选课尚未开始", ((TextView) klass.findViewById(R.id.xingqu_class_title_tv)).getText().toString());
        assertEquals("[2026007 杨小伟, 2026008 周小燕, 2026009 吴小龙]", rows(students).toString());

        row(students, 0).performClick();
        XingquSingleStuActivity_ student = app.waitForActivity(XingquSingleStuActivity_.class);
        RecyclerView courses = (RecyclerView) student.findViewById(R.id.xingqu_stu_single_recyclerview);
        waitForRows(app, courses, 3);
        // Only earlier terms' records appear: a header naming the earlier term and its courses
        // with their marks.
        assertEquals("[历史选课, 跳绳 合格, 书法 合格]", rows(courses).toString());

        row(students, 2).performClick();
        XingquSingleStuActivity_ none = app.waitForActivity(XingquSingleStuActivity_.class);
        MultiStateView nothing = (MultiStateView) none.findViewById(R.id.xingqu_stu_single_mv);
        // The third student has no records at all, so the screen's MultiStateView ends in its
        // EMPTY state.
        app.waitUntil("the empty state", () -> nothing.getViewState() == MultiStateView.ViewState.EMPTY);
    }
}
