/*
 * TaskCallable that runs KeyControlFragment.toggleMode with the flag fixed at creation and returns
 * its result as the task's value; anything toggleMode throws passes out of call unchanged.
 */
package com.dorsario.lock.key;

import com.dorsario.baselib.task.TaskCallable;

final class ValueCallable implements TaskCallable {
    private final KeyControlFragment fragment;
    private final boolean enabled;

    private ValueCallable(KeyControlFragment fragment, boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    public static TaskCallable create(KeyControlFragment fragment, boolean enabled) {
        return new ValueCallable(fragment, enabled);
    }

    @Override
    public Object call() throws Exception {
        return fragment.toggleMode(enabled);
    }
}
