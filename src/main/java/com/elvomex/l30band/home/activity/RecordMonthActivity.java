/*
 * Shows one month of a band's daily steps, distance or calories as a bar chart, and lets the user
 * move between months, scrub the bars for values, or jump to the day and week views. onCreateView
 * reads the "type" and "time" arguments, builds the screen once and calls upDownData, which asks
 * the sport service for a seven-month window. onParseDataRun hands the reply to the parser, and
 * onAfterUIRun groups the parsed days by month into recordList. getData then picks the shown month
 * from recordList and initData draws it in a StatisticalView. The Before and After buttons move
 * calendar and dataPostion together, and getDate only refetches when dataPostion leaves the cached
 * window.
 */
package com.elvomex.l30band.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l30band.utils.ScreenShot2;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class RecordMonthActivity extends BaseFragment {

	private Button record_switch_btn, After_btn, Before_btn;
	private RelativeLayout viewRl, day_rl, week_rl;
	private TextView mouth, day, title_syn, tv_day, tv_week, tv_months, steps_text, week_steps_text, week_data_text;
	private ArrayList<Integer> data;

	private int view_height, view_width;
	private String str;
	private int nowTime;
	private FragmentManager fm;
	private ArrayList<String> monList;
	private DateFormat format, format2;
	private ArrayList<Integer> colorList;
	private Calendar calendar, todayCalendar;
	private String type;
	private ArrayList<RecordUtils> recordList;

	/**
	 * Where the current gesture went down; ACTION_MOVE measures drift from this point to decide
	 * between scrubbing and scrolling.
	 */
	private float y;// 触摸获取值
	private float x;
	/**
	 * Gesture kind for the current touch: 1 once horizontal drift passes 30 px (scrub the bars), 2
	 * once vertical drift passes 10 px, -1 after ACTION_UP; it starts at 0, which does neither.
	 */
	private int TOUCH_TYPE;
	private boolean isTouch,isReplace;
	private View view;
	private ExchangeBean getSport;
	/**
	 * 1 when the cached window ends at the shown month, 2 when it starts there; onAfterUIRun
	 * passes it to RecordUtils.getMonthData.
	 */
	private int upDownDataType=1;
	
	/**
	 * Index of the shown month inside the cached seven-month window, from 0 to 6; it starts at 6
	 * because the first request ends at the current month.
	 */
	private int dataPostion=6;

	private StatisticalView sv;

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
				// Takes a screenshot off the UI thread, named by the current time to the second,
				// then opens ShareActivity with the same path.
				new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... params) {
						Calendar c = Calendar.getInstance();
						SimpleDateFormat d = new SimpleDateFormat("yyyyMMddHHmmss");
						String time = d.format((c.getTime()));
						ScreenShot2.shoot(getActivity(),
								new File(FileUtils.getSDPATH() + "/ZeWatch2/" + time + ".png"));
						return time;
					}

					@Override
					protected void onPostExecute(String result) {
						// Only continues while the progress dialog is still up, so a dialog
						// dismissed in the meantime stops the share step.
						if (isDialogShow()) {
							dismissDialog();
							Bundle b = new Bundle();
							b.putString("path", FileUtils.getSDPATH() + "/ZeWatch2/" + result + ".png");
							MainActivity.toNextFragment(new ShareActivity(), R.id.content_framelayout, b);
						}
					}
				}.execute();
				break;
			case R.id.Before_btn:// 前一个月
				// Moves one month back; getDate decides whether the cached window still holds it.
				dataPostion--;
				getDate(-1);
				break;
			case R.id.After_btn:// 后一个月
				dataPostion++;
				getDate(1);
				break;
			case R.id.tv_day:
				bundle = new Bundle();
				bundle.putString("type", type);
				bundle.putSerializable("time", todayCalendar);
				// Pops this month view before pushing the day or week view, so they replace each
				// other on the back stack; todayCalendar carries the date this screen was opened
				// with.
				MainActivity.popBackStack();
				MainActivity.toNextFragment(new RecordActivity(), R.id.content_framelayout, bundle);
				break;
			case R.id.tv_week:
				bundle = new Bundle();
				bundle.putString("type", type);
				bundle.putSerializable("time", todayCalendar);
				MainActivity.popBackStack();
				MainActivity.toNextFragment(new RecordWeekActivity(), R.id.content_framelayout, bundle);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Turns a horizontal drag into a readout of the bar under the finger, and stops reacting once
	 * a drag is judged vertical.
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
					// The first threshold crossed decides the gesture, and isTouch false locks it
					// until the next ACTION_DOWN. Horizontal is tested first, so a move that
					// passes both thresholds at once counts as a scrub.
					if (Math.abs(x - event.getX()) > 30) {
						TOUCH_TYPE = 1;
						isTouch = false;
					} else if (Math.abs(y - event.getY()) > 10) {
						TOUCH_TYPE = 2;
						isTouch = false;
					}
				}

				if (TOUCH_TYPE == 1) {
					// X is measured from the first bar's left edge, and each bar plus its gap
					// forms one slot; with bars 20 px wide and gaps 5 px, X = 60 gives slot i = 2,
					// whose bar spans 50 to 70.
					float X = event.getX() - sv.getStartSite();
					int i = (int) (X / (sv.getRect_width() + sv.getSpace()));
					// A finger inside the bar shows its value, while X = 72 falls in slot 2's gap
					// and clears the text. A slot beyond the last value keeps the previous text.
					if (X > (sv.getRect_width() + sv.getSpace()) * i
							&& X < (i + 1) * (sv.getRect_width() + sv.getSpace()) - sv.getSpace()) {
						if (i < data.size()) {
							if (type.equals("steps")) {
								str = data.get(i) + "";
							} else if (type.equals("distance")) {
								// Distance and calories are held in thousandths of the shown unit,
								// so they are divided by 1000 and kept to two decimals; steps are
								// shown as they are.
								str = MathUtils.keepDecimal(data.get(i) * 1.0 / 1000, 2) + "";
							} else if (type.equals("calories")) {
								str = MathUtils.keepDecimal(data.get(i) * 1.0 / 1000, 2) + "";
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
				// Resets for the next gesture. Returning true consumes every event, so the chart
				// receives the whole gesture.
				isTouch = true;
				TOUCH_TYPE = -1;
			}
			return true;
		}
	}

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The view is built only once; a later call reuses it with its chart and cached months.
		if(view==null){
			Bundle b = getArguments();
			type = b.getString("type");
			// Cloned so this screen and the day and week screens it opens never change the
			// caller's Calendar.
			todayCalendar = (Calendar) ((Calendar) b.getSerializable("time")).clone();
			view = inflater.inflate(R.layout.record_layout, null);
			steps_text = (TextView) view.findViewById(R.id.steps_text);
			week_steps_text = (TextView) view.findViewById(R.id.week_steps_text);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});
			if (type.equals("steps")) {
				steps_text.setText(getResourcesString(R.string.STEPS));
				week_steps_text.setText(getResourcesString(R.string.STEPS));
			} else if (type.equals("distance")) {
				steps_text.setText(getResourcesString(R.string.DISTANCE));
				if (L30BandApplication.getInstance().user.getHeight_unit().equals("1")) {
					week_steps_text.setText("mi");
				} else {
					week_steps_text.setText(getResourcesString(R.string.km));
				}
			} else if (type.equals("calories")) {
				steps_text.setText(getResourcesString(R.string.CALORIES));
				week_steps_text.setText(getResourcesString(R.string.kcal));
			} else if (type.equals("sleep")) {
			}

			day_rl = (RelativeLayout) view.findViewById(R.id.day_rl);
			week_rl = (RelativeLayout) view.findViewById(R.id.week_rl);
			day_rl.setVisibility(View.GONE);
			week_rl.setVisibility(View.VISIBLE);

			// calendar tracks the shown month and starts at the current time, not at the passed
			// "time"; nowTime is today as a yyyyMMdd number, whose fixed width makes numeric order
			// match date order.
			calendar = Calendar.getInstance();
			format = new SimpleDateFormat("MMMM yyyy");
			format2 = new SimpleDateFormat("yyyyMMdd");
			nowTime = Integer.parseInt(format2.format(calendar.getTime()));

			init(view);
			day.setText(getResourcesString(R.string.Month));
			mouth.setText(format.format(calendar.getTime()));
			
			// The first request covers the six months before the current one plus the current
			// month, matching dataPostion 6.
			upDownData(calendar, "1", 1);
		}else{
			 /**得到父类，然后从父类中删除之**/
            ViewGroup viewgroup = (ViewGroup)view.getParent();   
            // A View can have only one parent, so it is removed from its old container before the
            // fragment manager adds it again.
            if(viewgroup!=null)
            viewgroup.removeView(view);   
		}
		return view;
	}

	private void init(View v) {

		// 显示、隐藏到一周点击事件
		record_switch_btn = (Button) v.findViewById(R.id.record_switch_btn);
		record_switch_btn.setOnClickListener(new mOnClickListener());
		record_switch_btn.setBackgroundResource(R.drawable.arrow_blue_up);

		v.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());

		// 分享
		v.findViewById(R.id.rl_reload).setOnClickListener(new mOnClickListener());
		// The share action is wired up but hidden.
		v.findViewById(R.id.rl_reload).setVisibility(View.GONE);
		title_syn = (TextView) v.findViewById(R.id.title_syn);
		title_syn.setBackgroundResource(R.drawable.ico_share);

		// 日，月显示
		day = (TextView) v.findViewById(R.id.day);
		mouth = (TextView) v.findViewById(R.id.mouth);

		// 日，月点击事件
		day.setOnClickListener(new mOnClickListener());
		mouth.setOnClickListener(new mOnClickListener());
		// 前一个月一个月点击事件
		Before_btn = (Button) v.findViewById(R.id.Before_btn);
		After_btn = (Button) v.findViewById(R.id.After_btn);
		Before_btn.setOnClickListener(new mOnClickListener());
		After_btn.setOnClickListener(new mOnClickListener());

		viewRl = (RelativeLayout) v.findViewById(R.id.viewRl);

		week_data_text = (TextView) v.findViewById(R.id.week_data_text);

		tv_day = (TextView) v.findViewById(R.id.tv_day);
		tv_week = (TextView) v.findViewById(R.id.tv_week);
		tv_months = (TextView) v.findViewById(R.id.tv_months);
		tv_day.setBackgroundResource(R.drawable.top_day_off);
		tv_week.setBackgroundResource(R.drawable.top_week_off);
		tv_months.setBackgroundResource(R.drawable.top_months_on);
		// Shows the daily target next to the chart; for distance in any unit other than "0" the
		// kilometre target goes through metres to miles, and a target that is not a number leaves
		// the text unchanged.
		if (type.equals("steps")) {
			week_data_text.setText(Target.Instance().getStep_target());
		} else if (type.equals("distance")) {
			if (L30BandApplication.getInstance().user.getHeight_unit().equals("0")) {
				week_data_text.setText(Target.Instance().getDistance_target());
			} else {
				try {
					week_data_text
							.setText(MathUtils.mToMi(Double.parseDouble(Target.Instance().getDistance_target()) * 1000)
									+ "");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}
		} else if (type.equals("calories")) {
			week_data_text.setText(Target.Instance().getCalories_target());
		} else if (type.equals("sleep")) {
		}

		// The container's size is only known after layout; the first layout callback records it
		// and removes the listener, and initData sizes the chart from these values, which stay
		// zero until then.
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

	private void getData(ArrayList<MovementDetails> list, String type) {
		ArrayList<Integer> steplist = new ArrayList<Integer>();
		for (int i = 0; i < list.size(); i++) {
			try {
				if (type.equals("steps")) {
					steplist.add(Integer.parseInt(list.get(i).getSteps()));
				} else if (type.equals("distance")) {
					steplist.add((int) Double.parseDouble(list.get(i).getDist()));
				} else if (type.equals("calories")) {
					steplist.add((int) Double.parseDouble(list.get(i).getCal()));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		data = steplist;
		int step = 0;
		for (int i = 0; i < steplist.size(); i++) {
			step += steplist.get(i);
		}
		initData(steplist, type);
	}

	/**
	 * Finds the recordList entry whose yyyyMM key matches the shown month and draws its days; if
	 * no entry matches, the chart stays as it was.
	 */
	private void getData(ArrayList<RecordUtils> list, String type,int position) {
		SimpleDateFormat d = new SimpleDateFormat("yyyyMM");
		for (int j = 0; j < list.size(); j++) {
			if (list.get(j).getDate().equals(d.format(calendar.getTime()))) {
				ArrayList<Integer> steplist = new ArrayList<Integer>();
				for (int i = 0; i < list.get(j).getmList().size(); i++) {
					try {
						if (type.equals("steps")) {
							// A value that does not parse is skipped, so the list can be shorter
							// than the month and later days move one bar left.
							steplist.add(Integer.parseInt(list.get(j).getmList().get(i).getSteps()));
						} else if (type.equals("distance")) {
							steplist.add((int) Double.parseDouble(list.get(j).getmList().get(i).getDist()));
						} else if (type.equals("calories")) {
							steplist.add((int) Double.parseDouble(list.get(j).getmList().get(i).getCal()));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				data = steplist;
				int step = 0;
				for (int i = 0; i < steplist.size(); i++) {
					step += steplist.get(i);
				}
				initData(steplist, type);
				break;
			}
		}
	}

	/**
	 * 初始化View 数据
	 * 
	 */
	private void initData(ArrayList<Integer> list, String type) {
		// data must be non-empty here, since its size divides the chart width below.
		data = list;
		colorList = RecordUtils.getDataColor(data);
		viewRl.removeAllViews();
		// The chart is created once, with the sizes and type known at that moment, and reused for
		// later months; only its data, colours and labels are replaced.
		if(sv==null){
			sv = new StatisticalView(getActivity(), view_width, view_height);
			sv.setOnTouchListener(new mOnTouchListener());
			if (type.equals("steps")) {
				sv.setTYPE(0);
			} else if (type.equals("distance")) {
				sv.setTYPE(1);
			} else if (type.equals("calories")) {
				sv.setTYPE(2);
			}
		}
		
		
		// Targets are scaled like the data, so distance and calories are multiplied by 1000; a
		// target that fails to parse leaves 0.
		int target = 0;
		try {
			if (this.type.equals("steps")) {
				target = Integer.parseInt(Target.Instance().getStep_target());
			} else if (this.type.equals("distance")) {
				target = Integer.parseInt(Target.Instance().getDistance_target()) * 1000;
			} else if (this.type.equals("calories")) {
				target = Integer.parseInt(Target.Instance().getCalories_target()) * 1000;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		for (Integer i : data) {
			Log.i("mytest", "月 i : " + i);
		}
		int space = WindowUtils.dip2px(getActivity(), 5);
		// Splits the width into one bar per value with gaps; with view_width 1080, space 15 and 31
		// values, each bar is (1080 - 35 * 15) / 31 = 17 px.
		int width = (view_width - (data.size() + 4) * space) / data.size();
		sv.initView(data, null, width, (int) (view_height * 0.8), target);
		sv.setDATE_TYEP(2);
		sv.setSpace(space);
		sv.setOneColor(false);
		sv.setRect_color(colorList);
		sv.setStartSite(WindowUtils.dip2px(getActivity(), 15));

		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		SimpleDateFormat d;
		// Label pattern by language: day first for Chinese, weekday first for English, numeric
		// month for any other.
		if (language.endsWith("zh")) {
			d = new SimpleDateFormat("dd,MMM,EE");
		} else if (language.endsWith("en")) {
			d = new SimpleDateFormat("EE,MMM,dd");
		} else {
			d = new SimpleDateFormat("dd,MM,EE");
		}

		monList = new ArrayList<String>();
		// Builds one label per day of the shown month, from its year and month.
		for (int i = 0; i < calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
			// Each label takes its year and month from calendar and its day from the loop, one
			// label per day of the shown month.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
			c.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
			c.set(Calendar.DAY_OF_MONTH, i + 1);
			// English labels get an ordinal suffix from the last digits of the formatted day: 21
			// gives "st", but 11, 12 and 13 give "th".
			if (language.endsWith("en")) {
				String date = d.format(c.getTime());
				String string = date.substring(date.lastIndexOf(" ") + 1);
				if (string.endsWith("1") && !string.endsWith("11")) {
					d = new SimpleDateFormat("EE,MMM dd'st'");
				} else if (string.endsWith("2") && !string.endsWith("12")) {
					d = new SimpleDateFormat("EE,MMM dd'nd'");
				} else if (string.endsWith("3") && !string.endsWith("13")) {
					d = new SimpleDateFormat("EE,MMM dd'rd'");
				} else {
					d = new SimpleDateFormat("EE,MMM dd'th'");
				}
				monList.add(d.format(c.getTime()));
				// From the second English label on, d puts a space before the day, so the text
				// after the last space is just the day.
				d = new SimpleDateFormat("EE,MMM dd");
			} else {
				monList.add(d.format(c.getTime()));
			}
		}
		sv.setMonthList(monList);
		viewRl.addView(sv);
		sv.postInvalidate();
	}

	/**
	 * Moves the shown month by postion months and decides whether to redraw from the cache or
	 * refetch.
	 */
	private void getDate(int postion) {
		calendar.add(Calendar.MONTH, postion);
		int time = Integer.parseInt(format2.format(calendar.getTime()));
		// A month whose same day lies after today is refused: the month is stepped back by one and
		// dataPostion returns to 6, the newest slot.
		if (time > nowTime) {
			ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.no_more_data));
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
			dataPostion=6;
		} else {
			mouth.setText(format.format(calendar.getTime()));
			// Past the oldest cached month: fetch the seven months ending at the shown one, which
			// becomes slot 6.
			if (dataPostion<0){
				dataPostion=6;
				upDownDataType=1;
				upDownData(calendar, "1", 1);
			}else if(dataPostion>6){
				dataPostion=0;
				upDownDataType=2;
				upDownData(calendar, "1", 2);
			}else{
				Log.e("", "dataPostion==="+dataPostion);
				if (recordList != null) {
					getData(recordList,type,0);
				}
			}
		}
	}
	
	/**
	 * Sends the same query as the Calendar overload, with start and end times given directly.
	 */
	private void upDownData(String starttime, String endtime,String type) {
		getSport= new ExchangeBean();
		String watchID = L30BandApplication.getInstance().deviceMsg.getDeviceId();
		String userId = L30BandApplication.getInstance().user.getUserId();
		String watchType = "L30";
		String startTime = starttime;
		String endTime = endtime;
		String queryType = type;

		String postContent = "watchId=" + watchID + "&userId=" + userId + "&watchType=" + watchType + "&startTime="
				+ startTime + "&endTime=" + endTime + "&queryType=" + queryType;
		String url = "https://app.sport-service.example/sport/api/get_sport_total?";
		getSport.setUrl(url);
		System.out.println(postContent);
		getSport.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, getSport);
	}

	/**
	 * Builds the seven-month query around c and starts the request; the progress dialog stays up
	 * until onAfterUIRun.
	 */
	private void upDownData(Calendar c,String type,int postion) {
		getSport= new ExchangeBean();
		showDialog();
		// Works on a copy, so moving six months does not change the shown month.
		Calendar calendar = (Calendar) c.clone();
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM");
		String startime = "";
		String endtime ="";
		// With postion 1 the end is the last second of c's month and the start is the first day
		// six months earlier; otherwise the start is the first day of c's month and the end lies
		// six months later.
		if (postion==1) {
			 endtime = d.format(calendar.getTime()) + "-" + calendar.getMaximum(Calendar.DATE)
			 + " 23:59:59";
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 6);
			 startime = d.format(calendar.getTime()) + "-01" + " 00:00:00";
		} else {
			 startime = d.format(calendar.getTime()) + "-01" + " 00:00:00";
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 6);
			 endtime = d.format(calendar.getTime()) + "-" + calendar.getMaximum(Calendar.DATE)
					 + " 23:59:59";
			
		}
		Log.e("", "------------------下载运动数据数据-------------------");
		String watchID = L30BandApplication.getInstance().deviceMsg.getDeviceId();
		String userId = L30BandApplication.getInstance().user.getUserId();
		String watchType = "L30";
		String startTime = startime;
		String endTime = endtime;
		String queryType = type;

		String postContent = "watchId=" + watchID + "&userId=" + userId + "&watchType=" + watchType + "&startTime="
				+ startTime + "&endTime=" + endTime + "&queryType=" + queryType;
		String url = "https://app.sport-service.example/sport/api/get_sport_total?";
		Log.i("mytest", "月:postContent : "  + postContent);
		getSport.setUrl(url);
		getSport.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, getSport);
	}
	
	/**
	 * Hands a non-null reply to MoreJsonPase.upDownData, whose parsed form onAfterUIRun reads back
	 * through getParseBeanClass.
	 */
	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("-------------------------"+result.getCallBackContent());
		if (result.getCallBackContent() != null) {
			MoreJsonPase.upDownData(result);
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		
		if(result.getCallBackContent()==null){
			dismissDialog();
		}else{
		 // The parsed bean is an array: element 0 holds the reply's fields and element 1 the list
		 // of MovementDetails. A result of "0" means success; any other value shows the reply's
		 // message.
		 Object[] data=(Object[]) result.getParseBeanClass();
		 HashMap<String, String> map=(HashMap<String, String>) data[0];
		if (map.get("result").equals("0")) {
			ArrayList<MovementDetails> mlist = (ArrayList<MovementDetails>) data[1];
			Log.i("mytest", "月:mlist:" + mlist.toString());
			// Replaces the cache with the new window, grouped by month around calendar using
			// upDownDataType, then draws the shown month.
			recordList = RecordUtils.getMonthData(calendar, mlist, upDownDataType);
			getData(recordList,type,0);
		} else {
			ToastUtils.showTextToast(getActivity(), map.get("message"));
		}
		dismissDialog();
		}
	}

}
