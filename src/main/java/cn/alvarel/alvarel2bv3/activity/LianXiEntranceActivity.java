/*
 * Shows the online-exercise entry screen: it loads a navigation payload, lets the user choose
 * among up to three roles, and leads on to a class list. Data flows from loadNavigation into
 * naviResponse; setupRoles then picks the first visible role and fills the class list either
 * directly or through a grade, then subject, then class chain. The fields currentGroupId,
 * selectedGrade and selectedCourse are shared state. The role, grade and subject handlers write
 * them, and openClassList reads them. Grade and subject lists auto-select their first item, so one
 * showGrades call fills all three lists.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.LianXiClassAdapter;
import cn.alvarel.alvarel2bv3.adapter.LianXiGradeAdapter;
import cn.alvarel.alvarel2bv3.adapter.LianXiSubjectAdapter;
import cn.alvarel.alvarel2bv3.response.AppNaviGationResponse;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.SpacesItemDecoration;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lianxi_entrance)
public class LianXiEntranceActivity extends BaseActivity {

    @ViewById(R.id.msv_status_main)
    MultiStateView statusView;
    @ViewById(R.id.line_view)
    View lineView;
    @ViewById(R.id.rg_list)
    RadioGroup categoryGroup;
    @ViewById(R.id.rb_renke)
    RadioButton renkeRadio;
    @ViewById(R.id.rb_beike)
    RadioButton beikeRadio;
    @ViewById(R.id.rb_banzhuren)
    RadioButton banzhurenRadio;
    @ViewById(R.id.rv_list_subject)
    RecyclerView subjectList;
    @ViewById(R.id.rv_list_grade)
    RecyclerView gradeList;
    @ViewById(R.id.rv_list_class)
    RecyclerView classList;
    @ViewById(R.id.fb_publish)
    FloatingActionButton publishButton;

    /**
     * Set only in the success callback; setupRoles and the role listener dereference it, so they
     * must run after a successful load.
     */
    private AppNaviGationResponse naviResponse;
    private LianXiSubjectAdapter subjectAdapter;
    private LianXiGradeAdapter gradeAdapter;
    private LianXiClassAdapter classAdapter;

    /**
     * Holds "102", "105" or "106" depending on the checked role. The subject handler reads it to
     * decide whether to copy grade and course onto classes, and openClassList reads it to build
     * extras.
     */
    private String currentGroupId;
    private AppNaviGationResponse.BeikeTeacherBean.GradeBean.CourseBean selectedCourse;
    /**
     * The grade handler sets this before it calls showSubjects, so the subject handler can copy
     * its id and name onto classes.
     */
    private AppNaviGationResponse.BeikeTeacherBean.GradeBean selectedGrade;

    /**
     * Starts at the number of role buttons and drops by one per hidden role in setupRoles.
     */
    private int visibleRoleCount = 3;

    @AfterViews
    void setupViews() {
        setCenterTitle("在线练习");
        lineView.setVisibility(View.VISIBLE);
        loadNavigation();

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The underscore class is the generated subclass of the target activity, started
                // through its intent builder.
                LianXiPublishTypeActivity_.intent(LianXiEntranceActivity.this).start();
            }
        });
    }

    private void loadNavigation() {
        showProgressMessage("请稍后...");
        // Fetches the navigation payload with an extra k12av header. Success goes to setupRoles;
        // failure and no-data outcomes set the status view to ERROR and EMPTY.
        RequestFactory.createRoutedRequestNoConvert(this, "28/", "exercise/app_navigation")
                .with(this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<AppNaviGationResponse>>() {
                    @Override
                    public void onSuccess(BaseModel<AppNaviGationResponse> response) {
                        naviResponse = response.getData();
                        setupRoles();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Dismisses the progress message shown when the request began.
                        LianXiEntranceActivity.this.hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // The error text is shown anchored to the role radio group.
                        LianXiEntranceActivity.this.showMessage(categoryGroup, ret.getMsg());
                        statusView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        statusView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                });
    }

    private void setupRoles() {
        // Content is shown before any role is checked, so the lists appear as they are filled.
        statusView.setViewState(MultiStateView.ViewState.CONTENT);
        final List<AppNaviGationResponse.BeikeTeacherBean.GradeBean> grades = naviResponse.getBeike_teacher().getGrade();

        // group_id 为 -1 的角色不显示
        if (-1 == naviResponse.getCourse_teacher().getGroup_id()) {
            renkeRadio.setVisibility(View.GONE);
            // Example: if two roles have group_id -1, the count goes 3 to 2 to 1.
            visibleRoleCount--;
        }
        if (-1 == naviResponse.getBeike_teacher().getGroup_id()) {
            beikeRadio.setVisibility(View.GONE);
            visibleRoleCount--;
        }
        if (-1 == naviResponse.getClass_teacher().getGroup_id()) {
            banzhurenRadio.setVisibility(View.GONE);
            visibleRoleCount--;
        }
        // With a single role left there is nothing to switch, so the whole group is hidden. If all
        // three are -1 the count is 0, none of the branches below run, and no list is filled.
        if (visibleRoleCount < 2) {
            categoryGroup.setVisibility(View.GONE);
        }

        // 切换显示不同角色
        if (renkeRadio.getVisibility() == View.VISIBLE) {
            // Checking here happens before the listener is set below, so it does not fire; each
            // branch calls its display method itself. Precedence follows the order renke, beike,
            // banzhuren.
            renkeRadio.setChecked(true);
            currentGroupId = "102";

            showClasses(naviResponse.getCourse_teacher().getClassX());
        } else if (beikeRadio.getVisibility() == View.VISIBLE) {
            beikeRadio.setChecked(true);
            currentGroupId = "105";

            // Starts the cascade: the first grade is auto-selected, then its first subject, which
            // fills the class list.
            showGrades(grades);
        } else if (banzhurenRadio.getVisibility() == View.VISIBLE) {
            banzhurenRadio.setChecked(true);
            // The class-teacher role hides publishing and the grade and subject lists, leaving
            // only classes.
            publishButton.setVisibility(View.GONE);
            subjectList.setVisibility(View.GONE);
            gradeList.setVisibility(View.GONE);
            currentGroupId = "106";

            showClasses(naviResponse.getClass_teacher().getClassX());
        }

        // Captures the final grades list so switching back to the beike role rebuilds the same
        // cascade.
        categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Publishing is restored for every role here; only the banzhuren case hides it
                // again.
                publishButton.setVisibility(View.VISIBLE);
                switch (checkedId) {
                    case R.id.rb_renke:
                        currentGroupId = "102";
                        subjectList.setVisibility(View.GONE);
                        gradeList.setVisibility(View.GONE);
                        showClasses(naviResponse.getCourse_teacher().getClassX());
                        break;
                    case R.id.rb_beike:
                        currentGroupId = "105";

                        // The grade list is not made visible here; the subject handler shows it
                        // for any group other than "102".
                        showGrades(grades);
                        break;
                    case R.id.rb_banzhuren:
                        publishButton.setVisibility(View.GONE);
                        currentGroupId = "106";
                        subjectList.setVisibility(View.GONE);
                        gradeList.setVisibility(View.GONE);
                        showClasses(naviResponse.getClass_teacher().getClassX());
                        break;
                }
            }
        });
    }

    /**
     * Shows the courses of the selected grade. The adapter and its handler are built once and
     * refreshed with setNewData afterwards, so decoration and listener are not stacked on reuse.
     */
    private void showSubjects(List<AppNaviGationResponse.BeikeTeacherBean.GradeBean.CourseBean> subjects) {
        subjectList.setVisibility(View.VISIBLE);

        // 科目
        if (subjectAdapter != null) {
            subjectAdapter.setNewData(subjects);
        } else {
            subjectAdapter = new LianXiSubjectAdapter(subjects);
            // Three-column grid of subject tiles.
            subjectList.setLayoutManager(new GridLayoutManager(this, 3));
            SpacesItemDecoration decoration = new SpacesItemDecoration(15);
            subjectList.addItemDecoration(decoration);
            subjectList.setAdapter(subjectAdapter);

            subjectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Also makes the automatic first-item click at the end a no-op when the list
                    // is empty.
                    if (adapter.getData().size() == 0) {
                        return;
                    }
                    selectedCourse = ((List<AppNaviGationResponse.BeikeTeacherBean.GradeBean.CourseBean>) adapter.getData()).get(position);
                    List<AppNaviGationResponse.BeikeTeacherBean.GradeBean.CourseBean> subjectBeans = adapter.getData();
                    // Clears only the first selected item found, which holds as long as at most
                    // one item is selected at a time.
                    for (AppNaviGationResponse.BeikeTeacherBean.GradeBean.CourseBean bean : subjectBeans) {
                        if (bean.isSelect()) {
                            bean.setSelect(false);
                            break;
                        }
                    }
                    selectedCourse.setSelect(true);
                    adapter.notifyDataSetChanged();
                    // Copies grade and course onto each class so openClassList can build its ids
                    // and title from the class bean alone. Example: grade "G", course "C" and
                    // class "1" later give the title "C\tG1".
                    if (!currentGroupId.equals("102")) {
                        for (AppNaviGationResponse.ClassBean classBean : selectedCourse.getClassX()) {
                            classBean.setGrade_id(selectedGrade.getGrade_id());
                            classBean.setGrade_name(selectedGrade.getGrade_name());
                            classBean.setCourse_id(selectedCourse.getCourse_id());
                            classBean.setCourse_name(selectedCourse.getCourse_name());
                        }
                        gradeList.setVisibility(View.VISIBLE);
                        // Replaces the class list with the chosen course's classes.
                        showClasses(selectedCourse.getClassX());
                    }
                }
            });
        }
        // Simulates a tap on position 0 with a null view; the handler ignores the view, so the
        // first subject is selected and its classes shown.
        subjectAdapter.getOnItemClickListener().onItemClick(subjectAdapter, null, 0);
    }

    /**
     * Horizontal strip of grades, built once and refreshed on later calls like the subject list.
     */
    private void showGrades(List<AppNaviGationResponse.BeikeTeacherBean.GradeBean> grades) {
        if (gradeAdapter != null) {
            gradeAdapter.setNewData(grades);
        } else {
            gradeAdapter = new LianXiGradeAdapter(grades);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            gradeList.setLayoutManager(manager);
            SpacesItemDecoration decoration = new SpacesItemDecoration(1);
            gradeList.addItemDecoration(decoration);
            gradeList.setAdapter(gradeAdapter);

            gradeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if (adapter.getData().size() == 0) {
                        return;
                    }
                    selectedGrade = ((List<AppNaviGationResponse.BeikeTeacherBean.GradeBean>) adapter.getData()).get(position);
                    List<AppNaviGationResponse.BeikeTeacherBean.GradeBean> gradeBeans = adapter.getData();
                    for (AppNaviGationResponse.BeikeTeacherBean.GradeBean bean : gradeBeans) {
                        if (bean.isSelect()) {
                            bean.setSelect(false);
                            break;
                        }
                    }
                    selectedGrade.setSelect(true);
                    adapter.notifyDataSetChanged();

                    // Selecting a grade reloads its subjects, which in turn auto-selects the first
                    // subject.
                    showSubjects(selectedGrade.getCourse());
                }
            });
        }
        // Auto-selects the first grade, driving the whole grade, subject and class cascade.
        gradeAdapter.getOnItemClickListener().onItemClick(gradeAdapter, null, 0);
    }

    /**
     * Unlike grades and subjects there is no automatic selection; a class opens only when the user
     * taps it.
     */
    private void showClasses(List<AppNaviGationResponse.ClassBean> classes) {
        if (classAdapter != null) {
            classAdapter.setNewData(classes);
        } else {
            classAdapter = new LianXiClassAdapter(classes);
            classList.setLayoutManager(new LinearLayoutManager(this));
            SpacesItemDecoration decoration = new SpacesItemDecoration(1);
            classList.addItemDecoration(decoration);
            classList.setAdapter(classAdapter);

            classAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    AppNaviGationResponse.ClassBean classBean = ((List<AppNaviGationResponse.ClassBean>) adapter.getData()).get(position);
                    openClassList(classBean);
                }
            });
        }
    }

    private void openClassList(AppNaviGationResponse.ClassBean classBean) {
        // A class_id of 0 opens type 11 with group "105" fixed and the course taken from
        // selectedCourse; in this case the grade_name extra carries the class name. Ids become
        // strings by concatenation with "".
        if (classBean.getClass_id() == 0) {
            LianxiClassListActivity_.intentBuilder(this)
                    .extra("type", 11)
                    .extra("grade_id", "" + classBean.getGrade_id())
                    .extra("class_id", "" + classBean.getClass_id())
                    .extra("course_id", "" + selectedCourse.getCourse_id())
                    .extra("grade_name", classBean.getClass_name())
                    .extra("title", selectedCourse.getCourse_name() + "\t" + classBean.getGrade_name() + classBean.getClass_name())
                    .extra("group_id", "105")
                    .start();
        } else {
            // Otherwise type 10 uses the current role. For "106" course_id is "0" and the title
            // gets the all-subjects suffix; for other roles the course comes from the class bean.
            LianxiClassListActivity_.intentBuilder(this)
                    .extra("type", 10)
                    .extra("grade_id", "" + classBean.getGrade_id())
                    .extra("class_id", "" + classBean.getClass_id())
                    .extra("course_id", currentGroupId.equals("106") ? "0" : ("" + classBean.getCourse_id()))
                    .extra("title", currentGroupId.equals("106") ? classBean.getGrade_name() + classBean.getClass_name() + "(全部学科)" : classBean.getCourse_name() + "\t" + classBean.getGrade_name() + classBean.getClass_name())
                    .extra("group_id", currentGroupId)
                    .start();
        }
    }
}
