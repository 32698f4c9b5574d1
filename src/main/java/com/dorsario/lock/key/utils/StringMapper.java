/*
 * A shared stateless Func1 that maps each emitted String to the result of
 * DownloadHelper.requestKeys for that string.
 */
package com.dorsario.lock.key.utils;

import rx.functions.Func1;

final class StringMapper implements Func1 {
    private static final StringMapper INSTANCE = new StringMapper();

    private StringMapper() {
    }

    public static Func1 instance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object obj) {
        return DownloadHelper.requestKeys((String) obj);
    }
}
