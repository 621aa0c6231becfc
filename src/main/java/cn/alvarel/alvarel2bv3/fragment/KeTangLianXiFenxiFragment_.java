/*
 * Inflates the exercise-analysis layout and binds the three @ViewById fields of
 * KeTangLianXiFenxiFragment. onCreate registers this fragment with its own notifier and
 * onCreateView keeps the root view. onViewCreated fires the notifier, so onViewChanged looks each
 * view up by id before the parent's onActivityCreated uses them, and onDestroyView clears them
 * again.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeTangLianXiFenxiFragment_
        extends KeTangLianXiFenxiFragment
        implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared notifier is swapped only around init_, so registerOnViewChangedListener
        // attaches this fragment to its own notifier. The previous notifier is restored right
        // after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView has run and again after onDestroyView.
        return (rootView == null? null : ((T) rootView.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The parent does not override onCreateView, so Fragment's default returns null and the
        // layout is inflated here.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ketang_lianxi_fenxi_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The parent destroys the WebView first, and the fields are nulled only afterwards.
        super.onDestroyView();
        rootView = null;
        this.webView = null;
        this.filterAllView = null;
        this.filterLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.webView = ((WebView) hasViews.internalFindViewById(R.id.web_view));
        this.filterAllView = ((IconTextView) hasViews.internalFindViewById(R.id.itv_filter_all));
        this.filterLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_filter));
    }

}
