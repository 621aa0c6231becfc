/*
 * Subclass of CZJLStuDetailListActivity that binds its views and click handlers once the layout is
 * set, and provides a builder that starts the screen for a result. onCreate registers this
 * instance as a view-change listener, runs the parent onCreate, then sets the layout. Each
 * setContentView overload notifies the listener, so onViewChanged looks up the fields, attaches
 * the clicks and calls init().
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CZJLStuDetailListActivity_
  extends CZJLStuDetailListActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Belongs to this instance; onViewChanged is reached only because init_ registers while this
   * notifier is the installed one.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Installs this instance's notifier so the registration in init_ lands on it, then restores
    // the previous notifier so other screens keep theirs.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set only after super.onCreate returns, so view lookups and init() run after
    // the parent's onCreate.
    setContentView(R.layout.activity_czjl_stu_detail_list);
  }

  @Override
  public <T extends View>T internalFindViewById(int id) {
    // Unchecked cast: a view of the wrong type fails with ClassCastException at the caller's cast,
    // not here.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every overload notifies after the parent sets the content, so a later setContentView call
    // would bind the views and run init() again.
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

  public static CZJLStuDetailListActivity_.IntentBuilder intentBuilder(Context context) {
    return new CZJLStuDetailListActivity_.IntentBuilder(context);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    numView = ((TextView) hasViews.internalFindViewById(R.id.num));
    chooseIcon = ((ImageView) hasViews.internalFindViewById(R.id.img));
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler));
    View view_view_choose = hasViews.internalFindViewById(R.id.view_choose);
    View view_topbar_right_icon = hasViews.internalFindViewById(R.id.topbar_right_icon);
    // A listener is attached only when the id exists in the current layout; the choose area and
    // the top-bar icon both go to the same onClick2 handler.
    if (view_view_choose!= null) {
      view_view_choose.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          CZJLStuDetailListActivity_.this.onClick2(view);
        }
      }
      );
    }
    if (view_topbar_right_icon!= null) {
      view_topbar_right_icon.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          CZJLStuDetailListActivity_.this.onClick2(view);
        }
      }
      );
    }
    // init() runs last, after every field and listener is in place.
    init();
  }

  public static class IntentBuilder
    extends ActivityIntentBuilder<CZJLStuDetailListActivity_.IntentBuilder> {

    private android.support.v4.app.Fragment supportFragment;
    private Fragment fragment;

    public IntentBuilder(Context context) {
      super(context, CZJLStuDetailListActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Hosts are tried in order: support fragment (which drops lastOptions), then framework
      // fragment, then an Activity context; any other context starts the screen with no result
      // delivered.
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        if (fragment!= null) {
          fragment.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

  }

}
