/*
 * Tracks one door-open attempt that can run over Bluetooth (mode 0) and through the server (mode
 * 1) at the same time. Each channel registers its key with addKey and later reports through
 * markSucceeded, removeAndCountLeft or one of the remove-and-check calls. The shared succeeded
 * flag and the remaining key count tell the later channel what the earlier one did. The attempt's
 * Rx subscription is kept here so it can be cancelled in one place.
 */
package com.dorsario.lock.pass.door;

import android.util.SparseArray;

import com.dorsario.lock.pass.domain.WraperKey;

import rx.Subscription;

/**
 * Tracks one open attempt that may run two channels at once, keyed by open mode (0 Bluetooth, 1
 * remote), so the first reported result wins and the second is absorbed.
 */
public class OpenChannelsState {
    /**
     * Counts accepted addKey calls; nothing shown here ever lowers it or resets it.
     */
    private int openCount;

    /**
     * Keyed by open mode, so each channel has at most one entry and removing by mode touches only
     * that channel.
     */
    private SparseArray<WraperKey> keys = new SparseArray<>();
    /**
     * -1 means no Bluetooth failure has been recorded yet; DoorOpener checks for this value.
     */
    private int mErrorCode = -1;

    private boolean succeeded;
    private Subscription subscription;

    public void addKey(WraperKey key) {
        // At most two keys are held; a third add is dropped and does not raise openCount.
        if (keys.size() < 2) {
            // Same open mode twice replaces the entry, but openCount still rises, so keyCount and
            // openCount drift apart.
            keys.put(key.getOpenMode(), key);
            openCount++;
        }
    }

    public void removeKey(int isBluetooth) {
        // Deleting a mode that has no entry leaves the map unchanged.
        if (keys.size() > 0) {
            keys.delete(isBluetooth);
        }
    }

    public int keyCount() {
        return keys.size();
    }

    public void markSucceeded(int isBluetooth) {
        // Setting succeeded before removing lets the other channel's later removeAndCheckSucceeded
        // return true. Example: Bluetooth calls markSucceeded(0), then the server side calls
        // removeAndCheckSucceeded(1), which returns true and leaves no keys.
        succeeded = true;
        removeKey(isBluetooth);
    }

    public boolean removeAndCheckSucceeded(int isBluetooth) {
        removeKey(isBluetooth);
        return succeeded;
    }

    public int removeAndCountLeft(int isBluetooth) {
        // A failure clears succeeded, so a later removeAndCheckSucceeded on the other channel
        // reports false.
        succeeded = false;
        removeKey(isBluetooth);
        // A result of 0 means every registered channel has reported.
        return keys.size();
    }

    public boolean removeAndReportSucceeded(int isBluetooth) {
        removeKey(isBluetooth);
        return succeeded;
    }

    public int getOpenCount() {
        return openCount;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean isEmpty() {
        return keys.size() == 0;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public void cancelSubscription() {
        if (subscription != null) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            // Clearing the reference makes a second call a no-op.
            subscription = null;
        }
    }


}
