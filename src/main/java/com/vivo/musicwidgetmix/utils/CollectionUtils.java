package com.vivo.musicwidgetmix.utils;

import java.util.Collection;
import java.util.List;

/**
 * Null-tolerant emptiness checks for collections and arrays plus a bounds-checked list lookup;
 * null always counts as empty.
 */
public class CollectionUtils {
    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> boolean isArrayEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isCollectionNotEmpty(Collection<?> collection) {
        return !isCollectionEmpty(collection);
    }

    /**
     * Null for a null or empty list or any index outside 0..size-1, indistinguishable from a
     * stored null.
     */
    public static <T> T getOrNull(List<? extends T> collection, int index) {
        if (isCollectionNotEmpty(collection)
                && index >= 0
                && index < collection.size()) {
            return collection.get(index);
        }
        return null;
    }
}
