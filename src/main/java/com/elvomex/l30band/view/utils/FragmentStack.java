package com.elvomex.l30band.view.utils;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elvomex.l30band.BaseFragment;

import java.util.ArrayList;

/**
 * The fragments pushed on one bottom tab, above the tab's root fragment. The top of the stack is
 * the fragment on screen.
 */
public class FragmentStack {

	private final ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private FragmentManager fragmentManager;

	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public int getFragmentSize() {
		return fragments.size();
	}

	/** The top of the stack, or null when only the root fragment is shown. */
	public BaseFragment currentfragment() {
		if (fragments.isEmpty()) {
			return null;
		}
		return fragments.get(fragments.size() - 1);
	}

	public void pushfragment(BaseFragment fragment) {
		fragments.add(fragment);
	}

	/** Takes the fragment off the stack only; the caller removes it from the FragmentManager. */
	public void removeFragment(BaseFragment fragment) {
		fragments.remove(fragment);
	}

	/**
	 * Takes the fragment off the stack and removes it from the screen. It leaves the stack first,
	 * because its onPause asks MainActivity.onBackListener for the fragment now on top.
	 */
	public void popfragment(BaseFragment fragment) {
		fragments.remove(fragment);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.remove(fragment);
		ft.commitAllowingStateLoss();
	}
}
