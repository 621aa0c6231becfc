/*
 * Drives the teacher's homework screens under Robolectric and checks what they show against the
 * homework records the server keeps. Every test signs in afresh in setUp, which hands back the
 * index screen, and tearDown stops the driver, so no screen or server state carries over between
 * tests. Each test moves from screen to screen by clicking views and waiting for the next
 * activity. It reads list rows through TeachingScreens.list and checks server-side effects by
 * reading records back with task(id). Titles are built from epoch seconds by title, so the
 * expected dates follow the JVM's default time zone.
 */
package cn.alvarel.alvarel2bv3;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.ReleaseObjActivity_;
import cn.alvarel.alvarel2bv3.activity.WorkDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.WorkListActivity_;
import cn.alvarel.alvarel2bv3.activity.WorkNewAcitivity_;
import cn.alvarel.alvarel2bv3.response.StudentFinalScoreModel;
import cn.alvarel.alvarel2bv3.utils.ListHolder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Work tasks of a class, from the teaching tab, against the stand-in school server. */
@RunWith(RobolectricTestRunner.class)
public class WorkTasksTest {

    /**
     * Owns the running app and its server; setUp recreates it for every test.
     */
    private AppDriver app;
    private IndexActivity_ index;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // signIn returns the index screen, from which every test starts its clicks.
        index = app.signIn();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after each test whether it passed or failed, so the driver is always stopped.
        app.stop();
    }

    @Test
    public void listShowsTheClassesTasksWithTheirResultsAndOpensOne() {
        WorkListActivity_ works = openWorks();
        assertEquals("一年级2班数学", works.getTitleView().getText().toString());
        RecyclerView list = TeachingScreens.list(app, works, R.id.zuoye_list_recycle, 3);
        assertEquals(3, list.getAdapter().getItemCount());
        // the newest first; the scores in bands, the grades A-D, or none entered yet
        assertEquals(Arrays.asList(title(1772582400), "未录入成绩"), AppDriver.texts(list.getChildAt(0)));
        assertEquals(Arrays.asList(title(1772496000), "A", "1人", "B", "2人", "C", "0人", "D", "0人"),
                AppDriver.texts(list.getChildAt(1)));
        // Rows are newest first: 1772582400, 1772496000 and 1772409600 are each 86400 seconds (one
        // day) apart, so each row's title is the day before the row above it.
        assertEquals(Arrays.asList(title(1772409600), "90-100", "1人", "80-89", "1人", "70-79", "1人"),
                AppDriver.texts(list.getChildAt(2)));

        // Clicking the oldest task's title opens its detail.
        list.getChildAt(2).findViewById(R.id.work_item_title).performClick();
        WorkDetailActivity_ detail = app.waitForActivity(WorkDetailActivity_.class);
        // Four rows: the task header at index 0, then one row per student in sequence order.
        RecyclerView rows = TeachingScreens.list(app, detail, R.id.zuoye_detail_recycleview, 4);
        assertTrue(AppDriver.texts(rows.getChildAt(0)).containsAll(Arrays.asList(title(1772409600),
                "完成课本第45页做一做第1、2题，写在作业本上。", "分档", "评价")));
        assertEquals(Arrays.asList("01", "赵小丽", "96", "书写工整，全部正确"), AppDriver.texts(rows.getChildAt(1)));
        assertEquals(Arrays.asList("02", "陈小军", "85"), AppDriver.texts(rows.getChildAt(2)));
        // The student row without a comment text is the one whose image view must be visible.
        assertTrue(rows.getChildAt(2).findViewById(R.id.iv_img).isShown());
        assertEquals(Arrays.asList("03", "刘小芳", "72", "进位忘记加1，要细心"), AppDriver.texts(rows.getChildAt(3)));
    }

    @Test
    public void newTaskNeedsItsContentTimeAndClassAndShowsFirstInTheClassesList() {
        TeachingScreens.openTab(app, index, "教学", "新作业");
        Screens.childWith(index.findViewById(R.id.new_grid), "新作业").performClick();
        WorkNewAcitivity_ work = app.waitForActivity(WorkNewAcitivity_.class);
        // Sending before anything is filled in must be refused with 请填写完整.
        work.findViewById(R.id.topbar_right_icon).performClick();
        app.waitUntil("the refusal", () -> Screens.textsContain(work.getWindow().getDecorView(), "请填写完整"));

        ((EditText) work.findViewById(R.id.ed_content)).setText("预习课本第50页，用小棒摆一摆8加几。");
        work.findViewById(R.id.work_time).performClick();
        // The time picker is the latest dialog; confirming it unmoved picks today, which the
        // choose_time label then shows.
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        HomeTabsTest.find(picker.getWindow().getDecorView(), "确定").performClick();
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()),
                ((TextView) work.findViewById(R.id.choose_time)).getText().toString());

        work.findViewById(R.id.release).performClick();
        ReleaseObjActivity_ targets = app.waitForActivity(ReleaseObjActivity_.class);
        RecyclerView classes = TeachingScreens.list(app, targets, R.id.recycler_obj, 2);
        // The release screen lists the teacher's two classes, and only the first is picked.
        assertEquals(Arrays.asList("一年级2班数学", "二年级1班数学"), AppDriver.texts(classes));
        classes.getChildAt(0).performClick();
        targets.findViewById(R.id.topbar_right_icon).performClick();
        // Carries the release screen's result back to the new-task screen, whose check label then
        // names the class.
        Screens.returnResult(app, work, targets);
        assertEquals("一年级2班数学", ((TextView) work.findViewById(R.id.check)).getText().toString());

        // With content, time and class set, the same right icon now sends the task and leads to
        // the class's list.
        work.findViewById(R.id.topbar_right_icon).performClick();
        WorkListActivity_ works = app.waitForActivity(WorkListActivity_.class);
        RecyclerView list = TeachingScreens.list(app, works, R.id.zuoye_list_recycle, 4);
        // The list grows from 3 rows to 4, with the new task first, dated today and with no scores
        // yet.
        assertEquals(Arrays.asList(title(today()), "未录入成绩"), AppDriver.texts(list.getChildAt(0)));
        // The new record is read back from the server under id 6.
        assertEquals("预习课本第50页，用小棒摆一摆8加几。", task(6).get("content").getAsString());
    }

    @Test
    public void theTeacherDeletesHisTaskAndOnlyHis() {
        WorkListActivity_ works = openWorks();
        RecyclerView list = TeachingScreens.list(app, works, R.id.zuoye_list_recycle, 3);
        // The image of the newest row, task 3, opens a popup of actions instead of the detail.
        list.getChildAt(0).findViewById(R.id.work_item_img).performClick();
        View popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        assertEquals(Arrays.asList("录入成绩", "删除", "取消"), AppDriver.texts(popup));
        popup.findViewById(R.id.pop_work_shanchu).performClick();
        app.waitUntil("the task deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Deletion is confirmed by the toast first; the screen then reloads its list, which drops
        // from 3 to 2 rows.
        app.waitUntil("the list read again", () -> ((RecyclerView) works.findViewById(R.id.zuoye_list_recycle))
                .getAdapter().getItemCount() == 2);
        // The record is gone from the server's homework list as well.
        assertNull(task(3));

        // 王芳's 语文 task of the same class is hers to delete
        assertEquals("-1 只能删除自己布置的作业", Screens.call(app, index, "homework/del", "id", "4"));
        // Both calls go from the index screen straight to the server, and both replies begin with
        // state -1 followed by the server's refusal message.
        assertEquals("-1 您不是该班级的任课教师", Screens.call(app, index, "homework/add",
                "content", "抄写生字", "start_time", String.valueOf(today()), "class_id", "1", "course_id", "2"));
    }

    @Test
    public void scannedScoresEnteredOnTheDetailBecomeTheTasksResults() throws Exception {
        File sheet = File.createTempFile("score-sheet", ".jpg");
        try (FileOutputStream out = new FileOutputStream(sheet)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        }
        // thirdList is a static list, so it is cleared first to leave no path from an earlier
        // test; the temp file's path then stands for the photographed sheet.
        ListHolder.thirdList.clear();
        ListHolder.thirdList.add(sheet.getPath());
        // as PicturePixActivity hands the scores it read from the photographed sheet to the detail
        StudentFinalScoreModel scores = new StudentFinalScoreModel();
        StudentFinalScoreModel.EntylistEntity page = new StudentFinalScoreModel.EntylistEntity();
        List<StudentFinalScoreModel.EntylistEntity.ListEntity> students = new ArrayList<>();
        // Each row holds a student id, a sequence number, a name and a score.
        String[][] read = {{"104", "01", "赵小丽", "92"}, {"105", "02", "陈小军", "88"}, {"106", "03", "刘小芳", "79"}};
        for (String[] s : read) {
            StudentFinalScoreModel.EntylistEntity.ListEntity student = new StudentFinalScoreModel.EntylistEntity.ListEntity();
            student.setStudent_id(Integer.parseInt(s[0]));
            student.setSequence_no(s[1]);
            student.setStudent_name(s[2]);
            student.setScore(s[3]);
            students.add(student);
        }
        page.setList(students);
        scores.setEntylist(new ArrayList<>(Collections.singletonList(page)));
        // Starts the detail directly with the extras a scan hands over: type 1, and id 3 for the
        // newest task, whose content is read from the server.
        WorkDetailActivity_.createBuilder(index).extra("StudentFinalScore", scores).extra("type", 1)
                .extra("title", "一年级2班数学").extra("id", "3").extra("content", task(3).get("content").getAsString())
                .extra("time", title(1772582400)).extra("class_id", "2").start();
        WorkDetailActivity_ detail = app.waitForActivity(WorkDetailActivity_.class);
        RecyclerView rows = TeachingScreens.list(app, detail, R.id.zuoye_detail_recycleview, 4);
        // Row 2 shows 陈小军's scanned 88, so the detail shows the scores it was handed.
        assertEquals(Arrays.asList("02", "陈小军", "88"), AppDriver.texts(rows.getChildAt(2)));

        // The right icon uploads the scores, and the 上传成功 toast marks success.
        detail.findViewById(R.id.topbar_right_icon).performClick();
        app.waitUntil("the scores entered", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the upload the task is in mode 1, and 刘小芳's 79 is stored as the third score.
        assertEquals(1, task(3).get("mode").getAsInt());
        assertEquals("79", task(3).getAsJsonArray("scores").get(2).getAsJsonObject().get("score").getAsString());
        // Reopening the list shows the new bands: 92, 88 and 79 put one student each into 90-100,
        // 80-89 and 70-79.
        WorkListActivity_ works = openWorks();
        assertEquals(Arrays.asList(title(1772582400), "90-100", "1人", "80-89", "1人", "70-79", "1人"),
                AppDriver.texts(TeachingScreens.list(app, works, R.id.zuoye_list_recycle, 3).getChildAt(0)));
    }

    private WorkListActivity_ openWorks() {
        // Clicks the 作业 entry of the first class (index 0) in the menu.
        TeachingScreens.clickMenuClass(app, index, "作业", 0);
        return app.waitForActivity(WorkListActivity_.class);
    }

    /**
     * Multiplies by 1000 because Date takes milliseconds, then formats the day in the default time
     * zone as yyyy.MM.dd and appends 作业, as a list row's title reads.
     */
    private static String title(long seconds) {
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(seconds * 1000)) + " 作业";
    }

    /** Today at midnight, as the time picker gives the day it shows. */
    private static long today() {
        // Milliseconds are not reset, but the division by 1000 drops them, so the result is whole
        // seconds at local midnight.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        return day.getTimeInMillis() / 1000;
    }

    /**
     * Searches the homework module's s1 entry for the record with this id, and returns null when
     * none matches, which the deletion test relies on.
     */
    private JsonObject task(int id) {
        for (JsonElement e : app.server.module("homework").getAsJsonObject("s1").getAsJsonArray("homeworks")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
