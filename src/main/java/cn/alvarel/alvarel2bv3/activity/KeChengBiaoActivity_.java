/*
 * Binds KeChengBiaoActivity's view fields through AndroidAnnotations. onCreate registers the
 * activity on this instance's OnViewChangedNotifier and then sets the activity_webview_for layout.
 * Each setContentView overload then calls onViewChanged, which looks up five views, wires the
 * close click and runs initView. KeChengBiaoIntentBuilder launches this subclass from a fragment,
 * an activity or a plain context.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeChengBiaoActivity_ extends KeChengBiaoActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // registerOnViewChangedListener in init_ goes to whichever notifier is current, so this
        // swap ties the activity to its own notifier; the previous one is restored after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so view fields are null until here; this
        // call triggers onViewChanged and so initView.
        setContentView(R.layout.activity_webview_for);
    }

    /**
     * Every overload notifies after the content changes, so any later setContentView re-binds the
     * fields and runs initView again.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // T is inferred from the assignment, so a view of another type throws ClassCastException
        // there; an id absent from the layout yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static KeChengBiaoIntentBuilder intentBuilder(Context context)
    {
        return new KeChengBiaoIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        webView = (ProgressWebView)hasViews.internalFindViewById(R.id.webview);
        titleView = (TextView)hasViews.internalFindViewById(R.id.topbar_center_title);
        closeButton = (TextView)hasViews.internalFindViewById(R.id.webview_close_btn);
        topbarView = (TextView)hasViews.internalFindViewById(R.id.topbar_view);
        scheduleContainer = hasViews.internalFindViewById(R.id.kechengbiao_container);
        // The click listener is attached only when the layout has webview_close_btn; clicks go to
        // onCloseClicked in the superclass.
        if (closeButton != null)
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    KeChengBiaoActivity_.this.onCloseClicked(view);
                }
            });
        initView();
    }

    public static class KeChengBiaoIntentBuilder extends ActivityIntentBuilder<KeChengBiaoIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        @Override
        public PostActivityStarter startForResult(int i)
        {
            // The support fragment is tried first, then the platform fragment, then an Activity
            // through ActivityCompat. A plain context cannot receive a result, so there the
            // request code is dropped and the screen is simply started.
            if (supportFragment != null)
                supportFragment.startActivityForResult(intent, i);
            else
            if (fragment != null)
                fragment.startActivityForResult(intent, i, lastOptions);
            else
            if (context instanceof Activity)
                ActivityCompat.startActivityForResult((Activity)context, intent, i, lastOptions);
            else
                context.startActivity(intent, lastOptions);
            return new PostActivityStarter(context);
        }

        public KeChengBiaoIntentBuilder(Context context)
        {
            // Aims the intent at the binding subclass, so its view fields get filled.
            super(context, KeChengBiaoActivity_.class);
        }
    }

}
