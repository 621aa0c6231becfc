/*
 * Adds view binding and an intent builder to AttendanceStatisticsActivity. onCreate puts its own
 * notifier in place just long enough for init_ to register this activity as a listener, then
 * restores the previous notifier. Each setContentView override notifies that listener, so
 * onViewChanged looks up the views, attaches the sign click handlers and calls init(). The nested
 * IntentBuilder picks how to launch the screen for a result.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AttendanceStatisticsActivity_
    extends AttendanceStatisticsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap has to come before init_, because registerOnViewChangedListener adds listeners
        // to whichever notifier is current at that moment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // super.onCreate still runs while this notifier is current, so listeners registered inside
        // it are notified together with this one.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Content is set only after the notifier is restored, so the view fields stay null
        // throughout super.onCreate and are filled in here.
        setContentView(R.layout.activity_attendance_statistics);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, and the result is null when the current layout has no view with
        // that id.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every overload notifies after setting content, so setting content again re-binds all the
     * fields and runs init() once more.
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

    public static AttendanceStatisticsActivity_.IntentBuilder intent(Context context) {
        return new AttendanceStatisticsActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any of these fields is null if the layout lacks its id, and only the two sign views are
        // checked before use.
        calendarView = ((CalendarView) hasViews.internalFindViewById(R.id.cv_time));
        totalView = ((TextView) hasViews.internalFindViewById(R.id.tv_come));
        arrivedView = ((TextView) hasViews.internalFindViewById(R.id.tv_arrived));
        lateView = ((TextView) hasViews.internalFindViewById(R.id.tv_late));
        nonArrivedView = ((TextView) hasViews.internalFindViewById(R.id.tv_non_arrived));
        signInView = ((TextView) hasViews.internalFindViewById(R.id.tv_qian_tdao));
        signOutView = ((TextView) hasViews.internalFindViewById(R.id.tv_qian_tui));
        detailLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_setup_detail));
        setupLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_setup));
        if (signInView!= null) {
            // Sign-in and sign-out both call onSignClick, which tells them apart by the view it is
            // passed.
            signInView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    
                    AttendanceStatisticsActivity_.this.onSignClick(view);
                
                }

            }
            );
        }
        if (signOutView!= null) {
            signOutView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    
                    AttendanceStatisticsActivity_.this.onSignClick(view);
                
                }

            }
            );
        }
        // init() runs last, so it sees every field bound and both click listeners attached.
        init();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<AttendanceStatisticsActivity_.IntentBuilder> {

        private android.support.v4.app.Fragment supportFragment;
        private android.app.Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, AttendanceStatisticsActivity_.class);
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
            // The returned starter wraps the builder's context, not either fragment.
            return new PostActivityStarter(context);
        }

    }

}
