/*
 * Lets the user pick message recipients from groups of parents shown in an expandable list, while
 * keeping a running count of selected parents and a select-all box in step. initData can restore a
 * previously chosen group list from the incoming intent, removes inactive parents and sets up the
 * top bar. It then wires the adapter's child and group check callbacks, each of which updates the
 * model flags, the selected count and the select-all image before refreshing the list. onViewClick
 * handles cancel, finish and select-all; finish checks the selection and passes the whole list
 * plus the count to the next screen. groupList, selectNumber and allChecked are shared by all of
 * these paths and must stay consistent with each other.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.ParentListAdapter;
import cn.alvarel.alvarel2bv3.response.ImParentModel;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.util.ArrayList;
import java.util.Iterator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 选择家长发送对象
 */
@EActivity(R.layout.activity_select_parent)
public class ParentSelectActivity extends BaseActivity {

    @ViewById(R.id.topbar)
    RelativeLayout topBar;// 头部
    @ViewById(R.id.topbar_left_icon)
    IconTextView leftIcon;// 取消
    @ViewById(R.id.topbar_right_icon)
    IconTextView rightIcon;// 完成
    @ViewById(R.id.topbar_center_title)
    TextView centerTitle;// 标题
    @ViewById(R.id.select_parent_listview)
    ExpandableListView listView;
    @ViewById(R.id.select_parent_all_checkbox)
    ImageButton allCheckBox;
    /**
     * Mirrors the select-all image: every path that changes the image also sets this flag, so the
     * next tap on the box toggles the right way.
     */
    private boolean allChecked = false;
    @ViewById(R.id.select_parent_select_number)
    TextView selectNumberView;
    /**
     * Read once in initData; it must be set before any callback passes it to String.format.
     */
    private String selectNumberFormat;// 已选人数的格式
    /**
     * Starts empty and is replaced only in initData, when the intent came back from
     * ParentIsSelectedActivity.
     */
    private ArrayList<ImParentModel> groupList = new ArrayList<>();
    /**
     * Count of checked parents. Each path updates it step by step rather than recounting, so every
     * change must adjust it by exactly the number of children whose state flips.
     */
    private int selectNumber = 0;
    private ParentListAdapter adapter;

