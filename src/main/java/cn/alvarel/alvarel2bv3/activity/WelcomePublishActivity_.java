/*
 * Extends WelcomePublishActivity with view binding and click wiring through the AndroidAnnotations
 * notifier. onCreate registers the activity with its own notifier, runs the parent onCreate,
 * restores the previous notifier and then sets the activity_welcome_publish layout. That
 * setContentView call fires onViewChanged, which fills the view fields, routes the device row and
 * both time rows to onTimeClick, and calls initViews. PublishIntentBuilder launches the screen
 * from a Context.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.PostActivityStarter;

public final class WelcomePublishActivity_ extends WelcomePublishActivity implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
  private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The swap covers only init_ and super.onCreate, so init_ registers with this instance's
    // notifier.
    org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after the notifier is restored. The instance notifier still fires because
    // registration already happened, so onViewChanged and initViews run inside this call.
    setContentView(R.layout.activity_welcome_publish);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast whose type comes from the assignment target, so a view of the wrong type
    // fails with ClassCastException where it is assigned.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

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

  public static PublishIntentBuilder intent(Context context) {
    return new PublishIntentBuilder(context);
  }

  @Override
  public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
    contentEdit = hasViews.internalFindViewById(R.id.et_content);
    textNumView = hasViews.internalFindViewById(R.id.tv_text_num);
    classNameView = hasViews.internalFindViewById(R.id.tv_class_name);
    startTimeView = hasViews.internalFindViewById(R.id.tv_start_time);
    endTimeView = hasViews.internalFindViewById(R.id.tv_end_time);
    timeLengthView = hasViews.internalFindViewById(R.id.tv_time_length);
    // This field also serves as the device row's click target, while the two time rows are held
    // only locally for their listeners.
    classSelectLayout = hasViews.internalFindViewById(R.id.rl_select_calss);
    colorList = hasViews.internalFindViewById(R.id.rv_list);
    View view_rl_start_time = hasViews.internalFindViewById(R.id.rl_start_time);
    View view_rl_end_time = hasViews.internalFindViewById(R.id.rl_end_time);
    // Views missing from the layout are skipped instead of failing.
    if (classSelectLayout!= null) {
      classSelectLayout.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          WelcomePublishActivity_.this.onTimeClick(view);
        }

      }
      );
    }
    if (view_rl_start_time!= null) {
      view_rl_start_time.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          WelcomePublishActivity_.this.onTimeClick(view);
        }

      }
      );
    }
    if (view_rl_end_time!= null) {
      view_rl_end_time.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          WelcomePublishActivity_.this.onTimeClick(view);
        }

      }
      );
    }
    // initViews uses every field above, so it runs last.
    initViews();
  }

  public static class PublishIntentBuilder extends org.androidannotations.api.builder.ActivityIntentBuilder<PublishIntentBuilder>  {

    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    /**
     * Only the context is given, so launching goes through the Activity or plain Context branch of
     * startForResult.
     */
    public PublishIntentBuilder(Context context) {
      super(context, WelcomePublishActivity_.class);
    }

    @Override
    public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
      // Tries a support fragment, then a platform fragment, then an Activity context. A
      // non-Activity context gets plain startActivity, which returns no result for requestCode.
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
