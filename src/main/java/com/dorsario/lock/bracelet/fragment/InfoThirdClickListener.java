/*
 * Click listener that passes the clicked view to the info fragment's exitActivity.
 */
package com.dorsario.lock.bracelet.fragment;

import android.view.View;

final class InfoThirdClickListener implements View.OnClickListener {
    private final BraceletInfoFragment fragment;

    private InfoThirdClickListener(BraceletInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(BraceletInfoFragment fragment){
        // The fragment reference is fixed at creation, and the view goes through untouched.
        return new InfoThirdClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.exitActivity(view);
    }
}
