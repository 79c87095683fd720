/*
 * Stand-in for the iFlytek MSC SDK's RecognizerDialog, its built-in dictation dialog (the SDK is
 * not served by any registry). Showing it runs one listening session of the stand-in recogniser
 * (see SpeechRecognizer.hear) and hands the result or the error to the dialog listener on the main
 * looper; the dialog closes when the session ends.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

public class RecognizerDialog extends Dialog {

    private final SpeechRecognizer recognizer;
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        recognizer = SpeechRecognizer.createRecognizer(context, initListener);
        TextView hint = new TextView(context);
        hint.setText("请开始说话…");
        hint.setPadding(48, 48, 48, 48);
        setContentView(hint);
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        int ret = recognizer.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] data) {
            }

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                if (listener != null) {
                    listener.onResult(results, isLast);
                }
                if (isLast) {
                    dismiss();
                }
            }

            @Override
            public void onError(SpeechError error) {
                if (listener != null) {
                    listener.onError(error);
                }
                dismiss();
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });
        if (ret != ErrorCode.SUCCESS) {
            if (listener != null) {
                listener.onError(new SpeechError(ret, "引擎未初始化"));
            }
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        recognizer.cancel();
        super.dismiss();
    }
}
