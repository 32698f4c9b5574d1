/*
 * Untyped Action1 that casts each value to Throwable and passes it to the city fragment's
 * handleError; a value of any other type makes the cast throw.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Error callback of the city list request.
 */
final class CityErrorAction implements Action1 {
    private final ChooseAvailableCityFragment fragment;

    private CityErrorAction(ChooseAvailableCityFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(ChooseAvailableCityFragment fragment) {
        return new CityErrorAction(fragment);
    }

    @Override
    public void call(Object value) {
        fragment.handleError((Throwable) value);
    }
}
