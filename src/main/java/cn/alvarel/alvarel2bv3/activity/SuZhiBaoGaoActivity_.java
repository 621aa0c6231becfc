/*
 * Subclass of the report activity that looks up its views, wires the two tab clicks and then calls
 * initViews once the layout is set. onCreate routes listener registration to this instance's
 * notifier, runs the parent's onCreate and sets the layout; each setContentView overload then
 * fires onViewChanged. IntentBuilder starts this subclass, picking a fragment, an activity or a
 * plain context as the launcher.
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
import android.webkit.WebView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SuZhiBaoGaoActivity_
    extends SuZhiBaoGaoActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during init_; each setContentView call notifies it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The static notifier is swapped so init_ registers this activity on its own notifier, and
     * restored afterwards. setContentView comes last, so onViewChanged and initViews run after the
     * parent's onCreate has set semester.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_su_zhi_bao_gao_dan);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every setContentView overload notifies, so views are looked up again whenever the content is
     * replaced.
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
     * Entry point for building an Intent that targets this subclass.
     */
    public static SuZhiBaoGaoActivity_.IntentBuilder intent(Context context) {
        return new SuZhiBaoGaoActivity_.IntentBuilder(context);
    }

    /**
     * Assigns the view fields first because initViews, called last, uses them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        leftTab = ((TextView) hasViews.internalFindViewById(R.id.left_name));
        rightTab = ((TextView) hasViews.internalFindViewById(R.id.right_name));
        reportWebView = ((WebView) hasViews.internalFindViewById(R.id.webview));
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.stu_file_draw_view));
        termRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.tizhi_recycler));
        // Click listeners are added only when the layout holds the view, so a missing id leaves
        // the field null without failing here.
        if (leftTab!= null) {
            leftTab.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onTabClick(view);
                }

            });
        }
        if (rightTab!= null) {
            rightTab.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onTabClick(view);
                }

            });
        }
        initViews();
    }

    /**
     * Builds the Intent for this subclass and chooses who starts it.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<SuZhiBaoGaoActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, SuZhiBaoGaoActivity_.class);
        }

        /**
         * Launcher precedence: support fragment, then platform fragment, then an Activity context;
         * any other context starts the screen with no result, so requestCode is dropped.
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

}
