/*
 * Stores the dance circle list as one JSON string under key "circle" in the private "dancecircle"
 * preferences file, through a lazily created singleton, and reads it back as a list of
 * DanceCircleItem.
 */
package com.dralevo.squaredance.api;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.entity.DanceCircleItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 舞圈缓存
 *
 */

public class DanceCircleCache {
    private SharedPreferences prefs;
    private static DanceCircleCache instance;

    private DanceCircleCache() {
        prefs = MyApplication.getInstance().getSharedPreferences("dancecircle", 0);
    }

    public static DanceCircleCache getInstance() {
        if (instance == null) {
            instance = new DanceCircleCache();
        }
        return instance;
    }


    /**
     * Returns null both when nothing is stored and when parsing throws; in the second case the
     * exception is passed to ErrorReporter first.
     */
    public List<DanceCircleItem> getCircles() {
        try {
            String circleStr = prefs.getString("circle", null);
            if (!TextUtils.isEmpty(circleStr)) {
                // The TypeToken subclass keeps the generic element type, so Gson builds
                // DanceCircleItem objects rather than generic maps.
                Type circleListType = new TypeToken<ArrayList<DanceCircleItem>>(){}.getType();
                return new Gson().fromJson(circleStr, circleListType);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return null;
    }

    public void saveCircles(List<DanceCircleItem> items) {
        // A null or empty list clears the whole preferences file, so a later getCircles returns
        // null rather than an empty list.
        if (items == null || items.size() == 0) {
            prefs.edit().clear().apply();
        } else {
            String result = new Gson().toJson(items);
            prefs.edit().putString("circle", result).apply();
        }
    }

}
