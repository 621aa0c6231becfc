/*
 * Cancels a leave record: shows the leave's begin and end times from the intent, lets the user
 * pick a new end time, and submits that time as the cancel time. Submitting shows a progress
 * dialog, sends the leave id and cancel time to "manage/leave/del", and on success toasts, posts
 * an EventMessage with code 300003 on the default EventBus and closes the screen. The picker
 * callback and submitCancel share endTime, the only value the user can change.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;

import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.activity_cancle_leave)
public class CancleLeaveActivity extends BaseActivity {
    @ViewById(R.id.end_time_lt)
    RelativeLayout endTimeLayout;
    @ViewById(R.id.begin_time_tv)
    TextView beginTimeTv;
    @ViewById(R.id.end_time_tv)
    TextView endTimeTv;

    private TimePickerView picker;
    /**
     * Both times are epoch milliseconds; if an extra is missing, the time this screen opens is
     * used instead.
     */
    private long beginTime;
    private long endTime;
    private String leaveId;

    @AfterViews
    void init() {
        setCenterTitle("销假");
        setRightIcon("提交");
        setLeftIcon(getResources().getString(R.string.cancel));
        // Enlarges the left cancel text to 16sp.
        getLeftIcon().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // The picker is created here, before the end-time row can be clicked, since onClick4 uses
        // it directly.
        setupPicker();

        beginTime = getIntent().getLongExtra("beginTime", System.currentTimeMillis());
        endTime = getIntent().getLongExtra("endTime", System.currentTimeMillis());
        leaveId = getIntent().getStringExtra("id");

        beginTimeTv.setText(formatTime(beginTime));
        endTimeTv.setText(formatTime(endTime));
    }

    private String formatTime(long beginTime) {
        // A new formatter is built on each call, with the default locale and time zone, giving
        // minute precision only.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return format.format(new Date(beginTime));
    }

    @Click(R.id.end_time_lt)
    void onClick4(View v) {
        // Only the end time is editable; the begin time row has no click handler.
        if (v.getId() == R.id.end_time_lt) {
            picker.setTitle("选择结束时间");
            picker.show();
        }
    }

    void setupPicker() {
        picker = new TimePickerView(CancleLeaveActivity.this, TimePickerView.Type.ALL);
        picker.setCancelable(true);
        picker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                AppLogger.logVerbose("time = " + date.getTime());
                // The chosen time overwrites endTime, which submitCancel sends; it is not checked
                // against beginTime.
                endTime = date.getTime();
                endTimeTv.setText(formatTime(endTime));
            }
        });
    }

    @Override
    public void menuClick(View view) {
        // The progress dialog opened here is closed in the callback's onAfter.
        showProgress("", "提交中...");
        submitCancel();
    }

    void submitCancel() {
        RequestFactory.createRoutedRequest(CancleLeaveActivity.this, "manage/leave/del", "manage/leave/del")
                .with(CancleLeaveActivity.this)
                .addHeader("k12av", "1.1")
                .addParams("manage_leave_id", leaveId)
                .addParams("cancel_time", String.valueOf(endTime / 1000))
                .addParams("type", "1")
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret model) {
                        handleResult(model);
                    }

                    @Override
                    public void onFail(ws_ret response) {
                        ToastUtils.show(beginTimeTv, response.getMsg());
                    }

                    // On success the screen posts an EventMessage with code 300003 so other
                    // listeners on the default bus can react to the cancelled leave, then closes.
                    void handleResult(ws_ret model) {
                        ToastUtils.show(beginTimeTv, "提交成功");
                        EventBus.getDefault().post(new EventMessage(300003, null));
                        finish();
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }
                });
    }
}
