package com.baidu.location;

import android.os.Handler;

/**
 * Runs its work step whenever its handler gets message 1.
 */
class LocationWorker {
    private final Runnable step;
    final Handler handler;

    LocationWorker(Runnable step) {
        this.step = step;
        this.handler = new LocationWorker$1(this);
    }

    void process() {
        this.step.run();
    }

    void stop() {
        // Pending work steps are dropped.
        this.handler.removeMessages(1);
    }
}
