package com.elvomex.l30band.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 一周的起止日期
 */
public class WeekUtile {

	/**
	 * true：周一为一周的第一天；false：周日为第一天
	 */
	public static boolean isMondayFirst = false;

	/**
	 * 所在周的第一天（时分秒与参数相同）
	 */
	public static Date getFirstDayOfWeek(Date date) {
		// The start of the week comes from isMondayFirst, never from the locale's first day of
		// week.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		// Days since the first day of the week: Sunday is 1, Monday 2 ... Saturday 7.
		int offset = isMondayFirst ? (dayOfWeek + 5) % 7 : dayOfWeek - Calendar.SUNDAY;
		// Monday first: a Sunday gives (1+5)%7 = 6, going back to the Monday before; a Monday
		// gives 0.
		c.add(Calendar.DATE, -offset);
		return c.getTime();
	}

	/**
	 * 所在周的最后一天（时分秒与参数相同）
	 */
	public static Date getLastDayOfWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(getFirstDayOfWeek(date));
		c.add(Calendar.DATE, 6);
		return c.getTime();
	}
}
