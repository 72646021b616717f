package com.elvomex.l30band.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teltetra.common.exchange.ExchangeBean;
import com.teltetra.common.utils.LogUtil;
import com.teltetra.common.utils.NetWorkUtils;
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
import com.elvomex.l30band.home.activity.utils.DateDialogSelectUtil;
import com.elvomex.l30band.home.activity.view.SyncPopWindow;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.model.Databean;
import com.elvomex.l30band.model.MovementDetails;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.model.TotalSleep;
import com.elvomex.l30band.settings.activity.FirmwareUpdateFragment;
import com.elvomex.l30band.utils.CommentUtil;
import com.elvomex.l30band.utils.FileUtil;
import com.elvomex.l30band.utils.JacksonUtils;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l30band.utils.dialog.DateUtil;
import com.elvomex.l30band.utils.dialog.DialogTipUtil;
import com.elvomex.l30band.view.utils.CircularImage;
import com.elvomex.l30band.view.utils.RoundProgressBar;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home page showing the daily step, distance, calorie and sleep progress.
 */
public class HomePageActivity extends BleBaseFragment {
	/**
	 * Log tag taken from the runtime class's simple name, so a subclass would log under its own
	 * name.
	 */
	private String TAG = getClass().getSimpleName();
	/**
	 * Message code that mHandler handles by redrawing the progress views from dataList;
	 * onCreateView posts it with a short delay.
	 */
	private final static int UI_PROGRESS_SET = 1000;
	/**
	 * Day offset from today used by the classic-band day buttons; getDate adds it to today's day
	 * of year, and a step past today is undone there.
	 */
	private int datePostion = 0;
	/**
	 * Request kinds stored in POST_TYPE; onParseDataRun picks the parser and onAfterUIRun picks
	 * the follow-up step by comparing against these values.
	 */
	private final static int UP_LOAD = 1, UP_DOWN = 2, GET_TARGER = 3,GET_TOKEN = 4,UP_DOWN_SLEEP=5,UP_LOAD_SLEEP=6,UP_LOGIN=7;
	/**
	 * Static, so every instance shares it; each request method overwrites it and each answer is
	 * dispatched on its current value, which is why the requests run one after another instead of
	 * overlapping.
	 */
	private static int POST_TYPE;
	protected ImageView electric_quantity;
	protected TextView battery_text;
	/**
	 * Request bean reused by the upload and download requests; the login, token and goal requests
	 * build their own beans.
	 */
	private ExchangeBean register_bean;
	private TextView steps_goal, distance_goal, calories_goal, sleep_goal,title_text;
	private TextView num_distance, num_kcal, num_sleep,step_text;
	private Button The_Day_After, The_Day_Before;
	private TextView date,mouth;
	private ProgressBar steps_bar, distance_bar, calories_bar, sleep_bar;
	private FragmentManager fm;
	private FragmentTransaction ft;
	/**
	 * Set outside this class; onResume reads it once, blanks the shown step, distance, calorie and
	 * sleep figures and clears it again.
	 */
	public static boolean isBindSuccessFlag = false;
	private RelativeLayout title_activity;
	private SyncPopWindow synPop;
	private Calendar calendar;
	private DateFormat format, format2;
	private View view;
	/**
	 * Local step rows read from SQLService after a sync; the upload chunks and the rows deleted
	 * after each accepted chunk are both sublists of this list, so it must stay unchanged until
	 * the upload chain ends.
	 */
	private ArrayList<Databean> stepList;
	/**
	 * One entry per day, merging downloaded step and sleep totals; it is created only on the first
	 * view creation, so figures survive a recreated view and later downloads are merged into it.
	 */
	private ArrayList<DayData> dataList;
	/**
	 * Local sleep rows, uploaded one per request at upLoadSleepIndex and deleted from the database
	 * as the server accepts them.
	 */
	private ArrayList<Databean> sleepList;
	/**
	 * upDownIndex and dataPostion decide in getDate when an older week must be downloaded;
	 * upStepDataIndex is the current 500-row chunk, with -1 meaning all rows went in one request
	 * and -2 meaning the last chunk has been sent.
	 */
	private int upDownIndex,upStepDataIndex=0,dataPostion=0;
	/**
	 * SEND_TYEP value that makes sendData send the stop-sync command to a BLE band.
	 */
	private final static int  EXIT = 8;

	/**
	 * Called when the BLE service has discovered the band's services; sends whichever command
	 * SEND_TYEP currently holds.
	 */
	@Override
	public void bleDisCovered(Intent intent) {
		Log.i(TAG, "bleDisCovered...");
		sendData();
	}

	@Override
	public void bleGattConnected(Intent intent) {

	}

	/**
	 * Resends the pending command after a service timeout; the counter is incremented before the
	 * test, so from 0 the first and second timeouts resend (1 and 2 are below 3) and the third
	 * resets the counter and reports failure. Any reply handled by parseData also resets it.
	 */
	@Override
	public void bleGattServiceTimeOut(Intent intent) {
		Log.i(TAG, "bleGattServiceTimeOut mCurrentRepeatSendCount:"
				+ mCurrentRepeatSendCount);
		if (++mCurrentRepeatSendCount < 3)
			sendData();
		else {
			mCurrentRepeatSendCount = 0;
			dismissDialog();
			ToastUtils.showTextToast(mContext, getString(R.string.Failed));
		}
	}

	/**
	 * After a link loss the band is reconnected while Bluetooth is on and a command is still
	 * pending; mCurrentConnectCount is incremented before the test, so up to four reconnects are
	 * tried and the fifth disconnect gives up.
	 */
	@Override
	public void bleGattDissConnected(Intent intent) {
		Logger.msg(TAG, "blue disconnect ; " + SEND_TYEP);
		if (BluetoothUtils.getBluetoothAdapter().isEnabled()
				&& SEND_TYEP != -1) {
			if(++mCurrentConnectCount <= 4){
				blue40Connect(l30apApplication.macDeviceAddress);
				return;
			}
		}
		// Reached with Bluetooth off, nothing pending or reconnects used up; the failure toast
		// appears only if a command was still pending.
		dismissDialog();
		if(SEND_TYEP != -1)
			ToastUtils.showTextToast(mContext, getString(R.string.Failed));

	}

	@Override
	public void bleDataAvailable(Intent intent) {
		parseData(intent);
	}

	/**
	 * Turns SEND_TYEP into a write on the BLE service: GET_DEVICE_ID writes message 1, GET_MSG
	 * message 3, GET_DEVICEINFO message 2 and EXIT the stop-sync command; -1 or any other value
	 * sends nothing.
	 */
	public void sendData() {
		Log.i(TAG, "SEND_TYEP : " + SEND_TYEP);
		if (SEND_TYEP == GET_DEVICE_ID) {
			Log.i(TAG, "\u8981\u53d1\u9001\u7684\u547d\u4ee4\u662f\uff1a\u83b7\u53d6ID");
			WriteData.writeDeviceMsg(1, mBle40Service);
		} else if (SEND_TYEP == GET_MSG) {
			Log.i(TAG, "\u8981\u53d1\u9001\u7684\u547d\u4ee4\u662f\uff1a\u56fa\u4ef6");
			WriteData.writeDeviceMsg(3,
					mBle40Service);
		} else if (SEND_TYEP == GET_DEVICEINFO) {
			Log.i(TAG, "\u8981\u53d1\u9001\u7684\u547d\u4ee4\u662f\uff1a\u8f6f\u4ef6\u7248\u672c");
			WriteData.writeDeviceMsg(2,
					mBle40Service);
		}else if(SEND_TYEP == EXIT){
			Log.i(TAG, "\u8981\u53d1\u9001\u7684\u547d\u4ee4\u662f\uff1a\u9000\u51fa\u540c\u6b65");
			WriteData.outSyning(mBle40Service);
		}
	}

	/**
	 * Reads a BLE reply according to SEND_TYEP and moves the exchange on: a matching ID leads to
	 * GET_DEVICEINFO, the information reply leads to GET_MSG, and the version reply ends the
	 * exchange, possibly asking the server for its firmware version and opening the sync popup.
	 */
	private void parseData(Intent intent) {
		// Any reply counts as progress, so the service-timeout retry budget starts over.
		mCurrentRepeatSendCount = 0;
		byte[] data = intent
				.getByteArrayExtra("cn.l30b.appscomm.pedometer.service.EXTRA_DATA");
		Logger.msg(TAG, "recv data:" + MathUtils.bytesToHexString(data));
		try {

			if (SEND_TYEP == GET_DEVICE_ID) {
				String str = "";
				// The ID is the bytes from index 3 up to, but not including, the last byte, each
				// cast to a char; an 8-byte reply yields the 4 characters at indices 3 to 6.
				for (int i = 3; i < data.length - 1; i++) {
					str = str + (char) data[i];
				}
				Log.e(TAG, "\u8bbe\u5907\u7c7b\u578b:\u4ea7\u54c1ID:" + str
						+ "   deviceMsg.getDeviceId() : "
						+ L30BandApplication.getInstance().deviceMsg.getDeviceId());
				// Only a reply equal to the stored device ID continues the exchange; every other
				// case below closes the dialog and clears SEND_TYEP, the byte tests differing only
				// in that the last case also logs.
				if (str.equals(L30BandApplication.getInstance().deviceMsg
						.getDeviceId())) {
					SEND_TYEP = GET_DEVICEINFO;
					sendData();
				} else {
					if (data[3] == 87 && data[4] == 0) {
						dismissDialog();
						SEND_TYEP = -1;
					} else if (data[3] == -79 && data[4] == 0) {
						dismissDialog();
						SEND_TYEP = -1;
					} else if (data[2] == 9) {
						dismissDialog();
						SEND_TYEP = -1;
					} else if (data[3] == 86) {
						dismissDialog();
						SEND_TYEP = -1;
					} else {
						dismissDialog();
						SEND_TYEP = -1;
						Log.e(TAG, "----------------booth:532-----------------------");
					}
				}
			} else if (SEND_TYEP == GET_DEVICEINFO) {

				String str = "";
				for (int i = 3; i < data.length - 1; i++) {
					str = str + (char) data[i];
				}
				Log.i(TAG, "str : " + str);

				// True when no device information was stored before this reply, which makes the
				// version step fetch the server's firmware version before deciding on the update
				// entry.
				isGetServerVersion = TextUtils.isEmpty(l30apApplication.deviceMsg.deviceInformation);

				Log.e(TAG, "\u8bbe\u5907\u56fa\u4ef6\u4fe1\u606f:" + str + "\u3000\u3000\u3000\u3000\u3000" + l30apApplication.deviceMsg.deviceInformation+"  "+isGetServerVersion);
				// The trimmed text replaces the in-memory device information and is persisted
				// under keyServerInfo.
				l30apApplication.deviceMsg.deviceInformation = str.trim();
				L30BandApplication.sp.edit()
				.putString("keyServerInfo", str.trim())
				.commit();


				SEND_TYEP = GET_MSG;
				sendData();
			} else if (SEND_TYEP == GET_MSG) {

				// Clearing SEND_TYEP first means later replies match no branch and are ignored.
				SEND_TYEP = -1;
				// Bytes 3 and 4 are read unsigned and joined with a dot, so bytes 0x01 and 0x17
				// give the version string "1.23", which is stored and later parsed as a float.
				int s1 = data[3] & 0xFF;
				int s2 = data[4] & 0xFF;
				Log.e("", "--s1:" + s1 + "|s2:" + s2);
				String version = s1 + "." + s2;
				Log.e(TAG, "\u8f6f\u4ef6\u7248\u672c\u53f7\u4e3a:" + version +"   " + isGetServerVersion);

				L30BandApplication.getInstance().putSpDeviceVersion(version);

				// On first contact the server's version is fetched and isHaveNewFirmWare then
				// calls setUpdateVisible; otherwise the stored server version is compared right
				// away.
				if(isGetServerVersion){
					isHaveNewFirmWare(true);
				}else{
					setUpdateVisible();
				}

				isGetServerVersion = false;

				dismissDialog();
				// synFlag is set only when a sync was requested, so a plain version check ends
				// here without the popup.
				if(synFlag){
					showPopWindow();
					Log.e("", "------\u6ce8\u9500\u5e7f\u64ad------");
				}
			}
		} catch (Exception e) {
			// Errors such as a reply shorter than expected are only printed; SEND_TYEP keeps
			// whatever value it had reached.
			e.printStackTrace();
		}
	}

	/**
	 * Shows the firmware update entry only for a BLE4 band whose stored server version is greater
	 * than a known, non-zero local version and whose device ID is set; both versions default to
	 * "0", so a missing value hides the entry, and a non-numeric stored value makes parseFloat
	 * throw out of this method.
	 */
	public void setUpdateVisible() {
		float server_version = Float.parseFloat(L30BandApplication.getInstance().sp.getString(
				"server.firmware.version", "0"));
		float localVersion = Float.parseFloat(L30BandApplication.getInstance()
				.getSpDeviceVersion("0"));
		Logger.msg("local :"+ L30BandApplication.getInstance().deviceMsg.deviceSoftInfo+ "server version : "+server_version+"   localVersion: "+localVersion);
		if (l30apApplication.isBlutootch4()){ // only the newer device offers a firmware update
			if(server_version > localVersion && localVersion != 0 && !TextUtils.isEmpty(L30BandApplication.getInstance().deviceMsg.getDeviceId())){
                mRLUpdate.setVisibility(View.VISIBLE);
    			mRLUpdate.setOnClickListener(mMOnClickListener);
			}else
				mRLUpdate.setVisibility(View.GONE);
		}else
			mRLUpdate.setVisibility(View.GONE);
	}

