/*
 * Named group of items with a tag, shown by ExpandableGroupAdapter.
 */
package com.dorsario.lock.adapter;

import java.util.List;

public interface ItemGroup<T> {

    String getName();

    List<T> getItems();

    Object getTag();
}
