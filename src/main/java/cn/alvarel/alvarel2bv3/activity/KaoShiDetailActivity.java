/*
 * Shows a web page inside a pull-to-refresh container, with the top bar title following the page
 * title. After the views are bound, the top bar is set up and the intent's "url" extra is turned
 * into a full address and loaded. Pull-to-refresh is then wired to reload the page. The right icon
 * runs a filter function inside the page, and a scheme URL containing "cancel_filter" triggers the
 * same back handling as the back button. Back navigation walks the web history before the activity
 * closes.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_kaoshi_detail)
public class KaoShiDetailActivity extends BaseActivity {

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

    private String requestedUrl;
    private String currentUrl;

    @AfterViews
    void initView() {
        setupTopBar();
        loadRequestedUrl();
        setupRefresh();
    }

    private void loadRequestedUrl() {
        this.requestedUrl = getIntent().getStringExtra("url");
        if (this.requestedUrl.contains("http://b.campus.example/")) {
            this.currentUrl = this.requestedUrl;
        } else {
            this.currentUrl = "http://b.campus.example/" + this.requestedUrl;
        }
        loadWebPage();
    }

    private void setupRefresh() {
        this.refreshLayout.setLoadMore(false);
        this.refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout refreshLayout) {
                webView.reload();
                // The spinner is dismissed after a fixed one second, whether or not the reload has
                // finished, because no page-load callback ends it.
                KaoShiDetailActivity.this.refreshLayout.postDelayed(() -> KaoShiDetailActivity.this.refreshLayout.finishRefresh(), 1000);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout refreshLayout) {
                // Load-more is turned off in setLoadMore(false), but any load-more state that
                // starts is still ended at once.
                KaoShiDetailActivity.this.refreshLayout.finishRefreshLoadMore();
            }
        });
    }

    private void setupTopBar() {
        this.closeButton.setClickable(true);
        this.closeButton.setVisibility(View.VISIBLE);
        this.topbarView.setVisibility(View.INVISIBLE);
        this.topbarTitle.setVisibility(View.VISIBLE);

        getRightIcon().setVisibility(View.VISIBLE);
        getRightIcon().setClickable(true);
        // Taps on this filter icon arrive in menuClick.
        setRightIcon(getString(R.string.icon_filter));
    }

    @Override
    public void menuClick(View view) {
        // Runs the page's own exam_filter_url function through a javascript: URL in the currently
        // loaded document.
        webView.loadUrl("javascript:exam_filter_url()");
    }

    @Click({R.id.webview_close_btn})
    void onCloseClicked(View view) {
        switch (view.getId()) {
            case R.id.webview_close_btn:
                KaoShiDetailActivity.this.finish();
                break;
        }
    }

    private void loadWebPage() {
        if (!TextUtils.isEmpty(this.currentUrl)) {
            webView.loadUrl(this.currentUrl);
            webView.setOnWebViewTitleListener(title -> topbarTitle.setText(title));
            webView.setOnWebViewGetSchemeListener(url -> {
                // The page signals the end of filtering with this scheme, which goes back one
                // history entry or closes the activity if there is none.
                if (!TextUtils.isEmpty(url) && url.contains("cancel_filter")) onBackPressed();
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only when web history exists; otherwise it falls through to the
        // superclass handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            KaoShiDetailActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the superclass teardown, while the activity still holds
        // it.
        webView.destroy();
        super.onDestroy();
    }
}
