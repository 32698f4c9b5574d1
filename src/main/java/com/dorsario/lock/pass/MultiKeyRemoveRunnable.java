/*
 * Runnable that captures a SectionWrapKeys and a view when it is created and later passes both to
 * the fragment's updateSectionCard, so a posted update works on the same keys and view references
 * that were given at scheduling time.
 */
package com.dorsario.lock.pass;

import android.view.View;

import com.dorsario.lock.pass.domain.SectionWrapKeys;

final class MultiKeyRemoveRunnable implements Runnable {

    private final MultiKeyPassFragment fragment;

    private final SectionWrapKeys keys;

    private final View view;

    private MultiKeyRemoveRunnable(MultiKeyPassFragment fragment, SectionWrapKeys keys, View view) {
        this.fragment = fragment;
        this.keys = keys;
        this.view = view;
    }

    public static Runnable create(MultiKeyPassFragment fragment, SectionWrapKeys keys, View view) {
        return new MultiKeyRemoveRunnable(fragment, keys, view);
    }

    @Override
    public void run() {
        fragment.updateSectionCard(keys, view);
    }
}
