package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.fragmentadapter.BaseFragmentAdapter;
import cn.alvarel.alvarel2bv3.adapter.fragmentadapter.ViewPager;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.fragment.YueJuanVPFragment;
import cn.alvarel.alvarel2bv3.fragment.YueJuanVPFragment_;
import cn.alvarel.alvarel2bv3.indicator.CirclePageIndicator;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.MarkQuestionModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.response.SelectJsonModel;
import cn.alvarel.alvarel2bv3.response.StuAnswerImgModel;
import cn.alvarel.alvarel2bv3.response.TwelveModel;
import cn.alvarel.alvarel2bv3.response.YueJuanCommmitModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.ImageScaleHelper;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.CircleTextView;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.MyKeyboardView;
import cn.alvarel.alvarel2bv3.widget.canvasview.PinchZoomCanvasView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.activity_yue_juan_mark)
public class YueJuanMarkActivity extends BaseActivity implements View.OnFocusChangeListener, MyKeyboardView.KeyboardListener {
    /**
     * Read once from the launching intent and sent unchanged with every task, answer and commit
     * request.
     */
    private int examPaperId;
    /**
     * The question being marked, taken from the task response in bindQuestion. Its child list is
     * rewritten in place (flattened and sorted), and its student_score holds the running total
     * shown in the header. resetState sets it to null before the next load.
     */
    private MarkQuestionModel.ListBean currentQuestion;
    /**
     * Starts as the intent extra, then bindQuestion overwrites it with the server's value so later
     * requests echo what the server sent. The "next task" dialog resets it to 0.
     */
    private int questionType;
    /**
     * Same lifecycle as questionType: intent value first, then the id of the bound question, then
     * 0 when the marker asks for a new task.
     */
    private int questionId;
    private String tempText = "";

    @ViewById(R.id.msvJobTask)
    MultiStateView stateView;
    @ViewById(R.id.imgView)
    PinchZoomCanvasView canvasView;
    @ViewById(R.id.tvIsMark)
    TextView isReadText;
    @ViewById(R.id.tvHaveMark)
    TextView haveReadText;
    @ViewById(R.id.viewPager)
    ViewPager viewPager;
    @ViewById(R.id.indicator)
    CirclePageIndicator pageIndicator;
    @ViewById(R.id.tvPrevious)
    TextView previousText;
    @ViewById(R.id.tvNext)
    TextView nextText;
    @ViewById(R.id.tvCommit)
    TextView commitText;
    /**
     * The hide_ buttons mirror previous, next and commit. bindQuestion gives both sets the same
     * visibility, clickability and styling, and onViewClick treats each pair as one action.
     */
    @ViewById(R.id.hide_tvPrevious)
    TextView hidePreviousText;
    @ViewById(R.id.hide_tvNext)
    TextView hideNextText;
    @ViewById(R.id.hide_tvCommit)
    TextView hideCommitText;
    @ViewById(R.id.tvNum)
    TextView numText;
    @ViewById(R.id.tvScore)
    TextView scoreText;
    @ViewById(R.id.viewpager_layout)
    LinearLayout viewPagerLayout;
    @ViewById(R.id.rlvTwelve)
    RecyclerView recyclerView;
    @ViewById(R.id.rl_input_layout)
    RelativeLayout inputLayout;
    @ViewById(R.id.inputNum)
    TextView inputNumText;
    /**
     * Label shown next to the hidden input field; setupScoreInput gives it the same "name + score"
     * text as inputNumText.
     */
    @ViewById(R.id.hide_inputNum)
    TextView hideInputNumText;
    /**
     * Visible score in keyboard mode. The TextWatcher in setupScoreInput rewrites it from
     * hideInputScoreEdit, and buildScoreString reads the submitted mode-3 score from here, not
     * from the EditText.
     */
    @ViewById(R.id.inputScore)
    TextView inputScoreText;
    /**
     * Receives digits from the custom keyboard only. initViews sets its input type to none, and
     * its focus changes open or close the keyboard container.
     */
    @ViewById(R.id.hide_inputScore)
    EditText hideInputScoreEdit;
    @ViewById(R.id.tvSelectNumber)
    TextView selectNumberText;
    @ViewById(R.id.rlBottom)
    RelativeLayout bottomLayout;
    @ViewById(R.id.all_topbar)
    RelativeLayout topBar;
    @ViewById(R.id.view_keyboard)
    MyKeyboardView keyboardView;
    /**
     * Visibility of this container is the test onBackPressed uses to decide whether back should
     * just close the keyboard.
     */
    @ViewById(R.id.hideKeyLayout)
    LinearLayout keyboardContainer;
    //答案图片路径
    private String imagePath;
    /**
     * Grid adapter for layout mode 2. It is built once, and later mode-2 questions only refill
     * scoreModels and call notifyDataSetChanged.
     */
    private BaseAdapter scoreAdapter;

    /**
     * Pager adapter for layout mode 1. resetState nulls it so that previous/next navigation builds
     * a fresh adapter, while a reload after a commit reuses it with a new page count.
     */
    private QuestionPagerAdapter pagerAdapter;
    /**
     * Cells for layout mode 2, from the full score down to 0, followed by one extra "0.5" cell
     * that is shown as "+0.5".
     */
    private List<TwelveModel> scoreModels;
    //提交的类型（0下一题，1上一题）
    private String taskType = "";
    //获得的答题学生ID
    private String studentId = "";
    /**
     * Created lazily by getUploadHash and then reused for every attachment registration made by
     * this activity instance.
     */
    private String uploadHash;

    //批注上传七牛的图片
    private List<QiNiuFileModel> uploadFiles = new ArrayList<>();
    /**
     * Number of sub-items per pager page. It also turns a (page, item) pair from a fragment back
     * into an index in currentQuestion's child list.
     */
    private final int pageSize = 8;

    /**
     * While true, the mode-2 grid paints cells from the stored server score instead of from the
     * click state. The first cell click sets it to false; navigation and commit set it back to
     * true.
     */
    private boolean scoreUntouched = true;

    // 布局模式：1 分页子题打分；2 分数格打分（无子题且满分不超过12）；3 键盘输入分数
    private int layoutMode;
    /**
     * The image path returned by the server: the annotation picture if one exists, otherwise the
     * raw answer picture. It is sent as postil_pic when no new annotation was uploaded.
     */
    private String originalPath;
    /**
     * Copied from the bound question. Value 1 requires exactly optionalNumber sub-items to be
     * scored before commit; values 1 and 2 both send an optional_score JSON with the commit.
     */
    private int isChoose;
    /**
     * How many sub-items must be picked when isChoose is 1; it is shown in the header hint and
     * checked by isSelectionComplete.
     */
    private int optionalNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature only takes effect if it is called before the content view is
        // installed, so the title bar is removed here rather than in initViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the system keyboard closed at start, because score entry goes through the custom
        // keyboard view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @AfterExtras
    void readExtras() {
        // Bundle.getInt returns 0 for a missing key, so an absent extra is sent to the server as
        // 0.
        examPaperId = getIntent().getExtras().getInt("exam_paper_id");
        questionType = getIntent().getExtras().getInt("question_type");
        questionId = getIntent().getExtras().getInt("question_id");
    }

    /**
     * Runs after the views are injected. The touch listeners and keyboard wiring must be in place
     * before the first task arrives, because bindQuestion may switch straight to keyboard mode.
     */
    @AfterViews
    void initViews() {
        setCenterTitle("阅卷任务");
        setupUI(stateView);

        // With no input type, tapping the field does not raise the system keyboard; text arrives
        // only through onKeyInput and onKeyDelete.
        hideInputScoreEdit.setInputType(InputType.TYPE_NULL);
        hideInputScoreEdit.setOnFocusChangeListener(this);
        keyboardView.setIOnKeyboardListener(this);

        // Only fills in the empty-state icon and text; whether that view is shown is decided later
        // by the task response.
        showEmptyState();

        loadMarkTask();
    }

    /**
     * Fills the MultiStateView's empty view with the "marking finished, you did not take part"
     * message used when the server reports no work.
     */
    private void showEmptyState() {
        IconTextView emptyIconText = (IconTextView) stateView.findViewById(R.id.empty_icon_text);
        emptyIconText.setText(R.string.icon_no_yuejuan);

        TextView emptyText = (TextView) stateView.findViewById(R.id.empty_text);
        emptyText.setText("本题阅卷已完成，您未参与批阅");
    }

