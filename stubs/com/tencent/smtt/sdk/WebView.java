/* Stand-in for the Tencent X5 (com.tencent.smtt) web SDK (not served by any registry): small replacement with the
   members this app calls, not the real SDK. The system android.webkit.WebView; no X5 core is loaded, so
   getX5WebViewExtension() returns null as the real SDK does without its core. */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The view that draws the page. */
    public View getView() {
        return this;
    }

    public IX5WebViewExtension getX5WebViewExtension() {
        return null;
    }
}
