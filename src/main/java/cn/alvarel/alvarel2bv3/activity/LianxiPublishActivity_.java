/*
 * Binds a form screen to its layout: an edit field, three recycler views, a switch button, and
 * pairs of clickable rows and value labels. It then routes clicks on nine rows to onViewClick and
 * finally calls initPage. onCreate registers the activity with its own notifier and runs the base
 * onCreate. It then sets the layout, which fires the notifier and triggers that binding, and any
 * later setContentView call repeats it. The nested IntentBuilder starts this activity from a
 * fragment or context, asking for a result where it can.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.switchbutton.SwitchButton;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiPublishActivity_
  extends LianxiPublishActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Owned by this instance; the three setContentView overloads fire it to run onViewChanged.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps this instance's notifier in so that the registration in init_ attaches to it; the
    // returned notifier is kept so it can be put back.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    // The base onCreate runs with every view field still null, because no layout has been set yet.
    super.onCreate(savedInstanceState);
    // Restoring the previous notifier limits this activity's registration to the window around
    // init_.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // This call fires the notifier, so every field is bound and initPage has run by the time
    // onCreate returns.
    setContentView(R.layout.activity_lianxi_publish);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast; a view type that does not match its field throws at the assignment in
    // onViewChanged.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    // Works only because onCreate made this instance's notifier current just before.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifies after the content is attached so that the id lookups in onViewChanged can find the
    // new views.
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

  public static LianxiPublishActivity_.IntentBuilder intentBuilder(Context context) {
    return new LianxiPublishActivity_.IntentBuilder(context);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each field becomes null when the current layout lacks its id, and is reassigned on every
    // notification.
    contentEdit = ((EditText) hasViews.internalFindViewById(R.id.lianxi_publish_edit_view));
    questionImgsRv = ((RecyclerView) hasViews.internalFindViewById(R.id.lianxi_publish_question_imgs_recyclerview));
    fileListRv = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_file_list));
    startTimeLt = ((RelativeLayout) hasViews.internalFindViewById(R.id.lianxi_start_time_lt));
    startTimeTv = ((TextView) hasViews.internalFindViewById(R.id.lianxi_publish_start_time_tv));
    endTimeLt = ((RelativeLayout) hasViews.internalFindViewById(R.id.lianxi_end_time_lt));
    endTimeTv = ((TextView) hasViews.internalFindViewById(R.id.lianxi_publish_end_time_tv));
    objectLt = ((RelativeLayout) hasViews.internalFindViewById(R.id.lianxi_publish_object_lt));
    objectTv = ((TextView) hasViews.internalFindViewById(R.id.lianxi_publish_object_tv));
    questionTypeLt = ((RelativeLayout) hasViews.internalFindViewById(R.id.lianxi_publish_question_type_lt));
    questionTypeTv = ((TextView) hasViews.internalFindViewById(R.id.lianxi_publish_question_type_tv));
    answerImgsRv = ((RecyclerView) hasViews.internalFindViewById(R.id.lianxi_publish_answer_imgs_recyclerview));
    piyueLt = ((RelativeLayout) hasViews.internalFindViewById(R.id.lianxi_publish_piyue_lt));
    piyueTv = ((TextView) hasViews.internalFindViewById(R.id.lianxi_publish_piyue_liucheng_tv));
    // Typed as the app's own SwitchButton, so the layout must use that class for this id or the
    // cast fails.
    lateSwitch = ((SwitchButton) hasViews.internalFindViewById(R.id.chijiao_switchbtn));
    pushLt = ((RelativeLayout) hasViews.internalFindViewById(R.id.lianxi_publish_push_lt));
    pushTimeTv = ((TextView) hasViews.internalFindViewById(R.id.lianxi_publish_push_time_tv));
    pushTimeInfoTv = ((TextView) hasViews.internalFindViewById(R.id.lianxi_publish_push_time_info_tv));
    contentVisibleLt = ((RelativeLayout) hasViews.internalFindViewById(R.id.lianxi_publish_content_visible_lt));
    contentVisibleTv = ((TextView) hasViews.internalFindViewById(R.id.lianxi_publish_content_visible_tv));
    subjectSelectLt = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_select_subject));
    subjectNameTv = ((TextView) hasViews.internalFindViewById(R.id.tv_subject_name));
    lateShipmentTv = ((TextView) hasViews.internalFindViewById(R.id.tv_select_late_shipment));
    // The late-shipment row is only a local, since it is needed just for its click listener.
    View View_rl_late_shipment = hasViews.internalFindViewById(R.id.rl_late_shipment);
    // Listeners are attached only to views that exist, so a missing row is skipped rather than
    // causing a NullPointerException.
    if (startTimeLt != null) {
      startTimeLt.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          // All nine rows share onViewClick, which receives only the clicked view.
          LianxiPublishActivity_.this.onViewClick(view);
        }

      }
      );
    }
    if (endTimeLt != null) {
      endTimeLt.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LianxiPublishActivity_.this.onViewClick(view);
        }

      }
      );
    }
    if (objectLt != null) {
      objectLt.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LianxiPublishActivity_.this.onViewClick(view);
        }

      }
      );
    }
    if (questionTypeLt != null) {
      questionTypeLt.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LianxiPublishActivity_.this.onViewClick(view);
        }

      }
      );
    }
    if (piyueLt != null) {
      piyueLt.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LianxiPublishActivity_.this.onViewClick(view);
        }

      }
      );
    }
    if (pushLt != null) {
      pushLt.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LianxiPublishActivity_.this.onViewClick(view);
        }

      }
      );
    }
    if (contentVisibleLt != null) {
      contentVisibleLt.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LianxiPublishActivity_.this.onViewClick(view);
        }

      }
      );
    }
    if (subjectSelectLt != null) {
      subjectSelectLt.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LianxiPublishActivity_.this.onViewClick(view);
        }

      }
      );
    }
    if (View_rl_late_shipment != null) {
      View_rl_late_shipment.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LianxiPublishActivity_.this.onViewClick(view);
        }

      }
      );
    }
    // Called last so initPage finds every field bound and every listener in place; it runs again
    // on each later setContentView.
    initPage();
  }

  public static class IntentBuilder
      extends ActivityIntentBuilder<IntentBuilder> {

    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public IntentBuilder(Context context) {
      super(context, LianxiPublishActivity_.class);
    }

    /**
     * Launch order: support fragment first, then platform fragment, then an Activity context, then
     * a plain context.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        if (fragment!= null) {
          fragment.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            // Without an Activity the request code cannot be used, so the activity starts and no
            // result comes back.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      // Wraps the builder's context so callers can chain calls after the launch.
      return new PostActivityStarter(context);
    }

  }

}
