/*
 * Every factory delegates to Observable.fromCallable. All five names give the same cold,
 * single-value Observable and differ only in the name the caller uses.
 */
package com.dorsario.baselib.rx;

import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Turns a piece of work into a cold Observable. The work runs each time the Observable is
 * subscribed, on the subscribing thread (the callers pick it with subscribeOn); its result is
 * emitted once and then completion, and a thrown exception goes to onError.
 */
public final class RequestHelper {
    private RequestHelper() {
    }

    public static <T> Observable<T> fromCallable(Callable<? extends T> callable) {
        // Example: a Callable that returns 5 gives onNext(5) then onCompleted on each
        // subscription, and a second subscriber runs the callable again.
        return Observable.fromCallable(callable);
    }

    public static <T> Observable<T> create(Callable<? extends T> callable) {
        return fromCallable(callable);
    }

    public static <T> Observable<T> request(Callable<? extends T> callable) {
        return fromCallable(callable);
    }

    public static <T> Observable<T> toObservable(Callable<? extends T> callable) {
        return fromCallable(callable);
    }

    public static <T> Observable<T> fromTask(Callable<? extends T> task) {
        return fromCallable(task);
    }
}
