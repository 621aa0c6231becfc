/*
 * Shows answer statistics for each question of a lesson or an exercise as a list that can be
 * sorted. init reads the arguments and calls one of two endpoints, chosen by type_id. The success
 * handler stores the response model and downloads each referenced question file, one at a time,
 * into one folder on external storage. When every download has finished, the matching onComplete
 * builds QuestionTypeModel rows from the model and the saved file text into the shared
 * questionList, saves a backup of it in AnswerDataManager and passes it to showQuestions. The two
 * sort selectors reorder that same list in place and refresh the adapter, and tapping a row opens
 * the detail activity.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.KeTangFenXiTiMuTongJiDetailActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.KeTangLianXiModel;
import cn.alvarel.alvarel2bv3.response.KeTangShouKeModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QuestionTypeModel;
import cn.alvarel.alvarel2bv3.utils.AnswerDataManager;
import cn.alvarel.alvarel2bv3.utils.FileTextReader;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.SortSelectorView;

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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * 题目统计
 */
@EFragment(R.layout.fragment_ketangfenxi_question_tongji_layout)
public class KeTangFenXiQuestionTongjiFragment extends Fragment {
    /**
     * Switches between content, error and empty views. The request callbacks and the download
     * error handlers set it, and each one checks isActive first.
     */
    @ViewById(R.id.timutongji_multistateview)
    MultiStateView stateView;
    /**
     * Outer list with one row per question. showQuestions gives it its layout manager and its
     * single adapter.
     */
    @ViewById(R.id.recyclerView)
    RecyclerView questionRecycler;
    /**
     * Selector that sorts by small question number. When it is touched, it resets rateSorter to -1
     * and sorts questionList by getsNumber.
     */
    @ViewById(R.id.sortSelectorViewTihao)
    SortSelectorView numberSorter;
    /**
     * Selector that sorts by rate. showQuestions relabels it for score mode. When it is touched,
     * it resets numberSorter to -1 and sorts by getRate.
     */
    @ViewById(R.id.sortSelectorViewZhengquelv)
    SortSelectorView rateSorter;

    /**
     * Response of the lesson statistics request. downloadStatisticsResources reads it twice: first
     * to collect file keys, then in onComplete to build the rows.
     */
    private KeTangShouKeModel shoukeModel;
    /**
     * Response of the exercise statistics request. downloadExerciseResources uses it in the same
     * two passes: collecting keys, then building rows.
     */
    private KeTangLianXiModel lianxiModel;
    /**
     * The outer list adapter. It is created on the first showQuestions call and reused afterwards.
     * The sort callbacks call notifyDataSetChanged on it, so they expect it to exist whenever
     * questionList has entries.
     */
    private BaseAdapter adapter;
    /**
     * bindItem sets this to the labels array of the row it bound most recently. Each row's own
     * option grid reads its own final copy, labels.
     */
    private String[] optionLabels;//正确答案的各个字母
    private String[] letters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I"};//选项字母
    private int typeId = 0;               //type_id为1是授课 否则是练习
    private int contentId = 0;              //授课或练习id
    private String classId = "";//班级id
    /**
     * The single list that holds the rows on screen. Each onComplete clears and refills it, the
     * sorters reorder it in place, and the adapter reads it by index. Because the list object
     * itself never changes, the adapter keeps showing the current contents without being rebuilt.
     */
    private List<QuestionTypeModel> questionList = new ArrayList<>();
    /**
     * Set to true only when the exercise response has score_mode 1. Then the rows take avg_score
     * instead of accuracy, and the labels read 得分率 instead of 正确率. Nothing shown sets it back to
     * false.
     */
    private boolean scoreMode = false;//分数模式

