/*
 * Lazily created singleton that owns a Handler for control messages and an optional
 * LocationWorker. Messages are acted on only while ServiceState.running is true, and message 92
 * runs checkDebugFlag. release stops the worker, if one is present, and drops it.
 */
package com.baidu.location;

import android.os.Handler;
import android.os.Message;

class LocationController implements CommonConstants, VersionInfo {
    private static LocationController instance = null;
    private LocationWorker worker = null;
    private Handler handler = null;

    public class ControllerHandler extends Handler {
        public ControllerHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            // While the service is not running, each message is dropped without reaching the base
            // Handler.
            if (ServiceState.running) {
                switch (message.what) {
                    case 92:
                        LocationController.this.checkDebugFlag();
                        break;
                    default:
                        break;
                }
                super.handleMessage(message);
            }
        }
    }

    private LocationController() {
        // The no-argument Handler binds to the Looper of the thread that first calls getInstance.
        this.handler = new ControllerHandler();
    }

    public static LocationController getInstance() {
        if (instance == null) {
            instance = new LocationController();
        }
        return instance;
    }

    /**
     * RuntimeFlags.active is read only when DebugSettings.enabled is set, and any exception is
     * swallowed.
     */
    private void checkDebugFlag() {
        try {
            if (DebugSettings.enabled) {
                boolean active = RuntimeFlags.active;
            }
        } catch (Exception e) {
        }
    }

    public void onStop() {
    }

    public void release() {
        if (this.worker != null) {
            this.worker.stop();
        }
        // Clearing the field makes a second call do nothing.
        this.worker = null;
    }

    public Handler getHandler() {
        return handler;
    }
}
