/*
 * Records a handwriting lesson without a physical pen: finger strokes on a MultipleCanvasView are
 * captured as timed "Pencil" commands while an MP3Recorder captures audio, and both share one
 * timeline measured in recording time, not wall time. A toolbar listener drives the flow: start
 * creates a folder and files named by the start millis, later presses alternate pause and resume,
 * and save writes the canvas image, a background snapshot and a Gson-encoded VideoData, then opens
 * the next activity with every path. Touch callbacks build the command list through startCommand,
 * addPoint and endCommand. A chronometer tick stops capture once ten minutes of recording have
 * accumulated.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.storage.StoragePaths;
import cn.alvarel.alvarel2bv3.event.SettingEvent;
import cn.alvarel.alvarel2bv3.popup.ColorPicker;
import cn.alvarel.alvarel2bv3.popup.WeightPicker;
import cn.alvarel.alvarel2bv3.utils.FileUtils;
import cn.alvarel.alvarel2bv3.utils.LogUtil;
import cn.alvarel.alvarel2bv3.utils.ScreenUtils;
import cn.alvarel.alvarel2bv3.utils.TimeUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.czt.mp3recorder.MP3Recorder;
import com.google.gson.Gson;
import com.alvarel.blecore.model.CanvasLayout;
import com.alvarel.blecore.model.CommandDetail;
import com.alvarel.blecore.model.CommandItem;
import com.alvarel.blecore.model.PencilOrderItem;
import com.alvarel.blecore.model.RecordPosition;
import com.alvarel.blecore.model.VideoData;
import com.alvarel.blecore.utils.ImageUtils;
import com.alvarel.blecore.views.MultipleCanvasView;
import com.alvarel.blecore.views.PainterCursorView;
import com.alvarel.blecore.views.PhotoView;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 无笔录制
 */
public class BLERecordWithoutPenActivity extends BaseActivity implements MultipleCanvasView.OnTouchPointChangeListener {

    // 录制条件
    private int penColor = Color.BLACK;
    private int penWeight = 3;

    // 状态标志位
    private boolean recording = false; // 录制状态
    private boolean painting = false; // 作画状态
    private boolean saved = false; // 是否已保存

    // 由 Intent 传入的参数
    private String exerciseId;
    private String recordNumber;
    private String classId;
    private String gradeId;
    private String lessonTitle;
    private String courseId;
    private String knowledge;
    private String knowledgePoint;
    private String gradeName;
    private String subject;
    private String uuid;

    private VideoData videoData;

    // 录制计时器
    private Chronometer videoTimer;
    private long startTime; // 开始时间（点击录制或继续录制时确定并开始计时）
    private long elapsedMillis = 0; // 已经过去的录制时间（累积）

    // 停止条件
    private boolean overTime;

    // UI 控件
    private ImageView recordSetButton; // 开始暂停
    private ImageView saveButton; // 保存
    private ImageView colorSetButton;
    private ImageView weightSetButton;
    private ImageView upSetButton;
    private ImageView downSetButton;
    private LinearLayout timeContainer;

    // 调色板
    private ColorPicker colorPicker;
    // 笔宽设置
    private WeightPicker weightPicker;

    // 录音
    private MP3Recorder mp3Recorder;

    // 文件路径
    private String recordFolder; // 以时间命名
    private String mp3Path; // 音频保存路径
    private String txtPath; // 轨迹 指令 保存路径
    private String imagePath; // 白画板 图像 保存路径
    private String questionBgPath; // 背景图像 保存路径 时间戳+_bg.png

    // 背景图
    private String bgExtraName;
    private Bitmap bgBitmap;

    // 笔迹绘制
    private MultipleCanvasView canvasView;
    private PhotoView photoView;
    private CommandItem currentCommand; // 当前正在记录的指令
    private CommandDetail currentDetail; // 当前正在记录指令的数据内容
    private ArrayList<PencilOrderItem> currentPencilOrders; // 当前指令的数据内容中单条数据的集合

    // 画板每次上下移动的距离
    private int cursorSize = 0;

    // 给定的容器 宽度 高度
    private FrameLayout painterContainer;
    private PainterCursorView cursorView;
    private int canvasWidth;
    private int canvasHeight;

    // 绘制选项点击监听事件
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        // Every action except save returns early once overTime is set, so after the ten-minute
        // stop the user can only save what was recorded.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mIV_Rec_Set:
                    if (overTime) {
                        return;
                    }
                    toggleRecording();
                    break;

