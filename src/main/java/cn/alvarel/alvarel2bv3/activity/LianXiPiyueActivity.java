/*
 * Lets a teacher mark one student's practice answers, then submit them and either move on to the
 * next student or close. loadAnswers fetches the answers and flattens questions and their
 * sub-questions into allAnswers. Three filters then narrow that list in order: typedAnswers, then
 * nonZitiAnswers, then unmarkedAnswers, and each filter reads the result of the one before it. The
 * entries in nonZitiAnswers are scored ten per page in fragments, and saveScore writes the scores
 * back and re-runs the unmarked filter. A separate photo pager shows the answer images from
 * answers, with a per-index rotation list and an annotation screen reached from edit.
 * submitMarking first uploads any local annotated images and then posts all marks through
 * uploadPostils.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.fragmentadapter.BaseFragmentAdapter;
import cn.alvarel.alvarel2bv3.adapter.fragmentadapter.BasePagerAdapter;
import cn.alvarel.alvarel2bv3.adapter.fragmentadapter.ViewPager;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.fragment.LianxiCorrectFragment;
import cn.alvarel.alvarel2bv3.fragment.LianxiCorrectFragment_;
import cn.alvarel.alvarel2bv3.indicator.CirclePageIndicator;
import cn.alvarel.alvarel2bv3.photopick.HackyViewPager;
import cn.alvarel.alvarel2bv3.photopick.PhotoView;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianXiAnswerChildModel;
import cn.alvarel.alvarel2bv3.response.LianxiStudentAnswerResultModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.utils.PreferencesManager;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.widget.CustomDialog;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_lianxi_piyue)
public class LianXiPiyueActivity extends BaseActivity {
    @ViewById(R.id.view_pager)
    HackyViewPager viewPager;
    @ViewById(R.id.correct_pager)
    ViewPager correctPager;
    @ViewById(R.id.description)
    TextView titleText;
    @ViewById(R.id.view_pager_index)
    TextView pageIndexText;
    @ViewById(R.id.indicator)
    CirclePageIndicator indicator;
    @ViewById(R.id.confirm)
    TextView confirmButton;
    @ViewById(R.id.next)
    TextView nextButton;
    @ViewById(R.id.edit)
    IconTextView editButton;
    @ViewById(R.id.button_layout)
    LinearLayout buttonLayout;
    private PhotoPagerAdapter photoPagerAdapter;
    private CorrectPagerAdapter fragmentAdapter;
    /**
     * Holds the non-cancelable dialog shown when the server reports that the student has
     * resubmitted.
     */
    private MessageDialog confirmDialog;
    private String tipFlag;
    private int state = -1;
    /**
     * A value of 2 changes the title to the correction-paper wording. A value of 3 leaves scoring
     * fragments without a score listener, so their scores never reach saveScore.
     */
    private int status = 0;
    private int studentId;
    /**
     * A value above zero means there is a next student. It shows the next button instead of
     * confirm, and after a successful submit it becomes the new studentId.
     */
    private int nextStudentId;
    private String exerciseId;
    private String studentName;
    private String classGroupId;
    private String classId;
    private String nextStudentName;
    private boolean scored;
    private int practiceType;
    /**
     * Set to "0" when no unmarked entries remain, which lets confirm and next submit. Set to "1"
     * while any entry is still unmarked.
     */
    private String allMarked;
    /**
     * Number of scoring entries shown on each page of correctPager.
     */
    private final int pageSize = 10;

    public interface Filter<T> {
        /**
         * Returns true to keep the element in the result of ListUtils.filter.
         */
        boolean test(T t);
    }

    public static class ListUtils {
        /**
         * Builds a new list of the elements that pass the test, in their original order. The
         * source list is left unchanged. A null source throws NullPointerException in the for-each
         * loop.
         */
        public static <T> List<T> filter(List<T> originList, Filter<T> filter) {
            ArrayList<T> filterList = new ArrayList<T>();
            for (T t : originList) {
                if (filter.test(t)) {
                    filterList.add(t);
                }
            }
            // Shrinks the backing array to the number of elements kept.
            filterList.trimToSize();
            return filterList;
        }
    }

    /**
     * The entries of allAnswers whose type_id is 3, 4 or 5.
     */
    private List<LianXiAnswerChildModel> typedAnswers;
    /**
     * The typed entries whose is_ziti flag is false: parents without sub-questions, plus every
     * sub-question. These are the entries paged into the scoring fragments and indexed by
     * saveScore.
     */
    private List<LianXiAnswerChildModel> nonZitiAnswers;
    private List<LianXiAnswerChildModel> unmarkedAnswers;    //当前没有阅批的题目数组
    private List<LianXiAnswerChildModel> allAnswers;  // 全部题目
    /**
     * Rebuilt on each submitMarking with the local annotated images to upload. uploadPostils reads
     * it afterwards to build postil_data.
     */
    private List<QiNiuFileModel> pendingUploads = new ArrayList<>();
    private boolean uploading = false;

    /**
     * Once next has been pressed, the back icon posts event 120 and finishes after a delay instead
     * of doing a plain back. This holds even if the press only showed the unmarked toast.
     */
    private boolean nextPressed = false;

    /**
     * Bound to the main looper, so the delayed finish runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private LianxiStudentAnswerResultModel resultModel;
    /**
     * The answer photos. Each index matches a page position in viewPager and an entry in
     * rotations.
     */
    private List<LianxiStudentAnswerResultModel.SubjectEntity.AnswerEntity> answers = new ArrayList<>();
    /**
     * Cumulative rotation in degrees for each photo. PhotoPagerAdapter.getCount resets it to zeros
     * whenever its size differs from answers.
     */
    private ArrayList<Integer> rotations = new ArrayList<>();

    @AfterViews
    void initAfterViews() {
        tipFlag = PreferencesManager.getInstance().getToolTipFlag();
        // The tip dialog appears only while the stored flag is "0"; its button stores "1".
        if (tipFlag.equals("0")) {
            showTipDialog();
        }

        // The extras must be read before loadAnswers, because the request is built from the ids
        // they set.
        readIntentExtras();
        loadAnswers();
    }

    private void readIntentExtras() {
        exerciseId = getIntent().getStringExtra("exercise_id");
        studentName = getIntent().getStringExtra("student_name");
        classId = getIntent().getStringExtra("class_id");
        classGroupId = getIntent().getStringExtra("class_group_id");
        // Bundle.getInt returns 0 when the key is absent, so a missing student_id is sent as "0".
        studentId = getIntent().getExtras().getInt("student_id");
        status = getIntent().getExtras().getInt("status");
        state = getIntent().getExtras().getInt("state");
        practiceType = getIntent().getExtras().getInt("lainxi_type");

    }

    /**
     * Also called after a successful submit for the next student and from the retry dialog. Each
     * call rebuilds all the answer lists from the server data, so unsaved local marks are
     * discarded.
     */
    public void loadAnswers() {
        showLoading();

        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequestNoConvert(this,
                "28/", "exercise_new/my_answers");
        // Sends class_group_id when it is present. Otherwise it sends class_id if that is present,
        // and neither when both are empty.
        if (TextUtils.isEmpty(classGroupId)) {
            if (!TextUtils.isEmpty(classId)) {
                builder.addParams("class_id", classId);
            }
        } else {
            builder.addParams("class_group_id", classGroupId);
        }
        builder.addHeader("k12av","1.1").addParams("student_id", String.valueOf(studentId))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .build().execute(new NormalCallBack<BaseModel<LianxiStudentAnswerResultModel>>() {
            @Override
            public void onSuccess(BaseModel<LianxiStudentAnswerResultModel> model) {
                handleResult(model);
            }

            @Override
            public void onAfter() {
                // onAfter hides the loader shown at the start of this request.
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret result) {
                showMessage(viewPager, result.getMsg());
                // After a failed load the action buttons and the edit icon are hidden, so nothing
                // can be submitted for this student.
                buttonLayout.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
            }

            public void handleResult(BaseModel<LianxiStudentAnswerResultModel> model) {
                resultModel = model.getData();

                // Proceeds only when at least one question came back; otherwise the no-data path
                // runs.
                if (model != null && model.getData() != null && resultModel.getQuestion() != null && resultModel.getQuestion().size() > 0) {
                    if (resultModel.getIs_score() == 1) {
                        scored = true;
                    } else {
                        scored = false;
                    }

                    // Emptying the old list matters when there are no typed entries. In that case
                    // filterUnmarkedAnswers returns early, and the empty list makes
                    // updateMarkButtons treat everything as marked.
                    if (unmarkedAnswers != null) {
                        unmarkedAnswers.clear();
                    }

                    nextStudentId = resultModel.getNext_student_id();
                    nextStudentName = resultModel.getNext_student_name();
                    // When the response has no photos, answers becomes an empty list, so the photo
                    // pager shows zero pages.
                    if (resultModel.getSubject().getAnswer() != null && resultModel.getSubject().getAnswer().size() > 0) {
                        answers = resultModel.getSubject().getAnswer();
                    } else {
                        answers = new ArrayList<>();
                    }
                    // Clearing rotations lets PhotoPagerAdapter.getCount rebuild it with zeros
                    // sized to the new answers.
                    rotations.clear();
                    allAnswers = new ArrayList<>();
                    LianXiAnswerChildModel answerModel;
                    // Each detail becomes one entry, immediately followed by one entry per
                    // sub-question. For example, a detail with two children yields three entries:
                    // the parent flagged is_ziti true, then the two children flagged false.
                    for (LianxiStudentAnswerResultModel.QuestionEntity question : resultModel.getQuestion()) {
                        for (LianxiStudentAnswerResultModel.QuestionEntity.DetailsEntity detail : question.getDetails()) {
                            answerModel = new LianXiAnswerChildModel();
                            answerModel.setType_id(question.getType_id());
                            answerModel.setType_name(question.getType_name());
                            answerModel.setNumber(detail.getNumber());
                            answerModel.setScore(detail.getScore());
                            answerModel.setMy_score(detail.getMy_score());
                            if (detail.getChild() == null || detail.getChild().size() == 0) {
                                answerModel.setIs_ziti(false);
                            } else {
                                answerModel.setIs_ziti(true);
                            }
                            // For types above 2, the parent shows a fixed "answer in the image or
                            // on paper" text and an empty my_answer. Sub-questions keep the
                            // my_answer from the data either way.
                            if (question.getType_id() > 2) {
                                answerModel.setAnswer("答案见图片或纸质");
                                answerModel.setMy_answer("");
                            } else {
                                answerModel.setAnswer("答案" + detail.getAnswer());
                                answerModel.setMy_answer(detail.getMy_answer());
                            }
                            answerModel.setIs_right(detail.getIs_right());
                            allAnswers.add(answerModel);
                            if (detail.getChild() != null && detail.getChild().size() > 0) {
                                LianXiAnswerChildModel childAnswerModel;
                                for (LianxiStudentAnswerResultModel.QuestionEntity.DetailsEntity.ChildEntity childEntity : detail.getChild()) {
                                    childAnswerModel = new LianXiAnswerChildModel();
                                    childAnswerModel.setType_id(question.getType_id());
                                    childAnswerModel.setType_name(question.getType_name());
                                    childAnswerModel.setNumber(childEntity.getNumber());
                                    childAnswerModel.setScore(childEntity.getScore());
                                    childAnswerModel.setMy_score(childEntity.getMy_score());
                                    childAnswerModel.setIs_ziti(false);
                                    if (question.getType_id() > 2) {
                                        childAnswerModel.setAnswer("答案见图片或纸质");
                                    } else {
                                        childAnswerModel.setAnswer("答案" + childEntity.getAnswer());
                                    }
                                    childAnswerModel.setMy_answer(childEntity.getMy_answer());
                                    childAnswerModel.setIs_right(childEntity.getIs_right());
                                    allAnswers.add(childAnswerModel);
                                }
                            }
                        }
                    }


                    // The order matters, because each filter works on the list produced by the one
                    // before it.
                    filterTypedAnswers();
                    filterNonZitiAnswers();
                    filterUnmarkedAnswers();

                    refreshViews();
                    showPhotoPager();
                } else {
                    onNoData(new ws_ret(0, "暂无数据"));
                }
            }
        });
    }

    /**
     * The first call creates the adapter and the page-index listener. Later calls only notify the
     * adapter, and because it reports POSITION_NONE every page is rebuilt.
     */
    private void showPhotoPager() {
        if (photoPagerAdapter == null) {
            photoPagerAdapter = new PhotoPagerAdapter();
            viewPager.setAdapter(photoPagerAdapter);
            if (photoPagerAdapter.getCount() > 0) {
                pageIndexText.setText("1/" + photoPagerAdapter.getCount());
            }
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // position is 0-based, so the first page reads "1/n".
                    pageIndexText.setText((position + 1) + "/" + photoPagerAdapter.getCount());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            photoPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 过滤题型为3、4、5的题目
     */
    public void filterTypedAnswers() {
        // An empty source still yields an empty list rather than null, so the later filters and
        // CorrectPagerAdapter have a list to read.
        if (allAnswers == null || allAnswers.isEmpty()) {
            typedAnswers = new ArrayList<>();
            return;
        }

        final List<Integer> typeIds = new ArrayList<>();
        typeIds.add(3);
        typeIds.add(4);
        typeIds.add(5);

        typedAnswers = ListUtils.filter(allAnswers, new Filter<LianXiAnswerChildModel>() {
            @Override
            public boolean test(LianXiAnswerChildModel lianXiAnswerChildModel) {
                return typeIds.contains(lianXiAnswerChildModel.getType_id());
            }
        });
    }

    /**
     * 过滤没子题的题
     */
    public void filterNonZitiAnswers() {
        if (typedAnswers == null || typedAnswers.isEmpty()) {
            nonZitiAnswers = new ArrayList<>();
            return;
        }

        final List<Boolean> flags = new ArrayList<>();
        // The list holds only false, so the test keeps entries with is_ziti false and drops every
        // parent that has sub-questions.
        flags.add(false);

        nonZitiAnswers = ListUtils.filter(typedAnswers, new Filter<LianXiAnswerChildModel>() {
            @Override
            public boolean test(LianXiAnswerChildModel lianXiAnswerChildModel) {
                return flags.contains(lianXiAnswerChildModel.isIs_ziti());
            }
        });
    }

    /**
     * 过滤未阅批的题目
     */
    public void filterUnmarkedAnswers() {
        // Leaves unmarkedAnswers untouched when there are no typed entries. It then keeps its
        // cleared contents, or null before the first load.
        if (typedAnswers == null || typedAnswers.isEmpty()) {
            return;
        }

        final List<String> values = new ArrayList<>();
        // An is_right value of "0" or an empty string counts as unmarked. The filter runs over
        // nonZitiAnswers, not typedAnswers.
        values.add("0");
        values.add("");


        unmarkedAnswers = ListUtils.filter(nonZitiAnswers, new Filter<LianXiAnswerChildModel>() {
            @Override
            public boolean test(LianXiAnswerChildModel lianXiAnswerChildModel) {
                return values.contains(lianXiAnswerChildModel.getIs_right());
            }
        });
    }


    /**
     * Runs after each load and after each saved score. Besides setting the title, it re-pages the
     * scoring fragments and updates the buttons.
     */
    public void refreshViews() {
        if (!TextUtils.isEmpty(studentName)) {
            if(status == 2){
                titleText.setText(studentName + "的订正卷");
            }else {
                titleText.setText(studentName + "的答卷");
            }

        }

        if (fragmentAdapter == null) {
            fragmentAdapter = new CorrectPagerAdapter(getFragmentManager());
            correctPager.setAdapter(fragmentAdapter);
        } else {
            // The adapter returns POSITION_NONE, so notifying it recreates each page and hands it
            // a fresh slice of nonZitiAnswers.
            fragmentAdapter.notifyDataSetChanged();
        }

        //一有下一个学生的id，就显示下一个学生的按钮，否则显示submit按钮，在提交结果之后刷新view

        if(nextStudentId < 0 || nextStudentId == 0){
            nextButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        }else {
            nextButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
        }
        updateMarkButtons();
    }

    public void updateMarkButtons() {
        // An empty or null unmarked list marks everything as scored and colours the buttons red.
        // Any remaining unmarked entry, whether all of them or only some, sets "1" and turns the
        // buttons grey.
        if (unmarkedAnswers == null || unmarkedAnswers.size() == 0) {
            allMarked = "0";
            nextButton.setBackgroundColor(ContextCompat.getColor(this, R.color.lianxi_red));
            confirmButton.setBackgroundColor(ContextCompat.getColor(this, R.color.lianxi_red));
        } else {
            if (unmarkedAnswers.size() == nonZitiAnswers.size()) {
                allMarked = "1";

                nextButton.setBackgroundColor(ContextCompat.getColor(this, R.color._e5e5e5));
                confirmButton.setBackgroundColor(ContextCompat.getColor(this, R.color._e5e5e5));
            } else {
                allMarked = "1";

                nextButton.setBackgroundColor(ContextCompat.getColor(this, R.color._e5e5e5));
                confirmButton.setBackgroundColor(ContextCompat.getColor(this, R.color._e5e5e5));
            }
        }
    }

    @Click({R.id.confirm, R.id.next, R.id.icon_back,R.id.edit})
    void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                // If entries are still unmarked, the submit is refused and their numbers are
                // listed instead. For example, unmarked numbers 3 and 5 give "还有3,5题没有批阅", after
                // the trailing comma is removed.
                if (allMarked.equals("0")) {
                    //说明没有未阅批的题目，则提交答案
                    submitMarking();
                } else {
                    if (unmarkedAnswers != null) {
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0; i < unmarkedAnswers.size(); i++) {
                            buffer.append(unmarkedAnswers.get(i).getNumber());
                            buffer.append(",");
                        }

                        if (buffer.length() > 0) {
                            buffer.deleteCharAt(buffer.length() - 1);
                        }
                        Toast.makeText(this, "还有" + buffer + "题没有批阅", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.next:
                // The flag is set before the check, so the back icon's delayed path applies even
                // when this press only showed the toast.
                nextPressed = true;
                if (allMarked.equals("0")) {
                    //说明没有未阅批的题目，则提交答案
                    submitMarking();
                } else {
                    if (unmarkedAnswers != null) {
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0; i < unmarkedAnswers.size(); i++) {
                            buffer.append(unmarkedAnswers.get(i).getNumber());
                            buffer.append(",");
                        }

                        if (buffer.length() > 0) {
                            buffer.deleteCharAt(buffer.length() - 1);
                        }
                        Toast.makeText(this, "还有" + buffer + "题没有批阅", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.icon_back:
                if (nextPressed) {
                    // Waits 1500 ms, then posts event 120 and finishes, the same as after the last
                    // student is submitted.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new EventMessage(120, null));
                            finish();
                        }
                    }, 1500);
                } else {
                    super.onBackPressed();
                }

                break;
            case R.id.edit:
                // Opens the annotation screen for the photo now shown, preferring its postil over
                // its original. It passes the current rotation as "degree" and uses request code
                // 111.
                if (photoPagerAdapter.getCount() > 0) {
                    int currentIndex = viewPager.getCurrentItem();
                    String path = null;
                    if (TextUtils.isEmpty(answers.get(currentIndex).getPostil())) {
                        path = answers.get(currentIndex).getOriginal();
                    } else {
                        path = answers.get(currentIndex).getPostil();
                    }

                    LianxiPiZhuActivity_.intentBuilder(this).extra("URL", Utils.getImageUrl(this, path))
                            .extra("degree",rotations.get(currentIndex))
                            .extra("REQUEST_CODE", 111).startForResult(111);


                }

                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result code 2 from request 111 is handled. Every rotation is reset to zero, so the
        // returned image is shown unrotated and later turns count from zero.
        if (requestCode == 111 && resultCode == 2) {
            for(int i =0;i<rotations.size();i++){
                rotations.set(i,0);
            }
            String postilUrl = intent.getStringExtra("path");
            answers.get(viewPager.getCurrentItem()).setPostil(postilUrl);
            photoPagerAdapter.notifyDataSetChanged();
        }
    }

    class PhotoPagerAdapter extends BasePagerAdapter {

        @Override
        public int getCount() {
            // ViewPager asks for the count before it builds pages, so instantiateItem can rely on
            // rotations having an entry for each position. For example, 3 answers and an empty
            // list give [0,0,0].
            if(rotations.size()!=answers.size()){
                rotations.clear();
                for(int i = 0;i <answers.size();i++){
                    rotations.add(0);
                }
            }
            return answers.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final View pageView = View.inflate(LianXiPiyueActivity.this, R.layout.layout_photopager, null);
            final PhotoView photoView = (PhotoView) pageView.findViewById(R.id.photoView);
            IconTextView rotateLeft = (IconTextView) pageView.findViewById(R.id.rotateLeft);
            IconTextView rotateRight = (IconTextView) pageView.findViewById(R.id.rotateRight);
            rotateLeft.setClickable(true);
            rotateRight.setClickable(true);

            // The Observable has no scheduler, so the image load and onNext run synchronously on
            // the calling UI thread.
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {

                    if(TextUtils.isEmpty(answers.get(position).getPostil())){
                        if(TextUtils.isEmpty(answers.get(position).getOriginal())){
                            // When neither a postil nor an original exists, a fixed placeholder
                            // URI is loaded.
                            photoView.setImageUri("http://error");
                        }else {
                            photoView.setImageUri(Utils.getImageUrl(container.getContext(), answers.get(position).getOriginal()));
                        }
                    }else {
                        photoView.setImageUri(Utils.getImageUrl(container.getContext(), answers.get(position).getPostil()));
                    }

                    e.onNext("success");
                    e.onComplete();

                }
            }).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String s) {
                    // Re-applies the stored rotation, so a page that is rebuilt after
                    // notifyDataSetChanged keeps the user's turns.
                    Bitmap bitmap = ((BitmapDrawable)photoView.getDrawable()).getBitmap();
                    photoView.setImageBitmap(LianxiCorrectActivity.rotateBitmap(rotations.get(position),bitmap));
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });

            rotateLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rotatePhoto(photoView, -90, position);
                }
            });
            rotateRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rotatePhoto(photoView, 90, position);
                }
            });
            container.addView(pageView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, which makes every page be destroyed and
            // re-instantiated on notifyDataSetChanged. That is what lets an updated postil appear.
            return -2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The inflated page view itself is the key object returned by instantiateItem.
            return view == object;
        }
    }

    /**
     * Rotates the bitmap currently shown by the given step and adds that step to the stored total.
     * For example, right, right, left gives 90 + 90 − 90 = 90. The total is not reduced modulo
     * 360.
     */
    private void rotatePhoto(PhotoView photoView, int degree, int position) {
        Bitmap roateBitmap = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
        photoView.setImageBitmap(LianxiCorrectActivity.rotateBitmap(degree,roateBitmap));
        rotations.set(position,rotations.get(position)+degree);
    }

    private class CorrectPagerAdapter extends BaseFragmentAdapter implements LianxiCorrectFragment.OnScoreSubmitListener {
        private int pageCount;

        public CorrectPagerAdapter(FragmentManager fm) {
            super(fm);

            // The page count is the number of entries divided by ten, rounded up. For example, 23
            // entries give 3 pages, 20 give 2 and 0 give 0.
            if (nonZitiAnswers.size() % pageSize > 0) {
                pageCount = (nonZitiAnswers.size() / pageSize) + 1;
            } else {
                pageCount = (nonZitiAnswers.size() / pageSize);
            }
            // The offscreen limit is set to the page count so that every scoring page is kept
            // alive.
            correctPager.setOffscreenPageLimit(pageCount);
        }

        @Override
        public Fragment createFragment(int position) {
            return LianxiCorrectFragment_.newInstance();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LianxiCorrectFragment correctFragment = (LianxiCorrectFragment) super.instantiateItem(container, position);

            // The last page receives the tail of the list and the others receive exactly ten
            // entries. With 23 entries, page 2 gets subList(20, 23). The slices are views backed
            // by nonZitiAnswers.
            if ((pageCount - 1) == position) {
                correctFragment.setAnswers(nonZitiAnswers.subList(position * pageSize, nonZitiAnswers.size()), position);
            } else {
                correctFragment.setAnswers(nonZitiAnswers.subList(position * pageSize, position * pageSize + pageSize), position);
            }
            if (status != 3) {
                correctFragment.setScoreListener(this);
            }
            return correctFragment;
        }

        @Override
        public int getCount() {
            // Recomputed on each call, so a reload that changes the number of entries changes the
            // page count.
            if (nonZitiAnswers.size() % pageSize > 0) {
                pageCount = (nonZitiAnswers.size() / pageSize) + 1;
            } else {
                pageCount = (nonZitiAnswers.size() / pageSize);
            }

            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        /**
         * index is used as the page number and position as the offset within that page. For
         * example, page 1, item 4 updates entry 14. The unmarked filter is then re-run and the
         * views refreshed, which updates allMarked.
         */
        @Override
        public void saveScore(int position, int index, int value, String points) {
            nonZitiAnswers.get(position + index * pageSize).setIs_right(value + "");
            nonZitiAnswers.get(position + index * pageSize).setMy_score(points);
            nonZitiAnswers.get(position + index * pageSize).setChecked(true);
            filterUnmarkedAnswers();
            refreshViews();
        }
    }

    private void submitMarking() {
        pendingUploads.clear();
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).getPostil().startsWith("file://")) {
                QiNiuFileModel qiNiuFileModel = new QiNiuFileModel();
                qiNiuFileModel.setOriginalPath(answers.get(i).getOriginal());
                qiNiuFileModel.setPath(answers.get(i).getPostil().substring("file://".length()));
                qiNiuFileModel.setUrl(Utils.buildOssKey(this, Utils.TYPE.IMG));
                qiNiuFileModel.setFrom(0);
                qiNiuFileModel.setType(Utils.TYPE.IMG);
                qiNiuFileModel.setFileHZ("jpg");
                qiNiuFileModel.setIsuploaded(false);
                qiNiuFileModel.setSuccessed(false);
                pendingUploads.add(qiNiuFileModel);
            }
        }

        if (!pendingUploads.isEmpty() && pendingUploads.size() > 0) {
            showLoading();
            // Marks are posted only when every upload succeeded. Any failure hides the loader,
            // shows a message and sends nothing.
            Utils.uploadFiles(pendingUploads, null, new Utils.FileListCallback() {
                @Override
                public void onAllUploaded(List<QiNiuFileModel> files) {
                    if (Utils.allSuccessed(files)) {
                        uploadPostils();
                    } else {
                        hideLoading();
                        showMessage(viewPager, "上传图片失败，请重试");
                    }
                }
            });
        } else {
            // With nothing to upload, the marks are posted directly and postil_data becomes "[]".
            uploadPostils();
        }

    }

    private void uploadPostils() {
        JSONArray arry = new JSONArray();
        JSONArray error = new JSONArray();
        String errorData = "";
        try {
            // postil_data pairs each original image path with the uploaded key that replaces it.
            for (int i = 0; i < pendingUploads.size(); i++) {
                JSONObject postil = new JSONObject();
                postil.put("original", pendingUploads.get(i).getOriginalPath());
                postil.put("postil", pendingUploads.get(i).getUrl());
                arry.put(postil);
            }

            for (int i = 0; i < nonZitiAnswers.size(); i++) {
                // Entries with is_right "0" or "3" are left out of error_data. Each remaining
                // entry sends its number, its is_right parsed as the colour value, and its score.
                // When none remain, an empty string is sent.
                if (nonZitiAnswers.get(i).getIs_right().equals("0") || nonZitiAnswers.get(i).getIs_right().equals("3")) {
                    continue;
                }
                JSONObject obj = new JSONObject();
                obj.put("number", nonZitiAnswers.get(i).getNumber());
                obj.put("color", Integer.valueOf(nonZitiAnswers.get(i).getIs_right()));
                obj.put("score", nonZitiAnswers.get(i).getMy_score());
                error.put(obj);
            }
            if (error.length() > 0) {
                errorData = error.toString();
            }

            // last_answers is every original image path joined with commas, for example
            // "a.jpg,b.jpg".
            StringBuilder lastAnswerBuilder = new StringBuilder();
            for(int i = 0;i<answers.size();i++){
                lastAnswerBuilder.append(answers.get(i).getOriginal());
                lastAnswerBuilder.append(",");
            }

            if(lastAnswerBuilder.length()>0){
                lastAnswerBuilder.deleteCharAt(lastAnswerBuilder.length()-1);
            }

            AppLogger.logDebug("lastAnswter = " + lastAnswerBuilder.toString());

            RequestFactory.createRoutedRequest(this, "28/", "exercise_new/teacher_marking")
                    .addHeader("k12av","1.1")
                    .tag(this).addParams("exercise_id", exerciseId)
                    .addParams("student_id", String.valueOf(studentId))
                    .addParams("error_data", errorData)
                    .addParams("postil_data", pendingUploads == null ? "" : arry.toString())
                    .addParams("last_answers",lastAnswerBuilder.toString())
                    .build()
                    .execute(new NormalCallBack<ws_ret>() {
                @Override
                public void onSuccess(ws_ret result) {
                    handleSubmitResult(result);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    hideLoading();
                }

                @Override
                public void onFail(ws_ret result) {
                    // When the failure message says the student has resubmitted, a dialog offers
                    // to reload instead of just showing the message.
                    if (result.getMsg().contains("该学生已经重新提交")) {
                        showRetryDialog(result.getMsg());
                    } else {
                        showMessage(viewPager, result.getMsg());
                    }
                }

                public void handleSubmitResult(ws_ret result) {
                    showMessage(viewPager, "批阅成功");
                    // With a next student, the identity switches and this same activity reloads
                    // for that student. Otherwise it waits 1500 ms, posts event 120 and finishes.
                    if (nextStudentId > 0) {
                        studentId = nextStudentId;
                        studentName = nextStudentName;
                        loadAnswers();
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new EventMessage(120, null));
                                finish();
                            }
                        }, 1500);
                    }
                }
            });
        } catch (JSONException e) {
            // A JSON error is only printed, and no request is sent.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which reloads the answers and
     * rebuilds all local marking state.
     */
    private void showRetryDialog(String message) {
        confirmDialog = MessageDialog.builder(this).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadAnswers();
            }
        }).create();

        confirmDialog.getDialog().setCancelable(false);
        confirmDialog.show();
    }

    public void showTipDialog() {
        CustomDialog tipDialog = new CustomDialog(LianXiPiyueActivity.this);
        View tipDialogView = View.inflate(LianXiPiyueActivity.this, R.layout.tool_dialog_layout, null);
        tipDialog.setView(tipDialogView);

        // Clears FLAG_ALT_FOCUSABLE_IM on this activity's window before the tip dialog is shown.
        LianXiPiyueActivity.this.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        tipDialog.setCancelable(false);
        tipDialog.setButton("知道了，下次不再提示",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing "1" stops initAfterViews from showing the tip again.
                        PreferencesManager.getInstance().setToolTipFlag("1");
                        dialog.dismiss();
                    }
                }, 6);
        tipDialog.create();
        tipDialog.show(-1, 6, false);
    }
}
