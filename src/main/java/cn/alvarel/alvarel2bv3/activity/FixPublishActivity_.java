/*
 * Subclass of FixPublishActivity that binds its form views and click handlers once the layout is
 * set, and offers a builder to start it. onCreate installs its own notifier, registers itself
 * through init_, runs the parent onCreate, restores the earlier notifier, and then sets
 * activity_fix_publish. Every setContentView overload notifies that notifier, which runs
 * onViewChanged. There the six form fields are looked up, both picker rows route clicks to
 * onFieldClick, and initViews reads the intent and fills the form.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FixPublishActivity_
    extends FixPublishActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whichever notifier is current, so the swap has to come first.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The notification goes through the instance field, so onViewChanged runs even though the
        // earlier notifier is back in place.
        setContentView(R.layout.activity_fix_publish);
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

    public static FixPublishActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new FixPublishActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the id is absent from the layout.
        remarkEdit = ((EditText) hasViews.internalFindViewById(R.id.leave_edit));
        countText = ((TextView) hasViews.internalFindViewById(R.id.count_tv));
        priorityLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.priority_level_lt));
        priorityText = ((TextView) hasViews.internalFindViewById(R.id.priority_level_tv));
        auditorLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.shenheren_lt));
        auditorText = ((TextView) hasViews.internalFindViewById(R.id.shenheren_tv));
        // The click listener is attached only if the row was found, so a missing row gets no click
        // handling and causes no error.
        if (auditorLayout!= null) {
            auditorLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // onFieldClick switches on the view id, and this row opens the auditor picker
                    // with request code 1.
                    FixPublishActivity_.this.onFieldClick(view);
                }

            });
        }
        if (priorityLayout!= null) {
            priorityLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // This row opens the priority ActionSheet.
                    FixPublishActivity_.this.onFieldClick(view);
                }

            });
        }
        // initViews needs the fields above, because initData calls methods on remarkEdit and the
        // text views right away.
        initViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a mismatched type fails at the caller's assignment.
        return ((T) findViewById(id));
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<FixPublishActivity_ .IntentBuilder_>
    {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, FixPublishActivity_ .class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment wins, then the platform fragment, then an Activity context. A
            // plain Context starts the screen without a request code, so no result comes back.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
