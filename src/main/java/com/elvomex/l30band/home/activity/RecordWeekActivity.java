/*
 * Shows one measure (steps, distance or calories, from the "type" argument) as a bar chart of one
 * Monday-first week, plus its total and percent of the user's goal. onCreateView builds the view
 * once and requests a block of seven weeks ending with the current one. The exchange base hands
 * the reply to onParseDataRun and then onAfterUIRun, which splits it into weeks in recordList and
 * draws the week at dataPostion through getData and initData. The Before and After buttons move
 * dayPostion and dataPostion together, and moving off either end of recordList fetches the
 * neighbouring block.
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
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l30band.utils.ScreenShot2;
import com.elvomex.l30band.utils.WeekUtile;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class RecordWeekActivity extends BaseFragment
{

    /**
     * Created once in initData and kept, so later weeks only feed it new bars.
     */
    private StatisticalView sv;
    /**
     * Measure shown, read from the "type" argument; "sleep" sets no labels, no target and no chart
     * type.
     */
    private String type;
    /**
     * Bar values of the week shown, one per parsed entry; the touch listener indexes it by bar
     * number.
     */
    private ArrayList<Integer> data;
    private ArrayList<Integer> dataColor;

    // =====================week day mouth
    private TextView day;
    private TextView mouth;
    private Button Before_btn;
    private Button After_btn;
    // ==================================

    private TextView stepNum_text;
    private TextView goal_text;
    private TextView steps_text;
    private TextView week_data_text;
    private Button record_switch_btn;
    private RelativeLayout week_rl;
    private RelativeLayout day_rl;
    /**
     * A day inside the week shown. setDate resets it to now minus dayPostion weeks, and both the
     * request range and the week split in onAfterUIRun are anchored on it.
     */
    private Calendar calendar;
    private DateFormat format;
    private DateFormat format2;
    private int nowTime;
    private TextView week_steps_text;

    /**
     * Where the finger went down; a move of more than 30 px in x marks the drag horizontal, more
     * than 10 px in y marks it vertical, and x is tested first.
     */
    private float x, y;
    /**
     * 1 for a horizontal drag, 2 for a vertical one, -1 after the finger lifts; it starts at 0.
     */
    private int TOUCH_TYPE;
    /**
     * True while the current drag's direction is still undecided.
     */
    private boolean isTouch;

    /**
     * Size of viewRl taken once after its first layout; it stays 0 until then, and initData sizes
     * the bars from it.
     */
    private int view_width;
    private int view_height;

    /**
     * Cloned from the "time" argument so changes here never reach the caller's Calendar; it is
     * passed on unchanged to the day and month screens.
     */
    private Calendar todayCalendar;

    /**
     * Weeks from the last reply, as split by RecordUtils.getWeekData; dataPostion indexes it.
     */
    private ArrayList<RecordUtils> recordList;

    private RelativeLayout viewRl;

    private String str;

    /**
     * Inflated once and reused, so the screen keeps its state when the fragment's view is
     * recreated.
     */
    private View view;

    private ExchangeBean getSport;

    private TextView title_syn;

    private TextView tv_day, tv_week, tv_months;

    /**
     * Weeks back from the current week; 0 is this week, and getDate never lets it stay below 0.
     */
    private int dayPostion;

    /**
     * Index of the shown week in recordList. It moves opposite to dayPostion, and it starts at 6
     * because the first request loads seven weeks ending with this one.
     */
    private int dataPostion = 6;

    private FragmentManager fm;

    private FragmentTransaction ft;
    
    /**
     * Direction of the last fetch (1 back from calendar, 2 forward), passed to
     * RecordUtils.getWeekData with the reply.
     */
    private int upDownDataType=1;
    
    /**
     * Set true on touch down and false once a drag turns vertical.
     */
    private boolean isReplace=false;
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        fm = getFragmentManager();
        // Hands this fragment's manager to the first entry of MainActivity.fragmentStackArray
        // before any navigation from this screen.
        MainActivity.fragmentStackArray.get(0).setFragmentManager(fm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only the first call builds the view. Later calls detach the cached view from its old
        // parent, because a view can have only one parent.
        if (view == null)
        {
            try
            {
                Bundle b = getArguments();
                view = inflater.inflate(R.layout.record_layout, null);
                steps_text = (TextView) view.findViewById(R.id.steps_text);
                week_steps_text = (TextView) view.findViewById(R.id.week_steps_text);
                if (b != null)
                {
                    type = b.getString("type");
                    // The clone means this screen never changes the Calendar stored in the bundle.
                    todayCalendar = (Calendar) ((Calendar) b.getSerializable("time")).clone();
                    if (type.equals("steps"))
                    {
                        steps_text.setText(getResourcesString(R.string.STEPS));
                        week_steps_text.setText(getResourcesString(R.string.STEPS));
                    }
                    else if (type.equals("distance"))
                    {
                        steps_text.setText(getResourcesString(R.string.DISTANCE));
                        // A height unit of "1" shows distance in miles; any other value shows
                        // kilometres.
                        if (L30BandApplication.getInstance().user.getHeight_unit().equals("1"))
                        {
                            week_steps_text.setText("mi");
                        }
                        else
                        {
                            week_steps_text.setText(getResourcesString(R.string.km));
                        }

                    }
                    else if (type.equals("calories"))
                    {
                        steps_text.setText(getResourcesString(R.string.CALORIES));
                        week_steps_text.setText(getResourcesString(R.string.kcal));
                    }
                    else if (type.equals("sleep"))
                    {
                    }
                }

                day_rl = (RelativeLayout) view.findViewById(R.id.day_rl);
                week_rl = (RelativeLayout) view.findViewById(R.id.week_rl);
                day_rl.setVisibility(View.GONE);
                week_rl.setVisibility(View.VISIBLE);
                // The screen always opens on the current week; the passed "time" only travels to
                // the other tabs.
                calendar = Calendar.getInstance();
                format = new SimpleDateFormat("EE, MMM dd");
                format2 = new SimpleDateFormat("yyyyMMdd");
                nowTime = Integer.parseInt(format2.format(calendar.getTime()));
                init(view);
                day.setText(getResourcesString(R.string.Week));
                // This is a static flag, so it must be set before the WeekUtile calls for the week
                // bounds to start on Monday.
                WeekUtile.isMondayFirst = true;
                DateFormat d = new SimpleDateFormat("dd MMM");
                String starttime = d.format(WeekUtile.getFirstDayOfWeek(calendar.getTime()));
                String endtime = d.format(WeekUtile.getLastDayOfWeek(calendar.getTime()));
                mouth.setText(starttime + "-" + endtime);
                // Fetches backward (postion 1), so the reply ends with the current week and fills
                // recordList before anything is drawn.
                upDownData(calendar, "1", 1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            ViewGroup viewgroup = (ViewGroup) view.getParent();
            if (viewgroup != null)
            {
                viewgroup.removeView(view);
            }
        }
        return view;
    }

    private void init(final View view)
    {
        stepNum_text = (TextView) view.findViewById(R.id.stepNum_text);
        goal_text = (TextView) view.findViewById(R.id.goal_text);
        week_data_text = (TextView) view.findViewById(R.id.week_data_text);
        record_switch_btn = (Button) view.findViewById(R.id.record_switch_btn);
        record_switch_btn.setBackgroundResource(R.drawable.arrow_blue_updown);
        record_switch_btn.setOnClickListener(new mOnClickListener());
        view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
        view.findViewById(R.id.rl_reload).setOnClickListener(new mOnClickListener());
        view.findViewById(R.id.rl_reload).setVisibility(View.GONE);
        title_syn = (TextView) view.findViewById(R.id.title_syn);
        title_syn.setBackgroundResource(R.drawable.ico_share);
        day = (TextView) view.findViewById(R.id.day);
        mouth = (TextView) view.findViewById(R.id.mouth);
        day.setOnClickListener(new mOnClickListener());
        mouth.setOnClickListener(new mOnClickListener());
        Before_btn = (Button) view.findViewById(R.id.Before_btn);
        After_btn = (Button) view.findViewById(R.id.After_btn);
        Before_btn.setOnClickListener(new mOnClickListener());
        After_btn.setOnClickListener(new mOnClickListener());

        viewRl = (RelativeLayout) view.findViewById(R.id.viewRl);
        tv_day = (TextView) view.findViewById(R.id.tv_day);
        tv_week = (TextView) view.findViewById(R.id.tv_week);
        tv_months = (TextView) view.findViewById(R.id.tv_months);
        tv_day.setBackgroundResource(R.drawable.top_day_off);
        tv_week.setBackgroundResource(R.drawable.top_week_on);
        tv_months.setBackgroundResource(R.drawable.top_months_off);

        // The goal label uses the user's units. For distance in miles, the kilometre target is
        // first multiplied by 1000 into metres, which mToMi expects.
        if (type.equals("steps"))
        {
            week_data_text.setText(Target.Instance().getStep_target());
        }
        else if (type.equals("distance"))
        {
            if (L30BandApplication.getInstance().user.getHeight_unit().equals("0"))
            {
                week_data_text.setText(Target.Instance().getDistance_target());
            }
            else
            {
                try
                {
                    week_data_text.setText(""
                            + MathUtils.mToMi(Double.parseDouble(Target.Instance().getDistance_target()) * 1000));
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }

            }
        }
        else if (type.equals("calories"))
        {
            week_data_text.setText(Target.Instance().getCalories_target());
        }
        else if (type.equals("sleep"))
        {
        }

        // The chart needs viewRl's real size, which is known only after layout. On its first
        // callback the listener removes itself and records the width and height.
        ViewTreeObserver vto = viewRl.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (view_width == 0)
                {
                    viewRl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    view_width = viewRl.getWidth();
                    view_height = viewRl.getHeight();
                }
            }
        });
        view.findViewById(R.id.tv_day).setOnClickListener(new mOnClickListener());
        view.findViewById(R.id.tv_week).setOnClickListener(new mOnClickListener());
        view.findViewById(R.id.tv_months).setOnClickListener(new mOnClickListener());
    }

    /**
     * Turns one week's entries into integer bars for the current measure, shows the total and goal
     * percent, then draws the chart. An entry that fails to parse is skipped, so the list can be
     * shorter than the week. Distance and calories are cut to int on the same scale as the goal
     * times 1000, and the touch readout divides them back by 1000.
     */
    private void getData(ArrayList<MovementDetails> list, String type)
    {
        ArrayList<Integer> steplist = new ArrayList<Integer>();
        for (int i = 0; i < list.size(); i++)
        {
            try
            {
                if (type.equals("steps"))
                {
                    steplist.add(Integer.parseInt(list.get(i).getSteps()));
                }
                else if (type.equals("distance"))
                {
                    steplist.add((int) Double.parseDouble(list.get(i).getDist()));
                }
                else if (type.equals("calories"))
                {
                    steplist.add((int) Double.parseDouble(list.get(i).getCal()));
                }
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }

        data = steplist;
        int step = 0;
        for (int i = 0; i < steplist.size(); i++)
        {
            step += steplist.get(i);
        }
        // Shows the raw sum in chart units, so distance and calories are not divided by 1000 here.
        stepNum_text.setText(step + "");
        // The user's target, in the chart's units (distance and calories times 1000)
        int target = 0;
        try
        {
            target = Integer.parseInt(type.equals("steps") ? Target.Instance().getStep_target()
                    : type.equals("distance") ? Target.Instance().getDistance_target() : Target.Instance().getCalories_target())
                    * (type.equals("steps") ? 1 : 1000);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        // Example: 35000 steps against a 10000 target gives 350%. The cast drops the fraction, so
        // 99.9% shows as 99%.
        goal_text.setText((int) ((step * 1.0 / target) * 100) + "%");

        initData(steplist, type);

    }

    /**
     * Puts the chart into viewRl with the bar width chosen so that bars and gaps fill view_width.
     * Example: view_width 700 px, 7 bars and a 20 dp gap of 40 px give (700 - 280) / 7 = 60 px per
     * bar.
     */
    private void initData(final ArrayList<Integer> list, String type)
    {
        data = list;
        dataColor = RecordUtils.getDataColor(data);
        int target = 0;

        // Clearing first detaches the reused sv from viewRl, so the addView below can add it
        // again.
        viewRl.removeAllViews();

        if (sv == null)
        {
            sv = new StatisticalView(getActivity(), view_width, view_height);
            sv.setOnTouchListener(new mOnTouchListener());
            // The chart type is set only when sv is first created, since the same view is reused
            // for later weeks.
            if (type.equals("steps"))
            {
                sv.setTYPE(0);
            }
            else if (type.equals("distance"))
            {
                sv.setTYPE(1);
            }
            else if (type.equals("calories"))
            {
                sv.setTYPE(2);
            }
        }

        try
        {
            // Same target scale as getData: steps as is, distance and calories times 1000, to
            // match the bar values.
            if (this.type.equals("steps"))
            {
                target = Integer.parseInt(Target.Instance().getStep_target());
            }
            else if (this.type.equals("distance"))
            {
                target = Integer.parseInt(Target.Instance().getDistance_target()) * 1000;
            }
            else if (this.type.equals("calories"))
            {
                target = Integer.parseInt(Target.Instance().getCalories_target()) * 1000;
            }
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        int space = WindowUtils.dip2px(getActivity(), 20);

        int width = (view_width - data.size() * space) / data.size();
        for (Integer i : data)
        {
            Log.i("mytest", "周 i : " + i);
        }
        // Bars may use up to 80% of viewRl's height, and the target goes in with them.
        sv.initView(data, null, width, (int) (view_height * 0.8), target);
        sv.setOneColor(false);
        sv.setRect_color(dataColor);
        sv.setSpace(space);
        sv.setDATE_TYEP(1);
        sv.setStartSite(WindowUtils.dip2px(getActivity(), 15));

        viewRl.addView(sv);
        // postInvalidate requests a redraw with the new bars.
        sv.postInvalidate();

    }

    /**
     * Every clickable view gets its own instance, and the action depends only on the view id.
     */
    private class mOnClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.rl_back:
                MainActivity.popBackStack();
                break;
            case R.id.rl_reload:
                // In the background it saves a PNG screenshot named by the current time. If the
                // dialog is still shown afterwards, it opens ShareActivity with that file. The
                // path is rebuilt in onPostExecute from the returned timestamp, so both path
                // expressions must stay identical.
                showDialog();
                new AsyncTask<Void, Void, String>()
                {
                    @Override
                    protected String doInBackground(Void... params)
                    {
                        Calendar c = Calendar.getInstance();
                        DateFormat d = new SimpleDateFormat("yyyyMMddHHmmss");
                        String time = d.format(c.getTime());
                        ScreenShot2.shoot(getActivity(), new File(FileUtils.getSDPATH() + "/ZeWatch2/" + time + ".png"));
                        return time;
                    }

                    @Override
                    protected void onPostExecute(String result)
                    {
                        if(isDialogShow())
                        {
                           dismissDialog();
                           Bundle b=new Bundle();
                           b.putString("path", FileUtils.getSDPATH() + "/ZeWatch2/" + result + ".png");
                           MainActivity.toNextFragment(new ShareActivity(),
                           R.id.content_framelayout, b);
                        }
                    }

                }.execute();
                break;

            case R.id.Before_btn:
                // Before moves one week back: dayPostion goes up and the index into recordList
                // goes down.
                dayPostion++;
                dataPostion--;
                getDate(dayPostion);
                break;
            case R.id.After_btn:
                dayPostion--;
                dataPostion++;
                getDate(dayPostion);
                break;

            case R.id.tv_day:
                // The day and month tabs pop this screen and push the other view with the same
                // type and the original date.
                Bundle b = new Bundle();
                b.putString("type", type);
                b.putSerializable("time", todayCalendar);
                MainActivity.popBackStack();
                MainActivity.toNextFragment(new RecordActivity(), R.id.content_framelayout, b);
                break;
            case R.id.tv_months:
                Bundle b1 = new Bundle();
                b1.putString("type", type);
                b1.putSerializable("time", todayCalendar);
                MainActivity.popBackStack();
                MainActivity.toNextFragment(new RecordMonthActivity(), R.id.content_framelayout, b1);
                break;
            default:
                break;
            }
        }

    }

    /**
     * Moving After past the current week shows a toast and resets both counters to the current
     * week and index 6, without changing the chart or the range label.
     */
    private void getDate(int postion)
    {
        Log.e("", "week==============" + postion);
        if (postion < 0)
        {
            ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.no_more_data));
            dayPostion = 0;
            dataPostion = 6;
        }
        else
        {
            setDate(postion);
        }
    }

    /**
     * Sets calendar to now minus postion weeks, updates the range label, then draws that week from
     * recordList or fetches a new block. Example: postion 2 gives the week two weeks before this
     * one.
     */
    private void setDate(int postion)
    {
        DateFormat d = new SimpleDateFormat("dd MMM");
        Calendar cc = Calendar.getInstance();
        WeekUtile.isMondayFirst = true;
        calendar.setTime(cc.getTime());
        calendar.add(Calendar.WEEK_OF_YEAR, -postion);

        String starttime = d.format(WeekUtile.getFirstDayOfWeek(calendar.getTime()));
        String endtime = d.format(WeekUtile.getLastDayOfWeek(calendar.getTime()));
        mouth.setText(starttime + "-" + endtime);
        // Outside the loaded range: fetch the previous or next block of weeks
        if (dataPostion < 0)
        {
            // Stepped back past the oldest loaded week: fetch seven weeks ending with calendar's
            // week, so it lands at index 6.
            dataPostion = 6;
            upDownDataType=1;
            upDownData(calendar, "1", 1);
        }
        else if (dataPostion > recordList.size() - 1)
        {
            // Stepped forward past the newest loaded week: fetch seven weeks starting with
            // calendar's week, so it lands at index 0.
            dataPostion = 0;
            upDownDataType=2;
            upDownData(calendar, "1", 2);
        }
        else
        {
            Log.e("", "dataPostion===" + dataPostion);
            getData(recordList.get(dataPostion).getmList(), type);
        }
    }

    /**
     * Once a drag is horizontal, each move shows the value of the bar under the finger.
     */
    private class mOnTouchListener implements View.OnTouchListener
    {
        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                isTouch = true;
                y = event.getY();
                x = event.getX();
                isReplace=true;
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                if (isTouch)
                {
                    if (Math.abs(x - event.getX()) > 30)
                    {
                        TOUCH_TYPE = 1;
                        isTouch = false;
                    }
                    else if (Math.abs(y - event.getY()) > 10)
                    {
                        TOUCH_TYPE = 2;
                        isTouch = false;
                    }
                }
                if (TOUCH_TYPE == 1)
                {
                    // Example: start site 30 px, bar 60 px, gap 40 px. A finger at x 150 gives X
                    // 120 and slot 1, and 100 < 120 < 160, so bar 1 is shown. At x 200, X is 170,
                    // which falls in the gap and clears the text. If the slot is inside a bar but
                    // i is past the data, str keeps its previous value.
                    float X = event.getX() - sv.getStartSite();
                    int i = (int) (X / (sv.getRect_width() + sv.getSpace()));
                    if (((X > (sv.getRect_width() + sv.getSpace())
                            * i) && (X < ((i + 1) *
                            (sv.getRect_width() + sv.getSpace())) - sv.getSpace())))
                    {
                        if (i < data.size())
                        {
                            if (type.equals("steps"))
                            {
                                str = data.get(i) + "";
                            }
                            else if (type.equals("distance"))
                            {
                                // Chart units back to display units: 3456 becomes 3.456 before
                                // keepDecimal trims it to two places.
                                str = MathUtils.keepDecimal(data.get(i) * 1.0 / 1000, 2) + "";
                            }
                            else if (type.equals("calories"))
                            {
                                str = MathUtils.keepDecimal(data.get(i) * 1.0 / 1000, 2) + "";
                            }
                        }
                    }
                    else
                    {
                        str = "";
                    }
                    sv.setX(event.getX());
                    sv.setText(str);
                    sv.postInvalidate();
                }
                else if (TOUCH_TYPE == 2)
                {
                    isReplace=false;
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // Lifting the finger re-arms direction detection for the next drag.
                isTouch = true;
                TOUCH_TYPE = -1;
            }

            // Returning true claims every event, so the chart keeps receiving the rest of the
            // gesture.
            return true;
        }
    }

    /**
     * The type parameter is the query type sent to the server ("1" at every call here), not the
     * measure. postion 1 ends the range with calendar's week and postion 2 starts it there. The
     * reply comes back through onParseDataRun and onAfterUIRun.
     */
    private void upDownData(Calendar calendar, String type, int postion)
    {
        showDialog();
        DateFormat d = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = (Calendar) calendar.clone();
        String starttime;
        String endtime;
        if (postion == 1)
        {
            endtime = d.format(WeekUtile.getLastDayOfWeek(c.getTime())) + " " + "23:59:59";
            // 42 days is six weeks, so the range spans seven whole weeks: calendar's week and the
            // six before it, or after it in the else branch.
            c.add(Calendar.DATE, -42);
            starttime = d.format(WeekUtile.getFirstDayOfWeek(c.getTime())) + " " + "00:00:00";
        }
        else
        {
            starttime = d.format(WeekUtile.getFirstDayOfWeek(c.getTime())) + " " + "00:00:00";
            c.add(Calendar.DATE, 42);
            endtime = d.format(WeekUtile.getLastDayOfWeek(c.getTime())) + " " + "23:59:59";
        }
        getSport = new ExchangeBean();
        String watchID = L30BandApplication.getInstance().deviceMsg.getDeviceId();
        String userId = L30BandApplication.getInstance().user.getUserId();
        String watchType = "L30";
        String startTime = starttime;
        String endTime = endtime;
        String queryType = type;
        // Form-style body sent as the request's post content.
        String postContent = "watchId=" + watchID + "&userId=" + userId + "&watchType=" + watchType + "&startTime="
                + startTime + "&endTime=" + endTime + "&queryType=" + queryType;
        String url = "http://app.example/sport/api/get_sport_total?";
        Log.i("mytest", "周:" + "postContent : " + postContent);
        getSport.setUrl(url);
        System.out.println(postContent);
        getSport.setPostContent(postContent);
        // exchangeBase is inherited from BaseFragment; this fragment is passed as the receiver of
        // the callbacks below.
        exchangeBase.setRequestType("3");
        exchangeBase.start(this, getSport);
    }

    @Override
    public void onParseDataRun(ExchangeBean result)
    {
        super.onParseDataRun(result);
        System.out.println("-------------------------" + result.getCallBackContent());
        // Parsing runs only when the reply has content; its output is read back in onAfterUIRun
        // through getParseBeanClass.
        if (result.getCallBackContent() != null)
            MoreJsonPase.upDownData(result);
    }

    @Override
    public void onAfterUIRun(ExchangeBean result)
    {
        super.onAfterUIRun(result);
        if (result.getCallBackContent() == null)
        {
            // An empty reply only closes the dialog, and the chart stays as it was.
            dismissDialog();
        }
        else
        {
            // Parsed reply: element 0 is a map with "result" and "message", element 1 is the entry
            // list; a result of "0" means success.
            Object[] data = (Object[]) result.getParseBeanClass();
            HashMap<String, String> map = (HashMap<String, String>) data[0];
            if (map.get("result").equals("0"))
            {
                ArrayList<MovementDetails> mlist = (ArrayList<MovementDetails>) data[1];
                // Re-splits the reply around calendar in the direction of the fetch, then draws
                // the week at dataPostion, which setDate has already set to 6 or 0.
                recordList = RecordUtils.getWeekData(calendar, mlist,upDownDataType);
                getData(recordList.get(dataPostion).getmList(), type);
            }
            else
            {
                ToastUtils.showTextToast(getActivity(), map.get("message"));
            }
            dismissDialog();
        }
    }
}
