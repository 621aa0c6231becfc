/*
 * Extends GongGaoDetailActivity to bind its view fields and to start it through an intent builder.
 * onCreate swaps in this instance's notifier around init_ and super.onCreate, so the listener
 * registers there, then restores the previous notifier. The setContentView that follows fires
 * onViewChanged, which looks up every annotated view and calls initViews. Views are therefore
 * ready before initViews runs.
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
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GongGaoDetailActivity_
    extends GongGaoDetailActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so it can be restored once registration is done, so other
        // screens created later do not report to this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so onViewChanged finds inflated views;
        // findViewById returns null before a layout is set.
        setContentView(R.layout.activity_gonggao_detail);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails later with a
        // ClassCastException where the result is used.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so setting a layout again rebinds the fields and
        // runs initViews a second time.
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

    /**
     * Entry point for launching this screen; the caller adds the notice_id, publish_type and
     * class_id extras that initViews reads.
     */
    public static GongGaoDetailActivity_.GongGaoDetailIntentBuilder intent(Context context) {
        return new GongGaoDetailActivity_.GongGaoDetailIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        multiStateView = ((MultiStateView) hasViews.internalFindViewById(R.id.lianxi_index_mv));
        headView = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.sdv_head_view));
        contentImageView = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.sdv_content_img));
        userNameView = ((TextView) hasViews.internalFindViewById(R.id.tv_user_name));
        deleteView = ((TextView) hasViews.internalFindViewById(R.id.tv_delet_btn));
        contentView = ((TextView) hasViews.internalFindViewById(R.id.tv_content));
        timeView = ((TextView) hasViews.internalFindViewById(R.id.tv_time));
        classNameView = ((TextView) hasViews.internalFindViewById(R.id.tv_class_name));
        // initViews runs last, because its listener setup and loadDetail rely on the fields
        // assigned above.
        initViews();
    }

    public static class GongGaoDetailIntentBuilder
        extends ActivityIntentBuilder<GongGaoDetailActivity_.GongGaoDetailIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public GongGaoDetailIntentBuilder(Context context) {
            super(context, GongGaoDetailActivity_.class);
        }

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

}
