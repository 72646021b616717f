/*
 * Settings fragment that shows whether a watch is bound and lets the user unpair it or start
 * pairing. Both onCreateView and onResume pick between the unpair and pair buttons from the device
 * id in the application's deviceMsg. Unpairing posts a device_unbind request. If the result is
 * "0", local preferences and device state are cleared and a delete_remind_info request is chained.
 * If that also returns "0", the BLE service is closed, stored reminders are deleted and the bind
 * selection screen opens. POST_TYPE records which request was sent last, so the shared callbacks
 * onParseDataRun and onAfterUIRun know how to parse and react. For the BLE4 device kind the BLE
 * service is bound in onStart and unbound in onStop.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.exchange.ExchangeBean;
import com.teltetra.common.utils.NetWorkUtils;
import com.teltetra.common.utils.ToastUtils;
import com.elvomex.l30band.BleBaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.activity.DeviceBindSelectActivity;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.model.DeviceMsg;
import com.elvomex.l30band.settings.activity.ConnectDevice.SearchingSuccessfulActivity;
import com.elvomex.l30band.utils.CommentUtil;
import com.elvomex.l30band.utils.Logger;

import java.util.HashMap;

public class UnBindActivity extends BleBaseFragment {
    private static final String TAG = UnBindActivity.class.getSimpleName();
    private View view;
    private RelativeLayout bg_rl;
    private Button next_page_btn;
    private Button unpair_btn;
    private Button set_pair_btn;
    /**
     * Read from the "type" argument in onAttach, and 0 if no arguments were given. It is used as
     * the key into MainActivity.fragmentStackArray.
     */
    private int type;
    private TextView title_text;
    /**
     * UNBINT and DELETE_REMIND are the two values POST_TYPE can take; the two network callbacks
     * compare against them.
     */
    private int UNBINT = 1;
    private int DELETE_REMIND = 2;
    /**
     * Holds the code of the last request sent, set right after exchangeBase.start(); it stays 0
     * until the first request.
     */
    private int POST_TYPE;
    private FragmentManager fm;
    private FragmentTransaction ft;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("type===============================" + type);
        fm = getFragmentManager();
        // Registers this fragment's manager with the stack entry chosen by type, so the entry for
        // this tab works with this manager.
        MainActivity.fragmentStackArray.get(type).setFragmentManager(fm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls. On a later call it is detached from
        // its old parent first, because Android throws IllegalStateException when a view that
        // already has a parent is added again.
        if (view == null) {
            view = inflater.inflate(R.layout.setting_setup, null);
            title_text = (TextView) view.findViewById(R.id.title_text);
            title_text.setText(CommentUtil.toUpperCaseFirstOne(getResourcesString(R.string.SETUP)));
            bg_rl = (RelativeLayout) view.findViewById(R.id.bg_rl);
            bg_rl.setOnClickListener(new mOnClickListener());
            view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
            unpair_btn = (Button) view.findViewById(R.id.unpair_btn);
            unpair_btn.setOnClickListener(new mOnClickListener());
            set_pair_btn = (Button) view.findViewById(R.id.set_pair_btn);
            set_pair_btn.setOnClickListener(new mOnClickListener());
            unpair_btn.setText(getResourcesString(R.string.UNPAIRZeWatch));

            // 图片改变
            view.findViewById(R.id.watch).setBackgroundResource(L30BandApplication.sp.getBoolean("isl30b", true) ? R.drawable.watch_1 : R.drawable.bind_l30bplus1);

            // 绑定控制
            if (!"null".equals(L30BandApplication.getInstance().deviceMsg.getDeviceId()) && L30BandApplication.getInstance().deviceMsg.getDeviceId() != null && !"".equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
                unpair_btn.setVisibility(View.VISIBLE);
                set_pair_btn.setVisibility(View.GONE);
            } else {
                unpair_btn.setVisibility(View.GONE);
                set_pair_btn.setVisibility(View.VISIBLE);
            }
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onServiceConncted() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // The BLE service is bound only for the BLE4 kind; onStop unbinds it under the same test,
        // so binds and unbinds stay paired.
        if (l30apApplication.isBlutootch4()) {
            bindLeService();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (l30apApplication.isBlutootch4()) {
            unbindService();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // After a successful bind with type "2", coming back here pops the stack instead of
        // showing this screen again. The flag is cleared so that this happens only once.
        if (SearchingSuccessfulActivity.BIND_STATUS != null && SearchingSuccessfulActivity.BIND_STATUS.equals(SearchingSuccessfulActivity.BIND_OK)) {
            MainActivity.popBackStack();
            SearchingSuccessfulActivity.BIND_STATUS = null;
        } else if (!"null".equals(L30BandApplication.getInstance().deviceMsg.getDeviceId()) && L30BandApplication.getInstance().deviceMsg.getDeviceId() != null && !L30BandApplication.getInstance().deviceMsg.getDeviceId().equals("")) {
            unpair_btn.setVisibility(View.VISIBLE);
            set_pair_btn.setVisibility(View.GONE);
        } else {
            unpair_btn.setVisibility(View.GONE);
            set_pair_btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击unpair_btn时执行的方法
     */
    private void unBind() {
        // With no network only a toast is shown and nothing is sent. Otherwise the unbind request
        // goes out with the user id and the current watch id, and a progress dialog opens that the
        // response handling must dismiss.
        boolean netWorkState = NetWorkUtils.isNetworkConnected(mContext);
        if (!netWorkState) {
            ToastUtils.showTextToast(mContext, getResourcesString(R.string.Network_unavailable));
        } else {
            ExchangeBean loginBean = new ExchangeBean();
            String url = "http://api.example/sport/api/device_unbind?";
            String postContent = "userId=" + L30BandApplication.getInstance().user.getUserId() + "&watchId=" + L30BandApplication.getInstance().deviceMsg.getDeviceId();
            loginBean.setUrl(url);
            loginBean.setPostContent(postContent);
            exchangeBase.setRequestType("3");
            exchangeBase.start(this, loginBean);
            POST_TYPE = UNBINT;
            Log.i(TAG,"unbind ........ ");
            showDialog();
        }
    }

    /**
     * Second step of unpairing, called with the watch id taken before deviceMsg was reset. It
     * reopens the progress dialog and sends the delete request with POST_TYPE set to
     * DELETE_REMIND.
     */
    private void deleteRemindInfo(String watchId) {
        showDialog();
        ExchangeBean bean = new ExchangeBean();
        String url = "http://api.example/sport/api/delete_remind_info?";
        String postContent = "userId=" + L30BandApplication.getInstance().user.getId() + "&watchId=" + watchId + "&id=[{\"id\":\"-1\"}]";
        Logger.msg(TAG, "psotContent:  " + postContent);
        bean.setUrl(url);
        bean.setPostContent(postContent);
        exchangeBase.setRequestType("3");
        exchangeBase.start(this, bean);
        POST_TYPE = DELETE_REMIND;
    }

    @Override
    public void onParseDataRun(ExchangeBean result) {
        super.onParseDataRun(result);
        System.out.println("接收到是数据:" + result.getCallBackContent());
        if (result.getCallBackContent() != null) {
            if (POST_TYPE == UNBINT) {
                MoreJsonPase.unBind(result);
            } else if (POST_TYPE == DELETE_REMIND) {
                MoreJsonPase.parsingJson(result);
            }
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        if (result.getCallBackContent() == null) {
            ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.ServerBusy));
            dismissDialog();
        } else {
            if (POST_TYPE == UNBINT) {
                Log.i(TAG,"onafteruirun ... UNBINT");
                HashMap map = (HashMap) result.getParseBeanClass();
                // "0" is the success value here. Local binding data is then wiped: server info,
                // MAC address and the last sync times for both device kinds are cleared, and the
                // device version is set to "0".
                if (((String) map.get("result")).equals("0")) {
                    L30BandApplication.getInstance().sp.edit().putString("isshow", "0").commit();
                    L30BandApplication.getInstance().sp.edit().putString("keyServerInfo", null).commit();
                    L30BandApplication.getInstance().putSpDeviceVersion("0");
                    L30BandApplication.getInstance().sp.edit().putString("keybindmacaddress", null).commit();
                    L30BandApplication.getInstance().sp.edit().putString("KeyLastSynTimeB", null).commit();
                    L30BandApplication.getInstance().sp.edit().putString("KeyLastSynTimeBPlus", null).commit();
                    // The id is saved before deviceMsg is replaced by a new DeviceMsg, because the
                    // delete request below still needs it.
                    String watchId = L30BandApplication.getInstance().deviceMsg.getDeviceId();
                    L30BandApplication.getInstance().deviceMsg = new DeviceMsg();
                    BluetoothUtils.getInstance(getActivity()).shutdownClient();
                    L30BandApplication.getInstance().macDeviceAddress = null;
                    L30BandApplication.getInstance().isShouldLoadSportData = true;
                    // The progress dialog stays open here, since deleteRemindInfo opens it again
                    // and the delete response closes it.
                    deleteRemindInfo(watchId);
                } else {
                    // On a non-zero result the dialog is closed with no message, and every stored
                    // value stays as it was.
                    dismissDialog();
                }
            } else if (POST_TYPE == DELETE_REMIND) {
                dismissDialog();
                HashMap map = (HashMap) result.getParseBeanClass();
                if (((String) map.get("result")).equals("0")) {
                    // mBle40Service is checked for null as well, because the service may not be
                    // connected yet even for the BLE4 kind.
                    if (l30apApplication.isBlutootch4() && mBle40Service != null) {
                        mBle40Service.real_close();
                    }
                    L30BandApplication.getInstance().deviceMsg.setDeviceId("");
                    L30BandApplication.getInstance().sp.edit().remove("watchId").commit();
                    SQLService.deleteAllReminder(L30BandApplication.getInstance().user.getUserId());
                    // Opens the bind selection screen and finishes the hosting activity, so the
                    // user does not return to this fragment.
                    DeviceBindSelectActivity.startActivity(getActivity(), 12, null);
                    getActivity().finish();
                }
            }
        }
    }

    // 控制点击事件
    private class mOnClickListener implements View.OnClickListener {
        /**
         * The back area pops MainActivity's stack, unpair starts the unbind flow and set_pair
         * opens the bind selection screen. The set_up_btn case connects only when an address is
         * stored for "L30".
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_back:
                    MainActivity.popBackStack();
                    break;
                case R.id.set_up_btn:
                    BluetoothUtils bluetooth = BluetoothUtils.getInstance(getActivity());
                    if (bluetooth.getDeviceAddress("L30") != null) {
                        bluetooth.getBlueDevice(bluetooth.getDeviceAddress("L30"));
                        bluetooth.startConnect();
                    }
                    break;
                case R.id.unpair_btn:
                    unBind();
                    break;
                case R.id.set_pair_btn:
                    DeviceBindSelectActivity.startActivity(getActivity(), 12, null);
                    break;
            }
        }
    }

    /**
     * These BLE callbacks are left empty, so this screen takes no action on connect, disconnect,
     * timeout, data or discovery events.
     */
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

    }

    @Override
    public void bleDisCovered(Intent intent) {

    }
}
