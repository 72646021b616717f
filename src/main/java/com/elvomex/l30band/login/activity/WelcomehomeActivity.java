package com.elvomex.l30band.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.utils.GeneralUtils;

/**
 * 欢迎首页：登录 / 注册
 * The splash always lands here. A stored session (user id present and not logged out) goes
 * straight on to MainActivity; otherwise the user picks log in or sign up. The login and sign-up
 * flows close this screen with ALL_FINISH when they reach MainActivity.
 */
public class WelcomehomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L30BandApplication app = L30BandApplication.getInstance();
		// logout_key is checked again because user may still hold a user id in memory after a
		// logout in this process.
		if (!GeneralUtils.isNull(app.user.getUserId())
				&& L30BandApplication.sp.getInt("logout_key", 0) != 1) {
			startActivity(new Intent(this, MainActivity.class));
			// This screen is finished, so Back from MainActivity does not return here.
			finish();
			return;
		}
		setContentView(R.layout.welcome_home);
		findViewById(R.id.login_btn).setOnClickListener(new mOnClickListener());
		findViewById(R.id.signup_btn).setOnClickListener(new mOnClickListener());
	}

	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_btn:
				startActivity(new Intent(WelcomehomeActivity.this, LoginAcitivity.class));
				break;
			case R.id.signup_btn:
				startActivity(new Intent(WelcomehomeActivity.this, SignupAcitivity.class));
				break;
			default:
				break;
			}
		}
	}
}