    @AfterViews
    void initData() {

        // The list and count are read only when the "from" extra names ParentIsSelectedActivity;
        // otherwise the empty list and a zero count are kept.
        Intent intent = getIntent();
        if (intent != null && "ParentIsSelectedActivity".equals(intent.getStringExtra("from"))) {
            Bundle bundle = intent.getBundleExtra("grouplist");
            groupList = (ArrayList<ImParentModel>) bundle.getSerializable("grouplist");
            selectNumber = getIntent().getIntExtra("selectNumber", 0);
        }

        // 统计人数并过滤未激活的家长,已选人数等于总人数时全选为true
        int listNumber = 0;
        // An Iterator is used so that inactive parents can be removed during the traversal without
        // a ConcurrentModificationException.
        for (int i = 0; i < groupList.size(); i++) {
            listNumber += groupList.get(i).getParentModels().size();
            Iterator<ImParentModel.ParentModel> ipt = groupList.get(i).getParentModels().iterator();
            while (ipt.hasNext()) {
                if (!ipt.next().isJihuo()) {
                    ipt.remove();
                }
            }
        }
        // With nothing listed and nothing selected, the box shows unchecked. When the restored
        // count equals the total, it shows checked. Any other mix leaves the layout's default
        // image, with allChecked false.
        if (selectNumber == 0 && listNumber == 0) {
            allChecked = false;
            allCheckBox.setBackgroundResource(R.mipmap.check_box_uncheck);
        } else if (selectNumber == listNumber && listNumber != 0) {
            allChecked = true;
            allCheckBox.setBackgroundResource(R.mipmap.check_box_check);
        }

        selectNumberFormat = getResources().getString(R.string.select_number);
        selectNumberView.setText(String.format(selectNumberFormat, selectNumber));

        // 头部导航
        topBar.setBackgroundColor(getResources().getColor(R.color.white));
        leftIcon.setText(R.string.cancel);
        leftIcon.setTextColor(getResources().getColor(R.color.red1));
        leftIcon.setTextSize(16);

        centerTitle.setText(R.string.select_object);
        centerTitle.setTextColor(getResources().getColor(R.color.font_color));
        centerTitle.setTextSize(16);

        rightIcon.setText(R.string.finish);
        rightIcon.setTextColor(getResources().getColor(R.color.red1));
        rightIcon.setTextSize(16);


        // The adapter holds the same groupList objects, so the flags set on the models below are
        // what it draws after notifyDataSetChanged.
        adapter = new ParentListAdapter(this, groupList);
        adapter.setChildCheckListener(new ParentListAdapter.ChildCheckListener() {

            @Override
            public void onChildChecked(boolean isChildChecked, int groupPosition, int childPosition) {
                // Checking a child adds one to the count. The code then checks whether its group,
                // and then every group, is now fully checked, so the group flag and the select-all
                // box follow.
                if (isChildChecked) {
                    selectNumber++;

                    groupList.get(groupPosition).getParentModels().get(childPosition).setIsChecked(true);

                    boolean isAll = true;
                    // 2.判断每个父目录下对应的子目录是否全部选中,选中则让父目录也选中
                    for (int j = 0; j < groupList.get(groupPosition).getParentModels().size(); j++) {
                        if (!groupList.get(groupPosition).getParentModels().get(j).isChecked()) {
                            isAll = false;
                        }
                    }
                    if (isAll) {
                        groupList.get(groupPosition).setIsChecked(true);
                    } else {
                        groupList.get(groupPosition).setIsChecked(false);
                    }

                    // 3.判断对应子目录的父目录是否都被全选,是则selectAll为true
                    boolean selectAll = true;
                    for (int i = 0; i < groupList.size(); i++) {
                        if (!groupList.get(i).isChecked()) {
                            selectAll = false;
                        }
                    }
                    allChecked = selectAll;
                    if (selectAll) {
                        allCheckBox.setBackgroundResource(R.mipmap.check_box_check);
                    } else {
                        allCheckBox.setBackgroundResource(R.mipmap.check_box_uncheck);
                    }

                } else {
                    // Once one child is unchecked, neither its group nor the whole list can be
                    // complete, so both flags are cleared without a rescan.
                    selectNumber--;

                    groupList.get(groupPosition).getParentModels().get(childPosition).setIsChecked(false);
                    groupList.get(groupPosition).setIsChecked(false);
                    allChecked = false;

                    allCheckBox.setBackgroundResource(R.mipmap.check_box_uncheck);
                }

                selectNumberView.setText(String.format(selectNumberFormat, selectNumber));
                // Redraws the list so the group and child check images match the changed flags.
                adapter.notifyDataSetChanged();
            }

        });

        adapter.setGroupCheckListener(new ParentListAdapter.GroupCheckListener() {
            @Override
            public void onGroupChecked(boolean isGroupChecked, int groupPosition) {
                // 1.选中父目录，全选，不选中父目录,全不选
                groupList.get(groupPosition).setIsChecked(isGroupChecked);

                // After the group flag is set, select-all becomes true only if every group is
                // checked.
                boolean isAll = true;
                for (int j = 0; j < groupList.size(); j++) {
                    if (!(groupList.get(j).isChecked())) {
                        isAll = false;
                    }
                }
                allChecked = isAll;
                if (isAll) {
                    allCheckBox.setBackgroundResource(R.mipmap.check_box_check);
                } else {
                    allCheckBox.setBackgroundResource(R.mipmap.check_box_uncheck);
                }
                // Children that were already checked are subtracted first, so adding the full
                // group size afterwards counts each child once. For example, in a group of 5 with
                // 2 checked, 2 are removed and 5 added, a net change of +3.
                for (int i = 0; i < groupList.get(groupPosition).getParentModels().size(); i++) {// 先减掉之前已经选中的，之后加上自己的
                    if (isGroupChecked && groupList.get(groupPosition).getParentModels().get(i).isChecked()) {
                        selectNumber--;
                    }
                }
                // Every child in the group is forced to the group's new state.
                for (int i = 0; i < groupList.get(groupPosition).getParentModels().size(); i++) {
                    groupList.get(groupPosition).getParentModels().get(i).setIsChecked(isGroupChecked);
                }
                if (isGroupChecked) {
                    selectNumber += groupList.get(groupPosition).getParentModels().size();
                } else {
                    selectNumber -= groupList.get(groupPosition).getParentModels().size();
                }


                selectNumberView.setText(String.format(selectNumberFormat, selectNumber));
                adapter.notifyDataSetChanged();
            }
        });
        // The adapter is attached only after both check listeners have been set.
        listView.setAdapter(adapter);
    }


