/*
 * Runs one chat conversation screen: it loads history, shows incoming socket messages for this
 * conversation, and sends text, image and voice messages. History comes from the server in offset
 * pages; if the first request fails or returns nothing, it switches to pages from the local
 * database. Every outgoing message follows the same path: buildMessage creates the row, it is
 * appended to msgList, saved locally, registered as pending with the service, uploaded first if it
 * is an image or voice file, and then sent as JSON through service.sendMessage. Delivery results
 * come back on EventBus code 700001 and update the send and resend flags. msgList is the single
 * list shared with ChatAdapter, so every change to it is followed by refreshMessages or
 * notifyDataSetChanged.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseCommuncationActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.ChatAdapter;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.media.AudioPlayer;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.ImMessage;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.response.SocketMsgModel;
import cn.alvarel.alvarel2bv3.utils.ChatLocalDao;
import cn.alvarel.alvarel2bv3.utils.DirectoryManager;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.PrefsUtils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.ActionSheet;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Chat activity whose views are injected by AndroidAnnotations. It also listens to the proximity
 * sensor to switch audio output, and handles item taps in the parent phone-number action sheet.
 */
@EActivity(R.layout.activity_socket_contact)
public class SocketContactActivity extends BaseCommuncationActivity implements SensorEventListener, ActionSheet.ActionSheetListener {

