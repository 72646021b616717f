/*
 * Shows the second set-up page, inflated once and reused, with a back control that pops the main
 * back stack and a forward button that opens the SetUpZeBraceletActivity page in the content
 * frame. Unlike the pages that open it, it reads no arguments and always registers its fragment
 * manager with entry 3 of MainActivity.fragmentStackArray.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.R;
import com.elvomex.l30band.activity.MainActivity;

public class SetUpZeFitActivity extends BaseFragment {
	private TextView title_text;
	private View view;
	private Button set_up_btn;
	private RelativeLayout bg_rl;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private Button unpair_btn;
	private Button forward_page_btn;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		// The index is fixed here rather than taken from a "type" argument as the other set-up
		// pages do.
		MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached and reused. Before it is returned it is detached from any previous
		// parent, so the container can add it again without an exception.
		if (view == null) {
			view = inflater.inflate(R.layout.setting_setup2, null);
			title_text = (TextView) view.findViewById(R.id.title_text);
			title_text.setText("Set up");
			bg_rl = (RelativeLayout) view.findViewById(R.id.bg_rl);
			bg_rl.setOnClickListener(new mOnClickListener());
			view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
			forward_page_btn = (Button) view.findViewById(R.id.forward_page_btn);
			forward_page_btn.setOnClickListener(new mOnClickListener());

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
			case R.id.forward_page_btn:
				// With null arguments, the opened page finds no "type" and keeps its default stack
				// index 0.
				MainActivity.toNextFragment(new SetUpZeBraceletActivity(),
						R.id.content_framelayout, null);
				break;
			default:
				break;
			}
		}
	}
}
