/*
 * Shows announcement lists as swipeable pages, with the kind of list chosen by the "publish_type"
 * intent extra. initViews reads the extras, sets the title and the optional add icon, then
 * setupPager creates the adapter and calls fillTabs, which fills the fragments and titles lists
 * that the adapter pages through. menuClick opens an editor with request code 102, and
 * onActivityResult passes every result on to each page fragment in fragments.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.GongGaoListFragment;
import cn.alvarel.alvarel2bv3.fragment.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 公告列表
 *
 */
@EActivity(R.layout.actitivy_gonggao)
public class GongGaoListActivity extends BaseActivity{

    @ViewById(R.id.tabLayout)
    TabLayout tabLayout;
    @ViewById(R.id.viewpager)
    ViewPager viewPager;

    private MyFragmentPagerAdapter pagerAdapter;

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    private int publishType;
    private String classId;
    private int power = 0;

    @AfterViews
    void initViews() {

        // A missing extra gives 0, which matches no title case and takes the two-tab branch in
        // fillTabs.
        publishType = getIntent().getIntExtra("publish_type", 0);
        power = getIntent().getIntExtra("power", 0);
        classId = getIntent().getStringExtra("class_id");

        // Only power 1 sets the right add icon; any other value leaves it unset.
        if (power == 1) {
            setRightIcon(getResources().getString(R.string.icon_add));
        }

        switch (publishType) {
            case 1:
                setCenterTitle("校园公告");
                break;
            case 2:
                setCenterTitle("班级公告");
                break;
            case 3:
                setCenterTitle("欢迎词");
                break;
        }

        setupPager();
    }

    @Override
    public void menuClick(View view) {
        super.menuClick(view);
        // Welcome texts (type 3) go to their own editor, all other types to the announcement
        // editor; both reuse request code 102.
        if (publishType == 3){
            WelcomePublishActivity_.intent(this).extra("publish_type", publishType).startForResult(102);
        }else {
            ClassAnnouncementActivity_.intent(this).extra("publish_type", publishType).startForResult(102);
        }
    }



    /**
     * 配置ViewPager
     **/
    private void setupPager() {
        // fillTabs calls setters on pagerAdapter, so it must run after the adapter is created
        // here.
        if (pagerAdapter == null) {
            pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

            fillTabs();
            // A limit of 2 keeps both pages of the two-tab case alive when the user swipes between
            // them.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setCurrentItem(0);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            viewPager.setAdapter(pagerAdapter);
        }
    }

    /**
     * 设置Tab
     */
    private void fillTabs() {
        titles.clear();
        fragments.clear();
        // Type 3 gets a single page and a hidden tab bar; other types get a current page (last
        // argument 0) and a history page (1).
        if (publishType == 3) {
            titles.add("欢迎词");
            GongGaoListFragment fragment = GongGaoListFragment.newInstance(classId, publishType, 0);
            fragments.add(fragment);

            pagerAdapter.setFragments(fragments);
            pagerAdapter.setTitles(titles);

            tabLayout.setVisibility(View.GONE);
        }else {
            titles.add("播放的公告");
            GongGaoListFragment fragment = GongGaoListFragment.newInstance(classId, publishType, 0);
            fragments.add(fragment);

            titles.add("历史的公告");
            GongGaoListFragment historyFragment = GongGaoListFragment.newInstance(classId, publishType, 1);
            fragments.add(historyFragment);

            pagerAdapter.setFragments(fragments);
            pagerAdapter.setTitles(titles);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment receives every result, whatever the request code.
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
