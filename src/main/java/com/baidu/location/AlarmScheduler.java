/*
 * Schedules or cancels a one-shot wake-up alarm for a PendingIntent through the system
 * AlarmManager, with the delay counted from the current wall-clock time.
 */
package com.baidu.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.Calendar;

class AlarmScheduler {
    public static void cancelAlarm(Context context, PendingIntent pendingIntent) {
        ((AlarmManager) context.getSystemService("alarm")).cancel(pendingIntent);
    }

    public static void scheduleAlarm(Context context, PendingIntent pendingIntent, int delayMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        // Any alarm already set for this intent is dropped before the new one is set.
        alarmManager.cancel(pendingIntent);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // A delay of 5000 sets the trigger five seconds after now.
        calendar.add(Calendar.MILLISECOND, delayMillis);
        // RTC_WAKEUP uses wall-clock time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }
}
