package cn.alvarel.alvarel2bv3;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.LauncherActivity_;
import cn.alvarel.alvarel2bv3.activity.LoginActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README): the stand-in school server up, LauncherActivity_ launched with Robolectric as the
 * host, signed in on the login form with a seeded account (-Dk12.user, -Dk12.password, -Dk12.school for the
 * n-th school of an account with several), and the index screen's texts printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        // Prints the server's address, so it can be called by hand while the test runs.
        System.out.println("school server: " + app.server.url("/"));
        app.launch(LauncherActivity_.class);
        LoginActivity_ login = app.waitForActivity(LoginActivity_.class);
        System.out.println("login screen: " + AppDriver.texts(login.getWindow().getDecorView()));
        ((EditText) login.findViewById(R.id.login_username_edit)).setText(System.getProperty("k12.user", "liming"));
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(System.getProperty("k12.password", "k12pass"));
        login.findViewById(R.id.loginBtn).performClick();
        // Either the account-choice dialog shows or the login form finishes. Either one ends the
        // wait.
        app.waitUntil("the index screen or the account list", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                RecyclerView accounts = (RecyclerView) dialog.findViewById(R.id.rlv_select_account);
                // A dialog can stay in the shown list after it is dismissed, so only a showing one
                // is used.
                if (dialog.isShowing() && accounts != null) {
                    accounts.measure(0, 0);
                    accounts.layout(0, 0, 480, 800);
                    // -Dk12.school counts from 1. For example, 2 picks row 1. It must not go past
                    // the laid-out rows.
                    int school = Integer.getInteger("k12.school", 1) - 1;
                    System.out.println("accounts: " + AppDriver.texts(accounts));
                    accounts.getChildAt(school).performClick();
                    // Returns right after the click. The index screen is waited for next.
                    return true;
                }
            }
            return login.isFinishing();
        });
        IndexActivity_ index = app.waitForActivity(IndexActivity_.class);
        System.out.println("index screen: " + AppDriver.texts(index.getWindow().getDecorView()));
        app.stop();
    }
}
