/*
 * Lets the user create or edit a reminder (type, time, weekdays and up to 8 characters of text),
 * optionally write it to the band over Bluetooth, and then record it on the server and in the
 * local database. The form is built once in onCreateView, and the save click validates the input
 * and opens a dialog that either goes straight to the server or starts a Bluetooth exchange. That
 * exchange is a small state machine on SENG_TYPE and NEXT_OPT_TYPE: an optional device-id check, a
 * firmware-version read, then the add or edit command. BLE 4.0 replies come in through
 * bleDataAvailable and parseData; classic-Bluetooth replies come in through BlueBroadcastReceiver,
 * while background threads resend commands until a reply stops them. An acknowledged write leads
 * to addRemindInfo or modifyRemindStatus, and onAfterUIRun updates the shared list in
 * RemindersActivity, saves to SQLService and pops the fragment.
 */
package com.elvomex.l30band.reminders.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.exchange.ExchangeBean;
import com.teltetra.common.utils.NetWorkUtils;
import com.teltetra.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.BleBaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BLE40Service;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.home.activity.WebViewActivity;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.model.Reminder;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l30band.utils.dialog.DialogAttrSettingUtil;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/*
 *  添加新的提醒
 * */
public class AddNewReminderActivity extends BleBaseFragment  {

    private String TAG = getClass().getName();
    private RadioButton wake_up_img, eat_img, medicine_img, sport_img, sleep_img, defined_img;
    private CheckBox check_on_btn1, check_on_btn2, check_on_btn3, check_on_btn4, check_on_btn5, check_on_btn6, check_on_btn7;
    private Button save_btn;
    private TextView time_text;
    private EditText note_edit;
    private RadioGroup radioGroup;
    /**
     * Type codes for sport, sleep, eat, medicine, wake-up and custom, in that order; note[] uses
     * the same index order for default texts, and setReminder maps the same codes back to radio
     * buttons.
     */
    private int img[] = {3, 4, 1, 2, 5, 128};

    /**
     * note holds the default reminder texts by the same index as img; date holds the weekday
     * labels from R.array.weeklist, indexed 0..6 for check_on_btn1..check_on_btn7.
     */
    private String[] note, date;
    /**
     * cycle is eight '0'/'1' characters: position 7 belongs to check_on_btn1 down to position 1
     * for check_on_btn7, and position 0 is never set here and is dropped by addRemindInfo.
     * "00000000" means no day picked, which save rejects. type "1" means editing an existing
     * reminder; any other value means adding.
     */
    private String week = "", cycle = "00000000", type = "0";
    private CheckBox[] checkBox = null;
    /**
     * SENG_TYPE names the request now waiting for a reply, and replies are read against it; -1
     * marks idle, which also suppresses reconnects and failure toasts in bleGattDissConnected.
     */
    private int SENG_TYPE;
    private int GET_DEVICE_ID = 1, GET_MSG = 2, SET_REMIND = 3, EDIT_REMIND = 4;
    /**
     * NEXT_OPT_TYPE tells checkVersion which command (SET_REMIND or EDIT_REMIND) to send once the
     * version reply has arrived.
     */
    private int NEXT_OPT_TYPE;
    private ArrayList<Reminder> mList;
    private RelativeLayout bg_rl;
    private View view;
    /**
     * Filled only in edit mode, before the form can change anything; beforeID holds the reminder's
     * original type value. Both go to the band as the old key in the edit command, and beforeTime
     * also lets an unchanged time pass the duplicate-time check. Both stay null when adding.
     */
    private String beforeID, beforeTime;
    private Reminder reminder;
    private ExchangeBean bean;
    /**
     * Retry threads: each is stopped through its flag before a new one replaces it, and any
     * incoming data reply stops them all.
     */
    private DeviceStatus mThread;
    private BlueBroadcastReceiver blueBR;
    private AddRemind addThread;
    private EditRemind editThread;
    private FragmentManager fm;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands this fragment's manager to the entry at index 2 of
        // MainActivity.fragmentStackArray.
        fm = getFragmentManager();
        MainActivity.fragmentStackArray.get(2).setFragmentManager(fm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused; later calls only detach it from its old parent, since
        // Android refuses to add a view that still has a parent.
        if (view == null) {
            Bundle b = getArguments();
            if (b != null) {
                // Edits go to the object returned by clone() rather than to the one stored in the
                // arguments; the "type" entry of the same bundle selects add or edit mode.
                reminder = (Reminder) ((Reminder) b.getSerializable("Reminder")).clone();//新待办对象
                type = b.getString("type");
            }


            note = new String[]{getResourcesString(R.string.Sport), getResourcesString(R.string.Sleep),
                    getResourcesString(R.string.Eat), getResourcesString(R.string.Medicine),
                    getResourcesString(R.string.WakeUp),
                    getResourcesString(R.string.Defined)};  //默认提醒文字
            view = inflater.inflate(R.layout.add_a_new_reminder, null);
            bg_rl = (RelativeLayout) view.findViewById(R.id.bg_rl);
            bg_rl.setOnClickListener(new mOnClickListener());
            view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
            date = getResources().getStringArray(R.array.weeklist);//提醒周期数据
            init();
            // The order here matters: setReminder turns cycle position i into checkBox[7 - i].
            checkBox = new CheckBox[]{check_on_btn1, check_on_btn2, check_on_btn3, check_on_btn4, check_on_btn5, check_on_btn6, check_on_btn7};
            // With no arguments the screen starts from an empty Reminder and type keeps its
            // default "0", that is, add mode.
            if (reminder == null) {
                reminder = new Reminder();
            }
            // The original type and time are read before setReminder runs, so they still hold the
            // stored values later used as the edit key.
            if (type.equals("1")) {
                beforeID = reminder.getType();//原来的ID号
                beforeTime = reminder.getTime();//原来的时间
            }
            setReminder();
        } else {
            ViewGroup viewgroup = (ViewGroup) view.getParent(); //得到父布局
            if (viewgroup != null) {
                viewgroup.removeView(view);//从父布局中移除
            }
        }
        return view;
    }

