/*
 * Robolectric tests of the home-school notice screens, driven through AppDriver against the
 * server's "notice" data for school s1. Each test signs in itself, because different tests use
 * different accounts and see different notices. It then opens the list with openNotices, opens one
 * notice with open, and waits for its rows with rows. What the screens show is checked against the
 * JSON that store() and notice() read back. Publishing, liking, commenting and deleting all go
 * through the UI; refused operations are probed with direct calls through Screens.call.
 */
package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.AnnouncementListActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.JiaXiaoChooseTargetActivity_;
import cn.alvarel.alvarel2bv3.activity.JiaXiaoDetailsActivity_;
import cn.alvarel.alvarel2bv3.activity.JiaXiaoPublishActivity_;
import cn.alvarel.alvarel2bv3.activity.RecordAudiosActivity_;
import cn.alvarel.alvarel2bv3.activity.UnReadActivity_;
import cn.alvarel.alvarel2bv3.activity.VoteActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.photopick.VideoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;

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
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static cn.alvarel.alvarel2bv3.Screens.answer;
import static cn.alvarel.alvarel2bv3.Screens.childWith;
import static cn.alvarel.alvarel2bv3.Screens.clickInPopup;
import static cn.alvarel.alvarel2bv3.Screens.layout;
import static cn.alvarel.alvarel2bv3.Screens.returnResult;
import static cn.alvarel.alvarel2bv3.Screens.textsContain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Home-school notices, from the 通知公告 feature menu (function 1), signed in as 王芳 at 实验小学. */
@RunWith(RobolectricTestRunner.class)
public class HomeSchoolNoticesTest {

    /**
     * New per test; setUp does not sign in, leaving the account choice to each test.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private RecyclerView openNotices(IndexActivity_ index, int count) {
        // Starts the notice list directly with function "1", skipping the home menus.
        AnnouncementListActivity_.intentBuilder(index).extra("function", "1").start();
        AnnouncementListActivity_ list = app.waitForActivity(AnnouncementListActivity_.class);
        RecyclerView notices = (RecyclerView) list.findViewById(R.id.jiaxiao_index_rv);
        // Waits for an exact count, so too many notices also makes the wait fail.
        app.waitUntil(count + " notices", () -> notices.getAdapter() != null && notices.getAdapter().getItemCount() == count);
        return notices;
    }

    private JiaXiaoDetailsActivity_ open(RecyclerView notices, String content) {
        // Clicks the first row whose texts include the given content and waits for its detail
        // screen.
        childWith(notices, content).performClick();
        return app.waitForActivity(JiaXiaoDetailsActivity_.class);
    }

    private RecyclerView rows(JiaXiaoDetailsActivity_ detail, String shows) {
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.jiaxiao_details_recyclerview);
        // Waiting for a known text covers both the adapter being attached and the comments
        // arriving from the server.
        app.waitUntil("the notice showing " + shows, () -> rows.getAdapter() != null && textsContain(layout(rows), shows));
        return rows;
    }

    private JsonObject store() {
        // The server's live data, so it reflects writes made through the app during the test.
        return app.server.data().getAsJsonObject("notice").getAsJsonObject("s1");
    }

    /**
     * Linear scan of the "noticep" array; a missing id fails the test with the id in the message
     * instead of returning null.
     */
    private JsonObject notice(int id) {
        for (JsonElement notice : store().getAsJsonArray("noticep")) {
            if (notice.getAsJsonObject().get("noticep_id").getAsInt() == id) {
                return notice.getAsJsonObject();
            }
        }
        throw new AssertionError("no notice " + id);
    }

