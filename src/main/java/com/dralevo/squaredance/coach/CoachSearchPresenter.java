/*
 * Runs keyword searches for coaches and pages through the results, following the same page size,
 * flag matching and error codes as the coach list presenter. search replaces the list with the
 * first page and stores the keyword only when that page has rows. loadMore does nothing until a
 * keyword is stored. Coordinates and city id are set from outside as strings, and each response is
 * applied in a filter that always passes before finishLoading reports through showErrorState.
 */
package com.dralevo.squaredance.coach;

import com.dralevo.squaredance.api.scheduling.SchedulerProvider;
import com.dralevo.squaredance.api3.CoachApi;
import com.dralevo.squaredance.entity.CoachListEntity;
import com.dralevo.squaredance.presenter.BasePresenter;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.functions.Func1;

public class CoachSearchPresenter extends BasePresenter implements CoachSearchContract.CoachSearchPresenterContract {
    private CoachSearchContract.CoachSearchViewContract view;
    CoachApi service;
    SchedulerProvider scheduler;
    private List<CoachListEntity.CoachInfo> coachList = new ArrayList<>();
    /**
     * -1 means no error; each handler resets it before setting 2 (server message), 3 (server
     * failure) or 4 (no data).
     */
    public int errorType = -1;
    public String errorMessage;
    public boolean endReached;
    public boolean loadingMore;
    public boolean noMoreData;
    private int pageSize = 10;
    String listFlag = "";
    /**
     * Kept as strings and sent through String.valueOf, so an unset value goes to the server as the
     * text "null".
     */
    public String longitude;
    public String latitude;

    public String cityId;
    /**
     * Holds the last keyword whose first page returned rows; loadMore reads it to decide whether
     * paging is allowed.
     */
    public String keyword;
    /**
     * True only after a search whose first page had at least one row.
     */
    public boolean hasResults;

    public CoachSearchPresenter(CoachSearchContract.CoachSearchViewContract view, CoachApi api, SchedulerProvider schedulerProvider) {
        this.view = view;
        this.service = api;
        scheduler = schedulerProvider;
    }

    public List getCoachList() {
        return coachList;
    }

    /**
     * Unlike the coach list refresh, the first-page result is applied without checking a pending
     * flag, and loadingMore is not set here.
     */
    public void search(boolean refresh, String keyword) {
        if (DeviceUtils.isNetworkConnected()) {
            view.setEmptyHintVisible(false);
            view.setRefreshing(refresh);
            noMoreData = false;
            endReached = false;
            hasResults = false;
            // The stored keyword is cleared up front; a search that returns nothing leaves it
            // null, so loadMore cannot page an empty result.
            this.keyword = null;

            int firstIndex = 0;
            int lastIndex = firstIndex + pageSize - 1;

            service.getCoachList(String.valueOf(firstIndex), String.valueOf(lastIndex), keyword, String.valueOf(longitude), String.valueOf(latitude), "" + cityId).observeOn(scheduler.mainScheduler()).filter(new Func1<CoachListEntity, Boolean>() {
                @Override
                public Boolean call(CoachListEntity result) {
                    errorType = -1;
                    if (result != null) {
                        if(result.isSuccess()) {
                            coachList.clear();
                            listFlag = "";

                            if(result.res_data != null && result.res_data.flag != null) {
                                listFlag = result.res_data.flag;
                            }
                            view.setNearby("2".equals(listFlag));
                            if(result.res_data != null && result.res_data.list != null && result.res_data.list.size() > 0) {
                                hasResults = true;
                                // The qualified name is needed because the parameter keyword hides
                                // the field.
                                CoachSearchPresenter.this.keyword = keyword;

                                coachList.addAll(result.res_data.list);
                                // Fewer than 10 rows, for example 4, means no further page exists.
                                if(pageSize > result.res_data.list.size()) {
                                    noMoreData = true;
                                }
                            } else {
                                noMoreData = true;
                                errorType = 4;
                            }
                        } else {
                            errorType = 2;
                            errorMessage = result.msg;
                        }
                    } else {
                        errorType = 3;
                    }

                    return true;
                }
            }).subscribeOn(scheduler.mainScheduler()).subscribe(new Observer() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // This path has no completeRefresh call, and the contract has no loading
                    // indicator to hide.
                    errorType = 3;
                    view.setRefreshing(false);
                    loadingMore = false;
                    showErrorState(errorType);
                }

                @Override
                public void onNext(Object resultEntities) {
                    finishLoading((CoachListEntity) resultEntities);
                }

                public void finishLoading(CoachListEntity result) {
                    view.completeRefresh();
                    view.setRefreshing(false);
                    loadingMore = false;
                    showErrorState(errorType);
                }
            });
        } else {
            showErrorState(1);
        }
    }

    public void loadMore() {
        // With no stored keyword, for example after a search that found nothing, the call returns
        // without any view change.
        if(!StringUtil.isEmpty(keyword)) {
            if (DeviceUtils.isNetworkConnected()) {
                view.setEmptyHintVisible(false);
                view.setRefreshing(true);
                loadingMore = true;

                // Continues from the current size; with 20 rows loaded, the request covers indices
                // 20 to 29 with the stored keyword.
                int firstIndex = coachList.size();
                int lastIndex = firstIndex + pageSize - 1;

                service.getCoachList(String.valueOf(firstIndex), String.valueOf(lastIndex), keyword,  String.valueOf(longitude), String.valueOf(latitude), "" + cityId).observeOn(scheduler.mainScheduler()).filter(new Func1<CoachListEntity, Boolean>() {
                    @Override
                    public Boolean call(CoachListEntity result) {
                        errorType = -1;
                        // A response is applied only while loadingMore is still set; finishing or
                        // failing any request clears it.
                        if (loadingMore) {
                            if (result != null) {
                                if(result.isSuccess()) {
                                    if(result.res_data != null && result.res_data.list != null && result.res_data.list.size() > 0) {
                                        // Pages whose flag differs from the first page's flag are
                                        // dropped and end the paging, as in the coach list
                                        // presenter.
                                        if(listFlag.equals(result.res_data.flag) || (listFlag.equals("") && result.res_data.flag == null)) {
                                            List<CoachListEntity.CoachInfo> list  = result.res_data.list;
                                            if(list.size() < pageSize) {
                                                noMoreData = true;
                                            }

                                            coachList.addAll(list);
                                        } else {
                                            Logger.d("xxx", "标记改变没有更多");
                                            noMoreData = true;
                                        }
                                    } else {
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
                        loadingMore = false;
                        showErrorState(errorType);
                    }

                    @Override
                    public void onNext(Object resultEntities) {
                        finishLoading((CoachListEntity) resultEntities);
                    }

                    public void finishLoading(CoachListEntity result) {
                        view.completeRefresh();
                        view.setRefreshing(false);
                        loadingMore = false;
                        showErrorState(errorType);
                    }
                });
            } else {
                showErrorState(1);
            }
        }
    }

    /**
     * With rows present, codes 1 to 3 appear as a short message and 4 is ignored. With no rows,
     * the empty hint is shown and the code and text go to showError. The stored server message is
     * cleared afterwards.
     */
    public void showErrorState(int errorType) {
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
        errorMessage = "";
    }
}
