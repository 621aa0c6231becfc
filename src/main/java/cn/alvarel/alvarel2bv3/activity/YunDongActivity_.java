/*
 * Extends YunDongActivity so that, after its layout is set, the web view, title text and refresh
 * layout fields are looked up and initViews runs. It follows the AndroidAnnotations view-injection
 * pattern: onCreate installs this instance's notifier around super.onCreate and then sets the
 * layout. Each setContentView overload fires the notifier, which calls onViewChanged. The nested
 * builder starts this activity for a result from whichever caller it holds.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class YunDongActivity_
    extends YunDongActivity
    implements HasViews, OnViewChangedListener
{


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is replaced during init_ and super.onCreate so the listener
        // registered there attaches to this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the restore, so the notifier it fires already holds this activity as
        // listener.
        setContentView(R.layout.activity_yundong);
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

    public static YunDongIntentBuilder createIntentBuilder(Context context) {
        return new YunDongIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = ((ProgressWebView) hasViews.internalFindViewById(R.id.webview));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.topbar_center_title));
        // All three fields are assigned before initViews is called; any id missing from the
        // inflated layout leaves its field null.
        refreshLayout = ((MaterialRefreshLayout) hasViews.internalFindViewById(R.id.refresh_layout));
        initViews();
    }

    public static class YunDongIntentBuilder
        extends ActivityIntentBuilder<YunDongIntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public YunDongIntentBuilder(Context context) {
            super(context, YunDongActivity_.class);
        }


        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is support fragment, then framework fragment, then the context; the
            // support fragment path passes only the intent and request code.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A context that is not an Activity cannot receive a result, so the intent is
                    // started plainly and requestCode is dropped.
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
