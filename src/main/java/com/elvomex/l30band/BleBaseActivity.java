/*
 * Provides a base activity for screens that talk to a BLE band through BLE40Service. onCreate
 * fetches the Bluetooth adapter and may ask the user to turn Bluetooth on. bindLeService then
 * binds the service and registers mGattUpdateReceiver, which routes each broadcast by its action
 * string to an abstract callback the subclass implements. Scanning, connecting and timeouts all
 * share mHandler: scanBLE(true) starts a scan that mHandler stops after SCAN_MAXTIME, and
 * blue40Connect arms a 60-second check that calls connectTimeOut. unbindService pairs with an
 * earlier bindLeService, since it unregisters the same connection and receiver.
 */
package com.elvomex.l30band;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltetra.common.utils.ToastUtils;
import com.elvomex.l30band.activity.DeviceBindSelectActivity;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BLE40Service;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.dialog.DialogTipUtil;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class BleBaseActivity extends BaseActivity {

	protected static final String TAG = BleBaseActivity.class.getSimpleName();
	protected Activity mActivity;
	protected BLE40Service mBle40Service;
	protected BluetoothAdapter mBluetoothAdapter;
	protected L30BandApplication l30apApplication;
	// 记录最大重连次数
	protected final static int mMaxReconnectCount = 3;
	/**
	 * Starts at 1 and is reset to 1 in both onCreate and onDestroy.
	 */
	protected int mCurrentConnectCount = 1;
	// 记录当前重发 次数
	protected int mCurrentRepeatSendCount = 0;
	// 记录默认最大重发次数
	protected final static int mMaxRepeatSendCount = 5;
	// 默认最大通信时间
	protected int mMaxCommunicationTime = 20;
	/**
	 * Read by mHandler: while this is false, a COMMUNICATION_TIMEOUT message calls
	 * onCommunicationTimout; once it is true, the message is ignored.
	 */
	protected boolean isCommunicationComplete = false;
	/**
	 * Cleared by every blue40Connect and set by the services-discovered broadcast. Together with
	 * BLE40Service.isConnected, it decides whether the 60-second check fires connectTimeOut.
	 */
	private boolean isConnectted = false;// 是否连接成功
	protected boolean isShowScanleResultDialog = true;
	// 是否扫描低能耗的蓝牙设备
	protected boolean needScan = true;
	// 是否正在扫描低能耗的蓝牙设备
	protected boolean isScanning = false;
	/**
	 * Holds 21000 * 2 = 42000.
	 */
	protected int mCommunicationTime = 21000 * 2;
	/**
	 * Filled on the UI thread by mLeScanCallback, kept free of duplicates, and sorted
	 * strongest-signal first when a scan stops; nothing here clears it between scans.
	 */
	protected ArrayList<DeviceBlue> mScanBleDevices = new ArrayList<DeviceBlue>();
	protected boolean isBlue4;
    /**
     * Pairs a scanned device with the RSSI of the scan hit that first added it; later hits for the
     * same device do not update rssi.
     */
    public class DeviceBlue {
    	public BluetoothDevice bluetoothDevice;
    	public int rssi;

    	protected DeviceBlue() {}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mCurrentConnectCount = 1;
		mCurrentRepeatSendCount = 0;
		l30apApplication = L30BandApplication.getInstance();
		// The adapter is looked up only when isSdkVersionGt18 is true; otherwise mBluetoothAdapter
		// stays null.
		if (L30BandApplication.getInstance().isSdkVersionGt18()) {
			 final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			 mBluetoothAdapter = bluetoothManager.getAdapter();
			// With no adapter, shows a toast, pops the back stack through MainActivity and returns
			// before any enable request.
			if (mBluetoothAdapter == null) {
				Toast.makeText(mActivity, "无蓝牙适配器!",
						Toast.LENGTH_SHORT).show();
				MainActivity.popBackStack();
				return;
			}
	        // The enable request is started without asking for a result, so this activity is not
	        // told the outcome. scanBLE checks the enabled state again before scanning.
	        if (!mBluetoothAdapter.isEnabled()) { 
	            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	            startActivity(enableBtIntent);
	        }
		}
	}

	/**
	 * 绑定低能耗的服务
	 */
	public void bindLeService() {
		// When the check is false, neither the service binding nor the receiver registration
		// happens.
		if (L30BandApplication.getInstance().isSdkVersionGt18()) {
			Intent bleService = new Intent(mActivity, BLE40Service.class);
			mActivity.bindService(bleService, mServiceConnection,
					Context.BIND_AUTO_CREATE);
			mActivity.registerReceiver(mGattUpdateReceiver,
					BLE40Service.makeGattUpdateIntentFilter());
		}
	}

	/**
	 * 解除低能耗的服务
	 */
	public void unbindService() {
		mActivity.unbindService(mServiceConnection);
		mActivity.unregisterReceiver(mGattUpdateReceiver);
		// Clearing the reference makes blue40Connect return early until the service is bound
		// again.
		mBle40Service = null;
	}
	// 低能耗服务连接管理,当绑定服务成功的时候
	protected final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// mBle40Service is set before onServiceConncted runs, so the subclass hook can use the
			// service right away.
			mBle40Service = ((BLE40Service.LocalBinder) service).getService();
			onServiceConncted();
			Logger.msg(TAG, "BLEService onServiceConnected()");
		}
		
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBle40Service = null;
			dismissDialog();
		}
	};
	/*** BLE广播消息接收处理 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.msg(TAG, "receive BLE Action :" + action);
			Logger.msg(TAG, "receive BLE Action :" + action+"   MyPushMsgService.sendOrderIndex"+MyPushMsgService.sendOrderIndex);
			// The discovered, disconnected and data broadcasts reset mCurrentRepeatSendCount to 1;
			// the connected and timeout broadcasts leave it unchanged.
			if ("cn.l30b.appscomm.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {// 发现BLE服务
				isConnectted = true;
				mCurrentRepeatSendCount = 1;
				Logger.msg(TAG, "发现蓝牙服务完成，发送同步时间命令\n");
				// 连接完成后.同步时间
				bleDisCovered(intent);
			}  else if ("cn.l30b.appscomm.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
				Logger.msg(TAG, "ACTION_GATT_CONNECTED");
				bleGattConnected(intent);
			} else if ("cn.l30b.appscomm.pedometer.service.ACTION_GATT_TIMEOUT".equals(action)) {
				Logger.msg(TAG, "蓝牙命令超时.......\n");
				bleGattServiceTimeOut(intent);
			} else if ("cn.l30b.appscomm.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {// 蓝牙失去连接
				mCurrentRepeatSendCount = 1;
				Logger.msg(TAG, "蓝牙断开.......\n");
				bleGattDissConnected(intent);
			} else if ("cn.l30b.appscomm.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {// 数据处理
				Logger.msg(TAG, "数据可用");
				mCurrentRepeatSendCount = 1;
				bleDataAvailable(intent);
			} 
		}
	};
	
	public abstract void onServiceConncted();

	public abstract void bleDisCovered(Intent intent);

	public abstract void bleGattConnected(Intent intent);

	public abstract void bleGattServiceTimeOut(Intent intent);

	public abstract void bleGattDissConnected(Intent intent);

	public abstract void bleDataAvailable(Intent intent);

	public abstract void onCommunicationTimout();
	
	
	protected static final int COMMUNICATION_TIMEOUT = 8002;
	protected static final int SCAN_TIMEOUT = 8001;
	protected static final int SCAN_MAXTIME = 8000;

	/**
	 * Built with no Looper argument, so it handles messages on the thread that creates the
	 * activity.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCAN_TIMEOUT:
				scanBLE(false);
				break;
			case COMMUNICATION_TIMEOUT:
				if (!isCommunicationComplete) {
					onCommunicationTimout();
				}
				break;
			// Posted by blue40Connect 60000 ms after a connect request; connectTimeOut runs only
			// if neither this activity nor BLE40Service has seen a connection by then.
			case 10001:
	 			Logger.msg(4, TAG, "             " + BLE40Service.isConnected);
	 			if(!isConnectted && !BLE40Service.isConnected){
	 				connectTimeOut();
	 			}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * No-op by default; subclasses override it to react to the 60-second check.
	 */
	public void connectTimeOut(){}

	protected void blue40Connect(String mDeviceAddress, String msgTip) {
		// Returns silently, showing no dialog, for an empty address, an unbound service or an
		// address shorter than 12 characters; for example, "AA:BB" (length 5) is rejected.
		if (TextUtils.isEmpty(mDeviceAddress) || mBle40Service == null
				|| mDeviceAddress.length() < 12)
			return;
		BLE40Service.NeedSynTime = false;
		Logger.msg(TAG, "连接 ：" + mDeviceAddress);
		showLoadDialog(TextUtils.isEmpty(msgTip) ? getResourcesString(R.string.Loading) : msgTip);
		isConnectted = false;
		mBle40Service.connect(mDeviceAddress);
		// Removing the pending check first means repeated connect calls restart the 60-second
		// window instead of stacking several checks.
		mHandler.removeMessages(10001);
		mHandler.sendEmptyMessageDelayed(10001, 60000);
	}
	
	protected void blue40Connect(String mDeviceAddress) {
		blue40Connect(mDeviceAddress,"");
	}

	// 扫描回调：收集名称符合的设备
	protected BluetoothAdapter.LeScanCallback mLeScanCallback = L30BandApplication
			.getInstance().isSdkVersionGt18() ? new BluetoothAdapter.LeScanCallback() {
				@SuppressLint("NewApi")
				@Override
				public void onLeScan(final BluetoothDevice device, final int rssi,
						byte[] scanRecord) {
					// onLeScan may run off the UI thread; posting to it keeps every change to
					// mScanBleDevices on the UI thread.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Logger.msg( TAG, "find a  device:    " + device.getAddress() + "  " + device.getName()+"  rssi:"+rssi);
							// Keeps only devices whose name is longer than 2 characters and
							// contains "ZeWatch3 BLE".
							if (device.getName() != null && device.getName().length() > 2 && device.getName().contains("ZeWatch3 BLE")) {
								Logger.msg( TAG, "  发现zewatch3 设备  ____");
								boolean isAdd = true;
								for (DeviceBlue b : mScanBleDevices) {
									// A hit counts as a duplicate when an already stored device's
									// name is contained in this name and both addresses are equal.
									if (device.getName().contains(b.bluetoothDevice.getName()) && b.bluetoothDevice.getAddress().equals(device.getAddress())) {
										isAdd = false;
										break;
									}
								} 
								 if(isAdd){
									 DeviceBlue d=new DeviceBlue();
									 d.bluetoothDevice=device;
									 d.rssi=rssi;
									 mScanBleDevices.add(d);
								 }
							}
						}
					});
				}
			} : null;
