/*
 * Shows the square dance coach rules page in a WebView and moves on to
 * IWConfirmation_sqareActivity when the next button is pressed. While the page loads, it asks the
 * primary provider for the user's info. From the type 22 reply it stores the first user's dv_rank,
 * rank and avatar address in fields.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.UserInfoCallback;
import com.dralevo.squaredance.entity.UserInfoListEntity;
import com.dralevo.squaredance.ToolBarBaseActivity;

import java.util.List;

public class Sqare_ruleActivity extends ToolBarBaseActivity implements View.OnClickListener {
    private WebView webView;
    private Button nextButton;
    /**
     * Built once, at construction, from the mobile base URL in ApiConfig plus a fixed path.
     */
    private String ruleUrl = ApiConfig.mobileBaseUrl + "web/ruleLink1";
    private int dvRank;
    private int rank;
    private String avatarUrl;

    @Override
    protected void initView() {
        setContentView(R.layout.sqare_rule);
        toolBar.setHeaderTitlesSimple("返回", "广场舞教练员规则", null);
        initBackButton();
        webView = (WebView) findViewById(R.id.webview);
        nextButton = (Button) findViewById(R.id.btn_next);
        WebSettings settings = webView.getSettings();
        /** 设置是否允许JavaScript脚本运行，默认为false。设置true时，会提醒可能造成XSS漏洞 **/
        settings.setJavaScriptEnabled(true);
        /**
         * 设置是否显示屏幕上的缩放控件
         */
        settings.setDisplayZoomControls(true);
        /**
         * 设置是否使用内置的缩放机制，该缩放机制是通过手势来控制缩放。
         */
        settings.setBuiltInZoomControls(true);
        // 打开loadurl
        webView.loadUrl(ruleUrl);

        // Returning true after loading the link in the same view keeps followed links inside this
        // WebView instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The reply reaches onSuccess through UserInfoCallback, which is given this activity.
        ApiManager.getInstance().getPrimaryProvider().requestUserInfo(new UserInfoCallback(this));
    }

    @Override
    protected void initData() {

        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onSuccess(int type, String message, Object result) {
        super.onSuccess(type, message, result);
        switch (type) {
            case 22:
                UserInfoListEntity entity = (UserInfoListEntity) result;
                if (entity.isSuccess()) {
                    // Only the first entry of user_ids is read; rank arrives as a string and is
                    // parsed, so a non-numeric rank throws NumberFormatException.
                    List<UserInfoListEntity.UserInfo> list = entity.res_data.user_ids;
                    dvRank = list.get(0).dv_rank;
                    rank = Integer.parseInt(list.get(0).rank);
                    avatarUrl = list.get(0).avatar_address;
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Any click lands here, since the next button is the only view registered; the rules
        // screen finishes so that back does not return to it.
        Intent intent=new Intent();
        intent.setClass(Sqare_ruleActivity.this, IWConfirmation_sqareActivity.class);
        startActivity(intent);
        finish();

    }
}
