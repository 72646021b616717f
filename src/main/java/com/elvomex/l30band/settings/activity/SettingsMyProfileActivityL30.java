/*
 * Shows and edits the signed-in user's profile (name, birthday, gender, height, weight, avatar),
 * then saves it to the server and, when the height unit changes, pushes the unit setting to the
 * paired band. Wheel dialogs opened from mOnClickListener edit working copies in HEIGHT,
 * height_unit, WEIGHT, weight_unit, SEX and BIRTHDAY, and copy them to the application's user
 * object only after the server answers with result "0". Saving goes setUserInfo, then
 * onParseDataRun and onAfterUIRun, then either setUseToDevice (BLE 4 path) or sendData and
 * SendProfileThread with BlueBroadcastReceiver (classic path). The device's acknowledgement closes
 * the screen. Avatar changes run camera or gallery, then crop, then uploadIco, with results
 * forwarded through MyOnfragmentListener.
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
import android.provider.MediaStore;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Fragment that holds the profile editor; onResume and onPause pair the BLE service binding or the
 * broadcast receiver registration, depending on which Bluetooth mode the application reports.
 */
public class SettingsMyProfileActivityL30 extends BleBaseFragment {
	private static final String TAG = SettingsMyProfileActivity.class.getSimpleName();
	/**
	 * Shared listener for the avatar view; most other views get their own new instance of the same
	 * class, which behaves identically because it keeps no state.
	 */
	private mOnClickListener monClickListener;

	private CircularImage mIvHead;
	private TextView mTitleUsername;

	private RelativeLayout Weight_layout;
	private TextView title_text;
	private RelativeLayout username_layout;
	private EditText username_text;
	private RelativeLayout email_layout;
	private TextView email_text;
	private RelativeLayout birthday_layout;
	private TextView birthday_text;
	private RelativeLayout gender_layout;
	private TextView gender_text;
	private RelativeLayout height_layout;
	private TextView height_text;
	private RelativeLayout change_password_layout;
	private TextView weight_text;
	private RelativeLayout bg_rl;
	private Button save_btn;
	/**
	 * Imperial height labels for the height wheel, built in onCreateView as 3'0" up to 7'11" in
	 * one-inch steps; for example index 31 is 5'7".
	 */
	private String[] small = new String[60];
	/**
	 * Month index (0 to 11) last chosen in the birthday dialog, read by the year listener to size
	 * the day wheel.
	 */
	private int value = 0;
	/**
	 * Year wheel index last chosen in the birthday dialog; the year is value1 + 1900, so until the
	 * year wheel moves it stands for 1900.
	 */
	private int value1 = 0;

	private LoginBean loginBean;
	private JacksonUtils jacksonUtils;

	/**
	 * Working height: centimetres as text when height_unit is "0", total inches as text when it is
	 * "1" (set from ftToIn in the height dialog).
	 */
	private String HEIGHT;
	/**
	 * "0" for metric, "1" for imperial; the dialogs keep this equal to weight_unit whenever both
	 * values are present.
	 */
	private String height_unit;
	/**
	 * Working weight as "whole.tenth" text, such as "154.3", in kilograms or pounds according to
	 * weight_unit; the weight dialog splits it at the last dot.
	 */
	private String WEIGHT;
	private String weight_unit;
	/**
	 * Gender code: "0" shows Male, anything else shows Female; it is also the gender wheel index.
	 */
	private String SEX;
	/**
	 * Birthday as "year-month-day"; from the server it may carry a time part after a space, and
	 * after editing it has no zero padding, e.g. "1990-5-21".
	 */
	private String BIRTHDAY;
	private boolean isShouldSendDataToDevice = false;

	/**
	 * Retry thread for classic Bluetooth writes; only one is meant to run, so sendData flags the
	 * previous one to stop before starting a new one.
	 */
	private SendProfileThread mThread;

	/**
	 * Set by getCurSystemLang to "zh", "en" or the raw language code, and used to choose the
	 * birthday display order.
	 */
	private String currentLang = "";

