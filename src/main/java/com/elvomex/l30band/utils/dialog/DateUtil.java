/*
 * Computes today's midnight and checks whether a millisecond time lies inside a range, both in the
 * device's default time zone.
 */
package com.elvomex.l30band.utils.dialog;

import java.util.Calendar;

/**
 * 日期时间判断
 */
public class DateUtil {

	/**
	 * 今天 00:00:00.000 的毫秒值（本地时区）
	 */
	public static long getCurrentDayStart() {
		Calendar c = Calendar.getInstance();
		// HOUR_OF_DAY sets the 24-hour field. Setting HOUR would leave the AM/PM half unchanged.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * time 是否在 [start, end] 之间（含两端）
	 */
	public static boolean isInPeriods(long start, long end, long time) {
		// Both ends count. With start 100 and end 200, both 100 and 200 give true, and 201 gives
		// false.
		return time >= start && time <= end;
	}
}
