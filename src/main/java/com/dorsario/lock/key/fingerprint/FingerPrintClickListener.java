/*
 * Each fingerprint row gets one of these listeners. It keeps that row's DBFingerPrint and the list
 * adapter, and on a click passes both, plus the clicked view, to the adapter's confirmRemove.
 */
package com.dorsario.lock.key.fingerprint;

import android.view.View;

import com.dorsario.lock.db.dao.DBFingerPrint;

final class FingerPrintClickListener implements View.OnClickListener {
    private final DBFingerPrint fingerPrint;
    private final KeyFingerPrintListFragment.KeyFingerPrintAdapter adapter;

    /**
     * Static factory; the constructor is private, so this is the only way to build one.
     */
    public static View.OnClickListener create(KeyFingerPrintListFragment.KeyFingerPrintAdapter adapter, DBFingerPrint fingerPrint) {
        return new FingerPrintClickListener(adapter, fingerPrint);
    }

    private FingerPrintClickListener(KeyFingerPrintListFragment.KeyFingerPrintAdapter adapter, DBFingerPrint fingerPrint) {
        this.adapter = adapter;
        this.fingerPrint = fingerPrint;
    }


    @Override
    public void onClick(View v) {
        adapter.confirmRemove(fingerPrint, v);
    }
}
