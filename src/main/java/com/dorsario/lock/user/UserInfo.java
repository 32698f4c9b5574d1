/*
 * A payload-free event type: it implements Event but declares no fields or methods.
 */
package com.dorsario.lock.user;

import com.dorsario.baselib.event.Event;

public class UserInfo implements Event {
}
