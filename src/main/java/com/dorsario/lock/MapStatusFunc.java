/*
 * Func1 bound to a UserKeyInfoManager that maps each ApiResponse to the value returned by that
 * manager's mapVillageNames, for use in an Rx map step.
 */
package com.dorsario.lock;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Func1;

final class MapStatusFunc implements Func1 {
    private final UserKeyInfoManager owner;

    private MapStatusFunc(UserKeyInfoManager owner) {
        this.owner = owner;
    }

    public static Func1 of(UserKeyInfoManager owner) {
        return new MapStatusFunc(owner);
    }

    @Override
    public Object call(Object apiResponse) {
        return owner.mapVillageNames((ApiResponse) apiResponse);
    }
}
