/*
 * Shows one student's answers to a lesson (type_id 1) or to an exercise (any other type_id),
 * loaded by a routed request keyed by content_id and student_id. When the response arrives, every
 * question file key it lists is downloaded into one folder on external storage. Only after all
 * downloads complete are question bodies and analyses built into QuestionTypeModel entries and the
 * answers flattened into StuAnswerItemModel rows, both handed to the AnswerDataManager singleton.
 * The rows fill a vertical list that a popup menu switches between all rows and rows whose judge
 * is not 1. Picture keys fill a four-column grid that opens a photo pager. The models, picKeys,
 * hasScore, hasPic and answerItems are written by that load chain and read later by the adapters
 * and click handlers.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QuestionTypeModel;
import cn.alvarel.alvarel2bv3.response.StuAnswerExerciseModel;
import cn.alvarel.alvarel2bv3.response.StuAnswerItemModel;
import cn.alvarel.alvarel2bv3.response.StuAnswerKeTangModel;
import cn.alvarel.alvarel2bv3.storage.StoragePaths;
import cn.alvarel.alvarel2bv3.utils.AnswerDataManager;
import cn.alvarel.alvarel2bv3.utils.FileTextReader;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.annotations.Expose;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

@EActivity(R.layout.activity_ketangfenxi_stuanswer_layout)
public class KeTangFenXiStuAnswerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built once in initPopupWindow and then shown or dismissed by the right top-bar icon.
     */
    private PopupWindow popupWindow;
    @ViewById(R.id.topbar_left_icon)
    IconTextView topbarLeftIcon;
    @ViewById(R.id.topbar_right_icon)
    IconTextView topbarRightIcon;
    @ViewById(R.id.topbar_center_title)
    IconTextView topbarCenterTitle;
    @ViewById(R.id.keguan_answer_recyclerView)
    RecyclerView keguanAnswerRecyclerView;//客观题答案列表
    @ViewById(R.id.zhuguan_answer_layout)
    LinearLayout zhuguanAnswerLayout;
    @ViewById(R.id.zhuguan_answer_title)
    TextView zhuguanAnswerTitle;
    @ViewById(R.id.zhuguan_answer_recyclerView)
    RecyclerView zhuguanAnswerRecyclerView;//主观题答案列表
    @ViewById(R.id.content_layout)
    LinearLayout contentLayout;
    @ViewById(R.id.lianxi_youfen_layout)
    LinearLayout lianxiYoufenLayout;//练习有分显示层
    @ViewById(R.id.load_data)
    View loadDataView;
    @ViewById(R.id.empty_data)
    View emptyDataView;
    /**
     * Filled from intent extras in initExtras; a null title is shown as an empty top-bar title.
     */
    private String title;
    /**
     * Only the value 1 takes the lesson path (see isTypeOne); every other value, including the
     * default 0, takes the exercise path.
     */
    private int typeId;
    /**
     * Sent as lesson_id on the lesson path and as exercise_id on the exercise path.
     */
    private int contentId;
    private int studentId;
    private TextView allQuestionTextView;//全部答案ToPbar
    private TextView errorQuestionTextView;//错误答案ToPbar
    /**
     * Replaced by a new adapter on every showAnswerList call, on both the lesson and the exercise
     * path.
     */
    private BaseAdapter exerciseAdapter;//练习答案
    private BaseAdapter zhuguanAdapter;//主观题答案
    /**
     * Created in handleKeTangResponse on the lesson path and in bindExerciseAnswers on the
     * exercise path; zhuguanAdapter reads this field each time it binds, so it sees whichever list
     * is current.
     */
    private ArrayList<String> picKeys;//主观题答案图片集合
    private StuAnswerExerciseModel exerciseModel;
    private StuAnswerKeTangModel keTangModel;
    private List<StuAnswerItemModel> answerItemList = new ArrayList<>();
    /**
     * Set to true only by the exercise response when score_mode is 1 and never set back to false;
     * the lesson path leaves it false.
     */
    private boolean hasScore = false;//是否有分
    private boolean hasPic = false;//是否有主观题图片
    private List<QuestionTypeModel> questionTypes = new ArrayList<>();
    private int popupState = 0;//popupwindow的弹出状态（0为隐藏，1为显示）
    /**
     * Stays null until a bind method runs; the "all" menu entry passes it as is, and
     * showAnswerList treats null the same as an empty list.
     */
    private List<StuAnswerItemModel> answerItems;
    /**
     * The same list instance is cleared and refilled by filterWrongAnswers, so the "wrong" menu
     * entry always shows its current contents.
     */
    private List<StuAnswerItemModel> wrongAnswerItems = new ArrayList<>();

    /**
     * Runs before the views exist; missing int extras default to 0.
     */
    @AfterExtras
    public void initExtras() {
        title = getIntent().getStringExtra("title");
        typeId = getIntent().getIntExtra("type_id", 0);
        contentId = getIntent().getIntExtra("content_id", 0);
        studentId = getIntent().getIntExtra("student_id", 0);
    }

    /**
     * The popup is built before loading starts so the filter menu exists from the start.
     * loadAnswers only sends the request and returns, and the data arrives later through
     * callbacks.
     */
    @AfterViews
    public void initViews() {
        topbarRightIcon.setText("全部");
        topbarRightIcon.setTextSize(17);
        topbarCenterTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        topbarLeftIcon.setOnClickListener(this);
        topbarRightIcon.setOnClickListener(this);
        initPopupWindow();
        loadAnswers();
    }

    /**
     * 加载答案数据
     */
    private void loadAnswers() {
        // The lesson and exercise paths call different endpoints and read different response
        // models, but both end in the same list and grid.
        if (isTypeOne()) {
            loadKeTangAnswers();
        } else {
            loadExerciseAnswers();
        }
    }

    /**
     * 加载课堂答案数据
     */
    private void loadKeTangAnswers() {
        // Loading indicator on, content off; the content layout is shown again only when a bind
        // method runs.
        loadDataView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        // onSuccess goes on to the file downloads; both failure callbacks replace the loading view
        // with the empty view.
        NormalCallBack callBack = new NormalCallBack<BaseModel<StuAnswerKeTangModel>>() {
            @Override
            public void onSuccess(BaseModel<StuAnswerKeTangModel> o) {
                handleKeTangResponse(o);
            }

            // picKeys is created here because bindKeTangAnswers appends to it without creating it.
            // Any exception while reading the data is printed and the views are left as they are.
            public void handleKeTangResponse(BaseModel<StuAnswerKeTangModel> response) {
                try {
                    keTangModel = response.getData();
                    picKeys = new ArrayList<String>();
                    downloadKeTangFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                loadDataView.setVisibility(View.GONE);
                emptyDataView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNoData(ws_ret ws_ret) {
                loadDataView.setVisibility(View.GONE);
                emptyDataView.setVisibility(View.VISIBLE);
            }
        };
        // The ids go out as decimal strings, so a contentId of 42 becomes "42".
        RequestFactory.createRoutedRequestNoConvert(this, "", "lesson_new/student_answers_v5")
                .addHeader("k12av", "1.1")
                .addParams("lesson_id", contentId + "")
                .addParams("student_id", studentId + "")
                .build()
                .execute(callBack);
    }

    /**
     * 加载练习答案数据
     */
    private void loadExerciseAnswers() {
        loadDataView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        NormalCallBack callBack = new NormalCallBack<BaseModel<StuAnswerExerciseModel>>() {
            @Override
            public void onSuccess(BaseModel<StuAnswerExerciseModel> o) {
                handleExerciseResponse(o);
            }

            // Reads the exercise model, records whether it is scored, and goes on to download the
            // question files before any binding.
            public void handleExerciseResponse(BaseModel<StuAnswerExerciseModel> response) {
                try {
                    exerciseModel = response.getData();
                    // Only score_mode 1 switches on score display; any other value leaves hasScore
                    // as it was.
                    if (exerciseModel.getScore_mode() == 1) {//代表有分
                        hasScore = true;
                    }
                    downloadExerciseFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                loadDataView.setVisibility(View.GONE);
                emptyDataView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNoData(ws_ret ws_ret) {
                loadDataView.setVisibility(View.GONE);
                emptyDataView.setVisibility(View.VISIBLE);
            }
        };
        // Same request shape as the lesson path, but with another route and with the id sent as
        // exercise_id.
        RequestFactory.createRoutedRequestNoConvert(this, "", "lesson_new/record/exercise_answer_v5")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", contentId + "")
                .addParams("student_id", studentId + "")
                .build()
                .execute(callBack);
    }

    /**
     * 绑定练习数据
     */
    private void bindExerciseAnswers() {
        // Runs from the download subscriber's onComplete on the main thread, after questionTypes
        // is already stored. A fresh picKeys list is built here, and hasPic is set once any
        // pictures exist.
        picKeys = new ArrayList<>();
        if (exerciseModel.getPic() != null && exerciseModel.getPic().size() > 0) {
            hasPic = true;
            for (int i = 0; i < exerciseModel.getPic().size(); i++) {
                picKeys.add(exerciseModel.getPic().get(i).getKey());
            }
        }
        //保存主观题图片信息
        AnswerDataManager.getInstance().setStringItems(picKeys);
        // answerItems gets a new list each time, so the filter menu's "all" entry always shows the
        // latest binding.
        answerItems = new ArrayList<>();
        // A running counter flattens the nested groups: groups holding 2 and 3 answers give
        // positions 0 to 4 in order.
        int position = 0;
        for (int i = 0; i < exerciseModel.getList().size(); i++) {
            // Groups with a null or empty inner list are skipped, just as in the download
            // onComplete, so each item's position equals the position of its QuestionTypeModel.
            if (exerciseModel.getList().get(i).getList() != null && exerciseModel.getList().get(i).getList().size() > 0) {
                for (int j = 0; j < exerciseModel.getList().get(i).getList().size(); j++) {
                    StuAnswerItemModel itemModel = new StuAnswerItemModel();
                    itemModel.setPostion(position++);
                    itemModel.setNumber(exerciseModel.getList().get(i).getList().get(j).getSort());//题序
                    itemModel.setJudge(exerciseModel.getList().get(i).getList().get(j).getJudge());//答案状态
                    // Question type and type name come from the group, while order number, judge,
                    // answer and pictures come from each answer in it.
                    itemModel.setQuestionType(exerciseModel.getList().get(i).getQuestion_type());//题型
                    itemModel.setAnswer(exerciseModel.getList().get(i).getList().get(j).getAnswer());//答案
                    itemModel.setPictures(exerciseModel.getList().get(i).getList().get(j).getSubject_answer_pic());//图片
                    itemModel.setQuestionName(exerciseModel.getList().get(i).getQuestion_name());//题型名称
                    // Score and full score are copied only for scored exercises; otherwise they
                    // are left at whatever StuAnswerItemModel starts with.
                    if (hasScore) {//有分
                        itemModel.setScore(exerciseModel.getList().get(i).getList().get(j).getScore());//分
                        itemModel.setFullscore(exerciseModel.getList().get(i).getList().get(j).getFull_score());//满分
                    }
                    answerItems.add(itemModel);
                }
                // Rebuilt after each non-empty group; the call after the last such group covers
                // every item added.
                filterWrongAnswers();//过滤错误答案
            }

        }
        // The loading view is hidden before the list is shown, so an empty result ends on the
        // empty view set by showAnswerList.
        loadDataView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        if (hasScore) {//根据是否有分显示布局
            lianxiYoufenLayout.setVisibility(View.VISIBLE);
        } else {
            lianxiYoufenLayout.setVisibility(View.GONE);
        }
        // Stored before the list is shown, so a row click that opens the detail screen finds the
        // items already saved.
        AnswerDataManager.getInstance().setStuAnswerItems(answerItems);//保存客观题答案信息
        showAnswerList(answerItems);//显示答案列表
        // With no pictures the subjective-answer section is hidden; otherwise its grid is built or
        // refreshed.
        if (!hasPic) {//没有主观题图片，隐藏主观题布局
            zhuguanAnswerLayout.setVisibility(View.GONE);
        } else {
            zhuguanAnswerLayout.setVisibility(View.VISIBLE);
            showSubjectiveAnswers();
        }
    }

    /**
     * 绑定课堂数据
     */
    private void bindKeTangAnswers() {
        // Appends to the picKeys list created in handleKeTangResponse; hasPic turns true only when
        // the pic list is non-empty.
        if (keTangModel.getPic() != null && keTangModel.getPic().size() > 0) {
            hasPic = true;
            for (int i = 0; i < keTangModel.getPic().size(); i++) {
                picKeys.add(keTangModel.getPic().get(i).getKey());
            }
        }
        //保存主观题图片信息
        AnswerDataManager.getInstance().setStringItems(picKeys);
        answerItems = new ArrayList<>();
        // Lesson answers are a flat list, so each row's position is its index, matching the
        // position given to its QuestionTypeModel.
        for (int i = 0; i < keTangModel.getList().size(); i++) {
            StuAnswerItemModel itemModel = new StuAnswerItemModel();
            itemModel.setPostion(i);
            itemModel.setNumber(keTangModel.getList().get(i).getSort());//题序
            itemModel.setJudge(keTangModel.getList().get(i).getJudge());//答案状态
            itemModel.setQuestionType(keTangModel.getList().get(i).getQuestion_type());//题型
            itemModel.setAnswer(keTangModel.getList().get(i).getAnswer());//答案
            itemModel.setPictures(keTangModel.getList().get(i).getSubject_answer_pic());//图片
            // The type name comes from getQuestionTypeName, not from the server: type 3, for
            // example, is shown as "填空".
            itemModel.setQuestionName(getQuestionTypeName(keTangModel.getList().get(i).getQuestion_type()));//题型名称
            answerItems.add(itemModel);
        }
        // Run once, after every row has been added.
        filterWrongAnswers();//过滤错误答案
        contentLayout.setVisibility(View.VISIBLE);
        // Nothing on the lesson path sets hasScore, so this branch hides the score layer.
        if (hasScore) {//根据是否有分显示布局
            lianxiYoufenLayout.setVisibility(View.VISIBLE);
        } else {
            lianxiYoufenLayout.setVisibility(View.GONE);
        }
        AnswerDataManager.getInstance().setStuAnswerItems(answerItems);//保存客观题答案信息
        showAnswerList(answerItems);//显示答案列表
        if (!hasPic) {//没有主观题图片，隐藏主观题布局
            zhuguanAnswerLayout.setVisibility(View.GONE);
        } else {
            zhuguanAnswerLayout.setVisibility(View.VISIBLE);
            showSubjectiveAnswers();
        }
        // The loading view is hidden last here, after the lists are set up.
        loadDataView.setVisibility(View.GONE);
    }

    /**
     * 下载练习文件数据
     */
    private void downloadExerciseFiles() {
        // Files go to a fixed folder under external storage, and readAnswerFiles reads them back
        // from the same folder later.
        final String dirPath = Environment.getExternalStorageDirectory().getPath() + "/K12Cloud2B/ketangfenxi/";
        List<DownloadItem> downloadList = new ArrayList<>();
        // Up to three file keys are collected per answer (pid_title_key, title_key, parse_key),
        // and empty keys are skipped.
        if (exerciseModel.getList() != null && exerciseModel.getList().size() > 0) {
            for (int i = 0; i < exerciseModel.getList().size(); i++) {
                if (exerciseModel.getList().get(i).getList() != null && exerciseModel.getList().get(i).getList().size() > 0) {
                    for (int j = 0; j < exerciseModel.getList().get(i).getList().size(); j++) {
                        if (!TextUtils.isEmpty(exerciseModel.getList().get(i).getList().get(j).getPid_title_key())) {
                            String key = exerciseModel.getList().get(i).getList().get(j).getPid_title_key();
                            DownloadItem item = new DownloadItem();
                            item.setPath(key);
                            // The local file name is the part after the last slash, so
                            // "a/b/title.html" is saved as "title.html"; a key with no slash is
                            // used whole.
                            item.setFileName(key.substring(key.lastIndexOf("/") + 1, key.length()));
                            downloadList.add(item);
                        }
                        if (!TextUtils.isEmpty(exerciseModel.getList().get(i).getList().get(j).getTitle_key())) {
                            String key = exerciseModel.getList().get(i).getList().get(j).getTitle_key();
                            DownloadItem item = new DownloadItem();
                            item.setPath(key);
                            item.setFileName(key.substring(key.lastIndexOf("/") + 1, key.length()));
                            downloadList.add(item);
                        }
                        if (!TextUtils.isEmpty(exerciseModel.getList().get(i).getList().get(j).getParse_key())) {
                            String key = exerciseModel.getList().get(i).getList().get(j).getParse_key();
                            DownloadItem item = new DownloadItem();
                            item.setPath(key);
                            item.setFileName(key.substring(key.lastIndexOf("/") + 1, key.length()));
                            downloadList.add(item);
                        }
                    }
                }
            }
        }

        // With no keys the array is empty and the stream completes at once, so onComplete still
        // builds and binds the data without any download.
        DownloadItem[] downloadItems = new DownloadItem[downloadList.size()];
        downloadList.toArray(downloadItems);

        // flatMap wraps each download in its own Flowable and can subscribe to several of them
        // before earlier ones finish, so files may finish in any order; only the completion of the
        // whole stream triggers binding.
        Flowable.fromArray(downloadItems)
                .flatMap(new Function<DownloadItem, Publisher<DownloadItem>>() {
                    @Override
                    public Publisher<DownloadItem> apply(final DownloadItem item) throws Exception {
                        // Each inner Flowable emits its item once and completes when the file is
                        // saved, or errors with the callback's message.
                        return Flowable.create(new FlowableOnSubscribe<DownloadItem>() {
                            @Override
                            public void subscribe(final FlowableEmitter<DownloadItem> emitter) throws Exception {
                                // The full download URL is built from the stored key.
                                String url = Utils.getFullUrl(KeTangFenXiStuAnswerActivity.this, item.getPath2());
                                new OkHttpRequest.Builder()
                                        .url(url)
                                        .path(dirPath)
                                        .fileName(item.getFileName())
                                        .downLoad(new NormalCallBack<Object>() {
                                            @Override
                                            public void onSuccess(Object object) {
                                                emitter.onNext(item);
                                                emitter.onComplete();
                                            }

                                            @Override
                                            public void onFail(ws_ret ws_ret) {
                                                // With flatMap, one failed file ends the whole
                                                // stream with onError, so none of the data is bound.
                                                emitter.onError(new Exception(ws_ret.getMsg()));
                                            }

                                            @Override
                                            public void onNoData(ws_ret ws_ret) {
                                            }

                                            @Override
                                            public void onProgress(long progress) {
                                            }
                                        });
                            }
                        }, BackpressureStrategy.BUFFER);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DownloadItem>() {
                    // Kept so that onNext can ask for the next result.
                    Subscription subscription;

                    @Override
                    public void onSubscribe(Subscription s) {
                        subscription = s;
                        // The subscriber pulls one result at a time and asks for another after
                        // each arrives; the emitted item itself is not used.
                        subscription.request(1);
                    }

                    @Override
                    public void onNext(DownloadItem item) {
                        requestNext(item);
                    }

                    public void requestNext(DownloadItem item) {
                        subscription.request(1);
                    }

                    // Runs on the main thread after the first failure; the loading view is swapped
                    // for the empty view, and onComplete will not follow.
                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        loadDataView.setVisibility(View.GONE);
                        emptyDataView.setVisibility(View.VISIBLE);
                    }

                    // Runs on the main thread because of observeOn, once every file is on disk. It
                    // builds questionTypes in the same order as the answer rows, stores them, and
                    // then binds the answers.
                    @Override
                    public void onComplete() {
                        try {
                            // Cleared first, so the list holds only this response's questions.
                            questionTypes.clear();
                            if (exerciseModel.getList() != null && exerciseModel.getList().size() > 0) {
                                // Counts across groups in the same traversal as
                                // bindExerciseAnswers, so both lists use the same positions.
                                int index = 0;
                                for (int i = 0; i < exerciseModel.getList().size(); i++) {
                                    if (exerciseModel.getList().get(i).getList() != null && exerciseModel.getList().get(i).getList().size() > 0) {
                                        for (int j = 0; j < exerciseModel.getList().get(i).getList().size(); j++) {
                                            QuestionTypeModel typeModel = new QuestionTypeModel();
                                            typeModel.setPosition(index++);
                                            typeModel.setsNumber(exerciseModel.getList().get(i).getList().get(j).getSort());
                                            typeModel.setType(exerciseModel.getList().get(i).getQuestion_type());
                                            // When the exercise has question pictures, every
                                            // question gets the same joined URL list as its body
                                            // and no analysis is set.
                                            if (exerciseModel.getQuestion_pic() != null && exerciseModel.getQuestion_pic().size() > 0) {//练习有图片，用图片显示
                                                List<String> questionPics = exerciseModel.getQuestion_pic();
                                                String realUrl = "";
                                                String head = Utils.getFileBaseUrl(KeTangFenXiStuAnswerActivity.this);
                                                // With head "H" and pictures ["a.png", "b.png"], the
                                                // loop builds "Ha.png,Hb.png," and the substring
                                                // below drops the final comma, giving
                                                // "Ha.png,Hb.png".
                                                StringBuffer sb = new StringBuffer();
                                                if (questionPics != null && questionPics.size() > 0) {
                                                    for (String str : questionPics) {
                                                        sb.append(head).append(str).append(",");
                                                        realUrl = sb.toString();
                                                    }
                                                    realUrl = realUrl.substring(0, realUrl.length() - 1);
                                                }
                                                typeModel.setBody(realUrl);
                                            } else {//练习无图片，用题目内容展示
                                                // The three file names are passed in a fixed order
                                                // (parent title, title, parse), and readAnswerFiles
                                                // returns texts in that same order; an empty key
                                                // gives an empty name and so adds "" to the text.
                                                List<String> paths = new ArrayList<String>();
                                                paths.add(keyFileName(exerciseModel.getList().get(i).getList().get(j).getPid_title_key()));
                                                paths.add(keyFileName(exerciseModel.getList().get(i).getList().get(j).getTitle_key()));
                                                paths.add(keyFileName(exerciseModel.getList().get(i).getList().get(j).getParse_key()));
                                                List<String> textLists = KeTangFenXiStuAnswerActivity.this.readAnswerFiles(dirPath, paths);
                                                // A null result means reading some file failed, so
                                                // only the plain text fields from the response are
                                                // used.
                                                if (textLists != null) {
                                                    // The body is the parent title text followed by its
                                                    // file text, then the title text followed by its
                                                    // file text; the analysis is the parse text followed
                                                    // by its file text.
                                                    typeModel.setBody(exerciseModel.getList().get(i).getList().get(j).getPid_title() + textLists.get(0) + exerciseModel.getList().get(i).getList().get(j).getTitle() + textLists.get(1));
                                                    typeModel.setAnalysis(exerciseModel.getList().get(i).getList().get(j).getParse() + textLists.get(2));
                                                } else {
                                                    typeModel.setBody(exerciseModel.getList().get(i).getList().get(j).getPid_title() + exerciseModel.getList().get(i).getList().get(j).getTitle());
                                                    typeModel.setAnalysis(exerciseModel.getList().get(i).getList().get(j).getParse());
                                                }
                                            }
                                            // Only question types 1 and 2 carry a right answer
                                            // here; every other type gets an empty string.
                                            if (exerciseModel.getList().get(i).getQuestion_type() == 1 || exerciseModel.getList().get(i).getQuestion_type() == 2) {//选择、判断
                                                typeModel.setAnswer(exerciseModel.getList().get(i).getList().get(j).getRight_answer());//TYPE 1-单选-2-判断-默认返回空
                                            } else {
                                                typeModel.setAnswer("");//TYPE 1-单选-2-判断-默认返回空
                                            }
                                            questionTypes.add(typeModel);
                                        }
                                    }
                                }
                            }
                            // Stored before binding, so the rows built next share positions with
                            // these questions.
                            AnswerDataManager.getInstance().setQuestionTypes(questionTypes);
                            bindExerciseAnswers();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 下载课堂文件数据
     */
    private void downloadKeTangFiles() {
        // Same folder as the exercise path; lesson answers contribute only title and parse keys.
        final String dirPath = Environment.getExternalStorageDirectory().getPath() + "/K12Cloud2B/ketangfenxi/";
        List<DownloadItem> downloadList = new ArrayList<>();
        if (keTangModel.getList() != null && keTangModel.getList().size() > 0) {
            for (int i = 0; i < keTangModel.getList().size(); i++) {
                if (!TextUtils.isEmpty(keTangModel.getList().get(i).getTitle_key())) {
                    String key = keTangModel.getList().get(i).getTitle_key();
                    DownloadItem item = new DownloadItem();
                    item.setPath(key);
                    // As on the exercise path, the saved file name is the last segment of the key.
                    item.setFileName(key.substring(key.lastIndexOf("/") + 1, key.length()));
                    downloadList.add(item);
                }
                if (!TextUtils.isEmpty(keTangModel.getList().get(i).getParse_key())) {
                    String key = keTangModel.getList().get(i).getParse_key();
                    DownloadItem item = new DownloadItem();
                    item.setPath(key);
                    item.setFileName(key.substring(key.lastIndexOf("/") + 1, key.length()));
                    downloadList.add(item);
                }
            }
        }

        // An empty key list completes the stream at once and goes straight to onComplete.
        DownloadItem[] downloadItems = new DownloadItem[downloadList.size()];
        downloadList.toArray(downloadItems);

        // Same download pipeline as the exercise path: one inner Flowable per file, errors end the
        // stream, and completion triggers binding.
        Flowable.fromArray(downloadItems)
                .flatMap(new Function<DownloadItem, Publisher<DownloadItem>>() {
                    @Override
                    public Publisher<DownloadItem> apply(final DownloadItem item) throws Exception {
                        return Flowable.create(new FlowableOnSubscribe<DownloadItem>() {
                            @Override
                            public void subscribe(final FlowableEmitter<DownloadItem> emitter) throws Exception {
                                // The download URL is built from the key stored in the item.
                                String url = Utils.getFullUrl(KeTangFenXiStuAnswerActivity.this, item.getPath2());
                                new OkHttpRequest.Builder()
                                        .url(url)
                                        .path(dirPath)
                                        .fileName(item.getFileName())
                                        .downLoad(new NormalCallBack<Object>() {
                                            @Override
                                            public void onSuccess(Object object) {
                                                emitter.onNext(item);
                                                emitter.onComplete();
                                            }

                                            @Override
                                            public void onFail(ws_ret ws_ret) {
                                                // A failed file becomes an error for the whole
                                                // stream.
                                                emitter.onError(new Exception(ws_ret.getMsg()));
                                            }

                                            @Override
                                            public void onProgress(long progress) {
                                            }
                                        });
                            }
                        }, BackpressureStrategy.BUFFER);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DownloadItem>() {
                    // Held so that each onNext can ask for one more result.
                    Subscription subscription;

                    @Override
                    public void onSubscribe(Subscription s) {
                        subscription = s;
                        // Results are pulled one at a time.
                        subscription.request(1);
                    }

                    @Override
                    public void onNext(DownloadItem item) {
                        requestNext(item);
                    }

                    public void requestNext(DownloadItem item) {
                        subscription.request(1);
                    }

                    // Unlike the exercise path, the error is not printed; the loading view is
                    // swapped for the empty view.
                    @Override
                    public void onError(Throwable t) {
                        loadDataView.setVisibility(View.GONE);
                        emptyDataView.setVisibility(View.VISIBLE);
                    }

                    // Runs on the main thread after every file is saved; it builds one
                    // QuestionTypeModel per lesson answer at position i and then binds.
                    @Override
                    public void onComplete() {
                        try {
                            questionTypes.clear();
                            if (keTangModel.getList() != null && keTangModel.getList().size() > 0) {
                                for (int i = 0; i < keTangModel.getList().size(); i++) {
                                    QuestionTypeModel typeModel = new QuestionTypeModel();
                                    typeModel.setPosition(i);
                                    // When the lesson has question pictures, every question's body
                                    // is the same comma-joined list of full image URLs.
                                    if (keTangModel.getQuestion_pic() != null && keTangModel.getQuestion_pic().size() > 0) {//课堂有图片，用图片显示
                                        List<String> questionPics = keTangModel.getQuestion_pic();
                                        String realUrl = "";
                                        String head = Utils.getFileBaseUrl(KeTangFenXiStuAnswerActivity.this);
                                        StringBuffer sb = new StringBuffer();
                                        if (questionPics != null && questionPics.size() > 0) {
                                            for (String str : questionPics) {
                                                sb.append(head).append(str).append(",");
                                                realUrl = sb.toString();
                                            }
                                            // Drops the trailing comma left by the loop.
                                            realUrl = realUrl.substring(0, realUrl.length() - 1);
                                        }
                                        typeModel.setBody(realUrl);
                                    } else {//课堂无图片，用题目内容展示
                                        // Title and parse file names in that order; the texts come
                                        // back at index 0 and 1.
                                        List<String> paths = new ArrayList<String>();
                                        paths.add(keyFileName(keTangModel.getList().get(i).getTitle_key()));
                                        paths.add(keyFileName(keTangModel.getList().get(i).getParse_key()));
                                        List<String> textLists = KeTangFenXiStuAnswerActivity.this.readAnswerFiles(dirPath, paths);
                                        // A null result means a file read failed, so only the
                                        // response's own title and parse text are used.
                                        if (textLists != null) {
                                            typeModel.setBody(keTangModel.getList().get(i).getTitle() + textLists.get(0));
                                            typeModel.setAnalysis(keTangModel.getList().get(i).getParse() + textLists.get(1));
                                        } else {
                                            typeModel.setBody(keTangModel.getList().get(i).getTitle());
                                            typeModel.setAnalysis(keTangModel.getList().get(i).getParse());
                                        }
                                    }
                                    // Order number and type are set after the body, whichever
                                    // branch built it.
                                    typeModel.setsNumber(keTangModel.getList().get(i).getSort());
                                    typeModel.setType(keTangModel.getList().get(i).getQuestion_type());
                                    // A right answer is kept only for types 1 and 2; all other
                                    // types get "".
                                    if (keTangModel.getList().get(i).getQuestion_type() == 1 || keTangModel.getList().get(i).getQuestion_type() == 2) {//选择、判断
                                        typeModel.setAnswer(keTangModel.getList().get(i).getRight_answer());//TYPE 1-单选-2-判断-默认返回空
                                    } else {
                                        typeModel.setAnswer("");//TYPE 1-单选-2-判断-默认返回空
                                    }
                                    questionTypes.add(typeModel);
                                }
                            }
                            // Stored before binding so the rows and questions share indexes.
                            AnswerDataManager.getInstance().setQuestionTypes(questionTypes);
                            bindKeTangAnswers();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns the part after the last slash: "x/y/z.json" gives "z.json", a key with no slash is
     * returned whole, and a null or empty key gives "".
     */
    private String keyFileName(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return key.substring(key.lastIndexOf("/") + 1, key.length());
    }

    /**
     * Returns one string per entry in paths, in the same order: file text for .html and .json
     * names, the result of FileTextReader.toEmbeddedImageTag for any other name, and "" for an
     * empty name. Any exception makes the whole result null, and callers then fall back to the
     * plain response fields.
     */
    private List<String> readAnswerFiles(String path, List<String> paths) {
        List<String> content = new ArrayList<>();
        try {
            for (int i = 0; i < paths.size(); i++) {
                if (!TextUtils.isEmpty(paths.get(i))) {
                    // Only the file name's ending decides how it is read; the files are looked up
                    // under the folder passed in.
                    if (paths.get(i).endsWith(".html") || paths.get(i).endsWith(".json")) {//如果是html或者json文件
                        //到SD卡中读取
                        File file = new File(path + paths.get(i));
                        FileReader reader = new FileReader(file);
                        char[] words = new char[1024];
                        int len;
                        StringBuffer buffer = new StringBuffer();
                        // Reads in 1024-character chunks and appends only the len characters each
                        // read returns, so the last, shorter chunk adds no stale characters.
                        while ((len = reader.read(words)) != -1) {
                            buffer.append(words, 0, len);
                        }
                        content.add(buffer.toString());
                        // Closed only after a full read; an exception before this goes straight to
                        // the catch.
                        reader.close();
                    } else {
                        // Non-text files such as images are not read here; their full path goes to
                        // FileTextReader.toEmbeddedImageTag.
                        content.add(FileTextReader.toEmbeddedImageTag(path + paths.get(i)));
                    }
                } else {
                    // Keeps the result aligned with paths, so index 2 always belongs to the third
                    // name.
                    content.add("");
                }
            }
        } catch (Exception e) {
            // One failing file discards every text read so far.
            e.printStackTrace();
            return null;
        }
        return content;
    }


    /**
     * 显示客观题答案列表
     */
    public void showAnswerList(final List<StuAnswerItemModel> items) {
        // A null or empty list shows the empty view and returns without replacing the adapter, so
        // an earlier list stays attached but hidden.
        if (items == null || items.size() == 0) {
            emptyDataView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            return;
        } else {
            emptyDataView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        // Built around the given list, which is either answerItems or wrongAnswerItems.
        exerciseAdapter = new BaseAdapter() {
            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            protected void bindItem(BaseViewHolder baseViewHolder, int position) {
                // Each row shows "order number.【type name】学生答案: answer", then a status badge whose
                // text, color and background depend on question type, path and judge value.
                TextView showTextView = (TextView) baseViewHolder.getView(R.id.tv_stu_answer);
                TextView correctRateTextView = (TextView) baseViewHolder.getView(R.id.tv_correct);
                //显示答案内容
                showTextView.setText(items.get(position).getNumber() + "." + "【" + items.get(position).getQuestionName() + "】" + "学生答案: " + getAnswerText(items.get(position)));

                // The lesson and exercise branches read judge values differently: on the lesson
                // path 2 is labeled 未作答 and 3 漏选, while on the exercise path 3 is labeled 未作答 and
                // 2 漏选.
                if (items.get(position).getQuestionType() == 1) {//单选
                    if (isTypeOne()) {//课堂答题结果
                        if (items.get(position).getJudge() == 1) {//正确
                            correctRateTextView.setText("正确");
                            correctRateTextView.setTextColor(getResources().getColor(R.color._289B3C));
                            correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_green));
                        } else if (items.get(position).getJudge() == 2) {//未作答
                            correctRateTextView.setText("未作答");
                            correctRateTextView.setTextColor(getResources().getColor(R.color._333333));
                            correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                        } else if (items.get(position).getJudge() == 3) {//漏选
                            correctRateTextView.setText("漏选");
                            correctRateTextView.setTextColor(getResources().getColor(R.color._E2443C));
                            correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                        } else {//错误
                            correctRateTextView.setText("错误");
                            correctRateTextView.setTextColor(getResources().getColor(R.color._E2443C));
                            correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                        }
                    } else {//练习答题结果
                        // For scored exercises the badge shows score over full score, for example
                        // "3/5", while the color still follows the judge value: green only for
                        // judge 1.
                        if (items.get(position).getJudge() == 1) {//正确
                            if (hasScore) {
                                correctRateTextView.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                            } else {
                                correctRateTextView.setText("正确");
                            }
                            correctRateTextView.setTextColor(getResources().getColor(R.color._289B3C));
                            correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_green));
                        } else if (items.get(position).getJudge() == 3) {//未作答
                            if (hasScore) {
                                correctRateTextView.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                                correctRateTextView.setTextColor(getResources().getColor(R.color._E2443C));
                                correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                            } else {
                                correctRateTextView.setText("未作答");
                                correctRateTextView.setTextColor(getResources().getColor(R.color._333333));
                                correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                            }
                        } else if (items.get(position).getJudge() == 2) {//漏选
                            if (hasScore) {
                                correctRateTextView.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                            } else {
                                correctRateTextView.setText("漏选");
                            }
                            correctRateTextView.setTextColor(getResources().getColor(R.color._E2443C));
                            correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                        } else {//错误
                            if (hasScore) {
                                correctRateTextView.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                            } else {
                                correctRateTextView.setText("错误");
                            }
                            correctRateTextView.setTextColor(getResources().getColor(R.color._E2443C));
                            correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                        }
                    }
                } else if (items.get(position).getQuestionType() == 2) {//判断
                    // True/false questions have no 漏选 branch; any judge value not handled
                    // explicitly falls to 错误.
                    if (isTypeOne()) {//课堂答题结果
                        if (items.get(position).getJudge() == 1) {//正确
                            correctRateTextView.setText("正确");
                            correctRateTextView.setTextColor(getResources().getColor(R.color._289B3C));
                            correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_green));
                        } else if (items.get(position).getJudge() == 2) {//未作答
                            correctRateTextView.setText("未作答");
                            correctRateTextView.setTextColor(getResources().getColor(R.color._333333));
                            correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                        } else {//错误
                            correctRateTextView.setText("错误");
                            correctRateTextView.setTextColor(getResources().getColor(R.color._E2443C));
                            correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                        }
                    } else {//练习答题结果
                        if (items.get(position).getJudge() == 1) {//正确
                            if (hasScore) {
                                correctRateTextView.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                            } else {
                                correctRateTextView.setText("正确");
                            }
                            correctRateTextView.setTextColor(getResources().getColor(R.color._289B3C));
                            correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_green));
                        } else if (items.get(position).getJudge() == 3) {//未作答
                            if (hasScore) {
                                correctRateTextView.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                                correctRateTextView.setTextColor(getResources().getColor(R.color._E2443C));
                                correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                            } else {
                                correctRateTextView.setText("未作答");
                                correctRateTextView.setTextColor(getResources().getColor(R.color._333333));
                                correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                            }
                        } else {//错误
                            if (hasScore) {
                                correctRateTextView.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                            } else {
                                correctRateTextView.setText("错误");
                            }
                            correctRateTextView.setTextColor(getResources().getColor(R.color._E2443C));
                            correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                        }
                    }
                } else {//其他类型
                    // Other question types add 已阅 (4) and 未批阅 (5), both in gray when no score is
                    // shown.
                    if (isTypeOne()) {//课堂答题结果
                        if (items.get(position).getJudge() == 1) {//正确
                            correctRateTextView.setText("正确");
                            correctRateTextView.setTextColor(getResources().getColor(R.color._289B3C));
                            correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_green));
                        } else if (items.get(position).getJudge() == 2) {//未作答
                            correctRateTextView.setText("未作答");
                            correctRateTextView.setTextColor(getResources().getColor(R.color._333333));
                            correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                        } else if (items.get(position).getJudge() == 4) {//已阅
                            correctRateTextView.setText("已阅");
                            correctRateTextView.setTextColor(getResources().getColor(R.color._333333));
                            correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                        } else if (items.get(position).getJudge() == 5) {//未批阅
                            correctRateTextView.setText("未批阅");
                            correctRateTextView.setTextColor(getResources().getColor(R.color._333333));
                            correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                        } else {//错误
                            correctRateTextView.setText("错误");
                            correctRateTextView.setTextColor(getResources().getColor(R.color._E2443C));
                            correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                        }
                    } else {//练习答题结果
                        if (items.get(position).getJudge() == 1) {//正确
                            if (hasScore) {
                                correctRateTextView.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                            } else {
                                correctRateTextView.setText("正确");
                            }
                            correctRateTextView.setTextColor(getResources().getColor(R.color._289B3C));
                            correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_green));
                        } else if (items.get(position).getJudge() == 3) {//未作答
                            if (hasScore) {
                                correctRateTextView.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                                correctRateTextView.setTextColor(getResources().getColor(R.color._E2443C));
                                correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                            } else {
                                correctRateTextView.setText("未作答");
                                correctRateTextView.setTextColor(getResources().getColor(R.color._333333));
                                correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                            }
                        } else if (items.get(position).getJudge() == 4) {//已阅
                            // In scored exercises, judge 4 and 5 also show the score in red.
                            if (hasScore) {
                                correctRateTextView.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                                correctRateTextView.setTextColor(getResources().getColor(R.color._E2443C));
                                correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                            } else {
                                correctRateTextView.setText("已阅");
                                correctRateTextView.setTextColor(getResources().getColor(R.color._333333));
                                correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                            }
                        } else if (items.get(position).getJudge() == 5) {//未批阅
                            if (hasScore) {
                                correctRateTextView.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                                correctRateTextView.setTextColor(getResources().getColor(R.color._E2443C));
                                correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                            } else {
                                correctRateTextView.setText("未批阅");
                                correctRateTextView.setTextColor(getResources().getColor(R.color._333333));
                                correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                            }
                        } else {//错误
                            if (hasScore) {
                                correctRateTextView.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                            } else {
                                correctRateTextView.setText("错误");
                            }
                            correctRateTextView.setTextColor(getResources().getColor(R.color._E2443C));
                            correctRateTextView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                        }
                    }
                }
            }

            @Override
            protected int getViewType(int position) {
                // Every row uses the same layout.
                return R.layout.teach_item_student_answer;
            }
        };
        // The row's stored position is passed, not the adapter position, so a row in the
        // wrong-answer list opens the right question among all of them.
        exerciseAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                KeTangFenXiStuAnswerDetailActivity_.intent(KeTangFenXiStuAnswerActivity.this)
                        .extra("title", title)
                        .extra("type_id", typeId)
                        .extra("position", items.get(position).getPostion())
                        .extra("isHasScore", hasScore)
                        .start();
            }
        });
        // A new vertical layout manager is set with each new adapter.
        keguanAnswerRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        keguanAnswerRecyclerView.setAdapter(exerciseAdapter);
    }

    /**
     * Shows the picture grid under a title built from the screen title. The adapter is created on
     * the first call only, and later calls just refresh it.
     */
    private void showSubjectiveAnswers() {
        zhuguanAnswerTitle.setText(title + "的主观题答案");
        if (zhuguanAdapter == null) {
            zhuguanAdapter = new BaseAdapter() {
                @Override
                public int getItemCount() {
                    // Reads the picKeys field at bind time, so the grid follows whichever list the
                    // field holds.
                    return picKeys.size();
                }

                @Override
                protected void bindItem(BaseViewHolder baseViewHolder, final int position) {
                    SimpleDraweeView logoView = (SimpleDraweeView) baseViewHolder.getView(R.id.zhuguan_pic);
                    TextView sizeTextView = (TextView) baseViewHolder.getView(R.id.tv_name);
                    RelativeLayout relativeLayout = (RelativeLayout) baseViewHolder.getView(R.id.relativeLayout);
                    // The FILL_PARENT sizes are overridden at once by the computed square-ish cell
                    // size.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                    // Each cell is getItemWidth wide and 30 pixels taller than that, with a
                    // 15-pixel bottom margin.
                    layoutParams.width = getItemWidth();
                    layoutParams.height = getItemWidth() + 30;
                    layoutParams.bottomMargin = 15;
                    relativeLayout.setLayoutParams(layoutParams);
                    //显示数量
                    sizeTextView.setText(position + 1 + "/" + picKeys.size());
                    // The label set above shows a 1-based count: for position 0 of 3 keys it reads
                    // "1/3", because position + 1 is added as numbers before the text is joined.
                    // The image URL is built from the key and the view's current width and height.
                    logoView.setImageURI(Utils.parseUri(Utils.buildImageUrl(KeTangFenXiStuAnswerActivity.this, picKeys.get(position), logoView.getWidth(), logoView.getHeight(), Utils.IMGTYPE.WH)));
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.teach_item_zhuguan_answer;
                }
            };
            // A tap opens the pager at the tapped picture.
            zhuguanAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openPhotoPager(position);
                }
            });
            // Four columns, matching the divide-by-4 in getItemWidth.
            zhuguanAnswerRecyclerView.setLayoutManager(new GridLayoutManager(this, 4, LinearLayoutManager.VERTICAL, false));
            zhuguanAnswerRecyclerView.setAdapter(zhuguanAdapter);
        } else {
            // On later calls the existing adapter is refreshed against the current picKeys.
            zhuguanAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Splits the display width minus 145 pixels into four columns with integer division: a
     * 1080-pixel width gives (1080 - 145) / 4 = 233.
     */
    private int getItemWidth() {
        int width = (getWindowManager().getDefaultDisplay().getWidth() - 145) / 4;
        return width;
    }

    /**
     * Sends the whole key list plus the tapped index, so the pager can page through every picture.
     */
    private void openPhotoPager(int position) {
        PhotoPagerActivity_.intent(this)
                .extra("files", (Serializable) picKeys)
                .extra("position", position)
                .start();
    }

    /**
     * Left icon closes the screen; the right icon toggles the filter popup, using popupState to
     * track whether it is shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left_icon:
                finish();
                break;
            case R.id.topbar_right_icon:
                // State 0 shows the popup below the icon, offset 90 left and 45 up, and dims the
                // window; any other state dismisses it.
                if (popupState == 0) {
                    popupWindow.showAsDropDown(topbarRightIcon, -90, -45);
                    setWindowAlpha(this, 0.5f);
                    popupState = 1;
                } else {
                    // Dismissing triggers the dismiss listener, which restores full window alpha.
                    popupWindow.dismiss();
                    popupState = 0;
                }
                break;
        }
    }

    /**
     * Builds the answer text for a row. "无" marks an unanswered item (judge 2 for lessons, 3 for
     * exercises), true/false answers become symbols, and other types point to the pictures only
     * when any exist.
     */
    private String getAnswerText(StuAnswerItemModel model) {
        if (model.getQuestionType() == 1) {//单选题
            if (isTypeOne()) {//课堂答案
                // On the lesson path judge 2 means the row gets "无" instead of the stored answer.
                if (model.getJudge() == 2) {
                    return "无";
                } else {
                    return model.getAnswer();
                }
            } else {//练习答案
                // On the exercise path judge 3 is the code that gets "无".
                if (model.getJudge() == 3) {
                    return "无";
                } else {
                    return model.getAnswer();
                }
            }
        } else if (model.getQuestionType() == 2) {//判断题
            if (isTypeOne()) {//课堂答案
                if (model.getJudge() == 2) {
                    return "无";
                } else {
                    // An answer of exactly "0" maps to judgeSymbols[1]; any other answer maps to
                    // judgeSymbols[0].
                    if (model.getAnswer().equals("0")) {
                        return StoragePaths.judgeSymbols[1];
                    } else {
                        return StoragePaths.judgeSymbols[0];
                    }
                }
            } else {//练习答案
                if (model.getJudge() == 3) {
                    return "无";
                } else {
                    if (model.getAnswer().equals("0")) {
                        return StoragePaths.judgeSymbols[1];
                    } else {
                        return StoragePaths.judgeSymbols[0];
                    }
                }
            }
        } else {//其他题
            // Other question types show no answer text; they say either "见下面图片" or "无", depending
            // on whether the response had pictures.
            if (hasPic) {
                return "见下面图片";
            } else {
                return "无";
            }
        }
    }

    /**
     * Builds the filter popup with two entries, "all" and "wrong". Each entry updates the top-bar
     * text and the highlight colors, dismisses the popup and shows the matching list.
     */
    private void initPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_dialog_top, null);
        // Created focusable, so touches outside also dismiss it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        // Runs on every dismissal, including outside touches, so the dim set by onClick is always
        // undone.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(KeTangFenXiStuAnswerActivity.this, 1.0f);
            }
        });
        // Starts hidden, matching the popup's real state.
        popupState = 0;
        allQuestionTextView = (TextView) contentView.findViewById(R.id.all_question);
        errorQuestionTextView = (TextView) contentView.findViewById(R.id.error_question);
        // "All" starts highlighted because the list first shows every answer.
        allQuestionTextView.setTextColor(getResources().getColor(R.color._D63E3E));
        errorQuestionTextView.setTextColor(getResources().getColor(R.color._333333));
        // Shows every row again; if the data has not loaded yet, answerItems is null and the empty
        // view is shown.
        allQuestionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topbarRightIcon.setText("全部");
                allQuestionTextView.setTextColor(getResources().getColor(R.color._D63E3E));
                errorQuestionTextView.setTextColor(getResources().getColor(R.color._333333));
                popupState = 0;
                popupWindow.dismiss();
                showAnswerList(answerItems);
            }
        });
        // Shows only rows whose judge is not 1, using the list kept by filterWrongAnswers.
        errorQuestionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topbarRightIcon.setText("错题");
                allQuestionTextView.setTextColor(getResources().getColor(R.color._333333));
                errorQuestionTextView.setTextColor(getResources().getColor(R.color._D63E3E));
                popupState = 0;
                popupWindow.dismiss();
                showAnswerList(wrongAnswerItems);
            }
        });
    }

    /**
     * Sets the window alpha and turns the dim-behind flag on for any alpha other than exactly 1
     * and off for 1.
     */
    private void setWindowAlpha(Activity context, float alpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = alpha;
        if (alpha == 1f) {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        context.getWindow().setAttributes(lp);
    }

    /**
     * Keeps every row whose judge is not 1, so unanswered, missed, read and unmarked rows count as
     * wrong along with wrong ones: judges [1, 2, 1, 4] keep the second and fourth rows.
     */
    private void filterWrongAnswers() {
        wrongAnswerItems.clear();
        if (answerItems.size() > 0) {
            for (int i = 0; i < answerItems.size(); i++) {
                if (answerItems.get(i).getJudge() != 1) {
                    wrongAnswerItems.add(answerItems.get(i));
                }
            }
        }
    }

    /**
     * Clears the question types stored in the singleton when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnswerDataManager.getInstance().clearQuestionTypes();//清空已有数据
    }

    /**
     * Type 1 is the lesson path; every other value is the exercise path.
     */
    private boolean isTypeOne() {
        return typeId == 1;
    }

    /**
     * Maps type codes 1 to 5 to their Chinese names, and any other code to "其他".
     */
    private String getQuestionTypeName(int questionType) {
        if (questionType == 1) {
            return "选择";
        } else if (questionType == 2) {
            return "判断";
        } else if (questionType == 3) {
            return "填空";
        } else if (questionType == 4) {
            return "解答";
        } else if (questionType == 5) {
            return "作文";
        } else {
            return "其他";
        }
    }

    /**
     * One file to download: the server key used to build the URL, and the local file name to save
     * it under.
     */
    class DownloadItem {
        @Expose
        private String path;
        @Expose
        private String fileName;

        /**
         * Returns the key that setPath stored.
         */
        public String getPath2() {
            return path;
        }

        public void setPath(String path2) {
            this.path = path2;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }
}
