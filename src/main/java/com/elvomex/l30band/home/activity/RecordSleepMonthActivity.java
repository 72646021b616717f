/*
 * Shows a month of sleep totals as a bar chart, one bar per day, and lets the user step back month
 * by month. onCreateView asks the server once for a seven-month window ending with the current
 * month. onAfterUIRun turns the reply into recordlist, and initData(recordlist, 0) draws the entry
 * whose month matches the calendar field. The Before and After buttons move calendar one month at
 * a time while sleepDataIndex tracks the slot inside the cached window, 0 oldest to 6 newest. When
 * that index leaves the window, upDownSleepData fetches a new one. The touch listener reads the
 * bar under the finger and shows its value over the chart.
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
import com.elvomex.l30band.utils.ScreenShot2;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 记录睡眠月界面
 */
public class RecordSleepMonthActivity extends BaseFragment {
	private View view;
	private TextView day,mouth,sleep_hour;
	private FragmentTransaction ft;
	private FragmentManager fm;
	private Button record_switch_btn;
	private StatisticalView sv;
	private Button Before_btn,After_btn;
	/**
	 * Minutes of sleep per day for the month now drawn; the touch listener reads bars from it by
	 * index.
	 */
	private ArrayList<Integer> data;
	/**
	 * sleepDataIndex is the month's slot in the cached seven-month window. upType records which
	 * way the last window was fetched (1 = ending at the month, 0 = starting at it) and is passed
	 * to RecordUtils.getMonthSleepData.
	 */
	private int sleepDataIndex,upType;
	/**
	 * Today as a yyyyMMdd integer, so comparing integers orders the same as comparing dates;
	 * getDate uses it to block months in the future.
	 */
	private int nowTime;
	private ArrayList<Integer> colorList;
	private TextView title_syn;
	private RelativeLayout viewRl;
	private ArrayList<RecordUtils> recordlist;
	private DateFormat format,format2;
	private Calendar calendar;
	/**
	 * Chart area size in pixels, filled once by the layout listener in init; initData sizes the
	 * bars from it.
	 */
	private int view_height;
	private int view_width;
	private boolean isTouch;
	private float x,y;
	/**
	 * 1 while a horizontal drag is tracked, 2 for a vertical one, -1 after the finger lifts.
	 */
	private int TOUCH_TYPE;
	/**
	 * Label drawn over the chart, such as "7 h 30 " for 450 minutes or "8 h " for 480.
	 */
	private String str;
	private boolean isReplace = false;
	private Calendar todayCalendar;
	private TextView tv_day,tv_week,tv_months;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		// Hands this fragment's manager to the first entry of MainActivity's fragment stack array.
		MainActivity.fragmentStackArray.get(0).setFragmentManager(fm); // 设置当前activity所管理的fragment的管理器
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The view is inflated and set up only once; later calls reuse it and keep the fetched
		// data.
		if (view == null) {
			view = inflater.inflate(R.layout.record_sleep_week_layout,null);
			// The empty listener makes the root clickable, so taps on blank areas are used up here
			// and not passed to views behind it.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {}
			});
			todayCalendar = (Calendar)getArguments().getSerializable("time");
			// Cloned so that changes to the Calendar held in the arguments don't move the date
			// that is passed on to the day and week screens.
			todayCalendar = (Calendar)todayCalendar.clone();
			sleep_hour = (TextView)view.findViewById(R.id.sleep_hour);
			calendar = Calendar.getInstance();
			format = new SimpleDateFormat("MMMM yyyy");
			format2 = new SimpleDateFormat("yyyyMMdd");
			// Taken before any navigation, so it always holds the real current date.
			nowTime = Integer.parseInt(format2.format(calendar.getTime()));


			//***国际化过食分格式
			Locale locale = getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			Log.e("", "language======="+language);
			//中文
			if (language.endsWith("zh")){
				format = new SimpleDateFormat("yyyy MMMM");
			} else if(language.endsWith("en")){//英文
				format = new SimpleDateFormat("MMMM yyyy");
			} else {//默认
				format = new SimpleDateFormat("MMMM yyyy");
			}
			init(view);
			day.setText(getResourcesString(R.string.Month));
			mouth.setText(format.format(calendar.getTime()));
			// The first fetch ends at the current month, so that month takes the newest slot, 6.
			sleepDataIndex = 6;
			upType = 1;
			upDownSleepData(calendar,"1",1);
			sleep_hour.setText(Target.Instance().getSleep_target() + " h");
		}else {
			// A view may have only one parent, so the cached view is detached from its old
			// container before it is returned again.
			ViewGroup viewgroup = (ViewGroup) view.getParent();
			if (viewgroup != null) {
				viewgroup.removeView(view);
			}
		}
		return view;
	}

	private void init(View v) {
		record_switch_btn=(Button)v.findViewById(R.id.record_switch_btn);
		record_switch_btn.setOnClickListener(new mOnClickListener());
		record_switch_btn.setBackgroundResource(R.drawable.arrow_blue_up);
		v.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		v.findViewById(R.id.rl_reload).setOnClickListener(new mOnClickListener());
		// The share button is hidden, but its click handler below still works if the view is
		// shown.
		v.findViewById(R.id.rl_reload).setVisibility(View.GONE);
		title_syn = (TextView)v.findViewById(R.id.title_syn);
		title_syn.setBackgroundResource(R.drawable.ico_share);
		day = (TextView)v.findViewById(R.id.day);
		mouth = (TextView)v.findViewById(R.id.mouth);
		day.setOnClickListener(new mOnClickListener());
		mouth.setOnClickListener(new mOnClickListener());
		Before_btn = (Button)v.findViewById(R.id.Before_btn);
		After_btn = (Button)v.findViewById(R.id.After_btn);
		Before_btn.setOnClickListener(new mOnClickListener());
		After_btn.setOnClickListener(new mOnClickListener());
		viewRl = (RelativeLayout)v.findViewById(R.id.viewRl);
		tv_day = (TextView)v.findViewById(R.id.tv_day);
		tv_week = (TextView)v.findViewById(R.id.tv_week);
		tv_months = (TextView)v.findViewById(R.id.tv_months);
		tv_day.setBackgroundResource(R.drawable.top_day_off);
		tv_week.setBackgroundResource(R.drawable.top_week_off);
		tv_months.setBackgroundResource(R.drawable.top_months_on);
		v.findViewById(R.id.tv_day).setOnClickListener(new mOnClickListener());
		v.findViewById(R.id.tv_week).setOnClickListener(new mOnClickListener());
		v.findViewById(R.id.tv_months).setOnClickListener(new mOnClickListener());
		ViewTreeObserver vto = viewRl.getViewTreeObserver();
		// Records the chart area's size on the first layout pass, which is the first time it is
		// known, and then removes itself so it runs once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
            @Override
            public void onGlobalLayout() {  
               if (view_width== 0) {  
            	   viewRl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            	   view_width =  viewRl.getWidth();
            	   view_height = viewRl.getHeight();
               }  
           }  
        });  
	}
	private class  mOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;
			case R.id.rl_reload:
				// Takes the screenshot off the main thread. The share screen opens only if the
				// progress dialog is still showing when the task ends, and it gets the same
				// timestamped file path.
				showDialog();
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						Calendar c = Calendar.getInstance();
						DateFormat d = new SimpleDateFormat("yyyyMMddHHmmss");
						String time = d.format(c.getTime());
						ScreenShot2.shoot(getActivity(), new File(FileUtils.getSDPATH()+"/ZeWatch2/"+time+".png"));
						return time;
					}
					@Override
					protected void onPostExecute(String result) {
						if(isDialogShow()){
							dismissDialog();
							Bundle b=new Bundle();
							b.putString("path", FileUtils.getSDPATH()+"/ZeWatch2/"+result+".png");
							MainActivity.toNextFragment(new ShareActivity(), R.id.content_framelayout, b);
						}
					}
				}.execute();
				break;
			case R.id.Before_btn:
				// Moving back lowers the slot index first; getDate then decides whether the new
				// month is still in the cached window or needs a fetch.
				sleepDataIndex--;
				getDate(-1);
				break;
			case R.id.After_btn:
				sleepDataIndex++;
				getDate(1);
				break;
			case R.id.tv_day:
				Bundle bundle = new Bundle();
				bundle.putSerializable("time", todayCalendar);
				// This fragment is popped before the day view is pushed, so switching ranges
				// replaces the screen rather than stacking it, and the original date goes with it.
				MainActivity.popBackStack();
				MainActivity.toNextFragment(new RecordSleepActivity(), R.id.content_framelayout, bundle);
				break;
			case R.id.tv_week:
				Bundle bundle1 = new Bundle();
				bundle1.putSerializable("time", todayCalendar);
				MainActivity.popBackStack();
				MainActivity.toNextFragment(new RecordSleepWeekActivity(), R.id.content_framelayout, bundle1);
				break;
			default:
				break;
			}
		}

	}
	/**
	 * Draws a chart from a list of minutes passed in directly; the steps match the matching-month
	 * path of the overload below.
	 */
	private void initData(ArrayList<Integer> list) {
		data = list;
		colorList = RecordUtils.getDataColor(data);
		viewRl.removeAllViews();
		if(sv==null){
			sv = new StatisticalView(getActivity(), view_width, view_height);
			sv.setOnTouchListener(new mOnTouchListener());
		}		
		int space = WindowUtils.dip2px(getActivity(), 5);
		// Each bar's width comes from the full width minus n+4 gaps. For example, width 1080,
		// space 15 and 30 days give (1080 - 510) / 30 = 19 px.
		int width = (int) ((view_width - (space*(data.size()+4)))/data.size());
		int target = 0;
		// A blank or non-numeric sleep target leaves the target line at 0.
		if(!TextUtils.isEmpty(Target.Instance().getSleep_target())){
			try {
				target = Integer.parseInt(Target.Instance().getSleep_target());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		sv.setTYPE(4);
		sv.initView(data, null, width, (int)(view_height * 0.8), target);
		sv.setDATE_TYEP(2);
		sv.setSpace(space);
		sv.setOneColor(false);
		sv.setRect_color(colorList);
		sv.setStartSite(WindowUtils.dip2px(getActivity(), 15));
		viewRl.addView(sv);
		// The label starts with the first day's value until the user drags across the bars.
		int time = data.get(0);
		int hour = time/60;
		int min = time%60;
		if(min == 0){
			str = hour + " h ";
		}else{
			str = hour + " h " + min + " ";
		}
		//***国际化过食分格式
		SimpleDateFormat monthFormat;
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		//中文
		if (language.endsWith("zh")){
			monthFormat = new SimpleDateFormat("dd,MMM,EE");
		} else if(language.endsWith("en")){//英文
			monthFormat = new SimpleDateFormat("EE,MMM,dd");
		} else {//默认
			monthFormat = new SimpleDateFormat("dd,MM,EE");
		}
		ArrayList<String> monList = new ArrayList<>();
		// Builds one axis label per day of calendar's month, 28 to 31 entries, in a pattern chosen
		// by language.
		for(int i = 0; i < calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++){
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
			c.set(calendar.MONTH, calendar.get(Calendar.MONTH));
			c.set(c.DAY_OF_MONTH, i+1);
			monList.add(monthFormat.format(c.getTime()));
		}
		sv.setMonthList(monList);
		sv.setText(str);
		sv.postInvalidate();
	}
	/**
	 * Looks for the first record whose yyyyMM date equals the displayed month and draws it. If
	 * none matches, the chart keeps whatever it showed before. The position argument is not read.
	 */
	private void initData(ArrayList<RecordUtils> list, int position) {
		DateFormat d = new SimpleDateFormat("yyyyMM");
		for(int i = 0; i < list.size(); i++){
			if(list.get(i).getDate().equals(d.format(calendar.getTime()))){
				data = list.get(i).getSleepList();
				colorList = RecordUtils.getDataColor(data);
				viewRl.removeAllViews();
				if(sv==null){
					sv = new StatisticalView(getActivity(), view_width, view_height);
					sv.setOnTouchListener(new mOnTouchListener());
				}		
				int space = WindowUtils.dip2px(getActivity(), 5);
				// Same bar width formula as above, using this month's number of days.
				int width = (int) ((view_width - (space*(data.size()+4)))/data.size());
				int target = 0;
				if(!TextUtils.isEmpty(Target.Instance().getSleep_target())){
					try {
						target = Integer.parseInt(Target.Instance().getSleep_target());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				sv.setTYPE(4);
				sv.initView(data, null, width, (int)(view_height * 0.8), target);
				sv.setDATE_TYEP(2);
				sv.setSpace(space);
				sv.setOneColor(false);
				sv.setRect_color(colorList);
				sv.setStartSite(WindowUtils.dip2px(getActivity(), 15));
				viewRl.addView(sv);
				int time = data.get(0);
				int hour = time/60;
				int min = time%60;
				if(min == 0){
					str = hour + " h ";
				}else{
					str =hour + " h " + min + " ";
				}
				//***国际化过食分格式
				SimpleDateFormat monthFormat;
				Locale locale = getResources().getConfiguration().locale;
				String language = locale.getLanguage();
				//中文
				if (language.endsWith("zh")){
					monthFormat = new SimpleDateFormat("dd,MMM,EE");
				} else if(language.endsWith("en")){//英文
					monthFormat = new SimpleDateFormat("EE,MMM,dd");
				} else {//默认
					monthFormat = new SimpleDateFormat("dd,MM,EE");
				}
				ArrayList<String> monList = new ArrayList<>();
				for(int j = 0; j < calendar.getActualMaximum(Calendar.DAY_OF_MONTH); j++){
					Calendar c = Calendar.getInstance();
					c.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
					c.set(calendar.MONTH, calendar.get(Calendar.MONTH));
					c.set(c.DAY_OF_MONTH, j+1);
					monList.add(monthFormat.format(c.getTime()));
				}
				sv.setMonthList(monList);
				sv.setText(str);
				sv.postInvalidate();
				break;
			}else{
				continue;
			}

		}
	}
	private void getDate(int postion) {
		// Tries the move first; if the result is past today, the month is stepped back and the
		// slot is reset to 6, the newest.
		calendar.add(Calendar.MONTH, postion);
		int time = Integer.parseInt(format2.format(calendar.getTime()));
		// After from the current month lands on a later yyyyMMdd, so the move is undone and a
		// toast says there is no more data.
		if(time > nowTime){
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - postion);
			ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.no_more_data));
			sleepDataIndex = 6;
		}else{
			mouth.setText(format.format(calendar.getTime()));
			// Going back past slot 0 fetches the window that ends at this month, so it becomes
			// slot 6. Going forward past slot 6 fetches the window that starts at this month, so
			// it becomes slot 0. Any other slot is drawn from the cached recordlist with no
			// request.
			if(sleepDataIndex < 0){
				sleepDataIndex = 6;
				upType = 1;
				upDownSleepData(calendar,"1",1);
			}else if(sleepDataIndex > 6){
				sleepDataIndex = 0;
				upType = 0;
				upDownSleepData(calendar,"1",2);
			}else{
				Log.e("", "sleepDataIndex===="+sleepDataIndex);
				initData(recordlist,0);
			}
		}
	}
	private void upDownSleepData(Calendar c,String type,int gettype) {
		ExchangeBean register_bean = new ExchangeBean();
		// The local clone hides the field, so the displayed calendar is not changed by building
		// the range.
		Calendar calendar = (Calendar)c.clone();
		// Both bounds are moved forward by the zone's raw offset, which leaves out daylight
		// saving.
		int offset = TimeZone.getDefault().getRawOffset();  
		String starttime;
		String endtime;
		if(gettype==1){
			calendar.set(Calendar.HOUR_OF_DAY,23);
			calendar.set(Calendar.MINUTE,59);
			calendar.set(Calendar.SECOND,59);
			endtime = calendar.getTimeInMillis()+offset+"";
			System.out.println("endtime=="+format.format(calendar.getTime()));
			calendar.set(Calendar.DAY_OF_MONTH,1);
			// The lenient Calendar rolls negative months into the year before. For example, month
			// 2 minus 6 is -4, which becomes month 8 of the previous year. The range is the first
			// day six months back through the end of the given day, seven months in all.
			calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)-6);
			calendar.set(Calendar.SECOND,0);
			calendar.set(Calendar.HOUR_OF_DAY,0);
			calendar.set(Calendar.MINUTE,0);
			starttime = calendar.getTimeInMillis()+offset+"";
			System.out.println("starttime=="+format.format(calendar.getTime()));
		}else{
			calendar.set(Calendar.DAY_OF_MONTH,1);
			calendar.set(Calendar.SECOND,0);
			calendar.set(Calendar.HOUR_OF_DAY,0);
			calendar.set(Calendar.MINUTE,0);
			starttime = calendar.getTimeInMillis()+offset+"";
			System.out.println("starttime=="+format.format(calendar.getTime()));
			// The forward range runs from the first day of this month to the last day of the month
			// six later; getActualMaximum is read after the month has moved.
			calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)+6);
			calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			calendar.set(Calendar.HOUR_OF_DAY,23);
			calendar.set(Calendar.MINUTE,59);
			calendar.set(Calendar.SECOND,59);
			endtime = calendar.getTimeInMillis()+offset+"";
			System.out.println("endtime=="+format.format(calendar.getTime()));
		}
		Log.e("", "------------------------下载睡眠数据-----------------");
		String devicetype = "L30";
		String postContent = "personId="+ L30BandApplication.getInstance().user.getUserId() +
				"&deviceType=" + devicetype +
				"&startDate=" + starttime +
				"&endDate=" + endtime +
				"&qryType=" + type +
				"&access_token=" + L30BandApplication.getInstance().user.getAccess_token();
		String url = "http://sleep-api.example/service/api/sleep/total?" + postContent;
		register_bean.setUrl(url);
		register_bean.setPostContent("");
		exchangeBase.setRequestType("1");
		// The reply comes back through onParseDataRun and then onAfterUIRun below; the dialog
		// shown here is closed in onAfterUIRun.
		exchangeBase.start(this, register_bean);
		showDialog();
	}
	@Override
	@SuppressWarnings("unchecked")
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("返回数据:" + result.getCallBackContent());
		if (result.getCallBackContent() != null) {
			// Parsing runs here, and the parsed result is read back in onAfterUIRun through
			// getParseBeanClass.
			MoreJsonPase.upDownSleepData(result);
		}
	}
	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		if (result.getCallBackContent() == null) {
			dismissDialog();
			ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.ServerBusy));
		} else {
			// The parsed result is an array: element 0 is a status map whose "result" of "0" marks
			// success, and element 1 is the list of TotalSleep records.
			Object[] data = (Object[]) result.getParseBeanClass();
			HashMap<String,String> map = (HashMap<String,String>)data[0];
			if(map.get("result").equals("0")){
				@SuppressWarnings("unchecked")
				ArrayList<TotalSleep> mlist = (ArrayList<TotalSleep>)data[1];
				// Built with the displayed month and the fetch direction, then drawn right away
				// for the matching month.
				recordlist = RecordUtils.getMonthSleepData(calendar, mlist, upType);
				initData(recordlist,0);
			}else {
				ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.ServerBusy));
			}
			dismissDialog();
		}
	}
	private class mOnTouchListener implements View.OnTouchListener{
		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isTouch = true;
				y = event.getY();
				x = event.getX();
				isReplace = true;
			}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (isTouch) {
					// The first move past 30 px sideways or 10 px up or down fixes the gesture
					// type until the finger lifts. A sideways drag then moves the marker and
					// label.
					if (Math.abs(x- event.getX())>30) {
						TOUCH_TYPE = 1;// 表示左右滑动
						isTouch = false;
					}else if (Math.abs(y- event.getY())>10) {
						TOUCH_TYPE = 2;// 表示上下滑动
						isTouch = false;
					}
				}
				if (TOUCH_TYPE == 1) {
					float X = (event.getX()-sv.getStartSite());
					// Bar index comes from the offset past the chart start divided by one bar plus
					// one gap. For example, bars 19 px wide with 15 px gaps put X = 55 at index 1.
					// Bar 1 covers 34 to 53, so 55 falls in the gap and the label shows "0 h".
					int i=(int) (X/(sv.getRect_width()+sv.getSpace()));
					if (X>(sv.getRect_width()+sv.getSpace())*i&&X<(i+1)*(sv.getRect_width()+sv.getSpace())-sv.getSpace()){
						if (i<data.size()) {
							int time = data.get(i);
							int hour = time/60;
							int min = time%60;
							if(min == 0){
								str = hour + " h ";
							}else{
								str = hour + " h " + min + " ";
							}
						}

					} else {
						str = "0 h";
					}
					sv.setX(event.getX());
					sv.setText(str);
					sv.postInvalidate();
				}else if (TOUCH_TYPE == 2) {
					isReplace = false;
				}
			}else if (event.getAction() == MotionEvent.ACTION_UP) {
				isTouch = true;
				TOUCH_TYPE = -1;
			}
			// Returning true keeps the whole gesture with this listener, so it receives the move
			// and up events.
			return true;
		}
	}
}
