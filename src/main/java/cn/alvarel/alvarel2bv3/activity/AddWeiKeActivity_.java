/*
 * Wraps AddWeiKeActivity with view binding and a way to start it. onCreate registers this instance
 * with its own OnViewChangedNotifier, runs the parent onCreate, then sets the layout. Each
 * setContentView overload notifies the listener, and onViewChanged then looks up each view by id
 * into the parent's fields before calling setupViews. The nested builder starts the activity from
 * a Context or a Fragment.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddWeiKeActivity_
    extends AddWeiKeActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in around init_ so registration lands in this instance's
        // notifier. It is then restored so that other instances are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout after super.onCreate triggers onViewChanged, so views are bound and
        // setupViews runs at this point.
        setContentView(R.layout.activity_add_weike);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast. A view of the wrong class fails with ClassCastException at the caller's
        // assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so the view fields are rebound and setupViews runs again
        // whenever the content view is replaced.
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

    public static AddWeiKeActivity_ .AddWeiKeActivityIntentBuilder intentBuilder(Context context) {
        return new AddWeiKeActivity_ .AddWeiKeActivityIntentBuilder(context);
    }

    public static AddWeiKeActivity_ .AddWeiKeActivityIntentBuilder intentBuilder(Fragment fragment) {
        return new AddWeiKeActivity_ .AddWeiKeActivityIntentBuilder(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All five fields must be assigned before setupViews, which uses them directly.
        questionNumText = ((TextView) hasViews.internalFindViewById(R.id.tv_question_num));
        videoStartButton = ((ImageView) hasViews.internalFindViewById(R.id.tv_video_start));
        videoPlayer = ((JCVideoPlayerStandard) hasViews.internalFindViewById(R.id.iv_video_bg));
        urlEdit = ((EditText) hasViews.internalFindViewById(R.id.et_url));
        videoContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.fl_video));
        setupViews();
    }

    public static class AddWeiKeActivityIntentBuilder
        extends ActivityIntentBuilder<AddWeiKeActivity_.AddWeiKeActivityIntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public AddWeiKeActivityIntentBuilder(Context context) {
            super(context, AddWeiKeActivity_.class);
        }

        public AddWeiKeActivityIntentBuilder(Fragment fragment) {
            // A Fragment start uses the fragment's host activity as the context for the intent.
            super(fragment.getActivity(), AddWeiKeActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Prefers the support fragment, then the platform fragment, then an Activity context,
            // so the result returns to whichever started it.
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
                        // A context that is not an Activity cannot receive a result, so the
                        // activity is started without a request code.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
