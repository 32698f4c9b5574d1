/*
 * A synchronized list of subscriptions. add first drops every entry that reports isUnsubscribed
 * and then stores the new one, so the list only grows with subscriptions that are still active.
 */
package com.dorsario.baselib.rx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;

/**
 * Keeps the subscriptions of a long-lived owner. Finished ones are dropped each time a new one is
 * added, so the holder only keeps what is still running.
 */
public class SubscriptionHolder {
    private final List<Subscription> subscriptions = new ArrayList<>();

    public synchronized void add(Subscription subscription) {
        Iterator<Subscription> it = subscriptions.iterator();
        while (it.hasNext()) {
            if (it.next().isUnsubscribed()) {
                it.remove();
            }
        }
        // Pruning runs even for a null argument, so add(null) only clears finished entries.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscriptions.add(subscription);
        }
    }
}
