/*
 * Shows a web page whose URL and optional title come from the launching intent's extras, with the
 * close button hidden. Once views are injected, setupViews reads the extras and then loads the
 * page. Both steps are protected methods that subclasses can override. The top bar shows the
 * page's own title unless the intent supplied one.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_webview_for)
public class WebViewForOneActivity extends BaseActivity {

    @ViewById(R.id.webview)
    ProgressWebView webView;

    @ViewById(R.id.webview_close_btn)
    TextView closeButton;

    @ViewById(R.id.topbar_center_title)
    TextView titleView;

    protected String url;
    protected String title;

    @AfterViews
    void setupViews() {
        closeButton.setVisibility(View.GONE);
        // Must run before loadContent, which reads url and title.
        readIntentExtras();
        loadContent();
    }

    protected void loadContent(){
        // A null or empty url loads nothing and registers no title listener, so the top bar title
        // is left unchanged.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            webView.setOnWebViewTitleListener(new ProgressWebView.OnWebViewTitleListener() {
                @Override
                public void onTitleReceived(String title) {
                    // A title passed in the intent wins over the page's own title
                    if (TextUtils.isEmpty(WebViewForOneActivity.this.title)) {
                        titleView.setText(title);
                    } else {
                        titleView.setText(WebViewForOneActivity.this.title);
                    }

                }
            });
        }
    }

    protected void readIntentExtras() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
    }

    @Override
    protected void onDestroy() {
        // Frees the web view before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }

}
