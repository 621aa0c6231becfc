/*
 * Subclass of JiaXiaoDetailsActivity that sets the activity_jia_xiao_details layout, fills in the
 * list, comment bar, comment input and commit button fields, then calls initData, and offers an
 * intent builder for starting the screen. It follows the same order as the choose-target screen:
 * its own notifier is swapped in around the parent onCreate so this instance registers as the
 * listener, and setting the layout afterwards fires onViewChanged.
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

import cn.alvarel.alvarel2bv3.widget.ComnmentLayout;
import cn.alvarel.alvarel2bv3.widget.LoadMoreRecyclerView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JiaXiaoDetailsActivity_
        extends JiaXiaoDetailsActivity
        implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is put back right after super.onCreate, so only the registration
        // made in init_ goes to this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(cn.alvarel.alvarel2bv3.R.layout.activity_jia_xiao_details);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each of the three setContentView variants notifies after the layout is in place, so initData
     * runs again whenever the content is replaced.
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

    public static DetailsIntentBuilder intent(Context context) {
        return new DetailsIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are looked up in the layout that was just set and must be filled before initData,
        // which runs at the end of this method.
        this.loadMoreList = ((LoadMoreRecyclerView) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.jiaxiao_details_recyclerview));
        this.commentBar = ((ComnmentLayout) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.jiaxiao_details_buttom));
        this.commentInput = ((EditText) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.jiaxiao_details_buttom_et));
        this.commitButton = ((TextView) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.jiaxiao_details_buttom_commit));
        initData();
    }

    public static class DetailsIntentBuilder
            extends ActivityIntentBuilder<DetailsIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public DetailsIntentBuilder(Context context) {
            super(context, JiaXiaoDetailsActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Sends the start through a support fragment, then a platform fragment, then an
            // Activity context, so the result returns to the caller; a non-Activity context starts
            // the screen without a result.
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
