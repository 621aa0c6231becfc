/*
 * Subclass of SportPublishActivity that looks up its views and offers a static intent builder. Its
 * onCreate makes this activity listen on its own notifier, runs the parent's onCreate, then
 * inflates the publish layout. Every setContentView overload then fires the notifier, which calls
 * onViewChanged. That method fills the parent's view fields by id and only then calls initView, so
 * initView can use all of them.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.switchbutton.SwitchButton;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SportPublishActivity_
    extends SportPublishActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Private per-activity notifier: only listeners registered while it is the active static
     * notifier hear this activity's view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the registration in init_ lands on it and not on
        // any outer one. The previous notifier is restored right after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored. The setContentView override below still notifies
        // onViewChangedNotifier_ directly, so view binding happens here.
        setContentView(R.layout.activity_sport_publish);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type decides T. A missing id gives null, and a
        // wrong view type fails with ClassCastException where the result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is active now, which onCreate has set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the parent has inflated the layout, so lookups in onViewChanged find
        // the new views. A later setContentView call rebinds every field and runs initView again.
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

    public static SportPublishActivity_.IntentBuilder intent(Context context) {
        return new SportPublishActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id must exist in activity_sport_publish with the cast type. Otherwise the field is
        // null or the cast throws before initView runs.
        this.addImg = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.add_img));
        this.titleEdit = ((EditText) hasViews.internalFindViewById(R.id.sport_publish_title));
        this.purposeEdit = ((EditText) hasViews.internalFindViewById(R.id.sport_publish_purpose));
        this.contentEdit = ((EditText) hasViews.internalFindViewById(R.id.sport_publish_content_et));
        this.imgList = ((RecyclerView) hasViews.internalFindViewById(R.id.sport_publish_imgs));
        this.kindText = ((TextView) hasViews.internalFindViewById(R.id.tv_activity_kind));
        this.objText = ((TextView) hasViews.internalFindViewById(R.id.tv_activity_obj));
        this.startTimeText = ((TextView) hasViews.internalFindViewById(R.id.tv_start_time));
        this.endTimeText = ((TextView) hasViews.internalFindViewById(R.id.tv_end_time));
        this.imgNumText = ((TextView) hasViews.internalFindViewById(R.id.img_num));
        this.startTimeLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.start_time));
        this.endTimeLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.end_time));
        this.addImgLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.linear_add_img));
        this.addImgRelative = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_add_img));
        this.kindLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.activity_kind));
        this.objLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.activity_obj));
        this.feedbackSwitch = ((SwitchButton) hasViews.internalFindViewById(R.id.activity_feedback));
        this.summarySwitch = ((SwitchButton) hasViews.internalFindViewById(R.id.teach_zongjie));
        this.commentSwitch = ((SwitchButton) hasViews.internalFindViewById(R.id.parent_comment));
        // Called last so that initView sees every field filled.
        initView();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<SportPublishActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, SportPublishActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the starter in order: support fragment, then framework fragment, then an
            // Activity context. A fragment that starts the activity gets the result in its own
            // onActivityResult.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context),intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive results, so requestCode
                        // is dropped and the activity is just started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so the caller can chain follow-up actions, such as transitions, on the same
            // context.
            return new PostActivityStarter(context);
        }

    }

}
