package com.baidu.location;

/**
 * Whether the location service runs; every handler of the service acts only while it does.
 */
class ServiceState {
    static boolean running = false;
}
