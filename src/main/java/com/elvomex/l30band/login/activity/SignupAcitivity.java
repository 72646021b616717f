/*
 * Runs a sign-up screen that collects a user name, email, password, gender, height, weight and
 * birthday, then posts them as a registration request. Each picker opens a dialog with scroll
 * wheels and writes its choice back into string fields and the matching button's text. Height and
 * weight share one unit system: saving either one in metric or imperial converts the other to
 * match, through height_unit and weight_unit. Submitting checks every field in a fixed order,
 * copies the values into the application-wide user object and starts the request. The inherited
 * callbacks onParseDataRun and then onAfterUIRun use POST_TYPE to decide how to parse and act on
 * the reply.
 */
package com.elvomex.l30band.login.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.teltetra.common.exchange.ExchangeBean;
import com.teltetra.common.utils.ToastUtils;
import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.activity.DeviceBindSelectActivity;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.utils.AESEncrypty;
import com.elvomex.l30band.utils.CommentUtil;
import com.elvomex.l30band.utils.GeneralUtils;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l30band.utils.dialog.DialogAttrSettingUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.json.JSONException;

/**
 * Extends BaseActivity, from which it inherits exchangeBase, showLoadDialog, loadingProgressDialog
 * and the two response callbacks that are overridden at the end.
 */
public class SignupAcitivity extends BaseActivity {
	private Button sign_up_btn;
	private Button Birthday;
	private Button Weight;
	private Button Height;
	private TextView agreeService;
	private TextView agreeService1;

