/*
 * Logs the user out as soon as the screen is created, then waits for the confirm button, which
 * opens the login screen and closes this one. AndroidAnnotations generates the subclass that
 * inflates the layout and binds the button before initViews runs.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login_out)
public class LoginOutActivity extends Activity {

    @ViewById(R.id.exit_login_ok)
    Button exitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logout happens here, before any views exist.
        Utils.logout(this);
    }

    @AfterViews
    public void initViews() {
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity_.intent(LoginOutActivity.this).start();
                finish();
            }
        });
    }

    /**
     * Left empty so the back key cannot return to the logged-out screen's predecessor.
     */
    @Override
    public void onBackPressed() {

    }
}
