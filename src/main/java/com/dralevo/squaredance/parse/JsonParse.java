package com.dralevo.squaredance.parse;

import com.google.gson.Gson;

/**
 * Parses the JSON returned by the API into entities.
 */
public class JsonParse {

    private static final Gson gson = new Gson();

    public static <T> T getEntity(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
