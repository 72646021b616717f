/*
 * Runs the profile screen where the signed-in user edits name, gender, birthday, height, weight,
 * country and avatar, holding the edits in string fields until Save. Save needs Bluetooth on, a
 * non-empty name and a network, then posts the profile as URL-encoded JSON. onParseDataRun and
 * onAfterUIRun handle the reply and copy the fields into the shared application user. When the
 * height unit has changed, the new unit is also written to the band: through mBle40Service on 4.0
 * devices, or on the classic link through SendProfileThread, whose retries BlueBroadcastReceiver
 * stops when a reply arrives. The avatar goes from a permission check through a picker dialog,
 * camera or gallery, and a crop to a Base64 upload, with activity results arriving through
 * MyOnfragmentListener.
 */
package com.elvomex.l30band.settings.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.teltetra.common.exchange.ExchangeBean;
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
import com.elvomex.l30band.exchange.AppModel;
import com.elvomex.l30band.exchange.ErrorResp;
import com.elvomex.l30band.exchange.ResultListener;
import com.elvomex.l30band.exchange.reqresp.HeaderUploadResp;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.model.LoginBean;
import com.elvomex.l30band.model.UserSet;
import com.elvomex.l30band.utils.DimensionUtil;
import com.elvomex.l30band.utils.GeneralUtils;
import com.elvomex.l30band.utils.ImageCache;
import com.elvomex.l30band.utils.JacksonUtils;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l30band.utils.dialog.DialogAttrSettingUtil;
import com.elvomex.l30band.view.utils.CircularImage;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Although named as an activity, this is a fragment that MainActivity pushes and pops on its
 * fragment stack.
 */
public class SettingsMyProfileActivity extends BleBaseFragment {
	private static final String TAG = SettingsMyProfileActivity.class.getSimpleName();
	private View view;
	private Button save_btn;
	private RadioGroup radiogroup;
	private RadioButton radiobutton_male;
	private RadioButton radiobutton_female;
	private LinearLayout change_password_layout;
	private LinearLayout username_layout;
	private EditText username_text;
	private TextView birthday_text;
	private TextView height_text;
	private TextView weight_text;
	/**
	 * Imperial height labels for the height wheel, filled in onCreateView as five feet values of
	 * twelve inches each. They run from 3'0" at index 0 to 7'11" at index 59, so index = (feet -
	 * 3) * 12 + inches; 5'7" sits at 31.
	 */
	private String[] small = new String[60];
	private RelativeLayout bg_rl;
	private TextView email_text;
	
	private TextView title_text;
	private LoginBean loginBean;
	private JacksonUtils jacksonUtils;
	/**
	 * Pending edits are held as strings until Save. BIRTHDAY is year-month-day. HEIGHT is in cm,
	 * or in whole inches when height_unit is "1". WEIGHT is whole.tenth in kg, or in lbs when
	 * weight_unit is "1". SEX is "0" for male and "1" for female.
	 */
	private String BIRTHDAY;
	private String HEIGHT;
	private String height_unit;
	private String WEIGHT;
	private String weight_unit;
	private String SEX;

	private TextView gender_text;
	/**
	 * Birthday dialog state: value is the selected month index (0 = first month) and value1 is the
	 * year wheel index, an offset from 1900. Both feed the days-in-month calculation.
	 */
	private int value = 0;
	private int value1 = 0;
	
	/**
	 * Replaced with a new receiver in every onResume and unregistered in onPause.
	 */
	private BlueBroadcastReceiver broadcast;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private boolean isShouldSendDataToDevice = false;
	/**
	 * The current classic-link retry thread; sendData, onPause and incoming data stop it through
	 * its isStop flag.
	 */
	private SendProfileThread mThread;
	private LinearLayout change_country_layout;
	/**
	 * Country names. The index saved under "country" in preferences picks the label and is also
	 * sent as the country code.
	 */
	private String[] countries;
	private TextView country_text;
	/**
	 * Language group chosen by getCurSystemLang; it decides the order in which the birthday is
	 * displayed.
	 */
	private String currentLang = "";
	
	/**
	 * Maps the locale language to a date-order group. zh, tw and ja all give "zh" (year month
	 * day), en gives "en" (month day year), and any other code is kept as is, which the birthday
	 * code treats as day month year.
	 */
	public void getCurSystemLang(){
		Locale locale = getResources().getConfiguration().locale; 
		String language = locale.getLanguage(); 
	    currentLang = "";
		if(language.endsWith("zh")||language.endsWith("tw")||language.endsWith("ja")){
			currentLang = "zh";
		} else if(language.endsWith("en")){
			currentLang = "en";
		} else {
			currentLang = language;
		}
	}
	
	/**
	 * 拍照
	 */
	private final static int CAMERA_REQUEST = 100;
	/**
	 * 从相册选择
	 */
	private final static int PIC_TEAM = 101;
	/** 上传头像剪切请求码 */
	private static final int CROP_REQUEST_CODE = 1305;
	/**
	 * Avatar source dialog, built on first use and reused afterwards.
	 */
	private Dialog mDialogHeader;
	/** 上传的头像 */
	private CircularImage mIvHead;
	/**
	 * Side length in pixels requested from the crop activity, used for both width and height.
	 */
	private final int crop = 96;

