/*
 * Keeps the band's reminder list in step across the screen, the local database, a web API and the
 * band itself, and lets the user add, delete or switch reminders on and off. There are two band
 * transports. When l30apApplication.isBlutootch4() is true, commands go through the bound BLE
 * service and replies arrive in the ble* callbacks. Otherwise BlueBroadcastReceiver gets
 * BluetoothUtils broadcasts, while polling threads resend each command until a reply stops them.
 * Band work is routed by SENG_TYPE, with NEXT_OP queued behind a device-ID check; server work is
 * routed by SEND_TYPE. A band acknowledgement updates the reminder at changeReminder in mList, the
 * database and the server, and onAfterUIRun finishes the change.
 */
package com.elvomex.l30band.reminders.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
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
import com.elvomex.l30band.reminders.activity.adapter.ReminderAdapter;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 闹钟
 */
public class RemindersActivity extends BleBaseFragment {
    private String TAG = getClass().getName();

    private RelativeLayout rl1; //无闹钟时
    private ListView reminders_list;//闹钟列表
    private ReminderAdapter adapter;
    private View view;

    /**
     * date shows the localised Today label and mouth shows the current date in format's pattern;
     * onCreateView sets both.
     */
    private TextView date, mouth;
    private Button edit_btn, add_btn, save_btn, back_btn;
    private Button The_Day_Before, The_Day_After;

    /**
     * Captured once in init, so the date labels and todayTime reflect the moment the view was
     * built, not later days.
     */
    private Calendar calendar;
    private RelativeLayout add_layout;
    private DateFormat format;
    private DateFormat format2;
    /**
     * Child fragment manager, handed to MainActivity in onCreate.
     */
    private FragmentManager fm;
    private FragmentTransaction ft;
    /**
     * Server request that is outstanding: GET_REMINDER, MODIFY_REMIND_STATUS or DELETE_REMIND, or
     * -1 for none. onParseDataRun and onAfterUIRun pick their parser and handler by it. Being
     * static, one value is shared by every instance of the fragment.
     */
    public static int SEND_TYPE = -1;

    private int datePostion = 0;
    private int todayTime;
    /**
     * Two parts of the time of the reminder being deleted over BLE, split on ':'. sendData reads
     * them for DELETE_REMINDS, so they must be filled before SENG_TYPE is set to that value.
     */
    private String[] time;
    /**
     * Mode copied into EditRemind.isDelete. 1 sends a delete of the reminder to the band when its
     * switch is turned off, and 2 sends an add when it is turned on.
     */
    private int tempDelete;
    private Reminder tempReminder;
    /**
     * Server request codes, compared only with SEND_TYPE.
     */
    private int GET_REMINDER = 1;
    private int MODIFY_REMIND_STATUS = 2;
    private int DELETE_REMIND = 3;
    /**
     * Band command codes, compared only with SENG_TYPE. Their values 1 to 3 are also used by the
     * server codes above, so a value from one group never identifies a request from the other.
     */
    private int GET_DEVICE_ID = 1;
    private int SET_REMINDER = 2;
    private int EDIT_REMINDER = 3;
    private int DELETE_REMINDER = 4;
    private int SET_OPEN_CLOSE_REMINDER = 5;
    private int DELETE_REMINDS = 6;
    /**
     * Band command currently in progress, or -1 for none. When a link is new, the device-ID check
     * is sent first, and NEXT_OP is copied here once the ID matches.
     */
    private int SENG_TYPE;
    /**
     * Command to run after a successful device-ID reply; parseData copies it into SENG_TYPE.
     */
    private int NEXT_OP;
    /**
     * List index of the reminder whose switch or delete is in flight. Band acknowledgements apply
     * their result to mList at this index.
     */
    private int changeReminder;
    private BlueBroadcastReceiver blueBR;
    /**
     * True only while the code itself flips a switch back, so the switch listener ignores the
     * callback that setChecked triggers.
     */
    private boolean isCheck = false;
    /**
     * Set to 1 while a real delete is pending. Delete and switch-off share one band
     * acknowledgement, and this flag makes the handler treat it as a delete; it is reset to 0 when
     * consumed.
     */
    private int isDeleteReminder;
    /**
     * Public and static, so it outlives the fragment instance. showReminds, the result listener
     * and the server reply each replace it, and the adapter shows it.
     */
    public static ArrayList<Reminder> mList;
    /**
     * Row that the server-confirmed delete removes from the database and from mList.
     */
    private int deletePostion;
    /**
     * Polling threads of the classic transport. Each loops until a reply sets its stop flag or its
     * retry limit is reached.
     */
    private DeleteThread deleteThread;
    private DeviceStatus mThread;
    private EditRemind editThread;
    private int isOpenReminder;

    /**
     * Runs when the BLE service is ready. It resets the reconnect counter to 1 and sends the
     * command that SENG_TYPE names.
     */
    @Override
    public void bleDisCovered(Intent intent) {
        mCurrentConnectCount = 1;
        sendData();
    }

    /**
     * Sends one BLE command chosen by SENG_TYPE through mBle40Service. GET_DEVICE_ID asks for the
     * device ID, and parseData then decides whether NEXT_OP follows. SET_OPEN_CLOSE_REMINDER hands
     * over to setRemind, which sends an add or delete for tempReminder. A value with no branch,
     * such as -1, sends nothing.
     */
    private void sendData() {

        if (SENG_TYPE == GET_DEVICE_ID) {
            WriteData.writeDeviceMsg(1, mBle40Service);
        } else if (SENG_TYPE == SET_REMINDER) {
            WriteData.writeGetDeviceSwitch(mBle40Service);
        } else if (SENG_TYPE == EDIT_REMINDER) {
            WriteData.writeDeviceSet(1, 1, 1, 1, 1,
                    mBle40Service);
        }
        else if (SENG_TYPE == DELETE_REMINDS) {
            // time must already hold the two parts split from the reminder's time by the delete
            // click.
            WriteData.writeDeleteRemind(time[0], time[1],
                    mBle40Service);
        } else if (SENG_TYPE == SET_OPEN_CLOSE_REMINDER) {
            setRemind();
        }
    }

    @Override
    public void bleGattConnected(Intent intent) {
    }

