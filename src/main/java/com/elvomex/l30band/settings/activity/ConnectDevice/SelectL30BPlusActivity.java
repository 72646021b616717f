/*
 * Scans for nearby BLE devices, lets the user mark one in a list, and opens SettingsPhoneActivity4
 * with that device's MAC address, plus the optional "flag" extra this screen was launched with.
 * onStart binds the BLE service and resets the list, the selection and the next button's look.
 * Once the service connects, an existing connection is closed and a scan begins. When the scan
 * completes, the list is redrawn and the dialog dismissed, and a GATT disconnect starts another
 * scan. The selection is kept only as an index into mScanBleDevices, which the adapter, the row
 * click handler and the next button all read.
 */
package com.elvomex.l30band.settings.activity.ConnectDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvomex.l30band.BleBaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.bluetooth.BLE40Service;
import com.elvomex.l30band.utils.CommentUtil;
import com.elvomex.l30band.utils.commentAdapter.CommonAdapter;
import com.elvomex.l30band.utils.commentAdapter.ViewHolder;

/**
 * 扫描并选择手表设备，选中后进入手机设置页面
 * mRlSelectAnAcc 选择一个附件
 * lv_item_l30device_select  布局
 *
 */
public class SelectL30BPlusActivity extends BleBaseActivity {

    private ListView mLv;

    private CommonAdapter<DeviceBlue> mCommonAdapter;
    private Button next_btn;
    /**
     * Index into mScanBleDevices of the marked row. The next button ignores clicks while it is
     * negative. It is reset to -1 in every onStart because the list is cleared there, so an old
     * index would point at a different device.
     */
    private int positionMark = -1;// 默认无选中状态
    private RelativeLayout mRlSelectAnAcc;
    /**
     * Copied from the launch extras and forwarded unchanged. It stays null when the activity is
     * started without extras or without the "flag" key.
     */
    private String flag = null;

    @Override
    public void bleDisCovered(Intent intent) {

    }

    @Override
    public void bleGattConnected(Intent intent) {

    }

    @Override
    public void bleGattDissConnected(Intent intent) {
        // A dropped GATT connection restarts scanning so the list keeps filling with devices.
        scanBLE(true);
    }

    @Override
    public void bleDataAvailable(Intent intent) {

    }

    @Override
    public void bleGattServiceTimeOut(Intent intent) {

    }

    @Override
    public void onCommunicationTimout() {

    }

    @Override
    public void onServiceConncted() {
        // 服务连接后先断开已有连接，再重新扫描
        if (BLE40Service.isConnected) {
            mBle40Service.real_close();
        }
        scanBLE(true);
    }


    @Override
    protected void scaneBleCommplete() {
        super.scaneBleCommplete();
        // mScanBleDevices is the adapter's backing list, so this redraw shows every device
        // gathered during the scan.
        mCommonAdapter.notifyDataSetChanged();
        dismissDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BLE40Service is started here only when isSdkVersionGt18 is true, and this happens before
        // super.onCreate. The bind in onStart runs either way.
        if (L30BandApplication.getInstance().isSdkVersionGt18()) {
            Intent gattServiceIntent = new Intent(this, BLE40Service.class);
            startService(gattServiceIntent);
        }
        super.onCreate(savedInstanceState);
        isShowScanleResultDialog = false;
        setContentView(R.layout.selectl30plus_device);
        if (this.getIntent().getExtras() != null) {
            flag = this.getIntent().getExtras().getString("flag");
        }
        mRlSelectAnAcc = (RelativeLayout) findViewById(R.id.rl_select_an_acc);
        // setAlpha takes 0 to 255, so 88 leaves the background about a third opaque.
        mRlSelectAnAcc.getBackground().setAlpha(88);
        TextView mTvTitle = (TextView) findViewById(R.id.title_text);
        mTvTitle.setText(CommentUtil.toUpperCaseFirstOne(getResourcesString(R.string.SETUP)));
        mLv = (ListView) findViewById(R.id.lv_ble_devices);
        //适配器 mScanBleDevices  lv_item_l30device_select 适配布局
        mCommonAdapter = new CommonAdapter<DeviceBlue>(this, mScanBleDevices, R.layout.lv_item_l30device_select) {
            @Override
            protected void convert(ViewHolder vh, final DeviceBlue item, final int position) {
                TextView mTvName = vh.getView(R.id.tv_name);
                mTvName.setText(item.bluetoothDevice.getName());
                //当是当前选中 选中标识
                ImageView mIvMark = vh.getView(R.id.iv_mark);
                // Only the row whose position equals positionMark shows the mark. With -1 no row
                // matches, so every mark is hidden. GONE is set explicitly because recycled row
                // views may still carry a visible mark.
                mIvMark.setVisibility(position == positionMark ? View.VISIBLE : View.GONE);
            }

        };
        mLv.setAdapter(mCommonAdapter);
        // 下一步按钮
        next_btn = (Button) findViewById(R.id.next_btn);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    final View view, int position, long id) {
                // 标记点击位置，显示选中标志
                positionMark = position;
                mCommonAdapter.notifyDataSetChanged();
                // The new background tells the user the next button now acts. onStart puts the
                // gray background back.
                next_btn.setBackgroundResource(R.drawable.button_backdrop);
            }
        });
        next_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 没有选中，则不做处理
                if (positionMark < 0) {
                    return;
                } else {
                    String address = mScanBleDevices.get(positionMark).bluetoothDevice.getAddress();
                    // Both branches open the same screen; the "flag" extra is added only when a
                    // flag was received.
                    if (flag != null) {
                        startActivity(new Intent(SelectL30BPlusActivity.this, SettingsPhoneActivity4.class)
                                .putExtra("flag", flag).putExtra("macAddress", address));
                    } else {

                        startActivity(new Intent(SelectL30BPlusActivity.this, SettingsPhoneActivity4.class).putExtra("macAddress", address));
                    }
                }
            }
        });
        TextView mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvCancel.getBackground().setAlpha(85);
        mTvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        //返回
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindLeService();
        // Clearing the list together with resetting positionMark keeps the list and the selection
        // index consistent on each visit.
        mScanBleDevices.clear();
        mCommonAdapter.notifyDataSetChanged();
        next_btn.setBackgroundResource(R.color.gray);
        positionMark = -1;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the bindLeService call in onStart.
        unbindService();
    }


}
