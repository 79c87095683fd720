/*
 * Stand-in for the iFlytek MSC SDK's SpeechUtility, its bootstrap singleton (the SDK is not served
 * by any registry).
 */
package com.iflytek.cloud;

import android.content.Context;

import com.iflytek.cloud.thirdparty.ParamStore;
import com.iflytek.cloud.thirdparty.SpeechEngine;

import java.util.Locale;

public class SpeechUtility {

    private static SpeechUtility utility;

    private SpeechEngine.EngineKind engineMode = SpeechEngine.EngineKind.MSC;

    private SpeechUtility() {
    }

    /**
     * Creates the singleton; later calls return it. Each call sets the engine mode from the
     * params' "engine_mode" (auto, msc or plus), MSC when it is absent. The app passes
     * "appid=...", which the stand-in has no server to check.
     */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        ParamStore store = new ParamStore();
        store.putAll(params);
        String mode = store.getString("engine_mode");
        utility.engineMode = mode == null ? SpeechEngine.EngineKind.MSC
                : SpeechEngine.EngineKind.valueOf(mode.toUpperCase(Locale.ROOT));
        return utility;
    }

    /**
     * The singleton, or null before createUtility.
     */
    public static synchronized SpeechUtility getUtility() {
        return utility;
    }

    /**
     * The mode that createUtility last took from its params.
     */
    public SpeechEngine.EngineKind getEngineMode() {
        return engineMode;
    }
}
