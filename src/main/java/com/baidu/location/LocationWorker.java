/*
 * Runs the step given at construction each time its handler receives message 1 while
 * ServiceState.running is true; stop removes message 1s still waiting in the queue. Exceptions
 * thrown by the step are swallowed in handleMessage.
 */
package com.baidu.location;

import android.os.Handler;
import android.os.Message;

/**
 * Runs its work step whenever its handler gets message 1.
 */
class LocationWorker {
    private final Runnable step;
    final Handler handler;

    LocationWorker(Runnable step) {
        this.step = step;
        this.handler = new WorkerHandler(this);
    }

    void process() {
        this.step.run();
    }

    void stop() {
        // Pending work steps are dropped.
        this.handler.removeMessages(1);
    }

    static class WorkerHandler extends Handler {
        final LocationWorker worker;

        WorkerHandler(LocationWorker locationWorker) {
            this.worker = locationWorker;
        }

        @Override
        public void handleMessage(Message message) {
            if (ServiceState.running) {
                switch (message.what) {
                    case 1:
                        // Catching here keeps a failing step from propagating out of
                        // handleMessage; the next message 1 runs the step again.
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
}