	/**
	 * Registers mOnfragmentListener so result codes passed to the base fragment's listener reach
	 * this page.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setFragmentListener(new mOnfragmentListener());
	}

	private BlueBroadcastReceiver broadcast;
	private boolean isConnect = false;
	private long lastLoadDateTime;
	private int deleteIndex;
	/**
	 * Hands the child fragment manager to the first entry of MainActivity's fragment stack and
	 * sets FLAG_KEEP_SCREEN_ON on the host window.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getChildFragmentManager();

		MainActivity.fragmentStackArray.get(0).setFragmentManager(fm);
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mCurrentRepeatSendCount = 0;
	}

	/**
	 * Values of SEND_TYEP, the pending device command, where -1 means none; GET_MSG and
	 * GET_DEVICEINFO share their numbers with UP_DOWN and GET_TARGER without clashing because they
	 * are compared against a different field.
	 */
	private int GET_DEVICE_ID = 0x01;
	private int SEND_TYEP;
	private final static int GET_MSG = 0x02;
	private final static int GET_DEVICEINFO = 0x03;

	/**
	 * Handler bound to the thread that builds the fragment: 1000 redraws from dataList when it has
	 * entries, -1 closes the dialog with a failure toast and 1 shows a success toast.
	 * onParseDataRun sends -1 on a parse error, and the same handler is given to SyncPopWindow.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				if(dataList!=null&&dataList.size()>0)
				setProgerss(dataList);
				break;
			case -1:
				dismissDialog();
				Log.e(TAG, "------------mHandler:-1-------------");
				ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Failed));
				break;
			case 1:
				ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
				break;
			}

		}
	};

	private mOnClickListener mMOnClickListener;
	private CircularImage mIvUserheader;
	private ImageView mIvCalendar;
	private RelativeLayout mRlToOffice,mRlBatteryInfo;
	private RoundProgressBar mRpStep, mRpKm, mRpCal, mRpSleep;
	/**
	 * Time of the last accepted bar click; this one shared value limits all four bars together to
	 * one navigation per second.
	 */
	private long lastClickTime;
	private RelativeLayout mRLUpdate;
	private DialogTipUtil mDialogUpdateTip;
	private FrameLayout mFlCircle;
	/**
	 * Whether Bluetooth was on when the first view load began; when it was off, onServiceConncted
	 * runs getTarget once and sets this back to true.
	 */
	private boolean isBlueEnableInOncreateView = true;
	/**
	 * True only on the first onCreateView of this instance, since view is kept between
	 * recreations; it decides between a full data load and reuse of dataList.
	 */
	private boolean isViewNull = false;
	/**
	 * Current classic-band polling thread; mThreadStrat stops the previous one before starting
	 * another.
	 */
	private SendThread mThread;
	/**
	 * Builds the view, shows cached goals and, on the first creation, starts the server chain;
	 * BLE4 bands get the logo, calendar picker, round progress rings and office link, classic
	 * bands get the battery panel.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		isBlue4 = l30apApplication.isBlutootch4();
		// Must be read before view is reassigned below, otherwise it would never be true.
		isViewNull = view == null;
		mMOnClickListener = new mOnClickListener();
		view = inflater.inflate(R.layout.main_activity, null);
		// init looks views up through the field view as well as its argument, so it must run after
		// view is assigned.
		init(view);

		register_bean = new ExchangeBean();

		steps_bar.setProgress(0);
		distance_bar.setProgress(0);
		calories_bar.setProgress(0);
		sleep_bar.setProgress(0);
		upDownIndex = 0;
		// Computes todayTime, which later day navigation compares against; on the first call
		// nothing is relabeled because no earlier day is stored.
		initTodayTime();
		Calendar c = Calendar.getInstance();
		SimpleDateFormat d = new SimpleDateFormat("yyyyMMdd");
		dateTime = d.format(c.getTime());
		datePostion = 0;

		// First creation only: the chain starts at the first missing piece, login when there is no
		// user ID, the token when it is null or empty, otherwise the goals; each answer in
		// onAfterUIRun starts the next request.
		if(isViewNull){
	        dataList=new ArrayList<DayData>();

			// The stored account from shared preferences is used; onAfterUIRun then requests the
			// token.
			if(l30apApplication.getInstance().user.getUserId() == null) { // not logged in yet
				String email = L30BandApplication.getInstance().sp.getString("user_name", "");
				String password = L30BandApplication.getInstance().sp.getString("password", "");
				loginData(email,password);
			} else {
				isBlueEnableInOncreateView = BluetoothUtils.getBluetoothAdapter().isEnabled();
				if (l30apApplication.getInstance().user.getAccess_token() == null
						|| l30apApplication.getInstance().user.getAccess_token().equals(""))
					getAccess_token();
				else {
					getTarget();
				}
			}
		}

		// Cached goals are shown straight away and a redraw is posted 38 ms later through
		// mHandler, which draws only if dataList already holds days.
		if (Target.Instance().getStep_target() != null) {
			setTarget(Target.Instance().getStep_target(), Target.Instance()
					.getDistance_target(), Target.Instance()
					.getCalories_target(), Target.Instance().getSleep_target());
			Logger.msg(TAG,"           "+(dataList != null && dataList.size() > 0));
				mHandler.sendEmptyMessageDelayed(UI_PROGRESS_SET, 38);
		}

		if (l30apApplication.isBlutootch4()) {
			title_text.setText("");
			title_text.setBackgroundResource(R.drawable.home_logo);
			mIvCalendar.setVisibility(View.VISIBLE);
			mFlCircle.setVisibility(View.VISIBLE);
			mIvCalendar.setOnClickListener(mMOnClickListener);
			mRlToOffice.setVisibility(View.VISIBLE);
			mRlBatteryInfo.setVisibility(View.GONE);

			// Both versions are only logged here; a non-numeric stored value would still throw
			// from parseFloat.
			float version = Float.parseFloat(L30BandApplication.getInstance()
					.getSpDeviceVersion("0"));
			float server_version = Float.parseFloat(L30BandApplication.getInstance().sp.getString(
					"server.firmware.version", "0"));
			Logger.msg(TAG, "\u670d\u52a1\u7aef \u56fa\u4ef6\u6700\u65b0\u7248\u672c\u53f7\u4e3a\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\uff1a"+server_version
					+"   \u672c\u5730\u56fa\u4ef6\u7248\u672cversion: "+version);
			String path = l30apApplication.getInstance().user.imageUrl;
			Logger.msg(TAG,"_____________________: " + path);
			// The picture is requested only for a non-empty name that is not the literal text
			// "null"; the name is appended to a fixed image path.
			if(!TextUtils.isEmpty(path) && !"null".equals(path)){
				BitmapUtils bitmapUtils = new BitmapUtils(mContext);
				bitmapUtils.display(mIvUserheader, "http://api.sport-server.example/sportimg/user/" + path);
			}

		} else {
			mRlBatteryInfo.setVisibility(View.VISIBLE);
			mRlToOffice.setVisibility(View.GONE);
			mIvCalendar.setVisibility(View.GONE);
			mFlCircle.setVisibility(View.GONE);
			title_text.setBackground(null);
			title_text.setText(getResourcesString(R.string.homeBtn));
		}
		// A recreated view reloads only when the application flag asks for it; the sleep download
		// at the end of the chain clears that flag.
		if(!isViewNull && l30apApplication.isShouldLoadSportData){
			getTarget();
		}

		return view;
	}

	/**
	 * Stores today as an eight-digit yyyyMMdd integer, so later days compare as larger numbers,
	 * and relabels the date views when the day has changed since the previous call.
	 */
	private void initTodayTime() {

		format2 = new SimpleDateFormat("yyyyMMdd");
		int lastTime = todayTime;
		todayTime = Integer.parseInt(format2.format(Calendar.getInstance()
				.getTime()));
		Logger.msg("lastTime : " + lastTime + "    todayTime : " + todayTime);
		// lastTime is 0 only before the first call, so the first call just records today; the
		// relabel formats calendar, which onResume resets to now before calling.
		if(todayTime != lastTime && lastTime != 0){

			SimpleDateFormat dd = new SimpleDateFormat("EEEE");
			date.setText(dd.format(calendar.getTime()).toUpperCase());
			if (language.endsWith("en")) {
				format = new SimpleDateFormat("EEEE,MMM,dd  yyyy");
				
				String date = format.format(calendar.getTime());
				
				// The pattern puts two spaces before the year, so lastIndexOf(" ") finds the
				// second space and minus one stops before the first; what follows the last comma
				// is then the two-digit day, for example "21", which ends in 1 but not 11 and gets
				// "st", while "11", "12" and "13" all fall through to "th".
				String string = date.substring(date.lastIndexOf(",")+1, date.lastIndexOf(" ")-1);
				if(string.endsWith("1") && !string.endsWith("11")){
					format = new SimpleDateFormat("EEEE,MMM d'st', yyyy");
				}else if(string.endsWith("2") && !string.endsWith("12")){
					format = new SimpleDateFormat("EEEE,MMM d'nd', yyyy");
				}else if(string.endsWith("3") && !string.endsWith("13")){
					format = new SimpleDateFormat("EEEE,MMM d'rd', yyyy");
				}else{
					format = new SimpleDateFormat("EEEE,MMM d'th', yyyy");
				}
				
				mouth.setText(format.format(calendar.getTime()));
			} else if (language.equals("zh")) {
				mouth.setText(format.format(calendar.getTime()));
			} else {
				mouth.setText(format.format(calendar.getTime()));
			}
		}

	}

	/**
	 * Binds the views, resets calendar to now, reads the UI language from the resources' locale
	 * and chooses the first date pattern from it.
	 */
	private void init(View v) {
		title_text = (TextView) v.findViewById(R.id.title_text);
		step_text = (TextView) v.findViewById(R.id.step_text);

		num_distance = (TextView) v.findViewById(R.id.num_distance);
		num_kcal = (TextView) v.findViewById(R.id.num_kcal);
		num_sleep = (TextView) v.findViewById(R.id.num_sleep);
		steps_goal = (TextView) v.findViewById(R.id.steps_goal);
		distance_goal = (TextView) v.findViewById(R.id.distance_goal);
		calories_goal = (TextView) v.findViewById(R.id.calories_goal);
		sleep_goal = (TextView) v.findViewById(R.id.sleep_goal);
		title_activity = (RelativeLayout) v.findViewById(R.id.title_activity);
		calendar = Calendar.getInstance();
		Resources resources = this.getResources();
		Locale locale = resources.getConfiguration().locale;
		language = locale.getLanguage();
		Log.e("", "language======="+language);
		if (language.endsWith("zh")) {
			format = new SimpleDateFormat("yyyy MMM,dd EEEE");
		} else if (language.endsWith("en")) {
			format = new SimpleDateFormat("EEE,MMM,dd  yyyy");
		} else {
			format = new SimpleDateFormat("dd,MMM  yyyy");
		}
		steps_bar = (ProgressBar) v.findViewById(R.id.steps_bar);
		distance_bar = (ProgressBar) v.findViewById(R.id.distance_bar);
		calories_bar = (ProgressBar) v.findViewById(R.id.calories_bar);
		sleep_bar = (ProgressBar) v.findViewById(R.id.sleep_bar);

		// Every bar gets its own listener instance; they behave alike because onClick dispatches
		// on the view ID.
		steps_bar.setOnClickListener(new mOnClickListener());
		distance_bar.setOnClickListener(new mOnClickListener());
		calories_bar.setOnClickListener(new mOnClickListener());
		sleep_bar.setOnClickListener(new mOnClickListener());

		v.findViewById(R.id.rl_reload).setOnClickListener(new mOnClickListener());

		The_Day_Before = (Button) v.findViewById(R.id.The_Day_Before);
		The_Day_After = (Button) v.findViewById(R.id.The_Day_After);
		The_Day_Before.setOnClickListener(new mOnClickListener());
		The_Day_After.setOnClickListener(new mOnClickListener());

		date = (TextView) v.findViewById(R.id.date);
		mouth = (TextView) v.findViewById(R.id.mouth);

		// Labels the date for calendar, which was just reset to now.
		dateFormat();
		
		mFlCircle = (FrameLayout) view.findViewById(R.id.fl_circle);
		mRLUpdate = (RelativeLayout) view.findViewById(R.id.rl_update);
		mRpStep = (RoundProgressBar) view.findViewById(R.id.rp_step);
		mRpKm = (RoundProgressBar) view.findViewById(R.id.rp_km);
		mRpCal = (RoundProgressBar) view.findViewById(R.id.rp_cal);
		mRpSleep = (RoundProgressBar) view.findViewById(R.id.rp_sleep);
		mIvCalendar = (ImageView) view.findViewById(R.id.iv_calendar);

		mRlToOffice = (RelativeLayout) view.findViewById(R.id.rl_to_office);
		mRlToOffice.setOnClickListener(mMOnClickListener);
		mRlBatteryInfo = (RelativeLayout) view.findViewById(R.id.rl_battery_info);
		electric_quantity = (ImageView) view
				.findViewById(R.id.electric_quantity);
		battery_text = (TextView) view.findViewById(R.id.battery);
		last_synced = (TextView) view.findViewById(R.id.last_synced);

		// Classic bands show the stored battery level and last sync time at once.
		if (!L30BandApplication.getInstance().isBlutootch4()) {
			setBatteryView();
		}

		mIvUserheader = (CircularImage) view.findViewById(R.id.iv_userheader);
		// Height unit "1" shows miles and "0" kilometres; any other value leaves the distance text
		// unchanged.
		if (l30apApplication.getInstance().user.getHeight_unit().equals("1")) {
			num_distance.setText("0 " + getResourcesString(R.string.miles));
		} else if (l30apApplication.getInstance().user.getHeight_unit().equals(
				"0")) {
			num_distance.setText("0 " + getResourcesString(R.string.km));
		}
		num_sleep.setText("0 " + getResourcesString(R.string.h) + " 0 "
				+ getResourcesString(R.string.min));
	}

