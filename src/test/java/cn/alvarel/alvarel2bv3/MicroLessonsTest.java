/*
 * Drives the app's micro-lesson flows under Robolectric and checks both the screens and the data
 * the server keeps under its "weike" module. setUp signs in before each test and tearDown stops
 * the driver. Screens are reached in one of two ways: choose() goes through the subject dialog, as
 * the exercise analysis does, or a screen is started directly with the extras a caller would hand
 * it. Server state is read back through weikes() and relation(). A test notes the lesson count
 * before an action, so the new lesson is found at that old size as an index.
 */
package cn.alvarel.alvarel2bv3;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import cn.alvarel.alvarel2bv3.activity.AddWeiKeActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.ReleaseWeiKeChengActivity_;
import cn.alvarel.alvarel2bv3.activity.VideoPlayActivity_;
import cn.alvarel.alvarel2bv3.activity.WeiKeChengActivity_;
import cn.alvarel.alvarel2bv3.activity.WeiKePlayActivity_;
import cn.alvarel.alvarel2bv3.activity.WeiKePlayLocalActivity_;
import cn.alvarel.alvarel2bv3.activity.WeiKeStemActivity_;
import cn.alvarel.alvarel2bv3.response.DaoxueDetailDetailsModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;
import cn.alvarel.alvarel2bv3.response.LianxiDetailNetModel;
import cn.alvarel.alvarel2bv3.widget.SelectSubjectDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Micro-lessons of an exercise's question, from the exercise analysis's 加入微课程 choices (从微课库选择, 添加链接,
 * 拍摄讲解; the video picker's and the pen recording's hand-ons as those screens start them), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MicroLessonsTest {

    /**
     * HTML title of question 3; choose() stores it as the question's detail, and the add and
     * recording screens get it as their "title" extra.
     */
    private static final String STEM = "<p>计算：45 + 28 = ？请写出竖式计算过程。</p>";

    private AppDriver app;
    /**
     * Home screen after sign-in, used as the context that starts screens and as the host of the
     * subject dialog.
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

    @Test
    public void libraryListsTheClassesMicroLessonsAndFiltersThemByKnowledgePoint() {
        WeiKeChengActivity_ library = openLibrary();
        assertEquals("微课程", library.getTitleView().getText().toString());
        // The filter title reads 全部知识点 only once the knowledge points have arrived, so the rows
        // are read after that.
        app.waitUntil("the knowledge points", () -> "全部知识点".equals(text(library, R.id.wkc_rl_title)));
        RecyclerView list = TeachingScreens.list(app, library, R.id.wkc_rv_recyclerview, 3);
        assertEquals(3, list.getAdapter().getItemCount());
        // the newest first: the class's own and its grade's, with the teacher's own marked
        assertEquals(Arrays.asList("我的", "两位数加两位数（进位）竖式计算", "知识点：两位数加减法", "李明", time(1772950000)),
                AppDriver.texts(list.getChildAt(0)));
        // The second row is not the teacher's own, so it has no leading 我的 and one text fewer than
        // the first row.
        assertEquals(Arrays.asList("认识钟表：整时和半时", "知识点：认识钟表", "王芳", time(1772780000)),
                AppDriver.texts(list.getChildAt(1)));

        // The filter opens a popup window; its content view holds the knowledge-point list, laid
        // out so that its rows exist to be read.
        library.findViewById(R.id.rl_all_knowledge).performClick();
        RecyclerView points = Screens.layout((RecyclerView) org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wkc_pop_rv));
        // The second entry is the single character built from that code point, compared as it is.
        assertEquals("[全部知识点, " + new String(Character.toChars(0xe60b)) + ", 凑十法, 两位数加减法, 认识钟表]",
                AppDriver.texts(points).toString());
        Screens.childWith(points, "认识钟表").performClick();
        // Picking a point reloads the library, so this waits for the one matching lesson before it
        // checks the title.
        app.waitUntil("the lessons of 认识钟表", () -> ((RecyclerView) library.findViewById(R.id.wkc_rv_recyclerview))
                .getAdapter().getItemCount() == 1);
        assertEquals("认识钟表", text(library, R.id.wkc_rl_title));
        assertTrue(AppDriver.texts(Screens.layout(library.findViewById(R.id.wkc_rv_recyclerview))).contains("认识钟表：整时和半时"));
    }

    @Test
    public void aLessonChosenFromTheLibraryIsReleasedForTheQuestion() {
        WeiKeChengActivity_ library = openLibrary();
        RecyclerView list = TeachingScreens.list(app, library, R.id.wkc_rv_recyclerview, 3);
        Screens.childWith(list, "9加几：用凑十法口算").performClick();
        ReleaseWeiKeChengActivity_ release = app.waitForActivity(ReleaseWeiKeChengActivity_.class);
        // The release screen shows its heading, the question number and the chosen lesson's name.
        assertTrue(texts(release).containsAll(Arrays.asList("添加微课", "第3题", "9加几：用凑十法口算")));
        // its pictures are on the file server
        assertEquals(app.server.url("/file/") + "question/s1/wk-0001-question.jpg", release.getIntent().getStringExtra("image"));
        assertEquals(app.server.url("/file/") + "question/s1/wk-0001-cover.jpg", release.getIntent().getStringExtra("cover"));

        // The play control opens a WebView player whose URL carries the lesson uuid as its id.
        release.findViewById(R.id.tv_video_start).performClick();
        WeiKePlayActivity_ play = app.waitForActivity(WeiKePlayActivity_.class);
        assertEquals("http://b.edu-platform.example/app/wmplayer/app_wmplayer?id=wk-0001",
                shadowOf((WebView) play.findViewById(R.id.webview)).getLastLoadedUrl());

        // Releasing closes both the release screen and the library behind it, and stores the
        // lesson-question relation.
        release.findViewById(R.id.topbar_right_icon).performClick();
        app.waitUntil("the lesson released", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(release.isFinishing() && library.isFinishing());
        assertTrue(relation("wk-0001", "q-1-3"));
    }

    @Test
    public void aLinkIsAddedToTheQuestionButNotAnEmptyOne() {
        choose(R.id.tv_add_url);
        AddWeiKeActivity_ add = app.waitForActivity(AddWeiKeActivity_.class);
        assertEquals("第3题", text(add, R.id.tv_question_num));
        // A link add shows the URL field and hides the video frame, the reverse of the local-video
        // case.
        assertTrue(add.findViewById(R.id.et_url).isShown() && !add.findViewById(R.id.fl_video).isShown());
        int lessons = weikes().size();
        // With the URL empty, the release only shows a toast, and the lesson count must stay as it
        // was.
        add.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("请添加链接地址", ShadowToast.getTextOfLatestToast());
        assertEquals(lessons, weikes().size());

        ((EditText) add.findViewById(R.id.et_url)).setText("http://video.school-media.example/math/45-28.html");
        add.findViewById(R.id.topbar_right_icon).performClick();
        app.waitUntil("the link added", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(add.isFinishing());
        // The new lesson is appended, so it sits at the old count as an index.
        JsonObject lesson = weikes().get(lessons).getAsJsonObject();
        // In these tests a link is stored with source 2, a local video with source 1 and a
        // recording with source 0.
        assertEquals(2, lesson.get("source").getAsInt());
        assertEquals("http://video.school-media.example/math/45-28.html", lesson.get("file_url").getAsString());
        assertTrue(relation(lesson.get("uuid").getAsString(), "q-1-3"));

        // the class's library shows it first, as the teacher's own
        RecyclerView list = TeachingScreens.list(app, openLibrary(), R.id.wkc_rv_recyclerview, 4);
        assertEquals(Arrays.asList("我的", "李明"), AppDriver.texts(list.getChildAt(0)).subList(0, 2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the screens decode the pictures they show from their files
    public void aLocalVideoIsUploadedAndPlaysFromTheFileServer() throws Exception {
        // A 4096-byte file stands for the picked video; its length is compared with the size the
        // server records.
        File video = new File(file(java.nio.file.Files.createTempDirectory("weike").toFile(), "weike.mp4", 4096));
        // Builds the single-entry list that the add screen reads under "entity" when from_type is
        // 4.
        JiaXiaoPublishModel.AttachmentEntity chosen = new JiaXiaoPublishModel.AttachmentEntity();
        chosen.setPath(video.getPath());
        chosen.setName(video.getName());
        chosen.setSize(String.valueOf(video.length()));
        chosen.setType(0);
        ArrayList<JiaXiaoPublishModel.AttachmentEntity> entity = new ArrayList<>(Arrays.asList(chosen));
        AddWeiKeActivity_ add = openAdd(new Intent().putExtra("from_type", 4).putExtra("entity", entity));
        // A video add shows the video frame and hides the URL field.
        assertTrue(add.findViewById(R.id.fl_video).isShown() && !add.findViewById(R.id.et_url).isShown());
        int lessons = weikes().size();
        add.findViewById(R.id.topbar_right_icon).performClick();
        app.waitUntil("the video added", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject lesson = weikes().get(lessons).getAsJsonObject();
        assertEquals(1, lesson.get("source").getAsInt());
        // local_key names the uploaded file, and the files module maps that key to its byte size,
        // which must be 4096.
        String key = lesson.get("local_key").getAsString();
        assertEquals(video.length(), app.server.module("files").get(key).getAsLong());

        // as the exercise analysis plays a lesson of source 1: from the file server, in place
        WeiKePlayLocalActivity_.getIntentBuilder(index).extra("url", app.server.url("/file/") + "/" + key).start();
        WeiKePlayLocalActivity_ local = app.waitForActivity(WeiKePlayLocalActivity_.class);
        assertEquals("微课播放", local.getTitleView().getText().toString());
        assertEquals(app.server.url("/file/") + "/" + key, playing(local, R.id.iv_video_bg));

        // a video of the file server played on its own, full screen
        index.startActivity(new Intent(index, VideoPlayActivity_.class).putExtra("uri", key).putExtra("name", "45+28竖式讲解"));
        VideoPlayActivity_ full = app.waitForActivity(VideoPlayActivity_.class);
        assertEquals(app.server.url("/file/") + key, playing(full, R.id.jc_daoxue_timu_video));
        assertTrue(AppDriver.texts(full.findViewById(R.id.jc_daoxue_timu_video)).contains("45+28竖式讲解"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRecordingIsUploadedAsTheQuestionsLessonAndReleased() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("weike").toFile();
        // Extras as a finished pen recording hands them over: a folder, 2048 bytes of voice, 512
        // bytes of strokes, a cover, the question picture used also as the background, and 95000
        // ms of recording time.
        Intent recording = new Intent(index, ReleaseWeiKeChengActivity_.class).putExtra("type", 100)
                .putExtra("VIDEO_RECORD_FILE_FOLDER_PATH", dir.getPath())
                .putExtra("VIDEO_RECORD_FILE_MP3_PATH", file(dir, "voice.mp3", 2048))
                .putExtra("VIDEO_RECORD_FILE_TXT_PATH", file(dir, "strokes.txt", 512))
                .putExtra("VIDEO_RECORD_FILE_IMAGE_PATH", picture(dir, "cover.jpg"))
                .putExtra("VIDEO_RECORD_FILE_QUESTION_IMAGE_PATH", picture(dir, "question.jpg"))
                .putExtra("VIDEO_RECORD_FILE_BGIMAGE_PATH", picture(dir, "question.jpg"))
                .putExtra("VIDEO_RECORD_TIME", 95000L)
                .putExtra("exercise_id", "1").putExtra("number", "3").putExtra("class_id", "2").putExtra("grade_id", "")
                .putExtra("title", STEM).putExtra("course_id", "2").putExtra("uuid", "q-1-3");
        int lessons = weikes().size();
        // Keeps the original handler so that the replacement can pass every later call through to
        // it.
        schoolserver.SchoolServer.Api add = app.server.api("weike_new/add");
        // A one-element array, because the lambda can only capture an effectively final variable
        // but must flip this flag.
        boolean[] noId = {true};
        // The first add call gets an empty JSON object, that is a commit with no id; every later
        // call is handled as usual.
        app.server.api("weike_new/add", call -> {
            if (noId[0]) {
                noId[0] = false;
                return new JsonObject();
            }
            return add.handle(call);
        });
        index.startActivity(recording);
        ReleaseWeiKeChengActivity_ release = app.waitForActivity(ReleaseWeiKeChengActivity_.class);
        // the first commit gives no id: reload commits the files uploaded, without uploading them again
        app.waitUntil("the reload offered", () -> release.findViewById(R.id.tv_relaod).isShown());
        // The file count before the reload; it must not grow, which shows the reload sends no
        // files again.
        int files = app.server.module("files").size();
        release.findViewById(R.id.tv_relaod).performClick();
        // The upload is done once the lesson exists, the progress dialog is closed and the play
        // control is shown.
        app.waitUntil("the recording uploaded", () -> weikes().size() == lessons + 1
                && !release.progressDialog.isShowing() && release.findViewById(R.id.tv_video_start).isShown());
        JsonObject lesson = weikes().get(lessons).getAsJsonObject();
        assertEquals(0, lesson.get("source").getAsInt());
        // 95000 ms of recording is stored as 95, that is 95000 / 1000 seconds.
        assertEquals(95, lesson.get("voice_size").getAsInt());
        // Each key that the lesson refers to must name a file that the server holds.
        for (String key : new String[]{"file_key", "voice_key", "image"}) {
            assertTrue(key, app.server.module("files").has(lesson.get(key).getAsString()));
        }
        assertEquals(files, app.server.module("files").size());
        assertEquals("第3题", text(release, R.id.tv_question_num));

        release.findViewById(R.id.topbar_right_icon).performClick();
        app.waitUntil("the lesson released", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(relation(lesson.get("uuid").getAsString(), "q-1-3"));

        // a recording without its strokes closes the screen
        index.startActivity(recording.putExtra("VIDEO_RECORD_FILE_TXT_PATH", (String) null));
        assertTrue(app.waitForActivity(ReleaseWeiKeChengActivity_.class).isFinishing());
    }

    @Test
    public void theStemPageShowsTheQuestionToRecordOver() {
        choose(R.id.tv_video_transcribe);
        WeiKeStemActivity_ stem = app.waitForActivity(WeiKeStemActivity_.class);
        // The transcribe way opens the stem page with from_type 2.
        assertEquals(2, stem.getIntent().getIntExtra("from_type", 0));
        assertEquals(Arrays.asList(getString(R.string.cancel), "添加题干", "下一步"),
                AppDriver.texts(stem.findViewById(R.id.all_topbar)));
        WebView page = (WebView) stem.findViewById(R.id.mStemWebView);
        assertEquals("file:///android_asset/WeiKeHtml.html", shadowOf(page).getLastLoadedUrl());
        // Firing onPageFinished by hand makes the page's client load fillContent with STEM quoted
        // as a JSON string.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals("javascript:fillContent(" + org.json.JSONObject.quote(STEM) + ")", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void lessonsAreDeletedByTheirAuthorsAndAddedToAQuestionOnce() {
        // Screens.call answers with the code and the message joined by a space; -1 is a refusal
        // and 1 is success.
        assertEquals("-1 只能删除自己添加的微课", Screens.call(app, index, "weike_new/del", "uuid", "wk-0002"));
        assertEquals("-1 该题已添加此微课", Screens.call(app, index, "weike_new/add_question_relation",
                "weike_uuid", "wk-0003", "question_uuid", "q-1-1", "modules_id", "14", "exercise_id", "1"));
        // A URL with no scheme is refused by the add call itself, not only by the add screen.
        assertEquals("-1 链接地址格式不正确", Screens.call(app, index, "weike_new/add",
                "course_id", "2", "class_id", "2", "source", "2", "file_url", "video.school-media.example"));
        assertEquals("1 成功", Screens.call(app, index, "weike_new/del", "uuid", "wk-0003"));
        // Deleting a lesson removes its question relations as well as the lesson.
        assertTrue(!relation("wk-0003", "q-1-1") && !weikes().toString().contains("wk-0003"));
    }

    // ---- the way there ----

    /**
     * The exercise analysis's 加入微课程 for question 3 of exercise 1 (一年级2班 数学, as LianxiFenxiFragment opens the
     * dialog with the exercise's questions): the question, 下一步, then the way to add a micro-lesson.
     */
    private void choose(int way) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Builds the question list and the details map through Gson, so the fields are set by
        // their JSON names; the map is keyed by the question uuid.
        java.util.List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity> questions = new ArrayList<>(Arrays.asList(
                gson.fromJson("{\"number\": \"3\", \"uuid\": \"q-1-3\"}", LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity.class)));
        java.util.HashMap<String, DaoxueDetailDetailsModel.ListEntity> details = new java.util.HashMap<>();
        details.put("q-1-3", gson.fromJson("{\"uuid\": \"q-1-3\", \"title\": " + gson.toJson(STEM) + "}", DaoxueDetailDetailsModel.ListEntity.class));
        // Shown on the home screen's fragment manager; the waits below find the dialog's views
        // once it is shown.
        SelectSubjectDialog.newInstance(questions, details, "2", "102", "1", "2", "1").show(index.getFragmentManager(), "");
        app.waitForDialogView(R.id.tv_next).performClick();
        app.waitForDialogView(way).performClick();
    }

    private WeiKeChengActivity_ openLibrary() {
        choose(R.id.tv_weike_library);
        return app.waitForActivity(WeiKeChengActivity_.class);
    }

    /** The add screen as the video picker opens it (from_type 4) for question 3 of exercise 1 after 本地视频. */
    private AddWeiKeActivity_ openAdd(Intent extras) {
        // The caller's extras go first, then the fixed extras of question 3 of exercise 1.
        AddWeiKeActivity_.intentBuilder(index).extras(extras).extra("title", STEM).extra("number", "3")
                .extra("course_id", "2").extra("uuid", "q-1-3").extra("class_id", "2").extra("grade_id", "")
                .extra("mExerciseID", "1").start();
        return app.waitForActivity(AddWeiKeActivity_.class);
    }

    /**
     * Writes size zero bytes, replacing any file of the same name, and returns its path.
     */
    private static String file(File dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file.getPath();
    }

    /**
     * Writes a 320×180 bitmap as a JPEG at quality 70, so the screens have a real picture to
     * decode.
     */
    private static String picture(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(320, 180, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 70, out);
        }
        return file.getPath();
    }

    /**
     * The player's first child is taken as its VideoView; its shadow gives the URI that was set to
     * play.
     */
    private static String playing(android.app.Activity activity, int player) {
        return shadowOf((VideoView) ((JCVideoPlayerStandard) activity.findViewById(player)).getChildAt(0)).getVideoURIString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static java.util.List<String> texts(android.app.Activity activity) {
        return AppDriver.texts(Screens.layout(activity.getWindow().getDecorView()));
    }

    /**
     * Seconds are turned into milliseconds and formatted in the default time zone, the form the
     * library rows show.
     */
    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(seconds * 1000));
    }

    private String getString(int id) {
        return index.getString(id);
    }

    /**
     * The lessons array kept under "s1" in the server's weike module; it is read afresh on each
     * call.
     */
    private com.google.gson.JsonArray weikes() {
        return app.server.module("weike").getAsJsonObject("s1").getAsJsonArray("weikes");
    }

    /**
     * Counts a relation only if it also belongs to exercise 1 and module 14, the values choose()
     * and the test intents use.
     */
    private boolean relation(String weike, String question) {
        for (JsonElement e : app.server.module("weike").getAsJsonObject("s1").getAsJsonArray("relations")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("weike_uuid").getAsString().equals(weike) && r.get("question_uuid").getAsString().equals(question)
                    && r.get("exercise_id").getAsInt() == 1 && r.get("modules_id").getAsInt() == 14) {
                return true;
            }
        }
        return false;
    }
}
