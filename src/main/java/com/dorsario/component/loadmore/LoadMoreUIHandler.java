/*
 * Display states a load-more footer switches between: loading, finished (empty, not empty or
 * needing a click), click prompt, and error.
 */
package com.dorsario.component.loadmore;

public interface LoadMoreUIHandler {

    void showLoading(LoadMoreContainer container);

    void showLoadComplete(LoadMoreContainer container, boolean isEmpty, boolean needClickToLoad);

    void showClickToLoad(LoadMoreContainer container);

    void showError(LoadMoreContainer container, int errorCode, String errorMessage);
}
