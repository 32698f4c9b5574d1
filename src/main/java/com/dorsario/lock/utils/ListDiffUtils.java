/*
 * diff walks the new list and keeps each item that no old item matches, using same for every
 * comparison.
 */
package com.dorsario.lock.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds what changed between a new and an old list.
 */
public final class ListDiffUtils {

    /** An item that can tell whether it differs from another version of itself. */
    public interface Differentiable<T> {
        /**
         * calculate receives diff's anyOrder flag; returning true means the two versions differ.
         */
        boolean difference(T other, boolean calculate);
    }

    private ListDiffUtils() {
    }

    /**
     * The items of newList that are not in oldList. With anyOrder an item may match any old item;
     * otherwise only the old item at the same position. Items are compared with difference() when
     * they are Differentiable, else with equals(). A null list counts as empty.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> diff(List<T> newList, List<T> oldList, boolean anyOrder) {
        List<T> result = new ArrayList<>();
        if (newList == null) {
            return result;
        }
        for (int i = 0; i < newList.size(); i++) {
            T item = newList.get(i);
            boolean matched = false;
            if (oldList != null) {
                // With anyOrder, new [a, b, c] against old [b, a] gives [c]. One old item may
                // match any number of new ones, so new [a, a] against old [a] gives []. Without
                // anyOrder the first input gives [a, b, c], since a meets b, b meets a and c has
                // no partner.
                if (anyOrder) {
                    for (T old : oldList) {
                        if (same(item, old, anyOrder)) {
                            matched = true;
                            break;
                        }
                    }
                } else if (i < oldList.size()) {
                    matched = same(item, oldList.get(i), anyOrder);
                }
            }
            if (!matched) {
                result.add(item);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T> boolean same(T item, T old, boolean anyOrder) {
        // Two nulls match; a null never matches a non-null item.
        if (item == null || old == null) {
            return item == old;
        }
        if (item instanceof Differentiable) {
            return !((Differentiable<T>) item).difference(old, anyOrder);
        }
        return item.equals(old);
    }
}
