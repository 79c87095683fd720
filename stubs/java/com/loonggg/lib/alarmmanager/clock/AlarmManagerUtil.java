/*
 * Stand-in for the loonggg alarm-clock library's AlarmManagerUtil (com.loonggg.lib.alarmmanager,
 * not served by any registry): sets and cancels real AlarmManager alarms that broadcast to
 * AlarmReceiver, which shows the reminder and re-arms the repeating ones.
 * flag: 0 one-off, 1 daily, 2 weekly on `week` (1 Monday ... 7 Sunday).
 * soundOrVibrator: 0 vibration, 1 sound, 2 both.
 * An alarm is known by its action, id and week, so the weekly alarms of one id on several weekdays
 * stand side by side; cancelAlarm cancels every one of them.
 */
package com.loonggg.lib.alarmmanager.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Calendar;

public class AlarmManagerUtil {

    static final String ALARM_ACTION = "com.loonggg.clock";

    static final String EXTRA_FLAG = "flag";
    static final String EXTRA_HOUR = "hour";
    static final String EXTRA_MINUTE = "minute";
    static final String EXTRA_ID = "id";
    static final String EXTRA_WEEK = "week";
    static final String EXTRA_TIPS = "tips";
    static final String EXTRA_SOUND_OR_VIBRATOR = "soundOrVibrator";

    /**
     * Arms the alarm for its next time: today or tomorrow at hour:minute (flag 0 and 1), or the
     * next `week` day at hour:minute (flag 2).
     */
    public static void setAlarm(Context context, int flag, int hour, int minute, int id, int week,
                                String tips, int soundOrVibrator) {
        Intent intent = alarmIntent(context, ALARM_ACTION, id, week);
        intent.putExtra(EXTRA_FLAG, flag);
        intent.putExtra(EXTRA_HOUR, hour);
        intent.putExtra(EXTRA_MINUTE, minute);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_WEEK, week);
        intent.putExtra(EXTRA_TIPS, tips);
        intent.putExtra(EXTRA_SOUND_OR_VIBRATOR, soundOrVibrator);
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerAt = nextTime(flag, hour, minute, week, System.currentTimeMillis());
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
            am.set(AlarmManager.RTC_WAKEUP, triggerAt, sender);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, triggerAt, sender);
        }
    }

    /**
     * Cancels the alarms of this action and id (every weekday of a weekly one).
     */
    public static void cancelAlarm(Context context, String action, int id) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int week = 0; week <= 7; week++) {
            PendingIntent sender = PendingIntent.getBroadcast(context, id,
                    alarmIntent(context, action, id, week),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
            if (sender != null) {
                am.cancel(sender);
                sender.cancel();
            }
        }
    }

    private static Intent alarmIntent(Context context, String action, int id, int week) {
        Intent intent = new Intent(action);
        intent.setClass(context, AlarmReceiver.class);
        intent.setData(Uri.parse("alarm://" + id + "/" + week));
        return intent;
    }

    /**
     * The first time after now at hour:minute, on the given weekday for flag 2.
     */
    static long nextTime(int flag, int hour, int minute, int week, long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (flag == 2) {
            // week 1 (Monday) ... 7 (Sunday) as Calendar's day of the week (Sunday is 1).
            int dayOfWeek = week % 7 + 1;
            int days = (dayOfWeek - calendar.get(Calendar.DAY_OF_WEEK) + 7) % 7;
            calendar.add(Calendar.DAY_OF_MONTH, days);
            if (calendar.getTimeInMillis() <= now) {
                calendar.add(Calendar.DAY_OF_MONTH, 7);
            }
        } else if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }
}
