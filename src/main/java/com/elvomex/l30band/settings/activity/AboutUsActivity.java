/*
 * Fragment that shows the about page, building its view once and caching it. The view has a title
 * that depends on the locale and an about text whose hyphens become paragraph breaks. onCreate
 * registers the fragment manager with MainActivity's fourth fragment stack, and the back button
 * pops the back stack.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.R;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.utils.CommentUtil;
import com.elvomex.l30band.utils.Logger;

import java.util.Locale;

public class AboutUsActivity extends BaseFragment {
	private View view;
	private LinearLayout bg_ll;
	private TextView title_text, text_about_us;
	private FragmentTransaction ft;
	private FragmentManager fm;

	private static final String TAG = AboutUsActivity.class.getSimpleName();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		// CountryActivity registers with the same index 3.
		MainActivity.fragmentStackArray.get(3)
				.setFragmentManager(fm);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.setting_about_us, null);
			title_text = (TextView) view.findViewById(R.id.title_text);

			// French locales get the ABOUTUS2 title unchanged; every other language gets ABOUTUS
			// passed through CommentUtil.getFormatString.
			Locale locale = getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			Log.e("", "language=======" +  language );
			if (language.endsWith("fr")) {
				title_text.setText(getResourcesString(R.string.ABOUTUS2));
			} else {
				title_text.setText(CommentUtil.getFormatString(getResourcesString(R.string.ABOUTUS)));
			}

			// mobile-user is swapped to mobile_user before the scan so its hyphen survives, then
			// restored afterwards. For "a-b mobile-user" the result is "a", a blank line, then "b
			// mobile-user".
			char[] infoc = mContext.getString(R.string.AboutInfo).replace("mobile-user", "mobile_user").toCharArray();
			StringBuffer sb = new StringBuffer();

			// each "-" becomes a paragraph break
			for (int i = 0; i < infoc.length; i++) {
				Logger.msg(TAG, "    " + infoc[i]);
				if ((infoc[i] + "").equals("-")) {
					sb.append("\n\n");
				}
				else {
					sb.append(infoc[i]);
				}
			}

			text_about_us = (TextView) view.findViewById(R.id.text_about_us);
			text_about_us.setText(sb.toString().replace("mobile_user", "mobile-user"));

			bg_ll = (LinearLayout) view.findViewById(R.id.bg_ll);
			bg_ll.setOnClickListener(new mOnClickListener());
			view.findViewById(R.id.rl_back).setOnClickListener(
					new mOnClickListener());
		} else {
			// On later calls the cached view is detached from its previous parent, because a View
			// that is already attached cannot be added to a new container.
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeView(view);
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
			}
		}

	}
}
