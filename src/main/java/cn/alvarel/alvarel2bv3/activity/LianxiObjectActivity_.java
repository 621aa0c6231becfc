/*
 * Extends LianxiObjectActivity so that its view fields are filled in and initView runs once a
 * layout is attached. onCreate makes this activity's notifier current, registers the activity as
 * its listener, runs the base onCreate, then restores the previous notifier and sets the layout.
 * Each setContentView override notifies the listener, which calls onViewChanged.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("unchecked")
public final class LianxiObjectActivity_ extends LianxiObjectActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_ register with onViewChangedNotifier_ rather than whichever notifier
        // was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the base onCreate, so view binding and initView come last.
        setContentView(R.layout.activity_lianxi_object);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a mismatched view type fails where the caller uses the result.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after super attaches the layout, so lookups in onViewChanged see
        // the new views.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams lp) {
        super.setContentView(view, lp);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.stateView = (MultiStateView) hasViews.internalFindViewById(R.id.lianxi_object_stateview);
        this.indicator = (TabPageIndicator) hasViews.internalFindViewById(R.id.indicator);
        this.viewPager = (NoScrollViewPager) hasViews.internalFindViewById(R.id.viewpager);
        // The three fields are assigned before initView runs.
        initView();
    }

}
