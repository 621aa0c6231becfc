/*
 * Subclass of WorkNewAcitivity that is the class actually launched. It inflates
 * activity_new_homework, looks up the annotated fields and wires the three clickable views to
 * onActionClick. During onCreate it registers itself on its own OnViewChangedNotifier, and each
 * setContentView overload then notifies it. Because of that, onViewChanged binds the views and
 * calls initViews only after the layout exists. IntentBuilder starts this class from a context or
 * a fragment.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WorkNewAcitivity_ extends WorkNewAcitivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WorkNewAcitivity_()
    {
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // The static notifier is swapped in only around init_ and super.onCreate, so
        // registerOnViewChangedListener attaches this activity to onViewChangedNotifier_. The
        // previous notifier is restored afterwards so other registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout is what triggers onViewChanged, so view binding and initViews run at
        // the very end of onCreate.
        setContentView(R.layout.activity_new_homework);
    }

    public static IntentBuilder intentBuilder(Context context)
    {
        return new IntentBuilder(context);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Each overload notifies, so calling setContentView again rebinds the fields and runs
        // initViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // Binds the three fields that WorkNewAcitivity reads; an id missing from the layout leaves
        // its field null.
        contentEdit = (EditText) hasViews.internalFindViewById(R.id.ed_content);
        chooseTimeView = (TextView) hasViews.internalFindViewById(R.id.choose_time);
        checkView = (TextView) hasViews.internalFindViewById(R.id.check);
        View view = hasViews.internalFindViewById(R.id.work_time);
        View view1 = hasViews.internalFindViewById(R.id.release);
        View view2 = hasViews.internalFindViewById(R.id.topbar_right_icon);
        // The null checks let the layout omit any of the three clickable views. Each view that is
        // present forwards its click to onActionClick, which tells them apart by view id.
        if(view != null)
        {
            view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view3)
                {
                    onActionClick(view3);
                }

            });
        }
        if(view1 != null)
        {
            view1.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view3)
                {
                    onActionClick(view3);
                }

            });
        }
        if(view2 != null)
        {
            view2.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view3)
                {
                    onActionClick(view3);
                }

            });
        }
        // Runs only after binding, so the views are ready when initViews and the picker listener
        // use them.
        initViews();
    }


    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        @Override
        public PostActivityStarter startForResult(int i)
        {
            // Picks the starter in this order: support fragment, platform fragment, then an
            // Activity context. A non-Activity context falls back to startActivity, which returns
            // no result, so the request code has no effect there.
            if(supportFragment != null)
                supportFragment.startActivityForResult(intent, i);
            else
            if(fragment != null)
            {
                fragment.startActivityForResult(intent, i, lastOptions);
            } else
            if(context instanceof Activity)
            {
                Activity activity = (Activity)context;
                android.support.v4.app.ActivityCompat.startActivityForResult(activity, intent, i, lastOptions);
            } else
            {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder(Context context)
        {
            // The builder targets this subclass, so an activity started through it gets the view
            // binding above.
            super(context, cn.alvarel.alvarel2bv3.activity.WorkNewAcitivity_.class);
        }
    }

}
