/*
 * Shown after a device search succeeds. On creation it compares the stored bound firmware version
 * with the server's latest and opens UpdateFirmware if the bound one is older. The buttons branch
 * on the optional "type" extra. Types "2" and "3" go to MainActivity, and any other type first
 * saves the current user's email and password. Most paths broadcast ALL_FINISH instead of
 * finishing only this screen.
 */
package com.elvomex.l30band.login.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.home.activity.UpdateFirmware;

/**
 * 搜索成功界面
 */
public class SearchingSuccessfulActivity extends BaseActivity {
	/**
	 * This is static, so its value is shared across the process. Here it is only ever set to
	 * BIND_OK, and only when type is "2".
	 */
	public static  String BIND_STATUS;
	public static String BIND_OK = "BIND_BAND_OK";
	public static String BIND_ERR = "BIND_BAND_ERR";
	private String TAG = getClass().getName();
	private Button next_btn;
	private TextView title_text;
	private String type;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up_successful);

		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new mOnClickListener());
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(getResourcesString(R.string.ZeWatch));

		// When there are no extras, type stays null and every branch below treats it as the
		// default case.
		Bundle b = getIntent().getExtras();
		if(b != null) {
			type = b.getString("type");
		}
		check();
	}

	private void check() {

		// -1 marks a version that is missing or failed to parse, and the update check treats such
		// a version as unknown.
		double sver = -1;
		double bver = -1;
		String bind_version = L30BandApplication.getInstance().sp.getString("bind.version", "");
		String server_version = L30BandApplication.getInstance().sp.getString("server.firmware.version", "");
		// Both parses share one try. If the server value fails to parse, bver is never parsed and
		// stays -1.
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
		// Example: server "1.5" and bound "1.2" give 1.2 < 1.5, so UpdateFirmware opens. If bound
		// is unset, bver is -1 and nothing opens, even though -1 is less than 1.5.
		if (bver < sver && sver != -1 && bver != -1) {
			Log.e(TAG, "***********************版本小于" + sver);
			Intent intent = new Intent(SearchingSuccessfulActivity.this, UpdateFirmware.class);
			startActivity(intent);
		}
	}

	private class mOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				// For type "2", Back does not call finish() directly. It records BIND_OK and
				// broadcasts ALL_FINISH.
				if(type!=null && type.equals("2")){
					BIND_STATUS =  BIND_OK;
					Intent i = new Intent();
					i.setAction(ALL_FINISH);
					sendBroadcast(i);
				}else {
					finish();
				}
				break;
			case R.id.next_btn:
				if (type != null && type.equals("2")) {
					BIND_STATUS = BIND_OK;
					startActivity(new Intent(SearchingSuccessfulActivity.this, MainActivity.class));
					sendBroadcast(new Intent(ALL_FINISH));
				} else if (type != null && type.equals("3")) {
					startActivity(new Intent(SearchingSuccessfulActivity.this, MainActivity.class));
					sendBroadcast(new Intent(ALL_FINISH));
				}else {
						// The credentials come from the application's current user and are stored
						// in the private "user" preferences, written in two separate commits.
						SharedPreferences sp = getSharedPreferences("user",Context.MODE_PRIVATE);
						sp.edit().putString("email", L30BandApplication.getInstance().user.getEmail()).commit();
						sp.edit().putString("password", L30BandApplication.getInstance().user.getPassWord()).commit();
						String flag =  getIntent().getStringExtra("flag");
						// When a "flag" extra is present, MainActivity is not started. Only
						// ALL_FINISH is broadcast.
						if(flag != null ){
							sendBroadcast(new Intent(ALL_FINISH));
						} else {
							startActivity(new Intent(SearchingSuccessfulActivity.this, MainActivity.class));
							sendBroadcast(new Intent(ALL_FINISH));
						}
				}
				break;
			default:
				break;
			}
		}
	}
}
