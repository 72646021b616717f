/*
 * Turns a list of Reminder objects into rows that show an icon picked by type code, the time, a
 * weekday summary and controls chosen by the adapter-wide STATE. Each reminder's isDelet flag
 * overrides STATE so that only the delete text shows. Rows appear only after setList. The
 * listeners should be set before rows are clicked: the edit-note button calls the click listener
 * directly, while the delete text and switch receive it with a position tag.
 */
package com.elvomex.l30band.reminders.activity.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvomex.l30band.R;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.model.Reminder;
import com.elvomex.l30band.reminders.activity.AddNewReminderActivity;

import java.util.ArrayList;

public class ReminderAdapter extends BaseAdapter {

    protected static final String TAG = "ReminderAdapter";
	private ArrayList<Reminder> list;
	private Context mContext;
	private String[] date;
	/**
	 * Any value other than 0, 1 or 2 leaves each control at its layout default.
	 */
	private int STATE = 0; // 0: 显示开关
						   // 1: 显示编辑按钮
						   // 2: 显示删除和箭头

	private View.OnClickListener mOnClickListener;
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

	private Handler mHandler;

	public View.OnClickListener getmOnClickListener() {
		return mOnClickListener;
	}

	public void setmOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

	public CompoundButton.OnCheckedChangeListener getmOnCheckedChangeListener() {
		return mOnCheckedChangeListener;
	}

