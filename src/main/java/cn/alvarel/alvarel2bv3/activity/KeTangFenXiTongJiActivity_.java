/*
 * Binds the statistics screen's top bar, tab strip and pager onto its superclass, and reads the
 * launch extras before any view exists. onCreate installs this activity's notifier. init_ then
 * registers the activity and calls setupViewPager, so readExtras runs before super.onCreate and
 * before the layout is set. Setting the layout triggers onViewChanged, which looks up the five
 * views and then calls setupViews. setIntent is overridden so that a replacement intent runs
 * readExtras again.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeTangFenXiTongJiActivity_ extends KeTangFenXiTongJiActivity
        implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    // region 父类方法重写
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in first so the registration inside init_ attaches to this
        // activity's notifier; it is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_ketangfenxi_tongji_layout);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
    // endregion 父类方法重写

    /**
     * 变化通知程序绑定的捷径。
     *
     * @param savedInstanceState
     *     被储存的状态
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Reading extras here, ahead of super.onCreate and the layout, means the values are
        // already set when setupViews runs from onViewChanged.
        setupViewPager();
    }

    // region 父类方法重写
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

    // endregion 父类方法重写

    public static KeTangFenXiTongJiIntentBuilder intent(Context context) {

        // Returns a builder whose intent targets this class, not the superclass.
        return new KeTangFenXiTongJiIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the id is absent from the layout; the fields are assigned
        // regardless.
        rightIcon = (IconTextView) hasViews.internalFindViewById(R.id.topbar_right_icon);
        leftIcon = (IconTextView) hasViews.internalFindViewById(R.id.topbar_left_icon);
        tabLayout = (TabLayout) hasViews.internalFindViewById(R.id.tabLayout);
        centerTitle = (IconTextView) hasViews.internalFindViewById(R.id.topbar_center_title);
        viewPager = (ViewPager) hasViews.internalFindViewById(R.id.viewpager);

        // setupViews runs only after all five fields are assigned, so it can use tabLayout and
        // viewPager together.
        setupViews();
    }

    private void setupViewPager() {
        getIntent().getExtras();
        // readExtras works on whatever getIntent returns at this moment, which is why setIntent
        // calls this method again after replacing the intent.
        readExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // super.setIntent must come first so that readExtras sees the new intent. Only the extras
        // are read again here; the views are not rebound.
        super.setIntent(newIntent);
        setupViewPager();
    }

    public static class KeTangFenXiTongJiIntentBuilder
            extends ActivityIntentBuilder<KeTangFenXiTongJiIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public KeTangFenXiTongJiIntentBuilder(Context context) {
            super(context, KeTangFenXiTongJiActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragments are tried before the context. Only the fragment and activity branches
            // start the activity for a result; a non-activity context starts it without a request
            // code.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
