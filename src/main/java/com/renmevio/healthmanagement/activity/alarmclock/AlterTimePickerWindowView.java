package com.renmevio.healthmanagement.activity.alarmclock;

import android.app.Activity;
import android.widget.TextView;

/**
 * The time popup of NewAlterReminderActivity: the same picker, recording the slot's time in that
 * screen's map.
 */
public class AlterTimePickerWindowView extends TimePickerWindowView {

    public AlterTimePickerWindowView(Activity activity, TextView textView, String slotKey) {
        super(activity, textView, slotKey);
    }

    @Override
    void record(String slotKey, String time) {
        NewAlterReminderActivity.putSlotTime(slotKey, time);
    }
}
