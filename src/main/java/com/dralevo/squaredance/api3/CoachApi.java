package com.dralevo.squaredance.api3;

import com.dralevo.squaredance.entity.CityInfoEntity;
import com.dralevo.squaredance.entity.CoachCourseEntity;
import com.dralevo.squaredance.entity.CoachListEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.PaymentEntity;
import com.dralevo.squaredance.params.CoursePayParams;

import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 教练相关接口定义
 */
public interface CoachApi {
    Observable<CityInfoEntity> getCityInfo(int id);

    Observable<PaymentEntity> createCoursePayment(CoursePayParams params);

    Observable<CoachCourseEntity> getCoachCourses(String userId);

    /**
     * The record_count and row_num query names go with the second and third arguments, and
     * CoachApiImpl repeats the same annotations.
     */
    Observable<CoachCourseEntity> getCoursePage(String userId, @Query(value = "record_count") int locationId, @Query(value = "row_num") String isVideo);

    Observable<CoachListEntity> getCoachList(String locationId, String isVideo, String userId, String gender, String minAge, String maxAge);

    /**
     * The bill id fills the bill_id path segment.
     */
    Observable<MapEntity> queryPayResult(@Path(value = "bill_id") String billId);
}
