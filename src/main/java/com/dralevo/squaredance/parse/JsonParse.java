package com.dralevo.squaredance.parse;

import com.google.gson.Gson;

/**
 * 把接口返回的 JSON 解析成实体。
 */
public class JsonParse {

    private static final Gson gson = new Gson();

    public static <T> T getEntity(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
