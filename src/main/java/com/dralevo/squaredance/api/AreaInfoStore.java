/*
 * Persists the area tree as one JSON string in the private "area_info" SharedPreferences file and
 * parses it back into an AreaAddressEntity. AreaAddressManager reads it as its offline copy before
 * asking the server.
 */
package com.dralevo.squaredance.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.entity.AreaAddressEntity;
import com.dralevo.squaredance.helper.GsonUtil;
import com.dralevo.squaredance.util.Logger;

public class AreaInfoStore {

    private static AreaInfoStore instance;
    private SharedPreferences preferences;

    /**
     * MyApplication must already exist when getInstance is first called, because the preferences
     * are opened here.
     */
    private AreaInfoStore() {
        preferences = MyApplication.getInstance().getSharedPreferences("area_info", Context.MODE_PRIVATE);
    }

    public static AreaInfoStore getInstance() {
        if (null == instance) {
            instance = new AreaInfoStore();
        }
        return instance;
    }

    public void saveAreaInfo(String areaInfo) {
        // apply writes to disk in the background, but a load made right after still sees the new
        // value.
        preferences.edit().putString("areaInfo", areaInfo).apply();
    }

    public AreaAddressEntity loadAreaInfo() {
        final String areaInfoJson = preferences.getString("areaInfo", null);
        Logger.d("areaInfo", "areaInfo = " + areaInfoJson);
        AreaAddressEntity areaInfo = null;
        if (areaInfoJson != null) {
            areaInfo = GsonUtil.fromJson(areaInfoJson, AreaAddressEntity.class);
        }
        return areaInfo;
    }
}