    private void setReminder() {
        // In edit mode the radio button is checked first and the note set afterwards, because the
        // radio listener overwrites note_edit with the type's default text and the saved note must
        // win.
        if (type.equals("1")) {
            //设置提醒图片被选中
            if (reminder.getType().equals("3")) {
                radioGroup.check(R.id.sport_img);
            } else if (reminder.getType().equals("4")) {
                radioGroup.check(R.id.sleep_img);
            } else if (reminder.getType().equals("1")) {
                radioGroup.check(R.id.eat_img);
            } else if (reminder.getType().equals("2")) {
                radioGroup.check(R.id.medicine_img);
            } else if (reminder.getType().equals("5")) {
                radioGroup.check(R.id.wake_up_img);
            } else if (reminder.getType().equals("128")) {
                radioGroup.check(R.id.defined_img);
            }


            //把周期转换成对应的复选框被选中
            //设置提醒周期
            cycle = reminder.getWeek();
            // Position 0 is skipped. Example: cycle "00000011" gives i = 6 checking checkBox[1]
            // (btn2) and i = 7 checking checkBox[0] (btn1); each setChecked fires
            // monCheckClickListener, which writes the same '1' back into cycle.
            for (int i = 1; i < cycle.length(); i++) {

                if (cycle.substring(i, i + 1).equals("1")) {
                    checkBox[checkBox.length - i].setChecked(true);
                }
            }


            //设置内容和时间
            note_edit.setText(reminder.getNote());
            time_text.setText(reminder.getTime());
        } else {
            // A new reminder starts at the current time, zero-padded, for example 08:05.
            Calendar c = Calendar.getInstance();
            DateFormat d = new SimpleDateFormat("HH:mm");
            time_text.setText(d.format(c.getTime()));
        }
    }

