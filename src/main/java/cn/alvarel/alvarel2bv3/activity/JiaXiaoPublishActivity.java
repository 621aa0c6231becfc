/*
 * Provides a screen for writing and submitting one of two kinds of notice, chosen by the "type"
 * extra, with text, images, audio clips, file attachments, an optional vote and a set of
 * recipients: classes and grades for type 0, teachers otherwise. All editable state lives in
 * publishModel. Each refresh method shows its section and builds its adapter on first use, and the
 * adapters read their lists straight from publishModel. Child screens started with request codes 1
 * to 6 return their results to onActivityResult, which writes them into publishModel and calls the
 * matching refresh. Submitting validates the input, uploads any media through Utils.uploadFiles,
 * registers each locally added file with the attachment/add endpoint, then posts the notice JSON
 * to an add or edit endpoint, posts EventBus events and finishes. The uploadFiles field survives
 * failed attempts, so a retry reuses earlier upload keys and success flags.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.media.AudioPlayer;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.photopick.VideoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.response.XiaoNeiTargetModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.AudioProgressView;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;
import cn.alvarel.alvarel2bv3.widget.ScrollViewGetTouch;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.activity_jia_xiao_publish)
public class JiaXiaoPublishActivity extends BaseActivity implements View.OnClickListener {
    @ViewById(R.id.jiaxiao_publish_edit_view)
    EditText contentEdit;
    @ViewById(R.id.mLeft)
    TextView wordCountView;
    @ViewById(R.id.jiaxiao_publish_imgs_recyclerview)
    RecyclerView imgRecycler;

    @ViewById(R.id.publish_scroll)
    ScrollViewGetTouch scrollView;
    @ViewById(R.id.jiaxiao_publish_vote_layout)
    LinearLayout voteLayout;
    @ViewById(R.id.jiaxiao_publish_vote_recyclerview)
    RecyclerView voteRecycler;
    @ViewById(R.id.jiaxiao_publish_vote_max)
    TextView voteMaxView;
    @ViewById(R.id.jiaxiao_publish_vote_delete)
    IconTextView voteDeleteView;

    @ViewById(R.id.jiaxiao_publish_audio_layout)
    RecyclerView audioRecycler;
    @ViewById(R.id.jiaxiao_publish_video_rv)
    RecyclerView videoRecycler;
    @ViewById(R.id.jiaxiao_publish_target_layout)
    RelativeLayout targetLayout;
    @ViewById(R.id.jiaxiao_publish_target_classes)
    TextView targetClassesView;
    @ViewById(R.id.jiaxiao_publish_target_select_img)
    LinearLayout selectImgLayout;
    @ViewById(R.id.jiaxiao_publish_target_select_vote)
    LinearLayout selectVoteLayout;
    @ViewById(R.id.jiaxiao_publish_target_select_audio)
    LinearLayout selectAudioLayout;
    @ViewById(R.id.jiaxiao_publish_target_select_video)
    LinearLayout selectVideoLayout;

    /**
     * Holds all content being edited, taken from the "entity" extra so an existing notice can be
     * edited, or a new empty model; every adapter and JSON builder reads from this object.
     */
    private JiaXiaoPublishModel publishModel;

    /**
     * Adapters start null and are created on the first refresh that finds data, so a later refresh
     * only calls notifyDataSetChanged on them.
     */
    private NormalAdapter voteAdapter;
    private BaseAdapter imgAdapter;
    private BaseAdapter audioAdapter;
    private BaseAdapter videoAdapter;

    private Handler handler = new Handler();
    /**
     * Built once on the first vote deletion and reused afterwards.
     */
    private MessageDialog dialog;
    /**
     * Recipients for a notice whose type is not 0; onActivityResult code 5 replaces the whole
     * list, refreshTargets shows their names and buildObjectJson sends their teacher ids.
     */
    private List<XiaoNeiTargetModel> teachers = new ArrayList<>();

    /**
     * 发布类型 0为家校公告，1为校内通知
     */
    private int type = 0;
    /**
     * 正在播放的音频的索引
     */
    private int playingIndex = -1;
    /**
     * Last list built by buildUploadFiles; a retry looks up earlier entries here by path, and
     * buildResourcesJson reads the upload keys from it.
     */
    private List<QiNiuFileModel> uploadFiles;

    @AfterViews
    public void initView() {
        // Anything other than an explicit 1 falls into the type-0 branches of the many type checks
        // below.
        type = getIntent().getIntExtra("type", 0);
        publishModel = (JiaXiaoPublishModel) getIntent().getExtras().getSerializable("entity");
        // A missing "entity" extra gives a blank model, which means a new notice because
        // commitPublish treats id 0 as add.
        if (publishModel == null) {
            publishModel = new JiaXiaoPublishModel();
        }
        if (type == 0) {
            setCenterTitle("家校公告");
        } else {
            setCenterTitle("校内通知");
        }
        // The right icon has the id topbar_right_icon, so its clicks reach the onClick case that
        // calls submit.
        setRightIcon("发布");
        getRightIcon().setClickable(true);
        getRightIcon().setOnClickListener(this);

        // Runs inside @AfterViews because every refresh touches injected views that are null
        // before injection.
        refreshContent();
        initTargetLayout();
    }

    private void initTargetLayout() {
        targetLayout.setClickable(true);
        targetLayout.setOnClickListener(this);
        initSelectClicks();
    }

    private void initSelectClicks() {
        selectAudioLayout.setClickable(true);
        selectAudioLayout.setOnClickListener(this);

        selectImgLayout.setClickable(true);
        selectImgLayout.setOnClickListener(this);

        selectVoteLayout.setClickable(true);
        selectVoteLayout.setOnClickListener(this);

        selectVideoLayout.setClickable(true);
        selectVideoLayout.setOnClickListener(this);
    }

    /**
     * Fills the editor from the model, then refreshes every section. The counter shows how many of
     * 2000 characters remain: 1500 characters shows 500, and anything over 2000 is clamped to 0
     * rather than going negative.
     */
    private void refreshContent() {
        // For empty content the hint depends on the notice type and the counter keeps its layout
        // default.
        if (TextUtils.isEmpty(publishModel.getContent())) {
            contentEdit.setText("");
            if (type == 0) {
                contentEdit.setHint("填写家校公告");
            } else {
                contentEdit.setHint("校内通知内容");
            }
        } else {
            if (publishModel.getContent().length() > 2000) {
                wordCountView.setText("还可以输入0字");
            } else {
                wordCountView.setText("还可以输入" + (2000 - publishModel.getContent().length()) + "字");
            }

            contentEdit.setText(publishModel.getContent());
        }

        // The watcher is attached after setText, so filling in stored content does not run the
        // trimming logic or show the toast.
        addContentWatcher();
        refreshVote();
        refreshImages();
        refreshAudios();
        refreshTargets();
        refreshAttachments();
    }

    /**
     * Keeps the counter current and cuts text past 2000 characters. text is the sequence handed to
     * beforeTextChanged, and its length decides the branch.
     */
    private void addContentWatcher() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence text;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                text = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = contentEdit.getSelectionStart();
                selectionEnd = contentEdit.getSelectionEnd();
                // Example: pasting up to 2050 characters with the cursor at 2050 deletes indexes
                // 2000 to 2049, then puts the cursor at min(2050, 2000) = 2000.
                if (text.length() > 2000) {
                    wordCountView.setText("还可以输入0字");
                    Toast.makeText(JiaXiaoPublishActivity.this, "内容超出500字限制", Toast.LENGTH_SHORT).show();
                    s.delete(2000, s.length());
                    int tempSelection = Math.min(selectionStart, s.length());
                    // setText runs the watcher again on the trimmed text, and that pass takes the
                    // else branch with exactly 2000 characters, showing 0 remaining.
                    contentEdit.setText(s);
                    // The cursor is clamped to the new length because a cursor past the end of the
                    // text would be an invalid selection.
                    contentEdit.setSelection(tempSelection);
                } else {
                    wordCountView.setText("还可以输入" + (2000 - text.length()) + "字");
                }
            }
        });
    }

    /**
     * Lists the file attachments with an icon chosen from each file's ftype and a delete button;
     * the list shows when there is at least one attachment and hides otherwise.
     */
    private void refreshAttachments() {
        if (publishModel.getAttachment() != null && publishModel.getAttachment().size() != 0) {
            videoRecycler.setVisibility(View.VISIBLE);
            if (videoAdapter == null) {
                videoAdapter = new BaseAdapter() {
                    @Override
                    public int getItemCount() {
                        // The count is read from the model on every call, so removing or adding
                        // items in place is enough for the adapter to see them.
                        return publishModel.getAttachment().size();
                    }

                    @Override
                    protected void bindItem(BaseViewHolder holder, final int position) {
                        ImageView icon = (ImageView) holder.getView(R.id.icon_attachment);
                        TextView contentView = (TextView) holder.getView(R.id.content);
                        IconTextView delete = (IconTextView) holder.getView(R.id.item_jiaxiao_publish_video_delete);
                        contentView.setText(publishModel.getAttachment().get(position).getName());
                        icon.setImageResource(Utils.getFileIconRes(publishModel.getAttachment().get(position).getFtype()));
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // position is captured when the row is bound, and the full
                                // notifyDataSetChanged rebinds every row so the remaining delete
                                // buttons get their new indexes.
                                publishModel.getAttachment().remove(position);
                                videoAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    protected int getViewType(int viewType) {
                        return R.layout.item_jiaxiao_publish_attachment;
                    }
                };
                // Auto-measure lets a vertical list inside the scrolling page size itself to its
                // content; the vote and audio lists use the same setup.
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                layoutManager.setAutoMeasureEnabled(true);
                videoRecycler.setHasFixedSize(true);
                videoRecycler.setLayoutManager(layoutManager);
                videoRecycler.setAdapter(videoAdapter);
            } else {
                videoAdapter.notifyDataSetChanged();
            }
        } else {
            videoRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the vote section when the vote has at least one option, with numbered option rows and
     * the maximum number of choices.
     */
    private void refreshVote() {
        if (publishModel.getmVote() != null && publishModel.getmVote().getmVoteContents() != null && publishModel.getmVote().getmVoteContents().size() != 0) {
            voteLayout.setVisibility(View.VISIBLE);
            if (voteAdapter == null) {
                // The delete icon is wired only when the adapter is first created, which is enough
                // because the view is reused afterwards.
                voteDeleteView.setClickable(true);
                voteDeleteView.setOnClickListener(this);

                // NormalAdapter is given the option list object itself, which is why vote results
                // and deletion change that same list in place instead of replacing it.
                voteAdapter = new NormalAdapter<JiaXiaoPublishModel.VoteEntity.VoteContentEntity>(publishModel.getmVote().getmVoteContents(), R.layout.item_jiaxiao_publish_vote) {
                    @Override
                    protected void bindItem(BaseViewHolder holder, int position) {
                        TextView contentView = (TextView) holder.getView(R.id.item_jiaxiao_publish_vote_title);
                        // Integer addition happens before string concatenation, so position 0 with
                        // content "A" shows "1.A".
                        contentView.setText(position + 1 + "." + publishModel.getmVote().getmVoteContents().get(position).getContent());
                    }
                };
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                layoutManager.setAutoMeasureEnabled(true);
                voteRecycler.setHasFixedSize(true);
                voteRecycler.setLayoutManager(layoutManager);
                voteRecycler.setAdapter(voteAdapter);
            } else {
                voteAdapter.notifyDataSetChanged();
            }
            voteMaxView.setText("最多选" + publishModel.getmVote().getmMaxCount() + "项");
        } else {
            voteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the picked images in a three-column grid with an extra "add" tile; server images (type
     * 1) load from a URL sized to the cell and other images load from their local path.
     */
    public void refreshImages() {
        if (publishModel.getmImgFileUrls() != null && publishModel.getmImgFileUrls().size() != 0) {
            audioRecycler.setVisibility(View.VISIBLE);

            if (imgAdapter == null) {
                imgAdapter = new BaseAdapter() {
                    @Override
                    public int getItemCount() {
                        // With fewer than 20 images the count includes one add tile: 5 images give
                        // 6 items. At 20 or more the grid shows exactly 20 tiles and no add tile.
                        if (publishModel.getmImgFileUrls().size() >= 20) {
                            return 20;
                        }
                        return publishModel.getmImgFileUrls().size() + 1;
                    }

                    @Override
                    protected void bindItem(BaseViewHolder holder, final int position) {
                        if (position < publishModel.getmImgFileUrls().size()) {
                            final SimpleDraweeView bgView = (SimpleDraweeView) holder.getView(R.id.item_jiaxiao_publish_img_bg);
                            ImageView deleteView = (ImageView) holder.getView(R.id.item_jiaxiao_publish_img_delete);
                            Uri uri;
                            if (publishModel.getmImgFileUrls().get(position).getType() == 1) {
                                // The server URL is built from the view's current width and
                                // height, which can still be 0 if the view has not been laid out
                                // when the row is bound.
                                uri = Utils.parseUri(Utils.buildImageUrl(JiaXiaoPublishActivity.this, publishModel.getmImgFileUrls().get(position).getUrl(), bgView.getWidth(), bgView.getHeight(), Utils.IMGTYPE.WH));
                            } else {
                                uri = Utils.parseUri("file://" + publishModel.getmImgFileUrls().get(position).getPath());
                            }
                            ImageDecodeOptions options = ImageDecodeOptions.newBuilder().build();
                            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                                    .setImageDecodeOptions(options)
                                    .setAutoRotateEnabled(true)
                                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                                    .setResizeOptions(new ResizeOptions(bgView.getLayoutParams().width, bgView.getLayoutParams().height))
                                    .build();

                            // Passing the old controller lets Fresco reuse it when a recycled row
                            // is rebound.
                            bgView.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                                    .setOldController(bgView.getController())
                                    .setImageRequest(request)
                                    .build());
                            deleteView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same captured-position removal as the attachment list; the
                                    // full refresh also moves the add tile.
                                    publishModel.getmImgFileUrls().remove(position);
                                    imgAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            ImageView addView = (ImageView) holder.getView(R.id.item_jiaxiao_publish_img_add);
                            addView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The add tile opens the picker only for the slots left out of
                                    // 20.
                                    pickImages();
                                }
                            });
                        }
                    }

                    @Override
                    protected int getViewType(int viewType) {
                        // The argument is compared with the image count, so positions below it use
                        // the image layout and the last position uses the add layout.
                        if (viewType < publishModel.getmImgFileUrls().size()) {
                            return R.layout.item_jiaxiao_publish_imgs;
                        } else {
                            return R.layout.item_jiaxiao_publish_imgs_add;
                        }
                    }
                };
                imgAdapter.setItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        // Item clicks open the preview at the tapped index; that index matches
                        // because previewImage builds its list in the same order.
                        previewImage(index);
                    }
                });
                GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
                layoutManager.setAutoMeasureEnabled(true);
                imgRecycler.setHasFixedSize(true);
                imgRecycler.setLayoutManager(layoutManager);
                imgRecycler.setAdapter(imgAdapter);
            } else {
                imgAdapter.notifyDataSetChanged();
            }
        } else {
            audioRecycler.setVisibility(View.GONE);
        }
    }

    private void previewImage(int position) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < publishModel.getmImgFileUrls().size(); i++) {
            if(publishModel.getmImgFileUrls().get(i).getType() == 0) {
                paths.add("file://" + publishModel.getmImgFileUrls().get(i).getPath());
            }else{
                paths.add(publishModel.getmImgFileUrls().get(i).getUrl());
            }
        }
        PhotoPagerActivity_.intent(this)
                .extra("files", (Serializable) paths)
                .extra("position", position)
                .start();
    }

    /**
     * Lists audio clips as "音频1", "音频2" and so on with their length and a playing animation;
     * tapping a row plays it through the shared AudioPlayer and deleting a row stops playback if
     * that clip is playing.
     */
    public void refreshAudios() {
        if (publishModel.getmAudioFileUrls() != null && publishModel.getmAudioFileUrls().size() != 0) {
            audioRecycler.setVisibility(View.VISIBLE);
            if (audioAdapter == null) {
                audioAdapter = new BaseAdapter() {
                    @Override
                    public int getItemCount() {
                        return publishModel.getmAudioFileUrls().size();
                    }

                    @Override
                    protected void bindItem(BaseViewHolder holder, final int position) {
                        TextView titleView = (TextView) holder.getView(R.id.item_jiaxiao_publish_audio_icon);
                        final AudioProgressView audioProgressView = (AudioProgressView) holder.getView(R.id.item_jiaxiao_publish_audio_title);
                        IconTextView deleteView = (IconTextView) holder.getView(R.id.item_jiaxiao_publish_audio_delete);
                        titleView.setText("音频" + (position + 1));
                        audioProgressView.setAudioLength(publishModel.getmAudioFileUrls().get(position).getLength());
                        audioProgressView.setClickable(true);
                        // The animation state is read from each entity's playing flag, which the
                        // player callbacks set before asking the adapter to rebind.
                        if (publishModel.getmAudioFileUrls().get(position).isPlaying()) {
                            audioProgressView.setStartAnim(true);
                        } else {
                            audioProgressView.setStartAnim(false);
                        }
                        audioProgressView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // The previous index is checked against the current size because
                                // the list may have shrunk since playback started.
                                if (playingIndex >= 0 && playingIndex < publishModel.getmAudioFileUrls().size()) {
                                    publishModel.getmAudioFileUrls().get(playingIndex).setPlaying(false);
                                }
                                playingIndex = position;
                                // Local recordings (type 0) play from their file path and others
                                // from the URL that Utils.getFileUrl builds from the stored key.
                                AudioPlayer.getInstance().load(v.getContext(), publishModel.getmAudioFileUrls().get(position).getType() == 0
                                        ? publishModel.getmAudioFileUrls().get(position).getPath() : Utils.getFileUrl(v.getContext(), publishModel.getmAudioFileUrls().get(position).getUrl()), true)
                                        .setPlayListener(new AudioPlayer.AudioPlayListener() {
                                            @Override
                                            public void onComplete() {
                                                // Each callback checks the size first because the
                                                // row at this position may have been deleted while
                                                // the clip was playing.
                                                if (publishModel.getmAudioFileUrls().size() > position) {
                                                    publishModel.getmAudioFileUrls().get(position).setPlaying(false);
                                                    audioAdapter.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onStart() {
                                                if (publishModel.getmAudioFileUrls().size() > position) {
                                                    publishModel.getmAudioFileUrls().get(position).setPlaying(true);
                                                    audioAdapter.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onError(String errString) {
                                                if (publishModel.getmAudioFileUrls().size() > position) {
                                                    publishModel.getmAudioFileUrls().get(position).setPlaying(false);
                                                    audioAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        }).play();
                            }
                        });

                        deleteView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Stopping before removal prevents a deleted clip from playing on
                                // with no row to show it.
                                if (publishModel.getmAudioFileUrls().get(position).isPlaying()) {
                                    AudioPlayer.getInstance().stop();
                                }
                                publishModel.getmAudioFileUrls().remove(position);
                                audioAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    protected int getViewType(int viewType) {
                        return R.layout.item_jiaxiao_publish_audio;
                    }
                };
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                layoutManager.setAutoMeasureEnabled(true);
                audioRecycler.setHasFixedSize(true);
                audioRecycler.setLayoutManager(layoutManager);
                audioRecycler.setAdapter(audioAdapter);
            } else {
                audioAdapter.notifyDataSetChanged();
            }
        } else {
            audioRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the chosen recipients as names joined by "·". For type 0 only checked entries are
     * used: checked "A" and "B" build "A·B·" and the last separator is cut to give "A·B". An empty
     * source list returns early and leaves the previous text unchanged.
     */
    public void refreshTargets() {
        if (type == 0) {
            if (publishModel.getmClasses() == null || publishModel.getmClasses().size() == 0) {
                return;
            }
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < publishModel.getmClasses().size(); i++) {
                if (publishModel.getmClasses().get(i).isChecked()) {
                    buffer.append(publishModel.getmClasses().get(i).getName());
                    buffer.append("·");
                }
            }
            // When nothing is checked the buffer is empty and the text is cleared, which avoids
            // calling substring with -1.
            targetClassesView.setText(buffer.length() > 0 ? buffer.toString().substring(0, buffer.toString().length() - 1) : "");
        } else {
            if (teachers == null || teachers.size() == 0) {
                return;
            }
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < teachers.size(); i++) {
                buffer.append(teachers.get(i).getName());
                buffer.append("·");
            }
            // Safe to cut one character here because the early return guarantees at least one
            // teacher name and separator.
            targetClassesView.setText(buffer.toString().substring(0, buffer.toString().length() - 1));
        }
    }

    private void pickImages() {
        // The picker limit is what remains of 20: with 7 images it may return up to 13. Results
        // come back as request code 3.
        PhotoPickerActivity_.intent(this).extra("MAX_COUNT", 20 - publishModel.getmImgFileUrls().size()).startForResult(3);
    }

    /**
     * Each picker receives the current list so it can start from the existing selection. Request
     * codes are 1 vote, 2 classes, 3 images, 4 audio, 5 teachers and 6 attachments, and
     * onActivityResult handles each one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jiaxiao_publish_target_select_audio:
                RecordAudiosActivity_.intent(this)
                        .extra("entity", (Serializable) publishModel.getmAudioFileUrls())
                        .startForResult(4);
                break;
            case R.id.jiaxiao_publish_target_select_img:
                pickImages();
                break;
            case R.id.jiaxiao_publish_target_select_vote:
                VoteActivity_.intent(this)
                        .extra("entity", publishModel.getmVote())
                        .startForResult(1);
                break;
            case R.id.jiaxiao_publish_vote_delete:
                confirmDeleteVote();
                break;
            case R.id.topbar_right_icon:
                submit();
                break;
            case R.id.jiaxiao_publish_target_layout:
                if (type == 0) {
                    JiaXiaoChooseTargetActivity_.intent(this)
                            .extra("entity", (Serializable) publishModel.getmClasses())
                            .startForResult(2);
                } else {
                    XiaoNeiUserActivity_.intent(this)
                            .extra("teacherList", (Serializable) teachers)
                            .startForResult(5);
                }
                break;
            case R.id.jiaxiao_publish_target_select_video:
                VideoPickerActivity_.intent(this)
                        .extra("MAX_COUNT", 5 - publishModel.getAttachment().size())
                        .extra("entity", (Serializable) publishModel.getAttachment())
                        .startForResult(6);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation and then clears the vote options and max count in place; refreshVote
     * then hides the section because the option list is empty.
     */
    private void confirmDeleteVote() {
        if (dialog == null) {
            dialog = MessageDialog.builder(this);
            dialog.setMessage("确认删除?");
            dialog.setNegativeButton("取消");
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    publishModel.getmVote().getmVoteContents().clear();
                    publishModel.getmVote().setmMaxCount(0);
                    refreshVote();
                }
            }).create();
        }
        dialog.show();
    }

    private void submit() {
        // The trimmed text is stored before validation so that whitespace-only content counts as
        // empty.
        publishModel.setContent(contentEdit.getText().toString().trim());
        if (!validateInput()) {
            return;
        }
        // Text-only notices skip uploading and go straight to commitPublish.
        if (!hasMedia()) {
            commitPublish();
        } else {
            uploadAttachments();
        }
    }

    /**
     * Rebuilds the upload list from the model and uploads it. Only when the callback reports every
     * file succeeded does registration continue; otherwise the progress dialog closes and the user
     * can retry.
     */
    private void uploadAttachments() {
        uploadFiles = buildUploadFiles();
        if (uploadFiles == null || uploadFiles.size() == 0) {
            showMessage(audioRecycler, "暂未获取到资源");
            return;
        }
        /**
         * 重置为未上传，未执行成功的文件
         */
        for (int i = 0; i < uploadFiles.size(); i++) {
            // Files not yet uploaded successfully are marked not uploaded so the uploader sends
            // them again, while successful ones from an earlier attempt keep their flags.
            if (!uploadFiles.get(i).isSuccessed()) {
                uploadFiles.get(i).setIsuploaded(false);
            }
        }
        // This progress dialog stays up through registration and publishing; commitPublish's
        // onAfter closes it, or a failure path does.
        showProgress("", "请稍等...");
        AppLogger.logVerbose("start push file 2 qiniu");
        Utils.uploadFiles(uploadFiles, null, new Utils.FileListCallback() {
            @Override
            public void onAllUploaded(List<QiNiuFileModel> mQiniuFiles) {
                if (Utils.allSuccessed(mQiniuFiles)) {
                    AppLogger.logVerbose("start commit 2 own server");
                    commitAttachments(uploadFiles);
                } else {
                    dismissProgress();
                    AppLogger.logVerbose("图片上传失败了");
                    showMessage(audioRecycler, "部分文件上传失败，请重试");
                }
            }
        });
    }

    /**
     * Sends one attachment/add request per locally added file, all fired together. Each success
     * marks its file and checks whether every local file is now registered; the request that
     * completes the set calls commitPublish, so publishing happens exactly once after the last
     * success.
     */
    private void commitAttachments(final List<QiNiuFileModel> files) {
        logFiles(files);
        // If every file came from the server there is nothing to register and the notice is
        // published directly.
        if (allFromServer()) {
            commitPublish();
            return;
        }
        for (int i = 0; i < files.size(); i++) {
            // Files with a from value other than 0 are skipped, so only locally added files are
            // registered.
            if (files.get(i).getFrom() != 0) {
                continue;
            }
            final int index = i;
            // The filename is the text after the last '/': "/sdcard/a/b.jpg" becomes "b.jpg". sort
            // is the 1-based index in the whole list, skipped server files included, and hash is
            // the same resource hash later sent with the notice.
            OkHttpRequest.Builder builder = RequestFactory.createRoutedRequest(this, "13/", "attachment/add").with(JiaXiaoPublishActivity.this)
                    .addHeader("k12av", "1.1")
                    .addParams("attachment", files.get(i).getUrl())
                    .addParams("filename", files.get(i).getPath().substring(files.get(i).getPath().lastIndexOf("/") + 1))
                    .addParams("filekind", Utils.getFileTypeCode(files.get(i).getType()))
                    .addParams("filesize", Utils.getFileSizeText(files.get(i)))
                    .addParams("filetype", files.get(i).getFileHZ())
                    .addParams("sort", String.valueOf(i + 1)).addParams("hash", getResHash());
            // Only audio files carry a play time.
            if (files.get(i).getType() == Utils.TYPE.AUDIO) {
                builder.addParams("playtime", "" + files.get(i).getPlaytime());
            }
            builder.addParams("modules_type", getModulesType())
                    .build()
                    .execute(new NormalCallBack<ws_ret>() {
                        @Override
                        public void onSuccess(ws_ret o) {
                            onAttachmentAdded(o);
                        }

                        @Override
                        public void onFail(ws_ret ret) {
                            // A failure closes the progress dialog but does not cancel the other
                            // requests already sent.
                            files.get(index).setHasConnected(false);
                            showMessage(audioRecycler, ret.getMsg());
                            dismissProgress();
                        }

                        public void onAttachmentAdded(ws_ret ret) {
                            files.get(index).setHasConnected(true);
                            // hasConnected is not copied into the new records by buildUploadFiles,
                            // so every submit registers every local file again.
                            if (allConnected(files)) {
                                commitPublish();
                            }
                        }
                    });
        }
    }

    /**
     * 判断是全部为已提交文件
     */
    private boolean allFromServer() {
        // Counts files marked from == 1 and is true only when that is all of them; an empty list
        // would also give true, but uploadAttachments returns before that case.
        int count = 0;
        for (int i = 0; i < uploadFiles.size(); i++) {
            if (uploadFiles.get(i).getFrom() == 1) {
                count++;
            }
        }
        return count == uploadFiles.size();
    }

    /**
     * 检查提交的资源是否全部连接成功
     */
    private boolean allConnected(List<QiNiuFileModel> files) {
        // The check runs under a lock on the class object. Files with from != 0 are ignored, so
        // only locally added files must be marked connected.
        synchronized (JiaXiaoPublishActivity.class) {
            for (int i = 0; i < files.size(); i++) {
                if (!files.get(i).isHasConnected() && files.get(i).getFrom() == 0) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Sent as modules_type with each attachment registration; the value depends only on the notice
     * type.
     */
    private String getModulesType() {
        if (type == 0) {
            return "4";
        } else {
            return "6";
        }
    }

    /**
     * Creates the hash once and stores it in the model, so attachment registrations and the final
     * data share the same value, and a notice loaded with a hash keeps it.
     */
    private String getResHash() {
        if (TextUtils.isEmpty(publishModel.getRes_hash())) {
            publishModel.setRes_hash(Utils.generateUuid());
        }
        return publishModel.getRes_hash();
    }

    /**
     * Turns images, audio clips and attachments, in that order, into upload records; that order
     * decides each file's sort value and its place in the resources array. A path already in
     * uploadFiles reuses the earlier record's key and flags, so a retry does not pick a new key
     * for a file that already uploaded.
     */
    private List<QiNiuFileModel> buildUploadFiles() {
        List<QiNiuFileModel> files = new ArrayList<>();
        if (publishModel.getmImgFileUrls() != null && publishModel.getmImgFileUrls().size() > 0) {
            for (int i = 0; i < publishModel.getmImgFileUrls().size(); i++) {
                JiaXiaoPublishModel.ImgEntity entity = publishModel.getmImgFileUrls().get(i);
                QiNiuFileModel fileModel = new QiNiuFileModel();
                fileModel.setPath(entity.getPath());
                QiNiuFileModel temp = findUploadFile(entity.getPath());
                /**
                 * 已经提交的文件和新添加的文件索引
                 */
                if (temp == null) {
                    // A type-1 image already lives on the server, so it starts as uploaded and
                    // successful with its existing URL and from = 1.
                    fileModel.setIsuploaded(entity.getType() == 1);
                    fileModel.setSuccessed(entity.getType() == 1);
                    fileModel.setFileHZ("jpg");
                    if (entity.getType() > 0) {
                        fileModel.setUrl(entity.getUrl());
                        fileModel.setFrom(1);
                    } else {
                        // A local image gets a new storage key from Utils.buildOssKey as its URL
                        // and from = 0, which marks it for registration later.
                        fileModel.setUrl(Utils.buildOssKey(this, Utils.TYPE.IMG));
                        fileModel.setFrom(0);
                    }
                    fileModel.setType(Utils.TYPE.IMG);
                    fileModel.setFileSize(entity.getSize());
                } else {
                    // An image found in the earlier list keeps that record's upload state,
                    // extension, key and origin; only the size is taken fresh from the entity.
                    fileModel.setIsuploaded(temp.isuploaded());
                    fileModel.setSuccessed(temp.isSuccessed());
                    fileModel.setFileHZ(temp.getFileHZ());
                    fileModel.setUrl(temp.getUrl());
                    fileModel.setFrom(temp.getFrom());
                    fileModel.setType(Utils.TYPE.IMG);
                    fileModel.setFileSize(entity.getSize());
                }
                files.add(fileModel);
            }
        }
        if (publishModel.getmAudioFileUrls() != null && publishModel.getmAudioFileUrls().size() > 0) {
            for (int i = 0; i < publishModel.getmAudioFileUrls().size(); i++) {
                JiaXiaoPublishModel.AudioEntity entity = publishModel.getmAudioFileUrls().get(i);
                QiNiuFileModel fileModel = new QiNiuFileModel();
                fileModel.setPath(entity.getPath());
                QiNiuFileModel temp = findUploadFile(entity.getPath());
                if (temp == null) {
                    fileModel.setPlaytime(entity.getLength());
                    fileModel.setIsuploaded(entity.getType() == 1);
                    fileModel.setSuccessed(entity.getType() == 1);
                    if (entity.getType() > 0) {
                        fileModel.setUrl(entity.getUrl());
                        fileModel.setFrom(1);
                    } else {
                        fileModel.setUrl(Utils.buildOssKey(this, Utils.TYPE.AUDIO));
                        fileModel.setFrom(0);
                    }
                    fileModel.setFileHZ("mp3");
                    fileModel.setType(Utils.TYPE.AUDIO);
                    fileModel.setFileSize(entity.getSize());
                } else {
                    // The url and from set just below are replaced by the earlier record's values,
                    // so for a known path the earlier record wins.
                    fileModel.setPlaytime(temp.getPlaytime());
                    fileModel.setIsuploaded(temp.isuploaded());
                    fileModel.setSuccessed(temp.isSuccessed());
                    if (entity.getType() > 0) {
                        fileModel.setUrl(entity.getUrl());
                        fileModel.setFrom(1);
                    } else {
                        fileModel.setUrl(Utils.buildOssKey(this, Utils.TYPE.AUDIO));
                        fileModel.setFrom(0);
                    }
                    fileModel.setUrl(temp.getUrl());
                    fileModel.setFrom(temp.getFrom());
                    fileModel.setFileHZ(temp.getFileHZ());
                    fileModel.setType(temp.getType());
                    fileModel.setFileSize(temp.getFileSize());
                }
                files.add(fileModel);
            }
        }
        if (publishModel.getAttachment() != null && publishModel.getAttachment().size() > 0) {
            for (int i = 0; i < publishModel.getAttachment().size(); i++) {
                JiaXiaoPublishModel.AttachmentEntity entity = publishModel.getAttachment().get(i);
                QiNiuFileModel fileModel = new QiNiuFileModel();
                fileModel.setPath(entity.getPath());
                QiNiuFileModel temp = findUploadFile(entity.getPath());
                if (temp == null) {
                    // For attachments coming from the server the stored path, not a URL field,
                    // becomes the upload URL.
                    fileModel.setIsuploaded(entity.getType() == 1);
                    fileModel.setSuccessed(entity.getType() == 1);
                    if (entity.getType() > 0) {
                        fileModel.setUrl(entity.getPath());
                        fileModel.setFrom(1);
                    } else {
                        fileModel.setUrl(Utils.buildOssKey(this, Utils.TYPE.VIDEO));
                        fileModel.setFrom(0);
                    }
                    fileModel.setFileHZ("mp4");
                    // Attachments are typed OTHER with extension "mp4", even though their storage
                    // key is built with the VIDEO type.
                    fileModel.setType(Utils.TYPE.OTHER);
                    fileModel.setFileSize(entity.getSize());
                } else {
                    fileModel.setPlaytime(temp.getPlaytime());
                    fileModel.setIsuploaded(temp.isuploaded());
                    fileModel.setSuccessed(temp.isSuccessed());
                    if (entity.getType() > 0) {
                        fileModel.setUrl(entity.getPath());
                        fileModel.setFrom(1);
                    } else {
                        fileModel.setUrl(Utils.buildOssKey(this, Utils.TYPE.VIDEO));
                        fileModel.setFrom(0);
                    }
                    // As with audio, the earlier record's URL and origin replace the values set
                    // just above.
                    fileModel.setUrl(temp.getUrl());
                    fileModel.setFrom(temp.getFrom());
                    fileModel.setFileHZ(temp.getFileHZ());
                    fileModel.setType(temp.getType());
                    fileModel.setFileSize(temp.getFileSize());
                }
                files.add(fileModel);
            }
        }
        return files;
    }

    /**
     * Linear search by exact path that returns the first match; it gives null before any upload
     * attempt, so on a first submit every file takes the new-file branch.
     */
    private QiNiuFileModel findUploadFile(String path) {
        if (uploadFiles == null || uploadFiles.size() == 0) {
            return null;
        }
        for (int i = 0; i < uploadFiles.size(); i++) {
            if (uploadFiles.get(i).getPath().equals(path)) {
                return uploadFiles.get(i);
            }
        }
        return null;
    }

    /**
     * Concatenates each record's toString into a single verbose log line.
     */
    private void logFiles(List<QiNiuFileModel> files) {
        StringBuffer buffer = new StringBuffer();
        for (QiNiuFileModel fileModel : files) {
            buffer.append(fileModel.toString());
        }
        AppLogger.logVerbose(buffer.toString());
    }

    /**
     * Sends the notice: id 0 means add and a positive id means edit with that id. The route
     * depends on the notice type. On success it posts EventBus events and finishes the activity.
     */
    private void commitPublish() {
        showProgressMessage("提交中");
        OkHttpRequest.Builder builder;
        if (publishModel.getId() == 0) {
            if (type == 0) {
                builder = RequestFactory.createRoutedRequest(this, "15/", "noticep/add");
            } else {
                builder = RequestFactory.createRoutedRequest(this, "12/", "noticet/add");
            }
        } else {
            if (type == 0) {
                builder = RequestFactory.createRoutedRequest(this, "15/", "noticep/edit");
                // The edit endpoints need the notice id under a parameter name that depends on the
                // notice type.
                builder.addParams("noticep_id", "" + publishModel.getId());
            } else {
                builder = RequestFactory.createRoutedRequest(this, "12/", "noticet/edit");
                builder.addParams("noticet_id", "" + publishModel.getId());
            }
        }
        String data = buildJsonData();
        builder.addHeader("k12av", "1.1")
                .with(this)
                .addParams("data", data)
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret o) {
                        onSubmitSuccess(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(audioRecycler, ret.getMsg());
                    }

                    public void onSubmitSuccess(ws_ret ret) {
                        showMessage(audioRecycler, "提交成功");
                        // An edit posts its own event first, then the same event a new notice
                        // posts, so both kinds of listener update.
                        if (type == 0) {
                            if (publishModel.getId() > 0) {
                                //            发布编辑成功广播事件
                                EventBus.getDefault().post(new EventMessage(105, null));
                            }
                            EventBus.getDefault().post(new EventMessage(100, null));
                        } else {
                            if (publishModel.getId() > 0) {
                                //            发布编辑成功广播事件
                                EventBus.getDefault().post(new EventMessage(106, null));
                            }
                            EventBus.getDefault().post(new EventMessage(101, null));
                        }
                        finish();
                    }
                });
    }

    /**
     * 构造提交的data Json
     */
    private String buildJsonData() {
        String object = buildObjectJson();
        // gson.toJson on a String returns a quoted, escaped JSON string literal, so quotes and
        // line breaks in the content cannot break the object.
        String noticeCon = gson.toJson(contentEdit.getText().toString().trim());
        String voteJson = buildVoteJson();
        // For a text-only notice this may be the first call, and it creates the hash here.
        String resHash = getResHash();
        String resJson = buildResourcesJson();
        String data;
        if (type == 0) {
            // Reads element 0 without a size check; validateInput has already required at least
            // one checked class on this path.
            data = "{\"class_type\": " + publishModel.getmClasses().get(0).getXingzheng_type()
                    + ",\"visible_type\": " + publishModel.getVisible_type()
                    + ",\"object\": " + object
                    + ", \"content\": " + noticeCon + "," + voteJson
                    + ",\"set_comment\": 1,\"resources\": " + resJson + ",\"resource_hash\": \"" + resHash + "\"}";
        } else {
            data = "{\"object\": " + object + ", \"content\": " + noticeCon + "," + voteJson
                    + ",\"set_comment\": 1,\"resources\": " + resJson + ",\"resource_hash\": \"" + resHash + "\"}";
        }
        AppLogger.logVerbose(" data = " + data);
        AppLogger.logError(data);
        // Any raw carriage return or line feed left in the assembled string becomes a
        // two-character escape before sending.
        return data.replace("\r", "\\r").replace("\n", "\\n");
    }

    /**
     * Produces a JSON array of the upload keys in upload-list order, for example ["k1","k2"]; a
     * null or empty list gives [].
     */
    private String buildResourcesJson() {
        if (uploadFiles == null || uploadFiles.size() == 0) {
            return "[]";
        }
        StringBuffer buffer = new StringBuffer("[");
        for (int i = 0; i < uploadFiles.size(); i++) {

            buffer.append("\"");
            buffer.append(uploadFiles.get(i).getUrl());
            buffer.append("\"");
            buffer.append(",");
        }
        // Cuts the trailing comma: "[\"k1\",\"k2\"," becomes "[\"k1\",\"k2\"" and then gets the
        // closing bracket.
        return buffer.toString().substring(0, buffer.length() - 1) + "]";
    }

    private String buildVoteJson() {
        // With no options the vote field is an empty object, so the notice format does not change.
        if (publishModel.getmVote() == null || publishModel.getmVote().getmVoteContents() == null || publishModel.getmVote().getmVoteContents().size() == 0) {
            return "\"vote\":{}";
        }
        // This local type shadows the notice type field. A max count of 1 gives type 0 with
        // max_num 0; any other value gives type 1 with that count.
        int type = publishModel.getmVote().getmMaxCount() == 1 ? 0 : 1;
        String vote = "\"vote\":{\"type\":" + type + ",\"max_num\":"
                + (type > 0 ? publishModel.getmVote().getmMaxCount() : 0)
                + ",\"option\":";
        String json;
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        for (int i = 0; i < publishModel.getmVote().getmVoteContents().size(); i++) {
            buffer.append(gson.toJson(publishModel.getmVote().getmVoteContents().get(i).getContent()));
            buffer.append(",");
        }
        // Example: max count 3 with options "A" and "B" gives
        // "vote":{"type":1,"max_num":3,"option":["A","B"]}; the closing "]}" closes both the array
        // and the vote object.
        json = buffer.toString().substring(0, buffer.length() - 1) + "]}";
        vote += json;
        AppLogger.logVerbose(vote);
        return vote;
    }

    /**
     * 班级和年级的json
     */
    private String buildObjectJson() {
        // For type 0, checked entries whose type is 1 go to the class list and all other checked
        // entries go to the grade list, for example {"class":"3,5","grade":"2"}; an empty list
        // becomes "".
        if (type == 0) {
            StringBuffer classesBuffer = new StringBuffer();
            StringBuffer gradeBuffer = new StringBuffer();
            for (int i = 0; i < publishModel.getmClasses().size(); i++) {
                if (publishModel.getmClasses().get(i).isChecked()) {
                    if (publishModel.getmClasses().get(i).getType() == 1) {
                        classesBuffer.append(publishModel.getmClasses().get(i).getId());
                        classesBuffer.append(",");
                    } else {
                        gradeBuffer.append(publishModel.getmClasses().get(i).getId());
                        gradeBuffer.append(",");
                    }
                }
            }
            // TextUtils.isEmpty avoids cutting the trailing comma from an empty buffer.
            String classes = TextUtils.isEmpty(classesBuffer) ? "\"\"" : "\"" + classesBuffer.toString().substring(0, classesBuffer.length() - 1) + "\"";
            String grade = TextUtils.isEmpty(gradeBuffer) ? "\"\"" : "\"" + gradeBuffer.toString().substring(0, gradeBuffer.length() - 1) + "\"";

            String objectJson = "{\"class\":" + classes + ",\"grade\":" + grade + "}";
            AppLogger.logError(objectJson);
            return objectJson;
        } else {
            // Otherwise the result is a quoted string of teacher ids such as "t1,t2", built by
            // cutting the trailing comma and adding the closing quote; validateInput rejects an
            // empty teacher list before this runs.
            StringBuffer objectBuffer = new StringBuffer("\"");
            for (int i = 0; i < teachers.size(); i++) {
                objectBuffer.append(teachers.get(i).getTeacher_id());
                objectBuffer.append(",");
            }
            return objectBuffer.toString().substring(0, objectBuffer.length() - 1) + "\"";
        }
    }

    /**
     * Only images, audio clips and attachments count as media; the vote and the text never trigger
     * an upload.
     */
    private boolean hasMedia() {
        if (publishModel.getmImgFileUrls() != null && publishModel.getmImgFileUrls().size() > 0) {
            return true;
        }
        if (publishModel.getmAudioFileUrls() != null && publishModel.getmAudioFileUrls() != null && publishModel.getmAudioFileUrls().size() > 0) {
            return true;
        }
        if (publishModel.getAttachment() != null && publishModel.getAttachment().size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Requires non-empty content and at least one recipient, and shows a type-specific message
     * when either is missing.
     */
    private boolean validateInput() {
        // 校验内容
        if (TextUtils.isEmpty(publishModel.getContent())) {
            if (type == 0) {
                showMessage(audioRecycler, "请填写公告内容");
            } else {
                showMessage(audioRecycler, "请输入通知内容");
            }
            return false;
        }

        if (type == 0) {
            int checkedCount = 0;
            // Returns true at the first checked entry; the counter only reaches the list size when
            // no entry is checked, and an empty list gives 0 == 0, which also asks the user to
            // choose recipients.
            for (int i = 0; i < publishModel.getmClasses().size(); i++) {
                if (publishModel.getmClasses().get(i).isChecked()) {
                    return true;
                } else {
                    checkedCount++;
                }
            }
            if (checkedCount == publishModel.getmClasses().size()) {
                showMessage(audioRecycler, "请选择发布对象");
                return false;
            }
        } else {
            if (teachers == null || teachers.size() == 0) {
                showMessage(audioRecycler, "请选择发布对象");
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers leave the model unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    JiaXiaoPublishModel.VoteEntity voteEntity = (JiaXiaoPublishModel.VoteEntity) data.getSerializableExtra("entity");
                    // Vote results are copied into the existing option list because voteAdapter
                    // holds that list object.
                    publishModel.getmVote().getmVoteContents().clear();
                    publishModel.getmVote().getmVoteContents().addAll(voteEntity.getmVoteContents());
                    publishModel.getmVote().setmMaxCount(voteEntity.getmMaxCount());
                    refreshVote();
                    break;
                case 2:
                    publishModel.setmClasses((List<JiaXiaoPublishModel.PublishTargetModel>) data.getSerializableExtra("entity"));
                    // visible_type falls back to -1 when the chooser does not return it.
                    publishModel.setVisible_type(data.getIntExtra("visible_type", -1));
                    refreshTargets();
                    break;
                case 3:
                    if (data != null) {
                        ArrayList<String> paths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        for (int i = 0; i < paths.size(); i++) {
                            // New picks are appended as type-0 entities, which marks them local so
                            // they are shown from the file path and uploaded.
                            JiaXiaoPublishModel.ImgEntity entity = new JiaXiaoPublishModel.ImgEntity(null, null, paths.get(i), 0);
                            publishModel.getmImgFileUrls().add(entity);
                        }
                        refreshImages();
                    }
                    break;
                case 4:
                    if (data != null) {
                        List<JiaXiaoPublishModel.AudioEntity> list = (List<JiaXiaoPublishModel.AudioEntity>) data.getSerializableExtra("entity");
                        // Audio and attachment results replace the whole selection but are
                        // refilled into the same list objects.
                        publishModel.getmAudioFileUrls().clear();
                        publishModel.getmAudioFileUrls().addAll(list);
                        refreshAudios();
                    }
                    break;
                case 5:
                    if (data != null) {
                        // The teacher list is replaced outright, and refreshTargets returns early
                        // if it is empty, leaving the old names displayed.
                        teachers = (List<XiaoNeiTargetModel>) data.getSerializableExtra("teacherList");
                        refreshTargets();
                    }
                    break;
                case 6:
                    if (data != null) {
                        List<JiaXiaoPublishModel.AttachmentEntity> list = (List<JiaXiaoPublishModel.AttachmentEntity>) data.getSerializableExtra("entity");
                        publishModel.getAttachment().clear();
                        publishModel.getAttachment().addAll(list);
                        refreshAttachments();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // AudioPlayer is a shared instance, so playback started here is stopped explicitly when
        // the screen goes away.
        AudioPlayer.getInstance().stop();
    }

    /**
     * Shared Gson used only to encode single strings (the content and the vote options) as JSON
     * string literals.
     */
    public static Gson gson = new GsonBuilder().create();

}
