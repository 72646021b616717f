package com.elvomex.l30band.bluetooth;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

/**
 * BLE link to the band used by every screen: payloads go out as 6E 01 payload 8F and the band's
 * notifications come back as cn.l30b.appscomm.pedometer.service.* broadcasts.
 */
public class BLE40Service extends GattLinkService {
	private static final String PREFIX = "cn.l30b.appscomm.pedometer.service.";

	/** True once services are discovered and notifications are on; false after a disconnect or close. */
	public static boolean isConnected = false;
	/** Cleared by the screens before they connect; nothing sets it. */
	public static boolean NeedSynTime = false;

	public BLE40Service() {
		// Frames get the 6E 01 ... 8F wrapper, and no ACTION_DATA_SENDNOW is sent.
		super(PREFIX, true, false);
	}

	public class LocalBinder extends Binder {
		public BLE40Service getService() {
			return BLE40Service.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	public static IntentFilter makeGattUpdateIntentFilter() {
		// There is no DATA_SENDNOW: this link never broadcasts it.
		return makeFilter(PREFIX, CONNECTED, DISCONNECTED, SERVICES_DISCOVERED, DATA_AVAILABLE, TIMEOUT);
	}

	@Override
	protected void setConnected(boolean connected) {
		isConnected = connected;
	}

	/** Only writeSetInformation passes n (4); it is sent like the one-argument form. */
	public void sendDataToPedometer(byte[] data, int n) {
		// n is ignored.
		sendDataToPedometer(data);
	}
}
