/*
 * Binds the web_view widget for KeTangLianXiCompeletFragment and supplies its content view.
 * onCreate registers this fragment with its own view-change notifier. onCreateView inflates the
 * layout, and onViewCreated fires the notifier so that onViewChanged looks up web_view in that
 * view. onDestroyView then clears both references.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeTangLianXiCompeletFragment_
        extends KeTangLianXiCompeletFragment
        implements HasViews, OnViewChangedListener {

    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared notifier is swapped only around init_, so the registration lands on this
        // fragment's notifier and the outer one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView is null before onCreateView and after onDestroyView, so lookups made outside
        // the view's lifetime return null.
        if (contentView == null) {
            return null;
        }
        return (T) contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class does not override onCreateView, so super returns null and the layout is
        // inflated here.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_ketang_lainxi_compelet, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Runs after the base method so the base can still destroy the WebView before the
        // reference is cleared.
        super.onDestroyView();
        contentView = null;
        webView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires during onViewCreated, which comes before onActivityCreated, so the base class
        // finds webView bound when it loads the page.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = (WebView) hasViews.internalFindViewById(R.id.web_view);
    }

}
