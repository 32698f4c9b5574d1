/*
 * When run, this UiRunnable passes a captured String to updateSteps on a BraceletInfoFragment$11
 * instance.
 */
package com.dorsario.lock.bracelet.fragment;

import com.dorsario.lock.bracelet.helper.BraceletViewUtils;

final class StringActionTask implements BraceletViewUtils.UiRunnable {
    private final BraceletInfoFragment$11 fragment;
    /**
     * Stored under the name "name", this string is the value handed to updateSteps, with no null
     * check.
     */
    private final String name;

    private StringActionTask(BraceletInfoFragment$11 fragment, String s) {
        this.fragment = fragment;
        this.name = s;
    }

    public static BraceletViewUtils.UiRunnable create(BraceletInfoFragment$11 fragment, String s){
        return new StringActionTask(fragment, s);
    }

    @Override
    public void run() {
        fragment.updateSteps(name);
    }
}
