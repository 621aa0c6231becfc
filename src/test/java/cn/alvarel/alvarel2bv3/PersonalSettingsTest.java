/*
 * Tests the account screens reached from the navigation drawer: profile, phone and email changes,
 * the password page, and system settings with logout. setUp signs in, points RequestFactory at the
 * test server and opens the 动态 tab, so that the drawer exists before openFromDrawer clicks its
 * header items. Verification codes are read back from the server's home module with sentCode.
 * account() reads the server's stored record, so each change is checked both on screen and in the
 * data.
 */
package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.AccountSafeActivity_;
import cn.alvarel.alvarel2bv3.activity.ChangeEmailActivity_;
import cn.alvarel.alvarel2bv3.activity.ChangePasswdActivity_;
import cn.alvarel.alvarel2bv3.activity.ChangePhoneActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.LoginActivity_;
import cn.alvarel.alvarel2bv3.activity.PersonInfoActivity_;
import cn.alvarel.alvarel2bv3.activity.SetSystemActivity_;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal info and settings, from the drawer of the 动态 tab, against the stand-in school server. */
@RunWith(RobolectricTestRunner.class)
public class PersonalSettingsTest {

    private AppDriver app;
    private IndexActivity_ index;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // Set before signIn, so the requests the app builds from this address from here on go to
        // the test server.
        RequestFactory.appServerUrl = app.server.url("/");
        index = app.signIn();
        ((View) HomeTabsTest.find(index.findViewById(R.id.index_tabs), "动态").getParent()).performClick();
        // The drawer view only exists once this tab is shown, so the test waits for it before any
        // openFromDrawer call.
        app.waitUntil("the drawer", () -> index.findViewById(R.id.nav_view) != null);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private <T extends Activity> T openFromDrawer(int item, Class<T> screen) {
        ((NavigationView) index.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(item).performClick();
        return app.waitForActivity(screen);
    }

    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void waitForText(Activity screen, int id, String text) {
        // Polls until the view shows exactly this text, because the screens update only after
        // their server calls return.
        app.waitUntil(text, () -> text.equals(((TextView) screen.findViewById(id)).getText().toString()));
    }

    /** The verification code the server keeps for this value (sent by text message or e-mail). */
    private String sentCode(String value) {
        // Returns the code of the first entry whose value matches. It throws if none was sent, so
        // a send that never happened fails here rather than later as a wrong-code message.
        JsonArray codes = app.server.module("home").getAsJsonArray("vcodes");
        for (JsonElement code : codes) {
            if (value.equals(code.getAsJsonObject().get("value").getAsString())) {
                return code.getAsJsonObject().get("vcode").getAsString();
            }
        }
        throw new AssertionError("no code sent for " + value);
    }

    private JsonObject account() {
        // The second account record, which these tests read as the signed-in teacher's. It is read
        // fresh on each call, so server-side changes show up.
        return app.server.data().getAsJsonArray("accounts").get(1).getAsJsonObject();
    }

    @Test
    public void profileShowsTheTeacherAndANewPhoneShowsOnTheNextRead() {
        PersonInfoActivity_ info = openFromDrawer(R.id.drawer_grxx_layout, PersonInfoActivity_.class);
        // The profile values are matched anywhere among the screen's texts, in any order.
        assertTrue(AppDriver.texts(info.getWindow().getDecorView()).containsAll(Arrays.asList(
                "个人信息", "李明", "100002", "13800000002", "liming@school.example", "实验小学", "小学")));

        AccountSafeActivity_ safe = openFromDrawer(R.id.drawer_zhaq_layout, AccountSafeActivity_.class);
        safe.findViewById(R.id.account_safe_phone_layout).performClick();
        ChangePhoneActivity_ change = app.waitForActivity(ChangePhoneActivity_.class);
        // The phone change happens on one screen in steps. A wrong password shows an error; the
        // right one moves to the phone step, whose tip reads 手机号.
        fill(change, R.id.change_phone_value, "wrong");
        change.findViewById(R.id.change_phone_ok).performClick();
        waitForText(change, R.id.change_phone_error, "密码错误");
        fill(change, R.id.change_phone_value, "k12pass");
        change.findViewById(R.id.change_phone_ok).performClick();
        waitForText(change, R.id.change_phone_tip, "手机号");
        fill(change, R.id.change_phone_value, "13912345678");
        // change_passwd_count asks for the code. The resend hint confirms that it was sent before
        // the code is read from the server.
        change.findViewById(R.id.change_passwd_count).performClick();
        waitForText(change, R.id.change_phone_error, "如果您长时间没有收到验证码，您可以重新发送");
        fill(change, R.id.change_phone_code, sentCode("13912345678"));
        change.findViewById(R.id.change_phone_ok).performClick();
        // The OK button turning unclickable marks the change as done. After that, the server
        // record must hold the new number.
        app.waitUntil("the change", () -> change.findViewById(R.id.change_phone_ok).isClickable() == false);
        assertEquals("13912345678", account().get("mobile").getAsString());

        // Robolectric doesn't pass a finished screen's result back on its own. The change screen's
        // result code and intent are handed to the account screen here, and it must then show and
        // store the new number.
        shadowOf(safe).receiveResult(new Intent(safe, ChangePhoneActivity_.class), shadowOf(change).getResultCode(),
                shadowOf(change).getResultIntent());
        assertEquals("13912345678", ((TextView) safe.findViewById(R.id.account_safe_phone)).getText().toString());
        assertEquals("13912345678", Utils.getLoginUser(safe).getMobile());
    }

    @Test
    public void emailChangeRefusesAnEmptyPasswordAndAWrongCode() {
        AccountSafeActivity_ safe = openFromDrawer(R.id.drawer_zhaq_layout, AccountSafeActivity_.class);
        safe.findViewById(R.id.account_safe_email_layout).performClick();
        ChangeEmailActivity_ change = app.waitForActivity(ChangeEmailActivity_.class);
        // An empty password is refused at once, before any request, so no wait is needed.
        change.findViewById(R.id.change_email_ok).performClick();
        assertEquals("密码不能为空", ((TextView) change.findViewById(R.id.change_email_error)).getText().toString());
        fill(change, R.id.change_email_value, "k12pass");
        change.findViewById(R.id.change_email_ok).performClick();
        waitForText(change, R.id.change_email_tip, "邮箱");
        // An address already bound to another account is refused as soon as a code is requested
        // for it.
        fill(change, R.id.change_email_value, "wangfang@school.example");
        change.findViewById(R.id.change_passwd_count).performClick();
        waitForText(change, R.id.change_email_error, "已被其他账号绑定");
        fill(change, R.id.change_email_value, "li.ming@school.example");
        change.findViewById(R.id.change_passwd_count).performClick();
        waitForText(change, R.id.change_email_error, "如果您长时间没有收到验证邮件，您可以重新发送");
        // Picks a code that can't match the one sent: 111111 when the sent code is 000000,
        // otherwise 000000.
        fill(change, R.id.change_email_code, "000000".equals(sentCode("li.ming@school.example")) ? "111111" : "000000");
        change.findViewById(R.id.change_email_ok).performClick();
        waitForText(change, R.id.change_email_error, "验证码错误");
        // After the wrong code, the server record still holds the old address.
        assertEquals("liming@school.example", account().get("email").getAsString());
        fill(change, R.id.change_email_code, sentCode("li.ming@school.example"));
        change.findViewById(R.id.change_email_ok).performClick();
        app.waitUntil("the change", () -> "li.ming@school.example".equals(account().get("email").getAsString()));

        // The password change is a web page, and only the URL it loads is checked.
        safe.findViewById(R.id.account_safe_passwd_layout).performClick();
        ChangePasswdActivity_ password = app.waitForActivity(ChangePasswdActivity_.class);
        assertEquals("http://portal.example/mobile/mb_password/mb_password_edit",
                shadowOf((android.webkit.WebView) password.findViewById(R.id.change_pwd_webview)).getLastLoadedUrl());
    }

    @Test
    public void systemSettingsCheckTheVersionAndLogOut() {
        SetSystemActivity_ settings = openFromDrawer(R.id.drawer_xtsz_layout, SetSystemActivity_.class);
        assertEquals("当前版本V3.0", ((TextView) settings.findViewById(R.id.ic_app_version)).getText().toString());
        settings.findViewById(R.id.update_btn).performClick();
        // With no newer version on the server, the update check only shows a toast.
        app.waitUntil("the answer", () -> "没有版本可更新".equals(ShadowToast.getTextOfLatestToast()));

        // the index screen has loaded its first tab's feed by then, as a user would have seen it
        ((View) HomeTabsTest.find(index.findViewById(R.id.index_tabs), "首页").getParent()).performClick();
        app.waitUntil("the 全部 page", () -> index.findViewById(R.id.dongtai_index_rv) != null
                && ((android.support.v7.widget.RecyclerView) index.findViewById(R.id.dongtai_index_rv)).getAdapter() != null
                && ((android.support.v7.widget.RecyclerView) index.findViewById(R.id.dongtai_index_rv)).getAdapter().getItemCount() > 0);
        // Logout first asks for confirmation in an AlertDialog. Its positive button leads to the
        // login screen and finishes the settings screen.
        settings.findViewById(R.id.login_out_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitForActivity(LoginActivity_.class);
        assertTrue(settings.isFinishing());
    }
}
