package com.elvomex.l30band.bluetooth;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import java.util.Calendar;

/**
 * BLE link to the band used by every screen: payloads go out as 6E 01 payload 8F and the band's
 * notifications come back as cn.l30b.appscomm.pedometer.service.* broadcasts.
 */
public class BLE40Service extends GattLinkService {
	private static final String PREFIX = "cn.l30b.appscomm.pedometer.service.";

	/** True once services are discovered and notifications are on; false after a disconnect or close. */
	public static boolean isConnected = false;
	/** When set, the time-sync frame goes out as soon as the link is ready (one shot). */
	public static boolean NeedSynTime = false;

	public BLE40Service() {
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
		return makeFilter(PREFIX, CONNECTED, DISCONNECTED, SERVICES_DISCOVERED, DATA_AVAILABLE, TIMEOUT);
	}

	@Override
	protected void setConnected(boolean connected) {
		isConnected = connected;
	}

	@Override
	protected void onLinkReady() {
		if (NeedSynTime) {
			NeedSynTime = false;
			Calendar c = Calendar.getInstance();
			WriteData.writeSetTime(String.valueOf(c.get(Calendar.YEAR)), String.valueOf(c.get(Calendar.MONTH) + 1),
					String.valueOf(c.get(Calendar.DAY_OF_MONTH)), String.valueOf(c.get(Calendar.HOUR_OF_DAY)),
					String.valueOf(c.get(Calendar.MINUTE)), String.valueOf(c.get(Calendar.SECOND)), this);
		}
	}

	/** Only writeSetInformation passes n (4); it is sent like the one-argument form. */
	public void sendDataToPedometer(byte[] data, int n) {
		sendDataToPedometer(data);
	}
}
