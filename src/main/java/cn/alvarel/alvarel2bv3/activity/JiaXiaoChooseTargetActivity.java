/*
 * Lets the user pick which classes or grades a notice is published to, and whether parents,
 * students or both can see it, then returns those picks to the caller. The earlier picks arrive in
 * the "entity" extra. onRetry fetches the available targets, and buildParentModels turns them into
 * up to two groups whose children start checked when they match an earlier pick. refreshList shows
 * the groups through TargetAdapter, which reads the shared parentModels list directly. Child
 * clicks flip checked flags in that list, and the finish button gathers every checked child into
 * the result along with a visibility code.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishTargetModel;
import cn.alvarel.alvarel2bv3.response.JiaoXiaoTargetParentModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 功能：选择发布到的目标
 */
@EActivity(R.layout.activity_choose_target)
public class JiaXiaoChooseTargetActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.choose_target)
    ExpandableListView targetList;

    /**
     * Parent-visibility toggle; together with studentCheck it decides the visible_type code that
     * getVisibleType returns.
     */
    @ViewById(R.id.parent)
    CheckedTextView parentCheck;

    @ViewById(R.id.student)
    CheckedTextView studentCheck;

    /** 接口返回的解析对象 */
    JiaXiaoPublishTargetModel targetModel;

    /** 列表父项数据数组 */
    List<JiaoXiaoTargetParentModel> parentModels = new ArrayList<>();

    /**
     * 已经选择的目标集合
     */
    List<JiaXiaoPublishModel.PublishTargetModel> selectedTargets = new ArrayList<>();

    /**
     * Created on the first refreshList call; until then it is null and the list has no adapter.
     */
    private TargetAdapter adapter;

    /**
     * 初始化视图
     */
    @AfterViews
    public void initViews() {
        // Must run before onRetry, because the response handler marks children checked by
        // comparing them with selectedTargets.
        loadIntentData();
        setupTopBar();

        onRetry();
        // 家长可见事件设置
        parentCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses to uncheck the parent box while it is the only one checked, so once
                // either box is on, at least one of the two stays on.
                if (parentCheck.isChecked() && !studentCheck.isChecked()) {
                    return;
                }
                parentCheck.toggle();
                parentCheck.setTextColor(parentCheck.isChecked() ? getResources().getColor(R.color._D63E3E) : getResources().getColor(R.color._4a4a4a));
            }
        });
        // 学生可见点击事件
        studentCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the parent box: the student box cannot be turned off while it is
                // the only one checked.
                if (studentCheck.isChecked() && !parentCheck.isChecked()) {
                    return;
                }
                studentCheck.toggle();
                studentCheck.setTextColor(studentCheck.isChecked() ? getResources().getColor(R.color._D63E3E) : getResources().getColor(R.color._4a4a4a));
            }
        });

    }

    // 解析数据
    @SuppressWarnings("unchecked")
    private void loadIntentData() {
        Intent intent = getIntent();
        // Replaces the empty list with the caller's earlier picks; the unchecked cast holds only
        // if the caller put a list of PublishTargetModel under "entity".
        selectedTargets = (List<JiaXiaoPublishModel.PublishTargetModel>) intent.getExtras().getSerializable("entity");
    }

    /**
     * 设置顶部导航
     */
    private void setupTopBar() {
        setCenterTitle("选择对象");
        // The right-hand text acts as the finish button; its clicks reach onClick, which submits
        // the selection.
        setRightIcon("完成");
        getRightIcon().setTextColor(getResources().getColor(R.color.red1));
        getRightIcon().setClickable(true);
        getRightIcon().setOnClickListener(this);
        getLeftIcon().setTextColor(getResources().getColor(R.color.red1));
        getCenterTitle().setTextColor(getResources().getColor(R.color.font_color));
        ((RelativeLayout) findViewById(R.id.all_topbar)).setBackgroundColor(getResources().getColor(R.color.white));
    }

    //**********************************  发布对象  *********************************//

    @Override
    public void onRetry() {
        // The loading indicator shown here is hidden again in the callback's onAfter.
        showLoading();
        RequestFactory.createRoutedRequestNoConvert(this, "15/", "noticep/object").with(this).addHeader("k12av", "1.1").build().execute(new NormalCallBack<BaseModel<JiaXiaoPublishTargetModel>>() {
            @Override
            public void onSuccess(BaseModel<JiaXiaoPublishTargetModel> response) {
                handleModel(response);
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                showMessage(targetList, ws_ret.getMsg());
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onNoData(ws_ret ws_ret) {
                super.onNoData(ws_ret);
                showMessage(targetList, "暂无数据");
            }

            public void handleModel(BaseModel<JiaXiaoPublishTargetModel> model) {
                // Each successful load rebuilds the groups from scratch, so checked flags come
                // from selectedTargets again and not from ticks made on screen before the reload.
                targetModel = model.getData();
                buildParentModels(targetModel);
                refreshList();
            }
        });
    }


    /**
     * 构建列表数据
     */
    private void buildParentModels(JiaXiaoPublishTargetModel targetModel) {
        // Clearing first keeps a reload from appending duplicate groups.
        parentModels.clear();

        // 组装普通班级-父项实体数据化
        JiaoXiaoTargetParentModel parentModel = new JiaoXiaoTargetParentModel();
        // Group id 0 holds regular classes and grades; children get type 1 for a class, 2 for a
        // grade, and xingzheng_type 0.
        parentModel.setId(0);
        parentModel.setTitle("行政班");

        // 组装普通班级-子项实体数据化
        List<JiaXiaoPublishModel.PublishTargetModel> classChilds = new ArrayList<>();
        for (int i = 0; i < targetModel.getClass_info().size(); i++) {
            JiaXiaoPublishTargetModel.ClassInfoEntity classInfo = targetModel.getClass_info().get(i);
            JiaXiaoPublishModel.PublishTargetModel childModel = new JiaXiaoPublishModel.PublishTargetModel();      // 发布目标数据化模型
            childModel.setId(classInfo.getClass_id());                                  // class_id
            childModel.setName(classInfo.getClass_name());                              // class_name
            childModel.setType(1);                                                      // type
            childModel.setXingzheng_type(0);                                            // xingzheng_type
            // A child starts checked only when an earlier pick has the same id, the same type and
            // the same xingzheng_type, and was itself checked.
            childModel.setChecked(isTargetChecked(classInfo.getClass_id(), 1, 0));
            classChilds.add(childModel);
        }
        for (int i = 0; i < targetModel.getGrade_info().size(); i++) {
            JiaXiaoPublishTargetModel.GradeInfoEntity gradeInfo = targetModel.getGrade_info().get(i);
            JiaXiaoPublishModel.PublishTargetModel childModel = new JiaXiaoPublishModel.PublishTargetModel();      // 发布目标数据化模型
            childModel.setId(gradeInfo.getGrade_id());                                  // grade_id
            childModel.setName(gradeInfo.getGrade_name());                              // grade_name
            childModel.setType(2);                                                      // type
            childModel.setXingzheng_type(0);                                            // xingzheng_type
            childModel.setChecked(isTargetChecked(gradeInfo.getGrade_id(), 2, 0));
            classChilds.add(childModel);
        }
        parentModel.setChilds(classChilds);

        // 组装分层班级-父项实体数据化
        JiaoXiaoTargetParentModel parentModel2 = new JiaoXiaoTargetParentModel();
        parentModel2.setTitle("分层走班");
        // Group id 1 holds layered classes and grades with the same type codes but xingzheng_type
        // 1, so an id shared with a regular class does not carry its check across: an earlier pick
        // (id 5, type 1, xingzheng 0) checks regular class 5 but not layered class 5.
        parentModel2.setId(1);

        // 组装分层班级-子项实体数据化
        List<JiaXiaoPublishModel.PublishTargetModel> classChilds2 = new ArrayList<>();
        for (int i = 0; i < targetModel.getTake_class_info().size(); i++) {
            JiaXiaoPublishTargetModel.TakeClassInfoEntity takeClassInfo = targetModel.getTake_class_info().get(i);
            JiaXiaoPublishModel.PublishTargetModel childModel = new JiaXiaoPublishModel.PublishTargetModel();      // 发布目标数据化模型
            childModel.setId(takeClassInfo.getClass_id());                              // class_id
            childModel.setName(takeClassInfo.getClass_name());                          // class_name
            childModel.setType(1);                                                      // type
            childModel.setXingzheng_type(1);                                            // xingzheng_type
            childModel.setChecked(isTargetChecked(takeClassInfo.getClass_id(), 1, 1));
            classChilds2.add(childModel);
        }
        for (int i = 0; i < targetModel.getTake_grade_info().size(); i++) {
            JiaXiaoPublishTargetModel.TakeGradeInfoEntity takeGradeInfo = targetModel.getTake_grade_info().get(i);
            JiaXiaoPublishModel.PublishTargetModel childModel = new JiaXiaoPublishModel.PublishTargetModel();      // 发布目标数据化模型
            childModel.setId(takeGradeInfo.getGrade_id());                              // grade_id
            childModel.setName(takeGradeInfo.getGrade_name());                          // grade_name
            childModel.setType(2);                                                      // type
            childModel.setXingzheng_type(1);                                            // xingzheng_type
            childModel.setChecked(isTargetChecked(takeGradeInfo.getGrade_id(), 2, 1));
            classChilds2.add(childModel);
        }
        parentModel2.setChilds(classChilds2);

        // 数据判空，存入列表父项所需要的数据
        if (classChilds != null && classChilds.size() > 0) {
            parentModels.add(parentModel);
        }
        if (classChilds2 != null && classChilds2.size() > 0) {
            parentModels.add(parentModel2);
        }
    }

    /**
     * 根据已选的数据，去判断列表中的目标是否被选择，设置它的选择状态
     *
     * @param targetId 目标id
     */
    private boolean isTargetChecked(int targetId) {
        // Matches on id alone, so any checked earlier pick with the same id counts, whatever its
        // type.
        if (selectedTargets == null || selectedTargets.size() == 0) {
            return false;
        }
        for (JiaXiaoPublishModel.PublishTargetModel model : selectedTargets) {
            if (targetId == model.getId() && model.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 按id、类型和行政类型判断目标是否已被选择
     */
    private boolean isTargetChecked(int targetId, int type, int xingzhengType) {
        // An empty list simply falls through the loop and returns false.
        if (selectedTargets == null) {
            return false;
        }
        for (JiaXiaoPublishModel.PublishTargetModel model : selectedTargets) {
            if (targetId == model.getId() && type == model.getType()
                    && xingzhengType == model.getXingzheng_type() && model.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // The listeners and adapter are installed once; later calls only ask the adapter to redraw
        // from parentModels.
        if (targetList.getAdapter() == null) {
            // new数据适配器
            adapter = new TargetAdapter();
            targetList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning false lets the list carry out its own expand or collapse;
                    // getGroupView then copies the list's actual state into the model for the
                    // arrow icon.
                    parentModels.get(groupPosition).setExpanded(!parentModels.get(groupPosition).isExpanded());
                    refreshList();
                    return false;
                }

            });
            targetList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // The new state is the opposite of the child's current flag.
                    boolean checked = !parentModels.get(groupPosition).getChilds().get(childPosition).isChecked();       // 是否选择
                    // 是否选择
                    if (checked) {
                        // Turning a child on clears every other group, so all checked children end
                        // up in one group; turning one off leaves other groups untouched.
                        clearOtherGroups(groupPosition);
                    }
                    parentModels.get(groupPosition).getChilds().get(childPosition).setChecked(checked);
                    refreshList();
                    // Returning true tells the list the click has been handled.
                    return true;
                }
            });
            targetList.setAdapter(adapter);
            targetList.setGroupIndicator(null);
            // The first group in list order starts open.
            targetList.expandGroup(0);

        } else {
            // 刷新数据列表
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 清除其他组目标选择
     *
     * @param parentPosition 被选择父项目标
     */
    private void clearOtherGroups(int parentPosition) {
        // Only flags change here; the caller redraws through refreshList.
        for (int i = 0; i < parentModels.size(); i++) {
            if (i == parentPosition) {
                continue;
            }
            for (int j = 0; j < parentModels.get(i).getChilds().size(); j++) {
                if (parentModels.get(i).getChilds().get(j).isChecked()) {
                    parentModels.get(i).getChilds().get(j).setChecked(false);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Only the finish button is handled; other ids fall through.
        switch (v.getId()) {
            case R.id.topbar_right_icon:
                submitSelection();
                break;
        }
    }


    /**
     * 提交选择的目标
     */
    private void submitSelection() {
        // 判断空数据
        if (parentModels == null || parentModels.size() == 0) {
            showMessage(targetList, "暂无选中数据");
            return;
        }
        // The earlier picks are discarded and rebuilt from the on-screen flags, so the result
        // holds exactly the children checked now, in group order and then child order.
        if (selectedTargets != null) {
            selectedTargets.clear();
        } else {
            selectedTargets = new ArrayList<>();
        }
        // 获取选择的目标对象
        for (int i = 0; i < parentModels.size(); i++) {
            for (int j = 0; j < parentModels.get(i).getChilds().size(); j++) {
                if (parentModels.get(i).getChilds().get(j).isChecked()) {
                    selectedTargets.add(parentModels.get(i).getChilds().get(j));
                }
            }
        }
        // 不可空数据
        if (selectedTargets.size() == 0) {
            showMessage(targetList, "请选择发布对象");
            return;
        }
        int visibleType = getVisibleType();
        Intent data = new Intent();
        data.putExtra("visible_type", visibleType);                 // 添加可见性类型
        // Sent back under the same "entity" key that loadIntentData reads, so the caller can pass
        // it in again next time.
        data.putExtra("entity", (Serializable) selectedTargets);    // 添加目标类
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 获取可见类型
     */
    private int getVisibleType() {
        // Both boxes checked gives 0, parent only gives 2 and student only gives 1; with neither
        // checked the code is also 1.
        int visibleType;
        if (parentCheck.isChecked()) {
            if (studentCheck.isChecked()) {
                visibleType = 0;
            } else {
                visibleType = 2;
            }
        } else {
            visibleType = 1;
        }
        return visibleType;
    }

    /**
     * 目标列表的数据适配器
     */
    public class TargetAdapter extends BaseExpandableListAdapter {
        /**
         * Every count and item is read live from parentModels, so the data must be changed before
         * notifyDataSetChanged or refreshList is called.
         */
        @Override
        public int getGroupCount() {
            return parentModels.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return parentModels.get(groupPosition).getChilds().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return parentModels.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return parentModels.get(groupPosition).getChilds().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Records the list's real expanded state in the model before the arrow below is
            // chosen.
            parentModels.get(groupPosition).setExpanded(isExpanded);
            GroupViewHolder groupViewHolder;
            // Reuses a recycled row when one is offered; the holder kept in its tag saves repeated
            // findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_target_parent, null);
                groupViewHolder = new GroupViewHolder();
                groupViewHolder.titleText = (TextView) convertView.findViewById(R.id.item_target_parent_title);
                groupViewHolder.indicatorIcon = (IconTextView) convertView.findViewById(R.id.item_target_parent_indicator);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            if (parentModels.get(groupPosition).isExpanded()) {
                groupViewHolder.indicatorIcon.setText(getString(R.string.icon_indicator_up));
            } else {
                groupViewHolder.indicatorIcon.setText(getString(R.string.icon_indicator_down));
            }
            groupViewHolder.titleText.setText(parentModels.get(groupPosition).getTitle());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder childViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_target, null);
                childViewHolder = new ChildViewHolder();
                childViewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.item_target_check);
                childViewHolder.titleText = (TextView) convertView.findViewById(R.id.item_target_title);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            // The checkbox image is set on every bind because a recycled row still shows the
            // previous child's image.
            if (parentModels.get(groupPosition).getChilds().get(childPosition).isChecked()) {
                childViewHolder.checkIcon.setImageResource(R.mipmap.check_box_check);
            } else {
                childViewHolder.checkIcon.setImageResource(R.mipmap.check_box_uncheck);
            }
            childViewHolder.titleText.setText(parentModels.get(groupPosition).getChilds().get(childPosition).getName());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * 组项ViewHolder
     */
    private class GroupViewHolder {
        public TextView titleText;                  // 组项标题
        public IconTextView indicatorIcon;          // 展开指示器图标
    }

    /**
     * 子项ViewHolder
     */
    private class ChildViewHolder {
        public ImageView checkIcon;
        public TextView titleText;
    }
}