    /**
     * Requests the next task for the current combination of paper, student, question and direction
     * (taskType). The server chooses the actual student and question, and bindTaskResult copies
     * them back into the fields. The progress shown in onBefore is dismissed on failure, on no
     * data, in the empty branch, or later in loadStudentAnswer's onAfter.
     */
    private void loadMarkTask() {
        RequestFactory
                .createRoutedRequestNoConvert(this, "", "marking_new/task")
                .addHeader("k12av", "1.1")
                .addParams("exam_paper_id", String.valueOf(examPaperId))
                .addParams("student_id", studentId)
                .addParams("id", String.valueOf(questionId))
                .addParams("question_type", String.valueOf(questionType))
                .addParams("type", taskType)
                .build()
                .execute(new NormalCallBack<BaseModel<MarkQuestionModel>>() {
                    @Override
                    public void onBefore() {
                        showWaiting(false);
                    }

                    @Override
                    public void onSuccess(BaseModel<MarkQuestionModel> o) {
                        bindTaskResult(o);
                    }


                    @Override
                    public void onFail(ws_ret error) {
                        dismissProgress();
                        // A failed request shows the error state; the no-data case below shows the
                        // empty state instead.
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                        ToastUtils.show(recyclerView, error.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        dismissProgress();
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        ToastUtils.show(recyclerView, error.getMsg());
                    }

                    // When both the unread and read counts are zero, the marker has nothing to
                    // grade, so the empty view is shown with the top bar, which keeps the back
                    // icon reachable. In the other branch progress stays open on purpose, because
                    // loadStudentAnswer closes it when the image request finishes.
                    private void bindTaskResult(BaseModel<MarkQuestionModel> data) {
                        if (data.getData().getIs_read() == 0 && data.getData().getHave_read() == 0) {
                            dismissProgress();
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                            topBar.setVisibility(View.VISIBLE);
                        } else {
                            topBar.setVisibility(View.GONE);
                            stateView.setViewState(MultiStateView.ViewState.CONTENT);
                            // Storing the student id before loadStudentAnswer runs ensures that
                            // the answer image and the later commit refer to the student this task
                            // returned.
                            YueJuanMarkActivity.this.studentId = String.valueOf(data.getData().getStudent_id());
                            bindQuestion(data.getData());
                            loadStudentAnswer();
                        }
                    }
                });
    }

    /**
     * Picks the first list entry whose select flag is 1 and flattens it. For each sub-item that
     * has its own children, one new entry per grandchild is appended to the sub-item list: its id
     * is the parent sub-item's id and its sid, name, score and student score come from the
     * grandchild. Sub-items without children get sid equal to their id. The loop bound re-reads
     * the list size, so appended entries are visited as well. sortChildren later removes the
     * parents. Sharing the parent id is what lets getSelectedIds and scoreForChild group the parts
     * of one optional sub-question.
     */
    private void bindQuestion(MarkQuestionModel data) {
        for (int i = 0; i < data.getList().size(); i++) {
            if (data.getList().get(i).getSelect() == 1) {
                if ((data.getList().get(i).getChild() != null && data.getList().get(i).getChild().size() != 0)) {
                    for (int j = 0; j < data.getList().get(i).getChild().size(); j++) {
                        if (data.getList().get(i).getChild().get(j).getChild() != null && data.getList().get(i).getChild().get(j).getChild().size() != 0) {
                            for (int k = 0; k < data.getList().get(i).getChild().get(j).getChild().size(); k++) {
                                MarkQuestionModel.ListBean.ChildBeanX childBeanX = new MarkQuestionModel.ListBean.ChildBeanX();
                                childBeanX.setId(data.getList().get(i).getChild().get(j).getId());
                                childBeanX.setSid(data.getList().get(i).getChild().get(j).getChild().get(k).getId());
                                childBeanX.setName(data.getList().get(i).getChild().get(j).getChild().get(k).getName());
                                childBeanX.setScore(data.getList().get(i).getChild().get(j).getChild().get(k).getScore());
                                childBeanX.setStudent_score(data.getList().get(i).getChild().get(j).getChild().get(k).getStudent_score());
                                data.getList().get(i).getChild().add(childBeanX);
                            }
                        } else {
                            data.getList().get(i).getChild().get(j).setSid(data.getList().get(i).getChild().get(j).getId());
                        }
                    }
                }
                currentQuestion = data.getList().get(i);
                break;

            }
        }

        // Must run before the fields below are read and before the pager slices the list, because
        // it removes the parent entries and reorders the rest by sid.
        sortChildren();
        isChoose = currentQuestion.getIs_choose();
        optionalNumber = currentQuestion.getOptional_number();
        // Overwriting questionType and questionId here means the answer request and the commit use
        // the server's values, not the intent's.
        questionType = currentQuestion.getQuestion_type();
        questionId = currentQuestion.getId();

        // Gives every sub-item its initial mode and selection before any fragment or grid renders
        // it.
        updateChildModes();

        refreshScoreText();

        isReadText.setText(data.getIs_read() + "");
        haveReadText.setText(data.getHave_read() + "");
        numText.setText(currentQuestion.getName());

        // exist_last and exist_next control both the visible and the hide_ button sets; a hidden
        // button is also made unclickable.
        if (data.getExist_last() == 0) {
            previousText.setVisibility(View.GONE);
            previousText.setClickable(false);

            hidePreviousText.setVisibility(View.GONE);
            hidePreviousText.setClickable(false);
        } else {
            previousText.setVisibility(View.VISIBLE);
            previousText.setClickable(true);

            hidePreviousText.setVisibility(View.VISIBLE);
            hidePreviousText.setClickable(true);
        }

        if (data.getExist_next() == 0) {
            nextText.setVisibility(View.GONE);
            nextText.setClickable(false);

            hideNextText.setVisibility(View.GONE);
            hideNextText.setClickable(false);
        } else {
            nextText.setVisibility(View.VISIBLE);
            nextText.setClickable(true);

            hideNextText.setVisibility(View.VISIBLE);
            hideNextText.setClickable(true);
        }
        // When previous, next and commit are all shown, previous and next use the white style;
        // otherwise they use the filled style. The hide_ set below follows the same rule on its
        // own visibility.
        if (previousText.getVisibility() == View.VISIBLE && nextText.getVisibility() == View.VISIBLE && commitText.getVisibility() == View.VISIBLE) {
            previousText.setBackgroundResource(R.drawable.yuejuan_next_selector_white);
            nextText.setBackgroundResource(R.drawable.yuejuan_next_selector_white);
            previousText.setTextColor(Color.parseColor("#4A4A4A"));
            nextText.setTextColor(Color.parseColor("#4A4A4A"));
        } else {
            previousText.setBackgroundResource(R.drawable.yuejuan_next_selector);
            nextText.setBackgroundResource(R.drawable.yuejuan_next_selector);
            previousText.setTextColor(Color.parseColor("#FFFFFF"));
            nextText.setTextColor(Color.parseColor("#FFFFFF"));
        }

        if (hidePreviousText.getVisibility() == View.VISIBLE && hideNextText.getVisibility() == View.VISIBLE && hideCommitText.getVisibility() == View.VISIBLE) {
            hidePreviousText.setBackgroundResource(R.drawable.yuejuan_next_selector_white);
            hideNextText.setBackgroundResource(R.drawable.yuejuan_next_selector_white);
            hidePreviousText.setTextColor(Color.parseColor("#4A4A4A"));
            hideNextText.setTextColor(Color.parseColor("#4A4A4A"));
        } else {
            hidePreviousText.setBackgroundResource(R.drawable.yuejuan_next_selector);
            hideNextText.setBackgroundResource(R.drawable.yuejuan_next_selector);
            hidePreviousText.setTextColor(Color.parseColor("#FFFFFF"));
            hideNextText.setTextColor(Color.parseColor("#FFFFFF"));
        }

        // Mode 1 (paged sub-items) is used for question types 1 and 3, for optional questions, and
        // for questions with more than one sub-item. Otherwise a full score of at most 12 gives
        // mode 2 (grid) and anything larger gives mode 3 (keyboard). For example, type 2 with one
        // sub-item gives mode 2 for a full score of "10" and mode 3 for "15". The parseInt branch
        // requires getScore() to be a whole-number string.
        if ((questionType == 1 || questionType == 3)) {
            layoutMode = 1;
        } else if (isChoose == 1 || isChoose == 2) {
            layoutMode = 1;
        } else if (currentQuestion.getChild().size() > 1) {
            layoutMode = 1;
        } else if (Integer.parseInt(currentQuestion.getScore()) <= 12) {
            layoutMode = 2;
        } else {
            layoutMode = 3;
        }

        // The canvas is 400dp tall in modes 1 and 2 and 480dp in mode 3; showKeyboard shrinks it
        // to 400dp while the keyboard is open.
        ViewGroup.LayoutParams layoutParams = canvasView.getLayoutParams();

        switch (layoutMode) {
            case 1:
                viewPagerLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                inputLayout.setVisibility(View.GONE);

                layoutParams.height = Utils.dpToPx(this, 400f);
                canvasView.setLayoutParams(layoutParams);

                int pageCount;

                // Ceiling division by pageSize: 17 sub-items give 17/8 + 1 = 3 pages, 16 give
                // exactly 2, and 0 give 0 pages.
                if ((currentQuestion.getChild().size() % pageSize) > 0) {
                    pageCount = currentQuestion.getChild().size() / pageSize + 1;
                } else {
                    pageCount = currentQuestion.getChild().size() / pageSize;
                }

                // The dot indicator is hidden when there is at most one page.
                if (pageCount <= 1) {
                    pageIndicator.setVisibility(View.GONE);
                } else {
                    pageIndicator.setVisibility(View.VISIBLE);
                }

                // After previous/next, resetState has nulled the adapter, so a new one is built
                // and attached. A reload after a commit (is_completed 0 or 2) skips resetState, so
                // it takes the else branch and only updates pageCount and notifies.
                if (pagerAdapter == null) {
                    pagerAdapter = new QuestionPagerAdapter(getFragmentManager(), pageCount);
                    viewPager.setAdapter(pagerAdapter);
                    pageIndicator.setViewPager(viewPager);
                } else {
                    pagerAdapter.pageCount = pageCount;
                    pagerAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                recyclerView.setVisibility(View.VISIBLE);
                viewPagerLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.GONE);

                layoutParams.height = Utils.dpToPx(this, 400f);
                canvasView.setLayoutParams(layoutParams);

                // scoreModels must be rebuilt before binding, because the grid adapter reads that
                // list directly.
                buildScoreList();
                bindScoreGrid();

                break;
            case 3:
                inputLayout.setVisibility(View.VISIBLE);
                viewPagerLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);

                layoutParams.height = Utils.dpToPx(this, 480f);
                canvasView.setLayoutParams(layoutParams);

                setupScoreInput();

                break;
        }
    }

