/*
 * Drives one connection through a fixed sequence: connect opens GATT, a successful state change
 * starts service discovery, onDiscovered finds the band's characteristics and writes the CCCD, and
 * onNotificationsOn sets isConnected and broadcasts SERVICES_DISCOVERED. Any failure along the way
 * goes through real_close, which resets all state and broadcasts DISCONNECTED. Sending arms a
 * reply timer, queues the frame and lets writeNext and onWritten feed it out chunk by chunk. GATT
 * callbacks are reposted to the main looper and checked against mGatt, and every state-touching
 * method is synchronized on the service.
 */
package com.elvomex.l30band.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.elvomex.l30band.utils.Logger;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * GATT link to the band shared by BLE40Service (band commands) and BluetoothLeService (firmware
 * update). Each subclass fixes the broadcast action prefix, whether frames get the 6E 01 ... 8F
 * wrapper, and whether ACTION_DATA_SENDNOW follows every completed frame write.
 * Writes are queued and sent one at a time in chunks of at most 20 bytes; each notification from
 * the band becomes one ACTION_DATA_AVAILABLE carrying its bytes in EXTRA_DATA.
 */
public abstract class GattLinkService extends Service {
	/** The band's GATT service, its write characteristic and its notify characteristic. */
	public static final UUID SERVICE_UUID = UUID.fromString("2dd40001-dfdf-4e85-869e-75e1b37eaaec");
	public static final UUID WRITE_UUID = UUID.fromString("2dd40002-dfdf-4e85-869e-75e1b37eaaec");
	public static final UUID NOTIFY_UUID = UUID.fromString("2dd40003-dfdf-4e85-869e-75e1b37eaaec");
	/** Standard client characteristic configuration descriptor. */
	public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Action suffixes only; makeFilter and broadcast prepend the subclass prefix, so both services
	 * can run without hearing each other's broadcasts.
	 */
	protected static final String CONNECTED = "ACTION_GATT_CONNECTED";
	protected static final String DISCONNECTED = "ACTION_GATT_DISCONNECTED";
	protected static final String SERVICES_DISCOVERED = "ACTION_GATT_SERVICES_DISCOVERED";
	protected static final String DATA_AVAILABLE = "ACTION_DATA_AVAILABLE";
	protected static final String TIMEOUT = "ACTION_GATT_TIMEOUT";
	protected static final String DATA_SENDNOW = "ACTION_DATA_SENDNOW";

	/**
	 * Bytes per characteristic write; 20 is the payload left by the default ATT MTU of 23.
	 */
	private static final int CHUNK = 20;
	/**
	 * Armed on every send and cancelled by any notification from the band; if 3 s pass with no
	 * notification, TIMEOUT is broadcast.
	 */
	private static final long REPLY_TIMEOUT_MS = 3000;

	private final String TAG = getClass().getSimpleName();
	private final String prefix;
	private final boolean wrap;
	private final boolean sendNow;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Head is the frame being written; sentOfHead is the offset of its chunk in flight, and
	 * writing is true while a write awaits onCharacteristicWrite.
	 */
	private final LinkedList<byte[]> queue = new LinkedList<byte[]>();
	private int sentOfHead;
	private boolean writing;
	/**
	 * Identity of the live connection; callbacks from any other (closed) BluetoothGatt are ignored
	 * by comparing against it.
	 */
	private BluetoothGatt mGatt;
	private BluetoothGattCharacteristic mWriteChar;

	private final Runnable replyTimeout = new Runnable() {
		@Override
		public void run() {
			broadcast(TIMEOUT, null);
		}
	};

	protected GattLinkService(String prefix, boolean wrap, boolean sendNow) {
		this.prefix = prefix;
		this.wrap = wrap;
		this.sendNow = sendNow;
	}

	/** Sets the subclass's static isConnected. */
	protected abstract void setConnected(boolean connected);

