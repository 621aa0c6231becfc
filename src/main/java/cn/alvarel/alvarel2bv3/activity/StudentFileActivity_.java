/*
 * Subclass that binds the StudentFileActivity view fields and click handlers and then calls its
 * init. onCreate installs this instance's notifier while registering itself as a listener, then
 * restores the previous notifier and sets the layout. Each setContentView override then fires
 * onViewChanged, which looks up every view by id, attaches the shared click handler and finally
 * calls init. The nested IntentBuilder builds intents that target this subclass and starts them
 * from a fragment, an activity or a plain context.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StudentFileActivity_
        extends StudentFileActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so the registration in
        // init_ lands on this instance's notifier; the earlier one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the notifier is restored still notifies this instance, because
        // setContentView uses the field directly. That triggers onViewChanged and therefore init.
        setContentView(R.layout.activity_student_file);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected view type is trusted, and a mismatch only fails
        // where the result is used.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every way of setting content re-runs onViewChanged, which rebinds the fields and calls
        // init again.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams dataModel) {
        super.setContentView(view, dataModel);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static StudentFileActivity_.IntentBuilder intentBuilder(Context context) {
        return new StudentFileActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned before init runs at the end, because init immediately uses
        // stateView, indicator and viewPager.
        this.stateView = (MultiStateView) hasViews.internalFindViewById(R.id.student_file_mv);
        this.avatarView = (SimpleDraweeView) hasViews.internalFindViewById(R.id.stu_file_dv);
        this.stuNoText = (TextView) hasViews.internalFindViewById(R.id.stu_file_stu_no_tv);
        this.nameText = (TextView) hasViews.internalFindViewById(R.id.stu_file_stu_name_tv);
        this.classText = (TextView) hasViews.internalFindViewById(R.id.stu_file_stu_class_tv);
        this.oneQingjiaCountText = (TextView) hasViews.internalFindViewById(R.id.one_qingjia_count_tv);
        this.twoQingjiaCountText = (TextView) hasViews.internalFindViewById(R.id.two_qingjia_count_tv);
        this.drawerLayout = (DrawerLayout) hasViews.internalFindViewById(R.id.stu_file_draw_view);
        this.recycler = (RecyclerView) hasViews.internalFindViewById(R.id.tizhi_recycler);
        this.indicator = (TabPageIndicator) hasViews.internalFindViewById(R.id.indicator);
        this.viewPager = (NoScrollViewPager) hasViews.internalFindViewById(R.id.viewpager);
        this.leaveLayout = (LinearLayout) hasViews.internalFindViewById(R.id.stu_leave_lt);
        this.leaveNoText = (TextView) hasViews.internalFindViewById(R.id.leave_no_tv);
        this.noInfoText = (TextView) hasViews.internalFindViewById(R.id.student_no_info_tv);
        this.infoLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.student_info_lt);
        View view0 = hasViews.internalFindViewById(R.id.xueji_ka_lt);
        View view1 = hasViews.internalFindViewById(R.id.su_zhi_bao_gao_dan);
        View view2 = hasViews.internalFindViewById(R.id.ge_xing_fa_zhan_ji_lu);
        // Listeners are attached only for ids found in the current layout; a missing view is
        // skipped rather than failing.
        if (view0 != null) {
            view0.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // All three views share one handler, which tells them apart by view
                            // id.
                            StudentFileActivity_.this.onViewClick(view);
                        }
                    }
            );
        }
        if (view1 != null) {
            view1.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StudentFileActivity_.this.onViewClick(view);
                        }
                    }
            );
        }
        if (view2 != null) {
            view2.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StudentFileActivity_.this.onViewClick(view);
                        }
                    }
            );
        }
        init();
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<StudentFileActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, StudentFileActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chooses where to start: support fragment first, then platform fragment, then an
            // Activity context. Any other context falls back to startActivity, which cannot return
            // a result.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            // Returned so the caller can chain follow-up calls on the same context.
            return new PostActivityStarter(context);
        }

    }

}