    /**
     * Removes the parent sub-items that still carry children; their grandchildren were already
     * appended as flat entries by bindQuestion. Stepping j back after a removal re-checks the
     * element that shifted into index j. The list is then sorted by sid in ascending order.
     * Collections.sort is stable, so entries with equal sid keep their relative order.
     */
    private void sortChildren() {
        for (int j = 0; j < currentQuestion.getChild().size(); j++) {
            if (currentQuestion.getChild().get(j).getChild() != null && currentQuestion.getChild().get(j).getChild().size() != 0) {
                currentQuestion.getChild().remove(j);
                j--;
            }
        }
        // The raw Comparator casts both arguments and delegates to the typed overload below, so
        // every element must be a ChildBeanX.
        Collections.sort(currentQuestion.getChild(), new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compare((MarkQuestionModel.ListBean.ChildBeanX) o1,
                        (MarkQuestionModel.ListBean.ChildBeanX) o2);
            }

            private int compare(MarkQuestionModel.ListBean.ChildBeanX q1,
                                MarkQuestionModel.ListBean.ChildBeanX q2) {
                return q1.getSid() > q2.getSid() ? 1 :
                        (q1.getSid() == q2.getSid() ? 0 : -1);
            }
        });
    }

    @Override
    public void onKeyInput(String text) {
        hideInputScoreEdit.append(text);
    }

    @Override
    public void onKeyDelete() {
        // Removes the last character, if any. The delete fires afterTextChanged first, which puts
        // the stored or full score back into inputScoreText; when the field has just become empty,
        // the following line then clears the visible score, so the marker sees a blank value.
        int len = hideInputScoreEdit.length();
        if (len - 1 >= 0) {
            hideInputScoreEdit.getText().delete(len - 1, len);
            if (len - 1 == 0) {
                inputScoreText.setText("");
            }
        }
    }

    /**
     * Walks the whole view tree from the given root and attaches a touch listener to every view
     * except the EditText, the keyboard and the canvas. In mode 3, touching elsewhere closes the
     * keyboard. The listener returns false, so normal touch handling still happens. It runs once
     * from initViews, so only views that exist at that moment get the listener, and any touch
     * listener they already had is replaced.
     */
    public void setupUI(final View view) {
        if (!(view instanceof EditText) && !(view instanceof MyKeyboardView) && !(view instanceof PinchZoomCanvasView)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (layoutMode == 3) {
                        hideKeyboard();
                    }
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            showKeyboard();
        } else {
            hideKeyboard();
        }
    }

    //打开键盘
    private void showKeyboard() {
        // Shows the keyboard, focuses the hidden field and shrinks the canvas from 480dp to 400dp
        // so the keyboard does not cover it.
        keyboardContainer.setVisibility(View.VISIBLE);
        hideInputScoreEdit.requestFocus();

        ViewGroup.LayoutParams layoutParams = canvasView.getLayoutParams();
        layoutParams.height = Utils.dpToPx(this, 400f);
        canvasView.setLayoutParams(layoutParams);
    }

    //关闭键盘
    private void hideKeyboard() {
        // Reverse of showKeyboard: the canvas goes back to 480dp. clearFocus can trigger
        // onFocusChange and call this method again, which is harmless because each step only sets
        // the same state.
        keyboardContainer.setVisibility(View.GONE);
        hideInputScoreEdit.clearFocus();

        ViewGroup.LayoutParams layoutParams = canvasView.getLayoutParams();
        layoutParams.height = Utils.dpToPx(this, 480f);
        canvasView.setLayoutParams(layoutParams);
    }

    private void setupScoreInput() {
        // Both labels get the same text so the visible row and the keyboard row look alike.
        inputNumText.setText(currentQuestion.getName() + "、得分");
        hideInputNumText.setText(currentQuestion.getName() + "、得分");

        // With no stored score, the full score is shown, so an untouched question displays full
        // marks.
        if (TextUtils.isEmpty(currentQuestion.getStudent_score())) {
            inputScoreText.setText(currentQuestion.getScore());
        } else {
            inputScoreText.setText(currentQuestion.getStudent_score());
        }

        // The field is prefilled before the watcher below is added, so this watcher does not run
        // for the prefill.
        hideInputScoreEdit.setText("");
        if (TextUtils.isEmpty(currentQuestion.getStudent_score())) {
            hideInputScoreEdit.setText(currentQuestion.getScore());
        } else {
            hideInputScoreEdit.setText(currentQuestion.getStudent_score());
        }

        // Keeps the keyboard text a valid number no larger than the full score, and copies it into
        // the question as the marker types. onTextChanged trims the input; afterTextChanged stores
        // the result.
        hideInputScoreEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String txt = s.toString();

                // A lone "." is cleared; setText here re-enters the watcher with empty text.
                if (txt.equals(".") && txt.length() == 1) {
                    hideInputScoreEdit.setText("");
                    return;
                }

                // Counts the dots in the text. Each pass searches for a dot after the last one
                // found, so "1.5." gives count2 = 2.
                int lastIndex = -1;
                int count2 = 0;

                if (s.length() > 0) {
                    for (int m = 0; m < s.length(); m++) {
                        if (s.toString().indexOf('.', lastIndex + 1) != -1) {
                            lastIndex = s.toString().indexOf(".", lastIndex + 1);
                            ++count2;
                        }
                    }
                }

                // A second dot is removed by deleting the single character at the insertion point,
                // which undoes that keystroke; the method then returns without further checks.
                if (count2 >= 2) {
                    int len1 = hideInputScoreEdit.length();
                    if (len1 - 1 >= 0) {
                        hideInputScoreEdit.getText().delete(start, start + 1);
                    }
                    return;
                }

                // A trailing dot is stripped before parsing, so "7." is compared as 7. With full
                // score "15", typing "1" then "6" gives 16 > 15, so the field is reset to "15" and
                // a toast is shown.
                if (!TextUtils.isEmpty(txt)) {
                    if (txt.endsWith(".")) {
                        txt = txt.substring(0, txt.length() - 1);
                    }

                    if (Float.parseFloat(txt) > Float.parseFloat(currentQuestion.getScore())) {
                        hideInputScoreEdit.setText(currentQuestion.getScore());
                        Toast mToast = Toast.makeText(YueJuanMarkActivity.this, "不能超过该题总分!", Toast.LENGTH_LONG);
                        mToast.show();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // An empty field does not clear the stored score; it only shows the stored score or,
            // if none, the full score. Otherwise the stored score is normalised: "7." becomes "7",
            // "07" becomes "7" through Integer.parseInt, and "7.5" is kept as typed. A value over
            // the full score is stored as the full score. Each non-empty path ends with
            // refreshScoreText so the header follows the input.
            @Override
            public void afterTextChanged(Editable s) {
                String txt = s.toString();
                if (TextUtils.isEmpty(txt)) {
                    if (TextUtils.isEmpty(currentQuestion.getStudent_score())) {
                        inputScoreText.setText(currentQuestion.getScore());
                    } else {
                        inputScoreText.setText(currentQuestion.getStudent_score());
                    }
                } else {
                    if (txt.equals(".") && txt.length() == 1) {
                        return;
                    }
                    if (s.toString().endsWith(".")) {
                        txt = s.toString().substring(0, s.toString().length() - 1);
                    }

                    if (Float.parseFloat(txt) > Float.parseFloat(currentQuestion.getScore())) {
                        currentQuestion.setStudent_score(currentQuestion.getScore());
                        inputScoreText.setText(currentQuestion.getScore());
                        refreshScoreText();
                        return;
                    }

                    if (s.toString().endsWith(".")) {
                        inputScoreText.setText(s.toString().substring(0, s.toString().length() - 1));
                        currentQuestion.setStudent_score(s.toString().substring(0, s.toString().length() - 1));
                    } else if (!txt.contains(".")) {
                        inputScoreText.setText(String.valueOf(Integer.parseInt(txt)));
                        currentQuestion.setStudent_score(String.valueOf(Integer.parseInt(txt)));
                    } else {
                        inputScoreText.setText(txt);
                        currentQuestion.setStudent_score(txt);
                    }
                    refreshScoreText();
                }
            }
        });
    }

    /**
     * Builds the HTML header "得分 X 分 / 满分 Y 分". With no stored score, an optional question shows
     * "-" and any other question shows the full score, matching how calcTotalScore counts unscored
     * items as full. calcTotalScore produces strings such as "12.0", which formatScore shortens to
     * "12".
     */
    private void refreshScoreText() {
        if (TextUtils.isEmpty(currentQuestion.getStudent_score())) {
            String score1;
            if (isChoose == 1) {
                score1 = "-";
            } else {
                score1 = formatScore(currentQuestion.getScore());
            }
            String score2 = "<font color='#9B9B9B'> / 满分</font> " +
                    "<font color='#4A4A4A'>" + formatScore(currentQuestion.getScore()) + "</font> " +
                    "<font color='#9B9B9B'>分</font>";
            String score3 = "<font color='#9B9B9B'>得分</font> " +
                    "<font color='#4A4A4A'>" + score1 + "</font> " +
                    "<font color='#9B9B9B'>分</font>";
            scoreText.setText(Html.fromHtml(score3 + score2));
        } else {
            String score2 = "<font color='#9B9B9B'> / 满分</font> " +
                    "<font color='#4A4A4A'>" + formatScore(currentQuestion.getScore()) + "</font> " +
                    "<font color='#9B9B9B'>分</font>";
            String score3 = "<font color='#9B9B9B'>得分</font> " +
                    "<font color='#4A4A4A'>" + formatScore(currentQuestion.getStudent_score()) + "</font> " +
                    "<font color='#9B9B9B'>分</font>";
            scoreText.setText(Html.fromHtml(score3 + score2));
        }

        // The "choose N to score" hint is shown only for optional questions (isChoose 1).
        if (isChoose == 1) {
            selectNumberText.setText("选择" + optionalNumber + "题打分");
            selectNumberText.setVisibility(View.VISIBLE);
        } else {
            selectNumberText.setVisibility(View.GONE);
        }
    }

    /**
     * Strips only a trailing ".0": "12.0" becomes "12", while "7.5" and "7.50" are unchanged. Null
     * or empty input is returned as is.
     */
    private String formatScore(String score) {
        if (TextUtils.isEmpty(score)) {
            return score;
        }
        if (score.endsWith(".0")) {
            score = score.substring(0, score.length() - 2);
        }
        return score;
    }

    /**
     * Sets each sub-item's selection and mode from its stored score: mode 2 for "0", mode 1 when
     * the score equals the full score, mode 3 for anything else. For optional questions (isChoose
     * 1), unscored sub-items are unselected with mode 0. For other questions every sub-item is
     * selected and an unscored one gets mode 1, matching the full-score default. The comparisons
     * are on strings, so "5.0" against a full score of "5" gives mode 3. A non-optional question
     * with no sub-items is left unchanged.
     */
    private void updateChildModes() {
        if (isChoose == 1 || currentQuestion.getChild().size() == 0) {

            if (isChoose == 1) {
                for (int i = 0; i < currentQuestion.getChild().size(); i++) {
                    if (TextUtils.isEmpty(currentQuestion.getChild().get(i).getStudent_score())) {
                        currentQuestion.getChild().get(i).setSelected(false);
                        currentQuestion.getChild().get(i).setMode(0);
                    } else {
                        currentQuestion.getChild().get(i).setSelected(true);
                        if (currentQuestion.getChild().get(i).getStudent_score().equals("0")) {
                            currentQuestion.getChild().get(i).setMode(2);
                        } else if (currentQuestion.getChild().get(i).getStudent_score().equals(currentQuestion.getChild().get(i).getScore())) {
                            currentQuestion.getChild().get(i).setMode(1);
                        } else {
                            currentQuestion.getChild().get(i).setMode(3);
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < currentQuestion.getChild().size(); i++) {
                currentQuestion.getChild().get(i).setSelected(true);
                if (TextUtils.isEmpty(currentQuestion.getChild().get(i).getStudent_score())) {
                    currentQuestion.getChild().get(i).setMode(1);
                } else if (currentQuestion.getChild().get(i).getStudent_score().equals("0")) {
                    currentQuestion.getChild().get(i).setMode(2);
                } else if (currentQuestion.getChild().get(i).getStudent_score().equals(currentQuestion.getChild().get(i).getScore())) {
                    currentQuestion.getChild().get(i).setMode(1);
                } else {
                    currentQuestion.getChild().get(i).setMode(3);
                }
            }
        }
    }

    /**
     * Fetches the answer image for the bound student and question. onAfter closes the progress
     * that loadMarkTask opened, whether the request succeeded or not.
     */
    private void loadStudentAnswer() {
        RequestFactory
                .createRoutedRequestNoConvert(this, "", "marking_new/student_answer")
                .addHeader("k12av", "1.1")
                .addParams("exam_paper_id", String.valueOf(examPaperId))
                .addParams("student_id", studentId)
                .addParams("id", String.valueOf(questionId))
                .addParams("question_type", String.valueOf(questionType))
                .build()
                .execute(new NormalCallBack<BaseModel<StuAnswerImgModel>>() {
                    @Override
                    public void onSuccess(BaseModel<StuAnswerImgModel> o) {
                        bindAnswer(o);
                    }

                    @Override
                    public void onAfter() {
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        ToastUtils.show(recyclerView, error.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        ToastUtils.show(recyclerView, error.getMsg());
                    }

                    // An existing annotation picture takes precedence over the raw answer picture,
                    // so a re-opened task shows the earlier annotations. Both imagePath and
                    // originalPath start with that same path.
                    private void bindAnswer(BaseModel<StuAnswerImgModel> data) {
                        if (TextUtils.isEmpty(data.getData().getPostil_pic())) {
                            imagePath = data.getData().getSubject_answer_pic();
                            originalPath = data.getData().getSubject_answer_pic();
                        } else {
                            imagePath = data.getData().getPostil_pic();
                            originalPath = data.getData().getPostil_pic();
                        }
                        loadAnswerImage();
                    }
                });
    }

    //拼接12类型列表,得分
    private void buildScoreList() {
        // Rebuilds the list in place; bindScoreGrid's adapter keeps a reference to this same list
        // object.
        if (scoreModels == null) {
            scoreModels = new ArrayList<>();
        }

        if (scoreModels.size() != 0) {
            scoreModels.clear();
        }

        if (TextUtils.isEmpty(currentQuestion.getScore())) {
            return;
        }

        // Cells run from the full score down to 0, and only the first cell is built with the max
        // flag. For a full score of 5 this gives 5,4,3,2,1,0 and then the 0.5 cell: seven cells,
        // one row of the seven-column grid. A full score of 12 gives fourteen cells, two rows.
        for (int i = Integer.parseInt(currentQuestion.getScore()); i >= 0; i--) {
            if (i == Integer.parseInt(currentQuestion.getScore())) {
                scoreModels.add(new TwelveModel(i + "", true, false, TextUtils.isEmpty(currentQuestion.getStudent_score()), false));
            } else {
                scoreModels.add(new TwelveModel(i + "", false, false, false, false));
            }
        }

        scoreModels.add(new TwelveModel("0.5", false, true, false, false));

        // Restores a stored score. Without ".5", the cell with the same text is checked, for
        // example "3". With ".5", for example "3.5", the 0.5 cell and cell "3" are both checked;
        // "0.5" checks only the 0.5 cell because cell "0" is excluded. The loop stops before the
        // last index, so the 0.5 cell is never compared itself.
        if (!TextUtils.isEmpty(currentQuestion.getStudent_score())) {
            for (int i = 0; i < scoreModels.size() - 1; i++) {
                if (!currentQuestion.getStudent_score().contains(".5")) {
                    if (scoreModels.get(i).getScore().equals(currentQuestion.getStudent_score())) {
                        scoreModels.get(i).setHaved(true);
                        scoreModels.get(i).setCheck(true);
                    }
                } else {
                    scoreModels.get(scoreModels.size() - 1).setHaved(true);
                    scoreModels.get(scoreModels.size() - 1).setCheck(true);
                    if (scoreModels.get(i).getScore().equals(currentQuestion.getStudent_score().substring(0, currentQuestion.getStudent_score().indexOf(".")))
                            && !scoreModels.get(i).getScore().equals("0")) {
                        scoreModels.get(i).setHaved(true);
                        scoreModels.get(i).setCheck(true);
                    }
                }
            }
        }
    }

    /**
     * Later mode-2 questions only need a refresh, because the existing adapter reads the rebuilt
     * scoreModels.
     */
    private void bindScoreGrid() {
        if (scoreAdapter != null) {
            scoreAdapter.notifyDataSetChanged();
            return;
        }

        scoreAdapter = new BaseAdapter() {
            @Override
            public int getItemCount() {
                return scoreModels.size();
            }

            @Override
            protected int getViewType(int position) {
                return R.layout.item_twelve_layout;
            }

            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                TextView tv = (TextView) holder.getView(R.id.tvScore);

                // A checked cell is coloured by its value: full score, zero, or any other value
                // (including 0.5).
                if (scoreModels.get(position).isCheck()) {
                    if (scoreModels.get(position).getScore().equals(currentQuestion.getScore())) {
                        tv.setBackgroundResource(R.drawable.circle_right);
                    } else if (scoreModels.get(position).getScore().equals("0")) {
                        tv.setBackgroundResource(R.drawable.circle_red);
                    } else {
                        tv.setBackgroundResource(R.drawable.circle_half);
                    }
                    tv.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    tv.setBackgroundResource(R.drawable.circle_not_select);
                    tv.setTextColor(Color.parseColor("#9B9B9B"));
                }

                // The 0.5 cell is an add-on to a whole score, so it is shown with a leading "+".
                if (scoreModels.get(position).isMutex()) {
                    tv.setText("+" + scoreModels.get(position).getScore());
                } else {
                    tv.setText(scoreModels.get(position).getScore());
                }

                // Until the marker clicks a cell, this block repaints the grid from server state,
                // overriding the check-based colours above. With no stored score only the
                // full-score cell is highlighted; otherwise the cells restored by buildScoreList
                // are highlighted.
                if (scoreUntouched) {
                    if (TextUtils.isEmpty(currentQuestion.getStudent_score())) {
                        if (scoreModels.get(position).isMax()) {
                            tv.setBackgroundResource(R.drawable.circle_right);
                            tv.setTextColor(Color.parseColor("#FFFFFF"));
                        } else {
                            tv.setBackgroundResource(R.drawable.circle_not_select);
                            tv.setTextColor(Color.parseColor("#9B9B9B"));
                        }
                    } else {
                        if (scoreModels.get(position).isHaved()) {
                            if (scoreModels.get(position).getScore().equals(currentQuestion.getScore())) {
                                tv.setBackgroundResource(R.drawable.circle_right);
                            } else if (scoreModels.get(position).getScore().equals("0")) {
                                tv.setBackgroundResource(R.drawable.circle_red);
                            } else {
                                tv.setBackgroundResource(R.drawable.circle_half);
                            }
                            tv.setTextColor(Color.parseColor("#FFFFFF"));
                        } else {
                            tv.setBackgroundResource(R.drawable.circle_not_select);
                            tv.setTextColor(Color.parseColor("#9B9B9B"));
                        }
                    }
                }
            }
        };

        // Seven columns fit one row for a full score of up to 5 (including the 0.5 cell).
        GridLayoutManager manager = new GridLayoutManager(this, 7);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(scoreAdapter);

        // Click rules. The full-score cell and the 0 cell clear everything and end up checked
        // alone. The 0.5 cell toggles and unchecks full and 0, so it can only join a score from 1
        // to full-1. Any other value clears every cell except 0.5 and is checked. With full score
        // 5, clicking 3 and then +0.5 leaves {3, 0.5}, which calcTotalScore turns into "3.5";
        // clicking 0.5 twice leaves nothing checked and a total of "0.0".
        scoreAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                scoreUntouched = false;

                if (scoreModels.get(position).isMax()) {
                    for (int i = 0; i < scoreModels.size(); i++) {
                        scoreModels.get(i).setCheck(false);
                    }
                    scoreModels.get(position).setCheck(!scoreModels.get(position).isCheck());
                } else if (scoreModels.get(position).isMutex()) {
                    scoreModels.get(position).setCheck(!scoreModels.get(position).isCheck());
                    for (int i = 0; i < scoreModels.size(); i++) {
                        if (scoreModels.get(i).isMax() || scoreModels.get(i).getScore().equals("0")) {
                            scoreModels.get(i).setCheck(false);
                        }
                    }
                } else if (scoreModels.get(position).getScore().equals("0")) {
                    for (int i = 0; i < scoreModels.size(); i++) {
                        scoreModels.get(i).setCheck(false);
                    }
                    scoreModels.get(position).setCheck(!scoreModels.get(position).isCheck());
                } else {
                    for (int i = 0; i < scoreModels.size(); i++) {
                        if (scoreModels.get(i).isMutex()) {
                            scoreModels.get(i).setCheck(scoreModels.get(i).isCheck());
                        } else {
                            scoreModels.get(i).setCheck(false);
                        }
                    }
                    scoreModels.get(position).setCheck(!scoreModels.get(position).isCheck());
                }

                scoreAdapter.notifyDataSetChanged();
                // The grid writes its total into the question so the header and the commit see the
                // same value.
                currentQuestion.setStudent_score(calcTotalScore());
                refreshScoreText();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 112 is the request code used when opening the annotation screen from onViewClick. The
        // returned picture replaces any earlier pending upload, since the list is cleared first.
        if (requestCode == 112 && resultCode == 2) {
            if (!uploadFiles.isEmpty()) {
                uploadFiles.clear();
            }
            imagePath = data.getStringExtra("path");
            QiNiuFileModel uploadFileModel = new QiNiuFileModel();
            uploadFileModel.setOriginalPath(originalPath);
            // The stored path leaves out the first seven characters of the returned path.
            uploadFileModel.setPath(imagePath.substring(7, imagePath.length()));
            uploadFileModel.setUrl(Utils.buildOssKey(this, Utils.TYPE.IMG));
            // from 0 marks the entry for attachment registration; uploadImages and allUploaded
            // only consider entries with from 0.
            uploadFileModel.setFrom(0);
            uploadFileModel.setType(Utils.TYPE.IMG);
            uploadFileModel.setFileHZ("jpg");
            uploadFileModel.setIsuploaded(false);
            uploadFileModel.setSuccessed(false);
            uploadFiles.add(uploadFileModel);
            // The canvas switches to the annotated local image right away, before anything is
            // uploaded.
            loadAnswerImage();
        }
    }

    /**
     * The scale type is worked out from the URL before the image is set. An empty path shows the
     * default placeholder instead of loading a URL.
     */
    private void loadAnswerImage() {
        String url = Utils.getImageUrl(this, imagePath);
        canvasView.setScaleType(ImageScaleHelper.getScaleType(canvasView, url));

        if (TextUtils.isEmpty(imagePath)) {
            canvasView.setImageResource(R.mipmap.defaultpic_bg);
        } else {
            canvasView.setImageUri(url);
        }
    }

    @Click({R.id.tvPrevious, R.id.tvNext, R.id.tvCommit, R.id.hide_tvPrevious, R.id.hide_tvNext, R.id.hide_tvCommit, R.id.iconBack, R.id.imgPiZhu, R.id.inputScore})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iconBack:
                finish();
                break;
            case R.id.hide_tvPrevious:
            case R.id.tvPrevious:
                // "1" asks the server for the previous task and "0" for the next one; resetState
                // must run first so bindQuestion builds a fresh pager and a pending annotation is
                // dropped.
                taskType = "1";
                resetState();
                loadMarkTask();
                break;
            case R.id.hide_tvNext:
            case R.id.tvNext:
                taskType = "0";
                resetState();
                loadMarkTask();
                break;
            case R.id.hide_tvCommit:
            case R.id.tvCommit:
                // Only keyboard mode checks for an empty typed score here; the other modes are
                // checked in commitMark and submitMark.
                if (layoutMode == 3
                        && TextUtils.isEmpty(hideInputScoreEdit.getText().toString().trim())) {
                    Toast mToast = Toast.makeText(YueJuanMarkActivity.this, "请输入分数", Toast.LENGTH_LONG);
                    mToast.show();
                    return;
                }
                // An empty taskType makes the reload after the commit ask for the current task,
                // and scoreUntouched makes the next grid show server state.
                taskType = "";
                scoreUntouched = true;
                commitMark();
                break;
            case R.id.imgPiZhu:
                // Opens the annotation screen with the current image URL. The result comes back
                // through onActivityResult with the same request code, 112.
                LianxiPiZhuActivity_.intentBuilder(YueJuanMarkActivity.this).extra("URL", Utils.getImageUrl(this, imagePath)).extra("REQUEST_CODE", 112).startForResult(112);
                break;
            case R.id.inputScore:
                showKeyboard();
                break;
        }
    }

    /**
     * Clears per-task state before navigating. Any annotated image that has not been committed is
     * discarded, and dropping the pager adapter forces bindQuestion to create one for the new
     * question.
     */
    private void resetState() {
        pagerAdapter = null;
        currentQuestion = null;
        scoreUntouched = true;
        if (!uploadFiles.isEmpty()) {
            uploadFiles.clear();
        }
    }

    /**
     * With a pending annotation, the same checks as submitMark run first so that nothing is
     * uploaded for a commit that would be rejected. The file is then uploaded, registered with
     * uploadImages, and uploadImages calls submitMark once registration succeeds. With nothing
     * pending it goes straight to submitMark.
     */
    private void commitMark() {
        if (!uploadFiles.isEmpty()) {
            if (layoutMode == 2 && TextUtils.isEmpty(buildScoreString())) {
                showSnackbar(bottomLayout, "请选择分数再提交");
                return;
            }
            if (isChoose == 1) {
                if (!isSelectionComplete()) {
                    MessageDialog
                            .builder(this)
                            .setMessage("请选择" + optionalNumber + "题打分")
                            .setPositiveButton("确定", null)
                            .create()
                            .show();
                    return;
                }
            }
            // The callback runs after the upload step has finished for every file; registration
            // starts only when Utils.allSuccessed accepts the whole list.
            Utils.uploadFiles(uploadFiles, "", new Utils.FileListCallback() {
                @Override
                public void onAllUploaded(List<QiNiuFileModel> files) {
                    if (Utils.allSuccessed(files)) {
                        uploadImages(uploadFiles);
                    } else {
                        YueJuanMarkActivity.this.dismissProgress();
                        showSnackbar(bottomLayout, "上传图片失败，请重试");
                    }
                }
            });
        } else {
            submitMark();
        }
    }

    /**
     * Sends one attachment/add request for each entry with from 0, all sharing the activity's
     * upload hash. Each success marks its entry as connected, and submitMark runs once allUploaded
     * sees every such entry connected. A failure leaves its entry unconnected, so submitMark is
     * not reached and the marker has to commit again.
     */
    private void uploadImages(List<QiNiuFileModel> files) {
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getFrom() == 0) {
                final int index = i;
                RequestFactory
                        .createRoutedRequest(this, "13/", "attachment/add")
                        .with(this)
                        .addHeader("k12av", "1.1")
                        .addParams("attachment", files.get(i).getUrl())
                        .addParams("filename", files.get(i).getPath())
                        .addParams("filekind", Utils.getFileTypeCode(files.get(i).getType()))
                        .addParams("filesize", Utils.getFileSizeText(files.get(i)))
                        .addParams("filetype", files.get(i).getFileHZ())
                        .addParams("hash", getUploadHash())
                        .addParams("modules_type", String.valueOf(21))
                        .build()
                        .execute(new NormalCallBack<ws_ret>() {
                            @Override
                            public void onSuccess(ws_ret o) {
                                onConnected(o);
                            }

                            @Override
                            public void onFail(ws_ret error) {
                                files.get(index).setHasConnected(false);
                                showSnackbar(bottomLayout, error.getMsg());
                                YueJuanMarkActivity.this.dismissProgress();
                            }

                            private void onConnected(ws_ret data) {
                                files.get(index).setHasConnected(true);
                                if (allUploaded(files)) {
                                    submitMark();
                                }
                            }
                        });
            }
        }
    }

    private void submitMark() {
        String uri;
        // postil_pic is the storage key of the newly uploaded annotation when there is one,
        // otherwise the path the server originally gave.
        if (!uploadFiles.isEmpty()) {
            uri = uploadFiles.get(0).getUrl();
        } else {
            uri = originalPath;
        }
        // The && stops buildScoreString from running outside mode 2, which matters because in mode
        // 1 it fills unscored sub-items with their full score.
        if (layoutMode == 2 && TextUtils.isEmpty(buildScoreString())) {
            showSnackbar(bottomLayout, "请选择分数再提交");
            return;
        }
        String selectScore = "";
        // For isChoose 1 the selection check and the JSON must come before the score parameter is
        // built, because buildScoreString writes full scores into unscored sub-items and would
        // hide which ones were left empty. isChoose 2 sends the JSON without checking the
        // selection count.
        if (isChoose == 1) {
            if (!isSelectionComplete()) {
                MessageDialog
                        .builder(this)
                        .setMessage("请选择" + optionalNumber + "题打分")
                        .setPositiveButton("确定", null)
                        .create()
                        .show();
                return;
            }
            selectScore = buildSelectJson();
        } else if (isChoose == 2) {
            selectScore = buildSelectJson();
        }
        // Verbose log of the optional-score JSON that is about to be sent.
        AppLogger.logVerbose("select_score " + selectScore);
        RequestFactory
                .createRoutedRequest(this, "", "marking_new/marking_answer")
                .addHeader("k12av", "1.1")
                .addParams("exam_paper_id", String.valueOf(examPaperId))
                .addParams("student_id", studentId)
                .addParams("id", String.valueOf(questionId))
                .addParams("score", buildScoreString())
                .addParams("postil_pic", uri)
                .addParams("optional_score", selectScore)
                .addParams("question_type", String.valueOf(questionType))
                .build()
                .execute(new NormalCallBack<BaseModel<YueJuanCommmitModel>>() {
                    @Override
                    public void onBefore() {
                        showWaiting(false);
                    }

                    @Override
                    public void onSuccess(BaseModel<YueJuanCommmitModel> o) {
                        handleCommitResult(o);
                    }

                    @Override
                    public void onAfter() {
                        YueJuanMarkActivity.this.dismissProgress();
                    }


                    @Override
                    public void onFail(ws_ret error) {
                        ToastUtils.show(recyclerView, error.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        ToastUtils.show(recyclerView, error.getMsg());
                    }

                    // Null data ends here; the progress is still closed by onAfter. Otherwise the
                    // pending upload is dropped and event 2002 is posted to EventBus subscribers
                    // before is_completed is handled. Value 0 loads the next task straight away.
                    // Value 1 offers to close the screen. Value 2 offers a new task with
                    // studentId, questionType, questionId and isChoose reset, so the server picks
                    // everything afresh. Value 3 posts event 555555 and, on confirm, closes this
                    // screen and the job list through its static instance. Other values do nothing
                    // further.
                    private void handleCommitResult(BaseModel<YueJuanCommmitModel> data) {
                        if (data.getData() == null) {
                            return;
                        }
                        if (!uploadFiles.isEmpty()) {
                            uploadFiles.clear();
                        }
                        EventBus.getDefault().post(new EventMessage(2002, null));
                        if (data.getData().getIs_completed() == 0) {
                            taskType = "";
                            loadMarkTask();
                        } else if (data.getData().getIs_completed() == 1) {
                            MessageDialog
                                    .builder(YueJuanMarkActivity.this)
                                    .setMessage("您的批阅任务已全部完成！")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .setNegativeButton("取消")
                                    .create()
                                    .show();
                        } else if (data.getData().getIs_completed() == 2) {
                            // The name is read before any reload replaces currentQuestion, so the
                            // dialog names the question just finished.
                            String name = currentQuestion.getName();
                            MessageDialog
                                    .builder(YueJuanMarkActivity.this)
                                    .setMessage("\"" + name + "\"已批阅完成，是否批阅下一条任务？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            taskType = "";
                                            studentId = "";
                                            questionType = 0;
                                            questionId = 0;
                                            isChoose = 0;
                                            loadMarkTask();
                                        }
                                    })
                                    .setNegativeButton("取消")
                                    .create()
                                    .show();
                        } else if (data.getData().getIs_completed() == 3) {
                            EventBus.getDefault().post(new EventMessage(555555, null));
                            MessageDialog
                                    .builder(YueJuanMarkActivity.this)
                                    .setMessage("本场阅卷已结束，点击确定返回首页。")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                            YueJuanJobListActivity.instance.finish();
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }
                });
    }

    /**
     * Returns true when every entry with from 0 has been registered; other entries are ignored,
     * and an empty list returns true. The scan holds the lock on JiaXiaoPublishActivity's class
     * object.
     */
    private boolean allUploaded(List<QiNiuFileModel> models) {
        synchronized (JiaXiaoPublishActivity.class) {
            for (int i = 0; i < models.size(); i++) {
                if (!models.get(i).isHasConnected()
                        && models.get(i).getFrom() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Created lazily so every attachment registered by this activity instance shares one hash.
     */
    private String getUploadHash() {
        if (TextUtils.isEmpty(uploadHash)) {
            uploadHash = Utils.generateUuid();
        }
        return uploadHash;
    }

    /**
     * Returns the total as a float string such as "8.5" or "8.0". Mode 1, optional questions: only
     * selected sub-items that have a score are added. Mode 1, other questions: unscored sub-items
     * count at full score, so full scores 4 and 6 with only the first scored "2.5" give 2.5 + 6 =
     * 8.5. Mode 2 adds the checked cells. Any other mode returns "0.0".
     */
    private String calcTotalScore() {
        float totalScore = 0;
        if (layoutMode == 1) {
            if (isChoose == 1) {
                for (int i = 0; i < currentQuestion.getChild().size(); i++) {
                    if (currentQuestion.getChild().get(i).isSelected()
                            && !TextUtils.isEmpty(currentQuestion.getChild().get(i).getStudent_score())) {
                        totalScore += Float.parseFloat(currentQuestion.getChild().get(i).getStudent_score());
                    }
                }
            } else {
                for (int i = 0; i < currentQuestion.getChild().size(); i++) {
                    if (!TextUtils.isEmpty(currentQuestion.getChild().get(i).getStudent_score())) {
                        totalScore += Float.parseFloat(currentQuestion.getChild().get(i).getStudent_score());
                    } else {
                        totalScore += Float.parseFloat(currentQuestion.getChild().get(i).getScore());
                    }
                }
            }
        } else if (layoutMode == 2) {
            for (int i = 0; i < scoreModels.size(); i++) {
                if (scoreModels.get(i).isCheck()) {
                    totalScore += Float.parseFloat(scoreModels.get(i).getScore());
                }
            }
        }
        return String.valueOf(totalScore);
    }

    /**
     * Builds the score parameter. Mode 1 joins the sub-item scores with commas in sorted order,
     * and first writes the full score into every unscored sub-item, so scores "2", unscored with
     * full "3", and "0" give "2,3,0". Mode 2 sends the float sum of the checked cells, mode 3 the
     * trimmed visible input. Mode 1 with no sub-items gives an empty string.
     */
    private String buildScoreString() {
        StringBuffer buffer = new StringBuffer();
        if (layoutMode == 1) {
            if (currentQuestion.getChild().isEmpty()) {
                return "";
            }
            for (int i = 0; i < currentQuestion.getChild().size(); i++) {
                if (TextUtils.isEmpty(currentQuestion.getChild().get(i).getStudent_score())) {
                    currentQuestion.getChild().get(i).setStudent_score(currentQuestion.getChild().get(i).getScore());
                }
                buffer.append(currentQuestion.getChild().get(i).getStudent_score());
                buffer.append(",");
            }
            if (currentQuestion.getChild().size() != 0) {
                // The list is known to be non-empty here, so the buffer ends with a comma, which
                // is removed.
                buffer.deleteCharAt(buffer.length() - 1);
            }
        } else if (layoutMode == 2) {
            float totalScore = 0;
            for (int i = 0; i < scoreModels.size(); i++) {
                if (scoreModels.get(i).isCheck()) {
                    totalScore += Float.parseFloat(scoreModels.get(i).getScore());
                }
            }
            buffer.append(String.valueOf(totalScore));
        } else if (layoutMode == 3) {
            buffer.append(inputScoreText.getText().toString().trim());
        }
        return buffer.toString();
    }

    /**
     * Collects the ids of selected sub-items, dropping a repeat only when it directly follows the
     * same id. Flattened parts of one sub-question share an id, so the parts of 5, 5, 6 give [5,
     * 6]. An id that comes back after a different one is added again. mId starts at 0, so a
     * sub-item with id 0 is never added.
     */
    private List<Integer> getSelectedIds() {
        List<Integer> selectedIds = new ArrayList<>();
        if (currentQuestion.getChild().isEmpty()) {
            return selectedIds;
        }
        int mId = 0;
        for (int i = 0; i < currentQuestion.getChild().size(); i++) {
            if (currentQuestion.getChild().get(i).isSelected()
                    && mId != currentQuestion.getChild().get(i).getId()
                    ) {
                mId = currentQuestion.getChild().get(i).getId();
                selectedIds.add(mId);
            }
        }
        return selectedIds;
    }

    /**
     * Serialises one SelectJsonModel per selected id, holding that id and its comma-joined part
     * scores from scoreForChild, using the Gson instance from OkHttpTask. No selection gives an
     * empty string, not an empty JSON array.
     */
    private String buildSelectJson() {
        List<Integer> selectedIds = getSelectedIds();
        if (selectedIds.isEmpty()) {
            return "";
        }
        List<SelectJsonModel> dataModels = new ArrayList<>();
        for (int i = 0; i < selectedIds.size(); i++) {
            SelectJsonModel jsonModel = new SelectJsonModel();
            jsonModel.setId(selectedIds.get(i));
            jsonModel.setScore(scoreForChild(selectedIds.get(i)));
            dataModels.add(jsonModel);
        }
        return OkHttpTask.getInstance().getmGson().toJson(dataModels);
    }

    /**
     * Joins the scores of every entry with this id. For isChoose 1, unscored parts are skipped;
     * the caller has already passed isSelectionComplete, so every part of a selected id has a
     * score and the buffer is not empty when the trailing comma is removed. For isChoose 2,
     * unscored parts use their full score, so parts "2" and unscored full "3" give "2,3".
     */
    private String scoreForChild(int id) {
        if (currentQuestion.getChild().isEmpty()) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < currentQuestion.getChild().size(); i++) {
            if (id == currentQuestion.getChild().get(i).getId()) {
                if (isChoose == 1) {
                    if (!TextUtils.isEmpty(currentQuestion.getChild().get(i).getStudent_score())) {
                        buffer.append(currentQuestion.getChild().get(i).getStudent_score());
                        buffer.append(",");
                    }
                } else if (isChoose == 2) {
                    if (!TextUtils.isEmpty(currentQuestion.getChild().get(i).getStudent_score())) {
                        buffer.append(currentQuestion.getChild().get(i).getStudent_score());
                        buffer.append(",");
                    } else {
                        buffer.append(currentQuestion.getChild().get(i).getScore());
                        buffer.append(",");
                    }
                }
            }
        }
        if (currentQuestion.getChild().size() != 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }

        return buffer.toString();
    }

    /**
     * True only when the number of distinct selected ids equals optionalNumber and every entry
     * carrying one of those ids has a score. With optionalNumber 2 and selected ids [5, 6], a part
     * of 5 with no score makes this false.
     */
    private boolean isSelectionComplete() {
        List<Integer> selectedIds = getSelectedIds();
        if (selectedIds.isEmpty()) {
            return false;
        }

        if (currentQuestion.getChild().isEmpty()) {
            return false;
        }

        if (selectedIds.size() != optionalNumber) {
            return false;
        }

        if (selectedIds.size() == optionalNumber) {
            for (int i = 0; i < selectedIds.size(); i++) {
                for (int j = 0; j < currentQuestion.getChild().size(); j++) {
                    if (selectedIds.get(i) == currentQuestion.getChild().get(j).getId()) {
                        if (TextUtils.isEmpty(currentQuestion.getChild().get(j).getStudent_score())) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /* ViewPage ********************************************************************************************************/

    private class QuestionPagerAdapter extends BaseFragmentAdapter implements YueJuanVPFragment.ModeListener,
            YueJuanVPFragment.ScoreListener {
        /**
         * bindQuestion updates this directly when it reuses the adapter after a commit.
         */
        private int pageCount;

        public QuestionPagerAdapter(FragmentManager fm, int count) {
            super(fm);
            pageCount = count;
            // Keeping as many pages alive as there are pages prevents fragments from being
            // destroyed when the marker swipes away, so their state stays intact. This is set only
            // when the adapter is constructed.
            viewPager.setOffscreenPageLimit(count);
        }

        @Override
        public Fragment createFragment(int position) {
            // Each page gets a fresh fragment; its data is set in instantiateItem.
            return YueJuanVPFragment_.newInstance();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page p gets sub-items from p*8 up to p*8+8, and the last page takes whatever is
            // left. With 17 sub-items, pages 0 and 1 hold eight each and page 2 holds one. subList
            // returns a view of currentQuestion's list, so a page's slice shows later score
            // changes to those sub-items. Listeners are set again on every instantiation so the
            // fragment always reports back to this adapter.
            YueJuanVPFragment f = (YueJuanVPFragment) super.instantiateItem(container, position);
            if (pageCount - 1 == position) {
                f.setData(currentQuestion.getChild().subList(position * pageSize, currentQuestion.getChild().size()), position, isChoose, optionalNumber);
            } else {
                f.setData(currentQuestion.getChild().subList(position * pageSize, position * pageSize + pageSize), position, isChoose, optionalNumber);
            }
            f.setModeListener(this);
            f.setScoreListener(this);
            return f;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        @Override
        public void onModeChanged(int itemPosition, int pagerPosition, int mode) {
            currentQuestion.getChild().get(itemPosition + pagerPosition * pageSize).setMode(mode);

            if (mode == 3) {
                return;
            } else if (mode == 2) {
                currentQuestion.getChild().get(itemPosition + pagerPosition * pageSize).setStudent_score("0");
            } else {
                currentQuestion.getChild().get(itemPosition + pagerPosition * pageSize).setStudent_score(currentQuestion.getChild().get(itemPosition + pagerPosition * pageSize).getScore());
            }
            if (isChoose == 1 || isChoose == 2) {
                currentQuestion.getChild().get(itemPosition + pagerPosition * pageSize).setSelected(true);
            } else {
                currentQuestion.getChild().get(itemPosition + pagerPosition * pageSize).setSelected(false);
            }

            currentQuestion.setStudent_score(calcTotalScore());
            refreshScoreText();
        }

        @Override
        public void onScoreChanged(int itemPosition, int pagerPosition, int score) {
            showScorePopup(currentQuestion.getChild().get(itemPosition + pagerPosition * pageSize),
                    itemPosition + pagerPosition * pageSize, itemPosition);
        }
    }

    /* PopUp ********************************************************************************************/
    private PopupWindow popupWindow;
    /**
     * Inflated anew for each popup, so the views always belong to the popup being shown.
     */
    private View popupView;
    /**
     * Options of the popup currently shown, rebuilt by prepareScoreItems each time it opens. For
     * optional questions, index 0 is the "not chosen" item.
     */
    private List<ScoreItem> scoreItems;
    private BaseAdapter popupAdapter;


    /**
     * Sizes the popup for rows of five options, 40dp per row plus 20dp, with one more row than the
     * items need. With a full score of 4 there are 9 options, 9 % 5 is not 0, so the height is (1
     * + 2) * 40 + 20 = 140dp before clamping. The height is raised to at least the screen height
     * minus 400dp, otherwise capped at half the screen. A new window is created on every call, and
     * the field keeps only the latest one.
     */
    private void showScorePopup(final MarkQuestionModel.ListBean.ChildBeanX dataModel, final int childIndex, final int positionInPage) {
        int scorePosition = prepareScoreItems(dataModel);
        int popHeight1 = Utils.dpToPx(this, (scoreItems.size() % 5 == 0 ?
                (scoreItems.size() / 5 + 1) * 40 + 20 : (scoreItems.size() / 5 + 2) * 40 + 20));
        int minHeight = Utils.getScreenHeight(this) - Utils.dpToPx(this, 400f);
        int maxHeight = Utils.getScreenHeight(this) / 2;
        if (popHeight1 <= minHeight) {
            popHeight1 = minHeight;
        } else if (popHeight1 >= maxHeight) {
            popHeight1 = maxHeight;
        }
        popupView = LayoutInflater.from(this).inflate(R.layout.pop_mark, null);
        popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, popHeight1, true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        // The commit button only supplies a window token; the popup itself sits at the bottom of
        // the screen.
        popupWindow.showAtLocation(commitText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        CircleTextView ctvNum = (CircleTextView) popupView.findViewById(R.id.ctvNum);
        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.rlvPopSocre);

        ctvNum.setText(dataModel.getName());
        // Colours the header circle from the preselected option index returned by
        // prepareScoreItems.
        setPopupColor(scorePosition, ctvNum);

        setupPopupGrid(recyclerView, childIndex, positionInPage, dataModel.getStudent_score(), ctvNum);
    }

    /**
     * Lists every score from 0 to the full score in steps of 0.5, formatted from floats, then
     * strips ".0". A full score of "2" gives 0, 0.5, 1, 1.5, 2. Halves are exact in binary
     * floating point, so the loop reaches the full score without drift. The method returns the
     * index of the first checked option, or 0 when none is checked.
     */
    private int prepareScoreItems(MarkQuestionModel.ListBean.ChildBeanX dataModel) {
        if (scoreItems == null) {
            scoreItems = new ArrayList<>();
        }
        if (!scoreItems.isEmpty()) {
            scoreItems.clear();
        }
        List<ScoreItem> scoreList = new ArrayList<>();
        float f = Float.parseFloat(dataModel.getScore());
        for (float i = 0f; i <= f; i += 0.5) {
            scoreList.add(new ScoreItem("" + i, false));
        }
        for (int n = 0; n < scoreList.size(); n++) {
            if (scoreList.get(n).getScore2().contains(".0")) {
                scoreItems.add(new ScoreItem
                        (scoreList.get(n).getScore2().substring(0, scoreList.get(n).getScore2().length() - 2), false));
            } else {
                scoreItems.add(scoreList.get(n));
            }
        }

        // With no stored score, non-optional questions preselect the last (full) option, while
        // optional questions preselect nothing. A stored score is matched by exact string, so
        // "1.5" checks option "1.5".
        if (TextUtils.isEmpty(dataModel.getStudent_score())) {
            if (isChoose != 1) {
                scoreItems.get(scoreItems.size() - 1).setChecked(true);
            }
        } else {
            for (int n = 0; n < scoreItems.size(); n++) {
                if (scoreItems.get(n).getScore2().equals(dataModel.getStudent_score())) {
                    scoreItems.get(n).setChecked(true);
                }
            }
        }

        int pos = 0;
        for (int i = 0; i < scoreItems.size(); i++) {
            if (scoreItems.get(i).isChecked()) {
                pos = i;
                break;
            }
        }
        // The "not chosen" option is inserted at the front for optional questions, and the
        // returned index moves by one only if a score was stored. With full score 2 and stored
        // "1", option "1" moves from index 2 to index 3; with nothing stored, 0 now points at "not
        // chosen".
        if (isChoose == 1) {
            scoreItems.add(0, new ScoreItem
                    ("未选", false));
            if (!TextUtils.isEmpty(dataModel.getStudent_score())) {
                ++pos;
            }
        }
        return pos;
    }

    /**
     * Optional questions use separate colours for index 0 ("not chosen"), index 1 (zero), the last
     * index (full score) and anything in between. Other questions use separate colours for index 0
     * (zero), the last index and the rest. invalidate redraws the custom circle view.
     */
    private void setPopupColor(int scorePosition, CircleTextView ctvNum) {
        if (isChoose == 1) {
            if (scorePosition == 0) {
                ctvNum.setBackgroundColor(Color.parseColor("#CCCCCC"));
            } else if (scorePosition == 1) {
                ctvNum.setBackgroundColor(Color.parseColor("#FF3B30"));
            } else if (scorePosition == scoreItems.size() - 1) {
                ctvNum.setBackgroundColor(Color.parseColor("#11DB67"));
            } else {
                ctvNum.setBackgroundColor(Color.parseColor("#FF9500"));
            }
        } else {
            if (scorePosition == 0) {
                ctvNum.setBackgroundColor(Color.parseColor("#FF3B30"));
            } else if (scorePosition == scoreItems.size() - 1) {
                ctvNum.setBackgroundColor(Color.parseColor("#11DB67"));
            } else {
                ctvNum.setBackgroundColor(Color.parseColor("#FF9500"));
            }
        }
        ctvNum.invalidate();
    }

    /**
     * The recyclerView parameter is the popup's own list and shadows the activity field of the
     * same name. The adapter is created per popup over the shared scoreItems.
     */
    private void setupPopupGrid(RecyclerView recyclerView,
                                final int childIndex, final int positionInPage,
                                String studentScore, final CircleTextView ctvNum) {
        popupAdapter = new BaseAdapter() {
            @Override
            public int getItemCount() {
                return scoreItems.size();
            }

            @Override
            protected int getViewType(int position) {
                return R.layout.item_mark_pop_layout;
            }

            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                TextView textView = (TextView) holder.getView(R.id.tvItemPopScore);

                // The "not chosen" option is shown without the "分" suffix that follows numeric
                // scores.
                if (scoreItems.get(position).getScore2().contains("未选")) {
                    textView.setText("未选");
                } else {
                    textView.setText(scoreItems.get(position).getScore2() + "分");
                }
                if (isChoose == 1) {
                    // For optional questions, index 0 gets a grey background first; the checked
                    // branch below may then override it.
                    if (position == 0) {
                        textView.setBackgroundColor(Color.parseColor("#CCCCCC"));
                    }
                    if (scoreItems.get(position).isChecked()) {
                        textView.setTextColor(getResources().getColor(R.color.white));
                        if (position == 0) {
                            textView.setBackgroundColor(Color.parseColor("#276491"));
                        } else if (position == 1) {
                            textView.setBackgroundColor(Color.parseColor("#FF3B30"));
                        } else if (position == scoreItems.size() - 1) {
                            textView.setBackgroundColor(Color.parseColor("#11DB67"));
                        } else {
                            textView.setBackgroundColor(Color.parseColor("#FF9500"));
                        }
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.lianxi_gray));
                        textView.setBackgroundColor(Color.parseColor("#F1F1F1"));
                    }
                } else {
                    if (scoreItems.get(position).isChecked()) {
                        textView.setTextColor(getResources().getColor(R.color.white));
                        if (position == 0) {
                            textView.setBackgroundColor(Color.parseColor("#FF3B30"));
                        } else if (position == scoreItems.size() - 1) {
                            textView.setBackgroundColor(Color.parseColor("#11DB67"));
                        } else {
                            textView.setBackgroundColor(Color.parseColor("#FF9500"));
                        }
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.lianxi_gray));
                        textView.setBackgroundColor(Color.parseColor("#F1F1F1"));
                    }
                }
            }
        };

        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(popupAdapter);
        popupAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {

                // Order matters here. The sub-item and the question total are updated first, then
                // event 2001 carries the chosen text and the page-local position to EventBus
                // subscribers. Only then is the checked mark moved and the header recoloured.
                // Choosing "not chosen" sends that text as the score.
                applyPopupScore(childIndex, itemPosition);
                refreshScoreText();

                Bundle data = new Bundle();
                data.putString("score", scoreItems.get(itemPosition).getScore2());
                data.putInt("position", positionInPage);
                EventBus.getDefault().post(new EventMessage(2001, data));

                clearScoreChecks(scoreItems);
                scoreItems.get(itemPosition).setChecked(true);
                popupAdapter.notifyDataSetChanged();

                setPopupColor(itemPosition, ctvNum);

                // The 500ms delay lets the marker see the new selection before the popup closes;
                // the null check covers the case where the field is still unset when the delay
                // ends.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                }, 500);
            }
        });
    }

    /**
     * posOfAll is an index into the sub-item list, while itemPosition indexes scoreItems, which
     * includes the leading "not chosen" entry for optional questions, so item 1 there means "0".
     * Picking "not chosen" unselects the sub-item and clears its score, so calcTotalScore leaves
     * it out. For non-optional questions only the score changes, not the selection.
     */
    private void applyPopupScore(int posOfAll, int itemPosition) {
        if (isChoose == 1) {
            if (itemPosition == 0) {
                currentQuestion.getChild().get(posOfAll).setSelected(false);
                currentQuestion.getChild().get(posOfAll).setStudent_score("");
                currentQuestion.setStudent_score(calcTotalScore());
            } else {
                currentQuestion.getChild().get(posOfAll).setSelected(true);
                currentQuestion.getChild().get(posOfAll).setStudent_score(scoreItems.get(itemPosition).getScore2());
                currentQuestion.setStudent_score(calcTotalScore());
            }
        } else {
            currentQuestion.getChild().get(posOfAll).setStudent_score(scoreItems.get(itemPosition).getScore2());
            currentQuestion.setStudent_score(calcTotalScore());
        }
    }

    private void clearScoreChecks(List<ScoreItem> list) {
        // An empty list is left as it is; otherwise every option is unchecked so the caller can
        // check exactly one.
        if (list.isEmpty()) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            list.get(i).setChecked(false);
        }
    }

    /**
     * One popup option: the text shown and sent as the score (a number such as "1.5", or the "not
     * chosen" label) and whether it is currently highlighted.
     */
    class ScoreItem {
        private String score2;
        private boolean checked;

        public ScoreItem(String score, boolean checked) {
            this.score2 = score;
            this.checked = checked;
        }

        public String getScore2() {
            return score2;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /* 生命周期 **************************************************************************************/

    @Override
    public void onBackPressed() {
        // Back first closes an open score popup, then an open custom keyboard, and only then
        // leaves the screen.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else if (keyboardContainer.getVisibility() == View.VISIBLE) {
            hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
