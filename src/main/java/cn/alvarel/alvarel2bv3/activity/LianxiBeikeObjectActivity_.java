/*
 * Subclass that runs the activity's view binding. During onCreate it registers itself on its own
 * notifier. It then sets the lianxi_beike_object layout, which triggers onViewChanged. That
 * callback looks up the state view and expandable list, then calls init, so init runs only after
 * both fields are assigned.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiBeikeObjectActivity_ extends LianxiBeikeObjectActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around super.onCreate so that the registration in init_
        // reaches this instance's notifier; the previous one is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.lianxi_beike_object);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) (findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every setContentView overload notifies listeners, so setting content again looks up the
     * views and runs init once more.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        stateView = ((MultiStateView) hasViews.internalFindViewById(R.id.lianxi_beike_object_stateview));
        expandableListView = ((ExpandableListView) hasViews.internalFindViewById(R.id.lianxi_beike_object_exlv));
        // init must come after both lookups because it immediately dereferences stateView.
        init();
    }

}
