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
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle paramBundle)
  {
    OnViewChangedNotifier localOnViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(paramBundle);
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(localOnViewChangedNotifier);
    setContentView(R.layout.activity_jia_xiao_publish);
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

  public static JiaXiaoPublishActivityIntentBuilder intent(Context paramContext)
  {
    return new JiaXiaoPublishActivityIntentBuilder(paramContext);
  }

  public static JiaXiaoPublishActivityIntentBuilder intent(Fragment paramFragment)
  {
    return new JiaXiaoPublishActivityIntentBuilder(paramFragment);
  }

  @Override
  public void onViewChanged(HasViews paramHasViews)
  {
    this.contentEdit = ((EditText)paramHasViews.internalFindViewById(R.id.jiaxiao_publish_edit_view));
    this.wordCountView = ((TextView)paramHasViews.internalFindViewById(R.id.mLeft));
    this.imgRecycler = ((RecyclerView)paramHasViews.internalFindViewById(R.id.jiaxiao_publish_imgs_recyclerview));
    this.scrollView = ((ScrollViewGetTouch)paramHasViews.internalFindViewById(R.id.publish_scroll));
    this.voteLayout = ((LinearLayout)paramHasViews.internalFindViewById(R.id.jiaxiao_publish_vote_layout));
    this.voteRecycler = ((RecyclerView)paramHasViews.internalFindViewById(R.id.jiaxiao_publish_vote_recyclerview));
    this.voteMaxView = ((TextView)paramHasViews.internalFindViewById(R.id.jiaxiao_publish_vote_max));
    this.voteDeleteView = ((IconTextView)paramHasViews.internalFindViewById(R.id.jiaxiao_publish_vote_delete));
    this.audioRecycler = ((RecyclerView)paramHasViews.internalFindViewById(R.id.jiaxiao_publish_audio_layout));
    this.videoRecycler = ((RecyclerView)paramHasViews.internalFindViewById(R.id.jiaxiao_publish_video_rv));
    this.targetLayout = ((RelativeLayout)paramHasViews.internalFindViewById(R.id.jiaxiao_publish_target_layout));
    this.targetClassesView = ((TextView)paramHasViews.internalFindViewById(R.id.jiaxiao_publish_target_classes));
    this.selectImgLayout = ((LinearLayout)paramHasViews.internalFindViewById(R.id.jiaxiao_publish_target_select_img));
    this.selectVoteLayout = ((LinearLayout)paramHasViews.internalFindViewById(R.id.jiaxiao_publish_target_select_vote));
    this.selectAudioLayout = ((LinearLayout)paramHasViews.internalFindViewById(R.id.jiaxiao_publish_target_select_audio));
    this.selectVideoLayout = ((LinearLayout)paramHasViews.internalFindViewById(R.id.jiaxiao_publish_target_select_video));
    initView();
  }

  public static class JiaXiaoPublishActivityIntentBuilder extends ActivityIntentBuilder<JiaXiaoPublishActivity_.JiaXiaoPublishActivityIntentBuilder>
  {
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public JiaXiaoPublishActivityIntentBuilder(Context paramContext)
    {
      super(paramContext, JiaXiaoPublishActivity_.class);
    }

    public JiaXiaoPublishActivityIntentBuilder(Fragment paramFragment)
    {
      super(paramFragment.getActivity(), JiaXiaoPublishActivity_.class);
      this.fragment = paramFragment;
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
