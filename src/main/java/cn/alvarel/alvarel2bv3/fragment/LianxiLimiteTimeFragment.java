/*
 * Shows one student's answers to a timed exercise, with scores, marking results, answer and
 * correction photos, and buttons that open the marking screen. onSelectChanged requests the
 * student's answer data. handleResult flattens each question's details and their children into
 * answerItems and collects the image paths. onFirstHidden then works out the marked state, fills
 * the header and buttons, builds the answer list and sets up the two photo grids. The load writes
 * answerItems, subjectiveItems, correctItems and the has/is flags, and the view and click code
 * reads them, so those methods only make sense after a successful load. An event with code 120
 * sets reloadRequested and runs the whole load again.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.LianXiPiyueActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.LianxiPictrueAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianXiAnswerChildModel;
import cn.alvarel.alvarel2bv3.response.LianxiStudentAnswerResultModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.SpacesItemDecoration;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_timelimit_piyue)
public class LianxiLimiteTimeFragment extends BaseLazyFragment implements View.OnClickListener {


    @ViewById(R.id.linear_root)
    LinearLayout linearRoot;
    @ViewById(R.id.tv_time)
    TextView timeView;
    @ViewById(R.id.lianxi_piyue_nozipi)
    TextView noZipiView;
    @ViewById(R.id.lianxi_piyue_nodingzheng)
    TextView noDingzhengView;
    @ViewById(R.id.lianxi_piyue_late)
    TextView lateView;
    @ViewById(R.id.tv_count)
    TextView countView;
    @ViewById(R.id.tv_total)
    TextView totalView;
    @ViewById(R.id.tv_hind_keguan)
    TextView hideObjectiveView;
    @ViewById(R.id.tv_show_keguan)
    TextView showObjectiveView;
    @ViewById(R.id.itemrecycle)
    RecyclerView itemRecycler;

    @ViewById(R.id.foot_zhuguan_linear)
    LinearLayout zhuguanFootLayout;
    @ViewById(R.id.lianxi_zhuguan_photo)
    RecyclerView zhuguanPhotoRecycler;

    @ViewById(R.id.foot_dingzheng_linear)
    LinearLayout dingzhengFootLayout;
    @ViewById(R.id.lianxi_dingzheng_photo)
    RecyclerView dingzhengPhotoRecycler;

    @ViewById(R.id.foot_bnt_piyue)
    TextView piyueButton;
    @ViewById(R.id.foot_bnt_againpiyue)
    TextView againPiyueButton;

    /**
     * Replaced with a new adapter each time setupAnswerList runs, which happens on every load and
     * on each hide/show click.
     */
    private BaseAdapter adapter;

    //主观题是否已有批阅，决定是否显示“重新批阅”按钮
    private boolean hasMarkedItems = false;
    //收到刷新事件后为true
    private boolean reloadRequested = false;

    /**
     * Compared only with 1: any other value hides both marking buttons at the end of updateButtons
     * and switches the pending label to "待任课批阅".
     */
    private int power;
    /**
     * A value of 1 shows the late label; any other value hides it.
     */
    private int late;
    /**
     * Only 3 lets onClick open the marking screen and keeps the marking button text unchanged; 2
     * and 3 also pick which status label updateButtons shows.
     */
    private int state;
    private int answerShow;
    /**
     * Set from is_score == 1 on each load, copied into every row's Is_Assignment flag, and used to
     * choose between score and correct-count totals.
     */
    private boolean isScored;
    private String exerciseId;
    private String classId;
    private String classGroupId;
    private String groupId;
    private int studentId;
    private String studentName;
    /**
     * True when the subject has at least one original answer; it decides whether the subjective
     * photo footer is shown.
     */
    private boolean hasAnswers;
    /**
     * True when the result carries correction images; it shows the correction footer and makes the
     * re-mark button send type 2 instead of 1.
     */
    private boolean hasCorrect;
    private int status;
    private LianxiStudentAnswerResultModel resultModel;
    /**
     * The flat list behind the answer list: one row per detail, and after a detail with children
     * one row per child. It is rebuilt from scratch on each load.
     */
    private List<LianXiAnswerChildModel> answerItems;
    private List<LianXiAnswerChildModel> subjectiveItems;  //主观题
    /**
     * Rows whose is_right is "3", refreshed by filterCorrectItems at the start of updateButtons
     * and compared with answerItems' size to decide the correction hint.
     */
    private List<LianXiAnswerChildModel> correctItems;
    /**
     * Image paths taken from the result's correct list; cleared before each load refills it so
     * reloads don't append duplicates.
     */
    private List<String> correctTexts = new ArrayList<>();;
    /**
     * One image path per subject answer, preferring the postil image over the original when the
     * postil is non-empty.
     */
    private List<String> answerTexts = new ArrayList<>();;
    /**
     * Despite its name, holds subjective rows that have any mark ("1", "2" or "3"); only its
     * emptiness is used, to set hasMarkedItems.
     */
    private List<LianXiAnswerChildModel> incorrectItems;
    /**
     * Adapter for the original-answer grid; setupZhuguanPhotos replaces it each time it runs.
     */
    private LianxiPictrueAdapter zhuguanPhotoAdapter;
    /**
     * Adapter for the correction grid, filled from correctTexts by setupDingzhengPhotos.
     */
    private LianxiPictrueAdapter answerPictureAdapter;

    //列表项控件
    private TextView numberText;
    /**
     * These row views are reassigned by bindItemViews for the row being bound and read straight
     * after by fillItem, so they only ever refer to the current row.
     */
    private TextView typeNameText;
    private TextView scoreText;
    private TextView answerText;
    private TextView myAnswerText;
    private TextView resultText;
    private TextView myScoreText;

    /**
     * Shared buffer for formatTime's Formatter; formatTime must reset its length before each use
     * because the Formatter appends to it.
     */
    StringBuilder formatBuilder = new StringBuilder();
    Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    /**
     * Packs every value into the arguments bundle under the keys that onActivityCreated reads
     * back, and returns the generated subclass so the views get injected. The key strings in both
     * places must stay identical.
     */
    public static LianxiLimiteTimeFragment_ newInstance(String exerciseId, int studentId, String classId, int status, int power, int late, int state, String groupId, String classGroupId, int answerShow) {
        Bundle args = new Bundle();
        args.putString("exercise_id", exerciseId);
        args.putString("class_id", classId);
        args.putString("class_group_id", classGroupId);
        args.putString("group_id", groupId);
        args.putInt("student_id", studentId);
        args.putInt("power", power);
        args.putInt("status", status);
        args.putInt("state", state);
        args.putInt("late", late);
        args.putInt("answer_show", answerShow);
        LianxiLimiteTimeFragment_ fragment = new LianxiLimiteTimeFragment_();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void onLazyResume() {

    }

    @Override
    protected void onLazyPause() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        exerciseId = getArguments().getString("exercise_id");
        studentId = getArguments().getInt("student_id");
        classId = getArguments().getString("class_id");
        classGroupId = getArguments().getString("class_group_id");
        groupId = getArguments().getString("group_id");
        power = getArguments().getInt("power");
        status = getArguments().getInt("status");
        late = getArguments().getInt("late");
        state = getArguments().getInt("state");
        answerShow = getArguments().getInt("answer_show");
        onSelectChanged();
    }

    @Override
    protected void onLazyLoad() {
        onSelectChanged();
    }

    /**
     * Shows the waiting indicator and posts student_id and exercise_id, with a fixed route and
     * header, to the answers endpoint. The callback either flattens the result or shows the
     * failure message in a snackbar. The indicator is dismissed in onAfter rather than in the
     * success or failure handlers.
     */
    public void onSelectChanged() {
        showWaiting();
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "28/", "exercise_new/my_answers")
                .addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(studentId))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiStudentAnswerResultModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiStudentAnswerResultModel> o) {
                        handleResult(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showSnackbar(linearRoot, ret.getMsg());
                    }

                    public void handleResult(BaseModel<LianxiStudentAnswerResultModel> model) {
                        // A null model, null data, or an empty or null question list all end in
                        // the "暂无数据" no-data path. That path returns before any field is touched,
                        // so the previous answerItems and photo lists stay as they were.
                        resultModel = model == null ? null : model.getData();
                        if (model == null || resultModel == null || resultModel.getQuestion() == null || resultModel.getQuestion().size() <= 0) {
                            onNoData(new ws_ret(0, "暂无数据"));
                            return;
                        }
                        studentName = resultModel.getStudent_name();
                        if (correctTexts != null && correctTexts.size() > 0) {
                            correctTexts.clear();
                        }
                        if (answerTexts != null && answerTexts.size() > 0) {
                            answerTexts.clear();
                        }
                        // A value of 1 means scored; any other value shows correct counts instead
                        // of points.
                        if (resultModel.getIs_score() == 1) {
                            isScored = true;
                        } else {
                            isScored = false;
                        }
                        // Copies every correction path so later reloads can clear this list
                        // without touching the model's own list.
                        if (resultModel.getCorrect().size() > 0) {
                            hasCorrect = true;
                            for (String correct : resultModel.getCorrect()) {
                                correctTexts.add(correct);
                            }
                        } else {
                            hasCorrect = false;
                        }
                        if (resultModel.getSubject().getAnswer() != null && resultModel.getSubject().getAnswer().size() > 0) {
                            hasAnswers = true;
                            for (LianxiStudentAnswerResultModel.SubjectEntity.AnswerEntity answer : resultModel.getSubject().getAnswer()) {
                                // The postil image wins when its path is non-empty; otherwise the
                                // original answer image is used, giving exactly one path per
                                // answer entry.
                                if (!answer.getPostil().isEmpty()) {
                                    answerTexts.add(answer.getPostil());
                                } else {
                                    answerTexts.add(answer.getOriginal());
                                }
                            }
                        } else {
                            hasAnswers = false;
                        }
                        // Flattens the nested question → details → child structure into display
                        // rows in order. For example, question type 3 with detail 5 having
                        // children 5.1 and 5.2 gives the rows 5 (parent, is_ziti true, empty type
                        // name), 5.1 and 5.2.
                        answerItems = new ArrayList<>();
                        for (LianxiStudentAnswerResultModel.QuestionEntity questionEntity : resultModel.getQuestion()) {
                            for (LianxiStudentAnswerResultModel.QuestionEntity.DetailsEntity detailsEntity : questionEntity.getDetails()) {
                                LianXiAnswerChildModel answerChildModel = new LianXiAnswerChildModel();
                                answerChildModel.setType_id(questionEntity.getType_id());
                                // A detail with children becomes a header row, so its type label
                                // stays empty; only leaf rows get the label. Type ids outside 1–4
                                // leave the label unset.
                                if (detailsEntity.getChild().size() > 0) {
                                    answerChildModel.setType_name("");
                                } else {
                                    switch (questionEntity.getType_id()) {
                                        case 1:
                                            answerChildModel.setType_name("选择题");
                                            break;
                                        case 2:
                                            answerChildModel.setType_name("判断题");
                                            break;
                                        case 3:
                                            answerChildModel.setType_name("填空题");
                                            break;
                                        case 4:
                                            answerChildModel.setType_name("解答题");
                                            break;
                                    }
                                }
                                answerChildModel.setNumber(detailsEntity.getNumber());
                                // Scores are stored as display text with the "分" suffix; an empty
                                // my_score is shown as "0分" rather than as a bare suffix.
                                answerChildModel.setScore(detailsEntity.getScore() + "分");

                                answerChildModel.setIs_Assignment(isScored);
                                if (TextUtils.isEmpty(detailsEntity.getMy_score())) {
                                    answerChildModel.setMy_score("0分");
                                } else {
                                    answerChildModel.setMy_score(detailsEntity.getMy_score() + "分");
                                }

                                // Types above 2 (fill-in and worked answers) show a fixed "answer
                                // in picture or on paper" text, and the parent row's own answer
                                // text is blanked. A child row of these types keeps its raw
                                // my_answer.
                                if (questionEntity.getType_id() > 2) {
                                    answerChildModel.setAnswer("答案见图片或纸质");
                                    answerChildModel.setMy_answer("");
                                } else if (questionEntity.getType_id() == 2) {
                                    // True/false answers arrive as strings: "0" is shown as X and
                                    // any other value as √, for both the key and the student's
                                    // answer.
                                    if (detailsEntity.getAnswer().equals("0")) {
                                        answerChildModel.setAnswer("答案X");
                                    } else {
                                        answerChildModel.setAnswer("答案√");
                                    }
                                    if (detailsEntity.getMy_answer().equals("0")) {
                                        answerChildModel.setMy_answer("X");
                                    } else {
                                        answerChildModel.setMy_answer("√");
                                    }
                                } else {
                                    answerChildModel.setAnswer("答案" + detailsEntity.getAnswer());
                                    answerChildModel.setMy_answer(detailsEntity.getMy_answer());
                                }
                                // is_ziti marks a parent row; fillItem hides its answer texts and
                                // result label and only shows the total score in scored mode.
                                if (detailsEntity.getChild().size() > 0) {
                                    answerChildModel.setIs_ziti(true);
                                } else {
                                    answerChildModel.setIs_ziti(false);
                                }
                                answerChildModel.setIs_right(detailsEntity.getIs_right());
                                answerItems.add(answerChildModel);
                                if (detailsEntity.getChild().size() > 0) {
                                    // Children repeat the parent's type label switch because,
                                    // unlike parents, they are always leaf rows. They are appended
                                    // directly after their parent to keep the list order.
                                    for (LianxiStudentAnswerResultModel.QuestionEntity.DetailsEntity.ChildEntity childEntity : detailsEntity.getChild()) {
                                        LianXiAnswerChildModel childModel = new LianXiAnswerChildModel();
                                        childModel.setType_id(questionEntity.getType_id());
                                        switch (questionEntity.getType_id()) {
                                            case 1:
                                                childModel.setType_name("选择题");
                                                break;
                                            case 2:
                                                childModel.setType_name("判断题");
                                                break;
                                            case 3:
                                                childModel.setType_name("填空题");
                                                break;
                                            case 4:
                                                childModel.setType_name("解答题");
                                                break;
                                        }
                                        childModel.setNumber(childEntity.getNumber());
                                        childModel.setScore(childEntity.getScore() + "分");

                                        if (TextUtils.isEmpty(childEntity.getMy_score())) {
                                            childModel.setMy_score("0分");
                                        } else {
                                            childModel.setMy_score(childEntity.getMy_score() + "分");
                                        }
                                        childModel.setIs_Assignment(isScored);
                                        if (questionEntity.getType_id() > 2) {
                                            childModel.setAnswer("答案见图片或纸质");
                                            childModel.setMy_answer(childEntity.getMy_answer());
                                        } else if (questionEntity.getType_id() == 2) {
                                            if (childEntity.getAnswer().equals("0")) {
                                                childModel.setAnswer("答案X");
                                            } else {
                                                childModel.setAnswer("答案√");
                                            }
                                            if (childEntity.getMy_answer().equals("0")) {
                                                childModel.setMy_answer("X");
                                            } else {
                                                childModel.setMy_answer("√");
                                            }
                                        } else {
                                            childModel.setAnswer("答案" + childEntity.getAnswer());
                                            childModel.setMy_answer(childEntity.getMy_answer());
                                        }
                                        childModel.setIs_right(childEntity.getIs_right());
                                        childModel.setIs_ziti(false);
                                        answerItems.add(childModel);
                                    }
                                }
                            }
                        }
                        // Passes the finished rows to the view code; this only runs on the success
                        // path after every list and flag above is set.
                        onFirstHidden();
                    }

                    @Override
                    public void onNoData(ws_ret data) {
                        super.onNoData(data);
                    }
                });
    }

    /**
     * Repeats the no-question guard so a call with no loaded data does nothing.
     * computeMarkedStatus must run before bindViews, because updateButtons (called from bindViews)
     * reads hasMarkedItems.
     */
    public void onFirstHidden() {
        if (resultModel == null || resultModel.getQuestion() == null || resultModel.getQuestion().size() == 0) {
            return;
        }

        computeMarkedStatus();
        //绑定视图和监听
        bindViews();
        setupAnswerList(answerItems);
        //设置主观题图片
        updatePhotoSections();


    }

    /**
     * Shows the result's size value through formatTime, attaches this fragment as click handler
     * for the four controls, then applies the visibility rules. Setting the listeners again on
     * reload just replaces them.
     */
    public void bindViews() {
        timeView.setText(formatTime(resultModel.getSize()));
        hideObjectiveView.setOnClickListener(this);
        showObjectiveView.setOnClickListener(this);
        piyueButton.setOnClickListener(this);
        againPiyueButton.setOnClickListener(this);
        updateButtons();
    }

    /**
     * Builds a fresh adapter over the given list, which is either the full answerItems or only the
     * subjective rows, with every row using the same item layout. Each bind goes through
     * bindItemViews.
     */
    public void setupAnswerList(final List<LianXiAnswerChildModel> items) {
        adapter = new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder viewHolder, int position) {
                bindItemViews(viewHolder, items, position);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            protected int getViewType(int position) {
                return R.layout.lianxi_child_item;
            }


        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Lets the vertical list measure itself to its content height.
        layoutManager.setAutoMeasureEnabled(true);
        itemRecycler.setLayoutManager(layoutManager);
        itemRecycler.setAdapter(adapter);
    }

    /**
     * With no original answers both footers are hidden first. The correction check then runs
     * regardless, so correction photos can still appear when hasCorrect is true even without
     * original answers.
     */
    public void updatePhotoSections() {
        //判断是否有原答案
        if (hasAnswers) {
            zhuguanFootLayout.setVisibility(View.VISIBLE);
            setupZhuguanPhotos(answerTexts);
        } else {
            zhuguanFootLayout.setVisibility(View.GONE);
            dingzhengFootLayout.setVisibility(View.GONE);
        }
        if (hasCorrect) {
            dingzhengFootLayout.setVisibility(View.VISIBLE);
            setupDingzhengPhotos(correctTexts);
        } else {
            dingzhengFootLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Looks up the row's views into the shared fields and then fills them. The two steps must stay
     * together and in this order, because fillItem reads only those fields.
     */
    public void bindItemViews(BaseViewHolder viewHolder, List<LianXiAnswerChildModel> itemList, int position) {
        numberText = (TextView) viewHolder.getView(R.id.item_lianxi_class_piyue_xuhao);
        typeNameText = (TextView) viewHolder.getView(R.id.item_lianxi_class_piyue_name);
        scoreText = (TextView) viewHolder.getView(R.id.item_lianxi_class_piyue_score);
        answerText = (TextView) viewHolder.getView(R.id.item_lianxi_class_piyue_answer);
        myAnswerText = (TextView) viewHolder.getView(R.id.item_lianxi_class_piyue_myanswer);
        resultText = (TextView) viewHolder.getView(R.id.item_lianxi_class_piyue_result);
        myScoreText = (TextView) viewHolder.getView(R.id.item_lianxi_class_piyue_myscore);
        fillItem(itemList, position);
    }

    /**
     * In scored mode a leaf row shows "(score)" plus the earned score, or "未批" when is_right is
     * empty or "0". A parent row shows only "(score)". In unscored mode only leaf rows show the
     * result label. The label text is set on every row: "1" shows 错, "2" shows 半对, "3" shows 对,
     * anything else shows 未批. Example: a scored leaf with is_right "2" and my_score "3分" shows
     * "(5分)" and "3分", and its hidden result label holds 半对.
     */
    public void fillItem(List<LianXiAnswerChildModel> answerItems, int position) {
        numberText.setText(answerItems.get(position).getNumber() + ".");
        typeNameText.setText(answerItems.get(position).getType_name());
        if (answerItems.get(position).isIs_ziti()) {
            answerText.setVisibility(View.GONE);
            myAnswerText.setVisibility(View.GONE);
        } else {
            answerText.setVisibility(View.VISIBLE);
            myAnswerText.setVisibility(View.VISIBLE);
            answerText.setText(answerItems.get(position).getAnswer());
            myAnswerText.setText(answerItems.get(position).getMy_answer());
        }
        if (answerItems.get(position).isIs_Assignment()) {
            if (answerItems.get(position).isIs_ziti()) {
                scoreText.setVisibility(View.VISIBLE);
                myScoreText.setVisibility(View.GONE);
                resultText.setVisibility(View.GONE);
                scoreText.setText("(" + answerItems.get(position).getScore() + ")");
            } else {
                scoreText.setVisibility(View.VISIBLE);
                myScoreText.setVisibility(View.VISIBLE);
                resultText.setVisibility(View.GONE);
                scoreText.setText("(" + answerItems.get(position).getScore() + ")");
                // Only a non-empty flag other than "0" counts as marked here, so the earned score
                // is hidden behind "未批" until a result exists.
                if (!answerItems.get(position).getIs_right().isEmpty() && !answerItems.get(position).getIs_right().equals("0"))
                    myScoreText.setText(answerItems.get(position).getMy_score());
                else
                    myScoreText.setText("未批");
            }
        } else {
            if (answerItems.get(position).isIs_ziti()) {
                resultText.setVisibility(View.GONE);
                scoreText.setVisibility(View.GONE);
                myScoreText.setVisibility(View.GONE);
            } else {
                resultText.setVisibility(View.VISIBLE);
                scoreText.setVisibility(View.GONE);
                myScoreText.setVisibility(View.GONE);
            }
        }
        if (answerItems.get(position).getIs_right().equals("1")) {
            resultText.setText("错");
            resultText.setTextColor(Color.parseColor("#FE8380"));
        } else if (answerItems.get(position).getIs_right().equals("2")) {
            resultText.setText("半对");
            resultText.setTextColor(Color.parseColor("#FF9500"));
        } else if (answerItems.get(position).getIs_right().equals("3")) {
            resultText.setText("对");
            resultText.setTextColor(Color.parseColor("#69B06C"));
        } else {
            resultText.setText("未批");
            resultText.setTextColor(Color.parseColor("#212121"));
        }
    }


    /**
     * Rules run in order and later ones override earlier visibility: status 5 hides both buttons,
     * and any power other than 1 finally hides them again whatever the status branch chose.
     * filterCorrectItems runs first so correctItems matches the current answerItems.
     */
    public void updateButtons() {
        filterCorrectItems();
        // Outside state 3 the marking button keeps its visibility but gets the "wait until the
        // exercise ends" text and a grey background.
        if (state != 3) {
            piyueButton.setText("请等待练习结束后批阅");
            piyueButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._e5e5e5));
        }

        if (late == 1) {
            lateView.setVisibility(View.VISIBLE);
        } else {
            lateView.setVisibility(View.GONE);
        }

        if (state == 2) {
            if (resultModel.getStatus() == 1) {
                noZipiView.setVisibility(View.VISIBLE);
                noZipiView.setText("已提交");
            }
        } else if (state == 3) {
            // After a reload event in state 3 the pending label is hidden instead of being
            // refreshed from the new status.
            if (reloadRequested) {
                noZipiView.setVisibility(View.GONE);
            } else if (resultModel.getStatus() == 1) {
                noZipiView.setVisibility(View.VISIBLE);
                if (power != 1) {
                    noZipiView.setText("待任课批阅");
                } else {
                    noZipiView.setText("待批阅");
                }
                noZipiView.setTextColor(Color.parseColor("#69B06C"));
                noZipiView.setBackgroundResource(R.drawable.bg_daipiyue);
            }
        }

        if (resultModel.getStatus() == 5) {
            piyueButton.setVisibility(View.GONE);
            againPiyueButton.setVisibility(View.GONE);
        }
        // For statuses 2 and 4: if correction photos exist only re-mark is shown and the
        // correction hint hidden. Otherwise the re-mark button appears once any subjective row is
        // marked, and the hint shows unless every row is right. Example: 10 rows with 10 right
        // hides the hint, while 7 right shows it.
        if (resultModel.getStatus() == 2 || resultModel.getStatus() == 4) {
            //是否有订正  来判断是否显示按钮，或者根据主观题是否已有批阅，来判断显示哪个按钮
            if (hasCorrect) {
                piyueButton.setVisibility(View.GONE);
                againPiyueButton.setVisibility(View.VISIBLE);
                noDingzhengView.setVisibility(View.GONE);
            } else {
                if (hasMarkedItems) {
                    piyueButton.setVisibility(View.GONE);
                    againPiyueButton.setVisibility(View.VISIBLE);

                } else {
                    piyueButton.setVisibility(View.VISIBLE);
                    againPiyueButton.setVisibility(View.GONE);
                }
                if (correctItems == null || correctItems.size() == 0) {
                    noDingzhengView.setVisibility(View.VISIBLE);
                } else if (correctItems.size() == answerItems.size()) {
                    noDingzhengView.setVisibility(View.GONE);

                } else {
                    noDingzhengView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            noDingzhengView.setVisibility(View.GONE);
        }

        // Statuses 4 and 5 show a total. Scored mode shows "student_score" over "/score 分";
        // otherwise it shows correct questions, for example question_count 20 and err_count 3 give
        // "17" over "/20 正确".
        if (resultModel.getStatus() == 4 || resultModel.getStatus() == 5) {
            countView.setVisibility(View.VISIBLE);
            totalView.setVisibility(View.VISIBLE);
            if (isScored) {
                totalView.setText("/" + resultModel.getScore() + "\t分");
                countView.setText(resultModel.getStudent_score() + "");
            } else {
                totalView.setText("/" + resultModel.getQuestion_count() + "\t" + "正确");
                countView.setText((resultModel.getQuestion_count() - resultModel.getErr_count() + ""));
            }
        } else {
            countView.setVisibility(View.GONE);
            totalView.setVisibility(View.GONE);
        }

        if (power != 1) {
            piyueButton.setVisibility(View.GONE);
            againPiyueButton.setVisibility(View.GONE);
        }

        //设置按钮是否显示
        if (resultModel.getQuestion() != null && resultModel.getQuestion().size() != 0) {
            for (int i = 0; i < resultModel.getQuestion().size(); i++) {
                if (resultModel.getQuestion().get(i).getType_id() == 1 || resultModel.getQuestion().get(i).getType_id() == 2) {
                    //只要后台返回的数据中有判断题或者选择题，就显示按钮
                    hideObjectiveView.setVisibility(View.VISIBLE);
                }
            }
        }


    }

    /**
     * Lays out the original-answer images three per row. The spacing decoration is added only
     * while the recycler has no adapter yet, so reloads do not stack extra spacing. A tapped image
     * opens the pager over that adapter's data at its position.
     */
    private void setupZhuguanPhotos(List<String> imagePaths) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        zhuguanPhotoRecycler.setLayoutManager(gridLayoutManager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(15);
        if (zhuguanPhotoRecycler.getAdapter() == null) {
            zhuguanPhotoRecycler.addItemDecoration(decoration);
        }
        zhuguanPhotoAdapter = new LianxiPictrueAdapter(imagePaths, getActivity());
        zhuguanPhotoRecycler.setAdapter(zhuguanPhotoAdapter);
        zhuguanPhotoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openPhotoPager((List<String>) adapter.getData(),position);
            }
        });

    }


    /**
     * Same setup as the original-answer grid, but for correction images with smaller spacing; taps
     * also open the pager at the tapped position.
     */
    private void setupDingzhengPhotos(List<String> imagePaths) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        dingzhengPhotoRecycler.setLayoutManager(gridLayoutManager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(5);
        if (dingzhengPhotoRecycler.getAdapter() == null) {
            dingzhengPhotoRecycler.addItemDecoration(decoration);
        }
        answerPictureAdapter = new LianxiPictrueAdapter(imagePaths, getActivity());
        dingzhengPhotoRecycler.setAdapter(answerPictureAdapter);
        answerPictureAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openPhotoPager((List<String>) adapter.getData(),position);
            }
        });
    }

    /**
     * Hands the whole path list and the start index to the photo pager. The list is cast to
     * Serializable so it can travel as an intent extra.
     */
    private void openPhotoPager(List<String> files, int position) {
        PhotoPagerActivity_.intent(this)
                .extra("files", (Serializable) files)
                .extra("position", position)
                .start();
    }

    /**
     * Splits the value as a count of seconds, despite the parameter name: 3725 gives 1, 2 and 5,
     * formatted as "1:02:05", while 125 has no hours and gives "02:05". The builder is cleared
     * first because the Formatter writes into the shared formatBuilder, and toString returns that
     * builder's text.
     */
    private String formatTime(int timeMs) {
        int seconds = (timeMs % 60) / 1;
        int minutes = ((timeMs / 60) % 60) / 1;
        int hours = (timeMs / 3600) / 1;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    //判断主观题是否已有批阅
    public boolean computeMarkedStatus() {
        //为无数据时，进行判断
        if (answerItems == null || answerItems.isEmpty()) {
            // With no rows it returns the last computed value unchanged rather than recomputing.
            return hasMarkedItems;
        }
        //取出主观题
        final List<Integer> subjectiveTypes = new ArrayList<>();
        // Type ids 3, 4 and 5 count as subjective; the result is also the list that the
        // hide-objective click shows.
        subjectiveTypes.add(3);
        subjectiveTypes.add(4);
        subjectiveTypes.add(5);
        subjectiveItems = ListFilter.filter(answerItems, new Predicate<LianXiAnswerChildModel>() {
            @Override
            public boolean matches(LianXiAnswerChildModel itemChild) {
                return subjectiveTypes.contains(itemChild.getType_id());
            }
        });
        if (subjectiveItems != null && !subjectiveItems.isEmpty()) {
            //已批阅（错、半对、对）的主观题
            final List<String> incorrectFlags = new ArrayList<>();
            // Any of the three result flags counts as marked, so only subjective rows with an
            // empty, "0" or other flag leave hasMarkedItems false.
            incorrectFlags.add("1");
            incorrectFlags.add("2");
            incorrectFlags.add("3");
            incorrectItems = ListFilter.filter(subjectiveItems, new Predicate<LianXiAnswerChildModel>() {
                @Override
                public boolean matches(LianXiAnswerChildModel itemChild) {
                    return incorrectFlags.contains(itemChild.getIs_right());
                }
            });

        }
        if (incorrectItems == null || incorrectItems.size() == 0) {
            hasMarkedItems = false;
        } else {
            hasMarkedItems = true;
        }
        return hasMarkedItems;
    }

    /**
     * Keeps rows whose is_right is "3" into correctItems, through the filter helper of
     * LianXiDaliypiyueFragment. With no rows it returns early and leaves correctItems as it was.
     */
    public void filterCorrectItems() {
        //为无数据时，进行判断
        if (answerItems == null || answerItems.isEmpty()) {
            return;
        }
        final List<String> correctFlag = new ArrayList<>();
        correctFlag.add("3");
        correctItems = LianXiDaliypiyueFragment.ListFilter.filter(answerItems, new LianXiDaliypiyueFragment.ItemFilter<LianXiAnswerChildModel>() {
            @Override
            public boolean accept(LianXiAnswerChildModel itemChild) {
                return correctFlag.contains(itemChild.getIs_right());
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // - 隐藏客观题
            case R.id.tv_hind_keguan:
                hideObjectiveView.setVisibility(View.GONE);
                showObjectiveView.setVisibility(View.VISIBLE);
                setupAnswerList(subjectiveItems);
                break;

            // - 显示客观题
            case R.id.tv_show_keguan:
                hideObjectiveView.setVisibility(View.VISIBLE);
                showObjectiveView.setVisibility(View.GONE);
                setupAnswerList(answerItems);
                break;

            // - 批阅
            case R.id.foot_bnt_piyue:
                if (subjectiveItems == null || subjectiveItems.size() == 0) {
                    Toast.makeText(getActivity(), "蓝帆学苑：没有主观题", Toast.LENGTH_LONG).show();
                    return;
                }
                if (state != 3) {
                    Toast.makeText(getActivity(), "未到练习结束时间,还不可以批阅", Toast.LENGTH_LONG).show();
                    return;
                }
                LianXiPiyueActivity_.intent(getActivity())
                        .extra("student_id", studentId)
                        .extra("student_name", studentName)
                        .extra("exercise_id", exerciseId)
                        .extra("class_id", classId)
                        .extra("class_group_id", classGroupId)
                        .extra("status", resultModel.getStatus())
                        .extra("lainxi_type", 0)
                        .start();
                break;

            // - 再次批阅
            case R.id.foot_bnt_againpiyue:
                if (subjectiveItems == null || subjectiveItems.size() == 0) {
                    Toast.makeText(getActivity(), "蓝帆学苑：没有主观题", Toast.LENGTH_LONG).show();
                    return;
                }
                if (state != 3) {
                    Toast.makeText(getActivity(), "未到练习结束时间,还不可以批阅", Toast.LENGTH_LONG).show();
                    return;
                }
                LianXiPiyueActivity_.intent(getActivity())
                        .extra("student_id", studentId)
                        .extra("student_name", studentName)
                        .extra("class_id", classId)
                        .extra("class_group_id", classGroupId)
                        .extra("exercise_id", exerciseId)
                        .extra("status", resultModel.getStatus())
                        .extra("lainxi_type", hasCorrect ? 2 : 1)
                        .start();
                break;
        }
    }

    /**
     * Delivered on the main thread, so the reload can touch views directly. Only code 120 is
     * handled; it sets reloadRequested, which changes the state 3 label, and then reloads the
     * data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage EventBus) {
        if (EventBus.getCode() == 120) {
            reloadRequested = true;
            onSelectChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Test used by ListFilter: return true to keep an item.
     */
    public interface Predicate<T> {
        boolean matches(T item);
    }

    public static class ListFilter {
        /**
         * Copies matching items into a new list in source order and trims its spare capacity. An
         * empty source gives an empty list, and a null source throws from the for-each loop.
         */
        public static <T> List<T> filter(List<T> source, Predicate<T> predicate) {
            ArrayList<T> result = new ArrayList<>();
            for (T item : source) {
                if (predicate.matches(item)) {
                    result.add(item);
                }
            }
            result.trimToSize();
            return result;
        }
    }
}
