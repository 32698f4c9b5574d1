/*
 * Callbacks from TabFragmentActivity to a page: onTabUnselected on the page left, onTabSelected on
 * the page shown, onTabReselected on a repeat tap, and shouldInterceptBack when back is pressed.
 */
package com.dorsario.component.tab;

/**
 * Selection callbacks for a page of TabFragmentActivity.
 */
public interface TabListener {
    void onTabReselected();

    void onTabSelected();

    /**
     * @param isClickSelf true when the user left this tab by tapping another tab, false for a
     *                    swipe or a change made in code
     */
    void onTabUnselected(boolean isClickSelf);

    /**
     * Returns true to keep the activity from handling back while this tab is shown.
     */
    boolean shouldInterceptBack();
}
