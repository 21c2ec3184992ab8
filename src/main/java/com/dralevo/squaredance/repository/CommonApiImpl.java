/*
 * Holds a CommonApi delegate and a SchedulerProvider in one shared instance that getInstance
 * creates on its first call.
 */
package com.dralevo.squaredance.repository;

import com.dralevo.squaredance.api.scheduling.SchedulerProvider;
import com.dralevo.squaredance.api3.CommonApi;

public class CommonApiImpl implements CommonApi {

    private final CommonApi delegate;
    private final SchedulerProvider apiClient;

    private static CommonApiImpl instance = null;

    private CommonApiImpl(CommonApi delegate, SchedulerProvider apiClient) {
        this.delegate = delegate;
        this.apiClient = apiClient;
    }

    /**
     * Double-checked locking: only the first call's delegate and provider are kept, and later
     * calls return that instance whatever they pass.
     */
    public static CommonApiImpl getInstance(CommonApi delegate, SchedulerProvider apiClient) {
        if (instance == null) {
            synchronized (CommonApiImpl.class) {
                if (instance == null) {
                    instance = new CommonApiImpl(delegate, apiClient);
                }
            }
        }
        return instance;
    }

}
