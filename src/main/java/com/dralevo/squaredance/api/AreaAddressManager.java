/*
 * Keeps one in-memory copy of the area tree (provinces, cities, districts) and turns place names
 * into their ids. loadAreaAddress serves the memory copy at once when there is one. Otherwise it
 * reads the copy kept by AreaInfoStore on an io thread, reports it on the main thread, caches it,
 * and asks the square API for a newer version, or for the whole tree when nothing is stored. The
 * server answer reaches the same listener field through areaListener, so one listener can be told
 * twice. locateArea runs on top of loadAreaAddress and reports ids through the areaCallback field.
 */
package com.dralevo.squaredance.api;

import android.text.TextUtils;

import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.listener.AreaAddressCallback;
import com.dralevo.squaredance.entity.AreaAddressEntity;
import com.dralevo.squaredance.util.Logger;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AreaAddressManager {

    private static AreaAddressManager instance;
    /**
     * Memory copy of the tree. It is set when loadAreaAddress reads the stored copy or when any
     * caller uses setAreaAddress, and nothing here clears it.
     */
    private AreaAddressEntity areaInfo;

    private AreaAddressManager() {

    }

    public static AreaAddressManager getInstance() {
        if (instance == null) {
            instance = new AreaAddressManager();
        }
        return instance;
    }

    /**
     * Returns the memory copy, or null before one has been set.
     */
    public AreaAddressEntity getAreaAddress() {
        AreaAddressEntity areaEntity = null;
        if (areaInfo != null) {
            areaEntity = areaInfo;
        }
        return areaEntity;
    }


    /**
     * Null is ignored, so once set, the cached tree can be replaced but not removed.
     */
    public void setAreaAddress(AreaAddressEntity areaInfo) {
        if (areaInfo != null) {
            this.areaInfo = areaInfo;
        }
    }

    private String areaCode;

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    /**
     * Holds the last listener passed to loadAreaAddress. areaListener reads this field when the
     * server answers, so a later call sends an earlier request's result to the newer listener.
     */
    private AreaListener listener;

    /**
     * When the memory copy exists, it is reported synchronously on the caller's thread and no
     * network request is made.
     */
    public void loadAreaAddress(final AreaListener listener) {
        this.listener = listener;
        if (getAreaAddress() != null) {
            AreaAddressEntity areaEntity = getAreaAddress();
            Logger.d("areaEntity", "getAreaAddressEntity areaEntity = " + areaEntity);
            if (this.listener != null) {
                this.listener.onLoaded(areaEntity);
            }
        } else {
            // Nothing in memory: the stored JSON copy is read off the main thread. An absent copy
            // becomes onError so that the fallback path handles it.
            Observable.create(new Observable.OnSubscribe<AreaAddressEntity>() {

                @Override
                public void call(Subscriber<? super AreaAddressEntity> subscriber) {
                    AreaAddressEntity areaEntity = AreaInfoStore.getInstance().loadAreaInfo();
                    if (null == areaEntity) {
                        subscriber.onError(new Exception("areaInfo == null"));
                    } else {
                        subscriber.onNext(areaEntity);
                        subscriber.onCompleted();
                    }
                }

            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // No stored copy, so the whole tree is requested with a null version.
                    ApiManager.getInstance().getSquareApi().requestAreaAddress(areaListener, null);
                }

                @Override
                public void onNext(Object obj) {
                    onAreaLoaded((AreaAddressEntity) obj);
                }

                public void onAreaLoaded(AreaAddressEntity areaEntity) {
                    // The stored copy is reported first and cached. Then the server is asked with
                    // its version, and that answer comes back through areaListener and is reported
                    // to the listener again.
                    if (AreaAddressManager.this.listener != null) {
                        AreaAddressManager.this.listener.onLoaded(areaEntity);
                    }
                    AreaAddressManager.getInstance().setAreaAddress(areaEntity);
                    ApiManager.getInstance().getSquareApi().requestAreaAddress(areaListener, areaEntity.version);
                }
            });
        }
    }

    // 区域接口回调
    private AreaAddressCallback areaListener = new AreaAddressCallback() {
        @Override
        public void onSuccess(int code, String msg, Object obj) {
            // obj is cast without a check, so the API must deliver an AreaAddressEntity here.
            AreaAddressEntity entity = (AreaAddressEntity) obj;
            saveAreaAddress(code, msg, entity);
        }

        @Override
        public void saveAreaAddress(int code, String msg, AreaAddressEntity entity) {
            // AreaAddressCallback's own handling runs first, then the server entity goes to
            // whichever listener loadAreaAddress stored last.
            super.saveAreaAddress(code, msg, entity);
            if (listener != null) {
                listener.onLoaded(entity);
            }
        }

        @Override
        public void onFailure(int statusCode, String error_msg) {
            // A failed request reaches the listener as onFailed, even when the stored copy was
            // already delivered through onLoaded.
            super.onFailure(statusCode, error_msg);
            if (listener != null) {
                listener.onFailed();
            }
        }
    };

    /**
     * Maps province, city and optional district names to ids inside the first AddressData of the
     * loaded tree. Names must equal pname, cname and dname exactly. A null province or city
     * matches nothing, while a null district accepts every district of the city, so districtId
     * ends as the last one's did. Because loadAreaAddress can report twice, the search and
     * onLocated can run twice, and the id fields keep their values between runs.
     */
    public void locateArea(final String province, final String city, final String district, final AreaCallback callback) {
        // The callback is stored in a field shared by all calls, so a second locateArea before the
        // first finishes sends both results to the newer callback.
        areaCallback = callback;
        loadAreaAddress(new AreaListener() {
            private String provinceId;
            private String cityId;
            private String districtId;

            @Override
            public void onLoaded(AreaAddressEntity entity) {
                // With no list, or an empty one, neither onLocated nor onFailed is called.
                if (null != entity && null != entity.list && entity.list.size() > 0) {
                    AreaAddressEntity.AddressData areaAddressBean = entity.list.get(0);
                    if (areaAddressBean != null) {
                        // The chain runs synchronously on the thread that delivered onLoaded.
                        Observable.from(areaAddressBean.province).filter(new Func1<AreaAddressEntity.ProvinceList, Boolean>() {
                            @Override
                            public Boolean call(AreaAddressEntity.ProvinceList provinceList) {
                                return province != null && province.equals(provinceList.pname);
                            }
                        }).flatMap(new Func1<AreaAddressEntity.ProvinceList, Observable<AreaAddressEntity.CityList>>() {
                            @Override
                            public Observable<AreaAddressEntity.CityList> call(AreaAddressEntity.ProvinceList provinceList) {
                                Logger.d("JAM", "provinceList = " + provinceList.pname);
                                // Ids are recorded as side effects of the flatMaps, and each
                                // matching province or city overwrites the previous id.
                                provinceId = provinceList.pid;
                                return Observable.from(provinceList.city);
                            }
                        }).filter(new Func1<AreaAddressEntity.CityList, Boolean>() {
                            @Override
                            public Boolean call(AreaAddressEntity.CityList cityList) {
                                return city != null && city.equals(cityList.cname);
                            }
                        }).flatMap(new Func1<AreaAddressEntity.CityList, Observable<AreaAddressEntity.DistrictList>>() {
                            @Override
                            public Observable<AreaAddressEntity.DistrictList> call(AreaAddressEntity.CityList cityList) {
                                Logger.d("JAM", "cityList = " + cityList.cname);
                                cityId = cityList.cid;
                                return Observable.from(cityList.district);
                            }
                        }).filter(new Func1<AreaAddressEntity.DistrictList, Boolean>() {
                            @Override
                            public Boolean call(AreaAddressEntity.DistrictList districtList) {
                                return district == null || district.equals(districtList.dname);
                            }
                        }).subscribe(new Observer() {
                            @Override
                            public void onCompleted() {

                                // Province and city ids must both be found, or all three are
                                // reported as null. For example, a matching province with an
                                // unknown city leaves provinceId set and cityId null, giving
                                // onLocated(null, null, null). A matched city with no matching
                                // district keeps both ids and passes districtId as left from
                                // before, null on a first run.
                                if (TextUtils.isEmpty(provinceId) || TextUtils.isEmpty(cityId)) {
                                    provinceId = null;
                                    cityId = null;
                                    districtId = null;
                                }

                                Logger.d("JAM", "mPid =" + provinceId + "  mCid=" + cityId + " mDid=" + districtId);
                                areaCallback.onLocated(provinceId, cityId, districtId);
                            }

                            @Override
                            public void onError(Throwable e) {
                                areaCallback.onFailed();
                            }

                            @Override
                            public void onNext(Object areaInfo) {
                                onDistrictSelected((AreaAddressEntity.DistrictList) areaInfo);
                            }

                            public void onDistrictSelected(AreaAddressEntity.DistrictList districtList) {
                                Logger.d("JAM", "districtList = " + districtList.dname);
                                districtId = districtList.did;
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailed() {
                // A load failure reaches the callback as onFailed.
                if (areaCallback != null) {
                    areaCallback.onFailed();
                }
            }
        });
    }

    /**
     * Public and overwritten by each locateArea call; the located ids go to whatever it holds when
     * the search completes.
     */
    public AreaCallback areaCallback;

    public interface AreaListener {
        void onLoaded(AreaAddressEntity entity);

        void onFailed();
    }

    public interface AreaCallback {
        void onLocated(String pid, String cid, String did);

        void onFailed();
    }
}
