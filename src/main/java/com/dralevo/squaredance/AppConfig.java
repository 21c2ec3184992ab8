package com.dralevo.squaredance;

import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.util.Logger;

/**
 * App configuration.
 * The server address has a single setting: the system property squaredance.server (e.g. http://127.0.0.1:8080/).
 * When set, ApiConfig's API, web page and Qiniu upload addresses all point to it; otherwise ApiConfig's own addresses and Qiniu's default are kept.
 */
public class AppConfig {

    public static final String SERVER_PROPERTY = "squaredance.server";

    /** Release key, secret and address of the live-streaming SDK: not in this source, so left empty. */
    public static String appKeyRelease = "";
    public static String appSecretRelease = "";
    public static String liveUrlRelease = "";

    /** Qiniu upload address; null means the SDK default */
    public static String uploadHost;

    public static void init() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && server.length() > 0) {
            if (!server.endsWith("/")) {
                server = server + "/";
            }
            ApiConfig.apiBaseUrl = server;
            ApiConfig.mobileBaseUrl = server;
            uploadHost = server;
        }
    }

    public static void logConstants() {
        Logger.d("AppConfig", "apiBaseUrl=" + ApiConfig.apiBaseUrl + ApiConfig.apiVersion + " mobileBaseUrl=" + ApiConfig.mobileBaseUrl);
    }
}
