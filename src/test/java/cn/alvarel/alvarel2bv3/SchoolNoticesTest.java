/*
 * Robolectric tests that drive the school notice screens. Each test signs in through AppDriver,
 * opens the 校内 page, and waits for its notice list. It then clicks through the detail, publish,
 * teacher and group screens. It checks toasts and shown texts, and checks the JSON that
 * app.server.data() holds under notice.s1, which the app's requests change. openNotices sets
 * index, so each test calls it before touching the index screen, and every later step waits on
 * app.waitUntil because the screens load their data asynchronously.
 */
package cn.alvarel.alvarel2bv3;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.JiaXiaoPublishActivity_;
import cn.alvarel.alvarel2bv3.activity.UnReadContactActivity_;
import cn.alvarel.alvarel2bv3.activity.XiaoNeiDetailsActivity_;
import cn.alvarel.alvarel2bv3.activity.XiaoNeiGroupActivity_;
import cn.alvarel.alvarel2bv3.activity.XiaoNeiUserActivity_;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static cn.alvarel.alvarel2bv3.Screens.childWith;
import static cn.alvarel.alvarel2bv3.Screens.clickInPopup;
import static cn.alvarel.alvarel2bv3.Screens.layout;
import static cn.alvarel.alvarel2bv3.Screens.returnResult;
import static cn.alvarel.alvarel2bv3.Screens.textsContain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** School notices, signed in as 李明 (实验小学), from the 校内 page of the index screen. */
@RunWith(RobolectricTestRunner.class)
public class SchoolNoticesTest {

    /**
     * A new driver is made for every test in setUp and stopped in tearDown, so no screen or server
     * change carries over between tests.
     */
    private AppDriver app;
    /**
     * Null until openNotices runs; tests that click the add icon rely on openNotices having set it
     * first.
     */
    private IndexActivity_ index;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** Signs in and opens the 校内 page of the index screen; gives the notice list once it shows this many. */
    private RecyclerView openNotices(int count) {
        index = app.signIn();
        // The tab indicator is filled in after sign-in, so the lookup is retried until 校内 exists.
        // The click then goes to the parent of the TextView that HomeTabsTest.find returns, not to
        // the TextView itself.
        app.waitUntil("the 校内 page", () -> HomeTabsTest.find(index.findViewById(R.id.indicator), "校内") != null);
        ((View) HomeTabsTest.find(index.findViewById(R.id.indicator), "校内").getParent()).performClick();
        RecyclerView notices = (RecyclerView) index.findViewById(R.id.xiaonei_index_rv);
        // Waits for an exact count, not a minimum. With count 3, a list that had already grown to
        // 4 would never match and the wait would fail, so callers pass the count the seeded data
        // gives.
        app.waitUntil(count + " notices", () -> notices.getAdapter() != null && notices.getAdapter().getItemCount() == count);
        return notices;
    }

    /**
     * Returns one named array under notice.s1, such as "noticet" or "groups". It is read fresh on
     * each call, so later calls see rows that requests have added, changed or removed.
     */
    private JsonArray store(String kind) {
        return app.server.data().getAsJsonObject("notice").getAsJsonObject("s1").getAsJsonArray(kind);
    }

    /**
     * A linear search by noticet_id. A missing id fails the test with AssertionError instead of
     * returning null, so a chained get() never throws a NullPointerException.
     */
    private JsonObject notice(int id) {
        for (JsonElement notice : store("noticet")) {
            if (notice.getAsJsonObject().get("noticet_id").getAsInt() == id) {
                return notice.getAsJsonObject();
            }
        }
        throw new AssertionError("no notice " + id);
    }

