/*
 * Shows and changes the date format the connected band uses. There are three formats, numbered 0
 * to 2. It has two transport paths, chosen by l30apApplication.isBlutootch4(). One path calls
 * WriteData with mBle40Service and gets replies through the BleBaseFragment callbacks into
 * parseData. The other path writes without a service, receives replies through
 * BlueBroadcastReceiver, and repeats its requests from background threads. SENG_TYPE holds which
 * request is pending: the device ID first, then the format read. A matching ID reply leads to the
 * format read, and a format reply updates the buttons and the local user table. Tapping a row goes
 * through check, then setDataFormat, which writes the new format to the device.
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
 * The overridden ble* callbacks and onServiceConncted serve the mBle40Service path. The fields
 * below are shared between the main thread and the two polling threads.
 */
public class DateFormatActivity extends BleBaseFragment{

	
	/**
	 * Inflated once and kept, so a later onCreateView returns the same view tree instead of
	 * rebuilding it.
	 */
	private View view;
	
	private TextView title_text;
	//布局
	private LinearLayout bg_ll;
	
	private Button mdy_btn;
	private Button week_btn;
	private Button dym_btn;
	
	private RelativeLayout format_dmy_layout;
	private RelativeLayout format_mdy_layout;
	private RelativeLayout week_layout;
	
	private BlueBroadcastReceiver blueBR;
	private FragmentManager fm;
	private FragmentTransaction ft;
	