	/**
	 * Maps the stored level to an icon: -86 counts as full, 0 shows the empty cell, and otherwise
	 * the thresholds 15, 45, 65 and 80 pick the 20, 40, 60 and 80 icons, so 50 shows the 60 icon
	 * and other negative values the 20 icon.
	 */
	private void setBatteryView() {
		int battery = l30apApplication.sp.getInt("battery", 0);
		if (battery == -86) {
			electric_quantity.setBackgroundResource(R.drawable.battery_100);
		} else if (battery == 0) {
			electric_quantity.setBackgroundResource(R.drawable.cell);
		} else if (battery <= 15) {
			electric_quantity.setBackgroundResource(R.drawable.battery_20);
		} else if (battery <= 45) {
			electric_quantity.setBackgroundResource(R.drawable.battery_40);
		} else if (battery <= 65) {
			electric_quantity.setBackgroundResource(R.drawable.battery_60);
		} else if (battery <= 80) {
			electric_quantity.setBackgroundResource(R.drawable.battery_80);
		} else {
			electric_quantity.setBackgroundResource(R.drawable.battery_100);
		}

		if (battery == -86) {
			battery_text.setText(getResourcesString(R.string.Battery) + " 100%");
		} else
			battery_text.setText(getResourcesString(R.string.Battery) + " "
					+ battery + "%");

		// The placeholder time is shown first and replaced only when KeyLastSynTimeB has been
		// stored.
		last_synced.setText(getResourcesString(R.string.LastSynced)
				+ "00:00");
		String lastSyn = l30apApplication.sp.getString(
				"KeyLastSynTimeB", null);
		if (lastSyn != null)
			last_synced.setText(getResourcesString(R.string.LastSynced) + " "
					+ lastSyn);
	}

	/**
	 * Writes calendar's date into mouth. For English a first pattern is used only to extract the
	 * two-digit day for the ordinal suffix; for languages other than English and Chinese format is
	 * reassigned after display, so later users of format see the comma variant.
	 */
	private void dateFormat() {
		if (language.endsWith("en")) {
			format = new SimpleDateFormat("MMM,dd  yyyy");
			String date = format.format(calendar.getTime());
			
			String string = date.substring(date.lastIndexOf(",")+1, date.lastIndexOf(" ")-1);
			if(string.endsWith("1") && !string.endsWith("11")){
				format = new SimpleDateFormat("EEEE,MMM d'st', yyyy");
			}else if(string.endsWith("2") && !string.endsWith("12")){
				format = new SimpleDateFormat("EEEE,MMM d'nd', yyyy");
			}else if(string.endsWith("3") && !string.endsWith("13")){
				format = new SimpleDateFormat("EEEE,MMM d'rd', yyyy");
			}else{
				format = new SimpleDateFormat("EEEE,MMM d'th', yyyy");
			}
			
			mouth.setText(format.format(calendar.getTime()));
		} else if (language.equals("zh")) {
			mouth.setText(format.format(calendar.getTime()));
		} else {
			format = new SimpleDateFormat("EEEE dd MMM yyyy");
			mouth.setText(format.format(calendar.getTime()));

			format = new SimpleDateFormat("EEEE dd MMM, yyyy");
		}
	}

