package com.dralevo.squaredance.activity;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;

/**
 * 普通网页页面：标题取 EXTRA_TITLE，地址取 intent 的 data（常见问题、意见反馈）。
 */
public class WebActivity extends ToolBarBaseActivity {

    public static final String EXTRA_TITLE = "title";

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_web);
        webView = findView(R.id.web_view);
        progressBar = findView(R.id.pb_web);
        toolBar.setHeaderTitlesSimple("返回", getIntent().getStringExtra(EXTRA_TITLE), null);
    }

    @Override
    protected void initData() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面内的链接仍在本页打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        Uri uri = getIntent().getData();
        if (uri != null) {
            webView.loadUrl(uri.toString());
        }
    }

    @Override
    protected void initListener() {
        // 左上角返回
        onRecordStarted();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先在网页内后退
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
