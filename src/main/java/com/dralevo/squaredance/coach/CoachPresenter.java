/*
 * Drives the coach list screen: it resolves a city, fetches coaches page by page and tells the
 * view what to show. onStart calls locateCity, whose location callback leads to
 * resolveCityIdAndRefresh, which may look up an area code before calling refreshData for the first
 * page. loadMore appends later pages. Both requests observe on the main scheduler, edit coachList
 * inside a filter that always passes, then clear the flags in finishLoading and report through
 * showErrorState. getCurrentCity picks the city that requests and labels use, from the located or
 * chosen city, then the saved profile city, then the unknown name.
 */
package com.dralevo.squaredance.coach;

import com.dralevo.squaredance.api.AreaAddressManager;
import com.dralevo.squaredance.api.LocationManager;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api.scheduling.SchedulerProvider;
import com.dralevo.squaredance.api3.CoachApi;
import com.dralevo.squaredance.bean.CityInfo;
import com.dralevo.squaredance.entity.CoachListEntity;
import com.dralevo.squaredance.presenter.BasePresenter;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.functions.Func1;

public class CoachPresenter extends BasePresenter implements CoachContract.CoachPresenterContract {
    private CoachContract.CoachViewContract view;
    private CoachApi service;
    SchedulerProvider scheduler;
    /**
     * The one list that refreshes replace and load-more appends to; getCoachList hands out this
     * same instance.
     */
    private List<CoachListEntity.CoachInfo> coachList = new ArrayList<>();
    /**
     * -1 means no error; each response handler resets it before setting one of the codes listed on
     * showErrorState.
     */
    private int errorType = -1;
    private String errorMessage;
    /**
     * Each response handler checks its own flag before applying data. finishLoading and onError
     * clear both flags, so a load-more response that arrives after a refresh has finished is
     * ignored.
     */
    public boolean refreshing;
    public boolean loadingMore;
    public boolean noMoreData;
    public boolean endReached;
    /**
     * Each request asks for an inclusive index range this wide; a page with fewer rows than this
     * marks the end of the list.
     */
    private int pageSize = 10;
    /**
     * The flag from the first page; "2" puts the view into nearby mode, and later pages are only
     * appended while their flag matches.
     */
    String listFlag = "";
    public double longitude;
    public double latitude;
    String currentCityId;       //当前城市ID
    String currentCityName;     //当前城市名称
    String localCityName;       //本地城市名称
    String localCityId;         //本地城市ID

    /**
     * Public copies of the located or looked-up city id and name; the requests themselves read
     * getCurrentCity.
     */
    public String cityId;
    public String cityName;

    public CoachPresenter(CoachContract.CoachViewContract view, CoachApi api, SchedulerProvider schedulerProvider) {
        this.view = view;
        this.service = api;
        scheduler = schedulerProvider;
    }

    @Override
    public void onStart() {
        super.onStart();
        view.setRefreshing(true);
        locateCity();
    }

    public void locateCity() {
        // The saved profile city is read first so that getCurrentCity has a fallback if location
        // fails.
        localCityName = UserPrefs.getInstance().getUserInfo().getCityName();
        localCityId = UserPrefs.getInstance().getUserInfo().getCityId();
        Logger.d("xxx", "本地city:"+localCityName);
        Logger.d("xxx", "本地cityID:"+localCityId);

        LocationManager.getInstance().requestLocation(5, 6, new LocationManager.LocationListener() {

            @Override
            public void onLocationSuccess(double lat, double lon, String province, String city, String district) {
                latitude = lat;
                longitude = lon;
                currentCityName = city;
                cityName = currentCityName;

                // A city id already cached in LocationManager skips the area lookup; nulls are
                // passed so resolveCityIdAndRefresh goes straight to refreshData.
                String ccityId = LocationManager.getInstance().getCurrentCity();
                if(StringUtil.isEmpty(ccityId)) {
                    resolveCityIdAndRefresh(province, city);
                } else {
                    Logger.d("xxx", "不需要查表获取城市ID：" + ccityId);
                    currentCityId = ccityId;
                    cityId = ccityId;
                    resolveCityIdAndRefresh(null, null);
                }
            }

            @Override
            public void onLocationFailed() {
                // On failure the current city fields keep whatever they held, so the refresh uses
                // an earlier city or the profile city.
                resolveCityIdAndRefresh(null, null);
            }
        });
    }

