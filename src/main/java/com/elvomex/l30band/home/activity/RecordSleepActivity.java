/*
 * Shows one day's sleep record (bed time, wake time, total sleep, share of the sleep target and a
 * chart) for a date passed in the fragment arguments. On resume it asks a web service for a window
 * of sleep records through the inherited exchange helper. onParseDataRun parses the reply, and
 * onAfterUIRun turns it into per-day RecordUtils entries and merges them into recordUtilslist.
 * setUIDate then picks the entry matching the shared calendar and hands it to initUI. The Before
 * and After buttons move that calendar one day at a time; other controls open week, month, report,
 * share or Bluetooth LE sleep-tracking screens.
 */
package com.elvomex.l30band.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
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
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.exchange.ExchangeBean;
import com.teltetra.common.utils.FileUtils;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.common.utils.WindowUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.BleBaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.activity.DeviceBindSelectActivity;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.home.activity.utils.RecordUtils;
import com.elvomex.l30band.home.activity.view.StatisticalSleepView;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.model.SleepStatus;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.model.TotalSleep;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l30band.utils.ScreenShot2;
import com.elvomex.l30band.utils.dialog.DialogAttrSettingUtil;
import com.elvomex.l30band.utils.dialog.DialogTipUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class RecordSleepActivity extends BleBaseFragment {
    private TextView bed_time_text;
    private TextView wake_text_time_text;
    private TextView sleep_goal_text;
    private TextView sleep_time_text;
    private Button Before_btn;
    private Button After_btn;
    private RelativeLayout viewRl;
    private TextView tv_day;
    private TextView tv_week;
    private TextView tv_months;
    /**
     * Created on first use by isBindBlue and reused afterwards, so repeated checks share one tip
     * dialog.
     */
    private DialogTipUtil mDeviceSelectDialog;

    /**
     * Inflated once and kept across onCreateView calls, so the widgets found by init and the chart
     * stay with this fragment instance.
     */
    private View view;
    private TextView day;
    private TextView mouth;
    /**
     * Gives the yyyyMMdd day key. It is used both to compare against today and to match
     * RecordUtils entries by date.
     */
    private DateFormat format2;
    private String str;
    /**
     * Shared date being shown; the navigation buttons change it in place, and every request and
     * lookup reads it.
     */
    private Calendar calendar;

    /**
     * Size of the chart container, captured by a one-time layout listener in init; both stay 0
     * until the first layout pass.
     */
    private int view_width;
    private int view_height;
    /**
     * Net count of Before/After moves; getDate undoes a step that would go past today.
     */
    private int dayPostion;

    private StatisticalSleepView sv;
    private float x;
    /**
     * True while a press has not yet been classified as a horizontal or vertical drag.
     */
    private boolean isTouch;
    private float y;
    /**
     * Drag kind for the current gesture: 1 horizontal, 2 vertical, -1 reset after the finger
     * lifts.
     */
    private int TOUCH_TYPE;
    private Button record_switch_btn;
    /**
     * Starts at 6 and moves with each day step. Once it drops below upDownIndex * 6, getDate
     * issues a new fetch.
     */
    private int sleepViewIndex;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private ArrayList<Integer> data;
    /**
     * Today's date as a yyyyMMdd number; getDate compares against it to stop navigation at today.
     */
    private int nowTime;
    private DateFormat format;
    private String today;
    /**
     * Per-day results merged from every response since the last getSleepDateFromNet; each entry is
     * keyed by its yyyyMMdd date.
     */
    private ArrayList<RecordUtils> recordUtilslist;
    private String TAG = getClass().getSimpleName();
    private TextView title_syn;
    private mOnClickListener mOnclicClickListener;
    private boolean isReplace = false;
    /**
     * Passed to RecordUtils.getSleepRecordData together with the reply, so it must match the
     * window of the request in flight.
     */
    private int upDownDataType;
    /**
     * Counts how many refetch boundaries getDate has crossed; starts at 0.
     */
    int upDownIndex;
    String language;

    @Override
    public void onAttach(Activity activity) {

        // Registers the listener that handles result codes sent back through the fragment stack,
        // for example code 101 in mOnfragmentListener.
        super.onAttach(activity);

        setFragmentListener(new mOnfragmentListener());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is handed to the first entry of MainActivity's fragment stack, which is
        // presumably how other screens are pushed on top of this one.
        fm = getFragmentManager();// 取得FragmentManger物件
        MainActivity.fragmentStackArray.get(0).setFragmentManager(fm);

    }


    @SuppressWarnings("deprecation")
    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets one BLE callback launch the sleep-mode screen again each time the view is created.
        isOrderIn = false;
        if (view == null) {
            view = inflater.inflate(R.layout.record_sleep_layout, null);
            // The argument Calendar is cloned so that the day steps here do not move the caller's
            // copy.
            calendar = (Calendar) ((Calendar) getArguments().getSerializable("time")).clone();
            Locale l = getResources().getConfiguration().locale;
            language=l.getLanguage();
            // Picks a display pattern by language. The en pattern puts the day between the first
            // and last spaces, which dateFormat relies on.
            if(language.endsWith("zh")){
                format= new SimpleDateFormat("MMM dd EE yyyy");

            } else if(language.endsWith("en")){
                format= new SimpleDateFormat(
                        "EE,MMM dd yyyy");

            }else{
                format = new SimpleDateFormat(
                        "EE,dd MMM yyyy");

            }
            format2 = new SimpleDateFormat("yyyyMMdd");
            // An empty listener still makes the root clickable, so taps on blank areas are
            // consumed here and do not reach views underneath.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                }
            });

            // Initial state is a single fetch covering the days up to the shown date;
            // sleepViewIndex starts at the top of its six-step range.
            upDownDataType = 1;
            sleepViewIndex = 6;
            init(view);
            mOnclicClickListener = new mOnClickListener();
        } else {
            // The cached view may still be attached to its old container; Android refuses to add a
            // view that already has a parent, so it is detached first.
            ViewGroup viewgroup = (ViewGroup) view.getParent();
            if (viewgroup != null) {
                viewgroup.removeView(view);
            }

        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The LE service is bound only on devices that report Bluetooth 4. onPause unbinds under
        // the same check, so the two calls stay paired.
        if (L30BandApplication.getInstance().isBlutootch4()) {
            bindLeService();
        }
        // Refetches on every resume, so coming back from the add-sleep or sleep-mode screens shows
        // fresh data.
        getSleepDateFromNet();
    }

    private void getSleepDateFromNet() {
        Calendar todayTime = Calendar
                .getInstance();
        // Both dates are compared as yyyyMMdd strings, so only the calendar day matters, not the
        // time of day.
        today = format2.format(todayTime.getTime());
        String time = format2.format(calendar.getTime());

        if (time.equals(today)) {
            day.setText(getResourcesString(R.string.Today));
        } else {
            DateFormat dd = new SimpleDateFormat("EEEE");
            day.setText(dd.format(calendar.getTime()).toUpperCase());
        }
        // Sets the long date line. It must run after today is set, because dateFormat compares its
        // argument with today.
        dateFormat(time);

        // Replacing the list drops results from earlier visits; later responses only merge into
        // this new list.
        recordUtilslist = new ArrayList<RecordUtils>();
        // A yyyyMMdd number orders like the date itself, so getDate can detect a future day with a
        // plain integer comparison.
        nowTime = Integer.parseInt(format2
                .format(todayTime.getTime()));
        String date = format2.format(calendar.getTime());

        if (!date.equals(nowTime)) {
            // getRawOffset ignores daylight saving. At UTC+8 it adds 28800000 ms to each epoch
            // value sent to the server.
            TimeZone tz = TimeZone.getDefault();
            int offset = tz.getRawOffset();


            DateFormat d = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            Calendar totayC = Calendar.getInstance();

            // The end of the window is 23:59:59 of the current real day, not of the shown date.
            totayC.set(Calendar.HOUR_OF_DAY, 23);
            totayC.set(Calendar.MINUTE, 59);
            totayC.set(Calendar.SECOND, 59);

            String endtime = totayC.getTimeInMillis()+offset+"";

            System.out.println("endtime=="+d.format(totayC.getTime()));

            Calendar c = (Calendar) calendar.clone();

            // The start is midnight seven days before the shown date. Seconds are reset, but
            // milliseconds keep whatever the clone carried.
            c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 7);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);

            String starttime = c.getTimeInMillis()+offset+"";

            System.out.println("starttime=="+d.format(c.getTime()));

            // Type 3 tells getSleepRecordData that the window ends today rather than on the shown
            // date.
            upDownDataType = 3;

            sleepRecord(starttime, endtime);
        } else {
            sleepRecord(calendar, 1);
        }
    }

    /**
     * 获得当天凌晨的时间
     */
    public static int getTimesMorning(Calendar cal) {

        // Moves the passed Calendar itself to local midnight (hour, minute, second and millisecond
        // zeroed); the caller's object is changed.
        cal.set(Calendar.HOUR_OF_DAY, 0);

        cal.set(Calendar.SECOND, 0);

        cal.set(Calendar.MINUTE, 0);

        cal.set(Calendar.MILLISECOND, 0);

        // Epoch seconds truncated to int, for example midnight of a day yields that day's start in
        // seconds since 1970.
        return (int) (cal.getTimeInMillis() / 1000);

    }

    private void dateFormat(String day) {
        // With the en pattern "EE,MMM dd yyyy", or "MMM dd yyyy" after the first call, the text
        // between the first and last spaces is the day of month.
        String date = format.format(calendar.getTime());
        if (language.endsWith("en")) {
            String string = date.substring(date.indexOf(" ") + 1, date.lastIndexOf(" "));

            if (day.equals(today)) {
                // Ordinal suffix from the day text: "21" ends in 1 but not 11 and gets 'st', while
                // "11", "12" and "13" fall through to 'th'. The weekday name is added only for
                // today.
                if (string.endsWith("1")&&!string.endsWith("11")) {
                    format = new SimpleDateFormat("EEEE MMM dd'st' yyyy");
                } else if (string.endsWith("2")&&!string.endsWith("12")) {
                    format = new SimpleDateFormat("EEEE MMM dd'nd' yyyy");

                } else if (string.endsWith("3")&&!string.endsWith("13")) {
                    format = new SimpleDateFormat("EEEE MMM dd'rd' yyyy");

                } else {
                    format = new SimpleDateFormat("EEEE MMM dd'th' yyyy");

                }
            } else {
                if (string.endsWith("1")&&!string.endsWith("11")) {
                    format = new SimpleDateFormat("MMM dd'st' yyyy");
                } else if (string.endsWith("2")&&!string.endsWith("12")) {
                    format = new SimpleDateFormat("MMM dd'nd' yyyy");

                } else if (string.endsWith("3")&&!string.endsWith("13")) {
                    format = new SimpleDateFormat("MMM dd'rd' yyyy");

                } else {
                    format = new SimpleDateFormat("MMM dd'th' yyyy");

                }
            }
            mouth.setText(format.format(calendar.getTime()));
            // Resets the shared pattern so the next call again finds the day between the first and
            // last spaces.
            format = new SimpleDateFormat("MMM dd yyyy");
        } else if (language.equals("zh")) {
            if (day.equals(today)) {
                format = new SimpleDateFormat("yyyy MMM,dd EEEE");
            } else {
                format = new SimpleDateFormat("yyyy MMM,dd");
            }
            mouth.setText(format.format(calendar.getTime()));
        } else {
            if (day.equals(today)) {
                format = new SimpleDateFormat("EEEE dd MMM yyyy");
            } else {
                format = new SimpleDateFormat(
                        "dd MMM yyyy");
            }
            mouth.setText(format.format(calendar.getTime()));
        }
    }

    /**
     * Looks up every widget once and wires one click handler type to all controls;
     * mOnClickListener tells them apart by view id.
     */
    private void init(View v) {
        bed_time_text = (TextView) v.findViewById(R.id.bed_time_text);
        wake_text_time_text = (TextView) v.findViewById(R.id.wake_text_time_text);
        sleep_goal_text = (TextView) v.findViewById(R.id.sleep_goal_text);
        sleep_time_text = (TextView) v.findViewById(R.id.sleep_time_text);
        record_switch_btn = (Button) v.findViewById(R.id.record_switch_btn);
        record_switch_btn.setOnClickListener(new mOnClickListener());

        v.findViewById(R.id.rl_back)
                .setOnClickListener(new mOnClickListener());

        title_syn = (TextView) v.findViewById(R.id.title_syn);
        title_syn.setBackgroundResource(R.drawable.ico_share);
        v.findViewById(R.id.rl_reload)
                .setOnClickListener(new mOnClickListener());
        // The share control is hidden, so its click branch cannot be reached from this layout as
        // shown.
        v.findViewById(R.id.rl_reload)
                .setVisibility(View.GONE);
        tv_day = (TextView) v.findViewById(R.id.tv_day);
        tv_week = (TextView) v.findViewById(R.id.tv_week);
        tv_months = (TextView) v.findViewById(R.id.tv_months);

        // The day tab is shown as selected because this screen is the day view; week and month are
        // the other two tabs.
        tv_day.setBackgroundResource(R.drawable.top_day_on);
        tv_week.setBackgroundResource(R.drawable.top_week_off);
        tv_months.setBackgroundResource(R.drawable.top_months_off);

        day = (TextView) v.findViewById(R.id.day);
        mouth = (TextView) v.findViewById(R.id.mouth);
        day.setOnClickListener(new mOnClickListener());
        mouth.setOnClickListener(new mOnClickListener());

        Before_btn = (Button) v.findViewById(R.id.Before_btn);
        After_btn = (Button) v.findViewById(R.id.After_btn);
        Before_btn.setOnClickListener(new mOnClickListener());
        After_btn.setOnClickListener(new mOnClickListener());
        viewRl = (RelativeLayout) v.findViewById(R.id.viewRl);
        ViewTreeObserver vto = viewRl.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Reads the container size on the first layout pass only and then removes itself;
                // initUI builds the chart from these values.
                if (view_width == 0) {
                    viewRl.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                    view_width = viewRl.getWidth();
                    view_height = viewRl.getHeight();
                }
            }
        });

        v.findViewById(R.id.Sleep_report_btn).setOnClickListener(
                new mOnClickListener());
        v.findViewById(R.id.Add_sleep_btn).setOnClickListener(
                new mOnClickListener());

        v.findViewById(R.id.tv_day).setOnClickListener(new mOnClickListener());
        v.findViewById(R.id.tv_week).setOnClickListener(
                new mOnClickListener());
        v.findViewById(R.id.tv_months).setOnClickListener(
                new mOnClickListener());
    }

    /**
     * Fills the four summary texts from one day's SleepStatus, or zeros when it is null, then
     * rebuilds the chart from scratch.
     */
    private void initUI(SleepStatus ss) {
        if (ss != null) {
            bed_time_text.setText(ss.getStartSleepTime());
            wake_text_time_text.setText(ss.getEndSleepTime());
            // Total sleep is the sum of segment lengths whose status is "0" or "1"; segments with
            // any other status are not counted.
            int lenght = 0;
            for (int i = 0; i < ss.getList().size(); i++) {
                if (ss.getList().get(i).status.equals("0")) {
                    lenght += ss.getList().get(i).length;
                    Logger.msg(TAG, "    0: " + ss.getList().get(i).length
                            + "   length : " + lenght);

                } else if (ss.getList().get(i).status.equals("1")) {
                    lenght += ss.getList().get(i).length;
                    Logger.msg(TAG, "    1: " + ss.getList().get(i).length
                            + "   length : " + lenght);
                }
            }
            Logger.msg(TAG, " Length :   " + lenght);
            try {
                // Minutes split into hours and remainder, for example 450 gives 7 h and 30 min
                // with the localized units.
                sleep_time_text.setText(
                        lenght / 60 + getResourcesString(R.string.h) + lenght % 60 + getResourcesString(R.string.min));
                // The target is stored in hours, so it becomes minutes before the ratio; 450 min
                // against 8 h (480 min) gives 93.75%.
                int target = Integer.parseInt(Target.Instance()
                        .getSleep_target());
                int targetmin = target * 60;
                sleep_goal_text.setText(MathUtils.keepDecimal(
                        lenght * 1.0 / (targetmin * 1.0) * 100, 2) + "%"+getResourcesString(R.string.Goal));

            } catch (NumberFormatException e) {
                // A non-numeric target leaves the goal text unchanged; the duration text is
                // already set at this point.
                e.printStackTrace();
            }
        } else {
            // With no record, every text reads zero in the localized units.
            bed_time_text.setText("0"+getResourcesString(R.string.h));
            wake_text_time_text.setText("0"+getResourcesString(R.string.h));
            sleep_time_text.setText("0"+getResourcesString(R.string.h)+
                    "0" +getResourcesString(R.string.min));
            sleep_goal_text.setText("0" + "%"+getResourcesString(R.string.Goal));

        }
        // The old chart is dropped each time, so only one StatisticalSleepView is ever attached.
        viewRl.removeAllViews();
        // Uses the sizes captured by the layout listener; before the first layout these are still
        // 0.
        sv = new StatisticalSleepView(getActivity(), view_width, view_height);
        sv.setOnTouchListener(new mOnTouchListener());
        int space = 0;
        sv.setStartSite(WindowUtils.dip2px(getActivity(), 15));
        // A null status is replaced by an empty one so getList can still be read below.
        if (ss == null) {
            ss = new SleepStatus();
        } else {
            String time = ss.getStartSleepTime();
            if (!TextUtils.isEmpty(time)) {
                // Splits the start time on the localized hour unit. With unit "h", "23h15" gives
                // 23 and 15, and the chart starts at 23 * 60 + 15 = 1395.
                String[] str = time.split(getResourcesString(R.string.h));
                int hour = 0;
                int min = 0;
                try {
                    hour = Integer.parseInt(str[0]);
                    min = Integer.parseInt(str[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                sv.setStarttime(hour * 60 + min);
            }
        }
        Logger.msg(TAG, "       " + ss.getList().size());
        // The bars use 80% of the container height.
        sv.initView(ss.getList(), 0, (int) (view_height * 0.8));
        sv.setDATE_TYEP(3);
        sv.setSpace(space);
        viewRl.addView(sv);
        sv.postInvalidate();
    }

    /**
     * Moves the shared calendar by postion days, refuses any day after today, and updates the
     * texts and chart for the new day.
     */
    private void getDate(int postion) {
        Calendar c = Calendar.getInstance();
        DateFormat d = new SimpleDateFormat("yyyyMMdd");

        // Changes the shared calendar in place; a DAY_OF_YEAR outside the year rolls into the
        // neighbouring year under the default lenient Calendar.
        calendar.set(Calendar.DAY_OF_YEAR,
                calendar.get(Calendar.DAY_OF_YEAR) + postion);
        int time = Integer.parseInt(d.format(calendar.getTime()));
        Log.e("", "");
        // A future day is rejected: the toast is shown and the counters raised by the caller are
        // lowered again.
        if (time > nowTime) {
            ToastUtils.showTextToast(getActivity(),
					getResourcesString(R.string.no_more_data));
            calendar.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR));
            dayPostion--;
            sleepViewIndex--;
        } else {

            DateFormat dd = new SimpleDateFormat("EEEE");

            String nowDay = format2.format(calendar.getTime());
            // From the start value 6 with upDownIndex 0, the seventh Before tap makes the index
            // -1. upDownIndex becomes 1, the index becomes 12, and a new window ending on that day
            // is fetched; seven more taps reach 5 < 6 and fetch again.
            if (sleepViewIndex < upDownIndex * 6) {
                upDownIndex++;
                sleepViewIndex = upDownIndex * 6 + 6;
                upDownDataType = 1; // the seven days up to the shown one, as fetched

                sleepRecord(calendar, 1);
            }
            // Redraws from already merged data at once; if a fetch was just started, onAfterUIRun
            // redraws again when the reply arrives.
            setUIDate();
            dateFormat(nowDay);
            if (nowDay.equals(today)) {
                day.setText(getResourcesString(R.string.Today));
            } else {
                day.setText(dd.format(calendar.getTime()).toUpperCase());
            }
        }

    }

    /**
     * Sends a record request for an explicit window of epoch-millisecond strings; the reply comes
     * back through onParseDataRun and onAfterUIRun.
     */
    private void sleepRecord(String starttime, String endtime) {

        ExchangeBean register_bean = new ExchangeBean();
        String watchType = "L30";


        // The user id, device type, window and access token all travel in the query string, so the
        // POST body is left empty.
        String postContent = "personId=" + L30BandApplication.getInstance().user.getUserId() + "&deviceType=" + watchType
                + "&startDate=" + starttime + "&endDate=" + endtime + "&access_token=" + L30BandApplication.getInstance().user.getAccess_token();

        String url = "http://api.sleepband.example/api/sleep/record?" + postContent;
        register_bean.setUrl(url);
        System.out.println(postContent);
        register_bean.setPostContent("");
        // Request type "1" is set on the shared exchange helper just before start, so it applies
        // to this request.
        exchangeBase.setRequestType("1");
        exchangeBase.start(this, register_bean);
        // The progress dialog stays up until onAfterUIRun dismisses it.
        showDialog();
    }

    /**
     * Builds the window around the given day and sends it like the string overload; the argument
     * itself is not changed.
     */
    private void sleepRecord(Calendar c, int type) {


        // This local clone shadows the field, so the shown date stays where it is.
        Calendar calendar = (Calendar) c.clone();
        DateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

        String starttime, endtime;
        TimeZone tz = TimeZone.getDefault();
        int offset = tz.getRawOffset();
        // Type 1 covers midnight seven days back up to 23:59:59 of the given day; any other type
        // covers the given day through six days later.
        if (type == 1) {
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            System.out.println("endtime=="+format.format(calendar.getTime()));
            endtime = calendar.getTimeInMillis()+offset+"";

            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 7);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);


            starttime =  calendar.getTimeInMillis()+offset+"";

            System.out.println("starttime=="+format.format(calendar.getTime()));

        } else {

            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);

            starttime = calendar.getTimeInMillis()+offset+"";
            System.out.println("starttime=="+format.format(calendar.getTime()));
            // Six days are added after midnight, so the window spans seven whole calendar days
            // starting on the given day.
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 6);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);

            endtime =  calendar.getTimeInMillis()+offset+"";
            System.out.println("endtime=="+format.format(calendar.getTime()));

        }
        ExchangeBean register_bean = new ExchangeBean();
        String watchType = "L30";


        String postContent = "personId=" + L30BandApplication.getInstance().user.getUserId() + "&deviceType=" + watchType
                + "&startDate=" + starttime + "&endDate=" + endtime + "&access_token=" + L30BandApplication.getInstance().user.getAccess_token();

        String url = "http://api.sleepband.example/api/sleep/record?" + postContent;
        register_bean.setUrl(url);
        System.out.println(postContent);
        register_bean.setPostContent("");
        exchangeBase.setRequestType("1");
        exchangeBase.start(this, register_bean);
        showDialog();
    }

    @Override
    public void onParseDataRun(ExchangeBean result) {

        super.onParseDataRun(result);
        System.out.println("-------------------------"+result.getCallBackContent());

        // Parsing runs only when there is a body; MoreJsonPase stores its result on the same bean,
        // which onAfterUIRun then reads.
        if (result.getCallBackContent() != null) {

            MoreJsonPase.sleepRecord(result);
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        // No body counts as a failed request: the current day's entries are replaced by whatever
        // getSleepRecordData builds from an empty list, and a busy message is shown.
        if (result.getCallBackContent() == null) {
            dismissDialog();
            ArrayList<TotalSleep> mlist = new ArrayList<TotalSleep>();
            DateFormat timeFormat = new SimpleDateFormat(
                    "H'"+getResourcesString(R.string.h)+"'m");
            recordUtilslist = RecordUtils.getSleepRecordData(calendar, mlist,
                    upDownDataType, timeFormat);
            setUIDate();
            ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.ServerBusy));
        } else {

            Object[] data = (Object[]) result.getParseBeanClass();
            // The parsed bean is a two-element array: a map whose "result" value "0" marks
            // success, and the list of TotalSleep records.
            if (((HashMap<String, String>) data[0]).get("result").equals("0")) {

                ArrayList<TotalSleep> mlist = (ArrayList<TotalSleep>) data[1];

                DateFormat timeFormat = new SimpleDateFormat(
                        "H'"+getResourcesString(R.string.h)+"'m");
                ArrayList<RecordUtils> dlist = RecordUtils.getSleepRecordData(
                        calendar, mlist, upDownDataType, timeFormat);

                // Merges by date key: a day already present is overwritten with the newer entry,
                // and any other day is appended, so each date appears at most once.
                for (int i = 0; i < dlist.size(); i++) {
                    if (recordUtilslist.size() > 0) {
                        boolean isHave = false;
                        for (int j = 0; j < recordUtilslist.size(); j++) {
                            if (recordUtilslist.get(j).getDate()
                                    .equals(dlist.get(i).getDate())) {
                                recordUtilslist.set(j, dlist.get(i));
                                isHave = true;
                                break;
                            }
                        }
                        if (!isHave) {
                            recordUtilslist.add(dlist.get(i));
                        }
                    } else {
                        recordUtilslist.add(dlist.get(i));
                    }
                }
                // Redraws only after the merge, so the chart reflects the newest data for the
                // shown day.
                setUIDate();
            } else {
                Log.e(TAG, "----------------------626------------------------");
                ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Failed));
            }
            // Dismissed on both the success and the error-code paths.
            dismissDialog();

        }
    }

    /**
     * Shows the first merged entry whose date matches the shown day; if none matches, the texts
     * and chart are left as they were.
     */
    private void setUIDate() {
        for (int i = 0; i < recordUtilslist.size(); i++) {
            if (recordUtilslist.get(i).getDate()
                    .equals(format2.format(calendar.getTime()))) {
                initUI(recordUtilslist.get(i).getSleepStatus());
                break;
            }
        }
    }

    @Override
    protected boolean isBindBlue() {
        // An empty device id means no band is bound. The user is then offered the bind screen and
        // false is returned, which stops the caller.
        if (TextUtils.isEmpty(L30BandApplication.getInstance().deviceMsg
                .getDeviceId())) {
            if (mDeviceSelectDialog == null) {
                mDeviceSelectDialog = new DialogTipUtil();
            }
            // Choosing OK opens the device bind selection with request code 12; cancel does
            // nothing.
            mDeviceSelectDialog.showDialog(getActivity(), true,
                   getResourcesString(R.string.SETUP).replace("-", " ") + " ? ", 90, 148,
                    new DialogTipUtil.OkOrCancel() {
                        @Override
                        public void ok() {
                            DeviceBindSelectActivity.startActivity(
                                    getActivity(), 12, null);
                        }

                        @Override
                        public void cancel() {
                        }
                    });
            return false;
        }
        return true;

    }

    /**
     * Guards the BLE callbacks so the sleep-mode screen is started only once until onCreateView
     * resets the flag.
     */
    boolean isOrderIn = false;

    /**
     * One class serves every control; each click is dispatched on the id of the view that was
     * tapped.
     */
    private class mOnClickListener implements View.OnClickListener {
        private Bundle bundle;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_back:
                    MainActivity.popBackStack();
                    break;
                // Takes a screenshot in the background and then opens the share screen with the
                // file path.
                case R.id.rl_reload: {

                    showDialog();
                    new AsyncTask<Void, Void, String>() {

                        @Override
                        protected String doInBackground(Void... params) {
                            Calendar c = Calendar.getInstance();
                            DateFormat d = new SimpleDateFormat("yyyyMMddHHmmss");
                            String time = d.format(c.getTime());
                            // The file name is the yyyyMMddHHmmss time at capture, so
                            // onPostExecute can rebuild the same path from the returned string.
                            ScreenShot2.shoot(getActivity(),
                                    new File(FileUtils.getSDPATH() + "/ZeWatch2/"
                                            + time + ".png"));
                            return time;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            // If the progress dialog was closed while the screenshot was being
                            // taken, the share screen is not opened.
                            if (isDialogShow()) {
                                dismissDialog();
                                Bundle b = new Bundle();
                                b.putString(
                                        "path",
                                        FileUtils.getSDPATH() + "/ZeWatch2/"
                                                + result + ".png");
                                MainActivity.toNextFragment(
                                        new ShareActivity(),
                                        R.id.content_framelayout, b);
                            }

                        }

                    }.execute();
                }
                break;
                // The counters move first; getDate then either accepts the step or lowers them
                // again for a future day.
                case R.id.Before_btn:
                    dayPostion--;
                    sleepViewIndex--;
                    getDate(-1);
                    break;
                case R.id.After_btn:
                    dayPostion++;
                    sleepViewIndex++;

                    getDate(1);
                    break;
                // The report screen receives the shared calendar, so it opens on the day shown
                // here.
                case R.id.Sleep_report_btn:
                    Bundle b = new Bundle();
                    b.putSerializable("time", calendar);
                    MainActivity.toNextFragment(new RecordNumSleepActivity(),
                            R.id.content_framelayout, b);
                    break;

                case R.id.Add_sleep_btn:
                    // On Bluetooth 4 devices this button offers the sleep options; otherwise it
                    // follows the same screenshot-and-share path as rl_reload.
                    if (L30BandApplication.getInstance().isBlutootch4()) {
                        showAddSleepDialog();
                    } else {
                        showDialog();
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
                                    b.putString(
                                            "path",
                                            FileUtils.getSDPATH() + "/ZeWatch2/"
                                                    + result + ".png");
                                    MainActivity.toNextFragment(
                                            new ShareActivity(),
                                            R.id.content_framelayout, b);
                                }

                            }

                        }.execute();
                    }
                    break;

                case R.id.tv_week:
                    bundle = new Bundle();
                    bundle.putSerializable("time", calendar);
                    // The day view is popped before the week view is pushed, so the tabs swap
                    // places instead of stacking.
                    MainActivity.popBackStack();
                    MainActivity.toNextFragment(
                            new RecordSleepWeekActivity(),
                            R.id.content_framelayout, bundle);
                    break;

                case R.id.tv_months: {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("time", calendar);
                    MainActivity.popBackStack();
                    MainActivity.toNextFragment(
                            new RecordSleepMonthActivity(),
                            R.id.content_framelayout, bundle);
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Offers three choices: cancel, start live sleep tracking on the band, or enter a sleep record
     * by hand.
     */
    public void showAddSleepDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .create();
        // The dialog is shown before the content view is set, so the window exists when its views
        // are looked up.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.add_sleep_dialog_layout);
        DialogAttrSettingUtil.setDialogShowStyle(window);
        Button mbtnCancel = (Button) window
                .findViewById(R.id.btn_cancel);
        mbtnCancel.setText(mbtnCancel.getText().toString().toUpperCase());
        mbtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        window.findViewById(R.id.btn_startsleep).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Live tracking needs a bound band and Bluetooth switched on; without a
                        // stored MAC address a scan starts, and bleDisCovered then opens sleep
                        // mode.
                        if (isBindBlue()) {
                            if (!BluetoothUtils
                                    .getBluetoothAdapter()
                                    .isEnabled()) {
                                ToastUtils.showTextToast(
                                        mContext,
                                        getResourcesString(R.string.EnableBluetooth));
                            } else {

                                if (TextUtils
                                        .isEmpty(l30apApplication.macDeviceAddress)) {
                                    scanBLE(true);
                                } else {
                                    startActivity(new Intent(getActivity(),
                                            SleepModelActivity.class));
                                }
                            }
                        }
                    }
                });
        // Manual entry opens the add-sleep fragment; on returning, onResume fetches the data
        // again.
        window.findViewById(R.id.btn_addsleep).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        MainActivity.toNextFragment(new AddSleepFragment(),
                                R.id.content_framelayout, null);
                    }
                });
    }

    /**
     * Moves the chart cursor with horizontal drags; vertical drags are only classified and leave
     * the chart alone.
     */
    private class mOnTouchListener implements View.OnTouchListener {

        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The press point is kept so that later moves can be measured against it.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isTouch = true;
                y = event.getY();
                x = event.getX();
                isReplace = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                if (isTouch) {

                    // Horizontal wins when checked first: a move of more than 30 px sideways makes
                    // a horizontal drag, and otherwise more than 10 px up or down makes a vertical
                    // one.
                    if (Math.abs(x - event.getX()) > 30) {
                        TOUCH_TYPE = 1;
                        isTouch = false;
                    } else if (Math.abs(y - event.getY()) > 10) {
                        TOUCH_TYPE = 2;
                        isTouch = false;
                    }
                }

                // Once classified, the drag kind holds until the finger lifts, so a horizontal
                // drag keeps moving the cursor even if it drifts up or down.
                if (TOUCH_TYPE == 1) {
                    float X = event.getX() - sv.getStartSite();
                    int i = (int) (X / (sv.getRect_width() + sv.getSpace()));
                    sv.setX(event.getX());
                    sv.setText(str);
                    sv.postInvalidate();
                } else if (TOUCH_TYPE == 2) {
                    isReplace = false;
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Lifting the finger resets both flags so the next press is classified afresh.
                isTouch = true;
                TOUCH_TYPE = -1;
            }
            // Returning true claims the whole gesture; Android sends the move and up events only
            // to a listener that took the down event.
            return true;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (L30BandApplication.getInstance().isBlutootch4()) {
            unbindService();
        }
        // On leaving, the listener registered for this screen's host gets code 102.
        BaseFragment.OnfragmentListener mListener = MainActivity.onBackListener(getActivity());
        if (mListener != null)
            mListener.mListener(0, 102, null);
    }

    @Override
    public void bleDisCovered(Intent intent) {
        dismissDialog();
        // Opens sleep mode once per view creation, whether a scan found the band or the connection
        // dropped.
        if (!isOrderIn) {
            isOrderIn = true;
            startActivity(new Intent(getActivity(), SleepModelActivity.class));
        }
    }

    @Override
    public void bleGattConnected(Intent intent) {
    }

    @Override
    public void bleGattServiceTimeOut(Intent intent) {
    }

    @Override
    public void bleGattDissConnected(Intent intent) {
        dismissDialog();
        if (!isOrderIn) {
            isOrderIn = true;
            startActivity(new Intent(getActivity(), SleepModelActivity.class));
        }
    }

    @Override
    public void bleDataAvailable(Intent intent) {
    }

    @Override
    public void onServiceConncted() {
    }

    private class mOnfragmentListener implements BaseFragment.OnfragmentListener {

        @Override
        public void mListener(Object... object) {
            // The result code is read from the second argument and only 101 is handled; a reload
            // happens only while the application flag asks for sports data to be reloaded.
            if (object.length > 0) {
                int resultCode = (int) object[1];
                Logger.msg(TAG, "mListener resultCode: " + resultCode);
                if (resultCode == 101) {
                    if (L30BandApplication.getInstance().isShouldLoadSportData) {
                        getSleepDateFromNet();
                    }
                }
            }
        }
    }
}
