/*
 * Opens a web page named by the query string of the intent's data URI, sends the school code and
 * token as headers, and copies the page's title into the title bar. Back presses step back through
 * the web view's history before the activity is left.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.text.TextUtils;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.AppLogger;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pingjia_list)
public class PingjiaWebListActivity extends BaseActivity {

    @ViewById(R.id.pingjia_list_webview)
    ProgressWebView webView;

    private String url;
    private Map<String, String> params = new HashMap<>();

    @AfterViews
    void initData() {
        String scheme = getIntent().getScheme();
        String schemeData = getIntent().getDataString();
        // If the activity starts without a scheme or data, nothing loads, no title listener is set
        // and the web view stays blank.
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(schemeData)) {
            return;
        }
        AppLogger.logVerbose("PingjiaWebListActivity schemeData = " + schemeData);
        url = getIntent().getData().getQuery();
        AppLogger.logVerbose("PingjiaWebListActivity url = " + url);
        params.put("k12code", Utils.getUserInfo(this).getSchool_code());
        params.put("k12token", Utils.getRelation(this).getSchool_token());
        webView.loadUrl("https://web.school.example/" + url, params);
        webView.setOnWebViewTitleListener(new ProgressWebView.OnWebViewTitleListener() {
            @Override
            public void onTitleReceived(String title) {
                getTitleView().setText(title);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            // After going back, the page reached is reloaded 1000 ms later, posted to the web
            // view's own message queue.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            }, 1000);
        } else {
            // With no web history left, normal back handling closes the activity.
            super.onBackPressed();
        }
    }
}
