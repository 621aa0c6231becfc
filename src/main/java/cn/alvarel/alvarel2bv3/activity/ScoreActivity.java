/*
 * Runs one screen where a marker scores a student's answer item by item, submits the scores and
 * moves on to the next paper. loadTask posts the current navigation state (student, marking
 * position, direction, group). Its handler either shows a completion prompt or picks the active
 * question, requests the answer image and rebuilds the item score models, the score-step list, the
 * left item list and the keypad. Scores come from tapping a step in the right list or typing on
 * the keypad, depending on inputType, and both write into scoreModels at currentIndex and refresh
 * the running total. Submitting joins all item scores with commas, and the server's completion
 * code decides whether to load the next paper, switch group or finish.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.fragmentadapter.BasePagerAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.photopick.HackyViewPager;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.PiYueDaTiModel;
import cn.alvarel.alvarel2bv3.response.WenTiJuanModel;
import cn.alvarel.alvarel2bv3.response.YueJuanStudentDaTiModel;
import cn.alvarel.alvarel2bv3.response.YueJuanTaskModel;
import cn.alvarel.alvarel2bv3.response.YueJuanTaskPiYueModel;
import cn.alvarel.alvarel2bv3.utils.PrefsUtils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.PhotoView;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ScoreActivity extends BaseActivity implements View.OnClickListener{

    private PhotoView paperPhotoView;
    private IconTextView cancelIcon;
    private IconTextView backIcon;
    private IconTextView keypadBackIcon;
    private IconTextView leftIcon;
    private RelativeLayout contentLayout;
    private RelativeLayout allPaperLayout;
    private LinearLayout settingsLayout;
    private LinearLayout problemPaperLayout;
    private LinearLayout menuLayout;
    private LinearLayout noTaskLayout;
    private LinearLayout scoreRightLayout;
    private LinearLayout keypadLayout;
    private LinearLayout expandLayout;
    private LinearLayout markingTeacherLayout;
    private LinearLayout linearOne;
    private LinearLayout linearTwo;
    private LinearLayout linearThree;
    private TextView submitText;
    private TextView textOne;
    private TextView fullScoreText;
    private TextView questionText;
    private TextView keypadFullScoreText;
    private TextView scoreText;
    private TextView noTaskText;
    private TextView keypadInputText;
    private TextView secondScoreUnitText;
    private TextView secondScoreText;
    private TextView secondTeacherText;
    private TextView keypadSubmitText;
    private TextView firstTeacherText;
    private TextView firstScoreText;
    private TextView markCountText;
    private TextView problemTeacherText;
    private ImageView settingsImage;
    private ImageView nextPaperImage;
    private ImageView lastPaperImage;
    private ImageView imageOne;
    private RecyclerView keypadRecycler;
    private RecyclerView rightRecycler;
    private RecyclerView leftRecycler;
    private HackyViewPager viewPager;
    /**
     * Sent as "type" to the task endpoint: "0" asks for the next paper, "1" for the previous one,
     * and an empty string is sent when a question or group is started afresh.
     */
    private String direction = "";//上一下一题
    /**
     * Taken from each task response and sent back with the next task, submit and problem requests;
     * cleared to an empty string when a dialog starts a new question or group.
     */
    private String markingPosition = "";//批阅位置
    /**
     * Text typed on the keypad for the current item; emptied on every new paper and rebuilt from
     * the stored score when another item is selected.
     */
    private String inputScore = "";//得分
    /**
     * Empty on the first request; afterwards holds the student id from the last task response, so
     * next and previous navigation is relative to that student.
     */
    private String studentId = "";//学生id
    /**
     * Either "1" or "2"; dialog type 103 flips it, and "2" switches the layout to show the earlier
     * markers' scores or who flagged a problem paper.
     */
    private String group;
    /**
     * Overwritten by the id of the selected list entry in each task response, so later requests
     * follow the server's choice of question.
     */
    private String questionId;
    private String markingPaperId;
    private YueJuanTaskModel taskModel;
    /**
     * Entry of the task list whose select flag is 1; its children are the items scored one by one
     * and indexed by currentIndex.
     */
    private YueJuanTaskModel.ListEntity selectedItem;
    private YueJuanStudentDaTiModel studentAnswer;
    private YueJuanTaskPiYueModel piYueModel;
    private PiYueDaTiModel markingResult;
    /**
     * Selectable scores for the current item, rebuilt by buildScoreSteps whenever currentIndex or
     * step changes.
     */
    private ArrayList<Float> scoreSteps = new ArrayList<>();
    /**
     * One entry per child of selectedItem, in the same order; a score of -1 means the item has not
     * been scored yet.
     */
    private ArrayList<YueJuanTaskPiYueModel> scoreModels;
    /**
     * Twelve keypad labels; a key's position in this list is the position the keypad click handler
     * receives.
     */
    private ArrayList<String> keypadKeys;
    private ArrayList<String> answerPics = new ArrayList<>();
    private BaseAdapter leftAdapter, rightAdapter, keypadAdapter;
    /**
     * Index of the item being scored, used both into selectedItem's children and into scoreModels.
     */
    private int currentIndex = 0;
    /**
     * Furthest item reached by auto-advance in the right list; set to the item count when the
     * paper already has a score, which turns auto-advance off.
     */
    private int markedIndex = 0;
    /**
     * 0 selects the numeric keypad, any other value the score-step list; read from preferences and
     * updated by the settings screen's result.
     */
    private int inputType;
    /**
     * 1 lets the marker change scores; 0 makes the scoring handlers return early and greys the
     * controls. Recomputed in updateScoreViews.
     */
    private int canMark = 1;
    private int isArbitration;
    private int isProblem;
    /**
     * Gap between neighbouring entries of scoreSteps; from preferences, default 1.
     */
    private float step;
    /**
     * Set only after a failed submit, so the next task load shows the completion dialog instead of
     * the empty-task layout; cleared once that load has handled a completed task.
     */
    private boolean showCompleteDialog = false;
    /**
     * doubleTapCount modulo 3 gives the zoom stage: 0 unzoomed, 1 at 1.75x, 2 at 3x. Swipe
     * navigation is only honoured at stage 0.
     */
    private int readCount, haveReadCount, doubleTapCount;
    /**
     * Swipe tracking: the first move event records touchStartX, and the release compares it with
     * touchEndX to pick the direction.
     */
    private boolean touchStarted = false;
    private float touchStartX = 0, touchEndX = 0;
    /**
     * One builder reused by every showDialog call, so each call overwrites the title, message and
     * both buttons of the previous one.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Set to 1 when any dialog's cancel button is pressed; while it is 1 the mark-as-problem
     * option does nothing. Each task load resets it to 0.
     */
    private int problemDialogCancelled = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        bindViews();
        // The extras must be read before loadTask, which sends markingPaperId, questionId and
        // group. The keypad keys are built once here and reused by setupKeypad.
        readIntentExtras();
        buildKeypadKeys();
        showLoading();
        // Everything else is driven by the task response; the content layout is made visible in
        // that request's onAfter.
        loadTask();
    }

    /**
     * Looks up every view once and routes the clickable ones to this activity's onClick, which
     * switches on the view id.
     */
    private void bindViews() {
        menuLayout = (LinearLayout) findViewById(R.id.linear);
        noTaskLayout = (LinearLayout) findViewById(R.id.linear_no_yuejuan);
        keypadLayout = (LinearLayout) findViewById(R.id.linear_jianpan);
        expandLayout = (LinearLayout) findViewById(R.id.linear_zhankai);
        markingTeacherLayout = (LinearLayout) findViewById(R.id.linear_ping);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        problemPaperLayout = (LinearLayout) findViewById(R.id.linear_wentijuan);
        linearOne = (LinearLayout) findViewById(R.id.linear_one);
        linearThree = (LinearLayout) findViewById(R.id.linear_three);
        linearTwo = (LinearLayout) findViewById(R.id.linear_two);
        settingsLayout = (LinearLayout) findViewById(R.id.linear_set);
        expandLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        paperPhotoView = (PhotoView) findViewById(R.id.photoView);
        cancelIcon = (IconTextView) findViewById(R.id.icon_cancel);
        scoreRightLayout = (LinearLayout) findViewById(R.id.score_right_linear);
        allPaperLayout = (RelativeLayout) findViewById(R.id.all_paper);
        markCountText = (TextView) findViewById(R.id.biaoji);
        problemTeacherText = (TextView) findViewById(R.id.wentijuan_name);
        firstScoreText = (TextView) findViewById(R.id.yiping_score);
        firstTeacherText = (TextView) findViewById(R.id.yiping_teach);
        secondTeacherText = (TextView) findViewById(R.id.erping_teach);
        secondScoreText = (TextView) findViewById(R.id.erping_score);
        secondScoreUnitText = (TextView) findViewById(R.id.erping_fen);
        scoreText = (TextView) findViewById(R.id.score);
        questionText = (TextView) findViewById(R.id.timu);
        fullScoreText = (TextView) findViewById(R.id.manfen);
        leftIcon = (IconTextView) findViewById(R.id.left_icon);
        textOne = (TextView) findViewById(R.id.text_one);
        submitText = (TextView) findViewById(R.id.tijiao);
        noTaskText = (TextView) findViewById(R.id.no_task_str);
        imageOne = (ImageView) findViewById(R.id.img_one);
        lastPaperImage = (ImageView) findViewById(R.id.dajuan_last);
        nextPaperImage = (ImageView) findViewById(R.id.dajuan_next);
        leftRecycler = (RecyclerView) findViewById(R.id.left_recycler);
        rightRecycler = (RecyclerView) findViewById(R.id.right_recycler);
        viewPager = (HackyViewPager) findViewById(R.id.hackViewPager);
        backIcon = (IconTextView) findViewById(R.id.score_back);
        settingsImage = (ImageView) findViewById(R.id.score_set);
        keypadRecycler = (RecyclerView) findViewById(R.id.jianpan_recycler);
        keypadSubmitText = (TextView) findViewById(R.id.jianpan_tijiao);
        keypadFullScoreText = (TextView) findViewById(R.id.jianpan_man);
        keypadInputText = (TextView) findViewById(R.id.jianpan_edit);
        keypadBackIcon = (IconTextView) findViewById(R.id.jianpan_back);
        keypadSubmitText.setOnClickListener(this);
        keypadBackIcon.setOnClickListener(this);
        keypadFullScoreText.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        submitText.setOnClickListener(this);
        lastPaperImage.setOnClickListener(this);
        nextPaperImage.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
        linearOne.setOnClickListener(this);
        linearTwo.setOnClickListener(this);
        linearThree.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
    }

    /**
     * Reads the paper, question and group from the launching intent, plus the score step and input
     * mode from saved preferences; the defaults are a step of 1 and the step-list mode.
     */
    private void readIntentExtras() {
        markingPaperId = getIntent().getStringExtra("marking_paper_id");
        questionId = getIntent().getStringExtra("id");
        group = getIntent().getStringExtra("group");
        step = PrefsUtils.getFloat(this, "buchang", 1f);
        inputType = PrefsUtils.getInt(this, "type", 1);
    }

    /**
     * Lists every score from 0 to the current item's full score in increments of step, always
     * ending exactly at the full score. For full score 5 and step 2: j=0 adds 0, then 2 and 4 are
     * added, then 6 reaches 5, so 5 is added instead and the loop returns, giving 0, 2, 4, 5. Step
     * 0.5 with full score 2 gives 0, 0.5, 1, 1.5, 2. It needs a child at currentIndex with a
     * numeric score string. If the full score is never reached, for example with a step of 0, it
     * stops at 1000 entries.
     */
    private void buildScoreSteps() {
        scoreSteps.clear();
        float scoreById = 0.0f;
        for (int j = 0; j < 1000; j++) {
            if (j == 0) {
                scoreSteps.add(j * 0.0f);
            } else {
                scoreById += step;
                if (scoreById >= Float.parseFloat(selectedItem.getChild().get(currentIndex).getScore())) {
                    scoreSteps.add(Float.parseFloat(selectedItem.getChild().get(currentIndex).getScore()));
                    return;
                }
                scoreSteps.add(scoreById);
            }
        }
    }

    /**
     * Keypad labels in grid order: digits 1 to 9 at positions 0 to 8, "." at 9, "0" at 10 and a
     * sentinel at 11. The click handler relies on these positions.
     */
    private void buildKeypadKeys() {
        keypadKeys = new ArrayList<>();
        for (int i = 1; i < 10; i++) {
            keypadKeys.add(String.valueOf(i));
        }
        keypadKeys.add(".");
        keypadKeys.add("0");
        // the last key is shown as the delete button
        keypadKeys.add("-1");
    }

    /**
     * Requests the marking task for the current paper, question, group, student, marking position
     * and direction. On success, handleTask replaces taskModel and most per-paper state.
     */
    private void loadTask() {
        RequestFactory.createRoutedRequestNoConvert(this, "28/","marking_new/task")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("marking_paper_id", markingPaperId)
                .addParams("id", questionId)
                .addParams("group", group)
                .addParams("student_id", studentId)
                .addParams("type",direction)
                .addParams("marking_position",markingPosition)
                .build()
                .execute(new NormalCallBack<BaseModel<YueJuanTaskModel>>() {
                    @Override
                    public void onSuccess(BaseModel<YueJuanTaskModel> o) {
                        handleTask(o);
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                        contentLayout.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        showMessage(leftRecycler, ws_ret.getMsg());
                    }

                    // Copies the navigation fields and counters out of the response. It also
                    // resets the item index, the auto-advance index, the keypad buffer and the
                    // problem-cancel flag, so nothing from the previous paper carries over.
                    public void handleTask(BaseModel<YueJuanTaskModel> model) {

                        taskModel=  model.getData();
                        studentId = String.valueOf(taskModel.getStudent_id());
                        isArbitration = taskModel.getIs_arbitration();
                        isProblem = taskModel.getIs_problem();
                        markingPosition = String.valueOf(taskModel.getMarking_position());
                        readCount = taskModel.getIs_read();
                        haveReadCount = taskModel.getHave_read();
                        inputScore = "";
                        currentIndex = 0;
                        markedIndex=0;
                        problemDialogCancelled=0;
                            // A task counts as finished only when is_completed is positive and
                            // have_read is 0. The code then picks the prompt: 1 offers the next
                            // question (type 101), 2 or 3 offer only finishing (type 0), and 4
                            // offers switching between marking and arbitration (type 103).
                            if (taskModel.getIs_completed()>0&&taskModel.getHave_read()==0) {//0 未完成
                                if (showCompleteDialog) {
                                    if (taskModel.getIs_completed()==1)
                                    {
                                        showDialog("","本题已全部批阅完成，开始批阅下一题？","",101);
                                    } else if (taskModel.getIs_completed()==2||taskModel.getIs_completed()==3 ){
                                        showDialog("","你的阅卷任务已全部完成","",0);
                                    }else if (taskModel.getIs_completed()==4)
                                    {
                                        if (group.equals("1"))
                                        {
                                            showDialog("","评卷任务已全部批阅完成，确定进入仲裁任务批阅？","取消",103);
                                        }else{
                                            showDialog("","仲裁任务已全部批阅完成，确定进入评卷任务批阅？","取消",103);
                                        }
                                    }
                                }
                                // Without a pending failed submit no dialog appears; the
                                // empty-task layout is shown instead and the screen returns to
                                // portrait.
                                if(!showCompleteDialog)
                                {
                                    noTaskLayout.setVisibility(View.VISIBLE);
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                }
                                showCompleteDialog = false;
                                // The empty-task message depends on group, with "2" giving the
                                // arbitration wording.
                                if (group.equals("2"))
                                {
                                    noTaskText.setText("暂无需要参与仲裁的试卷");
                                }else{
                                    noTaskText.setText("本题阅卷已完成，您未参与批阅");
                                }
                            }else {
                                // The last list entry flagged select==1 becomes questionId.
                                // loadStudentAnswer sends that id, so this loop must run before
                                // the request.
                                for (int j = 0; j < taskModel.getList().size(); j++) {
                                    if (taskModel.getList().get(j).getSelect() == 1) {
                                        questionId = String.valueOf(taskModel.getList().get(j).getId());
                                    }
                                }
                                // The answer image is applied in that request's own callback; the
                                // score setup below does not wait for it.
                                loadStudentAnswer();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                // Same selection as above, now keeping the whole entry, whose
                                // children are the items to score.
                                for (int j = 0; j < taskModel.getList().size(); j++) {
                                    if (taskModel.getList().get(j).getSelect() == 1) {
                                        selectedItem = taskModel.getList().get(j);
                                    }
                                }
                                // Order matters here. buildScoreSteps reads currentIndex, which
                                // was just reset to 0. initScoreModels must fill scoreModels
                                // before updateScoreViews and the adapters read it. The right list
                                // is only built when there are steps, that is when the entry has
                                // children.
                                updateModeView(inputType);
                                if (selectedItem.getChild() != null && selectedItem.getChild().size() != 0) {
                                    buildScoreSteps();
                                }
                                initScoreModels();
                                updateScoreViews();
                                setupLeftList();
                                if (scoreSteps != null && scoreSteps.size() != 0) {
                                    setupRightList();
                                }
                                setupKeypad();
                            }
                        }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        showMessage(leftRecycler, ws_ret.getMsg());
                    }
                });
    }

    /**
     * Fetches the student's answer for the selected question and student, then rebuilds the
     * one-page image pager around its answer picture.
     */
    private void loadStudentAnswer() {
        RequestFactory.createRoutedRequestNoConvert(this, "28/","marking_new/student_answer")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("marking_paper_id",markingPaperId)
                .addParams("id", questionId)
                .addParams("group", group)
                .addParams("student_id", studentId)
                .build()
                .execute(new NormalCallBack<BaseModel<YueJuanStudentDaTiModel>>() {
                    @Override
                    public void onSuccess(BaseModel<YueJuanStudentDaTiModel> o) {
                        handleStudentAnswer(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        showMessage(leftRecycler, ws_ret.getMsg());
                    }


                    public void handleStudentAnswer (BaseModel<YueJuanStudentDaTiModel> model){
                        answerPics.clear();
                        studentAnswer = model.getData();
                        setupImagePager();
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        showMessage(leftRecycler,ws_ret.getMsg());
                    }
        });
    }

    /**
     * Posts the comma-separated item scores built by submitAllScores for the current student and
     * marking position; the response's completion code decides what happens next.
     */
    private void submitScore(String score) {
        RequestFactory.createRoutedRequest(this,"28/", "marking_new/marking_answer")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("marking_paper_id", markingPaperId)
                .addParams("id", questionId)
                .addParams("score", score)
                .addParams("student_id", studentId)
                .addParams("marking_position", markingPosition)
                .addParams("group", group)
                .build()
                .execute(new NormalCallBack<BaseModel<PiYueDaTiModel>>() {
                    @Override
                    public void onSuccess(BaseModel<PiYueDaTiModel> o) {
                        handleMarkingAnswer(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Recomputes the header total from scoreModels once the request has
                        // finished.
                        updateTotalScore();
                    }

                    // The failure message blocks the screen. Confirming it reloads the task with
                    // showCompleteDialog set, so a task that has meanwhile completed shows its
                    // completion prompt.
                    @Override
                    public void onFail(ws_ret ws_ret) {
                        hideLoading();
                        new AlertDialog.Builder(ScoreActivity.this)
                                .setMessage(ws_ret.getMsg())
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showCompleteDialog = true;
                                        loadTask();
                                    }
                                }).setCancelable(false).show();
                    }

                    // Clears per-paper state, updates the read counter and branches on
                    // is_completed, whose codes differ from the task response. 0 moves to the next
                    // paper, 1 offers only finishing, 2 offers the next question, 3 finishes at
                    // once, and 4 offers switching between marking and arbitration.
                    public void handleMarkingAnswer(BaseModel<PiYueDaTiModel> model) {
                        markingResult = model.getData();
                        currentIndex = 0;
                        markedIndex = 0;
                        readCount = markingResult.getCompleted_count();
                        inputScore = "";
                        // For code 0 the loading indicator stays up; the following task load hides
                        // it.
                        if (markingResult.getIs_completed() == 0) {
                            direction = "0";
                            reloadWithDirection();
                        } else if (markingResult.getIs_completed() == 1) {
                            hideLoading();
                            showDialog("","你的阅卷任务已全部完成","",0);
                        } else if (markingResult.getIs_completed() ==2) {
                            hideLoading();
                            showDialog("","本题已全部批阅完成，开始批阅下一题？","取消",101);
                        } else if (markingResult.getIs_completed()==3)
                        {
                            hideLoading();
                            finishWithResult();
                        }else if (markingResult.getIs_completed()==4) {
                            hideLoading();
                            if (group.equals("1"))
                            {
                                showDialog("","评卷任务已全部批阅完成，确定进入仲裁任务批阅？","取消",103);
                            }else{
                                showDialog("","仲裁任务已全部批阅完成，确定进入评卷任务批阅？","取消",103);
                            }
                        }
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        showMessage(leftRecycler, ws_ret.getMsg());
                    }
                });
    }

    /**
     * Flags the current student's answer as a problem paper and moves to the next paper on
     * success. On failure the message uses dialog type 0, so confirming it closes the screen.
     */
    private void markAsProblem() {
        showProgress("","");
        RequestFactory.createRoutedRequest(this, "28/","marking_new/set_problem")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("marking_paper_id",markingPaperId)
                .addParams("id", questionId)
                .addParams("student_id", studentId)
                .addParams("marking_position",markingPosition)
                .build()
                .execute(new NormalCallBack<BaseModel<WenTiJuanModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WenTiJuanModel> o) {
                        handleSetProblem(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        showDialog("", ws_ret.getMsg(), "", 0);
                    }

                    public void handleSetProblem(BaseModel<WenTiJuanModel> model) {
                        direction = "0";
                        reloadWithDirection();
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        showMessage(leftRecycler, ws_ret.getMsg());
                    }

                });
    }

    /**
     * Rebuilds scoreModels from the selected entry's children, reusing the existing list object.
     * With no children the list stays empty, which updateScoreViews and onActivityResult check
     * for.
     */
    private void initScoreModels() {
        if (scoreModels == null) {
            scoreModels = new ArrayList<>();
        } else {
            scoreModels.clear();
        }
        if (selectedItem.getChild() == null) {
            return;
        }
        // -1 marks an item that has not been scored yet
        for (int j = 0; j < selectedItem.getChild().size(); j++) {
            // piYueModel is a reused field that only keeps the most recently created model.
            piYueModel = new YueJuanTaskPiYueModel();
            piYueModel.setId(selectedItem.getChild().get(j).getId());
            piYueModel.setScore(-1);
            scoreModels.add(piYueModel);
        }
        // A paper that already has a total loads each item's stored score. Setting markedIndex to
        // the item count means currentIndex can never equal it, so picking a step never
        // auto-advances on such a paper.
        if (!TextUtils.isEmpty(selectedItem.getStudent_score())) {
            for (int j = 0; j < selectedItem.getChild().size(); j++) {
                scoreModels.get(j).setScore(Float.parseFloat(selectedItem.getChild().get(j).getStudent_score()));
            }
            markedIndex = selectedItem.getChild().size();
        }
    }

    /**
     * Type 0 shows the keypad and hides the step list; any other type does the reverse. The
     * collapsed-keypad bar is hidden either way, so a keypad collapsed with its back key reappears
     * expanded.
     */
    private void updateModeView(int type) {
        if (type == 0) {
            scoreRightLayout.setVisibility(View.GONE);
            keypadLayout.setVisibility(View.VISIBLE);
        } else {
            scoreRightLayout.setVisibility(View.VISIBLE);
            keypadLayout.setVisibility(View.GONE);
        }
        expandLayout.setVisibility(View.GONE);
    }
    @SuppressLint("SetTextI18n")
    private void updateScoreViews() {
        if (group.equals("1")) {
           // In group "1", a problem or arbitrated paper is read-only and its header says which.
           // Otherwise the header shows the stored total when there is one.
           if (isProblem == 1||isArbitration==1)
           {
               canMark = 0;
               if (isProblem == 1) {
                   scoreText.setText("问题卷");
               }else{
                   scoreText.setText("该试卷已被仲裁");
               }
           }else {
               canMark = 1;
               scoreText.setText("得分");
               if (!TextUtils.isEmpty(selectedItem.getStudent_score())) {
                   scoreText.setText("得" + selectedItem.getStudent_score() + "分");
               }
           }
            problemPaperLayout.setVisibility(View.GONE);
            markingTeacherLayout.setVisibility(View.GONE);
            textOne.setText("标问题卷");
            if (canMark==1) {
                imageOne.setBackgroundResource(R.mipmap.wentijuan);
            }else {
                imageOne.setBackgroundResource(R.mipmap.wentijuan_huise);
            }
            // An already scored paper greys the problem option even when its scores can still be
            // changed.
            if (!TextUtils.isEmpty(selectedItem.getStudent_score()))
            {
                imageOne.setBackgroundResource(R.mipmap.wentijuan_huise);
            }
        } else {
            // In group "2" the paper is always editable. A problem paper shows who flagged it and
            // turns the side option into viewing the full paper; otherwise the earlier markers'
            // names and scores are listed.
            canMark = 1;
            scoreText.setText(TextUtils.isEmpty(selectedItem.getStudent_score()) ? "得分" : "得" + selectedItem.getStudent_score() + "分");
            if (isProblem == 1) {
                problemPaperLayout.setVisibility(View.VISIBLE);
                markingTeacherLayout.setVisibility(View.GONE);
                problemTeacherText.setText(taskModel.getProblem_teacher());
                imageOne.setBackgroundResource(R.mipmap.check_all_paper);
                textOne.setText("查看全卷");
            } else {
                problemPaperLayout.setVisibility(View.GONE);
                markingTeacherLayout.setVisibility(View.VISIBLE);
                // Either return skips the rest of this method, including the submit styling, the
                // counter, the item header and the keypad value.
                if (taskModel.getList() == null || taskModel.getList().size() == 0) {
                    return;
                }
                if (selectedItem.getMarking_teacher() == null || selectedItem.getMarking_teacher().size() == 0) {
                    return;
                }
                firstTeacherText.setText("一评：" + selectedItem.getMarking_teacher().get(0).getTeacher_name());
                firstScoreText.setText(selectedItem.getMarking_teacher().get(0).getScore());

                // A second marker's row is only made visible when exactly two markers are listed.
                if (selectedItem.getMarking_teacher().size() == 2) {
                    secondTeacherText.setVisibility(View.VISIBLE);
                    secondScoreText.setVisibility(View.VISIBLE);
                    secondScoreUnitText.setVisibility(View.VISIBLE);
                    secondTeacherText.setText("二评：" + selectedItem.getMarking_teacher().get(1).getTeacher_name());
                    secondScoreText.setText(selectedItem.getMarking_teacher().get(1).getScore());
                }
                imageOne.setBackgroundResource(R.mipmap.wentijuan_huise);
                textOne.setTextColor(getResources().getColor(R.color._9B9B9B));
                textOne.setText("标问题卷");
            }
        }   if (canMark==0) {
            // Read-only papers get grey submit buttons and a grey full-score key; editable ones
            // get the active colours.
            submitText.setBackgroundColor(getResources().getColor(R.color._cccccc));
            keypadSubmitText.setBackgroundColor(getResources().getColor(R.color._cccccc));
            keypadFullScoreText.setBackground(getResources().getDrawable(R.drawable.item_jianpan_man_huise));
            keypadFullScoreText.setTextColor(getResources().getColor(R.color._cccccc));
        }else {
            submitText.setBackgroundColor(getResources().getColor(R.color._125688));
            keypadSubmitText.setBackgroundColor(getResources().getColor(R.color._125688));
            keypadFullScoreText.setBackground(getResources().getDrawable(R.drawable.item_jianpan_man));
            keypadFullScoreText.setTextColor(getResources().getColor(R.color._81D470));

        }

        // Progress counter shown as readCount over haveReadCount.
        markCountText.setText(readCount + "/" + haveReadCount);
        questionText.setText((selectedItem.getChild() == null || selectedItem.getChild().size() == 0) ? "" : selectedItem.getChild().get(currentIndex).getName());
        fullScoreText.setText("满分" + ((selectedItem.getChild() == null || selectedItem.getChild().size() == 0) ? "" : selectedItem.getChild().get(currentIndex).getScore()) + "分");
        // Entries without children have no models, so the keypad value is left unchanged.
        if (scoreModels.isEmpty()) {
            return;
        }
        // An unscored item shows its full score when is_full is 0 and "0" otherwise; a scored item
        // shows its score without a trailing ".0". With full score 5 and is_full 0, an unscored
        // item shows "5", and a score of 3.0 shows "3".
        keypadInputText.setText(scoreModels.get(currentIndex).getScore() == -1 ? taskModel.getIs_full() == 0 ? selectedItem.getChild().get(currentIndex).getScore() : "0" : formatScore(scoreModels.get(currentIndex).getScore()));
        // Grey marks a placeholder value and red a value that was actually entered.
        if (scoreModels.get(currentIndex).getScore()==-1)
        {
            keypadInputText.setTextColor(getResources().getColor(R.color._9B9B9B));
        }else{
            keypadInputText.setTextColor(getResources().getColor(R.color._D63E3E));
        }
    }
    /**
     * Builds a one-page pager showing the answer image and attaches tap, double-tap, scale and
     * swipe handlers; runs again for each loaded answer.
     */
    private void setupImagePager() {

        answerPics.add(studentAnswer.getSubject_answer_pic());
        // A tap on the pager, or a confirmed single tap on the page, opens the answer image in the
        // full-paper overlay.
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProblemImage(0);
            }
        });
        viewPager.setAdapter(new BasePagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(final ViewGroup container, int position) {
                // Each page is a fresh zoomable view loaded from the answer picture's URL.
                final PhotoView page = new PhotoView(ScoreActivity.this);
                page.setImageUri(ScoreActivity.this, Utils.getImageUrl(ScoreActivity.this, studentAnswer.getSubject_answer_pic()));
                page.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        showProblemImage(0);
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        doubleTapCount++;
                        if (doubleTapCount % 3 == 0) {
                            lastPaperImage.setVisibility(View.GONE);
                            nextPaperImage.setVisibility(View.GONE);
                            page.setScale(1f);
                        } else {
                            if (doubleTapCount % 3 == 1) {
                                page.setScale(1.75f);
                            } else if (doubleTapCount % 3 == 2) {
                                page.setScale(3f);
                            }
                            if (taskModel.getExist_last() == 1) {
                                if (doubleTapCount % 3 == 0) {
                                    lastPaperImage.setVisibility(View.GONE);
                                }
                                lastPaperImage.setVisibility(View.VISIBLE);
                            } else {
                                lastPaperImage.setVisibility(View.GONE);
                            }
                            if (taskModel.getExist_next() == 1) {
                                if (doubleTapCount % 3 == 0) {
                                    nextPaperImage.setVisibility(View.GONE);
                                }
                                nextPaperImage.setVisibility(View.VISIBLE);
                            } else {
                                nextPaperImage.setVisibility(View.GONE);
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return false;
                    }
                });
                page.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
                    // Any scale change reported by the page reveals the arrows that the task
                    // allows.
                    @Override
                    public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                        if (taskModel.getExist_last() == 1) {
                            lastPaperImage.setVisibility(View.VISIBLE);
                        } else {
                            lastPaperImage.setVisibility(View.GONE);
                        }
                        if (taskModel.getExist_next() == 1) {
                            nextPaperImage.setVisibility(View.VISIBLE);
                        } else {
                            nextPaperImage.setVisibility(View.GONE);
                        }
                    }
                });
                container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return page;
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public int getItemPosition(Object object) {
                // the page is recreated on every data change
                return -2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Swipe navigation works only at zoom stage 0. The first move event stores the start x. On
        // release, a rightward swipe (start below end) goes to the previous paper if exist_last is
        // 1, and any other release goes to the next paper if exist_next is 1. Returning false lets
        // the pager and the page still handle the touch.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        touchEndX = event.getX();
                        if (doubleTapCount % 3 == 0) {
                            if (touchStartX < touchEndX) {
                                if (taskModel.getExist_last() == 1) {
                                    direction = "1";
                                    reloadWithDirection();
                                }
                            } else {
                                if (taskModel.getExist_next() == 1) {
                                    direction = "0";
                                    reloadWithDirection();
                                }
                            }
                            // Clearing the flag lets the next gesture record a fresh start point.
                            touchStarted = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!touchStarted) {
                            touchStartX = event.getX();
                            touchStarted = true;
                        }

                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void setupLeftList() {
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        manager.setAutoMeasureEnabled(true);
        leftRecycler.setLayoutManager(manager);
        leftAdapter = new BaseAdapter() {
            @Override
            @SuppressLint("SetTextI18n")
            protected void bindItem(BaseViewHolder holder, int position) {
                if (position == 0) {
                    TextView textView = (TextView) holder.getView(R.id.title);
                    textView.setText(selectedItem.getName());
                } else {
                    LinearLayout left_bg = (LinearLayout) holder.getView(R.id.left_bg);
                    TextView num_point = (TextView) holder.getView(R.id.num);
                    TextView score = (TextView) holder.getView(R.id.score);
                    // On read-only papers every row is greyed, and problem papers hide the scores;
                    // otherwise only the row at currentIndex is highlighted.
                    if (canMark==0)
                    {
                        left_bg.setBackground(getResources().getDrawable(R.drawable.huiping));
                        num_point.setTextColor(getResources().getColor(R.color._999999));
                        if (isProblem==1)
                        {
                            score.setVisibility(View.INVISIBLE);
                        }
                    }else {
                        if (position - 1 == currentIndex) {
                            left_bg.setBackground(getResources().getDrawable(R.drawable.item_yuejuan_task_left_select));
                        } else {
                            left_bg.setBackground(getResources().getDrawable(R.drawable.item_yuejuan_task_left_unselect));
                        }
                        num_point.setTextColor(getResources().getColor(R.color._125688));
                    }
                    num_point.setText(selectedItem.getChild().get(position - 1).getName());
                    // A scored item shows its score in red, or grey if read-only. For an unscored
                    // item it depends on is_full: 0 shows the full score in grey as the default, 1
                    // shows nothing, and 2 shows "0分".
                    if (scoreModels.get(position - 1).getScore() != -1) {
                        score.setText(formatScore(scoreModels.get(position - 1).getScore()) + "分");
                        if (canMark==0)
                        {
                            score.setTextColor(getResources().getColor(R.color._999999));
                        }else{
                            score.setTextColor(getResources().getColor(R.color._D63E3E));
                        }
                    } else {
                        if (taskModel.getIs_full() == 0) {
                            score.setText(selectedItem.getChild().get(position - 1).getScore() + "分");
                            score.setTextColor(getResources().getColor(R.color._9F9F9F));
                        } else if (taskModel.getIs_full() == 1) {
                            score.setText("");
                        } else if (taskModel.getIs_full() == 2) {
                            score.setText("0分");
                            score.setTextColor(getResources().getColor(R.color._9F9F9F));
                        }
                    }
                    if (scoreModels.get(position - 1).getScore() == -2) {
                        score.setText("分");
                    }
                }
            }

            @Override
            public int getItemCount() {
                // A single title row when the entry has no children.
                if (selectedItem.getChild() == null || selectedItem.getChild().size() == 0) {
                    return 1;
                } else {
                    return selectedItem.getChild().size() + 1;
                }
            }

            @Override
            protected int getViewType(int position) {
                if (position == 0) {
                    return R.layout.item_yuejuan_task_left_title;
                }
                return R.layout.item_yuejuan_task_left;
            }
        };
        leftRecycler.setAdapter(leftAdapter);
        // Tapping an item row on an editable paper makes it current, rebuilds its score steps and
        // loads its stored score into the keypad buffer, so typing continues from it. Unscored
        // items start from an empty buffer. In keypad mode the header and keypad value are
        // rewritten here; in list mode the right list is refreshed to move its highlight.
        leftAdapter.setItemClickListener(position -> {
            if (position == 0)
            {
                return;
            }
            if (canMark==0)
            {
                return;
            }
            currentIndex = position - 1;
            leftAdapter.notifyDataSetChanged();
            buildScoreSteps();
            if (scoreModels.get(currentIndex).getScore()==-1)
            {
                inputScore="";
            }else {
                inputScore = formatScore(scoreModels.get(currentIndex).getScore());
            }
            if (scoreModels.get(currentIndex).getScore()==-1)
            {
                keypadInputText.setTextColor(getResources().getColor(R.color._9B9B9B));
            }else{
                keypadInputText.setTextColor(getResources().getColor(R.color._D63E3E));
            }
            if (inputType == 0) {
                questionText.setText(selectedItem.getChild().get(currentIndex).getName());
                fullScoreText.setText("满分" + selectedItem.getChild().get(currentIndex).getScore() + "分");
                keypadInputText.setText(scoreModels.get(currentIndex).getScore() == -1 ? taskModel.getIs_full() == 0 ? selectedItem.getChild().get(currentIndex).getScore() : "0" : formatScore(scoreModels.get(currentIndex).getScore()));
            } else {
                rightAdapter.notifyDataSetChanged();
            }
        });
    }
    @SuppressLint("SetTextI18n")
    private void setupRightList() {
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        manager.setAutoMeasureEnabled(true);
        rightRecycler.setLayoutManager(manager);
        rightAdapter = new BaseAdapter() {
            @Override
            protected void bindItem(final BaseViewHolder holder, int position) {
                TextView item_point = (TextView) holder.getView(R.id.mark);
                // Same trimming as formatScore, applied to the Float's string form.
                if (scoreSteps.get(position).toString().substring(scoreSteps.get(position).toString().length() - 1, scoreSteps.get(position).toString().length()).equals("0")) {
                    item_point.setText(String.valueOf(scoreSteps.get(position)).substring(0, String.valueOf(scoreSteps.get(position)).length() - 2));
                } else {
                    item_point.setText(String.valueOf(scoreSteps.get(position)));
                }
                if (canMark==0)
                {
                    item_point.setBackground(getResources().getDrawable(R.drawable.huiping));
                    item_point.setTextColor(getResources().getColor(R.color._999999));
                }else{
                    if (scoreModels.get(currentIndex).getScore() == scoreSteps.get(position)) {
                        item_point.setBackground(getResources().getDrawable(R.drawable.item_yuejuan_task_right_select));
                        item_point.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        item_point.setBackground(getResources().getDrawable(R.drawable.item_yuejuan_task_left_unselect));
                        item_point.setTextColor(getResources().getColor(R.color._125688));
                    }
                }

            }

            @Override
            public int getItemCount() {
                return scoreSteps.size();
            }

            @Override
            protected int getViewType(int position) {
                return R.layout.item_yuejuan_task_right;
            }
        };
        rightRecycler.setAdapter(rightAdapter);
        // Picking a step stores it for the current item. If the paper has several items and the
        // current one is the furthest reached, selection advances to the next item and rebuilds
        // its steps. With three fresh items, picks move from 0 to 1 to 2 and stop at the last.
        // After jumping back through the left list, currentIndex is below markedIndex, so picks no
        // longer advance.
        rightAdapter.setItemClickListener(position -> {
            if (canMark==0)
            {
                return;
            }
            inputScore = formatScore(scoreSteps.get(position));
            scoreModels.get(currentIndex).setScore(scoreSteps.get(position));
            if (scoreModels.size() != 1) {
                if (currentIndex < scoreModels.size() - 1 && currentIndex == markedIndex) {
                    currentIndex++;
                    markedIndex++;
                    questionText.setText(selectedItem.getChild().get(currentIndex).getName());
                    fullScoreText.setText("满分" + selectedItem.getChild().get(currentIndex).getScore() + "分");
                    keypadInputText.setText("满分" + selectedItem.getChild().get(currentIndex).getScore() + "分");
                    buildScoreSteps();
                }
            }
            // Both lists redraw for the new score and highlight, and the header total is
            // recomputed.
            leftAdapter.notifyDataSetChanged();
            rightAdapter.notifyDataSetChanged();
            updateTotalScore();
        });
    }
    @SuppressLint("SetTextI18n")
    private void setupKeypad() {
        GridLayoutManager manager = new GridLayoutManager(this,3,GridLayoutManager.VERTICAL,false);
        manager.setAutoMeasureEnabled(true);
        keypadRecycler.setLayoutManager(manager);
        keypadAdapter = new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                TextView Atext = (TextView) holder.getView(R.id.text);
                ImageView Aimag = (ImageView) holder.getView(R.id.img);
                if (position < 11) {
                    Aimag.setVisibility(View.GONE);
                    Atext.setVisibility(View.VISIBLE);
                    Atext.setText(keypadKeys.get(position));
                } else {
                    Aimag.setVisibility(View.VISIBLE);
                    Atext.setVisibility(View.GONE);
                    Aimag.setBackground(getResources().getDrawable(R.mipmap.jianpan_delete));
                    Atext.setText("000");
                }
            }

            @Override
            public int getItemCount() {
                return keypadKeys.size();
            }

            @Override
            protected int getViewType(int position) {
                return R.layout.itme_dafen_jianpan;
            }
        };
        keypadRecycler.setAdapter(keypadAdapter);
        // Edits inputScore key by key and mirrors it into the current item's score, keeping at
        // most one decimal place. For the checked keys, the value may not exceed the item's full
        // score.
        keypadAdapter.setItemClickListener(position -> {
            if (canMark==0)
            {
                return;
            }
            // Delete removes the last character; deleting from an empty buffer does nothing.
            if (position == 11) {
                if (!TextUtils.isEmpty(inputScore)) {
                    inputScore = inputScore.substring(0, inputScore.length() - 1);
                }
            } else {
                // Once there is one digit after the point, further keys other than delete are
                // ignored, so "3.5" cannot grow.
                if (!TextUtils.isEmpty(inputScore)) {
                    if (inputScore.split("\\.").length == 2) {
                        if (inputScore.split("\\.")[1].length() == 1) {
                            return;
                        }
                    }
                }
                // The point key needs the current value to be below the full score. An empty
                // buffer becomes "0.", a whole number gets "." appended, and a buffer that already
                // has a point is left as it is.
                if (position == 9) {
                    if (inputScore.equals("") || Float.parseFloat(inputScore) < Float.parseFloat(selectedItem.getChild().get(currentIndex).getScore())) {
                        if (TextUtils.isEmpty(inputScore)) {
                            inputScore = inputScore + "0.";
                        } else if (!inputScore.contains(".")) {
                            inputScore = inputScore + ".";
                        }
                    } else {
                        Toast.makeText(this, "得分不能大于满分，请重新输入分数！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (!TextUtils.isEmpty(inputScore)) {
                        // Splitting "3." gives one part because the trailing empty string is
                        // dropped, so this detects a dangling point. Digits 1 to 9 then complete
                        // it with "5" and the "0" key with "0", allowing only .0 and .5: "3."
                        // followed by 7 becomes "3.5".
                        if (inputScore.contains(".") && inputScore.split("\\.").length == 1) {
                            if (position >= 0 && position <= 8) {
                                inputScore = inputScore + "5";
                            } else {
                                inputScore = inputScore + "0";
                            }
                        } else if (Float.parseFloat(inputScore + keypadKeys.get(position)) > Float.parseFloat(selectedItem.getChild().get(currentIndex).getScore())) {
                            // Otherwise the appended digit is refused with a toast if the result
                            // would exceed the full score. With full score 10, typing "1" then "1"
                            // would give 11, so the second key is refused.
                            Toast.makeText(this, "得分不能大于满分，请重新输入分数！", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            inputScore = inputScore + keypadKeys.get(position);
                        }
                    } else if (Float.parseFloat(inputScore + keypadKeys.get(position)) > Float.parseFloat(selectedItem.getChild().get(currentIndex).getScore())) {
                        // The first digit gets the same check; with full score 5, typing 7 into an
                        // empty buffer is refused.
                        Toast.makeText(this, "得分不能大于满分，请重新输入分数！", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        inputScore = inputScore + keypadKeys.get(position);
                    }
                }
            }
            // Float.parseFloat accepts a trailing point, so "3." is stored as 3. An emptied buffer
            // stores 0, not -1, so the item then counts as scored.
            keypadInputText.setText(inputScore);
            if (!TextUtils.isEmpty(inputScore)) {
                scoreModels.get(currentIndex).setScore(Float.parseFloat(inputScore));
            } else {
                scoreModels.get(currentIndex).setScore(0);
            }
            leftAdapter.notifyDataSetChanged();
            updateTotalScore();

        });
    }

    /**
     * Joins the items' scores in child order with commas and drops the trailing comma before
     * posting; it expects at least one model. Unscored items are sent as their full score when
     * is_full is 0 and as "0" otherwise. With full scores 4 and 6, scores -1 and 2.5 and is_full
     * 0, it sends "4,2.5". An item holding -2 stops the submit with a toast.
     */
    private void submitAllScores() {
        StringBuilder scoreBuilder = new StringBuilder();
        for (int j = 0; j < scoreModels.size(); j++) {
            if (scoreModels.get(j).getScore() == -2) {
                Toast.makeText(this, "当前试卷未完成批阅，请完成批阅后重新提交！", Toast.LENGTH_SHORT).show();
                return;
            }
            scoreBuilder.append(scoreModels.get(j).getScore() == -1 ? taskModel.getIs_full()==0?selectedItem.getChild().get(j).getScore():"0" : formatScore(scoreModels.get(j).getScore())).append(",");
        }
        submitScore(scoreBuilder.substring(0, scoreBuilder.length() - 1));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                inputType = data.getIntExtra("type", 0);
                step = data.getFloatExtra("buchang", 1f);
                if (selectedItem == null || rightAdapter == null || scoreModels.isEmpty()) {
                    return;
                }
                buildScoreSteps();
                rightAdapter.notifyDataSetChanged();
                if (scoreModels.get(currentIndex).getScore()==-1)
                {
                    keypadInputText.setTextColor(getResources().getColor(R.color._9B9B9B));
                }else {
                    keypadInputText.setTextColor(getResources().getColor(R.color._D63E3E));
                }
                updateModeView(inputType);
                if (inputType == 0) {
                    keypadInputText.setText(scoreModels.get(currentIndex).getScore() == -1 ? taskModel.getIs_full() == 0 ? selectedItem.getChild().get(currentIndex).getScore() : "0" : formatScore(scoreModels.get(currentIndex).getScore()));
                }
                // Only the read-only styling is reapplied here; the colours already set for
                // editable papers stay as they are.
                if (canMark==0)
                {
                    keypadSubmitText.setBackgroundColor(getResources().getColor(R.color._cccccc));
                    keypadFullScoreText.setBackground(getResources().getDrawable(R.drawable.item_jianpan_man_huise));
                    keypadFullScoreText.setTextColor(getResources().getColor(R.color._cccccc));
                }
            }
        }
    }

    /**
     * Drops a trailing ".0" from a float's string form, so 3.0 becomes "3" and 2.5 stays "2.5".
     * Anything whose last character is not "0" is returned unchanged.
     */
    private String formatScore(float score) {
        return String.valueOf(score).substring(String.valueOf(score).length() - 1, String.valueOf(score).length()).equals("0")
                ? String.valueOf(score).substring(0,String.valueOf(score).length()-2)
                : String.valueOf(score);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_one:
                // The side option's label decides its role: marking a problem paper or viewing the
                // full paper.
                if (textOne.getText().equals("标问题卷")) {
                    // Marking is offered only when the paper is editable, has no stored score and
                    // the cancel flag is clear, and when either the group is "1" or the paper is
                    // already a problem paper. Confirmation then goes through dialog type 102.
                    if (canMark==0)
                    {
                        return;
                    }
                    if (!TextUtils.isEmpty(selectedItem.getStudent_score())) {
                        return;
                    }
                    if (!group.equals("1")&&isProblem!=1)
                    {
                        return;
                    }
                    if (problemDialogCancelled==1)
                    {
                        return;
                    }
                    showDialog("确定标记为问题卷吗？", "标记问题卷后，无法更改且不可逆，请谨慎操作。", "取消", 102);
                } else {
                    // Viewing the full paper shows the problem image; in group "2" this only
                    // happens for problem papers.
                    if (group.equals("2")&&isProblem!=1)
                    {
                        return;
                    }
                    showProblemImage(1);
                }
                break;
            // Opens the scoring settings; the result arrives in onActivityResult with request code
            // 1000.
            case R.id.linear_two:
                DaFenSheZhiActivity_.intent(this).startForResult(1000);
                break;
            case R.id.linear_three:
                UseHelpActivity_.intent(this).start();
                break;
            // The expand bar and the keypad's back key swap the keypad and the bar with each
            // other.
            case R.id.linear_zhankai:
                expandLayout.setVisibility(View.GONE);
                keypadLayout.setVisibility(View.VISIBLE);
                break;
            // Toggles the menu and the settings icon state together.
            case R.id.linear_set:
                if (menuLayout.isShown()) {
                    menuLayout.setVisibility(View.INVISIBLE);
                    settingsImage.setBackground(getResources().getDrawable(R.mipmap.set));
                } else {
                    menuLayout.setVisibility(View.VISIBLE);
                    settingsImage.setBackground(getResources().getDrawable(R.mipmap.set_select));
                }
                break;
            // The arrow buttons navigate the same way as swipes.
            case R.id.dajuan_last:
                direction = "1";
                reloadWithDirection();
                break;
            case R.id.dajuan_next:
                direction = "0";
                reloadWithDirection();
                break;
            // Both submit buttons share one path, which shows progress before the scores are
            // joined and posted.
            case R.id.tijiao:
            case R.id.jianpan_tijiao:
                if (canMark==0)
                {
                    return;
                }
                showProgress("", "提交中");
                submitAllScores();
                break;
            // The full-score key sets the current item to its full score in one tap.
            case R.id.jianpan_man:
                if (canMark==0)
                {
                    return;
                }
                inputScore = selectedItem.getChild().get(currentIndex).getScore();
                keypadInputText.setText(inputScore);
                scoreModels.get(currentIndex).setScore(Float.parseFloat(inputScore));
                leftAdapter.notifyDataSetChanged();
                updateTotalScore();
                break;
            case R.id.jianpan_back:
                keypadLayout.setVisibility(View.GONE);
                expandLayout.setVisibility(View.VISIBLE);
                break;
            // Both back controls close the screen with RESULT_OK.
            case R.id.score_back:
            case R.id.left_icon:
                finishWithResult();
                break;
            // Closes the full-paper overlay.
            case R.id.icon_cancel:
                allPaperLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Closing through this method reports RESULT_OK to the caller, whether it comes from back, a
     * finish dialog or a completion code.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The arrows are hidden before each navigation reload and reappear only after a double tap or
     * scale change on the new page.
     */
    private void reloadWithDirection() {
        lastPaperImage.setVisibility(View.GONE);
        nextPaperImage.setVisibility(View.GONE);
        loadTask();
    }

    /**
     * Sums all items for the header. Unscored items count as full marks when is_full is 0 and as 0
     * otherwise. With full scores 4 and 6 and scores -1 and 2.5, the total is 6.5 when is_full is
     * 0, otherwise 2.5.
     */
    private void updateTotalScore() {
        float totalScore = 0;
        for (int j = 0; j < scoreModels.size(); j++) {
            if (taskModel.getIs_full()==0)
            {
                totalScore += scoreModels.get(j).getScore() == -1 ? Float.parseFloat(selectedItem.getChild().get(j).getScore()) : scoreModels.get(j).getScore();
            }else{
                totalScore+= scoreModels.get(j).getScore() == -1 ? 0 : scoreModels.get(j).getScore();
            }
        }
        scoreText.setText("得" + formatScore(totalScore) + "分");
    }
    /**
     * Shows a dialog that cannot be dismissed by tapping outside, whose confirm action depends on
     * type. A cancel press, for any type, sets the problem-cancel flag and greys the problem
     * option.
     */
    private void showDialog(String title, String content, final String cancelText, final int type) {
        if (dialogBuilder == null)
        {
            dialogBuilder = new AlertDialog.Builder(this);
        }
        dialogBuilder.setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setNegativeButton(cancelText, (dialog, which) -> {
                    problemDialogCancelled = 1;
                    imageOne.setBackgroundResource(R.mipmap.wentijuan_huise);
                    textOne.setTextColor(getResources().getColor(R.color._9B9B9B));
                    dialog.dismiss();

                })
                .setPositiveButton("确定", (dialog, which) -> {
                    // Type 0 finishes the screen. Type 101 clears the index and navigation fields,
                    // so the next load sends no student, position, direction or question. Type 102
                    // flags a problem paper. Type 103 switches group between "1" and "2" and loads
                    // from the same cleared state.
                    switch (type) {
                        case 0:
                            finishWithResult();
                            break;
                        case 101:
                            currentIndex = 0;
                            direction = "";
                            studentId = "";
                            markingPosition = "";
                            questionId = "";
                            reloadWithDirection();
                            break;
                        case 102:
                            markAsProblem();
                            break;
                        case 103:
                            if (group.equals("1")) {
                                group = "2";
                            } else {
                                group = "1";
                            }
                            direction = "";
                            markingPosition = "";
                            studentId = "";
                            questionId = "";
                            loadTask();
                            break;
                        default:
                            break;
                    }
                }).show();
    }
    /**
     * Opens the full-screen overlay with the problem image for type 1 and the answer image
     * otherwise; studentAnswer must already be loaded.
     */
    private void showProblemImage(int type) {
        allPaperLayout.setVisibility(View.VISIBLE);
        paperPhotoView.setImageUri(this, Utils.getImageUrl(this, type == 1 ? studentAnswer.getProblem_pic() : studentAnswer.getSubject_answer_pic()));
    }
}