	/**
	 * Shows the goals and sets the bar maxima in the units setProgerss uses: a distance goal of
	 * "5" kilometres gives a maximum of 5000 metres and a sleep goal of "8" hours gives 480
	 * minutes, while steps and calories are used as given. The round rings copy the maxima only on
	 * BLE4 bands.
	 */
	private void setTarget(String step, String dis, String cal, String sleep) {
		try {
			steps_goal
					.setText(getResourcesString(R.string.Goal) + " " + step + " "
							+ getResourcesString(R.string.steps));
			if (l30apApplication.getInstance().user.getHeight_unit()
					.equals("1")) {

				// Kilometres become metres and then miles for the label only; the bar maximum
				// below still uses metres.
				double d = MathUtils.mToMi(Double.parseDouble(dis) * 1000);

				distance_goal.setText(getResourcesString(R.string.Goal) + " "
						+ d + " " + getResourcesString(R.string.miles));

			} else if (l30apApplication.getInstance().user.getHeight_unit()
					.equals("0")) {
				distance_goal.setText(getResourcesString(R.string.Goal) + " "
						+ dis + " " + getResourcesString(R.string.km));
			}

			// parseInt rejects a decimal goal such as "5.5"; the exception is caught below, so the
			// calorie and sleep labels and every maximum after this point stay as they were.
			distance_bar.setMax(Integer.parseInt(dis) * 1000);
			Log.e("", "Integer.parseInt(dis)*1000===="+Integer.parseInt(dis)*1000);
			calories_goal.setText(getResourcesString(R.string.Goal) + " " + cal
					+ " " + getResourcesString(R.string.kcal));
			sleep_goal.setText(getResourcesString(R.string.Goal) + " " + sleep
					+ " " + getResourcesString(R.string.hours));

			steps_bar.setMax(Integer.parseInt(step));

			calories_bar.setMax(Integer.parseInt(cal));
			sleep_bar.setMax(Integer.parseInt(sleep) * 60);

			if(l30apApplication.isBlutootch4()){
			mRpStep.setMax(steps_bar.getMax());
			mRpKm.setMax(distance_bar.getMax());
			mRpCal.setMax(calories_bar.getMax());
			mRpSleep.setMax(sleep_bar.getMax());
			}
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Uploads step records, at most 500 per request.
	 * 
	 * @param list
	 */
	private void LoadStep(ArrayList<MovementDetails> list) {
		// More than 500 rows sends only the slice at upStepDataIndex, so with 1200 rows and index
		// 0 rows 0 to 499 go out; up to 500 rows go in one request and the index becomes -1 to
		// mark that nothing is left.
		if (list.size() > 500) {
			ArrayList<MovementDetails> mlist = new ArrayList<MovementDetails>(
					list.subList(upStepDataIndex * 500, (upStepDataIndex + 1) * 500));
			upLoadData(mlist);

		} else {
			upLoadData(list);
			upStepDataIndex = -1;
		}
	}
	
	/**
	 * Uploads the locally stored step records, at most 500 per request.
	 * 
	 * @param list
	 */
	private void upLoadStep(ArrayList<Databean> list) {
		// Same slicing as LoadStep, applied to stored rows and sent through upLoadData2; the
		// UP_LOAD branch of onAfterUIRun deletes each accepted chunk and sends the next.
		if (list.size() > 500) {
			ArrayList<Databean> mlist = new ArrayList<Databean>(list.subList(
					upStepDataIndex * 500, (upStepDataIndex + 1) * 500));
			upLoadData2(mlist);

		} else {
			upLoadData2(list);
			upStepDataIndex = -1;
		}
	}

	private void upLoadData2(ArrayList<Databean> mlist) {

		// Nothing is sent for an empty list, leaving POST_TYPE and the chain where they were.
		if (mlist == null || mlist.size() == 0)
			return;
		showDialog();
		String watchID = L30BandApplication.getInstance().deviceMsg
				.getDeviceId();
		String hometech = "examplecustomer";
		String url = "http://upload.sport-server.example:8001/comm/api/sportdataupload?";
		// The body is a form field holding a JSON object whose values array is each row's stored
		// JSON text inserted verbatim and joined with commas, so rows a and b give values:[a,b].
		String conn = "sportDatas={\"watchId\":\"" + watchID
				+ "\",\"version\":\"1.0.0\",\"type\":\"L30\","
				+ "\"customer\":\"" + hometech + "\",\"values\":[";
		for (int i = 0; i < mlist.size(); i++) {
			if (i == mlist.size() - 1) {
				conn += mlist.get(i).getData();
			} else {
				conn += (mlist.get(i).getData() + ",");
			}
		}
		conn += "]}";
		// POST_TYPE is set before the request starts, so the answer goes to the upload branch.
		POST_TYPE = UP_LOAD;
		register_bean.setUrl(url);
		register_bean.setPostContent(conn);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, register_bean);
	}

	/**
	 * With the adapter off, the system request to enable Bluetooth is started with request code 1;
	 * otherwise the progress dialog is shown and connectDevice runs.
	 */
	private void searchBluetooth() {
		if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);

			startActivityForResult(enableIntent, 1);
		} else {
			showDialog();
			connectDevice();
		}
	}

	/**
	 * Clears synFlag, refreshes the update entry, resets calendar to now and rechecks today, then
	 * binds the BLE service or registers the classic receiver; onPause undoes the same choice,
	 * both keyed on isBlue4.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onresume...");
		synFlag = false;
		Logger.msg(Log.INFO, TAG, "onResume ");
		setUpdateVisible();
		calendar = Calendar.getInstance();

		initTodayTime();

		if (isBlue4) {
			bindLeService();
		} else {
			initBroadcastReceiver();
		}

		// One-shot blanking after a new binding, signalled through the static flag.
		if (isBindSuccessFlag) {
			Log.i(TAG, "\u7ed1\u5b9a\u6210\u529f\u65f6\uff0c\u6e05\u9664\u6570\u636e");
			isBindSuccessFlag = false;
			step_text.setText("0");
			num_distance.setText("0");
			num_kcal.setText("0");
			num_sleep.setText("0 " + getResourcesString(R.string.h) + " 0 "
					+ getResourcesString(R.string.min));
		}
	}

	/**
	 * Unbinds or unregisters according to isBlue4; unregistering a receiver that was never
	 * registered throws IllegalArgumentException, which is caught and printed here.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Logger.msg(Log.INFO, TAG, "onPause ");
		Log.e("", "---------\u6ce8\u9500\u5e7f\u64ad-------------");
		try {
			if (isBlue4) {
				unbindService();
			} else {
				getActivity().unregisterReceiver(broadcast);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Registers the receiver for the classic Bluetooth connection events.
	 */
	private void initBroadcastReceiver() {

		Log.w("", "------------\u6ce8\u518c\u5e7f\u64ad-----------");
		// Each call builds a new receiver and onPause unregisters only the one held in broadcast;
		// the filter covers the classic link events plus the phone-state and outgoing-call
		// actions, which cancel a running exchange.
		broadcast = new BlueBroadcastReceiver();
		IntentFilter filter = new IntentFilter();

		filter.addAction(BluetoothUtils.BLUETOOTH_CONNECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_DATA);
		filter.addAction(BluetoothUtils.BLUETOOTH_DISCONECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_ERROW);
		filter.addAction(BluetoothUtils.BLUETOOTH_STARTCONNECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_ERROW);
		filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_OK);
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		getActivity().registerReceiver(broadcast, filter);
	}

	/**
	 * Stops the previous polling thread by setting its isTimeOut flag, which it sees after its
	 * current two-second sleep, then starts a new one.
	 */
	private void mThreadStrat() {
		if (mThread != null)
			mThread.isTimeOut = true;
		mThread = new SendThread();
		mThread.start();
	}

	private int upLoadSleepIndex=0;
	boolean isGetServerVersion = false;
	/**
	 * Opens SyncPopWindow below the title bar; its dismiss listener does the post-sync work of
	 * saving the battery level, uploading local step and sleep rows, recording the sync time and
	 * relabeling the date. MainActivity.isPopShow stays true while the popup is open.
	 */
	private void showPopWindow() {
		dismissDialog();
		synPop = new SyncPopWindow(getActivity(), mHandler, mBle40Service, isBlue4);
        synPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				synFlag = false;
				LogUtil.e(TAG,"----------------\u56de\u8c03-----------------"+synPop.mList.size());
				// The popup's battery level is saved for both band types, but the icon changes
				// only for classic bands because BLE4 hides the battery panel.
				int battery = synPop.battery;
                if(!isBlue4){
    				if (battery == -86) {
    					electric_quantity.setBackgroundResource(R.drawable.battery_100);
    				} else if (battery == 0) {
    					electric_quantity.setBackgroundResource(R.drawable.cell);
    				} else if (battery <= 15) {
    					electric_quantity.setBackgroundResource(R.drawable.battery_20);
    				} else if (battery <= 45) {
    					electric_quantity.setBackgroundResource(R.drawable.battery_40);
    				} else if (battery <= 65) {
    					electric_quantity.setBackgroundResource(R.drawable.battery_60);
    				} else if (battery <= 80) {
    					electric_quantity.setBackgroundResource(R.drawable.battery_80);
    				} else {
    					electric_quantity.setBackgroundResource(R.drawable.battery_100);
    				}

    				if (battery == -86) {
    					battery_text.setText(getResourcesString(R.string.Battery) + " 100%");
    				} else
    					battery_text.setText(getResourcesString(R.string.Battery) + " " + battery + "%");
                }

                L30BandApplication.getInstance().sp.edit().putInt("battery", battery).commit();

                // Both upload indexes restart so chunks and sleep rows are taken from the start of
                // the lists queried below.
                upLoadSleepIndex = 0;
                upStepDataIndex = 0;
                Log.e(TAG, "synPop.mList====="+synPop.mList.size());
                Log.e(TAG, "synPop.sleepList======="+synPop.sleepList.size());

				stepList = SQLService.queryStep(L30BandApplication
							.getInstance().user.getUserId());
        		sleepList = SQLService.querySleep(L30BandApplication
	    		.getInstance().user.getUserId());
				
				// With no step rows the sleep rows go up directly; with neither, nothing is
				// uploaded and no reload starts. When step rows exist, the sleep rows follow the
				// last chunk through onAfterUIRun.
				if(stepList == null || stepList.size() == 0){
					if(sleepList.size()!=0){
						upLoadSleepData(sleepList);
					}
				}
				else
					upLoadStep(stepList);
				
				// Sync time pattern by language; classic bands show it and store it under
				// KeyLastSynTimeB, BLE4 bands only store it under KeyLastSynTimeBPlus.
				Calendar c = Calendar.getInstance();
				SimpleDateFormat d;
				if (language.equals("en")) {
					d = new SimpleDateFormat("MM/dd/yyyy HH:mm");
				} else if (language.equals("zh")) {
					d = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				} else
					d = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				if (!isBlue4) {
					last_synced.setText(getResourcesString(R.string.LastSynced) + " " + d.format(c.getTime()));
					// save the syn time.
                    L30BandApplication.getInstance().sp.edit().putString("KeyLastSynTimeB", d.format(c.getTime())).commit();
				}else{
					// save the syn time.
                    L30BandApplication.getInstance().sp.edit().putString("KeyLastSynTimeBPlus", d.format(c.getTime())).commit();
				}
				
				MainActivity.isPopShow = false;

				initTodayTime();
			
			}
		});
        MainActivity.isPopShow = true;
        synPop.showAsDropDown(title_activity);
	}

	/**
	 * Connects to the paired classic Bluetooth watch.
	 */
	private void connectDevice() {
		// Already connected: polling starts at once. Otherwise the paired address is looked up
		// under two capitalisations of the band name, and isConnect tells the receiver's connect
		// branch to start polling once the link is up.
		if (BluetoothUtils.isConnect) {
			mThreadStrat();
		} else {
			BluetoothUtils b = BluetoothUtils.getInstance(getActivity()
					.getApplicationContext());
			if (b.getDeviceAddress("ZeWatch2") == null)
			{
				b.getBlueDevice(b.getDeviceAddress("ZEWATCH2"));
			} else {
				b.getBlueDevice(b.getDeviceAddress("ZeWatch2"));
			}
			// Neither name found: the dialog closes with a failure toast.
			if (b.getDeviceAddress("ZeWatch2") == null
					&& b.getDeviceAddress("ZEWATCH2") == null) {
				dismissDialog();
				Log.e(TAG, "---------------695-----------------");
				ToastUtils.showTextToast(getActivity(),getResourcesString(R.string.Failed));
			} else {
				isConnect = true;
				b.startConnect();
			}
		}
	}

	/**
	 * Shows the progress of the day that lies the given number of days from today.
	 * 
	 * @param postion
	 */
	private void getDate(int postion) {
		// Classic-band day view: calendar becomes today's day of year plus postion, so -1 shows
		// yesterday; the lenient Calendar carries a negative or overflowing day into the
		// neighbouring year.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat d = new SimpleDateFormat("yyyyMMdd");
		calendar.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR)
				+ postion);
		int time = Integer.parseInt(format2.format(calendar.getTime()));
		// A day after today is refused: calendar returns to today and both counters are stepped
		// back, undoing the button's increment.
		if (time > todayTime) {
			ToastUtils.showTextToast(getActivity(),
					getResourcesString(R.string.no_more_data));
			calendar.set(Calendar.YEAR, c.get(Calendar.YEAR));
			calendar.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR));
			datePostion--;
			dataPostion--;
		} else {
			// Downloads a further week once dataPostion drops below upDownIndex*6: from
			// dataPostion 6 and upDownIndex 0, as set after the goals load, the seventh step back
			// reaches -1, fetches the week ending on the shown day and sets upDownIndex 1 and
			// dataPostion 12, so the next fetch comes seven steps later at 5.
			if (dataPostion < (upDownIndex * 6)) {
				upCutDownStepData(calendar, "1");
				upDownIndex++;
				dataPostion = upDownIndex * 6 + 6;
			}
			// Draws at once from dataList; days not yet downloaded show zeros until the sleep
			// answer at the end of the chain redraws.
			setProgerss(dataList);

			SimpleDateFormat dd = new SimpleDateFormat("EEEE");
			
			// Today is labeled with the Today string, other days with the upper-case weekday; each
			// language has its own date pattern, English with an ordinal suffix.
			if (time == todayTime) {
				date.setText(getResourcesString(R.string.Today));
				if (language.endsWith("en")) {
					format = new SimpleDateFormat("EEEE,MMM,dd  yyyy");
					
					String date = format.format(calendar.getTime());
					
					String string = date.substring(date.lastIndexOf(",")+1, date.lastIndexOf(" ")-1);
					if(string.endsWith("1") && !string.endsWith("11")){
						format = new SimpleDateFormat("EEEE,MMM d'st', yyyy");
					}else if(string.endsWith("2") && !string.endsWith("12")){
						format = new SimpleDateFormat("EEEE,MMM d'nd', yyyy");
					}else if(string.endsWith("3") && !string.endsWith("13")){
						format = new SimpleDateFormat("EEEE,MMM d'rd', yyyy");
					}else{
						format = new SimpleDateFormat("EEEE,MMM d'th', yyyy");
					}
					
					mouth.setText(format.format(calendar.getTime()));
				} else if (language.equals("zh")) {
					format = new SimpleDateFormat("yyyy MMM,dd EEEE");
					mouth.setText(format.format(calendar.getTime()));
				} else {
					format = new SimpleDateFormat("EEEE,dd MMM yyyy");
					mouth.setText(format.format(calendar.getTime()));
					format = new SimpleDateFormat("EEEE,dd MMM, yyyy");
				}

			} else {
				date.setText(dd.format(calendar.getTime()).toUpperCase());
				if (language.endsWith("en")) {
					format = new SimpleDateFormat("MMM,dd  yyyy");
					String date = format.format(calendar.getTime());
					String string = date.substring(date.lastIndexOf(",")+1, date.lastIndexOf(" ")-1);
					if(string.endsWith("1") && !string.endsWith("11")){
						format = new SimpleDateFormat("MMM d'st', yyyy");
					}else if(string.endsWith("2") && !string.endsWith("12")){
						format = new SimpleDateFormat("MMM d'nd', yyyy");
					}else if(string.endsWith("3") && !string.endsWith("13")){
						format = new SimpleDateFormat("MMM d'rd', yyyy");
					}else{
						format = new SimpleDateFormat("MMM d'th', yyyy");
					}
					mouth.setText(format.format(calendar.getTime()));
				} else if (language.equals("zh")) {
					format = new SimpleDateFormat("yyyy MMM,dd");
					mouth.setText(format.format(calendar.getTime()));

				} else {
					format = new SimpleDateFormat("dd MMM yyyy");
					mouth.setText(format.format(calendar.getTime()));

					format = new SimpleDateFormat("dd MMM, yyyy");
				}
			}

			// dateTime keeps the shown day as yyyyMMdd text.
			dateTime = d.format(calendar.getTime());
		}
	}
	
	/**
	 * Shows the day picked in the calendar dialog; the text must be yyyyMMdd because year, month
	 * and day are cut at fixed positions, and the month is lowered by one for Calendar's
	 * zero-based months.
	 */
	private void getDateByTime(String times) {
		Calendar c = Calendar.getInstance();
		
		int year = Integer.parseInt(times.substring(0,4));
		int mm = Integer.parseInt(times.substring(4, 6));
		int day  = Integer.parseInt(times.substring(6, 8));
		calendar.set(year, mm-1, day);
		
		SimpleDateFormat d = new SimpleDateFormat("yyyyMMdd");
		int time = Integer.parseInt(times);
		// The picked number is compared with todayTime; a later day gets a toast and the day of
		// year is set back to today's.
		if (time > todayTime) {
			ToastUtils.showTextToast(getActivity(),
					getResourcesString(R.string.no_more_data));
			calendar.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR));
		} else {
			// A week is downloaded only when nothing has been loaded yet or DateUtil.isInPeriods
			// does not place the shown time between seven days (604,800,000 ms) before
			// lastLoadDateTime and lastLoadDateTime itself; the shown day then becomes the new
			// lastLoadDateTime.
			if (!DateUtil.isInPeriods(lastLoadDateTime - 24 * 60 * 60 * 1000L * 7, lastLoadDateTime, calendar.getTimeInMillis())
				|| lastLoadDateTime == 0L) {
				upCutDownStepData(calendar, "1");
				lastLoadDateTime = calendar.getTimeInMillis();
			}
			
			setProgerss(dataList);

			SimpleDateFormat dd = new SimpleDateFormat("EEEE");
			
			if (time == todayTime) {
				date.setText(getResourcesString(R.string.Today));
				if (language.endsWith("en")) {
					format = new SimpleDateFormat("EEEE,MMM,dd  yyyy");
					
					String date = format.format(calendar.getTime());
					
					String string = date.substring(date.lastIndexOf(",")+1, date.lastIndexOf(" ")-1);
					if(string.endsWith("1") && !string.endsWith("11")){
						format = new SimpleDateFormat("EEEE,MMM d'st', yyyy");
					}else if(string.endsWith("2") && !string.endsWith("12")){
						format = new SimpleDateFormat("EEEE,MMM d'nd', yyyy");
					}else if(string.endsWith("3") && !string.endsWith("13")){
						format = new SimpleDateFormat("EEEE,MMM d'rd', yyyy");
					}else{
						format = new SimpleDateFormat("EEEE,MMM d'th', yyyy");
					}
					
					mouth.setText(format.format(calendar.getTime()));
				} else if (language.equals("zh")) {
					format = new SimpleDateFormat("yyyy MMM,dd EEEE");
					mouth.setText(format.format(calendar.getTime()));
				} else {
					format = new SimpleDateFormat("EEEE,dd MMM yyyy");
					mouth.setText(format.format(calendar.getTime()));
					format = new SimpleDateFormat("EEEE,dd MMM, yyyy");
				}

			} else {
				date.setText(dd.format(calendar.getTime()).toUpperCase());
				if (language.endsWith("en")) {
					format = new SimpleDateFormat("MMM,dd  yyyy");
					String date = format.format(calendar.getTime());
					String string = date.substring(date.lastIndexOf(",")+1, date.lastIndexOf(" ")-1);
					if(string.endsWith("1") && !string.endsWith("11")){
						format = new SimpleDateFormat("MMM d'st', yyyy");
					}else if(string.endsWith("2") && !string.endsWith("12")){
						format = new SimpleDateFormat("MMM d'nd', yyyy");
					}else if(string.endsWith("3") && !string.endsWith("13")){
						format = new SimpleDateFormat("MMM d'rd', yyyy");
					}else{
						format = new SimpleDateFormat("MMM d'th', yyyy");
					}
					mouth.setText(format.format(calendar.getTime()));
				} else if (language.equals("zh")) {
					format = new SimpleDateFormat("yyyy MMM,dd");
					mouth.setText(format.format(calendar.getTime()));

				} else {
					format = new SimpleDateFormat("dd MMM yyyy");
					mouth.setText(format.format(calendar.getTime()));

					format = new SimpleDateFormat("dd MMM, yyyy");
				}
			}
			dateTime = d.format(calendar.getTime());
		}
	}
	/**
	 * BLE4 day buttons: moves calendar one day forward or back, the lenient Calendar carrying
	 * across year ends, refuses days after today by stepping back again, and otherwise downloads
	 * and labels like the picker version.
	 */
	private void getDateByTime(boolean isDatePlus) {
		calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + (isDatePlus ? 1 : -1));
	
		SimpleDateFormat d = new SimpleDateFormat("yyyyMMdd");
		int time = Integer.parseInt(format2.format(calendar.getTime()));
		if (time > todayTime) {
			ToastUtils.showTextToast(getActivity(),
					getResourcesString(R.string.no_more_data));
			calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + (isDatePlus ? -1 : 1));
		} else {
			if (!DateUtil.isInPeriods(lastLoadDateTime - 24 * 60 * 60 * 1000L * 7, lastLoadDateTime, calendar.getTimeInMillis())
				|| lastLoadDateTime == 0L) {
				upCutDownStepData(calendar, "1");
				lastLoadDateTime = calendar.getTimeInMillis();
			}
			
			setProgerss(dataList);

			SimpleDateFormat dd = new SimpleDateFormat("EEEE");
			
			if (time == todayTime) {
				date.setText(getResourcesString(R.string.Today));
				if (language.endsWith("en")) {
					format = new SimpleDateFormat("EEEE,MMM,dd  yyyy");
					
					String date = format.format(calendar.getTime());
					
					String string = date.substring(date.lastIndexOf(",")+1, date.lastIndexOf(" ")-1);
					if(string.endsWith("1") && !string.endsWith("11")){
						format = new SimpleDateFormat("EEEE,MMM d'st', yyyy");
					}else if(string.endsWith("2") && !string.endsWith("12")){
						format = new SimpleDateFormat("EEEE,MMM d'nd', yyyy");
					}else if(string.endsWith("3") && !string.endsWith("13")){
						format = new SimpleDateFormat("EEEE,MMM d'rd', yyyy");
					}else{
						format = new SimpleDateFormat("EEEE,MMM d'th', yyyy");
					}
					
					mouth.setText(format.format(calendar.getTime()));
				} else if (language.equals("zh")) {
					format = new SimpleDateFormat("yyyy MMM,dd EEEE");
					mouth.setText(format.format(calendar.getTime()));
				} else {
					format = new SimpleDateFormat("EEEE,dd MMM yyyy");
					mouth.setText(format.format(calendar.getTime()));
					format = new SimpleDateFormat("EEEE,dd MMM, yyyy");
				}

			} else {
				date.setText(dd.format(calendar.getTime()).toUpperCase());
				if (language.endsWith("en")) {
					format = new SimpleDateFormat("MMM,dd  yyyy");
					String date = format.format(calendar.getTime());
					String string = date.substring(date.lastIndexOf(",")+1, date.lastIndexOf(" ")-1);
					if(string.endsWith("1") && !string.endsWith("11")){
						format = new SimpleDateFormat("MMM d'st', yyyy");
					}else if(string.endsWith("2") && !string.endsWith("12")){
						format = new SimpleDateFormat("MMM d'nd', yyyy");
					}else if(string.endsWith("3") && !string.endsWith("13")){
						format = new SimpleDateFormat("MMM d'rd', yyyy");
					}else{
						format = new SimpleDateFormat("MMM d'th', yyyy");
					}
					mouth.setText(format.format(calendar.getTime()));
				} else if (language.equals("zh")) {
					format = new SimpleDateFormat("yyyy MMM,dd");
					mouth.setText(format.format(calendar.getTime()));

				} else {
					format = new SimpleDateFormat("dd MMM yyyy");
					mouth.setText(format.format(calendar.getTime()));

					format = new SimpleDateFormat("dd MMM, yyyy");
				}
			}
			dateTime = d.format(calendar.getTime());
		}
	}

	/**
	 * Logs in with the stored account.
	 * @param email
	 * @param password
	 */
	private void loginData(String email,String password) {
		showDialog();
		ExchangeBean loginBean = new ExchangeBean();
		String url = "http://api.sport-server.example/sport/api/login?";
		// Account and password are URL-encoded with Uri.encode and the watch ID field is left
		// empty; the UP_LOGIN branches fill the user from the answer and request the token.
		String postContent ="account="+Uri.encode(email)+
				"&password="+Uri.encode(password)+
				"&watchId="
				;
		loginBean.setUrl(url);
		loginBean.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, loginBean);
		POST_TYPE = UP_LOGIN;
	}
	
	/**
	 * Uploads step records.
	 */
	private void upLoadData(ArrayList<MovementDetails> mlist) {
		
		if (mlist == null || mlist.size() == 0)
			return;
		showDialog();
		String watchID = L30BandApplication.getInstance().deviceMsg
				.getDeviceId();
		String hometech = "examplecustomer";
		String url = "http://upload.sport-server.example:8001/comm/api/sportdataupload?";
		// Same body layout as upLoadData2, but each MovementDetails is serialized to JSON through
		// the shared JacksonUtils instance.
		JacksonUtils jacksonUtils = JacksonUtils.shareJacksonUtils();
		String conn = "sportDatas={\"watchId\":\"" + watchID
				+ "\",\"version\":\"1.0.0\",\"type\":\"L30\","
				+ "\"customer\":\"" + hometech + "\",\"values\":[";
		for (int i = 0; i < mlist.size(); i++) {
			if (i == mlist.size() - 1) {
				conn += jacksonUtils.parseObj2Json(mlist.get(i));
			} else {
				conn += jacksonUtils.parseObj2Json(mlist.get(i)) + ",";
			}
		}
		conn += "]}";
		POST_TYPE = UP_LOAD;
		register_bean.setUrl(url);
		register_bean.setPostContent(conn);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, register_bean);
	}
	/**
	 * Uploads one sleep record from the sync popup.
	 */
	private void upLoadSleepData() {
		// Sends the popup's sleep record at upLoadSleepIndex as the whole body, serialized with
		// JacksonUtils, with the access token set through setAccess_token.
		Log.e("", "---------------------------------------\u4e0a\u4f20\u7761\u7720\u6570\u636e----------------------------"+synPop.sleepList.size()+"  "+upLoadSleepIndex);
		showDialog();
		String url = "http://api.sport-server.example/app/api/sleep/record/upload?";
		JacksonUtils jacksonUtils= JacksonUtils.shareJacksonUtils();
		String conn = "";
		conn += jacksonUtils.parseObj2Json(synPop.sleepList.get(upLoadSleepIndex));
		Logger.msg(TAG,jacksonUtils.parseObj2Json(synPop.sleepList.get(upLoadSleepIndex)));
		setAccess_token(l30apApplication.user.getAccess_token());
		
		register_bean.setUrl(url);
		register_bean.setPostContent(conn);
		exchangeBase.setRequestType("2");
		exchangeBase.start(this, register_bean);
		POST_TYPE = UP_LOAD_SLEEP;
	}
	
	/**
	 * Sends one stored sleep row, its data text with every hyphen removed, as the whole body; the
	 * UP_LOAD_SLEEP branch deletes it and sends the next. The log line reads synPop, so the popup
	 * must have been created first.
	 */
	private void upLoadSleepData(ArrayList<Databean> list) {
		Log.e(TAG, "---------------------------------------\u4e0a\u4f20\u7761\u7720\u6570\u636e----------------------------"+synPop.sleepList.size()+"  "+upLoadSleepIndex);
		showDialog();
		String url = "http://api.sport-server.example/app/api/sleep/record/upload?";
		String conn = "";
		conn += list.get(upLoadSleepIndex).getData().replace("-", "");
		Logger.msg(TAG, list.get(upLoadSleepIndex).getData().replace("-", ""));
		setAccess_token(l30apApplication.user.getAccess_token());
		
		register_bean.setUrl(url);
		register_bean.setPostContent(conn);
		exchangeBase.setRequestType("2");
		exchangeBase.start(this, register_bean);
		POST_TYPE = UP_LOAD_SLEEP;
	}

	/**
	 * Downloads the step totals of the seven days before the given day.
	 */
	private void upCutDownStepData(Calendar c,String type) {
		 
		showDialog();
		TimeZone timeZone = TimeZone.getDefault();
		int offset = timeZone.getRawOffset();
		// Works on a clone, so the caller's calendar is untouched. The zone's raw offset is added
		// before the day bounds are set, so with +8 h (28,800,000 ms) a time after 16:00 moves to
		// the next day first.
		Calendar calendar = (Calendar) c.clone();
		// end of the given day, 23:59:59
		calendar.setTimeInMillis(calendar.getTimeInMillis() + offset);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		String endtime = ""+d.format(calendar.getTime());
		// start of the day seven days earlier, 00:00:00
		calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR)-7);
		// The range runs from 00:00:00 seven days before to 23:59:59 on the day, eight calendar
		// days in all.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		String startime = ""+d.format(calendar.getTime());
		System.out.println("startime=="+startime+"  endtime=="+endtime);
		Log.e("", "------------------\u4e0b\u8f7d\u8fd0\u52a8\u6570\u636e\u6570\u636e-------------------");
		String watchID = L30BandApplication.getInstance().deviceMsg.getDeviceId();
		String userId = L30BandApplication.getInstance().user.getUserId();
		String watchType = "L30";
		String startTime = startime;
		String endTime = endtime;
		String queryType = type;
		// queryType comes from the caller and is "1" in every call in this class; the answer
		// merges step totals into dataList.
		String postContent = "watchId="+watchID
												+"&userId="+userId
												+"&watchType="+watchType
												+"&startTime="+startTime
												+"&endTime="+endTime
												+"&queryType="+queryType;
		
		String url = "http://api.sport-server.example/sport/api/get_sport_total?";
		
		register_bean.setUrl(url);
		register_bean.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, register_bean);
		POST_TYPE = UP_DOWN;
		
	}

	/**
	 * Downloads the step totals of the seven days after the given day.
	 */
	private void upAddDownStepData(Calendar c,String type) {
		 
		showDialog();
		Calendar calendar = (Calendar) c.clone();
		
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
		// Range starts at 23:59:59 on the given day and ends at 00:00:00 seven days later, both
		// built as text from the date.
		String startime = ""+d.format(calendar.getTime())+" 23:59:59";
		calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR)+7);
		String endtime = ""+d.format(calendar.getTime())+" 00:00:00";
		System.out.println("startime=="+startime+"  endtime=="+endtime);
		Log.e("", "------------------\u4e0b\u8f7d\u8fd0\u52a8\u6570\u636e\u6570\u636e-------------------");
		String watchID = L30BandApplication.getInstance().deviceMsg.getDeviceId();
		String userId = L30BandApplication.getInstance().user.getUserId();
		String watchType = "L30";
		String startTime = startime;
		String endTime = endtime;
		String queryType = type;
		String postContent = "watchId="+watchID
				+"&userId="+userId
				+"&watchType="+watchType
				+"&startTime="+startTime
				+"&endTime="+endTime
				+"&queryType="+queryType;
		
		String url = "http://api.sport-server.example/sport/api/get_sport_total?";
		
		register_bean.setUrl(url);
		register_bean.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, register_bean);
		POST_TYPE = UP_DOWN;
		
	}

	/**
	 * Downloads the step totals of a time range.
	 * @param startime
	 * @param endtime
	 * @param type query type
	 */
	private void upDownStepData(String startime,String endtime,String type) {

		// Takes ready-made time strings and, unlike the two calendar-based variants, shows no
		// progress dialog.
		Log.e("", "------------------\u4e0b\u8f7d\u8fd0\u52a8\u6570\u636e\u6570\u636e-------------------");
		String watchID = L30BandApplication.getInstance().deviceMsg.getDeviceId();
		String userId = L30BandApplication.getInstance().user.getUserId();
		String watchType = "L30";
		String startTime = startime;
		String endTime = endtime;
		String queryType = type;
		String postContent = "watchId="+watchID
												+"&userId="+userId
												+"&watchType="+watchType
												+"&startTime="+startTime
												+"&endTime="+endTime
												+"&queryType="+queryType;
		
		String url = "http://api.sport-server.example/sport/api/get_sport_total?";
		
		register_bean.setUrl(url);
		register_bean.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, register_bean);
		POST_TYPE = UP_DOWN;
		
	}
	
	/**
	 * Downloads the sleep totals; gettype 1 takes the seven days before the given day,
	 * otherwise the seven days starting with it.
	 */
	private void upDownSleepData(Calendar c, String type, int gettype) {

		Calendar calendar = (Calendar) c.clone();
		String endtime,stattime;
		// Times are sent as epoch milliseconds plus the zone's raw offset, so with +1 h every
		// bound is 3,600,000 larger than the instant itself.
		int offset = TimeZone.getDefault().getRawOffset();	
		// With gettype 1 the range also includes the given day, 00:00:00 seven days before to
		// 23:59:59 on the day; any other value runs from the day's 00:00:00 to 23:59:59 six days
		// later.
		if (gettype == 1) {

			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			endtime = ""+(calendar.getTimeInMillis()+offset);
			// The logs use the shared format field, whose pattern depends on the last date label
			// drawn.
			System.out.println("endtime=="+format.format(calendar.getTime()));
			calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR)-7);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			stattime = ""+(calendar.getTimeInMillis()+offset);
			System.out.println("starttime=="+format.format(calendar.getTime()));
			
		} else {
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			stattime = ""+(calendar.getTimeInMillis()+offset);
			System.out.println("starttime=="+format.format(calendar.getTime()));
			calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR)+6);
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			endtime = ""+(calendar.getTimeInMillis()+offset);
			System.out.println("endtime=="+format.format(calendar.getTime()));
		}
		
		Log.e("", "------------------------\u4e0b\u8f7d\u7761\u7720\u6570\u636e-----------------");
		String watchType = "L30";
	    String postContent = "personId="+l30apApplication.getInstance().user.getUserId()
	    		+"&deviceType="+watchType
	  		      +"&startDate="+stattime
	  		      +"&endDate="+endtime
	  		      +"&qryType="+type
	  		      +"&access_token="+l30apApplication.getInstance().user.getAccess_token();
	    // A GET with every parameter, the access token included, in the query string and an empty
	    // body.
	    String url = "http://api.sport-server.example/app/api/sleep/total?"+postContent;
	    
	    register_bean.setUrl(url);
	    register_bean.setPostContent("");
	    exchangeBase.setRequestType("1");
	    exchangeBase.start(this, register_bean);
	    POST_TYPE = UP_DOWN_SLEEP;
		
	}
	
	/**
	 * Requests the user's access token.
	 */
	private void getAccess_token() {
		Log.e("", "------------------Access_token----------------------"); 
		showDialog();
		ExchangeBean loginBean = new ExchangeBean();
		// applyCode is the MD5 hash, through MathUtils.encode, of the user ID joined to the fixed
		// app ID; the user ID also goes into the path.
		String md5 = MathUtils.encode(l30apApplication.getInstance().user.getUserId() + "APP_ID_PLACEHOLDER", "MD5");
		String applyCode = md5;
		String s = "personId="+l30apApplication.getInstance().user.getId()+"?"+"appId=APP_ID_PLACEHOLDER&applyCode="+applyCode+"?";
		String url = "http://api.sport-server.example/app/api/token/"+l30apApplication.getInstance().user.getUserId()+"?appId=APP_ID_PLACEHOLDER&applyCode="+applyCode;
		loginBean.setUrl(url);
		loginBean.setPostContent("");
		exchangeBase.setRequestType("2");
		exchangeBase.start(this, loginBean);
		POST_TYPE = GET_TOKEN;
	}
	
	/**
	 * Requests the user's goals.
	 */
	private void getTarget() {
		Log.e("", "---------------------\u83b7\u53d6\u76ee\u6807---------------");
		showDialog();
		ExchangeBean loginBean = new ExchangeBean();
		String s = "access_token="+l30apApplication.getInstance().user.getAccess_token();
		// GET with the user ID in the path and the access token in the query; the answer sets the
		// goals and starts the week download.
		String url = "http://api.sport-server.example/app/api/sport-info/target/"+l30apApplication.getInstance().user.getUserId()+"?access_token="+l30apApplication.getInstance().user.getAccess_token();
		loginBean.setUrl(url);
		loginBean.setPostContent("");
		exchangeBase.setRequestType("1");
		exchangeBase.start(this, loginBean);
		POST_TYPE = GET_TARGER;
		
	}
	/**
	 * Parses an answer with the MoreJsonPase method matching POST_TYPE; onAfterUIRun then reads
	 * the parsed object from the same bean. A parser exception sends -1 to mHandler, which closes
	 * the dialog and shows a failure toast.
	 */
	@Override
	public void onParseDataRun(ExchangeBean result) {

		super.onParseDataRun(result);
		// token and login responses carry credentials, keep them out of the log
		boolean isSensitive = POST_TYPE == GET_TOKEN || POST_TYPE == UP_LOGIN;
		if (!isSensitive)
			System.out.println("\u63a5\u6536\u6570\u636e:" + result.getCallBackContent());
		try {
            if (!isSensitive)
                Logger.msg(result.getCallBackContent());
			// Empty answers are left for onAfterUIRun, which shows the server-busy toast.
			if (result == null || result.getCallBackContent() == null) {
				return;
			}
            if (POST_TYPE == GET_TOKEN) {
                MoreJsonPase.access_token(result);
            } else if (POST_TYPE == UP_LOAD) {
                MoreJsonPase.upLoadData(result);
            } else if (POST_TYPE == UP_DOWN) {

                MoreJsonPase.upDownData(result);
            } else if (POST_TYPE == GET_TARGER) {
                MoreJsonPase.queryTarget(result);
            } else if (POST_TYPE == UP_DOWN_SLEEP) {
                MoreJsonPase.upDownSleepData(result);
            }else if (POST_TYPE == UP_LOGIN) {
                MoreJsonPase.loginData(result);
            }else if (POST_TYPE == UP_LOAD_SLEEP) {
                MoreJsonPase.parsingJson(result);
            }
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(-1);
		}
	}

	@Override
	// runs on the UI thread once the response is parsed
	public void onAfterUIRun(ExchangeBean result) {
		Log.i(TAG, "onAfterUIRun ... ");
		super.onAfterUIRun(result);
			// Each successful answer, a parsed "result" of "0", starts the next step of the chain;
			// any other result closes the dialog with a failure toast, except a refused sleep
			// upload, which still reloads the week.
			if (result.getCallBackContent() == null) {
				dismissDialog();
				ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.ServerBusy));
			}
			else if (POST_TYPE == UP_LOGIN) {
				HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();
				if (map.get("result").equals("0")) {
					Log.i(TAG, "------------------\u767b\u5f55\u6210\u529f------------------");
					L30BandApplication.getInstance().user.setId(map.get("id"));
					// Only the part of birthDate before the first space is kept as the birthday.
					String[] birthDate = map.get("birthDate").split(" ");
					String userName = L30BandApplication.getInstance().sp.getString("user_name", "");
					String password = L30BandApplication.getInstance().sp.getString("password", "");
					L30BandApplication.getInstance().user.setBirthday(birthDate[0]);
					L30BandApplication.getInstance().user.setEmail(map.get("mail"));
					L30BandApplication.getInstance().user.setGendar(map.get("gender"));
					L30BandApplication.getInstance().user.setHeight(map.get("height"));
					L30BandApplication.getInstance().user.setUserId(map.get("userId"));
					L30BandApplication.getInstance().user.setLast_syn_time(map.get("registerTime"));
					L30BandApplication.getInstance().user.setName(map.get("nickName"));
					L30BandApplication.getInstance().user.setWeight(map.get("weight"));
					L30BandApplication.getInstance().user.setHeight_unit(map.get("lengthUnit"));// 0 km, 1 mile
					L30BandApplication.getInstance().user.setWeight_unit(map.get("weightUnit"));
					L30BandApplication.getInstance().user.setPassWord(password);
					L30BandApplication.getInstance().deviceMsg.setDeviceId(map.get("watchId"));

					// Saved under preference codes 1 and 4 so later starts find the user and the
					// device.
					L30BandApplication.getInstance().saveInfoToSP(1, map);// user info
					L30BandApplication.getInstance().saveInfoToSP(4, map);// device info

					// Next link of the chain: the access token.
					getAccess_token();
				} else {
					dismissDialog();
					Log.e(TAG, "--------------1159-----------------");
					ToastUtils.showTextToast(getActivity(),
							getResourcesString(R.string.Failed));
					}
				}
			else if (POST_TYPE == GET_TOKEN) {
				HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();
				if (map.get("result").equals("0")) {
					Log.i(TAG, "------------------\u83b7\u53d6Token\u6210\u529f------------------");
					L30BandApplication.getInstance().user.setAccess_token(map.get("access_token"));
					// The token is stored under code 2, then the goals are requested.
					L30BandApplication.getInstance().saveInfoToSP(2, map);

					getTarget();

				} else {
					dismissDialog();
					Log.e(TAG, "-----------------1169-------------------");
					ToastUtils.showTextToast(getActivity(),getResourcesString(R.string.Failed));
				}
			}
			else if (POST_TYPE == UP_LOAD) {
				HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();
				if (map.get("result").equals("0")) {
					// The chunk just accepted is deleted from the local database first: from
					// deleteIndex*500 to the end after the last chunk, the whole list after a
					// single request, otherwise the chunk at upStepDataIndex.
					Log.i(TAG, "------------------\u4e0a\u4f20\u8fd0\u52a8\u6570\u636e------------------");
					if (upStepDataIndex == -2) { // last chunk
						ArrayList<Databean> mlist = new ArrayList<Databean>(
								stepList.subList(deleteIndex*500, stepList.size()));
						for (int i = 0; i < mlist.size(); i++) {
							SQLService.deleteStep(mlist.get(i).getUser_id(),
									mlist.get(i).getTime());
						}
					}else if(upStepDataIndex == -1){ // everything went in one request
						for (int i = 0; i < stepList.size(); i++) {
							SQLService.deleteStep(stepList.get(i).getUser_id(),
									stepList.get(i).getTime());
						}
					}else {
						ArrayList<Databean> mlist = new ArrayList<Databean>(
								stepList.subList(upStepDataIndex * 500,
										(upStepDataIndex + 1) * 500));
						for (int i = 0; i < mlist.size(); i++) {
							SQLService.deleteStep(mlist.get(i).getUser_id(),
									mlist.get(i).getTime());
						}
					}
				 
					if (upStepDataIndex == -2 || upStepDataIndex == -1) {// all steps uploaded
						Log.e("", "---------------------------\u4e0a\u4f20\u7761\u7720\u6570\u636e-------------------------");
						// Sleep rows follow the steps; without any, the week is downloaded again
						// to refresh the view.
						if (sleepList != null && sleepList.size() != 0){
							Log.e("", "sleepList===="+sleepList.size());
							upLoadSleepData(sleepList);
						}else{
							upCutDownStepData(calendar, "1");
						}
					} else {
						// Another full chunk is sent while two chunks past the current one still
						// stay below the size: with 1200 rows, after chunk 0 (1000 < 1200) chunk 1
						// covers 500 to 999, and after chunk 1 (1500 >= 1200) chunk 2 covers 1000
						// to 1199, deleteIndex records 2 and the index becomes -2.
						if ((upStepDataIndex + 2) * 500 < stepList.size()) {
							upStepDataIndex++;
							ArrayList<Databean> mlist = new ArrayList<Databean>(
									stepList.subList(upStepDataIndex * 500,
											(upStepDataIndex + 1) * 500));
							upLoadData2(mlist);

						} else {
							upStepDataIndex++;
							deleteIndex = upStepDataIndex;
							ArrayList<Databean> mlist = new ArrayList<Databean>(
									stepList.subList(upStepDataIndex * 500,
											stepList.size()));
							upLoadData2(mlist);
							upStepDataIndex = -2;
						}
					}
				} else {
					dismissDialog();
					Log.e(TAG, "------------------1214---------------------");
					ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Failed));
				}
			} else if (POST_TYPE == UP_DOWN) {

				// POST_TYPE is cleared before the merge; upDownSleepData below sets it again.
				POST_TYPE = -1;
				Object[] data = (Object[]) result.getParseBeanClass();
				HashMap<String, String> map = (HashMap<String, String>) data[0];
				if (map.get("result").equals("0")) {
					ArrayList<MovementDetails> mlist = (ArrayList<MovementDetails>) data[1];
					int index = 0;
					boolean ishave = false;
					// Downloaded days replace the entry with the same date among those present
					// before this answer and new days are appended; an empty list simply gets
					// every day appended.
					if (dataList.size() != 0){
						ishave = true;
						index = dataList.size();
					}
					Log.i(TAG, "------------------\u4e0b\u8f7d\u8fd0\u52a8\u6570\u636e\u6210\u529f------------------");
					Log.i(TAG, " ishave : "+ishave +"  mlist.size() : "+mlist.size());
					for (int i = 0; i < mlist.size(); i++) {
						if (ishave) {
							boolean isFound = false;
							for (int j = 0; j < index; j++) {
								if (dataList.get(j).date != null
										&& dataList.get(j).date
												.equals(mlist.get(i).getDay())) {
									dataList.get(j).date = mlist.get(i).getDay();
									dataList.get(j).details = mlist.get(i);
									isFound = true;
									break;
								}
							}
							if (!isFound) {
								DayData d = new DayData();
								d.date = mlist.get(i).getDay();
								d.details = mlist.get(i);
								dataList.add(d);
							}
						} else {
							DayData d = new DayData();
							d.date = mlist.get(i).getDay();
							d.details = mlist.get(i);
							Log.e("", "mlist.time==="+mlist.get(i).getDay());
							dataList.add(d);
						}
					}
					// The sleep totals of the same week follow, ending the chain.
					upDownSleepData(calendar, "1", 1);
				} else {
					dismissDialog();
					Log.e(TAG, "-----------------1261-------------------");
					ToastUtils.showTextToast(getActivity(),getResourcesString(R.string.Failed));
				}
			} else if (POST_TYPE == UP_DOWN_SLEEP) {
				// Last link of the load chain: the reload flag is cleared and the dialog closed
				// before the answer is checked.
				l30apApplication.isShouldLoadSportData = false;
				dismissDialog();
				Object[] data = (Object[]) result.getParseBeanClass();
				HashMap<String, String> map = (HashMap<String, String>) data[0];
				if (map.get("result").equals("0")) {
					Log.i(TAG, "------------------\u4e0b\u8f7d\u7761\u7720\u6570\u636e\u6210\u529f------------------");
					ArrayList<TotalSleep> mlist = (ArrayList<TotalSleep>) data[1];
					// The first pass appends an entry for each sleep day missing from dataList,
					// searching the growing list so a day is added once; the second pass attaches
					// each sleep total to the entry with the same date. With steps for days A and
					// B and sleep for B and C, C is appended and B and C get sleep totals.
					if (dataList.size() != 0) {
						int index = dataList.size();
						for (int i = 0; i < index; i++) {
							for (int j = 0; j < mlist.size(); j++) {
								if (!dataList.get(i).date.equals(mlist.get(j).getDays())) {
									boolean ishave = false;
									for (int k = 0; k < dataList.size(); k++) {
										if (dataList.get(k).date.equals(mlist.get(j).getDays())) {
											ishave = true;
											break;
										}
									}
									if (!ishave) {
										DayData d = new DayData();
										d.date = mlist.get(j).getDays();
										dataList.add(d);
									}
								}
							}
						}
						for (int i = 0; i < dataList.size(); i++) {
							for (int j = 0; j < mlist.size(); j++) {
								if (mlist.get(j).getDays().equals(dataList.get(i).date)) {
									dataList.get(i).totalSleep = mlist.get(j);
								}
							}
						}
						
					} else {
						if (mlist.size() != 0) {
							for (int i=0; i< mlist.size(); i++) {
								DayData d = new DayData();
								d.date = mlist.get(i).getDays();
								d.totalSleep = mlist.get(i);
								dataList.add(d);
							}
						}
					}
					
					setProgerss(dataList);
				} else {
					dismissDialog();
					Log.e(TAG, "----------------1326---------------------");
					ToastUtils.showTextToast(getActivity(),getResourcesString(R.string.Failed));
				}
			} else if (POST_TYPE == GET_TARGER) {
				Object[] data = (Object[]) result.getParseBeanClass();
				HashMap<String, String> map = (HashMap<String, String>) data[0];
				if (map.get("result").equals("0")) {
					Log.i(TAG, "------------------\u83b7\u53d6\u76ee\u6807\u6210\u529f------------------");
					// With no goals on the server, defaults of 7000 steps, 5 km, 350 kcal, 60
					// active minutes and 8 h are stored.
					if ((Target) data[1] != null) {
						Target.setTarget((Target) data[1]);
						L30BandApplication.getInstance().saveInfoToSP(3, (Target) data[1]);
					} else {
						Target.Instance().setStep_target("7000");
						Target.Instance().setDistance_target("5");
						Target.Instance().setCalories_target("350");
						Target.Instance().setActive_minutes_target("60");
						Target.Instance().setSleep_target("8");
						L30BandApplication.getInstance().saveInfoToSP(3, Target.Instance());
					}

					setTarget(Target.Instance().getStep_target(),
							Target.Instance().getDistance_target(),
							Target.Instance().getCalories_target(),
							Target.Instance().getSleep_target());

					// dataPostion 6 is the starting point getDate counts down from before it
					// fetches an older week.
					dataPostion = 6;
					upCutDownStepData(calendar, "1");

				} else {
					dismissDialog();
					Log.e(TAG, "-----------------------1358----------------");
					ToastUtils.showTextToast(getActivity(),
							getResourcesString(R.string.Failed));
				}
			}else if (POST_TYPE == UP_LOAD_SLEEP) {
				HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();
				// Code "1501" is accepted like "0" and gets its own log line; either way the local
				// row is deleted and the next row sent, or the week reloaded after the last one.
				if (map.get("result").equals("0")|| map.get("result").equals("1501")) {
					
					if (map.get("result").equals("1501")) {
						Log.e(TAG, "============================\u91cd\u590d\u6570\u636e=============================");
					}
					SQLService.deleteSleep(
							sleepList.get(upLoadSleepIndex).getUser_id(),
							sleepList.get(upLoadSleepIndex).getTime());

					upLoadSleepIndex++;
					if (upLoadSleepIndex < sleepList.size()) {
						upLoadSleepData(sleepList);
					} else {
						upCutDownStepData(calendar, "1");
					}

				} else {
					// A refused row stays in the local database, the upload stops there and the
					// week is reloaded.
					dismissDialog();
					upCutDownStepData(calendar, "1");
					Log.e(TAG, "----------------1383-------------------");
					ToastUtils
							.showTextToast(getActivity(), getResourcesString(R.string.Failed));
				}

			}
		
	}

	/**
	 * Today as a yyyyMMdd integer, set by initTodayTime and used to refuse days in the future.
	 */
	private int todayTime;
	private String dateTime;
	/**
	 * UI language code read from the locale in init; it selects the date patterns.
	 */
	String language;
	/**
	 * Static: set when a sync is requested and checked when the version reply arrives to open the
	 * popup; onResume and popup dismissal clear it.
	 */
	public static boolean synFlag = false;
	protected TextView last_synced;

	/**
	 * Shows the progress of the selected day.
	 * 
	 * @param dayData
	 */
	private void setProgerss(ArrayList<DayData> dayData) {

		Logger.msg(TAG,"__________________:setProgress   ");
		// The shown day is calendar formatted as yyyyMMdd, the same form as the day strings in
		// dataList.
		SimpleDateFormat d = new SimpleDateFormat("yyyyMMdd");
		String dataTime = d.format(calendar.getTime());

		boolean isnot = true;
		for (int i = 0; i < dayData.size(); i++) {

			// The first entry whose step details carry that day and parse without error fills the
			// views; a parse error is printed and the search goes on.
			if (dayData.get(i).details != null
					&& dataTime.equals(dayData.get(i).details.getDay())) {
				try {
					
					steps_bar.setProgress(Integer.parseInt(dayData.get(i).details
							.getSteps()));
					// Distance arrives in metres and is truncated for the bar; calories are
					// divided by 1000, so "350000" shows 350.
					distance_bar.setProgress((int) Double
							.parseDouble(dayData.get(i).details.getDist()));
					calories_bar
							.setProgress((int) (Double.parseDouble(dayData
									.get(i).details.getCal()) / 1000));
					if(l30apApplication.isBlutootch4()){
						mRpStep.setProgress(steps_bar.getProgress());
						mRpKm.setProgress(distance_bar.getProgress());
						mRpCal.setProgress(calories_bar.getProgress());
					}

					step_text.setText(dayData.get(i).details.getSteps());
					if (l30apApplication.getInstance().user.getHeight_unit()
							.equals("1")) {
						double dis = MathUtils.mToMi(Double
								.parseDouble(dayData.get(i).details.getDist()));
						Logger.msg(Log.INFO, TAG, "          dis  Mail \uff1a "+dis+"   "+dayData.get(i).details.getDist());
						num_distance.setText(dis + " "
								+ getResourcesString(R.string.miles));

					} else if (l30apApplication.getInstance().user
							.getHeight_unit().equals("0")) {
						Log.e("", "Double.parseDouble(dayData.get(i).details.getDist())=="+Double.parseDouble(dayData.get(i).details.getDist()));
						// Kilometres keep two decimals, so "5230" metres shows 5.23 km; the miles
						// branch converts metres through MathUtils.mToMi.
						num_distance
								.setText((MathUtils.keepDecimal(Double
										.parseDouble(dayData.get(i).details
												.getDist()) / 1000, 2)) + " "
										+ getResourcesString(R.string.km));
					}
					num_kcal.setText((int) (Double.parseDouble(dayData.get(i).details
							.getCal()) / 1000) + "");
					isnot = false;
					break;
				} catch (NumberFormatException e) {

					e.printStackTrace();
				}
			}
		}
		// Without a usable entry every step, distance and calorie figure is reset to zero.
		if (isnot) {
			steps_bar.setProgress(0);
			distance_bar.setProgress(0);
			calories_bar.setProgress(0);
			sleep_bar.setProgress(0);
			step_text.setText("0");
			
			if (isBlue4) {
				mRpStep.setProgress(0);
				mRpKm.setProgress(0);
				mRpCal.setProgress(0);
				mRpSleep.setProgress(0);
			}
			
			if (l30apApplication.getInstance().user.getHeight_unit().equals("1")) {
				num_distance.setText("0 " + getResourcesString(R.string.miles));
			} else if (l30apApplication.getInstance().user.getHeight_unit().equals("0")) {
				num_distance.setText("0 " + getResourcesString(R.string.km));
			}
			num_kcal.setText("0");
		}

		boolean isNotSleep = true;
		for (int i = 0; i < dayData.size(); i++) {
			if (dayData.get(i).totalSleep != null
					&& dayData.get(i).totalSleep.getDays().equals(dataTime)) {
				try {
					double sleeptime=0;
					  // Deep and light durations are added as hours; the whole part gives the
					  // hours and the decimal part of its text times 60 the minutes, so 7.5 shows
					  // 7 h 30 min and a bar progress of 450 against the goal in minutes.
					  sleeptime = (Double.parseDouble(dayData.get(i).totalSleep.getDeepDuration())+ Double.parseDouble(dayData.get(i).totalSleep.getLightDuration()));
					  int hours = (int) (sleeptime);
					  String m = sleeptime+""; 
					  String mi = "0"+m.substring(m.indexOf("."));
					   
					  int min =(int) (Double.parseDouble(mi)*60);
					  
					  num_sleep.setText(hours + " "+ getResourcesString(R.string.h) +" "+min +" "+getResourcesString(R.string.min));
					  int porgress = hours*60 + min;
					  sleep_bar.setProgress(porgress);
					  Logger.msg(TAG, "porgress : "+porgress);
                      if(l30apApplication.isBlutootch4()){
                    	  mRpSleep.setProgress(porgress);
                      }
                      Log.e("", "sleep_bar===="+sleep_bar.getMax()+"   "+sleep_bar.getProgress());
					  isNotSleep = false;
					break;
				} catch (NumberFormatException e) {
					
					e.printStackTrace();
				}
			}
		}
		if (isNotSleep) {
			num_sleep.setText("0 " + getResourcesString(R.string.h) + " 0 " + getResourcesString(R.string.min));
			sleep_bar.setProgress(0);
			if (isBlue4)
				mRpSleep.setProgress(0);
		}

		// Automatic sync, only while the isshow preference is "1" and a band is bound: BLE4 bands
		// need the adapter on and then connect or scan to ask for the ID; classic bands go through
		// check with a known version, or straight to searchBluetooth without one.
		String version = L30BandApplication.getInstance()
				.getSpDeviceVersion("");
		L30BandApplication.getInstance();
		String isshow = L30BandApplication.sp.getString("isshow", "1");
		Log.e(TAG, "----------------------isshow:" +isshow);
		if (isshow.equals("1") && isBindBlue()) {

			if (!"".equals(version)) {
				Log.i(TAG, "*********************111");
				if (isBlue4) {

					if (BluetoothUtils.getBluetoothAdapter().isEnabled()) {
						synFlag = true;
						// isshow becomes "0" so this runs once; with the adapter off nothing is
						// written and the next redraw tries again.
						L30BandApplication.getInstance().sp.edit().putString("isshow", "0").commit();
						if ((BLE40Service.isConnected)&& mBle40Service != null) {
							showDialog();
							SEND_TYEP = GET_DEVICE_ID;
							sendData();
						} else {
							SEND_TYEP = GET_DEVICE_ID;
							scanBLE(true);
						}
					}
				} else
					check(version);

			} else {
			
				Log.i(TAG, "*********************222");
				// synFlag is not set on this path, so unless it is already set the BLE exchange
				// ends after the version reply without opening the popup.
				if (isBlue4) {
					if (BluetoothUtils.getBluetoothAdapter().isEnabled()) {
						L30BandApplication.getInstance().sp.edit().putString("isshow", "0").commit();
						SEND_TYEP = GET_DEVICE_ID;
						if (BLE40Service.isConnected) {
							showDialog();
							SEND_TYEP = GET_DEVICE_ID;
							sendData();
						} else {
							SEND_TYEP = GET_DEVICE_ID;
							scanBLE(true);
						}
					}
				} else {
					SEND_TYEP = GET_DEVICE_ID;
					searchBluetooth();
				}
			}
			
		}
	}
	
	/**
	 * Compares the band's firmware version with the stored server version as doubles, -1 standing
	 * for missing or unparsable. Server "1.3" and band "1.2" open a non-cancelable dialog whose
	 * download button opens WebViewActivity and whose cancel button syncs only when synFlag is
	 * set; otherwise the sync starts at once. Both paths set isshow to "0".
	 */
	private void check(String version) {
		double sver=-1;
		double bver = -1;
		L30BandApplication.getInstance();
		String server_version = L30BandApplication.sp.getString(
				"server.firmware.version", "");
		try {
			if (!"".equals(server_version))
				sver = Double.parseDouble(server_version);
			if (!"".equals(version))
				bver = Double.parseDouble(version);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "--\u670d\u52a1\u5668\u56fa\u4ef6\u6700\u65b0\u7248\u672c\u4e3a:" + server_version);
		Log.e(TAG, "----------------------bver:" + bver);

		if (bver < sver && sver != -1.0 && bver != -1.0) {
			Log.e(TAG, "***********************\u7248\u672c\u5c0f\u4e8e" + sver);
			Dialog dialog = new Dialog(getActivity());
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setMessage(getResourcesString(R.string.Firmware_upgrade_required));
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
					if (synFlag) {
						SEND_TYEP = GET_DEVICE_ID;
						searchBluetooth();
					}
				}
			});
			L30BandApplication.getInstance().sp.edit().putString("isshow", "0")
					.commit();
			alertDialog.show();
		} else {
			L30BandApplication.getInstance().sp.edit().putString("isshow", "0")
					.commit();
			SEND_TYEP = GET_DEVICE_ID;
			searchBluetooth();
		}
	}

	/**
	 * App version code from the package manager, 0 when the package is not found.
	 */
	private int getVersionCode(Context ctx) {
		int versionCode = 0;
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * App version name from the package manager, an empty string when the package is not found.
	 */
	private String getVersionName(Context ctx) {
		String versionName = "";
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Asks the server for the newest firmware; either stores its version or downloads it.
	 */
	private void isHaveNewFirmWare(final boolean isGetVersion) {
		showDialog();
		HttpUtils http = new HttpUtils();
		// The stored band version, 0.01 when none is stored, is sent as a float together with the
		// fixed device type.
		float version = Float.parseFloat(L30BandApplication.getInstance().getSpDeviceVersion("0.01"));
		String str = String.format("http://api.sport-server.example/common/api/check_version?deviceType=%s&version=%s",
				"150930B1200000", version);
		Logger.msg("\u4e0b\u8f7d\u56fa\u4ef6  \u5373\u5c06\u5f00\u59cb   " + str);
		Log.i(TAG, "\u4e0b\u8f7d\u56fa\u4ef6  \u5373\u5c06\u5f00\u59cb   " + str);
		http.send(HttpRequest.HttpMethod.GET, str, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Logger.msg("onLoading");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialog();
				Logger.msg("" + responseInfo.result);
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						JSONObject jsonData = json.getJSONObject("data");
						// isGetVersion true only stores data.version and refreshes the update
						// entry; false downloads from updateurl when result is 0 and isneedupdate
						// is true. JSON errors are only printed.
						if (isGetVersion) {
							L30BandApplication.getInstance().sp.edit()
									.putString("server.firmware.version", jsonData.getString("version")).commit();
							setUpdateVisible();
						} else if (json.getInt("result") == 0 && jsonData != null && jsonData.getBoolean("isneedupdate")) {
							downLoadFirmware(jsonData.getString("updateurl"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onStart() {
				Logger.msg("onStart");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Logger.msg("onFailure");
				dismissDialog();
			}
		});
	}

	/**
	 * Downloads to a fixed file name under dataSavePath with resume on and renaming off; an empty
	 * URL does nothing. On success, and only while the progress dialog is still open, the BLE link
	 * is closed when connected and a phone type is found, then FirmwareUpdateFragment opens with
	 * key 0.
	 */
	public void downLoadFirmware(String downloadUrl) {
		if (!TextUtils.isEmpty(downloadUrl)) {
			showDialog();
			HttpUtils http = new HttpUtils();
			http.download(downloadUrl, L30BandApplication.getInstance().dataSavePath + "L30Bplus_Update_App.bin", true,
					false, new RequestCallBack<File>() {

				@Override
				public void onStart() {
					Logger.msg("onstart");
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					Logger.msg("onLoading" + total + "  current " + current + "  isUploading " + isUploading);
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					Logger.msg("onSuccess ");
					if (isDialogShow()) {
						dismissDialog();
						if (CommentUtil.isHaveMobleType() != -1) {
							if (BLE40Service.isConnected)
								mBle40Service.real_close();
						}
						Bundle bundle = new Bundle();
						bundle.putInt("key", 0);
						MainActivity.toNextFragment(new FirmwareUpdateFragment(), R.id.content_framelayout, bundle);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Logger.msg("onFailure " + msg);
					dismissDialog();
				}
			});
		}
	}

	/**
	 * If Bluetooth was off at the first view load, the goals are requested now, once; otherwise
	 * only the dialog closes.
	 */
	@Override
	public void onServiceConncted() {
		Logger.msg(3, TAG, " isBlueEnableInOncreateView_________________: " + isBlueEnableInOncreateView);
		if (!isBlueEnableInOncreateView) {
			getTarget();
			isBlueEnableInOncreateView = true;
		} else {
			dismissDialog();
		}
	}

	/**
	 * One day of downloaded totals; date is compared with the yyyyMMdd text of the shown day, and
	 * either totals field stays null when only steps or only sleep arrived for that day.
	 */
	class DayData {
		String date;
		MovementDetails details;
		TotalSleep totalSleep;
	}

	/**
	 * RESULT_OK starts the device ID exchange, 1 stops the sync and dismisses the popup, 101
	 * rebinds or re-registers and refreshes the update entry, and 102 reloads when the application
	 * flag asks for it.
	 */
	private class mOnfragmentListener implements
			BaseFragment.OnfragmentListener {

		@Override
		public void mListener(Object... object) {

			if (object.length > 0) {
				// The result code is read from the second argument, so callers pass at least two.
				int resultCode = (Integer) object[1];
				Logger.msg(TAG, "mListener resultCode: " + resultCode);
				if (resultCode == Activity.RESULT_OK) {
					if (isBlue4) {
						SEND_TYEP = GET_DEVICE_ID;
						if (BLE40Service.isConnected) {
							showDialog();
							SEND_TYEP = GET_DEVICE_ID;
							sendData();
						} else {
							SEND_TYEP = GET_DEVICE_ID;
							scanBLE(true);
						}
					} else {
						SEND_TYEP = GET_DEVICE_ID;
						searchBluetooth();
					}
				} else if (resultCode == 1) {// stop syncing
					MainActivity.isPopShow = false;
					if (isBlue4) {
						SEND_TYEP = EXIT;
						sendData();
					} else
						WriteData.outSyning();
					// Dismissing the popup runs its dismiss listener, so a stopped sync still
					// uploads the locally stored rows.
					synPop.dismiss();
				}else if(resultCode ==101){
					if (isBlue4)
						bindLeService();
					else
						initBroadcastReceiver();
					setUpdateVisible();
                }else if (resultCode == 102) {
					if (l30apApplication.isShouldLoadSportData)
						getTarget();
                }
			}
		}
	}

	/**
	 * Classic polling: writes the pending ID or version request every two seconds, four writes in
	 * all at about 0, 2, 4 and 6 s, and on the fifth pass shuts the client and broadcasts a
	 * disconnect, which the receiver turns into a failure toast. A reply sets isTimeOut and ends
	 * the loop.
	 */
	class SendThread extends Thread {
		private int failure;
		public boolean isTimeOut = false;

		@Override
		public void run() {
			while (!isTimeOut) {
				if (failure == 4) {
					BluetoothUtils.getInstance(getActivity())
							.shutdownClient();
					getActivity().sendBroadcast(
							new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
					break;
				}
				if (isTimeOut)
					break;

				// Other SEND_TYEP values write nothing but still count toward the four attempts.
				if (SEND_TYEP == GET_DEVICE_ID) {
					WriteData.writeDeviceMsg(1);
				} else if (SEND_TYEP == GET_MSG) {
					WriteData.writeDeviceMsg(3);
				}
				failure++;
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Classic-band events: a connection starts polling for the ID, data replies move the exchange
     * from ID to version and open the popup when synFlag is set, disconnects report failure, and
     * phone calls cancel the exchange.
     */
    private class BlueBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.e("", "=======================aaaaaaaaaaaa:"+MyPushMsgService.sendOrderIndex);
			// While MyPushMsgService.sendOrderIndex is -1 or more, every event only closes the
			// dialog.
			if (MyPushMsgService.sendOrderIndex >= -1) {
				Log.e("", "=======================\u5173\u95ed\u5bf9\u8bdd\u6846");
				dismissDialog();
				return;
			}
			if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {// connected
				String mac = intent.getExtras().getString("address");
				Log.e("", "\u8fde\u63a5\u6210\u529f===" + mac);
				// Polling starts only for a connection begun by connectDevice, which set
				// isConnect.
				if (isConnect) {
					SEND_TYEP = GET_DEVICE_ID;
					mThreadStrat();
					isConnect = false;
				}

			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {// data received
				if (SEND_TYEP == -1) {
					Log.e("", "=======================bbbbbbb:" + SEND_TYEP);
					return;
				}
				byte[] data = intent.getExtras().getByteArray("data");

				if (SEND_TYEP == GET_DEVICE_ID) {
					// Same ID layout as the BLE path, characters from index 3 up to before the
					// last byte.
					String str = "";
					for (int i = 3; i < data.length - 1; i++) {
						str = str + (char) data[i];
					}
					Log.e("\u8bbe\u5907\u7c7b\u578b", "\u4ea7\u54c1ID:" + str);

					if (mThread != null)
						mThread.isTimeOut = true;
					dismissDialog();
					 // A matching ID switches polling to the version request; otherwise polling
					 // stops, and only the last case clears SEND_TYEP and shows the failure toast.
					 if(str.equals(l30apApplication.getInstance().deviceMsg.getDeviceId())){
						 SEND_TYEP = GET_MSG;
							mThreadStrat();
					 }else{
					if (data[3] == 87 && data[4] == 0) {
						if (mThread != null)
							mThread.isTimeOut = true;
						dismissDialog();
					} else if (data[3] == -79 && data[4] == 0) {
						if (mThread != null)
							mThread.isTimeOut = true;
						dismissDialog();
					} else if (data[2] == 9) {
						if (mThread != null)
							mThread.isTimeOut = true;
						dismissDialog();
					} else if (data[3] == 86) {// close shake wakeup time.
						if (mThread != null)
							mThread.isTimeOut = true;
						dismissDialog();
					} else{
						SEND_TYEP = -1;
						if (mThread != null)
							mThread.isTimeOut = true;
						dismissDialog();
						Log.e(TAG, "----------------booth:532-----------------------");
						ToastUtils.showTextToast(getActivity(),
								getResourcesString(R.string.Failed));
					}
				}
				} else if (SEND_TYEP == GET_MSG) {

					SEND_TYEP = -1;
					if (mThread != null)
						mThread.isTimeOut = true;

					// As on the BLE path, bytes 3 and 4 give a string such as "1.23", which here
					// is also stored as a float in deviceSoftInfo.
					int s1 = data[3] & 0xFF;
					int s2 = data[4] & 0xFF;
					Log.e("", "--s1:" + s1 + "|s2:" + s2);

					String version = s1 + "." + s2;
					L30BandApplication.getInstance().deviceMsg.deviceSoftInfo = Float
							.parseFloat(version);
					Log.e("\u8f6f\u4ef6\u7248\u672c", "\u8f6f\u4ef6\u7248\u672c\u53f7\u4e3a:" + version + "    "
							+ L30BandApplication.getInstance().deviceMsg.deviceSoftInfo);

					L30BandApplication.getInstance().putSpDeviceVersion(version);
					L30BandApplication.getInstance();
					String isshow = L30BandApplication.sp.getString("isshow",
							"1");
					if (synFlag) {
						showPopWindow();
						Log.e("", "------\u6ce8\u9500\u5e7f\u64ad------");
						Log.e(TAG, "----------------------isshow:" +isshow);
					}
				}

			} else if (intent.getAction().equals(
					BluetoothUtils.BLUETOOTH_DISCONECT)) {// connect lost.
				BluetoothUtils.getInstance(getActivity()).shutdownClient();
				dismissDialog();
				ToastUtils.showTextToast(getActivity(),
						getResourcesString(R.string.Failed));
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_ERROW)) {// error

			} else if (intent.getAction().equals(
					BluetoothUtils.BLUETOOTH_STARTCONNECT)) {// connecting
				String address = intent.getExtras().getString(
						"address");
				Log.e("", "\u5f00\u59cb\u8fde\u63a5=====" + address);
			} else if (intent.getAction().equals(
					BluetoothUtils.BLUETOOTH_WRITE_ERROW)) {
			} else if (intent.getAction().equals(
					BluetoothUtils.BLUETOOTH_WRITE_OK)) {

			} else if (intent.getAction().equals(
					TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				// Phone events, matched through the same action strings added to the filter,
				// cancel the exchange and stop polling.
				SEND_TYEP = -1;
				if (mThread != null)
					mThread.isTimeOut = true;
				dismissDialog();
			} else if (intent.getAction().equals(
					Intent.ACTION_NEW_OUTGOING_CALL)) {
				SEND_TYEP = -1;
				if (mThread != null)
					mThread.isTimeOut = true;
				dismissDialog();
			}
		}
	}

	/**
	 * Routes clicks by view ID for every clickable view on the page.
	 */
	private class mOnClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rl_reload:
					// Manual sync needs a network and a bound band; synFlag makes the version
					// reply open the popup, and BLE4 bands also need the adapter on.
					if (!NetWorkUtils.isNetworkConnected(getActivity())) {
						ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Network_unavailable));
						return;
					}
					Logger.msg(TAG,L30BandApplication.getInstance().deviceMsg.getDeviceId()+"   "+ TextUtils.isEmpty(L30BandApplication.getInstance().deviceMsg.getDeviceId()));
					if (isBindBlue(true)) {
						String version = L30BandApplication.getInstance().getSpDeviceVersion("");
						synFlag=true;
						if (isBlue4) {
							if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
								ToastUtils.showTextToast(mContext, getResourcesString(R.string.EnableBluetooth));
								return;
							}

							if (BLE40Service.isConnected && mBle40Service != null) {
								showDialog();
								SEND_TYEP = GET_DEVICE_ID;
								sendData();
							} else {
								SEND_TYEP = GET_DEVICE_ID;
								scanBLE(true);
							}
						} else {
							check(version);
						}
					}
					break;
				case R.id.The_Day_Before:
					Logger.msg(TAG,"back  date");
					// BLE4 bands step calendar directly; classic bands move both counters and
					// rebuild the day from today's offset.
					if(l30apApplication.isBlutootch4())
						getDateByTime(false);
					else{
						datePostion--;
						dataPostion--;
						getDate(datePostion);
					}
					break;

				case R.id.The_Day_After:
					Logger.msg(TAG,"forward date ");
					if(l30apApplication.isBlutootch4())
						getDateByTime(true);
					else{
						datePostion++;
						dataPostion++;
						getDate(datePostion);
					}
					break;
                case R.id.rl_to_office:
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					startActivity(intent);
					break;
				case R.id.iv_calendar:
					DateDialogSelectUtil.showDialog(getActivity(), new DateDialogSelectUtil.OnclickCallBack() {
						
						@Override
						public void ok(String date) {
							// The picker's text goes to getDateByTime(String), which expects
							// yyyyMMdd.
							if (!TextUtils.isEmpty(date)) {

								getDateByTime(date);
								
							}
						}
					});
					break;
				case R.id.rl_update:
					Logger.msg(TAG, "\u70b9\u51fb\u4e86\u66f4\u65b0    ");
					if (mDialogUpdateTip == null) 	mDialogUpdateTip = new DialogTipUtil();
					mDialogUpdateTip.showDialog(getActivity(), true, "V"+L30BandApplication.getInstance().sp.getString("server.firmware.version", "0")+" "+mContext.getString(R.string.Download_now)+"?",
							new DialogTipUtil.OkOrCancel() {
						
						@Override
						public void ok() {
							Logger.msg(TAG, "\u786e\u5b9a---------");
							
							// A firmware file already downloaded is used right away; otherwise the
							// newest version is looked up and downloaded first.
							if (FileUtil.isFileExits(L30BandApplication.getInstance().dataSavePath+"L30Bplus_Update_App.bin")) {
								if (CommentUtil.isHaveMobleType() != -1) {
									if (BLE40Service.isConnected)
										mBle40Service.real_close();
								}
								Bundle bundle = new Bundle();
								bundle.putInt("key", 0);
								MainActivity.toNextFragment(new FirmwareUpdateFragment(), R.id.content_framelayout, bundle);
							
							} else {
								isHaveNewFirmWare(false);
							}
						
							
						}
						
						@Override
						public void cancel() {
							
						}
					});
					break;
				case R.id.steps_bar:
					// Each bar opens its detail page for the shown day, at most once a second
					// across all four bars; the sleep page gets only the date, without a type.
					if (System.currentTimeMillis() - lastClickTime >= 1000) {
						lastClickTime = System.currentTimeMillis();
						Bundle bundle = new Bundle();
						bundle.putString("type","steps");
						bundle.putSerializable("time",calendar);
						MainActivity.toNextFragment(new RecordActivity(),R.id.content_framelayout,bundle);
					}
					break;
				case R.id.distance_bar:
					if (System.currentTimeMillis() - lastClickTime >= 1000) {
						lastClickTime = System.currentTimeMillis();
						Bundle distance = new Bundle();
						distance.putString("type", "distance");
						distance.putSerializable("time", calendar);
						MainActivity.toNextFragment(new RecordActivity(),
								R.id.content_framelayout, distance);
					}
					break;
				case R.id.calories_bar:
					if (System.currentTimeMillis() - lastClickTime >= 1000) {
						lastClickTime = System.currentTimeMillis();
						Bundle calories = new Bundle();
						calories.putString("type", "calories");
						calories.putSerializable("time", calendar);
						MainActivity.toNextFragment(new RecordActivity(),
								R.id.content_framelayout, calories);
					}
					break;
				case R.id.sleep_bar:
					if (System.currentTimeMillis() - lastClickTime >= 1000) {
						lastClickTime = System.currentTimeMillis();
						Bundle sleep = new Bundle();

						sleep.putSerializable("time", calendar);
						MainActivity.toNextFragment(new RecordSleepActivity(),
								R.id.content_framelayout, sleep);
					}
					break;

			}
			}



		}



	}
