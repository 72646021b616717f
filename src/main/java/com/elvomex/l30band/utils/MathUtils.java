/*
 * Static helpers with no shared state: hex, byte and UTF-16 conversions for byte payloads; metric
 * and imperial conversions; decimal formatting; and digest hashing. string2Unicode2Byte chains
 * string2Unicode, then getName, then parses each hex pair into a byte. The conversions either
 * round by adding 0.5 before an int cast or truncate.
 */
package com.elvomex.l30band.utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 数据的转换、单位的换算都在此处处理
 */
public class MathUtils {
/**
 * Left-pads each space-separated token to four characters, then adds its last two characters
 * followed by its first two, so "4100 7D" yields ["00", "41", "7D", "00"].
 */
public static ArrayList<String> getName(String s) {
	ArrayList<String> list = new ArrayList<String>();
	String[] str = s.split(" ");
	for (int i = 0; i < str.length; i++) {
		while (str[i].length() < 4) {
			str[i] = "0" + str[i];
		}
		String h = str[i].substring(0, 2);
		String e = str[i].substring(2);
		list.add(e);
		list.add(h);
	}
	return list;
}

/**
 * 字符串转成unicode 16进制字符
 */
public static String string2Unicode(String string) {

	StringBuffer unicode;
	try {
		unicode = new StringBuffer("");
		// The "unicode" charset writes a two-byte byte-order mark followed by big-endian UTF-16,
		// so the loop starts at index 2. Each unit is emitted low byte first, so "A" (00 41)
		// becomes "4100 ".
		byte[] bytes = string.getBytes("unicode");
		for (int i = 2; i < bytes.length - 1; i += 2) {
			String str = Integer.toHexString(bytes[i + 1] & 0xff);
			String str1 = Integer.toHexString(bytes[i] & 0xff);
			System.out.println(str);
			System.out.println(str1);
			if (str.length() < 2) {
				str = "0" + str;
			}
			if (str1.length() < 2) {
				str1 = "0" + str1;
			}
			unicode.append(str);
			unicode.append(str1);
			unicode.append(" ");
		}
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
		return "";
	}
	return unicode.toString().toUpperCase();
}

/**
 * string to unicode to byte[]
 */
public static byte[] string2Unicode2Byte(String string) {

	// getName swaps each unit back, so the result is big-endian without the mark: "A" gives {0x00,
	// 0x41}.
	ArrayList<String> list = getName(string2Unicode(string));
	byte[] data = new byte[list.size()];

	for (int i = 0; i < data.length; i++) {
		data[i] = (byte) Integer.parseInt(list.get(i), 16);
	}
	Logger.msg("" + bytesToHexString(data));
	return data;
}

// 转成字符串表示形式
public static String bytesToHexString(byte[] src) {
	StringBuilder stringBuilder = new StringBuilder("");
	if (src == null || src.length <= 0) {
		return null;
	}
	for (int i = 0; i < src.length; i++) {
		int v = src[i] & 0xFF;
		String hv = Integer.toHexString(v);
		if (hv.length() < 2) {
			stringBuilder.append(0);
		}
		stringBuilder.append(hv + " ");
	}
	return stringBuilder.toString();
}

/**
 * 16进制-》》10进制
 */
public static int[] HexsToInts(String[] hexs) {
	int[] in = new int[hexs.length];
	for (int i = 0; i < hexs.length; i++) {
		String str = hexs[i];
		String[] myStr = new String[]{"a", "b", "c", "d", "e", "f"};
		int result = 0;
		int n = 1;
		for (int k = str.length() - 1; k >= 0; k--) {
			String param = str.substring(k, k + 1);
			for (int j = 0; j < myStr.length; j++) {
				if (param.equalsIgnoreCase(myStr[j])) {
					param = "1" + j;
				}
			}
			result += Integer.parseInt(param) * n;
			n = n * 16;
		}
		in[i] = result;
	}
	return in;
}

/**
 * 16进制-》》10进制
 */
public static int HexToInt(String hex) {
	String str = hex;
	String[] myStr = new String[]{"a", "b", "c", "d", "e", "f"};
	int result = 0;
	int n = 1;
	// The letters a to f become "10" to "15" and are parsed as decimal, then weighted by powers of
	// 16 from the right: "1F" is 15 + 1 x 16 = 31. Any other non-digit throws
	// NumberFormatException.
	for (int i = str.length() - 1; i >= 0; i--) {
		String param = str.substring(i, i + 1);
		for (int j = 0; j < myStr.length; j++) {
			if (param.equalsIgnoreCase(myStr[j])) {
				param = "1" + j;
			}
		}
		result += Integer.parseInt(param) * n;
		n = n * 16;
	}
	return result;
}

/**
 * 取第五项起到倒数第二项的值
 */
public static String[] StringTohex(String str) {
	String[] ss = str.split(" ");
	// Keeps tokens 4 through length - 2, so "a b c d e f g" gives ["e", "f"]. Exactly five tokens
	// give an empty array, and fewer throw NegativeArraySizeException.
	String[] result = new String[ss.length - 5];
	for (int i = 0; i < result.length; i++) {
		result[i] = ss[i + 4];
	}
	return result;
}

public static byte[] intToByte(int[] i) {
	byte[] b = new byte[i.length];
	for (int j = 0; j < b.length; j++) {
		// Keeps the low eight bits of each int, so 255 becomes -1 and 256 becomes 0.
		b[j] = (byte) i[j];
	}
	return b;
}

/**
 * hex string to byte[]
 *
 * @param hexString the hex string
 * @return byte[]
 */
public static byte[] hexStringToBytes(String hexString) {
	if (hexString == null || hexString.equals("")) {
		return null;
	}
	hexString = hexString.toUpperCase();
	// The input must be unbroken hex pairs, so the spaces written by bytesToHexString must be
	// removed first. An odd final digit is dropped, and "0aff" gives {0x0A, (byte) 0xFF}.
	int length = hexString.length() / 2;
	char[] hexChars = hexString.toCharArray();
	byte[] d = new byte[length];
	for (int i = 0; i < length; i++) {
		int pos = i * 2;
		d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
	}
	return d;
}

/**
 * Convert char to byte
 *
 * @param c char
 * @return byte
 */
private static byte charToByte(char c) {
	return (byte) "0123456789ABCDEF".indexOf(c);
}

public static int byteToInt(byte[] buf) {
	int i = 0;
	try {
		ByteArrayInputStream bintput = new ByteArrayInputStream(buf);
		DataInputStream dintput = new DataInputStream(bintput);
		// Reads the first four bytes as a big-endian signed int. Extra bytes are ignored, and with
		// fewer than four the EOFException is caught and 0 is returned.
		i = dintput.readInt();
	} catch (IOException e) {
		e.printStackTrace();
	}

	return i;

}

public static long byte4ToInt(byte[] data) {
	int b1 = data[0];
	int b2 = data[1];
	int b3 = data[2];
	int b4 = data[3];
	long i1 = b1 & 0xff;
	long i2 = b2 & 0xff;
	long i3 = b3 & 0xff;
	long i4 = b4 & 0xff;
	// Builds the unsigned big-endian value in a long, so four 0xFF bytes give 4294967295 rather
	// than -1.
	long i5 = (i1 << 24) + (i2 << 16) + (i3 << 8) + i4;
	return i5;
}

public static int byte2ToInt(byte[] data) {
	int b1 = data[0];
	int b2 = data[1];
	int i1 = b1 & 0xff;
	int i2 = b2 & 0xff;
	int i4 = (i1 << 8) + i2;
	return i4;
}

public static String replaceIndex(int index, String res, String str) {
	// Replaces the single character at index with str, which can be any length, so (1, "abc",
	// "XY") gives "aXYc".
	return res.substring(0, index) + str + res.substring(index + 1);
}

/**
 * cm to in
 */
public static int cmToIn(int cm) {
	double ft = cm * 0.0328084;
	// Whole feet times 12, plus the fraction of a foot rounded to inches: 170 cm is 5.5774 ft,
	// giving 60 + 7 = 67. Below 31 cm the whole-feet part is 0, the modulo gives NaN and casts to
	// 0, so the result is 0.
	int result = (int) ft * 12
			+ (int) (ft % (int) ft * 12 + 0.5);
	// Inputs of 88 to 90 cm compute 24 + 11 = 35 and are raised to 36.
	if (result == 35) {
		result = 36;
	}
	return result;
}

/**
 * cm to ft
 */
public static int[] cmToFt(int cm) {
	int[] FT;

	// Without this case, 90 cm would compute {2, 11}. 91 cm rounds to 12 inches and carries over
	// to {3, 0}.
	if (cm == 90) {
		FT = new int[]{3, 0};
	} else {
		FT = new int[2];
		double ft = cm * 0.0328084;
		int f = (int) (cm * 0.0328084);
		int in = (int) (ft % (int) ft * 12 + 0.5);
		if (in >= 12) {
			f++;
			in = in - 12;
		}
		FT[0] = f;
		FT[1] = in;
	}

	return FT;
}

/**
 * ft'in" to cm
 */
public static int ftToCm(String ft) {
	// Expects text like 5'7" with one character after the inches: 67 in x 2.54 = 170.18, which
	// rounds to 170. Input without an apostrophe throws from substring.
	int f = Integer.parseInt(ft.substring(0, ft.lastIndexOf("'")));
	int i = Integer.parseInt(ft.substring(ft.lastIndexOf("'") + 1,
			ft.length() - 1));
	int in = f * 12 + i;
	return (int) (in * 2.54 + 0.5);

}

/**
 * ft'in" to total inch
 */
public static int ftToIn(String ft) {
	int i = 0;
	// A non-numeric part returns 0 here, but a missing apostrophe still throws.
	try {
		int f = Integer.parseInt(ft.substring(0, ft.lastIndexOf("'")));
		int i1 = Integer.parseInt(ft.substring(ft.lastIndexOf("'") + 1,
				ft.length() - 1));
		i = f * 12 + i1;
	} catch (NumberFormatException e) {
		e.printStackTrace();
	}

	return i;
}

/**
 * in to ft
 *
 * @return ft'in"
 */
public static String inToFt(int in) {
	// 0.0833333 is slightly below 1/12, so without this branch 60 in would compute 4.999998 and
	// show 4 ft. Other values round the remainder, so 67 gives 5'7".
	if (in % 12 == 0) {
		return in / 12 + "'" + 0 + "\"";
	}

	int f = (int) (in * 0.0833333);
	int i = (int) ((in * 0.0833333 - f) * 12 + 0.5);

	return f + "'" + i + "\"";
}

/**
 * in to cm
 */
public static int inToCm(int in) {
	int cm = (int) (in * 2.54 + 0.5);
	return cm;
}

/**
 * kg to lbs
 *
 * @param kg
 * @return [lb, 小数位]
 */
public static int[] kgTolbs(String kg) {
	int[] lbs = new int[2];
	double KG = 60;
	try {
		KG = Double.parseDouble(kg);
	} catch (NumberFormatException e) {
		e.printStackTrace();
	}
	// The whole pounds and first decimal digit are read from the double's text, then that digit is
	// raised by one, carrying into the pounds. "70" is 154.3236 lb, so the result is {154, 4}.
	// Unparsable input uses 60.
	double LBS = KG * 2.2046226;
	String l = LBS + "";
	int k = Integer.parseInt(l.substring(0, l.lastIndexOf(".")));
	int g = Integer.parseInt(l
			.substring(l.lastIndexOf(".") + 1, l.lastIndexOf(".") + 2));
	g++;
	if (g > 9) {
		k++;
		g = 0;
	}

	lbs[0] = k;
	lbs[1] = g;

	return lbs;
}

/**
 * lbs to kg
 *
 * @param lbs
 * @return kg
 */
public static int[] lbsToKg(String lbs) {
	int[] kg = new int[2];
	double LBS = 120;
	try {
		LBS = Double.parseDouble(lbs);
	} catch (NumberFormatException e) {
		e.printStackTrace();
	}
	// Truncates to one decimal with no raise, so "154" is 69.8532 kg and gives {69, 8}. Unparsable
	// input uses 120.
	double KG = LBS * 0.4535924;
	String k = KG + "";

	int K = Integer
			.parseInt(k.substring(0, k.lastIndexOf(".")));
	int G = Integer.parseInt(k.substring(k.lastIndexOf(".") + 1,
			k.lastIndexOf(".") + 2));

	kg[0] = K;
	kg[1] = G;

	return kg;
}

/**
 * m to mi,小数点保留两位小数
 */
public static double mToMi(double m) {
	double mi = m * 0.0006214;
	Logger.msg("   mToMi" + mi);
	BigDecimal bd = null;
	bd = new BigDecimal(mi);
	// Truncates at two places, so 5000 m is 3.107 mi and returns 3.1.
	bd = bd.setScale(2, BigDecimal.ROUND_DOWN);
	double MI = bd.doubleValue();
	return MI;

}

/**
 * 保留小数点后几位，多余的直接舍去
 */
public static double keepDecimal(double d, int number) {

	BigDecimal bd = null;
	bd = new BigDecimal(d);
	bd = bd.setScale(number, BigDecimal.ROUND_DOWN);
	double dou = bd.doubleValue();
	return dou;

}

public static String keep2Decimal(double d) {
	// Pattern "0" prints no decimals and uses half-even rounding, so 2.5 gives "2" and 3.5 gives
	// "4".
	DecimalFormat df = new DecimalFormat("0");

	return df.format(d);
}

/**
 * 保留最后二位
 */
public static String keep2De(double d) {

	// Prints up to two decimals with trailing zeros dropped, so 3.456 gives "3.46" and 2.0 gives
	// "2".
	DecimalFormat formater = new DecimalFormat("#0.##");
	return formater.format(d);

}

public static String encode(String str, String method) {
	MessageDigest md = null;
	String dstr = null;
	try {
		md = MessageDigest.getInstance(method);
		// The string is hashed in the platform default charset with the named algorithm, such as
		// "MD5", and the digest is written as lowercase hex.
		md.update(str.getBytes());
		// Leading zeros are kept, so the hex digest always has the full digest length. Returns
		// null if the algorithm is unknown.
		byte[] digest = md.digest();
		dstr = String.format("%0" + (digest.length * 2) + "x", new BigInteger(1, digest));
	} catch (NoSuchAlgorithmException e) {
		e.printStackTrace();
	}
	return dstr;
}

/**
 * The pace length: Men: your height x 0.415 Woman: your height x 0.413
 *
 * @param sex
 * @return meter
 */
public static double distance(double height, int step, String sex) {

	double x = 0;
	// Sex "0" gives a factor of 0.415 and "1" gives 0.413; any other value leaves the factor at 0.
	// Height 200 with 100 steps and "0" gives 8300, truncated to a whole number.
	if (sex.equals("0")) {
		x = 0.415;
	} else if (sex.equals("1")) {
		x = 0.413;
	}

	double leng = height * x;
	int distance = (int) (step * leng);
	Logger.msg("distance : " + distance);
	return distance;
}

/**
 * Returns the length of the specified string with the specified length intercept substring,
 *
 * @param str    String length to be truncated
 * @param length Truncated bytes length
 */
public static byte[] getByteByLength(String str, int length) {
	int lengths = 0;
	int lastLength = 0;
	try {
		char[] ch = str.toCharArray();
		for (char c : ch) {
			lengths += String.valueOf(c).getBytes("UTF-8").length;
			// lastLength ends as the UTF-8 size of the longest whole-character prefix that fits in
			// length. For example, fifty 3-byte characters with a length of 100 stop at 99 bytes.
			if (lengths > length) {
				break;
			}
			lastLength = lengths;
		}
		System.out.println(":  " + (lastLength));
		byte[] b = str.getBytes("UTF-8");
		// Truncation happens only when the full encoding is over 120 bytes; shorter strings are
		// returned whole, whatever length is.
		if (b.length > 120) {
			byte[] bs = new byte[lastLength];
			System.arraycopy(b, 0, bs, 0, lastLength);
			return bs;
		}
		return b;
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}
	return null;
}

}
