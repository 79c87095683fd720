/*
 * Runs the request runnable each time its handler receives message 1 while ServiceState.running is
 * true; other message codes, and messages arriving while the service is stopped, are ignored.
 */
package com.baidu.location;

import android.os.Handler;
import android.os.Message;

/**
 * Sends its request whenever its handler gets message 1.
 */
class RequestDispatcher {
    private final Runnable request;
    final Handler handler;

    RequestDispatcher(Runnable request) {
        this.request = request;
        this.handler = new DispatcherHandler(this);
    }

    void dispatch() {
        this.request.run();
    }

    static class DispatcherHandler extends Handler {
        final RequestDispatcher dispatcher;

        DispatcherHandler(RequestDispatcher requestDispatcher) {
            this.dispatcher = requestDispatcher;
        }

        @Override
        public void handleMessage(Message message) {
            if (ServiceState.running) {
                switch (message.what) {
                    case 1:
                        // Unlike LocationWorker, an exception from the request is not caught and
                        // leaves handleMessage.
                        this.dispatcher.dispatch();
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
