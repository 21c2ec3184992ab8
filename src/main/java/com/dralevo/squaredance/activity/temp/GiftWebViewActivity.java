/*
 * Shows a web page inside a WebView, either the more-coins page or the gift mall, depending on
 * intent extras. initView reads the "title" extra to choose the toolbar title and configures the
 * WebView. initData then reads the "type" extra to choose the URL: type 1 loads a fixed page, type
 * 2 adds the encrypted and URL-encoded token and user id as path segments, and any other type
 * loads nothing.
 */
package com.dralevo.squaredance.activity.temp;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.util.CryptoUtil;
import com.dralevo.view.ToolBarView;

import java.net.URLEncoder;

public class GiftWebViewActivity extends ToolBarBaseActivity {

    private WebView webView;
    private Intent intent;

    @Override
    protected void initView() {
        setContentView(R.layout.gift_web_view);
        intent = getIntent();
        String titleTag=intent.getStringExtra("title");
        String mTitleName=null;
        // The "title" extra must be present, because a switch on a null String throws
        // NullPointerException; values other than "1" and "2" leave the title null.
        switch (titleTag){
            case "1":
                mTitleName = "更多金币";
                break;
            case "2":
                mTitleName = "礼品商城";
                break;
        }
        setupPage(mTitleName);
    }

    private void setupPage(String mTitleName) {
        toolBar.setHeaderTitlesSimple(getString(R.string.title_left),mTitleName,null);
        toolBar.setOnClickLeft(new ToolBarView.OnHeaderItemClickListener() {
            @Override
            public void onHeaderItemClick(View view) {
                // The toolbar's left item acts like the system back button.
                GiftWebViewActivity.this.onBackPressed();
            }
        });
        webView = (WebView)findViewById(R.id.web_view_gift);

        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps links that the page follows inside this WebView
        // instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());

        //获得WebSettings对象
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);//支持缩放
        settings.setBuiltInZoomControls(true);
        // Together with overview mode below, the wide viewport makes the page fit the screen
        // width.
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);

    }

    @Override
    protected void initData() {
        // A missing extra defaults to -1, which matches neither branch, so the WebView stays
        // blank.
        int type = intent.getIntExtra("type",-1);
        if(type == 1) {
            webView.loadUrl(ApiConfig.mobileBaseUrl + getResources().getString(R.string.gold_url));
        } else if (type == 2) {
            try {
                // The user id and token are each encrypted first and then URL-encoded, so they can
                // be used as path segments.
                String user_id = CryptoUtil.getInstance().encrypt(UserPrefs.getInstance().getUserInfo().getUserId());
                String token = CryptoUtil.getInstance().encrypt(UserPrefs.getInstance().getToken());
                user_id = URLEncoder.encode(user_id,"UTF-8");
                token = URLEncoder.encode(token,"UTF-8");
                // Any encoded line feeds left in the encrypted text are removed, so the path
                // contains no line breaks.
                user_id = user_id.replaceAll("%0A","");
                token = token.replaceAll("%0A","");
                // The path order is the token first, then the user id, each after the gift_url
                // resource.
                String url = ApiConfig.mobileBaseUrl+getResources().getString(R.string.gift_url)+token+"/"+user_id;
                webView.loadUrl(url);
            } catch (Exception e) {
                ErrorReporter.report(e);
                e.printStackTrace();
                // If encryption or encoding fails, the error is reported and the gift page loads
                // without the credential segments.
                webView.loadUrl(ApiConfig.mobileBaseUrl+getResources().getString(R.string.gift_url));
            }

        }
    }

    @Override
    protected void initListener() {

    }
}
