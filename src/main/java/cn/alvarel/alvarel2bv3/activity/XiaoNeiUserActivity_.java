/*
 * Adds view binding, thread dispatch and a launch builder on top of XiaoNeiUserActivity. onCreate
 * makes this activity's notifier current while init_ and the superclass onCreate run, restores the
 * previous one, and then sets the layout. Each setContentView overload fires the notifier, which
 * calls onViewChanged to look up the views and then init(). refreshList is queued on the main
 * thread, while buildUserList and preselectUsers run the superclass work on a background executor
 * and return at once.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.TeacherModel;
import cn.alvarel.alvarel2bv3.response.XiaoNeiOwnGroupModel;
import cn.alvarel.alvarel2bv3.response.XiaoNeiUserModel;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.SideBar;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class XiaoNeiUserActivity_
  extends XiaoNeiUserActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Holds the listeners registered while it is the current notifier; every setContentView overload
   * fires it so the view fields get filled.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping the notifier in makes registrations during init_ and super.onCreate attach here;
    // putting the previous one back keeps any outer notifier intact.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Views are bound only from this call on, so the view fields are still unset while the
    // superclass onCreate runs.
    setContentView(R.layout.activity_xiaonei_user);
  }

  @Override
  public <T extends View> T internalFindViewById(int id)
  {
    // The cast is unchecked here; a wrong view type for an id surfaces as a ClassCastException at
    // the caller's cast.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    // Registers with whichever notifier is current, which onCreate has just made
    // onViewChangedNotifier_.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    // Notifying after the superclass call lets the lookups in onViewChanged see the newly inflated
    // hierarchy.
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static IntentBuilder intent(Context context) {
    return new IntentBuilder(context);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A lookup yields null when the id is absent from the current layout; init() runs only after
    // all twelve fields are assigned.
    this.selectGroupLayout = ((RelativeLayout)hasViews.internalFindViewById(R.id.xiaonei_user_group_rl));
    this.groupNameText = ((TextView)hasViews.internalFindViewById(R.id.xiaonei_user_group_name));
    this.groupIndicator = ((IconTextView)hasViews.internalFindViewById(R.id.xiaonei_user_group_indicator));
    this.titleText = ((TextView)hasViews.internalFindViewById(R.id.xiaonei_user_title));
    this.closeButton = ((IconTextView)hasViews.internalFindViewById(R.id.xiaonei_user_close));
    this.okButton = ((TextView)hasViews.internalFindViewById(R.id.xiaonei_user_ok));
    this.searchEdit = ((EditText)hasViews.internalFindViewById(R.id.xiaonei_user_et));
    this.memberList = ((RecyclerView)hasViews.internalFindViewById(R.id.xiaonei_user_member));
    this.sideBar = ((SideBar)hasViews.internalFindViewById(R.id.xiaonei_user_sidebar));
    this.bottomCheckedButton = ((LinearLayout)hasViews.internalFindViewById(R.id.xiaonei_user_bottom_checked_btn));
    this.checkedIcon = ((ImageView)hasViews.internalFindViewById(R.id.xiaonei_user_bottom_checked));
    this.checkedCountText = ((TextView)hasViews.internalFindViewById(R.id.xiaonei_user_bottom_checked_shown));
    // Runs again each time a content view is set, not just once.
    init();
  }

  @Override
  void refreshList() {
    // Hands the superclass refresh to the main thread with no delay, so it can be called from the
    // background tasks below.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        XiaoNeiUserActivity_.super.refreshList();
      }
    }
    , 0L);
  }

  @Override
  void buildUserList(final TeacherModel teacherId, final XiaoNeiOwnGroupModel event)
  {
    // The caller returns immediately and the superclass method runs on a worker thread, so view
    // changes from it must go through the main thread, as refreshList does.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute() {
        try {
          XiaoNeiUserActivity_.super.buildUserList(teacherId, event);
        } catch (Throwable e) {
          // Hands any failure to the default uncaught-exception handler rather than letting the
          // executor drop it.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  @Override
  void preselectUsers(final List<XiaoNeiUserModel.UserFilterModel> teacherId, final boolean event)
  {
    // The list and flag are final so the task can capture them; preselection may still be running
    // when this method returns.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute() {
        try {
          XiaoNeiUserActivity_.super.preselectUsers(teacherId, event);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  public static class IntentBuilder extends ActivityIntentBuilder<XiaoNeiUserActivity_.IntentBuilder>
  {
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public IntentBuilder(Context context)
    {
      super(context, XiaoNeiUserActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Precedence is support fragment, then platform fragment, then an Activity context, so the
      // result goes to the most specific caller; the support-fragment path does not pass
      // lastOptions.
      if (this.supportFragment != null) {
        this.supportFragment.startActivityForResult(this.intent, requestCode);
      } else if (this.fragment != null) {
        this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
      } else if ((this.context instanceof Activity))
        ActivityCompat.startActivityForResult((Activity)this.context, this.intent, requestCode, this.lastOptions);
      else {
        // A plain Context cannot receive a result, so requestCode is dropped and the activity is
        // only started.
        this.context.startActivity(this.intent, this.lastOptions);
      }
      return new PostActivityStarter(this.context);
    }
  }
}
