/*
 * Builds the question groups of a daily practice in three modes: an add panel (type and item
 * count), an expandable answer list, and a scoring view. The working list is groups. After every
 * add, delete or edit, renumber realigns the group numbers and item positions. syncScoreModels
 * rebuilds scoreModels from groups and keeps earlier scores by position. showMode is the one
 * switch that sets view visibility and refreshes the data for the chosen mode. menuClick checks
 * that every choice and true/false item has a marked answer, fixes default scores, and returns the
 * score models, question count and total score as the activity result.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.LianXiFufenAdapter;
import cn.alvarel.alvarel2bv3.adapter.QuestionSetAdapter;
import cn.alvarel.alvarel2bv3.response.LianxiPublishQuestionModel;
import cn.alvarel.alvarel2bv3.response.QuestionAnswerModel;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.androidannotations.annotations.EActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 日常练习设置题目：添加大题（题型、题数）、设置答案、编辑删除、修改大题、赋分
 */
@EActivity(R.layout.activity_set_question)
public class LianXiPublishSetQuestionActivity extends BaseActivity {

    /**
     * Mode values understood by showMode. At any moment exactly one of the list, scoring or add
     * panels is visible.
     */
    private static final int MODE_ANSWER = 0;
    private static final int MODE_FUFEN = 1;
    private static final int MODE_ADD = 2;
    /**
     * Request code for the group-change screen. Its result replaces the group at changingIndex.
     */
    private static final int REQUEST_CHANGE = 1;
    /**
     * Cap on the total number of items over all groups, child items included. Both the + stepper
     * and addGroup enforce it.
     */
    private static final int MAX_QUESTIONS = 100;
    /**
     * Indexed by typeId - 1. selectType only produces typeIds 1 to 4, so every lookup stays in
     * range: 1 is choice, 2 true/false, 3 fill-in, 4 open answer.
     */
    private static final String[] TYPE_NAMES = {"选择题", "判断题", "填空题", "解答题"};
    /**
     * Options created for each new choice item. Each starts unmarked (is_answer 0).
     */
    private static final String[] OPTION_LETTERS = {"A", "B", "C", "D"};

    RelativeLayout setLayout;
    LinearLayout addQuestionLayout;
    TextView fufenText;
    LinearLayout topBar;
    LinearLayout cancelLine;
    RadioButton xuanzeRadio;
    RadioButton panduanRadio;
    RadioButton tiankRadio;
    RadioButton jiedaRadio;
    TextView questionDeleteView;
    TextView questionNumView;
    TextView questionAddView;
    RecyclerView fufenList;
    RecyclerView fufenScoreList;
    Button addQuestionButton;
    MultiStateView multiStateView;
    ExpandableListView questionListView;
    Button fufenModeButton;
    Button answerModeButton;
    Button editButton;
    Button addButton;

    /**
     * One QuestionAnswerModel per group, in display order; index + 1 is the group number. After
     * syncScoreModels, scoreModels holds one entry per group at the same index.
     */
    private List<QuestionAnswerModel> groups = new ArrayList<>();
    private List<LianxiPublishQuestionModel> scoreModels = new ArrayList<>();
    private QuestionSetAdapter questionAdapter;
    private int mode;
    private boolean managing;
    /**
     * Mirrors the adapter's selection count. deleteChecked does nothing while it is 0.
     */
    private int checkedCount;
    /**
     * addTypeId and addCount are the add panel's current type and item count. addCount is reset to
     * 1 each time add mode is shown.
     */
    private int addTypeId = 1;
    private int addCount = 1;
    /**
     * Index of the group sent to the change screen. A valid result is written back at this index.
     */
    private int changingIndex;

