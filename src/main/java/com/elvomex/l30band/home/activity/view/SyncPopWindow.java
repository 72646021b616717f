/*
 * Shows a full-screen progress popup while it pulls step and sleep records from a wristband,
 * parses each reply packet, and saves the results to the local database. There are two transports.
 * With isBlue4 set, mGattUpdateReceiver reacts to BLE40Service broadcasts. Otherwise
 * BlueBroadcastReceiver reacts to BluetoothUtils broadcasts while a SendThread issues commands
 * once a second. In both, the shared WRITE_TYPE field names the reply being waited for, and the
 * code that handles a reply usually sets the next value and writes the next command, so a sync is
 * a chain of command and reply steps from showAsDropDown to dismiss. Step records collect in mList
 * and sleep sessions in sleepList; the BLE path stores them once the band answers a delete
 * command, the classic path stores them in dismiss.
 */
package com.elvomex.l30band.home.activity.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.bluetooth.BLE40Service;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.model.MovementDetails;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.model.TotalSleep;
import com.elvomex.l30band.utils.JacksonUtils;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l30band.utils.dialog.DateUtil;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A PopupWindow that runs one sync per call to showAsDropDown and finishes in dismiss; its fields
 * hold the progress of that single sync and are shared by both receivers, SendThread and
 * getSleepStatus.
 */
public class SyncPopWindow extends PopupWindow {
	protected static final String TAG=SyncPopWindow.class.getSimpleName();
	private TextView tv_syn;
	private RelativeLayout pop_rl;
	private ProgressBar sync_pro;
	private Handler handler;
	private TextView tv_type;
	private TextView syn_progress_text;
	private View view;
	/**
	 * Starting step of the classic chain and the initial value of WRITE_TYPE.
	 */
	private int DEVICE_TYPE = 0;
	private BlueBroadcastReceiver blueBR;
	private BLE40Service mBle40Service;
	private boolean isBlue4;
	/**
	 * Step codes held in WRITE_TYPE; each names the reply being waited for, or the command
	 * sendData resends.
	 */
	private int GET_DATA_TOTAL = 1;
	private int GET_STEPS_DATA = 2;
	private int GET_SLEEP_DATA = 3;
	private int GET_TIME = 4;
	private int SEND_TIME = 5;
	private int GET_BATTERY = 6;
	private int GET_STEP_DETAILS = 7;
	private int GET_SLEEP_DETAILS = 8;
	private int GET_DEVICE_ID = 9;
	private int SET_DELETE_DATA_BY_HAND = 10;
	private int GET_DEVICE_SLEEP_MODLE = 11;
	private int SET_DELETE_SLEEP_DATA = 12;
	private int SET_DELETE_STEP_DATA = 13;
	/**
	 * Session start and end in shifted seconds, set by entry types 16, 4 and 17, used to work out
	 * the session total in minutes.
	 */
	private long startSleeptime;
	private long endSleeptime;
	/**
	 * Running minutes per sleep state and the waking count for the session being built, filled by
	 * getSleepStatus and reset when an end entry or a summary packet closes the session.
	 */
	private long SleepDuration;
	private long AwakeDuration;
	private long LightDuration;
	private long DeepDuration;
	private long AwakeCount;
	private TotalSleep sleep;
	/**
	 * Step records of the current sync, created anew in showAsDropDown.
	 */
	public ArrayList<MovementDetails> mList;
	/**
	 * Closed sleep sessions of the current sync, created anew in showAsDropDown.
	 */
	public ArrayList<TotalSleep> sleepList;

