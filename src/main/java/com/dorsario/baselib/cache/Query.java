/*
 * Reads through to the cache on every get(), so later puts show up. The cast is unchecked, so a T
 * other than String fails only where the value is used.
 */
package com.dorsario.baselib.cache;

/**
 * A read of one key of a CacheManager. get() returns the value stored now (cast to T), or null.
 */
public class Query<T> {
    private final CacheManager cache;
    private final String key;

    public Query(CacheManager cache, String key) {
        this.cache = cache;
        this.key = key;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        return (T) cache.get(key);
    }
}
