/*
 * Holds a named, Gson-mapped list of items and exposes it through the adapter ItemGroup interface.
 * Ordering, equality and hashing all go by name alone, so two groups with the same name but
 * different lists count as equal.
 */
package com.dorsario.lock.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of items
 *
 */
public class ItemGroup<T> implements com.dorsario.lock.adapter.ItemGroup<T>, Comparable{

    @SerializedName("Name")
    public String name;

    @SerializedName("DataList")
    public ArrayList<T> dataList;

    //tag
    public Object tag;

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException when o is not an ItemGroup, and name must be non-null on both
        // sides.
        return compareByName((ItemGroup<T>)o);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<T> getItems() {
        return dataList;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    public int compareByName(ItemGroup<T> o) {
        return name.compareTo(o.name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ItemGroup<?> itemGroup = (ItemGroup<?>) o;

        return name.equals(itemGroup.name);

    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
