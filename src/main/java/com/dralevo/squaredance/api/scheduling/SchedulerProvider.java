/*
 * Declares the computation, I/O and main-thread schedulers an RxJava pipeline needs, so code can
 * depend on this interface rather than on fixed schedulers.
 */
package com.dralevo.squaredance.api.scheduling;

import rx.Observable;
import rx.Scheduler;

public interface SchedulerProvider {

    Scheduler computationScheduler();

    Scheduler ioScheduler();

    Scheduler mainScheduler();

    /**
     * 在 I/O 线程订阅，在主线程回调。
     */
    <T> Observable.Transformer<T, T> applySchedulers();
}
