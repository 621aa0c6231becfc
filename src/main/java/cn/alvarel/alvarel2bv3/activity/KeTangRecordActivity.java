/*
 * Fetches classroom exercise records grouped by course, shows one tab page per record of the
 * selected course, and lets the user switch courses from a popup opened by the top bar's right
 * icon. initView wires the icon and starts loadExercises. On success, the response is stored,
 * setupPager builds the adapter for the first course, and setupFilterDialog builds the course
 * popup. Picking a course calls onCourseSelected, which rebuilds the fragment and title lists and
 * reattaches the adapter. listResponse, courseId, exerciseRecord and the two lists are state
 * shared by these methods, so setupFragments needs listResponse and adapter set first.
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
import cn.alvarel.alvarel2bv3.fragment.KeTangRecordFragment_;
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

/**
 * 课堂记录
 */
@EActivity(R.layout.actitivy_ketang_lianxi)
public class KeTangRecordActivity extends BaseActivity implements SubjectSelectPopup.OnCourseSelectedListener {
    @ViewById(R.id.tabLayout)
    TabLayout tabLayout;

    @ViewById(R.id.viewpager)
    ViewPager viewPager;

    @ViewById(R.id.msv_status_view)
    MultiStateView statusView;
    private MyFragmentPagerAdapter adapter;

    private KeTangLianXiListResponse listResponse;
    private SubjectSelectPopup filterDialog;
    private KeTangLianXiListResponse.ExerciseRecordBean exerciseRecord;
    private String courseId;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    @AfterViews
    void initView() {
        setCenterTitle("课堂记录");
        getRightIcon().setVisibility(View.VISIBLE);
        getRightIcon().setText(getString(R.string.icon_filter));
        getRightIcon().setClickable(true);
        // topBar is the anchor the filter popup is shown at.
        topBar = (RelativeLayout) findViewById(R.id.all_topbar);
        getRightIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the filter is only built once the exercise list has loaded
                if (filterDialog != null) {
                    filterDialog.showAt(topBar);
                }
            }
        });
        loadExercises();
    }

    private void setupPager() {
        if (adapter == null) {
            adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
            // The first course in the response becomes the initial selection, and it is stored as
            // a string to match the ids used by the popup and setupFragments.
            courseId = "" + (listResponse.getExercise_record().get(0).getCourse_id());
            setupFragments(courseId);
            // Keeps up to three pages on each side of the current one alive instead of recreating
            // them when swiping.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setCurrentItem(0);
            // On the first load, setCurrentItem runs before the adapter is attached, and
            // setupWithViewPager then builds the tabs from the adapter's titles.
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            // On later calls, setupFragments has already replaced the adapter's lists, and setting
            // the same adapter again makes the pager re-read them.
            viewPager.setAdapter(adapter);
        }
    }

    private void setupFilterDialog() {
        List<CourseNameModel.CourseBean> list = new ArrayList<>();
        for (KeTangLianXiListResponse.ExerciseRecordBean record : listResponse.getExercise_record()) {
            list.add(new CourseNameModel.CourseBean("" + record.getCourse_id(), record.getCourse_name()));
        }
        // Passes the current courseId so the popup knows which course is selected; the list holds
        // every course in the response, in response order.
        filterDialog = SubjectSelectPopup.newWithCourses(this, courseId, list);
        filterDialog.setSelectListener(KeTangRecordActivity.this);
    }

    private void loadExercises() {
        showProgressMessage("请稍后...");
        RequestFactory.createRoutedRequestNoConvert(this, "28/", "lesson_new/record/exercise_list")
                .with(this)
                .addHeader("k12av", "1.1")
                .build().execute(new NormalCallBack<BaseModel<KeTangLianXiListResponse>>() {

            @Override
            public void onAfter() {
                super.onAfter();
                // onAfter hides the progress message started in loadExercises, whatever the
                // outcome.
                hideLoading();
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                statusView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onNoData(ws_ret wsRet) {
                super.onNoData(wsRet);
                statusView.setViewState(MultiStateView.ViewState.EMPTY);
            }

            @Override
            public void onSuccess(BaseModel<KeTangLianXiListResponse> model) {
                statusView.setViewState(MultiStateView.ViewState.CONTENT);
                // listResponse must be stored before both setup calls because both read it. The
                // filter dialog is built after the pager because it uses the courseId that
                // setupPager sets.
                listResponse = model.getData();
                setupPager();
                setupFilterDialog();
            }
        });
    }

    private void setupFragments(String courseId) {
        titles.clear();
        fragments.clear();
        for (KeTangLianXiListResponse.ExerciseRecordBean record : listResponse.getExercise_record()) {
            // Ids are compared as strings, so a numeric course_id 12 matches the selected id "12".
            if (!courseId.equals("" + record.getCourse_id())) {
                continue;
            }
            // If no course matches, exerciseRecord keeps its previous value, and the tabs of the
            // earlier course are rebuilt.
            exerciseRecord = record;
            break;
        }

        for (KeTangLianXiListResponse.ExerciseRecordBean.RecordBean recordBean : exerciseRecord.getRecord()) {
            titles.add(recordBean.getName());
            KeTangRecordFragment_ fragment = KeTangRecordFragment_.newInstance(String.valueOf(recordBean.getClass_id()), recordBean.getName(), String.valueOf(exerciseRecord.getCourse_id()));

            fragments.add(fragment);
            // The adapter receives the same list objects on every pass, so after the loop it holds
            // every record of the course.
            adapter.setFragments(fragments);
            adapter.setTitles(titles);
        }
    }

    @Override
    public void onCourseSelected(String courseName, String courseId) {
        this.courseId = courseId;
        setupFragments(courseId);
        // Because the adapter already exists at this point, setupPager only reattaches it and does
        // not reset courseId.
        setupPager();
    }
}
