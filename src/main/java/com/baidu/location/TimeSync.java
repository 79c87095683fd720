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

    public long parseTime(String string) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(string).getTime();
        } catch (Exception e) {
            // Returns -1 for unparseable input; callers treat only positive results as valid.
            return -1;
        }
    }

    public void syncWithServerTime(String string) {
        if (!this.paused) {
            this.currentMillis = System.currentTimeMillis();
            // half of the round trip since markStart()
            long j = (this.currentMillis - this.lastStartMillis) / 2;
            // Discards samples whose half round trip exceeds 3 s or is negative.
            if (j > 3000 || j < 0) {
                return;
            }
            long parseTime = parseTime(string);
            if (parseTime > 0) {
                // Estimates server time at receipt. For example, parsed 10000 ms, j 200 and now
                // 10500 gives an offset of -300.
                this.offsetMillis = (parseTime + j) - System.currentTimeMillis();
                this.paused = false;
            }
        }
    }
}
