/*
 * Stand-in for the iFlytek MSC SDK's SpeechUtility, its bootstrap singleton (the SDK is not served
 * by any registry).
 */
package com.iflytek.cloud;

import android.content.Context;

import com.iflytek.cloud.thirdparty.SpeechEngine;

public class SpeechUtility {

    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    /**
     * Creates the singleton; later calls return it. The app passes "appid=...", which the stand-in
     * has no server to check.
     */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    /**
     * The singleton, or null before createUtility.
     */
    public static synchronized SpeechUtility getUtility() {
        return utility;
    }

    /**
     * The stand-in has only the online (MSC) engine, so that is the mode.
     */
    public SpeechEngine.EngineKind getEngineMode() {
        return SpeechEngine.EngineKind.MSC;
    }
}
