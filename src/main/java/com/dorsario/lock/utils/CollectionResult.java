/*
 * Paged result that reports more pages exactly when the JSON field IsLastPage came back false.
 */
package com.dorsario.lock.utils;

import com.google.gson.annotations.SerializedName;
import com.dorsario.component.ptr.adapter.PagedList;

public class CollectionResult<T> extends PagedList<T> {

    @SerializedName("IsLastPage")
    public boolean isLastPage;

    // 是否有更多
    @Override
    public boolean hasMore() {
        return !isLastPage;
    }
}
