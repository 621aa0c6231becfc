/*
 * Loads the URL from the fragment's "url" argument into its ProgressWebView, sending the user's
 * school code and school token as request headers.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;
import cn.alvarel.alvarel2bv3.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_webview)
public class BaseWebviewFragment extends BaseFragment {

    @ViewById(R.id.fragment_webview)
    ProgressWebView webView;

    private String url;

    private Map<String, String> headers = new HashMap<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments must not be null here; a missing or empty url skips loading and leaves the
        // page blank.
        url = getArguments().getString("url");

        if (!TextUtils.isEmpty(url)) {
            headers.put("k12code", Utils.getUserInfo(getActivity()).getSchool_code());
            headers.put("k12token", Utils.getRelation(getActivity()).getSchool_token());
            webView.loadUrl(url, headers);
        }
    }
}
