/*
 * Declares POST endpoints that each take a PostParams body and return an rx Observable of the
 * named entity. The paths are relative, so Retrofit resolves them against the configured base URL.
 */
package com.dralevo.squaredance.api4;

import com.dralevo.squaredance.entity.ApplyConfirmationEntity;
import com.dralevo.squaredance.entity.AreaAddressEntity;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.JinjiEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.QureyCommitEntity;
import com.dralevo.squaredance.params.PostParams;
import com.dralevo.squaredance.params.RegisterDeviceParams;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface RankApi {
    @POST(value = "synch/geoginfo")
    Observable<MapEntity> getGeoInfo(@Body PostParams params);

    /**
     * get_upload_token and get_download_token sit at the base URL root with no module prefix,
     * unlike the area, event, rank and device paths.
     */
    @POST(value = "get_upload_token")
    Observable<MapEntity> getUploadToken(@Body PostParams postParams);

    @POST(value = "get_download_token")
    Observable<MapEntity> getDownloadToken(@Body PostParams postParams);

    @POST(value = "area/get_nation_list")
    Observable<AreaAddressEntity> getNationList(@Body PostParams postParams);

    @POST(value = "event/sub")
    Observable<MapEntity> subscribeEvent(@Body PostParams postParams);

    @POST(value = "rank/promotion")
    Observable<JinjiEntity> getPromotion(@Body PostParams postParams);

    @POST(value = "rank/apply_data_info")
    Observable<BaseEntity> getApplyDataInfo(@Body PostParams postParams);

    @POST(value = "rank/get_auth_apply")
    Observable<QureyCommitEntity> getAuthApply(@Body PostParams postParams);

    @POST(value = "rank/apply_auth")
    Observable<ApplyConfirmationEntity> applyAuth(@Body PostParams postParams);


    /**
     * registerDevice is the only method with a typed body, PostParams<RegisterDeviceParams>; the
     * others take raw PostParams.
     */
    @POST(value = "device/reg")
    Observable<BaseEntity> registerDevice(@Body PostParams<RegisterDeviceParams> postParams);
}
