/*
 * Builds JSON request bodies for rank applications, location sync, area lists, event reporting,
 * server time and upload tokens, and hands each to a new HttpManager along with a request id, a
 * URL made from the shared base address, and the entity class the answer is parsed into. Results
 * reach the caller only through the OnRequestCallBack it passed in. Image and video files go
 * straight to the Qiniu UploadManager under a generated key. uploadImage chains these two paths:
 * it first fetches an upload token, then uploads the file with it, then reports the prefix URL
 * plus the key. Exceptions thrown while building a request are printed and not rethrown.
 */
package com.dralevo.squaredance.engine;

import android.content.Context;
import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.entity.ApplyConfirmationEntity;
import com.dralevo.squaredance.entity.AreaAddressEntity;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.JinjiEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.QureyCommitEntity;
import com.dralevo.squaredance.listener.OnUploadImageListener;
import com.dralevo.squaredance.net.HttpManager;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.net.OnUploadCallback;
import com.dralevo.squaredance.net.QiniuUploadManager;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.DeviceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicEngine {
    /**
     * Base address that every endpoint path in this class is appended to; for example,
     * "rank/apply_auth" gives the full apply URL.
     */
    private final String domin = "https://api.sample-host.example/v1/";

    /**
     * 申请审批
     *
     * @param onRequestCallback
     * @param have_certificate
     * @param apply_rank
     * @param apply_version
     */
    public void applyConfirmation(OnRequestCallBack onRequestCallback, String have_certificate, int apply_rank, String apply_version) {
        try {
            // The user id is not a parameter here; it is read from the user info stored in
            // SPEngine at call time.
            HttpManager httpManager = new HttpManager(onRequestCallback);
            JSONObject json = new JSONObject();
            json.put("have_certificate", have_certificate);
            json.put("apply_rank", apply_rank);
            json.put("apply_version", apply_version);
            json.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());

            // Set before post, the call that sends the request. The rank, location and apply calls
            // turn the token on; the area, event, time and upload-token calls leave it unset.
            httpManager.setUseToken(true);

            // The request id lets a shared callback tell which call answered. The entity class
            // fixes the type of the data object that callback receives.
            httpManager.post(RequestFactory.REQID_CONFIRMATION, domin + "rank/apply_auth", ApplyConfirmationEntity.class, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求审批
     *
     * @param onRequestCallback
     * @param auth_id
     * @param data_type
     * @param pic_url_1
     * @param pic_url_2
     * @param group_member_count
     * @param step
     * @param is_over
     * @param name
     * @param card_no
     * @param province_id
     * @param city_id
     * @param district_id
     * @param detail_address
     */
    public void commitApply(OnRequestCallBack onRequestCallback, String auth_id, String data_type, String pic_url_1, String pic_url_2,
                            String group_member_count, int step, int is_over, String name, String card_no, String province_id,
                            String city_id, String district_id, String detail_address) {
        try {
            HttpManager httpManager = new HttpManager(onRequestCallback);
            JSONObject json = new JSONObject();
            json.put("auth_id", auth_id);
            json.put("data_type", data_type);
            json.put("pic_url_1", pic_url_1);
            json.put("pic_url_2", pic_url_2);
            json.put("group_member_count", group_member_count);
            // step and is_over go into the JSON as numbers, while the ids and counts are sent as
            // the strings given.
            json.put("step", step);
            json.put("is_over", is_over);
            json.put("name", name);
            json.put("card_no", card_no);
            json.put("province_id", province_id);
            json.put("city_id", city_id);
            json.put("district_id", district_id);
            json.put("detail_address", detail_address);
            json.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());

            httpManager.setUseToken(true);

            httpManager.post(RequestFactory.REQID_COMMITAPPLY, domin + "rank/apply_data_info", BaseEntity.class, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 晋级判断
     *
     * @param onRequestCallback
     * @param user_id
     * @param apply_rank
     * @param apply_version
     */
    public void jinji(OnRequestCallBack onRequestCallback, String user_id, String apply_rank, String apply_version) {
        try {
            HttpManager httpManager = new HttpManager(onRequestCallback);
            JSONObject json = new JSONObject();
            // Unlike applyConfirmation, the caller supplies user_id, and apply_rank is a String
            // here. The same key is therefore sent as a JSON string rather than a number.
            json.put("user_id", user_id);
            json.put("apply_rank", apply_rank);
            json.put("apply_version", apply_version);

            httpManager.setUseToken(true);

            httpManager.post(RequestFactory.REQID_JINJI, domin + "rank/promotion", JinjiEntity.class, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查看请求审批
     *
     * @param onRequestCallback
     * @param user_id
     * @param apply_version
     */
    public void qureyCommit(OnRequestCallBack onRequestCallback, String user_id, String apply_version) {
        try {
            HttpManager httpManager = new HttpManager(onRequestCallback);
            JSONObject json = new JSONObject();
            json.put("user_id", user_id);
            json.put("apply_version", apply_version);

            httpManager.setUseToken(true);

            httpManager.post(RequestFactory.REQID_QUERYCOMMIT, domin + "rank/get_auth_apply", QureyCommitEntity.class, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 经度，维度
     *
     * @param onRequestCallback
     * @param user_id
     * @param lat
     * @param lng
     */
    public void longitude_and_latitude(OnRequestCallBack onRequestCallback, String user_id, String lat, String lng) {
        try {
            // lat and lng are passed through as strings, with no parsing or range check here.
            JSONObject json = new JSONObject();
            json.put("user_id", user_id);
            json.put("lat", lat);
            json.put("lng", lng);
            HttpManager httpManager = new HttpManager(onRequestCallback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_LONGITUDE_AND_LATITUDE, domin + "synch/geoginfo", MapEntity.class, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 广场舞 区域生效的地区列表
     *
     * @param onRequestCallback
     * @param version 地区版本号
     */
    public void requestArea(OnRequestCallBack onRequestCallback, String version) {
        try {
            HttpManager httpManager = new HttpManager(onRequestCallback);
            JSONObject json = new JSONObject();
            // An empty or null version leaves the body as {}, so the server receives no version
            // field.
            if (!TextUtils.isEmpty(version)) {
                json.put("version", version);
            }
            // The answer is parsed only as a BaseEntity, and no token is used for this area list.
            httpManager.post(RequestFactory.REQID_GET_AREA, domin + "area/get_nation_list", BaseEntity.class, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 申请广场舞权限 本地生效的地区列表
     *
     * @param onRequestCallback
     * @param version           地区版本号
     */
    public void requestAreaConfirmation(OnRequestCallBack onRequestCallback, String version) {
        try {
            HttpManager httpManager = new HttpManager(onRequestCallback);
            JSONObject json = new JSONObject();
            if (!TextUtils.isEmpty(version)) {
                json.put("version", version);
            }
            // This is the same endpoint as requestArea but with flag 3037 and
            // AreaAddressEntity, so the two answers are told apart by flag and parsed
            // differently.
            httpManager.post(RequestFactory.REQID_AREA_CONFIRMATION, domin + "area/get_nation_list", AreaAddressEntity.class, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 上报统计事件
     *
     * @param onRequestCallback
     * @param eventCode         事件码：注册成功，打开APP
     * @param dataJson          事件数据
     * @param interfaceName     页面名称：注册页面，首页
     * @param widgetName        按钮名称：打开登陆页，进入主页面
     * @param action            操作：点击,打开
     */
    public void requestEvent(OnRequestCallBack onRequestCallback, String eventCode, JSONObject dataJson, String interfaceName, String widgetName, String action) {
        try {
            JSONObject json = new JSONObject();
            json.put("event_code", eventCode);
            // dataJson is nested as an object under data_json, not converted to a string.
            // JSONObject.put drops a key whose value is null, so a null argument leaves that field
            // out.
            json.put("data_json", dataJson);
            json.put("interface_name", interfaceName);
            if (!TextUtils.isEmpty(widgetName)) {
                json.put("widget_name", widgetName);
            }
            json.put("action", action);
            // Each device or context field is added only when it has a value, so the set of keys
            // changes from event to event.
            String ip = DeviceUtils.getLocalIpAddress();
            if (!TextUtils.isEmpty(ip)) {
                json.put("ip", ip);
            }


            double latitude = MyApplication.getInstance().latitude;
            // A coordinate of exactly 0 counts as not yet known and is left out. Latitude and
            // longitude are checked on their own, so only one of them may be sent.
            if (latitude != 0) {
                json.put("lat", String.valueOf(latitude));
            }
            double longitude = MyApplication.getInstance().longitude;
            if (longitude != 0) {
                json.put("lng", String.valueOf(longitude));
            }
            String operatorName = DeviceUtils.getSimOperatorName();
            if (!TextUtils.isEmpty(operatorName)) {
                json.put("carrieroperator", operatorName);
            }
            String connectivityName = DeviceUtils.getNetworkTypeName();
            if (!TextUtils.isEmpty(connectivityName)) {
                json.put("connect_type", connectivityName);
            }
            String user_id = SPEngine.getSPEngine().getUserInfo().getUid();
            if(!TextUtils.isEmpty(user_id)){
                json.put("user_id", user_id);
            }

            // A fresh random UUID is hashed on every call, so this value differs for each event
            // and cannot link two events together.
            String uuid = DeviceUtils.md5(UUID.randomUUID().toString());
            json.put("uuid", uuid);
            String phoneNum = SPEngine.getSPEngine().getUserInfo().getMobile();
            if(!TextUtils.isEmpty(phoneNum)){
                json.put("phone_mumber", phoneNum);
            }
            // Device clock in milliseconds, not the server time that requestGetTime fetches.
            json.put("event_time", System.currentTimeMillis());
            HttpManager httpManager = new HttpManager(onRequestCallback);
            // Uses the literal request id 2005 rather than a RequestFactory constant, and sends no
            // token.
            httpManager.post(2005, domin + "event/sub", MapEntity.class, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取服务器时间
     *
     * @param onRequestCallback
     */
    public void requestGetTime(OnRequestCallBack onRequestCallback) {
        try {
            HttpManager httpManager = new HttpManager(onRequestCallback);
            // Uses the post overload that takes no JSON body.
            httpManager.post(RequestFactory.REQID_GET_TIME, domin + "gettime", MapEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取文件上传凭证
     *
     * @param callback
     * @param userId
     * @param mediaType
     * @param coverUpLoad
     * @param fileKey
     */
    public void requestGetUploadToken(OnRequestCallBack callback, String userId, String mediaType, String coverUpLoad, String fileKey) {
        try {
            HttpManager httpManager = new HttpManager(callback);
            JSONObject json = new JSONObject();
            // user_id and file_name are optional, but type and cover_upload are always put.
            // uploadImage passes null for the file key, so its request has no file_name.
            if (!TextUtils.isEmpty(userId)) {
                json.put("user_id", userId);
            }
            json.put("type", mediaType);
            json.put("cover_upload", coverUpLoad);
            if (!TextUtils.isEmpty(fileKey)) {
                json.put("file_name", fileKey);
            }
            // The MapEntity answer's res_data is expected to hold upload_token and
            // access_prefix_url, which are the keys uploadImage reads.
            httpManager.post(RequestFactory.REQID_GET_UPLOAD_TOKEN, domin + "get_upload_token", MapEntity.class, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 七牛上传图片
     *
     * @param file
     * @param uploadToken
     */
    public void requestUploadImage(final OnUploadCallback callback, final File file, String uploadToken) {
        // A new UploadManager is built on each call from the app-wide Qiniu configuration.
        UploadManager uploadManager = new UploadManager(MyApplication.getInstance().getQiniuConfig());
        // Hashing the uid plus a random UUID gives every upload its own key, even when the same
        // file is sent twice.
        String md5 = DeviceUtils.md5(SPEngine.getSPEngine().getUserInfo().getUid() + UUID.randomUUID());
        Date date = new Date(System.currentTimeMillis());
        // A six-digit year-and-month folder name, so images are grouped by upload month.
        String time = new SimpleDateFormat("yyyyMM").format(date);
        // The key looks like "images/<yyyyMM>/A<md5>.png". The ".png" suffix is used whatever the
        // file's real format is.
        String key = "images/" + time + "/A" + md5 + ".png";
        uploadManager.put(file, key, uploadToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        Logger.d("uploadManager complete", "key = " + key);
                        Logger.d("uploadManager complete", "info = " + info);
                        Logger.d("uploadManager complete", "res = " + res);
                        // On success the callback gets flag 3015, the stored key and the response
                        // JSON. An exception thrown inside the callback is caught here and does
                        // not escape into the upload handler.
                        if (info.isOK()) {
                            try {
                                callback.onSuccess(3015, key, res);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On failure the key is passed in the errMsg slot, and the
                            // ResponseInfo details are only logged.
                            callback.onFailure(3015, key);
                        }
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            public void progress(String key, double percent) {
                                Logger.i("uploadManager", key + ": " + percent);
                                callback.onUpLoading(percent);
                            }
                        }, null
                )
        );
    }

    /**
     * 上传视频
     *
     * @param file 文件
     * @param uploadToken 上传凭证
     * @param path
     */
    public QiniuUploadManager requestUploadVideo(OnUploadCallback callback, File file, String uploadToken, String path) {
        // Delegates to QiniuUploadManager. The upload is started before the instance is returned,
        // so the caller gets an upload that is already running.
        QiniuUploadManager qiniuUploadManager = new QiniuUploadManager(callback, file, path, uploadToken);
        qiniuUploadManager.startUploadVideo();
        return qiniuUploadManager;
    }


    /**
     * Same flow as requestUploadImage, but with the key "video/A<md5>.mp4", no month folder, and
     * flag 3016 in both callback outcomes.
     */
    public void requestUploadVideo(final OnUploadCallback callback, final File file, String uploadToken) {
        UploadManager uploadManager = new UploadManager(MyApplication.getInstance().getQiniuConfig());
        String md5 = DeviceUtils.md5(SPEngine.getSPEngine().getUserInfo().getUid() + UUID.randomUUID());
        String key = "video/A" + md5 + ".mp4";
        uploadManager.put(file, key, uploadToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        Logger.d("uploadManager complete", "key = " + key);
                        Logger.d("uploadManager complete", "info = " + info);
                        Logger.d("uploadManager complete", "res = " + res);
                        if (info.isOK()) {
                            try {
                                callback.onSuccess(3016, key, res);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            callback.onFailure(3016, key);
                        }
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            public void progress(String key, double percent) {
                                Logger.i("uploadManager", key + ": " + percent);
                                callback.onUpLoading(percent);
                            }
                        }, null
                )
        );
    }
    /**
     * 上传图片
     *  @param context
     * @param listener
     * @param file
     */
    public void uploadImage(final Context context, final OnUploadImageListener listener, final File file) {
        // First step of the chain. It receives the upload-token answer and only then starts the
        // file upload, so the two steps always run in that order.
        OnRequestCallBack mOnRequestCallback = new OnRequestCallBack() {

            @Override
            public void onFailure(int flag, String errMsg) {
                ToastUtils.showShortToast(context, "上传失败，请重试");
                listener.onUploadError();
            }

            @Override
            public void onSuccess(int flag, String url, Object data) {
                // The cast matches MapEntity.class, which requestGetUploadToken passes as the
                // entity type.
                MapEntity commonEntity = (MapEntity) data;
                if (commonEntity.isSuccess()) {
                    Map<String, String> mapEntity = commonEntity.res_data;
                    final String uploadToken = mapEntity.get("upload_token");
                    final String accessPrefixUrl = mapEntity.get("access_prefix_url");
                    // Both values are required. The token authorizes the upload, and the prefix is
                    // needed to build the public URL afterwards.
                    if (!TextUtils.isEmpty(uploadToken) && !TextUtils.isEmpty(accessPrefixUrl)) {
                        OnUploadCallback mOnUploadCallback = new OnUploadCallback() {
                            @Override
                            public void onSuccess(int flag, String key, Object data) {
                                // The result is the prefix plus the key. For example, a prefix P
                                // and the key "images/<yyyyMM>/A<md5>.png" give P followed by that
                                // key, so the prefix must already end with any needed separator.
                                String result = accessPrefixUrl + key;
                                listener.onUploadComplete(result);
                            }

                            @Override
                            public void onFailure(int flag, String errMsg) {
                                ToastUtils.showShortToast(context, "上传失败，请重试");
                                listener.onUploadError();
                            }

                            // Progress is ignored; the listener only hears completion or error.
                            @Override
                            public void onUpLoading(double percent) {

                            }
                        };
                        // Each failure path (token request, bad answer, missing fields or upload)
                        // shows a toast and calls onUploadError once.
                        RequestFactory.getInstance().getPublicEngine().requestUploadImage(mOnUploadCallback, file, uploadToken);
                    } else {
                        ToastUtils.showShortToast(context, "服务器异常");
                        listener.onUploadError();
                    }
                } else {
                    ToastUtils.showShortToast(context, "服务器异常");
                    listener.onUploadError();
                }
            }
        };
        // Starts the chain with type "1", cover_upload "0" and no file key, using the stored uid
        // as the user id.
        RequestFactory.getInstance().getPublicEngine().requestGetUploadToken(mOnRequestCallback, SPEngine.getSPEngine().getUserInfo().getUid(), "1", "0", null);
    }


}
