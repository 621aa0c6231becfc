/*
 * Shows classroom exercise records grouped by course, with one tab per class record of the chosen
 * course. Once views are bound, setupTopBar wires the right icon and calls loadExerciseList. On
 * success the response is stored in listResponse, setupPager builds the adapter for the first
 * course, and showSubjectPopup builds the course picker. A pick comes back through
 * onCourseSelected, which rebuilds the shared fragments and titles lists and reattaches the
 * adapter. listResponse must be set before setupPager, loadCourseFragments or showSubjectPopup
 * run, since they read it without a null check.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.KeTangLianXiFragment;
import cn.alvarel.alvarel2bv3.fragment.MyFragmentPagerAdapter;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.CourseNameModel;
import cn.alvarel.alvarel2bv3.response.KeTangLianXiListResponse;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.SubjectSelectPopup;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.actitivy_ketang_lianxi)
public class KeTangLianXiActivity extends BaseActivity implements SubjectSelectPopup.OnCourseSelectedListener {

    @ViewById(R.id.tabLayout)
    TabLayout tabLayout;
    @ViewById(R.id.viewpager)
    ViewPager viewPager;
    @ViewById(R.id.msv_status_view)
    MultiStateView stateView;

    /**
     * Created once, in the first setupPager call; null means the pager has not been built yet.
     */
    private MyFragmentPagerAdapter pagerAdapter;
    private KeTangLianXiListResponse listResponse;
    private SubjectSelectPopup subjectPopup;
    /**
     * Record of the course whose tabs are shown; it keeps its previous value when no record
     * matches the requested id.
     */
    private KeTangLianXiListResponse.ExerciseRecordBean currentRecord;
    /**
     * Course id as text, made by joining the numeric id to an empty string, so it compares equal
     * to ids given to and returned by the popup.
     */
    private String courseId;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    //顶部条修改
    @AfterViews
    void setupTopBar() {
        setCenterTitle("课堂练习");
        getRightIcon().setVisibility(View.VISIBLE);
        getRightIcon().setText(getString(R.string.icon_select_subject));
        getRightIcon().setClickable(true);
        // Assigned here so the click listener below has an anchor view for the popup.
        topBar = (RelativeLayout) this.findViewById(R.id.all_topbar);
        getRightIcon().setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is null until the exercise list has loaded, so taps before then do
                // nothing.
                if (subjectPopup != null) {
                    subjectPopup.showAt(topBar);
                }
            }
        });

        loadExerciseList();
    }

    private void setupPager() {
        if (pagerAdapter == null) {
            pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
            // The first build always starts on the first course in the list; an empty
            // exercise_record list would throw here.
            courseId = "" + listResponse.getExercise_record().get(0).getCourse_id();
            // Must come after the adapter is created, because loadCourseFragments pushes its
            // fragments and titles into it.
            loadCourseFragments(courseId);
            viewPager.setOffscreenPageLimit(3);
            viewPager.setCurrentItem(0);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            // Later calls reattach the same adapter so the pager shows the fragment lists that
            // loadCourseFragments just rebuilt.
            viewPager.setAdapter(pagerAdapter);
        }
    }

    private void showSubjectPopup() {
        List<CourseNameModel.CourseBean> courses = new ArrayList<>();
        // Each course record becomes one popup entry, with its id stringified the same way as
        // courseId so the initial selection can match.
        for (KeTangLianXiListResponse.ExerciseRecordBean bean : listResponse.getExercise_record()) {
            courses.add(new CourseNameModel.CourseBean("" + bean.getCourse_id(), bean.getCourse_name()));
        }
        // A new popup replaces any earlier one each time the list loads.
        subjectPopup = SubjectSelectPopup.newWithCourses(this, courseId, courses);
        subjectPopup.setSelectListener(this);
    }

    private void loadExerciseList() {
        showProgressMessage("请稍后...");
        RequestFactory.createRoutedRequestNoConvert(this, "28/", "lesson_new/record/exercise_list")
                .with(this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<KeTangLianXiListResponse>>() {

                    @Override
                    public void onSuccess(BaseModel<KeTangLianXiListResponse> response) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        // The raw cast passes the typed response to handleModel unchanged.
                        handleModel((BaseModel) response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    // Order matters: setupPager sets courseId from the first record, and
                    // showSubjectPopup then passes that courseId as the popup's initial selection.
                    private void handleModel(BaseModel<KeTangLianXiListResponse> model) {
                        listResponse = model.getData();
                        setupPager();
                        showSubjectPopup();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                });
    }

    /**
     * Example: for target "5", the first loop stops at the first record whose course id
     * stringifies to "5"; the second loop then adds one fragment and one tab title per class
     * record under it. Both lists are cleared first, so a new selection replaces the old tabs
     * instead of appending to them.
     */
    private void loadCourseFragments(String targetCourseId) {
        titles.clear();
        fragments.clear();
        for (KeTangLianXiListResponse.ExerciseRecordBean bean : listResponse.getExercise_record()) {
            if (targetCourseId.equals("" + bean.getCourse_id())) {
                currentRecord = bean;
                break;
            }
        }

        // currentRecord must be non-null here, so a target matching no record on the very first
        // call would throw.
        for (KeTangLianXiListResponse.ExerciseRecordBean.RecordBean bean : currentRecord.getRecord()) {
            titles.add(bean.getName());
            KeTangLianXiFragment fragment = KeTangLianXiFragment.newInstance("" + bean.getClass_id(),
                    bean.getName(), "" + currentRecord.getCourse_id());
            fragments.add(fragment);
            pagerAdapter.setFragments(fragments);
            pagerAdapter.setTitles(titles);
        }
    }

    @Override
    public void onCourseSelected(String courseName, String courseId) {
        KeTangLianXiActivity.this.courseId = courseId;
        loadCourseFragments(courseId);
        // The adapter already exists at this point, so this only reattaches it.
        setupPager();
    }

}
