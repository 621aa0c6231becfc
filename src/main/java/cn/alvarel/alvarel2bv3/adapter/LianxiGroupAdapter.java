/*
 * Backs an ExpandableListView of question types, listing each question's accuracy and per-class
 * answer counts. The showAll flag chooses between each group's full list and its shown list, and
 * childrenOf applies that choice to counts, children and binding alike. The header count instead
 * comes from getNumber or getShownNumber. Tapping a question opens its detail screen. The weike
 * button appears only when the question has a weike value and asks the fragment to show it using
 * the fragment's exercise_id argument.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.CheckSubjectDetailActivity_;
import cn.alvarel.alvarel2bv3.fragment.LianxiGradeDetailFragment;
import cn.alvarel.alvarel2bv3.response.LianxiDetailListModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.util.List;

/**
 * 年级练习详情 -- 按题型分组的题目正确率，showAll 为 false 时只显示错题排行中的题目
 */
public class LianxiGroupAdapter extends BaseExpandableListAdapter {

    private List<LianxiDetailListModel> groups;
    /**
     * Used only by the weike button, which reads exercise_id from this fragment's arguments.
     */
    private LianxiGradeDetailFragment fragment;
    /**
     * Starts false, so the shown lists are used until setShowAll(true) is called.
     */
    private boolean showAll = false;

    public LianxiGroupAdapter(List<LianxiDetailListModel> groups, LianxiGradeDetailFragment fragment, int power, int status) {
        this.groups = groups;
        this.fragment = fragment;
    }

    /**
     * Refreshes at once so the counts and rows switch lists together.
     */
    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        notifyDataSetChanged();
    }

    /**
     * Every child lookup goes through here, so counts and bound rows always come from the same
     * list. A null list counts as zero children in getChildrenCount.
     */
    private List<LianxiDetailListModel.SecondLevelEntity> childrenOf(int groupPosition) {
        LianxiDetailListModel group = groups.get(groupPosition);
        return showAll ? group.getmSecondList() : group.getmSecondShownList();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<LianxiDetailListModel.SecondLevelEntity> children = childrenOf(groupPosition);
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childrenOf(groupPosition).get(childPosition);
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
        LianxiDetailListModel group = groups.get(groupPosition);
        TextView titleView = (TextView) convertView.findViewById(R.id.item_lianxi_detail_parent_title);
        TextView countView = (TextView) convertView.findViewById(R.id.item_lianxi_detail_parent_count);
        IconTextView indicator = (IconTextView) convertView.findViewById(R.id.item_lianxi_detail_parent_indicator);
        View divider = convertView.findViewById(R.id.item_lianxi_detail_parent_view);

        divider.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
        titleView.setText(Utils.toChineseNumber(groupPosition + 1) + "、" + group.getType_name());
        // The header count comes from the model's number fields rather than the list size, so it
        // can differ from the rows shown.
        countView.setText("(共" + (showAll ? group.getNumber() : group.getShownNumber()) + "题)");
        indicator.setText(isExpanded ? R.string.icon_indicator_up : R.string.icon_indicator_down);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lianxi_piyue_ans_detail_tv, parent, false);
        }
        final LianxiDetailListModel.SecondLevelEntity entity = childrenOf(groupPosition).get(childPosition);
        TextView numberView = (TextView) convertView.findViewById(R.id.tv_subject_num);
        TextView accuracyView = (TextView) convertView.findViewById(R.id.tv_subject_name);
        TextView classesView = (TextView) convertView.findViewById(R.id.item_lianxi_ans_tv);
        TextView weikeView = (TextView) convertView.findViewById(R.id.tv_btn_right);

        numberView.setText("第" + entity.getNumber() + "题");
        accuracyView.setText("正确率 " + entity.getAccuracy());
        // Joins each answer as its text, a space and its count, with two spaces between answers: A
        // with 3 and B with 5 give "A 3  B 5". A null answer list leaves the text empty.
        StringBuilder classes = new StringBuilder();
        if (entity.getmSecondListAnswerList() != null) {
            for (LianxiDetailListModel.SecondLevelEntity.SecondAnswerListEntity answer : entity.getmSecondListAnswerList()) {
                if (classes.length() > 0) {
                    classes.append("  ");
                }
                classes.append(answer.getText()).append(" ").append(answer.getCount());
            }
        }
        classesView.setText(classes);

        // Hidden when weike is empty or "0". The button's listener is attached only when it is
        // shown.
        if (TextUtils.isEmpty(entity.getWeike()) || "0".equals(entity.getWeike())) {
            weikeView.setVisibility(View.GONE);
        } else {
            weikeView.setVisibility(View.VISIBLE);
            weikeView.setText("微课");
            weikeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // exercise_id is read from the fragment arguments at click time, not at bind
                    // time.
                    fragment.showWeike(fragment.getArguments().getString("exercise_id"), entity.getUuid());
                }
            });
        }
        // A row tap opens the detail screen with the question number and uuid as extras.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