	public SettingsMyProfileActivity() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setFragmentListener(new MyOnfragmentListener());
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		// This fragment's manager is stored in MainActivity's fragment stack entry at index 3, so
		// navigation from this screen goes through it.
		MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached across calls, so the setup below runs only on first
		// inflation.
		if (view == null) {
			view = inflater.inflate(R.layout.setting_myprofile, null);
			// index advances independently of i, so writing stops once small is full. With 12
			// inches per foot, only the first five outer passes write anything.
			int index = 0;
			for (int i = 0; i < small.length; i++) {
				String str = (i + 3) + "'";
				for (int j = 0; j < 12; j++) {
					if (index < small.length)
						small[index] = str + j + "\"";
					index++;
				}
			}

			view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
			// Kept in a field because the avatar image shares this listener.
			monClickListener = new mOnClickListener();
			mIvHead = (CircularImage) view.findViewById(R.id.iv_head);
			mIvHead.setOnClickListener(monClickListener);
			
			save_btn = (Button) view.findViewById(R.id.save_btn);
			bg_rl = (RelativeLayout) view.findViewById(R.id.bg_rl);
			bg_rl.setOnClickListener(new mOnClickListener());
			change_password_layout = (LinearLayout) view.findViewById(R.id.change_password_layout);
			username_text = (EditText) view.findViewById(R.id.username_text);
			birthday_text = (TextView) view.findViewById(R.id.birthday_text);
			height_text = (TextView) view.findViewById(R.id.height_text);
			weight_text = (TextView) view.findViewById(R.id.weight_text);
			change_country_layout = (LinearLayout) view.findViewById(R.id.change_country_layout);
			change_country_layout.setOnClickListener(new mOnClickListener());
			country_text = (TextView) view.findViewById(R.id.country_text);
			
			change_password_layout.setOnClickListener(new mOnClickListener());
			radiogroup = (RadioGroup) view.findViewById(R.id.radiogroup);
			radiobutton_male = (RadioButton) view.findViewById(R.id.radiobutton_male);
			radiobutton_female = (RadioButton) view.findViewById(R.id.radiobutton_female);

			// Keeps SEX in step with the checked button; the setChecked calls in userData also
			// pass through here.
			radiogroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							switch (checkedId) {
							case R.id.radiobutton_male:
								SEX = "0";
								radiobutton_male.setChecked(true);
								radiobutton_female.setChecked(false);
								break;
							case R.id.radiobutton_female:
								SEX = "1";
								radiobutton_female.setChecked(true);
								radiobutton_male.setChecked(false);
								break;
							}
						}
					});
			save_btn.setOnClickListener(new mOnClickListener());
			username_text.setOnClickListener(new mOnClickListener());
			birthday_text.setOnClickListener(new mOnClickListener());
			height_text.setOnClickListener(new mOnClickListener());
			weight_text.setOnClickListener(new mOnClickListener());
			
			countries = getResources().getStringArray(R.array.countries);

			// The name field turns the accent color while focused and black when it loses focus.
			username_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						username_text.setTextColor(0xfff1613f);
					} else {
						username_text.setTextColor(0xff000000);
					}
				}
			});
			
			// Must run before userData, which formats the birthday according to currentLang.
			getCurSystemLang();
			
			loginBean = new LoginBean();
			jacksonUtils = JacksonUtils.shareJacksonUtils();
			// Pending values start from the application user, so fields left untouched are saved
			// unchanged.
			HEIGHT = L30BandApplication.getInstance().user.getHeight();
			height_unit = L30BandApplication.getInstance().user.getHeight_unit();
			WEIGHT = L30BandApplication.getInstance().user.getWeight();
			weight_unit = L30BandApplication.getInstance().user.getWeight_unit();
			SEX= L30BandApplication.getInstance().user.getGendar();

			userData();
		} else {
			// A reused view may still be attached to the container of an earlier transaction.
			// Removing it lets the framework attach it again, since a view that already has a
			// parent cannot be added a second time.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);

		}
		// The avatar is shown only for 4.0 devices. The stored image name is appended to the
		// server image path unless it is empty or the literal text "null".
		if (L30BandApplication.getInstance().isBlutootch4()) {
			mIvHead.setVisibility(View.VISIBLE);
			String path = L30BandApplication.getInstance().user.imageUrl;
			Logger.msg(TAG, "_____________________: " + path);
			if (!TextUtils.isEmpty(path) && !"null".equals(path)) {
				BitmapUtils bitmapUtils = new BitmapUtils(mContext);
				bitmapUtils.display(mIvHead,
						"http://app-server.example/sportimg/user/" + path);
			}
		} else {
			mIvHead.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * 用户数据展示
	 */
	private void userData() {
		// Fills the widgets from the application user. A NumberFormatException or a missing
		// resource stops filling partway, leaving the later fields as laid out.
		try {
			username_text.setText(L30BandApplication.getInstance().user.getName());

			if (!GeneralUtils.isNull(L30BandApplication.getInstance().user.getBirthday())) {
				// The birthday is read as a date and a time separated by a space. For "1990-05-12
				// 00:00:00", data is [1990, 05, 12] and month name index 4 is used. The default
				// order gives "12 <month> 1990", zh gives "1990 <month> 12" and en gives "<month>
				// 12 1990".
				String data[] = L30BandApplication.getInstance().user
						.getBirthday().split(" ")[0].split("-");

				String text = data[2]
						+ " "
						+ getResources().getStringArray(R.array.month)[Integer
								.parseInt(data[1]) - 1] + " "
						+ data[0];
				// BIRTHDAY keeps the full stored string, including any time part.
				BIRTHDAY = L30BandApplication.getInstance().user.getBirthday();
				if(currentLang.equals("zh")){
					text = data[0]
							+ " "
							+ getResources().getStringArray(R.array.month)[Integer
									.parseInt(data[1]) - 1] + " "
							+ data[2];
				} else if(currentLang.equals("en")){
					text = getResources().getStringArray(R.array.month)[Integer
									.parseInt(data[1]) - 1] + " "
									+ data[2] + " " 
									+data[0];
				}
				birthday_text.setText(text);
			}

			// Any gender value other than "0" is shown as female.
			if (L30BandApplication.getInstance().user.getGendar().equals("0")) {
				radiobutton_male.setChecked(true);
			} else {
				radiobutton_female.setChecked(true);
			}
			// Unit "1" means the height is stored in inches and shown converted to feet and
			// inches; otherwise it is shown as cm.
			if (L30BandApplication.getInstance().user.getHeight_unit()
					.equals("1")) {
				height_text.setText(MathUtils.inToFt(Integer
						.parseInt(L30BandApplication.getInstance().user.getHeight()))
						+ " ft in");
			} else {
				height_text.setText(L30BandApplication.getInstance().user
						.getHeight() + " cm");
			}

			if (L30BandApplication.getInstance().user.getWeight_unit().equals("1")) {
				weight_text.setText(L30BandApplication.getInstance().user.getWeight()
						+ " lbs");
			} else {
				weight_text.setText(L30BandApplication.getInstance().user.getWeight()
						+ " kg");
			}
			SEX= L30BandApplication.getInstance().user.getGendar();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * 相机权限申请
     */
    private void requestPermission() {
        // Camera permission is required before the picker dialog. If it is already granted the
        // dialog opens at once; otherwise the grant result comes back with request code 1.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {// 申请CAMERA权限
            ActivityCompat.requestPermissions(getActivity(),
            		new String[]{Manifest.permission.CAMERA},
                    1);
        } else {
            showDialogHeader();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("TAG", "requestcode=" + requestCode);
        // Only the first result is checked because a single permission was requested.
        if (grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showDialogHeader();
        } else {
            Log.e("TAG", "没有权限!");
        }
    }
	
	/**
	 * 发送个人信息到设备
	 */
		private void sendProfile() {
			// Classic-link counterpart of setUseToDevice. The time-format write also carries the
			// height unit, and the date and time formats come from the user's saved settings, or 1
			// each when none exist. SendProfileThread calls it repeatedly for type 2.
			UserSet us = SQLService.queryUserSet(L30BandApplication.getInstance().user
					.getUserId());
			int date = 1;
			int time = 1;
			if (us != null) {
				date = us.getDate_format();
				time = us.getTime_format();
			}

			try {
				// A height_unit that is not a number skips the write; the exception is only
				// printed.
				Logger.msg(TAG, " Integer.parseInt(height_unit)  ： " + Integer.parseInt(height_unit));
				WriteData.writeTimeFormat(time, date,
						Integer.parseInt(height_unit));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

	private void sendData(int type) {
		// Only one retry thread runs at a time, because the previous one is flagged to stop before
		// a new one starts. Type 1 asks the device for its type and type 2 sends the profile.
		if (mThread != null)
			mThread.isStop = true;
		mThread = new SendProfileThread();
		mThread.type = type;
		mThread.start();
	}

	private void setUserInfo() {
		// The progress dialog stays up until the server reply or the device exchange dismisses it.
		showDialog();
		loginBean.setUserId(L30BandApplication.getInstance().user.getUserId());
		loginBean.setUserName(username_text.getText().toString());
		loginBean.setBirthDay(BIRTHDAY);
		loginBean.setGender(SEX);
		loginBean.setHeight(HEIGHT);
		loginBean.setHeightUnit(height_unit);
		loginBean.setWeight(WEIGHT);
		loginBean.setWeightUnit(weight_unit);
		// Contact, image and social fields are sent empty on every save.
		loginBean.setNickName("");
		loginBean.setTelphone("");
		loginBean.setEmail("");
		loginBean.setImgUrl("");
		loginBean.setQQ("");
		loginBean.setWeibo("");
		loginBean.setCity("");
		// The country code is the saved list index as text, for example index 12 is sent as "12".
		// It is empty when nothing is saved (-1).
		int position = L30BandApplication.sp.getInt("country", -1);
		if(position != -1){
			loginBean.setCountryCode(position+"");
		} else {
			loginBean.setCountryCode("");
		}
		Log.i(TAG, "---position : " + position + " country : " + (position != -1 ? countries[position] : ""));
		ExchangeBean bean = new ExchangeBean();
		bean.setUrl("http://app-server.example/sport/api/set_user_info?");
		// The whole bean goes as JSON in one form field. It is URL-encoded so that characters such
		// as & or = in the name cannot split the body.
		String postContent = "userInfo=" + Uri.encode(jacksonUtils.parseObj2Json(loginBean));
		bean.setPostContent(postContent);
		// Request type "3" tags this exchange; the reply comes back through onParseDataRun and
		// then onAfterUIRun.
		exchangeBase.setRequestType("3");
		exchangeBase.start(SettingsMyProfileActivity.this, bean);
	}

	private mOnClickListener monClickListener = null;

	/**
	 * Handles taps on the editable rows. Each picker highlights its own row in the accent color
	 * and right-aligns it, and resets the other rows to black and left alignment.
	 */
	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.save_btn:
				// Save needs Bluetooth enabled even before the server is contacted. Only the
				// adapter state is checked, not whether a device is connected.
				if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
					ToastUtils
							.showTextToast(
									mContext,
									mContext.getResources().getString(
											R.string.EnableBluetooth));
					break;
				}
				username_text.setTextColor(0xff000000);
				birthday_text.setTextColor(0xff000000);
				height_text.setTextColor(0xff000000);
				weight_text.setTextColor(0xff000000);
				birthday_text.setGravity(Gravity.LEFT
						| Gravity.CENTER_VERTICAL);
				height_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				weight_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				// An empty name stops the save; a name of only spaces still passes.
				if (username_text.getText().toString().equals("")) {
					ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.InputUsername));
					break;
				}
				if (NetWorkUtils.isNetworkConnected(getActivity())) {
					setUserInfo();
				} else {
					ToastUtils.showTextToast(mContext,
							getResourcesString(R.string.Network_unavailable));
				}
				break;
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;
			case R.id.iv_head:
				requestPermission();
				break;
			case R.id.username_text:
				Log.e("", "111111111111111111111111");
				username_text.setTextColor(0xfff1613f);
				username_text.setEnabled(true);
				username_text.setFocusable(true);
				birthday_text.setTextColor(0xff000000);
				height_text.setTextColor(0xff000000);
				weight_text.setTextColor(0xff000000);

				break;
			case R.id.Username_layout:
				Log.e("", "22222222222222222222222222");
				username_text.setTextColor(0xfff1613f);
				username_text.setEnabled(true);
				username_text.setFocusable(true);
				birthday_text.setTextColor(0xff000000);
				height_text.setTextColor(0xff000000);
				weight_text.setTextColor(0xff000000);

				break;
			case R.id.change_password_layout:

				Log.i(TAG, "点击修改密码...");
				Toast.makeText(getActivity(), "修改密码", Toast.LENGTH_SHORT).show();
				MainActivity.toNextFragment(new ChangePasswordActivity(), R.id.content_framelayout, null);
				break;
			case R.id.height_text:
				height_text.setTextColor(0xfff1613f);
				username_text.setTextColor(0xff000000);
				birthday_text.setTextColor(0xff000000);
				weight_text.setTextColor(0xff000000);
				birthday_text.setGravity(Gravity.LEFT
						| Gravity.CENTER_VERTICAL);
				height_text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				weight_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				// Height picker: a value wheel plus a unit wheel, where unit item 0 is ft in and
				// item 1 is cm.
				final AlertDialog dialog2 = new AlertDialog.Builder(getActivity())
						.create();
				dialog2.show();
				Window window2 = dialog2.getWindow();
				window2.setContentView(R.layout.height_dialog_layout);
				DialogAttrSettingUtil.setDialogShowStyle(window2);
				final WheelView hight = (WheelView) window2
						.findViewById(R.id.hight);
				final WheelView hight_utils = (WheelView) window2
						.findViewById(R.id.hight_utils);
				String hight_units[] = new String[] {
						"ft in", "cm" };
				Button save_height_btn = (Button) window2
						.findViewById(R.id.save_height_btn);
				Button cancle_height_btn = (Button) window2
						.findViewById(R.id.cancle_height_btn);
				// The metric wheel covers 90 to 240 cm, so item = cm - 90; the default item 80 is
				// 170 cm.
				hight.setViewAdapter(new NumericWheelAdapter(getActivity(),
						90, 240));
				hight.setCurrentItem(80);
				ArrayWheelAdapter<String> hight_utils_wa = new ArrayWheelAdapter<String>(
						getActivity(), hight_units);
				hight_utils.setViewAdapter(hight_utils_wa);
				hight_utils.setCurrentItem(1);

				if (HEIGHT != null) {
					// For imperial heights, the displayed label is matched against small, so 5'7"
					// selects item 31. A label that matches nothing leaves the wheel at its
					// default item.
					if (height_unit.equals("1")) {
						hight_utils.setCurrentItem(0);
						String inch = height_text.getText().toString()
								.replace("ft in", "").trim();
						ArrayWheelAdapter<String> utils = new ArrayWheelAdapter<String>(
								getActivity(), small);
						hight.setViewAdapter(utils);
						for (int i = 0; i < small.length; i++) {
							if (inch.equals(small[i])) {
								hight.setCurrentItem(i);
								break;
							}
						}
					} else {
						// For metric heights, the number shown before "cm" minus 90 gives the
						// item, so 170 cm gives 80. Text that cannot be parsed leaves the default.
						try {
							int i = Integer.parseInt(height_text
									.getText()
									.toString()
									.replace("cm", "").trim()) - 90;
							hight.setCurrentItem(i);
							hight_utils.setCurrentItem(1);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}

				}
				// Switching units rebuilds the value wheel and carries the chosen height across.
				// Going to ft in, the cm value goes through cmToFt, is formatted as feet'inches"
				// and looked up in small. Going to cm, the label goes through ftToCm and is mapped
				// back to item cm - 90.
				hight_utils.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						if (newValue == 0) {// cm换成in
							int hightData = 90 + hight.getCurrentItem();
							int toInHight[] = MathUtils.cmToFt(hightData);
							ArrayWheelAdapter<String> utils = new ArrayWheelAdapter<String>(
									getActivity(), small);
							hight.setViewAdapter(utils);
							String inch = toInHight[0] + "'" + toInHight[1]
									+ "\"";
							for (int i = 0; i < small.length; i++) {
								if (inch.equals(small[i])) {
									hight.setCurrentItem(i);
									break;
								}
							}
						} else {// in换成cm
							int cm = MathUtils.ftToCm(small[hight.getCurrentItem()]);
							hight.setViewAdapter(new NumericWheelAdapter(
									getActivity(), 90, 240));
							hight.setCurrentItem(cm - 90);

						}
					}
				});
				// Save stores an imperial height as whole inches with unit "1", or a metric height
				// as cm with unit "0". It also switches a set weight to the matching system, so
				// height and weight units change together.
				save_height_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (hight_utils.getCurrentItem() == 0) {
							HEIGHT = MathUtils.ftToIn(small[hight.getCurrentItem()])
									+ "";
							height_unit = "1";
							height_text.setText(small[hight.getCurrentItem()]
									+ " ft in");

							if (WEIGHT != null
									&& weight_unit.equals("0")) {
								weight_unit = "1";
								// kgTolbs returns a whole part and a tenths digit, joined into the
								// whole.tenth form that the weight dialog parses later.
								int[] weight = MathUtils.kgTolbs(WEIGHT);
								WEIGHT = weight[0] + "." + weight[1];
								weight_text.setText(WEIGHT + " lbs");
							}
						} else {
							HEIGHT = (90 + hight.getCurrentItem()) + "";
							height_unit = "0";
							height_text.setText(HEIGHT + " cm");

							if (WEIGHT != null
									&& weight_unit.equals("1")) {
								weight_unit = "0";
								int[] weight = MathUtils.lbsToKg(WEIGHT);
								WEIGHT = weight[0] + "." + weight[1];
								weight_text.setText(WEIGHT + " kg");
							}
						}
						dialog2.dismiss();
					}
				});
				cancle_height_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog2.dismiss();
					}
				});
				break;
			case R.id.weight_text:
				weight_text.setTextColor(0xfff1613f);
				username_text.setTextColor(0xff000000);
				birthday_text.setTextColor(0xff000000);
				height_text.setTextColor(0xff000000);
				birthday_text.setGravity(Gravity.LEFT
						| Gravity.CENTER_VERTICAL);
				height_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				weight_text.setGravity(Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);
				// Weight picker: a whole-number wheel, a tenths wheel from 0 to 9, and a unit
				// wheel where item 0 is lbs and item 1 is kg.
				final AlertDialog dialog3 = new AlertDialog.Builder(getActivity())
						.create();
				dialog3.show();
				Window window3 = dialog3.getWindow();
				window3.setContentView(R.layout.weight_dialog_layout);
				DialogAttrSettingUtil.setDialogShowStyle(window3);
				final WheelView weight = (WheelView) window3
						.findViewById(R.id.weight);
				final WheelView weight2_wheel = (WheelView) window3
						.findViewById(R.id.weight2_wheel);
				weight2_wheel.setViewAdapter(new NumericWheelAdapter(
						getActivity(), 0, 9));
				final WheelView weight_utils = (WheelView) window3
						.findViewById(R.id.weight_utils);
				// The kg wheel spans 30 to 400, so item = kg - 30; the default item 20 is 50 kg.
				// The lbs variant of this wheel spans 70 to 999, with item = lbs - 70.
				weight.setViewAdapter(new NumericWheelAdapter(getActivity(),
						30, 400));
				weight.setCurrentItem(20);

				Button save_weight_btn = (Button) window3
						.findViewById(R.id.save_weight_btn);
				Button cancle_weight_btn = (Button) window3
						.findViewById(R.id.cancle_weight_btn);
				String weight_units[] = new String[] {
						"lbs", "kg" };
				ArrayWheelAdapter<String> weight_utils_wa = new ArrayWheelAdapter<String>(
						getActivity(), weight_units);
				weight_utils.setViewAdapter(weight_utils_wa);
				weight_utils.setCurrentItem(1);

				// A saved weight is split at its last dot into whole and tenths. For "65.5" kg the
				// whole wheel goes to item 35 and the tenths wheel to 5.
				if (WEIGHT != null) {// 上次设置过
					try {
						if (weight_unit.equals("1")) {// lbs
							String _weight = WEIGHT.replace("lbs", "").trim();
							String whole = _weight.substring(0,
									_weight.lastIndexOf("."));
							String decimal = _weight.substring(_weight
									.lastIndexOf(".") + 1);
							weight.setViewAdapter(new NumericWheelAdapter(
									getActivity(), 70, 999));
							weight.setCurrentItem(Integer.parseInt(whole) - 70);
							weight2_wheel.setCurrentItem(Integer
									.parseInt(decimal));
							weight_utils.setCurrentItem(0);
						} else {// kg
							String _weight = WEIGHT.replace("kg", "").trim();
							String whole = _weight.substring(0,
									_weight.lastIndexOf("."));
							String decimal = _weight.substring(_weight
									.lastIndexOf(".") + 1);
							int i = Integer.parseInt(whole) - 30;
							weight.setCurrentItem(i);
							weight2_wheel.setCurrentItem(Integer
									.parseInt(decimal));
							weight_utils.setCurrentItem(1);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				// Reads the unit wheel's new position and converts the current whole and tenths
				// between kg and lbs, rebuilding the whole-number wheel for the new range. For
				// example, kg item 20 with tenths 0 becomes "50.0" for kgTolbs, and the whole part
				// it returns minus 70 becomes the new item.
				weight_utils.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						if (weight_utils.getCurrentItem() == 0) {// 从kg变成lbs
							int first = 30 + weight.getCurrentItem();
							int decimal = weight2_wheel.getCurrentItem();
							String Weight = first + "." + decimal;
							int[] LBS = MathUtils.kgTolbs(Weight);
							weight.setViewAdapter(new NumericWheelAdapter(
									getActivity(), 70, 999));
							weight.setCurrentItem(LBS[0] - 70);
							weight2_wheel.setCurrentItem(LBS[1]);
						} else {// 从lbs变成kg
							int first = 70 + weight.getCurrentItem();
							int decimal = weight2_wheel.getCurrentItem();
							String Weight = first + "." + decimal;
							int[] KG = MathUtils.lbsToKg(Weight);
							weight.setViewAdapter(new NumericWheelAdapter(
									getActivity(), 30, 400));
							weight.setCurrentItem(KG[0] - 30);
							weight2_wheel.setCurrentItem(KG[1]);
						}

					}
				});

				// Save writes WEIGHT as whole.tenth from the wheels, plus the unit code. It then
				// moves a set height into the same system, cm to inches for lbs or inches to cm
				// for kg, and updates the height label to match.
				save_weight_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (weight_utils.getCurrentItem() == 0) {// lbs
							WEIGHT = (weight.getCurrentItem() + 70) + "."
									+ weight2_wheel.getCurrentItem();
							weight_unit = "1";
							weight_text.setText(WEIGHT + " lbs");
							if (HEIGHT != null) {
								try {
									if (height_unit.equals("0")) {// cm换成in
										height_unit = "1";
										// The label shows feet and inches from cmToFt, while
										// HEIGHT itself becomes total inches from cmToIn.
										int i[] = MathUtils.cmToFt(Integer
												.parseInt(HEIGHT));
										String _weight = i[0] + "'" + i[1]
												+ "\"";
										height_text.setText(_weight
												+ " ft in");
										HEIGHT = MathUtils.cmToIn(Integer
												.parseInt(HEIGHT))
												+ "";
										Logger.msg(TAG, "   " + HEIGHT);
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						} else {// kg
							WEIGHT = (weight.getCurrentItem() + 30) + "."
									+ weight2_wheel.getCurrentItem();
							weight_unit = "0";
							weight_text.setText(WEIGHT + " kg");
							if (HEIGHT != null) {
								try {
									if (height_unit.equals("1")) {// in换成cm
										height_unit = "0";
										HEIGHT = MathUtils.inToCm(Integer
												.parseInt(HEIGHT))
												+ "";
										height_text.setText(HEIGHT + " cm");
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}
						dialog3.dismiss();
					}
				});
				cancle_weight_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog3.dismiss();
					}
				});

				break;
			case R.id.birthday_text:
				birthday_text.setTextColor(0xfff1613f);
				username_text.setTextColor(0xff000000);
				height_text.setTextColor(0xff000000);
				weight_text.setTextColor(0xff000000);
				birthday_text.setGravity(Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);
				height_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				weight_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				// Birthday picker with day, month and year wheels; the range of the day wheel
				// follows the selected month and year.
				final AlertDialog dialog = new AlertDialog.Builder(getActivity())
						.create();
				dialog.show();
				Window window = dialog.getWindow();
				window.setContentView(R.layout.birthday_dialog_layout);
				DialogAttrSettingUtil.setDialogShowStyle(window);
				final WheelView birthday_day = (WheelView) window
						.findViewById(R.id.birthday_day);
				final WheelView birthday_mouth = (WheelView) window
						.findViewById(R.id.birthday_mouth);
				final WheelView birthday_year = (WheelView) window
						.findViewById(R.id.birthday_year);
				Button save_birthday_btn = (Button) window
						.findViewById(R.id.save_birthday_btn);
				Button cancle_birthday_btn = (Button) window
						.findViewById(R.id.cancle_birthday_btn);
				// Recomputes the day count for month value in year value1 + 1900; for example,
				// value1 100 and value 1 give February 2000 with 29 days. A selected day past the
				// new last day is pulled back to it.
				birthday_mouth.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						value = newValue;
						Calendar ca = Calendar.getInstance();// 获取当前日期
						ca.set(Calendar.YEAR, value1+1900); // 年
						ca.set(Calendar.MONTH, value); //月
						// 获取指定日期的一个月最大的天数
						
						birthday_day.setViewAdapter(new NumericWheelAdapter(
								getActivity(), 1, ca
										.getActualMaximum(Calendar.DAY_OF_MONTH)));
						Log.e("", "value1+1900==" + (value1+1900) + "    value===" + value + "   ca.getMaximum(Calendar.DAY_OF_MONTH)==" + ca.getMaximum(Calendar.DAY_OF_MONTH));
						Log.e("", "birthday_day.getCurrentItem()==" + birthday_day.getCurrentItem());
						if (birthday_day.getCurrentItem() >= ca.getActualMaximum(Calendar.DAY_OF_MONTH)) {
							birthday_day
									.setCurrentItem(ca
											.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
						}
					}
				});

				// Does the same day-count update when the year changes, which matters for February
				// in leap years. Here the selected day is not pulled back.
				birthday_year.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						value1 = newValue;
						Calendar ca = Calendar.getInstance();// 获取当前日期
						ca.set(Calendar.YEAR, value1+1900); // 年
						ca.set(Calendar.MONTH, value); //月
						// 获取指定日期的一个月最大的天数
						ca.getMaximum(Calendar.DAY_OF_MONTH);
						birthday_day.setViewAdapter(new NumericWheelAdapter(
								getActivity(), 1, ca
										.getActualMaximum(Calendar.DAY_OF_MONTH)));
					}
				});

				// The default day item 14 is the 15th.
				birthday_day.setCurrentItem(14);
				final String mouth[] = getResources().getStringArray(
						R.array.month);
				// Month names get the 月 suffix only when the locale language is exactly zh,
				// regardless of currentLang.
				if (mContext.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
					for (int i = 0; i < mouth.length; i++)
						mouth[i] += "月";
				}
				ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(
						getActivity(), mouth);
				birthday_mouth.setViewAdapter(arrayWheelAdapter);

				Calendar c = Calendar.getInstance();
				int curYear = c.get(Calendar.YEAR);
				// The year wheel runs from 1900 to the current year, so item = year - 1900.
				birthday_year.setViewAdapter(new NumericWheelAdapter(
						getActivity(), 1900, curYear));

				// Without a saved birthday the wheels start at today's date. Otherwise the
				// year-month-day parts are parsed, so 1990-5-12 gives items 90, 4 and 11.
				if (BIRTHDAY == null) {
					birthday_year.setCurrentItem(curYear - 1900);
					int month = c.get(Calendar.MONTH);
					birthday_mouth.setCurrentItem(month);
					birthday_day.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
				} else {
					String[] date = BIRTHDAY.split("-");
					try {
						int year = Integer.parseInt(date[0]);
						int mo = Integer.parseInt(date[1]);
						int da = Integer.parseInt(date[2]);
						birthday_year.setCurrentItem(year - 1900);
						birthday_mouth.setCurrentItem(mo - 1);
						birthday_day.setCurrentItem(da - 1);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				save_birthday_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The display order matches userData: zh shows year, month number and day;
						// en shows month name, day and year; other languages show day, month name
						// and year.
						if (currentLang.equals("zh")) {
							String mouths = "" + (birthday_mouth.getCurrentItem() + 1);
							birthday_text.setText(birthday_year.getCurrentItem() + 1900
									+ " " + mouths + " "
									+ (birthday_day.getCurrentItem() + 1));
						} else if(currentLang.equals("en")){
							String mouths = mouth[birthday_mouth.getCurrentItem()];
							birthday_text.setText(mouths + " "
									+ (birthday_day.getCurrentItem() + 1)
									+ " " + (birthday_year.getCurrentItem() + 1900));
						} else {
							String mouths = mouth[birthday_mouth.getCurrentItem()];
							birthday_text.setText(birthday_day.getCurrentItem() + 1
									+ " " + mouths + " "
									+ (birthday_year.getCurrentItem() + 1900));
						}
						// The stored form is year-month-day without zero padding, e.g. 1990-5-12,
						// which this dialog parses the next time it opens.
						BIRTHDAY = (birthday_year.getCurrentItem() + 1900) + "-"
								+ (birthday_mouth.getCurrentItem() + 1)
								+ "-" + (birthday_day.getCurrentItem() + 1);
						dialog.dismiss();
					}
				});
				cancle_birthday_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				break;
			case R.id.change_country_layout:
				MainActivity.toNextFragment(new CountryActivity(), R.id.content_framelayout, null);
				break;
			}
		}
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume()...");
		super.onResume();

		// A 4.0 band is reached through the bound service, so only the country broadcast is
		// registered. The classic link reports through broadcasts, so all of its actions are
		// registered along with the country change.
		if (L30BandApplication.getInstance().isBlutootch4()) {
			bindLeService();
			initChangeCountryBroadcastReceiver();
		} else {
			initBroadcastReceiver();
		}
		// The country label is refreshed from the saved index on every resume, which covers
		// returning from the country list.
		int position = L30BandApplication.sp.getInt("country", -1);
		Log.i(TAG, "postion : " + position);
		if(position != -1){
			country_text.setText(countries[position]);
		} else {
			country_text.setText("");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the retry thread so that no device writes continue while the screen is paused.
		if (mThread != null)
			mThread.isStop = true;

		if (L30BandApplication.getInstance().isBlutootch4()) {
			unbindService();
			getActivity().unregisterReceiver(broadcast);
		} else {
			getActivity().unregisterReceiver(broadcast);
		}
	}
	
	private void initChangeCountryBroadcastReceiver(){
		Log.i(TAG, "---------------注册广播，以监听选择国家");
			broadcast = new BlueBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("change_country");
			getActivity().registerReceiver(broadcast, filter);
	}

	private void initBroadcastReceiver() {
		Log.w("", "------------注册广播-----------");
			broadcast = new BlueBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothUtils.BLUETOOTH_CONNECT);
			filter.addAction(BluetoothUtils.BLUETOOTH_DATA);
			filter.addAction(BluetoothUtils.BLUETOOTH_DISCONECT);
			filter.addAction(BluetoothUtils.BLUETOOTH_ERROW);
			filter.addAction(BluetoothUtils.BLUETOOTH_STARTCONNECT);
			filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_ERROW);
			filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_OK);
			filter.addAction("change_country");
			getActivity().registerReceiver(broadcast, filter);
	}

	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("========="+result.getCallBackContent());
		// Parses a non-null reply body into the map that onAfterUIRun reads; a null body is left
		// for onAfterUIRun to report.
		if (result.getCallBackContent() != null) {
			MoreJsonPase.forgetPasswdData(result);
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		if (result.getCallBackContent() == null) {
			dismissDialog();
			ToastUtils.showTextToast(getActivity(),
					getResourcesString(R.string.ServerBusy));
		} else {
			HashMap<String, String> map = (HashMap<String, String>) result
					.getParseBeanClass();
			// A result of "0" means the server accepted the profile; any other result shows the
			// server's message.
			if (map.get("result").equals("0")) {
				L30BandApplication.getInstance().user.setName(username_text
						.getText().toString());
				L30BandApplication.getInstance().user.setHeight(HEIGHT);
				L30BandApplication.getInstance().user.setWeight(WEIGHT);
				L30BandApplication.getInstance().user.setWeight_unit(weight_unit);
				L30BandApplication.getInstance().user.setBirthday(BIRTHDAY);
				L30BandApplication.getInstance().user.setGendar(SEX);
				// The stored height unit is compared before it is overwritten, so a change is
				// detected against the unit held before this save.
				if (L30BandApplication.getInstance().user.getHeight_unit()
						.equals(height_unit)) {// 单位没变
					L30BandApplication.getInstance().user.setHeight_unit(height_unit);
					ToastUtils.showTextToast(getActivity(),
							getResourcesString(R.string.Successfully));
					MainActivity.popBackStack();
				} else {// 单位变了
					L30BandApplication.getInstance().user.setHeight_unit(height_unit);
					// When the unit has changed, the band must learn it. On 4.0, the write goes
					// out now if connected; otherwise a scan starts and bleDisCovered sends it
					// later. On the classic link, a connected band gets the type query through
					// sendData(1); otherwise searchBluetooth connects, and the connect broadcast
					// starts the query.
					if (l30apApplication.isBlutootch4()) {// 4.0
						if (BLE40Service.isConnected && mBle40Service != null) {
							setUseToDevice();
							return;
						} else {
							scanBLE(true);
						}
					} else {// 2.0
						if (BluetoothUtils.isConnect)
							sendData(1);
						else
							searchBluetooth();
					}

				}
				saveInfoToSP();
			} else {
				ToastUtils.showTextToast(getActivity(), map.get("message"));
				dismissDialog();
			}
		}
	}

	private void saveInfoToSP(){
		// Saves the accepted profile under the server's field names through the application,
		// passing 1 as the first argument.
		Map<String, String> map = new HashMap<String, String>();
		map.put("nickName", username_text
				.getText().toString());
		map.put("birthDate", BIRTHDAY);
		map.put("gender", SEX);
		map.put("height", HEIGHT);
		map.put("lengthUnit", height_unit);
		map.put("weight", WEIGHT);
		map.put("weightUnit", weight_unit);
		L30BandApplication.getInstance().saveInfoToSP(1, map);
	}
	
	private void setUseToDevice() {
		// Writes the time and date formats together with the height unit to the 4.0 band through
		// mBle40Service. The formats come from the user's saved settings and default to 1 each.
		UserSet us = SQLService.queryUserSet(L30BandApplication.getInstance().user.getUserId());
		int date = 1;
		int time = 1;
		if (us != null) {
			date = us.getDate_format();
			time = us.getTime_format();
		}

		try {
			Logger.msg(TAG, " Integer.parseInt(height_unit)  ： " + Integer.parseInt(height_unit));
			WriteData.writeTimeFormat(time, date, Integer.parseInt(height_unit), mBle40Service);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	private void searchBluetooth() {
		// When Bluetooth is off, this only asks the user to enable it (request code 1). Otherwise
		// it looks up the band's address under two spellings of the device name; if no address is
		// found it closes the progress dialog and nothing connects.
		if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 1);
		} else {
			showDialog();
			BluetoothUtils b = BluetoothUtils.getInstance(getActivity());
			String mAddress = b.getDeviceAddress("ZeWatch2");
			if (mAddress == null) {
				mAddress = b.getDeviceAddress("ZEWATCH2");
			}
			b.getBlueDevice(mAddress);
			if (mAddress != null) {
				b.startConnect();
			} else {
				dismissDialog();
			}
		}
	}

	/**
	 * Receives both the classic-link Bluetooth events and the country-change broadcast.
	 */
	private class BlueBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "---action : " + intent.getAction());
			// Every action, including the country change, is ignored unless
			// MyPushMsgService.sendOrderIndex is below -1.
			if (MyPushMsgService.sendOrderIndex >= -1)
				return;
			if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {
				Logger.msg(4, TAG,
						"BluetoothUtils.BLUETOOTH_CONNECT   ");
				intent.getExtras().getString("address");
				// Once connected, the device-type query starts with retries.
				sendData(1);
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {

				byte[] data = intent.getExtras().getByteArray("data");
				Log.e("",
						"-------------------------------修改个人信息----------------------------");
				// Any data packet ends the current retry loop.
				if (mThread != null)
					mThread.isStop = true;
				// Byte 2 equal to 0x04 marks a device-type reply. Bytes from index 3 up to the one
				// before the last are read as characters, so a 10-byte packet yields six
				// characters from bytes 3 to 8. Only a matching device id moves on to sending the
				// profile.
				if (data[2] == 0x04) {// 查询设备类型的返回
					String type = "";
					for (int i = 3; i < data.length - 1; i++) {
						type += (char) data[i];
					}
					Log.e("设备类型", "产品ID:" + type);
					if (type.equals(L30BandApplication.getInstance().deviceMsg
							.getDeviceId())) {// 设备类型正确
						sendData(2);// 发送个人信息数据到设备
					} else {// 设备类型不正确
						dismissDialog();
					}
				} else if (data[3] == 82 && data[4] == (0)) {// 发送个人信息返回
					ToastUtils
							.showTextToast(mContext,
									getResourcesString(R.string.Successfully));
					MainActivity.popBackStack();
				}
				// The progress dialog is closed after any data packet, including the type reply
				// that has just started the profile send.
				dismissDialog();
			} else if (intent.getAction()
					.equals(BluetoothUtils.BLUETOOTH_DISCONECT)) {
				// A disconnect, including the one SendProfileThread broadcasts after its attempts
				// run out, closes the dialog and shuts down the classic client.
				dismissDialog();
				BluetoothUtils.getInstance(getActivity()).shutdownClient();
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_ERROW)) {

			} else if (intent.getAction().equals(
					BluetoothUtils.BLUETOOTH_STARTCONNECT)) {

			} else if (intent.getAction().equals(
					BluetoothUtils.BLUETOOTH_WRITE_ERROW)) {

			} else if (intent.getAction().equals(
					BluetoothUtils.BLUETOOTH_WRITE_OK)) {

			} else if(intent.getAction().equals("change_country")){
				int position = L30BandApplication.sp.getInt("country", -1);
				Log.i(TAG, "postion : " + position);
				if(position != -1){
					country_text.setText(countries[position]);
				} else {
					country_text.setText("");
				}
			}
		}

	}

	/**
	 * Repeats one device write every 2 seconds until isStop is set or five writes have gone out;
	 * on the sixth pass it broadcasts a disconnect instead. Writes go out at about 0, 2, 4, 6 and
	 * 8 seconds, and the disconnect at about 10 seconds.
	 */
	private class SendProfileThread extends Thread {
		public int type;
		public boolean isStop = false;
		int time = 0;

		@Override
		public void run() {
			super.run();
			while (!isStop) {
				if (isStop) {
					break;
				}
				if (time == 5) {
					getActivity().sendBroadcast(
							new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
					break;
				}
				if (type == 1) {
					WriteData.writeDeviceMsg(1);
				} else if (type == 2) {
					sendProfile();
				}
				time++;
				try {
					sleep(2 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onServiceConncted() {

	}

	@Override
	public void bleGattConnected(Intent intent) {

	}

	@Override
	public void bleDisCovered(Intent intent) {
		// Service discovery completes the 4.0 connection, so the unit write goes out here.
		setUseToDevice();
	}

	@Override
	public void bleGattServiceTimeOut(Intent intent) {

	}

	@Override
	public void bleDataAvailable(Intent intent) {
		// Reply bytes arrive in an extra. The same acknowledgement check as the classic receiver
		// (byte 3 is 0x52, byte 4 is 0) closes the screen on success, and the progress dialog
		// closes on any packet.
		byte[] data = intent.getByteArrayExtra("cn.l30b.appscomm.pedometer.service.EXTRA_DATA");
		Logger.msg(TAG, "recv data:"
				+ MathUtils.bytesToHexString(data));
		if (data[3] == (0x52) && data[4] == (0)) {// 发送个人信息返回
			ToastUtils
					.showTextToast(mContext,
							getResourcesString(R.string.Successfully));
			MainActivity.popBackStack();
		}
		dismissDialog();
	}

	@Override
	public void bleGattDissConnected(Intent intent) {

	}
	
	 /**
	  * Receives activity results forwarded as requestCode, resultCode and Intent in object[0] to
	  * object[2].
	  */
	 private class MyOnfragmentListener implements BaseFragment.OnfragmentListener {
			@Override
			public void mListener(Object... object) {
				Logger.msg(TAG, "_______:mListener " + object.length + " (Integer)object[0]: " + (Integer)object[0]);
				 Log.i(TAG, "------------------MyOnfragmentListener");
				 if(object.length>0){
				 // Request codes started from a fragment can carry extra bits above the low 16,
				 // and the modulo keeps only the low 16. For example, 65636 % 65536 = 100, which
				 // is CAMERA_REQUEST.
				 int requestCode = (Integer) object[0] % 65536;
				 int resultCode = (Integer)object[1];
				 Intent data = (Intent) object[2];
				Logger.msg(TAG, "onActivityResult  " + requestCode
						+ "  resultCode : " + resultCode);
				switch (requestCode) {
				/**
				 * 拍照
				 */
				case CAMERA_REQUEST:
					if (resultCode == Activity.RESULT_OK) {
	                    // The camera returns a small bitmap in the "data" extra. It is written to
	                    // a file so the crop activity can read it by Uri, then recycled.
	                    Bitmap photo = (Bitmap) data.getExtras().get("data");
	                    String file = ImageCache.write2sdcard(photo,mContext);
	                    photo.recycle();
	                    startPhotoZoom(Uri.fromFile(new File(file)));
					}
					break;
				/**
				 * 从相册选择
				 */
				case PIC_TEAM:
					// A gallery result is handled whenever data is non-null, whatever the
					// resultCode.
					if (data != null) {
						Uri orginalUri = data.getData();
						Logger.msg(TAG, "　　　" + orginalUri.getPath());
						Bitmap photo = null;
						ContentResolver resolver = mContext.getContentResolver();
						try {
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inPreferredConfig = Bitmap.Config.RGB_565;
							opt.inPurgeable = true;
							// The first pass reads only the image bounds. computeSampleSize then
							// picks a sampling factor from those bounds with -1 and 320 * 1000 =
							// 320000. A second pass on a fresh stream decodes the reduced bitmap,
							// because the first stream has already been read.
							opt.inJustDecodeBounds = true;
							photo = BitmapFactory.decodeStream(resolver.openInputStream(orginalUri), null, opt);

							opt.inSampleSize = ImageCache.computeSampleSize(opt, -1, 320 * 1000);
							opt.inJustDecodeBounds = false;
							photo = BitmapFactory.decodeStream(resolver.openInputStream(orginalUri), null, opt);

							String file = ImageCache.write2sdcard(photo,mContext);
							photo.recycle();
							startPhotoZoom(Uri.fromFile(new File(file)));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

					}
					break;
				case CROP_REQUEST_CODE:
					if (data != null) {
						Logger.msg(TAG, "1 _ ");
						Bundle extras = data.getExtras();
						if (extras != null) {
							Logger.msg(TAG, "2 _ ");
							// The crop activity returns the bitmap in extras because return-data
							// was requested. The previous avatar file named in preferences is
							// deleted before the new file is written and uploaded.
							Bitmap photo = extras.getParcelable("data");
							ImageCache.deleteFile(L30BandApplication.sp.getString("keyUserHeader", ""));
							String file = ImageCache.write2sdcard(photo,mContext);
							uploadIco(file);
						}
					}
					break;
				}
			 }
		}
	}
	

	/**
	 * 选择头像对话框
	 * 
	 * */
	public void showDialogHeader() {
		// The dialog is built once at 280 dp wide, with both back and outside taps cancelling it.
		if (mDialogHeader == null) {
			mDialogHeader = new Dialog(getActivity(),
					R.style.customDialog);

			mDialogHeader.setCancelable(true);
			mDialogHeader.setCanceledOnTouchOutside(true);
			View view = LayoutInflater.from(mContext).inflate(R.layout.head_select, null);
			view.findViewById(R.id.tv_paizhao).setOnClickListener(mPicSelectOnclickListener);
			view.findViewById(R.id.tv_inphotos).setOnClickListener(mPicSelectOnclickListener);
			view.findViewById(R.id.tv_cancel).setOnClickListener(mPicSelectOnclickListener);
			mDialogHeader.setContentView(view,new ViewGroup.LayoutParams(DimensionUtil.dip2px(mContext, 280), ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		mDialogHeader.show();
	}
	private View.OnClickListener mPicSelectOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each choice dismisses the dialog first. Camera results come back with CAMERA_REQUEST
			// and gallery picks with PIC_TEAM, both handled in MyOnfragmentListener.
			switch (v.getId()) {
			case R.id.tv_cancel:// 取消
				if (mDialogHeader != null
						&& mDialogHeader.isShowing()) {
					mDialogHeader.dismiss();
				}
				break;
			case R.id.tv_paizhao:
				// 拍照
				if (mDialogHeader != null
						&& mDialogHeader.isShowing()) {
					mDialogHeader.dismiss();
				}
				Intent intent = new Intent(
						"android.media.action.IMAGE_CAPTURE");

				startActivityForResult(intent, CAMERA_REQUEST);
				break;
			case R.id.tv_inphotos:
				// 相册
				if (mDialogHeader != null
						&& mDialogHeader.isShowing()) {
					mDialogHeader.dismiss();
				}
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				getImage.addCategory(Intent.CATEGORY_OPENABLE);
				getImage.setType("image/*");
				startActivityForResult(getImage, PIC_TEAM);
				break;
			default:
				break;
			}
		}
	};
	public void startPhotoZoom(Uri uri) {
		// Requests a square crop (aspect 1:1), scaled to crop by crop pixels and returned inline
		// as a bitmap.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	public void uploadIco(String mFilePath) {
		try {// 上传头像
			// Reads the whole file into memory, Base64-encodes it and uploads it as jpg for the
			// current user; nothing is sent when the file does not exist. Any exception is only
			// printed.
			File mFile = new File(mFilePath);
			if (mFile.exists()) {

				FileInputStream inputStream = new FileInputStream(mFile);
				byte[] bytes = new byte[(int) mFile.length()];
				inputStream.read(bytes, 0, (int) mFile.length());
				String code = Base64.encodeToString(bytes, Base64.DEFAULT);
				showDialog();
				AppModel.getInstance(mContext).userHeaderUpload(
						L30BandApplication.getInstance().user.getUserId(),
						code, "jpg",
						new ResultListener<HeaderUploadResp>() {

							@Override
							public void onSuccess(HeaderUploadResp resp) {
								dismissDialog();
								// On result 0 with an image name, shows the new avatar from the
								// server path and saves the name on the user and in preferences
								// under imgUrl, which onCreateView reads for the next display.
								if (resp.result == 0) {
									if (resp.data != null
											&& resp.data.imgUrl != null) {
										BitmapUtils bitmapUtils = new BitmapUtils(
												mContext);
										bitmapUtils
												.display(
														mIvHead,
														"http://app-server.example/sportimg/user/"
																+ resp.data.imgUrl);
										L30BandApplication.getInstance().user.imageUrl = resp.data.imgUrl;
										L30BandApplication
												.sp.edit()
												.putString(
														"imgUrl",
														resp.data.imgUrl)
												.commit();
									}
								}
							}

							@Override
							public void onFailed(ErrorResp resp) {
								// A failed upload only closes the progress dialog and leaves the
								// current avatar as it is.
								dismissDialog();
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
