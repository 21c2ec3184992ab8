/*
 * Shows the diamond recharge options loaded from the server and takes the user through WeChat Pay
 * for the option they pick. initData requests the pay config, and a 2034 response fills configList
 * and builds one clickable row per entry. A row click opens the shared popup, whose WeChat choice
 * requests an order; a 2033 response turns the returned wxpay_info into a PayReq sent to WeChat.
 * The WeChat outcome comes back as a WX_PAY_RESULT EventBus event, or, failing that, through
 * onResume, and both lead to a server query. Its 2037 response updates the balance and broadcasts
 * REQUEST_PAY_RESULT.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.PayConfigEntity;
import com.dralevo.squaredance.entity.RechargeEntity;
import com.dralevo.squaredance.listener.WXPayCallback;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewUtils;
import com.dralevo.view.RechargePopupWindow;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值界面
 */
public class RechargeActivity extends BaseActivity {


    private LinearLayout rechargeItemLayout;
    private TextView sumText;
    private ImageView leftTitleIcon;
    private TextView rightTitleText;
    private TextView servicePhoneText;
    /**
     * Created in initData without an app id; onSuccess registers the app id from each order's
     * wxpay_info before sending the payment request.
     */
    private IWXAPI wxApi;
    /**
     * Holds only the rows this class added, so a reload removes exactly those from
     * rechargeItemLayout and leaves its other children in place.
     */
    private List<View> itemViews;
    /**
     * Replaced on each successful 2034 response; row positions index into it, and a click reads
     * the entry at click time.
     */
    private List<PayConfigEntity.ResData.ListBean> configList;

    /**
     * One popup shared by every row; each click replaces its pay listener and displayed price
     * before showing it.
     */
    RechargePopupWindow popupWindow;