	private EditText Username;
	private EditText Email;
	private EditText Password;
	private CheckBox check_on_btn;
	private CheckBox Male;
	private CheckBox Female;
	/**
	 * Stays empty until a gender box is checked, so the submit check on it fails until then; it
	 * becomes "0" for male or "1" for female.
	 */
	private String SEX = "";
	/**
	 * Holds centimetres when height_unit is "0" and total inches when it is "1"; it is null until
	 * the height dialog is saved.
	 */
	private String HEGIGHT;
	/**
	 * Kept as whole part, a dot and one decimal digit, such as "65.3", because the weight dialog
	 * splits it at the last dot when it reopens.
	 */
	private String WEIGHT;
	/**
	 * Built as year-month-day without zero padding, such as "1990-3-7", and split on "-" when the
	 * birthday dialog reopens.
	 */
	private String BIRTHDAY;
	private ExchangeBean register_bean;
	private mOnChaneClickListener onChaneClickListener;
	/**
	 * Month wheel index, 0 to 11, shared by the month and year wheel listeners so that either can
	 * recount the days.
	 */
	private int value = 0;
	/**
	 * Year wheel index, where the year is value1 + 1900.
	 */
	private int value1 = 0;
	private boolean isAgreed = false;
	// height
	private String[] small = new String[60];
	/**
	 * "0" means centimetres and "1" means feet and inches; it is read only when HEGIGHT is not
	 * null.
	 */
	private String height_unit;
	/**
	 * "0" means kg and "1" means lbs, set together with WEIGHT.
	 */
	private String weight_unit;
	private int POST_REGISTER = 1;
	private int POST_TOKEN = 2;
	/**
	 * Set to POST_REGISTER or POST_TOKEN before a reply comes back, so that both callbacks parse
	 * and handle it the right way.
	 */
	private int POST_TYPE;
	/**
	 * Text size for the two agreement labels, picked in initData from the length of the combined
	 * text.
	 */
	private int textSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);
		// Must run before init, because init reads textSize and uses the small array, both of
		// which initData fills.
		initData();
		init();
	}

	/**
	 * Fills small with the imperial height labels. Each of the 60 slots gets one feet value from 3
	 * upward and one inch value from 0 to 11, so index 0 is 3'0", index 12 is 4'0" and index 59 is
	 * 7'11". The bound check skips all writes once the index passes 59, even though the outer loop
	 * keeps running.
	 */
	private void initData() {
		int small_index = 0;
		for (int i = 0; i < small.length; i++) {
			String str = "" + (i + 3) + "'";
			for (int j = 0; j < 12; j++) {
				if (small_index < small.length) {
					small[small_index] = str + j + "\"";
				}
				small_index++;
			}
		}
		
		// Both agreement strings are measured together, because they are shown side by side.
		String str = getString(R.string.AgreeService1) + getString(R.string.AgreeService);
		textSize = 10;
		// The checks run in order, so a length of 65 gives size 8 and a length of 75 gives size 7.
		// Anything up to 60 keeps the default of 10.
		if(str.length() > 60){
			textSize = 8;
		}
		if(str.length() > 70){
			textSize = 7;
		}
		Log.i("welcomehome", "str : " + str + "  len : " + str.length());
	}

	private void init() {
		sign_up_btn = (Button) findViewById(R.id.sign_up_btn);
		sign_up_btn.setOnClickListener(new mOnClickListener());

		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());

		Birthday = (Button) findViewById(R.id.Birthday);
		Birthday.setOnClickListener(new mOnClickListener());

		Weight = (Button) findViewById(R.id.Weight);
		Weight.setOnClickListener(new mOnClickListener());

		Height = (Button) findViewById(R.id.Height);
		Height.setOnClickListener(new mOnClickListener());
		agreeService = (TextView) findViewById(R.id.agreeService);

		agreeService1 = (TextView) findViewById(R.id.agreeService1);
		// Underlines the agreement link text, which opens the policy page when tapped.
		agreeService.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		agreeService.getPaint().setAntiAlias(true);// 抗锯齿
		agreeService.setOnClickListener(new mOnClickListener());

		// Only changes the label size when initData picked a smaller value, so the layout's own
		// size stays in place otherwise.
		if (textSize != 10) {
			agreeService1.setTextSize(textSize);
			agreeService.setTextSize(textSize);
		}
		Username = (EditText) findViewById(R.id.Username);
		Email = (EditText) findViewById(R.id.Email);
		Password = (EditText) findViewById(R.id.Password);
		check_on_btn = (CheckBox) findViewById(R.id.check_on_btn);
		// The box starts unchecked, so the user must tick it before submit will register.
		check_on_btn.setChecked(false);
		Male = (CheckBox) findViewById(R.id.Male);
		Female = (CheckBox) findViewById(R.id.Female);
		register_bean = new ExchangeBean();
		onChaneClickListener = new mOnChaneClickListener();
		check_on_btn.setOnCheckedChangeListener(onChaneClickListener);
		Male.setOnCheckedChangeListener(onChaneClickListener);
		Female.setOnCheckedChangeListener(onChaneClickListener);
	}

	/**
	 * One listener handles the agreement box and both gender boxes, telling them apart by view id.
	 */
	private class mOnChaneClickListener implements
			CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.check_on_btn: {
				if (isChecked) {
					// Mirrors the checkbox, though the submit handler reads check_on_btn directly.
					isAgreed = true;
				} else {
					isAgreed = false;
				}
				break;
			}
			case R.id.Male: {
				// Only the checking event acts. The other box is unchecked through code, and that
				// unchecked event falls through here without clearing SEX.
				if (isChecked) {
					Female.setEnabled(true);
					// Disables the checked box so that tapping it again cannot clear the choice,
					// and re-enables the other one so the user can switch.
					Male.setEnabled(false);
					Female.setChecked(false);
					Male.setBackgroundResource(R.drawable.nav_backdrop);
					Female.setBackgroundColor(Color.WHITE);
					SEX = "0";
					Male.setTextColor(Color.BLACK);
					Female.setTextColor(0xFF9D9D9D);
				}
				break;
			}
			case R.id.Female: {
				if (isChecked) {
					Female.setEnabled(false);
					Male.setEnabled(true);
					Male.setChecked(false);
					Female.setBackgroundResource(R.drawable.nav_backdrop);
					Male.setBackgroundColor(Color.WHITE);
					SEX = "1";
					Female.setTextColor(Color.BLACK);
					Male.setTextColor(0xFF9D9D9D);
				}
				break;
			}
			default:
				break;
			}

		}

	}

	private class mOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// All buttons on the screen and the back row share this handler, which picks its
			// action by view id.
			switch (v.getId()) {
			case R.id.sign_up_btn: {
				// Validation stops at the first failing rule and shows one toast, in this order:
				// name, email, password, gender, height, weight, birthday, agreement.
				if (Username.getText().toString().equals("")) {
					showText(getResourcesString(R.string.InputUsername));
					break;
				}
				// Only the lower bound is checked here, so any name of 2 or more characters
				// passes.
				if (Username.getText().toString().length() < 2) {
					showText(getResourcesString(R.string.Username2to12));
					break;
				}
				if (Email.getText().toString().equals("")) {
					showText(getResourcesString(R.string.InputMailbox));
					break;
				}
				if (!GeneralUtils.isEmail(Email.getText().toString())) {
					showText(getResourcesString(R.string.WrongMailFormat));
					break;
				}
				// An email that passes the format check is still rejected if it starts or ends
				// with a space.
				if (CommentUtil.isHaveSpaceInFistOrLast(Email.getText()
						.toString()) == true) {
					showText(getResourcesString(R.string.WrongMailFormat));
					break;
				}
				if (Password.getText().toString().equals("")) {
					showText(getResourcesString(R.string.InputPassword));
					break;
				}
				// The password must be 6 to 16 characters long, with both ends included.
				if (Password.getText().toString().length() < 6
						|| Password.getText().toString().length() > 16) {
					showText(getResourcesString(R.string.Password6to16));
					break;
				}
				// The gender, height, weight and birthday fields stay null or empty until their
				// picker is used, so these checks force each picker to be visited.
				if (GeneralUtils.isNull(SEX)) {
					showText(getResourcesString(R.string.ChooseGender));
					break;
				}

				if (GeneralUtils.isNull(HEGIGHT)) {
					showText(getResourcesString(R.string.InputHeight));
					break;
				}
				if (GeneralUtils.isNull(WEIGHT)) {
					showText(getResourcesString(R.string.InputWeight));
					break;
				}
				if (GeneralUtils.isNull(BIRTHDAY)) {
					showText(getResourcesString(R.string.InputBirthDay));
					break;
				}
				// Registers only when the agreement box is ticked; otherwise the second check
				// shows the reminder toast.
				if (check_on_btn.isChecked()) {
					register();
				}
				if (!check_on_btn.isChecked()) {
					showText(getResourcesString(R.string.ReadProtocol));
				}
				break;
			}
			case R.id.Birthday: {
				// The dialog is shown before its content view is set, and only then are the wheels
				// looked up in its window.
				final AlertDialog birthdayDialog = new AlertDialog.Builder(SignupAcitivity.this)
						.create();
				birthdayDialog.show();
				Window window_birthday = birthdayDialog.getWindow();
				window_birthday.setContentView(R.layout.birthday_dialog_layout);
				DialogAttrSettingUtil.setDialogShowStyle(window_birthday);
				final WheelView birthday_day = (WheelView) window_birthday
						.findViewById(R.id.birthday_day);
				final WheelView birthday_mouth = (WheelView) window_birthday
						.findViewById(R.id.birthday_mouth);
				final WheelView birthday_year = (WheelView) window_birthday
						.findViewById(R.id.birthday_year);
				Button save_birthday_btn = (Button) window_birthday
						.findViewById(R.id.save_birthday_btn);
				Button cancle_birthday_btn = (Button) window_birthday
						.findViewById(R.id.cancle_birthday_btn);

				// When the month changes, the day wheel is rebuilt with that month's day count for
				// the chosen year. For example, year index 100 (2000) and month index 1 (February)
				// give 29 days. A day index of 30 is then clamped to 28, which is the 29th.
				birthday_mouth
						.addChangingListener(new OnWheelChangedListener() {

							@Override
							public void onChanged(WheelView wheel, int oldValue,
									int newValue) {
								value = newValue;
								Calendar ca = Calendar.getInstance();
								// The Calendar starts at today's date and has only its year and
								// month replaced before it is asked for the month length.
								ca.set(Calendar.YEAR, value1 + 1900);
								ca.set(Calendar.MONTH, value);
								birthday_day
										.setViewAdapter(new NumericWheelAdapter(
												SignupAcitivity.this, 1, ca
														.getActualMaximum(Calendar.DAY_OF_MONTH)));
								Log.e("", "value1+1900==" + (value1 + 1900)
										+ "    value===" + value
										+ "   ca.getMaximum(Calendar.DAY_OF_MONTH)=="
										+ ca.getMaximum(Calendar.DAY_OF_MONTH));

								Log.e("",
										"birthday_day.getCurrentItem()=="
												+ birthday_day.getCurrentItem());
								if (birthday_day.getCurrentItem() >= ca
										.getActualMaximum(Calendar.DAY_OF_MONTH)) {
									birthday_day
											.setCurrentItem(ca
													.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
								}

							}
						});
				// A year change also rebuilds the day wheel, so February follows leap years.
				// Unlike the month listener, it does not clamp the current day.
				birthday_year.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						value1 = newValue;
						Calendar ca = Calendar.getInstance();
						ca.set(Calendar.YEAR, value1 + 1900);
						ca.set(Calendar.MONTH, value);
						int day = ca.getMaximum(Calendar.DAY_OF_MONTH);
						birthday_day.setViewAdapter(new NumericWheelAdapter(
								SignupAcitivity.this, 1, ca
										.getActualMaximum(Calendar.DAY_OF_MONTH)));

					}
				});

				// Sets a starting day index of 14, which is the 15th. The branch below replaces it
				// with today or with the saved date.
				birthday_day.setCurrentItem(14);
				String[] mouth = getResources().getStringArray(R.array.month);
				Configuration cfg = SignupAcitivity.this.getResources().getConfiguration();
				String mLagStr = cfg.locale.getLanguage();
				// For Chinese locales the month character is appended to each month name before
				// the adapter is built.
				if (mLagStr.equals("zh")) {
					for (int i = 0; i < mouth.length; i++) {
						mouth[i] = mouth[i] + "月";
					}
				}
				ArrayWheelAdapter<String> monthAdapter = new ArrayWheelAdapter<String>(
						SignupAcitivity.this, mouth);
				birthday_mouth.setViewAdapter(monthAdapter);
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				// The year wheel runs from 1900 up to the current year, so the year index is
				// always year - 1900.
				birthday_year.setViewAdapter(new NumericWheelAdapter(
						SignupAcitivity.this, 1900, year));
				// With no saved birthday the wheels start on today's date; otherwise they are
				// restored from the y-m-d string.
				if (BIRTHDAY == null) {
					birthday_year.setCurrentItem(year - 1900);
					int month = c.get(Calendar.MONTH);
					birthday_mouth.setCurrentItem(month);
					int day = c.get(Calendar.DAY_OF_MONTH);
					birthday_day.setCurrentItem(day - 1);
				} else {
					// y-m-d
					String[] str = BIRTHDAY.split("-");
					try {
						// Each part becomes a wheel index: 1990-3-7 gives year index 90, month
						// index 2 and day index 6. A number that fails to parse leaves the wheels
						// on the values set above.
						int y = Integer.parseInt(str[0]);
						int m = Integer.parseInt(str[1]);
						int d = Integer.parseInt(str[2]);
						Log.e("", "y=====" + y + "  m======="
								+ "" + m + "  d=========" + d);
						birthday_year.setCurrentItem(y - 1900);
						birthday_mouth.setCurrentItem(m - 1);
						birthday_day.setCurrentItem(d - 1);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				}
				save_birthday_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String mouths = "1";
						Configuration cfg = SignupAcitivity.this.getResources()
								.getConfiguration();
						String mLagStr = cfg.locale.getLanguage();
						// Chinese locales show the month as a number on the button, while other
						// locales show the month name from the array.
						if (mLagStr.equals("zh")) {
							mouths = (birthday_mouth.getCurrentItem() + 1) + "";
						} else {
							mouths = mouth[birthday_mouth.getCurrentItem()];
						}
						Birthday.setText((birthday_day.getCurrentItem() + 1)
								+ " " + mouths + " "
								+ (birthday_year.getCurrentItem() + 1900));
						// The value that gets submitted is numeric whatever the locale. Day index
						// 6, month index 2 and year index 90 give "1990-3-7".
						BIRTHDAY = (birthday_year.getCurrentItem() + 1900) + "-"
								+ (birthday_mouth.getCurrentItem() + 1) + "-"
								+ (birthday_day.getCurrentItem() + 1);
						birthdayDialog.dismiss();
					}

				});
				cancle_birthday_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						birthdayDialog.dismiss();

					}
				});
				// Turns the button text black as soon as the dialog opens, even if the user then
				// cancels.
				Birthday.setTextColor(Color.BLACK);
				break;
			}
			case R.id.Weight: {
				final AlertDialog weightDialog = new AlertDialog.Builder(SignupAcitivity.this)
						.create();
				weightDialog.show();
				Window window_weight = weightDialog.getWindow();
				window_weight.setContentView(R.layout.weight_dialog_layout);
				DialogAttrSettingUtil.setDialogShowStyle(window_weight);
				final WheelView weight = (WheelView) window_weight
						.findViewById(R.id.weight);
				final WheelView weight2_wheel = (WheelView) window_weight
						.findViewById(R.id.weight2_wheel);
				// A second wheel gives the one decimal digit, 0 to 9, of the weight.
				weight2_wheel.setViewAdapter(new NumericWheelAdapter(SignupAcitivity.this, 0, 9));
				final WheelView weight_utils = (WheelView) window_weight
						.findViewById(R.id.weight_utils);
				// The kg wheel runs from 30 to 400, and index 20 makes 50 kg the default.
				weight.setViewAdapter(new NumericWheelAdapter(SignupAcitivity.this, 30, 400));
				weight.setCurrentItem(20);
				Button save_weight_btn = (Button) window_weight
						.findViewById(R.id.save_weight_btn);
				Button cancle_weight_btn = (Button) window_weight
						.findViewById(R.id.cancle_weight_btn);
				// Unit wheel index 0 is lbs and index 1 is kg, which matches weight_unit "1" and
				// "0".
				String[] weights1 = new String[] { "lbs", "kg" };
				ArrayWheelAdapter<String> weightsAdapter1 = new ArrayWheelAdapter<String>(
						SignupAcitivity.this, weights1);
				weight_utils.setViewAdapter(weightsAdapter1);
				weight_utils.setCurrentItem(1);
				
				try {
					if (WEIGHT != null) {
						// Restores a saved weight. In lbs, the whole wheel switches to the 70 to
						// 999 range, so "150.4" gives index 80 and decimal 4. In kg, "65.3" gives
						// index 35 and decimal 3.
						if (weight_unit.equals("1")) {
							String w1 = WEIGHT.replace("lbs", "").trim();
							String k1 = w1.substring(0, w1.lastIndexOf("."));
							String g1 = w1.substring(w1.lastIndexOf(".") + 1);
							weight.setViewAdapter(new NumericWheelAdapter(SignupAcitivity.this,
									70, 999));
							weight.setCurrentItem(Integer.parseInt(k1) - 70);
							weight2_wheel.setCurrentItem(Integer.parseInt(g1));
							weight_utils.setCurrentItem(0);
						} else {
							String w2 = WEIGHT.replace("kg", "").trim();
							String k2 = w2.substring(0, w2.lastIndexOf("."));
							String g2 = w2.substring(w2.lastIndexOf(".") + 1);
							weight.setCurrentItem(Integer.parseInt(k2) - 30);
							weight2_wheel.setCurrentItem(Integer.parseInt(g2));
							weight_utils.setCurrentItem(1);
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				weight_utils
						.addChangingListener(new OnWheelChangedListener() {
							@Override
							public void onChanged(WheelView wheel,
									int oldValue, int newValue) {
								// Switching units converts the value currently shown and changes
								// the whole-number wheel's range. Its index is then read with the
								// offset of the unit being left: 30 for kg, 70 for lbs.
								if (weight_utils.getCurrentItem() == 0) {// kg to lbs
									int k = weight.getCurrentItem() + 30;
									int g = weight2_wheel.getCurrentItem();
									String kg = k + "." + g;
									int[] LBS = MathUtils
											.kgTolbs(kg);
									weight.setViewAdapter(new NumericWheelAdapter(
											SignupAcitivity.this, 70, 999));
									// MathUtils returns an array used as whole part, then decimal
									// digit. The whole part is shifted by the new range's lower
									// bound to get the wheel index.
									weight.setCurrentItem(LBS[0] - 70);
									weight2_wheel.setCurrentItem(LBS[1]);
								} else {// lbs to kg
									int l = weight.getCurrentItem() + 70;
									int b = weight2_wheel.getCurrentItem();
									String lbs = l + "." + b;
									int[] KG = MathUtils
											.lbsToKg(lbs);
									weight.setViewAdapter(new NumericWheelAdapter(
											SignupAcitivity.this, 30, 400));
									weight.setCurrentItem(KG[0] - 30);
									weight2_wheel.setCurrentItem(KG[1]);
								}
							}
						});
				save_weight_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						try {
							// Saving in lbs also moves a saved centimetre height to imperial.
							// HEGIGHT becomes total inches and the button shows feet and inches,
							// so both values stay in one unit system.
							if (weight_utils.getCurrentItem() == 0) {
								WEIGHT = (weight.getCurrentItem() + 70) + "."
										+ weight2_wheel.getCurrentItem();
								weight_unit = "1";
								Weight.setText(WEIGHT + " lbs");
								if ((HEGIGHT != null)
										&& (height_unit.equals("0"))) {
									height_unit = "1";
									int[] ft = MathUtils
											.cmToFt(Integer.parseInt(HEGIGHT));
									String f = ft[0] + "'" + ft[1] + "\"";
									Height.setText(f + " ft in");
									int in = MathUtils.cmToIn(Integer
											.parseInt(HEGIGHT));
									HEGIGHT = "" + in;
								}
							} else {
								WEIGHT = (weight.getCurrentItem() + 30) + "."
										+ weight2_wheel.getCurrentItem();
								weight_unit = "0";
								Weight.setText(WEIGHT + " kg");
								if ((HEGIGHT != null)
										&& (height_unit.equals("1"))) {
									height_unit = "0";
									int cm = MathUtils.inToCm(Integer
											.parseInt(HEGIGHT));
									HEGIGHT = "" + cm;
									Height.setText(HEGIGHT + " cm");
								}
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						weightDialog.dismiss();
					}

				});
				cancle_weight_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						weightDialog.dismiss();

					}
				});
				Weight.setTextColor(Color.BLACK);
				break;
			}
			case R.id.Height: {
				final AlertDialog heightDialog = new AlertDialog.Builder(SignupAcitivity.this)
						.create();
				heightDialog.show();
				Window window_height = heightDialog.getWindow();
				window_height.setContentView(R.layout.height_dialog_layout);
				DialogAttrSettingUtil.setDialogShowStyle(window_height);
				final WheelView hight = (WheelView) window_height
						.findViewById(R.id.hight);
				final WheelView hight_utils = (WheelView) window_height
						.findViewById(R.id.hight_utils);
				Button save_height_btn = (Button) window_height
						.findViewById(R.id.save_height_btn);
				Button cancle_height_btn = (Button) window_height
						.findViewById(R.id.cancle_height_btn);
				// The centimetre wheel covers 90 to 240, so index 80 makes 170 cm the default.
				hight.setViewAdapter(new NumericWheelAdapter(SignupAcitivity.this, 90, 240));
				hight.setCurrentItem(80);

				// Unit index 0 is feet and inches, using the small array as the wheel's labels,
				// and index 1 is centimetres.
				String[] units = new String[]{"ft in","cm"};
				ArrayWheelAdapter<String> utilsAdapter = new ArrayWheelAdapter<String>(
						SignupAcitivity.this, units);
				hight_utils.setViewAdapter(utilsAdapter);
				hight_utils.setCurrentItem(1);
				if (HEGIGHT != null) {
					if (height_unit.equals("1")) {
						hight_utils.setCurrentItem(0);
						// In imperial the wheel position comes from the button text, not from
						// HEGIGHT. The feet'inches" label is matched against small, and no match
						// leaves the default index.
						String h = Height.getText().toString().replace("ft in", "").trim();
						ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
								SignupAcitivity.this, small);
						hight.setViewAdapter(adapter);
						for (int i = 0; i < small.length; i++) {
							if (h.equals(small[i])) {
								hight.setCurrentItem(i);
								break;
							}
						}
					} else {
						String h = Height.getText().toString().replace("cm", "").trim();
						// If the text does not parse, the index stays 90, which is 180 cm on this
						// wheel.
						int height = 90;
						try {
							height = Integer.parseInt(h) - 90;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						hight.setCurrentItem(height);
						hight_utils.setCurrentItem(1);
					}
				}
				hight_utils.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						// Switching to imperial converts the centimetre value to a feet'inches"
						// label and searches small for it. A result outside 3'0" to 7'11" finds no
						// match and leaves the index unchanged.
						if (newValue == 0) {// cm to ft
							int h = hight.getCurrentItem() + 90;
							int[] ft = MathUtils.cmToFt(h);
							ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(SignupAcitivity.this, small);
							hight.setViewAdapter(adapter);
							String in = ft[0] + "'" + ft[1] + "\"";
							for (int i = 0; i < small.length; i++) {
								if (in.equals(small[i])) {
									hight.setCurrentItem(i);
									break;
								}
							}
						}else{ // ft to cm
							// Switching back reads the label at the current index, so the wheel
							// must still hold the small adapter at this point.
							int cm = MathUtils.ftToCm(small[hight.getCurrentItem()]);
							hight.setViewAdapter(new NumericWheelAdapter(SignupAcitivity.this, 90, 240));
							hight.setCurrentItem(cm - 90);
						}
					}
				});
				save_height_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (hight_utils.getCurrentItem() == 0) {
							// In imperial, HEGIGHT stores total inches, and the button shows the
							// feet'inches" label with " ft in".
							HEGIGHT = MathUtils.ftToIn(small[hight.getCurrentItem()]) + "";
							height_unit = "1";
							Height.setText(small[hight.getCurrentItem()] + " ft in");
							// Saving the height in one system converts a saved weight to the same
							// system. The converter's array goes back into "whole.digit" form.
							if ((WEIGHT != null)
									&& (weight_unit.equals("0"))) {
								weight_unit = "1";

								int[] w = MathUtils.kgTolbs(WEIGHT);
								WEIGHT = w[0] + "." + w[1];
								Weight.setText(WEIGHT + " lbs");
							}
						} else {
							HEGIGHT = (hight.getCurrentItem() + 90) + "";
                            height_unit = "0";
							Height.setText(HEGIGHT + " cm");
							if ((WEIGHT != null)
									&& (weight_unit.equals("1"))) {
								weight_unit = "0";
								int[] w = MathUtils
										.lbsToKg(WEIGHT);
								WEIGHT = w[0] + "." + w[1];
								Weight.setText(WEIGHT + " kg");
							}
						}
						heightDialog.dismiss();
					}
				});
				cancle_height_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						heightDialog.dismiss();
					}

				});
				Height.setTextColor(Color.BLACK);
				break;
			}
			case R.id.rl_back: {
				finish();
				break;
			}
			case R.id.agreeService: {
				startActivity(new Intent(SignupAcitivity.this,
						PolicyActivity.class).putExtra("url",
						"http://www.vendor.example/credits-legal-mentions/"));
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Copies the validated form into the application's user object first, then builds the request
	 * from that object. The same object is read again when the reply is handled.
	 */
	private void register() {

		showLoadDialog();
		L30BandApplication.getInstance().user.setName(Username.getText()
				.toString());
		L30BandApplication.getInstance().user.setEmail(Email.getText()
				.toString());
		L30BandApplication.getInstance().user.setHeight(HEGIGHT);
		L30BandApplication.getInstance().user.setWeight(WEIGHT);
		L30BandApplication.getInstance().user.setHeight_unit(height_unit);
		L30BandApplication.getInstance().user.setWeight_unit(weight_unit);
		L30BandApplication.getInstance().user.setPassWord(Password.getText()
				.toString());
		L30BandApplication.getInstance().user.setGendar(SEX);
		L30BandApplication.getInstance().user.setBirthday(BIRTHDAY);
		Calendar ca = Calendar.getInstance();
		// Records the sync time, as year, month, day, hour and minute, at the moment of
		// registering.
		DateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm");
		L30BandApplication.getInstance().user.setLast_syn_time(format.format(ca
				.getTime()));
		register_bean = new ExchangeBean();
		String url = "";
		String postContent = "";
		exchangeBase.setRequestType("3");
		url = "http://api.example/sport/api/reg_for_france?";
		// Only the name, email and password are URI-encoded. The other fields are built here from
		// digits, dashes and dots.
		postContent = "userName="+Uri.encode(L30BandApplication.getInstance().user.getName()) +
				"&email="+Uri.encode(L30BandApplication.getInstance().user.getEmail()) +
				"&password="+Uri.encode(L30BandApplication.getInstance().user.getPassWord())+
				"&gender="+L30BandApplication.getInstance().user.getGendar()+
				"&birthDay="+L30BandApplication.getInstance().user.getBirthday()+
				"&height="+L30BandApplication.getInstance().user.getHeight()+
				"&heightUnit="+L30BandApplication.getInstance().user.getHeight_unit()+
				"&weight="+L30BandApplication.getInstance().user.getWeight()+
				"&weightUnit="+L30BandApplication.getInstance().user.getWeight_unit()+
				"&countryCode=0";
		register_bean.setUrl(url);
		register_bean.setPostContent(postContent);
		// Set before the request starts, so the callbacks treat the reply as a registration.
		POST_TYPE = POST_REGISTER;
		exchangeBase.start(this, register_bean);
	}

	private void getAccess_token(){
		ExchangeBean mHDataExchangeBean = new ExchangeBean();
		String url = "";
		String postContent = "";
		// The AES key is the MD5 of the user id joined to the fixed app id string, and the
		// password is encrypted with it to form applyCode.
		String  md = MathUtils.encode(L30BandApplication.getInstance().user.getUserId()+"Apps_ios", "MD5");
		AESEncrypty aes = new AESEncrypty(md);

        String applyCode = aes.encrypt(L30BandApplication.getInstance().user.getPassWord());
		// The same user id, app id and applyCode are sent twice: appended to the URL as a path
		// segment and query, and again as the post body.
		postContent = L30BandApplication.getInstance().user.getUserId()+"?appId=Apps_ios&applyCode=" + applyCode;
		url = "http://api.example/appscomm/api/token/";
		url += postContent;
		mHDataExchangeBean.setUrl(url);
		mHDataExchangeBean.setPostContent("personId="+L30BandApplication.getInstance().user.getUserId()
            +"&appId=Apps_ios&applyCode="+applyCode);
		exchangeBase.setRequestType("2");
		exchangeBase.start(this, mHDataExchangeBean);
		POST_TYPE = POST_TOKEN;
	}
	private void showText(String str) {
		ToastUtils.showTextToast(this, str);
	}

	@Override
	public void onParseDataRun(ExchangeBean bean) {
		super.onParseDataRun(bean);
		System.out.println("--------------------"+bean.getCallBackContent());
		try {
			if (bean.getCallBackContent() != null) {
				if(POST_TYPE == POST_REGISTER){
					MoreJsonPase.getRegisterData(bean);
				}else if(POST_TYPE == POST_TOKEN){
					MoreJsonPase.access_token(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAfterUIRun(ExchangeBean bean) {
		super.onAfterUIRun(bean);
		// Closes the loading dialog that register opened, whatever the result.
		loadingProgressDialog.dismiss();
		if (bean.getCallBackContent() == null) {
			ToastUtils.showTextToast(getApplicationContext(),
					getResourcesString(R.string.ServerBusy));
		} else {
			if(POST_TYPE == POST_REGISTER){
				// Reads the map that the parser stored on the bean. A "result" of "0" means
				// success.
				HashMap<String, String> params = (HashMap<String, String>) bean
						.getParseBeanClass();
				if (params.get("result").equals("0")) {
					L30BandApplication.getInstance().user.setId(params.get("id"));
					L30BandApplication.getInstance().user.setUserId(params.get("userId"));
					Log.e("", "id===" + params.get("id"));
					Log.e("", "userid===" + params.get("userId"));
					// On success the email and password are saved as the last login values, and
					// the stored device version is cleared before the device-binding screen opens.
					L30BandApplication.getInstance().sp.edit().putString("KeyLastLoginUsername", L30BandApplication.getInstance().user.getEmail()).commit();
					L30BandApplication.getInstance().sp.edit().putString("KeyLastLoginPwd", L30BandApplication.getInstance().user.getPassWord()).commit();
					L30BandApplication.getInstance().clearSpDeviceVersion();
					DeviceBindSelectActivity.startActivity(this, 13, "-100");
				} else {
					ToastUtils.showTextToast(SignupAcitivity.this,
							getResourcesString(R.string.MailUed));
				}
			}else if(POST_TYPE == POST_TOKEN){
				HashMap<String, String> params = (HashMap<String, String>) bean
						.getParseBeanClass();
				// On a successful token reply, the token from "data" goes into the user object and
				// the server's message is shown before the device-binding screen opens.
				if (params.get("result").equals("0")) {
					showText(params.get("message"));
					L30BandApplication.getInstance().user.setAccess_token(params.get("data"));
					Log.e("", "token received");
					DeviceBindSelectActivity.startActivity(this, 13, null);
				} else {
					ToastUtils.showTextToast(SignupAcitivity.this,
							getResourcesString(R.string.MailUed));
				}
			}
		}
	}


}
