package com.renmevio.healthmanagement.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Sticky background service that keeps the app's process alive, so the medication alarms it
 * set keep firing. DaemonEnv starts and binds it, and its watchdog starts it again after the
 * system killed it; setting sShouldStopService lets the next start stop it instead.
 */
public class TraceServiceImpl extends Service {
    public static boolean sShouldStopService;

    private final IBinder binder = new Binder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (sShouldStopService) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
