/*
 * A lazily created singleton around one ThreadPoolExecutor. execute queues a task, and getExecutor
 * exposes the same executor, which SchedulerProvider wraps as its background scheduler.
 */
package com.dorsario.baselib.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared pool of worker threads for local background work. Its threads are daemons and
 * idle ones end after 30 seconds. It has eight threads, so that a task that waits for long (such
 * as BootstrapScanHelper's scan loop, up to two minutes) does not hold up the others.
 */
public final class ThreadPool {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile ThreadPool instance;

    private final ThreadPoolExecutor executor;

    private ThreadPool() {
        // Core and maximum size are both 8 and the queue is unbounded. The pool therefore never
        // has more than eight threads, and extra tasks wait in the queue instead of being
        // rejected.
        int size = 8;
        final AtomicInteger count = new AtomicInteger();
        executor = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Threads are named baselib-pool-1, -2 and so on. The counter keeps rising as
                // threads that timed out are replaced.
                Thread t = new Thread(r, "baselib-pool-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        // Lets even core threads end after the 30-second keep-alive, so an idle pool holds no
        // threads.
        executor.allowCoreThreadTimeOut(true);
    }

    public static ThreadPool getInstance() {
        if (instance == null) {
            synchronized (ThreadPool.class) {
                if (instance == null) {
                    instance = new ThreadPool();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
