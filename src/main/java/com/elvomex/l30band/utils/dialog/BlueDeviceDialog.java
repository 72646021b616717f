/*
 * Shows a dialog listing Bluetooth devices supplied by the caller, with a cancel button and a
 * placeholder text when the list is empty. The first call to showScanBleDeviceDialog inflates the
 * layout, sizes the window and wires the list view to the inner adapter and the given click
 * listener. Later calls only swap the adapter's list, toggle which view is visible and show the
 * dialog again. dismiss and isShow check for null, so they can be called before any dialog exists.
 */
package com.elvomex.l30band.utils.dialog;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvomex.l30band.R;
import com.elvomex.l30band.utils.DimensionUtil;
import com.elvomex.l30band.utils.MyDialog;

import java.util.ArrayList;

/**
 * 查询手机上面是否有蓝牙设备，有则列出：BlueDeviceDialog
 */
public class BlueDeviceDialog {
    private Activity mActivity;
    private MyBaseAdapter mDeviceSelectAdapter;
    private TextView mTvNothing;
    private ListView mListView;
    private MyDialog myDialog;

    /**
     * dialog在首次调用showScanBleDeviceDialog()时才创建
     */
    public BlueDeviceDialog(Activity mActivity) {
        this.mActivity = mActivity;
        this.mDeviceSelectAdapter = new MyBaseAdapter();
    }

    /**
     * 显示扫描到的设备列表，列表为空时显示无设备提示
     */
    public void showScanBleDeviceDialog(ArrayList<BluetoothDevice> mScanBleDevices, AdapterView.OnItemClickListener itemClickListener) {
        // Builds the dialog once per instance; an itemClickListener passed on a later call is not
        // applied, because the listener is only set here.
        if (myDialog == null) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_bledevice_select, null);
            myDialog = new MyDialog(mActivity, view, R.style.customDialog);
            // Touches outside the dialog never close it; only the cancel button in the layout
            // dismisses it from the view.
            myDialog.setCanceledOnTouchOutside(false);
            Window parameDialog = myDialog.getWindow();
            WindowManager.LayoutParams lp = parameDialog.getAttributes();
            lp.width = DimensionUtil.getWidth(mActivity) - DimensionUtil.dip2px(mActivity, 120);
            parameDialog.setAttributes(lp);
            view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });

            mListView = (ListView) view.findViewById(R.id.lv_ble_devices);
            mTvNothing = (TextView) view.findViewById(R.id.tv_nothing);
            mListView.setAdapter(mDeviceSelectAdapter);
            mListView.setOnItemClickListener(itemClickListener);
        }
        // The adapter is updated before visibility is toggled; mScanBleDevices must not be null,
        // since size() is called on it next.
        mDeviceSelectAdapter.setNotifyChange(mScanBleDevices);
        // An empty list hides the ListView and shows the no-device text instead, so the dialog
        // still opens with something to read.
        if (mScanBleDevices.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mTvNothing.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            mTvNothing.setVisibility(View.VISIBLE);
        }
        myDialog.show();
    }

    public void dismiss() {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }

    public boolean isShow() {
        // True only when the dialog has been built and is currently showing, so it returns false
        // before the first show.
        return !(myDialog == null || !myDialog.isShowing());
    }

    /* 搜索到的设备的查询列表 */
    public class MyBaseAdapter extends BaseAdapter {
        private ArrayList<BluetoothDevice> mScanBleDevices;
        public MyBaseAdapter() {
            mScanBleDevices = new ArrayList<BluetoothDevice>();
        }
        /** 改变显示list的数据源，同时主动更新显示  */
        public void setNotifyChange(ArrayList<BluetoothDevice> scanBleDevices) {
            // Keeps a reference to the caller's list rather than a copy, so row positions in
            // getView and in the item click listener both index that same list.
            this.mScanBleDevices = scanBleDevices;
            notifyDataSetChanged();
        }

        public int getCount() {
            return mScanBleDevices.size();
        }

        public Object getItem(int position) {
            return mScanBleDevices.get(position);
        }

        public long getItemId(int position) {
            // The row position doubles as its id, so ids shift whenever the list changes.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when the ListView passes one and only inflates a new row
            // when none is given.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.lv_item_bledevice, null);
            }
            BluetoothDevice device = mScanBleDevices.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(device.getName());
            ((TextView) convertView.findViewById(R.id.tv_mac)).setText(device.getAddress());
            return convertView;
        }
    }
}
