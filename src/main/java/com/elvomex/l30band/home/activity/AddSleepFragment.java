/*
 * Lets the user pick a bedtime and a wake time, each as yesterday or today plus an hour and
 * minute, and uploads them as one sleep record. The two row clicks open wheel dialogs that write
 * zero-padded text into the row labels and set the two day flags. Save first runs checkData, which
 * rebuilds both times from those labels and flags into the two millisecond fields. Only then does
 * saveCloudSleepData read those fields to build the JSON body. The server reply comes back through
 * onAfterUIRun, which closes the progress dialog and shows a toast.
 */
package com.elvomex.l30band.home.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.teltetra.common.exchange.ExchangeBean;
import com.teltetra.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.utils.CommentUtil;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.dialog.DialogAttrSettingUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加睡眠
 */
public class AddSleepFragment extends BaseFragment implements View.OnClickListener {
    protected static final String TAG = AddSleepFragment.class.getSimpleName();
    private FragmentManager fm;
    private FragmentTransaction ft;
    /**
     * The hour and minute labels are the single store of the chosen times. checkData and the
     * dialogs both parse them back with Integer.parseInt, so they must keep holding plain digits.
     */
    private TextView text_bedtime_day, text_bedtime_hour, text_bedtime_min;
    private TextView text_awakwtime_day, text_awakwtime_hour, text_awakwtime_min;
    private TextView tv_add_sleep_sleep;
    private TextView tv_add_sleep_wakeup;
    private TextView tv_hours1, tv_mi1, tv_hours2, tv_mi2;
    /**
     * The default false means yesterday and matches the bedtime day label set in onCreateView. The
     * dialog listener and checkData both read this flag.
     */
    private boolean isSelectTodayBedTime = false;
    /**
     * The default true means today and matches the wake day label set in onCreateView.
     */
    private boolean isSelectTodayAwake = true;
    private View contentView;
    /**
     * These are wall-clock millisecond values written by checkData. saveCloudSleepData reads them,
     * so checkData must succeed first.
     */
    private long bedtimelong, awaketimelong;
    /**
     * Sizes are in sp, since setTextSize(float) uses scaled pixels. The headings get two more than
     * these.
     */
    private int frTextSize = 12;
    private int normalTextSize = 14;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fm = getFragmentManager();
        // Hands this fragment's manager to the first entry of the activity's fragment stack array.
        MainActivity.fragmentStackArray.get(0).setFragmentManager(fm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so the listeners and default day labels are set
        // up only once.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.add_sleep_view, null);
            contentView.findViewById(R.id.main).setOnClickListener(this);
            ((TextView) contentView.findViewById(R.id.title_text)).setText(getString(R.string.sleep_add_title));

            tv_add_sleep_sleep = (TextView) contentView.findViewById(R.id.tv_add_sleep_sleep);
            tv_add_sleep_wakeup = (TextView) contentView.findViewById(R.id.tv_add_sleep_wakeup);
            tv_add_sleep_wakeup.setText(" " + getString(R.string.sleep_add_awaketime));
            tv_add_sleep_sleep.setText(" " + getString(R.string.sleep_add_bedtime));

            tv_hours1 = (TextView) contentView.findViewById(R.id.tv_hours1);
            tv_mi1 = (TextView) contentView.findViewById(R.id.tv_mi1);
            tv_hours2 = (TextView) contentView.findViewById(R.id.tv_hours2);
            tv_mi2 = (TextView) contentView.findViewById(R.id.tv_mi2);

            contentView.findViewById(R.id.rl_back).setOnClickListener(this);

            text_bedtime_day = (TextView) contentView.findViewById(R.id.text_bedtime_day);
            text_bedtime_hour = (TextView) contentView.findViewById(R.id.text_bedtime_hour);
            text_bedtime_min = (TextView) contentView.findViewById(R.id.text_bedtime_min);

            text_awakwtime_day = (TextView) contentView.findViewById(R.id.text_awakwtime_day);

            text_bedtime_day.setText(CommentUtil.toUpperCaseFirstOne(getResourcesString(R.string.Yesterday)));

            text_awakwtime_day.setText(CommentUtil.toUpperCaseFirstOne(getResourcesString(R.string.today)));

            text_awakwtime_hour = (TextView) contentView.findViewById(R.id.text_awakwtime_hour);
            text_awakwtime_min = (TextView) contentView.findViewById(R.id.text_awakwtime_min);

            contentView.findViewById(R.id.rl_awake).setOnClickListener(this);
            contentView.findViewById(R.id.rl_bedtime).setOnClickListener(this);
            contentView.findViewById(R.id.rl_save).setOnClickListener(this);

        } else {
            // A view can have only one parent. The cached view is detached from its old container
            // before being returned, or adding it again would throw IllegalStateException.
            ViewGroup viewgroup = (ViewGroup) contentView.getParent();
            if (viewgroup != null) {
                viewgroup.removeView(contentView);
            }
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The label sizes are reapplied on each resume, so a locale change made while paused shows
        // up.
        setLaTextIfFrench();
    }

