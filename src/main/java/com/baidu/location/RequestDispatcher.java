package com.baidu.location;

import android.os.Handler;

/**
 * Sends its request whenever its handler gets message 1.
 */
class RequestDispatcher {
    private final Runnable request;
    final Handler handler;

    RequestDispatcher(Runnable request) {
        this.request = request;
        this.handler = new RequestDispatcher$1(this);
    }

    void dispatch() {
        this.request.run();
    }
}
