/*
 * Action1 bound to one city fragment at creation that turns each delivered value into the list
 * groupByInitial works on.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.key.bean.CityBean;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * Passes the loaded city list to the city chooser, which groups it by initial.
 */
final class CityListAction implements Action1 {
    private final ChooseAvailableCityFragment fragment;

    private CityListAction(ChooseAvailableCityFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(ChooseAvailableCityFragment fragment) {
        return new CityListAction(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void call(Object value) {
        // A null result becomes an empty list, and any other result is copied into a new
        // ArrayList, so the fragment always gets its own mutable list.
        fragment.groupByInitial(value == null ? new ArrayList<CityBean>() : new ArrayList<>((java.util.List<CityBean>) value));
    }
}
