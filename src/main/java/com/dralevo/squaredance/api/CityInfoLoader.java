/*
 * Supplies city info through three levels: the in-memory copy, then the JSON saved in
 * CityInfoCache, then the city service. Both cached levels count as fresh only while the time
 * since the stored cache time is between 0 and 1,800,000 ms (30 minutes). Each loadCityInfo call
 * replaces the single callback field, and every level reports to whichever callback is current
 * when it finishes. Only a successful network response with a non-empty list is written back to
 * CityInfoCache, together with a new cache time.
 */
package com.dralevo.squaredance.api;

import com.dralevo.squaredance.api.scheduling.SchedulerProvider;
import com.dralevo.squaredance.bean.CityInfo;
import com.dralevo.squaredance.entity.CityInfoEntity;
import com.dralevo.squaredance.helper.GsonUtil;
import com.dralevo.squaredance.util.Logger;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class CityInfoLoader {
    private static CityInfoLoader instance;
    /**
     * Set only through setCityInfo, which ignores null, so once filled it is never cleared.
     */
    private CityInfoEntity cityInfo;
    private CityInfoCallback callback;
    SchedulerProvider schedulerProvider;

    private CityInfoLoader(SchedulerProvider schedulerProvider) {
        this.schedulerProvider = schedulerProvider;
    }

    /**
     * The provider given on the first call is kept; arguments to later calls are ignored.
     */
    public static CityInfoLoader getInstance(SchedulerProvider schedulerProvider) {
        if (instance == null) {
            instance = new CityInfoLoader(schedulerProvider);
        }
        return instance;
    }

    public CityInfoEntity getCityInfo() {
        if (cityInfo != null) {
            return cityInfo;
        }
        return null;
    }

    public void setCityInfo(CityInfoEntity cityInfo) {
        if (cityInfo != null) {
            this.cityInfo = cityInfo;
        }
    }

    public void loadCityInfo(CityInfoCallback callback) {
        this.callback = callback;
        // Example: a cache time saved 10 minutes ago gives 600,000 ms, which passes. A cache time
        // of 0 gives the full epoch time and fails. A negative age, from a clock set back, also
        // fails and falls through to the local lookup.
        if (getCityInfo() != null) {
            //缓存有效期30分钟
            long savedTime = System.currentTimeMillis() - CityInfoCache.getInstance().getCacheTime();
            if (savedTime < 1800000L && savedTime > 0) {
                Logger.d("xxx", "一段时间内，内存有数据取内存数据");
                CityInfoEntity cityInfo = getCityInfo();
                if (this.callback != null) this.callback.onCityInfoLoaded(cityInfo);
                return;
            }
        }
        //拉取本地数据
        Observable<CityInfoEntity> localCity = Observable.create(new Observable.OnSubscribe<CityInfoEntity>() {
            @Override
            public void call(Subscriber<? super CityInfoEntity> subscriber) {
                long savedTime = System.currentTimeMillis() - CityInfoCache.getInstance().getCacheTime();
                if (savedTime < 1800000L && savedTime > 0) {
                    Logger.d("xxx", "一段时间内，本地有数据取本地数据");

                    CityInfoEntity cityInfo = CityInfoCache.getInstance().getCityInfo();
                    if (cityInfo == null) {
                        subscriber.onError(new Exception("cityInfo == null"));
                    } else {
                        subscriber.onNext(cityInfo);
                        subscriber.onCompleted();
                    }
                } else {
                    Logger.d("xxx", "超过一段时间了，直接获取网络数据");
                    subscriber.onError(new Exception("cityInfo is time up"));
                }
            }
        });

        localCity.subscribeOn(schedulerProvider.ioScheduler()).observeOn(schedulerProvider.mainScheduler()).subscribe(new Observer<CityInfoEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                loadCityInfoFromNetwork();
            }

            @Override
            public void onNext(CityInfoEntity cityInfo) {
                // A local hit fills the memory copy but does not renew the cache time, so the
                // 30-minute window still counts from the last network save.
                handleCityInfo(cityInfo);
            }

            public void handleCityInfo(CityInfoEntity responseData) {
                if (callback != null) callback.onCityInfoLoaded(responseData);
                setCityInfo(responseData);
            }
        });
    }

    private void loadCityInfoFromNetwork() {
        // Without subscribeOn, the request runs where the service observable itself is scheduled;
        // only delivery is moved to the main scheduler.
        Observable<CityInfoEntity> cityInfo = ServiceFactory.createCityService().getCityInfo(1);
        cityInfo.observeOn(schedulerProvider.mainScheduler()).subscribe(new Observer<CityInfoEntity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // onLoadFailed is called only for a network error, never for local misses.
                if (callback != null) callback.onLoadFailed();

            }

            @Override
            public void onNext(CityInfoEntity responseData) {
                handleCityInfo(responseData);
            }

            public void handleCityInfo(final CityInfoEntity responseData) {
                // A null response reaches neither callback method.
                if (responseData == null) {
                    return;
                }
                // The callback receives the response even when isSuccess is false; only caching
                // depends on success and a non-empty list.
                if (callback != null) callback.onCityInfoLoaded(responseData);
                if (responseData.isSuccess()) {
                    if (responseData.res_data != null && responseData.res_data.list != null && !responseData.res_data.list.isEmpty()) {
                        final List<CityInfo> cityList = responseData.res_data.list;
                        if (cityList != null && cityList.size() > 0) {
                            // The JSON string is built eagerly on the current thread by just(),
                            // while the preference writes and the memory update run on the io
                            // scheduler. A loadCityInfo call made before those writes finish still
                            // finds no memory copy.
                            Observable.just(GsonUtil.getGson().toJson(responseData)).observeOn(schedulerProvider.ioScheduler()).
                                    filter(new Func1<String, Boolean>() {
                                        @Override
                                        public Boolean call(String s) {
                                            return s != null;
                                        }
                                    })

                                    .observeOn(schedulerProvider.ioScheduler()).subscribe(new Action1<String>() {
                                @Override
                                public void call(String s) {
                                    CityInfoCache.getInstance().setCityInfoJson(s);
                                    CityInfoCache.getInstance().setCacheTime(System.currentTimeMillis());
                                    setCityInfo(responseData);
                                }
                            });

                        }
                    }
                }
            }
        });
    }

    /**
     * onCityInfoLoaded can receive an unsuccessful response; onLoadFailed signals only a network
     * error.
     */
    public interface CityInfoCallback {
        void onCityInfoLoaded(CityInfoEntity cityInfo);

        void onLoadFailed();
    }
}
