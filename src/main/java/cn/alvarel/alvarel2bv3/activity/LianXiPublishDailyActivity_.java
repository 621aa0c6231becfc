/*
 * Subclass that binds the activity's views and clicks, and the activity actually launched through
 * its IntentBuilder. In onCreate it registers itself as a view-changed listener. Calling
 * setContentView then fires onViewChanged, which looks up every view field by id, attaches click
 * listeners that route to handleClick, and finally calls initViews. This order means the fields
 * are filled before initViews uses them. IntentBuilder starts the activity from a support
 * fragment, a framework fragment, an activity or a plain context.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianXiPublishDailyActivity_
        extends LianXiPublishDailyActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered for this activity, and is notified each time content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one so that init_ registers on it. The
        // previous notifier is restored after super.onCreate, before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The overridden setContentView below notifies the listeners, which leads into
        // onViewChanged.
        setContentView(R.layout.activity_lianxi_publish_new);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, and T is whatever type the caller expects at the call site.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView overload notifies after setting content, so view binding happens
     * whichever overload is used.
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

    public static LianXiPublishDailyActivity_.IntentBuilder intentBuilder(Context context) {
        return new LianXiPublishDailyActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields declared in the parent are filled here from the current content view.
        contentEdit = ((EditText) hasViews.internalFindViewById(R.id.lianxi_publish_edit_view));
        questionImgsRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.lianxi_publish_question_imgs_recyclerview));
        fileListRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_file_list));
        startTimeText = ((TextView) hasViews.internalFindViewById(R.id.lianxi_publish_start_time_tv));
        endTimeText = ((TextView) hasViews.internalFindViewById(R.id.lianxi_publish_end_time_tv));
        nameText = ((TextView) hasViews.internalFindViewById(R.id.tv_name));
        showTypeText = ((TextView) hasViews.internalFindViewById(R.id.tv_show_type));
        answerImgsRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.lianxi_publish_answer_imgs));
        answerLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_answer_view));
        iconSeven = ((IconTextView) hasViews.internalFindViewById(R.id.icon_seven));
        View startTimeView = hasViews.internalFindViewById(R.id.lianxi_start_time_lt);
        View endTimeView = hasViews.internalFindViewById(R.id.lianxi_end_time_lt);
        View answerShowView = hasViews.internalFindViewById(R.id.rl_answer_show);
        View topbarRightView = hasViews.internalFindViewById(R.id.topbar_right_icon);

        // Each listener is attached only if the id exists in the layout, so a layout without one
        // of these views skips that click target.
        if (startTimeView != null) {
            startTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LianXiPublishDailyActivity_.this.handleClick(view);
                }
            });
        }

        if (endTimeView != null) {
            endTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LianXiPublishDailyActivity_.this.handleClick(view);
                }
            });
        }

        if (answerShowView != null) {
            answerShowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LianXiPublishDailyActivity_.this.handleClick(view);
                }
            });
        }

        if (topbarRightView != null) {
            topbarRightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LianXiPublishDailyActivity_.this.handleClick(view);
                }
            });
        }
        // Called last, so the time picker, adapters and text watcher are set up on views that are
        // already bound.
        initViews();
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<LianXiPublishDailyActivity_.IntentBuilder> {

        private Fragment fragment;

        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, LianXiPublishDailyActivity_.class);
        }

        /**
         * Picks the most specific launcher: support fragment first, then framework fragment, then
         * an activity. A plain context can only use startActivity, so no result is delivered
         * there, and the support-fragment path does not pass lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            // The returned starter is built from the builder's context, whichever path launched
            // the intent.
            return new PostActivityStarter(context);
        }
    }
}
