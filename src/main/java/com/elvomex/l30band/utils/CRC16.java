/*
 * Computes a 16-bit CRC bit by bit over a String or a byte array, using polynomial 0x1021, start
 * value 0xFFFF, most significant bit first and no final XOR. getCRCString returns the same value
 * packed into two chars.
 */
package com.elvomex.l30band.utils;

public class CRC16 {
/**
 * 逐位计算CRC16
 *
 * @param buf
 *            需要校验的字符串
 * @return 校验后的值
 */
public static int getCRC(String buf) {
	int crc = 0xffff;
	int polynomial = 0x1021;
	for (int j = 0; j < buf.length(); j++) {
		// Only the low eight bits of each char are fed in; any higher bits are ignored.
		char b = (char) buf.charAt(j);
		for (int i = 0; i < 8; i++) {
			boolean bit = ((b >> (7 - i) & 1) == 1);
			boolean c15 = ((crc >> 15 & 1) == 1);
			crc <<= 1;
			if (c15 ^ bit)
				crc ^= polynomial;
		}
	}
	crc &= 0xffff;
	return crc;
}

/**
 * 逐位计算CRC16
 *
 * @param buf
 *            需要校验的字符串
 * @return 校验后的值
 */
public static String getCRCString(String buf) {
	int crc = 0xffff;
	int polynomial = 0x1021;
	for (int j = 0; j < buf.length(); j++) {
		char b = (char) buf.charAt(j);
		for (int i = 0; i < 8; i++) {
			boolean bit = ((b >> (7 - i) & 1) == 1);
			boolean c15 = ((crc >> 15 & 1) == 1);
			crc <<= 1;
			if (c15 ^ bit)
				crc ^= polynomial;
		}
	}
	crc &= 0xffff;
	String res = "";
	// The high byte comes first, so 0x1234 gives the chars 0x12 and then 0x34.
	res += (char) (crc / 256) + "" + (char) (crc % 256);
	return res;
}

public static int getCRC(byte[] buffers) {
	// Holding crc in a char drops the bits above 16 after each shift.
	char crc = 0xffff;
	char polynomial = 0x1021;
	for (int j = 0; j < buffers.length; j++) {
		for (int i = 0; i < 8; i++) {
			boolean bit = ((buffers[j] >> (7 - i) & 1) == 1);
			boolean c15 = ((crc >> 15 & 1) == 1);
			crc <<= 1;
			if (c15 ^ bit)
				crc ^= polynomial;
		}
	}
	crc &= 0xffff;
	return (char) crc;
}

public static void main(String[] args) {
	String test = "hello";
	System.out.println(CRC16.getCRC(test));
	System.out.println(CRC16.getCRCString(test));
}
}