    void initAfterViews() {
        setCenterTitle("设置题目");
        setRightIcon("完成");
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

        // The adapter works on this same groups list, so any mutation here appears after
        // notifyDataSetChanged.
        questionAdapter = new QuestionSetAdapter(this, groups);
        questionAdapter.setSelectionListener(new QuestionSetAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int count) {
                checkedCount = count;
                // The edit button doubles as the delete button while managing. Its label carries
                // the count, e.g. "删除(3)".
                editButton.setText("删除(" + count + ")");
            }
        });
        questionAdapter.setChangeTitleListener(new QuestionSetAdapter.ChangeTitleListener() {
            @Override
            public void onChangeTitle(int position) {
                changingIndex = position;
                Intent intent = new Intent(LianXiPublishSetQuestionActivity.this, SetQuestionChangeActivity_.class);
                intent.putExtra("bigTypeLists", groups.get(position));
                // Passes how many top-level (non-child) items come before this group. For the
                // first group this is 0.
                intent.putExtra("lasttypeCount", countTopQuestions(position));
                startActivityForResult(intent, REQUEST_CHANGE);
            }
        });
        questionListView.setAdapter(questionAdapter);

        View.OnClickListener typeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType(v.getId());
            }
        };
        xuanzeRadio.setOnClickListener(typeListener);
        panduanRadio.setOnClickListener(typeListener);
        tiankRadio.setOnClickListener(typeListener);
        jiedaRadio.setOnClickListener(typeListener);
        // Starts with the choice type checked, so addTypeId 1 matches the visible radio.
        selectType(R.id.rb_xuanze);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v);
            }
        };
        questionDeleteView.setOnClickListener(clickListener);
        questionAddView.setOnClickListener(clickListener);
        addQuestionButton.setOnClickListener(clickListener);
        cancelLine.setOnClickListener(clickListener);
        fufenModeButton.setOnClickListener(clickListener);
        answerModeButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        questionNumView.setText(String.valueOf(addCount));

        // The page opens on the add panel, since groups starts empty.
        showMode(MODE_ADD);
    }

    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.question_Number_delete:
                // The stepper never goes below 1.
                if (addCount > 1) {
                    addCount--;
                    questionNumView.setText(String.valueOf(addCount));
                }
                break;
            case R.id.question_Number_add:
                // Uses >= so the stepper stops where addGroup's > check would still pass. With 95
                // items already present, addCount can rise to 5, since 4 + 95 = 99 < 100. The next
                // tap gives 5 + 95 = 100, which is refused, so 100 items is reachable but never
                // 101.
                if (addCount + countAllQuestions() >= MAX_QUESTIONS) {
                    ToastUtils.show(questionNumView, "最多设置" + MAX_QUESTIONS + "道题目");
                } else {
                    addCount++;
                    questionNumView.setText(String.valueOf(addCount));
                }
                break;
            case R.id.bt_add_question:
                addGroup();
                // Switches to the answer list even when addGroup refused the group with a toast.
                showMode(MODE_ANSWER);
                break;
            case R.id.line_cancle:
                // Cancelling before any group exists leaves the page; otherwise it returns to the
                // answer list.
                if (groups.isEmpty()) {
                    finish();
                } else {
                    showMode(MODE_ANSWER);
                }
                break;
            case R.id.question_btn_fufen:
                if (groups.isEmpty()) {
                    ToastUtils.show(fufenModeButton, "请先添加题目");
                } else {
                    showMode(MODE_FUFEN);
                }
                break;
            case R.id.question_btn_answer:
                showMode(MODE_ANSWER);
                break;
            case R.id.question_btn_bianji:
                // The first tap enters selection mode on the answer list. The second tap deletes
                // the checked items and leaves selection mode. With no groups the first tap does
                // nothing.
                if (managing) {
                    deleteChecked();
                    setManaging(false);
                } else if (!groups.isEmpty()) {
                    showMode(MODE_ANSWER);
                    setManaging(true);
                }
                break;
            case R.id.question_btn_add:
                // Selection is cleared before the add panel shows, so no checkbox state carries
                // over.
                setManaging(false);
                showMode(MODE_ADD);
                break;
        }
    }

    /**
     * Radios are checked by hand so exactly one is on. Any id other than the first three falls
     * through to type 4.
     */
    private void selectType(int id) {
        xuanzeRadio.setChecked(id == R.id.rb_xuanze);
        panduanRadio.setChecked(id == R.id.rb_panduan);
        tiankRadio.setChecked(id == R.id.rb_tiank);
        jiedaRadio.setChecked(id == R.id.rb_jieda);
        if (id == R.id.rb_xuanze) {
            addTypeId = 1;
        } else if (id == R.id.rb_panduan) {
            addTypeId = 2;
        } else if (id == R.id.rb_tiank) {
            addTypeId = 3;
        } else {
            addTypeId = 4;
        }
    }

    private void showMode(int newMode) {
        mode = newMode;
        // The answer list shows only in answer mode and the scoring layout only in scoring mode.
        // The add panel's score preview shows only when groups exist. The top bar is hidden while
        // there are no groups.
        questionListView.setVisibility(mode == MODE_ANSWER ? View.VISIBLE : View.GONE);
        setLayout.setVisibility(mode == MODE_FUFEN ? View.VISIBLE : View.GONE);
        fufenScoreList.setVisibility(mode == MODE_FUFEN ? View.VISIBLE : View.GONE);
        addQuestionLayout.setVisibility(mode == MODE_ADD ? View.VISIBLE : View.GONE);
        fufenList.setVisibility(mode == MODE_ADD && !groups.isEmpty() ? View.VISIBLE : View.GONE);
        topBar.setVisibility(groups.isEmpty() ? View.GONE : View.VISIBLE);
        if (mode == MODE_ANSWER) {
            questionAdapter.notifyDataSetChanged();
            // Every group is expanded so all items are visible without tapping.
            for (int i = 0; i < groups.size(); i++) {
                questionListView.expandGroup(i);
            }
        } else if (mode == MODE_FUFEN) {
            // Scores are rebuilt before binding so the adapter sees the current groups. Then the
            // header total is refreshed. The adapter mode string is "1" here and "0" under the add
            // panel.
            syncScoreModels();
            bindFufen(fufenScoreList, "1");
            showTotalScore();
        } else {
            // Each visit to the add panel starts the stepper at 1 again.
            addCount = 1;
            questionNumView.setText(String.valueOf(addCount));
            if (!groups.isEmpty()) {
                syncScoreModels();
                bindFufen(fufenList, "0");
            }
        }
    }

    /**
     * Clears the managed flag and checked state on every group title and item, and zeroes the
     * count in both this activity and the adapter. This way, entering and leaving selection mode
     * both start with nothing selected.
     */
    private void setManaging(boolean value) {
        managing = value;
        checkedCount = 0;
        questionAdapter.setCheckedCount(0);
        for (QuestionAnswerModel group : groups) {
            group.getQuestionTitleModel().setManaged(value);
            group.getQuestionTitleModel().setIsChecked(false);
            for (QuestionAnswerModel.QuestionItemModel item : group.getQuestionItemModels()) {
                item.setIsChecked(false);
            }
        }
        editButton.setText(value ? "删除(0)" : "编辑");
        questionAdapter.notifyDataSetChanged();
    }

    private void deleteChecked() {
        if (checkedCount == 0) {
            return;
        }
        // Walks groups and items backwards so a removal does not shift indices still to be
        // visited. A group whose items are all removed is dropped as a whole.
        for (int i = groups.size() - 1; i >= 0; i--) {
            List<QuestionAnswerModel.QuestionItemModel> items = groups.get(i).getQuestionItemModels();
            for (int j = items.size() - 1; j >= 0; j--) {
                if (items.get(j).isChecked()) {
                    items.remove(j);
                }
            }
            if (items.isEmpty()) {
                groups.remove(i);
            }
        }
        // Numbering is fixed before the view refreshes. When every group is gone, the add panel is
        // shown instead of an empty list.
        renumber();
        if (groups.isEmpty()) {
            showMode(MODE_ADD);
        } else {
            showMode(MODE_ANSWER);
        }
    }

    private void addGroup() {
        // Uses a strict > check: 98 existing items plus addCount 3 is 101, which is refused and
        // nothing is added.
        if (countAllQuestions() + addCount > MAX_QUESTIONS) {
            ToastUtils.show(addQuestionButton, "最多设置" + MAX_QUESTIONS + "道题目");
            return;
        }
        QuestionAnswerModel group = new QuestionAnswerModel();
        QuestionAnswerModel.QuestionTitleModel title = new QuestionAnswerModel.QuestionTitleModel();
        title.setTypeId(addTypeId);
        // For example, typeId 3 reads TYPE_NAMES[2], "填空题".
        title.setTypeName(TYPE_NAMES[addTypeId - 1]);
        // Provisional number only; renumber below sets it again for every group.
        title.setQuestionTitleNo(String.valueOf(groups.size() + 1));
        group.setQuestionTitleModel(title);
        for (int i = 0; i < addCount; i++) {
            group.getQuestionItemModels().add(newItem(addTypeId));
        }
        groups.add(group);
        renumber();
    }

    /**
     * Choice items get options A–D and true/false items get √ and X, all unmarked. Types 3 and 4
     * get an empty answer list. menuClick rejects choice and true/false items until one option is
     * marked.
     */
    private QuestionAnswerModel.QuestionItemModel newItem(int typeId) {
        QuestionAnswerModel.QuestionItemModel item = new QuestionAnswerModel.QuestionItemModel();
        item.setTitle("");
        item.setKnowledge("");
        item.setAbility("");
        item.setIsChecked(false);
        item.setIsChildQuestion(false);
        List<QuestionAnswerModel.XuanzeAnswerModel> answers = new ArrayList<>();
        if (typeId == 1) {
            for (String letter : OPTION_LETTERS) {
                answers.add(newAnswer(letter));
            }
        } else if (typeId == 2) {
            answers.add(newAnswer("√"));
            answers.add(newAnswer("X"));
        }
        item.setAnswer(answers);
        return item;
    }

    private QuestionAnswerModel.XuanzeAnswerModel newAnswer(String text) {
        QuestionAnswerModel.XuanzeAnswerModel answer = new QuestionAnswerModel.XuanzeAnswerModel();
        answer.setText(text);
        answer.setIs_answer(0);
        return answer;
    }

    /**
     * 大题序号与各题的题号（子题沿用所属题号）
     */
    private void renumber() {
        // number runs across all groups and starts at -1, so the first top-level item gets 0. A
        // child item keeps the latest number and counts up from its parent's 0. Items [top, child,
        // child, top] get (0,0), (0,1), (0,2), (1,0). A child before any top-level item is
        // numbered as a top-level item.
        int number = -1;
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).getQuestionTitleModel().setQuestionTitleNo(String.valueOf(i + 1));
            // The child counter restarts at each group, while number carries on from the previous
            // group.
            int child = 0;
            for (QuestionAnswerModel.QuestionItemModel item : groups.get(i).getQuestionItemModels()) {
                if (item.isChildQuestion() && number >= 0) {
                    child++;
                } else {
                    number++;
                    child = 0;
                }
                item.setGroupPosition(number);
                item.setChildPosition(child);
            }
        }
    }

    /**
     * Counts non-child items in groups [0, endGroup). Child items are not counted as separate
     * questions.
     */
    private int countTopQuestions(int endGroup) {
        int count = 0;
        for (int i = 0; i < endGroup; i++) {
            for (QuestionAnswerModel.QuestionItemModel item : groups.get(i).getQuestionItemModels()) {
                if (!item.isChildQuestion()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts every item, children included. This is the figure checked against MAX_QUESTIONS.
     */
    private int countAllQuestions() {
        int count = 0;
        for (QuestionAnswerModel group : groups) {
            count += group.getQuestionItemModels().size();
        }
        return count;
    }

    /**
     * 由当前题目生成赋分模型，已有的分数按位置保留
     */
    private void syncScoreModels() {
        // Each group becomes one model carrying its type and 1-based number. Top-level items
        // become QuestionModels, and child items attach to the most recent one.
        List<LianxiPublishQuestionModel> models = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            QuestionAnswerModel group = groups.get(i);
            LianxiPublishQuestionModel model = new LianxiPublishQuestionModel();
            model.setType_id(group.getQuestionTitleModel().getTypeId());
            model.setType_name(group.getQuestionTitleModel().getTypeName());
            model.setType_number(i + 1);
            // The old model is matched by group index only. A parent score carries over only when
            // the old model at that index has the same type id and enough questions. After a group
            // is removed or retyped, the affected scores start over.
            LianxiPublishQuestionModel old = i < scoreModels.size() ? scoreModels.get(i) : null;
            LianxiPublishQuestionModel.QuestionModel parent = null;
            LianxiPublishQuestionModel.QuestionModel oldParent = null;
            for (QuestionAnswerModel.QuestionItemModel item : group.getQuestionItemModels()) {
                // parent is reset for each group, so a child item that opens a group is treated as
                // a new question.
                if (item.isChildQuestion() && parent != null) {
                    LianxiPublishQuestionModel.QuestionChildModel child = new LianxiPublishQuestionModel.QuestionChildModel();
                    child.setAnswer(toAnswers(item));
                    int childIndex = parent.getChild().size();
                    // Child scores are carried by their position under the old parent. New
                    // children get the type default: 3 for types 1–3 and 5 for type 4.
                    if (oldParent != null && childIndex < oldParent.getChild().size()) {
                        child.setScore(oldParent.getChild().get(childIndex).getScore());
                    }
                    if (TextUtils.isEmpty(child.getScore())) {
                        child.setScore(String.valueOf(defaultScore(model.getType_id())));
                    }
                    parent.getChild().add(child);
                } else {
                    parent = new LianxiPublishQuestionModel.QuestionModel();
                    parent.setAnswer(toAnswers(item));
                    int index = model.getQuestionList().size();
                    oldParent = old != null && old.getType_id() == model.getType_id() && index < old.getQuestionList().size()
                            ? old.getQuestionList().get(index) : null;
                    if (oldParent != null) {
                        parent.setScore(oldParent.getScore());
                    }
                    model.getQuestionList().add(parent);
                }
            }
            // The question list is also set as the model's sub-items, so the expandable adapter
            // shows questions under their group.
            model.setSubItems(model.getQuestionList());
            models.add(model);
        }
        // scoreModels is replaced with a new list, so every adapter bound earlier still holds the
        // old one. That is why bindFufen runs after each sync.
        scoreModels = models;
    }

    private List<LianxiPublishQuestionModel.AnswerModel> toAnswers(QuestionAnswerModel.QuestionItemModel item) {
        List<LianxiPublishQuestionModel.AnswerModel> answers = new ArrayList<>();
        if (item.getAnswer() != null) {
            for (QuestionAnswerModel.XuanzeAnswerModel a : item.getAnswer()) {
                LianxiPublishQuestionModel.AnswerModel answer = new LianxiPublishQuestionModel.AnswerModel();
                answer.setText(a.getText());
                answer.setIs_answer(a.getIs_answer());
                answers.add(answer);
            }
        }
        return answers;
    }

    private void bindFufen(RecyclerView recyclerView, String fufenMode) {
        // The top-level adapter items are the group models; expandAll after setAdapter opens their
        // questions.
        List<MultiItemEntity> items = new ArrayList<MultiItemEntity>(scoreModels);
        LianXiFufenAdapter adapter = new LianXiFufenAdapter(this, items, scoreModels, fufenMode);
        // Only onChanged is overridden, so the header total refreshes on notifyDataSetChanged but
        // not on item-range notifications.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showTotalScore();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.expandAll();
    }

    /**
     * Type 4 (open answer) defaults to 5 points; every other type defaults to 3.
     */
    private int defaultScore(int typeId) {
        return typeId > 3 ? 5 : 3;
    }

    /**
     * A question with children scores as the sum of its children, and its own score field is
     * ignored. An empty score counts as the type default. For a type-4 question with children "2"
     * and "", this gives 2 + 5 = 7. A non-numeric score makes Integer.parseInt throw
     * NumberFormatException.
     */
    private int questionScore(int typeId, LianxiPublishQuestionModel.QuestionModel question) {
        if (question.getChild().size() > 0) {
            int score = 0;
            for (LianxiPublishQuestionModel.QuestionChildModel child : question.getChild()) {
                score += TextUtils.isEmpty(child.getScore()) ? defaultScore(typeId) : Integer.parseInt(child.getScore());
            }
            return score;
        }
        return TextUtils.isEmpty(question.getScore()) ? defaultScore(typeId) : Integer.parseInt(question.getScore());
    }

    /**
     * Sums questionScore over every question of every group, using the same defaults the screen
     * shows.
     */
    private int totalScore() {
        int total = 0;
        for (LianxiPublishQuestionModel model : scoreModels) {
            for (LianxiPublishQuestionModel.QuestionModel question : model.getQuestionList()) {
                total += questionScore(model.getType_id(), question);
            }
        }
        return total;
    }

    private void showTotalScore() {
        fufenText.setText("赋分（总分" + totalScore() + "分）");
    }

    @Override
    public void menuClick(View view) {
        // Finishing needs at least one group.
        if (groups.isEmpty()) {
            ToastUtils.show(questionListView, "请先添加题目");
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            int typeId = groups.get(i).getQuestionTitleModel().getTypeId();
            // Only choice (1) and true/false (2) groups are checked for answers; fill-in and
            // open-answer groups pass as they are.
            if (typeId != 1 && typeId != 2) {
                continue;
            }
            for (QuestionAnswerModel.QuestionItemModel item : groups.get(i).getQuestionItemModels()) {
                boolean answered = false;
                for (QuestionAnswerModel.XuanzeAnswerModel answer : item.getAnswer()) {
                    if (answer.getIs_answer() == 1) {
                        answered = true;
                        break;
                    }
                }
                if (!answered) {
                    // Stops at the first item without a marked option. It names that item's group
                    // number converted through Utils.toChineseNumber.
                    ToastUtils.show(questionListView, "第" + Utils.toChineseNumber(i + 1) + "大题有题目未设置答案");
                    return;
                }
            }
        }
        // Rebuilt from the latest groups so any changes made after the last scoring view are
        // included.
        syncScoreModels();
        int count = 0;
        for (LianxiPublishQuestionModel model : scoreModels) {
            for (LianxiPublishQuestionModel.QuestionModel question : model.getQuestionList()) {
                // count tallies top-level questions only; child items do not add to
                // question_count.
                count++;
                if (question.getChild().size() == 0) {
                    // A childless question gets its score written out explicitly, default
                    // included, so the result carries no empty parent scores. Questions with
                    // children keep their own field as it was, and their children are filled in
                    // below.
                    question.setScore(String.valueOf(questionScore(model.getType_id(), question)));
                }
                for (LianxiPublishQuestionModel.QuestionChildModel child : question.getChild()) {
                    if (TextUtils.isEmpty(child.getScore())) {
                        child.setScore(String.valueOf(defaultScore(model.getType_id())));
                    }
                }
            }
        }
        Intent data = new Intent();
        // scoreModels is always the ArrayList built by syncScoreModels, so the cast to
        // Serializable holds.
        data.putExtra("lists", (Serializable) scoreModels);
        data.putExtra("question_count", count);
        // Computed after defaults are filled, so it matches what the scoring header showed.
        data.putExtra("total_score", totalScore());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHANGE && resultCode == RESULT_OK && data != null) {
            QuestionAnswerModel changed = (QuestionAnswerModel) data.getSerializableExtra("bigTypeLists");
            // The index is re-checked so a stale changingIndex cannot write outside the list.
            if (changed != null && changingIndex < groups.size()) {
                groups.set(changingIndex, changed);
                renumber();
                showMode(MODE_ANSWER);
            }
        }
    }
}
