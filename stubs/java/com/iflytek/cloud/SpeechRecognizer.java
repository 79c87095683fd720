/*
 * Stand-in for the iFlytek MSC SDK's SpeechRecognizer (not served by any registry). The microphone
 * and the cloud recogniser are the stand-in: a run hands it the text the user "says" with
 * SpeechRecognizer.hear(text); the next listening session (startListening, or RecognizerDialog's
 * show) delivers that text to the app's listener on the main looper, in iFlytek's JSON result
 * form {"sn":1,"ls":true,"ws":[{"cw":[{"w":"..."}]},...]}, one ws per character. With nothing
 * handed to it, the session ends with a SpeechError (ErrorCode.MSP_ERROR_NO_DATA). Parameters are
 * kept by the SpeechEngine base (setParameter, getParameter) and have no effect on the session.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iflytek.cloud.thirdparty.SpeechEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer extends SpeechEngine {

    private static String heard;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SpeechRecognizer() {
    }

    /**
     * The microphone's stand-in: the next listening session hears this text. null takes back what
     * has not been heard yet.
     */
    public static synchronized void hear(String text) {
        heard = text;
    }

    private static synchronized String takeHeard() {
        String text = heard;
        heard = null;
        return text;
    }

    /**
     * Creates a recognizer; the init listener is told on the main looper whether the engine is
     * ready (SpeechUtility.createUtility must have run).
     */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        final SpeechRecognizer recognizer = new SpeechRecognizer();
        final int code = SpeechUtility.getUtility() != null
                ? ErrorCode.SUCCESS : ErrorCode.ERROR_ENGINE_INIT_FAIL;
        if (listener != null) {
            recognizer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(code);
                }
            });
        }
        return recognizer;
    }

    /**
     * Starts a listening session whose callbacks arrive on the main looper.
     */
    public int startListening(final RecognizerListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return ErrorCode.ERROR_ENGINE_INIT_FAIL;
        }
        final String text = takeHeard();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        if (TextUtils.isEmpty(text)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(noSpeechError());
                }
            });
            return ErrorCode.SUCCESS;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEndOfSpeech();
            }
        });
        final RecognizerResult result = new RecognizerResult(toResultJson(text));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result, true);
            }
        });
        return ErrorCode.SUCCESS;
    }

    /**
     * Drops the callbacks of the session that have not been delivered yet.
     */
    public void cancel() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean destroy() {
        cancel();
        return super.destroy();
    }

    static SpeechError noSpeechError() {
        return new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦.");
    }

    /**
     * One final result: sn 1, ls true, and one word (ws) per character of the text.
     */
    static String toResultJson(String text) {
        try {
            JSONArray ws = new JSONArray();
            for (int i = 0; i < text.length(); ) {
                int end = text.offsetByCodePoints(i, 1);
                JSONObject word = new JSONObject().put("w", text.substring(i, end));
                ws.put(new JSONObject().put("cw", new JSONArray().put(word)));
                i = end;
            }
            return new JSONObject().put("sn", 1).put("ls", true).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
