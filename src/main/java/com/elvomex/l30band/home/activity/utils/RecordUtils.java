/*
 * Builds lists of RecordUtils holders that line movement and sleep records up against a run of
 * days, weeks or months, for per-hour, per-weekday or per-day-of-month charts. Each static builder
 * clones the caller's Calendar, steps it to produce one holder per period with a yyyyMMdd or
 * yyyyMM key and empty slots, then scatters the supplied MovementDetails or TotalSleep records
 * into the holder and slot whose dates match. The type argument picks the window: 1 ends at the
 * calendar's period, 2 starts at it, and other values in the day builders run up to today's date.
 * getSleepRecordData also groups raw sleep-stage details per day into SleepStatus objects with
 * per-stage minute lengths. getDataColor is independent and maps values to one of three color ints
 * relative to their non-zero mean.
 */
package com.elvomex.l30band.home.activity.utils;

import android.util.Log;

import com.elvomex.l30band.model.MovementDetails;
import com.elvomex.l30band.model.SleepStatus;
import com.elvomex.l30band.model.TotalSleep;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.WeekUtile;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Each instance is one period of a chart: the builders fill date plus whichever of mList,
 * sleepList, totalSleep or sleepStatus their chart needs; the other fields stay null.
 */
public class RecordUtils {
    private String date; //日期
    /**
     * One slot per sub-period, filled only by the movement builders: 24 hourly slots in
     * get24HourData, 7 weekday slots (Monday first) in getWeekData, and one slot per day of the
     * month in getMonthData; slots with no record keep a freshly constructed MovementDetails.
     */
    private ArrayList<MovementDetails> mList;

    private String startSleepTime; //进入睡眠的时间
    private String startSleepTime2; //进入睡眠的时间 -- 上
    private String endSleepTime;    //退出睡眠的时间
    /**
     * Milliseconds, accumulated through setTotalSleepTime rather than assigned.
     */
    private long totalSleepTime;
    /**
     * Minutes per weekday (Monday at index 0) in getWeekSleepData, or per day of the month in
     * getMonthSleepData; days without a record stay 0.
     */
    private ArrayList<Integer> sleepList;         //每天的睡眠时间
    private ArrayList<Integer> sleepColorList;
    private ArrayList<String> sleepStatusTimeList;
    private TotalSleep totalSleep;

    /**
     * Inclusive yyyyMMdd bounds of the holder's week or month; the week and month builders parse
     * both to int and keep the records whose day number falls between them.
     */
    private String firstDay;
    private String lastDay;
    /**
     * Attached only by getSleepRecordData, when a grouped day matches this holder's date.
     */
    private SleepStatus sleepStatus;

    public SleepStatus getSleepStatus() {
        return sleepStatus;
    }

    public void setSleepStatus(SleepStatus sleepStatus) {
        this.sleepStatus = sleepStatus;
    }

    public String getStartSleepTime2() {
        return startSleepTime2;
    }

    public void setStartSleepTime2(String startSleepTime2) {
        this.startSleepTime2 = startSleepTime2;
    }

    public TotalSleep getTotalSleep() {
        return totalSleep;
    }

    public long getTotalSleepTime() {
        return totalSleepTime;
    }

    /**
     * The first call stores the value; every later call adds it minus one minute (60,000 ms), so
     * 30 min then 20 min gives 30 + 19 = 49 min. The total is checked for 0, so if it ever sums
     * back to exactly 0 the next call is treated as a first call again.
     */
    public void setTotalSleepTime(long totalSleepTime) {
        if (this.totalSleepTime == 0) {
            this.totalSleepTime = totalSleepTime;
        } else {
            this.totalSleepTime += (totalSleepTime - 1 * 60 * 1000);
        }
    }

    public void setTotalSleep(TotalSleep totalSleep) {
        this.totalSleep = totalSleep;
    }

    public String getFirstDay() {
        return firstDay;
    }

    public void setFirstDay(String firstDay) {
        this.firstDay = firstDay;
    }

    public String getLastDay() {
        return lastDay;
    }

