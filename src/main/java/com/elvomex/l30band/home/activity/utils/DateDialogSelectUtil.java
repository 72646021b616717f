/*
 * Shows a three-wheel date picker dialog for day, month and year 1900 up to the current year, set
 * to today, and passes the chosen date to a callback as a yyyyMMdd string. The month and year
 * wheels rebuild the day wheel so that it matches the selected month's length. Cancel only
 * dismisses, and save dismisses before it calls the callback.
 */
package com.elvomex.l30band.home.activity.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.elvomex.l30band.R;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.dialog.DialogAttrSettingUtil;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DateDialogSelectUtil {
	public interface OnclickCallBack {
		public void ok(String date);
	}

	public static void showDialog(final Activity activity,
			final OnclickCallBack clickCallBack) {
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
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
		final Button save_birthday_btn = (Button) window
				.findViewById(R.id.save_birthday_btn);
		Button cancle_birthday_btn = (Button) window.findViewById(R.id.cancle_birthday_btn);

		// Rebuilds the day wheel from the actual length of the selected month; year index 100 with
		// month index 1 is February 2000, which gives 29 days.
		birthday_mouth.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar ca = Calendar.getInstance();
				// The date is set to the 1st before the month changes, so that a day such as the
				// 31st cannot roll the calendar into the next month.
				ca.set(Calendar.DATE, 1);
				ca.set(Calendar.YEAR, birthday_year.getCurrentItem() + 1900);
				ca.set(Calendar.MONTH, birthday_mouth.getCurrentItem());
				birthday_day.setViewAdapter(new NumericWheelAdapter(activity, 1,
						ca.getActualMaximum(Calendar.DATE)));
				// Clamps an out-of-range day; index 30 (the 31st) moved to February 2000 becomes
				// index 28, the 29th.
				if (birthday_day.getCurrentItem() >= ca
						.getActualMaximum(Calendar.DATE)) {
					birthday_day
							.setCurrentItem(ca.getActualMaximum(Calendar.DATE) - 1);
				}
			}
		});

		// A year change can alter February's length, for example 29 days in 2000 but 28 in 2001,
		// so the day wheel is rebuilt.
		birthday_year.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar ca = Calendar.getInstance();
				ca.set(Calendar.DATE, 1);
				ca.set(Calendar.YEAR, birthday_year.getCurrentItem() + 1900);
				ca.set(Calendar.MONTH, birthday_mouth.getCurrentItem());
				ca.getMaximum(Calendar.DATE);
				birthday_day.setViewAdapter(new NumericWheelAdapter(activity, 1,
						ca.getActualMaximum(Calendar.DATE)));
			}
		});

		birthday_day.setCurrentItem(14);

		String[] mouth = activity.getResources().getStringArray(R.array.month);

		String language = activity.getResources().getConfiguration().locale
				.getLanguage();
		// In Chinese locales a month suffix is appended to each name from the resource array.
		if (language.equals("zh")) {
			for (int i = 0; i < mouth.length; i++) {
				mouth[i] = mouth[i] + "月";
			}
		}

		ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(
				activity, mouth);
		birthday_mouth.setViewAdapter(wheelAdapter);

		// The wheel indices map as year minus 1900, the zero-based Calendar month, and the day
		// minus 1.
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		birthday_year
				.setViewAdapter(new NumericWheelAdapter(activity, 1900, curYear));
		birthday_year.setCurrentItem(curYear - 1900);
		int curMonth = c.get(Calendar.MONTH);
		birthday_mouth.setCurrentItem(curMonth);
		int curDate = c.get(Calendar.DATE);
		birthday_day.setCurrentItem(curDate - 1);

		save_birthday_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Month and day are zero-padded to two digits, so year index 90, month index 2 and
				// day index 4 give "19900305".
				String mouth = (birthday_mouth.getCurrentItem() + 1) + "";
				String day = (birthday_day.getCurrentItem() + 1) + "";
				String date = (birthday_year.getCurrentItem() + 1900)
						+ ""
						+ ((mouth.length() == 1) ? ("0" + mouth) : (mouth + ""))
						+ ((day.length() == 1) ? ("0" + day) : (day + ""));
				Logger.msg(date);
				clickCallBack.ok(date);
			}
		});

		cancle_birthday_btn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
}
