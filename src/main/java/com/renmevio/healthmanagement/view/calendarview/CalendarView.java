/*
 * Builds a month grid of day cells under a header and keeps three pieces of state: the shown month
 * (mMonth), the selected day (mSelected) and the first weekday of each row. Each state change,
 * whether from the header arrows, the picker, a tap, update() or setFirstDayOfWeek(), writes that
 * state and then calls render(). render() rewrites the title, the week labels and all 42 cells
 * from that state. Each in-month cell carries its Date as a tag, so the tap handlers read the date
 * back from the view rather than from its position. Where a handler renders, it does so before
 * calling a listener, so the listener already sees the new month or selection.
 */
package com.renmevio.healthmanagement.view.calendarview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmevio.healthmanagement.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Month calendar: a header (HeaderView) over a grid of day cells. Taps, long taps, month changes
 * and title taps are reported as dates.
 */
public class CalendarView extends LinearLayout {

    public interface OnDateClickListener {
        void onDateClick(Date date);
    }

    public interface OnDateLongClickListener {
        void onDateLongClick(Date date);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(Date date);
    }

    public interface OnMonthTitleClickListener {
        void onMonthTitleClick(Date date);
    }

    public interface OnMultipleDaySelectedListener {
        void onMultipleDaySelected(int month, List<Date> dates);
    }

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private final HeaderView mHeader;
    private final List<TextView> mWeekLabels = new ArrayList<>();
    /**
     * Kept so render() can hide the sixth row; the rows themselves live inside mGrid.
     */
    private final List<LinearLayout> mRows = new ArrayList<>();
    /**
     * Holds the 42 day cells in row-major order, so cell i sits in row i / 7 and column i % 7;
     * render() relies on this order.
     */
    private final List<TextView> mCells = new ArrayList<>();
    private final LinearLayout mGrid;

    /** First day of the shown month, at midnight. */
    private final Calendar mMonth = Calendar.getInstance();
    /**
     * Date of the chosen day, or null when none; render() highlights the cell that falls on the
     * same calendar day.
     */
    private Date mSelected;
    /**
     * Expects a Calendar weekday constant from SUNDAY (1) to SATURDAY (7), since render() uses it
     * both to compute an offset and to index WEEK_DAYS.
     */
    private int mFirstDayOfWeek = Calendar.SUNDAY;
    private boolean mAnimateOnEnter;

    private OnDateClickListener mDateClickListener;
    private OnDateLongClickListener mDateLongClickListener;
    private OnMonthChangeListener mMonthChangeListener;
    private OnMonthTitleClickListener mMonthTitleClickListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = new HeaderView(context);
        mHeader.setOnBackButtonClickListener(new CalendarViewBackButtonClickListener(this));
        mHeader.setOnNextButtonClickListener(new CalendarViewNextButtonClickListener(this));
        mHeader.setOnTitleClickListener(new CalendarViewTitleClickListener(this));
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout week = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            TextView label = cell();
            mWeekLabels.add(label);
            week.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mGrid = new LinearLayout(context);
        mGrid.setOrientation(VERTICAL);
        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                TextView day = cell();
                day.setOnClickListener(new CalendarViewClickListener(this));
                day.setOnLongClickListener(new CalendarViewLongClickListener(this));
                mCells.add(day);
                row.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            mRows.add(row);
            mGrid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(mGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Calendar.getInstance() holds the current moment, so the view opens on the present month,
        // moved to its first day at midnight.
        toFirstDay(mMonth);
        render();
    }

    private TextView cell() {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        // 8 dp turned into pixels with the screen density, e.g. 16 px at density 2.0.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        return tv;
    }

    /**
     * Moves a calendar to midnight on day 1 of its month. Keeping mMonth there lets changeMonth()
     * add months without the day being clamped, as adding one month to January 31 would otherwise
     * land at the end of February.
     */
    private static void toFirstDay(Calendar c) {
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Compares by year and day of year, so the time of day is ignored. A null date matches
     * nothing, which is how an empty selection shows no highlight.
     */
    private static boolean sameDay(Calendar a, Date b) {
        if (b == null) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(b);
        return a.get(Calendar.YEAR) == c.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
    }

    private void render() {
        mHeader.setTitle(mMonth.get(Calendar.YEAR) + "年" + (mMonth.get(Calendar.MONTH) + 1) + "月");
        for (int i = 0; i < 7; i++) {
            // Labels start at the configured first weekday and wrap around: with Monday (2) first,
            // i = 0 reads index 1 and i = 6 reads index (1 + 6) % 7 = 0.
            mWeekLabels.get(i).setText(WEEK_DAYS[(mFirstDayOfWeek - 1 + i) % 7]);
        }
        // Number of blank cells before day 1. For a month starting on Wednesday (4) with Sunday
        // (1) first, (4 - 1 + 7) % 7 = 3, so cells 0 to 2 stay empty and cell 3 shows 1. The + 7
        // keeps the value non-negative when the month starts before the first weekday.
        int offset = (mMonth.get(Calendar.DAY_OF_WEEK) - mFirstDayOfWeek + 7) % 7;
        int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar today = Calendar.getInstance();
        // A copy, so setting its day for each cell leaves mMonth on day 1. Its time stays at
        // midnight, so every tag is a midnight Date.
        Calendar day = (Calendar) mMonth.clone();
        for (int i = 0; i < mCells.size(); i++) {
            TextView cell = mCells.get(i);
            int d = i - offset + 1;
            boolean inMonth = d >= 1 && d <= days;
            cell.setEnabled(inMonth);
            // Each cell is reset first because cells are reused from the previous render and may
            // still carry a highlight or bold text.
            cell.setBackgroundColor(0);
            cell.setTypeface(null, Typeface.NORMAL);
            if (!inMonth) {
                cell.setText("");
                // A null tag marks a cell outside the month; onDayClick and onDayLongClick return
                // early on it.
                cell.setTag(null);
                continue;
            }
            day.set(Calendar.DAY_OF_MONTH, d);
            cell.setText(String.valueOf(d));
            cell.setTag(day.getTime());
            if (sameDay(day, mSelected)) {
                cell.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }
            if (sameDay(day, today.getTime())) {
                cell.setTypeface(null, Typeface.BOLD);
            }
        }
        // The sixth row shows only when the month reaches into it.
        mRows.get(5).setVisibility(offset + days > 35 ? VISIBLE : GONE);
    }

    private void changeMonth(int by) {
        // by may be zero, which just re-renders and reports the current month; onDatePicked relies
        // on this.
        mMonth.add(Calendar.MONTH, by);
        render();
        if (mMonthChangeListener != null) {
            mMonthChangeListener.onMonthChange(mMonth.getTime());
        }
    }

    public CalendarView setFirstDayOfWeek(int firstDayOfWeek) {
        mFirstDayOfWeek = firstDayOfWeek;
        // Re-renders at once, so the labels and the leading blanks follow the new first weekday.
        render();
        return this;
    }

    public CalendarView setOnDateClickListener(OnDateClickListener listener) {
        mDateClickListener = listener;
        return this;
    }

    public CalendarView setOnDateLongClickListener(OnDateLongClickListener listener) {
        mDateLongClickListener = listener;
        return this;
    }

    public CalendarView setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
        return this;
    }

