/*
 * Shows a date-and-time chooser as a dialog at the bottom of the screen: an optional caller
 * layout, a one-pixel divider, then one NumberPicker for each enabled field. The chosen date lives
 * only in mCurrent. Each wheel move goes through onWheelSelected, which writes the field, clamps
 * mCurrent to the start/end range, and rebuilds every wheel's bounds and labels through
 * refreshWheels and bound. Nothing is reported until returnData() hands mCurrent to the listener,
 * so a confirm action calls it before dismiss().
 */
package com.renmevio.healthmanagement.view.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renmevio.healthmanagement.view.pickerview.adapter.WheelAdapter;
import com.renmevio.healthmanagement.view.pickerview.listener.CustomListener;
import com.renmevio.healthmanagement.view.pickerview.listener.OnItemSelectedListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Bottom sheet of wheels (year, month, day, hour, minute, second, each shown or not) within a date
 * range, under a caller's layout (its confirm button calls returnData() and dismiss()).
 */
public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    /**
     * Index i means the same field here, in LABELS, mWheels, mAdapters and Builder.type; bound()
     * treats lower indices as larger fields, so the order must run from year down to second.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final Builder mBuilder;
    private final Dialog mDialog;
    private final NumberPicker[] mWheels = new NumberPicker[6];
    private final NumericWheelAdapter[] mAdapters = new NumericWheelAdapter[6];
    /** The date the wheels show. */
    private final Calendar mCurrent = Calendar.getInstance();

    private TimePickerView(Builder builder) {
        mBuilder = builder;
        Context context = builder.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Zero means no caller layout. Inflating with root as parent but not attached gives the
        // view LinearLayout params, and it is then added explicitly.
        if (builder.layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(builder.layoutRes, root, false);
            root.addView(custom);
            // The listener receives the inflated view before mDialog is created, so it can bind
            // buttons that later call returnData() and dismiss().
            if (builder.customListener != null) {
                builder.customListener.customLayout(custom);
            }
        }
        View divider = new View(context);
        divider.setBackgroundColor(builder.dividerColor);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        // Builder.type needs at least six entries. A false entry leaves that field without a
        // wheel, so it keeps the value mCurrent already has, changed only by clamping.
        for (int i = 0; i < 6; i++) {
            if (!builder.type[i]) {
                continue;
            }
            final int field = i;
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // NumberPicker.setTextColor exists from API 29; a colour of 0 means none was set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && builder.textColorCenter != 0) {
                wheel.setTextColor(builder.textColorCenter);
            }
            final OnItemSelectedListener selected = new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    onWheelSelected(field, index);
                }
            };
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Wheel values are the real numbers, so subtracting the minimum gives the
                    // adapter index: with min 2020 and newVal 2023 the index is 3, and getItem(3)
                    // gives 2023 again.
                    selected.onItemSelected(newVal - picker.getMinValue());
                }
            });
            mWheels[i] = wheel;
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // With centerLabel the unit appears once, as a TextView after the wheel; otherwise
            // refreshWheels appends it to every value.
            if (builder.centerLabel) {
                TextView label = new TextView(context);
                label.setText(LABELS[i]);
                wheels.addView(label);
            }
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mDialog = new Dialog(context);
        // The title feature must be requested before setContentView. The transparent window
        // background and bottom gravity make the white root sit as a sheet along the screen's
        // bottom edge.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A null builder date starts at the current time; clamping before the first refresh keeps
        // the initial wheels inside the range.
        mCurrent.setTime(builder.date != null ? builder.date.getTime() : new Date());
        clamp();
        refreshWheels();
    }

    /** Keeps mCurrent within the range. */
    private void clamp() {
        // Start is checked before end, so if startDate lies after endDate, mCurrent ends at
        // endDate.
        if (mBuilder.startDate != null && mCurrent.before(mBuilder.startDate)) {
            mCurrent.setTime(mBuilder.startDate.getTime());
        }
        if (mBuilder.endDate != null && mCurrent.after(mBuilder.endDate)) {
            mCurrent.setTime(mBuilder.endDate.getTime());
        }
    }

    /**
     * A field's range: its full range, narrowed by the start/end dates while all larger fields
     * sit at their bounds.
     */
    private int bound(int i, boolean min) {
        // Example with startDate 2020-03-15: while mCurrent is 2020-03-20 the day minimum is 15,
        // but at 2020-04-20 the month differs from the limit, so the day minimum falls back to 1.
        Calendar limit = min ? mBuilder.startDate : mBuilder.endDate;
        // Actual limits depend on mCurrent's month and year, so the day maximum is 29 in February
        // 2024 and 28 in February 2023.
        int full = min ? mCurrent.getActualMinimum(FIELDS[i]) : mCurrent.getActualMaximum(FIELDS[i]);
        if (i == 0) {
            // Without a limit, the year wheel spans 100 years either side of mCurrent's year. This
            // is recomputed on every refresh, so that window moves with the selection.
            return limit != null ? limit.get(Calendar.YEAR) : mCurrent.get(Calendar.YEAR) + (min ? -100 : 100);
        }
        if (limit == null) {
            return full;
        }
        for (int j = 0; j < i; j++) {
            if (mCurrent.get(FIELDS[j]) != limit.get(FIELDS[j])) {
                return full;
            }
        }
        return limit.get(FIELDS[i]);
    }

    private void refreshWheels() {
        for (int i = 0; i < 6; i++) {
            if (mWheels[i] == null) {
                continue;
            }
            // Calendar.MONTH counts from 0, so the month wheel works in 1..12; onWheelSelected
            // removes the offset again.
            int offset = FIELDS[i] == Calendar.MONTH ? 1 : 0;
            mAdapters[i] = new NumericWheelAdapter(bound(i, true) + offset, bound(i, false) + offset,
                    mBuilder.centerLabel ? "" : LABELS[i]);
            NumberPicker wheel = mWheels[i];
            // Clears the old labels first so they are not applied to the new range while the
            // minimum and maximum change.
            wheel.setDisplayedValues(null);
            // The wheel's values are the real ones (what a NumberPicker without displayed values shows).
            wheel.setMinValue(mAdapters[i].getItem(0));
            wheel.setMaxValue(mAdapters[i].getItem(mAdapters[i].getItemsCount() - 1));
            String[] values = new String[mAdapters[i].getItemsCount()];
            for (int k = 0; k < values.length; k++) {
                values[k] = mAdapters[i].label(k);
            }
            wheel.setDisplayedValues(values);
            wheel.setWrapSelectorWheel(false);
            wheel.setValue(mCurrent.get(FIELDS[i]) + offset);
        }
    }

    /**
     * Writes one field into mCurrent, then clamps and refreshes, because the new value may leave
     * the range or change the ranges of smaller fields.
     */
    private void onWheelSelected(int i, int index) {
        int offset = FIELDS[i] == Calendar.MONTH ? 1 : 0;
        int value = mAdapters[i].getItem(index) - offset;
        if (FIELDS[i] == Calendar.YEAR || FIELDS[i] == Calendar.MONTH) {
            // Keep the day valid in the new month (31 March -> 30 April).
            int day = mCurrent.get(Calendar.DAY_OF_MONTH);
            // Moving to day 1 first stops the lenient Calendar from rolling a 31st into the next
            // month while the year or month changes. The old day is then restored, capped at the
            // new month's length, so 29 February 2024 becomes 28 February after choosing 2023.
            mCurrent.set(Calendar.DAY_OF_MONTH, 1);
            mCurrent.set(FIELDS[i], value);
            mCurrent.set(Calendar.DAY_OF_MONTH, Math.min(day, mCurrent.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            mCurrent.set(FIELDS[i], value);
        }
        clamp();
        refreshWheels();
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Hands the date on the wheels to the listener.
     */
    public void returnData() {
        // Without a listener the call does nothing. Calendar.getTime returns a new Date, so later
        // wheel moves do not alter what was handed over.
        if (mBuilder.listener != null) {
            mBuilder.listener.onTimeSelect(mCurrent.getTime(), null);
        }
    }

    /** Whole numbers from min to max, shown with a unit. */
    private static final class NumericWheelAdapter implements WheelAdapter<Integer> {
        private final int mMin, mMax;
        private final String mUnit;

        NumericWheelAdapter(int min, int max, String unit) {
            mMin = min;
            // A max below min collapses the range to the single value min, so getItemsCount is
            // never below 1: min 5 and max 3 give one item, 5.
            mMax = Math.max(min, max);
            mUnit = unit;
        }

        @Override
        public Integer getItem(int index) {
            return mMin + index;
        }

        @Override
        public int getItemsCount() {
            return mMax - mMin + 1;
        }

        @Override
        public int indexOf(Integer item) {
            return item >= mMin && item <= mMax ? item - mMin : -1;
        }

        String label(int index) {
            return getItem(index) + mUnit;
        }
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private int textColorCenter;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private int layoutRes;
        private CustomListener customListener;
        private boolean[] type = {true, true, true, true, true, true};
        private boolean centerLabel = true;
        private int dividerColor = Color.LTGRAY;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        /**
         * The layout shown above the wheels; listener gets it to bind its buttons.
         */
        public Builder setLayoutRes(int layoutRes, CustomListener listener) {
            this.layoutRes = layoutRes;
            customListener = listener;
            return this;
        }

        /**
         * Which of year, month, day, hour, minute, second have a wheel.
         */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        /**
         * true: the unit stands once beside each wheel; false: it follows every value.
         */
        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        public Builder setDividerColor(int color) {
            dividerColor = color;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
