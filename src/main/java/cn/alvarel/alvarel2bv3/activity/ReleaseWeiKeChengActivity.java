/*
 * Publishes a recorded micro-lesson and links it to a question. In the default path, the
 * recording's local files (question image, cover, background image, mp3 and txt) are read from the
 * launching intent, shown, and uploaded through Utils.uploadAndCompressFiles. The resulting keys
 * are then posted to "weike_new/add", which returns the lesson's uuid. With from_type 1, the
 * lesson's ids and image URLs come from the intent instead, and nothing is uploaded. The menu
 * action sends "weike_new/add_question_relation" with that uuid and the question uuid, posts an
 * EventBus message and finishes. The upload batch in list and the returned weike_uuid are shared
 * state that the retry and publish paths read.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.response.WeiKeUuidModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * 发布微课
 */
@EActivity(R.layout.activity_release_wkc)
public class ReleaseWeiKeChengActivity extends BaseActivity {

    @ViewById(R.id.release_wkc_iv)
    SimpleDraweeView coverView;
    @ViewById(R.id.release_wkc_title)
    TextView titleView;
    @ViewById(R.id.release_wkc_num_title)
    TextView numTitleView;
    @ViewById(R.id.release_wkc_iv_content)
    SimpleDraweeView contentImageView;

    @ViewById(R.id.btn_release)
    TextView releaseButton;
    @ViewById(R.id.release_wkc_title_tv)
    TextView titleTextView;

    @ViewById(R.id.tv_question_num)
    TextView questionNumView;
    @ViewById(R.id.tv_relaod)
    TextView reloadButton;
    @ViewById(R.id.tv_video_start)
    ImageView videoStartView;
    @ViewById(R.id.iv_video_bg)
    ImageView videoBgView;
    private String mBgImg;
    private String mCourseId;
    private String mClassId;
    private String mCover;

    private String mGradeId;
    private long mDurationMs;
    private String uuid;
    private String subject;
    private String grade;
    private String mTitle;
    private String mNumber;
    private String mRemark;
    private String txtKey = null;
    private String mp3Key = null;
    private String mVoicePath, mTxtPath, mFolderPath, voiceSize;
    private String mKnowledge;
    private String mKnowledgePoint;
    /**
     * The last upload batch from buildFileModels, in its fixed five-entry order; it stays null
     * until uploadFiles runs.
     */
    private List<QiNiuFileModel> list;
    private int fromType = 0;
    private int index;
    private String questionUrl;
    private String weike_id;
    /**
     * Set from the intent for from_type 1, or from the response of commitWeike; both playback and
     * addQuestionRelation read it.
     */
    private String weike_uuid;
    private String exercise_id;
    String TAG = "aaa";


    @AfterViews
    public void init() {
        // parseIntent can call finish() when a required path extra is empty, so the isFinishing
        // check stops views from being filled for an activity that is closing.
        parseIntent();
        if (isFinishing()) {
            return;
        }
        setupTitleBar();
        initViews();
    }

    private void setupTitleBar() {
        setLeftIcon("取消");
        setCenterTitle("添加微课");
        setRightIcon("发布");
    }

    @Override
    public void menuClick(View view) {
        // After the base handling, every menu click here sends the question link, which needs
        // weike_uuid to have been set already.
        super.menuClick(view);
        addQuestionRelation();
    }

