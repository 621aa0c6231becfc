/*
 * Extends WeiKeStemActivity with view binding and extras reading driven by the AndroidAnnotations
 * notifier. onCreate makes this instance's notifier current while init_ registers the activity and
 * calls readExtras. Later setContentView calls then fire onViewChanged, which looks up the top
 * bar, web view, seek bar and bottom views, hooks both top bar icons to onTopBarClick and then
 * runs initViews. StemIntentBuilder starts this activity from a platform Fragment.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.PostActivityStarter;

public final class WeiKeStemActivity_ extends WeiKeStemActivity implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
  /**
   * Notifier owned by this instance; the setContentView overloads fire it, and it reaches this
   * activity only because init_ registers while it is the current notifier.
   */
  private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in only around init_ and super.onCreate, so the registration in
    // init_ lands on this instance's notifier; the previous one is restored afterwards.
    org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate, so readExtras has already run when the parent onCreate body
    // executes.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast whose target type comes from the assignment, so a layout id assigned to a
    // field of the wrong view type fails with ClassCastException at that assignment.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
    requestStoragePermission();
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

  public static StemIntentBuilder intentFor(Fragment fragment) {
    return new StemIntentBuilder(fragment);
  }

  @Override
  public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
    topBar = hasViews.internalFindViewById(R.id.all_topbar);
    titleView = hasViews.internalFindViewById(R.id.topbar_center_title);
    leftIcon = hasViews.internalFindViewById(R.id.topbar_left_icon);
    rightIcon = hasViews.internalFindViewById(R.id.topbar_right_icon);
    stemWebView = hasViews.internalFindViewById(R.id.mStemWebView);
    seekBar = hasViews.internalFindViewById(R.id.mSeekBar);
    bottomView = hasViews.internalFindViewById(R.id.bottomView);
    // A view absent from the inflated layout comes back null, and its listener is skipped instead
    // of failing.
    if (leftIcon!= null) {
      leftIcon.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          WeiKeStemActivity_.this.onTopBarClick(view);
        }

      }
      );
    }
    if (rightIcon!= null) {
      rightIcon.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          WeiKeStemActivity_.this.onTopBarClick(view);
        }

      }
      );
    }
    // initViews runs last, after every view field above has been assigned.
    initViews();
  }

  private void requestStoragePermission() {
    getIntent().getExtras();
    readExtras();
  }

  /**
   * Replacing the intent runs the extras reading again, so fields follow the new intent.
   */
  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    requestStoragePermission();
  }

  public static class StemIntentBuilder extends org.androidannotations.api.builder.ActivityIntentBuilder<StemIntentBuilder>  {

    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public StemIntentBuilder(Fragment fragment) {
      // The fragment's host activity serves as the context, and the fragment is kept so the result
      // can be delivered to it.
      super(fragment.getActivity(), WeiKeStemActivity_.class);
      this.fragment = fragment;
    }

    /**
     * Picks the launcher in order: support fragment, platform fragment, then an Activity context.
     * A non-Activity context falls back to plain startActivity, which delivers no result for
     * requestCode.
     */
    @Override
    public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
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
