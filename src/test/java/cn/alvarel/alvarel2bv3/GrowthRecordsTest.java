/*
 * Drives the growth record screens with Robolectric, signed in through an AppDriver per test: the
 * record list, the publish form with its label, class, student and photo choosers, and the comment
 * screen. Most checks read what the rows show; one reads the comments the server has stored.
 * openRecords is the common entry point. It waits for four records, then opens the label filter
 * until labels have loaded and closes it again, so publishing has labels to pass on. waitForRows
 * needs both the expected item count and a stopped refresh spinner. reload forces a
 * pull-to-refresh and waits for a data change first. Rows are found by their text and looked up
 * again after each change rather than kept.
 */
package cn.alvarel.alvarel2bv3;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.CZJLStuDetailListActivity_;
import cn.alvarel.alvarel2bv3.activity.CZJLStudentListActivity_;
import cn.alvarel.alvarel2bv3.activity.ChengZhangJiLuActivity_;
import cn.alvarel.alvarel2bv3.activity.ChengZhangJiLuFaBuActivity_;
import cn.alvarel.alvarel2bv3.activity.ChengzhangBiaoqianActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.PingLunActivity;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;

import com.cjj.MaterialRefreshLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Growth records from the feature menu (成长记录): the teacher's class tabs and their records, publishing a
 * record with a label, students and a picture, praises, recommending, hiding, and comments.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthRecordsTest {

    /**
     * A new driver for each test, stopped in tearDown.
     */
    private AppDriver app;
    /**
     * The signed-in home screen that starts the record screens.
     */
    private IndexActivity_ index;

    @Before
    public void setUp() throws Exception {
        // Every test starts signed in, from the home screen.
        app = new AppDriver();
        index = app.signIn();
    }

    @After
    public void tearDown() throws Exception {
        // Stops this test's driver.
        app.stop();
    }

    /**
     * from_type 1 is the teacher's view with class tabs. The topbar_right click at the end closes
     * the filter popup that filterPopup leaves open.
     */
    private ChengZhangJiLuActivity_ openRecords() {
        // the feature menu's item 22 (成长记录)
        ChengZhangJiLuActivity_.intentBuilder(index).extra("from_type", "1").start();
        ChengZhangJiLuActivity_ records = app.waitForActivity(ChengZhangJiLuActivity_.class);
        waitForRows(records, 4);
        filterPopup(records); // the labels are in (publishing hands them on)
        records.findViewById(R.id.topbar_right).performClick();
        return records;
    }

    /**
     * Waits until the adapter holds exactly count items with the list visible, then until the
     * refresh indicator stops. Finally it lays the screen out so the list's children exist for row
     * lookups.
     */
    private RecyclerView waitForRows(ChengZhangJiLuActivity_ records, int count) {
        RecyclerView list = (RecyclerView) records.findViewById(R.id.czjl_detail_recycler);
        MaterialRefreshLayout refresh = (MaterialRefreshLayout) records.findViewById(R.id.czjl_materialLayout);
        app.waitUntil(count + " records", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && refresh.findViewById(R.id.czjl_detail_recycler).getVisibility() == View.VISIBLE);
        app.waitUntil("the list refreshed", () -> !refreshing(refresh));
        RecordScreens.layout(records);
        return list;
    }

    /**
     * The refresh layout's second-to-last child is taken as its progress indicator; while it is
     * visible, a refresh is running.
     */
    private static boolean refreshing(MaterialRefreshLayout refresh) {
        return refresh.getChildAt(refresh.getChildCount() - 2).getVisibility() == View.VISIBLE;
    }

    /** Pulls the list down, as a user does to see what changed. */
    private RecyclerView reload(ChengZhangJiLuActivity_ records, int count) {
        RecyclerView list = (RecyclerView) records.findViewById(R.id.czjl_detail_recycler);
        MaterialRefreshLayout refresh = (MaterialRefreshLayout) records.findViewById(R.id.czjl_materialLayout);
        // A one-element array lets the anonymous observer, which may only capture effectively
        // final locals, count change notifications.
        final int[] changes = {0};
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        };
        list.getAdapter().registerAdapterDataObserver(observer);
        // Waiting for a change as well as for the spinner keeps the check from passing before the
        // refresh has started, while the spinner is still hidden.
        refresh.autoRefresh();
        app.waitUntil("the list reloaded", () -> changes[0] > 0 && !refreshing(refresh));
        // Removed so the observer does not outlive this reload.
        list.getAdapter().unregisterAdapterDataObserver(observer);
        return waitForRows(records, count);
    }

    /** The row of the (first) record with a text that holds this, e.g. the student's name. */
    private static View row(ChengZhangJiLuActivity_ records, String text) {
        RecyclerView list = (RecyclerView) records.findViewById(R.id.czjl_detail_recycler);
        // Only laid-out children are searched; a record outside them is reported as missing
        // through the AssertionError below.
        RecordScreens.layout(records);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches any text shown anywhere in the row, not only the name.
            for (String shown : AppDriver.texts(list.getChildAt(i))) {
                if (shown.contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no record with " + text);
    }

    /**
     * Reads a TextView inside a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The summary line of totals for the selected tab.
     */
    private static String summary(ChengZhangJiLuActivity_ records) {
        return ((TextView) records.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Reads the standard message view of the latest dialog; with no dialog shown it ends in a
     * NullPointerException.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aRecordPublishedWithLabelStudentsAndPictureShowsOnTheNextRead() throws Exception {
        ChengZhangJiLuActivity_ records = openRecords();
        TabLayout tabs = (TabLayout) records.findViewById(R.id.myTabLayout);
        assertEquals("一年级2班", tabs.getTabAt(0).getText().toString());
        assertEquals("二年级1班", tabs.getTabAt(1).getText().toString());
        // The summary counts all records and the recommended ones for the selected class tab.
        assertEquals("共4条，推荐2条", summary(records));
        View first = ((RecyclerView) records.findViewById(R.id.czjl_detail_recycler)).getChildAt(0);
        assertEquals("赵小丽", text(first, R.id.detail_czjl_name));
        assertEquals("#学业发展[创新思维]#  用七巧板拼出了三种不同的图形，思路新颖，在班里做了分享。", text(first, R.id.detail_czjl_content));
        // The time is shown in the full 年月日 form, down to the minute.
        assertEquals("2025年11月12日 14:45", text(first, R.id.detail_czjl_time));

        // 发布记录 in the top bar's menu
        records.findViewById(R.id.topbar_right_left).performClick();
        // Clicking the popup's content view picks 发布记录 and opens the form.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().performClick();
        ChengZhangJiLuFaBuActivity_ publish = app.waitForActivity(ChengZhangJiLuFaBuActivity_.class);
        // An empty record is refused in a dialog, not in a toast.
        publish.getRightIcon().performClick();
        assertEquals("个性发展记录内容不能为空", dialogMessage());

        ((EditText) publish.findViewById(R.id.etInput)).setText("主动整理班级图书角，把图书按类别摆放整齐。");
        publish.findViewById(R.id.iconBiaoqian).performClick();
        ChengzhangBiaoqianActivity_ labels = app.waitForActivity(ChengzhangBiaoqianActivity_.class);
        // Picking a sub-label returns its top-level label to the form's label field.
        RecordScreens.click(labels, "关爱他人");
        Screens.returnResult(app, publish, labels);
        assertEquals("品德发展", ((TextView) publish.findViewById(R.id.tvBiaoQian)).getText().toString());

        publish.findViewById(R.id.iconstudent).performClick();
        CZJLStudentListActivity_ classes = app.waitForActivity(CZJLStudentListActivity_.class);
        app.waitUntil("the classes", () -> ((RecyclerView) classes.findViewById(R.id.recycler)).getAdapter() != null);
        // The class chooser lists the teacher's classes and a count of chosen students, starting
        // at zero.
        assertTrue(RecordScreens.texts(classes).containsAll(Arrays.asList("一年级2班", "二年级1班", "已选择0名学生")));
        RecordScreens.click(classes, "一年级2班");
        CZJLStuDetailListActivity_ students = app.waitForActivity(CZJLStuDetailListActivity_.class);
        app.waitUntil("the students", () -> ((RecyclerView) students.findViewById(R.id.recycler)).getAdapter() != null);
        // Students are picked by number and name, and the screen's counter follows each click.
        RecordScreens.click(students, "01 赵小丽");
        RecordScreens.click(students, "02 陈小军");
        assertEquals("已选择2名学生", ((TextView) students.findViewById(R.id.num)).getText().toString());
        students.getRightIcon().performClick();
        // Results pass back up two levels: from the student list to the class chooser, then from
        // the class chooser to the form, which shows the total as N人.
        Screens.returnResult(app, classes, students);
        assertTrue(RecordScreens.texts(classes).contains("已选择2名学生"));
        classes.getRightIcon().performClick();
        Screens.returnResult(app, publish, classes);
        assertEquals("2人", ((TextView) publish.findViewById(R.id.tv_num)).getText().toString());

        // A real 40x30 JPEG is written to the cache dir so the picked path points to a readable
        // image. try-with-resources closes the stream before the form can read the file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "book_corner.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        publish.findViewById(R.id.iconImg).performClick();
        // The photo picker is answered with the SELECTED_PHOTOS extra holding that one path, as if
        // the user had picked it.
        Screens.answer(app, publish, PhotoPickerActivity_.class,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(picture.getPath()))));
        assertEquals(1, ((RecyclerView) publish.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        publish.getRightIcon().performClick();
        app.waitUntil("the record published", publish::isFinishing);

        // One record is made per chosen student, so two students turn 4 records into 6 while the
        // recommended count stays 2.
        reload(records, 6);
        assertEquals("共6条，推荐2条", summary(records));
        for (String student : Arrays.asList("赵小丽", "陈小军")) {
            // The newest records come first: the record of the second student picked is row 0 and
            // the first student's is row 1.
            View row = ((RecyclerView) records.findViewById(R.id.czjl_detail_recycler)).getChildAt(student.equals("陈小军") ? 0 : 1);
            assertEquals(student, text(row, R.id.detail_czjl_name));
            assertEquals("#品德发展[关爱他人]#  主动整理班级图书角，把图书按类别摆放整齐。", text(row, R.id.detail_czjl_content));
            // Each of the two records carries the one picture.
            assertEquals(1, ((RecyclerView) row.findViewById(R.id.img_recycler)).getAdapter().getItemCount());
        }
    }

    @Test
    public void praisingRecommendingAndHidingChangeTheRecord() {
        ChengZhangJiLuActivity_ records = openRecords();
        // Praising toggles. A first click sets the count to 1 and shows who praised; a second
        // click restores the 赞 label.
        View row = row(records, "陈小军");
        assertEquals("赞", text(row, R.id.tv_zan));
        row.findViewById(R.id.linear_2).performClick();
        app.waitUntil("the praise", () -> "1".equals(text(row(records, "陈小军"), R.id.tv_zan)));
        assertEquals("李明觉得很赞", text(row(records, "陈小军"), R.id.tv_zan_name));
        row(records, "陈小军").findViewById(R.id.linear_2).performClick();
        app.waitUntil("the praise taken back", () -> "赞".equals(text(row(records, "陈小军"), R.id.tv_zan)));

        assertEquals("推荐", text(row(records, "陈小军"), R.id.tv_tuijian_two));
        row(records, "陈小军").findViewById(R.id.linear_tuijian).performClick();
        // Recommending updates the summary at once, but the row's button text is checked only
        // after a reload.
        app.waitUntil("the recommendation", () -> "共4条，推荐3条".equals(summary(records)));
        reload(records, 4);
        assertEquals("取消推荐", text(row(records, "陈小军"), R.id.tv_tuijian_two));

        assertEquals("隐藏记录", text(row(records, "陈小军"), R.id.tv_jilu));
        // Hiding flips the button text to 显示记录 and keeps the row in the list.
        row(records, "陈小军").findViewById(R.id.tv_jilu).performClick();
        app.waitUntil("the record hidden", () -> "显示记录".equals(text(row(records, "陈小军"), R.id.tv_jilu)));

        // only recommended records (and no recommend or hide buttons) in a class the teacher doesn't head
        ((TabLayout) records.findViewById(R.id.myTabLayout)).getTabAt(1).select();
        // Tab 1 shows only one recommended record, and its recommend and hide controls are GONE.
        RecyclerView list = (RecyclerView) records.findViewById(R.id.czjl_detail_recycler);
        app.waitUntil("the other class's records", () -> list.getAdapter().getItemCount() == 1);
        RecordScreens.layout(records);
        assertEquals("杨小伟", text(list.getChildAt(0), R.id.detail_czjl_name));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_tuijian_two).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_jilu).getVisibility());
    }

    @Test
    public void commentsAreAddedOnTheListAndAddedAndDeletedOnTheCommentScreen() {
        ChengZhangJiLuActivity_ records = openRecords();
        // a record without comments: the input bar on the list
        row(records, "陈小军").findViewById(R.id.linear_1).performClick();
        assertEquals(View.VISIBLE, records.findViewById(R.id.linear_post).getVisibility());
        ((EditText) records.findViewById(R.id.ed_post)).setText("作业订正很及时，继续保持！");
        records.findViewById(R.id.tv_post).performClick();
        app.waitUntil("the comment counted", () -> "1".equals(text(row(records, "陈小军"), R.id.tv_pinglun)));

        // a record with comments: its comment screen
        View praised = row(records, "帮助身体不舒服的同学");
        // This record already has two comments and a praise, so its comment button opens
        // PingLunActivity.
        assertEquals("2", text(praised, R.id.tv_pinglun));
        List<String> texts = AppDriver.texts(praised);
        assertTrue(texts.toString(), texts.contains("王芳觉得很赞"));
        praised.findViewById(R.id.linear_1).performClick();
        PingLunActivity comments = app.waitForActivity(PingLunActivity.class);
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.pinglun_recycler);
        // Both stored comments are awaited before their authors and texts are read.
        app.waitUntil("the comments", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertTrue(RecordScreens.texts(comments).containsAll(Arrays.asList("王芳", "乐于助人，值得大家学习！", "赵强", "很有爱心的孩子。")));

        ((EditText) comments.findViewById(R.id.edpost)).setText("为你点赞！");
        comments.findViewById(R.id.tvpost).performClick();
        // Posting adds a third comment, shown with the signed-in teacher's name.
        app.waitUntil("the comment added", () -> list.getAdapter().getItemCount() == 3);
        assertTrue(RecordScreens.texts(comments).containsAll(Arrays.asList("李明", "为你点赞！")));

        // another's comment can't be deleted; one's own can
        RecordScreens.click(comments, "乐于助人，值得大家学习！");
        // Passes unless a delete dialog is showing: there is no dialog, the latest one is closed,
        // or it shows other text.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "您确定要删除这条评论吗？".equals(dialogMessage()));
        RecordScreens.click(comments, "为你点赞！");
        assertEquals("您确定要删除这条评论吗？", dialogMessage());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitUntil("the comment deleted", () -> list.getAdapter().getItemCount() == 2);
        // The server's stored comments for record 501 are back to two, so the delete reached the
        // server and not only the list.
        assertEquals(2, comments(app).size());
    }

    @Test
    public void aStudentsRecordsFromTheStudentFileAndTheLabelFilter() {
        // as the student file's 个性发展记录 opens it: that student's records only
        ChengZhangJiLuActivity_.intentBuilder(index).extra("title", "赵小丽  个性发展记录").extra("student_id", "104")
                .extra("term", "1").extra("from_type", "2").extra("click_type", "1000").start();
        // With a student_id and from_type 2, the screen shows only that student's two records,
        // under the title passed in, with no class tabs.
        ChengZhangJiLuActivity_ records = app.waitForActivity(ChengZhangJiLuActivity_.class);
        waitForRows(records, 2);
        assertEquals("赵小丽  个性发展记录", ((TextView) records.findViewById(R.id.topbar_title)).getText().toString());
        assertEquals(View.GONE, records.findViewById(R.id.myTabLayout).getVisibility());

        // the label filter: 学业发展 (with the student's count)
        View filter = filterPopup(records);
        // The popup lists each label with a count for this student, such as 学业发展 with (共3条), and
        // its sub-labels.
        assertTrue(AppDriver.texts(filter).toString(), AppDriver.texts(filter).containsAll(Arrays.asList("全部", "学业发展", "(共3条)", "创新思维")));
        // The click goes to the parent of the label's text, the row that takes the click; the list
        // then filters down to the one matching record.
        View label = RecordScreens.find(filter, "学业发展");
        ((View) label.getParent()).performClick();
        waitForRows(records, 1);
        assertEquals("#学业发展[创新思维]#  用七巧板拼出了三种不同的图形，思路新颖，在班里做了分享。",
                text(row(records, "赵小丽"), R.id.detail_czjl_content));
    }

    /** Opens the label filter (again, until the labels are in), laid out. */
    private View filterPopup(ChengZhangJiLuActivity_ records) {
        // The lambda fills a one-element array, since it cannot assign to a local.
        final View[] filter = new View[1];
        app.waitUntil("the labels in the filter", () -> {
            // Each try opens the popup and measures it 480 px wide with an unspecified height
            // (spec 0), then lays it out so its texts can be read.
            records.findViewById(R.id.topbar_right).performClick();
            filter[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            filter[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
            filter[0].layout(0, 0, 480, filter[0].getMeasuredHeight());
            // More than one text means labels have arrived beyond 全部; the popup is then left open.
            if (AppDriver.texts(filter[0]).size() > 1) {
                return true;
            }
            // Otherwise it is closed again, so the next try opens a fresh popup.
            records.findViewById(R.id.topbar_right).performClick();
            return false;
        });
        return filter[0];
    }

    /** The growth record comments kept by the server. */
    private static List<JsonObject> comments(AppDriver app) {
        // Keeps only the comments whose comment_index_id is 501, the record whose comments the
        // comment test changes; comments on other records are skipped.
        List<JsonObject> comments = new ArrayList<>();
        for (JsonElement c : app.server.data().getAsJsonObject("growth").getAsJsonObject("s1").getAsJsonArray("comments")) {
            if (c.getAsJsonObject().get("comment_index_id").getAsInt() == 501) {
                comments.add(c.getAsJsonObject());
            }
        }
        return comments;
    }
}