    /*
     *	初始化变量
     * */
    private void init() {
        // Listeners are attached here, before setReminder fills the form, so filling it also runs
        // the watcher and the check listeners.
        save_btn = (Button) view.findViewById(R.id.save_btn);//保存
        note_edit = (EditText) view.findViewById(R.id.note_edit);//输入框
        time_text = (TextView) view.findViewById(R.id.time_text);//时间选择
        time_text.setOnClickListener(new mOnClickListener());
        save_btn.setOnClickListener(new mOnClickListener());
        note_edit.addTextChangedListener(new mTextWatcher());

        //提醒周期复选框
        check_on_btn1 = (CheckBox) view.findViewById(R.id.check_on_btn1);
        check_on_btn2 = (CheckBox) view.findViewById(R.id.check_on_btn2);
        check_on_btn3 = (CheckBox) view.findViewById(R.id.check_on_btn3);
        check_on_btn4 = (CheckBox) view.findViewById(R.id.check_on_btn4);
        check_on_btn5 = (CheckBox) view.findViewById(R.id.check_on_btn5);
        check_on_btn6 = (CheckBox) view.findViewById(R.id.check_on_btn6);
        check_on_btn7 = (CheckBox) view.findViewById(R.id.check_on_btn7);

        check_on_btn1.setOnCheckedChangeListener(new monCheckClickListener());
        check_on_btn2.setOnCheckedChangeListener(new monCheckClickListener());
        check_on_btn3.setOnCheckedChangeListener(new monCheckClickListener());
        check_on_btn4.setOnCheckedChangeListener(new monCheckClickListener());
        check_on_btn5.setOnCheckedChangeListener(new monCheckClickListener());
        check_on_btn6.setOnCheckedChangeListener(new monCheckClickListener());
        check_on_btn7.setOnCheckedChangeListener(new monCheckClickListener());


        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        // Picking a type stores its code from img and puts that type's default text into the note;
        // custom clears the text so the user writes their own. The watcher then checks defined_img
        // again, which RadioGroup ignores because that button is already checked.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.sport_img:
                        reminder.setType("" + img[0]);
                        note_edit.setText(note[0]);
                        break;
                    case R.id.sleep_img:
                        reminder.setType("" + img[1]);
                        note_edit.setText(note[1]);
                        break;
                    case R.id.eat_img:
                        reminder.setType("" + img[2]);
                        note_edit.setText(note[2]);
                        break;
                    case R.id.medicine_img:
                        reminder.setType("" + img[3]);
                        note_edit.setText(note[3]);
                        break;
                    case R.id.wake_up_img:
                        reminder.setType("" + img[4]);
                        note_edit.setText(note[4]);
                        break;
                    case R.id.defined_img:
                        reminder.setType("" + img[5]);
                        note_edit.setText("");
                        break;


                }
            }
        });
    }

    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Back pops the fragment, save validates and opens the sync dialog, and the time text
            // opens the hour/minute picker.
            switch (v.getId()) {
                case R.id.rl_back:
                    MainActivity.popBackStack();
                    break;
                case R.id.save_btn:
                    // The checks run in this order and each failure shows a toast and returns:
                    // Bluetooth on, network up, type set, at least one weekday, non-empty note, at
                    // most 8 characters, time not already used.
                    if (isBindBlue()) {
                        if (BluetoothUtils.getBluetoothAdapter().isEnabled() == false) {
                            ToastUtils.showTextToast(mContext,
                                    getResourcesString(R.string.EnableBluetooth));
                            return;
                        }

                        if (!NetWorkUtils.isNetworkConnected(mContext)) {
                            ToastUtils.showTextToast(mContext,
                                    getResourcesString(R.string.Network_unavailable));
                            return;
                        }

                        // Note and time are copied into reminder before validation, so even a
                        // rejected save leaves it holding the current form values.
                        reminder.setNote(note_edit.getText().toString());
                        reminder.setTime(time_text.getText().toString());
                        if (reminder.getType() == null || reminder.getType().equals("")) {
                            ToastUtils.showTextToast(getActivity(),
                                    getResourcesString(R.string.SelectTypeEvent));
                            return;
                        }

                        if (cycle.equals("00000000")) {
                            ToastUtils.showTextToast(getActivity(),
                                    getResourcesString(R.string.SelectReminderWeek));
                            return;
                        }

                        if (note_edit.getText().toString().equals("")) {
                            ToastUtils.showTextToast(getActivity(),
                                    getResourcesString(R.string.InputContent));
                            return;
                        }

                        // This length check matches the 8-character cut made by mTextWatcher.
                        if (note_edit.getText().toString().length() > 8) {
                            ToastUtils.showTextToast(getActivity(),
                                    getResources().getString(R.string.Lengthtoolong));
                            return;
                        }
                        reminder.setWeek(cycle);
                        Log.e("", "重复周期=================" + cycle);

                        //判断提醒列表中是否有这个时间
                        for (int i = 0; i < RemindersActivity.mList.size(); i++) {
                            String time = RemindersActivity.mList.get(i).getTime();
                            if (reminder.getTime().equals(time)) {
                                Log.e("", "1111111111111111111111111111111");
                                //判断是否是修改提醒页面
                                if (beforeTime == null || !reminder.getTime().equals(beforeTime)) {
                                    ToastUtils.showTextToast(getActivity(),
                                            getResourcesString(R.string.TimeReminders));
                                    return;
                                }
                            }
                        }


                        showReminderDialog(reminder);
                    }
                    break;
                case R.id.time_text:
                    try {
                        // The dialog is shown before its window is given the custom layout, and
                        // the wheels cover 0-23 hours and 0-59 minutes.
                        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                        dialog.show();
                        Window window = dialog.getWindow();
                        window.setContentView(R.layout.time_dialog_layout);
                        DialogAttrSettingUtil.setDialogShowStyle(window);
                        final WheelView hours = (WheelView) window.findViewById(R.id.hour);
                        final WheelView min = (WheelView) window.findViewById(R.id.min);
                        Button save_time_btn = (Button) window.findViewById(R.id.save_time_btn);
                        Button cancle_time_btn = (Button) window.findViewById(R.id.cancle_time_btn);
                        cancle_time_btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        hours.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 23));
                        min.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 59));
                        // The wheels start at the current text's hour and minute; text that
                        // doesn't split into two integers throws NumberFormatException, which is
                        // caught below before the save button gets its handler.
                        String[] time = time_text.getText().toString().split(":");
                        int hour = Integer.parseInt(time[0]);
                        int m = Integer.parseInt(time[1]);
                        hours.setCurrentItem(hour);
                        min.setCurrentItem(m);

                        save_time_btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The hour is written without padding and the minute with two
                                // digits: 9 and 5 give "9:05", 14 and 30 give "14:30".
                                time_text.setText(hours.getCurrentItem()
                                        + ":" + (min.getCurrentItem() < 10 ? "0" + min.getCurrentItem() : min.getCurrentItem()));
                                dialog.dismiss();
                            }
                        });
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private class monCheckClickListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each box appends or removes its weekday label and sets one cycle position. The
            // positions mirror setReminder: btn1 uses position 7 and btn7 uses position 1.
            switch (buttonView.getId()) {
                case R.id.check_on_btn1:
                    if (isChecked) {
                        week = week + date[0] + " ";
                        cycle = MathUtils.replaceIndex(7, cycle, "1");
                    } else {
                        week.replace(date[0] + " ", "");
                        cycle = MathUtils.replaceIndex(7, cycle, "0");
                    }
                    break;
                case R.id.check_on_btn2:
                    if (isChecked) {
                        week = week + date[1] + " ";
                        cycle = MathUtils.replaceIndex(6, cycle, "1");
                    } else {
                        week.replace(date[1] + " ", "");
                        cycle = MathUtils.replaceIndex(6, cycle, "0");
                    }
                    break;
                case R.id.check_on_btn3:
                    if (isChecked) {
                        week = week + date[2] + " ";
                        cycle = MathUtils.replaceIndex(5, cycle, "1");
                    } else {
                        week.replace(date[2] + " ", "");
                        cycle = MathUtils.replaceIndex(5, cycle, "0");
                    }
                    break;
                case R.id.check_on_btn4:
                    if (isChecked) {
                        week = week + date[3] + " ";
                        cycle = MathUtils.replaceIndex(4, cycle, "1");
                    } else {
                        week.replace(date[3] + " ", "");
                        cycle = MathUtils.replaceIndex(4, cycle, "0");
                    }
                    break;
                case R.id.check_on_btn5:
                    if (isChecked) {
                        week = week + date[4] + " ";
                        cycle = MathUtils.replaceIndex(3, cycle, "1");
                    } else {
                        week.replace(date[4] + " ", "");
                        cycle = MathUtils.replaceIndex(3, cycle, "0");
                    }
                    break;
                case R.id.check_on_btn6:
                    if (isChecked) {
                        week = week + date[5] + " ";
                        cycle = MathUtils.replaceIndex(2, cycle, "1");
                    } else {
                        week.replace(date[5] + " ", "");
                        cycle = MathUtils.replaceIndex(2, cycle, "0");
                    }
                    break;
                case R.id.check_on_btn7:
                    if (isChecked) {
                        week = week + date[6] + " ";
                        cycle = MathUtils.replaceIndex(1, cycle, "1");
                    } else {
                        week.replace(date[6] + " ", "");
                        cycle = MathUtils.replaceIndex(1, cycle, "0");
                    }
                    break;
            }
            Log.e("", "cycle=====" + cycle);
        }
    }

    /*
     *	EditText文本改变监听
     * */
    private class mTextWatcher implements TextWatcher {
        /**
         * Last accepted note of at most 8 characters, used to restore the text when an edit makes
         * it longer.
         */
        String mStrText = "";

        @Override
        public void afterTextChanged(Editable s) {
            String str = note_edit.getText().toString();

            // When the text grows past 8 characters, an exactly 8-character previous value is
            // restored, otherwise the first 8 of the new text are kept. Example: with "abcdefgh"
            // accepted, typing "i" restores "abcdefgh" and puts the cursor at the end. The setText
            // call runs this method again with the shorter text, which then takes the else branch.
            if (str.length() > 8) //提醒内容最多8个字符
            {
                if (mStrText.length() != 8) {
                    mStrText = str.substring(0, 8);
                }
                note_edit.setText(mStrText);
                Editable etext = note_edit.getText();
                Selection.setSelection(etext, mStrText.length());

            } else {
                // A note equal to a default text selects that type's button, and anything else
                // selects custom. Selecting a button resets the note to the same default text, and
                // checking an already checked id does nothing in RadioGroup, so the two listeners
                // do not loop.
                mStrText = str;
                if (note_edit.getText().toString().equals(note[0])) {
                    radioGroup.check(R.id.sport_img);
                } else if (note_edit.getText().toString().equals(note[1])) {
                    radioGroup.check(R.id.sleep_img);
                } else if (note_edit.getText().toString().equals(note[2])) {
                    radioGroup.check(R.id.eat_img);
                } else if (note_edit.getText().toString().equals(note[3])) {
                    radioGroup.check(R.id.medicine_img);
                } else if (note_edit.getText().toString().equals(note[4])) {
                    radioGroup.check(R.id.wake_up_img);
                } else {
                    radioGroup.check(R.id.defined_img);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    public static int length(String value) {
        int valueLength = 0;
        String chinese = "[\u0391-\uFFE5]";
        /* 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1 */
        for (int i = 0; i < value.length(); i++) {
            /* 获取一个字符 */
            String temp = value.substring(i, i + 1);
            /* 判断是否为中文字符 */
            if (temp.matches(chinese)) {
                /* 中文字符长度为2 */
                valueLength += 2;
            } else {
                /* 其他字符长度为1 */
                valueLength += 1;
            }
        }
        Log.d("", "--length=" + valueLength);
        return valueLength;
    }

    /*
     * 设置提醒
     * */
    private void setRemind(Reminder r) {

        // The running AddRemind thread is flagged to stop first and leaves its loop at its next
        // check. The new thread reads SENG_TYPE on every pass, so the caller's SENG_TYPE value
        // decides what it writes.
        if (addThread != null) {
            addThread.isStop = true;
        }
        Logger.msg(TAG, "      a");
        addThread = new AddRemind();
        addThread.r = r;
        addThread.start();

    }

    /*
     *	是否在计步器同步提醒
     * */
    private void showReminderDialog(final Reminder reminder) {
        // The positive button, labelled No, skips the band and sends the reminder to the server
        // with state "0". The negative button, labelled Yes, writes to the band first, and the
        // server request follows only after the band acknowledges.
        new AlertDialog.Builder(getActivity())
                .setTitle(getResourcesString(R.string.tips))
                .setMessage(getResourcesString(R.string.synchronizedPedometer))
                .setPositiveButton(getResourcesString(R.string.No), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDialog();

                        if (type.equals("1")) {
                            reminder.setState("0");
                            modifyRemindStatus();
                        } else {
                            reminder.setState("0");
                            addRemindInfo();
                        }
                    }
                }).setNegativeButton(getResourcesString(R.string.Yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e("", "reminder======" + reminder.getWeek());
                if (type != null && type.equals("1")) {
                    // When editing a reminder whose state is "1", the band is updated first.
                    // Otherwise it is treated as a new entry on the band, and its time must not
                    // clash with any other time already in the list.
                    if (reminder.getState().equals("1")) {
                        if (l30apApplication.isBlutootch4()) {
                            // With the BLE service not yet connected, the pending step is recorded
                            // and a scan started; when bleDisCovered runs it sends the recorded
                            // GET_MSG. The version reply then reaches checkVersion, which sends
                            // EDIT_REMIND.
                            if (!BLE40Service.isConnected || mBle40Service == null) {
                                SENG_TYPE = GET_MSG;
                                NEXT_OPT_TYPE = EDIT_REMIND;
                                scanBLE(true);
                                return;
                            }
                            showDialog();
                            NEXT_OPT_TYPE = EDIT_REMIND;
                            SENG_TYPE = GET_MSG;
                            sendData();
                        } else {
                            // On classic Bluetooth, a connected link starts EditRemind polling for
                            // the version. Otherwise searchBluetooth connects first, and the
                            // device-id reply in the receiver then starts the same thread.
                            if (BluetoothUtils.isConnect) {
                                showDialog();
                                SENG_TYPE = GET_MSG;
                                edtiRemind();
                            } else {
                                searchBluetooth();
                            }
                        }
                    } else {
                        //判断提醒列表中是否有这个时间
                        boolean isHave = false;
                        for (int i = 0; i < RemindersActivity.mList.size(); i++) {
                            String time = RemindersActivity.mList.get(i).getTime();
                            // This branch rewrites an edited reminder on the band as a new entry,
                            // so only its own old time is exempt from the duplicate check.
                            if (reminder.getTime().equals(time) && !reminder.getTime().equals(beforeTime)) {
                                Log.e("", "2222222222222222222222222222222");
                                ToastUtils.showTextToast(getActivity(),
                                        getResourcesString(R.string.TimeReminders));
                                return;
                            }

                        }

                        //添加本地提醒
                        if (!isHave) {

                            if (l30apApplication.isBlutootch4()) {
                                if (!BLE40Service.isConnected || mBle40Service == null) {
                                    SENG_TYPE = GET_MSG;
                                    NEXT_OPT_TYPE = SET_REMIND;
                                    scanBLE(true);
                                    return;
                                }
                                showDialog();
                                reminder.setState("1");
                                SENG_TYPE = GET_MSG;
                                // NEXT_OPT_TYPE is read only in checkVersion, when the version
                                // reply comes back, so setting it after the write still reaches
                                // that step.
                                sendData();
                                NEXT_OPT_TYPE = SET_REMIND;
                            } else {

                                if (BluetoothUtils.isConnect) {
                                    showDialog();
                                    reminder.setState("1");
                                    SENG_TYPE = GET_MSG;
                                    setRemind(reminder);
                                } else {
                                    searchBluetooth();
                                }
                            }
                        }
                    }
                } else {
                    //判断提醒列表中是否有这个时间
                    boolean isHave = false;
                    // In add mode any equal time in the list stops the sync, with no beforeTime
                    // exception.
                    for (int i = 0; i < RemindersActivity.mList.size(); i++) {
                        String time = RemindersActivity.mList.get(i).getTime();
                        if (reminder.getTime().equals(time)) {
                            Log.e("", "3333333333333333333333333333333");
                            ToastUtils.showTextToast(getActivity(),
                                    getResourcesString(R.string.TimeReminders));
                            return;
                        }

                    }
                    //添加本地提醒
                    if (!isHave) {

                        if (l30apApplication.isBlutootch4()) {
                            if (!BLE40Service.isConnected || mBle40Service == null) {
                                SENG_TYPE = GET_MSG;
                                NEXT_OPT_TYPE = SET_REMIND;
                                scanBLE(true);
                                return;
                            }
                            showDialog();
                            reminder.setState("1");
                            SENG_TYPE = GET_MSG;
                            sendData();
                            NEXT_OPT_TYPE = SET_REMIND;
                        } else {

                            if (BluetoothUtils.isConnect) {
                                showDialog();
                                reminder.setState("1");
                                SENG_TYPE = GET_MSG;
                                setRemind(reminder);
                            } else {
                                searchBluetooth();
                            }
                        }
                    }
                }
            }
        }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // BLE 4.0 bands use the bound service callbacks; classic bands use a receiver for seven
        // BluetoothUtils actions. onPause undoes whichever was set up here.
        if (l30apApplication.isBlutootch4()) {
            bindLeService();
        } else {
            //注册广播接收器
            blueBR = new BlueBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothUtils.BLUETOOTH_CONNECT);
            filter.addAction(BluetoothUtils.BLUETOOTH_DATA);
            filter.addAction(BluetoothUtils.BLUETOOTH_DISCONECT);
            filter.addAction(BluetoothUtils.BLUETOOTH_ERROW);
            filter.addAction(BluetoothUtils.BLUETOOTH_STARTCONNECT);
            filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_ERROW);
            filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_OK);
            getActivity().registerReceiver(blueBR, filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (l30apApplication.isBlutootch4()) {
            unbindService();
        } else {
            // 注销广播接收器
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, so that case is caught.
                getActivity().unregisterReceiver(blueBR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // On pause, the back listener from MainActivity is notified with 0, 5 and an empty Intent.
        BaseFragment.OnfragmentListener mListener = MainActivity.onBackListener(getActivity());
        if (mListener != null) {
            mListener.mListener(0, 5, new Intent());
        }

    }

    private class BlueBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast is ignored unless MyPushMsgService.sendOrderIndex is below -1.
            if (MyPushMsgService.sendOrderIndex < -1) {
                if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {
                    String address = intent.getExtras().getString("address");
                    Log.e("", "连接成功===" + address);
                    SENG_TYPE = GET_DEVICE_ID;
                    mThreadStrat();
                } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {
                    // Any data reply stops all three retry threads, because a reply means the last
                    // command reached the band.
                    byte[] data = intent.getExtras().getByteArray("data");
                    Logger.msg(TAG, "   " + MathUtils.bytesToHexString(data));
                    if (mThread != null) {
                        mThread.istimeOut = true;
                    }

                    if (editThread != null) {
                        editThread.isStop = true;
                    }

                    if (addThread != null) {
                        addThread.isStop = true;
                    }
                    // A reply with byte 2 equal to 4 carries the device id as characters from byte
                    // 3 up to the next-to-last byte; the last byte is left out. A 10-byte reply
                    // gives a 6-character id.
                    if (data[2] == 4) {
                        String str = "";
                        for (int i = 3; i < data.length - 1; i++) {
                            str += (char) data[i];
                        }
                        Log.e("设备类型", "产品ID:" + str);
                        // A matching id moves on to the version request: edit mode starts
                        // EditRemind, add mode marks the reminder state "1" and starts AddRemind.
                        // A different id aborts, stops the id polling, shuts the client down and
                        // shows a failure.
                        if (str.equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
                            if (type != null && type.equals("1")) {
                                SENG_TYPE = GET_MSG;
                                edtiRemind();
                            } else {
                                Log.e("", "---------添加提醒----------------");
                                reminder.setState("1");
                                SENG_TYPE = GET_MSG;
                                setRemind(reminder);
                            }

                        } else {
                            dismissDialog();
                            SENG_TYPE = -1;
                            mThread.istimeOut = true;
                            BluetoothUtils.getInstance(getActivity())
                                    .shutdownClient();
                            Log.e(TAG, "------------------690------------------------");
                            ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Failed));
                        }
                    } else if (SENG_TYPE == GET_MSG) {
                        SENG_TYPE = -1;
                        if (editThread != null) {
                            editThread.isStop = true;
                        }

                        if (addThread != null) {
                            addThread.isStop = true;
                        }

                        int s1 = data[3] & 0xFF;
                        int s2 = data[4] & 0xFF;
                        Log.e("", "--s1:" + s1 + "|s2:" + s2);
                        String version = s1 + "." + s2;
                        checkVersion(version);
                    } else if (data[3] == 0x0a && data[4] == 0x00) {
                        modifyRemindStatus();
                    } else if (data[3] == 0x08 && data[4] == 0x00) {
                        if (type.equals("1")) {
                            reminder.setState("1");
                            modifyRemindStatus();
                        } else {
                            reminder.setState("1");
                            addRemindInfo();
                        }
                    } else if (data[3] == 0x57 && data[4] == 0x00) {
                    } else if (data[3] == (byte) 0xb1 && data[4] == 0x00) {
                    } else if (data[3] == 0x56 && data[4] == 0x00) {
                    } else {
                        dismissDialog();
                        try {

                            Log.e(TAG, "-----------------711-----------------1");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (intent.getAction().equals(
                        BluetoothUtils.BLUETOOTH_DISCONECT)) {
                    // The retry threads also broadcast this action after their last attempt, so an
                    // exhausted retry ends here with the failure toast.
                    BluetoothUtils.getInstance(getActivity()).shutdownClient();

                    dismissDialog();
                    Log.e(TAG, "--------------------721-------------------");
                    ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Failed));
                } else if (intent.getAction().equals(
                        BluetoothUtils.BLUETOOTH_STARTCONNECT)) {
                    String address = intent.getExtras().getString("address");
                } else if (intent.getAction().equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                    dismissDialog();
                }
            }
        }
    }

    /*
     *   搜索蓝牙设备
     * */
    private void searchBluetooth() {
        // If the adapter is off, the system is asked to enable it with request code 1; otherwise a
        // progress dialog is shown and the device connection starts.
        if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 1);
        } else {
            showDialog();
            connectDevice();
        }
    }

    /*
     * 连接设备
     * */
    private void connectDevice() {
        // An existing connection goes straight to device-id polling. Otherwise the band address is
        // looked up under two spellings of the same device name; when neither is found the attempt
        // fails, else startConnect runs and the BLUETOOTH_CONNECT broadcast starts the polling.
        if (BluetoothUtils.isConnect) {
            SENG_TYPE = GET_DEVICE_ID;
            mThreadStrat();
        } else {
            BluetoothUtils b = BluetoothUtils.getInstance(getActivity());
            if (b.getDeviceAddress("ZeWatch2") == null) {
                b.getBlueDevice(b.getDeviceAddress("ZEWATCH2"));
            } else {
                b.getBlueDevice(b.getDeviceAddress("ZeWatch2"));
            }
            if (b.getDeviceAddress("ZeWatch2") == null && b.getDeviceAddress("ZEWATCH2") == null) {
                dismissDialog();
                Log.e(TAG, "------------------817----------------------");
                ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Failed));
            } else {
                b.startConnect();
            }
        }
    }

    /*
     * 启动设备信息获取线程
     * */
    private void mThreadStrat() {
        Log.e("", "---------------启动线程---------------------");
        // The previous DeviceStatus thread is flagged before it is replaced, and it stops at its
        // next loop check.
        if (mThread != null) {
            mThread.istimeOut = true;
        }
        mThread = new DeviceStatus();
        mThread.start();
    }

    /*
     *	发送指令
     * */
    private void sendData() {
        // Writes the BLE request matching SENG_TYPE through mBle40Service; any other value writes
        // nothing. For SET_REMIND a time of "7:05" is sent as hour "7" and minute "05".
        if (SENG_TYPE == GET_DEVICE_ID) {
            WriteData.writeDeviceMsg(1, mBle40Service);
        } else if (SENG_TYPE == GET_MSG) {
            WriteData.writeDeviceMsg(3, mBle40Service);
        } else if (SENG_TYPE == SET_REMIND) {

            showDialog();
            String t = reminder.getTime();
            String[] time = t.split(":");
            WriteData.writeAddRemind(reminder.getType(), time[0], time[1],
                    reminder.getWeek(), reminder.getNote(), mBle40Service);
        } else if (SENG_TYPE == EDIT_REMIND) {
            showDialog();
            // The edit command uses beforeTime and beforeID as the old key and the current time,
            // type, week and note as new values, so it needs edit mode, where beforeTime is set.
            String t = beforeTime;
            String[] time = t.split(":");

            String at = reminder.getTime();
            String[] aftertime = at.split(":");
            WriteData.writeEditRemind(beforeID, time[0], time[1], reminder.getType(),
                    aftertime[0], aftertime[1], reminder.getWeek(), reminder.getNote(), mBle40Service);
            //修改提醒时状态默认为开启
            reminder.setState("1");
        }
    }

    /**
     * Stores the band version, then on BLE 4.0 sends the command named by NEXT_OPT_TYPE right
     * away. On classic Bluetooth it first compares numerically with the server firmware version in
     * preferences, which defaults to "0" so any readable version passes. Example: band "1.5"
     * against server "1.6" gives 1.5 < 1.6 and a prompt. There, Cancel carries on with the command
     * and Download only opens WebViewActivity. Any exception, such as an unreadable version, is
     * caught and nothing is sent.
     */
    private void checkVersion(String version) {

        Log.e("软件版本", "软件版本号为:" + version);
        L30BandApplication.getInstance().putSpDeviceVersion(version);
        if (l30apApplication.isBlutootch4()) {
            if (NEXT_OPT_TYPE == SET_REMIND) {
                if (l30apApplication.isBlutootch4()) {
                    SENG_TYPE = SET_REMIND;
                    showDialog();
                    sendData();
                }
            } else if (NEXT_OPT_TYPE == EDIT_REMIND) {
                if (l30apApplication.isBlutootch4()) {
                    SENG_TYPE = EDIT_REMIND;
                    showDialog();
                    sendData();
                }
            } else {
                Logger.msg(TAG, " 逻辑不对 ");
            }
        } else {
            String server_version = L30BandApplication.getInstance().sp.getString("server.firmware.version", "0");

            try {
                double sver = Double.parseDouble(server_version);
                double bver = Double.parseDouble(version);
                if (bver < sver) {

                    Log.e(TAG, "***********************版本小于" + sver);
                    dismissDialog();
                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setMessage(getResourcesString(R.string.Firmware_upgrade_required));
                    alertDialog.setCancelable(false);
                    alertDialog.setButton(getResourcesString(R.string.Download_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            startActivity(intent);
                        }
                    });
                    alertDialog.setButton2(getResourcesString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (NEXT_OPT_TYPE == SET_REMIND) {
                                SENG_TYPE = SET_REMIND;
                                setRemind(reminder);
                            } else if (NEXT_OPT_TYPE == EDIT_REMIND) {
                                SENG_TYPE = EDIT_REMIND;
                                edtiRemind();
                            }

                        }
                    });
                    alertDialog.show();
                } else {
                    Logger.msg(TAG, "        1");
                    if (NEXT_OPT_TYPE == SET_REMIND) {
                        Logger.msg(TAG, "        2");
                        SENG_TYPE = SET_REMIND;
                        setRemind(reminder);
                    } else if (NEXT_OPT_TYPE == EDIT_REMIND) {
                        Logger.msg(TAG, "        3");
                        SENG_TYPE = EDIT_REMIND;
                        edtiRemind();
                    } else {
                        Logger.msg(TAG, " 逻辑不对 ");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }


    /*
     * 修改线程
     * */
    private void edtiRemind() {

        // Same pattern as setRemind: the old EditRemind thread is flagged to stop before the new
        // one starts.
        if (editThread != null) {
            editThread.isStop = true;
        }
        editThread = new EditRemind();
        editThread.start();
    }

    /*
     *	设备信息获取线程
     * */
    private class DeviceStatus extends Thread {
        boolean istimeOut = false;
        private int failure = 0;

        @Override
        public void run() {
            super.run();
            failure = 0;
            while (!istimeOut && !istimeOut) {
                if (failure != 4) {
                    if (SENG_TYPE == GET_DEVICE_ID) {

                        WriteData.writeDeviceMsg(1);
                    }
                    failure++;
                    try {
                        sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.sendBroadcast(new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
                    }
                    break;
                }
            }
        }
    }

    /*
     *	添加一个新的提醒
     * */
    private class AddRemind extends Thread {

        public Reminder r;
        public boolean isStop = false;
        int time;

        @Override
        public void run() {
            super.run();
            while (!isStop && !isStop) {
                if (time != 5) {
                    Logger.msg(TAG, "        " + SENG_TYPE + "  GET_MSG: " + GET_MSG + " SET_REMIND: " + SET_REMIND);
                    if (SENG_TYPE == GET_MSG) {
                        NEXT_OPT_TYPE = SET_REMIND;
                        WriteData.writeDeviceMsg(3);
                    } else if (SENG_TYPE == SET_REMIND) {
                        String t = r.getTime();
                        String[] time = t.split(":");
                        WriteData.writeAddRemind(r.getType(), time[0], time[1],
                                r.getWeek(), r.getNote());
                    }
                    time++;
                    try {
                        sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.sendBroadcast(new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
                    }
                    break;
                }
            }
        }
    }

    /*
     *	编辑一个提醒
     * */
    private class EditRemind extends Thread {

        public boolean isStop = false;
        private int time = 0;

        @Override
        public void run() {
            super.run();

            while (!isStop && !isStop) {
                if (time != 5) {
                    if (SENG_TYPE == GET_MSG) {
                        NEXT_OPT_TYPE = EDIT_REMIND;
                        WriteData.writeDeviceMsg(3);
                    } else if (SENG_TYPE == EDIT_REMIND) {
                        String t = beforeTime;
                        String[] time = t.split(":");

                        String at = reminder.getTime();
                        String[] aftertime = at.split(":");
                        WriteData.writeEditRemind(beforeID, time[0], time[1], reminder.getType(), aftertime[0], aftertime[1], reminder.getWeek(), reminder.getNote());
                        //修改提醒时状态默认为开启
                        reminder.setState("1");
                    }
                    time++;
                    try {
                        sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.sendBroadcast(new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
                    }
                    break;
                }
            }
        }
    }

    /*
     *	添加提醒网络请求
     * */
    private void addRemindInfo() {
        // bean is kept in a field so onParseDataRun and onAfterUIRun can tell by its action which
        // request answered. The repeat value drops cycle position 0, so "01000001" is sent as
        // "1000001", and the note goes in the detail field while text stays empty.
        bean = new ExchangeBean();
        String url = "http://band-server.example/sport/api/add_remind_info?";
        String postContent = "userId=" + L30BandApplication.getInstance().user.getId() + "&watchId=" + L30BandApplication.getInstance().deviceMsg.getDeviceId() + "&repeat=" + reminder.getWeek().substring(1) + "&time=" + reminder.getTime() + "&type=" + reminder.getType() + "&text=&detail=" + reminder.getNote() + "&status=" + reminder.getState() + "&doType=1";
        bean.setAction("ADD_REMIND_INFO_URL");
        bean.setUrl(url);
        bean.setPostContent(postContent);
        exchangeBase.setRequestType("3");
        exchangeBase.start(this, bean);
    }

    /*
     *	修改提醒状态（开关）网络请求
     * */
    private void modifyRemindStatus() {
        // Only the reminder id and state are posted; the other edited fields are written to the
        // local database in onAfterUIRun.
        bean = new ExchangeBean();

        String url = "http://band-server.example/sport/api/modify_remind_status?";
        String postContent = "id=" + reminder.getId() + "&status=" + reminder.getState();
        bean.setAction("MODIFY_REMIND_STATUS_URL");
        bean.setUrl(url);
        bean.setPostContent(postContent);
        exchangeBase.setRequestType("3");
        exchangeBase.start(this, bean);
    }

    @Override
    public void onServiceConncted() {

    }

    @Override
    public void bleGattDissConnected(Intent intent) {
        Logger.msg(TAG, "disconnect " + SENG_TYPE);
        // Reconnects while Bluetooth is on, a request is pending and the counter allows it. Since
        // bleDisCovered resets the counter to 1, the increments reach 2, 3 and 4 for three
        // reconnects before the fifth count gives up.
        if (BluetoothUtils.getBluetoothAdapter().isEnabled() && SENG_TYPE != -1 && ++mCurrentConnectCount <= 4) {
            blue40Connect(l30apApplication.macDeviceAddress);
        } else {
            mCurrentConnectCount = 1;
            dismissDialog();
            if (SENG_TYPE != -1) {
                ToastUtils.showTextToast(mContext,
                        getResourcesString(R.string.Failed));
            }
        }
    }

    @Override
    public void bleDisCovered(Intent intent) {
        // Service discovery resets the reconnect counter and sends whatever step SENG_TYPE holds,
        // which is GET_MSG when a scan was started from the dialog.
        mCurrentConnectCount = 1;
        sendData();
    }

    @Override
    public void bleGattConnected(Intent intent) {

    }

    @Override
    public void bleGattServiceTimeOut(Intent intent) {
        // Resends SET_REMIND or EDIT_REMIND up to three times; a timeout in any other step fails
        // at once. The fourth timeout resets the counter and closes the BLE connection.
        mCurrentRepeatSendCount++;
        if (mCurrentRepeatSendCount <= 3) {
            if (SENG_TYPE == SET_REMIND) {
                sendData();
            } else if (SENG_TYPE == EDIT_REMIND) {
                sendData();
            } else {
                dismissDialog();
                ToastUtils.showTextToast(mContext,
                        getResourcesString(R.string.Failed));
            }

        } else {
            mCurrentRepeatSendCount = 0;
            mBle40Service.real_close();
        }
    }

    @Override
    public void bleDataAvailable(Intent intent) {
        // Any incoming data resets the resend counter before the reply is parsed.
        mCurrentRepeatSendCount = 0;
        parseData(intent);
    }


    /**
     * BLE counterpart of the receiver's data handling. Branch order matters: the device-id check
     * on byte 2 comes first, and while SENG_TYPE is GET_MSG any other reply is taken as the
     * version before bytes 3 and 4 are compared with the command codes.
     */
    private void parseData(Intent intent) {
        byte[] data = intent
                .getByteArrayExtra("cn.l30b.appscomm.pedometer.service.EXTRA_DATA");
        Logger.msg(TAG, "recv data:" + MathUtils.bytesToHexString(data));
        if (data[2] == 4) {
            String str = "";
            for (int i = 3; i < data.length - 1; i++) {
                str += (char) data[i];
            }
            Logger.msg(TAG, "产品ID:" + str);
            if (str.equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
                if (type != null && type.equals("1")) {
                    SENG_TYPE = GET_MSG;
                    sendData();
                    NEXT_OPT_TYPE = EDIT_REMIND;
                } else {
                    Logger.msg(TAG, "---------添加提醒----------------");
                    reminder.setState("1");
                    SENG_TYPE = GET_MSG;
                    sendData();
                    NEXT_OPT_TYPE = SET_REMIND;

                }

            } else {
                dismissDialog();
                SENG_TYPE = -1;
                Log.e(TAG, "------------------690------------------------");
                ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Failed));
            }
        } else if (SENG_TYPE == GET_MSG) {
            SENG_TYPE = -1;

            int s1 = data[3] & 0xFF;
            int s2 = data[4] & 0xFF;
            Log.e("", "--s1:" + s1 + "|s2:" + s2);
            String version = s1 + "." + s2;
            checkVersion(version);
        } else if (data[3] == 0x0a && data[4] == 0x00) {
            modifyRemindStatus();
            SENG_TYPE = -1;
        } else if (data[3] == 0x08) {
            SENG_TYPE = -1;
            if (data[4] == 0x00) {

                if (type.equals("1")) {
                    reminder.setState("1");
                    modifyRemindStatus();
                } else {
                    reminder.setState("1");
                    addRemindInfo();
                }
            } else {
                dismissDialog();
                ToastUtils.showTextToast(mContext,
                        getResourcesString(R.string.Failed));
                SENG_TYPE = -1;
            }
        } else if (data[3] == 0x57 && data[4] == 0x00) {
            dismissDialog();
            SENG_TYPE = -1;
        } else if (data[3] == (byte) 0xb1 && data[4] == 0x00) {
            dismissDialog();
            SENG_TYPE = -1;
        } else if (data[3] == 0x56 && data[4] == 0x00) {
            dismissDialog();
            SENG_TYPE = -1;
        } else {
            SENG_TYPE = -1;
            dismissDialog();
            ToastUtils.showTextToast(mContext, getResourcesString(R.string.Failed));
            try {

                Log.e(TAG, "-----------------711-----------------");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void connectTimeOut() {
        super.connectTimeOut();
        dismissDialog();
        ToastUtils.showTextToast(mContext,
                getResourcesString(R.string.Failed));
    }

    @Override
    public void onParseDataRun(ExchangeBean result) {
        super.onParseDataRun(result);
        System.out.println("-----------------------" + result.getCallBackContent());
        if (result.getCallBackContent() != null) {
            if (bean.getAction().equals("ADD_REMIND_INFO_URL")) {
                MoreJsonPase.addRemindInfoData(result);
            } else if (bean.getAction().equals("MODIFY_REMIND_STATUS_URL")) {
                MoreJsonPase.forgetPasswdData(result);
            }
        }

    }


    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        dismissDialog();

        if (result.getCallBackContent() == null) {
            ToastUtils.showTextToast(
                    getActivity(), getResourcesString(R.string.ServerBusy));
        } else if (bean.getAction().equals("ADD_REMIND_INFO_URL")) {
            HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();
            if (map.get("result").equals("0")) {//添加成功

                String id = map.get("id");
                reminder.setId(id);
                Log.e("", "reminder=========" + reminder.getState());
                RemindersActivity.mList.add(reminder);
                SQLService.addReminder(reminder,
                        L30BandApplication.getInstance().user.getUserId());
                ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
                MainActivity.popBackStack();
            } else {
                Log.e(TAG, "------------------930--------------------");
                ToastUtils.showTextToast(
                        getActivity(), getResourcesString(R.string.Failed));
            }

        } else if (bean.getAction().equals("MODIFY_REMIND_STATUS_URL")) {
            HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();
            String res = map.get("result");

            if (res.equals("0")) {//修改成功
                SQLService.editReminder(reminder,
                        L30BandApplication.getInstance().user.getUserId());
                ToastUtils.showTextToast(
                        getActivity(), getResourcesString(R.string.Successfully));
                MainActivity.popBackStack();
            } else {
                Log.e(TAG, "-------------------944------------------");
                ToastUtils.showTextToast(
                        getActivity(), getResourcesString(R.string.Failed));
            }
        }
    }
}
