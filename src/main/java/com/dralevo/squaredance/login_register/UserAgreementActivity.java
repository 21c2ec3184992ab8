/*
 * Shows an agreement or policy web page in a WebView. The address and toolbar title default to the
 * user agreement and are replaced by non-empty "url" and "title" extras, as RegisterActivity sends
 * for the privacy policy. A cancel button closes the screen, and a missing network only produces a
 * toast.
 */
package com.dralevo.squaredance.login_register;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ToastUtils;

public class UserAgreementActivity extends ToolBarBaseActivity implements View.OnClickListener {

    private Button cancelButton;
    private WebView webView;

    /**
     * Default page, kept when the url extra is absent or empty.
     */
    private String url = ApiConfig.mobileBaseUrl + "web/xieyi";

    @Override
    protected void initView() {
        // Read before the layout is set up, so the address is settled before the WebView loads it.
        String extraUrl = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(extraUrl)) {
            url = extraUrl;
        }
        setContentView(R.layout.user_agreement_activity);
        toolBar.setHeaderTitlesSimple("返回", "用户协议", null);
        String title = getIntent().getStringExtra("title");
        // The default title is set first and overwritten only when a non-empty title extra is
        // present.
        if (!TextUtils.isEmpty(title)) {
            toolBar.setHeaderTitlesSimple("返回", title, null);
        }

        initBackButton();

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        webView = (WebView) findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        WebSettings webSettings = webView.getSettings();
        // Zoom, wide viewport and overview mode let a wide page fit the screen and be zoomed by
        // the user.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);
    }


    @Override
    protected void initData() {
        // The check only warns; the page load in initView has already started either way.
        boolean availNetWork = DeviceUtils.isNetworkConnected();
        if (!availNetWork) {
            ToastUtils.showLongToast(this, R.string.network_error);
        }
    }

    @Override
    protected void initListener() {
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(int apiType, String result, Object t) {
        super.onSuccess(apiType, result, t);
        // Only the progress dialog is dismissed; the result is not read.
        dismissProgressDialog();
    }

    @Override
    public void onFailure(int apiType, String errorMsg) {
        super.onFailure(apiType, errorMsg);
        dismissProgressDialog();
        ToastUtils.showLongToast(this, R.string.network_error);
    }
}
