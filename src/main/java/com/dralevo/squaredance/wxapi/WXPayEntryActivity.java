package com.dralevo.squaredance.wxapi;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.e.b.b.h.d;
import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.view.ToolBarView;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends BaseActivity implements com.e.b.b.h.b_2 {

    private ImageView resultIcon;
    private TextView resultText;
    private com.e.b.b.h.a_2 wxApi;
    private ToolBarView toolBar;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pay_result);
        toolBar = (ToolBarView) findView(R.id.toolbar);
        resultIcon = (ImageView) findView(R.id.iv_wechat_pay_result);
        resultText = (TextView) findView(R.id.tv_wechat_pay_result);
        // The intent that started this activity is handed on at once, with this activity as the
        // callback.
        wxApi = d.a(this, UserPrefs.getInstance().getWechatAppId());
        wxApi.a(getIntent(), this);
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
        // setIntent keeps getIntent current for a reused instance before the new intent is handed
        // on.
        setIntent(intent);
        wxApi.a(intent, this);
    }

    @Override
    public void a(com.e.b.b.d.a_2 a) {

    }


    @Override
    public void a(com.e.b.b.d.b_2 resp) {
        // Only resp.a() == 5 is examined further. Within it, resp.a values 0, -1 and -2 post
        // success, failure and cancel events, and any other value only logs.
        if (resp.a() == 5) {
            Logger.d("WXPayEntryActivity", "-----------支付");
            if (resp.a == 0) {
                EventBus.getDefault().post(new EventEntity("WX_PAY_RESULT", "WX_PAY_ONSUCCESS"));
                Logger.d("WXPayEntryActivity", "-----------支付成功");
            } else if (resp.a == -1) {
                Logger.d("WXPayEntryActivity", "-----------请求出错");
                EventBus.getDefault().post(new EventEntity("WX_PAY_RESULT", "WX_PAY_ONFAILURE"));
            } else if (resp.a == -2) {
                Logger.d("WXPayEntryActivity", "-----------用户取消支付");
                EventBus.getDefault().post(new EventEntity("WX_PAY_RESULT", "WX_PAY_ONCANCEL"));
            } else {
                Logger.d("WXPayEntryActivity", "-----------其他操作");
            }
        } else {
            Logger.d("WXPayEntryActivity", "-----------2其他操作");
        }
        // Finishes on every response, including ones not examined above.
        finish();
    }
}