    /**
     * Callback for withPath, which always passes null; uploadImages ignores the argument and only
     * uses the call as a delayed trigger.
     */
    interface PathCallback {
        void onResult(String filePath);
    }
    /**
     * Injected views are null during onCreate and are usable only from initViews onward.
     */
    @ViewById(R.id.im_refresh) MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.lvChatMsg) ListView msgListView;
    @ViewById(R.id.imAudio) IconTextView audioButton;
    @ViewById(R.id.imImage) IconTextView imageButton;
    @ViewById(R.id.imTel) IconTextView telButton;
    @ViewById(R.id.chat_send_btn) TextView sendButton;
    @ViewById(R.id.imChatInput) EditText inputEdit;
    @ViewById(R.id.btnHideVoice) ImageButton hideVoiceButton;
    @ViewById(R.id.im_voice) RelativeLayout voiceLayout;
    @ViewById(R.id.voice_btn) ImageButton voiceButton;
    @ViewById(R.id.voice_msg) TextView voiceMsgText;
    @ViewById(R.id.voice_time) TextView voiceTimeText;
    @ViewById(R.id.topbar_center_title) TextView titleText;
    @ViewById(R.id.rootView) RelativeLayout rootView;

    /**
     * Created lazily on the first refreshMessages call, so code that runs before the first history
     * or message load must not call notifyDataSetChanged on it.
     */
    private ChatAdapter chatAdapter;
    /**
     * Kept oldest first: history pages are inserted at index 0 and new messages are appended, so
     * list positions shift whenever older history is loaded.
     */
    private List<SocketMsgModel> msgList = new ArrayList<>();
    /**
     * Numeric user id as a string; buildMessage passes it to Integer.parseInt, so a non-numeric
     * value would throw there.
     */
    private String selfId;
    private String otherId;
    private String otherName;
    private String otherSex;
    private String otherAvatar;
    /**
     * Read from the intent extra "type", or -1 if absent. It decides isGroup, whether the phone
     * button shows, and which local history query runs.
     */
    private int chatType;  // 1老师聊天  2 家长聊天
    /**
     * Derived in initViews: 1 for chatType 2 or 3, otherwise 0; it is sent to the history API and
     * stored on loaded messages.
     */
    private int isGroup; // 0 单聊 1 群聊
    private Map<String,String> pendingFiles = new HashMap<>();
    /**
     * Local file path of the most recent recording; it becomes the content of the voice message
     * until the upload replaces it with a URL.
     */
    private String voicePath = "";
    /**
     * Duration of the last recording in whole seconds, capped at 60, with -1011 marking an empty
     * file. buildMessage and sendTextMessage copy it into every message, not only voice ones.
     */
    private int voiceLength = 0;
    private String schoolCode;
    /**
     * Held only while a recording is in progress; it is acquired on touch-down and released in
     * onRecordRelease or on start failure.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * proximitySensor is looked up in initViews; onSensorChanged compares readings against its
     * maximum range.
     */
    SensorManager sensorManager=null;
    Sensor proximitySensor=null;
    /**
     * Asks for microphone permission with request code 101 without waiting for the result; the
     * imAudio click checks availability again separately. Adjust-resize keeps the input bar above
     * the soft keyboard. EventBus registration is paired with unregister in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 101);
        }
        EventBus.getDefault().register(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setHideKeyboardOnTouch(false);
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Acts only while AudioPlayer is playing: it stops playback and then chooses the output. A
     * reading equal to the sensor's maximum range (nothing near) selects the speaker; any smaller
     * reading (phone held to the ear) selects the earpiece.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        sensorValue =event.values[0];
        AudioPlayer index  = AudioPlayer.getInstance();
        if(index.isPlaying()){
            index.stop();
            /*maximumRange 传感器的最大值*/
            if (sensorValue==proximitySensor.getMaximumRange()) {
                index.setSpeakerMode(true);

            }else{
                index.setSpeakerMode(false);
            }

        }
    }
    /**
     * Last proximity reading, kept between sensor callbacks.
     */
    float sensorValue;
    /**
     * Runs once the injected views exist. It loads identities from the stored relation and the
     * intent, configures the header, wires listeners, and starts the first history load. Writing
     * otherId under "chat_id" marks this conversation as open; onBackPressed clears it.
     */
    @AfterViews
    void initViews() {
        //隐藏软键盘
        setupUI(rootView);
        Intent intent = getIntent();
        selfId = String.valueOf(Utils.getRelation(this).getUser_id());
        schoolCode = Utils.getRelation(this).getSchool_code();
        otherId = intent.getStringExtra("otherId");
        chatType = intent.getIntExtra("type",-1);
        PrefsUtils.putString2(this, "chat_id", otherId);
        //判断是否是群组
        if(chatType == 2 || chatType == 3){
            isGroup = 1;
        }else{
            isGroup = 0;
        }
        otherName = intent.getStringExtra("name");
        otherSex = intent.getStringExtra("sex");
        otherAvatar = intent.getStringExtra("avatar");
        // 通过chatType标识该聊天窗口是教师的  还是 家长的
        if (chatType == 1) {
            telButton.setVisibility(View.GONE);
            telButton.setClickable(false);
            titleText.setText(otherName + "老师");
        } else {
            telButton.setVisibility(View.VISIBLE);
            telButton.setClickable(true);
            parentNames = ChatLocalDao.getParentPhones(this, otherId, 1);
            parentPhones = ChatLocalDao.getParentMobiles(this, otherId);
            titleText.setText(otherName + "的家长们");
        }
        setTheme(R.style.ActionSheetStyleIOS7);
        bindListeners();
        // The 500 ms delay lets the layout settle before autoRefresh; this fires onRefresh, which
        // performs the first loadHistory call.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();

            }
        }, 500);
        // The wake lock is only created here; the voice touch listener acquires it.
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "AlvaRel2B");

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        //获取传感器实例
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Recording is driven by raw touch events rather than clicks, because recording needs
        // separate down, move and up phases.
        voiceButton.setOnTouchListener(new VoiceTouchListener());
    }

    /**
     * Handles raw socket JSON passed from the base activity. "fromMsg" becomes a model only when
     * it belongs to this conversation. "sendStatus" with status 1 makes sure a recent-contact row
     * exists. Any parse error is logged and the message is dropped.
     */
    @Override
    protected void onMessageReceived(String message) {
        try {
            JSONObject obj = new JSONObject(message);
            String cmd = obj.optString("cmd");
            switch (cmd) {
                case "fromMsg":
                    String msgId = obj.optString("msgid");
                    int sendType = obj.optInt("sendtype");
                    SocketMsgModel socketMsgModel = null;
                    String sendId = obj.optString("sendid");
                    String studentId = obj.optString("sid");
                    // For sendtype 1 the sender id must match otherId. For every other sendtype
                    // the student id "sid" must match, because group traffic is keyed by student
                    // rather than by sender.
                    switch (sendType) {
                        case 1:
                            if(otherId.equals(sendId)){
                                socketMsgModel = new SocketMsgModel();
                                socketMsgModel.setContent(obj.optString("data"));
                                socketMsgModel.setIs_frome_me(false);
                                socketMsgModel.setIs_group(obj.optInt("is_group"));
                                socketMsgModel.setMsg_id(msgId);
                                socketMsgModel.setIs_resend(0);
                                socketMsgModel.setMsg_send_success(1);
                                // The created time is local receipt time, not server time, so
                                // ordering within msgList follows arrival order.
                                socketMsgModel.setMsg_created(String.valueOf(System.currentTimeMillis()));
                                socketMsgModel.setParent_type(obj.optInt("ptype"));
                                socketMsgModel.setSend_id(sendId);
                                socketMsgModel.setStudent_id(obj.optString("sid"));
                                socketMsgModel.setMsg_type(obj.optInt("type"));
                                socketMsgModel.setSend_type(sendType);
                                socketMsgModel.setReceive_id(String.valueOf(Utils.getRelation(this).getUser_id()));
                                socketMsgModel.setSex(otherSex);
                                socketMsgModel.setName(otherName);
                                socketMsgModel.setAvatar(otherAvatar);
                                socketMsgModel.setProgress(100);
                                socketMsgModel.setVoice_length(obj.optInt("voice_length"));
                                socketMsgModel.setIs_read(false);
                            }
                            break;
                        default:
                            if(otherId.equals(studentId)){
                                socketMsgModel = new SocketMsgModel();
                                socketMsgModel.setContent(obj.optString("data"));
                                socketMsgModel.setIs_frome_me(false);
                                socketMsgModel.setIs_group(obj.optInt("is_group"));
                                socketMsgModel.setMsg_id(msgId);
                                socketMsgModel.setIs_resend(0);
                                socketMsgModel.setMsg_send_success(1);
                                socketMsgModel.setMsg_created(String.valueOf(System.currentTimeMillis()));
                                socketMsgModel.setParent_type(obj.optInt("ptype"));
                                socketMsgModel.setSend_id(sendId);
                                socketMsgModel.setStudent_id(obj.optString("sid"));
                                socketMsgModel.setMsg_type(obj.optInt("type"));
                                socketMsgModel.setSend_type(sendType);
                                socketMsgModel.setReceive_id(String.valueOf(Utils.getRelation(this).getUser_id()));
                                // Only the group branch fills other_id, taking it from "sid" as an
                                // int.
                                socketMsgModel.setOther_id(obj.optInt("sid"));
                                socketMsgModel.setSex(otherSex);
                                socketMsgModel.setName(otherName);
                                socketMsgModel.setAvatar(otherAvatar);
                                socketMsgModel.setProgress(100);
                                socketMsgModel.setVoice_length(obj.optInt("voice_length"));
                                socketMsgModel.setIs_read(false);
                            }
                            break;
                    }
                    // A null model means the message belongs to a different conversation, so it is
                    // neither shown nor stored as a contact here.
                    if(socketMsgModel != null){
                        msgList.add(socketMsgModel);
                        refreshMessages(msgList.size());
                        // The lookup prevents inserting a duplicate recent-contact row each time a
                        // message arrives.
                        boolean isSingle = ChatLocalDao.hasRecentContact(this,otherId);
                        if(!isSingle){
                            // 将该最近联系人插入数据库
                            ChatLocalDao.saveRecentContact(this,otherId,chatType,0,String.valueOf(System.currentTimeMillis()));
                        }
                    }
                    break;
                // Only status 1 is acted on; any other status falls through without changes.
                case "sendStatus":
                    try {
                        msgId = obj.optString("msgid");
                        int status = obj.optInt("status");
                        switch (status) {
                            case 1:
                                boolean isSingle = ChatLocalDao.hasRecentContact(this,otherId);
                                if(!isSingle){
                                    // 将该最近联系人插入数据库
                                    ChatLocalDao.saveRecentContact(this,otherId,chatType,0,String.valueOf(System.currentTimeMillis()));
                                }
                                break;
                        }
                    } catch (Exception e) {
                     }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paging state. hasMoreHistory stays true while server pages are used. historyOffset is the
     * cursor the server returns, where "-1" means no more pages. historyExhausted becomes -1 once
     * a local page comes back short. firstLoad decides whether the first local load scrolls to the
     * bottom.
     */
    private boolean hasMoreHistory = true;
    private String historyOffset = "0";
    private int historyExhausted = 0;
    private boolean firstLoad = true;
    private void bindListeners() {
        //输入框发生变化
        inputEdit.addTextChangedListener(inputWatcher);

        // 下拉刷新关闭上下拉加载更多
        refreshLayout.setLoadMore(false);
        // Pull-down loads older messages. In server mode it requests the next offset unless the
        // offset is "-1". In local mode it asks the database for messages older than the first row
        // in msgList unless local history is exhausted. The toast paths still end the spinner
        // after 500 ms.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                if (hasMoreHistory) {
                    if (historyOffset.equals("-1")) {
                        ToastUtils.show(refreshLayout, "没有数据可加载");
                        refreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefresh();
                            }
                        }, 500);
                    } else
                        loadHistory(historyOffset);
                } else {
                    if (historyExhausted == -1) {
                        ToastUtils.show(refreshLayout, "没有数据可加载");
                        refreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefresh();
                            }
                        }, 500);
                    } else {
                        // The oldest loaded message's created time is the cursor, so each local
                        // page ends just before what is already shown.
                        if (msgList.size() > 0) {
                            loadLocalMessages(msgList.get(0).getMsg_created());
                        }

                    }

                }
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
            }
        });
    }

    private boolean firstHistoryLoad = true;

    /**
     * Requests one page of server history for this conversation, using the current historyOffset
     * field as the cursor. Success prepends the page and caches it locally. Failure or an empty
     * page on the very first request switches to local history starting from now.
     */
    private void loadHistory(String offset) {
        RequestFactory.createImRequest(this, "/message/gethistory.json")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addParams("is_group", String.valueOf(isGroup))
                .addParams("recid", otherId)
                .addParams("school_code", schoolCode)
                .addParams("sendid", String.valueOf(Utils.getRelation(this).getUser_id()))
                .addParams("token", Utils.getRelation(this).getSchool_token())
                .addParams("offset", historyOffset)
                .addParams("uid", "" + Utils.getRelation(this).getUser_id())
                .build()
                .execute(new NormalCallBack<BaseModel<ImMessage>>() {
                    @Override
                    public void onFail(ws_ret wsRet) {
                        // Only the first request falls back to local history; later failures
                        // simply end the refresh in onAfter.
                        if(firstHistoryLoad){
                            hasMoreHistory = false;
                            loadLocalMessages(String.valueOf(System.currentTimeMillis()));
                        }
                    }

                    @Override
                    public void onSuccess(BaseModel<ImMessage> baseModel) {
                        // The server's next cursor replaces the old one; a value of "-1" stops
                        // further server requests in onRefresh.
                        historyOffset = baseModel.getData().getOffset();
                        List<SocketMsgModel> socketMsgModels = new ArrayList<SocketMsgModel>();
                        for (int i = 0; i < baseModel.getData().getList().size(); i++) {
                            ImMessage.ListBean msg = baseModel.getData().getList().get(i);
                            SocketMsgModel socketMsgModel = new SocketMsgModel();
                            socketMsgModel.setContent(msg.getData());
                            socketMsgModel.setIs_group(isGroup);
                            socketMsgModel.setMsg_id(msg.getMsgid());
                            socketMsgModel.setIs_resend(0);
                            socketMsgModel.setMsg_send_success(1);
                            socketMsgModel.setMsg_created(msg.getCreated());
                            socketMsgModel.setParent_type(msg.getPtype());
                            socketMsgModel.setMsg_type(msg.getType());
                            // An empty voice_length string becomes 0; any other value must parse
                            // as an integer.
                            socketMsgModel.setVoice_length(msg.getVoice_length().isEmpty() ? 0 : Integer.valueOf(msg.getVoice_length()));
                            socketMsgModel.setProgress(100);
                            socketMsgModel.setIsPlay(false);
                            socketMsgModel.setIs_read(true);
                            socketMsgModel.setSex(otherSex);
                            socketMsgModel.setName(otherName);
                            socketMsgModel.setAvatar(otherAvatar);
                            // The sender id decides the direction. For own messages otherId is the
                            // receiver; for others' messages this user is the receiver. student_id
                            // is otherId in both cases.
                            if (msg.getSendid().equals(selfId)) {
                                // 自己发送   自己是发送者
                                socketMsgModel.setIs_frome_me(true);
                                socketMsgModel.setSend_id(selfId);
                                socketMsgModel.setReceive_id(otherId);
                                socketMsgModel.setStudent_id(otherId);
                                socketMsgModel.setOther_id(Integer.parseInt(selfId));
                            } else {
                                // 别人发送   自己是接受者
                                socketMsgModel.setIs_frome_me(false);
                                socketMsgModel.setSend_id(msg.getSendid());
                                socketMsgModel.setReceive_id(selfId);
                                socketMsgModel.setStudent_id(otherId);
                                // other_id is only filled for incoming messages when chatType is
                                // 2.
                                if (chatType == 2) {
                                    socketMsgModel.setOther_id(Integer.parseInt(otherId));
                                }
                            }
                            // Inserting each item at index 0 reverses the server order. For
                            // example, a received list [C, B, A] becomes the batch [A, B, C],
                            // which is then prepended as a block to keep msgList oldest first.
                            socketMsgModels.add(0, socketMsgModel);
                            ChatLocalDao.saveMessage(SocketContactActivity.this, socketMsgModel);
                        }
                        msgList.addAll(0, socketMsgModels);
                        // Passing the new size scrolls to the last row, even when an older page
                        // was just added on top.
                        refreshMessages(msgList.size());
                    }

                    @Override
                    public void onNoData(ws_ret wsRet) {
                        super.onNoData(wsRet);
                        // An empty first page means the server has no history for this chat, so
                        // the screen falls back to the local database. On later pages it only
                        // tells the user there is nothing more.
                        if(firstHistoryLoad){
                            hasMoreHistory = false;
                            loadLocalMessages(String.valueOf(System.currentTimeMillis()));
                        }else{
                            ToastUtils.show(refreshLayout, "没有数据可加载");
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        firstHistoryLoad = false;
                        refreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefresh();
                            }
                        }, 500);
                    }
                });
    }

    /**
     * Loads one page of locally stored messages created before createdTime, choosing the query by
     * chatType, and prepends it. From here on, paging stays local. A page of fewer than 10 rows is
     * taken as the last one, so the next pull shows the no-data toast instead of querying.
     */
    private void loadLocalMessages(String createdTime) {
        List<SocketMsgModel> msgs = null;
        if (chatType == 2) {
            msgs = ChatLocalDao.getStudentChatHistory(SocketContactActivity.this, selfId, otherId, createdTime);
        } else if (chatType == 1) {
            msgs = ChatLocalDao.getTeacherChatHistory(SocketContactActivity.this, selfId, otherId, createdTime);
        } else if (chatType == 3) {
            msgs = ChatLocalDao.getMovingStudentChatHistory(SocketContactActivity.this, selfId, otherId,  createdTime);
        }
        // Nothing is added for an empty result, but the paging flags below are still updated.
        if (msgs != null && msgs.size() > 0) {
            msgList.addAll(0, msgs);
        }
        hasMoreHistory = false;
        if (msgs.size() < 10) {
            historyExhausted = -1;
        }
        // The first load scrolls to the newest message at the bottom. Later loads jump to position
        // 0 so the newly prepended older messages are in view.
        if (firstLoad) {
            firstLoad = false;
            refreshMessages(msgList.size());
        } else {
            refreshMessages(0);
        }
        refreshLayout.finishRefresh();
    }

    /**
     * Its handleMessage is empty, so any message posted to this handler has no effect.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Sends a text message over the socket. When restart is false, it creates, stores and tracks a
     * new row. When restart is true, it finds the existing row by msgId and resets it to sending,
     * in memory and in the database; pending tracking for a restart is done by onResend. The JSON
     * always goes out last, after the local state is ready for the status event.
     */
    private void sendTextMessage(String content, String msgId, boolean restart) {
        AppLogger.logVerbose("msgid = " + msgId);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "message");
            jsonObject.put("client_id", Utils.getClientId(this));
            jsonObject.put("data", content);
            // A teacher chat is sent with is_group 0 and every other chatType with 1, so type 3
            // counts as a group here.
            if (chatType == 1) {
                jsonObject.put("is_group", 0);
            } else {
                jsonObject.put("is_group", 1);
            }
            jsonObject.put("type", "1");
            jsonObject.put("rectype", chatType);
            jsonObject.put("recid", otherId);
            jsonObject.put("msgid", msgId);
            // voice_length carries whatever the last recording left in the field, because this
            // JSON shape is shared with voice messages.
            jsonObject.put("voice_length", voiceLength);
            if (restart) {
                for (SocketMsgModel msg : msgList) {
                    if (msgId.equals(msg.getMsg_id())) {
                        msg.setMsg_send_success(0);
                        msg.setIs_resend(0);
                        ChatLocalDao.updateMsgSendSuccess(this, msgId, 0);
                        ChatLocalDao.updateMsgResend(this, msgId, 0);
                        chatAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                SocketMsgModel msgModel = buildMessage(content, "1", msgId);
                msgList.add(msgModel);
                ChatLocalDao.saveMessage(this, msgModel);
                service.trackPendingMessage(msgId);
                refreshMessages(msgList.size());
            }
            service.sendMessage(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the socket JSON for an image (type "2") or voice (type "3") message whose file is
     * already uploaded, so content is a remote URL. It never adds a row: the row was created
     * before the upload. With restart it resets the existing row, including progress, before
     * sending.
     */
    private void sendMessage(String content, String msgType, String msgId, boolean restart) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "message");
            jsonObject.put("client_id", Utils.getClientId(this));
            if ("3".equals(msgType)) {
                jsonObject.put("data", content);
            } else {
                jsonObject.put("data", content);
            }
            jsonObject.put("type", msgType);
            jsonObject.put("rectype", chatType);
            jsonObject.put("recid", otherId);
            jsonObject.put("msgid", msgId);
            // For a voice restart the duration is read from the row at voiceListPosition, which
            // onResend sets just before it calls this method. A fresh voice send uses the length
            // of the recording just finished.
            if("3".equals(msgType)){
                if (!restart) {
                    jsonObject.put("voice_length", voiceLength);
                } else {
                    jsonObject.put("voice_length", msgList.get(voiceListPosition).getVoice_length());
                }
            }else{
                jsonObject.put("voice_length", 0);
            }
            if (chatType == 1) {
                jsonObject.put("is_group", 0);
            } else {
                jsonObject.put("is_group", 1);
            }
            if (restart) {
                for (SocketMsgModel msg : msgList) {
                    if (msgId.equals(msg.getMsg_id())) {
                        msg.setMsg_send_success(0);
                        msg.setIs_resend(0);
                        msg.setProgress(0);
                        ChatLocalDao.updateMsgSendSuccess(this, msgId, 0);
                        ChatLocalDao.updateMsgResend(this, msgId, 0);
                        chatAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            service.sendMessage(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an outgoing row in the sending state (send_success 0, progress 0, created now), using
     * the current user's name, avatar and sex from the stored profile. type is "1", "2" or "3" and
     * is parsed to the int message type.
     */
    private SocketMsgModel buildMessage(String content, String type, String msgId) {
        SocketMsgModel msgModel = new SocketMsgModel();
        msgModel.setMsg_id(msgId);
        msgModel.setIs_frome_me(true);
        msgModel.setIs_resend(0);
        msgModel.setSend_id(selfId);
        msgModel.setReceive_id(otherId);
        msgModel.setMsg_send_success(0);
        msgModel.setContent(content);
        msgModel.setMsg_type(Integer.parseInt(type));
        msgModel.setSend_type(1);
        msgModel.setStudent_id(otherId);
        // is_group is set to 1 only for chatType 2, unlike the isGroup field, which also covers
        // type 3.
        if (chatType == 2) {
            msgModel.setIs_group(1);
        } else {
            msgModel.setIs_group(0);
        }
        // other_id holds this user's own numeric id on outgoing rows, matching how loadHistory
        // fills own messages.
        msgModel.setOther_id(Integer.parseInt(selfId));
        msgModel.setIsPlay(false);
        msgModel.setParent_type(0);
        msgModel.setProgress(0);
        msgModel.setMsg_created(String.valueOf(System.currentTimeMillis()));
        msgModel.setAvatar(Utils.getUserInfo(this).getDetails().getAvatar());
        msgModel.setName(Utils.getRelation(this).getName());
        msgModel.setSex("" + Utils.getUserInfo(this).getDetails().getSex());
        msgModel.setVoice_length(voiceLength);
        msgModel.setIs_read(true);
        return msgModel;
    }

    /**
     * Shows msgList. The first call creates the adapter and its resend handler; later calls only
     * notify it of changes. Every call then selects scrollToPos and ends any pull-to-refresh
     * spinner; a value of msgList.size() means the bottom.
     */
    private void refreshMessages(int scrollToPos) {
        if (chatAdapter == null) {
            chatAdapter = new ChatAdapter(msgList, this);
            chatAdapter.setOnResendListener(new ChatAdapter.OnResendListener() {
                @Override
                public void onResend(int position) {
                    String msgId = msgList.get(position).getMsg_id();
                    msgList.get(position).setProgress(0);
                    msgList.get(position).setMsg_send_success(0);
                    msgList.get(position).setIs_resend(0);
                    service.trackPendingMessage(msgId);
                    if (String.valueOf(msgList.get(position).getMsg_type()).equals("1")) {
                        // 发送文字消息
                        sendTextMessage(msgList.get(position).getContent(), msgList.get(position).getMsg_id(), true);
                    } else if (String.valueOf(msgList.get(position).getMsg_type()).equals("2")) {
                        // 发送图片消息
                        if (msgList.get(position).getContent().startsWith("file")) {
                            // The map is cleared so uploadImages processes only this message and
                            // not leftovers from an earlier pick.
                            pendingFiles.clear();
                            pendingFiles.put(msgList.get(position).getMsg_id(), msgList.get(position).getContent());
                            uploadImages(msgId);
                        } else {
                            // 图片已经有地址
                            sendMessage(msgList.get(position).getContent(), "2", msgList.get(position).getMsg_id(), true);
                        }
                    } else if (String.valueOf(msgList.get(position).getMsg_type()).equals("3")) {
                        // 发送语音消息
                        voiceListPosition = position;
                        msgList.get(position).setMsg_send_success(0);
                        msgList.get(position).setIs_resend(0);
                        // A path under "/storage/" is a local recording that was never uploaded;
                        // otherwise the content is already the remote URL.
                        if (msgList.get(position).getContent().startsWith("/storage/")) {
                            sendVoiceDelayed(msgList.get(position).getMsg_id(), msgList.get(position).getContent());
                        } else {
                            sendMessage(msgList.get(position).getContent(), "3", msgList.get(position).getMsg_id(), true);
                        }
                        chatAdapter.notifyDataSetChanged();
                    }
                }
            });
            msgListView.setAdapter(chatAdapter);
        } else {
            chatAdapter.notifyDataSetChanged();
        }
        msgListView.setSelection(scrollToPos);
        refreshLayout.finishRefresh();
    }

    /**
     * Handles the photo picker (request code 1). Every selected photo gets the same new msgId and
     * one row each, and the picker is opened with a limit of one. The rows are stored and shown,
     * the id is tracked as pending, and the upload starts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (pendingFiles.size() != 0) {
                        pendingFiles.clear();
                    }
                    String msgId = newMessageId();
                    for (int i = 0; i < selectedPhotos.size(); i++) {
                        String imgPath = "file://" + selectedPhotos.get(i);
                        pendingFiles.put(msgId, imgPath);
                        SocketMsgModel msgModel = buildMessage(imgPath, "2", msgId);
                        msgList.add(msgModel);
                        ChatLocalDao.saveMessage(SocketContactActivity.this, msgModel);
                    }
                    refreshMessages(msgList.size());
                    service.trackPendingMessage(msgId);
                    uploadImages(msgId);
                }
                break;
        }
    }

    /**
     * After the 200 ms delay from withPath, it uploads every pending image whose path does not
     * already start with "http". On failure it marks the row msgId for resend in memory and in the
     * database, and cancels the pending state in the service. On success it stores the URL as the
     * row content and sends it with sendMessage.
     */
    private void uploadImages(final String msgId) {
        withPath(new PathCallback() {
            @Override
            public void onResult(String filePath) {
                Set<Map.Entry<String, String>> entrySet = pendingFiles.entrySet();
                Iterator<Map.Entry<String, String>> it = entrySet.iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    if (!entry.getValue().toString().startsWith("http")) {
                        String type = "2";
                        // A fresh key such as img/<schoolCode>/<date>-<4 digits>.jpg names the
                        // stored file.
                        String filePathKey = buildUploadKey(type);
                        List<QiNiuFileModel> fileModels = new ArrayList<>();
                        QiNiuFileModel fileModel = new QiNiuFileModel();
                        fileModel.setFileHZ(".jpg");
                        fileModel.setFileSize("100");
                        fileModel.setFrom(0);
                        fileModel.setPath(stripFilePrefix(entry.getValue().toString()));
                        fileModel.setType(Utils.TYPE.IMG);
                        fileModel.setUrl(filePathKey);
                        fileModels.add(fileModel);
                        Utils.uploadFiles(fileModels, null, new Utils.FileListCallback() {
                            @Override
                            public void onAllUploaded(List<QiNiuFileModel> qiNiuFileModelList) {
                                if(qiNiuFileModelList == null || qiNiuFileModelList.size() != 1 || !qiNiuFileModelList.get(0).isSuccessed()){
                                    showSnackbar(refreshLayout,"图片上传失败,请重试");
                                    for (SocketMsgModel msg : msgList) {
                                        if (msg.getMsg_id().equals(msgId)) {
                                            msg.setIs_resend(1);
                                            msg.setMsg_send_success(0);
                                            chatAdapter.notifyDataSetChanged();
                                            service.cancelPendingMessage(msgId);
                                            ChatLocalDao.updateMsgResend(SocketContactActivity.this, msgId, 1);
                                            ChatLocalDao.updateMsgSendSuccess(SocketContactActivity.this, msgId, 0);
                                            break;
                                        }
                                    }
                                }else{
                                    // Storing the URL first means a later resend of this row sends
                                    // the URL and does not upload again.
                                    ChatLocalDao.updateMsgContent(SocketContactActivity.this, qiNiuFileModelList.get(0).getUrl(), entry.getKey().toString());
                                    sendMessage(qiNiuFileModelList.get(0).getUrl(), "2", entry.getKey().toString(), false);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Uploads one recorded mp3 from localFilePath under a key built by Utils. On success it stores
     * the URL as the row content and sends a type "3" message. On failure it flags the row for
     * resend and cancels its pending state, just as for images.
     */
    private void uploadVoice(@Nullable String filePath, String filePathKey, final String msgId, String localFilePath) {
        List<QiNiuFileModel> fileModels = new ArrayList<>();
        QiNiuFileModel fileModel = new QiNiuFileModel();
        fileModel.setFileHZ("mp3");
        fileModel.setFileSize("100");
        fileModel.setFrom(0);
        fileModel.setPath(localFilePath);
        fileModel.setType(Utils.TYPE.AUDIO);
        fileModel.setUrl(Utils.buildOssKey(this, Utils.TYPE.AUDIO));
        fileModels.add(fileModel);
        Utils.uploadFiles(fileModels, null, new Utils.FileListCallback() {
            @Override
            public void onAllUploaded(List<QiNiuFileModel> qiNiuFileModelList) {
                if(qiNiuFileModelList == null || qiNiuFileModelList.size() != 1 || !qiNiuFileModelList.get(0).isSuccessed()){
                    showSnackbar(refreshLayout,"音频上传失败,请重试");
                    for (SocketMsgModel msg : msgList) {
                        if (msg.getMsg_id().equals(msgId)) {
                            msg.setIs_resend(1);
                            msg.setMsg_send_success(0);
                            chatAdapter.notifyDataSetChanged();
                            service.cancelPendingMessage(msgId);
                            ChatLocalDao.updateMsgResend(SocketContactActivity.this, msgId, 1);
                            ChatLocalDao.updateMsgSendSuccess(SocketContactActivity.this, msgId, 0);
                            break;
                        }
                    }
                }else{
                    ChatLocalDao.updateMsgContent(SocketContactActivity.this, qiNiuFileModelList.get(0).getUrl(), msgId);
                    sendMessage(qiNiuFileModelList.get(0).getUrl(), "3", msgId, false);
                }
            }
        });
    }

    /**
     * Created on the UI thread, so the delayed upload runnables and the recording countdown all
     * run on the main thread.
     */
    private Handler timerHandler = new Handler();

    /**
     * Invokes the callback with null after 200 ms.
     */
    private void withPath(PathCallback callback) {
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onResult(null);
            }
        }, 200);
    }

    /**
     * Starts the voice upload for msgId after a 200 ms delay on timerHandler; both new recordings
     * and resends of local files go through here.
     */
    private void sendVoiceDelayed(final String msgId, final String localFilePath) {
        String type = "3";
        final String filePathKey = buildUploadKey(type);
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadVoice(null, filePathKey, msgId, localFilePath);
            }
        }, 200);
    }

    /**
     * Shows the send button while the input holds text and the image button while it is empty.
     * onTextChanged stores the text and afterTextChanged reads it.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        private CharSequence text;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            text = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (text.toString().length() == 0) {
                sendButton.setVisibility(View.GONE);
                imageButton.setVisibility(View.VISIBLE);
                sendButton.setTextColor(Color.parseColor("#CCCCCC"));
                sendButton.setClickable(false);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                imageButton.setVisibility(View.GONE);
                sendButton.setTextColor(Color.parseColor("#D63E3E"));
                sendButton.setClickable(true);
            }
        }
    };
    /**
     * voiceListPosition stays -1 until a voice resend sets it. phoneListReady is true until the
     * parent names have been prefixed once.
     */
    private String messageText;
    private int voiceListPosition = -1;
    private boolean phoneListReady = true;

    /**
     * Dispatches the bottom bar buttons and the close-voice button.
     */
    @Click({R.id.chat_send_btn, R.id.imAudio, R.id.imImage, R.id.btnHideVoice, R.id.imTel})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHideVoice:
                voiceLayout.setVisibility(View.GONE);
                break;
            case R.id.chat_send_btn:
                // Input is trimmed first, so text made only of whitespace counts as empty. The
                // 1024 limit is in bytes of the default charset, not characters. For example, 400
                // Chinese characters take 1200 bytes in UTF-8 and are rejected.
                messageText = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(messageText)) {
                    ToastUtils.show(msgListView, "请输入内容");
                } else if (messageText.getBytes().length > 1024) {
                    ToastUtils.show(msgListView, "输入内容超过字数限制");
                } else {
                    sendTextMessage(messageText, newMessageId(), false);
                    inputEdit.setText("");
                }
                break;
            case R.id.imAudio:
                // Opens the recording panel with the countdown showing its 60-second start;
                // recording itself begins only when voice_btn is pressed.
                if (Utils.isMicrophoneAvailable()) {
                    voiceLayout.setVisibility(View.VISIBLE);
                    setRecordingState(true);
                    voiceMsgText.setText("按住说话,移到四周取消");
                    voiceTimeText.setText("60\"");
                } else {
                    ToastUtils.show(inputEdit, "没有录音权限,请开启权限");
                }
                SocketContactActivity.hideKeyboard(SocketContactActivity.this);
                break;
            case R.id.imImage:
                // Request code 1 here must match the case in onActivityResult.
                int uploadMaxCount = 1;
                PhotoPickerActivity_.intent(this)
                        .extra("MAX_COUNT", uploadMaxCount)
                        .startForResult(1);
                break;
            // On the first tap each parent label is prefixed in place with the student name, and
            // the result is cached as phoneArray. phoneListReady stops later taps from prefixing
            // again. The indexes stay aligned with parentPhones.
            case R.id.imTel:
                if(parentPhones.size() == 0){
                    ToastUtils.showAlert(telButton,otherName + "家长还未绑定电话号码");
                }else{
                    if(phoneListReady){
                        phoneListReady = false;
                        for(int j = 0;j<parentNames.size();j++){
                            String name = otherName + parentNames.get(j);
                            parentNames.remove(j);
                            parentNames.add(j,name);
                        }
                        phoneArray = parentNames.toArray(new String[parentNames.size()]);
                    }
                    showPhoneSheet(phoneArray);
                }
                break;
        }
    }
    private List<String> parentPhones;
    private String[] phoneArray;
    private List<String>  parentNames;
    /**
     * 拨打电话action sheet
     */
    private void showPhoneSheet(String[] phones) {
        ActionSheet.createBuilder(SocketContactActivity.this, getFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancel)).setOtherButtonTitles(phones)
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    @Override
    public void onSheetDismissed(ActionSheet actionSheet, boolean dismissed) {

    }

    /**
     * The index maps straight into parentPhones. ACTION_DIAL only opens the dialer with the number
     * filled in and does not place the call.
     */
    @Override
    public void onSheetItemClick(ActionSheet actionSheet, int index) {
        String phone = parentPhones.get(index);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Drives recording from voice_btn touches. Down starts the recorder and the countdown. Move
     * updates the prompt. Up finishes or cancels depending on where the finger is. Cancel always
     * discards.
     */
    private class VoiceTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Playback is stopped first so the player and the recorder do not use audio at
                    // the same time.
                    if(AudioPlayer.getInstance().isPlaying()){
                        AudioPlayer.getInstance().stop();
                    }
                    setRecordingState(true);
                    try {
                        v.setPressed(true);
                        //在点击下开始获取锁定
                        wakeLock.acquire();
                        voicePath = newVoiceFilePath();
                        voiceFile = new File(voicePath);
                        recordStartTime = System.currentTimeMillis();
                        recorder = new com.czt.mp3recorder.MP3Recorder(voiceFile);
                        try {
                            recorder.start();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The countdown starts right away; onRecordRelease removes it again.
                        timerHandler.post(voiceTimer);
                        recorder.resume();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        v.setPressed(false);
                        if(wakeLock.isHeld()){
                            wakeLock.release();
                        }
                        if (recorder != null) {
                            recorder.stop();
                            recorder = null;
                            if (voiceFile != null && voiceFile.exists() && !voiceFile.isDirectory()) {
                                voiceFile.delete();
                            }
                        }
                        return false;
                    }
                    // Returning true makes the view keep receiving MOVE and UP for this gesture.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // While time remains, the prompt reads as recording; after 60 seconds it reads
                    // as done. Leaving the button area always switches to the release-to-cancel
                    // prompt.
                    if(60 - elapsedSeconds > 0){
                        if(isInVoiceArea(x, y)){
                            voiceMsgText.setText("正在录音");
                        }else{
                            voiceMsgText.setText("松开取消录音");
                        }
                    }else{
                        if(isInVoiceArea(x, y)){
                            voiceMsgText.setText("录音完成");
                        }else{
                            voiceMsgText.setText("松开取消录音");
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    return onRecordRelease(v, x, y);
                case MotionEvent.ACTION_CANCEL:
                    // The coordinates -1, -1 fall outside isInVoiceArea, so a cancelled gesture
                    // always discards the recording.
                    return onRecordRelease(v, -1, -1);
            }
            return false;
        }
    }

    private File voiceFile;
    private com.czt.mp3recorder.MP3Recorder recorder;

    /**
     * Ends a recording gesture. It stops the countdown and releases the wake lock. If the finger
     * lifts inside the button, it stops the recorder, measures the duration, and sends recordings
     * of at least one second. Outside the button, it deletes the file.
     */
    private boolean onRecordRelease(View v, float x, float y) {
        v.setPressed(false);
        timerHandler.removeCallbacks(voiceTimer);
        //录音停止后释放wakeLock锁
        if(wakeLock.isHeld()){
            wakeLock.release();
        }
        if (isInVoiceArea(x, y)) {
            try {
                if (recorder.isRecording()) {
                    recorder.stop();
                }
                // An empty file means nothing was captured. The -1011 sentinel is below zero, so
                // the check below shows the too-short prompt.
                if (voiceFile != null && voiceFile.exists()
                        && voiceFile.isFile() && voiceFile.length() == 0) {
                    voiceFile.delete();
                    voiceLength = -1011;
                } else {
                    // The difference is cast to int before the division. For example, 2500 ms
                    // gives 2 seconds; 800 ms gives 0, which is rejected as too short.
                    voiceLength = (int) (System.currentTimeMillis() - recordStartTime) / 1000;
                }
                if (voiceLength > 0) {
                    // Anything over 60 is capped, matching the countdown limit.
                    if (voiceLength >= 60) {
                        voiceLength = 60;
                    }
                    setRecordingState(false);
                    String msgId = newMessageId();
                    SocketMsgModel msgModel = buildMessage(voicePath, "3", msgId);
                    msgList.add(msgModel);
                    ChatLocalDao.saveMessage(SocketContactActivity.this, msgModel);
                    refreshMessages(msgList.size());
                    service.trackPendingMessage(msgId);
                    // The row is saved with the local path as content before the upload, so a
                    // failed upload can be retried from that path.
                    sendVoiceDelayed(msgId, voicePath);
                } else {
                    voiceMsgText.setText("时间过短，请重试");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            //取消录制成功
            voiceMsgText.setText("取消录音");
            voiceTimeText.setVisibility(View.INVISIBLE);
            if (recorder != null) {
                recorder.stop();
                recorder = null;
                if (voiceFile != null && voiceFile.exists() && !voiceFile.isDirectory()) {
                    voiceFile.delete();
                }
            }
        }
        return true;
    }
    /**
     * Whole seconds since recording started, updated by voiceTimer and read by the touch-move
     * prompt logic.
     */
    private int elapsedSeconds = 0;
    /**
     * True shows the status and countdown texts. False hides the whole voice panel and both texts.
     */
    private void setRecordingState(boolean isRecording) {
        if (isRecording) {
            voiceMsgText.setVisibility(View.VISIBLE);
            voiceMsgText.setText("正在录音");
            voiceTimeText.setVisibility(View.VISIBLE);
        } else {
            voiceLayout.setVisibility(View.GONE);
            voiceMsgText.setVisibility(View.INVISIBLE);
            voiceTimeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True only when the point lies strictly inside voice_btn's bounds in its own coordinates, so
     * edges and negative values count as outside.
     */
    private boolean isInVoiceArea(float x, float y) {
        return x > 0 && x < voiceButton.getWidth() && y > 0 && y < voiceButton.getHeight();
    }

    /**
     * Ticks every 500 ms while recording, showing the seconds left out of 60. Once more than 60
     * seconds have passed, it prompts to release and stops the recorder. For example, at 61 s it
     * shows 0" and stops. It keeps reposting itself until onRecordRelease removes it.
     */
    private Runnable voiceTimer = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds = (int) (new Date().getTime() - recordStartTime) / 1000;
            if ((60 - elapsedSeconds) > 0) {
                voiceTimeText.setText((60 - elapsedSeconds) + "\"");
            } else {
                    voiceTimeText.setText(0 + "\"");

            }
            if (elapsedSeconds > 60) {
                voiceMsgText.setText("录音完成,请松开");
                recorder.stop();
            }
            timerHandler.postDelayed(voiceTimer, 500);
        }
    };
    private long recordStartTime = 0;


    /**
     * The id is schoolCode, selfId and otherId joined, followed by the current time in
     * milliseconds, so within one conversation ids differ only by send time.
     */
    private String newMessageId() {
        StringBuilder sb = new StringBuilder();
            sb.append(schoolCode)
                    .append(selfId)
                    .append(otherId);
        return String.valueOf(sb.toString()) + System.currentTimeMillis();
    }

    private String stripFilePrefix(String filePath) {
        return filePath.substring(7, filePath.length());
    }

    /**
     * Produces a random value in [1000, 10000) rounded to a whole number, so it is normally four
     * digits. A draw of 9999.5 or more rounds to "10000".
     */
    private String randomSuffix() {
        double random = Math.random();
        random = random * 9000 + 1000;
        String suffix = String.format("%.0f", random);
        return suffix;
    }

    /**
     * Builds the storage key: type "2" gives img/<schoolCode>/<formatted time>-<random>.jpg and
     * type "3" gives audio/... .mp3. Any other type returns an empty string.
     */
    private String buildUploadKey(String type) {
        StringBuffer sb = new StringBuffer();
        String dateStr = "yyyy/MM/dd/HHhhss";
        SimpleDateFormat format = new SimpleDateFormat(dateStr);
        switch (type) {
            case "2":
                sb.append("img/")
                        .append(schoolCode).append("/")
                        .append(format.format(new Date()))
                        .append("-")
                        .append(randomSuffix())
                        .append(".jpg");
                break;
            case "3":
                sb.append("audio/")
                        .append(schoolCode).append("/")
                        .append(format.format(new Date()))
                        .append("-")
                        .append(randomSuffix())
                        .append(".mp3");
                break;
        }
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        // Leaving the chat resets this contact's unread count to 0 and clears the
        // open-conversation marker that initViews set.
        ChatLocalDao.updateRecentUnread(this, otherId, "0", String.valueOf(System.currentTimeMillis()));
        PrefsUtils.putString2(this, "chat_id", "");
        super.onBackPressed();
    }

    // 设置点击区域从而隐藏键盘
    public void setupUI(View view) {
        //对单击区域进行监听
        if (!(view instanceof EditText) && !(view instanceof TextView)) {
            // Every non-text view gets a listener that hides the keyboard. It returns false so the
            // touch still reaches the view's own handling. The method then recurses into children,
            // covering the whole tree under rootView.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    SocketContactActivity.hideKeyboard(SocketContactActivity.this);
                    return false;
                }
            });
        }
        //如果是组件则遍历
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }
    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity activity) {
        // Uses the focused view's window token to close the soft keyboard.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }
    @Override
    public void onPause() {
        // Playback is stopped whenever the screen leaves the foreground.
        super.onPause();
        AudioPlayer.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        // Releases the shared player and unregisters from EventBus, pairing with the registration
        // in onCreate.
        super.onDestroy();
        AudioPlayer.getInstance().release();
        EventBus.getDefault().unregister(this);
    }
    public String buildVoiceFileName(String userId) {
        // Time.toString starts with a compact date-time of the form yyyyMMddTHHmmss, and the first
        // 15 characters keep exactly that. File names are therefore unique only to the second.
        Time time = new Time();
        time.setToNow();
        return userId + time.toString().substring(0, 15) + ".mp3";
    }
    public String newVoiceFilePath() {
        // Recordings are saved in the app's voice directory with a fixed user prefix.
        return DirectoryManager.getInstance().getVoiceDir() + "/" + buildVoiceFileName("k12_2b");
    }

    /**
     * Receives delivery results from the socket service on the main thread. Code 700001 carries
     * msg_id and is_success. A matching row is marked as sent, or flagged for resend on failure.
     * Only the in-memory rows change here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(EventMessage msg) {
        switch (msg.getCode()) {
            case 700001:
                String msgId = msg.getBundle().getString("msg_id");
                boolean b = msg.getBundle().getBoolean("is_success");
                AppLogger.logVerbose("receiveEventBus msgid = " + msgId);
                // An empty id is ignored. Only the first row with that id is updated, and ids that
                // are not in msgList are skipped.
                if(!TextUtils.isEmpty(msgId)){
                    for (SocketMsgModel model : msgList) {
                        if (model.getMsg_id().equals(msgId)) {
                            if (b) {
                                model.setMsg_send_success(1);
                                model.setIs_resend(0);
                            } else {
                                model.setMsg_send_success(0);
                                model.setIs_resend(1);
                            }
                            chatAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
        }
    }
}
