/*
 * Narrows TaskCallable to Object results and removes the checked exception from call().
 */
package com.dorsario.baselib.rx;

import com.dorsario.baselib.task.TaskCallable;

/**
 * An untyped task: call() runs the work and returns its result.
 */
public interface Task extends TaskCallable<Object> {
    @Override
    Object call();
}
