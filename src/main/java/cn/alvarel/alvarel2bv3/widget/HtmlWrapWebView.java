package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView for question stems and analyses given as HTML fragments: wraps the fragment into a page that fits
 * the screen width (images scale down) and loads it. Complete pages (with an html tag) are loaded as they are.
 */
public class HtmlWrapWebView extends WebView {

    public HtmlWrapWebView(Context context) {
        super(context);
        init();
    }

    public HtmlWrapWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HtmlWrapWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    public void loadContent(String content) {
        loadContentWithBackground(content, "#ffffff");
    }

    public void loadContentWithBackground(String content, String backgroundColor) {
        setBackgroundColor(Color.parseColor(backgroundColor));
        String html = content == null ? "" : content;
        if (!html.toLowerCase().contains("<html")) {
            html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\">"
                    + "<style>body{margin:8px;word-wrap:break-word;font-size:15px;color:#333333;background-color:"
                    + backgroundColor + ";}img{max-width:100%;height:auto;}</style></head><body>"
                    + html + "</body></html>";
        }
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
