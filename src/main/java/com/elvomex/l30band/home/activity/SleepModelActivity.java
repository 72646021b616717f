/*
 * Drives the band's sleep screen over BLE, showing the hours and minutes elapsed since a stored
 * sleep start time and letting the user end sleep. Each exchange first sends a device-info
 * request, then parseData checks the returned product id against the stored device id before
 * sendRepeatData sends the command that SEND_TYPE selects. Replies to those commands arrive back
 * in parseData, which saves or clears the start time in shared preferences. refreshSetTime redraws
 * the elapsed time and, through the handler's message 100, calls itself again every minute until
 * onDestroy stops it.
 */
package com.elvomex.l30band.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.elvomex.l30band.BleBaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;

public class SleepModelActivity extends BleBaseActivity implements
		OnClickListener {
	/**
	 * Also used as the SharedPreferences key for the sleep start timestamp; a stored 0 means no
	 * sleep is running.
	 */
	private final static String TAG = SleepModelActivity.class.getSimpleName();
	private boolean isBlue4;
	/**
	 * Once true, refreshSetTime stops scheduling its next one-minute update.
	 */
	private boolean isStopSendRefresh = false;

	private static final int SET_START_SLEEP = 10;
	private static final int SET_AWAKE_SLEEP = 11;
	private static final int GET_DEVICE_ID = 12;
	/**
	 * Selects which command the current exchange is for; it starts at the int default 0, which
	 * matches neither constant.
	 */
	private int SEND_TYPE;

	private TextView mTvHour;
	private TextView mTvMi;
	private long startSleepTime;

	/**
	 * Called after service discovery; it sends the same device-info request as onClick and
	 * onServiceConncted, and parseData checks the answer.
	 */
	private void sendData() {
		WriteData.writeDeviceMsg(1, mBle40Service);
	}

	private void parseData(Intent intent) {
		byte[] data = intent.getByteArrayExtra("cn.l30b.appscomm.pedometer.service.EXTRA_DATA");
		Logger.msg(TAG, "recv data:" + MathUtils.bytesToHexString(data));
		try {
			// Product-id reply: bytes from index 3 up to, but not including, the last byte become
			// chars, so a 10-byte packet gives the six chars at indices 3 to 8.
			if (data[2] == 4) {
				String productId = "";
				for (int i = 3; i < data.length - 1; i++) {
					productId += (char) data[i];
				}
				Logger.msg(TAG, "\u4ea7\u54c1ID:" + productId);
				// A sleep command is only sent once the band proves it is the paired device; a
				// mismatch closes the screen.
				if (productId.equals(L30BandApplication.getInstance().deviceMsg
						.getDeviceId())) {
					// 校验成功
					sendRepeatData();
				} else {
					dismissDialog();
					ToastUtils.showTextToast(SleepModelActivity.this,
							getResourcesString(R.string.Failed));
					finish();
				}
			} else if (data[3] == 99 && data[4] == 0) {
				dismissDialog();
				ToastUtils.showTextToast(SleepModelActivity.this,
						getResourcesString(R.string.Successfully));
				if (SEND_TYPE == SET_START_SLEEP) {
					// Stored in preferences so that the elapsed time survives this activity being
					// recreated.
					startSleepTime = System.currentTimeMillis();
					l30apApplication.sp.edit()
							.putLong(TAG, startSleepTime).commit();
				} else if (SEND_TYPE == SET_AWAKE_SLEEP) {
					long currentTimeMillis = System.currentTimeMillis();
					long startTime = l30apApplication.sp
							.getLong(
									TAG, 0);
					long wakeUpTime = (currentTimeMillis - startTime);
					Logger.msg(TAG, "\u9192\u6765\u7684\u65f6\u95f4\uff1a"
							+ wakeUpTime + "   \u65f6\u95f4\u957f\u5ea6\uff1a"
							+ (wakeUpTime - startSleepTime) / 60000);
					l30apApplication.sp.edit()
							.putLong(TAG, 0)
							.commit();
					finish();
				}
			} else if (data[2] == 35) {
				// 查询当前睡眠模式
				if (data[3] == 0) {
					Logger.msg(TAG,
							"\u8bbe\u5907\u5904\u4e8e\u8fd0\u52a8\u6a21\u5f0f     \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
					l30apApplication.sp
							.edit().putLong(TAG, 0)
							.commit();
					WriteData.writeSleepPreSet(1, null,
							null, mBle40Service);
					l30apApplication.sp
							.edit().putLong(TAG, 0)
							.commit();
				} else if (data[3] == 1) {
					Logger.msg(TAG,
							"\u8bbe\u5907\u5904\u4e8e\u7761\u7720\u6a21\u5f0f     \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 ");
					dismissDialog();
				}
				// Runs for both mode values and also starts the one-minute refresh loop.
				refreshSetTime();

			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			dismissDialog();
			ToastUtils.showTextToast(SleepModelActivity.this,
					getResourcesString(R.string.Failed));
		} catch (Exception e) {
			e.printStackTrace();
			dismissDialog();
			ToastUtils.showTextToast(SleepModelActivity.this,
					getResourcesString(R.string.Failed));
		}
	}

	// 重新发送的数据
	public void sendRepeatData() {
		// Start-sleep first queries the current mode, and the reply is handled in the data[2] ==
		// 35 branch, while awake writes preset 2 directly.
		if (SEND_TYPE == SET_START_SLEEP) {
			WriteData.readSleepModel(mBle40Service);
		} else if (SEND_TYPE == SET_AWAKE_SLEEP) {
			showLoadDialog();
			WriteData.writeSleepPreSet(2, null, null, mBle40Service);
		} else {
			dismissDialog();
			ToastUtils.showTextToast(SleepModelActivity.this,
					getResourcesString(R.string.Failed));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep_model);
		mTvHour = (TextView) findViewById(R.id.tv_hour);
		mTvMi = (TextView) findViewById(R.id.tv_mi);
		findViewById(R.id.btn_awake).setOnClickListener(this);
		findViewById(R.id.rl_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text))
				.setText(getString(R.string.Sleep));
		((Button) findViewById(R.id.btn_awake)).setText(getString(R.string.Awake)
				.toUpperCase());
		isBlue4 = l30apApplication.isBlutootch4();
		isStopSendRefresh = false;
	}

	/**
	 * The hours are lon / 3,600,000 and the minutes are (lon / 60,000) % 60, so 5,430,000 ms shows
	 * 1 hour and 30 minutes.
	 */
	public void refreshSetTime() {
		long startSleepTime = l30apApplication.sp
				.getLong(TAG, 0);
		if (startSleepTime != 0) {
			long currentTimeMillis = System.currentTimeMillis();
			long lon = (currentTimeMillis - startSleepTime);
			mTvHour.setText((int) (lon / (1000 * 60 * 60)) + "");
			mTvMi.setText((int) ((lon / (1000 * 60)) % 60) + "");
		} else {
			mTvHour.setText("0");
			mTvMi.setText("0");
		}
		if (!isStopSendRefresh) {
			// handleMessage calls this method again for message 100, which forms the per-minute
			// loop.
			handler.sendEmptyMessageDelayed(100, 60000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.btn_awake:
			// When not connected, blue40Connect is used and bleDisCovered sends the device-info
			// request once services are found.
			if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
				ToastUtils.showTextToast(this,
						getResourcesString(R.string.EnableBluetooth));
				return;
			}
			if (mBle40Service.isConnected) {
				showLoadDialog();
				SEND_TYPE = SET_AWAKE_SLEEP;
				WriteData.writeDeviceMsg(1, mBle40Service);
			} else {
				SEND_TYPE = SET_AWAKE_SLEEP;
				blue40Connect(l30apApplication.macDeviceAddress);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindLeService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unbindService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the refresh loop, because refreshSetTime checks the flag before it posts again.
		handler = null;
		isStopSendRefresh = true;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Logger.msg(TAG, "\u65f6\u95f4\u66f4\u65b0 ");
				refreshSetTime();
				break;
			}
		}
	};

	@Override
	public void bleDisCovered(Intent intent) {
		sendData();
	}

	@Override
	public void bleGattConnected(Intent intent) {
	}

	@Override
	public void bleGattServiceTimeOut(Intent intent) {
		// The pre-increment allows five resends; after that the counter is reset and the
		// connection is closed.
		if (++mCurrentRepeatSendCount <= 5) {
			sendRepeatData();
		} else {
			dismissDialog();
			ToastUtils.showTextToast(this,
					getResourcesString(R.string.Failed));
			mCurrentRepeatSendCount = 0;
			mBle40Service.real_close();
		}
	}

	@Override
	public void bleGattDissConnected(Intent intent) {
		// Reconnects while the adapter is on, until the counter passes 3; then it resets the
		// counter to 1 and reports failure.
		if (BluetoothUtils.getBluetoothAdapter().isEnabled() && SEND_TYPE != -1) {
			if (++mCurrentConnectCount <= 3) {
				ToastUtils.showTextToast(this,
						getResourcesString(R.string.lightuUp));
				blue40Connect(l30apApplication.macDeviceAddress);
				return;
			}
		}
		dismissDialog();
		mCurrentConnectCount = 1;
		if (SEND_TYPE != -1) {
			ToastUtils.showTextToast(this,
					getResourcesString(R.string.Failed));
		}
	}

	@Override
	public void bleDataAvailable(Intent intent) {
		// Any incoming packet counts as a response, so the timeout retry count starts over.
		mCurrentRepeatSendCount = 0;
		parseData(intent);
	}

	@Override
	public void onServiceConncted() {
		// Every service connection, which follows bindLeService in onResume, restarts the
		// start-sleep exchange.
		SEND_TYPE = SET_START_SLEEP;
		if (mBle40Service.isConnected) {
			showLoadDialog();
			WriteData.writeDeviceMsg(1, mBle40Service);
		} else {
			blue40Connect(l30apApplication.macDeviceAddress);
		}
	}

	@Override
	public void onCommunicationTimout() {
	}
}
