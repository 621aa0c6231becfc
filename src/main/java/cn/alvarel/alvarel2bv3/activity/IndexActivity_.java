/*
 * Builds the index screen and its launcher. onCreate swaps in this activity's notifier, registers
 * on it, runs the base onCreate, restores the old notifier and sets activity_index. The notice
 * from setContentView reaches onViewChanged, which binds the root, tabs, title bar and add icon
 * and then calls initViews. The IntentBuilder accepts a Context, a platform Fragment or a support
 * Fragment, and startForResult launches through the most specific of these it holds.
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
import android.widget.RelativeLayout;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IndexActivity_
    extends IndexActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must be in place before init_, because registerOnViewChangedListener adds this
        // activity to whichever notifier is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the base onCreate fires the notice that binds the views.
        setContentView(R.layout.activity_index);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // A missing id returns null. A view of another type fails at the explicit cast in
        // onViewChanged.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change fires the notice, so initViews runs once per setContentView call.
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

    public static IndexActivity_.IntentBuilder intent(Context context) {
        return new IndexActivity_.IntentBuilder(context);
    }

    public static IndexActivity_.IntentBuilder intent(Fragment fragment) {
        return new IndexActivity_.IntentBuilder(fragment);
    }

    /**
     * This overload lets support-library fragments open the screen and receive its result.
     */
    public static IndexActivity_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new IndexActivity_.IntentBuilder(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast throws ClassCastException if the layout holds a view of a different class
        // under that id.
        rootLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.index_root));
        tabsLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.index_tabs));
        titleBar = ((RelativeLayout) hasViews.internalFindViewById(R.id.topbar));
        addIcon = ((IconTextView) hasViews.internalFindViewById(R.id.index_top_add));
        // initViews is called only after all four fields are assigned.
        initViews();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<IndexActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, IndexActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), IndexActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), IndexActivity_.class);
            this.supportFragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is checked first. Its call takes no options bundle, so options
            // set on the builder have no effect on this path.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // Without a fragment, an Activity context starts for a result through
                    // ActivityCompat.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context can only start the screen, so no result comes
                        // back.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
