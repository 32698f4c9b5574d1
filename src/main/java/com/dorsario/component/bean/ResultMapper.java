/*
 * Raw Func1 singleton used inside flatMap that passes each ApiResponse to
 * ApiPresenter.toObservable. Input that is not an ApiResponse throws ClassCastException.
 */
package com.dorsario.component.bean;

import rx.functions.Func1;

final class ResultMapper implements Func1 {
    private static final ResultMapper INSTANCE = new ResultMapper();

    private ResultMapper() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        return ApiPresenter.toObservable((ApiResponse) o);
    }
}
