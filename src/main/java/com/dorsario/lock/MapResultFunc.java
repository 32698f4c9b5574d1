/*
 * Func1 bound to a UserKeyInfoManager that replaces each ApiResponse in a stream with the value
 * returned by that manager's saveKeysAndReload.
 */
package com.dorsario.lock;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Func1;

final class MapResultFunc implements Func1 {
    private final UserKeyInfoManager owner;

    private MapResultFunc(UserKeyInfoManager owner) {
        this.owner = owner;
    }

    public static Func1 of(UserKeyInfoManager owner) {
        return new MapResultFunc(owner);
    }

    @Override
    public Object call(Object apiResponse) {
        return owner.saveKeysAndReload((ApiResponse) apiResponse);
    }
}
