/*
 * Lets the user pick a province, city and optional district from three linked wheel pickers in a
 * bottom popup, with the address tree fetched through AreaAddressManager. The constructor inflates
 * and configures the pickers first, then requests the data behind a loading dialog. On a
 * successful load, fillProvinces cascades into fillCities and fillDistricts, each defaulting to
 * the middle entry, and then the popup is shown. Wheel changes flow through onItemSelected to
 * refill the lower levels. The current selection fields are shared by the fill methods, the wheel
 * listener and the confirm button. Results reach OnAddressSelectedListener with a code: -1
 * confirm, -2 load failure, -5 popup closed.
 */
package com.dralevo.squaredance.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.AreaAddressManager;
import com.dralevo.squaredance.entity.AreaAddressEntity;
import com.dralevo.squaredance.entity.AreaAddressEntity.AddressData;
import com.dralevo.squaredance.entity.AreaAddressEntity.CityList;
import com.dralevo.squaredance.entity.AreaAddressEntity.DistrictList;
import com.dralevo.squaredance.entity.AreaAddressEntity.ProvinceList;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Description: 地址选择弹窗
 */
public class AddressPickerPopup implements Handler.Callback, WheelPicker.OnItemSelectedListener {

    /**
     * Linked: a province change refills the city wheel, and a city change refills the district
     * wheel.
     */
    private WheelPicker provincePicker, cityPicker, districtPicker;

    private Context context;
    private int width;
    private PopupWindow popupWindow;
    private View anchorView;
    private Dialog loadingDialog;//加载显示

    /**
     * Last successful response; selectProvince reads provinces from the first element of its list.
     */
    private AreaAddressEntity addressData;
    /**
     * fillProvinces, fillCities and fillDistricts reassign these lists to point at the entity's
     * own lists.
     */
    private List<ProvinceList> provinces = new ArrayList<>();
    private List<CityList> cities = new ArrayList<>();
    private List<DistrictList> districts = new ArrayList<>();

    /**
     * Current selection, kept in step by the fill methods and onItemSelected and read by the
     * confirm button. A null selectedDistrict means the city has no districts.
     */
    private ProvinceList selectedProvince;
    private CityList selectedCity;
    private DistrictList selectedDistrict;
    private String provinceCode, cityCode, districtCode;
    private String provinceId, cityId, districtId;

    /**
     * Built once in initCurrentDate as year, month and day digits with no separators.
     */
    private String currentDate;//年月日
    private int popupWidth;

    /**
     * Chooses the confirm behavior: true sends the district and ids and needs network, false sends
     * only province and city text.
     */
    private boolean fromInfo;

    /**
     * The name lists are cleared and refilled on each fill and passed to the wheels' setData.
     */
    private List<String> provinceNames = new ArrayList<>();
    private List<String> provinceIds = new ArrayList<>();
    private List<String> cityNames = new ArrayList<>();
    private List<String> cityIds = new ArrayList<>();
    private List<String> districtNames = new ArrayList<>();
    private List<String> districtIds = new ArrayList<>();

    /**
     * Callback is this popup; it carries the -14 message posted when there is no network.
     */
    private Handler handler = new Handler(this);

    /**
     * createView must run before loadAddress, because the load callback fills pickers that
     * createView creates.
     */
    public AddressPickerPopup(Context context, View anchorView, int width, boolean fromInfo) {
        this.context = context;
        this.width = width;
        this.anchorView = anchorView;
        this.popupWidth = width;
        initCurrentDate();
        this.fromInfo = fromInfo;
        contentView = createView();
        loadAddress();
    }

    /**
     * Optional; every callback site checks for null.
     */
    private OnAddressSelectedListener addressListener;


    public void setAddressListener(OnAddressSelectedListener addressListener) {
        this.addressListener = addressListener;
    }

