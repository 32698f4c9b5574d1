package com.dorsario.lock.key.event;

import com.dorsario.baselib.event.BaseEvent;

/**
 * Bus events after which the open-door page reloads its keys (the key list was refreshed or
 * synced with the server).
 */
public interface KeysEvent extends BaseEvent {
}
