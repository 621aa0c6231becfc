/*
 * Shows a per-question analysis of one exercise inside a WebView that loads a local HTML page,
 * with native buttons around it. On start it reads its arguments, configures the WebView, fetches
 * question statistics, collects every question and sub-question uuid, fetches their details, and
 * then pushes both data sets as JSON into the page through a JavaScript fill call. The page calls
 * back through the "AndroidWebView" interface to add or play micro-lessons. Playing fetches the
 * lessons for a question and shows a bottom dialog to play or delete one. EventBus events change
 * the selected class or class group and trigger a reload; childEntities, questionDetailMap,
 * weikeList and weikeId are written by network callbacks and read by the dialogs.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.WebViewActivity_;
import cn.alvarel.alvarel2bv3.activity.WeiKePlayActivity_;
import cn.alvarel.alvarel2bv3.activity.WeiKePlayLocalActivity_;
import cn.alvarel.alvarel2bv3.activity.WrongWebViewActivity_;
import cn.alvarel.alvarel2bv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DaoxueDetailDetailsModel;
import cn.alvarel.alvarel2bv3.response.LianxiDetailNetModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.ObjectListModel;
import cn.alvarel.alvarel2bv3.response.User;
import cn.alvarel.alvarel2bv3.response.WeiKeListModel;
import cn.alvarel.alvarel2bv3.response.WeiKeiDetailResponseModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.PrefsUtils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;
import cn.alvarel.alvarel2bv3.widget.SelectSubjectDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 练习分析
@EFragment(R.layout.fragment_lianxi_fenxi_layout)
public class LianxiFenxiFragment extends BaseLazyFragment {

    /**
     * Set only when the class selector event arrives, and read there to take the class group id
     * and class id.
     */
    private ObjectListModel objectModel; // 选择的班级/班级组

    @ViewById(R.id.web_view)
    WebView webView;

    /**
     * Built in handleStatistics as a comma-joined list of uuids, for example "A,B,C" for question
     * A with sub-questions B and C, and sent as the "uuids" parameter of the details request.
     */
    private String uuidsParam = ""; // 题目id
    /**
     * Filled by loadQuestionDetails with put, so a repeated uuid replaces the earlier entry and
     * entries from earlier loads stay in the map; it is also handed to SelectSubjectDialog.
     */
    private Map<String, DaoxueDetailDetailsModel.ListEntity> questionDetailMap = new HashMap<>(); // 小题详情
    @ViewById(R.id.itv_filter_all)
    IconTextView filterAllIcon;
    @ViewById(R.id.tv_check)
    TextView checkText;
    @ViewById(R.id.lianxi_title)
    TextView titleText;
    @ViewById(R.id.tv_add_wike)
    TextView addWeikeText;
    @ViewById(R.id.tv_error_student)
    TextView errorStudentText;
    @ViewById(R.id.tv_jiexie)
    TextView analysisText;
    @ViewById(R.id.rl_filter)
    RelativeLayout filterLayout;
    @ViewById(R.id.rl_check)
    RelativeLayout checkLayout;
    @ViewById(R.id.rl_cuowu)
    RelativeLayout wrongLayout;
    @ViewById(R.id.tv_look)
    TextView lookText;
    @ViewById(R.id.right_state)
    TextView rightStateText;
    @ViewById(R.id.ll_fenxi_btn_layout)
    LinearLayout analysisButtonLayout;
    /**
     * Gson output of questionDetailMap, an object keyed by uuid, written straight into the
     * JavaScript fill call.
     */
    private String detailsJson; // 所有小题详情
    /**
     * Gson output of detailModel's question list, written straight into the JavaScript fill call
     * as an array literal.
     */
    private String questionsJson; // 所有题目

    private MessageDialog deleteDialog; // 删除微课程Dialog

    List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity> children = new ArrayList<>(); // 小题详情集合
    /**
     * Flat list of leaf entries: the children of each question, or a ChildEntity built from the
     * question itself when it has none. It is cleared and rebuilt on each statistics load and
     * passed to SelectSubjectDialog.
     */
    private List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity> childEntities = new ArrayList<>(); // 所有小题详情集合
    private LianxiDetailNetModel detailModel; // 所有数据集合

    /**
     * Read from the "have_stem" argument; 0 hides the analysis and add-lesson buttons, and
     * fillQuestionPage pushes nothing while it is still -1.
     */
    private int haveStem = -1; // 是否有分析
    private int type = 0; // 页面类型
    private int scoreType = -1; // 分数类型，1：得分率，其他：正确率
    private int answerShow = -1; // 答案是否公开
    /**
     * Toggled between 0 and 1 by the analysis button and passed to the page's parseAll function.
     */
    private int analysisExpanded = 0; // 是否展开分析按钮
    /**
     * Toggled between 0 and 1 by the error-student button and passed to the page's
     * paraseErrorStudent function.
     */
    private int errorStudentExpanded = 0; // 是否展开错误学生按钮
    /**
     * Set to 1 in fillQuestionPage when status is 3, or status is 2 with answers public; no shown
     * code sets it back to 0.
     */
    private int answerMode = 0; // 是否显示答案
    private String classGroupId; // 班级组id
    private String exerciseId; // 练习id
    private String classId; // 班级id
    private String gradeId; // 年级id
    private String courseId; // 课程id
    private String groupId; // 分组id
    private int status; // 练习状态
    /**
     * Uuid of the micro-lesson the user last picked, set by the single-item play row or by a list
     * item and read when the delete is confirmed.
     */
    private String weikeId;

    private final String topErrorUrl = "file:///android_asset/top_error.html";
    /**
     * Page loaded by initWebView; the fill, parseAll and paraseErrorStudent calls expect functions
     * defined by this page.
     */
    private final String practiceUrl = "file:///android_asset/PracticeDetails.html";

    /**
     * @param exerciseId   练习id
     * @param gradeId      年级id
     * @param classId      班级id
     * @param classGroupId 班级组id
     * @param courseId     课程id
     * @param groupId      分组id
     * @return 返回一个练习分析
     */
    public static LianxiFenxiFragment_ newInstance(String exerciseId, String gradeId, String classId, String classGroupId, String courseId, String groupId, int status, int isAnalysis, int scoreType, int answerShow, int type) {
        // Each key written here is read back in onActivityCreated; isAnalysis is stored under
        // "have_stem". The returned LianxiFenxiFragment_ is the AndroidAnnotations subclass, and
        // only that class injects the @ViewById fields and @Click bindings.
        Bundle bundle = new Bundle();
        bundle.putString("exercise_id", exerciseId);
        bundle.putString("group_id", groupId);
        bundle.putString("grade_id", gradeId);
        bundle.putString("class_id", classId);
        bundle.putString("class_group_id", classGroupId);
        bundle.putString("course_id", courseId);
        bundle.putInt("status", status);
        bundle.putInt("have_stem", isAnalysis);
        bundle.putInt("score_type", scoreType);
        bundle.putInt("answer_show", answerShow);
        bundle.putInt("type", type);
        LianxiFenxiFragment_ fragment = new LianxiFenxiFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so receiverEventBus gets events for the
        // whole fragment lifetime and not just while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here rather than in onCreate because the steps below also need the
        // injected views; the fragment must be created through newInstance so that getArguments
        // has these keys.
        classGroupId = getArguments().getString("class_group_id");
        exerciseId = getArguments().getString("exercise_id");
        classId = getArguments().getString("class_id");
        gradeId = getArguments().getString("grade_id");
        courseId = getArguments().getString("course_id");
        groupId = getArguments().getString("group_id");
        status = getArguments().getInt("status");
        type = getArguments().getInt("type");
        haveStem = getArguments().getInt("have_stem");
        scoreType = getArguments().getInt("score_type");
        answerShow = getArguments().getInt("answer_show");

        // groupId must be non-null here. When it equals "105", the class and class group ids are
        // dropped, so loadStatistics sends only grade_id and fillQuestionPage passes source 1.
        if (groupId.equals(105 + "")) {
            // 清空班级组和班级信息
            classId = null;
            classGroupId = null;
        }
        // The page starts loading before the statistics request; fill is only sent after both
        // network calls succeed, by which time the page is normally ready.
        initWebView();
        loadStatistics();
        // Sets the chart label and title from scoreType, status, type and answerShow, which were
        // read just above.
        onSelectChanged();
    }

    @Click({
            R.id.tv_check,
            R.id.tv_add_wike,
            R.id.tv_error_student,
            R.id.tv_jiexie,
            R.id.itv_filter_all,
            R.id.rl_cuowu
    })
    void onActionClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_wike:
                // Gets the current leaf list and detail map, both empty until the two data
                // requests have finished.
                SelectSubjectDialog.newInstance(childEntities, questionDetailMap, courseId, groupId, gradeId, classId, exerciseId).show(getChildFragmentManager(), "");
                break;
            case R.id.tv_check: {
                // Only the first non-empty scope id is added, in the order class group, class,
                // grade. For example, class group "7" with class "3" adds only class_group_id=7.
                String url = "http://b.school-portal.example/app/exercise/App_exercise_linechar/detail?exercise_id=" + exerciseId;
                if (!TextUtils.isEmpty(classGroupId)) { // 是否有班级组id
                    url = url + "&class_group_id=" + classGroupId;
                } else if (!TextUtils.isEmpty(classId)) { // 是否有班级id
                    url = url + "&class_id=" + classId;
                } else if (!TextUtils.isEmpty(gradeId)) { // 是否有年级id
                    url = url + "&grade_id=" + gradeId;
                }
                // scoreType is appended unchanged as is_score, the same value the line chart label
                // in onSelectChanged is based on.
                url = url + "&is_score=" + scoreType; // 是否有分数
                WebViewActivity_.intent(getActivity())
                        .extra("url", url)
                        .start();
            }
            break;
            // All ids go to the error statistics screen as they are, including nulls when group
            // "105" cleared them.
            case R.id.rl_cuowu: {
                //  跳转到错误统计页面
                WrongWebViewActivity_.intent(getActivity())
                        .extra("class_id", classId)
                        .extra("grade_id", gradeId)
                        .extra("class_group_id", classGroupId)
                        .extra("exercise_id", exerciseId)
                        .extra("score_type", scoreType)
                        .start();
            }
            break;
            // The flag flips between 0 and 1, the label names the next action, and the new flag is
            // sent to the page as paraseErrorStudent(0) or paraseErrorStudent(1).
            case R.id.tv_error_student:
                // 展开错误学生
                if (errorStudentExpanded == 1) {
                    errorStudentExpanded = 0;
                    errorStudentText.setText("展开错误学生");
                } else if (errorStudentExpanded == 0) {
                    errorStudentExpanded = 1;
                    errorStudentText.setText("收起错误学生");
                }
                webView.loadUrl("javascript:paraseErrorStudent(" + errorStudentExpanded + ")");
                break;
            // Same toggle pattern as the error-student button, sent as parseAll(0) or parseAll(1).
            case R.id.tv_jiexie:
                if (analysisExpanded == 1) {
                    analysisExpanded = 0;
                    analysisText.setText("展开分析");
                } else if (analysisExpanded == 0) {
                    analysisExpanded = 1;
                    analysisText.setText("收起分析");
                }
                webView.loadUrl("javascript:parseAll(" + analysisExpanded + ")");
                break;
        }
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        // The custom client keeps asset pages in this WebView, opens other links in a separate
        // screen, and reports load errors.
        ChartWebViewClient client = new ChartWebViewClient();
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(client);
        WebSettings settings = webView.getSettings();
        // JavaScript is required for the fill, parseAll and paraseErrorStudent calls and for the
        // page to reach this fragment's @JavascriptInterface methods.
        settings.setJavaScriptEnabled(true); // 支持JavaScript
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 禁止缓存
        // 添加JS接口
        webView.addJavascriptInterface(this, "AndroidWebView");
        // The interface is registered before the page loads, so the page's scripts can call
        // AndroidWebView.addWeike and AndroidWebView.weikePlay. loadUrl returns right away, so the
        // data is pushed later.
        webView.loadUrl(practiceUrl);
        // 根据Type控制是否显示错误学生、错误统计、练习分析、加入微课程按钮
        updateButtonVisibility();
    }

    /**
     * 根据页面类型和状态控制按钮显示
     */
    private void updateButtonVisibility() {
        // Visibility is only ever set to GONE here, so calling this method again never brings
        // these two buttons back.
        if (haveStem == 0) { // 无解析
            analysisText.setVisibility(View.GONE); // 解析按钮隐藏
            addWeikeText.setVisibility(View.GONE); // 加入微课程隐藏
        }

        // Status 1 hides all four controls whatever the type. Otherwise type 1 shows the
        // error-statistics and check rows for status 3, or for status 2 with answers public, and
        // hides them in other cases. Type 2 hides them for status 2, shows them for 3, and leaves
        // them unchanged for other statuses. Any other type changes nothing.
        if (status == 1) {
            errorStudentText.setVisibility(View.GONE);  // 错误学生隐藏
            wrongLayout.setVisibility(View.GONE);       // 错误统计隐藏
            checkLayout.setVisibility(View.GONE);       // 查看按钮隐藏
            filterLayout.setVisibility(View.GONE);      // 筛选隐藏
        } else {
            // 根据页面类型处理按钮显示
            switch (type) {
                case 1:
                    if (status == 2 && answerShow == 1) {
                        // 答案公开时显示按钮
                        wrongLayout.setVisibility(View.VISIBLE);
                        checkLayout.setVisibility(View.VISIBLE);
                    } else if (status == 3) {
                        wrongLayout.setVisibility(View.VISIBLE);
                        checkLayout.setVisibility(View.VISIBLE);
                    } else {
                        // 其他情况隐藏按钮
                        wrongLayout.setVisibility(View.GONE);
                        checkLayout.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (status == 2) {
                        wrongLayout.setVisibility(View.GONE);
                        checkLayout.setVisibility(View.GONE);
                    } else if (status == 3) {
                        wrongLayout.setVisibility(View.VISIBLE);
                        checkLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onLazyLoad() {
        // Sends the same statistics request as onActivityCreated, which rebuilds the uuid list and
        // refills the page.
        loadStatistics();
    }

    @Override
    protected void onLazyResume() {

    }

    @Override
    protected void onLazyPause() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Setting the field to null makes the null check in fillQuestionPage skip a fill that
        // arrives after the view is gone.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    private class ChartWebViewClient extends WebViewClient {
        /**
         * Built when the client is constructed, so the client must be created while the fragment
         * has an activity; initWebView runs from onActivityCreated.
         */
        AlertDialog errorDialog = new AlertDialog.Builder(LianxiFenxiFragment.this.getActivity()).setTitle("加载失败").create();

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isAssetUrl(url)) {
                view.loadUrl(url);
            } else if (!TextUtils.isEmpty(url)) {
                // 非本地页面在独立的WebView页面中打开
                WebViewActivity_.intent(getActivity())
                        .extra("url", url)
                        .start();
            }
            return true;
        }

        private boolean isAssetUrl(String url) {
            // Requires the asset prefix and rejects any URL containing "..", so a path cannot step
            // out of the asset folder and still be loaded in this view.
            return url != null && url.startsWith("file:///android_asset/") && !url.contains("..");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Any resource error hides the progress indicator; the isShowing check stops repeated
            // errors from stacking the same dialog.
            LianxiFenxiFragment.this.dismissProgress();
            if (!errorDialog.isShowing()) {
                errorDialog.show();
            }
        }
    }

    private void loadStatistics() {
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequestNoConvert(this.getActivity(), "28/", "exercise_new/question_statistics");
        // With no class and no class group selected the request is scoped by grade only. Otherwise
        // class group wins over class; for example, class "" and class group "12" sends
        // class_group_id=12.
        if(TextUtils.isEmpty(classId)&&TextUtils.isEmpty(classGroupId)){
            builder.addParams("grade_id", gradeId);
        }else{
            if (!TextUtils.isEmpty(classGroupId)) {// 是否有班级组id
                builder.addParams("class_group_id", classGroupId);
            } else if (!TextUtils.isEmpty(classId)) {// 是否有班级id
                builder.addParams("class_id", classId);
            }
        }

           builder.with(this).tag(this + "1")// 统计列表请求
                        .addHeader("k12av", "1.1")
                        .addParams("exercise_id", exerciseId + "")
                           .build().execute(new NormalCallBack<BaseModel<LianxiDetailNetModel>>() {
                       @Override
                       public void onSuccess(BaseModel<LianxiDetailNetModel> response) {
                           handleStatistics(response);
                       }

                       @Override
                       public void onAfter() {
                           super.onAfter();
                       }

                       @Override
                       public void onFail(ws_ret wsRet) {
                           showSnackbar(checkText, wsRet.getMsg());
                       }

                       public void handleStatistics(BaseModel<LianxiDetailNetModel> statusListModelBaseModel) {
                           // Rebuilds the flat state from scratch: the uuid string is reset and
                           // the leaf list is cleared, so a reload does not duplicate entries.
                           detailModel = statusListModelBaseModel.getData();
                           uuidsParam = "";
                           if (childEntities != null && childEntities.size() > 0) {
                               childEntities.clear();
                           }

                           // Walks question groups, then their questions. Each question uuid is
                           // added, followed by its children's uuids. For one group with A
                           // (children B, C) and D (no children), uuidsParam becomes "A,B,C,D,"
                           // and childEntities becomes [B, C, entry built from D].
                           for (int index = 0; index < detailModel.getQuestion().size(); ++index) {
                               for (int i = 0; i < detailModel.getQuestion().get(index).getList().size(); ++i) {
                                   uuidsParam = uuidsParam + detailModel.getQuestion().get(index).getList().get(i).getUuid() + ",";
                                   LianxiDetailNetModel.QuestionEntity.ListEntity listEntity = detailModel.getQuestion().get(index).getList().get(i);
                                   if(listEntity.getChild().size()>0){
                                       for(LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity childEntity:listEntity.getChild()){
                                           childEntities.add(childEntity);
                                           uuidsParam = uuidsParam + childEntity.getUuid() + ",";
                                       }
                                   }else{
                                       // A question without sub-questions is wrapped as a single
                                       // ChildEntity from its number, accuracy, weike, uuid and
                                       // multiple, so the dialog can treat every question the same
                                       // way.
                                       childEntities.add(new LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity(listEntity.getNumber(),
                                               listEntity.getAccuracy(), listEntity.getWeike(), listEntity.getUuid(), listEntity.getMultiple()));
                                   }
                               }
                           }
                           // Drops the trailing comma; for an empty result the string stays "" and
                           // the details request is still sent.
                           if (uuidsParam.length() > 0) {
                               uuidsParam = uuidsParam.substring(0, uuidsParam.length() - 1).trim();
                           }
                           // The details request is chained here, so the page is filled only after
                           // statistics succeed and detailModel is set.
                           loadQuestionDetails();
                       }

                       @Override
                       public void onNoData(ws_ret wsRet) {
                           super.onNoData(wsRet);
                           showSnackbar(checkText, "分析暂无数据");
                       }
               });

    }

    /**
     * scoreType 1 selects the score-rate chart label; every other value, including -1, selects the
     * correct-rate label.
     */
    public void onSelectChanged() {
        if (scoreType == 1) {
            rightStateText.setText("小题得分率折线图");
        } else {
            rightStateText.setText("小题正确率折线图");
        }

        // 根据状态和类型设置标题
        switch (status) {
            case 1:
                titleText.setText("练习题目");
                break;
            case 2:
                titleText.setText("练习题目");
                if (type == 1) {
                    if (answerShow == 1) {
                        // 答案已公开
                        titleText.setText("练习分析");
                    } else {
                        // 答案未公开
                        titleText.setText("练习题目");
                    }
                } else {
                    // 其他情况
                    titleText.setText("练习题目");
                }
                break;
        }
    }

    /*每一道题的小题详情*/
    private void loadQuestionDetails() {
        // Sends every collected uuid, both questions and sub-questions, in one request so the
        // details arrive in a single response.
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "13/", "question/public/question_details")
                .addHeader("k12av", "1.1")
                .addParams("uuids", uuidsParam)
                .build().execute(new NormalCallBack<BaseModel<DaoxueDetailDetailsModel>>() {
            @Override
            public void onSuccess(BaseModel<DaoxueDetailDetailsModel> response) {
                handleDetails(response);
            }

            @Override
            public void onFail(ws_ret wsRet) {
                showSnackbar(checkText, wsRet.getMsg());
            }

            public void handleDetails(BaseModel<DaoxueDetailDetailsModel> mode) {
                // Each detail is stored under its uuid, so the page and the add-lesson dialog can
                // look up a question's detail by uuid.
                for (DaoxueDetailDetailsModel.ListEntity entity : mode.getData().getList()) {
                    questionDetailMap.put(entity.getUuid(), entity);
                }
                Gson gson = new GsonBuilder().create();
                // Serializing a Map gives a JSON object keyed by uuid, and the question list gives
                // a JSON array; both become raw JavaScript literals in the fill call.
                detailsJson = gson.toJson(questionDetailMap);
                questionsJson = gson.toJson(detailModel.getQuestion());
                AppLogger.logDebug("question:" + questionsJson);
                fillQuestionPage();
            }

            @Override
            public void onNoData(ws_ret wsRet) {
                super.onNoData(wsRet);
                showSnackbar(webView, wsRet.getMsg());
            }
        });
    }

    @JavascriptInterface
    public void addWeike() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SelectSubjectDialog.newInstance(childEntities, questionDetailMap, courseId, groupId, gradeId, classId, exerciseId).show(getChildFragmentManager(), "");
            }
        });
    }

    private List<WeiKeListModel.ListBean> weikeList = new ArrayList<>(); // 微课程列表

    @JavascriptInterface // 微课程播放
    public void weikePlay(String uuid) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadWeikeList(uuid);
            }
        });
    }

    /**
     * 加载微课程列表
     */
    private void loadWeikeList(String uuid) {

        // The waiting indicator shown here is closed in onAfter, whether the request succeeds or
        // fails.
        showWaiting();

        RequestFactory.createRoutedRequestNoConvert(getActivity(), "28/", "weike_new/list_question")
                .addHeader("k12av", "1.1")
                .addParams("uuid", uuid)
                .build().execute(new NormalCallBack<BaseModel<WeiKeListModel>>() {
            @Override
            public void onSuccess(BaseModel<WeiKeListModel> response) {
                handleWeikeList(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                dismissProgress();
            }

            @Override
            public void onFail(ws_ret wsRet) {
                showSnackbar(webView, "获取微课程失败");
            }

            @Override
            public void onNoData(ws_ret wsRet) {
                showSnackbar(webView, "暂无微课程");
            }

            public void handleWeikeList(BaseModel<WeiKeListModel> weiKeListModelBaseModel) {
                // A null response or a null list shows the empty message. Otherwise weikeList,
                // which the popup adapter also reads, is refilled in place and the popup opens
                // only when the list has at least one entry.
                if (weiKeListModelBaseModel == null || weiKeListModelBaseModel.getData().getList() == null) {
                    showSnackbar(webView, "暂无微课程");
                } else {
                    // 清空列表并添加
                    if (!weikeList.isEmpty()) {
                        weikeList.clear();
                    }
                    weikeList.addAll(weiKeListModelBaseModel.getData().getList());
                    if (!weikeList.isEmpty()) {
                        onFirstHidden(); // 显示微课程
                    } else {
                        showSnackbar(webView, "暂无微课程");
                    }
                }
            }
        });
    }

    private Dialog weikePopup; // 微课程弹窗

    /**
     * Builds a new bottom dialog each time it is called. With one lesson it shows that lesson's
     * title plus play and optional delete rows. With two or more it shows a list sized 90dp for
     * two items and 135dp for three or more.
     */
    public void onFirstHidden() {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.pop_weike_play_buttom, null);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.rlvWeikeList);
        TextView title = (TextView) contentView.findViewById(R.id.tvWeikeTitle);
        LinearLayout playLayout = (LinearLayout) contentView.findViewById(R.id.ll_weike_play);
        LinearLayout delLayout = (LinearLayout) contentView.findViewById(R.id.ll_weike_delete);
        TextView cancelBtn = (TextView) contentView.findViewById(R.id.tvWeikeCancel);
        weikePopup = new Dialog(getActivity(), R.style.dialog);
        cancelBtn.setClickable(true);
        weikePopup.setContentView(contentView);
        weikePopup.setCancelable(true);
        weikePopup.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        weikePopup.getWindow().setGravity(Gravity.BOTTOM);
        // 根据微课程数据设置不同的UI状态
        if (weikeList.size() == 1) {
            // Keeps only the text before the first space of the created value to show as the date.
            String date = weikeList.get(0).getCreated().split(" ")[0];
            title.setText(weikeList.get(0).getTeacher_name() + " " + date + " " + weikeList.get(0).getPlay_count() + "次播放");
            // Stored here so both the play row and the delete confirmation use this lesson's uuid.
            weikeId = weikeList.get(0).getUuid();
            recyclerView.setVisibility(View.GONE);
            playLayout.setVisibility(View.VISIBLE);
            playLayout.setClickable(true);
            playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWeikePopup();
                    // 播放微课程,分情况
                    if (weikeList.get(0).getSource() == 0) {
                        WeiKePlayActivity_.getIntentBuilder(getActivity()).extra("weike_id", weikeId).start();
                    } else {
                        playWeike(weikeId);
                    }
                }
            });
            // 判断是否可以删除微课程
            if (weikeList.get(0).getPower() == 1) {
                //删除
                delLayout.setVisibility(View.VISIBLE);
                delLayout.setClickable(true);
                delLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissWeikePopup();
                        confirmDeleteWeike();
                    }
                });
            } else {
                // 隐藏删除
                delLayout.setVisibility(View.GONE);
                delLayout.setClickable(false);
            }
        } else {
            // 多个微课程的默认设置
            title.setText("选择微课程");
            recyclerView.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.GONE);
            delLayout.setVisibility(View.GONE);
            playLayout.setClickable(false);
            // Clears the listeners too, because list mode uses the per-item title and delete
            // controls instead of these rows.
            playLayout.setOnClickListener((View.OnClickListener) null);
            delLayout.setClickable(false);
            delLayout.setOnClickListener((View.OnClickListener) null);
            // 配置微课程列表适配器
            setupWeikeAdapter(recyclerView);
            // 动态计算RecyclerView高度
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (weikeList.size() == 2) {
                linearParams.height = Utils.dpToPx(getActivity(), 90);
            } else {
                linearParams.height = Utils.dpToPx(getActivity(), 135);
            }
            recyclerView.setLayoutParams(linearParams);
        }

        // The cancel listener is attached after show; the dialog can also be closed by back or an
        // outside tap because it is cancelable.
        weikePopup.show();
        // 取消按钮点击事件
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWeikePopup();
            }
        });
    }

    /**
     * 设置微课程列表
     */
    private void setupWeikeAdapter(RecyclerView recyclerView) {
        // Reads weikeList by position, so the adapter always shows the list as it was last
        // refilled by handleWeikeList.
        NormalAdapter dialogAdapter = new NormalAdapter(weikeList, R.layout.item_dialog_weike) {
            @Override
            protected void bindItem(BaseViewHolder viewHolder, int position) {
                // 初始化视图
                TextView title = (TextView) viewHolder.getView(R.id.tvWeiKeItemTitle);
                TextView delete = (TextView) viewHolder.getView(R.id.tvWeikeItemDelete);
                // 获取当前微课程项并设置数据
                WeiKeListModel.ListBean item = weikeList.get(position);
                if (item == null) {
                    return;
                }
                // 设置标题内容：教师名称 + 日期 + 播放次数
                String date = item.getCreated().split(" ")[0];
                title.setText(item.getTeacher_name() + " " + date + " " + item.getPlay_count() + "次播放");
                // 配置删除功能
                if (item.getPower() == 1) {
                    // 显示删除按钮并设置点击事件
                    delete.setVisibility(View.VISIBLE);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissWeikePopup();
                            // weikeId is set before confirmation because the delete dialog reads
                            // the field when its button is pressed.
                            weikeId = item.getUuid();
                            confirmDeleteWeike();
                        }
                    });
                } else {
                    delete.setVisibility(View.GONE);
                }
                // 配置播放功能 - 设置标题点击播放
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 关闭弹窗
                        dismissWeikePopup();
                        // 获取选中的微课程ID
                        weikeId = item.getUuid();
                        // 根据微课程来源选择播放方式
                        if (item.getSource() == 0) {
                            WeiKePlayActivity_.getIntentBuilder(getActivity()).extra("weike_id", weikeId).start();
                        } else {
                            // 获取详情后播放
                            playWeike(weikeId);
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(dialogAdapter);

        // 设置布局管理器为垂直线性布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        // Auto-measure lets the fixed-height list measure its rows under the layout params set in
        // onFirstHidden.
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // 设置固定尺寸优化性能
        recyclerView.setHasFixedSize(true);
    }

    /**
     * 关闭微课程弹窗
     */
    private void dismissWeikePopup() {
        // Checks both null and showing, so the click paths can call it before a popup exists or
        // after it has closed.
        if (weikePopup != null && weikePopup.isShowing()) {
            weikePopup.dismiss();
        }
    }

    /**
     * 确认删除微课程
     */
    private void confirmDeleteWeike() {
        // The positive button reads weikeId when it is pressed, not when the dialog is built.
        deleteDialog = MessageDialog.builder(getActivity())
                .setMessage("你确定要删除该微课程吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteWeike(weikeId);
                        deleteDialog.getDialog().dismiss();
                    }
                })
                .setNegativeButton("取消")
                .create();
        deleteDialog.show();
    }

    /**
     * 播放微课程
     *
     * @param uuid 微课程id
     */
    private void playWeike(String uuid) {
        // Fetches the lesson's details, whose source field decides which screen plays it.
        loadWeikeDetail(uuid);
    }

    /**
     * 删除微课程
     *
     * @param uuid 微课程id
     */
    private void deleteWeike(String uuid) {
        // The progress message shown here is closed in onAfter whatever the result. This request
        // uses createRoutedRequest with a plain ws_ret callback instead of the NoConvert model
        // form.
        showProgressMessage("提交中...");
        RequestFactory.createRoutedRequest(getActivity(), "28/", "weike_new/del")
                .addHeader("k12av", "1.1")
                .addParams("uuid", uuid)
                .build().execute(new NormalCallBack<ws_ret>() {
            @Override
            public void onSuccess(ws_ret response) {
                handleDeleteResult(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                dismissProgress();
            }

            @Override
            public void onFail(ws_ret wsRet) {
                showSnackbar(webView, wsRet.getMsg());
            }

            public void handleDeleteResult(ws_ret ws) {
            }
        });
    }

    /**
     * 接收EventBus事件 - 处理不同类型的事件通知
     *
     * @param message 事件消息对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        // Runs on the main thread because of ThreadMode.MAIN, so it can reload and change views
        // directly.
        int eventCode = message.getCode();
        if (eventCode == 115) {
            // 班级/班级组选择器改变事件
            classGroupId = "";
            classId = "";

            // 获取选择的班级信息
            Bundle bundle = message.getBundle();
            objectModel = (ObjectListModel) bundle.getSerializable("object_model");

            // 根据选择结果设置相应的ID
            if (objectModel.getClass_group_id() != -1) {
                classGroupId = objectModel.getClass_group_id() + "";
            }
            if (objectModel.getClass_id() != -1) {
                classId = objectModel.getClass_id() + "";
            }
            // 重新加载统计数据并更新按钮可见性
            loadStatistics();
            // Reapplies the visibility rules, which depend only on haveStem, status, type and
            // answerShow; none of them changes here.
            updateButtonVisibility();
        } else if (eventCode == 119) {
            // 班级组改变事件
            if (!message.getBundle().getString("class_group_id").equals(classGroupId)) {
                classGroupId = message.getBundle().getString("class_group_id");
                loadStatistics();
            }
        } else if (eventCode == 100000) {
            // 刷新数据事件
            loadStatistics();
        }
    }

    /**
     * 获取微课程详情
     *
     * @param weikeUid 微课程UUID
     */
    private void loadWeikeDetail(String weikeUid) {
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "28/", "weike_new/details")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("uuid", weikeUid)
                .build().execute(new NormalCallBack<BaseModel<WeiKeiDetailResponseModel>>() {
            @Override
            public void onSuccess(BaseModel<WeiKeiDetailResponseModel> response) {
                handleWeikeDetail(response);
            }

            @Override
            public void onFail(ws_ret wsRet) {
                showSnackbar(webView, wsRet.getMsg());
            }

            public void handleWeikeDetail(BaseModel<WeiKeiDetailResponseModel> responseModel) {
                // Source 0 opens the standard player with the uuid. Source 1 opens the local
                // player with the address base, a "/" and the local key joined together. Any other
                // source opens the lesson's file URL in a web page.
                if (responseModel.getData().getSource() == 0) {
                    // 使用WeiKePlayActivity播放
                    WeiKePlayActivity_.getIntentBuilder(getActivity()).extra("weike_id", weikeUid).start();
                } else if (responseModel.getData().getSource() == 1) {
                    // 加载本地文件
                    String localUrl = Utils.getAddressBase(getActivity()) + "/" + responseModel.getData().getLocal_key();
                    WeiKePlayLocalActivity_.getIntentBuilder(getActivity()).extra("url", localUrl).start();
                } else {
                    // 使用WebView打开文件链接
                    WebViewActivity_.intent(getActivity()).extra("url", responseModel.getData().getFile_url()).start();
                }
            }
        });
    }

    /**
     * 填充问题页面数据到WebView
     */
    private void fillQuestionPage() {
        // The login user is read from preferences; its file value is quoted as a string argument
        // of fill.
        User userInfo = (User) PrefsUtils.getObject(getActivity(), "Login_Info");
        // Source 1 means grade scope (no class and no class group), 0 means class or class group
        // scope.
        int source = TextUtils.isEmpty(classId) && TextUtils.isEmpty(classGroupId) ? 1 : 0;
        // && binds tighter than ||, so this reads as status 3, or status 2 with answers public.
        if (status == 3 || status == 2 && answerShow == 1) {
            answerMode = 1;
        }
        // Fills only after haveStem is set and both JSON strings exist; webView is null once
        // onDestroyView has run.
        if (haveStem != -1 && !TextUtils.isEmpty(questionsJson) && !TextUtils.isEmpty(detailsJson)) {
            if (webView != null) {
                webView.loadUrl(("javascript:fill(" + questionsJson + "," + detailsJson + ",'" + userInfo.getFile() + "'," + source + "," + haveStem + "," + status + "," + scoreType + "," + answerMode + ")").replace("%", "\\u0025"));
            }
        }
    }
}
