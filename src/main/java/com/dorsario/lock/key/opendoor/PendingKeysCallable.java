/*
 * TaskCallable bound to one fragment whose call returns the fragment's getEffectiveKeyValues
 * result, so that lookup can run wherever the task is executed.
 */
package com.dorsario.lock.key.opendoor;

import com.dorsario.baselib.task.TaskCallable;

final class PendingKeysCallable implements TaskCallable {
    private final OpenDoorFragment fragment;

    private PendingKeysCallable(OpenDoorFragment fragment) {
        this.fragment = fragment;
    }

    public static TaskCallable create(OpenDoorFragment fragment) {
        return new PendingKeysCallable(fragment);
    }

    @Override public Object call() {
        return fragment.getEffectiveKeyValues();
    }
}
