package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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

public final class WrongWebViewActivity_
  extends WrongWebViewActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    OnViewChangedNotifier localReplaceNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(localReplaceNotifier);
    setContentView(R.layout.activity_wrong_webview);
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

  public static WrongWebViewIntentBuilder intent(Context paramContext)
  {
    return new WrongWebViewIntentBuilder(paramContext);
  }

  @Override
  public void onViewChanged(HasViews paramHasViews)
  {
    this.webView = ((WebView)paramHasViews.internalFindViewById(R.id.webview));
    this.closeButton = ((TextView)paramHasViews.internalFindViewById(R.id.webview_close_btn));
    this.titleView = ((TextView)paramHasViews.internalFindViewById(R.id.topbar_center_title));
    setup();
  }

  public static class WrongWebViewIntentBuilder extends ActivityIntentBuilder<WrongWebViewIntentBuilder>
  {
    private android.support.v4.app.Fragment supportFragment;
    private android.app.Fragment fragment;

    public WrongWebViewIntentBuilder(Context paramContext)
    {
      super(paramContext, WrongWebViewActivity_.class);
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
