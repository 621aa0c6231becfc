/*
 * Records a handwritten lesson from a Bluetooth pen together with microphone audio, then saves it
 * for publishing. onCreate reads intent extras, wires the buttons and obtains the BLECoreService
 * from the application, polling for it if needed. If no pen is connected it opens the pen search
 * screen and connects to the chosen device; onDeviceReady then sizes the canvas to the paper
 * layout and loads an optional background. While recording, each pen report is drawn and grouped
 * into timed strokes on one shared timeline (elapsedMillis plus time since startTimeMillis), and
 * an MP3Recorder captures audio. Saving writes audio, stroke JSON and PNG images into one folder
 * and hands the paths to the publishing activity.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.K12Application;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.dialog.ColorPickerDialog;
import cn.alvarel.alvarel2bv3.dialog.WeightPickerDialog;
import cn.alvarel.alvarel2bv3.event.BusEvent;
import cn.alvarel.alvarel2bv3.storage.StoragePaths;
import cn.alvarel.alvarel2bv3.utils.FileUtils;
import cn.alvarel.alvarel2bv3.utils.ScreenUtils;
import cn.alvarel.alvarel2bv3.utils.TimeUtils;

import com.czt.mp3recorder.MP3Recorder;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.alvarel.blecore.callback.BleCallbacks;
import com.alvarel.blecore.model.CommandDetail;
import com.alvarel.blecore.model.CommandItem;
import com.alvarel.blecore.model.DeviceObject;
import com.alvarel.blecore.model.PaperLayout;
import com.alvarel.blecore.model.PencilOrderItem;
import com.alvarel.blecore.model.PenRecord;
import com.alvarel.blecore.model.RecordPosition;
import com.alvarel.blecore.model.VideoData;
import com.alvarel.blecore.services.BLECoreService;
import com.alvarel.blecore.symbol.BatteryState;
import com.alvarel.blecore.symbol.ConnectState;
import com.alvarel.blecore.symbol.SceneType;
import com.alvarel.blecore.utils.ImageUtils;
import com.alvarel.blecore.views.MultipleCanvasView;
import com.alvarel.blecore.views.PainterCursorView;
import com.alvarel.blecore.views.PhotoView;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BLECoreVideoRecordActivity extends BaseActivity {
    /**
     * Counts how many times bindService has rescheduled itself; it stops at 10, about ten seconds
     * at 1000 ms per try, and then shows the bind error.
     */
    private int retryCount = 0;
    /**
     * Created in onCreate, so its tasks run on the main thread: the bind retries, the delayed
     * search launch and the save task.
     */
    private Handler handler;

    /**
     * 主画布容器
     */
    private FrameLayout painterContainer;

    /**
     * 画笔颜色
     */
    private int penColor = Color.BLACK;

    /**
     * 画笔粗细
     */
    private int penWeight = 3;

    /**
     * 主控件：主画布，光标画布特效
     */
    private MultipleCanvasView canvasView;
    /**
     * Overlay that shows the pen tip position; it is updated on every pen report, whether or not a
     * recording is running.
     */
    private PainterCursorView cursorView;


    /**
     * 画布画笔按钮
     */
    private ImageView penSetButton;

    /**
     * 画布笔颜色按钮
     */
    private ImageView colorSetButton;
    /**
     * Created lazily and reused; the weight dialog, by contrast, is rebuilt on every open.
     */
    private ColorPickerDialog colorDialog;

    /**
     * 画布笔开始录像按钮
     */
    private ImageView recordSetButton;
    /**
     * 录制时间显示
     */
    private Chronometer recordTimer;

    /**
     * 画布笔粗细按钮
     */
    private ImageView weightSetButton;
    /**
     * Replaced with a new instance each time showWeightPicker runs.
     */
    private WeightPickerDialog weightDialog;

    private ImageView recordSaveButton;

    /**
     * Taken from the application; stays null until bindService or initDevice finds the service,
     * and every device call checks for that.
     */
    private BLECoreService bleService;

    /**
     * 连接的设备
     */
    private DeviceObject connectedDevice;

    /**
     * 是否开始录像
     */
    private boolean recordStarted = false;

    /**
     * 是否正在录像
     */
    private boolean recordingNow = false;

    /**
     * Wall-clock start of the current recording segment; reset by startRecording and by every
     * resumeRecording.
     */
    private long startTimeMillis;
    /**
     * Total of all finished segments. The current point on the recording timeline is elapsedMillis
     * + now - startTimeMillis: record 5 s, pause, resume, and 3 s later the timeline reads 5000 +
     * 3000 = 8000 ms.
     */
    private long elapsedMillis = 0;

    /**
     * Set when a save begins so that onDestroy does not delete the folder being saved.
     */
    private boolean isSaving = false;

    private MP3Recorder mp3Recorder;
    private VideoData videoData;

    /**
     * Folder and file paths are set by startRecording; all of them share the start timestamp as
     * their name.
     */
    private String recordFolderPath;
    private String mp3Path;
    private String txtPath;
    private String imagePath;
    private String bgImagePath;
    private String uuid;
    private String exerciseId;
    private String number;
    private String classId;
    private String gradeId;
    private String title;
    private String courseId;
    private String knowledge;
    private String knowledgePoint;
    private String grade;
    private String subject;

    /**
     * Set once a tick reaches ten minutes. It then blocks the pen, color, record and weight
     * buttons, but not save, and makes saveRecording store exactly 600000 ms.
     */
    private boolean timeLimitReached;

    /**
     * Optional background image path from the intent; null when the extra is missing.
     */
    private String backgroundPath;

    /**
     * Canvas size from the paper layout computed in onDeviceReady; both stay 0 until a device is
     * ready.
     */
    private int canvasWidth;
    private int canvasHeight;
    private Bitmap backgroundBitmap;
    private PhotoView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 点亮屏幕
         */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout must be set before readIntentExtras' followers, initViews and the
        // findViewById calls below, which all look up views in it.
        setContentView(R.layout.ble_core_activity_video_record);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        handler = new Handler();
        readIntentExtras();
        initViews();
        painterContainer = (FrameLayout) findViewById(R.id.mFL_PainterContainer);
        canvasView = (MultipleCanvasView) findViewById(R.id.mPenCanvasView);
        // Puts the canvas into record type 2 before any points are drawn.
        canvasView.setRecordType(2);
        // The cursor overlay is added last to the container, so a FrameLayout draws it above the
        // children added before it.
        cursorView = new PainterCursorView(this);
        painterContainer.addView(cursorView);
        // Runs after the views are bound, because onDeviceReady can run immediately and sets
        // button icons and the canvas size.
        initDevice();
        // Receives the color and weight events; unregistered in onDestroy.
        EventBus.getDefault().register(this);

    }

    /**
     * Takes one of three paths: no service yet (bind and poll), service without a device (open pen
     * search), or service with a connected device (go straight to onDeviceReady).
     */
    private void initDevice() {
        bleService = (BLECoreService) K12Application.getInstance().getPenService();
        if (bleService == null) {
            // The progress message stays up until bindService finds the service or gives up.
            showProgress(null, this.getString(R.string.ble_core_service_start));
            K12Application.getInstance().bindCoreService();
            // 绑定Service
            bindService();

        } else {
            // Service 已启动 获取连接的笔信息
            connectedDevice = bleService.getConnectedDevice();
            // Request code 2001 sends the chosen device back through onActivityResult.
            if (connectedDevice == null) {
                // 连接笔
                startActivityForResult(new Intent(this,
                        BLECorePenSearchActivity.class), 2001);
            } else {
                // 笔已连接
                Toast.makeText(this,
                        R.string.ble_core_service_device_connected,
                        Toast.LENGTH_SHORT).show();
                onDeviceReady();
            }
        }


    }

    /**
     * Any missing string extra is left as null and passed on unchanged by finishSave.
     */
    private void readIntentExtras() {
        exerciseId = getIntent().getStringExtra("exercise_id");
        number = getIntent().getStringExtra("number");
        classId = getIntent().getStringExtra("class_id");
        gradeId = getIntent().getStringExtra("grade_id");
        title = getIntent().getStringExtra("title");
        courseId = getIntent().getStringExtra("course_id");
        knowledge = getIntent().getStringExtra("knowledge");
        knowledgePoint = getIntent().getStringExtra("knowledge_point");
        grade = getIntent().getStringExtra("grade");
        subject = getIntent().getStringExtra("subject");
        uuid = getIntent().getStringExtra("uuid");
        // getExtras() returns null for an intent without extras; the catch then leaves
        // backgroundPath null, so no background is loaded.
        try {
            backgroundPath = getIntent().getExtras().getString("bleCoreVedioRecordBg");

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void initViews() {
        // The chronometer only supplies ticks; each tick overwrites its text with the time taken
        // from this class's own timeline, so pauses are excluded.
        recordTimer = (Chronometer) findViewById(R.id.mTV_VideoTime);
        recordTimer.setText("00:00:00");

        recordTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long time = TimeUtils.currentTimeMillis();

                // For example, with 120000 ms already recorded and 30000 ms into the current
                // segment, this gives 150000 ms, shown as 00:02:30 if TIME_FORMAT is
                // hours:minutes:seconds.
                long elapsed = elapsedMillis + time - startTimeMillis;

                // 录像的最大时间 10 * 60 * 1000
                if (elapsed >= 10 * 60 * 1000) {
                    // 录像时间到
                    onRecordTimeout();
                    chronometer.setText("00:10:00");
                    timeLimitReached = true;
                } else {
                    chronometer.setText(TimeUtils.formatTime(elapsed, TimeUtils.TIME_FORMAT));
                }
            }
        });

        penSetButton = (ImageView) findViewById(R.id.mIV_Pen_Set);
        penSetButton.setOnClickListener(clickListener);

        colorSetButton = (ImageView) findViewById(R.id.mIV_Color_Set);
        colorSetButton.setOnClickListener(clickListener);

        recordSetButton = (ImageView) findViewById(R.id.mIV_Rec_Set);
        recordSetButton.setOnClickListener(clickListener);

        weightSetButton = (ImageView) findViewById(R.id.mIV_Weight_Set);
        weightSetButton.setOnClickListener(clickListener);

        recordSaveButton = (ImageView) findViewById(R.id.mIV_Record_Save);
        recordSaveButton.setOnClickListener(clickListener);

    }

    /**
     * Runs on the main thread. Code 20002 carries a color and 20003 a weight; other codes are
     * ignored. Bundle.getInt returns 0 if the key is missing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        Bundle bundle = event.bundle;
        switch (event.code) {
            case 20002:
            /*
             * 颜色选择器
             */
                penColor = bundle.getInt("VIDEO_RECORD_COLOR_VALUE");
                applyPenColor();
                break;
            case 20003:
            /*
             * 笔粗细选择器
             */
                penWeight = bundle.getInt("VIDEO_RECORD_WEIGHT_VALUE");
                applyPenWeight();
                break;
        }
    }

    /**
     * All the picker and record actions require a connected device and only show a toast without
     * one.
     */
    private void showColorPicker() {
        if (connectedDevice == null) {
            Toast.makeText(BLECoreVideoRecordActivity.this,
                    R.string.video_record_disable, Toast.LENGTH_SHORT).show();
            return;
        }
        // 画笔颜色
        // 弹出选择颜色页面
        if (colorDialog == null) {
            colorDialog = new ColorPickerDialog(this, colorSetButton);
        }
        colorDialog.show();
    }

    private void showWeightPicker() {
        if (connectedDevice == null) {
            Toast.makeText(BLECoreVideoRecordActivity.this,
                    R.string.video_record_disable, Toast.LENGTH_SHORT).show();
            return;
        }
        // 画笔
        // 弹出选择笔粗细页面
        weightDialog = new WeightPickerDialog(this, weightSetButton);
        weightDialog.show();
    }

    /**
     * The canvas always gets the new color, but the button icon changes only for red, black or
     * blue; any other value keeps the previous icon.
     */
    private void applyPenColor() {
        canvasView.setPenColor(penColor);
        switch (penColor) {
            case Color.RED:
                colorSetButton.setImageResource(R.mipmap.rec_btn_color_red);
                break;
            case Color.BLACK:
                colorSetButton.setImageResource(R.mipmap.rec_btn_color_black);
                break;
            case Color.BLUE:
                colorSetButton.setImageResource(R.mipmap.rec_btn_color_blue);
                break;
            default:
                break;
        }
    }

    /**
     * Icons exist only for weights 3, 5 and 8; the initial penWeight of 3 matches the small icon.
     */
    private void applyPenWeight() {
        canvasView.setPenWeight(penWeight);
        switch (penWeight) {
            case 3:
                weightSetButton.setImageResource(R.mipmap.rec_btn_writing_s);
                break;
            case 5:
                weightSetButton.setImageResource(R.mipmap.rec_btn_writing_m);
                break;
            case 8:
                weightSetButton.setImageResource(R.mipmap.rec_btn_writing_l);
                break;
            default:
                break;
        }
    }

    /**
     * Works as a state machine. When not started, it starts. When started and recording, it
     * pauses. When started and paused, it resumes. Photo editing on the canvas is switched off
     * first, in every case.
     */
    private void toggleRecord() {
        if (connectedDevice == null) {
            Toast.makeText(BLECoreVideoRecordActivity.this,
                    R.string.video_record_disable, Toast.LENGTH_SHORT).show();
            return;
        }
        canvasView.setPhotoEditState(false);
        if (recordStarted) {
            if (recordingNow) {
                pauseRecording();
            } else {
                resumeRecording();
            }
        } else {
            startRecording();
        }
    }

    /**
     * 开始录像，创建文件夹
     */
    private void startRecording() {

        // The flags are set before the folder is created; cancelRecordStart resets them if any
        // later step fails.
        recordSetButton.setImageResource(R.mipmap.rec_btn_recording);
        recordStarted = true;
        recordingNow = true;
        startTimeMillis = TimeUtils.currentTimeMillis();
        // With start time T, this gives <videoDir>T/ holding T.mp3, T.txt, T.png and T_bg.png.
        recordFolderPath = StoragePaths.videoDir + String.valueOf(startTimeMillis) + File.separator;

        if (FileUtils.createParentDirs(recordFolderPath)) {
            mp3Path = recordFolderPath + String.valueOf(startTimeMillis) + ".mp3";
            txtPath = recordFolderPath + String.valueOf(startTimeMillis) + ".txt";
            imagePath = recordFolderPath + String.valueOf(startTimeMillis) + ".png";
            bgImagePath = recordFolderPath + String.valueOf(startTimeMillis) + "_bg.png";
        } else {
            cancelRecordStart();
            return;
        }
        mp3Recorder = new MP3Recorder(new File(mp3Path));
        try {
            mp3Recorder.start();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            cancelRecordStart();
            return;
        }
        // The timer starts only after the audio recorder starts, so a failed start leaves the
        // timeline untouched.
        recordTimer.start();
        Toast.makeText(this, R.string.video_record_start, Toast.LENGTH_SHORT).show();

    }

    /**
     * Restores the idle flags and icon after a failed start. The folder, if it was created, is
     * left in place.
     */
    private void cancelRecordStart() {
        recordStarted = false;
        recordingNow = false;
        recordSetButton.setImageResource(R.mipmap.rec_btn_record);
        Toast.makeText(this, R.string.video_record_save_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resetting startTimeMillis keeps the paused gap out of the timeline, because elapsedMillis
     * already holds the earlier segments.
     */
    private void resumeRecording() {
        recordingNow = true;
        recordSetButton.setImageResource(R.mipmap.rec_btn_recording);
        startTimeMillis = TimeUtils.currentTimeMillis();
        recordTimer.start();
        try {
            mp3Recorder.resume();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        Toast.makeText(this, R.string.video_record_start, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Folds the segment just ended into elapsedMillis. For example, started at 1000 and paused at
     * 6000, this adds 5000 ms.
     */
    private void pauseRecording() {
        recordingNow = false;
        recordSetButton.setImageResource(R.mipmap.rec_btn_record);
        long curTime = TimeUtils.currentTimeMillis();
        elapsedMillis += curTime - startTimeMillis;
        recordTimer.stop();
        try {
            mp3Recorder.pause();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        Toast.makeText(this, R.string.video_record_pause, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Stops like a pause, but elapsedMillis is not updated; saveRecording overwrites it with
     * 600000 because timeLimitReached is set. recordStarted stays true so the recording can still
     * be saved.
     */
    private void onRecordTimeout() {
        recordingNow = false;
        recordSetButton.setImageResource(R.mipmap.rec_btn_record);
        recordTimer.stop();
        try {
            mp3Recorder.pause();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        Toast.makeText(this, R.string.video_record_over_time, Toast.LENGTH_SHORT).show();
    }

    /**
     * 保存录像，生成文件
     */
    private void saveRecording() {
        // A save before any recording only closes the progress dialog that the click handler
        // opened.
        if (!recordStarted) {
            dismissProgress();
            return;
        }
        // Clearing recordStarted here makes a second save press return at the guard above.
        isSaving = true;
        recordStarted = false;
        // Only a running segment needs adding; a paused recording already has its full total in
        // elapsedMillis.
        if (recordingNow) {
            long curTime = TimeUtils.currentTimeMillis();
            elapsedMillis += curTime - startTimeMillis;
            recordTimer.stop();
        }
        if (timeLimitReached) {
            elapsedMillis = 10 * 60 * 1000;
        }
        recordingNow = false;

        videoData = new VideoData();
        RecordPosition recordPosition = buildRecordPosition();
        // Background placement is stored only when a bitmap was loaded and the canvas holds at
        // least one photo; the first one is used. Its scale is displayed width over bitmap width,
        // e.g. 540 / 1080 = 0.5.
        if (backgroundBitmap != null && canvasView.getPhotoList().size() > 0) {
            photoView = canvasView.getPhotoList().get(0);
            float scale = photoView.getImageWidth() / (float) backgroundBitmap.getWidth();
            videoData.setBgLeft(photoView.getImageLeft());
            videoData.setBgTop(photoView.getImageTop());
            videoData.setBgWidth(photoView.getImageWidth());
            videoData.setBgHeight(photoView.getImageHeight());
            videoData.setBgScale(scale);
        }
        // The record position always starts at 0,0 and has the canvas size, so these values
        // describe the whole canvas.
        videoData.setScreenWidth(recordPosition.getWidth());
        videoData.setScreenHeight(recordPosition.getHeight());
        videoData.setPaddingLeft(recordPosition.getLeft());
        videoData.setPaddingTop(recordPosition.getTop());
        // Holds the strokes closed by endCommand, in drawing order.
        videoData.setCommands(commandItems);
        videoData.setRecordTimeMillis(elapsedMillis);

        // Any exception while stopping audio, writing images or writing JSON leaves saved false;
        // finally still calls finishSave, so the progress dialog is always dismissed.
        boolean saved = false;
        try {
            mp3Recorder.stop();
            canvasView.saveCanvasImage(imagePath, recordPosition.getWidth(), recordPosition.getHeight(), recordPosition.getLeft(), recordPosition.getTop());
            canvasView.saveBackgroundImage(bgImagePath, recordPosition.getWidth(), recordPosition.getHeight(), recordPosition.getLeft(), recordPosition.getTop());

            // The whole VideoData, strokes included, is serialized by Gson and written as the .txt
            // file.
            String mp3Json = new Gson().toJson(videoData);

            FileUtils.writeText(txtPath, mp3Json);
            saved = true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            finishSave(saved);
        }
    }

    private RecordPosition buildRecordPosition() {
        RecordPosition recordPosition = new RecordPosition();
        recordPosition.setHeight(canvasHeight);
        recordPosition.setWidth(canvasWidth);
        recordPosition.setLeft(0);
        recordPosition.setTop(0);
        return recordPosition;
    }

    /**
     * On success, passes every path, the recorded time and all the original intent extras to the
     * publishing activity, then finishes. bgImagePath goes under two keys. On failure the activity
     * stays open with recordStarted false, so another save press does nothing.
     */
    private void finishSave(boolean success) {
        if (success) {
            ReleaseWeiKeChengActivity_.intent(this)
                    .extra("type", 100)
                    .extra("VIDEO_RECORD_FILE_FOLDER_PATH", recordFolderPath)
                    .extra("VIDEO_RECORD_FILE_MP3_PATH", mp3Path)
                    .extra("VIDEO_RECORD_FILE_TXT_PATH", txtPath)
                    .extra("VIDEO_RECORD_FILE_IMAGE_PATH", imagePath)
                    .extra("VIDEO_RECORD_FILE_QUESTION_IMAGE_PATH", bgImagePath)
                    .extra("VIDEO_RECORD_FILE_BGIMAGE_PATH", bgImagePath)
                    .extra("VIDEO_RECORD_TIME", elapsedMillis)
                    .extra("exercise_id", exerciseId)
                    .extra("number", number)
                    .extra("class_id", classId)
                    .extra("grade_id", gradeId)
                    .extra("title", title)
                    .extra("course_id", courseId)
                    .extra("knowledge", knowledge)
                    .extra("knowledge_point", knowledgePoint)
                    .extra("grade", grade)
                    .extra("subject", subject)
                    .extra("uuid", uuid)
                    .start();
            dismissProgress();
            finish();
        } else {
            dismissProgress();
            Toast.makeText(BLECoreVideoRecordActivity.this,
                    R.string.video_record_save_error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Stops the recorder if one exists and deletes the whole recording folder; any exception is
     * swallowed. onDestroy calls it only for a started, unsaved recording.
     */
    private void discardRecording() {
        recordStarted = false;
        recordingNow = false;
        videoData = null;
        try {
            if (mp3Recorder != null) {
                mp3Recorder.stop();
            }
            FileUtils.deleteRecursively(recordFolderPath);
        } catch (Exception e) {

        }

    }

    /**
     * Only a successful result for request 2001 is handled; a cancelled search changes nothing.
     * The search activity also pauses this one, so onResume registers the pen callback when it
     * returns, including the case where bleService was null at the first onResume.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        if (resultCode == RESULT_OK && requestCode == 2001) {
            /**
             * 连接指定 Device
             */
            connectedDevice = (DeviceObject) data.getSerializableExtra("CONNECTED_DEVICE");
            // A missing device leaves the unavailable message in the progress dialog with no
            // further action.
            if (connectedDevice != null) {
                connectDevice();
            } else {
                showProgress(null, this.getString(R.string.ble_core_service_device_unavailable));
            }
        }
    }

    /**
     * Reached either from initDevice when a pen is already connected or from the PEN_INIT_COMPLETE
     * callback. The paper area is the full screen width and the screen height minus the status
     * bar, and the device's paper size is fitted into it.
     */
    private void onDeviceReady() {
        dismissProgress();
        penSetButton.setImageResource(R.mipmap.rec_btn_pen_linking);
        recordSetButton.setImageResource(R.mipmap.rec_btn_record);
        bleService.setSceneType(SceneType.A4);
        // 设置纸张参数
                PaperLayout paper = new PaperLayout();
                int screenWidth = ScreenUtils.getScreenWidth(this);
                int screenHeight = ScreenUtils.getScreenHeight(this);
                int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
                paper.availableWidth = screenWidth - 0;
                paper.availableHeight = screenHeight
                        - statusBarHeight
                        - 0 - 0;
                paper.paperWidth = bleService.getPaperWidth();
                paper.paperHeight = bleService.getPaperHeight();
                // calculate fills in width, height, left and top, which size the canvas and place
                // the container below.
                paper.calculate();

        canvasWidth = paper.width;
        canvasHeight = paper.height;
        // The minimum bounds start at the canvas size so the first point lowers them; the maximum
        // bounds start at 0.
        minX = canvasWidth;
        minY = canvasHeight;
        
        // 在布局中设置图片总容器位置
        FrameLayout.LayoutParams painterContainerParams = new FrameLayout.LayoutParams(paper.width, paper.height);
        painterContainerParams.setMargins(paper.left, paper.top, 0, 0);
        painterContainer.setLayoutParams(painterContainerParams);
        
        // 设置绘图
        canvasView.setPenModel(MultipleCanvasView.PenModel.Pen);
        // Skips resizing when the layout gave a zero or negative size.
        if (paper.width > 0 && paper.height > 0) {
            canvasView.setSize(paper.width, paper.height);
        }

        // The background is loaded near canvas size and then scaled to exactly the canvas size. A
        // failure is logged, and the canvas then has no background.
        if (!TextUtils.isEmpty(backgroundPath)) {
            try {
                backgroundBitmap = ImageUtils.loadScaledBitmap(this, backgroundPath, canvasWidth, canvasHeight);
                backgroundBitmap = ImageUtils.scaleBitmap(backgroundBitmap, canvasWidth, canvasHeight);
                canvasView.setBackgroundBitmap(backgroundBitmap);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * connect returns its state at once. Anything other than CONNECTING shows the failure text,
     * while the final outcome arrives later through connectListener.
     */
    private void connectDevice() {
        if (bleService != null) {
            ConnectState state = bleService.connect(connectListener, connectedDevice.address);
            if (state != ConnectState.CONNECTING) {
                showProgress(null, this.getString(R.string.ble_core_service_device_connect_failure));
            } else {
                showProgress(null, this.getString(R.string.ble_core_service_device_connecting));
            }
        }
    }

    /**
     * PEN_INIT_COMPLETE runs onDeviceReady, which dismisses the progress dialog. SERVICES_FAIL
     * only shows a toast, so the progress stays up. CONNECT_FAIL dismisses it. DISCONNECTED swaps
     * the pen icon but leaves the recording flags as they are. Other states are ignored.
     */
    private BleCallbacks.ConnectStateCallback connectListener = new BleCallbacks.ConnectStateCallback() {
        @Override
        public void onConnectStateChanged(String deviceAddress, ConnectState state) {
            switch (state) {
                case PEN_INIT_COMPLETE:
                    // 连接成功...
                    Toast.makeText(BLECoreVideoRecordActivity.this,
                            R.string.ble_core_service_device_connected,
                            Toast.LENGTH_SHORT).show();
                    onDeviceReady();
                    break;
                case SERVICES_FAIL:
                    Toast.makeText(BLECoreVideoRecordActivity.this,
                            R.string.ble_core_service_device_connect_failure,
                            Toast.LENGTH_SHORT).show();
                    break;
                case CONNECT_FAIL:
                    dismissProgress();
                    Toast.makeText(BLECoreVideoRecordActivity.this,
                            R.string.ble_core_service_device_connect_failure,
                            Toast.LENGTH_SHORT).show();
                    break;
                case DISCONNECTED:
                    penSetButton.setImageResource(R.mipmap.rec_btn_pen_dislink);
                    Toast.makeText(BLECoreVideoRecordActivity.this,
                            R.string.ble_core_service_device_disconnected,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /*************************************************
     * 点击事件
     ************************************************/
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                // After the ten-minute limit, every button except save returns early.
                case R.id.mIV_Pen_Set:
                /*
                 * 笔(连接)
                 */
                    if (timeLimitReached) {
                        return;
                    }
                    // 启动设备搜索Activity
                    startActivityForResult(new Intent(BLECoreVideoRecordActivity.this,
                            BLECorePenSearchActivity.class), 2001);
                    break;
                case R.id.mIV_Color_Set:
                /*
                 * 颜色选择
                 */
                    if (timeLimitReached) {
                        return;
                    }
                    showColorPicker();
                    break;
                case R.id.mIV_Rec_Set:
                /*
                 * 录像
                 */
                    if (timeLimitReached) {
                        return;
                    }
                    toggleRecord();
                    break;
                case R.id.mIV_Weight_Set:
                /*
                 * 笔粗细
                 */
                    if (timeLimitReached) {
                        return;
                    }
                    showWeightPicker();
                    break;
                // Save runs as a posted task on the main thread; it shows progress, and
                // saveRecording or finishSave dismisses it.
                case R.id.mIV_Record_Save:
                /*
                 * 保存录像
                 */

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgress("", "\u6b63\u5728\u4fdd\u5b58\u6587\u4ef6\uff0c\u8bf7\u7a0d\u540e...");
                            saveRecording();
                        }
                    });

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Last stored point. It is not reset between strokes, so a new stroke's first point within 1
     * px of the previous stroke's last point is not stored.
     */
    private float lastX = 0;
    private float lastY = 0;

    /**
     * Completed strokes. Each stroke's mid is its 1-based position in this list.
     */
    private ArrayList<CommandItem> commandItems = new ArrayList<CommandItem>();
    /**
     * The stroke in progress; all three fields are null when no stroke is open.
     */
    private CommandItem commandItem;
    private CommandDetail commandDetail;
    private ArrayList<PencilOrderItem> pencilOrderItems;

    /**
     * Bounding box of every pen-down point received while recording.
     */
    private int minX = 0;
    private int maxX = 0;
    private int minY = 0;
    private int maxY = 0;

    /**
     * The "not started" toast is shown at most once per activity instance.
     */
    private boolean notStartWarned = false;

    /**
     * 设备监听接口
     */
    private BleCallbacks.PenUpdateCallback deviceListener = new BleCallbacks.PenUpdateCallback() {
        @Override
        public void onPenUpdate(PenRecord data) {
            // 笔信息...
            if (data.batteryState == BatteryState.LOW) {
                // Shown on every report that has a low battery state, not just once.
                Toast.makeText(BLECoreVideoRecordActivity.this,
                        R.string.ble_core_service_device_battery_low,
                        Toast.LENGTH_LONG).show();
            }

            // The pen record maps its position onto the canvas window size; the same coordinates
            // drive the cursor, the drawing and the stored points.
            short x = data.getX(canvasView.getWindowWidth());
            short y = data.getY(canvasView.getWindowHeight());

            cursorView.cursorX = x;
            cursorView.cursorY = y;
            cursorView.penDown = data.penDown;
            cursorView.invalidate();

            long time = TimeUtils.currentTimeMillis();

            // While recording, each point is drawn. Pen-down opens a stroke if none is open and
            // adds the point; pen-up closes the open stroke.
            if (recordingNow) {

                canvasView.drawPoint(x, y, data.penDown);
                if (data.penDown) {
                    // 笔尖按下写入
                    if (commandItem == null) {
                        startCommand(time);
                    }
                    addPoint(time, x, y);
                } else {
                    if (commandItem != null) {
                        // 笔尖放开结束一个笔画
                        endCommand(time);
                    }
                }
            } else {
                // A stroke left open when recording paused or timed out is closed at the first
                // report after that.
                if (commandItem != null) {
                    // 笔尖放开结束一个笔画
                    endCommand(time);
                }
                if (data.penDown && !notStartWarned) {
                    Toast.makeText(BLECoreVideoRecordActivity.this, R.string.video_record_not_start, Toast.LENGTH_SHORT)
                            .show();
                    notStartWarned = true;
                }
            }

        }
    };

    /**
     * The start time is in seconds on the recording timeline. For example, elapsedMillis 5000 plus
     * 2500 ms into the segment gives 7.5.
     */
    private void startCommand(long time) {
        commandItem = new CommandItem();
        commandDetail = new CommandDetail();

        double startTime = (elapsedMillis + time - startTimeMillis) / (float) 1000;
        commandItem.setStartTime(startTime);

        pencilOrderItems = new ArrayList<PencilOrderItem>();
    }

    /**
     * Every point widens the bounds, but a point is stored only if it moved more than 1 px on x or
     * y from the last stored point. From (100,100), (101,100) is skipped and (102,100) is stored.
     * dx and dy are always 0.
     */
    private void addPoint(long time, int x, int y) {
        if (x < minX) {
            minX = x;
        }
        if (x > maxX) {
            maxX = x;
        }
        if (y < minY) {
            minY = y;
        }
        if (y > maxY) {
            maxY = y;
        }
        PencilOrderItem item = new PencilOrderItem();
        double pointTime = (elapsedMillis + time - startTimeMillis) / (float) 1000;
        boolean isAdd = false;
        if (Math.abs(lastX - x) > 1) {
            isAdd = true;
        }
        if (Math.abs(lastY - y) > 1) {
            isAdd = true;
        }
        if (isAdd) {
            item.setTime(pointTime);
            item.setDx((short) 0);
            item.setDy((short) 0);
            item.setX((short) x);
            item.setY((short) y);
            pencilOrderItems.add(item);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Uses the pen weight and color current at stroke end. The color is written as the decimal
     * ARGB int, so Color.BLACK becomes "-16777216". mid is count + 1, so the first stroke gets 1.
     * The stroke fields are then cleared so the next pen-down starts a new stroke.
     */
    private void endCommand(long time) {
        commandDetail.setData(pencilOrderItems);
        commandDetail.setThickness(penWeight);
        commandDetail.setRubber(false);
        commandDetail.setLineStyle(0);
        commandDetail.setMid(commandItems.size() + 1);
        commandDetail.setColor(String.valueOf(penColor));

        commandItem.setDetail(commandDetail);
        commandItem.setMid(commandItems.size() + 1);
        double endTime = (elapsedMillis + time - startTimeMillis) / (float) 1000;

        commandItem.setEndTime(endTime);

        commandItem.setOrder("Pencil");
        commandItems.add(commandItem);

        commandItem = null;
        commandDetail = null;
        pencilOrderItems = null;
    }

    /**
     * Polls the application every 1000 ms for up to 10 retries. Once the service appears, it opens
     * the pen search after 500 ms. After the last failed try, the bind error stays in the progress
     * dialog.
     */
    private void bindService() {
        // 使用Application管理Service
        bleService = (BLECoreService) K12Application.getInstance().getPenService();
        if (bleService != null) {
            dismissProgress();
            // 启动设备搜索Activity
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivityForResult(new Intent(BLECoreVideoRecordActivity.this,
                            BLECorePenSearchActivity.class), 2001);
                }
            }, 500);
        } else {
            if (retryCount < 10) {
                retryCount++;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bindService();
                    }
                }, 1000);
            } else {
                showProgress(null, this.getString(R.string.ble_core_service_bind_error));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bleService != null) {
            bleService.setPenUpdateCallback(deviceListener);
        }
    }

    /**
     * The callback is cleared before super.onPause so no pen report is handled after the screen
     * leaves the foreground.
     */
    @Override
    public void onPause() {
        if (bleService != null) {
            bleService.setPenUpdateCallback((BleCallbacks.PenUpdateCallback) null);
        }
        super.onPause();
    }

    /**
     * A recording that was started but never saved is deleted here. A save that has begun, or a
     * finished recording, is left alone.
     */
    @Override
    protected void onDestroy() {
        if (recordStarted && !isSaving) {
            discardRecording();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
