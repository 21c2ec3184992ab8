/*
 * Declares the coach, city and course-payment requests as methods returning RxJava Observables,
 * which run only when callers subscribe. CoachApiImpl fulfils each one by forwarding it to the
 * Retrofit service in api4.
 */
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
    Observable<CityInfoEntity> getCityInfo(int type);

    Observable<PaymentEntity> createCoursePayment(CoursePayParams params);

    Observable<CoachCourseEntity> getCoachCourses(String userId);

    /**
     * recordCount is an int and rowNum is text; the annotations give their query keys,
     * record_count and row_num.
     */
    Observable<CoachCourseEntity> getCoursePage(String coachId, @Query(value = "record_count") int recordCount, @Query(value = "row_num") String rowNum);

    Observable<CoachListEntity> getCoachList(String start, String end, String keyword, String longitude, String latitude, String cityId);

    Observable<MapEntity> queryPayResult(@Path(value = "bill_id") String billId);
}
