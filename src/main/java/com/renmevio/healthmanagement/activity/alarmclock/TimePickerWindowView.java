package com.renmevio.healthmanagement.activity.alarmclock;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renmevio.healthmanagement.view.popup.BottomSheetWindow;

import java.util.Locale;

/**
 * 选择服药时间: a bottom popup with a 24-hour time picker for one reminder slot ("1" to "5") of
 * NewAddReminderActivity. 确定 writes "HH:mm" into the slot's TextView.
 */
public class TimePickerWindowView extends BottomSheetWindow {

    public TimePickerWindowView(Activity activity, final TextView textView, final String slotKey) {
        super(activity);
        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        // A slot that already holds a time opens on it.
        String[] old = textView.getText().toString().split(":");
        if (old.length == 2 && old[0].matches("\\d{1,2}") && old[1].matches("\\d{1,2}")) {
            timePicker.setCurrentHour(Integer.valueOf(old[0]));
            timePicker.setCurrentMinute(Integer.valueOf(old[1]));
        }
        content.addView(timePicker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addItem("确定").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time = String.format(Locale.US, "%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                textView.setText(time);
                record(slotKey, time);
                dismiss();
            }
        });
    }

    /**
     * Hook for a screen that keeps picked times apart from its slot views
     * (NewAlterReminderActivity); NewAddReminderActivity reads the slots themselves.
     */
    void record(String slotKey, String time) {
    }
}
