package com.dralevo.squaredance.util;

public class StringUtil {

    /**
     * Null and "" count as empty; whitespace-only strings do not.
     */
    public static boolean isEmpty(String str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        return false;
    }
}
