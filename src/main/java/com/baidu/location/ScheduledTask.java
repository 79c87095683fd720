package com.baidu.location;

/**
 * A job run through its runnable, which skips it while location is disabled.
 */
class ScheduledTask {
    private final Runnable job;
    final Runnable runnable;

    ScheduledTask(Runnable job) {
        this.job = job;
        this.runnable = new TaskRunnable(this);
    }

    void execute() {
        this.job.run();
    }

    /**
     * Runs the task only while LocationState reports enabled; otherwise nothing happens.
     */
    static class TaskRunnable implements Runnable {
        final ScheduledTask task;

        TaskRunnable(ScheduledTask scheduledTask) {
            this.task = scheduledTask;
        }

        @Override
        public void run() {
            if (LocationState.isEnabled()) {
                this.task.execute();
            }
        }
    }
}
