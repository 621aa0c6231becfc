/*
 * Subclass of LianXiTiGanActivity that sets the activity_lianxi_tigan layout, binds the list and
 * state views, and then calls initViews, which starts loading the data. During the superclass
 * onCreate, its notifier is the current one, so the listener registration lands there; it is
 * restored afterwards, and the layout is set last. Every setContentView overload notifies that
 * notifier, which runs onViewChanged. Launching goes through a builder created from a platform
 * Fragment, so results can go back to that fragment.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.PinnedHeaderExpandableListView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianXiTiGanActivity_
    extends LianXiTiGanActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this notifier lets the registration in init_ target this activity; the
        // previous notifier is kept so it can be restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The parent's onCreate reads the exercise id here, before setContentView below leads to
        // initViews and loadData.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_lianxi_tigan);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked; a mismatch fails at the explicit casts in onViewChanged.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners are notified only after the layout exists, so the lookups succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The other overloads rebind the same way, and each rebind calls initViews again, which
        // reloads the data.
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Takes a platform Fragment, so a result from this screen is delivered to that fragment rather
     * than to its activity.
     */
    public static LianXiTiGanActivity_.LianXiTiGanIntentBuilder_ intent(Fragment fragment) {
        return new LianXiTiGanActivity_.LianXiTiGanIntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        questionListView = ((PinnedHeaderExpandableListView) hasViews.internalFindViewById(R.id.lianxi_detail_tigan_listview));
        stateView = ((MultiStateView) hasViews.internalFindViewById(R.id.lianxi_detail_tigan_root_mv));
        // Both fields are assigned before initViews, which needs stateView and calls loadData.
        initViews();
    }

    public static class LianXiTiGanIntentBuilder_
        extends ActivityIntentBuilder<LianXiTiGanIntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public LianXiTiGanIntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context, so the fragment should be
            // attached when this is called.
            super(fragment.getActivity(), LianXiTiGanActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is checked first, then the fragment passed to the constructor,
            // then an Activity context.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof android.app.Activity) {
                        ActivityCompat.startActivityForResult(((android.app.Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // With no fragment and a non-Activity context, the activity starts plainly
                        // and no result comes back.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
