/*
 * Maps the app's scheduler role names to three real schedulers, so callers pick a role and the
 * choice of thread stays here. Many methods are aliases: io, ioScheduler, network and
 * subscribeScheduler all give RxJava's io scheduler. background wraps ThreadPool's executor,
 * created lazily on first use. applySchedulers pairs io with mainThread for compose().
 */
package com.dorsario.baselib.rx;

import com.dorsario.baselib.thread.ThreadPool;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The schedulers the app runs its work on.
 * <ul>
 * <li>io / network: RxJava's io pool, for requests and file transfers;</li>
 * <li>background (and its other names): the app's own worker pool ({@link ThreadPool}), for
 * database and other local work;</li>
 * <li>mainThread / eventScheduler: the Android main thread.</li>
 * </ul>
 */
public final class SchedulerProvider {
    /**
     * Created on first use and cached; it is volatile for the double-checked lock in background().
     */
    private static volatile Scheduler background;

    private SchedulerProvider() {
    }

    public static Scheduler io() {
        return Schedulers.io();
    }

    public static Scheduler ioScheduler() {
        return io();
    }

    public static Scheduler network() {
        return Schedulers.io();
    }

    /**
     * ApiPresenter.subscribeTask subscribes on this one: plain tasks may block on the network.
     */
    public static Scheduler subscribeScheduler() {
        return Schedulers.io();
    }

    public static Scheduler background() {
        if (background == null) {
            synchronized (SchedulerProvider.class) {
                if (background == null) {
                    // Work scheduled here shares ThreadPool's eight threads with TaskPool and
                    // TaskExecutor tasks, so long blocking work here delays theirs.
                    background = Schedulers.from(ThreadPool.getInstance().getExecutor());
                }
            }
        }
        return background;
    }

    public static Scheduler backgroundScheduler() {
        return background();
    }

    public static Scheduler defaultScheduler() {
        return background();
    }

    public static Scheduler taskScheduler() {
        return background();
    }

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    /**
     * Bus events handled through this scheduler reach their receiver on the main thread.
     */
    public static Scheduler eventScheduler() {
        return mainThread();
    }

    /**
     * For compose(): the work is subscribed on the io pool and observed on the main thread.
     */
    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // subscribeOn decides where the upstream work runs, and observeOn decides where
                // the subscriber receives the results.
                return observable.subscribeOn(io()).observeOn(mainThread());
            }
        };
    }
}
