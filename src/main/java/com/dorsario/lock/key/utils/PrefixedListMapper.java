/*
 * A Func1 that passes its fixed prefix and each emitted ArrayList to DownloadHelper.encodeRequest.
 * Unlike the singleton mappers, each forPrefix call creates a new instance.
 */
package com.dorsario.lock.key.utils;

import java.util.ArrayList;

import rx.functions.Func1;

final class PrefixedListMapper implements Func1 {
    private final String prefix;

    private PrefixedListMapper(String prefix) {
        this.prefix = prefix;
    }

    public static Func1 forPrefix(String prefix) {
        return new PrefixedListMapper(prefix);
    }

    @Override
    public Object call(Object obj) {
        return DownloadHelper.encodeRequest(this.prefix, (ArrayList) obj);
    }
}
