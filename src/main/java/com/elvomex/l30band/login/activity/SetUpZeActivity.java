/*
 * First screen of the setup chain. The set-up button opens EnablebluetoothActivity, and the back
 * area finishes this screen. It extends plain Activity instead of BaseActivity, so the title and
 * button text are set as literals, not through getResourcesString.
 */
package com.elvomex.l30band.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvomex.l30band.R;

/**
 * 设置ZeWatch手表页面
 */
public class SetUpZeActivity extends Activity{

	private Button set_up_btn;
	private TextView title_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up);
		
		set_up_btn = (Button) findViewById(R.id.set_up_btn);
		set_up_btn.setOnClickListener(new mOnClickListener());
		set_up_btn.setText("SET  UP  ZeWatch"+"\u00B2");
		
		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("ZeWatch"+"\u00B2");
	}
	
	private class mOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				SetUpZeActivity.this.finish();
				break;
			// This screen stays on the back stack, so Back from the Bluetooth step returns here.
			case R.id.set_up_btn:
				//开启蓝牙
				SetUpZeActivity.this.startActivity(new Intent(SetUpZeActivity.this, 
						EnablebluetoothActivity.class));
				break;
			default:
				break;
			}
		}
	}
}
