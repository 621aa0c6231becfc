/*
 * Backs an ExpandableListView with one group per question type and one child per question of that
 * type. Group rows show a numeral built from the position, the type name, the child count and an
 * up or down arrow. Child rows show the question number and open the question detail screen when
 * tapped. Ids are plain positions and are declared unstable.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.CheckSubjectDetailActivity_;
import cn.alvarel.alvarel2bv3.response.LianxiDetailTiGanModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.util.List;

/**
 * 练习题干 -- 按题型分组的题目列表，点击题目查看题干
 */
public class ExpandableQuestionAdapter extends BaseExpandableListAdapter {

    private List<LianxiDetailTiGanModel.QuestionEntity> questions;

    public ExpandableQuestionAdapter(List<LianxiDetailTiGanModel.QuestionEntity> questions) {
        this.questions = questions;
    }

    @Override
    public int getGroupCount() {
        // A null list counts as zero groups, so no group or child method is called with it.
        return questions == null ? 0 : questions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<LianxiDetailTiGanModel.QuestionEntity.ListEntity> list = questions.get(groupPosition).getList();
        // A group with no list has zero children. getChild and getChildView assume the list exists
        // whenever the count is above zero.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return questions.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return questions.get(groupPosition).getList().get(childPosition);
    }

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

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lianxi_detail_first, parent, false);
        }
        LianxiDetailTiGanModel.QuestionEntity question = questions.get(groupPosition);
        TextView titleView = (TextView) convertView.findViewById(R.id.item_lianxi_detail_parent_title);
        TextView countView = (TextView) convertView.findViewById(R.id.item_lianxi_detail_parent_count);
        IconTextView indicator = (IconTextView) convertView.findViewById(R.id.item_lianxi_detail_parent_indicator);
        View divider = convertView.findViewById(R.id.item_lianxi_detail_parent_view);

        // The divider is hidden only for the first group, so separators appear between groups and
        // never above the top one.
        divider.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
        // The heading number follows the position rather than the model, so group 0 shows
        // toChineseNumber(1).
        titleView.setText(Utils.toChineseNumber(groupPosition + 1) + "、" + question.getType_name());
        // The count is read through getChildrenCount, so a group without a list shows 0.
        countView.setText("(共" + getChildrenCount(groupPosition) + "题)");
        indicator.setText(isExpanded ? R.string.icon_indicator_up : R.string.icon_indicator_down);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_normal_tv, parent, false);
        }
        // entity is final so the click listener, rebuilt on every bind of a recycled view, opens
        // the question bound at that moment.
        final LianxiDetailTiGanModel.QuestionEntity.ListEntity entity = questions.get(groupPosition).getList().get(childPosition);
        TextView numberView = (TextView) convertView.findViewById(R.id.item_normal_tv);
        numberView.setText("第" + entity.getNumber() + "题");
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the question number and uuid as extras.
                CheckSubjectDetailActivity_.createIntentBuilder(v.getContext())
                        .extra("number", entity.getNumber())
                        .extra("uuid", entity.getUuid())
                        .start();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
