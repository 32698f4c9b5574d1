/*
 * Turns an emitted ArrayList into an Observable that emits its elements one at a time in list
 * order; the single shared instance holds no state.
 */
package com.dorsario.lock.key.utils;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func1;

final class ListFlattener implements Func1 {
    private static final ListFlattener INSTANCE = new ListFlattener();

    private ListFlattener() {
    }

    public static Func1 instance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object obj) {
        return Observable.from((ArrayList) obj);
    }
}
