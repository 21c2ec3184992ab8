package com.dralevo.squaredance.repository;

import android.content.Context;

import com.dralevo.squaredance.api.scheduling.SchedulerProvider;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.http.ProgressCallback;
import com.dralevo.squaredance.http.QiniuUploader;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.listener.MessageCallback;
import com.dralevo.squaredance.api3.UserApi;

import java.io.File;
import java.util.Map;

/**
 * Passes every UserApi call straight to the delegate. Results reach the caller through the given
 * callback. uploadVideo is the only method here that returns a value.
 */
public class ServiceApiImpl implements UserApi {

    private final UserApi delegate;
    private final SchedulerProvider apiClient;

    private static ServiceApiImpl instance = null;

    private ServiceApiImpl(UserApi delegate, SchedulerProvider apiClient) {
        this.delegate = delegate;
        this.apiClient = apiClient;
    }

    /**
     * The first call fixes the delegate. Later calls return the same instance and ignore their
     * arguments.
     */
    public static ServiceApiImpl getInstance(UserApi delegate, SchedulerProvider apiClient) {
        if (instance == null) {
            synchronized (ServiceApiImpl.class) {
                if (instance == null) {
                    instance = new ServiceApiImpl(delegate, apiClient);
                }
            }
        }
        return instance;
    }

    @Override
    public void registerDevice(ResultCallback<BaseEntity> callback) {
        delegate.registerDevice(callback);
    }

    @Override
    public void uploadLocation(ResultCallback callback, String lng, String lat, String cityCode) {
        // Longitude comes before latitude here; both are strings, so a swap still compiles.
        delegate.uploadLocation(callback, lng, lat, cityCode);
    }

    @Override
    public void requestUploadToken(ResultCallback callback, String videoId, String token, String key, String coverPath) {
        delegate.requestUploadToken(callback, videoId, token, key, coverPath);
    }

    @Override
    public void requestVideoUrl(ResultCallback callback, String picName) {
        delegate.requestVideoUrl(callback, picName);
    }

    @Override
    public void requestAreaAddress(ResultCallback callback, String cityCode) {
        delegate.requestAreaAddress(callback, cityCode);
    }

    @Override
    public void reportAction(ResultCallback callback, String osType, Map<String,Object> eventType, String deviceId, String country, String appVersion) {
        // The event map goes to the delegate as the same reference, so later changes by the caller
        // are visible to it.
        delegate.reportAction(callback, osType, eventType, deviceId, country, appVersion);
    }

    @Override
    public void applyPromotion(ResultCallback callback, String city, String province, String rankingName) {
        delegate.applyPromotion(callback, city, province, rankingName);
    }

    @Override
    public void submitAuth(ResultCallback callback, String address, String bankAccount, String bankName, String city, String district, int country, int height, String province, String realName, String idCardFront, String idCardBack, String idCardHold, String idCardNumber) {
        // Fourteen arguments pass in the same order. All but country and height are strings, so
        // reordering them still compiles.
        delegate.submitAuth(callback, address, bankAccount, bankName, city, district, country, height, province, realName, idCardFront, idCardBack, idCardHold, idCardNumber);
    }

    @Override
    public void queryCommit(ResultCallback callback, String rankingName, String codeName) {
        delegate.queryCommit(callback, rankingName, codeName);
    }

    @Override
    public void applyAuth(ResultCallback callback, String applicationCode, int rankingName, String skill) {
        delegate.applyAuth(callback, applicationCode, rankingName, skill);
    }

    @Override
    public void uploadFile(ProgressCallback callback, File files, String token) {
        delegate.uploadFile(callback, files, token);
    }

    @Override
    public void uploadImage(ProgressCallback callback, File files, String token) {
        // Takes the same callback, file and token as uploadFile.
        delegate.uploadImage(callback, files, token);
    }

    @Override
    public QiniuUploader uploadVideo(ProgressCallback callback, File file, String token, String key) {
        // Hands back the delegate's QiniuUploader unchanged.
        return delegate.uploadVideo(callback, file, token, key);
    }

    @Override
    public void uploadImage(Context context, MessageCallback messageCallback, File files) {
        delegate.uploadImage(context, messageCallback, files);
    }

}
