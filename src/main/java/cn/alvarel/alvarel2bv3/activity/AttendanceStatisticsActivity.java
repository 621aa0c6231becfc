/*
 * Shows a class's attendance for a day picked on a calendar and offers buttons that sign the whole
 * class in or out. init reads the launch extras and sets up the calendar, then requests the
 * current month's attendance when a class id was given. Picking a new day updates the selected
 * date, year and month and re-requests that month. Each response is stored in monthlyDetail, and
 * refreshDayDetail picks the entry whose date matches the selected one to fill the count texts.
 * The sign buttons ask for confirmation, post status 1 or 2 for the selected date and reload the
 * month on success.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.MonthlyDetailModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_attendance_statistics)
public class AttendanceStatisticsActivity extends BaseActivity {
    @ViewById(R.id.cv_time)
    CalendarView calendarView;

    @ViewById(R.id.tv_come)
    TextView totalView;

    @ViewById(R.id.tv_arrived)
    TextView arrivedView;
    @ViewById(R.id.tv_late)
    TextView lateView;
    @ViewById(R.id.tv_non_arrived)
    TextView nonArrivedView;

    @ViewById(R.id.tv_qian_tdao)
    TextView signInView;
    @ViewById(R.id.tv_qian_tui)
    TextView signOutView;

    @ViewById(R.id.ll_setup_detail)
    LinearLayout detailLayout;

    @ViewById(R.id.ll_setup)
    LinearLayout setupLayout;

    private MonthlyDetailModel monthlyDetail;
    private MonthlyDetailModel.ListBean dayDetail;
    private String year;
    private String month;
    private String selectedDate;
    private String classId;
    private int power = 0;

    @AfterViews
    void init() {
        setCenterTitle("考勤统计");
        initCalendar();

        // initCalendar must run first because it reads classId; without a class id nothing is
        // requested.
        if (TextUtils.isEmpty(classId)) {
            return;
        }

        loadMonthlyDetails();
    }

    private void initCalendar() {
        // power defaults to 0 when the extra is absent, which keeps the one-key setup panel hidden
        // in refreshDayDetail.
        power = getIntent().getIntExtra("power",0);
        classId = getIntent().getStringExtra("class_id");
        selectedDate = formatDate(calendarView.getDate());
        // The calendar starts on the current date, e.g. "2019-03-07" gives year "2019" and month
        // "03", matching the form the date listener builds.
        String[] dates = selectedDate.split("-");
        year = dates[0];
        month = dates[1];

        // The max date is the calendar's current date, so later days cannot be picked.
        calendarView.setMaxDate(calendarView.getDate());
        Calendar calendar = Calendar.getInstance();
        // Only year, day of month and hour are reset; month, minute, second and millisecond keep
        // their current values.
        calendar.set(Calendar.YEAR, 2018);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        long minMillis = calendar.getTimeInMillis();
        calendarView.setMinDate(minMillis);

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int y, int m, int d) {
                // month is zero-based; pad to match the "yyyy-MM-dd" format
                if (m + 1 < 10) {
                    month = "0" + (m + 1);
                } else {
                    month = "" + (m + 1);
                }
                // Example: y=2019, m=0, d=5 yields month "01", day "05" and date "2019-01-05".
                String day = d < 10 ? "0" + d : "" + d;

                String newDate = y + "-" + month + "-" + day;
                // Reselecting the shown day does nothing; month has already been reassigned, but
                // to the same value.
                if (selectedDate.equals(newDate)) {
                    return;
                }

                selectedDate = newDate;
                year = "" + y;
                // Every day change reloads the whole month, even within the same month.
                loadMonthlyDetails();
            }
        });
    }

    private String formatDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(timestamp));
    }

    private void refreshDayDetail() {
        // A missing month result hides the day panel; loadMonthlyDetails clears monthlyDetail
        // before each request, so this also covers a reply without data.
        if (monthlyDetail == null) {
            detailLayout.setVisibility(View.GONE);
            return;
        }

        // The one-key setup panel is shown only for today's date and only when power is 1.
        if (selectedDate.equals(formatDate(System.currentTimeMillis())) && power == 1) {
            setupLayout.setVisibility(View.VISIBLE);
        } else {
            setupLayout.setVisibility(View.GONE);
        }

        // Reset before searching so that a day absent from the month list hides the panel instead
        // of showing an earlier day.
        dayDetail = null;
        List<MonthlyDetailModel.ListBean> list = monthlyDetail.getList();
        for (MonthlyDetailModel.ListBean bean : list) {
            if (bean.getDate().equals(selectedDate)) {
                dayDetail = bean;
                break;
            }
        }

        if (dayDetail == null) {
            detailLayout.setVisibility(View.GONE);
            return;
        }

        detailLayout.setVisibility(View.VISIBLE);
        totalView.setText(buildCountText(getString(R.string.to_come), "" + dayDetail.getTotal()));
        arrivedView.setText(buildCountText(getString(R.string.to_arrived), "" + dayDetail.getActual()));
        lateView.setText(buildCountText(getString(R.string.to_late), "" + dayDetail.getLate_num()));
        nonArrivedView.setText(buildCountText(getString(R.string.non_arrival), "" + dayDetail.getNot_sign_num()));
    }

    private SpannableStringBuilder buildCountText(String formatTxt, String countTxt) {
        String content = String.format(formatTxt, countTxt);
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // The span runs from index 2 to the end, so the formatted text must be at least two
        // characters long; the first two characters keep the default size and colour while the
        // rest becomes 30dp black.
        style.setSpan(new AbsoluteSizeSpan(Utils.dpToPx(this, 30.0F)), 2, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 2, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }

    @Click({R.id.tv_qian_tdao, R.id.tv_qian_tui})
    void onSignClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qian_tdao:
                confirmSign("确定将本班学生全部上学签到吗", 1);
                break;
            case R.id.tv_qian_tui:
                confirmSign("确定将本班学生全部上学签退吗", 2);
                break;
        }
    }

    private void confirmSign(String message, int status) {
        MessageDialog.builder(this)
                .setMessage(message)
                .setPositiveButton("确定", (dialog, which) -> {
                    // The sign status is sent as a string, "1" for sign-in and "2" for sign-out.
                    submitSign("" + status);
                })
                .setNegativeButton("取消").create()
                .show();
    }

    private void submitSign(String status) {
        showProgressMessage("请稍等...");
        // Posts the chosen status for the selected date; the progress message is dismissed in
        // onAfter and again in the fail and no-data callbacks.
        RequestFactory.createRoutedRequest(this, "28/", "classcard/attendance_sheet/one_key_setup")
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .addParams("date", selectedDate)
                .addParams("status", status)
                .build()
                .execute(new NormalCallBack<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> response) {
                        handleSignResult((BaseModel) response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        showMessage(calendarView, result.getMsg());
                        dismissProgress();
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        showMessage(calendarView, result.getMsg());
                        dismissProgress();
                    }

                    public void handleSignResult(BaseModel result) {
                        if (status.equals("2")) {
                            showMessage(calendarView, "签退成功");
                        } else {
                            showMessage(calendarView, "签到成功");
                        }
                        // Reloading the month refreshes the counts shown for the selected day.
                        loadMonthlyDetails();
                    }
                });
    }

    private void loadMonthlyDetails() {
        monthlyDetail = null;
        RequestFactory.createRoutedRequestNoConvert(this, "28/", "classcard/attendance_sheet/monthly_details")
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .addParams("year", year)
                .addParams("month", month)
                .build()
                .execute(new NormalCallBack<BaseModel<MonthlyDetailModel>>() {
                    @Override
                    public void onSuccess(BaseModel<MonthlyDetailModel> response) {
                        handleMonthlyResult((BaseModel) response);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        // A failed request only shows the message; the day panel is not refreshed
                        // here.
                        showMessage(calendarView, result.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        showMessage(calendarView, result.getMsg());
                        // No data leaves monthlyDetail null, so refreshDayDetail hides the day
                        // panel.
                        refreshDayDetail();
                    }

                    public void handleMonthlyResult(BaseModel<MonthlyDetailModel> model) {
                        monthlyDetail = model.getData();
                        refreshDayDetail();
                    }
                });
    }
}
