/*
 * Subclass of ClassFengCaiActivity that applies activity_class_fengcai, fills its @ViewById fields
 * by id, hooks the delete and cancel buttons to onButtonClick and then calls setupViews. onCreate
 * registers this instance with its own OnViewChangedNotifier. Each setContentView then fires
 * onViewChanged, so fields are bound and setupViews runs only once the layout exists. A nested
 * builder starts the screen, optionally for a result.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClassFengCaiActivity_
  extends ClassFengCaiActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(android.os.Bundle savedInstanceState) {
    // The notifier is swapped in only around init_ and super.onCreate, so the registration in
    // init_ lands on this instance's notifier; the previous one is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout here triggers onViewChanged, which binds the fields and runs setupViews.
    setContentView(cn.alvarel.alvarel2bv3.R.layout.activity_class_fengcai);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked, so the caller's target type decides the view class; findViewById
    // returns null for ids missing from the layout.
    return ((T) findViewById(id));
  }

  private void init_(android.os.Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every setContentView overload notifies, so swapping the layout rebinds all fields.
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

  public static ClassFengCaiActivity_.ClassFengCaiIntentBuilder createIntentBuilder(Context context) {
    return new ClassFengCaiActivity_.ClassFengCaiIntentBuilder(context);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Fields are assigned before setupViews because it uses deleteButton right away, and
    // loadStyles later touches recyclerView and statusView.
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.rv_list));
    cancelButton = ((Button) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.btn_cancel));
    deleteButton = ((Button) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.btn_delet));
    bottomView = ((LinearLayout) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.ll_bottom_view));
    statusView = ((MultiStateView) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.msv_status_main));
    {
      View view = hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.btn_delet);
      // A missing view is skipped rather than failing; each listener forwards the clicked view so
      // onButtonClick can switch on its id.
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            ClassFengCaiActivity_.this.onButtonClick(view);
          }

        }
        );
      }
    }
    {
      View view = hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.btn_cancel);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            ClassFengCaiActivity_.this.onButtonClick(view);
          }

        }
        );
      }
    }
    {
      View view = hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.btn_cancel);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            ClassFengCaiActivity_.this.onButtonClick(view);
          }

        }
        );
      }
    }
    // Runs last, once all views and listeners are in place.
    setupViews();
  }

  public static class ClassFengCaiIntentBuilder
      extends ActivityIntentBuilder<ClassFengCaiActivity_.ClassFengCaiIntentBuilder>
  {

    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public ClassFengCaiIntentBuilder(Context context) {
      super(context, ClassFengCaiActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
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
