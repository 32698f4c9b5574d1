/*
 * TabFragmentActivity calls onTabHidden or onTabShown, each followed by onTabVisibilityChanged,
 * and asks onBackPressed before its own back handling.
 */
package com.dorsario.component.tab;

/**
 * A page of TabFragmentActivity that wants to hear when its tab is shown or hidden and to see
 * back presses first.
 */
public interface TabFragment {
    void onTabVisibilityChanged(boolean visible);

    void onTabShown();

    void onTabHidden();

    /**
     * Returns true when the fragment handled the back press.
     */
    boolean onBackPressed();
}
