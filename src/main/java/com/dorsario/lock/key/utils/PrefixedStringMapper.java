/*
 * A Func1 that passes the prefix chosen at forPrefix time and each emitted String to
 * DownloadHelper.parseCachedKeys; each prefix gets its own instance.
 */
package com.dorsario.lock.key.utils;

import rx.functions.Func1;

final class PrefixedStringMapper implements Func1 {
    private final String prefix;

    private PrefixedStringMapper(String prefix) {
        this.prefix = prefix;
    }

    public static Func1 forPrefix(String prefix) {
        return new PrefixedStringMapper(prefix);
    }

    @Override
    public Object call(Object obj) {
        return DownloadHelper.parseCachedKeys(this.prefix, (String) obj);
    }
}
