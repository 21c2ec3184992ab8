/*
 * Implements the UserApi calls by building a JSON request body for each one and posting it through
 * a new HttpManager bound to the caller's ResultCallback. Each post also carries a request code
 * and the entity class the reply is parsed into. Each URL is the shared baseUrl plus an endpoint
 * path. Some calls turn on the token with setUseToken(true) before posting, and the rest post
 * without it. Every method wraps its work in one try block, so a failure is printed and passed to
 * ErrorReporter instead of being thrown to the caller, and the callback is not invoked from here
 * in that case.
 */
package com.dralevo.squaredance.api2;

import android.text.TextUtils;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api3.UserApi;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.ApplyConfirmationEntity;
import com.dralevo.squaredance.entity.AreaAddressEntity;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.JinjiEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.QureyCommitEntity;
import com.dralevo.squaredance.http.HttpManager;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.DeviceUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class SquareApi extends FileUploader implements UserApi {
    /**
     * Computed once per instance from ApiConfig. Each method appends its endpoint path directly
     * and adds no separator of its own.
     */
    private final String baseUrl = ApiConfig.apiBaseUrl + ApiConfig.apiVersion;

    /**
     * 同步经纬度信息
     *
     */
    @Override
    public void uploadLocation(ResultCallback resultCallback, String user_id, String la, String lg) {
        try {
            String url = baseUrl + "synch/geoginfo";
            JSONObject jb = new JSONObject();
            jb.put("user_id", user_id);
            // "4.9E-324" is how Java prints Double.MIN_VALUE, so a coordinate with that value is
            // sent as an empty string. For example, la "4.9E-324" gives "lat": "", while la "39.9"
            // is sent unchanged. The same test is applied to lg through String.valueOf.
            if (("4.9E-324").equals(la)) {
                jb.put("lat", "");
            } else {
                jb.put("lat", la);
            }
            if (("4.9E-324").equals(String.valueOf(lg))) {
                jb.put("lng", "");
            } else {
                jb.put("lng", lg);
            }
            HttpManager hm = new HttpManager(resultCallback);
            hm.setUseToken(true);
            // Request code 2005 is also used by reportAction, so a callback sees the same code for
            // both requests.
            hm.post(RequestFactory.REQID_LONGITUDE_AND_LATITUDE, url, MapEntity.class, jb);
        } catch (Exception e) {
            // Any exception from building the body or from post ends here. It is logged and
            // reported rather than rethrown.
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 获取上传凭证
     *
     */
    @Override
    public void requestUploadToken(ResultCallback resultCallback, String user_id, String type, String cover_upload, String file_name) {
        try {
            HttpManager hm = new HttpManager(resultCallback);
            JSONObject jb = new JSONObject();
            // user_id and file_name are left out of the body when null or empty, while type and
            // cover_upload are always put. With org.json, putting a null value removes the key, so
            // a null type is also absent.
            if (!TextUtils.isEmpty(user_id)) {
                jb.put("user_id", user_id);
            }
            jb.put("type", type);
            jb.put("cover_upload", cover_upload);
            if (!TextUtils.isEmpty(file_name)) {
                jb.put("file_name", file_name);
            }
            // No token is requested for this call, unlike requestVideoUrl.
            hm.post(RequestFactory.REQID_GET_UPLOAD_TOKEN, baseUrl + "get_upload_token", MapEntity.class, jb);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 获取资源下载凭证
     */
    @Override
    public void requestVideoUrl(ResultCallback resultCallback, String url) {
        try {
            HttpManager hm = new HttpManager(resultCallback);
            JSONObject jb = new JSONObject();
            // The user id comes from the stored user info, not from a parameter.
            jb.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            jb.put("url", url);
            hm.setUseToken(true);
            // Uses the literal request code 3101 rather than a RequestFactory constant, so
            // callbacks must match on that number.
            hm.post(3101, baseUrl + "get_download_token", MapEntity.class, jb);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 获取行政区划信息
     *
     */
    @Override
    public void requestAreaAddress(ResultCallback resultCallback, String version) {
        try {
            HttpManager hm = new HttpManager(resultCallback);
            JSONObject jb = new JSONObject();
            // Without a version, the key is left out entirely rather than sent empty.
            if (!TextUtils.isEmpty(version)) {
                jb.put("version", version);
            }
            hm.post(RequestFactory.REQID_AREA_CONFIRMATION, baseUrl + "area/get_nation_list", AreaAddressEntity.class, jb);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }


    /**
     * 事件处理
     *
     */
    @Override
    public void reportAction(ResultCallback resultCallback, String event_code, Map<String, Object> extens, String interfaceName, String widgetName, String action) {
        try {

            String url = baseUrl + "event/sub";
            JSONObject jb = new JSONObject();

            jb.put("event_code", event_code);

            JSONObject ex = new JSONObject();
            // Copies every entry of extens into a nested object sent as data_json. A null extens
            // makes entrySet throw, which the catch below handles, so no event is posted.
            Iterator iter = extens.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key_ = (String) entry.getKey();
                Object val_ = entry.getValue();
                ex.put(key_, val_);
            }

            jb.put("data_json", ex);
            jb.put("interface_name", interfaceName);
            if (!TextUtils.isEmpty(widgetName)) {
                jb.put("widget_name", widgetName);
            }

            jb.put("action", action);
            String local_ip = DeviceUtils.getLocalIpAddress();
            if (!TextUtils.isEmpty(local_ip)) {
                jb.put("ip", local_ip);
            }

            // Reads the coordinates kept on MyApplication and sends them as strings. Both 0 and
            // Double.MIN_VALUE become "". For example, a latitude of 31.23 is sent as "31.23",
            // while 0.0 is sent as "".
            double lat = MyApplication.getInstance().latitude;
            if (lat != 0 && !("4.9E-324").equals(String.valueOf(lat))) {
                jb.put("lat", String.valueOf(lat));
            } else {
                jb.put("lat", "");
            }
            double lng = MyApplication.getInstance().longitude;
            if (lng != 0 && !("4.9E-324").equals(String.valueOf(lng))) {
                jb.put("lng", String.valueOf(lng));
            } else {
                jb.put("lng", "");
            }
            // Network type, operator, user id and phone number are each put only when non-empty.
            String connect_type = DeviceUtils.getNetworkTypeName();
            if (!TextUtils.isEmpty(connect_type)) {
                jb.put("connect_type", connect_type);
            }
            String carrier_operator = DeviceUtils.getSimOperatorName();
            if (!TextUtils.isEmpty(carrier_operator)) {
                jb.put("carrieroperator", carrier_operator);
            }
            String user_id = UserPrefs.getInstance().getUserInfo().getUserId();
            if (!TextUtils.isEmpty(user_id)) {
                jb.put("user_id", user_id);
            }

            // A new random UUID is hashed on each call, so every event gets a different uuid.
            jb.put("uuid", DeviceUtils.md5(UUID.randomUUID().toString()));

            String phone_mumber = UserPrefs.getInstance().getUserInfo().getPhoneNumber();
            if (!TextUtils.isEmpty(phone_mumber)) {
                jb.put("phone_mumber", phone_mumber);
            }

            // Milliseconds since the epoch, put as a number rather than a string.
            jb.put("event_time", System.currentTimeMillis());

            HttpManager hm = new HttpManager(resultCallback);
            // Posted without setUseToken, unlike uploadLocation.
            hm.post(2005, url, MapEntity.class, jb);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }


    /**
     * 申请晋级
     *
     */
    @Override
    public void applyPromotion(ResultCallback resultCallback, String user_id, String apply_rank, String apply_version) {
        try {
            String url = baseUrl + "rank/promotion";
            HttpManager hm = new HttpManager(resultCallback);
            JSONObject jb = new JSONObject();
            // The user id here comes from the parameter. apply_rank is a String in this call but
            // an int in applyAuth.
            jb.put("user_id", user_id);
            jb.put("apply_rank", apply_rank);
            jb.put("apply_version", apply_version);
            hm.setUseToken(true);
            hm.post(RequestFactory.REQID_JINJI, url, JinjiEntity.class, jb);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }


    /**
     * // 申请信息添加
     *
     */
    @Override
    public void submitAuth(ResultCallback resultCallback, String auth_id, String data_type, String pic_url_1, String pic_url_2, String group_member_count, int step, int is_over, String apply_name, String apply_card_no, String region_province_id, String region_city_id, String region_district_id, String detailAddress) {
        try {
            String url = baseUrl + "rank/apply_data_info";
            HttpManager hm = new HttpManager(resultCallback);
            JSONObject jb = new JSONObject();
            // Several keys differ from the parameter names: apply_name goes out as name,
            // apply_card_no as card_no, and the region ids as province_id, city_id and
            // district_id. user_id is read from UserPrefs rather than passed in.
            jb.put("auth_id", auth_id);
            jb.put("data_type", data_type);
            jb.put("pic_url_1", pic_url_1);
            jb.put("pic_url_2", pic_url_2);
            jb.put("group_member_count", group_member_count);
            // step and is_over are ints and are put as JSON numbers. The picture URLs and member
            // count stay strings.
            jb.put("step", step);
            jb.put("is_over", is_over);

            jb.put("name", apply_name);
            jb.put("card_no", apply_card_no);
            jb.put("province_id", region_province_id);
            jb.put("city_id", region_city_id);
            jb.put("district_id", region_district_id);
            jb.put("detail_address", detailAddress);
            jb.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());

            hm.setUseToken(true);
            hm.post(RequestFactory.REQID_COMMITAPPLY, url, BaseEntity.class, jb);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }


    /**
     * 获取申请晋级状态
     *
     */
    @Override
    public void queryCommit(ResultCallback resultCallback, String user_id, String apply_version) {
        try {
            String url = baseUrl + "rank/get_auth_apply";
            HttpManager hm = new HttpManager(resultCallback);
            JSONObject jb = new JSONObject();
            // Unlike submitAuth and applyAuth, the user id is taken from the parameter.
            jb.put("user_id", user_id);
            jb.put("apply_version", apply_version);
            hm.setUseToken(true);
            hm.post(RequestFactory.REQID_QUERYCOMMIT, url, QureyCommitEntity.class, jb);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }


    /**
     * // 提交审核
     *
     */
    @Override
    public void applyAuth(ResultCallback resultCallback, String have_certificate, int apply_rank, String apply_version) {
        try {
            // Posts to the v2 path of apply_auth, and the reply is parsed as
            // ApplyConfirmationEntity.
            String url = baseUrl + "rank/apply_auth/v2";
            HttpManager hm = new HttpManager(resultCallback);
            JSONObject jb = new JSONObject();
            jb.put("have_certificate", have_certificate);
            jb.put("apply_rank", apply_rank);
            jb.put("apply_version", apply_version);
            jb.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            hm.setUseToken(true);
            hm.post(RequestFactory.REQID_CONFIRMATION, url, ApplyConfirmationEntity.class, jb);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 注册设备信息
     */
    @Override
    public void registerDevice(ResultCallback resultCallback) {
        // Sent without a token. Several fields reuse the same source: device_id, imei and iesi all
        // come from getDeviceId.
        try {
            MyApplication app = MyApplication.getInstance();
            String url = baseUrl + "device/reg";
            HttpManager hm = new HttpManager(resultCallback);
            JSONObject jb = new JSONObject();
            // os_platform is read from the app's string resource device_name, not from the device.
            jb.put("os_platform", app.getResources().getString(R.string.device_name));
            jb.put("device_id", DeviceUtils.getDeviceId(app));
            jb.put("device_name", DeviceUtils.getDeviceModel());
            // device_name and device_model carry the same value, as do os_type and os_version
            // below.
            jb.put("device_model", DeviceUtils.getDeviceModel());
            jb.put("screed_width", DeviceUtils.getScreenWidth(app));
            jb.put("screen_height", DeviceUtils.getScreenHeight(app));
            jb.put("imei", DeviceUtils.getDeviceId(app));
            jb.put("iesi", DeviceUtils.getDeviceId(app));
            jb.put("phoneNumber", DeviceUtils.getPhoneNumber(app));
            jb.put("mac", DeviceUtils.getMacAddress(MyApplication.getInstance()));
            // Upper-case MD5 of the device id. It stays the same across calls for the same device
            // id, unlike the per-event uuid in reportAction.
            jb.put("uuid", DeviceUtils.md5(DeviceUtils.getDeviceId(MyApplication.getInstance())).toUpperCase());
            jb.put("os_type", DeviceUtils.getOsVersion());
            jb.put("os_version", DeviceUtils.getOsVersion());
            jb.put("os_sdk_version", String.valueOf(DeviceUtils.getSdkVersion()));
            // With org.json, putting null removes the key, so jail_broken is never present in the
            // body.
            jb.put("jail_broken", null);
            jb.put("channel_id", MyApplication.getInstance().getChannel());
            // Literal request code 2029, and the reply is parsed only as BaseEntity.
            hm.post(2029, url, BaseEntity.class, jb);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }
}
