/*
 * Stand-in for the loonggg alarm-clock library's AlarmReceiver (com.loonggg.lib.alarmmanager, not
 * served by any registry; declared in the manifest): when an alarm of AlarmManagerUtil fires, it
 * shows the reminder's tip text as a notification (sound and/or vibration as asked) and arms the
 * next one of a daily or weekly alarm.
 */
package com.loonggg.lib.alarmmanager.clock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "alarm_clock_";

    @Override
    public void onReceive(Context context, Intent intent) {
        int flag = intent.getIntExtra(AlarmManagerUtil.EXTRA_FLAG, 0);
        int id = intent.getIntExtra(AlarmManagerUtil.EXTRA_ID, 0);
        int week = intent.getIntExtra(AlarmManagerUtil.EXTRA_WEEK, 0);
        String tips = intent.getStringExtra(AlarmManagerUtil.EXTRA_TIPS);
        int soundOrVibrator = intent.getIntExtra(AlarmManagerUtil.EXTRA_SOUND_OR_VIBRATOR, 2);

        showReminder(context, id * 8 + week, tips, soundOrVibrator);

        if (flag == 1 || flag == 2) {
            AlarmManagerUtil.setAlarm(context, flag,
                    intent.getIntExtra(AlarmManagerUtil.EXTRA_HOUR, 0),
                    intent.getIntExtra(AlarmManagerUtil.EXTRA_MINUTE, 0),
                    id, week, tips, soundOrVibrator);
        }
    }

    private static void showReminder(Context context, int notificationId, String tips, int soundOrVibrator) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // One channel per mode, as a channel's sound and vibration are fixed once created.
            String channelId = CHANNEL_ID + soundOrVibrator;
            NotificationChannel channel = new NotificationChannel(channelId, "闹钟提醒",
                    NotificationManager.IMPORTANCE_HIGH);
            if (soundOrVibrator == 0) {
                channel.setSound(null, null);
            }
            channel.enableVibration(soundOrVibrator != 1);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
            int defaults = 0;
            if (soundOrVibrator != 0) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            if (soundOrVibrator != 1) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            builder.setDefaults(defaults).setPriority(Notification.PRIORITY_HIGH);
        }
        builder.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(title)
                .setContentText(tips)
                .setStyle(new Notification.BigTextStyle().bigText(tips))
                .setAutoCancel(true);
        manager.notify(notificationId, builder.build());
    }
}
