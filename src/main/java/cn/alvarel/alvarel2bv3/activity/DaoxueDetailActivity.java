/*
 * Shows one course's details at the top of the screen and a question browser below it. At start it
 * reads the intent extras and requests the course details. It then fetches questions along one of
 * two paths chosen by listStatus: either guiding-question uuids followed by their details, or the
 * library question list directly. Each question path appends to its own entity list and calls
 * refreshViews, which builds the numbered indicator strip and renders the question at
 * selectedIndex. The top area switches between the resource RecyclerView and an inline video
 * player through the shared state field. Picture, media and document resources each open through
 * their own route.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DaoXueTiMuDetailModel;
import cn.alvarel.alvarel2bv3.response.DaoxueDetailDetailTwoModel;
import cn.alvarel.alvarel2bv3.response.DaoxueDetailDetailsModel;
import cn.alvarel.alvarel2bv3.response.DaoxueDetailListModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.HtmlWrapWebView;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.NumView;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_daoxue_timu_detail)
public class DaoxueDetailActivity extends BaseActivity {
    @ViewById(R.id.rv_daoxue_timu_det)
    RecyclerView detailRecycler;
    @ViewById(R.id.fr_daoxue_timu_top)
    FrameLayout topFrame;
    @ViewById(R.id.jc_daoxue_timu_video)
    JCVideoPlayerStandard videoPlayer;
    @ViewById(R.id.rv_daoxue_timu_indicator)
    RecyclerView indicatorRecycler;
    @ViewById(R.id.daoxue_det_mtv)
    MultiStateView detailStateView;
    @ViewById(R.id.daoxue_top_mtv)
    MultiStateView topStateView;
    /**
     * Stays null until the details request succeeds. getViewType and getItemCount treat null as
     * the three-row collapsed list.
     */
    DaoXueTiMuDetailModel detailModel;
    /**
     * A listStatus of "1" selects the guiding-question path and detailEntities. Any other value,
     * including null, selects the library path and detailTwoEntities.
     */
    private String courseId, classId, isToa, listStatus;
    /**
     * Filled only on the listStatus "1" path, by appending each question_details response.
     */
    private List<DaoxueDetailDetailsModel.ListEntity> detailEntities = new ArrayList<>();
    /**
     * Filled only on the other path, by appending each question_list response.
     */
    private List<DaoxueDetailDetailTwoModel.ListEntity> detailTwoEntities=new ArrayList<>();

    /**
     * Set once, when the indicator adapter is first created, from whichever entity list is active.
     * If that list is empty at that moment, it stays 0.
     */
    int indicatorCount = 0;
    /**
     * Index into the active entity list. It is shared by the indicator highlight, the scroll
     * position and showQuestion.
     */
    private int selectedIndex = 0;
    private List<WebView> webViews = new ArrayList<>();
    private View middleLayout;
    private List<View> views = new ArrayList<>();
    /**
     * Read live by the resource adapter on every bind, so flipping it and notifying is enough to
     * change the row count.
     */
    private int expandState = 1;//1 为收起状态,0 为展开状态
    /**
     * Written by the video confirmation dialog just before state becomes VIDEO; playVideo reads
     * them.
     */
    private String videoUrl, videoTitle;
    /**
     * Starts as RECYCLERVIEW, so the first updateContent after the details load shows the resource
     * list.
     */
    private STATE state = STATE.RECYCLERVIEW;
    /**
     * Passed to showEmptyState to choose which request the retry tap issues again.
     */
    public static int DETAIL_TYPE = 1, LIST_TYPE = 2;


    /**
     * Runs only after view injection, because loadDetails touches topStateView at once. The
     * details request and the question request are asynchronous and fill separate parts of the
     * screen, so their callbacks may arrive in either order.
     */
    @AfterViews
    public  void init() {
        listStatus = getIntent().getStringExtra("listStatus");
        courseId = getIntent().getStringExtra("courseId");
        classId = getIntent().getStringExtra("classId");
        isToa = getIntent().getStringExtra("is_toa");
        setCenterTitle("课程详情");
        loadDetails();
        if ("1".equals(listStatus)) {
            loadGuidingQuestions();
        } else {
            loadQuestionList();
        }
    }

    /**
     * 请求课程问题列表
     */
    private void loadQuestionList() {
        // Route prefix plus path. The k12av header and is_toa travel with every request in this
        // class.
        RequestFactory.createRoutedRequestNoConvert(this, "13/", "guiding_new/library/curricula/question_list")
                .addHeader("k12av", "1.1")
                .addParams("id",courseId)
                .addParams("is_toa",isToa)
                .build().execute(new NormalCallBack<BaseModel<DaoxueDetailDetailTwoModel>>() {
            @Override
            public void onSuccess(BaseModel<DaoxueDetailDetailTwoModel> model) {
                // Appends rather than replaces, then redraws. showQuestion reads the entry at
                // selectedIndex, so it expects this list to hold at least one entry.
                detailTwoEntities.addAll(model.getData().getList());
                refreshViews();
            }

            @Override
            public void onFail(ws_ret ret) {
                // On failure or no data only a message is shown. The list and the views keep their
                // current contents.
                showMessage(detailRecycler,ret.getMsg());
            }

            @Override
            public void onNoData(ws_ret ret) {
                showMessage(detailRecycler,ret.getMsg());
            }
        });
    }

    public void loadDetails() {
        // The top area shows a loading state until one of the three callbacks switches it to
        // CONTENT, EMPTY or ERROR.
        topStateView.setViewState(MultiStateView.ViewState.LOADING);
        RequestFactory.createRoutedRequestNoConvert(this, "13/", "guiding_new/library/curricula/details")
                .addHeader("k12av", "1.1")
                .addParams("id", courseId)
                .addParams("is_toa", isToa)
                .build().execute(new NormalCallBack<BaseModel<DaoXueTiMuDetailModel>>() {
            @Override
            public void onSuccess(BaseModel<DaoXueTiMuDetailModel> model) {
                topStateView.setViewState(MultiStateView.ViewState.CONTENT);
                // Must be stored before updateContent, because the adapter and showResourceList
                // read this field rather than a parameter.
                detailModel = model.getData();
                updateContent();
            }

            @Override
            public void onNoData(ws_ret ret) {
                super.onNoData(ret);
                // The retry tap on the empty view calls loadDetails again.
                showEmptyState(topStateView, DETAIL_TYPE);
            }

            @Override
            public void onFail(ws_ret ret) {
                showMessage(detailRecycler, ret.getMsg());
                // The message is anchored on detailRecycler, and the top area is put in its error
                // state.
                topStateView.setViewState(MultiStateView.ViewState.ERROR);
            }
        });
    }

    /**
     * First step of the two-step path: this request yields question uuids, and loadQuestionDetails
     * then fetches the full questions for them.
     */
    public void loadGuidingQuestions() {
        RequestFactory.createRoutedRequestNoConvert(this, "13/", "guiding_new/guiding/question_list")
                .addHeader("k12av", "1.1")
                .addParams("curricula_id", courseId)
                .addParams("class_id", classId)
                .addParams("is_toa", isToa)
                .build().execute(new NormalCallBack<BaseModel<DaoxueDetailListModel>>() {
            @Override
            public void onSuccess(BaseModel<DaoxueDetailListModel> model) {
                // Builds a comma-separated list with no trailing comma. For uuids u1, u2, u3 the
                // loop appends "u1,", then "u2,", then "u3", giving "u1,u2,u3". It appends to
                // whatever uuids already holds.
                if (model.getData() != null) {
                    for (int i = 0; i < model.getData().getList().size(); i++) {
                        if (i == model.getData().getList().size() - 1) {
                            uuids += model.getData().getList().get(i).getUuid();
                        } else {
                            uuids += model.getData().getList().get(i).getUuid() + ",";
                        }
                    }
                }
                // Called even when getData() is null, in which case the current uuids string is
                // sent unchanged.
                loadQuestionDetails();
            }

            @Override
            public void onFail(ws_ret ret) {
                showMessage(detailRecycler,ret.getMsg());
            }

            @Override
            public void onNoData(ws_ret ret) {
                // No-data only runs the default handling. The details request is not made and the
                // views stay as they are.
                super.onNoData(ret);
            }
        });
    }

    /**
     * Comma-joined uuid string. loadGuidingQuestions writes it and loadQuestionDetails sends it as
     * one parameter.
     */
    private String uuids = "";

    /**
     * Second step of the listStatus "1" path. Its success appends to detailEntities and redraws
     * the indicator and the question.
     */
    private void loadQuestionDetails() {
        RequestFactory.createRoutedRequestNoConvert(this, "13/", "question/public/question_details")
                .addHeader("k12av", "1.1")
                .addParams("uuids", uuids)
                .addParams("is_toa", isToa)
                .build().execute(new NormalCallBack<BaseModel<DaoxueDetailDetailsModel>>() {
            @Override
            public void onSuccess(BaseModel<DaoxueDetailDetailsModel> model) {
                detailEntities.addAll(model.getData().getList());
                refreshViews();
            }

            @Override
            public void onFail(ws_ret ret) {
                showMessage(detailRecycler,ret.getMsg());
            }

            @Override
            public void onNoData(ws_ret ret) {
                super.onNoData(ret);
            }
        });
    }

    /**
     * Full URLs of the picture resources, in resource order. showResourceList rebuilds it and
     * openPhotoPager hands it to the pager.
     */
    ArrayList<String> pictureUrls = new ArrayList<>();

    /**
     * Switches the given MultiStateView to EMPTY, then looks up the root and text views inside its
     * empty layout. It sets the retry prompt and makes the root clickable. DETAIL_TYPE re-runs
     * loadDetails; any other type re-runs loadGuidingQuestions.
     */
    private void showEmptyState(MultiStateView view, int type) {
        view.setViewState(MultiStateView.ViewState.EMPTY);
        LinearLayout rootView = (LinearLayout) view.findViewById(R.id.empty_root_layout);
        TextView sup = (TextView) view.findViewById(R.id.empty_text);
        sup.setText("暂无数据,点击重新加载");
        rootView.setClickable(true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == DETAIL_TYPE) {
                    loadDetails();
                } else {
                    loadGuidingQuestions();
                }
            }
        });
    }

    /**
     * The indicator is rebuilt first, so its highlight and scroll match the selectedIndex that
     * showQuestion renders next.
     */
    private void refreshViews() {
        refreshIndicator();
        showQuestion();
    }

    /**
     * 根据状态显示资源列表或播放视频
     */
    private void updateContent() {
        // Visibility is switched before content is filled, so only the list or only the player is
        // shown in each state.
        updateVisibility();
        if (state == STATE.RECYCLERVIEW) {
            showResourceList();
        } else {
            playVideo();
        }
    }

    private void updateVisibility() {
        if (state == STATE.RECYCLERVIEW) {
            detailRecycler.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);
        } else {
            detailRecycler.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
        }
    }

    private void playVideo() {
        // performClick on the start button begins playback without waiting for the user to tap.
        videoPlayer.setUp(videoUrl, 0, videoTitle);
        videoPlayer.startButton.performClick();
        // When the player is closed, the screen returns to list state. The player is released
        // first, so updateContent re-shows the list with no player holding the media.
        videoPlayer.setCloseListener(new JCVideoPlayerStandard.onCloseListener() {
            @Override
            public void closed() {
                state = STATE.RECYCLERVIEW;
                videoPlayer.release();
                updateContent();
            }
        });
        // Tells onPause that a player has been started and needs releasing.
        videoPlaying = true;
    }

    /**
     * Rebuilds pictureUrls from the current resources, then creates the adapter the first time or
     * only notifies it on later calls.
     */
    private void showResourceList() {
        if (pictureUrls != null || pictureUrls.size() != 0) {
            pictureUrls.clear();
        }
        // The null check on getResource() is part of the loop condition, so a missing resource
        // list adds nothing.
        for (int i = 0; detailModel.getResource() != null && i < detailModel.getResource().size(); i++) {
            if ("picture".equals(detailModel.getResource().get(i).getFile_type())) {
                // Uses file_url when present, otherwise the file base URL plus file_key. With an
                // empty file_url and file_key "k", the entry is base+"k", the same form
                // openPhotoPager computes, so its lookup can match.
                pictureUrls.add(TextUtils.isEmpty(detailModel.getResource().get(i).getFile_url()) ?
                        Utils.getFileBaseUrl(DaoxueDetailActivity.this) + detailModel.getResource().get(i).getFile_key() :
                        detailModel.getResource().get(i).getFile_url());
            }
        }
        // Later calls, from the expand toggle or from returning after video, only notify. The
        // anonymous adapter reads expandState and detailModel on every call, so no new adapter is
        // needed.
        if (detailRecycler.getAdapter() == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            // Auto-measure lets the vertical list size itself to its rows inside the top area.
            layoutManager.setAutoMeasureEnabled(true);
            detailRecycler.setLayoutManager(layoutManager);
            detailRecycler.setAdapter(new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    // Row 0 is the lesson heading, built as "第" + number + "课 " + title, with the
                    // icon and size text cleared.
                    if (position == 0) {
                        ImageView imageView = holder.getView(R.id.item_daoxue_detail_icon);
                        TextView text = holder.getView(R.id.tv_size);
                        text.setText("");
                        imageView.setVisibility(View.GONE);
                        TextView textView = holder.getView(R.id.item_daoxue_detail_tv);
                        textView.setText("第" + detailModel.getNumber() + "课 " + detailModel.getTitle());
                        textView.setTextColor(getResources().getColor(R.color.black));
                        textView.setTextSize(16);
                    } else if (position == 1) {
                        ImageView imageView = holder.getView(R.id.item_daoxue_detail_icon);
                        TextView text = holder.getView(R.id.tv_size);
                        text.setText("");
                        imageView.setVisibility(View.GONE);
                        TextView textView = holder.getView(R.id.item_daoxue_detail_tv);
                        textView.setText(detailModel.getIntroduce());
                        textView.setTextColor(getResources().getColor(R.color.text_color));
                        textView.setTextSize(14);
                    } else {
                        // With no resources, the toggle row at position 2 is hidden, so only the
                        // heading and introduction remain visible.
                        if (detailModel.getResource() == null ||
                                detailModel.getResource().size() == 0) {
                            LinearLayout root = holder.getView(R.id.state_root);
                            root.setVisibility(View.GONE);
                        } else {
                            // While collapsed, the only row past the introduction is the toggle.
                            // While expanded, the toggle is the last row. The passed expandState
                            // chooses its label and arrow.
                            if (expandState == 1 || position == getItemCount() - 1) {
                                TextView stateTv = holder.getView(R.id.state_tv);
                                IconTextView iconTextView = holder.getView(R.id.state_icon);
                                updateExpandButton(stateTv, iconTextView, expandState);
                            } else {
                                if (detailModel.getResource() != null && detailModel.getResource().size() > 0) {
                                    // Resource rows begin at position 2. With 3 resources
                                    // expanded, positions 2, 3 and 4 map to resources 0, 1 and 2.
                                    int instruction = position - 2;
                                    ImageView imageView = holder.getView(R.id.item_daoxue_detail_icon);
                                    imageView.setVisibility(View.VISIBLE);
                                    String fileType = detailModel.getResource().get(instruction).getFile_type();
                                    if ("video".equals(fileType)) {
                                        imageView.setImageResource(R.mipmap.video);
                                    } else if ("pdf".equals(fileType)) {
                                        imageView.setImageResource(R.mipmap.pdf);
                                    } else if ("word".equals(fileType)) {
                                        imageView.setImageResource(R.mipmap.word);
                                    } else if ("excel".equals(fileType)) {
                                        imageView.setImageResource(R.mipmap.excel);
                                    } else if ("ppt".equals(fileType)) {
                                        imageView.setImageResource(R.mipmap.ppt);
                                    } else if ("picture".equals(fileType)) {
                                        imageView.setImageResource(R.mipmap.pic);
                                    } else if ("audio".equals(fileType)) {
                                        imageView.setImageResource(R.mipmap.sound);
                                    } else if ("swf".equals(fileType)) {
                                        imageView.setImageResource(R.mipmap.swf);
                                    } else {
                                        imageView.setImageResource(R.mipmap.pdf);
                                    }
                                    TextView textView = holder.getView(R.id.item_daoxue_detail_tv);
                                    textView.setText(detailModel.getResource().get(instruction).getTitle());
                                    textView.setTextSize(14);
                                    textView.setTextColor(getResources().getColor(R.color._5285A0));
                                }
                            }
                        }
                    }
                }

                // The layout resource id doubles as the view type, so the base adapter can inflate
                // the right layout per row.
                @Override
                protected int getViewType(int position) {
                    // Collapsed, or with no details or resources, the list is heading,
                    // introduction and toggle, with the toggle at position 2.
                    if (detailModel == null || detailModel.getResource() == null || detailModel.getResource().size() <= 0 || expandState != 0) {
                        if (position == 2) {
                            return R.layout.zhanpai_suoqi_layout;
                        } else {
                            return R.layout.item_daoxue_top;
                        }
                    } else if (position == detailModel.getResource().size() + 3 - 1) {
                        return R.layout.zhanpai_suoqi_layout;
                    } else {
                        return R.layout.item_daoxue_top;
                    }
                }

                @Override
                public int getItemCount() {
                    // Collapsed, or with no details or resources, the list has 3 rows. Expanded,
                    // it has one row per resource plus heading, introduction and toggle, for
                    // example 3 + 3 = 6.
                    if (detailModel == null || detailModel.getResource() == null ||
                            detailModel.getResource().size() <= 0 || expandState != 0) {
                        return 3;
                    } else {
                        return detailModel.getResource().size() + 3;
                    }
                }
            });

            // Captured so the click handler compares against the live row count, which changes
            // when expandState flips.
            final BaseAdapter adapter = (BaseAdapter) detailRecycler.getAdapter();

            ((BaseAdapter) detailRecycler.getAdapter()).setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The heading and introduction rows ignore clicks.
                    if (position == 0 || position == 1) {

                    } else if (adapter.getItemCount() == position + 1) {
                        if (expandState == 0) {
                            expandState = 1;
                        } else {
                            expandState = 0;
                        }
                        showResourceList();
                    } else {
                        // Any remaining row is a resource, shifted by the two header rows.
                        openResource(position - 2);
                    }
                }
            });
        } else {
            detailRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Resolves the resource's URL, then dispatches on file type. Pictures open the pager, video
     * and audio open the inline-play dialog, and all other types go through the download
     * confirmation.
     */
    private void openResource(int position) {
        DaoXueTiMuDetailModel.ResourceEntity entity = detailModel.getResource().get(position);
        String fileUrl = entity.getFile_url();
        if (TextUtils.isEmpty(entity.getFile_url())) {
            fileUrl = Utils.getFileBaseUrl(this) + entity.getFile_key();
        }
        String fileType = entity.getFile_type();

        if ("picture".equals(fileType)) {
            openPhotoPager(position);
        } else if ("video".equals(fileType) || "audio".equals(fileType)) {
            showVideoDialog(entity.getTitle(), fileUrl);
        } else {
            //其他格式
            String fileKey = entity.getFile_key();
            // pdf, ppt and word get an extension appended to the title. Any other type is passed
            // with the bare title.
            if ("pdf".equals(fileType)) {
                confirmDownload(entity.getTitle() + ".pdf", entity.getSha1() + "", fileKey, entity.getFile_type(), entity.getFile_size() + "");
            } else if ("ppt".equals(fileType)) {
                confirmDownload(entity.getTitle() + ".ppt", entity.getSha1() + "", fileKey, entity.getFile_type(), entity.getFile_size() + "");
            } else if ("word".equals(fileType)) {
                confirmDownload(entity.getTitle() + ".doc", entity.getSha1() + "", fileKey, entity.getFile_type(), entity.getFile_size() + "");
            } else {
                confirmDownload(entity.getTitle(), entity.getSha1() + "", fileKey, entity.getFile_type(), entity.getFile_size() + "");
            }
        }
    }

    /**
     * Finds the tapped picture in pictureUrls by comparing its resolved URL. The loop keeps the
     * last match, so if equal URLs sit at 1 and 3 the pager starts at 3. With no match it starts
     * at 0.
     */
    private void openPhotoPager(int position) {
        int index = 0;
        DaoXueTiMuDetailModel.ResourceEntity entity = detailModel.getResource().get(position);
        String url = TextUtils.isEmpty(entity.getFile_url()) ?
                Utils.getFileBaseUrl(this) + entity.getFile_key() : entity.getFile_url();
        for (int i = 0; i < pictureUrls.size(); i++) {
            if (pictureUrls.get(i).equals(url)) {
                index = i;
            }
        }
        // The whole picture list is passed, so the pager can swipe through every picture of the
        // course, not just the tapped one.
        PhotoPagerActivity_.intent(this).extra("files", (Serializable) pictureUrls).extra("position", index).start();
    }

    /**
     * Confirmation before inline playback. On confirm it stores title and URL, switches state to
     * VIDEO, and updateContent hides the list and starts the player.
     */
    private void showVideoDialog(final String title, final String url) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage("确定打开: " + title + "?")
                .setNegativeButton("取消")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        videoTitle = title;
                        videoUrl = url;
                        state = STATE.VIDEO;
                        updateContent();
                    }
                }).create();
        dialog.show();
    }

    public enum STATE {
        RECYCLERVIEW, VIDEO
    }

    private boolean videoPlaying = false;

    /**
     * Releases every video player when one has been started here, so playback stops while the
     * activity is paused. An exception from the release is printed and does not stop the pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (videoPlaying) {
                JCVideoPlayerStandard.releaseAllVideos();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a confirmation; only on confirm are the file key, title, sha1, type and size handed to
     * Utils.openFileViewer.
     */
    private void confirmDownload(final String title, final String sha1, final String fileKey, final String fileType, final String fileSize) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage("确定打开" + title + "?")
                .setNegativeButton("取消")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.openFileViewer(DaoxueDetailActivity.this, fileKey, title, sha1, fileType, fileSize);
                    }
                }).create();
        dialog.show();
    }

    /**
     * The parameter shadows the field of the same name. A value of 1 means collapsed and shows the
     * expand label with the down icon; any other value shows the collapse label with the up icon.
     */
    private void updateExpandButton(TextView stateTv, IconTextView tv, int expandState) {
        if (expandState != 1) {
            stateTv.setText("收起详情");
            tv.setText(getString(R.string.icon_indicator_up));
        } else {
            stateTv.setText("展开详情");
            tv.setText(getString(R.string.icon_indicator_down));
        }
    }

    /**
     * Creates the horizontal indicator once, sized from the active entity list; later calls only
     * notify. indicatorCount is not recomputed after creation, so the strip keeps the size it had
     * when first built.
     */
    private void refreshIndicator() {
        if (indicatorRecycler.getAdapter() == null) {
            if ("1".equals(listStatus)) {
                if (detailEntities != null && detailEntities.size() > 0) {
                    indicatorCount = detailEntities.size();
                }
            } else {
                if (detailTwoEntities != null && detailTwoEntities.size() > 0 ) {
                    indicatorCount = detailTwoEntities.size();
                }
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            indicatorRecycler.setLayoutManager(layoutManager);
            indicatorRecycler.setAdapter(new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    NumView numView = holder.getView(R.id.indicator_daoxue_det_tv);
                    numView.setTextColor(ContextCompat.getColor(numView.getContext(), R.color.white));
                    // Indicator labels are 1-based: position 0 shows "1".
                    numView.setNumText(String.valueOf(position + 1));
                    numView.setInnerBg(Color.parseColor("#5cbbfc"));
                    // Only the selected indicator gets the outer ring, so after a selection change
                    // the notify in refreshIndicator moves the ring.
                    if (selectedIndex == position) {
                        numView.setNeedOuter(true);
                        numView.setOuterBg(Color.parseColor("#5cbbfc"));
                    } else {
                        numView.setNeedOuter(false);
                    }
                }

                @Override
                public int getItemCount() {
                    return indicatorCount;
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.indicator_daoxue;
                }
            });

            ((BaseAdapter) indicatorRecycler.getAdapter()).setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Tapping the already selected number does nothing. Any other tap updates
                    // selectedIndex and redraws both the strip and the question.
                    if (selectedIndex == position) {
                        return;
                    }
                    selectedIndex = position;
                    refreshViews();
                }
            });
        } else {
            indicatorRecycler.getAdapter().notifyDataSetChanged();
        }
        if (selectedIndex >= 0) {
            // Scrolls the strip so the selected number is in view after every refresh.
            indicatorRecycler.getLayoutManager().scrollToPosition(selectedIndex);
        }
    }

    /**
     * Looks up the stem, text, answer and analysis views in the middle layout, then fills them
     * from the entry at selectedIndex. The two branches run the same logic on the entity types of
     * the two question paths.
     */
    private void showQuestion() {
        middleLayout = findViewById(R.id.daoxue_middle_layout);
        HtmlWrapWebView inflaterWebview = (HtmlWrapWebView) middleLayout.findViewById(R.id.inflater_webview);
        HtmlWrapWebView inflaterTextview = (HtmlWrapWebView) middleLayout.findViewById(R.id.inflater_textview);
        TextView inflaterDaan = (TextView) middleLayout.findViewById(R.id.inflater_daan);
        TextView inflaterAnswer = (TextView) middleLayout.findViewById(R.id.inflater_answer);
        HtmlWrapWebView inflaterJiexi = (HtmlWrapWebView) middleLayout.findViewById(R.id.inflater_jiexi);
        if ("1".equals(listStatus)) {
            DaoxueDetailDetailsModel.ListEntity entity = detailEntities.get(selectedIndex);
            // A title_key ending in .json goes through buildHtml, which fetches it in the page. A
            // .jpg, .png or .jpeg key becomes an img tag; for example "q/1.png" becomes an img
            // whose src is the base URL + "q/1.png". Any other key is also fetched through
            // buildHtml.
            if (!TextUtils.isEmpty(entity.getTitle_key())) {
                inflaterWebview.setVisibility(View.VISIBLE);
                if (entity.getTitle_key().endsWith(".json")) {
                    loadHtml(inflaterWebview, buildHtml(resolveUrl(entity.getTitle_key())));
                } else if ((entity.getTitle_key().endsWith(".jpg")) || (entity.getTitle_key().endsWith(".png")) || (entity.getTitle_key().endsWith(".jpeg"))) {
                    loadHtml(inflaterWebview, "<img src=\"" + resolveUrl(entity.getTitle_key()) + "\">");
                }else {
                    loadHtml(inflaterWebview,buildHtml(resolveUrl(entity.getTitle_key())));
                }
            } else {
                inflaterWebview.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(entity.getTitle())) {
                inflaterTextview.setVisibility(View.VISIBLE);
                loadHtml(inflaterTextview, entity.getTitle());
            } else {
                inflaterTextview.setVisibility(View.GONE);
            }
            // With neither a stem key nor stem text, a placeholder string is loaded into the text
            // view.
            if (TextUtils.isEmpty(entity.getTitle()) && TextUtils.isEmpty(entity.getTitle_key())) {
                loadHtml(inflaterTextview, "暂无题干");
            }
            String answer = entity.getAnswer();
            // For type 2 the answer "0" maps to "×" and any other value, including null, maps to
            // "√". That mapped answer is never empty, so its answer row is always shown.
            if (entity.getType() == 2) {
                if ("0".equals(entity.getAnswer())) {
                    answer = "×";
                } else {
                    answer = "√";
                }
            }
            // Only types 1 and 2 show an answer, and only when it is non-empty. All other types
            // hide both the label and the value.
            if (entity.getType() == 1 || entity.getType() == 2) {
                if (TextUtils.isEmpty(answer)) {
                    inflaterDaan.setVisibility(View.GONE);
                    inflaterAnswer.setVisibility(View.GONE);
                } else {
                    inflaterDaan.setVisibility(View.VISIBLE);
                    inflaterAnswer.setVisibility(View.VISIBLE);
                }
                inflaterAnswer.setText(answer);
            } else {
                inflaterDaan.setVisibility(View.GONE);
                inflaterAnswer.setVisibility(View.GONE);
            }
            // An empty analysis is replaced with the placeholder "略" so the analysis view is never
            // blank.
            loadHtml(inflaterJiexi, TextUtils.isEmpty(entity.getParse()) ? "略" : entity.getParse());
        } else {
            // Same rendering as the branch above, applied to the library question entity.
            DaoxueDetailDetailTwoModel.ListEntity entity = detailTwoEntities.get(selectedIndex);
            if (!TextUtils.isEmpty(entity.getTitle_key())) {
                inflaterWebview.setVisibility(View.VISIBLE);
                if (entity.getTitle_key().endsWith(".json")) {
                    loadHtml(inflaterWebview, buildHtml(resolveUrl(entity.getTitle_key())));
                } else if ((entity.getTitle_key().endsWith(".jpg")) || (entity.getTitle_key().endsWith(".png")) || (entity.getTitle_key().endsWith(".jpeg"))) {
                    loadHtml(inflaterWebview, "<img src=\"" + resolveUrl(entity.getTitle_key()) + "\">");
                }else {
                    loadHtml(inflaterWebview,buildHtml(resolveUrl(entity.getTitle_key())));
                }
            } else {
                inflaterWebview.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(entity.getTitle())) {
                inflaterTextview.setVisibility(View.VISIBLE);
                loadHtml(inflaterTextview, entity.getTitle());
            } else {
                inflaterTextview.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(entity.getTitle()) && TextUtils.isEmpty(entity.getTitle_key())) {
                loadHtml(inflaterTextview, "暂无题干");
            }
            String answer = entity.getAnswer();
            if (entity.getType() == 2) {
                if ("0".equals(entity.getAnswer())) {
                    answer = "×";
                } else {
                    answer = "√";
                }
            }
            if (entity.getType() == 1 || entity.getType() == 2) {
                if (TextUtils.isEmpty(answer)) {
                    inflaterDaan.setVisibility(View.GONE);
                    inflaterAnswer.setVisibility(View.GONE);
                } else {
                    inflaterDaan.setVisibility(View.VISIBLE);
                    inflaterAnswer.setVisibility(View.VISIBLE);
                }
                inflaterAnswer.setText(answer);
            } else {
                inflaterDaan.setVisibility(View.GONE);
                inflaterAnswer.setVisibility(View.GONE);
            }
            loadHtml(inflaterJiexi, TextUtils.isEmpty(entity.getParse()) ? "略" : entity.getParse());
        }
    }

    /**
     * Any key starting with "http", including "https", is used as is. Otherwise it is joined to
     * the file base URL, so "q/1.json" becomes base + "q/1.json".
     */
    private String resolveUrl(String titleKey) {
        if (!titleKey.startsWith("http")) {
            return Utils.getFileBaseUrl(this) + titleKey;
        } else {
            return titleKey;
        }
    }

    /**
     * Returns a complete HTML page whose script issues an asynchronous GET to url and writes the
     * response text as the inner HTML of the div with id "aaa". The content therefore appears only
     * after that request completes inside the web view.
     */
    private String buildHtml(String url) {
        String head = "<html>\n" + "<script>\n" + "\tfunction a(html){\n"
                + "\t\t// var tmp = document.getElementById(\"aaa\");\n"
                + "\t\t// alert(tmp.innerHTML);\n"
                + "\t\t// tmp.innerHTML = \"<p>大傻逼</p>\"\n"
                + "\t\tdocument.getElementById(\"aaa\").innerHTML = html\n"
                + "\t}\n"
                + "\tvar Ajax={\n"
                + "     get: function (url,fn){\n"
                + "          var obj=new XMLHttpRequest();" + "  // XMLHttpRequest对象用于在后台与服务器交换数据          \n"
                + "          obj.open('GET',url,true);\n"
                + "          obj.onreadystatechange=function(){\n"
                + "              if (obj.readyState == 4 && obj.status == 200 || obj.status == 304) { // readyState==4说明请求已完成\n"
                + "                  fn.call(this, obj.responseText);  //从服务器获得数据\n"
                + "              }\n"
                + "          };\n"
                + "         obj.send(null);\n"
                + "     },\n"
                + "     post: function (url, data, fn) {\n"
                + "         var obj = new XMLHttpRequest();\n"
                + "         obj.open(\"POST\", url, true);\n"
                + "         obj.setRequestHeader(\"Content-type\", \"application/x-www-form-urlencoded\"); // 发送信息至服务器时内容编码类型\n"
                + "         obj.onreadystatechange = function () {\n"
                + "             if (obj.readyState == 4 && (obj.status == 200 || obj.status == 304)) {  // 304未修改\n"
                + "                 fn.call(this, obj.responseText);\n" + "             }\n" + "         };\n"
                + "         obj.send(data);\n" + "     }\n" + "}\n" + "</script>" + "\n" + "<body>\n"
                + "<div id=\"aaa\"></div>\n" + "</body>\n" + "<script>\n" + "\tAjax.get(\""
                + url + "\",a);" + "\n" + "</script>\n" + "</html>";

        return head;
    }

    /**
     * The string may be plain text, an HTML fragment or a whole page. Each is handed unchanged to
     * the wrapper view's loadContent.
     */
    private void loadHtml(HtmlWrapWebView webview, String json) {
        webview.loadContent(json);
    }
}
