/*
 * Wraps an AvailableBuildingChooseFragment in an Action1 that only create can build, because the
 * constructor is private; the fragment reference stays fixed for the callback's lifetime.
 */
package com.dorsario.lock.key;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * Action1 that hands a result list to AvailableBuildingChooseFragment.showRegions for the held
 * fragment.
 */
final class BuildingResultCallback implements Action1 {
    private final AvailableBuildingChooseFragment fragment;

    private BuildingResultCallback(AvailableBuildingChooseFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(AvailableBuildingChooseFragment fragment) {
        return new BuildingResultCallback(fragment);
    }

    @Override
    public void call(Object result) {
        // This is a raw cast, so the source must emit an ArrayList or call throws
        // ClassCastException; the element type is not checked here.
        fragment.showRegions((ArrayList)result);
    }
}
