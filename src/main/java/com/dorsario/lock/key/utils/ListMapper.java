/*
 * A shared stateless Func1 that maps an emitted List to whatever DownloadHelper.toKeyBeans returns
 * for it; input that is not a List fails the cast.
 */
package com.dorsario.lock.key.utils;

import java.util.List;

import rx.functions.Func1;

final class ListMapper implements Func1 {
    private static final ListMapper INSTANCE = new ListMapper();

    private ListMapper() {
    }

    public static Func1 instance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object obj) {
        return DownloadHelper.toKeyBeans((List) obj);
    }
}
