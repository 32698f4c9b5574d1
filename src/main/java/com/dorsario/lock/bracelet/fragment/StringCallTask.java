/*
 * When run, this UiRunnable passes a captured String to updateRunningTime on a
 * BraceletInfoFragment$11 instance.
 */
package com.dorsario.lock.bracelet.fragment;

import com.dorsario.lock.bracelet.helper.BraceletViewUtils;

final class StringCallTask implements BraceletViewUtils.UiRunnable {
    private final BraceletInfoFragment$11 fragment;
    /**
     * This string is the value handed to updateRunningTime, fixed at creation and passed with no
     * null check.
     */
    private final String name;

    private StringCallTask(BraceletInfoFragment$11 fragment, String name) {
        this.fragment = fragment;
        this.name = name;
    }

    public static BraceletViewUtils.UiRunnable create(BraceletInfoFragment$11 fragment, String s){
        return new StringCallTask(fragment, s);
    }

    @Override
    public void run() {
        fragment.updateRunningTime(name);
    }
}
