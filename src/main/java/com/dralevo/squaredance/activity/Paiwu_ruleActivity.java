/*
 * Shows the line-dance coach rules page in a WebView and keeps every link the page opens inside
 * that view. While the page loads, it requests the user's info and stores the first user's
 * dv_rank, rank and avatar address from the response with code 22. The next button opens the
 * confirmation screen and closes this one.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.UserInfoCallback;
import com.dralevo.squaredance.entity.UserInfoListEntity;

import java.util.List;

public class Paiwu_ruleActivity extends ToolBarBaseActivity implements View.OnClickListener {
    private WebView webView;
    private Button nextButton;
    /**
     * Built once from ApiConfig.mobileBaseUrl when the activity object is created.
     */
    private String ruleUrl = ApiConfig.mobileBaseUrl + "web/ruleLink2";

    private int dvRank;
    private int rank;
    private String avatarUrl;

    @Override
    protected void initView() {
        setContentView(R.layout.paiwu_rule);
        toolBar.setHeaderTitlesSimple("返回", "排舞教练员规则", null);
        initBackButton();
        webView = (WebView) findViewById(R.id.webview);
        nextButton = (Button) findViewById(R.id.btn_next);
        webView.setVerticalScrollBarEnabled(false);
        // 设置WebView支持JavaScript，并设置缩放控制
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 设置缩放控制
        webSettings.setDisplayZoomControls(true);
        webSettings.setBuiltInZoomControls(true);

        // 加载网页
        webView.loadUrl(ruleUrl);

        // 设置WebViewClient，在当前WebView中打开链接
        webView.setWebViewClient(new WebViewClient() {
            // The view loads the URL itself and returns true, so links stay in this WebView
            // instead of being passed to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // The request starts from initView, and its response arrives in onSuccess under code 22.
        ApiManager.getInstance().getPrimaryProvider().requestUserInfo(new UserInfoCallback(this));

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onSuccess(int what, String url, Object result) {
        super.onSuccess(what, url, result);
        switch (what) {
            case 22:
                UserInfoListEntity entity = (UserInfoListEntity) result;
                if (entity.isSuccess()) {
                    List<UserInfoListEntity.UserInfo> user_ids = entity.res_data.user_ids;

                    // Only the first entry of user_ids is read. rank arrives as text and is parsed
                    // into an int.
                    dvRank = user_ids.get(0).dv_rank;
                    rank = Integer.parseInt(user_ids.get(0).rank);
                    avatarUrl = user_ids.get(0).avatar_address;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // finish() right after startActivity removes this screen, so going back from the
        // confirmation screen skips it.
        startActivity(new Intent().setClass(this, IWantConfirmationActivity.class));
        finish();
    }
}
