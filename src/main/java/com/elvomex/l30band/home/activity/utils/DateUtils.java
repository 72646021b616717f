/*
 * Builds lists of seven yyyyMMdd date strings around a given day. cutDate returns the six
 * preceding days and the day itself, oldest first. addDate returns the day itself and the six
 * following days in ascending order.
 */
package com.elvomex.l30band.home.activity.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DateUtils
{
    /**
     * 根据时间获取到去当前上6天内的日期
     */
    @SuppressLint("SimpleDateFormat")
	public static ArrayList<String> cutDate(Calendar calendar)
    {
        DateFormat format = new SimpleDateFormat("yyyyMMdd");
        Calendar c = Calendar.getInstance();
        // Only year, month and day are copied; the time of day stays at the current time, which
        // the format ignores.
        c.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 6; i >= 0; i--)
        {
            // The year is reset on each pass because the previous pass may have rolled the
            // calendar into another year.
            c.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            // Out-of-range day numbers roll over leniently; January 3 with i = 6 gives day -3,
            // which is December 28 of the previous year.
            c.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - i);
            list.add(format.format(c.getTime()));
        }
        return list;
    }

    /**
     * 正序
     * 根据时间获取到去当前下6天内的日期
     */
    @SuppressLint("SimpleDateFormat")
	public static ArrayList<String> addDate(Calendar calendar)
    {
        DateFormat format = new SimpleDateFormat("yyyyMMdd");
        Calendar c = Calendar.getInstance();
        c.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < 7; i++)
        {
            c.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            // Values past the year's end roll forward; day 364 of a non-leap year plus 2 becomes
            // January 1 of the next year.
            c.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + i);
            list.add(format.format(c.getTime()));
        }
        return list;
    }
}
