/*
 * Click listener for the splash ad image. It passes the ad bean captured at creation to the
 * welcome activity's onAdClicked, and instances come only from create.
 */
package com.dorsario.lock.ui.login;

import android.view.View;

import com.dorsario.lock.ad.bean.AdBean;

//点击广告后的监听器
final class AdClickListener implements View.OnClickListener {

    private final WelcomeActivity activity;
    private final AdBean bean;

    private AdClickListener(WelcomeActivity activity, AdBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    public static View.OnClickListener create(WelcomeActivity activity, AdBean bean) {
        return new AdClickListener(activity, bean);
    }

    @Override
    public void onClick(View v) {
        activity.onAdClicked(bean, v);
    }
}
