/*
 * Builds and edits a list of question groups for a practice set, where each group holds a number
 * of questions of one type, and returns the finished list to the calling screen. The list arrives
 * in the "lists" extra and is shown in an expandable list through an adapter that is rebuilt on
 * every refresh. The list grows through two paths: an action sheet followed by a count dialog, or
 * an inline form in the list footer. Both paths set the shared type fields, increment groupCount
 * and call appendQuestionType, after checking limits of 30 groups, 100 questions per group and 200
 * questions in total. Group edits made on other screens come back through onActivityResult, and
 * the menu action checks answers before returning the list with setResult.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.storage.StoragePaths;
import cn.alvarel.alvarel2bv3.adapter.LianxiSetQuestionTypeAdapter;
import cn.alvarel.alvarel2bv3.response.LianxiPublishQuestionModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.ActionSheet;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * AndroidAnnotations generates a subclass with a trailing underscore that injects the views below
 * and calls setupViews after the layout is inflated, so other screens must launch that subclass.
 */
@EActivity(R.layout.activity_lianxi_set_question_type)
public class LianxiSetQuestionTypeActivity extends BaseActivity implements ActionSheet.ActionSheetListener {

    @ViewById(R.id.lianxi_set_question_multistateview)
    MultiStateView multiStateView;

    @ViewById(R.id.question_expandable_listview)
    ExpandableListView questionListView;

    @ViewById(R.id.add_question_btn_one)
    Button addOneButton;

    @ViewById(R.id.add_question_btn_two)
    Button addTwoButton;

    @ViewById(R.id.add_question_btn_finish)
    Button finishButton;

    @ViewById(R.id.add_question_lt)
    LinearLayout addQuestionLayout;

    /**
     * Binding of the footer form; the finish button replaces it with a new instance over the same
     * footer view, so code reading this field sees the latest binding.
     */
    private AddQuestionFooter addQuestionFooter;

    /**
     * The type chosen by the action sheet or a footer radio; questionTypeId selects the default
     * answers, and the name is used as the dialog title and in the enable check.
     */
    private int questionTypeId;
    private String questionTypeName;
    /**
     * Index into the parallel StoragePaths arrays; appendQuestionType reads it to fill the new
     * group's type name and id.
     */
    private int selectedIndex;
    /**
     * Number of questions for the next group, set just before appendQuestionType runs.
     */
    private int questionCount;
    /**
     * The groups being edited; the list from the intent or from the subject editor replaces it, so
     * other code must read this field rather than keep a reference to the list.
     */
    private List<LianxiPublishQuestionModel> questionModels = new ArrayList<>();
    private MessageDialog questionDialog;
    private AlertDialog alertDialog;
    private View footerView;
    /**
     * Set to questionModels.size() on load and after editor results, and incremented before each
     * append so the new group's type_number is its 1-based position.
     */
    private int groupCount = 0;
    private LianxiSetQuestionTypeAdapter adapter;
    /**
     * When true, the menu action validates and returns the list; otherwise it leaves selection
     * mode.
     */
    private boolean editMode = true;
    private String deleteSelectedFormat = "删除选择(%1$s)";
    /**
     * Cache of the last countQuestions result; the total-limit checks read it, so it must be
     * refreshed through isQuestionLimitReached before them.
     */
    private int totalQuestionCount = 0;

    /**
     * A missing "lists" extra falls back to an empty list, so later size loops never see null. The
     * confirm icon stays hidden when there are no groups and no questions, since there is nothing
     * to return.
     */
    @AfterViews
    void setupViews() {
        setCenterTitle("题型");
        setRightIcon("确定");

        // Applies the style that the ActionSheet reads for its appearance.
        setTheme(R.style.ActionSheetStyleIOS7);

        questionModels = (List<LianxiPublishQuestionModel>) getIntent()
                .getSerializableExtra("lists");
        if (questionModels == null) {
            questionModels = new ArrayList<>();
        }
        groupCount = questionModels.size();

        refreshQuestionList();
        if (countQuestions() <= 0 && groupCount <= 0) {
            getRightIcon().setVisibility(View.GONE);
        } else {
            getRightIcon().setVisibility(View.VISIBLE);
        }

    }