    @Click({R.id.topbar_left_icon, R.id.topbar_right_icon, R.id.select_parent_all_checkbox})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_left_icon:
                finish();
                break;
            case R.id.topbar_right_icon:
                // More than 100 selected parents blocks finishing and shows a toast instead.
                if (selectNumber > 100) {
                    ToastUtils.showMessage(listView, "\u7fa4\u53d1\u4eba\u6570\u6700\u591a100\u4eba");
                    return;
                }
                // Scans for any checked child. The break leaves only the inner loop, but once set
                // the flag stays true, so the result says whether at least one parent is checked.
                // If none is, a toast is shown and nothing is sent.
                boolean isChecked = false;
                for (int i = 0; i < groupList.size(); i++) {
                    for (int j = 0; j < groupList.get(i).getParentModels().size(); j++) {
                        if (groupList.get(i).getParentModels().get(j).isChecked()) {
                            isChecked = true;
                            break;
                        }
                    }
                }
                if (!isChecked) {
                    ToastUtils.showMessage(selectNumberView, "\u8bf7\u9009\u62e9\u53d1\u9001\u5bf9\u8c61");
                    return;
                }
                // The whole list, with its check flags, goes to ParentIsSelectedActivity_ in a
                // Bundle together with the count. Returning from that screen restores both in
                // initData.
                Bundle bundle = new Bundle();
                bundle.putSerializable("grouplist", groupList);
                ParentIsSelectedActivity_.intent(this).extra("grouplist", bundle).extra("selectNumber", selectNumber).start();
                break;
            case R.id.select_parent_all_checkbox:

                // Toggles allChecked and the image first, then applies the new state to every
                // group and child.
                if (!allChecked) {
                    allChecked = true;
                    allCheckBox.setBackgroundResource(R.mipmap.check_box_check);
                } else {
                    allChecked = false;
                    allCheckBox.setBackgroundResource(R.mipmap.check_box_uncheck);
                }
                if (allChecked) { // 全选
                    for (int i = 0; i < groupList.size(); i++) {
                        groupList.get(i).setIsChecked(true);
                        for (int j = 0; j < groupList.get(i).getParentModels().size(); j++) {
                            // Only children whose state actually changes adjust selectNumber, so
                            // the count stays exact. For example, with 3 of 10 checked, select-all
                            // adds 7 to reach 10.
                            if (!groupList.get(i).getParentModels().get(j).isChecked()) {
                                groupList.get(i).getParentModels().get(j).setIsChecked(true);
                                selectNumber++;
                            }

                        }
                    }
                } else {
                    for (int i = 0; i < groupList.size(); i++) {
                        groupList.get(i).setIsChecked(false);
                        for (int j = 0; j < groupList.get(i).getParentModels().size(); j++) {
                            if (groupList.get(i).getParentModels().get(j).isChecked()) {
                                groupList.get(i).getParentModels().get(j).setIsChecked(false);
                                selectNumber--;
                            }

                        }
                    }
                }

                // The adapter is created in initData; the list and count label are refreshed only
                // once it exists.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    selectNumberView.setText(String.format(selectNumberFormat, selectNumber));
                }
                break;
            default:
                break;
        }
    }

}
