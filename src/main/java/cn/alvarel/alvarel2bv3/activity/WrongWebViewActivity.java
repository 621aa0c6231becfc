/*
 * Shows per-question error statistics for one exercise inside a WebView page loaded from the app's
 * assets. After the page starts loading, three requests run in a chain. question_statistics
 * gathers the questions and their uuids; question_details fetches details for those uuids; and,
 * only when a class or class group is given, error_top fetches the class list. Each stage stores
 * its result as JSON in a field, and fillWebPage passes these to the page's fillDomain and then
 * fillGrade or fillClass. The intent's class_group_id, class_id or grade_id decides both the
 * request scope and which page function runs.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DaoxueDetailDetailsModel;
import cn.alvarel.alvarel2bv3.response.LianxiDetailNetModel;
import cn.alvarel.alvarel2bv3.response.LianxiDetailTopNetModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.User;
import cn.alvarel.alvarel2bv3.utils.PrefsUtils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wrong_webview)
public class WrongWebViewActivity extends BaseActivity {


    /**
     * Local asset page that defines the fillDomain, fillGrade and fillClass functions called from
     * fillWebPage.
     */
    private final String errorPageUrl = "file:///android_asset/top_error.html";

    @ViewById(R.id.webview)
    WebView webView;

    @ViewById(R.id.webview_close_btn)
    TextView closeButton;

    @ViewById(R.id.topbar_center_title)
    TextView titleView;

    protected String title = "";

    /**
     * Scope ids from the intent: a class group takes precedence over a class, and when both are
     * empty the grade applies. scoreType defaults to 0 and is passed as the last argument to
     * fillGrade or fillClass.
     */
    private String gradeId;
    private String classId = "";
    private String classGroupId;
    private String exerciseId;
    private int scoreType;

    private LianxiDetailTopNetModel topModel;
    private LianxiDetailNetModel detailModel;
    /**
     * Comma-joined uuids of every question and sub-question. handleStatistics builds it, and it is
     * sent as the single uuids parameter of question_details.
     */
    private String uuids = "";
    /**
     * Question details keyed by uuid; a repeated uuid keeps the last entry received.
     */
    private Map<String, DaoxueDetailDetailsModel.ListEntity> detailMap = new HashMap<>();

    /**
     * Holds only items whose uuid appears in the first order list, sorted into that list's order;
     * its JSON becomes gradeJson. allItems instead receives every leaf item, whether ordered or
     * not.
     */
    List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity> orderedItems = new ArrayList<>();
    private List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity> allItems = new ArrayList<>();


    /**
     * Page arguments, each filled by one stage of the request chain. classListJson is set only on
     * the class or group path.
     */
    private String classListJson;
    private String gradeJson;
    private String detailsJson;

    @AfterViews
    void setup() {
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setClickable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // The web view must exist before any data arrives, and the extras must be read before
        // loadStatistics because they choose its parameters.
        initWebView();
        readIntentExtras();
        loadStatistics();
    }

    protected void readIntentExtras() {
        Intent intent = getIntent();
        gradeId = intent.getStringExtra("grade_id");
        classId = intent.getStringExtra("class_id");
        classGroupId = intent.getStringExtra("class_group_id");
        exerciseId = intent.getStringExtra("exercise_id");
        scoreType = intent.getIntExtra("score_type",0);
        title = intent.getStringExtra("title");
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        ErrorPageClient errorPageClient = new ErrorPageClient();

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(errorPageClient);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Disables cache use, so the page and its resources are fetched fresh each time instead of
        // being served from cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Makes this activity reachable from the page's scripts under the name AndroidWebView.
        webView.addJavascriptInterface(this, "AndroidWebView");
        webView.loadUrl(errorPageUrl);
    }

    private void loadTopErrorData() {

        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequestNoConvert(this, "28/", "exercise_new/error_top");

        // A group id wins over a class id. loadPageData calls this only when at least one of them
        // is set.
        if(TextUtils.isEmpty(classGroupId)){
            if(!TextUtils.isEmpty(classId)){
                builder.addParams("class_id",classId);
            }
        }else{
            builder.addParams("class_group_id",classGroupId);
        }
        builder.with(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", "" + exerciseId)
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiDetailTopNetModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiDetailTopNetModel> response) {
                        handleTopData(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onFail(ws_ret err_response) {
                        // A failure only shows the message; fillWebPage is not reached, so the
                        // page stays unfilled.
                        showMessage(webView, err_response.getMsg());
                    }

                    public void onNoData(ws_ret err_response) {
                        super.onNoData(err_response);
                        showMessage(webView, err_response.getMsg());
                        // With no data, classListJson is cleared and the page is not filled.
                        classListJson = "";
                    }

                    public void handleTopData(BaseModel<LianxiDetailTopNetModel> response) {
                        topModel = response.getData();
                        // The class list becomes the first argument of fillClass.
                        classListJson = new GsonBuilder().create().toJson(topModel.getList());
                        fillWebPage();
                    }
                });
    }

    private void loadStatistics(){
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequestNoConvert(this,"28/", "exercise_new/question_statistics");
        // Same precedence as error_top, plus a grade fallback. For example, class_group_id g1 with
        // class_id c1 sends only class_group_id=g1, while two empty ids send grade_id.
        if(TextUtils.isEmpty(classId) && TextUtils.isEmpty(classGroupId)){
            builder.addParams("grade_id",gradeId);
        }else if(!TextUtils.isEmpty(classGroupId)) {
            builder.addParams("class_group_id", classGroupId);
        }else if(!TextUtils.isEmpty(classId)){
            builder.addParams("class_id",classId);
        }
        builder.with(this)
                .tag(this + "1")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", "" + exerciseId)
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiDetailNetModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiDetailNetModel> response) {
                        handleStatistics(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onFail(ws_ret err_response) {

                    }

                    public void onNoData(ws_ret err_response) {
                        super.onNoData(err_response);
                    }

                    public void handleStatistics(final BaseModel<LianxiDetailNetModel> response) {
                        detailModel = response.getData();
                        uuids = "";

                        // Walks every question group and every entry in it. A parent P with
                        // children c1 and c2 adds "P,c1,c2," to uuids and puts c1 and c2 into
                        // allItems. An entry without children is wrapped as a single ChildEntity
                        // instead.
                        for (int i = 0; i < detailModel.getQuestion().size(); i++) {
                            for (int j = 0; j < detailModel.getQuestion().get(i).getList().size(); j++) {
                                uuids += detailModel.getQuestion().get(i).getList().get(j).getUuid() + ",";
                                LianxiDetailNetModel.QuestionEntity.ListEntity model = detailModel.getQuestion().get(i).getList().get(j);
                                if (model.getChild().size() > 0) {
                                    for (LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity entity : model.getChild()) {
                                        allItems.add(entity);
                                        uuids += entity.getUuid() + ",";
                                        // Only the first order list is consulted. A child is added
                                        // to orderedItems on its first uuid match, so a child
                                        // absent from that list appears only in allItems.
                                        if (detailModel.getOrder() != null && detailModel.getOrder().size() > 0) {
                                            for (String id : detailModel.getOrder().get(0)) {
                                                if (entity.getUuid().equals(id)) {
                                                    orderedItems.add(entity);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (detailModel.getOrder() != null && detailModel.getOrder().size() > 0) {
                                        for (String id : detailModel.getOrder().get(0)) {
                                            if (detailModel.getQuestion().get(i).getList().get(j).getUuid().equals(id)) {
                                                // The copy for orderedItems also carries the details
                                                // and scoring, which the page receives through
                                                // gradeJson; the copy for allItems omits them.
                                                orderedItems.add(new LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity(model.getNumber(), model.getAccuracy(), model.getWeike(), model.getUuid(), model.getMultiple(), model.getDetails(), model.getScoring()));
                                                break;
                                            }
                                        }
                                    }
                                    allItems.add(new LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity(model.getNumber(), model.getAccuracy(), model.getWeike(), model.getUuid(), model.getMultiple()));
                                }
                            }
                        }
                        // Sorts by each item's index in the first order list. With order
                        // ["b","a"], items a and b get positions 1 and 0, so b comes first. Every
                        // item here came from that list, so no index is -1.
                        Collections.sort(orderedItems, new Comparator<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity>() {
                            @Override
                            public int compare(LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity o1, LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity o2) {
                                return compareChildren(o1, o2);
                            }

                            public int compareChildren(LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity o1, LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity o2) {
                                int pos1 = detailModel.getOrder().get(0).indexOf(o1.getUuid());
                                int pos2 = detailModel.getOrder().get(0).indexOf(o2.getUuid());
                                return pos1 - pos2;
                            }
                        });
                        if (uuids.length() > 0) {
                            // Drops the trailing comma, for example "P,c1,c2," becomes "P,c1,c2".
                            // An empty string stays empty.
                            uuids = uuids.substring(0, uuids.length() - 1).trim();
                        }
                        gradeJson = new GsonBuilder().create().toJson(orderedItems);

                        loadQuestionDetails();
                    }
                });
    }

    private void loadQuestionDetails(){
        RequestFactory.createRoutedRequestNoConvert(this, "13/", "question/public/question_details")
                .addHeader("k12av", "1.1")
                .addParams("uuids", uuids)
                .build()
                .execute(new NormalCallBack<BaseModel<DaoxueDetailDetailsModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DaoxueDetailDetailsModel> response) {
                        handleQuestionDetails(response);
                    }

                    public void handleQuestionDetails(BaseModel<DaoxueDetailDetailsModel> response) {
                        for (DaoxueDetailDetailsModel.ListEntity entity : response.getData().getList()) {
                            detailMap.put(entity.getUuid(), entity);
                        }
                        // Serialized as a JSON object keyed by uuid, which is the shared second
                        // argument of fillGrade and fillClass.
                        detailsJson = new GsonBuilder().create().toJson(detailMap);

                        loadPageData();
                    }

                    @Override
                    public void onFail(ws_ret err_response) {
                    }

                    @Override
                    public void onNoData(ws_ret err_response) {
                        super.onNoData(err_response);
                        showMessage(webView, err_response.getMsg());
                    }

                });
    }
    private void loadPageData(){
        // The grade scope needs no class list, so the page is filled at once; otherwise error_top
        // must return before filling.
        if(TextUtils.isEmpty(classId) && TextUtils.isEmpty(classGroupId)){
            fillWebPage();
        }else{
            loadTopErrorData();
        }
    }

    private void fillWebPage() {
        // Reads the logged-in user stored under "Login_Info"; its file value goes to fillDomain
        // before the data call.
        User user = (User) PrefsUtils.getObject(this, "Login_Info");


        webView.loadUrl("javascript:fillDomain('" + user.getFile() + "')");
        if(TextUtils.isEmpty(classId) && TextUtils.isEmpty(classGroupId)){
            webView.loadUrl(("javascript:fillGrade(" + gradeJson + "," + detailsJson + "," + scoreType +")").replace("%", "\\u0025"));
        }else{
            webView.loadUrl(("javascript:fillClass(" + classListJson + "," + detailsJson + "," + scoreType +")").replace("%", "\\u0025"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks back through the web history and leaves the activity only when
        // none remains; onBackPressed applies the same rule.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Releases the WebView's resources, and clearing the field stops later code in this
            // activity from reusing the destroyed view.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private class ErrorPageClient extends WebViewClient {


        /**
         * One dialog is created with the client and reused, so repeated load errors never stack
         * dialogs.
         */
        AlertDialog errorDialog = new AlertDialog.Builder(WrongWebViewActivity.this).setTitle("加载失败").create();

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in this same WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Clears any loading indicator and shows the failure dialog unless it is already
            // visible.
            hideLoading();
            if (!errorDialog.isShowing()) {
                errorDialog.show();
            }
        }

    }

}
