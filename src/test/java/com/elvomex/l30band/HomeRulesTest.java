/*
 * Checks the home tab's data rules. A sync through SyncPopWindow reads step records and sleep
 * marks from the band over a connected BLE link, turns them into timed step entries and
 * per-session sleep summaries, and stores them per user. The RecordUtils builders then lay step
 * and sleep lists out into day, week and month chart slots. Every chart case anchors on the same
 * fixed day, so the spans and the leap February come out at known dates.
 */
package com.elvomex.l30band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Handler;

import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.bluetooth.BLE40Service;
import com.elvomex.l30band.home.activity.utils.RecordUtils;
import com.elvomex.l30band.home.activity.view.SyncPopWindow;
import com.elvomex.l30band.model.MovementDetails;
import com.elvomex.l30band.model.SleepStatus;
import com.elvomex.l30band.model.TotalSleep;
import com.elvomex.l30band.utils.WeekUtile;
import com.elvomex.l30band.utils.dialog.DateUtil;
import com.elvomex.stubs.band.Band;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** The rules under the home tab: reading the band's records, and the spans and slots of the charts. */
public class HomeRulesTest extends AppTestBase {

	/** Thursday 14 March 2024, in the month after a leap February. */
	private static Calendar day() {
		Calendar c = Calendar.getInstance();
		// clear() unsets every field first, so the seconds and milliseconds of the current time do
		// not leak into the anchor; only the fields set below count.
		c.clear();
		c.set(2024, Calendar.MARCH, 14, 12, 0);
		return c;
	}

	private static MovementDetails record(String day, String hour, String steps) {
		MovementDetails m = new MovementDetails();
		m.setDay(day);
		// The hour key is the day followed by the hour. For example, "20240314" + "09" gives
		// "2024031409", which the day charts below place in slot 9.
		m.setHours(day + hour);
		m.setSteps(steps);
		return m;
	}

	private static TotalSleep night(String days, double deepHours, double lightHours) {
		TotalSleep t = new TotalSleep();
		t.setDays(days);
		// Durations go in as the string form of a double, so 2.5 becomes "2.5"; the sleep charts
		// below add them up as hours.
		t.setDeepDuration("" + deepHours);
		t.setLightDuration("" + lightHours);
		return t;
	}

