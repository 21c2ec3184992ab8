/*
 * Displays a web page whose URL and optional title come from the launching intent, with JavaScript
 * and DOM storage enabled and caching off. The toolbar title follows the page's own title once it
 * arrives. After each page finishes loading, a logged-in user's id is passed to the page by
 * calling its getUserInfo function.
 */
package com.dralevo.squaredance.activity.temp;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.view.ToolBarView;

public class WebNewsActivity extends ToolBarBaseActivity {
	private String title;
	private WebView webView;

	@Override
	protected void initView() {
		setContentView(R.layout.web_view_act);
		toolBar.setHeaderTitlesSimple("返回", null, null);
		toolBar.setOnClickLeft(new ToolBarView.OnHeaderItemClickListener() {
			@Override
			public void onHeaderItemClick(View v) {
				onBackPressed();
			}
		});
		initWebView();
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// 不使用缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// This plain client is replaced by the one set further down; only that later
		// setWebViewClient call stays in effect.
		webView.setWebViewClient(new WebViewClient());
		WebSettings webSettings = webView.getSettings();
		// 支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放
		webSettings.setDomStorageEnabled(true);
		// 设置 layout
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(true);
		// 启用地理定位
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				toolBar.setHeaderTitlesSimple("返回", title, null);
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// 已登录时把用户id传给页面
				if (UserPrefs.getInstance().isLoginState()) {
					// The id is placed between double quotes in a javascript: URL, so nothing
					// happens unless the loaded page defines getUserInfo.
					webView.loadUrl("javascript:getUserInfo(\"" + UserPrefs.getInstance().getUserInfo().getUserId() + "\")");
				}
			}
		});
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		String url = intent.getStringExtra("info_url");

		// Without a title extra, the toolbar stays untitled until onReceivedTitle supplies the
		// page's title.
		if (!TextUtils.isEmpty(title)) {
			toolBar.setHeaderTitlesSimple("返回", title, null);
		}

		webView.loadUrl(url);
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a screen closed before initWebView assigned the view; destroy
		// releases the WebView's resources.
		if (null != webView) {
			webView.destroy();
		}
	}
}