    /**
     * Counts unanswered commands. From a reset value of 1, timeouts raise the count to 2, 3, 4 and
     * 5, and each of these resends the switch command through runUi while SENG_TYPE is
     * SET_OPEN_CLOSE_REMINDER. The fifth timeout in a row reaches 6 and closes the link. Other
     * command types are not resent here.
     */
    @Override
    public void bleGattServiceTimeOut(Intent intent) {
        Logger.msg(TAG, "命令超时 ....");
        ++mCurrentRepeatSendCount;
        if (mCurrentRepeatSendCount >= 6) {
            bleClose();
        } else {
            if (SENG_TYPE == SET_OPEN_CLOSE_REMINDER) {
                editThread.runUi();
            }
        }
    }

    /**
     * Closes the BLE link and resets the resend counter to 1, so the next command starts a fresh
     * count. Exceptions from the close are printed and swallowed.
     */
    public void bleClose() {
        try {
            mBle40Service.real_close();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCurrentRepeatSendCount = 1;
    }

    /**
     * After the base class handles the timeout, the progress dialog is hidden and failure is
     * reported.
     */
    @Override
    public void connectTimeOut() {
        super.connectTimeOut();
        dismissDialog();
        ToastUtils.showTextToast(mContext, getResourcesString(R.string.Failed));
    }

    /**
     * When Bluetooth is off or no band command is pending, the link is left down. Otherwise it
     * reconnects to the stored address. Counting from 1, disconnects raise the counter to 2, 3 and
     * 4 with a reconnect each, and the next one, at 5, gives up. Every give-up branch returns the
     * counter to 1, and its failure toast appears only while SEND_TYPE holds a server request.
     */
    @Override
    public void bleGattDissConnected(Intent intent) {
        if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
            mCurrentConnectCount = 1;
            dismissDialog();
            if (SEND_TYPE != -1) {
                ToastUtils.showTextToast(mContext,
                        getResourcesString(R.string.Failed));
            }
        } else if (SENG_TYPE == -1) {
            mCurrentConnectCount = 1;
            dismissDialog();
            if (SEND_TYPE != -1) {
                ToastUtils.showTextToast(mContext,
                        getResourcesString(R.string.Failed));
            }
        } else {
            if (++mCurrentConnectCount <= 4) {
                blue40Connect(l30apApplication.macDeviceAddress);
            } else {
                mCurrentConnectCount = 1;
                dismissDialog();
                if (SEND_TYPE != -1) {
                    ToastUtils.showTextToast(mContext,
                            getResourcesString(R.string.Failed));
                }
            }
        }

    }

    /**
     * Each reply resets the resend counter before parsing, so bleGattServiceTimeOut counts
     * timeouts per unanswered command.
     */
    @Override
    public void bleDataAvailable(Intent intent) {
        mCurrentRepeatSendCount = 1;
        parseData(intent);
    }

