/*
 * Binds the tab indicator and the no-scroll view pager of the class list screen to fields of
 * LianxiClassListActivity and then calls its setupViews. onCreate puts this activity's notifier in
 * place and registers the activity with it, restores the earlier notifier after super.onCreate,
 * and then sets the layout. The setContentView overloads fire the notifier, which drives
 * onViewChanged. The nested builder starts this class from a Context.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiClassListActivity_
    extends LianxiClassListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes the registration in init_ attach to it rather
        // than to whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so onViewChanged, and with it setupViews, runs after the
        // superclass's onCreate.
        setContentView(R.layout.activity_lianxi_class_list);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a mismatched view type surfaces as ClassCastException in
        // onViewChanged, and a missing id gives null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after every content change rebinds both fields and reruns setupViews each
        // time.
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

    public static LianxiClassListActivity_.LianxiClassListIntentBuilder intentBuilder(Context context) {
        return new LianxiClassListActivity_.LianxiClassListIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        indicator = ((TabPageIndicator) hasViews.internalFindViewById(R.id.indicator));
        viewPager = ((NoScrollViewPager) hasViews.internalFindViewById(R.id.viewpager));
        // Both fields are set before setupViews, which can rely on them if the layout contains
        // those ids.
        setupViews();
    }

    public static class LianxiClassListIntentBuilder
        extends ActivityIntentBuilder<LianxiClassListActivity_.LianxiClassListIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public LianxiClassListIntentBuilder(Context context) {
            super(context, LianxiClassListActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Origins are tried in order: support fragment, framework fragment, Activity context,
            // then any other context.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        // Without an Activity there is no one to receive a result, so requestCode
                        // is ignored here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
