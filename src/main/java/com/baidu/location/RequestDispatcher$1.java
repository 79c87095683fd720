package com.baidu.location;

import android.os.Handler;
import android.os.Message;

class RequestDispatcher$1 extends Handler {
    final RequestDispatcher dispatcher;

    RequestDispatcher$1(RequestDispatcher requestDispatcher) {
        this.dispatcher = requestDispatcher;
    }

    @Override
    public void handleMessage(Message message) {
        // Drops messages once the service stops. Unlike the worker handler, exceptions from
        // dispatch propagate.
        if (ServiceState.running) {
            switch (message.what) {
                case 1:
                    this.dispatcher.dispatch();
                    return;
                default:
                    return;
            }
        }
    }
}
