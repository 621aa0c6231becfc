/*
 * Shows an editable paper as one expandable list in which each question type is a group row
 * followed by its question rows. All rows live in mData, and the questions list holds the groups
 * in order. A group row can request new questions through AddQuestionListener, passing the insert
 * position, or delete the whole group. A question row can delete one question. Each deletion
 * updates mData, the group's question lists and questions together, renumbers groups from 1,
 * refreshes the whole list and tells DataChangeListener whether a group or a question was removed.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.view.View;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.LianxiPublishQuestionModel;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 编辑题目 -- 大题（题型）下展开小题，可添加小题、删除小题和大题
 */
public class EditextSubjectAdapter extends BaseMultiItemQuickAdapter {

    /**
     * Groups in display order. deleteGroup rewrites each group's type_number from its index here,
     * and indexOf on this list gives the 1-based group number passed when adding.
     */
    private List<LianxiPublishQuestionModel> questions;
    private AddQuestionListener addListener;
    private DataChangeListener dataChangeListener;

    public EditextSubjectAdapter(List<MultiItemEntity> data, List<LianxiPublishQuestionModel> questions) {
        super(data);
        // View type 0 is a group row and type 1 a question row. convert relies on this mapping to
        // choose the binder and the cast.
        addItemType(0, R.layout.item_question_group);
        addItemType(1, R.layout.item_editext_subject);
        this.questions = questions;
    }

    public void setAddListener(AddQuestionListener addListener) {
        this.addListener = addListener;
    }

    public void setDataChangeListener(DataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        if (helper.getItemViewType() == 0) {
            bindGroup(helper, (LianxiPublishQuestionModel) item);
        } else {
            bindQuestion(helper, (LianxiPublishQuestionModel.QuestionModel) item);
        }
    }

    protected void bindGroup(final BaseViewHolder helper, final LianxiPublishQuestionModel group) {
        helper.setText(R.id.question_group_type_tv, Utils.toChineseNumber(group.getType_number()) + "、" + group.getType_name())
                .setText(R.id.question_group_count_tv, "(共" + group.getQuestionList().size() + "题)")
                .setText(R.id.select_group_icon, "添加")
                .setText(R.id.question_group_change_title, "删除");
        helper.setOnClickListener(R.id.select_group_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addListener == null) {
                    return;
                }
                // The insert position is just after the group's last child row. A group at adapter
                // position 4 with 3 sub items gives 4 + 3 + 1 = 8. With no sub item list it is the
                // row right after the group.
                int subCount = group.getSubItems() == null ? 0 : group.getSubItems().size();
                addListener.onAddQuestions(1, questions.indexOf(group) + 1, helper.getAdapterPosition() + subCount + 1);
            }
        }).setOnClickListener(R.id.question_group_change_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than bind time, so it reflects rows
                // removed above since the last bind.
                deleteGroup(helper.getAdapterPosition(), group);
            }
        });
    }

    protected void bindQuestion(final BaseViewHolder helper, final LianxiPublishQuestionModel.QuestionModel question) {
        int parentPosition = getParentPosition(question);
        LianxiPublishQuestionModel group = (LianxiPublishQuestionModel) mData.get(parentPosition);
        // The number shown is the row's adapter position minus the group's type_number plus one.
        // Position 2 under group 1 gives "2". It is also stored on the question as its title.
        String title = String.valueOf(helper.getAdapterPosition() - group.getType_number() + 1);
        question.setTitle(title);
        helper.setText(R.id.tv_subject_name, title)
                .setVisible(R.id.tv_change_name, false)
                .setOnClickListener(R.id.tv_subject_delet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteQuestion(helper.getAdapterPosition(), question);
                    }
                });
    }

    private void deleteGroup(int position, LianxiPublishQuestionModel group) {
        // Collapsing first takes the group's child rows out of mData, so the removal at position
        // then takes out only the group row itself.
        collapse(position, false);
        mData.remove(position);
        questions.remove(group);
        // Renumbers the remaining groups 1, 2, 3 and so on, so the numeral headings built from
        // type_number stay consecutive.
        for (int i = 0; i < questions.size(); i++) {
            questions.get(i).setType_number(i + 1);
        }
        notifyDataSetChanged();
        if (dataChangeListener != null) {
            dataChangeListener.onDataChanged(0);
        }
    }

    private void deleteQuestion(int position, LianxiPublishQuestionModel.QuestionModel question) {
        int parentPosition = getParentPosition(question);
        LianxiPublishQuestionModel group = (LianxiPublishQuestionModel) mData.get(parentPosition);
        // The question is dropped from both the question list and the expandable sub items, so the
        // group's count text and any later collapse agree.
        group.getQuestionList().remove(question);
        group.getSubItems().remove(question);
        mData.remove(position);
        // parentPosition still points at the group because the group row lies above the removed
        // question. deleteGroup then reports level 0 instead of 1, hence the return.
        if (group.getQuestionList().isEmpty()) {
            deleteGroup(parentPosition, group);
            return;
        }
        notifyDataSetChanged();
        if (dataChangeListener != null) {
            dataChangeListener.onDataChanged(1);
        }
    }

    public interface AddQuestionListener {
        /**
         * @param level          要添加的小题数量
         * @param parentPosition 大题的序号（从 1 开始）
         * @param position       新添加的小题在列表里的位置
         */
        void onAddQuestions(int level, int parentPosition, int position);
    }

    public interface DataChangeListener {
        /**
         * @param level 0 删除了大题，1 删除了小题
         */
        void onDataChanged(int level);
    }
}
