// Stands in for AndroidPicker's DatePicker (cn.qqtheme.framework, not served by any registry):
// year, month and day wheels; months and days are handed back with two digits.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker extends WheelPicker {
    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private int startYear = 1970;
    private int endYear = Calendar.getInstance().get(Calendar.YEAR);
    private int year = endYear, month = 1, day = 1;
    private NumberPicker years, months, days;
    private OnYearMonthDayPickListener listener;

    public DatePicker(Activity activity) {
        super(activity);
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void setSelectedItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeCenterView() {
        years = numbers(startYear, endYear, year);
        months = numbers(1, 12, month);
        days = numbers(1, 31, day);
        NumberPicker.OnValueChangeListener fit = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(years.getValue(), months.getValue() - 1, 1);
                days.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        years.setOnValueChangedListener(fit);
        months.setOnValueChangedListener(fit);
        fit.onValueChange(null, 0, 0);
        return row(years, months, days);
    }

    private NumberPicker numbers(int min, int max, int value) {
        NumberPicker w = new NumberPicker(activity);
        w.setMinValue(min);
        w.setMaxValue(Math.max(min, max));
        w.setValue(Math.max(min, Math.min(value, max)));
        return w;
    }

    @Override
    protected void onSubmit() {
        if (listener != null) {
            listener.onDatePicked(String.valueOf(years.getValue()),
                    String.format(Locale.US, "%02d", months.getValue()),
                    String.format(Locale.US, "%02d", days.getValue()));
        }
    }
}
