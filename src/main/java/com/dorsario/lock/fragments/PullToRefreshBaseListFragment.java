/*
 * Base for list screens that combine pull-to-refresh, load-more paging, an empty/error view and a
 * JSON page cache. onCreateView builds or inflates the view tree, onViewCreated finds the list and
 * wires the handlers, and onActivityCreated installs the subclass adapter, schedules an automatic
 * refresh and reads the cache. A refresh or load-more sets mState and calls requestData or
 * loadPage; the subclass answers through onPageLoaded or onLoadError, which change the adapter
 * data, update the paging state and return mState to idle. Cached pages come back through the
 * handler as message 1000, and adapter changes reach the empty view through a DataSetObserver.
 */
package com.dorsario.lock.fragments;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorsario.baselib.cache.CacheManager;
import com.dorsario.baselib.cache.Query;
import com.dorsario.baselib.handler.MessageHandler;
import com.dorsario.baselib.task.TaskPool;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.bean.TaskException;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.loadmore.LoadMoreContainer;
import com.dorsario.component.loadmore.LoadMoreContainerBase;
import com.dorsario.component.loadmore.LoadMoreHandler;
import com.dorsario.component.ptr.PtrClassicFrameLayout;
import com.dorsario.component.ptr.PtrDefaultHandler;
import com.dorsario.component.ptr.PtrFrameLayout;
import com.dorsario.component.ptr.PtrHandler;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.component.views.CommonEmptyView;
import com.dorsario.component.views.WebErrorView;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.utils.GsonHolder;

import java.lang.reflect.Type;

/**
 * V is the concrete list view type and D is the item type carried in PagedList. Subclasses supply
 * the list view, the load-more container, the adapter and its binding, and the two request
 * methods.
 */
