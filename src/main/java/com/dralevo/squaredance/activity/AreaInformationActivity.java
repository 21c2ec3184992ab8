/*
 * Builds its list view in code and drives all three levels through one ArrayAdapter over the
 * shared names list. The level field records which level is on screen and decides how a tap and
 * Back are handled. The area tree arrives asynchronously from AreaAddressManager. A tap descends
 * from the province to its city list and then to that city's district list, and Back climbs up
 * again. If a province has no cities, or a city has no districts, the choice ends at that level
 * and the deeper values stay null in both UserPrefs and the result.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.AreaAddressManager;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.entity.AreaAddressEntity;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the user's area: province, then city, then district. When done, writes UserPrefs' selected* and returns
 * selectProvince[_id], selectCity[_id] and selectDistrict[_id] to the caller.
 */
public class AreaInformationActivity extends ToolBarBaseActivity {

    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Backing list of the adapter; each show method clears and refills it in place and then
     * notifies, so the adapter is never replaced.
     */
    private final List<String> names = new ArrayList<>();

    /** 0 province, 1 city, 2 district */
    private int level;
    private List<AreaAddressEntity.ProvinceList> provinces;
    /**
     * Set on every province tap; read by showCities and finishWithArea.
     */
    private AreaAddressEntity.ProvinceList selectedProvince;
    /**
     * Null means no city has been chosen, either because the user has not reached that step or
     * because the province had no cities.
     */
    private AreaAddressEntity.CityList selectedCity;

    @Override
    protected void initView() {
        listView = new ListView(this);
        setContentView(listView);
        toolBar.setHeaderTitlesSimple("返回", "所在地区", null);
        initBackButton();
    }

    @Override
    protected void initData() {
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        showProgressDialog("请稍后...", true);
        AreaAddressManager.getInstance().loadAreaAddress(new AreaAddressManager.AreaListener() {
            @Override
            public void onLoaded(AreaAddressEntity entity) {
                // Dismissed before the checks, so a null or empty result still closes the dialog,
                // with no message and an empty list.
                dismissProgressDialog();
                // May be called back twice (once from the local cache, once from the server); refresh only while still at province level
                if (entity != null && entity.list != null && entity.list.size() > 0 && entity.list.get(0).province != null && level == 0) {
                    // Only the first entry of entity.list is used as the province source.
                    provinces = entity.list.get(0).province;
                    showProvinces();
                }
            }

            @Override
            public void onFailed() {
                dismissProgressDialog();
                ToastUtils.showShortToast(AreaInformationActivity.this, "地区加载失败");
            }
        });
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list currently shown. For example, at level 1, position 2
                // is the third city of selectedProvince.
                if (level == 0) {
                    selectedProvince = provinces.get(position);
                    // Reset so that a city chosen earlier under another province (before pressing
                    // Back) cannot end up in the result of a province without cities.
                    selectedCity = null;
                    if (selectedProvince.city == null || selectedProvince.city.isEmpty()) {
                        // With a null district and a null selectedCity, only the province fields
                        // are filled.
                        finishWithArea(null);
                    } else {
                        showCities();
                    }
                } else if (level == 1) {
                    selectedCity = selectedProvince.city.get(position);
                    if (selectedCity.district == null || selectedCity.district.isEmpty()) {
                        finishWithArea(null);
                    } else {
                        showDistricts();
                    }
                } else {
                    // Only at level 2 are all three levels set.
                    finishWithArea(selectedCity.district.get(position));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Go back one level; at province level, close the screen
        if (level == 2) {
            // Rebuilt from selectedProvince, which still holds the earlier choice.
            showCities();
        } else if (level == 1) {
            showProvinces();
        } else {
            super.onBackPressed();
        }
    }

    private void showProvinces() {
        // Set first, so onItemClick, onBackPressed and the level == 0 guard in onLoaded see the
        // new level. Once the user has moved past provinces, a second load callback is ignored.
        level = 0;
        names.clear();
        for (AreaAddressEntity.ProvinceList p : provinces) {
            names.add(p.pname);
        }
        adapter.notifyDataSetChanged();
        // Jumps to the top, so a new level does not open at the previous level's scroll position.
        listView.setSelection(0);
    }

    private void showCities() {
        level = 1;
        names.clear();
        for (AreaAddressEntity.CityList c : selectedProvince.city) {
            names.add(c.cname);
        }
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
    }

    private void showDistricts() {
        level = 2;
        names.clear();
        for (AreaAddressEntity.DistrictList d : selectedCity.district) {
            names.add(d.dname);
        }
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
    }

    private void finishWithArea(AreaAddressEntity.DistrictList district) {
        // selectedProvince is always set here, since every caller runs only after a province tap.
        String province = selectedProvince.pname;
        String provinceId = selectedProvince.pid;
        String city = selectedCity == null ? null : selectedCity.cname;
        String cityId = selectedCity == null ? null : selectedCity.cid;
        String districtName = district == null ? null : district.dname;
        String districtId = district == null ? null : district.did;

        UserPrefs prefs = UserPrefs.getInstance();
        // The choice is stored in UserPrefs as well as returned, including nulls for levels that
        // were not chosen.
        prefs.setSelectedProvince(province);
        prefs.setSelectedProvinceId(provinceId);
        prefs.setSelectedCity(city);
        prefs.setSelectedCityId(cityId);
        prefs.setSelectedDistrict(districtName);
        prefs.setSelectedDistrictId(districtId);

        Intent data = new Intent();
        // Null values are put too, so the caller gets null for any level that was skipped.
        data.putExtra("selectProvince", province);
        data.putExtra("selectProvince_id", provinceId);
        data.putExtra("selectCity", city);
        data.putExtra("selectCity_id", cityId);
        data.putExtra("selectDistrict", districtName);
        data.putExtra("selectDistrict_id", districtId);
        setResult(4, data);  // BaseInfoActivity receives the chosen area with result code 4
        finish();
    }
}
