/*
 * Lets a user send one text, photo or voice message to a chosen set of teachers, which arrives as
 * a bundled teacher list plus a checked count from the teacher selection screen. On setup the
 * checked teachers are copied into a separate list that drives the removable "selected" list,
 * while the full list keeps the check flags that are sent back when the user returns to selection.
 * Text goes straight to the messaging service as JSON; photos and recordings are first uploaded
 * with Utils.uploadFiles, and each successful upload is then sent as a media message that carries
 * its URL. Voice recording is a press-and-hold gesture: the touch listener starts the MP3
 * recorder, holds a wake lock and runs a half-second countdown, and the release handler either
 * sends the file or discards it.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseCommuncationActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.ImParentAdapter2;
import cn.alvarel.alvarel2bv3.media.AudioPlayer;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.response.TeacherModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.DirectoryManager;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_teacher_is_select)
public class TeacherIsSelectActivity extends BaseCommuncationActivity implements SensorEventListener, View.OnFocusChangeListener {

    //已经选中的老师列表
    @ViewById(R.id.is_selected_lt)
    RelativeLayout selectedLayout;
    //已经选中的老师数目
    @ViewById(R.id.is_selected_tv)
    TextView selectedCountView;
    //已经选中的老师显示的列表
    @ViewById(R.id.is_selected_listview)
    ListView selectedListView;

    //录音按钮
    @ViewById(R.id.imAudio)
    IconTextView audioButton;
    //图片按钮
    @ViewById(R.id.imImage)
    IconTextView imageButton;
    //电话(逻辑上没有)
    @ViewById(R.id.imTel)
    IconTextView telButton;
    //发送
    @ViewById(R.id.chat_send_btn)
    TextView sendButton;
    //编辑
    @ViewById(R.id.imChatInput)
    EditText chatInput;
    //隐藏语音按钮
    @ViewById(R.id.btnHideVoice)
    ImageButton hideVoiceButton;
    //录音布局
    @ViewById(R.id.im_voice)
    RelativeLayout voiceLayout;
    //录音按钮
    @ViewById(R.id.voice_btn)
    ImageButton voiceButton;
    //提示信息
    @ViewById(R.id.voice_msg)
    TextView voiceMsgView;
    //时间信息
    @ViewById(R.id.voice_time)
    TextView voiceTimeView;

    /**
     * Taken from the current relation in initViews and used as the first part of every message id.
     */
    private String schoolCode;
    /**
     * Full teacher list received from the selection screen; its isChecked flags are cleared when a
     * teacher is removed here, and the whole list is passed back when the user returns to
     * selection.
     */
    private List<TeacherModel.TeacherEntity> teacherList;
    /**
     * Copies of the checked teachers, built once by copyCheckedTeachers; this list backs the
     * adapter and supplies the recipient ids.
     */
    private List<TeacherModel.TeacherEntity> selectedTeachers = new ArrayList<>();
    private ImParentAdapter2 adapter;
    /**
     * Starts from the "checkNum" extra, not from the size of selectedTeachers, and drops by one
     * for each deletion that matches a teacher in teacherList.
     */
    private int checkedCount;
    private String selectedCountFormat;
    //发送的信息的内容
    private String inputContent;
    /**
     * Path of the latest recording, set on each press of the voice button and handed to the upload
     * after release.
     */
    private String voicePath = "";
    //录音文件的时长
    private int voiceLength = 0;
    //目录录音文件的名称
    private File voiceFile;
    //录音机
    private com.czt.mp3recorder.MP3Recorder recorder;
    //唤醒锁
    private PowerManager.WakeLock wakeLock;

    /**
     * Only asks for the microphone permission; the views are set up later in initViews, once they
     * are injected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断是否启用了录音的权限
        if (ContextCompat.checkSelfPermission(TeacherIsSelectActivity.this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 101 marks this permission request; the click handler still checks
            // Utils.isMicrophoneAvailable before it shows the voice panel.
            ActivityCompat.requestPermissions(TeacherIsSelectActivity.this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    101);
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the countdown first, so it cannot touch the views or the recorder after teardown.
        handler.removeCallbacks(timerRunnable);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // A recording still running at teardown is stopped and its partial file deleted, so
        // nothing half-written is left for a later send.
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
            recorder = null;
            if (voiceFile != null && voiceFile.exists() && !voiceFile.isDirectory()) {
                voiceFile.delete();
            }
        }
        super.onDestroy();
    }

    @AfterViews
    void initViews() {
        //设置软键盘弹出的目录
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Runs after view injection, so every @ViewById field can be used here.
        getRightIcon().setVisibility(View.GONE);

        schoolCode = Utils.getRelation(this).getSchool_code();
        setCenterTitle(getResources().getString(R.string.group_send));
        setLeftIcon(getResources().getString(R.string.icon_cancel));

        // Expects the "bundle" extra to hold "teacherList" and "checkNum"; without it, extra is
        // null and the next line throws.
        Bundle extra = getIntent().getBundleExtra("bundle");
        teacherList = (ArrayList<TeacherModel.TeacherEntity>) extra.getSerializable("teacherList");
        checkedCount = extra.getInt("checkNum", 0);
        selectedCountFormat = getResources().getString(R.string.is_selected_num);
        //家校通时候屏蔽电话
        telButton.setVisibility(View.GONE);
        telButton.setClickable(false);

        PowerManager powerManager = (PowerManager) TeacherIsSelectActivity.this.getSystemService(Context.POWER_SERVICE);
        // The dim-screen wake lock is only created here; it is acquired when a recording starts
        // and released on release, cancel, failure or destroy.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "AlvaRel2B");

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Keeps the proximity sensor so onSensorChanged can compare readings with its maximum
        // range.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        voiceButton.setOnTouchListener(new RecordTouchListener());
        //设置文本框光标的监听器
        chatInput.setOnFocusChangeListener(this);
        //设置监听器
        chatInput.addTextChangedListener(new InputTextWatcher());
        // The copy must exist before initSelectedList, because the adapter is built on
        // selectedTeachers.
        copyCheckedTeachers();
        initSelectedList();

    }

    /**
     * Shows the count and binds the selected list. On delete, the matching teacher is found in
     * teacherList by user_id and unchecked, so the selection screen will not show it as chosen
     * when the list is sent back.
     */
    private void initSelectedList() {
        selectedCountView.setText(String.format(selectedCountFormat, checkedCount));
        adapter = new ImParentAdapter2(this, selectedTeachers);
        selectedListView.setAdapter(adapter);
        adapter.setListener(new ImParentAdapter2.OnItemDeleteListener() {
            @Override
            public void onItemDelete(int position) {
                int user_id = selectedTeachers.get(position).getUser_id();
                for (TeacherModel.TeacherEntity tm : teacherList) {
                    if (tm.getUser_id() == user_id) {
                        tm.setIsChecked(false);
                        // Decremented only when a match is found; for example, a checkNum of 3
                        // with one deletion shows 2.
                        checkedCount--;
                        break;
                    }
                }
                // Removal comes after the lookup, because the position refers to the entry that is
                // still in the list.
                selectedTeachers.remove(position);
                adapter.notifyDataSetChanged();
                selectedCountView.setText(String.format(selectedCountFormat, checkedCount));
            }
        });
    }

    private Map<String, String> photoPaths = new HashMap();
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * 当选择图片的时候
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results, from the photo picker or any other request, are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request code 1 matches the startForResult(1) call for the photo picker in handleClick.
        if (1 == requestCode) {
            List<String> picFiles = data.getStringArrayListExtra("SELECTED_PHOTOS");
            //将要发送的图片放入要发送的表中
            if (photoPaths.size() != 0) {
                // Clears the previous batch so photos that were already sent are not uploaded
                // again.
                photoPaths.clear();
            }
            for (int i = 0; i < picFiles.size(); i++) {
                AppLogger.logVerbose("picFiles_url" + picFiles.get(i));
                String msgId = buildMsgId();
                photoPaths.put(msgId, "file://" + picFiles.get(i));
            }
            showProgressMessage("发送中...");
            // The upload is posted 200 ms later so the progress message can be shown first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadPhotos();
                }
            }, 200);

        }
    }

    /**
     * 点击的时候
     *
     * @param v
     */
    @Click({R.id.imAudio, R.id.imImage, R.id.chat_send_btn, R.id.btnHideVoice, R.id.is_selected_lt})
    void handleClick(View v) {
        // Every action needs at least one recipient, except hiding the voice panel and returning
        // to the selection screen.
        if (selectedTeachers.isEmpty() && v.getId() != R.id.btnHideVoice && v.getId() != R.id.is_selected_lt) {
            ToastUtils.showToast(selectedListView, "请选择发送对象");
            return;
        }
        switch (v.getId()) {
            case R.id.btnHideVoice:
                voiceLayout.setVisibility(View.GONE);
                break;
            //发送文字
            case R.id.chat_send_btn:
                // Surrounding whitespace is trimmed, so input made only of spaces counts as empty.
                inputContent = chatInput.getText().toString().trim();
                if (TextUtils.isEmpty(inputContent)) {
                    ToastUtils.showToast(selectedListView, "请输入内容");
                    return;
                } else {
                    //判断是否超过限制
                    byte[] bytes = inputContent.getBytes();
                    // The limit is in bytes of the platform default charset, UTF-8 on Android, so
                    // one Chinese character counts as 3 bytes; for example, 342 such characters
                    // make 1026 bytes and are rejected.
                    if (bytes.length > 1024) {
                        ToastUtils.showToast(selectedListView, "输入内容超过字数限制");
                        return;
                    }
                }

                String msgId = buildMsgId();
                sendTextMessage(inputContent, msgId);
                // Clearing the input also fires InputTextWatcher, which hides the send button
                // again.
                chatInput.setText("");
                break;
            case R.id.imAudio:  //录音
                // Only opens the panel and resets the hint and the 60-second countdown label;
                // recording begins when the voice button is pressed.
                if (Utils.isMicrophoneAvailable()) {
                    voiceLayout.setVisibility(View.VISIBLE);
                    setVoiceUiVisible(true);
                    voiceMsgView.setText("按住说话,移到四周取消");
                    voiceTimeView.setText("60\"");
                } else {
                    ToastUtils.showToast(chatInput, "没有录音权限,请开启权限");
                }
                break;
            //发送图片
            case R.id.imImage:
                // Limits the picker to one photo and uses request code 1, which onActivityResult
                // checks.
                PhotoPickerActivity_.intent(this).extra("MAX_COUNT", 1).startForResult(1);
                break;
            //返回选择页面,记录状态
            case R.id.is_selected_lt:
                Bundle extra = new Bundle();
                // Sends back the full list with its current check flags and count, so deletions
                // made here are shown on the selection screen; CLEAR_TOP reuses that screen if it
                // is already in the back stack.
                extra.putSerializable("teacherList", (ArrayList<TeacherModel.TeacherEntity>) teacherList);
                extra.putInt("checkNum", checkedCount);
                TeacherSelectActivity_.intentBuilder(this)
                        .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .extra("bundle", extra)
                        .start();
                break;
        }
    }

    /**
     * 根据选中的老师的列表
     */
    private void copyCheckedTeachers() {
        // Copies only the fields the selected list and the recipient ids need, so changes to these
        // copies never touch the entries in teacherList.
        for (TeacherModel.TeacherEntity tm : teacherList) {
            if (tm.isChecked()) {
                //只拿出老师的ID,Checked,FirstLetter,Name,Avatar,Sex
                TeacherModel.TeacherEntity selectTeacherModel = new TeacherModel.TeacherEntity();
                selectTeacherModel.setIsChecked(tm.isChecked());
                selectTeacherModel.setFirst_letter(tm.getFirst_letter());
                selectTeacherModel.setName(tm.getName());
                selectTeacherModel.setAvatar(tm.getAvatar());
                selectTeacherModel.setSex(tm.getSex());
                selectTeacherModel.setUser_id(tm.getUser_id());
                selectedTeachers.add(selectTeacherModel);
            }
        }
    }

    /**
     * 处理事件,判断是否有没有播放的语音
     *
     * @param event
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // For a proximity sensor, values[0] is the distance reported by the platform.
        float distance = event.values[0];
        lastSensorValue = distance;
        AudioPlayer player = AudioPlayer.getInstance();
        // Acts only while audio is playing: playback stops, and the speaker is turned on when the
        // reading equals the maximum range (nothing near) or off otherwise.
        if (player.isPlaying()) {
            player.stop();
            if (distance == proximitySensor.getMaximumRange()) {
                player.setSpeakerOn(true);
            } else {
                player.setSpeakerOn(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    float lastSensorValue;

    /**
     * 同时发送多个图片
     */
    private void uploadPhotos() {
        List<QiNiuFileModel> files = new ArrayList<>();

        Set set = photoPaths.entrySet();
        for (Object aSet : set) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) aSet;
            QiNiuFileModel file = new QiNiuFileModel();
            file.setFileHZ(".jpg");
            file.setPath(stripFilePrefix(entry.getValue().toString()));
            file.setIsuploaded(false);
            file.setSuccessed(false);
            file.setFrom(0);
            file.setType(Utils.TYPE.IMG);
            file.setFileSize("100");
            file.setUrl(Utils.buildOssKey(TeacherIsSelectActivity.this, Utils.TYPE.IMG));

            files.add(file);
        }
        // The callback runs once with every file. Each success is sent as a type "2" (picture)
        // message with a new message id, and a single toast reports "sent" if at least one went
        // out or "failed" if none did.
        Utils.uploadFiles(files, null, new Utils.FileListCallback() {
            @Override
            public void onAllUploaded(List<QiNiuFileModel> files) {
                boolean anySent = false;
                for (int i = 0; i < files.size(); i++) {
                    if (files.get(i).isSuccessed()) {
                        sendMediaMessage(files.get(i).getUrl(), buildMsgId(), "2");
                        anySent = true;
                    }
                }
                dismissProgress();
                ToastUtils.showMessage(selectedListView, anySent ? "已发送" : "发送失败");
            }
        });
    }

    private Handler handler = new Handler();

    /**
     * Whole seconds since recordStartTime, refreshed by timerRunnable and read by ACTION_MOVE to
     * choose its hint.
     */
    private int elapsedSeconds;
    /**
     * 录音的开始时间
     */
    private long recordStartTime = 0;

    SensorManager sensorManager = null;
    Sensor proximitySensor = null;

    /**
     * Ticks every 500 ms while a recording is running. The cast applies to the millisecond
     * difference before the division, so 2500 ms gives 2 seconds and the label shows 58".
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds = (int) (new Date().getTime() - recordStartTime) / 1000;
            int temp = 60 - elapsedSeconds;
            if (temp > 0) {
                voiceTimeView.setText((temp) + "\"");
            } else {
                voiceTimeView.setText("0\"");
            }
            // Once past 60 seconds the recorder is stopped, but the runnable keeps posting itself
            // until handleVoiceRelease or onDestroy removes it.
            if (elapsedSeconds > 60) {
                voiceMsgView.setText("录音完成,请松开");
                recorder.stop();
            }
            handler.postDelayed(TeacherIsSelectActivity.this.timerRunnable, 500);
        }
    };

    /**
     * 处理录音的监听时间
     */
    private class RecordTouchListener implements View.OnTouchListener {

        /**
         * The coordinates from getX and getY are relative to the voice button, which is how
         * isInsideVoiceButton tests them.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float rawX = event.getX();
            float rawY = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setVoiceUiVisible(true);
                    try {
                        view.setPressed(true);
                        // The lock is acquired before the recorder starts, so the screen does not
                        // sleep during the recording.
                        wakeLock.acquire();
                        voicePath = buildVoicePath();
                        voiceFile = new File(voicePath);
                        recordStartTime = System.currentTimeMillis();
                        recorder = new com.czt.mp3recorder.MP3Recorder(voiceFile);
                        // A failed start is only logged, so the countdown still runs; release then
                        // finds an empty or missing file and treats it as too short.
                        try {
                            recorder.start();
                        } catch (Exception e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                        handler.post(timerRunnable);
                        // Reached only if everything above succeeded; returning true here keeps
                        // the rest of the gesture coming to this listener.
                        recorder.resume();
                        return true;

                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        // Undoes the partial setup: the wake lock is released and any recorder and
                        // file are discarded. Returning false means the view gets no further
                        // events for this gesture.
                        view.setPressed(false);
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                        if (recorder != null) {
                            recorder.stop();

                            recorder = null;

                            if (voiceFile != null && voiceFile.exists() && !voiceFile.isDirectory()) {
                                voiceFile.delete();
                            }
                        }

                    }
                    return false;
                case MotionEvent.ACTION_UP:
                    return handleVoiceRelease(view, rawX, rawY);
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture passes -1, -1, which is always outside the button, so it
                    // takes the discard path.
                    return handleVoiceRelease(view, -1, -1);
                case MotionEvent.ACTION_MOVE:
                    // The hint depends on the time left and on whether the finger is still over
                    // the button: moving off it always warns that letting go cancels.
                    if (60 - elapsedSeconds > 0) {
                        if (isInsideVoiceButton(rawX, rawY)) {
                            voiceMsgView.setText("正在录音");
                        } else {
                            voiceMsgView.setText("松开取消录音");
                        }
                    } else {
                        if (isInsideVoiceButton(rawX, rawY)) {
                            voiceMsgView.setText("录音完成");
                        } else {
                            voiceMsgView.setText("松开取消录音");
                        }
                    }
                    return true;
                default:
                    break;

            }
            return false;
        }
    }

    /**
     * 录音完成
     *
     * @param view
     * @param rawX
     * @param rawY
     * @return
     */
    private boolean handleVoiceRelease(View view, float rawX, float rawY) {
        // Handles both release and cancel. The countdown stops and the wake lock is freed first;
        // the recording is then sent if the finger is still on the button, or deleted if it is
        // not.
        view.setPressed(false);
        handler.removeCallbacks(timerRunnable);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (isInsideVoiceButton(rawX, rawY)) {
            try {
                if (recorder.isRecording()) {
                    recorder.stop();
                }
                // An empty file means nothing was recorded; the negative marker value sends it to
                // the "too short" branch.
                if (voiceFile != null && voiceFile.exists() && voiceFile.isFile() && voiceFile.length() == 0) {
                    voiceFile.delete();
                    voiceLength = -1011;
                } else {
                    // Whole seconds held: 3400 ms gives 3, and anything under 1000 ms gives 0,
                    // which is rejected as too short.
                    voiceLength = (int) (System.currentTimeMillis() - recordStartTime) / 1000;
                }
                if (voiceLength > 0) {
                    // Caps the length at 60 so it matches the countdown limit, even if the finger
                    // is held longer.
                    if (voiceLength >= 60) {
                        voiceLength = 60;
                    }
                    setVoiceUiVisible(false);
                    String msgId = buildMsgId();
                    showProgressMessage("发送中...");
                    // The voice path is captured now, because the next press changes voicePath.
                    sendVoiceDelayed(msgId, voicePath);
                } else {
                    voiceMsgView.setText("时间过短，请重试");
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        } else {
            // Leaving the button cancels: the recorder is stopped and the partial file deleted, so
            // nothing is uploaded.
            voiceMsgView.setText("取消录音");
            voiceTimeView.setVisibility(View.INVISIBLE);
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
     * 设置视图的可见性
     *
     * @param isvisible
     */
    private void setVoiceUiVisible(boolean isvisible) {
        // Showing only updates the hint and the timer; callers make voiceLayout visible
        // themselves. Hiding also collapses the whole panel.
        if (isvisible) {
            voiceMsgView.setVisibility(View.VISIBLE);
            voiceMsgView.setText("正在录音");
            voiceTimeView.setVisibility(View.VISIBLE);
        } else {
            voiceLayout.setVisibility(View.GONE);
            voiceMsgView.setVisibility(View.INVISIBLE);
            voiceTimeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses strict bounds in the button's own coordinates, so a point exactly on an edge, or the -1
     * values passed on cancel, counts as outside.
     */
    private boolean isInsideVoiceButton(float rawX, float rawY) {
        if (rawX > 0 && rawX < voiceButton.getWidth() && rawY > 0
                && rawY < voiceButton.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * 发送录音实体
     *
     * @param msgId
     * @param voicePath
     */
    private void sendVoiceDelayed(final String msgId, final String voicePath) {
        // Posted 200 ms later so the progress message shows before the upload starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadVoice(msgId, voicePath);
            }
        }, 200);
    }

    /**
     * 上传录音
     *
     * @param msgId
     * @param path
     */
    private void uploadVoice(final String msgId, String path) {

        // Builds a single AUDIO upload record for the recorded MP3; its remote key comes from
        // Utils.buildOssKey.
        final List<QiNiuFileModel> files = new ArrayList<>();
        QiNiuFileModel file = new QiNiuFileModel();
        file.setFileHZ("mp3");
        file.setPath(path);
        file.setIsuploaded(false);
        file.setSuccessed(false);
        file.setFrom(0);
        file.setType(Utils.TYPE.AUDIO);
        file.setFileSize("100");
        file.setUrl(Utils.buildOssKey(TeacherIsSelectActivity.this, Utils.TYPE.AUDIO));
        files.add(file);

        Utils.uploadFiles(files, null, new Utils.FileListCallback() {
            @Override
            public void onAllUploaded(List<QiNiuFileModel> files) {
                dismissProgress();
                // Success requires exactly one returned file marked as successful; its URL is then
                // sent as a type "3" (voice) message under the id made at release time.
                if (files != null && files.size() == 1 && files.get(0).isSuccessed()) {
                    sendMediaMessage(files.get(0).getUrl(), msgId, "3");
                    ToastUtils.showMessage(selectedListView, "已发送");
                } else {
                    ToastUtils.showMessage(selectedListView, "发送失败");
                }

            }
        });
    }

    /**
     * 发送文本消息
     *
     * @param content
     * @param msgId
     */
    private void sendTextMessage(String content, String msgId) {
        // Sends a text message (type 1) to every selected teacher. The "sent" toast appears as
        // soon as the service call returns without an exception.
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "message");
            json.put("client_id", Utils.getClientId(this));
            json.put("data", content);
            json.put("is_group", 0);
            json.put("type", 1);
            json.put("rectype", 1);
            json.put("recid", getRecipientIds());
            json.put("msgid", msgId);
            // voiceLength holds whatever the last recording left there; it is sent with every
            // message.
            json.put("voice_length", voiceLength);
            service.sendMessage(json.toString());
            ToastUtils.showMessage(selectedListView, "已发送");
        } catch (Exception ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Like sendTextMessage, but the type is given by the caller, the data is an uploaded file URL,
     * and no toast is shown; the upload callbacks show their own.
     */
    private void sendMediaMessage(String content, String msgId, String type) {
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "message");
            json.put("client_id", Utils.getClientId(this));
            json.put("data", content);
            json.put("type", type); //text:1,pic:2,voice:3
            json.put("rectype", 1);
            json.put("recid", getRecipientIds());
            json.put("msgid", msgId);
            json.put("is_group", 0);
            json.put("voice_length", voiceLength);
            service.sendMessage(json.toString());
        } catch (Exception ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * 讲老师的ID拼接起来
     *
     * @return
     */
    private String getRecipientIds() {
        // The HashSet drops duplicate entries as defined by the entity's equals and hashCode, so
        // the order of the ids is not fixed.
        HashSet h = new HashSet(selectedTeachers);
        ArrayList<TeacherModel.TeacherEntity> models = new ArrayList<>();
        models.addAll(h);

        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < models.size(); i++) {
            int userId = models.get(i).getUser_id();
            ids.append(userId);
            ids.append(",");
        }
        AppLogger.logVerbose("getRecIds = " + ids.toString());
        // Removes the trailing comma, so teachers 12 and 34 give "12,34". It needs at least one
        // teacher, which handleClick makes sure of before any send.
        return ids.substring(0, ids.length() - 1).toString();
    }

    /**
     * 构建msgId
     *
     * @return
     */
    private String buildMsgId() {
        // Joins the school code, the user id and the current time in milliseconds, with no
        // separators.
        return schoolCode + Utils.getRelation(this).getUser_id() + System.currentTimeMillis();
    }

    /**
     * 去掉图片的前缀
     *
     * @param path
     * @return
     */
    private String stripFilePrefix(String path) {
        return path.substring(7, path.length());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus shows the send button and hides the picture button; losing focus does the
        // opposite.
        if (hasFocus) {
            sendButton.setVisibility(View.VISIBLE);
            imageButton.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.GONE);
            imageButton.setVisibility(View.VISIBLE);
        }
    }

    private class InputTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Reads the text from chatInput, not from s. Empty input restores the grey, unclickable
         * send button and shows the picture button; any text switches to the clickable red send
         * button.
         */
        @Override
        public void afterTextChanged(Editable s) {
            String editable = chatInput.getText().toString();
            if (editable.length() == 0) {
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
    }

    /**
     * Incoming message ids are ignored on this screen.
     */
    @Override
    protected void onMessageReceived(String msgId) {
    }

    public String buildVoiceFileName(String str) {
        Time time = new Time();
        time.setToNow();
        // The first 15 characters of Time.toString() follow the pattern yyyyMMddTHHmmss, so file
        // names are unique only to the second.
        return str + time.toString().substring(0, 15) + ".mp3";
    }

    /**
     * Puts the timestamped file in the voice directory from DirectoryManager; each press of the
     * voice button calls this again.
     */
    public String buildVoicePath() {
        return DirectoryManager.getInstance().getVoiceDir() + "/" + buildVoiceFileName("k12_2b");
    }


}
