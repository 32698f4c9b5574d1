/*
 * RxJava map step that casts each value to ApiResponse and returns what
 * SmartDoorDetailsFragment.mapDetailsResponse builds from it. That returned value is what gets
 * passed downstream.
 */
package com.dorsario.lock.user.smartdoor;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Func1;

final class SmartDoorDetailsMapFunction implements Func1 {
    private final SmartDoorDetailsFragment detailsFragment;

    private SmartDoorDetailsMapFunction(SmartDoorDetailsFragment detailsFragment) {
        this.detailsFragment = detailsFragment;
    }

    public static Func1 create(SmartDoorDetailsFragment detailsFragment) {
        return new SmartDoorDetailsMapFunction(detailsFragment);
    }

    @Override
    public Object call(Object object) {
        return this.detailsFragment.mapDetailsResponse((ApiResponse) object);
    }
}
