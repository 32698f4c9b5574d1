/*
 * Carries a Throwable in a public field so errors can travel as Event objects.
 */
package com.dorsario.lock.user.smartdoor.event;

import com.dorsario.baselib.event.Event;

public class ErrorHolder implements Event {
    public Throwable error;
}
