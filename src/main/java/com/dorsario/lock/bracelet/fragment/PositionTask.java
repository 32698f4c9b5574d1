/*
 * When run, this UiRunnable passes a captured int to onBatteryRead on a BraceletInfoFragment$2
 * instance.
 */
package com.dorsario.lock.bracelet.fragment;

import com.dorsario.lock.bracelet.helper.BraceletViewUtils;

/**
 * 电池电量显示
 */
final class PositionTask implements BraceletViewUtils.UiRunnable {
    private final BraceletInfoFragment$2 fragment;
    /**
     * This is the sole argument given to onBatteryRead; it is a primitive copied at creation, so
     * it cannot change before run().
     */
    private final int position;

    private PositionTask(BraceletInfoFragment$2 fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    public static BraceletViewUtils.UiRunnable create(BraceletInfoFragment$2 fragment, int position){
        return new PositionTask(fragment, position);
    }

    @Override
    public void run() {
        fragment.onBatteryRead( position);
    }
}
