/*
 * Pairs the phone with an L30 wristband over Bluetooth and binds it to the user's account.
 * searchBluetooth connects to the stored address. Broadcasts from BluetoothUtils then drive a
 * sequence of steps held in SEND_TYPE: device type, device ID, server bind, device info and a
 * final message. For each step, mThreadStrat starts a SendThread that resends the matching query
 * every 2 seconds until the receiver sees the reply and moves to the next step. ImgThread and
 * mHandler animate a dot once per second while this runs.
 */
package com.elvomex.l30band.login.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltetra.common.exchange.ExchangeBean;
import com.teltetra.common.utils.ToastUtils;
import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.model.DeviceMsg;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.util.HashMap;

/**
 * 手环搜索页面
 * 
 */
public class ZefitSearchingActivity extends BaseActivity {
	private String watchId, watchType;
	
	private DeviceMsg device;
	private BlueBroadcastReceiver blueBR;
	/**
	 * Current step of the query sequence, with -1 meaning none. It is read by both SendThread and
	 * the receiver, and because it is static it persists across instances of this activity.
	 */
	private static int SEND_TYPE = -1; 
	private static int GET_DEVICE_TYPE = 1;		//获取设备类型
	private static int GET_DEVICE_ID = 2; 		//获取设备ID
	private static int GET_DEVICE_DEVICE_MSG= 3 ; 	//获取设备信息
	private static int GET_MSG= 4 ;
	private SendThread mThread;
	/**
	 * Counts device-type queries sent. The checks run before each write, so after four writes the
	 * next pass, about 8 seconds after the first, broadcasts a disconnect.
	 */
	private int failure = 0;
	private String address;
	private TextView title_text;
	private Button try_again_btn;
	private ExchangeBean register_bean;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zefit_searching);
		register_bean = new ExchangeBean();
		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		try_again_btn = (Button) findViewById(R.id.try_again_btn);
		try_again_btn.setOnClickListener(new mOnClickListener());
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(getResourcesString(R.string.ZeWatch));
		dot = (ImageView) findViewById(R.id.dot);
		imgThread = new ImgThread();
		imgThread.start();
	     searchBluetooth();
	}
	/**
	 * 搜索蓝牙
	 */
	private void searchBluetooth() {
		// If Bluetooth is off, this asks the user to enable it. onActivityResult calls this method
		// again on RESULT_OK and shows the retry button on RESULT_CANCELED.
		if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 1);
		} else {
			BluetoothUtils bluetoothUtils = BluetoothUtils.getInstance(getApplicationContext());
			// The "L30" address is looked up here. A null address means there is no band to
			// connect to, so the failure screen opens. Otherwise the connection result arrives
			// later as a BLUETOOTH_CONNECT broadcast.
			bluetoothUtils.getBlueDevice( bluetoothUtils.getDeviceAddress("L30"));
			if(bluetoothUtils.getDeviceAddress("L30")!=null){
				bluetoothUtils.startConnect();
			}else{
				startActivity(new Intent(ZefitSearchingActivity.this, SearchingWrongActivity.class));
				ZefitSearchingActivity.this.finish();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver is registered on each resume and unregistered in onPause, so broadcasts
		// are handled only while this screen is in front.
		initBroadcastReceiver();
	}
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver( blueBR);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(imgThread!=null){
			// Both threads poll these flags. ImgThread exits within about a second, and SendThread
			// exits once its current 2-second sleep ends.
			imgThread.isStop = true;
		}
		if(mThread!=null){
			mThread.isTimeOut = true;
		}
	}
	
	/**
	 * 初始化广播接收器
	 */
	private void initBroadcastReceiver() {
		Log.w("", "------------注册广播-----------");
		blueBR = new BlueBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothUtils.BLUETOOTH_CONNECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_DATA);
		filter.addAction(BluetoothUtils.BLUETOOTH_DISCONECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_ERROW);
		filter.addAction(BluetoothUtils.BLUETOOTH_STARTCONNECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_ERROW);
		filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_OK);
		registerReceiver(blueBR, filter);
	}
	private class BlueBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Every broadcast is ignored unless MyPushMsgService.sendOrderIndex is below -1.
			if (MyPushMsgService.sendOrderIndex < -1) {
				if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {
					Bundle extras = intent.getExtras();
					final String mac = extras.getString("address");
					address = mac;
					Log.e("", "连接成功===" + mac);
					// A successful connection starts the sequence at the device-type step.
					SEND_TYPE = GET_DEVICE_TYPE;
					mThreadStrat();
				} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {
					Bundle extras = intent.getExtras();
					byte data[] = extras.getByteArray("data");

					if (SEND_TYPE == GET_DEVICE_TYPE) {
						// Byte 3 of the type reply identifies the product. Only 0x0b is accepted
						// as L30, and any other value opens the failure screen.
						if (data[3] == 0xb) {
							Log.e("设备类型", "产品类型为L30");
							watchType = "L30";
							SEND_TYPE = GET_DEVICE_ID;
							mThreadStrat();
							return;
						}else{
							startActivity(new Intent(ZefitSearchingActivity.this, SearchingWrongActivity.class));
							ZefitSearchingActivity.this.finish();
						}
						
					} else if (SEND_TYPE == GET_DEVICE_ID) {
						String str = "";
						// The ID is built from byte 3 up to, but not including, the last byte, one
						// character per byte. For an 8-byte reply, indices 3 to 6 give a
						// 4-character ID.
						for (int i = 3; i < data.length - 1; i++) {
							str += (char) data[i];
						}
						watchId = str;
						Log.e("设备类型", "产品ID:"+str);
						// Resending stops while the server bind runs. The Bluetooth sequence
						// resumes only if onAfterUIRun gets result "0".
						if(mThread!=null){
							mThread.isTimeOut =true;
						}
						queryDevice();
						return;

					} else if (SEND_TYPE == GET_DEVICE_DEVICE_MSG) {
						String str = "";
						for (int i = 3; i < data.length - 1; i++) {
							str += (char) data[i];
						}
						ToastUtils.showTextToast(getApplicationContext(), "str");
						// The device-info reply moves the sequence on to the last query.
						SEND_TYPE = GET_MSG;
						mThreadStrat();
						return;

					}  else if (SEND_TYPE == GET_MSG) {
						
						// The final reply clears the step, stops resending and opens the success
						// screen.
						SEND_TYPE = -1;
						if(mThread!=null){
							mThread.isTimeOut = true;
						}
						startActivity(new Intent(ZefitSearchingActivity.this, SearchingSuccessfulActivity.class));
					} else {

						if (data[3] == 0x57 && data[4] == 0x00) {
						} else if (data[3] == (byte) 0xb1) {

							switch (data[4]) {
							case 0X00:
								break;

							}
						}
					}
				} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DISCONECT)) {
					// This branch is also reached from the broadcast SendThread sends after four
					// device-type queries.
					Log.e("", "断开连接===" + address);
					startActivity(new Intent(ZefitSearchingActivity.this, SearchingWrongActivity.class));
					ZefitSearchingActivity.this.finish();
				} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_ERROW)) {

				} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_STARTCONNECT)) {
					Bundle extras = intent.getExtras();
					String mac = extras.getString("address");

				} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_ERROW)) {

				} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_OK)) {

				}

			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("", "resultCode=============" + resultCode);
		if (resultCode == RESULT_OK) {
			searchBluetooth();
		} else if (resultCode == RESULT_CANCELED) {
			try_again_btn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The previous sender is flagged before a new one starts. The old thread leaves at its next
	 * loop check after sleeping, so only one thread keeps writing queries.
	 */
	private void mThreadStrat() {
		if(mThread!=null){
			mThread.isTimeOut = true;
		}
		mThread = new SendThread();
		mThread.start();
	}
	class SendThread extends Thread {

		public boolean isTimeOut = false;

		public void run() {
			// Each pass writes the query for whatever SEND_TYPE holds at that moment and then
			// sleeps 2 seconds. A step change is therefore picked up without restarting the
			// thread.
			while (!isTimeOut) {
				if(failure==4){
					sendBroadcast(new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
					break;
				}
				if (isTimeOut) {
					break;
				}
				try {
					if (SEND_TYPE == GET_DEVICE_TYPE) {
						// 查看设备类型
						failure ++;
						WriteData.writeDeviceMsg(0);
					} else if (SEND_TYPE == GET_DEVICE_ID) {
						// 查看产品编号
						WriteData.writeDeviceMsg(1);
					} else if (SEND_TYPE == GET_DEVICE_DEVICE_MSG) {
						// 查看设备信息
						WriteData.writeDeviceMsg(2);
					} else  if (SEND_TYPE == GET_MSG) {
						WriteData.writeDeviceMsg(3);
					}
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 查询设备绑定
	 */
	private void queryDevice() {
		// Posts userId, watchId and watchType with isDefault=1. The reply comes back through
		// onParseDataRun and then onAfterUIRun.
		register_bean = new ExchangeBean();
		exchangeBase.setRequestType("3");
		String url = "http://app.band.example/sport/api/device_bind?";
		String postContent = "userId=" + L30BandApplication.getInstance().user.getUserId() + "&watchId=" + watchId + "&watchType=" + watchType + "&isDefault=1";
		register_bean.setUrl(url);
		register_bean.setPostContent(postContent);
		exchangeBase.start(this, register_bean);
	}
	
	/**
	 * 移除设备绑定
	 */
	private void removeDevice() {
		// The unbind request carries only userId and watchId.
		register_bean = new ExchangeBean();
		exchangeBase.setRequestType("3");
		String url = "http://app.band.example/sport/api/device_unbind?";
		String postContent = "userId=" + L30BandApplication.getInstance().user.getUserId() + "&watchId=" + watchId ;
		register_bean.setUrl(url);
		register_bean.setPostContent(postContent);
		exchangeBase.start(this, register_bean);
	}

	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("--------------------"+result.getCallBackContent());
		// Null content means the server gave no reply. Parsing is skipped, and onAfterUIRun then
		// shows the server-busy toast.
		if (result.getCallBackContent() != null) {
			MoreJsonPase.deviceBind(result);
		}
	}

	@SuppressWarnings("unchecked")
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);

		if (result.getCallBackContent() == null) {
			ToastUtils.showTextToast(getApplicationContext(), getResources().getString(R.string.ServerBusy));
		} else {
			HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();

			// Result "0" means the band is bound: the device record is filled and the device-info
			// step starts. "1" and every other value show the server's message and open the
			// failure screen.
			if (map.get("result").equals("0")) {
				// 返回绑定成功
				device = new DeviceMsg();
				device.setDeviceId(watchId);
				device.setDeviceType(watchType);
				device.setDeviceMac(address);
				SEND_TYPE =GET_DEVICE_DEVICE_MSG;
				mThreadStrat();
				
			} else if (map.get("result").equals("1")) {
				// 绑定出错
				ToastUtils.showTextToast(getApplicationContext(), map.get("message"));
				startActivity(new Intent(ZefitSearchingActivity.this, SearchingWrongActivity.class));
				ZefitSearchingActivity.this.finish();
			} else{
				ToastUtils.showTextToast(getApplicationContext(), map.get("message"));
				startActivity(new Intent(ZefitSearchingActivity.this, SearchingWrongActivity.class));
				ZefitSearchingActivity.this.finish();
			} 

		}
	}
	
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				// imgPostion runs from 0 to 5 and wraps to 0, showing dot1 to dot5 and then dot.
				// One frame per message makes a full cycle take about six seconds.
				if (imgPostion == 0) {
					imgPostion++;
					dot.setBackgroundResource(R.drawable.dot1);
				} else if (imgPostion == 1) {
					imgPostion++;
					dot.setBackgroundResource(R.drawable.dot2);
				} else if (imgPostion == 2) {
					imgPostion++;
					dot.setBackgroundResource(R.drawable.dot3);
				} else if (imgPostion == 3) {
					imgPostion++;
					dot.setBackgroundResource(R.drawable.dot4);
				} else if (imgPostion == 4) {
					imgPostion++;
					dot.setBackgroundResource(R.drawable.dot5);
				} else if (imgPostion == 5) {
					imgPostion = 0;
					dot.setBackgroundResource(R.drawable.dot);
				}
				break;

			default:
				break;
			}
		};
	};
	private int imgPostion = 0;
	private ImgThread imgThread;
	private ImageView dot;

	private class ImgThread extends Thread {
		public boolean isStop = false;

		public void run() {
			super.run();
			// Posts message 2 each second. mHandler was created with the activity, so it applies
			// each frame on the main thread.
			while (true) {
				if (isStop) {
					return;
				}
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(2);
			}
		}
	}
	private class mOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			// The retry button is shown only after the user declines to enable Bluetooth. Pressing
			// it hides the button and restarts the search.
			case R.id.try_again_btn:
				try_again_btn.setVisibility(View.GONE);
				searchBluetooth();
				break;
			case R.id.rl_back:
				finish();
				break;
			}
		}
	}
}
