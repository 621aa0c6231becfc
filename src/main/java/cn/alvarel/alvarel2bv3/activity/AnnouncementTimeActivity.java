/*
 * Lets the user choose when an announcement is shown, either a start/end date range or an
 * always-shown option, and returns the choice as text to the calling screen. On setup, range mode
 * is selected, a single shared time picker is built, and the range is seeded with now through the
 * next midnight. The start and end rows reuse that picker, and pickerType tells its callback which
 * date to overwrite. The confirm menu validates the range and finishes with the formatted text.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.bigkoo.pickerview.TimePickerView;

import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.actitivy_announcement_time)
public class AnnouncementTimeActivity extends BaseActivity {
    @ViewById(R.id.tv_start_time)
    TextView startTimeView;

    @ViewById(R.id.tv_end_time)
    TextView endTimeView;

    @ViewById(R.id.tv_time_length)
    TextView timeLengthView;

    @ViewById(R.id.itv_time_forever)
    IconTextView foreverIcon;

    @ViewById(R.id.itv_time_select)
    IconTextView selectIcon;

    private String resultTime;

    private Date startDate;
    private Date endDate;
    private TimePickerView timePicker;
    private String pickerType;
    /**
     * 1 means a start/end range and 0 means always shown; only the confirm handler and the icon
     * visibility in setMode read it.
     */
    private int mode = 1;

    @AfterViews
    void init() {
        setCenterTitle("显示时间");
        setRightIcon("确定");
        setMode(1);
        initTimePicker();
        initDefaultTimes();
    }

    @Override
    public void menuClick(View view) {
        super.menuClick(view);
        if (mode == 1) {
            if (startDate == null) {
                ToastUtils.showToast(selectIcon, "请选择开始时间");
                return;
            }
            if (endDate == null) {
                ToastUtils.showToast(selectIcon, "请选择结束时间");
                return;
            }

            // Equal instants are rejected too, so picking the same minute for both ends fails
            // here.
            if (startDate.getTime() >= endDate.getTime()) {
                ToastUtils.showToast(selectIcon, "结束时间必须大于开始时间");
                return;
            }

            resultTime = Utils.formatDate(startDate) + "--" + Utils.formatDate(endDate);
        } else {
            resultTime = "一直显示";
        }
        Intent intent = new Intent();
        intent.putExtra("string_time", resultTime);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Click({R.id.rl_start_time, R.id.rl_time_forever, R.id.rl_end_time, R.id.rl_select_time, R.id.rl_select_time})
    void onTimeItemClick(View v) {
        switch (v.getId()) {
            case R.id.rl_start_time:
                // Set before show() so the shared picker's callback knows to write startDate
                // rather than endDate.
                pickerType = "start";
                timePicker.setTitle("选择开始时间");
                // Opens the picker on the currently chosen date; otherwise it keeps whatever time
                // it last showed.
                if (startDate != null) {
                    timePicker.setTime(startDate);
                }
                timePicker.show();
                break;
            case R.id.rl_end_time:
                pickerType = "end";
                timePicker.setTitle("选择结束时间");
                if (endDate != null) {
                    timePicker.setTime(endDate);
                }
                timePicker.show();
                break;
            case R.id.rl_time_forever:
                // Only the mode changes; the chosen dates stay, so switching back to range mode
                // restores them.
                setMode(0);
                break;
            case R.id.rl_select_time:
                setMode(1);
                break;
        }
    }

    private void initTimePicker() {
        timePicker = new TimePickerView(this, TimePickerView.Type.ALL);
        timePicker.setCancelable(true);
        timePicker.setOnTimeSelectListener(date -> {
            AppLogger.logVerbose("time = " + date.getTime());
            // Any pickerType other than "start" updates endDate.
            if (pickerType.equals("start")) {
                startDate = date;
            } else {
                endDate = date;
            }
            refreshTimeText();
        });
    }

    private void setMode(int mode) {
        this.mode = mode;
        if (mode == 1) {
            selectIcon.setVisibility(View.VISIBLE);
            foreverIcon.setVisibility(View.GONE);
        } else {
            selectIcon.setVisibility(View.GONE);
            foreverIcon.setVisibility(View.VISIBLE);
        }
    }

    private void initDefaultTimes() {
        // Example: opened at 15:20, start is 15:20 today and end is 00:00 tomorrow, since hour 24
        // moves to the next day before the minutes are zeroed.
        startDate = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        // hour 24 rolls over to the start of the next day
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        endDate = calendar.getTime();
        refreshTimeText();
    }

    private void refreshTimeText() {
        // Both dates are needed before the start, end and length labels can be refreshed together.
        if (endDate == null || startDate == null) {
            return;
        }
        startTimeView.setText(Utils.formatDate(startDate));
        endTimeView.setText(Utils.formatDate(endDate));
        // A length is shown only for a forward range; otherwise the label is cleared so a stale
        // length does not remain.
        if (startDate.getTime() < endDate.getTime()) {
            timeLengthView.setText(Utils.formatTimeDiff(endDate, startDate));
        } else {
            timeLengthView.setText("");
        }
    }
}