    public void setLastDay(String lastDay) {
        this.lastDay = lastDay;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<MovementDetails> getmList() {
        return mList;
    }

    public void setmList(ArrayList<MovementDetails> mList) {
        this.mList = mList;
    }

    public String getStartSleepTime() {
        return startSleepTime;
    }

    public void setStartSleepTime(String startSleepTime) {
        this.startSleepTime = startSleepTime;
    }

    public String getEndSleepTime() {
        return endSleepTime;
    }

    public void setEndSleepTime(String endSleepTime) {
        this.endSleepTime = endSleepTime;
    }

    public ArrayList<Integer> getSleepList() {
        return sleepList;
    }

    public void setSleepList(ArrayList<Integer> sleepList) {
        this.sleepList = sleepList;
    }

    public ArrayList<Integer> getSleepColorList() {
        return sleepColorList;
    }

    public void setSleepColorList(ArrayList<Integer> sleepColorList) {
        this.sleepColorList = sleepColorList;
    }

    public ArrayList<String> getSleepStatusTimeList() {
        return sleepStatusTimeList;
    }

    public void setSleepStatusTimeList(ArrayList<String> sleepStatusTimeList) {
        this.sleepStatusTimeList = sleepStatusTimeList;
    }

    /**
     * 根据睡眠数据获取画 睡眠条的颜色
     */
    public static ArrayList<Integer> getDataColor(ArrayList<Integer> list) {
        // Worked example for [0, 60, 120, 300]: sum 480 over 3 non-zero entries gives an average
        // of 160, so the cut-offs are 80 and 240; 0 and 60 take the first color, 120 the second
        // and 300 the third. Zeros are left out of the average but still get a color.
        ArrayList<Integer> color = new ArrayList<Integer>();
        int sum = 0, time = 0;
        for (int i = 0; i < list.size(); i++) {
            sum += list.get(i);
            if (list.get(i) != 0) {
                time++;
            }
        }

        // 非零项的平均值
        double average = sum * 1.0 / time;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) <= average * 0.5) {
                color.add(-14435675);
            } else if (list.get(i) > average * 0.5 && list.get(i) <= average * 1.5) {
                color.add(-7222676);
            } else {
                color.add(-16732433);
            }
        }
        return color;
    }


    /**
     * 运动界面用户真实数据
     *
     * @param calendar
     * @param list
     * @param type  1：上一周 ；2：下一周；3：本周；
     * @return ArrayList<RecordUtils>
     */
    public static ArrayList<RecordUtils> get24HourData(Calendar calendar, ArrayList<MovementDetails> list, int type) {
        ArrayList<RecordUtils> mlist = new ArrayList<RecordUtils>();
        // Cloned so that stepping the date below never moves the caller's Calendar.
        Calendar c = (Calendar) calendar.clone();

        DateFormat format = new SimpleDateFormat("yyyyMMdd");
        if (type == 1) { //上一周
            // Going back 7 days and then adding 1 before each holder yields the 7 days ending on
            // the calendar's own day; for a calendar on the 10th the holders run from the 4th to
            // the 10th. Calendar is lenient by default, so a day-of-year below 1 or past the
            // year's end rolls into the adjacent year.
            c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 7);  // 当日-7
            for (int i = 0; i < 7; i++) {  //7个
                c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 1); // 上一周的天
                RecordUtils d = new RecordUtils(); //new对象 并赋予属性值
                d.setDate(format.format(c.getTime()));
                ArrayList<MovementDetails> mdlist = new ArrayList<MovementDetails>();
                // 24 placeholders so that a record's hour (00 to 23) can be used directly as an
                // index with set.
                for (int j = 0; j < 24; j++) {
                    mdlist.add(new MovementDetails());
                }
                d.setmList(mdlist);
                mlist.add(d);
            }
        } else if (type == 2) { //下一周
            // The first holder is the calendar's own day, since the step is skipped on the first
            // pass, followed by the next 6 days.
            for (int i = 0; i < 7; i++) {  //一周有7天
                if (i != 0) {
                    c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 1);  // +1
                }

                RecordUtils d = new RecordUtils(); //new对象 并赋予属性值
                d.setDate(format.format(c.getTime()));

                ArrayList<MovementDetails> mdlist = new ArrayList<MovementDetails>();
                for (int j = 0; j < 24; j++) {
                    mdlist.add(new MovementDetails());
                }
                d.setmList(mdlist);
                mlist.add(d);
            }

        } else { //本周

            // Starts on the day 6 days before the calendar and adds one holder per day; the loop
            // stops only when a holder's date string equals today's, so the list ends on today.
            c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 7);

            Calendar todayC = Calendar.getInstance();
            String today = format.format(todayC.getTime());

            RecordUtils d;
            do {
                c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 1);
                d = new RecordUtils(); //new对象 并赋予属性值
                d.setDate(format.format(c.getTime()));
                ArrayList<MovementDetails> mdlist = new ArrayList<MovementDetails>();
                for (int j = 0; j < 24; j++) {
                    mdlist.add(new MovementDetails());
                }
                d.setmList(mdlist);
                mlist.add(d);
            } while (!d.getDate().equals(today)); //直到今天
        }
        // getHours() is read as yyyyMMddHH: the first eight characters must equal the holder's
        // date and the next two become the slot index, so a record whose hour part is "07"
        // replaces slot 7. A later record for the same day and hour overwrites an earlier one.
        for (int i = 0; i < mlist.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                try {
                    String time = list.get(j).getHours();
                    String day = time.substring(0, 8);
                    if (mlist.get(i).getDate().equals(day)) {
                        int hour = Integer.parseInt(time.substring(8, 10));
                        mlist.get(i).getmList().set(hour, list.get(j));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return mlist;
    }


    /**
     * 运动界面用户真实数据
     *
     * @param calendar
     * @param list
     * @param type  1：上一周 ；2：下一周；3：本周
     * @return ArrayList<RecordUtils>
     */
    public static ArrayList<RecordUtils> getWeekData(Calendar calendar, ArrayList<MovementDetails> list, int type) {
        ArrayList<RecordUtils> mlist = new ArrayList<RecordUtils>();
        Calendar c = (Calendar) calendar.clone();
        DateFormat format = new SimpleDateFormat("yyyyMMdd");
        if (type == 1) {
            // Goes back 49 days and then forward 7 before each holder, giving 7 weekly anchors,
            // the last one on the calendar's own date.
            c.add(Calendar.DATE, -7 * 7);
            for (int w = 0; w < 7; w++) { // 7个星期
                c.add(Calendar.DATE, 7);
                Log.i("mytest", "date : " + format.format(c.getTime()));
                RecordUtils d = new RecordUtils();
                d.date = format.format(c.getTime());    //日期
                ArrayList<MovementDetails> mdlist = new ArrayList<MovementDetails>();
                // The bounds come from WeekUtile for the anchor date and are what the matching
                // pass below compares against, not the anchor itself.
                d.firstDay = format.format(WeekUtile.getFirstDayOfWeek(c.getTime())); // 得到本周的第一天
                d.lastDay = format.format(WeekUtile.getLastDayOfWeek(c.getTime()));  // 得到本周的最后一天
                // Seven slots, one per weekday, indexed by the weekday mapping in the matching
                // pass below.
                for (int j = 0; j < 7; j++) {
                    mdlist.add(new MovementDetails());
                }
                d.setmList(mdlist); //添加
                mlist.add(d);
            }
        } else {
            // Any type other than 1: the first anchor is the calendar's date and each further one
            // is 7 days later, 7 anchors in all.
            for (int i = 0; i < 7; i++) {
                if (i != 0) {
                    c.add(Calendar.DATE, 7);
                }
                RecordUtils d = new RecordUtils();
                d.date = format.format(c.getTime());    //日期
                ArrayList<MovementDetails> mdlist = new ArrayList<MovementDetails>();
                d.firstDay = format.format(WeekUtile.getFirstDayOfWeek(c.getTime())); // 得到本周的第一天
                d.lastDay = format.format(WeekUtile.getLastDayOfWeek(c.getTime()));  // 得到本周的最后一天

                for (int j = 0; j < 7; j++) {
                    mdlist.add(new MovementDetails());
                }
                d.setmList(mdlist); //添加
                mlist.add(d);
            }
        }

        // Comparing yyyyMMdd strings as ints keeps calendar order, since year, month and day
        // occupy fixed digit positions, so the range test works across month and year boundaries.
        for (int i = 0; i < mlist.size(); i++) {
            try {
                int fristDay = Integer.parseInt(mlist.get(i).firstDay);
                int lastDay = Integer.parseInt(mlist.get(i).lastDay);
                // A NumberFormatException on any record leaves this inner loop, so the remaining
                // records are not checked for this week; the outer loop moves on to the next week.
                for (int j = 0; j < list.size(); j++) {
                    int date = Integer.parseInt(list.get(j).getDay());
                    if (date >= fristDay && date <= lastDay) {
                        String time = list.get(j).getDay();
                        int year = Integer.parseInt(time.substring(0, 4));
                        int month = Integer.parseInt(time.substring(4, 6));
                        int day = Integer.parseInt(time.substring(6));
                        Calendar cc = Calendar.getInstance();
                        cc.setFirstDayOfWeek(Calendar.MONDAY);
                        cc.set(Calendar.YEAR, year);
                        cc.set(Calendar.MONTH, month - 1);
                        cc.set(Calendar.DAY_OF_MONTH, day);
                        // DAY_OF_WEEK runs Sunday = 1 to Saturday = 7 whatever setFirstDayOfWeek
                        // says, so subtracting 2 gives Monday = 0 through Saturday = 5, and
                        // Sunday's -1 is remapped to 6.
                        int week = cc.get(Calendar.DAY_OF_WEEK) - 2;
                        if (week < 0) {
                            week = 6;
                        }
                        mlist.get(i).getmList().set(week, list.get(j));
                    }
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return mlist;
    }


    /**
     * 运动界面用户真实数据
     *
     * @param calendar
     * @param list
     * @param type  1：上一月 ；2：下一月；3：本月
     * @return ArrayList<RecordUtils>
     */
    public static ArrayList<RecordUtils> getMonthData(Calendar calendar, ArrayList<MovementDetails> list, int type) {
        ArrayList<RecordUtils> mlist = new ArrayList<RecordUtils>();
        Calendar c = (Calendar) calendar.clone();
        DateFormat format = new SimpleDateFormat("yyyyMMdd");
        DateFormat format2 = new SimpleDateFormat("yyyyMM");

        // Moving to the 1st before changing months keeps a day such as the 31st from spilling into
        // the following month when the target month is shorter.
        c.set(Calendar.DAY_OF_MONTH, 1);

        if (type == 1) {
            // Back 7 months and then forward 1 before each of 8 holders, so the holders run from 6
            // months before the calendar's month through the month after it.
            c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 7);
            for (int w = 0; w < 8; w++) {
                c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 1);

                System.out.println("getTime==============" + format2.format(c.getTime()));
                RecordUtils d = new RecordUtils();
                d.date = format2.format(c.getTime());    //月份
                ArrayList<MovementDetails> mdlist = new ArrayList<MovementDetails>();
                // Number of days in this month, 28 to 31; it sizes the slot list and, being always
                // two digits, appended to yyyyMM it makes an eight-digit lastDay.
                int day = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                d.firstDay = format2.format(c.getTime()) + "01"; // 第一天
                d.lastDay = format2.format(c.getTime()) + day;  // 最后一天

                for (int j = 0; j < day; j++) {
                    mdlist.add(new MovementDetails());
                }
                d.setmList(mdlist); //添加
                mlist.add(d);
            }
        } else {
            // Any type other than 1: the month is advanced before the first holder, so the 8
            // holders start with the month after the calendar's month.
            for (int i = 0; i < 8; i++) {
                c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 1);
                RecordUtils d = new RecordUtils();
                d.date = format2.format(c.getTime());    //月份

                System.out.println("getTime==============" + format2.format(c.getTime()));
                ArrayList<MovementDetails> mdlist = new ArrayList<MovementDetails>();
                int day = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                d.firstDay = format2.format(c.getTime()) + "01"; // 第一天
                d.lastDay = format2.format(c.getTime()) + day;  // 最后一天

                for (int j = 0; j < day; j++) {
                    mdlist.add(new MovementDetails());
                }
                d.setmList(mdlist); //添加
                mlist.add(d);
            }
        }

        // Same inclusive range test as getWeekData; a matching record goes to the slot for its day
        // of the month minus 1, so day 15 fills index 14. A bad day string ends the scan for that
        // month only.
        for (int i = 0; i < mlist.size(); i++) {
            try {
                int fristDay = Integer.parseInt(mlist.get(i).firstDay);
                int lastDay = Integer.parseInt(mlist.get(i).lastDay);
                for (int j = 0; j < list.size(); j++) {
                    int date = Integer.parseInt(list.get(j).getDay());
                    if (date >= fristDay && date <= lastDay) {
                        String time = list.get(j).getDay();
                        int year = Integer.parseInt(time.substring(0, 4));
                        int month = Integer.parseInt(time.substring(4, 6));
                        int day = Integer.parseInt(time.substring(6));
                        Calendar cc = Calendar.getInstance();
                        cc.set(Calendar.YEAR, year);
                        cc.set(Calendar.MONTH, month - 1);
                        cc.set(Calendar.DAY_OF_MONTH, day);
                        // After the three sets this reads back the same day number that was
                        // parsed, for any day that exists in that month.
                        int m = cc.get(Calendar.DAY_OF_MONTH);
                        Log.e("", "m=====" + m);
                        mlist.get(i).getmList().set(m - 1, list.get(j));
                    }
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return mlist;
    }


    /**
     * 睡眠界面用户真实数据
     *
     * @param calendar
     * @param list
     * @param type  1：上一周 ；2：下一周；3：本周
     * @return ArrayList<RecordUtils>
     */
    public static ArrayList<RecordUtils> getSleepRecordData(Calendar calendar,
                                                            ArrayList<TotalSleep> list,
                                                            int type,
                                                            DateFormat timFormat) {
        ArrayList<RecordUtils> mlist = new ArrayList<RecordUtils>();
        // Builds one bare holder per day, with the same three windows as get24HourData but without
        // slot lists.
        Calendar c = (Calendar) calendar.clone();
        DateFormat format = new SimpleDateFormat("yyyyMMdd");

        Logger.msg(" type : " + type);

        if (type == 1) { //上一周
            c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 7); // 当日-7
            for (int i = 0; i < 7; i++) {  //7个
                c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 1); // +1
                RecordUtils d = new RecordUtils(); //new对象 并赋予属性值
                d.setDate(format.format(c.getTime()));//时间
                mlist.add(d); // add
            }
        } else if (type == 2) { // 下一周
            for (int i = 0; i < 7; i++) {  //7个
                if (i != 0) {
                    c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 1);
                }

                RecordUtils d = new RecordUtils(); //new对象 并赋予属性值
                d.setDate(format.format(c.getTime()));

                mlist.add(d);
            }

        } else {
            c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 7);

            Calendar todayC = Calendar.getInstance();
            String today = format.format(todayC.getTime());

            RecordUtils d;
            do {
                c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 1);
                d = new RecordUtils(); //new对象 并赋予属性值
                d.setDate(format.format(c.getTime()));
                mlist.add(d);
            } while (!d.getDate().equals(today)); //直到今天
        }

        // Shared scratch calendar, reset with setTimeInMillis before each format call below.
        Calendar sc = Calendar.getInstance();

        // One SleepStatus per distinct yyyyMMdd date, keyed by the day on which a record's sleep
        // ended.
        ArrayList<SleepStatus> statusList = new ArrayList<>();

        DateFormat d = new SimpleDateFormat("yyyyMMdd");
        d.setTimeZone(TimeZone.getTimeZone("GTM"));

        TimeZone tz = TimeZone.getDefault();
        tz.getRawOffset();

        // Cloned so that changing the time zone here leaves the caller's timFormat untouched; it
        // formats the start and end-of-sleep times.
        DateFormat format2 = (DateFormat) timFormat.clone();
        format2.setTimeZone(TimeZone.getTimeZone("GTM"));
        for (int i = 0; i < list.size(); i++) { // 用字段比对，把新的字段填上去

            // The end time is read as epoch milliseconds; non-numeric text throws
            // NumberFormatException, which this method does not catch.
            long endtime = Long.parseLong(list.get(i).getEndTime()); //求出该返回数据的第i个 的结束睡眠时间的毫秒数
            sc.setTimeInMillis(endtime);  // 设置毫秒值到日历类中
            String date = d.format(sc.getTime());  // 格式化为当前的日期

            SleepStatus ss = new SleepStatus();  // 创建一个睡眠状态对象
            ss.setDate(date); // 并设置参数
            // A new SleepStatus is added only when isHave reports that no entry for this date is
            // already in statusList; otherwise the details are appended to the existing entry.
            if (!ss.isHave(statusList)) { // 判断没有在集合中创建的实体类则添加
                statusList.add(ss);
            }


            for (int statusIndex = 0; statusIndex < statusList.size(); statusIndex++) {
                if (statusList.get(statusIndex).getDate().equals(date)) { // 整合原始数据。

                    // Only details whose startTime has 13 characters are kept; other lengths are
                    // skipped entirely, so they neither get a status nor affect the lengths.
                    for (int j = 0; j < list.get(i).getDetails().size(); j++) {
                        String times = list.get(i).getDetails().get(j).startTime + "";
                        if (times.length() == 13) { // 标准的时间格式

                            SleepStatus.Status status = new SleepStatus.Status();

                            // Codes other than the six tested here still produce an entry with its
                            // startTime set, but its status is left as constructed.
                            if (list.get(i).getDetails().get(j).status.equals("0")) { // 睡眠过程中的状态分类
                                status.status = "0";
                            } else if (list.get(i).getDetails().get(j).status.equals("1")) {
                                status.status = "1";
                            } else if (list.get(i).getDetails().get(j).status.equals("2")) {
                                status.status = "2";
                            } else if (list.get(i).getDetails().get(j).status.equals("3")) {
                                status.status = "3";
                            } else if (list.get(i).getDetails().get(j).status.equals("16")) {
                                status.status = "16";
                                long startsleeptime = Long.parseLong(list.get(i).getDetails().get(j).startTime);
                                // Only the first code-16 detail for a date sets the start time;
                                // later ones for the same date are ignored.
                                if (statusList.get(statusIndex).getStartSleepTime() == null) {
                                    sc.setTimeInMillis(startsleeptime);
                                    statusList.get(statusIndex).setStartSleepTime(format2.format(sc.getTime()));
                                }
                            } else if (list.get(i).getDetails().get(j).status.equals("17")) {
                                status.status = "17";
                                // Each code-17 detail overwrites the end time, so the last one
                                // seen for a date wins.
                                long endSleepTime = Long.parseLong(list.get(i).getDetails().get(j).startTime);
                                sc.setTimeInMillis(endSleepTime);
                                statusList.get(statusIndex).setEndSleepTime(format2.format(sc.getTime()));
                            }

                            status.startTime = list.get(i).getDetails().get(j).startTime;
                            Logger.msg("  status. startTime   " + status.startTime + "   status : " + status.status);
                            // Each new entry closes the previous one for the same date: its length
                            // becomes the gap between their start times in whole minutes. 90,000
                            // ms gives 1.5 and truncates to 1, 30,000 ms gives 0.5 and is raised
                            // to 1, and 150,000 ms gives 2. The last entry of a date keeps
                            // whatever length it was constructed with. When several records end on
                            // the same date, the first entry of one record closes the last entry
                            // of the previous one.
                            if (statusList.get(statusIndex).getList().size() > 0) {
                                // 上一个状态的持续分钟数，不足一分钟按一分钟计
                                double a = parseLong(status.startTime)
                                        - (parseLong(
                                        statusList.get(statusIndex).getList()
                                                .get(statusList.get(statusIndex).getList().size() - 1).startTime));
                                Logger.msg(3, "        ", a + " " + a / (1000.0 * 60));
                                statusList.get(statusIndex).getList()
                                        .get(statusList.get(statusIndex).getList().size() - 1).length =
                                        (a / (1000.0 * 60) > 0 && a / (1000.0 * 60) < 1) ?
                                                1 :
                                                (int) (a / (1000.0 * 60));
                            }
                            statusList.get(statusIndex).getList().add(status);
                        }
                    }
                }
            }
        }
        // Each day holder takes the first SleepStatus with an equal date string; days with no
        // grouped data keep a null sleepStatus.
        for (int i = 0; i < mlist.size(); i++) { // 最后把数据合并到mlist中，用mlist返回
            String date = mlist.get(i).getDate();
            for (int j = 0; j < statusList.size(); j++) {
                if (date.equals(statusList.get(j).getDate())) {
                    mlist.get(i).setSleepStatus(statusList.get(j));
                    break;
                }
            }
        }
        return mlist;
    }

    /**
     * Throws NumberFormatException for non-numeric text; none of its callers catch it.
     */
    private static long parseLong(String parseLong) {
        return Long.parseLong(parseLong);
    }

    /**
     * 用户真实数据
     *
     * @param calendar
     * @param slist
     * @param type  1：上一周 ；2：下一周；3：本周
     * @return ArrayList<RecordUtils>
     */
    public static ArrayList<RecordUtils> getSleepOneDayData(Calendar calendar,
                                                            ArrayList<TotalSleep> slist, int type) {
        ArrayList<RecordUtils> mlist = new ArrayList<RecordUtils>();
        // Builds the same day windows as getSleepRecordData, then attaches whole TotalSleep
        // records by day.
        Calendar c = (Calendar) calendar.clone();

        DateFormat format = new SimpleDateFormat("yyyyMMdd");
        if (type == 1) {  //上一周
            c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 7);  // 当日-7
            for (int i = 0; i < 7; i++) {  //7个
                c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 1); // 上一周的天
                RecordUtils d = new RecordUtils(); //new对象 并赋予属性值
                d.setDate(format.format(c.getTime()));
                mlist.add(d);
            }
        } else if (type == 2) { //下一周
            for (int i = 0; i < 7; i++) {  //一周有7天
                if (i != 0) {
                    c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 1);  // +1
                }

                RecordUtils d = new RecordUtils(); //new对象 并赋予属性值
                d.setDate(format.format(c.getTime()));
                mlist.add(d);
            }

        } else { //本周
            c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 7);

            Calendar todayC = Calendar.getInstance();
            String today = format.format(todayC.getTime());

            RecordUtils d;
            do {
                c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 1);
                d = new RecordUtils(); //new对象 并赋予属性值
                d.setDate(format.format(c.getTime()));
                mlist.add(d);
            } while (!d.getDate().equals(today)); //直到今天

        }

        // A record attaches when getDays() equals the holder's yyyyMMdd date exactly; there is no
        // break, so with duplicate days the last matching record wins.
        for (int i = 0; i < mlist.size(); i++) {
            String date = mlist.get(i).date;
            for (int j = 0; j < slist.size(); j++) {
                if (date.equals(slist.get(j).getDays())) {
                    mlist.get(i).setTotalSleep(slist.get(j));
                }
            }
        }
        return mlist;
    }


    /**
     * 用户真实数据
     *
     * @param calendar
     * @param list
     * @param type  1：上一周 ；2：下一周；3：本周
     * @return ArrayList<RecordUtils>
     */
    public static ArrayList<RecordUtils> getWeekSleepData(Calendar calendar,
                                                          ArrayList<TotalSleep> list, int type) {
        ArrayList<RecordUtils> mlist = new ArrayList<RecordUtils>();
        Calendar c = (Calendar) calendar.clone();
        DateFormat format = new SimpleDateFormat("yyyyMMdd");

        // Same week anchors and WeekUtile bounds as getWeekData, but each holder gets a 7-entry
        // minute list instead of MovementDetails slots.
        if (type == 1) {
            c.add(Calendar.DATE, -7 * 7);
            for (int w = 0; w < 7; w++) { // 7个星期
                c.add(Calendar.DATE, 7);
                RecordUtils d = new RecordUtils();
                d.date = format.format(c.getTime());    //日期
                ArrayList<MovementDetails> mdlist = new ArrayList<MovementDetails>();

                d.firstDay = format.format(WeekUtile.getFirstDayOfWeek(c.getTime())); // 得到本周的第一天
                d.lastDay = format.format(WeekUtile.getLastDayOfWeek(c.getTime()));  // 得到本周的最后一天

                // Zero-filled so that set(week, ...) below always has a valid index, and days
                // without a record read as 0 minutes.
                ArrayList<Integer> l = new ArrayList<Integer>();
                for (int j = 0; j < 7; j++) {
                    l.add(0);
                }
                d.setSleepList(l);
                mlist.add(d);
            }
        } else {
            for (int i = 0; i < 7; i++) {
                if (i != 0) {
                    c.add(Calendar.DATE, 7);
                }

                RecordUtils d = new RecordUtils();
                d.date = format.format(c.getTime());    //日期
                ArrayList<MovementDetails> mdlist = new ArrayList<MovementDetails>();

                d.firstDay = format.format(WeekUtile.getFirstDayOfWeek(c.getTime())); // 得到本周的第一天
                d.lastDay = format.format(WeekUtile.getLastDayOfWeek(c.getTime()));  // 得到本周的最后一天

                ArrayList<Integer> l = new ArrayList<Integer>();
                for (int j = 0; j < 7; j++) {
                    l.add(0);
                }
                d.setSleepList(l);
                mlist.add(d);
            }
        }

        // A NumberFormatException on any record, including a non-numeric duration, stops the scan
        // of the remaining records for this week only.
        for (int i = 0; i < mlist.size(); i++) {
            try {
                int fristDay = Integer.parseInt(mlist.get(i).firstDay); // 本周第一天
                int lastDay = Integer.parseInt(mlist.get(i).lastDay); //本周最后一天
                for (int j = 0; j < list.size(); j++) {
                    int date = Integer.parseInt(list.get(j).getDays());
                    if (date >= fristDay && date <= lastDay) {
                        String time = list.get(j).getDays();
                        int year = Integer.parseInt(time.substring(0, 4));
                        int month = Integer.parseInt(time.substring(4, 6));
                        int day = Integer.parseInt(time.substring(6));
                        Calendar cc = Calendar.getInstance();
                        cc.setFirstDayOfWeek(Calendar.MONDAY);
                        cc.set(Calendar.YEAR, year);
                        cc.set(Calendar.MONTH, month - 1);
                        cc.set(Calendar.DAY_OF_MONTH, day);
                        int week = cc.get(Calendar.DAY_OF_WEEK) - 2;
                        if (week < 0) {
                            week = 6;
                        }

                        // Deep plus light duration, read as hours and truncated to whole minutes:
                        // 2.5 and 5.25 give 7.75 h and 465 min. A second record for the same
                        // weekday overwrites the first.
                        double hour = Double.parseDouble(list.get(j).getDeepDuration())
                                + Double.parseDouble(list.get(j).getLightDuration());
                        int min = (int) (hour * 60);

                        mlist.get(i).getSleepList().set(week, min);
                    }
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return mlist;
    }


    /**
     * 用户真实数据
     *
     * @param calendar
     * @param list
     * @param type  1：上一月 ；2：下一月；3：本月
     * @return ArrayList<RecordUtils>
     */
    public static ArrayList<RecordUtils> getMonthSleepData(Calendar calendar,
                                                           ArrayList<TotalSleep> list, int type) {
        ArrayList<RecordUtils> mlist = new ArrayList<RecordUtils>();
        Calendar c = (Calendar) calendar.clone();

        DateFormat format = new SimpleDateFormat("yyyyMMdd");

        DateFormat format2 = new SimpleDateFormat("yyyyMM");

        // Month windows, slot counts and the range test match getMonthData; each slot holds
        // minutes of sleep instead of a record.
        c.set(Calendar.DAY_OF_MONTH, 1);

        if (type == 1) {
            // Back 7 months and then forward 1 before each of 8 holders: 6 months before the
            // calendar's month through the month after it.
            c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 7);
            for (int w = 0; w < 8; w++) {
                c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 1);
                RecordUtils d = new RecordUtils();
                d.date = format2.format(c.getTime());    //月份
                int day = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                d.firstDay = format2.format(c.getTime()) + "01"; // 第一天
                d.lastDay = format2.format(c.getTime()) + day;  // 最后一天

                // One zero per day of the month, so the day-minus-one index set below is always in
                // range.
                ArrayList<Integer> l = new ArrayList<Integer>();
                for (int j = 0; j < day; j++) {
                    l.add(0);
                }
                d.setSleepList(l);
                mlist.add(d);
            }
        } else {
            // Other type values start with the month after the calendar's month and cover 8 months
            // going forward.
            for (int i = 0; i < 8; i++) {
                c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 1);
                RecordUtils d = new RecordUtils();
                d.date = format2.format(c.getTime());    //月份
                int day = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                d.firstDay = format2.format(c.getTime()) + "01"; // 第一天
                d.lastDay = format2.format(c.getTime()) + day;  // 最后一天

                ArrayList<Integer> l = new ArrayList<Integer>();
                for (int j = 0; j < day; j++) {
                    l.add(0);
                }

                d.setSleepList(l);
                mlist.add(d);
            }
        }

        // Records are matched by their yyyyMMdd day falling inside this month's inclusive bounds;
        // a parse failure stops the scan for this month only.
        for (int i = 0; i < mlist.size(); i++) {
            try {
                int fristDay = Integer.parseInt(mlist.get(i).firstDay);
                int lastDay = Integer.parseInt(mlist.get(i).lastDay);
                for (int j = 0; j < list.size(); j++) {
                    int date = Integer.parseInt(list.get(j).getDays());
                    if (date >= fristDay && date <= lastDay) {
                        String time = list.get(j).getDays();
                        int year = Integer.parseInt(time.substring(0, 4));
                        int month = Integer.parseInt(time.substring(4, 6));
                        int day = Integer.parseInt(time.substring(6));
                        Calendar cc = Calendar.getInstance();
                        cc.set(Calendar.YEAR, year);
                        cc.set(Calendar.MONTH, month - 1);
                        cc.set(Calendar.DAY_OF_MONTH, day);
                        int m = cc.get(Calendar.DAY_OF_MONTH);
                        // Light plus deep hours, truncated to minutes: 6.0 and 1.5 give 450
                        // minutes, stored at index day minus 1.
                        double hour = Double.parseDouble(list.get(j).getLightDuration())
                                + Double.parseDouble(list.get(j).getDeepDuration());
                        int min = (int) (hour * 60);
                        mlist.get(i).getSleepList().set(m - 1, min);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return mlist;
    }
}
