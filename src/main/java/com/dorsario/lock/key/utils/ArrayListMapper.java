/*
 * Turns DownloadHelper.fillBeaconRssi into an RxJava Func1 mapping step that casts its input to
 * ArrayList; one stateless instance is shared by every caller.
 */
package com.dorsario.lock.key.utils;

import java.util.ArrayList;

import rx.functions.Func1;

final class ArrayListMapper implements Func1 {
    private static final ArrayListMapper INSTANCE = new ArrayListMapper();

    private ArrayListMapper() {
    }

    public static Func1 instance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object obj) {
        return DownloadHelper.fillBeaconRssi((ArrayList) obj);
    }
}
