/*
 * Splash screen that waits two seconds and then routes on the FIRST_INTO preference. A value of
 * "1" opens WelcomehomeActivity. A missing flag or any other value opens the NavigationActivity
 * guide.
 */
package com.elvomex.l30band.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.login.activity.WelcomehomeActivity;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity {
	private ImageView welcomeimg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		welcomeimg = (ImageView) findViewById(R.id.welcome_img);
		// The delay runs on a separate thread so the main thread stays free to draw the splash
		// layout while it waits.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					String sign = L30BandApplication.sp.getString("FIRST_INTO",null);
					if(sign!=null && sign.equals("1")){
						startActivity(new Intent(WelcomeActivity.this,WelcomehomeActivity.class));
					}else{
						startActivity(new Intent(WelcomeActivity.this,NavigationActivity.class));
					}
					// The splash screen is finished in both branches, so Back from the next screen
					// does not return to it.
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Returning false leaves every key-up event unhandled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
}
