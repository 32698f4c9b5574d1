/*
 * Wraps one PublishSubject, serialized so that concurrent onNext calls are delivered one at a
 * time, and filters it per subscriber with ofType. postSticky also files the event by its exact
 * class in a concurrent map, and toObservable prepends that stored event when one exists.
 * getInstance and getDefault return the same lazily built singleton.
 */
package com.dorsario.baselib.event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's event bus. Every posted object goes to the subscribers of its class (and of its
 * super types) that are subscribed at that moment; nothing is replayed to later subscribers,
 * except the last event posted with postSticky, which also goes to each later subscriber of its
 * own class until it is removed. post may be called from any thread: the subject is serialized.
 */
public class EventBusHelper {
    private static volatile EventBusHelper instance;

    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    /**
     * Keyed by the event's exact runtime class, so a sticky SessionEvent is replayed to
     * toObservable(SessionEvent.class) but not to toObservable(Event.class).
     */
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();

    private EventBusHelper() {
    }

    public static EventBusHelper getInstance() {
        if (instance == null) {
            synchronized (EventBusHelper.class) {
                if (instance == null) {
                    instance = new EventBusHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Same bus as {@link #getInstance()}.
     */
    public static EventBusHelper getDefault() {
        return getInstance();
    }

    /**
     * Hands the event to the current subscribers on the calling thread. A null event is dropped.
     */
    public void post(Object event) {
        if (event != null) {
            bus.onNext(event);
        }
    }

    /**
     * Posts the event and keeps it for those who subscribe to its class later (the last one only).
     */
    public void postSticky(Object event) {
        if (event != null) {
            stickyEvents.put(event.getClass(), event);
            post(event);
        }
    }

    /**
     * Forgets the sticky event of this class, so later subscribers get only new events.
     */
    public void removeStickyEvent(Class<?> eventType) {
        stickyEvents.remove(eventType);
    }

    /**
     * The events that are instances of eventType, from now on, led by the sticky event of that
     * class if there is one.
     */
    public <T> Observable<T> toObservable(Class<T> eventType) {
        Object sticky = stickyEvents.get(eventType);
        // The sticky lookup happens when toObservable is called, not at subscription, so an event
        // made sticky in between is not prepended. A later removeStickyEvent does not take it back
        // from an observable already built.
        return sticky == null ? bus.ofType(eventType) : bus.ofType(eventType).startWith(eventType.cast(sticky));
    }
}
