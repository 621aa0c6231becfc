/*
 * Shows an interaction detail page in a ProgressWebView. The address comes from the "url" extra
 * appended to a fixed base, or, without that extra, from the query of a "k12tob" scheme launch.
 * The page title reported by the web view becomes the top bar title, and Back walks the web
 * history before closing.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.text.TextUtils;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 互动详情
 */
@EActivity(R.layout.activity_huodong_detail)
public class HudongDetailActivity extends BaseActivity {

    @ViewById(R.id.topbar_center_title)
    TextView titleView;

    @ViewById(R.id.huodong_detail_webview)
    ProgressWebView webView;

    private String url;

    /**
     * Stays empty, so loadUrl is sent no extra headers.
     */
    private Map<String, String> headers = new HashMap<>();

    @AfterViews
    void initViews() {
        String Scheme = getIntent().getScheme();
        String mUrl = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(mUrl)) {
            if (Scheme != null && Scheme.equals("k12tob")) {
                // The whole query string of the launch URI is used as the page address.
                url = getIntent().getData().getQuery();
            }
        } else {
            // For example, "news/1.html" becomes the fixed base followed by "news/1.html".
            url = "http://b.campus.example/" + mUrl;
        }
        AppLogger.logVerbose("detail url = " + url);

        loadWebPage();
    }

    /**
     * 加载网页
     */
    void loadWebPage() {
        // With no address nothing loads, but the title listener is still attached.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url, headers);
        }

        webView.setOnWebViewTitleListener(new ProgressWebView.OnWebViewTitleListener() {
            @Override
            public void onTitleReceived(String title) {
                titleView.setText(title);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web history, and closes the screen only when there is no earlier
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