    private void parseIntent() {
        fromType = getIntent().getIntExtra("from_type", 0);
        if (fromType == 1) {
            mCover = getIntent().getStringExtra("cover");
            mRemark = getIntent().getStringExtra("remark");
            mTitle = getIntent().getStringExtra("title");
            mNumber = getIntent().getStringExtra("number");
            // The number arrives as a string and may be decimal: it is parsed as a float and
            // truncated, so "3.0" gives 3 and "3.7" gives 3; a null or non-numeric value throws.
            index = (int) (Float.parseFloat(mNumber));
            questionUrl = getIntent().getStringExtra("image");
            weike_id = getIntent().getStringExtra("weike_id");
            weike_uuid = getIntent().getStringExtra("weike_uuid");
            exercise_id = getIntent().getStringExtra("exercise_id");
            mClassId = getIntent().getStringExtra("class_id");
            mGradeId = getIntent().getStringExtra("grade_id");
            uuid = getIntent().getStringExtra("uuid");
        } else {
            mCover = getIntent().getExtras().getString("VIDEO_RECORD_FILE_IMAGE_PATH");
            mCover = "file://" + mCover;
            mTitle = getIntent().getStringExtra("title");
            mNumber = getIntent().getStringExtra("number");
            index = (int) (Float.parseFloat(mNumber));
            mBgImg = getIntent().getExtras().getString("VIDEO_RECORD_FILE_BGIMAGE_PATH");
            mBgImg = "file://" + mBgImg;
            questionUrl = getIntent().getExtras().getString("VIDEO_RECORD_FILE_QUESTION_IMAGE_PATH");
            questionUrl = "file://" + questionUrl;

            mCourseId = getIntent().getStringExtra("course_id");

            mClassId = getIntent().getStringExtra("class_id");
            mGradeId = getIntent().getStringExtra("grade_id");
            mKnowledge = getIntent().getStringExtra("knowledge");
            mKnowledgePoint = getIntent().getStringExtra("knowledge_point");
            exercise_id = getIntent().getStringExtra("exercise_id");

            Log.i(TAG, "getExtra: image= " + mCover);
            Log.i(TAG, "getExtra: questionImage= " + questionUrl);
            Log.i(TAG, "getExtra: mBgImg= " + mBgImg);


            mFolderPath = getIntent().getExtras().getString("VIDEO_RECORD_FILE_FOLDER_PATH");
            mVoicePath = getIntent().getExtras().getString("VIDEO_RECORD_FILE_MP3_PATH");
            mTxtPath = getIntent().getExtras().getString("VIDEO_RECORD_FILE_TXT_PATH");
            // The recording time is in milliseconds and is turned into whole seconds by integer
            // division, e.g. 65400 becomes "65". It is sent as voice_size and set as the mp3's
            // playtime.
            mDurationMs = getIntent().getExtras().getLong("VIDEO_RECORD_TIME");
            voiceSize = String.valueOf(mDurationMs / 1000);
            grade = getIntent().getStringExtra("grade");
            subject = getIntent().getStringExtra("subject");
            uuid = getIntent().getStringExtra("uuid");

            if (TextUtils.isEmpty(mVoicePath) || TextUtils.isEmpty(getIntent().getExtras().getString("VIDEO_RECORD_FILE_IMAGE_PATH")) || TextUtils.isEmpty(mTxtPath) || TextUtils.isEmpty(getIntent().getExtras().getString("VIDEO_RECORD_FILE_BGIMAGE_PATH"))) {
                finish();
            }
        }
    }

