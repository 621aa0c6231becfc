/*
 * Shows one exercise's detail and lets the student view and replace picture answers. The fragment
 * is made through newInstance, reads its arguments in onAttach, and loads the detail over HTTP on
 * its first lazy load or on retry. The response is kept in detail, and onFirstHidden builds the
 * view from it. That path fills the header text, the class and group list, the resource files and
 * pictures, and an answer grid of at most nine pictures with a trailing add placeholder while
 * editing. Saving uploads locally picked pictures first, then posts every answer URL joined by
 * commas. Both callbacks are called without null checks, so they must be set before loading
 * finishes.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.LianxiDetailAnswerAdapter;
import cn.alvarel.alvarel2bv3.adapter.LianxiFileAdapter;
import cn.alvarel.alvarel2bv3.adapter.LianxiPictrueAdapter;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiDetailResponse;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.ObjectListModel;
import cn.alvarel.alvarel2bv3.response.PictrueModel;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.SpacesItemDecoration;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_lianxi_detail)
public class LianxiDetailFragment extends BaseLazyFragment {
    @ViewById(R.id.lianxi_detail_root_mv)
    MultiStateView rootView;
    @ViewById(R.id.fragment_list)
    RecyclerView listView;
    @ViewById(R.id.ll_view)
    LinearLayout containerView;
    @ViewById(R.id.ll_answer_view)
    LinearLayout answerView;
    @ViewById(R.id.lianxi_detail_body_content)
    TextView bodyText;
    @ViewById(R.id.lianxi_detail_body_escope_time_range_tv)
    TextView timeRangeText;
    @ViewById(R.id.tv_no_answer)
    TextView noAnswerText;
    @ViewById(R.id.rv_list)
    RecyclerView fileList;
    @ViewById(R.id.rv_list_grid)
    RecyclerView pictureGrid;
    @ViewById(R.id.itv_change_answer)
    IconTextView changeAnswerButton;
    @ViewById(R.id.ll_add_answer)
    LinearLayout addAnswerView;
    @ViewById(R.id.btn_cancel)
    Button cancelButton;
    @ViewById(R.id.btn_save)
    Button saveButton;
    @ViewById(R.id.tv_type)
    TextView typeText;
    @ViewById(R.id.tv_subject_num)
    TextView subjectNumText;
    @ViewById(R.id.tv_teacher_name)
    TextView teacherText;
    @ViewById(R.id.tv_class_name)
    TextView classText;
    /**
     * Built in onFirstHidden over the pictures list; later code edits pictures directly and then
     * calls notifyDataSetChanged.
     */
    private LianxiDetailAnswerAdapter answerAdapter;
    private LianxiPictrueAdapter pictureAdapter;
    private LianxiFileAdapter fileAdapter;
    /**
     * Grid inside the inflated header of the file list, holding the exercise's picture resources.
     */
    private RecyclerView secondPictureList;
    private View headerView;
    private String groupId;
    private String exerciseId;
    /**
     * Rebuilt on each submitAnswer from the answer grid; joinPictureUrls reads it afterwards to
     * build the answer_pic value.
     */
    private List<QiNiuFileModel> uploadFiles;
    /**
     * Read from the arguments and checked in onSelectChanged.
     */
    private int status;
    private Context context;
    /**
     * Starts at -1 and is replaced by the argument value in onAttach.
     */
    private int needCorrect = -1;
    /**
     * Called when the detail has allow_edit equal to 1.
     */
    private DetailCallback detailCallback;
    /**
     * Called from onSelectChanged when at least one class or group entry was built.
     */
    private ObjectListCallback objectListCallback;

    public void setObjectListCallback(ObjectListCallback callback) {
        this.objectListCallback = callback;
    }

    public interface ObjectListCallback {
        void onObjectsSelected(List<ObjectListModel> objectListModel);
    }

    public void setDetailCallback(DetailCallback callback) {
        this.detailCallback = callback;
    }

    public interface DetailCallback {
        void onDetailLoaded(LianxiDetailResponse detail);
    }

    /**
     * The argument keys here must match the ones read in onAttach. The generated
     * LianxiDetailFragment_ subclass is returned so the annotated views get bound.
     */
    public static LianxiDetailFragment newInstance(String exerciseId, String groupId, int status, int needCorrect) {
        Bundle args = new Bundle();
        args.putString("exercise_id", exerciseId);
        args.putInt("status", status);
        args.putInt("need_correct", needCorrect);
        args.putString("group_id", groupId);
        LianxiDetailFragment_ fragment = new LianxiDetailFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getArguments() is dereferenced directly, so the fragment must be created through
        // newInstance or be given the same Bundle.
        needCorrect = getArguments().getInt("need_correct");
        exerciseId = getArguments().getString("exercise_id");
        status = getArguments().getInt("status");
        groupId = getArguments().getString("group_id");
        context = activity;
    }

    @Override
    protected void onLazyLoad() {
        onRetry();
    }

    @Override
    protected void onLazyPause() {

    }

    @Override
    protected void onLazyResume() {

    }

    private List<PictrueModel> pictures = new ArrayList<>();
    /**
     * The single add entry, appended to the end of pictures while editing. Code elsewhere finds it
     * by identity or by its position as the last entry, and submitAnswer skips it because its item
     * type is 1.
     */
    private PictrueModel addPlaceholder = new PictrueModel("", 1);

    @Override
    public void onRetry() {
        // The view shows the loading state until one of the callbacks below replaces it.
        rootView.setViewState(MultiStateView.ViewState.LOADING);
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequestNoConvert(getActivity(), "28/", "exercise_new/info");
        builder.with(this).tag(this).addHeader("k12av","1.1").addParams("exercise_id", exerciseId + "").addParams("group_id", groupId).build();
        builder.execute(new NormalCallBack<BaseModel<LianxiDetailResponse>>() {
            @Override
            public void onSuccess(BaseModel<LianxiDetailResponse> o) {
                onDetailResponse(o);
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                showSnackbar(listView, ws_ret.getMsg());
                // On failure the view returns to CONTENT rather than staying on the loading
                // spinner, even though detail may still be null.
                rootView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            public void onDetailResponse(BaseModel<LianxiDetailResponse> data) {
                // Stored in a field before the view is built, because onSelectChanged,
                // bindResources and the click handlers all read it from there.
                detail = data.getData();
                onFirstHidden();
            }

            @Override
            public void onNoData(ws_ret ws_ret) {
                super.onNoData(ws_ret);
                rootView.setViewState(MultiStateView.ViewState.EMPTY);
                // onNoData shows the empty state and a message that the exercise does not exist or
                // was deleted.
                showSnackbar(listView, "此练习不存在或已被删除");
            }
        });
    }

    private LianxiDetailResponse detail;

    /**
     * Builds the whole detail view from the stored detail. Each existing answer URL is wrapped as
     * a remote picture, and listeners are set up for preview, delete, add, edit, cancel and save.
     * Every call appends the answers to pictures again and adds another item decoration.
     */
    private void onFirstHidden() {
        rootView.setViewState(MultiStateView.ViewState.CONTENT);
        onSelectChanged();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setAutoMeasureEnabled(true);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(gridLayoutManager);
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(15);
        listView.addItemDecoration(spacesItemDecoration);
        for (String s : detail.getAnswer()) {
            pictures.add(new PictrueModel(s, 2));
        }
        // The "no answer" text shows only when the exercise came back without answer pictures.
        noAnswerText.setVisibility(pictures.size() > 0 ? View.GONE : View.VISIBLE);
        answerAdapter = new LianxiDetailAnswerAdapter(pictures, getActivity());
        listView.setAdapter(answerAdapter);
        answerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int pos) {
                // In edit mode the last entry is left out of the preview, since the edit button
                // appends the add placeholder at the end.
                previewAnswerPhotos(pos, answerAdapter.getDeleteVisible() ? adapter.getData().subList(0, adapter.getData().size() - 1) : adapter.getData());
            }
        });

        answerAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_jiaxiao_publish_img_delete:
                        answerAdapter.remove(position);
                        // After a delete, a count of exactly eight means the grid has just dropped
                        // below its limit. The placeholder is appended once, because contains
                        // turns true after the first add. For example, 9 pictures with no slot,
                        // minus one, leaves 8, and the add slot returns.
                        if (answerAdapter.getData().size() == 8) {
                            for (int i = 0; i < answerAdapter.getData().size(); i++) {
                                if (!answerAdapter.getData().contains(addPlaceholder)) {
                                    pictures.add(addPlaceholder);
                                }
                            }
                        }
                        break;
                    case R.id.item_jiaxiao_publish_img_add:
                        pickAnswerPhotos();

                        break;
                }
            }
        });

        // allow_edit 0 hides every edit control. Value 1 shows the edit button and reports the
        // detail to detailCallback. Any other value leaves the layout as it is.
        if (detail.getAllow_edit() == 0) {
            changeAnswerButton.setVisibility(View.INVISIBLE);
            noAnswerText.setVisibility(View.GONE);
            addAnswerView.setVisibility(View.GONE);
        } else if (detail.getAllow_edit() == 1) {
            changeAnswerButton.setVisibility(View.VISIBLE);
            detailCallback.onDetailLoaded(detail);
        }

        changeAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerAdapter.setDeleteVisible(true);
                // The placeholder is added only below nine pictures, so the grid never shows more
                // than nine entries.
                if (pictures.size() < 9) {
                    pictures.add(addPlaceholder);
                }
                answerAdapter.notifyDataSetChanged();
                changeAnswerButton.setVisibility(View.INVISIBLE);
                noAnswerText.setVisibility(View.GONE);
                addAnswerView.setVisibility(View.VISIBLE);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerAdapter.setDeleteVisible(false);
                changeAnswerButton.setVisibility(View.VISIBLE);
                addAnswerView.setVisibility(View.GONE);
                // Leaving edit mode drops the placeholder. Pictures deleted or added during
                // editing stay in the list.
                if (answerAdapter.getData().contains(addPlaceholder)) {
                    pictures.remove(addPlaceholder);
                }

                noAnswerText.setVisibility(pictures.size() > 0 ? View.GONE : View.VISIBLE);
                answerAdapter.notifyDataSetChanged();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswer();
            }
        });

    }

    private void openPhotoPager(List<String> urls, int pos) {
        // The cast requires the list to be Serializable at runtime so it can travel as an intent
        // extra.
        PhotoPagerActivity_.intent(this).extra("files", (Serializable) urls).extra("position", pos).start();
    }

    private void previewAnswerPhotos(int position, List<PictrueModel> pictureModels) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < pictureModels.size(); i++) {
            if (pictureModels.get(i).getType() == 0) {
                urls.add("file://" + pictureModels.get(i).getUrl());
            } else {
                urls.add(pictureModels.get(i).getUrl());
            }
        }
        PhotoPagerActivity_.intent(this).extra("files", (Serializable) urls).extra("position", position).start();
    }

    private void pickAnswerPhotos() {
        if (answerAdapter.getData() != null && answerAdapter.getData().size() > 0) {
            // The entry count includes the add placeholder, so the +1 cancels it. For example, 5
            // pictures plus the slot make 6 entries, and 9 - 6 + 1 = 4 more may be picked,
            // reaching 9.
            PhotoPickerActivity_.intent(context).extra("MAX_COUNT", 9 - answerAdapter.getData().size() + 1).startForResult(1);
        } else {
            // With no entries at all, the full limit of nine applies.
            PhotoPickerActivity_.intent(context).extra("MAX_COUNT", 9).startForResult(1);
        }
    }

    /**
     * Only the first four characters, the year, are used by onSelectChanged.
     */
    private String currentDateString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }


    public void onSelectChanged() {
        StringBuilder className = new StringBuilder();
        // Returns early when the detail is not loaded yet, so it can be called safely before the
        // response arrives.
        if (detail == null)
            return;
        bodyText.setText(detail.getContent());
        String startTime = Utils.formatDateTime((long) detail.getStart_time());
        String endTime = Utils.formatDateTime((long) detail.getEnd_time());
        // When start, end and the current time share the same first four characters (the year),
        // the first five characters, the year and its separator, are cut from both ends of the
        // range. Otherwise the full strings are shown.
        if (startTime.substring(0, 4).equals(endTime.substring(0, 4)) && startTime.substring(0, 4).equals(currentDateString().substring(0, 4))) {
            timeRangeText.setText(startTime.substring(5, startTime.length()) + " - " + endTime.substring(5, endTime.length()));
        } else {
            timeRangeText.setText(startTime + " - " + endTime);
        }

        classText.setText(detail.getCourse_name());
        teacherText.setText(detail.getTeacher_name() + "");
        typeText.setText(Utils.getTypeLabel(detail.getType()));
        typeText.setTextColor(getResources().getColor(Utils.getTypeColorRes(detail.getType())));
        typeText.setBackgroundResource(Utils.getTypeBgRes(detail.getType()));
        // Type 3 hides the question count here and the answer area further down.
        if (detail.getType() == 3) {
            subjectNumText.setVisibility(View.GONE);
        } else {
            subjectNumText.setText(detail.getQuestion_num() + "题");
        }

        //设置班级
        List<ObjectListModel> objectList = null;
        // Each grade's classes are flattened into ObjectListModel entries. A class with groups
        // gives one entry per group, named grade, class and group in sequence. A class without
        // groups gives one entry with group id -1. For example, one class with groups A and B
        // yields two entries.
        if (detail.getObject().getList().size() > 0) {
            objectList = new ArrayList<>();
            for (LianxiDetailResponse.ObjectBean.ListBean sel : detail.getObject().getList()) {//处理班级名称、组等
                String gName = sel.getGrade_name();
                if (sel.getClass_list() != null && sel.getClass_list().size() > 0) {
                    for (LianxiDetailResponse.ObjectBean.ListBean.ClassListBean gcSel : sel.getClass_list()) {//班级对象
                        String tempcName = gName + gcSel.getClass_name();
                        if (gcSel.getGroup_list() != null && gcSel.getGroup_list().size() > 0) {
                            for (LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean gS : gcSel.getGroup_list()) {//班组对象
                                className.append(tempcName + gS.getClass_group_name()).append("、");
                                objectList.add(new ObjectListModel(exerciseId, gcSel.getClass_id(), gS.getClass_group_id(), -1, tempcName + gS.getClass_group_name()));
                            }
                        } else {//当前班级没有组，处理班级群组
                            className.append(tempcName).append("、");
                            objectList.add(new ObjectListModel(exerciseId, gcSel.getClass_id(), -1, -1, tempcName));
                        }
                    }
                }
            }
            // groupId is dereferenced here, so it must be non-null. These visibility rules run
            // only when the detail lists at least one object; otherwise the layout defaults stay.
            if (groupId.equals("106")) { //群组 106 不显示答案区域
                pictureGrid.setVisibility(View.GONE);
                answerView.setVisibility(View.GONE);
            } else {
                if (detail.getType() == 3) {
                    answerView.setVisibility(View.GONE);
                } else {
                    answerView.setVisibility(View.VISIBLE);
                }
                if (status == 1) {
                    pictureGrid.setVisibility(View.GONE);
                } else {
                    pictureGrid.setVisibility(View.GONE);
                }
            }
            // The callback fires only when at least one entry was built. A grade with no classes
            // adds nothing.
            if (null != objectList && objectList.size() > 0) {
                objectListCallback.onObjectsSelected(objectList);
            }
        }
        // Resources are bound even when the detail has no object list.
        bindResources();
    }

    /**
     * Splits resources into picture keys and other files. The file list is shown whenever any
     * resource exists, and pictures are shown in a header grid added to the file adapter. With no
     * resources the list is hidden and picture keys are ignored.
     */
    private void bindResources() {
        List<String> images = new ArrayList<>();
        final List<LianxiDetailResponse.ResourceBean> fileBeans = new ArrayList<>();
        if (detail.getResource() != null)
        for (LianxiDetailResponse.ResourceBean bean : detail.getResource()) {
            // Any file_type other than "picture" goes to the file list, including unknown types.
            if (bean.getFile_type().equals("picture")) {
                images.add(bean.getFile_key());
            } else {
                fileBeans.add(bean);
            }
        }
        //显示资源
        if (detail.getResource() == null || detail.getResource().size() == 0) {
            fileList.setVisibility(View.GONE);
        } else {
            fileList.setVisibility(View.VISIBLE);
            fileAdapter = new LianxiFileAdapter(getActivity(), fileBeans);
            fileAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The clicked entry is looked up in fileBeans, the same list the file adapter
                    // was built from.
                    LianxiDetailResponse.ResourceBean bean = fileBeans.get(position);
                    String fileKey = bean.getFile_key();
                    String fileType = bean.getFile_type();
                    // pdf, ppt and word add .pdf, .ppt and .doc to the title shown in the dialog
                    // and passed to the viewer. Other types keep the title as it is.
                    if ("pdf".equals(fileType)) {
                        showOpenFileDialog(bean.getTitle() + ".pdf", String.valueOf(bean.getSha1()), fileKey,
                                bean.getFile_type(), String.valueOf(bean.getFile_size()));
                    } else if ("ppt".equals(fileType)) {
                        showOpenFileDialog(bean.getTitle() + ".ppt", String.valueOf(bean.getSha1()), fileKey,
                                bean.getFile_type(), String.valueOf(bean.getFile_size()));
                    } else if ("word".equals(fileType)) {
                        showOpenFileDialog(bean.getTitle() + ".doc", String.valueOf(bean.getSha1()), fileKey,
                                bean.getFile_type(), String.valueOf(bean.getFile_size()));
                    } else {
                        showOpenFileDialog(bean.getTitle(), String.valueOf(bean.getSha1()), fileKey, bean.getFile_type(),
                                String.valueOf(bean.getFile_size()));
                    }

                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            linearLayoutManager.setAutoMeasureEnabled(true);
            fileList.setLayoutManager(linearLayoutManager);
            fileList.setHasFixedSize(true);
            fileList.setAdapter(fileAdapter);
            //图片布局
            //绑定图片
            if (images.size() > 0) {
                // Inflated without a parent; the adapter attaches it as a header.
                headerView = View.inflate(context, R.layout.item_second_lianxi_detail, null);
                setupHeaderPictures(headerView, images);
                fileAdapter.addHeaderView(headerView);
            }
        }

    }

    /**
     * Lays out the picture resources in a three-column grid inside the header. Tapping one opens
     * the pager over all picture keys, starting at the tapped position.
     */
    private void setupHeaderPictures(View headerView, List<String> images) {

        secondPictureList = (RecyclerView) headerView.findViewById(R.id.item_second_lianxi_detail_rv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        secondPictureList.setLayoutManager(gridLayoutManager);
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(15);
        secondPictureList.addItemDecoration(spacesItemDecoration);
        pictureAdapter = new LianxiPictrueAdapter(images, getActivity());
        secondPictureList.setAdapter(pictureAdapter);
        pictureAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openPhotoPager(adapter.getData(), position);
            }
        });

    }

    /**
     * Asks for confirmation first; only the positive button opens the file viewer with the given
     * key, title, hash, type and size.
     */
    private void showOpenFileDialog(final String title, final String sha1, final String fileKey, final String type, final String fileSize) {
        final MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setMessage("确定打开" + title + "?")
                .setNegativeButton("取消")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.openFileViewer(getActivity(), fileKey, title, sha1, type, fileSize);
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Turns the answer grid into upload entries, skipping the add placeholder. A local picture
     * becomes an entry not yet uploaded, whose url is a new storage key built by
     * Utils.buildOssKey. A remote picture is marked already uploaded and keeps its URL. The order
     * follows the grid.
     */
    private void submitAnswer() {
        uploadFiles = new ArrayList<>();
        // A list holding only the add placeholder gets past this check, leaves uploadFiles empty,
        // and commits without answer_pic.
        if (answerAdapter.getData() == null || answerAdapter.getData().size() == 0) {
            showSnackbar(listView, "答案不能为空");
            return;
        } else {
            for (PictrueModel model : (List<PictrueModel>) answerAdapter.getData()) {
                if (model.getItemType() == 1) {
                    continue;
                }
                if (model.getType() == 0) {
                    QiNiuFileModel f = new QiNiuFileModel();
                    f.setFrom(0);
                    f.setType(Utils.TYPE.IMG);
                    f.setPath(model.getUrl());
                    f.setHasConnected(false);
                    f.setIsuploaded(false);
                    f.setSuccessed(false);
                    f.setUrl(Utils.buildOssKey(getActivity(), Utils.TYPE.IMG));
                    f.setFileHZ("jpg");
                    uploadFiles.add(f);
                } else {
                    QiNiuFileModel f = new QiNiuFileModel();
                    f.setFrom(1);
                    f.setType(Utils.TYPE.IMG);
                    f.setSuccessed(true);
                    f.setHasConnected(true);
                    f.setIsuploaded(true);
                    f.setUrl(model.getUrl());
                    f.setFileHZ("jpg");
                    uploadFiles.add(f);
                }
            }
        }

        // When nothing is queued, the commit goes out straight away with no upload step.
        if (uploadFiles == null || uploadFiles.size() == 0) {
            commitAnswer();
        } else {
            // Every entry not yet marked successful is flagged as not uploaded before
            // Utils.uploadFiles runs.
            for (int i = 0; i < uploadFiles.size(); i++) {
                if (uploadFiles.get(i).isSuccessed() == false) {
                    uploadFiles.get(i).setIsuploaded(false);
                }
            }
            showWaiting();
            Utils.uploadFiles(uploadFiles, null, new Utils.FileListCallback() {//开始上传
                @Override
                public void onAllUploaded(List<QiNiuFileModel> fs) {
                    // The commit runs only if every file succeeded. Otherwise the waiting
                    // indicator is dismissed and a retry message is shown, and no partial answer
                    // is posted.
                    if (Utils.allSuccessed(fs)) {
                        AppLogger.logVerbose("start commit 2 own server");
                        commitAnswer();
                    } else {
                        dismissProgress();
                        showSnackbar(listView, "部分文件上传失败，请重试");
                    }
                }
            });
        }

    }

    /**
     * Posts the answer for this exercise. answer_pic is added only when at least one URL exists,
     * and the progress message is dismissed in onAfter whether the call succeeds or fails.
     */
    private void commitAnswer() {
        showProgressMessage("提交中...");
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequest(getActivity(), "28/", "exercise_new/edit_answer");
        if (!TextUtils.isEmpty(joinPictureUrls())) {
            builder.addParams("answer_pic", joinPictureUrls());
        }
        builder.addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .with(this)
                .build();
        builder.execute(new NormalCallBack<ws_ret>() {
            @Override
            public void onSuccess(ws_ret o) {
                onCommitted(o);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                dismissProgress();
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                showSnackbar(listView, ws_ret.getMsg());
            }

            // After success the grid leaves edit mode. A count below nine is taken to mean the
            // trailing add placeholder is present, and that last entry is removed.
            public void onCommitted(ws_ret ws_re) {
                showSnackbar(listView, "上传成功");
                answerAdapter.setDeleteVisible(false);
                changeAnswerButton.setVisibility(View.VISIBLE);
                addAnswerView.setVisibility(View.GONE);
                if (answerAdapter.getData().size() < 9) {
                    answerAdapter.remove(answerAdapter.getData().size() - 1);
                }

                answerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Joins every upload entry's url with commas, in grid order, and trims the trailing comma. For
     * example, entries a and b give "a,b". Returns null when there are none, which commitAnswer
     * treats as no answer_pic.
     */
    private String joinPictureUrls() {
        if (uploadFiles == null || uploadFiles.size() == 0) {
            return null;
        } else {
            StringBuffer imgString = new StringBuffer();
            for (int j = 0; j < uploadFiles.size(); j++) {
                imgString.append(uploadFiles.get(j).getUrl()).append(",");
            }
            return imgString.substring(0, imgString.length() - 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startForResult call in pickAnswerPhotos.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && null != data) {
            ArrayList<String> files = data.getStringArrayListExtra("SELECTED_PHOTOS");
            for (int i = 0; i < files.size(); i++) {
                // Each picked path is inserted before the last entry so the add placeholder stays
                // at the end. The third argument 0 marks the picture as local.
                answerAdapter.addData(answerAdapter.getData().size() - 1, new PictrueModel(files.get(i), 2, 0));
            }
            // Reaching more than nine entries means nine real pictures plus the placeholder, so
            // the placeholder is dropped. For example, 6 pictures plus the slot plus 3 picks makes
            // 10, which leaves 9 pictures.
            if (answerAdapter.getData().size() > 9) {
                answerAdapter.remove(answerAdapter.getData().size() - 1);
            }

        }
    }

}