    public void setLaTextIfFrench() {
        // This tests the locale's country code, not its language. "FR" lowercases to "fr" and gets
        // the smaller 12 sp labels and 14 sp headings. Any other code gets 14 and 16.
        String langue = getResources().getConfiguration().locale.getCountry();
        Logger.msg(TAG, "   language :　" + langue + "  " + langue.toLowerCase().contains("fr"));
        if (langue.toLowerCase().contains("fr")) {
            tv_add_sleep_sleep.setTextSize(frTextSize + 2);
            text_bedtime_day.setTextSize(frTextSize);
            text_bedtime_hour.setTextSize(frTextSize);
            text_bedtime_min.setTextSize(frTextSize);

            tv_add_sleep_wakeup.setTextSize(frTextSize + 2);
            text_awakwtime_day.setTextSize(frTextSize);
            text_awakwtime_hour.setTextSize(frTextSize);
            text_awakwtime_min.setTextSize(frTextSize);

            tv_hours1.setTextSize(frTextSize);
            tv_mi1.setTextSize(frTextSize);
            tv_hours2.setTextSize(frTextSize);
            tv_mi2.setTextSize(frTextSize);
        } else {
            tv_add_sleep_sleep.setTextSize(normalTextSize + 2);
            text_bedtime_day.setTextSize(normalTextSize);
            text_bedtime_hour.setTextSize(normalTextSize);
            text_bedtime_min.setTextSize(normalTextSize);

            tv_add_sleep_wakeup.setTextSize(normalTextSize + 2);
            text_awakwtime_day.setTextSize(normalTextSize);
            text_awakwtime_hour.setTextSize(normalTextSize);
            text_awakwtime_min.setTextSize(normalTextSize);

            tv_hours1.setTextSize(normalTextSize);
            tv_mi1.setTextSize(normalTextSize);
            tv_hours2.setTextSize(normalTextSize);
            tv_mi2.setTextSize(normalTextSize);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseFragment.OnfragmentListener mListener = MainActivity.onBackListener(getActivity());
        if (mListener != null) {
            // On every pause, the listener from MainActivity is told 0 and 101 with no data.
            // Nothing is sent if the listener is null.
            mListener.mListener(0, 101, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                MainActivity.popBackStack();
                break;
            case R.id.rl_save:
                // checkData must run before the upload, because it is what fills bedtimelong and
                // awaketimelong.
                if (checkData()) {
                    saveCloudSleepData();
                } else {
                    Toast.makeText(mContext, R.string.sleep_time_err, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_bedtime:
                try {
                    final AlertDialog dialog3 = new AlertDialog.Builder(getActivity()).create();
                    // Showing first lets the alert build its window. setContentView then swaps in
                    // the wheel layout, which is why the views are looked up on the window.
                    dialog3.show();
                    Window window3 = dialog3.getWindow();
                    window3.setContentView(R.layout.dialog_startend_sleep_layout);
                    DialogAttrSettingUtil.setDialogShowStyle(window3);
                    final WheelView mKkDate = (WheelView) window3.findViewById(R.id.kk_date);
                    final WheelView mKkHour = (WheelView) window3.findViewById(R.id.kk_hour);
                    final WheelView mKkMi = (WheelView) window3.findViewById(R.id.kk_mi);
                    String[] t = {CommentUtil.toUpperCaseFirstOne(getString(R.string.Yesterday)),
                            CommentUtil.toUpperCaseFirstOne(getString(R.string.today))};
                    final ArrayWheelAdapter<String> wheelAdapter3 = new ArrayWheelAdapter<String>(getActivity(), t);

                    mKkDate.setViewAdapter(wheelAdapter3);
                    // The date wheel reopens on the day chosen before; the flag changes only when
                    // the wheel moves, and it is read even when the dialog is cancelled.
                    mKkDate.setCurrentItem(isSelectTodayBedTime ? 1 : 0);
                    // Wheel item indexes equal the shown values, because the hour adapter starts
                    // at 0 and runs to 23. The minute adapter does the same from 0 to 59. This
                    // lets the label numbers serve as indexes and the indexes serve as values.
                    mKkHour.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 23));
                    mKkHour.setCurrentItem(Integer.parseInt(text_bedtime_hour.getText().toString()));
                    mKkMi.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 59));
                    mKkMi.setCurrentItem(Integer.parseInt(text_bedtime_min.getText().toString()));

                    mKkDate.addChangingListener(
                            new OnWheelChangedListener() {
                                @Override
                                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                                    isSelectTodayBedTime = mKkDate.getCurrentItem() == 1;
                                    Logger.msg(TAG, "____:" + isSelectTodayBedTime);
                                }
                            }
                    );

                    window3.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog3.dismiss();
                        }
                    });
                    window3.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Logger.msg(TAG, " ...1");
                            String hour, mi;
                            // Pads single-digit values so labels always show two digits. Hour 7
                            // becomes "07", while 15 stays "15". The minutes are padded the same
                            // way.
                            if (String.valueOf(mKkHour.getCurrentItem()).length() == 1) {
                                hour = "0" + mKkHour.getCurrentItem();
                            } else {
                                hour = mKkHour.getCurrentItem() + "";
                            }
                            mi = mKkMi.getCurrentItem() + "";
                            if (mi.length() == 1) {
                                mi = "0" + mKkMi.getCurrentItem();
                            } else {
                                mi = mKkMi.getCurrentItem() + "";
                            }
                            // The day label follows the flag as it stands on save, which is the
                            // last position the wheel was moved to.
                            text_bedtime_day.setText(
                                    isSelectTodayBedTime ? CommentUtil.toUpperCaseFirstOne(getString(R.string.today)) :
                                            CommentUtil.toUpperCaseFirstOne(getString(R.string.Yesterday)));
                            text_bedtime_hour.setText(hour);
                            text_bedtime_min.setText(mi);
                            dialog3.dismiss();
                        }
                    });
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rl_awake:
                try {
                    // The wake picker repeats the bedtime flow but works on the wake labels and
                    // isSelectTodayAwake.
                    final AlertDialog dialog_awake = new AlertDialog.Builder(getActivity()).create();
                    dialog_awake.show();
                    Window window_awake = dialog_awake.getWindow();
                    window_awake.setContentView(R.layout.dialog_startend_sleep_layout);
                    DialogAttrSettingUtil.setDialogShowStyle(window_awake);
                    final WheelView mKkDate_awake = (WheelView) window_awake.findViewById(R.id.kk_date);
                    final WheelView mKkHour_awake = (WheelView) window_awake.findViewById(R.id.kk_hour);
                    final WheelView mKkMi_awake = (WheelView) window_awake.findViewById(R.id.kk_mi);
                    String[] t_awake = {CommentUtil.toUpperCaseFirstOne(getString(R.string.Yesterday)),
                            CommentUtil.toUpperCaseFirstOne(getString(R.string.today))};
                    final ArrayWheelAdapter<String> wheelAdapter_awake = new ArrayWheelAdapter<String>(getActivity(), t_awake);

                    mKkDate_awake.setViewAdapter(wheelAdapter_awake);
                    // The wake date wheel reopens on the day chosen before, as the bedtime picker
                    // does.
                    mKkDate_awake.setCurrentItem(isSelectTodayAwake ? 1 : 0);
                    mKkHour_awake.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 23));
                    mKkHour_awake.setCurrentItem(Integer.parseInt(text_awakwtime_hour.getText()
                            .toString()));
                    mKkMi_awake.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 59));
                    mKkMi_awake.setCurrentItem(Integer.parseInt(text_awakwtime_min.getText()
                            .toString()));

                    mKkDate_awake.addChangingListener(
                            new OnWheelChangedListener() {
                                @Override
                                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                                    isSelectTodayAwake = mKkDate_awake.getCurrentItem() == 1;
                                    Logger.msg(TAG, "____:" + isSelectTodayAwake);
                                }
                            }
                    );

                    window_awake.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog_awake.dismiss();
                        }
                    });
                    window_awake.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Logger.msg(TAG, " ...");
                            // Here the day label is written before the hour and minute. Its order
                            // does not matter, since only labels change until save.
                            text_awakwtime_day.setText(
                                    isSelectTodayAwake ? CommentUtil.toUpperCaseFirstOne(getString(R.string.today)) :
                                            CommentUtil.toUpperCaseFirstOne(getString(R.string.Yesterday)));
                            String hour, mi;
                            if (String.valueOf(mKkHour_awake.getCurrentItem()).length() == 1) {
                                hour = "0" + mKkHour_awake.getCurrentItem();
                            } else {
                                hour = mKkHour_awake.getCurrentItem() + "";
                            }
                            mi = mKkMi_awake.getCurrentItem() + "";
                            if (mi.length() == 1) {
                                mi = "0" + mKkMi_awake.getCurrentItem();
                            } else {
                                mi = mKkMi_awake.getCurrentItem() + "";
                            }
                            text_awakwtime_hour.setText(hour);
                            text_awakwtime_min.setText(mi);
                            dialog_awake.dismiss();
                        }
                    });
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 保存云睡眠数据
     */
    private void saveCloudSleepData() {
        // Opens the progress dialog that onAfterUIRun dismisses.
        showDialog();
        StringBuffer sb = new StringBuffer();
        //status为状态,自动填充数据 0--深睡 1--浅睡,3--清醒,16--睡着,17--起床
        sb.append("{\"startTime\":" + bedtimelong + ",\"status\":16},");
        sb.append("{\"startTime\":" + bedtimelong + ",\"status\":3},");
        sb.append("{\"startTime\":" + (bedtimelong + 180 * 1000) + ",\"status\":1},");
        sb.append("{\"startTime\":" + (bedtimelong + 180 * 1000 + 180 * 1000) + ",\"status\":0},");
        sb.append("{\"startTime\":" + (awaketimelong) + ",\"status\":17}");

        // The deep span is the whole span minus the two 180 s steps, in seconds. It is then split
        // into whole hours and leftover minutes. For bedtime 23:00 and wake 07:00, 28800 s minus
        // 360 gives 28440 s, which is 7 hours and 54 minutes.
        long intDeepSleep = (awaketimelong - bedtimelong - 180 * 1000 * 2) / 1000;
        int i = (int) intDeepSleep / 3600;
        int i1 = (int) intDeepSleep / 60 % 60;

        String userId = L30BandApplication.getInstance().user.getUserId();
        String type = "L30";
        // The body is joined by hand. totalDuration and deepDuration are in whole minutes, 480 and
        // 474 in the example above. checkData's 10-minute floor keeps deepDuration at 4 or more.
        // Quality, sleep, light, awake and count values are fixed literals.
        String reqParams = "{\"personId\":\"" + userId + "\",\"deviceType\":\"" + type + "\"," +
                "\"startTime\":" + bedtimelong + ",\"endTime\":" + awaketimelong +
                ",\"quality\":99,\"sleepDuration\":3,\"awakeDuration\":0," +
                "\"lightDuration\":3,\"deepDuration\":" + (awaketimelong - bedtimelong - 180 * 1000 * 2) / 1000 / 60 +
                ",\"totalDuration\":" + (awaketimelong - bedtimelong) / 1000 / 60 +
                ",\"awakeCount\":0,\"dataType\":1" + ",\"details\":[" + sb.toString() + "]}";
        String url = "https://api-host.example/appscomm/api/sleep/record/upload?";
        String conn = "";
        conn += reqParams;
        Logger.msg(TAG, conn);
        HashMap<String, String> map5 = new HashMap<String, String>();
        // The JSON headers and the user's access token travel in the extra parameter map, and the
        // body is the JSON built above.
        map5.put("accept", "application/json");
        map5.put("access_token", L30BandApplication.getInstance().user.getAccess_token());
        map5.put("Content-Type", "application/json;charset=UTF-8");
        exchangeBase.setOtherParameterMap(map5);

        ExchangeBean sleepBean = new ExchangeBean();
        sleepBean.setUrl(url);
        sleepBean.setPostContent(conn);
        exchangeBase.setRequestType("2");
        // The fragment passes itself to start, and onAfterUIRun handles the reply.
        exchangeBase.start(this, sleepBean);
    }

    /**
     * Returns true only when both times parse and the wake time is at least 10 minutes after
     * bedtime. As a side effect, it writes bedtimelong and awaketimelong.
     */
    public boolean checkData() {
        String bedtimeStr = "", awaketimeStr = "";
        Calendar calendar = Calendar.getInstance();

        // Both dates are taken from the device clock at the moment save is pressed, so "today"
        // always means the day of saving.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curDay = sdf.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        String preDay = sdf.format(calendar.getTime());

        try {
            if (!isSelectTodayBedTime) {
                // Yields text like "2024-03-09 23:05" from yesterday's date. parseTime supplies
                // the two-digit hour and minute the parser's HH:mm pattern expects.
                bedtimeStr = preDay + " " + parseTime(Integer.parseInt(text_bedtime_hour.getText().toString())) + ":" + parseTime(Integer.parseInt(text_bedtime_min.getText().toString()));
            } else {
                bedtimeStr = curDay + " " + parseTime(Integer.parseInt(text_bedtime_hour.getText().toString())) + ":" + parseTime(Integer.parseInt(text_bedtime_min.getText().toString()));
            }

            if (!isSelectTodayAwake) {
                awaketimeStr = preDay + " " + parseTime(Integer.parseInt(text_awakwtime_hour.getText().toString())) + ":" + parseTime(Integer.parseInt(text_awakwtime_min.getText().toString()));
            } else {
                awaketimeStr = curDay + " " + parseTime(Integer.parseInt(text_awakwtime_hour.getText().toString())) + ":" + parseTime(Integer.parseInt(text_awakwtime_min.getText().toString()));
            }
        } catch (NumberFormatException e1) {
            // If a label fails to parse, its string stays empty. The parse below then throws
            // ParseException and the method returns false.
            e1.printStackTrace();
        }
        System.out.println("bedtimeStr:" + bedtimeStr);
        System.out.println("awaketimeStr:" + awaketimeStr);
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date bedtime = sdf1.parse(bedtimeStr);
            Date awaketime = sdf1.parse(awaketimeStr);
            // The strings are parsed in the default zone. Adding its raw offset turns the instant
            // into the local wall-clock reading counted as if it were UTC. In UTC+8, local 23:00
            // parses to 15:00 UTC, and adding 8 hours gives a value that reads 23:00. The raw
            // offset leaves out daylight saving.
            TimeZone tz = TimeZone.getDefault();
            int offset = tz.getRawOffset();
            Log.i(TAG, "------------offset:" + offset + "/h:" + offset / 1000 / 3600);

            bedtimelong = bedtime.getTime() + offset;
            awaketimelong = awaketime.getTime() + offset;

            // A wake time before bedtime gives a negative gap and also fails. Yesterday 23:50 to
            // today 00:05 is 15 minutes and passes, while 23:50 to 23:55 the same day is 5 minutes
            // and fails.
            if (awaketimelong - bedtimelong < 1000 * 60 * 10) {
                Log.e(TAG, "睡眠时间不足10分钟，实际为" + (awaketimelong - bedtimelong) / 1000 / 60);
                return false;
            }

            return true;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Pads 0 to 9 with a leading zero. Values of 10 and above, and negatives, come back as plain
     * decimal text.
     */
    public String parseTime(int val) {
        String strTime;
        if (val >= 0 && val < 10) {
            strTime = "0" + val;
        } else {
            strTime = val + "";
        }
        return strTime;
    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        Logger.msg(TAG, "servce back data:" + result);
        // The progress dialog closes whatever the outcome. A null result shows no toast at all.
        dismissDialog();
        if (result != null) {
            Logger.msg(TAG, "content:" + result.getCallBackContent());
            try {
                // Reading "result" for the log already throws JSONException if the body isn't JSON
                // or lacks that key. The catch below then shows the failure toast.
                JSONObject json = new JSONObject(result.getCallBackContent());
                Logger.msg(TAG, "result : " + json.getInt("result"));
                // Only a result of 0 counts as success. Success also sets the application flag
                // isShouldLoadSportData to true.
                if (json != null && json.getInt("result") == 0) {
                    ToastUtils.showTextToast(mContext, getResourcesString(R.string.Successfully));
                    L30BandApplication.getInstance().isShouldLoadSportData = true;
                } else {
                    Log.e(TAG, "----------------1383-------------------");
                    ToastUtils.showTextToast(mContext, getResourcesString(R.string.Failed));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.showTextToast(mContext, getResourcesString(R.string.Failed));
            }
        }
    }

    @Override
    public void onDestroy() {
        // No cleanup is done here, because the cached view and the dialogs are not released
        // explicitly.
        super.onDestroy();
    }
}
