/*
 * Links a navigation UI module to the app's callbacks. initModule registers the callback under its
 * type with the shared BNaviCommonModuleController, then asks BaiduNaviSDKProxy for the module's
 * view, which getView returns. Until initModule has run, getView returns null. The static
 * onCommonMessageBack takes messages from the engine and forwards them to the listener registered
 * for type 2 or type 6.
 */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.navisdk.adapter.base.BaiduNaviSDKProxy;

/**
 * A UI module of the navigation engine; messages coming back from the engine reach the
 * registered callbacks here.
 */
public class BaiduNaviCommonModule {
    private View view = null;

    public BaiduNaviCommonModule() {
    }

    public void initModule(int moduleType, Activity activity, int callbackType, BNaviBaseCallback callback) {
        BNaviCommonModuleController.getInstance().registerCallbackInterface(callbackType, callback);
        // The engine draws the module; without it there is no view.
        view = BaiduNaviSDKProxy.onCreate(activity, moduleType);
    }

    public View getView() {
        return view;
    }

    /**
     * Every call returns null, and types other than 2 and 6 are ignored. A listener of the wrong
     * class makes getCallback throw SDKListenerMatchingException to the caller. A null type is
     * unboxed for the comparison and throws NullPointerException.
     */
    public static Object onCommonMessageBack(Integer type, Integer what, Integer arg1, Integer arg2, Bundle data)
            throws BNaviCommonModuleController.SDKListenerMatchingException {
        BNaviCommonModuleController controller = BNaviCommonModuleController.getInstance();
        if (type == 2) {
            BaiduNaviManager.TTSPlayStateListener listener =
                    controller.getCallback(2, BaiduNaviManager.TTSPlayStateListener.class);
            // A type 2 message with any other what value does nothing.
            if (listener != null && what == BaiduNaviManager.TTSPlayMsgType.PLAY_START_MSG) {
                listener.playStart();
            } else if (listener != null && what == BaiduNaviManager.TTSPlayMsgType.PLAY_END_MSG) {
                listener.playEnd();
            }
        } else if (type == 6) {
            BaiduNaviManager.NavEventListener listener =
                    controller.getCallback(6, BaiduNaviManager.NavEventListener.class);
            if (listener != null) {
                listener.onCommonEventCall(what, arg1, arg2, data);
            }
        }
        return null;
    }
}
