/*
 * Shows one school notice with its text, pictures, attachments, voice clips and an optional vote,
 * and lets the notice's author delete it, edit it, or open the lists of readers. Loading is a
 * chain: initViews reads the notice id and calls onRetry, which fetches the detail and, if the
 * detail reports a vote, calls loadVote before refreshList builds the list. Row 0 of the main list
 * is the notice header, and bindHeader re-points the view fields at that row's views and fills
 * each section from the shared detail and vote fields. Vote clicks change the checked flags on
 * vote's options in place, submitVote sends them and reloads the vote, and onDestroy unregisters
 * from EventBus and releases the shared AudioPlayer.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.media.AudioPlayer;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.CommentModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoDetailsModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.VoteListModel;
import cn.alvarel.alvarel2bv3.response.XiaoNeiDetailsModel;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.AudioProgressView;
import cn.alvarel.alvarel2bv3.widget.LoadMoreRecyclerView;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;
import cn.alvarel.alvarel2bv3.widget.PercentViewWithBound;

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

@EActivity(R.layout.activity_xiao_nei_details)
public class XiaoNeiDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Main list: row 0 is the notice header and any further rows use the comment layout. Load-more
     * is turned off after each refresh.
     */
    @ViewById(R.id.jiaxiao_details_recyclerview)
    LoadMoreRecyclerView recyclerView;
    /**
     * Id of the notice shown, read from the launching intent's "id" extra. It is sent as
     * noticet_id for detail and delete, and as content_id for the vote calls.
     */
    private int noticeId;
    LinearLayout othersRoot;
    LinearLayout audioRoot;
    LinearLayout voteRoot;
    RecyclerView imagesRecycler;
    RecyclerView othersRecycler;
    RecyclerView audioRecycler;
    RecyclerView voteRecycler;
    TextView unreadCountView;
    TextView readCountView;
    TextView contentView;
    SimpleDraweeView avatarView;
    TextView nameView;
    TextView timeView;
    Button voteButton;
    private BaseAdapter mainAdapter;
    /**
     * Backs the rows after the header. getItemCount adds 1 to its size for the header, so an empty
     * list still gives one row.
     */
    List<CommentModel.ListEntity> comments = new ArrayList<>();
    /**
     * Server response for the notice. It is null until onRetry's request succeeds, and every bind
     * and click method reads it, so none of them may run before that.
     */
    XiaoNeiDetailsModel detail;
    private int userId;
    private int voteMode;
    /**
     * Vote data from loadVote. It stays null when the notice has no vote or the first vote load
     * fails, and bindHeader then hides the vote section.
     */
    VoteListModel vote;
    /**
     * Set by showVote from the vote status. When true, the submit button is hidden, no click
     * listener is attached to the options, and checked options show a mark on the title instead of
     * a radio image.
     */
    boolean voteFinished;
    private NormalAdapter<JiaXiaoDetailsModel.PictureEntity> pictureAdapter;
    private NormalAdapter<JiaXiaoDetailsModel.VoiceEntity> voiceAdapter;
    /**
     * Index of the voice clip last started, or -1 if none. A new click uses it to clear the
     * playing flag of the clip started before.
     */
    private int playingIndex = -1;
    private RelativeLayout readLayout;
    private RelativeLayout unreadLayout;
    private TextView voteAllPeopleView;
    private TextView voteChooseCountView;
    /**
     * Built on first use by showMorePopup and reused after that. onClick dismisses it before it
     * runs a menu action.
     */
    private PopupWindow morePopup;
    private MessageDialog deleteDialog;
    private MessageDialog editDialog;

    /**
     * EventBus registration is paired with the unregister in onDestroy, so the activity receives
     * messages for its whole lifetime.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Runs once the injected views are bound. getIntent().getExtras() must not be null and should
     * carry an int "id", because getInt returns 0 when the key is absent.
     */
    @AfterViews
    void initViews() {
        userId = Utils.getRelation(getApplicationContext()).getUser_id();
        noticeId = getIntent().getExtras().getInt("id");
        setCenterTitle("校内通知");
        setRightIcon(getString(R.string.icon_ppp));
        // Starts the first load through the same method used for a retry, so the first load and a
        // retry follow the same path.
        onRetry();
    }

    /**
     * Fetches the notice detail. On success it either moves on to the vote request or builds the
     * list right away. Failure or no data shows the server message, and the list is not built in
     * those cases.
     */
    @Override
    public void onRetry() {
        showLoading();
        RequestFactory.createRoutedRequestNoConvert(this, "12/", "noticet/detail")
                .with(this)
                .addParams("noticet_id", String.valueOf(noticeId))
                .addHeader("k12av", "1.1")
                .build().execute(new NormalCallBack<BaseModel<XiaoNeiDetailsModel>>() {
            @Override
            public void onSuccess(BaseModel<XiaoNeiDetailsModel> o) {
                showDetail(o);
            }

            @Override
            public void onAfter() {
                // The loading indicator is not hidden here because, when a vote exists, loading
                // continues into loadVote, whose onAfter hides it.
                super.onAfter();
            }

            @Override
            public void onFail(ws_ret error) {
                hideLoading();
                showMessage(recyclerView, error.getMsg());
            }

            // Stores the detail, then branches on exist_vote. With a vote, the list is built only
            // after the vote request returns, so the header binds with vote data in place. Without
            // a vote, it stops loading and builds the list now.
            public void showDetail(BaseModel<XiaoNeiDetailsModel> model) {
                detail = model.getData();
                if (detail.getExist_vote() > 0) {
                    loadVote();
                } else {
                    hideLoading();
                    refreshList();
                }
            }

            @Override
            public void onNoData(ws_ret error) {
                super.onNoData(error);
                hideLoading();
                showMessage(recyclerView, error.getMsg());
            }
        });
    }


    /**
     * Fetches the vote of this notice with function id "2". Success, failure and no data all end
     * in refreshList, so the notice still shows if the vote cannot be loaded. submitVote also
     * calls this to refresh the counts after a poll.
     */
    private void loadVote() {
        RequestFactory.createRoutedRequestNoConvert(this, "14/", "vote/show")
                .with(this)
                .addParams("content_id", String.valueOf(noticeId))
                .addParams("function_id", getFunctionId())
                .addHeader("k12av", "1.1")
                .build().execute(new NormalCallBack<BaseModel<VoteListModel>>() {
            @Override
            public void onSuccess(BaseModel<VoteListModel> o) {
                showVoteList(o);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Runs after every outcome, so this is where the indicator started in onRetry or
                // submitVote is cleared.
                hideLoading();
            }

            @Override
            public void onFail(ws_ret error) {
                showMessage(recyclerView, error.getMsg());
                refreshList();
            }

            // Marks which options the current user already chose. select_option is a
            // comma-separated list of option ids. For example, "12,15" checks options 12 and 15
            // and unchecks the rest. When it is empty, the checked flags are left as the server
            // sent them.
            public void showVoteList(BaseModel<VoteListModel> model) {
                vote = model.getData();
                if (!TextUtils.isEmpty(model.getData().getSelect_option())) {
                    String[] ids = model.getData().getSelect_option().split(",");
                    // Each option is reset first and then checked if any listed id matches.
                    // Integer.valueOf throws NumberFormatException if a list entry is not a
                    // number.
                    for (int i = 0; i < vote.getOption().size(); i++) {
                        vote.getOption().get(i).setChecked(false);
                        for (int j = 0; j < ids.length; j++) {
                            if (vote.getOption().get(i).getOption_id() == Integer.valueOf(ids[j])) {
                                vote.getOption().get(i).setChecked(true);
                            }
                        }
                    }
                }
                refreshList();
            }

            @Override
            public void onNoData(ws_ret error) {
                super.onNoData(error);
                hideLoading();
                showMessage(recyclerView, error.getMsg());
                // The notice is still shown without vote results when the server reports no vote
                // data.
                refreshList();
            }
        });
    }

    /**
     * Creates the main adapter and layout manager on the first call only, and later calls just
     * call notifyDataSetChanged. Either way, row 0 is bound again, so bindHeader picks up the
     * current detail and vote.
     */
    private void refreshList() {
        if (mainAdapter == null) {
            // The first row is the notice itself, the rest are comments
            mainAdapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    // Only the header row is filled here.
                    if (position == 0) {
                        bindHeader(holder, position);
                    }

                }

                @Override
                public int getItemCount() {
                    return comments.size() + 1;
                }

                @Override
                protected int getViewType(int position) {
                    if (position == 0) {
                        return R.layout.item_xiaonei_details;
                    } else {
                        return R.layout.item_jiaxiao_comment_item;
                    }
                }
            };
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            // Auto-measure is disabled on the outer list.
            mLayoutManager.setAutoMeasureEnabled(false);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(mainAdapter);
        } else {
            mainAdapter.notifyDataSetChanged();
        }
        // Load-more is switched off on every call, not only on creation.
        recyclerView.setCanLOADMORE(false);
    }

    /**
     * Looks up every header view from the holder and stores it in a field. The fields always refer
     * to the most recently bound header, so the show methods must run after these lookups. The
     * menu icon and the read and unread counters are enabled only when is_myself is above 0.
     */
    public void bindHeader(BaseViewHolder holder, int position) {
        avatarView = holder.getView(R.id.item_xiaonei_index_icon);
        nameView = holder.getView(R.id.item_xiaonei_index_name);
        timeView = holder.getView(R.id.item_xiaonei_index_time);
        contentView = holder.getView(R.id.item_jiaxiao_details_content);
        imagesRecycler = holder.getView(R.id.item_jiaxiao_details_imgs);
        othersRoot = holder.getView(R.id.item_jiaxiao_details_others_root);
        othersRecycler = holder.getView(R.id.item_jiaxiao_details_others);
        audioRoot = holder.getView(R.id.item_jiaxiao_details_audio_root);
        audioRecycler = holder.getView(R.id.item_jiaxiao_details_audio);
        voteRoot = holder.getView(R.id.item_jiaxiao_details_vote_root);
        voteRecycler = holder.getView(R.id.item_jiaxiao_details_vote);
        voteButton = holder.getView(R.id.item_jiaxiao_details_vote_btn);
        unreadCountView = holder.getView(R.id.item_jiaxiao_details_unread_count);
        unreadLayout = holder.getView(R.id.item_jiaxiao_details_unread_layout);
        voteChooseCountView = holder.getView(R.id.item_jiaxiao_vote_top_choosecount);
        readCountView = holder.getView(R.id.item_jiaxiao_details_read_count);
        readLayout = holder.getView(R.id.item_jiaxiao_details_read_layout);
        voteAllPeopleView = holder.getView(R.id.item_jiaxiao_vote_top_allpeople);


        // Only the notice's author sees the reader counters and the menu icon. For other users the
        // icon is made INVISIBLE, so it keeps its space in the top bar.
        if (detail.getIs_myself() > 0) {
            unreadLayout.setVisibility(View.VISIBLE);
            readLayout.setVisibility(View.VISIBLE);
            getRightIcon().setClickable(true);
            getRightIcon().setOnClickListener(this);
            getRightIcon().setVisibility(View.VISIBLE);
        } else {
            unreadLayout.setVisibility(View.GONE);
            readLayout.setVisibility(View.GONE);
            getRightIcon().setVisibility(View.INVISIBLE);
        }

        // bindDetail is called first because it reads the fields assigned just above.
        bindDetail();

        if (detail.getPicture() != null && detail.getPicture().size() > 0) {
            showImages(true);
        } else {
            showImages(false);
        }
        if (detail.getAttachment() != null && detail.getAttachment().size() > 0) {
            showAttachments(true);
        } else {
            showAttachments(false);
        }
        if (detail.getVoice() != null && detail.getVoice().size() > 0) {
            showVoice(true);
        } else {
            showVoice(false);
        }
        // voteMode ends as 3 when is_myself is 0 and as 1 otherwise, and is passed to showVote.
        voteMode = 1;
        if (detail.getIs_myself() == 0) {
            voteMode = 3;
        } else {
            voteMode = 1;
        }
        // The vote section is shown only when vote was loaded and has at least one option.
        if (vote != null && vote.getOption() != null && vote.getOption().size() > 0) {
            showVote(true, voteMode);
        } else {
            showVote(false, voteMode);
        }
    }

    /**
     * Fills the author row, the content and the counters. It reads detail.getUnread() without a
     * null check, so the detail must include the unread block. The unread counter shows unread_num
     * and the read counter shows all_num.
     */
    public void bindDetail() {

        unreadLayout.setClickable(true);
        readLayout.setClickable(true);
        unreadLayout.setOnClickListener(this);
        readLayout.setOnClickListener(this);

        Utils.loadAvatarWithSize(avatarView.getContext(), detail.getTeacher_name(), detail.getSex() + "", avatarView, detail.getAvatar(), 14);
        nameView.setText(detail.getTeacher_name());
        timeView.setText(Utils.formatRelativeTime(detail.getCreate_time()));
        contentView.setText(detail.getContent());
        unreadCountView.setText(detail.getUnread().getUnread_num() + "");
        readCountView.setText(detail.getUnread().getAll_num() + "");
    }

    /**
     * Builds the picture grid the first time and only refreshes it on later header binds. Because
     * the adapter reads detail.getPicture() live, a refresh sees the current detail.
     */
    public void showImages(boolean isShow) {
        if (!isShow) {
            imagesRecycler.setVisibility(View.GONE);
        } else {
            // The screen width is read once per call and captured by the adapter, so each cell
            // size is a fraction of the full display width.
            final int screenWidth = ((WindowManager) (getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getWidth();
            if (pictureAdapter == null) {
                pictureAdapter = new NormalAdapter<JiaXiaoDetailsModel.PictureEntity>(detail.getPicture(), R.layout.item_jiaxiao_top_img) {
                    @Override
                    protected void bindItem(BaseViewHolder holder, int position) {
                        int count = getItemCount();
                        SimpleDraweeView img = holder.getView(R.id.item_jiaxiao_img_top_img);
                        int margin = Utils.dpToPx(XiaoNeiDetailsActivity.this, 5f);
                        int containPadding = Utils.dpToPx(XiaoNeiDetailsActivity.this, 30f);
                        ViewGroup.LayoutParams lp = img.getLayoutParams();
                        // Cell size depends on how many pictures there are. For example, with
                        // screenWidth 1080, containPadding 90 and margin 15: one picture gets 990
                        // by 495, two get 487 by 487 each, and three or more get 325 by 325 each.
                        if (count == 1) {
                            lp.width = screenWidth - containPadding;
                            lp.height = lp.width / 2;
                        } else if (count == 2) {
                            lp.width = (screenWidth - containPadding - margin) / 2;
                            lp.height = lp.width;
                        } else {
                            lp.width = (screenWidth - containPadding - margin) / 3;
                            lp.height = lp.width;
                        }
                        img.setLayoutParams(lp);
                        // The image URL is built from the view's current width and height.
                        img.setController(Utils.createDraweeController(Utils.parseUri(Utils.buildImageUrl(XiaoNeiDetailsActivity.this,
                                detail.getPicture().get(position).getAddress(), img.getWidth(), img.getHeight(), Utils.IMGTYPE.WH))));
                    }

                    @Override
                    public int getItemCount() {
                        return detail.getPicture().size();
                    }
                };
                pictureAdapter.setItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        openPhotoPager(position);
                    }
                });
                // The span count equals the picture count, capped at 3. So 1 or 2 pictures fill
                // the row with 1 or 2 columns, and 4 or more wrap in a three-column grid, which
                // matches the widths chosen above.
                int spanCount = 3;
                if (detail.getPicture().size() <= 3) {
                    spanCount = detail.getPicture().size();
                } else {
                    spanCount = 3;
                }
                GridLayoutManager manager = new GridLayoutManager(this, spanCount);
                manager.setAutoMeasureEnabled(true);
                imagesRecycler.setLayoutManager(manager);
                imagesRecycler.setHasFixedSize(true);
                imagesRecycler.setAdapter(pictureAdapter);
            } else {
                pictureAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Collects every picture address in order and opens the photo pager at the clicked index, so
     * paging covers all pictures of the notice.
     */
    private void openPhotoPager(int position) {
        ArrayList<String> files = new ArrayList<>();
        for (int i = 0; i < detail.getPicture().size(); i++) {
            files.add(detail.getPicture().get(i).getAddress());
        }
        PhotoPagerActivity_.intent(this)
                .extra("files", (Serializable) files)
                .extra("position", position)
                .start();
    }

    /**
     * Unlike the picture grid, this builds a new attachments adapter on every header bind. A click
     * opens the file viewer with the attachment's address, name, id, type and size.
     */
    public void showAttachments(boolean isShow) {
        if (!isShow) {
            othersRoot.setVisibility(View.GONE);
        } else {
            NormalAdapter<JiaXiaoDetailsModel.AttachmentEntity> attachmentsAdapter = new NormalAdapter<JiaXiaoDetailsModel.AttachmentEntity>(detail.getAttachment(), R.layout.item_jiaxiao_top_others) {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    final ImageView icon = holder.getView(R.id.item_jiaxiao_others_icon);
                    final TextView title = holder.getView(R.id.item_jiaxiao_others_title);
                    TextView tv_size = holder.getView(R.id.tv_size);
                    title.setText(detail.getAttachment().get(position).getFname());
                    String ftype = detail.getAttachment().get(position).getFtype();
                    // The size is shown with integer division by 1000. For example, "1500" shows
                    // as 1kb and "800" as 0kb. parseInt throws NumberFormatException if fsize is
                    // not a whole number.
                    tv_size.setText(Integer.parseInt(detail.getAttachment().get(position).getFsize()) / 1000 + "kb");
                    icon.setImageResource(Utils.getFileIconRes(ftype));
                }
            };
            attachmentsAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Utils.openFileViewer(XiaoNeiDetailsActivity.this,
                            detail.getAttachment().get(position).getAddress(),
                            detail.getAttachment().get(position).getFname(),
                            detail.getAttachment().get(position).getId(),
                            detail.getAttachment().get(position).getFtype(),
                            detail.getAttachment().get(position).getFsize());
                }
            });
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            manager.setAutoMeasureEnabled(true);
            othersRecycler.setLayoutManager(manager);
            othersRecycler.setHasFixedSize(true);
            othersRecycler.setAdapter(attachmentsAdapter);
        }

    }

    /**
     * Lists the voice clips, one row each, and plays a clip when its row is tapped. The playing
     * flag on each VoiceEntity drives the animation, so AudioPlayer callbacks set the flag and
     * then refresh the adapter.
     */
    public void showVoice(boolean isShow) {
        if (!isShow) {
            audioRoot.setVisibility(View.GONE);
        } else {
            // A new adapter is assigned to the field on every header bind. The playback callbacks
            // read the field when they run, so they refresh whichever adapter is current.
            voiceAdapter = new NormalAdapter<JiaXiaoDetailsModel.VoiceEntity>(detail.getVoice(), R.layout.item_jiaxiao_top_audio) {

                @Override
                protected void bindItem(BaseViewHolder holder, final int position) {
                    final AudioProgressView audioView = holder.getView(R.id.item_jiaxiao_audio_title);
                    final TextView audioTitle = holder.getView(R.id.item_jiaxiao_audio_icon);
                    audioView.setAudioLength(detail.getVoice().get(position).getTime());
                    if (detail.getVoice().get(position).isPlaying()) {
                        audioView.setStartAnim(true);
                    } else {
                        audioView.setStartAnim(false);
                    }
                    audioView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Clears the flag of the clip started before, so at most one clip is
                            // drawn as playing. The new clip's flag is set only when onPlayStart
                            // fires.
                            if (playingIndex >= 0) {
                                detail.getVoice().get(playingIndex).setPlaying(false);
                            }
                            playingIndex = position;
                            // Playback goes through the shared AudioPlayer singleton with a URL
                            // built from the clip address. Complete, start and error each update
                            // only the tapped clip's flag.
                            AudioPlayer.getInstance().prepare(v.getContext(), Utils.getFileUrl(v.getContext(), detail.getVoice().get(position).getAddress()), true)
                                    .setListener(new AudioPlayer.AudioPlayListener() {
                                        @Override
                                        public void onPlayComplete() {
                                            detail.getVoice().get(position).setPlaying(false);
                                            voiceAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onPlayStart() {
                                            detail.getVoice().get(position).setPlaying(true);
                                            voiceAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onPlayError(String error) {
                                            detail.getVoice().get(position).setPlaying(false);
                                            voiceAdapter.notifyDataSetChanged();
                                        }

                                    })
                                    .play();
                        }
                    });
                    audioTitle.setText("音频" + (position + 1));
                }
            };
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            manager.setAutoMeasureEnabled(true);
            audioRecycler.setLayoutManager(manager);
            audioRecycler.setHasFixedSize(true);
            audioRecycler.setAdapter(voiceAdapter);
        }
    }

    /**
     * Fills the vote header, the submit button and the option list. The options are drawn from
     * vote's OptionEntity objects, so clicks that toggle isChecked and then call
     * notifyDataSetChanged are all it takes to update the radios.
     */
    public void showVote(boolean isShow, final int mode) {
        if (!isShow) {
            voteRoot.setVisibility(View.GONE);
        } else {
            // Status 0 or 1 counts as finished. submitVote sets status 1 after a successful poll.
            if (vote.getStatus() == 0 || vote.getStatus() == 1) {
                voteFinished = true;
            } else {
                voteFinished = false;
            }
            voteAllPeopleView.setText(vote.getPlay_num() + "人参与");
            // Shows the maximum number of choices: 1 when vote_type is 0, otherwise
            // select_max_num.
            voteChooseCountView.setText("最多选" + (vote.getVote_type() == 0 ? 1 : vote.getSelect_max_num()) + "项");

            if (voteFinished) {
                voteButton.setVisibility(View.GONE);
            } else {
                voteButton.setVisibility(View.VISIBLE);
                voteButton.setClickable(true);
                voteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitVote();
                    }
                });
            }

            // Each option row shows its percentage, its title with a 1-based number, a percent
            // bar, and either a radio image or a checked mark.
            final BaseAdapter voteAdapter = new BaseAdapter() {

                @Override
                public int getItemCount() {
                    return vote.getOption().size();
                }

                @Override
                protected void bindItem(BaseViewHolder holder, final int position) {

                    final TextView rate = holder.getView(R.id.item_jiaxiao_vote_rate);
                    final TextView title = holder.getView(R.id.item_jiaxiao_vote_title);
                    ImageView radio = holder.getView(R.id.item_jiaxiao_vote_radio);
                    PercentViewWithBound percentBar = holder.getView(R.id.item_jiaxiao_vote_percent);
                    String rateText = "";
                    VoteListModel.OptionEntity option = vote.getOption().get(position);
                    // The percentage is select_num divided by play_num times 100, formatted as
                    // "#.00".
                    if (option.getSelect_num() == 0) {
                        rateText += "0%(0人)";
                    } else {
                        // For example, 1 of 3 gives "33.33" and shows "33.33%(1人)". 1 of 2 gives
                        // "50.00", which contains ".00", so the last three characters are cut and
                        // it shows "50%(1人)".
                        DecimalFormat df = new DecimalFormat("#.00");
                        String rate10 = df.format(option.getSelect_num() * 1.0 / vote.getPlay_num() * 100);
                        if (rate10.contains(".00")) {
                            rateText += rate10.substring(0, rate10.length() - 3);
                        } else {
                            rateText += rate10;
                        }
                        rateText += "%(" + option.getSelect_num() + "人)";
                    }
                    rate.setText(rateText);
                    title.setText((position + 1) + ". " + option.getContent());
                    // Bar segments: no votes gives one grey segment. Votes but play_num 0 gives a
                    // grey "100". All participants on this option gives one green segment.
                    // Otherwise the bar is green for this option and grey for the rest, so 2 of 5
                    // gives ["2","3"].
                    if (option.getSelect_num() == 0) {
                        percentBar.setData(new String[]{String.valueOf(vote.getPlay_num())}, new String[]{"#d8d8d8"});
                    } else {
                        if (vote.getPlay_num() == 0) {
                            percentBar.setData(new String[]{"100"}, new String[]{"#d8d8d8"});
                        } else {
                            if (vote.getPlay_num() == option.getSelect_num()) {
                                percentBar.setData(new String[]{option.getSelect_num() + ""}, new String[]{"#71d52c"});
                            } else {
                                percentBar.setData(new String[]{option.getSelect_num() + "", String.valueOf(vote.getPlay_num() - option.getSelect_num())}, new String[]{"#71d52c", "#d8d8d8"});
                            }
                        }
                    }
                    // Once the vote is finished, the user's choices show as a drawable at the end
                    // of the title. setCompoundDrawables needs the bounds set just before, or the
                    // drawable does not appear.
                    if (voteFinished) {
                        radio.setVisibility(View.GONE);
                        if (vote.getOption().get(position).isChecked()) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.has_checked);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            title.setCompoundDrawables(null, null, drawable, null);
                        } else {
                            title.setCompoundDrawables(null, null, null, null);
                        }
                    } else {
                        radio.setVisibility(View.VISIBLE);
                        if (vote.getOption().get(position).isChecked()) {
                            radio.setImageResource(R.mipmap.radio_checked);
                        } else {
                            radio.setImageResource(R.mipmap.radio_unchecked);
                        }
                    }

                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_jiaxiao_top_vote;
                }
            };
            // Options are clickable only while the vote is open. Once voteFinished is set, no
            // click listener is attached.
            if (!voteFinished) {
                voteAdapter.setItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Single choice: every option is cleared, then the tapped one is toggled.
                        // Since it was just cleared, the toggle always checks it, so tapping the
                        // current choice keeps it selected.
                        if (vote.getVote_type() == 0) {
                            for (int i = 0; i < vote.getOption().size(); i++) {
                                vote.getOption().get(i).setChecked(false);
                            }
                            vote.getOption().get(position).setChecked(!vote.getOption().get(position).isChecked());
                            voteAdapter.notifyDataSetChanged();
                        } else {
                            // Multiple choice with a max of 0 ignores all clicks. Tapping a
                            // checked option unchecks it without a limit check, so a user at the
                            // limit can still swap choices.
                            if (vote.getSelect_max_num() == 0) {
                                return;
                            }
                            if (vote.getOption().get(position).isChecked()) {
                                vote.getOption().get(position).setChecked(false);
                                voteAdapter.notifyDataSetChanged();
                                return;
                            }
                            // For example, with max 2 and two options checked, a third tap shows
                            // the limit message and nothing changes.
                            if (countChecked() >= vote.getSelect_max_num()) {
                                showMessage(recyclerView, "最多可选" + vote.getSelect_max_num() + "项");
                                return;
                            }
                            vote.getOption().get(position).setChecked(!vote.getOption().get(position).isChecked());
                            voteAdapter.notifyDataSetChanged();
                        }

                    }
                });
            }
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            manager.setAutoMeasureEnabled(true);
            voteRecycler.setLayoutManager(manager);
            voteRecycler.setHasFixedSize(true);
            voteRecycler.setAdapter(voteAdapter);
        }

    }

    /**
     * Sends the checked option ids to the poll endpoint. On success it stores them as
     * select_option, marks the vote finished with status 1, and reloads the vote so the counts and
     * marks come from the server.
     */
    private void submitVote() {

        // This check also ensures getSelectedOptionIds has at least one id, because that method
        // cuts off a trailing comma.
        if (!checkVoteSelected()) {
            return;
        }

        // Captured as a final local so the success callback can store exactly what was sent.
        final String optionIds = getSelectedOptionIds();

        showLoading();
        RequestFactory.createRoutedRequest(this, "14/", "vote/poll")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("content_id", String.valueOf(noticeId))
                .addParams("function_id", getFunctionId())
                .addParams("option_ids", optionIds)
                .build().execute(new NormalCallBack<ws_ret>() {
            @Override
            public void onSuccess(ws_ret o) {
                onVoteSubmitted(o);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret error) {
                showMessage(recyclerView, error.getMsg());
            }

            public void onVoteSubmitted(ws_ret result) {
                showMessage(recyclerView, "提交成功");
                vote.setStatus(1);
                vote.setSelect_option(optionIds);
                // loadVote runs while vote already holds status 1, so if the reload fails,
                // refreshList still draws the vote as finished with the submitted choices.
                loadVote();
            }
        });

    }

    /**
     * Returns true if any option is checked. Otherwise it shows a message and returns false, and
     * the caller stops before any request is made.
     */
    private boolean checkVoteSelected() {
        int success = 0;
        for (int i = 0; i < vote.getOption().size(); i++) {
            if (vote.getOption().get(i).isChecked()) {
                success++;
            }
        }
        if (success > 0) {
            return true;
        } else {
            showMessage(recyclerView, "至少选择一项");
            return false;
        }
    }

    /**
     * Joins the checked option ids with commas. For example, checked ids 12 and 15 give "12,15".
     * The final substring drops the trailing comma, so at least one option must be checked, or
     * substring gets -1 and throws.
     */
    private String getSelectedOptionIds() {
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < vote.getOption().size(); i++) {
            if (vote.getOption().get(i).isChecked()) {
                ids.append(vote.getOption().get(i).getOption_id());
                ids.append(",");
            }
        }
        return ids.toString().substring(0, ids.length() - 1);
    }

    /**
     * Counts the checked options. It is used for the multiple-choice limit.
     */
    private int countChecked() {
        int count = 0;
        for (int i = 0; i < vote.getOption().size(); i++) {
            if (vote.getOption().get(i).isChecked()) {
                count++;
            }
        }
        return count;
    }


    /**
     * Handles every click routed to this activity: the two reader counters, the top bar icon, and
     * the two popup rows. The reader counters act only for the author of the notice.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_jiaxiao_details_read_layout:

                if (detail.getIs_myself() > 0) {
                    if (detail.getUnread() != null && detail.getUnread().getAll_list() != null && detail.getUnread().getAll_list().size() != 0) {
                        // Opens the full reader list. is_remind is passed as -100 and no result is
                        // requested.
                        UnReadContactActivity_.intent(this).extra("unreadList", detail.getUnread())
                                .extra("is_remind", -100).extra("noticep_id", detail.getNoticet_id()).start();
                    } else {
                        showMessage(recyclerView, "暂无全部人员");
                    }
                }


                break;
            case R.id.item_jiaxiao_details_unread_layout:
                if (detail.getIs_myself() > 0) {
                    if (detail.getUnread() != null && detail.getUnread().getList() != null && detail.getUnread().getList().size() != 0) {
                        // Opens the unread list with request code 4, so onActivityResult can copy
                        // back the updated is_remind.
                        UnReadContactActivity_.intent(this).extra("unreadList", detail.getUnread())
                                .extra("is_remind", detail.getIs_remind()).extra("noticep_id", detail.getNoticet_id()).startForResult(4);
                    } else {
                        showMessage(recyclerView, "暂无未读人员");
                    }

                }
                break;
            case R.id.topbar_right_icon:
                showMorePopup(v);
                break;
            // pop_one and pop_two come from the pop_normal layout and map to delete and edit. The
            // popup is dismissed first, so the dialog is not shown on top of it.
            case R.id.pop_one:
                morePopup.dismiss();
                confirmDelete();
                break;
            case R.id.pop_two:
                morePopup.dismiss();
                showEditDialog();
                break;
        }
    }

    /**
     * Builds the popup once and shows it as a drop-down under the clicked view. Its rows send
     * clicks back to onClick.
     */
    private void showMorePopup(View root) {
        if (morePopup == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.pop_normal, null);
            LinearLayout pop_one = (LinearLayout) view.findViewById(R.id.pop_one);
            LinearLayout pop_two = (LinearLayout) view.findViewById(R.id.pop_two);

            morePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            morePopup.setFocusable(true);
            morePopup.setTouchable(true);
            // A background drawable is set along with focusable, so the popup closes when the user
            // touches outside it.
            morePopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

            pop_one.setClickable(true);
            pop_two.setClickable(true);
            pop_one.setOnClickListener(this);
            pop_two.setOnClickListener(this);

        }
        morePopup.showAsDropDown(root);
    }

    /**
     * The dialog is built on first use and reused. Only the positive button leads to deleteNotice.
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
     * Deletes the notice on the server. On success it posts EventMessage code 101 on EventBus and
     * closes the activity, and on failure it shows the server message and stays open.
     */
    private void deleteNotice() {
        showLoading();
        RequestFactory.createRoutedRequest(this, "15/", "noticet/del").with(this)
                .addParams("noticet_id", String.valueOf(noticeId))
                .addHeader("k12av", "1.1").build().execute(new NormalCallBack<ws_ret>() {
            @Override
            public void onSuccess(ws_ret o) {
                onDeleted(o);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret error) {
                showMessage(recyclerView, error.getMsg());
            }

            public void onDeleted(ws_ret result) {
                showMessage(recyclerView, "删除成功");
                EventBus.getDefault().post(new EventMessage(101, null));
                finish();
            }
        });
    }

    /**
     * The edit warning dialog is cached like the delete dialog, and its positive button calls
     * goEdit.
     */
    private void showEditDialog() {
        if (editDialog == null) {
            editDialog = MessageDialog.builder(this).setMessage("编辑该条校内通知后，原有数据将被清空，并重新发出一条新校内通知，是否确定要编辑该条校内通知？")
                    .setPositiveButton("确定编辑", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goEdit();
                        }
                    }).setNegativeButton("取消")
                    .create();
        }
        editDialog.show();
    }

    /**
     * Copies the notice into a JiaXiaoPublishModel and opens the publish screen with type 1. Voice
     * clips, vote options, attachments and pictures are each copied only when present, and every
     * copied file item gets type 1.
     */
    private void goEdit() {
        JiaXiaoPublishModel entity = new JiaXiaoPublishModel();
        entity.setContent(detail.getContent());
        entity.setRes_hash(detail.getResource_hash());
        entity.setId(detail.getNoticet_id());
        List<JiaXiaoDetailsModel.VoiceEntity> audio = detail.getVoice();
        if (audio != null && detail.getVoice().size() > 0) {
            List<JiaXiaoPublishModel.AudioEntity> audios = new ArrayList<>();
            for (int i = 0; i < detail.getVoice().size(); i++) {
                JiaXiaoPublishModel.AudioEntity audioEntity = new JiaXiaoPublishModel.AudioEntity();
                audioEntity.setLength(detail.getVoice().get(i).getTime());
                audioEntity.setUrl(detail.getVoice().get(i).getAddress());
                audioEntity.setSize("" + detail.getVoice().get(i).getFsize());
                audioEntity.setPath(detail.getVoice().get(i).getFname());
                audioEntity.setType(1);
                audios.add(audioEntity);
            }
            entity.setmAudioFileUrls(audios);
        }
        // Relies on vote being loaded whenever exist_vote is above 0, because its options and
        // limits are read here.
        if (detail.getExist_vote() > 0) {
            JiaXiaoPublishModel.VoteEntity voteEntity = new JiaXiaoPublishModel.VoteEntity();
            // Single-choice votes (vote_type 0) carry a max count of 1, matching what showVote
            // displays.
            voteEntity.setmMaxCount(vote.getVote_type() == 0 ? 1 : vote.getSelect_max_num());
            for (int i = 0; i < vote.getOption().size(); i++) {
                JiaXiaoPublishModel.VoteEntity.VoteContentEntity content = new JiaXiaoPublishModel.VoteEntity.VoteContentEntity();
                // Options are renumbered from 1 in list order. Only their text is copied, not the
                // counts or the choices made.
                content.setNumber(i + 1);
                content.setContent(vote.getOption().get(i).getContent());
                voteEntity.getmVoteContents().add(content);
            }
            entity.setmVote(voteEntity);
        }
        if (detail.getAttachment() != null && detail.getAttachment().size() > 0) {
            List<JiaXiaoPublishModel.AttachmentEntity> attachments = new ArrayList<>();
            for (int i = 0; i < detail.getAttachment().size(); i++) {
                JiaXiaoPublishModel.AttachmentEntity attachment = new JiaXiaoPublishModel.AttachmentEntity();
                attachment.setSize(detail.getAttachment().get(i).getFsize() + "");
                attachment.setPath(detail.getAttachment().get(i).getAddress());
                attachment.setName(detail.getAttachment().get(i).getFname());
                attachment.setFtype(detail.getAttachment().get(i).getFtype());
                attachment.setType(1);
                attachments.add(attachment);
            }
            entity.setAttachment(attachments);
        }
        entity.setRes_hash(detail.getResource_hash());
        if (detail.getPicture() != null && detail.getPicture().size() > 0) {
            List<JiaXiaoPublishModel.ImgEntity> urls = new ArrayList<>();
            for (int i = 0; i < detail.getPicture().size(); i++) {
                JiaXiaoPublishModel.ImgEntity img = new JiaXiaoPublishModel.ImgEntity(detail.getPicture().get(i).getAddress(), detail.getPicture().get(i).getFsize(), detail.getPicture().get(i).getFname(), 1);
                urls.add(img);
            }
            entity.setmImgFileUrls(urls);
        }
        JiaXiaoPublishActivity_.intent(this).extra("entity", entity).extra("type", 1).start();
    }

    /**
     * Only request code 4, from the unread list, is handled, and only when the result is
     * RESULT_OK. A missing extra keeps the current is_remind value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 4) {
                detail.setIs_remind(data.getIntExtra("is_remind", detail.getIs_remind()));
            }
        }

    }

    /**
     * Called on the main thread for each posted EventMessage. Code 106 closes the activity and any
     * other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        if (message.getCode() == 106) {
            finish();
        }
    }

    /**
     * Unregisters to match onCreate, and releases the shared AudioPlayer, so a clip still playing
     * stops with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AudioPlayer.getInstance().release();
    }

    /**
     * Back simply finishes the activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Function id sent with both vote requests, show and poll.
     */
    private String getFunctionId() {
        return "2";
    }
}
