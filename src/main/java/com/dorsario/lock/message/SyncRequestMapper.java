/*
 * Stateless singleton flatMap step that casts the parameter Map from MessageMapLoader and returns
 * the server sync Observable from MessageSyncManager.requestSync.
 */
package com.dorsario.lock.message;

import java.util.Map;

import rx.functions.Func1;

final class SyncRequestMapper implements Func1 {

    private static final SyncRequestMapper instance = new SyncRequestMapper();

    private SyncRequestMapper() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return MessageSyncManager.requestSync((Map) obj);
    }
}