    /**
     * -14 is posted only from the offline branch of requestAddress. dismissLoading does nothing if
     * no dialog exists.
     */
    @Override public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case -14:
                dismissLoading();
                break;
        }
        return false;
    }


    /**
     * 显示地址选择弹窗
     */
    public void show() {
        // A new PopupWindow is made on each show, full width and as tall as its content.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fires on every close, including after confirm, so a confirm delivers -1 and then -5.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (addressListener != null) {
                    addressListener.onAddressSelected(-5, null, null, null, null);
                }
                dismiss();
            }
        });
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.anim_bottom);
        popupWindow.setOutsideTouchable(false);
        // Focusable lets the popup take key input. Outside taps are left to the touch interceptor
        // below, not to outside-touch handling.
        popupWindow.setFocusable(true);

        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_popo_address));
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);


        // Closes the popup when a touch lands above the picker layout on screen. If the layout's
        // top is at y=1200 and a touch has rawY 800, the popup is dismissed. Returning false lets
        // normal dispatch continue.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int[] topXY = new int[2];
                pickerLayout.getLocationOnScreen(topXY);

                if (event.getRawY() < topXY[1]) {
                    Logger.d("address=>触摸了" + topXY[1] + " eventY: " + event.getY());
                    dismiss();
                }
                return false;
            }
        });
    }

    private LinearLayout pickerLayout;

    private View contentView = null;

    /**
     * 创建弹出窗口
     */
    private View createView() {
        View popupView = LayoutInflater.from(context).inflate(R.layout.popu_address, null);
        pickerLayout = (LinearLayout) popupView.findViewById(R.id.ll_popwnd);
        pickerLayout.setFitsSystemWindows(true);
        Button btnAddress = (Button) popupView.findViewById(R.id.btn_sure_address);
        provincePicker = (WheelPicker) popupView.findViewById(R.id.wp_province);
        cityPicker = (WheelPicker) popupView.findViewById(R.id.wp_city);
        districtPicker = (WheelPicker) popupView.findViewById(R.id.wp_district);

        // If selectedProvince is still null, no provinces were filled, so the button only closes
        // the popup.
        btnAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedProvince == null) {
                    dismiss();
                    return;
                }
                if (fromInfo) {
                    Logger.d("address isFromInfo 2=>" + fromInfo);
                    if (DeviceUtils.isNetworkConnected()) {
                        if (addressListener != null) {
                            // Region text joins names with two spaces, for example province, city
                            // and district names. The district part is dropped when
                            // selectedDistrict is null. Offline, only a toast is shown and the
                            // popup stays open.
                            addressListener.onAddressSelected(-1, selectedProvince.pname + "  " + selectedCity.cname + (selectedDistrict != null ? "  " + selectedDistrict.dname : ""), provinceId, cityId, districtId);
                            Logger.d("address -btn_address 1 注册 p => " + selectedProvince.pname);
                            Logger.d("address -btn_address 1 注册 c => " + selectedCity.cname);
                            Logger.d("address -btn_address 1 注册 d => " + (selectedDistrict != null ? selectedDistrict.dname : ""));
                            Logger.d("address -btn_address 1 注册 did => " + districtId);
                        }
                        dismiss();
                    } else {
                        ToastUtils.showShortToast(context, R.string.network_unavailable);
                    }
                } else {
                    if (addressListener != null) {
                        // Province and city only, one space apart, with null ids.
                        addressListener.onAddressSelected(-1, selectedProvince.pname + " " + selectedCity.cname, null, null, null);
                        Logger.d("address -btn_address 3 => " + selectedProvince.pname + "\n" + selectedCity.cname + "\n" + (selectedDistrict != null ? selectedDistrict.dname : ""));
                    }
                    dismiss();
                }
            }
        });
        setupPickers();
        return popupView;
    }

    /**
     * The three wheels share one setup. They are non-cyclic, show 8 rows and use this object as
     * listener; onItemSelected tells them apart by view id.
     */
    private void setupPickers() {
        provincePicker.setCyclic(false);
        provincePicker.setVisibleItemCount(8);
        provincePicker.setOnItemSelectedListener(this);
        provincePicker.setItemTextSize((int) context.getResources().getDimension(R.dimen.textsize_large));
        provincePicker.setAtmospheric(true);
        provincePicker.setCurved(true);
        provincePicker.setItemTextColor(ContextCompat.getColor(context, R.color.txt_desc));
        provincePicker.setSelectedItemTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

        cityPicker.setCyclic(false);
        cityPicker.setVisibleItemCount(8);
        cityPicker.setOnItemSelectedListener(this);
        cityPicker.setItemTextSize((int) context.getResources().getDimension(R.dimen.textsize_large));
        cityPicker.setAtmospheric(true);
        cityPicker.setItemTextColor(ContextCompat.getColor(context, R.color.txt_desc));
        cityPicker.setSelectedItemTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        cityPicker.setCurved(true);

        districtPicker.setCyclic(false);
        districtPicker.setVisibleItemCount(8);
        districtPicker.setOnItemSelectedListener(this);
        districtPicker.setItemTextSize((int) context.getResources().getDimension(R.dimen.textsize_large));
        districtPicker.setAtmospheric(true);
        districtPicker.setItemTextColor(ContextCompat.getColor(context, R.color.txt_desc));
        districtPicker.setSelectedItemTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        districtPicker.setCurved(true);
    }

    /**
     * 关闭弹窗
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void loadAddress() {
        requestAddress();
    }


    private void requestAddress() {
        if (DeviceUtils.isNetworkConnected()) {
            showLoading("请稍后...");
            // The result arrives later in callback, which dismisses the loading dialog.
            AreaAddressManager.getInstance().loadAreaAddress(callback);//加载Area地址数据
            Logger.d("address  request了");
        } else {
            ToastUtils.showShortToast(context, R.string.network_unavailable);
            // show is never reached on this path, so the popup does not appear offline.
            Message msg = new Message();
            msg.what = -14;
            handler.sendMessage(msg);
        }
    }

    /**
     * 地址请求结果
     */
    private AreaAddressManager.AreaListener callback = new AreaAddressManager.AreaListener() {
        @Override
        public void onLoaded(AreaAddressEntity response) {
            dismissLoading();
            if (response != null) {
                addressData = response;
                if (addressData.isSuccess()) {
                    List<AddressData> list = addressData.list;
                    Logger.d("address 请求  2");
                    if (list != null && list.size() > 0) {
                        if (list.get(0).province.size() > 0) {
                            Logger.d("address 请求  3");
                            fillProvinces(addressData, -1);
                            String version = addressData.version;
                            // Passes the response's version string to the manager.
                            AreaAddressManager.getInstance().setAreaCode(version);
                            Logger.d("version =>" + version);
                        }
                    }
                    show();
                } else {
                    // A failed response shows its own message and sends no listener callback.
                    ToastUtils.showShortToast(context, addressData.msg);
                }
            } else {
                Logger.d("AddressPopWindow", "address _null 3");
            }
        }

        @Override
        public void onFailed() {
            dismissLoading();
            ToastUtils.showShortToast(context, R.string.update_error);
            if (addressListener != null) {
                // Failure reaches the listener as code -2 with a text message and null ids.
                addressListener.onAddressSelected(-2, "网络错误", null, null, null);
            }
        }
    };


    public void showLoading(String msg) {
        // Prevents a second progress dialog while one is already showing.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = DialogFactory.getInstance().showProgress(context, msg);
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Cleared so the next showLoading builds a new dialog.
            loadingDialog = null;
        }
    }

    /*
     * 逐级联动
     * */
    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // A city change uses the current selectedProvince and refills districts. A district change
        // updates only the district fields.
        switch (picker.getId()) {
            case R.id.wp_province:
                selectProvince(position);
                break;
            case R.id.wp_city:
                selectedCity = selectedProvince.city.get(position);
                cityCode = selectedCity.ccode;
                cityId = selectedCity.cid;
                fillDistricts(selectedCity);
                break;
            case R.id.wp_district:
                selectedDistrict = selectedCity.district.get(position);
                districtCode = selectedDistrict.dcode;
                districtId = selectedDistrict.did;
                break;
        }
    }

    /**
     * position indexes the first AddressData's province list, the same list that fillProvinces
     * loaded into the wheel.
     */
    private void selectProvince(int position) {
        if (addressData.list.size() > 0) {
            selectedProvince = addressData.list.get(0).province.get(position);
            provinceCode = selectedProvince.pcode;
            provinceId = selectedProvince.pid;
            fillCities(selectedProvince, -1);
        }
    }

    /* 数据填充 */
    private void fillProvinces(AreaAddressEntity response, int position) {
        provinceNames.clear();
        if (response != null) {
            List<AddressData> list = response.list;
            if (list.size() > 0) {
                provinces = list.get(0).province;
                for (int i = 0; i < provinces.size(); i++) {
                    ProvinceList provinceList = list.get(0).province.get(i);
                    provinceNames.add(provinceList.pname);
                    provinceIds.add(provinceList.pid);
                }
            }
        }
        provincePicker.setData(provinceNames);
        Logger.d("address P_setData 4");

        if (position == -1) {
            provincePicker.setSelectedItemPosition(provinces.size() / 2);
            selectedProvince = provinces.get(provinces.size() / 2);
            provinceCode = selectedProvince.pcode;
            provinceId = selectedProvince.pid;
            fillCities(selectedProvince, -1);
            Logger.d("address _1 P:position/2  5");
        } else {
            provincePicker.setSelectedItemPosition(position);
            fillCities(provinces.get(position), -1);
            Logger.d("address ! =_1 position   6");
        }
    }

    /**
     * Both branches fill the wheel the same way. They differ only in how the selected index is
     * chosen.
     */
    private void fillCities(ProvinceList selectedProvince, int position) {
        this.selectedProvince = selectedProvince;

        cityNames.clear();
        cities = selectedProvince.city;
        //首个城市名为空时固定选中中间项
        if (cities.get(0).cname.equals("")) {
            for (int i = 0; i < cities.size(); i++) {
                CityList cityList = cities.get(i);
                cityNames.add(cityList.cname);
                cityIds.add(cityList.cid);
            }
            cityPicker.setData(cityNames);
            Logger.d("address C_setData   7");
            cityPicker.setSelectedItemPosition(cityNames.size() / 2);
            selectedCity = cities.get(cityNames.size() / 2);
            cityCode = selectedCity.ccode;
            cityId = selectedCity.cid;
            fillDistricts(cities.get(cities.size() / 2));
        } else {
            for (int i = 0; i < cities.size(); i++) {
                CityList cityList = cities.get(i);
                cityNames.add(cityList.cname);
                cityIds.add(cityList.cid);
            }
            cityPicker.setData(cityNames);
            Logger.d("address C_setData   8");
            if (position == -1) {
                // Middle default, as in fillProvinces; a given position is passed on to the wheel
                // unchanged.
                cityPicker.setSelectedItemPosition(cities.size() / 2);
                selectedCity = cities.get(cities.size() / 2);
                cityCode = selectedCity.ccode;
                cityId = selectedCity.cid;
                fillDistricts(cities.get(cities.size() / 2));
                Logger.d("address _1 C:position/2   9");
            } else {
                cityPicker.setSelectedItemPosition(position);
                fillDistricts(cities.get(position));
                Logger.d("address !=-1 position   10");

            }
        }
    }

    /**
     * A null city or an empty district list hides the district wheel and clears the district
     * fields. Otherwise the middle district is selected: index 1 of 3.
     */
    private void fillDistricts(CityList selectedCity) {
        this.selectedCity = selectedCity;
        // With no districts, the district selection is cleared.
        districtNames.clear();
        if (selectedCity != null) {
            districts = selectedCity.district;
            for (int i = 0; i < districts.size(); i++) {
                DistrictList districtList = districts.get(i);
                districtNames.add(districtList.dname);
                districtIds.add(districtList.did);
            }
            Logger.d("address D_setData   11");
        }
        if (districtNames.size() > 0) {
            Logger.d("初始化地区");
            districtPicker.setVisibility(View.VISIBLE);
            districtPicker.setData(districtNames);
            Logger.d("address D_setData   12");
            districtPicker.setSelectedItemPosition(districtNames.size() / 2);
            selectedDistrict = districts.get(districtNames.size() / 2);
            districtCode = selectedDistrict.dcode;
            districtId = selectedDistrict.did;
        } else {
            // INVISIBLE keeps the wheel's space, so the other wheels do not move.
            districtPicker.setVisibility(View.INVISIBLE);
            selectedDistrict = null;
            districtCode = null;
            districtId = null;
        }
    }

    /**
     * 时间
     */
    private void initCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        currentDate = "";
        currentDate += calendar.get(Calendar.YEAR);
        currentDate += (calendar.get(Calendar.MONTH) + 1 < 10) ? "0" + String.valueOf(calendar.get(Calendar.MONTH) + 1) : String.valueOf(calendar.get(Calendar.MONTH) + 1);
        currentDate += (calendar.get(Calendar.DAY_OF_MONTH) < 10) ? "0" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) : String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        Logger.d("address=>当前时间=>" + currentDate);
    }


    /**
     * code is -1, -2 or -5 as used in this class; the ids are null except on a confirm made with
     * fromInfo set.
     */
    interface OnAddressSelectedListener {
        void onAddressSelected(int code, String region, String provinceId, String cityId, String districtId);
    }

}
