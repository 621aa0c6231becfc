/*
 * Subclass of ChengZhangJiLuActivity that binds its views, wires the top-bar clicks and reads
 * intent extras at runtime through the AndroidAnnotations view-change mechanism. During onCreate
 * it installs its own notifier, registers itself and reads extras, and only then runs the
 * superclass onCreate. Setting the content view afterwards fires the notifier. That calls
 * onViewChanged, which looks up every view by id, attaches the click listeners and finally calls
 * initViews. The nested IntentBuilder starts this activity and chooses how a launch that expects a
 * result is dispatched.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.MyTabLayout;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChengZhangJiLuActivity_ extends ChengZhangJiLuActivity implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier; the setContentView overrides fire it so onViewChanged runs once the
     * layout exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier before init_ makes the
        // registerOnViewChangedListener call inside init_ attach to it rather than to whichever
        // notifier was current; the previous one is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here, after super.onCreate, triggers onViewChanged through the overridden
        // setContentView, so views are bound and initViews runs at this point.
        setContentView(R.layout.activity_chengzhang_jilu);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type decides T, so a mismatched view fails with
        // ClassCastException at the assignment.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // readExtras runs before super.onCreate, so it is ahead of any superclass setup.
        loadTabs();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the superclass sets the content, so any later
        // setContentView call rebinds every view field and listener.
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

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id absent from the layout yields null; fields are assigned without checks, while
        // listeners below are attached only to non-null views.
        topLinear = ((LinearLayout) hasViews.internalFindViewById(R.id.top_linear));
        postEdit = ((EditText) hasViews.internalFindViewById(R.id.ed_post));
        postButton = ((TextView) hasViews.internalFindViewById(R.id.tv_post));
        topbarTitle = ((TextView) hasViews.internalFindViewById(R.id.topbar_title));
        postLayout = (LinearLayout) hasViews.internalFindViewById(R.id.linear_post);
        stateView = ((MultiStateView) hasViews.internalFindViewById(R.id.multiStateView));
        summaryText = (TextView) hasViews.internalFindViewById(R.id.title);
        topbarRightLeft = ((IconTextView) hasViews.internalFindViewById(R.id.topbar_right_left));
        topbarLeft = ((IconTextView) hasViews.internalFindViewById(R.id.topbar_left));
        topbarRight = ((IconTextView) hasViews.internalFindViewById(R.id.topbar_right));
        recommendIcon = (IconTextView) hasViews.internalFindViewById(R.id.icon_tuijian);
        detailRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.czjl_detail_recycler));
        emptyLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.no_content));
        refreshLayout = ((MaterialRefreshLayout) hasViews.internalFindViewById(R.id.czjl_materialLayout));
        tabLayout = (MyTabLayout) hasViews.internalFindViewById(R.id.myTabLayout);
        View view_tuijian = hasViews.internalFindViewById(R.id.tuijian_linear);

        // All four clickable views route to the same onTopBarClick, with the clicked view passed
        // as the argument.
        if (topbarRight != null) {
            topbarRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChengZhangJiLuActivity_.this.onTopBarClick(view);
                }
            });
        }
        if (topbarLeft != null) {
            topbarLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChengZhangJiLuActivity_.this.onTopBarClick(view);
                }
            });
        }
        if (view_tuijian != null) {
            view_tuijian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChengZhangJiLuActivity_.this.onTopBarClick(view);
                }
            });
        }
        if (topbarRightLeft != null) {
            topbarRightLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChengZhangJiLuActivity_.this.onTopBarClick(view);
                }
            });
        }
        // Called last so initViews sees every field above already bound.
        initViews();
    }

    /**
     * Re-reads intent extras; runs from init_ and again whenever setIntent replaces the intent.
     */
    private void loadTabs() {
        getIntent().getExtras();
        readExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading here lets values taken from extras follow the replacement intent.
        loadTabs();
    }

    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ChengZhangJiLuActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the launching context for follow-up calls after the start.
            return new PostActivityStarter(context);
        }

    }

}
