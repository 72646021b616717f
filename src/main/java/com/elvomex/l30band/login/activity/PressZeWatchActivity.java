/*
 * Setup step after the Bluetooth screen. The Next button opens SettingsPhoneActivity4 from the
 * settings package, and the back area finishes this screen. A single click listener dispatches on
 * the view id.
 */
package com.elvomex.l30band.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.R;

/**
 * 按住ZeWatch手表
 */
public class PressZeWatchActivity extends BaseActivity {
	
	private Button next_btn;
	private TextView title_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.press_zewatch_layout);
		
		// Both clickable views share the same dispatching listener class. Any other id reaches the
		// default branch and does nothing.
		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(getResourcesString(R.string.ZeWatch));
		 
		next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new mOnClickListener());
	}
	
	private class mOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;
			case R.id.next_btn:
				//配置手机
				PressZeWatchActivity.this.startActivity(new Intent(PressZeWatchActivity.this, 
						com.elvomex.l30band.settings.activity.ConnectDevice.SettingsPhoneActivity4.class));
				break;
			default:
				break;
			}
		}
	}
}
