/*
 * Stateless shared TaskCallable whose call returns whatever the static
 * OpenDoorFragment.getLocalKeyValuesAgain returns, so that lookup can be run as a task.
 */
package com.dorsario.lock.key.opendoor;

import com.dorsario.baselib.task.TaskCallable;

final class FragmentQueryCallable implements TaskCallable {
    private static final FragmentQueryCallable instance = new FragmentQueryCallable();

    private FragmentQueryCallable() {
    }

    public static TaskCallable getInstance() {
        return instance;
    }

    @Override public Object call() {
        return OpenDoorFragment.getLocalKeyValuesAgain();
    }
}
