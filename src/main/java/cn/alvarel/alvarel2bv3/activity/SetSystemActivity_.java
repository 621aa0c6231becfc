/*
 * Inflates the settings layout for SetSystemActivity, binds its views into the parent's fields and
 * routes clicks on four of them to onViewClick. onCreate puts this activity's own
 * OnViewChangedNotifier in place around super.onCreate, so that init_ registers this object as its
 * listener. The layout is set only after super.onCreate returns. Each setContentView overload then
 * calls notifyViewChanged, which reaches onViewChanged, so views are looked up only once a layout
 * exists. IntentBuilder creates an Intent aimed at this class and starts it from a fragment, an
 * activity or a plain context.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SetSystemActivity_ extends SetSystemActivity
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the notifier that was current before, so it can be put back once
    // this activity's listener is registered on its own notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    // The parent's onCreate runs before any layout is set, so the view fields are still null while
    // it runs.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout here calls notifyViewChanged, which runs onViewChanged and so binds the
    // fields and calls initViews.
    setContentView(R.layout.activity_system_set);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked, so a view of the wrong type fails with a ClassCastException at the
    // caller's cast, not here.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every overload notifies, so setting a new layout looks up all views again, attaches new
    // listeners and runs initViews again.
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

  public static SetSystemActivity_.IntentBuilder intent(Context context) {
    return new SetSystemActivity_.IntentBuilder(context);
  }

  public static SetSystemActivity_.IntentBuilder intent(android.app.Fragment fragment) {
    return new SetSystemActivity_.IntentBuilder(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // findViewById gives null for an id the layout lacks, and the null checks below then skip that
    // view's listener.
    appVersionView = ((TextView) hasViews.internalFindViewById(R.id.ic_app_version));
    feedbackLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.feedback_lt));
    clearCacheButton = ((TextView) hasViews.internalFindViewById(R.id.clear_cache_btn));
    logoutButton = ((TextView) hasViews.internalFindViewById(R.id.login_out_btn));
    updateButton = ((TextView) hasViews.internalFindViewById(R.id.update_btn));
    if (clearCacheButton != null) {
      clearCacheButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(android.view.View view) {
          SetSystemActivity_.this.onViewClick(view);
        }

      }
      );
    }
    if (logoutButton != null) {
      logoutButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(android.view.View view) {
          SetSystemActivity_.this.onViewClick(view);
        }

      }
      );
    }
    if (updateButton != null) {
      updateButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(android.view.View view) {
          SetSystemActivity_.this.onViewClick(view);
        }

      }
      );
    }
    if (feedbackLayout != null) {
      feedbackLayout.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(android.view.View view) {
          SetSystemActivity_.this.onViewClick(view);
        }

      }
      );
    }
    // initViews runs last, once every field is assigned and every click listener is attached.
    initViews();
  }

  public static class IntentBuilder
      extends ActivityIntentBuilder<IntentBuilder> {

    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public IntentBuilder(Context context) {
      super(context, SetSystemActivity_.class);
    }

    public IntentBuilder(Fragment fragment) {
      super(fragment.getActivity(), SetSystemActivity_.class);
      this.fragment = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (supportFragment!= null) {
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
      return new PostActivityStarter(context);
    }

  }

}
