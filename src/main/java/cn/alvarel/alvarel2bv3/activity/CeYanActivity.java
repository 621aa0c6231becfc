/*
 * Shows test analysis as a web page chosen by class, course, grade and grade mode, with filter
 * options fetched from the server. init sets up the top bar, starts the filter request and
 * installs the pull-to-refresh listener. When the request ends, the response fills the class and
 * course lists and the default selection, then onAfter builds the course dialog, rebuilds the
 * class tabs and triggers a refresh. That refresh runs loadWebPage, which builds the address from
 * the current selection. The dialog, the tabs and the refresh all read and write the same
 * selection fields, so a course choice reloads the filters and a tab choice only reloads the page.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.graphics.Bitmap;
import android.jiang.com.library.ws_ret;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.CeYanShaixuanModel;
import cn.alvarel.alvarel2bv3.response.CourseNameCCModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.StringUtils;
import cn.alvarel.alvarel2bv3.widget.CourseFilterDialog;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_kaoshi)
public class CeYanActivity extends BaseActivity {

    @ViewById(R.id.webview)
    ProgressWebView webView;

    @ViewById(R.id.refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.topbar_center_title)
    IconTextView titleView;

    @ViewById(R.id.webview_close_btn)
    TextView closeButton;

    @ViewById(R.id.topbar_view)
    TextView topbarView;

    @ViewById(R.id.tabLayout)
    TabLayout tabLayout;
    /**
     * Holds the address most recently built by loadWebPage.
     */
    private String url;

    private CourseFilterDialog filterDialog;
    /**
     * Set from the "URL" extra in init and joined verbatim after the host, so a missing extra puts
     * the text null into the address.
     */
    private String baseUrl  = "" ;
    private List<CeYanShaixuanModel.ClassListBean> classList = new ArrayList<>();
    private List<CeYanShaixuanModel.CourseListBean> courseList = new ArrayList<>();
    /**
     * classId and gradeId are overwritten from the first class on every filter load, and from the
     * chosen class when a tab is selected.
     */
    private String gradeId ="0";
    /**
     * "a" means no course chosen yet: onModelLoaded swaps it for the first course's id only while
     * it still holds this value.
     */
    private String courseId ="a";
    /**
     * Stays empty until a response fills it from the first course or the dialog sets it.
     */
    private String gradeMode ="";
    private String classId ="0";
    /**
     * "b" means no course chosen yet: the title is set from the first course only while this value
     * remains.
     */
    private String courseName = "b";
    /**
     * The refresh listener must be in place before onAfter calls autoRefresh, otherwise that
     * refresh would not load the page.
     */
    @AfterViews
    void init() {

        initTopBar();
        loadFilterData();
        initRefresh();
        baseUrl = getIntent().getStringExtra("URL");

    }


    private void loadFilterData() {
        showLoading();
        // Sends the current course and grade mode; on the first load courseId still holds its "a"
        // placeholder.
        RequestFactory.createRoutedRequestNoConvert(this, "/mockjsdata/","exam_new/analysis_new/teacher_relation_course")
                .with(this)
                .addHeader("k12av","1.1")
                .addParams("course_id", this.courseId)
                .addParams("grade_mode", this.gradeMode)
                .build()
                .execute(new NormalCallBack<BaseModel<CeYanShaixuanModel>>() {

                    @Override
                    public void onSuccess(BaseModel<CeYanShaixuanModel> model) {
                        onModelLoaded(model);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        // On failure the lists and selection are left as they were.
                        ToastUtils.show(titleView, result.getMsg());
                    }

                    public void onModelLoaded(BaseModel<CeYanShaixuanModel> model) {
                        // Clears before refilling so that each response replaces the lists rather
                        // than adding to them.
                        if (classList!=null) {
                            classList.clear();
                        }
                        if(courseList!=null){
                            courseList.clear();
                        }
                        // Assumes getData() is non-null; a null payload throws
                        // NullPointerException here.
                        if(model.getData().getClass_list()!=null){
                            classList.addAll(model.getData().getClass_list());
                        }
                        if(model.getData().getCourse_list()!=null){
                            courseList.addAll(model.getData().getCourse_list());
                        }
                        // Example: first load, courseId "a", first course id 12 gives courseId
                        // "12"; after a dialog choice the id no longer equals "a" and is kept.
                        if(courseId.equals("a") && !courseList.isEmpty()){
                            courseId = String.valueOf(courseList.get(0).getCourse_id());
                        }
                        // Each load resets class and grade to the first class, matching the
                        // rebuilt tabs, where the first tab is selected.
                        if(!classList.isEmpty()){
                            classId = String.valueOf(classList.get(0).getClass_id());
                            gradeId = String.valueOf(classList.get(0).getGrade_id());
                        }
                        if(courseName.equals("b") && !courseList.isEmpty()){
                            titleView.setText("测验分析("+courseList.get(0).getCourse_name()+")");
                        }
                        if(StringUtils.isEmpty(gradeMode) && !courseList.isEmpty()){
                            gradeMode= String.valueOf(courseList.get(0).getGrade_mode());
                        }

                    }

                    // Hides loading, makes the course dialog when courses exist, rebuilds the
                    // tabs, then autoRefresh fires onRefresh and so loadWebPage.
                    @Override
                    public void onAfter() {
                        hideLoading();
                        if (!courseList.isEmpty()) {
                            showFilterDialog();
                        }
                        refreshTabs();
                        refreshLayout.autoRefresh();
                    }
                });
    }

    /**
     * Needs a non-empty courseList, which onAfter checks. It converts each course to a dialog item
     * with its id as text and preselects the first course, then replaces any earlier dialog.
     */
    private void showFilterDialog() {
        List<CourseNameCCModel.CourseBean> list = new ArrayList<>();
        for(CeYanShaixuanModel.CourseListBean bean : courseList){
            list.add(new CourseNameCCModel.CourseBean(bean.getCourse_id()+"",bean.getCourse_name(),bean.getGrade_mode()));
        }
        filterDialog = CourseFilterDialog.newInstance(this,String.valueOf(courseList.get(0).getCourse_id()),String.valueOf(courseList.get(0).getGrade_mode()), list);
        // Stores the choice, updates the title and requests filters again with the new course and
        // grade mode, which rebuilds the tabs and reloads the page.
        filterDialog.setOnCourseSelectedListener((courseName, courseId, gradeMode) -> {
            this.courseId = courseId;
            this.courseName = courseName;
            this.gradeMode = gradeMode;
            titleView.setText("测验分析("+ this.courseName +")");
            loadFilterData();
        });

    }

    /**
     * 刷新班级列表的Tab标签数据
     */
    private void refreshTabs() {
        if (tabLayout != null) {
            tabLayout.removeAllTabs();
            tabLayout.removeOnTabSelectedListener(createTabListener());
        }
        // Tabs are added in list order, so a tab's position is also its index in classList.
        for (int i = 0; i < classList.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(classList.get(i).getClass_name()));
        }
        if (tabLayout != null) {
            tabLayout.scrollTo(0, 0);
            // Attached after the tabs are added, so selecting the first tab while they are added
            // triggers no refresh; onAfter refreshes explicitly.
            tabLayout.addOnTabSelectedListener(createTabListener());
        }
    }
    private TabLayout.OnTabSelectedListener createTabListener() {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Example: tapping the third tab reads classList.get(2) for both class and grade
                // ids.
                classId = String.valueOf(classList.get(tab.getPosition()).getClass_id());
                gradeId = String.valueOf(classList.get(tab.getPosition()).getGrade_id());
                refreshLayout.autoRefresh();

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        };
    }

    private void initRefresh() {
        // Only pull-to-refresh is used; the load-more callback just closes its indicator.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
               loadWebPage();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                refreshLayout.finishRefreshLoadMore();
            }
        });
    }

    private void initTopBar() {
        // The close button is hidden and made unclickable, and the right icon shows the filter
        // glyph that opens the dialog.
        closeButton.setClickable(false);
        closeButton.setVisibility(View.INVISIBLE);
        topbarView.setVisibility(View.INVISIBLE);
        setRightIcon(getString(R.string.icon_filter));
        getRightIcon().setVisibility(View.VISIBLE);
        getRightIcon().setClickable(true);
    }

    @Override
    public void menuClick(View view) {
        // Before a load that returns courses there is no dialog, so the tap does nothing.
        if (filterDialog != null) {
            filterDialog.show(getRightIcon());
        }
    }

    @Click(R.id.webview_close_btn)
    void onCloseClicked(View v) {
        switch (v.getId()) {
            case R.id.webview_close_btn:
                finish();
                break;
            default:
                break;
        }
    }
    private void loadWebPage() {
        // Example: class 5, course 12, grade 3, mode 1 appends
        // "&class_id=5&course_id=12&grade_id=3&grade_mode=1" after the host and baseUrl.
        url = "http://service.example/"+baseUrl+String.format("&class_id=%1$s&course_id=%2$s&grade_id=%3$s&grade_mode=%4$s", classId,courseId,gradeId,gradeMode);
        if (!TextUtils.isEmpty(url)) {
            // A new client and scheme listener are installed on each refresh, replacing the
            // previous ones.
            webView.setWebViewClient(new CeYanActivity.CeYanWebViewClient());
            webView.loadUrl(url);
            // A reported scheme address containing "cancel_filter" closes the screen through
            // onBackPressed.
            webView.setOnWebViewGetSchemeListener((url) -> {
                AppLogger.logVerbose("scheme url1 = " +url);
                if(!TextUtils.isEmpty(url)) {
                    if(url.contains("cancel_filter")) {
                        onBackPressed();
                    }
                }
            });
        }
        // Ends the refresh indicator as soon as loading starts, without waiting for the page to
        // finish.
        refreshLayout.finishRefresh();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of going back through the web page history.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
    public class CeYanWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each link followed inside the page opens KaoShiDetailActivity_ with the address as
            // the "url" extra; returning true keeps the WebView from loading it. The first loadUrl
            // call does not pass through here.
            KaoShiDetailActivity_.intent(CeYanActivity.this).extra("url",url).start();
            return true;
        }

        // 当WebView声称它正在加载一个页面时被调用。
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        // 页面加载完成
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }


        // 加载出现错误，即当网络上的WebView资源装载不成功时调用
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // On a load error it shows a toast, stops loading, clears the view and steps back in
            // history if it can; exceptions from stopping or clearing are ignored.
            Toast.makeText(view.getContext().getApplicationContext(), "",
                    Toast.LENGTH_SHORT).show();
            try {
                view.stopLoading();
            } catch (Exception e) {
            }
            try {
                view.clearView();
            } catch (Exception e) {
            }
            if (view.canGoBack())
                view.goBack();
        }
    }
}
