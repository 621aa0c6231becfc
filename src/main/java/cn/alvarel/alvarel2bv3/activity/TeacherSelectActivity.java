/*
 * Shows a list of teachers sorted for a lettered side index, lets the user tick teachers one by
 * one or all at once, and passes the selection on. The incoming bundle supplies the list, the
 * preset checked count and a type flag. refreshList normalizes letters, sorts, binds the adapter
 * and then calls bindListeners, so the select-all, side-bar and scroll handlers are bound only
 * after a non-empty list arrives. checkedCount and allChecked are kept in step with each entity's
 * isChecked flag by the row, select-all and group-result paths. The group screen is opened for
 * result with request code 2, and its result replaces the list and refreshes the view.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.TeacherSelectAdapter;
import cn.alvarel.alvarel2bv3.response.TeacherModel;
import cn.alvarel.alvarel2bv3.utils.TeacherComparator;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 老师选择
 */
@EActivity(R.layout.activity_teacher_select)
public class TeacherSelectActivity extends BaseActivity {
    @ViewById(R.id.teacher_select_topbar)
    RelativeLayout topBarLayout;
    @ViewById(R.id.topbar_left_icon)
    IconTextView leftIcon;
    @ViewById(R.id.topbar_center_title)
    TextView titleView;
    @ViewById(R.id.topbar_right_icon)
    IconTextView rightIcon;
    @ViewById(R.id.teacher_select_group_lt)
    RelativeLayout groupLayout;

    @ViewById(R.id.country_lvcountry)
    ListView listView;
    @ViewById(R.id.sidrbar)
    SideBar sideBar;
    @ViewById(R.id.dialog)
    TextView dialogText;
    @ViewById(R.id.top_layout)
    LinearLayout floatingHeader;
    @ViewById(R.id.top_char)
    TextView floatingLetter;
    @ViewById(R.id.all_select_btn)
    ImageButton selectAllButton;
    @ViewById(R.id.is_selected_textview)
    TextView selectedCountView;

    /**
     * Sorted in place and handed to the adapter; row positions reported by the adapter index into
     * this list.
     */
    private List<TeacherModel.TeacherEntity> teacherList = new ArrayList<>();
    private TeacherComparator pinyinComparator;
    private TeacherSelectAdapter teacherAdapter;
    /**
     * Number of entities whose isChecked is true, shown through countFormat and checked against
     * the 100 limit.
     */
    private int checkedCount = 0;
    /**
     * First visible row from the previous onScroll call; a change resets the floating header's
     * margin and letter.
     */
    private int lastFirstVisibleItem = -1;
    // 列表全选标记
    private boolean allChecked = true;
    //存放已经选择的组
    private List<TeacherModel.TeacherEntity.GroupEntity> groupList = new ArrayList<>();
    /**
     * Value 1 returns the selection to the caller, and any other value opens the next screen and
     * enforces the 100-person limit.
     */
    private int selectType; //0：点完成， 1：确认按钮
    private String countFormat;

    @AfterViews
    void initViews() {
        countFormat = getResources().getString(R.string.select_number);
        topBarLayout.setBackgroundResource(R.color.white);
        //标题
        leftIcon.setText(R.string.cancel);
        leftIcon.setTextColor(getResources().getColor(R.color.red1));
        titleView.setText(R.string.select_object);
        titleView.setTextColor(getResources().getColor(R.color.font_color));
        rightIcon.setText(R.string.finish);
        rightIcon.setTextColor(getResources().getColor(R.color.red1));

        // Assumes the starting intent carries a "bundle" extra holding "teacherList"; without it
        // these reads would fail.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        checkedCount = bundle.getInt("checkNum", 0);
        this.teacherList.addAll((ArrayList<TeacherModel.TeacherEntity>) bundle.getSerializable("teacherList"));
        selectType = bundle.getInt("type", 0);
        // Select-all starts checked only when the preset count equals the list size, e.g. 5 of 5;
        // 3 of 5 leaves it unchecked.
        if (checkedCount != teacherList.size()) {
            allChecked = false;
        } else {
            allChecked = true;
        }
        if (allChecked) {
            selectAllButton.setBackgroundResource(R.mipmap.check_box_check);
        } else {
            selectAllButton.setBackgroundResource(R.mipmap.check_box_uncheck);
        }
        // The side bar stays hidden until refreshList finds at least one teacher.
        sideBar.setVisibility(View.GONE);
        pinyinComparator = new TeacherComparator();
        sideBar.setTextView(dialogText);
        if (teacherList != null && teacherList.size() > 0) {
            refreshList();
        }
    }

