/*
 * Keeps the most recent fix and turns handler messages into listener calls: message 1 only stores
 * a fix, 2 passes its string straight to the listener, and 3 and 4 store the fix and send it as a
 * query fragment tagged "&og=1" or "&og=2". While ServiceState.running is false every message is
 * dropped, not kept for later.
 */
package com.baidu.location;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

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
        this.handler = new ReporterHandler(this);
    }

    /**
     * Stores the fix only; reportLocation calls this first, so lastLocation is updated even when
     * no listener is set.
     */
    void handleLocation(Location location) {
        this.lastLocation = location;
    }

    // The report is a query fragment: the fix, then the og tag ("&og=1" or "&og=2").
    void reportLocation(String tag, Location location) {
        handleLocation(location);
        if (this.listener != null) {
            // Example: latitude 39.9, longitude 116.4 and tag "&og=1" give
            // "&lat=39.9&lon=116.4&og=1", with the doubles in Java's default string form.
            this.listener.onMessage("&lat=" + location.getLatitude() + "&lon=" + location.getLongitude() + tag);
        }
    }

    static class ReporterHandler extends Handler {
        final LocationReporter reporter;

        ReporterHandler(LocationReporter locationReporter) {
            this.reporter = locationReporter;
        }

        @Override
        public void handleMessage(Message message) {
            if (ServiceState.running) {
                switch (message.what) {
                    case 1:
                        // message.obj must be a Location here and in cases 3 and 4, or the cast
                        // throws on the handler's thread.
                        this.reporter.handleLocation((Location) message.obj);
                        return;
                    case 2:
                        if (this.reporter.listener != null) {
                            this.reporter.listener.onMessage((String) message.obj);
                            return;
                        }
                        return;
                    case 3:
                        this.reporter.reportLocation("&og=1", (Location) message.obj);
                        return;
                    case 4:
                        this.reporter.reportLocation("&og=2", (Location) message.obj);
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