                case R.id.mIV_up_Set:
                    if (overTime) {
                        return;
                    }
                    moveUp();
                    break;
                case R.id.mIV_down_Set:
                    if (overTime) {
                        return;
                    }
                    moveDown();
                    break;

                case R.id.mIV_Color_Set:
                    if (overTime) {
                        return;
                    }
                    showColorPicker();
                    break;

                case R.id.mIV_Weight_Set:
                    if (overTime) {
                        return;
                    }
                    showWeightPicker();
                    break;

                // The progress dialog is shown before saving; saveRecording or finishSave is
                // responsible for dismissing it on every path.
                case R.id.mIV_Record_Save:
                    showProgress("", "正在保存文件，请稍后...");
                    saveRecording();
                    break;

            }
        }
    };

    /**
     * Finished strokes in the order their pen-up arrived; each one's mid is its 1-based position
     * in this list.
     */
    private ArrayList<CommandItem> commands = new ArrayList<CommandItem>();

    /**
     * Last kept touch point, used by addPoint to drop jitter; it is not reset between strokes.
     */
    private float lastX = 0;
    private float lastY = 0;

    /**
     * Bounding box of recorded points; setupCanvas seeds the minimums with the canvas size so the
     * first point lowers them, while the maximums start at 0.
     */
    private int minX = 0;
    private int maxX = 0;
    private int minY = 0;
    private int maxY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 禁止锁屏
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.ble_core_activity_video__without_pen_record);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 读取数据
        readIntentExtras();

        // initViews must run before setupCanvas, which sets the image of recordSetButton found
        // there.
        initViews();

        // One scroll step of the canvas, 100 dp converted to pixels for this screen.
        cursorSize = cn.alvarel.alvarel2bv3.utils.Utils.dpToPx(this, 100.0F);
        painterContainer = (FrameLayout) this.findViewById(R.id.mFL_PainterContainer);

        // 构造画板控件
        canvasView = (MultipleCanvasView) this.findViewById(R.id.mPenCanvasView);
        canvasView.setRecordType(1);
        timeContainer = (LinearLayout) this.findViewById(R.id.mLL_TimeContainer);

        // 构造光标
        cursorView = new PainterCursorView(this);
        painterContainer.addView(cursorView);

        // 为画板 设置长宽、画笔模式、背景图
        setupCanvas();

        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        exerciseId = intent.getStringExtra("exercise_id");
        recordNumber = intent.getStringExtra("number");
        classId = intent.getStringExtra("class_id");
        gradeId = intent.getStringExtra("grade_id");
        lessonTitle = intent.getStringExtra("title");
        courseId = intent.getStringExtra("course_id");
        knowledge = intent.getStringExtra("knowledge");
        knowledgePoint = intent.getStringExtra("knowledge_point");
        gradeName = intent.getStringExtra("grade");
        subject = intent.getStringExtra("subject");
        uuid = intent.getStringExtra("uuid");

        // getExtras() returns null when the Intent carries no extras; the exception is caught and
        // bgExtraName stays null, so no background is loaded.
        try {
            bgExtraName = getIntent().getExtras().getString("bleCoreVedioRecordBg");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    // 初始化计时器和按钮
    private void initViews() {

        // 00:00:00 计时器
        videoTimer = (Chronometer) this.findViewById(R.id.mTV_VideoTime);
        videoTimer.setText("00:00:00");
        // The displayed time is rebuilt on each tick from elapsedMillis plus the current segment
        // rather than the chronometer base, so paused time is excluded. Example: 30 000 ms banked,
        // resumed at 100 000, tick at 105 000 shows 35 000 ms.
        videoTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long currentTime = TimeUtils.currentMillis();
                long timeRunning = elapsedMillis + (currentTime - startTime); // timeRunning以:0为起点计算
                // 10 * 60 * 1000 = 600 000 ms; reaching it stops capture once, since stopOnTimeout
                // stops the chronometer and no further ticks arrive.
                if (timeRunning >= 10 * 60 * 1000) {
                    stopOnTimeout();
                    videoTimer.setText("00:10:00");

                    overTime = true;
                } else {
                    chronometer.setText(TimeUtils.formatElapsed(timeRunning, TimeUtils.CLOCK_FORMAT));
                }
            }
        });

        // 获取布局文件中按钮
        downSetButton = (ImageView) this.findViewById(R.id.mIV_down_Set);
        downSetButton.setOnClickListener(toolbarClickListener); // 向下移动
        upSetButton = (ImageView) this.findViewById(R.id.mIV_up_Set);
        upSetButton.setOnClickListener(toolbarClickListener); // 向上移动
        colorSetButton = (ImageView) this.findViewById(R.id.mIV_Color_Set);
        colorSetButton.setOnClickListener(toolbarClickListener); // 颜色设置
        recordSetButton = (ImageView) this.findViewById(R.id.mIV_Rec_Set);
        recordSetButton.setOnClickListener(toolbarClickListener); // 记录开关
        weightSetButton = (ImageView) this.findViewById(R.id.mIV_Weight_Set);
        weightSetButton.setOnClickListener(toolbarClickListener); // 笔重设置
        saveButton = (ImageView) this.findViewById(R.id.mIV_Record_Save);
        saveButton.setOnClickListener(toolbarClickListener); // 保存
    }

    private void moveDown() {
        // Scrolling is allowed only while actively painting, not while paused or before start.
        if (recording && painting) {
            canvasView.scrollDown(cursorSize);

            // Scrolling down reveals a different part of the background, so the snapshot at
            // questionBgPath is rewritten; moveUp does not rewrite it.
            refreshQuestionBg();
        } else {
            Toast.makeText(this, "未开始录制", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    private void moveUp() {

        if (recording && painting) {

            canvasView.scrollUp(cursorSize);
        } else {
            Toast.makeText(this, "未开始录制", Toast.LENGTH_SHORT).show();
            return;
        }

    }

    /**
     * Settings arrive from the pickers over EventBus on the main thread; the type code selects
     * which Bundle key is read, and any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SettingEvent settingEvent) {
        Bundle data = settingEvent.data;
        int targetType = settingEvent.type;

        switch (targetType) {
            case 20002:
                penColor = data.getInt("VIDEO_RECORD_COLOR_VALUE");
                applyPenColor();
                break;
            case 20003:
                penWeight = data.getInt("VIDEO_RECORD_WEIGHT_VALUE");
                applyPenWeight();
                break;
        }
    }

    private void showColorPicker() {
        // The colour picker is created once and reused, whereas showWeightPicker builds a new
        // WeightPicker on every press.
        if (colorPicker == null) {
            colorPicker = new ColorPicker(this, colorSetButton);
        }
        colorPicker.show();

    }

    private void showWeightPicker() {
        weightPicker = new WeightPicker(this, weightSetButton);
        weightPicker.show();
    }

    private void applyPenColor() {
        canvasView.setPenColor(penColor);
        // Only black, blue and red change the button icon; any other colour still reaches the
        // canvas but leaves the previous icon.
        switch (penColor) {
            case Color.BLACK:
                colorSetButton.setImageResource(R.mipmap.rec_btn_color_black);
                break;
            case Color.BLUE:
                colorSetButton.setImageResource(R.mipmap.rec_btn_color_blue);
                break;
            case Color.RED:
                colorSetButton.setImageResource(R.mipmap.rec_btn_color_red);
                break;
        }
    }

    private void applyPenWeight() {
        canvasView.setPenWeight(penWeight);
        // Weights 3, 5 and 8 map to the small, medium and large icons; other values change the
        // stroke but not the icon.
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
        }
    }

    /**
     * 将当前背景图像保存到 questionBgPath
     */
    private void refreshQuestionBg() {
        // Saves the full canvas area from the origin, since buildRecordPosition always returns
        // left and top of 0.
        RecordPosition position = buildRecordPosition();

        canvasView.saveBackgroundImage(questionBgPath, position.getWidth(), position.getHeight(),
                position.getLeft(), position.getTop());

    }

    private void toggleRecording() {

        // Three states: recording and painting pauses, recording but paused resumes, not recording
        // starts. The touch listener is detached on pause so strokes drawn then are not recorded.
        canvasView.setPhotoEditState(false);
        if (recording) { // 录制中
            if (painting) { // 作画中，则变为暂停
                canvasView.setOnTouchPiontChangeListener(null);
                canvasView.stopDrawing(); // 停止绘制
                pauseRecording();

            } else {
                canvasView.setOnTouchPiontChangeListener(this);
                canvasView.setPenDrawViewOnTouchListener();
                resumeRecording();

            }
        } else {

            // The listener is attached before startRecording; if folder creation fails painting
            // stays false, so onTouchPointChanged ignores the points.
            canvasView.setOnTouchPiontChangeListener(this); // 监听画图事件
            startRecording();
            canvasView.setPenDrawViewOnTouchListener(); // 准备画图

        }
    }

    private void startRecording() {
        // 准备工作
        // 图片变色
        recordSetButton.setImageResource(R.mipmap.rec_btn_recording);
        recording = true;
        painting = true;
        // 生成相应的存储路径
        startTime = TimeUtils.currentMillis();
        // The start millis name both the folder and its four files, so all outputs of one session
        // share one timestamp.
        recordFolder = StoragePaths.videoDir + String.valueOf(startTime) + File.separator;
        if (FileUtils.createParentDirs(recordFolder)) {
            mp3Path = recordFolder + String.valueOf(startTime) + ".mp3";
            txtPath = recordFolder + String.valueOf(startTime) + ".txt";
            imagePath = recordFolder + String.valueOf(startTime) + ".png";
            questionBgPath = recordFolder + String.valueOf(startTime) + "_bg.png";
        } else {
            // On folder failure the flags and icon are put back so a later press tries a fresh
            // start.
            recording = false;
            painting = false;
            recordSetButton.setImageResource(R.mipmap.rec_btn_record);
            Toast.makeText(this, R.string.video_record_save_error, Toast.LENGTH_SHORT).show();
            return;
        }

        mp3Recorder = new MP3Recorder(new File(mp3Path));
        // An audio start failure is only printed; the session continues, with strokes recorded but
        // the MP3 possibly missing.
        try {
            mp3Recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        videoTimer.start();
        // 参数均为画板中的值
        refreshQuestionBg();

        Toast.makeText(this, R.string.video_record_start, Toast.LENGTH_SHORT).show();
    }

    private void resumeRecording() {
        // 变为真
        painting = true;
        // 更新按钮图像、计时
        recordSetButton.setImageResource(R.mipmap.rec_btn_recording);
        // Restarting startTime here means the next pause or save adds only the time since this
        // resume to elapsedMillis.
        startTime = TimeUtils.currentMillis();
        videoTimer.start();

        try {
            mp3Recorder.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Toast.makeText(this, R.string.video_record_start, Toast.LENGTH_SHORT).show();
    }

    private void pauseRecording() {
        // 更新作画标志位
        painting = false;
        // 更新按钮图像、计时
        recordSetButton.setImageResource(R.mipmap.rec_btn_record);
        long currentTime = TimeUtils.currentMillis();
        // Banks the finished segment. Example: started at 100 000, paused at 130 000, so
        // elapsedMillis grows by 30 000.
        elapsedMillis += (currentTime - startTime);
        videoTimer.stop();

        try {
            mp3Recorder.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Toast.makeText(this, R.string.video_record_pause, Toast.LENGTH_SHORT).show();
    }

    private void stopOnTimeout() {
        // Unlike pauseRecording this does not bank the segment in elapsedMillis; saveRecording
        // later forces the total to 600 000 ms when overTime is set. recording stays true so save
        // still works.
        painting = false;

        recordSetButton.setImageResource(R.mipmap.rec_btn_record);

        videoTimer.stop();

        try {
            mp3Recorder.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Toast.makeText(this, R.string.video_record_over_time, Toast.LENGTH_SHORT).show();
    }

    private void saveRecording() {
        // Pressing save before any recording only closes the progress dialog the click listener
        // opened.
        if (!recording) {
            dismissProgress();
            return;
        }
        // 更新录制标志位
        saved = true;
        recording = false;

        // Only an active segment needs banking; while paused it was already added by
        // pauseRecording.
        if (painting) {
            long currentTime = TimeUtils.currentMillis();
            elapsedMillis += (currentTime - startTime);
            videoTimer.stop();
        }
        // After a timeout the exact 600 000 ms cap is stored instead of the measured time, which
        // was not banked at the stop.
        if (overTime) { // 设置已过时的时间
            elapsedMillis = 600000L;
        }

        painting = false;

        // 显示 保存中 对话框
        showProgress(null, getString(R.string.video_record_save_waiting));

        // 生成实体类
        videoData = new VideoData();
        RecordPosition position = buildRecordPosition();

        // 生成配置信息
        if (bgBitmap != null && canvasView.getPhotoList().size() > 0) {
            photoView = canvasView.getPhotoList().get(0);
            // Ratio of the displayed width to the bitmap's own width, in float to avoid integer
            // division. Example: shown at 540 px from a 1080 px bitmap gives 0.5.
            float scale = ((float) photoView.getImageWidth()) / bgBitmap.getWidth();
            videoData.setBgLeft(photoView.getImageLeft()); // x y 为背景的初始位置
            videoData.setBgTop(photoView.getImageTop());
            videoData.setBgWidth(photoView.getImageWidth());
            videoData.setBgHeight(photoView.getImageHeight());
            videoData.setBgScale(scale);
        }
        videoData.setScreenWidth(canvasView.getWidth());
        videoData.setScreenHeight(canvasView.getHeight());
        videoData.setPaddingLeft(position.getLeft());
        videoData.setPaddingTop(position.getTop());
        videoData.setCommands(commands);
        videoData.setRecordTimeMillis(elapsedMillis);

        boolean success = false;
        try {
            // 音频 停止
            mp3Recorder.stop();

            // 保存画板图像和背景图像
            canvasView.saveCanvasImage(imagePath, position.getWidth(), position.getHeight(),
                    position.getLeft(), position.getTop());

            // The background is saved again at the end so the stored snapshot matches the last
            // scroll position.
            canvasView.saveBackgroundImage(questionBgPath, position.getWidth(), position.getHeight(),
                    position.getLeft(), position.getTop());

            // 保存VideoData
            Gson gson = new Gson();
            String videoDataString = gson.toJson(videoData);
            // 写入数据文件
            FileUtils.writeText(txtPath, videoDataString);
            // Set only after every write finished; any exception leaves it false and the finally
            // block reports failure.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭保存对话框
            finishSave(success);
        }
    }

    private RecordPosition buildRecordPosition() {
        // The recorded area is always the whole canvas at offset (0, 0), sized by setupCanvas.
        RecordPosition position = new RecordPosition();
        // 处理参数，生成新的对象
        position.setHeight(canvasHeight);
        position.setWidth(canvasWidth);
        position.setLeft(0);
        position.setTop(0);
        return position;
    }

    private void finishSave(boolean success) {
        // The same questionBgPath is passed as both the question image and the background image.
        if (success) {
            // 跳转
            ReleaseWeiKeChengActivity_.intent(this)
                    .extra("type", 100)
                    .extra("VIDEO_RECORD_FILE_FOLDER_PATH", recordFolder)
                    .extra("VIDEO_RECORD_FILE_MP3_PATH", mp3Path)
                    .extra("VIDEO_RECORD_FILE_TXT_PATH", txtPath)
                    .extra("VIDEO_RECORD_FILE_IMAGE_PATH", imagePath)
                    .extra("VIDEO_RECORD_FILE_QUESTION_IMAGE_PATH", questionBgPath)
                    .extra("VIDEO_RECORD_FILE_BGIMAGE_PATH",
                            questionBgPath)
                    .extra("VIDEO_RECORD_TIME", elapsedMillis)
                    .extra("exercise_id", exerciseId)
                    .extra("number", recordNumber)
                    .extra("class_id", classId)
                    .extra("grade_id", gradeId)
                    .extra("title", lessonTitle)
                    .extra("course_id", courseId)
                    .extra("knowledge", knowledge)
                    .extra("knowledge_point", knowledgePoint)
                    .extra("grade", gradeName)
                    .extra("subject", subject)
                    .extra("uuid", uuid)
                    .start();

            dismissProgress();
            // finish() triggers onDestroy, which keeps the files because saved is already true.
            finish();
        } else {
            dismissProgress();
            Toast.makeText(this, R.string.video_record_save_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the whole session folder with its audio, images and data; any deletion error is
     * ignored.
     */
    private void discardRecording() {
        recording = false;
        painting = false;
        videoData = null;
        try {
            FileUtils.deleteRecursively(recordFolder);
        } catch (Exception e) {

        }
    }

    /**
     * 为画板设置长宽、画笔模式、背景图
     */
    private void setupCanvas() {
        dismissProgress();
        // 初始化按钮图像
        recordSetButton.setImageResource(R.mipmap.rec_btn_record);
        // 算出宽度和高度
        // 一般 画板与屏幕等宽
        CanvasLayout layout = new CanvasLayout();
        // The canvas fills the screen width and the screen height minus the status bar;
        // CanvasLayout.compute derives the final size and margins from these.
        final int screenWidth = ScreenUtils.getScreenWidth(this);
        final int screenHeight = ScreenUtils.getScreenHeight(this);
        final int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        layout.screenWidth = screenWidth;
        layout.availableHeight = screenHeight - statusBarHeight; // 屏幕高度
        layout.width = layout.screenWidth;
        layout.height = layout.availableHeight; // 布局高度
        layout.compute();

        canvasWidth = layout.canvasWidth;
        canvasHeight = layout.canvasHeight;

        minX = canvasWidth;
        minY = canvasHeight;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(canvasWidth, canvasHeight);
        params.setMargins(layout.leftMargin, layout.topMargin, 0, 0);
        painterContainer.setLayoutParams(params);

        // 设置画笔
        canvasView.setPenModel(MultipleCanvasView.PenModel.Pen);

        // 设置画板宽高
        if (canvasWidth > 0 && canvasHeight > 0) {
            canvasView.setSize(canvasWidth, canvasHeight);
        }

        if (!TextUtils.isEmpty(bgExtraName)) {
            try {
                // The bitmap is loaded near canvas size, then scaled to exactly canvasWidth ×
                // canvasHeight. A loading failure leaves bgBitmap null, which later makes
                // saveRecording skip the background fields.
                bgBitmap = ImageUtils.loadScaledBitmap(this, bgExtraName, canvasWidth, canvasHeight);
                bgBitmap = ImageUtils.scaleBitmap(bgBitmap, canvasWidth, canvasHeight);
                canvasView.setBackgroundBitmap(bgBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 手势监听
    private void startCommand(long currentTime) {
        currentCommand = new CommandItem();
        currentDetail = new CommandDetail();
        // 计算开始时间，单位秒
        double startTime = (elapsedMillis + currentTime - this.startTime) / 1000.0F;
        currentCommand.setStartTime(startTime);
        // 创建指令
        currentPencilOrders = new ArrayList<PencilOrderItem>();
    }

    private void addPoint(long currentTime, int x, int y) {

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

        PencilOrderItem pencilOrderItem = new PencilOrderItem();
        double time = (elapsedMillis + currentTime - startTime) / 1000.0F;

        // A point is kept only if it moved more than 1 px on either axis from the last kept point.
        // Example: last (100, 100), then (101, 100) is skipped and (102, 100) kept. This
        // comparison also applies to a new stroke's first point.
        boolean isAdd = (Math.abs(lastX - x) > 1) || (Math.abs(lastY - y) > 1);
        if (isAdd) {
            pencilOrderItem.setTime(time);
            // Points are stored as absolute x and y with zero deltas; the casts to short keep only
            // the low 16 bits of each coordinate.
            pencilOrderItem.setDx((short) 0);
            pencilOrderItem.setDy((short) 0);
            pencilOrderItem.setX((short) x);
            pencilOrderItem.setY((short) y);
            currentPencilOrders.add(pencilOrderItem);
            lastX = x;
            lastY = y;
        }

    }

    private void endCommand(long currentTime) {
        currentDetail.setData(currentPencilOrders);

        currentDetail.setThickness(penWeight);
        currentDetail.setRubber(false);
        currentDetail.setLineStyle(0);

        // Detail and command get the same 1-based mid, computed before the add below.
        currentDetail.setMid(commands.size() + 1);
        // The colour is stored as the decimal string of the ARGB int, e.g. Color.BLACK becomes
        // "-16777216".
        currentDetail.setColor(String.valueOf(penColor));
        currentCommand.setDetail(currentDetail);
        currentCommand.setMid(commands.size() + 1);
        long endMillis = elapsedMillis + currentTime - startTime;
        // The end time is integer millis divided into seconds, on the same timeline as
        // startCommand.
        currentCommand.setEndTime(endMillis / 1000.0F);
        currentCommand.setOrder("Pencil");

        // 加入指令
        commands.add(currentCommand);

        // 清空 currentCommand、currentDetail、currentPencilOrders
        currentCommand = null;
        currentDetail = null;
        currentPencilOrders = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // 录制中
        if (recording) {
            // 录制中未保存，则放弃、删除
            if (!saved) {
                try {
                    mp3Recorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                discardRecording();
            }

        }
        // 取消EventBus
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onTouchPointChanged(int x, int y, boolean isDown) {
        LogUtil.log("point---" + x + "  " + y + "   " + isDown);

        // The cursor follows every touch, even when nothing is being recorded.
        cursorView.cursorX = x;
        cursorView.cursorY = y;
        long currentTime = TimeUtils.currentMillis();
        // 只有录制中才记录指令
        if (painting) {
            if (isDown) {
                if (currentCommand == null) {
                    startCommand(currentTime);
                }
                addPoint(currentTime, x, y);
            } else {
                // A stroke left open by a pause is closed at the next up event after resuming,
                // since the listener is detached while paused.
                if (currentCommand != null) {
                    endCommand(currentTime);
                }
            }
        }

    }
}
