/*
 * This fragment loads one student's voice answer for an exercise, plays it with a seek bar and
 * elapsed-time display, and lets a user with power 1 grade it A to D and move on to the next
 * student. onActivityCreated first runs onSelectChanged, which copies the arguments into fields
 * and creates the MediaPlayer, then onFirstHidden, which requests the answers. loadAnswerResult
 * keeps the first detail of the first question, and bindQuestion prepares the audio and picks one
 * of three panels. onClick drives play and pause through a one-second Timer, option picks and
 * submission. submitEvaluation either reloads for the next student or releases the player and
 * closes the activity, sharing the player, its flags, the timer and selectedOption with the other
 * methods.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.app.Activity;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiStudentAnswerResultModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EFragment(R.layout.fragment_lianxi_voice)
public class LianxiVoiceFragment extends BaseLazyFragment implements View.OnClickListener {
    @ViewById(R.id.mSeekBar)
    SeekBar seekBar;
    @ViewById(R.id.simpleView)
    SimpleDraweeView coverImage;
    @ViewById(R.id.stident_name)
    TextView studentName;
    @ViewById(R.id.bofang)
    LinearLayout playButton;
    @ViewById(R.id.tv_bofang)
    TextView playText;
    @ViewById(R.id.start)
    TextView startTime;
    @ViewById(R.id.end)
    TextView endTime;

    @ViewById(R.id.liner_pingjia)
    RelativeLayout evaluatedLayout;
    @ViewById(R.id.liner_piyue)
    RelativeLayout gradingLayout;
    @ViewById(R.id.liner_pingjia_nopi)
    RelativeLayout unevaluatedLayout;
    @ViewById(R.id.tv_A)
    TextView optionA;
    @ViewById(R.id.tv_B)
    TextView optionB;
    @ViewById(R.id.tv_C)
    TextView optionC;
    @ViewById(R.id.tv_D)
    TextView optionD;
    @ViewById(R.id.bnt_piyue_next)
    TextView nextButton;
    @ViewById(R.id.bnt_finish)
    TextView finishButton;
    @ViewById(R.id.xiugai)
    LinearLayout editLayout;

    @ViewById(R.id.tv_pingjia)
    TextView evaluationText;
    @ViewById(R.id.tv_piyue)
    TextView gradeText;

    /**
     * power 1 enables grading, and other values only view the result; nextStudentId comes from the
     * server, where a positive value means another student is waiting; studentId is overwritten
     * with the next id after a successful submit.
     */
    private int nextStudentId, power, studentId, questionItemId;
    private String classGroupId, exerciseId, classId;
    /**
     * Grade letter returned by the server, where an empty string means not yet evaluated;
     * bindQuestion calls equals on it, so it must be set by a load before binding.
     */
    private String ifEvaluate;
    /**
     * Letter the user picked, with "" meaning none; the submit buttons refuse to send while it is
     * empty, and a successful submit clears it.
     */
    private String selectedOption = "";
    private boolean isPlaying = false;
    /**
     * True once the current run has been prepared and its progress timer scheduled; completion and
     * stopPlayback clear it so the next play press prepares again from the start.
     */
    private boolean isPrepared = false;
    /**
     * Set while the user drags the seek bar, so the timer task does not fight the drag by moving
     * the thumb.
     */
    private boolean isSeeking = false;
    private MediaPlayer mediaPlayer;
    /**
     * Timer callbacks run on a background thread, and this main-looper handler carries the
     * elapsed-time text update back to the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Timer progressTimer;
    private TimerTask progressTask;
    private LianxiStudentAnswerResultModel answerResult;
    /**
     * formatTime writes into this shared builder through mFormatter and empties it first, so each
     * result holds only one time.
     */
    StringBuilder mFormatBuilder = new StringBuilder();
    Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    /**
     * Key that Utils.getFileUrl turns into the audio data source; while it is empty the play
     * button only shows a toast.
     */
    private String voiceKey;
    private String voiceSize;

    /**
     * The host activity implements this to receive the title text built from the student name in
     * bindQuestion.
     */
    public interface OnTitleChangedListener {
        void onTitleChanged(String data);
    }

    OnTitleChangedListener listener;


    /**
     * The bundle keys here must match the ones onSelectChanged reads back.
     */
    public static LianxiVoiceFragment_ newInstance(String exerciseId, int studentId, int power, String classId, String classGroupId) {
        Bundle args = new Bundle();
        args.putString("exercise_id", exerciseId);
        args.putInt("student_id", studentId);
        args.putInt("power", power);
        args.putString("class_id", classId);
        args.putString("class_group_id", classGroupId);
        LianxiVoiceFragment_ fragment = new LianxiVoiceFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onSelectChanged();
        onFirstHidden();
    }

    @Override
    protected void onLazyLoad() {
        onFirstHidden();
    }

    @Override
    protected void onLazyResume() {

    }

    @Override
    protected void onLazyPause() {

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnTitleChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnArticleSelectedListener");
        }
    }

    /**
     * Each call creates a new MediaPlayer and replaces the field. The cover is given as a
     * res-scheme URI built from the drawable id, because the Fresco view loads by URI.
     */
    public void onSelectChanged() {
        exerciseId = getArguments().getString("exercise_id");
        classId = getArguments().getString("class_id");
        classGroupId = getArguments().getString("class_group_id");
        studentId = getArguments().getInt("student_id");
        power = getArguments().getInt("power");
        playButton.setOnClickListener(this);
        mediaPlayer = new MediaPlayer();
        coverImage.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.group)).build());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            // Progress is in milliseconds, since the max is set from the duration. The seek is
            // applied only while audio is playing, so dragging while paused moves the thumb
            // without changing the playback position.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                isSeeking = false;
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo(progress);
                }
            }
        });

    }


    /**
     * class_group_id takes precedence: class_id is sent only when the group id is empty and the
     * class id is not, and neither is sent when both are empty.
     */
    public void onFirstHidden() {
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequestNoConvert(getActivity(), "28/", "exercise_new/my_answers");
        if (TextUtils.isEmpty(classGroupId)) {
            if (!TextUtils.isEmpty(classId))
                builder.addParams("class_id", classId);

        } else {
            builder.addParams("class_group_id", classGroupId);
        }
        builder.addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(studentId))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .build().execute(new NormalCallBack<BaseModel<LianxiStudentAnswerResultModel>>() {
            @Override
            public void onSuccess(BaseModel<LianxiStudentAnswerResultModel> o) {
                loadAnswerResult((BaseModel) o);
            }

            @Override
            public void onAfter() {
                super.onAfter();

            }

            @Override
            public void onFail(ws_ret errorcontext) {

            }

            @Override
            public void onNoData(ws_ret errorcontext) {
                super.onNoData(errorcontext);
            }

            // Only the first detail of the first question is used; an empty question list is
            // routed to onNoData with a fixed message instead of binding.
            public void loadAnswerResult(BaseModel<LianxiStudentAnswerResultModel> baseModel) {
                answerResult = baseModel.getData();
                if (baseModel == null || baseModel.getData() == null || answerResult.getQuestion() == null || answerResult.getQuestion().size() <= 0) {
                    onNoData(new ws_ret(0, "暂无数据"));
                    return;
                }
                voiceKey = answerResult.getQuestion().get(0).getDetails().get(0).getVoice_key();
                voiceSize = answerResult.getQuestion().get(0).getDetails().get(0).getVoice_size();
                ifEvaluate = answerResult.getQuestion().get(0).getDetails().get(0).getIf_evaluate();
                questionItemId = answerResult.getQuestion().get(0).getDetails().get(0).getQuestion_item_id();
                nextStudentId = answerResult.getNext_student_id();
                //通知布局添加数据
                bindQuestion();
            }
        });
    }

    /**
     * Resets the elapsed display and the bar, then prepares the audio synchronously so the total
     * duration can be shown at once. formatTime with type "1" treats its input as milliseconds.
     */
    public void bindQuestion() {
        //初始化播放时间
        startTime.setText("00:00");
        seekBar.setProgress(0);
        prepareMedia();
        //初始化总长度
        if (mediaPlayer.getDuration() <= 0) {
            endTime.setText("00:00");
        } else {
            endTime.setText(formatTime(mediaPlayer.getDuration(), "1"));
        }
        studentName.setText(answerResult.getStudent_name() + "的语音作业");
        listener.onTitleChanged(answerResult.getStudent_name() + "的作答卷");
        editLayout.setOnClickListener(this);
        optionA.setOnClickListener(this);
        optionB.setOnClickListener(this);
        optionC.setOnClickListener(this);
        optionD.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Panel choice: with power 1, a graded answer shows the grade, and an ungraded one shows
        // the grading panel with Next or Finish. With any other power, a graded answer shows the
        // grade without the edit link, and an ungraded one shows the not-graded panel. For
        // example, power 1, ifEvaluate "" and nextStudentId 0 show grading with Finish.
        if (power == 1) {
            if (!ifEvaluate.equals("")) {
                gradingLayout.setVisibility(View.GONE);
                evaluatedLayout.setVisibility(View.VISIBLE);
                unevaluatedLayout.setVisibility(View.GONE);
                showEvaluation();
            } else {
                gradingLayout.setVisibility(View.VISIBLE);
                // The two tests together mean a positive next id: 5 shows Next, while 0 or -1 show
                // Finish.
                if (nextStudentId >= 0 && nextStudentId != 0) {
                    nextButton.setVisibility(View.VISIBLE);
                    finishButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.GONE);
                    finishButton.setVisibility(View.VISIBLE);
                }
                evaluatedLayout.setVisibility(View.GONE);
                unevaluatedLayout.setVisibility(View.GONE);
            }
        } else {
            if (!ifEvaluate.equals("")) {
                gradingLayout.setVisibility(View.GONE);
                evaluatedLayout.setVisibility(View.VISIBLE);
                showEvaluation();
                editLayout.setVisibility(View.GONE);
                unevaluatedLayout.setVisibility(View.GONE);
            } else {
                gradingLayout.setVisibility(View.GONE);
                evaluatedLayout.setVisibility(View.GONE);
                unevaluatedLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * A, B and C each get their own colour; any other value, D included, falls to the last colour.
     */
    public void showEvaluation() {
        evaluationText.setText(ifEvaluate);
        if (ifEvaluate.equals("A")) {
            evaluationText.setTextColor(ContextCompat.getColor(getActivity(), R.color._69B06C));
        } else if (ifEvaluate.equals("B")) {
            evaluationText.setTextColor(ContextCompat.getColor(getActivity(), R.color._3D9AFF));
        } else if (ifEvaluate.equals("C")) {
            evaluationText.setTextColor(ContextCompat.getColor(getActivity(), R.color._FF9500));
        } else {
            evaluationText.setTextColor(ContextCompat.getColor(getActivity(), R.color._FE8380));
        }
    }

    /**
     * A waiting indicator is shown until onAfter dismisses it, whatever the outcome. The selected
     * letter is sent as if_evaluate for the current student and question item.
     */
    public void submitEvaluation() {
        showWaiting();
        RequestFactory.createRoutedRequest(getActivity(), "28/", "exercise_new/voice_set")
                .addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(studentId))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("question_item_id", String.valueOf(questionItemId))
                .addParams("if_evaluate", String.valueOf(selectedOption))
                .build().execute(new NormalCallBack<BaseModel<Object>>() {
            @Override
            public void onSuccess(BaseModel<Object> o) {
                handleSubmitResult((BaseModel) o);
            }

            @Override
            public void onFail(ws_ret errorcontext) {
                AppLogger.logVerbose("上传失败");
            }


            @Override
            public void onAfter() {
                super.onAfter();
                dismissProgress();
            }

            @Override
            public void onNoData(ws_ret errorcontext) {
                super.onNoData(errorcontext);
            }

            // Success is judged by status 200 in the body, not by the callback alone; any other
            // status leaves the panels and selectedOption as they are so the user can retry.
            public void handleSubmitResult(BaseModel baseModel) {
                if (baseModel.getStatus() == 200) { //操作成功
                    Toast.makeText(getActivity(), "批阅成功", Toast.LENGTH_SHORT).show();
                    AppLogger.logVerbose("上传成功");
                    selectedOption = "";
                    // The next id comes from the answer result loaded for the current student, so
                    // after a reload it reflects the student just fetched.
                    studentId = answerResult.getNext_student_id();
                    if (studentId > 0) {
                        // Option "0" clears all four highlights so the next student starts
                        // unselected.
                        selectOption("0");
                        stopPlayback();//开始请求必须停止
                        onFirstHidden();
                    } else {//批阅完成
                        // The last student releases the player before posting event 120 and
                        // closing the activity, so no audio or timer outlives the screen.
                        finishGrading();
                        EventBus.getDefault().post(new EventMessage(120, null));
                        getActivity().finish();
                    }
                } else {//操作失败
                    Toast.makeText(getActivity(), "批阅结果上传失败", Toast.LENGTH_SHORT).show();
                    AppLogger.logVerbose("上传失败---------》" + baseModel.getMsg());
                }
            }
        });
    }


    /**
     * 转换成时分秒
     */
    private String formatTime(int position, String type) {
        // With type "1" the input is milliseconds and is cut to whole seconds; otherwise it is
        // taken as seconds. For example, 3725000 ms becomes 3725 s, so hours 1, minutes 2 and
        // seconds 5 give "1:02:05", while 65000 ms gives "01:05".
        if (type.equals("1")) {
            position = position / 1000;
        }
        int seconds = position % 60;
        int minutes = (position / 60) % 60;
        int hours = position / 3600;
        // The Formatter appends to mFormatBuilder, so without clearing it earlier results would
        // prefix this one.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }


    @Override
    public void onClick(View view) {
        int i = view.getId();
        // A single button toggles playback: when stopped it starts, preparing first if needed, and
        // when playing it pauses.
        if (i == R.id.bofang) {//音频地址是空不让点击
            if (TextUtils.isEmpty(voiceKey)) {
                Toast.makeText(getActivity(), "无法连接音频地址", Toast.LENGTH_LONG).show();
                return;
            }
            if (!isPlaying) {
                playText.setBackgroundResource(R.drawable.group5);
                // The first press after a load, a completion or a stop prepares the source again,
                // sets the bar max to the duration rounded down to whole seconds (65432 ms gives
                // 65000), and schedules a new progress timer.
                if (!isPrepared) {
                    //初始化播放时间
                    startTime.setText("00:00");
                    prepareMedia();
                    seekBar.setMax(mediaPlayer.getDuration() / 1000 * 1000);
                    //初始化总长度
                    if (mediaPlayer.getDuration() <= 0) {
                        endTime.setText("00:00");
                    } else {
                        endTime.setText(formatTime(mediaPlayer.getDuration(), "1"));
                    }
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (mp != null) {
                                startTime.setText(formatTime(mp.getDuration(), "1"));
                                mediaPlayer.pause();
                                isPlaying = false;
                                isPrepared = false;
                                seekBar.setProgress(mp.getDuration() / 1000 * 1000);
                                playText.setBackgroundResource(R.drawable.bofang);
                                progressTask.cancel();
                            }
                        }
                    });
                    // Cancelling the previous Timer keeps a single task updating the bar.
                    if (progressTimer != null) {
                        progressTimer.cancel();
                    }
                    progressTimer = new Timer();
                    progressTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (isSeeking) {//拖动停止更新
                                return;
                            }
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                // The bar position is rounded down to a whole second, matching the
                                // rounded max, so it advances in 1000 ms steps.
                                seekBar.setProgress(mediaPlayer.getCurrentPosition() / 1000 * 1000);
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Posting to the main handler is needed because TextViews must
                                    // be changed on the UI thread; the position test keeps "00:00"
                                    // before playback has advanced.
                                    if (mediaPlayer != null && mediaPlayer.getCurrentPosition() > 0) {
                                        startTime.setText(formatTime(mediaPlayer.getCurrentPosition(), "1"));
                                    }

                                }
                            });
                        }
                    };
                    // Runs immediately and then every 1000 ms until cancelled.
                    progressTimer.schedule(progressTask, 0, 1000);
                    isPrepared = true;
                }
                mediaPlayer.start();
                isPlaying = true;
            } else {
                // Pausing keeps isPrepared true, so the next press resumes from the same spot
                // without preparing again.
                if (isPlaying) {
                    playText.setBackgroundResource(R.drawable.bofang);
                    mediaPlayer.pause();
                    isPlaying = false;
                }
            }
        } else if (i == R.id.tv_A) {
            // Each option stores its letter for submission and passes selectOption the index "1"
            // to "4" that highlights it.
            selectedOption = "A";
            selectOption("1");


        } else if (i == R.id.tv_B) {
            selectedOption = "B";
            selectOption("2");


        } else if (i == R.id.tv_C) {
            selectedOption = "C";
            selectOption("3");


        } else if (i == R.id.tv_D) {
            selectedOption = "D";
            selectOption("4");


        } else if (i == R.id.bnt_piyue_next) {//批阅
            // Next and Finish behave the same: both require a selection, pause audio and submit.
            // Whether another student loads depends on the server's next id, not on which button
            // was pressed.
            if (selectedOption.equals("")) {
                Toast.makeText(getActivity(), "请对学生进行评价", Toast.LENGTH_SHORT).show();
                return;
            }
            if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            submitEvaluation();


        } else if (i == R.id.bnt_finish) {
            if (selectedOption.equals("")) {
                Toast.makeText(getActivity(), "请对学生进行评价", Toast.LENGTH_SHORT).show();
                return;
            }
            if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            submitEvaluation();


        } else if (i == R.id.xiugai) {//修改评价
            // Editing a grade reopens the grading panel and chooses Next or Finish by the same
            // positive next-id test used in bindQuestion.
            if (nextStudentId >= 0 && nextStudentId != 0) {

                evaluatedLayout.setVisibility(View.GONE);
                gradingLayout.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.GONE);
            } else {

                evaluatedLayout.setVisibility(View.GONE);
                gradingLayout.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.VISIBLE);
            }

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing on destroy stops the timer and frees the native player.
        releasePlayer();
    }

    public void prepareMedia() {
        // 初始化MediaPlayer
        try {

            // reset returns the player to the idle state so setDataSource can be called again
            // after an earlier prepare. prepare blocks until the source is ready; any exception is
            // printed and swallowed, so callers continue with the player unprepared.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(Utils.getFileUrl(getActivity(), voiceKey));
            mediaPlayer.prepare();

        } catch (IllegalArgumentException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalStateException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void selectOption(String option) {
        // "0" clears every option, and "1" to "4" highlight A to D while greying the rest; any
        // other value changes nothing.
        switch (option) {
            case "0":
                optionA.setBackgroundResource(R.drawable.bg_xuanze);
                optionA.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionB.setBackgroundResource(R.drawable.bg_xuanze);
                optionB.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionC.setBackgroundResource(R.drawable.bg_xuanze);
                optionC.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionD.setBackgroundResource(R.drawable.bg_xuanze);
                optionD.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                break;
            case "1":
                optionA.setBackgroundResource(R.drawable.bg_voice_checked);
                optionA.setTextColor(ContextCompat.getColor(getActivity(), R.color._FFFFFF));
                optionB.setBackgroundResource(R.drawable.bg_xuanze);
                optionB.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionC.setBackgroundResource(R.drawable.bg_xuanze);
                optionC.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionD.setBackgroundResource(R.drawable.bg_xuanze);
                optionD.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                break;
            case "2":
                optionA.setBackgroundResource(R.drawable.bg_xuanze);
                optionA.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionB.setBackgroundResource(R.drawable.bg_voice_checked);
                optionB.setTextColor(ContextCompat.getColor(getActivity(), R.color._FFFFFF));
                optionC.setBackgroundResource(R.drawable.bg_xuanze);
                optionC.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionD.setBackgroundResource(R.drawable.bg_xuanze);
                optionD.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                break;
            case "3":
                optionA.setBackgroundResource(R.drawable.bg_xuanze);
                optionA.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionB.setBackgroundResource(R.drawable.bg_xuanze);
                optionB.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionC.setBackgroundResource(R.drawable.bg_voice_checked);
                optionC.setTextColor(ContextCompat.getColor(getActivity(), R.color._FFFFFF));
                optionD.setBackgroundResource(R.drawable.bg_xuanze);
                optionD.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                break;
            case "4":
                optionA.setBackgroundResource(R.drawable.bg_xuanze);
                optionA.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionB.setBackgroundResource(R.drawable.bg_xuanze);
                optionB.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionC.setBackgroundResource(R.drawable.bg_xuanze);
                optionC.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionD.setBackgroundResource(R.drawable.bg_voice_checked);
                optionD.setTextColor(ContextCompat.getColor(getActivity(), R.color._FFFFFF));
                break;
            default:
                break;
        }
    }


    //释放播放器并重置播放状态
    private void releasePlayer() {
        // The timer is cancelled before the null check, so it stops even when the player was
        // already released. Afterwards mediaPlayer is null and the flags are cleared.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;

        isPlaying = false;
        isPrepared = false;
    }

    //停止播放并取消进度更新，播放器保留
    private void stopPlayback() {
        // stop leaves the player in its stopped state; prepareMedia's reset makes it usable again.
        // Only the task is cancelled, and the Timer is replaced on the next prepared play.
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
        isPlaying = false;
        isPrepared = false;
    }

    //批阅完最后一个学生后释放播放器
    public void finishGrading() {
        // releasePlayer cancels the Timer but not the task object, so the task is cancelled here
        // as well.
        releasePlayer();
        if (progressTask != null) {
            progressTask.cancel();
        }
    }


}
