/*
 * Classroom-analysis screen that fetches exercise records per course and shows one tab page per
 * class of the selected course. onCreate reads the last chosen course id from preferences under a
 * per-user key before views exist. After views are bound, the list request fills listResponse;
 * then setupPager builds the adapter and setupFilterPopup builds the course picker. Picking a
 * course stores it, relabels the right button and rebuilds the tabs through loadFragments and
 * setupPager. The centre title opens a menu that leads to the teaching-statistics screen, and
 * onDestroy deletes the on-disk analysis folder and clears AnswerDataManager.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.KetangFenxiFragment;
import cn.alvarel.alvarel2bv3.fragment.MyFragmentPagerAdapter;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.CourseNameModel;
import cn.alvarel.alvarel2bv3.response.KeTangLianXiListResponse;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.AnswerDataManager;
import cn.alvarel.alvarel2bv3.utils.FileUtils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.PrefsUtils;
import cn.alvarel.alvarel2bv3.utils.StringUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.CourseMenuPopup;
import cn.alvarel.alvarel2bv3.widget.SubjectSelectPopup;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_ketangfenxi)
public class KetangFenxiActivity extends BaseActivity implements View.OnClickListener, SubjectSelectPopup.OnCourseSelectedListener {
    @ViewById(R.id.ktfx_tab)
    TabLayout tabLayout;
    @ViewById(R.id.ktfx_fragment)
    ViewPager viewPager;
    @ViewById(R.id.topbar_center_title)
    IconTextView titleView;
    private MyFragmentPagerAdapter pagerAdapter;
    private SubjectSelectPopup filterPopup;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private KeTangLianXiListResponse listResponse;
    private String courseId;
    /**
     * Record of the course whose tabs are shown. It is only replaced when a match is found, never
     * reset to null.
     */
    private KeTangLianXiListResponse.ExerciseRecordBean currentRecord;
    /**
     * Preference key made by joining school code and user kid, so each account on a device keeps
     * its own course choice.
     */
    private String cacheKey;
    /**
     * Read only when the pager and filter are first built; onCourseSelected saves to preferences
     * but leaves this field unchanged.
     */
    String selectedCourseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In the subclass this runs before the layout is inflated, so cacheKey and
        // selectedCourseId are ready when initViews starts.
        cacheKey = Utils.getUserInfo(this).getSchool_code() + Utils.getLoginUser(this).getKid();
        selectedCourseId = PrefsUtils.getString(this, cacheKey, "");
    }

    @AfterViews
    void initViews() {
        initTopBar();
        loadExerciseList();

    }

    private void initTopBar() {
        getCenterTitle().setOnClickListener(this);
        getRightIcon().setOnClickListener(this);
        titleView.setText(R.string.ketangfenxi_down);
        getRightIcon().setVisibility(View.VISIBLE);
        getRightIcon().setClickable(true);
        topBar = (RelativeLayout) findViewById(R.id.all_topbar);
    }

    private void loadExerciseList() {
        showProgressMessage("请稍后...");
        RequestFactory.createRoutedRequestNoConvert(this, "28/", "lesson_new/record/exercise_list")
                .with(this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<KeTangLianXiListResponse>>() {
                    @Override
                    public void onSuccess(BaseModel<KeTangLianXiListResponse> model) {
                        onModelLoaded(model);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Hides the progress dialog after the request ends, whichever outcome
                        // callback ran.
                        hideLoading();
                    }

                    public void onModelLoaded(BaseModel<KeTangLianXiListResponse> model) {
                        listResponse = model.getData();
                        // With no records, neither pager nor filter is built; filterPopup stays
                        // null and the right button does nothing.
                        if (listResponse.getExercise_record().isEmpty()) return;
                        setupPager();
                        setupFilterPopup();
                    }

                    @Override
                    public void onNoData(ws_ret wsRet) {
                        super.onNoData(wsRet);
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {

                    }
                });
    }

    private void setupPager() {
        // The first call picks the course and wires adapter and tabs. Later calls only reattach
        // the same adapter so the pager rebuilds its pages from the refreshed lists.
        if (pagerAdapter == null) {
            pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

            if (StringUtils.isEmpty(selectedCourseId)) {
                // Without a saved choice the first record's course is used. Its numeric id becomes
                // a string, e.g. 12 gives "12", to match the saved-id format.
                courseId = listResponse.getExercise_record().get(0).getCourse_id() + "";
                getRightIcon().setText(listResponse.getExercise_record().get(0).getCourse_name());
            } else {
                // If the saved id matches no record, the label is not set, and loadFragments finds
                // no record on first load and returns, leaving the pager empty.
                courseId = selectedCourseId;
                for (int i = 0; i < listResponse.getExercise_record().size(); i++) {
                    if (String.valueOf(listResponse.getExercise_record().get(i).getCourse_id()).equals(courseId)) {
                        getRightIcon().setText(listResponse.getExercise_record().get(i).getCourse_name());
                    }
                }
            }
            loadFragments(courseId);
            // Keeps up to three pages on each side of the current one alive, so their fragments
            // are not recreated on each swipe.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setCurrentItem(0);

            // The adapter is set only after loadFragments has filled its lists, so the first
            // layout already has every tab.
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            viewPager.setAdapter(pagerAdapter);
        }
    }

    /**
     * Converts each record to a CourseBean (id as string, name). The popup's initial selection is
     * the saved id, or else the course chosen in setupPager.
     */
    private void setupFilterPopup() {
        List<CourseNameModel.CourseBean> beanList = new ArrayList<>();
        for (KeTangLianXiListResponse.ExerciseRecordBean bean : listResponse.getExercise_record()) {
            beanList.add(new CourseNameModel.CourseBean(bean.getCourse_id() + "", bean.getCourse_name()));
        }
        if (StringUtils.isEmpty(selectedCourseId)) {
            filterPopup = SubjectSelectPopup.newWithCourses(this, courseId, beanList);
        } else {
            filterPopup = SubjectSelectPopup.newWithCourses(this, selectedCourseId, beanList);
        }
        filterPopup.setSelectListener(this);
    }

    /**
     * Rebuilds titles and fragments in place. The adapter is handed these same list objects, so
     * clearing them first avoids keeping pages from the previous course.
     */
    private void loadFragments(String courseId) {
        titles.clear();
        fragments.clear();
        for (KeTangLianXiListResponse.ExerciseRecordBean bean : listResponse.getExercise_record()) {
            // String comparison: the bean's numeric id is turned into text with + "" to match
            // courseId.
            if (courseId.equals(bean.getCourse_id() + "")) {
                currentRecord = bean;
                break;
            }
        }
        if (currentRecord == null) return;
        for (KeTangLianXiListResponse.ExerciseRecordBean.RecordBean recordBean : currentRecord.getRecord()) {
            titles.add(recordBean.getName());
            // One page per class in the course, keyed by class id, class name and course id, all
            // as strings.
            KetangFenxiFragment f = KetangFenxiFragment.newInstance(recordBean.getClass_id() + "", recordBean.getName(), currentRecord.getCourse_id() + "");
            fragments.add(f);
            pagerAdapter.setFragments(fragments);
            pagerAdapter.setTitles(titles);
        }
    }

    @Override
    public void onCourseSelected(String courseName, String courseId) {
        this.courseId = courseId;
        // Persists under the per-user key so the next launch opens on this course.
        PrefsUtils.putString2(this, cacheKey, courseId);
        getRightIcon().setText(courseName);
        loadFragments(courseId);
        // Runs after loadFragments so the reattached adapter picks up the new pages.
        setupPager();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_center_title://点击中间按钮
                List<String> popupTopTitles = new ArrayList<>();
                popupTopTitles.add("授课统计");
                CourseMenuPopup popup = new CourseMenuPopup(this, popupTopTitles, 0);
                // The menu has a single entry, so any click opens the teaching-statistics screen
                // and closes the popup.
                popup.setOnItemClickListener((title, position) -> {
                    KetangFenxiShoukeActivity_.intentBuilder(this).start();
                    popup.dismiss();
                });
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // Dims the whole window to half opacity while the popup is open. The dismiss
                // listener below sets it back to 1, covering dismissal by item click or outside
                // touch.
                params.alpha = 0.5f;
                getWindow().setAttributes(params);
                popup.setOnDismissListener(() -> {
                    WindowManager.LayoutParams restoreParams = getWindow().getAttributes();
                    restoreParams.alpha = 1f;
                    getWindow().setAttributes(restoreParams);
                });
                popup.showAtLocation(titleView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                        Utils.dpToPx(this, titleView.getHeight() + 10));
                break;
            case R.id.topbar_right_icon:
                // Null until the list has loaded with at least one record, so early taps are
                // ignored.
                if (filterPopup != null) filterPopup.showAt(topBar);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the ketangfenxi folder under external storage and then clears both question
        // types and all other cached answer data held by AnswerDataManager.
        super.onDestroy();
        // 删除课堂分析目录
        String dir = Environment.getExternalStorageDirectory().getPath() + "/K12Cloud2B/ketangfenxi";
        if (FileUtils.isExistingDirectory(dir))
            FileUtils.deleteRecursively(dir);
        AnswerDataManager.getInstance().clearAllButQuestionTypes(); AnswerDataManager.getInstance().clearQuestionTypes();
    }
}
