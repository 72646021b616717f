/*
 * A settings fragment that lets the user pick kilometres or miles as the length unit. On first
 * creation it inflates the layout, wires the back control and both unit rows to one click
 * listener, and shows the button for the unit stored on the application's user object. Tapping a
 * row updates which button shows, the user object's height unit and the saved preferences. The
 * inflated view is kept and reused on later onCreateView calls.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.activity.MainActivity;

import java.util.Collections;

/*
 * 计量单位
 */
public class LengthUnitsActivity extends BaseFragment {

	private FragmentManager fm;
	private FragmentTransaction ft;

	// 标题
	private TextView title_text;

	private Button km_btn;// km
	private Button miles_btn;// miles

	private LinearLayout bg_ll;

	private RelativeLayout format_km;// km
	private RelativeLayout miles_layout;// miles

	private View view;

	public LengthUnitsActivity() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		// Hands this fragment's manager to the entry at index 3 of MainActivity's fragment stack
		// array.
		MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once; on later calls it is detached from its old parent first, because
		// a View with a parent cannot be added to another container.
		if (view == null) {

			view = inflater.inflate(R.layout.length_units, null);
			title_text = (TextView) view.findViewById(R.id.title_text);
			title_text.setText("Length Units");

			bg_ll = (LinearLayout) view.findViewById(R.id.bg_ll);
			bg_ll.setOnClickListener(new mOnClickListener());

			view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());

			miles_btn = (Button) view.findViewById(R.id.miles_btn);
			miles_btn.setOnClickListener(new mOnClickListener());
			km_btn = (Button) view.findViewById(R.id.km_btn);
			km_btn.setOnClickListener(new mOnClickListener());
			format_km = (RelativeLayout) view.findViewById(R.id.format_km);
			format_km.setOnClickListener(new mOnClickListener());

			miles_layout = (RelativeLayout) view.findViewById(R.id.miles_layout);
			miles_layout.setOnClickListener(new mOnClickListener());

			try {
				// The stored unit is a string, "0" for km and "1" for miles; a null or non-numeric
				// value is only logged and leaves the buttons as the layout defines them.
				setLengthType(Integer.parseInt(L30BandApplication.getInstance().user.getHeight_unit()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	/**
	 * 0 shows the km button and hides miles, 1 does the reverse, and any other value changes
	 * nothing.
	 */
	private void setLengthType(int i) {
		switch (i) {
		case 0:
			km_btn.setVisibility(View.VISIBLE);
			miles_btn.setVisibility(View.GONE);
			break;
		case 1:
			miles_btn.setVisibility(View.VISIBLE);
			km_btn.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Clicks on bg_ll, km_btn and miles_btn reach the default case and do nothing.
			switch (v.getId()) {
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;
			case R.id.format_km:// km
				setLengthType(0);
				// Each selection updates the in-memory user and persists the same value under
				// "lengthUnit".
				L30BandApplication.getInstance().user.setHeight_unit("0");
				L30BandApplication.getInstance().saveInfoToSP(1, Collections.singletonMap("lengthUnit", "0"));
				break;
			case R.id.miles_layout:// miles
				setLengthType(1);
				L30BandApplication.getInstance().user.setHeight_unit("1");
				L30BandApplication.getInstance().saveInfoToSP(1, Collections.singletonMap("lengthUnit", "1"));
				break;
			default:
				break;
			}

		}

	}

}
