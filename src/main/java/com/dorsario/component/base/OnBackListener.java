/*
 * A one-method callback whose boolean result decides who closes the activity.
 */
package com.dorsario.component.base;

/**
 * Called when the title bar's back button is tapped. Returning true means the listener handled it;
 * false lets the title bar finish its activity.
 */
public interface OnBackListener {
    boolean onBack();
}
