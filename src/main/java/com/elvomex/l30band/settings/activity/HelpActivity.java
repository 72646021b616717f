/*
 * Builds the help screen of the settings area as a fragment. It inflates its layout once and then
 * reuses it. The screen shows the device D/N, the app version and, on each resume, the stored
 * hardware version. One shared click listener handles several actions: going back, a dialog that
 * opens a user-guide PDF, the FAQ and terms pages shown in PolicyActivity, and a support e-mail
 * prefilled with diagnostics. onCreate registers this fragment's manager with MainActivity's stack
 * entry at index 3, so that entry must exist before the fragment is created.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.login.activity.PolicyActivity;
import com.elvomex.l30band.utils.Logger;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

/*
 * 帮助页面
 */
public class HelpActivity extends BaseFragment {

	/**
	 * Set in onCreate and handed to MainActivity's stack entry so that the entry works on this
	 * fragment's manager.
	 */
	private FragmentManager fm;
	private FragmentTransaction ft;
	private static final String TAG = HelpActivity.class.getSimpleName();
	// 标题
	private TextView title_text;

	private RelativeLayout bg_rl;

	private RelativeLayout faq_layout;// 常见问题

	private RelativeLayout version_layout;// 常规版本

	private Button contact_btn;// 联系我们

	private TextView dn_num_text;// D/N number
	private TextView tv_hwver;

	private TextView title_version;
	private TextView title_download;
	private TextView title_faq;
	private TextView title_terms_of_service;

	private RelativeLayout terms_of_service_layout;// 条款条例

	private View view;

	public HelpActivity() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Index 3 of MainActivity.fragmentStackArray must already be filled when this runs, or the
		// call below fails.
		fm = getFragmentManager();
		// 传递
		MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached in a field. Later calls reuse it, but first detach it from
		// its old parent, because Android refuses to add a view that already has a parent.
		if (view == null) {
			view = inflater.inflate(R.layout.setting_help, null);

			// 标题
			title_text = (TextView) view.findViewById(R.id.title_text);
			title_text.setText(getResourcesString(R.string.HELLP));

			bg_rl = (RelativeLayout) view.findViewById(R.id.bg_rl);
			bg_rl.setOnClickListener(new mOnClickListener());

			view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());

			// 固件版本
			view.findViewById(R.id.layout_firmware).setOnClickListener(new mOnClickListener());

			// 设备D/N number
			dn_num_text = (TextView) view.findViewById(R.id.dn_num_text);
			String deviceID = L30BandApplication.getInstance().deviceMsg.getDeviceId();
			// A literal "null" string, a null value and an empty string all count as no device, so
			// the field stays blank.
			if ("null".equals(deviceID) || deviceID == null || "".equals(deviceID)) {
				dn_num_text.setText("");
			} else {
				dn_num_text.setText(deviceID);
			}

			title_version = (TextView) view.findViewById(R.id.title_version);
			// The version label has its "³" character removed and is followed by getVersion(),
			// e.g. "1.4(build 27)". If getVersion returns null, the text ends in "null".
			title_version.setText(getString(R.string.ZeWatchVersion).replace("³", "") + " " + getVersion());

			tv_hwver = (TextView) view.findViewById(R.id.tv_help_hwver);

			title_download = (TextView) view.findViewById(R.id.title_download);
			title_download.setOnClickListener(new mOnClickListener());
			title_faq = (TextView) view.findViewById(R.id.title_faq);
			title_faq.setOnClickListener(new mOnClickListener());
			title_terms_of_service = (TextView) view.findViewById(R.id.title_terms_of_service);
			title_terms_of_service.setOnClickListener(new mOnClickListener());