    /**
     * Decodes one band reply. Any reply first stops both classic polling threads. Tests run in
     * order: byte 2 first, where 4 carries the device ID and 24 ends the exchange. Then byte 3 is
     * checked together with byte 4 equal to 0 for acknowledgements. Last, any non-zero byte 4 ends
     * the command. Byte 3 is read only when byte 2 is neither 4 nor 24.
     */
    private void parseData(Intent intent) {
        dismissDialog();
        byte[] data = intent
                .getByteArrayExtra("cn.l30b.appscomm.pedometer.service.EXTRA_DATA");
        Logger.msg(TAG, "recv data:" + MathUtils.bytesToHexString(data));
        if (deleteThread != null) {
            deleteThread.isTimeOut = true;
        }
        if (mThread != null) {
            mThread.istimeOut = true;
        }

        // Each byte from index 3 up to, but not including, the last is cast to a char. A 10-byte
        // reply yields the 6 characters at indexes 3 to 8.
        if (data[2] == 4) {
            String str = "";
            for (int i = 3; i < data.length - 1; i++) {
                str += (char) data[i];
            }
            Logger.msg(TAG, "产品ID:" + str);
            // Only a match with the stored device ID lets the queued NEXT_OP run. A mismatch drops
            // the pending command and reports failure.
            if (str.equals(L30BandApplication.getInstance().deviceMsg
                    .getDeviceId())) {
                SENG_TYPE = NEXT_OP;
                sendData();
            } else {
                dismissDialog();
                SENG_TYPE = -1;
                ToastUtils.showTextToast(getActivity(),
                        getResourcesString(R.string.Failed));
            }
        } else if (data[2] == 24) {
            SENG_TYPE = -1;
            dismissDialog();
        } else if (data[3] == 8 && data[4] == 0) {
            Logger.msg(TAG, "    啥业务———————————————————————？"+mList.size()+"   changeReminder: "+changeReminder);
            SEND_TYPE = -1;
            mList.get(changeReminder).setState("1");
            SQLService.editReminder(mList.get(changeReminder), L30BandApplication
                    .getInstance().user.getUserId());
            editeRemindStatus(changeReminder);
            ToastUtils.showTextToast(getActivity(),
                    getResourcesString(R.string.Successfully));
        } else if (data[3] == 9 && data[4] == 0) {
            if (isDeleteReminder == 1) {
                isDeleteReminder = 0;
                deleteRemindInfo(changeReminder);
            } else {
                mList.get(changeReminder).setState("0");
                SQLService.editReminder(mList.get(changeReminder), L30BandApplication
                        .getInstance().user.getUserId());
                editeRemindStatus(changeReminder);
            ToastUtils.showTextToast(getActivity(),
                    getResourcesString(R.string.Successfully));
            }
        } else if (data[3] == 10 && data[4] == 0) {
            SENG_TYPE = -1;
        } else if (data[3] == 87 && data[4] == 0) {
            SENG_TYPE = -1;
        } else if (data[3] == -79 && data[4] == 0) {
            SENG_TYPE = -1;
        } else if (data[4] != 0) {
            dismissDialog();
            SENG_TYPE = -1;
            try {
                Log.e(TAG, "--------------479-----------------");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives results passed back to this fragment as (tag, resultCode). Result 5 reloads mList
     * from the database, re-attaches the transport for the active mode, leaves edit mode and
     * scrolls to the end. RESULT_OK starts a band connection through searchBluetooth.
     */
    private class mOnfragmentListener implements BaseFragment.OnfragmentListener {
        @Override
        public void mListener(Object... args) {
            int mtag = (Integer) args[0];
            int resultCode = (Integer) args[1];

            if (resultCode == 5) {
                // 数据库处理 和 界面刷新
                mList = SQLService.queryReminder(L30BandApplication
                        .getInstance().user.getUserId());
                adapter.setList(mList);
                Logger.msg( TAG, "    back  fragment ");
                if (l30apApplication.isBlutootch4()) {
                    bindLeService();
                } else {
                    // Same receiver registration as initReceiver, for the classic transport.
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
                // Switches between the list and the empty placeholder rl1, depending on whether
                // the database returned any reminder.
                if (mList != null && mList.size() != 0) {
                    rl1.setVisibility(View.GONE);

                    reminders_list.setVisibility(View.VISIBLE);
                    edit_btn.setVisibility(View.VISIBLE);
                    save_btn.setVisibility(View.GONE);
                    back_btn.setVisibility(View.GONE);
                    adapter.setSTATE(0);
                    adapter.notifyDataSetChanged();
                    // Selecting index mList.size(), one past the last row, scrolls to the end so a
                    // newly added reminder is visible.
                    reminders_list.setSelection(mList.size());
                } else {
                    rl1.setVisibility(View.VISIBLE);

                    reminders_list.setVisibility(View.GONE);
                    edit_btn.setVisibility(View.GONE);
                }
            } else if (resultCode == Activity.RESULT_OK) {
                // 点击确定
                Logger.msg( TAG, " ________________: Activity.RESULT_OK -1");
                searchBluetooth();
            }
        }
    }

    /** Stops the list's band receiver while a reminder page is open; the page's return registers it again. */
    private void unregisterBand() {
        if (l30apApplication.isBlutootch4()) {
            try {
                unbindService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                getActivity().unregisterReceiver(blueBR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the fragment's own buttons. Edit puts the adapter in state 1 and shows save and
     * back, while back and save return it to state 0. The two day buttons have listeners but no
     * case, so clicking them does nothing.
     */
    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_layout:
                case R.id.add_btn:
                    // The band transport is detached before the add page opens, so this fragment
                    // handles no band events while that page is on top.
                    unregisterBand();
                    BaseFragment nextFrag = new AddNewReminderActivity();
                    MainActivity.toNextFragment(nextFrag,
                            R.id.content_framelayout, null);
                    break;

                case R.id.edit_btn:// 编辑按钮
                    adapter.setSTATE(1);
                    adapter.notifyDataSetChanged();
                    edit_btn.setVisibility(View.GONE);
                    save_btn.setVisibility(View.VISIBLE);
                    back_btn.setVisibility(View.VISIBLE);
                    break;
                case R.id.back_btn:
                    adapter.setSTATE(0);
                    adapter.notifyDataSetChanged();
                    edit_btn.setVisibility(View.VISIBLE);
                    save_btn.setVisibility(View.GONE);
                    back_btn.setVisibility(View.GONE);
                    // Besides leaving edit mode, back also pops MainActivity's fragment back
                    // stack.
                    MainActivity.popBackStack();
                    break;
                case R.id.edit_note_btn:
                    edit_btn.setVisibility(View.GONE);// 编辑按钮
                    // Unlike the add button, this path opens the reminder page without detaching
                    // the band transport.
                    nextFrag = new AddNewReminderActivity();
                    MainActivity.toNextFragment(nextFrag,
                            R.id.content_framelayout, null);
                    break;
                case R.id.save_btn:
                    adapter.setSTATE(0);
                    back_btn.setVisibility(View.GONE);
                    edit_btn.setVisibility(View.VISIBLE);
                    save_btn.setVisibility(View.GONE);
                    adapter.setNotifyDatachange(0);

                    break;
                // Removes the row from the in-memory list only; this case does not touch the
                // database, the server or the band. Afterwards the buttons stay in edit mode if
                // rows remain, or switch to the empty placeholder if none do.
                case R.id.delete_text: {
                    // 删除按钮
                    int tag = (Integer) v.getTag();
                    mList.remove(tag);
                	adapter.notifyDataSetChanged();
                    if (mList != null && mList.size() != 0) {
                        edit_btn.setVisibility(View.GONE);
                        rl1.setVisibility(View.GONE);
                        reminders_list.setVisibility(View.VISIBLE);
                        back_btn.setVisibility(View.GONE);
                        save_btn.setVisibility(View.VISIBLE);
                    } else {
                        rl1.setVisibility(View.VISIBLE);
                        reminders_list.setVisibility(View.GONE);
                        back_btn.setVisibility(View.GONE);
                        edit_btn.setVisibility(View.GONE);
                        save_btn.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
            }

        }
    }

    /**
     * Registers the result listener as soon as the fragment attaches, so results from pages opened
     * later reach mOnfragmentListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setFragmentListener(new mOnfragmentListener());
    }

    /**
     * Stores the child fragment manager in entry 2 of MainActivity.fragmentStackArray for
     * MainActivity to use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getChildFragmentManager();
        MainActivity.fragmentStackArray.get(2).setFragmentManager(fm);
    }

    /**
     * Builds the view, fills the date labels and loads the reminders. init must run first, because
     * it creates calendar, format and every view used here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.reminders_empty, null);
        init(view);

        date.setText(getResourcesString(R.string.Today));
        mouth.setText(format.format(calendar.getTime()));
        format2 = new SimpleDateFormat("yyyMMdd");

        // The pattern "yyyMMdd" prints the full year followed by a two-digit month and day, so a
        // four-digit year gives an eight-digit int.
        todayTime = Integer.parseInt(format2.format(calendar.getTime()));
        add_layout = (RelativeLayout) view.findViewById(R.id.add_layout);
        add_layout.setOnClickListener(new mOnClickListener());
        showReminds();
        return view;
    }

    /**
     * Shows the reminders stored in the local database. Only when there are none does it ask the
     * server, and onAfterUIRun then stores the reply in both the list and the database.
     */
    private void showReminds() {
        mList = SQLService.queryReminder(L30BandApplication
                .getInstance().user.getUserId());
        Logger.msg(Log.DEBUG,TAG,"    mList : "+mList.size());
        if (mList != null && mList.size() != 0) {
            rl1.setVisibility(View.GONE);
            edit_btn.setVisibility(View.VISIBLE);
            reminders_list.setVisibility(View.VISIBLE);
            adapter.setList(mList);
            adapter.notifyDataSetChanged();
        } else {
            queryRemindInfo();
        }
    }

    /**
     * Creates the date helpers, finds the views, and gives each button its own listener instance.
     * The adapter gets the switch and row click listeners and is attached to the list, which stays
     * empty until setList is called.
     */
    private void init(View v) {
        calendar = Calendar.getInstance();

        rl1 = (RelativeLayout) v.findViewById(R.id.r1);
        format = new SimpleDateFormat("EE,MMM,dd  yyyy");
        The_Day_Before = (Button) v.findViewById(R.id.The_Day_Before);
        The_Day_After = (Button) v.findViewById(R.id.The_Day_After);
        The_Day_Before.setOnClickListener(new mOnClickListener());
        edit_btn = (Button) v.findViewById(R.id.edit_btn);
        edit_btn.setOnClickListener(new mOnClickListener());
        add_btn = (Button) v.findViewById(R.id.add_btn);
        add_btn.setOnClickListener(new mOnClickListener());
        save_btn = (Button) v.findViewById(R.id.save_btn);
        save_btn.setOnClickListener(new mOnClickListener());
        back_btn = (Button) v.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new mOnClickListener());
        The_Day_After.setOnClickListener(new mOnClickListener());
        date = (TextView) v.findViewById(R.id.date);
        TextView t4 = (TextView) v.findViewById(R.id.t4);
        t4.setText(getResourcesString(R.string.reminderTips3));
        mouth = (TextView) v.findViewById(R.id.mouth);
        mouth.setText(format.format(calendar.getTime()));
        reminders_list = (ListView) v.findViewById(R.id.reminders_list);
        adapter = new ReminderAdapter(getActivity());
        adapter.setmOnCheckedChangeListener(new mOnCheckedChangeListener());
        adapter.setmOnClickListener(new mAdapterOnClickListener());
        reminders_list.setAdapter(adapter);
    }

    /**
     * Handles clicks coming from the adapter's rows. Delete starts a delete that reaches the band
     * and the server, and the note button only releases the band transport.
     */
    private class mAdapterOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delete_text:
                    Log.i(TAG, "delete.......");
                    // Nothing happens unless isBindBlue() is true. Both the network and Bluetooth
                    // must then be available, because an enabled reminder's delete reaches the
                    // band and the server.
                    if (isBindBlue()) {
                        if (!NetWorkUtils.isNetworkConnected(mContext)) {
                            ToastUtils
                                    .showTextToast(
                                            mContext,
                                            getResourcesString(R.string.Network_unavailable));
                            return;
                        }
                        if (!BluetoothUtils.getBluetoothAdapter()
                                .isEnabled()) { // 弹出蓝牙开启提示
                            ToastUtils.showTextToast(mContext,
                                    getResourcesString(R.string.EnableBluetooth));
                            return;
                        }
                        // Two indexes are recorded: changeReminder for the band acknowledgement,
                        // and deletePostion for the server reply that finally removes the row.
                        int postion = (Integer) v.getTag();
                        changeReminder = postion;
                        deletePostion = postion;
                        final Reminder r = mList.get(postion);
                        Log.e("", "--------------------------删除----------------------"+r.getId());
                        // BLE path. On a live link the delete is sent at once. Otherwise a scan
                        // starts, the device ID is checked first, and DELETE_REMINDS waits in
                        // NEXT_OP.
                        if (l30apApplication.isBlutootch4()) {
                            time = (r.getTime()).split(":");
                            isDeleteReminder = 1;
                            if (BLE40Service.isConnected && mBle40Service != null) {
                                SENG_TYPE = DELETE_REMINDS;
                                sendData();
                            } else {
                                SENG_TYPE = GET_DEVICE_ID;
                                NEXT_OP = DELETE_REMINDS;
                                scanBLE(true);
                            }
                        } else {
                            // Classic path. The band firmware version and the server version are
                            // compared as doubles, with an empty value counting as "0". A band
                            // version lower than the server version shows the upgrade dialog
                            // first. A value that does not parse is caught and printed, and
                            // nothing is deleted.
                            String bind_version = L30BandApplication.getInstance().getSpDeviceVersion("");

                            String server_version = L30BandApplication
                                    .getInstance().sp.getString("server.firmware.version", "");
                            try {
                                if(TextUtils.isEmpty(server_version)){
                                    server_version="0";
                                }
                                double sver = Double.parseDouble(server_version);
                                if(TextUtils.isEmpty(bind_version)){
                                    bind_version="0";
                                }
                                double bver = Double.parseDouble(bind_version);
                                if (bver < sver) {
                                    Log.e(TAG,
                                            "***********************版本小于"
                                                    + sver);
                                    dismissDialog();
                                    AlertDialog alertDialog = new AlertDialog.Builder(
                                            getActivity()).create();
                                    alertDialog
                                            .setMessage(getResourcesString(R.string.Firmware_upgrade_required));
                                    alertDialog.setCancelable(false);
                                    // Download opens WebViewActivity. Cancel goes on with the
                                    // delete anyway.
                                    alertDialog
                                            .setButton(
                                                    getResourcesString(R.string.Download_now),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            Intent intent = new Intent(
                                                                    getActivity(),
                                                                    WebViewActivity.class);
                                                            startActivity(intent);
                                                        }
                                                    });
                                    alertDialog
                                            .setButton2(
                                                    getResourcesString(android.R.string.cancel),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            // Same rule as the branch without the dialog: a
                                                            // reminder whose state is not "1" gets only the
                                                            // server delete. An enabled one is deleted on the
                                                            // band first, and its acknowledgement triggers the
                                                            // server delete.
                                                            if (!r.getState().equals(
                                                                    "1")) {
                                                                deleteRemindInfo(mList
                                                                        .get(postion));
                                                            } else {
                                                                showDialog();
                                                                if (BluetoothUtils.isConnect) {
                                                                    deleteReminder(r);
                                                                } else {
                                                                    searchBluetooth();
                                                                }
                                                            }
                                                        }
                                                    });
                                    alertDialog.show();
                                } else {
                                    // A reminder whose state is not "1" is deleted on the server
                                    // only. An enabled one goes through DeleteThread when
                                    // connected, or starts a connection first.
                                    if (!r.getState().equals("1")) {
                                        deleteRemindInfo(mList.get(postion));
                                    } else {
                                        showDialog();
                                        if (BluetoothUtils.isConnect) {
                                            deleteReminder(r);
                                        } else {
                                            searchBluetooth();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    break;
                // Only detaches the band transport. Result 5 in mOnfragmentListener attaches it
                // again.
                case R.id.edit_note_btn:
                    unregisterBand();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Reacts to a row's switch. When the change cannot reach the band, because it is not bound or
     * Bluetooth is off, the switch is flipped straight back; otherwise the user is asked to
     * confirm.
     */
    private class mOnCheckedChangeListener implements
            CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.switch_btn:
                    // isCheck is true only while this listener flips the switch itself, so the
                    // nested callback from setChecked returns without reverting again.
                    if (!isCheck) {
                        CheckBox checkBox = (CheckBox) buttonView;
                        if (!isBindBlue()) {
                            isCheck = true;
                            checkBox.setChecked(checkBox.isChecked() ? false
                                    : true);
                            isCheck = false;
                        } else if (!BluetoothUtils.getBluetoothAdapter()
                                .isEnabled()) {
                            ToastUtils.showTextToast(mContext,
                                    getResourcesString(R.string.EnableBluetooth));
                            isCheck = true;
                            checkBox.setChecked(checkBox.isChecked() ? false
                                    : true);
                            isCheck = false;
                        } else {
                            // The row index goes into changeReminder, so the band acknowledgement
                            // updates the right reminder.
                            int postion = (Integer) buttonView.getTag();
                            changeReminder = postion;
                            final Reminder r = mList.get((Integer) buttonView
                                    .getTag());
                            Logger.msg(TAG, "reminderTime : "+r.getTime()+"　　position : "+postion);
                            showReminderDialog(r, checkBox);
                        }
                    }
                    break;

                default:
                    break;
            }

        }
    }

    // 展示开关弹窗
    private void showReminderDialog(Reminder reminder, CheckBox checkBox) {
        // The positive button is labelled No and reverts the switch. The negative button is
        // labelled Yes and applies the change. The chosen state is set on the Reminder object
        // before the band answers, and the acknowledgement sets it again on the same list entry.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getResourcesString(R.string.tips))
                .setMessage(
                        getResourcesString(R.string.synchronizedPedometer))
                .setPositiveButton(getResourcesString(R.string.No),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // 取消
                                isCheck = true;
                                checkBox.setChecked(checkBox.isChecked() ? false
                                        : true);
                                isCheck = false;

                            }
                        }).setNegativeButton(getResourcesString(R.string.Yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // 确定
                                if (l30apApplication.isBlutootch4()) {
                                    // With no live BLE link, the request is kept in tempReminder
                                    // and tempDelete, and SET_OPEN_CLOSE_REMINDER waits behind the
                                    // device-ID check. The check ends in sendData, which calls
                                    // setRemind.
                                    if (!BLE40Service.isConnected || mBle40Service == null) {
                                        SENG_TYPE = GET_DEVICE_ID;
                                        NEXT_OP = SET_OPEN_CLOSE_REMINDER;
                                        reminder.setState(checkBox.isChecked() ? "1" : "0");
                                        // 2 when turning the reminder on, which sends an add to
                                        // the band; 1 when turning it off, which sends a delete.
                                        tempDelete = checkBox.isChecked() ? 2 : 1;
                                        tempReminder = reminder;
                                        scanBLE(true);
                                    } else {
                                        showDialog();
                                        if (checkBox.isChecked()) {
                                            reminder.setState("1");
                                            tempDelete = 2;
                                            tempReminder = reminder;
                                            setRemind();
                                        } else {
                                            reminder.setState("0");
                                            tempDelete = 1;
                                            tempReminder = reminder;
                                            setRemind();
                                        }
                                    }
                                } else {
                                    // Classic path with a connection. It runs the same firmware
                                    // comparison as delete, then setRemind starts the EditRemind
                                    // polling thread. Cancelling the upgrade dialog still applies
                                    // the change.
                                    if (BluetoothUtils.isConnect) {
                                        String bind_version = L30BandApplication.getInstance().getSpDeviceVersion("");

                                        String server_version = L30BandApplication
                                                .getInstance().sp.getString("server.firmware.version", "");
                                        try {
                                            if(TextUtils.isEmpty(server_version)){
                                                server_version="0";
                                            }
                                            double sver = Double.parseDouble(server_version);
                                            if(TextUtils.isEmpty(bind_version)){
                                                bind_version="0";
                                            }
                                            double bver = Double.parseDouble(bind_version);
                                            if (bver < sver) {
                                                Log.e(TAG,
                                                        "***********************版本小于"
                                                                + sver);
                                                dismissDialog();
                                                AlertDialog alertDialog = new AlertDialog.Builder(
                                                        getActivity())
                                                        .create();
                                                alertDialog
                                                        .setMessage(getResourcesString(R.string.Firmware_upgrade_required));
                                                alertDialog.setCancelable(false);
                                                alertDialog
                                                        .setButton(
                                                                getResourcesString(R.string.Download_now),
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(
                                                                            DialogInterface dialog,
                                                                            int which) {
                                                                        Intent intent = new Intent(
                                                                                getActivity(),
                                                                                WebViewActivity.class);
                                                                        startActivity(intent);
                                                                    }
                                                                });
                                                alertDialog
                                                        .setButton2(
                                                                getResourcesString(android.R.string.cancel),
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(
                                                                            DialogInterface dialog,
                                                                            int which) {
                                                                        if (checkBox
                                                                                .isChecked()) {
                                                                            reminder.setState("1");
                                                                            tempDelete = 2;
                                                                            tempReminder = reminder;
                                                                            setRemind();
                                                                        } else {
                                                                            reminder.setState("0");
                                                                            tempDelete = 1;
                                                                            tempReminder = reminder;
                                                                            setRemind();
                                                                        }
                                                                    }
                                                                });
                                                alertDialog.show();
                                            } else {
                                                if (checkBox.isChecked()) {
                                                    reminder.setState("1");
                                                    tempDelete = 2;
                                                    tempReminder = reminder;
                                                    setRemind();
                                                } else {
                                                    reminder.setState("0");
                                                    tempDelete = 1;
                                                    tempReminder = reminder;
                                                    setRemind();
                                                }
                                            }
                                        } catch (Exception e) {
                                                e.printStackTrace();
                                                return;
                                            }
                                        return;
                                    }
                                    // Without a connection, the switch is reverted and a
                                    // connection is started. Nothing here repeats the toggle once
                                    // the link is up.
                                    isCheck = true;
                                    checkBox.setChecked(checkBox.isChecked() ? false
                                            : true);
                                    isCheck = false;

                                    if (BluetoothUtils.isConnect) {
                                        showDialog();
                                        SENG_TYPE = GET_DEVICE_ID;
                                        mThreadStrat();
                                    } else {
                                        searchBluetooth();
                                    }
                                }

                            }
                        });
        builder.show();
    }

