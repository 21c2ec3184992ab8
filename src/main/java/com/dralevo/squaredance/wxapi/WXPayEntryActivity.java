/*
 * Receives the WeChat SDK's callback for a payment, turns the result code into an EventBus event
 * for other screens, and closes itself. initView builds the layout and hands the launching intent
 * to the SDK. onNewIntent does the same for an intent delivered to an existing instance. The SDK
 * then calls onResp, which logs the outcome, posts the matching event and finishes the activity.
 */
package com.dralevo.squaredance.wxapi;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.view.ToolBarView;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private ImageView resultIcon;
    private TextView resultText;
    private IWXAPI wxApi;
    private ToolBarView toolBar;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pay_result);
        toolBar = (ToolBarView) findView(R.id.toolbar);
        resultIcon = (ImageView) findView(R.id.iv_wechat_pay_result);
        resultText = (TextView) findView(R.id.tv_wechat_pay_result);
        // The API object is created for the app id held in UserPrefs.
        wxApi = WXAPIFactory.createWXAPI(this, UserPrefs.getInstance().getWechatAppId());
        // handleIntent parses the intent and calls back onReq or onResp on this activity, which is
        // passed as the handler.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void initData() {
        toolBar.setTextTitleCenter("充值结果");
    }

    @Override
    protected void initListener() {
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one that
        // started the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }


    @Override
    public void onResp(BaseResp resp) {
        // Only resp.getType() == 5 is examined further. Within it, resp.errCode values 0, -1 and -2 post
        // success, failure and cancel events, and any other value only logs.
        if (resp.getType() == 5) {
            Logger.d("WXPayEntryActivity", "-----------支付");
            if (resp.errCode == 0) {
                // Each posted EventEntity carries the key "WX_PAY_RESULT" and one of three outcome
                // strings, so a subscriber can tell success, failure and cancel apart.
                EventBus.getDefault().post(new EventEntity("WX_PAY_RESULT", "WX_PAY_ONSUCCESS"));
                Logger.d("WXPayEntryActivity", "-----------支付成功");
            } else if (resp.errCode == -1) {
                Logger.d("WXPayEntryActivity", "-----------请求出错");
                EventBus.getDefault().post(new EventEntity("WX_PAY_RESULT", "WX_PAY_ONFAILURE"));
            } else if (resp.errCode == -2) {
                Logger.d("WXPayEntryActivity", "-----------用户取消支付");
                EventBus.getDefault().post(new EventEntity("WX_PAY_RESULT", "WX_PAY_ONCANCEL"));
            } else {
                Logger.d("WXPayEntryActivity", "-----------其他操作");
            }
        } else {
            Logger.d("WXPayEntryActivity", "-----------2其他操作");
        }
        // The activity closes after any response, whatever its type or error code.
        finish();
    }
}
