/*
 * Packages a search fragment and one LsDeviceInfo into a BraceletViewUtils.UiRunnable; running it
 * delivers that device record to onDeviceFound.
 */
package com.dorsario.lock.bracelet.fragment;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.dorsario.lock.bracelet.helper.BraceletViewUtils;

final class DeviceFoundTask implements BraceletViewUtils.UiRunnable {
    private final BraceletSearchFragment fragment;
    /**
     * Each task holds a single device record, so several found devices need several tasks.
     */
    private final LsDeviceInfo info;

    private DeviceFoundTask(BraceletSearchFragment fragment, LsDeviceInfo lsDeviceInfo) {
        this.fragment = fragment;
        this.info = lsDeviceInfo;
    }

    public static BraceletViewUtils.UiRunnable create(BraceletSearchFragment fragment, LsDeviceInfo info){
        return new DeviceFoundTask(fragment, info);
    }

    @Override
    public void run() {
        // The record goes through as captured, with no null check.
        fragment.onDeviceFound(info);
    }
}
