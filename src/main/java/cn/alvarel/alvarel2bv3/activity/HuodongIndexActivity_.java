/*
 * Binds the views of the activity list screen for HuodongIndexActivity and then starts its data
 * loading. onCreate registers this object with its own notifier while the parent's onCreate runs,
 * restores the previous notifier, and inflates huodong_list_activity. The setContentView call
 * fires the notifier, and onViewChanged looks up the refresh layout, web view, drawer, recycler,
 * tabs, top bar and two top-bar buttons before calling initData. The nested IntentBuilder_ targets
 * this class and decides how a result-returning launch is made.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HuodongIndexActivity_ extends HuodongIndexActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_ so this listener is registered with this instance's
        // notifier and not with whichever one was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // View fields stay unset until this call, so nothing in the parent's onCreate can rely on
        // them.
        setContentView(R.layout.huodong_list_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The caller's target type drives an unchecked cast; a mismatch fails with
        // ClassCastException on assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any later setContentView call also rebinds all view fields and runs initData again.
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

    public static HuodongIndexActivity_.IntentBuilder_ intent(Context context) {
        return new HuodongIndexActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        refreshLayout = ((MaterialRefreshLayout) hasViews.internalFindViewById(R.id.huodong_index_ref));
        webView = ((ProgressWebView) hasViews.internalFindViewById(R.id.huodong_index_webview));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.topbar_center_title));
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.huodong_drawer_lt));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.tizhi_recycler));
        tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tablayout));
        topBar = ((LinearLayout) hasViews.internalFindViewById(R.id.all_topbar));
        listButton = ((IconTextView) hasViews.internalFindViewById(R.id.topbar_right_list));
        publishButton = ((IconTextView) hasViews.internalFindViewById(R.id.topbar_right_fabu));
        // topBarTitle refers to the same TextView as titleView, so a change made through either
        // name affects one view.
        topBarTitle = titleView;
        // initData runs last so every view field is assigned before it reads them; ids missing
        // from the layout leave null fields.
        initData();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<HuodongIndexActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, HuodongIndexActivity_.class);
        }

        /**
         * Precedence is support fragment, then framework fragment, then an Activity context; only
         * the last two pass lastOptions along.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            }
            else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive results, so the request code is
                        // ignored on this path.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
