/*
 * Click listener that passes the clicked view to the info fragment's unbindBracelet.
 */
package com.dorsario.lock.bracelet.fragment;

import android.view.View;

final class InfoClickListener implements View.OnClickListener {
    private final BraceletInfoFragment fragment;

    private InfoClickListener(BraceletInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(BraceletInfoFragment fragment){
        // Each listener is bound to the fragment given here, and clicks reach that fragment's
        // unbindBracelet.
        return new InfoClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.unbindBracelet(view);
    }
}
