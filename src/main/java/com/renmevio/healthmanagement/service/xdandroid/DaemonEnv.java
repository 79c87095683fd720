package com.renmevio.healthmanagement.service.xdandroid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * Keep-alive set-up for the work service: initialize keeps the context, the service class and
 * the wake-up interval; startServiceMayBind starts the service, binds to it once (and starts it
 * again when its process died) and sets a repeating alarm, the watchdog, that starts
 * the work service given to initialize once every interval.
 */
public class DaemonEnv {
    private static final int WATCHDOG_REQUEST_CODE = 0x3a1;

    private static Context sApp;
    private static Class<? extends Service> sServiceClass;
    private static int sWakeUpInterval;
    private static ServiceConnection sConnection;

    public static void initialize(Context app, Class<? extends Service> serviceClass, Integer wakeUpInterval) {
        sApp = app.getApplicationContext();
        sServiceClass = serviceClass;
        sWakeUpInterval = wakeUpInterval == null ? 0 : wakeUpInterval;
    }

    public static void startServiceMayBind(final Class<? extends Service> serviceClass) {
        if (sApp == null) {
            return;
        }
        final Intent intent = new Intent(sApp, serviceClass);
        startService(intent);
        if (sConnection == null) {
            sConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // The service's process died: start it again (the binding itself stays).
                    startService(intent);
                }
            };
            sApp.bindService(intent, sConnection, Context.BIND_AUTO_CREATE);
        }
        if (sWakeUpInterval > 0) {
            AlarmManager alarmManager = (AlarmManager) sApp.getSystemService(Context.ALARM_SERVICE);
            PendingIntent watchdog = PendingIntent.getService(sApp, WATCHDOG_REQUEST_CODE,
                    new Intent(sApp, sServiceClass),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (alarmManager != null) {
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + sWakeUpInterval, sWakeUpInterval, watchdog);
            }
        }
    }

    private static void startService(Intent intent) {
        try {
            sApp.startService(intent);
        } catch (IllegalStateException e) {
            // Background start refused (API 26+); the binding and the watchdog still work.
        }
    }
}
