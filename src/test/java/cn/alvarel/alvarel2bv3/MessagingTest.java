/*
 * Drives the app's messaging screens under Robolectric against the server that app.server exposes.
 * The tests cover signing in, the contact and recent-chat lists of the messages tab, one-to-one
 * chats over the chat socket, voice and picture messages, a refused message, an ended session, and
 * group sends to teachers or parents. Every test begins in setUp, which resets EventBus's default
 * instance and builds a fresh AppDriver and AppServices; tearDown stops the services, closes the
 * socket client and then stops the driver. The helpers are meant to run in order: openMessages,
 * then networkUp, then chatWithTeacher, because the socket connects only after the connectivity
 * broadcast. The inner Phone class is a second socket client that signs in over http itself, so a
 * test can read what the server delivers to another user and reply as that user.
 */
package cn.alvarel.alvarel2bv3;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.jiang.com.library.ws_ret;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.LoginOutActivity_;
import cn.alvarel.alvarel2bv3.activity.ParentIsSelectedActivity_;
import cn.alvarel.alvarel2bv3.activity.ParentSelectActivity_;
import cn.alvarel.alvarel2bv3.activity.SocketContactActivity_;
import cn.alvarel.alvarel2bv3.activity.TeaccherGroupSelectActivity_;
import cn.alvarel.alvarel2bv3.activity.TeacherIsSelectActivity_;
import cn.alvarel.alvarel2bv3.activity.TeacherSelectActivity_;
import cn.alvarel.alvarel2bv3.fragment.ImIndexFragment;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.service.GetContactService;
import cn.alvarel.alvarel2bv3.service.GetImOfflineMsgService;
import cn.alvarel.alvarel2bv3.service.WebSocketService;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messaging — the contacts synced into the chat database, recent chats with the offline messages, chats over
 * the socket between 李明 (the app) and 王芳 (the app, or her own phone: a second socket client of the stand-in
 * IM server), and sending to a group of teachers or parents.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * Shared by every helper and by Phone: it signs users in, finds started activities and gives
     * access to the server's url and data.
     */
    private AppDriver app;
    private AppServices services;

    @Before
    public void setUp() throws Exception {
        // screens of earlier tests stay subscribed to the app's EventBus: give this test a bus of its own
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        app = new AppDriver();
        // The three services whose work the tests wait on: the chat socket, the contact sync and
        // the offline-message fetch.
        services = new AppServices(WebSocketService.class, GetContactService.class, GetImOfflineMsgService.class);
    }

    @After
    public void tearDown() throws Exception {
        // The services stop before the socket client is closed, and the driver stops last, after
        // both.
        services.stop();
        WebSocketService.closeClient(true);
        app.stop();
    }

    /**
     * Signs in, lets the services started on signing in run, opens the 消息 tab and gives its view (ImIndexFragment's)
     * once the contacts are synced.
     */
    private View openMessages(String user, int school) {
        // All users share one password; the last argument picks the school, which is 0 for the
        // first teacher and 1 for the second in these tests.
        IndexActivity_ index = app.signIn(user, "k12pass", school);
        ((ViewGroup) index.findViewById(R.id.index_tabs)).getChildAt(1).performClick();
        // A one-element array lets the lambda hand its result out, because a captured local must
        // be effectively final.
        final View[] messages = new View[1];
        services.waitUntil(app, "the teachers", () -> {
            // Each check scans every fragment again, since the fragment and its view may not exist
            // yet; if more than one matches, the last one wins.
            for (Fragment fragment : index.getFragmentManager().getFragments()) {
                if (fragment instanceof ImIndexFragment && fragment.getView() != null) {
                    messages[0] = fragment.getView();
                }
            }
            // The condition holds only once the contact list exists and has rows, so callers get a
            // tab whose contacts are already synced.
            return messages[0] != null && messages[0].findViewById(R.id.country_lvcountry) != null
                    && ((ListView) messages[0].findViewById(R.id.country_lvcountry)).getCount() > 0;
        });
        return messages[0];
    }

    /** The phone's network comes up (Robolectric sends no connectivity broadcast by itself): the socket connects. */
    private void networkUp() {
        // The broadcast is sticky, so a receiver that registers after it is sent still gets it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        services.waitUntil(app, "the chat socket", WebSocketService::isConnected);
    }

    /** Lays the view out on a phone-sized screen and gives its visible texts (icon font glyphs left out). */
    private static List<String> layout(View view) {
        // A 480x1600 screen is measured and laid out exactly. Without this step a ListView or
        // RecyclerView creates no child rows, and their texts would be missing.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        List<String> texts = AppDriver.texts(view);
        // Texts made only of Private Use Area characters (U+E000 to U+F8FF), such as a single icon
        // glyph, are dropped; a name that mixes in ordinary characters is kept.
        texts.removeIf(text -> text.matches("[\\ue000-\\uf8ff]+"));
        return texts;
    }

    /**
     * Lays the list out first so that its children exist, then returns the first direct child
     * whose texts include the text exactly. If no child matches, it fails and lists every text it
     * saw.
     */
    private static View childWithText(ViewGroup list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + AppDriver.texts(list));
    }

    /** Opens the chat with a teacher from the 老师 page. */
    private SocketContactActivity_ chatWithTeacher(View tab, String name) {
        ListView teachers = (ListView) tab.findViewById(R.id.country_lvcountry);
        View item = childWithText(teachers, name);
        // The click goes through the ListView so its item listener runs with the row's adapter
        // position; the id argument is not used by these tests.
        teachers.performItemClick(item, teachers.getPositionForView(item), 0);
        SocketContactActivity_ chat = app.waitForActivity(SocketContactActivity_.class);
        // The chat counts as open once its message list has an adapter, which means the history
        // has been loaded.
        services.waitUntil(app, "the chat's history", () -> chat.findViewById(R.id.lvChatMsg) != null
                && ((ListView) chat.findViewById(R.id.lvChatMsg)).getAdapter() != null);
        return chat;
    }

    /**
     * Puts the text in the input and presses send; an empty string exercises the app's input
     * check.
     */
    private void send(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.imChatInput)).setText(text);
        screen.findViewById(R.id.chat_send_btn).performClick();
    }

    /** Sends a text in the chat and waits for the server's acknowledgement (the item's progress goes). */
    private void sendInChat(SocketContactActivity_ chat, String text) {
        ListView messages = (ListView) chat.findViewById(R.id.lvChatMsg);
        send(chat, text);
        // layout runs first so the rows exist before getChildAt. The new message is taken to be
        // the last row, and its hidden progress bar marks the server's acknowledgement.
        services.waitUntil(app, "the server's acknowledgement", () -> layout(messages).contains(text)
                && messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.progressbar).getVisibility() == View.GONE);
    }

    private void waitForText(View view, String text) {
        services.waitUntil(app, "\"" + text + "\"", () -> layout(view).contains(text));
    }

    @Test
    public void contactsAndOfflineMessagesShowAndAChatOpensWithItsHistory() {
        // User "liming" in school 0 is the sender that Phone later filters by, with id "12".
        View tab = openMessages("liming", 0);
        // The contact list shows a section letter before each group of names, so section headers
        // and names alternate in this exact list.
        assertEquals(List.of("W", "王芳", "Z", "赵强"), layout(tab.findViewById(R.id.country_lvcountry)));
        List<String> parents = layout(tab.findViewById(R.id.expandable_listview));
        // containsAll is used because the parents list also holds other texts, such as child
        // names, that this test does not pin down.
        assertTrue(parents.toString(), parents.containsAll(List.of("行政班", "一年级2班", "二年级1班", "激活3人/共3人")));

        RecyclerView recent = (RecyclerView) tab.findViewById(R.id.im_recent_recyclerview);
        // The recent chats are read only after an offline message has arrived, because those
        // messages are fetched by a service after sign-in.
        waitForText(recent, "李老师，本周四下午的数学教研活动改到三楼会议室。");
        List<String> chats = layout(recent);
        assertTrue(chats.toString(), chats.containsAll(List.of("王芳", "赵小丽", "李老师您好，赵小丽今天发烧了，想请一天假。")));
        ((ViewGroup) childWithText(recent, "王芳")).getChildAt(1).performClick();

        // The recent row's second child opened the chat; the title adds a suffix to the contact's
        // name.
        SocketContactActivity_ chat = app.waitForActivity(SocketContactActivity_.class);
        assertEquals("王芳老师", chat.getCenterTitle().getText().toString());
        ListView messages = (ListView) chat.findViewById(R.id.lvChatMsg);
        // The history must hold exactly three messages, which are the two earlier ones plus the
        // offline one.
        services.waitUntil(app, "the history", () -> messages.getAdapter() != null && messages.getCount() == 3);
        List<String> texts = layout(messages);
        assertTrue(texts.toString(), texts.containsAll(List.of("王老师，期中考试的数学试卷已经印好了，放在教务处。",
                "好的，谢谢李老师，我下午去取。", "李老师，本周四下午的数学教研活动改到三楼会议室。")));
    }

    @Test
    public void aTextSentInAChatReachesTheOtherTeachersPhoneAndTheReplyShows() throws Exception {
        // The second teacher's phone, with user id 11 in school "s1", connects before the app
        // signs in, so the server can deliver to it at once.
        Phone wangfang = new Phone("wangfang", "s1", 11);
        View tab = openMessages("liming", 0);
        networkUp();
        SocketContactActivity_ chat = chatWithTeacher(tab, "王芳");
        ListView messages = (ListView) chat.findViewById(R.id.lvChatMsg);

        // An empty input sends nothing and only shows a toast.
        send(chat, "");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        sendInChat(chat, "王老师，明天的公开课我来听。");
        // Only a fromMsg frame whose sendid is "12" counts; any other frame received before it is
        // dropped.
        assertEquals("王老师，明天的公开课我来听。", wangfang.next("fromMsg", "12").get("data").getAsString());

        // A reply of type 1 with voice length 0, addressed to id 12.
        wangfang.send(12, "欢迎，第三节课在二楼多媒体教室。", 1, 0);
        // The server first confirms the phone's own send with a sendStatus frame, and this test
        // expects its status to be 1.
        assertEquals(1, wangfang.next("sendStatus").get("status").getAsInt());
        waitForText(messages, "欢迎，第三节课在二楼多媒体教室。");
        wangfang.close();

        // the chat service ends with its socket
        services.stop();
        // After services.stop the socket service reports that it is no longer connected.
        assertFalse(WebSocketService.isConnected());
    }

    @Test
    public void aMessageForATeacherAwayIsKeptUntilSheSignsIn() {
        // The second teacher signs in to the app itself, in school 1, and sends while the first
        // teacher is not signed in.
        View tab = openMessages("wangfang", 1);
        networkUp();
        SocketContactActivity_ chat = chatWithTeacher(tab, "李明");
        sendInChat(chat, "李老师，下午的家长会资料放您桌上了。");
        // Signing out ends that session, so the message can only reach the first teacher as an
        // offline message at their next sign-in.
        Utils.logout(chat);

        // tab is reassigned to the new sign-in's messages tab; the one from the earlier session is
        // no longer used.
        tab = openMessages("liming", 0);
        RecyclerView recent = (RecyclerView) tab.findViewById(R.id.im_recent_recyclerview);
        waitForText(recent, "李老师，下午的家长会资料放您桌上了。");
        ((ViewGroup) childWithText(recent, "王芳")).getChildAt(1).performClick();
        SocketContactActivity_ liChat = app.waitForActivity(SocketContactActivity_.class);
        waitForText(liChat.findViewById(R.id.lvChatMsg), "李老师，下午的家长会资料放您桌上了。");
    }

    @Test
    public void aVoiceRecordedInAChatIsUploadedAndSentAndAReceivedOnePlays() throws Exception {
        // Granted up front so the voice button can record without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Phone wangfang = new Phone("wangfang", "s1", 11);
        View tab = openMessages("liming", 0);
        networkUp();
        SocketContactActivity_ chat = chatWithTeacher(tab, "王芳");
        ListView messages = (ListView) chat.findViewById(R.id.lvChatMsg);
        // as on a phone, the input has the focus (the voice button hides the keyboard)
        shadowOf(chat).setCurrentFocus(chat.findViewById(R.id.imChatInput));
        // The microphone button swaps the keyboard input for the voice panel.
        chat.findViewById(R.id.imAudio).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.im_voice).getVisibility());
        // The whole window is laid out so the voice button has bounds, and the touch at (10,10)
        // falls inside it.
        layout(chat.getWindow().getDecorView());
        View voiceButton = chat.findViewById(R.id.voice_btn);
        // Pressing down on the voice button starts the recording.
        voiceButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // what the microphone records into the file the recorder was given (Robolectric's MediaRecorder writes
        // nothing; the file's name is of the second the recording started, and Robolectric's clock stands still)
        byte[] sound = "ID3 a short sound".getBytes(StandardCharsets.UTF_8);
        // newVoiceFilePath gives the same path the recorder was given, because the name depends on
        // the current second and Robolectric's clock has not moved.
        Files.write(Paths.get(chat.newVoiceFilePath()), sound);
        // two seconds of talking, on the wall clock and on Robolectric's
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Lifting the finger ends the recording, and the app then uploads the file and sends it.
        voiceButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));

        // Type 3 is the voice message; its data is the key under which the file server stores the
        // upload.
        JsonObject voice = wangfang.next("fromMsg", "12");
        assertEquals(3, voice.get("type").getAsInt());
        assertTrue(voice.toString(), voice.get("voice_length").getAsInt() >= 2);
        // The download must match the bytes written byte for byte, so the upload passed the file
        // on unchanged.
        assertArrayEquals(sound, wangfang.download(voice.get("data").getAsString()));
        // layout(messages).size() > 0 also lays the rows out before the last row is read.
        services.waitUntil(app, "the voice acknowledged", () -> layout(messages).size() > 0
                && messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.progressbar).getVisibility() == View.GONE);

        // The phone sends the same stored file back as a type 3 message with a voice length of 4.
        wangfang.send(12, voice.get("data").getAsString(), 3, 4);
        String url = Utils.getFileUrl(chat, voice.get("data").getAsString());
        // Robolectric's MediaPlayer accepts only data sources it has been told about. This one is
        // registered with a 4000 ms duration and no preparation delay, at the url the app builds
        // from the key.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 0));
        services.waitUntil(app, "the received voice", () -> {
            layout(messages);
            View last = messages.getChildAt(messages.getChildCount() - 1);
            // A received voice shows in the left-hand bubble of the last row.
            return last != null && last.findViewById(R.id.voice_message_left) != null
                    && last.findViewById(R.id.voice_message_left).getVisibility() == View.VISIBLE;
        });
        View received = messages.getChildAt(messages.getChildCount() - 1);
        // The tip shown on an unplayed voice is visible before the click; the wait after the click
        // expects it to be gone.
        assertEquals(View.VISIBLE, received.findViewById(R.id.voiceTip).getVisibility());
        received.findViewById(R.id.voice_message_left).performClick();
        services.waitUntil(app, "the voice played", () -> {
            layout(messages);
            return messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.voiceTip).getVisibility() == View.GONE;
        });
        wangfang.close();
    }

    @Test
    public void aPicturePickedInAChatIsUploadedAndSent() throws Exception {
        Phone wangfang = new Phone("wangfang", "s1", 11);
        View tab = openMessages("liming", 0);
        networkUp();
        SocketContactActivity_ chat = chatWithTeacher(tab, "王芳");
        // A 40x30 JPEG is written to the cache directory so the picker result can name a real
        // file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blackboard.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        chat.findViewById(R.id.imImage).performClick();
        // The picker's result lists the picture's path under SELECTED_PHOTOS.
        Screens.answer(app, chat, PhotoPickerActivity_.class,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(picture.getPath()))));

        JsonObject image = wangfang.next("fromMsg", "12");
        // Type 2 is the picture message; the test only checks that the stored upload is not empty.
        assertEquals(2, image.get("type").getAsInt());
        assertTrue(wangfang.download(image.get("data").getAsString()).length > 0);
        wangfang.close();
    }

    @Test
    public void aMessageTheServerRefusesIsMarkedFailedAfterTheWait() {
        View tab = openMessages("liming", 0);
        networkUp();
        // 赵强 leaves the school after the contacts were synced
        app.server.data().getAsJsonArray("schools").get(0).getAsJsonObject().getAsJsonArray("teachers").remove(2);
        SocketContactActivity_ chat = chatWithTeacher(tab, "赵强");
        ListView messages = (ListView) chat.findViewById(R.id.lvChatMsg);
        send(chat, "赵老师，下周的英语课调到周三。");
        // the app gives the server 30 s to acknowledge: let time pass a second at a step
        app.waitUntil("the message marked failed", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The failure notice quotes the message that was not sent.
            return layout(messages).contains("可能由网络原因，\"赵老师，下周的英语课调到周三。\"的消息发送失败");
        });
    }

    @Test
    public void aSocketLoginWithAnEndedSessionLeadsBackToTheLoginForm() {
        View tab = openMessages("liming", 0);
        // the school session ends on the server (signed out elsewhere) before the network comes up
        final boolean[] ended = new boolean[1];
        // Ends the school session on the server through the app's own request builder; the
        // callback only raises a flag.
        RequestFactory.createRoutedRequest(tab.getContext(), "13/", "school_public/logout_app").build().execute(new NormalCallBack<BaseModel<Object>>() {
            @Override
            public void onSuccess(BaseModel<Object> result) {
                ended[0] = true;
            }

            @Override
            public void onFail(ws_ret ret) {
            }
        });
        // The network comes up only after the logout has succeeded, so the socket's login uses a
        // session that has already ended.
        services.waitUntil(app, "the session ended", () -> ended[0]);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The rejected socket login must bring up the login form.
        app.waitForActivity(LoginOutActivity_.class);
    }

    /** Opens the 群发消息 menu of the 消息 tab and chooses an item (pop_one 家长群发, pop_two 教师群发). */
    private void groupSendMenu(View tab, int item) {
        // The button in the tab's top bar opens the group-send popup.
        tab.findViewById(R.id.index_top_add).performClick();
        // The item is looked up in the most recently shown popup window, which is the one just
        // opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    @Test
    public void teachersChosenByTheirGroupGetTheGroupMessage() throws Exception {
        Phone wangfang = new Phone("wangfang", "s1", 11);
        View tab = openMessages("liming", 0);
        networkUp();
        groupSendMenu(tab, R.id.pop_two);
        TeacherSelectActivity_ select = app.waitForActivity(TeacherSelectActivity_.class);
        // The same contacts as the messages tab, with section letters between them.
        assertEquals(List.of("W", "王芳", "Z", "赵强"), layout(select.findViewById(R.id.country_lvcountry)));
        select.findViewById(R.id.topbar_right_icon).performClick();
        // Finishing with nobody chosen only shows a toast.
        assertEquals("请选择再点完成", ShadowToast.getTextOfLatestToast());

        select.findViewById(R.id.teacher_select_group_lt).performClick();
        TeaccherGroupSelectActivity_ groups = app.waitForActivity(TeaccherGroupSelectActivity_.class);
        ListView groupList = (ListView) groups.findViewById(R.id.teacher_group_listview);
        // The groups in the order the screen shows them.
        assertEquals(List.of("任课教师", "年级主任", "备课组长", "班主任", "德育处"), layout(groupList));
        childWithText(groupList, "班主任").performClick();
        groups.findViewById(R.id.topbar_right_icon).performClick();
        // Robolectric does not pass one activity's result to another by itself, so the group
        // screen's result intent is handed to the select screen here.
        shadowOf(select).receiveResult(groups.getIntent(), Activity.RESULT_OK, shadowOf(groups).getResultIntent());
        // the other head teachers: 王芳 and 赵强
        assertEquals("已选2人", ((TextView) select.findViewById(R.id.is_selected_textview)).getText().toString());

        select.findViewById(R.id.topbar_right_icon).performClick();
        TeacherIsSelectActivity_ chosen = app.waitForActivity(TeacherIsSelectActivity_.class);
        assertTrue(layout(chosen.findViewById(R.id.is_selected_lt)).contains("已选2人"));
        // The first chosen teacher is the one whose phone waits for the message.
        assertEquals(List.of("王芳"), layout(chosen.findViewById(R.id.is_selected_listview)).subList(0, 1));
        send(chosen, "各位班主任，周五下午三点开班主任例会。");
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
        // The group message reaches the phone as an ordinary fromMsg frame from id 12.
        assertEquals("各位班主任，周五下午三点开班主任例会。", wangfang.next("fromMsg", "12").get("data").getAsString());
        wangfang.close();

        // with both taken off the list, nothing is sent and the text stays
        ListView selected = (ListView) chosen.findViewById(R.id.is_selected_listview);
        // Each pass lays the list out again and deletes the first row, because the rows are
        // rebuilt after every removal; two passes empty a list of two.
        for (int i = 0; i < 2; i++) {
            layout(selected);
            selected.getChildAt(0).findViewById(R.id.icon_delete).performClick();
        }
        send(chosen, "例会改到四点。");
        assertEquals("请选择发送对象", ShadowToast.getTextOfLatestToast());
        // The rejected send leaves the typed text in the input.
        assertEquals("例会改到四点。", ((EditText) chosen.findViewById(R.id.imChatInput)).getText().toString());
    }

    @Test
    public void parentsOfAChosenClassGetTheGroupMessageAndItShowsInTheirChat() {
        View tab = openMessages("liming", 0);
        networkUp();
        groupSendMenu(tab, R.id.pop_one);
        ParentSelectActivity_ select = app.waitForActivity(ParentSelectActivity_.class);
        ExpandableListView classes = (ExpandableListView) select.findViewById(R.id.select_parent_listview);
        // The first three groups are the classes; the rows after them are not checked.
        assertEquals(List.of("行政班", "一年级2班", "二年级1班"), layout(classes).subList(0, 3));
        select.findViewById(R.id.topbar_right_icon).performClick();
        // Finishing with nobody chosen shows the same toast as sending to an empty list.
        assertEquals("请选择发送对象", ShadowToast.getTextOfLatestToast());

        // The class row's checkbox selects every parent in that class, which is three here.
        childWithText(classes, "一年级2班").findViewById(R.id.select_group_checkbox).performClick();
        assertEquals("已选3人", ((TextView) select.findViewById(R.id.select_parent_select_number)).getText().toString());
        select.findViewById(R.id.topbar_right_icon).performClick();
        ParentIsSelectedActivity_ chosen = app.waitForActivity(ParentIsSelectedActivity_.class);
        assertTrue(layout(chosen.findViewById(R.id.is_selected_lt)).contains("已选3人"));
        send(chosen, "各位家长，本周五下午开家长会，请准时参加。");
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());

        ExpandableListView parents = (ExpandableListView) tab.findViewById(R.id.expandable_listview);
        // Waiting until the server's data holds the text makes sure the message is stored before
        // the chat is opened.
        services.waitUntil(app, "the server", () -> app.server.data().toString().contains("本周五下午开家长会"));
        // The group at position 1 is expanded so that its child rows exist for childWithText.
        parents.expandGroup(1);
        View zhao = childWithText(parents, "赵小丽");
        parents.performItemClick(zhao, parents.getPositionForView(zhao), 0);
        SocketContactActivity_ chat = app.waitForActivity(SocketContactActivity_.class);
        // A chat opened from a child's row is addressed to that child's parents as a group.
        assertEquals("赵小丽的家长们", chat.getCenterTitle().getText().toString());
        waitForText(chat.findViewById(R.id.lvChatMsg), "各位家长，本周五下午开家长会，请准时参加。");
        // The parent group chat also shows the name of a parent member.
        assertTrue(layout(chat.findViewById(R.id.lvChatMsg)).contains("赵小丽爸爸"));
    }

    /** Another teacher's phone: signs in over http as the app does and keeps its own chat socket. */
    private class Phone {
        /**
         * The phone uses its own http client, apart from the app's, for both the http calls and
         * the socket.
         */
        private final OkHttpClient client = new OkHttpClient();
        /**
         * OkHttp's listener thread adds frames here and the test thread takes them out, so the
         * queue must be thread-safe.
         */
        private final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
        private final WebSocket socket;

        Phone(String user, String schoolCode, int userId) throws Exception {
            // The member login returns a token, and the school login with that token returns the
            // school_token that the socket login then presents.
            String token = route("cloud/member/login", null, new FormBody.Builder().add("username", user)
                    .add("password", "k12pass").build()).getAsJsonObject("data").get("token").getAsString();
            String schoolToken = route("school/identity/login", token, new FormBody.Builder().add("school_code", schoolCode)
                    .add("user_id", String.valueOf(userId)).build()).getAsJsonObject("data").get("school_token").getAsString();
            // The socket url is the server's url with its leading http replaced by ws, so an https
            // url would become wss.
            socket = client.newWebSocket(new Request.Builder().url(app.server.url("/im/socket").replaceFirst("^http", "ws")).build(),
                    new WebSocketListener() {
                        @Override
                        public void onMessage(WebSocket webSocket, String text) {
                            // A frame that is just "1" is not a JSON object, so it is skipped
                            // rather than parsed.
                            if (!"1".equals(text)) {
                                received.add(new JsonParser().parse(text).getAsJsonObject());
                            }
                        }
                    });
            JsonObject login = new JsonObject();
            login.addProperty("cmd", "login");
            login.addProperty("school_code", schoolCode);
            login.addProperty("uid", userId);
            login.addProperty("utype", 1);
            login.addProperty("token", schoolToken);
            socket.send(login.toString());
            // The constructor waits for the server's login reply, so anything sent later goes out
            // on a socket that is already signed in.
            next("login");
        }

        private JsonObject route(String api, String token, FormBody form) throws Exception {
            // Every api goes to the one route url with its path in the k12url header; the member
            // login carries no k12token because it has none yet.
            Request.Builder request = new Request.Builder().url(RequestFactory.routeUrl).header("k12url", api).post(form);
            if (token != null) {
                request.header("k12token", token);
            }
            try (Response response = client.newCall(request.build()).execute()) {
                return new JsonParser().parse(response.body().string()).getAsJsonObject();
            }
        }

        /**
         * Sends a one-to-one message (is_group 0) to user id "to", which is given as a string in
         * recid.
         */
        void send(int to, String data, int type, int voiceLength) {
            JsonObject message = new JsonObject();
            message.addProperty("cmd", "message");
            message.addProperty("data", data);
            message.addProperty("is_group", 0);
            message.addProperty("type", type);
            message.addProperty("rectype", 1);
            message.addProperty("recid", String.valueOf(to));
            // The nanoTime suffix gives each call its own message id.
            message.addProperty("msgid", "s111" + System.nanoTime());
            message.addProperty("voice_length", voiceLength);
            socket.send(message.toString());
        }

        /** The next frame of this command the phone receives (other frames before it are passed over). */
        JsonObject next(String cmd) {
            return next(cmd, null);
        }

        /** The next frame of this command (and, for a message, from this sender) that the phone receives. */
        JsonObject next(String cmd, String sender) {
            final JsonObject[] frame = new JsonObject[1];
            app.waitUntil("a " + cmd + " frame on the phone", () -> {
                // The services are run before each check so that the app's side keeps making
                // progress while the phone waits.
                services.run();
                JsonObject head;
                // Frames that do not match are taken off the queue for good, so a later next call
                // never sees them.
                while ((head = received.poll()) != null) {
                    if (cmd.equals(head.get("cmd").getAsString())
                            && (sender == null || sender.equals(head.get("sendid").getAsString()))) {
                        frame[0] = head;
                        return true;
                    }
                }
                return false;
            });
            return frame[0];
        }

        /** The file the url names, from the file server. */
        byte[] download(String key) throws Exception {
            // The key from a message's data is fetched under /file/ on the server, and the whole
            // body is returned.
            try (Response response = client.newCall(new Request.Builder().url(app.server.url("/file/" + key)).build()).execute()) {
                return response.body().bytes();
            }
        }

        void close() {
            // Closes the socket with code 1000, a normal closure, and gives no reason.
            socket.close(1000, null);
        }
    }
}
