/*
 * Subclass that sets the layout and fills in the three view fields of JiaXiaoChooseTargetActivity
 * before initViews runs, and offers an intent builder for starting the screen. onCreate registers
 * the instance with its own view-change notifier, runs the parent onCreate, restores the previous
 * notifier and then sets the layout. Each setContentView variant fires the notifier, which calls
 * onViewChanged to look up the views and then call initViews.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JiaXiaoChooseTargetActivity_ extends JiaXiaoChooseTargetActivity
        implements HasViews, OnViewChangedListener {


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping notifiers around super.onCreate makes the registration in init_ land on this
        // instance's notifier and not on whichever one was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_choose_target);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Because every content change notifies, initViews runs again whenever the layout is
        // replaced.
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

    public static ChooseTargetIntentBuilder intent(Context context) {
        return new ChooseTargetIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up in the layout that was just set; an id absent from that layout
        // leaves its field null.
        this.targetList = ((ExpandableListView) hasViews.internalFindViewById(R.id.choose_target));
        this.parentCheck = ((CheckedTextView) hasViews.internalFindViewById(R.id.parent));
        this.studentCheck = ((CheckedTextView) hasViews.internalFindViewById(R.id.student));
        initViews();
    }

    public static class ChooseTargetIntentBuilder
            extends ActivityIntentBuilder<ChooseTargetIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ChooseTargetIntentBuilder(Context context) {
            super(context, JiaXiaoChooseTargetActivity_.class);
        }


        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Prefers a support fragment, then a platform fragment, then the context if it is an
            // Activity, so the result goes back to whichever one started the screen; any other
            // context only starts the screen and gets no result.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }
    }

}
