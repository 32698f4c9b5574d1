/*
 * Drives paging for a list inside a container. A scroll listener on the list calls onReachBottom,
 * which either starts a load through tryToPerformLoadMore or asks the footer to offer a tap.
 * Subclasses supply the list and the way footers are attached. The state lives in flags. loading
 * blocks further requests until loadMoreFinish or loadMoreError is called. hasMore starts false,
 * so nothing loads before the first loadMoreFinish with hasMore true. loadError stops automatic
 * loads until the footer is tapped.
 */
package com.dorsario.component.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Wraps a list and asks its LoadMoreHandler for the next page when the list is scrolled to its
 * last item. A footer view (LoadMoreDefaultFooterView unless another is set) shows the state.
 * Call finishInflate after the list has been added when the tree is built in code. The list's
 * empty view lies over the list in this container (PullToRefreshBaseListFragment adds it with
 * FrameLayout parameters).
 */
public abstract class LoadMoreContainerBase extends FrameLayout implements LoadMoreContainer {
    private AbsListView listView;
    private View footerView;
    private LoadMoreUIHandler uiHandler;
    private LoadMoreHandler loadMoreHandler;

    /**
     * Set before onLoadMore runs and cleared only by loadMoreFinish or loadMoreError. A handler
     * that calls neither leaves paging stopped.
     */
    private boolean loading;
    private boolean emptyResult = false;
    private boolean hasMore = false;
    private boolean autoLoadMore = true;
    private boolean loadError = false;

    public LoadMoreContainerBase(Context context) {
        super(context);
    }

    public LoadMoreContainerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupList();
    }

    /**
     * Same as onFinishInflate, for a tree built in code.
     */
    public void finishInflate() {
        setupList();
    }

    private void setupList() {
        // Runs only once; later calls, such as the one from setLoadMoreView, return here.
        if (listView != null) {
            return;
        }
        listView = getListView();
        // With no list yet, the next call tries again.
        if (listView == null) {
            return;
        }
        // This takes the list's only scroll listener slot, so any other setOnScrollListener on the
        // list ends paging.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean atLast;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && atLast) {
                    onReachBottom();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last or second-to-last item counts as the end. With 20 items, the first
                // visible at 12 and 7 visible, 12 + 7 = 19 >= 19, so atLast is true.
                atLast = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
                // Only a list longer than the screen loads while scrolling. A list that fits loads
                // when a scroll stops at the end.
                if (atLast && visibleItemCount < totalItemCount) {
                    onReachBottom();
                }
            }
        });
    }

    /**
     * Sets the footer that shows the load state; null puts in a LoadMoreDefaultFooterView.
     */
    public void setLoadMoreView(View view) {
        if (view == null) {
            view = new LoadMoreDefaultFooterView(getContext());
        }
        // The list must be found first, so the subclass already holds it when addFooterView runs.
        if (listView == null) {
            setupList();
        }
        // Replacing the footer takes the old one out of the list first.
        if (footerView != null && footerView != view) {
            removeFooterView(footerView);
        }
        footerView = view;
        // A tap on the footer goes through the same checks as a scroll, and it also serves as the
        // retry after an error.
        footerView.setOnClickListener(v -> tryToPerformLoadMore());
        addFooterView(footerView);
        if (view instanceof LoadMoreUIHandler) {
            uiHandler = (LoadMoreUIHandler) view;
        }
        // Nothing is known until the first page arrives, so the footer starts hidden.
        footerView.setVisibility(GONE);
    }

    public void setLoadMoreHandler(LoadMoreHandler handler) {
        this.loadMoreHandler = handler;
    }

    private void onReachBottom() {
        // After an error the user taps the footer to retry.
        if (loadError) {
            return;
        }
        if (autoLoadMore) {
            tryToPerformLoadMore();
        } else if (hasMore && uiHandler != null) {
            uiHandler.showClickToLoad(this);
        }
    }

    private void tryToPerformLoadMore() {
        // Calls made while a page is loading, after the last page, or after an empty result do
        // nothing.
        if (loading || !hasMore || emptyResult) {
            return;
        }
        if (loadMoreHandler == null || !loadMoreHandler.canLoadMore(this, listView)) {
            return;
        }
        loading = true;
        // The error flag is cleared here, so a retry tap brings automatic loads back.
        loadError = false;
        if (uiHandler != null) {
            uiHandler.showLoading(this);
        }
        loadMoreHandler.onLoadMore(this);
    }

    /**
     * Ends a page load.
     *
     * @param emptyResult the list holds nothing
     * @param hasMore     another page can be loaded
     */
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        this.loadError = false;
        this.emptyResult = emptyResult;
        this.loading = false;
        this.hasMore = hasMore;
        if (uiHandler != null) {
            // The last argument asks the footer to offer a tap only when more pages exist and
            // loads are not automatic.
            uiHandler.showLoadComplete(this, emptyResult, hasMore && !autoLoadMore);
        }
    }

    public void loadMoreError(int errorCode, String errorMessage) {
        this.loading = false;
        // While this is set, reaching the bottom loads nothing; only a footer tap clears it.
        this.loadError = true;
        if (uiHandler != null) {
            uiHandler.showError(this, errorCode, errorMessage);
        }
    }

    protected abstract void addFooterView(View view);

    protected abstract void removeFooterView(View view);

    protected abstract AbsListView getListView();
}
