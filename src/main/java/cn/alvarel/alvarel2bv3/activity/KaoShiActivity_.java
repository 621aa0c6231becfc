package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KaoShiActivity_
  extends KaoShiActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle paramBundle)
  {
    OnViewChangedNotifier localOnViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(paramBundle);
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(localOnViewChangedNotifier);
    setContentView(R.layout.activity_kaoshi);
  }

  @Override
  public <T extends View> T internalFindViewById(int paramInt)
  {
    return ((T) findViewById(paramInt));
  }

  private void init_(Bundle paramBundle)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int paramInt)
  {
    super.setContentView(paramInt);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams)
  {
    super.setContentView(paramView, paramLayoutParams);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View paramView)
  {
    super.setContentView(paramView);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static KaoShiActivityIntentBuilder intentBuilder(Context paramContext)
  {
    return new KaoShiActivityIntentBuilder(paramContext);
  }

  @Override
  public void onViewChanged(HasViews paramHasViews)
  {
    this.webView = ((ProgressWebView)paramHasViews.internalFindViewById(R.id.webview));
    this.refreshLayout = ((MaterialRefreshLayout)paramHasViews.internalFindViewById(R.id.refresh));
    this.topbarTitle = ((IconTextView)paramHasViews.internalFindViewById(R.id.topbar_center_title));
    this.closeButton = ((TextView)paramHasViews.internalFindViewById(R.id.webview_close_btn));
    this.topbarView = ((TextView)paramHasViews.internalFindViewById(R.id.topbar_view));
    this.tabLayout = ((TabLayout)paramHasViews.internalFindViewById(R.id.tabLayout));
    if (this.closeButton != null)
      this.closeButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramView)
        {
          KaoShiActivity_.this.onCloseClicked(paramView);
        }
      });
    initView();
  }

  public static class KaoShiActivityIntentBuilder extends ActivityIntentBuilder<KaoShiActivity_.KaoShiActivityIntentBuilder>
  {
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public KaoShiActivityIntentBuilder(Context paramContext)
    {
      super(paramContext, KaoShiActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int paramInt)
    {
      if (this.supportFragment != null)
        this.supportFragment.startActivityForResult(this.intent, paramInt);
      else if (this.fragment != null)
        this.fragment.startActivityForResult(this.intent, paramInt, this.lastOptions);
      else if ((this.context instanceof Activity))
        ActivityCompat.startActivityForResult((Activity)this.context, this.intent, paramInt, this.lastOptions);
      else
        this.context.startActivity(this.intent, this.lastOptions);
      return new PostActivityStarter(this.context);
    }
  }
}
