/*
 * Syncs banners, messages and announcements with the server and marks them locally once the server
 * accepts them. A lazily created singleton holds a SubscriptionHolder. saveMessages builds an Rx
 * chain: MessageMapLoader loads request parameters from the database, SyncRequestMapper issues the
 * room-service call, SyncResultMapper marks the records on success, and ResultConsumer or
 * ErrorConsumer receives the outcome. The package-private static methods hold the bodies those
 * helpers call.
 */
package com.dorsario.lock.message;

import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.baselib.rx.SubscriptionHolder;
import com.dorsario.baselib.thread.TaskExecutor;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.db.dao.DBAnnounce;
import com.dorsario.lock.db.dao.DBBanner;
import com.dorsario.lock.db.dao.DBMessage;
import com.dorsario.lock.db.MessageDbHelper;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.ServiceManager;

import java.util.Collection;
import java.util.Map;

import rx.Observable;
import rx.Subscription;

public class MessageSyncManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile MessageSyncManager instance;

    private SubscriptionHolder subscriptions;

    private MessageSyncManager() {
        subscriptions = new SubscriptionHolder();
        // The message database is opened on a background task, and only if a session exists when
        // the singleton is first created; the constructor runs once, so a later login does not
        // repeat this.
        if (UserSession.isLoggedIn(TerminusApplication.getInstance())) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    MessageDbHelper.initDatabase(TerminusApplication.getInstance());
                }
            });
        }
    }

    public static MessageSyncManager getInstance() {
        if (instance == null) {
            synchronized (MessageSyncManager.class) {
                if (instance == null) {
                    instance = new MessageSyncManager();
                }
            }
        }
        return instance;
    }

    public void saveMessages(Collection<DBBanner> banners, Collection<DBMessage> messages, Collection<DBAnnounce> announces) {

        // The chain runs when at least one collection is non-null; null ones are passed as they
        // are to the loader and the marker.
        if (banners != null || messages != null || announces != null) {

            // Each flatMap waits for the previous emission, so the request goes out only after
            // parameters are loaded, and records are marked only after the reply arrives.
            Subscription s = RequestHelper.fromTask(MessageMapLoader.create(banners, messages, announces))
                    .flatMap(SyncRequestMapper.getInstance())
                    .flatMap(SyncResultMapper.create(banners, messages, announces))
                    .compose(SchedulerProvider.applySchedulers())
                    .subscribe(ResultConsumer.getInstance(), ErrorConsumer.getInstance());

            subscriptions.add(s);
        }
    }

    static Map buildSyncParams(Collection banners, Collection messages, Collection announces) {
        return MessageDbHelper.loadSyncParams(banners, messages, announces);
    }

    static Observable requestSync(Map params) {
        // Values are looked up under keys "S1", "S2" and "S3" and cast to String; an absent key
        // passes null to syncMessages.
        return ServiceManager.getInstance().getRoomService().syncMessages((String) params.get("S1"),
                (String) params.get("S2"),
                (String) params.get("S3"));
    }

    static Observable handleResponse(Collection banners, Collection messages, Collection announces, ApiResponse response) {
        try {
            if (response.isSuccess()) {
                MessageDbHelper.markSynced(banners, messages, announces);
            }
        } catch (Exception e) {
            // Local update failures are ignored.
        }
        // The response is re-emitted whether or not it succeeded, so ResultConsumer also receives
        // failures.
        return Observable.just(response);
    }

    static void handleResult(ApiResponse response) {
    }

    static void logError(Throwable throwable) {
    }

}
