/*
 * Sends device, location, upload-token, area, event-report and authentication requests. Each call
 * builds a key/value map, wraps it in PostParams, and hands the RankApi call to
 * RetrofitManager.subscribe with a numeric request code, the caller's ResultCallback and the
 * SchedulerProvider. getInstance keeps the provider it was first given, and the constructor
 * creates the RankApi service once for every method to share. Several requests take the user id
 * from UserPrefs rather than a parameter, so they send whatever user info is stored at call time.
 * This class defines none of the FileUploadApi methods that UserApi requires, so they come from
 * FileUploader.
 */
package com.dralevo.squaredance.api.impl;

import android.text.TextUtils;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.api3.UserApi;
import com.dralevo.squaredance.api4.RankApi;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api.scheduling.SchedulerProvider;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.http.RetrofitManager;
import com.dralevo.squaredance.params.PostParams;
import com.dralevo.squaredance.params.RegisterDeviceParams;
import com.dralevo.squaredance.api2.FileUploader;
import com.dralevo.squaredance.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 用户API接口实现
 */
public class UserApiImpl extends FileUploader implements UserApi {

    // 单例实例
    private static UserApiImpl instance;
    private final SchedulerProvider client;
    private final RankApi service;

    /**
     * The RankApi service is built here once, so every request from this instance reuses the same
     * service object.
     */
    private UserApiImpl(SchedulerProvider client) {
        this.client = client;
        service = RetrofitManager.getInstance().getService(RankApi.class);
    }

    /**
     * Later calls return the existing instance and do not replace its SchedulerProvider.
     */
    public static UserApiImpl getInstance(SchedulerProvider client) {
        if (instance == null) {
            synchronized (UserApiImpl.class) {
                if (instance == null) {
                    instance = new UserApiImpl(client);
                }
            }
        }
        return instance;
    }

    @Override
    public void registerDevice(ResultCallback<BaseEntity> callback) {
        // The body comes entirely from a new RegisterDeviceParams; the caller supplies only the
        // callback.
        PostParams post = new PostParams(new RegisterDeviceParams());
        RetrofitManager.getInstance().subscribe(2029, callback, client, service.registerDevice(post));
    }

    @Override
    public void uploadLocation(ResultCallback callback, String userId, String lat, String lng) {
        // user_id is put even when null or empty, unlike in requestUploadToken. A null lat or lng
        // fails the equals check and is put as null, not as an empty string.
        Map<String, Object> json = new HashMap<>();
        json.put("user_id", userId);

        // Double.MIN_VALUE marks a missing coordinate
        if ("4.9E-324".equals(lat)) {
            // Only this exact text matches. "4.9E-324" becomes "", while "30.52" or "0" passes
            // through as given, so zero is not treated as missing here, unlike in reportAction.
            json.put("lat", "");
        } else {
            json.put("lat", lat);
        }

        if ("4.9E-324".equals(lng)) {
            json.put("lng", "");
        } else {
            json.put("lng", lng);
        }
        // The true flag is used here and in the rank and apply calls; requestUploadToken and
        // requestAreaAddress use the one-argument form.
        PostParams post = new PostParams(json, true);
        RetrofitManager.getInstance().subscribe(2005, callback, client, service.getGeoInfo(post));
    }

    @Override
    public void requestUploadToken(ResultCallback callback, String userId, String type, String coverUpload, String fileName) {
        // user_id and file_name are left out when null or empty, while type and cover_upload are
        // always put, even when null.
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(userId))
            map.put("user_id", userId);
        map.put("type", type);
        map.put("cover_upload", coverUpload);
        if (!TextUtils.isEmpty(fileName))
            map.put("file_name", fileName);

