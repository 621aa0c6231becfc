/*
 * Shows a grid of answer images for one exercise, lets the user edit them, and submits them. After
 * the activity is created, the exercise id is read from the arguments and onRetry fetches the
 * existing answer pictures; these become remote entries (from == 1) in the shared images list,
 * while photos picked on the device become local entries (from == 0). onFirstHidden builds or
 * refreshes the three-column grid, and mode decides how it looks. Submitting runs in order:
 * Utils.uploadFiles uploads the files, attachment/add registers each unregistered local file, and
 * edit_answer then sends all urls joined together along with the resource hash.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.app.Activity;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.JiaXiaoPublishActivity;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiCLassAnswerModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_lianxi_class_answer)
public class LianxiAnswerFragment extends BaseLazyFragment {

    /**
     * A mode above zero turns on editing, with delete icons and a trailing add cell; it is set
     * through setModeAndHash.
     */
    int mode;
    private String exerciseId;
    private BaseAdapter adapter;
    /**
     * Holds the last value passed to updateCommitButton, which isCommitVisible reads back.
     */
    private boolean commitVisible;
    /**
     * Returns the live images list itself, so callers see and can change the same list the grid
     * shows.
     */
    public List<QiNiuFileModel> onSelectChanged() {
        return images;
    }
    @ViewById(value = R.id.lianxi_class_answer)
    RecyclerView answerList;
    @ViewById(value = R.id.lianxi_class_answer_commit)
    TextView commitButton;
    @ViewById(value = R.id.lianxi_class_answer_root)
    MultiStateView stateView;
    /**
     * Shared by attachment registration and the final edit_answer call; getResourceHash creates it
     * lazily when it is empty.
     */
    private String resourceHash;

    /**
     * One list holds both the fetched remote images and the picked local files; the grid, the
     * preview and the submit steps all read it by index.
     */
    private List<QiNiuFileModel> images = new ArrayList<>();

    /**
     * Stores the id under exercise_id, which onActivityCreated reads back.
     */
    public static LianxiAnswerFragment_ newInstance(String exerciseId) {
        Bundle args = new Bundle();
        args.putString("exercise_id", exerciseId);
        LianxiAnswerFragment_ fragment = new LianxiAnswerFragment_();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        exerciseId = getArguments().getString("exercise_id");
        // The commit button stays hidden until the user picks or deletes an image.
        updateCommitButton(false);
        onRetry();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Shows the loading state; onAfter switches back to content whatever the outcome.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "28/", "exercise/answer_pic")
                .addParams("exercise_id", exerciseId + "")
                .addHeader("k12av",  "1.1")
                .build().execute(new NormalCallBack<BaseModel<LianxiCLassAnswerModel>>() {
            @Override
            public void onAfter() {
                super.onAfter();
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            @Override
            public void onFail(ws_ret result) {
                showSnackbar(answerList, result.getMsg());
            }

            @Override
            public void onSuccess(BaseModel<LianxiCLassAnswerModel> data) {
                // With no answer pictures the grid is still built, so a user in edit mode still
                // gets the add cell.
                if (data.getData() == null || data.getData().getAnswer() == null  || data.getData().getAnswer().size() == 0) {
                    onFirstHidden();
                    return;
                }
                // Drops remote entries fetched earlier, walking backwards so a removal does not
                // shift indexes not yet visited; a retry then adds no duplicates, and picked local
                // files are kept.
                for (int i = images.size() - 1; i >= 0; i--) {
                    if (images.get(i).getFrom() == 1) {
                        images.remove(i);
                    }
                }
                for (int i = 0; i < data.getData().getAnswer().size(); i++) {
                    // Fetched urls are marked successful, uploaded and connected, so the
                    // registration step skips them and allUploaded counts them as done.
                    QiNiuFileModel qiNiuFileModel = new QiNiuFileModel();
                    qiNiuFileModel.setType(Utils.TYPE.IMG);
                    qiNiuFileModel.setSuccessed(true);
                    qiNiuFileModel.setHasConnected(true);
                    qiNiuFileModel.setIsuploaded(true);
                    qiNiuFileModel.setUrl(data.getData().getAnswer().get(i));
                    qiNiuFileModel.setFileHZ("jpg");
                    qiNiuFileModel.setFrom(1);
                    images.add(qiNiuFileModel);
                }
                onFirstHidden();
            }

            @Override
            public void onNoData(ws_ret result) {
                super.onNoData(result);
                onFirstHidden();
            }
        });
    }


    public void onFirstHidden() {
        // The first call creates the adapter and attaches it with a three-column grid manager;
        // later calls only refresh it.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public int getItemCount() {
                    if (mode > 0) {
                        // In edit mode one add cell follows the images, capped at nine cells in
                        // total: 4 images give 5 cells, 8 give 9, and 9 give 9 with no add cell.
                        return images.size() >= 9 ? 9 : images.size() + 1;
                    }
                    return images.size();
                }

                @Override
                protected void bindItem(BaseViewHolder holder, final int position) {
                    final SimpleDraweeView item = (SimpleDraweeView) holder.getView(R.id.item_lianxi_publish_img_bg);
                    ImageView iv_delete = (ImageView) holder.getView(R.id.item_lianxi_publish_img_delete);
                    if (mode > 0) {
                        // Positions past the end of the image list are the add cell.
                        if (position < images.size()) {
                            if (images.get(position).getFrom() == 1){
                                // Remote entries load a url sized to the view's current width and
                                // height; local entries load from their file path.
                                item.setImageURI(Utils.parseUri(Utils.buildImageUrl(getActivity(),images.get(position).getUrl(),item.getWidth(),item.getHeight(),Utils.IMGTYPE.WH)));
                            }else{
                                item.setImageURI(Utils.parseUri("file://" + images.get(position).getPath()));
                            }
                            iv_delete.setVisibility(View.VISIBLE);
                            iv_delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removes the image and shows the commit button with the new
                                    // count.
                                    images.remove(position);
                                    updateCommitButton(true);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            ImageView iv_add = (ImageView) holder.getView(R.id.item_lianxi_answer_img_add);
                            iv_add.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pickPhotos();
                                }
                            });
                        }
                    } else {
                        if (images.get(position).getFrom() == 1){
                            item.setImageURI(Utils.parseUri(Utils.buildImageUrl(getActivity(),images.get(position).getUrl(),item.getWidth(),item.getHeight(),Utils.IMGTYPE.WH)));
                        }else{
                            item.setImageURI(Utils.parseUri("file://" + images.get(position).getPath()));
                        }
                        iv_delete.setVisibility(View.GONE);
                    }
                }


                @Override
                protected int getViewType(int position) {
                    // The layout resource id serves as the view type, so add cells and image cells
                    // get different layouts.
                    int layoutId = 0;
                    if (mode > 0) {
                        if (position < images.size()) {
                            layoutId = R.layout.item_lianxi_answer_imgs;
                        } else {
                            layoutId = R.layout.item_lianxi_answer_imgs_add;
                        }
                    } else {
                        layoutId = R.layout.item_lianxi_answer_imgs;
                    }
                    return layoutId;

                }
            };
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int mPosition) {
                    previewPhoto(mPosition);
                }
            });
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
            answerList.setLayoutManager(layoutManager);
            answerList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateCommitButton(boolean show) {
        commitVisible = show;
        if (commitVisible) {
            // The label carries the image count at the time of the call, for example (3) for three
            // images.
            commitButton.setText("上传答案(" + images.size() + ")");
            commitButton.setVisibility(View.VISIBLE);
            commitButton.setClickable(true);
            commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitPhotos();
                }
            });
        } else {
            commitButton.setVisibility(View.GONE);
        }
    }

    private void submitPhotos() {
        // getResourceHash fills in an empty hash before this check is made.
        if (TextUtils.isEmpty(getResourceHash())) {
            showSnackbar(answerList, "未获取到hash,请退出页面重试");
            return;
        }
        // With no images, the answer is submitted directly with an empty picture list.
        if (images == null || images.size() == 0) {
            submitAnswer();
            return;
        }
        // Entries not marked successful have their uploaded flag cleared before they are passed to
        // uploadFiles again, for example after an earlier failed attempt.
        for (int i = 0; i < images.size(); i++) {
            if (!images.get(i).isSuccessed()) {
                images.get(i).setIsuploaded(false);
            }
        }
        showWaiting();
        Utils.uploadFiles(images, null, new Utils.FileListCallback() {
            @Override
            public void onAllUploaded(List<QiNiuFileModel> files) {
                // Registration starts only if every file succeeded; otherwise the dialog is
                // dismissed and the user can submit again.
                if (Utils.allSuccessed(files)) {
                    AppLogger.logVerbose("start commit 2 own server");
                    uploadImages(images);
                    return;
                }
                dismissProgress();
                showSnackbar(answerList, "部分文件上传失败，请重试");
            }
        });
    }

    /**
     * Registers the uploaded local files with the server, then submits the answer.
     */
    private void uploadImages(final List<QiNiuFileModel> images) {
        logImages(images);
        // Registration is skipped when there are no local files or every local file is already
        // registered.
        if (allImagesRemote() || allUploaded(images)) {
            submitAnswer();
            return;
        }
        // sort counts local files in list order, registered ones included, so each file keeps its
        // 1-based rank among local files: for the list remote, local, local, the two locals get 1
        // and 2.
        int sort = 0;
        for (int i = 0; i < images.size(); i++) {
            final int position = i;
            if(images.get(position).getFrom() == 0){
                sort++;
                if (images.get(position).isHasConnected()) {
                    continue;
                }
                // Each local file is registered by its own request, and the requests run
                // independently of each other.
                RequestFactory.createRoutedRequest(getActivity(), "13/", "attachment/add")
                        .with(this).addHeader("k12av",  "1.1")
                        .addParams("attachment", images.get(position).getUrl())
                        .addParams("filename", images.get(position).getPath())
                        .addParams("filekind", Utils.getFileTypeCode(images.get(position).getType()))
                        .addParams("filesize", Utils.getFileSizeText(images.get(position)))
                        .addParams("filetype", images.get(position).getFileHZ())
                        .addParams("sort", String.valueOf(sort))
                        .addParams("hash", getResourceHash())
                        .addParams("modules_type", getModulesType())
                        .build().execute(new NormalCallBack<Object>() {

                    @Override
                    public void onFail(ws_ret result) {
                        // Leaves the file unregistered so a later submit sends it again; the
                        // progress dialog is dismissed on any failing file.
                        images.get(position).setHasConnected(false);
                        showSnackbar(answerList, result.getMsg());
                        dismissProgress();
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // Whichever success marks the last local file as connected triggers
                        // submitAnswer.
                        images.get(position).setHasConnected(true);
                        if (allUploaded(images)) {
                            submitAnswer();
                        }
                    }
                });
            }
        }
    }

    private void submitAnswer() {
        showProgressMessage("提交中...");
        // Sends every url in list order, remote and local alike, with the same resource hash used
        // for registration; onAfter dismisses the progress dialog on any outcome.
        RequestFactory.createRoutedRequest(getActivity(), "28/", "exercise_new/edit_answer")
                .addHeader("k12av",  "1.1")
                .addParams("exercise_id", exerciseId +"")
                .addParams("answer_pic", joinImageUrls())
                .addParams("resource_hash", getResourceHash())
                .with(this)
                .build().execute(new NormalCallBack<Object>() {
            @Override
            public void onAfter() {
                super.onAfter();
                dismissProgress();
            }

            @Override
            public void onFail(ws_ret result) {
                showSnackbar(answerList, result.getMsg());
            }

            @Override
            public void onSuccess(Object data) {
                showSnackbar(answerList, "上传成功");
            }
        });
    }

    /**
     * Joins the image urls.
     *
     * @return urls join with ","
     */
    private String joinImageUrls() {
        // Gives an empty string for no images; otherwise it puts a comma after each url and cuts
        // the last one, so a and b give a,b.
        if (images == null || images.size() == 0)
            return "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < images.size(); i++) {
            sb.append(images.get(i).getUrl());
            sb.append(",");
        }
        String value = sb.toString();
        return value.substring(0, value.length() - 1);
    }

    /**
     * Returns the resource hash, creating it on first use.
     */
    private String getResourceHash() {
        // Keeps a hash passed in through setModeAndHash; only an empty or null hash is replaced.
        if (TextUtils.isEmpty(resourceHash))
            resourceHash = Utils.generateUuid();
        return resourceHash;
    }

    /**
     * Whether every local file has been registered with the server.
     */
    private boolean allUploaded(List<QiNiuFileModel> files) {

        // Remote entries count as done; only a local entry that is not connected returns false.
        synchronized (JiaXiaoPublishActivity.class) {
            for (int i = 0; i < files.size(); i++) {
                if (!files.get(i).isHasConnected() && files.get(i).getFrom() == 0) {
                    return false;
                }
            }
            return true;
        }

    }

    private boolean allImagesRemote() {
        int count = 0;
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getFrom() == 1) {
                count++;
            }
        }
        // Also true for an empty list, since 0 equals 0.
        return count == images.size();
    }

    private void logImages(List<QiNiuFileModel> qiNiuFiles) {
        StringBuffer sb = new StringBuffer();
        for (QiNiuFileModel qiNiuFile : qiNiuFiles) {
            sb.append(qiNiuFile.toString());
        }
        AppLogger.logVerbose(sb.toString());
    }


    private void pickPhotos() {
        // Limits the picker to the free slots, so 6 images allow 3 more; onActivityResult matches
        // request code 3.
        PhotoPickerActivity_.intent(this)
                .extra("MAX_COUNT", 9 - images.size()).startForResult(3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3) {
                if (data == null)
                    return;
                // Each picked path becomes a local entry with a fresh storage key as its url,
                // uploaded and registered later when the user submits.
                ArrayList<String> files = data.getStringArrayListExtra("SELECTED_PHOTOS");
                for (int i = 0; i < files.size(); i++) {
                    QiNiuFileModel item = new QiNiuFileModel();
                    item.setFrom(0);
                    item.setPath(files.get(i));
                    item.setHasConnected(false);
                    item.setIsuploaded(false);
                    item.setSuccessed(false);
                    item.setUrl(Utils.buildOssKey(getActivity(), Utils.TYPE.IMG));
                    item.setType(Utils.TYPE.IMG);
                    item.setFileHZ("jpg");
                    images.add(item);
                }
                updateCommitButton(true);
                onFirstHidden();
            }

        }
    }


    private void previewPhoto(int position) {
        // Builds a path list parallel to images, so the clicked position opens the same image in
        // the pager.
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getFrom() == 0){
                paths.add("file://" + images.get(i).getPath());
            }else{
                paths.add(images.get(i).getUrl());
            }
        }
        PhotoPagerActivity_.intent(this).extra("files", (Serializable) paths)
                .extra("position", position).start();
    }

    /**
     * Loading starts from onActivityCreated instead, so the lazy hooks do nothing.
     */
    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected void onLazyResume() {

    }

    @Override
    protected void onLazyPause() {

    }

    /**
     * Sets the edit mode and the resource hash, then refreshes the list.
     */
    public void setModeAndHash(int mode, String resourceHash) {
        // Replaces any existing hash, so later registration and submit use the caller's hash.
        this.mode = mode;
        this.resourceHash = resourceHash;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public boolean isCommitVisible() {
        return commitVisible;
    }

    private String getModulesType() {
        // Sent as modules_type when attachments are registered.
        return "14";
    }


}
