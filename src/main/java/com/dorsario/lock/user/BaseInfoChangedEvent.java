package com.dorsario.lock.user;

import com.dorsario.baselib.event.Event;

/**
 * Posted after the user's base profile (sex, birthday, nickname, avatar) was saved.
 */
public class BaseInfoChangedEvent implements Event {
}
