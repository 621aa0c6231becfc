/*
 * Shows a popup with year, month and day wheels for picking a start date and an end date, with two
 * tab areas to switch between them. The constructor inflates the layout, reads today's date and
 * sets up the wheels. Each wheel change records its part of the date and calls updateTexts, which
 * writes the date into the active tab as an unpadded display string and a zero-padded yyyy-MM-dd
 * value. Tapping a tab recolors the tabs and moves the wheels to that tab's stored value. Confirm
 * compares the two padded values and passes both to the listener only when the end is not earlier.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.wheelview.OnWheelChangedListener;
import cn.alvarel.alvarel2bv3.widget.wheelview.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DateRangePopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    /**
     * Captured once at construction, so currentYear, currentMonth and currentDay hold that day's
     * date for the popup's whole lifetime.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * 大月份
     */
    List<String> longMonths = new ArrayList<>();
    /**
     * 小月份
     */
    List<String> shortMonths = new ArrayList<>();


    private TextView backButton;
    private TextView confirmButton;
    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;
    private cn.alvarel.alvarel2bv3.widget.wheelview.WheelView yearWheel;
    private cn.alvarel.alvarel2bv3.widget.wheelview.WheelView monthWheel;
    private cn.alvarel.alvarel2bv3.widget.wheelview.WheelView dayWheel;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private View leftLine;
    private View rightLine;

    /**
     * 0-开始时间 1-结束时间
     */
    int currentTab = 0;

    /**
     * 首次进入 设置时间为系统时间
     */
    private boolean isFirstLoad = true;

    private boolean yearEnabled = true;

    private boolean monthEnabled = true;


    /**
     * 当前显示的时间
     */
    private String startDateText;
    private String endDateText;
    /**
     * yyyy-MM-dd 格式，用于比较和回调
     */
    private String startDateValue;
    private String endDateValue;

    /**
     * Today's date with a 1-based month, set in initDate; the year wheel's index-to-year mapping,
     * currentYear + index - 3, depends on currentYear.
     */
    int currentYear;
    int currentMonth;
    int currentDay;

    /**
     * The date last picked on the wheels, with 1-based month and day; updateTexts copies it into
     * whichever tab is active.
     */
    int selectedYear;
    int selectedMonth;
    int selectedDay;


    /**
     * The seven years on the year wheel in wheel order, so an index into this array equals the
     * wheel's item index.
     */
    private int[] yearValues;

    private View rootView;

    /**
     * Scratch fields holding the zero-padded month and day while a yyyy-MM-dd value is built.
     */
    String monthText;
    String dayText;


    public interface OnRangeSelectedListener {
        void onRangeSelected(String startDate, String endDate);
    }

    /**
     * Must be set through setRangeListener before confirm is pressed, because confirm calls it
     * directly.
     */
    OnRangeSelectedListener rangeListener;


    /**
     * The views and wheels are fully set up before the animation style is applied; the popup is
     * not shown here.
     */
    public DateRangePopup(Context context) {
        this.context = context;
        initViews();
        setAnimationStyle(R.style.popWindowAnim);
    }

    private void initViews() {
        // Inflated with no parent, so the popup's size comes from setWidth and setHeight in
        // initWheels.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_ketangfenxi_pop, null);
        backButton = (TextView) rootView.findViewById(R.id.btn_fanhui);
        confirmButton = (TextView) rootView.findViewById(R.id.btn_queding);
        startTimeLayout = (LinearLayout) rootView.findViewById(R.id.layout_starttime);
        endTimeLayout = (LinearLayout) rootView.findViewById(R.id.layout_endtime);

        yearWheel = (cn.alvarel.alvarel2bv3.widget.wheelview.WheelView) rootView.findViewById(R.id.year);
        monthWheel = (cn.alvarel.alvarel2bv3.widget.wheelview.WheelView) rootView.findViewById(R.id.month);
        dayWheel = (cn.alvarel.alvarel2bv3.widget.wheelview.WheelView) rootView.findViewById(R.id.day);

        tvStartTime = (TextView) rootView.findViewById(R.id.starttime);
        tvEndTime = (TextView) rootView.findViewById(R.id.endtime);

        leftLine = rootView.findViewById(R.id.lview);
        rightLine = rootView.findViewById(R.id.rview);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        // Runs last because initDate writes to the text views found above, and initWheels, called
        // from it, uses the wheels.
        initDate();
    }

    private void initDate() {

        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so March arrives as 2 and is stored as 3.
        currentMonth = calendar.get(Calendar.MONTH)+1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Month numbers are kept as strings so they can be matched with String.valueOf(month);
        // February is in neither list and falls through to the leap-year check.
        String[] longMonthArry = new String[]{"1", "3", "5", "7", "8", "10", "12"};
        String[] shortMonthArry = new String[]{"4", "6", "9", "11"};

        longMonths = Arrays.asList(longMonthArry);
        shortMonths = Arrays.asList(shortMonthArry);

        startDateText = selectedYear + "-" + selectedMonth + "-" + selectedDay;
        endDateText = selectedYear + "-" + selectedMonth + "-" + selectedDay;

        tvStartTime.setText(startDateText);
        tvEndTime.setText("12343");
        initWheels();
    }

    private void initWheels() {

        // Seven years centred on today: with currentYear 2024 the wheel holds 2021 to 2027 at
        // indexes 0 to 6.
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(
                this.context, currentYear - 3, currentYear + 3);
        yearAdapter.setLabel("年");
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCyclic(false);
        yearWheel.addChangingListener(yearChangedListener);
        yearValues = new int[]{currentYear - 3, currentYear - 2, currentYear - 1,
                currentYear, currentYear + 1, currentYear + 2, currentYear + 3};
        // getYearIndex(currentYear) is always 3, the middle item.
        yearWheel.setCurrentItem(getYearIndex(currentYear));
        yearWheel.setVisibleItems(7);


        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(this.context, 1, 12);
        monthAdapter.setLabel("月");
        monthWheel.setViewAdapter(monthAdapter);
        // Cyclic, so scrolling past December wraps to January.
        monthWheel.setCyclic(true);
        monthWheel.addChangingListener(monthChangedListener);

        // Wheel items are 0-based: month 3 sits at index 2.
        monthWheel.setCurrentItem(currentMonth - 1);
        monthWheel.setVisibleItems(7);

        dayWheel.setCyclic(true);
        // day
        NumericWheelAdapter dayWheelAdapter = null;
        if (longMonths.contains(String.valueOf(currentMonth))) {
            dayWheelAdapter = new NumericWheelAdapter(this.context, 1, 31);
        } else if (shortMonths.contains(String.valueOf(currentMonth))) {
            dayWheelAdapter = new NumericWheelAdapter(this.context, 1, 30);
        } else {
            // Gregorian leap rule: 2024 and 2000 give February 29 days, 1900 and 2023 give 28.
            if ((currentYear % 4 == 0 && currentYear % 100 != 0) || (currentYear % 400 == 0)) {
                dayWheelAdapter = new NumericWheelAdapter(this.context, 1, 29);
            } else {
                dayWheelAdapter = new NumericWheelAdapter(this.context, 1, 28);
            }
        }
        dayWheelAdapter.setLabel("日");
        dayWheel.setViewAdapter(dayWheelAdapter);
        dayWheel.setCyclic(true);
        dayWheel.addChangingListener(dayChangedListener);
        dayWheel.setCurrentItem(currentDay - 1);
        dayWheel.setVisibleItems(7);

        // Full width with content height and a white background.
        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        this.setFocusable(true);
        this.setOutsideTouchable(false);
    }


    /**
     * Linear search of yearValues; a year outside the seven-year range yields -1, which callers
     * hand straight to setCurrentItem.
     */
    private int getYearIndex(int year) {
        for (int i = 0; i < yearValues.length; i++) {
            if (yearValues[i] == year) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rebuilds the day adapter because February's length depends on the year, then records the
     * chosen year for the active tab.
     */
    OnWheelChangedListener yearChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(cn.alvarel.alvarel2bv3.widget.wheelview.WheelView wheel, int oldValue, int newValue) {

            // 年份轮的下标转换为实际年份
            int year = currentYear + newValue - 3;
            NumericWheelAdapter dayWheelAdapter = null;
            // The month comes from the month wheel's 0-based index plus one.
            if (longMonths.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                dayWheelAdapter = new NumericWheelAdapter(context, 1, 31);
            } else if (shortMonths.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                dayWheelAdapter = new NumericWheelAdapter(context, 1, 30);
            } else {
                if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                    dayWheelAdapter = new NumericWheelAdapter(context, 1, 29);
                } else {
                    dayWheelAdapter = new NumericWheelAdapter(context, 1, 28);
                }
            }
            dayWheelAdapter.setLabel("日");
            dayWheel.setViewAdapter(dayWheelAdapter);


            selectedYear = getYearIndex(newValue);
            // Index to year: with currentYear 2024, index 0 gives 2021 and index 3 gives 2024.
            selectedYear = currentYear + newValue - 3;
            updateTexts(currentTab, true);
        }
    };

    /**
     * Rebuilds the day adapter for the new month's length, using the year currently shown on the
     * year wheel.
     */
    OnWheelChangedListener monthChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(cn.alvarel.alvarel2bv3.widget.wheelview.WheelView wheel, int oldValue, int newValue) {

            // Converts the 0-based index to a month: index 1 becomes 2, February.
            newValue = newValue + 1;
            // 年份轮的下标转换为实际年份
            int year = currentYear + yearWheel.getCurrentItem() - 3;
            NumericWheelAdapter dayWheelAdapter = null;
            if (longMonths.contains(String.valueOf(newValue))) {
                dayWheelAdapter = new NumericWheelAdapter(context, 1, 31);
            } else if (shortMonths.contains(String.valueOf(newValue))) {
                dayWheelAdapter = new NumericWheelAdapter(context, 1, 30);
            } else {
                if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                    dayWheelAdapter = new NumericWheelAdapter(context, 1, 29);
                } else {
                    dayWheelAdapter = new NumericWheelAdapter(context, 1, 28);
                }
            }
            dayWheelAdapter.setLabel("日");
            dayWheel.setViewAdapter(dayWheelAdapter);

            selectedMonth = newValue;
            updateTexts(currentTab, true);
        }
    };

    OnWheelChangedListener dayChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(cn.alvarel.alvarel2bv3.widget.wheelview.WheelView wheel, int oldValue, int newValue) {
            // Index 0 is day 1.
            selectedDay = newValue + 1;
            updateTexts(currentTab, true);
        }
    };

    /**
     * currentItem picks the tab to write, 0 for start and anything else for end; with valueChanged
     * false it only redisplays the stored text and recolors, as tab taps do.
     */
    private void updateTexts(int currentItem, boolean valueChanged) {

        // The first call seeds both tabs with today, so the tab not yet touched still holds a
        // yyyy-MM-dd value that confirm and setDateFromString can parse.
        if (isFirstLoad) {

            // Display text is unpadded, e.g. 2024-3-5, while the value below is padded, e.g.
            // 2024-03-05.
            startDateText = currentYear + "-" + currentMonth + "-" + currentDay;
            endDateText = currentYear + "-" + currentMonth + "-" + currentDay;

            if (currentMonth < 10) {
                monthText = "0" + currentMonth;
            } else {
                monthText = String.valueOf(currentMonth);
            }

            if (currentDay < 10) {

                dayText = "0" + currentDay;
            } else {
                dayText = String.valueOf(currentDay);
            }

            startDateValue = currentYear + "-" + monthText + "-" + dayText;
            endDateValue = currentYear + "-" + monthText + "-" + dayText;

            tvStartTime.setText(startDateText);
            tvEndTime.setText(startDateText);

            selectedDay = currentDay;
            selectedMonth = currentMonth;

            isFirstLoad = false;
        }


        // The active tab's text and underline get the highlight color, the other tab's get the
        // plain color.
        if (currentItem == 0) {
            if (valueChanged) {
                startDateText = selectedYear + "-" + selectedMonth + "-" + selectedDay;
                if (selectedMonth < 10) {
                    monthText = "0" + selectedMonth;
                } else {
                    monthText = String.valueOf(selectedMonth);
                }

                if (selectedDay < 10) {

                    dayText = "0" + selectedDay;
                } else {
                    dayText = String.valueOf(selectedDay);
                }
                // Padding keeps the value at fixed width, which both the numeric comparison in
                // onClick and the fixed offsets in setDateFromString need.
                startDateValue = selectedYear + "-" + monthText + "-" + dayText;
            }
            tvStartTime.setText(startDateText);
            tvStartTime.setTextColor(context.getResources().getColor(R.color._D63E3E));
            leftLine.setBackgroundColor(context.getResources().getColor(R.color._D63E3E));
            tvEndTime.setTextColor(context.getResources().getColor(R.color._333333));
            rightLine.setBackgroundColor(context.getResources().getColor(R.color._333333));
        } else {
            if (valueChanged) {
                endDateText = selectedYear + "-" + selectedMonth + "-" + selectedDay;
                if (selectedMonth < 10) {
                    monthText = "0" + selectedMonth;
                } else {
                    monthText = String.valueOf(selectedMonth);
                }

                if (selectedDay < 10) {

                    dayText = "0" + selectedDay;
                } else {
                    dayText = String.valueOf(selectedDay);
                }
                endDateValue = selectedYear + "-" + monthText + "-" + dayText;
            }
            tvEndTime.setText(endDateText);
            tvStartTime.setTextColor(context.getResources().getColor(R.color._333333));
            leftLine.setBackgroundColor(context.getResources().getColor(R.color._333333));
            tvEndTime.setTextColor(context.getResources().getColor(R.color._D63E3E));
            rightLine.setBackgroundColor(context.getResources().getColor(R.color._D63E3E));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_fanhui:
                dismiss();
                break;
            case R.id.btn_queding:
                // Stripping the dashes from padded values gives numbers in date order: 2024-03-05
                // becomes 20240305 and 2024-12-01 becomes 20241201. Equal dates are accepted.
                int i = Integer.parseInt(startDateValue.replaceAll("-", ""));
                int j = Integer.parseInt(endDateValue.replaceAll("-", ""));
                if (j >= i) {
                    rangeListener.onRangeSelected(startDateValue, endDateValue);
                    dismiss();
                } else {
                    Toast.makeText(context, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.layout_starttime:
                // Redisplays the stored start text without overwriting it, then moves the wheels
                // to the stored start date.
                currentTab = 0;
                updateTexts(currentTab, false);
                setDateFromString(startDateValue);
                break;
            case R.id.layout_endtime:
                // Same as the start tab, but for the end date.
                currentTab = 1;
                updateTexts(currentTab, false);
                setDateFromString(endDateValue);
                break;

        }
    }

    /**
     * Relies on the fixed offsets of a zero-padded yyyy-MM-dd string: 2024-03-05 gives year 2024,
     * month 3 and day 5, and each wheel then takes its 0-based index.
     */
    private void setDateFromString(String dateStr) {
        int year = Integer.parseInt(dateStr.substring(0, 4));
        int month = Integer.parseInt(dateStr.substring(5, 7));
        int day = Integer.parseInt(dateStr.substring(8, 10));

        yearWheel.setCurrentItem(getYearIndex(year));
        monthWheel.setCurrentItem(month - 1);
        dayWheel.setCurrentItem(day - 1);
    }

    /**
     * The listener receives both dates as zero-padded yyyy-MM-dd strings, start first.
     */
    public void setRangeListener(OnRangeSelectedListener listener) {
        this.rangeListener = listener;
    }
}
