/*
 * Singleton estimating the offset between server and local clocks. markStart records when a
 * request is sent, and syncWithServerTime parses the server's timestamp text, takes half the
 * elapsed time as the one-way delay and stores estimated server time minus local time in
 * offsetMillis. While paused is set, both calls do nothing.
 */
package com.baidu.location;

import java.text.SimpleDateFormat;

class TimeSync implements CommonConstants, VersionInfo {
    private static TimeSync instance = null;
    public boolean paused = false;
    public long offsetMillis = 0;
    private long lastStartMillis = 0;
    private long currentMillis = 0;

    private TimeSync() {
    }

    public static TimeSync getInstance() {
        if (instance == null) {
            instance = new TimeSync();
        }
        return instance;
    }

    public void markStart() {
        if (!this.paused) {
            this.lastStartMillis = System.currentTimeMillis();
        }
    }

    /**
     * Parses in the default time zone, and any failure, null input included, gives -1.
     */
    public long parseTime(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    public void syncWithServerTime(String serverTime) {
        if (!this.paused) {
            this.currentMillis = System.currentTimeMillis();
            // half of the round trip since markStart()
            long halfRoundTrip = (this.currentMillis - this.lastStartMillis) / 2;
            // Rejects a one-way estimate over 3000 ms, as when markStart was never called, or a
            // negative one after a clock change.
            if (halfRoundTrip > 3000 || halfRoundTrip < 0) {
                return;
            }
            long serverMillis = parseTime(serverTime);
            // A positive value excludes the -1 failure result.
            if (serverMillis > 0) {
                // Estimates server time at receipt. For example, parsed 10000 ms, halfRoundTrip 200 and now
                // 10500 gives an offset of -300.
                this.offsetMillis = (serverMillis + halfRoundTrip) - System.currentTimeMillis();
                this.paused = false;
            }
        }
    }
}
