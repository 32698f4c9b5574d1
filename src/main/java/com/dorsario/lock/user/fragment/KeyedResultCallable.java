/*
 * Defers a call to the fragment's loadUser using the key captured at creation, and returns its
 * result unchanged whenever the task framework invokes call.
 */
package com.dorsario.lock.user.fragment;

import com.dorsario.baselib.task.TaskCallable;

final class KeyedResultCallable implements TaskCallable {
    private final MeFragment fragment;
    private final String key;

    private KeyedResultCallable(MeFragment fragment, String key) {
        this.fragment = fragment;
        this.key = key;
    }

    public static TaskCallable create(MeFragment fragment, String key) {
        return new KeyedResultCallable(fragment, key);
    }

    @Override
    public Object call() {
        return this.fragment.loadUser(this.key);
    }
}
