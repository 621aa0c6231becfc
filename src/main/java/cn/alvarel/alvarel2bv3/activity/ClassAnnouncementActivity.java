/*
 * Screen for writing and publishing a notice to class-card devices. On start it reads the publish
 * type from the intent, fetches the selectable grade and class targets from the server, and strips
 * emoji from typed text. The target, the display time and an optional image each come back from a
 * sub-screen started for result, and onActivityResult stores them in fields. Publishing validates
 * those fields and then either uploads the image and commits after every upload succeeds, or
 * commits at once. commitNotice reads title, classId and displayTime, so it relies on
 * validateInput having run first.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.ClassCardObjectModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 发布公告页面（班级公告 / 校园公告）
 */
@EActivity(R.layout.activity_calss_announcement)
public class ClassAnnouncementActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult uses to tell apart the results of the three sub-screens.
     */
    private static final int FLAG_ATTACHMENT = 1;
    private static final int FLAG_ANNOUNCEMENT_TIME = 2;
    private static final int FLAG_SELECT_CLASS = 101;

    @ViewById(R.id.et_content)
    EditText etContent;
    @ViewById(R.id.iv_img)
    SimpleDraweeView imageView;
    @ViewById(R.id.tv_class_name)
    TextView classNameView;
    @ViewById(R.id.tv_time)
    TextView timeView;
    @ViewById(R.id.itv_delet_btn)
    IconTextView deleteButton;
    @ViewById(R.id.rl_select_calss)
    LinearLayout classSelectLayout;


    /**
     * Filled by loadClassObjects and passed to the device selector; it stays null until that
     * request succeeds.
     */
    private ClassCardObjectModel classCardObject;
    /**
     * Rebuilt on every upload attempt; the storage keys it holds become the pic_key parameter
     * through buildPicKeys.
     */
    private List<QiNiuFileModel> uploadFiles;

    /**
     * Local file paths of the chosen attachments; refreshImages shows only the first one.
     */
    private List<String> selectedPhotos = new ArrayList<>();
    // 2 班级公告，其他为校园公告
    private int publishType;
    /**
     * Set from the selector's result, or set automatically when the server offers exactly one
     * class; validateInput rejects an empty value.
     */
    private String classId;
    /**
     * Copied from the whole content text in validateInput; it may be empty when only an image is
     * attached.
     */
    private String title;
    /**
     * Either the literal "一直显示" or a "start--end" string from the time screen; commitNotice splits
     * it on "--".
     */
    private String displayTime;
    private MessageDialog dialog;

    /**
     * 初始化view
     */
    @AfterViews
    void initViews() {

        // Defaults to 0 when the extra is missing, which takes the campus-notice branch.
        publishType = getIntent().getIntExtra("publish_type", 0);
        if (publishType == 2) {
            setCenterTitle("班级公告");
        } else {
            setCenterTitle("校园公告");
            // Hiding the attachment view means that only class notices can add an image.
            imageView.setVisibility(View.GONE);
        }
        setRightIcon("发布");
        // Runs after publishType is read, because the request sends it as the type parameter.
        loadClassObjects();

        /**
         * 过滤输入表情
         */
        etContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only net insertions are checked. For one typed character, before=0 and count=1,
                // so the range start..start+1 is tested. When 2 characters are replaced by 3, only
                // the last new character is tested.
                if (count - before >= 1) { // 如果是删除状态的话 是不需要监听输入框内容
                    String input = s.subSequence(start + before, start + count)
                            .toString();
                    if (Utils.hasEmoji(input)) {
                        Toast.makeText(ClassAnnouncementActivity.this, "不支的表情或符号", Toast.LENGTH_SHORT).show();
                        // The delete here fires the watcher again with count=0, so that call takes
                        // no action in this branch.
                        SpannableStringBuilder builder = (SpannableStringBuilder) s;
                        builder.delete(start + before, start + count);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 点击发布按钮
     */
    @Override
    public void menuClick(View view) {
        super.menuClick(view);

        // Nothing is sent or uploaded unless the content or an image, a target and a display time
        // are all present.
        if (!validateInput()) return;

        // With an attachment, the image is uploaded first, and commitNotice runs from the upload
        // callback.
        if (selectedPhotos.size() > 0) {
            uploadImagesThenCommit();
        } else {
            commitNotice();
        }
    }

    /**
     * 检查输入
     * <p>
     * 内容（或附件）、设备、时间
     */
    private boolean validateInput() {
        // The text may be empty only when an image is attached.
        if (TextUtils.isEmpty(etContent.getText().toString()) && selectedPhotos.size() == 0) {
            ToastUtils.show(etContent, "发布内容不能为空");
            return false;
        }
        if (TextUtils.isEmpty(classId)) {
            ToastUtils.show(etContent, "请选择发布设备");
            return false;
        }
        if (TextUtils.isEmpty(displayTime)) {
            ToastUtils.show(etContent, "请选择显示时间");
            return false;
        }
        title = etContent.getText().toString();
        return true;
    }

    /**
     * 监听点击事件
     */
    @Click({R.id.rl_select_calss, R.id.iv_img, R.id.rl_select_time, R.id.itv_delet_btn})
    void onClickView(View view) {
        switch (view.getId()) {
            //选择班级
            case R.id.rl_select_calss:
                // Passes the current type and the loaded targets; classCardObject is still null if
                // loadClassObjects has not returned yet.
                SelectDeviceActivity_.builder(this).extra("publish_type", publishType).extra("class_card_object", classCardObject).startForResult(FLAG_SELECT_CLASS);
                break;
            case R.id.iv_img:
                // 附件
                PhotoPickerActivity_.intent(this)
                        .extra("MAX_COUNT", 1 - selectedPhotos.size())
                        .startForResult(FLAG_ATTACHMENT);
                break;
            case R.id.rl_select_time:
                // 显示时间
                AnnouncementTimeActivity_.intent(this).startForResult(FLAG_ANNOUNCEMENT_TIME);
                break;
            //删除
            case R.id.itv_delet_btn:
                // Clearing the list drops the attachment, so buildPicKeys returns null and no
                // pic_key is sent.
                selectedPhotos.clear();
                refreshImages();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled sub-screens leave every field unchanged.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                // 选择班级
                case FLAG_SELECT_CLASS:
                    if (data != null) {
                        classNameView.setText(data.getStringExtra("class_name"));
                        classId = data.getStringExtra("id");

                    }
                    break;
                // 附件
                case FLAG_ATTACHMENT:
                    if (data != null) {
                        // The returned paths are appended to the current selection rather than
                        // replacing it.
                        ArrayList<String> paths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        for (int i = 0; i < paths.size(); i++) {
                            selectedPhotos.add(paths.get(i));
                        }
                        refreshImages();
                    }
                    break;
                // 显示时间
                case FLAG_ANNOUNCEMENT_TIME:
                    if (data != null) {

                        // The string is stored exactly as returned; its format decides how
                        // commitNotice builds the time parameters.
                        displayTime = data.getStringExtra("string_time");
                        timeView.setText(displayTime);
                    }
                    break;
            }
        }
    }

    /**
     * 展示图片
     */
    private void refreshImages() {
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Makes a square of a third of the screen width minus 30dp. For example, on a 1080px
        // screen at density 3, (1080 - 90) / 3 gives 330px.
        int imgWidth = (screenWidth - Utils.dpToPx(this, 30.0F)) / 3;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = imgWidth;
        params.height = imgWidth;
        imageView.setLayoutParams(params);

        if (selectedPhotos.size() > 0) {
            imageView.setImageURI(Utils.parseUri("file://" + selectedPhotos.get(0)));
            deleteButton.setVisibility(View.VISIBLE);
            // A second load, from a URL that Utils builds out of the view's current width and
            // height, follows the direct file URI.
            Uri source = Utils.parseUri(Utils.buildImageUrl(this, "file://" + selectedPhotos.get(0), imageView.getWidth(), imageView.getHeight(), Utils.IMGTYPE.WH));
            Utils.loadImage(imageView, source);
        } else {
            // With no photos, the add placeholder is shown and the delete button is hidden.
            imageView.setImageDrawable(getResources().getDrawable(R.mipmap.img_add_btn));
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * 上传附件，然后发布
     */
    private void uploadImagesThenCommit() {
        // A new list with a new storage key per file is built on each attempt, so a retry after a
        // failure does not reuse earlier keys.
        uploadFiles = new ArrayList<>();
        for (String path : selectedPhotos) {
            QiNiuFileModel fileModel = new QiNiuFileModel();
            fileModel.setFrom(0);
            fileModel.setType(Utils.TYPE.IMG);
            fileModel.setPath(path);
            fileModel.setHasConnected(false);
            fileModel.setIsuploaded(false);
            fileModel.setSuccessed(false);
            // The url field holds the storage key that buildPicKeys later joins into pic_key.
            fileModel.setUrl(Utils.buildOssKey(this, Utils.TYPE.IMG));
            fileModel.setFileHZ("jpg");
            uploadFiles.add(fileModel);
        }

        if (uploadFiles != null && uploadFiles.size() != 0) {
            for (int i = 0; i < uploadFiles.size(); i++) {
                if (!uploadFiles.get(i).isSuccessed()) {
                    uploadFiles.get(i).setIsuploaded(false);
                }
            }
            // Dismissed on upload failure here, or by commitNotice's callbacks on the success
            // path.
            showProgress("", getString(R.string.action_waiting));
            Utils.uploadFiles(uploadFiles, null, new Utils.FileListCallback() {
                @Override
                public void onAllUploaded(List<QiNiuFileModel> file_urls) {
                    // Commits only when every file reports success; otherwise the user must press
                    // publish again, which rebuilds uploadFiles.
                    if (Utils.allSuccessed(file_urls)) {
                        AppLogger.logVerbose("start commit 2 own server");
                        commitNotice();

                    } else {
                        dismissProgress();
                        showMessage(deleteButton, "文件上传失败，请重试");
                    }
                }
            });
        } else {
            commitNotice();
        }
    }


    /**
     * Joins the storage keys with commas, for example keys a and b give "a,b"; returns null when
     * there is nothing to send.
     */
    private String buildPicKeys() {
        // Checking selectedPhotos as well keeps keys from an earlier upload from being sent after
        // the image was deleted.
        if (selectedPhotos.size() != 0 && uploadFiles != null && uploadFiles.size() != 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < uploadFiles.size(); i++) {
                sb.append(uploadFiles.get(i).getUrl());
                sb.append(",");
            }
            return sb.substring(0, sb.length() - 1);
        }
        return null;

    }

    /**
     * 提交
     */
    private void commitNotice() {
        showProgressMessage("请稍等...");
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequest(this, "28/", "classcard/notice/add");
        if (!TextUtils.isEmpty(buildPicKeys())) {
            builder.addParams("pic_key", buildPicKeys());
        }

        // The literal value sends no time range. Otherwise "A--B" sends start_time A and end_time
        // B.
        if (!displayTime.equals("一直显示")) {
            String[] split = displayTime.split("--");
            builder.addParams("start_time", split[0]);
            builder.addParams("end_time", split[1]);
        }
        // Skipped for an image-only notice, whose text is empty.
        if (!TextUtils.isEmpty(title))
            builder.addParams("title", title);

        // Sends the single chosen class id and the publish type as a decimal string.
        builder.addHeader("k12av", "1.1")
                .addParams("class_ids", classId)
                .addParams("type", publishType + "")
                .build();
        AppLogger.logDebug("builder=" + new GsonBuilder().create().toJson(builder));
        // On success the screen returns RESULT_OK with an empty intent and closes; on failure it
        // stays open with the server's message shown.
        builder.execute(new NormalCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel response) {
                ToastUtils.show(deleteButton, "发布成功");
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                dismissProgress();
            }

            @Override
            public void onFail(ws_ret error) {
                dismissProgress();
                ToastUtils.show(deleteButton, error.getMsg());
            }
        });

    }

    /**
     * 获取班级信息
     */
    private void loadClassObjects() {
        showProgressMessage("请稍等...");
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequestNoConvert(this, "28/", "classcard/notice/object");
        builder.addHeader("k12av", "1.1")
                .addParams("type", publishType + "")
                .build();
        AppLogger.logDebug("builder=" + new GsonBuilder().create().toJson(builder));

        builder.execute(new NormalCallBack<BaseModel<ClassCardObjectModel>>() {
            @Override
            public void onSuccess(BaseModel<ClassCardObjectModel> response) {
                // Auto-selects the target only when there is exactly one grade with exactly one
                // class. The label becomes the grade name followed by the class name, and the
                // selector's drawables are removed.
                classCardObject = response.getData();
                if (classCardObject.getGrade().size() == 1 && classCardObject.getGrade().get(0).getClass_list().size() == 1) {
                    ClassCardObjectModel.GradeBean gradeBean = classCardObject.getGrade().get(0);
                    classNameView.setText(gradeBean.getGrade_name() + gradeBean.getClass_list().get(0).getClass_name());
                    classNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    classId = gradeBean.getClass_list().get(0).getClass_id() + "";
                    // This runs in the async callback, after onViewChanged attached the click
                    // listener, so the listener does not make the row clickable again.
                    classSelectLayout.setClickable(false);
                }

            }

            @Override
            public void onAfter() {
                super.onAfter();
                dismissProgress();
            }

            @Override
            public void onFail(ws_ret error) {
                dismissProgress();
                ToastUtils.show(deleteButton, error.getMsg());
            }
        });
    }

    /**
     * android实体键的返回事件
     */
    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; only the positive button of this dialog calls
        // finish.
        dialog = MessageDialog.builder(this)
                .setMessage("取消发布，发布设置将被清空")
                .setPositiveButton("确定", (dialog, which) -> finish())
                .setNegativeButton("取消")
                .create();
        dialog.show();
    }
}
