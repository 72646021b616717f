/*
 * A settings screen where the user picks kilograms or pounds as the weight unit. onCreate hands
 * the fragment manager to entry 3 of MainActivity's fragment stack. onCreateView builds and caches
 * the view once, then shows the check button for the stored unit. Tapping a row updates the
 * buttons, the in-memory user and saved preferences under "weightUnit", while back pops the stack.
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

public class WeightUnitsActivity extends BaseFragment {
	private TextView title_text;
	private View view;
	private RelativeLayout format_kg;
	private RelativeLayout pounds_layout;
	private LinearLayout bg_ll;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private Button pounds_btn;
	private Button kg_btn;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is reused across calls, so a second call must detach it from its old parent,
		// because a View can only have one parent at a time.
		if (view == null) {
			view = inflater.inflate(R.layout.weight_units, null);
			title_text = (TextView) view.findViewById(R.id.title_text);
			title_text.setText("Weight Units");
			bg_ll = (LinearLayout) view.findViewById(R.id.bg_ll);
			// bg_ll clicks fall to the default case, but giving it a listener makes it clickable,
			// so taps on it are consumed.
			bg_ll.setOnClickListener(new mOnClickListener());
			view.findViewById(R.id.rl_back).setOnClickListener(
					new mOnClickListener());

			pounds_btn = (Button) view.findViewById(R.id.pounds_btn);
			pounds_btn.setOnClickListener(new mOnClickListener());
			kg_btn = (Button) view.findViewById(R.id.kg_btn);
			kg_btn.setOnClickListener(new mOnClickListener());

			format_kg = (RelativeLayout) view.findViewById(R.id.format_kg);
			format_kg.setOnClickListener(new mOnClickListener());
			pounds_layout = (RelativeLayout) view
					.findViewById(R.id.pounds_layout);
			pounds_layout.setOnClickListener(new mOnClickListener());
			// parseInt throws if the stored unit is not numeric; a number other than 0 or 1 leaves
			// both buttons as the layout set them.
			setWightType(Integer.parseInt(L30BandApplication.getInstance().user.getWeight_unit()));
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;
			case R.id.format_kg:
				// The stored string always matches the int shown here: "0" for kg, "1" for pounds.
				setWightType(0);
				L30BandApplication.getInstance().user.setWeight_unit("0");
				L30BandApplication.getInstance().saveInfoToSP(1, Collections.singletonMap("weightUnit", "0"));
				break;
			case R.id.pounds_layout:
				setWightType(1);
				L30BandApplication.getInstance().user.setWeight_unit("1");
				L30BandApplication.getInstance().saveInfoToSP(1, Collections.singletonMap("weightUnit", "1"));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows only the button for the chosen unit and hides the other; any other value changes
	 * nothing.
	 */
	private void setWightType(int weightType) {
		switch (weightType) {
		case 0:
			kg_btn.setVisibility(View.VISIBLE);
			pounds_btn.setVisibility(View.GONE);
			break;
		case 1:
			pounds_btn.setVisibility(View.VISIBLE);
			kg_btn.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
