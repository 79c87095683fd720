package com.baidu.location;

/**
 * Lifecycle callback of the location service.
 */
interface ServiceCallback {
    void start();

    void stop();
}