    /**
     * Runs at start and after each group-screen result, so it normalizes and sorts again each
     * time, and replaces the row listener and the other listeners.
     */
    private void refreshList() {
        if (this.teacherList.size() > 0) {
            sideBar.setVisibility(View.VISIBLE);
            // Letters are normalized before the sort so every entity has a one-character uppercase
            // value or "#".
            normalizeFirstLetters();
            Collections.sort(teacherList, pinyinComparator);
            selectedCountView.setText(String.format(countFormat, String.valueOf(checkedCount)));
            // The adapter is built on the first call only; later calls just notify it of the
            // changed data.
            if (teacherAdapter == null) {
                teacherAdapter = new TeacherSelectAdapter(TeacherSelectActivity.this, teacherList);
                listView.setAdapter(teacherAdapter);
            } else {
                teacherAdapter.notifyDataSetChanged();
            }
            teacherAdapter.setListener(new TeacherSelectAdapter.OnCheckChangeListener() {
                @Override
                public void onCheckChanged(boolean isChecked, int position) {
                    // Checking a row scans the whole list, so select-all turns on only when every
                    // entity is checked, not when the count reaches the size.
                    if (isChecked) {
                        checkedCount++;
                        teacherList.get(position).setIsChecked(true);
                        //判断是否已经全选
                        boolean hasAll = true;
                        for (TeacherModel.TeacherEntity teacherEntity : teacherList) {
                            if (!teacherEntity.isChecked()) {
                                hasAll = false;
                            }
                        }
                        if (hasAll) {
                            selectAllButton.setBackgroundResource(R.mipmap.check_box_check);
                            allChecked = true;
                        } else {
                            allChecked = false;
                        }
                    } else {
                        // Unchecking any row always clears select-all, because at least one entity
                        // is now unchecked.
                        checkedCount--;
                        teacherList.get(position).setIsChecked(false);
                        allChecked = false;
                        selectAllButton.setBackgroundResource(R.mipmap.check_box_uncheck);
                    }
                    teacherAdapter.notifyDataSetChanged();
                    selectedCountView.setText(String.format(countFormat, String.valueOf(checkedCount)));
                }
            });
        } else {
            floatingHeader.setVisibility(View.GONE);
        }
        bindListeners();
    }

    /**
     * 初始化老师每个用户的拼音
     */
    private void normalizeFirstLetters() {
        for (TeacherModel.TeacherEntity stu : teacherList) {
            // Empty or null letters become "#"; otherwise only the first character is kept and
            // uppercased, e.g. "zhang" gives "Z".
            if (TextUtils.isEmpty(stu.getFirst_letter())) {
                stu.setFirst_letter("#");
            } else {
                stu.setFirst_letter(stu.getFirst_letter().substring(0, 1).toUpperCase());
            }
        }
    }

