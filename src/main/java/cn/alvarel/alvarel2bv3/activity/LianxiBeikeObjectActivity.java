/*
 * Lets the user pick which classes to publish to, shown as an expandable list with one group per
 * non-empty category ("行政班" administrative classes, "分层走班" layered classes). Each group's first
 * child is a "全选" (select all) entry with class id -1. Groups arrive through the "list" extra or,
 * if that is absent, are fetched from "exercise/object" and pre-checked against the "object" id
 * list. The click handlers keep checks within a single group and keep the select-all row in step
 * with the rest. The confirm button returns the whole group list with its check flags and the
 * grade name.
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
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiBeikeModel;
import cn.alvarel.alvarel2bv3.response.LianxiBeikeObjectModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 选择发布对象
 */
@EActivity(R.layout.lianxi_beike_object)
public class LianxiBeikeObjectActivity extends BaseActivity {

    @ViewById(R.id.lianxi_beike_object_stateview)
    MultiStateView stateView;
    @ViewById(R.id.lianxi_beike_object_exlv)
    ExpandableListView expandableListView;
    private List<LianxiBeikeModel> groups = new ArrayList<>();
    private ObjectListAdapter2 adapter;
    /**
     * Class ids (as strings) to pre-check when groups are loaded from the server; never null after
     * init.
     */
    private ArrayList<String> selectedObjects;
    private String courseId, gradeId;
    private String gradeName;