	protected static IntentFilter makeFilter(String prefix, String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(prefix + action);
		}
		return filter;
	}

	@Override
	public synchronized void onDestroy() {
		closeGatt();
		setConnected(false);
		super.onDestroy();
	}

	/**
	 * Any earlier link is torn down first. False only when connectGatt returns null; the real
	 * outcome arrives later as a CONNECTED or DISCONNECTED broadcast.
	 */
	public synchronized boolean connect(String mac) {
		closeGatt();
		setConnected(false);
		BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		mGatt = adapter.getRemoteDevice(mac).connectGatt(this, false, callback);
		return mGatt != null;
	}

	/**
	 * Unlike closeGatt, tells the screens by broadcasting DISCONNECTED.
	 */
	public synchronized void real_close() {
		closeGatt();
		setConnected(false);
		broadcast(DISCONNECTED, null);
	}

	public synchronized void sendDataToPedometer(byte[] data) {
		byte[] frame;
		if (wrap) {
			// Example: payload {0x01, 0x02} becomes 6E 01 01 02 8F, length 2 + 3 = 5.
			frame = new byte[data.length + 3];
			frame[0] = 0x6E;
			frame[1] = 0x01;
			System.arraycopy(data, 0, frame, 2, data.length);
			frame[frame.length - 1] = (byte) 0x8F;
		} else {
			// Copied so the caller may reuse its array while the frame waits in the queue.
			frame = data.clone();
		}
		// The timer restarts even when the frame is then dropped for lack of a link, so the caller
		// still sees TIMEOUT.
		handler.removeCallbacks(replyTimeout);
		handler.postDelayed(replyTimeout, REPLY_TIMEOUT_MS);
		if (mWriteChar == null) {
			Logger.msg(TAG, "no link, frame dropped");
			return;
		}
		queue.add(frame);
		// While a write is outstanding, onWritten will reach this frame after the ones ahead of
		// it.
		if (!writing) {
			writeNext();
		}
	}

	/** Drops the current GATT without a broadcast; its late callbacks are ignored. */
	private void closeGatt() {
		handler.removeCallbacks(replyTimeout);
		queue.clear();
		sentOfHead = 0;
		writing = false;
		mWriteChar = null;
		BluetoothGatt gatt = mGatt;
		mGatt = null;
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
	}

	private void writeNext() {
		byte[] head = queue.peek();
		if (head == null) {
			writing = false;
			return;
		}
		// Example: a 45-byte frame goes out as bytes 0-20, 20-40 and 40-45 over three writes.
		mWriteChar.setValue(Arrays.copyOfRange(head, sentOfHead, Math.min(head.length, sentOfHead + CHUNK)));
		// A refused write clears the whole queue and leaves writing false, so the next send starts
		// afresh.
		writing = mGatt.writeCharacteristic(mWriteChar);
		if (!writing) {
			Logger.msg(TAG, "write refused, dropping " + queue.size() + " frame(s)");
			queue.clear();
			sentOfHead = 0;
		}
	}

	private void broadcast(String action, byte[] data) {
		Intent intent = new Intent(prefix + action);
		intent.setPackage(getPackageName());
		if (data != null) {
			intent.putExtra(prefix + "EXTRA_DATA", data);
		}
		sendBroadcast(intent);
	}

	private synchronized void onStateChange(BluetoothGatt gatt, int status, int newState) {
		if (gatt != mGatt) {
			return;
		}
		// Only a successful connect starts discovery; a disconnect or any error status closes the
		// link.
		if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
			broadcast(CONNECTED, null);
			gatt.discoverServices();
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
			real_close();
		}
	}

	private synchronized void onDiscovered(BluetoothGatt gatt, int status) {
		if (gatt != mGatt) {
			return;
		}
		// Each lookup yields null if the previous step failed, so a single check below covers a
		// failed discovery, a missing service or a missing characteristic.
		BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? gatt.getService(SERVICE_UUID) : null;
		BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
		mWriteChar = service == null ? null : service.getCharacteristic(WRITE_UUID);
		BluetoothGattDescriptor cccd = notify == null ? null : notify.getDescriptor(CCCD_UUID);
		if (mWriteChar == null || cccd == null || !gatt.setCharacteristicNotification(notify, true)) {
			Logger.msg(TAG, "band service not usable");
			real_close();
			return;
		}
		// The link counts as connected only when onDescriptorWrite confirms this write.
		cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		if (!gatt.writeDescriptor(cccd)) {
			real_close();
		}
	}

	private synchronized void onNotificationsOn(BluetoothGatt gatt, int status) {
		if (gatt != mGatt) {
			return;
		}
		if (status != BluetoothGatt.GATT_SUCCESS) {
			real_close();
			return;
		}
		// The only place isConnected becomes true.
		setConnected(true);
		broadcast(SERVICES_DISCOVERED, null);
	}

	private synchronized void onWritten(BluetoothGatt gatt) {
		byte[] head = queue.peek();
		if (gatt != mGatt || head == null) {
			return;
		}
		// Advances one chunk per completed write; for 45 bytes, after the third write sentOfHead
		// is 60 ≥ 45, so the frame is removed and the next one starts at offset 0.
		sentOfHead += CHUNK;
		if (sentOfHead >= head.length) {
			queue.poll();
			sentOfHead = 0;
			if (sendNow) {
				broadcast(DATA_SENDNOW, null);
			}
		}
		writeNext();
	}

	private synchronized void onReceived(BluetoothGatt gatt, byte[] value) {
		if (gatt != mGatt || value == null) {
			return;
		}
		// Any notification counts as the reply, whatever its content.
		handler.removeCallbacks(replyTimeout);
		broadcast(DATA_AVAILABLE, value);
	}

	/** GATT callbacks arrive on a binder thread; all handling is moved to the main looper. */
	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onStateChange(gatt, status, newState);
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onDiscovered(gatt, status);
				}
			});
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onNotificationsOn(gatt, status);
				}
			});
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onWritten(gatt);
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Callback form for older platforms, which reads the value from the characteristic.
			changed(gatt, characteristic.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			// Callback form used on API 33 and later, which hands over the value directly.
			changed(gatt, value);
		}

		private void changed(final BluetoothGatt gatt, byte[] value) {
			// Copied before posting because the characteristic's value can change before the main
			// thread runs.
			final byte[] copy = value == null ? null : value.clone();
			handler.post(new Runnable() {
				@Override
				public void run() {
					onReceived(gatt, copy);
				}
			});
		}
	};
}