    public CalendarView setOnMonthTitleClickListener(OnMonthTitleClickListener listener) {
        mMonthTitleClickListener = listener;
        return this;
    }

    /**
     * Multi-day selection is off, so the listener is never called.
     */
    public CalendarView setOnMultipleDaySelectedListener(OnMultipleDaySelectedListener listener) {
        return this;
    }

    /**
     * Multi-day selection is off: no caller turns it on, so a tap always picks a single day.
     */
    public boolean isMultiSelectDayEnabled() {
        return false;
    }

    /**
     * Shows the month of the given date.
     */
    public void update(Calendar calendar) {
        mMonth.setTime(calendar.getTime());
        toFirstDay(mMonth);
        render();
    }

    /**
     * When true, the day grid slides and fades in once the view is laid out.
     */
    public void shouldAnimateOnEnter(boolean animate) {
        // onPostedRun() checks this flag again and returns early when it is false, so turning the
        // flag off before the posted run skips the animation.
        mAnimateOnEnter = animate;
        if (animate) {
            post(new CalendarViewRunnable(this));
        }
    }

    void onPostedRun() {
        if (!mAnimateOnEnter) {
            return;
        }
        mGrid.setAlpha(0f);
        // Runs after layout, so getHeight() is the laid-out height. The grid starts a quarter of
        // that lower and fully transparent, then moves up and fades in over 300 ms.
        mGrid.setTranslationY(mGrid.getHeight() / 4f);
        mGrid.animate().alpha(1f).translationY(0f).setDuration(300).start();
    }

    void onDayClick(View view) {
        Date date = (Date) view.getTag();
        if (date == null) {
            return;
        }
        // Selecting re-renders the whole grid to move the highlight, then tells the listener.
        mSelected = date;
        render();
        if (mDateClickListener != null) {
            mDateClickListener.onDateClick(date);
        }
    }

    boolean onDayLongClick(View view) {
        Date date = (Date) view.getTag();
        // Returning false leaves the long press unconsumed when there is no date or no listener,
        // so a normal click can still follow.
        if (date == null || mDateLongClickListener == null) {
            return false;
        }
        mDateLongClickListener.onDateLongClick(date);
        return true;
    }

    void onHeaderBackClick(View view) {
        changeMonth(-1);
    }

    void onHeaderNextClick(View view) {
        changeMonth(1);
    }

    /**
     * Reports the title tap, then offers a date picker to jump to any day.
     */
    void onHeaderTitleClick() {
        if (mMonthTitleClickListener != null) {
            mMonthTitleClickListener.onMonthTitleClick(mMonth.getTime());
        }
        // The picker opens on the selected day, or on today when nothing is selected.
        Calendar c = Calendar.getInstance();
        if (mSelected != null) {
            c.setTime(mSelected);
        }
        new DatePickerDialog(getContext(), new CalendarViewDateSetListener(this),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * A date from the picker selects that day, as a tap on its cell would.
     */
    void onDatePicked(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar picked = Calendar.getInstance();
        // clear() drops the current time of day, so the picked Date is at midnight like the cell
        // tags.
        picked.clear();
        picked.set(year, month, dayOfMonth);
        // The picker's month is zero-based like Calendar.MONTH, so it compares directly with
        // mMonth.
        boolean monthChanged = year != mMonth.get(Calendar.YEAR) || month != mMonth.get(Calendar.MONTH);
        mSelected = picked.getTime();
        if (monthChanged) {
            mMonth.setTime(mSelected);
            toFirstDay(mMonth);
            // Shifting by zero months re-renders the new month and fires the month-change
            // listener, which the plain render() branch does not.
            changeMonth(0);
        } else {
            render();
        }
        // Reported after the grid shows the picked day, just as onDayClick does.
        if (mDateClickListener != null) {
            mDateClickListener.onDateClick(mSelected);
        }
    }
}
