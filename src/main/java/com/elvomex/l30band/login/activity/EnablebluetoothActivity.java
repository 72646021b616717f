/*
 * Setup step for turning on Bluetooth. The Next button opens PressZeWatchActivity, and the back
 * area finishes this screen. One listener class dispatches on the clicked view's id.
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
 * 开启蓝牙界面
 */
public class EnablebluetoothActivity extends BaseActivity {

	private Button next_btn;
	private TextView title_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enable_bluetooth);
		
		next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new mOnClickListener());
		
		// This listener keeps no state, so the second instance behaves the same as the first.
		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(getResourcesString(R.string.ZeWatch));
	}
	
	private class mOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;
			case R.id.next_btn:
				//按住ZeWatch2
				EnablebluetoothActivity.this.startActivity(new Intent(EnablebluetoothActivity.this, 
						PressZeWatchActivity.class));
				break;
			default:
				break;
			}
		}
	}
}
