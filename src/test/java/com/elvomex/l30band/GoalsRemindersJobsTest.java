package com.elvomex.l30band;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BLE40Service;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.model.Reminder;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.reminders.activity.RemindersActivity;
import com.elvomex.stubs.band.Band;
import com.elvomex.stubs.server.ReplacementServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Goals and Reminders tabs of a signed-in user with a bound band (BLE, but for one classic switch): to the band, the server and the app. */
public class GoalsRemindersJobsTest extends AppTestBase {
	/**
	 * The server keys reminders by the account's "id", the local SQL store by its "userId"; held
	 * and local use each one accordingly.
	 */
	private Map<String, String> account;
	private MainActivity main;

	@Test
	public void aGoalGoesToTheBandTheServerAndTheHomePage() {
		signIn();
		waitFor(() -> L30BandApplication.sp.contains("step_target")); // the home page has read the goals
		click(main, R.id.tab2_btn);
		tab("Goals").getView().findViewById(R.id.steps_layout).performClick();
		pick(R.id.save_steps_btn, R.id.steps_num, 11); // 12000
		answer(AlertDialog.BUTTON_POSITIVE);
		// The band advertises only after the change is confirmed, so the app links and sends the
		// new goal then.
		band.advertise();
		// 200 ms steps give the scan and the link clock time to complete.
		waitFor(() -> "12000".equals(Target.Instance().getStep_target()), 200);
		assertEquals(12000, band.goalSteps);
		assertEquals(5000, band.goalDistance);
		assertEquals("12000", ReplacementServer.goals(account.get("userId")).get("steps_target"));
		assertEquals("12000", L30BandApplication.sp.getString("step_target", null));

		tab("Goals").getView().findViewById(R.id.active_minutes_layout).performClick();
		pick(R.id.save_active_minutes_btn, R.id.active_minutes_num, 2); // 45 minutes
		answer(AlertDialog.BUTTON_POSITIVE);
		// Target.Instance() is the app's own goal model, so this waits until the app itself holds
		// the new value.
		waitFor(() -> "45".equals(Target.Instance().getActive_minutes_target()));
		assertEquals(45, band.goalActive);
		assertEquals("45", ReplacementServer.goals(account.get("userId")).get("active_target"));

		click(main, R.id.tab1_btn);
		View home = tab("Activity").getView();
		assertTrue(((TextView) home.findViewById(R.id.steps_goal)).getText().toString().contains("12000"));
		// The home page's step bar takes the new goal as its maximum.
		assertEquals(12000, ((ProgressBar) home.findViewById(R.id.steps_bar)).getMax());
	}

	@Test
	public void aNewReminderIsListedAndOnTheBand() {
		signIn();
		BaseFragment list = openReminders();
		assertEquals(View.VISIBLE, list.getView().findViewById(R.id.r1).getVisibility()); // empty state
		click(main, R.id.add_btn);
		View add = top().getView();
		add.findViewById(R.id.sport_img).performClick();
		add.findViewById(R.id.check_on_btn1).performClick(); // Mon
		add.findViewById(R.id.check_on_btn7).performClick(); // Sun
		add.findViewById(R.id.time_text).performClick();
		// Hour item 7 and minute item 30 give 7:30.
		pick(R.id.save_time_btn, R.id.hour, 7, R.id.min, 30);
		add.findViewById(R.id.save_btn).performClick();
		answer(AlertDialog.BUTTON_NEGATIVE); // "Yes"
		band.advertise();
		// Both the app's list and the server must hold the new reminder before the band's copy is
		// checked.
		waitFor(() -> RemindersActivity.mList.size() == 1 && !ReplacementServer.reminders(account.get("id")).isEmpty(), 200);

		Band.Reminder r = band.reminders.get(0);
		assertEquals(3, r.type);
		// Compared as minutes of the day: 7 * 60 + 30 = 450.
		assertEquals(7 * 60 + 30, r.hour * 60 + r.minute);
		// 0x41 sets bits 0 and 6, the Mon and Sun pattern that the server's repeat "1000001" also
		// holds.
		assertEquals(0x41, r.cycle);
		assertEquals("Sport", r.name);
		Map<String, String> held = ReplacementServer.reminders(account.get("id")).get(0);
		assertEquals("1000001", held.get("repeat"));
		assertEquals("7:30", held.get("time"));
		waitFor(() -> rows(list) == 1);
		View row = ((ListView) list.getView().findViewById(R.id.reminders_list)).getChildAt(0);
		assertEquals("7:30", ((TextView) row.findViewById(R.id.time_text)).getText().toString());
		assertEquals("Mon Sun", ((TextView) row.findViewById(R.id.week_text)).getText().toString().trim());
		// The local store holds the one reminder as well.
		assertEquals(1, SQLService.queryReminder(account.get("userId")).size());
	}

