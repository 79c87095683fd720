package com.baidu.location;

/**
 * Whether location is enabled; scheduled work runs only while it is.
 */
class LocationState {
    enum Status {
        DISABLED,
        ENABLED
    }

    static Status status = Status.DISABLED;

    static boolean isEnabled() {
        return status == Status.ENABLED;
    }
}
