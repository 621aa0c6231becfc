/*
 * Runs the view binding and startup for the annotated PhotoPagerActivity. During onCreate it
 * registers itself for view-change notifications, then sets the activity_photoview layout. Each
 * setContentView then fills viewPager and picCountText by id and runs initView. The static intent
 * methods return an IntentBuilder bound to a Context, a framework Fragment or a support Fragment.
 * That builder targets this subclass, since only this subclass performs the binding.
 */
package cn.alvarel.alvarel2bv3.photopick;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoPagerActivity_
    extends PhotoPagerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The notifier owned by this activity. Every setContentView override fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is installed while init_ and super.onCreate run, so the
        // registration in init_ lands on onViewChangedNotifier_. The caller's previous notifier is
        // put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate. Its override notifies the listener, so onViewChanged and
        // initView run only once the layout exists. Any later setContentView call would run them
        // again.
        setContentView(R.layout.activity_photoview);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, and T is inferred from what the caller assigns to.
        return ((T) findViewById(id));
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
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PhotoPagerActivity_ .IntentBuilder intent(Context context) {
        return new PhotoPagerActivity_ .IntentBuilder(context);
    }

    public static PhotoPagerActivity_ .IntentBuilder intent(Fragment fragment) {
        return new PhotoPagerActivity_ .IntentBuilder(fragment);
    }

    public static PhotoPagerActivity_ .IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new PhotoPagerActivity_ .IntentBuilder(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up the two view fields by id before initView, which depends on them.
        viewPager = ((HackyViewPager) hasViews.internalFindViewById(R.id.photo_view_pager));
        picCountText = ((TextView) hasViews.internalFindViewById(R.id.pic_count_tv));
        initView();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<PhotoPagerActivity_ .IntentBuilder>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public IntentBuilder(Context context) {
            super(context, PhotoPagerActivity_ .class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), PhotoPagerActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), PhotoPagerActivity_ .class);
            supportFragment_ = supportFragment;
        }

        /**
         * Launches through the support fragment first, then the framework fragment, so the result
         * goes back to that fragment. Otherwise an Activity context starts for result. Any other
         * context falls back to a plain startActivity, where requestCode has no effect.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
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