    private static String text(View parent, int id) {
        // Reads the TextView with this id under parent; a view of another type fails with a cast
        // error.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void readsANoticeWithItsCommentsLikesItAndAnswersTheParents() {
        // Signs in with an explicit account; this author sees three notices.
        RecyclerView notices = openNotices(app.signIn("wangfang", "k12pass", 1), 3);
        assertTrue(AppDriver.texts(layout(notices).getChildAt(0)).contains("一年级全体家长：元旦放假时间为1月1日至1月3日，1月4日正常上课，假期请注意孩子安全。"));
        // The list row also shows the grade the first notice was sent to.
        assertTrue(AppDriver.texts(notices.getChildAt(0)).contains("一年级"));

        JiaXiaoDetailsActivity_ detail = open(notices, "冬季体检");
        RecyclerView rows = rows(detail, "孩子有点感冒，体检可以改天吗？");
        // Row 0 is the notice itself; the comments follow from row 1.
        View head = rows.getChildAt(0);
        assertEquals("一年级1班", text(head, R.id.item_jiaxiao_details_grades));
        // The unread column shows a read-over-total fraction for this notice's class.
        assertEquals("2/3", text(head, R.id.item_jiaxiao_details_unread_count));
        assertEquals("1", text(head, R.id.item_jiaxiao_details_zan_count));
        assertTrue(AppDriver.texts(rows.getChildAt(1)).containsAll(Arrays.asList("李家长", "爸爸", "未公开", "我回复李家长爸爸: 可以，下周二有补检。")));
        assertTrue(AppDriver.texts(rows.getChildAt(2)).containsAll(Arrays.asList("张家长", "妈妈", "收到，谢谢老师提醒！", "公开")));

        // Liking raises the count from 1 to 2, and the server appends the new id after the
        // existing 201 in the "zan" array.
        head.findViewById(R.id.item_jiaxiao_details_zan_count_icon).performClick();
        app.waitUntil("the like", () -> "2".equals(text(rows.getChildAt(0), R.id.item_jiaxiao_details_zan_count)));
        assertEquals("[201,11]", notice(1).getAsJsonArray("zan").toString());

        // Tapping the state label of the first comment toggles it from private to public after a
        // confirmation.
        rows.getChildAt(1).findViewById(R.id.item_jiaxiao_comment_content_openstate).performClick();
        Screens.confirm("公开此条评论？");
        app.waitUntil("the comment made public", () -> "修改状态成功".equals(ShadowToast.getTextOfLatestToast()));
        // The row is re-read after a layout pass so the refreshed label is seen.
        assertEquals("公开", text(layout(rows).getChildAt(1), R.id.item_jiaxiao_comment_content_openstate));

        ((EditText) detail.findViewById(R.id.jiaxiao_details_buttom_et)).setText("体检后会把结果发到班级群，请留意。");
        // The comment text is set on the input before the commit click, which sends it.
        detail.findViewById(R.id.jiaxiao_details_buttom_commit).performClick();
        app.waitUntil("the comment", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The new comment appears at row 1, above the existing comments.
        assertTrue(AppDriver.texts(layout(rows).getChildAt(1)).containsAll(Arrays.asList("王芳", "老师", "体检后会把结果发到班级群，请留意。")));
        // Closing and reopening the notice proves the comment was stored on the server, not just
        // added locally.
        detail.finish();
        detail = open(notices, "冬季体检");
        rows(detail, "体检后会把结果发到班级群，请留意。");
    }

    @Test
    public void publishesWithPicturesVoiceVideoAndAVoteToAClass() throws Exception {
        // notices.getContext() is the list activity, whose top-bar icon opens the publish popup.
        RecyclerView notices = openNotices(app.signIn("wangfang", "k12pass", 1), 3);
        ((Activity) notices.getContext()).findViewById(R.id.topbar_right_icon).performClick();
        // The popup's first option leads to the publish screen.
        clickInPopup(R.id.pop_one);
        JiaXiaoPublishActivity_ publish = app.waitForActivity(JiaXiaoPublishActivity_.class);
        // Validation is ordered: the content is checked first, and the target only once content
        // exists.
        publish.getRightIcon().performClick();
        assertEquals("请填写公告内容", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.jiaxiao_publish_edit_view)).setText("一年级2班家长：周五开家长会，请选择方便的时间。");
        publish.getRightIcon().performClick();
        assertEquals("请选择发布对象", ShadowToast.getTextOfLatestToast());

        publish.findViewById(R.id.jiaxiao_publish_target_layout).performClick();
        JiaXiaoChooseTargetActivity_ targets = app.waitForActivity(JiaXiaoChooseTargetActivity_.class);
        ExpandableListView classes = (ExpandableListView) targets.findViewById(R.id.choose_target);
        // Five entries in the expandable list must be shown before a class can be picked.
        app.waitUntil("the classes", () -> classes.getAdapter() != null && classes.getCount() == 5);
        // Confirming with nothing selected is refused with the same toast as on the publish
        // screen.
        targets.getRightIcon().performClick();
        assertEquals("请选择发布对象", ShadowToast.getTextOfLatestToast());
        View second = childWith(classes, "一年级2班");
        // performItemClick needs the row's position, taken from its index among the list's
        // children.
        classes.performItemClick(second, classes.indexOfChild(second), 0);
        targets.getRightIcon().performClick();
        // returnResult delivers the chooser's result back to the publish screen, which then lists
        // the chosen class.
        returnResult(app, publish, targets);
        assertEquals("一年级2班", text(publish.getWindow().getDecorView(), R.id.jiaxiao_publish_target_classes));

        publish.findViewById(R.id.jiaxiao_publish_target_select_vote).performClick();
        VoteActivity_ vote = app.waitForActivity(VoteActivity_.class);
        RecyclerView options = layout((RecyclerView) vote.findViewById(R.id.vote_recyclerview));
        ((EditText) options.getChildAt(0).findViewById(R.id.item_vote_content)).setText("周五下午四点");
        ((EditText) options.getChildAt(1).findViewById(R.id.item_vote_content)).setText("周五晚上七点");
        vote.getRightIcon().performClick();
        returnResult(app, publish, vote);

        // A real 40x30 JPEG is written so that the path handed back by the picker names a
        // decodable image.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "meeting.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        publish.findViewById(R.id.jiaxiao_publish_target_select_img).performClick();
        // answer supplies this Intent as the picker's result, without driving the picker itself.
        answer(app, publish, PhotoPickerActivity_.class,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(picture.getPath()))));
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "k12_2b_voice.mp3");
        // The voice file's bytes are checked again at the end, after they come back from the
        // server.
        Files.write(voice.toPath(), "recorded voice".getBytes("UTF-8"));
        JiaXiaoPublishModel.AudioEntity audio = new JiaXiaoPublishModel.AudioEntity();
        audio.setPath(voice.getPath());
        audio.setLength(12);
        // Size is the file length as a string; "recorded voice" is 14 UTF-8 bytes, so the size is
        // "14".
        audio.setSize(String.valueOf(voice.length()));
        publish.findViewById(R.id.jiaxiao_publish_target_select_audio).performClick();
        answer(app, publish, RecordAudiosActivity_.class,
                new Intent().putExtra("entity", (Serializable) new ArrayList<>(Arrays.asList(audio))));
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "class_video.mp4");
        Files.write(video.toPath(), "recorded video".getBytes("UTF-8"));
        JiaXiaoPublishModel.AttachmentEntity clip = new JiaXiaoPublishModel.AttachmentEntity();
        clip.setPath(video.getPath());
        clip.setName("class_video.mp4");
        clip.setFtype("mp4");
        clip.setSize(String.valueOf(video.length()));
        publish.findViewById(R.id.jiaxiao_publish_target_select_video).performClick();
        answer(app, publish, VideoPickerActivity_.class,
                new Intent().putExtra("entity", (Serializable) new ArrayList<>(Arrays.asList(clip))));
        // With no choice limit set, the vote allows one choice.
        assertEquals("最多选1项", text(publish.getWindow().getDecorView(), R.id.jiaxiao_publish_vote_max));

        publish.getRightIcon().performClick();
        app.waitUntil("the notice published", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The list grows from 3 to 4 once it is read again after publishing.
        app.waitUntil("the list read again", () -> notices.getAdapter().getItemCount() == 4);
        JiaXiaoDetailsActivity_ detail = open(notices, "周五开家长会");
        View head = rows(detail, "周五开家长会").getChildAt(0);
        assertEquals("一年级2班", text(head, R.id.item_jiaxiao_details_grades));
        // A new notice has been read by nobody, so all 3 of the class's parents are unread.
        assertEquals("3/3", text(head, R.id.item_jiaxiao_details_unread_count));
        // Image, audio and other attachments each hold one item: the picture, the voice and the
        // video.
        assertEquals(1, ((RecyclerView) head.findViewById(R.id.item_jiaxiao_details_imgs)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) head.findViewById(R.id.item_jiaxiao_details_audio)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) head.findViewById(R.id.item_jiaxiao_details_others)).getAdapter().getItemCount());
        assertTrue(AppDriver.texts(layout((RecyclerView) head.findViewById(R.id.item_jiaxiao_details_vote))).containsAll(
                Arrays.asList("1. 周五下午四点", "2. 周五晚上七点")));

        JsonObject added = notice(4);
        // The notice is stored for class 2 only, with one resource per attachment.
        assertEquals("[2]", added.getAsJsonArray("classes").toString());
        assertEquals(3, added.getAsJsonArray("resources").size());
        JsonArray files = store().getAsJsonArray("attachments");
        // The store's attachments array holds the three uploaded files.
        assertEquals(3, files.size());
        String address = null;
        // Finds the voice upload by its file name; if several entries match, the last one wins.
        for (JsonElement file : files) {
            if (file.getAsJsonObject().get("fname").getAsString().equals("k12_2b_voice.mp3")) {
                address = file.getAsJsonObject().get("url").getAsString();
            }
        }
        // A plain OkHttp request to the server's /file/ path fetches the stored bytes, showing the
        // upload carried the file's content.
        okhttp3.Response served = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(app.server.url("/file/" + address)).build()).execute();
        assertEquals("recorded voice", served.body().string());
    }

    @Test
    public void theAuthorSeesWhichParentsHaveNotReadAndDeletes() {
        RecyclerView notices = openNotices(app.signIn("wangfang", "k12pass", 1), 3);
        JiaXiaoDetailsActivity_ detail = open(notices, "元旦放假时间");
        View head = rows(detail, "元旦放假时间").getChildAt(0);
        // Reads over both classes combined: 2 of 3 plus 1 of 3 read gives "3/6".
        assertEquals("3/6", text(head, R.id.item_jiaxiao_details_unread_count));
        head.findViewById(R.id.item_jiaxiao_details_unread_layout).performClick();
        UnReadActivity_ unread = app.waitForActivity(UnReadActivity_.class);
        List<String> shown = AppDriver.texts(layout((RecyclerView) unread.findViewById(R.id.unread_list_rv)));
        // The unread list shows the grade first, then each class with its read fraction.
        assertEquals("[一年级, 一年级1班, 已读 2/3, 一年级2班, 已读 1/3]", shown.toString());
        // The reminder button already shows the reminded state for this notice.
        assertEquals("已提醒", text(unread.getWindow().getDecorView(), R.id.unread_list_remind));

        // The detail's top-bar icon opens a popup whose first option deletes the notice.
        detail.getRightIcon().performClick();
        clickInPopup(R.id.pop_one);
        Screens.confirm("确认要删除吗？");
        app.waitUntil("the notice deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Deletion shrinks the list from 3 to 2.
        app.waitUntil("the list read again", () -> notices.getAdapter().getItemCount() == 2);
        // The deleted notice stays in the store with status 1 rather than being removed.
        assertEquals(1, notice(3).get("status").getAsInt());
    }

    @Test
    public void anotherTeacherReadsTheVoteResultsAndMayCommentOnlyOnce() {
        // The default account is a different teacher, who sees only two notices.
        RecyclerView notices = openNotices(app.signIn(), 2);
        JiaXiaoDetailsActivity_ detail = open(notices, "数学单元测验");
        // Waiting for the participant count ensures the vote results have loaded.
        View head = rows(detail, "2人参与").getChildAt(0);
        List<String> results = AppDriver.texts(layout((RecyclerView) head.findViewById(R.id.item_jiaxiao_details_vote)));
        // Percentages are voters per option over 2 participants: 2 of 2 is 100%, 1 of 2 is 50%;
        // they add past 100% because up to two choices are allowed.
        assertEquals("[1. 周六上午, 100%(2人), 2. 周六下午, 0%(0人), 3. 周日上午, 50%(1人)]", results.toString());
        assertEquals("最多选2项", text(head, R.id.item_jiaxiao_vote_top_choosecount));
        detail.finish();

        detail = open(notices, "元旦放假时间");
        rows(detail, "元旦放假时间");
        View bar = detail.findViewById(R.id.jiaxiao_details_buttom);
        EditText input = (EditText) detail.findViewById(R.id.jiaxiao_details_buttom_et);
        // A non-author may comment once, so the input bar is shown until that comment is made.
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("您只能评论一条且不可修改删除", input.getHint().toString());
        input.setText("收到，二年级1班也会通知到。");
        detail.findViewById(R.id.jiaxiao_details_buttom_commit).performClick();
        app.waitUntil("the comment", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the one allowed comment the bar is hidden.
        assertEquals(View.GONE, bar.getVisibility());
        // The server enforces the one-comment limit even when the UI is bypassed.
        assertEquals("-1 您只能评论一条", Screens.call(app, detail, "comment/add", "content", "再补充一句",
                "content_id", "3", "function_id", "1"));
        // Replying to comments is also refused for anyone but the notice's publisher.
        assertEquals("-1 只有发布人可以回复评论", Screens.call(app, detail, "comment/reply", "comment_id", "1", "content", "好的",
                "content_id", "3", "function_id", "1"));
    }
}
