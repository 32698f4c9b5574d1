/*
 * Background task that starts the saveMessages chain. It keeps the three collections it was
 * created with and, when run, delegates to MessageSyncManager.buildSyncParams; the Map it returns
 * becomes the input of SyncRequestMapper.
 */
package com.dorsario.lock.message;

import com.dorsario.baselib.task.TaskCallable;

import java.util.Collection;

final class MessageMapLoader implements TaskCallable {

    private final Collection banners;
    private final Collection messages;
    private final Collection announces;

    private MessageMapLoader(Collection banners, Collection messages, Collection announces) {
        this.banners = banners;
        this.messages = messages;
        this.announces = announces;
    }

    public static TaskCallable create(Collection banners, Collection messages, Collection announces) {
        return new MessageMapLoader(banners, messages, announces);
    }

    @Override
    public Object call() {
        return MessageSyncManager.buildSyncParams(banners, messages, announces);
    }
}
