/*
 * Carries out the view binding and click wiring declared by LoginActivity's annotations. onCreate
 * makes this instance's notifier current, registers this activity as its listener, runs the parent
 * onCreate, restores the earlier notifier, and then sets the activity_login layout. Each
 * setContentView variant notifies the listener. onViewChanged then looks up the six views, sends
 * taps on the four clickable ones to handleClick and calls initViews. IntentBuilder builds the
 * intent that starts this class from a context or a fragment.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; listeners registered while it is current get onViewChanged after each
     * content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current before init_ means the registration there lands on it.
        // Putting the previous one back afterwards leaves other notifiers as they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the parent onCreate, so binding and initViews run once the
        // parent is created.
        setContentView(R.layout.activity_login);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever view type the caller assigns to; a mismatch surfaces as
        // ClassCastException at that assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change notifies, so the fields and listeners are rebound to whatever
        // layout is current.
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

    public static LoginActivity_.IntentBuilder intent(Context context) {
        return new LoginActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looked up again on each notification, so the fields always point into the current
        // layout.
        loginButton = ((Button) hasViews.internalFindViewById(R.id.loginBtn));
        usernameEdit = ((EditText) hasViews.internalFindViewById(R.id.login_username_edit));
        passwordEdit = ((EditText) hasViews.internalFindViewById(R.id.login_password_edit));
        privacyClauseView = ((TextView) hasViews.internalFindViewById(R.id.privacy_clause));
        resetAccountView = ((TextView) hasViews.internalFindViewById(R.id.reset_account));
        resetPasswordView = ((TextView) hasViews.internalFindViewById(R.id.reset_password));
        {
            View view = loginButton;
            // The null check skips a view the layout lacks instead of failing on
            // setOnClickListener.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.handleClick(view);
                    }

                }
                );
            }
        }
        {
            View view = resetAccountView;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.handleClick(view);
                    }

                }
                );
            }
        }
        {
            View view = resetPasswordView;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.handleClick(view);
                    }

                }
                );
            }
        }
        {
            View view = privacyClauseView;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.handleClick(view);
                    }

                }
                );
            }
        }
        // Runs last, after every field is bound, because initViews can touch the edit fields and
        // reset views.
        initViews();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<LoginActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, LoginActivity_.class);
        }

        /**
         * Starts for a result through the support fragment if set, else the framework fragment,
         * else the context when it is an Activity. A plain Context can only use startActivity, so
         * no result comes back in that case.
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
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
