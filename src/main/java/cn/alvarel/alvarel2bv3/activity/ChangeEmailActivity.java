/*
 * Walks the user through changing the account email on two screens that share one input field.
 * First the password is sent to the server for checking; then the same field takes the new email,
 * a button mails a verification code, and the email plus code are submitted. The step field drives
 * everything: onClick reads it to pick the request, showStep and buildSteps redraw the form and
 * progress bar from it, and each successful callback advances it (to 2 after the password, to 3
 * after the email change). A CountDownTimer throttles resending the code, and leaving the page
 * cancels it.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;
import cn.alvarel.alvarel2bv3.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_change_email)
public class ChangeEmailActivity extends BaseActivity implements View.OnClickListener {
    @ViewById(R.id.change_email_tip)
    TextView tipView;
    @ViewById(R.id.change_email_value)
    AppCompatEditText valueInput;
    @ViewById(R.id.change_email_root_code)
    RelativeLayout codeLayout;
    @ViewById(R.id.change_email_code)
    AppCompatEditText codeInput;
    /**
     * Tapped to mail the verification code; it only gets a click listener once the email step is
     * shown, and its colour, background and clickability follow the resend countdown.
     */
    @ViewById(R.id.change_passwd_count)
    TextView countView;
    @ViewById(R.id.change_email_error)
    AppCompatTextView errorView;
    @ViewById(R.id.change_email_ok)
    Button okButton;
    @ViewById(R.id.change_email_state)
    ProgressView stateView;
    /**
     * Null until the first code is sent, replaced by a new timer on every successful send, and
     * cancelled in exitPage.
     */
    private CountDownTimer countDownTimer;
    private MessageDialog successDialog;
    /**
     * Current stage: 1 for the password check, 2 for email entry, 3 when done; onClick reads it to
     * choose between verifyPassword and submitEmail.
     */
    private int step = 1;
    /**
     * Only a state flag for updateCountButton: 10 means a code may be requested, and 20 is stored
     * while the timer runs; the visible seconds come from the timer, not from this field.
     */
    private int countdownSeconds = 10;
    /**
     * Reused list that buildSteps rebuilds and that is handed to stateView.setData on each stage
     * change.
     */
    private List<ProgressView.ProgressStep> stepList = new ArrayList<>();

    @AfterViews
    void init() {
        setCenterTitle("修改邮箱");
        // Starts on the password stage because step begins at 1.
        showStep(step);
        okButton.setClickable(true);
        // Only the OK button is wired here; the code button gets its listener in showEmailStep.
        okButton.setOnClickListener(this);
    }

    /**
     * The number in each entry changes with the stage: step 1 gives 143 and 144, step 2 gives 142
     * and 143, and any other step gives 142 to both.
     */
    private void buildSteps(int step) {
        // Cleared first so repeated calls never append duplicate entries.
        stepList.clear();
        if (step == 1) {
            stepList.add(new ProgressView.ProgressStep("确认密码", 143));
            stepList.add(new ProgressView.ProgressStep("修改邮箱", 144));
        } else if (step == 2) {
            stepList.add(new ProgressView.ProgressStep("确认密码", 142));
            stepList.add(new ProgressView.ProgressStep("修改邮箱", 143));
        } else {
            stepList.add(new ProgressView.ProgressStep("确认密码", 142));
            stepList.add(new ProgressView.ProgressStep("修改邮箱", 142));
        }
    }

    /**
     * Rebuilds the entries before drawing, because both show methods pass stepList to stateView.
     */
    private void showStep(int step) {
        buildSteps(step);
        if (step == 1) {
            showPasswordStep();
        } else {
            showEmailStep();
        }
    }

    private void showEmailStep() {
        stateView.setData(stepList);
        tipView.setText("邮箱");
        // Clears the field that held the password so it is not taken for the email.
        valueInput.setText("");
        valueInput.setHint("请输入邮箱");
        // The password stage sets no input type, so that stage keeps whatever the layout defines.
        valueInput.setInputType(InputType.TYPE_CLASS_TEXT);
        codeLayout.setVisibility(View.VISIBLE);
        errorView.setText("");
        okButton.setText("发送验证邮件");
        countView.setOnClickListener(this);
        // countdownSeconds is 10 unless a countdown is running, so the code button normally starts
        // out enabled here.
        updateCountButton(countdownSeconds);
    }

    // 10 表示可重新获取验证码，其他值表示倒计时中
    private void updateCountButton(int seconds) {
        if (seconds == 10) {
            countView.setClickable(true);
            countView.setText("获取验证码");
            countView.setTextColor(getResources().getColor(R.color.red1));
            countView.setBackground(getResources().getDrawable(R.drawable.change_phone_bg_red));
        } else {
            countView.setTextColor(getResources().getColor(R.color.divider_color));
            countView.setClickable(false);
            countView.setBackground(getResources().getDrawable(R.drawable.change_passwd_bg));
        }
    }

    private void showPasswordStep() {
        stateView.setData(stepList);
        tipView.setText("密码");
        // The field is neither cleared nor given a new input type on this stage.
        valueInput.setHint("请输入密码");
        codeLayout.setVisibility(View.GONE);
        errorView.setText("");
        okButton.setText("下一步");
    }

    @Override
    public void onClick(View view) {
        // Both click targets share this listener; any step other than 1 makes the OK button submit
        // the email.
        switch (view.getId()) {
            case R.id.change_email_ok:
                if (step == 1) {
                    verifyPassword();
                } else {
                    submitEmail();
                }
                break;
            case R.id.change_passwd_count:
                requestVerifyCode();
                break;
        }
    }

    private void verifyPassword() {
        // Trimmed, so a password made only of spaces counts as empty and sends no request.
        String password = valueInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            errorView.setText("密码不能为空");
            return;
        } else {
            errorView.setText("");
        }
        showLoading();
        // Of the three requests, this is the only one that also sends the user's kid as a
        // parameter next to the token header.
        RequestFactory.createRoutedRequest(ChangeEmailActivity.this, "13/", "cloud/verify_password")
                .addHeader("k12av", "1.1")
                .addHeader("k12token", Utils.getLoginUser(this).getToken())
                .addParams("kid", String.valueOf(Utils.getLoginUser(this).getKid()))
                .addHeader("k12code", "cloud")
                .with(this)
                .addParams("password", password)
                .build()
                .execute(new NormalCallBack<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> response) {
                        handleResult(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Pairs with the showLoading call made before the request.
                        ChangeEmailActivity.this.hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        // The server message is shown and step stays 1, so the user can retry.
                        errorView.setText(result.getMsg());
                    }

                    public void handleResult(BaseModel<Object> model) {
                        // Moves to the email stage; the next OK tap goes to submitEmail.
                        step = 2;
                        showStep(step);
                    }
                });
    }

    private void requestVerifyCode() {
        sendEmailCode();
    }

    private void sendEmailCode() {
        String email = valueInput.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            errorView.setText("邮箱不能为空");
            return;
        } else {
            // Clears any previously typed code so a code from an earlier mail is not submitted
            // with the new address.
            codeInput.setText("");
            errorView.setText("");
        }
        showLoading();
        RequestFactory.createRoutedRequest(ChangeEmailActivity.this, "13/", "cloud/send_vcode_mail_new")
                .addHeader("k12av", "1.1")
                .addHeader("k12token", Utils.getLoginUser(this).getToken())
                .addHeader("k12code", "cloud")
                .with(this)
                .addParams("email", email)
                .build()
                .execute(new NormalCallBack<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> response) {
                        handleResult(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        ChangeEmailActivity.this.hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        errorView.setText(result.getMsg());
                    }

                    public void handleResult(BaseModel<Object> model) {
                        // Leaves a resend hint in the error line, in addition to the transient
                        // message.
                        errorView.setText("如果您长时间没有收到验证邮件，您可以重新发送");
                        ChangeEmailActivity.this.showMessage(errorView, "验证邮件已发送至您的邮箱，请登录邮箱完成验证！");
                        // The countdown starts only after the server accepted the send; a failure
                        // leaves the button enabled.
                        startCountdown();
                    }
                });
    }

    /**
     * Disables the code button for two minutes; each successful send creates a fresh timer and
     * stores it in countDownTimer.
     */
    private void startCountdown() {
        // Any value other than 10 makes updateCountButton disable the button; 20 has no further
        // meaning.
        countdownSeconds = 20;
        updateCountButton(countdownSeconds);
        // 发送验证码倒数计时器
        countDownTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division gives whole seconds; for example, 45300 ms left shows 45
                // followed by the seconds suffix.
                countView.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // Back to 10 so updateCountButton re-enables the button and restores its label.
                countdownSeconds = 10;
                updateCountButton(countdownSeconds);
            }
        }.start();
    }

    private void submitEmail() {
        // Final so the anonymous callback can put it into the result intent.
        final String email = valueInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        // The email is checked before the code, so when both are empty only the email message
        // shows.
        if (TextUtils.isEmpty(email)) {
            errorView.setText("邮箱不能为空");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            errorView.setText("验证码不能为空");
            return;
        } else {
            errorView.setText("");
        }
        showLoading();
        RequestFactory.createRoutedRequest(ChangeEmailActivity.this, "13/", "cloud/edit_email")
                .addHeader("k12av", "1.1")
                .addHeader("k12token", Utils.getLoginUser(this).getToken())
                .addHeader("k12code", "cloud")
                .with(this)
                .addParams("email", email)
                .addParams("vcode", code)
                .build()
                .execute(new NormalCallBack<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> response) {
                        handleResult(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        ChangeEmailActivity.this.hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        errorView.setText(result.getMsg());
                    }

                    public void handleResult(BaseModel<Object> model) {
                        okButton.setText("完成");
                        // Disabling OK stops a second submit after the change has succeeded.
                        okButton.setClickable(false);
                        okButton.setBackgroundColor(getResources().getColor(R.color.divider_color));
                        step = 3;
                        // Step 3 makes buildSteps give both entries the same number.
                        buildSteps(step);
                        stateView.setData(stepList);
                        Intent intent = new Intent();
                        intent.putExtra("email", email);
                        // A caller that started this screen for a result receives the new address
                        // under the email extra.
                        setResult(Activity.RESULT_OK, intent);
                        showSuccessDialog(email);
                    }
                });
    }

    private void showSuccessDialog(String email) {
        successDialog = MessageDialog.builder(this)
                .setMessage("修改邮箱成功")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitPage();
                    }
                })
                .create();
        // Back presses and outside taps cannot dismiss the dialog, so its button, which runs
        // exitPage, is the way out.
        successDialog.getDialog().setCancelable(false);
        successDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back also goes through exitPage so that a running timer is stopped.
        exitPage();
    }

    private void exitPage() {
        if (countDownTimer != null) {
            // Cancelling keeps the timer from touching this activity's views after it finishes.
            countDownTimer.cancel();
        }
        finish();
    }
}
