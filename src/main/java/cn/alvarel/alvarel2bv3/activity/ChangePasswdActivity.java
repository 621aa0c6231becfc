/*
 * Shows the password-change web page in a web view after filling its cookie store with the school
 * code, school token and user token from RequestFactory, plus fixed client markers, so the page
 * sees the app's login. The views must be injected before init runs, and all cookies are written
 * and synced before the page loads. The activity calls Utils.syncWebCookies when it stops.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_change_passwd)
public class ChangePasswdActivity extends BaseActivity {
    @ViewById(R.id.change_pwd_webview)
    ProgressWebView webView;
    @ViewById(R.id.topbar_center_title)
    IconTextView titleView;

    /**
     * Runs after view injection, so webView and titleView are non-null here.
     */
    @AfterViews
    void init() {
        titleView.setText("修改密码");
        CookieSyncManager.createInstance(ChangePasswdActivity.this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Clearing first leaves no cookies from an earlier login beside the new tokens.
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        cookieManager.setCookie("http://portal.example/", "k12code=" + RequestFactory.getSchoolCode(ChangePasswdActivity.this));
        cookieManager.setCookie("http://portal.example/", "k12token=" + RequestFactory.getSchoolToken(ChangePasswdActivity.this));
        cookieManager.setCookie("http://portal.example/", "k12version=" + "v2");
        cookieManager.setCookie("http://portal.example/", "cloud_code=" + "cloud");
        cookieManager.setCookie("http://portal.example/", "cloud_token=" + RequestFactory.getUserToken(ChangePasswdActivity.this));
        cookieManager.setCookie("http://portal.example/", "user_type=" + "1");
        // Flushing before loadUrl lets the first page request carry these cookies.
        CookieSyncManager.getInstance().sync();
        webView.loadUrl("http://portal.example/mobile/mb_password/mb_password_edit");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.syncWebCookies(ChangePasswdActivity.this);
    }
}