public abstract class PullToRefreshBaseListFragment<V extends AbsListView, D> extends BaseFragment
        implements MessageHandler.MessageCallback
            , LoadMoreHandler
            , PtrHandler
            , WebErrorView.ErrorRetryListener {

    /**
     * Values of mState; only STATE_IDLE counts as not loading, and load-more is only allowed from
     * idle.
     */
    protected final static int STATE_IDLE = 0;
    protected final static int STATE_REFRESH = 1;
    protected final static int STATE_LOAD_MORE = 2;

    /**
     * Passes this fragment as the callback, so messages reach handleMessage; it also runs the
     * focus request and the delayed first refresh, and onDestroyView clears all pending work.
     */
    protected final MessageHandler handler = new MessageHandler(this);

    /**
     * The cast to V holds because ensureList only attaches this listener to the resolved listView.
     */
    private final AdapterView.OnItemClickListener mOnClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            @SuppressWarnings("unchecked")
            V list = (V) parent;
            onItemClick3(list, v, position, id);
        }
    };

    /**
     * Milliseconds a stored update time stays fresh; with 0, any earlier stored update triggers
     * the automatic refresh. Example: interval 60000 and last update 90 s ago gives 90000 > 60000,
     * so a refresh is posted.
     */
    protected long refreshInterval = 0L;
    /**
     * Resolved lazily by ensureList from the view with id android.R.id.list and cleared in
     * onDestroyView, so a new view resolves it again.
     */
    V listView;
    protected PtrClassicFrameLayout ptrLayout;
    protected LoadMoreContainerBase loadMoreContainer;
    protected CommonEmptyView emptyView;
    boolean mListShown;
    private String emptyText;
    protected int mState;
    /**
     * Sets the size of each request and is the divisor when onLoadMore works out the next page
     * number.
     */
    protected int pageSize = 20;
    AdapterFactory adapter;
    /**
     * Page key of the last page applied; onLoadMore passes it to loadPage as the start key.
     */
    protected String pageKey;
    private final Runnable mRequestFocus = new Runnable() {
        @Override
        public void run() {
            listView.focusableViewAvailable(listView);
        }
    };
    private boolean autoRefresh = true;
    private boolean loadMoreEnabled = true;
    /**
     * Passed as they are to the empty view; clearEmptyText switches the color to transparent.
     */
    private int emptyColor = -1;
    private int emptyIconRes = -1;
    private boolean loadCacheOnCreate = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A negative id (the default from getLayoutId) builds the tree in code: root frame, then a
        // hidden progress frame and a list frame, then ptrLayout, then the load-more container,
        // then the list view. Any other id is inflated and searched for the expected ids.
        final int lid = getLayoutId();
        if (lid < 0) {
            Context context = getActivity();
            FrameLayout root = new FrameLayout(context);
            root.setId(R.id.root_container);

            LinearLayout pframe = new LinearLayout(context);
            pframe.setId(R.id.progress_container);
            pframe.setOrientation(LinearLayout.VERTICAL);
            pframe.setVisibility(View.GONE);
            pframe.setGravity(Gravity.CENTER);

            ProgressBar progress = new ProgressBar(context, null,
                    android.R.attr.progressBarStyleLarge);
            pframe.addView(progress, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(pframe, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            FrameLayout lframe = new FrameLayout(context);
            lframe.setId(R.id.list_container);

            TextView tv = new TextView(getActivity());
            tv.setId(R.id.empty);
            tv.setGravity(Gravity.CENTER);
            lframe.addView(tv, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ptrLayout = new PtrClassicFrameLayout(context);
            // The container must exist before createEmptyView runs, because the empty view is
            // added into it.
            loadMoreContainer = createLoadMoreContainer(inflater, savedInstanceState);
            V listView = createListView(inflater, savedInstanceState);
            loadMoreContainer.addView(listView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ptrLayout.addView(loadMoreContainer, new PtrFrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Called after the list view has been added as its child; ptrLayout gets the same call
            // below, after its own child is in place.
            loadMoreContainer.finishInflate();
            setupLoadMore();

            // The empty view goes into the load-more container so that it covers the list area;
            // the TextView with the same id in the list frame is not the one kept in emptyView.
            if (hasEmptyView()) {
                emptyView = createEmptyView();
            }

            lframe.addView(ptrLayout, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ptrLayout.finishInflate();
            configurePtrHeader();

            root.addView(lframe, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            root.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            return root;
        } else {
            // The inflated layout must contain R.id.loadmoreview, since setupLoadMore and
            // onViewCreated use the container without a null check; ptrLayout may be missing.
            final View v = inflater.inflate(lid, container, false);
            ptrLayout = (PtrClassicFrameLayout) v.findViewById(R.id.pullrefreshview);
            configurePtrHeader();
            loadMoreContainer = (LoadMoreContainerBase) v.findViewById(R.id.loadmoreview);
            setupLoadMore();

            // A view with this id must be a CommonEmptyView. One is created only when the layout
            // has none, and it shows the icon at once.
            emptyView = (CommonEmptyView) v.findViewById(R.id.empty);
            if (emptyView == null && hasEmptyView()) {
                emptyView = createEmptyView();
                showEmptyIcon();
            }

            return v;
        }
    }

    /**
     * Ignores mainly horizontal drags so they do not pull the header, and closes the header over
     * 800 ms.
     */
    private void configurePtrHeader() {
        if (ptrLayout != null) {
            ptrLayout.disableWhenHorizontalMove(true);
            ptrLayout.setDurationToCloseHeader(800);
        }
    }

    protected abstract V createListView(LayoutInflater inflater, Bundle savedInstanceState);

    protected abstract LoadMoreContainerBase createLoadMoreContainer(LayoutInflater inflater, Bundle savedInstanceState);

    protected void setupLoadMore() {
        loadMoreContainer.setLoadMoreView(null);
    }

    /**
     * The fragment becomes the error view's retry listener. The view starts hidden, and the custom
     * text is applied only if setEmptyText was called before view creation, because the default
     * text is filled in later by onViewCreated.
     */
    private CommonEmptyView createEmptyView() {
        CommonEmptyView emptyView = new CommonEmptyView(getActivity());
        emptyView.getErrorView().setErrorViewClickListener(this);
        emptyView.setId(R.id.empty);
        emptyView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(emptyText)) {
            emptyView.setEmptyText(emptyText);
        }
        loadMoreContainer.addView(emptyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return emptyView;
    }

    /**
     * The default empty text applies only when no text was set earlier. ensureList must succeed
     * here (it throws if no list is found) before the handlers are registered.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (TextUtils.isEmpty(emptyText)) {
            emptyText = getString(R.string.cube_views_load_more_loaded_empty);
        }

        ensureList();
        if (ptrLayout != null) {
            ptrLayout.setPtrHandler(this);
        }
        loadMoreContainer.setLoadMoreHandler(this);
    }

    /**
     * Called before the view exists, onViewCreated puts the default text back. Called afterwards,
     * the next showEmptyText shows no text in a transparent color.
     */
    public void clearEmptyText() {
        emptyText = null;
        emptyColor = android.R.color.transparent;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is set after ensureList has run, so setAdapter binds it at once.
        setAdapter(createAdapter(getActivity()));

        if (ptrLayout != null) {
            // Without a cache key the stored time stays 0, so when autoRefresh is on a refresh is
            // always posted. The 200 ms delay goes through the handler so that onDestroyView can
            // cancel it.
            long lastUpdate = 0L;
            String key = getCacheKey();
            if (!TextUtils.isEmpty(key)) {
                ptrLayout.setLastUpdateTimeKey(key);
                lastUpdate = ptrLayout.getLastUpdateTime();
            }

            // refresh when never updated or the last update is older than the refresh interval
            if (autoRefresh && (lastUpdate == 0 || System.currentTimeMillis() - lastUpdate > refreshInterval)) {
                handler.postDelayed(this::refreshOnEnter, 200);
            }
        }

        // The cache read runs alongside the scheduled refresh, and its page arrives later as
        // message 1000.
        if (loadCacheOnCreate) {
            loadFromCache();
        }
    }


    final void refreshOnEnter() {
        setRefreshing(true);
    }

    @Override
    public void onDestroyView() {
        // Drops the pending delayed refresh, focus request and cached-page message, so none of
        // them touches the views after they are released.
        handler.removeCallbacksAndMessages(null);
        listView = null;
        mListShown = false;
        emptyView = null;
        ptrLayout = null;
        adapter = null;

        super.onDestroyView();
    }

    /**
     * Every path starts a request. With true, a non-empty list (or no empty view) animates the
     * header through autoRefresh, while an empty list with an empty view calls onRefreshBegin
     * directly so the empty view shows its icon. False or a missing ptrLayout also goes straight
     * to onRefreshBegin.
     */
    @SuppressWarnings("unused")
    public void setRefreshing(boolean refreshing) {
        if (refreshing && ptrLayout != null) {
            if (emptyView == null || !adapter.isDataEmpty()) {
                ptrLayout.autoRefresh();
            } else {
                onRefreshBegin(ptrLayout);
            }
        } else {
            onRefreshBegin(ptrLayout);
        }
    }

    /**
     * Click hook for subclasses; it does nothing by default.
     */
    public void onItemClick3(V l, View v, int position, long id) {
    }

    protected abstract AdapterFactory createAdapter(Context context);

    /**
     * Moves the data observer from the old adapter to the new one, then binds it if the list
     * already exists. The list is shown only when no adapter was set before and the list was not
     * already marked shown.
     */
    public void setAdapter(AdapterFactory a) {
        boolean hadAdapter = adapter != null;
        if (hadAdapter) {
            adapter.unregisterDataSetObserver(mDataSetObserver);
        }
        if (a != null) {
            a.registerDataSetObserver(mDataSetObserver);
        }
        adapter = a;
        if (listView != null) {
            bindAdapter(listView, adapter);
            if (!mListShown && !hadAdapter) {
                setListShown(true);
            }
        }
    }

    protected abstract void bindAdapter(V listView, AdapterFactory adapter);

    /**
     * Throws IllegalStateException if called before the view is created.
     */
    public V getListView() {
        ensureList();
        return listView;
    }

    /**
     * Acts only on a change of state; with an empty view present, exactly one of the list and the
     * empty view is visible.
     */
    private void setListShown(boolean shown) {
        ensureList();
        if (mListShown != shown) {
            mListShown = shown;
            if (emptyView == null) {
                listView.setVisibility(shown ? View.VISIBLE : View.GONE);
            } else {
                if (shown) {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Resolves the list once: either the root view itself or its child with id android.R.id.list,
     * and throws if that view is missing or is not an AbsListView. It then marks the list shown,
     * attaches the click listener and re-runs setAdapter with the field cleared, so that an
     * adapter set earlier is bound to this list.
     */
    private void ensureList() {
        if (listView != null) {
            return;
        }

        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        if (root instanceof AbsListView) {
            listView = (V) root;
        } else {
            View listRoot = root.findViewById(android.R.id.list);
            if (listRoot instanceof AbsListView) {
                listView = (V) listRoot;
            } else {
                if (listRoot == null) {
                    throw new RuntimeException(
                            "Your content must have a ListView whose id attribute is " +
                                    "'android.R.id.list'");
                }
                throw new RuntimeException(
                        "Content has view with id attribute 'android.R.id.list' "
                                + "that is not a ListView class");
            }
        }
        mListShown = true;

        listView.setOnItemClickListener(mOnClickListener);
        if (adapter != null) {
            AdapterFactory adapter = this.adapter;
            this.adapter = null;
            setAdapter(adapter);
        }
        handler.post(mRequestFocus);
    }

    /**
     * -1 selects the tree built in code; a subclass returns a layout resource to inflate instead.
     */
    protected int getLayoutId() {
        return -1;
    }

    protected boolean hasEmptyView() {
        return true;
    }

    public final PtrClassicFrameLayout getPtrFrameLayout() {
        return ptrLayout;
    }

    /**
     * Keeps the page's key for the next onLoadMore. When load-more is enabled, it tells the
     * container whether the data is empty and whether more pages exist.
     */
    protected void applyPage(PagedList<D> paged) {
        pageKey = paged.getPageKey();
        if (loadMoreEnabled) {
            loadMoreContainer.loadMoreFinish(adapter.isDataEmpty(), paged.hasMore());
        }
    }

    /**
     * A null or empty key turns off both the JSON cache and the header's stored last-update time.
     */
    protected String getCacheKey() {
        return null;
    }

    /**
     * Must give the Gson type of PagedList<D> whenever getCacheKey returns a key.
     */
    protected Type getCacheType() {
        return null;
    }

    /**
     * Reads and parses on the TaskPool executor, then posts a non-null page to the handler as
     * message 1000, so the adapter is updated through handleMessage. A missing entry or a null
     * parse result posts nothing.
     */
    protected void loadFromCache() {
        final String cacheKey = getCacheKey();
        if (!TextUtils.isEmpty(cacheKey)) {
            TaskPool.getExecutor().executeBound(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    Query<String> query = new Query<>(CacheManager.getInstance(), cacheKey);
                    String json = query.get();
                    if (json != null) {
                        PagedList<D> paged = (PagedList<D>) GsonHolder.getGson().fromJson(json, getCacheType());
                        if (paged != null) {
                            Message msg = Message.obtain(handler, 1000, paged);
                            handler.sendMessage(msg);
                        }
                    }
                }
            }, this);
        }
    }

    /**
     * Serializes on the executor. In this class it is called only for refresh results, so the
     * cache holds the latest refreshed page, not pages added by load-more.
     */
    protected void saveToCache(final PagedList<D> paged) {
        final String cacheKey = getCacheKey();
        if (!TextUtils.isEmpty(cacheKey)) {
            TaskPool.getExecutor().post(new Runnable() {
                @Override
                public void run() {
                    String json = GsonHolder.getGson().toJson(paged);
                    CacheManager.getInstance().put(cacheKey, json);
                }
            });
        }
    }

    /**
     * Only code 1000, a page loaded from the cache, is handled. In this class it is the only
     * caller of onDataReceived.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1000:
            PagedList<D> paged = (PagedList<D>) msg.obj;
            replaceData(paged);
            applyPage(paged);
            onDataReceived(paged);
            break;
        }
    }

    private void replaceData(PagedList<D> paged) {
        adapter.setData(paged);
    }

    private void appendData(PagedList<D> paged) {
        adapter.addData(paged);
    }

    /**
     * Only hides the empty view when data exists; for empty data it sets the text and color and
     * leaves the visibility unchanged.
     */
    protected void updateEmptyView() {
        if (emptyView == null) {
            //do nothing
        } else if (!adapter.isDataEmpty()) {
            emptyView.setVisibility(View.GONE);
        } else {
            showEmptyText();
        }
    }

    protected void showEmptyText() {
        emptyView.setEmptyText(emptyText);
        emptyView.setEmptyColor(emptyColor);
    }

    protected void onDataReceived(PagedList<D> paged) {
    }

    protected boolean isLoading() {
        return mState != STATE_IDLE;
    }

    /**
     * Blocks a pull while a load-more is running or while the list is not scrolled to its top. The
     * check uses listView, not the content argument.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        return mState != STATE_LOAD_MORE
                && PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, listView, header);
    }

    /**
     * The argument is not read, so onRetryClick can pass null. While the list has no data, the
     * empty view shows its icon instead of text, then the first pageSize items are requested.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        mState = STATE_REFRESH;
        if (emptyView != null && adapter.isDataEmpty()) {
            showEmptyIcon();
        }
        requestData(pageSize);
    }

    protected void showEmptyIcon() {
        emptyView.setEmptyText(null);
        emptyView.setEmptyIcon(emptyIconRes);
    }

    protected abstract void requestData(int pageSize);

    @Override
    public boolean canLoadMore(LoadMoreContainerBase loadMoreContainerBase, View content) {
        return !isLoading();
    }

    /**
     * The number of pages loaded so far is the ceiling of count / pageSize. Example: 45 items with
     * pageSize 20 gives (45 + 19) / 20 = 3, so page 4 is requested; 40 items gives 2 and page 3; 0
     * items gives page 1.
     */
    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        mState = STATE_LOAD_MORE;
        int pageNumber = (adapter.getCount() + pageSize - 1) / pageSize;
        loadPage(pageKey, pageNumber + 1, pageSize);
    }

    protected abstract void loadPage(String startKey, int pageNumber, int pageSize);

    /**
     * A null page only ends the load. A refresh replaces and caches the data, a load-more appends
     * it, and in the idle state the data is left alone. nextKey is then set to "" while the
     * adapter holds fewer items than paged.total (e.g. 40 of 50) and to null once it holds that
     * many or more, before applyPage reads the page.
     */
    public void onPageLoaded(PagedList<D> paged) {
        if (paged != null) {
            if (mState == STATE_REFRESH) {
                replaceData(paged);
                saveToCache(paged);
            } else if (mState == STATE_LOAD_MORE) {
                appendData(paged);
            }
            int current = adapter.getCount();
            if (current < paged.total) {
                paged.nextKey = "";
            } else {
                paged.nextKey = null;
            }
            applyPage(paged);
        }
        finishLoading(false);
    }

    /**
     * The state is reset first. With data on screen, or no empty view, the error is shown as a
     * toast; a TaskException shows the empty text; any other error shows the empty view's error
     * state.
     */
    public void onLoadError(Throwable err) {
        finishLoading(true);

        if (emptyView == null || !adapter.isDataEmpty()) {
            ToastUtils.showError(err, getActivity());
        } else if (err != null && err instanceof TaskException) {
            showEmptyText();
        } else {
            emptyView.showError();
        }
    }

    /**
     * The refresh header is closed with 2 on error and 1 otherwise. A load-more error is reported
     * to the container, and every path returns mState to idle.
     */
    public void finishLoading(boolean hasError) {
        if (mState == STATE_REFRESH) {
            if (ptrLayout != null) {
                ptrLayout.refreshComplete(hasError ? 2 : 1);
            }
        } else if (hasError) {
            loadMoreContainer.loadMoreError(-1, null);
        }
        mState = STATE_IDLE;
    }

    /**
     * Also changes the page number that onLoadMore works out. Example: 40 items loaded with size
     * 20, then switched to 15, gives (40 + 14) / 15 = 3, so page 4 is requested.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public CommonEmptyView getEmptyView() {
        return emptyView;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    /**
     * Retrying from the error view starts a refresh directly, without the pull header.
     */
    @Override
    public void onRetryClick() {
        onRefreshBegin(null);
    }

    /**
     * A disabled layout ignores pulls by hand; refreshes started in code still run.
     */
    public void setRefreshEnabled(boolean enabled) {
        if (ptrLayout != null) {
            ptrLayout.setEnabled(enabled);
        }
    }

    /**
     * When false, applyPage and onDataChanged leave the load-more container untouched; the
     * load-more handler itself stays registered.
     */
    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    /**
     * Sends every change notification from the current adapter to onDataChanged.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            onDataChanged();
        }

    };

    /**
     * A missing or empty adapter marks the load-more container as finished, empty and without more
     * pages, so no further load-more is offered.
     */
    protected void onDataChanged() {
        updateEmptyView();
        if (loadMoreEnabled && (adapter == null || adapter.isDataEmpty())) {
            loadMoreContainer.loadMoreFinish(true, false);
        }
    }

    /**
     * mState is left as it is, so isLoading stays true until finishLoading runs.
     */
    protected void cancelLoading() {
        if (isLoading() && emptyView != null) {
            emptyView.stopLoading();
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }
}
