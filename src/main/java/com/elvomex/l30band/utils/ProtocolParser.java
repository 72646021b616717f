package com.elvomex.l30band.utils;

/**
 * 协议数据的显示
 */
public class ProtocolParser {

	/**
	 * Same as {@link MathUtils#bytesToHexString(byte[])}.
	 */
	public static String bytes2HexString(byte[] data) {
		return MathUtils.bytesToHexString(data);
	}
}
