/*
 * Tests choosing, paging, saving and downloading pictures, videos and attachments under
 * Robolectric with native graphics. setUp clears FileProvider's static folder cache, marks
 * external storage as mounted and fills a DeviceMediaStore with three pictures and one video. The
 * photo picker lists those three pictures newest first, after a camera cell at position 0, so its
 * grid has 4 cells. A notice flow must call openPublish() before send(), because send() waits on
 * the notices list that openPublish() keeps. The pickers hand their results back through
 * Screens.returnResult. The downloader test uploads a file first and then starts DownLoaderService
 * with the extras an exercise's attachment uses.
 */
package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.AnnouncementListActivity_;
import cn.alvarel.alvarel2bv3.activity.FileWebViewActivity_;
import cn.alvarel.alvarel2bv3.activity.ImgChooseActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.JiaXiaoChooseTargetActivity_;
import cn.alvarel.alvarel2bv3.activity.JiaXiaoDetailsActivity_;
import cn.alvarel.alvarel2bv3.activity.JiaXiaoPublishActivity_;
import cn.alvarel.alvarel2bv3.activity.SportPublishActivity_;
import cn.alvarel.alvarel2bv3.adapter.fragmentadapter.ViewPager;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.photopick.VideoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.UploadFileModel;
import cn.alvarel.alvarel2bv3.service.DownLoaderService;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static cn.alvarel.alvarel2bv3.Screens.childWith;
import static cn.alvarel.alvarel2bv3.Screens.clickInPopup;
import static cn.alvarel.alvarel2bv3.Screens.layout;
import static cn.alvarel.alvarel2bv3.Screens.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pictures and files. Pictures and videos are chosen from the device's media store (DeviceMediaStore) for a
 * home-school notice (通知公告, signed in as 王芳 at 实验小学) and for an activity, paged through, saved and opened from
 * the sent notice; an exercise's attachment is downloaded in the background.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesAndFilesTest {

    private AppDriver app;
    /**
     * Set by openPublish and used again by send to wait for the list to grow from 3 rows to 4 and
     * to find the sent notice.
     */
    private RecyclerView notices;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // Cleared both before the app shares any file and again after it stops, so that no test
        // resolves paths under another test's storage folder.
        forgetFileProviderRoots();
        // External storage is reported as mounted for the whole test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the device's gallery: two albums of pictures (newest last here) and a video
        DeviceMediaStore media = DeviceMediaStore.install();
        // Each entry gives the collection, the path under storage, the MIME type, the date added
        // in seconds and the bytes; the pictures are 64×48, 48×64 and 64×64.
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/IMG_20240301_081500.jpg", "image/jpeg",
                1709252100, picture(64, 48, Bitmap.CompressFormat.JPEG));
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/WeiXin/mmexport1709371200000.png", "image/png",
                1709371200, picture(48, 64, Bitmap.CompressFormat.PNG));
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/IMG_20240303_160210.jpg", "image/jpeg",
                1709452930, picture(64, 64, Bitmap.CompressFormat.JPEG));
        media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/VID_20240304_100000.mp4", "video/mp4", 1709517600,
                "班会视频".getBytes("UTF-8"));
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
        forgetFileProviderRoots();
    }

    /**
     * FileProvider keeps the folders it shares (resolved once, e.g. the external storage) for the process; each test
     * has its own external storage folder, so none may find another's.
     */
    private static void forgetFileProviderRoots() throws Exception {
        // Reads the private static map by reflection; its keys are authorities and its values are
        // their resolved folders.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    private static byte[] picture(int width, int height, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap of the given size, encoded at quality 90 in the given format.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    private JiaXiaoPublishActivity_ openPublish() {
        // Starts the notice list as the given user with function "1" and waits for its 3 notices
        // before it opens the publish popup.
        AnnouncementListActivity_.intentBuilder(app.signIn("wangfang", "k12pass", 1)).extra("function", "1").start();
        Activity list = app.waitForActivity(AnnouncementListActivity_.class);
        notices = (RecyclerView) list.findViewById(R.id.jiaxiao_index_rv);
        app.waitUntil("the notices", () -> notices.getAdapter() != null && notices.getAdapter().getItemCount() == 3);
        list.findViewById(R.id.topbar_right_icon).performClick();
        clickInPopup(R.id.pop_one);
        return app.waitForActivity(JiaXiaoPublishActivity_.class);
    }

    /** The grid of a picker once the media store's items are listed. */
    private RecyclerView grid(Activity picker, int items) {
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.img_recycler);
        // The listing is asynchronous, so the test waits for the exact cell count before it lays
        // out the grid.
        app.waitUntil(items + " items listed", () -> grid.getAdapter().getItemCount() == items);
        return layout(grid);
    }

    @Test
    public void choosesPicturesFromTheDeviceAndPagesThroughThem() {
        JiaXiaoPublishActivity_ publish = openPublish();
        publish.findViewById(R.id.jiaxiao_publish_target_select_img).performClick();
        PhotoPickerActivity_ picker = app.waitForActivity(PhotoPickerActivity_.class);
        RecyclerView grid = grid(picker, 4);
        assertEquals("选择图片", ((TextView) picker.findViewById(R.id.topbar_center_title)).getText().toString());
        // Finishing with nothing selected shows a toast and stays on the picker.
        picker.getRightIcon().performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        // Cell 1 is the newest picture and cell 3 the oldest, because cell 0 is the camera.
        grid.getChildAt(1).findViewById(R.id.cb_photo).performClick();
        grid.getChildAt(3).findViewById(R.id.cb_photo).performClick();
        // The finish control shows the count selected out of a limit of 20.
        assertEquals("完成(2/20)", picker.getRightIcon().getText().toString());
        picker.getRightIcon().performClick();
        returnResult(app, publish, picker);

        RecyclerView pictures = layout((RecyclerView) publish.findViewById(R.id.jiaxiao_publish_imgs_recyclerview));
        // Two chosen pictures give 3 items in the publish screen's picture list.
        assertEquals(3, pictures.getAdapter().getItemCount());
        pictures.getChildAt(1).performClick();
        PhotoPagerActivity_ pager = app.waitForActivity(PhotoPagerActivity_.class);
        assertEquals(Arrays.asList("file://" + stored("DCIM/Camera/IMG_20240303_160210.jpg"),
                "file://" + stored("DCIM/Camera/IMG_20240301_081500.jpg")), pager.getIntent().getStringArrayListExtra("files"));
        TextView count = (TextView) pager.findViewById(R.id.pic_count_tv);
        assertEquals("2/2", count.getText().toString());
        // Unsent pictures have no save control; the sent notice's pager shows 保存 there instead.
        assertEquals(View.GONE, pager.getRightIcon().getVisibility());
        ((ViewPager) pager.findViewById(R.id.photo_view_pager)).setCurrentItem(0);
        assertEquals("1/2", count.getText().toString());

        // turning left takes the top left corner to the bottom left
        View page = ((ViewPager) pager.findViewById(R.id.photo_view_pager)).getChildAt(0);
        ImageView photo = (ImageView) page.findViewById(R.id.photoView);
        // A 4×2 bitmap with red at (0,0). Turning it left gives a 2×4 bitmap, and the red pixel
        // lands at (0, 3), that is at height minus 1.
        Bitmap marked = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        marked.setPixel(0, 0, Color.RED);
        photo.setImageBitmap(marked);
        page.findViewById(R.id.rotateLeft).performClick();
        Bitmap turned = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(Color.RED, turned.getPixel(0, turned.getHeight() - 1));
    }

    @Test
    public void takesAPhotoWithTheCameraInThePicker() throws Exception {
        JiaXiaoPublishActivity_ publish = openPublish();
        publish.findViewById(R.id.jiaxiao_publish_target_select_img).performClick();
        PhotoPickerActivity_ picker = app.waitForActivity(PhotoPickerActivity_.class);
        // Cell 0 is the camera; with nothing that handles ACTION_IMAGE_CAPTURE, the picker only
        // shows a toast.
        grid(picker, 4).getChildAt(0).findViewById(R.id.iv_photo).performClick();
        assertEquals("无法打开相机", ShadowToast.getTextOfLatestToast());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera2";
        camera.activityInfo.name = "com.android.camera.CaptureActivity";
        shadowOf(picker.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        grid(picker, 4).getChildAt(0).findViewById(R.id.iv_photo).performClick();
        Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Other screens may have been started for a result first, so those are skipped until the
        // capture intent comes up.
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction())) {
            capture = shadowOf(picker).getNextStartedActivityForResult().intent;
        }
        // the camera app writes the photo where it was asked to
        try (OutputStream out = picker.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(picture(80, 60, Bitmap.CompressFormat.JPEG));
        }
        // After the photo is written, the grid grows to 5 cells, and the new photo, being the
        // newest, is cell 1.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        grid(picker, 5).getChildAt(1).findViewById(R.id.cb_photo).performClick();
        picker.getRightIcon().performClick();
        String taken = shadowOf(picker).getResultIntent().getStringArrayListExtra("SELECTED_PHOTOS").get(0);
        // A width of 80 shows that the returned path is the photo written above; it must also have
        // been passed to the media scanner.
        assertEquals(80, BitmapFactory.decodeFile(taken).getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(taken));
    }

    private static String stored(String path) {
        // The path of a seeded media item under the current test's external storage folder.
        return new File(Environment.getExternalStorageDirectory(), path).getPath();
    }

    /** Chooses the class 一年级2班, writes the text and sends the notice; gives its detail opened from the list. */
    private JiaXiaoDetailsActivity_ send(JiaXiaoPublishActivity_ publish, String content) {
        ((EditText) publish.findViewById(R.id.jiaxiao_publish_edit_view)).setText(content);
        publish.findViewById(R.id.jiaxiao_publish_target_layout).performClick();
        JiaXiaoChooseTargetActivity_ targets = app.waitForActivity(JiaXiaoChooseTargetActivity_.class);
        ExpandableListView classes = (ExpandableListView) targets.findViewById(R.id.choose_target);
        // The target list is ready once it shows 5 entries; 一年级2班 is then clicked as an item.
        app.waitUntil("the classes", () -> classes.getAdapter() != null && classes.getCount() == 5);
        View second = childWith(classes, "一年级2班");
        classes.performItemClick(second, classes.indexOfChild(second), 0);
        targets.getRightIcon().performClick();
        returnResult(app, publish, targets);
        publish.getRightIcon().performClick();
        app.waitUntil("the notice published", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // Needs the notices list that openPublish kept; the notice that was sent is the fourth
        // row.
        app.waitUntil("the list read again", () -> notices.getAdapter().getItemCount() == 4);
        childWith(notices, content).performClick();
        return app.waitForActivity(JiaXiaoDetailsActivity_.class);
    }

    /** The notice itself (the first row) on its detail screen, once shown. */
    private View head(JiaXiaoDetailsActivity_ detail) {
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.jiaxiao_details_recyclerview);
        // Waits for at least one row, because the detail loads its rows asynchronously.
        app.waitUntil("the notice", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        return layout(rows).getChildAt(0);
    }

    @Test
    public void savesThePictureAndDownloadsTheVideoOfASentNotice() throws Exception {
        JiaXiaoPublishActivity_ publish = openPublish();
        publish.findViewById(R.id.jiaxiao_publish_target_select_img).performClick();
        PhotoPickerActivity_ picker = app.waitForActivity(PhotoPickerActivity_.class);
        // Cell 2 is the WeiXin PNG, which is 48 wide; the width checked later confirms the saved
        // picture is this one.
        grid(picker, 4).getChildAt(2).findViewById(R.id.cb_photo).performClick();
        picker.getRightIcon().performClick();
        returnResult(app, publish, picker);
        publish.findViewById(R.id.jiaxiao_publish_target_select_video).performClick();
        VideoPickerActivity_ videos = app.waitForActivity(VideoPickerActivity_.class);
        videos.getRightIcon().performClick();
        assertEquals("请选择视频", ShadowToast.getTextOfLatestToast());
        // The video picker has no camera cell, so its only cell is the seeded video.
        grid(videos, 1).getChildAt(0).findViewById(R.id.iv_photo).performClick();
        videos.getRightIcon().performClick();
        returnResult(app, publish, videos);
        View head = head(send(publish, "一年级2班家长：上周班会的照片和视频，请查看。"));

        layout((RecyclerView) head.findViewById(R.id.item_jiaxiao_details_imgs)).getChildAt(0).performClick();
        PhotoPagerActivity_ pager = app.waitForActivity(PhotoPagerActivity_.class);
        assertEquals("1/1", ((TextView) pager.findViewById(R.id.pic_count_tv)).getText().toString());
        assertEquals("保存", pager.getRightIcon().getText().toString());
        pager.getRightIcon().performClick();
        app.waitUntil("the picture saved", () -> "图片下载成功".equals(ShadowToast.getTextOfLatestToast()));
        String name = pager.getIntent().getStringArrayListExtra("files").get(0);
        // The saved file is named after the last segment of the picture's URL, and its server key
        // is the part from "upload/" on; for ".../upload/a/b.png" that is "b.png" and
        // "upload/a/b.png".
        File saved = new File(Utils.getAttachmentDir(pager), name.substring(name.lastIndexOf('/') + 1));
        String key = name.substring(name.indexOf("upload/"));
        assertEquals(app.server.data().getAsJsonObject("files").get(key).getAsLong(), saved.length());
        assertEquals(48, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        // Three pictures were seeded, so a count of 4 shows that the saved picture was added to
        // the media store.
        assertEquals(4, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));

        layout((RecyclerView) head.findViewById(R.id.item_jiaxiao_details_others)).getChildAt(0).performClick();
        FileWebViewActivity_ viewer = app.waitForActivity(FileWebViewActivity_.class);
        assertEquals("VID_20240304_100000.mp4", ((TextView) viewer.findViewById(R.id.topbar_center_title)).getText().toString());
        viewer.getRightIcon().performClick();
        // The download starts only after its confirmation, and then the app hands the file to a
        // viewer with ACTION_VIEW.
        Screens.confirm("确定下载该文件?");
        Intent open = started(Intent.ACTION_VIEW);
        assertEquals("video/mp4", open.getType());
        // The viewer gets read permission on the file's URI, and the file holds the video's seeded
        // bytes.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("班会视频", new String(Files.readAllBytes(new File(Utils.getAttachmentDir(viewer), "VID_20240304_100000.mp4").toPath()), "UTF-8"));
    }

    @Test
    public void choosesAPictureForAnActivityAlbumByAlbum() {
        // Opens the activity publish screen with type 1, whose picture chooser lists media by
        // album.
        SportPublishActivity_.intent(app.signIn()).extra("type", 1).start();
        SportPublishActivity_ publish = app.waitForActivity(SportPublishActivity_.class);
        publish.findViewById(R.id.linear_add_img).performClick();
        ImgChooseActivity_ chooser = app.waitForActivity(ImgChooseActivity_.class);
        RecyclerView grid = grid(chooser, 4);
        chooser.findViewById(R.id.tv_preview).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        chooser.findViewById(R.id.tv_album_ar).performClick();
        ListView albums = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_ablum_ar);
        // Each album row gives a name and a count, so the rows are all pictures, Camera and
        // WeiXin, and position 2 is WeiXin.
        assertEquals("[所有图片, 3张, Camera, 2张, WeiXin, 1张]", AppDriver.texts(layout(albums)).toString());
        albums.performItemClick(albums.getChildAt(2), 2, 2);
        assertEquals("WeiXin", ((TextView) chooser.findViewById(R.id.tv_album_ar)).getText().toString());
        // Picking the WeiXin album narrows the grid to its one picture.
        grid = grid(chooser, 1);
        grid.getChildAt(0).findViewById(R.id.cb_photo).performClick();
        // This chooser's limit is 15, unlike the 20 of the notice picker.
        assertEquals("完成(1/15)", chooser.getRightIcon().getText().toString());

        chooser.findViewById(R.id.tv_preview).performClick();
        PhotoPagerActivity_ preview = app.waitForActivity(PhotoPagerActivity_.class);
        String picture = stored("Pictures/WeiXin/mmexport1709371200000.png");
        assertEquals(Arrays.asList("file://" + picture), preview.getIntent().getStringArrayListExtra("files"));
        // Finishing returns the one selection, and the publish screen shows the count.
        chooser.getRightIcon().performClick();
        returnResult(app, publish, chooser);
        assertEquals("1", ((TextView) publish.findViewById(R.id.img_num)).getText().toString());
    }

    /** Uploads a file to the file server as the app does when a teacher publishes it; gives its key there. */
    private String upload(Activity screen, File file) {
        // A one-element array so that the callback can hand back the key; the test then waits
        // until it is set.
        String[] key = new String[1];
        RequestFactory.createUploadRequest(screen).file(file.getPath()).build().upload(new NormalCallBack<BaseModel<UploadFileModel>>() {
            @Override
            public void onSuccess(BaseModel<UploadFileModel> result) {
                key[0] = result.getData().getUrl();
            }

            @Override
            public void onFail(ws_ret ret) {
                throw new AssertionError(ret.getMsg());
            }
        });
        app.waitUntil("the upload", () -> key[0] != null);
        return key[0];
    }

    /** The download an exercise's attachment asks for (LianxiGradeDetailFragment.downloadAttachment). */
    private static Intent attachmentDownload(Activity screen, String name, String type, String address) {
        // DOWN_URL is the address made absolute by Utils.getFullUrl; the file is saved into the
        // attachment folder under DOWN_FILE_NAME.
        return new Intent(screen, DownLoaderService.class).putExtra("DOWN_NAME", name).putExtra("file_type", type)
                .putExtra("DOWN_URL", Utils.getFullUrl(screen, address)).putExtra("DOWN_PATH", Utils.getAttachmentDir(screen))
                .putExtra("DOWN_FILE_NAME", name).putExtra("only_key", System.currentTimeMillis());
    }

    @Test
    public void downloadsAnAttachmentInTheBackgroundAndTellsWhenItFails() throws Exception {
        IndexActivity_ index = app.signIn();
        File handout = new File(index.getCacheDir(), "两位数加减法讲义.ppt");
        Files.write(handout.toPath(), "第三单元 两位数加减法".getBytes("UTF-8"));
        // Uploads a real file first so that the first download has something to fetch.
        String key = upload(index, handout);
        AppServices services = new AppServices(DownLoaderService.class);
        NotificationManager notifications = (NotificationManager) index.getSystemService(Context.NOTIFICATION_SERVICE);

        index.startService(attachmentDownload(index, "两位数加减法讲义.ppt", "ppt", key));
        File saved = new File(Utils.getAttachmentDir(index), "两位数加减法讲义.ppt");
        // On success the toast gives the name, 下载成功: and the saved path.
        services.waitUntil(app, "the download", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals(
                "两位数加减法讲义.ppt下载成功:" + saved.getPath()));
        assertEquals("第三单元 两位数加减法", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        app.waitUntil("the notification to open it", () -> notification(notifications, "点击打开") != null);
        Intent open = shadowOf(notification(notifications, "点击打开").contentIntent).getSavedIntent();
        // Tapping the finished download's notification opens the file with ACTION_VIEW and the
        // PowerPoint MIME type.
        assertEquals(Intent.ACTION_VIEW + " application/vnd.ms-powerpoint", open.getAction() + " " + open.getType());

        // This key was never uploaded, so the download fails: a toast and a notification, and no
        // file is left behind.
        index.startService(attachmentDownload(index, "第四单元讲义.ppt", "ppt", "upload/s1/99-unit4.ppt"));
        services.waitUntil(app, "the failure", () -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(notification(notifications, "下载失败，请重试") != null);
        assertFalse(new File(Utils.getAttachmentDir(index), "第四单元讲义.ppt").exists());
    }

    /** The notification shown with this text, or null. */
    private static Notification notification(NotificationManager notifications, String text) {
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            // Compares String.valueOf of the text, so a notification with no text is compared as
            // "null" instead of throwing.
            if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return notification;
            }
        }
        return null;
    }

    /** The next screen the app starts with this action (another app's, as a viewer of a file). */
    private Intent started(String action) {
        Intent[] found = new Intent[1];
        app.waitUntil("a screen for " + action, () -> {
            Intent next;
            // Drains every screen started since the last poll and keeps the last one with this
            // action; the others are dropped.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (action.equals(next.getAction())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private int count(android.net.Uri collection) {
        // The cursor is closed by try-with-resources once its row count has been read.
        try (android.database.Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(collection, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