	@Test
	public void theBandsRecordsAreReadIntoStepsAndSleepSessions() {
		// The synced records are stored under this user id, and the queries at the end read them
		// back by it.
		app.user.setUserId("u1");
		app.user.setHeight("170");
		app.user.setHeight_unit("0");
		app.user.setGendar("0");
		// the sync counts a day from 08:00 (the band's 28800 s): a record in its first minute covers the
		// ten minutes before it, one in its first ten minutes starts with the day, others cover ten minutes
		long start = DateUtil.getCurrentDayStart() / 1000 + 28800;
		// With start at 08:00, the first record at +30 s lies in the day's first minute and the
		// second at +300 s in its first ten minutes. The third, at +3600 s, is an ordinary one.
		band.steps.add(new Band.Step(start + 30, 70000, 1, 123456));
		band.steps.add(new Band.Step(start + 300, 20, 1, 900));
		band.steps.add(new Band.Step(start + 3600, 30, 1, 1000));
		// Sleep marks sit a day earlier, s being the previous day's 08:00 point, given as {type,
		// minute from s}. One session of 480 minutes is closed by 17, then a second one opens at
		// minute 600 and closes at 670.
		long s = start - 86400;
		int[][] marks = { { 16, 0 }, { 3, 0 }, { 1, 30 }, { 0, 120 }, { 1, 300 }, { 2, 420 }, { 17, 480 },
				{ 16, 600 }, { 1, 600 }, { 0, 630 }, { 17, 670 } };
		for (int[] m : marks) {
			band.sleep.add(new Band.SleepMark(m[0], s + m[1] * 60L));
		}
		BLE40Service link = connected();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SyncPopWindow sync = new SyncPopWindow(activity, new Handler(), link, true);
		sync.showAsDropDown(activity.getWindow().getDecorView());
		// The window closing is taken as the end of the sync, so the lists below are read only
		// after it.
		waitFor(() -> !sync.isShowing());

		assertEquals(3, sync.mList.size());
		assertEquals("70000", sync.mList.get(0).getSteps());
		assertEquals("123456", sync.mList.get(0).getCal());
		// First-minute case: 30 s into the day gives 30 - 660 = -630 s to 30 - 60 = -30 s, the ten
		// minutes ending one minute before the record.
		assertEquals(start + 30 - 660 + "/" + (start + 30 - 60), sync.mList.get(0).getStartTime() + "/" + sync.mList.get(0).getEndTime());
		// First-ten-minutes case: the span is clipped to start with the day, running 0 to 300 s.
		assertEquals(start + "/" + (start + 300), sync.mList.get(1).getStartTime() + "/" + sync.mList.get(1).getEndTime());
		// Ordinary case: 3600 s gives 3000 to 3600 s, the ten minutes before it.
		assertEquals(start + 3000 + "/" + (start + 3600), sync.mList.get(2).getStartTime() + "/" + sync.mList.get(2).getEndTime());

		assertEquals(2, sync.sleepList.size());
		TotalSleep night = sync.sleepList.get(0), nap = sync.sleepList.get(1);
		// Session times are in milliseconds, from the first mark to the 17 mark at minute 480.
		assertEquals(s * 1000 + "/" + (s + 480 * 60) * 1000, night.getStartTime() + "/" + night.getEndTime());
		// Each state lasts until the next mark. Falling asleep runs 0-30 (30), light 30-120 and
		// 300-420 (90 + 120 = 210), deep 120-300 (180) and awake 420-480 (60, one wake), for a
		// total of 480.
		assertEquals("30 60 210 180 480 1", night.getSleepDuration() + " " + night.getAwakeDuration() + " "
				+ night.getLightDuration() + " " + night.getDeepDuration() + " " + night.getTotalDuration() + " " + night.getAwakeCount());
		// In the nap, the 16 and 1 marks share minute 600. So light runs 600-630 (30) and deep
		// 630-670 (40), total 70, with no falling-asleep or awake time.
		assertEquals("0 0 30 40 70 0", nap.getSleepDuration() + " " + nap.getAwakeDuration() + " "
				+ nap.getLightDuration() + " " + nap.getDeepDuration() + " " + nap.getTotalDuration() + " " + nap.getAwakeCount());
		assertEquals(3, SQLService.queryStep("u1").size());
		assertEquals(2, SQLService.querySleep("u1").size());
	}

	@Test
	public void dayChartsCoverTheWeekUpToOrFromTheDayInHourlySlots() {
		ArrayList<MovementDetails> list = new ArrayList<MovementDetails>();
		list.add(record("20240314", "09", "300"));
		list.add(record("20240308", "23", "200"));
		list.add(record("20240307", "10", "100"));
		// Mode 1 builds the seven days ending on the anchor, 8 to 14 March, each with 24 hourly
		// slots; the 7 March record falls before that span.
		ArrayList<RecordUtils> before = RecordUtils.get24HourData(day(), list, 1);
		assertEquals(7, before.size());
		assertEquals("20240308", before.get(0).getDate());
		assertEquals("20240314", before.get(6).getDate());
		assertEquals("300", before.get(6).getmList().get(9).getSteps());
		assertEquals("200", before.get(0).getmList().get(23).getSteps());
		assertEquals(24, before.get(3).getmList().size());
		// Mode 2 builds the seven days starting on the anchor instead, 14 to 20 March.
		ArrayList<RecordUtils> after = RecordUtils.get24HourData(day(), list, 2);
		assertEquals("20240314", after.get(0).getDate());
		assertEquals("20240320", after.get(6).getDate());
	}

	@Test
	public void weekChartsRunMondayToSundayOverSevenWeeks() {
		WeekUtile.isMondayFirst = true; // as the week screens set it
		ArrayList<MovementDetails> list = new ArrayList<MovementDetails>();
		list.add(record("20240311", "08", "111")); // Monday
		list.add(record("20240317", "08", "777")); // Sunday
		list.add(record("20240310", "08", "666")); // the Sunday before
		// The anchor's Monday-first week is 11 to 17 March. Seven weeks back from it gives 29
		// January, since 11 March less 42 days crosses the 29-day February.
		ArrayList<RecordUtils> weeks = RecordUtils.getWeekData(day(), list, 1);
		assertEquals(7, weeks.size());
		RecordUtils last = weeks.get(6);
		assertEquals("20240311-20240317", last.getFirstDay() + "-" + last.getLastDay());
		assertEquals("20240129", weeks.get(0).getFirstDay());
		assertEquals("111", last.getmList().get(0).getSteps());
		assertEquals("777", last.getmList().get(6).getSteps());
		// Sunday 10 March is the last slot of the week before, not the first slot of the anchor's
		// week.
		assertEquals("666", weeks.get(5).getmList().get(6).getSteps());

		ArrayList<TotalSleep> nights = new ArrayList<TotalSleep>();
		nights.add(night("20240313", 2.5, 4.75));
		// Deep 2.5 h plus light 4.75 h is 7.25 h, or 435 minutes, placed in slot 2, Wednesday 13
		// March.
		assertEquals(435, (int) RecordUtils.getWeekSleepData(day(), nights, 1).get(6).getSleepList().get(2));
	}

