package com.dorsario.baselib.task;

import java.util.concurrent.Callable;

/**
 * A unit of work whose result RequestHelper turns into an Observable. What call() returns is
 * emitted once; what it throws goes to onError.
 */
public interface TaskCallable<T> extends Callable<T> {
}
