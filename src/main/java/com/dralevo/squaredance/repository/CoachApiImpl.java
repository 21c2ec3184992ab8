/*
 * Exposes the city, coach, course and payment calls of CoachApi through one shared instance that
 * forwards each call to a delegate. Each method returns the delegate's Observable without adding
 * operators, so the caller and the delegate decide subscription and threading. getInstance must
 * run with a delegate before any request.
 */
package com.dralevo.squaredance.repository;

import com.dralevo.squaredance.api.scheduling.SchedulerProvider;
import com.dralevo.squaredance.entity.CityInfoEntity;
import com.dralevo.squaredance.entity.CoachCourseEntity;
import com.dralevo.squaredance.entity.CoachListEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.PaymentEntity;
import com.dralevo.squaredance.params.CoursePayParams;
import com.dralevo.squaredance.api3.CoachApi;

import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public class CoachApiImpl implements CoachApi {

    private final SchedulerProvider apiClient;
    private final CoachApi delegate;

    /**
     * Stays null until the first getInstance call and is never replaced after that.
     */
    private static CoachApiImpl instance = null;

    private CoachApiImpl(SchedulerProvider apiClient, CoachApi delegate) {
        this.apiClient = apiClient;
        this.delegate = delegate;
    }

    /**
     * Double-checked locking builds a single instance. Only the first call's arguments count;
     * later calls return that instance, so a different delegate passed later has no effect.
     */
    public static CoachApiImpl getInstance(SchedulerProvider apiClient, CoachApi delegate) {
        if (instance == null) {
            synchronized (CoachApiImpl.class) {
                if (instance == null) {
                    instance = new CoachApiImpl(apiClient, delegate);
                }
            }
        }
        return instance;
    }

    /**
     * 获取城市信息
     */
    @Override
    public Observable<CityInfoEntity> getCityInfo(int type) {
        return delegate.getCityInfo(type);
    }

    /**
     * 获取教练列表
     */
    @Override
    public Observable<CoachListEntity> getCoachList(String start, String end, String keyword,
                                                    String longitude, String latitude, String cityId) {
        // Range, keyword, coordinates and city pass as strings in the same order, longitude before
        // latitude, so a swap would still compile.
        return delegate.getCoachList(start, end, keyword, longitude, latitude, cityId);
    }

    /**
     * 获取教练课程
     */
    @Override
    public Observable<CoachCourseEntity> getCoachCourses(String coachId) {
        return delegate.getCoachCourses(coachId);
    }

    /**
     * 获取课程列表
     */
    @Override
    public Observable<CoachCourseEntity> getCoursePage(String coachId, @Query("record_count") int recordCount,
                                                       @Query("row_num") String rowNum) {
        // recordCount is an int and rowNum a string. The @Query annotations here do not change
        // what this plain call passes to the delegate.
        return delegate.getCoursePage(coachId, recordCount, rowNum);
    }

    /**
     * 支付课程
     */
    @Override
    public Observable<PaymentEntity> createCoursePayment(CoursePayParams coursePayParams) {
        return delegate.createCoursePayment(coursePayParams);
    }

    /**
     * 获取订单详情
     */
    @Override
    public Observable<MapEntity> queryPayResult(@Path("bill_id") String orderId) {
        // The order id passes unchanged, and the returned Observable emits a MapEntity.
        return delegate.queryPayResult(orderId);
    }

}
