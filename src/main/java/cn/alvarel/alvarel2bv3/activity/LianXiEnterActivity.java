/*
 * Shows the online practice entry screen. After the views are injected, it requests the navigation
 * data once and shows the outcome in the multi-state view. On success it builds one pager tab for
 * each teacher role found in the response. The response is stored in a field, then setupPager
 * creates the adapter and calls buildTabs, which fills the parallel title and fragment lists and
 * passes both to the adapter before the ViewPager and TabLayout are linked.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.LianXiEnterFragment;
import cn.alvarel.alvarel2bv3.fragment.LianXiEnterFragment_;
import cn.alvarel.alvarel2bv3.fragment.MyFragmentPagerAdapter;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiEnterResponse;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_enter_lainxi)
public class LianXiEnterActivity extends BaseActivity {
    @ViewById(R.id.tabLayout)
    TabLayout tabLayout;
    @ViewById(R.id.viewpager)
    ViewPager viewPager;
    @ViewById(R.id.msv_status_view)
    MultiStateView stateView;
    /**
     * Stays null until the first successful response; setupPager uses that null check to decide
     * whether tabs still need building.
     */
    private MyFragmentPagerAdapter pagerAdapter;
    /**
     * Kept parallel with titles: index i of each list describes the same tab, and buildTabs clears
     * and refills both together.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    private static final String[] TAB_TITLES = new String[]{"任课老师", "备课组长"};
    /**
     * Latest navigation payload, set by handleResponse just before setupPager reads it through
     * buildTabs.
     */
    private LianxiEnterResponse response;

    /**
     * Runs after view injection, so stateView, tabLayout and viewPager are usable here.
     */
    @AfterViews
    void initViews() {
        setTheme(R.style.ActionSheetStyleIOS7LianXi);
        setCenterTitle("在线练习");
        loadNavigation();
    }

    private void loadNavigation() {
        // The progress dialog shown here is hidden again in the callback's onAfter.
        showProgressMessage("请稍后...");
        RequestFactory.createRoutedRequestNoConvert(this, "28/", "exercise_new/navigation")
                .with(this).addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiEnterResponse>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiEnterResponse> o) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        handleResponse(o);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // After a failure pagerAdapter stays null and no tabs exist; the error
                        // view is shown instead.
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // The base handling runs first, then the empty view replaces the content.
                        super.onNoData(ret);
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();

                    }
                });
    }

    private void handleResponse(BaseModel<LianxiEnterResponse> model) {
        response = model.getData();
        setupPager();

    }

    private void setupPager() {
        // Tabs are built only on the first call; later calls just reattach the existing adapter
        // with whatever fragments it already holds.
        if (pagerAdapter == null) {
            pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
            buildTabs();
            // At most three role tabs can exist, so a limit of 3 keeps every fragment alive while
            // swiping between them.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setCurrentItem(0);
            viewPager.setAdapter(pagerAdapter);
            // Linking comes last so the tabs are created from the adapter that was just set.
            tabLayout.setupWithViewPager(viewPager);
        } else {
            viewPager.setAdapter(pagerAdapter);
        }
    }

    // one tab per role the teacher has: course teacher, lesson-prep group leader, head teacher
    private void buildTabs() {
        titles.clear();
        fragments.clear();
        // Course-teacher tab: one list item per grade and course pair. For example, grades with
        // two courses and one course give three items, each named grade, tab, course name and
        // carrying that course's classes.
        if (response.getCourse_teacher() != null && response.getCourse_teacher().getGrade() != null) {
            titles.add("任课老师");
            List<LianxiEnterResponse.ItemGradeBean> data = new ArrayList<>();
            for (LianxiEnterResponse.TeacherBean.GradeBean grade : response.getCourse_teacher().getGrade()) {
                for (LianxiEnterResponse.TeacherBean.GradeBean.CourseBean course : grade.getCourse()) {
                    LianxiEnterResponse.ItemGradeBean itemGradeBean = new LianxiEnterResponse.ItemGradeBean();
                    // Appending an empty string turns the group id into a string.
                    itemGradeBean.setGroup_id(response.getCourse_teacher().getGroup_id()+"");
                    itemGradeBean.setCourse_id(course.getCourse_id());
                    itemGradeBean.setGrade_id(grade.getGrade_id());
                    itemGradeBean.setGrade_name(grade.getGrade_name());
                    itemGradeBean.setItem_name(grade.getGrade_name()+"\t"+course.getCourse_name());
                    itemGradeBean.setCourse_name(course.getCourse_name());
                    itemGradeBean.setItemLists(course.getClassX());
                    data.add(itemGradeBean);
                }
            }

            // The index 0, 1 or 2 belongs to the role, not the tab position: with no
            // course-teacher data the lesson-prep tab sits at position 0 but still passes 1.
            LianXiEnterFragment_ fragment = LianXiEnterFragment.newInstance(data, 0);
            fragments.add(fragment);
        }
        // Lesson-prep leader tab: one item per grade. Its entries are built here rather than taken
        // from the response: one ClassBean per course, keyed by course id and labelled with the
        // course name plus a fixed suffix.
        if (response.getBeike_teacher() != null&&response.getBeike_teacher().getGrade()!=null) {
            titles.add("备课组长");
            List<LianxiEnterResponse.ItemGradeBean> data = new ArrayList<>();
            for (LianxiEnterResponse.TeacherBean.GradeBean grade : response.getBeike_teacher().getGrade()) {
                LianxiEnterResponse.ItemGradeBean itemGradeBean = new LianxiEnterResponse.ItemGradeBean();
                List<LianxiEnterResponse.TeacherBean.GradeBean.CourseBean> courses = new ArrayList<>();
                List<LianxiEnterResponse.TeacherBean.GradeBean.CourseBean.ClassBean> classes = new ArrayList<>();
                itemGradeBean.setGroup_id(response.getBeike_teacher().getGroup_id()+"");
                itemGradeBean.setGrade_id(grade.getGrade_id());
                itemGradeBean.setGrade_name(grade.getGrade_name());
                itemGradeBean.setItem_name(grade.getGrade_name());
                for (LianxiEnterResponse.TeacherBean.GradeBean.CourseBean course : grade.getCourse()) {
                    LianxiEnterResponse.TeacherBean.GradeBean.CourseBean courseBean = new LianxiEnterResponse.TeacherBean.GradeBean.CourseBean();
                    courseBean.setCourse_id(course.getCourse_id());
                    courseBean.setCourse_name(course.getCourse_name());
                    LianxiEnterResponse.TeacherBean.GradeBean.CourseBean.ClassBean aClass = new LianxiEnterResponse.TeacherBean.GradeBean.CourseBean.ClassBean(course.getCourse_id(),course.getCourse_name()+"\t\t年级练习");
                    classes.add(aClass);
                    courses.add(courseBean);
                }
                itemGradeBean.setCourse(courses);
                itemGradeBean.setItemLists(classes);
                data.add(itemGradeBean);
            }

            LianXiEnterFragment_ fragment = LianXiEnterFragment.newInstance(data, 1);
            fragments.add(fragment);
        }
        // Head-teacher tab: one item per grade, listing the grade's own classes with no course
        // breakdown.
        if (response.getClass_teacher() != null&&response.getClass_teacher().getGrade()!=null) {
            titles.add("班主任");
            List<LianxiEnterResponse.ItemGradeBean> data = new ArrayList<>();
            for (LianxiEnterResponse.TeacherBean.GradeBean grade : response.getClass_teacher().getGrade()) {
                LianxiEnterResponse.ItemGradeBean itemGradeBean = new LianxiEnterResponse.ItemGradeBean();
                itemGradeBean.setGrade_id(grade.getGrade_id());
                itemGradeBean.setGroup_id(response.getClass_teacher().getGroup_id()+"");
                itemGradeBean.setItem_name(grade.getGrade_name());
                itemGradeBean.setGrade_name(grade.getGrade_name());
                itemGradeBean.setItemLists(grade.getClassX());
                data.add(itemGradeBean);
            }
            LianXiEnterFragment_ fragment = LianXiEnterFragment.newInstance(data, 2);
            fragments.add(fragment);
        }


        // If every role is missing, both lists are empty and the pager has no pages.
        pagerAdapter.setFragments(fragments);
        pagerAdapter.setTitles(titles);
    }

}
