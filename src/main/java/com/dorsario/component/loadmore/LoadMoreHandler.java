/*
 * Host callbacks: canLoadMore gates automatic loading for a container and its content view, and
 * onLoadMore performs the load.
 */
package com.dorsario.component.loadmore;

import android.view.View;

public interface LoadMoreHandler {

    /**
     * 是否可以在滚到到ListView/GridView底部的时候，自动执行{@link #onLoadMore(LoadMoreContainer)},
     */
    boolean canLoadMore(LoadMoreContainerBase view, View contentView);
    void onLoadMore(LoadMoreContainer loadMoreContainer);

}
