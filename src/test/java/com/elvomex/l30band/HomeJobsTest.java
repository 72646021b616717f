package com.elvomex.l30band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.goals.activity.GoalsActivity;
import com.elvomex.l30band.home.activity.AddSleepFragment;
import com.elvomex.l30band.home.activity.HomePageActivity;
import com.elvomex.l30band.home.activity.RecordActivity;
import com.elvomex.l30band.home.activity.RecordMonthActivity;
import com.elvomex.l30band.home.activity.RecordNumSleepActivity;
import com.elvomex.l30band.home.activity.RecordSleepActivity;
import com.elvomex.l30band.home.activity.RecordSleepMonthActivity;
import com.elvomex.l30band.home.activity.RecordSleepWeekActivity;
import com.elvomex.l30band.home.activity.RecordWeekActivity;
import com.elvomex.l30band.home.activity.ShareActivity;
import com.elvomex.l30band.home.activity.SleepModelActivity;
import com.elvomex.l30band.home.activity.view.StatisticalView;
import com.elvomex.l30band.model.Databean;
import com.elvomex.l30band.model.Target;
import com.elvomex.stubs.band.Band;
import com.elvomex.stubs.server.ReplacementServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/** The home tab's jobs from a signed-in user with a bound BLE band: tabs, sync, charts, sleep. */
public class HomeJobsTest extends AppTestBase {
	/**
	 * Set by signIn(boolean) from the stored user. The server and SQLService look records up by
	 * it, so it means nothing before signIn has run.
	 */
	private String userId;

	/** Stores the signed-in user and the bound band as log-in and binding do, then restarts the app's state. */
	private MainActivity signIn() {
		return signIn(true);
	}

	/** ble false: a classic (ZeWatch2) band, as log-in stores it (isl30b). */
	private MainActivity signIn(boolean ble) {
		// Stored under slot 3 before the base signIn restarts the app, so the restored state
		// carries a 7000-step goal and an 8 h sleep goal. The week chart's percentage divides by
		// this step goal.
		Target goals = new Target();
		goals.setStep_target("7000");
		goals.setSleep_target("8");
		app.saveInfoToSP(3, goals);
		L30BandApplication.sp.edit().putString("isshow", "0").commit();
		// The band's firmware version as "major.minor", as the app keeps it after reading the
		// band.
		app.putSpDeviceVersion(band.major + "." + band.minor);
		// The base signIn takes "classic", so a BLE band passes false. The extra name/value pairs
		// become fields of the stored user. Only the server-issued userId is kept here.
		userId = signIn(band.id, !ble, "height", "170", "weight", "60", "birthDate", "1990-02-03 00:00:00", "watchType", "L30")
				.get("userId");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setup can return before the fragment tagged "Activity" exists or has its view, so both
		// are polled.
		waitFor(() -> home(main) != null && home(main).getView() != null);
		settled(home(main)); // the goals and the last week's steps and sleep
		return main;
	}

	/** Waits until the screen has its answers from the server (a user waits for the loading dialog). */
	private static void settled(BaseFragment f) {
		// A count of requests still out. Zero means every answer has arrived and been shown.
		waitFor(() -> f.exchangeBase.getConnectCount() == 0);
	}

