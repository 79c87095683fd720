package com.renmevio.healthmanagement.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Switches the colour of the status-bar icons on ROMs with their own switch (MIUI, Flyme) and,
 * from API 23, with the system's light-status-bar flag.
 */
public class DFStatusBar {

    /** The ROMs' switches, looked up once: they cannot change while the app runs. */
    private static final int MIUI_FLAG = miuiExtraFlag();
    private static final Field FLYME_FIELD = flymeField();

    /**
     * True where the ROM has its own icon-colour switch; stock Android answers false and the
     * caller takes its own path for API 23+.
     */
    public static boolean canModifyStatusBar(Activity activity, Window window) {
        return MIUI_FLAG != 0 || FLYME_FIELD != null;
    }

    /** Dark icons, for a light status bar. */
    public static boolean setDarkStatusBar(Activity activity) {
        return setIconsDark(activity, true);
    }

    /** Light icons, for a dark status bar. */
    public static boolean setLightStatusBar(Activity activity) {
        return setIconsDark(activity, false);
    }

    static boolean setIconsDark(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        boolean done = setMiui(window, dark) | setFlyme(window, dark);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
            done = true;
        }
        return done;
    }

    private static int miuiExtraFlag() {
        try {
            Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            return params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean setMiui(Window window, boolean dark) {
        int flag = MIUI_FLAG;
        if (flag == 0) {
            return false;
        }
        try {
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, dark ? flag : 0, flag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Field flymeField() {
        try {
            return WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean setFlyme(Window window, boolean dark) {
        Field flagField = FLYME_FIELD;
        if (flagField == null) {
            return false;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            flagField.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = flagField.getInt(null);
            int value = meizuFlags.getInt(lp);
            meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
