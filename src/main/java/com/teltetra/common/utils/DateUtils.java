package com.teltetra.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * 按指定格式返回当前时间，如 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getCurrentTimeString(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
