/*
 * Runs a firmware update of a Bluetooth LE band from a binary file in the app's data folder. The
 * file is split into 18-byte payloads, and the sum of their CRC16 values is computed up front.
 * After the bound BluetoothLeService connects and discovers services, the fragment sends a start
 * frame carrying the packet count. It then sends index-prefixed packets one at a time through
 * handlerSend message 100, driven by broadcasts from the service, and finishes with an end frame
 * carrying the checksum sum. A Timer task watches for stalls, forces a reconnect, and resumes from
 * the packet the device reports. Boolean flags shared by the receiver, both Handlers and the timer
 * decide which of these paths runs.
 */
package com.elvomex.l30band.settings.activity;

import android.annotation.SuppressLint;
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltetra.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.SQLService.BluetoothLeService;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.utils.BandUpdateUtil;
import com.elvomex.l30band.utils.CRC16;
import com.elvomex.l30band.utils.CommentUtil;
import com.elvomex.l30band.utils.FileUtil;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l30band.utils.ProtocolParser;
import com.elvomex.l30band.utils.dialog.BlueDeviceDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FirmwareUpdateFragment extends BaseFragment implements View.OnClickListener {
	/** 画面Tag */
	public static final String TAG = FirmwareUpdateFragment.class.getSimpleName();
	/**
	 * Payload bytes per packet; each packet on the wire adds a 2-byte index, so full packets are
	 * 20 bytes. A 40-byte file gives payloads of 18, 18 and 4 bytes.
	 */
	private static final int FILE_CONTENT_LENGTH = 18;
	private View contentView;
	private ImageView mIvUpdateIcon;
	private ImageView mIvUpdateState;
	private ProgressBar mPbLoading;
	private RelativeLayout mRlUpdateState;
	private TextView mTvUpdateTitle;
	private TextView mTvUpdateText;
	private Button mBtnUpdate;
	private String mDeviceAddress;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Filled by mLeScanCallback with devices named "ZeWatch3 BLE", deduplicated by name and
	 * address, and shown by the picker dialog, whose row position indexes back into this list.
	 */
	protected ArrayList<BluetoothDevice> mScanBleDevices = new ArrayList<BluetoothDevice>();
	/**
	 * The scan runs for this many milliseconds; then SCAN_TIMEOUT, posted to mHandler, stops it
	 * and opens the picker.
	 */
	private static final int SCAN_MAXTIME = 10000;
	private static final int SCAN_TIMEOUT = 8001;
	private boolean needScan = true;
	private boolean isScanning = false;
	private BlueDeviceDialog mdeDeviceDialog;
	private LinearLayout foot_content_ll_false;
	private RelativeLayout title_login2, title_login1;
	private android.support.v4.app.FragmentManager fm;
	private android.support.v4.app.FragmentTransaction ft;
	private RelativeLayout rlTitleBg;
	/**
	 * One-based index of the packet last sent; 0 means none yet. Message 100 increments it before
	 * sending, and device replies overwrite it when resuming.
	 */
	private int currentPackIndex;
	private long lastTime, startTime;
	private int currentTotalCheckCode;
	/**
	 * Sum of CRC16 over every payload, built once in initUpdateFile. It is sent in the end frame
	 * and compared with deviceXiaoyan when message 108 fires.
	 */
	private int totalCheckCode;
	private byte[] fileBytes;
	private int totalPackCount;
	/**
	 * Main-thread handler for the scan timeout and the 50-second connect timeout (109) armed by
	 * test_proc.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case SCAN_TIMEOUT:
					scanBLEs(false);
					// The picker is already showing at this point; the toast only signals that no
					// device address has been chosen yet.
					if (TextUtils.isEmpty(mDeviceAddress)) {
						Toast.makeText(mContext, getResourcesString(R.string.Failed), Toast.LENGTH_SHORT).show();
					}
					break;
				case 109:// 蓝牙连接超时
					// Every connect outcome (services discovered, data, send-now, disconnect)
					// clears isConnectTimeout, so the failure UI appears only if none of them
					// arrived within the 50 seconds.
					if (isConnectTimeout) {
						dismissDialog();
						ToastUtils.showTextToast(mContext, mContext.getString(R.string.Failed));
						isConnectTimeout = false;
						updateFailUi();
					}
					break;
				default:
					break;
			}
		}
	};
	boolean isHomeIn = true;
	/**
	 * Set by a user-started connect (test_proc(false)); the SENDNOW branch consumes it to send the
	 * start frame once.
	 */
	private boolean isClickUpdate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Argument "key" equal to 0 marks entry from the home tab, which uses fragment stack 1;
		// anything else, including no arguments, uses stack 3. The same flag picks which footer
		// tab is greyed in onCreateView.
		if (null != bundle && bundle.getInt("key") == 0) {
			isHomeIn = true;
			fm = getFragmentManager();
			MainActivity.fragmentStackArray.get(1).setFragmentManager(fm);
		} else {
			isHomeIn = false;
			fm = getFragmentManager();
			MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
		}
		mdeDeviceDialog = new BlueDeviceDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation. On reuse it is first detached from its
		// old parent, because Android throws if a view that already has a parent is added again.
		if (null == contentView) {
			try {
				contentView = inflater.inflate(R.layout.firmware_update, null);
				if (isHomeIn) {
					((TextView) contentView.findViewById(R.id.tv_home)).setBackgroundColor(mContext.getResources().getColor(R.color.gray3));
				} else {
					((TextView) contentView.findViewById(R.id.tv_setting)).setBackgroundColor(mContext.getResources().getColor(R.color.gray3));
				}
				title_login1 = (RelativeLayout) contentView.findViewById(R.id.title_login1);
				title_login2 = (RelativeLayout) contentView.findViewById(R.id.title_login2);
				title_login2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 拦截Fragment点击事件
					}
				});
				foot_content_ll_false = (LinearLayout) contentView.findViewById(R.id.foot_content_ll_false);
				rlTitleBg = ((RelativeLayout) contentView.findViewById(R.id.title_login));

				contentView.findViewById(R.id.rl_back).setOnClickListener(this);
				contentView.findViewById(R.id.bg_rl).setOnClickListener(this);
				mPbLoading = (ProgressBar) contentView.findViewById(R.id.pb_loading);
				mRlUpdateState = (RelativeLayout) contentView.findViewById(R.id.rl_update_state);
				mTvUpdateTitle = (TextView) contentView.findViewById(R.id.tv_update_title);
				mIvUpdateState = (ImageView) contentView.findViewById(R.id.iv_update_state);
				mIvUpdateIcon = (ImageView) contentView.findViewById(R.id.iv_update_icon);
				mBtnUpdate = (Button) contentView.findViewById(R.id.btn_update);
				mBtnUpdate.setOnClickListener(this);
				mTvUpdateText = (TextView) contentView.findViewById(R.id.tv_update_text);

				mTvUpdateText.setVisibility(View.GONE);
				mBtnUpdate.setVisibility(View.VISIBLE);
				mRlUpdateState.setVisibility(View.GONE);

				((TextView) contentView.findViewById(R.id.title_text)).setText(getResourcesString(R.string.update_title));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A value of -1 from CommentUtil.isHaveMobleType keeps the current sendTime (6 ms by
			// default); any other value becomes the delay in milliseconds between packets.
			int time = CommentUtil.isHaveMobleType();
			if (time == -1) {
				time = sendTime;
			}
			sendTime = time;
		} else {
			ViewGroup viewgroup = (ViewGroup) contentView.getParent();
			if (null != viewgroup) {
				viewgroup.removeView(contentView);
			}
		}
		// Runs on every view creation, so the file is re-read and the packet count and checksum
		// are rebuilt each time. isSendStart is reset so the next service discovery sends a fresh
		// start frame instead of resuming.
		initUpdateFile(L30BandApplication.getInstance().dataSavePath + "L30Bplus_Update_App.bin");
		isSendStart = false;
		final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// Without an adapter the fragment leaves before binding the service or registering the
		// receiver.
		if (mBluetoothAdapter == null) {
			Toast.makeText(mContext, getResourcesString(R.string.Failed), Toast.LENGTH_SHORT).show();
			MainActivity.popBackStack();
			return contentView;
		}
		// The enable request does not block; the code below continues while the system prompt is
		// shown.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivity(enableBtIntent);
		}
		mDeviceAddress = L30BandApplication.getInstance().macDeviceAddress;
		// With no saved band address, a scan starts so the user can pick a device from the dialog.
		if (TextUtils.isEmpty(mDeviceAddress)) {
			scanBLEs(true);
		}
		Logger.msg(TAG, "_____________________: " + mDeviceAddress);
		// Binding is asynchronous; mBluetoothLeService stays null until onServiceConnected, and
		// test_proc reports failure until then.
		bindLeService();
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
		BaseFragment.OnfragmentListener mListener = MainActivity.onBackListener(getActivity());
		if (mListener != null) {
			mListener.mListener(0, 101, null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.msg("onDestory ");
	}

	/**
	 * Loads the update file and prepares the counts. A missing file shows a toast and leaves the
	 * screen. Otherwise the packet count is a ceiling division and totalCheckCode is summed per
	 * payload. Example: a 40-byte file gives 40 / 18 = 2 remainder 4, so 3 packets of 18, 18 and 4
	 * bytes, whose three CRCs are added. An empty file gives 0 packets and a sum of 0. Any
	 * exception is only printed.
	 */
	private void initUpdateFile(String path) {
		try {
			Logger.msg(TAG, "____________________________________::" + path);
			File file = new File(path);
			if (!file.exists()) {
				ToastUtils.showTextToast(mContext, getResourcesString(R.string.Failed));
				MainActivity.popBackStack();
			} else {
				fileBytes = FileUtil.getBytesFromFile(file);
				int length = fileBytes.length;
				totalPackCount = length % FILE_CONTENT_LENGTH == 0 ? length / FILE_CONTENT_LENGTH : (length / FILE_CONTENT_LENGTH + 1);
				Logger.msg(TAG, "数据总长度  " + fileBytes.length + "  数据包的个数：" + totalPackCount);
				initData();
				long time = System.currentTimeMillis();
				totalCheckCode = 0;
				for (int i = 1; i <= totalPackCount; i++) {
					byte[] fragmentData = null;
					if (i < totalPackCount) {
						fragmentData = new byte[FILE_CONTENT_LENGTH];
					} else if (i == totalPackCount) {
						// The last payload holds the remainder, or a full 18 bytes when the length
						// divides evenly; 36 bytes gives two 18-byte payloads.
						fragmentData = new byte[fileBytes.length % FILE_CONTENT_LENGTH == 0 ? FILE_CONTENT_LENGTH : fileBytes.length % FILE_CONTENT_LENGTH];
					}
					System.arraycopy(fileBytes, (i - 1) * FILE_CONTENT_LENGTH, fragmentData, 0, fragmentData.length);
					// Each payload's CRC is added as an int, so the total is a plain sum of
					// per-packet values, not a CRC of the whole file.
					totalCheckCode = totalCheckCode + CRC16.getCRC(fragmentData);
					Logger.msg(TAG, i + "_____________________>:" + totalCheckCode);
				}
				Logger.msg(TAG, "效验码的总值：" + totalCheckCode + "   计算耗时：" + (System.currentTimeMillis() - time));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_back:
				// Back is ignored while the progress bar is visible, that is, while a transfer is
				// running.
				if (mPbLoading.getVisibility() != View.VISIBLE) {
					unbindServiceAndCloseBlue();
					MainActivity.popBackStack();
				}
				break;
			case R.id.btn_update:
				// The button label tells the two outcomes apart: after success it reads start_now
				// and just leaves; after failure it retries.
				if (mBtnUpdate.getText().toString().equals(getResourcesString(R.string.start_now))) {
					MainActivity.popBackStack();
				} else {// 重试升级
					// Retry clears the failure flag and the reconnect count so that disconnects
					// can trigger reconnects again.
					isShowUpdateFail = false;
					if (timerTask != null) {
						timerTask.continueConnectCount = 0;
					}
					// The false argument shows the wait dialog and sets isClickUpdate, so the
					// connection that follows sends the start frame or resumes.
					test_proc(false);
				}
				break;
		}
	}

	/**
	 * Cancels both pending timeouts, stops any scan, closes the BLE link, unbinds the service and
	 * receiver, and cancels the timer. The link is closed before unbindService because that call
	 * sets mBluetoothLeService to null. Everything runs inside one try, so an exception from one
	 * step skips the steps after it.
	 */
	public void unbindServiceAndCloseBlue() {
		try {
			mHandler.removeMessages(109);
			mHandler.removeMessages(SCAN_TIMEOUT);
			if (isScanning && mBluetoothAdapter != null) {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				isScanning = false;
			}
			isSendStart = false;
			if (mBluetoothLeService != null) {// 只是关闭连接
				mBluetoothLeService.real_close();
			}
			Logger.msg(TAG, " back ; ");
			unbindService();
			if (timer != null)
				timer.cancel();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.msg(4, TAG, " ___________________  onDestory ");
		unbindServiceAndCloseBlue();
	}

	/**
	 * Progress bar visibility is the marker of an update in progress, the same test the back
	 * button uses.
	 */
	public boolean isUpdate() {
		return (null != mPbLoading && mPbLoading.getVisibility() == View.VISIBLE);
	}

	/**
	 * Connects to mDeviceAddress after checking, in order: Bluetooth on, address present
	 * (otherwise scan), service bound, and address at least 12 characters. The true argument is
	 * used for automatic reconnects, which skip the dialog and leave isClickUpdate alone.
	 */
	protected void test_proc(boolean isUpdateConnect) {
		Logger.msg(TAG, "_________________:" + mDeviceAddress);
		if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
			ToastUtils.showTextToast(mContext, getResourcesString(R.string.EnableBluetooth));
			if (L30BandApplication.getInstance().isFirmUpdating) {
				updateFailUi();
			}
		} else {
			if (TextUtils.isEmpty(mDeviceAddress)) {
				Toast.makeText(mContext, getResourcesString(R.string.lightuUp), Toast.LENGTH_SHORT).show();
				scanBLEs(true);
			} else {
				if (mBluetoothLeService == null) {
					Logger.msg(TAG, "  mBluetoothLeService ==null: " + (mBluetoothLeService == null));
					Toast.makeText(mContext, getResourcesString(R.string.Failed), Toast.LENGTH_SHORT).show();
				} else {
					if (mDeviceAddress.length() < 12) {
						Toast.makeText(mContext, getResourcesString(R.string.Failed), Toast.LENGTH_SHORT).show();
					} else {
						// 如果是正常升级则显示加载框，如果是断连后的重连则不显示
						if (!isUpdateConnect) {
							showDialog();
							isClickUpdate = true;
						}
						Logger.msg(TAG, "连接 ：" + mDeviceAddress);
						// The earlier timeout is removed first, so at most one 50-second timeout
						// is pending.
						mHandler.removeMessages(109);
						isConnectTimeout = true;
						mHandler.sendEmptyMessageDelayed(109, 50000);
						mBluetoothLeService.connect(mDeviceAddress);
					}
				}
			}
		}
	}

	/**
	 * Registers the receiver on the same context the service is bound to; unbindService undoes
	 * both and must be paired with this call.
	 */
	public void bindLeService() {
		Intent bleService = new Intent(mContext, BluetoothLeService.class);
		mContext.bindService(bleService, mServiceConnection, Context.BIND_AUTO_CREATE);
		// 监听蓝牙服务广播
		mContext.registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
	}

	public void unbindService() {
		mContext.unbindService(mServiceConnection);
		mContext.unregisterReceiver(mGattUpdateReceiver);
		mBluetoothLeService = null;
	}

	/**
	 * The wait dialog is shown first in both branches. Starting begins a scan only if none is
	 * running and arms the 10-second timeout. Stopping dismisses the dialog, stops the scan and
	 * opens the picker with whatever has been found, possibly an empty list, unless it is already
	 * open.
	 */
	private void scanBLEs(boolean enable) {
		showDialog();
		if (enable) {
			if (!isScanning) {
				needScan = true;
				mBluetoothAdapter.startLeScan(mLeScanCallback);
				isScanning = true;
				mHandler.sendEmptyMessageDelayed(SCAN_TIMEOUT, SCAN_MAXTIME);
			}
		} else {
			dismissDialog();
			needScan = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			isScanning = false;
			if (!mdeDeviceDialog.isShow()) {
				mdeDeviceDialog.showScanBleDeviceDialog(mScanBleDevices, onItemClickListener);
			}
		}
	}

	private BluetoothLeService mBluetoothLeService;
	/**
	 * 监听蓝牙服务连接
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// If the view was recreated while isFirmUpdating is still set and the link is down,
			// the transfer reconnects on its own without user action.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			Logger.msg(TAG, "BLEService onServiceConnected()");
			// 如果是升级状态并且没连接则进行连接
			if (L30BandApplication.getInstance().isFirmUpdating) {
				if (!BluetoothLeService.isConnected) {
					test_proc(true);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position maps straight into mScanBleDevices, the same list the picker was given.
			String mac = mScanBleDevices.get(position).getAddress();
			mDeviceAddress = mac;
			test_proc(false);
			mdeDeviceDialog.dismiss();
		}
	};

	/**
	 * 查找蓝牙
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@SuppressLint("NewApi")
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Scan results are delivered off the main thread, so the list update is posted to the
			// UI thread where the picker reads the list.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Logger.msg(TAG, "find a  device:" + mDeviceAddress + "    " + device.getAddress() + "  " + device.getName());
					// Only devices whose name is longer than two characters and equals "ZeWatch3
					// BLE", ignoring case, are kept; a device already listed with the same name
					// and address is skipped.
					if (device.getName() != null && device.getName().length() > 2) {
						if ("ZeWatch3 BLE".equalsIgnoreCase(device.getName())) {
							Logger.msg(TAG, "  发现zewatch3 设备  ____");
							boolean isAdd = true;
							for (BluetoothDevice b : mScanBleDevices) {
								if (b.getName().equals(device.getName()) && b.getAddress().equals(device.getAddress())) {
									isAdd = false;// 已经存在
									break;
								}
							}
							if (isAdd) {
								mScanBleDevices.add(device);
							}
						}
					}
				}
			});
		}
	};

	/**
	 * While true, SENDNOW broadcasts do not schedule the next packet. It is set by
	 * searchPackIndex, sendEnd and updateFailUi, and cleared by the 0x60 and 0x62 replies and by
	 * reconnects.
	 */
	private boolean isBreak = true;// 用于控制只发送一条查询命令
	/**
	 * True once the end frame is sent; it stops the timer task and makes disconnects and service
	 * discovery skip all transfer handling.
	 */
	private boolean isSendComplete = false;
	/**
	 * Set on disconnect and cleared on service discovery; while set, SENDNOW does not schedule
	 * packets.
	 */
	private boolean isBlueToothBreak = false;
	/**
	 * Disconnect handling reconnects only while this is true. The timer task clears it before
	 * closing the link itself, so its own message 101 does the reconnect; message 101 sets it back
	 * to true.
	 */
	private boolean isAutoDisconnect = true;// 是否是手机端自动的断连，剔除设备端断连
	/**
	 * 重连后是否已发现服务
	 */
	private boolean isConnectedHaveResponse = true;
	/**
	 * Set by the device's 0x60 reply. The first disconnect after that waits 6 seconds (message
	 * 103) before reconnecting, with a 36-second guard (message 102).
	 */
	private boolean isShouldConnect6Later = false;// 控制断开后延迟6秒再重连
	/**
	 * 控制设备断开连接后不同情况的连接
	 */
	private boolean isSendStart = false;
	/**
	 * Last checksum reported in a 0x62 reply; message 108 compares it with totalCheckCode when no
	 * end result arrives.
	 */
	private long deviceXiaoyan = 0;
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		private byte[] lastData;

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("cn.l30b2.appscomm.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {

			} else if ("cn.l30b2.appscomm.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				// Clearing the flag here stops a later SENDNOW broadcast from calling sendStart,
				// since this branch already starts or resumes the transfer below.
				if (isClickUpdate) {
					isClickUpdate = false;
				}
				// 取消连接超时计时
				if (isConnectTimeout) {
					isConnectTimeout = false;
					mHandler.removeMessages(109);
				}
				dismissDialog();
				if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
					ToastUtils.showTextToast(mContext, getResourcesString(R.string.EnableBluetooth));
					if (L30BandApplication.getInstance().isFirmUpdating) {
						updateFailUi();
					}
				} else {
					isConnectedHaveResponse = true;
					handlerSend.removeMessages(102);
					Logger.msg(TAG, "发现蓝牙服务完成，发送同步时间命令\n");
					FileUtil.writeLog2Sdcard("发现蓝牙服务完成，发送同步时间命令\n", mContext, false);
					isBlueToothBreak = false;
					if (!isSendComplete) {
						// The reconnect count is carried into the new task so the limit of five
						// counts across reconnects; only the retry button resets it.
						int lastConnectCount = timerTask != null ? timerTask.continueConnectCount : 0;
						try {
							if (null != timer) {
								timer.cancel();
								timer = null;
							}
							if (null != timerTask) {
								timerTask.cancel();
								timerTask = null;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						timer = new Timer();
						timerTask = new MyTimerTask();
						timerTask.continueConnectCount = lastConnectCount;
						// First check after 3 seconds, then every 500 ms.
						timer.schedule(timerTask, 3000, 500);
						Logger.msg(TAG, "currentPackIndex :" + currentPackIndex + "   isBreak:" + isBreak);
						// searchPackIndex sets isBreak so packets stop until the device's 0x62
						// reply gives the index to continue from.
						if (isSendStart) {
							Logger.msg(TAG, "查询设备端接受到当前包的机制：   ");
							searchPackIndex();
							lastSendDataTime = System.currentTimeMillis();
						} else {
							startTime = System.currentTimeMillis();
							// Index 0 means the first message 100 after the start sends packet 1.
							initData();
							sendStart();
						}
					}

				}
			} else if ("cn.l30b2.appscomm.pedometer.service.ACTION_GATT_TIMEOUT".equals(action)) {
				dismissDialog();
				Logger.msg(TAG, "蓝牙命令超时.......\n");
				try {
					if (lastData != null) {
						Logger.msg(TAG, "重发当前数据包！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("cn.l30b2.appscomm.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
				dismissDialog();
				if (isConnectTimeout) {
					isConnectTimeout = false;
					mHandler.removeMessages(109);
				}
				isBlueToothBreak = true;
				Logger.msg(TAG, "蓝牙连接断开.......\n");
				FileUtil.writeLog2Sdcard("蓝牙断开   ———————————————————", mContext, false);
				if (!isShowUpdateFail && !isSendComplete) {
					if (null != timer) {
						timer.cancel();
						timer = null;
					}
					Logger.msg(3, TAG, "disconnect  a = " + retryCount);
					if (isAutoDisconnect) {// 手机端断连，此时的断连时有意发起的，否则是设备的原因造成的自动断开
						if (isShouldConnect6Later) {
							isShouldConnect6Later = false;
							handlerSend.removeMessages(102);
							handlerSend.sendEmptyMessageDelayed(102, 6000 * 6);// 发送完第一个包后就启动超时计时操作
							handlerSend.removeMessages(103);
							handlerSend.sendEmptyMessageDelayed(103, 6000);// 计时完成后重连设备
						} else {

							// retryCount is reset so that, after reconnecting, the first pass
							// beyond the last packet queries the device again before sending the
							// end frame.
							retryCount = 0;
							test_proc(true);
							isConnectedHaveResponse = false;
							handlerSend.removeMessages(102);
							handlerSend.sendEmptyMessageDelayed(102, 6000 * 5);// 30秒没有连接上则标识升级失败
						}
					}
				}
			} else if ("cn.l30b2.appscomm.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				dismissDialog();// 取消等待框
				if (isConnectTimeout) {
					isConnectTimeout = false;
					mHandler.removeMessages(109);
				}
				byte[] bytes = intent.getByteArrayExtra("cn.l30b2.appscomm.pedometer.service.EXTRA_DATA");
				Logger.msg(TAG, "接收到数据:" + ProtocolParser.bytes2HexString(bytes) + "\n");
				FileUtil.writeLog2Sdcard("接收到数据:____>" + ProtocolParser.bytes2HexString(bytes), mContext, false);
				if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
					ToastUtils.showTextToast(mContext, getResourcesString(R.string.EnableBluetooth));
					if (L30BandApplication.getInstance().isFirmUpdating) {
						updateFailUi();
					}
				} else {
					// Reply to the packet-index query: the packet index from bytes 2-3 is
					// reordered as bytes[3], bytes[2], and the checksum is read from bytes 7 back
					// to 4. Message 100 then sends the packet after that index.
					if (bytes.length == 9 && bytes[1] == 0x62) {// 当前那个包没有接收到：主要用于退后台或者锁屏时出现问题时，需要检查设备收到哪一个包了额，然后重发
						byte[] packNum = new byte[] { bytes[3], bytes[2] };
						currentPackIndex = MathUtils.byte2ToInt(packNum);
						byte[] xiaoyan = new byte[4];
						xiaoyan[3] = bytes[4];
						xiaoyan[2] = bytes[5];
						xiaoyan[1] = bytes[6];
						xiaoyan[0] = bytes[7];
						Logger.msg(TAG, "设备端接受到的当前包号  " + currentPackIndex + "   效验码：" + MathUtils.byte4ToInt(xiaoyan));
						// retryCount is reset only while packets remain. For example, after the
						// last of 3 packets, message 100 reaches 4, queries and sets retryCount to
						// 1. The device answers 3, so retryCount stays 1, and the next message 100
						// reaches 4 again and sends the end frame. A lower answer resets it, so
						// the missing packets are sent and the device is queried once more.
						if (currentPackIndex < totalPackCount) {
							// 接收到一个包说明连接正常
							retryCount = 0;
						}
						deviceXiaoyan = MathUtils.byte4ToInt(xiaoyan);// 获取到最后一条判断无误设备返回的效验码

						FileUtil.writeLog2Sdcard("设备端接受到的当前包号  " + currentPackIndex + "   效验码：" + MathUtils.byte4ToInt(xiaoyan), mContext, false);

						// 继续发送第当前包的下一个包
						handlerSend.sendEmptyMessageDelayed(100, sendTime);// 发送下一个包
						isBreak = false;
					} else if (bytes.length == 5 && bytes[1] == 0x64) {// 查下设备端收的当前包
						byte[] packageIndex = new byte[] { bytes[3], bytes[2] };
						Log.e("", "设备端接收的当前包号__________>   " + MathUtils.byte2ToInt(packageIndex));
						currentPackIndex = MathUtils.byte2ToInt(packageIndex);// 设备端接收的当前包
						currentPackIndex = currentPackIndex - 1;
						mBluetoothLeService.real_close();// 检测到设备的机制，则在接受到命令后断开连接
					} else if (bytes.length == 4 && bytes[1] == 0x63) {
						isReceverEnd = true;
						handlerSend.removeMessages(108);
						mBtnUpdate.setVisibility(View.VISIBLE);
						mTvUpdateText.setVisibility(View.GONE);
						mPbLoading.setVisibility(View.GONE);
						L30BandApplication.getInstance().isFirmUpdating = false;
						title_login1.setVisibility(View.VISIBLE);
						title_login2.setVisibility(View.GONE);
						MainActivity activity = (MainActivity) getActivity();
						activity.setMainFootisVisibilitys(true);
						foot_content_ll_false.setVisibility(View.GONE);

						dismissDialog();
						if (bytes[2] == 0) {// 成功
							mBtnUpdate.setText(getResourcesString(R.string.start_now));
							mRlUpdateState.setVisibility(View.VISIBLE);
							mTvUpdateTitle.setText(getResourcesString(R.string.update_complete));
							mIvUpdateIcon.setBackgroundResource(R.drawable.firmware_update_success);
							mIvUpdateState.setBackgroundResource(R.drawable.right);
							FileUtil.deleteFileByPath((L30BandApplication.getInstance().dataSavePath + "L30Bplus_Update_App.bin"));// 删除文件
							isUpdateSuccess = true;
							// The firmware version stored under "server.firmware.version" (default
							// "0") is saved as the device's version.
							L30BandApplication.getInstance().putSpDeviceVersion(L30BandApplication.sp.getString("server.firmware.version", "0"));
						} else {
							mBtnUpdate.setText(mContext.getString(R.string.TRYAGAIN));
							mRlUpdateState.setVisibility(View.VISIBLE);
							mTvUpdateTitle.setText(getResourcesString(R.string.update_fial));
							mIvUpdateIcon.setBackgroundResource(R.drawable.firmware_update_fail);
							mIvUpdateState.setBackgroundResource(R.drawable.firmware_wrong);
							isUpdateSuccess = false;
						}
					} else if (bytes.length == 3 && bytes[1] == 0x60) {// 发送完开始标识回去后才开始发送数据
						isBreak = false;
						isSendComplete = false;
						isShouldConnect6Later = true;
						isSendStart = true;

					}
					// Every data reply refreshes the stall clock checked by MyTimerTask.
					lastSendDataTime = System.currentTimeMillis();
				}
			} else if ("cn.l30b2.appscomm.pedometer.service.ACTION_DATA_SENDNOW".equals(action)) {
				if (isClickUpdate) {
					isClickUpdate = false;
					sendStart();
				}
				// 取消连接超时计时
				if (isConnectTimeout) {
					isConnectTimeout = false;
					mHandler.removeMessages(109);
				}

				Logger.msg("延迟 ms send  " + sendTime);
				dismissDialog();
				if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
					ToastUtils.showTextToast(mContext, getResourcesString(R.string.EnableBluetooth));
					if (L30BandApplication.getInstance().isFirmUpdating) {
						updateFailUi();
					}
				} else {
					FileUtil.writeLog2Sdcard("延迟 ms send  " + sendTime, mContext, false);
					if (!isBreak && !isBlueToothBreak)
						handlerSend.sendEmptyMessageDelayed(100, sendTime);
					else {
						Logger.msg("没有发送消息——————————————————");
					}
					lastSendDataTime = System.currentTimeMillis();
					sendCountInTimerTask = 0;
				}
			}
		}
	};
	private Timer timer = null;

	/**
	 * Runs on the Timer thread every 500 ms. If nothing was sent or received for 10 seconds, it
	 * steps back one packet, closes the link itself and posts message 101 to reconnect. Once the
	 * transfer is complete or more than five reconnects have been counted, it cancels itself and
	 * the timer.
	 */
	class MyTimerTask extends TimerTask {

		public int continueConnectCount = 0;

		@Override
		public void run() {

			if (!isSendComplete && continueConnectCount <= 5) {
				if ((System.currentTimeMillis() - lastSendDataTime) > 10 * 1000) {
					Logger.msg(TAG, "超时....重发机制   ");
					try {
						// Stepping back makes the next message 100 send the same packet again;
						// index 1 or lower is left unchanged.
						if (currentPackIndex > 1) {
							currentPackIndex = currentPackIndex - 1;
						}
						Logger.msg(TAG, "断开重连：500毫秒重连 ...");

						mBluetoothLeService.real_close();// 只是关闭连接————直接防护重连机制
						isAutoDisconnect = false;// 这里标识是手机端主动发起的断连
						isBreak = false;
						// The reconnect waits 500 ms when isHaveMobleType returns -1, otherwise
						// 1000 ms.
						handlerSend.sendEmptyMessageDelayed(101, CommentUtil.isHaveMobleType() == -1 ? 500 : 1000);// 启动重连机制

						sendCountInTimerTask = 0;// 初始化，重新开始计时
						lastSendDataTime = System.currentTimeMillis();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				try {
					if (null != timer)
						timer.cancel();
					cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Delay in milliseconds between a trigger and the next packet; onCreateView may replace it.
	 */
	public int sendTime = 6;// 默认每包之间间隔6毫秒
	private void initData() {
		currentPackIndex = 0;
		currentTotalCheckCode = 0;
	}

	/**
	 * Main-thread sequencer: 100 sends the next packet or finishes, 101 counts and runs a
	 * reconnect, 102 is the no-service-discovery failure guard, 103 is a delayed reconnect, and
	 * 108 is the end check.
	 */
	private Handler handlerSend = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 102:
					if (!isConnectedHaveResponse) {// 如果连接没有发现服务则标识升级失败
						try {
							mBluetoothLeService.real_close();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						updateFailUi();
					}
					break;
				case 103:
					test_proc(true);// 重连
					break;
				case 100:
					currentPackIndex++;
					// Packets 1..totalPackCount go out in order. Past the end, the first pass
					// queries the device and a later pass sends the end frame, as counted by
					// retryCount.
					if (currentPackIndex <= totalPackCount) {
						Logger.msg("发送间隔包需要的时间：" + (System.currentTimeMillis() - lastTime) + "　　当前耗时：" + (System.currentTimeMillis() - startTime) + "   即将发送包号：" + currentPackIndex);
						sendContent();
						lastTime = System.currentTimeMillis();
					} else if (currentPackIndex > totalPackCount) {
						Logger.msg(3, TAG, " is Send end ?  a = " + retryCount);

						if (retryCount == 0) {
							retryCount++;
							searchPackIndex();
						} else {
							sendEnd();// 发送结束
						}

						lastTime = System.currentTimeMillis();
					}
					break;
				// A null task means the update has already stopped or finished, so the reconnect
				// is dropped. Counting from 0, the sixth message 101 reaches 6 and marks failure,
				// so at most five reconnects are tried per timer-task run.
				case 101:
					if (timerTask != null) {
						timerTask.continueConnectCount = timerTask.continueConnectCount + 1;
					} else {
						return;
					}
					Logger.msg(TAG, timerTask.continueConnectCount + "            ——————————————————————————————————连接的次数 ");
					if (timerTask.continueConnectCount > 5) {
						updateFailUi();
					} else {
						// 开始重连
						test_proc(true);
						isAutoDisconnect = true;// 重连时恢复自动断开标识
						isBreak = false;
					}
					break;
				// Fires 18 seconds after the end frame if no 0x63 reply came. Success is then
				// judged by comparing the device's last reported checksum with the local sum.
				case 108:
					if (!isReceverEnd) {

						if (deviceXiaoyan == totalCheckCode) {
							mBtnUpdate.setVisibility(View.VISIBLE);
							mTvUpdateText.setVisibility(View.GONE);
							mPbLoading.setVisibility(View.GONE);
							L30BandApplication.getInstance().isFirmUpdating = false;
							title_login1.setVisibility(View.VISIBLE);
							title_login2.setVisibility(View.GONE);
							MainActivity activity = (MainActivity) getActivity();
							activity.setMainFootisVisibilitys(true);
							foot_content_ll_false.setVisibility(View.GONE);

							dismissDialog();
							mBtnUpdate.setText(getResourcesString(R.string.start_now));
							mRlUpdateState.setVisibility(View.VISIBLE);
							mTvUpdateTitle.setText(getResourcesString(R.string.update_complete));
							mIvUpdateIcon.setBackgroundResource(R.drawable.firmware_update_success);
							mIvUpdateState.setBackgroundResource(R.drawable.right);
							FileUtil.deleteFileByPath((L30BandApplication.getInstance().dataSavePath + "L30Bplus_Update_App.bin"));// 删除文件
							isUpdateSuccess = true;
							L30BandApplication.getInstance().putSpDeviceVersion(L30BandApplication.sp.getString("server.firmware.version", "0"));
						} else {
							// 设备结束返回指令可能出现问题，
							updateFailUi();
						}
					}
					break;

				default:
					break;
			}
		};
	};
	private MyTimerTask timerTask = null;
	int retryCount = 0;

	/**
	 * Stops the timer, shows the failure state, restores the normal title and footer, and resets
	 * transfer state. isShowUpdateFail makes later disconnects do nothing until the retry button
	 * clears it. isSendStart is left as is, so a retry after an accepted start resumes with a
	 * packet-index query.
	 */
	private void updateFailUi() {
		dismissDialog();
		if (null != timer) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		mBtnUpdate.setText(mContext.getString(R.string.TRYAGAIN));
		mRlUpdateState.setVisibility(View.VISIBLE);
		mTvUpdateTitle.setText(mContext.getString(R.string.update_fial));
		mIvUpdateIcon.setBackgroundResource(R.drawable.firmware_update_fail);
		mBtnUpdate.setVisibility(View.VISIBLE);
		mTvUpdateText.setVisibility(View.GONE);
		mPbLoading.setVisibility(View.GONE);
		L30BandApplication.getInstance().isFirmUpdating = false;
		mIvUpdateState.setBackgroundResource(R.drawable.firmware_wrong);
		title_login1.setVisibility(View.VISIBLE);
		title_login2.setVisibility(View.GONE);
		MainActivity activity = (MainActivity) getActivity();
		activity.setMainFootisVisibilitys(true);
		foot_content_ll_false.setVisibility(View.GONE);
		// 初始化相关数据
		retryCount = 0;
		initData();
		isBreak = true;
		isSendComplete = false;
		isBlueToothBreak = false;
		isAutoDisconnect = true;
		isShowUpdateFail = true;
	}

	private long lastSendDataTime;
	private boolean isUpdateSuccess = false;
	private boolean isConnectTimeout = false;
	private boolean isShowUpdateFail = false;

	/**
	 * Switches the screen to progress mode: the normal title and footer are hidden, and
	 * title_login2 swallows clicks. It then sends a 5-byte frame with 0x60 in byte 1 and the last
	 * two elements of intToByteArray(totalPackCount) in bytes 2 and 3. Any exception, including an
	 * unbound service, is only printed.
	 */
	private void sendStart() {
		try {
			mIvUpdateIcon.setBackgroundResource(R.drawable.firmware_updateing);
			mPbLoading.setMax(totalPackCount);
			mPbLoading.setVisibility(View.VISIBLE);
			mRlUpdateState.setVisibility(View.GONE);
			mBtnUpdate.setVisibility(View.GONE);
			mTvUpdateText.setVisibility(View.VISIBLE);
			L30BandApplication.getInstance().isFirmUpdating = true;
			title_login1.setVisibility(View.GONE);
			title_login2.setVisibility(View.VISIBLE);
			MainActivity activity = (MainActivity) getActivity();
			activity.setMainFootisVisibilitys(false);
			foot_content_ll_false.setVisibility(View.VISIBLE);
			byte[] dataSend = new byte[5];
			int length = dataSend.length;
			for (int i = 0; i < length; i++) {
				dataSend[i] = 0x00;
			}
			dataSend[0] = 0x6e;
			dataSend[1] = 0x60;
			byte[] bytes = BandUpdateUtil.intToByteArray(totalPackCount);
			dataSend[2] = bytes[bytes.length - 1];
			dataSend[3] = bytes[bytes.length - 2];
			dataSend[4] = (byte) 0x8f;
			Logger.msg(TAG, "sendStart " + ProtocolParser.bytes2HexString(dataSend));
			FileUtil.writeLog2Sdcard("sendStart " + ProtocolParser.bytes2HexString(dataSend), mContext, false);
			mBluetoothLeService.sendDataToPedometer(dataSend);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds packet currentPackIndex as two index bytes followed by its payload slice taken at
	 * (index - 1) * 18. With a 40-byte file, packet 3 is 6 bytes long, holding file bytes 36 to
	 * 39. The progress bar, whose maximum is totalPackCount, then moves to the index.
	 */
	private void sendContent() {
		try {
			byte[] fragmentData = null;

			if (currentPackIndex < totalPackCount) {
				fragmentData = new byte[FILE_CONTENT_LENGTH + 2];
			} else if (currentPackIndex == totalPackCount) {
				fragmentData = new byte[fileBytes.length % FILE_CONTENT_LENGTH == 0 ? 20 : (fileBytes.length % FILE_CONTENT_LENGTH) + 2];
			}
			System.arraycopy(fileBytes, (currentPackIndex - 1) * FILE_CONTENT_LENGTH, fragmentData, 2, fragmentData.length - 2);
			byte[] checkCode = BandUpdateUtil.intToByteArray(currentPackIndex);
			fragmentData[0] = checkCode[3];
			fragmentData[1] = checkCode[2];
			FileUtil.writeLog2Sdcard("sendContent " + ProtocolParser.bytes2HexString(fragmentData) + "   当前包号：" + currentPackIndex + "   ", mContext, false);
			mBluetoothLeService.sendDataToPedometer(fragmentData);
			mPbLoading.setProgress(currentPackIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 发送结束
	 */
	private void sendEnd() {
		try {
			byte[] data = new byte[7];
			int length = data.length;
			for (int i = 0; i < length; i++) {
				data[i] = 0x00;
			}
			byte[] checkCode = BandUpdateUtil.intToByteArray(totalCheckCode);
			data[0] = 0x6e;
			data[1] = 0x61;
			data[2] = checkCode[3];
			data[3] = checkCode[2];
			data[4] = checkCode[1];
			data[5] = checkCode[0];
			data[6] = (byte) 0x8f;
			Logger.msg(TAG, "sendEnd " + ProtocolParser.bytes2HexString(data) + "  效验码总和：" + totalCheckCode);
			FileUtil.writeLog2Sdcard("sendend " + ProtocolParser.bytes2HexString(data), mContext, true);
			mBluetoothLeService.sendDataToPedometer(data);

			isReceverEnd = false;
			/**
			 * 发送完成后退出手机端的查询 和一些辅助的数据
			 */
			isBreak = true;
			isSendComplete = true;
			if (null != timer) {
				timer.cancel();
				timer = null;
			}

			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			retryCount = 0;

		} catch (Exception e) {
			e.printStackTrace();
		}
		handlerSend.removeMessages(108);
		handlerSend.sendEmptyMessageDelayed(108, 6000 * 3);// 发送完最后一个包后18秒再启动结束校验
	}

	private boolean isReceverEnd = false;

	/**
	 * Asks the device for the index of the last packet it received. isBreak pauses packet sending
	 * until the 0x62 reply clears it and schedules the next packet.
	 */
	private void searchPackIndex() {
		try {
			isBreak = true;
			byte[] data = { 0x6e, 0x62, (byte) 0x8f };
			Logger.msg(TAG, "searchPackIndex  " + ProtocolParser.bytes2HexString(data));
			mBluetoothLeService.sendDataToPedometer(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int sendCountInTimerTask = 0;

}
