/*
 * Builds the leave-request handling screen, which opens only from a platform Fragment. onCreate
 * installs this activity's notifier, registers on it, runs the base onCreate, restores the
 * previous notifier and sets activity_qingjia_manager_deal. The resulting notice calls
 * onViewChanged, which binds the content edit field and the tips view and then calls initViews.
 * The builder keeps the fragment so that the result returns to it.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QingjiaManagerDealActivity_
    extends QingjiaManagerDealActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ has to run while this notifier is current so that the listener registers on it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is applied after the base onCreate, so the binding and initViews come last.
        setContentView(R.layout.activity_qingjia_manager_deal);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast. A missing id yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so fields are re-bound on every content change.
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

    /**
     * A Fragment is the only entry point, so the caller must be a fragment hosted in an activity.
     */
    public static QingjiaManagerDealActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new QingjiaManagerDealActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // contentView is cast to EditText, so the layout's content id must be an editable field.
        contentView = ((EditText) hasViews.internalFindViewById(R.id.content));
        tipsView = ((TextView) hasViews.internalFindViewById(R.id.deal_tips));
        // initViews sees both fields already set.
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<QingjiaManagerDealActivity_.IntentBuilder_>
    {

        private Fragment fragment_;

        public IntentBuilder_(Fragment fragment) {
            // The builder's context is the fragment's host activity, taken when the builder is
            // created.
            super(fragment.getActivity(), QingjiaManagerDealActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starting through the fragment delivers the result to that fragment's
            // onActivityResult.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
