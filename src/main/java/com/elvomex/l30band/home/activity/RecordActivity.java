/*
 * Shows one day of band activity (steps, distance or calories) as 24 hourly bars with a daily
 * total and a goal percentage. onCreateView reads the type and day from the arguments, sets the
 * unit label and date formats, then asks the server for a seven-day window through exchangeBase.
 * onParseDataRun and onAfterUIRun receive the reply and append the parsed days to dataList.
 * getData then picks the shown day, totals it and hands the 24 values to initData, which draws
 * them in a StatisticalView. The Before and After buttons move the shared calendar through
 * getDate, and a horizontal drag over the chart shows the value of the bar under the finger.
 */
package com.elvomex.l30band.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.elvomex.l30band.model.MovementDetails;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l30band.utils.ScreenShot2;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class RecordActivity extends BaseFragment {
	private static final String TAG = RecordActivity.class.getSimpleName();
	private TextView goal_text, stepNum_text, day, mouth, title_syn;
	private TextView steps_text;
	private StatisticalView sv;
	private String type;
	private String today;
	private float x, y;
	private int TOUCH_TYPE;
	private boolean isTouch;
	private RelativeLayout viewRl, day_rl, week_rl;
	/**
	 * view_width and view_height stay 0 until the first layout pass of viewRl, and initData sizes
	 * the chart from them.
	 */
	private int view_width, view_height,nowTime;// view的宽高
	/**
	 * Both counters move with the Before and After buttons; dataPostion starts at 6 and decides in
	 * getDate when an older week must be fetched.
	 */
	private int dayPostion,dataPostion=6;
	private Calendar calendar; // 日历
	private DateFormat format,format2;
	private TextView tv_day, tv_week, tv_months;
	private View view;
	private ExchangeBean getSport;
	/**
	 * Number of extra weeks fetched so far while paging back; getDate compares dataPostion against
	 * upDownIndex * 6.
	 */
	private int upDownIndex=0;
	/**
	 * Passed to RecordUtils.get24HourData with each reply: 3 for the first request, 2 for requests
	 * made while paging.
	 */
	private int upDownDataType=1;
	/**
	 * dataList collects every day parsed from all replies, while recordList holds only the days
	 * from the latest reply.
	 */
	private ArrayList<RecordUtils> dataList,recordList;
	private boolean isReplace = false;
	private String str;
	private ArrayList<Integer> data, dataColor;
	private Button Before_btn,After_btn,record_switch_btn;
	private FragmentManager fm;
	private FragmentTransaction ft;
	String  language;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();

		// Hands this fragment's manager to the first entry of MainActivity's fragment stack.
		MainActivity.fragmentStackArray.get(0).setFragmentManager(fm);

	}

	@Override
	public void onPause() {
		super.onPause();
		// The activity is told on each pause, but only when it supplies a listener.
		OnfragmentListener mListener = MainActivity.onBackListener(getActivity());
		if (mListener != null) {
			mListener.mListener(0, 108, null);
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and reused, so later calls keep the loaded data and the current
		// day.
		if (view == null) {
			Bundle b = getArguments();
			type = b.getString("type");
			dataList=new ArrayList<RecordUtils>();
			calendar = (Calendar) b.getSerializable("time");
			// Cloned so that paging moves this fragment's own calendar and not the object held in
			// the arguments bundle.
			calendar=(Calendar) calendar.clone();
			view = inflater.inflate(R.layout.record_layout, null);
			day_rl=(RelativeLayout) view.findViewById(R.id.day_rl);
			week_rl=(RelativeLayout) view.findViewById(R.id.week_rl);
			day_rl.setVisibility(View.VISIBLE);
			week_rl.setVisibility(View.GONE);
			steps_text=(TextView) view.findViewById(R.id.steps_text);
			if (type.equals("steps")) {
				
				steps_text.setText(getResourcesString(R.string.STEPS));
			}else if (type.equals("distance")) {
				// A height unit of "1" labels distance in miles, and any other value labels it in
				// kilometres.
				if (L30BandApplication.getInstance().user.getHeight_unit().equals("1")) {
					steps_text.setText("mi");
				}else {
					steps_text.setText(getResourcesString(R.string.km));
				}
			}else if (type.equals("calories")) {
				steps_text.setText(getResourcesString(R.string.kcal));
			}else if(type.equals("sleep")){
				
			}
			Locale locale= getResources().getConfiguration().locale;
			language =locale.getLanguage();
			Log.e("", "language======="+language);
			// The pattern depends on the language so that dateFormat can cut the day number out of
			// it; for "en" the day sits between the first and last spaces.
			if(language.endsWith("zh"))
				  format = new SimpleDateFormat("MMM dd EE yyyy");
			else if(language.endsWith("en"))
				  format = new SimpleDateFormat("EE,MMM dd yyyy");
			else
				 format = new SimpleDateFormat("EE,dd MMM yyyy");
			format2=new SimpleDateFormat("yyyyMMdd");
			Calendar today=Calendar.getInstance();
			// Today as a yyyyMMdd number, so a later day always compares as a larger number in
			// getDate.
			nowTime=Integer.parseInt(format2.format(today.getTime()));
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					
				}
			});
			init(view);
			String  time = format.format(calendar.getTime());
			Calendar c = Calendar.getInstance();
			String  ntime = format.format(c.getTime());
			// today must be set before dateFormat runs, because dateFormat compares its argument
			// with it to add the weekday.
			this.today=format2.format(c.getTime());;
			if (ntime.equals(time)) {
				day.setText(getResourcesString(R.string.Today));
			} else {
				SimpleDateFormat dd=new SimpleDateFormat("EEEE");
			day.setText(dd.format(calendar.getTime()).toUpperCase());
			}
			dateFormat(format2.format(calendar.getTime()));
			upDownIndex=0;
			upDownDataType=3;
			String date=format2.format(calendar.getTime());
			// Requests the days from seven days before the shown day up to the end of today.
			if(! date.equals(nowTime)){
				SimpleDateFormat d=new SimpleDateFormat("yyyy-MM-dd");
			String  endtime=d.format(today.getTime())+" 23:59:59";
				Calendar cc=(Calendar) calendar.clone();
				cc.set(Calendar.DAY_OF_YEAR, cc.get(Calendar.DAY_OF_YEAR)-7);
				String  starttime=d.format(cc.getTime())+" 00:00:00";
				upDownData(starttime, endtime, "2");
			}else{
				upDownData(calendar, "2");
			}
		} else {
			// A view can have only one parent, so the cached view is detached from its old
			// container before it is returned again.
			ViewGroup viewgroup = (ViewGroup) view.getParent();
			if (viewgroup != null) {
				viewgroup.removeView(view);	
			}
		}
		return view;
	}

	/**
	 * Writes the header date into mouth, adding the full weekday only when the shown day is today,
	 * and leaves a new pattern in format for the next call.
	 */
	private void dateFormat(String day) {
		String date = format.format(calendar.getTime());

		if (language.endsWith("en")) {
			
			// For "en" the text between the first and last spaces is the day number, so "21" gets
			// "st", "12" gets "nd" and "13" gets "th".
			String string = date.substring(date.indexOf(" ") + 1, date.lastIndexOf(" "));
			if (day.equals(today)) {
				if (string.endsWith("1") && !string.endsWith("11")) {
					format = new SimpleDateFormat("EEEE MMM dd'st' yyyy");
				} else if (string.endsWith("2") && !string.endsWith("12")) {
					format = new SimpleDateFormat("EEEE MMM dd'nd' yyyy");
				} else if (string.endsWith("3") && !string.endsWith("13")) {
					format = new SimpleDateFormat("EEEE MMM dd'rd' yyyy");
				} else {
					format = new SimpleDateFormat("EEEE MMM dd'th' yyyy");
				}

			} else {
				if (string.endsWith("1") && !string.endsWith("11")) {
					format = new SimpleDateFormat("MMM dd'st' yyyy");
				} else if (string.endsWith("2") && !string.endsWith("12")) {
					format = new SimpleDateFormat("MMM dd'nd' yyyy");
				} else if (string.endsWith("3") && !string.endsWith("13")) {
					format = new SimpleDateFormat("MMM dd'rd' yyyy");
				} else {
					format = new SimpleDateFormat("MMM dd'th' yyyy");
				}
			}
			mouth.setText(format.format(calendar.getTime()));
			// Reset to "MMM dd yyyy" so that on the next call the day number still sits between
			// the first and last spaces.
			format = new SimpleDateFormat("MMM dd yyyy");
		}else if(language.equals("zh")){
			if (day.equals(today)) {
				format = new SimpleDateFormat("yyyy MMM,dd EEEE");
			}else{
				format=new SimpleDateFormat("yyyy MMM,dd");
			}
			mouth.setText(format.format(calendar.getTime()));
		}
		
		else {
			if (day.equals(today)) {
				format = new SimpleDateFormat("EEEE dd MMM yyyy");	
			} else {
				format = new SimpleDateFormat("dd MMM yyyy");
			}
			mouth.setText(format.format(calendar.getTime()));
		}

	}

	private void init(View v) {
		goal_text = (TextView) v.findViewById(R.id.goal_text);
		stepNum_text = (TextView) v.findViewById(R.id.stepNum_text);
		record_switch_btn=(Button) v.findViewById(R.id.record_switch_btn);
		record_switch_btn.setOnClickListener(new mOnClickListener());
		v.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		v.findViewById(R.id.rl_reload).setOnClickListener(new mOnClickListener());
		v.findViewById(R.id.rl_reload).setVisibility(View.GONE);
		tv_day = (TextView) v.findViewById(R.id.tv_day);
		tv_week = (TextView) v.findViewById(R.id.tv_week);
		tv_months = (TextView) v.findViewById(R.id.tv_months);
		tv_day.setBackgroundResource(R.drawable.top_day_on);
		tv_week.setBackgroundResource(R.drawable.top_week_off);
		tv_months.setBackgroundResource(R.drawable.top_months_off);
		title_syn=(TextView) v.findViewById(R.id.title_syn);
		title_syn.setBackgroundResource(R.drawable.ico_share);
		day = (TextView) v.findViewById(R.id.day);
		mouth = (TextView) v.findViewById(R.id.mouth);
		day.setOnClickListener(new mOnClickListener());
		mouth.setOnClickListener(new mOnClickListener());
		Before_btn= (Button) v.findViewById(R.id.Before_btn);
		After_btn=(Button) v.findViewById(R.id.After_btn);
		Before_btn.setOnClickListener(new mOnClickListener());
		After_btn.setOnClickListener(new mOnClickListener());
		viewRl = (RelativeLayout) v.findViewById(R.id.viewRl);
		// Reads the chart area's size once, after layout, and then removes itself so later layouts
		// do not change the size again.
		ViewTreeObserver vto = viewRl.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (view_width == 0) {
					viewRl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					view_width = viewRl.getWidth();
					view_height = viewRl.getHeight();

				}
			}
		});
		v.findViewById(R.id.tv_day).setOnClickListener(new mOnClickListener());
		v.findViewById(R.id.tv_week).setOnClickListener(new mOnClickListener());
		v.findViewById(R.id.tv_months).setOnClickListener(new mOnClickListener());
	}

	/**
	 * Builds 24 values for the day held in calendar, shows their total and goal percentage, and
	 * passes them to initData.
	 */
	private void getData(ArrayList<RecordUtils> rlist,String type) {
		ArrayList<Integer> steplist = new ArrayList<Integer>();
		for (int i = 0; i < 24; i++) {
			steplist.add(0);
		}
		
		String day = format2.format(calendar.getTime());
		ArrayList<MovementDetails> list = new ArrayList<MovementDetails>();
		// Only the first entry for the date is used, so a day appended by a later reply does not
		// replace one already in the list.
		for (int i = 0; i < rlist.size(); i++) {
			if (rlist.get(i).getDate().equals(day)) {
				list = 	rlist.get(i).getmList();
				break;
			}
		}
			
		int data = 0;
		for (int i = 0; i < list.size(); i++) {
			double steps=0;
			try {
				if (type.equals("steps")) {
					steps = Integer.parseInt(list.get(i).getSteps());
				} else if (type.equals("distance")) {
					steps = Double.parseDouble(list.get(i).getDist());
				}
				else if (type.equals("calories")) {
					steps = Double.parseDouble(list.get(i).getCal());
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Entries fill the slots in list order from slot 0, each value truncated to an int; a
			// value that fails to parse, or a "sleep" type, leaves 0.
			steplist.set(i, (int) (data + steps));
			data = 0;
		
		}
		this.data=steplist;
		int step = 0;
		for (int i = 0; i < steplist.size(); i++) {
			step += steplist.get(i);
		}
			if (this.type.equals("steps")) {
				stepNum_text.setText("" + step);
			} else if (this.type.equals("distance")) {
				if (L30BandApplication.getInstance().user.getHeight_unit().equals("0")){
					// Distances are summed in the units the server sends and divided by 1000, so
					// 2345 shows as 2.345 kept to two decimals; other height units go through
					// MathUtils.mToMi.
					stepNum_text.setText(""+ MathUtils.keepDecimal(step*1.0/1000.0, 2));
				}
				else{
				stepNum_text.setText("" + MathUtils.mToMi(step));
			}}
			else if (this.type.equals("calories")) {
				Logger.msg(TAG, "calories : "+step+" ________: "+MathUtils.keepDecimal(step*1.0/1000.0,2));
				stepNum_text.setText(""+MathUtils.keepDecimal(step*1.0/1000.0, 2));
			}
		int target=0;
		try {
		if (this.type.equals("steps")) {
			target = Integer.parseInt(Target.Instance().getStep_target());
		} else if (this.type.equals("distance")) {
			// Distance and calorie targets are multiplied by 1000 to match the scale of the summed
			// values, so a target of "5" becomes 5000.
			target = Integer.parseInt(Target.Instance().getDistance_target())*1000;
		}else if (this.type.equals("calories")) {
			target = Integer.parseInt(Target.Instance().getCalories_target())*1000;
		}} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// The total as a share of the target, for example 7500 steps against 10000 gives 75 before
		// two decimals are kept.
		goal_text.setText(MathUtils.keepDecimal(((step*1.0)/target)*100, 2) + " %");
		for (Integer ss:steplist) {
			Logger.msg("_______: "+ss);
		}
		initData(steplist);
	}
	
	/**
	 * Colours the bars from the values and redraws the chart inside viewRl, replacing whatever was
	 * there.
	 */
	private  void initData(ArrayList<Integer> data){
		Log.e("", "data==="+data.size());
		for (Integer ss:data) {
			Logger.msg("_______1: "+ss);
		}
		dataColor = RecordUtils.getDataColor(data);
		viewRl.removeAllViews();
		// The StatisticalView is created once with the measured size, and its type is fixed then;
		// later calls only feed it new data.
		if (sv == null) {
			sv = new StatisticalView(getActivity(), view_width, view_height);
			sv.setOnTouchListener(new mOnTouchListener());
			
			if (type.equals("steps")) {
				sv.setTYPE(0);
			} else if (type.equals("distance")) {
				sv.setTYPE(1);
			}
			else if (type.equals("calories")) {
				sv.setTYPE(2);
			}
			
		}
		int space = WindowUtils.dip2px(getActivity(), 5);
		// The width left after 4 extra spaces plus one space per bar is split evenly: 1080 px, 15
		// px spaces and 24 bars give (1080 - 420) / 24 = 27 px.
		int width = (view_width - (space) * (data.size() + 4)) / data.size();

		int target=0;
		try {
			if (type.equals("steps")) {
				target = Integer.parseInt(Target.Instance().getStep_target());
			} else if (type.equals("distance")) {
				target = Integer.parseInt(Target.Instance().getDistance_target())*1000;
			}
			else if (type.equals("calories")) {
				target = Integer.parseInt(Target.Instance().getCalories_target())*1000;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Bars use 80 percent of the chart area's height, scaled against the same target as in
		// getData.
		sv.initView(data, null, width, (int) (view_height * 0.8), target);
		sv.setOneColor(false);
		sv.setRect_color(dataColor);
		sv.setSpace(space);
		sv.setDATE_TYEP(0);// 显示小时
		sv.setStartSite(WindowUtils.dip2px(getActivity(), 15));
		viewRl.addView(sv);

		sv.postInvalidate();
	}
	/**
	 * Moves calendar by postion days and redraws. A day after today is refused, and the counters
	 * raised by the After button are lowered again.
	 */
	private void getDate(int postion) {
		Calendar c = Calendar.getInstance();
		DateFormat d=new SimpleDateFormat("yyyyMMdd");
		calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) +  postion);
		// Same yyyyMMdd number form as nowTime, so the numbers compare in date order.
		int time=Integer.parseInt(d.format(calendar.getTime()));
		String dateString =format2.format(calendar.getTime());
		if(time>nowTime){
			ToastUtils.showTextToast(getActivity(),getResourcesString(R.string.no_more_data));
			// The move is undone, so the shown day and its year stay as they were.
			calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - postion);
			dayPostion--;
			dataPostion--;
			return;
		} else{
			// Starting from dataPostion 6 and upDownIndex 0, the seventh Before press gives -1 <
			// 0, so a week ending on the new day is fetched, upDownIndex becomes 1 and dataPostion
			// becomes 12.
			if (dataPostion < upDownIndex * 6) {
				upDownIndex++;
				dataPostion=upDownIndex * 6 + 6;
				upDownDataType=2;
			upDownData(calendar,"2");
			}
		// Redraws right away from the data already loaded; when a fetch was started, onAfterUIRun
		// redraws again after its reply arrives.
		getData(dataList,type);
		SimpleDateFormat dd=new SimpleDateFormat("EEEE");
		if (time == nowTime) {
			day.setText(getResourcesString(R.string.Today));
			dateFormat(dateString);
		} else {
			day.setText(dd.format(calendar.getTime()).toUpperCase());
			dateFormat(dateString);
		}
		}
	}

	/**
	 * Requests the window from seven days before c at 00:00:00 to the end of c at 23:59:59,
	 * working on a clone so c itself is not moved.
	 */
	private void upDownData(Calendar c, String type) {
	
		 getSport = new ExchangeBean();
		showDialog();
		Calendar calendar= (Calendar) c.clone();
		 DateFormat d=new SimpleDateFormat("yyyy-MM-dd");
		 String  endtime=d.format(calendar.getTime())+" 23:59:59";
		 // Setting a DAY_OF_YEAR below 1 rolls the clone back into the previous year, because
		 // Calendar is lenient by default.
		 calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) -7);
			String  startime=d.format(calendar.getTime())+" 00:00:00";
			System.out.println("startime=="+startime+"  endtime=="+endtime);
		Log.e("", "------------------下载运动数据数据-------------------");
		String watchID = L30BandApplication.getInstance().deviceMsg.getDeviceId();
		String userId = L30BandApplication.getInstance().user.getUserId();
		String watchType = "L30";
		String startTime =startime;
		String endTime = endtime;
		String queryType = type;
		String postContent = "watchId=" + watchID + "&userId=" + userId + "" + "&watchType=" + watchType + "&startTime="
				+ startTime + "" + "&endTime=" + endTime + "&queryType=" + queryType;
		String url = "https://sport-api.example/sport/api/get_sport_total?";
		getSport.setUrl(url);
		getSport.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, getSport);
	}
	/**
	 * Same request as the Calendar form, but with start and end times already formatted by the
	 * caller.
	 */
	private void upDownData(String startime,String endtime, String type) {

		 getSport = new ExchangeBean();
		showDialog();
		Log.e("", "------------------下载运动数据数据-------------------");
		String watchID = L30BandApplication.getInstance().deviceMsg.getDeviceId();
		String userId = L30BandApplication.getInstance().user.getUserId();
		String watchType = "L30";
		String startTime =startime;
		String endTime = endtime;
		String queryType = type;
		String postContent = "watchId=" + watchID + "&userId=" + userId + "" + "&watchType=" + watchType + "&startTime="
				+ startTime + "" + "&endTime=" + endTime + "&queryType=" + queryType;
		String url = "https://sport-api.example/sport/api/get_sport_total?";
		getSport.setUrl(url);
		getSport.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, getSport);
	}	

	/**
	 * Requests the window running forward from the start of c to the end of the day seven days
	 * later.
	 */
	private void upCutDownData(Calendar c, String type) {
		 getSport = new ExchangeBean();
		showDialog();
		Calendar calendar= (Calendar) c.clone();
		 DateFormat d=new SimpleDateFormat("yyyy-MM-dd");
		 String  startime=d.format(calendar.getTime())+" 00:00:00";
		 calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 7);
			String  endtime=d.format(calendar.getTime())+" 23:59:59";
			System.out.println("startime=="+startime+"  endtime=="+endtime);
		
		Log.e("", "------------------下载运动数据数据-------------------");
		String watchID = L30BandApplication.getInstance().deviceMsg.getDeviceId();
		String userId = L30BandApplication.getInstance().user.getUserId();
		String watchType = "L30";
		String startTime =startime;
		String endTime = endtime;
		String queryType = type;
		String postContent = "watchId=" + watchID + "&userId=" + userId + "" + "&watchType=" + watchType + "&startTime="
				+ startTime + "" + "&endTime=" + endTime + "&queryType=" + queryType;
		String url = "https://sport-api.example/sport/api/get_sport_total?";
		getSport.setUrl(url);
		getSport.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, getSport);
	}
	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("-------------------------" + result.getCallBackContent());
		// Parses only when the server returned content; onAfterUIRun reads the parsed array from
		// the same result.
		if (result.getCallBackContent() != null) {
				MoreJsonPase.upDownData(result);
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		// With no reply only the dialog is closed, and the chart keeps its current data.
		if (result.getCallBackContent() == null) {
			dismissDialog();
			return;
		}
			// The parsed array holds a result map at index 0 and, on success, the movement list at
			// index 1.
			Object data[] = (Object[]) result.getParseBeanClass();
			HashMap<String, String> map = (HashMap<String, String>) data[0]; 
		if (map.get("result").equals("0")) {	
		ArrayList<MovementDetails> mlist = (ArrayList<MovementDetails>) data[1];
		// The reply is grouped into days relative to calendar and appended to everything loaded
		// before.
		recordList=RecordUtils.get24HourData(calendar, mlist,upDownDataType);
		for (int i = 0; i < recordList.size(); i++) {
			dataList.add(recordList.get(i));
		}
			getData(dataList, type);
		}else{
			// On any result other than "0" the server's message is shown and dataList is left
			// unchanged.
			ToastUtils.showTextToast(getActivity(), map.get("message"));
		}
			dismissDialog();
	}

	/**
	 * On a drag, decides once whether the finger moves sideways or up and down, and only a
	 * sideways drag shows bar values.
	 */
	private class mOnTouchListener implements View.OnTouchListener {
		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isTouch = true;
				y = event.getY();
				x = event.getX();
				isReplace = true;

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (isTouch) {
					// More than 30 px sideways makes the drag a bar scrub; otherwise more than 10
					// px up or down marks it as vertical, and that choice holds until the finger
					// lifts.
					if (Math.abs(x - event.getX()) > 30) {
						TOUCH_TYPE = 1;
						isTouch = false;
					} else if (Math.abs(y - event.getY()) > 10) {
						TOUCH_TYPE = 2;
						isTouch = false;
					}
				}
				if (TOUCH_TYPE == 1) {
					float X = event.getX() - sv.getStartSite();
					// With 27 px bars and 15 px spaces the pitch is 42; X = 100 gives i = 2 and
					// lies inside (84, 111), so bar 2 is shown, while X = 120 falls in the gap and
					// clears the text.
					int i = (int) (X / (sv.getRect_width() + sv.getSpace()));
					if (X > (sv.getRect_width() + sv.getSpace()) * i
							&& X < (i + 1) * (sv.getRect_width() + sv.getSpace()) - sv.getSpace()) {
						if (i < data.size()) {
							
							if (type.equals("steps")) {
								str = data.get(i) + "";
							} else if (type.equals("distance")) {
								Log.e("", "data.get(i) * 1.0 / 1000.0, 3==" + data.get(i) * 1.0 / 1000.0);
								str = MathUtils.keepDecimal(data.get(i) * 1.0 / 1000.0, 2) + "";
							}
							else if (type.equals("calories")) {
								str = MathUtils.keepDecimal(data.get(i) * 1.0 / 1000.0, 2) + "";
							}
						}
					} else {
						str = "";
					}
						sv.setX(event.getX());
						sv.setText(str);
						sv.postInvalidate();
				} else if (TOUCH_TYPE == 2) {
					isReplace = false;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Lifting the finger resets the mode so the next drag is classified again.
				isTouch = true;
				TOUCH_TYPE = -1;
			}
			return true;
		}
	}
	/**
	 * Handles the header buttons: back, share, day paging and switching to the week or month view.
	 */
	private class mOnClickListener implements View.OnClickListener {
		private Bundle bundle;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;
			case R.id.rl_reload:
				showDialog();
				// The screenshot is taken off the UI thread and saved under a file named after the
				// current time.
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						Calendar c = Calendar.getInstance();
						DateFormat d = new SimpleDateFormat("yyyyMMddHHmmss");
						String time = d.format(c.getTime());
						ScreenShot2.shoot(getActivity(), new File(FileUtils.getSDPATH() + "ZeWatch2/" + time + ".png"));
						return time;
					}
					@Override
					protected void onPostExecute(String result) {
						// The share screen opens only if the dialog is still showing, so closing
						// the dialog before the shot finishes cancels the share.
						if (isDialogShow()) {
							dismissDialog();
							Bundle b = new Bundle();
							b.putString("path", FileUtils.getSDPATH() + "ZeWatch2/" + result + ".png");
							MainActivity.toNextFragment(new ShareActivity(), R.id.content_framelayout,b);
						}
					}
				}.execute();
				break;
			case R.id.Before_btn:
				// The counters move before getDate, which lowers them again if the move is
				// refused.
				dayPostion--;
				dataPostion--;
				getDate(-1);
				break;
			case R.id.After_btn:
				dayPostion++;
				dataPostion++;
				getDate(1);
				break;
			// Replaces this fragment with the week view for the same type and the current day.
			case R.id.tv_week:
				
				bundle=new Bundle();
				bundle.putString("type", type);
				bundle.putSerializable("time", calendar);
				MainActivity.popBackStack();
				MainActivity.toNextFragment(new RecordWeekActivity(),  R.id.content_framelayout,bundle);
				break;
			case R.id.tv_months:
				bundle=new Bundle();
				bundle.putString("type", type);
				bundle.putSerializable("time", calendar);
				MainActivity.popBackStack();
				MainActivity.toNextFragment(new RecordMonthActivity(), R.id.content_framelayout,bundle);
				break;
			default:
				break;
			}
		}
	}
}
