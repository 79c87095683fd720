package com.renmevio.healthmanagement.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the app's one SharedPreferences file. MyApplication creates the instance;
 * every screen then goes through getInstance().
 */
public class PreferencesUtils {
    private static final String PREFERENCES_NAME = "healthmanagement_preferences";

    private static PreferencesUtils instance;

    private final SharedPreferences preferences;

    private PreferencesUtils(Context context) {
        preferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Called from Application.onCreate; a new Application (as in each test run) gets its own file.
     */
    public static void createInstance(Context context) {
        instance = new PreferencesUtils(context);
    }

    public static PreferencesUtils getInstance() {
        return instance;
    }

    public boolean getPreferences(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getPreferences(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public String getPreferences(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putPreferences(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * A null value removes the key, so a later read gets the caller's default.
     */
    public void putPreferences(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
