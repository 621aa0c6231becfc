/*
 * Lets the user rename a question type and add new top-level questions or child questions to it,
 * then hands the edited model back to the caller. The model arrives as a serializable intent
 * extra, and one display group is built for each item that is not a child question. A recycler
 * lists those groups. Tapping the add row or a group opens a count picker. Each pick either
 * appends groups or raises one group's count, and inserts blank items into the model's item list
 * so that the items of one group stay next to each other. The done button writes the title back
 * and returns the model with RESULT_OK.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.QuestionAnswerModel;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_change_question_title)
public class SetQuestionChangeActivity extends BaseActivity {

    @ViewById(R.id.change_question_title_edit)
    EditText titleEdit;

    @ViewById(R.id.add_question_lt)
    RelativeLayout addQuestionLayout;

    @ViewById(R.id.add_question_count_tv)
    TextView addQuestionCountView;

    @ViewById(R.id.add_child_question_recyclerview)
    RecyclerView childQuestionRecycler;

    /**
     * Labels for choice-type answers; only the first four are used when a new item is built.
     */
    private static final String[] OPTION_LABELS = new String[]{"A", "B", "C", "D", "E", "F"};


    /**
     * Set during init from the item list size.
     */
    private int initialQuestionCount = 0;
    /**
     * Count from the most recent picker selection; it stays 0 until the user has picked at least
     * once, which menuClick checks.
     */
    private int newQuestionCount = 0;
    /**
     * Offset from the launching intent; added to the item list size to give each new top-level
     * item its own group position.
     */
    private int lastTypeCount;
    private String typeName;
    private int typeId;
    private String questionTitleNo;
    /**
     * Holds the last group created by addGroups.
     */
    private QuestionGroup currentGroup;
    /**
     * One entry per recycler row, in display order; index i is matched to the i-th distinct group
     * position when getItemCount runs.
     */
    private List<QuestionGroup> groups = new ArrayList<>();
    private int topLevelCount;
    /**
     * Row label pattern; %1$s receives the group's added-question count.
     */
    private String questionTitleFormat = "新增 %1$s题";
    ArrayList<String> countOptions = new ArrayList<>();
    private boolean isChildEditing;
    /**
     * Recycler row whose count a child pick increases; it is only meaningful while isChildEditing
     * is true.
     */
    private int selectedGroupIndex;
    private int totalItemCount = 0;
    private QuestionAnswerModel typeModel;
    private BaseAdapter adapter;
    private com.bigkoo.pickerview.OptionsPickerView<String> countPicker;


    /**
     * Top-level count at load, so the add row can show how many groups were added, not the total.
     */
    private int originalTopCount;


    @AfterViews
    void initViews() {
        setCenterTitle("修改");
        setRightIcon("完成");

        typeModel = (QuestionAnswerModel) getIntent().getSerializableExtra("bigTypeLists");
        lastTypeCount = getIntent().getIntExtra("lasttypeCount", 0);
        // Both counters start from the same list size.
        totalItemCount = typeModel.getQuestionItemModels().size();
        initialQuestionCount = typeModel.getQuestionItemModels().size();
        typeName = typeModel.getQuestionTitleModel().getTypeName();
        typeId = typeModel.getQuestionTitleModel().getTypeId();
        questionTitleNo = typeModel.getQuestionTitleModel().getQuestionTitleNo();


        // A parent of existing children counts here only if it is not itself flagged as a child
        // question.
        for (int i = 0; i < typeModel.getQuestionItemModels().size(); i++) {
            if (!typeModel.getQuestionItemModels().get(i).isChildQuestion()) {
                topLevelCount += 1;
            }
        }
        originalTopCount = topLevelCount;
        titleEdit.setText(typeName);
        titleEdit.addTextChangedListener(new TitleLengthWatcher());

        setupPicker();
        // Builds one group for each existing top-level item, numbered from 1.
        addGroups(0, topLevelCount);

    }

    /**
     * Appends groups for indices start to end-1 with count 0 and a 1-based number, then creates
     * the adapter or refreshes it.
     */
    private void addGroups(int start, int end) {
        for (int i = start; i < end; i++) {
            currentGroup = new QuestionGroup();
            currentGroup.setCount(0);
            currentGroup.setNumber(i + 1);
            groups.add(currentGroup);
        }
        setupRecycler();
    }

    /**
     * Done button: refuses to finish until at least one count has been picked; otherwise it copies
     * the edited title into the model and returns it as the "bigTypeLists" result.
     */
    @Override
    public void menuClick(View view) {


        if (newQuestionCount == 0) {
            ToastUtils.showToast(titleEdit, "请先选择新增题目数量");
        } else {
            typeModel.getQuestionTitleModel().setTypeName(titleEdit.getText().toString());
            Intent intent = new Intent();
            intent.putExtra("bigTypeLists", typeModel);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void backClick(View view) {
        super.backClick(view);
    }

    private void setupPicker() {
        // One picker instance is reused; showPicker refills its options before each show.
        countPicker = new com.bigkoo.pickerview.OptionsPickerView<>(this);
        countPicker.setOnoptionsSelectListener(new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The option list holds "1".."n", so the text at the picked index is the count
                // itself.
                newQuestionCount = Integer.parseInt(countOptions.get(options1));

                if (!isChildEditing) {
                    // 新增大题时在已有分组后追加
                    addGroups(groups.size(), groups.size() + newQuestionCount);
                    // For example, with 3 original groups and picks of 2 and then 1, the label
                    // reads "3题".
                    addQuestionCountView.setText((groups.size() - originalTopCount) + "题");
                } else {
                    // 新增子题：只更新当前选中分组的 count（累加）
                    groups.get(selectedGroupIndex).setCount(groups.get(selectedGroupIndex).getCount() + newQuestionCount);
                    adapter.notifyItemChanged(selectedGroupIndex);
                }

                // 往 typeModel 里添加新题目
                for (int i = 0; i < newQuestionCount; i++) {
                    // A child item goes into the selected group's position. A new top-level item
                    // uses lastTypeCount plus the current list size, which grows by one on each
                    // pass: with an offset of 10 and 3 items, three picks give 13, 14 and 15.
                    addItemModel(isChildEditing, isChildEditing ? groups.get(selectedGroupIndex).getGroupPosition() : lastTypeCount + typeModel.getQuestionItemModels().size());
                }
            }
        });
    }


    /**
     * Builds a blank item whose answers depend on typeId, then places it right after the last item
     * that shares its group position. The item is appended at the end when the group is last or
     * not present.
     */
    private void addItemModel(boolean isChild, int groupPosition) {

        QuestionAnswerModel.QuestionItemModel model = new QuestionAnswerModel.QuestionItemModel();
        model.setTitle("");
        model.setKnowledge("");
        model.setAbility("");
        model.setIsChecked(false);
        model.setIsChildQuestion(isChild);
        model.setGroupPosition(groupPosition);

        // Type 1 gets four unmarked options A–D; type 2 gets two, "√" then "X"; types 3 and 4 get
        // an empty list; other types leave the answer unset.
        switch (typeId) {
            case 1: {
                List<QuestionAnswerModel.XuanzeAnswerModel> answers = new ArrayList<>();
                for (int i = 0; i < 4; i++) {
                    QuestionAnswerModel.XuanzeAnswerModel a = new QuestionAnswerModel.XuanzeAnswerModel();
                    a.setIs_answer(0);
                    a.setText(OPTION_LABELS[i]);
                    answers.add(a);
                }
                model.setAnswer(answers);
                break;
            }
            case 2: {
                List<QuestionAnswerModel.XuanzeAnswerModel> answers2 = new ArrayList<>();
                for (int i = 0; i < 2; i++) {
                    QuestionAnswerModel.XuanzeAnswerModel answer3 = new QuestionAnswerModel.XuanzeAnswerModel();
                    if (i == 1) {
                        answer3.setText("X");
                    } else {
                        answer3.setText("√");
                    }
                    answer3.setIs_answer(0);
                    answers2.add(answer3);
                }
                model.setAnswer(answers2);
                break;
            }
            case 3:
            case 4:
                model.setAnswer(new ArrayList<QuestionAnswerModel.XuanzeAnswerModel>());
                break;
        }

        int lastChildIdx = -1;
        int lastChildPosition = -1;
        int childCountInGroup = 0;
        boolean groupSeenBefore = false;
        int insertPos;

        // Scans for the first run of items with this group position. When the run ends before the
        // list does, the new item takes the child position of the run's last item plus one. For
        // example, positions [0,0,1] with group 0 give lastChildIdx 1.
        for (int i = 0; i < typeModel.getQuestionItemModels().size(); i++) {
            if (groupPosition == typeModel.getQuestionItemModels().get(i).getGroupPosition()) {
                childCountInGroup++;
                groupSeenBefore = true;
            } else if (groupSeenBefore && groupPosition != typeModel.getQuestionItemModels().get(i).getGroupPosition()) {
                lastChildIdx = i - 1;
                lastChildPosition = typeModel.getQuestionItemModels().get(lastChildIdx).getChildPosition();
                model.setChildPosition(lastChildPosition + 1);
                break;
            }
        }

        // A group with one existing item gains its first child here, so that lone item is flagged
        // too. For example, positions [0,0,1] with group 1 mark index 2, the last item.
        if (childCountInGroup == 1) {
            // 分组里只有父题：把父题标记为 isChildQuestion
            typeModel.getQuestionItemModels().get(lastChildIdx != -1 ? lastChildIdx : typeModel.getQuestionItemModels().size() - 1).setIsChildQuestion(true);
        }
        // Reached when the group was the final run or was not found. The new item takes the last
        // item's child position plus one, so the list must hold at least one item here.
        if (lastChildPosition == -1) {
            // 当前分组是最后一个分组，直接追加
            insertPos = typeModel.getQuestionItemModels().get(typeModel.getQuestionItemModels().size() - 1).getChildPosition() + 1;
            model.setChildPosition(insertPos);
            typeModel.getQuestionItemModels().add(model);
        } else if (lastChildIdx != -1) {
            // 插入到该分组最后一题之后
            typeModel.getQuestionItemModels().add(lastChildIdx + 1, model);
        }
    }

    /**
     * Each group with count 0 uses 1 slot, and any other group uses its count. For example, counts
     * [0,3,0] use 5 slots and offer 1 to 95; with 100 or more used the picker gets no options.
     */
    private void showPicker() {
        countOptions.clear();
        int usedQuestions = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getCount() == 0) {
                usedQuestions++;
            } else {
                usedQuestions += groups.get(i).getCount();
            }
        }

        int remaining = 100 - usedQuestions;
        for (int i = 1; i <= remaining; i++) {
            countOptions.add(String.valueOf(i));
        }
        countPicker.setPicker(countOptions);
        countPicker.show();
    }

    @Click(R.id.add_question_lt)
    void onAddQuestionClick(View view) {
        // Resets child mode so the next pick appends top-level groups rather than growing a
        // selected one.
        if (view.getId() == R.id.add_question_lt) {
            isChildEditing = false;
            showPicker();
        }
    }

    /**
     * Creates the adapter and layout only on the first call; later calls just refresh all rows.
     */
    void setupRecycler() {
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_add_child_question;
                }

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    TextView numberTv = (TextView) holder.getView(R.id.question_number_tv);
                    TextView countTv = (TextView) holder.getView(R.id.question_count_tv);
                    numberTv.setText(groups.get(position).getNumber() + ".");
                    countTv.setText(String.format(questionTitleFormat, groups.get(position).getCount()));
                }

                @Override
                public int getItemCount() {
                    // Besides giving the row count, this walk assigns group positions to groups in
                    // list order. For example, items at positions [5,5,6,7] set groups 0, 1 and 2
                    // to 5, 6 and 7. Distinct positions beyond groups.size() are ignored. Because
                    // the picker reads getGroupPosition, it relies on this running first.
                    int groupIdx = -1;
                    int lastPos = Integer.MIN_VALUE;
                    for (int i = 0; i < typeModel.getQuestionItemModels().size(); i++) {
                        int pos = typeModel.getQuestionItemModels().get(i).getGroupPosition();
                        if (pos != lastPos && ++groupIdx < groups.size()) {
                            groups.get(groupIdx).setGroupPosition(pos);
                        }
                        lastPos = pos;
                    }
                    return groups.size();
                }
            };

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            childQuestionRecycler.setLayoutManager(layoutManager);
            childQuestionRecycler.setHasFixedSize(true);
            childQuestionRecycler.setAdapter(adapter);
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // A row tap switches the picker into child mode for that group.
                    isChildEditing = true;
                    selectedGroupIndex = position;
                    showPicker();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Display row for one top-level question: number is the 1-based label, count is the child
     * questions added in this screen, and groupPosition is filled in by the adapter's
     * getItemCount.
     */
    private class QuestionGroup {
        private int number;
        private int count;
        private int groupPosition;

        public int getGroupPosition() {
            return groupPosition;
        }

        public void setGroupPosition(int groupPosition) {
            this.groupPosition = groupPosition;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }

    /**
     * Caps the title at 50 characters: text pasted or typed past the limit is cut back, a toast is
     * shown, and the cursor is put back where it was.
     */
    private class TitleLengthWatcher implements TextWatcher {
        private CharSequence s;

        private TitleLengthWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Stores the text reference from before the edit; afterTextChanged reads its length.
            this.s = charSequence;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (this.s.length() > 50) {
                ToastUtils.showToast(titleEdit, "你输入的字数超过了50个限制");
                // Trims the Editable and then sets it as the text again. The selection is read
                // first so the cursor can be restored after setText.
                editable.delete(50, editable.length());
                int tempSelection = titleEdit.getSelectionStart();
                titleEdit.setText(editable);
                titleEdit.setSelection(tempSelection);
            }
        }
    }
}
