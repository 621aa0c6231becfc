/*
 * Each constructor runs init. init adds a horizontal ProgressBar as a child at the content's
 * top-left, enables JavaScript, DOM storage and wide-viewport overview layout, and installs the
 * two inner clients. The chrome client drives the bar from load progress and passes titles on. The
 * view client intercepts non-web links. Both listeners are read only when a callback fires, so
 * they can be set or replaced at any time. onScrollChanged keeps the bar pinned to the visible
 * top.
 */
package cn.alvarel.alvarel2bv3.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * WebView with a thin loading-progress bar along its top. It reports the page title and the
 * app-scheme links (any link that is not http/https) that a page opens; with no one to report them to,
 * it opens them as the system would, with the screen whose intent filter takes the link.
 */
public class ProgressWebView extends WebView {

    private static final int BAR_HEIGHT_DP = 3;

    private ProgressBar progressBar;
    private OnWebViewTitleListener titleListener;
    private OnWebViewGetSchemeListener schemeListener;

    public ProgressWebView(Context context) {
        super(context);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgressDrawable(createBarDrawable());
        // Converts 3 dp to pixels, rounded to nearest. At density 2.75 this gives 8.25 + 0.5 =
        // 8.75, which is truncated to 8 px.
        int height = (int) (BAR_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        setWebChromeClient(new ProgressChromeClient());
        setWebViewClient(new SchemeWebViewClient());
    }

    private Drawable createBarDrawable() {
        Drawable track = new ColorDrawable(Color.TRANSPARENT);
        Drawable progress = new ClipDrawable(new ColorDrawable(Color.parseColor("#3BB4F2")),
                Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track, progress});
        // ProgressBar sets its level on the layer with android.R.id.progress. The blue
        // ClipDrawable therefore grows from the start edge as progress rises, while the
        // transparent track stays invisible.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    public void setOnWebViewTitleListener(OnWebViewTitleListener listener) {
        this.titleListener = listener;
    }

    public void setOnWebViewGetSchemeListener(OnWebViewGetSchemeListener listener) {
        this.schemeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // progressBar is assigned only in init, after the superclass constructor, so any earlier
        // call finds it null and skips the move.
        if (progressBar != null) {
            LayoutParams params = (LayoutParams) progressBar.getLayoutParams();
            // The bar is a child placed in content coordinates, so it is moved to the scroll
            // offsets. For example, after scrolling down 500 px, y = 500 puts it at the visible
            // top instead of scrolling it away.
            params.x = l;
            params.y = t;
            progressBar.setLayoutParams(params);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebChromeClient reports progress from 0 to 100. At 100 the bar hides, and any lower
            // value from a later load shows it again.
            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Titles are passed on, not stored, so a listener set after a title arrived never gets
            // that title.
            super.onReceivedTitle(view, title);
            if (titleListener != null) {
                titleListener.onTitleReceived(title);
            }
        }
    }

    private class SchemeWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                if (schemeListener != null) {
                    schemeListener.onGetScheme(url);
                } else {
                    openAppLink(view.getContext(), url);
                }
                // Returning true stops the WebView from loading the link itself, whether the
                // listener or openAppLink took it.
                return true;
            }
            return false;
        }
    }

    /** Opens an app link (e.g. k12tob://tizhi_class?page) the way the system does for a plain WebView. */
    private static void openAppLink(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // no screen of the app takes this link
        }
    }

    /** The title of the page that was loaded. */
    public interface OnWebViewTitleListener {
        void onTitleReceived(String title);
    }

    /** A link with an app scheme (not http/https) that the page opened. */
    public interface OnWebViewGetSchemeListener {
        void onGetScheme(String url);
    }
}
