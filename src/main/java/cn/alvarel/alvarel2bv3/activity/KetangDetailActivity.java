/*
 * Shows one lesson in a three-page tabbed pager (details, summary, completion status), built from
 * data in the launching intent. Once views are bound, initViews copies the intent extras into
 * fields, sets the title and calls setupViewPager. That builds parallel page-model and fragment
 * lists, wraps them in an anonymous adapter, and attaches it to the pager and the tab indicator.
 * Both lists share positions, so each tab title matches its fragment.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.KeTangFinishStateFeagment;
import cn.alvarel.alvarel2bv3.fragment.KeTangZongJieFragment;
import cn.alvarel.alvarel2bv3.fragment.KetangDetailFragment_;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.indicator.PageFragmentAdapter;
import cn.alvarel.alvarel2bv3.response.KeTangListModel;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_qingjia_list)
public class KetangDetailActivity extends BaseActivity {
    @ViewById(R.id.indicator)
    TabPageIndicator tabIndicator;
    @ViewById(R.id.indicator_root)
    LinearLayout indicatorRoot;
    @ViewById(R.id.viewpager)
    NoScrollViewPager viewPager;

    private List<Fragment> fragments;
    private List<PageModel> pageModels;
    private PageFragmentAdapter pagerAdapter;
    private String itemName;
    private String classId;
    private String lessonId;
    private String courseId;
    private KeTangListModel.ListEntity lesson;
    private String uuid;

    /**
     * Stays null until setListener is called, so notifyListener does nothing by default.
     */
    OnItemSelectedListener listener = null;//定义监听

    public interface OnItemSelectedListener {         //接口回调
        void onSelected(String str);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void notifyListener(String str) {         //通知监听者有变化
        if (listener != null) {
            listener.onSelected(str);
        }
    }

    @AfterViews
    void initViews() {
        // Any missing extra leaves its field null, and that null is passed on to the fragments.
        itemName = getIntent().getStringExtra("item_name");
        classId = getIntent().getStringExtra("class_id");
        courseId = getIntent().getStringExtra("course_id");
        lesson = (KeTangListModel.ListEntity) getIntent().getSerializableExtra("model");
        // Without a lesson extra, lessonId and uuid stay null.
        if (lesson != null) {
            // Appending an empty string turns the id into text, for example 42 becomes "42".
            lessonId = lesson.getLesson_id() + "";
            uuid = lesson.getUuid();
        }
        setCenterTitle(itemName);
        setupViewPager();
    }

    private void createPagerAdapter() {
        pagerAdapter = new PageFragmentAdapter(getFragmentManager()) {
            @Override
            public int getPageCount() {
                return pageModels.size();
            }

            @Override
            public Fragment getPageFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getTabTitle(int position) {
                return pageModels.get(position).getName();
            }

            @Override
            public PageModel getPageModel(int position) {
                return pageModels.get(position);
            }
        };
    }

    /**
     * 加载列表数据
     */
    private void initPageData() {
        // Both lists are rebuilt on every call, so pages are never duplicated.
        pageModels = new ArrayList<>();
        fragments = new ArrayList<>();

        //构建页面列表
        pageModels.add(new PageModel(0, "详情"));
        pageModels.add(new PageModel(0, "课堂总结"));
        pageModels.add(new PageModel(0, "完成情况"));

        // Fragments must be added in the same order as the page models above, or tabs would show
        // the wrong page.
        fragments.add(KetangDetailFragment_.newInstance(lesson, itemName));
        fragments.add(KeTangZongJieFragment.newInstance(lessonId));
        // An empty or null uuid, as when no lesson was passed, marks the lesson as archived.
        boolean archived = TextUtils.isEmpty(uuid);
        fragments.add(KeTangFinishStateFeagment.newInstance(classId, lessonId, archived));
    }

    private void setupViewPager() {
        // The lists must exist before setAdapter, because the adapter reads pageModels.size() from
        // them.
        initPageData();
        createPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count (3) keeps every page alive while switching tabs.
        viewPager.setOffscreenPageLimit(pageModels.size());
        tabIndicator.setVisibility(View.VISIBLE);
        // Position 0 opens on the details tab.
        tabIndicator.setViewPager(viewPager, 0);
    }
}
