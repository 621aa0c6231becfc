/*
 * Drives an editing screen for question groups held in LianxiPublishQuestionModel objects, shown
 * through an expandable list. Each group header has exactly one child row, which hosts a nested
 * RecyclerView of that group's questions. Each question row can host a further RecyclerView of
 * sub-questions and a grid of answer options, and sub-question rows host their own option grid. In
 * select mode, checkboxes at all three levels edit the same isChecked flags in the shared model
 * lists and the one checkedCount field, and each change is reported to OnCountChangedListener.
 * Outside select mode, rows let the user mark correct options, keep between 2 and 7 options, and
 * append new questions up to 100 per group, mutating the model lists in place and then redrawing.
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
import cn.alvarel.alvarel2bv3.storage.StoragePaths;
import cn.alvarel.alvarel2bv3.response.LianxiPublishQuestionModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

public class LianxiSetQuestionTypeAdapter extends BaseExpandableListAdapter {

    /**
     * Model groups shown as headers; the nested adapters read and mutate the same question,
     * sub-question and answer lists reached through this list.
     */
    private List<LianxiPublishQuestionModel> groups;
    private Context context;
    /**
     * When true, headers and rows show checkboxes instead of editing controls, and the trailing
     * add-question row is dropped from each group.
     */
    private boolean selectMode;
    /**
     * Running count of selected leaf items: a checked question with no sub-questions counts once,
     * and each checked sub-question counts once. Every checkbox handler in the outer and nested
     * adapters adjusts it and passes the new value to countListener.
     */
    private int checkedCount;
    /**
     * Invoked from a header's title-change icon without a null check, so it must be set before
     * such clicks can happen.
     */
    private OnGroupTitleClickListener groupTitleListener;
    /**
     * Receives checkedCount after each checkbox click at any of the three levels; it is also
     * invoked without a null check.
     */
    private OnCountChangedListener countListener;

    public void setOnGroupTitleClickListener(OnGroupTitleClickListener groupTitleListener) {
        this.groupTitleListener = groupTitleListener;
    }

    public void setOnCountChangedListener(OnCountChangedListener countListener) {
        this.countListener = countListener;
    }

    /**
     * Seeds or resets the running selection count, for example to 0 after the caller has cleared
     * every flag; no rows are redrawn here.
     */
    public void setCheckedCount(int checkedCount) {
        this.checkedCount = checkedCount;
    }

    /**
     * Redraws every row because checkbox visibility, editing controls and the presence of the add
     * row all depend on this flag.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list by reference, so edits made through this adapter are visible in the
     * caller's list.
     */
    public LianxiSetQuestionTypeAdapter(Context context, List<LianxiPublishQuestionModel> strings) {
        this.context = context;
        this.groups = strings;
    }

    /**
     * Only swaps the list reference; rows change on the next notifyDataSetChanged.
     */
    public void setGroups(List<LianxiPublishQuestionModel> groups) {
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Every group has exactly one child row, whose RecyclerView lists all of that group's
     * questions at once.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Returns the question at childPosition in the group's question list; with a single child row
     * per group that position is 0.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getQuestionList().get(childPosition);
    }

    /**
     * Ids are plain positions and hasStableIds reports false, so the list does not try to keep
     * rows tied to ids across data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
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

    /**
     * Builds or reuses a header row through the GroupViewHolder tag, then sets the expand
     * indicator, the title, the question count and, by selectMode, either a checkbox or a
     * title-change icon. Its checkbox handler checks or unchecks the whole group and keeps
     * checkedCount in step.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        GroupViewHolder holder;
        final LianxiPublishQuestionModel model = groups.get(groupPosition);
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_group, viewGroup, false);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.question_group_checkbtn);
            holder.typeText = (TextView) convertView.findViewById(R.id.question_group_type_tv);
            holder.countText = (TextView) convertView.findViewById(R.id.question_group_count_tv);
            holder.indicatorIcon = (IconTextView) convertView.findViewById(R.id.select_group_icon);
            holder.changeTitleIcon = (IconTextView) convertView.findViewById(R.id.question_group_change_title);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        if (isExpanded) {
            holder.indicatorIcon.setText(R.string.icon_indicator_down);
        } else {
            holder.indicatorIcon.setText(R.string.icon_indicator_right);
        }
        // The title joins the group's type number, formatted by Utils.toChineseNumber, with its
        // type name.
        holder.typeText.setText(Utils.toChineseNumber(model.getType_number()) + "、" + model.getType_name());
        // The count shown is the number of top-level questions; sub-questions are not added to it.
        holder.countText.setText(String.format(context.getResources().getString(R.string.count_question_number), model.getQuestionList().size()));

        if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.changeTitleIcon.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.changeTitleIcon.setVisibility(View.VISIBLE);
            // A fresh listener is attached on each bind so that a reused header view reports its
            // current groupPosition.
            holder.changeTitleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    groupTitleListener.onGroupTitleClick(groupPosition);
                }
            });
        }

        // The checkbox image follows the group's own isChecked flag, which the nested handlers
        // clear when any question or sub-question under it is unchecked.
        if (model.isChecked()) {
            holder.checkBox.setBackgroundResource(R.mipmap.check_box_check);
        } else {
            holder.checkBox.setBackgroundResource(R.mipmap.check_box_uncheck);
        }
        // Attached in both modes, though the checkbox is visible only in select mode. A click
        // first flips the group flag, then pushes the new state down to every question and
        // sub-question of the group.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean check;
                if (model.isChecked()) {
                    check = false;
                    model.setIsChecked(false);
                } else {
                    check = true;
                    model.setIsChecked(true);
                }
                // When checking, only items that were unchecked add to the count, so an item is
                // never counted twice. Example: an unchecked childless question adds 1, and a
                // question with 3 sub-questions of which 1 is already checked adds 2, giving +3.
                if (check) {
                    // questions loop
                    for (int i = 0; i < model.getQuestionList().size(); i++) {
                        // childQuestion loop
                        if (model.getQuestionList().get(i).getChild().size() != 0) {
                            for (int j = 0; j < model.getQuestionList().get(i).getChild().size(); j++) {
                                if (!model.getQuestionList().get(i).getChild().get(j).isChecked()) {
                                    model.getQuestionList().get(i).getChild().get(j).setIsChecked(true);
                                    checkedCount++;
                                }
                            }
                        } else {
                            if (!model.getQuestionList().get(i).isChecked()) {
                                checkedCount++;
                            }
                        }
                        // The question flag is set after its sub-questions, so a question with
                        // sub-questions is marked checked too while its share of the count comes
                        // only from those sub-questions.
                        model.getQuestionList().get(i).setIsChecked(true);
                    }
                } else {
                    // questions loop
                    for (int i = 0; i < model.getQuestionList().size(); i++) {
                        // childQuestion loop
                        if (model.getQuestionList().get(i).getChild().size() != 0) {
                            // When unchecking, only items that were checked subtract from the
                            // count, so items already cleared do not lower it again.
                            for (int j = 0; j < model.getQuestionList().get(i).getChild().size(); j++) {
                                if (model.getQuestionList().get(i).getChild().get(j).isChecked()) {
                                    model.getQuestionList().get(i).getChild().get(j).setIsChecked(false);
                                    checkedCount--;
                                }
                            }
                        } else {
                            if (model.getQuestionList().get(i).isChecked()) {
                                checkedCount--;
                            }
                        }
                        model.getQuestionList().get(i).setIsChecked(false);
                    }
                }
                // Reports the new total, then redraws every row so the nested checkboxes show the
                // updated flags.
                countListener.onCountChanged(checkedCount);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Hosts every question of the group in one RecyclerView. The holder is reused, but a new
     * QuestionItemAdapter and layout manager are built on each bind, so the nested rows always
     * reflect the current lists and selectMode.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {

        SetRecyclerHolder holder;
        if (convertView == null) {
            holder = new SetRecyclerHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_set_question_child, viewGroup, false);
            holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.question_set_recyclerview);
            convertView.setTag(holder);
        } else {
            holder = (SetRecyclerHolder) convertView.getTag();
        }

        // number of questions in the preceding groups, used for numbering
        int count = 0;
        // Only top-level questions shift the numbering. Example: with earlier groups of 3 and 5
        // questions, the third group gets an offset of 8, so its first question is numbered 9.
        if (groupPosition != 0) {
            for (int i = 0; i < groupPosition; i++) {
                count += groups.get(i).getQuestionList().size();
            }
        }

        // The group's type_id becomes the answer type, which decides the option grid, the option
        // controls and the tap rules in the nested rows.
        QuestionItemAdapter adapter = new QuestionItemAdapter(context, groups.get(groupPosition).getQuestionList(), childPosition, groups.get(groupPosition).getType_id(), count, groupPosition);
        // Called from the trailing add row; appends a blank question to the group's list and
        // redraws, which places the add row after the new question.
        adapter.setOnAddListener(new OnQuestionAddListener() {
            @Override
            public void onAddQuestion(int position) {
                LianxiPublishQuestionModel.QuestionModel m = new LianxiPublishQuestionModel.QuestionModel();
                m.setAbility("");
                m.setChild(new ArrayList<LianxiPublishQuestionModel.QuestionChildModel>());
                m.setKnowledge("");
                m.setWeike("");
                m.setTitle("");
                m.setIsShow(true);
                m.setRole(0);
                // Default options depend on the group type: type 1 gets four options labelled from
                // the first four entries of StoragePaths.optionLabels, type 2 gets "√" and "X",
                // types 3 and 4 get an empty list, and any other type leaves the answer list
                // unset. All created options start with is_answer 0.
                switch (groups.get(groupPosition).getType_id()) {
                    case 1:
                        List<LianxiPublishQuestionModel.AnswerModel> answers = new ArrayList<>();
                        for (int i = 0; i < 4; i++) {
                            LianxiPublishQuestionModel.AnswerModel a = new LianxiPublishQuestionModel.AnswerModel();
                            a.setIs_answer(0);
                            a.setText(StoragePaths.optionLabels[i]);
                            answers.add(a);
                        }
                        m.setAnswer(answers);
                        break;
                    case 2:
                        List<LianxiPublishQuestionModel.AnswerModel> answer = new ArrayList<>();
                        for (int i = 0; i < 2; i++) {
                            LianxiPublishQuestionModel.AnswerModel a = new LianxiPublishQuestionModel.AnswerModel();
                            a.setIs_answer(0);
                            if (i == 0) {
                                a.setText("√");
                            } else {
                                a.setText("X");
                            }
                            answer.add(a);
                        }
                        m.setAnswer(answer);
                        break;
                    case 3:
                    case 4:
                        m.setAnswer(new ArrayList<LianxiPublishQuestionModel.AnswerModel>());
                        break;
                }
                groups.get(groupPosition).getQuestionList().add(m);
                notifyDataSetChanged();
            }
        });

        // Auto-measure lets the nested list size itself to all of its rows inside the
        // expandable-list item.
        LinearLayoutManager manager = new LinearLayoutManager(context, GridLayoutManager.VERTICAL, false);
        manager.setAutoMeasureEnabled(true);
        holder.recyclerView.setLayoutManager(manager);
        holder.recyclerView.setHasFixedSize(true);
        holder.recyclerView.setAdapter(adapter);
        return convertView;
    }

    /**
     * Child rows take no selection; all clicks are handled by their inner views.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Caches header views in the convertView tag so that reused headers skip findViewById.
     */
    class GroupViewHolder {
        ImageView checkBox;
        TextView typeText;
        TextView countText;
        IconTextView indicatorIcon;
        IconTextView changeTitleIcon;
    }

    /**
     * Holds the single RecyclerView of a child row for reuse.
     */
    class SetRecyclerHolder {
        RecyclerView recyclerView;
    }

    /**
     * Lists the questions of one group, plus a trailing add-question row outside select mode.
     * Binding a question row sets its checkbox or editing controls, an option grid and a nested
     * ChildQuestionAdapter for its sub-questions; edits go straight into the shared lists and then
     * redraw the outer adapter.
     */
    public class QuestionItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<LianxiPublishQuestionModel.QuestionModel> questions;
        private Context context;
        private int answerType;
        /**
         * Number of top-level questions in all earlier groups, added to each position for display
         * numbering.
         */
        private int offset;
        /**
         * Index of the owning group in groups, used to clear the group flag and to reach this
         * group's questions.
         */
        private int groupIndex;
        private OnQuestionAddListener addListener;

        public void setOnAddListener(OnQuestionAddListener addListener) {
            this.addListener = addListener;
        }

        public QuestionItemAdapter(Context context, List<LianxiPublishQuestionModel.QuestionModel> questions, int parentIndex, int answerType, int offset, int groupIndex) {
            this.context = context;
            this.questions = questions;
            this.answerType = answerType;
            this.offset = offset;
            this.groupIndex = groupIndex;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 inflates a question row and any other type the add row; see getItemViewType.
            if (viewType == 1) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_set_question_child_view, parent, false);
                return new ViewHolder1(view);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.item_vote_add, parent, false);
                return new ViewHolder2(view);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Positions below the question count are questions; the one extra position, equal to
            // questions.size(), is the add row, which exists only when getItemCount includes it.
            if (position < questions.size()) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (position < questions.size()) {

                final ViewHolder1 viewHolder = (ViewHolder1) holder;
                if (selectMode) {
                    viewHolder.itemLayout.setVisibility(View.VISIBLE);
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    viewHolder.changeLayout.setVisibility(View.GONE);
                    // In select mode the option grid shows only for questions without
                    // sub-questions; questions with sub-questions show options on each
                    // sub-question row instead.
                    if (questions.get(position).getChild().size() == 0) {
                        viewHolder.answerRecycler.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.answerRecycler.setVisibility(View.GONE);
                    }

                    if (questions.get(position).isChecked()) {
                        viewHolder.checkBox.setBackgroundResource(R.mipmap.check_box_check);
                    } else {
                        viewHolder.checkBox.setBackgroundResource(R.mipmap.check_box_uncheck);
                    }
                    viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Unchecking a question also clears the group flag so the header no
                            // longer shows the group as fully selected. A childless question
                            // subtracts 1; a question with sub-questions subtracts one for each
                            // sub-question that was checked, clearing each.
                            if (questions.get(position).isChecked()) {
                                questions.get(position).setIsChecked(false);
                                groups.get(groupIndex).setIsChecked(false);
                                if (groups.get(groupIndex).getQuestionList().get(position).getChild().size() == 0) {
                                    checkedCount--;
                                } else {
                                    for (int i = 0; i < groups.get(groupIndex).getQuestionList().get(position).getChild().size(); i++) {
                                        if (questions.get(position).getChild().get(i).isChecked()) {
                                            questions.get(position).getChild().get(i).setIsChecked(false);
                                            checkedCount--;
                                        }
                                    }
                                }
                            } else {
                                // Checking sets only the question and its sub-questions; the group
                                // flag stays as it was. Example: with 2 of 4 sub-questions
                                // unchecked, the count rises by 2.
                                questions.get(position).setIsChecked(true);
                                if (questions.get(position).getChild().size() == 0) {
                                    checkedCount++;
                                } else {
                                    // childQuestion loop
                                    for (int i = 0; i < groups.get(groupIndex).getQuestionList().get(position).getChild().size(); i++) {
                                        if (!questions.get(position).getChild().get(i).isChecked()) {
                                            questions.get(position).getChild().get(i).setIsChecked(true);
                                            checkedCount++;
                                        }
                                    }
                                }
                            }
                            // The whole outer list is redrawn so the header checkbox and sibling
                            // rows pick up the new flags.
                            countListener.onCountChanged(checkedCount);
                            LianxiSetQuestionTypeAdapter.this.notifyDataSetChanged();
                        }
                    });
                } else {
                    // 是否是选择题
                    if (answerType == 1) {
                        // Option count controls appear only for answer type 1.
                        viewHolder.changeLayout.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.changeLayout.setVisibility(View.GONE);
                    }
                    viewHolder.checkBox.setVisibility(View.GONE);

                    // Outside select mode, a question with sub-questions shows its sub-question
                    // list and hides its own options and controls, while a question without them
                    // shows its item layout and option grid.
                    if (questions.get(position).getChild().size() == 0) {
                        viewHolder.childRecycler.setVisibility(View.GONE);
                        viewHolder.itemLayout.setVisibility(View.VISIBLE);
                        if (selectMode && questions.get(position).getChild().size() != 0) {
                            viewHolder.answerRecycler.setVisibility(View.GONE);
                        } else {
                            viewHolder.answerRecycler.setVisibility(View.VISIBLE);
                        }
                    } else {
                        viewHolder.childRecycler.setVisibility(View.VISIBLE);
                        viewHolder.changeLayout.setVisibility(View.GONE);
                        viewHolder.answerRecycler.setVisibility(View.GONE);
                    }
                }
                // The option add and remove handlers are attached in both modes, but they can be
                // reached only while changeLayout is visible.
                viewHolder.addText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Allows at most 7 options. The new option takes the label whose index
                        // equals the current option count, so a question with 4 options gets the
                        // label at index 4.
                        if (questions.get(position).getAnswer().size() == 7) {
                            ToastUtils.show(viewHolder.checkBox, "最多只能有7个选项");
                        } else {
                            LianxiPublishQuestionModel.AnswerModel model = new LianxiPublishQuestionModel.AnswerModel();
                            model.setIs_answer(0);
                            model.setText(StoragePaths.optionLabels[questions.get(position).getAnswer().size()]);
                            questions.get(position).getAnswer().add(model);
                            LianxiSetQuestionTypeAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
                viewHolder.subtractText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Keeps at least 2 options and removes the last one, whose index comes
                        // from the question at the same position in the group's question list.
                        if (questions.get(position).getAnswer().size() == 2) {
                            ToastUtils.show(viewHolder.checkBox, "至少要有2个选项");
                        } else {
                            questions.get(position).getAnswer().remove(groups.get(groupIndex).getQuestionList().get(position).getAnswer().size() - 1);
                            LianxiSetQuestionTypeAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
                // Sub-questions get offset plus position as their base number, so they print as
                // the parent's number with a dotted suffix.
                ChildQuestionAdapter recyclerAdapter = new ChildQuestionAdapter(context, questions.get(position).getChild(), offset + position, answerType, position, groupIndex);
                LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                manager.setAutoMeasureEnabled(true);
                viewHolder.childRecycler.setLayoutManager(manager);
                viewHolder.childRecycler.setHasFixedSize(true);
                viewHolder.childRecycler.setAdapter(recyclerAdapter);

                // Only types 1 and 2 have option grids; other types hide the grid. Within those
                // types, a question with sub-questions hides its own grid in either mode.
                if (answerType == 1 || answerType == 2) {
                    if (selectMode && questions.get(position).getChild().size() != 0) {
                        viewHolder.answerRecycler.setVisibility(View.GONE);
                    } else {
                        if (questions.get(position).getChild().size() != 0) {
                            viewHolder.answerRecycler.setVisibility(View.GONE);
                        } else {
                            viewHolder.answerRecycler.setVisibility(View.VISIBLE);
                        }
                    }
                    // A five-column grid shows each option as a circle whose look follows its
                    // is_answer value.
                    final QuestionAnswerAdapter adapter = new QuestionAnswerAdapter(questions.get(position).getAnswer());
                    GridLayoutManager manager1 = new GridLayoutManager(context, 5);
                    viewHolder.answerRecycler.setLayoutManager(manager1);
                    viewHolder.answerRecycler.setAdapter(adapter);
                    // Options are tappable only outside select mode. Type 1 toggles each option on
                    // its own, so several can be marked correct; type 2 marks the tapped one of
                    // its two options and clears the other, so exactly one is marked.
                    if (!selectMode) {
                        adapter.setItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int position1) {
                                if (answerType == 1) {
                                    if (questions.get(position).getAnswer().get(position1).getIs_answer() == 0) {
                                        questions.get(position).getAnswer().get(position1).setIs_answer(1);
                                    } else {
                                        questions.get(position).getAnswer().get(position1).setIs_answer(0);
                                    }
                                } else if (answerType == 2) {
                                    if (position1 == 0) {
                                        questions.get(position).getAnswer().get(0).setIs_answer(1);
                                        questions.get(position).getAnswer().get(1).setIs_answer(0);
                                    } else {
                                        questions.get(position).getAnswer().get(1).setIs_answer(1);
                                        questions.get(position).getAnswer().get(0).setIs_answer(0);
                                    }
                                }
                                // Only the option grid is redrawn, not the outer list.
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    viewHolder.answerRecycler.setVisibility(View.GONE);
                }
                // The display number is one-based and continues across groups: an offset of 8 and
                // position 0 print "9.".
                viewHolder.numberText.setText(offset + position + 1 + ".");
            } else {
                // The add-question row is styled and made clickable on each bind.
                final ViewHolder2 viewHolder = (ViewHolder2) holder;
                viewHolder.addText.setText("+ 添加题目");
                viewHolder.lineView.setVisibility(View.VISIBLE);
                viewHolder.rootView.setClickable(true);
                viewHolder.addText.setTextColor(context.getResources().getColor(R.color.red1));
                viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Counts leaf items before adding: a question with sub-questions counts
                        // each sub-question, and any other question counts 1. For questions with
                        // 0, 3 and 0 sub-questions the count is 1 + 3 + 1 = 5. Adding is refused
                        // once the count reaches 100.
                        int count = 0;
                        for (int i = 0; i < questions.size(); i++) {
                            if (questions.get(i).getChild() != null && questions.get(i).getChild().size() != 0) {
                                for (int j = 0; j < questions.get(i).getChild().size(); j++) {
                                    count++;
                                }
                            } else {
                                count++;
                            }
                        }
                        if (count < 100) {
                            // The listener is the one set in getChildView; position here equals
                            // questions.size().
                            addListener.onAddQuestion(position);
                        } else {
                            ToastUtils.show(viewHolder.addText, "每大题最多设置100道题目");
                        }
                    }
                });
            }
        }

        /**
         * Select mode drops the add row, so only the questions themselves are listed.
         */
        @Override
        public int getItemCount() {
            if (selectMode) {
                return questions.size();
            } else {
                return questions.size() + 1;
            }
        }

        /**
         * Views of a question row; itemLayout holds the question's own content and childRecycler
         * its sub-questions.
         */
        class ViewHolder1 extends RecyclerView.ViewHolder {

            ImageView checkBox;
            TextView numberText;
            RecyclerView answerRecycler;
            LinearLayout changeLayout;
            TextView subtractText;
            TextView addText;
            LinearLayout itemLayout;
            RecyclerView childRecycler;

            public ViewHolder1(View v) {
                super(v);
                checkBox = (ImageView) v.findViewById(R.id.question_child_checkbtn);
                numberText = (TextView) v.findViewById(R.id.question_child_number);
                answerRecycler = (RecyclerView) v.findViewById(R.id.question_item_answer);
                changeLayout = (LinearLayout) v.findViewById(R.id.question_child_change_lt);
                subtractText = (TextView) v.findViewById(R.id.question_child_subtract_tv);
                addText = (TextView) v.findViewById(R.id.question_child_add_tv);
                itemLayout = (LinearLayout) v.findViewById(R.id.question_item_lt);
                childRecycler = (RecyclerView) v.findViewById(R.id.question_child_set_recyclerview);
            }

        }

        /**
         * Views of the add-question row; rootView is the whole row and takes the click.
         */
        class ViewHolder2 extends RecyclerView.ViewHolder {
            private TextView addText;
            private View lineView;
            private View rootView;

            public ViewHolder2(View itemView) {
                super(itemView);
                addText = (TextView) itemView.findViewById(R.id.item_vote_add_text);
                lineView = itemView.findViewById(R.id.view_one);
                rootView = itemView;
            }
        }

    }

    /**
     * Lists the sub-questions of one question with their checkboxes, option grids and option count
     * controls. Checkbox clicks update checkedCount and the parent flags, while option edits
     * redraw only the tapped row.
     */
    private class ChildQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<LianxiPublishQuestionModel.QuestionChildModel> children;
        /**
         * Zero-based number of the parent question across all groups; rows display it plus one.
         */
        private int questionNumber;
        private Context context;
        private int answerType;
        /**
         * Position of the parent question within its group, used to clear that question's flag
         * when a sub-question is unchecked.
         */
        private int questionIndex;
        private int groupIndex;

        public ChildQuestionAdapter(Context context, List<LianxiPublishQuestionModel.QuestionChildModel> questions, int questionNumber, int answerType, int questionIndex, int groupIndex) {
            this.context = context;
            this.children = questions;
            this.questionNumber = questionNumber;
            this.answerType = answerType;
            this.questionIndex = questionIndex;
            this.groupIndex = groupIndex;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_question_xuanze_child, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Example: a questionNumber of 8 and position 1 print "9.2".
            viewHolder.numberText.setText(questionNumber + 1 + "." + (position + 1));

            // Each sub-question counts exactly one in checkedCount. Unchecking also clears the
            // group and parent question flags; checking leaves those flags as they are, even when
            // it checks the last unchecked sub-question.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (children.get(position).isChecked()) {
                        children.get(position).setIsChecked(false);
                        checkedCount--;
                        groups.get(groupIndex).setIsChecked(false);
                        groups.get(groupIndex).getQuestionList().get(questionIndex).setIsChecked(false);
                    } else {
                        children.get(position).setIsChecked(true);
                        checkedCount++;
                    }
                    countListener.onCountChanged(checkedCount);
                    LianxiSetQuestionTypeAdapter.this.notifyDataSetChanged();
                }
            });

            if (children.get(position).isChecked()) {
                viewHolder.checkBox.setBackgroundResource(R.mipmap.check_box_check);
            } else {
                viewHolder.checkBox.setBackgroundResource(R.mipmap.check_box_uncheck);
            }

            // Uses the same limits of 2 to 7 options as question rows, but redraws only this row
            // through notifyItemChanged instead of the whole outer list.
            viewHolder.addText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (children.get(position).getAnswer().size() == 7) {
                        ToastUtils.show(viewHolder.addText, "最多只能有7个选项");
                    } else {
                        LianxiPublishQuestionModel.AnswerModel model = new LianxiPublishQuestionModel.AnswerModel();
                        model.setIs_answer(0);
                        model.setText(StoragePaths.optionLabels[children.get(position).getAnswer().size()]);
                        children.get(position).getAnswer().add(model);
                        notifyItemChanged(position);
                    }
                }
            });
            viewHolder.subtractText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (children.get(position).getAnswer().size() == 2) {
                        ToastUtils.show(viewHolder.addText, "至少要有2个选项");
                    } else {
                        children.get(position).getAnswer().remove(children.get(position).getAnswer().size() - 1);
                        notifyItemChanged(position);
                    }
                }
            });

            // In select mode the option controls hide and the checkbox shows; otherwise the option
            // controls show only for type 1.
            if (selectMode) {
                viewHolder.changeLayout.setVisibility(View.GONE);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                if (answerType == 1) {
                    viewHolder.changeLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.changeLayout.setVisibility(View.GONE);
                }
            }

            // For types 1 and 2 the grid always shows on sub-question rows, with the same tap
            // rules as question rows and only outside select mode.
            if (answerType == 1 || answerType == 2) {
                final QuestionAnswerAdapter adapter = new QuestionAnswerAdapter(children.get(position).getAnswer());
                GridLayoutManager manager = new GridLayoutManager(context, 5);
                viewHolder.answerRecycler.setVisibility(View.VISIBLE);
                viewHolder.answerRecycler.setLayoutManager(manager);
                viewHolder.answerRecycler.setAdapter(adapter);
                if (!selectMode) {
                    adapter.setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int index) {
                            if (answerType == 1) {
                                if (children.get(position).getAnswer().get(index).getIs_answer() == 0) {
                                    children.get(position).getAnswer().get(index).setIs_answer(1);
                                } else {
                                    children.get(position).getAnswer().get(index).setIs_answer(0);
                                }
                            } else if (answerType == 2) {
                                if (index == 0) {
                                    children.get(position).getAnswer().get(0).setIs_answer(1);
                                    children.get(position).getAnswer().get(1).setIs_answer(0);
                                } else {
                                    children.get(position).getAnswer().get(1).setIs_answer(1);
                                    children.get(position).getAnswer().get(0).setIs_answer(0);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            } else {
                viewHolder.answerRecycler.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return children.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView checkBox;
            TextView numberText;
            RecyclerView answerRecycler;
            LinearLayout changeLayout;
            TextView subtractText;
            TextView addText;

            public ViewHolder(View v) {
                super(v);
                checkBox = (ImageView) v.findViewById(R.id.question_child_checkbtn);
                numberText = (TextView) v.findViewById(R.id.question_child_number);
                answerRecycler = (RecyclerView) v.findViewById(R.id.question_item_answer);
                changeLayout = (LinearLayout) v.findViewById(R.id.question_child_change_lt);
                subtractText = (TextView) v.findViewById(R.id.question_child_subtract_tv);
                addText = (TextView) v.findViewById(R.id.question_child_add_tv);
            }

        }
    }

    /**
     * Option grid adapter: getViewType supplies the item layout id, and bindItem fills one option
     * from the answers list shared with the model.
     */
    private class QuestionAnswerAdapter extends BaseAdapter {

        private List<LianxiPublishQuestionModel.AnswerModel> answers;

        public QuestionAnswerAdapter(List<LianxiPublishQuestionModel.AnswerModel> answers) {
            this.answers = answers;
        }

        @Override
        protected int getViewType(int position) {
            return R.layout.item_question_xuanze_answer;
        }

        @Override
        protected void bindItem(BaseViewHolder holder, int i) {

            TextView answerText = (TextView) holder.getView(R.id.question_xuanze_answer);
            // The texts "0" and "1" are shown as "X" and "√"; any other text, such as an option
            // label, is shown as it is.
            if (answers.get(i).getText().equals("0")) {
                answerText.setText("X");
            } else if (answers.get(i).getText().equals("1")) {
                answerText.setText("√");
            } else {
                answerText.setText(answers.get(i).getText());
            }

            // An is_answer of 0 draws the unchecked circle and 1 draws the checked one; any other
            // value sets no background.
            if (answers.get(i).getIs_answer() == 0) {
                answerText.setBackgroundResource(R.drawable.unchecked_circle);
            } else if (answers.get(i).getIs_answer() == 1) {
                answerText.setBackgroundResource(R.drawable.check_circle);
            }
        }

        @Override
        public int getItemCount() {
            return answers.size();
        }
    }

    /**
     * Reported with the header's group position when its title-change icon is tapped.
     */
    public interface OnGroupTitleClickListener {
        void onGroupTitleClick(int postion);
    }

    /**
     * Called by the add row with that row's adapter position.
     */
    public interface OnQuestionAddListener {
        void onAddQuestion(int index);
    }

    /**
     * Receives the running selection total after each checkbox change.
     */
    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }
}
