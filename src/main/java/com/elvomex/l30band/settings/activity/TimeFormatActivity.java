/*
 * Shows and changes the band's 12/24-hour time format, reading the current setting from the device
 * and writing a new one, over either of two transports. When `l30apApplication.isBlutootch4()` is
 * true it uses the bound `BLE40Service`, with replies arriving in `bleDataAvailable`. Otherwise it
 * uses classic Bluetooth, with replies arriving as broadcasts handled by `BlueBroadcastReceiver`.
 * The shared field `SENG_TYPE` tracks the read sequence (device id check, then firmware version,
 * then current format) and tells the resend threads which request to repeat. `DeviceStatus`
 * resends the pending read and `SetFormatThread` resends the write once a second until a reply or
 * `onPause` stops them. Confirmed formats are stored through `SQLService.editTimeFormat`.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.phonestatus.service.MyPushMsgService;

/**
 * <p>
 *     时间格式
 * </p>
 */
public class TimeFormatActivity extends BleBaseFragment{
	/**
	 * Inflated once and kept across `onCreateView` calls, so the fields below stay bound to the
	 * same widgets when the fragment comes back from the back stack.
	 */
	private View view;
	
	private TextView title_text;
	private LinearLayout bg_ll;
	private Button twelve_btn,twenty;
	private RelativeLayout format_twelve_layout,formatlayout;

	private FragmentManager fm;
	private FragmentTransaction ft;

	private static final String TAG = TimeFormatActivity.class.getSimpleName();

	/**
	 * Request codes stored in `SENG_TYPE`; -1 marks a finished sequence, and none of the senders
	 * or resend loops match it. `SENG_TYPE` is written on the UI thread and read by `DeviceStatus`
	 * on its own thread.
	 */
	private int GET_DEVICE_ID = 1;
	private int GET_MSG = 2;
	private int GET_TIME_FORMART = 3;
	private int SENG_TYPE;
	
	private DeviceStatus mThread;
	
	private SetFormatThread setThread;
	private BlueBroadcastReceiver blueBR;
	
	/**
	 * `TIME_FORMAT` 0 shows `twelve_btn` and 1 shows `twenty`; the date and distance values are
	 * kept only to echo back to the device on writes and to the database.
	 */
	private int TIME_FORMAT,DATE_FORMAT,DIS_FORMAT;
	
	@Override
	public void bleDisCovered(Intent intent) {
		// Runs after a scan started with `scanBLE(true)` finds the device, so the request
		// remembered in `SENG_TYPE` is sent then.
		sendData();
	}
	@Override
	public void bleGattConnected(Intent intent) {
	}
	@Override
	public void bleGattDissConnected(Intent intent) {
	}	
	@Override
	public void bleGattServiceTimeOut(Intent intenttent) {
	}	
	@Override
	public void bleDataAvailable(Intent intent) {
		parseData(intent);
	}

