package com.dorsario.component.ptr.adapter;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a server list: its items, the total count on the server and the key of the next
 * page (null when no page follows).
 */
public class PagedList<T> {
    @SerializedName("Items")
    public List<T> items = new ArrayList<>();

    @SerializedName("Total")
    public int total;

    @SerializedName("NextString")
    public String nextKey;

    @SerializedName("PageNo")
    public int pageNo;

    @SerializedName("HasMore")
    public boolean hasMore;

    /**
     * Name of the screen that built this page, kept for the cache and for logs.
     */
    public transient String sourceName;

    /**
     * The items as a modifiable ArrayList; a list of another kind is copied into one first, so
     * later changes through either reference agree.
     */
    public ArrayList<T> getList() {
        if (!(items instanceof ArrayList)) {
            items = items == null ? new ArrayList<T>() : new ArrayList<>(items);
        }
        return (ArrayList<T>) items;
    }

    public String getPageKey() {
        return nextKey;
    }

    /**
     * More pages exist while a next key is set, or while the server says so.
     */
    public boolean hasMore() {
        return nextKey != null || hasMore;
    }
}
