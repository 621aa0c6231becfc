/*
 * Drives a publish screen where exercise questions are grouped by question type in an expandable
 * list, and each group row is followed by a single child row that hosts a nested RecyclerView of
 * that group's questions. Questions may hold sub-questions, shown in a further nested list, and
 * choice-type questions show a grid of answer options. Every adapter reads and changes the same
 * LianxiPublishQuestionModel list in place, so an edit made at any level persists when the outer
 * adapter calls notifyDataSetChanged and all rows are rebound. The editable flag switches between
 * a selection mode, where checkboxes feed a shared checkedCount reported through countListener,
 * and an authoring mode with add-question, add/remove-option and correct-answer controls.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.LianxiPublishQuestionModel;
import cn.alvarel.alvarel2bv3.storage.StoragePaths;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Group rows show the type title, the question count and a group checkbox, and child rows embed a
 * QuestionItemAdapter. Both listeners must be installed through their setters before the user
 * interacts with the list.
 */
public class LianxiPublishSetQuestionAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * The caller's list is kept by reference. Adding questions changes it directly, and every
     * nested adapter holds sub-lists of it.
     */
    private List<LianxiPublishQuestionModel> questionModels;
    /**
     * Called without a null check from the group title icon's click handler, so it must be set
     * before groups are bound in authoring mode.
     */
    private LianxiSetQuestionTypeAdapter.OnGroupTitleClickListener typeListener;
    /**
     * Called without a null check after every checkbox toggle at every level, so it must be set
     * before selection mode is used.
     */
    private LianxiSetQuestionTypeAdapter.OnCountChangedListener countListener;
    /**
     * Running total of selected leaf items across all groups. A question with no sub-questions
     * counts once, while a question with sub-questions counts each selected sub-question instead.
     * Group, question and sub-question handlers adjust it by increments rather than recounting, so
     * it stays accurate only if every selection change goes through those handlers.
     */
    private int checkedCount;

    public void setTypeListener(LianxiSetQuestionTypeAdapter.OnGroupTitleClickListener typeListener) {
        this.typeListener = typeListener;
    }

    public void setCountListener(LianxiSetQuestionTypeAdapter.OnCountChangedListener countListener) {
        this.countListener = countListener;
    }

    /**
     * True shows checkboxes for selection. False shows authoring controls, the add-question footer
     * and tappable answer options. As a Java boolean field it starts false.
     */
    private boolean editable;

    public LianxiPublishSetQuestionAdapter(Context context, List<LianxiPublishQuestionModel> models) {
        this.context = context;
        this.questionModels = models;
    }

    @Override
    public int getGroupCount() {
        // One group per question-type model.
        return questionModels.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child row, and that row holds the RecyclerView listing all
        // of the group's questions.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return questionModels.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Because each group has a single child, childPosition is 0 here and this resolves to the
        // group's first question.
        return questionModels.get(groupPosition).getQuestionList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        final LianxiPublishQuestionModel model = questionModels.get(groupPosition);
        // A fresh row is inflated and its view lookups cached in a holder. A recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_group, parent, false);
            holder.checkButton = (ImageView) convertView.findViewById(R.id.question_group_checkbtn);
            holder.typeText = (TextView) convertView.findViewById(R.id.question_group_type_tv);
            holder.countText = (TextView) convertView.findViewById(R.id.question_group_count_tv);
            holder.selectIcon = (IconTextView) convertView.findViewById(R.id.select_group_icon);
            holder.changeTitleIcon = (IconTextView) convertView.findViewById(R.id.question_group_change_title);

            convertView.setTag(holder);
        }else{
            holder = (GroupHolder) convertView.getTag();
        }

        // Both icons are hidden on every bind, so a recycled row does not keep the state of a
        // previous group.
        holder.selectIcon.setVisibility(View.GONE);
        holder.changeTitleIcon.setVisibility(View.GONE);
        // The title is the type number rendered by Utils.toChineseNumber, then an enumeration
        // comma, then the type name.
        holder.typeText.setText(Utils.toChineseNumber(model.getType_number())+"、"+model.getType_name());
        // Only top-level questions of the group are counted; sub-questions are not included.
        holder.countText.setText(String.format(context.getResources().getString(R.string.count_question_number),model.getQuestionList().size()));

        // Selection mode shows the group checkbox. Otherwise the checkbox is hidden and the title
        // icon gets a listener that reports this group position to typeListener.
        if(editable){
            holder.checkButton.setVisibility(View.VISIBLE);
            holder.changeTitleIcon.setVisibility(View.GONE);
        }else{
            holder.checkButton.setVisibility(View.GONE);
            holder.changeTitleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    typeListener.onGroupTitleClick(groupPosition);
                }
            });
        }

        // The checkbox image follows the model's stored flag, so after a full rebind it reflects
        // changes made from any nested level.
        if(model.isChecked()){
            holder.checkButton.setBackgroundResource(R.mipmap.check_box_check);
        }else{
            holder.checkButton.setBackgroundResource(R.mipmap.check_box_uncheck);
        }

        // Toggles the whole group and passes the new state to every question and sub-question in
        // it. checkedCount changes only for items whose state actually changes.
        holder.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state;
                if(model.isChecked()){
                    model.setIsChecked(false);
                    state = 0;
                }else{
                    model.setIsChecked(true);
                    state = 1;
                }

                // When checking, each unchecked sub-question of a question with sub-questions is
                // checked and counted. A plain question is counted only if it was not already
                // checked. Example: a checked plain question plus a question with 3 sub-questions,
                // 1 of them checked, adds 0 + 2 = 2.
                if(state != 0) {
                    for (int j = 0; j < model.getQuestionList().size(); j++) {
                        if (model.getQuestionList().get(j).getChild().size() != 0){
                            for (int k = 0; k < model.getQuestionList().get(j).getChild().size(); k++) {
                                if (!model.getQuestionList().get(j).getChild().get(k).isChecked()) {
                                    model.getQuestionList().get(j).getChild().get(k).setIsChecked(true);
                                    checkedCount++;
                                }
                            }
                        }else{
                            if (!model.getQuestionList().get(j).isChecked()) {
                                checkedCount++;
                            }
                        }
                        // The question flag is set after the count test above, so that test sees
                        // the question's previous state.
                        model.getQuestionList().get(j).setIsChecked(true);
                    }
                }else{
                    // Unchecking mirrors the checking branch, decrementing once for each item that
                    // was checked.
                    for (int j = 0; j < model.getQuestionList().size(); j++) {
                        if (model.getQuestionList().get(j).getChild().size() != 0){
                            for (int k = 0; k < model.getQuestionList().get(j).getChild().size(); k++) {
                                if (model.getQuestionList().get(j).getChild().get(k).isChecked()) {
                                    model.getQuestionList().get(j).getChild().get(k).setIsChecked(false);
                                    checkedCount--;
                                }
                            }
                        }else{
                            if (model.getQuestionList().get(j).isChecked()) {
                                checkedCount--;
                            }
                        }
                        model.getQuestionList().get(j).setIsChecked(false);
                    }
                }
                // The new total is reported first, then all rows are rebuilt so nested checkboxes
                // show the cascaded state.
                countListener.onCountChanged(checkedCount);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildSetHolder holder;
        if (convertView == null) {
            holder = new ChildSetHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_set_question_child, parent, false);
            holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.question_set_recyclerview);
            convertView.setTag(holder);
        }else{
            holder = (ChildSetHolder) convertView.getTag();
        }

        // Sums the questions in all earlier groups so numbering continues across groups. Example:
        // earlier groups with 3 and 5 questions give offset 8, and this group's first question is
        // labelled "9.".
        int offset = 0;
        if(groupPosition != 0){
            for(int i = 0;i<groupPosition;i++){
                offset += questionModels.get(i).getQuestionList().size();
            }
        }
        // A new inner adapter is built on every bind, so after a full notifyDataSetChanged it
        // always reflects the current list.
        QuestionItemAdapter adapter = new QuestionItemAdapter(context, questionModels.get(groupPosition).getQuestionList(), childPosition,
                questionModels.get(groupPosition).getType_id(),offset,groupPosition);

        // Triggered from the add footer. Builds a blank question and appends it to this group.
        adapter.setAddQuestionListener(new LianxiSetQuestionTypeAdapter.OnQuestionAddListener() {
            @Override
            public void onAddQuestion(int questionIndex) {
                LianxiPublishQuestionModel.QuestionModel questionModel = new LianxiPublishQuestionModel.QuestionModel();
                questionModel.setAbility("");
                // The new question starts with an empty sub-question list, so it counts as a
                // single item toward the 100 limit and shows its own answer grid.
                questionModel.setChild(new ArrayList<LianxiPublishQuestionModel.QuestionChildModel>());
                questionModel.setKnowledge("");
                questionModel.setWeike("");
                questionModel.setTitle("");
                questionModel.setIsShow(true);
                questionModel.setRole(0);

                //按照类型添加默认答案
                switch (questionModels.get(groupPosition).getType_id()){
                    case 1:
                        List<LianxiPublishQuestionModel.AnswerModel> answerModels = new ArrayList<>();
                        for (int i = 0; i < 4; i++) {
                            LianxiPublishQuestionModel.AnswerModel model = new LianxiPublishQuestionModel.AnswerModel();
                            model.setIs_answer(0);
                            model.setText(StoragePaths.optionLabels[i]);
                            answerModels.add(model);
                        }
                        questionModel.setAnswer(answerModels);
                        break;
                    case 2:
                        List<LianxiPublishQuestionModel.AnswerModel> answerModels1 = new ArrayList<>();
                        for (int i = 0; i < 2; i++) {
                            LianxiPublishQuestionModel.AnswerModel model = new LianxiPublishQuestionModel.AnswerModel();
                            model.setIs_answer(0);
                            if(i==0){
                                model.setText("√");
                            }else{
                                model.setText("X");
                            }
                            answerModels1.add(model);
                        }
                        questionModel.setAnswer(answerModels1);
                        break;
                    case 3:
                        questionModel.setAnswer(new ArrayList<LianxiPublishQuestionModel.AnswerModel>());
                        break;
                    case 4:
                        questionModel.setAnswer(new ArrayList<LianxiPublishQuestionModel.AnswerModel>());
                        break;
                }

                // Appending to the shared list and rebinding the whole expandable list shows the
                // new question with the next number and an updated count text.
                questionModels.get(groupPosition).getQuestionList().add(questionModel);
                notifyDataSetChanged();
            }
        });

        // Vertical orientation with auto-measure lets the nested list size itself to its content
        // inside the expandable list row.
        LinearLayoutManager manager = new LinearLayoutManager(context, 1, false);
        manager.setAutoMeasureEnabled(true);
        holder.recyclerView.setLayoutManager(manager);
        holder.recyclerView.setHasFixedSize(true);
        holder.recyclerView.setAdapter(adapter);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable; all interaction happens through controls inside the
        // nested lists.
        return false;
    }

    /**
     * Caches the nested RecyclerView of a child row.
     */
    class ChildSetHolder{
        RecyclerView recyclerView;
    }

    /**
     * Caches the views of a group row.
     */
    class GroupHolder{
        ImageView checkButton;
        TextView typeText;
        TextView countText;
        IconTextView selectIcon;
        IconTextView changeTitleIcon;
    }

    /**
     * Lists one group's questions, plus an "add question" footer row in authoring mode. It writes
     * directly into the group's question list and into the outer adapter's checkedCount, and
     * refreshes through full rebinds of the outer adapter.
     */
    public class QuestionItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private Context context;
        private List<LianxiPublishQuestionModel.QuestionModel> questions;
        private int questionType;
        private LianxiSetQuestionTypeAdapter.OnQuestionAddListener addListener;
        /**
         * Number of questions in earlier groups, added to positions to produce continuous question
         * numbers.
         */
        private int numberOffset;
        /**
         * Position of the owning group in questionModels, used to reach the group model when
         * clearing its checked flag.
         */
        private int groupIndex;

        public void setAddQuestionListener(LianxiSetQuestionTypeAdapter.OnQuestionAddListener addListener) {
            this.addListener = addListener;
        }

        public QuestionItemAdapter(Context context, List<LianxiPublishQuestionModel.QuestionModel> questions, int groupIndex, int type,int offset,int index) {
            this.context = context;
            this.questions = questions;
            this.questionType = type;
            this.numberOffset = offset;
            this.groupIndex = index;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 is a question row and any other type is the add footer, matching
            // getItemViewType.
            if(viewType == 1) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_set_question_child_view, parent, false);
                return new ViewHolder1(view);
            }else{
                View view1 = LayoutInflater.from(context).inflate(R.layout.item_vote_add, parent, false);
                return new ViewHolder2(view1);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Positions below the list size are questions. The only other position is the footer,
            // which exists only in authoring mode.
            if(position<questions.size()) {
                final ViewHolder1 viewHolder1 = (ViewHolder1) holder;
                // Selection mode shows the checkbox and hides the option add/remove controls. The
                // answer grid appears only for questions without sub-questions.
                if(editable){
                    viewHolder1.itemLayout.setVisibility(View.VISIBLE);
                    viewHolder1.checkButton.setVisibility(View.VISIBLE);
                    viewHolder1.changeLayout.setVisibility(View.GONE);
                    if(questions.get(position).getChild().size()==0){
                        viewHolder1.answerRecycler.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder1.answerRecycler.setVisibility(View.GONE);
                    }

                    if(questions.get(position).isChecked()){
                        viewHolder1.checkButton.setBackgroundResource(R.mipmap.check_box_check);
                    }else{
                        viewHolder1.checkButton.setBackgroundResource(R.mipmap.check_box_uncheck);
                    }

                    // Toggles a single question. Unchecking clears the group flag and decrements
                    // once for a plain question, or once for each checked sub-question after
                    // clearing it. Checking increments once for a plain question, or once for each
                    // sub-question that was unchecked, and does not set the group flag even if
                    // every question in the group is now checked.
                    viewHolder1.checkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(questions.get(position).isChecked()){
                                questions.get(position).setIsChecked(false);
                                questionModels.get(groupIndex).setIsChecked(false);
                                if(questionModels.get(groupIndex).getQuestionList().get(position).getChild().size()==0){
                                    checkedCount--;
                                }else{
                                    for(int k =0;k<questionModels.get(groupIndex).getQuestionList().get(position).getChild().size();k++) {
                                        if (questions.get(position).getChild().get(k).isChecked()) {
                                            questions.get(position).getChild().get(k).setIsChecked(false);
                                            checkedCount--;
                                        }
                                    }
                                }
                            }else {
                                questions.get(position).setIsChecked(true);
                                if (questions.get(position).getChild().size() == 0) {
                                    checkedCount ++;
                                } else {
                                    for (int i = 0; i < questionModels.get(groupIndex).getQuestionList().get(position).getChild().size(); i++) {
                                        if (!questions.get(position).getChild().get(i).isChecked()) {
                                            questions.get(position).getChild().get(i).setIsChecked(true);
                                            checkedCount++;
                                        }
                                    }
                                }
                            }

                            countListener.onCountChanged(checkedCount);
                            // A full rebind of the outer list updates the group checkbox and every
                            // nested row after the change.
                            LianxiPublishSetQuestionAdapter.this.notifyDataSetChanged();
                        }
                    });
                }else {
                    // In authoring mode, the option add/remove controls appear only for type 1
                    // questions.
                    if (questionType == 1) {
                        viewHolder1.changeLayout.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder1.changeLayout.setVisibility(View.GONE);
                    }

                    viewHolder1.checkButton.setVisibility(View.GONE);

                    // A plain question shows its own item layout and answer grid. A question with
                    // sub-questions hides its grid and option controls and shows the sub-question
                    // list, whose rows carry their own controls.
                    if (questions.get(position).getChild().size() == 0) {
                        viewHolder1.childRecycler.setVisibility(View.GONE);
                        viewHolder1.itemLayout.setVisibility(View.VISIBLE);
                        if(!editable || questions.get(position).getChild().size() == 0) {
                            viewHolder1.answerRecycler.setVisibility(View.VISIBLE);
                        }else{
                            viewHolder1.answerRecycler.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder1.childRecycler.setVisibility(View.VISIBLE);
                        viewHolder1.changeLayout.setVisibility(View.GONE);
                        viewHolder1.answerRecycler.setVisibility(View.GONE);
                    }
                }


                // Adds an option labelled with the next index in StoragePaths.optionLabels, capped
                // at 7 options. Example: with 4 options, the new one takes optionLabels[4].
                viewHolder1.addText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (questions.get(position).getAnswer().size() == 7) {
                            ToastUtils.show(viewHolder1.checkButton, "最多只能有7个选项");
                            return;
                        }
                        LianxiPublishQuestionModel.AnswerModel model = new LianxiPublishQuestionModel.AnswerModel();
                        model.setIs_answer(0);
                        model.setText(StoragePaths.optionLabels[questions.get(position).getAnswer().size()]);
                        questions.get(position).getAnswer().add(model);
                        LianxiPublishSetQuestionAdapter.this.notifyDataSetChanged();
                    }
                });

                // Removes the last option while keeping at least 2.
                viewHolder1.subtractText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (questions.get(position).getAnswer().size() == 2) {
                            ToastUtils.show(viewHolder1.checkButton, "至少要有2个选项");
                            return;
                        }
                        // The list reached through questionModels is the same list as questions,
                        // so this is the last index of the answers being removed from.
                        questions.get(position).getAnswer().remove(questionModels.get(groupIndex).getQuestionList().get(position).getAnswer().size() - 1);
                        LianxiPublishSetQuestionAdapter.this.notifyDataSetChanged();
                    }
                });

                // Sub-questions get base number numberOffset + position, so they are labelled
                // under their parent question's number.
                ChildQuestionAdapter adapter = new ChildQuestionAdapter(context, questions.get(position).getChild(), numberOffset + position, questionType, position,groupIndex);

                LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                manager.setAutoMeasureEnabled(true);
                viewHolder1.childRecycler.setLayoutManager(manager);
                viewHolder1.childRecycler.setHasFixedSize(true);
                viewHolder1.childRecycler.setAdapter(adapter);

                // Only types 1 and 2 have an option grid, and in either mode it is hidden whenever
                // the question has sub-questions.
                if (questionType == 1 || questionType == 2) {
                    if(editable && questions.get(position).getChild().size() != 0){
                        viewHolder1.answerRecycler.setVisibility(View.GONE);
                    }else {
                        if (questions.get(position).getChild().size() != 0) {
                            viewHolder1.answerRecycler.setVisibility(View.GONE);
                        } else {
                            viewHolder1.answerRecycler.setVisibility(View.VISIBLE);
                        }
                    }
                    final QuestionAnswerAdapter answerAdapter = new QuestionAnswerAdapter(questions.get(position).getAnswer());
                    // Lays out five options per row.
                    GridLayoutManager answerManager = new GridLayoutManager(context, 5);
                    viewHolder1.answerRecycler.setLayoutManager(answerManager);
                    viewHolder1.answerRecycler.setAdapter(answerAdapter);

                    // Answers can be marked only in authoring mode. For type 1, each tap toggles
                    // the tapped option on its own, allowing several correct options. For type 2,
                    // the two options exclude each other: the tapped one is marked and the other
                    // cleared.
                    if(!editable) {
                        answerAdapter.setItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int index) {
                                if (questionType == 1) {
                                    if(questions.get(position).getAnswer().get(index).getIs_answer() == 0) {
                                        questions.get(position).getAnswer().get(index).setIs_answer(1);
                                    }else{
                                        questions.get(position).getAnswer().get(index).setIs_answer(0);
                                    }
                                } else if (questionType == 2) {
                                    if(index == 0) {
                                        questions.get(position).getAnswer().get(0).setIs_answer(1);
                                        questions.get(position).getAnswer().get(1).setIs_answer(0);
                                    }else{
                                        questions.get(position).getAnswer().get(1).setIs_answer(1);
                                        questions.get(position).getAnswer().get(0).setIs_answer(0);
                                    }
                                }
                                // Only the grid is refreshed, because the model has already been
                                // updated in place.
                                answerAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }else{
                    viewHolder1.answerRecycler.setVisibility(View.GONE);
                }

                // The displayed number is one-based and continues from earlier groups.
                viewHolder1.numberText.setText(numberOffset+position+1+".");


            }else{

                // Footer row that adds a question to this group.
                final ViewHolder2 viewHolder2 = (ViewHolder2) holder;
                viewHolder2.addText.setText("+ 添加题目");
                viewHolder2.lineView.setVisibility(View.VISIBLE);
                viewHolder2.rootView.setClickable(true);
                viewHolder2.addText.setTextColor(context.getResources().getColor(R.color.red1));

                // Counts items the same way as checkedCount: a question whose sub-question list is
                // null or empty counts as one, otherwise each sub-question counts as one. Adding
                // is allowed only while the total is below 100. Example: 40 plain questions plus 3
                // questions with 20 sub-questions each make 100, so the add is refused.
                viewHolder2.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int count = 0;
                        for (int x = 0; x < questions.size(); x++) {
                            if (questions.get(x).getChild() == null || questions.get(x).getChild().size() == 0) {
                                count++;
                            } else {
                                for (int y = 0; y < questions.get(x).getChild().size(); y++) {
                                    count++;
                                }
                            }
                        }

                        if (count < 100) {
                            // Delegates to the listener installed by getChildView, which appends
                            // the question and rebinds. The footer's position is passed as the
                            // index.
                            addListener.onAddQuestion(position);
                        } else {
                            ToastUtils.show(viewHolder2.addText,"每大题最多设置100道题目");
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The extra row is the add footer, present only in authoring mode.
            if(editable) {
                return questions.size();
            }else{
                return questions.size() + 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if(position<questions.size()){
                return 1;
            }else{
                return 2;
            }
        }

        /**
         * Caches the views of a question row.
         */
        class ViewHolder1 extends RecyclerView.ViewHolder{
            ImageView checkButton;
            TextView numberText;
            RecyclerView childRecycler;
            RecyclerView answerRecycler;
            LinearLayout changeLayout;
            TextView subtractText;
            TextView addText;
            LinearLayout itemLayout;

            public ViewHolder1(View view) {
                super(view);

                checkButton = (ImageView) view.findViewById(R.id.question_child_checkbtn);
                numberText = (TextView) view.findViewById(R.id.question_child_number);
                answerRecycler = (RecyclerView) view.findViewById(R.id.question_item_answer);
                changeLayout = (LinearLayout) view.findViewById(R.id.question_child_change_lt);
                subtractText = (TextView) view.findViewById(R.id.question_child_subtract_tv);
                addText = (TextView) view.findViewById(R.id.question_child_add_tv);
                itemLayout = (LinearLayout) view.findViewById(R.id.question_item_lt);
                childRecycler = (RecyclerView) view.findViewById(R.id.question_child_set_recyclerview);
            }
        }

        /**
         * Holds the footer row. rootView is the whole item, so the entire row is clickable.
         */
        class ViewHolder2 extends  RecyclerView.ViewHolder{
            private  TextView addText;
            private View lineView;
            private View rootView;

            public ViewHolder2(View view) {
                super(view);

                addText = (TextView) view.findViewById(R.id.item_vote_add_text);
                lineView = view.findViewById(R.id.view_one);
                rootView = view;
            }
        }
    }

    /**
     * Shows a question's options as circles, with options marked as answers drawn checked. It
     * shares its answer list with the model, so marks made by callers appear after
     * notifyDataSetChanged.
     */
    private class QuestionAnswerAdapter extends BaseAdapter{

        private List<LianxiPublishQuestionModel.AnswerModel> answers;

        public QuestionAnswerAdapter( List<LianxiPublishQuestionModel.AnswerModel> answers){
            this.answers = answers;
        }

        @Override
        protected void bindItem(BaseViewHolder holder, int position) {
            TextView textView = (TextView) holder.getView(R.id.question_xuanze_answer);
            // Option texts "0" and "1" are shown as "X" and "√". Any other text, such as labels
            // from StoragePaths.optionLabels, is shown as it is.
            if(answers.get(position).getText().equals("0")){
                textView.setText("X");
            }else if(answers.get(position).getText().equals("1")){
                textView.setText("\u221A");
            }else {
                textView.setText(answers.get(position).getText());
            }

            // An is_answer of 0 draws an empty circle and 1 draws a checked one. Any other value
            // leaves the background unchanged, which on a recycled view may be a previous
            // option's.
            if(answers.get(position).getIs_answer() == 0) {
                textView.setBackgroundResource(R.drawable.unchecked_circle);
            }else if(answers.get(position).getIs_answer() == 1){
                textView.setBackgroundResource(R.drawable.check_circle);
            }
        }

        @Override
        public int getItemCount() {
            return answers.size();
        }

        @Override
        protected int getViewType(int position) {
            // Uses the same layout for every option.
            return R.layout.item_question_xuanze_answer;
        }
    }

    /**
     * Lists the sub-questions of one question, numbered under the parent. Each row has a checkbox,
     * option controls and an answer grid, like a plain question row.
     */
    private class ChildQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private List<LianxiPublishQuestionModel.QuestionChildModel> children;
        private int questionType;
        /**
         * Zero-based number of the parent question across all groups.
         */
        private int numberBase;
        private int groupIndex;
        /**
         * Together with groupIndex, locates the parent question so that unchecking a sub-question
         * can clear the parent question and group flags.
         */
        private int questionIndex;
        private Context context;

        public ChildQuestionAdapter(Context context, List<LianxiPublishQuestionModel.QuestionChildModel> children, int base, int type,int i,int j) {
            this.context = context;
            this.children = children;
            this.numberBase = base;
            this.questionType = type;
            this.questionIndex = i;
            this.groupIndex = j;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_question_xuanze_child,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;

            // Example: base 8 labels the rows "9.1", "9.2" and so on.
            viewHolder.numberText.setText((numberBase+1)+"."+(position+1));

            // Each sub-question counts as one item. Unchecking decrements and clears the parent
            // question and group flags. Checking increments but leaves those flags as they are.
            // The outer list is then fully rebound.
            viewHolder.checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(children.get(position).isChecked()){
                        children.get(position).setIsChecked(false);
                        checkedCount--;
                        questionModels.get(groupIndex).setIsChecked(false);
                        questionModels.get(groupIndex).getQuestionList().get(questionIndex).setIsChecked(false);
                        countListener.onCountChanged(checkedCount);
                    }else{
                        children.get(position).setIsChecked(true);
                        checkedCount++;
                        countListener.onCountChanged(checkedCount);
                    }
                    LianxiPublishSetQuestionAdapter.this.notifyDataSetChanged();
                }
            });

            if(children.get(position).isChecked()){
                viewHolder.checkButton.setBackgroundResource(R.mipmap.check_box_check);
            }else{
                viewHolder.checkButton.setBackgroundResource(R.mipmap.check_box_uncheck);
            }

            // Uses the same 7-option cap and label rule as question rows, but rebinds only this
            // row.
            viewHolder.addText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (children.get(position).getAnswer().size() == 7) {
                        ToastUtils.show(viewHolder.addText, "最多只能有7个选项");
                        return;
                    }
                    LianxiPublishQuestionModel.AnswerModel model = new LianxiPublishQuestionModel.AnswerModel();
                    model.setIs_answer(0);
                    model.setText(StoragePaths.optionLabels[children.get(position).getAnswer().size()]);
                    children.get(position).getAnswer().add(model);
                    notifyItemChanged(position);
                }
            });

            // Removes the last option while keeping at least 2, then rebinds this row.
            viewHolder.subtractText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (children.get(position).getAnswer().size() == 2) {
                        ToastUtils.show(viewHolder.addText, "至少要有2个选项");
                        return;
                    }
                    children.get(position).getAnswer().remove(children.get(position).getAnswer().size() - 1);
                    notifyItemChanged(position);
                }
            });

            // Selection mode shows the checkbox. In authoring mode only type 1 shows option
            // controls, and checkbox visibility is left as inflated or as a previous bind set it.
            if(editable){
                viewHolder.changeLayout.setVisibility(View.GONE);
                viewHolder.checkButton.setVisibility(View.VISIBLE);
            }else{
                if(questionType == 1) {
                    viewHolder.changeLayout.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.changeLayout.setVisibility(View.GONE);
                }
            }

            // For types 1 and 2 the grid is always visible here, since a sub-question has no
            // deeper list to show instead.
            if(questionType == 1 || questionType ==2){
                final QuestionAnswerAdapter answerAdapter = new QuestionAnswerAdapter(children.get(position).getAnswer());
                GridLayoutManager answerManager = new GridLayoutManager(context, 5);
                viewHolder.answerRecycler.setVisibility(View.VISIBLE);
                viewHolder.answerRecycler.setLayoutManager(answerManager);
                viewHolder.answerRecycler.setAdapter(answerAdapter);

                if(!editable) {
                    answerAdapter.setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int index) {
                            // Uses the same marking rule as question rows: type 1 toggles the
                            // tapped option, and type 2 keeps exactly one of its two options
                            // marked.
                            if (questionType == 1) {
                                if(children.get(position).getAnswer().get(index).getIs_answer() == 0) {
                                    children.get(position).getAnswer().get(index).setIs_answer(1);
                                }else{
                                    children.get(position).getAnswer().get(index).setIs_answer(0);
                                }
                            } else if (questionType == 2) {
                                if(index == 0) {
                                    children.get(position).getAnswer().get(0).setIs_answer(1);
                                    children.get(position).getAnswer().get(1).setIs_answer(0);
                                }else{
                                    children.get(position).getAnswer().get(1).setIs_answer(1);
                                    children.get(position).getAnswer().get(0).setIs_answer(0);
                                }
                            }
                            answerAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }else{
                viewHolder.answerRecycler.setVisibility(View.GONE);
            }


        }

        @Override
        public int getItemCount() {
            // One row per sub-question, with no footer row.
            return children.size();
        }

        /**
         * Caches the views of a sub-question row.
         */
        class ViewHolder extends RecyclerView.ViewHolder{
            ImageView checkButton;
            TextView numberText;
            RecyclerView answerRecycler;
            LinearLayout changeLayout;
            TextView subtractText;
            TextView addText;

            public ViewHolder(View itemView) {
                super(itemView);
                checkButton = (ImageView) itemView.findViewById(R.id.question_child_checkbtn);
                numberText = (TextView) itemView.findViewById(R.id.question_child_number);
                answerRecycler = (RecyclerView) itemView.findViewById(R.id.question_item_answer);
                changeLayout = (LinearLayout) itemView.findViewById(R.id.question_child_change_lt);
                subtractText = (TextView) itemView.findViewById(R.id.question_child_subtract_tv);
                addText = (TextView) itemView.findViewById(R.id.question_child_add_tv);
            }
        }

    }
}
