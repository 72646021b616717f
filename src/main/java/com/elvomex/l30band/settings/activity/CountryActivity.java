/*
 * Fragment that lists the countries from R.array.countries and remembers the chosen one as its
 * list position under the "country" key of the application's SharedPreferences. The view is built
 * and init runs once, after which the cached view is reused. A tap saves the position at once and
 * updates the adapter. Leaving through the back button broadcasts "change_country" and then pops
 * the back stack.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.settings.activity.adapter.SetAdapter;

public class CountryActivity extends BaseFragment{
	private View view;
	private LinearLayout bg_ll;
	private ListView country_list;
	private  TextView title_text;
	private FragmentTransaction ft;
	private FragmentManager fm;
	private SetAdapter adapter;
	private String [] countries;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm= getFragmentManager();
		// Registers with MainActivity's fourth fragment stack, the same slot AboutUsActivity uses.
		MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.country, null);
			title_text = (TextView) view.findViewById(R.id.title_text);
			 title_text.setText(getResourcesString(R.string.Country));
			bg_ll=(LinearLayout) view.findViewById(R.id.bg_ll);
			bg_ll.setOnClickListener(new mOnClickListener());
			view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
			init();
		} else {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeView(view);
			}
		}
		return view;
	}
	/**
	 *初始化
	 */
	private void init(){
		country_list = (ListView) view.findViewById(R.id.country_list);
		countries = getResources().getStringArray(R.array.countries);
		adapter  = new SetAdapter(getActivity(), countries);
		country_list.setAdapter(adapter);
		// -1 is the default when nothing was saved, and in that case no index is passed to the
		// adapter.
		int country = L30BandApplication.getInstance().sp.getInt("country", -1);
		System.out.println("country========="+country);
		country_list.setOnItemClickListener(new mOnItemClickListener());
		if (country!=-1) {
			adapter.setIndex(country);
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 *监听 
	 */
	private  class mOnItemClickListener  implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion,
				long id) {
			// commit writes the preference synchronously before the adapter is updated. The stored
			// value is a position, so reordering the countries array changes which country a saved
			// value means.
			L30BandApplication.getInstance().sp.edit().putInt("country", postion).commit();
			adapter.setIndex(postion);
			adapter.notifyDataSetChanged();
			Log.e("", "选择的国家===========" + countries[postion]);
			ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
		}
	}
	
	private class mOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				// The broadcast is sent on every back press, whether or not the country changed.
				getActivity().sendBroadcast(new Intent("change_country"));
				Log.i("setting", "---rl_back");
				MainActivity.popBackStack();
				break;
			}
		}	
	}
}
