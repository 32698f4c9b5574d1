/*
 * Single-method callback that gives a fragment or title bar the first say on a back press.
 */
package com.dorsario.component.base;

/**
 * Back handling for a hosted fragment or a title bar's back button. Returns true when the back
 * press was handled and the host must not finish.
 */
public interface BackClickListener {
    boolean onBackClick();
}
