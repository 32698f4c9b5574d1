/*
 * Runs RxJava 1 observables for a caller and keeps each resulting Subscription so that groups of
 * them can be cancelled later. Work is subscribed on a scheduler from SchedulerProvider, and
 * results reach onNext and onError on the Android main thread. subscribeResponse also unwraps
 * ApiResponse through ResultMapper, turning a failing error code into a TaskException. Request and
 * EventBus subscriptions live in two separate CompositeSubscriptions, each created on its first
 * add, so requests can be cancelled alone (release) or together with events (unsubscribe, detach).
 * Cancelling a group sets its field to null, so the next add starts a fresh composite.
 */
package com.dorsario.component.bean;

import com.dorsario.baselib.event.BaseEvent;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.rx.SchedulerProvider;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 执行任务包装类
 */
public class ApiPresenter {
    /*===============Request===============*/
    private CompositeSubscription requestSubscriptions;

    /**
     * The composite is created lazily and recreated after unsubscribeRequests, because an already
     * unsubscribed CompositeSubscription immediately unsubscribes anything added to it.
     */
    private void addRequestSubscription(Subscription subscription) {
        if (requestSubscriptions == null) {
            requestSubscriptions = new CompositeSubscription();
        }
        requestSubscriptions.add(subscription);
    }

    /**
     * 取消所有订阅
     */
    public void unsubscribe() {
        unsubscribeRequests();
        unsubscribeEvents();
    }

    /**
     * Cancels the running requests; event subscriptions stay.
     */
    public void release() {
        unsubscribeRequests();
    }

    /**
     * Cancels requests and events when the owner goes away.
     */
    public void detach() {
        unsubscribe();
    }

    /**
     * Cancels one request or event subscription.
     */
    public void unsubscribe(Subscription subscription) {
        // Both groups are tried because the subscription could come from either one. The explicit
        // unsubscribe below also covers a subscription that neither group holds.
        if (requestSubscriptions != null) {
            requestSubscriptions.remove(subscription);
        }
        removeEventSubscription(subscription);
        subscription.unsubscribe();
    }

    /**
     * 取消Request的订阅
     */
    public void unsubscribeRequests() {
        if (requestSubscriptions != null) {
            // Setting the field to null makes the next request build a new composite instead of
            // adding to a dead one.
            requestSubscriptions.unsubscribe();
            requestSubscriptions = null;
        }
    }



    /**
     * 执行返回ApiResponse的task, 成功时将data交给onNext, 失败时以TaskException交给onError
     *
     * @param task    返回ApiResponse的任务
     * @param onNext  执行结果的onNext
     * @param onError 执行结果的onError
     */
    public <T> Subscription subscribeResponse(Observable<ApiResponse<T>> task,
                                        Action1<? super T> onNext, Action1<Throwable> onError) {
        // flatMap replaces each ApiResponse with the Observable from toObservable. onNext
        // therefore receives only the data, and a failing errorCode arrives in onError as a
        // TaskException.
        Subscription subscription = task.flatMap(ResultMapper.getInstance())
                .subscribeOn(SchedulerProvider.taskScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError);
        addRequestSubscription(subscription);
        return subscription;
    }

    public static Observable toObservable(ApiResponse v) {
        // This runs before the success check, so failed responses also update the server clock
        // offset.
        v.syncServerTime();
        if (v.isSuccess()) {
            return Observable.just(v.data);
        } else {
            return Observable.error(new TaskException(v.errorCode, v.message));
        }
    }

    /**
     * 订阅task的简化操作, 对外暴露, 只执行onNext和onError这两个方法
     */
    public <T> Subscription subscribe(Observable<T> task,
                                          Action1<? super T> onNext, Action1<Throwable> onError) {
        // Same shape as subscribeUi. Only the scheduler taken from SchedulerProvider differs.
        // No ApiResponse unwrapping is done here.
        Subscription subscription = task
                .subscribeOn(SchedulerProvider.subscribeScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError);
        addRequestSubscription(subscription);
        return subscription;
    }


    /**
     * 订阅task的简化操作,
     * 对外暴露, 只执行onNext和onError这两个方法, onNext和onError在UI线程执行
     */
    public <T> Subscription subscribeUi(Observable<T> task,
                                          Action1<? super T> onNext, Action1<Throwable> onError) {
        // Subscribes on the task scheduler; subscribe uses the subscribe scheduler instead.
        Subscription subscription = task
                .subscribeOn(SchedulerProvider.taskScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError);
        addRequestSubscription(subscription);
        return subscription;
    }


    /*================Event===================*/
    private CompositeSubscription eventSubscriptions;

    private void addEventSubscription(Subscription subscription) {
        if (eventSubscriptions == null) {
            eventSubscriptions = new CompositeSubscription();
        }
        eventSubscriptions.add(subscription);
    }

    private void removeEventSubscription(Subscription subscription) {
        if (eventSubscriptions != null) {
            eventSubscriptions.remove(subscription);
        }
    }

    /**
     * 取消订阅事件
     */
    public void unsubscribeEvents() {
        if (eventSubscriptions != null) {
            // Set to null for the same reason as the request group, so the next subscribeEvent
            // builds a new composite.
            eventSubscriptions.unsubscribe();
            eventSubscriptions = null;
        }
    }

    /**
     * 订阅来自EventBus的事件
     */
    public <E extends BaseEvent> Subscription subscribeEvent(Class<E> eventType,
                                                             Action1<? super E> receiver, Scheduler scheduler) {
        // The receiver runs on whichever scheduler the caller passes, which need not be the main
        // thread, and no subscribeOn is applied.
        Subscription subscription = EventBusHelper.getInstance()
                .toObservable(eventType)
                .observeOn(scheduler)
                .subscribe(receiver);
        addEventSubscription(subscription);
        return subscription;
    }

    public void unsubscribeEvent(Subscription subscription) {
        // Acts only on subscriptions held in eventSubscriptions. CompositeSubscription.remove also
        // unsubscribes the removed entry, while a subscription the group does not hold is left
        // untouched.
        removeEventSubscription(subscription);
    }
}
