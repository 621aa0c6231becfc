/*
 * Subclass of ReleaseWeiKeChengActivity that assigns its view fields once a layout is set and
 * offers a builder for launching it. onCreate makes this activity's notifier current while
 * registering itself and running the parent's onCreate, restores the previous notifier, then sets
 * the layout. Each setContentView override notifies listeners, so onViewChanged assigns the ten
 * view fields and calls init. Callers start the screen through intent(context), which returns an
 * intentBuilder aimed at this class; its startForResult picks how to launch.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReleaseWeiKeChengActivity_ extends ReleaseWeiKeChengActivity
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ targets the current notifier, so the swap keeps this listener on
        // this activity's notifier and the restore leaves the shared one as before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate returns, and this call goes through the
        // override below, which triggers onViewChanged.
        setContentView(R.layout.activity_release_wkc);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {return ((T) findViewById(id));}

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns a fresh builder each call; the target class is fixed by the builder's constructor.
     */
    public static intentBuilder intent(Context context) {
        return new intentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view absent from the layout leaves its field null, and no lookup here checks for that.
        coverView = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.release_wkc_iv));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.release_wkc_title));
        numTitleView = ((TextView) hasViews.internalFindViewById(R.id.release_wkc_num_title));
        contentImageView = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.release_wkc_iv_content));
        releaseButton = ((TextView) hasViews.internalFindViewById(R.id.btn_release));
        titleTextView = ((TextView) hasViews.internalFindViewById(R.id.release_wkc_title_tv));
        questionNumView = ((TextView) hasViews.internalFindViewById(R.id.tv_question_num));
        reloadButton = ((TextView) hasViews.internalFindViewById(R.id.tv_relaod));
        videoStartView = ((ImageView) hasViews.internalFindViewById(R.id.tv_video_start));
        videoBgView = ((ImageView) hasViews.internalFindViewById(R.id.iv_video_bg));
        // init runs after all ten fields are assigned, so it can rely on them being looked up.
        init();
    }

    public static class intentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<intentBuilder>
    {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public intentBuilder(Context context) {
            super(context, ReleaseWeiKeChengActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                // Unlike the other branches, this call passes no lastOptions.
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so requestCode is
                        // dropped on this path.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Every branch returns a new PostActivityStarter wrapping the builder's context.
            return (new PostActivityStarter(context));
        }

    }

}
