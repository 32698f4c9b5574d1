/*
 * When run, this UiRunnable delivers one captured DeviceConnectState to onConnectState on a
 * BraceletInfoFragment$11 instance.
 */
package com.dorsario.lock.bracelet.fragment;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.dorsario.lock.bracelet.helper.BraceletViewUtils;

final class StateChangeTask implements BraceletViewUtils.UiRunnable {
    private final BraceletInfoFragment$11 fragment;
    /**
     * The state is final, so each connection change needs its own task, and running a task again
     * repeats the same state.
     */
    private final DeviceConnectState state;

    private StateChangeTask(BraceletInfoFragment$11 fragment, DeviceConnectState state) {
        this.fragment = fragment;
        this.state = state;
    }

    public static BraceletViewUtils.UiRunnable create(BraceletInfoFragment$11 fragment, DeviceConnectState state){
        return new StateChangeTask(fragment, state);
    }

    @Override
    public void run() {
        // A task created with null passes null through unchanged.
        fragment.onConnectState(state);
    }
}
