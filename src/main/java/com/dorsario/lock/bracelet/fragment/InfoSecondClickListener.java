/*
 * Click listener that passes the clicked view to the info fragment's dismissCalendar.
 */
package com.dorsario.lock.bracelet.fragment;

import android.view.View;

final class InfoSecondClickListener implements View.OnClickListener {
    private final BraceletInfoFragment fragment;

    private InfoSecondClickListener(BraceletInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(BraceletInfoFragment fragment){
        // The fragment reference is fixed at creation, and the view goes through untouched.
        return new InfoSecondClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.dismissCalendar(view);
    }
}
