/*
 * Shows one student's answers to one exercise: it requests the student's answer record, flattens
 * the returned questions and their child entries into a single row list, and binds that list, the
 * header status texts and two photo grids. Arguments put into the Bundle by newInstance are read
 * back in onActivityCreated. Both that callback and onLazyLoad start the request through
 * onSelectChanged. A successful response fills shared fields (answerResult, childModels, the photo
 * lists and the has* flags), which onFirstHidden then reads through bindHeader, setupItemList and
 * updateFootVisibility. Row binding goes through bindItemView, which caches a row's views in
 * fields for fillItem, and the toggle in onClick swaps the list between all rows and the subset
 * with type_id 3, 4 or 5.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.LianxiPictrueAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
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

@EFragment(R.layout.fragment_daliy_piyue)
public class LianXiDaliypiyueFragment extends BaseLazyFragment implements View.OnClickListener {
    /**
     * These view fields are set by the subclass's onViewChanged and reset to null in its
     * onDestroyView, so they can be used only while the fragment's view exists.
     */
    @ViewById(R.id.root_linear)
    LinearLayout rootLinear;
    @ViewById(R.id.tv_time)
    TextView timeText;
    @ViewById(R.id.lianxi_piyue_nozipi)
    TextView noZipiText;
    @ViewById(R.id.lianxi_piyue_late)
    TextView lateText;
    @ViewById(R.id.lianxi_piyue_nodingzheng)
    TextView noDingzhengText;
    @ViewById(R.id.tv_count)
    TextView countText;
    @ViewById(R.id.tv_total)
    TextView totalText;
    @ViewById(R.id.tv_hind_keguan)
    TextView hideKeguanText;
    @ViewById(R.id.tv_show_keguan)
    TextView showKeguanText;
    @ViewById(R.id.itemrecycle)
    RecyclerView itemRecycler;
    @ViewById(R.id.foot_zhuguan_linear)
    LinearLayout zhuguanFootLinear;
    @ViewById(R.id.lianxi_zhuguan_photo)
    RecyclerView zhuguanPhotoRecycler;
    @ViewById(R.id.foot_dingzheng_linear)
    LinearLayout dingzhengFootLinear;
    @ViewById(R.id.lianxi_dingzheng_photo)
    RecyclerView dingzhengPhotoRecycler;

    /**
     * Copied from the arguments in onActivityCreated; the two ids become request parameters, while
     * late, state and answerShow only drive header texts in updateStatusViews and
     * updateSubmitState.
     */
    private String exerciseId;
    private int studentId;
    private int late;
    private int state;
    private int answerShow;
    private BaseAdapter childAdapter;
    private LianxiPictrueAdapter zhuguanPhotoAdapter;
    private LianxiPictrueAdapter dingzhengPhotoAdapter;
    /**
     * Views of the row currently being bound; bindItemView overwrites them on every bind and
     * fillItem reads them right after, so they are meaningful only between those two calls.
     */
    private TextView indexText;
    private TextView nameText;
    private TextView scoreText;
    private TextView answerText;
    private TextView myAnswerText;
    private TextView resultText;
    private TextView myScoreText;

    /**
     * True when the response's is_score equals 1; copied into every row as is_Assignment, and it
     * chooses points or a right-answer count in the header.
     */
    private boolean isScored;
    /**
     * Holds the last response's data; onFirstHidden, bindHeader and updateStatusViews all read it,
     * so they must run only after handleResult has set it.
     */
    private LianxiStudentAnswerResultModel answerResult;
    private List<LianXiAnswerChildModel> childModels;
    /**
     * Rows with type_id 3, 4 or 5, built by filterSubjective when the list is switched to that
     * subset.
     */
    private List<LianXiAnswerChildModel> subjectiveModels;
    /**
     * Rows whose is_right is "3", rebuilt by filterCorrect at the start of updateStatusViews.
     */
    private List<LianXiAnswerChildModel> correctModels;
    private boolean hasStandardAnswer;
    private boolean hasCorrect = false;
    /**
     * Sources for the two footer grids; handleResult clears these lists before refilling them, so
     * a repeated response does not append duplicates.
     */
    private List<String> originalAnswers = new ArrayList<>();
    private List<String> correctPhotos = new ArrayList<>();

    /**
     * The formatter appends into formatBuilder; formatTime empties the builder before each use so
     * one result does not carry the previous ones.
     */
    StringBuilder formatBuilder = new StringBuilder();
    Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    /**
     * Returns the generated subclass rather than this class so that view injection runs; the five
     * values are read back under the same keys in onActivityCreated.
     */
    public static LianXiDaliypiyueFragment_ newInstance(String exercise_id, int student_id,
                                                        int late, int state, int answerShow) {
        LianXiDaliypiyueFragment_ fragment = new LianXiDaliypiyueFragment_();
        Bundle args = new Bundle();
        args.putString("exercise_id", exercise_id);
        args.putInt("student_id", student_id);
        args.putInt("late", late);
        args.putInt("state", state);
        args.putInt("answer_show", answerShow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on arguments set by newInstance. The view fields are already assigned here
        // because onViewCreated comes before onActivityCreated.
        exerciseId = getArguments().getString("exercise_id");
        studentId = getArguments().getInt("student_id");
        late = getArguments().getInt("late");
        state = getArguments().getInt("state");
        answerShow = getArguments().getInt("answer_show");
        onSelectChanged();
    }

    @Override
    protected void onLazyResume() {

    }

    @Override
    protected void onLazyPause() {

    }

    @Override
    protected void onLazyLoad() {
        onSelectChanged();
    }

    public void onSelectChanged() {
        // The waiting indicator shown here is dismissed in onAfter of the callback below.
        showWaiting();
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "28/", "exercise_new/my_answers")
                .addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(studentId))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiStudentAnswerResultModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiStudentAnswerResultModel> model) {
                        handleResult(model);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    // On failure only a snackbar with the returned message appears; rows bound
                    // earlier, if any, stay on screen.
                    @Override
                    public void onFail(ws_ret ret) {
                        showSnackbar(rootLinear, ret.getMsg());
                    }

                    // Converts the response into flat rows. The has* flags and photo lists are set
                    // first because updateFootVisibility and updateStatusViews read them. A
                    // response with no question list, or an empty one, goes to onNoData and the
                    // rows already bound stay unchanged.
                    public void handleResult(BaseModel<LianxiStudentAnswerResultModel> model) {
                        answerResult = model.getData();
                        if (null != model && null != model.getData()
                                && null != answerResult.getQuestion()
                                && answerResult.getQuestion().size() > 0) {
                            if (answerResult.getIs_score() == 1) {
                                isScored = true;
                            } else {
                                isScored = false;
                            }

                            correctPhotos.clear();
                            originalAnswers.clear();
                            if (answerResult.getCorrect().size() > 0) {
                                hasCorrect = true;
                                for (String url : answerResult.getCorrect()) {
                                    correctPhotos.add(url);

                                }
                            } else {
                                hasCorrect = false;
                            }
                            // Only the original field of each standard-answer entry is kept; those
                            // values feed the first footer grid's adapter.
                            if (null != answerResult.getSubject().getAnswer() && answerResult.getSubject().getAnswer().size() > 0) {
                                if (answerResult.getSubject().getAnswer().size() > 0) {
                                    hasStandardAnswer = true;
                                    for (LianxiStudentAnswerResultModel.SubjectEntity.AnswerEntity answerEntity : answerResult.getSubject().getAnswer()) {
                                        originalAnswers.add(answerEntity.getOriginal());
                                    }
                                }
                            } else {
                                hasStandardAnswer = false;
                            }
                            // Flattening: each details entry becomes one row, followed directly by
                            // one row per child entry. Example: details A with two children and B
                            // with none give four rows in the order A, A's first child, A's second
                            // child, B.
                            childModels = new ArrayList<>();
                            for (LianxiStudentAnswerResultModel.QuestionEntity questionEntity : answerResult.getQuestion()) {
                                for (LianxiStudentAnswerResultModel.QuestionEntity.DetailsEntity detailsEntity : questionEntity.getDetails()) {
                                    LianXiAnswerChildModel childModel = new LianXiAnswerChildModel();
                                    childModel.setType_id(questionEntity.getType_id());
                                    // A details entry that has children gets an empty type_name
                                    // and is_ziti true, which makes fillItem hide its answers and
                                    // result. Entries without children get the fixed label of
                                    // type_id 1 to 4; any other id leaves type_name unset.
                                    if (detailsEntity.getChild().size() > 0) {
                                        childModel.setType_name("");
                                    } else {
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
                                    }
                                    childModel.setNumber(detailsEntity.getNumber());
                                    // Scores are stored as display strings with the unit suffix
                                    // appended. An empty my_score becomes zero, so "" gives "0"
                                    // plus the suffix and "3" gives "3" plus the suffix.
                                    childModel.setScore(detailsEntity.getScore() + "分");
                                    childModel.setIs_Assignment(isScored);
                                    if (TextUtils.isEmpty(detailsEntity.getMy_score())) {
                                        childModel.setMy_score("0分");
                                    } else {
                                        childModel.setMy_score(detailsEntity.getMy_score() + "分");
                                    }
                                    // Answer texts depend on type_id: above 2 gives a fixed note
                                    // and an empty own answer; 2 maps "0" to the cross form and
                                    // any other value to the tick form, for both answers; lower
                                    // ids prefix the raw answer and keep the raw own answer.
                                    if (questionEntity.getType_id() > 2) {
                                        childModel.setAnswer("答案见图片或纸质");
                                        childModel.setMy_answer("");
                                    } else if (questionEntity.getType_id() == 2) {
                                        if (detailsEntity.getAnswer().equals("0")) {
                                            childModel.setAnswer("答案X");
                                        } else {
                                            childModel.setAnswer("答案√");
                                        }
                                        if (detailsEntity.getMy_answer().equals("0")) {
                                            childModel.setMy_answer("X");
                                        } else {
                                            childModel.setMy_answer("√");
                                        }
                                    } else {
                                        childModel.setAnswer("答案" + detailsEntity.getAnswer());
                                        childModel.setMy_answer(detailsEntity.getMy_answer());
                                    }
                                    childModel.setIs_right(detailsEntity.getIs_right());
                                    if (detailsEntity.getChild().size() > 0) {
                                        childModel.setIs_ziti(true);
                                    } else {
                                        childModel.setIs_ziti(false);
                                    }
                                    childModels.add(childModel);
                                    // Child rows always get a type label and is_ziti false, so
                                    // their answers show. Unlike parent rows with type_id above 2,
                                    // they keep the student's own answer text.
                                    if (detailsEntity.getChild().size() > 0) {
                                        for (LianxiStudentAnswerResultModel.QuestionEntity.DetailsEntity.ChildEntity childEntity : detailsEntity.getChild()) {
                                            LianXiAnswerChildModel childModel2 = new LianXiAnswerChildModel();
                                            childModel2.setType_id(questionEntity.getType_id());
                                            switch (questionEntity.getType_id()) {
                                                case 1:
                                                    childModel2.setType_name("选择题");
                                                    break;
                                                case 2:
                                                    childModel2.setType_name("判断题");
                                                    break;
                                                case 3:
                                                    childModel2.setType_name("填空题");
                                                    break;
                                                case 4:
                                                    childModel2.setType_name("解答题");
                                                    break;
                                            }
                                            childModel2.setNumber(childEntity.getNumber());
                                            childModel2.setScore(childEntity.getScore() + "分");
                                            if (TextUtils.isEmpty(childEntity.getMy_score())) {
                                                childModel2.setMy_score("0分");
                                            } else {
                                                childModel2.setMy_score(childEntity.getMy_score() + "分");
                                            }
                                            childModel2.setIs_Assignment(isScored);
                                            if (questionEntity.getType_id() > 2) {
                                                childModel2.setAnswer("答案见图片或纸质");
                                                childModel2.setMy_answer(childEntity.getMy_answer());
                                            } else if (questionEntity.getType_id() == 2) {
                                                if (childEntity.getAnswer().equals("0")) {
                                                    childModel2.setAnswer("答案X");
                                                } else {
                                                    childModel2.setAnswer("答案√");
                                                }
                                                if (childEntity.getMy_answer().equals("0")) {
                                                    childModel2.setMy_answer("X");
                                                } else {
                                                    childModel2.setMy_answer("√");
                                                }
                                            } else {
                                                childModel2.setAnswer("答案" + childEntity.getAnswer());
                                                childModel2.setMy_answer(childEntity.getMy_answer());
                                            }
                                            childModel2.setIs_right(childEntity.getIs_right());
                                            childModel2.setIs_ziti(false);
                                            childModels.add(childModel2);
                                        }
                                    }
                                }
                            }
                            // Binding runs only after every row is built, because onFirstHidden
                            // reads childModels and the flags set above.
                            onFirstHidden();
                        } else {
                            onNoData(new ws_ret(0, "暂无数据"));
                        }
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                    }
                });
    }

    public void onFirstHidden() {
        // Returns without binding when no response with questions has arrived, so an early call
        // does nothing.
        if (answerResult == null || answerResult.getQuestion() == null ||answerResult.getQuestion().size() == 0){
            return;
        }
        bindHeader();
        setupItemList(childModels);
        updateFootVisibility();
    }

    /**
     * Fills the time and status area and wires both toggle texts to onClick.
     */
    public void bindHeader() {
        // 答题总时间
        timeText.setText(formatTime(answerResult.getSize()));

        hideKeguanText.setOnClickListener(this);
        showKeguanText.setOnClickListener(this);
        updateStatusViews();
    }

    /**
     * Builds a new adapter on every call instead of updating the old one. The adapter reads the
     * list captured here, so a later call with another list changes which rows are shown.
     */
    public void setupItemList(final List<LianXiAnswerChildModel> items) {
        childAdapter = new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                bindItemView(holder, items, position);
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
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        // Auto-measure lets the RecyclerView take its height from its rows.
        layoutManager.setAutoMeasureEnabled(true);
        itemRecycler.setLayoutManager(layoutManager);
        itemRecycler.setAdapter(childAdapter);
    }

    /**
     * The second footer's visibility ends up set by hasCorrect alone, because the later block
     * overrides the hide done in the else branch.
     */
    public void updateFootVisibility() {
        if (hasStandardAnswer) {
            zhuguanFootLinear.setVisibility(View.VISIBLE);
            setupZhuguanPhotos(originalAnswers);
        } else {
            zhuguanFootLinear.setVisibility(View.GONE);
            dingzhengFootLinear.setVisibility(View.GONE);
        }
        if (hasCorrect) {
            dingzhengFootLinear.setVisibility(View.VISIBLE);
            setupDingzhengPhotos(correctPhotos);
        } else {
            dingzhengFootLinear.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before fillItem for the same holder, because fillItem writes to the view fields set
     * here.
     */
    public void bindItemView(BaseViewHolder holder, List<LianXiAnswerChildModel> list, int i) {
        indexText = (TextView) holder.getView(R.id.item_lianxi_class_piyue_xuhao);
        nameText = (TextView) holder.getView(R.id.item_lianxi_class_piyue_name);
        scoreText = (TextView) holder.getView(R.id.item_lianxi_class_piyue_score);
        answerText = (TextView) holder.getView(R.id.item_lianxi_class_piyue_answer);
        myAnswerText = (TextView) holder.getView(R.id.item_lianxi_class_piyue_myanswer);
        resultText = (TextView) holder.getView(R.id.item_lianxi_class_piyue_result);
        myScoreText = (TextView) holder.getView(R.id.item_lianxi_class_piyue_myscore);
        fillItem(list, i);
    }

    /**
     * is_ziti rows hide both answer texts. When scored, every row shows its total score, and
     * non-is_ziti rows also show their own score, or the unchecked label when is_right is empty or
     * "0"; the result text is hidden. When not scored, only non-is_ziti rows show the result text.
     * Each branch sets every visibility explicitly because RecyclerView reuses row views.
     */
    public void fillItem(List<LianXiAnswerChildModel> list, int i) {
        indexText.setText(list.get(i).getNumber() + ".");
        nameText.setText(list.get(i).getType_name());
        if (list.get(i).isIs_ziti()) {
            answerText.setVisibility(View.GONE);
            myAnswerText.setVisibility(View.GONE);
        } else {
            answerText.setVisibility(View.VISIBLE);
            myAnswerText.setVisibility(View.VISIBLE);
            answerText.setText(list.get(i).getAnswer());
            myAnswerText.setText(list.get(i).getMy_answer());
        }
        if (list.get(i).isIs_Assignment()) {
            if (list.get(i).isIs_ziti()) {
                scoreText.setVisibility(View.VISIBLE);
                myScoreText.setVisibility(View.GONE);
                resultText.setVisibility(View.GONE);
                scoreText.setText("(" + list.get(i).getScore() + ")");
            } else {
                scoreText.setVisibility(View.VISIBLE);
                myScoreText.setVisibility(View.VISIBLE);
                resultText.setVisibility(View.GONE);
                scoreText.setText("(" + list.get(i).getScore() + ")");
                if (list.get(i).getIs_right().isEmpty() || list.get(i).getIs_right().equals("0")) {
                    myScoreText.setText("未自批");
                } else {
                    myScoreText.setText(list.get(i).getMy_score());
                }
            }
        } else {
            if (list.get(i).isIs_ziti()) {
                resultText.setVisibility(View.GONE);
                scoreText.setVisibility(View.GONE);
                myScoreText.setVisibility(View.GONE);
            } else {
                resultText.setVisibility(View.VISIBLE);
                scoreText.setVisibility(View.GONE);
                myScoreText.setVisibility(View.GONE);
            }
        }
        // The result text and colour come from is_right: "1", "2" and "3" each have their own
        // label and colour, and any other value gets the unchecked label in a dark colour. The
        // text is set even when resultText was hidden above.
        if (list.get(i).getIs_right().equals("1")) {
            resultText.setText("错");
            resultText.setTextColor(Color.parseColor("#FE8380"));
        } else if (list.get(i).getIs_right().equals("2")) {
            resultText.setText("半对");
            resultText.setTextColor(Color.parseColor("#FF9500"));
        } else if (list.get(i).getIs_right().equals("3")) {
            resultText.setText("对");
            resultText.setTextColor(Color.parseColor("#69B06C"));
        } else {
            resultText.setText("未自批");
            resultText.setTextColor(Color.parseColor("#212121"));
        }
    }

    /**
     * filterCorrect runs first so that correctModels matches the current rows before the second
     * notice is decided.
     */
    public void updateStatusViews() {
        filterCorrect();
        if (late == 1) {
            lateText.setVisibility(View.VISIBLE);
        } else {
            lateText.setVisibility(View.GONE);
        }
        // updateSubmitState shows noZipiText only for status 1 or 8, and the branch below hides it
        // for every other status, so its visibility is set in every case.
        updateSubmitState(state, answerResult.getStatus(), answerShow);
        // zipi
        if (answerResult.getStatus() == 1 || answerResult.getStatus() == 8) {
        } else {
            noZipiText.setVisibility(View.GONE);
        }
        // The second notice is hidden when correction photos exist, for status 5 or 8, or when
        // every row has is_right "3". For example, 4 rows that all have "3" hide it, while 3 of 4
        // show it.
        if (hasCorrect || answerResult.getStatus() == 5) {
            noDingzhengText.setVisibility(View.GONE);
        } else if (answerResult.getStatus() == 8) {
            noDingzhengText.setVisibility(View.GONE);
        } else {
            if (!(correctModels == null || correctModels.size() == 0)) {
                if (correctModels.size() == childModels.size()) {
                    noDingzhengText.setVisibility(View.GONE);
                } else {
                    noDingzhengText.setVisibility(View.VISIBLE);
                }
            } else {
                noDingzhengText.setVisibility(View.VISIBLE);
            }
        }
        // Status 4 or 5 shows a count over a total. When scored this is student_score over score;
        // otherwise it is right answers over question_count, so question_count 10 and err_count 3
        // show 7 over 10.
        if (4 == answerResult.getStatus() || 5 == answerResult.getStatus()) {
            countText.setVisibility(View.VISIBLE);
            totalText.setVisibility(View.VISIBLE);
            if (isScored) {
                totalText.setText("/" + answerResult.getScore() + "\t分");
                countText.setText("" + answerResult.getStudent_score());
            } else {
                totalText.setText("/" + answerResult.getQuestion_count() + "\t正确");
                int rightCount = answerResult.getQuestion_count() - answerResult.getErr_count();
                countText.setText("" + rightCount);
            }
        } else {
            countText.setVisibility(View.GONE);
            totalText.setVisibility(View.GONE);
        }
    }

    /**
     * For status 1 or 8 the notice is shown in every branch. Its text is replaced with a fixed one
     * only when type is 2 and answerShow is not 1. Any other status changes nothing here.
     */
    public void updateSubmitState(int type, int status, int answerShow) {
        switch (status) {
            case 1:
                if (type == 2) {
                    if (answerShow == 1) {
                        noZipiText.setVisibility(View.VISIBLE);
                    } else {
                        noZipiText.setVisibility(View.VISIBLE);
                        noZipiText.setText("已提交");
                    }
                } else {
                    noZipiText.setVisibility(View.VISIBLE);
                }
                break;
            case 8:
                if (type == 2) {
                    if (answerShow == 1) {
                        noZipiText.setVisibility(View.VISIBLE);
                    } else {
                        noZipiText.setVisibility(View.VISIBLE);
                        noZipiText.setText("已提交");
                    }
                } else {
                    noZipiText.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Builds a three-column grid with spacing 15. The decoration is added only while no adapter is
     * attached, which is the first setup, so repeated responses do not stack extra spacing. A new
     * adapter is created on each call.
     */
    private void setupZhuguanPhotos(List<String> photoUrls) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        zhuguanPhotoRecycler.setLayoutManager(gridLayoutManager);
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(15);
        if (zhuguanPhotoRecycler.getAdapter() == null) {
            zhuguanPhotoRecycler.addItemDecoration(itemDecoration);
        }
        zhuguanPhotoAdapter = new LianxiPictrueAdapter(photoUrls, getActivity());
        zhuguanPhotoRecycler.setAdapter(zhuguanPhotoAdapter);
        // A tap opens the photo pager on the adapter's own data, starting at the tapped position.
        zhuguanPhotoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openPhotoPager(adapter.getData(), position);
            }
        });
    }

    private void setupDingzhengPhotos(List<String> photoUrls) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        dingzhengPhotoRecycler.setLayoutManager(gridLayoutManager);
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(15);
        if (dingzhengPhotoRecycler.getAdapter() == null) {
            dingzhengPhotoRecycler.addItemDecoration(itemDecoration);
        }
        dingzhengPhotoAdapter = new LianxiPictrueAdapter(photoUrls, getActivity());
        dingzhengPhotoRecycler.setAdapter(dingzhengPhotoAdapter);
        dingzhengPhotoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openPhotoPager(adapter.getData(), position);
            }
        });
    }

    /**
     * Passes the list and the start index as the extras "files" and "position". The cast needs the
     * runtime list object to be Serializable.
     */
    private void openPhotoPager(List<String> list, int position) {
        PhotoPagerActivity_.intent(LianXiDaliypiyueFragment.this)
                .extra("files", (Serializable) list)
                .extra("position", position)
                .start();
    }


    /**
     * Stores the rows whose type_id is 3, 4 or 5, in their original order, in subjectiveModels. It
     * does nothing when there are no rows.
     */
    public void filterSubjective() {
        if (null == childModels || childModels.isEmpty()) {
            return;
        }
        final List<Integer> choices = new ArrayList<>();
        choices.add(3);
        choices.add(4);
        choices.add(5);
        subjectiveModels = ListFilter.filter(childModels, new ItemFilter<LianXiAnswerChildModel>() {
            @Override
            public boolean accept(LianXiAnswerChildModel item) {
                return choices.contains(item.getType_id());
            }
        });
    }

    /**
     * Collects the rows whose is_right is exactly "3". With no rows it returns early and leaves
     * correctModels as it was.
     */
    public void filterCorrect() {
        if (null == childModels || childModels.isEmpty()) {
            return;
        }
        final List<String> rights = new ArrayList<>();
        rights.add("3");
        correctModels = ListFilter.filter(childModels, new ItemFilter<LianXiAnswerChildModel>() {
            @Override
            public boolean accept(LianXiAnswerChildModel item) {
                return rights.contains(item.getIs_right());
            }
        });
    }

    /**
     * Predicate used by ListFilter; returning true keeps the item.
     */
    public interface ItemFilter<T> {
        boolean accept(T t);
    }

    public static class ListFilter {
        /**
         * Returns a new list, in input order, holding only the accepted items and trimmed to its
         * size. The input list is left unchanged, and an empty input gives an empty list.
         */
        public static <T> List<T> filter(List<T> list, ItemFilter<T> filter) {
            ArrayList<T> result = new ArrayList<T>();
            for (T t : list) {
                if (filter.accept(t)) {
                    result.add(t);
                }
            }
            result.trimToSize();
            return result;
        }
    }

    /**
     * Treats the argument as whole seconds. 3725 splits into 1 hour, 2 minutes and 5 seconds and
     * gives "1:02:05"; 125 has no hours and gives "02:05". Hours do not wrap, so 90000 gives
     * "25:00:00".
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Clears the shared builder first; the formatter appends to it, so without this each
        // result would include all the earlier ones.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_hind_keguan:
                hideKeguanText.setVisibility(View.GONE);
                showKeguanText.setVisibility(View.VISIBLE);
                filterSubjective();
                setupItemList(subjectiveModels);
                break;
            case R.id.tv_show_keguan:
                hideKeguanText.setVisibility(View.VISIBLE);
                showKeguanText.setVisibility(View.GONE);
                setupItemList(childModels);
                break;
        }
    }

}
