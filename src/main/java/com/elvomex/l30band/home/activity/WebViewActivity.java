package com.elvomex.l30band.home.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.R;

/**
 * 官网页面
 * Opened by every "Download now" firmware prompt and by the home banner: shows the maker's site,
 * the host the help pages use, inside the app.
 */
public class WebViewActivity extends BaseActivity {
	private static final String OFFICIAL_URL = "http://www.watchvendor.example/";
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webview = (WebView) findViewById(R.id.webview);
		// links stay in this page instead of opening a browser
		webview.setWebViewClient(new WebViewClient());
		// Subclasses change the page through getUrl(), and PolicyActivity uses its "url" extra.
		webview.loadUrl(getUrl());
	}

	protected String getUrl() {
		return OFFICIAL_URL;
	}
}
