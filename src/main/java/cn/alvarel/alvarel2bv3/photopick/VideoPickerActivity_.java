/*
 * Subclass of VideoPickerActivity that sets the activity_video_picker layout, binds the image
 * RecyclerView and provides an intent builder for starting it. onCreate registers this activity on
 * its own notifier, then sets the content view after the parent's onCreate. Each setContentView
 * override fires onViewChanged, which binds recyclerView and calls initViews. IntentBuilder can
 * start the activity from a context, a platform fragment or a support fragment, and sends any
 * result back to whichever one built it.
 */
package cn.alvarel.alvarel2bv3.photopick;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoPickerActivity_
    extends VideoPickerActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so initViews runs only once the parent's
        // onCreate has finished.
        setContentView(R.layout.activity_video_picker);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The activity's own window is searched, so lookups work as soon as a content view is set.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every way of setting content fires onViewChanged, so a later setContentView call rebinds
        // recyclerView and runs initViews again.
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

    public static VideoPickerActivity_ .IntentBuilder intent(Context context) {
        return new VideoPickerActivity_ .IntentBuilder(context);
    }

    public static VideoPickerActivity_ .IntentBuilder intent(Fragment fragment) {
        return new VideoPickerActivity_ .IntentBuilder(fragment);
    }

    public static VideoPickerActivity_ .IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new VideoPickerActivity_ .IntentBuilder(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.img_recycler));
        initViews();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<VideoPickerActivity_ .IntentBuilder>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public IntentBuilder(Context context) {
            super(context, VideoPickerActivity_ .class);
        }

        public IntentBuilder(Fragment fragment) {
            // The fragment's activity is used as the context, and the fragment itself is kept so
            // that results return to it.
            super(fragment.getActivity(), VideoPickerActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), VideoPickerActivity_ .class);
            supportFragment_ = supportFragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes precedence over a platform fragment, which takes precedence
            // over the context; only the platform fragment and Activity paths pass lastOptions
            // along with the request code.
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the
                        // request code is dropped and the activity is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
