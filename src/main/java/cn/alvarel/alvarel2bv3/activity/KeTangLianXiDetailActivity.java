/*
 * Shows one classroom exercise as three swipeable tabs: detail, analysis and completion status.
 * The title, class id and exercise id come from the launching intent and are passed into the
 * fragments. Once views are bound, the title is set and the pager is built. The detail fragment is
 * kept in a field so that activity results with request code 1 can be forwarded to it.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.KeTangLianXiCompeletFragment;
import cn.alvarel.alvarel2bv3.fragment.KeTangLianXiDetailFragment;
import cn.alvarel.alvarel2bv3.fragment.KeTangLianXiFenxiFragment;
import cn.alvarel.alvarel2bv3.fragment.MyFragmentPagerAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 课堂练习详情
 *
 */
@EActivity(R.layout.activity_ketanglianxi_detail)
public class KeTangLianXiDetailActivity extends BaseActivity {

    @ViewById(R.id.tabLayout)
    TabLayout tabLayout;

    @ViewById(R.id.viewpager)
    ViewPager viewPager;

    private String title;
    private String exerciseId;
    private String classId;
    private MyFragmentPagerAdapter adapter;
    private KeTangLianXiDetailFragment detailFragment;

    /**
     * Runs once the views are injected. Each extra is null if the launching intent did not supply
     * it, and that null is passed on to the fragments.
     */
    @AfterViews
    void initData() {
        title = getIntent().getStringExtra("title");
        classId = getIntent().getStringExtra("class_id");
        exerciseId = getIntent().getStringExtra("exercise_id");

        setCenterTitle(title);
        setupViewPager();
    }

    private void setupViewPager() {
        // Kept in a field rather than only added to the adapter, because onActivityResult forwards
        // results to this specific instance.
        detailFragment = KeTangLianXiDetailFragment.newInstance(exerciseId);
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addPage(detailFragment, "详情");
        adapter.addPage(KeTangLianXiFenxiFragment.newInstance(classId, title, exerciseId), "分析");
        adapter.addPage(KeTangLianXiCompeletFragment.newInstance(classId, title, exerciseId), "完成情况");
        // With three pages and a limit of 3, every tab stays alive once created, so switching tabs
        // does not recreate fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is routed to the detail fragment. Other codes reach only the base
        // class handling.
        if (requestCode == 1) {
            detailFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
