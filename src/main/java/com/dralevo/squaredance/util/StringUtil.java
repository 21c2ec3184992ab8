package com.dralevo.squaredance.util;

/**
 * String helpers: empty, not-empty and blank checks and input filtering.
 */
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

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * null, "" and strings of only whitespace all count as blank.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Keeps only Chinese characters, letters and digits; all other characters (symbols, spaces, emoji, etc.) are removed.
     */
    public static String filterInput(String str) {
        if (str == null) {
            return null;
        }
        return str.replaceAll("[^a-zA-Z0-9\\u4E00-\\u9FA5]", "");
    }
}
