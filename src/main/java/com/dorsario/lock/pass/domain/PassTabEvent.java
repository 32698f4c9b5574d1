/*
 * Immutable bus event carrying one flag. Subscribers read backgroundScan to choose between the
 * page's own scan and the background scan.
 */
package com.dorsario.lock.pass.domain;

import com.dorsario.baselib.event.Event;

/**
 * Bus event posted when the pass tab is left (true) or entered again (false); while the tab is
 * shown the page's own scan runs, otherwise the background scan.
 */
public class PassTabEvent implements Event {
    public final boolean backgroundScan;

    public PassTabEvent(boolean backgroundScan) {
        this.backgroundScan = backgroundScan;
    }
}
