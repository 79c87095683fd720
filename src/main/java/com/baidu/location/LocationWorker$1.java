package com.baidu.location;

import android.os.Handler;
import android.os.Message;

class LocationWorker$1 extends Handler {
    final LocationWorker worker;

    LocationWorker$1(LocationWorker locationWorker) {
        this.worker = locationWorker;
    }

    @Override
    public void handleMessage(Message message) {
        // Messages arriving after the service stops are dropped.
        if (ServiceState.running) {
            switch (message.what) {
                case 1:
                    // Exceptions from process() are swallowed so they never reach the handler's
                    // looper thread.
                    try {
                        this.worker.process();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                default:
                    return;
            }
        }
    }
}
