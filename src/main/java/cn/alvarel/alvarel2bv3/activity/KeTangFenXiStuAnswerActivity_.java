/*
 * Binds KeTangFenXiStuAnswerActivity's intent extras and views through AndroidAnnotations. Extras
 * come first: init_ registers the activity on this instance's notifier and calls loadAnswers,
 * which hands off to initExtras before super.onCreate runs, and setIntent repeats that for a later
 * intent. Views come second: setting activity_ketangfenxi_stuanswer_layout, or any later
 * setContentView, makes the notifier call onViewChanged, which looks up eleven views and then runs
 * initViews. The nested builder starts this subclass from a fragment, an activity or a plain
 * context.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeTangFenXiStuAnswerActivity_ extends KeTangFenXiStuAnswerActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The swap routes init_'s listener registration to this instance's notifier; the previous
        // notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here first triggers onViewChanged and initViews, after the extras
        // were read in init_.
        setContentView(cn.alvarel.alvarel2bv3.R.layout.activity_ketangfenxi_stuanswer_layout);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        // Every overload notifies, so replacing the content re-binds all eleven fields and runs
        // initViews again.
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
        // T comes from the assignment; a view of another type throws ClassCastException, and an
        // absent id yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read here, before super.onCreate and before any view exists, so initViews can
        // rely on them.
        loadAnswers();
    }

    public static KeTangFenXiStuAnswerIntentBuilder intentBuilder(Context context)
    {
        return new KeTangFenXiStuAnswerIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        topbarLeftIcon = (IconTextView)hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.topbar_left_icon);
        topbarRightIcon = (IconTextView)hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.topbar_right_icon);
        topbarCenterTitle = (IconTextView)hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.topbar_center_title);
        keguanAnswerRecyclerView = (RecyclerView)hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.keguan_answer_recyclerView);
        zhuguanAnswerLayout = (LinearLayout)hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.zhuguan_answer_layout);
        zhuguanAnswerTitle = (TextView)hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.zhuguan_answer_title);
        zhuguanAnswerRecyclerView = (RecyclerView)hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.zhuguan_answer_recyclerView);
        contentLayout = (LinearLayout)hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.content_layout);
        lianxiYoufenLayout = (LinearLayout)hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.lianxi_youfen_layout);
        // The two state views are kept as plain View, so they need no cast.
        loadDataView = hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.load_data);
        emptyDataView = hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.empty_data);
        // Runs only after all eleven lookups, each of which is null when the layout lacks that id.
        initViews();
    }

    private void loadAnswers()
    {
        // Runs from init_ and from setIntent, so initExtras in the superclass reads whichever
        // intent is currently set.
        getIntent().getExtras();
        initExtras();
    }

    @Override
    public void setIntent(Intent i)
    {
        // super.setIntent must come first so getIntent inside loadAnswers returns the new intent;
        // views are not re-bound and initViews is not re-run.
        super.setIntent(i);
        loadAnswers();
    }

    public static class KeTangFenXiStuAnswerIntentBuilder extends ActivityIntentBuilder<KeTangFenXiStuAnswerIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        @Override
        public PostActivityStarter startForResult(int i)
        {
            // The support fragment is tried first, then the platform fragment, then an Activity
            // through ActivityCompat. A plain context only starts the screen, since it cannot
            // receive a result.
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
            // Returns a starter holding the same context, for any follow-up after launch.
            return new PostActivityStarter(context);
        }

        public KeTangFenXiStuAnswerIntentBuilder(Context context)
        {
            // Aims the intent at this subclass so its extras and views get bound.
            super(context, KeTangFenXiStuAnswerActivity_.class);
        }
    }

}
