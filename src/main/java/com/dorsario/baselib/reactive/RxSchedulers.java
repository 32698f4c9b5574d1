/*
 * Gives callers a compose() transformer by passing the call on to SchedulerProvider, so the
 * io-pool and main-thread choice lives in one place.
 */
package com.dorsario.baselib.reactive;

import com.dorsario.baselib.rx.SchedulerProvider;

import rx.Observable;

/**
 * Scheduler transformers for compose(); the schedulers themselves come from SchedulerProvider.
 */
public final class RxSchedulers {
    private RxSchedulers() {
    }

    /**
     * Subscribes on the io pool and observes on the main thread.
     */
    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return SchedulerProvider.applySchedulers();
    }
}
