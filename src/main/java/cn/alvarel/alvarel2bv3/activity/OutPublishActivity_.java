/*
 * Subclass of OutPublishActivity that finds its views, wires the two time rows to onTimeFieldClick
 * and then calls setupViews. onCreate registers this activity with its own OnViewChangedNotifier,
 * and every setContentView overload fires that notifier, which calls onViewChanged to assign the
 * fields. Because setContentView runs at the end of onCreate, setupViews always sees bound views.
 * The static intent method returns an IntentBuilder for starting this screen.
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

public final class OutPublishActivity_
    extends OutPublishActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; it holds only the listeners registered while it was installed as the
     * current notifier during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier so that init_ registers into it, then restores the
        // previous one after super.onCreate so that later registrations elsewhere go to their own
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the notifier is restored still fires this instance's notifier,
        // which triggers onViewChanged and therefore setupViews.
        setContentView(R.layout.activity_out_publish);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast where the caller chooses T; a view of the wrong type fails at the
        // explicit cast in onViewChanged with a ClassCastException.
        return ((T)findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView overload binds the views again after the layout changes, so the fields
     * always refer to the current layout.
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

    public static OutPublishActivity_.IntentBuilder intent(Context context) {
        return new OutPublishActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned before the listeners and setupViews, because setupViews writes to
        // countView and leaveEdit.
        beginTimeLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.begin_time_lt));
        endTimeLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.end_time_lt));
        beginTimeView = ((TextView) hasViews.internalFindViewById(R.id.begin_time_tv));
        endTimeView = ((TextView) hasViews.internalFindViewById(R.id.end_time_tv));
        leaveEdit = ((EditText) hasViews.internalFindViewById(R.id.leave_edit));
        countView = ((TextView) hasViews.internalFindViewById(R.id.count_tv));
        {
            View view = hasViews.internalFindViewById(R.id.begin_time_lt);
            // A row missing from the layout is skipped instead of failing; both rows share one
            // handler, which tells them apart by view id.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        OutPublishActivity_.this.onTimeFieldClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.end_time_lt);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        OutPublishActivity_.this.onTimeFieldClick(view);
                    }

                }
                );
            }
        }
        // Runs last, once every field and click listener is in place.
        setupViews();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<OutPublishActivity_.IntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, OutPublishActivity_.class);
        }

        /**
         * Starts the screen from the most specific caller available: a support fragment, then a
         * platform fragment, then an Activity context; a plain Context cannot receive a result, so
         * it falls back to startActivity and requestCode goes unused.
         */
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
