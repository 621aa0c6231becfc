/*
 * Subclass that carries out the wiring declared by the annotations on WorkDetailActivity. It
 * inflates the layout, looks up the annotated views, attaches the right button's click to
 * onSubmitClicked and then calls afterViewsReady. onCreate briefly swaps in this instance's
 * notifier so that init_ registers the activity as its listener, then restores the previous one.
 * setContentView then fires the notifier, which runs onViewChanged, and IntentBuilder starts this
 * activity, optionally for a result.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WorkDetailActivity_
        extends WorkDetailActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_'s static registration land on onViewChangedNotifier_ rather than on
        // whatever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after super.onCreate and triggers onViewChanged through the overridden
        // setContentView.
        setContentView(R.layout.activity_work_detail);
    }

    @Override
    public <T
            extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView variant notifies after inflating, so views get bound however the content
     * is set.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static IntentBuilder createBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        multiStateView = ((MultiStateView) hasViews.internalFindViewById(R.id.zuoye_detail_multistateview));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.zuoye_detail_recycleview));
        {
            View view = hasViews.internalFindViewById(R.id.topbar_right_icon);
            // The click is bound only if the layout contains the right icon.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        WorkDetailActivity_.this.onSubmitClicked();
                    }

                });
            }
        }
        // Called last so afterViewsReady sees both view fields filled.
        afterViewsReady();
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, WorkDetailActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
