/*
 * Shows six notification switches for a paired band and keeps their values in static fields that
 * are mirrored to SharedPreferences. isBlutootch4() picks one of two ways to talk to the band. On
 * the BLE path, inherited service callbacks feed sendData and parseData; on the classic path, a
 * broadcast receiver parses replies while DeviceStatus resends requests and SetNotifcat writes
 * settings. Both paths share SENG_TYPE as a small state machine: the device ID is checked, then
 * the firmware version is read, then the band's switch states are loaded and saved. Toggling a box
 * sets its static value and writes the whole switch set, or starts a scan or connection when no
 * link is up.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.BleBaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BLE40Service;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.home.activity.WebViewActivity;
import com.elvomex.l30band.model.UserSet;
import com.elvomex.l30band.utils.CheckIsUpdateUtil;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.util.List;

public class NotificationsActivity extends BleBaseFragment {
	private View view;
	private TextView title_text;
	private RelativeLayout bg_rl;

	private CheckBox anti_btn;
	private CheckBox sms_btn;
	private CheckBox missed_btn;
	private CheckBox email_btn;
	private CheckBox schedule_btn;
	private CheckBox social_btn;

	/**
	 * Switch values shared by the UI, the reply parsers and both writers; 1 means on and 0 off,
	 * and being static they outlive any one instance of this fragment. brightness and Remind_mode
	 * have no checkbox but are passed in every switch write.
	 */
	public static int lost = 1;
	public static int sms = 1;
	public static int phone = 1;
	public static int email = 1;
	public static int schedule = 1;
	public static int social = 1;
	public static int brightness = 0;
	private static int Remind_mode = 0;

	private BlueBroadcastReceiver blueBR;
	/**
	 * Current step of the request chain, one of the codes below, or -1 when nothing is pending;
	 * sendData, DeviceStatus and both reply parsers branch on it, and bleGattDissConnected
	 * reconnects only while it is not -1.
	 */
	private int SENG_TYPE;
	/**
	 * Request codes stored in SENG_TYPE: GET_DEVICE_ID, GET_MSG and GET_SWITCH_STATUS run in that
	 * order, and SET_SWITCH writes the switches.
	 */
	private int GET_DEVICE_ID = 1;
	private int GET_SWITCH_STATUS = 2;
	private int SET_DEVICE_SWITCH = 3;
	private int GET_MSG = 4;
	private int SET_SWITCH = 5;

	private FragmentManager fm;
	private FragmentTransaction ft;
	/**
	 * Newest worker threads of the classic path; before a new one starts, the previous one is
	 * flagged to stop.
	 */
	private DeviceStatus mThread;
	private SetNotifcat setThread;
	private static final String TAG = "NotificationsActivity";
	/**
	 * Set as "major.minor" from the GET_MSG reply and passed to the update check after a confirmed
	 * switch write on the classic path.
	 */
	private String mCurrentFirmwareVersion;
	/**
	 * Request code for the notification access screen; both onActivityResult and
	 * mOnfragmentListener start the Bluetooth search when it returns.
	 */
	private static final int ENABLE_NOTI = 0x1a20;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Activity results forwarded through this listener are handled in mOnfragmentListener,
		// which decodes the request code before comparing it.
		setFragmentListener(new mOnfragmentListener());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "requestcode,resultcode:"+requestCode+","+resultCode);
		// Returning from the notification access screen continues to the classic Bluetooth search,
		// whatever the result code.
		if(requestCode == ENABLE_NOTI){
			searchBluetooth();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		// Hands this fragment's manager to entry 3 of MainActivity.fragmentStackArray.
		MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached, so checkbox setup and the settings launch run only on the
		// first call.
		if (view == null) {
			view = inflater.inflate(R.layout.notifications, null);
			title_text = (TextView) view.findViewById(R.id.title_text);
			title_text.setText(getResourcesString(R.string.Notifications));

			bg_rl = (RelativeLayout) view.findViewById(R.id.bg_rl);
			bg_rl.setOnClickListener(new mOnClickListener());

			view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
			init();
			
			// 打开通知使用权设置页面，没有该页面则直接搜索蓝牙
			Intent test = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
			// queryIntentActivities checks that some activity handles the action, because starting
			// an intent that resolves to nothing throws ActivityNotFoundException.
			List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(test,PackageManager.MATCH_DEFAULT_ONLY);
			if (list.size() > 0)
				startActivityForResult(test, ENABLE_NOTI);
			else 
				searchBluetooth();
		} else {
			// On a later call the cached view may still belong to its old container; a view that
			// has a parent cannot be added again, so it is detached before being returned.
			ViewGroup viewgroup = (ViewGroup) view.getParent();
			if (viewgroup != null)
				viewgroup.removeView(view);
		}
		return view;
	}

	// 发送数据
	private void sendData() {
		// Writes the request matching SENG_TYPE over the BLE service; -1 or any unknown code only
		// closes the progress dialog, which ends the chain.
		if (SENG_TYPE == GET_DEVICE_ID) {
			// 获取设备ID
			WriteData.writeDeviceMsg(1, mBle40Service);
		} else if (SENG_TYPE == GET_MSG) {
			// 获取设备版本
			WriteData.writeDeviceMsg(3, mBle40Service);
		} else if (SENG_TYPE == GET_SWITCH_STATUS) {
			// 获取设备开关 信息
			WriteData.writeGetDeviceSwitch(mBle40Service);
		} else if (SENG_TYPE == SET_DEVICE_SWITCH) {
			// 设置设备开关屏蔽 信息
			WriteData.writeDeviceSet(1, 1, 1, 1, 1, mBle40Service);
		} else if (SENG_TYPE == SET_SWITCH) {
			// Sends the full switch set together with brightness and reminder mode, so toggling
			// one box rewrites every value on the band.
			WriteData.writeEditeOpenClose(brightness, lost, Remind_mode, sms, phone, email, schedule, social,
					mBle40Service);
		} else {
			dismissDialog();
		}
	}

	// 解析返回数据
	private void parseData(Intent intent) {
		// Replies arrive as a byte array extra, and bytes 2 to 4 select the reply kind. The order
		// of the checks below matters, because the GET_MSG branch matches on SENG_TYPE rather than
		// on the bytes.
		final byte[] data = intent.getByteArrayExtra("cn.l30b.appscomm.pedometer.service.EXTRA_DATA");
		Logger.msg(TAG, "recv data:" + MathUtils.bytesToHexString(data));

		try {
			// An ID reply carries the product ID as one char per byte, from index 3 up to but not
			// including the last byte; for example, an 8-byte reply yields four characters from
			// indexes 3 to 6.
			if (data[2] == 4) {// 校验产品id getMsg方式
				String str = "";
				for (int i = 0 + 3; i < data.length - 1; i++) {
					str += (char) data[i];
				}

				Log.e("设备类型", "产品ID:" + str);
				// Only a band whose ID equals the stored device ID goes on to the version read;
				// otherwise the chain stops and the boxes are restored from preferences.
				if (str.equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
					// 产品 匹配 同步version
					SENG_TYPE = GET_MSG;
					sendData();
				} else {
					dismissDialog();
					SENG_TYPE = -1;
					refreshChecked();
					ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Failed));
				}
			} else if (SENG_TYPE == GET_MSG) {// 获取硬件版本，进行同步
				// Both version bytes are read unsigned, so bytes 0x01 and 0x0A give the version
				// "1.10".
				int s1 = (data[3] & 0xFF);
				int s2 = (data[4] & 0xFF);
				Log.e("", "--s1:" + s1 + "|s2:" + s2);
				String version = s1 + "." + s2;
				mCurrentFirmwareVersion = version;
				SENG_TYPE = GET_SWITCH_STATUS;
				sendData();
				Logger.msg("设备 getMsg:" + version);
			} else if (data[2] == 0x18 && data.length == 12) {// default 同步数据
				SENG_TYPE = -1;
				brightness = data[3] & 0xFF;
				lost = data[4] & 0xFF;
				Remind_mode = data[5] & 0xFF;
				sms = data[6] & 0xFF;
				phone = data[7] & 0xFF;

				if (data.length == 12) {
					email = data[8];
					schedule = data[9];
					social = data[10];
				} else {
					email = 1;
					schedule = 1;
					social = 1;
				}
				saveNotification();
				dismissDialog();
				ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
				Logger.msg("-1");
			} else if (data[3] == 0x51 && data[4] == 0x00) {
				saveNotification();
				int isEnablesocial = L30BandApplication.getInstance().sp.getInt("notice_social", 1);
				Log.i(TAG, "isEnablesocial : " + isEnablesocial);
				SENG_TYPE = -1;

				dismissDialog();
				ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
				if (email == 1 || social == 1) {
					Log.d("", "--开始设置setAccessibility--2");
				}
				Logger.msg("0");
			} else if (data[3] == 0x57 && data[4] == 0x00) {
				// The other recognized replies, including 0xB1, which Java reads as -79 because
				// bytes are signed, only close the dialog and end the chain, as does any
				// unrecognized reply.
				Logger.msg("1");
				dismissDialog();
				SENG_TYPE = -1;
			} else if (data[3] == -79 && data[4] == 0x00) {
				Logger.msg("2");
				dismissDialog();
				SENG_TYPE = -1;
			} else if (data[3] == 0x56 && data[4] == 0x00) {
				Logger.msg("3");
				dismissDialog();
				SENG_TYPE = -1;
			} else {
				Logger.msg("4");
				dismissDialog();
				SENG_TYPE = -1;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// A reply shorter than the indexes read above lands here, as does any other failure;
			// the chain ends and the boxes fall back to the saved values, so the UI does not show
			// a state that was never sent.
			SENG_TYPE = -1;
			dismissDialog();
			refreshChecked();
			ToastUtils.showTextToast(mContext, getResourcesString(R.string.Failed));
			e.printStackTrace();
		} catch (Exception e) {
			SENG_TYPE = -1;
			dismissDialog();
			refreshChecked();
			ToastUtils.showTextToast(mContext, getResourcesString(R.string.Failed));
			e.printStackTrace();
		}
	}

	@Override
	public void bleDisCovered(Intent intent) {
		// Resets the reconnect counter once services are found and sends the pending request; this
		// is how a SET_SWITCH or GET_DEVICE_ID queued before scanBLE gets written.
		mCurrentConnectCount = 1;
		sendData();
	}

	@Override
	public void bleGattConnected(Intent intent) {
	}

	@Override
	public void bleGattServiceTimeOut(Intent intent) {
		// Resends on each of the first three timeouts; the fourth closes the BLE link and resets
		// the counter.
		mCurrentRepeatSendCount = mCurrentRepeatSendCount + 1;
		if (mCurrentRepeatSendCount <= 3) {
			sendData();
		} else {
			dismissDialog();
			mBle40Service.real_close();
			mCurrentRepeatSendCount = 0;
		}
	}

	@Override
	public void bleGattDissConnected(Intent intent) {
		// Reconnects only while Bluetooth is on and a request is pending. Starting from 1, as set
		// on discovery, counts 2 to 4 reconnect and the next disconnect gives up and resets to 1.
		if (BluetoothUtils.getBluetoothAdapter().isEnabled()) {
			if (SENG_TYPE != -1) {
				mCurrentConnectCount = mCurrentConnectCount + 1;
				if (mCurrentConnectCount <= 4) {
					// 重连
					blue40Connect(l30apApplication.macDeviceAddress);
				} else {
					mCurrentConnectCount = 1;
					dismissDialog();
				}
			} else {
				mCurrentConnectCount = 1;
				dismissDialog();
			}
		} else {
			mCurrentConnectCount = 1;
			dismissDialog();
		}
	}

	@Override
	public void bleDataAvailable(Intent intent) {
		parseData(intent);
	}

	@Override
	public void onServiceConncted() {
		// Runs once the service is bound, and starts the ID check only when a device is bound and
		// its ID is known; without a live connection it scans, and bleDisCovered sends the request
		// later.
		if (isShowDeviceBind || isBindBlue()) {
			if (!TextUtils.isEmpty(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
				SENG_TYPE = GET_DEVICE_ID;
				if (BLE40Service.isConnected && mBle40Service != null) {
					showDialog();
					sendData();
				} else {
					scanBLE(true);
				}
			}
		}
	}

	// 经典蓝牙广播接收器
	private class BlueBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast is ignored while MyPushMsgService.sendOrderIndex is -1 or greater.
			if (MyPushMsgService.sendOrderIndex >= -1)
				return;

			if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {
				Bundle bu = intent.getExtras();
				String address = bu.getString("address");
				Log.e("", "连接成功===" + address);

				// A new classic connection starts the ID, version and switch-status chain through
				// the resend thread.
				SENG_TYPE = GET_DEVICE_ID;
				mThreadStrat();
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {
				Bundle bu = intent.getExtras();
				final byte[] data = bu.getByteArray("data");
				Logger.msg(TAG, "rec data: " + data + "   " + MathUtils.bytesToHexString(data));

				// Any data reply stops the DeviceStatus resend loop before parsing, so each
				// request is resent only until some answer arrives.
				if (mThread != null)
					mThread.istimeOut = true;
				dismissDialog();

				// Uses the same reply layout and check order as parseData, but each next step
				// starts through mThreadStrat, and a failed ID check also shuts the classic client
				// down.
				if (data[2] == 4) {// 校验产品id getMsg方式
					String str = "";
					for (int i = 0 + 3; i < data.length - 1; i++) {
						str += (char) data[i];
					}

					Log.e("设备类型", "产品ID:" + str);
					if (str.equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
						// 产品 匹配 同步version
						SENG_TYPE = GET_MSG;
						mThreadStrat();
					} else {
						SENG_TYPE = -1;
						mThread.istimeOut = true;
						BluetoothUtils.getInstance(getActivity()).shutdownClient();
						refreshChecked();
						ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Failed));
					}
				} else if (SENG_TYPE == GET_MSG) {
					// 获取硬件版本，进行同步
					int s1 = (data[3] & 0xFF);
					int s2 = (data[4] & 0xFF);
					Log.e("", "--s1:" + s1 + "|s2:" + s2);
					String version = s1 + "." + s2;
					mCurrentFirmwareVersion = version;
					SENG_TYPE = GET_SWITCH_STATUS;
					mThreadStrat();

					Logger.msg("设备 getMsg:" + version);
				} else if (data[2] == 0x18 && data.length == 12) {// default 同步数据
					SENG_TYPE = -1;
					mThread.istimeOut = true;
					brightness = data[3] & 0xFF;
					lost = data[4] & 0xFF;
					Remind_mode = data[5] & 0xFF;
					sms = data[6] & 0xFF;
					phone = data[7] & 0xFF;

					if (data.length == 12) {
						email = data[8];
						schedule = data[9];
						social = data[10];
					} else {
						email = 1;
						schedule = 1;
						social = 1;
					}
					saveNotification();
					dismissDialog();
					ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
					Logger.msg("-1");
				} else if (data[3] == 0x51 && data[4] == 0x00) {
					// After a confirmed write, the SetNotifcat flag is raised and the firmware
					// version read earlier is checked for an update.
					saveNotification();
					int isEnablesocial = L30BandApplication.getInstance().sp.getInt("notice_social", 1);
					Log.i(TAG, "---isEnablesocial : " + isEnablesocial);
					dismissDialog();
					if (setThread != null)
						setThread.isStop = true;

					ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
					if (email == 1 || social == 1) {
						Log.d("", "--开始设置setAccessibility--2");

					}
					checkUpdate();
					Logger.msg("0");

				} else if (data[3] == 0x57 && data[4] == 0x00) {
					// These replies are only logged; unlike in parseData, SENG_TYPE and the dialog
					// are left as they were.
					Logger.msg("1");
				} else if (data[3] == -79 && data[4] == 0x00) {
					Logger.msg("2");
				} else if (data[3] == 0x56 && data[4] == 0x00) {
					Logger.msg("3");
				} else {
					Logger.msg("4");
					if (setThread != null)
						setThread.isStop = true;
					dismissDialog();
				}
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DISCONECT)) {
				// DeviceStatus also sends this broadcast after five unanswered requests, so the
				// user sees the failure and the boxes return to their saved values.
				Log.e("", "断开连接===");
				dismissDialog();
				refreshChecked();
				ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Failed));
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_ERROW)) {
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_STARTCONNECT)) {
				Bundle bu = intent.getExtras();
				String address = bu.getString("address");
				Log.e("", "开始连接=====" + address);

			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_ERROW)) {
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_OK)) {
			} else if (intent.getAction().equals("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED")) {
				Log.e("", "------------------蓝牙断开---------------------------------------");
				dismissDialog();
			} else if (intent.getAction().equals("android.bluetooth.device.action.ACL_CONNECTED")) {
				Log.e("", "11111111111111111111111111111111111");
			} else if (intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
				Log.e("", "2222222222222222222222222222222222222");
			} else if (intent.getAction().equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
				Log.e("", "333333333333333333333333333333333333");
			}
		}

		/**
		 * Checks mCurrentFirmwareVersion through CheckIsUpdateUtil; confirming opens
		 * WebViewActivity, while declining or having no update does nothing.
		 */
		private void checkUpdate() {
			CheckIsUpdateUtil.checkVersion(getActivity(), mCurrentFirmwareVersion, new CheckIsUpdateUtil.UpdateCallBack() {
				@Override
				public void onUnUpdate() {
				}

				@Override
				public void onOk() {
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					getActivity().startActivity(intent);
				}

				@Override
				public void onCancel() {
				}
			});
		}
	}

	/**
	 * Binds the checkboxes, loads the switches from preferences (default 1, on) and brightness and
	 * ring mode from the stored UserSet, then ticks the boxes.
	 */
	private void init() {
		anti_btn = (CheckBox) view.findViewById(R.id.anti_btn);
		sms_btn = (CheckBox) view.findViewById(R.id.sms_btn);
		missed_btn = (CheckBox) view.findViewById(R.id.missed_btn);
		email_btn = (CheckBox) view.findViewById(R.id.email_btn);
		schedule_btn = (CheckBox) view.findViewById(R.id.schedule_btn);
		social_btn = (CheckBox) view.findViewById(R.id.social_btn);

		lost = L30BandApplication.getInstance().sp.getInt("anti_lost", 1);
		sms = L30BandApplication.getInstance().sp.getInt("sms", 1);
		phone = L30BandApplication.getInstance().sp.getInt("missed_call", 1);
		email = L30BandApplication.getInstance().sp.getInt("notice_email", 1);
		schedule = L30BandApplication.getInstance().sp.getInt("notice_schedule", 1);
		social = L30BandApplication.getInstance().sp.getInt("notice_social", 1);
		UserSet u = SQLService.queryUserSet(L30BandApplication.getInstance().user.getUserId());
		if (u != null) {
			brightness = u.getBrightness();
			Remind_mode = u.getRing_mode();
		}
		// Boxes are only ticked here, never unticked, so a value of 0 relies on the box's initial
		// unchecked state.
		if (lost == 1)
			anti_btn.setChecked(true);
		if (sms == 1)
			sms_btn.setChecked(true);
		if (phone == 1)
			missed_btn.setChecked(true);
		if (email == 1)
			email_btn.setChecked(true);
		if (schedule == 1)
			schedule_btn.setChecked(true);
		if (social == 1)
			social_btn.setChecked(true);
		if (email == 1 || social == 1) {
			Log.d("", "--开始设置setAccessibility--1");
		}

		// Listeners are attached after the initial setChecked calls, because CompoundButton
		// notifies its listener on each state change and the restored state would otherwise be
		// sent to the band.
		anti_btn.setOnCheckedChangeListener(new mOnChencListener());
		missed_btn.setOnCheckedChangeListener(new mOnChencListener());
		sms_btn.setOnCheckedChangeListener(new mOnChencListener());
		email_btn.setOnCheckedChangeListener(new mOnChencListener());
		schedule_btn.setOnCheckedChangeListener(new mOnChencListener());
		social_btn.setOnCheckedChangeListener(new mOnChencListener());
	}

	/**
	 * Drops unsent in-memory changes by reloading the six switches from preferences and resetting
	 * the boxes; it runs after a failed exchange. Brightness and ring mode are not reloaded.
	 */
	private void refreshChecked() {
		lost = L30BandApplication.getInstance().sp.getInt("anti_lost", 1);
		sms = L30BandApplication.getInstance().sp.getInt("sms", 1);
		phone = L30BandApplication.getInstance().sp.getInt("missed_call", 1);
		email = L30BandApplication.getInstance().sp.getInt("notice_email", 1);
		schedule = L30BandApplication.getInstance().sp.getInt("notice_schedule", 1);
		social = L30BandApplication.getInstance().sp.getInt("notice_social", 1);

		anti_btn.setChecked(lost == 0 ? false : true);
		sms_btn.setChecked(sms == 0 ? false : true);
		missed_btn.setChecked(phone == 0 ? false : true);
		email_btn.setChecked(email == 0 ? false : true);
		schedule_btn.setChecked(schedule == 0 ? false : true);
		social_btn.setChecked(social == 0 ? false : true);
	}

	/**
	 * Stores the six switches, each with its own commit, then mirrors them on the boxes; any
	 * nonzero value counts as checked.
	 */
	private void saveNotification() {
		L30BandApplication.getInstance().sp.edit().putInt("anti_lost", lost).commit();
		L30BandApplication.getInstance().sp.edit().putInt("sms", sms).commit();
		L30BandApplication.getInstance().sp.edit().putInt("missed_call", phone).commit();
		L30BandApplication.getInstance().sp.edit().putInt("notice_email", email).commit();
		L30BandApplication.getInstance().sp.edit().putInt("notice_schedule", schedule).commit();
		L30BandApplication.getInstance().sp.edit().putInt("notice_social", social).commit();

		anti_btn.setChecked(lost == 0 ? false : true);
		sms_btn.setChecked(sms == 0 ? false : true);
		missed_btn.setChecked(phone == 0 ? false : true);
		email_btn.setChecked(email == 0 ? false : true);
		schedule_btn.setChecked(schedule == 0 ? false : true);
		social_btn.setChecked(social == 0 ? false : true);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("", "-----------------注册广播------------");
		// The transport is chosen on each resume: BLE binds the service whose callbacks drive this
		// fragment, while classic Bluetooth registers the receiver that onPause unregisters.
		if (L30BandApplication.getInstance().isBlutootch4()) {
			bindLeService();
		} else {
			// 初始化蓝牙广播接收器
			blueBR = new BlueBroadcastReceiver();
			// 注册接收器
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothUtils.BLUETOOTH_CONNECT);
			intentFilter.addAction(BluetoothUtils.BLUETOOTH_DATA);
			intentFilter.addAction(BluetoothUtils.BLUETOOTH_DISCONECT);
			intentFilter.addAction(BluetoothUtils.BLUETOOTH_ERROW);
			intentFilter.addAction(BluetoothUtils.BLUETOOTH_STARTCONNECT);
			intentFilter.addAction(BluetoothUtils.BLUETOOTH_WRITE_ERROW);
			intentFilter.addAction(BluetoothUtils.BLUETOOTH_WRITE_OK);

			getActivity().registerReceiver(blueBR, intentFilter);

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e("", "-----------------注销 广播------------");
		// Mirrors onResume; on the classic path both workers are also flagged to stop, so the
		// resend loop ends after the screen is left.
		if (L30BandApplication.getInstance().isBlutootch4()) {
			unbindService();
		} else {
			getActivity().unregisterReceiver(blueBR);
			if (mThread != null)
				mThread.istimeOut = true;
			if (setThread != null)
				setThread.isStop = true;
		}
	}


	private class mOnfragmentListener implements BaseFragment.OnfragmentListener {
		@Override
		public void mListener(Object... object) {
			if (object.length > 0) {
				// The first argument carries the request code offset by 0x10000, so 0x11A20
				// becomes ENABLE_NOTI (0x1A20); the second is the result code and the third the
				// result intent.
				int requestCode = (Integer) object[0] - 0x10000;
				int resultCode = (int) object[1];
				Intent data = (Intent) object[2];
				
				if(requestCode == ENABLE_NOTI){
					Log.d(TAG, "now search BT...");
					searchBluetooth();
				}else if (resultCode == -1) {
					searchBluetooth();
				}
				
			}
		}
	}

	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only the back row is handled; it pops MainActivity's back stack.
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;
			}
		}
	}

	private class mOnChencListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Log.d(TAG, "on checked.." + isChecked);
			// With no bound band, or with Bluetooth off, the box is flipped back so it keeps
			// showing the last sent state.
			if (!isBindBlue()) {
				((CheckBox) buttonView).setChecked(!isChecked);
			} else if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
				ToastUtils.showTextToast(mContext, getResourcesString(R.string.EnableBluetooth));
				((CheckBox) buttonView).setChecked(!isChecked);
			} else {
				// Each case sets one static switch, then writes the whole set: over BLE at once if
				// connected or after bleDisCovered otherwise, and over classic Bluetooth through
				// setNot if connected or by starting a connection otherwise.
				switch (buttonView.getId()) {
				case R.id.anti_btn:
					if (isChecked)
						lost = 1;
					else
						lost = 0;
					if (L30BandApplication.getInstance().isBlutootch4()) {
						Logger.msg(TAG, "使用蓝牙4.0进行通信  _____");
						if (BLE40Service.isConnected && mBle40Service != null) {
							showDialog();
							SENG_TYPE = SET_SWITCH;
							sendData();
						} else {
							// SENG_TYPE is set before scanning so that bleDisCovered sends the new
							// switch set once the band is found.
							SENG_TYPE = SET_SWITCH;
							scanBLE(true);
						}
					} else {
						if (BluetoothUtils.isConnect) {
							setNot();
						} else {
							searchBluetooth();
						}
					}

					break;

				case R.id.sms_btn:
					if (isChecked)
						sms = 1;
					else
						sms = 0;
					if (L30BandApplication.getInstance().isBlutootch4()) {
						Logger.msg(TAG, "使用蓝牙4.0进行通信  _____");
						if (BLE40Service.isConnected && mBle40Service != null) {
							showDialog();
							SENG_TYPE = SET_SWITCH;
							sendData();
						} else {
							SENG_TYPE = SET_SWITCH;
							scanBLE(true);
						}
					} else {
						if (BluetoothUtils.isConnect) {
							setNot();
						} else {
							searchBluetooth();
						}
					}
					break;

				case R.id.missed_btn:
					if (isChecked)
						phone = 1;
					else
						phone = 0;
					if (L30BandApplication.getInstance().isBlutootch4()) {
						Logger.msg(TAG, "使用蓝牙4.0进行通信  _____");
						if (BLE40Service.isConnected && mBle40Service != null) {
							dismissDialog();
							SENG_TYPE = SET_SWITCH;
							sendData();
						} else {
							SENG_TYPE = SET_SWITCH;
							scanBLE(true);
						}
					} else {
						if (BluetoothUtils.isConnect) {
							setNot();
						} else {
							searchBluetooth();
						}
					}
					break;

				case R.id.email_btn:
					if (isChecked)
						email = 1;
					else
						email = 0;
					if (L30BandApplication.getInstance().isBlutootch4()) {
						Logger.msg(TAG, "使用蓝牙4.0进行通信  _____");
						if (BLE40Service.isConnected && mBle40Service != null) {
							showDialog();
							SENG_TYPE = SET_SWITCH;
							sendData();
						} else {
							SENG_TYPE = SET_SWITCH;
							scanBLE(true);
						}
					} else {
						if (BluetoothUtils.isConnect) {
							setNot();
						} else {
							searchBluetooth();
						}
					}
					break;

				case R.id.schedule_btn:
					if (isChecked)
						schedule = 1;
					else
						schedule = 0;

					if (L30BandApplication.getInstance().isBlutootch4()) {
						Logger.msg(TAG, "使用蓝牙4.0进行通信  _____");
						if (BLE40Service.isConnected && mBle40Service != null) {
							showDialog();
							SENG_TYPE = SET_SWITCH;
							sendData();
						} else {
							SENG_TYPE = SET_SWITCH;
							scanBLE(true);
						}
					} else {
						if (BluetoothUtils.isConnect) {
							setNot();
						} else {
							searchBluetooth();
						}
					}
					break;

				case R.id.social_btn:
					if (isChecked)
						social = 1;
					else
						social = 0;
					Log.d(TAG, "social_btn:" + isChecked);

					if (L30BandApplication.getInstance().isBlutootch4()) {
						Logger.msg(TAG, "使用蓝牙4.0进行通信  _____");
						if (BLE40Service.isConnected && mBle40Service != null) {
							showDialog();
							SENG_TYPE = SET_SWITCH;
							sendData();
						} else {
							SENG_TYPE = SET_SWITCH;
							scanBLE(true);
						}
					} else {
						Log.i(TAG, "不使用4.0通信,isConnect:" + BluetoothUtils.isConnect);
						if (BluetoothUtils.isConnect) {
							setNot();
						} else {
							searchBluetooth();
						}
					}
					break;
				}
			}
		}
	}

	private void setAccessibility() {

	}

	/**
	 * Flags any previous writer and starts a new one, which writes the current static switches
	 * once.
	 */
	private void setNot() {
		if (setThread != null)
			setThread.isStop = true;
		setThread = new SetNotifcat();
		setThread.start();
	}

	// 经典蓝牙：未开启则请求开启，否则连接设备
	private void searchBluetooth() {
		// Only the classic path searches; with BLE this does nothing. A disabled adapter leads to
		// the system enable request with request code 1 instead of a connection attempt.
		if (!L30BandApplication.getInstance().isBlutootch4()) {
			if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
				Intent enableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
				startActivityForResult(enableIntent, 1);
			} else {
				showDialog();
				connectDevice();
			}
		}
	}

	// 连接设备
	private void connectDevice() {
		// With a live link the ID check starts at once; otherwise the BLUETOOTH_CONNECT broadcast
		// that follows startConnect starts it.
		if (BluetoothUtils.isConnect) {
			SENG_TYPE = GET_DEVICE_ID;
			mThreadStrat();
		} else {
			BluetoothUtils b = BluetoothUtils.getInstance(getActivity());
			// The band's address is looked up under two spellings of its name, mixed case first;
			// if neither is known the attempt fails and the boxes are restored.
			if (b.getDeviceAddress("ZeWatch2") == null) {
				b.getBlueDevice(b.getDeviceAddress("ZEWATCH2"));
			} else {
				b.getBlueDevice(b.getDeviceAddress("ZeWatch2"));
			}

			if (b.getDeviceAddress("ZeWatch2") == null && b.getDeviceAddress("ZEWATCH2") == null) {
				dismissDialog();
				refreshChecked();
				ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Failed));
			} else {
				b.startConnect();
			}
		}
	}

	// 启动发送线程
	private void mThreadStrat() {
		Log.e("", "---------------启动线程---------------------");
		// The previous thread stops when it next checks istimeOut, after its current two-second
		// sleep.
		if (mThread != null)
			mThread.istimeOut = true;
		mThread = new DeviceStatus();
		mThread.start();
	}

	private class SetNotifcat extends Thread {
		public boolean isStop = false;

		@Override
		public void run() {
			// Writes once over the classic link, then waits two seconds before marking itself
			// done; isStop prevents the write only if it is set before the thread runs.
			super.run();
			if (!isStop) {
				if (!isStop) {
					Log.i(TAG, "发送通知...");
					WriteData.writeEditeOpenClose(brightness, lost, Remind_mode, sms, phone, email, schedule, social);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isStop = true;
				}
			}
		}
	}

	/**
	 * Sends the request for the current SENG_TYPE every 2 seconds until a reply marks the thread
	 * timed out; after five unanswered requests it disconnects.
	 */
	private class DeviceStatus extends Thread {
		/**
		 * Set by any data reply, by a newer thread, by onPause, or here after the fifth unanswered
		 * request, to end the loop.
		 */
		boolean istimeOut = false;
		/**
		 * Counts requests sent without a reply; writes go out at counts 0 to 4, two seconds apart,
		 * so the disconnect comes about ten seconds after the start.
		 */
		int failure = 0;

		@Override
		public void run() {
			super.run();
			while (!istimeOut) {
				if (!istimeOut) {
					if (failure == 5) {
						// 断开连接
						BluetoothUtils.getInstance(getActivity()).shutdownClient();
						// The broadcast reaches this fragment's own receiver, which shows the
						// failure and restores the boxes.
						getActivity().sendBroadcast(new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
						istimeOut = true;
					} else {
						// A code with no write here, such as SET_SWITCH or -1, still advances the
						// failure count and waits.
						if (SENG_TYPE == GET_DEVICE_ID) {
							// 获取设备ID
							WriteData.writeDeviceMsg(1);
						} else if (SENG_TYPE == GET_MSG) {
							// 获取设备版本
							WriteData.writeDeviceMsg(3);
						} else if (SENG_TYPE == GET_SWITCH_STATUS) {
							// 获取设备开关 信息
							WriteData.writeGetDeviceSwitch();
						} else if (SENG_TYPE == SET_DEVICE_SWITCH) {
							// 设置设备开关屏蔽 信息
							WriteData.writeDeviceSet(1, 1, 1, 1, 1);
						}
						failure = failure + 1;
						try {
							Thread.sleep(2 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

}
