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
    /**
     * Every method here returns nothing, so each result or error comes back only through the
     * callback.
     */
    void registerDevice(ResultCallback<BaseEntity> callback);

    void uploadPicUrl(ResultCallback<MapEntity> callback, String url);

    void submitApplyConfirmation(ResultCallback<ApplyConfirmationEntity> callback, String userId, int authenticationType, String imgStr);

    void queryCommit(ResultCallback<QureyCommitEntity> callback, String userId, String authenticationType);

    void updateLocation(ResultCallback<MapEntity> callback, String mobile, String pwd, String type);

    void uploadCover(ResultCallback<MapEntity> callback, String localImgUri, String ext, String bucketName, String keyPrefix);

    /**
     * Thirteen values follow the callback. UserApiImpl reads them by position into the request
     * body, so changing their order changes which key each value lands under.
     */
    void submitAuthInfo(ResultCallback<BaseEntity> callback,String userId, String authenticationType, String imgStr1, String imgStr2, String nation, int sex, int authenticationing, String name, String certificateNo, String province, String city, String area, String address);

    /**
     * UserApiImpl sends the first two strings after the map as interface_name and widget_name, and
     * the last as action.
     */
    void reportEvent(ResultCallback callback, String eventCode, Map<String, Object> mapJson, String interfaceNme, String nativeEvent, String eventLevel);

    void getAreaAddress(ResultCallback<AreaAddressEntity> callback, String version);

    void queryRankApply(ResultCallback<JinjiEntity> callback, String userId, String relationId, String authenticationType);
}
