/*
 * Screen where the user picks the class targets for a course, with classes grouped into two
 * expandable sections. The list either comes from the "entity" intent extra or, if that is null or
 * empty, from a server request keyed by course_id. Both paths go through buildTargetTree into
 * parentModels, the list that TargetAdapter, the click listeners and the submit step all read and
 * change. Checking a class clears every check in the other group. Tapping the top-bar right icon
 * sends all classes, each with its checked flag, back under "entity" with RESULT_OK, but only if
 * at least one is checked.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.SportPublishTargetInnerModel;
import cn.alvarel.alvarel2bv3.response.SportPublishTargetModel;
import cn.alvarel.alvarel2bv3.response.SportTargetParentModel;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Description:班级对象选择
 */
@EActivity(R.layout.activity_sport_choose_target)
public class SportChooseTargetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Targets passed in by the caller. They are copied into fresh models by buildTargetTree, so
     * toggling a check does not change these objects.
     */
    private List<SportPublishTargetInnerModel> initialTargets;
    /**
     * Course id sent with the server request; it is 2 when the "id" extra is absent.
     */
    private int courseId;

    /**
     * Holds at most two groups, one per class type. Groups with no children are left out, so
     * position 0 is not always the type-0 group.
     */
    private List<SportTargetParentModel> parentModels = new ArrayList<>();
    private TargetAdapter adapter;

    @ViewById(R.id.sport_publish_target)
    ExpandableListView targetListView;

    /**
     * Called from onViewChanged once targetListView is bound, so the list view is non-null here.
     */
    @AfterViews
    public void initViews() {
        setupTopBar();
        loadIntentData();
    }

    /**
     * 加载传递过来的历史数据
     */
    private void loadIntentData() {
        initialTargets = (List<SportPublishTargetInnerModel>) getIntent().getExtras().getSerializable("entity");
        courseId = getIntent().getExtras().getInt("id", 2);
        // A null or empty list falls back to the network request in onRetry.
        if (null != initialTargets && initialTargets.size() > 0) {
            buildTargetTree(initialTargets);
            refreshAdapter();
        }else {
            onRetry();
        }
    }

    /**
     * Builds the two group models from a flat list and replaces whatever parentModels held before.
     */
    private void buildTargetTree(List<SportPublishTargetInnerModel> targets) {
        // Clearing first means that calling this again, as bindTargets does, never duplicates
        // groups.
        parentModels.clear();
        SportTargetParentModel parentModel1 = new SportTargetParentModel();
        parentModel1.setId(0);
        parentModel1.setExpanded(false);
        parentModel1.setTitle("行政班级");
        List<SportPublishTargetInnerModel> childModels1 = new ArrayList<>();

        SportTargetParentModel parentModel2 = new SportTargetParentModel();
        parentModel2.setId(1);
        parentModel2.setExpanded(false);
        parentModel2.setTitle("分层走班");
        List<SportPublishTargetInnerModel> childModels2 = new ArrayList<>();

        for (int i = 0; i < targets.size(); i++) {
            SportPublishTargetInnerModel model = new SportPublishTargetInnerModel();
            model.setChecked(targets.get(i).isChecked());
            model.setName(targets.get(i).getName());
            model.setId(targets.get(i).getId());
            model.setXingzhen_type(targets.get(i).getXingzhen_type());
            // Type 0 goes to the first group and any other value to the second. For example, types
            // [0, 1, 0] give two children in the group titled 行政班级 and one in 分层走班.
            if (targets.get(i).getXingzhen_type() == 0) childModels1.add(model);
            else childModels2.add(model);
        }
        parentModel1.setChilds(childModels1);
        parentModel2.setChilds(childModels2);

        // Only groups that have children are added. If the list has only type-1 classes, the 分层走班
        // group becomes position 0.
        if (null != childModels1 && childModels1.size() > 0) {
            parentModels.add(parentModel1);
        }
        if (null != childModels2 && childModels2.size() > 0) {
            parentModels.add(parentModel2);
        }
    }

    private void setupTopBar() {
        setCenterTitle("选择对象");
        setRightIcon("完成");
        getRightIcon().setTextColor(getResources().getColor(R.color.red1));
        getRightIcon().setClickable(true);
        // The right icon shares this activity's onClick, which tells it apart by view id.
        getRightIcon().setOnClickListener(this);
        getLeftIcon().setTextColor(getResources().getColor(R.color.red1));
        getCenterTitle().setTextColor(getResources().getColor(R.color.font_color));
        ((RelativeLayout) findViewById(R.id.all_topbar)).setBackgroundColor(getResources().getColor(R.color.white));

    }

    /**
     * Loads the classes for courseId from the server. The callback turns the response into targets
     * and rebuilds the tree.
     */
    @Override
    public void onRetry() {
        showLoading();
        RequestFactory.createRoutedRequestNoConvert(this, "15/", "school_public/renke_course_class_linkage")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("course_id", courseId + "")
                .build().execute(new NormalCallBack<BaseModel<SportPublishTargetModel>>() {
            @Override
            public void onSuccess(BaseModel<SportPublishTargetModel> result) {
                bindTargets(result);
            }

            @Override
            public void onAfter() {
                // hideLoading sits in onAfter, so the spinner that showLoading started is
                // dismissed whatever the outcome.
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret result) {
                showMessage(targetListView, result.getMsg());
            }

            @Override
            public void onNoData(ws_ret result) {
                super.onNoData(result);
                showMessage(targetListView, "暂无数据");
            }


            // Turns class_list entries into type 0 and layered_class_list entries into type 1.
            // Each name is grade_name followed straight by class_name, and no checked state is
            // set.
            public void bindTargets(BaseModel<SportPublishTargetModel> model) {

                List<SportPublishTargetInnerModel> targets = new ArrayList<>();

                for (int i = 0; i < model.getData().getClass_list().size(); i++) {
                    SportPublishTargetModel.ClassListEntity classListEntity = model.getData().getClass_list().get(i);
                    SportPublishTargetInnerModel innerModel = new SportPublishTargetInnerModel();
                    innerModel.setXingzhen_type(0); //行政班
                    innerModel.setId(classListEntity.getClass_id());
                    innerModel.setName(classListEntity.getGrade_name() + classListEntity.getClass_name());
                    targets.add(innerModel);
                }
                for (int i = 0; i < model.getData().getLayered_class_list().size(); i++) {
                    SportPublishTargetModel.LayeredClassListEntity classListEntity = model.getData().getLayered_class_list().get(i);
                    SportPublishTargetInnerModel innerModel = new SportPublishTargetInnerModel();
                    innerModel.setXingzhen_type(1); //分层班级
                    innerModel.setId(classListEntity.getClass_id());
                    innerModel.setName(classListEntity.getGrade_name() + classListEntity.getClass_name());
                    targets.add(innerModel);
                }
                buildTargetTree(targets);
                refreshAdapter();
            }
        });
    }

    private void refreshAdapter() {
        // The first call creates the adapter and attaches the listeners. Later calls only redraw
        // through notifyDataSetChanged.
        if (null == targetListView.getAdapter()) {
            adapter = new TargetAdapter();
            targetListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning false lets ExpandableListView do its own expand or collapse.
                    // getGroupView then writes the real expanded state back into the model.
                    parentModels.get(groupPosition).setExpanded(!parentModels.get(groupPosition).isExpanded());
                    refreshAdapter();
                    return false;
                }
            });

            targetListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // The new state is the opposite of the current one. Only a change to checked
                    // clears the other group, so several classes in one group can be checked
                    // together.
                    boolean isChecked = !parentModels.get(groupPosition).getChilds().get(childPosition).isChecked();
                    if (isChecked) clearOtherSelections(groupPosition);
                    parentModels.get(groupPosition).getChilds().get(childPosition).setChecked(isChecked);
                    refreshAdapter();
                    // Returning true marks the click as handled.
                    return true;
                }
            });

            targetListView.setAdapter(adapter);
            targetListView.setGroupIndicator(null);
            // The first group present starts expanded.
            if (parentModels.size() > 0) targetListView.expandGroup(0);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void clearOtherSelections(int currentGroup) {
        for (int i = 0; i < parentModels.size(); i++) {
            if (i != currentGroup) {
                for (int j = 0; j < parentModels.get(i).getChilds().size(); j++) {
                    if (parentModels.get(i).getChilds().get(j).isChecked()) {
                        parentModels.get(i).getChilds().get(j).setChecked(false);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topbar_right_icon) {
            submitSelection();
        }
    }

    /**
     * Collects every child, checked or not, so the caller gets the whole list with its flags.
     */
    private void submitSelection() {
        List<SportPublishTargetInnerModel> targets = new ArrayList<>();
        for (int i = 0; i < parentModels.size(); i++) {
            for (int j = 0; j < parentModels.get(i).getChilds().size(); j++) {
                SportPublishTargetInnerModel model= parentModels.get(i).getChilds().get(j);
                targets.add(model);
            }
        }
        if (!validateSelection(targets)) return;
        Intent intent = new Intent();
        // An ArrayList is serializable, so the cast holds for the list built above.
        intent.putExtra("entity", (Serializable) targets);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns false with a message if the list is empty or nothing is checked. Returns true as
     * soon as a checked item is found.
     */
    private boolean validateSelection(List<SportPublishTargetInnerModel> targets) {
        if (null == targets || targets.size() == 0) {
            showMessage(targetListView, "暂无选中数据");
            return false;
        }
        for (int i = 0; i < targets.size(); i++) {
            if (targets.get(i).isChecked()) {
                return true;
            }
        }
        showMessage(targetListView, "至少选择一项");
        return false;
    }

    /**
     * Reads parentModels directly, so any change to that list shows after the next refreshAdapter.
     */
    public class TargetAdapter extends BaseExpandableListAdapter {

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

        /**
         * Every child has id 0 and hasStableIds is false, so the list relies on positions, not
         * ids.
         */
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
            // Overwrites the model's expanded flag with the list's real state, so the arrow icon
            // below always matches what is shown.
            parentModels.get(groupPosition).setExpanded(isExpanded);
            GroupHolder holder;
            // Holders are stored in the view tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_target_parent, null);
                holder = new GroupHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.item_target_parent_title);
                holder.indicatorView = (IconTextView) convertView.findViewById(R.id.item_target_parent_indicator);
                convertView.setTag(holder);
            } else holder = (GroupHolder) convertView.getTag();
            if (parentModels.get(groupPosition).isExpanded())
                holder.indicatorView.setText(getString(R.string.icon_indicator_up));
            else
                holder.indicatorView.setText(getString(R.string.icon_indicator_down));
            holder.titleText.setText(parentModels.get(groupPosition).getTitle());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_target, null);
                holder = new ChildHolder();
                holder.checkImage = (ImageView) convertView.findViewById(R.id.item_target_check);
                holder.titleText = (TextView) convertView.findViewById(R.id.item_target_title);
                convertView.setTag(holder);
            } else holder = (ChildHolder) convertView.getTag();
            // The check image follows the model's flag, which child clicks and
            // clearOtherSelections change before each redraw.
            if (parentModels.get(groupPosition).getChilds().get(childPosition).isChecked()) {
                holder.checkImage.setImageResource(R.mipmap.check_box_check);
            } else {
                holder.checkImage.setImageResource(R.mipmap.check_box_uncheck);
            }
            holder.titleText.setText(parentModels.get(groupPosition).getChilds().get(childPosition).getName());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private class GroupHolder {
        public TextView titleText;
        public IconTextView indicatorView;
    }

    private class ChildHolder {
        public TextView titleText;
        public ImageView checkImage;
    }

}
