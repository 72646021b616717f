/*
 * Manages one Bluetooth serial (RFCOMM) link to a paired device and reports its events and
 * incoming bytes to the rest of the app as context broadcasts. A caller first picks a bonded
 * device with getBlueDevice, which stores it in the device field. startConnect then runs a
 * clientThread that opens the static socket and, once connected, starts a readThread that
 * broadcasts each chunk it receives. sendMessageHandle and writeData write framed payloads to the
 * same socket. The static socket and isConnect flag are shared by these threads and by the
 * singleton from getInstance.
 */
package com.elvomex.l30band.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvomex.l30band.utils.MathUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class BluetoothUtils {
	/**
	 * Broadcast action names. STARTCONNECT, CONNECT, DATA and both WRITE actions carry an
	 * "address" extra. DATA also carries a "data" byte array, ERROW carries "errow" = "-1" and
	 * WRITE_ERROW carries "errow" = "-2"; DISCONECT carries no extras.
	 */
	public static String BLUETOOTH_CONNECT = "com.elvomex.L30Band.bluetooth.connect";
	public static String BLUETOOTH_STARTCONNECT  = "com.elvomex.L30Band.bluetooth.startconnect";
	public static String BLUETOOTH_DISCONECT = "com.elvomex.L30Band.bluetooth.disconnect";
	public static String BLUETOOTH_DATA = "com.elvomex.L30Band.bluetooth.getdata";
	public static String BLUETOOTH_ERROW = "com.elvomex.L30Band.bluetooth.errow";
	
	public static String BLUETOOTH_WRITE_OK = "com.elvomex.L30Band.bluetooth.write.ok";
	public static String BLUETOOTH_WRITE_ERROW = "com.elvomex.L30Band.bluetooth.write.errow";
	private static final String TAG = "BluetoothUtils";
	/**
	 * Static, so it is shared by every instance and thread. null means no link is open or being
	 * opened; clientThread only connects while it is null.
	 */
	private static BluetoothSocket socket = null;
	private Context mContext;
	/**
	 * Becomes true only after socket.connect() succeeds; every failure path in this class sets it
	 * back to false.
	 */
	public static boolean isConnect = false;

	public static BluetoothUtils bluetoothUtils;
	
    public static BluetoothAdapter mBluetoothAdapter;
    
    public BluetoothUtils(Context context) {
        this.mContext = context;
         mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

  /**
   * The Context from the first call is kept; contexts passed in later calls are ignored. The
   * adapter is re-read on every call.
   */
  public static BluetoothUtils getInstance(Context context){
	  if(bluetoothUtils==null){
		  bluetoothUtils = new BluetoothUtils(context);
	  }
	   mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	   return bluetoothUtils;
  }
    
	public static BluetoothAdapter getBluetoothAdapter(){
		if (mBluetoothAdapter==null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    		Log.d(TAG, "getBluetoothAdapter ==null,new adapter"+mBluetoothAdapter);
		}else {
    		Log.d(TAG, "BluetoothAdapter "+mBluetoothAdapter);
		}
    	return mBluetoothAdapter;
	}

	private clientThread clientConnectThread = null;
	private BluetoothDevice device = null;
	/**
	 * getBlueDevice must have chosen a device first. Otherwise clientThread fails on the null
	 * device and sends BLUETOOTH_DISCONECT.
	 */
	public void startConnect() {
		// Ignore repeated connect requests within 5 seconds
		if (Math.abs(System.currentTimeMillis() - lastStartConnect) >= 5000) {
			// The timestamp moves only when a call is accepted. Calls at 0, 3000 and 6000 ms: 3000
			// is dropped (3000 < 5000), 6000 runs (6000 - 0 >= 5000).
			lastStartConnect = System.currentTimeMillis();
			
			// A leftover socket is closed and nulled here because the new clientThread skips
			// connecting while socket is non-null.
			if (socket != null) {
				android.util.Log.i("MyPushMsgService","上次socket没有关闭，先关闭...");
				try {
					socket.close();
				} catch (Exception e) {
				}
				socket = null;
				try {
					if (mreadThread != null) {
						mreadThread.needExit = true;
						mreadThread.interrupt();
						mreadThread = null;
					}
				} catch (Exception e) {
					Log.d(TAG, "teminate thread error...");
				}
			}
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
			
			clientConnectThread = new clientThread();
			clientConnectThread.start();
			isOpen = true;
			try {
				// With the earlier sleep, the caller is blocked for about 200 ms; the connection
				// itself finishes later on clientThread.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns at once; the teardown runs on its own thread. interrupt() does not unblock a stream
	 * read, so closing the socket is the step that ends a blocked readThread.
	 */
	public void shutdownClient() {
		new Thread() {
			public void run() {

				try {
					if (clientConnectThread != null) {
						clientConnectThread.needExit = true;
						clientConnectThread.interrupt();
						clientConnectThread = null;
					}
					if (mreadThread != null) {
						mreadThread.needExit = true;
						mreadThread.interrupt();
						mreadThread = null;
					}
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						isConnect = false;
						socket = null;
						}
				} catch (Exception e) {
				}
			};
		}.start();

	}

	private class clientThread extends Thread {
		public boolean needExit = false;

		public void run() {
			try {
				if (socket == null) {
					Log.d(TAG, " connect ....       bluetooth.socket==null");
					android.util.Log.i("MyPushMsgService"," connect ....       bluetooth.socket==null");
					// This UUID is the standard Serial Port Profile id. The insecure variant does
					// not require an authenticated link.
					socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
					if (mBluetoothAdapter==null) {
						mBluetoothAdapter = getBluetoothAdapter();
					}
					// Discovery is cancelled before connecting because an ongoing scan slows or
					// disrupts the connection attempt.
					mBluetoothAdapter.cancelDiscovery();
					Intent startconnect = new Intent(BLUETOOTH_STARTCONNECT);
					startconnect.putExtra("address", device.getAddress());
					mContext.sendBroadcast(startconnect);
					if (socket == null) {
					Log.d(TAG, "connect socket is null");
					android.util.Log.d("MyPushMsgService", "connect socket is null");
					}
					// Blocks until connected or throws; a throw goes to the catch below, which
					// resets state and broadcasts BLUETOOTH_DISCONECT.
					socket.connect();
					isConnect = true;
					// The reader starts only after connect() succeeds, because it takes its input
					// stream from the connected socket.
					mreadThread = new readThread();
					mreadThread.start();
					Intent connectintent = new Intent(BLUETOOTH_CONNECT);
					connectintent.putExtra("address", device.getAddress());
					mContext.sendBroadcast(connectintent);
				} else {
					isConnect = false;
					Log.d(TAG, " connect ....       bluetooth.socket is not null");
					android.util.Log.i("MyPushMsgService"," connect ....       bluetooth.socket!=null");
				}
			} catch (Exception e) {
				Log.e("connect", "", e);
				Log.d(TAG, "connect error" + e.toString());
				android.util.Log.d("MyPushMsgService", "连接异常:connect error" + e.toString());
				// socket can still be null here if socket creation failed; the
				// NullPointerException is caught for that case.
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (NullPointerException e2) {
					e2.printStackTrace();
				}
				socket = null;
				isConnect = false;
				Intent disconnect = new Intent(BLUETOOTH_DISCONECT);
				mContext.sendBroadcast(disconnect);
			}
		};
	}
	
	private readThread mreadThread = null;
	private class readThread extends Thread {
		protected boolean needExit;

		public void run() {
			Log.i(TAG, "----------------开始接收数据-------------------");
			// Each read copies only the bytes it returned. If read returns 7, a 7-byte array is
			// broadcast, not the whole 1024-byte buffer.
			byte[] buffer = new byte[1024];
			int bytes;
			InputStream mmInStream = null;
			try {
				mmInStream = socket.getInputStream();
			} catch (IOException e1) {
				isConnect = false;
				Log.d(TAG, " readthread ....      get inStreamsocket is  null");
				e1.printStackTrace();
				return;
			}
			while (true) {
				try {
					// The flag is checked only between reads, so a thread blocked in read() does
					// not see it until data arrives or the stream fails.
					if (needExit) {
						return;
					}
					if ((bytes = mmInStream.read(buffer)) > 0) {
						byte[] buf_data = new byte[bytes];
						for (int i = 0; i < bytes; i++) {
							buf_data[i] = buffer[i];
						}
						Log.d(TAG, "接收的数据==" + MathUtils.bytesToHexString(buf_data));
						Intent intent = new Intent(BLUETOOTH_DATA);
						intent.putExtra("data", buf_data);
						intent.putExtra("address", device.getAddress());
						mContext.sendBroadcast(intent);
						Log.e("", "--------------接收到数据-------------------");
					}
					try {
						// An interrupt that lands during this sleep is caught and the loop carries
						// on, so needExit, not interrupt(), is what stops the loop.
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					// A read failure broadcasts ERROW "-1", closes the stream and ends the thread.
					// The static socket is left non-null, so the next startConnect closes it
					// first.
					try {
						Intent errow = new Intent(BLUETOOTH_ERROW);
						isConnect = false;
						errow.putExtra("errow", -1+"");
						mContext.sendBroadcast(errow);
						mmInStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					return;
				}
			}
		}
	}

	

	/**
	 * Starting at 0 lets the first startConnect pass the 5-second check.
	 */
	private long lastStartConnect = 0;

	private String macAddr = "";

	private boolean isOpen = false;


	// Sends comma-separated hex bytes framed as 0x6E 0x01 ... 0x8F
	public void sendMessageHandle(String msg) {
		OutputStream os;
		try {
			// With no socket open there is nothing to write to, so this returns like writeData.
			if (socket == null) {
				isConnect = false;
				Log.d(TAG, "send msg handle   socket is null..");
				return;
			}
			os = socket.getOutputStream();
			// Each comma-separated token is parsed as hex. For example, "A,ff" becomes 6E 01 0A FF
			// 8F. A token such as "1FF" keeps only its low byte, 0xFF. An empty or non-hex token
			// throws NumberFormatException, which this method does not catch.
			String[] split = msg.split(",");
			byte[] data2 = new byte[split.length+3];
			data2[0] = 110;
			data2[1] = 1;
			for (int i = 0; i < split.length; i++) {
				data2[i+2] = (byte) Integer.parseInt(split[i], 16);
			}
			// (byte)-113 is 0x8F, the closing byte of the frame.
			data2[data2.length-1] = (byte)-113;
			System.out.println("发出的数据=="+MathUtils.bytesToHexString(data2));
			os.write(data2);
			
            Intent intent2 = new Intent(BLUETOOTH_WRITE_OK);
            intent2.putExtra("address", device.getAddress());
            mContext.sendBroadcast(intent2);
		} catch (IOException e) {
			e.printStackTrace();
			Intent intent2 = new Intent(BLUETOOTH_WRITE_ERROW);
			if (device==null) {
				Log.d(TAG, "send msg handle   device is null..");
			}
			intent2.putExtra("address", device.getAddress());
			intent2.putExtra("errow", -2+"");
			isConnect =false;
			mContext.sendBroadcast(intent2);
		}
	}
/**
 * Writes raw bytes in the same 0x6E 0x01 ... 0x8F frame as sendMessageHandle. For example, {0x10,
 * 0x20} becomes 6E 01 10 20 8F. With no socket it only clears isConnect and sends no broadcast.
 */
public void writeData(byte[] da1){
	
	if (socket!=null) {
		OutputStream os;
		try {
			Log.d("bluetoothdata", "send data socket not null");
			android.util.Log.d("MyPushMsgService", "开始发数据：");
			os = socket.getOutputStream();
			byte[] data2 = new byte[da1.length+3];
			data2[0] = 110;
			data2[1] = 1;
			for (int i = 0; i < da1.length; i++) {
				data2[i+2] = da1[i];
			}
			data2[data2.length-1] = (byte)-113;
			System.out.println("发出的数据=="+MathUtils.bytesToHexString(data2));
			os.write(data2);
			Log.d(TAG, "发出的数据2=="+MathUtils.bytesToHexString(data2));
			Log.d(TAG, "device addr+ socket"+device.getAddress()+socket);
			android.util.Log.i("MyPushMsgService", "已经发出的数据=="+MathUtils.bytesToHexString(data2));
			android.util.Log.d("MyPushMsgService", "device addr+ socket"+device.getAddress()+socket);
            Intent intent2 = new Intent(BLUETOOTH_WRITE_OK);
            intent2.putExtra("address", device.getAddress());
            mContext.sendBroadcast(intent2);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "send data error ");
			isConnect = false;
			Intent intent2 = new Intent(BLUETOOTH_WRITE_ERROW);
			if (device==null) {
				Log.d(TAG, "write data   device is null..");
			}
			intent2.putExtra("address", device.getAddress());
			intent2.putExtra("errow", -2+"");
			mContext.sendBroadcast(intent2);
		}
	}else {
		isConnect = false;
		Log.d(TAG,  "send data error socket ==null");
	}
	
}

	/**
	 * Matches the exact address string (case-sensitive) against bonded devices. On a match it
	 * stores the adapter's remote device for later connects and returns the bonded entry.
	 * Otherwise it returns null and leaves the stored device unchanged. An address longer than 10
	 * characters is kept in macAddr even when no match is found.
	 */
	public BluetoothDevice getBlueDevice(String adderss) {
		if (adderss != null && adderss.length() > 10) {
			macAddr = adderss;
		}
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				if (device.getAddress().equals(adderss)) {
					this.device = mBluetoothAdapter.getRemoteDevice(adderss);
					return device;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the address of the first bonded device whose name equals the given name, or null. If
	 * several devices share the name, which one wins depends on the set's iteration order.
	 */
	public String getDeviceAddress(String name) {
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				if (device.getName()!=null&&device.getName().equals(name)) {
					return device.getAddress();
				}
			}
		}
		return null;
	}

}