/**
 * 扫描BLE设备
 */
protected void scanBLE(boolean enable) {
	if (enable) {
		if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
			ToastUtils.showTextToast(this,getResourcesString(R.string.EnableBluetooth));
		} else {
			// The isScanning guard stops a second scan from starting and a second timeout message
			// from being posted while a scan runs.
			if (!isScanning) {
				showLoadDialog(getResourcesString(R.string.lightuUp));
				needScan = true;
				mBluetoothAdapter.startLeScan(mLeScanCallback);
				isScanning = true;
				// After SCAN_MAXTIME (8000 ms), mHandler calls scanBLE(false).
				mHandler.sendEmptyMessageDelayed(SCAN_TIMEOUT,  SCAN_MAXTIME);
			}
		}
	} else {
		// The stop branch runs even when no scan is active, so it still sorts the list and calls
		// scaneBleCommplete.
		needScan = false;
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		isScanning = false;
		Collections.sort(mScanBleDevices, new Comparator<DeviceBlue>() {
			@Override
			public int compare(DeviceBlue sr1, DeviceBlue sr2) {
                // Sorts by descending RSSI: for -40 and -70, compare(-40, -70) returns -70 - (-40)
                // = -30, so -40 comes first.
                return  sr2.rssi-sr1.rssi;
			}
		});
		scaneBleCommplete();
	}
}

protected void scaneBleCommplete(){};

private DialogTipUtil mDeviceSelectDialog;
protected boolean isBindBlue(){
  	// With no stored device id, shows a setup prompt whose OK button opens
  	// DeviceBindSelectActivity, and returns false; otherwise returns true with no dialog.
  	if(TextUtils.isEmpty(L30BandApplication.getInstance().deviceMsg.getDeviceId())){
			if(mDeviceSelectDialog==null){
				mDeviceSelectDialog=new DialogTipUtil();
			}
  		mDeviceSelectDialog.showDialog(this, true, getResourcesString(R.string.SETUP)+" ? ", 90, 148, new DialogTipUtil.OkOrCancel() {
				@Override
				public void ok() {
					DeviceBindSelectActivity.startActivity(BleBaseActivity.this, 12, null);
				}
				
				@Override
				public void cancel() {
				}
			});
  		return false;
  	}
  	return true;
}
 

 
	/**
	 * Resets the counters to their onCreate values after dismissing any dialog.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDialog();
		mCurrentRepeatSendCount = 0;
		mCurrentConnectCount = 1;
	}
}
