package com.elvomex.l30band.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.settings.activity.ConnectDevice.SetUpZeActivity1;
import com.elvomex.l30band.utils.CommentUtil;
import com.elvomex.l30band.utils.Constants;

/**
 * 选择要绑定的设备型号
 * The user picks the band model; "isl30b" is always written (true = classic Bluetooth band,
 * false = BLE band) before the setup steps start, and flag is handed on to SetUpZeActivity1.
 */
public class DeviceBindSelectActivity extends BaseActivity {

	/** origin 12: opened from inside the app; 11 after login, 13 after sign-up. */
	private static final int ORIGIN_IN_APP = 12;
	private int origin;
	private String flag = null;

	public static void startActivity(Context context, int origin, String flag) {
		context.startActivity(new Intent(context, DeviceBindSelectActivity.class)
				.putExtra("origin", origin).putExtra("flag", flag));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_bind_select);
		// With no "origin" extra, the screen acts as if opened from inside the app.
		origin = getIntent().getIntExtra("origin", ORIGIN_IN_APP);
		flag = getIntent().getStringExtra("flag");
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(CommentUtil.toUpperCaseFirstOne(getResourcesString(R.string.SETUP)));
		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		findViewById(R.id.band_ble_btn).setOnClickListener(new mOnClickListener());
		findViewById(R.id.band_classic_btn).setOnClickListener(new mOnClickListener());
	}

	private void select(boolean classic) {
		// commit() writes synchronously before SetUpZeActivity1 starts, so the setup steps read
		// the new model.
		L30BandApplication.sp.edit().putBoolean(Constants.ISL30B, classic).commit();
		// This screen is not finished here.
		startActivity(new Intent(this, SetUpZeActivity1.class).putExtra("flag", flag));
	}

	/**
	 * Leaving without a choice: after login or sign-up the account screens are closed and the
	 * app's main screen opens; from inside the app this screen simply closes.
	 */
	private void back() {
		if (origin != ORIGIN_IN_APP) {
			// ALL_FINISH also closes this screen. MainActivity is started after it and is not a
			// BaseActivity, so it stays open.
			sendBroadcast(new Intent(ALL_FINISH));
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				back();
				break;
			case R.id.band_ble_btn:
				select(false);
				break;
			case R.id.band_classic_btn:
				select(true);
				break;
			default:
				break;
			}
		}
	}
}
