package com.dralevo.squaredance;

import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.util.Logger;

/**
 * 应用配置。
 * 服务器地址只有一个设置：系统属性 squaredance.server（例如 http://127.0.0.1:8080/）。
 * 设置后 ApiConfig 的接口地址、网页地址和七牛上传地址都指向它，否则保持 ApiConfig 里写的地址和七牛默认地址。
 */
public class AppConfig {

    public static final String SERVER_PROPERTY = "squaredance.server";

    /** 直播 SDK 的发布版 key、secret 和地址：本源码中没有，留空。 */
    public static String appKeyRelease = "";
    public static String appSecretRelease = "";
    public static String liveUrlRelease = "";

    /** 七牛上传地址，null 时用 SDK 默认的 */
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
