/*
 * A process-wide singleton built lazily with double-checked locking. A bus subscription made once
 * in the constructor writes lastOpenTime, so every KeyResult posted afterwards stamps the current
 * time. isRunning keeps no state of its own but asks OneKeyManager.
 */
package com.dorsario.lock.key.opendoor;

import android.content.Context;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.lock.key.results.KeyResult;

import rx.functions.Action1;

/**
 * State of door opening for the pass tab: whether the tab is active, whether an open is running
 * and when the last door was opened (the open-success event KeyResult).
 */
public final class OpenDoorManager {
    /**
     * volatile, so other threads never see a half-built instance through the unlocked first check.
     */
    private static volatile OpenDoorManager instance;

    private final Context context;
    private volatile boolean active;
    private volatile long lastOpenTime;

    private OpenDoorManager(Context context) {
        // Keeps the application context so the singleton does not hold on to the activity it was
        // first created from.
        this.context = context.getApplicationContext();
        EventBusHelper.getInstance().toObservable(KeyResult.class).subscribe(new Action1<Object>() {
            @Override
            public void call(Object result) {
                lastOpenTime = System.currentTimeMillis();
            }
        });
    }

    public static OpenDoorManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OpenDoorManager.class) {
                if (instance == null) {
                    instance = new OpenDoorManager(context);
                }
            }
        }
        return instance;
    }

    /** Time of the last successful open, in ms; 0 before the first. */
    public long getLastOpenTime() {
        return lastOpenTime;
    }

    /** True while a door is being opened. */
    public boolean isRunning() {
        return OneKeyManager.getInstance(context).isOpening();
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