	/**
	 * Current step of the exchange. Replies are read according to its value, and the handler of a
	 * reply (or SendThread) sets the next value before it writes the next command. It is read and
	 * written both from receiver callbacks and from SendThread.
	 */
	private int WRITE_TYPE;
	/**
	 * Polling thread of the classic path; most handled replies stop it through isTimeOut and start
	 * a replacement.
	 */
	private SendThread mThread;
	private Activity mContext;
	/**
	 * Step record count announced by the band, also the progress maximum in the BLE step phase.
	 */
	private int totalStep;
	/**
	 * Replies seen in the BLE step details phase, the final end packet included.
	 */
	private int stepDataNum;
	public int battery;
	private int totalSleep;
	/**
	 * Sleep entry records seen in the BLE details phase; summary packets and the end packet are
	 * not counted.
	 */
	private int sleepDataNum = 0;
	private Target target;
	private TextView target_pro_text;
	/**
	 * Consecutive BLE timeouts since the last data reply; up to mConnectMaxtTimeOut of them lead
	 * to a resend.
	 */
	private int mConnectTimeOutCount = 0;
	private final int mConnectMaxtTimeOut = 3;
	private L30BandApplication l30apApplication;
	/**
	 * BLE receiver registered by bindLeService: service discovery and timeouts resend the current
	 * command, data replies go to parseData, and a disconnect ends the sync with a failure toast.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.msg(TAG, "receive BLE Action :" + action);
			// Resends the command matching the current WRITE_TYPE, so the step that was in
			// progress when services were discovered is asked for again.
			if ("cn.l30b.appscomm.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				Logger.msg(TAG, "发现蓝牙服务完成，发送同步时间命令\n");
				sendData();
			} else if ("cn.l30b.appscomm.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
				Logger.msg(TAG, "ACTION_GATT_CONNECTED");
			} else if ("cn.l30b.appscomm.pedometer.service.ACTION_GATT_TIMEOUT".equals(action)) {
				// With a limit of 3, timeouts one to three each resend the command; the fourth
				// closes the BLE link and the popup. Any data reply resets the count, so the limit
				// applies per run of silent timeouts, not per sync.
				mConnectTimeOutCount++;
				if (mConnectTimeOutCount <= mConnectMaxtTimeOut) {
					sendData();
				} else {
					mBle40Service.real_close();
					dismiss();
				}
				Logger.msg(TAG, "蓝牙命令超时.......\n connectCount : " + mConnectTimeOutCount + "    3");
			} else if ("cn.l30b.appscomm.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
				dismiss();
				Logger.msg(TAG, "蓝牙断开 ");
				ToastUtils.showTextToast(mContext, mContext.getString(R.string.Failed));
			} else if ("cn.l30b.appscomm.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				// A reply proves the link works, so earlier timeouts no longer count towards the
				// limit.
				mConnectTimeOutCount = 0;
				parseData(intent);
			}
		}

		// Maps WRITE_TYPE to the WriteData call that requests that step and leaves WRITE_TYPE
		// unchanged. A value with no branch, such as GET_DATA_TOTAL, 0 or -1, sends nothing.
		private void sendData() {
			Logger.msg(TAG, "sendData        WRITETYPE : " + WRITE_TYPE);
			if (WRITE_TYPE == GET_STEPS_DATA) {
				WriteData.writeGetDataSum(1, mBle40Service);
			} else if (WRITE_TYPE == GET_STEP_DETAILS) {
				WriteData.writeUpLoadData(mBle40Service);
			} else if (WRITE_TYPE == GET_SLEEP_DATA) {
				WriteData.writeGetDataSum(2, mBle40Service);
			} else if (WRITE_TYPE == GET_SLEEP_DETAILS) {
				WriteData.writeGetSleepData(mBle40Service);
			} else if (WRITE_TYPE == SET_DELETE_SLEEP_DATA) {
				WriteData.writeDeleteData(2, mBle40Service);
			} else if (WRITE_TYPE == SET_DELETE_STEP_DATA) {
				WriteData.writeDeleteData(1, mBle40Service);
			} else if (WRITE_TYPE == SET_DELETE_DATA_BY_HAND) {
				WriteData.writeDeleteData(4, mBle40Service);
			} else if (WRITE_TYPE == GET_DEVICE_SLEEP_MODLE) {
				WriteData.readSleepModel(mBle40Service);
			} 
			else if (WRITE_TYPE == GET_BATTERY) {
				WriteData.writeGetBattery(mBle40Service);
			}
			 else if (WRITE_TYPE == GET_SLEEP_DATA) {
				WriteData.writeGetDataSum(2, mBle40Service);
			} 
			 else if (WRITE_TYPE == GET_STEPS_DATA) {
				WriteData.writeGetDataSum(1, mBle40Service); 
			 } 
			 else if (WRITE_TYPE == SEND_TIME) {
				// Current local time as unpadded decimal strings, with Calendar's 0-based month
				// moved to 1-based: 5 March 09:07:03 gives "3", "5", "9", "7", "3".
				Calendar c = Calendar.getInstance();
				String year = "" + c.get(Calendar.YEAR);
				String month = "" + (c.get(Calendar.MONTH) + 1);
				String day = "" + c.get(Calendar.DATE);
				String hours = "" + c.get(Calendar.HOUR_OF_DAY);
				String minth = "" + c.get(Calendar.MINUTE);
				String s = "" + c.get(Calendar.SECOND);
				WriteData.writeSetTime(year, month, day, hours, minth, s, mBle40Service);
			 }
		}

		// Reads one BLE reply according to WRITE_TYPE. In most steps it then sets the next
		// WRITE_TYPE and writes the matching command, so the next reply lands in the branch for
		// the new step. Multi-byte fields are copied into a fresh array in reverse index order
		// before they are handed to MathUtils.
		private void parseData(Intent intent) {
			byte values[] = intent.getByteArrayExtra("cn.l30b.appscomm.pedometer.service.EXTRA_DATA");
			Logger.msg(TAG, "recv data:" + MathUtils.bytesToHexString(values));
			// Any exception, for example a packet too short for the indexes read, is printed and
			// swallowed; WRITE_TYPE stays as it was and no next command goes out until another
			// broadcast leads to a resend.
			try {
				if (WRITE_TYPE == GET_DATA_TOTAL) {
					Log.i("HomePageActivity", "GET_DATA_TOTAL");
					System.out.println("获取当天运动数据总汇="
							+ MathUtils.bytesToHexString(values));
					// 能量环、卡路里、步数、目标值各占4字节，从bytes3开始

					byte power[] = new byte[4];
					power[0] = values[6];
					power[1] = values[5];
					power[2] = values[4];
					power[3] = values[3];
					long pow = MathUtils.byte4ToInt(power);

					byte cal[] = new byte[4];
					cal[0] = values[10];
					cal[1] = values[9];
					cal[2] = values[8];
					cal[3] = values[7];
					long calories = MathUtils.byte4ToInt(cal);
					byte step[] = new byte[4];
					step[0] = values[14];
					step[1] = values[13];
					step[2] = values[12];
					step[3] = values[11];
					long steps = MathUtils.byte4ToInt(step);
					byte tager[] = new byte[4];
					tager[0] = values[18];
					tager[1] = values[17];
					tager[2] = values[16];
					tager[3] = values[15];
					long tag = MathUtils.byte4ToInt(tager);
					try {
						int targetStep = Integer.parseInt(Target.Instance().getStep_target());
						System.out.println("能量环值:"+pow+" 卡路里:"+calories+" 步数:"+steps+" 目标环值:"+tag);
						// Whole-number percent of the step target: 5000 steps against a target of
						// 8000 gives 62.5, truncated to 62. A target that is not a number makes
						// parseInt throw, which is caught just below.
						settext((int)  (steps* 1.0/ ( targetStep * 1.0)  * 100)  + "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (WRITE_TYPE == GET_STEPS_DATA) {
					Log.i("HomePageActivity", "GET_STEPS_DATA");
					// The record count is taken from bytes 3 to 6, in reverse order.
					byte b[] = new byte[] { values[6], values[5], values[4], values[3] };
					int stepTotal = MathUtils.byteToInt(b);
					Logger.msg(TAG, "获取运动个数总数命令=" + MathUtils.bytesToHexString(values) + "    totalStep:" + totalStep);
					totalStep = stepTotal;
					// Zero records leaves nothing to fetch or delete, so the sync ends here.
					if (totalStep == 0) {
						Logger.msg(TAG, "没有获取到运动数据   关闭同步对话框   ");
						dismiss();
						tv_type.setVisibility(View.GONE);
					} else {
						Logger.msg(TAG, "获取运动数据详细  ————————");
						// This phase measures progress in records: the bar's maximum becomes the
						// count and the counter restarts at zero.
						stepDataNum = 0;
						sync_pro.setMax(totalStep);
						sync_pro.setProgress(stepDataNum);
						tv_type.setVisibility(View.VISIBLE);
						tv_type.setText(mContext.getString(R.string.STEPS));
						// WRITE_TYPE has to change before the write so that the first detail reply
						// is read by the GET_STEP_DETAILS branch.
						WRITE_TYPE = GET_STEP_DETAILS;
						WriteData.writeUpLoadData(mBle40Service);
					}
				} else if (WRITE_TYPE == GET_STEP_DETAILS) {
					Log.i("HomePageActivity", "GET_STEP_DETAILS");
					String str = MathUtils.bytesToHexString(values);
					System.out.println("获取运动详情===" + str);
					Log.i("HomePageActivity", "获取运动详情===" + str);
					String s = str.split(" ")[3];
					// Incremented for every reply in this phase, the closing non-record packet
					// included, which is why the end check subtracts one.
					stepDataNum++;
					// A value of 0x05 in byte 2 marks a step record; any other value is treated as
					// the end of the list.
					if (values[2] == 0x05) {
						String str1 = s.substring(1);
						byte times[] = new byte[4];
						times[0] = values[7];
						times[1] = values[6];
						times[2] = values[5];
						times[3] = values[4];
						// Bytes 4 to 7 hold seconds. They are turned into milliseconds and shifted
						// by 28,800,000 ms, which is eight hours: 1,000 s becomes 1,000,000 +
						// 28,800,000 = 29,800,000. The 1000L keeps the product in long arithmetic.
						long mills = MathUtils.byte4ToInt(times) * 1000L+ 28800000L;
						Logger.msg(Log.INFO, TAG, "  MathUtils.byte4ToInt(times) : "
								+ MathUtils.byte4ToInt(times) + "  ___________time ___________: "
								+ mills);
						Logger.msg(Log.INFO, "HomePageActivity", "  MathUtils.byte4ToInt(times) : "
								+ MathUtils.byte4ToInt(times) + "  ___________time ___________: "
								+ mills);
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(mills);
						DateFormat fromat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
						DateFormat format2 = new SimpleDateFormat("HHmmss");
						String date = fromat.format(c.getTime());
						String time = format2.format(c.getTime());
						byte step[] = new byte[4];
						step[0] = values[11];
						step[1] = values[10];
						step[2] = values[9];
						step[3] = values[8];
						long steps = MathUtils.byte4ToInt(step);

						byte power[] = new byte[4];
						power[0] = values[15];
						power[1] = values[14];
						power[2] = values[13];
						power[3] = values[12];
						long powers = MathUtils.byte4ToInt(power);
						byte cal[] = new byte[4];
						cal[0] = values[19];
						cal[1] = values[18];
						cal[2] = values[17];
						cal[3] = values[16];
						long calories = MathUtils.byte4ToInt(cal);
						sync_pro.setProgress(stepDataNum);
						// Percent of announced records received: 3 of 12 gives 25. The clamp holds
						// the text at 100 when more replies arrive than were announced.
						int percent = (int) (stepDataNum * 1.0 / (totalStep * 1.0) * 100);
						syn_progress_text.setText((percent > 100 ? 100 : percent)+"%");
						//距离
						double height = 0.0;
						try {
							if (L30BandApplication.getInstance().user.getHeight_unit().equals("0")) {
								 height = Integer.parseInt(L30BandApplication.getInstance().user.getHeight()) * 1.0 / 100.0;
							} else if (L30BandApplication.getInstance().user.getHeight_unit().equals("1")) {
								height = MathUtils.inToCm(Integer.parseInt(L30BandApplication.getInstance().user.getHeight())) * 1.0 / 100.0;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Logger.msg(Log.INFO, TAG, "__________________________: "+L30BandApplication.getInstance().user.getHeight_unit());
						int distance = (int) MathUtils.distance(height, (int)steps, L30BandApplication.getInstance().user.getGendar());
						MovementDetails md = new MovementDetails();
						// Today's start is shifted by the same eight hours as mills, so deTime is
						// the record's offset from the start of today.
						long currentTodayStart = DateUtil.getCurrentDayStart()+ 28800000L;
						Logger.msg(Log.INFO, TAG,  "      currentTodayStart:"+ currentTodayStart);
						long deTime = mills - currentTodayStart;
						Logger.msg(Log.INFO, TAG,  "      deTime : "+ deTime);
						// Start and end are stored in seconds. Within 59 s after today's start,
						// the ten-minute span is moved back a minute so that it ends before that
						// start. For example, mills = start + 30 s gives a span from start − 630 s
						// to start − 30 s.
						if (deTime >= 0 && deTime <= (59 * 1000)) { // a record that ends at today's midnight
							md.setStartTime((mills - 60 * 1000 - 10 * 60 * 1000) / 1000 + "");
							md.setEndTime((mills - 60 * 1000) / 1000 + "");
						} else if (deTime > (59 * 1000)&& deTime <= (10 * 60 * 1000)) {
							md.setStartTime((int) (currentTodayStart / 1000) + "");
							md.setEndTime((mills / 1000) + "");
						} else {
							// Every other record, including those before today's start where
							// deTime is negative, covers the ten minutes ending at mills.
							md.setStartTime((mills - 10 * 60 * 1000) / 1000 + "");
							md.setEndTime((mills / 1000) + "");
						}
						md.setSteps(steps + "");
						md.setCal(calories + "");
						md.setDist(distance+ "");
						// On this path, records stay in memory until the band answers the step
						// delete command, and are stored only in the SET_DELETE_STEP_DATA branch.
						mList.add(md);
						Logger.msg(Log.INFO, TAG,"日期:" + date + " 时间:" + time+ "  步数:" + steps + "  能量环:"+ powers + "  卡路里:" + calories
									+ "  距离:" + distance + "  starttime:"
									+ mills + "  endtime:" + ( 1 + mills)
									+ "  startTIme1 : " + md.getStartTime()
									+ "   endTime2:" + md.getEndTime());
						
						Logger.msg(Log.INFO, "HomePageActivity","日期:" + date + " 时间:" + time+ "  步数:" + steps + "  能量环:"+ powers + "  卡路里:" + calories
									+ "  距离:" + distance + "  starttime:"
									+ mills + "  endtime:" + ( 1 + mills)
									+ "  startTIme1 : " + md.getStartTime()
									+ "   endTime2:" + md.getEndTime());
					} else { 
						// End of the step list. stepDataNum counts the records plus this end
						// packet, so 12 announced records make 13 replies, and 13 − 1 == 12 means
						// none were lost. Only then is the band asked to delete its step data;
						// otherwise the sync closes without storing the records.
						tv_type.setVisibility(View.GONE);
						if (stepDataNum - 1 == totalStep) {
							Logger.msg(TAG, "睡眠数据没有丢包，手动删除睡眠数据   ");
							WRITE_TYPE = SET_DELETE_STEP_DATA;
							WriteData.writeDeleteData(1, mBle40Service);
						} else {
							Logger.msg(TAG, "运动数据丢包....... ");
							dismiss();
						}
					}

				} else if (WRITE_TYPE == GET_SLEEP_DATA) {
					// Sleep record count, read from bytes 3 to 6 in the same way as the step
					// count.
					Log.i("HomePageActivity", "GET_SLEEP_DATA");
					byte b[] = new byte[] { values[6], values[5], values[4], values[3] };
					long sleepTotal = MathUtils.byte4ToInt(b);
					totalSleep = (int) sleepTotal;
					Logger.msg(TAG, "获取睡眠个数总数=" + MathUtils.bytesToHexString(values) + "  totalSleep:" + totalSleep);
					// With no sleep records the sleep phase is skipped, and the step count is
					// requested next.
					if (totalSleep == 0) {
						Logger.msg(TAG, "没有会面数据,获取运动数据数量     ");
						WRITE_TYPE = GET_STEPS_DATA;
						stepDataNum = 0;
						WriteData.writeGetDataSum(1, mBle40Service);
						tv_type.setVisibility(View.GONE);
					} else {
						// Same setup as the step phase: the bar counts sleep records against the
						// announced total.
						sleepDataNum = 0;
						sync_pro.setMax(totalSleep);
						sync_pro.setProgress(sleepDataNum);
						tv_type.setVisibility(View.VISIBLE);
						tv_type.setText(mContext.getString(R.string.SLEEP));
						WRITE_TYPE = GET_SLEEP_DETAILS;
						Logger.msg(TAG, "获取睡眠数据   ");
						WriteData.writeGetSleepData(mBle40Service);
					}
				} else if (WRITE_TYPE == GET_SLEEP_DETAILS) {
					Log.i("HomePageActivity", "GET_SLEEP_DETAILS");
					Logger.msg(TAG, "睡眠数据详情=" + MathUtils.bytesToHexString(values));
					// A sleep entry record: byte 3 is the entry type and bytes 4 to 7 are its time
					// in seconds.
					if (values[2] == 0x13) {
						sleepDataNum++;
						TotalSleep.Details d = new TotalSleep.Details();
						long type = values[3];
						byte time[] = new byte[4];
						time[0] = values[7];
						time[1] = values[6];
						time[2] = values[5];
						time[3] = values[4];
						// Shifted by 28,800 s, the same eight hours as the step records but
						// counted in seconds rather than milliseconds.
						long mills = MathUtils.byte4ToInt(time) + 28800L;
						Logger.msg(TAG, "睡眠类型:" + type + "   时间" + mills);
						// Types 0, 1 and 2 keep their number as the status; a type that no branch
						// lists leaves status unset.
						if (type == 0) {
							d.status = "0";
						} else if (type == 1) {
							d.status = "1";
						} else if (type == 2) {
							d.status = "2";
						} else if (type == 3) {
							// Type 3 sets the session start only when neither a type 16 nor an
							// earlier type 3 has set it, and it does not touch startSleeptime.
							if (sleep.getStartTime() == null) {
								sleep.setStartTime(mills + "000");
							}
							d.status = 3 + "";
						} else if (type == 4) {
							sleep.setEndTime(mills + "000");
							d.status = 17 + "";
							endSleeptime = mills;
							// Times are in seconds, so dividing by 60 gives minutes: a start of
							// 1,000 and an end of 28,000 give 450.
							long totalSleepTime = (endSleeptime - startSleeptime) / 60;
							sleep.setTotalDuration(totalSleepTime + "");
						} else if (type == 16) {
							// Type 16 always overwrites the start and also sets startSleeptime,
							// the base for the total duration.
							sleep.setStartTime(mills + "000");
							d.status = 16 + "";
							startSleeptime = mills;
						} else if (type == 17) {
							sleep.setEndTime(mills + "000");
							d.status = 17 + "";
							endSleeptime = mills;
							long totalSleepTime = (endSleeptime - startSleeptime) / 60;
							sleep.setTotalDuration(totalSleepTime + "");
						}
						// Appending three zeros turns seconds into the millisecond string that
						// getSleepStatus subtracts.
						d.startTime = mills + "000";
						detailsList.add(d);
						// Each new entry closes the span of the one before it, so durations begin
						// once two entries exist; an end entry also moves the session into
						// sleepList in there.
						if (detailsList.size() > 1) {
							getSleepStatus(sleep, d, detailsList);
						}
						// progress is a second counter shared with the summary branch; this branch
						// sets the bar and the text from sleepDataNum against totalSleep.
						progress++;
						sync_pro.setProgress(sleepDataNum);
						int percent = (int) (sleepDataNum * 1.0 / (totalSleep * 1.0) * 100);
						syn_progress_text.setText((percent > 100 ? 100 : percent)+"%");
					} else if (values[2] == 0x14) {
						// A summary packet (byte 2 equal to 0x14) closes the current session: the
						// durations built up by getSleepStatus are copied into it, and the
						// accumulators are reset for the next session.
						Logger.msg(TAG,"睡眠质量: 入睡时间:" + SleepDuration + " 清醒时间:" + AwakeDuration + " 浅睡时间:" + LightDuration
										+ " 深睡时间:" + DeepDuration+ " 唤醒次数:" + AwakeCount + "  总时间:" + sleep.getTotalDuration());
						sleep.setSleepDuration(SleepDuration + "");// 入睡时间
						sleep.setAwakeDuration(AwakeDuration + "");// 清醒时间
						sleep.setLightDuration(LightDuration + "");// 浅睡时间
						sleep.setDeepDuration(DeepDuration + "");
						sleep.setAwakeCount(AwakeCount + "");
						// This path sets quality to the fixed text "10" and does not read it from
						// the packet.
						sleep.setQuality("10");
						
						SleepDuration = 0;
						AwakeDuration = 0;
						LightDuration = 0;
						DeepDuration = 0;
						AwakeCount = 0;

						sleep.setDetails(detailsList);
						if (!detailsList.isEmpty()) { // else its end mark has stored the session already
							sleepList.add(sleep);
						}
						
						// A fresh session and a fresh detail list make entries after this summary
						// belong to the next session.
						sleep = new TotalSleep();
						detailsList = new ArrayList<TotalSleep.Details>();

						// This branch sets the bar from progress against Max, not from the record
						// count.
						progress++;
						sync_pro.setProgress(progress);
						int percent = (int) (progress * 1.0 / (Max * 1.0) * 100);
						syn_progress_text.setText((percent > 100 ? 100 : percent)+"%");
					} else {
						// Any other packet ends the sleep list. Because sleepDataNum counts only
						// 0x13 records, it is compared directly with totalSleep.
						tv_type.setVisibility(View.GONE);
						Logger.msg(TAG, "数据是否丢包： totalSleep:" + totalSleep+ "   rec: " + sleepDataNum);
						if (sleepDataNum  == totalSleep) {
							Logger.msg(TAG, "睡眠数据没有丢包，手动删除睡眠数据   ");
							WRITE_TYPE =SET_DELETE_SLEEP_DATA;
							WriteData.writeDeleteData(2, mBle40Service);
						} else {
							// When records were lost, no delete command is sent and the sync goes
							// on with the step phase.
							Logger.msg(TAG, "睡眠数据丢包，即将获取运动数据总条目数  ");
							WRITE_TYPE = GET_STEPS_DATA;
							stepDataNum = 0;
							WriteData.writeGetDataSum(1, mBle40Service);
						}
					}

				} else if (WRITE_TYPE == SET_DELETE_SLEEP_DATA) {
					// The band has answered the sleep delete command. Only now are the collected
					// sessions written, one row each as JSON, keyed by user id and session start
					// time.
					Log.i("HomePageActivity", "SET_DELETE_SLEEP_DATA");
					Logger.msg(TAG, "手动删除睡眠数据返回 ："+ MathUtils.bytesToHexString(values)+ "    保存睡眠数据到本地数据库:  "+sleepList.size());
					if (sleepList.size() > 0) {
						JacksonUtils jacksonUtils = JacksonUtils.shareJacksonUtils();
						for (int i = 0; i < sleepList.size(); i++) {
							String dataString = jacksonUtils.parseObj2Json(sleepList.get(i));
							Logger.msg(Log.INFO, TAG, "sleep-json==" + dataString);
							SQLService.addSleep(L30BandApplication.getInstance().user.getUserId(), sleepList.get(i).getStartTime(), dataString);
						}
					}
					Logger.msg(TAG, "睡眠数据已保存 ，获取运动数据总数量 ：_____");
					// The step phase follows and uses the same count-then-details sequence.
					WRITE_TYPE = GET_STEPS_DATA;
					WriteData.writeGetDataSum(1, mBle40Service);
				} else if (WRITE_TYPE == SET_DELETE_STEP_DATA) {
					// Last step of the BLE chain: each step record is stored as JSON under the
					// user id and its start time in seconds, and then the popup closes.
					Log.i("HomePageActivity", "SET_DELETE_STEP_DATA");
					Logger.msg(TAG, "手动删除运动数据数据返回 ："+ MathUtils.bytesToHexString(values) + "    保存运动数据到本地数据库:  "+ mList.size());
					JacksonUtils jacksonUtils = JacksonUtils.shareJacksonUtils();
					if (mList.size() > 0) {
						for (int i = 0; i < mList.size(); i++) {
							Logger.msg(Log.INFO, TAG, "日期:"+ mList.get(i).getDate() + " 时间:"+ mList.get(i).getTime() + "  步数:"
										+ mList.get(i).getSteps() + "  能量环:"
										+ mList.get(i).getPower() + "  卡路里:"
										+ mList.get(i).getCal() + "  距离:"
										+ mList.get(i).getDist() + "  startTIme1 : "
										+ mList.get(i).getStartTime() + "   endTime2:"
										+ mList.get(i).getEndTime());
							String dataStr = jacksonUtils.parseObj2Json(mList.get(i));
							Logger.msg(Log.INFO, TAG, "step-json==" + dataStr);
							SQLService.addStep(L30BandApplication.getInstance().user.getUserId(),mList.get(i).getStartTime(), dataStr);
						}
					}
					Logger.msg("关闭同步对话框————————");
					dismiss();
				} else if (WRITE_TYPE == GET_BATTERY) {
					Log.i("HomePageActivity", "GET_BATTERY");
					Logger.msg(TAG, "获取电池电量=" + MathUtils.bytesToHexString(values));
					// Battery level from byte 3, kept in the app's shared preferences under
					// "battery"; commit writes it before the next command is sent.
					battery = values[3] & 0xff;
					battery = values[3];
					L30BandApplication.getInstance().sp.edit().putInt("battery",battery).commit();
					Logger.msg(TAG, "设置手动删除运动数据         ");
					// After the battery reply the band is sent delete command 4, and the sleep
					// mode is read only once that has been answered.
					WRITE_TYPE = SET_DELETE_DATA_BY_HAND;
					WriteData.writeDeleteData(4, mBle40Service);// 手动删除运动数据
				} else if (WRITE_TYPE == SET_DELETE_DATA_BY_HAND) {
					Log.i("HomePageActivity", "SET_DELETE_DATA_BY_HAND");
					Logger.msg(TAG, "发送运动设备是否在睡眠模式  ");
					
					// Reply to delete command 4. Its content is not examined; its arrival alone
					// moves the chain on.
					WRITE_TYPE = GET_DEVICE_SLEEP_MODLE;
					WriteData.readSleepModel(mBle40Service);
				} else if (WRITE_TYPE == GET_DEVICE_SLEEP_MODLE) {
					Log.i("HomePageActivity", "GET_DEVICE_SLEEP_MODLE");
					// From the mode reply on, the percentage text is shown.
					syn_progress_text.setVisibility(View.VISIBLE);
					// A 0x23 reply carries the mode in byte 3. A value of 0 starts with the sleep
					// count; 1 skips sleep and asks for the step count. Any other value sends
					// nothing.
					if (values[2] == 0x23) {
						if (values[3] == 0) {
							Logger.msg(TAG, "设备处于运动模式     ————————");
							WRITE_TYPE = GET_SLEEP_DATA;
							WriteData.writeGetDataSum(2, mBle40Service);
						} else if (values[3] == 1) {
							Logger.msg(TAG, "设备处于睡眠模式     ———————— " + " 获取运动数据总个数");
							WRITE_TYPE = GET_STEPS_DATA;
							WriteData.writeGetDataSum(1, mBle40Service);
						}
					}
				} else if (WRITE_TYPE == SEND_TIME) {
					Log.i("HomePageActivity", "SEND_TIME");
					// The reply to the time setting only triggers the battery request, which is
					// the first read of the BLE chain.
					WRITE_TYPE = GET_BATTERY;
					WriteData.writeGetBattery(mBle40Service);
				} else if (values[3] == 0x57 && values[4] == 0) {
					Log.i("HomePageActivity", "0x57");
				} else if (values[3] == -79 && values[4] == 0) {
					Log.i("HomePageActivity", "-79");
				} else if (values[3] == 0x56) {
					dismiss();
				} else if (values[2] == 9 ) {
					dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Builds a full-screen, transparent popup from sync_layout, with the type label and the
	 * percentage hidden until a sync phase shows them. Nothing is registered or sent here;
	 * showAsDropDown starts the sync, and service and isBlue4 fix the transport for the lifetime
	 * of the window.
	 */
	public SyncPopWindow(Activity context, Handler handler,BLE40Service service, boolean isBlue4) {
		super(context);
		this.mContext = context;
		this.handler = handler;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.sync_layout, null);
		tv_syn = (TextView) view.findViewById(R.id.tv_syn);
		tv_syn.setText(mContext.getString(R.string.Syncing1) + "....");
		tv_type = (TextView) view.findViewById(R.id.tv_type);
		tv_type.setVisibility(View.GONE);
		syn_progress_text = (TextView) view.findViewById(R.id.syn_progress_text);
		syn_progress_text.setVisibility(View.GONE);
		// The test uses the locale's country code, not its language, so a region such as FR gets
		// the smaller text sizes whatever language is set.
		String language =  context.getResources().getConfiguration().locale.getCountry();  
		Logger.msg(TAG, "   language :　"+language + "  "+language.toLowerCase().contains("fr"));
		if(language.toLowerCase().contains("fr")){
			tv_syn.setTextSize(12.0f);
			tv_type. setTextSize(12.0f);
			syn_progress_text.setTextSize(18.0f);
		}
		
