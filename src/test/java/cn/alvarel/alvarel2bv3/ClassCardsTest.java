/*
 * Drives the class-card screens through the UI as two users, checking both what each screen shows
 * and what the server stores under classcard/s1. Tests open the board list with openBoards, follow
 * each started screen with waitForActivity, and hand a finished screen's result back to the one
 * waiting with Screens.returnResult or answer. Progress is polled with waitUntil on adapter item
 * counts or on the latest toast. notices() finds a list fragment by its "past" argument, and
 * store() reads the server data, so index-based checks such as get(8) depend on the order of the
 * seeded notices. The last test sends requests directly to check the server's permission rules.
 */
package cn.alvarel.alvarel2bv3;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.AnnouncementTimeActivity_;
import cn.alvarel.alvarel2bv3.activity.ClassAnnouncementActivity_;
import cn.alvarel.alvarel2bv3.activity.ClassFengCaiActivity_;
import cn.alvarel.alvarel2bv3.activity.ElectronBoardActivity_;
import cn.alvarel.alvarel2bv3.activity.ElectronClassActivity_;
import cn.alvarel.alvarel2bv3.activity.GongGaoDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.GongGaoListActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.SelectDeviceActivity_;
import cn.alvarel.alvarel2bv3.activity.WelcomePublishActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static cn.alvarel.alvarel2bv3.Screens.answer;
import static cn.alvarel.alvarel2bv3.Screens.childWith;
import static cn.alvarel.alvarel2bv3.Screens.layout;
import static cn.alvarel.alvarel2bv3.Screens.returnResult;
import static cn.alvarel.alvarel2bv3.Screens.textsContain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Class cards, from 电子班牌 in the teaching management menu: boards, their notices, welcome screens, style photos. */
@RunWith(RobolectricTestRunner.class)
public class ClassCardsTest {

