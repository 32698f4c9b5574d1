/*
 * RxJava map step for the add-user request: each ApiResponse is cast and turned by
 * SmartDoorAddUserFragment.mapResponse into the value passed downstream. Input of another type
 * throws ClassCastException.
 */
package com.dorsario.lock.user.smartdoor;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Func1;

final class SmartDoorAddUserResponseMapFunction implements Func1 {
    private final SmartDoorAddUserFragment addUserFragment;

    private SmartDoorAddUserResponseMapFunction(SmartDoorAddUserFragment addUserFragment) {
        this.addUserFragment = addUserFragment;
    }

    public static Func1 create(SmartDoorAddUserFragment addUserFragment) {
        return new SmartDoorAddUserResponseMapFunction(addUserFragment);
    }

    @Override
    public Object call(Object object) {
        return this.addUserFragment.mapResponse((ApiResponse) object);
    }
}