	@Override
	public void onServiceConncted() {
		// The read starts only for a bound device with a stored id: it is sent at once if the
		// service is connected, otherwise `GET_TIME_FORMART` is remembered for `bleDisCovered`
		// after the scan.
		if (isShowDeviceBind||isBindBlue()) {
			if(!TextUtils.isEmpty(L30BandApplication.getInstance().deviceMsg.getDeviceId())){
				if (BLE40Service.isConnected&&mBle40Service!=null) {
					showDialog();
					WriteData.writeReadTimeFormat(mBle40Service);
				}else {
					SENG_TYPE = GET_TIME_FORMART;
					scanBLE(true);
				}
			}
		}
	}
	/**
	 * Any other `SENG_TYPE`, including -1, sends nothing.
	 */
	private void sendData() {
		if (SENG_TYPE==GET_DEVICE_ID) {
			WriteData.writeDeviceMsg(0x01,mBle40Service);
		}else if (SENG_TYPE == GET_MSG) {
			WriteData.writeDeviceMsg(0x03,mBle40Service);
		}else if(SENG_TYPE == GET_TIME_FORMART){
			WriteData.writeReadTimeFormat(mBle40Service);
		}
	}
	private void parseData(Intent intent) {
		byte[] data = intent.getByteArrayExtra("cn.l30b.appscomm.pedometer.service.EXTRA_DATA");
		Logger.msg(TAG, "recv data:"+MathUtils.bytesToHexString(data));
		dismissDialog();
		try {
			// Byte 2 selects the reply kind. A value of 4 carries the device id as characters from
			// index 3 up to but not including the last byte; for example, a 7-byte reply yields
			// the 3 characters at indices 3, 4 and 5.
			if (data[2]==4) {
				//比较设备ID号
				String receiveDeviceId = "";
				for (int i = 3; i < data.length-1; i++) {
					receiveDeviceId += (char)data[i];
				}
				Log.e("设备类型", "产品ID:"+receiveDeviceId);
				// A matching id moves on to the version request (0x03); a mismatch only closes the
				// progress dialog.
				if (receiveDeviceId.equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
					//验证成功
					WriteData.writeDeviceMsg(0x03,mBle40Service);
				}else {
					//验证失败
					dismissDialog();
				}
			}else if (SENG_TYPE == GET_MSG) {
				// Bytes 3 and 4 are read unsigned and joined as major.minor, so 1 and 12 become
				// "1.12". `check` later parses this string as a double to compare with the server
				// version.
				int s1 = data[3]&0xff;
				int s2 = data[4]&0xff;
				Log.e("", "--s1:"+s1+"|s2:"+s2);
				String version = s1+"."+s2;
				Logger.msg(TAG, "软件版本号为:"+version);
				L30BandApplication.getInstance().putSpDeviceVersion(version);
				WriteData.writeReadTimeFormat(mBle40Service);

			}else if (data[2] == (byte)0x19) {
				SENG_TYPE = -1;
				DATE_FORMAT = data[3];
				TIME_FORMAT = data[4];
				DIS_FORMAT = data[5];
				
				Logger.msg(TAG, "DATE_FORMAT=="+DATE_FORMAT+ " TIME_FORMAT="+TIME_FORMAT+" DIS_FORMAT="+DIS_FORMAT);
				setTimeFormat(TIME_FORMAT);
				
				SQLService.editTimeFormat(L30BandApplication.getInstance().user.getUserId(), TIME_FORMAT,DATE_FORMAT);
				dismissDialog();
				ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
				
			}else if (data[3] == (byte)0x52&&data[4] == 0x00) {
				 SQLService.editTimeFormat(L30BandApplication.getInstance().user.getUserId(), TIME_FORMAT,DATE_FORMAT);
				ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));

			}else if (data[3] == (byte)0x57&&data[4] == 0x00) {
				
			}else if (data[3] == (byte)0xB1&&data[4] == 0x00) {
				
			}else if (data[3] == (byte)0x56&&data[4] == 0x00) {
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener receives results that the host activity forwards, including the Bluetooth
		// enable request made in `searchBluetooth`.
		super.setFragmentListener(new mOnfragmentListener());
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		// Hands this fragment's manager to entry 3 of `MainActivity.fragmentStackArray`.
		MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view==null) {
			view = inflater.inflate(R.layout.time_format, null);
			
			title_text = (TextView) view.findViewById(R.id.title_text);
			title_text.setText(getResourcesString(R.string.TimeFormat));
			view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
			
			bg_ll = (LinearLayout) view.findViewById(R.id.bg_ll);
			bg_ll.setOnClickListener(new mOnClickListener());
			twelve_btn = (Button) view.findViewById(R.id.twelve_btn);
			twelve_btn.setOnClickListener(new mOnClickListener());
			format_twelve_layout = (RelativeLayout) view.findViewById(R.id.format_twelve_layout);
			format_twelve_layout.setOnClickListener(new mOnClickListener());
			
			twenty = (Button) view.findViewById(R.id.twenty);
			twenty.setOnClickListener(new mOnClickListener());
			formatlayout = (RelativeLayout) view.findViewById(R.id.formatlayout);
			formatlayout.setOnClickListener(new mOnClickListener());
			
			// Shows the stored format before any device reply arrives; with no `UserSet` row, both
			// buttons keep their layout visibility.
			UserSet userSet = SQLService.queryUserSet(L30BandApplication.getInstance().user.getUserId());
			
			if (userSet!=null) {
				TIME_FORMAT = userSet.getTime_format();
				DATE_FORMAT = userSet.getDate_format();
				Log.e("", TIME_FORMAT+"----------"+DATE_FORMAT);
				setTimeFormat(TIME_FORMAT);
			}
			
			// Only the classic path starts its read here; the BLE path starts in
			// `onServiceConncted` after `onResume` binds the service.
			if (!l30apApplication.isBlutootch4()) {
				if (!TextUtils.isEmpty(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
					if (BluetoothUtils.isConnect) {
						showDialog();
						SENG_TYPE = GET_DEVICE_ID;
						mThreadStrat();
					}else {
						searchBluetooth();
					}
				}
			}
		}else {
			// A reused view may still be attached to its previous container, and returning it
			// while it still has a parent would fail.
			ViewGroup viewgroup = (ViewGroup)view.getParent();
			if (viewgroup!=null) {
				viewgroup.removeView(view);
			}
		}
		return view;
	}
	private class mOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;
			case R.id.format_twelve_layout:
				if (isBindBlue()) {
					check(0x00);
				}
				break;
			case R.id.formatlayout:
				if (isBindBlue()) {
					check(0x01);
				}
				break;
				default:
				break;
			}
		}
	}
	/**
	 * The classic path compares the device firmware version with `server.firmware.version` before
	 * applying a change; BLE skips this check. Both default to "0", so a missing server value
	 * never blocks. For example, server "2.5" and device "2.3" show the upgrade dialog, where
	 * Cancel still applies `set(type)`. If either string fails to parse, the exception is printed
	 * and nothing is applied. The method returns true only when the dialog was shown.
	 */
	private boolean check(int type){
		boolean istoDay = false;
		SharedPreferences sp = L30BandApplication.getInstance().sp;
		String server_version = sp.getString("server.firmware.version", "0");
		if (l30apApplication.isBlutootch4()) {
			set(type);
		}else {
			String version = L30BandApplication.getInstance().getSpDeviceVersion("0");

			try {
				double sver = Double.parseDouble(server_version);
				double bver = Double.parseDouble(version);
				if (bver<sver) {
					//需要强制升级
					Log.e("", "***********************版本小于"+sver);
					dismissDialog();
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();//创建弹出框
					alertDialog.setMessage(getResourcesString(R.string.Firmware_upgrade_required));//设置弹出框内容
					alertDialog.setCancelable(false);
											alertDialog.setButton(getResourcesString(R.string.Download_now), new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Intent intent = new Intent(getActivity(), WebViewActivity.class);
				 									startActivity(intent);
												}
											});
											alertDialog.setButton2(getResourcesString(android.R.string.cancel), new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													set(type);
												}
											});
											
					alertDialog.show();//弹出弹出框
					istoDay = true;
				}else{
					set(type);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return istoDay;
	}
	/**
	 * Type 0 selects the 12-hour display and type 1 the 24-hour display; any other type does
	 * nothing. On BLE the write is sent once and confirmed by the 0x52 reply in `parseData`. On
	 * classic Bluetooth `setFormat` keeps resending it.
	 */
	private void set(int type){
		//12/24小时
		if (type == 0) {
			if (l30apApplication.isBlutootch4()) {
				if (BLE40Service.isConnected&&mBle40Service!=null) {
					twelve_btn.setVisibility(View.VISIBLE);
					twenty.setVisibility(View.GONE);
					TIME_FORMAT = 0;
					showDialog();
					try {
						// The height unit must parse as an integer. If it does not, the button and
						// dialog have already changed but nothing is written.
						WriteData.writeTimeFormat(TIME_FORMAT, DATE_FORMAT, Integer.parseInt(L30BandApplication.getInstance().user.getHeight_unit()),mBle40Service);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				else {
					scanBLE(true);
				}
			}else {
				if (BluetoothUtils.isConnect) {
					twelve_btn.setVisibility(View.VISIBLE);
					twenty.setVisibility(View.GONE);
					TIME_FORMAT = 0;
					setFormat();
				}else {
					searchBluetooth();
				}
			}
		}else if (type == 1) {
			if (l30apApplication.isBlutootch4()) {
				if (BLE40Service.isConnected&&mBle40Service!=null) {
					twenty.setVisibility(View.VISIBLE);
					twelve_btn.setVisibility(View.GONE);
					TIME_FORMAT = 1;
					showDialog();
					try {
						WriteData.writeTimeFormat(TIME_FORMAT, DATE_FORMAT, Integer.parseInt(L30BandApplication.getInstance().user.getHeight_unit()),mBle40Service);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				else {
					scanBLE(true);
				}
			}else {
				if (BluetoothUtils.isConnect) {
					twenty.setVisibility(View.VISIBLE);
					twelve_btn.setVisibility(View.GONE);
					TIME_FORMAT = 1;
					setFormat();
				}else {
					searchBluetooth();
				}
			}
		}
	}
	/**
	 * The previous thread is only flagged, not joined, and it exits at its next loop check. This
	 * leaves just the newest thread sending.
	 */
	private void setFormat() {
		if (setThread!=null) {
			setThread.isStop = true;
		}
		setThread = new SetFormatThread();
		setThread.start();
	}
	
	/**
	 * Any value other than 0 is shown as the 24-hour format.
	 */
	private void setTimeFormat(int format){
		if (format==0) {
			twelve_btn.setVisibility(View.VISIBLE);
			twenty.setVisibility(View.GONE);
		}else {
			twenty.setVisibility(View.VISIBLE);
			twelve_btn.setVisibility(View.GONE);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The BLE service is bound here and unbound in `onPause`. The classic receiver is likewise
		// registered here and unregistered in `onPause`, so the two lifecycle methods must stay
		// paired per transport.
		if (l30apApplication.isBlutootch4()) {
			bindLeService();
		}else {
			blueBR = new BlueBroadcastReceiver();
			//蓝牙广播传值
			IntentFilter filter = new IntentFilter();
			//当搜索蓝牙设备连接状态
			filter.addAction(BluetoothUtils.BLUETOOTH_CONNECT);
			//当搜索蓝牙设备执行读写函数时的值
			filter.addAction(BluetoothUtils.BLUETOOTH_DATA);
			//当搜索蓝牙设备断开时的状态
			filter.addAction(BluetoothUtils.BLUETOOTH_DISCONECT);
			//当蓝牙连接错误参数
			filter.addAction(BluetoothUtils.BLUETOOTH_ERROW);
			//当搜索蓝牙设备开始连接时参数
			filter.addAction(BluetoothUtils.BLUETOOTH_STARTCONNECT);
			//写入蓝牙数据错误
			filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_ERROW);
			//写入蓝牙数据成功
			filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_OK);
			getActivity().registerReceiver(blueBR, filter);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if (l30apApplication.isBlutootch4()) {
			unbindService();
		}else {
			getActivity().unregisterReceiver(blueBR);
		}
		// Both resend threads stop through their flags, so each may send once more within about a
		// second before exiting.
		if (mThread!=null) {
			mThread.istimeOut = true;
		}
		// Reports back to the listener returned by `MainActivity.onBackListener` with the
		// arguments 0, 100 and an empty intent.
		BaseFragment.OnfragmentListener mListener = MainActivity.onBackListener(getActivity());
		if(mListener!=null){
			mListener.mListener(0,100,new Intent());
		}
		if (setThread!=null) {
			setThread.isStop = true;
		}
	}
	//搜索蓝牙设备
	private void searchBluetooth() {
		// The enable request uses code 1. Its result comes back through `mOnfragmentListener`,
		// which calls this method again on `RESULT_OK`.
		if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {//如果蓝牙没有打开,请求打开蓝牙
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 1);
		} else {
			showDialog();
			connectDevice();
		} 
	}
	/**
	 * 连接蓝牙设备
	 */
	private void connectDevice() {
		if(BluetoothUtils.isConnect){ 
			//当前已经连接，发送指令直接连接
			SENG_TYPE = GET_DEVICE_ID;
			mThreadStrat();
		}else {
			BluetoothUtils blu = BluetoothUtils.getInstance(getActivity());
			// The device address is looked up under two spellings of the device name, trying the
			// mixed-case one first; the connect starts only if either is found.
			if (blu.getDeviceAddress("ZeWatch2")==null)
				blu.getBlueDevice(blu.getDeviceAddress("ZEWATCH2"));
			else 
				blu.getBlueDevice(blu.getDeviceAddress("ZeWatch2"));
			if (blu.getDeviceAddress("ZeWatch2")==null&&blu.getDeviceAddress("ZEWATCH2")==null) {
				//未成功获取设备蓝牙地址
				dismissDialog();
			}else {
				//已获取设备蓝牙，连接
				blu.startConnect();
			}
		}
	}
	/**
	 * A fresh `DeviceStatus` is started rather than reused, so its failure counter restarts at 0
	 * for every new request.
	 */
	private void mThreadStrat(){
		Log.e("", "-----------------------------------------------");
		if (mThread!=null) {
			mThread.istimeOut = true;
		}
		mThread = new DeviceStatus();
		mThread.start();
	}
	/**
	 * Every second, resends the request named by the current `SENG_TYPE`, reading it again on each
	 * loop so changes made by the receiver take effect. For the id request it sends on ticks 1 to
	 * 4, then on tick 5 broadcasts a disconnect and exits. Version and format requests repeat
	 * until `istimeOut` is set; with -1 the loop idles.
	 */
	private class DeviceStatus extends Thread{
		boolean istimeOut = false;
		int failure = 0;
		@Override
		public void run() {
			super.run();
			while (!istimeOut) {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (istimeOut) {
					break;
				}else {
					if (SENG_TYPE!=GET_DEVICE_ID) {
						if (SENG_TYPE == GET_MSG) {
							WriteData.writeDeviceMsg(0x03);
						}else if(SENG_TYPE == GET_TIME_FORMART){
							WriteData.writeReadTimeFormat();
						}
					}else {
						if (failure == 4) {
							getActivity().sendBroadcast(new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
							break;
						}else {
							failure++;
							WriteData.writeDeviceMsg(0x01);
						}
					}
				}
			}
		}
	}
	private class mOnfragmentListener implements BaseFragment.OnfragmentListener{
		@Override
		public void mListener(Object... object) {
			if(object.length>0){
				// Only `resultCode` is acted on; `RESULT_OK` retries the connection search.
				int requestCode = (Integer)object[0]-65536;
				int resultCode = (Integer)object[1];
				Intent data = (Intent)object[2];
				if (resultCode == Activity.RESULT_OK) {
					searchBluetooth();
				}
	        }
		}
	}
	/**
	 * Sends the current `TIME_FORMAT`, `DATE_FORMAT` and height unit immediately, then every
	 * second, until `isStop` is set by a 0x52 reply, a newer `setFormat` or `onPause`.
	 */
	private class SetFormatThread extends Thread{
		public boolean isStop = false;
		@Override
		public void run() {
			super.run();
			while (!isStop) {
				if (isStop) {
				}else {
					try {
						WriteData.writeTimeFormat(TIME_FORMAT, DATE_FORMAT, Integer.parseInt(L30BandApplication.getInstance().user.getHeight_unit()));
					}catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	private class BlueBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are handled only while `MyPushMsgService.sendOrderIndex` is below -1;
			// otherwise every action is ignored.
			if (MyPushMsgService.sendOrderIndex<-1) {
				
			// On connect the read sequence starts with the device id request.
			if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {
				String address = intent.getExtras().getString("address");
				Log.e("", "连接成功==="+address);
				SENG_TYPE = GET_DEVICE_ID;
				mThreadStrat();
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {
				byte[] data = intent.getExtras().getByteArray("data");
				// Any data reply stops the current resend thread first; each branch below then
				// starts the next request or ends the sequence.
				if (mThread!=null) {
					mThread.istimeOut = true;
				}
				if (data[2]==4) {
					//比较设备ID号
					String receiveDeviceId = "";
					for (int i = 3; i < data.length-1; i++) {
						receiveDeviceId += (char)data[i];
					}
					Log.e("设备类型", "产品ID:"+receiveDeviceId);
					if (receiveDeviceId.equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
						//验证成功
						SENG_TYPE = GET_MSG;
						mThreadStrat();
					}else {
						// A mismatched id closes the client and ends the sequence, so no further
						// reads are resent.
						BluetoothUtils.getInstance(getActivity().getApplicationContext()).shutdownClient();
						dismissDialog();
						SENG_TYPE = -1;
						mThread.istimeOut = true;
					}
				}else if (SENG_TYPE == GET_MSG) {
					int s1 = data[3]&0xff;
					int s2 = data[4]&0xff;
					Log.e("", "--s1:"+s1+"|s2:"+s2);
					String version = s1+"."+s2;
					Log.e("软件版本", "软件版本号为:"+version);
					L30BandApplication.getInstance().putSpDeviceVersion(version);
					
					// After the version is stored, the sequence advances to reading the current
					// format.
					SENG_TYPE = GET_TIME_FORMART;
					mThreadStrat();
					
				}else if (data[2] == (byte)0x19) {
					// The format reply ends the sequence and stops resending before the UI and
					// database are updated.
					SENG_TYPE = -1;
					mThread.istimeOut = true;
					
					DATE_FORMAT = data[3];
					TIME_FORMAT = data[4];
					DIS_FORMAT = data[5];
					
					Log.e("", "DATE_FORMAT=="+DATE_FORMAT+ " TIME_FORMAT="+TIME_FORMAT+" DIS_FORMAT="+DIS_FORMAT);
					setTimeFormat(TIME_FORMAT);
					
					SQLService.editTimeFormat(L30BandApplication.getInstance().user.getUserId(), TIME_FORMAT,DATE_FORMAT);
					dismissDialog();
					ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));

				}else if (data[3] == (byte)0x52&&data[4] == 0x00) {
					// The write acknowledgement stops `SetFormatThread` before saving, so the
					// device is not written again.
					if (setThread != null) {
						setThread.isStop = true;
					}
					SQLService.editTimeFormat(L30BandApplication.getInstance().user.getUserId(), TIME_FORMAT,DATE_FORMAT);
					ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));

				}else if (data[3] == (byte)0x57&&data[4] == 0x00) {
					
				}else if (data[3] == (byte)0xB1&&data[4] == 0x00) {
					
				}else if (data[3] == (byte)0x56&&data[4] == 0x00) {
				}
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DISCONECT)){
				// Only closes the progress dialog; any running `DeviceStatus` thread keeps its own
				// timeout handling.
				dismissDialog();
				Log.e("", "----------------------断开连接-----------------------");
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_ERROW)) {
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_STARTCONNECT)) {
				String address = intent.getExtras().getString("address");
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_ERROW)) {
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_OK)) {
				
			} else if (intent.getAction().equals("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED")){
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
		}
		
	}
}
