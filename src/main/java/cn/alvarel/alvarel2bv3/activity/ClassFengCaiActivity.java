/*
 * Shows a class's photo gallery in a three-column grid loaded from classcard/class_style/list, and
 * lets users with power 1 add and delete photos. A load fills styleList, and bindPictures turns it
 * into PictrueModel items (with an add tile first for editors), then creates or refreshes the
 * adapter. Adding runs picker result, then uploadSelectedPhotos, then submitStyles, then
 * loadStyles. Deleting runs selection in edit mode, then deleteSelected, then loadStyles. editMode
 * and the shared addPicture instance decide whether index 0 of the adapter data is the add tile,
 * and the click handlers must allow for that.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.ClassFengCaiAdapter;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.ClassStyleListModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.PictrueModel;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Description: 班级风采
 */

@EActivity(R.layout.activity_class_fengcai)
public class ClassFengCaiActivity extends BaseActivity {

    @ViewById(R.id.rv_list)
    RecyclerView recyclerView;
    @ViewById(R.id.btn_cancel)
    Button cancelButton;
    @ViewById(R.id.btn_delet)
    Button deleteButton;
    @ViewById(R.id.ll_bottom_view)
    LinearLayout bottomView;

    @ViewById(R.id.msv_status_main)
    MultiStateView statusView;

    /**
     * Backing list handed to the adapter; bindPictures clears it and refills it from styleList on
     * each load.
     */
    private List<PictrueModel> pictures = new ArrayList<>();
    private ClassFengCaiAdapter adapter;
    /**
     * Single add-tile item (type 1) reused across reloads; because the same instance is inserted
     * each time, contains() and remove() on the adapter data can find it.
     */
    private PictrueModel addPicture = new PictrueModel("", 1);
    private String classId;
    /**
     * True while the user is selecting photos to delete; while set, the add tile is left out of
     * the grid and the bottom cancel/delete bar is shown.
     */
    private boolean editMode = false;
    /**
     * Local file paths returned by the photo picker; each pick replaces them.
     */
    private List<String> selectedPaths = new ArrayList<>();
    /**
     * Upload entries built from selectedPaths; each entry's url holds the storage key that
     * buildUrlsJson later sends to the server.
     */
    private List<QiNiuFileModel> uploadFiles;
    /**
     * Last successful list response; bindPictures reads it, so it must be set before bindPictures
     * runs.
     */
    private ClassStyleListModel styleList;
    /**
     * Read from the "power" intent extra; it gates the edit menu, the add tile and whether
     * failures switch to the error or empty state.
     */
    private int power = 0;//1 时可编辑

    @AfterViews
    void setupViews() {
        // class_id is sent with the list and setting requests; power defaults to 0, which leaves
        // the screen read-only.
        classId = getIntent().getStringExtra("class_id");
        power = getIntent().getIntExtra("power", 0);
        setCenterTitle("风采");
        if (power == 1)
            setRightIcon("编辑");
        // Delete starts disabled until the adapter reports a selection.
        disableDeleteButton();
        loadStyles();
    }

    private void disableDeleteButton() {
        deleteButton.setAlpha(0.5f);
        deleteButton.setClickable(false);
    }

    /**
     * The right menu icon toggles edit mode after the base handling runs.
     */
    @Override
    public void menuClick(View view) {
        super.menuClick(view);
        toggleEditMode();
    }

    /**
     * 切换编辑模式
     */
    private void toggleEditMode() {
        // There is nothing to toggle until the first successful load has built the adapter.
        if (adapter == null) return;
        if (editMode) {
            editMode = false;
            // Leaving edit mode puts the add tile back at index 0, which the item click handler
            // relies on when it shifts positions.
            adapter.addData(0, addPicture);
        } else {
            editMode = true;
            // Entering edit mode starts from an empty selection and drops the add tile so it can't
            // be selected.
            adapter.getSelectedPictures().clear();
            adapter.getData().remove(addPicture);
        }
        // The edit icon is hidden while editing; the bottom bar with cancel and delete is the way
        // back out.
        getRightIcon().setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        bottomView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        adapter.setSelectable(editMode);
        adapter.notifyDataSetChanged();
    }

