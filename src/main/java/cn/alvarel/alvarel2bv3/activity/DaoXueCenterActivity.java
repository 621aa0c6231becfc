/*
 * Runs a drill-down screen. It loads a navigation payload once, then walks down from a course-type
 * tab to a subject grid, a grade row and a class list, and finally fetches the special list for
 * the chosen course and class. Each show method creates its adapter on first use and otherwise
 * swaps in new data. It then clicks item 0 in code, so each choice auto-selects the first entry of
 * every level below it until loadSpecials runs. Click handlers write courseType and the three
 * selected fields, which loadSpecials and the special-item click later read.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.DaoXueClassAdapter;
import cn.alvarel.alvarel2bv3.adapter.DaoXueGradeAdapter;
import cn.alvarel.alvarel2bv3.adapter.DaoXueSubjectAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DaoXueAppNaviGationResponse;
import cn.alvarel.alvarel2bv3.response.DaoxueListModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.SpacesItemDecoration;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_daoxue_center)
public class DaoXueCenterActivity extends BaseActivity {

    @ViewById(R.id.rg_list)
    RadioGroup typeGroup;
    @ViewById(R.id.rb_renke)
    RadioButton renkeButton;
    @ViewById(R.id.rb_beike)
    RadioButton beikeButton;
    @ViewById(R.id.rv_list_subject)
    RecyclerView subjectList;
    @ViewById(R.id.rv_list_grade)
    RecyclerView gradeList;
    @ViewById(R.id.rv_list_class)
    RecyclerView classList;
    @ViewById(R.id.rv_list_special)
    RecyclerView specialList;
    @ViewById(R.id.daoxue_list_index_mv)
    MultiStateView indexStateView;
    @ViewById(R.id.msv_status_main)
    MultiStateView mainStateView;
    @ViewById(R.id.daoxue_list_class_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.line_view)
    View lineView;
    /**
     * Filled by setNavigation; setupTabs reads both teacher branches from it.
     */
    private DaoXueAppNaviGationResponse naviResponse;
    private DaoXueSubjectAdapter subjectAdapter;
    private DaoXueGradeAdapter gradeAdapter;
    private DaoXueClassAdapter classAdapter;
    private BaseAdapter specialAdapter;
    /**
     * Holds "102" or "105"; it is set before every showSubjects call because the subject and grade
     * click handlers branch on it.
     */
    private String courseType;
    /**
     * The subject, grade and class click handlers write these selections; loadSpecials and the
     * special-item click read them when they run, not when their listeners are built.
     */
    private DaoXueAppNaviGationResponse.CourseBeanX selectedCourse;
    private DaoXueAppNaviGationResponse.CourseBeanX.GradeBean selectedGrade;
    private DaoXueAppNaviGationResponse.ClassBean selectedClass;
    /**
     * Backing list that specialAdapter reads by index, so it is cleared and refilled in place
     * rather than replaced; the adapter never holds its own copy.
     */
    private List<DaoxueListModel.SpecialEntity> specials = new ArrayList<>();
    /**
     * Starts at 2 and drops by one for each tab that setupTabs hides.
     */
    private int tabCount = 2; //Tab个数

    @AfterViews
    void initViews() {
        setCenterTitle("导学中心");
        lineView.setVisibility(View.VISIBLE);

        // Retry and refresh wiring come before the first request so a failure on the initial load
        // already has a way to retry.
        setErrorRetryWithRefresh(refreshLayout, indexStateView);
        setupRefresh();
        loadNavigation();
    }

    /**
     * 加载导学首页导航接口
     */
    private void loadNavigation() {
        showProgressMessage("请稍后...");
        // On success the payload goes through setNavigation to setupTabs; a failure switches the
        // whole screen to ERROR and no data switches it to EMPTY.
        RequestFactory.createRoutedRequestNoConvert(this, "28/", "guiding_new/public/app_navigation")
                .with(this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<DaoXueAppNaviGationResponse>>() {
                    @Override
                    public void onSuccess(BaseModel<DaoXueAppNaviGationResponse> data) {
                        setNavigation(data);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Dismisses the progress message shown before the request, since this
                        // callback is shared by the success and failure outcomes.
                        DaoXueCenterActivity.this.dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        mainStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    public void setNavigation(BaseModel<DaoXueAppNaviGationResponse> model) {
                        // Must be stored before setupTabs, which reads naviResponse rather than
                        // taking a parameter.
                        naviResponse = model.getData();
                        setupTabs();
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        super.onNoData(ws_ret);
                        mainStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                });
    }

    /**
     * 加载专题列表
     *
     * @param position 为0时专题列表滚动到顶部
     */
    public void loadSpecials(final int position) {
        // Needs selectedCourse and selectedClass to be set. On the shown paths they are set by the
        // subject and class click handlers before the cascade reaches here, and the refresh and
        // empty-view paths reuse them. Every caller passes 0, so the list scrolls back to the top
        // on each load.
        indexStateView.setViewState(MultiStateView.ViewState.LOADING);
        RequestFactory.createRoutedRequestNoConvert(this, "28/", "guiding_new/guiding/special_list")
                .addHeader("k12av", "1.1")
                .addParams("course_id", "" + selectedCourse.getCourse_id())
                .addParams("class_id", "" + selectedClass.getClass_id())
                .build()
                .execute(new NormalCallBack<BaseModel<DaoxueListModel>>() {

                    @Override
                    public void onSuccess(BaseModel<DaoxueListModel> data) {
                        handleSpecials(data);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        indexStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    public void handleSpecials(BaseModel<DaoxueListModel> model) {
                        // CONTENT is set first; the empty branch below then overrides it with
                        // EMPTY.
                        indexStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        // Clearing before adding keeps repeated loads from piling up old entries.
                        if (specials != null) specials.clear();
                        if (model.getData().getSpecial() == null || model.getData().getSpecial().size() == 0) {
                            showEmptySpecials();
                        } else {
                            specials.addAll(model.getData().getSpecial());
                            showSpecials(position);
                        }
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        showEmptySpecials();
                    }

                    @Override
                    public void onAfter() {
                        // Ends the pull-to-refresh indicator whether the load produced specials,
                        // none or an error.
                        refreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * On the first call this builds the adapter, layout manager and one decoration. Later calls
     * only notify, so the spacing decoration is never stacked. The click listener is set again on
     * every call and reads the current selections when tapped.
     */
    private void showSpecials(int position) {
        if (position == 0) {
            specialList.smoothScrollToPosition(0);
        }
        if (specialAdapter == null) {
            specialAdapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    TextView name = (TextView) holder.getView(R.id.tv_class_name);
                    TextView num = (TextView) holder.getView(R.id.tv_num);
                    name.setText(specials.get(position).getName());
                    num.setVisibility(View.VISIBLE);
                    // Shows the count with a "课" suffix, e.g. 12 becomes "12课".
                    num.setText("" + specials.get(position).getCurricula_count() + "课");
                }

                @Override
                public int getItemCount() {
                    return specials.size();
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_lianxi_class;
                }
            };
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            manager.setAutoMeasureEnabled(true);
            SpacesItemDecoration decoration = new SpacesItemDecoration(1);
            specialList.addItemDecoration(decoration);
            specialList.setLayoutManager(manager);
            specialList.setAdapter(specialAdapter);
        } else {
            specialAdapter.notifyDataSetChanged();
        }

        // item_name joins grade, class and course names with no separator, e.g. "G1", "C2" and
        // "Math" give "G1C2Math". In the "102" path the grade name comes from the wrapper grade
        // built in showSubjects.
        specialAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                DaoxueListClassActivity_.intentBuilder(DaoXueCenterActivity.this)
                        .extra("guiding_special_id", specials.get(position).getId())
                        .extra("guiding_special_name", specials.get(position).getName())
                        .extra("class_id", "" + selectedClass.getClass_id())
                        .extra("course_id", "" + selectedCourse.getCourse_id())
                        .extra("item_name", selectedGrade.getGrade_name()
                                + selectedClass.getClass_name()
                                + selectedCourse.getCourse_name())
                        .extra("is_toa", "" + specials.get(position).getIs_toa())
                        .start();
            }
        });
    }

    /**
     * The empty layout lives inside indexStateView, so the views are looked up there after the
     * state switch. Tapping it reloads with the same course and class.
     */
    private void showEmptySpecials() {
        indexStateView.setViewState(MultiStateView.ViewState.EMPTY);
        LinearLayout emptyRoot = (LinearLayout) indexStateView.findViewById(R.id.empty_root_layout);
        TextView tv = (TextView) indexStateView.findViewById(R.id.empty_text);
        tv.setText("暂无专题");
        emptyRoot.setClickable(true);
        emptyRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexStateView.setViewState(MultiStateView.ViewState.LOADING);
                loadSpecials(0);
            }
        });
    }

    private void setupRefresh() {
        // Only pull-to-refresh is used; load-more is turned off.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                indexStateView.setViewState(MultiStateView.ViewState.LOADING);
                loadSpecials(0);
            }
        });
    }

    /**
     * 设置所有课程列表以及点击事件
     */
    private void setupTabs() {
        // Example: if course_teacher has group_id -1 and beike_teacher does not, tabCount goes
        // from 2 to 1. The radio group is hidden, beikeButton is checked and courseType becomes
        // "105". If both are -1, no tab is chosen and no subjects are shown.
        mainStateView.setViewState(MultiStateView.ViewState.CONTENT);
        // Both lists are captured once here so the radio listener below switches between these
        // same lists.
        final List<DaoXueAppNaviGationResponse.CourseBeanX> renkeCourses = naviResponse.getCourse_teacher().getCourse();
        final List<DaoXueAppNaviGationResponse.CourseBeanX> beikeCourses = naviResponse.getBeike_teacher().getCourse();
        if (-1 == naviResponse.getCourse_teacher().getGroup_id()) { //group_id为-1时不显示人课tab
            renkeButton.setVisibility(View.GONE);
            --tabCount;
        }
        if (-1 == naviResponse.getBeike_teacher().getGroup_id()) { //group_id为-1时不显示备课tab
            beikeButton.setVisibility(View.GONE);
            --tabCount;
        }
        if (tabCount < 2) { //如果只有一个tab，那么不显示此tab
            typeGroup.setVisibility(View.GONE);
        }
        // The initial tab is checked before the listener is attached, so showSubjects runs once
        // here and not a second time through onCheckedChanged.
        if (renkeButton.getVisibility() == View.VISIBLE) {
            renkeButton.setChecked(true);
            courseType = "102"; //人课类型
            showSubjects(renkeCourses);
        } else if (beikeButton.getVisibility() == View.VISIBLE) {
            beikeButton.setChecked(true);
            courseType = "105"; //备课类型
            showSubjects(beikeCourses);
        }
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_renke:
                        courseType = "102"; //人课类型
                        showSubjects(renkeCourses);
                        break;
                    case R.id.rb_beike:
                        courseType = "105"; //备课类型
                        showSubjects(beikeCourses);
                        break;
                }
            }
        });
    }

    /**
     * 展示科目
     *
     * @param subjects 科目列表
     */
    private void showSubjects(List<DaoXueAppNaviGationResponse.CourseBeanX> subjects) {
        // The grid has 3 columns with spacing 15, both set up only when the adapter is first
        // created.
        subjectList.setVisibility(View.VISIBLE);
        if (subjectAdapter != null) {
            subjectAdapter.setNewData(subjects);
        } else {
            subjectAdapter = new DaoXueSubjectAdapter(subjects);
            subjectList.setLayoutManager(new GridLayoutManager(this, 3));
            SpacesItemDecoration decoration = new SpacesItemDecoration(15);
            subjectList.addItemDecoration(decoration);
            subjectList.setAdapter(subjectAdapter);
            subjectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Clears the first flagged course and stops, which relies on at most one
                    // course being flagged. It then flags the new one and redraws so only the
                    // tapped subject shows as selected.
                    selectedCourse = (DaoXueAppNaviGationResponse.CourseBeanX) adapter.getData().get(position);
                    for (DaoXueAppNaviGationResponse.CourseBeanX course : (List<DaoXueAppNaviGationResponse.CourseBeanX>) adapter.getData()) {
                        if (course.isSelect()) {
                            course.setSelect(false);
                            break;
                        }
                    }
                    selectedCourse.setSelect(true);
                    adapter.notifyDataSetChanged();
                    // 人课：用第一个班级的年级信息把课程的班级列表包装成一个年级，并隐藏年级列表
                    if (courseType.equals("102")) {
                        List<DaoXueAppNaviGationResponse.CourseBeanX.GradeBean> tempGrades = new ArrayList<>();
                        DaoXueAppNaviGationResponse.CourseBeanX.GradeBean tempGrade = new DaoXueAppNaviGationResponse.CourseBeanX.GradeBean();
                        // With an empty class list, the wrapper grade gets no id or name but still
                        // carries that empty list, so the class list ends up empty.
                        if (!selectedCourse.getClassX().isEmpty()) {
                            tempGrade.setGrade_id(selectedCourse.getClassX().get(0).getGrade_id());
                            tempGrade.setGrade_name(selectedCourse.getClassX().get(0).getGrade_name());
                        }
                        tempGrade.setClassX(selectedCourse.getClassX());
                        tempGrades.add(tempGrade);
                        gradeList.setVisibility(View.GONE);
                        // The one-element list is auto-clicked in showGrades, which makes the
                        // wrapper the selectedGrade even though the grade row is hidden.
                        showGrades(tempGrades);
                    } else {
                        gradeList.setVisibility(View.VISIBLE);
                        // For "105", the course's own grades are shown as a visible horizontal
                        // row.
                        showGrades(selectedCourse.getGrade());
                    }
                }
            });
        }

        // Fires the stored listener for item 0 with a null view; the handler ignores the view, so
        // this cascades the first subject down to grades, classes and specials.
        if (!subjectAdapter.getData().isEmpty()) {
            subjectAdapter.getOnItemClickListener().onItemClick(subjectAdapter, null, 0);
        }
    }

    /**
     * 展示年级
     *
     * @param grades 年级列表
     */
    private void showGrades(List<DaoXueAppNaviGationResponse.CourseBeanX.GradeBean> grades) {
        // The grade row is a horizontal LinearLayoutManager with spacing 1. The adapter and
        // listener are created once, and later calls only replace the data.
        if (gradeAdapter != null) {
            gradeAdapter.setNewData(grades);
        } else {
            gradeAdapter = new DaoXueGradeAdapter(grades);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            gradeList.setLayoutManager(manager);
            SpacesItemDecoration decoration = new SpacesItemDecoration(1);
            gradeList.addItemDecoration(decoration);
            gradeList.setAdapter(gradeAdapter);
            gradeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Uses the same single-selection pattern as subjects: it clears the first
                    // flagged grade, then flags the tapped one.
                    selectedGrade = (DaoXueAppNaviGationResponse.CourseBeanX.GradeBean) adapter.getData().get(position);
                    for (DaoXueAppNaviGationResponse.CourseBeanX.GradeBean grade : (List<DaoXueAppNaviGationResponse.CourseBeanX.GradeBean>) adapter.getData()) {
                        if (grade.isSelect()) {
                            grade.setSelect(false);
                            break;
                        }
                    }
                    selectedGrade.setSelect(true);
                    adapter.notifyDataSetChanged();
                    // For "105", each class gets the grade id and name it is listed under,
                    // matching "102" classes, which already carry their own grade fields.
                    if (courseType.equals("105")) {
                        for (DaoXueAppNaviGationResponse.ClassBean classX : selectedGrade.getClassX()) {
                            classX.setGrade_id(selectedGrade.getGrade_id());
                            classX.setGrade_name(selectedGrade.getGrade_name());
                        }
                    }
                    showClasses(selectedGrade.getClassX());
                }
            });
        }

        // Auto-selecting the first grade passes its class list on to showClasses.
        if (!gradeAdapter.getData().isEmpty()) {
            gradeAdapter.getOnItemClickListener().onItemClick(gradeAdapter, null, 0);
        }
    }

    /**
     * 展示班级
     *
     * @param classes 班级列表
     */
    private void showClasses(List<DaoXueAppNaviGationResponse.ClassBean> classes) {
        if (classAdapter != null) {
            classAdapter.setNewData(classes);
        } else {
            classAdapter = new DaoXueClassAdapter(classes);
            // Mode "13" is set once at creation; reused adapters keep it.
            classAdapter.setMode("13");
            classList.setLayoutManager(new LinearLayoutManager(this));
            SpacesItemDecoration decoration = new SpacesItemDecoration(1);
            classList.addItemDecoration(decoration);
            classList.setAdapter(classAdapter);
            classAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    selectedClass = (DaoXueAppNaviGationResponse.ClassBean) adapter.getData().get(position);
                    for (DaoXueAppNaviGationResponse.ClassBean classX : (List<DaoXueAppNaviGationResponse.ClassBean>) adapter.getData()) {
                        if (classX.isSelect()) {
                            classX.setSelect(false);
                            break;
                        }
                    }
                    selectedClass.setSelect(true);
                    adapter.notifyDataSetChanged();
                    // Selecting a class is the last step of the cascade and triggers the special
                    // list request for the current course and class.
                    loadSpecials(0);
                }
            });
        }

        // Auto-selecting the first class means each change of tab, subject or grade ends in a
        // fresh loadSpecials call, as long as each level has at least one entry.
        if (!classAdapter.getData().isEmpty()) {
            classAdapter.getOnItemClickListener().onItemClick(classAdapter, null, 0);
        }
    }

}
