package com.dralevo.squaredance.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {

    /**
     * Removes duplicates by equals, keeping each element's first position and the order; a null list is left alone.
     */
    public static <T> void removeRepeat(List<T> list) {
        if (list == null) {
            return;
        }
        List<T> kept = new ArrayList<T>();
        for (T item : list) {
            if (!kept.contains(item)) {
                kept.add(item);
            }
        }
        list.clear();
        list.addAll(kept);
    }
}
