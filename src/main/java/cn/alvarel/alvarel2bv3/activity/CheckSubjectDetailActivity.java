/*
 * Shows one question. It reads a number and a uuid from the launching Intent and fetches that
 * question's details, then either shows an empty-state text or renders the question in a WebView.
 * Rendering happens in two phases: a bundled HTML page loads first, and only when that load
 * finishes does fillQuestion call the page's fill function. That call passes the number, the
 * question as JSON and the logged-in user's file value. questionJson is the state shared between
 * the request callback and the WebView client.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.jiang.com.library.ws_ret;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.User;
import cn.alvarel.alvarel2bv3.utils.PrefsUtils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_check_subject_detail)
public class CheckSubjectDetailActivity extends BaseActivity
{
    @ViewById(R.id.web_view)
    WebView webView;

    @ViewById(R.id.tv_null_data)
    TextView emptyText;
    /**
     * onPageFinished compares against this exact string to decide when to fill the page.
     */
    private final String pageUrl = "file:///android_asset/PracticeQuestion.html";

    private String questionJson;
    private String questionUuid;
    private String questionNumber;

    @AfterViews
    public void initViews()
    {
        setCenterTitle("查看题目");

        // number is not sent to the server; it is used only later as the first fill argument.
        questionNumber = getIntent().getStringExtra("number");
        questionUuid = getIntent().getStringExtra("uuid");
        loadQuestionDetails();
    }

    /**
     * Called only after questionJson has been set, because the finished-page callback reads it.
     * JavaScript is enabled so that the javascript: URL in fillQuestion can run.
     */
    private void loadQuestionPage()
    {
        WebChromeClient wcc = new WebChromeClient();
        webView.setWebChromeClient(wcc);
        CheckSubjectWebViewClient webViewClient = new CheckSubjectWebViewClient();
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(pageUrl);
    }

    private void fillQuestion()
    {
        // Reads the saved login object, whose file value becomes the third fill argument.
        User user = (User) PrefsUtils.getObject(this, "Login_Info");
        if (!TextUtils.isEmpty(questionJson))
        {
            webView.loadUrl("javascript:fill(" + toJsNumber(questionNumber) + "," + questionJson.replace("%", "\\u0025") + "," + toJsString(user.getFile()) + ")");
        }
    }

    /**
     * Numeric text becomes a bare JSON number, so " 12 " gives 12 and "3.50" stays 3.50 because
     * BigDecimal keeps its scale. Unparseable text such as "A1" falls back to toJsString and gives
     * "\"A1\"", and null also falls back there.
     */
    private static String toJsNumber(String value)
    {
        if (value != null)
        {
            try
            {
                return new Gson().toJson(new BigDecimal(value.trim()));
            } catch (NumberFormatException ignored)
            {
            }
        }
        return toJsString(value);
    }

    /**
     * Gson quotes and escapes the value into a valid JS string literal, and a null value becomes
     * the bare literal null.
     */
    private static String toJsString(String value)
    {
        return new Gson().toJson(value).replace("%", "\\u0025");
    }

    private void loadQuestionDetails()
    {
        // Uses the no-convert request variant with only a version header; no login token is sent.
        RequestFactory.createRoutedRequestNoConvert(this, "13/", "question/public/question_details")
                .addHeader("k12av", "1.1")
                .addParams("uuids", questionUuid)
                .build()
                .execute(new NormalCallBack<BaseModel<DaoxueDetailDetailsModel>>()
                {
                    @Override
                    public void onSuccess(BaseModel<DaoxueDetailDetailsModel> model)
                    {
                        onDetailsLoaded(model);
                    }

                    @Override
                    public void onFail(ws_ret wsRet)
                    {
                        showMessage(webView, wsRet.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret wsRet)
                    {
                        super.onNoData(wsRet);
                        showMessage(webView, wsRet.getMsg());
                    }

                    public void onDetailsLoaded(BaseModel<DaoxueDetailDetailsModel> model)
                    {
                        // Only the first entry of the list is shown.
                        DaoxueDetailDetailsModel detailData = model.getData();
                        DaoxueDetailDetailsModel.ListEntity question = detailData.getList().get(0);
                        // A question counts as empty only when title, title_key, parse and
                        // parse_key are all empty. In that case the WebView is hidden in favour of
                        // the empty-state text and no page is loaded.
                        if (TextUtils.isEmpty(question.getParse()) && TextUtils.isEmpty(question.getParse_key())
                                && TextUtils.isEmpty(question.getTitle()) && TextUtils.isEmpty(question.getTitle_key()))
                        {
                            emptyText.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                        } else
                        {
                            Gson gson = new GsonBuilder().create();
                            // The whole entry is serialized before the page load starts, and fill
                            // runs later from onPageFinished.
                            questionJson = gson.toJson(question);
                            loadQuestionPage();
                        }
                    }
                });
    }

    /**
     * Keeps navigation inside the WebView and triggers fillQuestion when the question page
     * finishes loading.
     */
    private class CheckSubjectWebViewClient extends WebViewClient
    {
        AlertDialog loadErrorDialog;

        public CheckSubjectWebViewClient()
        {
            loadErrorDialog = new AlertDialog.Builder(CheckSubjectDetailActivity.this).setTitle("加载失败").create();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Every link is loaded in this same WebView, and returning true stops the default
            // handling.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // Other pages reached through links do not get fill called.
            if (url.equals(pageUrl))
            {
                fillQuestion();
            }
        }

        /**
         * This overload exists from API 23 onwards, so older devices do not reach it. The single
         * dialog is reused, and the isShowing check keeps repeated errors from stacking it.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            super.onReceivedError(view, request, error);
            hideLoading();
            if (!loadErrorDialog.isShowing())
            {
                loadErrorDialog.show();
            }
        }
    }

}
