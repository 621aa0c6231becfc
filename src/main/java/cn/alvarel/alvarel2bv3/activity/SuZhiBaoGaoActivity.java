/*
 * Shows a report web page for one student, chosen by grade through a side drawer and by semester
 * through two tabs. initViews reads the launch extras, starts the term-list request, sets the
 * title, the tab colours and the filter icon, then fills the drawer. The fields studentId, termId,
 * semester and gradeId are the shared selection; tab clicks, drawer picks and onRestart change
 * them and rebuild the URL through loadReportUrl. The WebView is set up and first loaded only from
 * the term-list callback's onAfter hook, and updateTabVisibility uses the term data stored by that
 * request to hide the second tab for single-semester terms.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.annotation.SuppressLint;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.GradeOptionModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.StudentXueNian;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.DividerItemDecoration;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 素质报告
 */

@EActivity(R.layout.activity_su_zhi_bao_gao_dan)
public class SuZhiBaoGaoActivity extends BaseActivity {

    /**
     * Read from the stored user info in parseIntentExtras and sent as the user_id query parameter
     * of every report URL.
     */
    private int userId = 0;
    @ViewById(R.id.left_name)
    TextView leftTab;
    @ViewById(R.id.right_name)
    TextView rightTab;
    @ViewById(R.id.webview)
    WebView reportWebView;

    @ViewById(R.id.stu_file_draw_view)
    DrawerLayout drawerLayout;
    @ViewById(R.id.tizhi_recycler)
    RecyclerView termRecycler;

