package com.dorsario.lock.pass.domain;

import com.dorsario.baselib.event.Event;

/**
 * Bus event that switches the background key search on (enabled) or off.
 */
public class ScanSwitchEvent implements Event {
    public final boolean enabled;

    public ScanSwitchEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
