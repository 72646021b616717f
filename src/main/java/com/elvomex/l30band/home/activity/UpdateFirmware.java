package com.elvomex.l30band.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;

/**
 * 固件升级提示（经典蓝牙手环）
 * Opened when the bound classic band runs older firmware than the server offers. Like the
 * "Firmware upgrade required" prompts elsewhere, Download now opens the firmware page and either
 * choice stores "isshow" = "0" so the home page does not ask again.
 */
public class UpdateFirmware extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_firmware);
		((TextView) findViewById(R.id.title_text)).setText(getResourcesString(R.string.update_title));
		((TextView) findViewById(R.id.tip_text)).setText(getResourcesString(R.string.Firmware_upgrade_required));
		Button download_btn = (Button) findViewById(R.id.download_btn);
		download_btn.setText(getResourcesString(R.string.Download_now));
		download_btn.setOnClickListener(this);
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		// This is the platform's own Cancel string.
		cancel_btn.setText(getResourcesString(android.R.string.cancel));
		cancel_btn.setOnClickListener(this);
		findViewById(R.id.rl_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download_btn:
			// Stored before leaving, so the home page sees "0" once this screen closes.
			L30BandApplication.sp.edit().putString("isshow", "0").commit();
			startActivity(new Intent(this, WebViewActivity.class));
			finish();
			break;
		case R.id.cancel_btn:
			L30BandApplication.sp.edit().putString("isshow", "0").commit();
			finish();
			break;
		// The back arrow leaves "isshow" as it was, so the prompt can come again.
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
		}
	}
}
