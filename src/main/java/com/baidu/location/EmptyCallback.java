/*
 * Lazily created single ServiceCallback whose start, stop, clear and release all do nothing, for
 * use where a callback is required but no work is wanted.
 */
package com.baidu.location;

class EmptyCallback implements ServiceCallback {
    private static EmptyCallback instance = null;

    private EmptyCallback() {
    }

    public static EmptyCallback getInstance() {
        if (instance == null) {
            instance = new EmptyCallback();
        }
        return instance;
    }

    @Override
    public void start() {
    }

    public void clear() {
    }

    @Override
    public void stop() {
    }

    public void release() {
    }
}
