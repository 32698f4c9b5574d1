/*
 * One shared instance forwards tasks to ThreadPool. post runs a task unconditionally. executeBound
 * wraps the task so that the owner check happens on the worker just before it runs, not at
 * submission.
 */
package com.dorsario.baselib.task;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.dorsario.baselib.thread.ThreadPool;

import java.lang.ref.WeakReference;

/**
 * Runs tasks on the shared ThreadPool. executeBound ties a task to an owner (a Fragment or an
 * Activity): the task is skipped if, by the time a worker takes it, the owner has been collected,
 * detached or finished.
 */
public final class TaskPool {
    private static final TaskPool EXECUTOR = new TaskPool();

    private TaskPool() {
    }

    public static TaskPool getExecutor() {
        return EXECUTOR;
    }

    public void post(Runnable task) {
        ThreadPool.getInstance().execute(task);
    }

    public void executeBound(final Runnable task, Object owner) {
        // Only a weak reference is kept, so a queued task does not stop the owner from being
        // collected.
        final WeakReference<Object> ref = new WeakReference<>(owner);
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (isAlive(ref.get())) {
                    task.run();
                }
            }
        });
    }

    /**
     * Any other non-null owner counts as alive, so binding to it only guards against garbage
     * collection.
     */
    static boolean isAlive(Object owner) {
        if (owner == null) {
            return false;
        }
        if (owner instanceof Fragment) {
            return ((Fragment) owner).isAdded();
        }
        if (owner instanceof Activity) {
            return !((Activity) owner).isFinishing();
        }
        return true;
    }
}
