/*
 * Wraps AnnouncementListActivity with view binding and a way to start it, using the
 * activity_announcement layout. Registration happens through a temporarily installed
 * OnViewChangedNotifier during onCreate, and the layout is set afterwards. Every setContentView
 * variant then fires onViewChanged, which binds the top-bar icon and title fields and calls
 * setupFunction. The nested builder opens the screen from a Context or a Fragment.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnnouncementListActivity_
    extends AnnouncementListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_ register this instance with its own notifier. Restoring the
        // previous one afterwards keeps the static state as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here is what triggers view binding and setupFunction.
        setContentView(R.layout.activity_announcement);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The generic cast is unchecked, so a mismatched view type surfaces as ClassCastException
        // where the field is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so a replaced content view is bound again and setupFunction
        // runs again.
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

    public static AnnouncementListActivity_ .AnnouncementListActivityIntentBuilder intentBuilder(Context context) {
        return new AnnouncementListActivity_ .AnnouncementListActivityIntentBuilder(context);
    }

    public static AnnouncementListActivity_ .AnnouncementListActivityIntentBuilder intentBuilder(Fragment fragment) {
        return new AnnouncementListActivity_ .AnnouncementListActivityIntentBuilder(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both top-bar fields are bound before setupFunction is called, so it can rely on them.
        rightIcon = ((IconTextView) hasViews.internalFindViewById(R.id.topbar_right_icon));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.topbar_center_title));
        setupFunction();
    }

    public static class AnnouncementListActivityIntentBuilder
        extends ActivityIntentBuilder<AnnouncementListActivity_.AnnouncementListActivityIntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public AnnouncementListActivityIntentBuilder(Context context) {
            super(context, AnnouncementListActivity_.class);
        }

        public AnnouncementListActivityIntentBuilder(Fragment fragment) {
            // The fragment's host activity is the context, and the fragment is kept so that a
            // result can be returned to it.
            super(fragment.getActivity(), AnnouncementListActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The order is support fragment, platform fragment, Activity via ActivityCompat, and
            // finally a plain start for any other Context, which gets no result.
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
