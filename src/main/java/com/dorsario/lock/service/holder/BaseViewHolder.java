/*
 * Base RecyclerView holder for items of type T, created and bound by BaseListAdapter subclasses,
 * exposing the item view's context.
 */
package com.dorsario.lock.service.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    private final LayoutInflater mInflater;

    public BaseViewHolder(View itemView) {
        super(itemView);
        mInflater = LayoutInflater.from(itemView.getContext());
    }

    protected Context getContext() {
        return itemView.getContext();
    }
}
