/*
 * Lets a user attach a micro-lesson to a numbered question, either as a typed link (from_type 3)
 * or as a local video (from_type 4) that is uploaded first. setupViews reads the intent extras,
 * then shows the matching input. The menu action either submits at once or uploads and then
 * submits from the upload callback. Submitting is two chained requests: weike_new/add returns a
 * uuid, and add_question_relation links that uuid to the question. A successful link posts an
 * EventBus event and closes the screen. Fields such as localKey, fileSize and weikeUuid carry
 * values from one step to the next.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.response.WeiKeUuidModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * 添加微课
 */
@EActivity(R.layout.activity_add_weike)
public class AddWeiKeActivity extends BaseActivity{

    /**
     * These views are assigned by the generated subclass in onViewChanged just before setupViews
     * runs, so they are still null in any earlier callback.
     */
    @ViewById(R.id.tv_question_num)
    TextView questionNumText;
    @ViewById(R.id.tv_video_start)
    ImageView videoStartButton;
    @ViewById(R.id.iv_video_bg)
    JCVideoPlayerStandard videoPlayer;
    @ViewById(R.id.et_url)
    EditText urlEdit;
    @ViewById(R.id.fl_video)
    FrameLayout videoContainer;
    /**
     * Set from the "from_type" extra. Only 3 and 4 get their own view setup and menu action; -1
     * means the extra was absent.
     */
    private int fromType = -1;
    private String courseId;
    private String classId;
    private String fileKey;
    private String weikeUuid;
    private String questionUuid;
    private String voiceKey;
    private String voiceSize;
    private String gradeId;
    private String questionImgKey;
    private String fileSize;
    private String fileUrl;
    private String exerciseId;
    private String number;
    /**
     * Holds the list from the last upload attempt, so that findUploadedFile can reuse its state
     * when the user presses publish again.
     */
    private List<QiNiuFileModel> uploadFiles;
    private List<JiaXiaoPublishModel.AttachmentEntity> attachments;
    private String localKey;
    private String weikeId;
    /**
     * Becomes true only after setupLocalVideo, so onPause releases players only when one was set
     * up here.
     */
    private boolean videoInitialized = false;
    @AfterViews
    public void setupViews(){
        setCenterTitle("添加微课");
        setRightIcon("发布");
        readIntentExtras();
        updateViewState();
        if(fromType == 4) {
            setupLocalVideo();
        }
    }

    private void setupLocalVideo(){
        // Uses only the first attachment, so from_type 4 needs a non-empty "entity" list or this
        // line throws.
        videoPlayer.setUp(attachments.get(0).getPath(), 0, "");
        videoPlayer.thumbImageView.setImageURI(Uri.parse("file://"+ attachments.get(0).getPath()));
        videoPlayer.backButton.setVisibility(View.GONE);
        // The close button releases this player instead of leaving the screen, since the back
        // button is hidden.
        videoPlayer.setCloseListener(new JCVideoPlayerStandard.onCloseListener(){

            @Override
            public void closed() {
                videoPlayer.release();
            }
        });
        videoInitialized = true;
    }

    @Override
    public void menuClick(View view) {
        // Any from_type other than 3 or 4 gets only the base handling.
        super.menuClick(view);
        if(fromType == 3){
            submitWeike();
        }else if(fromType == 4){
            uploadFilesThenSubmit();
        }
    }

    private void readIntentExtras() {
        fromType = getIntent().getIntExtra("from_type",-1);
        number = getIntent().getStringExtra("number");
        courseId = getIntent().getStringExtra("course_id");
        questionUuid = getIntent().getStringExtra("uuid");
        classId = getIntent().getStringExtra("class_id");
        gradeId = getIntent().getStringExtra("grade_id");
        exerciseId = getIntent().getStringExtra("mExerciseID");
        // Unchecked cast of the Serializable extra. getExtras() is null when the intent has no
        // extras, and then this line throws.
        attachments = (List<JiaXiaoPublishModel.AttachmentEntity>) getIntent().getExtras().getSerializable("entity");
        // A missing "number" extra is shown as the text null by string concatenation.
        questionNumText.setText("第" + number + "题");
    }

