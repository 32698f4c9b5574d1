/*
 * A static shortcut to ThreadPool.getInstance().execute; these tasks share the pool's eight
 * threads.
 */
package com.dorsario.baselib.thread;

/**
 * Runs a task on the shared {@link ThreadPool}.
 */
public final class TaskExecutor {
    private TaskExecutor() {
    }

    public static void execute(Runnable task) {
        ThreadPool.getInstance().execute(task);
    }
}