    /**
     * 绑定全选按钮、侧边栏和listView事件
     */
    private void bindListeners() {
        // 全选
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles the whole list: with 8 teachers and allChecked false, every
                // entity is checked and the count becomes 8; pressed again, all are cleared and
                // the count is 0.
                if (allChecked) {
                    allChecked = false;
                    selectAllButton.setBackgroundResource(R.mipmap.check_box_uncheck);
                    checkedCount = 0;
                    for (TeacherModel.TeacherEntity teacherEntity : teacherList) {
                        teacherEntity.setIsChecked(false);
                    }
                } else {
                    allChecked = true;
                    selectAllButton.setBackgroundResource(R.mipmap.check_box_check);
                    checkedCount = teacherList.size();
                    for (TeacherModel.TeacherEntity teacherEntity : teacherList) {
                        teacherEntity.setIsChecked(true);
                    }
                }
                selectedCountView.setText(String.format(countFormat, String.valueOf(checkedCount)));
                if (teacherAdapter != null) {
                    teacherAdapter.notifyDataSetChanged();
                }

            }
        });
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = teacherAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        // 滚动时更新悬浮字母栏
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The section is the char code of the first visible row's letter, which is why it
                // is cast back to char for the floating label.
                int section = teacherAdapter.getSectionForPosition(firstVisibleItem);
                if (section == -1) {
                    floatingHeader.setVisibility(View.GONE);
                    return;
                }
                // Looks up where the next letter's group starts, to detect when that group is
                // about to push the header up.
                int nextSecPosition = teacherAdapter.getPositionForSection(section + 1);
                // The margin and letter are reset only when the top row changes, not on every
                // scroll callback within the same row.
                if (firstVisibleItem != lastFirstVisibleItem) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                            floatingHeader.getLayoutParams();
                    params.topMargin = 0;
                    floatingHeader.setLayoutParams(params);
                    floatingLetter.setText((char) section + "");
                }
                // When the next group starts right below the top row, the header slides up with
                // that row's bottom edge: header height 40 and bottom 25 give topMargin -15.
                if (nextSecPosition == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = floatingHeader.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) floatingHeader.getLayoutParams();
                        if (bottom < titleHeight) {
                            params.topMargin = bottom - titleHeight;
                            floatingHeader.setLayoutParams(params);
                        } else {
                            // Layout params are reapplied only when the margin is not already 0,
                            // avoiding a relayout on every scroll event.
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                floatingHeader.setLayoutParams(params);
                            }
                        }
                    }
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    @Click
            ({R.id.teacher_select_group_lt,
                    R.id.topbar_right_icon
            })
    void onClickView(View view) {
        switch (view.getId()) {
            case R.id.teacher_select_group_lt:
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("teacherList", (ArrayList<TeacherModel.TeacherEntity>) teacherList);
                bundle2.putSerializable("group", (ArrayList<TeacherModel.TeacherEntity.GroupEntity>) groupList);
                bundle2.putInt("type", selectType);
                // Request code 2 must match the check in onActivityResult, which reads back the
                // updated list and groups.
                TeaccherGroupSelectActivity_.intent(TeacherSelectActivity.this).extra("bundle", bundle2).startForResult(2);
                break;
            case R.id.topbar_right_icon:
                // The 100-person limit applies only when selectType is not 1: 101 checked with
                // type 0 shows a toast, while with type 1 there is no upper limit.
                if (selectType != 1 && checkedCount > 100) {
                    ToastUtils.show(listView, "群发人数最多100人");
                } else if (checkedCount == 0) {
                    if (selectType == 1) {
                        ToastUtils.show(selectedCountView, "请选择发布对象");
                    } else {
                        ToastUtils.show(selectedCountView, "请选择再点完成");
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("teacherList", (ArrayList<TeacherModel.TeacherEntity>) teacherList);
                    bundle.putInt("checkNum", checkedCount);
                    // With type 1 the checked list and count go back to the caller as the result;
                    // otherwise they are forwarded to the next screen and this one stays open.
                    if (selectType == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("bundle", bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        TeacherIsSelectActivity_.intentBuilder(TeacherSelectActivity.this).extra("bundle", bundle).start();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the group screen (request code 2) are handled; a cancelled result
        // leaves the current state untouched.
        if (resultCode == RESULT_OK && requestCode == 2) {
            Bundle bundle = data.getBundleExtra("bundle");
            checkedCount = bundle.getInt("checkNum", 0);
            this.groupList = (ArrayList<TeacherModel.TeacherEntity.GroupEntity>) bundle.getSerializable("group");
            // The list is cleared and refilled in place rather than replaced, and then refreshList
            // sorts it again and updates the count text.
            this.teacherList.clear();
            this.teacherList.addAll((ArrayList<TeacherModel.TeacherEntity>) bundle.getSerializable("teacherList"));
            selectType = bundle.getInt("type", 0);
            refreshList();
        }
    }
}
