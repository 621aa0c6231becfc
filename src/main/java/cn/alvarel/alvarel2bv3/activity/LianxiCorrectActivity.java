/*
 * Lets a teacher grade one student's exercise sheet and then move on to the next student. Once the
 * views are bound, the launch extras are read and the student's answer data is fetched.
 * handleAnswerData fills the shared error, answer-image and correction-image lists according to
 * the grading type and the returned status. showData then binds those lists to two pagers: one of
 * scoring fragments, ten questions per page, and one of rotatable photos. Scores from the
 * fragments and annotated images from the annotation screen are written back into the same lists.
 * Confirm or next first uploads any local annotated images, then submits scores and annotations;
 * on success the screen either finishes with result 2 or reloads for the next student.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.jiang.com.library.ws_ret;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.fragmentadapter.BaseFragmentAdapter;
import cn.alvarel.alvarel2bv3.adapter.fragmentadapter.BasePagerAdapter;
import cn.alvarel.alvarel2bv3.adapter.fragmentadapter.ViewPager;
import cn.alvarel.alvarel2bv3.fragment.LianxiCorrectFragment;
import cn.alvarel.alvarel2bv3.fragment.LianxiCorrectFragment_;
import cn.alvarel.alvarel2bv3.indicator.CirclePageIndicator;
import cn.alvarel.alvarel2bv3.photopick.HackyViewPager;
import cn.alvarel.alvarel2bv3.photopick.PhotoView;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiStuAnsModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_lianxi_correct)
public class LianxiCorrectActivity extends BaseActivity {

    @ViewById(R.id.view_pager)
    HackyViewPager photoPager;

    @ViewById(R.id.correct_pager)
    ViewPager correctPager;

    @ViewById(R.id.description)
    TextView descriptionView;

    @ViewById(R.id.view_pager_index)
    TextView pageIndexView;

    @ViewById(R.id.indicator)
    CirclePageIndicator indicatorView;

    @ViewById(R.id.confirm)
    Button confirmButton;

    @ViewById(R.id.next)
    Button nextButton;

    @ViewById(R.id.edit)
    IconTextView editButton;

    @ViewById(R.id.button_layout)
    LinearLayout buttonLayout;

    /**
     * Read from the intent and passed as is to both the load request and the submit request.
     */
    private String exerciseId;
    /** 学生id**/
    private int studentId;
    /** 下一位学生id**/
    private int nextStudentId;
    /** 学生名**/
    private String studentName;
    /** 下一位学生姓名**/
    private String nextStudentName;

    /** 得分批注类型：1-画笔批注，2-订正**/
    private int correctType;
    /** 试卷状态，2：订正卷**/
    private int sheetState;
    /**
     * Sent only with the load request.
     */
    private String classId;
    /**
     * Created lazily by getResourceHash and then reused for every submission from this activity
     * instance, including submissions for later students.
     */
    private String resourceHash;
    /**
     * Picks which image list is shown, edited, uploaded and submitted: 1 uses answerList and any
     * other value uses correctList. It is -1 until data is loaded, and in the default grading type
     * it takes the server status as is.
     */
    private int answerStatus = -1;

    /**
     * Splits errorList into fragment pages and maps a fragment's page-local index back to a list
     * position.
     */
    private final int pageSize = 10; // fragment每页显示题数，多的话需要翻页

    /** 错题列表**/
    private List<LianxiStuAnsModel.SubjectEntity.ErrorEntity> errorList = new ArrayList<>();
    /** 学生原图列表**/
    private List<LianxiStuAnsModel.SubjectEntity.AnswerEntity> answerList = new ArrayList<>();
    /** 订正图列表**/
    private List<LianxiStuAnsModel.SubjectEntity.CorrectEntity> correctList = new ArrayList<>();
    /** 打分列表**/
    private List<LianxiStuAnsModel.SubjectEntity.ErrorsSubmitEntity> errorsSubmitList = new ArrayList<>();

    /**
     * Created on the first showData call and kept afterwards; it is null until the first load
     * response has been handled.
     */
    private PhotoPagerAdapter photoAdapter;
    private CorrectFragmentAdapter fragmentAdapter;
    /** 待上传的批注图片列表**/
    private List<QiNiuFileModel> uploadList = new ArrayList<>();
    /** 上传完图片之后，是否结束当前页面**/
    private boolean finishAfterSubmit = false;
    /** 是否点击过下一位**/
    private boolean goToNextAfterSubmit = false;
    /** 弹窗**/
    private MessageDialog messageDialog;
    /**
     * Running rotation in degrees for each displayed image, indexed like the photo pager. showData
     * resets it to zeros, page rebuilds read it, and it is passed to the annotation screen.
     */
    private ArrayList<Integer> rotationDegrees = new ArrayList<>();

    /**
     * Extras must be read first because the load request uses studentId, exerciseId and classId.
     */
    @AfterViews
    void onViewsReady() {
        loadIntentExtras();  // 初始化-加载传入参数
        loadAnswers();       // 加载学生答案图片及数据
    }

    /**
     * 初始化传入参数
     */
    private void loadIntentExtras() {
        exerciseId = getIntent().getStringExtra("exercise_id");
        studentName = getIntent().getStringExtra("student_name");
        // Integer extras are read through getExtras(), so a missing key yields 0, while a missing
        // string extra yields null.
        studentId = getIntent().getExtras().getInt("student_id");
        classId = getIntent().getStringExtra("class_id");
        sheetState = getIntent().getExtras().getInt("state");
        // The key must match the spelling used by the launching side; its value selects the branch
        // in handleAnswerData.
        correctType = getIntent().getExtras().getInt("lainxi_type");
    }

    /**
     * 加载学生答案原图
     */
    public void loadAnswers() {
        // The waiting indicator is dismissed in onAfter below.
        showWaiting();
        // Uses the same route prefix and version header as the submit request; the response is
        // parsed into BaseModel<LianxiStuAnsModel>.
        RequestFactory.createRoutedRequestNoConvert(this, "28/", "exercise/student_answer").addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(studentId))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("class_id", classId)
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiStuAnsModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiStuAnsModel> response) {
                        handleAnswerData(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    // onFail takes no action, so a failed load leaves the lists and pagers
                    // unchanged.
                    @Override
                    public void onFail(ws_ret result) {

                    }
                });
    }

    /**
     * Rebuilds all list state from a fresh response. It runs for the first student and again after
     * a next-student submit or a resubmit dialog, which is why the lists are cleared before the
     * branch chosen by correctType fills them.
     */
    private void handleAnswerData(BaseModel<LianxiStuAnsModel> model) {
        this.errorList.clear();
        this.answerList.clear();
        this.correctList.clear();
        uploadList.clear();
        // Expects the response to carry data with a subject, because both are dereferenced without
        // checks.
        LianxiStuAnsModel.SubjectEntity subjectModel = model.getData().getSubject();
        if (correctType == 1) {
            // 画笔批注类型
            showMarkMode(subjectModel);
        } else if (correctType == 2){
            // 有订正
            showCorrectMode(subjectModel);
        } else{
            // In the default grading type the server status drives the screen. Status 1 builds
            // errors from the question list, status 2 takes the server's error list, and any other
            // status also takes that list but leaves the button row and edit icon untouched.
            LianxiCorrectActivity.this.answerStatus = model.getData().getStatus();
            // When details is null nothing in this branch runs, so the lists stay empty while
            // answerStatus still holds the status.
            if (subjectModel.getDetails() != null) {
                if (model.getData().getStatus() == 1) {
                    String allIds = subjectModel.getDetails();
                    collectErrors(allIds, subjectModel);
                    buttonLayout.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.VISIBLE);
                } else if (model.getData().getStatus() == 2) {
                    // Assigns the server's list object directly; later score saves from the
                    // fragments write into this object.
                    LianxiCorrectActivity.this.errorList = subjectModel.getError();
                    buttonLayout.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.VISIBLE);
                } else {
                    LianxiCorrectActivity.this.errorList = subjectModel.getError();
                }
                // Only this branch reads the next student from the response; in the other two
                // grading types nextStudentId keeps its previous value, which is 0 on the first
                // load.
                nextStudentId = model.getData().getNext_student_id();
                nextStudentName = model.getData().getNext_student_name();
                if (subjectModel.getAnswer() != null) {
                    answerList = subjectModel.getAnswer();
                }
                if (subjectModel.getCorrect() != null) {
                    correctList = subjectModel.getCorrect();
                }
                if (nextStudentId > 0) {
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.GONE);
                }
            }
        }
        // Runs in every branch, so the pagers reflect the new lists even when they are empty.
        showData();
    }

    /**
     * Correction grading: answerStatus 2 makes the pager show correction images, the server's
     * error list is used as is, and the edit icon is hidden.
     */
    private void showCorrectMode(LianxiStuAnsModel.SubjectEntity subjectModel) {
        // 订正模式，使用返回的错题列表
        errorList = subjectModel.getError();
        buttonLayout.setVisibility(View.VISIBLE);
        answerStatus = 2;
        editButton.setVisibility(View.GONE);
        //带批注的答案
        if (subjectModel.getAnswer() != null) {
            answerList = subjectModel.getAnswer();
        }
        //带批注的订正答案
        if (subjectModel.getCorrect() != null) {
            correctList = subjectModel.getCorrect();
        }
    }

    /**
     * Pen-annotation grading: answerStatus 1 makes the pager show the answer images, and one error
     * entry is built for each question number.
     */
    private void showMarkMode(LianxiStuAnsModel.SubjectEntity subjectModel) {
        // 画笔批注模式，按题号生成错题列表
        String allIds = subjectModel.getDetails();
        // A non-empty errors_submit list is used as the colour source; otherwise colours come from
        // the server's error list through collectErrors.
        if (subjectModel.getErrors_submit() != null && subjectModel.getErrors_submit().size() > 0){
            errorsSubmitList = subjectModel.getErrors_submit();
            applyErrorMarks(allIds);
        }else {
            collectErrors(allIds, subjectModel);
        }
        answerStatus = 1;
        buttonLayout.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.GONE);
        //带批注的答案
        if (subjectModel.getAnswer() != null) {
            answerList = subjectModel.getAnswer();
        }
        //带批注的订正答案
        if (subjectModel.getCorrect() != null) {
            correctList = subjectModel.getCorrect();
        }
    }

    /**
     * Splits the comma-separated question numbers and appends one ErrorEntity per number, using
     * the colour of the matching errorsSubmitList entry or 0 when none matches. If several entries
     * match, the last one wins because the inner loop does not stop. Example: "1,2,3" with a
     * submitted entry ("2", colour 5) yields (1,0), (2,5), (3,0). Numbers are compared as strings,
     * and an empty details string adds nothing.
     */
    private void applyErrorMarks(String allIds) {
        if (!TextUtils.isEmpty(allIds)) {
            String[] ids = allIds.split(",");
            int color;
            for (int i = 0; i < ids.length; i++) {
                color = 0;
                for (int j = 0; j < errorsSubmitList.size(); j++) {
                    if (errorsSubmitList.get(j).getNumber().equals(ids[i])){
                        color = errorsSubmitList.get(j).getColor();
                    }
                }
                errorList.add(new LianxiStuAnsModel.SubjectEntity.ErrorEntity(ids[i], color));
            }
        }
    }

    /**
     * Confirm and next both run the same upload-then-submit chain; only the flag set here decides
     * what handleSubmitResult does afterwards.
     */
    @Click({R.id.confirm, R.id.next, R.id.icon_back, R.id.edit})
    void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                // 确定按钮，提交打分及批注信息
                finishAfterSubmit = true;
                prepareUploads();
                break;
            case R.id.next:
                // 下一个按钮，提交打分及批注信息
                goToNextAfterSubmit = true;
                prepareUploads();
                break;
            case R.id.icon_back:
                // Once next has been pressed, the back icon reports result 2 to the caller instead
                // of performing a plain back.
                if (goToNextAfterSubmit) {
                    setResult(2);
                    finish();
                } else {
                    super.onBackPressed();
                }
                break;
            case R.id.edit:
                // 编辑打开批注页
                if (photoAdapter.getCount() > 0) {
                    int pagerIndex = photoPager.getCurrentItem();
                    String url;
                    // Opens the annotated image when one exists, so a second edit builds on the
                    // first, and the original otherwise. The list is chosen by answerStatus the
                    // same way the photo pager chooses it, so pagerIndex addresses the same entry.
                    if(answerStatus == 1){
                        url =TextUtils.isEmpty(answerList.get(pagerIndex).getPostil())?
                                answerList.get(pagerIndex).getOriginal():answerList.get(pagerIndex).getPostil();
                    }else{
                        url = TextUtils.isEmpty(correctList.get(pagerIndex).getPostil())?
                                correctList.get(pagerIndex).getOriginal(): correctList.get(pagerIndex).getPostil();
                    }
                    // Passes the current rotation along with the image URL; request code 111 links
                    // the result back to onActivityResult.
                    LianxiPiZhuActivity_.intentBuilder(this)
                            .extra("URL", Utils.getImageUrl(this, url))
                            .extra("degree",rotationDegrees.get(pagerIndex))
                            .extra("REQUEST_CODE", 111)
                            .startForResult(111);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == 2) {
            String url = data.getStringExtra("path");
            if(answerStatus == 1){
                answerList.get(photoPager.getCurrentItem()).setPostil(url);
            }else{
                correctList.get(photoPager.getCurrentItem()).setPostil(url);
            }
            // Rebuilds the photo pages, so this page now loads the new postil instead of the
            // previous image.
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Works like applyErrorMarks, except that colours come from the subject's error list; when
     * that list is null, every question number gets colour 0.
     */
    private void collectErrors(String allIds, LianxiStuAnsModel.SubjectEntity subjectModel) {
        if (!TextUtils.isEmpty(allIds)){
            String[] ids = allIds.split(",");
            List<LianxiStuAnsModel.SubjectEntity.ErrorEntity> temp = new ArrayList<>();
            if (subjectModel.getError() != null){
                temp = subjectModel.getError();
            }
            int color;
            for (int i = 0; i < ids.length; i++) {
                color = 0;
                for (int j = 0; j < temp.size(); j++) {
                    if (temp.get(j).getNumber().equals(ids[i])){
                        color = temp.get(j).getColor();
                    }
                }
                errorList.add(new LianxiStuAnsModel.SubjectEntity.ErrorEntity(ids[i], color));
            }
        }
    }

    /**
     * Called after every load. Rotations must be reset before the photo adapter builds pages,
     * because instantiateItem reads rotationDegrees by position.
     */
    private void showData() {
        rotationDegrees.clear();
        if(answerStatus == 1){
            for (int i = 0; i < answerList.size(); i++) {
                rotationDegrees.add(0);
            }
        }else{
            for (int i = 0; i < correctList.size(); i++) {
                rotationDegrees.add(0);
            }
        }

        // A null or empty name leaves the previous description text in place.
        if (!TextUtils.isEmpty(studentName)) {
            if (sheetState == 2) {
                descriptionView.setText(studentName + "的订正卷");
            } else {
                descriptionView.setText(studentName + "的答卷");
            }
        }
        // The adapters are created once and later loads only notify them; because both return -2
        // from getItemPosition, every page is rebuilt from the new lists.
        if (fragmentAdapter == null) { // 批注fragment
            fragmentAdapter = new CorrectFragmentAdapter(getFragmentManager());
            correctPager.setAdapter(fragmentAdapter);
            indicatorView.setViewPager(correctPager);
        } else {
            fragmentAdapter.notifyDataSetChanged();
        }
        if (photoAdapter == null) {
            photoAdapter = new PhotoPagerAdapter(); // 答案和订正答案图片
            photoPager.setAdapter(photoAdapter);
            if(answerStatus == 1){
                // With the limit equal to the image count, no image page is destroyed while
                // swiping. The limit is set only when the adapter is first created.
                photoPager.setOffscreenPageLimit(answerList.size());
            }else{
                photoPager.setOffscreenPageLimit(correctList.size());
            }
            if (photoAdapter.getCount() > 0) {
                // The label is set to 1/N only when the adapter is created; after that, only page
                // selection updates it.
                pageIndexView.setText("1/" + photoAdapter.getCount());
            }
            photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Positions are zero-based, so the second page shows "2/N".
                    pageIndexView.setText((position + 1) + "/" + photoAdapter.getCount());
                }
            });
        } else {
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Splits errorList into pages of pageSize questions, each shown by a scoring fragment, and
     * receives the fragments' scores through OnScoreSubmitListener.
     */
    private class CorrectFragmentAdapter extends BaseFragmentAdapter implements LianxiCorrectFragment.OnScoreSubmitListener {
        private int pageCount; // 页数
        public CorrectFragmentAdapter(FragmentManager fm) {
            super(fm);
            // 总页数
            if (errorList.size() % pageSize > 0) {
                pageCount = errorList.size() / pageSize + 1;
            } else {
                pageCount = errorList.size() / pageSize;
            }
            // Keeps every scoring page alive, so scores entered on one page are not lost to page
            // destruction while swiping.
            correctPager.setOffscreenPageLimit(pageCount); // 设置缓存打分页面
        }

        @Override
        public Fragment getItem(int position) {
            return LianxiCorrectFragment_.newInstance(); // 打分fragment
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The listener is set on each instantiation, not only when getItem creates the
            // fragment.
            LianxiCorrectFragment fragment = (LianxiCorrectFragment) super.instantiateItem(container, position);
            fragment.setScoreListener(this);
            return fragment;
        }

        @Override
        public int getCount() {
            // Recomputed on every call because errorList is replaced when another student is
            // loaded.
            if (errorList.size() % pageSize > 0) {
                pageCount = errorList.size() / pageSize + 1;
            } else {
                pageCount = errorList.size() / pageSize;
            }
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter's POSITION_NONE, so notifyDataSetChanged recreates every page.
            return -2;
        }

        @Override
        public void saveScore(int index, int page, int score, String postil) {
            // Maps the fragment's page-local index to errorList, so page 1, index 4 gives position
            // 14. The score is stored as the entry's colour, and submitCorrection sends only
            // entries whose colour is non-zero.
            errorList.get(index + page * pageSize).setColor(score);
        }
    }

    /** 图片自定义adapter**/
    class PhotoPagerAdapter extends BasePagerAdapter {
        /**
         * Shows answerList only when answerStatus is 1; every other value, including 2 and raw
         * server statuses, shows correctList.
         */
        @Override
        public int getCount() {
            if(answerStatus == 1){
                return answerList.size();
            }else{
                return correctList.size();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) { // 图片页
            View view = View.inflate(LianxiCorrectActivity.this, R.layout.layout_photopager, null);
            final PhotoView photoView = (PhotoView) view.findViewById(R.id.photoView);
            final IconTextView rotateLeftView = (IconTextView) view.findViewById(R.id.rotateLeft);
            rotateLeftView.setClickable(true);
            final IconTextView rotateRightView = (IconTextView) view.findViewById(R.id.rotateRight);
            rotateRightView.setClickable(true);
            if (answerStatus == 1) {
                if (TextUtils.isEmpty(answerList.get(position).getPostil())) {
                    if (TextUtils.isEmpty(answerList.get(position).getOriginal())) {
                        // When both the annotated and the original image are empty, a fixed
                        // literal URI is passed instead of a real image address.
                        photoView.setImageUri("http://error");
                    } else {
                        photoView.setImageUri(Utils.getImageUrl(container.getContext(), answerList.get(position).getOriginal()));
                    }
                } else {
                    photoView.setImageUri(Utils.getImageUrl(container.getContext(), answerList.get(position).getPostil()));
                }
            } else {
                if (TextUtils.isEmpty(correctList.get(position).getPostil())) {
                    if (TextUtils.isEmpty(correctList.get(position).getOriginal())) {
                        photoView.setImageUri("http://error");
                    } else {
                        photoView.setImageUri(Utils.getImageUrl(container.getContext(), correctList.get(position).getOriginal()));
                    }
                } else {
                    photoView.setImageUri(Utils.getImageUrl(container.getContext(), correctList.get(position).getPostil()));
                }
            }
            // After 50 ms, the stored rotation for this position is applied to whatever bitmap the
            // view holds by then, so a rebuilt page shows its earlier rotation. If no drawable is
            // present yet, this step is skipped and the page stays unrotated. The drawable is
            // expected to be a BitmapDrawable.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (photoView.getDrawable() == null) {
                        return;
                    }
                    Bitmap bitmap = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
                    photoView.setImageBitmap(rotateBitmap(rotationDegrees.get(position), bitmap));
                }
            }, 50);
            // The left and right icons turn the image by -90 and 90 degrees and add that amount to
            // this position's total.
            rotateLeftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rotatePhoto(photoView, -90,position);
                }
            });
            rotateRightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rotatePhoto(photoView, 90,position);
                }
            });
            // Width and height of -1 equal ViewGroup.LayoutParams.MATCH_PARENT.
            container.addView(view, -1, -1);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE again, so the annotated image returned by onActivityResult appears
            // after notifyDataSetChanged.
            return -2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Rotates the bitmap currently shown instead of reloading it, so each turn builds on the last,
     * and keeps the running total for page rebuilds and the annotation screen. Two right turns
     * give 180; a left turn followed by a right turn gives 0.
     */
    private void rotatePhoto(PhotoView view, int graus, int pos) {
        Bitmap bitmap = ((BitmapDrawable) (view.getDrawable())).getBitmap();
        view.setImageBitmap(rotateBitmap(graus, bitmap));
        rotationDegrees.set(pos,rotationDegrees.get(pos) + graus);
    }

    /**
     * Returns a new bitmap rotated about its centre, or the same object when degree is 0 or bitmap
     * is null. createBitmap sizes the result to the rotated bounds, so a 400x300 bitmap turned by
     * 90 comes back as 300x400.
     */
    public static Bitmap rotateBitmap(float degree, Bitmap bitmap){
        if (degree != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degree, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }

    private void prepareUploads() {
        uploadList.clear();
        if (answerStatus == 1) {
            for (int i = 0; i < answerList.size(); i++) {
                // Every image in the list is expected to have a non-null postil, because
                // startsWith is called without a check.
                if (answerList.get(i).getPostil().startsWith("file://")) {
                    QiNiuFileModel file = new QiNiuFileModel();
                    file.setOriginalPath(answerList.get(i).getOriginal());
                    file.setPath(answerList.get(i).getPostil().substring("file://".length()));
                    // A newly built storage key becomes the url that submitCorrection sends as the
                    // postil.
                    file.setUrl(Utils.buildOssKey(this, Utils.TYPE.IMG));
                    file.setFrom(0);
                    file.setType(Utils.TYPE.IMG);
                    file.setFileHZ("jpg");
                    file.setIsuploaded(false);
                    file.setSuccessed(false);
                    uploadList.add(file);
                }
            }
        } else if (answerStatus == 2) {
            for (int i = 0; i < correctList.size(); i++) {
                if (correctList.get(i).getPostil().startsWith("file://")) {
                    QiNiuFileModel file = new QiNiuFileModel();
                    file.setOriginalPath(correctList.get(i).getOriginal());
                    file.setPath(correctList.get(i).getPostil().substring("file://".length()));
                    file.setUrl(Utils.buildOssKey(this, Utils.TYPE.IMG));
                    file.setFrom(0);
                    file.setType(Utils.TYPE.IMG);
                    file.setFileHZ("jpg");
                    file.setIsuploaded(false);
                    file.setSuccessed(false);
                    uploadList.add(file);
                }
            }
        }
        if (!uploadList.isEmpty()) {
            showWaiting();
            // On full success the waiting indicator stays up until the submit request's onAfter
            // dismisses it; if any upload fails, nothing is submitted.
            Utils.uploadFiles(uploadList, null, new Utils.FileListCallback() {
                @Override
                public void onAllUploaded(List<QiNiuFileModel> list) {
                    if (Utils.allSuccessed(list)) {
                        submitCorrection();
                    } else {
                        dismissProgress();
                        showMessage(photoPager, "上传图片失败，请重试");
                    }
                }
            });
        } else {
            submitCorrection();
        }
    }

    /**
     * Builds three payloads from shared state. postil_data pairs each uploaded image's original
     * with its new key, error_data lists only questions with a non-zero score, and last_answers
     * joins the originals of every image in the displayed list.
     */
    private void submitCorrection() {
        JSONArray array = new JSONArray();
        JSONArray arrayError = new JSONArray();
        String error = "";
        String path;
        try {
            for (int i = 0; i < uploadList.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("original", uploadList.get(i).getOriginalPath());
                path = uploadList.get(i).getUrl();
                object.put("postil", path);
                array.put(object);
            }
            for (int j = 0; j < errorList.size(); j++) {
                if (errorList.get(j).getColor() != 0){
                    JSONObject errorObj = new JSONObject();
                    errorObj.put("number", errorList.get(j).getNumber());
                    errorObj.put("color", errorList.get(j).getColor());
                    arrayError.put(errorObj);
                }
            }
            // With no scored question, error_data is sent as an empty string rather than "[]".
            if (arrayError.length() > 0){
                error = arrayError.toString();
            }
            StringBuilder lastAnswer = new StringBuilder();
            String requestUrl;
            // The endpoint follows answerStatus: 1 submits pen annotations and any other value
            // submits correction annotations.
            if(answerStatus == 1){
                requestUrl = "exercise/teacher_marking_new"; // 画笔批注
                for (int i = 0; i < answerList.size(); i++) {
                    lastAnswer.append(answerList.get(i).getOriginal()).append(",");
                }
            }else{
                requestUrl = "exercise/teacher_markingcorrect"; // 订正批注
                for (int i = 0; i < correctList.size(); i++) {
                    lastAnswer.append(correctList.get(i).getOriginal()).append(",");
                }
            }
            if (lastAnswer.length() > 0){
                // Removes the trailing comma, so originals a and b give "a,b," and then "a,b"; an
                // empty list stays empty.
                lastAnswer.deleteCharAt(lastAnswer.length() - 1);
            }
            AppLogger.logDebug("lastAnswter = " + lastAnswer.toString());
            // tag(this) labels the request with this activity.
            RequestFactory.createRoutedRequest(this, "28/", requestUrl).addHeader("k12av", "1.1")
                    .tag(this).addParams("exercise_id", exerciseId)
                    .addParams("student_id", String.valueOf(studentId))
                    .addParams("error_data", error)
                    .addParams("postil_data", array.toString())
                    .addParams("resource_hash", getResourceHash())
                    .addParams("last_answers",lastAnswer.toString())
                    .build()
                    .execute(new NormalCallBack<ws_ret>() {
                        @Override
                        public void onSuccess(ws_ret response) {
                            handleSubmitResult(response);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            dismissProgress();
                        }

                        @Override
                        public void onFail(ws_ret result) {
                            // A message containing the student-resubmitted text opens a dialog
                            // that reloads the answers; any other failure message is only shown.
                            if (result.getMsg().contains("该学生已经重新提交")) {
                                showResubmitDialog(result.getMsg());
                            } else {
                                showMessage(photoPager, result.getMsg());
                            }
                        }
                    });
        } catch (JSONException e) {
            // When building the JSON fails, the exception is only printed and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Confirm takes precedence and finishes with result 2. Otherwise, when a next student is
     * known, the id and name are swapped in and the screen reloads through loadAnswers and
     * handleAnswerData. If neither applies, the screen stays on the current student.
     */
    private void handleSubmitResult(ws_ret result) {
        showMessage(photoPager, "提交成功");
        if (finishAfterSubmit) {
            setResult(2);
            finish();
        } else if (nextStudentId > 0) {
            studentId = nextStudentId;
            studentName = nextStudentName;
            loadAnswers();
        }
    }

    /**
     * Shown when the student has resubmitted. Confirming reloads the student's latest answers, and
     * the dialog cannot be cancelled, so confirming is the only way to close it.
     */
    private void showResubmitDialog(String message) {
        messageDialog = MessageDialog.builder(this).setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadAnswers();
                    }
                }).create();
        messageDialog.getDialog().setCancelable(false);
        messageDialog.show();
    }

    /**
     * Generates a value with Utils.generateUuid on first use and returns that same value on every
     * later call.
     */
    private String getResourceHash() {
        if (TextUtils.isEmpty(resourceHash)) {
            resourceHash = Utils.generateUuid();
        }
        return resourceHash;
    }

}
