/*
 * Shows a three-page image guide, then opens WelcomehomeActivity and finishes itself. This happens
 * either when the guide's navigation listener fires or on Back. onStart stores FIRST_INTO as "1"
 * in the app-wide preferences, and WelcomeActivity reads that flag on later launches to skip this
 * guide.
 */
package com.elvomex.l30band.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.teltetra.common.view.utils.ImageBrowseUtils;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.login.activity.WelcomehomeActivity;

/**
 * 导航页面
 */
public class NavigationActivity extends Activity{

	/**
	 * 引导页管理类
	 */
	private ImageBrowseUtils imageBrowseUtils;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The layout is built in code, not inflated. The helper receives it as its container, and
		// the same layout becomes the content view once setData has been given the images.
		LinearLayout ll = new LinearLayout(this);
		imageBrowseUtils = new ImageBrowseUtils(
				getApplication(), ll);
		// One listener serves the whole guide. Each time it fires, the app leaves for
		// WelcomehomeActivity.
		imageBrowseUtils.setNavigationListener(new mOnClickListener());
		imageBrowseUtils.setData("1",new int[] { R.drawable.ic_launcher, 
				R.drawable.ic_launcher,	R.drawable.ic_launcher});
		setContentView(ll);
    }
	
	private class mOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			startActivity(new Intent(NavigationActivity.this, WelcomehomeActivity.class));
			finish();
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event (repeat count 0) navigates, so auto-repeats from a held key do
		// nothing.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			startActivity(new Intent(this, WelcomehomeActivity.class));
			finish();
		}
		return false;
	}
	
	@Override
    protected void onStart() {
        // onStart runs on every return to the foreground, so the flag is rewritten each time.
        // commit() writes it synchronously before the guide is shown.
        super.onStart();
        //向SharedPreferences存入已经到初始化界面
    	SharedPreferences.Editor editor = L30BandApplication.sp.edit();
        editor.putString("FIRST_INTO","1");
        editor.commit();
    }
}
