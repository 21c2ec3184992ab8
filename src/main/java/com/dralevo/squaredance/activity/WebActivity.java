/*
 * Shows one page in a WebView. initView inflates the layout, takes the two views and sets the
 * toolbar title. initData turns on JavaScript and DOM storage, attaches a client that keeps
 * navigation in place and one that drives the progress bar, then loads the launching intent's data
 * Uri. The back key walks the page history before it closes the screen, and onDestroy releases the
 * WebView.
 */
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
 * Plain web page screen: title from EXTRA_TITLE, address from the intent's data (FAQ, feedback).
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
        // If the intent carries no EXTRA_TITLE, getStringExtra returns null and that null is
        // passed on as the title.
        toolBar.setHeaderTitlesSimple("返回", getIntent().getStringExtra(EXTRA_TITLE), null);
    }

    @Override
    protected void initData() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links in the page still open in this screen
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The WebView loads the URL itself, and returning true stops the system from also
                // handling the same navigation.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is hidden once a load reaches 100 and shown again when the next load
                // reports less, for example 30 on a tapped link.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        Uri uri = getIntent().getData();
        // Without data Uri nothing is loaded and the page stays blank.
        if (uri != null) {
            webView.loadUrl(uri.toString());
        }
    }

    @Override
    protected void initListener() {
        // Back button at top left
        initBackButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes back in the web page first
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the superclass teardown, while the activity still holds
        // it.
        webView.destroy();
        super.onDestroy();
    }
}
