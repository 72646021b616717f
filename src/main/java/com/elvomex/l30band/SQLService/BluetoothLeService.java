package com.elvomex.l30band.SQLService;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.elvomex.l30band.bluetooth.GattLinkService;

/**
 * BLE link used only by the firmware update: bytes go out raw (OTA frames carry their own
 * framing), cn.l30b2.appscomm.pedometer.service.* broadcasts, and ACTION_DATA_SENDNOW after each
 * completed write to pace the packets.
 */
public class BluetoothLeService extends GattLinkService {
	private static final String PREFIX = "cn.l30b2.appscomm.pedometer.service.";

	public static boolean isConnected = false;

	public BluetoothLeService() {
		// Frames are not wrapped, and ACTION_DATA_SENDNOW follows every completed frame. The
		// update sends its next packet on that broadcast.
		super(PREFIX, false, true);
	}

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	public static IntentFilter makeGattUpdateIntentFilter() {
		// DATA_SENDNOW is in the filter only here, because only this link sends it.
		return makeFilter(PREFIX, CONNECTED, DISCONNECTED, SERVICES_DISCOVERED, DATA_AVAILABLE, TIMEOUT, DATA_SENDNOW);
	}

	@Override
	protected void setConnected(boolean connected) {
		isConnected = connected;
	}
}
