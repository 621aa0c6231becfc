/*
 * Shows the logged-in user's profile (name, id, contact details, school, stage, subjects and group
 * names) from the stored user info, and lets the user change or preview the avatar. Tapping the
 * avatar row opens a one-photo picker. Its result flows through onActivityResult to uploadAvatar,
 * which uploads the file via Utils.uploadFiles; commitAvatar then sends the resulting URL to the
 * server. On success, onAvatarSaved updates both the in-memory and the stored user info, posts an
 * EventBus message and redraws the avatar. The loading indicator shown at upload start is hidden
 * either on upload failure or when the server request finishes.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.actitivy_person_info)
public class PersonInfoActivity extends BaseActivity {
    @ViewById(R.id.person_info_name)
    TextView nameView;
    @ViewById(R.id.person_info_kid)
    TextView kidView;
    @ViewById(R.id.person_info_phone)
    TextView phoneView;
    @ViewById(R.id.person_info_email)
    TextView emailView;
    @ViewById(R.id.person_info_job)
    TextView jobView;
    @ViewById(R.id.person_info_icon)
    SimpleDraweeView iconView;
    @ViewById(R.id.person_info_school)
    TextView schoolView;
    @ViewById(R.id.person_info_xueduan)
    TextView stageView;
    @ViewById(R.id.person_info_xueke)
    TextView subjectView;
    @ViewById(R.id.person_info_icon_root)
    RelativeLayout iconRoot;

    /**
     * Snapshot taken from Utils.getUserInfo in init. fillInfo reads it, and onAvatarSaved updates
     * its avatar alongside the stored copy.
     */
    private UserInfo userInfo;

    @AfterViews
    public void init() {
        setCenterTitle("\u4e2a\u4eba\u4fe1\u606f");
        // Draws the initial avatar from the stored details; fillInfo then sets the image again
        // based on whether an avatar path exists.
        Utils.loadAvatarWithSize(this, Utils.getUserInfo(this).getDetails().getName(), Utils.getUserInfo(this).getDetails().getSex() + "", iconView, Utils.getUserInfo(this).getDetails().getAvatar(), Utils.dpToPx(this,  15));
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        iconView.getHierarchy().setRoundingParams(roundingParams);
        userInfo = Utils.getUserInfo(this);

        // A JSONException while reading course details is only logged, so the subject and job
        // fields are left unset.
        try {
            fillInfo();
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void fillInfo() throws JSONException {
        iconRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickAvatar();
            }
        });
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewAvatar();
            }
        });

        // With no avatar path, a fallback is drawn and the image is made unclickable, so preview
        // opens only for a real avatar. Otherwise the path is turned into a full URL with
        // Utils.getImageUrl.
        if (TextUtils.isEmpty(userInfo.getDetails().getAvatar())) {
            Utils.loadAvatarWithSize(this, Utils.getUserInfo(this).getDetails().getName(), Utils.getUserInfo(this).getDetails().getSex() + "", iconView, Utils.getUserInfo(this).getDetails().getAvatar(), 16);
            iconView.setClickable(false);
        } else {
            iconView.setImageURI(Uri.parse(Utils.getImageUrl(this, userInfo.getDetails().getAvatar())));
            iconView.setClickable(true);
        }
        nameView.setText(userInfo.getDetails().getName());
        kidView.setText(String.valueOf(Utils.getLoginUser(this).getKid()));
        // An empty mobile, email or school shows the same placeholder text.
        phoneView.setText(TextUtils.isEmpty(Utils.getLoginUser(this).getMobile()) ? "\u6682\u65e0" : Utils.getLoginUser(this).getMobile());
        emailView.setText(TextUtils.isEmpty(Utils.getLoginUser(this).getEmail()) ? "\u6682\u65e0" : Utils.getLoginUser(this).getEmail());
        schoolView.setText(TextUtils.isEmpty(userInfo.getSchool_name()) ? "\u6682\u65e0" : userInfo.getSchool_name());

        String xueduan = "\u6682\u65e0";
        // Stage values 1, 2 and 3 each select a fixed label; any other value keeps the
        // placeholder.
        switch (userInfo.getStage()) {
            case 1:
                xueduan = "\u5c0f\u5b66";
                break;
            case 2:
                xueduan = "\u521d\u4e2d";
                break;
            case 3:
                xueduan = "\u9ad8\u4e2d";
                break;
        }
        stageView.setText(xueduan);

        List<UserInfo.DetailsEntity.GroupEntity> group = userInfo.getDetails().getGroup();

        StringBuilder xueke = new StringBuilder();
        StringBuilder zhiwu = new StringBuilder();

        // Each group adds its name to the job text, with a separator between entries but none
        // after the last. Only groups whose id is 102 also add course names to the subject text.
        for (int i = 0; i < group.size(); i++) {
            if (group.get(i).getGroup_id() == 102) {
                List detail = (List) group.get(i).getDetail();
                // The detail list is wrapped as a JSONArray. The JSONObject cast below relies on
                // each element being a map, which the constructor wraps as a JSONObject.
                JSONArray details = new JSONArray(detail);
                for (int j = 0; j < details.length(); j++) {
                    JSONObject o = (JSONObject) details.get(j);
                    String courseName = o.optString("course_name");
                    xueke.append(courseName);
                    if (j != details.length() - 1) {
                        xueke.append("\u3001");
                    }
                }
            }
            zhiwu.append(group.get(i).getGroup_name());

            if (i != group.size() - 1) {
                zhiwu.append("\u3001");
            }
        }
        subjectView.setText(TextUtils.isEmpty(xueke.toString()) ? "\u6682\u65e0" : xueke.toString());
        jobView.setText(TextUtils.isEmpty(zhiwu.toString()) ? "\u6682\u65e0" : zhiwu.toString());
    }

    private void pickAvatar() {
        // Limits the picker to one photo. Request code 100 is matched in onActivityResult.
        PhotoPickerActivity_.intent(this).extra("MAX_COUNT", 1).startForResult(100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled results, other request codes and missing data.
        if (RESULT_OK != resultCode || requestCode != 100 || data == null) {
            return;
        }

        ArrayList<String> imgList = data.getStringArrayListExtra("SELECTED_PHOTOS");
        // Only the first selected path is used.
        JiaXiaoPublishModel.ImgEntity imgEntity1 = new JiaXiaoPublishModel.ImgEntity(null,null, imgList.get(0), 0);
        AppLogger.logVerbose(imgEntity1.toString() + "imgPath:" + imgEntity1.getPath());
        uploadAvatar(imgEntity1.getPath());
    }

    private void uploadAvatar(String imgPath) {
        // Describes the single image to upload. The key from Utils.buildOssKey is stored as its
        // URL, which commitAvatar later sends to the server.
        QiNiuFileModel qiNiuFileModel = new QiNiuFileModel();
        qiNiuFileModel.setFileHZ(".jpg");
        qiNiuFileModel.setPath(imgPath);
        qiNiuFileModel.setIsuploaded(false);
        qiNiuFileModel.setSuccessed(false);
        qiNiuFileModel.setFrom(0);
        qiNiuFileModel.setType(Utils.TYPE.IMG);
        qiNiuFileModel.setFileSize("100");
        qiNiuFileModel.setUrl(Utils.buildOssKey(this, Utils.TYPE.IMG));

        // The progress message shown here is hidden in the failure branch below or in
        // commitAvatar's onAfter.
        showProgressMessage("\u4e0a\u4f20\u4e2d...");
        List<QiNiuFileModel> files = new ArrayList<>();
        files.add(qiNiuFileModel);
        Utils.uploadFiles(files, null, new Utils.FileListCallback() {
            @Override
            public void onAllUploaded(List<QiNiuFileModel> files) {
                // The server is told about the new avatar only when Utils.allSuccessed reports
                // success for the uploaded files.
                if (Utils.allSuccessed(files)) {
                    AppLogger.logVerbose("start commit 2 own server");
                    commitAvatar(files);
                } else {
                    PersonInfoActivity.this.hideLoading();
                    PersonInfoActivity.this.showMessage(emailView,"\u90e8\u5206\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                }
            }
        });
    }

    private void commitAvatar(final List<QiNiuFileModel> files) {
        // Posts the uploaded file's URL as the avatar parameter. onAfter hides the loading
        // indicator started in uploadAvatar, and onFail shows the server's message.
        RequestFactory.createRoutedRequest(this, "/mockjsdata/", "school_public/save_avatar").addHeader("k12av", "1.1").addParams("avatar", files.get(0).getUrl()).with(this).build().execute(new NormalCallBack<BaseModel<Object>>() {
            @Override
            public void onSuccess(BaseModel<Object> o) {
                onAvatarSaved(o);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                PersonInfoActivity.this.hideLoading();
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                PersonInfoActivity.this.showMessage(nameView, ws_ret.getMsg());
            }

            // Sets the new URL on both the in-memory userInfo and a fresh copy from
            // Utils.getUserInfo, saves that copy, posts event 100001 on the default EventBus and
            // then redraws the avatar.
            public void onAvatarSaved(BaseModel<Object> model) {
                userInfo.getDetails().setAvatar(files.get(0).getUrl());
                UserInfo userInfo1 = Utils.getUserInfo(PersonInfoActivity.this);
                userInfo1.getDetails().setAvatar(files.get(0).getUrl());
                Utils.saveUserInfo(PersonInfoActivity.this, userInfo1);
                EventBus.getDefault().post(new EventMessage(100001, null));

                PersonInfoActivity.this.showMessage(emailView,"\u4fee\u6539\u5934\u50cf\u6210\u529f");
                refreshAvatar();
            }
        });
    }

    private void refreshAvatar() {
        // Reloads from the stored user info, which onAvatarSaved has just updated and saved.
        Utils.loadAvatarWithSize(this, Utils.getUserInfo(this).getDetails().getName(), Utils.getUserInfo(this).getDetails().getSex() + "", iconView, Utils.getUserInfo(this).getDetails().getAvatar(), Utils.dpToPx(this,  15));
    }

    private void previewAvatar() {
        List<String> files = new ArrayList<>();
        // The preview always opens with exactly one entry; a missing userInfo or details gives a
        // placeholder string in place of an avatar path.
        if (userInfo == null || userInfo.getDetails() == null) {
            files.add("error");
        } else {
            files.add(userInfo.getDetails().getAvatar());
        }
        PhotoPagerActivity_.intent(this).extra("files", (Serializable) files).extra("position", 0).start();
    }

}
