/*
 * Form screen that collects a route type, departure and/or return times, a remark of at most 200
 * characters and a phone number, and sends them to the server. An optional "model" extra switches
 * it into edit mode and prefills the fields; otherwise a fresh MyUseCarModel gathers the input.
 * The time picker, action sheet and remark watcher write straight into that model and routeType.
 * validateForm then checks them in a fixed order, and submitForm posts them to the add or edit
 * route, broadcasts events on EventBus and finishes. Leaving without submitting goes through a
 * confirm dialog.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.DialogInterface;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.MyUseCarModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.ActionSheet;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.activity_use_car_publish)
public class MyUserCarActivity extends BaseActivity implements ActionSheet.ActionSheetListener {

    /**
     * These are parallel arrays: sheet index i shows routeTypeNames[i] and stores
     * routeTypeValues[i]. A stored type t therefore maps back to its name at t - 1, so type 3 is
     * index 2.
     */
    private final static String[] routeTypeNames = {"去程", "返程", "往返程"};
    private final static int[] routeTypeValues = {1, 2, 3};
    private MessageDialog dialog;

    @ViewById(R.id.time_lt)
    LinearLayout timeLayout;
    @ViewById(R.id.xingcheng_type_lt)
    RelativeLayout routeTypeLayout;
    @ViewById(R.id.xingcheng_type_tv)
    TextView routeTypeText;

    @ViewById(R.id.go_time_lt)
    RelativeLayout goTimeLayout;
    @ViewById(R.id.go_time_tv)
    TextView goTimeText;
    @ViewById(R.id.view_one)
    View divider;
    @ViewById(R.id.back_time_lt)
    RelativeLayout backTimeLayout;
    @ViewById(R.id.back_time_tv)
    TextView backTimeText;

    @ViewById(R.id.use_car_edit)
    EditText remarkEdit;
    @ViewById(R.id.count_tv)
    TextView countText;
    @ViewById(R.id.phone_number_edittext)
    EditText phoneEdit;

    private MyUseCarModel useCarModel;
    /**
     * -1 means no route type has been chosen yet. validateForm refuses to submit until it becomes
     * 1, 2 or 3.
     */
    private int routeType = -1;
    /**
     * formatRemaining fills %1$s with the remaining character count.
     */
    private String countFormat = "还可以输入%1$s字";
    private TimePickerView timePicker;
    /**
     * Names the time field that the shared picker edits. onPickerClick sets "go" or "back" before
     * showing the picker, and onTimeSelect treats any value other than "go" as the return time.
     */
    private String pickerTarget;
    /**
     * bindModel clears this when a model arrives by intent. It selects the add or edit route, the
     * cancel dialog text and the event posted after success.
     */
    private boolean isNew = true;

    @AfterViews
    void setupViews() {
        setTheme(R.style.ActionSheetStyleIOS7);
        setCenterTitle("我要用车");
        setRightIcon("提交");
        setLeftIcon(getResources().getString(R.string.cancel));
        getLeftIcon().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // This is null when no "model" extra was passed, and bindModel takes that as a new entry.
        useCarModel = getIntent().getParcelableExtra("model");
        initTimePicker();
        bindModel();
    }

    void bindModel() {
        // The watcher is attached before the fields are filled, so the remark set below also
        // passes through it and is copied into the model.
        remarkEdit.addTextChangedListener(new RemarkWatcher());
        if (useCarModel == null) {
            useCarModel = new MyUseCarModel();
            countText.setText(formatRemaining(200));
        } else {
            isNew = false;
            routeType = useCarModel.getType();
            updateVisibility();
            updateTimeTexts();
            remarkEdit.setText(useCarModel.getRemark());
            phoneEdit.setText(useCarModel.getMobile());
            // For example, a stored remark of 30 characters shows 170 remaining.
            countText.setText(formatRemaining(200 - useCarModel.getRemark().length()));
            // This expects the stored type to be 1 to 3; type 2 shows the name at index 1.
            routeTypeText.setText(routeTypeNames[routeType - 1]);
        }
    }

    /**
     * Shows only the time rows the route needs: 1 shows departure, 2 shows return, and 3 shows
     * both with the divider between them. Other values leave the rows as they were, and hiding a
     * row does not clear its time in the model.
     */
    private void updateVisibility() {
        timeLayout.setVisibility(View.VISIBLE);
        switch (routeType) {
            case 1:
                goTimeLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                backTimeLayout.setVisibility(View.GONE);
                break;
            case 2:
                goTimeLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                backTimeLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                goTimeLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                backTimeLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills only the rows that updateVisibility makes visible for the same type, formatting the
     * millisecond times held in the model.
     */
    private void updateTimeTexts() {
        switch (routeType) {
            case 1:
                goTimeText.setText(formatTime(useCarModel.getGoTime()));
                break;
            case 2:
                backTimeText.setText(formatTime(useCarModel.getBackTime()));
                break;
            case 3:
                goTimeText.setText(formatTime(useCarModel.getGoTime()));
                backTimeText.setText(formatTime(useCarModel.getBackTime()));
                break;
        }
    }

    @Override
    public void menuClick(View view) {
        // Validation must pass before the progress indicator appears. The request callback's
        // onAfter hides it again.
        if (validateForm()) {
            showProgress("", "提交中...");
            submitForm();
        }
    }

    private String formatRemaining(int count) {
        return String.format(countFormat, count);
    }

    private String formatTime(long time) {
        // A new formatter is built on each call, using the default locale and time zone, with the
        // pattern year.month.day hour:minute.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return format.format(new Date(time));
    }

    @Click({R.id.xingcheng_type_lt, R.id.go_time_lt, R.id.back_time_lt})
    void onPickerClick(View view) {
        switch (view.getId()) {
            case R.id.xingcheng_type_lt:
                showRouteTypeSheet();
                break;
            case R.id.go_time_lt:
                pickerTarget = "go";
                timePicker.setTitle("选择去程时间");
                // A time of 0 means not yet chosen, so the picker opens at the current moment
                // instead.
                if (useCarModel.getGoTime() == 0) {
                    timePicker.setTime(new Date(System.currentTimeMillis()));
                } else {
                    timePicker.setTime(new Date(useCarModel.getGoTime()));
                }
                timePicker.show();
                break;
            case R.id.back_time_lt:
                pickerTarget = "back";
                timePicker.setTitle("选择返程时间");
                if (useCarModel.getBackTime() == 0) {
                    timePicker.setTime(new Date(System.currentTimeMillis()));
                } else {
                    timePicker.setTime(new Date(useCarModel.getBackTime()));
                }
                timePicker.show();
                break;
        }
    }

    void initTimePicker() {
        // Type.ALL picks both date and time. One picker instance serves both fields, and
        // pickerTarget tells them apart.
        timePicker = new TimePickerView(this, TimePickerView.Type.ALL);
        timePicker.setCancelable(true);
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                AppLogger.logVerbose("time = " + date.getTime());
                // Stores the chosen moment in milliseconds in the model and shows it, formatted,
                // in the matching row.
                if (pickerTarget.equals("go")) {
                    useCarModel.setGoTime(date.getTime());
                    goTimeText.setText(formatTime(date.getTime()));
                } else {
                    useCarModel.setBackTime(date.getTime());
                    backTimeText.setText(formatTime(date.getTime()));
                }
            }
        });
    }

    private void showRouteTypeSheet() {
        ActionSheet.createBuilder(this, getFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancel))
                .setOtherButtonTitles(routeTypeNames)
                .setCancelableOnTouchOutside(true)
                .setListener(this)
                .show();
    }

    @Override
    public void onSheetItemClick(ActionSheet actionSheet, int index) {
        // Index 0 gives type 1, index 1 gives type 2 and index 2 gives type 3. Times already
        // picked stay in the model when the type changes.
        routeType = routeTypeValues[index];
        routeTypeText.setText(routeTypeNames[index]);
        updateVisibility();
    }

    @Override
    public void onSheetDismissed(ActionSheet actionSheet, boolean isCancel) {

    }

    private boolean validateForm() {
        // The phone number is copied into the model only here, while RemarkWatcher keeps the
        // remark current on every edit.
        useCarModel.setMobile(phoneEdit.getText().toString());
        // Checks stop at the first failure, which shows a toast anchored on the remark field. The
        // order is route type, then the times the type needs, then remark present, phone present
        // and phone format.
        if (routeType == -1) {
            ToastUtils.show(remarkEdit, "请选择行程类型");
            return false;
        }

        switch (routeType) {
            case 1:
                // A value of 0 means unset, and a chosen time earlier than now is also refused.
                if (useCarModel.getGoTime() == 0) {
                    ToastUtils.show(remarkEdit, "请选择去程时间");
                    return false;
                } else if (useCarModel.getGoTime() < System.currentTimeMillis()) {
                    ToastUtils.show(remarkEdit, "去程时间必须大于当前时间");
                    return false;
                }
                break;
            case 2:
                if (useCarModel.getBackTime() == 0) {
                    ToastUtils.show(remarkEdit, "请选择返程时间");
                    return false;
                } else if (useCarModel.getBackTime() < System.currentTimeMillis()) {
                    ToastUtils.show(remarkEdit, "返程时间必须大于当前时间");
                    return false;
                }
                break;
            case 3:
                if (useCarModel.getGoTime() == 0) {
                    ToastUtils.show(remarkEdit, "请选择去程时间");
                    return false;
                } else if (useCarModel.getGoTime() < System.currentTimeMillis()) {
                    ToastUtils.show(remarkEdit, "去程时间必须大于当前时间");
                    return false;
                } else if (useCarModel.getBackTime() == 0) {
                    ToastUtils.show(remarkEdit, "请选择返程时间");
                    return false;
                } else if (useCarModel.getBackTime() < useCarModel.getGoTime()) {
                    ToastUtils.show(remarkEdit, "返程时间必须大于去程时间");
                    return false;
                }
                break;
        }
        if (TextUtils.isEmpty(useCarModel.getRemark())) {
            ToastUtils.show(remarkEdit, "请输入用车描述");
            return false;
        } else if (TextUtils.isEmpty(useCarModel.getMobile())) {
            ToastUtils.show(remarkEdit, "请输入联系方式");
            return false;
        } else if (!Utils.isValidPhone(useCarModel.getMobile())) {
            ToastUtils.show(remarkEdit, "请填写正确的手机号");
            return false;
        }

        return true;
    }

    private void submitForm() {
        OkHttpRequest.Builder request;
        if (isNew) {
            // New entries go to the add route. Edits go to the edit route and also identify the
            // record by manage_car_id.
            request = RequestFactory.createRoutedRequest(this, "manage/car/add", "manage/car/add");
        } else {
            request = RequestFactory.createRoutedRequest(this, "manage/car/edit", "manage/car/edit");
            request.addParams("manage_car_id", useCarModel.getId());
        }

        request.addHeader("k12av", "1.1");
        request.addParams("remark", useCarModel.getRemark());
        request.addParams("type", String.valueOf(routeType));
        request.addParams("mobile", useCarModel.getMobile());

        // times are sent in seconds
        switch (routeType) {
            case 1:
                // Integer division truncates, so 90,500 ms is sent as 90. Only the times the
                // current route type uses are sent.
                request.addParams("go_time", String.valueOf(useCarModel.getGoTime() / 1000));
                break;
            case 2:
                request.addParams("return_time", String.valueOf(useCarModel.getBackTime() / 1000));
                break;
            case 3:
                request.addParams("go_time", String.valueOf(useCarModel.getGoTime() / 1000));
                request.addParams("return_time", String.valueOf(useCarModel.getBackTime() / 1000));
                break;
        }

        request.build().execute(new NormalCallBack<ws_ret>() {
            @Override
            public void onSuccess(ws_ret data) {
                handleSuccess(data);
            }

            @Override
            public void onAfter() {
                // Hides the progress indicator shown in menuClick.
                MyUserCarActivity.this.hideLoading();
            }

            @Override
            public void onFail(ws_ret data) {
                // Shows the message carried by the failed response.
                ToastUtils.show(remarkEdit, data.getMsg());
            }

            public void handleSuccess(ws_ret data) {
                ToastUtils.show(remarkEdit, "提交成功");
                // Event 600003 is posted on every success. It is followed by 600001 for a new
                // entry or 600002 for an edit, and then the screen closes.
                EventBus.getDefault().post(new EventMessage(600003, null));
                if (isNew) {
                    EventBus.getDefault().post(new EventMessage(600001, null));
                } else {
                    EventBus.getDefault().post(new EventMessage(600002, null));
                }
                finish();
            }
        });
    }

    @Override
    public void backClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // This does not call super, so the screen closes only through the dialog's confirm button.
        // The wording depends on isNew.
        String message;
        if (isNew) {
            message = "取消本次用车,所有内容将清空";
        } else {
            message = "取消本次编辑,此次用车内容将不变";
        }

        dialog = MessageDialog.builder(this)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("取消")
                .create();
        dialog.show();
    }

    private class RemarkWatcher implements TextWatcher {
        /**
         * Set from the text before each change and read once the change completes.
         */
        private CharSequence word;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            word = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Caps the remark at 200 characters. Pasting to reach 230 characters cuts the text
            // back to 200 and shows 0 remaining; shorter text shows 200 minus its length. The
            // setText below runs this watcher again on the shortened text.
            if (word.length() > 200) {
                ToastUtils.show(remarkEdit, "你输入的用车描述超过了200个字数限制");
                //强制删除
                s.delete(200, s.length());
                int tempSelection = remarkEdit.getSelectionStart();
                //输入光标自动会在输入文字改变时移到输入文字最后的位置，接下来我们需要做的就是将光标移到正确的位置。
                remarkEdit.setText(s);
                remarkEdit.setSelection(tempSelection);//设置光标
                countText.setText(formatRemaining(0));
            } else {
                countText.setText(formatRemaining(200 - word.length()));
            }
            // Every edit is copied into the model, which is where validateForm and submitForm read
            // the remark.
            useCarModel.setRemark(s.toString());
        }
    }
}
