/*
 * Supplies RxJava's computation and I/O schedulers and the Android main-thread scheduler from one
 * lazily created shared instance.
 */
package com.dralevo.squaredance.api.scheduling;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DefaultSchedulerProvider implements SchedulerProvider {

	private static DefaultSchedulerProvider instance;

	private DefaultSchedulerProvider() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized DefaultSchedulerProvider getInstance() {
		if (instance == null) {
			instance = new DefaultSchedulerProvider();
		}

		return instance;
	}

	@Override
	public Scheduler computationScheduler() {
		return Schedulers.computation();
	}

	@Override
	public Scheduler ioScheduler() {
		return Schedulers.io();
	}

	@Override
	public Scheduler mainScheduler() {
		return AndroidSchedulers.mainThread();
	}

	@Override
	public <T> Observable.Transformer<T, T> applySchedulers() {
		// Builds a new transformer on each call; it subscribes on the I/O pool and delivers
		// results on the Android main thread.
		return new Observable.Transformer<T, T>() {
			@Override
			public Observable<T> call(Observable<T> observable) {
				return observable.subscribeOn(ioScheduler()).observeOn(mainScheduler());
			}
		};
	}
}
