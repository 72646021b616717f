/*
 * Shows a language picker fragment under settings. On first creation it inflates and caches the
 * view, then fills a ListView with R.array.language through SetAdapter. A tap only sets the
 * adapter's selected index, redraws the list and logs the chosen entry. The back row pops
 * MainActivity's stack, and onCreate registers this fragment's manager with that stack's index-3
 * entry.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.R;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.settings.activity.adapter.SetAdapter;

/*
 * 语言设置
 */
public class LanguageActivity extends BaseFragment {

	private FragmentManager fm;
	private FragmentTransaction ft;

	// 标题
	private TextView title_text;

	private LinearLayout bg_ll;

	private View view;

	private SetAdapter adapter;

	private ListView language_list;
	private String[] language;

	public LanguageActivity() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		// MainActivity.fragmentStackArray must already hold an entry at index 3 when this fragment
		// is created.
		MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// As in the help screen, the view is inflated once; on later calls it is detached from its
		// previous parent before being returned.
		if (view == null) {

			view = inflater.inflate(R.layout.language, null);
			title_text = (TextView) view.findViewById(R.id.title_text);
			title_text.setText("Language");

			bg_ll = (LinearLayout) view.findViewById(R.id.bg_ll);
			bg_ll.setOnClickListener(new mOnClickListener());

			view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
			init();

		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	/**
	 * Needs view to be inflated, so it is called only right after the first inflate.
	 */
	private void init() {
		language_list = (ListView) view.findViewById(R.id.language_list);
		language = getResources().getStringArray(R.array.language);
		adapter = new SetAdapter(getActivity(), language);
		language_list.setAdapter(adapter);
		language_list.setOnItemClickListener(new mOnItemClickListener());

	}

	private class mOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The index is stored first, and then notifyDataSetChanged makes the list redraw rows
			// with the new selection; without it the old highlight would stay.
			adapter.setIndex(position);
			adapter.notifyDataSetChanged();
			Log.e("", "选择语言========" + language[position]);

		}

	}

	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;

			default:
				break;
			}

		}

	}

}
