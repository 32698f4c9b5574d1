/*
 * A single yes-or-no query the host makes of its fragment on each back press.
 */
package com.dorsario.component.base;

/**
 * A hosted fragment that can hold its screen open. While isDismissible returns true, the host
 * swallows back presses instead of closing the screen.
 */
public interface Dismissible {
    boolean isDismissible();
}
