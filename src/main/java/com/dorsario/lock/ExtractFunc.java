package com.dorsario.lock;

import com.dorsario.component.bean.ApiResponse;

import rx.b.f;

/**
 * Stateless shared mapper; each ApiResponse becomes the value returned by
 * UserKeyInfoManager.saveGroups.
 */
final class ExtractFunc implements f {
    private static final ExtractFunc instance = new ExtractFunc();

    private ExtractFunc() {
    }

    public static f getInstance() {
        return instance;
    }

    @Override
    public Object call(Object apiResponse) {
        return UserKeyInfoManager.saveGroups((ApiResponse) apiResponse);
    }
}
