package com.baidu.location;

import android.location.Location;
import android.os.Handler;

/**
 * Keeps the latest fix and reports fixes and messages to its listener, driven by its handler.
 */
class LocationReporter {
    interface MessageListener {
        void onMessage(String message);
    }

    MessageListener listener = null;
    Location lastLocation = null;
    final Handler handler;

    LocationReporter() {
        this.handler = new LocationReporter$1(this);
    }

    void handleLocation(Location location) {
        this.lastLocation = location;
    }

    // The report is a query fragment: the fix, then the og tag ("&og=1" or "&og=2").
    void reportLocation(String tag, Location location) {
        handleLocation(location);
        if (this.listener != null) {
            this.listener.onMessage("&lat=" + location.getLatitude() + "&lon=" + location.getLongitude() + tag);
        }
    }
}
