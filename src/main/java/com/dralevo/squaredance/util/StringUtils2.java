package com.dralevo.squaredance.util;

/**
 * 字符串工具：在 StringUtil.isEmpty 之外补充非空、空白判断和输入过滤。
 */
public class StringUtils2 extends StringUtil {

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * null、"" 和只含空白字符的字符串都算空白。
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 只保留汉字、字母和数字，其余字符（符号、空格、表情等）去掉。
     */
    public static String filterInput(String str) {
        if (str == null) {
            return null;
        }
        return str.replaceAll("[^a-zA-Z0-9\\u4E00-\\u9FA5]", "");
    }
}
