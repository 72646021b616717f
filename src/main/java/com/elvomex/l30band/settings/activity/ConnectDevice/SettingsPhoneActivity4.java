/*
 * Binds a watch by connecting over the BLE 4.0 service when isBlue4 is set, or else through the
 * BluetoothUtils broadcast client, then driving the watch through a chain of commands keyed by the
 * static SEND_TYPE. Each reply, read in parseData or BlueBroadcastReceiver, advances SEND_TYPE and
 * sends the next command: device type and ID, device info and version, user profile, server
 * binding, clock, sync, unread counts, format, reminders, then targets. BLE sends each command
 * once and resends on service timeouts; the broadcast path uses SendThread, SendReminder and
 * TargetThread loops stopped by isTimeOut. Server calls share exchangeBase, with POST_TYPE
 * selecting the response handling.
 */
package com.elvomex.l30band.settings.activity.ConnectDevice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teltetra.common.exchange.ExchangeBean;
import com.teltetra.common.utils.NetWorkUtils;
import com.teltetra.common.utils.ToastUtils;
import com.elvomex.l30band.BleBaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.bluetooth.BLE40Service;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.home.activity.HomePageActivity;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.model.Reminder;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.utils.CommentUtil;
import com.elvomex.l30band.utils.FileUtil;
import com.elvomex.l30band.utils.GeneralUtils;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsPhoneActivity4 extends BleBaseActivity {

    /**
     * Current step of the bind sequence; every reply handler compares it with the step constants
     * below to decide what a reply means and what to send next, and -1 means no step is running.
     * It is static, so its value is shared by all instances of this activity and outlives any one
     * of them.
     */
    private static int SEND_TYPE = -1;
    /**
     * GET_DEVICE_TYPE through SET_USER_MSG take the values 1 to 5, and the instance fields
     * SET_TIME through OUT_SYNING continue with 6 to 11, just below SET_REMINDER at 12; chaining
     * one more step after OUT_SYNING would reach 12 and collide with it.
     */
    private static int GET_DEVICE_TYPE = 1;
    private static int GET_DEVICE_ID = GET_DEVICE_TYPE + 1;

    private static int GET_DEVICE_DEVICE_MSG = GET_DEVICE_ID + 1;
    private static int GET_MSG = GET_DEVICE_DEVICE_MSG + 1;

    private static int SET_USER_MSG = GET_MSG + 1;

    /**
     * Fixed step values used on the BLE path, where SendThread.runUiThread hands them to
     * SendReminder or TargetThread.
     */
    public static final int SET_REMINDER = 12;
    public static final int SET_TARGETS = 13;
    /**
     * Assigned to POST_TYPE rather than SEND_TYPE to mark the firmware-info request; it stays
     * distinct from the POST_TYPE values 1 to 3 below.
     */
    private static int GET_FIRMWARE = 15;

    protected static final String TAG = SettingsPhoneActivity4.class.getSimpleName();

    /**
     * Continues the step chain from SET_USER_MSG, so SET_TIME is 6 and OUT_SYNING is 11.
     */
    private int SET_TIME = SET_USER_MSG + 1;
    private int SET_NO_PHONE = SET_TIME + 1;
    private int SET_NO_MSM = SET_NO_PHONE + 1;
    private int SET_FORMAT = SET_NO_MSM + 1;
    private int REMOVE_ALL_REMINDER = SET_FORMAT + 1;
    private int OUT_SYNING = REMOVE_ALL_REMINDER + 1;

    /**
     * Command thread for the current step; before replacing it, callers set the old one's
     * isTimeOut so its loop stops at its next check.
     */
    private SendThread mThread;
    private TextView title_text;
    private TextView step1_text;
    private ImageView mIvSearch;
    /**
     * Counts device-type requests; SendThread.run stops and broadcasts a disconnect once the count
     * reaches 4.
     */
    private int failure = 0;

    private TargetThread targetThread;
    private TextView step3_text;
    private Button next_btn;
    /**
     * Request bean of the latest server call; setTarget, queryDevice and queryDeviceisBind each
     * replace it.
     */
    private ExchangeBean register_bean;
    /**
     * 1:bind watch
     */
    private int BIND_DEVICE = 1;
    /**
     * 2:set target
     */
    private int SET_TARGET = BIND_DEVICE + 1;
    /**
     * 3:query if the device is bound
     */
    private int GET_BIND_DEVICE = SET_TARGET + 1;

    /**
     * MAC reported by the broadcast client's connect event; stored with the binding when the
     * server accepts it.
     */
    private String address;
    /**
     * Device ID read back from the watch as text; sent to the server and shown as D/N in the
     * already-bound dialog.
     */
    private String watchId;
    /**
     * MAC passed in by the caller for BLE mode; onCreate finishes the activity when it is empty,
     * and on success it is saved as the bound address.
     */
    private String mMacAddress;
    /**
     * Set to "L30" once the watch's type reply is accepted; any other type reply ends the bind.
     */
    private String watchType;
    /**
     * Optional "flag" extra from the launching intent; when present it is forwarded to the success
     * screen.
     */
    private String flag = null;
    private BlueBroadcastReceiver broadcast;

    /**
     * Saved reminders of the current user; only entries whose state is "1" are written to the
     * watch.
     */
    private ArrayList<Reminder> mList;

    /**
     * Resend loop for the reminder at reminderIndex on the broadcast path; on the BLE path only
     * its single-send runUi is used.
     */
    private SendReminder reminderThread;

    private boolean isBlue4 = false;
    /**
     * Position in mList of the reminder being written; each acknowledgement moves it forward to
     * the next active entry.
     */
    private int reminderIndex = 0;
    /**
     * Which server call is in flight (BIND_DEVICE, GET_BIND_DEVICE or GET_FIRMWARE);
     * onParseDataRun and onAfterUIRun branch on it, and -1 matches none.
     */
    private int POST_TYPE;
    /**
     * Already-bound dialog, built once by deviceIsBindDialog and shown again on later calls
     * instead of being rebuilt.
     */
    private AlertDialog mTipAlertDialog;
    /**
     * While true, dismissing the already-bound dialog, or a BLE disconnect that gives up, leads to
     * the failure screen; the contact-support button clears it so opening the mail app does not do
     * that.
     */
    private boolean isShowGoFial = true;
    /**
     * 断开后重连标志
     */
    private boolean isBlueDiconnectReConnect = false;

    /**
     * Sets up views and the transport mode only; Bluetooth work starts when the user taps next.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_phone_layout);

        if (L30BandApplication.getInstance().isSdkVersionGt18()) {
            Intent intent = new Intent(this, BLE40Service.class);
            startService(intent);
        }

        if (getIntent().getExtras() != null) {

            flag = getIntent().getExtras().getString("flag");
        }
        findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(CommentUtil.toUpperCaseFirstOne(getResourcesString(R.string.SETUP)));

        step1_text = (TextView) findViewById(R.id.step1_text);
        step3_text = (TextView) findViewById(R.id.step3_text);

        next_btn = (Button) findViewById(R.id.next_btn);
        next_btn.setOnClickListener(new mOnClickListener());
        mIvSearch = (ImageView) findViewById(R.id.iv_search);

        // Reminders are read once here and mList is not reloaded anywhere in this activity, so the
        // bind writes this snapshot.
        mList = SQLService.queryReminder(L30BandApplication.getInstance().user.getUserId());

        Logger.msg(Log.DEBUG, TAG, "  mListSize   :   " + mList.size());

        // Chooses the pairing illustration and step texts; a missing "isl30b" key counts as true
        // for this choice.
        if (L30BandApplication.sp.getBoolean("isl30b", true)) {
            mIvSearch.setImageResource(R.drawable.bg_7);
            step1_text.setText(getResourcesString(R.string.GototheBluetooth));
            step3_text.setText(getResourcesString(R.string.TapZeWatch2));
        } else {
            mIvSearch.setImageResource(R.drawable.bind_l30bplus3);
            step1_text.setText(getResourcesString(R.string.zewatch3_pair_tip1));
            step3_text.setText(getResourcesString(R.string.zewatch3_pair_tip2));
        }
        // Picks the transport for the rest of the activity: isBlue4 is the inverse of "isl30b",
        // and because this read defaults to false, a missing key yields isBlue4 true.
        isBlue4 = !L30BandApplication.sp.getBoolean("isl30b", false);
        isBlueDiconnectReConnect = false;
        if (isBlue4) {
            mMacAddress = getIntent().getStringExtra("macAddress");
            // 如果mac地址为空finish该页面
            if (TextUtils.isEmpty(mMacAddress)) {
                finish();
                return;
            }
            // BLE mode gives the exchange 3000 * 14 = 42000 ms, used as the delay for message 8002
            // whenever a fresh sequence starts.
            mCommunicationTime = 3000 * 14;
        }
        // Re-armed on each creation so a first failure leads to the failure screen.
        isShowGoFial = true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Raises isTimeOut on every worker so their loops exit at the next check instead of
        // writing to the watch after the activity is gone.
        if (mThread != null) {
            mThread.isTimeOut = true;
        }
        if (reminderThread != null) {
            reminderThread.isTimeOut = true;
        }
        if (targetThread != null) {
            targetThread.isTimeOut = true;
        }
        // Pending reconnect and failure messages are dropped only in BLE mode, where they are
        // scheduled; POST_TYPE -1 makes a late server reply match no branch.
        if (L30BandApplication.getInstance().isBlutootch4()) {
            hander.removeMessages(100);
            hander.removeMessages(101);
            hander.removeMessages(103);
            mHandler.removeMessages(8002);
            mHandler.removeMessages(10001);
            POST_TYPE = -1;
        }
        mTipAlertDialog = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels the 10001 and 8002 messages on mHandler so they do not fire for a closed screen.
        mHandler.removeMessages(10001);
        mHandler.removeMessages(8002);
        finish();
    }

    /**
     * 扫描蓝牙
     */
    private void searchBluetooth() {
        // If Bluetooth is off, asks the user to enable it with request code 1; onActivityResult
        // calls this method again after RESULT_OK.
        if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 1);

        } else {

            if (isBlue4) {
                // Already connected: skips connecting and sends the device-type request once,
                // arming message 8002 so the exchange is bounded by mCommunicationTime.
                if (BLE40Service.isConnected && mBle40Service != null) {
                    SEND_TYPE = GET_DEVICE_TYPE;
                    if (mThread != null) {
                        mThread.isTimeOut = true;
                    }
                    showLoadDialog();
                    isCommunicationComplete = false;
                    mHandler.removeMessages(8002);
                    mHandler.sendEmptyMessageDelayed(8002, mCommunicationTime);
                    mThread = new SendThread();
                    mThread.runUiThread();

                } else {
                    if (TextUtils.isEmpty(mMacAddress)) {
                        finish();
                        return;
                    }
                    // SEND_TYPE is set before connecting because bleGattDissConnected reconnects
                    // only while SEND_TYPE is not -1, so a dropped first connection is retried;
                    // bleDisCovered then sends the first command.
                    SEND_TYPE = GET_DEVICE_TYPE;
                    Log.i("BleBaseActivity", "send_type = get_device_type");
                    blue40Connect(mMacAddress);
                }
            } else {

                showLoadDialog();
                // Broadcast client already connected: go straight to the looping device-type
                // request.
                if (BluetoothUtils.getInstance(getApplicationContext()).isConnect) {
                    SEND_TYPE = GET_DEVICE_TYPE;
                    mThreadStrat();
                } else {
                    // 判断列表中是否有zewatch2
                    BluetoothUtils b = BluetoothUtils.getInstance(getApplicationContext());
                    // Looks up a known device by name, trying both spellings; a null address means
                    // neither was found and the user is sent to the failure screen.
                    String address = b.getDeviceAddress("ZeWatch2");
                    if (address == null) {
                        address = b.getDeviceAddress("ZEWATCH2");
                    }
                    b.getBlueDevice(address);

                    // 找到手表就启动连接
                    if (address != null) {
                        // The BLUETOOTH_CONNECT broadcast that follows this connect is what starts
                        // the command chain in BlueBroadcastReceiver.
                        b.startConnect();
                    } else {
                        dismissDialog();
                        startActivity(new Intent(SettingsPhoneActivity4.this, SearchingWrongActivity.class));
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each mode acquires its channel here and releases it in onStop; isBlue4 does not change
        // after onCreate, so the pair stays matched.
        if (isBlue4) {
            bindLeService();
        } else {
            initBroadcastReceiver();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isBlue4) {
            unbindService();
        } else {
            unregisterReceiver(broadcast);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Registers for the broadcast client's connection, data and write events; onStop unregisters
     * this same receiver object.
     */
    private void initBroadcastReceiver() {
        Log.w("", "------------注册广播-----------");
        broadcast = new BlueBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // 连接成功
        filter.addAction(BluetoothUtils.BLUETOOTH_CONNECT);
        // 数据发送过来
        filter.addAction(BluetoothUtils.BLUETOOTH_DATA);
        // 连接断开
        filter.addAction(BluetoothUtils.BLUETOOTH_DISCONECT);
        // 出现错误
        filter.addAction(BluetoothUtils.BLUETOOTH_ERROW);
        // 开始连接
        filter.addAction(BluetoothUtils.BLUETOOTH_STARTCONNECT);
        // 写数据失败
        filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_ERROW);
        // 写数据成功
        filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_OK);

        registerReceiver(broadcast, filter);
    }

    /**
     * Broadcast-path counterpart of parseData: each data packet is matched first against the
     * reminder and target acknowledgements, then against SEND_TYPE, and answered by starting the
     * next looping SendThread.
     */
    private class BlueBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Events are handled only while MyPushMsgService.sendOrderIndex is below -1.
            if (MyPushMsgService.sendOrderIndex < -1) {
                // 蓝牙连接
                if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {
                    String mac = intent.getExtras().getString("address");
                    address = mac;
                    Log.e("", "连接成功===" + mac);
                    SEND_TYPE = GET_DEVICE_TYPE;
                    mThreadStrat();
                    // 蓝牙连接断开
                } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DISCONECT)) {
                    ToastUtils.showTextToast(SettingsPhoneActivity4.this, getResourcesString(R.string.Failed));
                    Log.e("", "断开连接===" + address);
                    startActivity(new Intent(SettingsPhoneActivity4.this, SearchingWrongActivity.class));
                    finish();
                } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_ERROW)) {

                } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_STARTCONNECT)) {

                } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_ERROW)) {

                } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_OK)) {

                    // 蓝牙传递过来的数据
                } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {

                    // Bytes 3 and 4 identify the reply; these checks come before the SEND_TYPE
                    // checks so acknowledgements are recognised whatever step is current.
                    byte[] data = intent.getExtras().getByteArray("data");
                    // 接收到的是设置提醒 则继续设置提醒
                    if (data[3] == 8 && data[4] == 0) {
                        boolean isReminder = false;
                        // 设置提醒时 停止之前的线程
                        if (reminderThread != null) {
                            reminderThread.isTimeOut = true;
                        }
                        // Moves past the reminder just acknowledged and searches for the next
                        // active one; e.g. with states 1, 0, 1 and index 0 acknowledged, the index
                        // becomes 1, the loop skips it and stops at 2; after 2 is acknowledged the
                        // index is 3, nothing is found and targets are sent.
                        reminderIndex++;
                        try {
                            if (reminderIndex < mList.size()) {
                                for (int i = reminderIndex; i < mList.size(); i++) {
                                    if (mList.get(i).getState().equals("1")) {
                                        reminderIndex = i;
                                        isReminder = true;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isReminder) {
                            // 如果提醒中有的话重新初始化设置提醒的线程
                            if (reminderThread != null) {
                                reminderThread.isTimeOut = true;
                            }
                            reminderThread = new SendReminder();
                            reminderThread.start();
                        } else {

                            // 提醒设置完毕 同步目标
                            SEND_TYPE = -1;
                            if (reminderThread != null) {
                                reminderThread.isTimeOut = true;
                            }
                            // 设置目标前 停止上一个线程
                            if (targetThread != null) {
                                targetThread.isTimeOut = true;
                            }
                            // Targets are resent by TargetThread every second until their
                            // acknowledgement arrives in the branch below.
                            targetThread = new TargetThread();
                            targetThread.start();
                        }
                    } else if (data[3] == 89 && data[4] == 0) {
                        if (targetThread != null) {
                            targetThread.isTimeOut = true;
                        }
                        loadingProgressDialog.dismiss();
                        // Without a device ID on the application, which onAfterUIRun sets when the
                        // server accepts the bind, the bind counts as failed; otherwise the
                        // firmware-info request runs and its response opens the success screen.
                        if (TextUtils.isEmpty(l30apApplication.deviceMsg.getDeviceId())) {
                            startActivity(new Intent(SettingsPhoneActivity4.this, SearchingWrongActivity.class));
                            finish();
                        } else {
                            getFirmware();
                        }
                    } else if (SEND_TYPE == GET_DEVICE_TYPE) {

                        Log.e("", "-----------------获取产品类型----------------");
                        // Only a type byte of 11 is accepted; any other reply stops the loop and
                        // just closes the progress dialog.
                        if (data[3] == 11) {
                            Log.e("设备类型", "产品类型为L30");
                            watchType = "L30";
                            SEND_TYPE = GET_DEVICE_ID;
                            mThreadStrat();
                        } else {
                            if (mThread != null) {
                                mThread.isTimeOut = true;
                            }
                            loadingProgressDialog.dismiss();
                        }
                    } else if (SEND_TYPE == GET_DEVICE_ID) {

                        Log.e("", "---------------获取产品ID---------------------");
                        String str = "";
                        // Bytes from index 3 up to but not including the last byte are read as
                        // characters, e.g. a 10-byte packet yields the 6 characters at indices 3
                        // to 8.
                        for (int i = 3; i < data.length - 1; i++) {
                            str += (char) data[i];
                        }
                        watchId = str;
                        Log.e("设备类型", "产品ID:" + str);
                        SEND_TYPE = GET_DEVICE_DEVICE_MSG;
                        mThreadStrat();
                    } else if (SEND_TYPE == GET_DEVICE_DEVICE_MSG) {

                        String str = "";
                        for (int i = 3; i < data.length - 1; i++) {
                            str += (char) data[i];
                        }
                        Log.e("固件版本", "固件版本号为:" + str);
                        SEND_TYPE = GET_MSG;
                        mThreadStrat();
                    } else if (SEND_TYPE == SET_USER_MSG) {
                        Log.e("", "-----设置个人信息完成----");
                        if (mThread != null) {
                            mThread.isTimeOut = true;
                        }
                        SEND_TYPE = SET_TIME;
                        mThreadStrat();
                    } else if (SEND_TYPE == SET_TIME) {
                        SEND_TYPE = OUT_SYNING;
                        mThreadStrat();
                    } else if (SEND_TYPE == OUT_SYNING) {
                        SEND_TYPE = SET_NO_PHONE;
                        mThreadStrat();
                    } else if (SEND_TYPE == SET_NO_PHONE) {
                        SEND_TYPE = SET_NO_MSM;
                        mThreadStrat();
                    } else if (SEND_TYPE == SET_NO_MSM) {
                        SEND_TYPE = SET_FORMAT;
                        mThreadStrat();
                    } else if (SEND_TYPE == REMOVE_ALL_REMINDER) {
                        // After the delete-all acknowledgement, reminders are written from the
                        // first active entry; with no list or no active entry the sequence jumps
                        // straight to targets.
                        mThread.isTimeOut = true;

                        if (mList == null || mList.size() == 0) {
                            SEND_TYPE = -1;
                            if (reminderThread != null) {
                                reminderThread.isTimeOut = true;
                            }
                            // 设置目标前 停止上一个线程
                            if (targetThread != null) {
                                targetThread.isTimeOut = true;
                            }
                            targetThread = new TargetThread();
                            targetThread.start();
                        } else {

                            boolean isReminder = false;
                            try {
                                for (int i = 0; i < mList.size(); i++) {
                                    if (mList.get(i).getState().equals("1")) {
                                        reminderIndex = i;
                                        isReminder = true;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (isReminder) {
                                reminderThread = new SendReminder();
                                reminderThread.start();
                            } else {
                                SEND_TYPE = -1;
                                if (reminderThread != null) {
                                    reminderThread.isTimeOut = true;
                                }

                                // 设置目标前 停止上一个线程
                                if (targetThread != null) {
                                    targetThread.isTimeOut = true;
                                }
                                targetThread = new TargetThread();
                                targetThread.start();
                            }
                        }
                    } else if (SEND_TYPE == REMOVE_ALL_REMINDER) {
                        dismissDialog();
                        SEND_TYPE = -1;
                    } else if (SEND_TYPE == SET_FORMAT) {
                        SEND_TYPE = REMOVE_ALL_REMINDER;
                        mThreadStrat();
                    } else if (SEND_TYPE == GET_MSG) {

                        // Masking with 0xff reads both bytes as unsigned, so bytes 1 and 5 give
                        // "1.5" and a byte of 0xFF gives 255, not -1.
                        int s1 = data[3] & 0xff;
                        int s2 = data[4] & 0xff;
                        Log.e("", "--s1:" + s1 + "|s2:" + s2);
                        String version = s1 + "." + s2;
                        Log.e("软件版本", "软件版本号为:" + version);
                        L30BandApplication.getInstance().putSpDeviceVersion(version);
                        String server_version = L30BandApplication.getInstance().sp.getString("server.firmware.version", "");
                        Log.d("", "--服务器固件最新版本为:" + server_version);
                        if (mThread != null) {
                            mThread.isTimeOut = true;
                        }

                        // Stops the version loop and asks the server to bind; onAfterUIRun
                        // continues with the profile step on success.
                        queryDevice();
                    }
                }
            }

        }

    }

    /**
     * Sends the command for SEND_TYPE: runUiThread writes it once through mBle40Service on the
     * calling thread, while run, used on the broadcast path, rewrites it every 2 seconds until
     * isTimeOut is set or the failure count reaches 4. SEND_TYPE is read afresh on each send, so a
     * step change also changes what a running loop sends.
     */
    class SendThread extends Thread {

        public boolean isTimeOut = false;

        /**
         * 通过BLE 4.0服务按当前SEND_TYPE发送一次命令
         */
        public void runUiThread() {
            if (SEND_TYPE == GET_DEVICE_TYPE) {
                // Counts type requests in BLE mode too, although only the run loop acts on the
                // count.
                failure++;
                WriteData.writeDeviceMsg(0, mBle40Service);
            } else if (SEND_TYPE == GET_DEVICE_ID) {
                WriteData.writeDeviceMsg(1, mBle40Service);
            } else if (SEND_TYPE == GET_DEVICE_DEVICE_MSG) {
                WriteData.writeDeviceMsg(2, mBle40Service);
            } else if (SEND_TYPE == GET_MSG) {
                WriteData.writeDeviceMsg(3, mBle40Service);
            } else if (SEND_TYPE == SET_USER_MSG) {

                // Birthday is expected as yyyy-MM-dd and split into year, month and day; with none
                // stored, today's date is used.
                String year = L30BandApplication.getInstance().user.getBirthday();

                if (GeneralUtils.isNull(year)) {
                    Calendar calendar = Calendar.getInstance();
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    year = dateFormat.format(calendar.getTime());
                }
                String[] str = year.split("-");
                String height = "";
                String weight = "";
                try {
                    // Unit "1" converts: inches go to centimetres, and pounds become kilograms
                    // whose two returned parts are joined as a decimal. Weight is sent in
                    // hundredths, e.g. 70.5 kg becomes 7050. If parsing throws, values not yet set
                    // stay empty strings and the write still goes out.
                    if ("1".equals(L30BandApplication.getInstance().user.getHeight_unit())) {
                        String h = L30BandApplication.getInstance().user.getHeight();
                        height = "" + MathUtils.inToCm(Integer.parseInt(h));
                    } else {
                        height = L30BandApplication.getInstance().user.getHeight();
                    }

                    if ("1".equals(L30BandApplication.getInstance().user.getWeight_unit())) {
                        String w = L30BandApplication.getInstance().user.getWeight();
                        int ww = (int) (Double.parseDouble(MathUtils.lbsToKg(w)[0] + "." + MathUtils.lbsToKg(w)[1]) * 100);
                        weight = "" + ww;
                    } else {
                        int w = (int) (Double.parseDouble(L30BandApplication.getInstance().user.getWeight()) * 100);
                        weight = "" + w;
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                WriteData.writeSetInformation(L30BandApplication.getInstance().user.getGendar(), str[0], str[1], str[2], height, weight, mBle40Service);
            } else if (SEND_TYPE == SET_TIME) {
                // Calendar.MONTH counts from 0, hence the +1, e.g. March gives 3; fields are sent
                // unpadded, so 9:05 gives hours "9" and minutes "5".
                Calendar c = Calendar.getInstance();
                String year = c.get(Calendar.YEAR) + "";
                String month = (c.get(Calendar.MONTH) + 1) + "";
                String day = c.get(Calendar.DAY_OF_MONTH) + "";
                String hours = c.get(Calendar.HOUR_OF_DAY) + "";
                String minth = c.get(Calendar.MINUTE) + "";
                String s = c.get(Calendar.SECOND) + "";
                Log.e("", "year=" + year + " month=" + month + " day=" + day + " hours=" + hours + " minth=" + minth + " s=" + s);
                WriteData.writeSetTime(year, month, day, hours, minth, s, mBle40Service);
            } else if (SEND_TYPE == SET_NO_PHONE) {
                WriteData.writeUnReadPhone(MyPushMsgService.misCallnum, mBle40Service);
            } else if (SEND_TYPE == SET_NO_MSM) {
                WriteData.writeUnReadMsm(MyPushMsgService.unReadsmsNum, mBle40Service);
            } else if (SEND_TYPE == SET_FORMAT) {
                // IsImperial T/F 1-imperial
                try {
                    // The third argument is the height unit as an integer; a non-numeric unit
                    // throws before the write, so nothing is sent for this step.
                    WriteData.writeTimeFormat(1, 1, Integer.parseInt(L30BandApplication.getInstance().user.getHeight_unit()), mBle40Service);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (SEND_TYPE == REMOVE_ALL_REMINDER) {
                WriteData.writeDeleteAllRemind(mBle40Service);
            } else if (SEND_TYPE == OUT_SYNING) {
                WriteData.outSyning(mBle40Service);
            } else if (SEND_TYPE == SET_REMINDER) {
                if (reminderThread != null) {
                    reminderThread.isTimeOut = true;
                }
                reminderThread = new SendReminder();
                reminderThread.runUi();
            } else if (SEND_TYPE == SET_TARGETS) {
                // SEND_TYPE drops to -1 for the target write, so the target acknowledgement is
                // matched by its bytes rather than by step.
                SEND_TYPE = -1;
                if (reminderThread != null) {
                    reminderThread.isTimeOut = true;
                }
                // 设置目标前 停止上一个线程
                if (targetThread != null) {
                    targetThread.isTimeOut = true;
                }
                targetThread = new TargetThread();
                targetThread.runUi();
            }
        }

        @Override
        public void run() {
            super.run();
            // Exit checks come first in each pass: once the failure count is 4,
            // BLUETOOTH_DISCONECT is raised and the receiver turns it into the failure screen.
            // Starting from a count of 0, type requests go out on passes 1 to 4 about 2 seconds
            // apart and the fifth pass stops.
            while (true) {

                if (failure == 4) {
                    sendBroadcast(new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
                    break;
                }

                if (isTimeOut) {

                    break;
                }

                try {

                    if (SEND_TYPE == GET_DEVICE_TYPE) {
                        failure++;
                        WriteData.writeDeviceMsg(0);
                    } else if (SEND_TYPE == GET_DEVICE_ID) {
                        WriteData.writeDeviceMsg(1);
                    } else if (SEND_TYPE == GET_DEVICE_DEVICE_MSG) {
                        WriteData.writeDeviceMsg(2);
                    } else if (SEND_TYPE == GET_MSG) {
                        WriteData.writeDeviceMsg(3);
                    } else if (SEND_TYPE == SET_USER_MSG) {

                        String year = L30BandApplication.getInstance().user.getBirthday();

                        if (GeneralUtils.isNull(year)) {
                            Calendar calendar = Calendar.getInstance();
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            year = dateFormat.format(calendar.getTime());
                        }
                        String[] str = year.split("-");
                        String height = "";
                        String weight = "";
                        try {
                            if (L30BandApplication.getInstance().user.getHeight_unit().equals("1")) {
                                String h = L30BandApplication.getInstance().user.getHeight();
                                height = "" + MathUtils.inToCm(Integer.parseInt(h));
                            } else {
                                height = L30BandApplication.getInstance().user.getHeight();
                            }

                            if (L30BandApplication.getInstance().user.getWeight_unit().equals("1")) {
                                String w = L30BandApplication.getInstance().user.getWeight();
                                int ww = (int) (Double.parseDouble(MathUtils.lbsToKg(w)[0] + "." + MathUtils.lbsToKg(w)[1]) * 100);
                                weight = "" + ww;
                            } else {
                                int w = (int) (Double.parseDouble(L30BandApplication.getInstance().user.getWeight()) * 100);
                                weight = "" + w;
                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        WriteData.writeSetInformation(L30BandApplication.getInstance().user.getGendar(), str[0], str[1], str[2], height, weight);
                    } else if (SEND_TYPE == SET_TIME) {
                        Calendar c = Calendar.getInstance();
                        String year = c.get(Calendar.YEAR) + "";
                        String month = (c.get(Calendar.MONTH) + 1) + "";
                        String day = c.get(Calendar.DAY_OF_MONTH) + "";
                        String hours = c.get(Calendar.HOUR_OF_DAY) + "";
                        String minth = c.get(Calendar.MINUTE) + "";
                        String s = c.get(Calendar.SECOND) + "";
                        Log.e("", "year=" + year + " month=" + month + " day=" + day + " hours=" + hours + " minth=" + minth + " s=" + s);
                        WriteData.writeSetTime(year, month, day, hours, minth, s);
                    } else if (SEND_TYPE == SET_NO_PHONE) {
                        WriteData.writeUnReadPhone(MyPushMsgService.misCallnum);

                    } else if (SEND_TYPE == SET_NO_MSM) {
                        WriteData.writeUnReadMsm(MyPushMsgService.unReadsmsNum);
                    } else if (SEND_TYPE == SET_FORMAT) {
                        // IsImperial T/F 1-imperial
                        try {
                            WriteData.writeTimeFormat(1, 1, Integer.parseInt(L30BandApplication.getInstance().user.getHeight_unit()));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else if (SEND_TYPE == REMOVE_ALL_REMINDER) {

                        WriteData.writeDeleteAllRemind();
                    } else if (SEND_TYPE == OUT_SYNING) {

                        WriteData.outSyning();
                    }

                    // The 2-second pause sets the resend rate; a thread stopped through isTimeOut
                    // leaves at its next pass, up to 2 seconds later.
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Replaces the running command loop: the old thread is only flagged, not joined, and the new
     * one starts sending the current SEND_TYPE at once.
     */
    private void mThreadStrat() {
        if (mThread != null) {
            mThread.isTimeOut = true;
        }
        mThread = new SendThread();
        mThread.start();
    }

    /**
     * 同步设置目标
     *
     * @param type
     */
    private void setTarget(String type) {
        // Posts targets to the server; POST_TYPE is set to BIND_DEVICE, so the response is parsed
        // and acted on as a bind response.
        showLoadDialog();
        register_bean = new ExchangeBean();
        exchangeBase.setRequestType("2");
        String url = "http://api.vendor.example/appscomm/api/sport-info/target/set/" + type + "+/" + L30BandApplication.getInstance().user.getUserId() + "?";
        String postContent = "userId=" + L30BandApplication.getInstance().user.getUserId() + "&watchId=" + watchId + "&watchType=" + watchType + "&isDefault=1";
        register_bean.setUrl(url);
        register_bean.setPostContent(postContent);
        POST_TYPE = BIND_DEVICE;
        exchangeBase.start(this, register_bean);
    }

    /**
     * 绑定设备
     */
    private void queryDevice() {
        showLoadDialog();
        register_bean = new ExchangeBean();
        exchangeBase.setRequestType("3");
        String url = "http://api.vendor.example/sport/api/device_bind?";
        // watchTime uses hh, the 12-hour clock, so 14:05:00 is sent as 02:05:00; isDefault is 0
        // here.
        String postContent = "userId=" + L30BandApplication.getInstance().user.getUserId() + "&watchId=" + watchId + "&watchType=" + watchType + "&isDefault=0" + "&watchTime="
                + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(System.currentTimeMillis());
        register_bean.setUrl(url);
        register_bean.setPostContent(postContent);
        // The response continues the chain in the BIND_DEVICE branch of onAfterUIRun.
        POST_TYPE = BIND_DEVICE;
        exchangeBase.start(this, register_bean);
    }

    /**
     * 获取设备绑定状态
     */
    private void queryDeviceisBind() {
        showLoadDialog();
        register_bean = new ExchangeBean();
        exchangeBase.setRequestType("3");
        String url = "http://api.vendor.example/sport/api/get_binddevices";
        String postContent = "userId=" + L30BandApplication.getInstance().user.getUserId() + "&watchId=" + watchId;
        register_bean.setUrl(url);
        register_bean.setPostContent(postContent);
        // Answered in the GET_BIND_DEVICE branch of onAfterUIRun, which decides whether the BLE
        // bind may continue.
        POST_TYPE = GET_BIND_DEVICE;
        exchangeBase.start(this, register_bean);
    }

    @Override
    public void onParseDataRun(ExchangeBean result) {
        // Parses by POST_TYPE; the bind and bind-status parsers run only when there is a response
        // body, while the firmware parser runs regardless.
        super.onParseDataRun(result);
        System.out.println("--------------------" + result.getCallBackContent());
        if (POST_TYPE == BIND_DEVICE) {
            if (result.getCallBackContent() != null) {
                MoreJsonPase.deviceBind(result);
            }
        } else if (POST_TYPE == GET_BIND_DEVICE) {
            if (result.getCallBackContent() != null) {
                MoreJsonPase.searchDeviceBind(result);
            }
        } else if (POST_TYPE == GET_FIRMWARE) {
            MoreJsonPase.queryFirmware(result);
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        // A null body means no usable response: a busy toast is shown, the dialog closes and
        // SEND_TYPE is left where it was.
        if (result.getCallBackContent() == null) {
            ToastUtils.showTextToast(getApplicationContext(), getResourcesString(R.string.ServerBusy));
            dismissDialog();
        } else {

            if (POST_TYPE == BIND_DEVICE) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();
                String msg = map.get("result");
                // Result "0" means the server accepted the binding: the device is stored on the
                // application and in preferences, then setup continues at the clock for BLE and at
                // the profile for the broadcast path.
                if (msg.equals("0")) {
                    L30BandApplication.getInstance().deviceMsg.setDeviceId(watchId);
                    L30BandApplication.getInstance().deviceMsg.setDeviceType(watchType);
                    L30BandApplication.getInstance().deviceMsg.setDeviceMac(address);

                    HashMap<String, String> map1 = new HashMap<String, String>();
                    map1.put("watchId", watchId);
                    map1.put("watchType", watchType);
                    map1.put("address", address);
                    L30BandApplication.getInstance().saveInfoToSP(4, map1);
                    // 设置绑定成功标志，在homepageActivity将判断是否向服务器同步目标
                    HomePageActivity.isBindSuccessFlag = true;
                    if (isBlue4) {
                        SEND_TYPE = SET_TIME;
                        if (mThread != null) {
                            mThread.isTimeOut = true;
                        }
                        showLoadDialog();
                        mThread = new SendThread();
                        mThread.runUiThread();
                    } else {
                        SEND_TYPE = SET_USER_MSG;
                        mThreadStrat();

                    }

                } else {
                    // Result "7782" with the signed-in user's email is treated like success. With
                    // another email the already-bound dialog opens; the counters are set so one
                    // more disconnect (4 then 5) still reconnects, while the next service timeout
                    // (6 then 7) no longer resends.
                    if (msg.equals("7782")) {
                        try {
                            if (map.get("mail").equals(l30apApplication.user.getEmail())) {
                                L30BandApplication.getInstance().deviceMsg.setDeviceId(watchId);
                                L30BandApplication.getInstance().deviceMsg.setDeviceType(watchType);
                                L30BandApplication.getInstance().deviceMsg.setDeviceMac(address);

                                HashMap<String, String> map1 = new HashMap<String, String>();
                                map1.put("watchId", watchId);
                                map1.put("watchType", watchType);
                                map1.put("address", address);
                                L30BandApplication.getInstance().saveInfoToSP(4, map1);
                                // 设置绑定成功标志，在homepageActivity将判断是否向服务器同步目标
                                HomePageActivity.isBindSuccessFlag = true;
                                if (isBlue4) {
                                    SEND_TYPE = SET_TIME;
                                    if (mThread != null) {
                                        mThread.isTimeOut = true;
                                    }
                                    showLoadDialog();
                                    mThread = new SendThread();
                                    mThread.runUiThread();
                                } else {
                                    SEND_TYPE = SET_USER_MSG;
                                    mThreadStrat();
                                }
                                return;
                            } else {
                                mCurrentConnectCount = 4;
                                mCurrentRepeatSendCount = 6;
                                deviceIsBindDialog();
                                // The broadcast path stops here with the dialog open; BLE falls
                                // through to the close-down below.
                                if (!l30apApplication.isBlutootch4()) {
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Every other result ends the bind through message 101.
                    SEND_TYPE = -1;
                    dismissDialog();
                    hander.sendEmptyMessage(101);
                }
            } else if (POST_TYPE == GET_BIND_DEVICE) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();
                String msg = map.get("result");
                /* 设备未被绑定 */
                if ("7789".equals(msg)) {
                    showLoadDialog();
                    SEND_TYPE = GET_DEVICE_DEVICE_MSG;
                    if (mThread != null) {
                        mThread.isTimeOut = true;
                    }
                    mThread = new SendThread();
                    mThread.runUiThread();
                } else if ("0".equals(msg)) {
                    dismissDialog();
                    SEND_TYPE = -1;

                    try {
                        String data = map.get("data");
                        JSONObject jsonObject = new JSONObject(data);
                        String mail = jsonObject.getString("mail");

                        if (mail.equals(l30apApplication.user.getEmail())) {
                            showLoadDialog();
                            SEND_TYPE = GET_DEVICE_DEVICE_MSG;
                            if (mThread != null) {
                                mThread.isTimeOut = true;
                            }
                            mThread = new SendThread();
                            mThread.runUiThread();
                        } else {
                            mCurrentConnectCount = 4;
                            mCurrentRepeatSendCount = 6;
                            deviceIsBindDialog();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        hander.sendEmptyMessage(101);
                    }
                } else {
                    dismissDialog();
                    SEND_TYPE = -1;
                    hander.sendEmptyMessage(101);
                }
            } else if (POST_TYPE == GET_FIRMWARE) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();
                // The server version is stored only for result "0", but the success screen opens
                // in either case.
                if (map.get("result").equals("0")) {
                    L30BandApplication.getInstance().sp.edit().putString("server.firmware.version", map.get("version")).commit();
                }
                if (flag != null) {
                    startActivity(new Intent(SettingsPhoneActivity4.this, SetUpSuccessfulZewatch2Activity.class).putExtra("type", flag).putExtra("type", "3"));
                } else {
                    startActivity(new Intent(SettingsPhoneActivity4.this, SetUpSuccessfulZewatch2Activity.class).putExtra("type", "2"));
                }
                POST_TYPE = -1;
            }
        }
    }

    /**
     * Builds or reshows the dialog for a watch bound to another account, naming a support address
     * chosen by whether the language code ends in "ja", plus the watch's D/N. Its buttons and its
     * dismissal decide whether the user leaves for the failure screen or writes to support.
     */
    private void deviceIsBindDialog() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        Log.e("", "language=======" + language);
        String email;
        if (language.endsWith("ja")) {
            email = "support_japan@vendor.example";
        } else {
            email = "support@vendor.example";
        }
        String message = String.format(getResourcesString(R.string.CurrentUserWatches), email);
        // Reset so that dismissing the dialog by any route other than the support button leads to
        // the failure screen.
        isShowGoFial = true;
        if (mTipAlertDialog == null) {
            mTipAlertDialog = new AlertDialog.Builder(this).setTitle(getResourcesString(R.string.tips)).setMessage(message + "\nD/N:" + watchId)
                    .setPositiveButton(getResourcesString(R.string.Cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 一代
                            if (!l30apApplication.isBlutootch4()) {
                                // Broadcast path: the BluetoothUtils client is shut down before
                                // leaving.
                                BluetoothUtils.getInstance(SettingsPhoneActivity4.this.getApplicationContext()).shutdownClient();
                            }
                            startActivity(new Intent(SettingsPhoneActivity4.this, SearchingWrongActivity.class));
                            SettingsPhoneActivity4.this.finish();
                        }
                    }).setNegativeButton(getString(R.string.Contactsupport), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cleared first so the dismissal that follows this click does not send
                            // the user to the failure screen.
                            isShowGoFial = false;

                            Locale locale = SettingsPhoneActivity4.this.getResources().getConfiguration().locale;
                            String language = locale.getLanguage();
                            Log.e("", "language=======" + language);
                            String email;
                            if (language.endsWith("ja")) {
                                email = "mailto:support_japan@vendor.example";
                            } else {
                                email = "mailto:support@vendor.example";
                            }
                            Log.d("", "email=======" + email);
                            String deviceId = L30BandApplication.getInstance().deviceMsg.getDeviceId();
                            // Treats null, empty and the text "null" alike as no ID.
                            if ("null".equals(deviceId) || deviceId == null || "".equals(deviceId)) {
                                deviceId = "";
                            }
                            // Free external storage in bytes, left at 0 when storage is not
                            // mounted.
                            long sdCardInfo = 0;
                            String state = Environment.getExternalStorageState();
                            if (Environment.MEDIA_MOUNTED.equals(state)) {
                                File sdcardDir = Environment.getExternalStorageDirectory();
                                StatFs sf = new StatFs(sdcardDir.getPath());
                                long bSize = sf.getBlockSize();
                                long bCount = sf.getBlockCount();
                                long availBlocks = sf.getAvailableBlocks();
                                sdCardInfo = (bSize * availBlocks);
                            }

                            boolean isSupported = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

                            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            boolean isPowered = bluetoothAdapter.isEnabled();

                            Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+
                            Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();

                            for (Account account : accounts) {
                                if (emailPattern.matcher(account.name).matches()) {
                                    String accountName = account.name;
                                    String accountType = account.type;
                                    System.out.println("name:" + accountName + "\n" + "type:" + accountType);
                                }
                            }

                            StringBuilder sb = new StringBuilder();
                            sb.append("\n\n");
                            sb.append("———————————————————————\n");
                            sb.append("D/N......" + deviceId + "\n");
                            sb.append("System Name......Android OS\n");
                            sb.append("System Version......" + Build.VERSION.RELEASE + "\n");
                            // The first /1024 is integer division and the second is float, then
                            // rounded to one decimal; e.g. 5,000,000 bytes give 4882, then about
                            // 4.77, shown as 4.8MB.
                            sb.append("Free Space......" + Math.round(sdCardInfo / 1024 / 1024f * 10f) / 10.0 + "MB\n");
                            sb.append("Bluetooth Supported......" + (isSupported ? "YES" : "No") + "\n");
                            sb.append("Bluetooth Powered......" + (isPowered ? "YES" : "No") + "\n");
                            sb.append("Background sync......No\n");
                            sb.append("Account......" + L30BandApplication.getInstance().user.getEmail() + "\n");
                            sb.append("Time Zone......" + TimeZone.getDefault().getID());
                            // Raw offset in seconds, shown in whole hours by integer division:
                            // +5:30 gives 19800 and GMT+5, while -18000 gives GMT-5 because the
                            // minus comes from the number itself.
                            int offset = TimeZone.getDefault().getRawOffset() / 1000;
                            sb.append("(GMT" + (offset >= 0 ? "+" : "") + offset / 60 / 60 + ")offset " + offset + "\n");
                            sb.append("\n———————————————————————\nError Logs");

                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse(email));
                            // The subject marks BLE mode with ³ and the broadcast path with ².
                            intent.putExtra(Intent.EXTRA_SUBJECT, "[ZeWatch" + (l30apApplication.isBlutootch4() ? "³" : "²") + " Android App] Help request");
                            intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                            startActivity(intent);
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Logger.msg(TAG, "    dialog  dismiss :  ");
                            // Dismissal leads to the failure screen unless the support button
                            // cleared isShowGoFial; in BLE mode the link is closed first, with
                            // SEND_TYPE -1 so no reconnect is attempted.
                            if (isShowGoFial) {

                                if (l30apApplication.isBlutootch4()) {

                                    try {

                                        SEND_TYPE = -1;
                                        mBle40Service.real_close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    isShowGoFial = false;
                                    startActivity(new Intent(SettingsPhoneActivity4.this, SearchingWrongActivity.class));
                                    SettingsPhoneActivity4.this.finish();
                                } else {
                                    startActivity(new Intent(SettingsPhoneActivity4.this, SearchingWrongActivity.class));
                                    SettingsPhoneActivity4.this.finish();
                                }
                            }
                        }
                    }).show();

        } else if (!mTipAlertDialog.isShowing()) {
            mTipAlertDialog.show();
        }

        // While the dialog waits for the user, pending 10001 and 8002 messages on mHandler are
        // cancelled so they do not act behind it.
        mHandler.removeMessages(10001);
        mHandler.removeMessages(8002);
    }

    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_back:
                    finish();
                    break;
                case R.id.next_btn:
                    // Next needs a network because the bind queries the server before the watch is
                    // configured.
                    if (!NetWorkUtils.isNetworkConnected(SettingsPhoneActivity4.this)) {
                        ToastUtils.showTextToast(SettingsPhoneActivity4.this, getResourcesString(R.string.Network_unavailable));
                        return;
                    }
                    searchBluetooth();
                    break;

            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("", "resultCode=============" + resultCode + "   " + requestCode);
        // RESULT_OK from any request, such as the enable-Bluetooth request 1 in searchBluetooth,
        // restarts the search; request 100 ending without OK closes the BLE link and fails the
        // bind.
        if (resultCode == RESULT_OK) {
            searchBluetooth();
        } else if (requestCode == 100) { // requestCode == 100;蓝牙4.0
            isShowGoFial = false;
            try {
                SEND_TYPE = -1;
                mBle40Service.real_close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(new Intent(SettingsPhoneActivity4.this, SearchingWrongActivity.class));
            finish();
        }
    }

    /**
     * Writes the reminder at reminderIndex: runUi once through mBle40Service, run every 2 seconds
     * until stopped or until the index passes the end of mList. The time is expected as
     * hour:minute, e.g. "07:30" gives "07" and "30".
     */
    private class SendReminder extends Thread {

        public boolean isTimeOut = false;

        public void runUi() {
            if (reminderIndex < mList.size()) {
                String[] time = mList.get(reminderIndex).getTime().split(":");
                WriteData.writeAddRemind(mList.get(reminderIndex).getType(), time[0], time[1], mList.get(reminderIndex).getWeek(), mList.get(reminderIndex).getNote(), mBle40Service);
            }
        }

        @Override
        public void run() {
            super.run();

            while (!isTimeOut) {
                if (isTimeOut) {

                    break;
                }

                try {

                    if (reminderIndex < mList.size()) {
                        String[] time = mList.get(reminderIndex).getTime().split(":");
                        WriteData.writeAddRemind(mList.get(reminderIndex).getType(), time[0], time[1], mList.get(reminderIndex).getWeek(), mList.get(reminderIndex).getNote());
                    } else {
                        break;
                    }

                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Writes the step, distance, active-minute, calorie and sleep targets from the Target
     * singleton: runUi once through mBle40Service, run every second until isTimeOut is set by the
     * target acknowledgement or onDestroy.
     */
    private class TargetThread extends Thread {

        public void runUi() {

            WriteData.writeSetTarget(Target.Instance().getStep_target(), Target.Instance().getDistance_target(), Target.Instance().getActive_minutes_target(),
                    Target.Instance().getCalories_target(), Target.Instance().getSleep_target(), mBle40Service);
        }

        public boolean isTimeOut = false;

        @Override
        public void run() {
            super.run();
            while (true) {

                if (isTimeOut) {

                    break;
                }
                if (isTimeOut) {
                    break;
                }

                WriteData.writeSetTarget(Target.Instance().getStep_target(), Target.Instance().getDistance_target(), Target.Instance().getActive_minutes_target(),
                        Target.Instance().getCalories_target(), Target.Instance().getSleep_target());
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Set once the profile step has been answered, or by message 101; after that, message 100 no
     * longer triggers a close.
     */
    private boolean isSetUserMsgSuccess = false;

    /**
     * Main-thread messages: 100 fails the bind only before the profile step was answered, 101
     * fails it in every case, and 103 reconnects after a disconnect, marking it as a reconnect so
     * bleDisCovered resends the current step instead of starting over.
     */
    private Handler hander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (!isSetUserMsgSuccess) {
                        bindTimeOut2CloseBle();
                    }
                    break;
                case 101:
                    isSetUserMsgSuccess = true;
                    bindTimeOut2CloseBle();
                    break;
                case 103:
                    isBlueDiconnectReConnect = true;
                    Log.i("BleBaseActivity", "断开连接 延迟3.5秒继续连接");
                    blue40Connect(mMacAddress, getResourcesString(R.string.Loading));
                    break;
                default:
                    break;
            }
        };

    };

    /**
     * 查询是否需要更新固件
     *
     */
    private void isHaveNewFirmWare() {

        // Asks the server for the latest firmware, sending the stored device version parsed as a
        // float with "0.01" when none is stored, so "1.10" goes out as 1.1. Runs only once device
        // information is known; only a successful reply updates "server.firmware.version", and
        // failures are just logged.
        HttpUtils http = new HttpUtils();
        float version = Float.parseFloat(L30BandApplication.getInstance().getSpDeviceVersion("0.01"));
        if (!TextUtils.isEmpty(L30BandApplication.getInstance().deviceMsg.deviceInformation)) {
            String Url = String.format("http://api.vendor.example/common/api/check_version?deviceType=%s&version=%s", "150930B1200000", version);
            Logger.msg("下载固件  即将开始   " + Url);
            http.send(HttpRequest.HttpMethod.GET, Url, new RequestCallBack<String>() {

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    Logger.msg("onLoading");

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    Logger.msg("" + responseInfo.result);

                    String result = responseInfo.result;

                    // Expects JSON with the version under data.version; a parse error leaves the
                    // stored value unchanged.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                            L30BandApplication.getInstance().sp.edit().putString("server.firmware.version", jsonObject2.getString("version")).commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onStart() {
                    Logger.msg("onStart");

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Logger.msg("onFailure");

                }
            });

        }

    }

    /**
     * 获取固件版本
     */
    private void getFirmware() {
        Log.e("", "---------------------获取固件---------------");

        Log.e(TAG, "=======================deviceId:" + l30apApplication.deviceMsg.getDeviceId() + "/deviceType:" + l30apApplication.deviceMsg.getDeviceType());
        if (L30BandApplication.getInstance() != null //
                && L30BandApplication.getInstance().deviceMsg != null //
                && L30BandApplication.getInstance().deviceMsg.getDeviceId() != null //
                && L30BandApplication.getInstance().deviceMsg.getDeviceId().indexOf("30A") != -1) {

        }

        // Requests firmware info; POST_TYPE becomes GET_FIRMWARE, so the response stores the
        // server version and opens the success screen.
        ExchangeBean loginBean = new ExchangeBean();
        String url = "http://api.vendor.example/common/api/get_firmware_info?deviceName=150930B1200000";
        loginBean.setUrl(url);
        loginBean.setPostContent("");
        exchangeBase.setRequestType("1");
        exchangeBase.start(this, loginBean);
        POST_TYPE = GET_FIRMWARE;

    }

    /**
     * 连接超时
     */
    @Override
    public void connectTimeOut() {
        // A connect timeout ends the bind on the failure screen via message 101.
        super.connectTimeOut();
        dismissDialog();
        hander.sendEmptyMessage(101);
    }

    /**
     * GATT连接成功
     */
    @Override
    public void bleGattConnected(Intent intent) {
    }

    /**
     * 断开连接
     */
    @Override
    public void bleGattDissConnected(Intent intent) {
        Logger.msg(TAG, "蓝牙断开       SEND_TYPE: " + SEND_TYPE + "　　　mCurrentConnectCount：　" + mCurrentConnectCount);
        // Reconnects only while Bluetooth is on and a step is in progress; the counter is
        // pre-incremented, so from 1 up to four reconnects (2 to 5) are tried, each 3.5 seconds
        // after the drop, and the fifth drop without a successful discovery gives up.
        // bleDisCovered resets the counter after each success.
        if (BluetoothUtils.getBluetoothAdapter().isEnabled() && SEND_TYPE != -1 && ++mCurrentConnectCount <= 5) {
            showLoadDialog();
            hander.removeMessages(103);
            hander.sendEmptyMessageDelayed(103, 3500);
        } else {
            dismissDialog();
            mCurrentConnectCount = 1;
            Logger.msg(TAG, " isShowGOfial  " + isShowGoFial);
            // Giving up fails the bind unless isShowGoFial was cleared, in which case only the
            // flag is re-armed.
            if (isShowGoFial) {
                hander.sendEmptyMessage(101);
            } else {
                isShowGoFial = true;
            }
        }
    }

    /**
     * 服务超时 重发命令
     */
    @Override
    public void bleGattServiceTimeOut(Intent intent) {
        Logger.msg(TAG, "连接超时重发命令.........." + mCurrentRepeatSendCount + "isCOnnect :　" + BLE40Service.isConnected);
        Logger.msg(TAG, "   sendCount :   " + mCurrentRepeatSendCount + "    mMax : 5");
        // After a reset to 0, timeouts 1 to 4 resend the current step and the fifth resets the
        // counter and fails the bind.
        mCurrentRepeatSendCount++;
        if (mCurrentRepeatSendCount < 5) {
            sendData(true);
        } else {
            mCurrentRepeatSendCount = 0;
            hander.sendEmptyMessage(101);
        }
    }

    /**
     * 连接上发现服务
     */
    @Override
    public void bleDisCovered(Intent intent) {
        // A fresh connection restarts at the device-type step and arms the 8002 timer; a reconnect
        // set up by message 103 resends the step that was in progress. The flag is then cleared so
        // the next fresh connection starts over.
        mCurrentConnectCount = 1;
        sendData(isBlueDiconnectReConnect);
        isBlueDiconnectReConnect = false;
    }

    /**
     * 服务连接成功
     */
    @Override
    public void onServiceConncted() {
        // Only closes the progress dialog; sending waits for service discovery in bleDisCovered.
        dismissDialog();
        Logger.msg(Log.DEBUG, TAG, "__________________________OnServiceConnected ");
    }

    /**
     * 通讯超时
     */
    @Override
    public void onCommunicationTimout() {
        // A communication timeout fails the bind via message 101.
        hander.sendEmptyMessage(101);
    }

    /**
     * 接收蓝牙传来的数据
     */
    @Override
    public void bleDataAvailable(Intent intent) {
        parseData(intent);
    }

    public void bindTimeOut2CloseBle() {
        dismissDialog();
        Logger.msg(Log.INFO, TAG, " watchId : " + watchId);
        try {
            // SEND_TYPE is set to -1 before closing so a disconnect reported afterwards is not
            // retried, since bleGattDissConnected reconnects only while a step is in progress.
            if (mBle40Service != null && mBle40Service.isConnected) {
                SEND_TYPE = -1;
                mBle40Service.real_close();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The failure screen opens whether or not the link was open.
        startActivity(new Intent(this, SearchingWrongActivity.class));
        finish();
    }

    /**
     * 发送数据前的准备
     *
     * @param isSendRepeat
     */
    private void sendData(boolean isSendRepeat) {
        // A first send restarts at the device-type step and rearms message 8002 for
        // mCommunicationTime; a repeat leaves both alone and resends the step already in
        // SEND_TYPE.
        if (!isSendRepeat) {
            SEND_TYPE = GET_DEVICE_TYPE;
            isCommunicationComplete = false;
            mHandler.removeMessages(8002);
            mHandler.sendEmptyMessageDelayed(8002, mCommunicationTime);
        }
        if (mThread != null) {
            mThread.isTimeOut = true;
        }
        mThread = new SendThread();
        mThread.runUiThread();

    }

    /**
     * 接收数据的操作
     *
     * @param intent
     */
    private void parseData(Intent intent) {
        // Reads the packet from the BLE service extra and logs it as hex, then dispatches like the
        // broadcast receiver: first on reply bytes 3 and 4, then on SEND_TYPE.
        byte[] data = intent.getByteArrayExtra("cn.l30b.appscomm.pedometer.service.EXTRA_DATA");
        Logger.msg(TAG, "recv data:" + MathUtils.bytesToHexString(data));
        // 接收到的是设置提醒 则继续设置提醒
        if (data[3] == 8 && data[4] == 0) {
            boolean isReminder = false;
            // 设置提醒时 停止之前的线程
            if (reminderThread != null) {
                reminderThread.isTimeOut = true;
            }
            reminderIndex++;
            try {
                if (reminderIndex < mList.size()) {
                    for (int i = reminderIndex; i < mList.size(); i++) {
                        if (mList.get(i).getState().equals("1")) {
                            reminderIndex = i;
                            isReminder = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On BLE the next reminder goes out through the SET_REMINDER step and
            // SendReminder.runUi; with none left, the SET_TARGETS step writes the targets once.
            if (isReminder) {
                SEND_TYPE = SET_REMINDER;
                if (mThread != null) {
                    mThread.isTimeOut = true;
                }
                mThread = new SendThread();
                mThread.runUiThread();
            } else {

                // 提醒设置完毕 同步目标
                SEND_TYPE = SET_TARGETS;
                if (mThread != null) {
                    mThread.isTimeOut = true;
                }
                mThread = new SendThread();
                mThread.runUiThread();
            }
            // 接收到的数据是同步目标 完成绑定设备
        } else if (data[3] == 89 && data[4] == 0) {
            // Target acknowledgement finishes the bind: the MAC is kept on the application and
            // saved under "keybindmacaddress", the 8002 timer is cancelled and the success screen
            // replaces this one.
            if (targetThread != null) {
                targetThread.isTimeOut = true;
            }
            dismissDialog();
            SEND_TYPE = -1;
            isCommunicationComplete = true;

            L30BandApplication.getInstance().macDeviceAddress = mMacAddress;
            // 存储设置绑定时的mac地址
            L30BandApplication.getInstance().sp.edit().putString("keybindmacaddress", mMacAddress).commit();
            Logger.msg(TAG, "  parseData() go Success : ");
            if (flag != null) {
                startActivity(new Intent(SettingsPhoneActivity4.this, SearchingSuccessfulActivity.class).putExtra("type", flag).putExtra("type", "3"));
            } else {
                startActivity(new Intent(SettingsPhoneActivity4.this, SearchingSuccessfulActivity.class).putExtra("type", "2"));
            }
            mHandler.removeMessages(8002);
            finish();
        } else if (SEND_TYPE == GET_DEVICE_TYPE) {

            Log.e("", "-----------------获取产品类型----------------");
            if (data[3] == 11) {
                Log.e("设备类型", "产品类型为L30");
                watchType = "L30";
                SEND_TYPE = GET_DEVICE_ID;
                if (mThread != null) {
                    mThread.isTimeOut = true;
                }
                mThread = new SendThread();
                mThread.runUiThread();
            } else {
                if (mThread != null) {
                    mThread.isTimeOut = true;
                }
                // Any type other than 11 ends the bind via message 101.
                SEND_TYPE = -1;
                loadingProgressDialog.dismiss();
                hander.sendEmptyMessage(101);

            }
        } else if (SEND_TYPE == GET_DEVICE_ID) {

            Log.e("", "---------------获取产品ID---------------------_______________________________________________________________________________________");
            String str = "";
            for (int i = 3; i < data.length - 1; i++) {
                str += (char) data[i];
            }
            watchId = str;
            Log.e("设备类型", "产品ID:" + str + "   ");
            // Also appends the raw packet and parsed ID to a log file on external storage, then
            // checks the server for an existing binding before going further.
            FileUtil.writeLog2Sdcard(TAG + " getWatchId :" + System.currentTimeMillis() + "byte: " + MathUtils.bytesToHexString(data) + "watchId : " + watchId, this, true);
            queryDeviceisBind();

        } else if (SEND_TYPE == GET_DEVICE_DEVICE_MSG) {

            String str = "";
            for (int i = 3; i < data.length - 1; i++) {
                str += (char) data[i];
            }
            Log.e("固件版本", "固件版本号为:" + str);
            // Device information is kept trimmed in memory and under "keyServerInfo"; the firmware
            // check it enables runs asynchronously and the chain moves on to the version request
            // without waiting.
            l30apApplication.deviceMsg.deviceInformation = str.trim();
            L30BandApplication.getInstance().sp.edit().putString("keyServerInfo", str.trim()).commit();
            isHaveNewFirmWare();
            SEND_TYPE = GET_MSG;
            if (mThread != null) {
                mThread.isTimeOut = true;
            }
            mThread = new SendThread();
            mThread.runUiThread();
        } else if (SEND_TYPE == SET_USER_MSG) {
            Log.e("", "-----设置个人信息完成----");

            // Marked before the reply is checked, so message 100 is disarmed even when this reply
            // is rejected.
            isSetUserMsgSuccess = true;

            // Only an exact 6-byte reply with bytes 18 and 0 counts as success and leads to the
            // server bind; anything else fails.
            if (data != null && data.length == 6 && data[3] == 18 && data[4] == 0) {

                if (mThread != null) {
                    mThread.isTimeOut = true;
                }
                queryDevice();
            } else {
                hander.sendEmptyMessage(101);
            }
        } else if (SEND_TYPE == SET_TIME) {
            SEND_TYPE = OUT_SYNING;
            if (mThread != null) {
                mThread.isTimeOut = true;
            }
            mThread = new SendThread();
            mThread.runUiThread();
        } else if (SEND_TYPE == OUT_SYNING) {

            SEND_TYPE = SET_NO_PHONE;
            if (mThread != null) {
                mThread.isTimeOut = true;
            }
            mThread = new SendThread();
            mThread.runUiThread();
        } else if (SEND_TYPE == SET_NO_PHONE) {
            SEND_TYPE = SET_NO_MSM;
            if (mThread != null) {
                mThread.isTimeOut = true;
            }
            mThread = new SendThread();
            mThread.runUiThread();
        } else if (SEND_TYPE == SET_NO_MSM) {
            SEND_TYPE = SET_FORMAT;
            if (mThread != null) {
                mThread.isTimeOut = true;
            }
            mThread = new SendThread();
            mThread.runUiThread();
        } else if (SEND_TYPE == REMOVE_ALL_REMINDER) {
            // After delete-all, reminders are written from the first active entry; an empty list
            // or no active entry goes straight to the target step.
            mThread.isTimeOut = true;

            if (mList == null || mList.size() == 0) {
                SEND_TYPE = -1;
                SEND_TYPE = SET_TARGETS;
                if (mThread != null) {
                    mThread.isTimeOut = true;
                }
                mThread = new SendThread();
                mThread.runUiThread();
            } else {

                boolean isReminder = false;
                try {
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).getState().equals("1")) {
                            reminderIndex = i;
                            isReminder = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isReminder) {
                    SEND_TYPE = SET_REMINDER;
                    if (mThread != null) {
                        mThread.isTimeOut = true;
                    }
                    mThread = new SendThread();
                    mThread.runUiThread();
                } else {
                    SEND_TYPE = -1;
                    if (reminderThread != null) {
                        reminderThread.isTimeOut = true;
                    }

                    // 设置目标前 停止上一个线程
                    if (targetThread != null) {
                        targetThread.isTimeOut = true;
                    }

                    SEND_TYPE = SET_TARGETS;
                    if (mThread != null) {
                        mThread.isTimeOut = true;
                    }
                    mThread = new SendThread();
                    mThread.runUiThread();

                }
            }
        } else if (SEND_TYPE == REMOVE_ALL_REMINDER) {
            dismissDialog();
            SEND_TYPE = -1;
        } else if (SEND_TYPE == SET_FORMAT) {
            SEND_TYPE = REMOVE_ALL_REMINDER;
            if (mThread != null) {
                mThread.isTimeOut = true;
            }
            mThread = new SendThread();
            mThread.runUiThread();
        } else if (SEND_TYPE == GET_MSG) {

            int s1 = data[3] & 0xff;
            int s2 = data[4] & 0xff;
            Log.e("", "--s1:" + s1 + "|s2:" + s2);
            String version = s1 + "." + s2;
            Log.e("软件版本", "软件版本号为:" + version);
            L30BandApplication.getInstance().putSpDeviceVersion(version);
            String server_version = L30BandApplication.getInstance().sp.getString("server.firmware.version", "");
            Log.d("", "--服务器固件最新版本为:" + server_version);
            // On BLE the profile step comes after the version and before the server bind, unlike
            // the broadcast path, where it follows the bind.
            SEND_TYPE = SET_USER_MSG;
            if (mThread != null) {
                mThread.isTimeOut = true;
            }
            mThread = new SendThread();
            mThread.runUiThread();
        } else if (data[3] == 87 && data[4] == 0) {
            dismissDialog();
            SEND_TYPE = -1;
        } else if (data[3] == (byte) 177 && data[4] == 0) {
            dismissDialog();
            SEND_TYPE = -1;
        }
    }
}
