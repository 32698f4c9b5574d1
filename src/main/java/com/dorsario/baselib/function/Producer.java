/*
 * Redeclares call() without throws Exception, so implementations cannot throw checked exceptions.
 */
package com.dorsario.baselib.function;

import java.util.concurrent.Callable;

/**
 * Work that produces a value when call() runs, and nothing before; being a Callable, it can be
 * handed to RequestHelper.
 */
public interface Producer<T> extends Callable<T> {
    @Override
    T call();
}
