/*
 * Shows and edits a band's preset sleep window, an on/off switch plus start and end times held in
 * TextViews as "H:MM" text. Every device operation uses the same handshake: the pending operation
 * is stored in SEND_TYPE, and a device-info request is sent on an open link, or a scan starts when
 * there is none. When the device answers with an ID equal to the application's stored one,
 * sendDataNext sends the command that SEND_TYPE selects. Replies arrive through bleDataAvailable
 * and are decoded in parseData, which clears SEND_TYPE and the progress dialog. Disconnect and
 * timeout callbacks retry using counters inherited from the base fragment.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.BleBaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BLE40Service;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l30band.utils.dialog.DialogAttrSettingUtil;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * 预设睡眠时间设置
 *
 */
public class PresetSleepFragment extends BleBaseFragment implements View.OnClickListener {

	/**
	 * 获取设备ID
	 */
	private static final int GET_DEVICE_ID = 10;
	/**
	 * Operation codes stored in SEND_TYPE; SET_STARTSLEEP is special because its acknowledgement
	 * in parseData goes straight on to write the end time.
	 */
	private static final int SET_STARTSLEEP = 11;
	private static final int SET_ENDSLEEP = 12;
	private static final int SET_SWITCH_SLEEP = 13;
	/**
	 * 获取睡眠信息
	 */
	private static final int GET_SLEEP = 14;
	private View mContentView;
	/**
	 * Pending operation, -1 meaning none; bleGattDissConnected only reconnects while this is not
	 * -1, and every reply or failure path in parseData sets it back to -1.
	 */
	protected int SEND_TYPE = -1;
    private CheckBox mCbRingBtn;
    private FragmentManager fm;
    private TextView mTvSleepStartTime, mTvSleepEndTime,mTvTitleRingmode;
    
    
    protected static final String TAG = PresetSleepFragment.class.getSimpleName();

	/**
	 * Sent after service discovery; the reply, with 0x04 at byte 2, is what lets parseData move on
	 * to sendDataNext.
	 */
	private void sendData() {
    	WriteData.writeDeviceMsg(1, mBle40Service);
	}

