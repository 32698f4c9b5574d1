/*
 * Click listener bound to one fragment that forwards each click, with the clicked view, to the
 * fragment's onReopenClick; instances come only from create.
 */
package com.dorsario.lock.key.opendoor;

import android.view.View;

final class ReopenClickListener implements View.OnClickListener {
    private final OpenDoorFragment fragment;

    private ReopenClickListener(OpenDoorFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(OpenDoorFragment fragment) {
        return new ReopenClickListener(fragment);
    }

    @Override public void onClick(View p1) {
        fragment.onReopenClick(p1);
    }
}
