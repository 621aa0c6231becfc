/*
 * Hosts four tabs, each a LianxiStateListFragment built from the same intent extras plus a
 * different state id, inside a non-swiping pager with a tab indicator. setupViews reads the
 * extras, sets up the top bar, and builds the fragments and their PageModels before the adapter,
 * which reads both lists by position. Each fragment reports counts back through onCountsChanged,
 * which relabels two tabs and redraws the indicator. The right top-bar icon is shown only for
 * group "106". When tapped, it opens a subject popup if type is 10 and otherwise starts the
 * publish screen.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.LianxiStateListFragment;
import cn.alvarel.alvarel2bv3.fragment.LianxiStateListFragment_;
import cn.alvarel.alvarel2bv3.indicator.PageFragmentAdapter;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;
import cn.alvarel.alvarel2bv3.widget.SubjectSelectPopup;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lianxi_class_list)
public class LianxiClassListActivity extends BaseActivity implements View.OnClickListener, LianxiStateListFragment.StateCountListener, SubjectSelectPopup.OnCourseSelectedListener {
    @ViewById(R.id.indicator)
    TabPageIndicator indicator;

    @ViewById(R.id.viewpager)
    NoScrollViewPager viewPager;

    private PageFragmentAdapter pagerAdapter;
    private List<LianxiStateListFragment> stateFragments = new ArrayList<>();
    private List<PageModel> pageModels = new ArrayList<>();
    private String title;
    private String courseId;
    private String gradeName;
    /**
     * The empty default does not last: setupViews overwrites it with the "grade_id" extra, which
     * is null if that key is absent.
     */
    private String gradeId = "";
    private String groupId;
    private String classId;
    private int type;
    private SubjectSelectPopup subjectPopup;

    public String getTitleText() {
        return title;
    }

    @AfterViews
    void setupViews() {
        // The launching intent must carry extras, and "group_id" must be among them, because it is
        // compared below without a null check.
        Bundle bundle = getIntent().getExtras();
        courseId = bundle.getString("course_id");
        title = bundle.getString("title");
        gradeName = bundle.getString("grade_name");
        type = bundle.getInt("type");
        gradeId = bundle.getString("grade_id");
        groupId = bundle.getString("group_id");
        classId = bundle.getString("class_id");
        getRightIcon().setVisibility(View.INVISIBLE);
        // The icon is hidden first, so it stays hidden for every group except "106".
        if (groupId.equals("106")) {
            getRightIcon().setVisibility(View.VISIBLE);
            getRightIcon().setText(getString(R.string.icon_select_subject));
            getRightIcon().setClickable(true);
            getRightIcon().setOnClickListener(this);
        }
        setCenterTitle(title);

        // Order matters here: both lists must be filled before the adapter is set, and they must
        // stay the same length and order, since the adapter pairs them by index.
        createStateFragments();
        createPagerAdapter();

        viewPager.setAdapter(pagerAdapter);
        // Setting the limit to the page count (4) keeps every tab's fragment alive rather than
        // recreating it when the user moves between tabs.
        viewPager.setOffscreenPageLimit(pageModels.size());
        indicator.setVisibility(View.VISIBLE);
        indicator.setViewPager(viewPager, 0);
    }

    private void createPagerAdapter() {
        // Every adapter method delegates to the two parallel lists, so position i always yields
        // pageModels[i] for the title and stateFragments[i] for the page.
        pagerAdapter = new PageFragmentAdapter(this.getFragmentManager()) {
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
                return stateFragments.get(position);
            }
        };
    }

    /**
     * 创建不同状态的Fragment
     */
    private void createStateFragments() {
        // The tab order is not the id order: tab 0 uses id 0, tab 1 uses id 2, tab 2 uses id 1 and
        // tab 3 uses id 3. onCountsChanged relies on tab 1 being "进行中" and tab 2 being "未开始".
        PageModel pageModel1 = new PageModel(0, "全部");
        pageModels.add(pageModel1);
        LianxiStateListFragment fragment1 = LianxiStateListFragment_.newInstance(pageModel1.getModele_id() , type ,classId, courseId, groupId, gradeId);
        fragment1.setCountListener(this);
        stateFragments.add(fragment1);

        PageModel pageModel2 = new PageModel(2, "进行中");
        pageModels.add(pageModel2);
        LianxiStateListFragment fragment2 = LianxiStateListFragment_.newInstance(pageModel2.getModele_id() , type ,classId, courseId, groupId, gradeId);
        fragment2.setCountListener(this);
        stateFragments.add(fragment2);

        PageModel pageModel3 = new PageModel(1, "未开始");
        pageModels.add(pageModel3);
        LianxiStateListFragment fragment3 = LianxiStateListFragment_.newInstance(pageModel3.getModele_id() , type ,classId, courseId, groupId, gradeId);
        fragment3.setCountListener(this);
        stateFragments.add(fragment3);

        PageModel pageModel4 = new PageModel(3, "已结束");
        pageModels.add(pageModel4);
        LianxiStateListFragment fragment4 = LianxiStateListFragment_.newInstance(pageModel4.getModele_id() , type ,classId, courseId, groupId, gradeId);
        fragment4.setCountListener(this);
        stateFragments.add(fragment4);
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the right top-bar icon are handled.
        if (v.getId() == R.id.topbar_right_icon) {
            if (type == 10) {
                // The popup is built once and reused, so it keeps the classId, groupId and
                // courseId that were current when it was created.
                if (subjectPopup == null) {
                    subjectPopup = SubjectSelectPopup.newWithGroup(this, classId, groupId, courseId);
                    topBar = (RelativeLayout) findViewById(R.id.all_topbar);
                    subjectPopup.setSelectListener(this);
                }
                subjectPopup.showAt(topBar);
            } else {
                // The publish screen always gets group "105" and type 0, whatever this screen was
                // opened with.
                LianxiPublishActivity_.intentBuilder(this)
                        .extra("course_id", courseId)
                        .extra("grade_id", gradeId)
                        .extra("group_id", "105")
                        .extra("type", 0)
                        .extra("grade_name", gradeName)
                        .start();
            }
        }
    }

    @Override
    public void onCountsChanged(int allCount, int unstartCount) {
        // The first count labels tab 1 and the second labels tab 2. A positive count is appended
        // after a tab character (for example, 3 gives "进行中\t3"), while zero or a negative count
        // restores the plain label.
        if (allCount > 0) {
            pageModels.get(1).setName("进行中\t" + allCount);
        } else {
            pageModels.get(1).setName("进行中");
        }
        if (unstartCount > 0) {
            pageModels.get(2).setName("未开始\t" + unstartCount);
        } else {
            pageModels.get(2).setName("未开始");
        }
        indicator.notifyDataSetChanged();// 更新指示器

    }

    @Override
    public void onCourseSelected(String courseName, String courseId) {
        // The current subject is taken from two characters after the last "班" up to the last ")".
        // For example, with "一班(数学)" that is substring(3, 5), which gives "数学". The title must
        // contain ")", or substring throws. replace swaps every occurrence of the old text, not
        // just that segment.
        String className = title.substring(title.lastIndexOf("班") + 2, title.lastIndexOf(")"));
        String newTitle = title.replace(className, courseName);
        setCenterTitle(newTitle);
        title = newTitle;
        // Only this activity's field changes, and the tab fragments keep the course id they were
        // created with.
        this.courseId = courseId;
    }
}
