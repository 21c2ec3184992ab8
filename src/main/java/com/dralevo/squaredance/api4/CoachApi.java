/*
 * Declares the Retrofit endpoints for coach courses, coach search, area lists and course payment,
 * each returning an rx Observable. Only payCourse is a POST, and it takes a CoursePayParams body.
 * The rest are GETs that put ids into the {choreographer_id} or {bill_id} path segment and filters
 * into query parameters.
 */
package com.dralevo.squaredance.api4;

import com.dralevo.squaredance.entity.CityInfoEntity;
import com.dralevo.squaredance.entity.CoachCourseEntity;
import com.dralevo.squaredance.entity.CoachListEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.PaymentEntity;
import com.dralevo.squaredance.params.CoursePayParams;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 教练
 */
public interface CoachApi {

    @POST(value = "manager/pay")
    Observable<PaymentEntity> payCourse(@Body CoursePayParams params);

    @GET(value = "manager/choreographer/{choreographer_id}/special")
    Observable<CoachCourseEntity> getCoachSpecialCourses(@Path(value = "choreographer_id") String coachId);

    /**
     * record_count is an int and row_num a string, both sent as query parameters.
     */
    @GET(value = "manager/choreographer/{choreographer_id}/courses")
    Observable<CoachCourseEntity> getCoachCourses(@Path(value = "choreographer_id") String coachId, @Query(value = "record_count") int record_count, @Query(value = "row_num") String rowNum);

    /**
     * start and end are strings here, not ints. Retrofit leaves out any query parameter whose
     * value is null, so unset search, location or city filters are omitted.
     */
    @GET(value = "manager/choreographer/recommend")
    Observable<CoachListEntity> recommendCoaches(@Query(value = "start") String start, @Query(value = "end") String end, @Query(value = "search_name") String keyword, @Query(value = "longitude") String longitude, @Query(value = "latitude") String latitude, @Query(value = "city_id") String city_id);

    @GET(value = "manager/getAreaList")
    Observable<CityInfoEntity> getCityList(@Query(value = "type") int type);

    @GET(value = "manager/query_pay_result/{bill_id}")
    Observable<MapEntity> queryPayResult(@Path(value = "bill_id") String billId);

}
