/*
 * Shows one school-to-home notice: its text, pictures, attachments, voice clips, optional vote
 * result and a pageable comment list. onRetry fetches the notice detail, and handleDetail then
 * chains the vote request and the first comment page before refreshCommentList draws everything in
 * one RecyclerView. In that list the notice header is row 0 and comments follow from row 1.
 * bindHeader keeps the header's views in fields that later like, count and switch updates write
 * to, so those updates assume the header has been bound at least once. User actions send requests
 * and patch detailModel and comments in place rather than reloading, and post EventBus messages
 * (100, 103, 104) so other screens can refresh; code 105 received here closes the screen.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.media.AudioPlayer;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.CommentModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoDetailsModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.VoteListModel;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.AudioProgressView;
import cn.alvarel.alvarel2bv3.widget.ComnmentLayout;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.LoadMoreRecyclerView;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;
import cn.alvarel.alvarel2bv3.widget.PercentViewWithBound;
import cn.alvarel.alvarel2bv3.widget.switchbutton.SwitchButton;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 家校详情页
 */
@EActivity(R.layout.activity_jia_xiao_details)
public class JiaXiaoDetailsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * The single list that hosts both the notice header and the comment rows; it is also the
     * anchor view for every showMessage call in this class.
     */
    @ViewById(R.id.jiaxiao_details_recyclerview)
    LoadMoreRecyclerView loadMoreList;
    /**
     * Notice payload from noticep/detail; nearly every method reads it, and the like, comment and
     * switch handlers mutate it locally after their requests succeed.
     */
    JiaXiaoDetailsModel detailModel;
    @ViewById(R.id.jiaxiao_details_buttom_et)
    EditText commentInput;
    @ViewById(R.id.jiaxiao_details_buttom_commit)
    TextView commitButton;
    /**
     * Created lazily on the first refreshCommentList call and reused afterwards, so later
     * refreshes only call notifyDataSetChanged.
     */
    private BaseAdapter adapter;
    /**
     * Paging cursor for comments: -1 means there are no more pages and disables load-more, 0 is
     * set at the start of a fresh load, and otherwise it holds the server's last_id.
     */
    private int lastCommentId = -1;
    private TextView voteChooseCount;
    /**
     * Taken from each comment-list response; for a non-author it decides whether the bottom
     * comment bar is shown, and it drops to 0 after that user posts once.
     */
    private int allowComment = 0;
    /**
     * Server total from the comment list, bumped locally by one on each successful add; shown as
     * "N条评论" in the header.
     */
    private int totalComments;
    private TextView voteAllPeople;
    private SwitchButton commentSwitch;
    /**
     * Mirrors whether the commit button is active, so the text watcher only restyles it when the
     * input switches between empty and non-empty.
     */
    private boolean commitEnabled;
    private IconTextView zanIcon;
    private IconTextView commentIcon;
    private PopupWindow popupMenu;
    /**
     * Intent extra "id"; used for the first detail request and as the id inside posted EventBus
     * bundles, while later requests use detailModel's own noticep_id.
     */
    private int noticeId;
    private TextView commentStateText;
    /**
     * Logged-in user's id, compared with each comment's author to hide the public/private tag on
     * the user's own comments.
     */
    private int currentUserId;
    /**
     * Kept as a field because the play listeners call notifyDataSetChanged on it to redraw the
     * playing animation.
     */
    private NormalAdapter<JiaXiaoDetailsModel.VoiceEntity> audioAdapter;
    private MessageDialog publishDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with the unregister in onDestroy; it lets receiverEventBus get
        // code 105 while the screen exists.
        EventBus.getDefault().register(this);
    }

    @AfterViews
    void initData() {
        // Runs after the annotation-injected views are bound, so the first request can already use
        // loadMoreList for loading and error messages.
        currentUserId = Utils.getRelation(getApplicationContext()).getUser_id();
        // Reads an int extra "id" from the launching intent; the extras bundle must be present.
        noticeId = getIntent().getExtras().getInt("id");

        setCenterTitle("家校公告");
        setRightIcon(getString(R.string.icon_ppp));
        // The initial load reuses the retry path, so a failed first load can later be repeated
        // through the same method.
        onRetry();
    }


    @Override
    public void onRetry() {
        // The loading indicator stays up across the whole detail → vote → comments chain and is
        // hidden only at the end of whichever branch finishes it.
        showLoading();
        RequestFactory.createRoutedRequestNoConvert(this, "15/", "noticep/detail").with(this).addParams("noticep_id", noticeId + "")
                .notConvert(false).addHeader("k12av", "1.1").build().execute(new NormalCallBack<BaseModel<JiaXiaoDetailsModel>>() {
            @Override
            public void onSuccess(BaseModel<JiaXiaoDetailsModel> response) {
                handleDetail(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onFail(ws_ret ret) {
                // On failure the list is never built, so only the message is shown and the screen
                // stays empty until a retry.
                hideLoading();
                showMessage(loadMoreList, ret.getMsg());
            }

            @Override
            public void onNoData(ws_ret ret) {
                super.onNoData(ret);
                hideLoading();
                showMessage(loadMoreList, ret.getMsg());
            }

        });
    }

    /**
     * Vote options and counts from vote/show; null when the notice has no vote, which makes
     * bindHeader hide the vote block.
     */
    VoteListModel voteModel;

    /**
     * Chooses the next step from the detail flags: with a vote it loads the vote first (which then
     * loads comments), with comments enabled it loads page 1 directly, and otherwise it draws the
     * header alone.
     */
    public void handleDetail(BaseModel<JiaXiaoDetailsModel> model) {
        detailModel = model.getData();
        // Only the no-vote, no-comment branch hides loading here; in the other branches loadVote
        // or loadComments hide it when they finish.
        if (detailModel.getExist_vote() > 0) {
            loadVote();
        } else {
            if (detailModel.getExist_comment() > 0) {
                loadComments(1);
            } else {
                refreshCommentList();
                hideLoading();
            }
        }
        // The notice's author gets an open "写评论" hint, while other users are told they may post
        // only one comment that cannot be edited or deleted.
        if (detailModel.getIs_myself() > 0) {
            commentHint = "写评论";
        } else {
            commentHint = "您只能评论一条且不可修改删除";
        }
        setCommentHint(commentHint);
    }

    /**
     * Fetches the vote attached to this notice under function_id "1"; it is only reached when
     * exist_vote is positive.
     */
    private void loadVote() {
        RequestFactory.createRoutedRequestNoConvert(this,
                "14/", "vote/show").with(this)
                .addParams("content_id", detailModel.getNoticep_id() + "")
                .addParams("function_id", getFunctionId())
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<VoteListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<VoteListModel> response) {
                        handleVote(response);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        hideLoading();
                        showMessage(loadMoreList, ret.getMsg());
                    }

                    // Stores the vote, then continues the same chain as handleDetail: the first
                    // comment page when comments are enabled, or else a header-only list.
                    public void handleVote(BaseModel<VoteListModel> model) {
                        voteModel = model.getData();
                        if (detailModel.getExist_comment() > 0) {
                            loadComments(1);
                        } else {
                            hideLoading();
                            refreshCommentList();
                        }
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        hideLoading();
                        showMessage(loadMoreList, ret.getMsg());
                    }
                });
    }

    /**
     * Every content_id request in this class sends this fixed function_id, so comment, vote and
     * switch requests all target the same content kind.
     */
    private String getFunctionId() {
        return "1";
    }

    /**
     * Comment rows, newest first; row i of the list shows comments.get(i - 1) because row 0 is the
     * header.
     */
    List<CommentModel.ListEntity> comments = new ArrayList<>();

    /**
     * Loads comments; loadType 3 appends the next page from the bottom listener, while any other
     * value (1 for the first load, 2 after comments are switched on) replaces the list.
     */
    private void loadComments(final int loadType) {
        // A fresh load resets the cursor to 0 so refreshCommentList re-enables load-more, unless
        // onNoData later sets it to -1.
        if (loadType != 3) {
            lastCommentId = 0;
        } else {
            // Switches the list's bottom into its loading state; onAfter puts it back to 90 when
            // the request ends, whatever the outcome.
            loadMoreList.setLoadmore_state(100);
        }
        // show_num carries the size of the list already held at the time of the call.
        RequestFactory.createRoutedRequestNoConvert(this, "16/", "comment/list_app").with(this)
                .addParams("content_id", detailModel.getNoticep_id() + "")
                .addParams("function_id", getFunctionId())
                .addParams("show_num", "" + comments.size())
                .addHeader("k12av", "1.1")
                .build().execute(new NormalCallBack<BaseModel<CommentModel>>() {
            @Override
            public void onSuccess(BaseModel<CommentModel> response) {
                handleComments(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // onAfter runs for every outcome, so it hides the first-load spinner and ends the
                // load-more state.
                hideLoading();
                loadMoreList.setLoadmore_state(90);
            }

            @Override
            public void onFail(ws_ret ret) {
                showMessage(loadMoreList, ret.getMsg());
                // A failed page append keeps the rows already shown; only a fresh load redraws, so
                // at least the header appears.
                if (loadType != 3) {
                    refreshCommentList();
                }
            }

            public void handleComments(BaseModel<CommentModel> model) {
                // Replacement loads clear before adding, and appends keep the existing rows;
                // either way the new page goes at the end.
                if (loadType != 3) {
                    comments.clear();
                }

                // allow_comment and total are refreshed from every page, so the latest response
                // wins.
                allowComment = model.getData().getAllow_comment();
                totalComments = model.getData().getTotal();
                comments.addAll(model.getData().getList());
                // The next page request is driven by this last_id; refreshCommentList right below
                // turns load-more on or off from it.
                lastCommentId = model.getData().getLast_id();
                refreshCommentList();
            }


            @Override
            public void onNoData(ws_ret ret) {
                super.onNoData(ret);
                showMessage(loadMoreList, ret.getMsg());
                // An empty page marks the end: the cursor goes to -1 and load-more is turned off
                // immediately, and again by refreshCommentList for fresh loads.
                lastCommentId = -1;
                loadMoreList.setCanLOADMORE(false);
                if (loadType != 3) {
                    refreshCommentList();
                }
            }
        });
    }


    /**
     * Builds the two-type adapter on the first call and only notifies on later calls, then syncs
     * load-more with lastCommentId.
     */
    private void refreshCommentList() {
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                protected int getViewType(int index) {
                    // Row 0 always uses the notice header layout, and every other row the comment
                    // layout; getItemCount adds one for this header.
                    if (index == 0) {
                        return R.layout.item_jiaxiao_details;
                    }
                    return R.layout.item_jiaxiao_comment_item;
                }

                @Override
                protected void bindItem(BaseViewHolder holder, int index) {
                    if (index == 0) {
                        bindHeader(holder, index);
                    } else {
                        // Converts the adapter row to a comments index; for example, row 3 shows
                        // comments.get(2).
                        final int position = index - 1;
                        SimpleDraweeView icon = (SimpleDraweeView) holder.getView(R.id.item_jiaxiao_comment_icon);
                        TextView name = (TextView) holder.getView(R.id.item_jiaxiao_comment_name);
                        final TextView type = (TextView) holder.getView(R.id.item_jiaxiao_comment_type);
                        TextView date = (TextView) holder.getView(R.id.item_jiaxiao_comment_date);
                        TextView content = (TextView) holder.getView(R.id.item_jiaxiao_comment_content);
                        LinearLayout replayLayout = (LinearLayout) holder.getView(R.id.item_jiaxiao_comment_content_replay_layout);
                        TextView replayText = (TextView) holder.getView(R.id.item_jiaxiao_comment_content_replay);
                        TextView stateText = (TextView) holder.getView(R.id.item_jiaxiao_comment_content_openstate);

                        Utils.loadAvatarWithSize(JiaXiaoDetailsActivity.this,
                                comments.get(position).getName(), comments.get(position).getSex() + "",
                                icon, comments.get(position).getAvatar(), 14);
                        name.setText(comments.get(position).getName());
                        // user_type 1 is labelled as a teacher, and any other value shows the
                        // relation label derived from identity.
                        if (comments.get(position).getUser_type() == 1) {
                            type.setText("老师");
                        } else {
                            type.setText(Utils.getRelationLabel(comments.get(position).getIdentity()));
                        }
                        date.setText(Utils.formatRelativeTime(comments.get(position).getCreate_time()));
                        content.setText(comments.get(position).getContent());
                        // The user's own comments hide the tag with INVISIBLE rather than GONE, so
                        // the row keeps its layout width.
                        if (comments.get(position).getUser_id() == currentUserId) {
                            stateText.setVisibility(View.INVISIBLE);
                        } else {
                            stateText.setVisibility(View.VISIBLE);
                            // Only the notice's author sees the public/private tag text and gets
                            // the toggle and reply click handlers; other users see the tag view
                            // with no text or listener set here.
                            if (detailModel.getIs_myself() > 0) {
                                if (comments.get(position).getIs_show() > 0) {
                                    stateText.setText("公开");
                                    stateText.setBackgroundResource(R.drawable.comment_public);
                                } else {
                                    stateText.setText("未公开");
                                    stateText.setBackgroundResource(R.drawable.comment_private);
                                }
                                // Tapping the tag asks to flip this comment's visibility; position
                                // is captured from this bind.
                                stateText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showVisibilityDialog(position);
                                    }
                                });
                                // Tapping the comment body starts a reply, but only while the
                                // comment has no reply yet, whether the list is null or empty.
                                content.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v) {
                                        //若是自己的评论 则不显示提示框。
                                        if (Utils.getRelation(v.getContext()).getUser_id()
                                                == comments.get(position).getUser_id()) {
                                            return;
                                        }

                                        if (comments.get(position).getReply() == null) {
                                            showReplyHint(position, type.getText().toString(), comments.get(position).getComment_id());
                                        } else if (comments.get(position).getReply().size() == 0) {
                                            showReplyHint(position, type.getText().toString(), comments.get(position).getComment_id());
                                        }

                                    }
                                });
                            }
                        }

                        // Only the first reply is shown; addReplyToComment keeps at most one reply
                        // per comment.
                        if (comments.get(position).getReply() != null && comments.get(position).getReply().size() > 0) {
                            replayLayout.setVisibility(View.VISIBLE);
                            String replayer = "我";
                            // The author sees themselves as "我", and other viewers see the
                            // replier's name from the reply entity.
                            if (detailModel.getIs_myself() == 0) {
                                replayer = comments.get(position).getReply().get(0).getName();
                            }

                            // Builds the reply line from the current name and type labels; for
                            // example "我回复张三老师: 好的" when the author replied to a teacher-type
                            // comment named 张三.
                            replayText.setText(replayer + "回复" + name.getText() + type.getText() + ": " + comments.get(position).getReply().get(0).getContent());
                        } else {
                            replayLayout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public int getItemCount() {
                    // One extra row for the header, so a notice with no comments still shows its
                    // details.
                    return comments.size() + 1;
                }
            };

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            // Row sizes come from the items instead of auto-measuring, matching setHasFixedSize
            // below.
            layoutManager.setAutoMeasureEnabled(false);
            loadMoreList.setLayoutManager(layoutManager);
            loadMoreList.setHasFixedSize(true);
            loadMoreList.setAdapter(adapter);
            // Reaching the bottom requests the next page with loadType 3; setCanLOADMORE below
            // controls whether that is allowed.
            loadMoreList.setOnButtomListener(new LoadMoreRecyclerView.OnBottomListener() {
                @Override
                public void onBottom() {
                    loadComments(3);
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }

        // -1 means the last page was reached or comments were cleared; 0 or a last_id keeps paging
        // on.
        if (lastCommentId == -1) {
            loadMoreList.setCanLOADMORE(false);
        } else {
            loadMoreList.setCanLOADMORE(true);
        }
    }

    /**
     * Confirms a visibility flip for one comment; the dialog text is chosen from the comment's
     * current is_show before the request.
     */
    private void showVisibilityDialog(final int position) {
        // Captured before the dialog opens and passed to setCommentVisibility, which sends the
        // opposite value.
        final int isShow = comments.get(position).getIs_show();
        final String t = isShow > 0 ? "设置此条评论不公开？" : "公开此条评论？";
        final String v = isShow > 0 ? "设置后所有家长将无法看到此评论" : "设置后所有家长都能看到此评论";
        hideCommentDialog = MessageDialog.builder(this);
        hideCommentDialog.setTitle(t);
        hideCommentDialog.setMessage(v);
        hideCommentDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setCommentVisibility(position, isShow);
            }
        }).setNegativeButton("取消").create();
        hideCommentDialog.show();

    }

    /**
     * Rebuilt on every showVisibilityDialog call because its title and message depend on the
     * tapped comment.
     */
    private MessageDialog hideCommentDialog;
    private LinearLayout othersRoot, audioRoot, voteRoot;
    private Button voteButton;
    private LinearLayout zanLayout, commentButton;
    private TextView zanCountText, commentCountText, unreadCountText, gradesText, commentCountBottom;
    RecyclerView imgsRecycler, othersRecycler, audioRecycler, voteRecycler;
    private TextView contentText;
    private SimpleDraweeView teacherIcon;
    private TextView teacherName, timeText;
    private RelativeLayout commentLayout;
    private MessageDialog commentSwitchDialog;

    /**
     * Called each time row 0 is bound. It re-reads the header's child views into fields so the
     * later update methods draw into the currently bound header, then fills every section from
     * detailModel and voteModel.
     */
    public void bindHeader(BaseViewHolder holder, int position) {

        teacherIcon = (SimpleDraweeView) holder.getView(R.id.item_xiaonei_index_icon);
        teacherName = (TextView) holder.getView(R.id.item_xiaonei_index_name);
        timeText = (TextView) holder.getView(R.id.item_xiaonei_index_time);
        contentText = (TextView) holder.getView(R.id.item_jiaxiao_details_content);
        imgsRecycler = (RecyclerView) holder.getView(R.id.item_jiaxiao_details_imgs);
        othersRoot = (LinearLayout) holder.getView(R.id.item_jiaxiao_details_others_root);
        othersRecycler = (RecyclerView) holder.getView(R.id.item_jiaxiao_details_others);
        audioRoot = (LinearLayout) holder.getView(R.id.item_jiaxiao_details_audio_root);
        audioRecycler = (RecyclerView) holder.getView(R.id.item_jiaxiao_details_audio);
        voteRoot = (LinearLayout) holder.getView(R.id.item_jiaxiao_details_vote_root);
        voteRecycler = (RecyclerView) holder.getView(R.id.item_jiaxiao_details_vote);
        voteButton = (Button) holder.getView(R.id.item_jiaxiao_details_vote_btn);
        gradesText = (TextView) holder.getView(R.id.item_jiaxiao_details_grades);
        commentButton = (LinearLayout) holder.getView(R.id.item_jiaxiao_details_comment);
        commentCountText = (TextView) holder.getView(R.id.item_jiaxiao_details_comment_count);
        commentIcon = (IconTextView) holder.getView(R.id.item_jiaxiao_details_comment_count_icon);
        zanLayout = (LinearLayout) holder.getView(R.id.item_jiaxiao_details_zan);
        zanCountText = (TextView) holder.getView(R.id.item_jiaxiao_details_zan_count);
        zanIcon = (IconTextView) holder.getView(R.id.item_jiaxiao_details_zan_count_icon);
        unreadCountText = (TextView) holder.getView(R.id.item_jiaxiao_details_unread_count);
        unreadLayout = (RelativeLayout) holder.getView(R.id.item_jiaxiao_details_unread_layout);
        commentCountBottom = (TextView) holder.getView(R.id.item_jiaxiao_details_comment_count_buttom);
        commentSwitch = (SwitchButton) holder.getView(R.id.item_jiaxiao_details_comment_state);
        voteChooseCount = (TextView) holder.getView(R.id.item_jiaxiao_vote_top_choosecount);
        voteAllPeople = (TextView) holder.getView(R.id.item_jiaxiao_vote_top_allpeople);
        commentStateText = (TextView) holder.getView(R.id.item_jiaxiao_details_comment_state_tv);
        commentLayout = (RelativeLayout) holder.getView(R.id.iaxiao_details_comment_layout);


        // The author or someone with is_lead_toa sees the unread counter and the comment on/off
        // switch; everyone else has both hidden.
        if (detailModel.getIs_myself() > 0 || detailModel.getIs_lead_toa() > 0) {
            unreadLayout.setVisibility(View.VISIBLE);
            bindCommentSwitch();
        } else {
            unreadLayout.setVisibility(View.GONE);
            commentStateText.setVisibility(View.GONE);
            commentSwitch.setVisibility(View.GONE);
        }

        zanIcon.setClickable(true);
        zanIcon.setOnClickListener(this);
        commentButton.setClickable(true);
        commentButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // The top-right menu (delete and edit) is offered only when is_myself is exactly 1.
        if (detailModel.getIs_myself() == 1) {
            getRightIcon().setClickable(true);
            getRightIcon().setOnClickListener(this);
            getRightIcon().setVisibility(View.VISIBLE);
        } else {
            getRightIcon().setVisibility(View.INVISIBLE);
        }

        // Must run after the field lookups above, since bindDetail and its helpers write into
        // those views.
        bindDetail();

        if (detailModel.getPicture() != null && detailModel.getPicture().size() > 0) {
            showPictures(true);
        } else {
            showPictures(false);
        }

        if (detailModel.getAttachment() != null && detailModel.getAttachment().size() > 0) {
            showAttachments(true);
        } else {
            showAttachments(false);
        }

        if (detailModel.getVoice() != null && detailModel.getVoice().size() > 0) {
            showVoices(true);
        } else {
            showVoices(false);
        }

        // The vote block appears only when vote/show returned at least one option; bindHeader
        // always passes mode 1 and chooseed true, so the result layout is used.
        if (voteModel == null || voteModel.getOption() == null || voteModel.getOption().size() <= 0) {
            showVote(false, 1, true);
        } else {
            showVote(true, 1, true);
        }
    }

    private String commentHint;

    /**
     * Fills the author line, text, target classes, unread count and the like and comment area of
     * the header.
     */
    public void bindDetail() {
        //底部评论框状态
        initCommentInput();

        unreadLayout.setClickable(true);
        unreadLayout.setOnClickListener(this);

        Utils.loadAvatarWithSize(teacherIcon.getContext(),
                detailModel.getTeacher_name(),
                detailModel.getSex() + "", teacherIcon,
                detailModel.getAvatar(), 14);
        teacherName.setText(detailModel.getTeacher_name());
        timeText.setText(Utils.formatRelativeTime(detailModel.getCreate_time()));
        contentText.setText(detailModel.getContent());

        // Joins the target names with "·"; for example ["一班","二班"] builds "一班·二班·" and the
        // substring drops the trailing dot.
        StringBuffer sb = new StringBuffer();
        for (String s : detailModel.getObject()) {
            sb.append(s);
            sb.append("·");
        }
        gradesText.setText(sb.toString().substring(0, sb.length() - 1));

        // Shows unread over total; for example 3 unread of 40 reads "3/40".
        String unread = detailModel.getUnread().getUnread_num() + "/" + detailModel.getUnread().getAll_num();
        unreadCountText.setText(unread);

        // When aid is positive, the comment area, comment button and like block are all hidden and
        // their counters are not updated.
        if (detailModel.getAid() > 0) {
            commentLayout.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
            zanLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
            commentButton.setVisibility(View.VISIBLE);
            zanLayout.setVisibility(View.VISIBLE);

            updateCommentCountView();
            updateZan(detailModel.getDz_status(), detailModel.getDz_num(), false);
        }
    }

    private RelativeLayout unreadLayout;

    /**
     * Decides whether the bottom comment bar shows and wires the input to enable the commit button
     * only when text is present.
     */
    private void initCommentInput() {
        // The author always gets the bar while comments are on; other users get it only if the
        // last comment list allowed them to comment.
        if (detailModel.getExist_comment() > 0) {
            if (detailModel.getIs_myself() > 0) {
                commentBar.setVisibility(View.VISIBLE);
            } else {
                if (allowComment > 0) {
                    commentBar.setVisibility(View.VISIBLE);
                } else {
                    commentBar.setVisibility(View.GONE);
                }
            }

            // Starts disabled because setCommentHint empties the input; the watcher enables it on
            // the first typed character.
            setCommentEnabled(false);
            commentBar.setCanComment(true);
            commentInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only a change between empty and non-empty text calls setCommentEnabled, so
                    // typing more text does not restyle the button again.
                    if (s.length() > 0) {
                        if (!commitEnabled) {
                            setCommentEnabled(true);
                        }
                    } else {
                        if (commitEnabled) {
                            setCommentEnabled(false);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            commentBar.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the comment count and icon; with comments switched off the count reads 0 and the icon
     * stays plain regardless of the arguments.
     */
    private void updateCommentCount(int is_comment, int pl) {
        if (detailModel.getExist_comment() > 0) {
            if (commentCountText != null) {
                commentCountText.setText(pl + "");
            }
        } else {
            if (commentCountText != null) {
                commentCountText.setText("0");
            }
        }

        if (commentIcon != null) {
            if (detailModel.getExist_comment() > 0) {
                // The checked icon marks that this user has commented, and it is never shown to
                // the notice's author.
                if (is_comment > 0 && detailModel.getIs_myself() == 0) {
                    commentIcon.setText(getString(R.string.icon_comment_checked));
                    commentIcon.setTextColor(getResources().getColor(R.color.comment_checked));
                } else {
                    commentIcon.setText(getString(R.string.icon_comment));
                    commentIcon.setTextColor(getResources().getColor(R.color.text_color));
                }
            } else {
                commentIcon.setText(getString(R.string.icon_comment));
                commentIcon.setTextColor(getResources().getColor(R.color.text_color));
            }
        }
    }

    /**
     * Draws the like count and icon; startAnim plays a 500 ms pulse from 1x to 1.5x and back, only
     * when a like was just added.
     */
    private void updateZan(int dz_status, int dz_num, boolean startAnim) {
        zanCountText.setText(dz_num + "");
        if (dz_status > 0) {
            zanIcon.setText(getString(R.string.icon_zan_checked));
            zanIcon.setTextColor(getResources().getColor(R.color.zan_checked));

            if (startAnim) {
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(zanIcon, "scaleX", 1f, 1.5f, 1.0f);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(zanIcon, "scaleY", 1f, 1.5f, 1.0f);
                AnimatorSet set = new AnimatorSet();
                set.setDuration(500);
                set.play(animatorX).with(animatorY);
                set.start();
            }
        } else {
            zanIcon.setText(getString(R.string.icon_zan));
            zanIcon.setTextColor(getResources().getColor(R.color.text_color));
        }
    }

    /**
     * Lays out the picture grid with tiles sized from the screen width and opens the photo pager
     * on tap.
     */
    public void showPictures(boolean flag) {
        if (!flag) {
            imgsRecycler.setVisibility(View.GONE);
            return;
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The raw display width in pixels; tile sizes below subtract a 30 dp margin and a 5 dp gap
        // from it.
        final int screenWidth = wm.getDefaultDisplay().getWidth();
        NormalAdapter<JiaXiaoDetailsModel.PictureEntity> normalAdapter = new NormalAdapter<JiaXiaoDetailsModel.PictureEntity>(detailModel.getPicture(), R.layout.item_jiaxiao_top_img) {
            @Override
            protected void bindItem(BaseViewHolder holder, final int position) {
                // Tile shape depends on the total picture count. At density 3 on a 1080 px screen
                // (padding 90, gap 15): 1 picture gives 990x495, 2 give 487x487 each, and 3 or
                // more give 325x325 each.
                final int imgCount = getItemCount();

                SimpleDraweeView img = (SimpleDraweeView) holder.getView(R.id.item_jiaxiao_img_top_img);
                int padding3 = Utils.dpToPx(JiaXiaoDetailsActivity.this, 5);
                int padding = Utils.dpToPx(JiaXiaoDetailsActivity.this, 30);
                ViewGroup.LayoutParams params = img.getLayoutParams();
                if (imgCount == 1) {
                    params.width = screenWidth - padding;
                    params.height = params.width / 2;
                } else if (imgCount == 2) {
                    params.width = (screenWidth - padding - padding3) / 2;
                    params.height = params.width;
                } else {
                    params.width = (screenWidth - padding - padding3) / 3;
                    params.height = params.width;
                }
                img.setLayoutParams(params);
                // Pictures with an empty address keep the tile at its size but load nothing; the
                // request asks the image URL for the exact tile size.
                if (!TextUtils.isEmpty(detailModel.getPicture().get(position).getAddress())) {
                    DraweeController controller = Utils.createDraweeController(Utils.parseUri(
                            Utils.buildImageUrl(JiaXiaoDetailsActivity.this, detailModel.getPicture().get(position).getAddress(), params.width,
                                    params.height, Utils.IMGTYPE.WH)));
                    img.setController(controller);
                }
            }

            @Override
            public int getItemCount() {
                return detailModel.getPicture().size();
            }
        };
        normalAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openPhotoPager(position);
            }
        });

        // Columns match the picture count up to 3, so 2 pictures form one row of 2 and 7 pictures
        // wrap into rows of 3.
        int spancount = detailModel.getPicture().size() <= 3 ? detailModel.getPicture().size() : 3;
        GridLayoutManager layoutManager = new GridLayoutManager(this, spancount);
        layoutManager.setAutoMeasureEnabled(true);
        imgsRecycler.setLayoutManager(layoutManager);
        imgsRecycler.setHasFixedSize(true);
        imgsRecycler.setAdapter(normalAdapter);
    }

    /**
     * Lists attachments with a type icon and a rough size and opens the file viewer on tap.
     */
    public void showAttachments(boolean flag) {
        if (!flag) {
            othersRoot.setVisibility(View.GONE);
            return;
        }

        NormalAdapter<JiaXiaoDetailsModel.AttachmentEntity> normalAdapter = new NormalAdapter<JiaXiaoDetailsModel.AttachmentEntity>
                (detailModel.getAttachment(), R.layout.item_jiaxiao_top_others) {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                ImageView icon = (ImageView) holder.getView(R.id.item_jiaxiao_others_icon);
                TextView title = (TextView) holder.getView(R.id.item_jiaxiao_others_title);
                TextView sizeText = (TextView) holder.getView(R.id.tv_size);
                title.setText(detailModel.getAttachment().get(position).getFname());

                String type = detailModel.getAttachment().get(position).getFtype();
                // fsize is parsed as an integer and divided by 1000 with truncation; for example
                // "2048" shows as "2kb" and any value under 1000 as "0kb".
                int size_text = Integer.parseInt(detailModel.getAttachment().get(position).getFsize());
                sizeText.setText(size_text / 1000 + "kb");
                icon.setImageResource(Utils.getFileIconRes(type));
            }
        };
        normalAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Passes address, name, id, type and the raw size string to the viewer.
                Utils.openFileViewer(JiaXiaoDetailsActivity.this, detailModel.getAttachment().get(position).getAddress(),
                        detailModel.getAttachment().get(position).getFname(),
                        detailModel.getAttachment().get(position).getId(),
                        detailModel.getAttachment().get(position).getFtype(),
                        detailModel.getAttachment().get(position).getFsize());
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        othersRecycler.setLayoutManager(layoutManager);
        othersRecycler.setHasFixedSize(true);
        othersRecycler.setAdapter(normalAdapter);
    }

    /**
     * Index of the last voice clip tapped, -1 before any tap; used to clear that clip's playing
     * flag when another starts.
     */
    private int audio_select_position = -1;

    /**
     * Shows one row per voice clip; play state lives on each VoiceEntity, and the player callbacks
     * rebuild the rows to start or stop the animation.
     */
    public void showVoices(boolean flag) {
        if (!flag) {
            audioRoot.setVisibility(View.GONE);
            return;
        }
        audioAdapter = new NormalAdapter<JiaXiaoDetailsModel.VoiceEntity>
                (detailModel.getVoice(), R.layout.item_jiaxiao_top_audio) {
            @Override
            protected void bindItem(BaseViewHolder holder, final int position) {
                final AudioProgressView audioProgressView = (AudioProgressView) holder.getView(R.id.item_jiaxiao_audio_title);
                TextView sizeText = (TextView) holder.getView(R.id.item_jiaxiao_audio_icon);

                //音频总时长
                audioProgressView.setAudioLength(detailModel.getVoice().get(position).getTime());

                //音频正在播放动画
                if (detailModel.getVoice().get(position).isPlaying()) {
                    audioProgressView.setStartAnim(true);
                } else {
                    audioProgressView.setStartAnim(false);
                }

                audioProgressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the previous clip's flag first; for example, after tapping clip 0
                        // and then clip 1, clip 0 stops animating and audio_select_position
                        // becomes 1.
                        if (audio_select_position >= 0) {
                            detailModel.getVoice().get(audio_select_position).setPlaying(false);
                        }

                        audio_select_position = position;

                        // The shared player instance loads the clip's file URL; onStart,
                        // onComplete and onError each set this clip's flag and redraw all voice
                        // rows.
                        AudioPlayer.getInstance().setSource(v.getContext(), Utils.getFileUrl(v.getContext(), detailModel.getVoice().get(position).getAddress()), true)
                                .setPlayListener(new AudioPlayer.AudioPlayListener() {

                                    @Override
                                    public void onComplete() {
                                        //播放结束
                                        detailModel.getVoice().get(position).setPlaying(false);
                                        audioAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onStart() {
                                        detailModel.getVoice().get(position).setPlaying(true);
                                        audioAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onError(String errorInfo) {
                                        detailModel.getVoice().get(position).setPlaying(false);
                                        audioAdapter.notifyDataSetChanged();
                                    }
                                }).play();
                    }
                });
                // Rows are labelled by order, starting at "音频1".
                sizeText.setText("音频" + (position + 1));
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        audioRecycler.setLayoutManager(layoutManager);
        audioRecycler.setHasFixedSize(true);
        audioRecycler.setAdapter(audioAdapter);
    }

    /**
     * @param show     显示/隐藏
     * @param mode     单选/多选
     * @param chooseed 是否选过
     */
    public void showVote(boolean show, final int mode, final boolean chooseed) {
        // Each header bind builds a fresh vote adapter from voteModel; hiding returns before any
        // voteModel access, so a null vote is allowed on that path.
        if (!show) {
            voteRoot.setVisibility(View.GONE);
            return;
        }
        voteAllPeople.setText(voteModel.getPlay_num() + "人参与");
        // vote_type 0 is single choice and always shows "最多选1项"; other types show select_max_num.
        voteChooseCount.setText("最多选" + (voteModel.getVote_type() == 0 ? 1 : voteModel.getSelect_max_num()) + "项");
        if (chooseed) {
            voteButton.setVisibility(View.GONE);
        } else {
            voteButton.setVisibility(View.VISIBLE);
        }
        // Local adapter for vote options, separate from the comment adapter field that shares the
        // name.
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            protected int getViewType(int index) {
                // The option-picking layout is used only for an unvoted, non-single mode; every
                // other combination uses the result layout with the radio hidden.
                if (!chooseed && mode != 1) {
                    return R.layout.item_jiaxiao_top_vote_others;
                }
                return R.layout.item_jiaxiao_top_vote;
            }

            @Override
            public int getItemCount() {
                return voteModel.getOption().size();
            }

            @Override
            protected void bindItem(BaseViewHolder holder, final int index) {
                if (!chooseed && mode != 1) {
                    ImageView imageView = (ImageView) holder.getView(R.id.item_jiaxiao_vote_others_radio);
                    TextView title = (TextView) holder.getView(R.id.item_jiaxiao_vote_others_title);

                    title.setText("cecececece");
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    final TextView percentText = (TextView) holder.getView(R.id.item_jiaxiao_vote_rate);
                    TextView contentText = (TextView) holder.getView(R.id.item_jiaxiao_vote_title);
                    ImageView imageView = (ImageView) holder.getView(R.id.item_jiaxiao_vote_radio);
                    imageView.setVisibility(View.GONE);
                    PercentViewWithBound contentView = (PercentViewWithBound) holder.getView(R.id.item_jiaxiao_vote_percent);

                    final VoteListModel.OptionEntity entity = voteModel.getOption().get(index);
                    String percent;
                    if (entity.getSelect_num() == 0) {
                        percent = "0%(0人)";
                    } else {
                        DecimalFormat decimalFormat = new DecimalFormat("#.00");
                        // The percentage of participants is formatted to two decimals; for example
                        // 1 of 3 gives "33.33".
                        String b = decimalFormat.format((entity.getSelect_num() * 1.0 / voteModel.getPlay_num()) * 100);
                        // Whole percentages lose the ".00" suffix; for example 2 of 4 gives
                        // "50.00", which shows as "50%(2人)".
                        if (b.contains(".00")) {
                            b = b.substring(0, b.length() - 3);
                        }
                        percent = b + "%(" + entity.getSelect_num() + "人)";
                    }
                    percentText.setText(percent);
                    contentText.setText(index + 1 + ". " + entity.getContent());
                    // The bar is all grey when nobody chose this option, all grey when there are
                    // no participants, and all green when everyone chose it.
                    if (entity.getSelect_num() == 0) {
                        contentView.setData(new String[]{String.valueOf(100)}, new String[]{"#d8d8d8"});
                    } else if (voteModel.getPlay_num() == 0) {
                        contentView.setData(new String[]{"100"}, new String[]{"#d8d8d8"});
                    } else {
                        if (voteModel.getPlay_num() == entity.getSelect_num()) {
                            contentView.setData(new String[]{"100"}, new String[]{"#71d52c"});
                        } else {
                            // Two segments, the option's votes in green and the rest in grey; for
                            // example 3 of 10 passes ["3","7"].
                            contentView.setData(new String[]{String.valueOf(entity.getSelect_num()), String.valueOf(voteModel.getPlay_num() - entity.getSelect_num())}, new String[]{"#71d52c", "#d8d8d8"});
                        }
                    }
                }
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        voteRecycler.setLayoutManager(layoutManager);
        voteRecycler.setHasFixedSize(true);
        voteRecycler.setAdapter(adapter);
    }


    /**
     * Bottom comment bar holding commentInput and commitButton; initCommentInput sets its
     * visibility.
     */
    @ViewById(R.id.jiaxiao_details_buttom)
    ComnmentLayout commentBar;

    /**
     * One handler for the header widgets, the bottom commit button, the top-right icon and both
     * popup menu rows, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_jiaxiao_details_unread_layout:
                // The same author-or-lead rule that showed the unread row guards the tap; with
                // zero unread only a message is shown.
                if (detailModel.getIs_myself() > 0 || detailModel.getIs_lead_toa() > 0) {
                    if (detailModel.getUnread().getUnread_num() == 0) {
                        showMessage(loadMoreList, "暂无未读人员");
                        return;
                    }
                    // Request code 4 is read back in onActivityResult to pick up the updated
                    // is_remind value.
                    UnReadActivity_.intent(this).extra("unread", detailModel.getUnread())
                            .extra("is_remind", detailModel.getIs_remind())
                            .extra("noticep_id", detailModel.getNoticep_id())
                            .extra("is_disable", detailModel.getAid() > 0).startForResult(4);
                }
                break;
            case R.id.item_jiaxiao_details_comment:
                focusCommentInput();
                break;
            case R.id.item_jiaxiao_details_zan_count_icon:
                toggleZan();
                break;
            case R.id.jiaxiao_details_buttom_commit:
                // The keyboard is hidden before sending, so it is closed whether or not the
                // request succeeds.
                hideKeyboard();
                submitComment();
                break;
            case R.id.topbar_right_icon:
                showPopupMenu(v);
                break;
            // The popup rows call dismiss before opening their dialog; popupMenu is set because
            // the rows exist only once showPopupMenu has built it.
            case R.id.pop_one:
                popupMenu.dismiss();
                confirmDelete();
                break;

            case R.id.pop_two:
                popupMenu.dismiss();
                confirmEdit();
                break;
        }
    }

    /**
     * Switches the input back to new-comment mode with the default hint and raises the keyboard;
     * it does nothing while comments are off.
     */
    private void focusCommentInput() {
        // When comments are switched off the tap does nothing, matching the hidden comment bar.
        if (detailModel.getExist_comment() == 0) {
            return;
        }

        setCommentHint(commentHint);
        setCommentMode(0);
        commentInput.requestFocus();

        InputMethodManager imm = (InputMethodManager) commentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard even though focus was requested in code rather than by
        // touch.
        imm.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Flips this user's like on the server and, on success, updates the local count, animates and
     * notifies other screens.
     */
    private void toggleZan() {
        //查看点赞权限
        if (detailModel.getDz_permit() <= 0) {
            showMessage(loadMoreList, "没有权限");
            return;
        }

        // The new status is the opposite of the current one: liked (1) sends 0, and not liked
        // sends 1.
        final int newZanStatus = detailModel.getDz_status() > 0 ? 0 : 1;
        RequestFactory.createRoutedRequest(this, "15/", "noticep/zan")
                .with(this).addParams("noticep_id", String.valueOf(detailModel.getNoticep_id()))
                .addParams("status", String.valueOf(newZanStatus)).addHeader("k12av", "1.1").build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret response) {
                        handleZan(response);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(loadMoreList, ret.getMsg());
                    }

                    public void handleZan(ws_ret ret) {
                        detailModel.setDz_status(newZanStatus);
                        // The count is adjusted locally instead of re-fetched; for example 5 likes
                        // becomes 6 on like and 4 on unlike.
                        detailModel.setDz_num(newZanStatus > 0 ? detailModel.getDz_num() + 1 : detailModel.getDz_num() - 1);
                        //通知列表更新 点赞状态和个数
                        updateZan(detailModel.getDz_status(), detailModel.getDz_num(), true);
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("id", noticeId);
                        mBundle.putInt("count", detailModel.getDz_num());
                        // Event 104 carries the notice id and new like count so a list screen can
                        // update its row.
                        EventBus.getDefault().post(new EventMessage(104, mBundle));
                    }
                });
    }

    /**
     * Closes the keyboard using the input's window token.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
    }

    /**
     * Sends the input text as a new comment in mode 0, or as a reply to replyToCommentId in any
     * other mode.
     */
    private void submitComment() {
        String content = commentInput.getText().toString();
        int noticeId = detailModel.getNoticep_id();
        String function_id = getFunctionId();
        // Mode 0 is set by focusCommentInput and after a reply succeeds; showReplyHint sets mode
        // 2.
        if (commentMode == 0) {
            addComment(content, noticeId, function_id);
        } else {
            // A negative id blocks the reply with a message instead of sending a request.
            if (replyToCommentId < 0) {
                showMessage(loadMoreList, "未获取到当前评论的ID");
                return;
            }
            replyComment(replyToCommentId, content, noticeId, function_id);
        }
    }

    /**
     * Sends the opposite of the comment's current visibility and patches that single row on
     * success.
     */
    private void setCommentVisibility(final int position, int status) {
        // status is the current is_show, so shown (1) sends 0 and hidden sends 1.
        final int show_value = status > 0 ? 0 : 1;
        RequestFactory.createRoutedRequest(this,
                "16/", "comment/status").with(this).addHeader("k12av", "1.1")
                .addParams("comment_id", comments.get(position).getComment_id() + "")
                .addParams("content_id", detailModel.getNoticep_id() + "")
                .addParams("function_id", getFunctionId())
                .addParams("status", show_value + "")
                .build().execute(new NormalCallBack<ws_ret>() {
            @Override
            public void onSuccess(ws_ret response) {
                handleVisibilitySet(response);
            }

            @Override
            public void onFail(ws_ret ret) {
                showMessage(loadMoreList, ret.getMsg());
            }

            public void handleVisibilitySet(ws_ret ret) {
                showMessage(loadMoreList, "修改状态成功");
                comments.get(position).setIs_show(show_value);
                // The row index is the comment index plus one because the header sits at row 0.
                adapter.notifyItemChanged(position + 1);
            }
        });
    }

    /**
     * Shows the comment on/off switch for privileged users and confirms each change through a
     * dialog before updating the server.
     */
    private void bindCommentSwitch() {
        commentStateText.setVisibility(View.VISIBLE);
        commentSwitch.setVisibility(View.VISIBLE);
        commentSwitch.setChecked(detailModel.getExist_comment() > 0);
        commentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, final boolean checked) {
                // The early return also absorbs the setChecked resets made on cancel or failure,
                // since those set the switch back to the stored state and so do not open the
                // dialog again.
                if ((detailModel.getExist_comment() > 0) == checked) {
                    //状态没有改变
                    return;
                }
                final String t = checked ? "开启评论？" : "关闭评论？";
                final String v = checked ? "设置所有家长都能评论" : "关闭后不允许再评论，已有评论将保存";
                commentSwitchDialog = MessageDialog.builder(JiaXiaoDetailsActivity.this);
                commentSwitchDialog.setTitle(t);
                commentSwitchDialog.setMessage(v);
                commentSwitchDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        updateCommentSwitch(checked);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel restores the switch to the stored exist_comment value; the
                        // listener then sees no change.
                        commentSwitch.setChecked(detailModel.getExist_comment() > 0);
                    }
                }).create();
                commentSwitchDialog.show();
            }
        });
    }

    /**
     * Turns comments on or off on the server; on success it updates the stored state, reloads or
     * clears the list, and posts event 103.
     */
    private void updateCommentSwitch(final boolean checked) {
        RequestFactory.createRoutedRequest(this, "15/", "comment/set")
                .with(this).addHeader("k12av", "1.1")
                .addParams("content_id", detailModel.getNoticep_id() + "")
                .addParams("function_id", String.valueOf(getFunctionId()))
                .addParams("status", checked ? 1 + "" : 0 + "")
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret response) {
                        handleSwitchSet(response);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(loadMoreList, ret.getMsg());
                        commentSwitch.setChecked(detailModel.getExist_comment() > 0);
                    }

                    public void handleSwitchSet(ws_ret ret) {
                        showMessage(loadMoreList, "更改状态成功");
                        // The stored flag changes only after the server accepts, so onFail can
                        // restore the switch from the old value.
                        detailModel.setExist_comment(checked ? 1 : 0);
                        Bundle mBundle = new Bundle();
                        // Turning comments on reloads the first page as loadType 2; the bundle
                        // carries the id and dz_num as its count.
                        if (detailModel.getExist_comment() == 1) {
                            //切换刷新评论列表
                            loadComments(2);
                            mBundle.putInt("id", noticeId);
                            mBundle.putInt("count", detailModel.getDz_num());
                        } else {
                            // Turning comments off empties the list and marks it as ending so
                            // load-more stops; the posted count of -1 reports this state.
                            comments.clear();
                            lastCommentId = -1;
                            refreshCommentList();
                            mBundle.putInt("id", noticeId);
                            mBundle.putInt("count", -1);
                        }
                        //通知父页面刷新状态
                        EventBus.getDefault().post(new EventMessage(103, mBundle));
                    }
                });
    }

    /**
     * Shows the "N条评论" total only while comments are enabled, then refreshes the header count and
     * icon from the stored flags.
     */
    private void updateCommentCountView() {
        if (commentCountBottom != null) {
            if (detailModel.getExist_comment() > 0) {
                commentCountBottom.setVisibility(View.VISIBLE);
                commentCountBottom.setText(totalComments + "条评论");
            } else {
                commentCountBottom.setVisibility(View.INVISIBLE);
            }
        }
        // Uses pl_num and is_comment from the detail, not totalComments, for the header counter
        // and icon.
        updateCommentCount(detailModel.getIs_comment(), detailModel.getPl_num());
    }

    /**
     * Clearing focus and text before setting the hint leaves the input empty, and the text watcher
     * then disables the commit button.
     */
    private void setCommentHint(String hint) {
        commentInput.clearFocus();
        commentInput.setText("");
        commentInput.setHint(hint);
    }


    /**
     * Finds the comment being replied to and replaces any existing reply with the new one, so each
     * comment shows at most one reply.
     */
    private void addReplyToComment(CommentModel.ListEntity.ReplyEntity entity) {
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getComment_id() == replyToCommentId) {
                if (comments.get(i).getReply() == null) {
                    comments.get(i).setReply(new ArrayList<CommentModel.ListEntity.ReplyEntity>());
                }
                // The list is cleared before adding, so a second reply would overwrite the first
                // rather than stack.
                comments.get(i).getReply().clear();
                comments.get(i).getReply().add(entity);
                adapter.notifyItemChanged(i + 1);
            }
        }
    }

    /**
     * Enabled shows the circle_point colour and accepts clicks; disabled shows the divider colour
     * and ignores clicks.
     */
    private void setCommentEnabled(boolean enabled) {
        commitEnabled = enabled;
        if (commitEnabled) {
            commitButton.setTextColor(getResources().getColor(R.color.circle_point));
            commitButton.setClickable(true);
        } else {
            commitButton.setTextColor(getResources().getColor(R.color.divider_color));
            commitButton.setClickable(false);
        }
    }

    /**
     * 0 means a new comment and any other value means a reply; submitComment branches on it.
     */
    private int commentMode = 0;
    /**
     * Comment id targeted by the next reply; set by showReplyHint and only read in reply mode.
     */
    private int replyToCommentId;

    /**
     * Switches to reply mode for one comment and sets a hint such as "回复 张三老师:" built from the
     * name and the shown type label.
     */
    private void showReplyHint(int position, String typeName, int id) {
        setCommentMode(2);
        replyToCommentId = id;
        String hint = "回复 " + comments.get(position).getName() + typeName + ":";
        commentInput.requestFocus();
        commentInput.setHint(hint);
        InputMethodManager imm = (InputMethodManager) commentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Posts a new top-level comment; on success it puts the returned entity at the top of the list
     * and updates counts and events locally.
     */
    private void addComment(final String content, final int noticep_id, final String function_id) {
        showLoading();
        RequestFactory.createRoutedRequest(this, "16/", "comment/add")
                .with(this).addParams("content", String.valueOf(content))
                .addParams("content_id", String.valueOf(noticep_id))
                .addParams("function_id", function_id)
                .addHeader("k12av", "1.1").build().execute(new NormalCallBack<BaseModel<CommentModel.ListEntity>>() {
            @Override
            public void onSuccess(BaseModel<CommentModel.ListEntity> response) {
                handleAdded(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret ret) {
                showMessage(loadMoreList, ret.getMsg());
            }

            public void handleAdded(BaseModel<CommentModel.ListEntity> model) {
                showMessage(loadMoreList, "评论成功");
                CommentModel.ListEntity entity = model.getData();
                entity.setUser_id(Utils.getRelation(JiaXiaoDetailsActivity.this).getUser_id());
                // The new comment goes first; its user_id is set above so the row treats it as the
                // user's own and hides the visibility tag.
                comments.add(0, entity);
                // pl_num rises only on this user's first comment, so it counts commenters rather
                // than comments, while totalComments rises every time.
                if (detailModel.getIs_comment() == 0) {
                    detailModel.setPl_num(detailModel.getPl_num() + 1);
                }
                totalComments++;
                detailModel.setIs_comment(1);
                updateCommentCount(detailModel.getIs_comment(), detailModel.getPl_num());
                if (detailModel.getIs_myself() == 0) {
                    // A non-author may comment only once, so allowComment goes to 0 after the
                    // first successful post.
                    allowComment = 0;
                }
                setCommentHint(commentHint);
                refreshCommentList();
                Bundle mBundle = new Bundle();
                mBundle.putInt("id", noticeId);
                mBundle.putInt("count", detailModel.getPl_num());
                // Event 103 carries the id and the updated pl_num for the parent screen.
                EventBus.getDefault().post(new EventMessage(103, mBundle));
            }

        });
    }

    /**
     * Sends the author's reply to one comment; the server response carries no reply entity, so the
     * reply row is built locally on success.
     */
    private void replyComment(int comment_id, final String content, int noticep_id, String function_id) {
        showLoading();
        RequestFactory.createRoutedRequest(this, "16/", "comment/reply")
                .with(this).addParams("comment_id", String.valueOf(comment_id))
                .addParams("content", String.valueOf(content))
                .addParams("content_id", String.valueOf(noticep_id))
                .addParams("function_id", function_id)
                .addHeader("k12av", "1.1").build().execute(new NormalCallBack<ws_ret>() {
            @Override
            public void onSuccess(ws_ret response) {
                handleReplied(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret ret) {
                showMessage(loadMoreList, ret.getMsg());
            }

            public void handleReplied(ws_ret ret) {
                showMessage(loadMoreList, "回复成功");
                // The local reply uses the notice author's name, avatar and sex, marks itself
                // shown and typed as a teacher, and stamps the current time in seconds.
                CommentModel.ListEntity.ReplyEntity entity = new CommentModel.ListEntity.ReplyEntity();
                entity.setIs_show(1);
                entity.setAvatar(detailModel.getAvatar());
                entity.setContent(String.valueOf(content));
                entity.setCreate_time((int) (System.currentTimeMillis() / 1000));
                entity.setSex(detailModel.getSex());
                entity.setName(detailModel.getTeacher_name());
                entity.setUser_type(1);

                // The reply is attached first, then the mode returns to 0 and the input is cleared
                // with an "已回复" hint.
                addReplyToComment(entity);
                setCommentMode(0);
                setCommentHint("已回复");
            }

        });
    }

    /**
     * Stores the input mode that submitComment reads.
     */
    private void setCommentMode(int i) {
        commentMode = i;
    }

    /**
     * Shows the author's delete/edit menu under the top-right icon; its rows forward clicks to
     * this activity's onClick.
     */
    private void showPopupMenu(View v) {
        // Built once and reused; focusable with a transparent background so a tap outside closes
        // it.
        if (popupMenu == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.pop_normal, null);
            LinearLayout one = (LinearLayout) view.findViewById(R.id.pop_one);
            LinearLayout two = (LinearLayout) view.findViewById(R.id.pop_two);
            popupMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupMenu.setFocusable(true);
            popupMenu.setTouchable(true);
            popupMenu.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

            one.setClickable(true);
            two.setClickable(true);
            one.setOnClickListener(this);
            two.setOnClickListener(this);
        }

        popupMenu.showAsDropDown(v);
    }

    /**
     * Created once on the first delete request and reused, since its text never changes.
     */
    private MessageDialog deleteDialog;

    /**
     * Asks for confirmation before deleteNotice runs.
     */
    private void confirmDelete() {
        if (deleteDialog == null) {
            deleteDialog = MessageDialog.builder(this);
            deleteDialog.setTitle("确认要删除吗？");
            deleteDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteNotice();
                }
            }).setNegativeButton("取消").create();
        }
        deleteDialog.show();
    }

    /**
     * Sends status 1 for this notice through noticep/status; on success it posts event 100 and
     * closes the screen.
     */
    private void deleteNotice() {
        showLoading();
        RequestFactory.createRoutedRequest(this, "15/", "noticep/status")
                .with(this).addParams("noticep_id", String.valueOf(detailModel.getNoticep_id()))
                .addParams("status", "1")
                .addHeader("k12av", "1.1").build().execute(new NormalCallBack<ws_ret>() {
            @Override
            public void onSuccess(ws_ret response) {
                handleDeleted(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret ret) {
                showMessage(loadMoreList, ret.getMsg());
            }

            public void handleDeleted(ws_ret ret) {
                showMessage(loadMoreList, "删除成功");
                // Event 100 has no bundle; the screen finishes right after posting it.
                EventBus.getDefault().post(new EventMessage(100, null));
                finish();
            }
        });
    }

    /**
     * Warns that editing republishes the notice as a new one, and opens the editor only on
     * confirmation.
     */
    private void confirmEdit() {
        if (publishDialog == null) {
            publishDialog = MessageDialog.builder(this).
                    setMessage("编辑该条家校公告后，原有数据将被清空，并重新发出一条新家校公告，是否确定要编辑该条家校公告？")
                    .setPositiveButton("确定编辑", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editNotice();
                        }
                    }).setNegativeButton("取消").create();
        }
        publishDialog.show();
    }

    /**
     * Copies content, voices, vote, attachments and pictures into a publish model and opens the
     * publish screen with it as extra "entity".
     */
    private void editNotice() {
        JiaXiaoPublishModel mJiaXiaoPublishModel = new JiaXiaoPublishModel();
        mJiaXiaoPublishModel.setContent(detailModel.getContent());
        mJiaXiaoPublishModel.setRes_hash(detailModel.getResource_hash());
        mJiaXiaoPublishModel.setId(detailModel.getNoticep_id());
        List<JiaXiaoPublishModel.AudioEntity> mAudioFileUrls;
        if (detailModel.getVoice() != null && detailModel.getVoice().size() > 0) {
            mAudioFileUrls = new ArrayList<>();
            for (int i = 0; i < detailModel.getVoice().size(); i++) {
                JiaXiaoPublishModel.AudioEntity mAudioEntity = new JiaXiaoPublishModel.AudioEntity();
                mAudioEntity.setLength(detailModel.getVoice().get(i).getTime());
                mAudioEntity.setUrl(detailModel.getVoice().get(i).getAddress());
                mAudioEntity.setSize(detailModel.getVoice().get(i).getFsize() + "");
                mAudioEntity.setPath(detailModel.getVoice().get(i).getFname());
                mAudioEntity.setType(1);
                mAudioFileUrls.add(mAudioEntity);
            }
            mJiaXiaoPublishModel.setmAudioFileUrls(mAudioFileUrls);
        }
        if (detailModel.getExist_vote() > 0) {
            JiaXiaoPublishModel.VoteEntity vote = new JiaXiaoPublishModel.VoteEntity();
            // Assumes voteModel was loaded, which loadVote does whenever exist_vote is positive;
            // single-choice votes carry a max count of 1.
            vote.setmMaxCount(voteModel.getVote_type() == 0 ? 1 : voteModel.getSelect_max_num());
            for (int i = 0; i < voteModel.getOption().size(); i++) {
                JiaXiaoPublishModel.VoteEntity.VoteContentEntity content = new JiaXiaoPublishModel.VoteEntity.VoteContentEntity();
                content.setNumber(i + 1);
                content.setContent(voteModel.getOption().get(i).getContent());
                vote.getmVoteContents().add(content);
            }
            mJiaXiaoPublishModel.setmVote(vote);
        }

        List<JiaXiaoPublishModel.AttachmentEntity> mAttachmentFileUrls;
        if (detailModel.getAttachment() != null && detailModel.getAttachment().size() > 0) {
            mAttachmentFileUrls = new ArrayList<>();
            for (int i = 0; i < detailModel.getAttachment().size(); i++) {
                JiaXiaoPublishModel.AttachmentEntity mAttachmentEntity = new JiaXiaoPublishModel.AttachmentEntity();
                mAttachmentEntity.setSize(detailModel.getAttachment().get(i).getFsize() + "");
                mAttachmentEntity.setPath(detailModel.getAttachment().get(i).getAddress());
                mAttachmentEntity.setName(detailModel.getAttachment().get(i).getFname());
                mAttachmentEntity.setFtype(detailModel.getAttachment().get(i).getFtype());
                mAttachmentEntity.setType(1);
                mAttachmentFileUrls.add(mAttachmentEntity);
            }
            mJiaXiaoPublishModel.setAttachment(mAttachmentFileUrls);
        }
        List<JiaXiaoPublishModel.ImgEntity> mImgFileUrls;
        // Sets res_hash again with the same value it was given above.
        mJiaXiaoPublishModel.setRes_hash(detailModel.getResource_hash());
        if (detailModel.getPicture() != null && detailModel.getPicture().size() > 0) {
            mImgFileUrls = new ArrayList<>();
            for (int i = 0; i < detailModel.getPicture().size(); i++) {
                mImgFileUrls.add(new JiaXiaoPublishModel.ImgEntity(
                        detailModel.getPicture().get(i).getAddress(),
                        detailModel.getPicture().get(i).getFsize(),
                        detailModel.getPicture().get(i).getFname(), 1));
            }
            mJiaXiaoPublishModel.setmImgFileUrls(mImgFileUrls);
        }
        // This screen stays open after starting the editor.
        JiaXiaoPublishActivity_.intent(this).
                extra("entity", mJiaXiaoPublishModel).start();
    }

    /**
     * Passes every picture address and the tapped index so the pager opens on the chosen picture.
     */
    private void openPhotoPager(int index) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < detailModel.getPicture().size(); i++) {
            list.add(detailModel.getPicture().get(i).getAddress());
        }
        PhotoPagerActivity_.intent(this).extra("files", (Serializable) list).extra("position", index).start();
    }

    /**
     * Only successful results are handled; the unread screen (request 4) may return an updated
     * is_remind value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 4:
                // A missing extra keeps the current value because it is used as the default.
                detailModel.setIs_remind(data.getIntExtra("is_remind", detailModel.getIs_remind()));
                break;
        }
    }

    /**
     * Delivered on the main thread; code 105 from elsewhere in the app closes this screen, and
     * other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage messageEvent) {
        if (messageEvent.getCode() == 105) {
            finish();
        }
    }

    /**
     * Releases the shared audio player so a clip does not keep playing after the screen closes,
     * and drops the EventBus registration made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.getInstance().release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Back simply finishes this activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
