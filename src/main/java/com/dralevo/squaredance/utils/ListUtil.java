package com.dralevo.squaredance.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {

    /**
     * 按 equals 去掉重复元素，保留每个元素第一次出现的位置和顺序；null 列表不处理。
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
