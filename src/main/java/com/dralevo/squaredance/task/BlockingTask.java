/*
 * Runs its Runnable under its own monitor, then sets finished and wakes all threads waiting on
 * that monitor.
 */
package com.dralevo.squaredance.task;

import com.dralevo.squaredance.api.ErrorReporter;

final class BlockingTask {
    Runnable runnable;
    boolean finished;

    public void execute() {
        synchronized (this) {
            runnable.run();
            finished = true;
            try {
                notifyAll();
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            }
        }
    }
}