	private static HomePageActivity home(MainActivity main) {
		return (HomePageActivity) main.getSupportFragmentManager().findFragmentByTag("Activity");
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** The wall-clock time days from today at h:m, as the epoch second the band and the server keep. */
	static long at(int days, int h, int m) {
		// The local date and time are read as if they were UTC, with no zone shift. For example,
		// at(-1, 22, 0) is yesterday's 22:00 counted as UTC seconds, so the screens show 22:00
		// wherever the test runs.
		return LocalDate.now().plusDays(days).atTime(h, m).toEpochSecond(ZoneOffset.UTC);
	}

	/** Minutes of last night as the band records it: 22:00 to 06:00, 30 falling asleep, 210 light, 180 deep, 60 awake. */
	static final int[][] NIGHT = { { 16, 0 }, { 3, 0 }, { 1, 30 }, { 0, 120 }, { 1, 300 }, { 2, 420 }, { 17, 480 } };

	private void stepsOnServer(long start, int steps, int dist, int cal) {
		// One 10-minute record (600 s after start) for the bound band. uploadSteps returning
		// anything other than 0 fails the test at once, before any screen is checked.
		assertEquals(0, ReplacementServer.uploadSteps("{\"watchId\":\"" + band.id + "\",\"values\":[{\"startTime\":" + start
				+ ",\"endTime\":" + (start + 600) + ",\"steps\":" + steps + ",\"dist\":" + dist + ",\"cal\":" + cal + "}]}"));
	}

	/** The night before the given day (0 today) on the server, as the sync uploads it (minutes, times in ms). */
	private void nightOnServer(int day) {
		// The night starts at 22:00 of the day before the given one, in milliseconds, because the
		// sleep upload keeps ms and not seconds.
		long s = at(day - 1, 22, 0) * 1000;
		StringBuilder d = new StringBuilder();
		for (int[] m : NIGHT) {
			// Only the first element gets no leading comma, so the array stays valid JSON. The
			// mark {1, 30} becomes startTime s + 1 800 000.
			d.append(d.length() == 0 ? "" : ",").append("{\"startTime\":").append(s + m[1] * 60000L).append(",\"status\":")
					.append(m[0]).append("}");
		}
		// The totals match NIGHT: 30 + 60 + 210 + 180 = 480 minutes, ending 06:00. One awake
		// period.
		assertEquals(0, ReplacementServer.uploadSleep("{\"personId\":\"" + userId + "\",\"startTime\":" + s + ",\"endTime\":"
				+ (s + 480 * 60000L) + ",\"sleepDuration\":30,\"awakeDuration\":60,\"lightDuration\":210,"
				+ "\"deepDuration\":180,\"totalDuration\":480,\"awakeCount\":1,\"details\":[" + d + "]}"));
	}

	/** The bars the screen's chart shows once it has data from the server. */
	private static ArrayList<Integer> bars(Fragment f) {
		RelativeLayout rl = (RelativeLayout) f.getView().findViewById(R.id.viewRl);
		// The chart is added as the layout's first child only once the server's data has come, so
		// an empty layout means "not yet".
		waitFor(() -> rl.getChildCount() > 0 && rl.getChildAt(0) instanceof StatisticalView);
		return ((StatisticalView) rl.getChildAt(0)).getData();
	}

	private static StatisticalView chart(Fragment f) {
		// Called only for its wait. The data it returns is not needed here.
		bars(f);
		return (StatisticalView) ((RelativeLayout) f.getView().findViewById(R.id.viewRl)).getChildAt(0);
	}

	/** Opens the home tab's chart behind one of its progress bars. */
	private <T extends BaseFragment> T open(MainActivity main, int bar, Class<T> cls) {
		click(home(main), bar);
		// The pushed page is the top of the home tab's stack, and it is usable only once its view
		// exists.
		waitFor(() -> cls.isInstance(top()) && top().getView() != null);
		return cls.cast(top());
	}

	private <T extends BaseFragment> T switchTo(BaseFragment from, int tab, Class<T> cls) {
		click(from, tab);
		waitFor(() -> cls.isInstance(top()) && top().getView() != null);
		return cls.cast(top());
	}

	@Test
	public void tabsKeepTheirOwnStacksAndDoubleBackExits() throws InterruptedException {
		MainActivity main = signIn();
		open(main, R.id.steps_bar, RecordActivity.class);
		// Index 0 is the home tab's stack. Opening the chart pushed one page on it.
		assertEquals(1, MainActivity.fragmentStackArray.get(0).getFragmentSize());
		back(main);
		assertEquals(0, MainActivity.fragmentStackArray.get(0).getFragmentSize());
		Thread.sleep(1000); // the home page takes a tap on a bar a second after the last one
		RecordActivity record = open(main, R.id.steps_bar, RecordActivity.class);

		click(main, R.id.tab2_btn);
		assertEquals(1, MainActivity.mTabHost.getCurrentTab());
		// Switching tabs creates the Goals page under its own tag. Waiting for it ensures the
		// switch has finished before switching back.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Goals") instanceof GoalsActivity);
		click(main, R.id.tab1_btn);
		assertEquals(0, MainActivity.mTabHost.getCurrentTab());
		// Returning to the home tab drops the chart page that had been pushed on it, leaving the
		// stack empty.
		waitFor(() -> !record.isAdded());
		assertEquals(0, MainActivity.fragmentStackArray.get(0).getFragmentSize());

		// With nothing pushed, the first back only arms the exit. The second one finishes the
		// screen and kills the process.
		back(main);
		assertTrue(!main.isFinishing());
		back(main);
		assertTrue(main.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
	}

	private static void back(MainActivity main) {
		// Calls the activity's key handler directly, then runs the looper so any posted work or
		// timer check completes before the asserts.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void syncShowsTheBandsStepsAndSleepAndStoresThem() {
		// A band step's time is the end of its 10-minute window. Today's two entries add to 1200 +
		// 800 = 2000 steps, the number the home page must show.
		band.steps.add(new Band.Step(at(0, 11, 0), 1200, 5, 40000));
		band.steps.add(new Band.Step(at(0, 11, 30), 800, 3, 30000));
		band.steps.add(new Band.Step(at(-1, 10, 10), 500, 2, 20000)); // 10:00 to 10:10 yesterday
		for (int[] m : NIGHT) { // the night before that ends on mark 4
			// The earlier night is stored with its final status 17 replaced by 4, so the two
			// nights differ in their last mark.
			band.sleep.add(new Band.SleepMark(m[0] == 17 ? 4 : m[0], at(-2, 22, 0) + m[1] * 60L));
		}
		for (int[] m : NIGHT) {
			band.sleep.add(new Band.SleepMark(m[0], at(-1, 22, 0) + m[1] * 60L));
		}
		band.battery = 64;
		MainActivity main = signIn();
		HomePageActivity home = home(main);
		click(main, R.id.rl_reload);
		bandInRange();
		// Steps of 500 ms move the looper clock faster, so the sync's timed steps finish in fewer
		// rounds.
		waitFor(() -> "2000".equals(text(home, R.id.step_text)) && text(home, R.id.num_sleep).startsWith("6 "), 500);
		// Sleep shown is 480 minutes less 30 falling asleep and 60 awake: 390 = 6 h 30 min, the
		// 210 light plus 180 deep minutes.
		assertEquals("6 h 30 min", text(home, R.id.num_sleep));
		// Three step rows: today's two and yesterday's, which the server keeps from 10:00, the
		// start of its window.
		assertEquals(3, ReplacementServer.steps(userId).size());
		assertEquals(at(-1, 10, 0), ReplacementServer.steps(userId).get(0).get("startTime"));
		assertEquals(2, ReplacementServer.sleepRecords(userId).size());
		assertEquals("180", ReplacementServer.sleepRecords(userId).get(1).get("deepDuration"));
		// The sync leaves the band's records empty.
		assertTrue(band.steps.isEmpty() && band.sleep.isEmpty());
		// what went up came from the local store, which the uploads emptied
		assertTrue(SQLService.queryStep(userId).isEmpty() && SQLService.querySleep(userId).isEmpty());
		assertEquals(64, L30BandApplication.sp.getInt("battery", 0));
	}

	@Test
	public void syncedStepsWaitingForTheServerKeepEachRowsOwnTime() {
		band.steps.add(new Band.Step(at(0, 11, 0), 1200, 5, 40000));
		band.steps.add(new Band.Step(at(0, 11, 30), 800, 3, 30000));
		MainActivity main = signIn();
		ReplacementServer.stop(); // the upload fails: the rows stay in the local store, deleted later by their time
		click(main, R.id.rl_reload);
		bandInRange();
		// With the server down, the two rows must still reach the local store.
		waitFor(() -> SQLService.queryStep(userId).size() == 2, 500);
		HashSet<String> times = new HashSet<>();
		for (Databean row : SQLService.queryStep(userId)) {
			times.add(row.getTime());
		}
		// Two distinct times: a shared time would collapse the set to one entry.
		assertEquals(2, times.size());
	}

	@Test
	public void homePagesByDayAndByCalendar() {
		MainActivity main = signIn();
		HomePageActivity home = home(main);
		stepsOnServer(at(-1, 10, 0), 700, 490, 28000);
		stepsOnServer(at(-40, 10, 0), 900, 630, 36000);
		// Today is the newest day, so paging forward is refused with a toast and no request.
		click(main, R.id.The_Day_After);
		assertEquals(app.getString(R.string.no_more_data), toast());
		click(main, R.id.The_Day_Before);
		waitFor(() -> "700".equals(text(home, R.id.step_text)));
		LocalDate back = LocalDate.now().minusDays(40);
		// Paging back jumps to yesterday, the newest earlier day with data, and not to the record
		// 40 days back. back.plusDays(39) is yesterday, so the label is yesterday's weekday name.
		assertEquals(back.plusDays(39).getDayOfWeek().toString(), text(home, R.id.date));
		click(main, R.id.The_Day_After);
		assertEquals("0", text(home, R.id.step_text));
		assertEquals(app.getString(R.string.Today), text(home, R.id.date));
		settled(home);

		click(main, R.id.iv_calendar);
		// The wheels count from item 0. The year wheel starts at 1900, so the year item is year −
		// 1900, and month and day are one-based values less one.
		pick(R.id.save_birthday_btn, R.id.birthday_year, back.getYear() - 1900, R.id.birthday_mouth, back.getMonthValue() - 1,
				R.id.birthday_day, back.getDayOfMonth() - 1);
		waitFor(() -> "900".equals(text(home, R.id.step_text)));
	}

	@Test
	public void stepChartsShowTheServersDayWeekAndMonth() throws Exception {
		MainActivity main = signIn();
		stepsOnServer(at(0, 9, 10), 300, 210, 12000);
		stepsOnServer(at(0, 14, 0), 500, 350, 20000);
		stepsOnServer(at(-1, 10, 0), 700, 490, 28000);
		stepsOnServer(at(-40, 10, 0), 900, 630, 36000);
		// A record with 0 steps but 5400 distance at 00:05. It adds nothing to the step charts and
		// is the first bar of the distance chart.
		stepsOnServer(at(0, 0, 5), 0, 5400, 0);
		RecordActivity day = open(main, R.id.steps_bar, RecordActivity.class);
		ArrayList<Integer> hours = bars(day);
		assertEquals(24, hours.size());
		// One bar per hour, indexed by hour: the 09:10 record sits in bar 9.
		assertEquals(300, (int) hours.get(9));
		assertEquals(500, (int) hours.get(14));
		assertEquals("800", text(day, R.id.stepNum_text));

		RecordWeekActivity week = switchTo(day, R.id.tv_week, RecordWeekActivity.class);
		ArrayList<Integer> days = bars(week);
		// Monday is 0 and Sunday 6. For example, Wednesday (value 3) gives (3 + 6) % 7 = 2.
		int today = (LocalDate.now().getDayOfWeek().getValue() + 6) % 7;
		assertEquals(800, (int) days.get(today));
		// The week holds today's 800 and yesterday's 700, unless today is Monday and yesterday
		// falls in the week before.
		assertEquals(today == 0 ? 800 : 1500, sum(days));
		// Integer percent of the 7000 goal. For example, 1500 × 100 / 7000 = 21, shown as "21%".
		assertEquals(sum(days) * 100 / Integer.parseInt(Target.Instance().getStep_target()) + "%", text(week, R.id.goal_text));

		RecordMonthActivity month = switchTo(week, R.id.tv_months, RecordMonthActivity.class);
		click(month, R.id.Before_btn); // before the months have come
		click(month, R.id.After_btn);
		ArrayList<Integer> dates = bars(month);
		// One bar per day of the current month. Yesterday's 700 counts only if it is in this month
		// too.
		assertEquals(LocalDate.now().lengthOfMonth(), dates.size());
		assertEquals(800, (int) dates.get(LocalDate.now().getDayOfMonth() - 1));
		assertEquals(LocalDate.now().getDayOfMonth() == 1 ? 800 : 1500, sum(dates));

		for (int i = 0; i < 12; i++) {
			click(month, R.id.Before_btn);
		}
		// Twelve steps back from this month reach the same month of last year. Its title is parsed
		// back to that month's first day.
		Date first = new SimpleDateFormat("MMMM yyyy").parse(text(month, R.id.mouth)); // a month of last year
		String label = new SimpleDateFormat("EE,MMM dd'st'").format(first);
		// The first label of the month chart is that first day in the chart's own format.
		waitFor(() -> label.equals(chart(month).getMonthList().get(0)), 100);

		MainActivity.popBackStack();
		Thread.sleep(1000); // the home page takes one tap a second
		RecordActivity distance = open(main, R.id.distance_bar, RecordActivity.class);
		// The distance chart's hour 0 bar carries the 5400 of the 00:05 record. Its hint divides
		// by 1000 to give "5.4".
		assertEquals(5400, (int) bars(distance).get(0));
		assertEquals("5.4", chart(distance).getText()); // the first bar's hint, in km as a tap on it gives
	}

	private static int sum(ArrayList<Integer> list) {
		int s = 0;
		for (int v : list) {
			s += v;
		}
		return s;
	}

	@Test
	public void sleepChartsAndReportShowTheServersNights() {
		MainActivity main = signIn();
		nightOnServer(0);
		RecordSleepActivity day = open(main, R.id.sleep_bar, RecordSleepActivity.class);
		// These figures come from the single night put on the server. The bed and wake labels are
		// the NIGHT marks at 0 and 480 minutes after 22:00.
		waitFor(() -> text(day, R.id.sleep_time_text).equals("6h30min"));
		assertEquals("22h0", text(day, R.id.bed_time_text));
		assertEquals("6h0", text(day, R.id.wake_text_time_text));

		click(day, R.id.Sleep_report_btn);
		waitFor(() -> top() instanceof RecordNumSleepActivity && top().getView() != null);
		BaseFragment report = top();
		click(report, R.id.Before_btn); // before the nights have come
		click(report, R.id.After_btn);
		// The report's total is the uploaded totalDuration of 480 minutes. Light and deep show as
		// 210 and 180 minutes.
		waitFor(() -> text(report, R.id.num_total_sleep_text).equals("8 h 0 min"));
		assertEquals("3 h 30 min", text(report, R.id.num_sleep_text));
		assertEquals("3 h 0 min", text(report, R.id.num_deepsleep_text));
		assertEquals("0 h 30 min", text(report, R.id.num_fell_asleep_text));
		assertEquals("1 h 30 min", text(report, R.id.num_awake_for_text));
		assertEquals("1 times", text(report, R.id.num_awake_text));
		click(report, R.id.Sleep_data_btn);

		RecordSleepWeekActivity week = switchTo(day, R.id.tv_week, RecordSleepWeekActivity.class);
		// The week and month bars count the 390 minutes of sleep, on today's index.
		assertEquals(390, (int) bars(week).get((LocalDate.now().getDayOfWeek().getValue() + 6) % 7));
		RecordSleepMonthActivity month = switchTo(week, R.id.tv_months, RecordSleepMonthActivity.class);
		assertEquals(390, (int) bars(month).get(LocalDate.now().getDayOfMonth() - 1));
	}

	@Test
	public void aSleepDayPagedAWeekBackAndForthKeepsItsNight() {
		MainActivity main = signIn();
		nightOnServer(-2);
		RecordSleepActivity day = open(main, R.id.sleep_bar, RecordSleepActivity.class);
		settled(day);
		for (int i = 0; i < 7; i++) {
			click(day, R.id.Before_btn); // the seventh asks the server for the week before
		}
		settled(day);
		for (int i = 0; i < 5; i++) {
			// 7 steps back and 5 forward leave the page 2 days back, the day the night was put on
			// the server for.
			click(day, R.id.After_btn);
		}
		assertEquals("6h30min", text(day, R.id.sleep_time_text));
	}

	@Test
	public void theSleepScreenSharesItsScreenshot() {
		MainActivity main = signIn(false); // with the classic band the add button takes the screenshot
		RecordSleepActivity day = open(main, R.id.sleep_bar, RecordSleepActivity.class);
		settled(day);
		click(day, R.id.Add_sleep_btn);
		waitFor(() -> top() instanceof ShareActivity && top().getView() != null);
		ImageView shot = (ImageView) top().getView().findViewById(R.id.share_img);
		// The screenshot is taken from the whole window, so it is as wide as the decor view.
		assertEquals(main.getWindow().getDecorView().getWidth(), shot.getDrawable().getIntrinsicWidth());
		click(top(), R.id.share_btn);
		// The share button starts a chooser. The real ACTION_SEND intent travels inside it as
		// EXTRA_INTENT.
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		// The file name's number is cut off, so only the provider path is compared.
		assertEquals("content://com.elvomex.l30band.fileprovider/screenshots/", send.getParcelableExtra(Intent.EXTRA_STREAM)
				.toString().replaceAll("[0-9]+\\.png$", ""));
	}

	/** Opens the sleep screen's add dialog and picks one of its choices. */
	private RecordSleepActivity addSleepChoice(MainActivity main, int choice) {
		RecordSleepActivity day = open(main, R.id.sleep_bar, RecordSleepActivity.class);
		settled(day);
		click(day, R.id.Add_sleep_btn);
		// The dialog's choice is clicked straight on the dialog, then the looper is run so the
		// choice takes effect.
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return day;
	}

	@Test
	public void aSleepAddedByHandReachesTheServerAndTheReport() {
		MainActivity main = signIn();
		RecordSleepActivity day = addSleepChoice(main, R.id.btn_addsleep);
		waitFor(() -> top() instanceof AddSleepFragment && top().getView() != null);
		AddSleepFragment add = (AddSleepFragment) top();
		// The save is sent to the server. The wait also needs the fragment's progress dialog to
		// have closed.
		click(add, R.id.rl_save); // the defaults: yesterday 22:00 to today 07:00
		waitFor(() -> ReplacementServer.sleepRecords(userId).size() == 1 && !add.isDialogShow());
		// The server keeps the added sleep's start and end times in milliseconds.
		assertEquals(at(-1, 22, 0) * 1000, ReplacementServer.sleepRecords(userId).get(0).get("startTime"));
		assertEquals(at(0, 7, 0) * 1000, ReplacementServer.sleepRecords(userId).get(0).get("endTime"));
		click(add, R.id.rl_back);
		// The sleep screen reloads after the add page closes, and shows the 07:00 wake time once
		// the new night has arrived.
		waitFor(() -> text(day, R.id.wake_text_time_text).equals("7h0"));
		assertEquals("8h57min", text(day, R.id.sleep_time_text));
		click(day, R.id.Sleep_report_btn);
		waitFor(() -> top() instanceof RecordNumSleepActivity && top().getView() != null);
		BaseFragment report = top();
		// The report's total is the full span from 22:00 to 07:00, 540 minutes.
		waitFor(() -> text(report, R.id.num_total_sleep_text).equals("9 h 0 min"));
	}

	@Test
	public void aWakeTimeBeforeTheBedtimeIsRefused() {
		MainActivity main = signIn();
		addSleepChoice(main, R.id.btn_addsleep);
		waitFor(() -> top() instanceof AddSleepFragment && top().getView() != null);
		AddSleepFragment add = (AddSleepFragment) top();
		click(add, R.id.rl_awake);
		// Only the day wheel is turned. Item 0 is yesterday, and the wake hour stays at 07:00.
		pick(R.id.btn_save, R.id.kk_date, 0); // yesterday, 07:00: before 22:00
		click(add, R.id.rl_awake);
		pick(R.id.btn_cancel); // reopened and cancelled: still yesterday
		click(add, R.id.rl_save);
		assertEquals(app.getString(R.string.sleep_time_err), toast());
		assertTrue(!add.isDialogShow() && ReplacementServer.sleepRecords(userId).isEmpty());
	}

	@Test
	public void sleepModeStartsAndEndsOnTheBand() {
		MainActivity main = signIn();
		addSleepChoice(main, R.id.btn_startsleep);
		SleepModelActivity sleep = next(SleepModelActivity.class);
		// Sleep mode is on when the band reports mode 1 and the app has stored a nonzero value
		// under "SleepModelActivity".
		waitFor(() -> band.mode == 1 && L30BandApplication.sp.getLong("SleepModelActivity", 0) != 0);
		click(sleep, R.id.btn_awake);
		waitFor(() -> sleep.isFinishing());
		assertEquals(0, band.mode);
		// The default −1 tells a stored 0 apart from a removed key, so this checks that 0 was
		// written.
		assertEquals(0, L30BandApplication.sp.getLong("SleepModelActivity", -1));
	}
}
