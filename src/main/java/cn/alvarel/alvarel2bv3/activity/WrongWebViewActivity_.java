/*
 * Extends WrongWebViewActivity so that, once a layout is set, its webView, closeButton and
 * titleView fields are looked up by id and setup() runs; it also offers a builder that starts the
 * activity. In onCreate, this activity's own notifier is made current just long enough for init_
 * to register the activity as its listener. setContentView then inflates the layout, and every
 * setContentView overload tells that notifier, which calls onViewChanged to bind the views.
 */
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
    // The previous notifier is kept and restored after super.onCreate, so the registration in
    // init_ lands on this activity's notifier rather than on whichever one was current before.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after the listener is registered, so the notify inside setContentView reaches
    // onViewChanged.
    setContentView(R.layout.activity_wrong_webview);
  }

  @Override
  public <T extends View> T internalFindViewById(int id)
  {
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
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

  public static WrongWebViewIntentBuilder intent(Context context)
  {
    return new WrongWebViewIntentBuilder(context);
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // Fields are assigned before setup() so it can use them; an id absent from the layout leaves
    // the field null.
    this.webView = ((WebView)hasViews.internalFindViewById(R.id.webview));
    this.closeButton = ((TextView)hasViews.internalFindViewById(R.id.webview_close_btn));
    this.titleView = ((TextView)hasViews.internalFindViewById(R.id.topbar_center_title));
    setup();
  }

  public static class WrongWebViewIntentBuilder extends ActivityIntentBuilder<WrongWebViewIntentBuilder>
  {
    private android.support.v4.app.Fragment supportFragment;
    private android.app.Fragment fragment;

    public WrongWebViewIntentBuilder(Context context)
    {
      super(context, WrongWebViewActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode)
    {
      // Launch order is support fragment, then framework fragment, then an Activity context; the
      // support fragment call takes no options, and a context that is not an Activity gets a plain
      // startActivity with requestCode unused.
      if (this.supportFragment != null)
        this.supportFragment.startActivityForResult(this.intent, requestCode);
      else if (this.fragment != null)
        this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
      else if ((this.context instanceof Activity))
        ActivityCompat.startActivityForResult((Activity)this.context, this.intent, requestCode, this.lastOptions);
      else
        this.context.startActivity(this.intent, this.lastOptions);
      return new PostActivityStarter(this.context);
    }
  }
}