    /**
     * Event handler for the classic transport, registered in initReceiver. It acts only while
     * MyPushMsgService.sendOrderIndex is below -1; otherwise every event is dropped. Unlike
     * parseData, a matching device ID here only hides the dialog, and acknowledgements also stop
     * editThread. Any exception is caught and printed.
     */
    private class BlueBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MyPushMsgService.sendOrderIndex < -1) {
                    // On connect, starts polling the device ID every 2 seconds through
                    // DeviceStatus.
                    if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {
                        String address = intent.getExtras().getString("address");
                        Log.e("", "连接成功===" + address);
                        SENG_TYPE = GET_DEVICE_ID;
                        mThreadStrat();
                    } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {
                        byte[] data = intent.getExtras().getByteArray("data");
                        // 关闭线程
                        if (deleteThread != null) {
                            deleteThread.isTimeOut = true;
                        }
                        if (mThread != null) {
                            mThread.istimeOut = true;
                        }

                        if (data[2] == 4) {
                            String str = "";
                            for (int i = 3; i < data.length - 1; i++) {
                                str += (char) data[i];
                            }
                            Log.e("设备类型", "产品ID:" + str);


                            // A matching ID only ends the wait. A mismatch closes the client
                            // connection and reports failure.
                            if (str.equals(L30BandApplication.getInstance().deviceMsg
                                    .getDeviceId())) {
                                dismissDialog();
                            } else {
                                dismissDialog();
                                SENG_TYPE = -1;
                                mThread.istimeOut = true;
                                BluetoothUtils
                                        .getInstance(getActivity())
                                        .shutdownClient();
                                Log.e(TAG,
                                        "----------------441-------------------");
                                ToastUtils
                                        .showTextToast(getActivity(),
                                                getResourcesString(R.string.Failed));

                            }
                        } else if (data[2] == 24) {
                            SENG_TYPE = -1;
                            mThread.istimeOut = true;
                            dismissDialog();
                        } else if (data[3] == 8 && data[4] == 0) {
                            // Stops the EditRemind resend loop, then records state "1" locally, in
                            // the database and on the server.
                            if (editThread != null)
                                editThread.isStop = true;
                            mList.get(changeReminder).setState("1");
                            SQLService.editReminder(mList.get(changeReminder), L30BandApplication
                                    .getInstance().user.getUserId());
                            editeRemindStatus(changeReminder);
                            ToastUtils.showTextToast(getActivity(),
                                    getResourcesString(R.string.Successfully));
                            // 开启
                        } else if (data[3] == 9 && data[4] == 0) {
                            if (editThread != null)
                                editThread.isStop = true;
                            // As in parseData, isDeleteReminder decides whether this
                            // acknowledgement completes a delete or a switch-off.
                            if (isDeleteReminder == 1) {
                                isDeleteReminder = 0;
                                deleteRemindInfo(changeReminder);
                            } else {
                                mList.get(changeReminder).setState("0");
                                SQLService.editReminder(mList.get(changeReminder), L30BandApplication
                                        .getInstance().user.getUserId());
                                editeRemindStatus(changeReminder);
                                ToastUtils.showTextToast(getActivity(),
                                        getResourcesString(R.string.Successfully));
                            }
                            // 删除
                        } else if (data[3] == 10 && data[4] == 0) {
                            // acknowledged, nothing to do
                        } else if (data[3] == 87 && data[4] == 0) {
                            // acknowledged, nothing to do
                        } else if (data[3] == -79 && data[4] == 0) {
                            // acknowledged, nothing to do
                        } else if (data[4] != 0) {
                            if (editThread != null)
                                editThread.isStop = true;
                            dismissDialog();
                            try {
                                Log.e(TAG,
                                        "--------------479-----------------");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (intent.getAction().equals(
                            BluetoothUtils.BLUETOOTH_DISCONECT)) {
                        BluetoothUtils.getInstance(getActivity())
                                .shutdownClient();
                        dismissDialog();
                        Log.e(TAG,
                                "----------------489--------------------");
                        ToastUtils.showTextToast(getActivity(),
                                getResourcesString(R.string.Failed));
                    } else if (intent.getAction().equals(
                            BluetoothUtils.BLUETOOTH_ERROW)) {
                    } else if (intent.getAction().equals(
                            BluetoothUtils.BLUETOOTH_STARTCONNECT)) {
                        String address = intent.getExtras()
                                .getString("address");

                    } else if (intent.getAction().equals(
                            BluetoothUtils.BLUETOOTH_WRITE_ERROW)) {
                    } else if (intent.getAction().equals(
                            BluetoothUtils.BLUETOOTH_WRITE_OK)) {
                    } else if (intent.getAction().equals(
                            BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                        dismissDialog();
                    } else if (intent.getAction().equals(
                            BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    } else if (intent.getAction().equals(
                            BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    } else if (intent.getAction().equals(
                            BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the adapter is off, asks the user to enable Bluetooth with request code 1. Otherwise it
     * shows progress and connects.
     */
    private void searchBluetooth() {
        if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) { // 弹出蓝牙开启提示
            Intent enableIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 1);
        } else {
            showDialog();
            connectDevice();
        }
    }

    /**
     * With a connection already present, it goes straight to the device-ID poll. Otherwise it
     * looks the device address up under a mixed-case name and then under the upper-case form of
     * the same name. If neither is known it reports failure; else it starts the connection, whose
     * BLUETOOTH_CONNECT broadcast the receiver handles.
     */
    private void connectDevice() {
        if (BluetoothUtils.isConnect) {
            SENG_TYPE = GET_DEVICE_ID;
            mThreadStrat();
        } else {

            BluetoothUtils b = BluetoothUtils.getInstance(getActivity()); // 获取管理类
            if (b.getDeviceAddress("ZeWatch2") == null) {
                b.getBlueDevice(b.getDeviceAddress("ZEWATCH2"));
            } else {
                b.getBlueDevice(b.getDeviceAddress("ZeWatch2"));
            }
            if (b.getDeviceAddress("ZeWatch2") == null
                    && b.getDeviceAddress("ZEWATCH2") == null) {
                dismissDialog();
                Log.e(TAG,
                        "-------------------544---------------------");
                ToastUtils.showTextToast(getActivity(),
                        getResourcesString(R.string.Failed));
            } else {
                b.startConnect();
            }
        }
    }

    /**
     * Flags any running DeviceStatus to stop and starts a new one. The old thread exits at its
     * next loop check, which follows its current sleep.
     */
    private void mThreadStrat() {
        if (mThread != null) {
            mThread.istimeOut = true;
        }
        mThread = new DeviceStatus();
        mThread.start();
    }

    /**
     * Resends the command named by SENG_TYPE every 2 seconds through the WriteData calls that take
     * no service. failure counts passes: writes happen at counts 0 to 3, so after 4 passes, about
     * 8 seconds, it broadcasts BLUETOOTH_DISCONECT and stops. A reply sets istimeOut to end it
     * earlier.
     */
    private class DeviceStatus extends Thread {
        boolean istimeOut = false;
        int failure = 0;

        @Override
        public void run() {
            super.run();
            while (!istimeOut) {
                Log.e("", "11111111111111111111111111111");
                if (istimeOut)
                    break;
                Log.e("", "2222222222222222222222222");
                if (failure == 4) {
                    getActivity().sendBroadcast(
                            new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
                    break;
                }
                if (SENG_TYPE == GET_DEVICE_ID) {
                    WriteData.writeDeviceMsg(1);
                } else if (SENG_TYPE == SET_REMINDER) {
                    WriteData.writeGetDeviceSwitch();
                } else if (SENG_TYPE == EDIT_REMINDER) {
                    WriteData.writeDeviceSet(1, 1, 1, 1, 1);
                }
                failure++;
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes r on the band over the classic transport, resending every 1.5 seconds. Five passes,
     * about 7.5 seconds, without a reply end in BLUETOOTH_DISCONECT.
     */
    private class DeleteThread extends Thread {
        private Reminder r;
        private boolean isTimeOut = false;
        private int timeout = 0;

        @Override
        public void run() {
            super.run();
            while (!isTimeOut) {

                if (isTimeOut)
                    break;
                if (timeout == 5) {
                    getActivity().sendBroadcast(
                            new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
                    break;
                }
                // r.getTime() must split on ':' into at least two parts.
                String[] time = (r.getTime()).split(":");
                // Set on every pass, so the acknowledgement that stops this thread is handled as a
                // delete.
                isDeleteReminder = 1;
                WriteData.writeDeleteRemind(time[0], time[1]);
                timeout++;
                try {
                    sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops the previous delete poller through its flag before starting one for r.
     */
    private void deleteReminder(Reminder r) {
        if (deleteThread != null) {
            deleteThread.isTimeOut = true;
        }
        deleteThread = new DeleteThread();
        deleteThread.r = r;
        deleteThread.start();
    }

    /**
     * Sends an add or delete of reminder r to the band. isDelete 1 sends a delete; any other value
     * sends an add with r's type, the two time parts, its week value and its note. runUi sends
     * once through mBle40Service on the calling thread, and bleGattServiceTimeOut repeats it. run
     * loops over the classic transport.
     */
    private class EditRemind extends Thread {
        public Reminder r;
        public boolean isStop = false;
        public int isDelete;
        /**
         * Counts classic sends. It is written as this.time because both methods also declare a
         * local String[] named time.
         */
        int time;

        public void runUi() {
            String[] time = (r.getTime()).split(":");
            showDialog();
            if (isDelete == 1) {
                WriteData.writeDeleteRemind(time[0], time[1]
                        , mBle40Service);
            } else {
                Log.e("ReminderActivity", "r.getWeek()====="+r.getWeek());
                WriteData.writeAddRemind(r.getType(), time[0], time[1],
                        r.getWeek(), r.getNote(), mBle40Service);
            }
        }

        @Override
        public void run() {
            super.run();
            while (!isStop) {
                if (isStop) {
                    break;
                }

                // Five passes at 1.5 seconds each, about 7.5 seconds, without isStop being set end
                // in BLUETOOTH_DISCONECT.
                if (this.time == 5) {
                    getActivity().sendBroadcast(
                            new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
                    break;
                }
                String[] time = (r.getTime()).split(":");
                if (isDelete == 1) {
                    WriteData.writeDeleteRemind(time[0], time[1]);
                } else {
                    Log.e("ReminderActivity", "r.getWeek()====="+r.getWeek());
                    WriteData.writeAddRemind(r.getType(), time[0], time[1],
                            r.getWeek(), r.getNote());
                }
                this.time++;
                try {
                    sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces any running EditRemind with one built from tempReminder and tempDelete, so both
     * must be set first. On BLE, SENG_TYPE becomes SET_OPEN_CLOSE_REMINDER so timeouts resend
     * through runUi. On classic, the thread's own loop does the resending.
     */
    private void setRemind() {
        if (editThread != null) {
            editThread.isStop = true;
        }
        editThread = new EditRemind();
        editThread.r = tempReminder;
        editThread.isDelete = tempDelete;
        if(l30apApplication.isBlutootch4()){
        	SENG_TYPE = SET_OPEN_CLOSE_REMINDER;
        	editThread.runUi();
        }else{
        	editThread.start();
        }
    }

    // 删除 接口
    private void deleteRemindInfo(int postion) {
        // Asks the server to delete the reminder at postion. The form body carries the user ID,
        // the device ID and a one-element JSON array, e.g. userId=U&watchId=W&id=[{"id":"R"}].
        // SEND_TYPE becomes DELETE_REMIND, so the reply removes the row at deletePostion.
        showDialog();
        try {
            ExchangeBean bean = new ExchangeBean();
            String url = "http://api.reminders.example/sport/api/delete_remind_info?";
            String postContent = "userId="
                    + L30BandApplication.getInstance().user.getId()
                    + "&watchId="
                    + L30BandApplication.getInstance().deviceMsg
                    .getDeviceId() + "&id=[{\"id\":\""
                    + mList.get(postion).getId() + "\"}]";
            bean.setAction("MODIFY_REMIND_STATUS_URL");
            bean.setUrl(url);
            bean.setPostContent(postContent);
            exchangeBase.setRequestType("3");
            exchangeBase.start(this, bean);
            SEND_TYPE = DELETE_REMIND;
        } catch (IndexOutOfBoundsException indexEx) {
            dismissDialog();
            if (adapter != null) {
                adapter.setList(mList);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteRemindInfo(Reminder r) {
        // Builds the same request from a Reminder object. It is used when the reminder needs no
        // band delete first.
        showDialog();
        ExchangeBean bean = new ExchangeBean();
        String url = "http://api.reminders.example/sport/api/delete_remind_info?";
        String postContent = "userId="
                + L30BandApplication.getInstance().user.getId()
                + "&watchId="
                + L30BandApplication.getInstance().deviceMsg
                .getDeviceId() + "&id=[{\"id\":\""
                + r.getId() + "\"}]";
        bean.setAction("MODIFY_REMIND_STATUS_URL");
        bean.setUrl(url);
        bean.setPostContent(postContent);
        exchangeBase.setRequestType("3");
        exchangeBase.start(this, bean);
        SEND_TYPE = DELETE_REMIND;
    }

    /**
     * When a network is available, fetches the user's reminders for the bound device, and
     * onAfterUIRun stores the reply. Without a network only a toast is shown and mList stays as it
     * is.
     */
    private void queryRemindInfo() {
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            ToastUtils.showTextToast(mContext,
                    getResourcesString(R.string.Network_unavailable));
        } else {
            ExchangeBean bean = new ExchangeBean();
            String url = "http://api.reminders.example/sport/api/get_remind_info?";
            String postContent = "userId="
                    + L30BandApplication.getInstance().user.getId()
                    + "&watchId="
                    + L30BandApplication.getInstance().deviceMsg
                    .getDeviceId();
            bean.setUrl(url);
            bean.setPostContent(postContent);
            exchangeBase.setRequestType("3");
            exchangeBase.start(this, bean);
            SEND_TYPE = GET_REMINDER;
            showDialog();
        }

    }

    // 修改闹钟状态
    private void editeRemindStatus(int position) {
        // Sends the reminder's ID and its current state, "1" or "0", to the server. onAfterUIRun
        // shows the server's message whatever the result.
        ExchangeBean bean = new ExchangeBean();
        String url = "http://api.reminders.example/sport/api/modify_remind_status?";
        String postContent = "id=" + mList.get(position).getId() + "&status="
                + mList.get(position).getState();
        SEND_TYPE = MODIFY_REMIND_STATUS;
        bean.setUrl(url);
        bean.setPostContent(postContent);
        exchangeBase.setRequestType("3");
        exchangeBase.start(this, bean);
    }

    @Override
    public void onParseDataRun(ExchangeBean result) {
        // Chooses the MoreJsonPase parser by SEND_TYPE, and onAfterUIRun reads the parsed object
        // it leaves in result. A reply with no content is not parsed.
        super.onParseDataRun(result);
        System.out.println("-----------------" + result.getCallBackContent());
        if (result.getCallBackContent() != null) {
            if (SEND_TYPE == GET_REMINDER) {
                MoreJsonPase.getReminder(result);
            } else if (SEND_TYPE == MODIFY_REMIND_STATUS) {// 修改闹钟状态
                MoreJsonPase.editReminder(result);
            } else if (SEND_TYPE == DELETE_REMIND) {
                MoreJsonPase.parsingJson(result);
            }
        }
    }

    /**
     * Applies the server reply. A reply with no content is reported as server busy. GET_REMINDER
     * expects an array with a result map at 0 and the reminder list at 1; result "0" replaces
     * mList and stores each reminder in the database. DELETE_REMIND with result "0" removes the
     * row at deletePostion.
     */
    @SuppressLint("NewApi")
    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        dismissDialog();
        if (result.getCallBackContent() == null) {
            ToastUtils.showTextToast(getActivity(),
                    getResourcesString(R.string.ServerBusy));
        } else if (SEND_TYPE == GET_REMINDER) {
            Object[] data = (Object[]) result.getParseBeanClass();
            HashMap<String, String> map = (HashMap<String, String>) data[0];

            if (map.get("result").equals("0")) {
                mList = (ArrayList<Reminder>) data[1];
                if (mList != null && mList.size() != 0) {

                    for (int i = 0; i < mList.size(); i++) {

                        // Each reminder from the server is added to the local database, so
                        // showReminds finds them next time without asking the server.
                        SQLService.addReminder(mList.get(i), L30BandApplication
                                .getInstance().user.getUserId());
                    }
                    adapter.setList(mList);
                    adapter.notifyDataSetChanged();
                    rl1.setVisibility(View.GONE);
                    edit_btn.setVisibility(View.VISIBLE);
                    reminders_list.setVisibility(View.VISIBLE);
                } else {
                    rl1.setVisibility(View.VISIBLE);
                    reminders_list.setVisibility(View.GONE);
                }
            } else {
                Log.e(TAG,
                        "-------------------796---------------------");
                ToastUtils.showTextToast(getActivity(),
                        getResourcesString(R.string.Failed));
            }
        } else if (SEND_TYPE == MODIFY_REMIND_STATUS) {
            HashMap<String, String> map = (HashMap<String, String>) result
                    .getParseBeanClass();
            if (map.get("result").equals("0")) {
                ToastUtils.showTextToast(getActivity(), map.get("message"));
            } else {
                ToastUtils.showTextToast(getActivity(), map.get("message"));
            }
        } else if (SEND_TYPE == DELETE_REMIND) {
            HashMap<String, String> map = (HashMap<String, String>) result
                    .getParseBeanClass();
            if (map.get("result").equals("0")) {
                // The database row is removed before the list entry, because both calls use the
                // element at deletePostion.
                SQLService.deleteReminder(mList.get(deletePostion), L30BandApplication.getInstance().user.getUserId());
                mList.remove(deletePostion);
                adapter.notifyDataSetChanged();
                // An emptied list swaps to the placeholder and hides the edit, save and back
                // buttons.
                if (mList != null && mList.size() != 0) {
                    adapter.setList(mList);
                    adapter.notifyDataSetChanged();
                } else {
                    rl1.setVisibility(View.VISIBLE);
                    reminders_list.setVisibility(View.GONE);
                    edit_btn.setVisibility(View.VISIBLE);
                    save_btn.setVisibility(View.GONE);
                    back_btn.setVisibility(View.GONE);
                    edit_btn.setVisibility(View.GONE);
                    save_btn.setVisibility(View.GONE);
                }

                ToastUtils.showTextToast(
                        getActivity(),
                        getResourcesString(R.string.Successfully));
            } else {
                ToastUtils.showTextToast(getActivity(), map.get("message"));
            }
        }
    }

    @Override
    public void onResume() {
        // Attaches the transport for the current mode each time the fragment resumes; onPause
        // detaches it again.
        super.onResume();
        if(l30apApplication.isBlutootch4()){
        	bindLeService();
        }else{
	        initReceiver();
        }
    }

    /**
     * Registers a new receiver for the seven BluetoothUtils actions and replaces blueBR.
     * Unregistering therefore always uses the latest receiver.
     */
    private void initReceiver() {
    	Log.e("", "-----------------注册广播------------");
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

    @Override
    public void onPause() {
        // Detaches the transport. In classic mode it also stops the device-ID poller. Errors from
        // unbinding or unregistering, such as when nothing is registered, are caught and printed.
        super.onPause();
        Log.e("", "-----------------注销 广播------------");
    	if(l30apApplication.isBlutootch4()){
    		try {
				unbindService();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
    	}else{
        try {
            getActivity().unregisterReceiver(blueBR);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (mThread != null) {
            mThread.istimeOut = true;
        }
	    }

    }
    
	/**
	 * Nothing is done on service connection; commands start from bleDisCovered.
	 */
	@Override
	public void onServiceConncted() {
		
	}	

}
