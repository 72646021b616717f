/*
 * Shown after a device search fails. On creation it runs the same firmware check as the success
 * screen, opening UpdateFirmware when the stored bound version is older than the server's latest.
 * Both the back area and the set-up button close this screen.
 */
package com.elvomex.l30band.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.home.activity.UpdateFirmware;

/**
 * 搜索失败界面
 */
public class SearchingWrongActivity extends BaseActivity {
	private String TAG = getClass().getName();
	private Button set_up_btn;
	private TextView title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up_failed);
		
		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		set_up_btn = (Button) findViewById(R.id.set_up_btn);
		set_up_btn.setOnClickListener(new mOnClickListener());
		
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(getResourcesString(R.string.ZeWatch));
		check();
	}

	private void check() {
		// -1 stands for a version that is missing or could not be parsed, so the comparison below
		// only acts when both versions are known.
		double sver = -1;
		double bver = -1;
		String bind_version = L30BandApplication.getInstance().sp.getString("bind.version", "");
		String server_version = L30BandApplication.getInstance().sp.getString("server.firmware.version", "");
		// If the server value throws, bver stays -1. For example, server "2.0" with bound "abc"
		// leaves bver at -1, and no update screen opens.
		try {
			if (!"".equals(server_version)) {
				sver = Double.parseDouble(server_version);
			}
			if (!"".equals(bind_version)) {
				bver = Double.parseDouble(bind_version);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "--服务器固件最新版本为:" + server_version);
		Log.e(TAG, "----------------------bver:" + bver);
		// The update screen opens only when both values parsed and the bound one is strictly
		// smaller. For example, server 1.3 with bound 1.3 opens nothing.
		if (bver < sver && sver != -1 && bver != -1) {
			Log.e(TAG, "***********************版本小于" + sver);
			Intent intent = new Intent(SearchingWrongActivity.this, UpdateFirmware.class);
			startActivity(intent);
		}
	}

	private class mOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;
			case R.id.set_up_btn:
				if(getIntent().getStringExtra("flag") != null) {
					finish();
				} else {
					finish();
				}
				break;
			default:
				break;
			}
		}
	}
}
