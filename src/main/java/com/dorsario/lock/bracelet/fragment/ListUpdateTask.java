/*
 * When run, this UiRunnable passes a captured List to updateHeartRate on a BraceletInfoFragment$11
 * instance.
 */
package com.dorsario.lock.bracelet.fragment;

import com.dorsario.lock.bracelet.helper.BraceletViewUtils;

import java.util.List;

final class ListUpdateTask implements BraceletViewUtils.UiRunnable {
    private final BraceletInfoFragment$11 fragment;
    /**
     * A raw List of whatever the caller supplied; the same reference is passed on, so changes made
     * to it before run() are seen by updateHeartRate.
     */
    private final List list;

    private ListUpdateTask(BraceletInfoFragment$11 fragment, List beans) {
        this.fragment = fragment;
        this.list = beans;
    }

    public static BraceletViewUtils.UiRunnable create(BraceletInfoFragment$11 fragment, List beans){
        return new ListUpdateTask(fragment, beans);
    }

    @Override
    public void run() {
        fragment.updateHeartRate(list);
    }
}
