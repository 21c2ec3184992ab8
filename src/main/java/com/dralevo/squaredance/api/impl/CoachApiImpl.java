/*
 * Exposes coach, city, course-page and course-payment requests as RxJava Observables by forwarding
 * each call to the Retrofit service for api4.CoachApi. getInstance creates one instance lazily,
 * and that instance keeps the SchedulerProvider from the first call. Every method fetches the
 * service from the RetrofitManager singleton, calls the matching endpoint and applies subscribeOn
 * with that provider's io scheduler. Nothing is sent until a caller subscribes, and results arrive
 * on the io scheduler unless the caller adds observeOn.
 */
package com.dralevo.squaredance.api.impl;

import com.dralevo.squaredance.api3.CoachApi;
import com.dralevo.squaredance.api.scheduling.SchedulerProvider;
import com.dralevo.squaredance.entity.CityInfoEntity;
import com.dralevo.squaredance.entity.CoachCourseEntity;
import com.dralevo.squaredance.entity.CoachListEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.PaymentEntity;
import com.dralevo.squaredance.http.RetrofitManager;
import com.dralevo.squaredance.params.CoursePayParams;

import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 教练相关API实现
 */
public class CoachApiImpl implements CoachApi {
    // 单例实例
    private static CoachApiImpl instance;
    /**
     * Supplies the io scheduler for every request and is set once, in the constructor.
     */
    private final SchedulerProvider client;

    // 私有构造函数
    private CoachApiImpl(SchedulerProvider client) {
        this.client = client;
    }

    // 获取单例
    public static CoachApiImpl getInstance(SchedulerProvider client) {
        // Only the first call's client is used. Later calls return the existing instance and
        // ignore their argument, so a different SchedulerProvider passed later has no effect.
        if (instance == null) {
            synchronized (CoachApiImpl.class) {
                if (instance == null) {
                    instance = new CoachApiImpl(client);
                }
            }
        }
        return instance;
    }

    @Override
    public Observable<CoachCourseEntity> getCoachCourses(String userId) {
        // The names differ from the endpoints: getCoachCourses calls the service's
        // getCoachSpecialCourses, while getCoursePage below calls the service's getCoachCourses.
        return RetrofitManager.getInstance().getService(com.dralevo.squaredance.api4.CoachApi.class)
                .getCoachSpecialCourses(userId).subscribeOn(client.ioScheduler());
    }

    @Override
    public Observable<CityInfoEntity> getCityInfo(int type) {
        return RetrofitManager.getInstance().getService(com.dralevo.squaredance.api4.CoachApi.class).getCityList(type).subscribeOn(client.ioScheduler());
    }

    /**
     * All six strings go to recommendCoaches in order.
     */
    @Override
    public Observable<CoachListEntity> getCoachList(String start, String end, String keyword, String longitude, String latitude, String cityId) {
        return RetrofitManager.getInstance().getService(com.dralevo.squaredance.api4.CoachApi.class)
                .recommendCoaches(start, end, keyword, longitude, latitude, cityId).subscribeOn(client.ioScheduler());
    }

    /**
     * recordCount and rowNum are passed on unchanged, with no paging arithmetic done here.
     */
    @Override
    public Observable<CoachCourseEntity> getCoursePage(String coachId, @Query(value = "record_count") int recordCount,
                                                         @Query(value = "row_num") String rowNum) {
        return RetrofitManager.getInstance().getService(com.dralevo.squaredance.api4.CoachApi.class)
                .getCoachCourses(coachId, recordCount, rowNum).subscribeOn(client.ioScheduler());
    }

    @Override
    public Observable<PaymentEntity> createCoursePayment(CoursePayParams params) {
        // createCoursePayment maps to the service's payCourse and passes params through unchanged.
        return RetrofitManager.getInstance().getService(com.dralevo.squaredance.api4.CoachApi.class).payCourse(params).subscribeOn(client.ioScheduler());
    }

    @Override
    public Observable<MapEntity> queryPayResult(@Path(value = "bill_id") String billId) {
        return RetrofitManager.getInstance().getService(com.dralevo.squaredance.api4.CoachApi.class).queryPayResult(billId).subscribeOn(client.ioScheduler());
    }
}
