package com.dorsario.lock.nfclibrary.callback;

import com.dorsario.lock.nfclibrary.ConciseNfcKey;

/** Supplies the app's NFC key for the lock a reader belongs to. */
public interface KeyProvider {
    /**
     * @param mac     MAC address of the lock, "AA:BB:CC:DD:EE:FF"
     * @param current the key used in this exchange so far, or null
     * @return the key for that lock, or null if the user has none
     */
    ConciseNfcKey provideKey(String mac, ConciseNfcKey current);
}
