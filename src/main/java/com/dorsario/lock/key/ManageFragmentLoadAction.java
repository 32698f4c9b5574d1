/*
 * Stateless task shared as a single instance. Each call returns the result of the static
 * KeyManageFragment.loadAllKeys, so the task needs no fragment reference.
 */
package com.dorsario.lock.key;

import com.dorsario.baselib.task.TaskCallable;


final class ManageFragmentLoadAction implements TaskCallable {
    private static final ManageFragmentLoadAction INSTANCE = new ManageFragmentLoadAction();

    private ManageFragmentLoadAction() {
    }

    public static TaskCallable getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call() {
        return KeyManageFragment.loadAllKeys();
    }
}
