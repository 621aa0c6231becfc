/*
 * Binds DaoXueCenterActivity to its views and provides an intent builder for it. onCreate puts
 * this instance's notifier in place while registering itself as a listener, restores the previous
 * notifier, then sets the layout. Every setContentView overload notifies the listener, and
 * onViewChanged looks up each view by id into the parent's fields before calling initViews.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DaoXueCenterActivity_ extends DaoXueCenterActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ land on this instance's notifier; the previous
        // notifier is restored afterwards so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after the restore and triggers notifyViewChanged, which runs onViewChanged and
        // then initViews.
        setContentView(R.layout.activity_daoxue_center);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast to the caller's requested type is unchecked; a wrong type fails only where the
        // result is used.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each content change rebinds all fields to the new view tree and runs initViews again.
     */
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

    /**
     * Returns a builder that targets this subclass, so the bound fields get populated when the
     * activity starts.
     */
    public static DaoXueCenterIntentBuilder intent(Context context) {
        return new DaoXueCenterIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned before initViews because initViews and the methods it calls use them
        // right away.
        typeGroup = (RadioGroup) hasViews.internalFindViewById(R.id.rg_list);
        renkeButton = (RadioButton) hasViews.internalFindViewById(R.id.rb_renke);
        beikeButton = (RadioButton) hasViews.internalFindViewById(R.id.rb_beike);
        subjectList = (RecyclerView) hasViews.internalFindViewById(R.id.rv_list_subject);
        gradeList = (RecyclerView) hasViews.internalFindViewById(R.id.rv_list_grade);
        classList = (RecyclerView) hasViews.internalFindViewById(R.id.rv_list_class);
        specialList = (RecyclerView) hasViews.internalFindViewById(R.id.rv_list_special);
        indexStateView = (MultiStateView) hasViews.internalFindViewById(R.id.daoxue_list_index_mv);
        mainStateView = (MultiStateView) hasViews.internalFindViewById(R.id.msv_status_main);
        refreshLayout = (MaterialRefreshLayout) hasViews.internalFindViewById(R.id.daoxue_list_class_refresh);
        lineView = hasViews.internalFindViewById(R.id.line_view);
        initViews();
    }

    public static class DaoXueCenterIntentBuilder extends ActivityIntentBuilder<DaoXueCenterIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public DaoXueCenterIntentBuilder(Context context) {
            super(context, DaoXueCenterActivity_.class);
        }


        /**
         * Launches through the support fragment first, then the platform fragment, then
         * ActivityCompat for an Activity context. Any other context falls back to startActivity,
         * which takes no request code, so no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }

            return new PostActivityStarter(context);
        }
    }

}
