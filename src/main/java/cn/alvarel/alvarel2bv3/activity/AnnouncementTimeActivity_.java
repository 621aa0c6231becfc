/*
 * Subclass of AnnouncementTimeActivity that inflates its layout, binds its views and click
 * handlers, and offers a builder for launching it. In onCreate it makes its own
 * OnViewChangedNotifier current, registers itself on it, runs the parent onCreate, restores the
 * previous notifier and then sets the content view. Every setContentView overload notifies that
 * notifier, which calls onViewChanged. onViewChanged fills the view fields, routes clicks on the
 * four time rows to onTimeItemClick and finally calls init(). The view fields therefore stay null
 * until the first setContentView call returns.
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
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnnouncementTimeActivity_
    extends AnnouncementTimeActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so this activity's notifier
        // is swapped in first and the previous one is restored once the parent onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.actitivy_announcement_time);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's expected type; findViewById gives null for an id missing
        // from the layout, which onViewChanged tolerates for the clickable rows.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the parent call, so listeners look up views in the new
        // content.
        this.onViewChangedNotifier_.notifyViewChanged(this);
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

    /**
     * Entry point for callers: returns a builder bound to the given context, from which the launch
     * is started.
     */
    public static AnnouncementTimeActivity_.AnnouncementTimeIntentBuilder intent(Context context) {
        return new AnnouncementTimeActivity_.AnnouncementTimeIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        startTimeView = ((TextView) hasViews.internalFindViewById(R.id.tv_start_time));
        endTimeView = ((TextView) hasViews.internalFindViewById(R.id.tv_end_time));
        timeLengthView = ((TextView) hasViews.internalFindViewById(R.id.tv_time_length));
        foreverIcon = ((IconTextView) hasViews.internalFindViewById(R.id.itv_time_forever));
        selectIcon = ((IconTextView) hasViews.internalFindViewById(R.id.itv_time_select));
        // The four row containers are only used for click binding, so they are kept in locals
        // rather than fields.
        View view_forever = hasViews.internalFindViewById(R.id.rl_time_forever);
        View view_select = hasViews.internalFindViewById(R.id.rl_select_time);
        View view_start = hasViews.internalFindViewById(R.id.rl_start_time);
        View view_end = hasViews.internalFindViewById(R.id.rl_end_time);
        {
            // Each row is checked for null, so a layout without that row simply gets no click
            // handler instead of failing.
            if (view_forever!= null) {
                view_forever.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onTimeItemClick(view);
                    }

                }
                );
            }
            if (view_select!= null) {
                view_select.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onTimeItemClick(view);
                    }

                }
                );
                view_select.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onTimeItemClick(view);
                    }

                }
                );
            }
            if (view_start!= null) {
                view_start.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onTimeItemClick(view);
                    }

                }
                );
            }
            if (view_end!= null) {
                view_end.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onTimeItemClick(view);
                    }

                }
                );
            }
        }
        // init() runs last, after every view field above has been assigned.
        init();
    }

    public static class AnnouncementTimeIntentBuilder
        extends ActivityIntentBuilder<AnnouncementTimeActivity_.AnnouncementTimeIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public AnnouncementTimeIntentBuilder(Context context) {
            super(context, AnnouncementTimeActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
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
