/*
 * Subclass of XiaoNeiDetailsActivity that fills in its view field after the layout is set and
 * offers an intent builder to start it. onCreate swaps in this instance's notifier, registers the
 * activity as its listener in init_, runs the parent onCreate, restores the previous notifier and
 * then sets the layout. Each setContentView override tells the notifier, which calls onViewChanged
 * to look up the recycler view and run initViews.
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
import cn.alvarel.alvarel2bv3.widget.LoadMoreRecyclerView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class XiaoNeiDetailsActivity_ extends XiaoNeiDetailsActivity
    implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();



    public static XiaoNeiDetailsIntentBuilder intent(Context context) {
        return new XiaoNeiDetailsIntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ because registerOnViewChangedListener is static
        // and attaches to whichever notifier is current; restoring the previous one afterwards
        // leaves that shared slot unchanged for other objects.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
            .replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the parent onCreate returns, so recyclerView is still null
        // while the parent's onCreate runs.
        setContentView(R.layout.activity_xiao_nei_details);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides T, and a mismatch surfaces as a
        // ClassCastException at the assignment.
        return (T) findViewById(id);
    }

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
        // This runs after every setContentView call, so replacing the content view looks the field
        // up again and repeats initViews; a layout without this id leaves recyclerView null.
        this.recyclerView = ((LoadMoreRecyclerView) hasViews
            .internalFindViewById(R.id.jiaxiao_details_recyclerview));
        initViews();
    }

    public static class XiaoNeiDetailsIntentBuilder extends
        ActivityIntentBuilder<XiaoNeiDetailsIntentBuilder> {
        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public XiaoNeiDetailsIntentBuilder(Context context) {
            super(context, XiaoNeiDetailsActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch targets are tried in order: support fragment, platform fragment, then the
            // context; the support fragment path does not pass lastOptions.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if ((context instanceof Activity)) {
                    ActivityCompat.startActivityForResult(
                        (Activity) context, intent, requestCode, lastOptions);
                } else {
                    // A plain Context cannot receive a result, so requestCode is ignored here and
                    // the activity is started normally.
                    context.startActivity(intent, lastOptions);
                }
            }

            return new PostActivityStarter(context);
        }
    }
}
