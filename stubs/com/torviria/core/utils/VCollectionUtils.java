package com.torviria.core.utils;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the maker's UI library collection helper; null lists count as empty.
 */
public class VCollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static <T> T getItem(List<T> list, int index) {
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }

    public static <T> void clearAndAddAll(List<T> target, List<T> source) {
        if (target == null) {
            return;
        }
        target.clear();
        if (source != null) {
            target.addAll(source);
        }
    }
}
