/*
 * Shows a class exercise's analysis as a web page and lets the user switch between the full
 * analysis and a top-error view. onAttach reads the arguments that newInstance stored.
 * onActivityCreated then builds both page addresses from one encoded query, loads the full view
 * and wires the filter label to a popup. filterMode and the label text record which page is
 * showing, and ChartUrlClient decides what happens to links tapped inside the page.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.WebViewActivity_;
import cn.alvarel.alvarel2bv3.widget.FilterPopup;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 *   课堂练习的分析信息界面
 */
@EFragment(R.layout.fragment_ketang_lianxi_fenxi_layout)
public class KeTangLianXiFenxiFragment extends Fragment {

    private String classId;
    private String className;
    private String exerciseId;
    /**
     * Both addresses are built in onActivityCreated. They are also the values the popup callbacks
     * compare with the WebView's current address to decide whether to reload.
     */
    private String topErrorUrl;
    private String analyseUrl;

    @ViewById(R.id.web_view)
    WebView webView;

    @ViewById(R.id.itv_filter_all)
    IconTextView filterAllView;

    @ViewById(R.id.rl_filter)
    RelativeLayout filterLayout;

    /**
     * 过滤的模式        0：全部 1：高错误率题目
     */
    private int filterMode = 0;

    public static KeTangLianXiFenxiFragment newInstance(String classId, String className, String exerciseId) {
        KeTangLianXiFenxiFragment_ instance_ = new KeTangLianXiFenxiFragment_();
        Bundle args = new Bundle();
        args.putString("class_id", classId);
        args.putString("class_name", className);
        args.putString("exercise_id", exerciseId);
        instance_.setArguments(args);
        return instance_;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        classId = getArguments().getString("class_id");
        className = getArguments().getString("class_name");
        exerciseId =getArguments().getString("exercise_id");

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each value is percent-encoded, so a class name with spaces or Chinese characters cannot
        // break the query. Both pages receive the identical query string.
        String query = "exercise_id=" + Uri.encode(exerciseId) + "&class_id=" + Uri.encode(classId) + "&class_name=" + Uri.encode(className);
        analyseUrl = "http://b.lessons.example/app/exercise/app_lesson_exercise/exercise_analyse?" + query;
        topErrorUrl = "http://b.lessons.example/app/exercise/app_lesson_exercise/top_error?" + query;

        WebSettings webSettings = webView.getSettings();
        // The client is set before the first loadUrl, so links inside the analysis page already go
        // through ChartUrlClient.
        webView.setWebViewClient(new ChartUrlClient());
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl(analyseUrl);

        //进行过滤：全部 / 高错误率题目
        filterAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterPopup filterPopup = new FilterPopup(getActivity()){
                    @Override
                    public void selectTopError() {
                        super.selectTopError();
                        //webview的加载
                        if(webView.getUrl().equals(topErrorUrl)) return;
                        filterAllView.setText("高错误率题目\t" + getString(R.string.icon_indicator_down));
                        filterMode = 1;
                        webView.loadUrl(topErrorUrl);
                    }

                    @Override
                    public void selectAll() {
                        super.selectAll();
                        if(webView.getUrl().equals(analyseUrl)) return;
                        filterAllView.setText("全部\t" + getString(R.string.icon_indicator_down));
                        filterMode = 0;
                        webView.loadUrl(analyseUrl);
                    }
                };
                filterPopup.show(filterLayout);
                // While the popup is open, the label shows the up indicator for the current mode.
                // Picking an entry switches it back to the down indicator.
                if(filterMode == 0){
                    filterAllView.setText("全部\t" + getString(R.string.icon_indicator_up));
                }else{
                    filterAllView.setText("高错误率题目\t" + getString(R.string.icon_indicator_up));
                }
                // Passes the current mode (0 all, 1 top error) to the popup before the user picks.
                filterPopup.setMode(filterMode);

            }
        });
    }

    @Override
    public void onDestroyView() {
        // The binding subclass calls this before it clears webView, so the WebView is still set
        // here during normal teardown.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroyView();
    }

    private class ChartUrlClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every address keeps the WebView from navigating by itself. Only
            // addresses containing the chart path open anything, in a separate WebViewActivity
            // with the address as the "url" extra; other links load nowhere.
            if(url !=  null && url.contains("http://b.lessons.example/app/exercise/app_lesson_exercise/exercise_chart?")){
                //说明跳转的是【成绩图表】
                WebViewActivity_.intent(getActivity())
                        .extra("url", url).start();
            }
            return true;
        }
    }
}