	/**
	 * SENG_TYPE takes GET_DEVICE_ID, GET_DATE_FORMAT or -1, where -1 means no request is pending.
	 * The DeviceStatus thread reads it on each pass to decide what to send.
	 */
	private int GET_DEVICE_ID=1;
	private int GET_DATE_FORMAT=2;
	private int SENG_TYPE;
	private DeviceStatus mThread;
	/**
	 * Set in onPause only when a DeviceStatus thread was still running, so that onResume restarts
	 * polling on the broadcast path.
	 */
	private boolean pollPaused;
	private SetFormatThread setThread;
	@Override
	public void bleDisCovered(Intent i) {
		// Called after a scan finds the device; it sends whichever request SENG_TYPE names, and
		// nothing when it is -1.
		if(SENG_TYPE==GET_DEVICE_ID)
			WriteData.writeDeviceMsg(1,mBle40Service);
		else if(SENG_TYPE==GET_DATE_FORMAT)
			WriteData.writeReadTimeFormat(mBle40Service);
	}
	@Override
	public void bleGattConnected(Intent i) {
		
	}
	@Override
	public void bleGattServiceTimeOut(Intent i) {
		// A service timeout and a disconnect are handled the same way: the progress dialog closes
		// and a failure toast appears.
		dismissDialog();
		ToastUtils.showTextToast(mContext, getString(R.string.Failed));
	}
	@Override
	public void bleGattDissConnected(Intent i) {
		dismissDialog();
		ToastUtils.showTextToast(mContext, getString(R.string.Failed));
	}
	@Override
	public void bleDataAvailable(Intent i) {
		parseData(i);
	}
	@Override
	public void onServiceConncted() {
		// Returns without doing anything unless binding is shown or a band is bound, and a device
		// ID is stored.
		if(!(isShowDeviceBind||isBindBlue())||TextUtils.isEmpty(L30BandApplication.getInstance().deviceMsg.getDeviceId()))
			return;
		// When already connected, the format is read directly. Otherwise a scan is started, and
		// bleDisCovered then asks for the device ID first.
		if(BLE40Service.isConnected&&mBle40Service!=null){
			showDialog();
			WriteData.writeReadTimeFormat(mBle40Service);
		}else {
			SENG_TYPE=GET_DEVICE_ID;
			scanBLE(true);
		}
	}
	/**
	 * Shared by every DeviceStatus thread and reset each time mThreadStrat starts a new poll.
	 */
	private int failure=0;
	/**
	 * Resends a request every 1.5 s while BluetoothUtils.isConnect is true; otherwise it only
	 * sleeps. For the device ID, failure goes 1, 2, 3, 4 with a write each time. On the fifth
	 * pass, failure==4 sends the disconnect broadcast and ends the thread, about 6 s after the
	 * start. The format read repeats with no count until istimeOut is set.
	 */
	private class DeviceStatus extends Thread{
		/**
		 * Set from other methods to end the loop. It is checked at the top of each pass, so the
		 * thread exits after its current sleep.
		 */
		boolean istimeOut=false;
		@Override
		public void run() {
			super.run();
			while(!istimeOut){
				if(istimeOut)
					break;
				if(BluetoothUtils.isConnect){
					if(SENG_TYPE==GET_DEVICE_ID){
						if(failure==4){
							// getActivity() is null once the fragment is detached; the broadcast
							// is skipped then.
							Activity activity=getActivity();
							if(activity!=null)
								activity.sendBroadcast(new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
							break;
						}else
							failure++;
						WriteData.writeDeviceMsg(1);
					}else if(SENG_TYPE==GET_DATE_FORMAT){
						WriteData.writeReadTimeFormat();
					}
				}
				try {
					sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	private void parseData(Intent i){
		byte[] data=i.getByteArrayExtra("cn.l30b.appscomm.pedometer.service.EXTRA_DATA");
		Logger.msg(TAG, "recv data:"+MathUtils.bytesToHexString(data));
		dismissDialog();
		try {
		// Byte 2 selects the reply type. For a device-ID reply, bytes 3 up to the second-to-last
		// are read as characters, and the last byte is left out. For example, a 10-byte array
		// gives indices 3 to 8, a 6-character ID. A null or too-short array throws inside the try
		// and is only logged.
		if(data[2]==4){
            String deviceID="";
            for(int j=3;j<data.length-1;j++){
                deviceID+=((char)data[j]);
            }
            Log.e("设备类型", "产品ID:"+deviceID);
            // Only an ID equal to the stored one moves on to reading the format. A different ID is
            // dropped without any message.
            if(deviceID.equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())){
            	WriteData.writeReadTimeFormat(mBle40Service);
            }
		}else if(data[2]==0x19){
			// Clearing SENG_TYPE stops bleDisCovered from sending again after a later rediscovery.
			SENG_TYPE=-1;
			DATE_FORMAT=data[3];//日期格式：DD_MM_YY 0x00 MM_DD_YY 0x01 YES_MM_DD DD_MM_YES
			TIME_FORMAT=data[4];//时间格式：12小时 0x00 24小时：0x01

			DIS_FORMAT=data[5];//距离单位0x00 表示英制 英里
			            //0x01 表示公制 米
			Logger.msg(TAG, "DATE_FORMAT=="+DATE_FORMAT+" TIME_FORMAT="+TIME_FORMAT+" DIS_FORMAT="+DIS_FORMAT);
			//根据事件格式设置对应的UI
			setDateFormatUi(DATE_FORMAT);
			//设置成功 把数据保存到本地 更新用户表
			SQLService.editTimeFormat(L30BandApplication.getInstance().user.getUserId(), TIME_FORMAT, DATE_FORMAT);
			dismissDialog();
			ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
		}
		else if(data[3]==82&&data[4]==0){
			SQLService.editTimeFormat(L30BandApplication.getInstance().user.getUserId(), TIME_FORMAT, DATE_FORMAT);
			//加载成功
			ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
		}
		else if((data[3]==87&&data[4]==0)||
				(data[3]==-79&&data[4]==0)){
		}
		else if(data[3]==86&&data[4]==0){
			
		}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int DATE_FORMAT;
	private int TIME_FORMAT;
	private int DIS_FORMAT;
	/**
	 * Holds the last type passed to setDataFormat once Bluetooth is found enabled.
	 */
	private int dataFormat;//记录用户查看的格式
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Results forwarded by the base fragment reach this listener, so it is installed as soon
		// as the fragment attaches.
		setFragmentListener(new mOnfragmentListener());
	}
	
	/**
	 * 连接蓝牙返回后的监听
	 */
	private class mOnfragmentListener implements BaseFragment.OnfragmentListener{
		@Override
		public void mListener(Object... params) {
			if(params.length>0){
				// params must hold at least three values when not empty: a code, a result and an
				// Intent. The code has 64*256 = 16384 subtracted. Only RESULT_OK acts, and it
				// retries the connection through searchBluetooth.
				int requestCode=(Integer)params[0]-(64*256);
				int resultCode=(Integer) params[1];
				Intent intent=(Intent) params[2];
				if (resultCode == Activity.RESULT_OK) {
					searchBluetooth();
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		// Hands this fragment manager to the entry at index 3 of MainActivity.fragmentStackArray.
		MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view==null){
			view=inflater.inflate(R.layout.date_format, null);
			
			title_text=(TextView) view.findViewById(R.id.title_text);
			title_text.setText(getResourcesString(R.string.DateFormat));
			//布局
			bg_ll=(LinearLayout) view.findViewById(R.id.bg_ll);
			bg_ll.setOnClickListener(new mOnClickListener());
			format_dmy_layout=(RelativeLayout) view.findViewById(R.id.format_dmy_layout);
			format_dmy_layout.setOnClickListener(new mOnClickListener());
			format_mdy_layout=(RelativeLayout) view.findViewById(R.id.format_mdy_layout);
			format_mdy_layout.setOnClickListener(new mOnClickListener());
			week_layout=(RelativeLayout) view.findViewById(R.id.week_layout);
			week_layout.setOnClickListener(new mOnClickListener());
			view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
			
			mdy_btn=(Button) view.findViewById(R.id.mdy_btn);
			mdy_btn.setOnClickListener(new mOnClickListener());
			dym_btn=(Button) view.findViewById(R.id.dym_btn);
			dym_btn.setOnClickListener(new mOnClickListener());
			week_btn=(Button) view.findViewById(R.id.week_btn);
			week_btn.setOnClickListener(new mOnClickListener());
			
			// The stored formats fill the buttons before any device reply. If no UserSet row
			// exists, no button visibility is changed here.
			UserSet u = SQLService.queryUserSet(L30BandApplication.getInstance().user.getUserId());
			if(u!=null){
				TIME_FORMAT=u.getTime_format();
				DATE_FORMAT=u.getDate_format();
				setDateFormatUi(DATE_FORMAT);
			}
			// Only the broadcast path reads from the device here. The service path starts reading
			// in onServiceConncted after onResume binds the service. With no stored device ID,
			// nothing is requested.
			if(!l30apApplication.isBlutootch4()){
				if(TextUtils.isEmpty(L30BandApplication.getInstance().deviceMsg.getDeviceId()))
					return view;
				if(BluetoothUtils.isConnect){
					showDialog();
					SENG_TYPE=GET_DATE_FORMAT;
					mThreadStrat();
				}else{
					searchBluetooth();
				}
			}
		}else{
			// A kept view may still be attached to its old container. It has to be removed,
			// because Android refuses to add a view that already has a parent.
			ViewGroup viewgroup=(ViewGroup) view.getParent();  
			if(viewgroup!=null)  
				viewgroup.removeView(view);  
		}
		return view;
	}
	
	/**
	 * 检测版本  若低于目前的版本就要进行提示
	 * @return 是否弹出了升级提示
	 */
	private boolean check(final int type){
		boolean isUpgrad=false;
		String server_version=L30BandApplication.getInstance().sp.getString("server.firmware.version","0");
		if(l30apApplication.isBlutootch4()){
			setDataFormat(type);
		}else{
			String version=	L30BandApplication.getInstance().getSpDeviceVersion("0");
			try {
				double sver=Double.parseDouble(server_version);
				double bver=Double.parseDouble(version);
				if(bver<sver){
					Log.e("", "***********************版本小于"+sver);
					dismissDialog();
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();   
					alertDialog.setMessage(getResourcesString(R.string.Firmware_upgrade_required));  
					alertDialog.setCancelable(false);
					alertDialog.setButton(getResourcesString(R.string.Download_now),  new DialogInterface.OnClickListener() {   
		                public void onClick(DialogInterface dialog, int which) {  
		                	Intent intent=new Intent(getActivity(),WebViewActivity.class);
		    				startActivity(intent);
		                } 
		            });  
					alertDialog.setButton2(getResourcesString(android.R.string.cancel),  new DialogInterface.OnClickListener() {   
	                    public void onClick(DialogInterface dialog, int which) {  
	                        setDataFormat(type);
	                    }   
	                });   
					alertDialog.show();  
					isUpgrad=true;
				}else{
					setDataFormat(type);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isUpgrad;
	}
	/**
	 * 设置日期格式
	 * @param type 日期格式
	 */
	private void setDataFormat(final int type){
		//下发数据设置日期格式 下发成功后手机做那种基本处理
		//首先检测有没有连接硬件 连接上之后下发
		if(!BluetoothUtils.getBluetoothAdapter().isEnabled()){
			ToastUtils.showTextToast(mContext, getResourcesString(R.string.EnableBluetooth));
		}else{
			dataFormat=type;
			// Each case marks its button, sets DATE_FORMAT to the case number, and writes it. If
			// the matching link is not connected, nothing changes and no message appears. Values
			// other than 0 to 2 do nothing.
			switch (type) {
			case 0:
				if(l30apApplication.isBlutootch4()){
					if(BLE40Service.isConnected&&mBle40Service!=null){
						dym_btn.setVisibility(View.VISIBLE);
						mdy_btn.setVisibility(View.GONE);
						week_btn.setVisibility(View.GONE);
						DATE_FORMAT=0;
						showDialog();
						try {
							// TIME_FORMAT is sent back unchanged, along with the height unit
							// parsed as an int. A non-numeric height unit skips the write, but the
							// button and DATE_FORMAT have already changed. The device's reply
							// comes in through bleDataAvailable.
							WriteData.writeTimeFormat(TIME_FORMAT, DATE_FORMAT, Integer.parseInt(L30BandApplication.getInstance().user.getHeight_unit()),mBle40Service);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}else{
					if(BluetoothUtils.isConnect){
						dym_btn.setVisibility(View.VISIBLE);
						mdy_btn.setVisibility(View.GONE);
						week_btn.setVisibility(View.GONE);
						DATE_FORMAT=0;
						// The broadcast path has no single write. SetFormatThread repeats the
						// write until a reply stops it.
						setFormat();
					}
				}
				break;
			case 1:
				if(l30apApplication.isBlutootch4()){
					if(BLE40Service.isConnected&&mBle40Service!=null){
						mdy_btn.setVisibility(View.VISIBLE);
						dym_btn.setVisibility(View.GONE);
						week_btn.setVisibility(View.GONE);
						DATE_FORMAT=1;
						showDialog();
						try {
							WriteData.writeTimeFormat(TIME_FORMAT, DATE_FORMAT, Integer.parseInt(L30BandApplication.getInstance().user.getHeight_unit()),mBle40Service);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}else{
					if(BluetoothUtils.isConnect){
						mdy_btn.setVisibility(View.VISIBLE);
						dym_btn.setVisibility(View.GONE);
						week_btn.setVisibility(View.GONE);
						DATE_FORMAT=1;
						setFormat();
					}
				}
				break;
			case 2:
				if(l30apApplication.isBlutootch4()){
					if(BLE40Service.isConnected&&mBle40Service!=null){
						week_btn.setVisibility(View.VISIBLE);
						dym_btn.setVisibility(View.GONE);
						mdy_btn.setVisibility(View.GONE);
						DATE_FORMAT=2;
						showDialog();
						try {
							WriteData.writeTimeFormat(TIME_FORMAT, DATE_FORMAT, Integer.parseInt(L30BandApplication.getInstance().user.getHeight_unit()),mBle40Service);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}else{
					if(BluetoothUtils.isConnect){
						week_btn.setVisibility(View.VISIBLE);
						dym_btn.setVisibility(View.GONE);
						mdy_btn.setVisibility(View.GONE);
						DATE_FORMAT=2;
						setFormat();
					}
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Writes the current formats once a second. time goes from 0 to 4 with a write each time, so
	 * five writes are sent. On the sixth pass, time==5 sends the disconnect broadcast and the
	 * thread ends. isStop is set by setFormat, onPause, or the 82/0 reply in
	 * BlueBroadcastReceiver.
	 */
	private class SetFormatThread extends Thread{
		int time;
		public boolean isStop=false;
		@Override
		public void run() {
			super.run();
			while (!isStop) {
				if(isStop)
					break;
				if(time == 5){
					getActivity().sendBroadcast(new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
					break;
				}
				try {
					WriteData.writeTimeFormat(TIME_FORMAT, DATE_FORMAT, Integer.parseInt(L30BandApplication.getInstance().user.getHeight_unit()));
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				}
				time++;
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 设置用户界面
	 */
	private void setDateFormatUi(final int dateformat){
		if(dateformat==0){
			dym_btn.setVisibility(View.VISIBLE);
			mdy_btn.setVisibility(View.GONE);
			week_btn.setVisibility(View.GONE);
		}else if(dateformat==1){
			mdy_btn.setVisibility(View.VISIBLE);
			dym_btn.setVisibility(View.GONE);
			week_btn.setVisibility(View.GONE);
		}else if(dateformat==2){
			week_btn.setVisibility(View.VISIBLE);
			dym_btn.setVisibility(View.GONE);
			mdy_btn.setVisibility(View.GONE);
		}
	}
	private void setDateFormat(final int format) {
		if(format==0){
			dym_btn.setVisibility(View.VISIBLE);
			mdy_btn.setVisibility(View.GONE);
			week_btn.setVisibility(View.GONE);
		}else if(format==1){
			mdy_btn.setVisibility(View.VISIBLE);
			dym_btn.setVisibility(View.GONE);
			week_btn.setVisibility(View.GONE);
		}else if(format==2){
			week_btn.setVisibility(View.VISIBLE);
			dym_btn.setVisibility(View.GONE);
			mdy_btn.setVisibility(View.GONE);
		}
	}
	/**
	 * The back row pops the stack. The three format rows do something only when isBindBlue() is
	 * true, and go through check with 0, 1 or 2.
	 */
	private class mOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;
			case R.id.format_dmy_layout:
				if(isBindBlue()){
					check(0);
				}
				break;
			case R.id.format_mdy_layout:
				if(isBindBlue()){
					check(1);
				}
				break;
			case R.id.week_layout:
				if(isBindBlue()){
					check(2);
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(l30apApplication.isBlutootch4()){
			// The service path binds here, and onServiceConncted continues from there. The
			// broadcast path registers the receiver for the seven BluetoothUtils actions and
			// resumes a poll that onPause stopped.
			bindLeService();
		}else{
			blueBR=new BlueBroadcastReceiver();
			IntentFilter filter=new IntentFilter();
			filter.addAction(BluetoothUtils.BLUETOOTH_CONNECT);
			filter.addAction(BluetoothUtils.BLUETOOTH_DATA);
			filter.addAction(BluetoothUtils.BLUETOOTH_DISCONECT);
			filter.addAction(BluetoothUtils.BLUETOOTH_ERROW);
			filter.addAction(BluetoothUtils.BLUETOOTH_STARTCONNECT);
			filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_ERROW);
			filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_OK);
			getActivity().registerReceiver(blueBR, filter);
			if(pollPaused){
				pollPaused=false;
				mThreadStrat();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(l30apApplication.isBlutootch4()){
			unbindService();
		}else{
			// Pairs with the registration in onResume. blueBR is replaced on each resume, so the
			// same instance is unregistered.
			getActivity().unregisterReceiver(blueBR);
		}
		// Before leaving, the back listener from MainActivity, if there is one, is called with 0,
		// 100 and an empty Intent.
		BaseFragment.OnfragmentListener mListener = MainActivity.onBackListener(getActivity());
		if(mListener!=null)
			mListener.mListener(0,100,new Intent());
		// Stops the format resend thread on pause. The DeviceStatus poll thread is stopped too
		// and started again on resume.
		if(setThread!=null){
			setThread.isStop=true;
		}
		if(mThread!=null&&mThread.isAlive()){
			mThread.istimeOut=true;
			pollPaused=true;
		}
	}
	private void setFormat(){
		// The previous resend thread is flagged to stop before a new one starts, so that only one
		// thread keeps resending. The old thread may send once more before it sees the flag.
		if(setThread!=null){
			setThread.isStop=true;
		}
		setThread=new SetFormatThread();
		setThread.start();
	}
	/**
	 * 显示提示框 显示是否去连接蓝牙
	 */
	private void searchBluetooth(){
		 // The enable request uses request code 1. Its result reaches mOnfragmentListener, which
		 // calls this method again on RESULT_OK.
		 BluetoothAdapter mBluetoothAdapter = BluetoothUtils.getBluetoothAdapter();
		// If Bluetooth is not enabled, displays a dialog requesting user permission to enable it.
		 if (!mBluetoothAdapter.isEnabled()) {
		    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		    startActivityForResult(enableIntent, 1);
		 }else{
			 showDialog();
			 connectDevice();			 
		 }
	}
	
	/**
	 * 连接设备  根据设备名称找到mac地址 然后去连接
	 */
	private void connectDevice(){
		// When already connected, the method skips connecting and starts polling for the device
		// ID. Otherwise the address is looked up first under the mixed-case name and then under
		// the upper-case one. If neither name is found, the dialog is dismissed. If one is found,
		// a connection starts, and its BLUETOOTH_CONNECT broadcast starts the ID poll.
		if(BluetoothUtils.isConnect){
			SENG_TYPE=GET_DEVICE_ID;
			mThreadStrat();
		}else{
			BluetoothUtils blu = BluetoothUtils.getInstance(getActivity());
			if(blu.getDeviceAddress("ZeWatch2")==null){
				blu.getBlueDevice(blu.getDeviceAddress("ZEWATCH2"));
			}else{
				blu.getBlueDevice(blu.getDeviceAddress("ZeWatch2"));
			}
			if (blu.getDeviceAddress("ZeWatch2")==null&&blu.getDeviceAddress("ZEWATCH2")==null) {
				dismissDialog();
			}else{
				blu.startConnect();
			}
		}
	}
	private void mThreadStrat(){
		// Flags any running poll thread to stop and resets the shared failure count before
		// starting a fresh thread. An old thread still sleeping exits at its next check.
		if(mThread!=null)
			mThread.istimeOut=true;
		failure=0;
		mThread=new DeviceStatus();
		mThread.start();
	}
	private class BlueBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are handled only while MyPushMsgService.sendOrderIndex is below -1; any
			// value of -1 or higher returns at once.
			if(MyPushMsgService.sendOrderIndex>=-1)
				return;
			// After a connection, the device ID is requested first, even if the format is what is
			// needed.
			if(intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)){
				//尝试发命令
				String address=intent.getExtras().getString("address");
				Log.e("", "连接成功==="+address);
				SENG_TYPE=GET_DEVICE_ID;
				mThreadStrat();
			}else if(intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)){
				byte[] data=intent.getExtras().getByteArray("data");
				// Uses the same ID layout as parseData. A match switches the poll to the format
				// read, which starts a new thread and resets failure. A mismatch shuts the client
				// down, closes the dialog and stops polling.
				if(data[2]==4){
		            String deviceID="";
		            for(int i=3;i<data.length-1;i++){
		                deviceID+=((char)data[i]);
		            }
		            Log.e("设备类型", "产品ID:"+deviceID);
		            if(deviceID.equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())){
		            	SENG_TYPE=GET_DATE_FORMAT;
		            	mThreadStrat();
		            }else{
		            	BluetoothUtils b=BluetoothUtils.getInstance(getActivity().getApplicationContext());
		            	b.shutdownClient();
		            	dismissDialog();
		            	SENG_TYPE=-1;
		            	mThread.istimeOut=true;
		            }
				}else if(data[2]==0x19){
					// A format reply ends the read poll before the values are applied and saved.
					SENG_TYPE=-1;
					mThread.istimeOut=true;
					DATE_FORMAT=data[3];//日期格式：DD_MM_YY 0x00 MM_DD_YY 0x01 YES_MM_DD DD_MM_YES
					TIME_FORMAT=data[4];//时间格式：12小时 0x00 24小时：0x01
					
					DIS_FORMAT=data[5];//距离单位0x00 表示英制 英里
					            //0x01 表示公制 米
					Log.e("", "DATE_FORMAT=="+DATE_FORMAT+" TIME_FORMAT="+TIME_FORMAT+" DIS_FORMAT="+DIS_FORMAT);
					//根据事件格式设置对应的UI
					setDateFormatUi(DATE_FORMAT);
					//设置成功 把数据保存到本地 更新用户表
					SQLService.editTimeFormat(L30BandApplication.getInstance().user.getUserId(), TIME_FORMAT, DATE_FORMAT);
					dismissDialog();
					ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
				}
				else if(data[3]==82&&data[4]==0){
					//添加到本地保存
					if(setThread!=null){
						// The resend thread is stopped before saving, so no more writes follow
						// this reply.
						setThread.isStop=true;
					}
					SQLService.editTimeFormat(L30BandApplication.getInstance().user.getUserId(), TIME_FORMAT, DATE_FORMAT);
					ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
				}
				else if((data[3]==87&&data[4]==0)||
						(data[3]==-79&&data[4]==0)){
				}
				else if(data[3]==86&&data[4]==0){
					
				}
			}else if(intent.getAction().equals(BluetoothUtils.BLUETOOTH_DISCONECT)){
				//更新连接状态
				dismissDialog();
				Log.e("", "断开连接===");
			}else if(intent.getAction().equals(BluetoothUtils.BLUETOOTH_ERROW)){
				
			}else if(intent.getAction().equals(BluetoothUtils.BLUETOOTH_STARTCONNECT)){
				String address=intent.getExtras().getString("address");
			}else if(intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_ERROW)){
				
			}else if(intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_OK)){
				
			}else if(intent.getAction().equals("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED")){
				//断开连接要让进度条消失
				Log.e("", "------------------蓝牙断开---------------------------------------");
				dismissDialog();
			}else if(intent.getAction().equals("android.bluetooth.device.action.ACL_CONNECTED")){
				//提示连接成功
				Log.e("", "11111111111111111111111111111111111");
			}else if(intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED")){
				Log.e("", "2222222222222222222222222222222222222");
			}else if(intent.getAction().equals("android.bluetooth.device.action.ACL_DISCONNECTED")){
				Log.e("", "333333333333333333333333333333333333");
			}
		}
	}
}
