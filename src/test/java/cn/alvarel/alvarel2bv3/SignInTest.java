/*
 * Drives the launch and sign-in flow end to end through an AppDriver, with a new driver made in
 * setUp and stopped in tearDown for each test. openLoginForm and submit are the common path: the
 * launcher must forward to the login form, then both fields are filled and the login button
 * clicked. Each test checks the screen the app reaches next: the index title, the school-choice
 * dialog, a toast, or the logged-out screen.
 */
package cn.alvarel.alvarel2bv3;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.LauncherActivity_;
import cn.alvarel.alvarel2bv3.activity.LoginActivity_;
import cn.alvarel.alvarel2bv3.activity.LoginOutActivity_;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;

import android.jiang.com.library.ws_ret;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Start and sign in, from LauncherActivity_ against the stand-in school server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this even when an assertion has failed, so a failing test still stops its
        // driver.
        app.stop();
    }

    private LoginActivity_ openLoginForm() {
        // A launcher start that finds a saved sign-in goes to the index instead, as
        // savedAccountSignsInByItself shows, so this helper only fits a driver where no one is
        // signed in yet.
        app.launch(LauncherActivity_.class);
        return app.waitForActivity(LoginActivity_.class);
    }

    /**
     * Both texts are set before the click so the login button acts on these values; empty strings
     * are passed as they are to reach the form's own checks.
     */
    private void submit(LoginActivity_ login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_username_edit)).setText(user);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    @Test
    public void signsInWithOneSchoolAndAnotherChoosesAmongTwo() {
        LoginActivity_ login = openLoginForm();
        // This account has a single school, so the app goes straight to the index with no choice
        // dialog.
        submit(login, "liming", "k12pass");
        IndexActivity_ index = app.waitForActivity(IndexActivity_.class);
        assertEquals("实验小学", index.getTitleView().getText().toString());
        assertTrue(AppDriver.texts(index.getRootLayout()).contains("消息"));

        // The login form is started directly rather than through the launcher, because the first
        // account's saved sign-in would otherwise skip the form.
        login = app.launch(LoginActivity_.class);
        submit(login, "wangfang", "k12pass");
        // An account with several schools gets a dialog listing them instead of the index.
        RecyclerView accounts = app.waitForDialogView(R.id.rlv_select_account);
        assertEquals(2, accounts.getAdapter().getItemCount());
        // A RecyclerView creates no child rows until it is measured and laid out, so without these
        // two calls getChildAt would return null; 480 by 800 leaves room for both rows.
        accounts.measure(0, 0);
        accounts.layout(0, 0, 480, 800);
        // Index 1 picks the second row and, inside it, the second of its texts, which is expected
        // to be the school's name.
        assertEquals("第二中学", AppDriver.texts(accounts.getChildAt(1)).get(1));
        // The index title below must show this school and not the first one, which proves that the
        // chosen row was used.
        accounts.getChildAt(1).performClick();
        index = app.waitForActivity(IndexActivity_.class);
        assertEquals("第二中学", index.getTitleView().getText().toString());
    }

    @Test
    public void savedAccountSignsInByItself() {
        // This first sign-in saves the account that the second launcher start below reuses.
        submit(openLoginForm(), "liming", "k12pass");
        app.waitForActivity(IndexActivity_.class);
        // No form is filled this time, so reaching the index shows that the sign-in was
        // remembered.
        app.launch(LauncherActivity_.class);
        IndexActivity_ index = app.waitForActivity(IndexActivity_.class);
        assertEquals("实验小学", index.getTitleView().getText().toString());
    }

    @Test
    public void loginFormRefusesEmptyFieldsAndShowsTheServersMessage() {
        LoginActivity_ login = openLoginForm();
        // The empty fields are refused on the device, so their toasts can be read at once; the
        // wrong password needs the server's answer, hence the waitUntil.
        submit(login, "", "k12pass");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        submit(login, "liming", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        submit(login, "liming", "wrong");
        app.waitUntil("the server's answer", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anExpiredLoginLeadsBackToTheLoginForm() {
        LoginActivity_ login = openLoginForm();
        submit(login, "liming", "k12pass");
        final IndexActivity_ index = app.waitForActivity(IndexActivity_.class);
        // A one-element array lets the anonymous callback store the failure for the assertion
        // after the wait.
        final ws_ret[] failure = new ws_ret[1];
        // Logs out on the server first, then sends a second routed request from the same client;
        // that second request's failure is captured, and the app is expected to show the
        // logged-out screen.
        RequestFactory.createRoutedRequest(index, "13/", "school_public/logout_app").build().execute(new NormalCallBack<BaseModel<Object>>() {
            @Override
            public void onSuccess(BaseModel<Object> result) {
                RequestFactory.createRoutedRequest(index, "13/", "school_public/login_app").build().execute(new NormalCallBack<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> again) {
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        failure[0] = ret;
                    }
                });
            }

            @Override
            public void onFail(ws_ret ret) {
            }
        });
        LoginOutActivity_ loggedOut = app.waitForActivity(LoginOutActivity_.class);
        // failure[0] is read only after the wait above; if the nested callback had not run yet, it
        // would still be null and this line would throw.
        assertEquals(403, failure[0].getState());
        // Confirming the dialog leads back to the login form and clears the saved user, so
        // getLoginUser gives null.
        loggedOut.findViewById(R.id.exit_login_ok).performClick();
        app.waitForActivity(LoginActivity_.class);
        assertEquals(null, Utils.getLoginUser(loggedOut));
    }
}
