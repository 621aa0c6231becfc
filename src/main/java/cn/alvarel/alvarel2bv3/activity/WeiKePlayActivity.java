/*
 * Plays a lesson by loading a web player page, built from the "weike_id" intent extra, in a
 * full-screen WebView. After views are injected, initPlayer sets the window flags, builds the URL
 * and wires the close button, then calls setupWebView. setupWebView configures the settings and
 * installs a client that shows a progress message while a page loads and an error dialog on
 * failure, then starts the load. The page reports back through JsBridge under the name
 * "NativeApi", and once it says it is loaded the activity tells the page's script to start
 * playback. The WebView is destroyed in onDestroy.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_wei_ke_play)
public class WeiKePlayActivity extends BaseActivity {
    private WebSettings webSettings;
    private WebView webView;
    private String weikeId;
    private ImageView closeButton;
    private String playUrl;

    @AfterViews
    public void initPlayer() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The launching intent must carry extras, and a missing "weike_id" string is concatenated
        // as the text "null" into the URL.
        weikeId = getIntent().getExtras().getString("weike_id");
        playUrl = "http://b.edu-platform.example/app/wmplayer/app_wmplayer?id=" + weikeId;
        this.webView = (WebView) findViewById(R.id.webview);
        this.closeButton = (ImageView) findViewById(R.id.webview_close);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        setupWebView();
    }

    private void setupWebView() {
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setWebChromeClient(new WebChromeClient());
        webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        // Lets the bridge-triggered start() call begin playback without the user tapping the video
        // first.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Page script reaches JsBridge through the global name "NativeApi".
        webView.addJavascriptInterface(new JsBridge(), "NativeApi");

        webView.setWebViewClient(new WebViewClient() {
            // One dialog per client is created up front and reused, so repeated load errors do not
            // stack new dialogs.
            AlertDialog errorDialog = new AlertDialog
                    .Builder(WeiKePlayActivity.this)
                    .setTitle("加载失败")
                    .create();

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressMessage("正在加载资源");
            }

            // Loading the URL here and returning true keeps every navigation inside this WebView
            // instead of handing links to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgress();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                dismissProgress();

                // Several resources can fail in one page load, and this check keeps a single
                // visible dialog.
                if (!errorDialog.isShowing()) {
                    errorDialog.show();
                }
            }
        });

        webView.loadUrl(playUrl);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the player outright rather than stepping back through the WebView's page
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Destroying releases the WebView's resources, and nulling the field keeps later code from
        // touching a destroyed view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    class JsBridge {
        @JavascriptInterface
        public void isLoaded(final boolean loaded) {
            // JavascriptInterface methods are called on a WebView background thread, while loadUrl
            // must run on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loaded) {
                         // A "javascript:" URL runs the script in the current page, here starting
                         // the first child component of the page's vm object.
                         webView.loadUrl("javascript:vm.$children[0].start()");
                    }
                }
            });
        }
    }
}
