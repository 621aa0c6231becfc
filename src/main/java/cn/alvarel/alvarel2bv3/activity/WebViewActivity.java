/*
 * Shows a web page named by the launching Intent in an X5 web view, sending the user's school code
 * and token as cookies. When the views are bound, cookies are reset and reissued, the "url" and
 * "title" extras are read, and then the page loads with a JavaScript bridge named "Android"
 * attached. Page script calls that bridge to switch video playback among four modes, each applied
 * on the UI thread as a setVideoParams call through the X5 extension. Back navigation steps
 * through web history before leaving, while the close button finishes at once.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.utils.X5WebView;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_webview)
public class WebViewActivity extends BaseActivity {

    @ViewById(R.id.webview)
    X5WebView webView;
    @ViewById(R.id.webview_close_btn)
    TextView closeButton;
    @ViewById(R.id.topbar_center_title)
    TextView titleText;

    /**
     * Set from the "url" extra; loadContent may add a scheme prefix, so after loading it holds the
     * address actually requested.
     */
    protected String url;
    protected String title;

    @AfterViews
    void initViews() {
        // Cookies must be set before loadContent sends the first request, and readIntentExtras
        // must run before loadContent because it fills url.
        syncCookies(this);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setClickable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        readIntentExtras();
        loadContent();
    }

    /**
     * Static so any context can refresh the cookies. The results of Utils.getUserInfo and
     * getRelation are dereferenced directly, so both must be available when this runs.
     */
    public static void syncCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session and persistent cookies are both cleared, so values left by an earlier login
        // cannot mix with the ones set below.
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        // Code and token carry the Secure attribute on the https origin, so they are sent only
        // over HTTPS; the version cookie below goes to the http origin without it.
        cookieManager.setCookie("https://school.example/", "k12code=" + Utils.getUserInfo(context).getSchool_code() + "; Secure");
        CookieSyncManager.getInstance().sync();
        cookieManager.setCookie("https://school.example/", "k12token=" + Utils.getRelation(context).getSchool_token() + "; Secure");
        CookieSyncManager.getInstance().sync();
        cookieManager.setCookie("http://school.example/", "k12version=v2");
        CookieSyncManager.getInstance().sync();
    }

    protected void loadContent() {
        // A null or empty url skips loading and leaves the view blank, but the bridge below is
        // still installed.
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            webView.loadUrl(url);
        }
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        /**
         * 开放JS接口
         */
        webView.addJavascriptInterface(new Object() {

            // Page script calls these bridge methods off the main thread, so each one hands its
            // work to runOnUiThread before showing a Toast or changing video settings.
            @JavascriptInterface
            public void onX5ButtonClicked() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enableX5Fullscreen();
                    }
                });
            }

            @JavascriptInterface
            public void onCustomButtonClicked() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restoreWebkitFullscreen();
                    }
                });
            }

            @JavascriptInterface
            public void onLiteWndButtonClicked() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enableLiteWindow();
                    }
                });
            }

            @JavascriptInterface
            public void onPageVideoClicked() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enablePageFullscreen();
                    }
                });
            }
        }, "Android");
    }

    /**
     * 监听横竖屏的变化
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            boolean bLand = false;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                bLand = true;
            else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                bLand = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启X5全屏播放模式
     */
    private void enableX5Fullscreen() {
        // Each of the four mode helpers does nothing when no X5 extension is returned. Otherwise
        // it sends the same three keys and differs only in their values.
        if (null != webView.getX5WebViewExtension()) {
            Toast.makeText(this, "开启X5全屏播放模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);
            data.putBoolean("supportLiteWnd", false);
            // Uses 2 here, as do the webkit and lite-window modes; only enablePageFullscreen sends
            // 1.
            data.putInt("DefaultVideoScreen", 2);

            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * 恢复webkit初始状态
     */
    private void restoreWebkitFullscreen() {
        if (null != webView.getX5WebViewExtension()) {
            Toast.makeText(this, "恢复webkit初始状态", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();

            // The only difference from enableX5Fullscreen is that standardFullScreen is true.
            data.putBoolean("standardFullScreen", true);
            data.putBoolean("supportLiteWnd", false);
            data.putInt("DefaultVideoScreen", 2);

            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * 开启为小窗模式
     */
    private void enableLiteWindow() {
        if (null != webView.getX5WebViewExtension()) {
            Toast.makeText(this, "开启小窗模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);
            // The only mode that sets supportLiteWnd to true.
            data.putBoolean("supportLiteWnd", true);
            data.putInt("DefaultVideoScreen", 2);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * 以页面内全屏播放模式
     */
    private void enablePageFullscreen() {
        if (null != webView.getX5WebViewExtension()) {
            Toast.makeText(this, "页面内全屏播放模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);
            data.putBoolean("supportLiteWnd", false);
            data.putInt("DefaultVideoScreen", 1);

            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    protected void readIntentExtras() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        setCenterTitle(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed while the page has history. Only when there is no history does
        // the default handling close the activity. onBackPressed follows the same rule.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is torn down before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }

}
