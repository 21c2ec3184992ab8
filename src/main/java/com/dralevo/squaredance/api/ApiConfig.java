/*
 * Holds process-wide endpoint and credential settings as public static fields that other code
 * reads and may reassign directly.
 */
package com.dralevo.squaredance.api;

import com.dralevo.squaredance.AppConfig;

public class ApiConfig {

    public static String apiBaseUrl = "http://api.dance.example/";

    public static String apiVersion = "v1/";

    public static String queryUrl = "http://203.0.113.18:9925/query";
    public static String mobileBaseUrl = "http://m.dance.example/";

    public static String primaryHost = AppConfig.appKeyRelease;
    public static String secondaryHost = AppConfig.appSecretRelease;
    public static String tertiaryHost = AppConfig.liveUrlRelease;

    static {
        // Runs once, when ApiConfig is first initialized, so AppConfig is set up and its constants
        // logged before any ApiConfig use completes.
        AppConfig.init();
        AppConfig.logConstants();
    }

    public static String appKey;
    public static String appSecret;

}
