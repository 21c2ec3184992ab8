/*
 * Shows a dialog with three linked wheel pickers for province, city and district, all filled from
 * one nested JSON object. onCreate wires the buttons and wheel listeners, fills the province wheel
 * from the top-level array, then calls updateCity and updateDistrict. Those two rebuild the lower
 * wheels from the JSON nested under the current wheel positions. mProvince and mCity remember the
 * last loaded selection so a rebuild only happens when it changes. The confirm button dismisses
 * the dialog and hands the selected entities to the listener.
 */
package com.dralevo.squaredance.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.bean.AreaEntity;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ViewUtils;
import com.dralevo.view.wheel.OnWheelChangedListener;
import com.dralevo.view.wheel.OnWheelClickedListener;
import com.dralevo.view.wheel.OnWheelScrollListener;
import com.dralevo.view.wheel.WheelView;
import com.dralevo.view.wheel.adapter.BaseWheelAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaSelectDialog extends Dialog {
    /**
     * Array keys for the three nesting levels, as read by the code:
     * {"province":[{"pname":..,"pid":..,"city":[{"cname":..,"cid":..,"district":[{"dname":..,"did":..}]}]}]}.
     */
    public static String KEY_PROVINCE = "province";  //province
    public static String KEY_CITY = "city";          //city
    public static String KEY_DISTRICT = "district";  //district

    /**
     * Name and id keys per level; both are read with getString and stored as an AreaEntity(name,
     * id).
     */
    public static String KEY_PNAME = "pname";        //pname
    public static String KEY_PID = "pid";            //pid
    public static String KEY_CNAME = "cname";        //cname
    public static String KEY_CID = "cid";            //cid
    public static String KEY_DNAME = "dname";        //dname
    public static String KEY_DID = "did";            //did

    private AreaWheelAdapter adapterCity;
    private AreaWheelAdapter adapterDistrict;
    private AreaWheelAdapter adapterProvince;
    AddressSelectListener addressSelectListener;
    OnWheelChangedListener addressChangedListener;
    OnWheelClickedListener addressClickListener;
    OnWheelScrollListener addressScrollListener;
    Button btn_cancel;
    Button btn_sure;
    ArrayList<AreaEntity> cityList;
    /**
     * True between onScrollingStarted and onScrollingFinished of the city wheel; the changed
     * listener skips updateDistrict while it is set, so districts reload once, when the scroll
     * ends.
     */
    boolean cityScrolling;
    ArrayList<AreaEntity> districtList;
    boolean districtScrolling;
    /**
     * Shared row height for all three adapters; any negative value means not yet measured, and the
     * first row inflated measures it and stores it here.
     */
    int itemHeight = -2;
    View itemView = null;
    private LinearLayout ll_container;
    /**
     * mProvince and mCity hold the names of the selection whose children were last loaded; the
     * comparison is by name, not by wheel index.
     */
    private String mCity;
    private String mDistrict;
    private String mProvince;
    ArrayList<AreaEntity> provinceList;
    boolean provinceScrolling;
    WheelView wv_city;
    WheelView wv_district;
    WheelView wv_province;
    private JSONObject jsonArea;

    public AreaSelectDialog(Context context, AddressSelectListener listener, JSONObject jsonArea) {
        // Only stores the JSON and the listener; nothing is parsed until onCreate runs.
        super(context, R.style.translucentDialog);
        this.jsonArea = jsonArea;
        addressSelectListener = listener;
    }

    /**
     * Rebuilds the city list when the province name at the current wheel index differs from
     * mProvince. The same wheel index selects both the provinceList entry and the JSON province
     * object, so the two are assumed to line up.
     */
    final synchronized void updateCity() {
        try {
            String province = provinceList.get(wv_province.getCurrentItem()).name;
            if (!province.equals(mProvince)) {
                mProvince = province;
                // Clearing mCity makes the next updateDistrict reload, because city.equals(null)
                // is false, even if the new province has a city with the same name as the old one.
                mCity = null;

                JSONObject jsonProvince = jsonArea.getJSONArray(KEY_PROVINCE).getJSONObject(wv_province
                        .getCurrentItem());
                JSONArray city = jsonProvince.getJSONArray(KEY_CITY);
                int cityCount = city.length();
                cityList = new ArrayList<AreaEntity>();
                for (int i = 0; i < cityCount; i++) {
                    JSONObject jobjCity;
                    try {
                        jobjCity = city.getJSONObject(i);
                        String cname = jobjCity.getString(KEY_CNAME);
                        String cid = jobjCity.getString(KEY_CID);
                        AreaEntity areaEntity = new AreaEntity(cname, cid);
                        cityList.add(areaEntity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Logger.d("cityList:" + cityList);
                adapterCity = new AreaWheelAdapter(AreaSelectDialog.this, cityList);
                wv_city.setViewAdapter(adapterCity);
                // A new province always starts at its first city.
                wv_city.setCurrentItem(0);
            }
        } catch (Exception e) {
            // Any failure, such as an empty provinceList or a missing city key, leaves the city
            // wheel on an adapter over a null list. That adapter reports zero items, and the
            // confirm button then passes a null city.
            e.printStackTrace();
            cityList = null;
            adapterCity = new AreaWheelAdapter(AreaSelectDialog.this, cityList);
            wv_city.setViewAdapter(adapterCity);
        }
    }

    /**
     * Reloads districts when either the province or the city name differs from the remembered
     * pair. It only updates mCity, so it relies on updateCity having run first for province
     * changes, as both callers do.
     */
    final synchronized void updateDistrict() {
        try {
            String province = provinceList.get(wv_province.getCurrentItem()).name;
            String city = cityList.get(wv_city.getCurrentItem()).name;
            // Example: after a province switch, updateCity set mProvince to the new name and mCity
            // to null, so this test is true and districts are loaded for city 0.
            if (!(province.equals(mProvince) && city.equals(mCity))) {
                mCity = city;
                JSONObject jsonProvince = jsonArea.getJSONArray(KEY_PROVINCE).getJSONObject(wv_province
                        .getCurrentItem());
                JSONArray jsonCity = jsonProvince.getJSONArray(KEY_CITY)
                        .getJSONObject(wv_city.getCurrentItem()).getJSONArray(KEY_DISTRICT);
                int districtCount = jsonCity.length();
                districtList = new ArrayList<AreaEntity>();
                for (int i = 0; i < districtCount; i++) {
                    JSONObject jsonDistrict;
                    try {
                        jsonDistrict = jsonCity.getJSONObject(i);
                        String dname = jsonDistrict.getString(KEY_DNAME);
                        String did = jsonDistrict.getString(KEY_DID);
                        AreaEntity areaEntity = new AreaEntity(dname, did);
                        districtList.add(areaEntity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapterDistrict = new AreaWheelAdapter(AreaSelectDialog.this, districtList);
                wv_district.setViewAdapter(adapterDistrict);
                wv_district.setCurrentItem(0);
            }
        } catch (Exception e) {
            // Reached, for example, when cityList is null after a failed updateCity; the district
            // wheel is emptied the same way as the city wheel.
            districtList = null;
            adapterDistrict = new AreaWheelAdapter(AreaSelectDialog.this, districtList);
            wv_district.setViewAdapter(adapterDistrict);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_area_select);
        // Acts only on the city wheel; province changes are handled when its scroll finishes.
        addressChangedListener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheel == wv_city && !cityScrolling) {
                    updateDistrict();
                }
            }
        };
        addressScrollListener = new OnWheelScrollListener() {
            public void onScrollingFinished(WheelView wheel) {
                // Order matters: updateDistrict reads cityList, so the cities must be rebuilt
                // first.
                if (wheel == wv_province) {
                    provinceScrolling = false;
                    updateCity();
                    updateDistrict();
                } else if (wheel == wv_city) {
                    cityScrolling = false;
                    updateDistrict();
                }
            }

            public void onScrollingStarted(WheelView wheel) {
                if (wheel == wv_province) {
                    provinceScrolling = true;
                } else if (wheel == wv_city) {
                    cityScrolling = true;
                }
            }
        };
        addressClickListener = new OnWheelClickedListener() {
            public void onItemClicked(WheelView view, int itemIndex) {
                // Tapping a row scrolls the wheel to that row with animation.
                view.setCurrentItem(itemIndex, true);
            }
        };
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is dismissed before the callback, so the listener runs after the
                // dialog closes.
                if (view == btn_sure) {
                    dismiss();
                    if (addressSelectListener != null) {
                        AreaEntity provinceArea = provinceList.get(wv_province.getCurrentItem());
                        AreaEntity cityArea = null;
                        // City and district are reported only when their list exists and the
                        // current index falls inside it; otherwise null is passed, as the
                        // interface documents.
                        if (cityList != null && cityList.size() > 0 && cityList.size() > wv_city.getCurrentItem()) {
                            cityArea = cityList.get(wv_city.getCurrentItem());
                        }
                        AreaEntity districtArea = null;
                        if (districtList != null && districtList.size() > 0 && districtList.size() > wv_district
                                .getCurrentItem()) {
                            districtArea = districtList.get(wv_district.getCurrentItem());
                        }
                        addressSelectListener.onSelected(provinceArea, cityArea, districtArea);
                    }
                } else if (view == btn_cancel) {
                    dismiss();
                }
            }
        };
        btn_sure.setOnClickListener(btnClickListener);
        btn_cancel.setOnClickListener(btnClickListener);

        wv_province = (WheelView) findViewById(R.id.wv_province);
        wv_city = (WheelView) findViewById(R.id.wv_city);
        wv_district = (WheelView) findViewById(R.id.wv_district);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        DisplayMetrics dm = ViewUtils.getDisplayMetrics(getContext());
        // The wheel area takes half the screen height; for example, a 1920 px tall display gives
        // 960 px.
        ll_container.getLayoutParams().height = dm.heightPixels / 2;
        // All three wheels share the same listener objects, which branch on the wheel they are
        // given.
        wv_city.addChangedListener(addressChangedListener);
        wv_city.addScrollListener(addressScrollListener);
        wv_city.addClickedListener(addressClickListener);
        wv_province.addChangedListener(addressChangedListener);
        wv_province.addScrollListener(addressScrollListener);
        wv_province.addClickedListener(addressClickListener);
        wv_district.addChangedListener(addressChangedListener);
        wv_district.addScrollListener(addressScrollListener);
        wv_district.addClickedListener(addressClickListener);
        try {
            JSONArray province;
            // The list is created before the array is read, so it is non-null even if the province
            // key is missing. Malformed province elements are skipped one at a time without
            // stopping the loop.
            provinceList = new ArrayList<AreaEntity>();
            province = jsonArea.getJSONArray(KEY_PROVINCE);
            Log.i("jsonArea", jsonArea.toString());
            int provinceCount = province.length();
            for (int i = 0; i < provinceCount; i++) {
                try {
                    JSONObject jsonProvince = province.getJSONObject(i);
                    String pname = jsonProvince.getString(KEY_PNAME);
                    String pid = jsonProvince.getString(KEY_PID);
                    AreaEntity areaEntity = new AreaEntity(pname, pid);
                    provinceList.add(areaEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger.d("provinceList:" + provinceList);
            adapterProvince = new AreaWheelAdapter(AreaSelectDialog.this, provinceList);
            wv_province.setViewAdapter(adapterProvince);
            wv_province.setCurrentItem(0);
        } catch (Exception e) {
            Logger.d("Exception:" + e);
        }

        // Initial fill: mProvince starts null, so the first updateCity loads the cities of
        // province 0 whenever provinceList has an entry, and updateDistrict then loads that city's
        // districts.
        updateCity();
        updateDistrict();
    }

    /**
     * Receives the confirmed selection; countryModel carries the district entity.
     */
    public interface AddressSelectListener {

        /**
         * 地址选择回调，市、区未选中时为null
         */
        void onSelected(AreaEntity provinceModel, AreaEntity cityModel, AreaEntity countryModel);
    }

    /**
     * Wheel adapter that shows each AreaEntity name in a TextView inflated from item_area_wheel.
     * It writes the measured row height back into the dialog, so all wheels share one row height.
     */
    static class AreaWheelAdapter extends BaseWheelAdapter {
        private List<AreaEntity> datas = null;
        final AreaSelectDialog dialog;

        public AreaWheelAdapter(AreaSelectDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Takes a raw List; its elements are cast to AreaEntity only when a row is built in
         * getItem.
         */
        public AreaWheelAdapter(AreaSelectDialog dialog, List datas) {
            this.dialog = dialog;
            this.datas = datas;
        }

        public List<AreaEntity> getDatas() {
            return datas;
        }

        @Override
        public View getItem(int pos, View view, ViewGroup group) {
            Object obj = null;
            if (pos >= 0) {
                if (pos < getItemsCount()) {
                    TextView textView = (TextView) view;
                    if (view == null) {
                        if (dialog.itemHeight < 0) {
                            view = LayoutInflater.from(dialog.getContext()).inflate(R.layout.item_area_wheel, null);
                            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(-1,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            view.setLayoutParams(layoutparams);
                            ViewUtils.measureView(view);
                            dialog.itemHeight = view.getMeasuredHeight();
                            dialog.itemView = view;
                        } else {
                            view = LayoutInflater.from(dialog.getContext()).inflate(R.layout.item_area_wheel, null);
                        }
                        // -1 is MATCH_PARENT width; the height is the cached measured value.
                        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(-1, dialog.itemHeight);
                        view.setLayoutParams(layoutparams);

                        textView = (TextView) view;
                    }
                    AreaEntity model = datas.get(pos);
                    textView.setText(model.name);
                    obj = textView;
                }
            }
            return (View) obj;
        }

        @Override
        public int getItemsCount() {
            int i = 0;
            if (datas != null) {
                i = datas.size();
            }
            return i;
        }

        public void setDatas(List<AreaEntity> datas) {
            this.datas = datas;
        }
    }
}
