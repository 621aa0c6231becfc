/*
 * Binds the four views of the answer-sheet detail screen onto its superclass and then runs
 * setupDetail. onCreate installs this activity's notifier and registers the activity with it. It
 * then runs the superclass onCreate, restores the previous notifier and sets the layout. That last
 * step fires onViewChanged through the overridden setContentView. The static intentBuilder factory
 * returns a builder targeting this class, and its startForResult chooses which component does the
 * launch.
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeTangFinishDetailActivity_ extends KeTangFinishDetailActivity
        implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    // region 父类方法重写
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap has to precede init_, because registration is a static call that attaches to
        // whichever notifier is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored; the overridden setContentView still
        // notifies this activity through its own notifier field.
        setContentView(R.layout.activity_ketang_finish_detail);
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
    }

    // region 父类方法重写
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after the content is installed, so the lookups in onViewChanged
        // can find the views; each setContentView variant does the same.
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

    public static KeTangFinishDetailIntentBuilder intentBuilder(Context context) {

        // The builder's intent targets this class, so its onCreate and binding are the ones that
        // run.
        return new KeTangFinishDetailIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields whose ids are missing from the layout end up null, and setupDetail would then
        // fail when it uses them.
        userName = (TextView) hasViews.internalFindViewById(R.id.child_user);
        rateText = (TextView) hasViews.internalFindViewById(R.id.child_rate);
        answerList = (RecyclerView) hasViews.internalFindViewById(R.id.rv_list);
        picList = (RecyclerView) hasViews.internalFindViewById(R.id.rv_list_img);

        // setupDetail runs only after all four fields are assigned, since it reads the intent
        // extra and fills these views straight away.
        setupDetail();
    }

    public static class KeTangFinishDetailIntentBuilder
            extends ActivityIntentBuilder<KeTangFinishDetailIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public KeTangFinishDetailIntentBuilder(Context context) {
            super(context, KeTangFinishDetailActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment is tried first, then a platform fragment, then the context. A
            // non-activity context starts the activity without delivering a result.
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
