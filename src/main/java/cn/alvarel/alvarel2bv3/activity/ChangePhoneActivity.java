/*
 * Walks the signed-in user through changing their phone number on one screen with one shared input
 * field. First the password is checked with the cloud/verify_password request; then the new number
 * and a texted code are sent to cloud/edit_tel. The step field decides what the shared next button
 * does and which layout showStep applies, and buildSteps refills the progress list for that step.
 * Requesting a code locks the send-code label for a two-minute countdown tracked by codeDelay,
 * leaving the page cancels that timer, and on success the new number goes back to the caller as
 * the "phone" result extra.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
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

@EActivity(R.layout.activity_change_phone)
public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener
{
    @ViewById(R.id.change_phone_tip)
    TextView tipText;
    @ViewById(R.id.change_phone_value)
    AppCompatEditText valueInput;
    @ViewById(R.id.change_phone_root_code)
    RelativeLayout codeLayout;
    @ViewById(R.id.change_phone_code)
    AppCompatEditText codeInput;
    @ViewById(R.id.change_passwd_count)
    TextView codeCountText;
    @ViewById(R.id.change_phone_error)
    AppCompatTextView errorText;
    @ViewById(R.id.change_phone_ok)
    Button nextButton;
    @ViewById(R.id.change_phone_state)
    ProgressView stateView;
    /**
     * Created each time a code is sent and left null if no code was ever requested, which is why
     * exitPage checks it before cancelling.
     */
    private CountDownTimer countDownTimer;
    private MessageDialog confirmDialog;
    /**
     * 1 is the password check, 2 is new number plus code, and 3 is the change done; onClick reads
     * it to choose which request the next button sends.
     */
    private int step = 1;
    // 10: a code can be requested, 20: countdown running
    private int codeDelay = 10;
    /**
     * Rebuilt in place by buildSteps and handed to stateView on every step change.
     */
    private List<ProgressView.ProgressStep> steps = new ArrayList<>();

    /**
     * Runs once the views are bound; it draws step 1 and routes the next button through onClick.
     */
    @AfterViews
    void initViews()
    {
        setCenterTitle("修改手机号");
        showStep(step);
        nextButton.setClickable(true);
        nextButton.setOnClickListener(this);
    }

    /**
     * Produces two entries, one per stage, whose second ProgressStep argument depends on e: 143
     * and 144 for step 1, 142 and 143 for step 2, and 142 and 142 for any other value such as 3.
     * The numbers are passed to ProgressView as given.
     */
    private void buildSteps(int e)
    {
        steps.clear();
        if (e == 1)
        {
            steps.add(new ProgressView.ProgressStep("确认密码", 143));
            steps.add(new ProgressView.ProgressStep("修改手机号", 144));
        } else if (e == 2)
        {
            steps.add(new ProgressView.ProgressStep("确认密码", 142));

            steps.add(new ProgressView.ProgressStep("修改手机号", 143));
        } else
        {
            steps.add(new ProgressView.ProgressStep("确认密码", 142));

            steps.add(new ProgressView.ProgressStep("修改手机号", 142));
        }
    }

    /**
     * Any e other than 1 shows the phone screen, so steps 2 and 3 share one layout.
     */
    private void showStep(int e)
    {
        buildSteps(e);
        if (e == 1)
        {
            showPasswordStep();
        } else
        {
            showPhoneStep();
        }

    }

    private void showPhoneStep()
    {
        stateView.setData(steps);
        tipText.setText("手机号");
        // The same field held the password in step 1, so its text, hint and input type are all
        // replaced before it is reused for the number.
        valueInput.setText("");
        valueInput.setHint("请输入新手机号");
        valueInput.setInputType(InputType.TYPE_CLASS_TEXT);
        codeLayout.setVisibility(View.VISIBLE);
        errorText.setText("");
        nextButton.setText("下一步");
        // The send-code label only gets a click listener here, so it cannot reach onClick during
        // the password step.
        codeCountText.setOnClickListener(this);
        // Draws the label from the current codeDelay, so a countdown that is still running keeps
        // it disabled.
        updateSendCodeButton(codeDelay);
    }

    /**
     * Only 10 enables the label and resets its text; any other value greys it out and leaves the
     * text to the countdown's onTick.
     */
    private void updateSendCodeButton(int count)
    {
        if (count == 10)
        {
            codeCountText.setClickable(true);
            codeCountText.setText("获取验证码");
            codeCountText.setTextColor(getResources().getColor(R.color.red1));
            codeCountText.setBackground(getResources().getDrawable(R.drawable.change_phone_bg_red));
        } else
        {
            codeCountText.setTextColor(getResources().getColor(R.color.divider_color));
            codeCountText.setClickable(false);
            codeCountText.setBackground(getResources().getDrawable(R.drawable.change_passwd_bg));
        }
    }

    private void showPasswordStep()
    {
        stateView.setData(steps);
        tipText.setText("密码");
        valueInput.setHint("请输入密码");
        // Hiding the code row leaves only the shared field visible for the password.
        codeLayout.setVisibility(View.GONE);
        errorText.setText("");
        nextButton.setText("下一步");
    }

    @Override
    public void onClick(View v)
    {
        // Both clickable views share this listener; any other id is ignored.
        switch (v.getId())
        {
            case R.id.change_passwd_count:
                onSendCodeClicked();
                break;
            case R.id.change_phone_ok:
                // Step 3 also falls through to changePhone, but by then onPhoneChanged has made
                // the button unclickable.
                if (step == 1)
                {
                    verifyPassword();
                } else
                {
                    changePhone();
                }
                break;
        }
    }

    private void verifyPassword()
    {
        // Whitespace-only input trims to empty and is rejected before any request is sent.
        final String password = valueInput.getText().toString().trim();
        if (TextUtils.isEmpty(password))
        {
            errorText.setText("密码不能为空");
            return;
        }
        errorText.setText("");

        // The loading shown here is hidden again in the callback's onAfter below.
        showLoading();
        // Authenticates with the stored login token and sends the user's kid and the password as
        // params; the route prefix and header values are sent as given.
        RequestFactory.createRoutedRequest(this, "13/", "cloud/verify_password")
                .addHeader("k12av", "1.1")
                .addHeader("k12token", Utils.getLoginUser(this).getToken())
                .addParams("kid", Utils.getLoginUser(this).getKid() + "")
                .addHeader("k12code", "cloud")
                .with(this)
                .addParams("password", password)
                .build()
                .execute(new NormalCallBack<BaseModel<Object>>()
                {
                    @Override
                    public void onSuccess(BaseModel<Object> model)
                    {
                        onPasswordVerified(model);
                    }

                    @Override
                    public void onAfter()
                    {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret wsRet)
                    {
                        // The server message goes to the inline error text and step stays at 1, so
                        // the user can try again.
                        errorText.setText(wsRet.getMsg());
                    }

                    public void onPasswordVerified(BaseModel<Object> model)
                    {
                        // Advancing step before showStep makes the next tap of the shared button
                        // call changePhone.
                        step = 2;
                        showStep(step);
                    }
                });

    }

    private void onSendCodeClicked()
    {
        sendVerifyCode();
    }

    private void sendVerifyCode()
    {
        final String phone = valueInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone))
        {
            errorText.setText("手机号不能为空");
            return;
        }
        // Clears any earlier code so that a stale code is not submitted with a newly requested
        // one.
        codeInput.setText("");
        errorText.setText("");

        showLoading();
        // The number is sent as mobile together with type 3; unlike verifyPassword, no kid param
        // is added.
        RequestFactory.createRoutedRequest(this, "13/", "cloud/send_vcode")
                .addHeader("k12av", "1.1")
                .addHeader("k12token", Utils.getLoginUser(this).getToken())
                .addHeader("k12code", "cloud").with(this)
                .addParams("mobile", phone)
                .addParams("type", "3")
                .build()
                .execute(new NormalCallBack<BaseModel<Object>>()
                {
                    @Override
                    public void onSuccess(BaseModel<Object> model)
                    {
                        onCodeSent(model);
                    }

                    @Override
                    public void onAfter()
                    {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret wsRet)
                    {
                        errorText.setText(wsRet.getMsg());
                    }

                    public void onCodeSent(BaseModel<Object> model)
                    {
                        errorText.setText("如果您长时间没有收到验证码，您可以重新发送");
                        showMessage(errorText, "验证码已发送到" + phone + "手机上，请查收");
                        // The countdown starts only after the server accepts the send, so a failed
                        // request leaves the label clickable.
                        startCountdown();
                    }
                });
    }

    /**
     * Sets codeDelay to 20 first so updateSendCodeButton disables the label, then ticks once a
     * second for 120 seconds. onTick shows whole seconds by integer division, so 59,400 ms left
     * shows 59秒. onFinish puts codeDelay back to 10 and re-enables the label with its original
     * text.
     */
    private void startCountdown()
    {
        codeDelay = 20;
        updateSendCodeButton(codeDelay);
        countDownTimer = new CountDownTimer(120000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                codeCountText.setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish()
            {
                codeDelay = 10;
                updateSendCodeButton(codeDelay);
            }
        }.start();
    }

    private void changePhone()
    {
        final String phone = valueInput.getText().toString().trim();
        final String code = codeInput.getText().toString().trim();
        // The fields are checked in order and the first empty one sets its own message and stops,
        // so an empty number is reported even when the code is also empty.
        if (TextUtils.isEmpty(phone))
        {
            errorText.setText("手机号不能为空");
            return;
        }

        if (TextUtils.isEmpty(code))
        {
            errorText.setText("验证码不能为空");
            return;
        }

        errorText.setText("");
        showLoading();
        // Sends whatever number is in the field now as tel, with the code as vcode; this may
        // differ from the number the code was sent to if the field was edited.
        RequestFactory.createRoutedRequest(this, "13/", "cloud/edit_tel")
                .addHeader("k12av", "1.1")
                .addHeader("k12token", Utils.getLoginUser(this).getToken())
                .addHeader("k12code", "cloud").with(this)
                .addParams("tel", phone)
                .addParams("vcode", code)
                .build()
                .execute(new NormalCallBack<BaseModel<Object>>()
                {
                    @Override
                    public void onSuccess(BaseModel<Object> model)
                    {
                        onPhoneChanged(model);
                    }

                    @Override
                    public void onAfter()
                    {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret wsRet)
                    {
                        errorText.setText(wsRet.getMsg());
                    }

                    public void onPhoneChanged(BaseModel<Object> model)
                    {
                        Bundle result = new Bundle();
                        result.putString("phone", phone);
                        // Disabling and greying the button keeps the change from being submitted
                        // twice.
                        nextButton.setText("完成");
                        nextButton.setClickable(false);
                        nextButton.setBackgroundColor(getResources().getColor(R.color.divider_color));
                        // Step 3 reaches the else branch of buildSteps. The steps are pushed to
                        // stateView directly rather than through showStep, which would clear and
                        // reset the phone screen.
                        step = 3;
                        buildSteps(step);
                        stateView.setData(steps);
                        // The result is set before the dialog appears, so it is already in place
                        // when the page closes.
                        Intent intent = new Intent();
                        intent.putExtra("phone", phone);
                        setResult(Activity.RESULT_OK, intent);
                        showSuccessDialog(phone);
                    }
                });
    }

    /**
     * The dialog cannot be cancelled, so its button, which runs exitPage, is the way out.
     */
    private void showSuccessDialog(String phone)
    {
        confirmDialog = MessageDialog.builder(this).setMessage("修改手机号成功").setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                exitPage();
            }
        }).create();
        confirmDialog.getDialog().setCancelable(false);
        confirmDialog.show();
    }

    /**
     * Back also goes through exitPage, so the countdown is cancelled here as well.
     */
    @Override
    public void onBackPressed()
    {
        exitPage();
    }

    /**
     * Cancelling stops later onTick or onFinish calls from updating this screen's views after
     * finish.
     */
    private void exitPage()
    {
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
        }
        finish();
    }
}