    /**
     * The sheet's buttons are built from questionTypeNames, so index maps straight into that array
     * and the parallel optionNumbers array; for example, tapping the second button gives index 1
     * and reads element 1 of both. The 30-group cap is tested before any state changes, so a
     * refused tap leaves the previous selection in place.
     */
    @Override
    public void onSheetItemClick(ActionSheet actionSheet, int index) {
        if (groupCount == 30) {
            ToastUtils.show(questionListView, "大题最多能设置30题");
        } else {
            questionTypeId = StoragePaths.optionNumbers[index];
            questionTypeName = StoragePaths.questionTypeNames[index];
            selectedIndex = index;

            AppLogger.logVerbose("choseQuestionType = " + questionTypeId + " questionType = "
                    + questionTypeName + " index = " + index);

            showCountDialog();
        }

    }

    @Override
    public void onSheetDismissed(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void backClick(View view) {
        super.backClick(view);
    }

    /**
     * In edit mode, walks every group and, for groups with type id 1 or 2, requires each question
     * to have at least one answer with is_answer 1, or, when the question has children, requires
     * each child to have one. The first failure shows a toast naming the group in Chinese numerals
     * and returns without a result. Other types are counted without checks. tempCount counts
     * top-level questions only, so a question with three children adds 1 here but 3 in
     * countQuestions.
     */
    @Override
    public void menuClick(View menu) {
        if (editMode) {
            int tempCount = 0;
            boolean allAccountQuestion = true;
            for (int i = 0; i < questionModels.size(); i++) {
                if (questionModels.get(i).getType_id() != 1 && questionModels.get(i).getType_id() != 2) {
                    for (int j = 0; j < questionModels.get(i).getQuestionList().size(); j++) {
                        tempCount++;
                    }
                } else {
                    for (int j = 0; j < questionModels.get(i).getQuestionList().size(); j++) {
                        tempCount++;
                        if (questionModels.get(i).getQuestionList().get(j).getChild() == null
                                || questionModels.get(i).getQuestionList().get(j).getChild().size() == 0) {
                            // For a childless question the flag starts false and flips on the
                            // first marked answer, so an empty answer list fails the check.
                            allAccountQuestion = false;
                            for (int m = 0; m < questionModels.get(i).getQuestionList().get(j).getAnswer().size(); m++) {
                                if (questionModels.get(i).getQuestionList().get(j).getAnswer().get(m).getIs_answer() == 1) {
                                    allAccountQuestion = true;
                                    break;
                                }
                            }
                            if (!allAccountQuestion) {
                                ToastUtils.show(questionListView, "第" + Utils.toChineseNumber(i + 1) + "大题有题目未设置答案"); // 定位到对应大题
                                // Copied into a final for the Runnable; the scroll is posted so it
                                // runs on a later pass of the UI thread's queue, after the current
                                // handling ends.
                                final int position = i;
                                questionListView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        questionListView.clearFocus();
                                        questionListView.setItemChecked(position, true);
                                        questionListView.setSelection(position + 1);
                                        questionListView.smoothScrollToPosition(position + 1);
                                    }
                                });
                                break;
                            }
                        } else {
                            for (int n = 0; n < questionModels.get(i).getQuestionList().get(j).getChild().size(); n++) {
                                // Each child is checked on its own, so one unmarked child fails
                                // the whole question even if its siblings are marked; this path
                                // shows the toast but does not scroll.
                                allAccountQuestion = false;
                                for (int m = 0; m < questionModels.get(i).getQuestionList().get(j).getChild().get(n).getAnswer().size(); m++) {
                                    if (questionModels.get(i).getQuestionList().get(j).getChild().get(n).getAnswer().get(m).getIs_answer() == 1) {
                                        allAccountQuestion = true;
                                        break;
                                    }
                                }
                                if (!allAccountQuestion) {
                                    ToastUtils.show(questionListView, "第" + Utils.toChineseNumber(i + 1) + "大题有题目未设置答案");
                                    break;
                                }
                            }
                        }
                        // Failure breaks out of the question loop here and the group loop below,
                        // so only the first failing group is reported.
                        if (!allAccountQuestion) {
                            break;
                        }
                    }
                }
                if (!allAccountQuestion) {
                    break;
                }

            }
            if (!allAccountQuestion) {
                return;
            }

