/*
 * Keeps the signed-in user's token, id, nickname and avatar both in fields and in the
 * "dance_config" preferences file, loading them once when the singleton is built. Each setter
 * updates its field and writes through one shared editor. Token and user id can also be read from
 * the "coach_config" preferences of another app package. Those reads return an empty string when
 * that package or value is unavailable.
 */
package com.dralevo.squaredance.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralevo.squaredance.MyApplication;

public class UserConfig {
    private static UserConfig instance;

    private static final String userPrefsName = "dance_config";
    private static final String coachPrefsName = "coach_config";
    private static final String coachAppPackage = "com.dralevo.dancecoach";
    private Context context;
    private SharedPreferences prefs;
    /**
     * Every setter reuses this one editor; each apply commits whatever has been put into it so
     * far.
     */
    private SharedPreferences.Editor editor;

    private final int prefsMode = Context.MODE_MULTI_PROCESS | Context.MODE_WORLD_READABLE;

    public static UserConfig getInstance() {
        if (instance == null) {
            instance = new UserConfig();
        }
        return instance;
    }


    private UserConfig() {
        context = MyApplication.getInstance();
        prefs = context.getSharedPreferences(userPrefsName, prefsMode);
        editor = prefs.edit();
        loadPrefs();
    }


    private void loadPrefs() {
        // Missing keys load as empty strings.
        token = prefs.getString("token", "");
        userId = prefs.getString("user_id", "");
        nickName = prefs.getString("nick_name", "");
        avatarAddress = prefs.getString("avatar_address", "");
    }


    private String token;
    private String userId;
    private String nickName;
    private String avatarAddress;


    public void setNickName(String nickName) {
        this.nickName = nickName;
        editor.putString("nick_name", nickName).apply();
    }

    public void setAvatarAddress(String avatarAddress) {
        this.avatarAddress = avatarAddress;
        editor.putString("avatar_address", avatarAddress).apply();
    }


    public void setUserId(String userId) {
        this.userId = userId;
        editor.putString("user_id", userId).apply();
    }

    public void setToken(String token) {
        this.token = token;
        editor.putString("token", token).apply();
    }

    /**
     * Fields become null here, not the empty strings a fresh load gives. clear() also removes
     * every key in the file, not only these four.
     */
    public void clearUser() {
        token = null;
        userId = null;
        nickName = null;
        avatarAddress = null;
        editor.clear().apply();
    }


    public String getCoachToken() {
        try {
            // createPackageContext throws when the package is not installed. The catch block
            // reports the exception, and the method then returns an empty string.
            Context coachContext = context.createPackageContext(coachAppPackage, Context.CONTEXT_IGNORE_SECURITY);
            if(coachContext != null) {
                SharedPreferences sp = coachContext.getSharedPreferences(coachPrefsName, prefsMode);
                // Returns an empty string when the other package has no stored token.
                return sp.getString("token", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        return "";
    }

    public String getCoachUserId() {
        try {
            Context coachContext = context.createPackageContext(coachAppPackage, Context.CONTEXT_IGNORE_SECURITY);
            if(coachContext != null) {
                SharedPreferences sp = coachContext.getSharedPreferences(coachPrefsName, prefsMode);
                return sp.getString("user_id", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        return "";
    }

}
