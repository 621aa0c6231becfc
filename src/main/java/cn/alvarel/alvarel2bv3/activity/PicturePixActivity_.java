/*
 * Extends PicturePixActivity to bind its layout views and click handlers once the content view is
 * set. onCreate makes this instance's OnViewChangedNotifier the current one while init_ and the
 * parent's onCreate run, so the activity registers itself as a listener on it. It then restores
 * the previous notifier and sets the activity_picture_pix layout. Each setContentView overload
 * passes the new content to the notifier, which calls onViewChanged to look up views by id, attach
 * onButtonClick to four buttons and then call initViews. The nested IntentBuilder_ builds intents
 * that target this subclass.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PicturePixActivity_ extends PicturePixActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; listeners registered while it is current hear about every
     * content change made through the setContentView overloads below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap init_ and super.onCreate, because registration goes to whichever
        // notifier is current; restoring the previous one afterwards leaves other instances'
        // notifiers as they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set only after the notifier is restored; this call triggers onViewChanged, so the view
        // fields stay null until here.
        setContentView(R.layout.activity_picture_pix);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a mismatched view type fails with ClassCastException where the
        // result is assigned.
        return ((T)(findViewById(id)));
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
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The five fields are assigned without null checks, so a layout lacking one of these ids
        // leaves that field null, while the button lookups below are guarded.
        imageView = ((ImageView) (hasViews.internalFindViewById(R.id.image)));
        bottomState = ((RelativeLayout) (hasViews.internalFindViewById(R.id.bottom_state)));
        speedLayout = ((LinearLayout) (hasViews.internalFindViewById(R.id.linear_speed)));
        progressBar = ((ProgressBar) (hasViews.internalFindViewById(R.id.my_progress)));
        progressText = ((TextView) (hasViews.internalFindViewById(R.id.tv_progress)));
        View view = hasViews.internalFindViewById(R.id.cancel);
        View view1 = hasViews.internalFindViewById(R.id.re_photo);
        View view2 = hasViews.internalFindViewById(R.id.go_photo);
        View view3 = hasViews.internalFindViewById(R.id.finish);
        // All four buttons share onButtonClick, which has to tell them apart by the clicked view;
        // a button missing from the layout is skipped instead of failing.
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onButtonClick(view);
                }

            }
);
        }
        if (view1 != null) {
            view1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onButtonClick(view);
                }

            }
);
        }
        if (view2 != null) {
            view2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onButtonClick(view);
                }

            }
);
        }
        if (view3 != null) {
            view3.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onButtonClick(view);
                }

            }
);
        }
        // Runs last so initViews sees every field and listener bound above.
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.support.v4.app.Fragment supportFragment;
        private android.app.Fragment fragment;

        /**
         * Picks the launcher in this order: support fragment, framework fragment, then an Activity
         * context. A non-Activity context falls back to startActivity, so requestCode is dropped
         * and no result comes back. The support-fragment path passes no options.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof android.app.Activity) {
                        ActivityCompat.startActivityForResult(((android.app.Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_(Context context) {
            super(context, PicturePixActivity_.class);
        }

    }

}
