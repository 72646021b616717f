/*
 * Shows five activity goals (steps, distance, active minutes, calories, sleep), lets the user
 * change each one in a wheel dialog, then pushes the new targets to the paired band and to the
 * server. There are two transport paths, chosen by isBlutootch4: the BLE path sends one command
 * per step through senData from the ble* callbacks, and the classic path uses
 * BlueBroadcastReceiver with a SetDeviceTarget thread that resends every two seconds. SENG_TYPE is
 * the shared state, and the exchange moves from GET_DEVICE_ID to GET_MSG to SET_TARGET. When the
 * band acknowledges SET_TARGET, editTarget sends the chosen values to the server. onParseDataRun
 * and onAfterUIRun then parse the reply and store the returned Target.
 */
package com.elvomex.l30band.goals.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.exchange.ExchangeBean;
import com.teltetra.common.utils.NetWorkUtils;
import com.teltetra.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.BleBaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BLE40Service;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.home.activity.WebViewActivity;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l30band.utils.dialog.DialogAttrSettingUtil;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.util.HashMap;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.json.JSONException;

public class GoalsActivity extends BleBaseFragment{
	private View view;
	private String TAG=this.getClass().getName();
	private TextView title_text;
	private Button steps_btn;
	private Button distance_btn;
	private Button active_minutes_btn;
	private Button calories_btn;
	private Button sleep_btn;
	private RelativeLayout steps_layout;
	private RelativeLayout distance_layout;
	private RelativeLayout active_minutes_layout;
	private RelativeLayout calories_layout;
	private RelativeLayout sleep_layout;
	BlueBroadcastReceiver blueBR;
	private TextView num_steps_text;
	private TextView num_distance_text;
	private TextView num_active_minutes_text;
	private TextView num_calories_text;
	private TextView num_sleep_text;
	/**
	 * The resend loop currently running. mThreadStrat stops the previous one by setting istimeOut
	 * before it starts a replacement, so only one loop keeps sending.
	 */
	private SetDeviceTarget mThread;
	/**
	 * Set in onPause only when a running loop was stopped, so onResume on the classic path can
	 * restart it at the same SENG_TYPE step.
	 */
	private boolean mThreadPaused = false;
	/**
	 * -1 means no exchange is in progress. bleGattDissConnected checks this value to decide
	 * whether to reconnect and whether to show the failure toast. The UI thread writes it, and the
	 * SetDeviceTarget thread reads it on every pass.
	 */
	private int SENG_TYPE=-1;
	private int GET_DEVICE_ID=1;
	private int SET_TARGET=2;
	private int GET_MSG=4;
	/**
	 * These hold the goals passed to editTarget after the band acknowledges. They are loaded in
	 * onCreateView and overwritten by each save button. senData sends the text views instead,
	 * which the save handlers keep equal to these fields.
	 */
	private String steps;
	private String  distance;
	private String activeTime;
	private String calories;
	private String sleep;
	public int i;
	public int j;
	public int k;
	private FragmentManager fm;
	private FragmentTransaction ft;