    private void bindPictures() {
        statusView.setViewState(MultiStateView.ViewState.CONTENT);
        pictures.clear();
        // The add tile is offered only to editors outside edit mode, and only while fewer than 50
        // photos exist, matching the 50-photo room computed in openPhotoPicker.
        if (power == 1 && !editMode && styleList.getList().size() < 50)
            pictures.add(addPicture);
        for (ClassStyleListModel.ListBean entity : styleList.getList()) {
            // Server pictures are type 2, so openPhotoPager uses their URLs unchanged.
            pictures.add(new PictrueModel(entity.getId(), entity.getPic_url(), 2));
        }
        // Later loads reuse the existing adapter and its listeners; the first load builds the grid
        // and registers the listeners once.
        if (adapter != null)
            adapter.setNewData(pictures);
        else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            adapter = new ClassFengCaiAdapter(pictures, this);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
                    // When the add tile sits at index 0, the position is shifted down by one and
                    // the tile is cut from the list. For example, tapping position 3 opens index 2
                    // of a list without the tile.
                    openPhotoPager(adapter1.getData().contains(addPicture) ? position - 1 : position, adapter1.getData().contains(addPicture) ? adapter1.getData().subList(1, adapter1.getData().size()) : adapter1.getData());
                }
            });
            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // Only the add tile's image view opens the picker.
                    if (view.getId() == R.id.item_jiaxiao_publish_img_add)
                        openPhotoPicker();
                }
            });
            adapter.setSelectionListener(new ClassFengCaiAdapter.SelectionListener() {
                @Override
                public void onSelectionChanged(boolean hasSelected) {
                    // Mirrors disableDeleteButton: delete stays dimmed and unclickable unless at
                    // least one picture is selected.
                    if (hasSelected) {
                        deleteButton.setAlpha(1f);
                        deleteButton.setClickable(true);
                    } else {
                        deleteButton.setAlpha(0.5f);
                        deleteButton.setClickable(false);
                    }
                }
            });
        }
    }

    /**
     * 展示图片详情
     */
    private void openPhotoPager(int position, List<PictrueModel> data) {
        ArrayList<String> pathList = new ArrayList<>();
        for (int i = 0; i < data
                .size(); i++) {
            if (data.get(i).getType() == 0)
                pathList.add("file://" + data.get(i).getUrl());
            else
                pathList.add(data.get(i).getUrl());
        }
        // position indexes into pathList, so callers must pass it relative to the same list they
        // pass in.
        PhotoPagerActivity_.intent(this).extra("files", (Serializable) pathList).extra("position", position).start();
    }

    private void openPhotoPicker() {
        // Allows at most the room left under 50, capped at 9 per pick; the +1 offsets the add tile
        // counted in the adapter data. For example, 45 items (the tile plus 44 photos) gives
        // 50-45+1 = 6, while 10 items gives 41, so the cap of 9 applies.
        PhotoPickerActivity_.intent(this).extra("MAX_COUNT", 50 - adapter.getData().size() + 1 <= 9 ? 50 - adapter.getData().size() + 1 : 9).startForResult(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled picks are ignored; request code 1 is the picker started by openPhotoPicker.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        ArrayList<String> resultList = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        // Clearing first means only this batch of paths gets uploaded.
                        selectedPaths.clear();
                        for (int i = 0; i < resultList.size(); i++) {
                            selectedPaths.add(resultList.get(i));
                        }
                        uploadSelectedPhotos();
                    }
                    break;
            }
        }
    }

    @Click({R.id.btn_delet, R.id.btn_cancel, R.id.btn_cancel})
    void onButtonClick(View view) {
        // Both bottom buttons arrive here and are told apart by view id.
        switch (view.getId()) {
            case R.id.btn_cancel:
                // Cancel resets the delete button before leaving edit mode, since toggleEditMode
                // does not touch it.
                disableDeleteButton();
                toggleEditMode();
                break;
            case R.id.btn_delet:
                deleteSelected();
                break;
        }
    }

    private void loadStyles() {
        showProgressMessage("请稍后...");
        RequestFactory.createRoutedRequestNoConvert(this, "28/", "classcard/class_style/list")
                .with(this)
                .addParams("class_id", classId)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<ClassStyleListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<ClassStyleListModel> baseModel) {
                        // An empty list shows the empty state only to viewers; editors still get
                        // the grid, so the add tile stays reachable.
                        styleList = baseModel.getData();
                        if (styleList.getList().size() == 0 && power != 1)
                            statusView.setViewState(MultiStateView.ViewState.EMPTY);
                        else
                            bindPictures();
                    }

                    @Override
                    public void onAfter() {
                        // The progress opened by showProgressMessage is dismissed in onAfter
                        // rather than in each outcome handler.
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        // The error state is shown only to viewers; editors just see the message.
                        showMessage(recyclerView, ws_ret.getMsg());
                        if (power != 1)
                            statusView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        super.onNoData(ws_ret);
                        showMessage(recyclerView, ws_ret.getMsg());
                        if (power != 1)
                            statusView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                });
    }

    /**
     * Serializes the upload keys as a JSON string array, so two uploads give ["k1","k2"]; returns
     * null when nothing was uploaded.
     */
    private String buildUrlsJson() {
        if (uploadFiles == null || uploadFiles.size() == 0) return null;
        String[] urls = new String[uploadFiles.size()];
        for (int i = 0; i < uploadFiles.size(); i++) {
            urls[i] = uploadFiles.get(i).getUrl();
        }
        Gson gson = new GsonBuilder().create();
        return gson.toJson(urls);
    }

    /**
     * Joins the selected picture ids with commas and trims the trailing one: ids 7 and 9 build
     * "7,9," and return "7,9". Returns null when nothing is selected.
     */
    private String buildSelectedIdsString() {
        if (adapter.getSelectedPictures() == null || adapter.getSelectedPictures().size() == 0)
            return null;
        StringBuffer sb = new StringBuffer();
        for (PictrueModel picture : adapter.getSelectedPictures()) {
            sb.append(picture.getId());
            sb.append(",");
        }
        String idsStr = sb.substring(0, sb.length() - 1);
        return idsStr;
    }

    /**
     * Registers the uploaded photos with the server under classId and, on success, reloads the
     * list so the new photos appear.
     */
    private void submitStyles() {
        showProgressMessage("请稍后...");
        RequestFactory.createRoutedRequest(this, "28/", "classcard/class_style/setting")
                .with(this)
                .addParams("class_id", classId)
                .addParams("data_json", buildUrlsJson())
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel baseModel) {
                        showMessage(recyclerView, "添加成功");
                        loadStyles();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        showMessage(recyclerView, ws_ret.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        super.onNoData(ws_ret);
                        showMessage(recyclerView, ws_ret.getMsg());
                    }
                });
    }

    /**
     * Rejects an empty selection before sending; the ids go out as one comma-separated pic_ids
     * value.
     */
    private void deleteSelected() {
        if (adapter.getSelectedPictures().size() == 0) {
            showMessage(recyclerView, "请选择需要删除的图片");
            return;
        }
        showProgressMessage("请稍后...");
        RequestFactory.createRoutedRequest(this, "28/", "classcard/class_style/del")
                .with(this)
                .addParams("pic_ids", buildSelectedIdsString())
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel baseModel) {
                        showMessage(recyclerView, "删除成功");
                        // After success the list reloads. editMode is still set, so bindPictures
                        // leaves out the add tile and the user stays in selection mode with delete
                        // disabled.
                        loadStyles();
                        disableDeleteButton();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        showMessage(recyclerView, ws_ret.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        super.onNoData(ws_ret);
                        showMessage(recyclerView, ws_ret.getMsg());
                    }
                });
    }

    /**
     * Builds one image upload entry per picked path, each with a fresh key from Utils.buildOssKey
     * and every status flag cleared, then uploads them as one batch.
     */
    private void uploadSelectedPhotos() {
        uploadFiles = new ArrayList<>();
        for (String str : selectedPaths) {
            QiNiuFileModel model = new QiNiuFileModel();
            model.setFrom(0);
            model.setType(Utils.TYPE.IMG);
            model.setPath(str);
            model.setHasConnected(false);
            model.setIsuploaded(false);
            model.setSuccessed(false);
            model.setUrl(Utils.buildOssKey(this, Utils.TYPE.IMG));
            model.setFileHZ("jpg");
            uploadFiles.add(model);
        }
        // With no picked paths there is nothing to upload or submit.
        if (uploadFiles == null || uploadFiles.size() == 0) return;
        // Any entry not yet marked successful is flagged as not uploaded before the batch starts.
        for (int i = 0; i < uploadFiles.size(); i++) {
            if (!uploadFiles.get(i).isSuccessed())
                uploadFiles.get(i).setIsuploaded(false);
        }
        showWaiting();
        Utils.uploadFiles(uploadFiles, null, new Utils.FileListCallback() {
            @Override
            public void onAllUploaded(List<QiNiuFileModel> localFiledList) {
                // The server is told about the photos only when every file uploaded. On a partial
                // failure nothing is submitted, and the progress is closed here because
                // submitStyles never runs.
                if (Utils.allSuccessed(localFiledList)) {
                    AppLogger.logVerbose("start commit 2 own server");
                    submitStyles();
                } else {
                    dismissProgress();
                    showMessage(recyclerView, "部分文件上传失败，请重试");
                }
            }
        });
    }

}
