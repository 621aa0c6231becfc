/*
 * Shows one student's record: a filter drawer of grades, a header with the student's details, two
 * leave counts, and four tabbed pages whose content depends on the chosen grade. Loading is a
 * fixed chain of requests: init calls loadGradeOptions, which picks the first grade and calls
 * loadStudentInfo, whose onAfter calls loadLeave, whose first onAfter builds the pager, header and
 * drawer. After that, choosing a drawer row only updates gradeId and gradeName, reloads the leave
 * counts and refreshes the existing fragments. The shared fields studentId, gradeId, gradeName,
 * gradeList and studentInfo are written by these callbacks and read by the click handlers.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.K12Application;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.fragment.NestedScrollWebviewFragment;
import cn.alvarel.alvarel2bv3.fragment.NestedScrollWebviewFragment_;
import cn.alvarel.alvarel2bv3.fragment.StuFileShijianFragment;
import cn.alvarel.alvarel2bv3.fragment.StuFileShijianFragment_;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.indicator.PageFragmentAdapter;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.GradeOptionModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.StudentInfoModel;
import cn.alvarel.alvarel2bv3.response.StudentLeaveModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.widget.DividerItemDecoration;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_student_file)
public class StudentFileActivity extends BaseActivity {
    @ViewById(R.id.student_file_mv)
    MultiStateView stateView;
    @ViewById(R.id.stu_file_dv)
    SimpleDraweeView avatarView;
    @ViewById(R.id.stu_file_stu_no_tv)
    TextView stuNoText;
    @ViewById(R.id.stu_file_stu_name_tv)
    TextView nameText;
    @ViewById(R.id.stu_file_stu_class_tv)
    TextView classText;
    @ViewById(R.id.one_qingjia_count_tv)
    TextView oneQingjiaCountText;
    @ViewById(R.id.two_qingjia_count_tv)
    TextView twoQingjiaCountText;
    @ViewById(R.id.stu_file_draw_view)
    DrawerLayout drawerLayout;
    @ViewById(R.id.tizhi_recycler)
    RecyclerView recycler;
    @ViewById(R.id.indicator)
    TabPageIndicator indicator;
    @ViewById(R.id.viewpager)
    NoScrollViewPager viewPager;
    @ViewById(R.id.stu_leave_lt)
    LinearLayout leaveLayout;
    @ViewById(R.id.leave_no_tv)
    TextView leaveNoText;
    @ViewById(R.id.student_no_info_tv)
    TextView noInfoText;
    @ViewById(R.id.student_info_lt)
    RelativeLayout infoLayout;
    /**
     * Created once in setupViewPager and reused by refreshFragments, so they are non-null only
     * after the first leave request has finished.
     */
    private NestedScrollWebviewFragment examsFragment, physicalsFragment, evaluatesFragment;
    private StuFileShijianFragment shijianFragment;
    /**
     * gradeId is the string form of the chosen grade's numeric id, so it can be compared with
     * String.valueOf(getGrade_id()) in the drawer adapter.
     */
    private String gradeName, gradeId, studentId, fromType;
    private StudentInfoModel studentInfo;
    private List<StudentLeaveModel.ListEntity> leaveList;
    /**
     * Taken from the "is_show" extra, which defaults to true. It decides whether the filter icon
     * is shown and is passed on to the report screen.
     */
    private boolean isShowInfo;
    private List<GradeOptionModel.ListEntity> gradeList;
    private BaseAdapter gradeAdapter;
    private PageFragmentAdapter pageAdapter;
    /**
     * Titles are looked up by page index, so their order must match the order in which
     * setupViewPager adds the four fragments.
     */
    private String[] tabTitles = new String[]{"学业水平", "体质健康", "综合评价", "综合实践"};
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Makes the pager, header and drawer setup in loadLeave's onAfter run only once; later leave
     * reloads from the drawer skip it.
     */
    private boolean firstLoad = true;
    /**
     * Holds 2 minus the drawer position. The initial value 2 maps back to list index 0, the grade
     * chosen by default after loading.
     */
    private int selectedIndex = 2;

    @AfterViews
    void init() {
        Intent intent = getIntent();
        isShowInfo = intent.getBooleanExtra("is_show", true);
        studentId = intent.getStringExtra("student_id");
        fromType = intent.getStringExtra("from_type");
        AppLogger.logDebug("student_id = " + studentId);
        // When the info is hidden, the right icon is also made unclickable, not only invisible.
        if (isShowInfo) {
            getRightIcon().setVisibility(View.VISIBLE);
            getRightIcon().setClickable(true);
            setRightIcon(getString(R.string.icon_filter));
        } else {
            getRightIcon().setVisibility(View.INVISIBLE);
            getRightIcon().setClickable(false);
        }
        // The pager and tabs stay hidden behind the loading state until setupViewPager makes them
        // visible.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        indicator.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        loadGradeOptions();
    }

    @Click({R.id.xueji_ka_lt, R.id.su_zhi_bao_gao_dan, R.id.ge_xing_fa_zhan_ji_lu})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.xueji_ka_lt:
                // studentId is formatted into the path as a string, and the path is joined to a
                // fixed base address.
                WebViewActivity_.intent(this).extra("url", "http://b.school.example/" + String.format("app/archives/app_archives/cards?student_id=%1$s", studentId)).start();
                break;
            case R.id.ge_xing_fa_zhan_ji_lu:
                // studentInfo is still null if the info request failed, and then this click does
                // nothing.
                if (studentInfo == null) {
                    break;
                }
                ChengZhangJiLuActivity_.intentBuilder(this)
                        .extra("title", studentInfo.getName() + "  " + "个性发展记录")
                        .extra("student_id", studentId)
                        .extra("term", gradeId)
                        .extra("from_type", "2")
                        .extra("click_type", "1000")
                        .start();
                break;
            case R.id.su_zhi_bao_gao_dan:
                // studentId must be a decimal integer string here, because Integer.parseInt throws
                // NumberFormatException otherwise.
                SuZhiBaoGaoActivity_.intent(this)
                        .extra("checkGradeName", gradeName)
                        .extra("isShow", isShowInfo)
                        .extra("gradeList", (Serializable) gradeList)
                        .extra("student_id", Integer.parseInt(studentId))
                        .extra("term_id", gradeList.get(2 - selectedIndex).getTerm_id())
                        .extra("grade_id", gradeList.get(2 - selectedIndex).getGrade_id())
                        .extra("pos", 2 - selectedIndex)
                        .start();
                break;
        }
    }

    /**
     * 初始化viewpager
     */
    private void setupViewPager() {
        // Each web page gets the same student and grade query, so refreshFragments must format the
        // same paths to show the same pages for a new grade.
        examsFragment = NestedScrollWebviewFragment_.newInstance(String.format("app/archives/app_archives/exams?student_id=%1$s&grade_id=%2$s", studentId, gradeId));
        physicalsFragment = NestedScrollWebviewFragment_.newInstance(String.format("app/archives/app_archives/physicals?student_id=%1$s&grade_id=%2$s", studentId, gradeId));
        evaluatesFragment = NestedScrollWebviewFragment_.newInstance(String.format("app/archives/app_archives/evaluates?student_id=%1$s&grade_id=%2$s", studentId, gradeId));
        shijianFragment = StuFileShijianFragment_.newInstance(gradeId, studentId);

        fragments.add(examsFragment);
        fragments.add(physicalsFragment);
        fragments.add(evaluatesFragment);
        fragments.add(shijianFragment);
        // All three overrides read the fragments list, so the tab count and the titles lookup
        // follow its size and order.
        pageAdapter = new PageFragmentAdapter(getFragmentManager()) {
            @Override
            public PageModel getPageModel(int i) {
                return new PageModel(tabTitles[i], 0);
            }

            @Override
            public Fragment getFragment(int i) {
                return fragments.get(i);
            }

            @Override
            public int getPageCount() {
                return fragments.size();
            }
        };
        // Keeps all four pages' views retained, so refreshFragments can reload pages that are not
        // currently shown.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pageAdapter);
        indicator.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        // The indicator is attached only after the adapter is set, starting on page 0.
        indicator.setViewPager(viewPager, 0);
    }

    /**
     * 刷新各个 fragment
     */
    private void refreshFragments() {
        // Reuses the fragments built in setupViewPager instead of creating new ones; this is only
        // reached from the drawer, which exists only after setupViewPager has run.
        examsFragment.loadPath(String.format("app/archives/app_archives/exams?student_id=%1$s&grade_id=%2$s", studentId, gradeId));
        physicalsFragment.loadPath(String.format("app/archives/app_archives/physicals?student_id=%1$s&grade_id=%2$s", studentId, gradeId));
        evaluatesFragment.loadPath(String.format("app/archives/app_archives/evaluates?student_id=%1$s&grade_id=%2$s", studentId, gradeId));
        shijianFragment.reload(gradeId, studentId);
    }


    /**
     * 加载年级列表
     */
    private void loadGradeOptions() {
        RequestFactory.createRoutedRequestNoConvert(this,
                "", "record/grade_option")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("student_id", studentId)
                .build().execute(new NormalCallBack<BaseModel<GradeOptionModel>>() {
            @Override
            public void onSuccess(BaseModel<GradeOptionModel> dataModel) {
                handleResult(dataModel);
            }

            @Override
            public void onFail(ws_ret ret) {
                showEmpty();
            }

            // The first option becomes the default grade, so the returned list must hold at least
            // one entry. The title shows its name before the student info is requested.
            public void handleResult(BaseModel<GradeOptionModel> model) {
                gradeList = model.getData().getList();
                gradeId = gradeList.get(0).getGrade_id() + "";
                gradeName = gradeList.get(0).getName();
                getTitleView().setText(gradeName);
                loadStudentInfo();
            }

            @Override
            public void onNoData(ws_ret ret) {
                showEmpty();
            }
        });
    }


    /**
     * 加载学生信息
     */
    private void loadStudentInfo() {
        RequestFactory.createRoutedRequestNoConvert(this,
                "", "school/setting/student_info")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("student_id", studentId)
                .build().execute(new NormalCallBack<BaseModel<StudentInfoModel>>() {
            @Override
            public void onSuccess(BaseModel<StudentInfoModel> dataModel) {
                handleResult(dataModel);
            }

            @Override
            public void onFail(ws_ret ret) {
                // A failed or empty info response only replaces the header with a message. The
                // page still continues to the leave request through onAfter.
                noInfoText.setVisibility(View.VISIBLE);
                noInfoText.setText("请求数据失败");
                infoLayout.setVisibility(View.GONE);
            }

            public void handleResult(BaseModel<StudentInfoModel> model) {
                // Only stores the model. The header is drawn later by bindStudentInfo in
                // loadLeave's first onAfter.
                studentInfo = model.getData();
            }

            @Override
            public void onNoData(ws_ret ret) {
                noInfoText.setVisibility(View.VISIBLE);
                noInfoText.setText("请求数据失败");
                infoLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAfter() {
                // The leave request is started from onAfter instead of onSuccess, so it is chained
                // after this request's own result handlers.
                loadLeave();
            }
        });
    }

    /**
     * 展示学生信息
     */
    private void bindStudentInfo() {
        if (studentInfo == null) {
            return;
        }

        RoundingParams params = new RoundingParams();
        params.setBorder(R.color.white, 1.0f);
        params.setRoundAsCircle(true);
        avatarView.getHierarchy().setRoundingParams(params);
        Utils.loadAvatar(this, studentInfo.getName(), studentInfo.getSex() + "", avatarView, studentInfo.getAvatar());

        stuNoText.setText(studentInfo.getSequence_no() + "");
        nameText.setText(studentInfo.getName());
        classText.setText(K12Application.getInstance().getUserInfo().getSchool_name()
                + studentInfo.getGrade_name() + studentInfo.getClass_name());
    }

    /**
     * 加载请假记录
     */
    private void loadLeave() {
        RequestFactory.createRoutedRequestNoConvert(this,
                "", "record/leave")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("student_id", studentId)
                .addParams("grade_id", gradeId)
                .build().execute(new NormalCallBack<BaseModel<StudentLeaveModel>>() {
            @Override
            public void onSuccess(BaseModel<StudentLeaveModel> dataModel) {
                handleResult(dataModel);
            }

            @Override
            public void onFail(ws_ret ret) {
                // On failure only the leave area shows the no-data text. The rest of the page is
                // set up in onAfter as usual.
                leaveLayout.setVisibility(View.GONE);
                leaveNoText.setVisibility(View.VISIBLE);
                leaveNoText.setText("暂无数据");
            }

            public void handleResult(BaseModel<StudentLeaveModel> model) {
                // Switches the page to content even when this call comes from a later reload.
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                leaveList = model.getData().getList();
                updateLeaveCount();
            }

            @Override
            public void onNoData(ws_ret ret) {
                leaveLayout.setVisibility(View.GONE);
                leaveNoText.setVisibility(View.VISIBLE);
                leaveNoText.setText("暂无数据");
            }

            @Override
            public void onAfter() {
                if (firstLoad) {
                    stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    // Order matters: the pager must exist before the drawer, because drawer clicks
                    // call refreshFragments on these fragments.
                    setupViewPager();
                    bindStudentInfo();
                    setupGradeDrawer(gradeList);
                }
                // Cleared after the first run whatever the result, so setupViewPager never adds
                // the fragments to the list twice.
                firstLoad = false;
            }
        });
    }

    /**
     * 设置请假次数
     */
    private void updateLeaveCount() {
        // 请假条数
        if (leaveList.get(0).getCount() + leaveList.get(1).getCount() == 0) {
            // Expects at least two entries, read at index 0 and 1. If both counts are 0, the whole
            // leave block is replaced by a text.
            leaveLayout.setVisibility(View.GONE);
            leaveNoText.setVisibility(View.VISIBLE);
            leaveNoText.setText("暂无请假记录");
        } else {
            leaveLayout.setVisibility(View.VISIBLE);
            leaveNoText.setVisibility(View.GONE);
            // When only one count is 0, that slot shows "--" instead of 0; for example, counts 0
            // and 3 show "--" and "3".
            if (leaveList.get(0).getCount() == 0) {
                oneQingjiaCountText.setText("--");
            } else {
                oneQingjiaCountText.setText(String.valueOf(leaveList.get(0).getCount()));
            }

            if (leaveList.get(1).getCount() == 0) {
                twoQingjiaCountText.setText("--");
            } else {
                twoQingjiaCountText.setText(String.valueOf(leaveList.get(1).getCount()));
            }
        }
    }

    /**
     * 初始化年级抽屉
     */
    private void setupGradeDrawer(final List<GradeOptionModel.ListEntity> gradeOptions) {
        gradeAdapter = new StringFilterAdapter(gradeOptions);
        gradeAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Updates the shared grade state before anything reloads, because loadLeave and
                // refreshFragments both read gradeId when they run.
                gradeId = "" + gradeOptions.get(pos).getGrade_id();
                gradeName = gradeOptions.get(pos).getName();
                getTitleView().setText(gradeName);
                drawerLayout.closeDrawer(GravityCompat.END);
                // Stored reversed; for example, pos 0 gives 2 and pos 2 gives 0. The report click
                // undoes this with 2 - selectedIndex.
                selectedIndex = 2 - pos;
                // Rebinds every row so that the highlight moves to the row whose id now equals
                // gradeId.
                gradeAdapter.notifyDataSetChanged();
                loadLeave();
                refreshFragments();

            }
        });
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recycler.setHasFixedSize(true);
        recycler.addItemDecoration(
                new DividerItemDecoration(this, 1));
        recycler.setAdapter(gradeAdapter);
    }

    private void showEmpty() {
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        // These views are looked up inside the multi-state view's empty layout, so they exist only
        // once the EMPTY state is set.
        LinearLayout layout = (LinearLayout) stateView.findViewById(R.id.empty_root_layout);
        TextView tv = (TextView) stateView.findViewById(R.id.empty_text);
        tv.setText("暂无数据,点击重新加载");
        layout.setClickable(true);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying restarts the whole chain from the grade list with the loading state
                // shown again.
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                loadGradeOptions();
            }
        });
    }

    /**
     * Drawer list of grade names that highlights the row whose grade id, as a string, equals the
     * activity's current gradeId.
     */
    private class StringFilterAdapter extends BaseAdapter {

        private List<GradeOptionModel.ListEntity> list;

        public StringFilterAdapter(List<GradeOptionModel.ListEntity> list) {
            this.list = list;
        }

        @Override
        protected int getViewType(int position) {
            return R.layout.item_tizhi_text;
        }

        @Override
        protected void bindItem(BaseViewHolder holder, int pos) {
            TextView textView = (TextView) holder.getView(R.id.name);
            textView.setText(list.get(pos).getName());
            // For example, with gradeId "12", only the row whose getGrade_id() is 12 gets the
            // accent background and white text.
            if (String.valueOf(list.get(pos).getGrade_id()).equals(gradeId)) {
                textView.setBackgroundResource(R.color.colorAccent);
                textView.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                textView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                textView.setTextColor(Color.parseColor("#000000"));
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    @Override
    public void menuClick(View v) {
        // Toggles the drawer that slides in from the end edge.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            drawerLayout.openDrawer(GravityCompat.END);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }
}
