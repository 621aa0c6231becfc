/*
 * Adds view binding, click handling and an intent builder to LianxiCorrectActivity on top of the
 * AndroidAnnotations view API. onCreate makes this activity's notifier current, registers the
 * activity with it, and then sets the layout. Each setContentView overload fires the notifier,
 * which calls onViewChanged. onViewChanged looks up the pager, text, indicator and button views,
 * sends four click targets to onButtonClick and then calls onViewsReady. The nested builder starts
 * the activity and chooses which caller receives the result.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.fragmentadapter.ViewPager;
import cn.alvarel.alvarel2bv3.indicator.CirclePageIndicator;
import cn.alvarel.alvarel2bv3.photopick.HackyViewPager;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiCorrectActivity_
    extends LianxiCorrectActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity: it holds the listener registered in init_ and is fired
     * after each content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ adds listeners to whichever notifier is current, so
        // this one is swapped in first and the old one is kept; without the swap onViewChanged
        // would never be called on this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back before the layout is set means later registrations
        // made elsewhere do not land on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This goes through the overridden setContentView below, so the notifier fires here and
        // onViewChanged assigns the view fields.
        setContentView(R.layout.activity_lianxi_correct);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked and trusts the caller's expected type, so a mismatch shows up as a
        // ClassCastException where the result is assigned; an id absent from the layout gives
        // null.
        return ((T)findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Firing after super makes onViewChanged search the new content; all three overloads do
        // this, so replacing the content rebinds every field.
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
     * Returns a new builder; the caller chains intent options and a start method on it.
     */
    public static LianxiCorrectActivity_.LianxiCorrectIntentBuilder intentBuilder(Context context) {
        return new LianxiCorrectActivity_.LianxiCorrectIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is reassigned on every content change and becomes null if its id is absent
        // from the current layout.
        photoPager = ((HackyViewPager) hasViews.internalFindViewById(R.id.view_pager));
        correctPager = ((ViewPager) hasViews.internalFindViewById(R.id.correct_pager));
        descriptionView = ((TextView) hasViews.internalFindViewById(R.id.description));
        pageIndexView = ((TextView) hasViews.internalFindViewById(R.id.view_pager_index));
        indicatorView = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.indicator));
        confirmButton = ((Button) hasViews.internalFindViewById(R.id.confirm));
        nextButton = ((Button) hasViews.internalFindViewById(R.id.next));
        editButton = ((IconTextView) hasViews.internalFindViewById(R.id.edit));
        buttonLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.button_layout));
        // The back icon is used only to attach a click listener, so it stays a local variable
        // rather than a field.
        View view_icon_back = hasViews.internalFindViewById(R.id.icon_back);
        // Listeners are attached only to views that exist; the edit, next, confirm and back views
        // all call the same onButtonClick, which has to tell them apart by the view it receives.
        if (editButton!= null) {
            editButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiCorrectActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        if (nextButton!= null) {
            nextButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiCorrectActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        if (confirmButton!= null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiCorrectActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        if (view_icon_back!= null) {
            view_icon_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiCorrectActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        // Runs only after every field above is assigned and every listener is set, and runs again
        // on each later content change.
        onViewsReady();
    }

    /**
     * Builds the intent that targets LianxiCorrectActivity_ and decides how to launch it when a
     * result is wanted.
     */
    public static class LianxiCorrectIntentBuilder
        extends ActivityIntentBuilder<LianxiCorrectActivity_.LianxiCorrectIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public LianxiCorrectIntentBuilder(Context context) {
            super(context, LianxiCorrectActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then an Activity context,
            // so the result returns to the first of these that is present.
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
                        // A plain Context cannot receive results, so requestCode is dropped here
                        // and the activity is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the same context, so further calls can be chained after
            // the launch.
            return new PostActivityStarter(context);
        }

    }

}