    /**
     * Filled from the "isShow" extra with a default of true, so it is set before setupFilterButton
     * unboxes it.
     */
    private Boolean showFilter;
    /**
     * Grades passed in as a Serializable extra; they are both the drawer rows and the source of
     * gradeId and termId when a row is picked.
     */
    private List<GradeOptionModel.ListEntity> gradeList;
    /**
     * Drawer row drawn as selected; starts from the "pos" extra and is updated on each drawer
     * click.
     */
    private int selectedIndex;
    private int studentId;
    /**
     * 1 means the left tab and 2 the right one; it only feeds highlightTab.
     */
    private int selectedTab;
    private int gradeId;
    /**
     * Semester sent in the URL, 1 for the left tab and 2 for the right.
     */
    private int semester;
    private int termId;
    /**
     * Null until the term-list request succeeds; updateTabVisibility does nothing while it is
     * null.
     */
    private StudentXueNian studentTermInfo;
    private String gradeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts on the first semester to match the left tab highlighted in initViews, which runs
        // later, after setContentView in the subclass.
        semester = 1;
    }

    @AfterViews
    void initViews() {
        // Must run before loadTermList and setupDrawerList, which read studentId and gradeList.
        parseIntentExtras();
        loadTermList();

        setCenterTitle(gradeName + getString(R.string.suzhibaogao_title));
        highlightTab(1); // highlight left tab first
        setupFilterButton();

        setupDrawerList();
    }

    private void parseIntentExtras() {
        // Missing int extras fall back to 0, which then goes into the URL unchanged.
        selectedIndex = getIntent().getIntExtra("pos", 0);
        studentId = getIntent().getIntExtra("student_id", 0);
        termId = getIntent().getIntExtra("term_id", 0);
        gradeName = getIntent().getStringExtra("checkGradeName");
        showFilter = getIntent().getBooleanExtra("isShow", true);
        gradeId = getIntent().getIntExtra("grade_id", 0);
        gradeList = (List<GradeOptionModel.ListEntity>) getIntent().getSerializableExtra("gradeList");
        userId = Utils.getUserInfo(this).getUser_id();
    }

    /**
     * Fetches the student's terms with student_id as a parameter and a fixed k12av header; the
     * response decides whether the second semester tab is shown.
     */
    private void loadTermList() {
        RequestFactory.createRoutedRequestNoConvert(this, "/mockjsdata/", "record/archives_diathesis/term_list")
                .with(this)
                .addParams("student_id", String.valueOf(studentId))
                .addHeader("k12av", "1.1")
                .execute(new NormalCallBack<BaseModel<StudentXueNian>>() {

                    @Override
                    public void onSuccess(BaseModel<StudentXueNian> response) {
                        handleTermList(response);
                    }

                    public void handleTermList(BaseModel<StudentXueNian> response) {
                        // Keeps the term data so later drawer picks can also call
                        // updateTabVisibility, then applies it to the term from the intent.
                        studentTermInfo = response.getData();
                        updateTabVisibility(termId);
                    }

                    @Override
                    public void onAfter() {
                        // The WebView is configured before the first load; until this hook fires
                        // the page stays empty.
                        setupWebView();
                        loadReportUrl(studentId, termId, semester, gradeId);
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {

                    }
                });
    }

    /**
     * Finds the term whose id matches and shows one or two tabs by the size of its semester list;
     * if no term matches, the tabs keep their current state. For example, a term with one semester
     * hides the right tab and forces semester and selectedTab to 1, while a term with two leaves
     * semester as it was.
     */
    private void updateTabVisibility(int termId) {
        if (studentTermInfo == null) {
            return;
        }
        for (int i = 0; i < studentTermInfo.getList().size(); i++) {
            if(termId == studentTermInfo.getList().get(i).getTerm_id()){

                if(studentTermInfo.getList().get(i).getSemester_list().size() == 1){
                    leftTab.setVisibility(View.VISIBLE);
                    rightTab.setVisibility(View.GONE);
                    selectedTab = 1;
                    semester = 1;
                    highlightTab(selectedTab);
                }else{
                    leftTab.setVisibility(View.VISIBLE);
                    rightTab.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * INVISIBLE instead of GONE keeps the icon's space in the top bar when the filter is off.
     */
    private void setupFilterButton() {
        if (showFilter) {
            getRightIcon().setVisibility(View.VISIBLE);
            getRightIcon().setClickable(true);
            setRightIcon(getString(R.string.icon_filter));
        } else {
            getRightIcon().setVisibility(View.INVISIBLE);
            getRightIcon().setClickable(false);
        }

    }

    /**
     * Any index other than 1 highlights the right tab.
     */
    private void highlightTab(int index) {
        if (index == 1) {
            leftTab.setTextColor(getResources().getColor(R.color._FF3B30));
            rightTab.setTextColor(getResources().getColor(R.color._9B9B9B));
        } else {
            leftTab.setTextColor(getResources().getColor(R.color._9B9B9B));
            rightTab.setTextColor(getResources().getColor(R.color._FF3B30));
        }
    }


    /**
     * Each row click updates the grade and term, adjusts the tabs, the title and the drawer, and
     * reloads the report.
     */
    private void setupDrawerList() {
        final BaseAdapter adapter = new StringFilterAdapter(gradeList);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectedIndex = position;
                gradeId = gradeList.get(position).getGrade_id();
                termId = gradeList.get(position).getTerm_id();
                // Runs before loadReportUrl so a single-semester term has already reset semester
                // to 1 when the URL is built.
                updateTabVisibility(termId);
                gradeName = gradeList.get(position).getName();
                setCenterTitle(gradeName + getString(R.string.suzhibaogao_title));
                drawerLayout.closeDrawer(Gravity.END);
                loadReportUrl(studentId, termId, semester, gradeId);
                // Rebinds every row so the highlight moves to the new selectedIndex.
                adapter.notifyDataSetChanged();
            }
        });


        termRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        termRecycler.setHasFixedSize(true);
        termRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        termRecycler.setAdapter(adapter);


    }

    /**
     * Switching tabs changes only the semester; the term and grade stay as they are.
     */
    @Click({R.id.left_name, R.id.right_name})
    void onTabClick(View view) {
        switch (view.getId()) {
            case R.id.left_name:
                selectedTab = 1;
                semester = 1;
                highlightTab(selectedTab);
                loadReportUrl(studentId, termId, semester, gradeId);
                break;
            case R.id.right_name:
                selectedTab = 2;
                semester = 2;
                highlightTab(selectedTab);
                loadReportUrl(studentId, termId, semester, gradeId);
                break;
        }
    }

    /**
     * Draws the drawer rows from the grade list and reads the outer selectedIndex to mark the
     * chosen row.
     */
    private class StringFilterAdapter extends BaseAdapter {

        private List<GradeOptionModel.ListEntity> grades;

        public StringFilterAdapter(List<GradeOptionModel.ListEntity> grades) {
            this.grades = grades;
        }

        // layout of each row
        @Override
        protected int getViewType(int position) {
            return R.layout.item_tizhi_text;
        }

        @Override
        protected void bindItem(BaseViewHolder baseViewHolder, int position) {
            TextView nameView = baseViewHolder.getView(R.id.name);
            nameView.setText(grades.get(position).getName());

            if (selectedIndex == position) {
                nameView.setBackgroundResource(R.color.colorAccent);
                nameView.setTextColor(ContextCompat.getColor(SuZhiBaoGaoActivity.this, R.color.white));
            } else {
                nameView.setBackgroundColor(ContextCompat.getColor(SuZhiBaoGaoActivity.this, R.color.white));
                nameView.setTextColor(ContextCompat.getColor(SuZhiBaoGaoActivity.this, R.color._4a4a4a));
            }
        }

        @Override
        public int getItemCount() {
            return grades.size();
        }
    }

    /**
     * JavaScript and pop-up windows are enabled for the report page; the plain WebViewClient keeps
     * link navigation inside this WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings webSettings = reportWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        reportWebView.setWebViewClient(new WebViewClient());
        reportWebView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Positional placeholders fill the query in order, with phone_type fixed at 2. For example,
     * studentId 5, termId 3, semester 1, gradeId 7 and userId 9 give
     * student_id=5&term_id=3&semester=1&grade_id=7&phone_type=2&user_id=9.
     */
    private void loadReportUrl(int studentId, int termId, int semester, int gradeId) {
        String url = String.format("https://b.report-host.example/app/archives/app_archives/quality_report?student_id=%1$s&term_id=%2$s&semester=%3$s&grade_id=%4$s&phone_type=%5$s&user_id=%6$s",
                studentId, termId, semester, gradeId, 2,userId);
        reportWebView.loadUrl(url);
    }

    /**
     * Reloads the current selection when the activity comes back to the foreground.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadReportUrl(studentId, termId, semester, gradeId);
    }

    /**
     * Toggles the end-side drawer: it closes if open and opens if closed.
     */
    @Override
    public void menuClick(View view) {
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    /**
     * Back first closes an open drawer and only leaves the screen when the drawer is already shut.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }
}
