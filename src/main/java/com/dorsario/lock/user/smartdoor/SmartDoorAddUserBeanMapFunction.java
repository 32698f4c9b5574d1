/*
 * RxJava map step that casts each value to ApiResponse and returns what
 * SmartDoorAddUserFragment.mapBeanResponse makes of it, so that result is what flows downstream.
 * Input of any other type throws ClassCastException.
 */
package com.dorsario.lock.user.smartdoor;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Func1;

final class SmartDoorAddUserBeanMapFunction implements Func1 {
    private final SmartDoorAddUserFragment addUserFragment;

    private SmartDoorAddUserBeanMapFunction(SmartDoorAddUserFragment addUserFragment) {
        this.addUserFragment = addUserFragment;
    }

    public static Func1 create(SmartDoorAddUserFragment addUserFragment) {
        return new SmartDoorAddUserBeanMapFunction(addUserFragment);
    }

    @Override
    public Object call(Object object) {
        return this.addUserFragment.mapBeanResponse((ApiResponse) object);
    }
}
