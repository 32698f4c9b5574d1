/*
 * Click listener that passes the clicked view on to the info fragment's onBindClick.
 */
package com.dorsario.lock.bracelet.fragment;

import android.view.View;

/**
 * 绑定 click 的监听
 */
final class InfoFourthClickListener implements View.OnClickListener {
    private final BraceletInfoFragment fragment;

    private InfoFourthClickListener(BraceletInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(BraceletInfoFragment fragment){
        // The fragment reference is fixed here, so clicks act on this fragment and no other.
        return new InfoFourthClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onBindClick(view);
    }
}
