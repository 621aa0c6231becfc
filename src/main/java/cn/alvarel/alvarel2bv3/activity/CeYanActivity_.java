/*
 * Gives the test analysis screen its layout, binds the web view, refresh layout, title, close
 * button, top bar text and tab layout to the parent's fields, and routes close-button taps to
 * onCloseClicked. onCreate registers this activity with its own notifier, lets the parent's
 * onCreate run, then sets the layout. Each setContentView overload fires that notifier, which
 * calls onViewChanged to look up the views and then run the parent's init(). IntentBuilder_ starts
 * the screen from a Context, optionally for a result.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.view.View;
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

public final class CeYanActivity_ extends CeYanActivity implements HasViews, OnViewChangedListener {

    /**
     * Owned by this instance; each setContentView overload notifies it, so onViewChanged runs once
     * per layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_ register this activity on its own notifier, and restoring
        // afterwards leaves the shared static notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the parent's onCreate, so the bound fields are null during that call.
        setContentView(R.layout.activity_kaoshi);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a view of another type fails with ClassCastException at the
        // caller's assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views missing from the layout leave their fields null; only closeButton is checked
        // before use.
        webView = ((ProgressWebView) hasViews.internalFindViewById(R.id.webview));
        refreshLayout = ((MaterialRefreshLayout) hasViews.internalFindViewById(R.id.refresh));
        titleView = ((IconTextView) hasViews.internalFindViewById(R.id.topbar_center_title));
        closeButton = ((TextView) hasViews.internalFindViewById(R.id.webview_close_btn));
        topbarView = ((TextView) hasViews.internalFindViewById(R.id.topbar_view));
        tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tabLayout));
        if (closeButton!= null) {
            closeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CeYanActivity_.this.onCloseClicked(view);
                }

            });
        }
        // Called after every field is bound, because init() uses the title, close button, refresh
        // layout and tabs at once.
        init();
    }

    public static CeYanActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new CeYanActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<CeYanActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        /**
         * Neither fragment field is set here, so the result path depends only on whether the
         * context is an Activity.
         */
        public IntentBuilder_(Context context) {
            super(context, CeYanActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // An Activity context receives the result; any other context just starts the
                    // screen, and requestCode is dropped.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