			// 联系我们
			contact_btn = (Button) view.findViewById(R.id.contact_btn);
			contact_btn.setOnClickListener(new mOnClickListener());

		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		Logger.msg(TAG, "oncreateView ");

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so the hardware version shown reflects changes made while the
		// screen was paused. It is shown only when a real device ID exists and the stored version
		// is not "0".
		String version = L30BandApplication.getInstance().getSpDeviceVersion("");
		if (!"null".equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())
				&& !TextUtils.isEmpty(L30BandApplication.getInstance().deviceMsg.getDeviceId()) &&
				!"0".equals(version)) {
			tv_hwver.setText(version);
		} else {
			tv_hwver.setText("");
		}

	}

	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The current configuration's language code decides the FAQ page and the support
			// address. For example, "fr" matches the French branch through endsWith.
			Locale locale = getResources().getConfiguration().locale;
			String language = locale.getLanguage();

			switch (v.getId()) {

			case R.id.rl_back:
				// Going back is handled by MainActivity's static back stack, not by this
				// transaction.
				ft = fm.beginTransaction();
				MainActivity.popBackStack();
				break;

			case R.id.title_download:
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String url = null;
						Log.e(TAG, "+++++++++++:::" + getResources().getStringArray(R.array.download)[which] + "/which=" + which);

						// which is the index of the tapped entry in R.array.download. Index 0
						// opens the first guide and any other index opens the second.
						if (which == 0) {
							url = "http://www.watchvendor.example/assets/user-guide-zewatch2.pdf";
						} else {
							url = "http://www.watchvendor.example/assets/user-guide-zewatch3.pdf";
						}
						// Uses a plain VIEW intent, so the URL opens in whatever app handles that
						// link.
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri contentUrl = Uri.parse(url);
						intent.setData(contentUrl);
						startActivity(intent);

					}
				};

				builder.setItems(R.array.download, listener);
				builder.create();
				builder.show();

				break;

			case R.id.title_faq:
				Log.e("", "language=======" + language);
				String fUrl;
				// French and Polish locales get their own help-centre pages; every other language
				// falls back to en-us.
				if (language.endsWith("fr")) {
					fUrl = "https://help.watchvendor.example/hc/fr";
				} else if (language.endsWith("pl")) {
					fUrl = "https://help.watchvendor.example/hc/pl";
				} else {
					fUrl = "http://help.watchvendor.example/hc/en-us";
				}
				startActivity(new Intent(getActivity(), PolicyActivity.class).putExtra("url", fUrl));

				break;
			case R.id.title_terms_of_service:
				startActivity(new Intent(getActivity(), PolicyActivity.class).putExtra("url", "http://www.watchvendor.example/credits-legal-mentions/"));
				break;
			case R.id.contact_btn:
				Log.e("", "language=======" + language);
				String email;
				// Japanese locales use a separate support address; all other languages share one.
				if (language.endsWith("ja")) {
					email = "mailto:support_japan@watchvendor.example";
				} else {
					email = "mailto:support@watchvendor.example";
				}

				Log.d("", "email=======" + email);

				String deviceID = L30BandApplication.getInstance().deviceMsg.getDeviceId();
				// The device ID is normalised the same way as on screen, so the report shows an
				// empty D/N rather than "null".
				if ("null".equals(deviceID) || deviceID == null || "".equals(deviceID)) {
					deviceID = "";
				}
				long blockSize = 0;
				long availaBlock = 0;
				long totalBlocks = 0;
				long sdCardInfo = 0;
				String sdcard = Environment.getExternalStorageState();
				// Free space is measured only when external storage is mounted; otherwise the
				// report shows 0.0MB.
				if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
					File sdcardDir = Environment.getExternalStorageDirectory();
					StatFs sf = new StatFs(sdcardDir.getPath());
					blockSize = sf.getBlockSize();
					totalBlocks = sf.getBlockCount();
					availaBlock = sf.getAvailableBlocks();
					// Free bytes are the available blocks multiplied by the block size.
					sdCardInfo = availaBlock * blockSize;
				}

				boolean isBle = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				boolean isBleEnable = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
				String content = "\n\n";
				content += "———————————————————————\n";
				content += "D/N......" + deviceID + "\n";
				content += "System Name......Android OS\n";
				content += "System Version......" + android.os.Build.VERSION.RELEASE + "\n";
				// Converts bytes to MB with one decimal. The first division by 1024 is integer
				// division. Example: 5,242,880,000 bytes becomes 5,120,000 KB, then 5000.0 as a
				// float, then ×10 = 50000, which rounds to 50000, and ÷10.0 gives 5000.0MB.
				content += "Free Space......" + (Math.round(((float) (sdCardInfo / 1024) / 1024) * 10) / 10.0) + "MB\n";
				content += "Bluetooth Supported......" + (isBle ? "YES" : "No") + "\n";
				content += "Bluetooth Powered......" + (isBleEnable ? "YES" : "No") + "\n";
				content += "Background sync......No\n";
				content += "Account......" + L30BandApplication.getInstance().user.getEmail() + "\n";
				content += "Time Zone......" + TimeZone.getDefault().getID();
				// The raw offset is converted from milliseconds to seconds. For example, 3,600,000
				// gives 3600, printed as "(GMT+1)offset 3600". For -18,000,000 the sign comes from
				// the number itself: "(GMT-5)". A 19,800-second offset truncates to +5.
				int rawZone = TimeZone.getDefault().getRawOffset() / 1000;
				content += "(GMT" + (rawZone >= 0 ? "+" : "") + rawZone / 60 / 60 + ")offset " + rawZone + "\n";
				content += "\n———————————————————————\nError Logs";

				// With SENDTO and a mailto URI, only mail apps can receive the intent. If none is
				// installed, the exception is logged and the tap does nothing.
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse(email));
				// The subject's superscript depends on the application's isBlutootch4 flag.
				intent.putExtra(Intent.EXTRA_SUBJECT, "[ZeWatch" + (L30BandApplication.getInstance().isBlutootch4() ? "³" : "²") + " Android App] Help request");
				intent.putExtra(Intent.EXTRA_TEXT, content);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.e(TAG, "No activity to handle email intent", e);
				}
				break;

			default:
				break;
			}

		}

	}

	/**
	 * Returns versionName followed by "(build N)". Any exception, including a null activity when
	 * the fragment is not attached, is printed and the method returns null.
	 */
	public String getVersion() {
		try {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			String version = info.versionName + "(build " + info.versionCode + ")";
			return version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
