/*
 * Binds KeTangDetActivity's annotated view fields through AndroidAnnotations. onCreate makes this
 * instance's OnViewChangedNotifier current while init_ registers the activity on it, then restores
 * the previous notifier and sets activity_ketang_det. Each setContentView overload then notifies,
 * which calls onViewChanged to fill the nine view fields and run initViews. KeTangDetIntentBuilder
 * creates intents aimed at this subclass and starts them for a result.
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
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeTangDetActivity_ extends KeTangDetActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // registerOnViewChangedListener in init_ targets whichever notifier is current, so this
        // swap is what links the activity to its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so the view fields, and with them initViews and its first
        // request, exist only from here on.
        setContentView(R.layout.activity_ketang_det);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        // Any content change re-binds the fields and runs initViews again, which re-reads the
        // intent and posts another loadQuestion.
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // T comes from the assignment; a view of another type throws ClassCastException, and a
        // missing id returns null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static KeTangDetIntentBuilder intentBuilder(Context context)
    {
        return new KeTangDetIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // All nine fields must be set before initViews, which uses stateRoot and detTipsRoot at
        // once.
        webView = (WebView)hasViews.internalFindViewById(R.id.item_webview);
        stateRoot = (RelativeLayout)hasViews.internalFindViewById(R.id.state_root);
        stateIcon = (IconTextView)hasViews.internalFindViewById(R.id.state_icon);
        stateText = (TextView)hasViews.internalFindViewById(R.id.state_tv);
        detTips = (TextView)hasViews.internalFindViewById(R.id.det_tips);
        detTipsRoot = (RelativeLayout)hasViews.internalFindViewById(R.id.det_tips_root);
        rightRv = (RecyclerView)hasViews.internalFindViewById(R.id.right_rv);
        notRightRv = (RecyclerView)hasViews.internalFindViewById(R.id.not_right_rv);
        notAnsRv = (RecyclerView)hasViews.internalFindViewById(R.id.not_ans_rv);
        initViews();
    }

    public static class KeTangDetIntentBuilder extends ActivityIntentBuilder<KeTangDetIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        @Override
        public PostActivityStarter startForResult(int i)
        {
            // The order tried is support fragment, platform fragment, Activity, then plain
            // context. A plain context cannot return a result, so the request code is ignored
            // there.
            if (supportFragment != null)
                supportFragment.startActivityForResult(intent, i);
            else
            if (fragment != null)
                fragment.startActivityForResult(intent, i, lastOptions);
            else
            if (context instanceof Activity)
                ActivityCompat.startActivityForResult((Activity)context, intent, i, lastOptions);
            else
                context.startActivity(intent, lastOptions);
            return new PostActivityStarter(context);
        }

        public KeTangDetIntentBuilder(Context context)
        {
            // The intent targets this binding subclass, so the annotated fields get filled.
            super(context, KeTangDetActivity_.class);
        }
    }

}
