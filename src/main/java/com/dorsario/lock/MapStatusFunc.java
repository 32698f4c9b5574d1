package com.dorsario.lock;

import com.dorsario.component.bean.ApiResponse;

import rx.b.f;

/**
 * Maps each ApiResponse to the value owner.mapVillageNames returns; bound to a single manager
 * instance.
 */
final class MapStatusFunc implements f {
    private final UserKeyInfoManager owner;

    private MapStatusFunc(UserKeyInfoManager owner) {
        this.owner = owner;
    }

    public static f of(UserKeyInfoManager owner) {
        return new MapStatusFunc(owner);
    }

    @Override
    public Object call(Object apiResponse) {
        return owner.mapVillageNames((ApiResponse) apiResponse);
    }
}
