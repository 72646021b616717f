/*
 * Drives a settings screen for a paired band: a five-step brightness bar, a ring switch, a volume
 * seek bar and links to time, date, country, language, unit and preset sub-screens.
 * `isBlutootch4()` picks one of two transports. On the BLE path, the base fragment calls
 * `bleDisCovered`, `bleDataAvailable` and the timeout and disconnect hooks. On the other path, a
 * `BroadcastReceiver` and short-lived threads write commands. The int `SENG_TYPE` is the shared
 * state that picks the next command: a read chain asks for the device ID, goes on to the switch
 * status when the ID matches, and on BLE ends with a volume read. Replies are decoded by byte
 * position, stored with `SQLService.editUserSet`, and the loading dialog is dismissed when a chain
 * ends or fails.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.elvomex.l30band.model.UserSet;
import com.elvomex.l30band.settings.activity.CountryActivity;
import com.elvomex.l30band.settings.activity.DateFormatActivity;
import com.elvomex.l30band.settings.activity.LanguageActivity;
import com.elvomex.l30band.settings.activity.LengthUnitsActivity;
import com.elvomex.l30band.settings.activity.NotificationsActivity;
import com.elvomex.l30band.settings.activity.PresetSleepFragment;
import com.elvomex.l30band.settings.activity.TimeFormatActivity;
import com.elvomex.l30band.settings.activity.WeightUnitsActivity;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.phonestatus.service.MyPushMsgService;

public class AdvancedSettingsActivity extends BleBaseFragment {
    /**
     * Receiver for the non-BLE path. `registerReceiver` creates a new one, and `onPause` or the
     * time, date and country links unregister it.
     */
    private BlueBroadcastReceiver blueBR;
    /**
     * Root view cached for the life of the fragment. `onCreateView` inflates it once and, on later
     * calls, detaches it from its old parent so it can be attached again.
     */
    private View view;
    /**
     * Mirrors `Remind_mode` (checked means 0x01). Its listener sends the settings to the band
     * whenever its state changes, including changes made from code after the listener is attached.
     */
    private CheckBox ring_btn;
    /**
     * Current settings-write thread on the non-BLE path. Before a new one is started, the old
     * one's `isStop` flag is set.
     */
    private SetThread setThread;
    /**
     * Volume value taken from the last volume reply (the 0x22 branch of `parseData`).
     */
    private int lastSoundPrograss;

    private TextView title_text;
    private RelativeLayout bg_rl;
    private RelativeLayout time_layout;
    private RelativeLayout date_layout;
    private RelativeLayout country_layout;
    private RelativeLayout Language_layout;
    private RelativeLayout length_layout;
    private RelativeLayout weigth_layout;
    private ImageView line_country_l30;
    private RelativeLayout mCountryLayoutSound;
    private ImageView mIvLinePreset;// 分隔线
    /**
     * Draggable volume bar, shown while the ring switch is on. Its progress is the value
     * `sendData` writes for a volume set.
     */
    private SeekBar mSbSound;
    /**
     * Disabled twin of the volume bar, shown while the ring switch is off. `setSbVisible` and the
     * volume reply copy the live bar's progress into it so both show the same level.
     */
    private SeekBar mSbSoundUnenable;
    private RelativeLayout mCountryLayoutL30;
    private ImageView mIvLineRing;
    /**
     * One shared click listener. Several views get their own new instance instead, which acts the
     * same because the class keeps no state.
     */
    private mOnClickListener mOnClickListener;
    private ImageView mIvAdd;
    private ImageView mIvDe;
    /**
     * Pending command. -1 means none. The other values are the constants below. `sendData`
     * dispatches on it, and `bleGattDissConnected` reconnects only while it is not -1.
     */
    private int SENG_TYPE; // 标识符
    /**
     * Command codes stored in `SENG_TYPE`: 1 device ID read, 2 switch status read, 3 settings
     * write, 4 volume write, 5 volume read.
     */
    private int GET_DEVICE_ID = 1;
    private final String TAG = "AdvancedSettingsActivity";
    private int GET_SWITCH_STATUS = 2;
    private ImageView plan_img, plan1_img, plan2_img, plan3_img, plan4_img;
    private ImageView plan_img_ring,plan1_img_ring,plan2_img_ring,plan3_img_ring,plan4_img_ring;
    /**
     * Brightness level 1..5, painted by `setBrightness`. A value read from the band outside 1..5
     * is replaced with 3.
     */
    private int brightness;//亮度
    private FragmentManager fm;
    private FragmentTransaction ft;
    /**
     * Flag values mirrored from a status reply (bytes 4..7) or from the saved `UserSet`. `email`,
     * `schedule` and `social` are only logged here. Settings writes take all flags except
     * brightness and `Remind_mode` from `NotificationsActivity`'s static fields.
     */
    private int lost,Remind_mode,sms,phone,email, schedule ,social;
    private int SET_BRIGHTNESS = 3;/*设置设备属性（鬧鈴方案、防丟....）*/
    private int SET_SOUNT = 4;/*设置设备铃声*/
    private int GET_SOUNT = 5;/*获取设备对应铃声音量*/
    /**
     * When false, the next `onServiceConncted` skips its read chain and sets this back to true.
     * `mOnfragmentListener` clears it before rebinding on result code 100.
     */
    private boolean isShouldCommute = true;

    public AdvancedSettingsActivity() {
    }

    /**
     * Decodes one BLE reply and advances the command chain. Read replies are keyed by byte 2.
     * Write acknowledgements are keyed by byte 3 with a 0x00 status in byte 4. Each branch sets
     * `SENG_TYPE` to the next command, or to -1 when the chain ends.
     */
    private void parseData(Intent intent) {
        byte[] data = intent.getByteArrayExtra("cn.l30b.appscomm.pedometer.service.EXTRA_DATA");
        Logger.msg(TAG, "recv data:" + MathUtils.bytesToHexString(data));
        try {
            // The ID is built from bytes 3 up to the one before the last, one char per byte. For
            // example, a 10-byte reply gives the 6 characters at indices 3..8.
            if (data[2] == 0x04) {
                String id = "";
                for (int i = 3; i < data.length - 1; i++) {
                    id += (char) data[i];
                }
                Logger.msg(TAG, "产品ID:" + id);
                // A matching ID moves on to the switch-status read. Any other ID ends the chain
                // with no further writes, so a different band is never configured.
                if (id.equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
                    SENG_TYPE = GET_SWITCH_STATUS;
                    sendData();
                } else {
                    dismissDialog();
                    SENG_TYPE = -1;
                }
                return;

            } else if (data[2] == 0x18) {//用户推送亮度值
                // Set before `sendData` below, so the chain finishes with a volume read after the
                // status is stored.
                SENG_TYPE=GET_SOUNT;
                brightness = data[3];
                // Clamp to the bar's range. For example, bytes 0x00 and 0x06 both become 3. Bytes
                // above 0x7F sign-extend to negative ints and also become 3.
                if (brightness <= 0 || brightness >= 6) {
                    brightness = 3;
                }
                lost = data[4];
                Remind_mode = data[5];
                sms = data[6];
                phone = data[7];
                setBrightness(brightness);
                Logger.msg(TAG, "Remind_mode:" + Remind_mode + "  data[5]:" + data[5]);
                // Calling `setChecked` with a changed state runs the switch listener, which sends
                // a settings write. Values other than 0x00 and 0x01 leave the switch untouched.
                if (Remind_mode == 0x00) {
                    ring_btn.setChecked(false);
                } else if (Remind_mode == 0x01) {
                    ring_btn.setChecked(true);
                }
                // The status is saved to the database before the volume is requested, so a failed
                // volume read does not lose it.
                SQLService.editUserSet(L30BandApplication.getInstance().user.getUserId(), lost, sms, phone, brightness, Remind_mode);
                ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));

                Logger.msg("发送获取音量值  ");
                sendData();
                return;
            } else if (data[2] == 0x22) {//获取设备铃声
                SENG_TYPE=-1;
                // `mSbSound` is still null if a reply arrives before the view is inflated. In that
                // case the reply only ends the chain.
                if (mSbSound!=null)
                {
                    lastSoundPrograss=data[3];
                    mSbSound.setProgress(data[3]);
                    mSbSoundUnenable.setProgress(mSbSound.getProgress());//同步enable状态的进度
                }
                Logger.msg(" 获取音量值   " + data[3]);
                dismissDialog();
                return;

            } else if (data[3] == 0x51 && data[4] == 0x00) {//发送设备属性成功
                dismissDialog();
                ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
                SQLService.editUserSet(L30BandApplication.getInstance().user.getUserId(), lost, sms, phone, brightness, Remind_mode);
                // Ring off ends the chain and greys the volume controls. Ring on re-enables them
                // and reads the volume back, so the bar shows the band's value.
                if (Remind_mode == 0x00) {
                    SENG_TYPE=-1;
                    setSbVisible(false);
                    mIvAdd.setImageResource(R.drawable.sounds_add_gray);
                    mIvDe.setImageResource(R.drawable.sounds_de_gray);
                } else {
                    mIvAdd.setImageResource(R.drawable.sounds_add);
                    mIvDe.setImageResource(R.drawable.sounds_de);
                    setSbVisible(true);
                    Logger.msg("发送获取音量值  ");
                    SENG_TYPE = GET_SOUNT;
                    sendData();
                    return;
                }
            } else if (data[3] == 0x57 && data[4] == 0x00) {
                dismissDialog();
                SENG_TYPE = -1;
            } else if (data[3] == (byte) 0xB1 && data[4] == 0x00) {
                dismissDialog();
                SENG_TYPE = -1;
            } else if (data[3] == 0x56 && data[4] == 0x00) {
                dismissDialog();
                SENG_TYPE = -1;
            }else if (data.length==6&&data[3] == 0x65 && data[4] == 0x00) {//L30推送下来的铃声设置结果
                dismissDialog();
                SENG_TYPE = -1;
                ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
                // A volume of 0 turns the ring switch off, and any other value turns it on. When
                // the state actually changes, the switch listener also sends a settings write.
                if (mSbSound.getProgress()==0)
                {
                    ring_btn.setChecked(false);
                    setSbVisible(false);
                    mIvAdd.setImageResource(R.drawable.sounds_add_gray);
                    mIvDe.setImageResource(R.drawable.sounds_de_gray);
                }else {
                    setSbVisible(true);
                    ring_btn.setChecked(true);
                    mIvAdd.setImageResource(R.drawable.sounds_add);
                    mIvDe.setImageResource(R.drawable.sounds_de);
                }

            } else {
                SENG_TYPE = -1;
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            dismissDialog();
            e.printStackTrace();
        } catch (Exception e) {
            dismissDialog();
            e.printStackTrace();
        }
    }

    /**
     * Called after a scan finds and connects the band. It resets the reconnect counter and sends
     * whatever command was set in `SENG_TYPE` before `scanBLE` was called.
     */
    @Override
    public void bleDisCovered(Intent intent) {
        mCurrentConnectCount = 1;

        sendData();
    }

    /**
     * Writes the command named by `SENG_TYPE` through the BLE service. -1 or any other value sends
     * nothing. A volume write sends the live bar's current progress, so the bar must be updated
     * before calling this.
     */
    public void sendData() {
        if (SENG_TYPE == GET_DEVICE_ID) {
            WriteData.writeDeviceMsg(1, mBle40Service);
        } else if (SENG_TYPE == GET_SWITCH_STATUS) {
            WriteData.writeGetDeviceSwitch(mBle40Service);
        } else if (SENG_TYPE == SET_BRIGHTNESS) {
            WriteData.writeEditeOpenClose(brightness, NotificationsActivity.lost, Remind_mode, NotificationsActivity.sms, NotificationsActivity.phone, NotificationsActivity.email, NotificationsActivity.schedule, NotificationsActivity.social, mBle40Service);
        }else if (SENG_TYPE==SET_SOUNT){
            WriteData.writeSound(mSbSound.getProgress(),mBle40Service);
        }else if (SENG_TYPE==GET_SOUNT){
            WriteData.readSound(mBle40Service);
        }
    }

    @Override
    public void bleGattConnected(Intent intent) {

    }

    /**
     * Resends on timeout. Counts 1, 2 and 3 resend; the fourth consecutive timeout resets the
     * count, closes the link and shows a failure toast. Any reply resets the count in
     * `bleDataAvailable`.
     */
    @Override
    public void bleGattServiceTimeOut(Intent intent) {
        mCurrentRepeatSendCount++;
        if (mCurrentRepeatSendCount <= 3) {
            sendData();
        } else {
            mCurrentRepeatSendCount = 0;
            mBle40Service.real_close();
            ToastUtils.showTextToast(mContext, getString(R.string.Failed));
        }
    }

    @Override
    public void bleGattDissConnected(Intent intent) {
        // With the adapter off, reconnecting is pointless, so the attempt ends.
        if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
            mCurrentConnectCount = 1;
            dismissDialog();
        } else if (SENG_TYPE != -1) {
            mCurrentConnectCount++;
            if (mCurrentConnectCount <= 4) {
                blue40Connect(l30apApplication.macDeviceAddress);
            } else {
                mCurrentConnectCount = 1;
                dismissDialog();
            }

        } else {
            mCurrentConnectCount = 1;
            dismissDialog();
        }
    }


    @Override
    public void bleDataAvailable(Intent intent) {
        // A reply proves the link works, so the timeout retry counter starts over before the reply
        // is decoded.
        mCurrentRepeatSendCount = 0;
        parseData(intent);
    }

    @Override
    public void onServiceConncted() {
        if (!isShouldCommute) {
            isShouldCommute = true;
            return;
        }
        if (!isShowDeviceBind && !isBindBlue())/*未绑定手环*/
        {
            return;
        }
        if (TextUtils.isEmpty(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
            return;
        }
        if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
            ToastUtils.showTextToast(mContext, getResourcesString(R.string.EnableBluetooth));
            return;
        }
        SENG_TYPE = GET_DEVICE_ID;
        // When connected, the ID request goes out now. Otherwise the scan connects first and
        // `bleDisCovered` sends it.
        if (mBle40Service.isConnected) {
            showDialog();
            sendData();
        } else {
            showDialog();
            scanBLE(true);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Receives results forwarded from the hosting activity, such as the Bluetooth-enable
        // request made in `searchBluetooth`.
        setFragmentListener(new mOnfragmentListener());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getFragmentManager();
        // Hands this fragment manager to entry 3 of `MainActivity`'s fragment stacks, which
        // `onResume` also consults.
        MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
        mCurrentRepeatSendCount = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        Logger.msg("view==null?" + (view == null) + "");
        // The view tree and all listeners are built only on the first call. Later calls reuse
        // them, but the transport-specific block after this `if` runs every time.
        if (view == null) {
            view = inflater.inflate(R.layout.advanced_setting, null);
            mOnClickListener = new mOnClickListener();
            mIvLineRing = (ImageView) view.findViewById(R.id.line_ring);
            mCountryLayoutSound = (RelativeLayout) view.findViewById(R.id.country_layout_sound);/*手机铃声*/

            line_country_l30 = (ImageView) view.findViewById(R.id.line_country_l30);
            view.findViewById(R.id.tv_country_layout_l30).setOnClickListener(mOnClickListener);/*选择铃声（L30）*/
            mSbSound = (SeekBar) view.findViewById(R.id.sb_sound);/*铃声seekbar*/
            mSbSoundUnenable = (SeekBar) view.findViewById(R.id.sb_sound_unenable);/*铃声seekbarunenable*/
            mSbSoundUnenable.setEnabled(false);
            title_text = (TextView) view.findViewById(R.id.title_text);
            title_text.setText(getResourcesString(R.string.advanced_setting1));
            bg_rl = (RelativeLayout) view.findViewById(R.id.bg_rl);
            bg_rl.setOnClickListener(new mOnClickListener());
            time_layout = (RelativeLayout) view.findViewById(R.id.time_layout);
            time_layout.setOnClickListener(new mOnClickListener());
            date_layout = (RelativeLayout) view.findViewById(R.id.date_layout);
            date_layout.setOnClickListener(new mOnClickListener());
            country_layout = (RelativeLayout) view.findViewById(R.id.country_layout);/*预设时间*/
            country_layout.setOnClickListener(new mOnClickListener());
            mIvLinePreset = (ImageView) view.findViewById(R.id.iv_line_preset);/*预设时间上面的横线*/
            Language_layout = (RelativeLayout) view.findViewById(R.id.Language_layout);
            Language_layout.setOnClickListener(new mOnClickListener());
            length_layout = (RelativeLayout) view.findViewById(R.id.length_layout);
            length_layout.setOnClickListener(new mOnClickListener());
            weigth_layout = (RelativeLayout) view.findViewById(R.id.weigth_layout);
            weigth_layout.setOnClickListener(new mOnClickListener());
            view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
            plan_img = (ImageView) view.findViewById(R.id.plan_img);
            plan1_img = (ImageView) view.findViewById(R.id.plan1_img);
            plan2_img = (ImageView) view.findViewById(R.id.plan2_img);
            plan3_img = (ImageView) view.findViewById(R.id.plan3_img);
            plan4_img = (ImageView) view.findViewById(R.id.plan4_img);

            ring_btn = (CheckBox) view.findViewById(R.id.ring_btn);

            mCountryLayoutL30 = (RelativeLayout) view.findViewById(R.id.country_layout_l30);/*选择铃声*/
            mCountryLayoutL30.setOnClickListener(mOnClickListener);

            /*数据库获取初始值*/
            UserSet u = SQLService.queryUserSet(L30BandApplication.getInstance().user.getUserId());
            if (u != null) {
                brightness = u.getBrightness();
                Remind_mode = u.getRing_mode();
                lost = u.getAnti_lost();
                sms = u.getSms();
                phone = u.getMissed_call();
                setBrightness(brightness);
                // This runs before the switch listener is attached, so restoring the saved state
                // sends nothing to the band.
                if (Remind_mode == 1) {
                    ring_btn.setChecked(true);
                }
            }
            plan_img.setOnClickListener(new mOnClickListener());
            plan1_img.setOnClickListener(new mOnClickListener());
            plan2_img.setOnClickListener(new mOnClickListener());
            plan3_img.setOnClickListener(new mOnClickListener());
            plan4_img.setOnClickListener(new mOnClickListener());
            // The first segment starts blue regardless of the saved level, so the bar never shows
            // fully grey.
            plan_img.setBackgroundResource(R.drawable.plan_blue_left);

            mIvDe = (ImageView) view.findViewById(R.id.iv_de);
            mIvAdd = (ImageView) view.findViewById(R.id.iv_add);
            mIvDe.setOnClickListener(mOnClickListener);
            mIvAdd.setOnClickListener(mOnClickListener);
            ring_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Logger.msg(TAG, "              oncheckchange" + isChecked);
                    // With no bound band, or with Bluetooth off, the toggle is undone, so the
                    // switch keeps matching `Remind_mode`.
                    if (!isBindBlue()) {
                        ring_btn.setChecked(!isChecked);
                        return;
                    }
                    if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
                        ToastUtils.showTextToast(mContext, getResourcesString(R.string.EnableBluetooth));
                        ring_btn.setChecked(!isChecked);
                        return;
                    }
                    if (isChecked) {
                        Remind_mode = 0x01;
                    } else {
                        Remind_mode = 0x00;
                    }
                    // On BLE, a connected link sends at once, and otherwise a scan is started. On
                    // the other path, an unconnected link undoes the toggle and starts a device
                    // search instead.
                    if (l30apApplication.isBlutootch4()) {
                        if (mBle40Service.isConnected && mBle40Service != null) {
                            setAdv();
                        } else {
                            scanBLE(true);
                        }
                    } else {
                        if (BluetoothUtils.isConnect) {
                            setAdv();
                        } else {
                            ring_btn.setChecked(!isChecked);
                            searchBluetooth();
                        }
                    }
                }
            });
            // The volume bar and the plus and minus icons follow the switch state restored from
            // the database.
            setSbVisible(ring_btn.isChecked());
            if (!ring_btn.isChecked()) {
                mIvAdd.setImageResource(R.drawable.sounds_add_gray);
                mIvDe.setImageResource(R.drawable.sounds_de_gray);
            } else {
                mIvAdd.setImageResource(R.drawable.sounds_add);
                mIvDe.setImageResource(R.drawable.sounds_de);
            }
            mSbSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Logger.msg("onStopTrackingTouch :");
                    if (!isBindBlue()) {
                        return;
                    } else {
                        if (mBle40Service.isConnected && mBle40Service != null) {
                            showDialog();
                            SENG_TYPE = SET_SOUNT;
                            sendData();
                        } else {
                            SENG_TYPE = SET_SOUNT;
                            scanBLE(true);
                        }
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    Logger.msg("onStartTrackingTouch :");
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Logger.msg("onProgressChange :" + progress + " 是否连接 ：" + mBle40Service.isConnected);
                }
            });
        } else {
            ViewGroup viewgroup = (ViewGroup) view.getParent();
            if (viewgroup != null) {
                viewgroup.removeView(view);
            }
        }
        Logger.msg("____________________你妹");
        // On BLE, the phone-ring and preset rows are shown and the band ring-choice row is hidden;
        // on the other path this is reversed. The other path also starts its own ID read through
        // `DeviceStatus`, or a device search when unconnected.
        if (l30apApplication.isBlutootch4()) {
            mCountryLayoutSound.setVisibility(View.VISIBLE);/*手机铃声显示*/
            country_layout.setVisibility(View.VISIBLE);/*预设时间或震动显示*/
            mCountryLayoutL30.setVisibility(View.GONE);/*l30选择铃声隐藏*/
            line_country_l30.setVisibility(View.GONE);
            mIvLineRing.setVisibility(View.VISIBLE);/*四周铃声横线显示*/
            mIvLinePreset.setVisibility(View.VISIBLE);/*预选时间横线显示*/


        } else {
            mIvLineRing.setVisibility(View.GONE);
            line_country_l30.setVisibility(View.VISIBLE);
            mCountryLayoutSound.setVisibility(View.GONE);/*手机铃声隐藏*/
            country_layout.setVisibility(View.GONE);/*预设时间或震动隐藏*/
            mCountryLayoutL30.setVisibility(View.VISIBLE);/*l30选择铃声显示*/
            mIvLinePreset.setVisibility(View.GONE);/*预选时间横线*/
            mCountryLayoutL30.setOnClickListener(mOnClickListener);/*选择铃声监听*/

            if (BluetoothUtils.isConnect) {
                SENG_TYPE = GET_DEVICE_ID;
                showDialog();
                mThreadStrat();
            } else {
                searchBluetooth();
            }
        }
        return view;
    }

    /**
     * 在可拖动和不可用的铃声进度条之间切换
     *
     * @param isShowEnable
     */
    private void setSbVisible(boolean isShowEnable) {
        // Copies progress before swapping so the disabled bar shows the same level as the live
        // one.
        if (isShowEnable)
        {
            mSbSound.setVisibility(View.VISIBLE);
            mSbSoundUnenable.setVisibility(View.GONE);
        }
        else
        {
            mSbSoundUnenable.setProgress(mSbSound.getProgress());
            mSbSound.setVisibility(View.GONE);
            mSbSoundUnenable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends brightness and `Remind_mode` to the band. On BLE this is a plain settings write.
     */
    private void setAdv() {
        String bind_version = L30BandApplication.getInstance().getSpDeviceVersion("0");
        if(l30apApplication.isBlutootch4()){
            Logger.msg(TAG, brightness + "," + lost + "," + Remind_mode + "," + sms + "," + phone + "," + email + "," + schedule + "," + social);
            if (mBle40Service.isConnected && mBle40Service != null) {
                showDialog();
                SENG_TYPE = SET_BRIGHTNESS;
                sendData();
            } else {
                SENG_TYPE = SET_BRIGHTNESS;
                scanBLE(true);
            }
        } else {
            // On the other path, the bound band's firmware version is compared with the server's
            // version from shared preferences. Both are parsed as doubles, and empty strings count
            // as "0".
            String server_version = L30BandApplication.getInstance().sp.getString("server.firmware.version", "0");

            try {
                if (TextUtils.isEmpty(server_version)) {
                    server_version = "0";
                }
                double sver = Double.parseDouble(server_version);

                if (TextUtils.isEmpty(bind_version)) {
                    bind_version = "0";
                }
                double bver = Double.parseDouble(bind_version);
                // For example, bound "1.2" and server "1.5" give 1.2 < 1.5, so an upgrade dialog
                // appears. "Download" opens the web page, and "Cancel" still starts the write. A
                // version like "1.2.3" fails to parse, so nothing is sent.
                if (bver < sver) {
                    Log.e(TAG, "***********************版本小于" + sver);
                    dismissDialog();
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    dialog.setMessage(getResourcesString(R.string.Firmware_upgrade_required));
                    dialog.setCancelable(false);
                    dialog.setButton(getResourcesString(R.string.Download_now),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent webViewIntent = new Intent(getActivity(), WebViewActivity.class);
                                    startActivity(webViewIntent);
                                }
                            });
                    dialog.setButton2(getResourcesString(android.R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (setThread != null) {
                                        setThread.isStop = true;
                                    }
                                    setThread = new SetThread();
                                    setThread.start();
                                }
                            });
                    dialog.show();
                } else {
                    if (setThread != null) {
                        setThread.isStop = true;
                    }
                    setThread = new SetThread();
                    setThread.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Paints the bar with the first n segments blue and the rest grey, and stores n. For example,
     * level 3 gives blue, blue, blue, grey, grey. Values outside 1..5 change neither the images
     * nor the field.
     */
    private void setBrightness(int brightness) {
        switch (brightness) {
            case 1:
                plan_img.setBackgroundResource(R.drawable.plan_blue_left);
                plan1_img.setBackgroundResource(R.drawable.plan_gray_middle);
                plan2_img.setBackgroundResource(R.drawable.plan_gray_middle);
                plan3_img.setBackgroundResource(R.drawable.plan_gray_middle);
                plan4_img.setBackgroundResource(R.drawable.plan_gray_right);
                this.brightness = 1;
                break;
            case 2:
                plan_img.setBackgroundResource(R.drawable.plan_blue_left);
                plan1_img.setBackgroundResource(R.drawable.plan_blue_middle);
                plan2_img.setBackgroundResource(R.drawable.plan_gray_middle);
                plan3_img.setBackgroundResource(R.drawable.plan_gray_middle);
                plan4_img.setBackgroundResource(R.drawable.plan_gray_right);
                this.brightness = 2;
                break;
            case 3:
                plan_img.setBackgroundResource(R.drawable.plan_blue_left);
                plan1_img.setBackgroundResource(R.drawable.plan_blue_middle);
                plan2_img.setBackgroundResource(R.drawable.plan_blue_middle);
                plan3_img.setBackgroundResource(R.drawable.plan_gray_middle);
                plan4_img.setBackgroundResource(R.drawable.plan_gray_right);
                this.brightness = 3;
                break;
            case 4:
                plan_img.setBackgroundResource(R.drawable.plan_blue_left);
                plan1_img.setBackgroundResource(R.drawable.plan_blue_middle);
                plan2_img.setBackgroundResource(R.drawable.plan_blue_middle);
                plan3_img.setBackgroundResource(R.drawable.plan_blue_middle);
                plan4_img.setBackgroundResource(R.drawable.plan_gray_right);
                this.brightness = 4;
                break;
            case 5:
                plan_img.setBackgroundResource(R.drawable.plan_blue_left);
                plan1_img.setBackgroundResource(R.drawable.plan_blue_middle);
                plan2_img.setBackgroundResource(R.drawable.plan_blue_middle);
                plan3_img.setBackgroundResource(R.drawable.plan_blue_middle);
                plan4_img.setBackgroundResource(R.drawable.plan_blue_right);
                this.brightness = 5;
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.msg(TAG, " _____________ onResume ");
        // On BLE, the service is bound only when this fragment is the current one on stack 3, so a
        // covered instance does not start a read chain. The other path registers its receiver
        // instead.
        if (l30apApplication.isBlutootch4()) {
            Logger.msg(TAG, " _____________ onResume 0");
            if (MainActivity.fragmentStackArray.get(3).currentfragment() instanceof AdvancedSettingsActivity) {
                Logger.msg(TAG, " _____________ onResume 1");
                bindLeService();
            }

        } else {
            registerReceiver();
        }

    }

    /**
     * A new receiver object is registered for the `BluetoothUtils` actions on each call. `onPause`
     * unregisters the latest one.
     */
    private void registerReceiver() {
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
        super.onPause();
        Logger.msg(" 你妹妹的，执行没有？");
        // Undoes `onResume`. Exceptions are swallowed when the service or receiver was already
        // released, for example by a sub-screen link.
        if (l30apApplication.isBlutootch4()) {
            Logger.msg(" sb------1");
            try {
                unbindService();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Logger.msg(" sb------2");
            try {
                getActivity().unregisterReceiver(blueBR);
            } catch (Exception e) {

            }
        }
    }

    /**
     * If Bluetooth is off, it asks the system to enable it with request code 1, and the result
     * returns through `mOnfragmentListener`. Otherwise it shows the dialog and connects.
     */
    private void searchBluetooth() {
        if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
            Intent enableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            startActivityForResult(enableIntent, 1);
        } else {
            showDialog();
            connectDevice();
        }
    }

    /**
     * When already connected, it starts the ID read on a thread. Otherwise it looks up the stored
     * address under two spellings of the device name. When neither has an address, the dialog is
     * dismissed and no connection is tried.
     */
    private void connectDevice() {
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
            } else {
                b.startConnect();
            }
        }

    }

    /**
     * Handles forwarded activity results. `object[1]` is the result code and `object[2]` the data
     * intent. A code of -1 (`Activity.RESULT_OK`) repeats the device search. A code of 100 rebinds
     * or re-registers the transport.
     */
    private class mOnfragmentListener implements BaseFragment.OnfragmentListener {

        @Override
        public void mListener(Object... object) {
            Logger.msg(TAG, "_______:mListener " + object.length);
            if (object.length > 0) {
                int i = (Integer) object[0] - 65536;
                int resultCode = (Integer) object[1];
                Intent intent = (Intent) object[2];
                if (resultCode == -1) {
                    searchBluetooth();
                } else if (resultCode == 100) {
                    if (l30apApplication.isBlutootch4()) {
                        // Cleared so the bind below does not start the read chain from
                        // `onServiceConncted`.
                        isShouldCommute = false;
                          bindLeService();

                    } else {
                        registerReceiver();
                    }

                }
            }

        }
    }

    /**
     * Current read thread on the non-BLE path. Replies to its writes arrive in
     * `BlueBroadcastReceiver`.
     */
    private DeviceStatus mThread;

    /**
     * Marks the previous thread as timed out before starting a new one, so a thread that has not
     * yet checked the flag exits without writing.
     */
    private void mThreadStrat() {
        Log.e("", "===========================");
        if (mThread != null) {
            mThread.istimeOut = true;
        }
        mThread = new DeviceStatus();
        mThread.start();
    }

    /**
     * Sends one read command for the current `SENG_TYPE` (device ID or switch status) through
     * `BluetoothUtils`, then sleeps 1.5 s and marks itself timed out. Nothing is sent when the
     * link is down.
     */
    private class DeviceStatus extends Thread {
        boolean istimeOut = false;
        int failure = 0;

        @Override
        public void run() {
            super.run();
            if (istimeOut || istimeOut) {
                return;
            }
            if (BluetoothUtils.isConnect) {
                // The counter belongs to this thread instance and starts at 0 for each new thread.
                if (failure == 4) {
                    getActivity().sendBroadcast(new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
                    return;
                }
                if (SENG_TYPE == GET_DEVICE_ID) {
                    WriteData.writeDeviceMsg(1);
                } else if (SENG_TYPE == GET_SWITCH_STATUS) {
                    WriteData.writeGetDeviceSwitch();
                }
                failure++;
            }
            try {
                sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            istimeOut = true;
        }
    }

    /**
     * Non-BLE counterpart of `parseData`, fed by `BluetoothUtils` broadcasts. An ID match starts a
     * switch-status read, and a status reply ends the chain without a volume read.
     */
    private class BlueBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context msontext, Intent intent) {
            if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {
                // A new connection starts the ID read only when `MyPushMsgService.sendOrderIndex`
                // is below -1.
                if (MyPushMsgService.sendOrderIndex < -1)
                {
                    String address = intent.getExtras().getString("address");
                    Log.e("", "连接成功===" + address);
                    SENG_TYPE = GET_DEVICE_ID;
                    mThreadStrat();
                }
            } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {
                byte[] data = intent.getExtras().getByteArray("data");
                if (data[2] == 0x04) {
                    String id2 = "";
                    for (int i = 3; i < data.length - 1; i++) {
                        id2 += (char) data[i];
                    }
                    Log.e("设备类型", "产品ID:" + id2);
                    if (id2.equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
                        SENG_TYPE = GET_SWITCH_STATUS;
                        mThreadStrat();
                    } else {
                        // A different band is disconnected, and the pending thread is marked done
                        // so it writes nothing more.
                        BluetoothUtils.getInstance(getActivity().getApplicationContext()).shutdownClient();
                        dismissDialog();
                        SENG_TYPE = -1;
                        mThread.istimeOut = true;
                    }

                } else if (data[2] == 0x18) {
                    SENG_TYPE = -1;
                    // The chain ends here, so the read thread is marked done before the reply is
                    // applied.
                    mThread.istimeOut = true;
                    brightness = data[3];
                    // The same clamp as in `parseData`: any byte outside 1..5 becomes 3.
                    if (brightness <= 0 || brightness >= 6) {
                        brightness = 3;
                    }
                    lost = data[4];
                    Remind_mode = data[5];
                    sms = data[6];
                    phone = data[7];
                    dismissDialog();
                    setBrightness(brightness);
                    Logger.msg("Remind_mode:" + Remind_mode + "  data[5]:" + data[5]);
                    // As in `parseData`, a changed switch state runs its listener, which sends a
                    // settings write.
                    if (Remind_mode == 0x00) {
                        ring_btn.setChecked(false);
                    } else if (Remind_mode == 0x01) {
                        ring_btn.setChecked(true);
                    }
                    SQLService.editUserSet(L30BandApplication.getInstance().user.getUserId(), lost, sms, phone, brightness, Remind_mode);
                    ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
                    return;
                } else if (data[3] == 0x51 && data[4] == 0x00) {
                    // The settings write was acknowledged, so any write thread still waiting is
                    // told to stop.
                    if (setThread != null) {
                        setThread.isStop = true;
                    }
                    ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
                    SQLService.editUserSet(L30BandApplication.getInstance().user.getUserId(), lost, sms, phone, brightness, Remind_mode);
                } else if (data[3] == 0x57 && data[4] == 0x00) {

                } else if (data[3] == (byte) 0xB1 && data[4] == 0x00) {

                } else if (data[3] == 0x56 && data[4] == 0x00) {

                } else {
                    // Any other data reply also stops a pending settings write.
                    if (setThread != null) {
                        setThread.isStop = true;
                    }
                }
            } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DISCONECT)) {
                // A broken link only closes the dialog. No reconnect is tried on this path.
                dismissDialog();
                Log.e("", "断开连接===");
            } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_ERROW)) {

            } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_STARTCONNECT)) {
                intent.getExtras().getString("address");
            } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_ERROW)) {

            } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_OK)) {

            } else if (intent.getAction().equals("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED")) {
                Log.e("", "------------------蓝牙断开---------------------------------------");
                dismissDialog();
            } else if (intent.getAction().equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                Log.e("", "11111111111111111111111111111111111");
            } else if (intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                Log.e("", "2222222222222222222222222222222222222");
            } else if (intent.getAction().equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
                Log.e("", "333333333333333333333333333333333333");
            }
        }
    }

    /**
     * Sends one settings write with the current brightness, `Remind_mode` and
     * `NotificationsActivity` flags, waits 3 s and marks itself stopped. Setting `isStop` before
     * `run` begins suppresses the write.
     */
    private class SetThread extends Thread {

        public boolean isStop = false;
        /**
         * Write count for this thread. At 5, the client is shut down and a disconnect broadcast is
         * sent instead of writing.
         */
        int time;

        @Override
        public void run() {
            super.run();
            if (isStop || isStop) {
                return;
            }
            if (time == 5) {
                BluetoothUtils.getInstance(getActivity()).shutdownClient();
                getActivity().sendBroadcast(new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
            } else {
                Log.d(TAG, brightness + "," + lost + "," + Remind_mode + "," + sms + "," + phone + "," + email + "," + schedule + "," + social);
                WriteData.writeEditeOpenClose(brightness, NotificationsActivity.lost, Remind_mode, NotificationsActivity.sms, NotificationsActivity.phone, NotificationsActivity.email, NotificationsActivity.schedule, NotificationsActivity.social);
                time++;
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                isStop = true;
            }

        }
    }
    /**
     * Routes taps by view id. The five plan images select brightness levels 1..5 and send them.
     * Plus and minus change the volume by one step, and the remaining rows open sub-screens.
     */
    private  class mOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            Logger.msg(TAG, "____v  onclick");
            switch (v.getId()) {
                case R.id.rl_back:
                    MainActivity.popBackStack();
                    break;
                case R.id.plan_img:
                    // With no bound band, a tap does nothing. On the non-BLE path an unconnected
                    // tap starts a search instead of changing the level. On BLE, Bluetooth off
                    // shows a toast, and the bar is painted only when a write will be tried.
                    if (isBindBlue()) {
                        if (!l30apApplication.isBlutootch4()) {
                            if (!BluetoothUtils.isConnect) {
                                searchBluetooth();
                                return;
                            }
                            setBrightness(1);
                            setAdv();
                        } else {
                            if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
                                ToastUtils.showTextToast(mContext, getResourcesString(R.string.EnableBluetooth));
                            } else {
                                setBrightness(1);
                                setAdv();
                            }
                        }
                    }
                    break;
                case R.id.plan1_img:
                    if (isBindBlue()) {
                        if (!l30apApplication.isBlutootch4()) {
                            if (!BluetoothUtils.isConnect) {
                                searchBluetooth();
                                return;
                            }
                            setBrightness(2);
                            setAdv();
                        } else {
                            if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
                                ToastUtils.showTextToast(mContext, getResourcesString(R.string.EnableBluetooth));
                            } else {
                                setBrightness(2);
                                setAdv();
                            }
                        }
                    }
                    break;
                case R.id.plan2_img:
                    if (isBindBlue()) {

                        if (!l30apApplication.isBlutootch4()) {
                            if (!BluetoothUtils.isConnect) {
                                searchBluetooth();
                                return;
                            }
                            setBrightness(3);
                            setAdv();
                        } else {
                            if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
                                ToastUtils.showTextToast(mContext, getResourcesString(R.string.EnableBluetooth));
                            } else {
                                setBrightness(3);
                                setAdv();
                            }
                        }
                    }
                    break;
                case R.id.plan3_img:
                    if (isBindBlue()) {
                        if (!l30apApplication.isBlutootch4()) {
                            if (!BluetoothUtils.isConnect) {
                                searchBluetooth();
                                return;
                            }
                            setBrightness(4);
                            setAdv();
                        } else {
                            if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
                                ToastUtils.showTextToast(mContext, getResourcesString(R.string.EnableBluetooth));
                            } else {

                                setBrightness(4);
                                setAdv();
                            }
                        }
                    }
                    break;
                case R.id.plan4_img:
                    if (isBindBlue()) {
                        if (!l30apApplication.isBlutootch4()) {
                            if (!BluetoothUtils.isConnect) {
                                searchBluetooth();
                                return;
                            }
                            setBrightness(5);
                            setAdv();
                        } else {
                            if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
                                ToastUtils.showTextToast(mContext, getResourcesString(R.string.EnableBluetooth));
                            } else {

                                setBrightness(5);
                                setAdv();
                            }
                        }
                    }
                    break;
                // Works only while the ring switch is on. Progress is lowered by one and clamped
                // at 0; for example, 0 stays 0 but is still sent to the band.
                case R.id.iv_de:
                    if (!isBindBlue())
                        return;
                    if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
                        ToastUtils.showTextToast(mContext, getResourcesString(R.string.EnableBluetooth));
                        return;
                    }
                    if (ring_btn.isChecked()) {
                        int prograss = mSbSound.getProgress();
                        mSbSound.setProgress(prograss - 1 < 0 ? 0 : prograss - 1);
                    }else {
                        return;
                    }
                    // Sends at once when connected. Otherwise it scans, and `bleDisCovered` sends
                    // the pending volume write.
                    if (mBle40Service.isConnected && mBle40Service != null) {
                        showDialog();
                        SENG_TYPE = SET_SOUNT;
                        sendData();
                    } else {
                        SENG_TYPE = SET_SOUNT;
                        scanBLE(true);
                    }

                    break;
                // Same as minus, but raises by one and clamps at `getMax()`. For example, with max
                // 10, a progress of 10 stays 10 and is still sent.
                case R.id.iv_add:
                    if (!isBindBlue())
                        return;
                    if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
                        ToastUtils.showTextToast(mContext, getResourcesString(R.string.EnableBluetooth));
                        return;
                    }if (ring_btn.isChecked()) {
                        int max=mSbSound.getMax();
                        int prograss = mSbSound.getProgress();
                        mSbSound.setProgress(prograss +1>max?max: prograss +1);
                    }else {
                        return;
                    }
                    if (mBle40Service.isConnected && mBle40Service != null) {
                        showDialog();
                        SENG_TYPE = SET_SOUNT;
                        sendData();
                    } else {
                        SENG_TYPE = SET_SOUNT;
                        scanBLE(true);
                    }
                    break;
                case R.id.country_layout:
                    // Releases this fragment's BLE binding before opening the preset screen.
                    AdvancedSettingsActivity.this.unbindService();
                    PresetSleepFragment closeSaveFragment = new PresetSleepFragment();
                    MainActivity.toNextFragment(closeSaveFragment, R.id.content_framelayout, null);
                    break;
                // Releases the non-BLE receiver first, since the next screen covers this one. A
                // failure because it was not registered is only logged.
                case R.id.country_layout_l30:
                case R.id.tv_country_layout_l30:
                    try {
                        getActivity().unregisterReceiver(blueBR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.msg(TAG, "______________________");
                    CountryActivity countryActivity = new CountryActivity();
                    MainActivity.toNextFragment(countryActivity, R.id.content_framelayout, null);
                    break;
                case R.id.time_layout:
                    Logger.msg(TAG, "time layout");
                    // Releases whichever transport this screen holds before opening the
                    // time-format screen.
                    if (!l30apApplication.isBlutootch4()) {
                        try {
                            getActivity().unregisterReceiver(blueBR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        AdvancedSettingsActivity.this.unbindService();
                    }
                    TimeFormatActivity timeFragment = new TimeFormatActivity();
                    MainActivity.toNextFragment(timeFragment, R.id.content_framelayout, null);

                    break;
                case R.id.date_layout:
                    Logger.msg(TAG, "data layout ");
                    // Same release as for the time screen, then opens the date-format screen.
                    if (!l30apApplication.isBlutootch4()) {

                        try {
                            getActivity().unregisterReceiver(blueBR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        AdvancedSettingsActivity.this.unbindService();

                    }
                    DateFormatActivity dateFragment = new DateFormatActivity();
                    MainActivity.toNextFragment(dateFragment, R.id.content_framelayout, null);

                    break;
                // These three screens open without releasing the transport. `onPause` releases it
                // when this fragment is covered.
                case R.id.Language_layout:
                    MainActivity.toNextFragment(new LanguageActivity(), R.id.content_framelayout, null);
                    break;
                case R.id.length_layout:
                    MainActivity.toNextFragment(new LengthUnitsActivity(), R.id.content_framelayout, null);
                    break;
                case R.id.weigth_layout:
                    MainActivity.toNextFragment(new WeightUnitsActivity(), R.id.content_framelayout, null);
                    break;
                default:
                    break;
            }
        }
    }
}
