/*
 * Shows a two-tab leave screen whose tabs are web pages filtered by one class id, plus a
 * right-side drawer for choosing the class. After view binding, initViews reads the user's groups,
 * builds a deduplicated and sorted class list, and picks the first class before the pager is
 * built, because the tab paths include classId. Picking another class in the drawer, or switching
 * tabs, updates the title and reloads the visible page's path with the current classId.
 * selectedIndex and the checked flags on the entries in groups hold the drawer selection, and the
 * title, the adapter and the click handler all share them.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.fragmentadapter.ViewPager;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.fragment.NestedScrollWebviewFragment;
import cn.alvarel.alvarel2bv3.fragment.NestedScrollWebviewFragment_;
import cn.alvarel.alvarel2bv3.indicator.PageFragmentAdapter;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.response.GroupDetailModel;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生请假首页
 */

@EActivity(R.layout.activity_stu_qingjia)
public class StuQingJiaIndexActivity extends BaseActivity {
    @ViewById(R.id.indicator)
    TabPageIndicator tabIndicator;
    @ViewById(R.id.viewpager)
    ViewPager viewPager;
    @ViewById(R.id.drawer_layout)
    DrawerLayout drawerLayout;//主界面
    @ViewById(R.id.tizhi_recycler)
    RecyclerView filterRecycler;//侧面滑动列表

    /**
     * Built once in initPageData. pageModels and fragments are parallel lists: index i is both the
     * tab title and the fragment for page i.
     */
    private PageFragmentAdapter pagerAdapter;
    private List<Fragment> fragments;
    private List<PageModel> pageModels;

    /**
     * Stays 0 if the user has no matching classes. Otherwise it holds the class_id of the class
     * chosen in the drawer.
     */
    private int classId;
    private BaseAdapter filterAdapter;
    private List<GroupDetailModel> groups = new ArrayList<>();//侧边班级列表
    /**
     * Index into groups of the entry whose checked flag is set. The click handler keeps the two in
     * step.
     */
    private int selectedIndex = 0;
    private String firstPageSuffix = "请假学生";
    private String secondPageSuffix = "历史请假记录";

    @AfterViews
    void initViews() {
        tabIndicator.setVisibility(View.VISIBLE);
        setRightIcon(getResources().getString(R.string.icon_filter));
        // Must run before setupPager, because initPageData puts classId into the first fragment
        // paths.
        initGroupFilter();
        setupPager();
    }

