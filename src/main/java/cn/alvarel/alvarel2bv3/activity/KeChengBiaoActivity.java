package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.KeChengBiaoFragment_;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_webview_for)
public class KeChengBiaoActivity extends BaseActivity {

    @ViewById(R.id.webview)
    ProgressWebView webView;

    @ViewById(R.id.topbar_center_title)
    TextView titleView;

    @ViewById(R.id.webview_close_btn)
    TextView closeButton;


    @ViewById(R.id.topbar_view)
    TextView topbarView;

    /**
     * Holds the timetable fragment; its visibility decides what back does.
     */
    @ViewById(R.id.kechengbiao_container)
    View scheduleContainer;

    /**
     * Stays null when the extra is missing or empty, in which case loadPage loads nothing.
     */
    private String currentUrl;

    @AfterViews
    void initView() {
        this.closeButton.setClickable(true);
        this.closeButton.setVisibility(View.VISIBLE);
        // parseUrl has to run before loadPage, which reads currentUrl.
        parseUrl();
        setupTopBar();
        loadPage();
    }

    private void setupTopBar() {
        getRightIcon().setVisibility(View.VISIBLE);
        topbarView.setVisibility(View.INVISIBLE);
        getRightIcon().setClickable(true);
        setRightIcon(getString(R.string.icon_filter));
    }

    @Override
    public void menuClick(View view) {
        // Calls a function defined by the loaded page; nothing happens until a page that defines
        // it has loaded.
        webView.loadUrl("javascript:schedule_filter()");
    }

    @Click({R.id.webview_close_btn})
    void onCloseClicked(View view) {
        switch (view.getId()) {
            case R.id.webview_close_btn:
                finish();
                break;
        }
    }

    private void parseUrl() {
        String requestUrl = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(requestUrl)) {
            // A value starting with "http" (which also covers https) is kept whole; a relative
            // path such as "schedule/index" is appended to the site base.
            if (requestUrl.startsWith("http")) {
                this.currentUrl = requestUrl;
            } else {
                this.currentUrl = "http://b.campus.example/" + requestUrl;
            }
        }
        AppLogger.logVerbose("KeChengBiaoActivity url = " + currentUrl);
    }

    private void loadPage() {
        if (!TextUtils.isEmpty(this.currentUrl)) {
            webView.loadUrl(this.currentUrl);
            webView.setOnWebViewTitleListener(new ProgressWebView.OnWebViewTitleListener() {
                @Override
                public void onTitleReceived(String title) {
                    // Each page title replaces the top bar title.
                    KeChengBiaoActivity.this.titleView.setText(title);
                }
            });

            webView.setOnWebViewGetSchemeListener(new ProgressWebView.OnWebViewGetSchemeListener() {
                @Override
                public void onGetScheme(String url) {
                    AppLogger.logVerbose(" KeChengBiaoActivity scheme url = " + url);
                    if (!TextUtils.isEmpty(url) && url.contains("cancel_filter")) {
                        KeChengBiaoActivity.this.onBackPressed();
                    } else if (!TextUtils.isEmpty(url) && url.startsWith("k12tob://schedule")) {
                        showSchedule(Uri.parse(url));
                    }
                }
            });
        }
    }

    /**
     * The timetable the page's filter chose (k12tob://schedule?type=..&class_id=.. etc.: 11 a classroom, 12 a class,
     * 13 a teacher in a grade, others a teacher), drawn by KeChengBiaoFragment over the page.
     */
    private void showSchedule(Uri uri) {
        Bundle args = new Bundle();
        // Example: type=12&class_id=5 yields int arguments type 12 and class_id 5; a value that is
        // not an integer makes parseInt throw.
        for (String name : uri.getQueryParameterNames()) {
            args.putInt(name, Integer.parseInt(uri.getQueryParameter(name)));
        }
        Fragment fragment = new KeChengBiaoFragment_();
        fragment.setArguments(args);
        // replace drops any timetable shown earlier, so only one fragment sits in the container.
        getFragmentManager().beginTransaction().replace(R.id.kechengbiao_container, fragment).commit();
        scheduleContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps through web history only while the timetable is hidden; otherwise it
        // goes to the default handling, which reaches onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()
                && scheduleContainer.getVisibility() != View.VISIBLE) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (scheduleContainer.getVisibility() == View.VISIBLE) {
            // The fragment stays attached and only the container is hidden; the next schedule
            // scheme replaces it.
            scheduleContainer.setVisibility(View.GONE);
        } else if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            KeChengBiaoActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }

}
