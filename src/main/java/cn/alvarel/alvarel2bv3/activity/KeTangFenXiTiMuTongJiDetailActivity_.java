/*
 * Binds the views and click handlers of the question-statistics detail screen onto its superclass,
 * and supplies a builder for launching it. onCreate swaps in this activity's OnViewChangedNotifier
 * and registers itself with it. It then runs the superclass onCreate, restores the previous
 * notifier and sets the layout. The overridden setContentView fires notifyViewChanged, which calls
 * onViewChanged to look up every view field by id. Both expandable rows send their clicks to a,
 * and afterViews runs only after all fields are assigned. The nested builder launches the activity
 * from a support fragment, a platform fragment, an activity or a plain context, in that order of
 * preference.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.HtmlWrapWebView;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeTangFenXiTiMuTongJiDetailActivity_ extends KeTangFenXiTiMuTongJiDetailActivity
        implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    // region 父类方法重写
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so that the static registerOnViewChangedListener
        // call attaches this activity to its own notifier rather than to whichever notifier was
        // current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back after super.onCreate means later static registrations
        // go to that notifier, not to this activity's.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, after registration, so the notification fired by the overridden
        // setContentView reaches onViewChanged.
        setContentView(R.layout.activity_ke_tang_fen_xi_ti_mu_tong_ji_detail);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong expected type fails with ClassCastException where the
        // caller assigns the result, not here; an id missing from the layout yields null.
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
        // Each setContentView variant notifies only after the superclass has installed the
        // content, so onViewChanged binds all fields again whenever the content view is replaced.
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

    public static KeTangFenXiTiMuTongJiDetailIntentBuilder intent(Context context) {

        return new KeTangFenXiTiMuTongJiDetailIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every field is assigned even when its id is absent from the current layout, in which
        // case the superclass sees null for that view.
        topbarCenterTitle = (IconTextView) hasViews.internalFindViewById(R.id.topbar_center_title);
        detailRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.detailRecycler);
        tvState = (TextView) hasViews.internalFindViewById(R.id.tv_state);
        recyclerImg = (RecyclerView) hasViews.internalFindViewById(R.id.recyclerImg);
        tiganRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.recycler_tigan);
        tvPercent = (TextView) hasViews.internalFindViewById(R.id.tv_percent);
        iconState = (IconTextView) hasViews.internalFindViewById(R.id.icon_state);
        zhaoguanti = (RelativeLayout) hasViews.internalFindViewById(R.id.linear_zgt);
        tvTitle = (TextView) hasViews.internalFindViewById(R.id.tv_title);
        tvCorrectName = (TextView) hasViews.internalFindViewById(R.id.tv_correct_name);
        linearParseOpen = (LinearLayout) hasViews.internalFindViewById(R.id.linear_parse_open);
        iconParseState = (IconTextView) hasViews.internalFindViewById(R.id.icon_parse_state);
        tvParseState = (TextView) hasViews.internalFindViewById(R.id.tv_parse_state);
        linearOpen = (LinearLayout) hasViews.internalFindViewById(R.id.linear_open);
        xuanzetiRecyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recyclerView);
        tvContent = (HtmlWrapWebView) hasViews.internalFindViewById(R.id.tv_content);
        // lineParse and lineDetail take the inferred generic type of internalFindViewById, so no
        // cast is written for them.
        lineParse = hasViews.internalFindViewById(R.id.line_parse);
        lineDetail = hasViews.internalFindViewById(R.id.line_detail);
        tvParse = (HtmlWrapWebView) hasViews.internalFindViewById(R.id.tv_parse);

        // Without the null check, a layout lacking this row would make setOnClickListener throw
        // NullPointerException during binding.
        if (linearParseOpen != null) {
            linearParseOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeTangFenXiTiMuTongJiDetailActivity_.this.a(
                            view);
                }
            });
        }
        // This row uses the same handler as the parse row; the two clicks differ only in the view
        // passed to a.
        if (linearOpen != null) {
            linearOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeTangFenXiTiMuTongJiDetailActivity_.this.a(
                            view);
                }
            });
        }
        // afterViews runs only once every field above is assigned and both listeners are attached.
        afterViews();
    }

    public static class KeTangFenXiTiMuTongJiDetailIntentBuilder
            extends ActivityIntentBuilder<KeTangFenXiTiMuTongJiDetailIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public KeTangFenXiTiMuTongJiDetailIntentBuilder(Context context) {
            super(context, KeTangFenXiTiMuTongJiDetailActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is preferred, then the platform fragment, then the context.
            // With a plain context the activity is started without a request code, so requestCode
            // has no effect in that branch.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            // The returned starter wraps the builder's original context, whichever branch did the
            // launch.
            return new PostActivityStarter(context);
        }

    }

}
