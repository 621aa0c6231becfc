/*
 * Edits one question group: its name, how many new top-level questions to append, and how many
 * sub-questions to add under each row. initViews reads the group and a total from the intent,
 * derives a cap with checkCount, and sets up the title limit, picker and list. Tapping the add row
 * or a list row sets changeChildQuestionCount and calls showPicker, which builds the allowed
 * counts; the picker's listener then resizes the list through adjustQuestions or stores a pending
 * count on the row. menuClick turns pending counts into child questions and returns the group as
 * the result.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.storage.StoragePaths;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.LianxiPublishQuestionModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;

import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_change_question_title)
public class LianxiSetChildQuestionActivity extends BaseActivity {

    @ViewById(R.id.change_question_title_edit)
    EditText titleEdit;
    @ViewById(R.id.add_question_lt)
    RelativeLayout addQuestionLayout;
    @ViewById(R.id.add_question_count_tv)
    TextView questionCountView;
    @ViewById(R.id.add_child_question_recyclerview)
    RecyclerView recyclerView;

    private LianxiPublishQuestionModel model;
    /**
     * Row last tapped in the list; read by the picker in sub-question mode.
     */
    private int selectedPosition;
    private List<LianxiPublishQuestionModel.QuestionModel> questions;
    private BaseAdapter questionAdapter;
    private OptionsPickerView picker;
    /**
     * Picker options as decimal strings "0", "1", ..., so the chosen index parses back to the
     * count.
     */
    ArrayList<String> questionCounts = new ArrayList<>();
    private int addQuestionCount = 0;
    /**
     * Previous top-level pick; adjustQuestions resizes by the difference between it and the new
     * pick.
     */
    private int lastSelectQuestionCount = 0;
    /**
     * True until the first showPicker call finishes; changes both the self-subtraction and the
     * option ranges there.
     */
    private boolean secondSelect = true;
    /**
     * Number of questions the group arrived with; rows after this index were appended here.
     */
    private int oldCount = 0;
    private int selectAddQuestionCount = 0;
    private int selectQuestionCount = 0;
    /**
     * Cap from checkCount, compared against the running count in showPicker.
     */
    private int maxSelectQuestionCount = 0;
    private String questionFormatStr = "新增 %1$s题";
    /**
     * True when the picker edits one row's sub-question count, false when it edits the number of
     * appended questions.
     */
    private boolean changeChildQuestionCount = false;

    @AfterViews
    void initViews() {
        setCenterTitle("修改");
        setRightIcon("确定");
        model = (LianxiPublishQuestionModel) getIntent().getSerializableExtra("model");
        // -1 when the caller passes no "question_count".
        selectQuestionCount = getIntent().getIntExtra("question_count", -1);
        questions = model.getQuestionList();
        if (questions == null)
            questions = new ArrayList<>();
        // Total questions: a row without children counts 1, a row with children counts each child;
        // e.g. rows with 0 and 3 children give 1 + 3 = 4.
        int qCount = 0;
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).getChild() == null || questions.get(i).getChild().size() == 0)
                qCount++;
            else
                qCount += questions.get(i).getChild().size();
        }
        maxSelectQuestionCount = checkCount(qCount);
        // Taken before any question is appended, so later size minus oldCount is the added count.
        oldCount = questions.size();
        titleEdit.setText(model.getType_name());
        titleEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                /** 得到光标开始和结束位置 ,超过最大数后会记录按的位置 **/
                if (temp.length() > 15) {
                    ToastUtils.show(titleEdit, "你输入的字数超过了15个限制");
                    // Cuts the text to its first 15 characters; the cursor is saved before setText
                    // resets it and restored afterwards.
                    s.delete(15, s.length());
                    int tempSelection = titleEdit.getSelectionStart();
                    titleEdit.setText(s);
                    titleEdit.setSelection(tempSelection);
                }
            }
        });
        setupPicker();
        setupAdapter();
    }

    private int checkCount(int qCount){
        int maxSelectQuestionCount = 0;
        // A total of 200 or a current count of 100 allows no more.
        if (selectQuestionCount == 200) {
            maxSelectQuestionCount = 0;
        }else if (qCount == 100){
            maxSelectQuestionCount = 0;
        }else if (selectQuestionCount<=100 && qCount < 100){
            maxSelectQuestionCount = 100;
        }else if (selectQuestionCount >100 && selectQuestionCount - qCount + 100 <= 200){
            maxSelectQuestionCount = 100;
        }else if (selectQuestionCount >100 && selectQuestionCount - qCount + 100 > 200){
            maxSelectQuestionCount = 200 - selectQuestionCount + qCount;
        }else {
            maxSelectQuestionCount = -1;
        }
        return maxSelectQuestionCount;
    }

    @Click(R.id.add_question_lt)
    void onAddQuestionClick(View v) {
        switch (v.getId()) {
            case R.id.add_question_lt:
                // Sends the next pick to the top-level question count, not a row.
                changeChildQuestionCount = false;
                showPicker();
                break;
        }
    }

    @Override
    public void menuClick(View v) {
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            ToastUtils.show(titleEdit, "题型名称不能为空");
            return;
        }
        if(TextUtils.isEmpty(titleEdit.getText().toString())){
            ToastUtils.show(titleEdit, "题型名称不能为空");
            return;
        }
        model.setType_name(titleEdit.getText().toString());
        // Pending sub-question counts become real child questions only here, on confirm.
        for (int i = 0; i < questions.size(); i++){
            for (int j = 0; j < questions.get(i).getAddQuestionCount(); j++){
                questions.get(i).getChild().add(createQuestion(true));
            }
            // Reset so the pending count is not shown or applied again.
            questions.get(i).setAddQuestionCount(0);
        }
        Intent data = new Intent();
        data.putExtra("model", model);
        setResult(RESULT_OK, data);
        finish();
    }

    private void setupPicker() {
        picker = new OptionsPickerView<>(this);
        picker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                if (changeChildQuestionCount){
                    // Stored on the tapped row only; no child is created until menuClick.
                    selectAddQuestionCount = Integer.parseInt(questionCounts.get(options1));
                    questions.get(selectedPosition).setAddQuestionCount(selectAddQuestionCount);
                    questionAdapter.notifyDataSetChanged();
                }else {
                    AppLogger.logVerbose("lastSelectQuestionCount = " + lastSelectQuestionCount);
                    //上次选择的题数
                    lastSelectQuestionCount = addQuestionCount;
                    //这次选择的题数
                    addQuestionCount = Integer.parseInt(questionCounts.get(options1));
                    adjustQuestions(addQuestionCount);
                }
            }
        });
    }

    private void adjustQuestions(int count) {

        // E.g. last 3, new 1: the loop runs for i = 3 and 2, removing the two trailing questions;
        // last 1, new 4 appends three.
        if (count < lastSelectQuestionCount) {
            int first = lastSelectQuestionCount;
            for (int i = first; i > count; i--) {
                questions.remove(questions.size() - 1);
            }
        } else {
            int first = count - lastSelectQuestionCount;
            for (int i = 0; i < first; i++) {
                addQuestion();
            }
        }
        questionAdapter.notifyDataSetChanged();
        // Shows how many questions exist beyond the original ones.
        questionCountView.setText(questions.size() - oldCount + "题");
    }

    private void addQuestion() {
        questions.add(createQuestion(false));
    }

    private LianxiPublishQuestionModel.QuestionModel createQuestion(boolean isEdit) {
        LianxiPublishQuestionModel.QuestionModel qModel = new LianxiPublishQuestionModel.QuestionModel();
        // Fresh question: no pending sub-questions, unchecked, hidden, empty title and weike.
        qModel.setAddQuestionCount(0);
        qModel.setIsChecked(false);
        qModel.setIsShow(false);
        qModel.setTitle("");
        qModel.setWeike("");
        List<LianxiPublishQuestionModel.AnswerModel> answers = new ArrayList<>();
        if (!isEdit)
            answers = new ArrayList<>();
        // Answer layout depends on the group's type id; an id other than 1 to 4 leaves the answer
        // unset.
        switch (model.getType_id()) {
            case 1:
                // Four unmarked choices labelled with the first four entries of
                // StoragePaths.optionLabels.
                for (int j = 0; j < 4; j++) {
                    LianxiPublishQuestionModel.AnswerModel singleModel = new LianxiPublishQuestionModel.AnswerModel();
                    singleModel.setIs_answer(0);
                    singleModel.setText(StoragePaths.optionLabels[j]);
                    answers.add(singleModel);
                }
                qModel.setAnswer(answers);
                break;
            // Two unmarked choices, "√" then "X".
            case 2:
                for (int j = 0; j < 2; j++) {
                    LianxiPublishQuestionModel.AnswerModel singleModel = new LianxiPublishQuestionModel.AnswerModel();
                    singleModel.setIs_answer(0);
                    if (j == 0)
                        singleModel.setText("√");
                    else
                        singleModel.setText("X");
                    answers.add(singleModel);
                }
                qModel.setAnswer(answers);
                break;
            // Types 3 and 4 start with an empty answer list.
            case 3:
            case 4:
                qModel.setAnswer(answers);
                break;
        }
        return qModel;
    }

    private void showPicker() {
        questionCounts.clear();
        int count = 0;
        // Sub-question mode counts every row; top-level mode counts only the original oldCount
        // rows.
        if (changeChildQuestionCount){
            for (int i = 0; i < questions.size(); i++){
                if (questions.get(i).getChild().size() == 0 && questions.get(i).getAddQuestionCount() == 0)
                    count++;
                else
                    count = count + questions.get(i).getChild().size() + questions.get(i).getAddQuestionCount();
            }
        }else {
            for (int i = 0; i < oldCount; i++){
                if (questions.get(i).getChild().size() == 0 && questions.get(i).getAddQuestionCount() == 0)
                    count++;
                else
                    count = count + questions.get(i).getChild().size() + questions.get(i).getAddQuestionCount();
            }
        }
        // After the first show, the tapped row's own current value (its pending count, or 1 if
        // none) is taken out so it is not counted against itself.
        if (selectedPosition < questions.size() && !secondSelect) {
            if (questions.get(selectedPosition).getAddQuestionCount() == 0)
                count --;
            else
                count = count - questions.get(selectedPosition).getAddQuestionCount();
        }
        AppLogger.logVerbose("count = " + count);
        AppLogger.logVerbose("maxSelectQuestionCount = " + maxSelectQuestionCount + " selectQuestionPosition = " + selectedPosition);
        if (changeChildQuestionCount){
            // With no room, a row with children offers only 0; a row without children also offers
            // 1.
            if (maxSelectQuestionCount == 0){
                if (questions.get(selectedPosition).getChild() != null && questions.get(selectedPosition).getChild().size() > 0)
                    questionCounts.add("0");
                else{
                    questionCounts.add("0");
                    questionCounts.add("1");
                }
            }else {
                if (secondSelect) {
                    // On the first show the range reaches one past max - count; later shows stop
                    // at max - count, both inclusive.
                    for (int i = 0; i <= maxSelectQuestionCount - count + 1; i++) {
                        questionCounts.add(String.valueOf(i));
                    }
                } else {
                    for (int i = 0; i <= maxSelectQuestionCount - count; i++) {
                        questionCounts.add(String.valueOf(i));
                    }
                }
            }
        }else {
            if (maxSelectQuestionCount == 0){
                questionCounts.add("0");
            }else {
                // E.g. cap 100 and count 4: the first show offers 0 to 96, later shows 0 to 95. If
                // the cap is below count, no option is added.
                if (secondSelect) {
                    for (int i = 0; i <= maxSelectQuestionCount - count; i++) {
                        questionCounts.add(String.valueOf(i));
                    }
                } else {
                    for (int i = 0; i < maxSelectQuestionCount - count; i++) {
                        questionCounts.add(String.valueOf(i));
                    }
                }
            }
        }
        AppLogger.logVerbose("optionItems size = " + questionCounts.size());
        picker.setPicker(questionCounts);
        // Wrapping is turned on only for lists of seven or more options.
        if (questionCounts.size() < 7)
            picker.setCyclic(false);
        else
            picker.setCyclic(true);
        picker.show();
        secondSelect = false;
    }

    void setupAdapter() {
        // The adapter is built once; later calls only refresh it.
        if (questionAdapter == null) {
            questionAdapter = new BaseAdapter() {

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_add_child_question;
                }

                @Override
                protected void bindItem(BaseViewHolder holder, final int position) {
                    TextView numberTV = (TextView) holder.getView(R.id.question_number_tv);
                    TextView questionCountTV = (TextView) holder.getView(R.id.question_count_tv);
                    numberTV.setText(position + 1 + ".");
                    // Each row shows its pending sub-question count through questionFormatStr.
                    questionCountTV.setText(String.format(questionFormatStr, questions.get(position).getAddQuestionCount()));
                }

                @Override
                public int getItemCount() {
                    // Reads the live list, so additions and removals show after
                    // notifyDataSetChanged.
                    return questions.size();
                }
            };
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            manager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(manager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(questionAdapter);
            questionAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // Marks this row and switches the picker to sub-question mode before opening
                    // it.
                    selectedPosition = pos;
                    changeChildQuestionCount = true;
                    showPicker();
                }
            });
        } else
            questionAdapter.notifyDataSetChanged();
    }
}