    @AfterViews
    void init() {
        setRightIcon("确定");
        setCenterTitle("选择发布对象");

        // A missing "list" extra yields null here, which is what switches init to a server load
        // below.
        groups = (ArrayList<LianxiBeikeModel>) getIntent().getSerializableExtra("list");
        gradeId = getIntent().getStringExtra("grade_id");
        courseId = getIntent().getStringExtra("course_id");
        selectedObjects = getIntent().getStringArrayListExtra("object");
        gradeName = getIntent().getStringExtra("grade_name");

        // These defaults matter because courseId and gradeId are sent as request parameters in
        // loadObjects.
        if (selectedObjects == null)
            selectedObjects = new ArrayList<>();

        if (gradeId == null)
            gradeId = "";

        if (courseId == null)
            courseId = "";

        // The loading state stays until refresh switches to CONTENT or a request callback switches
        // to ERROR or EMPTY.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        if (groups == null) {
            groups = new ArrayList<>();
            loadObjects();
        } else {
            refresh();
        }
    }

    @Override
    public void menuClick(View v) {
        // Confirmation needs at least one checked entry in any group; a checked select-all row
        // also counts.
        boolean isChecked = false;
        for (int i = 0; i < groups.size(); i++) {
            for (int j = 0; j < groups.get(i).getList().size(); j++) {
                if (groups.get(i).getList().get(j).isChecked()) {
                    isChecked = true;
                    break;
                }
            }
        }

        if (isChecked) {
            Intent intent = new Intent();
            // The caller receives every group, checked or not, and must read each entry's check
            // flag to learn the selection.
            intent.putExtra("list", (ArrayList<LianxiBeikeModel>) groups);
            intent.putExtra("grade_name", gradeName);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtils.show(expandableListView, "请选择发布对象");
        }
    }

    /**
     * Appends server groups to the empty list set up in init; on success bindData fills groups and
     * calls refresh, otherwise the state view shows an error or an empty page.
     */
    public void loadObjects() {
        RequestFactory.createRoutedRequestNoConvert(this, "", "exercise/object").with(this).addHeader("k12av", "1.1")
                .addParams("course_id", courseId)
                .addParams("grade_id", gradeId)
                .addParams("class_id", "")
                .addParams("group_id", "105").build().execute(new NormalCallBack<BaseModel<LianxiBeikeObjectModel>>() {
            @Override
            public void onSuccess(BaseModel<LianxiBeikeObjectModel> resp) {
                bindData(resp);
            }

            @Override
            public void onFail(ws_ret error) {
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            public void bindData(BaseModel<LianxiBeikeObjectModel> result) {
                // The grade name from the response replaces any value taken from the intent, so
                // menuClick returns the server's name.
                gradeName = result.getData().getGrade_name();
                // A category becomes a group only if it has classes, so a loaded group always has
                // the select-all row plus at least one real class.
                if (result.getData().getClass_list().size() > 0) {
                    LianxiBeikeModel xinbanModel = new LianxiBeikeModel(result.getData().getClass_list(), "行政班");
                    LianxiBeikeObjectModel.ClassListEntity xinbanClassModel = new LianxiBeikeObjectModel.ClassListEntity();
                    xinbanClassModel.setClass_id(-1);
                    xinbanClassModel.setClass_name("全选");
                    xinbanModel.getList().add(0, xinbanClassModel);
                    groups.add(xinbanModel);
                }

                if (result.getData().getLayeredclass_list().size() > 0) {
                    LianxiBeikeModel fencengModel = new LianxiBeikeModel(result.getData().getLayeredclass_list(), "分层走班");
                    LianxiBeikeObjectModel.ClassListEntity fenceng = new LianxiBeikeObjectModel.ClassListEntity();
                    fenceng.setClass_id(-1);
                    fenceng.setClass_name("全选");
                    fencengModel.getList().add(0, fenceng);
                    groups.add(fencengModel);
                }

                // Ids are compared as strings, so each class_id is converted with + "". The
                // select-all row is checked once the matches reach the real-class count (size -
                // 1). Example: select-all plus classes 7, 8 and 9 gives size 4; with "7", "8" and
                // "9" selected, the third match makes checkCount 3, which equals 3, so index 0 is
                // checked too.
                if (selectedObjects != null && selectedObjects.size() > 0) {
                    for (int i = 0; i < groups.size(); i++) {
                        int checkCount = 0;
                        for (int j = 0; j < groups.get(i).getList().size(); j++) {
                            if (selectedObjects.contains(groups.get(i).getList().get(j).getClass_id() + "")) {
                                groups.get(i).getList().get(j).setIsChecked(true);
                                checkCount++;
                                if (checkCount == groups.get(i).getList().size() - 1) {
                                    groups.get(i).getList().get(0).setIsChecked(true);
                                }
                            }
                        }
                    }
                }
                refresh();
            }

            @Override
            public void onNoData(ws_ret ws_ret) {
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
                IconTextView iconError = (IconTextView) stateView.getView(MultiStateView.ViewState.EMPTY)
                        .findViewById(R.id.empty_icon_text);
                iconError.setText(R.string.icon_no_jiaxiaogonggao);
                TextView errorText = (TextView) stateView.getView(MultiStateView.ViewState.EMPTY)
                        .findViewById(R.id.empty_text);
                errorText.setText("暂无发布对象");
            }
        });
    }

    /**
     * Unchecks every entry outside the given group, so checked entries only ever occur within one
     * group.
     */
    private void clearOtherGroups(int choosedGroupIndex) {
        for (int i = 0; i < groups.size(); i++) {
            if (i != choosedGroupIndex) {
                for (int j = 0; j < groups.get(i).getList().size(); j++) {
                    if (groups.get(i).getList().get(j).isChecked())
                        groups.get(i).getList().get(j).setIsChecked(false);
                }
            }
        }
    }

    /**
     * The first call wires the listeners, sets the adapter and expands every group. Later calls
     * only tell the adapter to redraw from the current check flags.
     */
    private void refresh() {
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        if (expandableListView.getAdapter() == null) {
            adapter = new ObjectListAdapter2();
            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning false after the redraw lets the list perform its normal expand or
                    // collapse.
                    refresh();
                    return false;
                }
            });
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // The new state is read before any change, so a tap toggles the tapped entry.
                    boolean checked = !groups.get(groupPosition).getList().get(childPosition).isChecked();
                    // Tapping select-all (child 0) copies its new state onto every real class in
                    // the group.
                    if (childPosition == 0) {
                        for (int i = 1; i < groups.get(groupPosition).getList().size(); i++) {
                            groups.get(groupPosition).getList().get(i).setIsChecked(checked);
                        }
                    }
                    // Checking anything here drops the selection in every other group; unchecking
                    // leaves other groups untouched.
                    if (checked) {
                        clearOtherGroups(groupPosition);
                    }
                    groups.get(groupPosition).getList().get(childPosition).setIsChecked(checked);

                    // Select-all is recomputed from the real classes at index 1 onward. Example:
                    // select-all, A and B with A checked; tapping B checks B, the loop finds all
                    // checked, and select-all becomes checked. Tapping a checked select-all clears
                    // A and B, so it ends unchecked.
                    boolean allChecked = true;
                    for (int i = 1; i < groups.get(groupPosition).getList().size(); i++) {
                        if (!groups.get(groupPosition).getList().get(i).isChecked()) {
                            allChecked = false;
                            break;
                        }
                    }
                    groups.get(groupPosition).getList().get(0).setIsChecked(allChecked);
                    refresh();
                    // Returning true consumes the tap, since the check state has already been
                    // handled here.
                    return true;
                }
            });
            expandableListView.setAdapter(adapter);
            expandableListView.setGroupIndicator(null);
            for (int i = 0; i < groups.size(); i++) {
                expandableListView.expandGroup(i);
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private class GroupViewHolder {
        public TextView titleView;
        public IconTextView indicatorView;
    }

    private class ChildViewHolder {
        public TextView titleView;
        public ImageView checkBox;
    }

    /**
     * Reads straight from the activity's groups list, so changes to check flags show after
     * notifyDataSetChanged in refresh.
     */
    public class ObjectListAdapter2 extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).getList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Every child reports id 0, and hasStableIds returns false.
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            // Rows are inflated once and then reused through the holder stored in the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_target_parent, null);
                holder = new GroupViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.item_target_parent_title);
                holder.indicatorView = (IconTextView) convertView.findViewById(R.id.item_target_parent_indicator);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            // The indicator icon points up for an expanded group and down for a collapsed one.
            if (isExpanded) {
                holder.indicatorView.setText(getString(R.string.icon_indicator_up));
            } else {
                holder.indicatorView.setText(getString(R.string.icon_indicator_down));
            }

            holder.titleView.setText(groups.get(groupPosition).getName());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_target, null);
                holder = new ChildViewHolder();
                holder.checkBox = (ImageView) convertView.findViewById(R.id.item_target_check);
                holder.titleView = (TextView) convertView.findViewById(R.id.item_target_title);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            // The checkbox image is set on every bind, because a reused row may still show another
            // entry's state.
            if (groups.get(groupPosition).getList().get(childPosition).isChecked()) {
                holder.checkBox.setImageResource(R.mipmap.check_box_check);
            } else {
                holder.checkBox.setImageResource(R.mipmap.check_box_uncheck);
            }

            holder.titleView.setText(groups.get(groupPosition).getList().get(childPosition).getClass_name());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
