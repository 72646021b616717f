/*
 * Runs as a background Android service that watches phone activity (incoming, missed and outgoing
 * calls, SMS inbox and call-log changes, app-notification broadcasts) and forwards names, message
 * text, dates and unread counts to a paired band over Bluetooth. Each event chooses a step number
 * through setSendIndex, and SendDataThread writes the frame for that step, either at once through
 * the bound BLE40Service (runUi) or on a new thread through the classic WriteData calls (start).
 * Acknowledgement frames arriving in the two broadcast receivers advance the step, so an SMS goes
 * out as sender packets, content packets, date and count in that order. New messages wait in
 * mMsginfos, whose head is the one in flight. Two one-second timers expire stale steps and notice
 * read SMS, while disconnects, timeouts and a home screen sync defer or resume the pending step
 * kept in sendOrderIndexTemp.
 */
package com.elvomex.phonestatus.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BLE40Service;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.home.activity.HomePageActivity;
import com.elvomex.l30band.utils.FileUtil;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.phoneContact.ContactUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class MyPushMsgService extends Service {

	private static final int SCAN_MAXTIME = 10 * 1000;
	private static final int SCAN_TIMEOUT = 8001;
	private BLE40Service mBle40Service;
	private BluetoothAdapter mBluetoothAdapter;
	private BlueBroadcastReceiver bleBroadcastReceiver;
	/**
	 * Baseline count of missed calls. ContactsContentObserver compares fresh counts against it and
	 * only a drop leads to a push; step 2 also refreshes it from the call log.
	 */
	public static int misCallnum = 0;
	/**
	 * Baseline unread SMS count. The SMS observer and both timers compare the provider's current
	 * count with it: a rise means a new message arrived, a fall means messages were read.
	 */
	public static int unReadsmsNum = 0;
	private TelephonyManager tm;
	private MyCallListener customPhoneListener;
	private static final String TAG = "MyPushMsgService";
	private static final int CALL_WRITE_SEND_DATA_LENGTH = 12;
	private static final int UNCALL_WRITE_SEND_DATA_LENGTH = 12;
	/**
	 * Minor firmware version taken from byte 4 of the version reply; values above 22 switch the
	 * classic incoming-call write to writePhoneCall2.
	 */
	private static int subversion = 0;
	private static String smsName;
	private static String smsNO;
	private static String smsText;

	private static String CallingName;
	private static String callingNO;
	private static String smsTime;
	/**
	 * Busy flag for a push in progress; cleared when the band acknowledges the end of a
	 * missed-call or SMS push, and by pushMsgTimeOutThread after 60 ticks.
	 */
	public static boolean isMyPushMsgServiceRun = false;
	/**
	 * Copy of sendOrderIndex that timer1 clears only after 28 seconds instead of 3, matching the
	 * connect timeout, so a reconnect finishing in time can resume the interrupted step.
	 */
	public static int sendOrderIndexTemp = -3;
	/**
	 * Step that SendDataThread acts on: -1 device message, 0 caller name, 1 missed-call name, 2
	 * missed-call count, 5 to 8 SMS sender, content, date and count, 9 mail, 10 calendar, 11
	 * social. -3 is idle, and any value below -1 makes the receivers ignore replies.
	 */
	public static int sendOrderIndex = -3;  //正在发送的值
	/**
	 * Switch for the debug Toasts shown by the call listener and the observers.
	 */
	private static boolean showDebugToast = false;

	// 邮件、日历、社交应用的未读通知数量

	private static int gmailCount = 0;
	private static int outlookcount = 0;
	private static int qqmailCount = 0;
	/**
	 * Totals rebuilt by refreshMsgCount from the per-app counters around them; these, not the
	 * per-app counters, are what steps 9 to 11 send.
	 */
	private static int mailMsgCount = 0;
	private static int gCalCount = 0;
	private static int androidCalCount = 0;
	private static int calMsgCount = 0;
	private static int qqLiteCount = 0;
	private static int qqCount = 0;
	private static int facebCount = 0;
	private static int twitterCount = 0;
	private static int lineCount = 0;
	private static int whatAppCount = 0;
	private static int weixiCount = 0;
	private static int skype1Count = 0;
	private static int skype2Count = 0;
	private static int instCount = 0;
	private static int socMsgCount = 0;

	/**
	 * Registered on the SMS provider URI with descendants, so it fires for any inbox change,
	 * including messages being marked read.
	 */
	private final ContentObserver mSmsMmsObserver = new SmsMmsContentObserver();
	/**
	 * Registered on the call log URI rather than on contacts, so it fires on call-log changes;
	 * only a drop in unanswered calls leads to a push.
	 */
	private final ContentObserver mContactsObserver = new ContactsContentObserver();

	/**
	 * Message whose frames are being sent; usually the head of mMsginfos. Steps 5 to 8 read its
	 * name, number, content, date and count.
	 */
	private Msginfo curMsg = new Msginfo();
	/**
	 * Queue of SMS waiting for the band. The head stays queued until the band acknowledges the
	 * whole message with byte 3 equal to 0xB1, and is only then removed so the next can start.
	 */
	private LinkedList<Msginfo> mMsginfos = new LinkedList<MyPushMsgService.Msginfo>();
	/**
	 * Second copy of newly queued messages, kept for sendSMSDelayThread, which moves it into the
	 * main queue after a sync if the main queue was emptied meanwhile.
	 */
	private LinkedList<Msginfo> mMsginfosTemp = new LinkedList<MyPushMsgService.Msginfo>();
	/**
	 * Receive times of recently queued SMS together with when they were recorded, used to drop a
	 * message the observer reports a second time.
	 */
	private ArrayList<MsgTime> recentPushMsgTimes = new ArrayList<MyPushMsgService.MsgTime>();

	/**
	 * Missed call being reported; filled by MyCallListener on a ringing-to-idle transition and
	 * read by step 1.
	 */
	private UnAnsCall curUnAnsCall = new UnAnsCall();
	/**
	 * Kind of push in progress: 0 incoming call, 1 missed call, 2 SMS, 3 notification counts, and
	 * 4 only briefly inside handler message 100. Connect and version replies use it to choose the
	 * first step.
	 */
	private int sendOrderType = 0;

	private L30BandApplication l30apApplication;

	/**
	 * No binding is offered; the service is started, and it reaches the band through its own
	 * binding to BLE40Service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Recomputes the three totals the band receives. Call it after a counter changes and before
	 * pushing steps 9 to 11, because SendDataThread reads only the totals. Example: two
	 * notifications from one mail app and one from another give mailMsgCount 3.
	 */
	private void refreshMsgCount() {
		mailMsgCount = gmailCount + outlookcount + qqmailCount;
		calMsgCount = androidCalCount + gCalCount;
		Logger.msg(TAG, " qqLiteCount" + qqLiteCount + " qqCount" + qqCount
				+ " facebCount" + facebCount + " twitterCount" + twitterCount
				+ " lineCount" + lineCount + "  whatAppCount" + whatAppCount
				+ "  weixiCount" + weixiCount + " skype1Count" + skype1Count
				+ " skype2Count" + skype2Count + " instCount" + instCount);
		socMsgCount = qqLiteCount + qqCount + facebCount + twitterCount
				+ lineCount + whatAppCount + weixiCount + skype1Count
				+ skype2Count + instCount;
	}

	/**
	 * Reloads the five notification switches from shared preferences, each defaulting to 1
	 * (enabled) when unset. Callers re-read them before each push, so a settings change applies to
	 * the next event without restarting the service.
	 */
	private void getPhoneStatus() {
		try {
			isEnablesms = L30BandApplication.getInstance().sp
					.getInt("sms", 1);
			isEnableCall = L30BandApplication.getInstance().sp
					.getInt("missed_call", 1);
			isEnableemail = L30BandApplication.getInstance().sp
					.getInt("notice_email", 1);
			isEnableschedule = L30BandApplication.getInstance().sp
					.getInt("notice_schedule", 1);
			isEnablesocial = L30BandApplication.getInstance().sp
					.getInt("notice_social", 1);

			Log.d(TAG, "通知状态: 短信(" + isEnablesms + ")  未接来电(" + isEnableCall
					+ ")   邮件(" + isEnableemail + ")  事件(" + isEnableschedule
					+ ")  社交(" + isEnablesocial + ")");
		} catch (Exception e) {
			// If the application instance or its preferences cannot be read, every category falls
			// back to enabled.
			isEnablesms = 1;
			isEnableCall = 1;
			isEnableemail = 1;
			isEnableschedule = 1;
			isEnablesocial = 1;
		}
	}

	/**
	 * Switches filled by getPhoneStatus; 1 allows the category. The SMS observer checks the SMS
	 * switch, and steps 9, 10 and 11 check mail, calendar and social.
	 */
	private int isEnablesms = 0;
	private int isEnableCall = 0;
	private int isEnableemail = 0;
	private int isEnableschedule = 0;
	private int isEnablesocial = 0;

	/**
	 * Claim flags for the read-SMS push, set in checkWhichRun and cleared together when
	 * sendAlreadyReadSMSCountThread finishes.
	 */
	private boolean isSMSHaveRead1 = false;
	private boolean isSMSHaveRead2 = false;

	/**
	 * Looks up the display name of the first contact whose phone number matches, through the
	 * contacts phone-filter URI. Returns null when nothing matches, the query yields no cursor or
	 * any step throws, since all exceptions are caught inside.
	 */
	private String getContactNameByNumber(Context context, String phoneNumber)
			throws Exception {
		String contactName = null, number = phoneNumber;

		try {
			Uri personUri = Uri
					.parse("content://com.android.contacts/data/phones/filter/"
							+ number);
			ContentResolver cr = context.getContentResolver();
			Cursor personCur = cr.query(personUri, new String[] { "display_name" },
					null, null, null);
			Logger.msg(4, TAG,
					"getContactNameByNumber  " + phoneNumber);

			if (personCur != null) {
				// Once a cursor exists it is closed on every path, even when reading the first row
				// fails.
				try {
					if (personCur.moveToFirst()) {
						contactName = personCur.getString(0);
						Log.i(TAG, contactName);
					}
				} finally {
					personCur.close();
				}
			} else {
				return null;
			}
			if (contactName != null) {
				Logger.msg(4, TAG, contactName + " " + phoneNumber);
				return contactName;
			} else
				return null;

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Renders bytes as upper-case hex with two digits per byte, so leading zeros survive; masking
	 * with 0xFF stops negative bytes from sign-extending. Example: {0x0A, (byte) 0xFF} gives
	 * "0AFF". A null array gives an empty string.
	 */
	public static String bytes2HexString(byte[] b) {

		String ret = "";
		String hex = "";
		if (b != null) {
			for (int i = 0; i < b.length; i++) {
				hex = Integer.toHexString(b[i] & 0xFF);
				if (hex.length() == 1) {
					hex = '0' + hex;
				}
				ret += hex.toUpperCase();
			}
		}
		return ret;
	}

	/**
	 * Stores the BLE40Service instance once bindService in bindLeService completes. Until then
	 * mBle40Service is null and blue40Connect refuses to connect.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBle40Service = ((BLE40Service.LocalBinder) service).getService();
			Logger.msg(TAG, "BLEService onServiceConnected()");
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Cleared when the binding drops, so later sends see the service as unbound.
			mBle40Service = null;
		}
	};

	/**
	 * Both run every second starting one second after onCreate and are cancelled in onDestroy.
	 */
	private Timer timer1;
	private Timer timer2;

	/**
	 * Setup order matters: switches and observers first, an adapter check on the BLE-capable SDK
	 * path, then receivers and the BLE binding, and the unread SMS baseline before the call
	 * listener and timers start comparing against it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("", "-------------come service------------------");
		getPhoneStatus();
		registerObserver();
		l30apApplication = L30BandApplication.getInstance();
		if (L30BandApplication.getInstance().isSdkVersionGt18()) {
			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			// 检查设备上是否支持蓝牙
			if (mBluetoothAdapter == null) {
				// Without an adapter the service shows a Toast and asks MainActivity to pop its
				// back stack, but setup continues below.
				Toast.makeText(this, "无蓝牙适配器!", Toast.LENGTH_SHORT).show();
				MainActivity.popBackStack();
			}
			// 为了确保设备上蓝牙能使用, 如果当前蓝牙设备没启用,弹出对话框向用户要求授予权限来启用
			if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK because there
				// is no calling activity task to join.
				enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(enableBtIntent);
			}
		}
		initBroadcastReceiver();

		// Baseline taken at start, so only changes relative to it trigger SMS pushes and messages
		// already unread at this point are not sent.
		unReadsmsNum = ContactUtils.UpdateUnreadMmsSms(getApplicationContext());

		Log.e("", "未读短信===" + unReadsmsNum);
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		customPhoneListener = new MyCallListener(this);
		tm.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		timer1=new Timer();
		// Expires stale send state. Three seconds after the last setSendIndex or packet write the
		// receivers stop acting on replies, and after 28 seconds a reconnect no longer resumes the
		// step. It also lowers the unread baseline when messages are read but never raises it, so
		// new arrivals are still seen by the observer.
		timer1.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(System.currentTimeMillis()-recentSetTime > 3000){
					sendOrderIndex = -3; 
				}
				if(System.currentTimeMillis()-recentSetTime > 28000){
					sendOrderIndexTemp = -3;
				}
				
				if (unReadsmsNum != 0) {
					int realUnReadMsg = ContactUtils
							.UpdateUnreadMmsSms(getApplicationContext());

					if (realUnReadMsg < unReadsmsNum) {
						unReadsmsNum = realUnReadMsg;
					}
				}
			}
		}, 1000,1000);
		
		timer2 = new Timer();
		// Polls for a drop in unread SMS alongside the observer. When the count is below the
		// baseline and checkWhichRun grants caller 2, the read count is pushed. Example: baseline
		// 3 and provider count 1 run sendAlreadyReadSMSCount.
		timer2.schedule(new TimerTask() {
			
			@Override
			public void run() {
				int realUnReadMsg = ContactUtils
						.UpdateUnreadMmsSms(getApplicationContext());

				// Nothing to do when there was nothing unread or the count has not fallen.
				if (unReadsmsNum == 0 || realUnReadMsg >= unReadsmsNum) {
				} else {
					if (checkWhichRun(2)) {
						Log.i(TAG, "--------------检查短信的计时器：realUnReadMsg : "+realUnReadMsg+"  unReadsmsNum : "+unReadsmsNum);
						sendAlreadyReadSMSCount();
					}
				}
			}
		}, 1000,1000);
		
	}

	/**
	 * Handles SMS having been read. Queued messages from the most recently read sender are
	 * dropped, except the head, whose frames may already be on the band. A single helper thread
	 * then waits for the queue to drain and sends the new unread count. The baseline is set to the
	 * provider count whether or not a helper was started.
	 */
	private void sendAlreadyReadSMSCount() {
		int realUnReadMsg = ContactUtils.UpdateUnreadMmsSms(getApplicationContext());
		// 已读的短信就删掉
		if(mMsginfos.size()>0){
			String lastReadPhoneNO = getLastReadPhoneNO();
			if(lastReadPhoneNO != null){
				Log.i(TAG, "查看了:"+lastReadPhoneNO+"用户的短信,下面遍历删除该用户的短信...");
				Iterator<Msginfo> iterator = mMsginfos.iterator();
				// The head is taken first so the loop never removes it; the iterator's own remove
				// keeps the traversal valid while entries are deleted.
				Msginfo firstMsginfo = iterator.next();
				Log.i(TAG, "第一条短信的用户是(不删除):"+firstMsginfo.phoneNo+"  内容是:"+firstMsginfo.content);
				
				while (iterator.hasNext()) {
					Msginfo tempMsginfo = iterator.next();
					Log.i(TAG, "遍历用户:"+tempMsginfo.phoneNo);
					if (tempMsginfo.phoneNo.equals(lastReadPhoneNO)) {
						Log.i(TAG, "找到了该用户未发送的短信，需要删除，内容是:"+tempMsginfo.content);
						iterator.remove();
					}
				}
			}
		}
		
		// isAlreadyReadSMSCountThreadRun stops a second helper from starting while one is still
		// waiting.
		if (!isAlreadyReadSMSCountThreadRun) {
			isAlreadyReadSMSCountThreadRun = true;
			Log.i(TAG, "查看了短信，准备发送短信已阅读通知!!!");
			unReadsmsNum = realUnReadMsg;
			
			if(mMsginfos.size()>0){
				Log.i(TAG, "有短信在推送，先不推送......");
			}
			
			new Thread(sendAlreadyReadSMSCountThread).start();
		}
		unReadsmsNum = realUnReadMsg;
	}

	private boolean isAlreadyReadSMSCountThreadRun = false;
	/**
	 * Spins until the SMS queue is empty so the count does not interleave with a message's frames,
	 * then writes the provider's unread total through BLE, or sets step 8 and starts a classic
	 * send. It finally releases the read-SMS claim flags and its own running flag.
	 */
	Runnable sendAlreadyReadSMSCountThread = new Runnable() {

		@Override
		public void run() {
			while(mMsginfos.size()!=0){}
			Log.i(TAG, "没有短信推送了，发送当前短信的数量........");
			if (l30apApplication.isBlutootch4()) {
				if (BLE40Service.isConnected && mBle40Service != null) {
					int smsCount = ContactUtils
							.UpdateUnreadMmsSms(getApplicationContext());
					setSendIndex(8);
					WriteData.writeUnReadMsm(smsCount, mBle40Service);
				}
			} else {
				setSendIndex(8);
				if (BluetoothUtils.isConnect) {
					(new SendDataThread()).start();
				}

			}
			isSMSHaveRead1 = false;
			isSMSHaveRead2 = false;
			isAlreadyReadSMSCountThreadRun = false;
		}
	};
	
	/**
	 * Set before a connection attempt made in order to send, so the services-discovered handler
	 * resumes the saved step instead of the plain connect path; that handler clears it again.
	 */
	private boolean isConnectToSend = false;
	
	/**
	 * Idle value shared by both step indices.
	 */
	private static final int NO_RESPOND = -3;  //没有响应

	private SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	/**
	 * Disconnect retry counter, reset to 1 whenever services are discovered.
	 */
	private int mConnectCount = 1;
	/**
	 * Consecutive command-timeout counter, reset to 1 on any data frame from the band.
	 */
	private int mRepeatCount = 1;
	private boolean needScan = true;
	private boolean isScanning = false;
	protected ArrayList<BluetoothDevice> mScanBleDevices = new ArrayList<BluetoothDevice>();
	/**
	 * When the recent-SMS list was last pruned; pruning runs at most every two minutes.
	 */
	long lastClearRecentTime = 0;
	
	/**
	 * Starts a BLE connection to the stored device address and arms a 28-second timeout as message
	 * 10001. It returns without connecting, and clears isConnectToSend, when the address is empty,
	 * shorter than 12 characters or the BLE service is not bound.
	 */
	private void blue40Connect()
	{
		String mDeviceAddress = l30apApplication.macDeviceAddress;
		Logger.msg(TAG, "mDeviceAddress : " + mDeviceAddress );
		if(TextUtils.isEmpty(mDeviceAddress)){
			isConnectToSend =false;
			return;
		}
		
		if(mBle40Service ==null){
			isConnectToSend =false;
			Logger.msg(TAG, "蓝牙服务未绑定!" );
			return;
		}
		
		if(mDeviceAddress.length()<12){
			isConnectToSend =false;
			Logger.msg(TAG, "没有指定设备，请先扫描!" );
			return;
		}
		
		BLE40Service.NeedSynTime = false;
		Logger.msg(TAG, "连接 ："+mDeviceAddress );
		mBle40Service.connect(mDeviceAddress.trim());
		// Removing an earlier timeout first leaves one deadline, measured from the latest attempt.
		mHandler.removeMessages(10001);
		mHandler.sendEmptyMessageDelayed(10001, 28000);
		
	}
	
	/**
	 * Created with the creating thread's looper, which for a service is the main thread, so these
	 * cases and the reposted watchdog run there.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// If the link is still not connected at the deadline, the queued SMS and the saved
			// step are discarded so a later connection does not resume stale work.
			case 10001: //连接超时
				if(mBle40Service !=null){
					if(!BLE40Service.isConnected){
						isConnectToSend = false;
						Log.i(TAG,"333...............mMsginfos.clear");
						mMsginfos.clear();
						Logger.msg(TAG, "   连接超时" );
						sendOrderIndexTemp = -3;
					}
				}
				break;
			case 100:  //外拨电话时发送联系人姓名
				// sendOrderType is switched to 4 only for this synchronous send, so the call
				// frame's second byte marks an outgoing call (type1 = 1), and is then restored for
				// the push that was in progress.
				int temp = sendOrderType;
				sendOrderType = 4;
				setSendIndex(0);
				(new SendDataThread()).runUi();
				sendOrderType = temp;
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Ensures only one sendSMSDelayThread waits while the home screen sync flag is set.
	 */
	private boolean isSendSMSDelayThreadRun = false;
	/**
	 * Spins until HomePageActivity.synFlag clears, then delivers queued SMS. If the main queue was
	 * emptied meanwhile, the copies in mMsginfosTemp refill it, and the head is sent from step 5.
	 * Without a BLE link it starts a connection with isConnectToSend set, so discovery resumes the
	 * step.
	 */
	Runnable sendSMSDelayThread = new Runnable() {

		@Override
		public void run() {
			while (HomePageActivity.synFlag) {
				
			}
			
			if(mBle40Service!=null)
			{
				if(BLE40Service.isConnected)
				{
					Log.i(TAG, "主界面同步完成.................");
					Log.i(TAG, "mMsginfos.size : "+mMsginfos.size()+"  mMsginfosTemp.size : "+mMsginfosTemp.size());
					// Refills only an empty queue, so messages still queued are not added twice.
					if(mMsginfos.size()==0){
						mMsginfos.addAll(mMsginfosTemp);
					}
					mMsginfosTemp.clear();
					Log.i(TAG, "mMsginfos.size : "+mMsginfos.size()+"  mMsginfosTemp.size : "+mMsginfosTemp.size());
					if(mMsginfos.size()>0&& mMsginfos.getFirst()!=null){
						Log.i(TAG, "发送延迟短信...");
						sendOrderIndexTemp = 5;
						curMsg = mMsginfos.getFirst();
						curMsg.currentSendIndex = sendOrderIndexTemp;
						setSendIndex(sendOrderIndexTemp);
						(new SendDataThread()).runUi();
						
					}else{
						Log.i(TAG, "发送延迟短信失败...");
					}
					
				}else{
					Log.i(TAG, "蓝牙未连接，连接中...........");
					isConnectToSend = true;
					blue40Connect();
				}
			}else{
				Log.i(TAG, "蓝牙未连接，连接中...........");
				isConnectToSend = true;
				blue40Connect();
			}
			// Released on every path so a later sync can start a new waiter.
			isSendSMSDelayThreadRun = false;
		}
	};

	/**
	 * Classic Bluetooth counterpart of mGattUpdateReceiver: handles data and connect broadcasts
	 * from BluetoothUtils and the classic notification broadcasts. It returns at once until the
	 * application knows a device id.
	 */
	private class BlueBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Logger.msg(TAG,
					"recving intecnt\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 :" + intent.getAction());
			Logger.msg(TAG, "DeviceId() :" + l30apApplication.deviceMsg.getDeviceId());
			if(TextUtils.isEmpty(l30apApplication.deviceMsg.getDeviceId())){
				return;
			}
			if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {

				final byte[] data = intent.getExtras().getByteArray("data");

				Log.d("new-test2",
						"recving bluetoothData :" + bytes2HexString(data));

				// Replies that arrive while idle (index below -1) are ignored.
				if (sendOrderIndex < -1) {
					return;
				}
				Log.d("new-test2", "parse bluetoothData : sendOrderIndex is :"
						+ sendOrderIndex);

				// A six-byte frame with byte 1 equal to 1 acknowledges a step; byte 3 holds the
				// acknowledged type and byte 4 must be 0. Names over 57 bytes go as two packets,
				// so the first acknowledgement of a two-packet name resends the same step with its
				// index set to 2 before moving on.
				if (data[1] == 1 && data.length == 6) {
					Logger.msg("数据返回");
					// Type 93 is the missed-call name written by step 1: its second packet follows
					// if one remains, otherwise the missed-call count (step 2).
					if (data[3] == 93 && data[4] == 0) {
						if (curUnAnsCall.namePacketCount == 2
								&& curUnAnsCall.nameIndex == 1) {
							setSendIndex(1);
							curUnAnsCall.nameIndex = 2;
						} else {
							setSendIndex(2);
						}
						(new SendDataThread()).start();
					}

					else if (data[3] == 94 && data[4] == 0) {// 短信姓名或号码
						Logger.msg("短信姓名或号码");
						// After the SMS sender (type 94) comes its second packet or the content
						// (step 6).
						if (curMsg.namePacketCount == 2 && curMsg.nameindex == 1) {
							setSendIndex(5);
							curMsg.nameindex = 2;
						} else {
							setSendIndex(6);
						}
						(new SendDataThread()).start();
					}

					else if (data[3] == 95 && data[4] == 0) {// 内容
						Logger.msg("内容");
						// After the content (type 95) comes its second packet or the date (step
						// 7).
						if (curMsg.contentPacketCount == 2
								&& curMsg.contentindex == 1) {
							setSendIndex(6);
							curMsg.contentindex = 2;
						} else {
							setSendIndex(7);
						}
						(new SendDataThread()).start();

					} else if (data[3] == 97 && data[4] == 0) {// 未读短信数
						// Type 97 moves on to the unread SMS count (step 8).
						Logger.msg("-----0");
						setSendIndex(8);
						(new SendDataThread()).start();
					}

				}

				else if (data[1] == 1 && data.length == 8) {
					Logger.msg("-----1");
					// An eight-byte frame with byte 2 equal to 9 is read as the version reply:
					// bytes 3 and 4 form major.minor, the minor is kept in subversion, and an
					// incoming call waiting on it is sent next.
					if (data[2] == 0x09) {
						int MajorVersionNumber = data[3] & 0xFF;
						int cc2540 = data[4] & 0xFF;
						String cc2540Version = MajorVersionNumber + "." + cc2540;
						subversion = cc2540;
						Log.d(TAG,"设备子版本:"+subversion);

						switch (sendOrderType) {
						case 0:   //发送来电
							setSendIndex(0);
							(new SendDataThread()).start();
							break;
						}

					}
				}

			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {
				// Once the classic link is up, the push that caused the connection starts: calls
				// begin with the device message (step -1), SMS with the sender (step 5), and
				// notification counts with whatever step is already set.
				Logger.msg("blue Connect");

				Log.i(TAG, "蓝牙连接OK,sendorderindex : "+sendOrderIndex);
				Log.d("new-test2", "connect ok... orderIndex is :"
						+ sendOrderIndex);
				if (sendOrderIndex < -1) {
					return;
				}
				Log.d("new-test2", "parse bluetoothData : sendOrderIndex is :"
						+ sendOrderIndex);

				switch (sendOrderType) {
				case 0:
					setSendIndex(-1);
					(new SendDataThread()).start();
					break;
				case 1:
					setSendIndex(-1);
					(new SendDataThread()).start();
					break;
				case 2:
					setSendIndex(5);
					(new SendDataThread()).start();
					break;
				case 3:
					(new SendDataThread()).start();
					break;
				}

			}
			else if (intent.getAction().equals(
					"com.appscomm.new_notification_b")) {
				// Each posted notification adds one to the counter of the app whose package name
				// contains a known substring and selects step 9 (mail), 10 (calendar) or 11
				// (social). Matching uses contains, so one branch can cover related packages; a
				// package matching none leaves the step unchanged.
				Log.i(TAG, "有新消息1...");

				String pkgName = intent.getStringExtra("event");

				Logger.msg("new message notify _________ : " + pkgName
						+ "________________ qqCount: " + qqCount);

				if (pkgName != null) {

					if (pkgName.toLowerCase().contains("com.google.android.gm")) {
						gmailCount = gmailCount + 1;
						setSendIndex(9);
					} else if (pkgName.contains("com.outlook.Z7")) {
						outlookcount = outlookcount + 1;
						setSendIndex(9);
					} else if (pkgName.toLowerCase().contains(
							"com.tencent.androidqqmail")) {
						qqmailCount = qqmailCount + 1;
						setSendIndex(9);
					} else if (pkgName.toLowerCase().contains(
							"com.android.calendar")
							|| pkgName.toLowerCase().contains(
									"com.htc.calendar")) {
						androidCalCount = androidCalCount + 1;
						setSendIndex(10);
					} else if (pkgName.toLowerCase().contains(
							"com.google.android.calendar")) {
						gCalCount = gCalCount + 1;
						setSendIndex(10);
					} else if (pkgName.toLowerCase().contains("com.tencent.qqlite")) {
						qqLiteCount = qqLiteCount + 1;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.tencent.mobileqq")) {
						qqCount = qqCount + 1;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.facebook.katana") || pkgName.toLowerCase().contains("com.facebook.orca")) {
						facebCount = facebCount + 1;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.twitter.android")) {
						twitterCount = twitterCount + 1;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.whatsapp")) {
						whatAppCount = whatAppCount + 1;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.tencent.mm")) {
						weixiCount = weixiCount + 1;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"jp.naver.line.android")) {
						lineCount = lineCount + 1;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.skype.android.verizon")) {
						skype1Count = skype1Count + 1;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.skype.polaris")
							|| pkgName.toLowerCase().contains("com.skype.rover")) {
						skype2Count = skype2Count + 1;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"com.instagram.android")) {
						instCount = instCount + 1;
						setSendIndex(11);
					} 
					// Pushes only while a step is active (index -1 or above). The totals are
					// rebuilt and the switches reloaded first because SendDataThread reads only
					// those. A missing BLE link starts a flagged connection; on the classic path
					// connectBluetooth is used.
					if(sendOrderIndex>=-1)
					{
						sendOrderType = 3;
						refreshMsgCount();
						Logger.msg(TAG," sendIndex : " + sendOrderIndex + " pkgName :  " + pkgName + " 社交count: " + socMsgCount);
						getPhoneStatus();
						if (l30apApplication.isBlutootch4()) {

							if (BLE40Service.isConnected && mBle40Service != null) {
								(new SendDataThread()).runUi();
							} else {
								isConnectToSend = true;
								blue40Connect();
							}
						} else {

							if (BluetoothUtils.isConnect) {

								Log.d("new-test3", "send.data");
								(new SendDataThread()).start();
							} else {

								Log.d("new-test3", "connect..");
								connectBluetooth();

							}

						}
					}

					
				}

			}

			else if (intent.getAction().equals(
					"com.appscomm.del_notification_b")) {
				// A removed notification zeroes that app's counter instead of decrementing it.
				// Only social apps also select step 11; mail and calendar counters are reset
				// without a push of their own.
				Log.i(TAG, "删除消息1...");

				String pkgName = intent.getStringExtra("event");
				Logger.msg("del message ");

				if (pkgName != null) {

					if (pkgName.toLowerCase().contains("com.google.android.gm")) {
						gmailCount = 0;
					} else if (pkgName.contains("com.outlook.Z7")) {
						outlookcount = 0;
					} else if (pkgName.toLowerCase().contains(
							"com.tencent.androidqqmail")) {
						qqmailCount = 0;
					} else if (pkgName.toLowerCase().contains(
							"com.android.calendar")
							|| pkgName.toLowerCase().contains(
									"com.htc.calendar")) {
						androidCalCount = 0;
					} else if (pkgName.toLowerCase().contains(
							"com.google.android.calendar")) {
						gCalCount = 0;
					} else if (pkgName.toLowerCase().contains("com.tencent.qqlite")) {
						qqLiteCount = 0;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.tencent.mobileqq")) {
						qqCount = 0;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"com.facebook.katana") || pkgName.toLowerCase().contains(
							"com.facebook.orca")) {
						facebCount = 0;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"com.twitter.android")) {
						twitterCount = 0;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.whatsapp")) {
						whatAppCount = 0;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.tencent.mm")) {
						weixiCount = 0;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"jp.naver.line.android")) {
						lineCount = 0;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"com.skype.android.verizon")) {
						skype1Count = 0;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.skype.polaris") || pkgName.toLowerCase().contains("com.skype.rover")) {
						skype2Count = 0;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"com.instagram.android")) {
						instCount = 0;
						setSendIndex(11);
					}
					
					if(sendOrderIndex>=-1)
					{
						// Only the social total is sent again after a removal.
						if(sendOrderIndex == 11){              //社交
							sendOrderType = 3;
							refreshMsgCount();
							Logger.msg(TAG," sendIndex : " + sendOrderIndex + " pkgName :  " + pkgName + " 社交count: " + socMsgCount);
							getPhoneStatus();
							if (l30apApplication.isBlutootch4()) {

								if (BLE40Service.isConnected && mBle40Service != null) {
									(new SendDataThread()).runUi();
								} else {
									isConnectToSend = true;
									blue40Connect();
								}
							} else {

								if (BluetoothUtils.isConnect) {

									Log.d("new-test3", "send.data");
									(new SendDataThread()).start();
								} else {

									Log.d("new-test3", "connect..");
									connectBluetooth();

								}

							}    
						}	

						Log.d("new-test3","add noti: " + " :" + pkgName +":sendindex :"+ sendOrderIndex);
						Log.d("new-test3","remove noti: " + pkgName);
					}

				}
			}

		}

	}

	/**
	 * Binds BLE40Service, creating it if needed, and registers mGattUpdateReceiver for its GATT
	 * broadcasts and the BLE notification actions. Both happen only on the BLE-capable SDK path,
	 * so elsewhere the GATT receiver is never registered.
	 */
	public void bindLeService() {
		if (L30BandApplication.getInstance().isSdkVersionGt18()) {
			Intent gattServiceIntent = new Intent(this, BLE40Service.class);
			bindService(gattServiceIntent, mServiceConnection,
					BIND_AUTO_CREATE);
			IntentFilter intentfilter = new IntentFilter();
			intentfilter
					.addAction("cn.l30b.appscomm.pedometer.service.ACTION_GATT_CONNECTED");
			intentfilter
					.addAction("cn.l30b.appscomm.pedometer.service.ACTION_GATT_DISCONNECTED");
			intentfilter
					.addAction("cn.l30b.appscomm.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED");
			intentfilter
					.addAction("cn.l30b.appscomm.pedometer.service.ACTION_DATA_AVAILABLE");
			intentfilter
			.addAction("cn.l30b.appscomm.pedometer.service.ACTION_GATT_TIMEOUT");
			intentfilter.addAction("com.appscomm.new_notification_bplus");
			intentfilter.addAction("com.appscomm.del_notification_bplus");
			registerReceiver(mGattUpdateReceiver, intentfilter);
		}
	}

	/**
	 * Reverses bindLeService and forgets the service instance, so later sends see it as unbound.
	 */
	public void unbindService() {
		unbindService(mServiceConnection);
		unregisterReceiver(mGattUpdateReceiver);
		mBle40Service = null;
	}
	
	
	/**
	 * Drives the BLE send state machine from BLE40Service broadcasts: discovery completes pending
	 * sends, command timeouts retry or close the link, disconnects retry, and data frames are
	 * parsed as acknowledgements. It also handles the BLE form of the notification broadcasts, and
	 * ignores everything until a device id is known.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			final String action = intent.getAction();
			Logger.msg(TAG,"receive BLE Action :" + action);

			if(TextUtils.isEmpty(l30apApplication.deviceMsg.getDeviceId()))
			{
				return;
			}
			
			 
			if ("cn.l30b.appscomm.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				Logger.msg(TAG, "发现蓝牙服务完成，发送同步时间命令     isConnectToSend:  "
						+ isConnectToSend+"  sendOrderIndexTemp ： "+sendOrderIndexTemp);
				// Discovery makes the link usable, so the connect timeout is cancelled and the
				// retry count reset. A connection opened to send resumes the step saved in
				// sendOrderIndexTemp, where -3 means it expired and the SMS queue is dropped;
				// otherwise the queue is cleared and sendData starts from the push type.
				mConnectCount = 1;
				mHandler.removeMessages(10001);
				if(isConnectToSend){
					if(sendOrderIndexTemp == -3){
						Log.i(TAG,"444...............mMsginfos.clear");
						mMsginfos.clear();
						return;
					}
					
					// When the saved step is 5, the queue head becomes curMsg again so the sender
					// packet matches the message being resumed.
					if(sendOrderIndexTemp == 5&& mMsginfos.size() > 0&& mMsginfos.getFirst()!=null){
						curMsg = mMsginfos.getFirst();
						curMsg.currentSendIndex = sendOrderIndexTemp;
					}
					
					setSendIndex(sendOrderIndexTemp);
					
					Log.i(TAG,"----------HomePageActivity.synFlag : "+HomePageActivity.synFlag);
					// During a home screen sync the send is handed to sendSMSDelayThread instead
					// of writing now.
					if(HomePageActivity.synFlag){  //同步中,延迟发送短信
						Log.i(TAG, "isSendSMSDelayThreadRun222 : "+isSendSMSDelayThreadRun);
						if(!isSendSMSDelayThreadRun){
							isSendSMSDelayThreadRun = true;
							new Thread(sendSMSDelayThread).start();
						}
					}else{
						(new SendDataThread()).runUi();
					}
				}else{
					Log.i(TAG,"555...............mMsginfos.clear");
					mMsginfos.clear();
					sendData();
				}
				// Cleared after each discovery so later ones take the plain path unless a new send
				// sets it again.
				isConnectToSend = false;
			} else if ("cn.l30b.appscomm.pedometer.service.ACTION_GATT_CONNECTED"
					.equals(action)) {
				Logger.msg(TAG,"ACTION_GATT_CONNECTED");
			} else if ("cn.l30b.appscomm.pedometer.service.ACTION_GATT_TIMEOUT"
					.equals(action)) {
				Logger.msg(4,TAG,"蓝牙命令超时.......repeatCount" + mRepeatCount + "sendOrderIndexTemp : "+sendOrderIndexTemp);
				// Counts consecutive timeouts: starting from 1, the fifth timeout without data in
				// between raises the count to 6 and closes the link. Earlier timeouts retry the
				// saved step the same way discovery does.
				if(++mRepeatCount>5){
					mRepeatCount = 1;
					if (mBle40Service != null)
						mBle40Service.real_close();
				}else{
					if(sendOrderIndexTemp == -3){
						Log.i(TAG,"111...............mMsginfos.clear");
						mMsginfos.clear();
					}else{
						if(sendOrderIndexTemp == 5&& mMsginfos.size() > 0&& mMsginfos.getFirst()!=null){
							curMsg = mMsginfos.getFirst();
							curMsg.currentSendIndex = sendOrderIndexTemp;
						}
						setSendIndex(sendOrderIndexTemp);
						Log.i(TAG,"----------HomePageActivity.synFlag : "+HomePageActivity.synFlag);
						 
						if(HomePageActivity.synFlag){  //同步中,延迟发送短信
							Log.i(TAG, "isSendSMSDelayThreadRun333 : "+isSendSMSDelayThreadRun);
							if(!isSendSMSDelayThreadRun){
								isSendSMSDelayThreadRun = true;
								new Thread(sendSMSDelayThread).start();
							}
						}else{
							(new SendDataThread()).runUi();
						}
					}
				}
				
			}
			else if ("cn.l30b.appscomm.pedometer.service.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				Logger.msg(4,TAG,"________________________________________________\u84dd\u7259\u65ad\u5f00_______________________ mConnectCount \uff1a "+mConnectCount);
				// While Bluetooth is on, disconnects trigger reconnects: mConnectCount goes to 2,
				// then 3, so two reconnects are tried, and a third disconnect without a discovery
				// in between clears the queue instead.
				if(BluetoothUtils.getBluetoothAdapter().isEnabled()&&++mConnectCount<=3){
					isConnectToSend = true;
					blue40Connect();
				}else{
					mConnectCount = 1;
					Log.i(TAG,"222...............mMsginfos.clear");
					mMsginfos.clear();
				}
				
			} else if ("cn.l30b.appscomm.pedometer.service.ACTION_DATA_AVAILABLE"
					.equals(action)) {
			
				// Any frame from the band shows the link works, so the timeout counter restarts.
				mRepeatCount = 1;
				parseData(intent);
			}			
			else if (intent.getAction().equals("com.appscomm.new_notification_bplus")){
				// Same counting as the classic notification branch, but the push goes only through
				// BLE, starting a flagged connection when the link is down.
				Log.i(TAG, "有新消息...");
				
				String pkgName = intent.getStringExtra("event");

				Logger.msg("new message notify ______" + pkgName
						+ " qqCount : " + qqCount);

				if (pkgName != null) {

					if (pkgName.toLowerCase().contains("com.google.android.gm")) {
						gmailCount = gmailCount + 1;
						setSendIndex(9);
					} else if (pkgName.contains("com.outlook.Z7")) {
						outlookcount = outlookcount + 1;
						setSendIndex(9);
					} else if (pkgName.toLowerCase().contains(
							"com.tencent.androidqqmail")) {
						qqmailCount = qqmailCount + 1;
						setSendIndex(9);
					} else if (pkgName.toLowerCase().contains(
							"com.android.calendar")
							|| pkgName.toLowerCase().contains(
									"com.htc.calendar")) {
						androidCalCount = androidCalCount + 1;
						setSendIndex(10);
					} else if (pkgName.toLowerCase().contains(
							"com.google.android.calendar")) {
						gCalCount = gCalCount + 1;
						setSendIndex(10);
					} else if (pkgName.toLowerCase().contains("com.tencent.qqlite")) {
						qqLiteCount = qqLiteCount + 1;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.tencent.mobileqq")) {
						qqCount = qqCount + 1;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.facebook.katana") || pkgName.toLowerCase().contains("com.facebook.orca")) {
						facebCount = facebCount + 1;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.twitter.android")) {
						twitterCount = twitterCount + 1;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.whatsapp")) {
						whatAppCount = whatAppCount + 1;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.tencent.mm")) {
						weixiCount = weixiCount + 1;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"jp.naver.line.android")) {
						lineCount = lineCount + 1;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.skype.android.verizon")) {
						skype1Count = skype1Count + 1;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.skype.polaris") || pkgName.toLowerCase().contains("com.skype.rover")) {
						skype2Count = skype2Count + 1;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"com.instagram.android")) {
						instCount = instCount + 1;
						setSendIndex(11);
					} 
					if(sendOrderIndex>=-1)
					{
						sendOrderType = 3;
						Logger.msg(TAG,"  qqCount : " +qqCount +"  sendIndex : "+ sendOrderIndex
								+ "    sendTempIndex : "+ sendOrderIndexTemp);
						refreshMsgCount();
						getPhoneStatus();
						Logger.msg(TAG,"pkgName: "+pkgName+ "   sendIndex : "
								+ sendOrderIndex+" qqCount :"+qqCount);
						
						Log.d("new-test3","add noti: " + " :" + pkgName +":sendindex :"+ sendOrderIndex);
						if (BLE40Service.isConnected && mBle40Service != null) {

							Log.d("new-test3","send.data");
							(new SendDataThread()).runUi();
						} else {
							Log.d("new-test3", "connect..");
							isConnectToSend = true;
							blue40Connect();
						}
					}

					
				}

			}

			else if (intent.getAction().equals(
					"com.appscomm.del_notification_bplus")) {
				// Same reset rules as the classic removal branch: only a social total is pushed
				// again.
				String pkgName = intent.getStringExtra("event");
				Logger.msg("del message ");
				Log.i(TAG, "删除消息...");
				if (pkgName != null) {

					if (pkgName.toLowerCase().contains("com.google.android.gm")) {
						gmailCount = 0;
					} else if (pkgName.contains("com.outlook.Z7")) {
						outlookcount = 0;
					} else if (pkgName.toLowerCase().contains(
							"com.tencent.androidqqmail")) {
						qqmailCount = 0;
					} else if (pkgName.toLowerCase().contains(
							"com.android.calendar")
							|| pkgName.toLowerCase().contains(
									"com.htc.calendar")) {
						androidCalCount = 0;
					} else if (pkgName.toLowerCase().contains(
							"com.google.android.calendar")) {
						gCalCount = 0;
					} else if (pkgName.toLowerCase().contains("com.tencent.qqlite")) {
						qqLiteCount = 0;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.tencent.mobileqq")) {
						qqCount = 0;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"com.facebook.katana") || pkgName.toLowerCase().contains(
							"com.facebook.orca")) {
						facebCount = 0;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"com.twitter.android")) {
						twitterCount = 0;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.whatsapp")) {
						whatAppCount = 0;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.tencent.mm")) {
						weixiCount = 0;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"jp.naver.line.android")) {
						lineCount = 0;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"com.skype.android.verizon")) {
						skype1Count = 0;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.skype.polaris") || pkgName.toLowerCase().contains("com.skype.rover")) {
						skype2Count = 0;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"com.instagram.android")) {
						instCount = 0;
						setSendIndex(11);
					}
					
					if(sendOrderIndex>=-1)
					{
						if(sendOrderIndex == 11){              //社交
							sendOrderType = 3;
							refreshMsgCount();
							getPhoneStatus();
							Logger.msg(TAG," sendIndex : " + sendOrderIndex + " pkgName :  " + pkgName + " 社交count: " + socMsgCount);
							if (BLE40Service.isConnected && mBle40Service != null) {

								Log.d("new-test3","send.data");
								(new SendDataThread()).runUi();
							} else {
								Log.d("new-test3", "connect..");
								isConnectToSend = true;
								blue40Connect();
							}
						}	

						Log.d("new-test3","add noti: " + " :" + pkgName +":sendindex :"+ sendOrderIndex);
						Log.d("new-test3","remove noti: " + pkgName);
					}

				}
			}
		}

		// Starts the push behind a plain connection, choosing the first step from sendOrderType
		// like the classic connect branch, but writing synchronously through runUi. An SMS
		// arriving during a sync is deferred to sendSMSDelayThread instead.
		private void sendData() {
			Logger.msg("blue Connect");
			Log.d("new-test2", "connect ok... orderIndex is :"
					+ sendOrderIndex);
			if (sendOrderIndex < -1) {
				return;
			}
			Log.d("new-test2", "parse bluetoothData : sendOrderIndex is :"
					+ sendOrderIndex);
			switch (sendOrderType) {
			case 0:
				setSendIndex(-1);
				(new SendDataThread()).runUi();
				break;
			case 1:
				setSendIndex(-1);
				(new SendDataThread()).runUi();
				break;
			case 2:
				setSendIndex(5);
				Log.i(TAG,"----------HomePageActivity.synFlag : "+HomePageActivity.synFlag);
				if(HomePageActivity.synFlag){  //同步中,延迟发送短信
					Log.i(TAG, "isSendSMSDelayThreadRun333 : "+isSendSMSDelayThreadRun);
					if(!isSendSMSDelayThreadRun){
						isSendSMSDelayThreadRun = true;
						new Thread(sendSMSDelayThread).start();
					}
					break;
				}
				(new SendDataThread()).runUi();
				break;
			case 3:
				(new SendDataThread()).runUi();
				break;
			}
		}

		
		// Reads the frame from the broadcast extra and advances multi-packet transfers. Each
		// acknowledgement of a packet type bumps currentSendIndex of the current DataSend and
		// sends the next 12-byte slice; past totalPackSize the transfer is dropped and the next
		// step begins. Any exception, such as a short frame or a missing transfer, is printed and
		// the frame ignored.
		private void parseData(Intent intent){
			byte[] data = intent.getByteArrayExtra("cn.l30b.appscomm.pedometer.service.EXTRA_DATA");
			Log.e(TAG,"recv data(获取到的数据):"+ MathUtils.bytesToHexString(data) + "             :"+sendOrderIndex+"  sendTempIndex : "+sendOrderIndexTemp);
			
			// Frames are dropped only when idle with no SMS queued, so a queued message can still
			// advance after its step expired.
			if(sendOrderIndex<-1&mMsginfos.size() == 0){
				return;
			}
			
			try
			{
				if (data[1] == 1 &&data.length == 6)
				{
					Logger.msg("数据返回");
					if (data[3] == 0x5d && data[4] == 0) {
						//未接来电新姓名
						unReadCallOrSms.currentSendIndex = unReadCallOrSms.currentSendIndex + 1;
						// Example: a 30-byte name has totalPackSize 3; the first two
						// acknowledgements send slices 2 and 3, the third raises currentSendIndex
						// to 4, so the missed-call count (step 2) follows.
						if(unReadCallOrSms.currentSendIndex<=unReadCallOrSms.totalPackSize)
						{
							sendUnCallPackData(unReadCallOrSms);
						}else
						{
							unReadCallOrSms = null;
							setSendIndex(2);
							(new SendDataThread()).runUi();
						}
					}else if(data[3] == 0x57 && data[4] == 0){
						// This acknowledgement ends a missed-call push and releases the busy flag.
						Log.i(TAG, "未接来电提醒发送完毕，释放isMyPushMsgServiceRun");
						isMyPushMsgServiceRun = false;
					}

					else if (data[3] == 0x5e && data[4] == 0) {// 短信姓名或号码
						Logger.msg("短信姓名或号码");
						// Sender slices of an SMS; after the last one, content follows at step 6,
						// and curMsg records that step so a later resume starts there.
						unReadCallOrSms.currentSendIndex = unReadCallOrSms.currentSendIndex + 1;
						if(unReadCallOrSms.currentSendIndex<=unReadCallOrSms.totalPackSize)
						{
							setSendIndex(5);
							sendUnCallPackData(unReadCallOrSms);
						}else
						{
							unReadCallOrSms = null;
							setSendIndex(6);
							curMsg.currentSendIndex = 6;
							(new SendDataThread()).runUi();
						}
					}

					else if (data[3] == 0x5f && data[4] == 0) {// 内容
						Logger.msg("\u77ed\u4fe1\u5185\u5bb9\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 ");
						// Content slices end with the date at step 7, also recorded in curMsg.
						unReadCallOrSms.currentSendIndex = unReadCallOrSms.currentSendIndex + 1;
						if(unReadCallOrSms.currentSendIndex<=unReadCallOrSms.totalPackSize)
						{
							setSendIndex(6);
							sendUnCallPackData(unReadCallOrSms);
						}else
						{
							unReadCallOrSms = null;
							setSendIndex(7);
							curMsg.currentSendIndex = 7;
							(new SendDataThread()).runUi();
						}
					} 
					else if (data[3] == 0x61 && data[4] == 0) {// 未读短信数
						// Moves on to the SMS count (step 8).
						Logger.msg("-----0");

						setSendIndex(8);
						curMsg.currentSendIndex = 8;
						(new SendDataThread()).runUi();
					}else if(data[3] == 0x56){//来电发送完成
						// Type 0x56 matches the call frames (type 86). readCall is null once the
						// transfer finished, so late acknowledgements change nothing.
						if(readCall!=null){
							readCall.currentSendIndex = readCall.currentSendIndex + 1;
							if(readCall.currentSendIndex> readCall.totalPackSize){
								Logger.msg(TAG,"数据包发送完毕    ");
								readCall = null;
							}else{
								sendCallPackData(readCall);
							}
						}
					}
					
					else if(data[3] == (byte)0xB1 && data[4] == 0){//短信发送完成
						
						// The band has taken a whole SMS: the head is removed and, if more remain,
						// the next starts from its sender (step 5), connecting first if needed. An
						// empty queue releases the busy flag.
						Logger.msg(3, TAG,"   mMsginfos.size() ; " + mMsginfos.size()+" 上一条短信推送完成 ： "+curMsg.phoneNo + "   "+curMsg.content);
						if(mMsginfos.size() == 0){
							Log.i(TAG,"---短信发送完毕，释放isMyPushMsgServiceRun");
							isMyPushMsgServiceRun = false;
						}else{
							mMsginfos.removeFirst();
							Logger.msg(TAG,"   mMsginfos.size()    removeLater : " + mMsginfos.size());
							if(mMsginfos.size()>0){
								curMsg = mMsginfos.getFirst();
								sendOrderType  = 2;
								setSendIndex(5);
								
								Logger.msg(3, TAG, "即将推送下一条短信         msgQuneCount : "+mMsginfos.size()+" msgContent : "+curMsg.content);
								if(mBle40Service != null && BLE40Service.isConnected){
									(new SendDataThread()).runUi();
								}else{
									isConnectToSend = true;
									blue40Connect();
								}
							}else{
								Log.i(TAG,"短信发送完毕，释放isMyPushMsgServiceRun");
								isMyPushMsgServiceRun = false;
							}
						}
						
					}
					else if((data[3] == (byte)0x5A||data[3] == (byte)0x5B||data[3] == (byte)0x5C) && data[4] == 0){//社交、日历、邮件
						// After a mail, calendar or social count is acknowledged, a queued SMS
						// resumes at the step stored in it, so a count sent in the middle of a
						// message does not restart that message.
						Logger.msg(TAG," 社交，日历，邮件  推送完成      短消息队列 个数： "+mMsginfos.size());
						if(mMsginfos.size()>0){
							curMsg = mMsginfos.getFirst();
							sendOrderType  = 2;
							setSendIndex(curMsg.currentSendIndex);
							Logger.msg(3, TAG, "即将推送下一条短信         msgQuneCount : "+mMsginfos.size()+" msgContent : "+curMsg.content + " curMsg.currentSendIndex: "+curMsg.currentSendIndex );
							if(mBle40Service != null && BLE40Service.isConnected){
								(new SendDataThread()).runUi();
							}else{
								isConnectToSend = true;
								blue40Connect();
							}
						}
					}
						
				}else if (data[1] == 1 && data.length ==8){
					Logger.msg("-----1");
					// Version reply handled as in the classic receiver, but the incoming-call name
					// is written synchronously through BLE.
					if (data[2] == 0x09)
					{
						int MajorVersionNumber = data[3] & 0xFF;
						int cc2540 = data[4] & 0xFF;
						String cc2540Version = MajorVersionNumber + "." + cc2540;
						subversion = cc2540;
						Log.d(TAG,"设备子版本:"+subversion);

						switch (sendOrderType) {
						case 0:  //来电
							setSendIndex(0);
							(new SendDataThread()).runUi();
							break;
						}

					}
				}
				
			}catch(ArrayIndexOutOfBoundsException ex)
			{
				ex.printStackTrace();
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

	};
	
	/**
	 * Classic path: looks up the paired device by either capitalization of its name and starts
	 * connecting when one is found. Nothing happens when there is no adapter or Bluetooth is off.
	 */
	private void connectBluetooth() {
		if (BluetoothUtils.getBluetoothAdapter() != null) {

			Log.d("new-test2", "connect bluetooth");
			Log.d(TAG, "准备连接蓝牙...");
			if (BluetoothUtils.getBluetoothAdapter().isEnabled()) {

				BluetoothUtils b;

				b = BluetoothUtils
						.getInstance(MyPushMsgService.this);

				if (b.getDeviceAddress("ZeWatch2") == null) {

					b.getBlueDevice(b.getDeviceAddress("ZEWATCH2"));
				} else {
					b.getBlueDevice(b.getDeviceAddress("ZeWatch2"));
				}
				if (b.getDeviceAddress("ZeWatch2") != null
						|| b.getDeviceAddress("ZEWATCH2") != null) {
					
					Log.i(TAG, "开始连接蓝牙...");
					b.startConnect();
				}

			}
		}
	}
	
	private void unReceiver() {
	}
	
	
	
	/**
	 * Turns telephony call-state changes into band pushes: a ringing call sends the caller's name,
	 * and ringing followed directly by idle, with no offhook between, is treated as a missed call.
	 * Callbacks are ignored while a firmware update runs.
	 */
	class MyCallListener extends PhoneStateListener {

		private static final String TAG = "CallListener";

		private Context context;
		private String lastCallNo;
		private int lastetState = TelephonyManager.CALL_STATE_IDLE;

		public MyCallListener(Context context) {
			this.context = context;
		}

		public void onCallStateChanged(int state, String incomingNumber) {
			Log.v(TAG, "<<==CallListener call state changed : "+incomingNumber);
			if(L30BandApplication.getInstance().isFirmUpdating){
				return ;
			}
			
			getPhoneStatus();

			Log.d(TAG, "<<==state:" + state + "  " + lastCallNo);
			// The missed-call check compares with the state from the previous callback, which is
			// only updated below, so the order of these two steps matters.
			if (lastetState == TelephonyManager.CALL_STATE_RINGING
					&& state == TelephonyManager.CALL_STATE_IDLE) {
				String contactName = "";
				try {
					contactName = getContactNameByNumber(context, lastCallNo);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if(showDebugToast){
					Toast.makeText(context, "：未接号码:" + lastCallNo + "   " + contactName,
							Toast.LENGTH_SHORT).show();
				}
				curUnAnsCall.name = contactName;
				// callingNO holds the last ringing number that was pushed; the placeholder of
				// zeros marks a number that could not be shown.
				if ("00000000000".equals(callingNO)) {
					curUnAnsCall.name = "UNKNOWN NUMBER";
				}

				// Names over 57 bytes in the default charset need two packets on the classic path,
				// which steps through them with nameIndex. Example: 20 characters of three bytes
				// each make 60 bytes, so namePacketCount is 2.
				if (curUnAnsCall.name != null
						&& curUnAnsCall.name.getBytes().length > 57)
					curUnAnsCall.namePacketCount = 2;
				else
					curUnAnsCall.namePacketCount = 1;

				curUnAnsCall.nameIndex = 1;
				curUnAnsCall.callNo = lastCallNo;
				// Step 1 sends the missed caller's name; its acknowledgement leads on to the
				// missed-call count.
				sendOrderType = 1;
				setSendIndex(1);
				if (l30apApplication.isBlutootch4()) {

					if (BLE40Service.isConnected && mBle40Service != null) {
						(new SendDataThread()).runUi();
					} else {
						isConnectToSend = true;
						blue40Connect();
					}
				} else {

					if (BluetoothUtils.isConnect) {

						(new SendDataThread()).start();
					} else {
						connectBluetooth();
					}

				}
			}
			
			// Updated after the missed-call check so the next callback compares against this
			// state.
			lastetState = state;
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				try {
					lastCallNo = incomingNumber;
				} catch (Exception e1) {
					lastCallNo = "00000000000";
				}

				String contactName = "";
				try {
					contactName = getContactNameByNumber(context,
							incomingNumber);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(showDebugToast){
					Toast.makeText(context,
							"：来电号码:" + incomingNumber + "   " + contactName,
							Toast.LENGTH_SHORT).show();
				}

				Log.d("new-test2", "incomming call :" + incomingNumber + "  -  "
						+ contactName);
				
				// Null, very short or non-numeric numbers are replaced by the placeholder and
				// labelled UNKNOWN NUMBER, which also gives them a name so they are pushed.
				if (lastCallNo == null || lastCallNo.length() <= 2
						|| lastCallNo.matches("[0-9]+") == false) {
					lastCallNo = "00000000000";
					contactName = "UNKNOWN NUMBER";
				}

				// Only calls with a name are pushed: a known contact or the unknown-number label.
				// A valid number without a contact entry gets null from the lookup and is skipped.
				if (contactName != null && contactName.length() > 0) {
					sendOrderType = 0;
					setSendIndex(-1);
					CallingName = contactName;
					callingNO = incomingNumber;
					// BLE skips the device-message step (-1) set above and goes straight to the
					// caller name (step 0); the classic path keeps -1 and sends the name after the
					// version reply.
					if (l30apApplication.isBlutootch4()) {
						setSendIndex(0);
						if (BLE40Service.isConnected && mBle40Service != null) {
							(new SendDataThread()).runUi();
						} else {
							isConnectToSend = true;
							blue40Connect();
						}
					} else {

						if (BluetoothUtils.isConnect) {
							(new SendDataThread()).start();
						}

						else {
							connectBluetooth();
						}

					}
				}
				Log.d(TAG, "<<==RINGING");
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.d(TAG, "<<==OFFHOOK");
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				Log.d(TAG, "<<==IDLE");
				break;
			}
		}

	}

	private Uri SMS_INBOX = Uri.parse("content://sms/inbox");

	/**
	 * Builds a Msginfo from the newest inbox SMS that is unread and dated within the last 30
	 * seconds, looking up the sender's contact name. Returns null when the query fails, nothing
	 * matches or reading throws. Name and content over 57 bytes are marked as two packets for the
	 * classic path.
	 */
	public Msginfo getSmsFromPhone() {
		try {
			Msginfo msg = new Msginfo();
			
			ContentResolver cr = getContentResolver();  
			String[] projection = new String[] {"address", "person","body", "date" };  
			// Example: at time T ms the filter is date > T - 30000, so a message that arrived 31
			// seconds ago is not picked up.
			String where = " type = 1 and read = 0 "+" and  date >  "+(System.currentTimeMillis()-30*1000);
			Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");  
			Logger.msg(TAG,"  Cursor == null ; "+(cur == null));
			if(cur == null ){
				msg = null;
			}else{
				try {
				Logger.msg(TAG,"   "+cur.getCount());
				if (cur.moveToNext()) {  
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
					String number = cur.getString(cur.getColumnIndex("address"));//手机号  
					// Replaced by the lookup result, which is null for unknown senders; step 5
					// then falls back to the number.
					String name = "1";//联系人姓名  
					try {
						name =  getContactNameByNumber(getApplicationContext(), number);
					} catch (Exception e) {
						e.printStackTrace();
					}  
					String body = cur.getString(cur.getColumnIndex("body"));
					
					Date d = new Date(cur.getLong(cur.getColumnIndex("date")));
					String time = dateFormat.format(d);
					msg.name = name;
					msg.phoneNo = number;
					msg.content = body;
					
					msg.recvTimeMs = cur.getLong(cur.getColumnIndex("date"));
					msg.contentindex = 1;
					msg.nameindex = 1;
					Logger.msg(TAG,"time : " + msg.recvTimeMs+"   body:" + body);
					if(name==null)
						msg.namePacketCount = 1;
					else
					{
						if(name.getBytes().length>57)
						{
							msg.namePacketCount = 2;
						}else
						{
							msg.namePacketCount = 1;
						}
						
					}
					
					if(body==null)
						msg.contentPacketCount = 1;
					else
					{
						if(body.getBytes().length>57)
						{
							msg.contentPacketCount = 2;
						}else
						{
							msg.contentPacketCount = 1;
						}
						
					}
					
					Log.i(TAG, "msg1 : "+ (msg != null));
					
				}else{
					Logger.msg(TAG,"cur motonext  null ");
					msg = null;
				}
				} finally {
					cur.close();
				}
			}
			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the sender address of the newest read inbox SMS, or null when there is none or no
	 * cursor; sendAlreadyReadSMSCount treats it as the conversation just read.
	 */
	private String getLastReadPhoneNO(){
		String phoneNO = null;
		ContentResolver cr = getContentResolver();  
		String[] projection = new String[] {"address" };  
		String where = " type = 1 and read = 1 ";  
		Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc"); 
		if(cur != null){
			try {
				if (cur.moveToNext()) {  
					phoneNO = cur.getString(0);//手机号  
				}
			} finally{
				if(cur != null){
					cur.close();
				}
			}
			
		}
		return phoneNO;
	}

	/**
	 * Sets up the BLE binding with its GATT receiver, the outgoing-call receiver, and the classic
	 * receiver, the last only once. An exception stops the remaining steps and is only printed.
	 */
	private void initBroadcastReceiver() {

		try {
			bindLeService();
			initOutGoingReceiver();
			if (bleBroadcastReceiver == null) {
				bleBroadcastReceiver = new BlueBroadcastReceiver();
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(BluetoothUtils.BLUETOOTH_DATA);
				intentFilter.addAction(BluetoothUtils.BLUETOOTH_CONNECT);
				intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
				intentFilter.addAction("com.appscomm.new_notification_b");
				intentFilter.addAction("com.appscomm.del_notification_b");
				registerReceiver(bleBroadcastReceiver, intentFilter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Undoes initBroadcastReceiver in the same order; an exception from one step skips the rest of
	 * the block.
	 */
	private void unregisterReceiver() {

		try {
			unbindService();
			unRegisterOutgoingReceiver();
			if (bleBroadcastReceiver != null) {
				unregisterReceiver(bleBroadcastReceiver);
				bleBroadcastReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets both step indices together and stamps recentSetTime, so timer1 measures its 3- and
	 * 28-second expiry from this moment.
	 */
	private void setSendIndex(int index) {
		recentSetTime = System.currentTimeMillis();
		sendOrderIndex = index;
		sendOrderIndexTemp = index;
	}

	/**
	 * Transfer for SMS sender and content packets and the missed-call name; set to null once its
	 * last slice is acknowledged.
	 */
	private DataSend unReadCallOrSms;
	/**
	 * Transfer for the incoming or outgoing caller name.
	 */
	private DataSend readCall;

	/**
	 * Writes one 17-byte frame of the caller-name transfer: type, direction, half the payload
	 * length, packet count and 1-based packet index, then up to 12 payload bytes from byte 5.
	 * Example: 30 bytes give 3 packets; packet 3 copies bytes 24 to 29, the 30 % 12 = 6 remaining,
	 * and byte 2 is 15. Needs a bound BLE service.
	 */
	public void sendCallPackData(DataSend dataSend) {
		if (dataSend.currentSendIndex > dataSend.totalPackSize) {
			Logger.msg(TAG, "数据包发送完毕    ");
			readCall = null;
		} else {
			byte[] data = new byte[17];
			for (int i = 0; i < data.length; i++) {
				data[i] = 0;
			}
			data[0] = dataSend.type;
			data[1] = dataSend.type1;
			data[2] = (byte) (dataSend.waitSendData.length / 2);
			data[3] = (byte) dataSend.totalPackSize;
			data[4] = (byte) dataSend.currentSendIndex;
			// Only the last packet can be short; when the length is a multiple of 12 it carries a
			// full 12 bytes.
			if (dataSend.currentSendIndex == dataSend.totalPackSize) {
				System.arraycopy(dataSend.waitSendData, (dataSend.currentSendIndex - 1) * CALL_WRITE_SEND_DATA_LENGTH, data, 5,
						dataSend.waitSendData.length % CALL_WRITE_SEND_DATA_LENGTH != 0
								? dataSend.waitSendData.length % CALL_WRITE_SEND_DATA_LENGTH
								: CALL_WRITE_SEND_DATA_LENGTH);
			} else {
				System.arraycopy(dataSend.waitSendData, (dataSend.currentSendIndex - 1) * CALL_WRITE_SEND_DATA_LENGTH, data, 5,
						CALL_WRITE_SEND_DATA_LENGTH);
			}
			// Refreshes recentSetTime so timer1 does not expire the step in the middle of a
			// multi-packet transfer.
			recentSetTime = System.currentTimeMillis();
			mBle40Service.sendDataToPedometer(data);
		}
	}

	/**
	 * Same slicing as sendCallPackData with a four-byte header of type, full payload length,
	 * packet count and index, so payload ends at byte 15 and byte 16 stays zero. Each frame is
	 * also logged to a file. Example: a 90-byte payload gives 90 % 12 = 6, so 8 packets with 6
	 * bytes in the last.
	 */
	public void sendUnCallPackData(DataSend dataSend) {
		if (dataSend.currentSendIndex > dataSend.totalPackSize) {
			Logger.msg(TAG, "数据包发送完毕    ");
			unReadCallOrSms = null;
		} else {
			byte[] data = new byte[17];
			for (int i = 0; i < data.length; i++) {
				data[i] = 0;
			}
			data[0] = dataSend.type;
			data[1] = (byte) dataSend.waitSendData.length;
			data[2] = (byte) dataSend.totalPackSize;
			data[3] = (byte) dataSend.currentSendIndex;
			Logger.msg(TAG, "dataSend.waitSendData.length: " + dataSend.waitSendData.length + "  data[1]: " + (int) data[1]);
			if (dataSend.currentSendIndex == dataSend.totalPackSize) {
				System.arraycopy(dataSend.waitSendData, (dataSend.currentSendIndex - 1) * UNCALL_WRITE_SEND_DATA_LENGTH, data, 4,
						dataSend.waitSendData.length % UNCALL_WRITE_SEND_DATA_LENGTH != 0
								? dataSend.waitSendData.length % UNCALL_WRITE_SEND_DATA_LENGTH
								: UNCALL_WRITE_SEND_DATA_LENGTH);
			} else {
				System.arraycopy(dataSend.waitSendData, (dataSend.currentSendIndex - 1) * UNCALL_WRITE_SEND_DATA_LENGTH, data, 4,
						UNCALL_WRITE_SEND_DATA_LENGTH);
			}
			recentSetTime = System.currentTimeMillis();
			FileUtil.writeLog2Sdcard(fm.format(Long.valueOf(System.currentTimeMillis())) + "data: "
					+ MathUtils.bytesToHexString(data), this, false);
			mBle40Service.sendDataToPedometer(data);
		}
	}

	/**
	 * Only logs the arrival.
	 */
	public class SMSBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("new-test2", "new Msg incoming");

		}
	}

	/**
	 * One queued SMS together with its position in the transfer.
	 */
	class Msginfo {
		public String content;
		public String name;
		public String phoneNo;
		public long recvTimeMs;
		/**
		 * Packet positions and counts for the classic path, where names and content over 57 bytes
		 * are split in two.
		 */
		public int nameindex = 1;
		public int namePacketCount = 1;
		public int contentindex = 1;
		public int contentPacketCount = 1;
		/**
		 * Unread count before this message arrived; step 8 on BLE sends it plus one. Example:
		 * baseline 2 gives 3.
		 */
		public int numMsgCount;
		/**
		 * Step to resume this message at; the discovery handler and parseData read it, and it
		 * starts at the sender step.
		 */
		public int currentSendIndex = 5;
	}

	private OutgoingCallReceiver myOutgoingCallReceiver = new OutgoingCallReceiver();
	
	private void initOutGoingReceiver(){
		IntentFilter intentFilter=new IntentFilter();  
		intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");  
		// Highest priority places this receiver first among the ordered outgoing-call broadcast's
		// receivers.
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(myOutgoingCallReceiver,intentFilter);  
	}
	
	private void unRegisterOutgoingReceiver(){
		unregisterReceiver(myOutgoingCallReceiver);
	}
	
	/**
	 * On an outgoing call to a known contact with BLE connected, schedules handler message 100 one
	 * second later, which sends the name flagged as outgoing; a repeat within that second replaces
	 * the pending message. When BLE is down it only starts a connection.
	 */
	public class OutgoingCallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(L30BandApplication.getInstance().isFirmUpdating){
				return;
			}
			if(TextUtils.isEmpty(L30BandApplication.getInstance().deviceMsg.getDeviceId())){
				return;
			}

			// The ordered outgoing-call broadcast carries the dialed number as its result data.
			String phone=getResultData();  
			String contactName = null;
			try {
				contactName = getContactNameByNumber(context, phone);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.msg(TAG,"       外拨电话号码： "+phone + "       name : "+contactName);
			
			if(!TextUtils.isEmpty(contactName)){
				if (l30apApplication.isBlutootch4()) {
					if (BLE40Service.isConnected && mBle40Service != null) {
						CallingName = contactName;
						mHandler.removeMessages(100);
						mHandler.sendEmptyMessageDelayed(100, 1000);
					} else {
						isConnectToSend = true;
						blue40Connect();
					}
				}
			}
		}
		
	}
	
	/**
	 * Time of the last setSendIndex or packet write; timer1 expires both step indices relative to
	 * it.
	 */
	private long recentSetTime = 0;
	
	/**
	 * Watchdog for isMyPushMsgServiceRun: each run counts one tick and reposts itself to mHandler
	 * a second later, clearing the flag after 60 ticks or stopping once the flag is cleared
	 * elsewhere. resetTimer restarts the count from zero.
	 */
	Runnable pushMsgTimeOutThread = new Runnable() {
		
		@Override
		public void run() {
			if(isMyPushMsgServiceRun){
				if(resetTimer){
					resetTimer = false;
					timeCount = 0;
					Log.i(TAG, "有新短信，计时器重置!!!");
				}
				
				
				timeCount++;
				if(timeCount>=60){

					isPushMsgTimeOutThreadRun = false;
					isMyPushMsgServiceRun = false;
					timeCount = 0;
					resetTimer = false;
					Log.i(TAG, "计时器超时退出!!!");
					return;
				}else{
					Log.i(TAG, "计时工作:"+timeCount);
					mHandler.postDelayed(pushMsgTimeOutThread, 1000);
				}
			}else{
				Log.i(TAG, "isPushingMsg = flase 计时器退出");
				isPushMsgTimeOutThreadRun = false;
				isMyPushMsgServiceRun = false;
				timeCount = 0;
				resetTimer = false;
			}
		}
	};
	
	private boolean isPushMsgTimeOutThreadRun = false;
	private boolean resetTimer = false;
	private int timeCount = 0;
	
	/**
	 * Marks a push as in progress and starts the watchdog, or tells a running one to restart its
	 * count.
	 */
	private void setMyPushMsgStatus(){
		if(!isMyPushMsgServiceRun){
			isMyPushMsgServiceRun = true;
			if(!isPushMsgTimeOutThreadRun){
				new Thread(pushMsgTimeOutThread).start();
			}else{
				resetTimer = true;
			}
			
		}
		
	}

	SMSBroadcastReceiver smsReceiver;

	/**
	 * Fires on any change under the SMS provider and compares the provider's unread count with the
	 * baseline. A rise fetches the newest unread message and queues it for the band; a fall is
	 * treated as messages read and pushes the new count. The baseline ends at the current count
	 * unless an early return leaves it.
	 */
	private class SmsMmsContentObserver extends ContentObserver {
		public SmsMmsContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.i(TAG,"---短信发生变化.............. isEnablesms : "+isEnablesms+"  mNum : "+ContactUtils.UpdateUnreadMmsSms(getApplicationContext())+"  unReadsmsNum : "+unReadsmsNum);
			if(TextUtils.isEmpty(l30apApplication.deviceMsg.getDeviceId())){  
				return;
			}  
			
			if(L30BandApplication.getInstance().isFirmUpdating){
				return;
			}
			
			getPhoneStatus();
			if (isEnablesms == 0) {
				return;
			}

			int mNum = ContactUtils
					.UpdateUnreadMmsSms(getApplicationContext());
			Logger.msg(TAG, "_____________________numb :  " + mNum + "    unReadsmsNum : "
					+ unReadsmsNum);
			
			// Changes that leave the unread count as it was are ignored.
			if (mNum  == unReadsmsNum) {
				return;
			}
			
			if(mNum > 0 && mNum > unReadsmsNum){
				Msginfo curMsgTemp = getSmsFromPhone();
				Logger.msg(TAG,"  curMsgTemp == null : " + (curMsgTemp == null) + "  mMsginfos.size() : " + mMsginfos.size());
				if(curMsgTemp != null){
					// Recorded before the baseline moves, so step 8 sends this value plus one.
					curMsgTemp.numMsgCount = unReadsmsNum;
					if(showDebugToast){
						Toast.makeText(getApplicationContext(),
								"  新短信数：" + mNum +
								","+curMsg.content, Toast.LENGTH_LONG).show();
					}
					Log.e(TAG, "未读短信" + "-----" + mNum + ","
							+ unReadsmsNum);
					if (l30apApplication.isBlutootch4()) {
						Logger.msg(TAG,"____________________________lastclearRecentTime : " + lastClearRecentTime);
						// Prunes entries older than five minutes, at most once every two minutes;
						// i steps back after each removal so the element shifted into that slot is
						// not skipped.
						if(System.currentTimeMillis() - lastClearRecentTime >2*60*1000){
							for(int i = 0 ; i<recentPushMsgTimes.size() ; i++){
								if(System.currentTimeMillis() - recentPushMsgTimes.get(i).addTime > 5*60*1000){
									Logger.msg(TAG," remove time : "+recentPushMsgTimes.get(i).msgRecentTime);
									recentPushMsgTimes.remove(i);
									i = i-1;
								}
							}
							lastClearRecentTime = System.currentTimeMillis();
						}
						
						// A message whose receive time matches one queued recently is a repeat
						// report of the same SMS and is dropped.
						int size = recentPushMsgTimes.size();
						for(int i = 0;i<size;i++){
							if(recentPushMsgTimes.get(i).msgRecentTime==curMsgTemp.recvTimeMs){
								Logger.msg(TAG,"the msg return  null " );
								return;
							}
						}
						
						mMsginfos.addLast(curMsgTemp);
						// mMsginfosTemp is restarted unless a sync waiter is still collecting
						// messages.
						if(!isSendSMSDelayThreadRun){
							mMsginfosTemp.clear();
						}
						mMsginfosTemp.addLast(curMsgTemp);
						MsgTime mtime = new MsgTime();
						mtime.addTime = System.currentTimeMillis();
						mtime.msgRecentTime = curMsgTemp.recvTimeMs;
						recentPushMsgTimes.add(mtime);
						curMsg = mMsginfos.getFirst();
						Logger.msg(3, TAG, " msgQuneCount : "+mMsginfos.size()+" msgContent : "+curMsg.content);
						// A single queued message is sent immediately below. With more queued, the
						// new one waits behind the head while a sync waiter runs or a step is
						// active; only when both indices show no response (-3) is sending
						// restarted from the head.
						if(mMsginfos.size() == 1){
						}else{
							Log.i(TAG,"mBle40Service.isConnected : "+BLE40Service.isConnected);
							if(isSendSMSDelayThreadRun){
								Log.i(TAG,"设备处于同步中或发送短信中，把短信放到缓存，缓存size:"+mMsginfos.size());
								unReadsmsNum = mNum;
								return;
							}else if(BLE40Service.isConnected){
								FileUtil.writeLog2Sdcard(
										fm.format(Long.valueOf(System.currentTimeMillis()))+"sendOrderIndex: "+sendOrderIndex+"   sendOrderIndexTemp ： "+sendOrderIndexTemp+ "\n",
										MyPushMsgService.this, false);
								if(sendOrderIndex == NO_RESPOND&&sendOrderIndexTemp == NO_RESPOND){
									
								}else{
									unReadsmsNum = mNum;
									return;
								}
							}
						}
						
						// Begins the head message at its sender step.
						sendOrderType = 2;
						setSendIndex(5);		
						curMsg.currentSendIndex = 5;
						Log.i(TAG,"主界面同步标志:"+HomePageActivity.synFlag);
						if(HomePageActivity.synFlag){  //同步中,延迟发送短信
							Log.i(TAG, "isSendSMSDelayThreadRun111 : "+isSendSMSDelayThreadRun);
							if(!isSendSMSDelayThreadRun){
								isSendSMSDelayThreadRun = true;
								new Thread(sendSMSDelayThread).start();
							}
						}else if(mBle40Service != null){
							if(BLE40Service.isConnected){
								Log.i(TAG,"第一次发短信..................................");
								(new SendDataThread()).runUi();
							}else{
								Log.i(TAG,"蓝牙未连接，连接中...........");
								isConnectToSend = true;
								blue40Connect();
							}
							
						}else{
							Log.i(TAG,"蓝牙未连接，连接中...........");
							isConnectToSend = true;
							blue40Connect();
						}
					} else {
						Log.i(TAG,"蓝牙2.0发送短信...");
						// The classic path has no queue: the new message simply replaces curMsg.
						curMsg = curMsgTemp;
						sendOrderType = 2;
						setSendIndex(5);
						if (BluetoothUtils.isConnect) {
							Log.i(TAG,"蓝牙已连接，准备发送短信...");
							(new SendDataThread()).start();
						} else {
							Log.i(TAG,"蓝牙未连接");
							connectBluetooth();
						}
					}
				}
			}else
			{
				// Fewer unread than before; checkWhichRun decides whether this observer (caller 1)
				// handles it, alongside timer2 (caller 2).
				if(mNum < unReadsmsNum){
					if(checkWhichRun(1)){
						Log.i(TAG, "--------------触发器：查看了短信.....还有未发送短信数目："+mMsginfos.size());
						sendAlreadyReadSMSCount();
					}
					if(showDebugToast){
						Toast.makeText(getApplicationContext(), "未读短信数：" + mNum,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			Log.e(TAG, "-----------未读短信-----" + mNum + ","
					+ unReadsmsNum);
			// The baseline follows the provider so the next change is measured from here.
			unReadsmsNum = mNum;
			
			super.onChange(selfChange);
			}
	}
	
	
	
	/**
	 * Missed call being reported; the packet fields serve the classic path.
	 */
	class UnAnsCall {
		public String name = "";
		public String callNo = "";
		public int namePacketCount = 1;
		public int nameIndex = 1;
	}

	/**
	 * State of one multi-packet transfer. type is byte 0 of every frame, type1 is used only by
	 * call frames, and currentSendIndex runs from 1 to totalPackSize.
	 */
	class DataSend {
		public byte type;
		public byte type1;
		public byte[] waitSendData = null;
		public int currentSendIndex = 0;
		public int totalPackSize = 0;
	}

	/**
	 * Pairs the time an SMS was queued with its receive time, for the five-minute duplicate check.
	 */
	class MsgTime {
		public long addTime;
		public long msgRecentTime;
	}

	/**
	 * Holds the per-step writes in two forms: runUi writes at once on the caller's thread through
	 * the BLE service, while start() runs run() on a new thread with the classic WriteData calls
	 * and then sleeps three seconds.
	 */
	private class SendDataThread extends Thread {

		// 在当前线程中通过低功耗蓝牙发送
		public void runUi() {
			Logger.msg(TAG, "run send data  send index :" + sendOrderIndex);
			if (sendOrderIndex == -1) {
				recentSetTime = System.currentTimeMillis();
				WriteData.writeDeviceMsg(3, mBle40Service);
			} else if (sendOrderIndex == 0) {
				Logger.msg(TAG, "推送来电：" + CallingName + "  " + callingNO + "subversion :" + subversion);
				if ("00000000000".equals(callingNO)) {
					CallingName = "UNKNOWN NUMBER";
				}
				if (CallingName != null) {
					if (readCall == null) {
						readCall = new DataSend();
					}
					// Caps the caller name at 30 characters before conversion, which bounds the
					// packet count.
					if (CallingName.length() > 30) {
						CallingName = CallingName.substring(0, 30);
					}
					readCall.waitSendData = MathUtils.string2Unicode2Byte(CallingName);
					readCall.type = 86;
					// 1 marks an outgoing call; sendOrderType is 4 only while handler message 100
					// runs.
					readCall.type1 = (byte) (sendOrderType == 4 ? 1 : 0);
					readCall.currentSendIndex = 1;
					// Ceiling of length / 12: 24 bytes give 2 packets, 25 give 3.
					readCall.totalPackSize = readCall.waitSendData.length % 12 == 0
							? readCall.waitSendData.length / 12
							: readCall.waitSendData.length / 12 + 1;
					sendCallPackData(readCall);
					Logger.msg(TAG, "__________callingName:" + CallingName + "  readCall.waitSendData:"
							+ readCall.waitSendData.length + " totalPackSize:" + readCall.totalPackSize
							+ "  type : " + (int) readCall.type1);
				}
			} else if (sendOrderIndex == 1) {
				Logger.msg(TAG, (curUnAnsCall.name != null && curUnAnsCall.name.length() > 0) + "    "
						+ curUnAnsCall.name + "    " + curUnAnsCall.callNo);
				String str = null;
				// Prefers the contact name, then the number, showing the placeholder as UNKNOWN
				// NUMBER; nothing is sent when both are empty.
				if (!TextUtils.isEmpty(curUnAnsCall.name)) {
					str = curUnAnsCall.name;
				} else if (!TextUtils.isEmpty(curUnAnsCall.callNo)) {
					if ("00000000000".equals(curUnAnsCall.callNo)) {
						str = "UNKNOWN NUMBER";
					} else {
						str = curUnAnsCall.callNo;
					}
				}
				if (!TextUtils.isEmpty(str)) {
					if (unReadCallOrSms == null) {
						unReadCallOrSms = new DataSend();
					}
					// Names pass through getByteByLength with 90 here and content with 120 below,
					// which bounds their packet counts.
					unReadCallOrSms.waitSendData = MathUtils.getByteByLength(str, 90);
					unReadCallOrSms.type = 93;
					unReadCallOrSms.currentSendIndex = 1;
					unReadCallOrSms.totalPackSize = unReadCallOrSms.waitSendData.length % 12 == 0
							? unReadCallOrSms.waitSendData.length / 12
							: unReadCallOrSms.waitSendData.length / 12 + 1;
					sendUnCallPackData(unReadCallOrSms);
					Logger.msg(TAG, "__________unReadcallingName:" + curUnAnsCall.name
							+ "  unReadCallOrSms.waitSendData:" + unReadCallOrSms.waitSendData.length
							+ " totalPackSize:" + unReadCallOrSms.totalPackSize
							+ " unReadCallOrSms.waitSendData:" + unReadCallOrSms.waitSendData);
				}
			} else if (sendOrderIndex == 2) {
				// Rereads the missed-call count from the call log and stores it as the new
				// baseline.
				misCallnum = ContactUtils.UpdateUnAnsweredCalls(getApplicationContext());
				WriteData.writeUnReadPhone(misCallnum, mBle40Service);
			} else if (sendOrderIndex == 5) {
				Logger.msg(TAG, (curMsg.name != null && curMsg.name.length() > 0) + "    "
						+ curMsg.name + "    " + curMsg.phoneNo);
				String str;
				// A null or empty name falls back to the sender number.
				if (curMsg.name == null) {
					str = curMsg.phoneNo;
				} else if (curMsg.name != null && curMsg.name.length() > 0) {
					str = curMsg.name;
				} else {
					str = curMsg.phoneNo;
				}
				FileUtil.writeLog2Sdcard(fm.format(Long.valueOf(System.currentTimeMillis()))
						+ "推送未读短信 联系人姓名或者号码__5 " + str + "\n", MyPushMsgService.this, false);
				if (!TextUtils.isEmpty(str)) {
					if (unReadCallOrSms == null) {
						unReadCallOrSms = new DataSend();
					}
					unReadCallOrSms.waitSendData = MathUtils.getByteByLength(str, 90);
					unReadCallOrSms.type = 94;
					unReadCallOrSms.currentSendIndex = 1;
					unReadCallOrSms.totalPackSize = unReadCallOrSms.waitSendData.length % 12 == 0
							? unReadCallOrSms.waitSendData.length / 12
							: unReadCallOrSms.waitSendData.length / 12 + 1;
					Logger.msg("totoalPack: " + unReadCallOrSms.totalPackSize);
					sendUnCallPackData(unReadCallOrSms);
					Logger.msg(TAG, "__________unReadMsgName:" + curMsg.name + "  contactLength:"
							+ unReadCallOrSms.waitSendData.length + " totalPackSize:"
							+ unReadCallOrSms.totalPackSize + " unReadCallOrSms.waitSendData:"
							+ unReadCallOrSms.waitSendData);
					Logger.msg(3, TAG, "send msg  contact name :   " + str);
				}
			} else if (sendOrderIndex == 6) {
				FileUtil.writeLog2Sdcard(fm.format(Long.valueOf(System.currentTimeMillis()))
						+ "推送短信内容__6 " + curMsg.content + "\n", MyPushMsgService.this, false);
				if (unReadCallOrSms == null) {
					unReadCallOrSms = new DataSend();
				}
				unReadCallOrSms.waitSendData = MathUtils.getByteByLength(curMsg.content, 120);
				unReadCallOrSms.type = 95;
				unReadCallOrSms.currentSendIndex = 1;
				unReadCallOrSms.totalPackSize = unReadCallOrSms.waitSendData.length % 12 == 0
						? unReadCallOrSms.waitSendData.length / 12
						: unReadCallOrSms.waitSendData.length / 12 + 1;
				sendUnCallPackData(unReadCallOrSms);
				Logger.msg(TAG, "__________unReadMsgContent:" + curMsg.content + "  contactLength:"
						+ unReadCallOrSms.waitSendData.length + " totalPackSize:"
						+ unReadCallOrSms.totalPackSize + " unReadCallOrSms.waitSendData:"
						+ unReadCallOrSms.waitSendData);
				Logger.msg(3, TAG, "send msg  content   :    " + curMsg.content);
			} else if (sendOrderIndex == 7) {
				Logger.msg(3, TAG, "发送短信日期 ______________________  curMsg == null " + (curMsg == null));
				FileUtil.writeLog2Sdcard(fm.format(Long.valueOf(System.currentTimeMillis()))
						+ "推送短信日期__7 " + new SimpleDateFormat("yyyyMMddHHmmss").format(Long.valueOf(curMsg.recvTimeMs))
						+ "\n", MyPushMsgService.this, false);
				WriteData.writeSms_date(curMsg.recvTimeMs, mBle40Service);
			} else if (sendOrderIndex == 8) {
				FileUtil.writeLog2Sdcard(fm.format(Long.valueOf(System.currentTimeMillis()))
						+ "推送短信数量__8 " + (curMsg.numMsgCount + 1) + "\n", MyPushMsgService.this, false);
				WriteData.writeUnReadMsm(curMsg.numMsgCount + 1, mBle40Service);
				Logger.msg(3, TAG, "send msg num " + unReadsmsNum);
			} else if (sendOrderIndex == 9) {
				// Mail, calendar and social totals are written only when their switch is on;
				// otherwise the step ends without a write.
				if (isEnableemail == 1) {
					WriteData.writeUnReadEmail(mailMsgCount, mBle40Service);
				}
			} else if (sendOrderIndex == 10) {
				if (isEnableschedule == 1) {
					WriteData.writeUnReadSchedule(calMsgCount, mBle40Service);
				}
			} else if (sendOrderIndex == 11 && isEnablesocial == 1) {
				Logger.msg(TAG, " 社交count: " + socMsgCount + " ");
				WriteData.writeUnReadSocial(socMsgCount, mBle40Service);
			}
			Log.d("new-test2", "write data finish");
		}

		// 在新线程中通过蓝牙2.0发送
		@Override
		public void run() {
			// Runs the step on a new thread through the classic WriteData overloads that take no
			// BLE service.
			super.run();
			Log.d("new-test2", "run send data  send index :" + sendOrderIndex);
			if (sendOrderIndex == -1) {
				WriteData.writeDeviceMsg(3);
			} else if (sendOrderIndex == 0) {
				if ("00000000000".equals(callingNO)) {
					CallingName = "UNKNOWN NUMBER";
				}
				Logger.msg(TAG, "subversion : " + subversion);
				// Firmware minor versions above 22 take the second call format.
				if (subversion > 22) {
					WriteData.writePhoneCall2(CallingName, callingNO);
				} else {
					WriteData.writePhoneCall(CallingName, callingNO);
				}
			} else if (sendOrderIndex == 1) {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if ("00000000000".equals(curUnAnsCall.callNo)) {
					curUnAnsCall.name = "UNKNOWN NUMBER";
				}
				Logger.msg(4, TAG, "推送未接来电" + curUnAnsCall.name + "   " + curUnAnsCall.callNo);
				if (curUnAnsCall.name != null && curUnAnsCall.name.length() > 0) {
					// nameIndex picks the half of a two-packet name; a bare number is written as
					// packet 1.
					WriteData.writeUnReadCallName(curUnAnsCall.name, curUnAnsCall.nameIndex);
				} else if (curUnAnsCall.callNo != null && curUnAnsCall.callNo.length() > 0) {
					WriteData.writeUnReadCallName(curUnAnsCall.callNo, 1);
				}
			} else if (sendOrderIndex == 2) {
				misCallnum = ContactUtils.UpdateUnAnsweredCalls(getApplicationContext());
				WriteData.writeUnReadPhone(misCallnum);
			} else if (sendOrderIndex == 5) {
				if (curMsg.name == null) {
					WriteData.writeSms_contactName(curMsg.phoneNo, 1);
				} else if (curMsg.name != null && curMsg.name.length() > 0) {
					WriteData.writeSms_contactName(curMsg.name, curMsg.nameindex);
				} else {
					WriteData.writeSms_contactName(curMsg.phoneNo, 1);
				}
			} else if (sendOrderIndex == 6) {
				WriteData.writeSms_content(curMsg.content, curMsg.contentindex);
			} else if (sendOrderIndex == 7) {
				WriteData.writeSms_date(curMsg.recvTimeMs);
			} else if (sendOrderIndex == 8) {
				// Sends the baseline unread count held in unReadsmsNum.
				WriteData.writeUnReadMsm(unReadsmsNum);
			} else if (sendOrderIndex == 9) {
				if (isEnableemail == 1) {
					WriteData.writeUnReadEmail(mailMsgCount);
				}
			} else if (sendOrderIndex == 10) {
				if (isEnableschedule == 1) {
					WriteData.writeUnReadSchedule(calMsgCount);
				}
			} else if (sendOrderIndex == 11) {
				Log.i(TAG, "isEnablesocial : " + isEnablesocial);
				if (isEnablesocial == 1) {
					Logger.msg(TAG, " 社交count: " + socMsgCount);
					WriteData.writeUnReadSocial(socMsgCount);
				}
			}
			Log.d("new-test2", "write data finish");
			// The three-second sleep keeps this worker thread alive after writing; the thread that
			// called start() is not blocked.
			try {
				sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tears down in reverse of onCreate: queues cleared, timers cancelled, call listening stopped,
	 * observers removed, then receivers and the BLE binding released.
	 */
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy...");
		super.onDestroy();
		mMsginfos.clear();
		recentPushMsgTimes.clear ();
		timer1.cancel();
		timer1 = null;
		timer2.cancel();
		timer2 = null;
		tm.listen(customPhoneListener, PhoneStateListener.LISTEN_NONE);
		Logger.msg(4,TAG,"ondestory() service __________________");
		unregisterObserver();
		unReceiver();
		unregisterReceiver();

	}


	private void unregisterObserver() {
		getContentResolver().unregisterContentObserver(mSmsMmsObserver);
		getContentResolver().unregisterContentObserver(mContactsObserver);
	}

	/**
	 * Both observers receive descendant changes, so updates to single rows under each URI reach
	 * them.
	 */
	private void registerObserver() {
		getContentResolver().registerContentObserver(
				CallLog.Calls.CONTENT_URI, true, mContactsObserver);
		getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, mSmsMmsObserver);
	}
	
	/**
	 * Synchronized so the observer (flag 1) and timer2 (flag 2) see consistent claim flags. From a
	 * clear state any caller passes; flag 1 then sets both flags, since 1 != 2, while flag 2
	 * leaves both clear. Example: the observer calls with 1, then timer2 with 2 finds
	 * isSMSHaveRead2 set and passes as well.
	 */
	private synchronized boolean checkWhichRun(int flag){
		boolean isCanRun = false;
		Log.i(TAG,"flag : "+flag);
		if(!isSMSHaveRead1&&!isSMSHaveRead2){
			isSMSHaveRead1 = flag == 1;
			isSMSHaveRead2 = flag != 2;
			isCanRun = true;
		}else{
			if(flag == 1&&isSMSHaveRead1){
				isCanRun = true;
			}else if(flag == 2&&isSMSHaveRead2){
				isCanRun = true;
			}else{
				isCanRun = false;
			}
		}
		
		return isCanRun;
	}
	/**
	 * Watches the call log; when unanswered calls fall below misCallnum, as after missed calls are
	 * viewed, the new count is pushed as step 2. A rise returns early without changing the
	 * baseline, since new missed calls are pushed by MyCallListener.
	 */
	private class ContactsContentObserver extends ContentObserver {
		public ContactsContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.i(TAG, "ContactsContentObserver , onChange");
			getPhoneStatus();
			int mNum = ContactUtils
					.UpdateUnAnsweredCalls(getApplicationContext());
			Log.e(TAG, "-----------未接电话------------misCallnum : "+misCallnum+"   mNum : " + mNum);
			if (mNum >= misCallnum) {
				return;
			} else {
				Log.i(TAG, "阅读了未读来电，发送提醒。。。。。。");
				misCallnum = mNum;
				setSendIndex(2);
				if (l30apApplication.isBlutootch4()) 
					(new SendDataThread()).runUi();
				else (new SendDataThread()).start();
				if(showDebugToast){
					Toast.makeText(getApplicationContext(), "未接电话数 change" + misCallnum,
							Toast.LENGTH_LONG).show();
				}
			}

			super.onChange(selfChange);
			

		}
	}

	
}
