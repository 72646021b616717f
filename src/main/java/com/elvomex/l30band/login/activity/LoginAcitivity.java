/*
 * Runs the login screen and then a chain of requests: it checks the email and password fields,
 * posts them, and on success fetches an access token, the user's targets, the user's country and
 * firmware information before opening the main or device-binding screen. The field SEND_TYPE
 * records which request was sent last. onParseDataRun and onAfterUIRun, both callbacks of the base
 * class's exchangeBase, read it to pick the parser and the next step, so only one exchange request
 * can be in flight at a time. User, device and preference state live on the L30BandApplication
 * singleton and its SharedPreferences sp. Every successful path ends in toMain or toDeviceSelect,
 * or in the firmware branch of onAfterUIRun, which sends the ALL_FINISH broadcast.
 */
package com.elvomex.l30band.login.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teltetra.common.exchange.ExchangeBean;
import com.teltetra.common.utils.NetWorkUtils;
import com.teltetra.common.utils.ToastUtils;
import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.activity.DeviceBindSelectActivity;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BLE40Service;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.model.DeviceMsg;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.model.User;
import com.elvomex.l30band.utils.CommentUtil;
import com.elvomex.l30band.utils.GeneralUtils;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAcitivity extends BaseActivity {

	private Button login_btn;
	private Button forgot_btn;
	private TextView title_text;

	// editText
	private EditText email_edit;
	private EditText password;

	/**
	 * The log tag is the runtime class name, so a subclass would log under its own name.
	 */
	private String TAG = getClass().getName();

	/**
	 * These codes are compared only against SEND_TYPE, to tell the four exchange requests apart.
	 */
	private int LOGIN = 1;
	private int ACCESS_TOKEN = 2;
	private int GET_TARGER = 3;
	private int GET_FIRMWARE = 4;

	/**
	 * Each request method assigns this field, and both callbacks read it. A reply is always
	 * handled as the kind of the request made last.
	 */
	private int SEND_TYPE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.log_in);

		// The back area shares one listener class with both buttons, and that class dispatches on
		// the view id.
		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());

		login_btn = (Button) findViewById(R.id.login_btn);
		forgot_btn = (Button) findViewById(R.id.forgot_btn);
		title_text = (TextView) findViewById(R.id.title_text);

		email_edit = (EditText) findViewById(R.id.email_edit);
		password = (EditText) findViewById(R.id.password);

		title_text.setText(getResourcesString(R.string.LOGIN));

		forgot_btn.setOnClickListener(new mOnClickListener());
		login_btn.setOnClickListener(new mOnClickListener());
		// The fields are prefilled from the credentials that a successful login stores further
		// down. With the default "" they start empty on first use.
		String e = L30BandApplication.getInstance().sp.getString("KeyLastLoginUsername","");
		String p = L30BandApplication.getInstance().sp.getString("KeyLastLoginPwd","");
		if(e!=null){
			email_edit.setText(e);
			password.setText(p);
		}
		//start BleService
		if (L30BandApplication.getInstance().isSdkVersionGt18()) {
			Intent intent = new Intent(LoginAcitivity.this, BLE40Service.class);
			startService(intent);
		}
	}
	
	private class mOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				
				// The soft keyboard is hidden before the activity closes, so it does not stay over
				// the previous screen.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);// 强制隐藏键盘
				
				finish();
				break;
			case R.id.forgot_btn:

				startActivity(new Intent(LoginAcitivity.this, ForgotYourPasswordActivity.class));

				break;
			case R.id.login_btn:

				// The checks run in order: network, empty email, empty password, email format,
				// then leading or trailing spaces. The first one that fails shows its toast and
				// stops, and only input that passes all of them reaches loginData.
				if (NetWorkUtils.isNetworkConnected(LoginAcitivity.this)) {

					if (GeneralUtils.isNull(email_edit.getText().toString())) {

						ToastUtils.showTextToast(LoginAcitivity.this,getResourcesString(R.string.InputMailbox));

					} else if (GeneralUtils.isNull(password.getText().toString())) {
						ToastUtils.showTextToast(LoginAcitivity.this,getResourcesString(R.string.InputPassword));
					} else if (!GeneralUtils.isEmail(email_edit.getText().toString())) {
						ToastUtils.showTextToast(LoginAcitivity.this,getResourcesString(R.string.WrongMailFormat));
					} else if (CommentUtil.isHaveSpaceInFistOrLast(email_edit.getText().toString())) {
						ToastUtils.showTextToast(LoginAcitivity.this, getResourcesString(R.string.WrongMailFormat));
					} else {
						// "isshow" is set to "1" here. toDeviceSelect and the no-device branch of
						// the firmware reply reset it to "0".
						L30BandApplication.getInstance().sp.edit().putString("isshow","1").commit();
						loginData();
					}
				} else {
					ToastUtils.showTextToast(LoginAcitivity.this,getResourcesString(R.string.Network_unavailable));
				}

				break;

			}

		}

	}

	/**
	 * 登陆
	 */
	private void loginData(){

		// The dialog shown here stays up through the whole chain until a final or failing branch
		// dismisses it.
		loadingProgressDialog.show();

		ExchangeBean loginBean = new ExchangeBean();
		String url = "http://app.example/sport/api/login?";

		// Uri.encode keeps a '&' or '=' in the input from splitting the form, so a password "a&b"
		// is sent as "a%26b". watchId is sent empty.
		String postContent = "account=" + Uri.encode(email_edit.getText().toString()) + "&password=" + Uri.encode(password.getText().toString()) + "&watchId=";
		// the password is masked in the logged copy
		String logContent = "account=" + email_edit.getText().toString() + "&password=***&watchId=";
		Logger.msg(TAG,logContent);
		loginBean.setUrl(url);
		loginBean.setPostContent(postContent);

		// Login uses request type "3", the token request uses "2", and the target and firmware
		// requests use "1". What each type means is decided inside exchangeBase.
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, loginBean);
		SEND_TYPE = LOGIN;

		Log.i(TAG, "-------------------------登录---------------------");
		Log.i(TAG, url);
		Log.i(TAG, "postContent : " + logContent);
	}

	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);

		System.out.println("--------------------" + result.getCallBackContent());

		try {
			// A reply is parsed only when its content is non-empty. A null reply is answered in
			// onAfterUIRun with the ServerBusy toast.
			if (result.getCallBackContent() != null && !result.getCallBackContent().equals("")) {
				System.out.println("COME ON");

				if (SEND_TYPE == LOGIN) {

					MoreJsonPase.loginData(result);

				} else if (SEND_TYPE == ACCESS_TOKEN) {

					MoreJsonPase.access_token(result);

				} else if (SEND_TYPE == GET_TARGER) {
					MoreJsonPase.queryTarget(result);

				} else if (SEND_TYPE == GET_FIRMWARE) {
					MoreJsonPase.queryFirmware(result);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取access_token
	 */
	private void getAccess_token() {
		Log.e("", "------------------Access_token----------------------");

		ExchangeBean loginBean = new ExchangeBean();
		//调用接口： /appscomm/api/token/{userId}
		String md5 = MathUtils.encode(L30BandApplication.getInstance().user.getUserId()
				+ "YOUR_APP_ID", "MD5");
		
		String applyCode = md5;

		// This string is only logged. The request sends an empty body and carries userId, appId
		// and applyCode in the URL.
		String postContent = "personId=" + L30BandApplication.getInstance().user.getId()
				+ "?appId=YOUR_APP_ID&applyCode=" + applyCode + "?";

		String url = "http://app.example/appscomm/api/token/" +

		L30BandApplication.getInstance().user.getUserId() + "?appId=YOUR_APP_ID&applyCode=" + applyCode;

		loginBean.setUrl(url);
		loginBean.setPostContent("");

		exchangeBase.setRequestType("2");
		exchangeBase.start(this, loginBean);
		SEND_TYPE = ACCESS_TOKEN;

		Log.i(TAG, "-------------------------Access_token---------------------");
		Log.i(TAG, url);
		Log.i(TAG, "postContent : " + postContent);

	}

	/**
	 * 获取目标
	 */
	private void getTarget() {

		Log.e("", "---------------------获取目标---------------");

		ExchangeBean loginBean = new ExchangeBean();
		
		// This URL carries the real token. logUrl and postContent below are masked copies used
		// only for logging.
		String url = "http://app.example/appscomm/api/sport-info/target/"
				+ L30BandApplication.getInstance().user.getUserId() + "?access_token="
				+ L30BandApplication.getInstance().user.getAccess_token();
		// the access token is masked in the logged copies
		String logUrl = "http://app.example/appscomm/api/sport-info/target/"
				+ L30BandApplication.getInstance().user.getUserId() + "?access_token=***";
		String postContent = "access_token=***";

		loginBean.setUrl(url);
		loginBean.setPostContent("");

		exchangeBase.setRequestType("1");
		exchangeBase.start(this, loginBean);
		SEND_TYPE = GET_TARGER;

		Log.i(TAG, "-------------------------获取目标---------------------");
		Log.i(TAG, logUrl);
		Log.i(TAG, "postContent : " + postContent);

	}

	/**
	 * 获取固件
	 */
	private void getFirmware() {
		Log.e("", "---------------------获取固件---------------");

		Log.e(TAG,"=======================1deviceId:" + L30BandApplication.getInstance().deviceMsg.getDeviceId() + "/deviceType1:" + L30BandApplication.getInstance().deviceMsg.getDeviceType());

		if (L30BandApplication.getInstance() != null && L30BandApplication.getInstance().deviceMsg != null
				&& L30BandApplication.getInstance().deviceMsg.getDeviceId() != null
				&& L30BandApplication.getInstance().deviceMsg.getDeviceId().indexOf("30A") != -1) {
		}

		ExchangeBean loginBean = new ExchangeBean();
        // The device name in the query is a fixed value, whatever deviceMsg holds.
        String url = "http://app.example/common/api/get_firmware_info?deviceName=150930B1200000";
        String postContent = "";

        loginBean.setUrl(url);
        loginBean.setPostContent(postContent);

        exchangeBase.setRequestType("1");
        exchangeBase.start(this, loginBean);
		SEND_TYPE = GET_FIRMWARE;

		Log.i(TAG, "-------------------------获取固件---------------------");
		Log.i(TAG, url);
		Log.i(TAG, "postContent : " + postContent);
	}

	/**
	 * Looks up the latest firmware version for the BLE 4.0 path and always ends in toDeviceSelect
	 * or toMain. It must run on the UI thread because it shows a dialog; getUserInfoThread posts
	 * it there.
	 */
	private void isHaveNewFirmWare() {
		showLoadDialog();
		final HttpUtils http = new HttpUtils();
		// The stored device version must be a decimal string, because Float.parseFloat throws on
		// anything else. A stored "1.2" becomes 1.2f, and the %s below prints it as "1.2".
		String string = L30BandApplication.getInstance().getSpDeviceVersion("0.1");
		if (TextUtils.isEmpty(string)) {
			string = "0.1";
		}
		float vountVersion = Float.parseFloat(string);
		// A null or empty device id means no device is bound, so the user goes to binding and no
		// version check is made.
		if (GeneralUtils.isNull(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
			toDeviceSelect();// 连接设备页面
		} else {// 下载更新

				// Server info saved under "keyServerInfo" is copied into deviceMsg. When none is
				// saved, the version check is skipped and the user goes straight to the main
				// screen.
				L30BandApplication.getInstance().deviceMsg.deviceInformation = L30BandApplication.getInstance().sp.getString("keyServerInfo","");
				Logger.msg(4,TAG,"        " + TextUtils.isEmpty(L30BandApplication.getInstance().deviceMsg.deviceInformation));
				if (TextUtils.isEmpty(L30BandApplication.getInstance().deviceMsg.deviceInformation)) {
					toMain();
					return;
				}

			String deviceType = "150930B1200000";
			// The device type is fixed, and only the version varies. With the fallback it sends
			// version=0.1.
			String url = String.format("http://app.example/common/api/check_version?deviceType=%s&version=%s", deviceType, vountVersion);
			Log.i(TAG, "下载固件,即将开始 : " + url);
			Logger.msg("下载固件  即将开始   " + url);
			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					Logger.msg("onLoading");
				}
				
				@Override 
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dismissDialog();
					Logger.msg("" + responseInfo.result);
					String _result = responseInfo.result;
					// An empty body still leads to the main screen, but no server version is
					// stored.
					if (TextUtils.isEmpty(_result)) {
						toMain();
					}else{
						try {
							JSONObject jsonObject = new JSONObject(_result);
							// The reply must hold a "data" object with a "version" string. If it
							// doesn't, a JSONException is thrown, and the catch still opens the
							// main screen without storing anything.
							JSONObject jsonData = jsonObject.getJSONObject("data");
							L30BandApplication.getInstance().sp.edit().putString("server.firmware.version", jsonData.getString("version")).commit();
							toMain();
						} catch (JSONException e) {
							e.printStackTrace();
							toMain();
						}
					}
				}

				@Override
				public void onStart() {
					Logger.msg("onStart");
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A failed request does not block login; it goes to the main screen just as
					// success does.
					Logger.msg("onFailure");
					toMain();
					dismissDialog();
				} 
			});
		}
	}

	/**
	 * Used when no device is bound. It resets "isshow" to "0", opens the binding selection with
	 * arguments 11 and "1", closes the dialog and sends ALL_FINISH, as toMain does.
	 */
	public void toDeviceSelect() {
		// 没绑过设备
		L30BandApplication.getInstance().sp.edit().putString("isshow","0").commit();
		DeviceBindSelectActivity.startActivity(this,11,"1");
		loadingProgressDialog.dismiss();
		sendBroadcast((new Intent(ALL_FINISH)));
	}

	/**
	 * afterUIRun 主UI线程中运行后续功能
	 */
	@Override
	public void onAfterUIRun(ExchangeBean result) {

		// Only whether content exists is logged, not the content itself.
		Log.i(TAG, "onAfterUIRun: result.getCallBackContent()=" + (result.getCallBackContent() != null));

		super.onAfterUIRun(result);
		// 返回的数据为空
		if (result.getCallBackContent() == null) {
			loadingProgressDialog.dismiss();
			ToastUtils.showTextToast(getApplicationContext(), getResourcesString(R.string.ServerBusy));
			return;
		}

		Log.i(TAG, "send_type : " + SEND_TYPE);

		if (SEND_TYPE == LOGIN) {

			@SuppressWarnings("unchecked")
			HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();

			// The login map uses result "0" for success. Any other value ends the chain with the
			// WrongUserName toast.
			if (map.get("result").equals("0")) {

				L30BandApplication.getInstance().user.setId(map.get("id"));
				// Only the part before the first space is kept, so "1990-01-01 00:00:00" becomes
				// "1990-01-01".
				String[] birthDate = map.get("birthDate").split(" ");
				L30BandApplication.getInstance().user.setBirthday(birthDate[0]);
				L30BandApplication.getInstance().user.setEmail(map.get("mail"));
				L30BandApplication.getInstance().user.setGendar(map.get("gender"));
				try { // height 是浮点型数据
                    // The server sends height as a decimal, and it is cut to an int, so "175.8"
                    // becomes "175". A non-numeric value keeps the previous height.
                    L30BandApplication.getInstance().user.setHeight("" + (int) Double.parseDouble(map.get("height")));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                L30BandApplication.getInstance().user.setUserId(map.get("userId"));
				L30BandApplication.getInstance().user.setLast_syn_time(map.get("registerTime"));
				L30BandApplication.getInstance().user.setName(map.get("nickName"));
				L30BandApplication.getInstance().user.setWeight(map.get("weight"));
				L30BandApplication.getInstance().user.setHeight_unit(map.get("lengthUnit"));
				L30BandApplication.getInstance().user.setWeight_unit(map.get("weightUnit"));
				L30BandApplication.getInstance().user.setPassWord(password.getText().toString());
				L30BandApplication.getInstance().user.imageUrl = map.get("imgUrl");

				L30BandApplication.getInstance().deviceMsg.setDeviceId(map.get("watchId"));

				// 重新登录
				L30BandApplication.getInstance().sp.edit().putInt("logout_key", 0).commit();

				Logger.msg(TAG, "   " + L30BandApplication.getInstance().user.imageUrl + "  " + map.get("imgUrl"));

				String deviceName = L30BandApplication.getInstance().deviceMsg.getDeviceId();
				if (deviceName != null) {
					// isL30B is false when the device id contains "L30B" and true otherwise. So
					// "L30B0001" gives false and goes through the SDK check below.
					boolean isL30B = deviceName.contains("L30B") ? false : true;
					if(!isL30B){// L30B 系列最低要求
						// When the SDK check fails for such a device, the user and device objects
						// are replaced with empty ones, the welcome screen opens and this activity
						// finishes. No token request is made.
						if(!L30BandApplication.getInstance().isSdkVersionGt18()){
							ToastUtils.showTextToast(this,"抱歉！该机型版本过低，不支持30B+");
							startActivity(new Intent(this, WelcomehomeActivity.class));
							L30BandApplication.getInstance().user = new User();
							L30BandApplication.getInstance().deviceMsg = new DeviceMsg();
							finish();
							return;
						}
					}
					L30BandApplication.getInstance().sp.edit() .putBoolean("isl30b",isL30B).commit();
				}
				// 删除闹钟
				SQLService.deleteAllReminder(L30BandApplication.getInstance().user.getUserId());
				String email = L30BandApplication.getInstance().sp.getString("KeyLastLoginUsername","");
				if (!email.equals(email_edit.getText().toString())) {
					Logger.msg(4,TAG," ______________________:  清理本地固件版本信息 ");
					L30BandApplication.getInstance().clearSpDeviceVersion();
					L30BandApplication.getInstance().sp.edit().putString("keybindmacaddress",null).commit();
					L30BandApplication.getInstance().sp.edit().putInt("battery",0).commit();
				}
				// 重置(加载Address)
				L30BandApplication.getInstance().macDeviceAddress = L30BandApplication.getInstance().sp.getString("keybindmacaddress",null);

				L30BandApplication.getInstance().sp.edit().putString("KeyLastLoginUsername",email_edit.getText().toString()).commit();
				L30BandApplication.getInstance().sp.edit().putString("KeyLastLoginPwd",password.getText().toString()).commit();

				// The typed password is added to the map so that both saveInfoToSP calls store it
				// along with the server fields.
				map.put("password", password.getText().toString());

				L30BandApplication.getInstance().saveInfoToSP(1, map); // 保存登录信息

				L30BandApplication.getInstance().saveInfoToSP(4, map); // 保存登录信息
				
				getAccess_token();
				
			} else {
				loadingProgressDialog.dismiss();
				ToastUtils.showTextToast(this, getResourcesString(R.string.WrongUserName));

			}

		} else if (SEND_TYPE == ACCESS_TOKEN) {

			@SuppressWarnings("unchecked")
			HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();

			// The token is set on the user before getTarget runs, because getTarget builds its URL
			// from user.getAccess_token(). On failure, the server's message is shown.
			if (map.get("result").equals("0")) {
				L30BandApplication.getInstance().saveInfoToSP(2, map); // 保存登录信息
				L30BandApplication.getInstance().user.setAccess_token(map.get("access_token"));
				getTarget();

			} else {
				loadingProgressDialog.dismiss();
				ToastUtils.showTextToast(this, map.get("message"));

			}

		} else if (SEND_TYPE == GET_TARGER) {
			// The target reply is parsed into an Object[] that holds the result map at index 0 and
			// a Target, or null, at index 1.
			Object[] mTargets = (Object[]) result.getParseBeanClass();

			@SuppressWarnings("unchecked")
			HashMap<String, String> map = (HashMap<String, String>) mTargets[0];

			if (map.get("result").equals("0")) {
					// With no stored target, these defaults are saved instead: 7000 steps,
					// distance 5, 350 calories, 60 active minutes and sleep 8.
					if ((Target) mTargets[1] != null) {
						L30BandApplication.getInstance().saveInfoToSP(3, (Target) mTargets[1]);
						Target.setTarget((Target)mTargets[1]);
					} else {
						//默认值
						Target.Instance().setStep_target("7000");
						Target.Instance().setDistance_target("5");
						Target.Instance().setCalories_target("350");
						Target.Instance().setActive_minutes_target("60");
						Target.Instance().setSleep_target("8");
						L30BandApplication.getInstance().saveInfoToSP(3, Target.Instance());
					}
				Logger.msg(4,TAG, L30BandApplication.getInstance().isBlutootch4() + " ishve");
				Logger.msg(4,TAG, L30BandApplication.getInstance().isBlutootch4() + " ishve");
				// User info is fetched with a blocking HttpURLConnection, so it runs on a new
				// thread rather than on the UI thread.
				new Thread(getUserInfoThread).start();
			} else {
				loadingProgressDialog.dismiss();
				Log.e(TAG, "---------------271---------------");
					ToastUtils.showTextToast(this, getResourcesString(R.string.Failed));
			}
		} else if (SEND_TYPE == GET_FIRMWARE) {

			@SuppressWarnings("unchecked")
			HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();

			// On success the server firmware version is stored, and the user goes to binding when
			// no device id is known, otherwise to MainActivity.
			if (map.get("result").equals("0")) {

				Log.i(TAG, "---固件版本 : " + map.get("version"));
				L30BandApplication.getInstance().sp.edit().putString("server.firmware.version", map.get("version")).commit();
				if (GeneralUtils.isNull(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {// 没绑过设备
					L30BandApplication.getInstance().sp.edit().putString("isshow","0").commit();
					DeviceBindSelectActivity.startActivity(this,11,"1");
				} else {
					startActivity(new Intent(this, MainActivity.class));
				}

				loadingProgressDialog.dismiss();
				sendBroadcast((new Intent(ALL_FINISH)));

			} else {
				loadingProgressDialog.dismiss();
				Log.e(TAG, "----------------291-------------------");

					ToastUtils.showTextToast(this, getResourcesString(R.string.Failed));
			}
		}

	}
	/**
	 * Opens the main screen, closes the dialog and sends ALL_FINISH. The firmware-check paths and
	 * the JSON branches of isHaveNewFirmWare end here.
	 */
	public void toMain(){
		startActivity(new Intent(this, MainActivity.class));
		loadingProgressDialog.dismiss();
		sendBroadcast((new Intent(ALL_FINISH)));
	}
	
	/**
	 * Runs off the UI thread. It fetches the user's country and then starts the firmware step:
	 * isHaveNewFirmWare on the UI thread for Bluetooth 4.0, or getFirmware directly from this
	 * thread otherwise.
	 */
	Runnable getUserInfoThread = new Runnable() {

		@Override
		public void run() {

			String url = "http://app.example/sport/api/get_user_info"
					+ "?registerId=" + L30BandApplication.getInstance().user.getId()
					+ "&userId=" + L30BandApplication.getInstance().user.getUserId();

			Log.i(TAG, "----------------个人信息:国家-----------------------");
			Log.i(TAG, "url : " + url);

			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("GET");
				// The connect timeout is 2000 ms. A timeout throws and lands in the catch below,
				// which shows Failed.
				conn.setConnectTimeout(2000);

				int code = conn.getResponseCode();
				Log.i(TAG, "code : " + code);

				// Only HTTP 200 goes on. Any other code closes the dialog and shows Failed.
				if (code == 200) {
					InputStream is = conn.getInputStream();

					String str = CommentUtil.readFromStream(is);

					Log.i(TAG, "str : " + str);

					JSONObject jsonObject = new JSONObject(str);

					String code1 = jsonObject.getString("data");

					String countryId = new JSONObject(code1).getString("countryId");
					// countryId must be an integer string, so "86" is stored as 86. A non-numeric
					// value throws, and the catch reports Failed.
					L30BandApplication.getInstance().sp.edit().putInt("country", Integer.valueOf(countryId)).commit();

					Log.i(TAG, "countryId : " + countryId);
					// 如果蓝牙模式为4.0需要获取最新固件版本
					if(L30BandApplication.getInstance().isBlutootch4()){
						// The call is posted to the UI thread because isHaveNewFirmWare shows a
						// dialog and may start activities.
						runOnUiThread(new Runnable() { // it shows the loading dialog
							@Override
							public void run() {
								isHaveNewFirmWare();
							}
						});
					}else{
						getFirmware();
					}
				}else{
					loadingProgressDialog.dismiss();

					ToastUtils.showTextToast(LoginAcitivity.this, getResourcesString(R.string.Failed));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Errors from the network, JSON or number parsing reach here, and the dialog and
				// toast are handled on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingProgressDialog.dismiss();
						ToastUtils.showTextToast(LoginAcitivity.this, getResourcesString(R.string.Failed));
					}
				});
			}

		}
	};
}
