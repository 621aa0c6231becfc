/*
 * Shows a read-only marking page for a finished classroom exercise in a WebView and sends
 * answer-page links to a separate activity. newInstance packs the class id, class name and
 * exercise id into the arguments, and onAttach reads them back into fields. onActivityCreated
 * builds the marking URL from those fields, installs the intercepting client and loads the page.
 * The webView field is assigned by the KeTangLianXiCompeletFragment_ subclass, which is what
 * newInstance returns.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.WebViewActivity_;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_ketang_lainxi_compelet)
public class KeTangLianXiCompeletFragment extends Fragment {
    @ViewById(R.id.web_view)
    WebView webView;
    private String classId;
    private String className;
    private String exerciseId;
    private String markingUrl;

    /**
     * Returns the subclass instance because only its onViewChanged assigns webView, which
     * onActivityCreated uses right away.
     */
    public static KeTangLianXiCompeletFragment newInstance(String class_id, String class_name, String exerciseId) {
        KeTangLianXiCompeletFragment fragment = new KeTangLianXiCompeletFragment_();
        Bundle args = new Bundle();
        args.putString("class_id", class_id);
        args.putString("class_name", class_name);
        args.putString("exercise_id", exerciseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read in onAttach so the fields are set before onActivityCreated builds the
        // URL from them.
        classId = getArguments().getString("class_id");
        className = getArguments().getString("class_name");
        exerciseId = getArguments().getString("exercise_id");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The three values are appended to the query as they are, so a null argument ends up in
        // the URL as the text "null".
        markingUrl = "http://school.example/app/exercise/app_lesson_exercise/marking_details?exercise_id=" + exerciseId + "&class_id=" + classId + "&class_name=" + className;
        // The client has to be set before loadUrl so that links followed from the first page
        // already go through it.
        webView.setWebViewClient(new UrlInterceptClient());
        webView.loadUrl(markingUrl);
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // The subclass's onDestroyView sets webView to null after this runs, so onDestroy
            // normally finds null and does not destroy the WebView a second time.
            webView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }


    /**
     * Returning true for every URL keeps the WebView on the marking page. Only URLs containing the
     * exercise_answer path start WebViewActivity_, with the URL in the "url" extra; all other
     * links are dropped.
     */
    private class UrlInterceptClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null) {
                if (url.contains("http://school.example/app/exercise/app_lesson_exercise/exercise_answer?")) {
                    WebViewActivity_.intent(KeTangLianXiCompeletFragment.this.getActivity()).extra("url", url).start();
                }
            }
            return true;
        }
    }
}