		sync_pro = (ProgressBar) view.findViewById(R.id.sync_pro);
		pop_rl = (RelativeLayout) view.findViewById(R.id.pop_rl);

		// 设置弹出窗体的View
		this.setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 让内容View可获取焦点，以便接收返回键
		view.setFocusable(true);
		// Focus in touch mode lets the content view receive the back key that the listener below
		// handles.
		view.setFocusableInTouchMode(true);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// Pressing back dismisses the popup, which also stops the sync, unregisters the receiver
		// and, on the classic path, stores the collected data. The key-up event is not consumed.
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dismiss();
						return true;
					}
				}
				return false;
			}
		});
		l30apApplication = L30BandApplication.getInstance();
		// The service may be null; in that case showAsDropDown ends a BLE sync at once.
		mBle40Service = service;
		this.isBlue4 = isBlue4;
	}

	/**
	 * Registers the BLE receiver with BLE40Service's filter; it is called from
	 * initBroadcastReceiver before any command is written, so the first reply has a handler.
	 */
	public void bindLeService() {
		mContext.registerReceiver(mGattUpdateReceiver,
				BLE40Service.makeGattUpdateIntentFilter());
	}

	/**
	 * Unregisters the BLE receiver and drops the service. After this, showAsDropDown finds
	 * mBle40Service null and closes at once, so this window cannot run another BLE sync.
	 */
	public void unbindService() {
		mContext.unregisterReceiver(mGattUpdateReceiver);
		mBle40Service = null;
	}

	/**
	 * Entry point of a sync: shows the popup, resets counters and collections, registers the
	 * receiver for the transport and sends the first command. Each call replaces mList, sleepList
	 * and detailsList, so unsaved data from an earlier run is dropped.
	 */
	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		Log.e("", "--------------------------------------------");
		// The bar runs from 0 to 100 until a record count arrives and resets its maximum.
		sync_pro.setMax(100);
		progress = 0;

		mConnectTimeOutCount = 0;

		// The receiver is registered before the first write, so the first reply is not missed.
		initBroadcastReceiver();

		settext("0");

		// dismiss reads mList on the classic path, so these lists must exist before any dismiss.
		mList = new ArrayList<MovementDetails>();
		detailsList = new ArrayList<TotalSleep.Details>();
		sleepList = new ArrayList<TotalSleep>();
		sleep = new TotalSleep();
		if (isBlue4) {
			// A BLE sync starts by setting the band's clock, and its reply drives the chain in
			// parseData. With no connection or no service, the popup closes at once.
			if (BLE40Service.isConnected && mBle40Service != null) {
				Logger.msg( "4.0 连接状态 ");
				Calendar c = Calendar.getInstance();
				String year = "" + c.get(Calendar.YEAR);
				String month = "" + (c.get(Calendar.MONTH) + 1);
				String day = "" + c.get(Calendar.DATE);
				String hours = "" + c.get(Calendar.HOUR_OF_DAY);
				String minth = "" + c.get(Calendar.MINUTE);
				String s = "" + c.get(Calendar.SECOND);
				Logger.msg(TAG, "year=" + year + " month=" + month + " day="
						+ day + " hours=" + hours + " minth=" + minth + " s="
						+ s);
				WRITE_TYPE = SEND_TIME;
				WriteData.writeSetTime(year, month, day, hours, minth, s,
						mBle40Service);

			} else {
				dismiss();
			}
		} else {
			if (BluetoothUtils.isConnect) {
				// Any running thread is stopped first, so two threads do not both advance
				// WRITE_TYPE.
				if (mThread != null) {
					mThread.isTimeOut = true;
				}
				// With WRITE_TYPE at 0, the thread's first pass sends writeGetMovementConfluence.
				WRITE_TYPE = DEVICE_TYPE;
				mThread = new SendThread();
				mThread.start();
			} else {

				// When not connected, a connection to the stored "L30" address is started; the
				// BLUETOOTH_CONNECT broadcast may then start the thread from
				// BlueBroadcastReceiver.
				BluetoothUtils b = BluetoothUtils
						.getInstance(mContext.getApplicationContext());
				b.getBlueDevice(b.getDeviceAddress("L30"));
				b.startConnect();
			}
		}
	}

	/**
	 * Ends a sync from any path. On the classic path it first stores every collected step record
	 * and sleep session as JSON; then it stops SendThread, unregisters the receiver for the
	 * transport and closes the window. The BLE path stores data in parseData instead, so records
	 * collected there before the delete reply are dropped.
	 */
	@Override
	public void dismiss() {
		mConnectTimeOutCount = 0;
		if (!isBlue4) {
			JacksonUtils jacksonUtils = JacksonUtils.shareJacksonUtils();
			if (mList.size() > 0) {
				for (int i = 0; i < mList.size(); i++) {
					String data = jacksonUtils.parseObj2Json(mList.get(i));
					Logger.msg(Log.INFO, TAG, "日期:"
							+ mList.get(i).getDate() + " 时间:"
							+ mList.get(i).getTime() + "  步数:"
							+ mList.get(i).getSteps() + "  能量环:"
							+ mList.get(i).getPower() + "  卡路里:"
							+ mList.get(i).getCal() + "  距离:"
							+ mList.get(i).getDist() + "  startTIme1 : "
							+ mList.get(i).getStartTime() + "   endTime2:"
							+ mList.get(i).getEndTime());
					Log.e(getClass().getName(), "step-json==" + data);

					SQLService.addStep(
							L30BandApplication.getInstance().user.getUserId(),
							mList.get(i).getStartTime(), data);
				}
			}
			if (sleepList.size() > 0) {
				for (int i = 0; i < sleepList.size(); i++) {
					String data = jacksonUtils
							.parseObj2Json(sleepList.get(i));
					Log.e(getClass().getName(), "sleep-json==" + data);
					SQLService.addSleep(L30BandApplication.getInstance().user
							.getUserId(),
							sleepList.get(i).getStartTime(), data);
				}
			}
		}
		Log.w("", "-------------注销广播------------");
		if (mThread != null) {
			// -1 matches no step, so a late reply falls through to the raw-byte checks, and a pass
			// still in progress sends wirteType.
			WRITE_TYPE = -1;
			mThread.isTimeOut = true;
		}
		if (isBlue4) {
			unbindService();
		} else {
			if (blueBR != null) {
				mContext.unregisterReceiver(blueBR);
			}
		}
		super.dismiss();
	}

	/**
	 * Polls once a second. Each pass reads the shared WRITE_TYPE, writes the command for the next
	 * step and moves WRITE_TYPE on, so the chain advances even without a reply.
	 * BlueBroadcastReceiver stops the current thread when a reply arrives and starts a new one,
	 * whose first pass at once sends the following command.
	 */
	class SendThread extends Thread {
		/**
		 * 线程停止标志
		 */
		private boolean isTimeOut = false;
		/**
		 * The thread's own copies of the counts, set by the receiver before start and shadowing
		 * the outer fields of the same names; the GET_SLEEP_DATA pass uses them to choose step
		 * details, sleep details or the time setting.
		 */
		private int totalStep = 0;
		int totalSleep = 0;

		public SendThread() {
			isTimeOut = false;
			this.totalStep = 0;
			this.totalSleep = 0;
		}

		@Override
		public void run() {
			super.run();
			// Stopping is cooperative: setting isTimeOut ends the loop at its next check, which
			// can be up to a second later.
			while (!isTimeOut) {
				if (!isTimeOut) {
					Log.e("", "222222222222222222222");
					// Each branch writes a command and sets WRITE_TYPE to the step whose reply it
					// waits for, so the reply to this first command is read as GET_DATA_TOTAL.
					if (WRITE_TYPE == DEVICE_TYPE) {
						WriteData.writeGetMovementConfluence();
						WRITE_TYPE = GET_DATA_TOTAL;
					} else if (WRITE_TYPE == GET_DATA_TOTAL) {
						WRITE_TYPE = GET_STEPS_DATA;
						WriteData.writeGetDataSum(1);
					} else if (WRITE_TYPE == GET_STEPS_DATA) {
						WRITE_TYPE = GET_SLEEP_DATA;
						WriteData.writeGetDataSum(2);
					} else if (WRITE_TYPE == GET_STEP_DETAILS) {
					} else if (WRITE_TYPE == GET_SLEEP_DATA) {
						// With both counts known, step details come first if there are any, then
						// sleep details; with neither, the sync moves straight to setting the
						// time. While step records stream in, WRITE_TYPE stays GET_STEP_DETAILS,
						// and for that value the loop sends nothing.
						Log.e("", "运动总数========" + totalStep);
						Log.e("", "睡眠总数========" + totalSleep);
						if (totalStep == 0) {
							if (totalSleep == 0) {
								Calendar c = Calendar.getInstance();
								String year = "" + c.get(Calendar.YEAR);
								String month = "" + (c.get(Calendar.MONTH) + 1);
								String day = "" + c.get(Calendar.DATE);
								String hours = "" + c.get(Calendar.HOUR_OF_DAY);
								String minth = "" + c.get(Calendar.MINUTE);
								String s = "" + c.get(Calendar.SECOND);
								Log.e("", "year=" + year + " month=" + month
										+ " day=" + day + " hours=" + hours
										+ " minth=" + minth + " s=" + s);
								WriteData.writeSetTime(year, month, day, hours,
										minth, s);
								WRITE_TYPE = SEND_TIME;
							} else {
								WriteData.writeGetSleepData();
								WRITE_TYPE = GET_SLEEP_DETAILS;
							}
						} else {
							WriteData.writeUpLoadData();
							WRITE_TYPE = GET_STEP_DETAILS;
						}
					} else if (WRITE_TYPE == GET_SLEEP_DETAILS) {
						// Sleep details came before, so the next command sets the band's clock.
						Calendar c = Calendar.getInstance();
						String year = "" + c.get(Calendar.YEAR);
						String month = "" + (c.get(Calendar.MONTH) + 1);
						String day = "" + c.get(Calendar.DATE);
						String hours = "" + c.get(Calendar.HOUR_OF_DAY);
						String minth = "" + c.get(Calendar.MINUTE);
						String s = "" + c.get(Calendar.SECOND);

						Log.e("", "year=" + year + " month=" + month
								+ " day=" + day + " hours=" + hours + " minth="
								+ minth + " s=" + s);
						WriteData.writeSetTime(year, month, day, hours, minth,
								s);
				
						WRITE_TYPE = SEND_TIME;
					} else if (WRITE_TYPE == SEND_TIME) {
						// Once the time is set, the battery level is requested, the last read on
						// this path.
						WriteData.writeGetBattery();
						WRITE_TYPE = GET_BATTERY;
					} else if (WRITE_TYPE == GET_BATTERY) {
						// After the battery step the loop goes back to the first command unless it
						// has been stopped.
						WRITE_TYPE = DEVICE_TYPE;
					} else {
						// Any other value, such as -1, sends wirteType and starts over at
						// DEVICE_TYPE.
						WriteData.wirteType();
						WRITE_TYPE = DEVICE_TYPE;
					}
				}
				// One second between passes; an interrupt is printed and the loop carries on.
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Entries of the sleep session being built. It is replaced with a new list whenever a session
	 * closes, so each closed session keeps its own list.
	 */
	public ArrayList<TotalSleep.Details> detailsList;

	/**
	 * Adds the span between the last two entries, in whole minutes, to the bucket named by the
	 * earlier entry's status, and on an end entry (status "17") closes the session into sleepList.
	 * It writes the outer accumulator fields and replaces this.sleep and the detailsList field, so
	 * callers pass those same fields.
	 */
	private void getSleepStatus(TotalSleep sleep, TotalSleep.Details details,ArrayList<TotalSleep.Details> detailsList2) {
		if (detailsList2.size() > 1) {
			if (detailsList2.get(detailsList2.size() - 2).status.equals("0")) {//深睡
				// For example, entries at 1,000,000 ms and 2,800,000 ms with the earlier one at
				// status "0" add (2,800,000 − 1,000,000) / 60 / 1000 = 30 minutes; integer
				// division drops partial minutes in each span.
				DeepDuration += (Long.parseLong(detailsList2.get(detailsList2.size() - 1).startTime) - Long.parseLong(detailsList2.get(detailsList2.size() - 2).startTime)) / 60 / 1000;
			} else if (detailsList2.get(detailsList2.size() - 2).status.equals("1")) {//浅睡
				LightDuration += (Long.parseLong(detailsList2.get(detailsList2.size() - 1).startTime) - Long.parseLong(detailsList2.get(detailsList2.size() - 2).startTime)) / 60 / 1000;
			} else if (detailsList2.get(detailsList2.size() - 2).status.equals("2")) {//醒来
				// Each awake span adds one waking, but when the two entries before the newest are
				// both awake the count drops by two, floored at zero. For example, statuses 16, 1,
				// 2, 2, 1 reach 1 at the fourth entry and 1 + 1 − 2 = 0 at the fifth.
				AwakeCount+=1;
				if(detailsList2.size()>3&&detailsList2.get(detailsList2.size() - 3).status.equals("2")&&detailsList2.get(detailsList2.size() - 2).status.equals("2")){
					AwakeCount-=2;
					if(AwakeCount<0){
						AwakeCount=0;
					}
				}
				AwakeDuration += (Long.parseLong(detailsList2.get(detailsList2.size() - 1).startTime) - Long.parseLong(detailsList2.get(detailsList2.size() - 2).startTime)) / 60 / 1000;
				// Awake minutes are capped at 65,535, the largest unsigned 16-bit value.
				if(AwakeDuration>65535){
					AwakeDuration=65535;
				}
			} else if (detailsList2.get(detailsList2.size() - 2).status.equals("3")) {//入睡
				SleepDuration += (Long.parseLong(detailsList2.get(detailsList2.size() - 1).startTime) - Long.parseLong(detailsList2.get(detailsList2.size() - 2).startTime)) / 60 / 1000;
			} else if (detailsList2.get(detailsList2.size() - 2).status.equals("16")) {//开始

			} else if (detailsList2.get(detailsList2.size() - 2).status.equals("17")) {//结束

			}
			// An end entry, from type 4 or 17, closes the session: the totals are copied in, the
			// accumulators reset, and the session with its entries is added to sleepList, so the
			// later summary packet finds an empty list and adds nothing.
			if (detailsList2.get(detailsList2.size() - 1).status.equals("17")) {
				sleep.setSleepDuration(SleepDuration+"");
				sleep.setAwakeDuration(AwakeDuration+"");
				sleep.setLightDuration(LightDuration+"");
				sleep.setDeepDuration(DeepDuration+"");
				sleep.setAwakeCount(AwakeCount+"");
				Logger.msg(TAG, " sleepDuration : "+SleepDuration+ "    awakeDuration: "+ AwakeDuration
								   +"  lightDuration: "+LightDuration+" awakeCount: "+AwakeCount);

				SleepDuration=0;
				AwakeDuration=0;
				LightDuration=0;
				DeepDuration=0;
				AwakeCount=0;
				sleep.setDetails(detailsList);
				sleepList.add(sleep);
				this.sleep = new TotalSleep();
				detailsList = new ArrayList<TotalSleep.Details>();
			}
		}
	}

	private double getDistance(int step){
		double distance=0;
		try {
			double sex=0;
			if(L30BandApplication.getInstance().user.getGendar().equals("0")){
				sex=0.415;
			}else{
				sex=0.413;
			}
			double stride=Integer.parseInt(L30BandApplication.getInstance().user.getHeight())/100.0*sex;
			distance=step*1.0*stride;
		} catch (Exception e) {
			distance=0;
		}
		return  distance;
	}
	
	
	private void settext(String str) {

	}
	/**
	 * Counts records and summaries in the branches that report progress against Max; reset to 0 in
	 * showAsDropDown.
	 */
	private int progress = 0;
	/**
	 * Denominator for progress. The classic path sets it to the sum of the step and sleep counts;
	 * otherwise it stays 1000.
	 */
	private int Max = 1000;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				sync_pro.setProgress(progress);
				int percent = (int) (progress * 1.0 / (Max * 1.0) * 100);
				syn_progress_text.setText((percent > 100 ? 100 : percent)+"%");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Classic-path counterpart to parseData. Each BLUETOOTH_DATA reply is read according to
	 * WRITE_TYPE, and most handled replies stop the current SendThread and start a new one that
	 * sends the next command. Connect and disconnect broadcasts start the thread or end the sync.
	 */
	private class BlueBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {// 连接成功
				// A connect starts the thread only while MyPushMsgService.sendOrderIndex is below
				// -1.
				if (MyPushMsgService.sendOrderIndex < -1) {
					String address = intent.getExtras().getString("address");
					Log.e("", "连接成功===" + address);
					mThread = new SendThread();
					mThread.start();
				}
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {// 数据
				try {
					byte values[] = intent.getExtras().getByteArray("data");
					// Reply to wirteType: a 0x0B in byte 3 shows a toast, and in either case a new
					// thread carries on from the current step.
					if (WRITE_TYPE == DEVICE_TYPE) {
						System.out.println("产品类型="
								+ MathUtils.bytesToHexString(values));
						if(values[3] == 0x0B){
							ToastUtils.showTextToast(mContext, "产品为L30");
						}
						if (mThread != null) {
							mThread.isTimeOut = true;
						}
						mThread = new SendThread();
						mThread.start();
					} else if (WRITE_TYPE == GET_DATA_TOTAL) {
						// Same daily-totals layout and percentage as the BLE path.
						System.out.println("获取当天运动数据总汇="
								+ MathUtils.bytesToHexString(values));
						byte power[] = new byte[4];
						power[0] = values[6];
						power[1] = values[5];
						power[2] = values[4];
						power[3] = values[3];
						long energy = MathUtils.byte4ToInt(power);

						byte cal[] = new byte[4];
						cal[0] = values[10];
						cal[1] = values[9];
						cal[2] = values[8];
						cal[3] = values[7];
						long calories = MathUtils.byte4ToInt(cal);
						byte step[] = new byte[4];
						step[0] = values[14];
						step[1] = values[13];
						step[2] = values[12];
						step[3] = values[11];
						long steps = MathUtils.byte4ToInt(step);
						byte tager[] = new byte[4];
						tager[0] = values[18];
						tager[1] = values[17];
						tager[2] = values[16];
						tager[3] = values[15];
						long tag = MathUtils.byte4ToInt(tager);
						try {
							int targetStep = Integer.parseInt(Target
									.Instance().getStep_target());
							System.out.println("能量环值:"+energy+" 卡路里:"+calories+" 步数:"+steps+" 目标环值:"+tag);
							settext((int) (steps * 1.0 / ( targetStep * 1.0) * 100)  + "");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A new thread sends the step count request at once instead of waiting for
						// the old thread's next pass.
						if (mThread != null) {
							mThread.isTimeOut = true;
						}
						mThread = new SendThread();
						mThread.start();
					} else if (WRITE_TYPE == GET_STEPS_DATA) {
						// The step count goes to the outer field; the sleep count reply later
						// hands it to the thread that chooses what to fetch next.
						System.out.println("获取运动个数总数命令="
								+ MathUtils.bytesToHexString(values));
						byte b[] = new byte[] { values[6], values[5],
								values[4], values[3] };
						int totalStep = MathUtils.byteToInt(b);
						Log.e("", "运动个数总数=====" + totalStep + "    " + values[3]);
						SyncPopWindow.this.totalStep = totalStep;
						if (mThread != null) {
							mThread.isTimeOut = true;
						}
						mThread = new SendThread();
						mThread.start();

					} else if (WRITE_TYPE == GET_STEP_DETAILS) {
						String str = MathUtils.bytesToHexString(values);
						System.out.println("获取运动详情===" + str);
						String s = str.split(" ")[3];
						// A step record: the thread is stopped so no further command cuts into the
						// stream, and WRITE_TYPE stays GET_STEP_DETAILS.
						if (values[2] == 0x05) {
							WRITE_TYPE = GET_STEP_DETAILS;
							if (mThread != null)
								mThread.isTimeOut = true;

							String str1 = s.substring(1);
							byte time[] = new byte[4];
							time[0] = values[7];
							time[1] = values[6];
							time[2] = values[5];
							time[3] = values[4];
							// Here mills is in seconds, shifted by 28,800 s, and the record is
							// stored as a one-second span from mills to mills + 1, unlike the
							// ten-minute spans of the BLE path.
							long mills = MathUtils.byte4ToInt(time)
									+ 28800;
							Calendar c = Calendar.getInstance();
							long time1 = mills * 1000;
							c.setTimeInMillis(time1);
							DateFormat fromat = new SimpleDateFormat(
									"yyyyMMdd HH:mm:ss");
							DateFormat format2 = new SimpleDateFormat("HHmmss");
							String date = fromat.format(c.getTime());
							String time2 = format2.format(c.getTime());
							byte step[] = new byte[4];
							step[0] = values[11];
							step[1] = values[10];
							step[2] = values[9];
							step[3] = values[8];
							long steps = MathUtils.byte4ToInt(step);

							byte power[] = new byte[4];
							power[0] = values[15];
							power[1] = values[14];
							power[2] = values[13];
							power[3] = values[12];
							long powers = MathUtils.byte4ToInt(power);
							byte cal[] = new byte[4];
							cal[0] = values[19];
							cal[1] = values[18];
							cal[2] = values[17];
							cal[3] = values[16];
							long calories = MathUtils.byte4ToInt(cal);
							// Progress counts against Max, the combined step and sleep count: 5 of
							// 20 gives 25%.
							progress++;
							sync_pro.setProgress(progress);
							int percent = (int) (progress * 1.0 / (Max * 1.0) * 100);
							syn_progress_text.setText((percent > 100 ? 100 : percent)+"%");
							double height = 0.0;
							try {
								 if (L30BandApplication.getInstance().user.getHeight_unit().equals("0")) {
									 height = Integer.parseInt(L30BandApplication.getInstance().user.getHeight()) * 1.0 / 100.0;
								 } else if (L30BandApplication.getInstance().user.getHeight_unit().equals("1")) {
									 height = MathUtils.inToCm(Integer.parseInt(L30BandApplication.getInstance().user.getHeight())) * 1.0 / 100.0;
								 }
							  } catch (Exception e) {
								 e.printStackTrace();
							   }
							int distance =(int) MathUtils.distance(height, (int) steps,L30BandApplication.getInstance().user.getGendar());

							MovementDetails md = new MovementDetails();
							md.setStartTime(mills + "");
							md.setEndTime((1 + mills) + "");
							md.setSteps(steps + "");
							md.setCal(calories + "");
							md.setDist(distance + "");
							mList.add(md);
							System.out.println("日期:" + date + " 时间:" + time2
									+ "  步数:" + steps + "  能量环:" + powers
									+ "  卡路里:" + calories + "  距离:" + distance
									+ "  starttime:" + mills + "  endtime:"
									+ (1 + mills));
						} else {
							// End of the step list, so the sleep phase follows. totalStep 0 on the
							// new thread makes its GET_SLEEP_DATA pass request sleep details if
							// there are any, or set the time otherwise.
							Log.e("",
									"----------------------------------------------------------------");
							WRITE_TYPE = GET_SLEEP_DATA;
							if (mThread != null)
								mThread.isTimeOut = true;
							mThread = new SendThread();
							mThread.totalSleep = SyncPopWindow.this.totalSleep;
							mThread.totalStep = 0;
							mThread.start();
						}
					} else if (WRITE_TYPE == GET_SLEEP_DATA) {
						System.out.println("获取睡眠个数总数="
								+ MathUtils.bytesToHexString(values));
						byte b[] = new byte[] { values[6], values[5],
								values[4], values[3] };
						long totalSleep = MathUtils.byte4ToInt(b);
						// The sleep count is stored, then a thread holding both counts chooses the
						// next request, and the bar's maximum becomes the total record count: 12
						// step and 8 sleep records give Max 20.
						SyncPopWindow.this.totalSleep = (int) totalSleep;
						if (mThread != null)
							mThread.isTimeOut = true;
						mThread = new SendThread();
						mThread.totalStep = SyncPopWindow.this.totalStep;
						mThread.totalSleep = SyncPopWindow.this.totalSleep;
						mThread.start();

						Max = SyncPopWindow.this.totalSleep + SyncPopWindow.this.totalStep;
						sync_pro.setMax(Max);

					} else if (WRITE_TYPE == GET_SLEEP_DETAILS) {
						System.out.println("睡眠数据详情="
								+ MathUtils.bytesToHexString(values));
						// Any detail reply stops the current thread so it does not send the time
						// command while entries arrive; this assumes a thread exists.
						mThread.isTimeOut = true;
						if (values[2] == 0x13) {
							TotalSleep.Details d = new TotalSleep.Details();
							long type = values[3];
							byte time[] = new byte[4];
							time[0] = values[7];
							time[1] = values[6];
							time[2] = values[5];
							time[3] = values[4];
							// Same entry layout and type handling as in parseData, with times in
							// shifted seconds.
							long mills = MathUtils.byte4ToInt(time)+ 28800;

							System.out.println("睡眠类型:"+ type + "   时间" + mills);
							if (type == 0) {
								d.status = "0";// 深睡
							} else if (type == 1) {
								d.status = "1";// 浅睡
							} else if (type == 2) {
								d.status = "2";// 醒来
							} else if (type == 3) {
								if (sleep.getStartTime() == null)
									sleep.setStartTime(mills + "000");
								d.status = 3 + "";// 入睡
							} else if (type == 4) {
								sleep.setEndTime(mills + "000");
								d.status = 17 + "";// 结束
								endSleeptime = mills;
								long totalSleep = (endSleeptime - startSleeptime) / 60;
								sleep.setTotalDuration(totalSleep + "");
							} else if (type == 16) {
								sleep.setStartTime(mills + "000");
								d.status = 16 + "";// 开始
								startSleeptime = mills;
							} else if (type == 17) {
								sleep.setEndTime(mills + "000");
								d.status = 17 + "";// 结束
								endSleeptime = mills;
								long totalSleep = (endSleeptime - startSleeptime) / 60;
								sleep.setTotalDuration(totalSleep + "");
							}

							d.startTime = mills + "000";
							detailsList.add(d);

							if (detailsList.size() > 1) {
								getSleepStatus(sleep, d, detailsList);
							}
							progress++;
							sync_pro.setProgress(progress);
							int percent = (int) (progress * 1.0 / (Max * 1.0) * 100);
							syn_progress_text.setText((percent > 100 ? 100 : percent)+"%");
						} else if (values[2] == 0x14) {
							// The summary's own fields are decoded for the log, but the session
							// keeps the durations built up from the entries; only byte 3 is used,
							// as the quality.
							int awake = values[3] & 0xff;
							long gotosleeptime = MathUtils.byte2ToInt(new byte[] { values[5], values[4] });// 入睡时间
							long Wakingtime = MathUtils.byte2ToInt(new byte[] { values[7], values[6] });// 清醒时间
							long Shallowtime = MathUtils.byte2ToInt(new byte[] { values[9], values[8] });// 浅睡时间
							long deeptime = MathUtils.byte2ToInt(new byte[] { values[11], values[10] });// 深睡时间
							long uptime = MathUtils.byte2ToInt(new byte[] { values[13], values[12] });// 唤醒次数
							long totalDuration = MathUtils.byte2ToInt(new byte[] { values[15], values[14] });// 总时间

							sleep.setSleepDuration(SleepDuration + "");
							sleep.setAwakeDuration(AwakeDuration + "");
							sleep.setLightDuration(LightDuration + "");
							sleep.setDeepDuration(DeepDuration + "");
							sleep.setAwakeCount(AwakeCount + "");
							sleep.setQuality(awake + "");
							System.out.println("睡眠质量:"+awake+" 入睡时间:"+SleepDuration+" 清醒时间:"+AwakeDuration
										+" 浅睡时间:"+LightDuration+" 深睡时间:"+DeepDuration+" 唤醒次数:"
											+AwakeCount+"  总时间:"+sleep.getTotalDuration());
							SleepDuration = 0;
							AwakeDuration = 0;
							LightDuration = 0;
							DeepDuration = 0;
							AwakeCount = 0;

							System.out.println("睡眠质量:"+awake+" 入睡时间:"+gotosleeptime+ " 清醒时间:"+Wakingtime+" 浅睡时间:"
									+Shallowtime+" 深睡时间:"+deeptime+" 唤醒次数:"+uptime+"  总时间:"+totalDuration);
							sleep.setDetails(detailsList);
							if (!detailsList.isEmpty()) { // else its end mark has stored the session already
								sleepList.add(sleep);
							}
							sleep = new TotalSleep();
							detailsList = new ArrayList<TotalSleep.Details>();

							progress++;
							sync_pro.setProgress(progress);
							int percent = (int) (progress * 1.0 / (Max * 1.0) * 100);
							syn_progress_text.setText((percent > 100 ? 100 : percent)+"%");
						} else {
							// End of the sleep list. WRITE_TYPE is still GET_SLEEP_DETAILS, so the
							// new thread's first pass sets the time.
							if (mThread != null)
								mThread.isTimeOut = true;
							mThread = new SendThread();
							mThread.start();
						}
					} else if (WRITE_TYPE == SEND_TIME) {
						// Once the time is set, the new thread requests the battery level.
						System.out.println("设置时间="
								+ MathUtils.bytesToHexString(values));
						if (mThread != null) {
							mThread.isTimeOut = true;
						}
						mThread = new SendThread();
						mThread.start();
					} else if (WRITE_TYPE == GET_BATTERY) {
						System.out.println("获取电池电量="+ MathUtils.bytesToHexString(values));
						// The battery reply ends the classic sync: -1 halts the chain, and dismiss
						// stores the collected data.
						battery = values[3] & 0xff;
						battery = values[3];
						if (mThread != null)
							mThread.isTimeOut = true;
						WRITE_TYPE = -1;
						dismiss();
					} else if (values[3] == 0x57 && values[4] == 0) {

					} else if (values[3] == -79 && values[4] == 0) {

					} else if (values[3] == 0x56) {
						dismiss();
					} else if (values[2] == 9 ) {
						dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DISCONECT)) {// 断开连接
				// A disconnect ends the sync; on this path dismiss still stores what has been
				// collected.
				String address = intent.getExtras().getString("address");
				Log.e("", "断开连接===" + address);
				ToastUtils.showTextToast(mContext, "设备未连接,请先连接!");
				dismiss();
			}  else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_ERROW)) {
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_STARTCONNECT)) {
				String address = intent.getExtras().getString("address");
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_ERROW)|| intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_OK)) {
			} else if (intent.getAction().equals("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED")) {
				Log.e("", "------------------蓝牙断开---------------------------------------");
			} else if (intent.getAction().equals("android.bluetooth.device.action.ACL_CONNECTED")) {
				Log.e("", "11111111111111111111111111111111111");
			} else if (intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
				Log.e("", "2222222222222222222222222222222222222");
			} else if (intent.getAction().equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
				Log.e("", "333333333333333333333333333333333333");
			}
		}
	}

	/**
	 * Registers the receiver for the transport chosen at construction; showAsDropDown calls it
	 * once per show, and dismiss unregisters the same receiver.
	 */
	private void initBroadcastReceiver() {
		Log.w(TAG, "------------注册广播-----------");

		if (isBlue4) {
			bindLeService();
		} else {
			// A new receiver is created on each show, and dismiss unregisters the one referenced
			// here.
			blueBR = new BlueBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothUtils.BLUETOOTH_CONNECT);
			filter.addAction(BluetoothUtils.BLUETOOTH_DATA);
			filter.addAction(BluetoothUtils.BLUETOOTH_DISCONECT);
			filter.addAction(BluetoothUtils.BLUETOOTH_ERROW);
			filter.addAction(BluetoothUtils.BLUETOOTH_STARTCONNECT);
			filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_ERROW);
			filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_OK);
			mContext.registerReceiver(blueBR, filter);
		}
	}
}
