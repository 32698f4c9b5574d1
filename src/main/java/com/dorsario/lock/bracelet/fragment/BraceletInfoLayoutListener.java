/*
 * Global-layout callback that asks the fragment to adjustPopupHeight for the FrameLayout captured
 * at creation.
 */
package com.dorsario.lock.bracelet.fragment;

import android.widget.FrameLayout;

final class BraceletInfoLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
    private final BraceletInfoFragment fragment;
    /**
     * This layout is fixed when the listener is built, so each pass adjusts the same layout.
     */
    private final FrameLayout layout;

    private BraceletInfoLayoutListener(BraceletInfoFragment fragment, FrameLayout layout) {
        this.fragment = fragment;
        this.layout = layout;
    }

    public static android.view.ViewTreeObserver.OnGlobalLayoutListener create(BraceletInfoFragment fragment, FrameLayout layout){
        return new BraceletInfoLayoutListener(fragment, layout);
    }

    @Override
    public void onGlobalLayout() {
        // Android calls this on every global layout pass, so adjustPopupHeight runs again each
        // time while the listener stays registered.
        fragment.adjustPopupHeight(layout);
    }
}
