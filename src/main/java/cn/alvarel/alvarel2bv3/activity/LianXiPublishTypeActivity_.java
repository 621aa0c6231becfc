/*
 * Subclass of LianXiPublishTypeActivity that sets the activity_lianxi_publish_type layout and
 * binds three image views from it. It routes clicks on all three views to one handler and then
 * calls initTitle. onCreate makes this activity's notifier current while the superclass onCreate
 * runs, then restores the previous notifier and sets the layout. The setContentView overloads
 * notify that notifier, which triggers onViewChanged. A static intent method returns a builder for
 * launching the screen.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianXiPublishTypeActivity_
    extends LianXiPublishTypeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects this activity as its listener during onCreate and is notified by every
     * setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap means the registration made in init_ lands on this activity's notifier rather
        // than on whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the superclass onCreate has finished, so the bindings in
        // onViewChanged happen after that point.
        setContentView(R.layout.activity_lianxi_publish_type);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked, so a type mismatch shows up at the SimpleDraweeView casts in
        // onViewChanged.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView ensures the ids being looked up already exist in
        // the window.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The remaining overloads notify the same way, so any kind of content change triggers a
        // rebind.
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LianXiPublishTypeActivity_.LianXiPublishTypeIntentBuilder_ intent(Context context) {
        return new LianXiPublishTypeActivity_.LianXiPublishTypeIntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three views share one click handler, so onTypeClick receives the clicked view and
        // has to tell the three apart from it.
        nomalView = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.tv_nomal));
        timeView = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.tv_time));
        voiceView = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.tv_voice));
        // A view missing from the layout is skipped rather than failing, and it simply gets no
        // click listener.
        if (nomalView!= null) {
            nomalView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LianXiPublishTypeActivity_.this.onTypeClick(view);
                }

            }
            );
        }
        if (timeView!= null) {
            timeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LianXiPublishTypeActivity_.this.onTypeClick(view);
                }

            }
            );
        }
        if (voiceView!= null) {
            voiceView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LianXiPublishTypeActivity_.this.onTypeClick(view);
                }

            }
            );
        }
        // Runs after the listeners are attached, and again on each later setContentView call.
        initTitle();
    }

    public static class LianXiPublishTypeIntentBuilder_
        extends ActivityIntentBuilder<LianXiPublishTypeIntentBuilder_>
    {

        private android.support.v4.app.Fragment supportFragment;
        private android.app.Fragment fragment;

        public LianXiPublishTypeIntentBuilder_(Context context) {
            super(context, LianXiPublishTypeActivity_.class);
        }

        /**
         * Tries the support fragment, then the platform fragment, then an Activity context, and
         * falls back to a plain start that cannot return a result.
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
                        // Outside an Activity there is nobody to deliver a result to, so
                        // requestCode is ignored on this path.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
