/*
 * Declares device registration, location, token, event-report and authentication requests that
 * report through a ResultCallback. It extends FileUploadApi, so every implementation also provides
 * the upload methods.
 */
package com.dralevo.squaredance.api3;

import com.dralevo.squaredance.entity.ApplyConfirmationEntity;
import com.dralevo.squaredance.entity.AreaAddressEntity;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.JinjiEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.QureyCommitEntity;
import com.dralevo.squaredance.http.ResultCallback;

import java.util.Map;

/**
 * 用户相关接口，如设备注册、认证申请等
 */
public interface UserApi extends FileUploadApi {
    void registerDevice(ResultCallback<BaseEntity> callback);

    void requestVideoUrl(ResultCallback callback, String url);

    /**
     * apply_rank is an int here but a String in applyPromotion.
     */
    void applyAuth(ResultCallback callback, String have_certificate, int apply_rank, String apply_version);

    void queryCommit(ResultCallback callback, String user_id, String apply_version);

    /**
     * Both coordinates are text, and UserApiImpl treats the string "4.9E-324" as missing.
     */
    void uploadLocation(ResultCallback callback, String user_id, String la, String lg);

    void requestUploadToken(ResultCallback callback, String user_id, String type, String cover_upload, String file_name);

    /**
     * Fourteen values follow the callback, and only step and is_over are ints, so the String
     * arguments are told apart only by position.
     */
    void submitAuth(ResultCallback callback, String auth_id, String data_type, String pic_url_1, String pic_url_2, String group_member_count, int step, int is_over, String apply_name, String apply_card_no, String region_province_id, String region_city_id, String region_district_id, String detailAddress);

    void reportAction(ResultCallback callback, String eventCode, Map<String, Object> mapJson, String interfaceName, String widgetName, String action);

    void requestAreaAddress(ResultCallback callback, String version);

    void applyPromotion(ResultCallback callback, String user_id, String apply_rank, String apply_version);
}