	/**
	 * Maps the locale language to a format key: codes ending in zh, tw or ja give "zh", codes
	 * ending in en give "en", and any other code is kept as it is, which later selects the
	 * day-month-year order.
	 */
	public void getCurSystemLang() {
		Locale l = getResources().getConfiguration().locale;
		String lang = l.getLanguage();
		currentLang = "";
		if (lang.endsWith("zh") || lang.endsWith("tw") || lang.endsWith("ja")) {
			currentLang = "zh";
		} else if (lang.endsWith("en")) {
			currentLang = "en";
		} else {
			currentLang = lang;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registers the receiver of forwarded activity results, so camera, gallery and crop
		// results reach MyOnfragmentListener.
		setFragmentListener(new MyOnfragmentListener());
	}

	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		// Hands this fragment's manager to the fourth entry of MainActivity's fragment stack list.
		MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached across onCreateView calls so field state and the built label
		// table survive a return to this fragment.
		if (view == null) {
			view = inflater.inflate(R.layout.setting_myprofile_bak, null);

			// s runs over 12 slots per foot while only 60 are stored, so just feet 3 to 7 are
			// filled; i=2, j=7 gives s=31 and the label 5'7".
			int s = 0;
			for (int i = 0; i < small.length; i++) {
				String ruler = (i + 3) + "'";
				for (int j = 0; j < 12; j++) {
					if (s < small.length) {
						small[s] = ruler + j + "\"";
					}
					s++;
				}
			}

			monClickListener = new mOnClickListener();

			view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());

			mTitleUsername = (TextView)view.findViewById(R.id.title_username);

			mIvHead = (CircularImage)view.findViewById(R.id.iv_head);
			mIvHead.setOnClickListener(monClickListener);

			save_btn = (Button) view.findViewById(R.id.save_btn);
			bg_rl = (RelativeLayout) view
					.findViewById(R.id.bg_rl);
			bg_rl.setOnClickListener(new mOnClickListener());
			change_password_layout = (RelativeLayout) view
					.findViewById(R.id.change_password_layout);
			username_text = (EditText) view.findViewById(R.id.username_text);
			email_text = (TextView) view.findViewById(R.id.email_text);
			birthday_text = (TextView) view.findViewById(R.id.birthday_text);
			gender_text = (TextView) view.findViewById(R.id.gender_text);
			height_text = (TextView) view.findViewById(R.id.height_text);
			weight_text = (TextView) view.findViewById(R.id.weight_text);
			change_password_layout.setOnClickListener(new mOnClickListener());
			save_btn.setOnClickListener(new mOnClickListener());

			username_text.setOnClickListener(new mOnClickListener());
			email_text.setOnClickListener(new mOnClickListener());
			birthday_text.setOnClickListener(new mOnClickListener());
			gender_text.setOnClickListener(new mOnClickListener());
			height_text.setOnClickListener(new mOnClickListener());
			weight_text.setOnClickListener(new mOnClickListener());

			// Highlights the name field while it has focus and turns it back to opaque black when
			// focus leaves.
			username_text
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View arg0, boolean arg1) {
							if (arg1) {
								username_text.setTextColor(0xFFF1613F);
							} else {
								username_text.setTextColor(0xFF000000);
							}

						}
					});

			// Must run before userData, which picks the birthday order from currentLang.
			getCurSystemLang();

			loginBean = new LoginBean();
			jacksonUtils = JacksonUtils.shareJacksonUtils();
			// Working copies start from the application's user; edits change only these fields
			// until the server confirms a save.
			HEIGHT = L30BandApplication.getInstance().user.getHeight();
			height_unit = L30BandApplication.getInstance().user.getHeight_unit();

			WEIGHT = L30BandApplication.getInstance().user.getWeight();
			weight_unit = L30BandApplication.getInstance().user.getWeight_unit();
			SEX = L30BandApplication.getInstance().user.getGendar();

			username_layout = (RelativeLayout)view.findViewById(R.id.Username_layout);
			username_layout.setOnClickListener(new mOnClickListener());
			userData();
		} else {
			// A view can have only one parent, so the cached view is detached from its old
			// container before it is returned again; adding it while still attached would throw.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}

		// In BLE 4 mode the avatar replaces the name title; an avatar is loaded only when the
		// stored image name is neither empty nor the literal text "null".
		if(L30BandApplication.getInstance().isBlutootch4()) {
			mTitleUsername.setVisibility(View.GONE);
			mIvHead.setVisibility(View.VISIBLE);
			String imgUrl = L30BandApplication.getInstance().user.imageUrl;
			Logger.msg(TAG, "_____________________: " + imgUrl);
			if(!TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl)) {
				BitmapUtils bu = new BitmapUtils(mContext);
				bu.display(mIvHead, "http://app.example/sportimg/user/" +  imgUrl);
			}

		} else {
			mTitleUsername.setVisibility(View.VISIBLE);
			mIvHead.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Fills the form from the application's user; a malformed number or a missing month entry is
	 * caught and logged, leaving the remaining fields unset.
	 */
	private void userData() {
		try {
			username_text.setText(L30BandApplication.getInstance().user.getName());
			email_text.setText(L30BandApplication.getInstance().user.getEmail());
			// The date part before any space is split on "-"; "1990-05-21 00:00:00" becomes 1990,
			// 05 and 21, with 05 choosing the fifth entry of the month array.
			if (!GeneralUtils.isNull(L30BandApplication.getInstance().user.getBirthday())) {
				String[] birthdays = L30BandApplication.getInstance().user
						.getBirthday().split(" ")[0].split("-");
				String birthday = birthdays[2] + " "
						+ getResources().getStringArray(R.array.month)[Integer.parseInt(birthdays[1]) - 1]
						+ " " + birthdays[0];

				BIRTHDAY = L30BandApplication.getInstance().user.getBirthday();
				// Order by language: "zh" gives "1990 <month> 21", "en" gives "<month> 21 1990",
				// and any other code keeps the default "21 <month> 1990".
				if (currentLang.equals("zh")) {
					birthday = birthdays[0] + " "
							+ getResources().getStringArray(R.array.month)[Integer.parseInt(birthdays[1]) - 1]
							+ " " + birthdays[2];
				} else if (currentLang.equals("en")) {
					birthday = getResources().getStringArray(R.array.month)[Integer.parseInt(birthdays[1]) - 1]
							+ " " + birthdays[2] + " " + birthdays[0];
				}
				birthday_text.setText(birthday);
			}

			if (L30BandApplication.getInstance().user.getGendar().equals("0")) {
				gender_text.setText(getResourcesString(R.string.Male));
			} else {
				gender_text.setText(getResourcesString(R.string.Female));
			}
			// Imperial height is stored as total inches and shown via inToFt with an " ft in"
			// suffix; the height dialog strips that suffix and looks the rest up in small, so
			// inToFt output must match those labels.
			if (L30BandApplication.getInstance().user.getHeight_unit().equals("1")) {
				height_text.setText(MathUtils.inToFt(Integer.parseInt(L30BandApplication.getInstance().user.getHeight()))
						+ " ft in");
			} else {
				height_text.setText(L30BandApplication.getInstance().user.getHeight() + " cm");
			}
			if (L30BandApplication.getInstance().user.getWeight_unit().equals("1")) {
				weight_text.setText(L30BandApplication.getInstance().user.getWeight() + " lbs");
			} else {
				weight_text.setText(L30BandApplication.getInstance().user.getWeight() + " kg");
			}

			SEX = L30BandApplication.getInstance().user.getGendar();

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles taps on the back row, avatar, save button, password row and each field; tapping a
	 * field highlights it, resets the others to black, and right-aligns the chosen value while
	 * left-aligning the rest.
	 */
	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;

			// The avatar tap goes through the camera permission check before the source picker
			// opens.
			case R.id.iv_head:
				requestPermission();
				break;

			case R.id.username_text:
				Log.e("", "111111111111111111111111");
				username_text.setTextColor(0xFFF1613F);
				username_text.setEnabled(true);
				username_text.setFocusable(true);

				birthday_text.setTextColor(0xFF000000);
				gender_text.setTextColor(0xFF000000);
				height_text.setTextColor(0xFF000000);
				weight_text.setTextColor(0xFF000000);

				break;
			case R.id.save_btn:
				// Checks run in order: Bluetooth enabled, non-empty name, network connected; the
				// first that fails shows a toast and nothing is sent.
				if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
					ToastUtils.showTextToast(mContext, mContext.getResources()
							.getString(R.string.EnableBluetooth));
				} else {
					username_text.setTextColor(0xFF000000);
					birthday_text.setTextColor(0xFF000000);
					gender_text.setTextColor(0xFF000000);
					height_text.setTextColor(0xFF000000);
					weight_text.setTextColor(0xFF000000);
					birthday_text.setGravity(Gravity.LEFT
							| Gravity.CENTER_VERTICAL);
					gender_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					height_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					weight_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

					if (username_text.getText().toString().equals("")) {
						ToastUtils.showTextToast(getActivity(),
								getResourcesString(R.string.InputUsername));
						return;
					}

					if (!NetWorkUtils.isNetworkConnected(getActivity())) {
						ToastUtils.showTextToast(mContext, getResourcesString(R.string.Network_unavailable));
						return;
					}

					setUserInfo();
				}
				break;

			case R.id.change_password_layout:
				MainActivity.toNextFragment(
						new ChangePasswordActivity(),
						R.id.content_framelayout, null);
				break;
			case R.id.Username_layout:
				Log.e("", "22222222222222222222222222");
				username_text.setTextColor(0xFFF1613F);
				username_text.setEnabled(true);
				username_text.setFocusable(true);

				birthday_text.setTextColor(0xFF000000);
				gender_text.setTextColor(0xFF000000);
				height_text.setTextColor(0xFF000000);
				weight_text.setTextColor(0xFF000000);
				break;
			// The height dialog works in centimetres (wheel index = cm - 90 over 90 to 240) or in
			// the small labels, chosen by the unit wheel (0 for ft in, 1 for cm).
			case R.id.height_text:
				height_text.setTextColor(0xFFF1613F);
				username_text.setTextColor(0xFF000000);
				birthday_text.setTextColor(0xFF000000);
				gender_text.setTextColor(0xFF000000);
				weight_text.setTextColor(0xFF000000);
				birthday_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				gender_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				height_text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				weight_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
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
				Button save_height_btn = (Button) window2
						.findViewById(R.id.save_height_btn);
				Button cancle_height_btn = (Button) window2
						.findViewById(R.id.cancle_height_btn);
				NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(
						getActivity(), 90, 240);
				hight.setViewAdapter(numericWheelAdapter);
				// Item 80 is 170 cm, the starting position when no height is known.
				hight.setCurrentItem(80);
				String[] u = new String[] { "ft in", "cm" };
				ArrayWheelAdapter<String> wheelAdapter2 = new ArrayWheelAdapter<String>(
						getActivity(), u);
				hight_utils.setViewAdapter(wheelAdapter2);
				hight_utils.setCurrentItem(1);

				if (HEIGHT != null) {
					// In imperial mode the value wheel switches to the foot-inch labels and
					// selects the one equal to the displayed text; if none matches, the wheel
					// keeps its earlier position.
					if (height_unit.equals("1")) {
						hight_utils.setCurrentItem(0);
						String h = height_text.getText().toString()
								.replace("ft in", "").trim();
						ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
								getActivity(), small);
						hight.setViewAdapter(adapter);
						for (int i = 0; i < small.length; i++) {
							if (h.equals(small[i])) {
								hight.setCurrentItem(i);
								break;
							}
						}

					} else {
						try {
							int height_text2 = Integer.parseInt(height_text
									.getText().toString().replace("cm", "")
									.trim());
							// Converts centimetres to a wheel index, e.g. 175 cm gives item 85.
							height_text2 = height_text2 - 90;
							hight.setCurrentItem(height_text2);
							hight_utils.setCurrentItem(1);
						} catch (NumberFormatException e1) {
							e1.printStackTrace();
						}

					}
				}

				// Changing the unit rebuilds the value wheel and carries the selection over: 170
				// cm goes through cmToFt to a label like 5'7", and a label goes back through
				// ftToCm to index cm - 90.
				hight_utils.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						if (newValue == 0) {
							int h = hight.getCurrentItem() + 90;
							int[] ft = MathUtils.cmToFt(h);
							ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
									getActivity(), small);
							hight.setViewAdapter(adapter);
							String in = ft[0] + "'" + ft[1] + "\"";
							for (int i = 0; i < small.length; i++) {
								if (in.equals(small[i])) {
									hight.setCurrentItem(i);
									break;
								}
							}
						} else {
							int cm = MathUtils.ftToCm(small[hight.getCurrentItem()]);
							NumericWheelAdapter wheelAdapter = new NumericWheelAdapter(
									getActivity(), 90, 240);
							hight.setViewAdapter(wheelAdapter);
							hight.setCurrentItem(cm - 90);
						}
					}
				});

				save_height_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Saving in feet and inches stores total inches and also switches a
						// kilogram weight to pounds, so both units stay imperial; the cm branch
						// mirrors this toward metric.
						if (hight_utils.getCurrentItem() == 0) {
							HEIGHT = MathUtils.ftToIn(small[hight.getCurrentItem()]) + "";
							height_unit = "1";
							height_text.setText(small[hight.getCurrentItem()]
									+ " ft in");
							if (WEIGHT!=null) {
								if (weight_unit.equals("0")) {
									weight_unit = "1";
									int[] w = MathUtils.kgTolbs(WEIGHT);
									WEIGHT = w[0] + "." + w[1];
									weight_text.setText(WEIGHT + " lbs");
								}
							}
						} else {
							HEIGHT = hight.getCurrentItem() + 90 + "";
							height_unit = "0";
							height_text.setText(HEIGHT + " cm");
							if (WEIGHT!=null) {
								if (weight_unit.equals("1")) {
									weight_unit = "0";
									int[] w = MathUtils.lbsToKg(WEIGHT);
									WEIGHT = w[0] + "." + w[1];
									weight_text.setText(WEIGHT + " kg");
								}
							}

						}
						dialog2.dismiss();
					}
				});

				cancle_height_btn
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog2.dismiss();
							}
						});

				break;

			// The weight dialog pairs a whole-number wheel (30 to 400 kg or 70 to 999 lb) with a
			// tenths wheel (0 to 9) and a unit wheel (0 for lbs, 1 for kg).
			case R.id.weight_text:
				weight_text.setTextColor(0xFFF1613F);
				username_text.setTextColor(0xFF000000);
				birthday_text.setTextColor(0xFF000000);
				gender_text.setTextColor(0xFF000000);
				height_text.setTextColor(0xFF000000);
				birthday_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				gender_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				height_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				weight_text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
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
				NumericWheelAdapter wheel2 = new NumericWheelAdapter(
						getActivity(), 0, 9);
				weight2_wheel.setViewAdapter(wheel2);
				final WheelView weight_utils = (WheelView) window3
						.findViewById(R.id.weight_utils);
				NumericWheelAdapter weightWheelAdapter = new NumericWheelAdapter(
						getActivity(), 30, 400);
				weight.setViewAdapter(weightWheelAdapter);
				// Item 20 is 50 kg, the starting position when no weight is known.
				weight.setCurrentItem(20);
				Button save_weight_btn = (Button) window3
						.findViewById(R.id.save_weight_btn);
				Button cancle_weight_btn = (Button) window3
						.findViewById(R.id.cancle_weight_btn);
				String[] t = new String[] { "lbs", "kg" };
				ArrayWheelAdapter<String> wheelAdapter3 = new ArrayWheelAdapter<String>(
						getActivity(), t);
				weight_utils.setViewAdapter(wheelAdapter3);
				weight_utils.setCurrentItem(1);

				if (WEIGHT != null) {
					try {
						// A stored "154.3" in pounds splits into 154 and 3, giving whole-wheel
						// item 154 - 70 = 84 and tenths item 3.
						if (weight_unit.equals("1")) {
							String w = WEIGHT.replace("lbs", "").trim();
							String k = w.substring(0, w.lastIndexOf("."));
							String g = w.substring(w.lastIndexOf(".") + 1);
							NumericWheelAdapter adapter = new NumericWheelAdapter(
									getActivity(), 70, 999);
							weight.setViewAdapter(adapter);
							weight.setCurrentItem(Integer.parseInt(k) - 70);
							weight2_wheel.setCurrentItem(Integer.parseInt(g));
							weight_utils.setCurrentItem(0);
						} else {
							String w = WEIGHT.replace("kg", "").trim();
							String k = w.substring(0, w.lastIndexOf("."));
							String g = w.substring(w.lastIndexOf(".") + 1);
							weight.setCurrentItem(Integer.parseInt(k) - 30);
							weight2_wheel.setCurrentItem(Integer.parseInt(g));
							weight_utils.setCurrentItem(1);
						}
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}
				}

				// On a unit change the current value is rebuilt as "whole.tenth" text, converted,
				// and the whole wheel gets the range for the new unit; for kilograms to pounds, k
				// is index + 30, and the result selects item LBS[0] - 70.
				weight_utils.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						if (weight_utils.getCurrentItem() == 0) {
							int k = weight.getCurrentItem() + 30;
							int g = weight2_wheel.getCurrentItem();
							String kg = k + "." + g;
							int[] LBS = MathUtils.kgTolbs(kg);
							NumericWheelAdapter adapter = new NumericWheelAdapter(
									getActivity(), 70, 999);
							weight.setViewAdapter(adapter);
							weight.setCurrentItem(LBS[0] - 70);
							weight2_wheel.setCurrentItem(LBS[1]);
						} else {
							int l = weight.getCurrentItem() + 70;
							int b = weight2_wheel.getCurrentItem();
							String lbs = l + "." + b;
							int[] KG = MathUtils.lbsToKg(lbs);
							NumericWheelAdapter adapter = new NumericWheelAdapter(
									getActivity(), 30, 400);
							weight.setViewAdapter(adapter);

							weight.setCurrentItem(KG[0] - 30);
							weight2_wheel.setCurrentItem(KG[1]);
						}
					}
				});

				save_weight_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Saving in pounds also converts a centimetre height to inches and shows
						// it as a foot-inch label; saving in kilograms converts an inch height
						// back to centimetres, keeping both units aligned.
						if (weight_utils.getCurrentItem() == 0) {
							WEIGHT = weight.getCurrentItem() + 70 + "."
									+ weight2_wheel.getCurrentItem();
							weight_unit = "1";
							weight_text.setText(WEIGHT + " lbs");
							if(HEIGHT!=null) {
								try {
									if (height_unit.equals("0")) {
										height_unit = "1";
										int[] ft = MathUtils.cmToFt(Integer.parseInt(HEIGHT));
										String f = ft[0] + "'" + ft[1] + "\"";
										height_text.setText(f + " ft in");
										HEIGHT = MathUtils.cmToIn(Integer.parseInt(HEIGHT)) + "";
										Logger.msg(TAG, "   " + HEIGHT);
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						} else {
							WEIGHT = weight.getCurrentItem() + 30 + "."
									+ weight2_wheel.getCurrentItem();
							weight_unit = "0";
							weight_text.setText(WEIGHT + " kg");
							if(HEIGHT!=null) {
								try {
									if (height_unit.equals("1")) {
										height_unit = "0";
										HEIGHT = MathUtils.inToCm(Integer.parseInt(HEIGHT)) + "";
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

			// The gender wheel holds Male at index 0 and Female at index 1, so the index written
			// to SEX matches the "0" check used in userData.
			case R.id.gender_text:
				gender_text.setTextColor(0xFFF1613F);
				username_text.setTextColor(0xFF000000);
				birthday_text.setTextColor(0xFF000000);
				height_text.setTextColor(0xFF000000);
				weight_text.setTextColor(0xFF000000);
				birthday_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				gender_text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				height_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				weight_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				final AlertDialog dialog1 = new AlertDialog.Builder(getActivity()).create();
				dialog1.show();
				Window window1 = dialog1.getWindow();
				window1.setContentView(R.layout.gender_dialog_layout);

				DialogAttrSettingUtil.setDialogShowStyle(window1);

				final WheelView gender = (WheelView) window1.findViewById(R.id.gender);
				Button save_gender_btn = (Button) window1.findViewById(R.id.save_gender_btn);
				Button cancle_gender_btn = (Button) window1.findViewById(R.id.cancle_gender_btn);
				final String[] g = new String[] { getResourcesString(R.string.Male), getResourcesString(R.string.Female) };
				ArrayWheelAdapter<String> wheelAdapter1 = new ArrayWheelAdapter<String>(
						getActivity(), g);
				gender.setViewAdapter(wheelAdapter1);
				// A SEX that is not a number is logged and the wheel stays on its first item.
				try {
					gender.setCurrentItem(Integer.parseInt(SEX));
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				}

				save_gender_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gender_text.setText(g[gender.getCurrentItem()]);
						SEX = gender.getCurrentItem() + "";
						loginBean.setGender(gender.getCurrentItem() + "");
						dialog1.dismiss();

					}
				});

				cancle_gender_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog1.dismiss();
					}
				});

				break;
			// Birthday dialog with day, month and year wheels; the year wheel covers 1900 to the
			// current year, so item = year - 1900.
			case R.id.birthday_text:
				birthday_text.setTextColor(0xFFF1613F);
				username_text.setTextColor(0xFF000000);

				gender_text.setTextColor(0xFF000000);
				height_text.setTextColor(0xFF000000);
				weight_text.setTextColor(0xFF000000);
				birthday_text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				gender_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				height_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				weight_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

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

				// A month change rebuilds the day wheel with that month's real length in year
				// value1 + 1900; choosing February in 2000 gives 29 days, and a day item of 29 or
				// more is pulled back to item 28.
				birthday_mouth.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						value = newValue;
						Calendar ca = Calendar.getInstance();
						ca.set(Calendar.YEAR, value1 + 1900);
						ca.set(Calendar.MONTH, value);
						NumericWheelAdapter adapter = new NumericWheelAdapter(
								getActivity(), 1, ca
										.getActualMaximum(Calendar.DAY_OF_MONTH));
						birthday_day.setViewAdapter(adapter);
						Log.e("", "value1+1900==" + (value1 + 1900)
								+ "    value===" + value
								+ "   ca.getMaximum(Calendar.DAY_OF_MONTH)=="
								+ ca.getMaximum(Calendar.DAY_OF_MONTH));
						Log.e("",
								"birthday_day.getCurrentItem()=="
										+ birthday_day.getCurrentItem());
						if (birthday_day.getCurrentItem() >= ca
								.getActualMaximum(Calendar.DAY_OF_MONTH)) {
							birthday_day.setCurrentItem(ca
									.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
						}
					}

				});
				// A year change rebuilds the day wheel for the month last stored in value, so leap
				// years change February's length.
				birthday_year.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						value1 = newValue;
						Calendar ca = Calendar.getInstance();
						ca.set(Calendar.YEAR, value1 + 1900);
						ca.set(Calendar.MONTH, value);
						ca.getMaximum(Calendar.DAY_OF_MONTH);
						NumericWheelAdapter adapter = new NumericWheelAdapter(
								getActivity(), 1, ca
										.getActualMaximum(Calendar.DAY_OF_MONTH));
						birthday_day.setViewAdapter(adapter);

					}
				});
				birthday_day.setCurrentItem(14);
				// Under a Chinese locale each month label gets the month character appended before
				// the wheel shows it.
				final String[] mouth = getResources().getStringArray(R.array.month);
				if (mContext.getResources().getConfiguration().locale
						.getLanguage().equals("zh")) {
					for (int i = 0; i < mouth.length; i++) {
						mouth[i] = mouth[i] + "月";
					}
				}
				ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(
						getActivity(), mouth);
				birthday_mouth.setViewAdapter(wheelAdapter);

				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
						getActivity(), 1900, year);
				birthday_year.setViewAdapter(numericWheelAdapter2);
				// With no stored birthday the wheels start on today's date; otherwise the
				// "year-month-day" parts are turned into wheel items, each part minus its offset.
				if (BIRTHDAY == null) {
					birthday_year.setCurrentItem(year - 1900);
					int month = c.get(Calendar.MONTH);
					birthday_mouth.setCurrentItem(month);
					birthday_day.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
				} else {
					String[] str = BIRTHDAY.split("-");
					try {
						int y = Integer.parseInt(str[0]);
						int m = Integer.parseInt(str[1]);
						int d = Integer.parseInt(str[2]);
						birthday_year.setCurrentItem(y - 1900);
						birthday_mouth.setCurrentItem(m - 1);
						birthday_day.setCurrentItem(d - 1);
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}
				}

				save_birthday_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The label follows currentLang like userData does, but the "zh" form
						// shows the month as a number, e.g. "1990 5 21".
						if (currentLang.equals("zh")) {
							String mouths = ""
									+ (birthday_mouth.getCurrentItem() + 1);
							birthday_text.setText(((birthday_year.getCurrentItem() + 1900)
									+ " " + mouths + " " + (birthday_day
									.getCurrentItem() + 1)));
						} else if (currentLang.equals("en")) {
							String mouths = mouth[birthday_mouth.getCurrentItem()];
							birthday_text.setText(mouths
									+ " "
									+ (birthday_day.getCurrentItem() + 1)
									+ " "
									+ ((birthday_year.getCurrentItem() + 1900)));
						} else {
							String mouths = mouth[birthday_mouth.getCurrentItem()];
							birthday_text.setText((birthday_day.getCurrentItem() + 1)
									+ " "
									+ mouths
									+ " "
									+ (birthday_year.getCurrentItem() + 1900));
						}

						// Stored without zero padding, e.g. "1990-5-21", and sent to the server
						// unchanged.
						BIRTHDAY = (birthday_year.getCurrentItem() + 1900)
								+ "-" + (birthday_mouth.getCurrentItem() + 1)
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

			default:
				break;

			}
		}



	}

	/**
	 * Actions in the avatar source sheet: each option first closes the sheet, then cancel stops,
	 * the camera option starts a capture with request code 100, and the gallery option opens an
	 * image picker with request code 101.
	 */
	private View.OnClickListener mPicSelectOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_cancel: {
					if(mDialogHeader != null && mDialogHeader.isShowing()) {
						mDialogHeader.dismiss();
					}
				}
				break;
				case R.id.tv_paizhao: {
					if(mDialogHeader != null && mDialogHeader.isShowing()) {
						mDialogHeader.dismiss();
					}

					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(cameraIntent, CAMERA_REQUEST);
				}
				break;
				case R.id.tv_inphotos: {
					if(mDialogHeader != null && mDialogHeader.isShowing()) {
						mDialogHeader.dismiss();
					}

					Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
					getImage.addCategory(Intent.CATEGORY_OPENABLE);
					getImage.setType("image/*");
					startActivityForResult(getImage, PIC_TEAM);
				}
				break;

				default:
					break;
			}
		}
	};


	/**
	 * Shows the source sheet at once when the camera permission is held; otherwise asks for it
	 * with request code 1 and leaves the sheet to onRequestPermissionsResult.
	 */
	private void requestPermission() {
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA
			) != PackageManager.PERMISSION_GRANTED) {
			// request the camera permission
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA
			},1);
		}else{
			showDialogHeader();
		}
	}

	/**
	 * Opens the source sheet only when the first result in the array is a grant; a denial is just
	 * logged.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.e("TAG", "requestcode=" +requestCode);
		//获取权限的结果
		if(grantResults!= null &&grantResults.length>0&& grantResults[0]== PackageManager.PERMISSION_GRANTED){
			showDialogHeader();
		}else{
			Log.e("TAG","没有权限!");
		}
	}



	/**
	 * Writes the time format, date format and height unit to the classic Bluetooth device; both
	 * formats default to 1 when the user has no saved settings row.
	 */
	private void sendProfile(){
		int date_format = 1;
		int time_format = 1;
		UserSet us = SQLService.queryUserSet(L30BandApplication.getInstance().user.getUserId());
		if (us != null) {
			date_format = us.getDate_format();
			time_format = us.getTime_format();
		}

		// A non-numeric height_unit is logged and nothing is written.
		try {
			Logger.msg(TAG, " Integer.parseInt(height_unit)  ： " + Integer.parseInt(height_unit));
			WriteData.writeTimeFormat(time_format, date_format,Integer.parseInt(height_unit));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Starts a retry thread for the given step: type 1 requests the device information, type 2
	 * writes the profile settings.
	 */
	private void sendData(int type){
		// The old thread sees the flag only at the start of its next loop, after its current sleep
		// of up to 2 seconds.
		if(mThread!=null)
			mThread.isStop = true;

		mThread = new SendProfileThread();
		mThread.type = type;
		mThread.start();

	}


	//设置用户的个人信息
	private void setUserInfo() {
		// The progress dialog opened here is closed by the server failure path, by the device
		// acknowledgement, or by the disconnect broadcast.
		showDialog();
		loginBean.setUserId(L30BandApplication.getInstance().user.getUserId());
		loginBean.setUserName(username_text.getText().toString());
		loginBean.setBirthDay(BIRTHDAY);
		loginBean.setGender(SEX);
		loginBean.setHeight(HEIGHT);
		loginBean.setHeightUnit(height_unit);
		loginBean.setWeight(WEIGHT);
		loginBean.setWeightUnit(weight_unit);
		// Only name, birthday, gender, height, weight and their units carry values; the other
		// profile fields are sent as empty strings.
		loginBean.setNickName("");
		loginBean.setTelphone("");
		loginBean.setEmail("");
		loginBean.setImgUrl("");
		loginBean.setQQ("");
		loginBean.setWeibo("");
		loginBean.setCity("");
		loginBean.setCountryCode("");
		ExchangeBean setBean = new ExchangeBean();
		String url = "http://app.example/sport/api/set_user_info?";
		// The bean is turned into JSON and URL-encoded into a single userInfo form field, e.g.
		// userInfo=%7B...%7D.
		String postContent = "userInfo=" + Uri.encode(jacksonUtils.parseObj2Json(loginBean));
		setBean.setUrl(url);
		setBean.setPostContent(postContent);
		// This fragment is the callback, so the response comes back through onParseDataRun and
		// then onAfterUIRun.
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, setBean);

	}

	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("=========" + result.getCallBackContent());
		// A null body is left unparsed; onAfterUIRun treats that as a busy server.
		if (result.getCallBackContent() != null) {
			MoreJsonPase.forgetPasswdData(result);
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		if (result.getCallBackContent() == null) {
			dismissDialog();
			ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.ServerBusy));
		} else {
			// The parsed result is read as a map with a "result" code and a "message" text; "0"
			// means the save was accepted.
			HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();
			if (map.get("result").equals("0")) {
				L30BandApplication.getInstance().user.setName(username_text.getText().toString());
				L30BandApplication.getInstance().user.setHeight(HEIGHT);
				L30BandApplication.getInstance().user.setWeight(WEIGHT);
				L30BandApplication.getInstance().user.setWeight_unit(weight_unit);
				L30BandApplication.getInstance().user.setBirthday(BIRTHDAY);
				L30BandApplication.getInstance().user.setGendar(SEX);
				// the device only needs an update when the height unit changed
				if (!L30BandApplication.getInstance().user.getHeight_unit().equals(height_unit)) {
					// The device is involved only when the height unit differs from the stored
					// one; on the BLE 4 path a connected service gets the write at once, otherwise
					// a scan starts and bleDisCovered writes once the service is found.
					L30BandApplication.getInstance().user.setHeight_unit(height_unit);
					if (l30apApplication.isBlutootch4()) {
						if (BLE40Service.isConnected && mBle40Service != null) {
							setUseToDevice();
						} else {
							scanBLE(true);
						}
					} else if (BluetoothUtils.isConnect) {
						// Classic path: when already connected, the device-information handshake
						// starts; when not, searchBluetooth connects first and the
						// BLUETOOTH_CONNECT broadcast starts the handshake.
						sendData(1);
					} else {
						searchBluetooth();
					}
				} else {
					// With an unchanged unit the save is complete, so the screen closes without
					// contacting the device.
					L30BandApplication.getInstance().user.setHeight_unit(height_unit);
					ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
					MainActivity.popBackStack();
				}
			} else {
				ToastUtils.showTextToast(getActivity(), map.get("message"));
				dismissDialog();
			}
		}
	}

	/**
	 * Same write as sendProfile but through the bound BLE 4 service.
	 */
	private void setUseToDevice() {
		int date_format = 1;
		int time_format = 1;
		UserSet us = SQLService.queryUserSet(L30BandApplication.getInstance().user.getUserId());
		if (us != null) {
			date_format = us.getDate_format();
			time_format = us.getTime_format();
		}

		try {
			Logger.msg(TAG, " Integer.parseInt(height_unit)  ： " + Integer.parseInt(height_unit));
			WriteData.writeTimeFormat(time_format, date_format, Integer.parseInt(height_unit), mBle40Service);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	private class MyOnfragmentListener implements BaseFragment.OnfragmentListener {

		/**
		 * Receives forwarded activity results as request code, result code and Intent in
		 * object[0], object[1] and object[2].
		 */
		@Override
		public void mListener(Object... object) {
			Logger.msg(TAG, "_______:mListener " + object.length + " (Integer)object[0]: " + ((Integer)object[0]));
			if(object.length > 0) {
				// For example 196708 % 65536 = 100, the camera request code.
				int responseCode = (Integer) object[0];
				// strip the fragment index from the request code
				responseCode = responseCode % 65536;
				int resultCode = (Integer) object[1];
				Intent data = (Intent) object[2];
				Logger.msg(TAG, "onActivityResult  " + responseCode + "  resultCode : " + resultCode);
				if (responseCode == 100) {// 拍照
					// Reassigned to RESULT_CANCELED, so a cancelled or failed capture matches none
					// of the later request codes and is ignored.
					responseCode = getActivity().RESULT_CANCELED;
					if (resultCode == Activity.RESULT_OK) {
						// The camera returns a small bitmap in the "data" extra; it is saved to a
						// file, then passed to the crop step.
						Bitmap photo = (Bitmap) data.getExtras().get("data");
						String path = ImageCache.write2sdcard(photo, mContext);
						photo.recycle();
						startPhotoZoom(Uri.fromFile(new File(path)));
						return;
					}
				}

				if (responseCode == 101) {// 相册
					if (data != null) {
						Uri selectedImage = data.getData();
						Logger.msg(TAG, "　　　" + selectedImage.getPath());
						ContentResolver cr = mContext.getContentResolver();
						try {
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inPreferredConfig = Bitmap.Config.RGB_565;
							opt.inPurgeable = true;
							// The first decode reads only the image size, so the sample size can
							// be chosen before any pixels are loaded.
							opt.inJustDecodeBounds = true;
							BitmapFactory.decodeStream(cr.openInputStream(selectedImage), null, opt);

							// Picks a sample size that keeps the decoded image near 320 * 1000 =
							// 320,000 pixels, with no limit on side length.
							opt.inSampleSize = ImageCache.computeSampleSize(opt, -1, 320 * 1000);
							opt.inJustDecodeBounds = false;
							Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(selectedImage), null, opt);
							String path = ImageCache.write2sdcard(bitmap, mContext);
							bitmap.recycle();
							startPhotoZoom(Uri.fromFile(new File(path)));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				} else if (responseCode == CROP_REQUEST_CODE) {
					if (data != null) {
						Logger.msg(TAG, "1 _ ");
						Bundle extras = data.getExtras();
						if (extras != null) {
							Logger.msg(TAG, "2 _ ");
							Bitmap photo = extras.getParcelable("data");
							// The file named under "keyUserHeader" in shared preferences is
							// deleted before the cropped bitmap is written to a new file.
							ImageCache.deleteFile(L30BandApplication.getInstance().sp.getString("keyUserHeader", ""));
							String path = ImageCache.write2sdcard(photo, mContext);
							uploadIco(path);
						}
					}
				}
			}
		}
	}


	private Dialog mDialogHeader;
	/**
	 * The sheet is built once and reused; taps outside it or the back key close it.
	 */
	public void showDialogHeader() {
		if (mDialogHeader == null) {
			mDialogHeader = new Dialog(getActivity(), R.style.customDialog);
			mDialogHeader.setCancelable(true);
			mDialogHeader.setCanceledOnTouchOutside(true);
			View view_dialog = LayoutInflater.from(mContext).inflate(R.layout.head_select, null);
			view_dialog.findViewById(R.id.tv_paizhao).setOnClickListener(mPicSelectOnclickListener);
			view_dialog.findViewById(R.id.tv_inphotos).setOnClickListener(mPicSelectOnclickListener);
			view_dialog.findViewById(R.id.tv_cancel).setOnClickListener(mPicSelectOnclickListener);
			// Width is 280 dp converted to pixels for this device; height wraps the content.
			mDialogHeader.setContentView(view_dialog, new ViewGroup.LayoutParams(DimensionUtil.dip2px(mContext, 280), ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		mDialogHeader.show();
	}


	private static final int CAMERA_REQUEST = 100;
	private static final int PIC_TEAM = 101;
	private static final int CROP_REQUEST_CODE = 1305;

	/**
	 * Side length in pixels of the square image the crop screen returns.
	 */
	private final int crop = 96;

	/**
	 * Starts the system crop action on the image with a 1:1 aspect and a 96 by 96 output, and asks
	 * for the bitmap in the result extras, which MyOnfragmentListener reads under code 1305.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	/**
	 * Reads the whole file, Base64-encodes it and uploads it as a jpg; on success with result 0
	 * and an image name, the avatar is reloaded and the name is stored on the user. A missing file
	 * does nothing.
	 */
	public void uploadIco(String mFilePath) {
		try {
			File f1 = new File(mFilePath);
			if (f1.exists()) {
				FileInputStream ins = new FileInputStream(f1);
				byte[] data = new byte[(int) f1.length()];
				ins.read(data, 0, (int) f1.length());

				// Base64.DEFAULT adds a line break after every 76 output characters.
				String ba1 = Base64.encodeToString(data, Base64.DEFAULT);
				showDialog();
				AppModel.getInstance(mContext).userHeaderUpload(L30BandApplication.getInstance().user.getUserId(),ba1,"jpg", new ResultListener<HeaderUploadResp>() {

					@Override
					public void onSuccess(HeaderUploadResp resp) {
						dismissDialog();
						if(resp.result == 0 && resp.data != null && resp.data.imgUrl != null) {
							BitmapUtils bu = new BitmapUtils(mContext);
							bu.display(mIvHead, "http://app.example/sportimg/user/" +  resp.data.imgUrl);

							L30BandApplication.getInstance().user.imageUrl = resp.data.imgUrl;
						}
					}

					@Override
					public void onFailed(ErrorResp resp) {
						dismissDialog();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void bleDisCovered(Intent intent) {
		// Fires once the BLE scan and service discovery succeed after scanBLE, finishing the unit
		// update.
		setUseToDevice();
	}

	@Override
	public void bleGattConnected(Intent intent) {
	}

	@Override
	public void bleGattServiceTimeOut(Intent intent) {
	}

	@Override
	public void bleGattDissConnected(Intent intent) {
	}

	/**
	 * BLE 4 acknowledgement: only a packet with 0x52 at byte 3 and 0x00 at byte 4 shows success
	 * and closes the screen, while any packet closes the progress dialog.
	 */
	@Override
	public void bleDataAvailable(Intent intent) {
		byte[] data = intent.getByteArrayExtra("cn.l30b.appscomm.pedometer.service.EXTRA_DATA");
		Logger.msg(TAG, "recv data:" + MathUtils.bytesToHexString(data));
		if (data[3] == 0x52 && data[4] == 0x00) {
			ToastUtils.showTextToast(mContext, getResourcesString(R.string.Successfully));
			MainActivity.popBackStack();
		}
		dismissDialog();
	}

	@Override
	public void onServiceConncted() {
	}


	private BlueBroadcastReceiver broadcast;
	private FragmentManager fm;
	private FragmentTransaction ft;

	@Override
	public void onResume() {
		super.onResume();
		// Only one channel is set up at a time; onPause tears down the same one, so both must keep
		// the same mode check.
		if(L30BandApplication.getInstance().isBlutootch4())
			bindLeService();
		else
			initBroadcastReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stops retries so the thread does not keep writing while the fragment is paused.
		if (mThread != null) {
			mThread.isStop = true;
		}

		if(L30BandApplication.getInstance().isBlutootch4())
			unbindService();
		else
			getActivity().unregisterReceiver(broadcast);
	}

	/**
	 * Listens for every classic Bluetooth event action from BluetoothUtils; onPause unregisters
	 * the receiver.
	 */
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
		getActivity().registerReceiver(broadcast, filter);
	}

	private class BlueBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Runs the handshake: after connect it requests the device information, a type 0x04 reply
		 * with the expected product ID leads to the profile write, and a reply with 0x52 at byte 3
		 * and 0x00 at byte 4 finishes the save.
		 */
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Every broadcast is ignored unless the push service's shared index is below -1.
			if (MyPushMsgService.sendOrderIndex < -1) {
				if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {
					Logger.msg(4,TAG, "BluetoothUtils.BLUETOOTH_CONNECT   ");
					intent.getExtras().getString("address");
					sendData(1);
				} else if (intent.getAction()
						.equals(BluetoothUtils.BLUETOOTH_DATA)) {
					byte[] data = intent.getExtras().getByteArray("data");

					Log.e("",
							"-------------------------------修改个人信息----------------------------");
					// Any reply stops the current retry loop; a new loop starts only if the
					// product ID matches.
					if (mThread != null) {
						mThread.isStop = true;
					}


					if (data[2] == 0x04) {
						String str = "";
						// The product ID is bytes 3 up to, but not including, the last byte, each
						// taken as one character.
						for (int i = 3; i < data.length - 1; i++) {
							str += (char) data[i];
						}
						Log.e("设备类型", "产品ID:" + str);
						if (str.equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
							sendData(2);
						} else {
							dismissDialog();
						}
					} else {
						if (data[3] == 0x52 && data[4] == 0x00) {
							ToastUtils.showTextToast(mContext,
									getResourcesString(R.string.Successfully));

							MainActivity.popBackStack();

						}
					}
					// The progress dialog closes after every data packet, including a step that
					// only starts the next write.
					dismissDialog();

				} else if (intent.getAction().equals(
						BluetoothUtils.BLUETOOTH_DISCONECT)) {
					// Also reached when SendProfileThread runs out of attempts, so the progress
					// dialog never stays open after the retries end.
					dismissDialog();
					BluetoothUtils
							.getInstance(getActivity()).shutdownClient();

				} else if (intent.getAction()
						.equals(BluetoothUtils.BLUETOOTH_ERROW)) {
				} else if (intent.getAction().equals(
						BluetoothUtils.BLUETOOTH_STARTCONNECT)) {
				} else if (intent.getAction().equals(
						BluetoothUtils.BLUETOOTH_WRITE_ERROW)) {
				} else if (intent.getAction().equals(
						BluetoothUtils.BLUETOOTH_WRITE_OK)) {
				}
			}

		}

	}

	// 开启线程发送数据
	private class SendProfileThread extends Thread {
		/**
		 * Set from other threads to end the loop; the run method returns without broadcasting.
		 */
		public boolean isStop = false;
		/**
		 * Attempts so far; the loop sends at most 5 times, 2 seconds apart, so about 10 seconds.
		 */
		int time = 0;
		public int type;

		@Override
		public void run() {
			super.run();
			while (true) {
				if (isStop) {
					return ;
				} else {

					// Running out of attempts leaves the loop and sends the disconnect broadcast,
					// while a stop request returns without it.
					if (time == 5) {
						break;
					}

					if (type == 1) {
						WriteData.writeDeviceMsg(1);
					} else if (type == 2) {
						sendProfile();
					}

					time++;
					try {
						sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			getActivity().sendBroadcast(new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
		}
	}



	/**
	 * With Bluetooth off, asks the user to enable it (request code 1) and stops there; otherwise
	 * looks up a paired address under two spellings of a fixed device name and connects, or closes
	 * the progress dialog when neither is found.
	 */
	private void searchBluetooth() {
		if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 1);
		} else {
			showDialog();
			BluetoothUtils b = BluetoothUtils
					.getInstance(getActivity());

			String address = b.getDeviceAddress("ZeWatch2");
			if (address == null) {
				address = b.getDeviceAddress("ZEWATCH2");
			}

			b.getBlueDevice(address);

			// A successful connection shows up as the BLUETOOTH_CONNECT broadcast, which starts
			// the handshake with sendData(1).
			if (address != null) {
				b.startConnect();
			} else {
				dismissDialog();
			}
		}
	}

}
