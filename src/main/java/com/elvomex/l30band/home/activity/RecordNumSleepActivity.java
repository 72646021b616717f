/*
 * Shows one day's sleep summary (light, deep, fell-asleep and awake durations, awake count and
 * total), fetched from a server in multi-day windows and kept in a per-date cache. onCreateView
 * clones the "time" argument into calendar and sends the first request through exchangeBase.
 * onParseDataRun turns the response into a parse bean, and onAfterUIRun merges the days into
 * recordlist and shows the entry for calendar through setData. The Before/After buttons move
 * calendar one day in getDate, which reads the cache, fetches another window when the paging
 * counters call for it, and pulls future dates back to today.
 */
package com.elvomex.l30band.home.activity;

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
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.exchange.ExchangeBean;
import com.teltetra.common.utils.FileUtils;
import com.teltetra.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.activity.DeviceBindSelectActivity;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.home.activity.utils.RecordUtils;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.model.TotalSleep;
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

/**
 * 记录------------>睡眠模式
 * 
 */
public class RecordNumSleepActivity extends BaseFragment {
    /**
     * Value labels filled by setData; mouth and day are the date headers updated whenever calendar
     * moves.
     */
    private TextView mouth, day, num_sleep_text, num_awake_for_text,
            num_deepsleep_text, num_fell_asleep_text, num_awake_text,
            num_total_sleep_text,awake_text;
    private FragmentTransaction ft;
    private FragmentManager fm;
    private Button Before_btn, After_btn;
    /**
     * format is the "EE, MMM dd" header text; format2 is "yyyyMMdd", used both as the cache key
     * matched against RecordUtils.getDate() and as an integer for date comparison.
     */
    private DateFormat format, format2;

    /**
     * nowTime is today's yyyyMMdd read as an int, so a later day in that format always compares
     * larger; dayPostion is the net number of day steps taken.
     */
    private int dayPostion,nowTime;
    /**
     * The day currently shown; getDate moves it in place, and onAfterUIRun reads it to pick which
     * cached day to display.
     */
    private Calendar calendar;

    /**
     * today is the yyyyMMdd key of the current date; the time strings hold the last formatted
     * durations from setData.
     */
    private String today,totalTime,deepTime,lightTime;

    private RelativeLayout bg_rl;

    /**
     * Cache of per-day records across all responses; onAfterUIRun keeps at most one entry per
     * date.
     */
    private ArrayList<RecordUtils> recordlist;

    /**
     * Mode passed to RecordUtils.getSleepOneDayData: 1 for the first load on today, 3 for the
     * first load on another day, 2 for later paged loads.
     */
    private int upType;
    
    /**
     * Gesture state for mOnTouchListener: TOUCH_TYPE is 1 for a horizontal drag, 2 for a vertical
     * one, -1 after release.
     */
    private boolean isReplace=false;
    private int  TOUCH_TYPE;
    private float  y,x;
    private boolean isTouch;
    /**
     * Paging counter: starts at 6, Before lowers it, After raises it, and getDate fetches a new
     * window once it falls below upDownIndex*6.
     */
    private int sleepDataIndex;
    private View view;
    private DialogTipUtil mDeviceSelectDialog;
    /**
     * Number of extra windows fetched so far; with sleepDataIndex it sets the next fetch
     * threshold.
     */
    int upDownIndex;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands this fragment's manager to the first entry of MainActivity.fragmentStackArray.
        fm = getFragmentManager();
        MainActivity.fragmentStackArray.get(0).setFragmentManager(fm);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated only once and reused; on later calls it is detached from its old
        // parent, because a View that still has a parent cannot be added to a new container.
        if(view==null){
            view = inflater.inflate(R.layout.sleep_record, null);
            view.setOnTouchListener(new mOnTouchListener());
            calendar = Calendar.getInstance();
            // Needs a Calendar under the "time" argument; missing arguments make getArguments()
            // null and throw. The clone lets day stepping leave the caller's Calendar unchanged,
            // and it replaces the getInstance value above.
            calendar = (Calendar) ((Calendar) getArguments().getSerializable("time"))
                    .clone();
            format = new SimpleDateFormat("EE, MMM dd");
            format2 = new SimpleDateFormat("yyyyMMdd");

            Calendar c = Calendar.getInstance();
            today = format2.format(c.getTime());
            nowTime=Integer.parseInt(format2.format(c.getTime()));
            init(view);
            mouth.setText(format.format(calendar.getTime()));
            sleepDataIndex=6;
            upType = 1;
            // Today loads the window ending today through the Calendar overload, which adds the
            // raw time-zone offset.
            if (format2.format(calendar.getTime()).equals(today)) {
                day.setText(getResourcesString(R.string.Today));
                upDownSleepData(calendar, "1", 1);
            } else {
                SimpleDateFormat dd = new SimpleDateFormat("EEEE");
                day.setText(dd.format(calendar.getTime()));

                // For any other day, the window runs from midnight seven days before the chosen
                // day to the last second of the current day, passed as plain millis with no
                // offset.
                Calendar totayC = Calendar.getInstance();
                totayC.set(Calendar.HOUR_OF_DAY, 23);
                totayC.set(Calendar.MINUTE, 59);
                totayC.set(Calendar.SECOND, 59);
                String endtime = "" + totayC.getTimeInMillis();

                Calendar cc = (Calendar) calendar.clone();
                cc.set(Calendar.DAY_OF_YEAR, cc.get(Calendar.DAY_OF_YEAR) - 7);

                cc.set(Calendar.SECOND, 0);
                cc.set(Calendar.HOUR_OF_DAY, 0);
                cc.set(Calendar.MINUTE, 0);
                String starttime = "" + cc.getTimeInMillis();

                upType = 3;

                upDownSleepData(starttime, endtime);
            }
        }else {
            ViewGroup viewgroup=(ViewGroup)view.getParent();
            if(viewgroup!=null){
                viewgroup.removeView(view);
            }
        }

