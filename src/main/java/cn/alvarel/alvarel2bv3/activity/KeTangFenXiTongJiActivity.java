/*
 * Shows an analysis screen as a three-page tabbed pager. Intent extras supply a title and the
 * type, content and class ids. Once views are bound, the tab titles and fragments are filled into
 * two parallel lists, and the pager adapter receives both. readExtras must run before setupViews,
 * because the fragments are built from the extra values. The left top-bar icon closes the screen.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.KeTangFenXiQuestionTongjiFragment;
import cn.alvarel.alvarel2bv3.fragment.KeTangFenXiStuTongjiFragment;
import cn.alvarel.alvarel2bv3.fragment.KeTangFenXiZhaiYaoFragment;
import cn.alvarel.alvarel2bv3.fragment.MyFragmentPagerAdapter;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_ketangfenxi_tongji_layout)
public class KeTangFenXiTongJiActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.topbar_left_icon)
    IconTextView leftIcon;
    @ViewById(R.id.topbar_right_icon)
    IconTextView rightIcon;
    @ViewById(R.id.topbar_center_title)
    IconTextView centerTitle;
    @ViewById(R.id.tabLayout)
    TabLayout tabLayout;
    @ViewById(R.id.viewpager)
    ViewPager viewPager;

    /**
     * Filled by readExtras; a missing int extra defaults to 0 and a missing string extra leaves
     * null.
     */
    private int contentId;
    private String title;
    private String classId;
    private MyFragmentPagerAdapter pagerAdapter;
    /**
     * Parallel lists: titles.get(i) labels fragments.get(i), so both fill methods must add in the
     * same order.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private int typeId;

    @AfterExtras
    public void readExtras() {
        title = getIntent().getStringExtra("title");
        typeId = getIntent().getIntExtra("type_id", 0);
        contentId = getIntent().getIntExtra("content_id", 0);
        classId = getIntent().getStringExtra("class_id");
    }

    @AfterViews
    public void setupViews() {
        rightIcon.setVisibility(View.INVISIBLE);
        centerTitle.setText(title);
        leftIcon.setOnClickListener(this);
        // Both lists are filled before the pager is set up, since setupViewPager hands these list
        // references to the adapter and sizes the offscreen limit from fragments.
        fillTabTitles();
        fillFragments();
        setupViewPager();
    }

    private void setupViewPager() {
        // The first call builds and wires the adapter; a later call only reattaches the existing
        // adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
            pagerAdapter.setFragments(fragments);
            pagerAdapter.setTitles(titles);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);
            // With three fragments the limit is 3, so once created every page stays alive and
            // switching tabs does not recreate it.
            viewPager.setOffscreenPageLimit(fragments.size());

            // A zero indicator height hides the selected-tab underline.
            tabLayout.setSelectedTabIndicatorHeight(0);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            viewPager.setAdapter(pagerAdapter);
        }
    }

    private void fillTabTitles() {
        // Clearing first keeps a repeated call from appending duplicate tabs.
        titles.clear();
        titles.add("摘要");
        titles.add("题目统计");
        titles.add("学生统计");
    }

    private void fillFragments() {
        fragments.clear();
        // Only the question-statistics page also receives the class id and title.
        fragments.add(KeTangFenXiZhaiYaoFragment.newInstance(typeId, contentId));
        fragments.add(KeTangFenXiQuestionTongjiFragment.newInstance(typeId, contentId, classId, title));
        fragments.add(KeTangFenXiStuTongjiFragment.newInstance(typeId, contentId));
    }

    @Override
    public void onClick(View view) {
        // The left icon is the only view registered with this listener, and tapping it closes the
        // activity.
        switch (view.getId()) {
            case R.id.topbar_left_icon:
                finish();
                break;
        }
    }

}