	@Test
	public void aReminderIsSwitchedOnAndOffAndDeleted() {
		signIn();
		// "off" (status "0") is held only by the server; "on" (status "1") is also put on the band
		// below, so the band matches the server before the list loads.
		String off = remind("7:30", "3", "0000001", "Sport", "0");
		String on = remind("21:00", "4", "1111111", "Sleep", "1");
		band.reminders.add(new Band.Reminder(4, 21, 0, 0x7F, "Sleep"));
		BaseFragment list = openReminders();
		waitFor(() -> rows(list) == 2);
		// Repeat "1111111" shows as Everyday; row 1 is the 21:00 reminder.
		assertEquals(app.getString(R.string.Everyday), week(list, 1));

		switchRow(list, 0); // on, while the band is not connected yet
		band.advertise();
		// Once linked, the pending switch goes out and the band holds both reminders.
		waitFor(() -> band.reminders.size() == 2, 200);
		waitFor(() -> "1".equals(local(off).getState()));
		// toast() also runs the looper, so each round can pick up the server's reply.
		waitFor(() -> "1".equals(held(off).get("status")) && "ok".equals(toast())); // the server's reply is in

		switchRow(list, 1); // off
		// Switching the 21:00 reminder off leaves only the 7:30 one on the band.
		waitFor(() -> band.reminders.size() == 1 && band.reminders.get(0).hour == 7);
		waitFor(() -> "0".equals(local(on).getState()));
		waitFor(() -> "0".equals(held(on).get("status")) && "ok".equals(toast()));

		click(main, R.id.edit_btn); // edited first, then deleted
		// edit_note_btn opens the row's edit page, which top() then returns.
		row(list, 0).findViewById(R.id.edit_note_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		top().getView().findViewById(R.id.time_text).performClick();
		pick(R.id.save_time_btn, R.id.hour, 8, R.id.min, 30);
		top().getView().findViewById(R.id.save_btn).performClick();
		answer(AlertDialog.BUTTON_NEGATIVE); // "Yes"
		band.advertise();
		// The edited time reaches the local store only after the band has linked and taken the
		// change.
		waitFor(() -> "8:30".equals(local(off).getTime()), 200);
		waitFor(() -> "8:30".equals(((TextView) row(list, 0).findViewById(R.id.time_text)).getText().toString()));

		click(main, R.id.edit_btn);
		row(list, 0).findViewById(R.id.edit_img).performClick();
		row(list, 0).findViewById(R.id.delete_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The server and the app's list both drop to one reminder; the band is then empty, because
		// the remaining 21:00 reminder is off.
		waitFor(() -> ReplacementServer.reminders(account.get("id")).size() == 1 && RemindersActivity.mList.size() == 1);
		assertTrue(band.reminders.isEmpty());
		assertNull(local(off));
		assertEquals("21:00", ReplacementServer.reminders(account.get("id")).get(0).get("time"));
	}

	@Test
	public void aSwitchTheBandDidNotAnswerIsSentAgain() {
		// The service is created and registered before sign-in, so the instance held here is the
		// one the app binds to, and the test can link it before switching.
		BLE40Service link = bindToService(BLE40Service.class);
		signIn();
		String id = remind("7:30", "3", "0000001", "Sport", "0");
		BaseFragment list = openReminders();
		waitFor(() -> rows(list) == 1);
		link.connect(Band.BLE_ADDRESS); // linked already, as the home page's sync leaves it
		waitFor(() -> BLE40Service.isConnected);
		// While the band is silent, the 0x08 frame reaches it but gets no reply.
		band.silent = true;
		switchRow(list, 0);
		waitFor(() -> band.lastFrame(0x08) != null);
		band.silent = false;
		// 100 ms steps move the clock past the reply timeout, so the switch is sent again, and
		// this time it is answered.
		waitFor(() -> "1".equals(local(id).getState()), 100); // after the reply timeout the switch goes out again
		assertEquals(1, band.reminders.size());
	}

	@Test
	public void aClassicBandsSwitchGoesOutWithNoFirmwareVersionStored() {
		freshClassicLink();
		band.id = "L30A0001";
		// Stored before signIn so that the app's restart already finds it, as the private signIn()
		// does too.
		L30BandApplication.sp.edit().putString("isshow", "0").commit();
		account = signIn(band.id, true);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String id = remind("7:30", "3", "0000001", "Sport", "0");
		BaseFragment list = openReminders();
		waitFor(() -> rows(list) == 1);
		switchRow(list, 0); // not linked yet: the page links the band first
		waitFor(() -> BluetoothUtils.isConnect);
		// The second switch goes out over the link the first one opened.
		switchRow(list, 0);
		waitFor(() -> "1".equals(local(id).getState()));
		assertEquals(1, band.reminders.size());
	}

	@Test
	public void anEditedReminderReachesTheBandAndTheList() {
		signIn();
		String id = remind("7:30", "3", "0000001", "Sport", "1");
		String offId = remind("21:00", "4", "1111111", "Sleep", "0");
		// The band's copy of "id", 7:30 with cycle 0x01, matches its server repeat "0000001".
		band.reminders.add(new Band.Reminder(3, 7, 30, 0x01, "Sport"));
		BaseFragment list = openReminders();
		waitFor(() -> rows(list) == 2);
		click(main, R.id.edit_btn);
		row(list, 0).findViewById(R.id.edit_note_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View edit = top().getView();
		edit.findViewById(R.id.eat_img).performClick();
		edit.findViewById(R.id.check_on_btn7).performClick(); // and Sun
		edit.findViewById(R.id.time_text).performClick();
		pick(R.id.save_time_btn, R.id.hour, 8, R.id.min, 15);
		edit.findViewById(R.id.save_btn).performClick();
		answer(AlertDialog.BUTTON_NEGATIVE); // "Yes"
		band.advertise();
		waitFor(() -> "8:15".equals(local(id).getTime()), 200);

		Band.Reminder r = band.reminders.get(0);
		// An edit replaces the band's reminder in place, so the band still holds one.
		assertEquals(1, band.reminders.size());
		// The Eat image gives type 1 on the band.
		assertEquals(1, r.type);
		assertEquals(8 * 60 + 15, r.hour * 60 + r.minute);
		// The old day bit 0x01 plus Sunday's 0x40 gives 0x41, stored locally as "01000001".
		assertEquals(0x41, r.cycle);
		assertEquals("Eat", r.name);
		assertEquals("01000001", local(id).getWeek());
		waitFor(() -> "8:15".equals(((TextView) row(list, 0).findViewById(R.id.time_text)).getText().toString()));
		assertEquals("1", held(id).get("status"));

		// a switched-off reminder edited at its own time goes to the band as a new one, and is on;
		// the one switched off last stays off
		waitFor(() -> rows(list) == 2);
		switchRow(list, 0);
		// Switching "id" off empties the band, and the server stores status "0".
		waitFor(() -> band.reminders.isEmpty() && "0".equals(held(id).get("status")) && "ok".equals(toast()));
		click(main, R.id.edit_btn);
		row(list, 1).findViewById(R.id.edit_note_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Saved without any change, the reminder is still sent.
		top().getView().findViewById(R.id.save_btn).performClick();
		answer(AlertDialog.BUTTON_NEGATIVE); // "Yes"
		band.advertise();
		waitFor(() -> band.reminders.size() == 1 && "1".equals(held(offId).get("status")), 200);
		assertEquals(21, band.reminders.get(0).hour);
		waitFor(() -> "1".equals(local(offId).getState()));
		// "id" stays off, locally and on the server.
		assertEquals("0", local(id).getState());
		assertEquals("0", held(id).get("status"));
	}

	@Test
	public void aReminderWithoutTypeOrWeekdayGetsTheMessageAndIsNotSaved() {
		signIn();
		openReminders();
		click(main, R.id.add_btn);
		View add = top().getView();
		Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		// A weekday without a type gives SelectTypeEvent; the second click on check_on_btn3 below
		// turns that day off again.
		add.findViewById(R.id.check_on_btn3).performClick();
		add.findViewById(R.id.save_btn).performClick();
		assertEquals(app.getString(R.string.SelectTypeEvent), toast());

		add.findViewById(R.id.sport_img).performClick();
		add.findViewById(R.id.check_on_btn3).performClick(); // no weekday left
		add.findViewById(R.id.save_btn).performClick();
		assertEquals(app.getString(R.string.SelectReminderWeek), toast());

		// One second of looper time passes, so any delayed work would have run before the checks.
		waitFor(() -> true, 1000);
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog()); // no "synchronise with the band?"
		assertTrue(band.received.isEmpty());
		assertTrue(ReplacementServer.reminders(account.get("id")).isEmpty());
		assertTrue(SQLService.queryReminder(account.get("userId")).isEmpty());
	}

	@Test
	public void theReminderFramesCarryTypeTimeWeekdayBitsAndName() {
		// connected() binds a fresh service and links it, with no sign-in, since WriteData is
		// handed the service directly.
		BLE40Service ble = connected();
		WriteData.writeAddRemind("128", "23", "5", "01111111", "Walk dog", ble); // custom type, every day
		waitFor(() -> band.reminders.size() == 1);
		// Type 128 is a single byte (-128 as a Java byte), then hour 23, minute 5 and cycle 0x7F
		// from "01111111", then the name in 16 UTF-16BE bytes.
		assertArrayEquals(concat(new byte[] {(byte) 128, 23, 5, 0x7F}, utf16("Walk dog")), band.lastFrame(0x08));

		WriteData.writeEditRemind("128", "23", "5", "2", "6", "0", "00000110", "Pills", ble); // Tue and Wed
		waitFor(() -> band.reminders.get(0).hour == 6);
		// The bytes follow the argument order: the old type, hour and minute, then type 2, the new
		// time 6:00 and cycle 0x06, then the name.
		assertArrayEquals(concat(new byte[] {(byte) 128, 23, 5, 2, 6, 0, 0x06}, utf16("Pills")), band.lastFrame(0x0A));

		// The delete frame carries only the hour and minute of the reminder as it now stands,
		// 6:00.
		WriteData.writeDeleteRemind("6", "0", ble);
		waitFor(() -> band.reminders.isEmpty());
		assertArrayEquals(new byte[] {6, 0}, band.lastFrame(0x09));
	}

	@Test
	public void theGoalFrameCarriesEachGoalLittleEndian() {
		BLE40Service ble = connected();
		WriteData.writeSetTarget("70000", "12", "90", "1250", "8", ble);
		// 70000 = 0x011170 gives 70 11 01, 12000 = 0x2EE0 gives E0 2E 00, 90 gives 5A 00, 1250 =
		// 0x04E2 gives E2 04 00 and 480 = 0x01E0 gives E0 01.
		waitFor(() -> band.goalSteps != 0);
		// steps 70000 (3 B), distance 12 km as 12000 (3 B), 90 min (2 B), 1250 kcal (3 B), 8 h as 480 min (2 B)
		assertArrayEquals(new byte[] {0x70, 0x11, 0x01, (byte) 0xE0, 0x2E, 0, 90, 0, (byte) 0xE2, 0x04, 0,
				(byte) 0xE0, 0x01}, band.lastFrame(0x59));
	}

	/** A user signed in with a bound band, stored as log in and binding store it; the app is started again. */
	private void signIn() {
		L30BandApplication.sp.edit().putString("isshow", "0").commit();
		account = signIn(band.id, false);
		// MainActivity is built after sign-in, so it starts with the user and band that were just
		// restored.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private BaseFragment tab(String tag) {
		return (BaseFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private BaseFragment openReminders() {
		click(main, R.id.tab3_btn);
		BaseFragment list = tab("Reminders");
		// Waits until the page reports its dialog closed, so the list has been loaded.
		waitFor(() -> !list.isDialogShow());
		return list;
	}

	/** A reminder the server holds for the user's band; returns its id. */
	private String remind(String time, String type, String repeat, String note, String status) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", account.get("id"));
		p.put("watchId", band.id);
		p.put("time", time);
		p.put("type", type);
		p.put("repeat", repeat);
		p.put("detail", note);
		p.put("status", status);
		// Returns the id the server assigns, which held and local look up later.
		return ReplacementServer.addReminder(p);
	}

	/** The reminder as the server holds it. */
	private Map<String, String> held(String id) {
		for (Map<String, String> r : ReplacementServer.reminders(account.get("id"))) {
			if (r.get("id").equals(id)) {
				return r;
			}
		}
		// Null once the server no longer holds the id.
		return null;
	}

	private Reminder local(String id) {
		for (Reminder r : SQLService.queryReminder(account.get("userId"))) {
			if (r.getId().equals(id)) {
				return r;
			}
		}
		// Null once the reminder is deleted locally, which the delete test asserts.
		return null;
	}

	private static int rows(BaseFragment list) {
		ListView lv = list.getView().findViewById(R.id.reminders_list);
		// populateItems lays out the rows so getChildCount counts them; a hidden list, shown while
		// the empty state is up, counts as zero rows.
		shadowOf(lv).populateItems();
		return lv.getVisibility() == View.VISIBLE ? lv.getChildCount() : 0;
	}

	private static View row(BaseFragment list, int i) {
		// Populates the rows first; without that, getChildAt would return null.
		rows(list);
		return ((ListView) list.getView().findViewById(R.id.reminders_list)).getChildAt(i);
	}

	private static String week(BaseFragment list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.week_text)).getText().toString().trim();
	}

	private static void switchRow(BaseFragment list, int i) {
		row(list, i).findViewById(R.id.switch_btn).performClick();
		answer(AlertDialog.BUTTON_NEGATIVE); // "Yes"
	}

	private static void answer(int button) {
		// Always the latest alert; in these screens the negative button is "Yes".
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] utf16(String name) {
		// The name goes into 16 zero-padded bytes, so up to 8 UTF-16 characters; a longer name
		// makes arraycopy throw.
		byte[] b = new byte[16];
		byte[] s = name.getBytes(StandardCharsets.UTF_16BE);
		System.arraycopy(s, 0, b, 0, s.length);
		return b;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