        PostParams post = new PostParams(map);
        RetrofitManager.getInstance().subscribe(13, callback, client, service.getUploadToken(post));
    }

    @Override
    public void requestVideoUrl(ResultCallback callback, String fileName) {
        Map<String, Object> json = new HashMap<>();
        // The user id comes from UserPrefs, and the fileName parameter is sent under the key url.
        json.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
        json.put("url", fileName);
        PostParams post = new PostParams(json, true);
        RetrofitManager.getInstance().subscribe(3101, callback, client, service.getDownloadToken(post));
    }

    @Override
    public void requestAreaAddress(ResultCallback callback, String version) {
        Map<String, Object> json = new HashMap<>();
        // With a null or empty version, the body is an empty map.
        if (!TextUtils.isEmpty(version))
            json.put("version", version);

        PostParams post = new PostParams(json);
        RetrofitManager.getInstance().subscribe(3037, callback, client, service.getNationList(post));
    }

    @Override
    public void reportAction(ResultCallback callback, String eventCode, Map<String, Object> mapJson, String interfaceName,
                            String widgetName, String action) {

        // Collects the event fields plus device and location context. Optional values are left
        // out, or sent as empty text, when absent. This request also uses the one-argument
        // PostParams form.
        Map<String, Object> json = new HashMap<>();
        json.put("event_code", eventCode);
        json.put("data_json", mapJson);
        json.put("interface_name", interfaceName);
        if (!TextUtils.isEmpty(widgetName))
            json.put("widget_name", widgetName);

        json.put("action", action);

        String localIpAddress = DeviceUtils.getLocalIpAddress();
        if (!TextUtils.isEmpty(localIpAddress)) {
            json.put("ip", localIpAddress);
        }

        double latitude = MyApplication.getInstance().latitude;
        // String.valueOf(Double.MIN_VALUE) is "4.9E-324", so both 0.0 and Double.MIN_VALUE count
        // as no fix. For example, latitude 0.0 gives "" and latitude 31.23 gives "31.23".
        if (latitude == 0 || "4.9E-324".equals(String.valueOf(latitude))) {
            json.put("lat", "");
        } else {
            json.put("lat", String.valueOf(latitude));
        }

        double longitude = MyApplication.getInstance().longitude;
        // Uses the same rule as latitude, applied to the longitude field read from MyApplication.
        if (longitude == 0 || "4.9E-324".equals(String.valueOf(longitude))) {
            json.put("lng", "");
        } else {
            json.put("lng", String.valueOf(longitude));
        }

        String simOperatorName = DeviceUtils.getSimOperatorName();
        if (!TextUtils.isEmpty(simOperatorName)) {
            // The SIM operator name is sent under the key carrieroperator.
            json.put("carrieroperator", simOperatorName);
        }

        String networkTypeName = DeviceUtils.getNetworkTypeName();
        if (!TextUtils.isEmpty(networkTypeName)) {
            // The network type name is sent under the key connect_type.
            json.put("connect_type", networkTypeName);
        }

        String userId = UserPrefs.getInstance().getUserInfo().getUserId();
        if (!TextUtils.isEmpty(userId))
            json.put("user_id", userId);

        // A new random UUID is hashed on every call, so each report gets a fresh value rather than
        // a stable device id.
        String uuid = DeviceUtils.md5(UUID.randomUUID().toString());
        json.put("uuid", uuid);


        String phoneNumber = UserPrefs.getInstance().getUserInfo().getPhoneNumber();
        // Sent under the key phone_mumber, and only when the stored phone number is not empty.
        if (!TextUtils.isEmpty(phoneNumber))
            json.put("phone_mumber", phoneNumber);

        // event_time is the client clock in milliseconds, put as a long rather than as text.
        json.put("event_time", System.currentTimeMillis());


        PostParams post = new PostParams(json);
        // This uses the same request code, 2005, as uploadLocation.
        RetrofitManager.getInstance().subscribe(2005, callback, client, service.subscribeEvent(post));
    }

    @Override
    public void applyPromotion(ResultCallback callback, String userId, String applyRank, String applyVersion) {
        Map<String, Object> json = new HashMap<>();
        // All three values are put unchanged, including null, with apply_rank kept as the given
        // String.
        json.put("user_id", userId);
        json.put("apply_rank", applyRank);
        json.put("apply_version", applyVersion);

        PostParams post = new PostParams(json, true);
        RetrofitManager.getInstance().subscribe(3033, callback, client, service.getPromotion(post));
    }

    @Override
    public void submitAuth(ResultCallback callback, String authId, String dataType, String picUrl1, String picUrl2, String groupMemberCount, int step, int isOver, String name, String cardNo, String provinceId, String cityId, String districtId, String detailAddress) {

        Map<String, Object> json = new HashMap<>();
        // The two ints go to step and is_over.
        json.put("auth_id", authId);
        json.put("data_type", dataType);
        json.put("pic_url_1", picUrl1);
        json.put("pic_url_2", picUrl2);
        json.put("group_member_count", groupMemberCount);
        json.put("step", step);
        json.put("is_over", isOver);
        json.put("name", name);
        json.put("card_no", cardNo);
        json.put("province_id", provinceId);
        json.put("city_id", cityId);
        json.put("district_id", districtId);
        json.put("detail_address", detailAddress);
        // user_id comes from UserPrefs, so submitAuth takes no user id parameter, unlike
        // queryCommit and applyPromotion.
        json.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
        PostParams post = new PostParams(json, true);
        RetrofitManager.getInstance().subscribe(3034, callback, client, service.getApplyDataInfo(post));
    }

    @Override
    public void queryCommit(ResultCallback callback, String userId, String applyVersion) {

        Map<String, Object> json = new HashMap<>();
        // Here the user id is the caller's argument, not the stored one, and it is put even when
        // null.
        json.put("user_id", userId);
        json.put("apply_version", applyVersion);
        PostParams post = new PostParams(json, true);
        RetrofitManager.getInstance().subscribe(3035, callback, client, service.getAuthApply(post));
    }

    @Override
    public void applyAuth(ResultCallback callback, String haveCertificate, int applyRank, String applyVersion) {

        Map<String, Object> json = new HashMap<>();
        json.put("have_certificate", haveCertificate);
        // applyRank is put as an int rather than as text, unlike the other apply_rank values.
        json.put("apply_rank", applyRank);
        json.put("apply_version", applyVersion);
        // As in submitAuth, the user id is read from the stored prefs.
        json.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
        PostParams post = new PostParams(json, true);
        RetrofitManager.getInstance().subscribe(3036, callback, client, service.applyAuth(post));
    }
}
