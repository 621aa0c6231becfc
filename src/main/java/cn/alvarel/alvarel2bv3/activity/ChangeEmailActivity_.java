/*
 * Subclass of ChangeEmailActivity that binds its view fields and then runs its init method.
 * onCreate routes listener registration to this instance's OnViewChangedNotifier, lets the parent
 * create, restores the earlier notifier and inflates the email layout. Every setContentView
 * overload then fires the notifier, which calls onViewChanged to look up each view by id before
 * init runs. The nested IntentBuilder starts this screen, for a result when it can, so the caller
 * can read the email the parent puts into the result intent.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.ProgressView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangeEmailActivity_ extends ChangeEmailActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration in init_ land on it; the
        // previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, so the fields exist before init uses them.
        setContentView(R.layout.activity_change_email);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever type the caller expects; it yields null if the id is not in
        // the layout.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so any way of setting content rebinds the fields.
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

    public static ChangeEmailActivity_.IntentBuilder createIntentBuilder(Context context) {
        return new ChangeEmailActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tipView = ((TextView) hasViews.internalFindViewById(R.id.change_email_tip));
        valueInput = ((AppCompatEditText) hasViews.internalFindViewById(R.id.change_email_value));
        codeLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.change_email_root_code));
        codeInput = ((AppCompatEditText) hasViews.internalFindViewById(R.id.change_email_code));
        countView = ((TextView) hasViews.internalFindViewById(R.id.change_passwd_count));
        errorView = ((AppCompatTextView) hasViews.internalFindViewById(R.id.change_email_error));
        okButton = ((Button) hasViews.internalFindViewById(R.id.change_email_ok));
        stateView = ((ProgressView) hasViews.internalFindViewById(R.id.change_email_state));
        // init runs last because it writes to stateView, okButton and the other fields assigned
        // above.
        init();
    }

    public static class IntentBuilder extends ActivityIntentBuilder<ChangeEmailActivity_.IntentBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ChangeEmailActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                Activity activity = (Activity) context;
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
