/*
 * Backs the city picker. fetchCities loads cities through CityInfoLoader into allCities.
 * buildCityIndex then runs even after a failed load: it removes the located city and any 全国 entry
 * and puts them back at positions 0 and 1, sorts, copies the activated cities into activeCities
 * and builds the index letter map on the io scheduler, then hands the list to the view on the main
 * scheduler. filterCities matches input against allCities and publishes the matches into
 * searchResults. The public lists are shared with the view by reference and change in place.
 * setLocatedCity must come before fetchCities, and onIndexLetterChanged only after the index is
 * built.
 */
package com.dralevo.squaredance.coach;

import com.dralevo.squaredance.api.CityInfoLoader;
import com.dralevo.squaredance.api.scheduling.SchedulerProvider;
import com.dralevo.squaredance.bean.CityInfo;
import com.dralevo.squaredance.entity.CityInfoEntity;
import com.dralevo.squaredance.presenter.BasePresenter;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.PinyinUtil;
import com.dralevo.squaredance.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class CitySearchPresenter extends BasePresenter implements CitySearchContract.Presenter, CityInfoLoader.CityInfoCallback {
    /**
     * allCities holds every loaded city and is what filterCities searches. activeCities holds only
     * entries with is_activate "1" and is the list that is shown and indexed. searchResults holds
     * the latest filter matches, which selectCity reads when from is "1".
     */
    public List<CityInfo> allCities = new ArrayList<>();
    public List<CityInfo> activeCities = new ArrayList<>();
    public List<CityInfo> searchResults = new ArrayList<>();

    private CitySearchContract.View2 view;
    private SchedulerProvider schedulers;

    /**
     * Set by setLocatedCity. buildCityIndex replaces null with a blank CityInfo and rewrites the
     * name, pinyin, activation and initial of the object it was given.
     */
    private CityInfo locatedCity;

    /**
     * Both are null until buildCityIndex has run, and onIndexLetterChanged dereferences
     * indexPositionMap, so it must not be called before then.
     */
    private Map<String, Integer> indexPositionMap;
    private List<String> indexLetters;

    /**
     * Last height passed to onVisibleHeightChanged; 0 means no baseline has been recorded yet.
     */
    private int lastVisibleHeight = 0;

    public CitySearchPresenter(CitySearchContract.View2 view, SchedulerProvider schedulers) {
        this.view = view;
        this.schedulers = schedulers;
    }

    public void setLocatedCity(CityInfo locatedCity) {
        this.locatedCity = locatedCity;
    }

    /**
     * Empty; fetchCities handles loader results through its own anonymous callback.
     */
    @Override
    public void onCityInfoLoaded(CityInfoEntity cityInfoEntity) {
    }

    @Override
    public void onLoadFailed() {
    }

    /**
     * Runs in three stages. On the main scheduler, an empty input leaves search mode, clears the
     * results and stops the chain. Otherwise matching runs on the io scheduler, and the matches
     * are published on the main scheduler.
     */
    public void filterCities(CharSequence s) {
        Observable.just(s).observeOn(schedulers.mainScheduler()).filter(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                if (charSequence.length() == 0) {
                    view.setSearchMode(false);
                    searchResults.clear();
                    view.refreshSearchList();
                    view.setNoResults(false);
                    return false;
                }
                view.setSearchMode(true);
                return true;
            }
        }).observeOn(schedulers.ioScheduler()).map(new Func1<CharSequence, List<CityInfo>>() {
            @Override
            public List<CityInfo> call(CharSequence charSequence) {
                // Matches are collected in a list local to this call and copied into
                // searchResults by the final action on the main thread.
                List<CityInfo> results = new ArrayList<>();
                String filterStr = charSequence.toString();
                int filterLength = filterStr.length();
                for (CityInfo city : allCities) {
                    boolean nameStartsWith = false;
                    boolean pinyinStartsWith = false;
                    boolean nameContains = false;
                    // A city matches when its name starts with the input, when its pinyin starts
                    // with it ignoring case, or when its name contains it. Example: input "州"
                    // against "广州" fails the prefix test but passes contains. The length checks
                    // keep substring within shorter strings, and an exception, such as from a null
                    // name, only leaves that city out.
                    try {
                        if (filterLength <= city.city.length()) {
                            nameStartsWith = city.city.substring(0, filterLength).equals(filterStr);
                        }
                        if (!StringUtil.isEmpty(city.name_py) && filterLength <= city.name_py.length()) {
                            pinyinStartsWith = city.name_py.substring(0, filterLength).equalsIgnoreCase(filterStr);
                        }
                        nameContains = city.city.contains(filterStr);
                        if (nameStartsWith || pinyinStartsWith || nameContains) {
                            results.add(city);
                        }
                    } catch (Exception ex) {
                    }
                }
                return results;
            }
        }).observeOn(schedulers.mainScheduler()).subscribe(new Action1<List<CityInfo>>() {
            @Override
            public void call(List<CityInfo> results) {
                searchResults.clear();
                searchResults.addAll(results);
                view.refreshSearchList();
                // When nothing matches, the no-results state is set and status type 4 is shown.
                if (searchResults.size() > 0) {
                    view.setNoResults(false);
                } else {
                    view.setNoResults(true);
                    view.showStatus(4, "没有相关内容");
                }
            }
        });
    }

    public void onIndexLetterChanged(boolean pressed, String letter) {
        // true shows the letter and jumps to its position. false only hides the index
        // hint. Example: letter at position 4 with 3 active cities gives scrollToIndexTop(5);
        // with 10 it gives scrollToIndex(4).
        if (pressed) {
            view.setIndexHintVisible(true);
            view.showIndexHint(letter);

            if (indexPositionMap.containsKey(letter)) {
                if (activeCities.size() < 5) {
                    view.scrollToIndexTop(indexPositionMap.get(letter) + 1);
                } else {
                    view.scrollToIndex(indexPositionMap.get(letter));
                }
            }
        } else {
            view.setIndexHintVisible(false);
        }
    }

    /**
     * from "1" picks from searchResults and any other value picks from activeCities. A negative
     * position is ignored, an out-of-range position is caught and logged, and the 未知 placeholder
     * for an unresolved located city is never returned.
     */
    public void selectCity(String from, int position) {
        CityInfo city = null;
        try {
            if (position >= 0) {
                if ("1".equals(from)) {
                    city = searchResults.get(position);
                } else {
                    city = activeCities.get(position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != city && !"未知".equals(city.city)) {
            view.returnSelectedCity(city.id, city.city);
        }
    }


    public List<CityInfo> getSearchResults() {
        return searchResults;
    }

    /**
     * buildCityIndex is called on every outcome, so the located-city and 全国 entries are shown even
     * when loading fails. A successful response with an empty or missing list keeps the previous
     * allCities.
     */
    public void fetchCities() {
        view.setLoading(true);
        CityInfoLoader.getInstance(schedulers).loadCityInfo(new CityInfoLoader.CityInfoCallback() {
            @Override
            public void onCityInfoLoaded(CityInfoEntity cityInfoEntity) {
                if (null != cityInfoEntity) {
                    if (cityInfoEntity.isSuccess()) {
                        if (null != cityInfoEntity.res_data && null != cityInfoEntity.res_data.list
                                && !cityInfoEntity.res_data.list.isEmpty()) {
                            allCities.clear();
                            allCities.addAll(cityInfoEntity.res_data.list);
                        }
                    } else {
                        view.setLoading(false);
                        view.showToast(cityInfoEntity.msg);
                    }
                } else {
                    view.setLoading(false);
                    view.showToast("服务器异常");
                }
                buildCityIndex();
            }

            @Override
            public void onLoadFailed() {
                view.setLoading(false);
                view.showToast("服务器异常");
                buildCityIndex();
            }
        });
    }

    /**
     * All list work happens inside the filter on the io scheduler, and the view is updated on the
     * main scheduler. The filter always returns true, so the subscriber always runs.
     */
    private void buildCityIndex() {
        Observable.just("").observeOn(schedulers.ioScheduler()).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                // Normalises the located city for position 0. An empty name becomes 未知 with empty
                // pinyin. The city is marked active, and its initial 定 matches index key 定.
                if (null == locatedCity) {
                    locatedCity = new CityInfo();
                }
//                定位城市为空
                if (StringUtil.isEmpty(locatedCity.city)) {
                    locatedCity.city = "未知";
                }
//                定位城市为未知
                if ("未知".equals(locatedCity.city)) {
                    locatedCity.name_py = "";
                } else {
                    locatedCity.name_py = PinyinUtil.toIndexLetter(locatedCity.city);
                }
                locatedCity.is_activate = "1";
                locatedCity.name_py_first = "定";

                // Walks backwards so that a removal only shifts entries already visited. The entry
                // whose name equals the located city's name gives its id if the located city has
                // none, and it is removed. Any 全国 entry is removed too, so each of the two appears
                // once at its fixed slot. Every other city gets its pinyin and takes the first
                // character as its initial; an empty or null pinyin leaves the initial unchanged.
                for (int i = allCities.size() - 1; i >= 0; i--) {
                    CityInfo cityInfo = allCities.get(i);
                    if (locatedCity.city.equals(cityInfo.city)) {
                        if (StringUtil.isEmpty(locatedCity.id)) {
                            Logger.d("xxx", "ID赋值");
                            locatedCity.id = cityInfo.id;
                        }
                        Logger.d("xxx", "移除" + cityInfo.city);
                        allCities.remove(cityInfo);
                    } else if ("全国".equals(cityInfo.city)) {
                        Logger.d("xxx", "移除" + cityInfo.city);
                        allCities.remove(cityInfo);
                    } else {
                        cityInfo.name_py = PinyinUtil.toIndexLetter(cityInfo.city);
                        try {
                            cityInfo.name_py_first = cityInfo.name_py.charAt(0) + "";
                        } catch (Exception e) {
                        }
                    }
                }

                // The index map records only the first position of each initial, so a jump lands
                // on a whole group only if CityInfo's ordering keeps equal initials together.
                Collections.sort(allCities);

                // Inactive cities stay in allCities, so filterCities can still find them.
                activeCities.clear();
                for (CityInfo city : allCities) {
                    if ("1".equals(city.is_activate)) {
                        activeCities.add(city);
                    }
                }
                CityInfo indexQuanGuo = new CityInfo();
                indexQuanGuo.city = "全国";
                indexQuanGuo.name_py_first = "#";
                indexQuanGuo.id = "";
                indexQuanGuo.is_activate = "1";
                indexQuanGuo.name_py = PinyinUtil.toIndexLetter("全国");

                // Inserting 全国 first and the located city after it leaves the located city at 0
                // and 全国 at 1 in both lists. This matches keys 定 and # and the header rules of
                // StickyCityAdapter.
                allCities.add(0, indexQuanGuo);
                activeCities.add(0, indexQuanGuo);
                allCities.add(0, locatedCity);
                activeCities.add(0, locatedCity);

                indexPositionMap = new HashMap<String, Integer>();
                indexLetters = new ArrayList<String>();
//                定位
                indexPositionMap.put("定", 0);
//                全国
                indexPositionMap.put("#", 1);
                indexLetters.add("定");
                indexLetters.add("#");

                // From position 2, each initial between 'A' and '[' records its first position in
                // activeCities. Example: initials [located, 全国, A, A, B] map A to 2 and B to 4,
                // giving the letters 定, #, A, B.
                for (int i = 2; i < activeCities.size(); i++) {
                    if (!StringUtil.isEmpty(activeCities.get(i).name_py_first)) {
                        char pyChar = activeCities.get(i).name_py_first.charAt(0);
                        if (pyChar >= 'A' && pyChar <= '[') {
                            String pyKey = pyChar + "";
                            if (!indexPositionMap.containsKey(pyKey)) {
                                indexPositionMap.put(pyKey, i);
                                indexLetters.add(pyKey);
                            }
                        }
                    }
                }

                Logger.d("xxx", "indexListSize:" + indexLetters.size());
                Logger.d("xxx", "indexPositionMap:" + indexPositionMap.size());

                return true;
            }
        }).observeOn(schedulers.mainScheduler()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {

                if (null == activeCities || activeCities.size() == 0) {
                    view.setIndexBarVisible(false);
                    view.setEmptyView(true);
                    view.showEmptyMessage(4, "无数据");
                } else {
                    view.setIndexBarVisible(true);
                    view.setEmptyView(false);

                    // Copies indexLetters into an array; a null list yields an empty array.
                    String[] indexArray = null;
                    if (null == indexLetters) {
                        indexArray = new String[0];
                    } else {
                        indexArray = new String[indexLetters.size()];
                        for (int i = 0; i < indexArray.length; i++) {
                            indexArray[i] = indexLetters.get(i);
                        }
                    }
                    view.showIndexLetters(indexArray);
                }

                // Passes the shared activeCities list itself, so later rebuilds change what the
                // view holds.
                view.showCities(activeCities);


            }
        });

    }

    public void onVisibleHeightChanged(int visibleHeight) {
        // 0 is treated as "no baseline yet", so the first call only records the value. A drop of
        // more than 50 is logged as the keyboard opening and hides the index bar. A rise of more
        // than 50 shows it and resets the search hint. Example: 800 then 700 hides the index bar.
        if (lastVisibleHeight == 0) {
            lastVisibleHeight = visibleHeight;
        } else {
            if ((lastVisibleHeight - visibleHeight) > 50) {
                Logger.d("监听到软键盘弹起");
                // The index bar is only toggled when there are active cities to index.
                if (activeCities != null && activeCities.size() > 0) {
                    view.setIndexBarVisible(false);
                }
            } else if ((visibleHeight - lastVisibleHeight) > 50) {
                Logger.d("监听到软键盘关闭");
                if (activeCities != null && activeCities.size() > 0) {
                    view.setIndexBarVisible(true);
                }
                view.resetSearchHint();
            }
            // The baseline moves on every call, so each change is measured against the previous
            // call only. Example: 800, 760, 720 never passes the 50 threshold.
            lastVisibleHeight = visibleHeight;
        }
    }
}
