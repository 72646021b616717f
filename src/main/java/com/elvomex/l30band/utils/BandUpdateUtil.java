/*
 * Holds fields for a packet-by-packet firmware transfer: 16-byte packets, packet index and count,
 * file bytes, per-packet and running check codes, and a send-type code. It also provides a static
 * converter from an int to four big-endian bytes.
 */
package com.elvomex.l30band.utils;

import android.content.Context;

import com.elvomex.l30band.view.utils.LoadingProgressDialog;

public class BandUpdateUtil {
private static final String TAG = BandUpdateUtil.class.getSimpleName();
private Context mContext;
private final int packSize = 16;// 写入固件包的大小
private int currentPackIndex;// 当前包
private int totalPackCount;// 总包数
private byte[] fileBytes;
public LoadingProgressDialog loadingProgressDialog;
private int SEND_TYPE = -1;
private int GET_DEVICE_ID = 1;
private int SET_FILEUPDATE = 2;
private int SET_FILEUPDATE_START = 3;
private int SET_FILEUPDATE_END = 4;
private int currentCheckCode;
private int lastCheckCode;// 上一包的校验码，包校验
private int currentTotalCheckCode;// 当前的总校验码，文件校验码

/**
 * The most significant byte comes first, so 258 (0x00000102) gives {0, 0, 1, 2} and -1 gives four
 * 0xFF bytes.
 */
public static byte[] intToByteArray(int value) {
	byte[] byteArray = new byte[4];
	byteArray[0] = (byte) ((value >> 24) & 0xFF);
	byteArray[1] = (byte) ((value >> 16) & 0xFF);
	byteArray[2] = (byte) ((value >> 8) & 0xFF);
	byteArray[3] = (byte) (value & 0xFF);
	return byteArray;
}
}
