/*
 * Shows the coach rules page inside the app in a WebView with JavaScript and zoom controls on, and
 * keeps tapped links in that same view.
 */
package com.dralevo.squaredance.activity;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.ApiConfig;

/**
 * 我想成为教练
 */
public class IWantBeCoachActivity extends ToolBarBaseActivity{
    private WebView webView;
    /**
     * Built by appending "web/rule" to ApiConfig.mobileBaseUrl.
     */
    private String ruleUrl=ApiConfig.mobileBaseUrl+"web/rule";

    @Override
    protected void initView() {
        setContentView(R.layout.iwantbecoach);
        toolBar.setHeaderTitlesSimple("返回","我想成为教练",null);
        initBackButton();
        webView= (WebView) findViewById(R.id.webview);

        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setBuiltInZoomControls(true);
        webView.loadUrl(ruleUrl);

        webView.setWebViewClient(new WebViewClient() {//控制网页在本WebView中显示，不是弹出窗口显示。

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//重写shouldOverrideUrlLoading方法，使点击连接后不使用其他的浏览器打开
                // Loading the URL here and returning true tells the WebView the navigation was
                // handled, so no outside browser opens.
                webView.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }
}
