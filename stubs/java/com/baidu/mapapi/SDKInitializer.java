/*
 * Stand-in for the Baidu Map SDK's SDKInitializer (the SDK is not served by any registry). The app
 * draws no Baidu map, so initializing only notes that it ran.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {

    private static final String TAG = "SDKInitializer";

    public static void initialize(Context context) {
        Log.i(TAG, "Baidu map SDK stand-in initialized for " + context.getPackageName());
    }
}
