package com.dorsario.lock.pass;

import android.view.View;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.lock.service.helper.OnClickHelper;

/**
 * Binds one item's link and its host fragment to a shared CircleHolder, so a single handler can
 * serve many item views.
 */
final class DefaultPassItemClickListener implements View.OnClickListener {

    private final DefaultPassFragment.CircleHolder clickHandler;

    private final OnClickHelper.ClickLink clickLink;

    private final BaseFragment fragment;

    private DefaultPassItemClickListener(DefaultPassFragment.CircleHolder clickHandler, OnClickHelper.ClickLink clickLink, BaseFragment fragment) {
        this.clickHandler = clickHandler;
        this.clickLink = clickLink;
        this.fragment = fragment;
    }

    public static View.OnClickListener create(DefaultPassFragment.CircleHolder clickHandler, OnClickHelper.ClickLink clickLink, BaseFragment fragment) {
        return new DefaultPassItemClickListener(clickHandler, clickLink, fragment);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed through so that the handler can tell which view was tapped.
        clickHandler.onItemClick(clickLink, fragment, v);
    }
}
