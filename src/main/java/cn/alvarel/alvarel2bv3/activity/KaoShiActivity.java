/*
 * Shows exam-analysis pages in a web view, one page per grade picked from a tab bar. initView
 * fills the top bar, starts a request for the grade list and reads the page path from the "URL"
 * extra. When the grades arrive, the first grade's id is chosen, the page is loaded, and tabs and
 * pull-to-refresh are attached. Picking a tab stores that grade's id in gradeId and triggers a
 * refresh, whose handler rebuilds the URL from initialUrl and gradeId in loadUrl. Links tapped
 * inside the page open in KaoShiDetailActivity instead of navigating this view.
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
import cn.alvarel.alvarel2bv3.response.KaoshiDaohangModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/***
 * 页面描述：考试分析
 */
@EActivity(R.layout.activity_kaoshi)
public class KaoShiActivity extends BaseActivity {

    @ViewById(R.id.webview)
    ProgressWebView webView;

    @ViewById(R.id.refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.topbar_center_title)
    IconTextView topbarTitle;

    @ViewById(R.id.webview_close_btn)
    TextView closeButton;

    @ViewById(R.id.topbar_view)
    TextView topbarView;

    @ViewById(R.id.tabLayout)
    TabLayout tabLayout;


    /**
     * Last URL handed to the web view; rebuilt on every loadUrl call.
     */
    private String currentUrl;
    /**
     * Path and query taken from the "URL" extra; loadUrl appends it to the site base.
     */
    private String initialUrl = "";

    /**
     * Grade sent as grade_id; stays "0" until the first grade of the response is chosen.
     */
    private String gradeId = "0";

    /**
     * Grades in tab order, so list index i is tab position i; each response is appended, not
     * swapped in.
     */
    private List<KaoshiDaohangModel.ListBean> gradeList = new ArrayList<>();

    @AfterViews
    void initView() {
        setupTopBar();
        loadGrades();
        // loadUrl reads initialUrl, so this value has to be in place before the grade response is
        // handled; it is assigned right after the request is issued.
        initialUrl = getIntent().getStringExtra("URL");
    }

    private void loadGrades() {
        showLoading();
        RequestFactory.createRoutedRequestNoConvert(this, "/mockjsdata/", "exam_new/public/navigation_grade").with(this).addHeader("k12av", "1.1").build().execute(new NormalCallBack<BaseModel<KaoshiDaohangModel>>() {
            @Override
            public void onSuccess(BaseModel<KaoshiDaohangModel> obj) {
                handleGrades(obj);
            }

            @Override
            public void onFail(ws_ret error) {
                ToastUtils.show(topbarTitle, error.getMsg());
            }

            public void handleGrades(BaseModel<KaoshiDaohangModel> model) {
                if (model.getData().getList() != null) {
                    gradeList.addAll(model.getData().getList());
                }
                // Only a non-empty list leads to a first page load; with no grades the web view
                // stays blank and gradeId keeps "0".
                if (gradeList != null && !gradeList.isEmpty()) {
                    // Example: grades with ids 3 and 4 give gradeId "3" and load the page for
                    // grade 3.
                    gradeId = String.valueOf(gradeList.get(0).getGrade_id());
                    loadUrl();
                }
            }

            @Override
            public void onAfter() {
                hideLoading();
                // Tabs and refresh are attached after handleGrades, so tab positions line up with
                // a filled gradeList.
                setupTabs();
                setupRefresh();
            }
        });
    }

    private void setupTabs() {
        // Tabs are added before the listener is attached; TabLayout selects the first added tab by
        // itself, and with no listener yet that selection does not start a second load.
        for (int i = 0; i < this.gradeList.size(); i++) {
            this.tabLayout.addTab(this.tabLayout.newTab().setText(this.gradeList.get(i).getGrade_name()));
        }

        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Example: picking the third tab reads gradeList.get(2) and uses its grade id.
                gradeId = String.valueOf(gradeList.get(tab.getPosition()).getGrade_id());
                // autoRefresh shows the indicator and ends in onRefresh, which calls loadUrl with
                // the new gradeId.
                refreshLayout.autoRefresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    private void setupRefresh() {
        // Only pull-down refresh is used; a load-more gesture is closed at once in the listener
        // below.
        this.refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout refreshLayout) {
                loadUrl();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout refreshLayout) {
                KaoShiActivity.this.refreshLayout.finishRefreshLoadMore();
            }
        });
    }

    private void setupTopBar() {
        this.closeButton.setClickable(true);
        // The close button stays clickable but is hidden; the right icon from BaseActivity is
        // hidden and disabled, so no menu action can be triggered here.
        this.closeButton.setVisibility(View.GONE);
        this.topbarView.setVisibility(View.GONE);
        this.topbarTitle.setText("考试分析");
        this.topbarTitle.setVisibility(View.VISIBLE);

        getRightIcon().setVisibility(View.INVISIBLE);
        getRightIcon().setClickable(false);
    }

    @Click({R.id.webview_close_btn})
    void onCloseClicked(View view) {
        switch (view.getId()) {
            case R.id.webview_close_btn:
                finish();
                break;
        }
    }

    private void loadUrl() {

        // Example: initialUrl "exam?x=1" and gradeId "4" give the site base followed by
        // "exam?x=1&grade_id=4"; the "&" expects initialUrl to already carry a query.
        currentUrl = "http://b.campus.example/" + this.initialUrl + "&grade_id=" + gradeId;

        if (!TextUtils.isEmpty(currentUrl)) {
            // Each call installs a fresh client and scheme listener, replacing the earlier ones.
            webView.setWebViewClient(new KaoShiWebViewClient());
            webView.loadUrl(currentUrl);
            webView.setOnWebViewGetSchemeListener(new ProgressWebView.OnWebViewGetSchemeListener() {
                @Override
                public void onGetScheme(String url) {
                    AppLogger.logVerbose("scheme url = " + url);
                    // A page scheme containing "cancel_filter" closes the activity through
                    // onBackPressed.
                    if (!TextUtils.isEmpty(url) && url.contains("cancel_filter")) {
                        onBackPressed();
                    }
                }
            });
        }


        // Ends the refresh indicator as soon as loading starts, not when the page finishes.
        this.refreshLayout.finishRefresh();
    }

    /**
     * 返回上一页面
     */
    @Override
    public void onBackPressed() {
        // Finishes without stepping back through the web view's history.
        KaoShiActivity.this.finish();
    }

    public class KaoShiWebViewClient extends WebViewClient {

        /**
         * Every navigation from the loaded page opens a KaoShiDetailActivity with the URL in its
         * "url" extra; returning true keeps this web view on its current page.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            KaoShiDetailActivity_.intent(KaoShiActivity.this).extra("url", url).start();
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(view.getContext().getApplicationContext(), "", Toast.LENGTH_SHORT).show();
            // Stopping and clearing are guarded separately, so a failure in one still lets the
            // other and the back step run.
            try {
                view.stopLoading();
            } catch (Exception e) {
            }

            try {
                view.clearView();
            } catch (Exception e) {
            }

            if (view.canGoBack()) {
                view.goBack();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
