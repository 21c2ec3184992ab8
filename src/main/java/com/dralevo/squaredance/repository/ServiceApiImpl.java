/*
 * Gives the rest of the app one shared UserApi for device registration, location, upload tokens
 * and uploads, area addresses, action reports, and the promotion and authentication steps.
 * getInstance builds it once around a delegate. Each call then goes to that delegate with its
 * arguments in the same order.
 */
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

    /**
     * Receives every call. It is fixed at construction and never null-checked, so a null delegate
     * fails on the first request with NullPointerException.
     */
    private final UserApi delegate;
    private final SchedulerProvider apiClient;

    /**
     * Null until the first getInstance call, then shared by all callers.
     */
    private static ServiceApiImpl instance = null;

    private ServiceApiImpl(UserApi delegate, SchedulerProvider apiClient) {
        this.delegate = delegate;
        this.apiClient = apiClient;
    }

    /**
     * Only the first call's delegate and provider are kept; later calls get the same instance
     * whatever they pass.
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
        // This is the only ResultCallback here typed with BaseEntity; the others are raw.
        delegate.registerDevice(callback);
    }

    @Override
    public void uploadLocation(ResultCallback callback, String userId, String lat, String lng) {
        // Latitude comes before longitude here; both are strings, so a swap still compiles.
        delegate.uploadLocation(callback, userId, lat, lng);
    }

    @Override
    public void requestUploadToken(ResultCallback callback, String userId, String type, String coverUpload, String fileName) {
        // userId, type, coverUpload and fileName are four strings passed in order.
        delegate.requestUploadToken(callback, userId, type, coverUpload, fileName);
    }

    @Override
    public void requestVideoUrl(ResultCallback callback, String url) {
        delegate.requestVideoUrl(callback, url);
    }

    @Override
    public void requestAreaAddress(ResultCallback callback, String version) {
        // When the callback is an AreaAddressCallback, its onSuccess casts the response to
        // AreaAddressEntity and stores it.
        delegate.requestAreaAddress(callback, version);
    }

    @Override
    public void reportAction(ResultCallback callback, String eventCode, Map<String,Object> mapJson, String interfaceName, String widgetName, String action) {
        // The map goes on as the same reference, not a copy, so later changes by the caller are
        // visible to whoever holds it.
        delegate.reportAction(callback, eventCode, mapJson, interfaceName, widgetName, action);
    }

    @Override
    public void applyPromotion(ResultCallback callback, String userId, String applyRank, String applyVersion) {
        // applyRank is a string here but an int in applyAuth.
        delegate.applyPromotion(callback, userId, applyRank, applyVersion);
    }

    @Override
    public void submitAuth(ResultCallback callback, String authId, String dataType, String picUrl1, String picUrl2, String groupMemberCount, int step, int isOver, String name, String cardNo, String provinceId, String cityId, String districtId, String detailAddress) {
        // Fourteen arguments pass in the same order. All but step and isOver are strings, so
        // reordering them still compiles.
        delegate.submitAuth(callback, authId, dataType, picUrl1, picUrl2, groupMemberCount, step, isOver, name, cardNo, provinceId, cityId, districtId, detailAddress);
    }

    @Override
    public void queryCommit(ResultCallback callback, String userId, String applyVersion) {
        // Takes the userId and applyVersion parameters that applyPromotion also has, without a
        // rank.
        delegate.queryCommit(callback, userId, applyVersion);
    }

    @Override
    public void applyAuth(ResultCallback callback, String haveCertificate, int applyRank, String applyVersion) {
        // haveCertificate travels as a string, not a boolean.
        delegate.applyAuth(callback, haveCertificate, applyRank, applyVersion);
    }

    @Override
    public void uploadFile(ProgressCallback callback, File file, String token) {
        // Reports through a ProgressCallback rather than a ResultCallback, as do the token-based
        // image and video uploads.
        delegate.uploadFile(callback, file, token);
    }

    @Override
    public void uploadImage(ProgressCallback callback, File file, String token) {
        // Takes the same callback, file and token as uploadFile.
        delegate.uploadImage(callback, file, token);
    }

    @Override
    public QiniuUploader uploadVideo(ProgressCallback callback, File file, String token, String key) {
        // Adds a key argument that uploadFile and uploadImage lack, and hands back the delegate's
        // QiniuUploader unchanged.
        return delegate.uploadVideo(callback, file, token, key);
    }

    @Override
    public void uploadImage(Context context, MessageCallback messageCallback, File file) {
        // This overload takes an Android Context and a MessageCallback and no token, unlike the
        // token-based uploadImage.
        delegate.uploadImage(context, messageCallback, file);
    }

}
