package com.dorsario.lock.pass.domain;

/**
 * Bus event posted when the pass tab is left (true) or entered again (false); while the tab is
 * shown the page's own scan runs, otherwise the background scan.
 */
public class PassTabEvent {
    public final boolean backgroundScan;

    public PassTabEvent(boolean backgroundScan) {
        this.backgroundScan = backgroundScan;
    }
}
