/*
 * Gives the leave-cancel screen its layout, binds the begin-time text, end-time row and end-time
 * text to the parent's fields, and routes taps on the end-time row to onClick4. onCreate registers
 * this activity with its own notifier, lets the parent's onCreate run, then sets the layout. Each
 * setContentView overload fires that notifier, which calls onViewChanged to look up the views and
 * then run the parent's init(). IntentBuilder_ starts the screen from a framework Fragment,
 * optionally for a result.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CancleLeaveActivity_ extends CancleLeaveActivity implements HasViews, OnViewChangedListener {

    /**
     * Owned by this instance; each setContentView overload notifies it, so onViewChanged runs once
     * per layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so the registration in init_
        // attaches this activity to its own notifier and restoring the previous one afterwards
        // leaves the shared static notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the parent's onCreate, so the bound fields are still null during that call;
        // this call is what leads to onViewChanged.
        setContentView(R.layout.activity_cancle_leave);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the caller's target type decides it; an id whose view has
        // another type fails with ClassCastException at the caller's assignment.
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
        // A view missing from the layout leaves its field null; only endTimeLayout is checked
        // before use.
        beginTimeTv = ((TextView) hasViews.internalFindViewById(R.id.begin_time_tv));
        endTimeLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.end_time_lt));
        endTimeTv = ((TextView) hasViews.internalFindViewById(R.id.end_time_tv));
        if (endTimeLayout!= null) {
            endTimeLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CancleLeaveActivity_.this.onClick4(view);
                }

            });
        }
        // Called last so that init() sees every bound field.
        init();
    }

    public static CancleLeaveActivity_.IntentBuilder_ intentBuilder(Fragment fragment) {
        return new CancleLeaveActivity_.IntentBuilder_(fragment);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<CancleLeaveActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        /**
         * The activity of the fragment becomes the builder's context; a null fragment throws
         * NullPointerException here.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CancleLeaveActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment, then the framework fragment with the last options, then
            // an Activity context, so the result goes back to whichever component launched it.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so here
                        // requestCode is dropped and the screen is only started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
