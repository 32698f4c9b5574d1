/*
 * An event type with no fields or methods; only its class identifies it.
 */
package com.dorsario.lock.user;

import com.dorsario.baselib.event.Event;

public class VariantPlaceholder implements Event {
}