	// 解析BLE返回的数据
	private void parseData(Intent intent) {
		// Works only while MyPushMsgService.sendOrderIndex is below -1; any other value drops the
		// reply. A reply with 0x04 at index 2 is treated as the ID answer, whatever step is
		// current.
		if (MyPushMsgService.sendOrderIndex < -1) {
			byte data[] = intent.getByteArrayExtra("cn.l30b.appscomm.pedometer.service.EXTRA_DATA");
			Logger.msg(TAG, "recv data:" + MathUtils.bytesToHexString(data));
			if (data[2] == 0x04) {
				String strID = "";
				// The ID is read from index 3 up to the byte before the last. For an 8-byte reply,
				// indices 3 to 6 become four characters.
				for (int k = 3; k < data.length - 1; k++) {
					char ch = (char) data[k];
					strID += ch + "";
				}
				Logger.msg(TAG, "产品ID:" + strID);
				// A matching ID moves the exchange to GET_MSG and sends the next command at once.
				// A different ID ends it with a failure toast.
				if (strID.equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
					SENG_TYPE = GET_MSG;
					senData();
				} else {
					//不是自己的产品不给连接
					dismissDialog();
					ToastUtils.showTextToast(getActivity(),
							getResourcesString(R.string.Failed));
				}
			} else if (SENG_TYPE == GET_MSG) {
				// The masks read the bytes as unsigned. Bytes 1 and 10 give the version "1.10".
				int s1 = data[3] & 0xFF;
				int s2 = data[4] & 0xFF;
				Log.e("", "--s1:" + s1 + "|s2:" + s2);
				String version = s1 + "." + s2;
				Logger.msg(TAG, "软件版本号为:" + version);

				L30BandApplication.getInstance().putSpDeviceVersion(version);//保存软件版本号
				try {
					// The version is stored first, and only then does the step advance to
					// SET_TARGET and send the goals.
					SENG_TYPE = SET_TARGET;
					senData();
				} catch (Exception e) {
					e.printStackTrace();
					dismissDialog();
				}
			} else if (data[3] == 0x59 && data[4] == 0x00) {
				// This pair triggers the server update only when the current step is SET_TARGET.
				// SENG_TYPE returns to -1 in either case, so a later disconnect neither reconnects
				// nor shows a toast. The progress dialog stays open until onAfterUIRun.
				if (SENG_TYPE == SET_TARGET) {
					editTarget(steps, distance, activeTime, calories,
							sleep);
				}
				SENG_TYPE = -1;
			} else if (data[3] == 0x57 && data[4] == 0x00) {
				// This reply and the next two close the dialog and end the exchange without
				// contacting the server.
				dismissDialog();
				SENG_TYPE = -1;
			} else if (data[3] == (byte) 0xB1 && data[4] == 0x00) {
				dismissDialog();
				SENG_TYPE = -1;
			} else if (data[3] == 0x56 && data[4] == 0x00) {
				dismissDialog();
				SENG_TYPE = -1;
			} else {
				// Any other reply ends the exchange as a failure.
				SENG_TYPE = -1;
				dismissDialog();
				ToastUtils.showTextToast(getActivity(),
						getResourcesString(R.string.Failed));
			}
		}
	}
	@Override
	public void bleDisCovered(Intent intent) {
		// After services are discovered, the reconnect counter restarts at 1, and the command for
		// the current step is sent.
		mCurrentConnectCount=1;
		senData();
	}
	@Override
	public void bleGattServiceTimeOut(Intent intent) {
		// Up to three resends follow consecutive timeouts; bleDataAvailable clears the counter on
		// any reply. On the fourth timeout the counter resets and the connection is closed.
		mCurrentRepeatSendCount++;
		// 重复发协议，对协议3次重发
		if (mCurrentRepeatSendCount <= 3) {
			senData();
		} else {
			mCurrentRepeatSendCount =0;
			mBle40Service.real_close();
		}
	}
	// 根据指令发送不同协议
	public void senData() {
		// When SENG_TYPE is -1 nothing is written. The SET_TARGET branch sends the five text view
		// values as displayed.
		if (SENG_TYPE == GET_DEVICE_ID) {
			// 获取设备ID
			WriteData.writeDeviceMsg(1,mBle40Service);
		} else if (SENG_TYPE == SET_TARGET) {
			// 更改目标
			WriteData.writeSetTarget(num_steps_text.getText().toString(),
					num_distance_text.getText().toString(),
					num_active_minutes_text.getText().toString(),
					num_calories_text.getText().toString(),
					num_sleep_text.getText().toString(),
					mBle40Service
					);

		}else if(SENG_TYPE==GET_MSG){
			//获取设备信息
			WriteData.writeDeviceMsg(3,mBle40Service);
		}
	}
	@Override
	public void bleDataAvailable(Intent intent) {

		// The counter is cleared before parsing, so a reply ends the timeout resend cycle.
		mCurrentRepeatSendCount=0;
		parseData(intent);
	}
	@Override
	public void bleGattDissConnected(Intent intent) {
		//断开
		if(BluetoothUtils.getBluetoothAdapter().isEnabled()&&SENG_TYPE!=-1){   // 没开启蓝牙不发重连
			mCurrentConnectCount++;
			if (mCurrentConnectCount <= 4) {
				blue40Connect(l30apApplication.macDeviceAddress);
				return;
			}
		}
		mCurrentConnectCount = 1;
		dismissDialog();
		if (SENG_TYPE!=-1) {
			ToastUtils.showTextToast(
					mContext,
					getString(R.string.Failed));
		}


	}
	@Override
	public void bleGattConnected(Intent intent) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Activity results reach this fragment through this listener. This lets the Bluetooth
		// enable request in searchBluetooth continue.
		setFragmentListener(new mOnfragmentListener());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm=getChildFragmentManager();
		// The child manager is registered with the fragment stack at index 1 of MainActivity.
		MainActivity.fragmentStackArray.get(1).setFragmentManager(fm);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so root layout params from the XML are not applied against
		// the container.
		view = inflater.inflate(R.layout.goal_main, null);
		view.findViewById(R.id.rl_reload).setOnClickListener(
				new mOnClickListener());
		title_text = (TextView) view.findViewById(R.id.title_text);
		title_text.setText(getResourcesString(R.string.goalBtn));
		num_steps_text = (TextView) view.findViewById(R.id.num_steps_text);
		num_distance_text = (TextView) view.findViewById(R.id.num_distance_text);
		num_active_minutes_text = (TextView) view
				.findViewById(R.id.num_active_minutes_text);
		num_calories_text = (TextView) view.findViewById(R.id.num_calories_text);
		num_sleep_text = (TextView) view.findViewById(R.id.num_sleep_text);

