/*
 * Static helpers for titles and text checks, a phone-model lookup, and reading a stream into a
 * string. Each method stands alone and keeps no state.
 */
package com.elvomex.l30band.utils;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 公共的文本、机型工具
 */
public class CommentUtil {

	/**
	 * 首字母大写，其余不变
	 */
	public static String toUpperCaseFirstOne(String s) {
		// null, empty and already-capitalised strings come back as the same object. "setup"
		// becomes "Setup".
		if (s == null || s.length() == 0 || Character.isUpperCase(s.charAt(0))) {
			return s;
		}
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * 标题格式："-" 换成空格，首字母大写
	 */
	public static String getFormatString(String s) {
		if (s == null) {
			return null;
		}
		// Trimming after the replace also drops dashes at the ends. "-sleep-time" becomes " sleep
		// time", then "sleep time", then "Sleep time".
		return toUpperCaseFirstOne(s.replace("-", " ").trim());
	}

	/**
	 * 当前手机是否是固件升级有问题的机型
	 * 
	 * @return 该机型的发包间隔（Constants.OTA_UPDATE_PROBLEM_TYPE_TIME），不是则返回 -1
	 */
	public static int isHaveMobleType() {
		// The two arrays are matched by index, so the time array needs an entry for every model
		// name.
		for (int i = 0; i < Constants.OTA_UPDATE_PROBLEM_TYPE.length; i++) {
			if (Constants.OTA_UPDATE_PROBLEM_TYPE[i].equals(Build.MODEL)) {
				return Constants.OTA_UPDATE_PROBLEM_TYPE_TIME[i];
			}
		}
		return -1;
	}

	/**
	 * 首尾是否有空格
	 */
	public static boolean isHaveSpaceInFistOrLast(String s) {
		return s != null && (s.startsWith(" ") || s.endsWith(" "));
	}

	/**
	 * 读取整个流为UTF-8字符串并关闭流；读取失败返回null
	 */
	public static String readFromStream(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			// Decoding happens only after the whole stream is buffered, so a multi-byte character
			// split across two reads still decodes correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