    private void initViews() {
        if (fromType == 1) {
            coverView.setImageURI(Utils.parseUri(mCover));
            videoBgView.setImageURI(Utils.parseUri(mCover));
            contentImageView.setImageURI(Utils.parseUri(questionUrl));
            titleView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.VISIBLE);
            // Only the from_type 1 path shows a title, using the remark passed in the intent.
            titleTextView.setText(mRemark);
            numTitleView.setText("第" + index + "题");
            questionNumView.setText("第" + index + "题");
        } else {
            titleView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);
            coverView.setImageURI(Utils.parseUri(mCover));
            videoBgView.setImageURI(Utils.parseUri(mCover));
            contentImageView.setImageURI(Utils.parseUri(questionUrl));
            numTitleView.setText("第" + index + "题");
            questionNumView.setText("第" + index + "题");
        }
        videoStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback passes weike_uuid under the "weike_id" key, so it has a value only
                // after a successful commit or when it came from the intent.
                WeiKePlayActivity_.getIntentBuilder(ReleaseWeiKeChengActivity.this).extra("weike_id", weike_uuid).start();
            }
        });

        // a micro-lesson chosen from the library (from_type 1) is on the server already
        if (fromType != 1 && mTxtPath.startsWith("file/") && mVoicePath.startsWith("file/") && questionUrl.startsWith("file/")) {
            showLoading();
            commitWeike();
        } else if (fromType != 1) {
            uploadFiles();
        }
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On retry, if the previous batch exists and every file succeeded, only the server
                // commit is repeated; otherwise all files are uploaded again.
                if (list != null && Utils.allSuccessed(list)) {
                    showLoading();
                    commitWeike();
                } else {
                    uploadFiles();
                }
            }
        });

    }

    public void releaseClick(View view) {
        // Same decision as the reload button: commit when the last batch fully succeeded,
        // otherwise upload.
        if (list != null && Utils.allSuccessed(list)) {
            showLoading();
            commitWeike();
        } else {
            uploadFiles();
        }
    }

    public void uploadFiles() {
        showLoading();
        // Each call rebuilds the models with fresh random keys, so a retry uploads the files again
        // under new names instead of reusing earlier keys.
        list = buildFileModels();
        if (null == list || list.size() == 0) {
            showMessage(coverView, "暂未获取到资源");
            return;
        }
        // Every entry not yet marked successful has its uploaded flag cleared before the batch is
        // handed to the uploader.
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isSuccessed()) {
                list.get(i).setIsuploaded(false);
            }

        }
        AppLogger.logVerbose("start push file 2 qiniu");
        Utils.uploadAndCompressFiles(list, null, new Utils.FileListCallback() {
            @Override
            public void onAllUploaded(List<QiNiuFileModel> files) {
                // Results are read by position and rely on buildFileModels' order: 0 question, 1
                // cover, 2 background, 3 mp3, 4 txt. After this, the path fields hold remote keys,
                // e.g. mVoicePath becomes "video/<key>.mp3", which commitWeike sends.
                if (Utils.allSuccessed(files)) {
                    AppLogger.logVerbose("start commit 2 own server");
                    questionUrl = files.get(0).getUrl();
                    mCover = files.get(1).getUrl();
                    mBgImg = files.get(2).getUrl();
                    mVoicePath = files.get(3).getUrl();
                    mTxtPath = files.get(4).getUrl();

                    commitWeike();
                } else {
                    hideLoading();
                    showMessage(coverView, "部分文件上传失败，请重试");
                }
            }
        });
    }

    private void commitWeike() {
        // Sends the uploaded keys together with course, class and grade ids; the uuid in the
        // response decides whether the reload button or the play button is shown.
        RequestFactory.createRoutedRequest(this, "", "weike_new/add")
                      .with(this)
                      .addParams("course_id", mCourseId)
                      .addParams("class_id", mClassId)
                      .addParams("grade_id", mGradeId)
                      .addParams("file_key", mTxtPath)
                      .addParams("voice_key", mVoicePath)
                      .addParams("voice_size", voiceSize)
                      .addParams("question_img_key", questionUrl)
                      .addHeader("k12av", "1.1")
                      .build()
                      .execute(new NormalCallBack<BaseModel<WeiKeUuidModel>>() {
                          @Override
                          public void onSuccess(BaseModel<WeiKeUuidModel> model) {
                              weike_uuid = model.getData().getUuid();
                              hideLoading();
                              // A reply with an empty uuid counts as a failed commit: the reload
                              // button is shown so the user can retry, and the play button is
                              // hidden.
                              if (TextUtils.isEmpty(weike_uuid)) {
                                  hideLoading();
                                  showMessage(releaseButton, "部分文件上传失败，请重试");
                                  reloadButton.setVisibility(View.VISIBLE);
                                  videoStartView.setVisibility(View.GONE);
                              } else {
                                  reloadButton.setVisibility(View.GONE);
                                  videoStartView.setVisibility(View.VISIBLE);
                              }
                          }

                          @Override
                          public void onFail(ws_ret ret) {
                              showMessage(releaseButton, ret.getMsg());
                              hideLoading();
                          }
                      });
    }


    private void addQuestionRelation() {
        // Links the lesson in weike_uuid to the question in uuid; nothing is sent unless the user
        // triggers the menu action.
        RequestFactory.createRoutedRequest(this, "31/", "weike_new/add_question_relation")
                      .with(this)
                      .addParams("weike_uuid", weike_uuid)
                      .addParams("question_uuid", uuid)
                      .addParams("modules_id", String.valueOf(14))
                      .addParams("exercise_id", exercise_id)
                      .addHeader("k12av", "1.1")
                      .build()
                      .execute(new NormalCallBack<BaseModel<Object>>() {
                          @Override
                          public void onSuccess(BaseModel<Object> model) {
                              hideLoading();
                              // On success, an EventMessage with code 100000 is posted, carrying
                              // the question number and a non-empty "weike_id" value, before the
                              // screen closes.
                              Bundle bundle = new Bundle();
                              bundle.putString("number", mNumber);
                              bundle.putString("weike_id", "notEmpty");
                              EventBus.getDefault().post(new EventMessage(100000, bundle));
                              showMessage(releaseButton, "发布成功");
                              finish();
                          }

                          @Override
                          public void onFail(ws_ret ret) {
                              showMessage(releaseButton, ret.getMsg());
                              hideLoading();
                          }

                          @Override
                          public void onNoData(ws_ret ret) {
                              showMessage(releaseButton, ret.getMsg());
                              hideLoading();
                          }
                      });
    }

    private List<QiNiuFileModel> buildFileModels() {
        List<QiNiuFileModel> list = new ArrayList<>();
        // Each key is four random digits followed by the current time in milliseconds; for
        // example, digits "0427" with time 1000 give "04271000". The cover, txt and mp3 share
        // fileKey, so they differ only in folder and extension.
        String fileKey = Utils.randomNumericString(4) + System.currentTimeMillis();
        String questionKey = Utils.randomNumericString(4) + System.currentTimeMillis();
        String bgImgKey = Utils.randomNumericString(4) + System.currentTimeMillis();
        String coverImgUrl = "question" + "/" + fileKey + ".jpg";
        String questionImgUrl = "question" + "/" + questionKey + ".jpg";
        String bgImgUrl = "question" + "/" + bgImgKey + ".jpg";
        txtKey = "video" + "/" + fileKey + ".txt";
        mp3Key = "video" + "/" + fileKey + ".mp3";
        // 去掉 "file://" 前缀
        String LianImg = questionUrl.substring(7);
        String CoverImg = mCover.substring(7);
        String DifImg = mBgImg.substring(7);
        // 问题图片
        QiNiuFileModel m0 = new QiNiuFileModel();
        m0.setPath(LianImg);
        m0.setType(Utils.TYPE.IMG);
        m0.setUrl(questionImgUrl);
        m0.setFileHZ("jpg");
        m0.setFrom(0);
        m0.setSuccessed(false);
        m0.setIsuploaded(false);
        // The three images are tagged 1, 2 and 3 in the same order as they are added to the list.
        m0.setLianImgType(1);
        list.add(m0);

        //封皮图片
        QiNiuFileModel m = new QiNiuFileModel();
        m.setPath(CoverImg);
        m.setType(Utils.TYPE.IMG);
        m.setUrl(coverImgUrl);
        m.setFileHZ("jpg");
        m.setFrom(0);
        m.setSuccessed(false);
        m.setIsuploaded(false);
        m.setLianImgType(2);
        list.add(m);

        // 背景图
        QiNiuFileModel m1 = new QiNiuFileModel();
        m1.setPath(DifImg);
        m1.setType(Utils.TYPE.IMG);
        m1.setUrl(bgImgUrl);
        m1.setFileHZ("jpg");
        m1.setFrom(0);
        m1.setSuccessed(false);
        m1.setIsuploaded(false);
        m1.setLianImgType(3);
        list.add(m1);
        //音频

        QiNiuFileModel m2 = new QiNiuFileModel();
        m2.setPath(mVoicePath);
        // voiceSize is a whole-seconds string from parseIntent, so parseInt does not see a decimal
        // here.
        m2.setPlaytime(Integer.parseInt(voiceSize));
        m2.setType(Utils.TYPE.AUDIO);
        m2.setUrl(mp3Key);
        m2.setFileHZ("mp3");
        m2.setFrom(0);
        m2.setSuccessed(false);
        m2.setIsuploaded(false);
        list.add(m2);

        // 文本文件
        QiNiuFileModel m3 = new QiNiuFileModel();
        // The txt file is typed OTHER and gets no playtime, unlike the audio entry.
        m3.setPath(mTxtPath);
        m3.setIsuploaded(false);
        m3.setSuccessed(false);
        m3.setUrl(txtKey);
        m3.setFileHZ("txt");
        m3.setType(Utils.TYPE.OTHER);
        m3.setFrom(0);
        list.add(m3);

        // Always returns exactly five models, in the order that onAllUploaded indexes them by.
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
