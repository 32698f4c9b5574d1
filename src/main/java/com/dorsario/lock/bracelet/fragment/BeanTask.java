/*
 * Pairs a fragment with one BraceletDataBean as a BraceletViewUtils.UiRunnable, so whoever later
 * runs the task hands that same bean to the fragment's showData.
 */
package com.dorsario.lock.bracelet.fragment;

import com.dorsario.lock.bracelet.bean.BraceletDataBean;
import com.dorsario.lock.bracelet.helper.BraceletViewUtils;

final class BeanTask implements BraceletViewUtils.UiRunnable {
    private final BraceletInfoFragment fragment;
    private final BraceletDataBean bean;

    private BeanTask(BraceletInfoFragment fragment, BraceletDataBean bean) {
        this.fragment = fragment;
        this.bean = bean;
    }

    /**
     * The constructor is private, so this factory is the only way to build the task, and it
     * returns the interface type.
     */
    public static BraceletViewUtils.UiRunnable create(BraceletInfoFragment fragment, BraceletDataBean bean){
        return new BeanTask(fragment, bean);
    }

    @Override
    public void run() {
        // The bean goes through exactly as captured, with no null check.
        fragment.showData(bean);
    }
}
