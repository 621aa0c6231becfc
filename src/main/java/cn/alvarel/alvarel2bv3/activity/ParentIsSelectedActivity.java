/*
 * Shows the parents already picked for a group message, lets the user drop any of them, and sends
 * text, one picked image or a hold-to-record voice clip to all of them at once. The incoming group
 * list is copied into selectedGroups, which backs the expandable list; removing a child updates
 * both the copy and the original groups, so the groups can be handed back to the selection screen.
 * Each outgoing message is a JSON command passed to the inherited service, with recipients built
 * from selectedGroups by buildRecIds. Images and voice files are uploaded through
 * Utils.uploadFiles first and sent by URL from its callback. Recording spans several touch events:
 * ACTION_DOWN starts the recorder, wake lock and timer, and ACTION_UP or ACTION_CANCEL must stop
 * them through handleRecordRelease or cancelRecording.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseCommuncationActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.GroupAdapter;
import cn.alvarel.alvarel2bv3.media.AudioPlayer;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.ImParentModel;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.DirectoryManager;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.PinnedHeaderExpandableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_parent_is_select)
public class ParentIsSelectedActivity extends BaseCommuncationActivity implements SensorEventListener, View.OnFocusChangeListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener {

    @ViewById(R.id.is_selected_lt)
    RelativeLayout selectedLayout;
    @ViewById(R.id.is_selected_tv)
    TextView selectedCountView;
    @ViewById(R.id.is_selected_listview)
    PinnedHeaderExpandableListView listView;

    @ViewById(R.id.imChatInput)
    EditText inputEdit;

    @ViewById(R.id.chat_send_btn)
    TextView sendButton;
    @ViewById(R.id.imImage)
    IconTextView imageIcon;
    @ViewById(R.id.imAudio)
    IconTextView audioIcon;
    @ViewById(R.id.imTel)
    IconTextView telIcon;
    @ViewById(R.id.btnHideVoice)
    ImageButton hideVoiceButton;

    @ViewById(R.id.voice_btn)
    ImageButton voiceButton;
    @ViewById(R.id.voice_msg)
    TextView voiceMsgView;
    @ViewById(R.id.voice_time)
    TextView voiceTimeView;
    @ViewById(R.id.im_voice)
    RelativeLayout voiceLayout;

    /**
     * Format string that receives selectedCount; it is applied in setupAdapter and again after
     * each removal.
     */
    private String selectedCountFormat;
    /**
     * Full class and parent list received from the selection screen; its isChecked flags are
     * edited here and the same list is passed back when the user returns to that screen.
     */
    private ArrayList<ImParentModel> groups;
    /**
     * Holds copies of the checked groups and parents, built by buildSelectedGroups; it is the
     * adapter's data and the only source of recipient ids.
     */
    private ArrayList<ImParentModel> selectedGroups = new ArrayList<ImParentModel>();
    private GroupAdapter adapter;
    /**
     * Starts from the "selectNumber" extra and is decremented once per removed parent; it is not
     * recounted from the lists.
     */
    private int selectedCount = 0;

    private String content;
    /**
     * Seconds of the last voice recording. Both send methods put it into every message, so a text
     * message carries whatever the last recording set, or 0 if nothing was recorded.
     */
    private int voiceLength;
    private String schoolCode;

    private com.czt.mp3recorder.MP3Recorder recorder;
    private File audioFile;
    /**
     * Path of the clip being recorded, set on ACTION_DOWN and read again when the clip is released
     * and uploaded.
     */
    private String audioPath = "";
    /**
     * Created in initViews and acquired only while the record button is held; each stop path
     * checks isHeld before release.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 申请录音权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Asks only when the permission is not yet granted; request code 101 is not handled
            // anywhere in this class, and the audio button checks the microphone on its own.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 101);
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the timer cannot fire against a torn-down activity and a
        // half-written clip is deleted.
        cancelRecording();
        super.onDestroy();
    }

    // 停止计时器、释放电源锁并放弃当前录音
    private void cancelRecording() {
        // Removing the timer first stops timerRunnable from calling stop on the recorder after it
        // has been set to null below.
        uiHandler.removeCallbacks(timerRunnable);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // The file is deleted only if the recorder was still running; a clip that was already
        // stopped is left on disk.
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
            recorder = null;
            if (audioFile != null && audioFile.exists()
                    && !audioFile.isDirectory()) {
                audioFile.delete();
            }
        }
    }

    @AfterViews
    void initViews() {
        // 软键盘弹出时调整布局大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getRightIcon().setVisibility(View.GONE);

        schoolCode = Utils.getUserInfo(this).getSchool_code();
        // Expects a bundle extra named "grouplist" that holds a serializable list under the same
        // key, which is how the is_selected_lt click packs it.
        groups = (ArrayList<ImParentModel>) getIntent().getBundleExtra("grouplist").getSerializable("grouplist");
        selectedCount = getIntent().getIntExtra("selectNumber", 0);
        selectedCountFormat = getResources().getString(R.string.is_selected_num);

        setCenterTitle(getResources().getString(R.string.group_send));
        setLeftIcon(getResources().getString(R.string.icon_cancel));

        telIcon.setVisibility(View.GONE);//隐藏打电话按钮
        telIcon.setClickable(false);

        // 录音时保持屏幕常亮
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while the record button is held.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "AlvaRel2B");

        // 使用距离传感器用来切换听筒和外放
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // 绑定事件
        voiceButton.setOnTouchListener(new TouchRecordListener());

        // Order matters: setupAdapter wraps selectedGroups, so it must already be filled, and
        // bindListeners calls adapter.setChildClickListener, so the adapter must already exist.
        buildSelectedGroups(); // 构造已选分组的内存数据
        setupAdapter();
        bindListeners();
    }

    @Click(value = {R.id.btnHideVoice, R.id.chat_send_btn, R.id.imAudio, R.id.imImage, R.id.is_selected_lt})
    void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.btnHideVoice:
                voiceLayout.setVisibility(View.GONE);
                break;
            case R.id.chat_send_btn: // 发送文字消息
                content = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showMessage(listView, "请输入内容");
                    return;
                }
                // The limit is counted in bytes of the default charset, which is UTF-8 on Android,
                // so 1024 bytes is about 341 Chinese characters at 3 bytes each but 1024 ASCII
                // letters.
                if (content.getBytes().length > 1024) {
                    ToastUtils.showMessage(listView, "输入内容超过字数限制");
                    return;
                }

                sendTextMessage(content, buildMessageId());
                // Clearing the field fires InputTextWatcher, which hides the send button again and
                // shows the image icon.
                inputEdit.setText("");

                break;
            case R.id.imAudio: // 显示录音界面
                if (Utils.isMicrophoneAvailable()) {
                    voiceLayout.setVisibility(View.VISIBLE);
                    setRecordingUi(true);
                    voiceMsgView.setText("按住说话,移到四周取消");
                    // Resets the countdown label to the 60 second limit that timerRunnable counts
                    // down from.
                    voiceTimeView.setText("60\"");
                } else {
                    ToastUtils.showMessage(inputEdit, "没有录音权限,请开启权限");
                }
                break;
            case R.id.imImage: // 发送图片
                // Request code 1 is the code onActivityResult checks, and MAX_COUNT limits the
                // picker to a single photo.
                PhotoPickerActivity_.intent(this)
                        .extra("MAX_COUNT", 1)
                        .startForResult(1);
                break;
            case R.id.is_selected_lt: // 返回家长选择页面
                Bundle bundle = new Bundle();
                bundle.putSerializable("grouplist", groups);
                // CLEAR_TOP returns to an existing selection screen, and the edited groups and the
                // current count go with it so that screen shows the parents removed here as
                // unchecked.
                ParentSelectActivity_.intentBuilder(this)
                        .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).extra("from", "ParentIsSelectedActivity")
                        .extra("grouplist", bundle)
                        .extra(
                                "selectNumber", selectedCount).start();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Data is read only for RESULT_OK from the image picker; other request codes and
            // cancelled picks are ignored.
            if (requestCode == 1) {  // 发送图片消息
                List<String> paths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                // Clears paths left from an earlier pick so a second pick does not send the first
                // images again.
                if (picturePaths.size() != 0) {
                    picturePaths.clear();
                }

                for (int i = 0; i < paths.size(); i++) {
                    AppLogger.logVerbose("picFiles_url" + paths.get(i));
                    String messageId = buildMessageId();
                    picturePaths.put(messageId, "file://" + paths.get(i));
                }

                showProgressMessage("发送中...");
                // The 200 ms delay lets the progress dialog appear before the upload is set up.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uploadAndSendImages();
                    }
                }, 200);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // 切换发送按钮和添加图片按钮
        if (hasFocus) {
            sendButton.setVisibility(View.VISIBLE);
            imageIcon.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.GONE);
            imageIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picked images keyed by a generated message id; filled in onActivityResult and read in
     * uploadAndSendImages.
     */
    private Map<String, String> picturePaths = new HashMap<>();

    private void uploadAndSendImages() {
        List<QiNiuFileModel> fileList = new ArrayList<>();

        for (Map.Entry<String, String> entry : picturePaths.entrySet()) {
            QiNiuFileModel fileModel = new QiNiuFileModel();

            fileModel.setFileHZ(".jpg");
            String path = entry.getValue().toString();
            fileModel.setPath(stripFilePrefix(path));
            fileModel.setIsuploaded(false);
            fileModel.setSuccessed(false);
            fileModel.setFrom(0);
            fileModel.setType(Utils.TYPE.IMG);
            // A fixed size value and the key from Utils.buildOssKey are set before upload; the
            // callback then sends each file's getUrl as the message data.
            fileModel.setFileSize("100");
            fileModel.setUrl(Utils.buildOssKey(this, Utils.TYPE.IMG));

            fileList.add(fileModel);
        }

        Utils.uploadFiles(fileList, null, new Utils.FileListCallback() {
            @Override
            public void onAllUploaded(List<QiNiuFileModel> qnFileObjs) {
                // Each successful upload is sent on its own as type "2"; one success is enough for
                // the final toast to say sent, and failures are dropped without a message.
                boolean sent = false;
                for (int i = 0; i < qnFileObjs.size(); i++) {
                    if (qnFileObjs.get(i).isSuccessed()) {
                        sendMediaMessage(qnFileObjs.get(i).getUrl(), buildMessageId(), "2"); // 发送图片消息
                        sent = true;
                    }
                }
                dismissProgress();
                ToastUtils.showTip(listView, sent ? "已发送" : "发送失败");
            }
        });
    }

    private String stripFilePrefix(final String path) {
        return path.substring(7, path.length());
    }

    /* 发送文字消息 */
    private void sendTextMessage(String content, String messageId) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("cmd", "message");
            jsonObject.put("client_id", Utils.getClientId(this));
            jsonObject.put("data", content);
            // Text goes out with is_group 1, rectype 2 and an integer type of 1, while
            // sendMediaMessage sends type as the string "2" or "3".
            jsonObject.put("is_group", 1);
            jsonObject.put("type", 1);
            jsonObject.put("rectype", 2);
            jsonObject.put("recid", buildRecIds());
            jsonObject.put("msgid", messageId);
            jsonObject.put("voice_length", voiceLength);//录音的时间长度

            String message = jsonObject.toString();
            // service is inherited from BaseCommuncationActivity. Any failure while building or
            // sending is caught and printed, so the user is not told.
            service.sendMessage(message);
            ToastUtils.showMessage(listView, "已发送");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * 发送图片/语音消息
     * @param data 内容（图片url或者语音url）
     * @param messageId 消息id
     * @param type 消息类型
    * */
    private void sendMediaMessage(String data, String messageId, String type) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("cmd", "message");
            jsonObject.put("client_id", Utils.getClientId(this));
            jsonObject.put("data", data);
            // The caller's type goes in as a string: "2" for an image and "3" for voice in this
            // class.
            jsonObject.put("type", type);
            jsonObject.put("rectype", 2);
            jsonObject.put("recid", buildRecIds());
            jsonObject.put("msgid", messageId);
            jsonObject.put("is_group", 1);
            jsonObject.put("voice_length", voiceLength);//录音时长

            String message = jsonObject.toString();
            service.sendMessage(message);
            // Also shown per call, so a send from the upload callbacks can show this tip as well
            // as the callback's own.
            ToastUtils.showTip(listView, "已发送");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 生成唯一的消息id (组成: 学校标识+用户id+时间戳)
    private String buildMessageId() {
        // School code, user id and the current milliseconds, joined with no separator; for example
        // "A1", "7" and 1234 give "A171234".
        return schoolCode + Utils.getUserInfo(this).getUser_id() + System.currentTimeMillis();
    }

    /* 得到所有recId 组成的字符串 */
    private String buildRecIds() {
        // The HashSet removes group entries that ImParentModel's equality treats as duplicates,
        // and its iteration order, not the list order, decides the order of ids.
        HashSet<ImParentModel> hs = new HashSet<>(selectedGroups);
        List<ImParentModel> newList = new ArrayList<>();
        newList.addAll(hs);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < newList.size(); i++) {
            for (int j = 0; j < newList.get(i).getParentModels().size(); j++) {
                sb.append(newList.get(i).getParentModels().get(j).getId()).append(",");
            }
        }
        AppLogger.logVerbose("getRecIds = " + sb.toString());

        // Cuts the trailing comma, so "3,8," becomes "3,8". At least one selected parent is
        // expected, since an empty builder gives an end index of -1.
        return sb.substring(0, sb.length() - 1).toString();
    }

    private void bindListeners() {
        inputEdit.setOnFocusChangeListener(this);
        inputEdit.addTextChangedListener(new InputTextWatcher());
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the group click, so the groups that setupAdapter
                // expanded cannot be collapsed.
                return true;
            }
        });
        listView.setOnHeaderUpdateListener(this);

        adapter.setChildClickListener(new GroupAdapter.ChildClickListener() {
            @Override
            public void onChildClick(int groupPosition, int childPosition) {
                AppLogger.logVerbose("groupPosition = " + groupPosition + " childPosition = " + childPosition);

                // groupPosition and childPosition index selectedGroups, not groups, so the id is
                // read before the copy is removed and then used to find the original parent in
                // groups.
                String id = selectedGroups.get(groupPosition).getParentModels().get(childPosition).getId();
                // 从已选列表移除, 并在groups中取消勾选
                selectedGroups.get(groupPosition).getParentModels().remove(childPosition);
                // Falls back to the selectedGroups position if no id matches; when a match is
                // found, the index of the matching group in groups replaces it.
                int groupIndex = groupPosition;
                outer:
                for (int i = 0; i < groups.size(); i++) {
                    for (int j = 0; j < groups.get(i).getParentModels().size(); j++) {
                        if (id.equals(groups.get(i).getParentModels().get(j).getId())) {
                            groups.get(i).getParentModels().get(j).setIsChecked(false);
                            groupIndex = i;
                            break outer;
                        }
                    }
                }

                // The count and label drop by one per removal, and notifyDataSetChanged redraws
                // the list from the shortened copy.
                selectedCount -= 1;
                selectedCountView.setText(String.format(selectedCountFormat, selectedCount));
                adapter.notifyDataSetChanged();

                // Recomputes the group's own checked flag from its parents; after a match, the
                // parent just unchecked makes this false, so the group is marked unchecked.
                boolean isAllChecked = true;
                for (int i = 0; i < groups.get(groupIndex).getParentModels().size(); i++) {
                    if (groups.get(groupIndex).getParentModels().get(i).isChecked()) {
                        continue;
                    }
                    isAllChecked = false;
                    break;
                }
                if (isAllChecked) {
                    groups.get(groupIndex).setIsChecked(true);
                } else {
                    groups.get(groupIndex).setIsChecked(false);
                }

            }
        });

    }

    /**
     * Builds new model objects instead of sharing them with groups, so removing a child from
     * selectedGroups does not remove it from groups; that is why onChildClick updates both lists.
     */
    private void buildSelectedGroups() {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).isChecked()) {
                ImParentModel model = new ImParentModel();
                model.setIsChecked(true);
                model.setClassId(groups.get(i).getClassId());
                model.setClassName(groups.get(i).getClassName());
                ArrayList<ImParentModel.ParentModel> models = new ArrayList<>();
                for (int j = 0; j < groups.get(i).getParentModels().size(); j++) {
                    // Even for a group marked checked, only the parents that are themselves
                    // checked are copied.
                    if (groups.get(i).getParentModels().get(j).isChecked()) {
                        ImParentModel.ParentModel parentModel = new ImParentModel.ParentModel();
                        parentModel.setIsChecked(true);
                        parentModel.setAvartar(groups.get(i).getParentModels().get(j).getAvartar());
                        parentModel.setId(groups.get(i).getParentModels().get(j).getId());
                        parentModel.setSex(groups.get(i).getParentModels().get(j).getSex());
                        parentModel.setName(groups.get(i).getParentModels().get(j).getName());
                        models.add(parentModel);
                    }
                }
                model.setParentModels(models);
                selectedGroups.add(model);
            } else {
                ArrayList<ImParentModel.ParentModel> models = new ArrayList<>();
                boolean checked = false;
                for (int j = 0; j < groups.get(i).getParentModels().size(); j++) {
                    if (groups.get(i).getParentModels().get(j).isChecked()) {
                        checked = true;
                        ImParentModel.ParentModel parentModel = new ImParentModel.ParentModel();
                        parentModel.setIsChecked(true);
                        parentModel.setAvartar(groups.get(i).getParentModels().get(j).getAvartar());
                        parentModel.setId(groups.get(i).getParentModels().get(j).getId());
                        parentModel.setSex(groups.get(i).getParentModels().get(j).getSex());
                        parentModel.setName(groups.get(i).getParentModels().get(j).getName());
                        models.add(parentModel);
                    }
                }
                if (checked) {
                    ImParentModel model = new ImParentModel();
                    model.setIsChecked(false);
                    model.setClassId(groups.get(i).getClassId());
                    model.setClassName(groups.get(i).getClassName());
                    model.setParentModels(models);
                    selectedGroups.add(model);
                }
            }
        }
    }

    void setupAdapter() {
        selectedCountView.setText(String.format(selectedCountFormat, selectedCount));
        adapter = new GroupAdapter(this, selectedGroups);
        // Every group is then expanded, which together with the consuming group click listener
        // keeps all selected parents visible.
        listView.setAdapter((android.widget.ExpandableListAdapter) adapter);

        for (int i = 0; i < selectedGroups.size(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public View getPinnedHeader() {
        // Inflated fresh with no parent, so the 48 dp height must be set by hand; the list calls
        // updatePinnedHeader to fill it.
        View headLayout = getLayoutInflater().inflate(R.layout.item_group_im_parent, null);
        headLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(this, 48.0F)));
        return headLayout;
    }

    @Override
    public void updatePinnedHeader(View headView, int groupPosition) {
        // Reads the group from the adapter, which is backed by selectedGroups, and shows its class
        // name with the icon hidden.
        ImParentModel model = (ImParentModel) adapter.getGroup(groupPosition);
        TextView nameView = (TextView) headView.findViewById(R.id.item_class_name);
        nameView.setText(model.getClassName());
        IconTextView img = (IconTextView) headView.findViewById(R.id.item_icon_img);
        img.setVisibility(View.GONE);
    }

    @Override
    protected void onMessageReceived(String message) {

    }

    /* 切换发送按钮和添加图片按钮 */
    private class InputTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field hides the send button, shows the image icon and makes send grey and
            // not clickable; any text does the opposite.
            if (inputEdit.getText().toString().length() == 0) {
                sendButton.setVisibility(View.GONE);
                imageIcon.setVisibility(View.VISIBLE);
                sendButton.setTextColor(Color.parseColor("#CCCCCC"));
                sendButton.setClickable(false);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                imageIcon.setVisibility(View.GONE);
                sendButton.setTextColor(Color.parseColor("#D63E3E"));
                sendButton.setClickable(true);
            }
        }
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
        }
    };

    /**
     * Start time in milliseconds from ACTION_DOWN; timerRunnable and handleRecordRelease both
     * measure from it.
     */
    private long recordStartTime = 0;
    /**
     * Updated by timerRunnable and read by ACTION_MOVE to choose between the recording and
     * finished labels.
     */
    private int elapsedSeconds = 0;
    // 录音计时器(定时更新剩余时间, 并判断是否到达上限)
    private Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            Date now = new Date();
            // The long difference is cast to int before the division, so 61500 ms gives 61
            // seconds; parts of a second are dropped.
            elapsedSeconds = (int) (now.getTime() - recordStartTime) / 1000;
            int leftTime = 60 - elapsedSeconds;
            // Negative remaining time is shown as 0; for example 61 seconds elapsed gives -1, and
            // the label reads 0".
            if (leftTime > 0) {
                voiceTimeView.setText(leftTime + "\"");
            } else {
                voiceTimeView.setText("0\"");
            }
            // Stops only after more than 60 whole seconds, so the label can read 0" for up to a
            // second before this branch runs.
            if (elapsedSeconds > 60) {
                voiceMsgView.setText("录音完成,请松开");
                recorder.stop();
            }

            // Reposts itself every 500 ms with no end condition; only removeCallbacks in
            // cancelRecording or handleRecordRelease ends the loop.
            uiHandler.postDelayed(timerRunnable, 500);
        }

    };

    /**
     * Created when the activity is constructed, so it posts to the main thread and timerRunnable
     * may touch views.
     */
    private Handler uiHandler = new Handler();

    // 触摸监听(按住录音)
    private class TouchRecordListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Coordinates are relative to the touched view, which is what isInsideVoiceButton
            // compares against the button size.
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: // 按钮被按下(开始录音)
                    setRecordingUi(true);

                    try {
                        v.setPressed(true);
                        wakeLock.acquire();// 申请电源锁
                        audioPath = buildAudioPath();
                        audioFile = new File(audioPath);

                        recordStartTime = System.currentTimeMillis();

                        recorder = new com.czt.mp3recorder.MP3Recorder(audioFile);
                        try {
                            // A failure to start is only printed, so the timer still starts and
                            // the flow carries on.
                            recorder.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        uiHandler.post(timerRunnable); // 开启计时器
                        recorder.resume();

                    } catch (Exception e) {
                        e.printStackTrace();
                        v.setPressed(false);
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }

                        if (recorder != null) {
                            recorder.stop();
                            recorder = null;
                            if (audioFile != null && audioFile.exists()
                                    && !audioFile.isDirectory()) {
                                audioFile.delete();
                            }
                        }
                        // Returning false refuses the gesture, so no UP or MOVE events arrive for
                        // this press; returning true below claims it so they do.
                        return false;
                    }
                    return true;
                case MotionEvent.ACTION_UP: // 手指抬起(停止录音)
                    // Release inside the button sends the clip; release outside discards it.
                    return handleRecordRelease(v, x, y);
                case MotionEvent.ACTION_CANCEL: // 触摸被取消(放弃录音)
                    v.setPressed(false);
                    cancelRecording();
                    voiceMsgView.setText("取消录音");
                    return true;
                case MotionEvent.ACTION_MOVE: // 移动事件(手指移动到按钮以外)
                    // Before the limit the label says recording; after it, the label says
                    // finished. Either way, sliding outside warns that letting go cancels.
                    if (60 - elapsedSeconds > 0) {
                        if (isInsideVoiceButton(x, y)) // 手指在按钮内
                        {
                            voiceMsgView.setText("正在录音");
                        } else {
                            voiceMsgView.setText("松开取消录音");
                        }
                    } else {
                        if (isInsideVoiceButton(x, y)) {
                            voiceMsgView.setText("录音完成");
                        } else {
                            voiceMsgView.setText("松开取消录音");
                        }
                    }
                    return true;
            }

            return false;
        }

    }

    /**
     * 处理录音完毕后的逻辑
     */
    private boolean handleRecordRelease(View v, float x, float y) {
        v.setPressed(false);
        uiHandler.removeCallbacks(timerRunnable);// 停止计时器
        // The timer and wake lock are released before the branch, so both paths leave them off.
        if (wakeLock.isHeld())
            wakeLock.release();// 释放电源锁

        if (isInsideVoiceButton(x, y)) {
            try {
                // 停止录音
                if (recorder.isRecording()) {
                    recorder.stop();
                }

                // An existing but empty file means nothing was captured; -1011 then fails the
                // voiceLength > 0 check and shows the too short message.
                if (audioFile != null && audioFile.exists() && audioFile.isFile()
                        && audioFile.length() == 0) {
                    audioFile.delete();
                    voiceLength = -1011;
                } else {
                    //录音实际时间长度
                    voiceLength = (int) (System.currentTimeMillis() - recordStartTime) / 1000;
                }

                if (voiceLength > 0) {  //录音的时间长度大于0 上传录音
                    // Caps the reported length at 60, since the recorder is stopped only after
                    // more than 60 seconds have passed.
                    if(voiceLength >= 60){
                        voiceLength = 60;
                    }
                    setRecordingUi(false);

                    String msgId = buildMessageId();
                    showProgressMessage("发送中...");

                    // 上传录音文件并发送
                    sendVoiceDelayed(msgId, audioPath);
                } else { //录音时间过短
                    voiceMsgView.setText("时间过短，请重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else { // 放弃录音
            voiceMsgView.setText("取消录音");

            // Cancelling hides the countdown but leaves the voice panel open for another try.
            voiceTimeView.setVisibility(View.INVISIBLE);
            if (recorder != null) {
                recorder.stop();
                recorder = null;
                if (audioFile != null && audioFile.exists()
                        && !audioFile.isDirectory()) {
                    audioFile.delete();
                }
            }
        }

        return true;
    }

    private void setRecordingUi(boolean isRecording) {
        if (isRecording) {
            voiceMsgView.setVisibility(View.VISIBLE);
            voiceMsgView.setText("正在录音");
            voiceTimeView.setVisibility(View.VISIBLE);
        } else {
            voiceLayout.setVisibility(View.GONE);
            voiceMsgView.setVisibility(View.INVISIBLE);
            voiceTimeView.setVisibility(View.INVISIBLE);
        }
    }

    // 判断触摸点是否在录音按钮内
    private boolean isInsideVoiceButton(float x, float y) {
        // getX 和 getY 都是获取触摸相对于按钮的距离
        if (x > 0 && x < voiceButton.getWidth() && y > 0
                && y < voiceButton.getHeight()) {
            return true;
        } else {
            return false;
        }
    }

    // 上传语音并发送
    private void sendVoiceDelayed(final String messageId, final String audioPath) {
        // Same 200 ms delay as for images, letting the progress dialog show before the upload is
        // set up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadAndSendVoice(messageId, audioPath);
            }
        }, 200);
    }

    // 上传录音文件并发送
    private void uploadAndSendVoice(final String messageId, String voicePath) {
        List<QiNiuFileModel> fileList = new ArrayList<>();

        QiNiuFileModel fileModel = new QiNiuFileModel();

        fileModel.setFileHZ("mp3");
        fileModel.setPath(voicePath);
        fileModel.setIsuploaded(false);
        fileModel.setSuccessed(false);
        fileModel.setFrom(0);
        fileModel.setType(Utils.TYPE.AUDIO);
        fileModel.setFileSize("100");
        fileModel.setUrl(Utils.buildOssKey(this, Utils.TYPE.AUDIO));

        fileList.add(fileModel);

        Utils.uploadFiles(fileList, null, new Utils.FileListCallback() {
            @Override
            public void onAllUploaded(List<QiNiuFileModel> myFileList) {
                dismissProgress();

                // Success needs exactly one returned file marked successful; a null, empty or
                // failed result shows the failure tip.
                if (myFileList != null && myFileList.size() == 1 && myFileList.get(0).isSuccessed()) {
                    sendMediaMessage(myFileList.get(0).getUrl(), messageId, "3");
                    ToastUtils.showTip(listView, "已发送");
                } else {
                    ToastUtils.showTip(listView, "发送失败");
                }
            }
        });
    }


    // 需要用到的全局变量__开始
    private Sensor proximitySensor = null;
    private SensorManager sensorManager = null;
    /**
     * Last distance reading from the proximity sensor.
     */
    float proximity;
    // 需要用到的全局变量__结束

    // 需要实现的方法__开始
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;

        // For a proximity sensor the first value is the distance reading.
        proximity = values[0];

        AudioPlayer audioPlayer = AudioPlayer.getInstance();
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
            // When this listener gets an event while audio is playing, playback is stopped, and
            // the speaker is turned on only when the reading equals the sensor's maximum range,
            // meaning nothing is close.
            if (proximity == proximitySensor.getMaximumRange()) {
                audioPlayer.setSpeakerOn(true);
            } else {
                audioPlayer.setSpeakerOn(false);
            }
        }

    }
    // 需要实现的方法__结束


    /***
     * 生成语音文件名称(前缀 + 当前时间)
     *
     * @param recordId 文件名前缀
     */
    public String buildAudioFileName(String recordId) {
        Time now = new Time();
        now.setToNow();
        StringBuffer _audioFileName = new StringBuffer();
        // The first 15 characters of Time's text form are its compact yyyyMMddTHHmmss stamp, so
        // the name is the prefix, that stamp and ".mp3", unique only to the second.
        _audioFileName.append(recordId).append(now.toString().substring(0, 15)).append(".mp3");
        return _audioFileName.toString();
    }

    /***
     * 生成音频文件路径和名称
     */
    public String buildAudioPath() {
        // Joins the voice directory from DirectoryManager and the generated name with a slash,
        // using the fixed "k12_2b" prefix.
        return DirectoryManager.getInstance().getVoiceDir() + "/" + buildAudioFileName("k12_2b");

    }


}
