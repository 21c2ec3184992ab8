/*
 * Holds one shared Gson that is created on first use, and parses JSON through it, turning any
 * parse failure into a null result.
 */
package com.dralevo.squaredance.helper;

import com.google.gson.Gson;
import com.dralevo.squaredance.api.ErrorReporter;

/**
 * Gson工具类，保证gson单例
 */
public class GsonUtil {
    private static Gson gson;

    /**
     * 获取单例的Gson
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * 将Json字符串转换为指定类型的实例
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        T respone = null;
        try {
            // A malformed string or a type mismatch is printed and reported, and the caller gets
            // null.
            respone = getGson().fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        return respone;
    }
}
