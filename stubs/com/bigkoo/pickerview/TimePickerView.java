/* Stand-in for the com.bigkoo Android-PickerView library (not served by any registry): small replacement with the
   members this app calls, not the real library. Year / month / day / hour / minute wheels by Type. */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    public enum Type {
        ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH
    }

    private static final int START_YEAR = 1990;
    private static final int END_YEAR = 2100;

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        super(context);
        yearPicker = addPicker();
        yearPicker.setMaxValue(END_YEAR);
        yearPicker.setMinValue(START_YEAR);
        monthPicker = addPicker();
        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        dayPicker = addPicker();
        dayPicker.setMaxValue(31);
        dayPicker.setMinValue(1);
        hourPicker = addPicker();
        hourPicker.setMaxValue(23);
        minutePicker = addPicker();
        minutePicker.setMaxValue(59);

        boolean showYear = type == Type.ALL || type == Type.YEAR_MONTH_DAY || type == Type.YEAR_MONTH;
        boolean showMonth = type != Type.HOURS_MINS;
        boolean showDay = type != Type.HOURS_MINS && type != Type.YEAR_MONTH;
        boolean showTime = type == Type.ALL || type == Type.HOURS_MINS || type == Type.MONTH_DAY_HOUR_MIN;
        yearPicker.setVisibility(showYear ? View.VISIBLE : View.GONE);
        monthPicker.setVisibility(showMonth ? View.VISIBLE : View.GONE);
        dayPicker.setVisibility(showDay ? View.VISIBLE : View.GONE);
        hourPicker.setVisibility(showTime ? View.VISIBLE : View.GONE);
        minutePicker.setVisibility(showTime ? View.VISIBLE : View.GONE);

        NumberPicker.OnValueChangeListener monthChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(monthChange);
        monthPicker.setOnValueChangedListener(monthChange);
        setTime(null);
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        updateDayRange();
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    @Override
    protected void onConfirm() {
        if (timeSelectListener == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue(),
                hourPicker.getValue(), minutePicker.getValue(), 0);
        timeSelectListener.onTimeSelect(calendar.getTime());
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
