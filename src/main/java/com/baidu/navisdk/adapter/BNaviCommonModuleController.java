package com.baidu.navisdk.adapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the app's callbacks by type: 1 TTS player, 2 TTSPlayStateListener,
 * 3 NaviInitListener, 4 RoutePlanListener, 6 NavEventListener.
 */
public class BNaviCommonModuleController {

    /**
     * Thrown when the callback registered for a type is not of the type's listener class.
     */
    public static class SDKListenerMatchingException extends Exception {
        public SDKListenerMatchingException(String message) {
            super(message);
        }
    }

    private static BNaviCommonModuleController sInstance = null;

    public BNOuterTTSPlayerCallback mBNOuterTTSPlayerCallback = null;

    private final Map<Integer, BNaviBaseCallback> callbacks = new HashMap<>();

    public static synchronized BNaviCommonModuleController getInstance() {
        if (sInstance == null) {
            sInstance = new BNaviCommonModuleController();
        }
        return sInstance;
    }

    public void registerCallbackInterface(int type, BNaviBaseCallback callback) {
        callbacks.put(type, callback);
    }

    public void unregisterCallbackInterface(int type) {
        callbacks.remove(type);
    }

    /**
     * The callback registered for type, or null; throws when it is not a listenerClass.
     */
    <T extends BNaviBaseCallback> T getCallback(int type, Class<T> listenerClass)
            throws SDKListenerMatchingException {
        BNaviBaseCallback callback = callbacks.get(type);
        if (callback == null) {
            return null;
        }
        if (!listenerClass.isInstance(callback)) {
            throw new SDKListenerMatchingException("type " + type + " expects " + listenerClass.getName());
        }
        return listenerClass.cast(callback);
    }
}
