/*
 * Runs a settings screen that resets the paired watch. When the reset button is tapped, it asks
 * the watch for its device ID over Bluetooth and compares the reply with the ID held by the
 * application. If they match, it sends a restore command, and when the watch answers it posts a
 * reset request to the server. Two transports are handled: a BLE service bound in onResume that
 * answers through the ble* callbacks, or a classic link that reports through broadcasts to
 * BlueBroadcastReceiver. SENG_TYPE is shared by the click handler, the receiver, ResetThread and
 * sendData, and selects which command goes out next. A server result of "0" clears local user and
 * device data, closes the link and opens the login screen.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.elvomex.l30band.activity.DeviceBindSelectActivity;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BLE40Service;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.login.activity.LoginAcitivity;
import com.elvomex.l30band.model.DeviceMsg;
import com.elvomex.l30band.model.User;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.util.HashMap;

public class ResetZeWatchActivity extends BleBaseFragment {
    private final static String TAG = ResetZeWatchActivity.class.getSimpleName();
    private TextView title_text;
    private RelativeLayout bg_rl;
    private Button next_page_btn;
    private Button unpair_btn;
    private Button set_pair_btn;
    private View view;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private ImageView mIvWatch;
    /**
     * SENG_TYPE takes one of three values: -1 means nothing to send, while GET_DEVICE_ID (1) and
     * RESET_DEVICE (2) choose what ResetThread and sendData write. It is written from click and
     * broadcast handlers and read from the resend thread.
     */
    private int SENG_TYPE = -1;
    private int GET_DEVICE_ID = 1;
    private int RESET_DEVICE = 2;
    /**
     * Counts device-ID requests already sent by the current ResetThread. mThreadStrat resets it to
     * 0, and the thread stops asking once it reaches 4.
     */
    private int failure = 0;
    ResetThread mThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so lookups and listeners are set up only once.
        // On later calls the cached view is detached from its previous parent, because a View can
        // have only one parent and adding it again would throw.
        if (view == null) {
            view = inflater.inflate(R.layout.setting_setup, null);
            title_text = (TextView) view.findViewById(R.id.title_text);
            title_text.setText(getResourcesString(R.string.ZeWatch));
            bg_rl = (RelativeLayout) view.findViewById(R.id.bg_rl);
            bg_rl.setOnClickListener(new mOnClickListener());
            view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
            next_page_btn = (Button) view.findViewById(R.id.next_page_btn);
            next_page_btn.setOnClickListener(new mOnClickListener());
            unpair_btn = (Button) view.findViewById(R.id.unpair_btn);
            unpair_btn.setOnClickListener(new mOnClickListener());
            set_pair_btn = (Button) view.findViewById(R.id.set_pair_btn);
            set_pair_btn.setOnClickListener(new mOnClickListener());
            unpair_btn.setText(getResourcesString(R.string.UNPAIRZeWatch));
            unpair_btn.setVisibility(View.VISIBLE);
            set_pair_btn.setVisibility(View.GONE);
            mIvWatch = (ImageView) view.findViewById(R.id.watch);
            // This replaces the label set just above, so the button shows the reset text.
            unpair_btn.setText(getResourcesString(R.string.RESETZeWatch));
            // The picture depends on the transport: the BLE model image when isBlutootch4() is
            // true, otherwise the classic watch image.
            mIvWatch.setBackgroundResource(L30BandApplication.getInstance().isBlutootch4() ? R.drawable.bind_l30bplus1 : R.drawable.watch_1);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    BlueBroadcastReceiver blueBR;

    private class BlueBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are acted on only while MyPushMsgService.sendOrderIndex is below -1.
            // Otherwise every action is ignored.
            if (MyPushMsgService.sendOrderIndex < -1) {
                if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {
                    String address = intent.getExtras().getString("address");
                    Log.e("", "连接成功===" + address);
                    // A classic connection has just come up, so the device-ID request loop starts
                    // right away.
                    SENG_TYPE = GET_DEVICE_ID;
                    mThreadStrat();
                } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {
                    byte[] data = intent.getExtras().getByteArray("data");
                    // Any data reply stops the running resend loop. The thread sees the flag after
                    // its current two-second sleep and exits without writing again.
                    if (mThread != null) {
                        mThread.istimeOut = true;
                    }
                    // A reply with 0x04 at index 2 carries the device ID. The bytes from index 3
                    // up to, but not including, the last byte become characters, so a 9-byte reply
                    // yields the five characters at indices 3 to 7.
                    if (data[2] == (byte) 0x04) {
                        String bleName = "";
                        for (int i = 3; i < data.length - 1; i++) {
                            bleName += (char) data[i];
                        }
                        Log.e("设备类型", "产品ID:" + bleName);
                        // If the watch reports the stored ID, a new loop resends the restore
                        // command every two seconds. If it reports a different ID, the dialog
                        // closes and nothing more is sent.
                        if (bleName.equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
                            SENG_TYPE = RESET_DEVICE;
                            mThreadStrat();
                        } else {
                            dismissDialog();
                            SENG_TYPE = -1;
                            mThread.istimeOut = true;
                        }
                    } else if (data[3] == (byte) 0x11 && data[4] == (byte) 0x00) {
                        SENG_TYPE = -1;
                        mThread.istimeOut = true;
                        resetDevice();
                    } else if (data[3] == (byte) 0x57 && data[4] == (byte) 0x00) {
                    } else if (data[3] == (byte) 0xb1 && data[4] == (byte) 0x00) {
                    }
                    if (data[3] == (byte) 0x56 && data[4] == (byte) 0x00) {
                    }
                } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DISCONECT)) {
                    // This branch also runs when ResetThread gives up, because the thread sends
                    // this same disconnect action.
                    dismissDialog();
                    Log.e("", "----------------------断开连接-----------------------");
                } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_ERROW)) {
                } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_STARTCONNECT)) {
                    String address = intent.getExtras().getString("address");
                } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_ERROW)) {
                } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_OK)) {
                } else if (intent
                        .getAction()
                        .equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                    Log.e("", "------------------蓝牙断开---------------------------------------");
                    dismissDialog();
                } else if (intent.getAction().equals(
                        BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    Log.e("", "11111111111111111111111111111111111");
                } else if (intent.getAction().equals(
                        BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    Log.e("", "2222222222222222222222222222222222222");
                } else if (intent.getAction().equals(
                        BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    Log.e("", "333333333333333333333333333333333333");
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The transport flag picks the listening path: BLE binds the service, while classic
        // registers the receiver for the seven BluetoothUtils actions. onPause makes the same
        // choice to undo it, so the flag must not change while the screen is shown.
        if (l30apApplication.isBlutootch4()) {
            bindLeService();
        } else {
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
            getActivity().unregisterReceiver(blueBR);
        }
        // Stops the resend loop so that no commands keep going out after the screen leaves the
        // foreground.
        if (mThread != null) {
            mThread.istimeOut = true;
        }
        // Tells MainActivity's back listener with the arguments 0, 100 and an empty Intent.
        BaseFragment.OnfragmentListener listener = MainActivity.onBackListener(getActivity());
        if (listener != null) {
            listener.mListener(0, 100, new Intent());
        }
    }

    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_back:
                    MainActivity.popBackStack();
                    break;
                case R.id.set_up_btn:
                    final BluetoothUtils bluetoothUtils = BluetoothUtils
                            .getInstance(getActivity());
                    if (bluetoothUtils.getDeviceAddress("L30") != null) {
                        bluetoothUtils
                                .getBlueDevice(bluetoothUtils
                                        .getDeviceAddress("L30"));
                        bluetoothUtils.startConnect();
                    }
                    break;
                case R.id.unpair_btn:
                    // The last step is a server request, so the network is checked first and no
                    // Bluetooth traffic starts while offline.
                    if (!NetWorkUtils.isNetworkConnected(mContext)) {
                        ToastUtils.showTextToast(mContext, getResourcesString(R.string.Network_unavailable));
                        break;
                    }
                    // The reset only proceeds when isBindBlue() returns true. Otherwise the tap
                    // does nothing.
                    if (isBindBlue()) {
                        if (l30apApplication.isBlutootch4()) {
                            if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {//没有开启蓝牙
                                ToastUtils.showTextToast(mContext, getResourcesString(R.string.EnableBluetooth));
                                break;
                            }
                            // If there is no live BLE connection or bound service, the code sets
                            // GET_DEVICE_ID and starts a scan, and bleDisCovered sends the request
                            // once services are found. If the connection is live, the request is
                            // written at once and the answer comes in through bleDataAvailable.
                            if (!BLE40Service.isConnected || mBle40Service == null) {
                                SENG_TYPE = GET_DEVICE_ID;
                                scanBLE(true);
                            } else {
                                showDialog();
                                WriteData.writeDeviceMsg(1, mBle40Service);
                            }
                        } else {
                            BluetoothUtils.getInstance(getActivity()
                                    .getApplication());
                            // On the classic path, an existing connection starts the timed request
                            // loop right away. Otherwise searchBluetooth connects first, and the
                            // BLUETOOTH_CONNECT broadcast starts the loop.
                            if (BluetoothUtils.isConnect) {
                                showDialog();
                                SENG_TYPE = GET_DEVICE_ID;
                                mThreadStrat();
                            } else {
                                searchBluetooth();
                            }
                        }
                    }
                    break;

                case R.id.set_pair_btn:
                    DeviceBindSelectActivity.startActivity(ResetZeWatchActivity.this.getActivity(), 11, null);
                    break;
            }
        }
    }

    /**
     * If the adapter is off, the code asks the user to turn it on, using request code 1.
     * mOnfragmentListener retries the search when the result is RESULT_OK. If the adapter is on,
     * it shows the progress dialog and connects.
     */
    private void searchBluetooth() {
        if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            this.startActivityForResult(enableBtIntent, 1);
        } else {
            showDialog();
            connectDevice();
        }
    }

    /**
     * If a link already exists, the code reuses it. Otherwise it looks up the stored address under
     * "ZeWatch2" and falls back to "ZEWATCH2". If neither name has an address, the dialog is
     * closed; if one does, the connection is started.
     */
    private void connectDevice() {
        if (BluetoothUtils.isConnect) {
            SENG_TYPE = GET_DEVICE_ID;
            mThreadStrat();
        } else {
            BluetoothUtils bluetoothUtils = BluetoothUtils
                    .getInstance(getActivity());
            if (bluetoothUtils.getDeviceAddress("ZeWatch2") == null) {
                bluetoothUtils
                        .getBlueDevice(bluetoothUtils
                                .getDeviceAddress("ZEWATCH2"));
            } else {
                bluetoothUtils
                        .getBlueDevice(bluetoothUtils
                                .getDeviceAddress("ZeWatch2"));
            }
            if (bluetoothUtils.getDeviceAddress("ZeWatch2") == null
                    && bluetoothUtils
                    .getDeviceAddress("ZEWATCH2") == null) {
                dismissDialog();
            } else {
                bluetoothUtils.startConnect();
            }
        }
    }

    /**
     * The old thread is stopped only through its flag, so it may finish its current sleep before
     * it exits. The new thread starts with failure set to 0, and both threads read the same
     * SENG_TYPE.
     */
    private void mThreadStrat() {
        Log.e("", "-----------------------------------------------");
        if (mThread != null) {
            mThread.istimeOut = true;
        }
        failure = 0;
        mThread = new ResetThread();
        mThread.start();
    }

    /**
     * Each pass sleeps two seconds, checks the flag again, and then writes the command chosen by
     * SENG_TYPE.
     */
    private class ResetThread extends Thread {
        boolean istimeOut = false;

        public void run() {
            super.run();
            while (!istimeOut) {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (istimeOut) {
                    break;
                }
                if (SENG_TYPE == GET_DEVICE_ID) {
                    // For the ID request, writes go out at about 2, 4, 6 and 8 seconds, which
                    // takes failure from 0 to 4. At the 10-second wake the thread sends a
                    // disconnect broadcast and ends. The restore command has no such limit.
                    if (failure == 4) {
                        getActivity().sendBroadcast(
                                new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
                        break;
                    }
                    failure++;
                    WriteData.writeDeviceMsg(1);
                } else if (SENG_TYPE == RESET_DEVICE) {
                    WriteData.writeRestore();
                }
            }
        }
    }


    private void resetDevice() {
        ExchangeBean getSport = new ExchangeBean();
        String watchID = L30BandApplication.getInstance().deviceMsg.getDeviceId();
        String urlPath = "http://api.example/sport/api/reset_device?";
        String postContent = "account=" + Uri.encode(L30BandApplication.getInstance().user.getEmail()) + "&watchId=" + Uri.encode(watchID);
        getSport.setUrl(urlPath);
        getSport.setPostContent(postContent);
        exchangeBase.setRequestType("3");
        exchangeBase.start(this, getSport);
    }

    @Override
    public void onParseDataRun(ExchangeBean result) {
        super.onParseDataRun(result);
        System.out.println(result.getCallBackContent());
        // The body is parsed only when one was received. The parsed map is read later through
        // getParseBeanClass.
        if (result.getCallBackContent() != null) {
            MoreJsonPase.parsingJson(result);
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        dismissDialog();
        // A missing body shows the server-busy toast. Otherwise the parsed map's "result" entry
        // decides the outcome, and any value other than "0" just leaves the screen with the dialog
        // closed.
        if (result.getCallBackContent() == null) {
            ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.ServerBusy));
        } else {
            HashMap<String, String> hashMap = (HashMap<String, String>) result.getParseBeanClass();
            String resultStr = hashMap.get("result");
            if (resultStr.equals("0")) {
                // Reminders are deleted by user ID before the user object is replaced, because the
                // new empty User would no longer hold that ID.
                SQLService.deleteAllReminder(L30BandApplication.getInstance().user.getUserId());
                L30BandApplication.getInstance().deviceMsg = new DeviceMsg();
                L30BandApplication.getInstance().user = new User();
                // The link matching the transport is closed. The BLE service reference is cleared
                // so that this fragment writes nothing more to it.
                if (L30BandApplication.getInstance().isBlutootch4()) {
                    if (mBle40Service != null) {
                        mBle40Service.real_close();
                        mBle40Service = null;
                    }
                } else {
                    BluetoothUtils.getInstance(getActivity()).shutdownClient();
                }
                // The hosting activity is finished, so going back from the login screen does not
                // return here.
                startActivity(new Intent(getActivity(), LoginAcitivity.class));
                getActivity().finish();
            }
        }
    }

    private class mOnfragmentListener implements BaseFragment.OnfragmentListener {

        @Override
        public void mListener(Object... mInData) {
            // The data is expected as request code, result code and Intent, with the request code
            // reduced by 0x10000, so 0x10001 becomes 1. RESULT_OK, for example after the user
            // turns Bluetooth on, restarts the scan or the search for the current transport.
            if (mInData.length > 0) {
                int requestCode = (Integer) mInData[0] - 0x10000;
                int resultCode = (Integer) mInData[1];
                Intent data = (Intent) mInData[2];
                if (resultCode == Activity.RESULT_OK) {
                    if (l30apApplication.isBlutootch4()) {
                        scanBLE(true);
                    } else {
                        searchBluetooth();
                    }
                }
            }

        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set when the fragment attaches, so it is in place before any activity
        // result is passed on.
        this.setFragmentListener(new mOnfragmentListener());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getFragmentManager();
        // Stores this fragment's manager in slot 3 of MainActivity.fragmentStackArray.
        MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
    }


    @Override
    public void onServiceConncted() {
    }


    /**
     * Once the BLE services are discovered, the command selected by SENG_TYPE is sent. Nothing is
     * sent while SENG_TYPE is -1.
     */
    @Override
    public void bleDisCovered(Intent intent) {
        sendData();
    }

    @Override
    public void bleGattConnected(Intent intent) {

    }

    @Override
    public void bleGattDissConnected(Intent intent) {

    }

    @Override
    public void bleGattServiceTimeOut(Intent intent) {

    }

    @Override
    public void bleDataAvailable(Intent intent) {
        parseData(intent);
    }

    private void sendData() {
        if (SENG_TYPE == GET_DEVICE_ID) {
            WriteData.writeDeviceMsg(1, mBle40Service);
        } else if (SENG_TYPE == RESET_DEVICE) {
            WriteData.writeRestore(mBle40Service);
        }
    }

    /**
     * This is the BLE version of the receiver's data branch, but it uses no resend thread. A
     * matching ID makes it write the restore command once, directly, without changing SENG_TYPE.
     * The progress dialog is closed as soon as any reply arrives. The index checks match the
     * classic path, so replies must be at least five bytes long.
     */
    private void parseData(Intent intent) {
        byte[] data = intent.getByteArrayExtra("cn.l30b.appscomm.pedometer.service.EXTRA_DATA");
        Logger.msg(TAG, "recv data:" + MathUtils.bytesToHexString(data));
        dismissDialog();
        if (data[2] == (byte) 0x04) {
            String bleName = "";
            for (int i = 3; i < data.length - 1; i++) {
                bleName += (char) data[i];
            }
            Log.e("设备类型", "产品ID:" + bleName);
            if (bleName.equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
                WriteData.writeRestore(mBle40Service);
            } else {
                dismissDialog();
                SENG_TYPE = -1;
            }
        } else if (data[3] == (byte) 0x11 && data[4] == (byte) 0x00) {
            SENG_TYPE = -1;
            resetDevice();
        } else if (data[3] == (byte) 0x57 && data[4] == (byte) 0x00) {
        } else if (data[3] == (byte) 0xb1 && data[4] == (byte) 0x00) {
        }
        if (data[3] == (byte) 0x56 && data[4] == (byte) 0x00) {
        }
    }
}
