/*
 * Adapts an RxJava Action1 to CountryCodeFragment by casting each emitted value to a list of
 * CountryCodeBean and passing it to showCountries.
 */
package com.dorsario.lock.community.visitor;

import com.dorsario.lock.community.visitor.bean.CountryCodeBean;

import java.util.ArrayList;

import rx.functions.Action1;

final class CountryCodeCallback implements Action1 {

    private final CountryCodeFragment fragment;

    private CountryCodeCallback(CountryCodeFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 of(CountryCodeFragment fragment) {
        return new CountryCodeCallback(fragment);
    }

    @Override
    public void call(Object object) {
        // The cast is unchecked, so the emitted object must be that list type.
        fragment.showCountries((ArrayList<CountryCodeBean>) object);
    }
}
