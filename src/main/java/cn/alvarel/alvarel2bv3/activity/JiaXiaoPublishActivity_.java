/*
 * Binds the publishing screen's views into the JiaXiaoPublishActivity fields and offers an Intent
 * builder for starting that screen. onCreate installs this activity's own OnViewChangedNotifier
 * only while init_ registers the activity as a listener. It then restores the previous notifier
 * and sets the layout. Each setContentView overload calls notifyViewChanged afterward, which
 * reaches onViewChanged: every view is looked up by id and assigned, and only then is initView
 * called. So initView runs once per setContentView call, and always after the fields are filled.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.ScrollViewGetTouch;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JiaXiaoPublishActivity_
  extends JiaXiaoPublishActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Per-instance notifier; it tells only the listeners registered while it was the current
   * notifier (during init_) that the content view changed.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // replaceNotifier returns the notifier that was current so it can be put back after
    // super.onCreate; registration has to happen while this one is installed, or onViewChanged
    // would never be reached.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after the notifier is restored; the setContentView override then fires onViewChanged,
    // so views are bound only once the layout exists.
    setContentView(R.layout.activity_jia_xiao_publish);
  }

  @Override
  public <T extends View> T internalFindViewById(int id)
  {
    // Unchecked cast to whatever view type the caller expects; findViewById gives null for an id
    // absent from the layout, and that null is stored in the field as is.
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
    // Notifies only after the superclass has installed the layout, because the listeners look
    // their views up in it.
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

  public static JiaXiaoPublishActivityIntentBuilder intent(Context context)
  {
    return new JiaXiaoPublishActivityIntentBuilder(context);
  }

  /**
   * Uses the fragment's host activity as the context; keeping the fragment lets startForResult
   * deliver the result to that fragment.
   */
  public static JiaXiaoPublishActivityIntentBuilder intent(Fragment fragment)
  {
    return new JiaXiaoPublishActivityIntentBuilder(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    this.contentEdit = ((EditText)hasViews.internalFindViewById(R.id.jiaxiao_publish_edit_view));
    this.wordCountView = ((TextView)hasViews.internalFindViewById(R.id.mLeft));
    this.imgRecycler = ((RecyclerView)hasViews.internalFindViewById(R.id.jiaxiao_publish_imgs_recyclerview));
    this.scrollView = ((ScrollViewGetTouch)hasViews.internalFindViewById(R.id.publish_scroll));
    this.voteLayout = ((LinearLayout)hasViews.internalFindViewById(R.id.jiaxiao_publish_vote_layout));
    this.voteRecycler = ((RecyclerView)hasViews.internalFindViewById(R.id.jiaxiao_publish_vote_recyclerview));
    this.voteMaxView = ((TextView)hasViews.internalFindViewById(R.id.jiaxiao_publish_vote_max));
    this.voteDeleteView = ((IconTextView)hasViews.internalFindViewById(R.id.jiaxiao_publish_vote_delete));
    this.audioRecycler = ((RecyclerView)hasViews.internalFindViewById(R.id.jiaxiao_publish_audio_layout));
    this.videoRecycler = ((RecyclerView)hasViews.internalFindViewById(R.id.jiaxiao_publish_video_rv));
    this.targetLayout = ((RelativeLayout)hasViews.internalFindViewById(R.id.jiaxiao_publish_target_layout));
    this.targetClassesView = ((TextView)hasViews.internalFindViewById(R.id.jiaxiao_publish_target_classes));
    this.selectImgLayout = ((LinearLayout)hasViews.internalFindViewById(R.id.jiaxiao_publish_target_select_img));
    this.selectVoteLayout = ((LinearLayout)hasViews.internalFindViewById(R.id.jiaxiao_publish_target_select_vote));
    this.selectAudioLayout = ((LinearLayout)hasViews.internalFindViewById(R.id.jiaxiao_publish_target_select_audio));
    this.selectVideoLayout = ((LinearLayout)hasViews.internalFindViewById(R.id.jiaxiao_publish_target_select_video));
    // All sixteen fields are assigned before this call, so initView can rely on any of them.
    initView();
  }

  public static class JiaXiaoPublishActivityIntentBuilder extends ActivityIntentBuilder<JiaXiaoPublishActivity_.JiaXiaoPublishActivityIntentBuilder>
  {
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public JiaXiaoPublishActivityIntentBuilder(Context context)
    {
      super(context, JiaXiaoPublishActivity_.class);
    }

    public JiaXiaoPublishActivityIntentBuilder(Fragment fragment)
    {
      super(fragment.getActivity(), JiaXiaoPublishActivity_.class);
      this.fragment = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode)
    {
      // Chooses the starter so the result returns to the right caller: support fragment first,
      // then platform fragment, then an Activity context; any other context can only start the
      // screen without a result.
      if (this.supportFragment != null)
        this.supportFragment.startActivityForResult(this.intent, requestCode);
      else if (this.fragment != null)
        this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
      else if ((this.context instanceof Activity))
        ActivityCompat.startActivityForResult((Activity)this.context, this.intent, requestCode, this.lastOptions);
      else
        this.context.startActivity(this.intent, this.lastOptions);
      // Returned so the caller can chain settings that apply once the activity is started, such as
      // a transition.
      return new PostActivityStarter(this.context);
    }
  }
}
