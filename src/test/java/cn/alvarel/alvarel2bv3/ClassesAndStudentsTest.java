/*
 * Drives the grade and class, class student and student file screens under Robolectric and checks
 * what they show from the server's data. Each test gets a fresh AppDriver and a signed-in index
 * activity, starts screens by intent from that activity, and waits with app.waitUntil for every
 * asynchronous load before it asserts. The first test walks one path from a class in the grade
 * list to a student's file, its practice tab and its grade drawer. The other two start a screen
 * directly, with a class or student whose results come back empty.
 */
package cn.alvarel.alvarel2bv3;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.ClassStudentActivity_;
import cn.alvarel.alvarel2bv3.activity.GradeClassActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.StudentFileActivity_;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The grades and classes of the feature menu, a class's students, a student's file and its records. */
@RunWith(RobolectricTestRunner.class)
public class ClassesAndStudentsTest {

    /**
     * Created anew in setUp for each test, so no screen or server state is shared between tests.
     */
    private AppDriver app;
    /**
     * The activity that signIn returns; every screen here is started from it as the launching
     * context.
     */
    private IndexActivity_ index;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        index = app.signIn();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after failing tests too, so the driver is stopped whichever way a test
        // ends.
        app.stop();
    }

    /**
     * Passes the grades and classes that RecordScreens loads as the "data" extra and returns only
     * once that activity is the one running.
     */
    private GradeClassActivity_ openGradeClasses() {
        // the feature menu's 班级 item (function 21) opens the grades and classes it loaded
        GradeClassActivity_.intent(index).extra("data", RecordScreens.gradeClasses(app, index)).start();
        return app.waitForActivity(GradeClassActivity_.class);
    }

    @Test
    public void aClassOfTheGradeListLeadsToItsStudentsAndAStudentsFile() {
        GradeClassActivity_ grades = openGradeClasses();
        // The expandable list has to be laid out before its rows exist as views that texts can
        // read.
        RecordScreens.layout(grades);
        // the grades and the classes 李明 teaches in them (not 一年级1班)
        assertEquals(java.util.Arrays.asList("一年级", "2班", "二年级", "1班"),
                AppDriver.texts(grades.findViewById(R.id.grade_class_ex_listview)));

        RecordScreens.click(grades, "1班");
        ClassStudentActivity_ students = app.waitForActivity(ClassStudentActivity_.class);
        // The title joins the grade of the tapped class with the class name.
        assertEquals("二年级1班", students.getTitleView().getText().toString());
        RecyclerView list = (RecyclerView) students.findViewById(R.id.class_student_rv);
        // The adapter is set only once the students have loaded, so reading the rows before this
        // would find none.
        app.waitUntil("the class's students", () -> list.getAdapter() != null);
        // containsAll is used because texts collects every text on the screen, not only the list
        // rows, and the order is not checked.
        assertTrue(RecordScreens.texts(students).containsAll(java.util.Arrays.asList("01 杨小伟", "02 周小燕", "03 吴小龙")));

        RecordScreens.click(students, "01 杨小伟");
        StudentFileActivity_ file = app.waitForActivity(StudentFileActivity_.class);
        MultiStateView state = (MultiStateView) file.findViewById(R.id.student_file_mv);
        // Both conditions are needed: the view can be in its content state before the name field
        // is filled.
        app.waitUntil("the student's file", () -> state.getViewState() == MultiStateView.ViewState.CONTENT
                && ((TextView) file.findViewById(R.id.stu_file_stu_name_tv)).length() > 0);
        assertEquals("二年级", file.getTitleView().getText().toString());
        // The class line joins the school, grade and class names into one string.
        assertEquals("实验小学二年级1班", ((TextView) file.findViewById(R.id.stu_file_stu_class_tv)).getText().toString());
        // this grade's leaves: two sick leaves, one personal leave
        assertEquals("2", ((TextView) file.findViewById(R.id.one_qingjia_count_tv)).getText().toString());
        assertEquals("1", ((TextView) file.findViewById(R.id.two_qingjia_count_tv)).getText().toString());

        // the practice records (综合实践 tab): newest first, with the counts
        RecordScreens.click(file, "综合实践");
        RecyclerView practice = (RecyclerView) file.findViewById(R.id.stu_file_shijian_rv);
        // Waits for exactly four items, so a partly bound list does not pass.
        app.waitUntil("the practice records", () -> practice.getAdapter() != null && practice.getAdapter().getItemCount() == 4);
        List<String> texts = RecordScreens.texts(file);
        // Passing texts.toString() as the message prints every collected text when the check
        // fails.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("3", "2",
                "校园科技节小发明", "社区垃圾分类宣传", "参观自然博物馆", "科技创新", "李明 2025年11月17日")));
        // indexOf returns -1 for a missing text, but containsAll above has already proved both are
        // present, so this compares real positions.
        assertTrue(texts.indexOf("校园科技节小发明") < texts.indexOf("参观自然博物馆"));

        // the grade drawer: the first grade shows that grade's leaves and records
        file.menuClick(null);
        // The drawer is opened directly rather than by a swipe gesture.
        android.support.v4.widget.DrawerLayout drawer = (android.support.v4.widget.DrawerLayout) file.findViewById(R.id.stu_file_draw_view);
        drawer.openDrawer(android.support.v4.view.GravityCompat.END, false); // its slide, finished (nothing draws here)
        RecordScreens.click(file, "一年级");
        // Waits for both changes together, because the records and the leave counts of the newly
        // chosen grade load separately.
        app.waitUntil("the first grade's records and leaves", () -> practice.getAdapter().getItemCount() == 2
                && "--".equals(((TextView) file.findViewById(R.id.one_qingjia_count_tv)).getText().toString()));
        assertEquals("一年级", file.getTitleView().getText().toString());
        assertEquals("--", ((TextView) file.findViewById(R.id.one_qingjia_count_tv)).getText().toString());
        assertEquals("1", ((TextView) file.findViewById(R.id.two_qingjia_count_tv)).getText().toString());
        assertTrue(RecordScreens.texts(file).contains("春季植树活动"));
    }

    @Test
    public void anUnknownClassShowsTheEmptyStateToReloadFrom() {
        // Starts the student list directly with a class id for which the empty state is expected.
        ClassStudentActivity_.intent(index).extra("class_id", "99").extra("class_name", "不存在的班级").start();
        ClassStudentActivity_ students = app.waitForActivity(ClassStudentActivity_.class);
        MultiStateView state = (MultiStateView) students.findViewById(R.id.class_student_mv);
        // The empty state is reached only after the load completes, so it is polled rather than
        // checked at once.
        app.waitUntil("the empty state", () -> state.getViewState() == MultiStateView.ViewState.EMPTY);
        assertEquals("暂无数据,点击重新加载", ((TextView) state.findViewById(R.id.empty_text)).getText().toString());
    }

    @Test
    public void aStudentWithoutPracticeRecordsShowsSo() {
        StudentFileActivity_.intentBuilder(index).extra("student_id", "109").start();
        StudentFileActivity_ file = app.waitForActivity(StudentFileActivity_.class);
        // The no-leave message becomes visible only after the leave counts have loaded.
        app.waitUntil("the leave counts", () -> file.findViewById(R.id.leave_no_tv).getVisibility() == android.view.View.VISIBLE);
        assertEquals("暂无请假记录", ((TextView) file.findViewById(R.id.leave_no_tv)).getText().toString());
        RecordScreens.click(file, "综合实践");
        MultiStateView state = (MultiStateView) file.findViewById(R.id.stu_file_shijian_mv);
        // The practice tab's own MultiStateView, not the file's, carries the empty state.
        app.waitUntil("the empty practice records", () -> state.getViewState() == MultiStateView.ViewState.EMPTY);
        assertEquals("暂无综合实践活动记录", ((TextView) state.findViewById(R.id.empty_text)).getText().toString());
    }
}
