/*
 * Adapts the fragment's onOpenButtonClick to View.OnClickListener. Only create can build it, and
 * it keeps the fragment referenced while a view holds it.
 */
package com.dorsario.lock.key.opendoor;

import android.view.View;

/**
 * Forwards clicks on the door image to the fragment's onOpenButtonClick with the clicked view.
 */
final class OpenButtonClickListener implements View.OnClickListener {
    private final OpenDoorFragment fragment;

    private OpenButtonClickListener(OpenDoorFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(OpenDoorFragment fragment) {
        return new OpenButtonClickListener(fragment);
    }

    @Override public void onClick(View p1) {
        fragment.onOpenButtonClick(p1);
    }
}
