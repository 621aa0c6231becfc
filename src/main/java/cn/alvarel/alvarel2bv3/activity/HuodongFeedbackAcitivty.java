/*
 * Shows a web page in a titled screen: a link with the k12tob scheme supplies its query string as
 * the page address, which is loaded only if it passes the prefix check, and page titles are copied
 * into the top bar.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.text.TextUtils;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_huodong_detail)
public class HuodongFeedbackAcitivty extends BaseActivity {

    @ViewById(R.id.topbar_center_title)
    TextView titleView;
    @ViewById(R.id.huodong_detail_webview)
    ProgressWebView webView;

    private String url;

    @AfterViews
    void setupWebView() {

        String scheme = getIntent().getScheme();
        String dataString = getIntent().getDataString();

        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(dataString)) {
            if (scheme.equals("k12tob")) {
                url = getIntent().getData().getQuery();
            }
        }

        // only the activity pages' own address is loaded
        if(!TextUtils.isEmpty(url) && url.startsWith("https://b.school.example/")) {
            webView.loadUrl(url);
        }

        // The listener is registered whether or not a page was loaded above.
        webView.setOnWebViewTitleListener(new ProgressWebView.OnWebViewTitleListener() {
            @Override
            public void onTitleReceived(String s) {
                titleView.setText(s);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