    /**
     * A new driver per test: setUp builds it, which starts a server and clears the app's
     * preferences, and tearDown shuts the server down.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // Signing in is left to each test, as some use the default account and others the second
        // account choosing its first school.
        app = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private ElectronBoardActivity_ openBoards(IndexActivity_ index, int grades) {
        // intentBuilder only records the start; waitForActivity then creates the screen.
        ElectronBoardActivity_.intentBuilder(index).start();
        ElectronBoardActivity_ boards = app.waitForActivity(ElectronBoardActivity_.class);
        RecyclerView list = (RecyclerView) boards.findViewById(R.id.rv_list);
        // The adapter is set once the server answers, so the wait checks that it exists and holds
        // one row per grade (2 in the seeded data).
        app.waitUntil("the boards", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == grades);
        return boards;
    }

    /** The list of the notices page (past 0: showing now, 1: past), once it shows this many. */
    private RecyclerView notices(GongGaoListActivity_ screen, int past, int count) {
        // A one-element array lets the lambda keep the list it found for the return below.
        RecyclerView[] list = new RecyclerView[1];
        app.waitUntil(count + " notices", () -> {
            // Every poll scans all fragments, since a tab's fragment may not have a view yet; a
            // fragment is matched by the "past" argument it was created with.
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.getView() != null && fragment.getArguments().getInt("past") == past) {
                    list[0] = (RecyclerView) fragment.getView().findViewById(R.id.lianxi_index_rv);
                }
            }
            // Passes only at exactly count items, so notices(screen, 0, 3) after publishing waits
            // until the list has reloaded with the new notice.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == count;
        });
        // The list is passed through Screens.layout before callers read its rows with getChildAt.
        return layout(list[0]);
    }

    private JsonObject store() {
        // Class-card data the server holds for school s1; tests read it after UI actions to
        // confirm what reached the server.
        return app.server.data().getAsJsonObject("classcard").getAsJsonObject("s1");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the first text view in the latest dialog whose text equals the label, searching its
     * whole window tree; with no match the test fails instead of silently doing nothing.
     */
    private static void clickInDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        for (View view : all(dialog.getWindow().getDecorView())) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " in the dialog");
    }

    private static java.util.List<View> all(View view) {
        // Pre-order: a view comes before its children, so clickInDialog's first match is the
        // outermost one.
        java.util.List<View> views = new ArrayList<>(Arrays.asList(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(all(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    /**
     * Writes a 40×30 JPEG into the cache dir so the photo picker's answer points at a real,
     * decodable file.
     */
    private static File picture(String name) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return picture;
    }

    @Test
    public void aHeadTeacherListsTheClassNoticesPublishesOneAndDeletesIt() {
        ElectronBoardActivity_ boards = openBoards(app.signIn(), 2);
        // The default account heads a class but is not a school leader: the class-notice button
        // shows, the school one stays hidden.
        assertEquals(View.VISIBLE, boards.findViewById(R.id.iv_class_btn).getVisibility());
        assertEquals(View.GONE, boards.findViewById(R.id.iv_shcool_btn).getVisibility());
        // Each grade row's texts include the down-indicator icon string; removing it leaves only
        // the grade names.
        assertEquals("[一年级, 二年级]", AppDriver.texts(layout(boards.findViewById(R.id.rv_list))).toString()
                .replace(", " + boards.getString(R.string.icon_indicator_down), ""));

        boards.findViewById(R.id.iv_class_btn).performClick();
        GongGaoListActivity_ screen = app.waitForActivity(GongGaoListActivity_.class);
        assertEquals("班级公告", screen.getTitleView().getText().toString());
        // The showing tab holds 2 seeded notices and the past tab 1; rows are checked for author,
        // content and class name.
        RecyclerView now = notices(screen, 0, 2);
        assertTrue(AppDriver.texts(now.getChildAt(0)).containsAll(Arrays.asList("赵强", "二年级1班：周三下午大扫除，请值日生提前到校。", "二年级1班")));
        assertTrue(AppDriver.texts(now.getChildAt(1)).contains("明天数学课请带好直尺和三角板。"));
        assertTrue(AppDriver.texts(notices(screen, 1, 1)).contains("期中考试安排已发布，请同学们按班牌上的时间表复习。"));

        screen.getRightIcon().performClick();
        ClassAnnouncementActivity_ publish = app.waitForActivity(ClassAnnouncementActivity_.class);
        app.waitUntil("the board chosen", () -> "一年级2班".equals(text(publish.getWindow().getDecorView(), R.id.tv_class_name)));
        publish.getRightIcon().performClick();
        // Validation runs in order: empty content is refused first, then a missing display time.
        assertEquals("发布内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.et_content)).setText("本周四下午第三节课改为班会课。");
        publish.getRightIcon().performClick();
        assertEquals("请选择显示时间", ShadowToast.getTextOfLatestToast());
        publish.findViewById(R.id.rl_select_time).performClick();
        AnnouncementTimeActivity_ time = app.waitForActivity(AnnouncementTimeActivity_.class);
        // Confirming the time screen as it stands and handing its result back fills the publish
        // screen's time with a range joined by "--".
        time.getRightIcon().performClick();
        returnResult(app, publish, time);
        assertTrue(text(publish.getWindow().getDecorView(), R.id.tv_time).contains("--"));
        publish.getRightIcon().performClick();
        app.waitUntil("the notice published", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // Back on the list, the showing tab reloads from 2 to 3 rows, the new notice first.
        returnResult(app, screen, publish);
        now = notices(screen, 0, 3);
        assertTrue(AppDriver.texts(now.getChildAt(0)).containsAll(Arrays.asList("李明", "本周四下午第三节课改为班会课。", "一年级2班")));
        // The seeded notices take indices 0 to 7, so the new one is at 8; it targets only class 2,
        // the board chosen for it.
        JsonObject added = store().getAsJsonArray("notices").get(8).getAsJsonObject();
        assertEquals("[2]", added.getAsJsonArray("class_ids").toString());

        now.getChildAt(0).performClick();
        GongGaoDetailActivity_ detail = app.waitForActivity(GongGaoDetailActivity_.class);
        app.waitUntil("the notice", () -> "本周四下午第三节课改为班会课。".equals(text(detail.getWindow().getDecorView(), R.id.tv_content)));
        assertEquals("一年级2班", text(detail.getWindow().getDecorView(), R.id.tv_class_name));
        // Deleting asks for confirmation; after the detail screen's result the list falls back to
        // 2 rows and the store to 8 notices.
        detail.findViewById(R.id.tv_delet_btn).performClick();
        clickInDialog("删除");
        returnResult(app, screen, detail);
        notices(screen, 0, 2);
        assertEquals(8, store().getAsJsonArray("notices").size());
    }

    @Test
    public void aClassBoardShowsItsMenuSwitchesFaceEntryAndKeepsStylePhotos() throws Exception {
        ElectronBoardActivity_ boards = openBoards(app.signIn(), 2);
        RecyclerView grades = layout((RecyclerView) boards.findViewById(R.id.rv_list));
        // Tapping a grade row opens its class list, so the grade list is laid out again before the
        // class row is looked up.
        grades.getChildAt(0).performClick();
        RecyclerView classes = (RecyclerView) layout(grades).getChildAt(0).findViewById(R.id.rv_list);
        childWith(classes, "一年级2班").performClick();
        ElectronClassActivity_ board = app.waitForActivity(ElectronClassActivity_.class);
        assertEquals("一年级2班", board.getTitleView().getText().toString());
        RecyclerView menu = (RecyclerView) board.findViewById(R.id.rv_list);
        // 5 rows but 6 labels: the notice row also carries the style-photo link tapped further
        // down.
        app.waitUntil("the menu", () -> menu.getAdapter() != null && menu.getAdapter().getItemCount() == 5);
        assertTrue(AppDriver.texts(layout(menu)).containsAll(Arrays.asList("班级公告", "班级风采", "校园公告", "欢迎词", "考勤统计", "人脸录入")));

        Switch faces = (Switch) childWith(menu, "人脸录入").findViewById(R.id.switch_btn);
        assertTrue(!faces.isChecked());
        // Face entry starts off; one tap turns it on, and the store's face_entry map then holds 1
        // for class "2".
        faces.performClick();
        app.waitUntil("face entry on", () -> "已开启".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, store().getAsJsonObject("face_entry").get("2").getAsInt());

        childWith(menu, "班级公告").findViewById(R.id.tv_class_fengcai).performClick();
        ClassFengCaiActivity_ styles = app.waitForActivity(ClassFengCaiActivity_.class);
        RecyclerView photos = (RecyclerView) styles.findViewById(R.id.rv_list);
        app.waitUntil("the photos", () -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 3);
        // The first cell holds the add button; answer gives the picker's result as one file path
        // under SELECTED_PHOTOS.
        layout(photos).getChildAt(0).findViewById(R.id.item_jiaxiao_publish_img_add).performClick();
        answer(app, styles, PhotoPickerActivity_.class, new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                new ArrayList<>(Arrays.asList(picture("class_meeting.jpg").getPath()))));
        app.waitUntil("the photo added", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the add toast the photo list is read again and grows from 3 items to 4.
        app.waitUntil("the photos read again", () -> photos.getAdapter().getItemCount() == 4);

        // The right icon switches the grid to selection mode and shows the delete bar.
        styles.getRightIcon().performClick();
        assertEquals(View.VISIBLE, styles.findViewById(R.id.ll_bottom_view).getVisibility());
        ((CheckBox) layout(photos).getChildAt(0).findViewById(R.id.cb_photo)).setChecked(true);
        styles.findViewById(R.id.btn_delet).performClick();
        app.waitUntil("the photo deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Counts the style photos in the store still tied to class 2; after the deletion 2 remain.
        int left = 0;
        for (JsonElement style : store().getAsJsonArray("styles")) {
            left += style.getAsJsonObject().get("class_id").getAsInt() == 2 ? 1 : 0;
        }
        assertEquals(2, left);
    }

    @Test
    public void aLeaderPublishesAWelcomeScreenToTheBoardsChosen() {
        // The second account belongs to several schools, so signIn picks the first in the list;
        // this leader sees the welcome button.
        ElectronBoardActivity_ boards = openBoards(app.signIn("wangfang", "k12pass", 1), 2);
        assertEquals(View.VISIBLE, boards.findViewById(R.id.iv_welcome_btn).getVisibility());
        boards.findViewById(R.id.iv_welcome_btn).performClick();
        GongGaoListActivity_ screen = app.waitForActivity(GongGaoListActivity_.class);
        RecyclerView welcomes = notices(screen, 0, 2);
        assertTrue(AppDriver.texts(welcomes).containsAll(Arrays.asList("热烈欢迎市教育局领导莅临指导！", "欢迎各位家长莅临实验小学参加开放日活动！")));

        screen.getRightIcon().performClick();
        WelcomePublishActivity_ publish = app.waitForActivity(WelcomePublishActivity_.class);
        RecyclerView colors = (RecyclerView) publish.findViewById(R.id.rv_list);
        // The colour list is ready once it holds 6 choices.
        app.waitUntil("the colours", () -> colors.getAdapter() != null && colors.getAdapter().getItemCount() == 6);
        publish.getRightIcon().performClick();
        assertEquals("发布内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.et_content)).setText("欢迎新同学加入实验小学！");
        publish.getRightIcon().performClick();
        // Validation again runs in order: empty content first, then no device chosen; the device
        // screen itself refuses to confirm with nothing picked.
        assertEquals("请选择发布设备", ShadowToast.getTextOfLatestToast());

        publish.findViewById(R.id.rl_select_calss).performClick();
        SelectDeviceActivity_ devices = app.waitForActivity(SelectDeviceActivity_.class);
        devices.getRightIcon().performClick();
        assertEquals("请选择设备", ShadowToast.getTextOfLatestToast());
        RecyclerView list = (RecyclerView) devices.findViewById(R.id.rv_list);
        childWith(list, "一年级1班").performClick();
        childWith(list, "二年级1班").performClick();
        devices.getRightIcon().performClick();
        returnResult(app, publish, devices);
        // The chosen boards' class names are joined with a middle dot.
        assertEquals("一年级1班·二年级1班", text(publish.getWindow().getDecorView(), R.id.tv_class_name));
        publish.getRightIcon().performClick();
        app.waitUntil("the welcome published", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        returnResult(app, screen, publish);
        assertTrue(textsContain(notices(screen, 0, 3).getChildAt(0), "欢迎新同学加入实验小学！"));
        // The new welcome screen again lands at index 8, aimed at classes 1 and 3, with the
        // background colour sent though none was picked by hand.
        JsonObject added = store().getAsJsonArray("notices").get(8).getAsJsonObject();
        assertEquals("[1,3]", added.getAsJsonArray("class_ids").toString());
        assertEquals("#4A90E2", added.get("background").getAsString());
    }

    @Test
    public void aLeaderTakesASchoolNoticeOffOneBoardOnly() {
        ElectronBoardActivity_ boards = openBoards(app.signIn("wangfang", "k12pass", 1), 2);
        RecyclerView grades = layout((RecyclerView) boards.findViewById(R.id.rv_list));
        grades.getChildAt(0).performClick();
        // The grade row is opened, then its class row tapped, to reach one board's menu.
        childWith(layout(grades).getChildAt(0).findViewById(R.id.rv_list), "一年级2班").performClick();
        ElectronClassActivity_ board = app.waitForActivity(ElectronClassActivity_.class);
        RecyclerView menu = (RecyclerView) board.findViewById(R.id.rv_list);
        app.waitUntil("the menu", () -> menu.getAdapter() != null && menu.getAdapter().getItemCount() == 5);
        childWith(menu, "校园公告").performClick();
        GongGaoListActivity_ screen = app.waitForActivity(GongGaoListActivity_.class);
        assertEquals("校园公告", screen.getTitleView().getText().toString());
        assertTrue(textsContain(notices(screen, 1, 1), "国庆假期为10月1日至10月7日，10月8日正常上课。"));
        View notice = notices(screen, 0, 1).getChildAt(0);
        // The showing school notice is on three boards, listed with middle dots.
        assertTrue(AppDriver.texts(notice).contains("一年级1班·一年级2班·二年级1班"));

        notice.findViewById(R.id.tv_delet_btn).performClick();
        // The confirmation tells how many classes hold the notice; the one-class choice removes
        // only board 2 from its class_ids, leaving [1,3], while the notice stays at index 3 in the
        // store.
        assertTrue(textsContain(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "该公告已发布到3个班级"));
        clickInDialog("仅删除本班公告");
        // The showing tab for this board becomes empty.
        notices(screen, 0, 0);
        JsonObject schoolNotice = store().getAsJsonArray("notices").get(3).getAsJsonObject();
        assertEquals("[1,3]", schoolNotice.getAsJsonArray("class_ids").toString());
    }

    @Test
    public void theServerKeepsBoardsToThoseWhoManageThem() {
        ElectronBoardActivity_ boards = openBoards(app.signIn(), 2);
        // Screens.call sends requests straight to the server with the signed-in session, skipping
        // the screens' own checks; each answer reads as a code and a message. The default account
        // is refused a type 1 notice, a board it does not manage (class 3), deleting notice 8,
        // face entry on class 3, and an end time before the start time.
        assertEquals("-1 您没有发布权限", Screens.call(app, boards, "classcard/notice/add", "type", "1", "title", "明天停水",
                "class_ids", "2"));
        assertEquals("-1 您不能向该班牌发布", Screens.call(app, boards, "classcard/notice/add", "type", "2", "title", "明天停水",
                "class_ids", "3"));
        assertEquals("-1 您没有删除该公告的权限", Screens.call(app, boards, "classcard/notice/del", "notice_id", "8"));
        assertEquals("-1 您没有管理该班牌的权限", Screens.call(app, boards, "school_public/face_entry_set", "class_id", "3",
                "status", "1"));
        assertEquals("-1 结束时间必须大于开始时间", Screens.call(app, boards, "classcard/notice/add", "type", "2", "title", "明天停水",
                "class_ids", "2", "start_time", "2026-12-20 08:00", "end_time", "2026-12-19 08:00"));
        // None of the refused calls changed the store: it still holds the 8 seeded notices.
        JsonArray notices = store().getAsJsonArray("notices");
        assertEquals(8, notices.size());
    }
}