    private void updateViewState() {
        if(fromType == 4){
            videoContainer.setVisibility(View.VISIBLE);
            urlEdit.setVisibility(View.GONE);
        }else if(fromType == 3){
            videoContainer.setVisibility(View.GONE);
            urlEdit.setVisibility(View.VISIBLE);
        }
        videoStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current weikeId field to the play screen.
                WeiKePlayActivity_.getIntentBuilder(AddWeiKeActivity.this).extra("weike_id",weikeId).start();
            }
        });
    }
    /**
     * Sends weike_new/add. For from_type 4 it is called from the upload callback, after localKey
     * and fileSize have been set. For from_type 3 it reads the URL field first and stops on an
     * empty URL.
     */
    private void submitWeike() {
        fileUrl = urlEdit.getText().toString();
        if(fromType == 3 && TextUtils.isEmpty(fileUrl)){
            showMessage(videoContainer,"请添加链接地址");
            return;
        }
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequest(this,"","weike_new/add")
                .with(this)
                .addParams("course_id",courseId);

        // class_id takes precedence, and grade_id is sent only when classId is null or empty.
        if (TextUtils.isEmpty(classId)){
            builder.addParams("grade_id",gradeId);
        }else{
            builder.addParams("class_id",classId);
        }
        // source is "2" for a link, "1" for an uploaded local video (sent with m3u8 "1"), and "0"
        // for any other from_type with the file and voice keys.
        if (fromType == 3){
            builder.addParams("source","2")
                    .addParams("file_url",fileUrl);
        }else if (fromType == 4){
            builder.addParams("source","1")
                    .addParams("local_key",localKey)
                    .addParams("file_size",fileSize)
                    .addParams("m3u8","1");
        }else {
            builder.addParams("source","0")
                    .addParams("file_key",fileKey)
                    .addParams("voice_key",voiceKey)
                    .addParams("voice_size",voiceSize)
                    .addParams("question_img_key",questionImgKey)
                    .addParams("file_size",fileSize);
        }
        // On failure it shows the server message and hides the loading dialog. On success the
        // returned uuid drives the second request.
        builder.addHeader("k12av","1.1").build().execute(new NormalCallBack<BaseModel<WeiKeUuidModel>>(){

            @Override
            public void onSuccess(BaseModel<WeiKeUuidModel> returnData) {
                handleUuid(returnData);
            }

            @Override
            public void onFail(ws_ret theWs) {
                showMessage(videoContainer,theWs.getMsg());
                hideLoading();
            }

            public void handleUuid(BaseModel<WeiKeUuidModel> data) {
                weikeUuid = data.getData().getUuid();
                // An empty uuid ends the flow after hiding the loading dialog, with no message
                // shown.
                if (TextUtils.isEmpty(weikeUuid)) {
                    hideLoading();
                    return;
                }
                addQuestionRelation();
            }
        });
    }

    /**
     * Links the new uuid to the question and exercise with modules_id 14. A failure and a no-data
     * reply both end the flow the same way.
     */
    private void addQuestionRelation() {
        RequestFactory.createRoutedRequest(this,"31/","weike_new/add_question_relation")
                .with(this)
                .addParams("weike_uuid",weikeUuid)
                .addParams("question_uuid",questionUuid)
                .addParams("modules_id",String.valueOf(14))
                .addParams("exercise_id",exerciseId)
                .addHeader("k12av","1.1")
                .build().execute(new NormalCallBack<BaseModel<Object>>(){

            @Override
            public void onSuccess(BaseModel<Object> returnData) {
                handlePublished(returnData);
            }

            @Override
            public void onFail(ws_ret theWs) {
                showMessage(videoContainer,theWs.getMsg());
                hideLoading();
            }

            @Override
            public void onNoData(ws_ret theWs) {
                showMessage(videoContainer,theWs.getMsg());
                hideLoading();
            }

            // Posts event code 100000 with the question number and a fixed non-empty weike_id,
            // shows a message, then finishes the activity.
            public void handlePublished(BaseModel<Object> data){
                hideLoading();
                Bundle bundle = new Bundle();
                bundle.putString("number",number);
                bundle.putString("weike_id","notEmpty");
                EventBus.getDefault().post(new EventMessage(100000,bundle));
                showMessage(videoContainer,"发布成功");
                finish();
            }
        });
    }
    /**
     * Builds the upload list from the first attachment, uploads it, and submits only if every file
     * succeeded.
     */
    private void uploadFilesThenSubmit() {
        uploadFiles = buildUploadList();
        if(uploadFiles == null || uploadFiles.size() == 0){
            showMessage(videoContainer,"暂未获取到资源");
            return;
        }
        // Entries not marked successful are reset to not uploaded so that the upload sends them
        // again. Successful ones keep their state.
        for(int i=0;i<uploadFiles.size();i++){
            if(!uploadFiles.get(i).isSuccessed()){
                uploadFiles.get(i).setIsuploaded(false);
            }
        }
        showProgress("","请稍等...");
        Utils.uploadAndCompressFiles(uploadFiles,null,new Utils.FileListCallback() {
            @Override
            public void onAllUploaded(List<QiNiuFileModel> files) {
                if(Utils.allSuccessed(files)){
                    // The list holds one entry, so local_key and file_size come from that single
                    // uploaded file.
                    localKey = files.get(0).getUrl();
                    fileSize = files.get(0).getFileSize();
                    AppLogger.logVerbose("start commit 2 own server");
                    submitWeike();
                }else {
                    hideLoading();
                    showMessage(videoContainer,"部分文件上传失败，请重试");
                }

            }
        });
    }
    /**
     * Always returns exactly one entry, built from attachments.get(0).
     */
    private List<QiNiuFileModel> buildUploadList() {
        List<QiNiuFileModel> files = new ArrayList<>();
        JiaXiaoPublishModel.AttachmentEntity entity = attachments.get(0);
        QiNiuFileModel file = new QiNiuFileModel();
        file.setPath(entity.getPath());
        QiNiuFileModel found = findUploadedFile(entity.getPath());
        if(found == null){
            // Without earlier state, type 1 counts as already uploaded and successful. Any type
            // above 0 uses the path as its url with from 1. Type 0 gets a fresh key from
            // Utils.buildOssKey with from 0 and counts as not uploaded. For example, type 2 gives
            // url equal to path, from 1, and not uploaded.
            file.setIsuploaded(entity.getType() == 1);
            file.setSuccessed(entity.getType() == 1);
            if(entity.getType() > 0){
                file.setUrl(entity.getPath());
                file.setFrom(1);
            }else{
                file.setUrl(Utils.buildOssKey(this, Utils.TYPE.VIDEO));
                file.setFrom(0);
            }
            file.setFileHZ("mp4");
            file.setType(Utils.TYPE.VIDEO);
            file.setFileSize(entity.getSize());
        }else{
            file.setPlaytime(found.getPlaytime());
            file.setIsuploaded(found.isuploaded());
            file.setSuccessed(found.isSuccessed());
            if(entity.getType() > 0){
                file.setUrl(entity.getPath());
                file.setFrom(1);
            }else{
                file.setUrl(Utils.buildOssKey(this, Utils.TYPE.VIDEO));
                file.setFrom(0);
            }
            // The url, origin, suffix, type and size finally come from the earlier entry, so a
            // retry keeps the key that was already used.
            file.setUrl(found.getUrl());
            file.setFrom(found.getFrom());
            file.setFileHZ(found.getFileHZ());
            file.setType(found.getType());
            file.setFileSize(found.getFileSize());
        }
        files.add(file);
        return files;
    }
    /**
     * Linear search by exact path match. A null or empty list gives null.
     */
    private QiNiuFileModel findUploadedFile(String path) {
        if(uploadFiles == null || uploadFiles.size() == 0){
            return null;
        }
        for(int i=0;i<uploadFiles.size();i++){
            if(uploadFiles.get(i).getPath().equals(path)){
                return uploadFiles.get(i);
            }
        }
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception from releasing the players is printed and swallowed, so onPause always
        // completes.
        try{
            if(videoInitialized){
                JCVideoPlayerStandard.releaseAllVideos();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