		steps_layout = (RelativeLayout) view.findViewById(R.id.steps_layout);
		distance_layout = (RelativeLayout) view.findViewById(R.id.distance_layout);
		active_minutes_layout = (RelativeLayout) view
				.findViewById(R.id.active_minutes_layout);
		calories_layout = (RelativeLayout) view.findViewById(R.id.calories_layout);
		sleep_layout = (RelativeLayout) view.findViewById(R.id.sleep_layout);

		steps_layout.setOnClickListener(new mOnClickListener());
		distance_layout.setOnClickListener(new mOnClickListener());
		active_minutes_layout.setOnClickListener(new mOnClickListener());
		calories_layout.setOnClickListener(new mOnClickListener());
		sleep_layout.setOnClickListener(new mOnClickListener());

		// The stored goals fill both the text views and the fields. An unchanged goal therefore
		// still reaches the server with its stored value.
		num_steps_text.setText(Target.Instance().getStep_target());
		num_distance_text.setText(Target.Instance().getDistance_target());
		num_active_minutes_text.setText(Target.Instance().getActive_minutes_target());
		num_calories_text.setText(Target.Instance().getCalories_target());
		num_sleep_text.setText(Target.Instance().getSleep_target());

		steps = Target.Instance().getStep_target();
		distance = Target.Instance().getDistance_target();
		activeTime = Target.Instance().getActive_minutes_target();
		calories = Target.Instance().getCalories_target();
		sleep = Target.Instance().getSleep_target();

