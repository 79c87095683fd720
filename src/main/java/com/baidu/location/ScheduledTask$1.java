package com.baidu.location;

/**
 * Runs the task only while LocationState reports enabled; otherwise nothing happens.
 */
class ScheduledTask$1 implements Runnable {
    final ScheduledTask task;

    ScheduledTask$1(ScheduledTask scheduledTask) {
        this.task = scheduledTask;
    }

    @Override
    public void run() {
        if (LocationState.isEnabled()) {
            this.task.execute();
        }
    }
}
