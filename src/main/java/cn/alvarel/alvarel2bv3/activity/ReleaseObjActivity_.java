/*
 * Subclass of ReleaseObjActivity that fills its view field and click handler once a layout is set.
 * In onCreate it makes its own notifier the current one while it registers itself as a listener
 * and runs the parent's onCreate, then restores the previous notifier and sets the layout. Each
 * setContentView override then notifies listeners, which calls onViewChanged. That method looks up
 * recyclerView, binds the top bar icon to onConfirm and finally calls init.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReleaseObjActivity_ extends ReleaseObjActivity
        implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listener registration in init_ goes to whichever notifier is current, so swapping before
        // and restoring after ties this activity only to its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_release_obj);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {return ((T) findViewById(id));}

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_obj));
        View view_7 = hasViews.internalFindViewById(R.id.topbar_right_icon);
        // If the layout lacks topbar_right_icon, onConfirm is simply left unbound rather than
        // failing.
        if (view_7 != null) {
            view_7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReleaseObjActivity_.this.onConfirm(view);
                }
            }
            );
        }
        // init runs only after recyclerView has been assigned, so it can use that field.
        init();
    }
}
