package com.dorsario.lock;

import com.dorsario.component.bean.ApiResponse;

import rx.b.f;

/**
 * Maps each ApiResponse to the value owner.saveKeysAndReload returns; other input types throw
 * ClassCastException.
 */
final class MapResultFunc implements f {
    private final UserKeyInfoManager owner;

    private MapResultFunc(UserKeyInfoManager owner) {
        this.owner = owner;
    }

    public static f of(UserKeyInfoManager owner) {
        return new MapResultFunc(owner);
    }

    @Override
    public Object call(Object apiResponse) {
        return owner.saveKeysAndReload((ApiResponse) apiResponse);
    }
}