    /**
     * 页面切换 logic
     */
    private void setupPager() {
        initPageData();
        initPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count (2) keeps both web fragments alive, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(pageModels.size());
        tabIndicator.setVisibility(View.VISIBLE);
        tabIndicator.setNeedBottomLine(true);
        tabIndicator.setViewPager(viewPager, 0);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The title is read from the pager's current item, and the page reloads with the
                // current classId. A tab opened after a class change therefore shows the new
                // class.
                updateTitle();
                loadPage(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void updateTitle() {
        // Page 0 gets the first suffix and any other page the second. With no classes the title is
        // left unchanged.
        if (viewPager.getCurrentItem() == 0) {
            if (groups.size() > 0) {
                setCenterTitle(groups.get(selectedIndex).getFull_name() + firstPageSuffix);
            }
        } else {
            if (groups.size() > 0) {
                setCenterTitle(groups.get(selectedIndex).getFull_name() + secondPageSuffix);
            }
        }
    }

    private void loadPage(int position) {
        // Casts to the underscore fragment type, which works because initPageData creates every
        // entry with NestedScrollWebviewFragment_.newInstance.
        NestedScrollWebviewFragment fragment = (NestedScrollWebviewFragment_) fragments.get(position);
        if (position == 0) {
            // Tab 0 asks for type=0 and tab 1 for type=1, both with the current classId, e.g.
            // class 12 gives "...type=0&class_id=12".
            fragment.loadPath("app/vacation/app_vacation_list?type=0&class_id=" + classId);
        } else {
            fragment.loadPath("app/vacation/app_vacation_list?type=1&class_id=" + classId);
        }
    }

    private void initPageData() {
        pageModels = new ArrayList<>();
        fragments = new ArrayList<>();
        pageModels.add(new PageModel(0, "当前请假统计"));
        pageModels.add(new PageModel(1, "历史请假记录"));

        // These first paths use the classId as it stood when the pager was set up. Later changes
        // reach a page only through loadPage.
        fragments.add(NestedScrollWebviewFragment_.newInstance("app/vacation/app_vacation_list?type=0&class_id=" + classId));
        fragments.add(NestedScrollWebviewFragment_.newInstance("app/vacation/app_vacation_list?type=1&class_id=" + classId));
    }

    private void initPagerAdapter() {
        // Framework FragmentManager to match the android.app.Fragment list. Titles, count and
        // items all come from the two parallel lists.
        pagerAdapter = new PageFragmentAdapter(getFragmentManager()) {

            @Override
            public CharSequence getPageTitle(int position) {
                return pageModels.get(position).getName();
            }

            @Override
            public PageModel getPageModel(int position) {
                return pageModels.get(position);
            }

            @Override
            public int getCount() {
                return pageModels.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
    }

    private void initGroupFilter() {
        UserInfo userInfo = Utils.getUserInfo(this);
        List<UserInfo.DetailsEntity.GroupEntity> group = userInfo.getDetails().getGroup();
        List<GroupDetailModel> temp = new ArrayList<>();
        for (UserInfo.DetailsEntity.GroupEntity entity : group) {
            // 只取 group_id 为 106、102 的分组下的班级
            if (entity.getGroup_id() != 106 && entity.getGroup_id() != 102) {
                continue;
            }
            List<Object> detail = (List<Object>) entity.getDetail();
            // Each group's detail is read as a list of objects. Every element is expected to be a
            // JSON object holding the grade and class fields.
            JSONArray jsonArray = new JSONArray(detail);
            if (jsonArray == null || jsonArray.length() == 0) {
                continue;
            }
            for (int index = 0; index < jsonArray.length(); index++) {
                try {
                    JSONObject obj = (JSONObject) jsonArray.get(index);
                    GroupDetailModel groupDetailModel = new GroupDetailModel();
                    // opt* lookups do not throw on missing keys: a missing number reads as 0 and a
                    // missing name adds nothing to the name.
                    groupDetailModel.setGrade_id(obj.optInt("grade_id"));
                    groupDetailModel.setClass_id(obj.optInt("class_id"));
                    // The display name joins grade and class names with no separator, e.g. grade
                    // name "G1" plus class name "C2" gives "G1C2".
                    groupDetailModel.setFull_name(obj.optString("grade_name") + obj.optString("class_name"));
                    groupDetailModel.setListorder(obj.optInt("listorder"));
                    temp.add(groupDetailModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // 对list去重
        HashSet<GroupDetailModel> groupDetailHashSet = new HashSet<GroupDetailModel>(temp);
        temp.clear();
        groups.addAll(groupDetailHashSet);

        // 根据年级 班级给列表排序
        Collections.sort(groups, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareModels((GroupDetailModel) lhs, (GroupDetailModel) rhs);
            }

            public int compareModels(GroupDetailModel lhs, GroupDetailModel rhs) {
                if (lhs.getGrade_id() == rhs.getGrade_id()) {
                    return rhs.getListorder() - lhs.getListorder();
                }
                return lhs.getGrade_id() - rhs.getGrade_id();
            }
        });

        if (groups != null && groups.size() != 0) {
            // Defaults to the first class after sorting, which matches selectedIndex 0.
            classId = groups.get(0).getClass_id();
        }
        // With zero or one class there is nothing to choose, so the filter icon is hidden and the
        // drawer list gets no adapter.
        if (groups.size() <= 1) {
            getRightIcon().setVisibility(View.INVISIBLE);
        } else {
            // Marks index 0 checked to match selectedIndex's starting value.
            groups.get(0).setChecked(true);
            filterRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            filterRecycler.setHasFixedSize(true);
            filterRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            filterAdapter = new StringFilterAdapter(groups);
            filterRecycler.setAdapter(filterAdapter);
            filterAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Tapping the class already selected does nothing, so the page is not reloaded
                    // for no reason.
                    if (!groups.get(position).isChecked()) {//判断点击的班级是否和当前选中一致
                        groups.get(position).setChecked(true);
                        // The new entry is checked before the old one is cleared. That is safe
                        // because the guard above rules out position == selectedIndex.
                        groups.get(selectedIndex).setChecked(false);
                        filterAdapter.notifyDataSetChanged();
                        selectedIndex = position;
                        updateTitle();
                        // classId must be set before loadPage below. updateTitle only needs
                        // selectedIndex, which is already updated.
                        classId = groups.get(position).getClass_id();
                        drawerLayout.closeDrawer(Gravity.END);
                        // Reloads only the visible tab. The other tab picks up the new classId
                        // through onPageSelected when the user switches to it.
                        loadPage(viewPager.getCurrentItem());
                    }
                }
            });
        }
        // Sets the first title from the class at selectedIndex 0, if there is one.
        updateTitle();
    }

    /**
     * 侧边框适配器
     */
    private class StringFilterAdapter extends BaseAdapter {

        /**
         * Holds the same list object as groups, so checked flags set by the click handler show
         * after notifyDataSetChanged.
         */
        private List<GroupDetailModel> items;

        public StringFilterAdapter(List<GroupDetailModel> items) {
            this.items = items;
        }

        @Override
        protected void bindItem(BaseViewHolder holder, int position) {
            CheckedTextView itemName = (CheckedTextView) holder.getView(R.id.name);
            itemName.setText(items.get(position).getFull_name());
            // The checked row gets white text and every other row the normal font color, so only
            // one row looks selected.
            if (items.get(position).isChecked()) {
                itemName.setChecked(true);
                itemName.setTextColor(getResources().getColor(R.color.white));
            } else {
                itemName.setChecked(false);
                itemName.setTextColor(getResources().getColor(R.color.font_color));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        protected int getViewType(int position) {
            // Every row uses the same layout resource id as its view type.
            return R.layout.item_fliter_text;
        }
    }

    @Override
    public void menuClick(View v) {
        // The icon toggles the drawer on the END side, where the class list is.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Only when the drawer is closed does the activity
        // handle back as usual.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }
}
