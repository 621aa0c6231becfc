/*
 * Shows one classroom exercise record and lets the student's answer images be edited and submitted
 * again. The record holds a teacher avatar, name, time, text, attached pictures and answer images.
 * onActivityCreated calls loadRecordInfo, whose success callback stores recordInfo and calls
 * showRecordInfo to fill the header and build the picture and answer grids. Editing works on
 * answerItems, the list handed to the answer adapter. The change control appends addPlaceholder as
 * an add tile, picker results are inserted before it, and cancel rebuilds the list from
 * recordInfo. Save runs submitAnswer, which uploads new local images through Utils.uploadFiles and
 * then posts the full URL list in submitExerciseUpdate.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.LianxiDetailAnswerAdapter;
import cn.alvarel.alvarel2bv3.adapter.LianxiPictrueAdapter;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.PictrueModel;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.response.RecordInfoResponse;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.SpacesItemDecoration;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_ketang_lianxi_detail)
public class KeTangLianXiDetailFragment extends Fragment {


    @ViewById(R.id.lianxi_detail_root_mv)
    MultiStateView stateView;
    @ViewById(R.id.fragment_list)
    RecyclerView answerRecyclerView;
    @ViewById(R.id.rv_list)
    RecyclerView pictureRecyclerView;
    @ViewById(R.id.lianxi_detail_icon)
    SimpleDraweeView avatarView;
    @ViewById(R.id.lianxi_detail_own_name)
    TextView ownerNameView;
    @ViewById(R.id.lianxi_detail_create_time)
    TextView createTimeView;
    @ViewById(R.id.lianxi_detail_body_content)
    TextView bodyContentView;
    @ViewById(R.id.itv_change_answer)
    IconTextView changeAnswerView;
    @ViewById(R.id.ll_add_answer)
    LinearLayout addAnswerLayout;
    @ViewById(R.id.btn_cancel)
    Button cancelButton;
    @ViewById(R.id.btn_save)
    Button saveButton;
    private String exerciseId;
    /**
     * Set only by a successful load and never reloaded after a save. Cancel rebuilds the answer
     * list from this object.
     */
    private RecordInfoResponse recordInfo;
    private LianxiPictrueAdapter pictureAdapter;
    private LianxiDetailAnswerAdapter answerAdapter;
    /**
     * Rebuilt by each submitAnswer. buildUrlsParam reads it later, so its order sets the order of
     * the submitted urls.
     */
    private List<QiNiuFileModel> uploadFiles;
    /**
     * Handed to the answer adapter. It is refilled from recordInfo's answers on first display and
     * on cancel.
     */
    private List<PictrueModel> answerItems = new ArrayList<>();
    /**
     * itemType 1 marks the add tile, which submitAnswer skips. This single instance is what the
     * contains and remove calls look for when the tile is added or dropped.
     */
    private PictrueModel addPlaceholder = new PictrueModel("", 1);
    /**
     * Kept so showProgress can dismiss an earlier dialog before it opens a new one.
     */
    public ProgressDialog progressDialog;

    public static KeTangLianXiDetailFragment newInstance(String exerciseId) {
        KeTangLianXiDetailFragment fragment = new KeTangLianXiDetailFragment_();
        Bundle args = new Bundle();
        args.putString("exercise_id", exerciseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        exerciseId = getArguments().getString("exercise_id");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadRecordInfo();
    }


    public void loadRecordInfo() {
        // Stays in LOADING until a callback switches to CONTENT, ERROR or EMPTY.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequestNoConvert(getActivity(), "28/", "lesson_new/record/info");
        builder.addHeader("k12av", "1.1")
                .addParams("exercise_id", exerciseId + "")
                .build();
        Gson gson = new GsonBuilder().create();
        // The builder is serialized with Gson only for this debug log.
        AppLogger.logDebug("builder=" + gson.toJson(builder));
        builder.execute(new NormalCallBack<BaseModel<RecordInfoResponse>>() {

            @Override
            public void onSuccess(BaseModel<RecordInfoResponse> baseModel) {
                handleRecordInfo(baseModel);
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                // A failure shows the server message and the ERROR state. No retry is started
                // here.
                showSnackbar(answerRecyclerView, ws_ret.getMsg());
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            public void handleRecordInfo(BaseModel<RecordInfoResponse> baseModel) {
                recordInfo = baseModel.getData();
                showRecordInfo();
            }

            @Override
            public void onNoData(ws_ret ws_ret) {
                super.onNoData(ws_ret);
                // The record is missing, so the EMPTY state shows with a message that the exercise
                // does not exist or was deleted.
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
                showSnackbar(answerRecyclerView, "此练习不存在或已被删除");
            }

        });
    }

    private void showRecordInfo() {
        // CONTENT is set before the null check, so a success with null data shows the content
        // state with every view left unfilled.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        if (recordInfo == null) {
            return;
        }
        Utils.loadAvatar(getActivity(), recordInfo.getTeacher_name(), recordInfo.getSex() + "", avatarView, recordInfo.getAvatar());
        ownerNameView.setText(recordInfo.getTeacher_name());
        createTimeView.setText(recordInfo.getCreated());
        bodyContentView.setText(recordInfo.getContent());
        initPictureList();
        initAnswerList();
    }

    private void initPictureList() {
        // A null or empty picture list hides the grid. Otherwise a three-column grid with spacing
        // 15 is built, and tapping an item opens the full-size pager at that position.
        if (recordInfo.getPicture() == null || recordInfo.getPicture().size() == 0) {
            pictureRecyclerView.setVisibility(View.GONE);
        } else {
            pictureRecyclerView.setVisibility(View.VISIBLE);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            pictureRecyclerView.setLayoutManager(gridLayoutManager);
            SpacesItemDecoration itemDecoration = new SpacesItemDecoration(15);
            pictureRecyclerView.addItemDecoration(itemDecoration);
            pictureAdapter = new LianxiPictrueAdapter(recordInfo.getPicture(), getActivity());
            pictureRecyclerView.setAdapter(pictureAdapter);
            pictureAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    openPhotoPager(adapter.getData(), position);
                }
            });
        }
    }

    private void initAnswerList() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setAutoMeasureEnabled(true);
        answerRecyclerView.setHasFixedSize(true);
        answerRecyclerView.setLayoutManager(gridLayoutManager);
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(15);
        answerRecyclerView.addItemDecoration(itemDecoration);
        // The list is cleared first so that a repeated call does not append the answers twice.
        answerItems.clear();
        for (String answer : recordInfo.getAnswer()) {
            answerItems.add(new PictrueModel(answer, 2));
        }
        answerAdapter = new LianxiDetailAnswerAdapter(answerItems, getActivity());
        answerRecyclerView.setAdapter(answerAdapter);
        answerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                int index = position;
                List<PictrueModel> data = adapter.getData();
                // in edit mode the last item is the "add" placeholder
                if (answerAdapter.getDeleteVisible()) {
                    // subList is a view of the adapter's data, so it only narrows what is passed
                    // on to the preview.
                    data = adapter.getData().subList(0, adapter.getData().size() - 1);
                }
                openAnswerPreview(index, data);
            }
        });
        answerAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_jiaxiao_publish_img_add:
                        openPhotoPicker();
                        break;
                    // After a delete drops the list to eight items, the add tile is appended if it
                    // is absent. For example, a full grid of nine answers with no tile becomes
                    // eight answers plus the tile, so a way to add returns.
                    case R.id.item_jiaxiao_publish_img_delete:
                        answerAdapter.remove(position);
                        if (answerAdapter.getData().size() == 8) {
                            for (int i = 0; i < answerAdapter.getData().size(); i++) {
                                if (!answerAdapter.getData().contains(addPlaceholder)) {
                                    answerItems.add(addPlaceholder);
                                }
                            }
                        }
                        break;
                }
            }
        });

        // Values other than 0 and 1 change neither view, so the layout's own visibility stays.
        if (recordInfo.getAllow_edit() == 0) {//不可编辑
            changeAnswerView.setVisibility(View.INVISIBLE);
            addAnswerLayout.setVisibility(View.GONE);
        } else if (recordInfo.getAllow_edit() == 1) {//可编辑
            changeAnswerView.setVisibility(View.VISIBLE);
        }
        changeAnswerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters edit mode. The add tile is appended only while fewer than nine items
                // exist: four answers become five items, but nine answers get no tile. The change
                // control is then hidden, so the tile cannot be appended twice.
                answerAdapter.setDeleteVisible(true);
                if (answerItems.size() < 9) {
                    answerItems.add(addPlaceholder);
                }
                answerAdapter.notifyDataSetChanged();
                changeAnswerView.setVisibility(View.INVISIBLE);
                addAnswerLayout.setVisibility(View.VISIBLE);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards unsaved edits by rebuilding answerItems from recordInfo's answers. This
                // also drops the add tile and any images picked but not yet saved.
                answerAdapter.setDeleteVisible(false);
                changeAnswerView.setVisibility(View.VISIBLE);
                addAnswerLayout.setVisibility(View.GONE);
                answerItems.clear();
                for (String answer : recordInfo.getAnswer()) {
                    answerItems.add(new PictrueModel(answer, 2));
                }
                answerAdapter.setNewData(answerItems);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswer();
            }
        });

    }


    private void openPhotoPager(List<String> files, int index) {
        PhotoPagerActivity_.intent(this).extra("files", (Serializable) files).extra("position", index).start();
    }

    private void openAnswerPreview(int index, List<PictrueModel> answerItems) {
        ArrayList<String> files = new ArrayList<>();
        for (int i = 0; i < answerItems.size(); i++) {
            if (answerItems.get(i).getType() == 0) {
                files.add("file://" + answerItems.get(i).getUrl());
            } else {
                files.add(answerItems.get(i).getUrl());
            }
        }
        PhotoPagerActivity_.intent(this).extra("files", (Serializable) files).extra("position", index).start();
    }

    public void showSnackbar(View view, String msg) {
        ToastUtils.showSnackbar(view, msg);
    }

    /**
     * Closes any earlier dialog first, so only one is ever showing. The dialog is indeterminate
     * and made cancelable after creation, so the back key can close it while touches outside
     * cannot.
     */
    public void showProgress(String title, String msg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(getActivity(), title, msg, true, false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void submitAnswer() {
        uploadFiles = new ArrayList<QiNiuFileModel>();
        // Empty adapter data stops with an empty-answer message. Data holding only the add tile
        // gets past this check, leaves uploadFiles empty and goes straight to submitExerciseUpdate
        // without urls.
        if (answerAdapter.getData() != null && answerAdapter.getData().size() != 0) {
            for (PictrueModel pictureModel : (List<PictrueModel>) answerAdapter.getData()) {
                if (pictureModel.getItemType() == 1) {
                    continue;
                } else if (pictureModel.getType() == 0) {
                    QiNiuFileModel file = new QiNiuFileModel();
                    file.setFrom(0);
                    file.setType(Utils.TYPE.IMG);
                    file.setPath(pictureModel.getUrl());
                    file.setHasConnected(false);
                    file.setIsuploaded(false);
                    file.setSuccessed(false);
                    file.setUrl(Utils.buildOssKey(getActivity(), Utils.TYPE.IMG));
                    file.setFileHZ("jpg");
                    uploadFiles.add(file);
                } else {
                    // Answers that already exist are flagged as uploaded and keep their URL, so
                    // only new images go into the upload.
                    QiNiuFileModel file = new QiNiuFileModel();
                    file.setFrom(1);
                    file.setType(Utils.TYPE.IMG);
                    file.setSuccessed(true);
                    file.setHasConnected(true);
                    file.setIsuploaded(true);
                    file.setUrl(pictureModel.getUrl());
                    file.setFileHZ("jpg");
                    uploadFiles.add(file);
                }
            }

        } else {

            showSnackbar(answerRecyclerView, "答案不能为空");
            return;
        }
        if (uploadFiles == null || uploadFiles.size() == 0) {
            submitExerciseUpdate();
            return;
        }
        // Every file not yet successful is flagged as not uploaded before the upload call.
        for (int i = 0; i < uploadFiles.size(); i++) {
            if (!uploadFiles.get(i).isSuccessed()) {
                uploadFiles.get(i).setIsuploaded(false);
            }
        }

        showProgress("", getString(R.string.action_waiting));
        // The update is sent only when Utils.allSuccessed accepts the whole list. Otherwise the
        // dialog closes and a retry message shows, and edit mode stays open so the user can save
        // again.
        Utils.uploadFiles(uploadFiles, null, new Utils.FileListCallback() {
            @Override
            public void onAllUploaded(List<QiNiuFileModel> fileList) {
                if (Utils.allSuccessed(fileList)) {
                    AppLogger.logVerbose("start commit 2 own server");
                    submitExerciseUpdate();
                } else {
                    dismissProgress();
                    showSnackbar(answerRecyclerView, "部分文件上传失败，请重试");
                }
            }

        });

    }

    private void submitExerciseUpdate() {
        showProgress("", "提交中...");
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequest(getActivity(), "28/", "lesson_new/record/exercise_update");

        // urls is added only when buildUrlsParam returns non-empty text, which is the case when
        // uploadFiles has at least one entry.
        if (!TextUtils.isEmpty(buildUrlsParam())) {
            builder.addParams("urls", buildUrlsParam());
        }
        builder.addHeader("k12av", "1.1")

                .addParams("exercise_id", String.valueOf(exerciseId))
                .build();
        builder.execute(new NormalCallBack<ws_ret>() {

            @Override
            public void onSuccess(ws_ret result) {
                handleSubmitSuccess(result);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                dismissProgress();
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                showSnackbar(answerRecyclerView, ws_ret.getMsg());
            }

            // Leaves edit mode without reloading recordInfo, so a later cancel rebuilds from the
            // answers loaded before this save.
            public void handleSubmitSuccess(ws_ret ws_ret) {
                showSnackbar(answerRecyclerView, "上传成功");
                answerAdapter.setDeleteVisible(false);
                changeAnswerView.setVisibility(View.VISIBLE);
                addAnswerLayout.setVisibility(View.GONE);
                // Drops the last item when fewer than nine remain, the slot the add tile holds in
                // edit mode.
                if (answerAdapter.getData().size() < 9) {
                    answerAdapter.remove(answerAdapter.getData().size() - 1);
                }
                answerAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Joins the urls in list order with commas and cuts the trailing comma. For example, keys "a"
     * and "b" give "a,b". It returns null when there is nothing to join.
     */
    private String buildUrlsParam() {
        if (uploadFiles == null || uploadFiles.size() == 0) {
            return null;
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < uploadFiles.size(); i++) {
                stringBuffer.append(uploadFiles.get(i).getUrl());
                stringBuffer.append(",");
            }
            return stringBuffer.substring(0, stringBuffer.length() - 1);
        }
    }

    private void openPhotoPicker() {

        // request code 1 is handled in onActivityResult
        if (answerAdapter.getData() != null && answerAdapter.getData().size() > 0) {
            // The size includes the add tile, hence the +1. For example, four answers plus the
            // tile give a size of 5, and 9 - 5 + 1 = 5 more photos, for nine in all.
            PhotoPickerActivity_.intent(getActivity()).extra("MAX_COUNT", 9 - answerAdapter.getData().size() + 1)
                    .startForResult(1);
        } else {
            PhotoPickerActivity_.intent(getActivity()).extra("MAX_COUNT", 9)
                    .startForResult(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK
                && requestCode == 1) {
            if (data != null) {
                ArrayList<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                List<PictrueModel> list = new ArrayList<>();
                for (int i = 0; i < selectedPhotos.size(); i++) {
                    list.add(new PictrueModel(selectedPhotos.get(i), 2, 0));
                }
                // Inserts at size - 1 so the new images go before the add tile at the end.
                answerAdapter.addData(answerAdapter.getData().size() - 1, list);
                // Over nine items means the tile is no longer needed. For example, six answers
                // plus the tile with three picks make ten items, and removing the tile leaves
                // nine.
                if (answerAdapter.getData().size() > 9) {
                    answerAdapter.getData().remove(addPlaceholder);
                    answerAdapter.notifyDataSetChanged();
                }

            }
        }
    }
}