    private boolean destroyed = false;
    /**
     * Set after a payment request is sent to WeChat and cleared by the next onResume, so the
     * fallback query in onResume runs at most once per request.
     */
    private boolean waitingWxPay = false;
    /**
     * Set by any WX_PAY_RESULT event (success, failure or cancel), which stops onResume from
     * issuing its own query.
     */
    private boolean wxPayResultReceived = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets EventBus deliver WX_PAY_RESULT events to onEventMainThread; balanced by the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        destroyed = true;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_recharge);
        rechargeItemLayout = (LinearLayout) findView(R.id.ll_recharge_item);
        leftTitleIcon = (ImageView) findView(R.id.iv_title_left);
        rightTitleText = (TextView) findView(R.id.tv_title_right);
        sumText = (TextView) findView(R.id.tv_sum);
        servicePhoneText = (TextView) findView(R.id.tv_service_phone);
    }

    @Override
    protected void initData() {
        itemViews = new ArrayList<>();
        popupWindow = new RechargePopupWindow();
        servicePhoneText.setText(getResources().getString(R.string.recharge_describe_text) + getResources().getString(R.string.service_tel_phone));
        wxApi = WXAPIFactory.createWXAPI(getApplication(), null);
        // The result arrives in onSuccess or onFailure as code 2034, and rows appear only then, so
        // itemViews and wxApi are set up before this call.
        ApiManager.getInstance().getPrimaryProvider().requestPayConfig(this);
    }

    @Override
    protected void initListener() {
        rightTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RechargeActivity.this, DiamondDetailsActivity.class));
            }
        });
        leftTitleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the cached balance on every resume, so a value stored by a 2037 response shows
        // again after returning from another screen.
        sumText.setText(UserPrefs.getInstance().getUserInfo().getDiamond() + "");
        ViewUtils.setStatusBarColor(this, R.color.red5);

        // Covers a return from WeChat with no result event: the server is asked directly, and the
        // flag is cleared so repeated resumes don't query again.
        if (waitingWxPay && !wxPayResultReceived) {
            ApiManager.getInstance().getPrimaryProvider().queryPayResult(this);
            waitingWxPay = false;
        }
    }

    private void showRechargeItems() {
        clearItemViews();
        for (int i = 0; i < configList.size(); i++) {
            View myView = LayoutInflater.from(this).inflate(R.layout.item_recharge_text, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Gives every row a 26dp top gap, converted to pixels for the device density.
            layoutParams.setMargins(0, DeviceUtils.dpToPx(getApplication(), 26.0F), 0, 0);
            myView.setLayoutParams(layoutParams);
            // The listener captures index i, which also matches the row's position in configList.
            setItemClickListener(i, myView);
            rechargeItemLayout.addView(myView);
            itemViews.add(myView);
            bindItemView(i, myView);
        }
    }

    private void clearItemViews() {
        if (null != itemViews && itemViews.size() > 0) {
            for (View view : itemViews) {
                rechargeItemLayout.removeView(view);
            }
        }
        // Runs after the removals so the next build starts empty; this relies on initData having
        // created the list.
        itemViews.clear();
    }


    /**
     * 绑定数据
     *
     * @param position
     * @param myView
     */
    private void bindItemView(final int position, View myView) {
        TextView amountText = (TextView) myView.findViewById(R.id.tv_amount);
        TextView giveText = (TextView) myView.findViewById(R.id.tv_give_num);
        TextView buyNumText = (TextView) myView.findViewById(R.id.tv_buy_num);
        // Skips binding when the position has no matching entry, leaving the row's layout
        // defaults.
        if (null != configList && configList.size() > position) {
            try {
                // Amount is in fen and the division is integer, e.g. "3000" shows "￥30元" and "650"
                // shows "￥6元"; a non-numeric amount is caught and leaves the text unset.
                amountText.setText("￥" + Integer.parseInt(configList.get(position).amount) / 100 + "元");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The bonus line is written only when buy_give_num is non-empty, otherwise the
            // layout's own text stays.
            if (!TextUtils.isEmpty(configList.get(position).buy_give_num)) {
                giveText.setText("送" + configList.get(position).buy_give_num);
            }
            buyNumText.setText(configList.get(position).buy_num);
        }
    }

    /**
     * 条目点击
     *
     * @param position
     * @param myView
     */
    private void setItemClickListener(final int position, View myView) {
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPayDialog(position);
            }
        });
    }

    private void showPayDialog(final int position) {
        popupWindow.setPayListener(new WXPayCallback() {
            @Override
            public void onSelectWXPay() {
                // 微信版本需支持支付
                boolean isWXAppInstalled = wxApi.getWXAppSupportAPI() >= 570425345;
                // Below the API threshold no order is requested and a toast is shown instead; the
                // popup is dismissed in both cases.
                if (isWXAppInstalled) {
                    showProgressDialog(getResources().getString(R.string.wait_moment));
                    // Sends the clicked entry's buy_id with pay type 2; the progress dialog stays
                    // until onSuccess or onFailure dismisses it.
                    ApiManager.getInstance().getPrimaryProvider().createRechargeOrder(RechargeActivity.this, configList.get(position).buy_id, 2);
                } else {
                    ToastUtils.showLongToast(getApplication(), getResources().getString(R.string.check_pay_watch_vertion));
                }
                popupWindow.dismiss();
            }
        });
        try {
            // Same fen-to-yuan integer division as the row label; if parsing throws, the popup
            // still opens with its earlier price text.
            int amountYuan = Integer.parseInt(configList.get(position).amount) / 100;
            popupWindow.showPrice(configList.get(position).buy_num, amountYuan + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        popupWindow.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onSuccess(int requestCode, String msg, Object result) {
        super.onSuccess(requestCode, msg, result);
        // Dismissed before the switch, so every response code closes the dialog, including codes
        // not handled below.
        dismissProgressDialog();
        switch (requestCode) {
            case 2033: {
                RechargeEntity rechargeEntity = (RechargeEntity) result;
                // A response that isn't a success or has no res_data ends here with no message to
                // the user.
                if (rechargeEntity.isSuccess() && null != rechargeEntity.res_data) {
                    RechargeEntity.ResData.WxpayInfoBean wxpayInfo = rechargeEntity.res_data.wxpay_info;
                    if (wxpayInfo != null) {
                        // Keeps the trade number and app id in prefs before WeChat opens, so they
                        // remain available once the app regains control.
                        UserPrefs.getInstance().putString("out_trade_no", rechargeEntity.res_data.out_trade_no);
                        UserPrefs.getInstance().setWechatAppId(wxpayInfo.appid);

                        PayReq req = new PayReq();
                        req.appId = wxpayInfo.appid;
                        req.partnerId = wxpayInfo.partnerid;
                        req.prepayId = wxpayInfo.prepayid;
                        req.nonceStr = wxpayInfo.noncestr;
                        req.timeStamp = wxpayInfo.timestamp;
                        req.packageValue = wxpayInfo.package_value;
                        req.sign = wxpayInfo.sign;

                        // The WeChat SDK expects the app id to be registered before sendReq, so
                        // this order of calls matters.
                        wxApi.registerApp(wxpayInfo.appid);
                        wxApi.sendReq(req);

                        // Set only after the request is sent, so a failed order never triggers the
                        // onResume fallback query.
                        waitingWxPay = true;
                    } else {
                        ToastUtils.showShortToast(getApplication(), "获取支付信息失败，无法调起支付");
                    }
                }
                break;
            }
            case 2034:
                PayConfigEntity payConfigEntity = (PayConfigEntity) result;
                if (null == payConfigEntity) {
                    ToastUtils.showShortToast(getApplication(), "获取充值列表失败");
                } else if (payConfigEntity.isSuccess() && null != payConfigEntity.res_data) {
                    configList = payConfigEntity.res_data.config_list;
                    // Shows the balance from the config response, overwriting the cached value
                    // written in onResume.
                    sumText.setText(payConfigEntity.res_data.diamond_num);
                    if (null != configList && configList.size() >= 1) {
                        showRechargeItems();
                    } else {
                        ToastUtils.showShortToast(getApplication(), "充值列表加载失败，请稍后再试");
                    }
                } else {
                    ToastUtils.showShortToast(getApplication(), payConfigEntity.msg);
                }
                break;
            case 2037:
                MapEntity mapEntity = (MapEntity) result;
                if (null == mapEntity) {
                    // A null result still posts the failure event, so subscribers waiting on the
                    // payment outcome receive an answer.
                    EventBus.getDefault().post(new EventEntity("REQUEST_PAY_RESULT", "REQUEST_PAY_ONFAILURE"));
                    Logger.d("-------------查询支付结果失败");
                    ToastUtils.showLongToast(getApplication(), "查询支付结果失败");
                } else if (mapEntity.isSuccess()) {
                    // A confirmed payment clears the stored trade number.
                    UserPrefs.getInstance().putString("out_trade_no", "");
                    String dia = mapEntity.res_data.get("diamond_num");
                    // If diamond_num is not an integer, the text is set but parseInt throws, so
                    // the cached balance keeps its old value and no success event is posted.
                    try {
                        sumText.setText(dia);
                        UserPrefs.getInstance().getUserInfo().setDiamond(Integer.parseInt(dia));
                        EventBus.getDefault().post(new EventEntity("REQUEST_PAY_RESULT", "REQUEST_PAY_ONSUCCESS"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    EventBus.getDefault().post(new EventEntity("REQUEST_PAY_RESULT", "REQUEST_PAY_ONFAILURE"));
                    ToastUtils.showLongToast(getApplication(), mapEntity.msg);
                }
        }
    }

    @Override
    public void onFailure(int requestCode, String errorMsg) {
        super.onFailure(requestCode, errorMsg);
        // Every failure first shows the server message, and codes 2033 and 2034 then add their own
        // toast.
        ToastUtils.showShortToast(getApplication(), errorMsg);
        dismissProgressDialog();
        switch (requestCode) {
            case 2033:
                ToastUtils.showShortToast(getApplication(), "充值失败，请稍后再试");
                break;
            case 2034:
                ToastUtils.showShortToast(getApplication(), "请求加载充值列表失败");
                break;
        }
    }

    public void onEventMainThread(EventEntity eventEntity) {
        //根据key判断哪种回调方式
        if (eventEntity.key.equals(String.valueOf("WX_PAY_RESULT"))) {
            // Set before checking the value, so even a cancel stops onResume from querying the
            // server.
            wxPayResultReceived = true;
            if (eventEntity.value.equals("WX_PAY_ONFAILURE"))
            {
                ToastUtils.showLongToast(getApplication(), "充值失败，请重新再试");
            } else if (eventEntity.value.equals("WX_PAY_ONSUCCESS")) {
                // Shows the dialog only while the activity is alive, but the query below is sent
                // either way.
                if (!destroyed) {
                    showProgressDialog(getResources().getString(R.string.wait_moment));
                }
                ApiManager.getInstance().getPrimaryProvider().queryPayResult(RechargeActivity.this);
            } else if (eventEntity.value.equals("WX_PAY_ONCANCEL")) {
            }
        }
    }
}