	public void setmOnCheckedChangeListener(
			CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener) {
		this.mOnCheckedChangeListener = mOnCheckedChangeListener;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setList.
		return list == null ? 0 : list.size() ;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ReminderAdapter(Context mContext) {
		this.mContext = mContext;
		date = mContext.getResources().getStringArray(R.array.weeklist);
		// Names are stored reversed: indexes 0 to 6 are copied, then date[j] takes alterDates[6 -
		// j], so names A..G become G..A. The array must hold exactly seven names, or the copy or
		// the loop goes out of bounds.
		String[] dates = mContext.getResources().getStringArray(R.array.weeklist);
		String[] alterDates = { dates[0],dates[1],dates[2],dates[3],dates[4],dates[5],dates[6]};
		for (int j = 0; j < date.length ; j++) {
			date[j] = alterDates[alterDates.length - j - 1];
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.reminders_item, null);

		final ImageView edit_img = (ImageView) view.findViewById(R.id.edit_img);
		ImageView medicine_img = (ImageView) view.findViewById(R.id.medicine_img);
		TextView time_text = (TextView) view.findViewById(R.id.time_text);
		TextView week_text = (TextView) view.findViewById(R.id.week_text);
		final CheckBox switch_btn = (CheckBox) view.findViewById(R.id.switch_btn);
		Button edit_note_btn = (Button) view.findViewById(R.id.edit_note_btn);
		final TextView delete_text = (TextView) view.findViewById(R.id.delete_text);
		final Button right_arrow_btn = (Button) view.findViewById(R.id.right_arrow_btn);

		edit_img.setTag(position);
		edit_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the reminder so later redraws keep this row in delete mode until
				// setNotifyDatachange(0) clears the flag.
				Log.i(TAG, "onclick ... ");
				edit_img.setVisibility(View.GONE);
				delete_text.setVisibility(View.VISIBLE);
				list.get(position).isDelet = true;
			}
		});
		// Codes 1 to 5 and 128 select an icon; other codes keep the layout image, and a null type
		// throws here.
		if (list.get(position).getType().equals("3")) {
			medicine_img.setImageResource(R.drawable.green_small_sport);
		} else if (list.get(position).getType().equals("4")) {
			medicine_img.setImageResource(R.drawable.green_small_sleep);
		} else if (list.get(position).getType().equals("1")) {
			medicine_img.setImageResource(R.drawable.green_small_eat);
		} else if (list.get(position).getType().equals("2")) {
			medicine_img.setImageResource(R.drawable.green_small_medicine);
		} else if (list.get(position).getType().equals("5")) {
			medicine_img.setImageResource(R.drawable.green_small_wakeup);
		} else if (list.get(position).getType().equals("128")) {
			medicine_img.setImageResource(R.drawable.green_small_defined);
		}
		time_text.setText(list.get(position).getTime());
		String date = list.get(position).getWeek();
		String wdate = "";
		Log.e("", "date=========================" + date);
		// Character 0 of the week string is skipped and characters 1 to 7 are flags, with flag j
		// picking date[j - 1]. For "01000001", flag 1 gives the last weeklist name and flag 7
		// gives the first.
		for (int j = 1; j < date.length(); j++) {
			String str = date.substring(j, j + 1);
			if (str.equals("1")) {
				wdate += this.date[j - 1] + " ";
			}
		}
		// Reversing the split restores weeklist order, so the example shows the first name and
		// then the last. With no flag set, split yields one empty string and the text is a single
		// space; seven names give the Everyday string instead.
		String[] alterDate = wdate.split(" ");
		String[] wdates = new String[alterDate.length];
		for (int i = 0; i < wdates.length; i++) {
			wdates[i] = alterDate[alterDate.length - i - 1];
		}
		String datedata = "";
		if (wdates.length == 7) {
			datedata = mContext.getString(R.string.Everyday);
		} else {
			for (int i = 0; i < wdates.length; i++) {
				datedata += wdates[i] + " ";
			}
		}
		week_text.setText(datedata);
		edit_note_btn.setTag(list.get(position));
		edit_note_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shared listener runs first with this button, whose tag is the Reminder
				// rather than a position. The reminder then opens in the edit fragment with type
				// "1".
				mOnClickListener.onClick(v);
				Reminder reminder1 = (Reminder) v.getTag();
				Bundle bundle = new Bundle();
				bundle.putSerializable("Reminder", reminder1);
				bundle.putString("type", "1");
				MainActivity.toNextFragment(new AddNewReminderActivity(),
						R.id.content_framelayout, bundle);
			}
		});
		delete_text.setTag(position);
		delete_text.setOnClickListener(mOnClickListener);

		// State "0" is off and anything else is on. Checking the box before attaching the listener
		// keeps row setup from firing it.
		if (list.get(position).getState().equals("0")) {
			switch_btn.setChecked(false);
		} else {
			switch_btn.setChecked(true);
		}

		switch_btn.setOnCheckedChangeListener(mOnCheckedChangeListener);
		switch_btn.setTag(position);
		if (STATE == 0) {
			edit_img.setVisibility(View.GONE);
			edit_note_btn.setVisibility(View.GONE);
			switch_btn.setVisibility(View.VISIBLE);
			delete_text.setVisibility(View.GONE);
			right_arrow_btn.setVisibility(View.GONE);
		} else if (STATE == 1) {
			edit_img.setVisibility(View.VISIBLE);
			edit_note_btn.setVisibility(View.VISIBLE);
			switch_btn.setVisibility(View.GONE);
			delete_text.setVisibility(View.GONE);
			right_arrow_btn.setVisibility(View.GONE);
		} else if (STATE == 2) {
			edit_img.setVisibility(View.GONE);
			edit_note_btn.setVisibility(View.GONE);
			switch_btn.setVisibility(View.GONE);
			delete_text.setVisibility(View.VISIBLE);
			right_arrow_btn.setVisibility(View.VISIBLE);
		}

		if (list.get(position).isDelet) {

			edit_img.setVisibility(View.GONE);
			edit_note_btn.setVisibility(View.GONE);
			switch_btn.setVisibility(View.GONE);
			delete_text.setVisibility(View.VISIBLE);
			right_arrow_btn.setVisibility(View.GONE);

		}
		return view;
	}

	public ArrayList<Reminder> getList() {
		return list;
	}

	public void setList(ArrayList<Reminder> list) {
		this.list = list;
	}

	public int getSTATE() {
		return STATE;
	}

	public void setSTATE(int sTATE) {
		Log.e("", "sTATE=====================" + sTATE);
		STATE = sTATE;
	}

	/**
	 * State 0 clears every reminder's delete flag before redrawing; STATE itself changes only
	 * through setSTATE.
	 */
	public void setNotifyDatachange(int state) {

		if (state == 0) {
			if (list != null && list.size()>0) {

				for (int i = 0; i < list.size(); i++) {

					list.get(i).isDelet = false;
				}

			}

		}

		notifyDataSetChanged();

	}

}
