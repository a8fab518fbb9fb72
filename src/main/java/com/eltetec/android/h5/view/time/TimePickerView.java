/*
 * Bottom dialog holding five WheelViews backed by NumericWheelAdapter. Type only hides wheels, so
 * getTime always reads all five. Each wheel stores an index: year is an offset from startYear,
 * month is the 0-based Calendar.MONTH, day is day minus one, and hour and minute are their own
 * values. Changing the year or month rebuilds the day wheel through updateDays. Confirm passes
 * getTime() to the listener; both buttons dismiss.
 */
package com.eltetec.android.h5.view.time;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.eltetec.android.R;
import com.eltetec.android.h5.view.time.adapter.NumericWheelAdapter;
import com.eltetec.android.h5.view.time.listener.OnItemSelectedListener;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器：底部弹出年、月、日、时、分滚轮，按 Type 显示其中几个，点"确定"回传所选时间
 */
public class TimePickerView extends Dialog implements View.OnClickListener {

    /**
     * Changes only which wheels are visible; hidden wheels keep their values and still feed
     * getTime.
     */
    public enum Type {
        /** 年月日时分 */
        ALL,
        /** 年月日 */
        YEAR_MONTH_DAY,
        /** 时分 */
        HOURS_MINS
    }

    /**
     * Inclusive default bounds of the year wheel; setRange replaces them.
     */
    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;
    private WheelView wvHours;
    private WheelView wvMins;

    /**
     * Also the offset that turns a year-wheel index into a year, so it must match the year
     * adapter. setRange keeps the two in step.
     */
    private int startYear = DEFAULT_START_YEAR;
    private int endYear = DEFAULT_END_YEAR;

    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        super(context, R.style.GXTransparent);
        // Must come before setContentView, as Android requires window features to be requested
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pickerview_time);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width with wrapped height, docked at the bottom of the screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        findViewById(R.id.btnSubmit).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        wvYear = (WheelView) findViewById(R.id.year);
        wvMonth = (WheelView) findViewById(R.id.month);
        wvDay = (WheelView) findViewById(R.id.day);
        wvHours = (WheelView) findViewById(R.id.hour);
        wvMins = (WheelView) findViewById(R.id.min);
        wvYear.setLabel("年");
        wvMonth.setLabel("月");
        wvDay.setLabel("日");
        wvHours.setLabel("时");
        wvMins.setLabel("分");

        // 年份或月份变化时，日的范围随之改变（闰年二月 29 天）
        OnItemSelectedListener dayRangeListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDays();
            }
        };
        // Only year and month affect the number of days; day, hour and minute get no listener.
        wvYear.setOnItemSelectedListener(dayRangeListener);
        wvMonth.setOnItemSelectedListener(dayRangeListener);

        // ALL makes both flags true.
        boolean showDate = type != Type.HOURS_MINS;
        boolean showTime = type != Type.YEAR_MONTH_DAY;
        wvYear.setVisibility(showDate ? View.VISIBLE : View.GONE);
        wvMonth.setVisibility(showDate ? View.VISIBLE : View.GONE);
        wvDay.setVisibility(showDate ? View.VISIBLE : View.GONE);
        wvHours.setVisibility(showTime ? View.VISIBLE : View.GONE);
        wvMins.setVisibility(showTime ? View.VISIBLE : View.GONE);

        // Gives every wheel its adapter; updateDays and getTime rely on this having run.
        setTime(null);
    }

    /**
     * 设置可选的年份范围
     */
    public void setRange(int startYear, int endYear) {
        // The current selection must be read while startYear is still the old value. Afterwards,
        // index 5 would mean the new start plus 5.
        Date current = getTime();
        this.startYear = startYear;
        this.endYear = endYear;
        setTime(current);
    }

    /**
     * 设置选中时间，null 表示当前时间；超出年份范围时取最近的边界年份
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // Clamps into the range: a year before startYear selects startYear, and one after endYear
        // selects endYear.
        int year = Math.min(Math.max(calendar.get(Calendar.YEAR), startYear), endYear);

        wvYear.setAdapter(new NumericWheelAdapter(startYear, endYear));
        wvYear.setCurrentItem(year - startYear);
        wvMonth.setAdapter(new NumericWheelAdapter(1, 12));
        // Calendar.MONTH is 0-based, which matches the month wheel's index, whose item 0 shows 1.
        wvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
        // The day adapter must fit the chosen year and month before the day is set, so that the
        // 31st only lands on a 31-day wheel.
        updateDays();
        // Day of month 1 maps to index 0.
        wvDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        wvHours.setAdapter(new NumericWheelAdapter(0, 23));
        wvHours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        wvMins.setAdapter(new NumericWheelAdapter(0, 59));
        wvMins.setCurrentItem(calendar.get(Calendar.MINUTE));
    }

    /**
     * 设置滚轮是否循环滚动
     */
    public void setCyclic(boolean cyclic) {
        wvYear.setCyclic(cyclic);
        wvMonth.setCyclic(cyclic);
        wvDay.setCyclic(cyclic);
        wvHours.setCyclic(cyclic);
        wvMins.setCyclic(cyclic);
    }

    /**
     * Also decides whether a touch outside the picker closes it.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Touch-outside follows cancelable, so a non-cancelable picker can't be dismissed by
        // tapping beside it.
        setCanceledOnTouchOutside(cancelable);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    @Override
    public void onClick(View v) {
        // Cancel, or confirm with no listener, just dismisses.
        if (v.getId() == R.id.btnSubmit && timeSelectListener != null) {
            timeSelectListener.onTimeSelect(getTime());
        }
        dismiss();
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Uses day 1 so the fields can't roll into the next month, then asks that month for its
        // length.
        calendar.set(startYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
        // For example, April gives 30 and February in a leap year gives 29.
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // On the first call from setTime there is no day adapter yet, so index 0 is used.
        int day = wvDay.getAdapter() == null ? 0 : wvDay.getCurrentItem();
        wvDay.setAdapter(new NumericWheelAdapter(1, maxDay));
        // Keeps the day but clamps it. Going from January 31st (index 30) to a 28-day February
        // gives index 27, the 28th.
        wvDay.setCurrentItem(Math.min(day, maxDay - 1));
    }

    /**
     * 由各滚轮当前位置组成的时间，秒为 0
     */
    private Date getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The month index goes straight in as Calendar's 0-based month; the day index gets one
        // added.
        calendar.set(startYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), wvDay.getCurrentItem() + 1,
                wvHours.getCurrentItem(), wvMins.getCurrentItem(), 0);
        return calendar.getTime();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
