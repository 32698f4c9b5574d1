/*
 * Lets a tab's content be shown, hidden, marked refreshing and asked whether it is active.
 */
package com.dorsario.component.tab;

public interface TabViewCallback {
    void showContent();
    void hideContent();
    void setRefreshing(boolean refreshing);
    boolean isActive();
}
