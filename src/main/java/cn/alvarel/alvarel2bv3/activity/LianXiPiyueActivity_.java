/*
 * Subclass of LianXiPiyueActivity that binds its pagers, text views, indicator and buttons,
 * attaches click handlers, and builds intents that launch it. onCreate makes this instance's
 * notifier current while init_ registers the activity, then restores the previous notifier and
 * sets activity_lianxi_piyue. Each setContentView overload notifies after super returns. That
 * triggers onViewChanged, which fills the fields, attaches listeners and finally calls
 * initAfterViews. The static intent method returns an IntentBuilder whose startForResult chooses
 * the launcher.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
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

public final class LianXiPiyueActivity_ extends LianXiPiyueActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ and during super.onCreate goes to this activity's notifier; the
        // previous one is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so view binding and initAfterViews run only once the base
        // onCreate has finished.
        setContentView(R.layout.activity_lianxi_piyue);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super ensures onViewChanged looks up views in the hierarchy just
        // installed; the other overloads follow the same order.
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

    public static LianXiPiyueActivity_.IntentBuilder intent(Context context) {
        return new LianXiPiyueActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewPager = ((HackyViewPager) hasViews.internalFindViewById(R.id.view_pager));
        // correctPager uses the ViewPager type imported from the project's adapter package, not
        // the support-library class.
        correctPager = ((ViewPager) hasViews.internalFindViewById(R.id.correct_pager));
        titleText = ((TextView) hasViews.internalFindViewById(R.id.description));
        pageIndexText = ((TextView) hasViews.internalFindViewById(R.id.view_pager_index));
        indicator = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.indicator));
        confirmButton = ((TextView) hasViews.internalFindViewById(R.id.confirm));
        nextButton = ((TextView) hasViews.internalFindViewById(R.id.next));
        editButton = ((IconTextView) hasViews.internalFindViewById(R.id.edit));
        buttonLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.button_layout));
        // The back icon is looked up only to receive a click listener; it is kept in a local
        // rather than a field.
        View view_back_ = hasViews.internalFindViewById(R.id.icon_back);
        // Each listener is attached only if its view exists in the layout, so a missing id skips
        // that handler instead of throwing. All four views route to the same onButtonClick, which
        // receives the clicked view to tell them apart.
        if (editButton!= null) {
            editButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LianXiPiyueActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        if (nextButton!= null) {
            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LianXiPiyueActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        if (confirmButton!= null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LianXiPiyueActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        if (view_back_!= null) {
            view_back_.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LianXiPiyueActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        // Called last, after every field is assigned and every present button has its listener.
        initAfterViews();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<LianXiPiyueActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, LianXiPiyueActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch preference: support fragment (without lastOptions), then platform fragment,
            // then an Activity context.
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
                        // No Activity to return a result to, so requestCode is ignored and the
                        // activity is started plainly.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the builder's context.
            return new PostActivityStarter(context);
        }

    }

}
