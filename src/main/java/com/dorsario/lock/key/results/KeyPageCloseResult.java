package com.dorsario.lock.key.results;

import com.dorsario.baselib.event.Event;

/**
 * Bus event that closes the key pages still open after a key was added (e.g. the "key exists"
 * page).
 */
public class KeyPageCloseResult implements Event {
}
