/*
 * Base RecyclerView adapter that reports its size from a supplied list and passes holder creation
 * and binding to the subclass hooks newHolder and bindItem. It casts holders to H along the way.
 * The fragment constructor chains to the context constructor and then stores the fragment, so
 * getFragment returns null when only a Context was given.
 */
package com.dorsario.lock.service.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.lock.service.holder.BaseViewHolder;

import java.util.List;

public abstract class BaseListAdapter<T, H extends BaseViewHolder<T>> extends RecyclerView.Adapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private List<T> items;
    private BaseFragment fragment;

    /**
     * fragment.getContext() must be non-null here, because the chained constructor dereferences
     * it.
     */
    public BaseListAdapter(BaseFragment fragment, List<T> items) {
        this(fragment.getContext(), items);
        this.fragment = fragment;
    }

    public BaseListAdapter(Context context, List<T> items) {
        mContext = context.getApplicationContext();
        // The inflater is built from the passed context, not the application context kept above,
        // so inflated views use that context's theme.
        mInflater = LayoutInflater.from(context);
        this.items = items;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    public BaseViewHolder<T> createHolder(ViewGroup parent, int viewType){
        return newHolder(parent, viewType);
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        // The cast to H is unchecked, so a holder of another type fails only when the subclass's
        // bindItem receives it.
        bindItem((H) holder, position);
    }

    protected abstract void bindItem(H holder, int position);

    protected abstract H newHolder(ViewGroup parent, int viewType);

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public List<T> getItems() {
        // Returns the list passed in, not a copy, so changes to it show up in the next count and
        // bind; notifying the adapter is left to the caller.
        return items;
    }
}
