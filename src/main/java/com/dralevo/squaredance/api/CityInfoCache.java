/*
 * Persists the city info JSON and two timestamps in the private "city_info" preferences file
 * through a lazily created singleton. CityInfoLoader compares the cache time with the clock to
 * decide whether the stored JSON is still fresh.
 */
package com.dralevo.squaredance.api;

import android.content.SharedPreferences;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.entity.CityInfoEntity;
import com.dralevo.squaredance.helper.GsonUtil;

public class CityInfoCache {
    private SharedPreferences prefs;
    String cityInfoKey = "cityInfo";
    private static CityInfoCache instance;

    private CityInfoCache() {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = MyApplication.getInstance().getSharedPreferences("city_info", 0);
    }

    public static CityInfoCache getInstance() {
        if (instance == null) {
            instance = new CityInfoCache();
        }
        return instance;
    }

    public void setCityInfoJson(String cityInfo) {
        prefs.edit().putString(cityInfoKey,cityInfo).apply();
    }

    public CityInfoEntity getCityInfo() {
        // Returns null when nothing has been stored; otherwise GsonUtil parses the saved JSON.
        String cityInfoJson = prefs.getString(cityInfoKey, null);
        if (cityInfoJson != null) {
            return GsonUtil.fromJson(cityInfoJson, CityInfoEntity.class);
        }
        return null;
    }


    public void setCacheTime(long time) {
        prefs.edit().putLong("time", time).apply();
    }

    public long getCacheTime() {
        // Returns 0 when never set. A caller that computes now minus 0 gets the whole epoch time,
        // far past any freshness window.
        return prefs.getLong("time", 0);
    }

    public void setInitLocationTime(long time) {
        prefs.edit().putLong("initLocationTime", time).apply();
    }

    public long getInitLocationTime() {
        return prefs.getLong("initLocationTime", 0);
    }
}
