/*
 * Holds one lazily created instance. That instance keeps the SchedulerProvider from the first
 * getInstance call and an ApiMarker Retrofit service built once in the constructor. CommonApi
 * declares no methods, so the class adds no requests of its own.
 */
package com.dralevo.squaredance.api.impl;

import com.dralevo.squaredance.api3.CommonApi;
import com.dralevo.squaredance.api4.ApiMarker;
import com.dralevo.squaredance.api.scheduling.SchedulerProvider;
import com.dralevo.squaredance.http.RetrofitManager;

/**
 * 公共API实现
 */
public class CommonApiImpl implements CommonApi {

    private static CommonApiImpl instance;
    private final SchedulerProvider client;
    private final ApiMarker service;

    // 私有构造函数
    private CommonApiImpl(SchedulerProvider client) {
        this.client = client;
        this.service = RetrofitManager.getInstance().getService(ApiMarker.class);
    }

    // 获取单例
    public static CommonApiImpl getInstance(SchedulerProvider client) {
        if (instance == null) {
            synchronized (CommonApiImpl.class) {
                if (instance == null) {
                    instance = new CommonApiImpl(client);
                }
            }
        }
        return instance;
    }

}
