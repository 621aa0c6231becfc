/*
 * Subclass that looks up the refresh layout, state view and list for DaoxueListActivity once its
 * layout is set, then runs initViews. A per-instance notifier makes setContentView lead to
 * onViewChanged. Its nested builder is reached through intent rather than intentBuilder and starts
 * the screen with or without a result.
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

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DaoxueListActivity_
        extends DaoxueListActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so init_ registers on it, then restores the previous
        // one after the superclass onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Installing this layout triggers onViewChanged and so the first load.
        setContentView(R.layout.activity_daoxue_list_hui);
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
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so the fields always match the current layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        onViewChangedNotifier_.notifyViewChanged(this);
    }


    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }


    public static DaoxueListIntentBuilder intent(Context context) {
        return new DaoxueListIntentBuilder(context);
    }

    /**
     * The fields must be set before initViews, which immediately configures the refresh layout and
     * state view and starts loading.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        stateView = (MultiStateView) hasViews.internalFindViewById(R.id.daoxue_list_index_mv);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.daoxue_list_index_rv);
        refreshLayout = (MaterialRefreshLayout) hasViews.internalFindViewById(R.id.daoxue_list_class_refresh);
        initViews();
    }

    public static class DaoxueListIntentBuilder
            extends ActivityIntentBuilder<DaoxueListIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public DaoxueListIntentBuilder(Context context) {
            super(context, DaoxueListActivity_.class);
        }

        /**
         * Tries the support fragment, the framework fragment, then an Activity context for a
         * result. A plain Context only starts the screen.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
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
