/*
 * Shows the user's earnings: a dance ticket count and a money amount. initData sends a single
 * profit request, and onSuccess fills both text views when the reply under its tag reports
 * success. Any failed request shows a generic network error toast. Two buttons open the cash-out
 * rules web page and the gift list.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MyProfitEntity;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

public class MyEarningActivity extends ToolBarBaseActivity {

    private TextView danceNumberView;
    private TextView moneyView;
    private Button receiveGiftButton;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_myearnings);
        toolBar.setHeaderTitlesSimple("返回", getString(R.string.my_earning_title), null);
        danceNumberView = (TextView) findViewById(R.id.myearning_dancenumber);
        moneyView = (TextView) findViewById(R.id.myearning_money);
        receiveGiftButton = (Button) findViewById(R.id.btn_receive_gift);
    }

    @Override
    protected void initData() {
        // Requested once, when the screen is set up; returning from the gift list or the rules
        // page does not refresh the values.
        ApiManager.getInstance().getProfitApi().getMyProfit(this);
       }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_tixian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rules page URL is ApiConfig.mobileBaseUrl plus a fixed path, given to
                // WebBannerActivity as info_url.
                startActivity(new Intent(MyEarningActivity.this, WebBannerActivity.class).putExtra("info_url", ApiConfig.mobileBaseUrl + "web/cash_rule"));
            }
        });
        receiveGiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyEarningActivity.this,MyGiftListActivity.class));
            }
        });
    }

    private void showEarnings(int danceNumber, float money) {
        danceNumberView.setText(String.valueOf(danceNumber));
        // The amount is not formatted; String.valueOf gives, for example, 12.5f as "12.5" and 3f
        // as "3.0".
        moneyView.setText(String.valueOf(money));
    }

    @Override
    public void onSuccess(int tag, String url, Object obj) {
        super.onSuccess(tag, url, obj);
        switch (tag) {
            case 2025://请求收益
                MyProfitEntity entity = (MyProfitEntity) obj;
                // A reply that is not successful leaves the views with their layout defaults, and
                // replies under other tags are ignored.
                if (entity.isSuccess()) {
                    //收益信息
                    showEarnings(entity.res_data.dance_ticket, entity.res_data.money);

                    Logger.d("MyEarningActivity","date--"+ entity.res_data.dance_ticket+entity.res_data.money);
                }
                break;
        }
    }

    @Override
    public void onFailure(int tag, String url) {
        // Runs for a failure of any request this screen makes, whatever its tag, so each failure
        // shows the same network error toast.
        super.onFailure(tag, url);
        ToastUtils.showShortToast(this, getString(R.string.net_error));
    }
}
