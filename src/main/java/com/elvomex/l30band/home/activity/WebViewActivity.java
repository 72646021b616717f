package com.elvomex.l30band.home.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.R;

/**
 * 官网页面
 * Opened by every "Download now" firmware prompt and by the home banner: shows the maker's site,
 * the host the help pages use, inside the app. The title bar shows the page title.
 */
public class WebViewActivity extends BaseActivity {
	private static final String OFFICIAL_URL = "http://www.watchvendor.example/";
	private WebView webview;
	private TextView title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// links stay in this page instead of opening a browser
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				title_text.setText(title);
			}
		});
		webview.loadUrl(getUrl());
	}

	protected String getUrl() {
		return OFFICIAL_URL;
	}

	@Override
	public void onBackPressed() {
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
