/*
 * Caches the dance circle item list as one Gson JSON string under the key circle in a private
 * preferences file, and reads it back as a typed list through DanceCircleItemListType.
 */
package com.dralevo.squaredance.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.entity.DanceCircleItem;

import java.lang.reflect.Type;
import java.util.List;

public class DanceCirclePrefs {

    private static DanceCirclePrefs instance;
    /**
     * Fetched when the singleton is first built, so the application instance must already exist by
     * then.
     */
    private SharedPreferences spRW = MyApplication.getInstance().getSharedPreferences("dancecircle", Context.MODE_PRIVATE);

    private DanceCirclePrefs() {
    }

    public static DanceCirclePrefs getInstance() {
        if (instance == null) {
            instance = new DanceCirclePrefs();
        }
        return instance;
    }


    /**
     * Returns null when nothing is stored, the string is empty, or parsing throws, so callers must
     * handle null rather than an empty list.
     */
    public List<DanceCircleItem> getDanceCircleItemList() {
        try {
            String danceCircleString = spRW.getString("circle", null);
            if (!TextUtils.isEmpty(danceCircleString)) {
                Type itemListType = new DanceCircleItemListType().getType();
                Gson gson = new Gson();
                return gson.fromJson(danceCircleString, itemListType);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public void putDanceCircleItemList(List<DanceCircleItem> items) {
        // A null or empty list clears the whole dancecircle file instead of storing an empty
        // array, so a later read yields null.
        if (items == null || items.size() == 0) {
            spRW.edit().clear().apply();
        } else {
            Gson gson = new Gson();
            String danceCircleString = gson.toJson(items);
            spRW.edit().putString("circle", danceCircleString).apply();
        }
    }
}
