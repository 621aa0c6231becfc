/*
 * Binds the image-picking screen's views for ImgChooseActivity, hooks up its click handlers, and
 * then calls init. onCreate registers this object with its own notifier during the parent's
 * onCreate, restores the previous notifier, and inflates activity_img_choose, which fires
 * onViewChanged. That callback looks up the recycler, the album label and the top-bar icon,
 * attaches one click listener each to those two and to the preview view, and finally calls init.
 * IntentBuilder_ targets this class and chooses how a result-returning launch is made.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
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

public final class ImgChooseActivity_ extends ImgChooseActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier first lets init_ register with it; the old notifier comes back
        // once the parent's onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is inflated only after the parent's onCreate, so the bound fields and
        // listeners appear at this point.
        setContentView(R.layout.activity_img_choose);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a view of another type fails with ClassCastException when assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView call reruns onViewChanged, so fields are rebound and fresh listeners
        // are attached each time.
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

    public static ImgChooseActivity_.IntentBuilder_ intent(Context context) {
        return new ImgChooseActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.img_recycler));
        albumTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_album_ar));
        topbarRightIcon = ((IconTextView) hasViews.internalFindViewById(R.id.topbar_right_icon));
        // The preview view lives only in a local because it needs a click listener but no field.
        View view_tv_preview = hasViews.internalFindViewById(R.id.tv_preview);
        // findViewById yields null for ids absent from the layout, so each listener is attached
        // only when its view exists.
        if (albumTextView!= null) {
            albumTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // All three clickable views share onViewClick, which has to tell them apart
                    // from the view it receives, for example by its id.
                    ImgChooseActivity_.this.onViewClick(view);
                }

            });
        }
        if (topbarRightIcon!= null) {
            topbarRightIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImgChooseActivity_.this.onViewClick(view);
                }

            });
        }
        if (view_tv_preview!= null) {
            view_tv_preview.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImgChooseActivity_.this.onViewClick(view);
                }

            });
        }
        // init runs after the fields and listeners are in place.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ImgChooseActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, ImgChooseActivity_.class);
        }

        /**
         * Tries the support fragment first, then the framework fragment, then an Activity context;
         * only the last two pass lastOptions along.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            }
            else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain context cannot deliver a result, so requestCode is dropped here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
