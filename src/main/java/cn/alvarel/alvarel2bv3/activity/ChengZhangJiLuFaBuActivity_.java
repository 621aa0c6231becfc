/*
 * Subclass of ChengZhangJiLuFaBuActivity that binds its views and click handlers at runtime
 * through the AndroidAnnotations view-change mechanism. onCreate installs its own notifier while
 * registering itself, restores the previous one, then sets the layout. That fires onViewChanged,
 * which looks up the views, routes four clickable ids to onClick5 and calls initData once
 * everything is bound. The nested IntentBuilder starts the activity and chooses how a
 * result-returning launch is dispatched.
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
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChengZhangJiLuFaBuActivity_ extends ChengZhangJiLuFaBuActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping notifiers makes the registration inside init_ land on this instance's notifier;
        // the previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here fires onViewChanged through the overridden setContentView, so initData
        // runs at this point with views bound.
        setContentView(R.layout.activity_czjl_fabu);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a mismatched view type fails with ClassCastException where the result is
        // assigned.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after each overload means any later setContentView call rebinds every field
        // and listener.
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

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Missing ids leave fields null; only the click listeners below are guarded against null
        // views.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_list));
        countText = ((TextView) hasViews.internalFindViewById(R.id.tv_num));
        tagText = ((TextView) hasViews.internalFindViewById(R.id.tvBiaoQian));
        tagIcon = ((IconTextView) hasViews.internalFindViewById(R.id.biaoqian_icon));
        countIcon = ((IconTextView) hasViews.internalFindViewById(R.id.tv_num_icon));
        inputEdit = ((EditText) hasViews.internalFindViewById(R.id.etInput));
        View view_iconImg = hasViews.internalFindViewById(R.id.iconImg);
        View view_iconBiaoQian = hasViews.internalFindViewById(R.id.iconBiaoqian);
        View view_iconStudent = hasViews.internalFindViewById(R.id.iconstudent);
        View view_topbar_right_icon = hasViews.internalFindViewById(R.id.topbar_right_icon);

        // Every clickable view goes to onClick5, which switches on the view id to pick the action.
        if (view_iconImg != null) {
            view_iconImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChengZhangJiLuFaBuActivity_.this.onClick5(view);
                }
            });
        }
        if (view_iconBiaoQian != null) {
            view_iconBiaoQian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChengZhangJiLuFaBuActivity_.this.onClick5(view);
                }
            });
        }
        if (view_iconStudent != null) {
            view_iconStudent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChengZhangJiLuFaBuActivity_.this.onClick5(view);
                }
            });
        }
        if (view_topbar_right_icon != null) {
            view_topbar_right_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChengZhangJiLuFaBuActivity_.this.onClick5(view);
                }
            });
        }
        // Runs last because initData reads the intent and sets up the top bar and the grid, which
        // needs the recycler bound above.
        initData();
    }

    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ChengZhangJiLuFaBuActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Support fragment first, then framework fragment, then an Activity context; a plain
            // Context cannot get a result back, so it uses startActivity and the request code is
            // lost.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the launching context for follow-up calls after the start.
            return new PostActivityStarter(context);
        }

    }

}