	@Test
	public void monthChartsHaveOneSlotADayFromSixMonthsBackToTheNext() {
		ArrayList<MovementDetails> list = new ArrayList<MovementDetails>();
		list.add(record("20240229", "08", "229"));
		list.add(record("20240301", "08", "301"));
		// Months run from six before the anchor's month to the one after it: September 2023 to
		// April 2024, eight in all, with February at index 5 and March at 6.
		ArrayList<RecordUtils> months = RecordUtils.getMonthData(day(), list, 1);
		assertEquals(8, months.size());
		assertEquals("202309", months.get(0).getDate());
		assertEquals("202404", months.get(7).getDate());
		RecordUtils feb = months.get(5);
		// The leap February gets 29 day slots, so 29 February lands in slot 28.
		assertEquals(29, feb.getmList().size());
		assertEquals("229", feb.getmList().get(28).getSteps());
		assertEquals("301", months.get(6).getmList().get(0).getSteps());

		ArrayList<TotalSleep> nights = new ArrayList<TotalSleep>();
		nights.add(night("20240229", 1.5, 6.25));
		// 1.5 h plus 6.25 h is 7.75 h, or 465 minutes, placed in February's slot for the 29th.
		assertEquals(465, (int) RecordUtils.getMonthSleepData(day(), nights, 1).get(5).getSleepList().get(28));

		Calendar first = Calendar.getInstance(); // its fields set, as a screen's calendar has them
		first.setTime(new GregorianCalendar(2024, Calendar.MARCH, 31).getTime()); // a Sunday, in a week that ends in April
		// From 31 March the span must still start at September, six months before March, for both
		// the step and the sleep builders.
		assertEquals("202309", RecordUtils.getMonthData(first, list, 1).get(0).getDate());
		assertEquals("202309", RecordUtils.getMonthSleepData(first, nights, 1).get(0).getDate());
	}

	@Test
	public void aSleepDaysChartTakesEachStateToTheNextInWholeMinutes() {
		long bed = 1710367200000L; // 2024-03-13 22:00 GMT
		TotalSleep t = new TotalSleep();
		t.setEndTime("" + (bed + 8 * 3600000L));
		ArrayList<TotalSleep.Details> details = new ArrayList<TotalSleep.Details>();
		long[][] marks = { { 16, 0 }, { 1, 30000 }, { 0, 180000 }, { 17, 8 * 3600000L } };
		for (long[] m : marks) {
			TotalSleep.Details d = new TotalSleep.Details();
			d.status = "" + m[0];
			d.startTime = "" + (bed + m[1]);
			details.add(d);
		}
		t.setDetails(details);
		ArrayList<TotalSleep> list = new ArrayList<TotalSleep>();
		list.add(t);
		// The pattern prints hours and minutes without padding, so 22:00 reads "22h0".
		ArrayList<RecordUtils> days = RecordUtils.getSleepRecordData(day(), list, 1, new SimpleDateFormat("H'h'm"));
		// The night runs from 13 March 22:00 to 14 March 06:00 and is shown only in the anchor
		// day's slot; the day before has no status.
		assertNull(days.get(5).getSleepStatus());
		SleepStatus today = days.get(6).getSleepStatus();
		assertEquals("22h0-6h0", today.getStartSleepTime() + "-" + today.getEndSleepTime());
		// half a minute counts as one; two and a half as two
		assertEquals(1, today.getList().get(0).length);
		assertEquals(2, today.getList().get(1).length);
		// The deep state runs from 180 s to the 17 mark at 28800 s, which is 28620 s, exactly 477
		// minutes.
		assertEquals(477, today.getList().get(2).length);
	}
}