    public static KeTangFenXiQuestionTongjiFragment newInstance(int typeId, int contentId, String classId, String title) {
        Bundle args = new Bundle();
        KeTangFenXiQuestionTongjiFragment fragment = new KeTangFenXiQuestionTongjiFragment_();
        args.putInt("type_id", typeId);
        args.putString("class_id", classId);
        args.putString("title", title);
        args.putInt("content_id", contentId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * AndroidAnnotations runs this after the views are injected, so the sorters and stateView are
     * not null here. The arguments have to be read before either load method runs, because both
     * requests send typeId, contentId or classId.
     */
    @AfterViews
    void init() {
        //读传参
        readArguments();
        //设置筛选器状态
        numberSorter.setSquareState(0);
        // The number selector starts in state 0 and the rate selector starts at -1. A touch
        // callback resets the other selector to -1 in the same way.
        rateSorter.setSquareState(-1);

        // A type_id of 1 calls the lesson endpoint, which returns KeTangShouKeModel. Any other
        // value calls the exercise endpoint, which returns KeTangLianXiModel. Each branch ends in
        // its own download and build method.
        int type = getArguments().getInt("type_id", 1);
        //根据type_id加载数据
        if (type == 1) {
            loadStatistics();
        } else {
            loadExerciseStatistics();
        }
        //设置筛选监听
        setupSortListeners();
    }

    /**
     * 读传参
     */
    private void readArguments() {
        // Copies the launch arguments into fields. typeId and contentId are sent as request
        // parameters, and the item click handler also passes them on to the detail activity as
        // strings.
        Bundle args = getArguments();
        typeId = args.getInt("type_id", 0);

        classId = getArguments().getString("class_id");
        contentId = getArguments().getInt("content_id", 0);

    }

    /**
     * Requests lesson statistics with type_id and id as parameters. The request is tagged with
     * this fragment. On success the model is stored and the file downloads start; failure shows
     * the error view and no data shows the empty view.
     */
    private void loadStatistics() {
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "24/", "lesson_record/question_statistics")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addParams("type_id", String.valueOf(typeId))
                .addParams("id", String.valueOf(contentId))
                .build()
                .execute(new NormalCallBack<BaseModel<KeTangShouKeModel>>() {


                    @Override
                    public void onSuccess(BaseModel<KeTangShouKeModel> response) {
                        // Callbacks can arrive after the fragment has left its activity, so
                        // handleData checks isActive before it touches any view.
                        handleData(response);
                    }

                    private void handleData(BaseModel<KeTangShouKeModel> response) {
                        if (!isActive()) {
                            return;
                        }
                        // The content view is shown before the downloads run. If getData is null,
                        // the state stays CONTENT and the list stays as it is.
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        if (response.getData() != null) {
                            shoukeModel = response.getData();
                            //开始异步下载
                            downloadStatisticsResources();
                        }
                    }

                    // Request failure switches the state view to ERROR. No rows are built.
                    public void onFail(ws_ret ws_ret) {
                        if (!isActive()) return;
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    public void onAfter() {

                    }

                    // A response without data shows the EMPTY state. shoukeModel is left as it
                    // was.
                    public void onNoData(ws_ret ws_ret) {
                        if (!isActive()) return;
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                });
    }

    /**
     * Requests exercise statistics with exercise_id set to contentId and class_id. Unlike the
     * lesson request, its failure and no-data callbacks also show the server message in a toast
     * anchored to the list.
     */
    private void loadExerciseStatistics() {
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "24/", "lesson_new/record/question_statistics_v5")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(contentId))
                .addParams("class_id", classId)
                .build()
                .execute(new NormalCallBack<BaseModel<KeTangLianXiModel>>() {
                    public void onFail(ws_ret ws_ret) {
                        Log.i("aaa", "onFail: ");
                        if (!isActive()) return;
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                        // The toast is shown only after the isActive check, because
                        // questionRecycler is used as the anchor view.
                        ToastUtils.showMessage(questionRecycler, ws_ret.getMsg());
                    }

                    public void onAfter() {

                    }

                    public void onNoData(ws_ret ws_ret) {
                        Log.i("aaa", "onNoData: ");
                        if (!isActive()) return;
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        // Sets the EMPTY state and shows the server's no-data message.
                        ToastUtils.showMessage(questionRecycler, ws_ret.getMsg());
                    }

                    @Override
                    public void onSuccess(BaseModel<KeTangLianXiModel> response) {
                        handleData(response);
                    }

                    private void handleData(BaseModel<KeTangLianXiModel> response) {
                        if (!isActive()) {
                            return;
                        }
                        // As in the lesson flow, the content view is shown first, and the rows
                        // appear once the downloads complete.
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        if (response.getData() != null) {
                            lianxiModel = response.getData();
                            //判断是否是分数模式
                            if (lianxiModel.getScore_mode() == 1) {
                                scoreMode = true;
                            }
                            Log.i("aaa", "onSuccess: ");
                            //开始异步下载
                            downloadExerciseResources();
                        }
                    }
                });
    }


    /**
     * Returns the part of a storage key after its last slash. For example, "a/b/q1.html" gives
     * "q1.html". A key without a slash gives lastIndexOf -1, so the substring starts at 0 and the
     * whole key comes back. An empty or null key gives "", which readLocalFiles turns into an
     * empty entry.
     */
    private String keyFileName(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return key.substring(key.lastIndexOf("/") + 1, key.length());
    }

    /**
     * Reads the files under basePath whose names are given, and returns one string per name in the
     * same order, so callers can index the result by position. Files ending in .html or .json are
     * read as text in 1024-char chunks. Other names go through FileTextReader.toEmbeddedImageTag,
     * and empty names give "". If any step throws, the whole method returns null, and callers fall
     * back to the model's own text.
     */
    private List<String> readLocalFiles(String basePath, List<String> names) {
        List<String> list = new ArrayList<>();
        try {

            for (int i = 0; i < names.size(); i++) {
                if (!TextUtils.isEmpty(names.get(i))) {
                    if (names.get(i).endsWith(".html") || names.get(i).endsWith(".json")) {
                        File file = new File(basePath + names.get(i));
                        FileReader fileReader = new FileReader(file);
                        char[] bytes = new char[1024];
                        StringBuffer content = new StringBuffer();
                        int len;
                        // read returns -1 at end of file, and until then it returns the count of
                        // chars actually filled. Appending only len chars keeps leftover data from
                        // a previous chunk out of the result.
                        while ((len = fileReader.read(bytes)) != -1) {
                            content.append(bytes, 0, len);
                        }
                        list.add(content.toString());
                        fileReader.close();
                    } else {
                        //读其他类型的文件
                        list.add(FileTextReader.toEmbeddedImageTag(basePath + names.get(i)));
                    }
                } else {
                    list.add("");
                }
            }

            return list;
        } catch (Exception e) {
            Log.i("aaa", "readToJson Exception : " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Collects every non-empty pid_title, title and parse key from each item of each question
     * group. It downloads them one after another into savePath, each under its last path segment.
     * When the stream completes, it builds one row per item.
     */
    private void downloadExerciseResources() {
        // Downloads are saved here, and onComplete reads from the same path, so both must use the
        // identical string.
        final String savePath = Environment.getExternalStorageDirectory().getPath() + "/K12Cloud2B/ketangfenxi/";
        List<DownloadItem> list = new ArrayList<>();
        Log.i("aaa", "downloadExerciseHtml: 1 ");
        //收集需要下载的文件key
        if (lianxiModel.getQuestion() != null && lianxiModel.getQuestion().size() > 0) {
            for (int i = 0; i < lianxiModel.getQuestion().size(); i++) {
                if (lianxiModel.getQuestion().get(i).getList() != null && lianxiModel.getQuestion().get(i).getList().size() > 0) {
                    for (int j = 0; j < lianxiModel.getQuestion().get(i).getList().size(); j++) {
                        if (!TextUtils.isEmpty(lianxiModel.getQuestion().get(i).getList().get(j).getPid_title_key())) {
                            String key = lianxiModel.getQuestion().get(i).getList().get(j).getPid_title_key();
                            DownloadItem di = new DownloadItem();
                            di.setKey(key);
                            // The saved file name is the key's last path segment, the same value
                            // keyFileName derives later. That match is what lets onComplete find
                            // the file.
                            di.setFileName(key.substring(key.lastIndexOf("/") + 1, key.length()));
                            list.add(di);
                        }
                        if (!TextUtils.isEmpty(lianxiModel.getQuestion().get(i).getList().get(j).getTitle_key())) {
                            String key = lianxiModel.getQuestion().get(i).getList().get(j).getTitle_key();
                            DownloadItem di = new DownloadItem();
                            di.setKey(key);
                            di.setFileName(key.substring(key.lastIndexOf("/") + 1, key.length()));
                            list.add(di);
                        }
                        if (!TextUtils.isEmpty(lianxiModel.getQuestion().get(i).getList().get(j).getParse_key())) {
                            String key = lianxiModel.getQuestion().get(i).getList().get(j).getParse_key();
                            DownloadItem di = new DownloadItem();
                            di.setKey(key);
                            di.setFileName(key.substring(key.lastIndexOf("/") + 1, key.length()));
                            list.add(di);
                        }

                    }
                }
            }
        }
        Log.i("aaa", "downloadExerciseHtml: 2 ");
        //数据准备完成
        DownloadItem[] array = new DownloadItem[list.size()];
        list.toArray(array);
        // concatMap subscribes to one inner download at a time and waits for it to complete before
        // starting the next. Keys are therefore fetched in the order they were collected.
        Flowable.fromArray(array).concatMap(new Function<DownloadItem, Publisher<DownloadItem>>() {
            @Override
            public Publisher<DownloadItem> apply(final DownloadItem item) throws Exception {
                // Wraps the callback-based download in a Flowable. Success emits the item and
                // completes, which lets concatMap move on. Failure signals onError, which ends the
                // whole chain, so onComplete and the row building never run.
                return Flowable.create(new FlowableOnSubscribe<DownloadItem>() {
                    @Override
                    public void subscribe(final FlowableEmitter<DownloadItem> emitter) throws Exception {
                        String fullUrl = Utils.getFullUrl(getActivity(), item.getKey());
                        new OkHttpRequest.Builder()
                                .url(fullUrl)
                                .path(savePath)
                                .fileName(item.getFileName())
                                .downLoad(new NormalCallBack<Object>() {
                                    @Override
                                    public void onSuccess(Object response) {
                                        Log.i("aaa", "onSuccess: in ");
                                        emitter.onNext(item);
                                        emitter.onComplete();
                                    }

                                    @Override
                                    public void onFail(ws_ret ws_ret) {
                                        Log.i("aaa", "onFail: in " + ws_ret.getMsg());
                                        emitter.onError(new Exception(ws_ret.getMsg()));
                                    }

                                    @Override
                                    public void onNoData(ws_ret ws_ret) {
                                        Log.i("aaa", "onNoData: in ");
                                    }

                                    @Override
                                    public void onProgress(long progress) {

                                    }
                                });
                    }
                }, BackpressureStrategy.BUFFER);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            private Subscription subscription;

            @Override
            public void onSubscribe(Subscription s) {
                subscription = s;
                // Asks for one item. Each onNext asks for one more, so items are handled one by
                // one until the source completes.
                subscription.request(1);
            }

            @Override
            public void onNext(Object o) {
                DownloadItem item = (DownloadItem) o;
                requestNext(item);
            }

            private void requestNext(DownloadItem o) {
                subscription.request(1);
            }

            // Any single download failure lands here. The error view is shown and questionList
            // keeps its previous contents.
            @Override
            public void onError(Throwable t) {
                if (isActive()) {
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }

            // Runs after every key has been downloaded, and right away when no keys were collected
            // because fromArray of an empty array completes at once. In that case readLocalFiles
            // only sees empty names and returns "" for each.
            @Override
            public void onComplete() {
                try {
                    Log.i("aaa", "onComplete: 3 ");
                    //下载完成
                    questionList.clear();
                    if (lianxiModel.getQuestion() != null && lianxiModel.getQuestion().size() > 0) {
                        // m numbers the rows across all groups, not within a group. For example,
                        // groups of 2 and 3 items give positions 0 to 4. This position is what the
                        // click handler sends to the detail activity, even after the list has been
                        // sorted.
                        int m = 0;
                        for (int i = 0; i < lianxiModel.getQuestion().size(); i++) {
                            if (lianxiModel.getQuestion().get(i).getList() != null && lianxiModel.getQuestion().get(i).getList().size() > 0) {
                                for (int j = 0; j < lianxiModel.getQuestion().get(i).getList().size(); j++) {
                                    QuestionTypeModel question = new QuestionTypeModel();
                                    question.setPosition(m++);
                                    question.setbNumber(lianxiModel.getQuestion().get(i).getNumber() + "");
                                    question.setbTitle("【" + lianxiModel.getQuestion().get(i).getType_name() + "】");
                                    question.setUuid(lianxiModel.getQuestion().get(i).getList().get(j).getQuestion_item_id() + "");
                                    question.setOpenState(false);
                                    //有题目图片时拼接图片地址 否则读取本地文件
                                    if (lianxiModel.getQuestion_pic() != null && lianxiModel.getQuestion_pic().size() > 0) {
                                        List<String> pictureList = lianxiModel.getQuestion_pic();
                                        //拼接图片地址 逗号分隔
                                        String htmlStr = "";
                                        String baseUrl = Utils.getFileBaseUrl(getActivity());
                                        if (pictureList != null && pictureList.size() > 0) {
                                            Iterator itra = pictureList.iterator();
                                            while (itra.hasNext()) {
                                                String pic = (String) itra.next();
                                                String url = baseUrl + pic;
                                                htmlStr += url + ",";
                                            }

                                            // Drops the trailing comma left by the loop. For
                                            // example, pictures p1 and p2 under base B give
                                            // "Bp1,Bp2," before the cut and "Bp1,Bp2" after it.
                                            // The cut only runs when the list was non-empty, so
                                            // the string is never empty at this point.
                                            htmlStr = htmlStr.substring(0, htmlStr.length() - 1);
                                        }
                                        question.setBody(htmlStr);
                                    } else {
                                        //读文件
                                        List<String> names = new ArrayList<>();
                                        names.add(keyFileName(lianxiModel.getQuestion().get(i).getList().get(j).getPid_title_key()));
                                        names.add(keyFileName(lianxiModel.getQuestion().get(i).getList().get(j).getTitle_key()));
                                        names.add(keyFileName(lianxiModel.getQuestion().get(i).getList().get(j).getParse_key()));
                                        // The names are passed in the order pid_title, title,
                                        // parse, so list1 index 0, 1 and 2 line up with those
                                        // three keys in the lines below.
                                        List<String> list1 = readLocalFiles(savePath, names);
                                        if (list1 != null) {
                                            // The body is the inline pid_title text, then the
                                            // pid_title file text, then the inline title, then the
                                            // title file text. The analysis is the inline parse
                                            // followed by the parse file text.
                                            question.setBody(lianxiModel.getQuestion().get(i).getList().get(j).getPid_title() + list1.get(0) + lianxiModel.getQuestion().get(i).getList().get(j).getTitle() + list1.get(1));
                                            question.setAnalysis(lianxiModel.getQuestion().get(i).getList().get(j).getParse() + list1.get(2));
                                        } else {
                                            question.setBody(lianxiModel.getQuestion().get(i).getList().get(j).getPid_title() + lianxiModel.getQuestion().get(i).getList().get(j).getTitle());
                                            question.setAnalysis(lianxiModel.getQuestion().get(i).getList().get(j).getParse());
                                        }
                                    }
                                    question.setScore(lianxiModel.getQuestion().get(i).getList().get(j).getFull_score());
                                    question.setType(lianxiModel.getQuestion().get(i).getType_id());
                                    question.setsNumber(lianxiModel.getQuestion().get(i).getList().get(j).getNumber());
                                    //正确率或得分率 根据情况取不同的字段值
                                    if (lianxiModel.getScore_mode() == 1) {
                                        question.setRate(lianxiModel.getQuestion().get(i).getList().get(j).getAvg_score());
                                    } else {
                                        question.setRate(lianxiModel.getQuestion().get(i).getList().get(j).getAccuracy());
                                    }


                                    // For types 1 and 2, the displayed answer is made of the texts
                                    // of options marked is_answer 1. For example, options A(1),
                                    // B(0), C(1) give "AC" when multiple is 1. When multiple is
                                    // not 1, each marked option replaces the previous one, so the
                                    // last marked option, C, wins.
                                    if (lianxiModel.getQuestion().get(i).getType_id() == 1 || lianxiModel.getQuestion().get(i).getType_id() == 2) {
                                        String answerStr = "";
                                        for (int a = 0; a < lianxiModel.getQuestion().get(i).getList().get(j).getAnswer().size(); a++) {
                                            if (lianxiModel.getQuestion().get(i).getList().get(j).getMultiple() == 1) {
                                                if (lianxiModel.getQuestion().get(i).getList().get(j).getAnswer().get(a).getIs_answer() == 1) {
                                                    answerStr += lianxiModel.getQuestion().get(i).getList().get(j).getAnswer().get(a).getText();
                                                }
                                            } else {
                                                if (lianxiModel.getQuestion().get(i).getList().get(j).getAnswer().get(a).getIs_answer() == 1) {
                                                    answerStr = lianxiModel.getQuestion().get(i).getList().get(j).getAnswer().get(a).getText();
                                                }
                                            }
                                        }
                                        question.setAnswer(answerStr);
                                    } else {
                                        // Other types have no fixed answer, so their students'
                                        // written answers are copied into SubjectiveAnswerEntity
                                        // objects instead. A null or empty list leaves an empty
                                        // list, not null.
                                        question.setAnswer("");
                                        List<QuestionTypeModel.SubjectiveAnswerEntity> subuList = new ArrayList<>();
                                        if (lianxiModel.getQuestion().get(i).getList().get(j).getSubjective_answer() != null && lianxiModel.getQuestion().get(i).getList().get(j).getSubjective_answer().size() != 0) {
                                            for (int k = 0; k < lianxiModel.getQuestion().get(i).getList().get(j).getSubjective_answer().size(); k++) {
                                                QuestionTypeModel.SubjectiveAnswerEntity subu = new QuestionTypeModel.SubjectiveAnswerEntity();
                                                subu.setText(lianxiModel.getQuestion().get(i).getList().get(j).getSubjective_answer().get(k).getText());
                                                subu.setStudent(lianxiModel.getQuestion().get(i).getList().get(j).getSubjective_answer().get(k).getStudent());
                                                subuList.add(subu);
                                            }
                                        }
                                        question.setSubjectAnswerList(subuList);
                                    }
                                    //获得选择题的选项数量
                                    if (lianxiModel.getQuestion().get(i).getType_id() == 1) {
                                        int c = 0;
                                        for (int k = 0; k < lianxiModel.getQuestion().get(i).getList().get(j).getAnswer().size(); k++) {
                                            if (!lianxiModel.getQuestion().get(i).getList().get(j).getAnswer().get(k).getText().equals("未作答")) {
                                                c++;
                                            }
                                        }
                                        question.setOptionNum(c);
                                    }
                                    question.setWzdName(lianxiModel.getQuestion().get(i).getList().get(j).getError());
                                    // One AnswerEntity is made per answer option, holding its text
                                    // and students. The detail rows inside each list item show
                                    // these.
                                    List<QuestionTypeModel.AnswerEntity> slist = new ArrayList<>();
                                    for (int e = 0; e < lianxiModel.getQuestion().get(i).getList().get(j).getAnswer().size(); e++) {
                                        QuestionTypeModel.AnswerEntity answerEntity = new QuestionTypeModel.AnswerEntity();
                                        answerEntity.setText(lianxiModel.getQuestion().get(i).getList().get(j).getAnswer().get(e).getText());
                                        answerEntity.setStudent(lianxiModel.getQuestion().get(i).getList().get(j).getAnswer().get(e).getStudent());
                                        slist.add(answerEntity);
                                    }

                                    question.setAnswerList(slist);
                                    questionList.add(question);
                                }
                            }

                        }
                    }
                    Log.i("aaa", "onComplete: 4 ");
                    //保存题目列表
                    AnswerDataManager.getInstance().setQuestionTypesBackup(questionList);
                    if (!isActive()) {
                        return;
                    }
                    //展示出来
                    showQuestions(questionList);
                } catch (Exception e) {
                    Log.i("aaa", "onComplete Exception : " + e.getMessage());
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * True only while the fragment is added and not detached. Every asynchronous callback that
     * touches views checks this first.
     */
    public boolean isActive() {
        return isAdded() && !isDetached();
    }


    class DownloadItem {
        @Expose
        private String key;
        @Expose
        private String fileName;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }


    /**
     * The lesson counterpart of downloadExerciseResources. It collects only the title and parse
     * keys of each question, downloads them in order into the same folder, and on completion
     * builds one row per question instead of one per sub-item.
     */
    private void downloadStatisticsResources() {
        final String savePath = Environment.getExternalStorageDirectory().getPath() + "/K12Cloud2B/ketangfenxi/";
        List<DownloadItem> list = new ArrayList<>();
        if (shoukeModel.getQuestion() != null && shoukeModel.getQuestion().size() > 0) {
            for (int i = 0; i < shoukeModel.getQuestion().size(); i++) {
                if (!TextUtils.isEmpty(shoukeModel.getQuestion().get(i).getTitle_key())) {
                    String key = shoukeModel.getQuestion().get(i).getTitle_key();
                    DownloadItem di = new DownloadItem();
                    di.setKey(key);
                    di.setFileName(key.substring(key.lastIndexOf("/") + 1, key.length()));
                    list.add(di);
                }
                if (!TextUtils.isEmpty(shoukeModel.getQuestion().get(i).getParse_key())) {
                    String key = shoukeModel.getQuestion().get(i).getParse_key();
                    DownloadItem di = new DownloadItem();
                    di.setKey(key);
                    di.setFileName(key.substring(key.lastIndexOf("/") + 1, key.length()));
                    list.add(di);
                }

            }
        }

        DownloadItem[] array = new DownloadItem[list.size()];
        list.toArray(array);
        // Uses the same sequential concatMap download as the exercise flow. The first failed
        // download ends the chain through onError.
        Flowable.fromArray(array).concatMap(new Function<DownloadItem, Publisher<DownloadItem>>() {
            @Override
            public Publisher<DownloadItem> apply(final DownloadItem item) throws Exception {
                return Flowable.create(new FlowableOnSubscribe<DownloadItem>() {
                    @Override
                    public void subscribe(final FlowableEmitter<DownloadItem> emitter) throws Exception {
                        String fullUrl = Utils.getFullUrl(getActivity(), item.getKey());
                        new OkHttpRequest.Builder()
                                .url(fullUrl)
                                .path(savePath)
                                .fileName(item.getFileName())
                                .downLoad(new NormalCallBack<Object>() {
                                    @Override
                                    public void onSuccess(Object response) {
                                        emitter.onNext(item);
                                        emitter.onComplete();
                                    }

                                    @Override
                                    public void onFail(ws_ret ws_ret) {
                                        emitter.onError(new Exception(ws_ret.getMsg()));
                                    }


                                    @Override
                                    public void onProgress(long progress) {

                                    }
                                });
                    }
                }, BackpressureStrategy.BUFFER);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            private Subscription subscription;

            // Requests items one at a time, as in the exercise flow. Each onNext requests the next
            // one.
            @Override
            public void onSubscribe(Subscription s) {
                subscription = s;
                subscription.request(1);
            }

            @Override
            public void onNext(Object o) {
                DownloadItem item = (DownloadItem) o;
                requestNext(item);
            }

            private void requestNext(DownloadItem o) {
                subscription.request(1);
            }

            // A download failure shows the error view if the fragment is still attached. The list
            // is not rebuilt.
            @Override
            public void onError(Throwable t) {
                if (isActive()) {
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }

            @Override
            public void onComplete() {
                try {
                    //下载完成
                    questionList.clear();
                    if (shoukeModel.getQuestion() != null && shoukeModel.getQuestion().size() > 0) {
                        for (int i = 0; i < shoukeModel.getQuestion().size(); i++) {
                            QuestionTypeModel question = new QuestionTypeModel();
                            // In lesson mode a row's position is simply its question index,
                            // because questions are not grouped.
                            question.setPosition(i);
                            question.setUuid(shoukeModel.getQuestion().get(i).getQuestion_item_id() + "");
                            question.setOpenState(false);

                            //读文件
                            List<String> names = new ArrayList<>();
                            names.add(keyFileName(shoukeModel.getQuestion().get(i).getTitle_key()));
                            names.add(keyFileName(shoukeModel.getQuestion().get(i).getParse_key()));
                            // The names are passed as title, then parse, so list index 0 and index
                            // 1 are added to the body and the analysis.
                            List<String> list = readLocalFiles(savePath, names);
                            if (list != null) {
                                question.setBody(shoukeModel.getQuestion().get(i).getTitle() + list.get(0));
                                question.setAnalysis(shoukeModel.getQuestion().get(i).getParse() + list.get(1));
                            } else {
                                question.setBody(shoukeModel.getQuestion().get(i).getTitle());
                                question.setAnalysis(shoukeModel.getQuestion().get(i).getParse());
                            }
                            // Lesson rows have no group number, so bNumber is fixed at "0". The
                            // bracketed type title comes from getTypeTitle instead of a type name
                            // sent by the server.
                            question.setbNumber("0");
                            question.setbTitle(getTypeTitle(shoukeModel.getQuestion().get(i).getType_id()));
                            question.setRate(shoukeModel.getQuestion().get(i).getQuestion_accuracy());
                            question.setsNumber(shoukeModel.getQuestion().get(i).getNumber());
                            question.setType(shoukeModel.getQuestion().get(i).getType_id());
                            // Builds the correct answer the same way as the exercise flow. For
                            // multiple choice, the marked texts are joined in order. Otherwise the
                            // last option with is_answer 1 is kept.
                            if (shoukeModel.getQuestion().get(i).getType_id() == 1 || shoukeModel.getQuestion().get(i).getType_id() == 2) {
                                String answerStr = "";
                                for (int j = 0; j < shoukeModel.getQuestion().get(i).getAnswer().size(); j++) {
                                    if (shoukeModel.getQuestion().get(i).getMultiple() == 1) {
                                        if (shoukeModel.getQuestion().get(i).getAnswer().get(j).getIs_answer() == 1) {
                                            answerStr += shoukeModel.getQuestion().get(i).getAnswer().get(j).getText();
                                        }
                                    } else {
                                        if (shoukeModel.getQuestion().get(i).getAnswer().get(j).getIs_answer() == 1) {
                                            answerStr = shoukeModel.getQuestion().get(i).getAnswer().get(j).getText();
                                        }
                                    }

                                }
                                question.setAnswer(answerStr);
                            } else {
                                question.setAnswer("");
                                List<QuestionTypeModel.SubjectiveAnswerEntity> subuList = new ArrayList<>();
                                if (shoukeModel.getQuestion().get(i).getSubjective_answer() != null && shoukeModel.getQuestion().get(i).getSubjective_answer().size() != 0) {
                                    for (int k = 0; k < shoukeModel.getQuestion().get(i).getSubjective_answer().size(); k++) {
                                        QuestionTypeModel.SubjectiveAnswerEntity subu = new QuestionTypeModel.SubjectiveAnswerEntity();
                                        subu.setText(shoukeModel.getQuestion().get(i).getSubjective_answer().get(k).getText());
                                        String student = "";
                                        // In lesson mode, the student list of each subjective
                                        // answer is a list of names. The names are joined with 、
                                        // and the trailing separator is cut. For example, s1 and
                                        // s2 become "s1、s2", and a null or empty list gives "".
                                        if (shoukeModel.getQuestion().get(i).getSubjective_answer().get(k).getStudent() != null && shoukeModel.getQuestion().get(i).getSubjective_answer().get(k).getStudent().size() != 0) {
                                            for (int y = 0; y < shoukeModel.getQuestion().get(i).getSubjective_answer().get(k).getStudent().size(); y++) {
                                                student += shoukeModel.getQuestion().get(i).getSubjective_answer().get(k).getStudent().get(y) + "、";

                                            }
                                        }
                                        subu.setStudent(student.equals("")?"":student.substring(0,student.length()-1));
                                        subuList.add(subu);
                                    }
                                }
                                question.setSubjectAnswerList(subuList);
                            }

                            //获得选择题的选项数量
                            if (shoukeModel.getQuestion().get(i).getType_id() == 1) {
                                int c = 0;
                                for (int k = 0; k < shoukeModel.getQuestion().get(i).getAnswer().size(); k++) {
                                    if (!shoukeModel.getQuestion().get(i).getAnswer().get(k).getText().equals("未作答")) {
                                        c++;
                                    }
                                }
                                question.setOptionNum(c);
                            }
                            // Stores getError under WzdName, as the exercise flow does.
                            question.setWzdName(shoukeModel.getQuestion().get(i).getError());
                            List<QuestionTypeModel.AnswerEntity> slist = new ArrayList<>();
                            for (int e = 0; e < shoukeModel.getQuestion().get(i).getAnswer().size(); e++) {
                                QuestionTypeModel.AnswerEntity answerEntity = new QuestionTypeModel.AnswerEntity();
                                answerEntity.setText(shoukeModel.getQuestion().get(i).getAnswer().get(e).getText());
                                String names1 = "";
                                // Joins each option's student names the same way, with 、 between
                                // them. getStudent must be non-null here, because its size is read
                                // without a null check.
                                for (int a = 0; a < shoukeModel.getQuestion().get(i).getAnswer().get(e).getStudent().size(); a++) {
                                    names1 += shoukeModel.getQuestion().get(i).getAnswer().get(e).getStudent().get(a) + "、";
                                }
                                if (!TextUtils.isEmpty(names1)) {
                                    names1 = names1.substring(0, names1.length() - 1);
                                }
                                answerEntity.setStudent(names1);
                                slist.add(answerEntity);
                            }

                            question.setAnswerList(slist);

                            questionList.add(question);
                        }
                    }
                    //保存题目列表
                    AnswerDataManager.getInstance().setQuestionTypesBackup(questionList);
                    // The view is updated only while the fragment is attached. The backup above is
                    // saved either way.
                    if (!isActive()) {
                        return;
                    }
                    //展示出来
                    showQuestions(questionList);

                    //展示出来
                    showQuestions(questionList);
                } catch (Exception e) {
                    Log.i("aaa", "onComplete Exception : " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets a vertical layout manager on the outer list and relabels the rate selector for the
     * current mode. It builds the adapter on the first call and afterwards only calls
     * notifyDataSetChanged. Each caller passes the field questionList, so the adapter, which
     * captured that list, keeps seeing refills and sorts in place.
     */
    private void showQuestions(final List<QuestionTypeModel> questionList) {
        questionRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        //刷新正确率筛选器文字
        if (scoreMode) {
            rateSorter.setmTitleText("得分率");
        } else {
            rateSorter.setmTitleText("正确率");
        }
        if (adapter == null) {
            // Each outer row binds its title, rate, expand state, a grid of correct options and a
            // nested list of per-option students. Both inner adapters are created again on every
            // bind and read the row's model.
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, final int i) {
                    TextView tvTitle = (TextView) holder.findView(R.id.tv_title);
                    TextView tvPercent = (TextView) holder.findView(R.id.tv_percent);
                    TextView tvState = (TextView) holder.findView(R.id.tv_state);
                    TextView tvCorrectText = (TextView) holder.findView(R.id.tv_correct_nme);
                    LinearLayout linearLayoutOpen = (LinearLayout) holder.findView(R.id.linear_open);
                    IconTextView iconState = (IconTextView) holder.findView(R.id.icon_state);
                    RecyclerView rv_options = (RecyclerView) holder.findView(R.id.recyclerView);
                    RecyclerView detailRecycler = (RecyclerView) holder.findView(R.id.detailRecycler);
                    final QuestionTypeModel model = questionList.get(i);

                    //把字符串answer的每一位单个存储
                    final String[] labels = model.getType() == 1 ? new String[model.getAnswer().length()] : null;
                    if (model.getType() == 1) {
                        char[] c = model.getAnswer().toCharArray();
                        optionLabels = labels;
                        for (int j = 0; j < c.length; j++) {
                            optionLabels[j] = c[j] + "";
                        }
                    }


                    // Shows the small number, a dot and the bracketed type title with 题 removed.
                    // For example, small number 3 with title 【选择题】 gives "3.【选择】".
                    tvTitle.setText(questionList.get(i).getsNumber() + "." + questionList.get(i).getbTitle().replace("题", ""));
                    tvPercent.setText(questionList.get(i).getRate() + "%");
                    if (scoreMode) {
                        tvCorrectText.setText("得分率:");
                    } else {
                        tvCorrectText.setText("正确率:");
                    }
                    // isOpenState decides whether the nested student list is shown, and sets the
                    // text and arrow icon that go with it.
                    if (questionList.get(i).isOpenState()) {
                        tvState.setText("收起");
                        iconState.setText(R.string.icon_indicator_up);
                        detailRecycler.setVisibility(View.VISIBLE);
                    } else {
                        tvState.setText("展开");
                        iconState.setText(R.string.icon_indicator_down);
                        detailRecycler.setVisibility(View.GONE);
                    }

                    //设置选项rcv布局
                    rv_options.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
                    rv_options.setAdapter(new BaseAdapter() {
                        @Override
                        protected void bindItem(BaseViewHolder holder, int position) {
                            IconTextView view = (IconTextView) holder.findView(R.id.icon_xuanxiang);
                            //普通选择题
                            if (model.getType() == 1) {
                                view.setText(labels[position]);
                                view.setBackground(getResources().getDrawable(R.drawable.xuanzeti_selected_bg));
                                view.setTextColor(getResources().getColor(R.color.white));
                            } else if (model.getType() == 2) {//判断题
                                // A judgement answer of "1" shows the correct icon and anything
                                // else shows the wrong icon. Both cells use the selected
                                // background with white text.
                                if (model.getAnswer().equals("1")) {//1是正确，0是错误
                                    view.setText(R.string.icon_right_normal_copy);
                                    view.setBackground(getResources().getDrawable(R.drawable.xuanzeti_selected_bg));
                                    view.setTextColor(getResources().getColor(R.color.white));
                                } else {
                                    view.setText(R.string.icon_error_normal_copy);
                                    view.setBackground(getResources().getDrawable(R.drawable.xuanzeti_selected_bg));
                                    view.setTextColor(getResources().getColor(R.color.white));
                                }
                            }
                        }

                        @Override
                        public int getItemCount() {
                            if (model.getType() == 1) {
                                return labels.length;
                            } else if (model.getType() == 2) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }

                        @Override
                        protected int getViewType(int position) {
                            return R.layout.item_xuanzeti;
                        }
                    });
                    //设置内部的详情rcv
                    detailRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                    detailRecycler.setAdapter(new BaseAdapter() {

                        @Override
                        protected void bindItem(BaseViewHolder holder, int position) {
                            IconTextView iconTitle = (IconTextView) holder.findView(R.id.icon_title);
                            TextView tvName = (TextView) holder.findView(R.id.tv_name);
                            // An option text of "1" or "0", as used by judgement questions, is
                            // shown as the correct or wrong icon. Any other text, such as a choice
                            // letter, is shown as it is, next to the students who chose it.
                            if (questionList.get(i).getAnswerList().get(position).getText().equals("1")) {
                                iconTitle.setText(R.string.icon_right_normal_copy);
                            } else if (questionList.get(i).getAnswerList().get(position).getText().equals("0")) {
                                iconTitle.setText(R.string.icon_error_normal_copy);
                            } else {
                                iconTitle.setText(questionList.get(i).getAnswerList().get(position).getText());
                            }
                            tvName.setText(questionList.get(i).getAnswerList().get(position).getStudent());
                        }

                        @Override
                        public int getItemCount() {
                            return questionList.get(i).getAnswerList().size();
                        }

                        @Override
                        protected int getViewType(int position) {
                            return R.layout.item_dati_detail;
                        }
                    });

                    //点击事件
                    linearLayoutOpen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (questionList.get(i).isOpenState()) {
                                questionList.get(i).setOpenState(false);
                            } else {
                                questionList.get(i).setOpenState(true);
                            }
                            adapter.notifyItemChanged(i);
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    return questionList.size();
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_ktfx_timutongji;
                }
            };

            // Opens the detail activity for the tapped row. It passes the stored position from
            // build time rather than the current sorted index, along with the question item id and
            // score mode. type_id and content_id are sent as strings.
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    KeTangFenXiTiMuTongJiDetailActivity_.KeTangFenXiTiMuTongJiDetailIntentBuilder builder = KeTangFenXiTiMuTongJiDetailActivity_.intent(getActivity());
                    builder.extra("title", getArguments().getString("title"));
                    builder.extra("position", questionList.get(i).getPosition());
                    builder.extra("type_id", String.valueOf(typeId));
                    builder.extra("content_id", String.valueOf(contentId));
                    builder.extra("question_item_id", questionList.get(i).getUuid());
                    builder.extra("isHasScore", scoreMode);//传递是否是得分模式
                    builder.start();
                }
            });
            questionRecycler.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Each selector's callback first resets the other selector to -1. It then sorts questionList
     * in place, in the direction given by the touched selector's current state, and refreshes the
     * adapter when there are rows. The adapter is only touched when the list is non-empty, because
     * before the first showQuestions call it is null.
     */
    private void setupSortListeners() {
        numberSorter.setOnTouchCallback(new SortSelectorView.OnTouchCallback() {
            @Override
            public void onTouched() {
                rateSorter.setSquareState(-1);
                // State 0 sorts by small number, ascending, and any other state sorts descending.
                // getsNumber must parse as an int, or the sort throws NumberFormatException.
                if (numberSorter.getSquareState() == 0) {
                    questionList.sort(new Comparator<QuestionTypeModel>() {
                        @Override
                        public int compare(QuestionTypeModel questionBean1, QuestionTypeModel questionBean2) {
                            int q1 = Integer.parseInt(questionBean1.getsNumber());
                            int q2 = Integer.parseInt(questionBean2.getsNumber());
                            return q1 - q2;
                        }
                    });
                } else {
                    questionList.sort(new Comparator<QuestionTypeModel>() {
                        @Override
                        public int compare(QuestionTypeModel questionBean1, QuestionTypeModel questionBean2) {
                            int q1 = Integer.parseInt(questionBean1.getsNumber());
                            int q2 = Integer.parseInt(questionBean2.getsNumber());
                            return q2 - q1;
                        }
                    });
                }
                if (questionList.size() > 0) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        rateSorter.setOnTouchCallback(new SortSelectorView.OnTouchCallback() {
            @Override
            public void onTouched() {
                numberSorter.setSquareState(-1);
                // State 0 sorts by rate, ascending, and any other state sorts descending. An empty
                // rate counts as -1, so in ascending order rows without a rate come before a rate
                // of 0.
                if (rateSorter.getSquareState() == 0) {
                    questionList.sort(new Comparator<QuestionTypeModel>() {
                        @Override
                        public int compare(QuestionTypeModel questionBean1, QuestionTypeModel questionBean2) {
                            double q1 = 0.00D, q2 = 0.00D;
                            if (TextUtils.isEmpty(questionBean1.getRate())) {
                                q1 = -1;
                            } else {
                                q1 = Double.parseDouble(questionBean1.getRate());
                            }


                            if (TextUtils.isEmpty(questionBean2.getRate())) {
                                q2 = -1;
                            } else {
                                q2 = Double.parseDouble(questionBean2.getRate());
                            }

                            // Returns the sign of the difference instead of subtracting, because
                            // the rates are doubles. For example, 85.5 and 85.2 would truncate to
                            // 0 as an int difference.
                            if (q1 > q2) {
                                return 1;
                            } else if (q1 == q2) {
                                return 0;
                            } else {
                                return -1;
                            }
                        }
                    });
                } else {
                    questionList.sort(new Comparator<QuestionTypeModel>() {
                        @Override
                        public int compare(QuestionTypeModel questionBean1, QuestionTypeModel questionBean2) {
                            double q1 = 0.00D, q2 = 0.00D;
                            if (TextUtils.isEmpty(questionBean1.getRate())) {
                                q1 = -1;
                            } else {
                                q1 = Double.parseDouble(questionBean1.getRate());
                            }


                            if (TextUtils.isEmpty(questionBean2.getRate())) {
                                q2 = -1;
                            } else {
                                q2 = Double.parseDouble(questionBean2.getRate());
                            }
                            if (q1 > q2) {
                                return -1;
                            } else if (q1 == q2) {
                                return 0;
                            } else {
                                return 1;
                            }
                        }
                    });
                }
                if (questionList.size() > 0) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Maps lesson type ids to bracketed titles. For example, 3 gives 【填空】, and any id outside 1 to
     * 5 gives 【其他】. Removing 题 in bindItem does not change these titles.
     */
    private String getTypeTitle(int id) {
        if (id == 1) {
            return "【选择】";
        } else if (id == 2) {
            return "【判断】";
        } else if (id == 3) {
            return "【填空】";
        } else if (id == 4) {
            return "【解答】";
        } else if (id == 5) {
            return "【作文】";
        } else {
            return "【其他】";
        }
    }

}
