/*
 * Shows the device page and chooses between an unpair and a pair button by whether the
 * application's stored device id is set. Unpairing runs as two chained server requests: clicking
 * unpair posts an unbind request, and onParseDataRun and onAfterUIRun handle each reply according
 * to POST_TYPE. A successful unbind triggers a reminder-delete request. When that succeeds, the
 * stored device id and the local reminders are cleared and SetUpZeActivity1 opens. Pairing starts
 * EnablebluetoothActivity2, and onResume pops this page once the bind status reports success.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.exchange.ExchangeBean;
import com.teltetra.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.login.activity.SearchingSuccessfulActivity;
import com.elvomex.l30band.settings.activity.ConnectDevice.EnablebluetoothActivity2;
import com.elvomex.l30band.settings.activity.ConnectDevice.SetUpZeActivity1;

import java.util.HashMap;

public class SetUpZeWatchActivity extends BaseFragment {
	private TextView title_text;
	private View view;
	private Button set_pair_btn;
	private RelativeLayout bg_rl;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private Button unpair_btn;
	private Button next_page_btn;
	/**
	 * Index into MainActivity.fragmentStackArray, read from the arguments on attach; it is 0 when
	 * none were given, and it is forwarded to the next page.
	 */
	private int type;
	private int UNBINT = 1;
	private int DELETE_REMIND = 2;
	/**
	 * Records which request the next reply belongs to, UNBINT or DELETE_REMIND; both reply
	 * callbacks branch on it.
	 */
	private int POST_TYPE;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getArguments() != null) {
			type = getArguments().getInt("type");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("type==============================="+type);
		fm = getFragmentManager();
		MainActivity.fragmentStackArray.get(type).setFragmentManager(fm);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.setting_setup, null);
			title_text = (TextView) view.findViewById(R.id.title_text);
			title_text.setText(getResources().getString(R.string.ZeWatch));
			bg_rl = (RelativeLayout) view.findViewById(R.id.bg_rl);
			bg_rl.setOnClickListener(new mOnClickListener());
			view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
			next_page_btn = (Button) view.findViewById(R.id.next_page_btn);
			next_page_btn.setOnClickListener(new mOnClickListener());
			unpair_btn = (Button) view.findViewById(R.id.unpair_btn);
			unpair_btn.setOnClickListener(new mOnClickListener());
			set_pair_btn = (Button) view.findViewById(R.id.set_pair_btn);
			set_pair_btn.setOnClickListener(new mOnClickListener());
			
			// A device counts as bound only if its id is non-null, not the literal text "null" and
			// not empty; otherwise only the pair button is shown.
			if (L30BandApplication.getInstance().deviceMsg.getDeviceId()!=null && !L30BandApplication.getInstance().deviceMsg.getDeviceId().equals("null")
					&& !"".equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
				unpair_btn.setVisibility(View.VISIBLE);
				set_pair_btn.setVisibility(View.GONE);
			} else {
				unpair_btn.setVisibility(View.GONE);
				set_pair_btn.setVisibility(View.VISIBLE);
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
	 * Runs on every return to this page, for example after the pairing activity closes. A BIND_OK
	 * status pops this page and is reset to null so it acts only once. Otherwise the buttons are
	 * refreshed, since the stored device id may have changed meanwhile.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(SearchingSuccessfulActivity.BIND_STATUS!=null && SearchingSuccessfulActivity.BIND_STATUS.equals(SearchingSuccessfulActivity.BIND_OK)){
			MainActivity.popBackStack();
			SearchingSuccessfulActivity.BIND_STATUS = null;
		}else{
			if (L30BandApplication.getInstance().deviceMsg.getDeviceId()!=null && !L30BandApplication.getInstance().deviceMsg.getDeviceId().equals("null")
					&& !L30BandApplication.getInstance().deviceMsg.getDeviceId().equals("")) {
				unpair_btn.setVisibility(View.VISIBLE);
				set_pair_btn.setVisibility(View.GONE);
			} else {
				unpair_btn.setVisibility(View.GONE);
				set_pair_btn.setVisibility(View.VISIBLE);
			}
		}
	} 

	/**
	 * Sends the first of the two unpair requests and shows the progress dialog, which stays up
	 * until onAfterUIRun dismisses it or chains into deleteRemindInfo.
	 */
	private void unBind() {
		ExchangeBean loginBean = new ExchangeBean();
		String url = "http://sync.example/sport/api/device_unbind?";
		String postContent = "userId="
				+ L30BandApplication.getInstance().user.getUserId()
				+ "&watchId="
				+ L30BandApplication.getInstance().deviceMsg.getDeviceId();
		loginBean.setUrl(url);
		loginBean.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, loginBean);
		POST_TYPE = UNBINT;
		showDialog();
	}

	/**
	 * Second request of the unpair chain, sent only after a successful unbind; the reminder ids
	 * are sent as a JSON array inside the form-encoded body.
	 */
	private void deleteRemindInfo() {

		showDialog();
		ExchangeBean bean = new ExchangeBean();
		String url = "http://sync.example/sport/api/delete_remind_info?";// 删除闹钟
		String postContent = "userId="
				+ L30BandApplication.getInstance().user.getId() + "&watchId="
				+ L30BandApplication.getInstance().deviceMsg.getDeviceId()
				+ "&id=[{\"id\":\"-1\"}]";
		bean.setUrl(url);
		bean.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, bean);
		POST_TYPE = DELETE_REMIND;
	}

	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("接收到是数据:" + result.getCallBackContent());
			// Replies with no content are left unparsed, and onAfterUIRun then shows the
			// server-busy toast instead.
			if (result.getCallBackContent() != null ) {
				if (POST_TYPE == UNBINT) {
					MoreJsonPase.unBind(result);
				}else if (POST_TYPE == DELETE_REMIND) {
					MoreJsonPase.parsingJson(result);
				}
			}
		

	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		if(result.getCallBackContent()==null ){
			ToastUtils.showTextToast(getActivity(), getResources().getString(R.string.ServerBusy));
			dismissDialog();
		}else{
			if (POST_TYPE == UNBINT) {
				// The parsed reply is read as a HashMap whose "result" string "0" means success.
				// Any other value only dismisses the dialog and leaves the device id in place.
				if(((String)((HashMap) result.getParseBeanClass()).get("result")).equals("0")){
					// On success the stored "isshow" flag becomes "0" and the Bluetooth client is
					// shut down before the reminder delete is sent.
					L30BandApplication.getInstance().sp.edit().putString("isshow", "0").commit();
					BluetoothUtils.getInstance(getActivity()).shutdownClient();
					deleteRemindInfo();
				}else{
					dismissDialog();
				}
			}else if (POST_TYPE == DELETE_REMIND) {
				// The dialog closes whatever the outcome. Only a "0" result clears the device id,
				// removes the user's local reminders and opens SetUpZeActivity1.
				dismissDialog();
				if(((String)((HashMap) result.getParseBeanClass()).get("result")).equals("0")){
					L30BandApplication.getInstance().deviceMsg.setDeviceId("");
					SQLService.deleteAllReminder(L30BandApplication.getInstance().user.getUserId());
					startActivity(new Intent(getActivity(), SetUpZeActivity1.class));
				}
			}
		}
	}

	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;
			case R.id.unpair_btn:
				unBind();
				break;
			case R.id.set_pair_btn:
				startActivity(new Intent(getActivity(), EnablebluetoothActivity2.class));
				break;
			case R.id.next_page_btn:
				Bundle bb = new Bundle();
				bb.putInt("type", type);
				MainActivity.toNextFragment(new SetUpZeBraceletActivity(),
						R.id.content_framelayout, bb);
				break;
			case R.id.set_up_btn:
				BluetoothUtils b = BluetoothUtils.getInstance(getActivity());
				// The page connects only when an address is stored under "L30"; otherwise the
				// click does nothing.
				if (b.getDeviceAddress("L30") != null) {
					b.getBlueDevice(b.getDeviceAddress("L30"));
					b.startConnect();
				}
				break;

			default:
				break;
			}
		}
	}
}
