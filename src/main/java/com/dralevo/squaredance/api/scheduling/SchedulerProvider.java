package com.dralevo.squaredance.api.scheduling;

import rx.Scheduler;

/**
 * Supplies the RxJava schedulers for computation, I/O and main-thread work.
 */
public interface SchedulerProvider {

    Scheduler computationScheduler();

    Scheduler ioScheduler();

    Scheduler mainScheduler();
}