	/**
	 * Dispatches on fixed byte positions of the reply. For 0x04 the ID is read from byte 3 up to,
	 * but excluding, the last byte, so a 10-byte reply gives six characters. If the ID does not
	 * match, nothing is sent and the dialog stays up.
	 */
	private void parseData(Intent intent) {
		byte[] buf = intent.getByteArrayExtra("cn.l30b.appscomm.pedometer.service.EXTRA_DATA");
		Logger.msg(TAG, "recv data:" + MathUtils.bytesToHexString(buf));
		try {
			if (buf[2] == 0x04) {
				String deviceId = "";
				for (int i = 3; i < buf.length - 1; i++) {
					deviceId += (char) buf[i];
				}
				Logger.msg(TAG, "产品ID____________:" + deviceId);
				if (deviceId.equals(L30BandApplication.getInstance().deviceMsg
						.getDeviceId())) {
					sendDataNext();
				}
			} else if (buf[3] == 0x63 && buf[4] == 0x00) {
				ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
				if (SEND_TYPE == SET_STARTSLEEP) {
					String timeString = mTvSleepEndTime.getText().toString();
					WriteData.writeSleepPreSet(6, null,
							timeString, mBle40Service);
					SEND_TYPE = -1;
				} else {
					SEND_TYPE = -1;
					dismissDialog();
				}

			} else if (buf[2] == 0x21) {
				SEND_TYPE = -1;
				dismissDialog();
				Logger.msg(TAG, "获取睡眠模式  ");
				if (buf[4] == 0x00) {
					mCbRingBtn.setChecked(true);
					mTvSleepStartTime.setTextColor(mContext.getResources().getColor(R.color.blue1));
					mTvSleepEndTime.setTextColor(mContext.getResources().getColor(R.color.blue1));
				} else {
					mCbRingBtn.setChecked(false);
					mTvSleepStartTime.setTextColor(mContext.getResources().getColor(R.color.gray));
					mTvSleepEndTime.setTextColor(mContext.getResources().getColor(R.color.gray));
				}
				// Single digits are zero-padded, so bytes 7 and 5 become "07:05".
				String hour = String.valueOf(buf[5]);
				String min = String.valueOf(buf[6]);
				String startTime = (hour.length() == 1 ? "0" + hour : hour)+ ":"+ (min.length() == 1 ? "0" + min : min);
				mTvSleepStartTime.setText(startTime);
				String hour1 = String.valueOf(buf[7]);
				String min1 = String.valueOf(buf[8]);
				String endTime = (hour1.length() == 1 ? "0" + hour1 : hour1)+ ":"+ (min1.length() == 1 ? "0" + min1 : min1);
				mTvSleepEndTime.setText(endTime);
			} else {
				SEND_TYPE = -1;
				dismissDialog();
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			dismissDialog();
			SEND_TYPE = -1;
			ToastUtils.showTextToast(mContext, getResourcesString(R.string.Failed));
			e.printStackTrace();
		} catch(Exception e){
			dismissDialog();
			SEND_TYPE = -1;
			ToastUtils.showTextToast(mContext, getResourcesString(R.string.Failed));
			e.printStackTrace();
		}
	}

	@Override
	public void bleGattConnected(Intent intent) {
	}

	/**
	 * Reconnects only while Bluetooth is on and an operation is pending. With the counter at 1
	 * after a discovery, disconnects raise it to 2, 3 and 4 and reconnect each time; the next one
	 * gives up and resets it to 1.
	 */
	@Override
	public void bleGattDissConnected(Intent intent) {
		if (BluetoothUtils.getBluetoothAdapter().isEnabled() && SEND_TYPE != -1) {
			mCurrentConnectCount++;
			if (mCurrentConnectCount <= 4) {
				// 连接蓝牙
				blue40Connect(l30apApplication.macDeviceAddress);
			} else {
				mCurrentConnectCount = 1;
				dismissDialog();
			}
		}else {
			mCurrentConnectCount = 1;
			dismissDialog();
		}
	}

	@Override
	public void bleDataAvailable(Intent intent) {
		// Any reply resets the resend counter used by bleGattServiceTimeOut.
		mCurrentRepeatSendCount = 0;
		parseData(intent);
	}

	/**
	 * Resends the pending operation's command, not the device-info request, up to three times; the
	 * fourth timeout closes the service connection.
	 */
	@Override
	public void bleGattServiceTimeOut(Intent intent) {
		mCurrentRepeatSendCount++;
		if (mCurrentRepeatSendCount <= 3) {
			sendDataNext();
		} else {
			mBle40Service.real_close();
			mCurrentRepeatSendCount = 0;
		}

	}

	/**
	 * The first argument of writeSleepPreSet selects the field: 5 start time, 6 end time, 3 switch
	 * on, 4 switch off. When SEND_TYPE is -1 nothing is sent.
	 */
	private void sendDataNext() {
		if (SEND_TYPE == SET_STARTSLEEP) {
			showDialog();
			String startTimeStr = mTvSleepStartTime.getText().toString();
			WriteData.writeSleepPreSet(5, startTimeStr, null,
					mBle40Service);
		} else if (SEND_TYPE == SET_ENDSLEEP) {
			showDialog();
			String endTimeStr = mTvSleepEndTime.getText().toString();
			WriteData.writeSleepPreSet(6, null,
					endTimeStr, mBle40Service);
		} else if (SEND_TYPE == SET_SWITCH_SLEEP) {
			showDialog();
			WriteData.writeSleepPreSet(
					mCbRingBtn.isChecked() ? 3 : 4, null,
					null, mBle40Service);
		} else if (SEND_TYPE == GET_SLEEP) {
			showDialog();
			WriteData.readSleep(mBle40Service);
		}

	}

	/**
	 * A discovery following scanBLE restarts the handshake for whatever operation is pending.
	 */
	@Override
	public void bleDisCovered(Intent intent) {
		sendData();
		mCurrentConnectCount = 1;
	}

	/**
	 * Runs on every bind, and so on each resume. When the band is bound and a device ID is stored,
	 * it reads the current settings through the same handshake.
	 */
	@Override
	public void onServiceConncted() {
		if ((isShowDeviceBind || isBindBlue())&& !TextUtils.isEmpty(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
			SEND_TYPE = GET_SLEEP;
			if (BLE40Service.isConnected && mBle40Service != null) {
				showDialog();
				WriteData.writeDeviceMsg(1, mBle40Service);
			} else {
				scanBLE(true);
			}
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentRepeatSendCount = 0;
        fm = getFragmentManager();
        // Registers this fragment's manager with the fourth entry of MainActivity's fragment
        // stack.
        MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
        
    }
    
    @Override
	public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	setFragmentListener(new mOnfragmentListener());
		
	}
    

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused. Later calls detach the cached view from its old
		// parent, because a view can have only one parent. Its contents are not rebuilt.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.fragment_preset_sleep,null);
			mContentView.findViewById(R.id.bg_rl).setOnClickListener(this);
			mContentView.findViewById(R.id.rl_back).setOnClickListener(this);
			mTvTitleRingmode = (TextView) mContentView.findViewById(R.id.tv_title_ringmode);
			mTvSleepStartTime = (TextView) mContentView.findViewById(R.id.tv_sleep_start_time);
			mTvSleepEndTime = (TextView) mContentView.findViewById(R.id.tv_sleep_end_time);
			TextView title_text = (TextView) mContentView.findViewById(R.id.title_text);
			title_text.setText(getString(R.string.adseting_presetsleep_title));
			
			mContentView.findViewById(R.id.save_btn).setOnClickListener(this);
			
			mCbRingBtn = (CheckBox) mContentView.findViewById(R.id.cb_ring_btn);
			mContentView.findViewById(R.id.rl_sleep_start).setOnClickListener(this);
			mContentView.findViewById(R.id.rl_sleep_end).setOnClickListener(this);
			
			// Reverts the toggle when the band is not bound or Bluetooth is off, so the switch
			// never shows a state that was not sent.
			mCbRingBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					if (!isBindBlue()) {
						mCbRingBtn.setChecked(!isChecked);
						return;
					}
					if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
						ToastUtils.showTextToast(mContext, getResourcesString(R.string.EnableBluetooth));
						mCbRingBtn.setChecked(!isChecked);
						return;
					}
					// The title shows the "disable" text while checked and the "enable" text while
					// unchecked. The times are blue when enabled and gray when disabled.
					if(isChecked){
						mTvTitleRingmode.setText(getString(R.string.adseting_presetsleep_disable));
						mTvSleepStartTime.setTextColor(mContext.getResources().getColor(R.color.blue1));
						mTvSleepEndTime.setTextColor(mContext.getResources().getColor(R.color.blue1));
					}else{
						mTvTitleRingmode.setText(getString(R.string.adseting_presetsleep_enable));
						mTvSleepStartTime.setTextColor(mContext.getResources().getColor(R.color.gray));
						mTvSleepEndTime.setTextColor(mContext.getResources().getColor(R.color.gray));
					}
					writeInfoAction(SET_SWITCH_SLEEP);
				}
			});
			
			// Initial styling follows the checkbox state from the layout, before any reply from
			// the device.
			if (mCbRingBtn.isChecked()) {
				mTvTitleRingmode.setText(getString(R.string.adseting_presetsleep_disable));
				mTvSleepStartTime.setTextColor(mContext.getResources().getColor(R.color.blue1));
				mTvSleepEndTime.setTextColor(mContext.getResources().getColor(R.color.blue1));
			} else {
				mTvTitleRingmode.setText(getString(R.string.adseting_presetsleep_enable));
				mTvSleepStartTime.setTextColor(mContext.getResources().getColor(R.color.gray));
				mTvSleepEndTime.setTextColor(mContext.getResources().getColor(R.color.gray));
			}
			
		} else {
			ViewGroup parent = (ViewGroup) mContentView.getParent();
			if (parent != null) {
				parent.removeView(mContentView);
			}
			
		}
		
		return mContentView;
	}
	
	 @Override
		public void onResume() {
			super.onResume();
			// Binding here and unbinding in onPause limits device traffic to while the screen is
			// visible.
			bindLeService();
			Logger.msg(TAG, "onResume");
		}
	    @Override
	    public void onPause() {
	    	super.onPause();
	    	unbindService();
	    	Logger.msg(TAG, "onpause");
	        // Tells MainActivity's back listener, with 0, 100 and an empty intent, that this
	        // screen paused.
	        BaseFragment.OnfragmentListener mListener = MainActivity.onBackListener(getActivity());
	        if(mListener!=null){
	        	mListener.mListener(0, 100,new Intent());
	        }
	    }
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Save needs a bound band and Bluetooth enabled. It writes only the start time; the end
		// time follows from the acknowledgement in parseData.
		case R.id.save_btn:
			if (isBindBlue()) {// 蓝牙是否绑定
				if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
					ToastUtils.showTextToast(mContext, getResourcesString(R.string.EnableBluetooth));
					return;
				}
			} else {
				return;
			}
			writeInfoAction(SET_STARTSLEEP);
			break;
		case R.id.rl_back:
			MainActivity.popBackStack();
			break;
		case R.id.rl_sleep_start:
			// Time picker with hours 0–23 and minutes 0–59, preset from the current text. "7:05"
			// selects 7 and 5, and text that is not a number leaves both at 0.
			final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
			dialog.show();
			final Window window = dialog.getWindow();
			window.setContentView(R.layout.time_dialog_layout);
			DialogAttrSettingUtil.setDialogShowStyle(window);
			final WheelView hours = (WheelView) window.findViewById(R.id.hour);
			final WheelView min = (WheelView) window.findViewById(R.id.min);
			Button save_time_btn = (Button)window.findViewById(R.id.save_time_btn);
			Button cancle_time_btn = (Button)window.findViewById(R.id.cancle_time_btn); 
			cancle_time_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			hours.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 23));
			min.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 59));
			String startTimeStr = mTvSleepStartTime.getText().toString();
			String[] split = startTimeStr.split(":");
			int hourInt = 0;
			int minInt = 0;
			try {
				hourInt = Integer.parseInt(split[0]);
				minInt = Integer.parseInt(split[1]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			hours.setCurrentItem(hourInt);
			min.setCurrentItem(minInt);
			save_time_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The hour is stored unpadded and the minute padded, so 7 and 5 give "7:05".
					// parseData pads both, but the split-and-parse above reads either form.
					mTvSleepStartTime.setText((hours.getCurrentItem()) + ":"
							+ (min.getCurrentItem() < 10 ? "0" + min.getCurrentItem() : min.getCurrentItem()));
					dialog.dismiss();
				}
			});
			break;
		case R.id.rl_sleep_end:
			// Same picker for the end time, writing only to mTvSleepEndTime.
			final AlertDialog dialogEnd = new AlertDialog.Builder(getActivity()).create();
			dialogEnd.show();
			final Window windowEnd = dialogEnd.getWindow();
			windowEnd.setContentView(R.layout.time_dialog_layout);
			DialogAttrSettingUtil.setDialogShowStyle(windowEnd);
			final WheelView hoursEnd = (WheelView) windowEnd.findViewById(R.id.hour);
			final WheelView minEnd =(WheelView) windowEnd.findViewById(R.id.min);
			Button save_time_btnEnd = (Button)windowEnd.findViewById(R.id.save_time_btn);
			Button cancle_time_btnEnd = (Button)windowEnd.findViewById(R.id.cancle_time_btn); 
			cancle_time_btnEnd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogEnd.dismiss();
				}
			});
			hoursEnd.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 23));
			minEnd.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 59));
			String endTimeStr = mTvSleepEndTime.getText().toString();
			String[] splitEnd = endTimeStr.split(":");
			int hourIntEnd = 0;
			int minIntEnd = 0;
			try {
				hourIntEnd = Integer.parseInt(splitEnd[0]);
				minIntEnd = Integer.parseInt(splitEnd[1]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			hoursEnd.setCurrentItem(hourIntEnd);
			minEnd.setCurrentItem(minIntEnd);
			save_time_btnEnd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mTvSleepEndTime.setText((hoursEnd.getCurrentItem()) + ":"
							+ (minEnd.getCurrentItem() < 10 ? "0" + minEnd.getCurrentItem(): minEnd.getCurrentItem()));
					dialogEnd.dismiss();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Records the operation before connecting, so that bleDisCovered and parseData can pick it up
	 * once the link is up.
	 */
	private void writeInfoAction(int mSetStartsleep) {
		SEND_TYPE = mSetStartsleep;
		if (mBle40Service != null && BLE40Service.isConnected) {
			Logger.msg("写入蓝牙数据   ");
			showDialog();
			WriteData.writeDeviceMsg(1, mBle40Service);
		} else {
			Logger.msg("连接蓝牙  ");
			scanBLE(true);
		}
	}
	
	private class mOnfragmentListener implements BaseFragment.OnfragmentListener{
		@Override
		public void mListener(Object... object) {
			Logger.msg(TAG, "_______:mListeners "+object.length);
			if (object.length>0) {
				// Subtracts 0x10000 from the first argument, so 0x10005 becomes 5.
				int requestCode = (Integer)object[0] - 0x10000;
				int resultCode = (Integer)object[1];
				Intent data = (Intent)object[2];
			}
		}
		
	}
}
