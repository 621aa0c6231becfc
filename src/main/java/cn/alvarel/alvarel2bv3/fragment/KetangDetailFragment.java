/*
 * Shows one classroom lesson on screen, from the lesson entity and title passed in its arguments.
 * It starts three requests keyed by lesson id: lesson details, S-P question analysis and S-P
 * student analysis. The details reply picks one of two file-list sources for the shared
 * fileRecyclerView. If the lesson has a uuid, the teacher files and screencasts come from a
 * teaching-details request. If it has none, course resources plus screen recordings built from the
 * record key are used. The statistics list switches between a question view and a student view.
 * Video and audio play in the embedded player after a confirm dialog, images open in a photo
 * pager, web pages in a WebView, and other files in a file viewer.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.content.DialogInterface;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.DaoxueDetailActivity;
import cn.alvarel.alvarel2bv3.activity.KeTangDetActivity_;
import cn.alvarel.alvarel2bv3.activity.KeTangTypeDetActivity_;
import cn.alvarel.alvarel2bv3.activity.KetangDetailActivity;
import cn.alvarel.alvarel2bv3.activity.WebViewActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.KeTangListModel;
import cn.alvarel.alvarel2bv3.response.KeTangZiYuanModel;
import cn.alvarel.alvarel2bv3.response.KetangDetailModel;
import cn.alvarel.alvarel2bv3.response.KetangStuModel;
import cn.alvarel.alvarel2bv3.response.KetangStuModel2;
import cn.alvarel.alvarel2bv3.response.KetangXiyouDetModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_ketang_detail)
public class KetangDetailFragment extends BaseFragment {
    /**
     * Header block with the lesson name and dates; it is hidden while the video player is shown
     * and made visible again when the player closes.
     */
    @ViewById(R.id.top_layout)
    LinearLayout topLayout;
    /**
     * Embedded player; it is GONE until a video or audio item is confirmed, then it replaces
     * topLayout.
     */
    @ViewById(R.id.jc_daoxue_timu_video)
    JCVideoPlayerStandard videoPlayer;
    /**
     * Holds the S-P statistics table; its adapter is built on the first analysis reply.
     */
    @ViewById(R.id.ketang_detail_recyclerview)
    RecyclerView recyclerView;
    /**
     * Switches between content, empty, error and loading views; the empty and error views get
     * retry click handlers attached in showEmptyState and showErrorState.
     */
    @ViewById(R.id.ketang_detail_mv)
    MultiStateView multiStateView;
    @ViewById(R.id.item_lesson_name_tv)
    TextView lessonNameTv;
    @ViewById(R.id.item_question_count_tv)
    TextView questionCountTv;
    @ViewById(R.id.item_lesson_weekday_tv)
    TextView weekdayTv;
    @ViewById(R.id.item_lession_day_tv)
    TextView dayTv;
    /**
     * Shared by two different adapters: setupFileList when the lesson has a uuid, otherwise
     * setupResourceList.
     */
    @ViewById(R.id.ketang_file_rv)
    RecyclerView fileRecyclerView;
    /**
     * Clickable row that toggles the file list; it is hidden when the resource list turns out
     * empty.
     */
    @ViewById(R.id.state_root)
    RelativeLayout stateRoot;
    @ViewById(R.id.state_tv)
    TextView stateTv;
    @ViewById(R.id.state_icon)
    IconTextView stateIcon;
    @ViewById(R.id.view_one)
    View viewOne;

    private boolean detailLoaded = false;
    private boolean analysisLoaded = false;
    /**
     * Rows of the question-mode table, replaced as a whole on each question-analysis reply.
     */
    private List<KetangStuModel.QuestionsEntity> questions = new ArrayList<>();
    /**
     * Rows of the student-mode table; each reply appends to it.
     */
    private List<KetangStuModel2.ListEntity> studentList = new ArrayList<>();
    private int statisticsMode = 0; //0：题型，1：学生
    /**
     * lessonId is the numeric lesson id turned into a string; a non-empty uuid sends handleDetail
     * to the teaching-resources request instead of the resource list.
     */
    private String lessonId, uuid;
    /**
     * statisticsAdapter and fileAdapter are built once and then only notified; the adapter from
     * setupFileList is not kept in a field.
     */
    private BaseAdapter statisticsAdapter, fileAdapter;
    /**
     * Read by refreshFileListVisibility and updateExpandLabel: when true, the file list is GONE
     * and the label reads 展开详情.
     */
    private boolean expanded = false;
    /**
     * The %1$s slot takes the question count as a string, so a count of 5 gives "5个题目".
     */
    private String questionCountFormat = "%1$s个题目";
    /**
     * The "#" pattern has no fraction digits, so a percentage is rounded to a whole number, e.g.
     * 66.67 shows as 67.
     */
    DecimalFormat percentFormat = new DecimalFormat("#");
    /**
     * Scratch list for the photo pager: it is filled on each image click and cleared right after
     * the pager is started.
     */
    List<String> imagePaths = new ArrayList<>();
    private String currentImagePath = "";
    /**
     * Position of the clicked image among the image items only, passed to the pager as its start
     * page.
     */
    private int index = -1;
    /**
     * Backing list of fileAdapter: server resources first, then the generated screen-recording
     * entries.
     */
    private List<KeTangZiYuanModel.ListEntity> resources = new ArrayList<>();
    private List<KeTangZiYuanModel.ListEntity> recordResources = new ArrayList<>();
    /**
     * Set when a play dialog is confirmed and read by startVideo when it sets up the player.
     */
    private String videoTitle, videoUrl;
    /**
     * Backing list of the adapter built by setupFileList: the teacher files, with any screencasts
     * appended at the end.
     */
    private List<KetangXiyouDetModel.FilesTeacherEntity> filesTeacher;
    /**
     * RECYCLERVIEW shows the header block; any other value shows the video player and starts
     * playback.
     */
    private DaoxueDetailActivity.STATE displayState = DaoxueDetailActivity.STATE.RECYCLERVIEW;
    /**
     * Set once a video starts; onPause releases all players only when this is true.
     */
    private boolean videoPlaying = false;
    private KeTangListModel.ListEntity lessonEntity;
    /**
     * Summary text from the latest details or teaching-details reply, also pushed to the host
     * activity.
     */
    private String summary;
    private String titleName;
    /**
     * Comma-separated keys of the lesson's screen recordings, from the details reply; used only on
     * the no-uuid path.
     */
    private String recordKey;

    /**
     * Builds the generated subclass rather than this class, so the annotation bindings exist;
     * onActivityCreated reads the "model" and "titleName" arguments back out.
     */
    public static KetangDetailFragment newInstance(KeTangListModel.ListEntity data, String titleName) {
        KetangDetailFragment detailFragment = new KetangDetailFragment_();
        Bundle bundle = new Bundle();
        bundle.putString("titleName", titleName);
        bundle.putSerializable("model", data);
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lessonEntity = (KeTangListModel.ListEntity) getArguments().getSerializable("model");
        titleName = getArguments().getString("titleName");
        // With no entity, lessonId and uuid stay null, the header texts are not filled, and the
        // requests still go out with a null lesson_id.
        if (lessonEntity != null) {
            lessonId = lessonEntity.getLesson_id() + "";
            uuid = lessonEntity.getUuid();
            lessonNameTv.setText(lessonEntity.getTitle());
            questionCountTv.setText(String.format(questionCountFormat, String.valueOf(lessonEntity.getQuestion_count())));
            // The trailing E pattern places the weekday at the end of the string, which the next
            // line cuts off.
            String weekdayTimeStr = Utils.formatTimestamp(lessonEntity.getCreate_time(), "yyyy年MM月dd日 HH时mm分ss秒 E");
            // Takes the last three characters; the chain below only replaces the English
            // abbreviations Mon to Sun, and any other text is shown as it is.
            String weekday = weekdayTimeStr.substring(weekdayTimeStr.length() - 3, weekdayTimeStr.length());
            if (weekday.equals("Mon")) {
                weekday = "星期一";
            } else if (weekday.equals("Tue")) {
                weekday = "星期二";
            } else if (weekday.equals("Wed")) {
                weekday = "星期三";
            } else if (weekday.equals("Thu")) {
                weekday = "星期四";
            } else if (weekday.equals("Fri")) {
                weekday = "星期五";
            } else if (weekday.equals("Sat")) {
                weekday = "星期六";
            } else if (weekday.equals("Sun")) {
                weekday = "星期日";
            }
            weekdayTv.setText(weekday);
            // Characters 5 to 10 of the pattern are the month, 月, the day and 日, e.g. "2019年03月07日
            // ..." gives "03月07日".
            String dayStr = weekdayTimeStr.substring(5, 11);
            // Only the month's leading zero is dropped, so "03月07日" becomes "3月07日" while the day
            // keeps its zero.
            if (dayStr.substring(0, 1).equals("0")) {
                dayStr = dayStr.substring(1, dayStr.length());
            }
            dayTv.setText(dayStr);

        }
        // Initial label before any toggle or resource reply; later changes go through
        // updateExpandLabel.
        stateTv.setText("展开详情");
        stateIcon.setText(getString(R.string.icon_indicator_down));
        // The details, question-analysis and student-analysis requests are started one after
        // another, and none of them is chained to another's callback.
        onRetry();
        loadQuestionAnalysis();
        loadStudentAnalysis();
        stateRoot.setVisibility(View.VISIBLE);
        viewOne.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the file list follow the expanded flag; it is called on toggle, on each statistics
     * refresh and when resources arrive.
     */
    private void refreshFileListVisibility() {
        if (expanded) {
            fileRecyclerView.setVisibility(View.GONE);
        } else {
            fileRecyclerView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onRetry() {
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "lesson_new/details",
                "lesson_new/details")
                .addHeader("k12av", "1.1")
                .addParams("lesson_id", lessonId)
                .build()
                .execute(new NormalCallBack<BaseModel<KetangDetailModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KetangDetailModel> data) {
                        handleDetail(data);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        showErrorState();
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        showEmptyState();
                    }

                    // The cast requires the host activity to be a KetangDetailActivity; the
                    // summary is handed to it before the file list is chosen.
                    public void handleDetail(BaseModel<KetangDetailModel> data) {
                        detailLoaded = true;
                        summary = data.getData().getSummary();
                        ((KetangDetailActivity) getActivity()).notifyListener(summary);
                        stateRoot.setVisibility(View.VISIBLE);
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        // A non-empty uuid selects the teaching-details source; otherwise the
                        // record key must be saved before loadResources, because its reply builds
                        // the recordings from it.
                        if (!TextUtils.isEmpty(uuid)) {
                            loadTeachingResources();
                        } else {
                            recordKey = data.getData().getRecord_key();
                            loadResources(data.getData().getCourse_standard_ids());
                        }
                    }
                });
    }


    /**
     * Fetches per-question right, wrong and skipped counts; a failure shows the error view, and an
     * empty reply leaves the view as it is.
     */
    public void loadQuestionAnalysis() {
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "lesson_new/sp_question_analysis",
                "lesson_new/sp_question_analysis")
                .addHeader("k12av", "1.1")
                .addParams("lesson_id", lessonId)
                .build()
                .execute(new NormalCallBack<BaseModel<KetangStuModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KetangStuModel> data) {
                        handleAnalysis(data);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        showErrorState();
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                    }

                    // Replaces the question rows, so a repeated request does not duplicate them,
                    // then refreshes the table on the UI thread.
                    public void handleAnalysis(BaseModel<KetangStuModel> data) {
                        analysisLoaded = true;
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        questions.clear();
                        questions.addAll(data.getData().getQuestions());
                        refreshStatistics();
                    }
                });
    }


    /**
     * Fetches the per-area student groups for the student mode of the table; on failure it shows
     * the same error view as the other requests.
     */
    public void loadStudentAnalysis() {
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "lesson_new/sp_question_analysis",
                "lesson_new/sp_student_analysis_app")
                .addHeader("k12av", "1.1")
                .addParams("lesson_id", lessonId)
                .build()
                .execute(new NormalCallBack<BaseModel<KetangStuModel2>>() {
                    @Override
                    public void onSuccess(BaseModel<KetangStuModel2> data) {
                        handleStudentAnalysis(data);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        showErrorState();
                    }

                    @Override
                    public void onNoData(ws_ret result) {

                    }

                    public void handleStudentAnalysis(BaseModel<KetangStuModel2> data) {
                        analysisLoaded = true;
                        // Adds to the existing rows without clearing first.
                        studentList.addAll(data.getData().getList());
                        refreshStatistics();
                    }
                });
    }

    /**
     * Used when the lesson has a uuid; it fetches the teacher files and screencasts that
     * setupFileList shows.
     */
    public void loadTeachingResources() {
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "32/",
                "teaching/lesson_details_uuke_basic").addHeader("k12av", "1.1")
                .addParams("uuid", uuid)
                .build()
                .execute(new NormalCallBack<BaseModel<KetangXiyouDetModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KetangXiyouDetModel> data) {
                        handleTeachingDetail(data);
                    }

                    @Override
                    public void onFail(ws_ret result) {

                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        showEmptyState();
                    }

                    // Replaces the list reference on each reply; screencasts are appended only
                    // when both lists are non-null, so a null teacher list leaves the file list
                    // empty.
                    public void handleTeachingDetail(BaseModel<KetangXiyouDetModel> data) {
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        summary = data.getData().getSummary();
                        ((KetangDetailActivity) getActivity()).notifyListener(summary);
                        filesTeacher = data.getData().getFiles_teacher();
                        if (filesTeacher != null && data.getData().getScreencast() != null) {
                            filesTeacher.addAll(data.getData().getScreencast());
                        }
                        // Builds a new adapter on each reply rather than reusing fileAdapter.
                        setupFileList(fileRecyclerView);
                    }
                });

    }

    /**
     * Flips the expanded flag, then updates the list visibility and the label text and icon
     * together so they stay in step.
     */
    @Click(R.id.state_root)
    void onExpandClick(View v) {
        if (v.getId() == R.id.state_root) {
            if (expanded) {
                expanded = false;
            } else {
                expanded = true;
            }
            refreshFileListVisibility();
            updateExpandLabel(stateTv, stateIcon);
        }
    }

    /**
     * Shows the empty view with a clickable retry that sets the loading state, clears both loaded
     * flags and restarts only the details and question-analysis requests.
     */
    private void showEmptyState() {
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        LinearLayout layout = (LinearLayout) multiStateView.findViewById(R.id.empty_root_layout);
        TextView descriptionTextView = (TextView) multiStateView
                .findViewById(R.id.empty_text);
        descriptionTextView.setText("暂无数据,点击重新加载");
        layout.setClickable(true);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiStateView.setViewState(MultiStateView.ViewState.LOADING);
                detailLoaded = false;
                analysisLoaded = false;
                onRetry();
                loadQuestionAnalysis();
            }
        });
    }

    /**
     * Same retry behaviour as showEmptyState but on the error layout; any of the five requests
     * that fails ends up here.
     */
    private void showErrorState() {
        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
        LinearLayout layout = (LinearLayout) multiStateView.findViewById(R.id.error_root_layout);
        TextView descriptionTextView = (TextView) multiStateView
                .findViewById(R.id.error_text);
        descriptionTextView.setText("请求失败,点击重新加载");
        layout.setClickable(true);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiStateView.setViewState(MultiStateView.ViewState.LOADING);
                detailLoaded = false;
                analysisLoaded = false;
                onRetry();
                loadQuestionAnalysis();
            }
        });
    }

    @UiThread
    void refreshStatistics() {
        refreshFileListVisibility();
        if (statisticsAdapter == null) {

            // Rows are laid out as: 0 is the mode switch, 1 is the column header, and from 2 on
            // each row maps to list index position - 2 in the current mode's list.
            statisticsAdapter = new BaseAdapter() {

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    switch (position) {
                        case 0: //第一项，头部的左右切换栏
                            TextView tvLeft = (TextView) holder.getView(R.id.left_statistics_tv);
                            RelativeLayout switchLayout = (RelativeLayout)
                                    holder.getView(R.id.right_statistics_lt);
                            TextView tvRight = (TextView) holder.getView(R.id.right_statistics_tv);
                            // A tap on the right half switches modes; notifyDataSetChanged then
                            // rebinds with the other list, row count and layouts.
                            switchLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (statisticsMode == 0) {
                                        statisticsMode = 1;
                                    } else {
                                        statisticsMode = 0;
                                    }
                                    notifyDataSetChanged();
                                }
                            });
                            // The left label names the mode being shown and the right label names
                            // the one a tap will switch to.
                            if (statisticsMode == 0) {
                                tvLeft.setText("S-P问题分析");
                                tvRight.setText("S-P学生分析");
                            } else {
                                tvLeft.setText("S-P学生分析");
                                tvRight.setText("S-P问题分析");
                            }

                            break;
                        case 1: //第二项，表头
                            break;
                        default:
                            // Data rows start after the two fixed rows, so adapter position 2 is
                            // list index 0 and is shown as number 1.
                            int itemPosition = position - 2;
                            if (statisticsMode == 0) {
                                TextView tvQuestionNumber = (TextView) holder.getView(R.id.item_question_number);
                                TextView tvRightPercent = (TextView) holder.getView(R.id.right_pecent_tv);
                                TextView tvRightCount = (TextView) holder.getView(R.id.item_right_count_tv);
                                TextView tvWrongCount = (TextView) holder.getView(R.id.item_wrong_count_tv);
                                TextView tvNotFinished = (TextView) holder.getView(R.id.item_unfinish_count_tv);
                                TextView tvQuestionType = (TextView) holder.getView(R.id.question_type_tv);
                                tvQuestionType.setText(questions.get(itemPosition).getCpj_area_name());
                                tvQuestionNumber.setText((itemPosition + 1) + "");
                                int right_count = questions.get(itemPosition).getRight_count();
                                int error_count = questions.get(itemPosition).getError_count();
                                int waiver_count = questions.get(itemPosition).getWaiver_count();
                                // Skipped (waiver) answers are left out of the denominator: 2
                                // right, 1 wrong and 4 skipped give 2/3, shown as "67%".
                                int all_count = right_count + error_count;
                                tvRightPercent.setText
                                        ((percentFormat.format(((double) right_count * 1.0 /
                                                ((double) all_count * 1.0)) * 100))
                                                + "%");
                                tvRightCount.setText(right_count + "");
                                tvWrongCount.setText(error_count + "");
                                tvNotFinished.setText(waiver_count + "");
                            } else {
                                TextView question_type_name_tv = (TextView) holder.getView(R.id.item_title_name_tv);
                                KetangStuModel2.ListEntity areaName = studentList.get(itemPosition);
                                question_type_name_tv.setText(areaName.getCsi_area_name());
                            }

                            break;
                    }
                }

                @Override
                protected int getViewType(int position) {
                    switch (position) {
                        case 0:
                            return R.layout.item_ketang_statistics;
                        case 1:
                            if (statisticsMode == 0) {
                                return R.layout.item_ketang_question_type;
                            } else {
                                return R.layout.item_ketang_stu_type;
                            }

                        default:
                            if (statisticsMode == 0) {
                                return R.layout.item_ketang_question_item;
                            } else {
                                return R.layout.item_ketang_stu_item;
                            }
                    }

                }

                @Override
                public int getItemCount() {
                    // Two fixed rows plus one per entry of the list for the current mode.
                    if (statisticsMode == 0) {
                        return questions.size() + 2;
                    } else {
                        return studentList.size() + 2;
                    }
                }
            };
            statisticsAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Positions 0 and 1 are the switch and header rows, so taps there do nothing.
                    if (position > 1) {
                        if (statisticsMode == 0) {
                            // In question mode it opens the question detail with the lesson id,
                            // the question's uuid and the page title.
                            KeTangDetActivity_.intentBuilder(getActivity())
                                    .extra("lesson_id", lessonEntity.getLesson_id() + "")
                                    .extra("uuid", questions.get(position - 2).getUuid())
                                    .extra("title", titleName)
                                    .start();
                        } else {
                            KetangStuModel2.ListEntity item = studentList.get(position - 2);
                            if (item == null) {
                                KeTangTypeDetActivity_.intent(getActivity())
                                        .extra("tips", item.getCsi_area_name())
                                        .extra("title", titleName)
                                        .extra("entity", (Serializable) new ArrayList<>())
                                        .start();
                            } else {
                                // In student mode it opens the area detail with the area name and
                                // that area's student list.
                                KeTangTypeDetActivity_.intent(getActivity())
                                        .extra("tips", item.getCsi_area_name())
                                        .extra("title", titleName)
                                        .extra("entity", (Serializable) studentList.get(position - 2).getStudent())
                                        .start();
                            }

                        }
                    }
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            // Auto-measure lets the list size itself to its content inside the surrounding layout.
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(statisticsAdapter);
        } else {
            statisticsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps the expanded flag to a label and icon: true gives 展开详情 with the down icon, false gives
     * 收起详情 with the up icon.
     */
    private void updateExpandLabel(TextView labelTv, IconTextView labelIcon) {
        if (expanded) {
            labelTv.setText("展开详情");
            labelIcon.setText(getString(R.string.icon_indicator_down));
        } else {
            labelTv.setText("收起详情");
            labelIcon.setText(getString(R.string.icon_indicator_up));
        }
    }

    /**
     * Adapter for the teacher files; every row uses one layout and shows the size divided by 1000
     * with a "kb" suffix, an icon chosen by file type, and the file name.
     */
    private void setupFileList(RecyclerView fileRecyclerView) {

        BaseAdapter adapter = new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                ImageView imageView = (ImageView) holder.getView(R.id.item_daoxue_detail_icon);
                TextView textView = (TextView) holder.getView(R.id.item_daoxue_detail_tv);
                TextView tvSize = (TextView) holder.getView(R.id.tv_size);
                tvSize.setText(filesTeacher.get(position).getSize() / 1000 + "kb");
                imageView.setVisibility(View.VISIBLE);
                // A switch on a String throws NullPointerException for a null value, so each file
                // type must be non-null; types not listed leave the icon as it was.
                switch (filesTeacher.get(position).getFile_type()) {
                    case "screencast":
                        imageView.setImageResource(R.mipmap.video);
                        break;
                    case "image":
                        imageView.setImageResource(R.mipmap.pic);
                        break;
                    case "audio":
                        imageView.setBackgroundResource(R.mipmap.music);
                        break;
                    case "document":
                        imageView.setImageResource(R.mipmap.word);
                        break;
                }
                textView.setText(filesTeacher.get(position).getFile_name());
                textView.setTextSize(14);
                textView.setTextColor(getResources().getColor(R.color._5285A0));
            }

            @Override
            public int getItemCount() {
                return filesTeacher == null ? 0 : filesTeacher.size();
            }

            @Override
            protected int getViewType(int position) {
                return R.layout.item_daoxue_top;
            }
        };
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Images open in the pager, audio in the embedded player, screencasts in the
                // WebView, and every other type in the file viewer.
                if ("image".equals(filesTeacher.get(position).getFile_type())) {
                    int i = -1;
                    currentImagePath = filesTeacher.get(position).getFile_path();
                    // Collects only image paths and counts them with i, so index is the clicked
                    // image's place among images; if the path occurs more than once, the last
                    // match wins.
                    for (int j = 0; j < filesTeacher.size(); j++) {
                        if ("image".equals(filesTeacher.get(j).getFile_type())) {
                            imagePaths.add(filesTeacher.get(j).getFile_path());
                            i++;
                            if (currentImagePath.equals(filesTeacher.get(j).getFile_path())) {
                                index = i;
                            }
                        }
                    }
                    PhotoPagerActivity_.intent(getActivity())
                            .extra("files", (Serializable) (ArrayList<String>) imagePaths)
                            .extra("position", index).start();
                    // Clearing after start keeps the next click from adding to old paths.
                    imagePaths.clear();
                } else if ("audio".equals(filesTeacher.get(position).getFile_type())) {
                    confirmPlayVideo(filesTeacher.get(position).getFile_name(),
                            filesTeacher.get(position).getFile_path());
                } else if ("screencast".equals(filesTeacher.get(position).getFile_type())) {
                    confirmOpenWebPage(filesTeacher.get(position).getFile_name(),
                            filesTeacher.get(position).getFile_path());
                } else {
                    confirmOpenDocument(filesTeacher.get(position).getFile_name(),
                            filesTeacher.get(position).getUuid(),
                            filesTeacher.get(position).getFile_path(), filesTeacher.get(position).getFile_type(), filesTeacher.get(position).getFile_name());
                }

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        fileRecyclerView.setLayoutManager(layoutManager);
        fileRecyclerView.setAdapter(adapter);
    }

    /**
     * Loads the course resources for the given course-standard ids; both the reply and the empty
     * case then add the recordings and rebuild the list.
     */
    public void loadResources(String uuid) {
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "lesson_new/sp_question_analysis",
                "lesson_new/resource_list").addHeader("k12av", "1.1")
                .addParams("course_standard_ids", uuid)
                .build()
                .execute(new NormalCallBack<BaseModel<KeTangZiYuanModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KeTangZiYuanModel> data) {
                        handleResources(data);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        showErrorState();
                    }

                    // With no resources the list still gets the recording entries, so a lesson
                    // with recordings shows them anyway.
                    @Override
                    public void onNoData(ws_ret result) {
                        analysisLoaded = true;
                        resources.clear();
                        buildRecordResources();
                        setupResourceList(fileRecyclerView);
                    }

                    public void handleResources(BaseModel<KeTangZiYuanModel> data) {
                        analysisLoaded = true;
                        resources.clear();
                        resources.addAll(data.getData().getList());
                        buildRecordResources();
                        setupResourceList(fileRecyclerView);
                    }
                });

    }

    /**
     * Turns each comma-separated record key into an mp4 entry titled by its order, e.g. "k1,k2"
     * gives 课堂录屏1 and 课堂录屏2; nothing is added when the key is null or empty.
     */
    private void buildRecordResources() {
        if (!TextUtils.isEmpty(recordKey)) {
            String[] keyStrings = recordKey.split(",");
            recordResources.clear();
            for (int i = 0; i < keyStrings.length; i++) {
                KeTangZiYuanModel.ListEntity entity = new KeTangZiYuanModel.ListEntity();
                entity.setKey(keyStrings[i]);
                entity.setFile_type("mp4");
                entity.setTitle("课堂录屏" + (i + 1));
                recordResources.add(entity);
            }
            // Appended after the server resources, which the caller has already cleared, so the
            // recordings follow them.
            resources.addAll(recordResources);
        }
    }

    /**
     * Hides the expand row when there is nothing to show; otherwise it syncs visibility and label,
     * then builds the adapter once or notifies it.
     */
    private void setupResourceList(RecyclerView fileRecyclerView) {
        if (resources == null || resources.size() == 0) {
            stateRoot.setVisibility(View.GONE);
        } else {
            stateRoot.setVisibility(View.VISIBLE);
            refreshFileListVisibility();
            updateExpandLabel(stateTv, stateIcon);
        }
        if (fileAdapter == null) {
            fileAdapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    ImageView imageView = (ImageView) holder.getView(R.id.item_daoxue_detail_icon);
                    TextView textView = (TextView) holder.getView(R.id.item_daoxue_detail_tv);
                    TextView tvSize = (TextView) holder.getView(R.id.tv_size);
                    imageView.setVisibility(View.VISIBLE);
                    // Size is divided by 1000 and shown with a "kb" suffix.
                    tvSize.setText(resources.get(position).getSize() / 1000 + "kb");
                    String fileType = resources.get(position).getFile_type();
                    if (fileType.equals("video")) {
                        imageView.setImageResource(R.mipmap.video);
                    } else if (fileType.equals("pdf")) {
                        imageView.setImageResource(R.mipmap.pdf);
                    } else if (fileType.equals("word")) {
                        imageView.setImageResource(R.mipmap.word);
                    } else if (fileType.equals("excel")) {
                        imageView.setImageResource(R.mipmap.excel);
                    } else if (fileType.equals("ppt")) {
                        imageView.setImageResource(R.mipmap.ppt);
                    } else if (fileType.equals("audio")) {
                        imageView.setImageResource(R.mipmap.music);
                    } else if (fileType.equals("picture")) {
                        imageView.setImageResource(R.mipmap.pic);
                    } else if (fileType.equals("swf")) {
                        imageView.setImageResource(R.mipmap.swf);
                    } else {
                        imageView.setImageResource(R.mipmap.video);
                    }
                    // Recording entries have no date, so they show only "title.mp4", e.g.
                    // 课堂录屏1.mp4; other entries show the date first.
                    if (fileType.equals("mp4")) {
                        textView.setText(resources.get(position).getTitle() + "." + resources.get(position).getFile_type());
                    } else {
                        textView.setText(resources.get(position).getDate() + "  " + resources.get(position).getTitle() + "." + resources.get(position).getFile_type());
                    }
                    textView.setTextSize(14);
                    textView.setTextColor(getResources().getColor(R.color._5285A0));
                }

                @Override
                public int getItemCount() {
                    return resources.size();
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_daoxue_top;
                }
            };
            fileAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String fileType = resources.get(position).getFile_type();
                    if (fileType.equals("video")) {
                        // Video and audio URLs join the download base and the key with a slash,
                        // and both play in the embedded player.
                        String downloadUrl = Utils.getDownloadBaseUrl(getActivity()) + "/" + resources.get(position).getKey();
                        confirmPlayVideo(resources.get(position).getTitle(), downloadUrl);
                    } else if (fileType.equals("audio")) {
                        String downloadUrl = Utils.getDownloadBaseUrl(getActivity()) + "/" + resources.get(position).getKey();
                        confirmPlayVideo(resources.get(position).getTitle(), downloadUrl);
                    } else if (fileType.equals("picture")) {
                        // Same image-index walk as in setupFileList, but it matches on "picture"
                        // and uses keys as the paths.
                        int i = -1;
                        currentImagePath = resources.get(position).getKey();
                        for (int j = 0; j < resources.size(); j++) {
                            if ("picture".equals(resources.get(j).getFile_type())) {
                                imagePaths.add(resources.get(j).getKey());
                                i++;
                                if (currentImagePath.equals(resources.get(j).getKey())) {
                                    index = i;
                                }
                            }
                        }
                        PhotoPagerActivity_.intent(getActivity())
                                .extra("files", (Serializable) (ArrayList<String>) imagePaths)
                                .extra("position", index).start();
                        imagePaths.clear();
                    } else if (fileType.equals("mp4")) {
                        // Recording URLs are built from the base and the key with no slash in
                        // between, unlike video and audio above.
                        String downloadUrl = Utils.getDownloadBaseUrl(getActivity()) + resources.get(position).getKey();
                        AppLogger.logVerbose("课堂视频Url = " + downloadUrl);
                        confirmPlayVideo(resources.get(position).getTitle(), downloadUrl);
                    } else {
                        // Any other type goes to the file viewer with title, uuid, key, type and
                        // the size as a string.
                        confirmOpenDocument(resources.get(position).getTitle(), resources.get(position).getUuid(),
                                resources.get(position).getKey(),
                                resources.get(position).getFile_type(),
                                String.valueOf(resources.get(position).getSize()));
                    }

                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            fileRecyclerView.setLayoutManager(layoutManager);
            fileRecyclerView.setAdapter(fileAdapter);
        } else {
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks for confirmation and only on the positive button opens the WebView with the URL;
     * cancelling does nothing.
     */
    private void confirmOpenWebPage(String fileName, final String webUrl) {
        AppLogger.logVerbose("video url = " + webUrl);
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setMessage("确定打开: " + fileName + "?")
                .setNegativeButton("取消")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WebViewActivity_.intent(getActivity()).extra("url", webUrl).start();

                    }
                }).create();
        dialog.show();
    }

    /**
     * On confirm it stores the title and URL in fields and switches to video mode; startVideo
     * reads those fields, so they must be set before switchDisplayState.
     */
    private void confirmPlayVideo(final String fileName, final String videoUrl) {
        AppLogger.logVerbose("video url = " + videoUrl);
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setMessage("确定打开: " + fileName + "?")
                .setNegativeButton("取消")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        videoTitle = fileName;
                        KetangDetailFragment.this.videoUrl = videoUrl;
                        displayState = DaoxueDetailActivity.STATE.VIDEO;
                        switchDisplayState();
                    }
                }).create();
        dialog.show();
    }

    /**
     * The confirmed call passes key as the file key, docUrl as the fourth viewer argument, and
     * type and size through unchanged.
     */
    private void confirmOpenDocument(final String fileName, final String docUrl, final String key, final String type, final String size) {
        AppLogger.logVerbose("pdf url = " + docUrl);
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setMessage("确定打开" + fileName + "?")
                .setNegativeButton("取消")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.openFileViewer(getActivity(), key, fileName,
                                docUrl, type, size);
                    }
                }).create();
        dialog.show();
    }

    /**
     * Always applies visibility first; playback starts only when leaving list mode, so returning
     * from video just restores the header.
     */
    private void switchDisplayState() {
        updateViewVisibility();
        if (displayState != DaoxueDetailActivity.STATE.RECYCLERVIEW) {
            startVideo();
        }
    }

    private void startVideo() {
        // Sets the source, then clicks the player's own start button to begin playback without a
        // user tap.
        videoPlayer.setUp(videoUrl, 0, videoTitle);
        videoPlayer.startButton.performClick();
        // Closing the player releases it and switches back to list mode, which shows the header
        // block again.
        videoPlayer.setCloseListener(new JCVideoPlayerStandard.onCloseListener() {
            @Override
            public void closed() {
                videoPlayer.release();
                displayState = DaoxueDetailActivity.STATE.RECYCLERVIEW;
                switchDisplayState();
            }
        });
        videoPlaying = true;
    }

    /**
     * The header block and the player are never visible together.
     */
    private void updateViewVisibility() {
        if (displayState == DaoxueDetailActivity.STATE.RECYCLERVIEW) {
            topLayout.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);

        } else {
            topLayout.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception from releasing the players is caught and logged, so onPause still
        // completes.
        try {
            if (videoPlaying) {
                JCVideoPlayerStandard.releaseAllVideos();
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
}
