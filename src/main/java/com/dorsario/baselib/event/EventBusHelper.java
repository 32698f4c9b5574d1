package com.dorsario.baselib.event;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's event bus. Every posted object goes to the subscribers of its class (and of its
 * super types) that are subscribed at that moment; nothing is replayed to later subscribers.
 * post may be called from any thread: the subject is serialized.
 */
public class EventBusHelper {
    private static volatile EventBusHelper instance;

    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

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
     * The events that are instances of eventType, from now on.
     */
    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
