/*
 * An abstract base fragment that finds, connects to and identifies a Bluetooth LE wristband for
 * its subclasses. It binds BLE40Service and registers a receiver for its GATT broadcasts. It scans
 * for devices whose names contain "ZeWatch3 BLE" and connects to the stored MAC if that device was
 * seen. Otherwise it enters a query mode (isQueryBindDeviceMac): it connects to each candidate in
 * turn, asks for its device ID, and saves the MAC of the one whose ID matches the bound ID.
 * Outside query mode, connection events go to the abstract hooks that subclasses implement. All
 * list and counter changes happen on the main thread, through the handler, the receiver and the
 * scan callback's runOnUiThread.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.teltetra.common.utils.ToastUtils;
import com.elvomex.l30band.activity.DeviceBindSelectActivity;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BLE40Service;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.home.activity.HomePageActivity;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.dialog.BlueDeviceDialog;
import com.elvomex.l30band.utils.dialog.DialogTipUtil;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.util.ArrayList;

public abstract class BleBaseFragment extends BaseFragment {
	protected static final String TAG = BleBaseFragment.class.getSimpleName();

	protected Activity mActivity;
	protected boolean isBlue4;
	protected BluetoothAdapter mBluetoothAdapter;
	protected BLE40Service mBle40Service;
	/**
	 * Limits the reconnect attempts on disconnect per candidate, and also the command resends on
	 * timeout. Because mCurrentConnectCount restarts at 1, a device gets three reconnects (counts
	 * 2, 3 and 4) before it is dropped at count 5.
	 */
	protected static final int mMaxReconnectCount = 4; // 最大重连次数
	protected static final int mMaxRepeatSendCount = 6;
	// 连接次数
	protected int mCurrentConnectCount = 1;
	/**
	 * Starts at 0 in onCreate but is reset to 1 elsewhere. From 0, four resends happen (counts 1
	 * to 4) before giving up at 5; after a reset to 1, only three happen.
	 */
	protected int mCurrentRepeatSendCount = 0;
	protected boolean needScan = true;
	protected boolean isScanning = false;
	/**
	 * Candidates from the current scan, in discovery order. In query mode, index 0 is always the
	 * device being connected or queried, and it is removed when it fails.
	 */
	protected ArrayList<BluetoothDevice> mScanBleDevices = new ArrayList<BluetoothDevice>();
	protected L30BandApplication l30apApplication;
	/**
	 * SCAN_MAXTIME is the scan length in milliseconds; SCAN_TIMEOUT is only the handler message
	 * code posted with that delay.
	 */
	protected static final int SCAN_MAXTIME = 8000;
	protected static final int SCAN_TIMEOUT = 8001;
	/**
	 * True while the devices being connected are candidates whose ID must be checked, rather than
	 * the known bound device.
	 */
	protected boolean isQueryBindDeviceMac = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		mdeDeviceDialog = new BlueDeviceDialog(mActivity);
		l30apApplication = L30BandApplication.getInstance();
		// 判断系统版本是否支持 BLE
		if (L30BandApplication.getInstance().isSdkVersionGt18()) {
			BluetoothManager bluetoothManager = (BluetoothManager) mContext
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			// 检测设备是否支持蓝牙
			if (mBluetoothAdapter == null) {
				Toast.makeText(mContext, "无蓝牙适配器!", Toast.LENGTH_SHORT).show();
				// Without an adapter the fragment removes itself from the back stack instead of
				// running further.
				MainActivity.popBackStack();
			}
			// 打开蓝牙
			else if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivity(enableBtIntent);
			}
		}

		mCurrentRepeatSendCount = 0;
	}

	protected final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The binder is assumed to be the service's LocalBinder; the subclass hook runs only
			// after mBle40Service is set.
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
	private DialogTipUtil mDeviceSelectDialog;

	/**
	 * Must be paired with unbindService, which releases both the service binding and the GATT
	 * receiver registered here.
	 */
	public void bindLeService() {
		// 绑定服务
		if (L30BandApplication.getInstance().isSdkVersionGt18()) {
			Intent bleService = new Intent(mContext, BLE40Service.class);
			mContext.bindService(bleService, mServiceConnection,
					Context.BIND_AUTO_CREATE);
			mContext.registerReceiver(mGattUpdateReceiver,
					BLE40Service.makeGattUpdateIntentFilter());
		}
	}

	/**
	 * 解除蓝牙服务的绑定
	 */
	public void unbindService() {
		// The catch absorbs the IllegalArgumentException Android throws when the connection or
		// receiver was never registered, for example when unbind runs before bind or runs twice.
		try {
			mContext.unbindService(mServiceConnection);
			mContext.unregisterReceiver(mGattUpdateReceiver);
			mBle40Service = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 蓝牙连接 连接
	protected void blue40Connect(String mDeviceAddress) {
		if (TextUtils.isEmpty(mDeviceAddress))
			return;
		if (mBle40Service == null) {
			Logger.msg(TAG, "蓝牙服务没有绑定 ");
		} else {
			// An address shorter than 12 characters is treated as no selected device.
			if (mDeviceAddress.length() < 12) {
				Logger.msg(TAG, "没有指定设备，请先扫描! ");
			} else {
				BLE40Service.NeedSynTime = false;
				Logger.msg(TAG, "连接 ：" + mDeviceAddress);
				showDialog(getResourcesString(R.string.Loading));
				mBle40Service.connect(mDeviceAddress);
				// Removes any pending timeout first so only one 90-second connect timeout is
				// pending; SERVICES_DISCOVERED cancels it.
				mHandler.removeMessages(10001);
				mHandler.sendEmptyMessageDelayed(10001, 90 * 1000);

			}
		}
	}

	/**
	 * 扫描并连接蓝牙 enable 为true 开启扫描，为false 停止扫描
	 */
	protected void scanBLE(boolean enable) {
		if (enable) {
			if (BluetoothUtils.getBluetoothAdapter().isEnabled() == false) {
				ToastUtils.showTextToast(mContext,
						getResourcesString(R.string.EnableBluetooth));
				return;
			}
			// A second start request during a scan is ignored, so the list is not cleared mid-scan
			// and no extra timeout is posted.
			if (!isScanning) {
				mScanBleDevices.clear();
				showDialog(getResourcesString(R.string.lightuUp));
				needScan = true;
				mBluetoothAdapter.startLeScan(mLeScanCallback);
				isScanning = true;
				mHandler.sendEmptyMessageDelayed(SCAN_TIMEOUT, SCAN_MAXTIME);
			}
		} else {
			// Called by the SCAN_TIMEOUT message 8000 ms after the scan starts. It stops the scan
			// and connects directly when the bound MAC was found; otherwise it switches to query
			// mode and tries the first candidate.
			needScan = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			isScanning = false;
			Logger.msg(TAG, "扫描 设备集合个数  ——————：" + mScanBleDevices.size());
			if (mScanBleDevices.size() > 0) {
				for (int i = 0; i < mScanBleDevices.size(); i++) {
					Logger.msg(
							TAG,
							"   isEquel : "
									+ mScanBleDevices
											.get(i)
											.getAddress()
											.equals(l30apApplication.macDeviceAddress));
					if (mScanBleDevices.get(i).getAddress()
							.equals(l30apApplication.macDeviceAddress)) {
						isQueryBindDeviceMac = false;
						blue40Connect(l30apApplication.macDeviceAddress);
						return;
					}
				}
				isQueryBindDeviceMac = true;

				String macAddress = mScanBleDevices.get(0).getAddress();
				blue40Connect(macAddress);
			} else {
				// No device was found, so the sync flag is cleared and the user gets two failure
				// toasts.
				HomePageActivity.synFlag = false;
				dismissDialog();
				ToastUtils.showTextToast(mContext,
						getResourcesString(R.string.Failed));
				ToastUtils.showTextToast(mContext,
						getResourcesString(R.string.MakeSureZeWatch));
			}

		}

	}

	/**
	 * Hook for subclasses, empty by default. It is called when the 90-second connect timeout fires
	 * while still disconnected, before the dialog check.
	 */
	public void connectTimeOut() {
		return;
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:
				Logger.msg(
						4,
						TAG,
						"             "
								+ BLE40Service.isConnected);
				if (!BLE40Service.isConnected) {
					connectTimeOut();
					// The failure toast and the real_close call happen only while the loading
					// dialog is still showing.
					if (isDialogShow()) {
						dismissDialog();
						HomePageActivity.synFlag = false;
						ToastUtils.showTextToast(mContext,
								getResourcesString(R.string.Failed));
						mBle40Service.real_close();
					}

				}
				break;
			case SCAN_TIMEOUT:
				scanBLE(false);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Null when the SDK check fails, because field initialisers run when the fragment is
	 * constructed.
	 */
	protected BluetoothAdapter.LeScanCallback mLeScanCallback = L30BandApplication
			.getInstance().isSdkVersionGt18() ? new BluetoothAdapter.LeScanCallback() {
		@Override
		@SuppressLint("NewApi")
		public void onLeScan(final BluetoothDevice device, final int rssi,
				byte[] scanRecord) {
			try {
				// onLeScan is called on a Bluetooth thread, so the list update is posted to the UI
				// thread. The empty catch absorbs failures such as getActivity() returning null
				// after detach.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Logger.msg(TAG, "find a " + " device:    "
								+ device.getAddress() + "  "
								+ device.getName() + "  rssi:" + rssi);
						if (device.getName() != null
								&& device.getName().length() > 2
								&& device.getName().contains("ZeWatch3 BLE")) {
							Logger.msg(TAG, "  发现zewatch3 设备  ____");

							boolean isAdd = true;
							for (BluetoothDevice b : mScanBleDevices) {
								// A device counts as a duplicate when it has the same address and
								// its name contains the stored device's name, so repeated
								// advertisements add one entry.
								if (device.getName().contains(b.getName())
										&& b.getAddress().equals(
												device.getAddress())) {
									isAdd = false;
									break;

								}
							}
							if (isAdd) {
								mScanBleDevices.add(device);
							}

						}
					}
				});
			} catch (Exception e) {
			}
		}
	} : null;

	/**
	 * Subclass hooks for the service binding and each GATT broadcast. Apart from
	 * onServiceConncted, they are called only outside query mode, or when the adapter is off.
	 */
	public abstract void onServiceConncted();

	public abstract void bleDisCovered(Intent intent);

	public abstract void bleDataAvailable(Intent intent);

	public abstract void bleGattConnected(Intent intent);

	public abstract void bleGattDissConnected(Intent intent);

	public abstract void bleGattServiceTimeOut(Intent intent);

	private BlueDeviceDialog mdeDeviceDialog;
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked position is used as an index into mScanBleDevices.
			String mac = mScanBleDevices.get(position).getAddress();
			blue40Connect(mac);
			mdeDeviceDialog.dismiss();

		}
	};

	private int mConnectTimeOutCount = 1;
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.msg(TAG, "receive BLE Action :" + action
					+ "   MyPushMsgService.sendOrderIndex"
					+ MyPushMsgService.sendOrderIndex);
			if ("cn.l30b.appscomm.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				Logger.msg(TAG, "发现蓝牙服务完成，发送同步时间命令\n" + isQueryBindDeviceMac);
				mHandler.removeMessages(10001);
				mCurrentConnectCount = 1;
				// When the adapter is off or no query is running, the event goes to the subclass.
				// Otherwise command 1 asks the connected candidate for its ID, and the reply
				// arrives as ACTION_DATA_AVAILABLE.
				if (BluetoothUtils.getBluetoothAdapter().isEnabled() == false
						|| !isQueryBindDeviceMac)
					bleDisCovered(intent);
				else {
					WriteData.writeDeviceMsg(1, mBle40Service);
				}

			} else if ("cn.l30b.appscomm.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
				// --------------------------蓝牙连接----------------------------------
				if (!isQueryBindDeviceMac) {
					Logger.msg(TAG, "ACTION_GATT_CONNECTED "
							+ isQueryBindDeviceMac);
					bleGattConnected(intent);
				}
			} else if ("cn.l30b.appscomm.pedometer.service.ACTION_GATT_TIMEOUT".equals(action)) {
				Logger.msg(TAG, "蓝牙命令超时......." + "\n" + isQueryBindDeviceMac
						+ "  mBle40Service!=null && mBle40Service.isConnected"
						+ (mBle40Service == null) + "  "
						+ BLE40Service.isConnected);
				if (BluetoothUtils.getBluetoothAdapter().isEnabled() == false
						|| !isQueryBindDeviceMac) {
					// In normal mode a timeout is passed on only while the service exists and
					// reports a connection.
					if (mBle40Service == null || !BLE40Service.isConnected) {
						return;
					}
					bleGattServiceTimeOut(intent);
				} else {
					mCurrentRepeatSendCount++;
					// This compares against mMaxReconnectCount. For example, from count 1 the
					// timeouts raise it to 2, 3 and 4 with a resend each, and the next one drops
					// candidate 0 and moves on.
					if (mCurrentRepeatSendCount <= mMaxReconnectCount) {
						WriteData.writeDeviceMsg(1, mBle40Service);
					} else {
						mCurrentRepeatSendCount = 1;
						// 超过最大重发次数
						if (mScanBleDevices.size() > 0) {
							// 移除该设备
							mScanBleDevices.remove(0);
							if (mScanBleDevices.size() > 0) {
								// 连接下一个设备
								blue40Connect(mScanBleDevices.get(0)
										.getAddress());
								return;
							}
						}
						dismissDialog();
						ToastUtils.showTextToast(mContext,
								getResourcesString(R.string.Failed));
					}

				}
			} else if ("cn.l30b.appscomm.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
				Logger.msg(TAG, "蓝牙断开......." + "\n" + isQueryBindDeviceMac);
				if (BluetoothUtils.getBluetoothAdapter().isEnabled() == false
						|| !isQueryBindDeviceMac) {
					dismissDialog();
					mCurrentRepeatSendCount = 1;
					bleGattDissConnected(intent);
				} else {
					// Reconnects to the same candidate until the count passes the limit, then
					// drops it and tries the next one. If no candidates are left, the dialog is
					// closed with a failure toast.
					mCurrentConnectCount++;
					if (mCurrentConnectCount <= mMaxReconnectCount) {
						if (mScanBleDevices.size() > 0) {
							// 重连
							blue40Connect(mScanBleDevices.get(0).getAddress());
						} else {
							dismissDialog();
							ToastUtils.showTextToast(mContext,
									getResourcesString(R.string.Failed));
						}
					} else {
						mCurrentConnectCount = 1;
						if (mScanBleDevices.size() > 0) {
							// 移除该设备
							mScanBleDevices.remove(0);
							if (mScanBleDevices.size() > 0) {
								// 连接下一个设备
								blue40Connect(mScanBleDevices.get(0)
										.getAddress());
								return;
							}
						}
						dismissDialog();
						ToastUtils.showTextToast(mContext,
								getResourcesString(R.string.Failed));
					}

				}

			} else if ("cn.l30b.appscomm.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				Logger.msg(TAG, "数据可用" + isQueryBindDeviceMac);
				// Any reply means the last command got through, so the resend counter restarts.
				mCurrentRepeatSendCount = 1;
				if (BluetoothUtils.getBluetoothAdapter().isEnabled() == false
						|| !isQueryBindDeviceMac)
					bleDataAvailable(intent);
				else {

					byte[] data = intent
							.getByteArrayExtra("cn.l30b.appscomm.pedometer.service.EXTRA_DATA");
					String deviceId = "";
					int length = data.length;
					// Skips the first three bytes and the last byte, then takes each remaining
					// byte as one character. For example, a 10-byte reply gives the 6 characters
					// at indexes 3 to 8.
					for (int i = 3; i < length - 1; i++) {
						deviceId += (char) data[i];
					}
					Logger.msg(4, TAG, "产品ID:" + deviceId
							+ "       与绑定设备相等吗  ？"
							+ (deviceId.equals(l30apApplication.deviceMsg
									.getDeviceId())));

					if (deviceId.equals(l30apApplication.deviceMsg
							.getDeviceId())) {
						if (mScanBleDevices.size() > 0) {
							// A matching ID means candidate 0 is the bound device. Its MAC is
							// stored in the application and in shared preferences under
							// "keybindmacaddress", and query mode ends before the subclass gets
							// the discovery event.
							l30apApplication.macDeviceAddress = mScanBleDevices
									.get(0).getAddress();
							L30BandApplication.sp
									.edit()
									.putString(
											"keybindmacaddress",
											l30apApplication.macDeviceAddress)
									.commit();
							isQueryBindDeviceMac = false;
							bleDisCovered(intent);
							mScanBleDevices.clear();
						}
					} else {
						// A wrong ID drops this candidate and connects the next. When none are
						// left, the connection is closed and the failure is reported.
						if (mScanBleDevices.size() > 0) {
							mScanBleDevices.remove(0);
							if (mScanBleDevices.size() > 0) {
								// 连接下一个设备
								blue40Connect(mScanBleDevices.get(0)
										.getAddress());
								return;
							}
						}
						mBle40Service.real_close();
						dismissDialog();
						ToastUtils.showTextToast(mContext,
								getString(R.string.Failed));
					}
				}
			}
		}
	};
	/**
	 * Set when the bind prompt is shown and cleared each time the view is created.
	 */
	protected boolean isShowDeviceBind = false;

	/**
	 * 是否绑定设备
	 * 
	 * @param isShowDialogGo
	 *            true：没有绑定，会直接跳转绑定页面。<br>
	 *            false：没有绑定，会弹出询问是否前往绑定的对话框
	 * @return 已绑定返回 true
	 */
	protected boolean isBindBlue(boolean isShowDialogGo) {
		// An empty device ID means no band is bound. The method returns false in that case and
		// starts the binding flow, either directly or through the prompt.
		String id = L30BandApplication.getInstance().deviceMsg.getDeviceId();
		if (TextUtils.isEmpty(id)) {

			if (isShowDialogGo) {
				// Opens the device selection screen with request code 12.
				DeviceBindSelectActivity.startActivity(getActivity(),
						12, null);
			} else {
				if (mDeviceSelectDialog == null) {
					mDeviceSelectDialog = new DialogTipUtil();
				}
				mDeviceSelectDialog.showDialog(getActivity(), true,
						getStringFromEn() + " ? ", 90, 148,
						new DialogTipUtil.OkOrCancel() {

							@Override
							public void ok() {
								// 开始绑定
								DeviceBindSelectActivity
										.startActivity(getActivity(),
												12, null);
							}

							@Override
							public void cancel() {
							}
						});

				isShowDeviceBind = true;
			}
			return false;
		} else {
			return true;
		}
	}

	protected boolean isBindBlue() {
		return isBindBlue(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isShowDeviceBind = false;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Replaces each hyphen in the SETUP text with a space and trims the trailing space. For
	 * example, "Set-up" becomes "Set up".
	 */
	public String getStringFromEn() {
		String hasNoDeviceBindHint = getResourcesString(R.string.SETUP);
		String[] strs = hasNoDeviceBindHint.split("-");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < strs.length; i++) {
			sb.append(strs[i] + " ");
		}
		return sb.toString().trim();
	}

}
