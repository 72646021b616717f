/*
 * Shows one week of sleep totals as a bar chart and lets the user step back and forth through
 * weeks. The first view creation builds week labels, anchors the calendar on the current week and
 * requests 42 days of sleep totals ending today. The exchange framework then calls onParseDataRun
 * with the raw response and onAfterUIRun with the parsed result, which builds recordlist and draws
 * the entry at sleepDataIndex. Before/After move dayPostion and sleepDataIndex together; when the
 * index leaves recordlist a new 42-day request is made around the selected week. A horizontal drag
 * over the chart shows the value of the bar under the finger.
 */
package com.elvomex.l30band.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.exchange.ExchangeBean;
import com.teltetra.common.utils.FileUtils;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.common.utils.WindowUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.home.activity.utils.RecordUtils;
import com.elvomex.l30band.home.activity.view.StatisticalView;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.model.TotalSleep;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.ScreenShot2;
import com.elvomex.l30band.utils.WeekUtile;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class RecordSleepWeekActivity extends BaseFragment {
	private final static String TAG = RecordSleepWeekActivity.class.getSimpleName();
	private View view;
	private FragmentManager fm;
	private RelativeLayout viewRl;
	private StatisticalView sv;
	private TextView tv_day, tv_week, tv_months, title_syn, day, mouth,
			sleep_hour;
	private DateFormat format;
	private Button Before_btn, After_btn, record_switch_btn;
	private ArrayList<String> weekList;
	private Calendar calendar, todayCalendar;

	private boolean isTouch;
	private float x, y;
	private int view_width, view_height;
	/**
	 * Window direction of the last request, also passed to RecordUtils.getWeekSleepData: 1 means
	 * the 42 days ending on calendar, 2 means the 42 days starting on it.
	 */
	private int upType;
	/**
	 * Moves opposite to dayPostion; when it drops below 0 or passes the end of recordlist, setDate
	 * fetches a new window instead of reading the list.
	 */
	private int sleepDataIndex;// 数据索引
	private ArrayList<RecordUtils> recordlist;
	private ArrayList<Integer> data;
	private ArrayList<Integer> dataColor;
	/**
	 * 0 at start, 1 once a drag moved more than 30 px sideways, 2 once it moved more than 10 px
	 * vertically, -1 after the finger lifts; only 1 updates the chart text.
	 */
	private int TOUCH_TYPE;
	private String str;
	/**
	 * Weeks back from the current week; 0 is the current week and negative values are refused by
	 * getDate.
	 */
	private int dayPostion;
	private FragmentTransaction ft;
	private boolean isReplace = false;
	private DateFormat format2;
	private int nowTime;

	public RecordSleepWeekActivity() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		// Hands this fragment's manager to the first entry of MainActivity.fragmentStackArray, so
		// it must run before that entry needs a manager.
		MainActivity.fragmentStackArray.get(0).setFragmentManager(fm);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and cached; on later calls it is only detached from its old
		// parent so it can be attached again, which keeps the chart and paging state.
		if (view == null) {
			view = inflater.inflate(R.layout.record_sleep_week_layout, null);
			// An empty listener makes the root clickable so taps on its bare areas are consumed
			// here.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

				}
			});
			// The caller's calendar is cloned and only passed on when switching to the day or
			// month view.
			todayCalendar = (Calendar) ((Calendar) getArguments().getSerializable(
					"time")).clone();
			calendar = Calendar.getInstance();
			format = new SimpleDateFormat("EE, MMM dd");
			format2 = new SimpleDateFormat("yyyyMMdd");
			nowTime = Integer.parseInt(format2.format(calendar.getTime()));
			getWeekDate();
			init(view);
			day.setText(getResourcesString(R.string.Week));
			setTitleData(0);
			upType = 1;
			// Start on entry 6 of a backward window (upType 1) ending today.
			sleepDataIndex = 6;
			upDownSleepData(calendar, "1", 1);
			sleep_hour.setText(Target.Instance().getSleep_target() + " h");
		} else {
			ViewGroup viewgroup = (ViewGroup) view.getParent();
			if (viewgroup != null) {
				viewgroup.removeView(view);
			}
		}
		return view;
	}

	private void init(View v) {
		sleep_hour = (TextView) v.findViewById(R.id.sleep_hour);
		record_switch_btn = (Button) v.findViewById(R.id.record_switch_btn);
		record_switch_btn.setBackgroundResource(R.drawable.arrow_blue_updown);
		record_switch_btn.setOnClickListener(new mOnClickListener());

		v.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		v.findViewById(R.id.rl_reload).setOnClickListener(new mOnClickListener());
		v.findViewById(R.id.rl_reload).setVisibility(View.GONE);

		title_syn = (TextView) v.findViewById(R.id.title_syn);
		title_syn.setBackgroundResource(R.drawable.ico_share);

		day = (TextView) v.findViewById(R.id.day);
		mouth = (TextView) v.findViewById(R.id.mouth);
		day.setOnClickListener(new mOnClickListener());
		mouth.setOnClickListener(new mOnClickListener());
		Before_btn = (Button) v.findViewById(R.id.Before_btn);
		After_btn = (Button) v.findViewById(R.id.After_btn);

		Before_btn.setOnClickListener(new mOnClickListener());
		After_btn.setOnClickListener(new mOnClickListener());

		viewRl = (RelativeLayout) v.findViewById(R.id.viewRl);

		tv_day = (TextView) v.findViewById(R.id.tv_day);
		tv_week = (TextView) v.findViewById(R.id.tv_week);
		tv_months = (TextView) v.findViewById(R.id.tv_months);

		tv_day.setBackgroundResource(R.drawable.top_day_off);
		tv_week.setBackgroundResource(R.drawable.top_week_on);
		tv_months.setBackgroundResource(R.drawable.top_months_off);

		v.findViewById(R.id.tv_day).setOnClickListener(new mOnClickListener());
		v.findViewById(R.id.tv_week).setOnClickListener(new mOnClickListener());
		v.findViewById(R.id.tv_months).setOnClickListener(
				new mOnClickListener());

		// viewRl has no size until laid out; this records width and height once, then removes
		// itself. initData sizes the chart from these values, so a chart built before layout would
		// get zero sizes.
		ViewTreeObserver vto = viewRl.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (view_width == 0) {
					viewRl.getViewTreeObserver().removeGlobalOnLayoutListener(
							this);
					view_width = viewRl.getWidth();
					view_height = viewRl.getHeight();
				}
			}
		});

	}

	/**
	 * 初始化数据
	 */

	private void initData(ArrayList<Integer> list) {
		data = list;
		dataColor = RecordUtils.getDataColor(data);
		viewRl.removeAllViews();
		if (sv == null) {
			sv = new StatisticalView(getActivity(), view_width, view_height);
			sv.setOnTouchListener(new mOnTouchListener());
		}
		int space = WindowUtils.dip2px(getActivity(), 20.0F);
		// Bar width shares the row equally after one gap per bar, e.g. width 700, seven values and
		// a 40 px gap: (700 - 280) / 7 = 60.
		int width = (view_width - data.size() * space) / data.size();

		// Falls back to 0 when the sleep target is empty or not an integer; "8" gives 8.
		int target = 0;
		if (!TextUtils.isEmpty(Target.Instance().getSleep_target())) {
			try {

				target = Integer.parseInt(Target.Instance().getSleep_target());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		Logger.msg(TAG,  "  target : " + target +"   " + Target.Instance().getSleep_target());
		sv.setTYPE(4);
		sv.initView(data, null, width, (int) (view_height * 0.8), target);
		sv.setOneColor(false);
		sv.setRect_color(dataColor);
		sv.setSpace(space);
		sv.setDATE_TYEP(1);
		sv.setStartSite(WindowUtils.dip2px(getActivity(), 15.0F));
		viewRl.addView(sv);
		sv.postInvalidate();

		// Values are minutes, so 450 gives the label "7 h 30".
		int h = data.get(0) / 60;
		int min = data.get(0) % 60;
		str = h + " h " + min;
		sv.setText(str);
		sv.postInvalidate();
	}

	private void getDate(int postion) {
		Log.e("", "week==============" + postion);
		// Going newer than the current week resets to week 0, index 6 and shows a toast without a
		// new request.
		if (postion < 0) {
			dayPostion = 0;
			sleepDataIndex = 6;
			ToastUtils.showTextToast(getActivity(),
					getResources().getString(R.string.no_more_data));
		} else {
			setDate(postion);
		}
	}

	/**
	 * Updates the title and moves calendar to the selected week first, so a reload triggered here
	 * is anchored on that week: backward from it below index 0, forward from it past the end.
	 */
	private void setDate(int postion) {
		setTitleData(postion);
		if (sleepDataIndex < 0) {
			sleepDataIndex = 6;
			upType = 1;
			upDownSleepData(calendar, "1", 1);
		} else if (sleepDataIndex > recordlist.size() - 1) {
			sleepDataIndex = 0;
			upType = 2;
			upDownSleepData(calendar, "1", 2);
		} else {
			initData(recordlist.get(sleepDataIndex).getSleepList());
		}
		
	}

	/**
	 * Keeps calendar's day of week but sets its week to the current week minus postion, e.g.
	 * postion 2 means two weeks ago; the label is "dd MMM-dd MMM".
	 */
	private void setTitleData(int postion) {
		DateFormat d = new SimpleDateFormat("dd MMM");
		Calendar cc = Calendar.getInstance();
		// Static flag read by WeekUtile; it must be set before the first/last day calls below.
		WeekUtile.isMondayFirst = true;
		calendar.set(Calendar.WEEK_OF_YEAR,
				cc.get(Calendar.WEEK_OF_YEAR) - postion);
		String starttime = d.format(WeekUtile.getFirstDayOfWeek(calendar
				.getTime()));
		String endtime = d.format(WeekUtile.getLastDayOfWeek(calendar.getTime()));
		weekList.add(starttime + "-" + endtime);
		mouth.setText(starttime + "-" + endtime);
	}

	/**
	 * Builds 52 labels where index i is the week i weeks before the current one; the labels are
	 * written to the log.
	 */
	private void getWeekDate() {
		weekList = new ArrayList<String>();
		Calendar c = Calendar.getInstance();
		DateFormat d = new SimpleDateFormat("dd MMM");
		Calendar cc = Calendar.getInstance();
		WeekUtile.isMondayFirst = true;
		for (int i = 0; i < 52; i++) {
			c.set(Calendar.WEEK_OF_YEAR, cc.get(Calendar.WEEK_OF_YEAR) - i);
			String starttime = d.format(WeekUtile.getFirstDayOfWeek(c
					.getTime()));
			String endtime = d.format(WeekUtile.getLastDayOfWeek(c.getTime()));
			weekList.add(starttime + "-" + endtime);
		}

		for (String str : weekList) {
			Logger.msg(4, TAG,  "   time : " + str);
		}
	}

	/**
	 * 请求前后42天的睡眠数据
	 */
	private void upDownSleepData(Calendar c, String type, int gettype) {
		ExchangeBean register_bean = new ExchangeBean();
		Calendar calendar = (Calendar) c.clone();
		String starttime;
		String endtime;
		// The zone's raw offset, without daylight saving, is added to both times, e.g. a UTC+8
		// zone adds 28,800,000 ms.
		int offset = TimeZone.getDefault().getRawOffset();
		if (gettype == 1) {
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			endtime = calendar.getTimeInMillis() + offset + "";

			System.out.println("endtime==" + format.format(calendar.getTime()));

			calendar.add(Calendar.DATE, -42);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);

			starttime = calendar.getTimeInMillis() + offset + "";

			System.out.println("starttime=="
					+ format.format(calendar.getTime()));
		} else {
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);

			starttime = calendar.getTimeInMillis() + offset + "";

			System.out.println("starttime=="
					+ format.format(calendar.getTime()));

			calendar.add(Calendar.DATE, 42);
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);

			endtime = calendar.getTimeInMillis() + offset + "";
			System.out.println("endtime==" + format.format(calendar.getTime()));

		}
		Log.e("", "------------------------下载睡眠数据-----------------");
		String watchType = "L30";
		String postContent = "personId=" + L30BandApplication.getInstance().user.getUserId()
				+ "&deviceType=" + watchType + "&startDate=" + starttime
				+ "&endDate=" + endtime + "&qryType=" + type + "&access_token=" +L30BandApplication.getInstance().user.getAccess_token();
		String url = "http://api.example/appscomm/api/sleep/total?" + postContent;
		
		// the access token is left out of the log
		Logger.msg(TAG, "获取周睡眠数据 ————————————————： "
				+ url.substring(0, url.indexOf("&access_token=")));
		register_bean.setUrl(url);
		register_bean.setPostContent("");
		exchangeBase.setRequestType("1");
		exchangeBase.start(this, register_bean);
		// The progress dialog stays up until onAfterUIRun dismisses it.
		showDialog();
	}

	@Override
	public void onParseDataRun(final ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("返回数据:" + result.getCallBackContent());
		// A null body is left unparsed; onAfterUIRun then reports the server as busy.
		if (result.getCallBackContent() != null) {
			MoreJsonPase.upDownSleepData(result);
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		if (result.getCallBackContent() == null) {
			dismissDialog();
			ToastUtils.showTextToast(getActivity(),
					getResources().getString(R.string.ServerBusy));
		} else {
			// The parsed result holds a map whose "result" is "0" on success, followed by the
			// TotalSleep list.
			Object[] data = (Object[]) (Object[]) result.getParseBeanClass();
			if (((String) ((HashMap) data[0]).get("result")).equals("0")) {
				ArrayList<TotalSleep> mlist = (ArrayList<TotalSleep>) data[1];
			
				// recordlist is rebuilt from the selected week and direction; sleepDataIndex, set
				// to 6 or 0 before the request, picks the entry drawn.
				recordlist = RecordUtils.getWeekSleepData(calendar, mlist, upType);
				initData(recordlist.get(sleepDataIndex).getSleepList());
			} else {
				ToastUtils.showTextToast(getActivity(),
						getResourcesString(R.string.ServerBusy));
			}
			dismissDialog();
		}
	}

	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;

			case R.id.rl_reload:
				showDialog();
				// Takes a screenshot in the background, named by a yyyyMMddHHmmss timestamp, then
				// opens ShareActivity with its path only if the dialog is still showing.
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						Calendar c = Calendar.getInstance();
						DateFormat d = new SimpleDateFormat("yyyyMMddHHmmss");
						String time = d.format(c.getTime());
						ScreenShot2.shoot(getActivity(),
								new File(FileUtils.getSDPATH() + "/ZeWatch2/"
										+ time + ".png"));
						return time;
					}

					@Override
					protected void onPostExecute(String result) {
						if (isDialogShow()) {
							dismissDialog();
							Bundle b = new Bundle();
							b.putString("path", FileUtils.getSDPATH()
									+ "/ZeWatch2/" + result + ".png");
							MainActivity.toNextFragment(new ShareActivity(),
									R.id.content_framelayout, b);
						}
					}
				}.execute();
				break;

			// Before moves one week older, After one week newer; both adjust position and index in
			// opposite directions.
			case R.id.Before_btn:
				dayPostion++;
				sleepDataIndex--;
				getDate(dayPostion);
				break;
			case R.id.After_btn:
				dayPostion--;
				sleepDataIndex++;
				getDate(dayPostion);
				break;
			// The month and day views replace this one: pop first, then push with the original
			// calendar.
			case R.id.tv_months:
				Bundle bundle = new Bundle();
				bundle.putSerializable("time",
						todayCalendar);
				MainActivity.popBackStack();
				MainActivity.toNextFragment(new RecordSleepMonthActivity(), R.id.content_framelayout,
						bundle);
				break;

			case R.id.tv_day:
				Bundle bundle1 = new Bundle();
				bundle1.putSerializable("time",
						todayCalendar);
				MainActivity.popBackStack();
				MainActivity.toNextFragment(new RecordSleepActivity(), R.id.content_framelayout,
						bundle1);
				break;
			default:
				break;

			}
		}

	}
	private class mOnTouchListener implements View.OnTouchListener {

		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A down event records the start point; the first move past the thresholds fixes the
			// drag direction until the finger lifts.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isTouch = true;
				y = event.getY();
				x = event.getX();
				isReplace = true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (isTouch) {
					if (Math.abs(x - event.getX()) > 30) {
						TOUCH_TYPE = 1;// 左右
						isTouch = false;
					} else if (Math.abs(y - event.getY()) > 10) {
						TOUCH_TYPE = 2; // 上下
						isTouch = false;
					}
				}
				if (TOUCH_TYPE == 1) {
					// Bar index from the x offset past the start site, e.g. start 30, bar 60, gap
					// 40: x 140 gives 110, i = 1, and 100 < 110 < 120 lies on bar 1; in a gap the
					// text is "0 h".
					float X = event.getX() - sv.getStartSite();
					int i = (int) (X / (sv.getRect_width() + sv.getSpace()));
					if (X > (sv.getRect_width() + sv.getSpace()) * i
							&& X < (i + 1) * (sv.getRect_width() + sv.getSpace())
									- sv.getSpace()) {
						// Past the last bar str keeps its previous text.
						if (i < data.size()) {
							int h = data.get(i) / 60;
							int min = data.get(i) % 60;
							if (min == 0) {
								str = h + " h ";
							} else {
								str = h + " h " + min;
							}
						}
					} else {
						str = "0 h";
					}
					sv.setX(event.getX());
					sv.setText(str);
					sv.postInvalidate();
				} else if (TOUCH_TYPE == 2) {
					isReplace = false;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP){
				isTouch = true;
				TOUCH_TYPE = -1;
			}
			// Consuming every event keeps the move stream coming to this listener.
			return true;
		}
	}
	
}
