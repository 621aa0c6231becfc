/*
 * Adds view binding and a launch builder on top of XiaoWuListActivity. onCreate makes this
 * activity's notifier current while init_ and the superclass onCreate run, restores the previous
 * one, then sets the layout. Setting any content view fires onViewChanged, which looks up the tab
 * indicator, its root and the pager and then calls initViews.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class XiaoWuListActivity_
  extends XiaoWuListActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registrations made during init_ and super.onCreate land in this notifier; the previous
    // notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The three view fields stay unset until this call, including during the superclass onCreate.
    setContentView(R.layout.activity_qingjia_list);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    // Attaches this activity to the notifier that onCreate has made current.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    // Notifying after the superclass call lets onViewChanged find views in the new layout.
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static IntentBuilder intent(Context context) {
    return new IntentBuilder(context);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A missing id leaves its field null; initViews is called only after all three assignments.
    this.tabIndicator = ((TabPageIndicator)hasViews.internalFindViewById(R.id.indicator));
    this.indicatorRoot = ((LinearLayout)hasViews.internalFindViewById(R.id.indicator_root));
    this.viewPager = ((NoScrollViewPager)hasViews.internalFindViewById(R.id.viewpager));
    // Repeats on every setContentView call, not only the first.
    initViews();
  }

  public static class IntentBuilder extends ActivityIntentBuilder<XiaoWuListActivity_.IntentBuilder> {
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public IntentBuilder(Context context) {
      super(context, XiaoWuListActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Support fragment wins over platform fragment, which wins over an Activity context, so the
      // result returns to the most specific caller.
      if (this.supportFragment != null) {
        this.supportFragment.startActivityForResult(this.intent, requestCode);
      } else if (this.fragment != null) {
        this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
      } else if ((this.context instanceof Activity))
        ActivityCompat.startActivityForResult((Activity)this.context, this.intent, requestCode, this.lastOptions);
      else {
        // Without an Activity the request code cannot be used, so the activity is just started.
        this.context.startActivity(this.intent, this.lastOptions);
      }
      return new PostActivityStarter(this.context);
    }
  }
}
