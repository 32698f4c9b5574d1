package com.dorsario.lock.key;

import com.dorsario.baselib.task.TaskCallable;

/**
 * Captures one String and, when called, runs the static findHouse with it. No fragment
 * instance is held.
 */
final class KeyShareRecordMainSupplier implements TaskCallable {
    private final String arg$1;

    private KeyShareRecordMainSupplier(String str) {
        this.arg$1 = str;
    }

    public static TaskCallable create(String str) {
        return new KeyShareRecordMainSupplier(str);
    }

    @Override
    public Object call() {
        return KeyShareRecordMainFragment.findHouse(this.arg$1);
    }
}
