/*
 * Reads the screenshot path once in onCreate and decodes that file into the preview the first time
 * the view is built. The share button sends the file through a chooser, and back pops the fragment
 * stack.
 */
package com.elvomex.l30band.home.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.R;
import com.elvomex.l30band.activity.MainActivity;

import java.io.File;

/**
 * 分享截图
 * Pushed by the record screens (home tab) with bundle "path" = the PNG screenshot just taken:
 * shows it and hands it to another app with ACTION_SEND.
 */
public class ShareActivity extends BaseFragment
{
	private View view;
	/**
	 * Stays null when no arguments were given.
	 */
	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.fragmentStackArray.get(0).setFragmentManager(getFragmentManager());
		if (getArguments() != null) {
			path = getArguments().getString("path");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			// Built once and reused later, with the cached view detached from any old parent
			// first.
			view = inflater.inflate(R.layout.share_layout, null);
			((TextView) view.findViewById(R.id.title_text)).setText(getResourcesString(R.string.lbl_share));
			((ImageView) view.findViewById(R.id.share_img)).setImageBitmap(BitmapFactory.decodeFile(path));
			view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
			view.findViewById(R.id.share_btn).setOnClickListener(new mOnClickListener());
		} else {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeView(view);
			}
		}
		return view;
	}

	/**
	 * The receiving app reads the screenshot through the FileProvider: a content:// uri (a file://
	 * uri is refused from Android 7 on).
	 */
	private void share() {
		// The authority must match a provider declared for this package with the ".fileprovider"
		// suffix.
		Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(path));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// Lets the receiving app read the uri without holding any storage permission of its own.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The chooser titled with the share label lets the user pick the target app every time.
		startActivity(Intent.createChooser(intent, getResourcesString(R.string.lbl_share)));
	}

	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;
			case R.id.share_btn:
				share();
				break;
			default:
				break;
			}
		}
	}
}
