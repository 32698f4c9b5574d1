/*
 * Fixed set of key cards in declaration order, each carrying a display label that getDesc returns
 * exactly as written.
 */
package com.dorsario.lock.pass.domain;

/**
 * The card a nearby key is shown under on the pass page.
 */
public enum KeyCategory {
    HOME("家门"),
    GATE("门禁"),
    ACCESS("小区门"),
    ELEVATOR("电梯"),
    DSLOCK("地锁");

    private final String desc;

    KeyCategory(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
