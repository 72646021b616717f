/*
 * Shared constants: Bluetooth device names, the firmware file name, shared-preference key names
 * grouped in SP_KEY, a debug flag, and a list of device models paired with integer values.
 */
package com.elvomex.l30band.utils;

public class Constants {
public static final String BLUETOOTCH_BAND_UPDATE_NAME = "ZeWatch3 BLE";

public static final String ISL30B = "isl30b";
public static final String FIRMWARE_DOWNLOAD = "L30Bplus_Update_App.bin";

public static final String ZEWATCHNAME_LOW = "ZeWatch2";
public static final String ZEWATCHNAME_UPPER = "ZEWATCH2";
public static final String DEVICEBLUETOOCH_NAME = "ZeWatch3 BLE";

public static final class SP_KEY {
	public static final String IS_SELECT_DEVICE = "is_select_device";
	public static final String KeyBindMacAddress = "keybindmacaddress";
	public static final String KeyLastLoginPwd = "KeyLastLoginPwd";
	public static final String KeyLastLoginUsername = "KeyLastLoginUsername";
	public static final String KeyLastSynTimeBPlus = "KeyLastSynTimeBPlus";
	public static final String KeyLastSynTimeB = "KeyLastSynTimeB";
	public static final String KeyServerInfo = "keyServerInfo";
	public static final String KeyUserHeader = "keyUserHeader";
	public static final String KeyLocalVersion30BPlus = "KeyLocalVersion30BPlus";
	public static final String KeyLocalVersion30B = "KeyLocalVersion30B";
}

public static final boolean isDebug = false;
/** OTA升级有问题的机型 **/
public static final String[] OTA_UPDATE_PROBLEM_TYPE = new String[] {"SHW-M440S"};
/**
 * This array runs parallel to OTA_UPDATE_PROBLEM_TYPE: the value at each index belongs to the
 * model at the same index, so the two arrays must grow together.
 */
public static final int[] OTA_UPDATE_PROBLEM_TYPE_TIME = new int[] {32};
}
