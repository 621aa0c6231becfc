/*
 * Collects an outing request (a start time, an end time and a reason of up to 200 characters) and
 * posts it to the "manage/out/add" route. Tapping either time row opens one shared TimePickerView,
 * and pickerType tells its select listener whether to fill startTime or endTime. A TextWatcher
 * keeps remark in step with the edit box and refreshes the remaining-characters hint. The menu
 * button validates the three fields before submitting; on success two EventBus messages are posted
 * and the screen closes, while back or cancel asks for confirmation first.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.DialogInterface;
import android.jiang.com.library.ws_ret;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.activity_out_publish)
public class OutPublishActivity extends BaseActivity {

    @ViewById(R.id.begin_time_lt)
    RelativeLayout beginTimeLayout;
    @ViewById(R.id.end_time_lt)
    RelativeLayout endTimeLayout;
    @ViewById(R.id.begin_time_tv)
    TextView beginTimeView;
    @ViewById(R.id.end_time_tv)
    TextView endTimeView;
    @ViewById(R.id.leave_edit)
    EditText leaveEdit;
    @ViewById(R.id.count_tv)
    TextView countView;

    /**
     * One picker serves both time rows; it is built once in initTimePicker, which runs before any
     * row can be tapped.
     */
    private TimePickerView timePicker;
    /**
     * Either "start" or "end", set by onTimeFieldClick just before the picker is shown; the select
     * listener reads it to decide which field receives the chosen time.
     */
    private String pickerType;

    private MessageDialog dialog;

    /**
     * Takes one positional argument, the number of characters still allowed; remainingHint(200)
     * fills it with 200.
     */
    private String hintFormat = "还可以输入%1$s字";

    /**
     * Epoch milliseconds; 0 means the user has not picked this time yet, and validateInput treats
     * it as missing.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Copy of the edit box text, refreshed on every change by TextLimitWatcher; it starts empty,
     * so validation fails until something is typed.
     */
    private String remark = "";

    @AfterViews
    void setupViews() {
        setCenterTitle("我要外出");
        setRightIcon("提交");
        setLeftIcon(getResources().getString(R.string.cancel));
        getLeftIcon().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

        initTimePicker();

        // The box starts empty, so the hint starts at the full 200-character allowance.
        countView.setText(remainingHint(200));
        leaveEdit.addTextChangedListener(new TextLimitWatcher());
    }

    private String remainingHint(int count) {
        return String.format(hintFormat, count);
    }

    /**
     * Renders epoch milliseconds as year.month.day hour:minute in the device's default time zone.
     */
    private String formatTime(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return f.format(new Date(time));
    }

    @Click(value = {R.id.begin_time_lt, R.id.end_time_lt})
    void onTimeFieldClick(View v) {
        switch (v.getId()) {
            case R.id.begin_time_lt:
                pickerType = "start";
                timePicker.setTitle("选择开始时间");
                // Reopening the picker shows the start time chosen earlier; with none chosen yet
                // (0), it starts at the current time.
                if (startTime != 0) {
                    timePicker.setTime(new Date(startTime));
                } else {
                    timePicker.setTime(new Date(System.currentTimeMillis()));
                }
                timePicker.show();
                break;
            case R.id.end_time_lt:
                pickerType = "end";
                timePicker.setTitle("选择结束时间");
                if (endTime != 0) {
                    timePicker.setTime(new Date(endTime));
                } else {
                    timePicker.setTime(new Date(System.currentTimeMillis()));
                }
                timePicker.show();
                break;
            default:
                break;
        }
    }

    void initTimePicker() {
        timePicker = new TimePickerView(this, TimePickerView.Type.ALL);
        timePicker.setCancelable(true);
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // pickerType is set here because the picker is shown only from onTimeFieldClick;
                // any value other than "start" writes the end time.
                AppLogger.logVerbose("time = " + date.getTime());
                if (pickerType.equals("start")) {
                    startTime = date.getTime();
                    beginTimeView.setText(formatTime(date.getTime()));
                } else {
                    endTime = date.getTime();
                    endTimeView.setText(formatTime(date.getTime()));
                }
            }
        });
    }


    @Override
    public void menuClick(View v) {
        // Submission proceeds only when all three fields pass; the progress dialog shown here is
        // dismissed in the request callback's onAfter.
        if (validateInput()) {
            showProgress("", "提交中...");
            submitOutRequest();
        }
    }

    @Override
    public void backClick(View v) {
        onBackPressed();
    }

    /**
     * Replaces the default back behaviour: the screen closes only through the positive button, and
     * the negative button has no listener of its own, so the form stays open.
     */
    @Override
    public void onBackPressed() {
        dialog = MessageDialog.builder(this)
                .setMessage("取消本次外出,编辑后的内容将会清空")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("取消")
                .create();
        dialog.show();
    }

    /**
     * Checks run in the order start time, end time, reason, and only the first failure is reported
     * in a toast.
     */
    private boolean validateInput() {
        if (startTime == 0) {
            ToastUtils.showToast(leaveEdit, "请填写开始时间");
            return false;
        }

        if (endTime == 0) {
            ToastUtils.showToast(leaveEdit, "请填写结束时间");
            return false;
        }

        if (TextUtils.isEmpty(remark)) {
            ToastUtils.showToast(leaveEdit, "请填写外出事由");
            return false;
        }

        return true;
    }

    /**
     * Enforces the 200-character limit on the reason box and keeps remark and the hint in step
     * with it.
     */
    private class TextLimitWatcher implements TextWatcher {
        private CharSequence previousText;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Keeps the sequence handed in before each change; afterTextChanged measures its
            // length to choose between truncating and updating the hint.
            previousText = charSequence;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Example: a length of 150 leaves a hint of 50, while a length of 205 cuts the text
            // back to 200 and sets the hint to 0.
            if (previousText.length() > 200) {
                ToastUtils.showToast(leaveEdit, "你输入的外出理由超过了200个字数限制");
                // Over the limit: drop what is past the limit and keep the cursor position
                editable.delete(200, editable.length());
                // The caret position is saved before setText and restored after it, so replacing
                // the text does not leave the caret wherever setText puts it.
                int tempSelection = leaveEdit.getSelectionStart();
                leaveEdit.setText(editable);
                leaveEdit.setSelection(tempSelection);
                countView.setText(remainingHint(0));
            } else {
                countView.setText(remainingHint(200 - previousText.length()));
            }

            // Runs on both branches, so remark always holds the current, possibly truncated, text.
            remark = editable.toString();
        }
    }

    /**
     * Integer division drops the sub-second part, so 90,500 ms is sent as 90.
     */
    private void submitOutRequest() {
        // Times are sent in seconds
        RequestFactory.createRoutedRequest(this, "manage/out/add", "manage/out/add")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("remark", remark)
                .addParams("begin_time", String.valueOf(startTime / 1000))
                .addParams("end_time", String.valueOf(endTime / 1000))
                .build().execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret response) {
                        handleSuccess(response);
                    }

                    // The user sees a toast, subscribers receive events 600003 and 400001 with a
                    // null payload, and the screen closes.
                    public void handleSuccess(ws_ret response) {
                        ToastUtils.showToast(leaveEdit, "提交成功");
                        EventBus.getDefault().post(new EventMessage(600003, null));
                        EventBus.getDefault().post(new EventMessage(400001, null));
                        finish();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        // Shows the message carried by the failure response as is; the form stays
                        // open so the user can retry.
                        ToastUtils.showToast(leaveEdit, error.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        dismissProgress();
                    }
                });
    }
}
