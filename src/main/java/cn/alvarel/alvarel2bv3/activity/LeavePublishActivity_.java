/*
 * Binds LeavePublishActivity's annotated views and clicks, and supplies an intent builder that
 * starts this class. onCreate registers this activity with an OnViewChangedNotifier, and each
 * setContentView overload notifies it once the content is set. onViewChanged then looks up every
 * annotated view by id and attaches click listeners that forward to onFieldClick. It calls
 * initViews last.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LeavePublishActivity_ extends LeavePublishActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The instance notifier is made current only while init_ and super.onCreate run, so the
     * registration in init_ attaches to it. The previous notifier is restored before
     * setContentView, which notifies the instance field directly.
     */
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.ativity_leave_publish);
    }

    /**
     * Casts to whatever view type the caller assigns the result to. A mismatched id fails with
     * ClassCastException at that assignment.
     */
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LeavePublishActivity_.IntentBuilder intentBuilder(Context context) {
        return new LeavePublishActivity_.IntentBuilder(context);
    }

    /**
     * All fields are assigned before initViews runs, so it sees every view. A view missing from
     * the layout stays null and gets no listener.
     */
    public void onViewChanged(HasViews hasViews) {
        beginTimeLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.begin_time_lt));
        endTimeLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.end_time_lt));
        beginTimeView = ((TextView) hasViews.internalFindViewById(R.id.begin_time_tv));
        endTimeView = ((TextView) hasViews.internalFindViewById(R.id.end_time_tv));
        leaveEdit = ((EditText) hasViews.internalFindViewById(R.id.leave_edit));
        countView = ((TextView) hasViews.internalFindViewById(R.id.count_tv));
        phoneEdit = ((EditText) hasViews.internalFindViewById(R.id.phone_number_edittext));
        shenherenLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.shenheren_lt));
        shenherenView = ((TextView) hasViews.internalFindViewById(R.id.shenheren_tv));
        if (beginTimeLayout!= null) {
            beginTimeLayout.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    LeavePublishActivity_.this.onFieldClick(view);
                }

            });
        }
        if (endTimeLayout!= null) {
            endTimeLayout.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    LeavePublishActivity_.this.onFieldClick(view);
                }

            });
        }
        if (shenherenLayout!= null) {
            shenherenLayout.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    LeavePublishActivity_.this.onFieldClick(view);
                }

            });
        }
        initViews();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<LeavePublishActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, LeavePublishActivity_.class);
        }

        /**
         * Tries a support fragment first, then a platform fragment, then an Activity context, so
         * the result returns to whichever started it. A plain Context cannot receive results, so
         * it falls back to startActivity and the request code is ignored.
         */
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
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
