/*
 * Subclass of MyUserCarActivity that binds its views and click handlers and supplies a launch
 * builder through the AndroidAnnotations API. onCreate registers the instance with its own
 * notifier while that notifier is current, restores the previous one, and then sets the form
 * layout. Each setContentView call notifies that notifier. onViewChanged then looks up all eleven
 * fields, routes clicks on the three picker rows to onPickerClick and runs setupViews. The nested
 * builder starts this activity, with or without a result.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyUserCarActivity_ extends MyUserCarActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the one listener registered in init_, so notifying it reaches onViewChanged on this
     * instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MyUserCarActivity_()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // init_ registers with whichever notifier is current, so this one must be installed first.
        // The previous notifier is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_use_car_publish);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // The cast to the caller's type is unchecked, so a wrong view type fails with
        // ClassCastException at the assignment in onViewChanged.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Notifying after each content change runs onViewChanged again, which rebinds the fields
        // and calls setupViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyUserCarIntentBuilder createIntentBuilder(Context context)
    {
        return new MyUserCarIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        timeLayout = (LinearLayout)hasViews.internalFindViewById(R.id.time_lt);
        routeTypeLayout = (RelativeLayout)hasViews.internalFindViewById(R.id.xingcheng_type_lt);
        routeTypeText = (TextView)hasViews.internalFindViewById(R.id.xingcheng_type_tv);
        goTimeLayout = (RelativeLayout)hasViews.internalFindViewById(R.id.go_time_lt);
        goTimeText = (TextView)hasViews.internalFindViewById(R.id.go_time_tv);
        // No cast is needed here because the field is a plain View, so the generic return type is
        // inferred.
        divider = hasViews.internalFindViewById(R.id.view_one);
        backTimeLayout = (RelativeLayout)hasViews.internalFindViewById(R.id.back_time_lt);
        backTimeText = (TextView)hasViews.internalFindViewById(R.id.back_time_tv);
        remarkEdit = (EditText)hasViews.internalFindViewById(R.id.use_car_edit);
        countText = (TextView)hasViews.internalFindViewById(R.id.count_tv);
        phoneEdit = (EditText)hasViews.internalFindViewById(R.id.phone_number_edittext);
        // Listeners are attached only to rows present in the layout, so a missing row is skipped
        // instead of causing a NullPointerException. All three rows call onPickerClick, which
        // tells them apart by view id.
        if(routeTypeLayout != null)
            routeTypeLayout.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    onPickerClick(view);
                }

            }
);
        if(goTimeLayout != null)
            goTimeLayout.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    onPickerClick(view);
                }

            }
);
        if(backTimeLayout != null)
            backTimeLayout.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    onPickerClick(view);
                }

            }
);
        // This runs last so that setupViews and bindModel see every field already bound.
        setupViews();
    }

    public static class MyUserCarIntentBuilder extends ActivityIntentBuilder<MyUserCarIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public MyUserCarIntentBuilder(Context context)
        {
            super(context, cn.alvarel.alvarel2bv3.activity.MyUserCarActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode)
        {
            // Launch order is support fragment, then framework fragment, then an Activity context.
            // Only the support-fragment path drops lastOptions.
            if(supportFragment != null)
                supportFragment.startActivityForResult(intent, requestCode);
            else
            if(fragment != null)
            {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else
            if(context instanceof Activity)
            {
                Activity activity = (Activity)context;
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else
            {
                // A context that is not an Activity cannot receive results, so requestCode is not
                // used here.
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
