/*
 * Stateless Func1 shared through getInstance that maps each ApiResponse to whatever the static
 * UserKeyInfoManager.saveGroups returns, so the stream carries that result on.
 */
package com.dorsario.lock;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Func1;

final class ExtractFunc implements Func1 {
    private static final ExtractFunc instance = new ExtractFunc();

    private ExtractFunc() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object apiResponse) {
        return UserKeyInfoManager.saveGroups((ApiResponse) apiResponse);
    }
}