    public void resolveCityIdAndRefresh(String province, String city) {
        // The city label is updated before any lookup, so it shows the located name even while the
        // id is still being resolved.
        view.setCityName(getCurrentCity().city);

        // The area lookup runs only when both province and city are non-empty; otherwise the
        // refresh happens at once.
        if(!StringUtil.isEmpty(province) && !StringUtil.isEmpty(city)) {
            AreaAddressManager.getInstance().locateArea(province, city, null, new AreaAddressManager.AreaCallback() {
                @Override
                public void onLocated(String typeHint, String areaCode, String extra) {
                    currentCityId = String.valueOf(areaCode);
                    cityId = String.valueOf(areaCode);
                    // Caching the code in LocationManager lets the next location success take the
                    // branch that skips this lookup.
                    LocationManager.getInstance().setCurrentCity(areaCode);
                    Logger.d("xxx", "查表获取城市ID：" + areaCode);
                    refreshData(true);
                }

                @Override
                public void onFailed() {
                    // A failed lookup still refreshes, using whatever id getCurrentCity returns
                    // for the city.
                    refreshData(true);
                }
            });
        } else {
            refreshData(true);
        }
    }

    /**
     * The refresh argument only controls whether the spinner is shown; the first page is always
     * requested and replaces the list.
     */
    public void refreshData(final Boolean refresh) {
        Logger.d("xxx", "refreshData");

        if (DeviceUtils.isNetworkConnected()) {
            view.setEmptyHintVisible(false);
            view.setRefreshing(refresh);
            refreshing = true;
            noMoreData = false;
            endReached = false;

            int firstIndex = 0;
            // The first page covers indices 0 to 9 with a page size of 10.
            int lastIndex = firstIndex + pageSize - 1;

            // The local variable hides the field of the same name; the request uses the id from
            // getCurrentCity, and a null id becomes the text "null".
            String cityId = "" + getCurrentCity().id;
            service.getCoachList(String.valueOf(firstIndex), String.valueOf(lastIndex), null, String.valueOf(longitude), String.valueOf(latitude), cityId).observeOn(scheduler.mainScheduler()).filter(new Func1<CoachListEntity, Boolean>() {
                @Override
                public Boolean call(CoachListEntity result) {
                    errorType = -1;
                    if (refreshing) {
                        if (result != null) {
                            if(result.isSuccess()) {
                                // The list is cleared only after a successful response, so a
                                // failed refresh leaves the earlier rows on screen.
                                coachList.clear();
                                listFlag = "";

                                if(result.res_data != null && result.res_data.flag != null) {
                                    listFlag = result.res_data.flag;
                                }
                                view.setNearby("2".equals(listFlag));
                                if(result.res_data != null && result.res_data.list != null && result.res_data.list.size() > 0) {
                                    coachList.addAll(result.res_data.list);
                                    // For example, 7 rows in the first page means no further page
                                    // exists, so noMoreData is set.
                                    if(pageSize > result.res_data.list.size()) {
                                        noMoreData = true;
                                    }
                                } else {
                                    noMoreData = true;
                                    // An empty first page is reported as code 4, which the empty
                                    // hint shows because the list is now empty.
                                    errorType = 4;
                                }
                            } else {
                                errorType = 2;
                                errorMessage = result.msg;
                            }
                        } else {
                            errorType = 3;
                        }
                    }
                    return true;
                }
            }).subscribeOn(scheduler.mainScheduler()).subscribe(new Observer() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    errorType = 3;
                    view.setRefreshing(false);
                    refreshing = false;
                    loadingMore = false;
                    view.hideLoading();
                    showErrorState(errorType);
                }

                @Override
                public void onNext(Object resultEntities) {
                    finishLoading((CoachListEntity) resultEntities);
                }

                // It ignores its argument; the outcome was already recorded in coachList and
                // errorType by the filter.
                public void finishLoading(CoachListEntity result) {
                    view.completeRefresh();
                    view.setRefreshing(false);
                    refreshing = false;
                    loadingMore = false;
                    view.hideLoading();
                    showErrorState(errorType);
                }
            });
        } else {
            view.hideLoading();
            showErrorState(1);
        }
    }

    /**
     * It does not check noMoreData or loadingMore before sending a request, and it uses the same
     * city and coordinates as refreshData.
     */
    public void loadMore() {
        Logger.d("xxx", "loadData");
        if (DeviceUtils.isNetworkConnected()) {
            view.setEmptyHintVisible(false);
            view.setRefreshing(true);
            loadingMore = true;

            // The next page starts where the list ends; for example, 10 rows held means indices 10
            // to 19 are requested.
            int firstIndex = coachList.size();
            int lastIndex = firstIndex + pageSize - 1;

            String cityId = "" + getCurrentCity().id;
            service.getCoachList(String.valueOf(firstIndex), String.valueOf(lastIndex), null, String.valueOf(longitude), String.valueOf(latitude), cityId).observeOn(scheduler.mainScheduler()).filter(new Func1<CoachListEntity, Boolean>() {
                @Override
                public Boolean call(CoachListEntity result) {
                    errorType = -1;
                    if (loadingMore) {
                        if (result != null) {
                            if(result.isSuccess()) {
                                if(result.res_data != null && result.res_data.list != null && result.res_data.list.size() > 0) {
                                    // A page is appended only when its flag equals the first
                                    // page's flag, or when both are absent (listFlag is "" and the
                                    // page flag is null). For example, a first page flagged "2"
                                    // followed by an unflagged page drops that page and sets
                                    // noMoreData.
                                    if(listFlag.equals(result.res_data.flag) || (listFlag.equals("") && result.res_data.flag == null)) {
                                        List<CoachListEntity.CoachInfo> list  = result.res_data.list;
                                        if(list.size() < pageSize) {
                                            noMoreData = true;
                                        }

                                        coachList.addAll(list);
                                    } else {
                                        noMoreData = true;
                                        Logger.d("xxx", "标记改变没有更多");
                                    }
                                } else {
                                    // An empty page sets code 4, but showErrorState ignores 4
                                    // while rows exist, so the user only sees the list stop
                                    // growing.
                                    errorType = 4;
                                    noMoreData = true;
                                }
                            } else {
                                errorType = 2;
                                errorMessage = result.msg;
                            }
                        } else {
                            errorType = 3;
                        }
                    }
                    return true;
                }
            }).subscribe(new Observer() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    errorType = 3;
                    view.setRefreshing(false);
                    refreshing = false;
                    loadingMore = false;
                    view.hideLoading();
                    showErrorState(errorType);
                }

                @Override
                public void onNext(Object resultEntities) {
                    finishLoading((CoachListEntity) resultEntities);
                }

                public void finishLoading(CoachListEntity result) {
                    view.completeRefresh();
                    view.setRefreshing(false);
                    refreshing = false;
                    loadingMore = false;
                    view.hideLoading();
                    showErrorState(errorType);
                }
            });
        } else {
            view.hideLoading();
            showErrorState(1);
        }
    }

    /**
     * Codes: 1 no network, 2 server message, 3 server failure, 4 no data. With rows present, a
     * message is shown and 4 is ignored. With none, the error is shown in the empty hint.
     */
    public void showErrorState(int errorType) {
        // Code -1 matches no case, so on success only the spinner and the empty hint visibility
        // change.
        view.setRefreshing(false);
        if (coachList.size() > 0) {
            view.setEmptyHintVisible(false);
            switch (errorType) {
                case 1:
                    view.showMessage("网络异常");
                    break;

                case 2:
                    view.showMessage(errorMessage);
                    break;

                case 3:
                    view.showMessage("服务器异常");
                    break;
            }
        } else {
            view.setEmptyHintVisible(true);
            switch (errorType) {
                case 1:
                    view.showError(1, "网络异常");
                    break;

                case 2:
                    view.showError(2, errorMessage);
                    break;

                case 3:
                    view.showError(3, "服务器异常");
                    break;

                case 4:
                    view.showError(4, "暂无数据");
                    break;
            }
        }
        // The message is cleared after each report, so a later code 2 without a new server message
        // does not repeat the old text.
        errorMessage = "";
    }

    /**
     * Returns the live list that later refreshes clear and fill, not a copy.
     */
    public List<CoachListEntity.CoachInfo> getCoachList() {
        return coachList;
    }

    /**
     * Builds a new CityInfo on each call. A non-empty current name wins together with its id, even
     * if that id is unset. Otherwise the profile city is used, and otherwise the unknown name with
     * no id, which the adapter treats like the nationwide name.
     */
    public CityInfo getCurrentCity() {
        CityInfo city = new CityInfo();

        if(!StringUtil.isEmpty(currentCityName)){
            city.city = currentCityName;
            city.id = currentCityId;
        } else if(!StringUtil.isEmpty(localCityName)) {
            city.city = localCityName;
            city.id = localCityId;
        } else {
            city.city = "未知";
        }
        return city;
    }

    /**
     * A manually chosen city replaces the current one and triggers a refresh at once; a later
     * location success would overwrite the name again.
     */
    public void setCity(CityInfo city) {
        currentCityName = city.city;
        currentCityId = city.id;
        view.setCityName(getCurrentCity().city);
        refreshData(true);
    }
}
