/*
 * Subclass of TiZhiClassActivity that looks up its view fields and triggers its setup. onCreate
 * makes this instance's notifier current while the listener registers and super.onCreate runs,
 * restores the previous notifier, then sets the layout. Each setContentView override fires the
 * notifier, and onViewChanged finds the web view, drawer and list by id and then calls initViews.
 * So setup waits until a content view exists, and it runs again on every later setContentView
 * call.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TiZhiClassActivity_ extends TiZhiClassActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap has to wrap init_ and super.onCreate so that registerOnViewChangedListener
        // attaches to this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout is what fires onViewChanged, which in turn runs initViews.
        setContentView(R.layout.activity_tizhi);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T)(findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // super runs first so the views exist before the notifier looks them up by id.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three fields are set before initViews, which uses them.
        webView = ((ProgressWebView) hasViews.internalFindViewById(R.id.tizhi_webview));
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.tizhi_drawer_lt));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.tizhi_recycler));
        initViews();
    }

}
