/*
 * Shows the logged-in user's bound phone and e-mail, and opens the screens for changing the
 * password, phone or e-mail. The phone and e-mail screens are started for a result. When one of
 * them comes back with RESULT_OK and data, the new value is written into the stored login user and
 * shown in its row. A null or empty value is displayed as "暂无".
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.User;
import cn.alvarel.alvarel2bv3.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/** Account safety: shows the bound phone and e-mail and leads to changing the password, phone or e-mail. */
@EActivity(R.layout.activity_account_safe)
public class AccountSafeActivity extends BaseActivity {
    /**
     * These request codes let onActivityResult tell which screen answered. They only need to
     * differ from each other.
     */
    private static final int REQUEST_PHONE = 1;
    private static final int REQUEST_EMAIL = 2;

    @ViewById(R.id.account_safe_phone)
    TextView phoneView;
    @ViewById(R.id.account_safe_email)
    TextView emailView;

    @AfterViews
    void init() {
        setCenterTitle("账号安全");
        User user = Utils.getLoginUser(this);
        // With no stored login user, both rows fall back to the "暂无" placeholder.
        showValue(phoneView, user == null ? null : user.getMobile());
        showValue(emailView, user == null ? null : user.getEmail());
    }

    @Click({R.id.account_safe_passwd_layout, R.id.account_safe_phone_layout, R.id.account_safe_email_layout})
    void onItemClick(View view) {
        switch (view.getId()) {
            case R.id.account_safe_passwd_layout:
                // Only the password screen is started without a result, because nothing on this
                // page shows the password.
                ChangePasswdActivity_.createIntentBuilder(this).start();
                break;
            case R.id.account_safe_phone_layout:
                // Started for a result, so the new number returns under REQUEST_PHONE and can
                // update both the saved user and the row.
                ChangePhoneActivity_.createIntentBuilder(this).startForResult(REQUEST_PHONE);
                break;
            case R.id.account_safe_email_layout:
                ChangeEmailActivity_.createIntentBuilder(this).startForResult(REQUEST_EMAIL);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, or a result without an Intent, leaves the saved user and both rows
        // untouched.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        User user = Utils.getLoginUser(this);
        if (requestCode == REQUEST_PHONE) {
            String phone = data.getStringExtra("phone");
            // The row is updated even when no user is stored; only the saved copy is skipped.
            if (user != null) {
                user.setMobile(phone);
                Utils.saveLoginUser(this, user);
            }
            showValue(phoneView, phone);
        } else if (requestCode == REQUEST_EMAIL) {
            String email = data.getStringExtra("email");
            if (user != null) {
                user.setEmail(email);
                Utils.saveLoginUser(this, user);
            }
            showValue(emailView, email);
        }
    }

    /**
     * Used for both the first display and for results. For example, an empty string extra shows
     * "暂无" rather than a blank row.
     */
    private void showValue(TextView view, String value) {
        view.setText(TextUtils.isEmpty(value) ? "暂无" : value);
    }
}
