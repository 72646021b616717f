package com.elvomex.l30band.login.activity;

import com.elvomex.l30band.home.activity.WebViewActivity;

/**
 * 条款 / 常见问题页面
 * The same web page screen, showing the page passed in the "url" extra (terms of service, FAQ).
 */
public class PolicyActivity extends WebViewActivity {

	@Override
	protected String getUrl() {
		// Callers must put the "url" extra. Without it, this returns null.
		return getIntent().getStringExtra("url");
	}
}
