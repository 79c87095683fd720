package com.baidu.location;

/**
 * A job run through its runnable, which skips it while location is disabled.
 */
class ScheduledTask {
    private final Runnable job;
    final Runnable runnable;

    ScheduledTask(Runnable job) {
        this.job = job;
        this.runnable = new ScheduledTask$1(this);
    }

    void execute() {
        this.job.run();
    }
}
