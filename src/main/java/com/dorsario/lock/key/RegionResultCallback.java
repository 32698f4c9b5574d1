/*
 * Wraps a KeyApplyFragment in an Action1 that only create can build; the fragment reference stays
 * fixed for the callback's lifetime.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.key.bean.RegionVillageBean;

import rx.functions.Action1;

/**
 * Action1 that hands a RegionVillageBean result to KeyApplyFragment.setRegion for the held
 * fragment.
 */
final class RegionResultCallback implements Action1 {
    private final KeyApplyFragment fragment;

    private RegionResultCallback(KeyApplyFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyApplyFragment fragment) {
        return new RegionResultCallback(fragment);
    }

    @Override
    public void call(Object result) {
        // The cast requires a RegionVillageBean value, and any other type throws
        // ClassCastException; a null value passes the cast and reaches setRegion.
        fragment.setRegion((RegionVillageBean)result);
    }
}
