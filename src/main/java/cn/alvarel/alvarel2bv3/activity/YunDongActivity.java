/*
 * Shows a web page whose address arrives in the "url" intent extra, copies each page title the web
 * view reports into the top bar title, and lets a pull-down refresh reload the page. Setup runs
 * once the views are bound. Back presses step through the web view's history before leaving the
 * activity, and the web view is destroyed together with the activity.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_yundong)
public class YunDongActivity extends BaseActivity {

    @ViewById(R.id.webview)
    ProgressWebView webView;

    @ViewById(R.id.topbar_center_title)
    TextView titleView;

    @ViewById(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;

    private String url;

    @AfterViews
    void initViews() {
        // If the extra is missing or empty, nothing is loaded and no title listener is set, but
        // refresh is still wired below.
        url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            webView.setOnWebViewTitleListener(new ProgressWebView.OnWebViewTitleListener() {
                @Override
                public void onTitleReceived(String s) {
                    titleView.setText(s);
                }
            });
        }
        setupRefresh();
    }


    private void setupRefresh() {
        // Only pull-down refresh is used; load-more is switched off, which is why
        // onRefreshLoadMore is left empty.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                webView.reload();
                // The refresh indicator is stopped after a fixed 1000 ms, not when the reload
                // finishes, so it can stop before or after the page has actually loaded.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                },1000);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only when the web view has pages to go back to; returning true stops
        // the default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is released before the activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
    }
}
