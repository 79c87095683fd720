/*
 * Stand-in for hongyang's okhttputils OkHttpUtils (com.zhy:okhttputils, not served by any
 * registry): the GET builder the app calls, handing on to OkHttp 3 (one shared OkHttpClient) and
 * posting results to the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static OkHttpClient getOkHttpClient() {
        return CLIENT;
    }

    /**
     * Runs the task on the main thread.
     */
    public static void runOnMain(Runnable task) {
        MAIN.post(task);
    }
}
