/*
 * Concrete subclass used to launch the note editor; it binds views and then runs the parent's
 * initViews. onCreate temporarily installs its own OnViewChangedNotifier so init_ registers this
 * activity with it, then restores the previous one. The later setContentView notifies that
 * notifier, which calls onViewChanged to look up the EditText and TextView and then call
 * initViews. The nested builder creates the launching Intent and routes startForResult through
 * whichever host can receive the result.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeTangXiTiMarkActivity_ extends KeTangXiTiMarkActivity
    implements org.androidannotations.api.view.HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     *
     * A fluent builder for the {@link KeTangXiTiMarkActivity KeTangXiTiMarkActivity}'s intent
     */
    public static KeTangXiTiMarkIntentBuilder intent(Context context) {
        return new KeTangXiTiMarkIntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back once
        // super.onCreate has finished.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs the parent onCreate while this notifier is still installed. The views are not
        // inflated yet, so initViews has not run at this point.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView below, so inflation triggers onViewChanged
        // and initViews right after.
        setContentView(R.layout.activity_ketangxitu_mark);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong T for the given id fails with ClassCastException at the caller's
        // assignment, not here.
        return ((T)findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies after inflating, so views are bound again whenever
        // the content is replaced.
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
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Both fields are assigned before initViews runs, so the parent's setup code never sees
        // them null.
        contentView = ((EditText) hasViews.internalFindViewById(R.id.content));
        limitHint = ((TextView) hasViews.internalFindViewById(R.id.left));
        initViews();
    }

    public static class KeTangXiTiMarkIntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<KeTangXiTiMarkIntentBuilder>
    {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public KeTangXiTiMarkIntentBuilder(Context context) {
            super(context, KeTangXiTiMarkActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the host in order: support fragment, then platform fragment, then the Activity
            // context. The result returns to whichever host started it.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so it falls back to a
                        // plain start and the request code is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
