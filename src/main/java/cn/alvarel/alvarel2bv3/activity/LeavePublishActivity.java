/*
 * Lets a user fill in a new leave request, or edit an existing one, and submits it to the server.
 * A request holds a start time, an end time, a reason, a phone number and a reviewer. initViews
 * reads an optional parcelable "model" from the intent, and bindData either creates an empty model
 * or fills the views from the one it received. That choice sets isNewLeave, which then selects the
 * endpoint, the back-dialog text and the events posted after success. The time picker, the reason
 * watcher and the reviewer result all write into the shared model. validateInput checks that model
 * before submitLeave sends it.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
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
import cn.alvarel.alvarel2bv3.response.LeavePublishModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.ativity_leave_publish)
public class LeavePublishActivity extends BaseActivity {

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
    @ViewById(R.id.phone_number_edittext)
    EditText phoneEdit;
    @ViewById(R.id.shenheren_lt)
    RelativeLayout shenherenLayout;
    @ViewById(R.id.shenheren_tv)
    TextView shenherenView;

    /**
     * Holds the form's state. The reason, times and reviewer are written here as the user edits,
     * and the phone number is copied in only when validateInput runs.
     */
    private LeavePublishModel model;
    private TimePickerView timePicker;
    /**
     * Holds "start" or "end", set by onFieldClick just before the shared picker opens so a
     * selection goes to the right time. Any value other than "start" is treated as the end time.
     */
    private String pickerType;
    private MessageDialog confirmDialog;

    private String countHintFormat = "还可以输入%1$s字";
    /**
     * Becomes false only when a model arrives in the intent. It then selects the edit endpoint,
     * the back-dialog message and event 300002 instead of 300001.
     */
    private boolean isNewLeave = true;

    @AfterViews
    void initViews() {
        setCenterTitle("我要请假");
        setRightIcon("提交");
        setLeftIcon(getResources().getString(R.string.cancel));
        getLeftIcon().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // May be null, which bindData treats as a brand-new request.
        model = getIntent().getParcelableExtra("model");
        bindData();
    }

    private void bindData() {
        // The picker must exist before any time field can be clicked, so it is built first.
        setupTimePicker();
        leaveEdit.addTextChangedListener(new ReasonTextWatcher());
        if (model == null) {
            model = new LeavePublishModel();
            // An empty reason leaves all 200 characters available.
            countView.setText(formatCountHint(200));
        } else {
            // an existing leave request is being edited
            isNewLeave = false;
            beginTimeView.setText(formatDate(model.getStartTime()));
            endTimeView.setText(formatDate(model.getEndTime()));
            leaveEdit.setText(model.getLeaveReason());
            phoneEdit.setText(model.getPhoneNumber());
            shenherenView.setText(model.getShenHeRenName());
            // For example, a stored 30-character reason shows 170 remaining. The watcher is
            // already attached, so the setText on leaveEdit above has also copied the reason back
            // into the model.
            countView.setText(formatCountHint(200 - model.getLeaveReason().length()));
        }

    }

    @Click({R.id.begin_time_lt, R.id.end_time_lt, R.id.shenheren_lt})
    void onFieldClick(View view) {
        switch (view.getId()) {
            case R.id.begin_time_lt:
                pickerType = "start";
                timePicker.setTitle("选择开始时间");
                // A zero time means the field is unset, so the picker opens on the current time
                // instead of the epoch.
                if (model.getStartTime() != 0) {
                    timePicker.setTime(new Date(model.getStartTime()));
                } else {
                    timePicker.setTime(new Date(System.currentTimeMillis()));
                }
                timePicker.show();
                break;
            case R.id.end_time_lt:
                pickerType = "end";
                timePicker.setTitle("选择结束时间");
                if (model.getEndTime() != 0) {
                    timePicker.setTime(new Date(model.getEndTime()));
                } else {
                    timePicker.setTime(new Date(System.currentTimeMillis()));
                }
                timePicker.show();
                break;
            // The chooser receives the current reviewer's id and name. Request code 1 is the one
            // onActivityResult matches.
            case R.id.shenheren_lt:
                LeaveManagerActivity_.intent(this)
                        .extra("choosePersonId", model.getShenHeRenId())
                        .extra("choosePersonName", model.getShenHeRenName())
                        .extra("functionId", String.valueOf(15))
                        .startForResult(1);
                break;
        }
    }

    private String formatCountHint(int count) {
        return String.format(countHintFormat, count);
    }

    /**
     * Renders epoch milliseconds in the device's default time zone as year.month.day hour:minute.
     */
    private String formatDate(long ms) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return format.format(new Date(ms));
    }

    void setupTimePicker() {
        timePicker = new TimePickerView(this, TimePickerView.Type.ALL);
        timePicker.setCancelable(true);
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                AppLogger.logVerbose("time = " + date.getTime());
                // The selection is stored in milliseconds and mirrored into the matching text
                // view.
                if (pickerType.equals("start")) {
                    model.setStartTime(date.getTime());
                    beginTimeView.setText(formatDate(date.getTime()));
                } else {
                    model.setEndTime(date.getTime());
                    endTimeView.setText(formatDate(date.getTime()));
                }
            }
        });
    }

    /**
     * Bound to the right-hand "提交" icon. Progress is shown only once validation passes, and it is
     * dismissed in the callback's onAfter.
     */
    @Override
    public void menuClick(View view) {
        if (validateInput()) {
            showProgress("", "提交中...");
            submitLeave();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a single toast. The order is:
     * missing start, end, reason, phone, reviewer, then a start later than the end, then the phone
     * format.
     */
    private boolean validateInput() {
        model.setPhoneNumber(phoneEdit.getText().toString());
        if (model.getStartTime() == 0) {
            ToastUtils.show(leaveEdit, "请填写开始时间");
            return false;
        }
        if (model.getEndTime() == 0) {
            ToastUtils.show(leaveEdit, "请填写结束时间");
            return false;
        }
        if (TextUtils.isEmpty(model.getLeaveReason())) {
            ToastUtils.show(leaveEdit, "请填写请假理由");
            return false;
        }
        if (TextUtils.isEmpty(model.getPhoneNumber())) {
            ToastUtils.show(leaveEdit, "请填写联系方式");
            return false;
        }
        if (TextUtils.isEmpty(model.getShenHeRenId())) {
            ToastUtils.show(leaveEdit, "请选择审核人");
            return false;
        }
        // Equal start and end times pass; only a start strictly later than the end is rejected.
        if (model.getStartTime() > model.getEndTime()) {
            ToastUtils.show(leaveEdit, "结束时间必须大于开始时间");
            return false;
        }
        if (!Utils.isValidPhone(model.getPhoneNumber())) {
            ToastUtils.show(leaveEdit, "请填写正确的手机号");
            return false;
        }
        return true;
    }

    private void submitLeave() {
        OkHttpRequest.Builder builder;
        if (isNewLeave) {
            builder = RequestFactory.createRoutedRequest(this, "manage/leave/add", "manage/leave/add");
        } else {
            builder = RequestFactory.createRoutedRequest(this, "manage/leave/edit", "manage/leave/edit");
        }
        builder.addHeader("k12av", "1.1");
        // Only edits identify the existing record, sending model.getId() as text.
        if (!isNewLeave)
            builder.addParams("manage_leave_id", "" + model.getId());
        builder.addParams("remark", model.getLeaveReason());
        // the server expects times in seconds
        builder.addParams("begin_time", String.valueOf(model.getStartTime() / 1000));
        // Integer division drops the milliseconds for both times; for example, 90500 ms becomes
        // 90.
        builder.addParams("end_time", String.valueOf(model.getEndTime() / 1000));
        builder.addParams("mobile", model.getPhoneNumber());
        builder.addParams("auditor_teacher_id", model.getShenHeRenId());

        // On failure the server's message is shown and the form is left as it is. onAfter
        // dismisses the progress that menuClick showed.
        builder.build().execute(new NormalCallBack<ws_ret>() {
            @Override
            public void onSuccess(ws_ret o) {
                handleSuccess(o);
            }

            @Override
            public void onFail(ws_ret ret) {
                ToastUtils.show(leaveEdit, ret.getMsg());
            }

            public void handleSuccess(ws_ret ret) {
                ToastUtils.show(leaveEdit, "提交成功");
                // Event 600003 is posted on every successful submit. It is followed by 300001 for
                // a new request or 300002 for an edit.
                EventBus.getDefault().post(new EventMessage(600003, null));
                if (isNewLeave)
                    EventBus.getDefault().post(new EventMessage(300001, null));
                else
                    EventBus.getDefault().post(new EventMessage(300002, null));
                finish();
            }


            @Override
            public void onAfter() {
                dismissProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled, so a cancelled chooser leaves the current
        // reviewer unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            model.setShenHeRenId(data.getStringExtra("choosePersonId"));
            model.setShenHeRenName(data.getStringExtra("choosePersonName"));
            shenherenView.setText(data.getStringExtra("choosePersonName"));
        }
    }

    @Override
    public void backClick(View view) {
        onBackPressed();
    }

    /**
     * super is not called, so back leaves the screen only through the dialog's positive button.
     * The negative button just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        String message = isNewLeave ? "取消本次请假,所有内容将清空" : "取消本次编辑,此次请假内容将不变";
        confirmDialog = MessageDialog.builder(this)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("取消")
                .create();
        confirmDialog.show();
    }

    /**
     * Keeps the reason within 200 characters, updates the remaining-count label, and copies the
     * text into the model on every change.
     */
    private class ReasonTextWatcher implements TextWatcher {
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Captures the sequence passed in before the edit; afterTextChanged measures its
            // length.
            lastText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // reasons are limited to 200 characters; the extra input is removed again
            if (lastText.length() > 200) {
                ToastUtils.show(leaveEdit, "你输入的请假理由超过了200个字数限制");
                // Removes everything from index 200 onward. The trimmed text is then set back, and
                // the cursor position read just before is restored.
                s.delete(200, s.length());
                int tempSelection = leaveEdit.getSelectionStart();
                leaveEdit.setText(s);
                leaveEdit.setSelection(tempSelection);
                countView.setText(formatCountHint(0));
            } else {
                countView.setText(formatCountHint(200 - lastText.length()));
            }
            // This runs on every change, including the programmatic setText in bindData, so the
            // model's reason follows the field.
            model.setLeaveReason(s.toString());
        }
    }
}
