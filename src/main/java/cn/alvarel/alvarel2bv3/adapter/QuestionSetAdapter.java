/*
 * Drives an expandable list of question sections: each header row shows a type label, a question
 * count and an optional checkbox, and each section has exactly one child row that embeds a
 * RecyclerView of that section's questions. The outer adapter and its inner QuestionItemAdapter
 * share the section list and the checkedCount field. Section checkboxes and per-question
 * checkboxes both change item flags and the counter, then report the counter through
 * SelectionListener. A section's title model sets its mode: managed sections show checkboxes for
 * bulk selection, while the others offer editing controls to add questions, add or remove options
 * and mark correct answers. Edits change the shared model lists in place and then call notify
 * methods so both adapters rebind.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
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
import cn.alvarel.alvarel2bv3.response.QuestionAnswerModel;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers must install SelectionListener before any checkbox is tapped and ChangeTitleListener
 * before a title icon is tapped, because the click handlers call them without checks.
 */
public class QuestionSetAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Shared with each QuestionItemAdapter created in getChildView; adding questions and editing
     * options change these lists directly, so the caller's list reflects the edits.
     */
    private List<QuestionAnswerModel> questionGroups;
    /**
     * Running number of checked questions across all sections. Both adapters update it step by
     * step and only setCheckedCount resets it, so it is correct only if it starts equal to the
     * number of already-checked items.
     */
    private int checkedCount;
    /**
     * Option labels by index; the six-option cap in onAddAnswer keeps OPTION_LETTERS[size] inside
     * this array, since size is below 6 whenever it is read.
     */
    private static final String[] OPTION_LETTERS = new String[]{
            "A", "B", "C", "D", "E", "F"};
    private SelectionListener selectionListener;
    private ChangeTitleListener changeTitleListener;

    public QuestionSetAdapter(Context context, List<QuestionAnswerModel> questionGroups) {
        this.context = context;
        this.questionGroups = questionGroups;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setChangeTitleListener(ChangeTitleListener changeTitleListener) {
        this.changeTitleListener = changeTitleListener;
    }

    /**
     * Lets the owner resynchronise the counter, for example after loading data with preselected
     * items, since the adapter itself never recounts.
     */
    public void setCheckedCount(int checkedCount) {
        this.checkedCount = checkedCount;
    }

    @Override
    public int getGroupCount() {
        return questionGroups.size();
    }

    /**
     * Each section has a single child row, which hosts a RecyclerView listing all of the section's
     * questions rather than one child per question.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return questionGroups.get(groupPosition);
    }

    /**
     * Since getChildrenCount is 1, the only valid childPosition is 0, which yields the section's
     * first question.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return questionGroups.get(groupPosition).getQuestionItemModels().get(childPosition);
    }

    /**
     * IDs are plain positions and hasStableIds returns false, so the list view does not rely on
     * IDs to keep row identity across data changes.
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
     * Binds a section header, reusing the GroupHolder stored in convertView's tag when one is
     * present; visibility, texts, checkbox image and checkbox handler are set again on each bind
     * so recycled headers show the current section.
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        View v = convertView;
        final QuestionAnswerModel.QuestionTitleModel questionTitleModel=questionGroups.get(groupPosition).getQuestionTitleModel();

        if (convertView == null) {
            holder = new GroupHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_question_group, parent, false);
            holder.checkBox = (ImageView) v.findViewById(R.id.question_group_checkbtn);
            holder.typeText = (TextView) v.findViewById(R.id.question_group_type_tv);
            holder.countText = (TextView) v.findViewById(R.id.question_group_count_tv);
            holder.expandIcon = (IconTextView) v.findViewById(R.id.select_group_icon);
            holder.changeTitleIcon = (IconTextView) v.findViewById(R.id.question_group_change_title);

            v.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // The section checkbox appears only in managed mode.
        if (questionTitleModel.isManaged()) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // The change-title icon gets a click handler only when the section is not managed; that
        // handler passes the section index captured at bind time.
        if (!questionTitleModel.isManaged()) {
            holder.changeTitleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeTitleListener.onChangeTitle(groupPosition);
                }
            });
        }
        if (isExpanded) {
            holder.expandIcon.setText(R.string.icon_indicator_down);
        } else {
            holder.expandIcon.setText(R.string.icon_indicator_right);
        }
        // The label joins the result of Utils.toChineseNumber on the title number with the type
        // name. getQuestionTitleNo must hold a decimal integer string, since Integer.parseInt
        // throws NumberFormatException otherwise.
        holder.typeText.setText(Utils.toChineseNumber(Integer.parseInt(questionTitleModel.getQuestionTitleNo())) + "、" + questionTitleModel.getTypeName());
        // Fills the count_question_number format string with the number of questions in the
        // section.
        holder.countText.setText(String.format(context.getResources().getString(R.string.count_question_number), questionGroups.get(groupPosition).getQuestionItemModels().size()));
        // Toggling the section checkbox flips the title flag and pushes the new state onto each
        // question, changing checkedCount only for questions whose flag actually changes. Example:
        // with 3 questions of which 1 is checked, checking the section adds 2, and unchecking it
        // afterwards subtracts 3.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (questionTitleModel.isChecked()) {
                    questionTitleModel.setIsChecked(false);
                    for (int i = 0; i < questionGroups.get(groupPosition).getQuestionItemModels().size(); i++) {
                        if (questionGroups.get(groupPosition).getQuestionItemModels().get(i).isChecked()) {
                            questionGroups.get(groupPosition).getQuestionItemModels().get(i).setIsChecked(false);
                            checkedCount--;
                        }
                    }
                    // Reports the new total, then rebinds all rows so the question checkboxes
                    // inside the child RecyclerView show the new flags.
                    selectionListener.onSelectionChanged(checkedCount);
                    notifyDataSetChanged();

                } else {
                    questionTitleModel.setIsChecked(true);
                    for (int i = 0; i < questionGroups.get(groupPosition).getQuestionItemModels().size(); i++) {
                        if (!questionGroups.get(groupPosition).getQuestionItemModels().get(i).isChecked()) {
                            questionGroups.get(groupPosition).getQuestionItemModels().get(i).setIsChecked(true);
                            checkedCount++;
                        }
                    }
                    selectionListener.onSelectionChanged(checkedCount);
                    notifyDataSetChanged();
                }
            }
        });
        // The checkbox image follows the title's checked flag, which this handler and the
        // per-question clicks both update.
        if (questionTitleModel.isChecked()) {
            holder.checkBox.setBackgroundResource(R.mipmap.check_box_check);
        } else {
            holder.checkBox.setBackgroundResource(R.mipmap.check_box_uncheck);
        }

        return v;
    }

    /**
     * Builds the single child row. A new QuestionItemAdapter and layout manager are created on
     * each call, so the listeners below are installed again each time the row binds; they capture
     * this section's question list and index.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        View v = convertView;
        if (convertView == null) {
            holder = new ChildHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_set_question_child, parent, false);
            holder.recyclerView = (RecyclerView) v.findViewById(R.id.question_set_recyclerview);
            v.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // This is the section's own list and no copy is made here, so adds and removes below
        // change the model that getGroupView and the caller see.
        final List<QuestionAnswerModel.QuestionItemModel> items = questionGroups.get(groupPosition).getQuestionItemModels();
        final QuestionItemAdapter questionItemAdapter = new QuestionItemAdapter(context, items, questionGroups.get(groupPosition).getQuestionTitleModel().isManaged(), questionGroups.get(groupPosition).getQuestionTitleModel().getTypeId(), groupPosition);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayout.VERTICAL, false);
        // Auto-measure lets the nested vertical RecyclerView size itself to its content inside the
        // expandable list row.
        layoutManager.setAutoMeasureEnabled(true);
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setHasFixedSize(true);
        holder.recyclerView.setAdapter(questionItemAdapter);
        final ChildHolder childHolder = holder;
        questionItemAdapter.setAddAnswerListener(new AddAnswerListener() {
            @Override
            public void onAddAnswer(int position) {
                // Adds an option to a choice question. At 6 options a toast reports the limit;
                // otherwise a non-answer option with the next letter is appended, e.g. options A–D
                // gain E at index 4, and only that question row is rebound.
                if (items.get(position).getAnswer().size() == 6) {
                    ToastUtils.show(childHolder.recyclerView, "最多只能有6个选项");
                } else {
                    QuestionAnswerModel.XuanzeAnswerModel answerModel = new QuestionAnswerModel.XuanzeAnswerModel();
                    answerModel.setIs_answer(0);
                    answerModel.setText(OPTION_LETTERS[items.get(position).getAnswer().size()]);
                    items.get(position).getAnswer().add(answerModel);
                    questionItemAdapter.notifyItemChanged(position);
                }
            }
        });
        questionItemAdapter.setRemoveAnswerListener(new RemoveAnswerListener() {
            @Override
            public void onRemoveAnswer(int position) {
                // Removes the last option unless only 2 remain, in which case a toast reports the
                // minimum; e.g. options A–E shrink to A–D.
                if (items.get(position).getAnswer().size() == 2) {
                    ToastUtils.show(childHolder.recyclerView, "至少要有2个选项");
                } else {
                    items.get(position).getAnswer().remove(items.get(position).getAnswer().size() - 1);
                    questionItemAdapter.notifyItemChanged(position);
                }
            }
        });
        questionItemAdapter.setAddItemListener(new AddItemListener() {
            @Override
            public void onAddItem(int position) {
                // Appends a blank, unchecked, top-level question to this section, with starting
                // options chosen by the section's typeId.
                QuestionAnswerModel.QuestionItemModel questionItemModel = new QuestionAnswerModel.QuestionItemModel();
                questionItemModel.setTitle("");
                questionItemModel.setKnowledge("");
                questionItemModel.setAbility("");
                questionItemModel.setIsChecked(false);
                questionItemModel.setIsChildQuestion(false);
                switch (questionGroups.get(groupPosition).getQuestionTitleModel().getTypeId()) {
                    // Type 1 starts with four non-answer options labelled A to D.
                    case 1:
                        List<QuestionAnswerModel.XuanzeAnswerModel> answerModelList = new ArrayList<>();
                        for (int i = 0; i < 4; i++) {
                            QuestionAnswerModel.XuanzeAnswerModel xuanzeAnswerModel = new QuestionAnswerModel.XuanzeAnswerModel();
                            xuanzeAnswerModel.setIs_answer(0);
                            xuanzeAnswerModel.setText(OPTION_LETTERS[i]);
                            answerModelList.add(xuanzeAnswerModel);
                        }
                        questionItemModel.setAnswer(answerModelList);
                        break;
                    // Type 2 starts with two non-answer options, "√" at index 0 and "X" at index
                    // 1; the answer click handler for this type relies on that two-entry order.
                    case 2:
                        List<QuestionAnswerModel.XuanzeAnswerModel> panduanAnswer = new ArrayList<>();
                        for (int i = 0; i < 2; i++) {
                            QuestionAnswerModel.XuanzeAnswerModel xuanzeAnswerModel = new QuestionAnswerModel.XuanzeAnswerModel();
                            if (i == 1) {
                                xuanzeAnswerModel.setText("X");
                            } else {
                                xuanzeAnswerModel.setText("√");
                            }
                            xuanzeAnswerModel.setIs_answer(0);
                            panduanAnswer.add(xuanzeAnswerModel);
                        }
                        questionItemModel.setAnswer(panduanAnswer);
                        break;
                    // Types 3 and 4 get an empty option list; any other typeId leaves the answer
                    // list unassigned here.
                    case 3:
                    case 4:
                        List<QuestionAnswerModel.XuanzeAnswerModel> jianda = new ArrayList<>();
                        questionItemModel.setAnswer(jianda);
                        break;
                }
                items.add(questionItemModel);
                // Renumbers the questions in all sections after the insert, since numbering runs
                // on from one section into the next. lastGroupPosition carries the previous
                // question's number and keeps its value across empty sections.
                int lastGroupPosition = -1;
                for (int i = 0; i < questionGroups.size(); i++) {
                    for (int j = 0; j < questionGroups.get(i).getQuestionItemModels().size(); j++) {
                        // The first question of a section always gets a new number with child
                        // position 0, whether or not it is marked as a child question; the very
                        // first question overall is 0/0, and if section 0 is empty, section 1's
                        // first question still becomes 0 through lastGroupPosition + 1.
                        if (i == 0 && j == 0) {
                            questionGroups.get(0).getQuestionItemModels().get(0).setGroupPosition(0);
                            questionGroups.get(0).getQuestionItemModels().get(0).setChildPosition(0);
                        } else if (j == 0) {
                            questionGroups.get(i).getQuestionItemModels().get(j).setGroupPosition(lastGroupPosition + 1);
                            questionGroups.get(i).getQuestionItemModels().get(j).setChildPosition(0);

                        } else {
                            // After the first question, a child question shares the previous
                            // number with a child position one higher, and any other question
                            // takes the next number. Example: section 0 holds [Q, child, child]
                            // and section 1 holds [Q]; they get 0/0, 0/1, 0/2 and 1/0, shown as
                            // 1., 1.1, 1.2 and 2.
                            if (questionGroups.get(i).getQuestionItemModels().get(j).isChildQuestion()) {
                                questionGroups.get(i).getQuestionItemModels().get(j).setGroupPosition(questionGroups.get(i).getQuestionItemModels().get(j - 1).getGroupPosition());
                                questionGroups.get(i).getQuestionItemModels().get(j).setChildPosition(questionGroups.get(i).getQuestionItemModels().get(j - 1).getChildPosition() + 1);
                            } else {
                                questionGroups.get(i).getQuestionItemModels().get(j).setGroupPosition(questionGroups.get(i).getQuestionItemModels().get(j - 1).getGroupPosition() + 1);
                                questionGroups.get(i).getQuestionItemModels().get(j).setChildPosition(0);
                            }
                        }
                        lastGroupPosition = questionGroups.get(i).getQuestionItemModels().get(j).getGroupPosition();
                    }
                }
                // Rebinding the whole expandable list refreshes the header counts and recreates
                // the child adapters so the new numbers appear.
                notifyDataSetChanged();
            }
        });
        return v;
    }

    /**
     * Child rows are not selectable as a whole; interaction happens through the controls inside
     * the nested RecyclerView.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Cached header views stored as the row's tag, so recycled rows skip findViewById.
     */
    class GroupHolder {
        ImageView checkBox;
        TextView typeText;
        TextView countText;
        IconTextView expandIcon;
        IconTextView changeTitleIcon;
    }

    class ChildHolder {
        RecyclerView recyclerView;
    }

    /**
     * Shows a question's options in a row, one circle per option, through the bindItem,
     * getItemCount and getViewType methods of BaseAdapter.
     */
    static class AnswerAdapter extends BaseAdapter {
        List<QuestionAnswerModel.XuanzeAnswerModel> answers;

        public AnswerAdapter(List<QuestionAnswerModel.XuanzeAnswerModel> answers) {
            this.answers = answers;
        }

        @Override
        protected void bindItem(BaseViewHolder holder, final int position) {
            TextView textView = (TextView) holder.getView(R.id.question_xuanze_answer);
            textView.setText(answers.get(position).getText());
            // Is_answer 0 draws an empty circle and 1 a filled one; any other value leaves
            // whatever background the recycled view had.
            if (answers.get(position).getIs_answer() == 0) {
                textView.setBackgroundResource(R.drawable.unchecked_circle);
            } else if (answers.get(position).getIs_answer() == 1) {
                textView.setBackgroundResource(R.drawable.check_circle);
            }


        }

        @Override
        public int getItemCount() {
            return answers.size();
        }

        @Override
        protected int getViewType(int position) {
            // All options use the same layout, so the layout ID itself serves as the view type.
            return R.layout.item_question_xuanze_answer;
        }
    }

    /**
     * Lists one section's questions; as an inner class it reads and writes the outer checkedCount,
     * questionGroups and selectionListener directly.
     */
    public class QuestionItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private List<QuestionAnswerModel.QuestionItemModel> items;
        /**
         * managed chooses between selection mode (checkboxes, no footer) and editing mode (option
         * buttons, answer marking, add-question footer).
         */
        private boolean managed;
        /**
         * The section's typeId: 1 and 2 show an option list, and only 1 also allows adding and
         * removing options.
         */
        private int answerType;
        /**
         * Index of this section in questionGroups, used to update its title's checked flag.
         */
        private int groupIndex;
        private AddItemListener addItemListener;
        private AddAnswerListener addAnswerListener;
        private RemoveAnswerListener removeAnswerListener;

        public void setAddItemListener(AddItemListener addItemListener) {
            this.addItemListener = addItemListener;
        }

        public void setAddAnswerListener(AddAnswerListener addAnswerListener) {
            this.addAnswerListener = addAnswerListener;
        }

        public void setRemoveAnswerListener(RemoveAnswerListener removeAnswerListener) {
            this.removeAnswerListener = removeAnswerListener;
        }

        public QuestionItemAdapter(Context context, List<QuestionAnswerModel.QuestionItemModel> items, boolean managed, int answerType, int groupIndex) {
            this.context = context;
            this.items = items;
            this.managed = managed;
            this.answerType = answerType;
            this.groupIndex = groupIndex;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 1 is a question row and anything else is the add-question footer, matching
            // getItemViewType.
            if (viewType == 1) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_question_xuanze_child, parent, false);
                return new ViewHolder1(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vote_add, parent, false);
                return new ViewHolder2(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Positions below items.size() are question rows; the only other position is the
            // footer, which exists only in editing mode.
            if (position < items.size()) {
                final ViewHolder1 itemHolder = (ViewHolder1) holder;
                // Top-level questions show their number plus one and a dot, while child questions
                // also append the child position, e.g. number 2 with child 1 shows "3.1".
                if (!items.get(position).isChildQuestion()) {
                    itemHolder.numberText.setText(items.get(position).getGroupPosition() + 1 + ".");
                } else {
                    itemHolder.numberText.setText(items.get(position).getGroupPosition() + 1 + "." + items.get(position).getChildPosition());
                }
                if (managed) {
                    itemHolder.checkBox.setVisibility(View.VISIBLE);
                    itemHolder.changeLayout.setVisibility(View.GONE);
                    itemHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checking a question adds to the shared counter, then sets the
                            // section's title flag only if all questions in the section are now
                            // checked; unchecking always clears the title flag. Both paths then
                            // report the new total.
                            if (!items.get(position).isChecked()) {
                                checkedCount++;
                                items.get(position).setIsChecked(true);
                                notifyItemChanged(position);
                                //判断item是否全部被选中
                                boolean isAllCheck = true;
                                for (int i = 0; i < items.size(); i++) {
                                    if (!items.get(i).isChecked()) {
                                        isAllCheck = false;
                                        break;
                                    }
                                }
                                if (isAllCheck) {
                                    questionGroups.get(groupIndex).getQuestionTitleModel().setIsChecked(true);
                                    // Rebinding the outer list redraws the section header checkbox
                                    // with the new title flag.
                                    QuestionSetAdapter.this.notifyDataSetChanged();
                                }
                            } else {
                                checkedCount--;
                                items.get(position).setIsChecked(false);
                                notifyItemChanged(position);
                                questionGroups.get(groupIndex).getQuestionTitleModel().setIsChecked(false);
                                QuestionSetAdapter.this.notifyDataSetChanged();
                            }
                            selectionListener.onSelectionChanged(checkedCount);
                        }
                    });
                } else {
                    // In editing mode only choice questions (type 1) show the add and remove
                    // option buttons; their handlers pass the bound position to the listeners that
                    // getChildView installs.
                    if (answerType == 1) {
                        itemHolder.changeLayout.setVisibility(View.VISIBLE);
                        itemHolder.subtractButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeAnswerListener.onRemoveAnswer(position);
                            }
                        });
                        itemHolder.addButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addAnswerListener.onAddAnswer(position);
                            }
                        });
                    } else {
                        itemHolder.changeLayout.setVisibility(View.GONE);
                    }


                }
                // Choice and true/false questions show their options side by side through a new
                // AnswerAdapter bound to the question's own option list.
                if (answerType == 1 || answerType == 2) {
                    final AnswerAdapter answerAdapter = new AnswerAdapter(items.get(position).getAnswer());
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayout.HORIZONTAL, false);
                    itemHolder.answerList.setVisibility(View.VISIBLE);
                    itemHolder.answerList.setLayoutManager(layoutManager);
                    itemHolder.answerList.setHasFixedSize(true);
                    itemHolder.answerList.setAdapter(answerAdapter);
                    // Answers can be marked only in editing mode.
                    if (!managed) {
                        answerAdapter.setItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int p) {
                                // Type 1 toggles each tapped option on its own, so several options
                                // can be correct; type 2 makes the tapped one of the two options
                                // the only answer, e.g. tapping index 1 sets X to 1 and √ to 0.
                                if (answerType == 1) {
                                    if (items.get(position).getAnswer().get(p).getIs_answer() == 0) {
                                        items.get(position).getAnswer().get(p).setIs_answer(1);
                                    } else {
                                        items.get(position).getAnswer().get(p).setIs_answer(0);
                                    }
                                } else if (answerType == 2) {
                                    if (p == 0) {
                                        items.get(position).getAnswer().get(0).setIs_answer(1);
                                        items.get(position).getAnswer().get(1).setIs_answer(0);
                                    } else {
                                        items.get(position).getAnswer().get(1).setIs_answer(1);
                                        items.get(position).getAnswer().get(0).setIs_answer(0);
                                    }
                                }
                                answerAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    itemHolder.answerList.setVisibility(View.GONE);
                }
                // The checkbox image is set even when the checkbox is hidden, which keeps recycled
                // rows in line with the flag.
                if (items.get(position).isChecked()) {
                    itemHolder.checkBox.setBackgroundResource(R.mipmap.check_box_check);
                } else {
                    itemHolder.checkBox.setBackgroundResource(R.mipmap.check_box_uncheck);
                }
            } else {
                ViewHolder2 itemHolder = (ViewHolder2) holder;
                itemHolder.addText.setText("+ 添加题目");
                itemHolder.divider.setVisibility(View.VISIBLE);
                // At 100 or more questions the footer is made unclickable, drawn in text_color,
                // and a toast reports the cap on each bind; below that it is red and a click asks
                // addItemListener to append a question.
                if (items.size() >= 100) {
                    ToastUtils.show(itemHolder.addText, "每大题最多设置100道题目");
                    itemHolder.root.setClickable(false);
                    itemHolder.addText.setTextColor(context.getResources().getColor(R.color.text_color));
                } else {
                    itemHolder.root.setClickable(true);
                    itemHolder.addText.setTextColor(context.getResources().getColor(R.color.red1));
                    itemHolder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addItemListener.onAddItem(position);
                        }
                    });
                }
            }
        }

        /**
         * Editing mode adds one footer row after the questions, e.g. 3 questions give 4 rows,
         * while managed mode gives 3.
         */
        @Override
        public int getItemCount() {
            if (!managed) {
                return items.size() + 1;
            } else {
                return items.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position < items.size()) {
                return 1;
            } else {
                return 2;
            }
        }

        class ViewHolder1 extends RecyclerView.ViewHolder {

            ImageView checkBox;
            TextView numberText;
            RecyclerView answerList;
            LinearLayout changeLayout;
            TextView subtractButton, addButton;

            public ViewHolder1(View itemView) {
                super(itemView);
                checkBox = (ImageView) itemView.findViewById(R.id.question_child_checkbtn);
                numberText = (TextView) itemView.findViewById(R.id.question_child_number);
                answerList = (RecyclerView) itemView.findViewById(R.id.question_item_answer);
                changeLayout = (LinearLayout) itemView.findViewById(R.id.question_child_change_lt);
                subtractButton = (TextView) itemView.findViewById(R.id.question_child_subtract_tv);
                addButton = (TextView) itemView.findViewById(R.id.question_child_add_tv);

            }
        }

        /**
         * Footer holder; root is the whole row, so the entire footer is the click target.
         */
        class ViewHolder2 extends RecyclerView.ViewHolder {
            private TextView addText;
            private View divider;
            private View root;

            public ViewHolder2(View itemView) {
                super(itemView);
                addText = (TextView) itemView.findViewById(R.id.item_vote_add_text);
                divider = itemView.findViewById(R.id.view_one);
                root = itemView;
            }
        }
    }

    /**
     * Called with the footer's position when the add-question row is tapped.
     */
    public interface AddItemListener {
        void onAddItem(int position);
    }

    /**
     * Called with the question's position within its section.
     */
    public interface AddAnswerListener {
        void onAddAnswer(int position);
    }

    public interface RemoveAnswerListener {
        void onRemoveAnswer(int position);
    }

    /**
     * The value passed at each call site in this adapter is the checkedCount total after a change.
     */
    public interface SelectionListener {
        void onSelectionChanged(int position);
    }

    /**
     * Called with the index of the section whose title should change.
     */
    public interface ChangeTitleListener {
        void onChangeTitle(int position);
    }

}
