/*
 * Subclass that does the view binding and click wiring for the announcement activity. onCreate
 * installs its own notifier around super.onCreate and then sets the layout. Each setContentView
 * fires that notifier, which calls onViewChanged to look up the views, attach click listeners that
 * forward to onClickView, and finally run initViews. A nested builder launches the activity for a
 * result.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClassAnnouncementActivity_
        extends ClassAnnouncementActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration in init_ go to it; the
        // previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the content triggers notifyViewChanged and therefore onViewChanged, so the views
        // are bound only from here on.
        setContentView(R.layout.activity_calss_announcement);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a wrong type argument surfaces as a ClassCastException where the caller
        // assigns the result.
        return ((T) findViewById(id));
    }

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

    public static ActivityBuilder intent(Context context) {
        return new ActivityBuilder(context);
    }

    public static class ActivityBuilder
            extends ActivityIntentBuilder<ActivityBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ActivityBuilder(Context context) {
            super(context, ClassAnnouncementActivity_.class);
        }

        /**
         * Starts through the support fragment, then the framework fragment, then the activity. A
         * plain Context cannot receive results, so it falls back to startActivity.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is reassigned on every content change; an id missing from the layout gives
        // null, and that view's listener is then skipped.
        etContent = ((EditText) hasViews.internalFindViewById(R.id.et_content));
        imageView = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.iv_img));
        classNameView = ((TextView) hasViews.internalFindViewById(R.id.tv_class_name));
        timeView = ((TextView) hasViews.internalFindViewById(R.id.tv_time));
        deleteButton = ((IconTextView) hasViews.internalFindViewById(R.id.itv_delet_btn));
        classSelectLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.rl_select_calss));
        // The time row is used only to attach a listener, so it has no field in the parent class.
        View view_rl_select_time = hasViews.internalFindViewById(R.id.rl_select_time);
        if (imageView!= null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClassAnnouncementActivity_.this.onClickView(view);
                }
            });
        }
        if (classSelectLayout!= null) {
            classSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClassAnnouncementActivity_.this.onClickView(view);
                }
            });
        }
        if (view_rl_select_time!= null) {
            view_rl_select_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClassAnnouncementActivity_.this.onClickView(view);
                }
            });
        }
        if (deleteButton!= null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClassAnnouncementActivity_.this.onClickView(view);
                }
            });
        }
        // initViews runs last so that all fields and listeners are already in place when it uses
        // them.
        initViews();
    }

}
