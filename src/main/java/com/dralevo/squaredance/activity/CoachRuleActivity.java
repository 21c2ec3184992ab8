/*
 * Shows the coach management rules page in a WebView with JavaScript and zoom enabled, and closes
 * when its button is pressed.
 */
package com.dralevo.squaredance.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.ApiConfig;

public class CoachRuleActivity extends ToolBarBaseActivity {

    private WebView webView;
    private Button closeButton;
    /**
     * Built from the mobile base URL for each instance; initView loads it once.
     */
    private String ruleUrl = ApiConfig.mobileBaseUrl + "web/ruleLink" + "1";

    @Override
    protected void initView() {
        setContentView(R.layout.coachrule);
        toolBar.setHeaderTitlesSimple("返回", "教练员管理办法",null);
        initBackButton();
        //initialize view
        webView = (WebView) findViewById(R.id.webview);
        closeButton = (Button) findViewById(R.id.btn_close);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(true);
        settings.setBuiltInZoomControls(true);
        webView.loadUrl(ruleUrl);
        // Returning true after loading the URL into this same view keeps followed links inside the
        // WebView instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        // The close button is wired here, leaving initListener empty.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoachRuleActivity.this.finish();
            }
        });
    }

    @Override
    protected void initListener() {

    }
}
