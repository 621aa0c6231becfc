/*
 * Shows a server page inside a fragment. newInstance stores a path in the argument bundle. Once
 * the views are bound, the path is read back and loaded under a fixed host prefix, and loadPath
 * loads later paths the same way.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_nestedscrollview_webview)
public class NestedScrollWebviewFragment extends BaseFragment {

    @ViewById(R.id.nestedscroll_webview)
    ProgressWebView webView;

    private String url;

    public static NestedScrollWebviewFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // The underscore subclass generated by AndroidAnnotations inflates the layout and binds
        // webView. Creating the base class directly would leave webView null.
        NestedScrollWebviewFragment fragment = new NestedScrollWebviewFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    // paths are relative to the server's base address
    @AfterViews
    void loadArgumentUrl() {
        // This relies on the arguments set by newInstance, and the key must match the "url"
        // written there.
        url = getArguments().getString("url");
        webView.loadUrl("http://b.school.example/" + url);
    }

    public void loadPath(String s) {
        webView.loadUrl("http://b.school.example/" + s);
    }

}
