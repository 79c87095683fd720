/*
 * Stand-in for the iFlytek MSC SDK's RecognizerDialogListener (the SDK is not served by any
 * registry).
 */
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {

    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);
}
