/*
 * Stateless Task kept as one shared instance; each call just returns the result of
 * OpenDoorFragment.getLocalKeyValues().
 */
package com.dorsario.lock.key.opendoor;

import com.dorsario.baselib.rx.Task;


final class FragmentDataCallable implements Task {
    private static final FragmentDataCallable INSTANCE = new FragmentDataCallable();

    private FragmentDataCallable() {
    }

    public static Task getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call() {
        return OpenDoorFragment.getLocalKeyValues();
    }
}
