/*
 * A web view that sets itself up in every constructor: link clicks load inside this view instead
 * of an external browser. It also turns on JavaScript, windows opened by script, DOM storage and
 * file access, and lays out pages to a wide viewport with pinch zoom but no on-screen zoom
 * buttons.
 */
package cn.alvarel.alvarel2bv3.widget.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.tencent.smtt.sdk.WebView;

/**
 * 应用内网页视图：开启 JavaScript、DOM 存储、自适应屏幕和缩放，页面内的链接在本视图中打开
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Loading the URL here and returning true keeps navigation inside this view.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on while the zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        getView().setClickable(true);
    }
}
