package com.dorsario.lock.pass.domain;

/**
 * Bus event that switches the background key search on (enabled) or off.
 */
public class ScanSwitchEvent {
    public final boolean enabled;

    public ScanSwitchEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
