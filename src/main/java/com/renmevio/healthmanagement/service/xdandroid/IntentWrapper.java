package com.renmevio.healthmanagement.service.xdandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings screen the user is sent to so the keep-alive service is not stopped by the system.
 */
public class IntentWrapper {
    private final Intent intent;

    private IntentWrapper(Intent intent) {
        this.intent = intent;
    }

    private boolean resolves(Activity activity) {
        return intent.resolveActivity(activity.getPackageManager()) != null;
    }

    private void startActivitySafely(Activity activity) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * From API 23, while the app is still under battery optimisation, asks the user (in a dialog
     * giving the reason) to put it on the whitelist: the system's request screen, or the
     * optimisation settings list where the device has no request screen. Returns the settings
     * screens offered (empty when nothing is needed or the device offers none).
     */
    public static List<IntentWrapper> whiteListMatters(final Activity activity, String reason) {
        List<IntentWrapper> shown = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return shown;
        }
        String packageName = activity.getPackageName();
        PowerManager powerManager = (PowerManager) activity.getSystemService(Activity.POWER_SERVICE);
        if (powerManager == null || powerManager.isIgnoringBatteryOptimizations(packageName)) {
            return shown;
        }
        IntentWrapper wrapper = new IntentWrapper(new Intent(
                Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + packageName)));
        if (!wrapper.resolves(activity)) {
            wrapper = new IntentWrapper(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
            if (!wrapper.resolves(activity)) {
                return shown;
            }
        }
        final IntentWrapper target = wrapper;
        CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("忽略电池优化")
                .setMessage("为保证" + reason + "，请允许" + appName + "不受电池优化限制。")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        target.startActivitySafely(activity);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        shown.add(target);
        return shown;
    }
}