            // The result carries the whole list as a serializable extra and the top-level count
            // under "question_count".
            Intent data = new Intent();
            data.putExtra("lists", (Serializable) questionModels);
            data.putExtra("question_count", tempCount);
            setResult(RESULT_OK, data);
            finish();
        } else {
            // Leaving selection mode clears isChecked on every group, question and child, resets
            // the adapter's selection state and restores the add bar.
            if (adapter != null) {
                editMode = true;
                setRightIcon("确定");
                getRightIcon().setVisibility(View.VISIBLE);
                getRightIcon().setClickable(true);

                for (int i = 0; i < questionModels.size(); i++) {
                    questionModels.get(i).setIsChecked(false);
                    for (int j = 0; j < questionModels.get(i).getQuestionList().size(); j++) {
                        questionModels.get(i).getQuestionList().get(j).setIsChecked(false);
                        for (int m = 0; m < questionModels.get(i).getQuestionList().get(j).getChild().size(); m++) {
                            questionModels.get(i).getQuestionList().get(j).getChild().get(m).setIsChecked(false);
                        }

                    }
                }

                adapter.setSelectMode(false);
                adapter.setCheckedCount(0);

                addQuestionLayout.setVisibility(View.VISIBLE);
                addOneButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Rebuilds the adapter around the current list on each call, so the listeners below are set
     * again every time. The footer is inflated only once, guarded by both footerView and the
     * list's footer count, so repeated refreshes do not add a second form. When groups exist, the
     * add bar shows, the footer collapses to its add container and the list moves toward the last
     * group. In both branches every group ends up expanded.
     */
    void refreshQuestionList() {
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

        adapter = new LianxiSetQuestionTypeAdapter(this, questionModels);
        questionListView.setAdapter(adapter);

        if (footerView == null && questionListView.getFooterViewsCount() <= 0) {
            // Passing a new LinearLayout as root attaches the inflated layout to it and returns
            // that wrapper, so footerView is the wrapper and AddQuestionFooter's lookups search
            // below it.
            footerView = LayoutInflater.from(this).inflate(R.layout.foot_view_add_question,
                    new LinearLayout(this));
            addQuestionFooter = new AddQuestionFooter(footerView, this);

            questionListView.addFooterView(footerView);
        }

        if (questionModels != null && questionModels.size() != 0) {
            addQuestionLayout.setVisibility(View.VISIBLE);
            addOneButton.setVisibility(View.GONE);

            if (questionListView.getFooterViewsCount() > 0) {
                addQuestionFooter.footerContainer.setVisibility(View.GONE);
                addQuestionFooter.addQuestionContainer.setVisibility(View.VISIBLE);
                addQuestionFooter.firstAddButton.setVisibility(View.GONE);
            }

            adapter.setOnGroupTitleClickListener(new LianxiSetQuestionTypeAdapter
                    .OnGroupTitleClickListener
                    () {
                @Override
                public void onGroupTitleClick(int groupPosition) {
                    // Opens the group editor for the tapped group along with the overall question
                    // count; its result returns with request code 1 and replaces the group by its
                    // type_number.
                    LianxiSetChildQuestionActivity_.intent(LianxiSetQuestionTypeActivity.this)
                            .extra("model", (Serializable) questionModels.get(groupPosition))
                            .extra("question_count", countQuestions())
                            .startForResult(1); // 传questionModels.get(groupPosition)
                }

            });

            adapter.setOnCountChangedListener(new LianxiSetQuestionTypeAdapter
                    .OnCountChangedListener() {
                @Override
                public void onCountChanged(int Count) {
                }
            });

            adapter.notifyDataSetChanged();

            questionListView.clearFocus();
            // Posted so the selection applies after the new adapter has laid out, using the group
            // count as the target position.
            questionListView.post(new Runnable() {
                @Override
                public void run() {
                    questionListView.setSelection(questionModels.size());
                }
            });
        } else {
            addOneButton.setVisibility(View.GONE);
        }

        for (int i = 0; i < questionModels.size(); i++) {
            questionListView.expandGroup(i);
        }
    }

    /**
     * The first add button checks the 200 limit and opens the type sheet; after the switch, both
     * it and the second add button open the subject editor with the whole list, and that result
     * returns with request code 2. The finish button instead rebinds and opens the footer form,
     * hides the add bar and returns before the editor launch.
     */
    @Click(value = {R.id.add_question_btn_two, R.id.add_question_btn_finish, R.id.add_question_btn_one})
    void onAddQuestionClick(View view) {
        switch (view.getId()) {
            case R.id.add_question_btn_one:
                if (isQuestionLimitReached()) {
                    ToastUtils.show(questionListView, "题目总数已满200，不能再添加题目");
                } else {
                    showTypePicker();
                }
                break;
            case R.id.add_question_btn_two:
                break;
            case R.id.add_question_btn_finish:
                // Rebinding clears the footer's number text and unchecks its radios, because
                // selectType(0) matches no case.
                addQuestionFooter = new AddQuestionFooter(footerView, this);
                addQuestionFooter.footerContainer.setVisibility(View.VISIBLE);
                addQuestionLayout.setVisibility(View.GONE);

                questionListView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Targets the row after the current question total so that the opened form
                        // comes into view.
                        questionListView.setSelection(countQuestions() + 1);
                    }
                });

                return;
            default:
                return;
        }

        EditextSubjectActivity_.intent(this)
                .extra("lists", (Serializable) questionModels)
                .startForResult(2); // 传this.questionModels
    }

    /**
     * Sheet items come from questionTypeNames in order, which keeps the tapped index aligned with
     * the arrays onSheetItemClick reads; this activity receives the tap as the listener.
     */
    private void showTypePicker() {
        ActionSheet.createBuilder(this, getFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancel))
                .setOtherButtonTitles(StoragePaths.questionTypeNames)
                .setCancelableOnTouchOutside(true)
                .setListener(this)
                .show();
    }

    /**
     * Asks for the number of questions in the new group, prefilled with 10. An empty entry or "0"
     * is refused. The per-group limit compares as a BigInteger, so an overlong digit string is
     * rejected instead of overflowing int parsing, and the value is parsed only after that. The
     * total check reads totalQuestionCount from the last countQuestions call: with 150 existing
     * questions, entering 60 gives 210 and is refused, while 50 is accepted.
     */
    private void showCountDialog() {
        final EditText countEdit = new EditText(this);
        countEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        countEdit.setBackgroundColor(getResources().getColor(R.color.white));
        countEdit.setHint("输入题目数量");
        countEdit.setText("10");

        questionDialog = MessageDialog.builder(this);
        questionDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(countEdit.getText().toString()) || "0".equals
                        (countEdit.getText().toString())) {
                    ToastUtils.show(addOneButton, "请输入题目数量");
                } else {
                    if (new BigInteger(countEdit.getText().toString()).compareTo(BigInteger.valueOf(100)) > 0) {
                        ToastUtils.show(addOneButton, "每大题下的题目数量最多为100，请重新选择");
                    } else if (totalQuestionCount + Integer.parseInt(countEdit.getText().toString()) > 200) {
                        ToastUtils.show(addOneButton, "题目数量总和不能超过200题");
                    } else {
                        // 累计数目不能超过200
                        questionCount = Integer.parseInt(countEdit.getText().toString());

                        // Raised before appending because appendQuestionType stores it as the new
                        // group's type_number.
                        ++groupCount;
                        appendQuestionType();
                    }
                }
            }
        });
        questionDialog.setNegativeButton("取消");
        questionDialog.setTitle("添加" + questionTypeName);
        questionDialog.setMessage("请输入添加题目数量");
        questionDialog.create();

        // The dialog must be created before getDialog can return it; the edit box is then placed
        // with 80 of horizontal spacing on each side.
        alertDialog = questionDialog.getDialog();
        alertDialog.setView(countEdit, 80, 0, 80, 0);

        questionDialog.show();
    }

    /**
     * Creates one group from selectedIndex, groupCount and questionCount, fills it with
     * questionCount default questions, and refreshes the list. Titles continue the running
     * numbering: countQuestions is evaluated before the group is added, so with 12 existing
     * questions a group of 3 gets titles 13, 14 and 15.
     */
    private void appendQuestionType() {
        LianxiPublishQuestionModel item = new LianxiPublishQuestionModel();
        item.setType_name(StoragePaths.questionTypeNames[selectedIndex]);
        item.setType_id(StoragePaths.optionNumbers[selectedIndex]);
        item.setType_number(groupCount);

        List<LianxiPublishQuestionModel.QuestionModel> questions = new ArrayList<>();
        for (int i = 0; i < questionCount; i++) {
            LianxiPublishQuestionModel.QuestionModel question = new LianxiPublishQuestionModel
                    .QuestionModel();
            question.setChild(new ArrayList<LianxiPublishQuestionModel.QuestionChildModel>());
            question.setWeike("");
            question.setTitle("" + (countQuestions() + i + 1));
            question.setIsShow(true);
            question.setRole(0);
            question.setIsChecked(false);

            // Type 1 gets four unmarked answers labelled from the first four optionLabels; type 2
            // gets two unmarked answers with text "1" and "0"; types 3 and 4 get an empty list.
            // Any other id leaves the answer unset.
            switch (questionTypeId) {
                case 1:
                    List<LianxiPublishQuestionModel.AnswerModel> choices = new ArrayList<>();
                    for (int k = 0; k < 4; k++) {
                        LianxiPublishQuestionModel.AnswerModel choice = new
                                LianxiPublishQuestionModel.AnswerModel();
                        choice.setIs_answer(0);
                        choice.setText(StoragePaths.optionLabels[k]);
                        choices.add(choice);
                    }
                    question.setAnswer(choices);
                    break;
                case 2:
                    List<LianxiPublishQuestionModel.AnswerModel> decisions = new ArrayList<>();
                    for (int k = 0; k < 2; k++) {
                        LianxiPublishQuestionModel.AnswerModel decision = new
                                LianxiPublishQuestionModel.AnswerModel();
                        decision.setIs_answer(0);

                        if (k == 0) {
                            decision.setText("1");
                        } else {
                            decision.setText("0");
                        }
                        decisions.add(decision);
                    }
                    question.setAnswer(decisions);
                    break;
                case 3:
                case 4:
                    question.setAnswer(new ArrayList<LianxiPublishQuestionModel.AnswerModel>());
                    break;
            }

            questions.add(question);
        }

        item.setQuestionList(questions);
        questionModels.add(item);

        refreshQuestionList();
    }

    /**
     * Request 1 replaces the edited group at type_number - 1, so type_number must stay the group's
     * 1-based position. Request 2 replaces the whole list and resyncs groupCount and the confirm
     * icon. Results that are not RESULT_OK, or that carry no data, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1: // 大题页面返回题目最新值
                    LianxiPublishQuestionModel model = (LianxiPublishQuestionModel) data
                            .getSerializableExtra("model");

                    int pos = model.getType_number();
                    questionModels.set(pos - 1, model);
                    adapter.notifyDataSetChanged();
                    break;
                case 2: // 题型页面返回题目最新值
                    // Empties the old list object, which the adapter still holds until setGroups
                    // installs the new one.
                    questionModels.clear();
                    questionModels = (List<LianxiPublishQuestionModel>) data
                            .getSerializableExtra("lists");
                    groupCount = questionModels.size();

                    adapter.setGroups(questionModels);
                    adapter.notifyDataSetChanged();

                    if (countQuestions() <= 0 && groupCount <= 0) {
                        getRightIcon().setVisibility(View.GONE);
                    } else {
                        getRightIcon().setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Binds the inline add form in the list footer: four type radios, a name field, a number
     * field, and first-add, add and cancel buttons. A radio choice writes the activity's type
     * fields, and edits to either text field re-evaluate whether the add buttons are enabled.
     */
    class AddQuestionFooter implements View.OnClickListener {
        private LinearLayout footerContainer;
        private LinearLayout addQuestionContainer;

        private RadioButton typeOneRadio, typeTwoRadio, typeThreeRadio, typeFourRadio;
        private EditText nameEdit;
        private TextView numberText;
        private Button firstAddButton;
        private Button cancelButton;
        private Button addButton;
        private Context context;

        private boolean enabled = true;

        public AddQuestionFooter(View footer, Context context) {
            this.context = context;

            footerContainer = (LinearLayout) footer.findViewById(R.id.ll_foot_view);
            addQuestionContainer = (LinearLayout) footer.findViewById(R.id.ll_add_question);

            typeOneRadio = (RadioButton) footer.findViewById(R.id.rb_one);
            typeTwoRadio = (RadioButton) footer.findViewById(R.id.rb_two);
            typeThreeRadio = (RadioButton) footer.findViewById(R.id.rb_three);
            typeFourRadio = (RadioButton) footer.findViewById(R.id.rb_four);

            nameEdit = (EditText) footer.findViewById(R.id.tv_question_name);
            numberText = (TextView) footer.findViewById(R.id.tv_question_num);

            firstAddButton = (Button) footer.findViewById(R.id.bt_add_question_first);
            addButton = (Button) footer.findViewById(R.id.bt_add_question);
            cancelButton = (Button) footer.findViewById(R.id.bt_add_question_cancel);

            addButton.setOnClickListener(this); // 初始状态给按钮加监听
            firstAddButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

            // 初始状态，数目为空
            numberText.setText("");

            // Matches no radio id, so this only unchecks all four radios; it runs before their
            // listeners are attached.
            selectType(0);
            typeOneRadio.setOnCheckedChangeListener(new CompoundButton
                    .OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // Only the checked transition acts; the unchecking that selectType applies to
                    // the other radios reaches these listeners with false and is ignored.
                    if (checked) {
                        selectType(compoundButton.getId());
                    }
                }
            });

            typeTwoRadio.setOnCheckedChangeListener(new CompoundButton
                    .OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked) {
                        selectType(compoundButton.getId());
                    }
                }
            });

            typeThreeRadio.setOnCheckedChangeListener(new CompoundButton
                    .OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked) {
                        selectType(compoundButton.getId());
                    }
                }
            });

            typeFourRadio.setOnCheckedChangeListener(new CompoundButton
                    .OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked) {
                        selectType(compoundButton.getId());
                    }
                }
            });

            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Both buttons are re-evaluated because either one may be the visible add
                    // button.
                    updateButtonState(firstAddButton);
                    updateButtonState(addButton);
                }
            });

            numberText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    updateButtonState(firstAddButton);
                    updateButtonState(addButton);
                }
            });
        }

        /**
         * Both add buttons run the same checks and append, and the confirm icon appears once any
         * question exists. Cancel collapses the form through the activity's current footer binding
         * and brings back the add bar.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_add_question_first:
                    addQuestions();
                    if (countQuestions() > 0) {
                        getRightIcon().setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.bt_add_question:
                    addQuestions();
                    if (countQuestions() > 0) {
                        getRightIcon().setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.bt_add_question_cancel:
                    addQuestionFooter.footerContainer.setVisibility(View.GONE);

                    addQuestionLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * Unchecks all four radios, then checks the one whose id was passed, copies its index into
         * the shared type fields and puts its label in the name field; for example, rb_three sets
         * selectedIndex to 2. Any other id leaves only the radios cleared.
         */
        private void selectType(int checkId) {
            typeOneRadio.setChecked(false);
            typeTwoRadio.setChecked(false);
            typeThreeRadio.setChecked(false);
            typeFourRadio.setChecked(false);
            switch (checkId) {
                case R.id.rb_one:
                    typeOneRadio.setChecked(true);
                    questionTypeName = StoragePaths.questionTypeNames[0];
                    questionTypeId = StoragePaths.optionNumbers[0];
                    selectedIndex = 0;
                    nameEdit.setText(typeOneRadio.getText());
                    break;
                case R.id.rb_two:
                    typeTwoRadio.setChecked(true);
                    questionTypeName = StoragePaths.questionTypeNames[1];
                    questionTypeId = StoragePaths.optionNumbers[1];
                    selectedIndex = 1;
                    nameEdit.setText(typeTwoRadio.getText());
                    break;
                case R.id.rb_three:
                    typeThreeRadio.setChecked(true);
                    questionTypeName = StoragePaths.questionTypeNames[2];
                    questionTypeId = StoragePaths.optionNumbers[2];
                    selectedIndex = 2;
                    nameEdit.setText(typeThreeRadio.getText());
                    break;
                case R.id.rb_four:
                    typeFourRadio.setChecked(true);
                    questionTypeName = StoragePaths.questionTypeNames[3];
                    questionTypeId = StoragePaths.optionNumbers[3];
                    selectedIndex = 3;
                    nameEdit.setText(typeFourRadio.getText());
                    break;
            }
        }

        /**
         * Enables a button and styles it as on only when the name, the number and the type name
         * are all non-empty and the number parses above zero; the parse comes last, so an empty
         * number never reaches it.
         */
        private void updateButtonState(Button button) {
            if (TextUtils.isEmpty(nameEdit.getText()) || TextUtils.isEmpty(numberText.getText()) ||
                    TextUtils.isEmpty(questionTypeName) || Integer.parseInt(numberText.getText()
                    .toString()) <= 0) {
                button.setClickable(false);
                button.setBackground(context.getResources().getDrawable(R.drawable.bg_add_question_off));
                button.setTextColor(context.getResources().getColor(R.color.index_buttom_text_color));
            } else {
                AppLogger.logDebug(questionTypeName);
                button.setClickable(true);
                button.setBackground(context.getResources().getDrawable(R.drawable.bg_add_question_on));
                button.setTextColor(context.getResources().getColor(R.color.white));
            }
        }

        /**
         * Applies the same limits as the count dialog, in this order: 200 total reached, 30
         * groups, an empty entry or "0", more than 100, then a new total over 200.
         * isQuestionLimitReached runs first and refreshes totalQuestionCount, which the last check
         * reads.
         */
        private void addQuestions() {
            if (isQuestionLimitReached()) {
                ToastUtils.show(questionListView, "题目总数已满200，不能再添加题目");
            } else if (groupCount == 30) {
                ToastUtils.show(questionListView, "大题最多能设置30题");
            } else if (TextUtils.isEmpty(numberText.getText().toString()) || "0".equals
                    (numberText.getText().toString())) {
                ToastUtils.show(addOneButton, "请输入题目数量");
            } else {
                if (Integer.parseInt(numberText.getText().toString()) > 100) {
                    ToastUtils.show(addOneButton, "每大题下的题目数量最多为100，请重新选择");
                } else if (totalQuestionCount + Integer.parseInt(numberText.getText().toString()) > 200) {
                    ToastUtils.show(addOneButton, "题目数量总和不能超过200题");
                } else {
                    // 累计数目不能超过200
                    questionCount = Integer.parseInt(numberText.getText().toString());
                    ++groupCount;

                    appendQuestionType();
                }
            }
        }
    }

    /**
     * True once countQuestions reports 200 or more; calling it also refreshes totalQuestionCount.
     */
    private boolean isQuestionLimitReached() {
        return countQuestions() >= 200;
    }

    /**
     * Counts a childless question as 1 and a question with children as its child count; for
     * example, questions with 0, 3 and 0 children give 1 + 3 + 1 = 5. Returns 0 as soon as it
     * meets a group with a null question list, and stores the count in totalQuestionCount.
     */
    private int countQuestions() {
        totalQuestionCount = 0;
        for (int i = 0; i < questionModels.size(); i++) {
            if (questionModels.get(i).getQuestionList() == null) {
                return 0;
            }
            for (int j = 0; j < questionModels.get(i).getQuestionList().size(); j++) {
                if (questionModels.get(i).getQuestionList().get(j).getChild() == null
                        || questionModels.get(i).getQuestionList().get(j).getChild().size() == 0) {
                    totalQuestionCount++;
                } else {
                    for (int k = 0; k < questionModels.get(i).getQuestionList().get(j).getChild()
                            .size(); k++) {
                        totalQuestionCount++;
                    }
                }
            }
        }
        return totalQuestionCount;
    }
}