    /**
     * Lays the rows out again on each poll until some text contains shows, then returns the first
     * row, the notice's head. Calling it again with a new expected text, such as 2人参与 after a
     * vote, waits for the refreshed head instead of reading a stale one.
     */
    private View detailHead(XiaoNeiDetailsActivity_ detail, String shows) {
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.jiaxiao_details_recyclerview);
        app.waitUntil("the notice", () -> rows.getAdapter() != null && textsContain(layout(rows), shows));
        return rows.getChildAt(0);
    }

    /**
     * Row 0 is the volunteer vote notice (id 3) and row 2 is the meeting notice. Opening row 0
     * must record the reader's id 12 in its read array.
     */
    @Test
    public void listsTheNoticesAndReadingOneLetsTheTeacherVote() {
        RecyclerView notices = openNotices(3);
        layout(notices);
        assertTrue(AppDriver.texts(notices.getChildAt(0)).contains("冬季运动会需要教师志愿者，请选择您方便的时间段。"));
        assertTrue(AppDriver.texts(notices.getChildAt(2)).contains("各位老师：本周五下午三点在三楼会议室召开期中教学质量分析会，请准时参加。"));

        notices.getChildAt(0).performClick();
        XiaoNeiDetailsActivity_ detail = app.waitForActivity(XiaoNeiDetailsActivity_.class);
        View head = detailHead(detail, "1人参与");
        assertTrue(AppDriver.texts(head).containsAll(java.util.Arrays.asList("王芳", "冬季运动会需要教师志愿者，请选择您方便的时间段。", "最多选1项")));
        assertEquals(View.GONE, head.findViewById(R.id.item_jiaxiao_details_unread_layout).getVisibility());
        assertTrue(notice(3).getAsJsonArray("read").toString().contains("12"));

        // Pressing vote before any option is picked must only toast 至少选择一项. An option row is then
        // clicked in the laid-out options list before voting again.
        head.findViewById(R.id.item_jiaxiao_details_vote_btn).performClick();
        assertEquals("至少选择一项", ShadowToast.getTextOfLatestToast());
        RecyclerView options = layout((RecyclerView) head.findViewById(R.id.item_jiaxiao_details_vote));
        options.getChildAt(0).performClick();
        head.findViewById(R.id.item_jiaxiao_details_vote_btn).performClick();
        app.waitUntil("the vote", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        head = detailHead(detail, "2人参与");
        assertTrue(AppDriver.texts(head).contains("1. 周三下午"));
        assertEquals(View.GONE, head.findViewById(R.id.item_jiaxiao_details_vote_btn).getVisibility());
        // After the vote the participant count goes from 1 to 2, the vote button hides, and the
        // server keeps the poll under the voter's id: "12" maps to [1].
        assertEquals("[1]", notice(3).getAsJsonObject("vote").getAsJsonObject("polls").get("12").toString());
    }

    @Test
    public void publishesToTheTeachersOfAGroupAndTheNoticeShowsInTheList() {
        RecyclerView notices = openNotices(3);
        index.getAddIcon().performClick();
        clickInPopup(R.id.pop_two);
        JiaXiaoPublishActivity_ publish = app.waitForActivity(JiaXiaoPublishActivity_.class);
        // The publish screen checks the content before the target, so an empty form gives 请输入通知内容
        // and a filled form without targets gives 请选择发布对象.
        publish.getRightIcon().performClick();
        assertEquals("请输入通知内容", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.jiaxiao_publish_edit_view)).setText("下周一上午第二节课后，数学教研组到会议室集体备课。");
        publish.getRightIcon().performClick();
        assertEquals("请选择发布对象", ShadowToast.getTextOfLatestToast());

        publish.findViewById(R.id.jiaxiao_publish_target_layout).performClick();
        XiaoNeiUserActivity_ users = app.waitForActivity(XiaoNeiUserActivity_.class);
        RecyclerView teachers = (RecyclerView) users.findViewById(R.id.xiaonei_user_member);
        app.waitUntil("the teachers", () -> teachers.getAdapter() != null && teachers.getAdapter().getItemCount() == 3);
        users.findViewById(R.id.xiaonei_user_group_rl).performClick();
        XiaoNeiGroupActivity_ groups = app.waitForActivity(XiaoNeiGroupActivity_.class);
        // Picking 数学教研组(2) and confirming finishes the group screen. returnResult then delivers
        // its result to the teacher screen, which must then report 已选2人.
        childWith(groups.findViewById(R.id.xiaonei_group_member), "数学教研组(2)").findViewById(R.id.item_xiaonei_group_click).performClick();
        groups.findViewById(R.id.xiaonei_group_ok).performClick();
        returnResult(app, users, groups);
        app.waitUntil("the group's teachers chosen",
                () -> "已选2人".equals(((android.widget.TextView) users.findViewById(R.id.xiaonei_user_bottom_checked_shown)).getText().toString()));
        users.findViewById(R.id.xiaonei_user_ok).performClick();
        returnResult(app, publish, users);
        // The chosen teachers show on the publish screen joined by a middle dot, here the group's
        // two members.
        assertEquals("李明·王芳", ((android.widget.TextView) publish.findViewById(R.id.jiaxiao_publish_target_classes)).getText().toString());

        publish.getRightIcon().performClick();
        app.waitUntil("the notice published", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // After publishing, the list must reload to four rows with the new notice first, and the
        // store gets notice id 4 with teacher_id 12 and two target entries.
        app.waitUntil("the list read again", () -> notices.getAdapter().getItemCount() == 4
                && textsContain(layout(notices).getChildAt(0), "数学教研组到会议室集体备课"));
        JsonObject added = notice(4);
        assertEquals(12, added.get("teacher_id").getAsInt());
        assertEquals(2, added.getAsJsonArray("object").size());
    }

    @Test
    public void theAuthorSeesWhoHasNotReadRemindsThemAndDeletes() {
        RecyclerView notices = openNotices(3);
        childWith(notices, "数学组教研活动改到下周二").performClick();
        XiaoNeiDetailsActivity_ detail = app.waitForActivity(XiaoNeiDetailsActivity_.class);
        View head = detailHead(detail, "数学组教研活动改到下周二");
        // The signed-in user wrote this notice, so its head shows read and unread counts, here 1
        // unread and 2 read.
        assertEquals("1", ((android.widget.TextView) head.findViewById(R.id.item_jiaxiao_details_unread_count)).getText().toString());
        assertEquals("2", ((android.widget.TextView) head.findViewById(R.id.item_jiaxiao_details_read_count)).getText().toString());

        head.findViewById(R.id.item_jiaxiao_details_unread_layout).performClick();
        UnReadContactActivity_ unread = app.waitForActivity(UnReadContactActivity_.class);
        RecyclerView people = layout((RecyclerView) unread.findViewById(R.id.unread_list_rv));
        assertTrue(AppDriver.texts(people).contains("王芳"));
        assertEquals(2, people.getAdapter().getItemCount());
        // A successful reminder disables the remind button and sets is_remind to 1 on notice 2.
        unread.findViewById(R.id.unread_list_remind).performClick();
        app.waitUntil("the reminder", () -> "提醒成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unread.findViewById(R.id.unread_list_remind).isEnabled());
        assertEquals(1, notice(2).get("is_remind").getAsInt());

        // Deleting goes through the right icon's popup (pop_one) and a confirm dialog. The list
        // then drops to 2 rows, while notice 2 stays in the store with status 1.
        detail.getRightIcon().performClick();
        clickInPopup(R.id.pop_one);
        Screens.confirm("确认要删除吗？");
        app.waitUntil("the notice deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        app.waitUntil("the list read again", () -> notices.getAdapter().getItemCount() == 2);
        assertEquals(1, notice(2).get("status").getAsInt());
    }

    @Test
    public void makesItsOwnGroupOfChosenTeachersAndDeletesAnother() {
        openNotices(3);
        index.getAddIcon().performClick();
        clickInPopup(R.id.pop_two);
        JiaXiaoPublishActivity_ publish = app.waitForActivity(JiaXiaoPublishActivity_.class);
        publish.findViewById(R.id.jiaxiao_publish_target_layout).performClick();
        XiaoNeiUserActivity_ users = app.waitForActivity(XiaoNeiUserActivity_.class);
        RecyclerView teachers = (RecyclerView) users.findViewById(R.id.xiaonei_user_member);
        app.waitUntil("the teachers", () -> teachers.getAdapter() != null && teachers.getAdapter().getItemCount() == 3);
        users.findViewById(R.id.xiaonei_user_group_rl).performClick();
        XiaoNeiGroupActivity_ groups = app.waitForActivity(XiaoNeiGroupActivity_.class);
        RecyclerView groupList = (RecyclerView) groups.findViewById(R.id.xiaonei_group_member);
        assertTrue(AppDriver.texts(layout(groupList)).containsAll(java.util.Arrays.asList("数学教研组(2)", "新建群组", "班主任", "任课教师", "德育处")));

        childWith(groupList, "新建群组").performClick();
        XiaoNeiUserActivity_ members = app.waitForActivity(XiaoNeiUserActivity_.class);
        RecyclerView candidates = (RecyclerView) members.findViewById(R.id.xiaonei_user_member);
        app.waitUntil("the teachers to choose", () -> candidates.getAdapter() != null && candidates.getAdapter().getItemCount() == 3);
        ((EditText) members.findViewById(R.id.xiaonei_user_et)).setText("1组");
        members.findViewById(R.id.xiaonei_user_ok).performClick();
        Screens.confirm("只允许输入以中英文文字开头，可包含数字和下划线的内容");
        ((EditText) members.findViewById(R.id.xiaonei_user_et)).setText("语文组");
        childWith(candidates, "王芳").performClick();
        childWith(candidates, "赵强").performClick();
        members.findViewById(R.id.xiaonei_user_ok).performClick();
        returnResult(app, groups, members);
        app.waitUntil("the new group", () -> textsContain(layout(groupList), "语文组(2)"));
        // The new group is appended as the third stored group. Its teacher_ids may hold 11 and 13
        // in either order, so the regex accepts both.
        JsonObject made = store("groups").get(2).getAsJsonObject();
        assertEquals("语文组", made.get("group_name").getAsString());
        assertEquals(12, made.get("teacher_id").getAsInt());
        assertTrue(made.getAsJsonArray("teacher_ids").toString().matches("\\[(11,13|13,11)\\]"));

        // Deleting 数学教研组 removes it from the list and the store, leaving two groups in order:
        // 一年级组, then 语文组.
        childWith(groupList, "数学教研组(2)").findViewById(R.id.item_xiaonei_group_delete).performClick();
        Screens.confirm("确认删除\"数学教研组\"?");
        app.waitUntil("the group deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(textsContain(layout(groupList), "数学教研组"));
        assertEquals(2, store("groups").size());
        assertEquals("[\"一年级组\",\"语文组\"]", names(store("groups")));
    }

    /**
     * Builds a JSON array of the group_name values and returns its string, so one assertion checks
     * both the names and their order, for example ["一年级组","语文组"].
     */
    private static String names(JsonArray groups) {
        JsonArray names = new JsonArray();
        for (JsonElement group : groups) {
            names.add(group.getAsJsonObject().get("group_name"));
        }
        return names.toString();
    }
}
