/*
 * Concrete subclass of KetangDetailActivity that inflates its layout, binds the tab indicator, its
 * root and the pager, then runs initViews. During onCreate it swaps in its own
 * OnViewChangedNotifier so init_ registers this activity with it, then restores the earlier
 * notifier after the parent onCreate. setContentView then inflates activity_qingjia_list and
 * notifies, which drives onViewChanged. KetangDetailIntentBuilder builds the launch Intent and
 * starts it for a result from a fragment, an activity or any other context.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KetangDetailActivity_ extends KetangDetailActivity
    implements org.androidannotations.api.view.HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     *
     * A fluent builder for the {@link KetangDetailActivity KetangDetailActivity}'s intent
     */
    public static KetangDetailIntentBuilder intent(Context context) {
        return new KetangDetailIntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the notifier that was installed before so the global one can be restored after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Parent onCreate runs before any layout exists; view fields are still null here.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The overridden setContentView notifies after inflating, so onViewChanged and initViews
        // run right after this call.
        setContentView(R.layout.activity_qingjia_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked generic cast; a mismatched type only fails where the caller assigns the
        // result.
        return ((T)findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * All three setContentView forms notify after inflation, so the fields are rebound whenever
     * the content view changes.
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
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // All three views are looked up before initViews, because the parent's setup reads these
        // fields directly.
        tabIndicator = ((TabPageIndicator) hasViews.internalFindViewById(R.id.indicator));
        indicatorRoot = ((LinearLayout) hasViews.internalFindViewById(R.id.indicator_root));
        viewPager = ((NoScrollViewPager) hasViews.internalFindViewById(R.id.viewpager));
        initViews();
    }

    public static class KetangDetailIntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<KetangDetailIntentBuilder>
    {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public KetangDetailIntentBuilder(Context context) {
            super(context, KetangDetailActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Support fragment has priority over the platform fragment, which has priority over
            // the context. Only the support path omits lastOptions.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // Only an Activity context can deliver onActivityResult. ActivityCompat passes
                    // the options bundle through.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // Any other context starts without a request code, so no result comes
                        // back.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned starter is built on the original context regardless of which host launched.
            return new PostActivityStarter(context);
        }

    }

}
