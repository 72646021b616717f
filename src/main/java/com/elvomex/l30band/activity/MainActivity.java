/*
 * Hosts a four-tab screen whose tabs are switched by custom footer buttons, with a hidden
 * FragmentTabHost holding each tab's root fragment. Each tab also owns a FragmentStack of
 * fragments pushed on top of its root. The host, the stacks and the footer views are kept in
 * static fields, so fragments can call toNextFragment, popBackStack, onBackListener and
 * setMainFootisVisibilitys directly; these only work after onCreate has filled those fields. The
 * back key closes a popup first, then pops the current tab's stack, and otherwise needs two
 * presses within two seconds to stop the services and kill the process. On startup it also
 * requests runtime permissions, starting the push service once SMS and phone-state access are
 * granted.
 */
package com.elvomex.l30band.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.teltetra.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.bluetooth.BLE40Service;
import com.elvomex.l30band.goals.activity.GoalsActivity;
import com.elvomex.l30band.home.activity.HomePageActivity;
import com.elvomex.l30band.login.activity.WelcomehomeActivity;
import com.elvomex.l30band.reminders.activity.RemindersActivity;
import com.elvomex.l30band.settings.activity.FirmwareUpdateFragment;
import com.elvomex.l30band.settings.activity.SettingsActivity;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.view.utils.FragmentStack;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

	private static final String TAG = MainActivity.class.getSimpleName();

	private DisplayMetrics dm;
	private Configuration config;
	/**
	 * Holds the tab that was current before a footer click; lastItem copies it, and
	 * removeAllTabFragment skips clearing only when lastItem is -1.
	 */
	private int item = -1;
	private int lastItem;

	public static final String TAB_INDEXT = "tabIndex";
	private int[] tabImgArray = new int[] { R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher,
			R.drawable.ic_launcher };
	/**
	 * Each name is both a tab spec tag and the tag used in onBackListener to find a tab's root
	 * fragment, so its order must match fragmentArray and the four footer buttons.
	 */
	public static String[] tabTextArray = new String[] { "Activity", "Goals", "Reminders", "Settings" };
	private Class[] fragmentArray = { HomePageActivity.class, GoalsActivity.class, RemindersActivity.class,
			SettingsActivity.class };
	/**
	 * While true, the back key is passed to the current fragment's listener as (1, 1, empty
	 * Intent) instead of popping or exiting.
	 */
	public static boolean isPopShow = false;
	private static LinearLayout foot_content_ll;
	private static TextView tab1Btn, tab2Btn, tab3Btn, tab4Btn;
	private static ArrayList<TextView> tabBtnList;

	public static TextView tab1_text, tab2_text, tab3_text, tab4_text, tab5_text;
	public static FragmentTabHost mTabHost;
	/**
	 * One stack per tab; index i pairs with tab index i from mTabHost.getCurrentTab().
	 */
	public static ArrayList<FragmentStack> fragmentStackArray;
	/**
	 * 为 true 时在 onResume 中关闭本界面
	 */
	public static boolean isExit = false;
	public static boolean isbreak = false;
	/**
	 * Counts back presses made at a tab root; a background thread resets it to 0 two seconds after
	 * the first press.
	 */
	private int outApp = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Dropping the saved fragment state keeps the support library from restoring old
		// fragments, so the tabs below are always rebuilt from scratch.
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}

		// finish() does not return, so the rest of onCreate still runs and builds the tabs before
		// the activity closes.
		if (L30BandApplication.getInstance().user.getUserId() == null) {
			startActivity(new Intent(this, WelcomehomeActivity.class));
			this.finish();
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Log.e("", "--------------------------------------------------");

		requestPermissions();
		// 开启蓝牙服务
		if (L30BandApplication.getInstance().isSdkVersionGt18()) {
			Intent intent = new Intent(this, BLE40Service.class);
			startService(intent);
		}
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		foot_content_ll = (LinearLayout) findViewById(R.id.ll_bottom_nav);

		Logger.msg(TAG, "    isvisible : " + (foot_content_ll == null));

		tabBtnList = new ArrayList<TextView>();
		tabBtnList.add((TextView) findViewById(R.id.tab1_btn));
		tabBtnList.add((TextView) findViewById(R.id.tab2_btn));
		tabBtnList.add((TextView) findViewById(R.id.tab3_btn));
		tabBtnList.add((TextView) findViewById(R.id.tab4_btn));

		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// The built-in tab strip is hidden; the footer buttons drive switching through
		// setFootBtnSelect.
		mTabHost.getTabWidget().setVisibility(View.GONE);

		fragmentStackArray = new ArrayList<FragmentStack>();
		try {
			// A stack is added for every entry even if its tab is skipped, and each class is
			// instantiated once only to check that it is a BaseFragment.
			for (int i = 0; i < tabTextArray.length; i++) {
				fragmentStackArray.add(new FragmentStack());
				if (fragmentArray[i].newInstance() instanceof BaseFragment) {
					mTabHost.addTab(
							mTabHost.newTabSpec(tabTextArray[i]).setIndicator(new View(this)),
							fragmentArray[i], null);
				}

			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < tabBtnList.size(); i++) {
			tabBtnList.get(i).setOnClickListener(new mOnClickListener());
		}
		// Opens the tab given by the "tabIndex" extra, defaulting to 0; a value outside 0 to 3
		// selects no button and leaves the current tab unchanged.
		setFootBtnSelect(getIntent().getIntExtra(TAB_INDEXT, 0));

		// 固件在升级中变为flase 不在升级
		L30BandApplication.getInstance().isFirmUpdating = false;

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.e("TAG", "-----------onResume1111111");
		// The flag is static and set elsewhere; it is cleared after finishing so later instances
		// are not closed on resume.
		if (isExit) {
			this.finish();
			isExit = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// android 6.0 权限申请
	private void requestPermissions() {
		// Runtime permissions apply from API 23 on. The order matters: onRequestPermissionsResult
		// reads results 0 and 1 as READ_SMS and READ_PHONE_STATE.
		if (Build.VERSION.SDK_INT >= 23) {
			String[] permissions = {
					Manifest.permission.READ_SMS,
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.READ_CALL_LOG,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA,
					Manifest.permission.READ_CONTACTS,
					Manifest.permission.WRITE_CONTACTS,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION
			};
			// 验证是否许可权限
			ActivityCompat.requestPermissions(this, permissions, 1);
		}
	}

	/**
	 * 短信和电话权限都已允许时启动推送服务
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions
			, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.e("TAG", "requestcode=" + requestCode);
		for (int i = 0; i < permissions.length; i++) {
			// A result of 0 is PERMISSION_GRANTED and is logged as allowed; anything else is
			// logged as denied.
			Log.e("TAG", "" + i + ":" + permissions[i] + "=" + (grantResults[i] == 0 ? "允许" : "拒绝"));
		}
		// The request code is not checked; the push service starts only when both the SMS and
		// phone-state entries are granted.
		if (grantResults != null && grantResults.length > 0 && grantResults[0] == 0 && grantResults[1] == 0) {
			Log.e("TAG", "---------------有短信和电话权限!开始启动推送服务...------------------");
			startService(new Intent(MainActivity.this, MyPushMsgService.class));
		} else {
			Log.e("TAG", "没有权限!");
		}
	}

	/** removeAll at all tabhost */
	public void removeAllTabFragment(int position) {

		int size;
		BaseFragment bf;

		if (lastItem != -1) {
			// The size is read once, and each pass removes the current top fragment from both the
			// manager and the stack; for example, a size of 3 gives three separate remove
			// transactions, each added to the back stack.
			size = fragmentStackArray.get(position).getFragmentSize();
			Logger.msg(TAG, "removeAllTabFragment position:" + position + " size :" + size);
			for (int j = 0; j < size; j++) {
				bf = fragmentStackArray.get(position).currentfragment();
				FragmentTransaction ft = fragmentStackArray.get(position).getFragmentManager()
						.beginTransaction();
				ft.remove(bf);
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
				fragmentStackArray.get(position).removeFragment(bf);
				Log.e("", "position==============" + position);
			}
		}

	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first, non-repeated back press is handled here; any other key or repeat goes to
		// the default handling and its result.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			BaseFragment.OnfragmentListener mListener = onBackListener(this);
			if (isPopShow) {
				if (mListener != null) {
					mListener.mListener(1, 1, new Intent());
				}
			} else {
				if (fragmentStackArray.get(mTabHost.getCurrentTab()).getFragmentSize() > 0) {
					popBackStack();
				} else {
					// Example: a press at 0 s sets 1 and shows the toast; a second press at 1.5 s
					// makes 2 and exits; a press at 2.5 s finds the counter reset and starts the
					// cycle again.
					outApp++;
					if (outApp == 1) {
						ToastUtils.showTextToast(this, getResources().getString(R.string.DeterminedToExit), 2000);
						new Thread() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								MainActivity.this.outApp = 0;
							}
						}.start();
					} else if (outApp == 2) {
						// Analytics are told first and both services are stopped before the
						// process is killed, since nothing runs after the kill.
						MobclickAgent.onKillProcess(this);
						Logger.msg(TAG, "kill process ");
						// 关闭蓝牙服务
						if (L30BandApplication.getInstance().isSdkVersionGt18()) {
							Intent intent = new Intent(this, BLE40Service.class);
							stopService(intent);
						}
						// 关闭短信电话服务
						stopService(new Intent(this, MyPushMsgService.class));
						android.os.Process.killProcess(android.os.Process.myPid());
						this.finish();
					}
				}
			}

		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Logger.msg(TAG, " ___________________________MainActityty  onDestory ()  ");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		System.out.println("IS COME ON=====>>" + mTabHost.getCurrentTab() + " requestCode : " + requestCode
				+ " resultCode  : " + resultCode);
		// Forwards the result to the fragment on top of the current tab's stack, or to the tab's
		// root fragment when the stack is empty.
		BaseFragment.OnfragmentListener mListener = onBackListener(this);
		if (mListener != null) {
			mListener.mListener(requestCode, resultCode, intent);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/** fragment跳转下一个fragment */
	public static void toNextFragment(BaseFragment bf, int viewId, Bundle bundle) {
		try {
			// The fragment is pushed onto the current tab's stack, given the bundle, and added
			// into the viewId container with slide animations; commitAllowingStateLoss lets this
			// commit even after state is saved, and any exception is only printed.
			int position = mTabHost.getCurrentTab();
			System.out.println("position=========================" + position);
			FragmentTransaction ft = fragmentStackArray.get(position).getFragmentManager()
					.beginTransaction();
			ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in,
					R.anim.push_right_out);
			fragmentStackArray.get(position).pushfragment(bf);
			if (bundle != null)
				fragmentStackArray.get(position).currentfragment().setArguments(bundle);
			ft.add(viewId, fragmentStackArray.get(position).currentfragment());
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 判断是否到根fragment */
	public static void popBackStack() {
		// Does nothing when the current tab has no pushed fragments, and also while a
		// FirmwareUpdateFragment on top reports an update in progress, so back cannot leave it.
		int position = mTabHost.getCurrentTab();
		System.out.println("关闭的TAB:" + position);
		if (fragmentStackArray.get(position).getFragmentSize() > 0) {
			BaseFragment fragment = fragmentStackArray.get(position).currentfragment();
			if (fragment instanceof FirmwareUpdateFragment) {
				FirmwareUpdateFragment frag = (FirmwareUpdateFragment) fragment;
				if (frag.isUpdate()) {
					return;
				}
			}
			fragmentStackArray.get(position).popfragment(fragment);
		}
	}

	/** 获取stack里的fragment 的接口 */
	public static BaseFragment.OnfragmentListener onBackListener(FragmentActivity fa) {
		BaseFragment.OnfragmentListener mListener = null;
		// With an empty stack the root fragment is found by the tag given in newTabSpec, which is
		// the tab's name; the listener stays null if that fragment is missing.
		if (fragmentStackArray.get(mTabHost.getCurrentTab()).getFragmentSize() == 0) {

			BaseFragment bf = (BaseFragment) fa.getSupportFragmentManager().findFragmentByTag(
					tabTextArray[mTabHost.getCurrentTab()]);
			if (bf != null) {
				mListener = bf.getFragmentListener();
			}

		} else {
			mListener = fragmentStackArray.get(mTabHost.getCurrentTab()).currentfragment()
					.getFragmentListener();

		}

		return mListener;
	}

	/** footbutton click */
	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Tapping the already current tab returns at once; an unknown id keeps the current
			// position.
			int position = mTabHost.getCurrentTab();
			switch (v.getId()) {
			case R.id.tab1_btn:
				if (position != 0) {
					position = 0;
				} else {
					return;
				}
				break;
			case R.id.tab2_btn:
				if (position != 1) {
					position = 1;
				} else {
					return;
				}
				break;
			case R.id.tab3_btn:
				if (position != 2) {
					position = 2;
				} else {
					return;
				}
				break;
			case R.id.tab4_btn:
				if (position != 3) {
					position = 3;
				} else {
					return;
				}
				break;
			default:
				break;
			}
			// The previous tab must be recorded before switching, so that its stack can be cleared
			// once the new tab is current.
			item = mTabHost.getCurrentTab();
			lastItem = item;
			setFootBtnSelect(position);
			// Clears the stack of the tab being left, so returning to it shows its root; for
			// example, leaving tab 2 with two pushed fragments removes both after tab 0 becomes
			// current.
			removeAllTabFragment(lastItem);
		}

	}

	/** 底部导航按钮的选择与切换 */
	public void setFootBtnSelect(int position) {
		// Exactly one button is selected when the position is in range, and only then is the host
		// switched to that tab.
		for (int i = 0; i < tabBtnList.size(); i++) {
			if (i == position) {
				tabBtnList.get(i).setSelected(true);
				mTabHost.setCurrentTab(i);
			} else {
				tabBtnList.get(i).setSelected(false);
			}
		}
	}

	/**
	 * Lets fragments hide or show the footer; it needs onCreate to have set foot_content_ll first.
	 */
	public static void setMainFootisVisibilitys(boolean isVisibility) {
		if (!isVisibility) {
			foot_content_ll.setVisibility(View.GONE);
		} else {
			foot_content_ll.setVisibility(View.VISIBLE);
		}
	}

}