        return view;
    }

    private void init(View v) {
        v.findViewById(R.id.rl_back).setOnClickListener(
                new mOnClickListener());
        v.findViewById(R.id.rl_reload).setOnClickListener(
                new mOnClickListener());
        // The reload control starts hidden, so its click branch only runs if something shows it.
        v.findViewById(R.id.rl_reload).setVisibility(View.GONE);
        day = (TextView) v.findViewById(R.id.day);
        mouth = (TextView) v.findViewById(R.id.mouth);
        bg_rl = (RelativeLayout) v.findViewById(R.id.bg_rl);
        bg_rl.setOnClickListener(new mOnClickListener());
        mouth = (TextView) v.findViewById(R.id.mouth);
        day.setOnClickListener(new mOnClickListener());
        mouth.setOnClickListener(new mOnClickListener());

        Before_btn = (Button) v.findViewById(R.id.Before_btn);
        After_btn = (Button) v.findViewById(R.id.After_btn);
        Before_btn.setOnClickListener(new mOnClickListener());
        After_btn.setOnClickListener(new mOnClickListener());

        num_sleep_text = (TextView) v.findViewById(R.id.num_sleep_text);
        num_awake_for_text = (TextView) v
                .findViewById(R.id.num_awake_for_text);
        num_deepsleep_text = (TextView) v
                .findViewById(R.id.num_deepsleep_text);
        num_fell_asleep_text = (TextView) v
                .findViewById(R.id.num_fell_asleep_text);
        num_awake_text = (TextView) v.findViewById(R.id.num_awake_text);
        num_total_sleep_text = (TextView) v
                .findViewById(R.id.num_total_sleep_text);
        
        awake_text= (TextView) v
                .findViewById(R.id.awake_text);
        
        v.findViewById(R.id.Sleep_data_btn).setOnClickListener(new mOnClickListener());
    
        v.findViewById(R.id.Add_sleep_btn).setOnClickListener(new mOnClickListener());
        
        // The awake label switches to the Awake1 string when the locale language ends with "zh".
        Locale locale = getResources().getConfiguration().locale; 
        String language = locale.getLanguage();
        Log.e("", "language======="+language);
        if (language.endsWith("zh"))
        	awake_text.setText(R.string.Awake1);
        

    }

    /**
     * Durations arrive as decimal hours; each shows as the whole part in hours plus the fraction
     * times 60, truncated to minutes, e.g. 7.75 gives "7 h 45 min" and 1.999 gives "1 h 59 min"
     * (units from resources).
     */
    private void setData(TotalSleep totalsleep) {
        try {
            if (totalsleep != null) {
                
                double lightD=parseDouble(totalsleep.getLightDuration());
                lightTime=(int) lightD+" "+getResourcesString(R.string.h)+" "+(int)((lightD-(int)lightD)*60)+" "+getResourcesString(R.string.min);
                
                num_sleep_text.setText(lightTime);

                // The "awake for" figure is the awake duration plus the sleep duration, not the
                // awake duration alone.
                double awake = parseDouble(totalsleep
                        .getAwakeDuration())
                        + parseDouble(totalsleep.getSleepDuration());
                
                
                String awakeTime=(int) awake+" "+getResourcesString(R.string.h)+" "+(int)((awake-(int)awake)*60)+" "+getResourcesString(R.string.min);
                
                num_awake_for_text.setText(awakeTime);

                double deep = parseDouble(totalsleep
                        .getDeepDuration());
                deepTime=(int) deep+" "+getResourcesString(R.string.h)+" "+(int)((deep-(int)deep)*60)+" "+getResourcesString(R.string.min);
                num_deepsleep_text.setText(deepTime);

                
                double asleep = parseDouble(totalsleep
                        .getSleepDuration());
                String asleepTime=(int) asleep+" "+getResourcesString(R.string.h)+" "+(int)((asleep-(int)asleep)*60)+" "+getResourcesString(R.string.min);
                num_fell_asleep_text.setText(asleepTime);
                
                
                num_awake_text.setText(totalsleep
                        .getAwakeCount()
                        + " "+getResourcesString(R.string.times));

                Log.e("", "totalsleep===" + totalsleep.getDays());
                // The total is the sum of all four durations, e.g. light 3.5 + deep 2.25 + sleep
                // 0.5 + awake 0.25 = 6.5, shown as 6 h 30 min.
                double total = parseDouble(totalsleep.getLightDuration())
                        + parseDouble(totalsleep.getDeepDuration())
                        + parseDouble(totalsleep.getSleepDuration())
                        + parseDouble(totalsleep.getAwakeDuration());
                int hours=(int) total;
                int min=(int) ((total-hours)*60);
                
                totalTime=hours+" "+getResourcesString(R.string.h)+" "+min+" "+getResourcesString(R.string.min);
                
                num_total_sleep_text.setText(totalTime);
                
            } else {
                // A null day shows zero for every field instead of leaving the previous day's
                // values.
                num_sleep_text.setText("0 "+getResourcesString(R.string.h)+" "+0+" "+getResourcesString(R.string.min));
                num_awake_for_text.setText("0 "+getResourcesString(R.string.h)+" "+0+" "+getResourcesString(R.string.min));
                num_deepsleep_text.setText("0 "+getResourcesString(R.string.h)+" "+0+" "+getResourcesString(R.string.min));
                num_fell_asleep_text.setText("0 "+getResourcesString(R.string.h)+" "+0+" "+getResourcesString(R.string.min));
                num_awake_text
                        .setText("0 "+getResourcesString(R.string.times));
                num_total_sleep_text.setText("0 "+getResourcesString(R.string.h)+" "+0+" "+getResourcesString(R.string.min));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * postion is +1 or -1 days. Setting DAY_OF_YEAR out of range relies on the lenient Calendar,
     * which rolls into the neighbouring year (day 0 becomes the last day of the year before).
     */
    private void getDate(int postion) {
        calendar.set(Calendar.DAY_OF_YEAR,
                calendar.get(Calendar.DAY_OF_YEAR) + postion);
        int time=Integer.parseInt(format2.format(calendar.getTime()));
        Log.e("", "11111111111111111111111111111111");
        if(time<=nowTime){
            Log.e("", "3333333333333333333333333333333");
            // Traced from the start (index 6, upDownIndex 0): six Before presses bring the index
            // to 0, and the seventh gives -1 < 0, so upDownIndex becomes 1, the index 12, and the
            // week ending on the new day is fetched. The next fetch comes when the index reaches 5
            // (< 6).
            if(sleepDataIndex<upDownIndex*6){
                upDownIndex++;
                sleepDataIndex=upDownIndex*6+6;
                upType=2;
                upDownSleepData(calendar, "1", 1);
            }
            // Reads the cache first; if the day is missing, the labels keep their old values until
            // the pending fetch's onAfterUIRun shows the day.
            for (int i = 0; recordlist != null && i < recordlist.size(); i++) {
                if (recordlist.get(i).getDate().equals(format2.format(calendar.getTime()))) {
                    setData(recordlist.get(i).getTotalSleep());
                    break;
                }
            }
            mouth.setText(format.format(calendar.getTime()));
            
            SimpleDateFormat dd = new SimpleDateFormat("EEEE");
            String nowDay=format2.format(calendar.getTime());
            if(nowDay.equals(today)){
                day.setText(getResourcesString(R.string.Today));
            }else{
                day.setText(dd.format(calendar.getTime()));
            }
        }else{
            // Date is in the future: step back to today
            Log.e("", "222222222222222222222222222222222");
            // This undoes the increments made by the After button. It moves the calendar back to
            // today's year and DAY_OF_YEAR.
            dayPostion--;
            Calendar  c=Calendar.getInstance();
            calendar.set(Calendar.YEAR,c.get(Calendar.YEAR));
            calendar.set(Calendar.DAY_OF_YEAR,c.get(Calendar.DAY_OF_YEAR));
            // Undoes the increment the After click applied, so the paging counter stays in step
            // with the reset day.
            sleepDataIndex--;
            
        }
        
        
    }

    private class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.rl_back:
                // Back and Sleep_data_btn both leave by popping MainActivity's back stack.
                MainActivity.popBackStack();
                break;
                
            case R.id.rl_reload:
                showDialog();
                // Takes a screenshot off the UI thread into a file named by the current
                // yyyyMMddHHmmss time, then opens ShareActivity with that path. The share screen
                // opens only if the progress dialog is still showing when the task ends.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        Calendar c=Calendar.getInstance();
                        DateFormat d=new SimpleDateFormat("yyyyMMddHHmmss");
                        String time=d.format(c.getTime());
                        ScreenShot2.shoot(getActivity(),new File(FileUtils.getSDPATH()+"/ZeWatch2/"+time+".png"));
                        return time;
                    }
                    @Override
                    protected void onPostExecute(String result) {
                        if(isDialogShow()){
                            dismissDialog();
                            Bundle b=new Bundle();
                            b.putString("path", FileUtils.getSDPATH()+"/ZeWatch2/"+result+".png");
                            
                            MainActivity.toNextFragment(new ShareActivity(), R.id.content_framelayout,b);
                        }
                    }
                }.execute();
                break;

            case R.id.Before_btn:
                // The counters change before getDate runs, so its paging check sees the
                // already-moved index.
                dayPostion--;
                sleepDataIndex--;
                getDate(-1);
                break;
            case R.id.After_btn:
                // If this step lands past today, getDate reverses both increments and resets
                // calendar to today.
                dayPostion++;
                sleepDataIndex++;
                getDate(1);

                break;
            case R.id.Sleep_data_btn:
                MainActivity.popBackStack();
                break;
                
            case R.id.Add_sleep_btn:
                // When isBlutootch4 is true this offers the sleep-mode choices; otherwise it runs
                // the same screenshot-and-share flow as the reload button.
                if (L30BandApplication.getInstance().isBlutootch4()) {
                    showAddSleepDialog();
                } else {
                    showDialog();
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            Calendar c=Calendar.getInstance();
                            DateFormat d=new SimpleDateFormat("yyyyMMddHHmmss");
                            String time=d.format(c.getTime());
                            ScreenShot2.shoot(getActivity(),new File(FileUtils.getSDPATH()+"/ZeWatch2/"+time+".png"));
                            return time;
                        }
                        @Override
                        protected void onPostExecute(String result) {
                            if(isDialogShow()){
                                dismissDialog();
                                Bundle b=new Bundle();
                                b.putString("path", FileUtils.getSDPATH()+"/ZeWatch2/"+result+".png");
                                
                                MainActivity.toNextFragment(new ShareActivity(), R.id.content_framelayout,b);
                            }
                        }
                    }.execute();
                }
                break;
            default:
                break;
            }
        }

    }

    /**
     * Returns false when the stored device id is empty and prompts the user to bind one; OK opens
     * DeviceBindSelectActivity with code 12 and cancel does nothing. The tip dialog is created on
     * first need and reused afterwards.
     */
    protected boolean isBindBlue() {
        boolean isExist = true;
        if (TextUtils.isEmpty(L30BandApplication.getInstance().deviceMsg
                .getDeviceId())) {
            isExist = false;
            if (mDeviceSelectDialog == null) {
                mDeviceSelectDialog = new DialogTipUtil();
            }
            mDeviceSelectDialog.showDialog(getActivity(), true,
                    getResourcesString(R.string.SETUP).replace("-", " ") + " ? " ,
                    90, 148, new DialogTipUtil.OkOrCancel() {

                        @Override
                        public void ok() {
                            DeviceBindSelectActivity.startActivity(
                                    getActivity(), 12, null);
                        }

                        @Override
						public void cancel() {
						}
                    });
        }
        return isExist;

    }
    
    
    public void showAddSleepDialog() {
        // show() must come before setContentView on the window, because AlertDialog installs its
        // own content while showing and would replace a layout set earlier.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.add_sleep_dialog_layout);
        DialogAttrSettingUtil.setDialogShowStyle(window);
        Button mbtnCancel = (Button) window.findViewById(R.id.btn_cancel);
        // Upper-cases whatever label the layout gives the cancel button.
        mbtnCancel.setText((mbtnCancel.getText().toString()).toUpperCase());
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
                        // Starting sleep mode needs a bound device first (isBindBlue shows its own
                        // prompt if not) and then an enabled Bluetooth adapter; otherwise a toast
                        // asks to turn Bluetooth on.
                        boolean isExist = isBindBlue();
                        if (isExist) {
                            if (BluetoothUtils.getBluetoothAdapter().isEnabled()) {
                                 
                                startActivity(new Intent(getActivity(), SleepModelActivity.class));
                            } else {
                                ToastUtils.showTextToast(mContext, getResourcesString(R.string.EnableBluetooth));
                            }
                        }
                    }
                });
        window.findViewById(R.id.btn_addsleep).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Manual entry opens AddSleepFragment in the main content frame with no
                        // arguments.
                        MainActivity.toNextFragment(new AddSleepFragment(), R.id.content_framelayout, null);
                    }
                });
    }
    
    /**
     * gettype 1 builds the window ending on c: start at midnight seven days before, end at
     * 23:59:59 of c. Any other gettype starts at midnight of c and ends at 23:59:59 six days
     * later. The clone keeps c unchanged.
     */
    private void upDownSleepData(Calendar c,String type,int gettype) {
        ExchangeBean register_bean = new ExchangeBean();
        Calendar calendar = (Calendar) c.clone();
        String endtime, stattime;
        // getRawOffset ignores daylight saving, so the sent millis are the local times shifted by
        // the standard offset only.
        int offset = TimeZone.getDefault().getRawOffset();
        if (gettype == 1) {
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
             endtime = "" + (calendar.getTimeInMillis() + offset);
            System.out.println("endtime==" + format.format(calendar.getTime()));

            calendar.set(Calendar.DAY_OF_YEAR,
                    calendar.get(Calendar.DAY_OF_YEAR) - 7);

            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
             stattime = "" + (calendar.getTimeInMillis() + offset);
            System.out.println("starttime==" + format.format(calendar.getTime()));

        } else {
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
             stattime = "" + (calendar.getTimeInMillis() + offset);
            System.out.println("starttime==" + format.format(calendar.getTime()));
            calendar.set(Calendar.DAY_OF_YEAR,
                    calendar.get(Calendar.DAY_OF_YEAR) + 6);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
             endtime = "" + (calendar.getTimeInMillis() + offset);
            System.out.println("endtime==" + format.format(calendar.getTime()));
        }
        Log.e("", "------------------------下载睡眠数据-----------------");
        String watchType = "L30";
        // The query goes in the URL with an empty post body; qryType comes from type, and the
        // token comes from the application's user.
        String postContent = "personId="
                + L30BandApplication.getInstance().user.getUserId()
                + "&deviceType=" + watchType + "&startDate=" + stattime
                + "&endDate=" + endtime+"&qryType="+type+"&access_token="+L30BandApplication.getInstance().user.getAccess_token();

        String url = "https://app-band.example/band/api/sleep/total?"+postContent;

        register_bean.setUrl(url);
        register_bean.setPostContent("");
        exchangeBase.setRequestType("1");
        // The reply arrives through onParseDataRun and then onAfterUIRun; the progress dialog
        // shown here is dismissed in onAfterUIRun.
        exchangeBase.start(this, register_bean);
        showDialog();
    }
    
    /**
     * Sends the given start and end millis unchanged, with qryType fixed to 1 and no offset added.
     */
    private void upDownSleepData(String start,String end) {
        ExchangeBean register_bean = new ExchangeBean();
        String endtime, stattime;
        
            endtime=end;
            stattime=start;

        Log.e("", "------------------------下载睡眠数据-----------------");
        String watchType = "L30";
        String postContent = "personId="
                + L30BandApplication.getInstance().user.getUserId()
                + "&deviceType=" + watchType + "&startDate=" + stattime
                + "&endDate=" + endtime+"&qryType=1"+"&access_token="+L30BandApplication.getInstance().user.getAccess_token();

        String url = "https://app-band.example/band/api/sleep/total?"+postContent;

        register_bean.setUrl(url);
        register_bean.setPostContent("");
        exchangeBase.setRequestType("1");
        exchangeBase.start(this, register_bean);
        showDialog();
    }
    @Override
    public void onParseDataRun(ExchangeBean result) {
        super.onParseDataRun(result);
        System.out.println("返回数据:" + result.getCallBackContent());
        if (result.getCallBackContent() != null) {
            // Parses only a non-null reply; onAfterUIRun checks the same null case and reads the
            // parse bean filled here.
            MoreJsonPase.upDownSleepData(result);
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        // A null reply is treated as a server failure: the dialog is closed and a busy toast is
        // shown.
        if (result.getCallBackContent() == null) {
            dismissDialog();
            ToastUtils.showTextToast(getActivity(), getResources().getString(R.string.ServerBusy));
        } else {
            // Expects an Object[] whose element 0 is a map with "result" ("0" for success) and
            // whose element 1 is the list of TotalSleep.
            Object[] data = (Object[]) ((Object[]) result.getParseBeanClass());

            if (((String) ((HashMap) data[0]).get("result")).equals("0")) {

                ArrayList<TotalSleep> mlist = (ArrayList<TotalSleep>) data[1];

                // Turns the raw totals into per-day records relative to the current calendar and
                // upType.
                ArrayList<RecordUtils> list = RecordUtils.getSleepOneDayData(
                        calendar, mlist, upType);

                if (recordlist == null) {
                    recordlist = new ArrayList<RecordUtils>();
                }
                // Merge the new days into the cached list, replacing entries with the same date
                for (int i = 0; i < list.size(); i++) {

                    // A date already in the cache is overwritten, and a new one is appended.
                    // Because entries added earlier in this loop are checked too, repeated dates
                    // within one reply also keep only the last.
                    if (recordlist.size() > 0) {
                       boolean isHave=false;
                        for (int j = 0; j < recordlist.size(); j++) {
                            if (recordlist.get(j).getDate().equals(list.get(i).getDate())) {
                                recordlist.set(j, list.get(i));
                                isHave=true;
                                break;
                            }
                        }
                        if(!isHave)
                            recordlist.add(list.get(i));
                    } else {
                        recordlist.add(list.get(i));
                    }
                }

                // Uses the calendar as it is now, which may have moved since the request was sent,
                // and shows that day if the merged cache has it.
                for (int i = 0; i < recordlist.size(); i++) {
                    if (recordlist.get(i).getDate().equals(format2.format(calendar.getTime()))) {
                        setData(recordlist.get(i).getTotalSleep());
                        break;
                    }
                }
            } else {
                ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.ServerBusy));
            }
            dismissDialog();

        }

    }
    
    private class mOnTouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            
            // A press records the start point and re-arms classification for the new gesture.
            if(event.getAction()==MotionEvent.ACTION_DOWN){
                isTouch=true;
                y=event.getY();
                x=event.getX();
                isReplace=true;
                
            }else if(event.getAction()==MotionEvent.ACTION_MOVE){
                if(isTouch){
                    // Each gesture is classified once: a horizontal move over 30 px is checked
                    // first and wins, otherwise a vertical move over 10 px sets type 2, and after
                    // that isTouch stays false until release.
                    if(Math.abs(x-event.getX())>30){
                        TOUCH_TYPE=1;
                        isTouch=false;
                    }else if(Math.abs(y-event.getY())>10){
                        TOUCH_TYPE=2;
                        isTouch=false;
                    }
                }
                if(TOUCH_TYPE==1){
                  
                }else if(TOUCH_TYPE==2){
                    // A vertical drag clears isReplace, which the press had set to true.
                    isReplace=false;
                }
            }else if(event.getAction()==MotionEvent.ACTION_UP){
                isTouch=true;
                TOUCH_TYPE=-1;
                
            }
            // Returning true consumes every event, so this listener keeps receiving the move and
            // up events of the gesture.
            return true;
        }
    }
}