		return view;
	}




	/**
	 * Classic-path counterpart of parseData, with the same guard on sendOrderIndex. Here each step
	 * starts a new SetDeviceTarget loop instead of a single send. Every data broadcast stops the
	 * running loop, so resending ends as soon as the band answers.
	 */
	private class BlueBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MyPushMsgService.sendOrderIndex < -1) {
				if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {
					String address = intent.getExtras().getString("address");
					Log.e("", "连接成功===" + address);
					// A completed connection starts the ID request loop.
					SENG_TYPE = GET_DEVICE_ID;
					mThreadStrat();
				} else if (intent.getAction().equals(
						BluetoothUtils.BLUETOOTH_DATA)) {
					byte data[] = intent.getExtras().getByteArray("data");

					if(mThread!=null){
						mThread.istimeOut = true;
					}
					if (data[2] == 0x04) {
						String strID = "";
						for (int k = 3;k < data.length - 1; k++) {
							char ch = (char) data[k];
							strID += ch + "";
						}
						Log.e("设备类型", "产品ID:" + strID);
						if (strID.equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
							SENG_TYPE = GET_MSG;
							mThreadStrat();
						} else {
							//不是自己的产品不给连接
							dismissDialog();
							SENG_TYPE=-1;
							mThread.istimeOut = true;
							// A band whose ID does not match is dropped by shutting down the
							// client.
							BluetoothUtils b = BluetoothUtils
									.getInstance(getActivity().getApplication());
							b.shutdownClient();
							ToastUtils.showTextToast(getActivity(),
									getResourcesString(R.string.Failed));
						}
					} else if (SENG_TYPE == GET_MSG) {
						int s1 = data[3] & 0xFF;
						int s2 = data[4] & 0xFF;
						Log.e("", "--s1:" + s1 + "|s2:" + s2);
						String version = s1 + "." + s2;
						Log.e("软件版本", "软件版本号为:" + version);

						L30BandApplication.getInstance().putSpDeviceVersion(version);//保存软件版本号

						try{

							// Compares both versions as doubles. A server value of "1.3" against a
							// band at "1.2" opens the upgrade prompt. A missing key gives "",
							// which fails to parse, so the catch below goes straight to
							// SET_TARGET.
							double sver=Double.parseDouble(L30BandApplication.getInstance().sp.getString("server.firmware.version", ""));//服务器固件版本
							double bver=Double.parseDouble(version);//设备当前固件版本
							if(bver<sver){
								//比较版本号,如果小于需要提示是否升级
								Log.e(TAG,"***********************版本小于"+sver);
								//弹出升级对话框
								dismissDialog();
								AlertDialog alertDialog2 = new AlertDialog.Builder(getActivity()).create();
								alertDialog2.setMessage(getResourcesString(R.string.Firmware_upgrade_required));
								alertDialog2.setCancelable(false);
								// Download opens WebViewActivity and leaves the exchange at
								// GET_MSG without sending goals. Cancel continues to SET_TARGET.
								alertDialog2.setButton(getResourcesString(R.string.Download_now),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												Intent intent=new Intent(getActivity(),WebViewActivity.class);
												startActivity(intent);
											}
										});
								alertDialog2.setButton2(getResourcesString(android.R.string.cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												SENG_TYPE = SET_TARGET;
												mThreadStrat();
											}
										});
								alertDialog2.show();
							}else{
								//不需要升级,设置目标
								SENG_TYPE = SET_TARGET;
								mThreadStrat();
							}
						}catch(Exception e){
							e.printStackTrace();
							SENG_TYPE = SET_TARGET;
							mThreadStrat();
						}





					} else if (data[3] == 0x59 && data[4] == 0x00) {
						// Unlike the BLE path, SENG_TYPE is not reset after the server update
						// starts.
						if (SENG_TYPE == SET_TARGET) {
							editTarget(steps, distance, activeTime, calories,
									sleep);
						}
					}
					else if (data[3] == 0x57 && data[4] == 0x00) {
						// 无需处理
					}
					else if (data[3] == (byte) 0xB1 && data[4] == 0x00) {
						// 无需处理
					}
					else if (data[3] == 0x56 && data[4] == 0x00) {
						// 无需处理
					}
	
					else {
						// An unrecognised reply only shows a toast; the step is left unchanged.
						ToastUtils.showTextToast(getActivity(),
								getResourcesString(R.string.Failed));
					}
	
					System.out.println(MathUtils.bytesToHexString(data));
				} else if (intent.getAction()
						.equals(BluetoothUtils.BLUETOOTH_DISCONECT)) {
					// This also handles the disconnect broadcast that SetDeviceTarget sends itself
					// after four unanswered ID requests.
					if (mThread != null) {
						mThread.istimeOut = true;
					}
					dismissDialog();
					ToastUtils.showTextToast(getActivity(),
							getResourcesString(R.string.Failed));
				} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_ERROW)) {
				} else if (intent.getAction().equals(
						BluetoothUtils.BLUETOOTH_STARTCONNECT)) {
					String address = intent.getExtras().getString("address");
					Log.e("", "开始连接=====" + address);
				} else if (intent.getAction().equals(
						BluetoothUtils.BLUETOOTH_WRITE_ERROW)) {
				} else if (intent.getAction()
						.equals(BluetoothUtils.BLUETOOTH_WRITE_OK)) {
				}else if(intent.getAction().equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)){
					Log.e("","------------------蓝牙断开---------------------------------------");
					dismissDialog();

				}else if(intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)){

				}else if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)){

				}else if(intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){

				}
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The BLE path binds the service. The classic path registers the receiver for seven custom
		// actions and restarts a loop that onPause stopped.
		if (l30apApplication.isBlutootch4()) {
			bindLeService();
		} else {
			blueBR = new BlueBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothUtils.BLUETOOTH_CONNECT);
			filter.addAction(BluetoothUtils.BLUETOOTH_DATA);
			filter.addAction(BluetoothUtils.BLUETOOTH_DISCONECT);
			filter.addAction(BluetoothUtils.BLUETOOTH_ERROW);
			filter.addAction(BluetoothUtils.BLUETOOTH_STARTCONNECT);
			filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_ERROW);
			filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_OK);
			getActivity().registerReceiver(blueBR, filter);
			if (mThreadPaused) {
				mThreadPaused = false;
				mThreadStrat();
			}
		}

	}



	@Override
	public void onPause() {
		super.onPause();
		// A loop is marked paused only if it was still running, so a finished exchange is not
		// restarted on resume.
		if (mThread != null && !mThread.istimeOut) {
			mThread.istimeOut = true;
			mThreadPaused = true;
		}
		// An exception from unbinding or unregistering is caught and printed, so pausing
		// continues.
		try {
			if (l30apApplication.isBlutootch4()) {
				unbindService();
			} else {
				getActivity().unregisterReceiver(blueBR);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks before syncing and does nothing unless isBindBlue holds. The yes branch checks the
	 * network first, then the adapter, then the connection.
	 */
	public void confirm() {
		if (isBindBlue()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setPositiveButton(getString(android.R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (!NetWorkUtils.isNetworkConnected(mContext)) {
								//网络不可用
								ToastUtils.showTextToast(mContext,
										getResourcesString(R.string.Network_unavailable));

							} else {
								if(l30apApplication.isBlutootch4()){
									if(!BluetoothUtils.getBluetoothAdapter().isEnabled()){
										ToastUtils.showTextToast(
												mContext,
												getResourcesString(R.string.EnableBluetooth));
									}else{

										// With a live BLE link the ID request is written at once.
										// Otherwise the step is set before scanning, so
										// bleDisCovered sends it through senData after connecting.
										if(BLE40Service.isConnected&&mBle40Service!=null){
											showDialog();
											SENG_TYPE = GET_DEVICE_ID;
											WriteData.writeDeviceMsg(1,mBle40Service);
										}else{
											SENG_TYPE=GET_DEVICE_ID;
											scanBLE(true);
										}

									}

								}else{
									BluetoothUtils b = BluetoothUtils
											.getInstance(getActivity().getApplication());
									// With no classic link the device is searched for; otherwise
									// the ID loop starts immediately.
									if (!BluetoothUtils.isConnect) {
										searchBluetooth();
									}else{
										showDialog();
										SENG_TYPE = GET_DEVICE_ID;
										mThreadStrat();
									}
								}
							}
						}

					});
			builder.setNegativeButton(getString(android.R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}

					});
			builder.setMessage(getResourcesString(R.string.synchronizedPedometer))
			.setTitle(getString(R.string.tips));

			AlertDialog b = builder.create();
			b.show();
		}
	}

	private void searchBluetooth() {
		// If the adapter is off, the enable screen opens with request code 1. On RESULT_OK,
		// mOnfragmentListener calls this method again.
		if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			this.startActivityForResult(enableIntent, 1);
		}else{
			showDialog();
			connectDevice();
		}
	}

	// 点击查询蓝牙设备
	private void connectDevice() {
		// Looks up the device address under two spellings of one name, mixed case first. The
		// connection is started only if one of them is found.
		if (BluetoothUtils.isConnect) {
			SENG_TYPE = GET_DEVICE_ID;
			mThreadStrat();
		} else {
			BluetoothUtils b = BluetoothUtils.getInstance(getActivity());
			if (b.getDeviceAddress("ZeWatch2") == null) {
				b.getBlueDevice(b.getDeviceAddress("ZEWATCH2"));
			} else {
				b.getBlueDevice(b.getDeviceAddress("ZeWatch2"));
			}




			if (b.getDeviceAddress("ZeWatch2") == null
					&& b.getDeviceAddress("ZEWATCH2") == null) {
				dismissDialog();
				ToastUtils.showTextToast(getActivity(),
						getResourcesString(R.string.Failed));
				return;
			}
			// startConnect's BLUETOOTH_CONNECT broadcast lets the receiver start the ID step.
			b.startConnect();
		}
	}

	/**
	 * Writes the command for the current SENG_TYPE every two seconds until istimeOut is set. It
	 * reads the step on each pass, so the receiver can switch what it sends. In GET_DEVICE_ID,
	 * failure goes 0→1→2→3→4 over four writes. On the fifth pass it broadcasts a disconnect and
	 * stops, after about eight seconds.
	 */
	private class SetDeviceTarget extends Thread {
		/**
		 * Volatile, so a stop set from the UI thread is seen by the loop.
		 */
		volatile boolean istimeOut = false;
		private int failure = 0;

		@Override
		public void run() {
			super.run();
			while (!istimeOut) {
				if (istimeOut)
					break;
				if (SENG_TYPE == GET_DEVICE_ID) {
					if (failure == 4) {
						Activity activity = getActivity();
						if (activity != null) {
							activity.sendBroadcast(
									new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
						}
						break;
					} else {
						failure++;
					}
					WriteData.writeDeviceMsg(1);
				} else if (SENG_TYPE == SET_TARGET) {

					// Sends the values currently displayed, read on this background thread.
					WriteData.writeSetTarget(num_steps_text.getText().toString(),
							num_distance_text.getText().toString(),
							num_active_minutes_text.getText().toString(),
							num_calories_text.getText().toString(),
							num_sleep_text.getText().toString());
				}else if(SENG_TYPE==GET_MSG){
					//获取设备信息
					WriteData.writeDeviceMsg(3);
				}

				try {
					// The flag is checked only after waking, so a stop takes effect up to two
					// seconds later.
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}

	}
	/**
	 * The old loop is only flagged, not joined. It may finish its current sleep before exiting
	 * while the new one is already writing.
	 */
	private void mThreadStrat(){
		if(mThread!=null){
			mThread.istimeOut = true;
		}
		mThread = new SetDeviceTarget();
		mThread.start();
	}

	private class mOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Each view gets its own instance, and the handler branches on the view id.
			switch (v.getId()) {
			case R.id.rl_reload:	
				// Same flow as the yes branch of confirm, without the prompt. Here the network is
				// checked before isBindBlue.
				if (!NetWorkUtils.isNetworkConnected(mContext)) {
					//网络不可用
					ToastUtils.showTextToast(mContext,
							getResourcesString(R.string.Network_unavailable));

				} else {
					if (isBindBlue()) {
						if (l30apApplication.isBlutootch4()) {

							if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
								ToastUtils.showTextToast(mContext,
										getResourcesString(R.string.EnableBluetooth));
								return;
							}

							if (BLE40Service.isConnected&&mBle40Service!=null) {
								showDialog();
								SENG_TYPE = GET_DEVICE_ID;
								WriteData.writeDeviceMsg(1,mBle40Service);
							} else {
								SENG_TYPE = GET_DEVICE_ID;
								scanBLE(true);
							}

						} else {
							BluetoothUtils b = BluetoothUtils
									.getInstance(getActivity().getApplication());
							if (!BluetoothUtils.isConnect) {
								searchBluetooth();
							} else {
								showDialog();
								SENG_TYPE = GET_DEVICE_ID;
								mThreadStrat();
							}
						}
					}
				}
				break;
			case R.id.steps_layout:
				try {
					final AlertDialog dialog = new AlertDialog.Builder(getActivity())
					.create();
					dialog.show();
					Window window = dialog.getWindow();
					window.setContentView(R.layout.steps_dialog_layout);
					DialogAttrSettingUtil.setDialogShowStyle(window);
					final WheelView steps_num = (WheelView) window
							.findViewById(R.id.steps_num);
					Button save_steps_btn = (Button) window
							.findViewById(R.id.save_steps_btn);
					Button cancle_steps_btn = (Button) window
							.findViewById(R.id.cancle_steps_btn);

					// The wheel has 101 entries from 1000 to 101000, and the index is
					// value/1000-1, so 8000 maps to 7. Index 6 is set first as a fallback. Text
					// that is not a number throws NumberFormatException, which is caught below,
					// and the wheel keeps 6.
					final String str[] = new String[101];
					for (int i = 1; i < 102; i++) {
						str[i - 1] = i * 1000 + "";
					}
					ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
							getActivity(), str);
					steps_num.setViewAdapter(adapter);
					steps_num.setCurrentItem(6);
					steps_num.setCurrentItem(Integer.parseInt(num_steps_text
							.getText().toString())
							/ 1000
							- 1);

					save_steps_btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Saving updates the text view and the field, then asks whether to
							// sync.
							num_steps_text.setText(str[steps_num.getCurrentItem()]);

							steps = str[steps_num.getCurrentItem()];

							dialog.dismiss();
							confirm();
						}
					});
					cancle_steps_btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			case R.id.distance_layout:
				try {
					final AlertDialog dialog1 = new AlertDialog.Builder(getActivity())
					.create();
					dialog1.show();
					Window window1 = dialog1.getWindow();

					window1.setContentView(R.layout.diatance_dialog_layout);
					DialogAttrSettingUtil.setDialogShowStyle(window1);
					final WheelView distance_num = (WheelView) window1
							.findViewById(R.id.distance_num);
					Button save_distance_btn = (Button) window1
							.findViewById(R.id.save_distance_btn);
					Button cancle_distance_btn = (Button) window1
							.findViewById(R.id.cancle_distance_btn);

					// The numeric wheel holds 1 to 501, so the index is value-1: 5 selects 4.
					NumericWheelAdapter wheelAdapter1 = new NumericWheelAdapter(
							getActivity(), 1, 501);
					distance_num.setViewAdapter(wheelAdapter1);
					distance_num.setCurrentItem(4);
					distance_num.setCurrentItem(Integer.parseInt(num_distance_text
							.getText().toString()) - 1);
					save_distance_btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							num_distance_text.setText((distance_num
									.getCurrentItem() + 1) + "");
							distance = distance_num.getCurrentItem() + 1 + "";
							dialog1.dismiss();
							confirm();
						}
					});
					cancle_distance_btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog1.dismiss();
						}
					});
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			case R.id.active_minutes_layout:
				try {
					final AlertDialog dialog3 = new AlertDialog.Builder(getActivity())
					.create();
					dialog3.show();
					Window window3 = dialog3.getWindow();

					window3.setContentView(R.layout.active_minutes_dialog_layout);
					DialogAttrSettingUtil.setDialogShowStyle(window3);
					final WheelView active_minutes_num = (WheelView) window3
							.findViewById(R.id.active_minutes_num);
					Button save_active_minutes_btn = (Button) window3
							.findViewById(R.id.save_active_minutes_btn);
					Button cancle_active_minutes_btn = (Button) window3
							.findViewById(R.id.cancle_active_minutes_btn);

					// 34 entries from 15 to 510 in steps of 15, with index value/15-1, so 60
					// selects 3.
					final String minutes[] = new String[34];
					for (int i = 1; i < 35; i++) {
						minutes[i - 1] = i * 15 + "";
					}
					ArrayWheelAdapter<String> wheelAdapter1 = new ArrayWheelAdapter<String>(
							getActivity(), minutes);
					active_minutes_num.setViewAdapter(wheelAdapter1);
					active_minutes_num.setCurrentItem(3);
					active_minutes_num.setCurrentItem(Integer
							.parseInt(num_active_minutes_text.getText().toString()) / 15 - 1);

					save_active_minutes_btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							num_active_minutes_text.setText(""
									+ minutes[active_minutes_num
									          .getCurrentItem()]);
							activeTime = "" + minutes[active_minutes_num
							                          .getCurrentItem()];
							dialog3.dismiss();
							confirm();
						}
					});
					cancle_active_minutes_btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog3.dismiss();
						}
					});
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			case R.id.calories_layout:
				try {
					final AlertDialog dialog2 = new AlertDialog.Builder(getActivity())
					.create();
					dialog2.show();
					Window window2 = dialog2.getWindow();

					window2.setContentView(R.layout.calories_dialog_layout);
					DialogAttrSettingUtil.setDialogShowStyle(window2);
					final WheelView calories_num = (WheelView) window2
							.findViewById(R.id.calories_num);
					Button save_calories_btn = (Button) window2
							.findViewById(R.id.save_calories_btn);
					Button cancle_calories_btn = (Button) window2
							.findViewById(R.id.cancle_calories_btn);

					// 101 entries from 50 to 5050, with index value/50-1, so 350 selects 6.
					final String calories[] = new String[101];
					for (int i = 1; i < 102; i++) {
						calories[i - 1] = i * 50 + "";
					}
					ArrayWheelAdapter<String> wheelAdapter1 = new ArrayWheelAdapter<String>(
							getActivity(), calories);
					calories_num.setViewAdapter(wheelAdapter1);
					calories_num.setCurrentItem(6);
					calories_num.setCurrentItem(Integer.parseInt(num_calories_text.getText()
							.toString()) / 50 - 1);

					save_calories_btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							num_calories_text.setText(calories[calories_num
							                                   .getCurrentItem()]);
							// Qualified with the outer instance because the local array shadows
							// the calories field.
							GoalsActivity.this.calories = calories[calories_num.getCurrentItem()];
							dialog2.dismiss();
							confirm();
						}
					});
					cancle_calories_btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog2.dismiss();
						}
					});
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			case R.id.sleep_layout:
				try {
					final AlertDialog dialog4 = new AlertDialog.Builder(getActivity())
					.create();
					dialog4.show();
					Window window4 = dialog4.getWindow();

					window4.setContentView(R.layout.sleep_dialog_layout);
					DialogAttrSettingUtil.setDialogShowStyle(window4);
					final WheelView sleep_num = (WheelView) window4
							.findViewById(R.id.sleep_num);
					Button save_sleep_btn = (Button) window4
							.findViewById(R.id.save_sleep_btn);
					Button cancle_sleep_btn = (Button) window4
							.findViewById(R.id.cancle_sleep_btn);

					// Hours 1 to 24, with index value-1, so 8 selects 7.
					NumericWheelAdapter wheelAdapter1 = new NumericWheelAdapter(
							getActivity(), 1, 24);
					sleep_num.setViewAdapter(wheelAdapter1);
					sleep_num.setCurrentItem(7);
					sleep_num.setCurrentItem(Integer.parseInt(num_sleep_text
							.getText().toString()) - 1);

					save_sleep_btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							num_sleep_text
							.setText((sleep_num.getCurrentItem() + 1) + "");
							sleep = sleep_num.getCurrentItem() + 1 + "";
							dialog4.dismiss();
							confirm();
						}
					});
					cancle_sleep_btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog4.dismiss();
						}
					});
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		}
	}

	private class mOnfragmentListener implements BaseFragment.OnfragmentListener {
		@Override
		public void mListener(Object... arg) {
			// arg[0] holds the request code, offset by 65536 before use, and arg[1] holds the
			// result code. Only the result code decides, and RESULT_OK reruns searchBluetooth.
			if (arg.length > 0) {
				int requestId = (Integer) arg[0] - 65536;
				int resultId = (Integer) arg[1];
				Intent data = (Intent) arg[2];

				if (resultId == Activity.RESULT_OK) 
					searchBluetooth();
			}
		}
	}

	private void editTarget(String steps, String distance, String activeTime,
			String calories, String sleep) {
		// Every parameter, including the access token, goes in the query string of the
		// user-specific URL, and the post body is empty. The request type is set to "2" on
		// exchangeBase. The reply returns through onParseDataRun and then onAfterUIRun.
		ExchangeBean register_bean = new ExchangeBean();
		exchangeBase.setRequestType("2");

		String postContent="personId="
				+ L30BandApplication.getInstance().user.getUserId()
				+ "&stepsTarget="
				+ steps
				+ "&distanceTarget="
				+ distance
				+ "&activeTimeTarget="
				+ activeTime
				+ "&caloriesTarget="
				+ calories
				+ "&sleepTarget="
				+ sleep
				+ "&access_token="
				+ L30BandApplication.getInstance().user.getAccess_token();
		String url = "http://api.example/api/sport-info/target/set/"
		+ L30BandApplication.getInstance().user.getUserId()
		+"?"
		+postContent;
		register_bean.setUrl(url);
		register_bean.setPostContent("");
		exchangeBase.start(GoalsActivity.this, register_bean);

	}
	@Override
	public void onParseDataRun(ExchangeBean result) {
		// 解析结果
		super.onParseDataRun(result);
		try {
			// A reply with no content skips parsing; onAfterUIRun reports it as a busy server.
			if (result.getCallBackContent() == null) {
			} else {
				MoreJsonPase.queryTarget(result);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		// 更新UI
		super.onAfterUIRun(result);
		// The dialog closes here because the BLE path leaves it open after the band's
		// acknowledgement.
		dismissDialog();
		if (result.getCallBackContent() == null) {
			ToastUtils.showTextToast(getActivity(),
					getResourcesString(R.string.ServerBusy));
		} else {
			// The parser supplies a map with a "result" entry at index 0 and a Target at index 1.
			// Only "0" counts as success.
			Object[] obj = (Object[]) result.getParseBeanClass();
			@SuppressWarnings("unchecked")
			HashMap<String, String> responseHashMap = (HashMap<String, String>) obj[0];
			String resultStr = responseHashMap.get("result");
			if (resultStr.equals("0")) {

				Target target=(Target)obj[1];
				if(target!=null){
					// The returned Target replaces the shared instance and is saved under key 3.
					Target.setTarget(target);
					L30BandApplication.getInstance().saveInfoToSP(3, (Target)obj[1]);
				}
				
				ToastUtils.showTextToast(getActivity(),
						getResourcesString(R.string.Successfully));
			} else {
				ToastUtils.showTextToast(getActivity(),
						getResourcesString(R.string.Failed));
			}
		}
	}



	/**
	 * Left empty; BLE sending starts from bleDisCovered or from the click and confirm handlers.
	 */
	@Override
	public void onServiceConncted() {

	}
}
