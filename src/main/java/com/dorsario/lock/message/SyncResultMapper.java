/*
 * flatMap step that pairs the server's ApiResponse with the same three collections given to
 * saveMessages, so MessageSyncManager.handleResponse marks exactly those records. Because it holds
 * those collections, each call gets a new instance.
 */
package com.dorsario.lock.message;

import com.dorsario.component.bean.ApiResponse;

import java.util.Collection;

import rx.functions.Func1;

final class SyncResultMapper implements Func1 {

    private final Collection banners;
    private final Collection messages;
    private final Collection announces;

    private SyncResultMapper(Collection banners, Collection messages, Collection announces) {
        this.banners = banners;
        this.messages = messages;
        this.announces = announces;
    }

    public static Func1 create(Collection banners, Collection messages, Collection announces) {
        return new SyncResultMapper(banners, messages, announces);
    }

    @Override
    public Object call(Object obj) {
        return MessageSyncManager.handleResponse(banners, messages, announces, (ApiResponse) obj);
    }
}
