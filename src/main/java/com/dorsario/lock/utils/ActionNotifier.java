/*
 * Process-wide list of Runnables that notifyAction runs in order on the caller's thread; listeners
 * register and unregister themselves.
 */
package com.dorsario.lock.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners that an action they wait for has happened (the weather loader calls it
 * when locating failed and the cached place was used instead).
 */
public final class ActionNotifier {
    private static final ActionNotifier INSTANCE = new ActionNotifier();

    /**
     * Copy-on-write lets a listener remove itself while notifyAction iterates, because the loop
     * works on a snapshot. Adding the same listener twice makes it run twice.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    private ActionNotifier() {
    }

    public static ActionNotifier getInstance() {
        return INSTANCE;
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    public void notifyAction() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
