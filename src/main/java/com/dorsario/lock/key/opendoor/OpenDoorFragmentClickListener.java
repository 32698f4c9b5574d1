/*
 * Click listener bound to one fragment that forwards each click, with the clicked view, to the
 * fragment's onOpenButtonClick; create is the only way to build one.
 */
package com.dorsario.lock.key.opendoor;

import android.view.View;

final class OpenDoorFragmentClickListener implements View.OnClickListener {
    private final OpenDoorFragment fragment;

    private OpenDoorFragmentClickListener(OpenDoorFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(OpenDoorFragment fragment) {
        return new OpenDoorFragmentClickListener(fragment);
    }

    @Override public void onClick(View p1) {
        fragment.onOpenButtonClick(p1);
    }
}
