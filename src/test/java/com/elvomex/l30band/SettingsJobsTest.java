package com.elvomex.l30band;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.activity.DeviceBindSelectActivity;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BLE40Service;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.login.activity.LoginAcitivity;
import com.elvomex.l30band.login.activity.PolicyActivity;
import com.elvomex.l30band.settings.activity.AboutUsActivity;
import com.elvomex.l30band.settings.activity.AdvancedSettingsActivity;
import com.elvomex.l30band.settings.activity.ChangePasswordActivity;
import com.elvomex.l30band.settings.activity.CountryActivity;
import com.elvomex.l30band.settings.activity.DateFormatActivity;
import com.elvomex.l30band.settings.activity.HelpActivity;
import com.elvomex.l30band.settings.activity.LanguageActivity;
import com.elvomex.l30band.settings.activity.LengthUnitsActivity;
import com.elvomex.l30band.settings.activity.NotificationsActivity;
import com.elvomex.l30band.settings.activity.PresetSleepFragment;
import com.elvomex.l30band.settings.activity.ResetZeWatchActivity;
import com.elvomex.l30band.settings.activity.SettingsActivity;
import com.elvomex.l30band.settings.activity.SettingsMyProfileActivity;
import com.elvomex.l30band.settings.activity.SettingsMyProfileActivityL30;
import com.elvomex.l30band.settings.activity.TimeFormatActivity;
import com.elvomex.l30band.settings.activity.UnBindActivity;
import com.elvomex.l30band.settings.activity.WeightUnitsActivity;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.stubs.server.ReplacementServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The Settings tab and the screens it opens, for a signed-in user with a bound band. */
public class SettingsJobsTest extends AppTestBase {
	/**
	 * The stored user returned by the base signIn. Its "userId" and "id" keys address the server
	 * and local records.
	 */
	Map<String, String> account;
	/**
	 * The activity built by signIn. Pages, started intents and results are read from it.
	 */
	MainActivity main;

	/** A signed-in user with a bound band, stored as LoginAcitivity and SettingsPhoneActivity4 store it; Settings tab open. */
	void signIn(boolean classic) {
		// A connected flag left over from another test's app would skip the link set-up, so it is
		// cleared first.
		BluetoothUtils.isConnect = false; // static, so it outlives the app of an earlier test
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		if (classic) {
			// A classic band gets its own id, set before signIn binds it on the server.
			band.id = "L30A0001";
		}
		// The extra pairs are stored as user fields. Weight 60.5 kg and height 170 cm are the
		// values the unit conversions below start from.
		account = signIn(band.id, classic, "nickName", "Ann", "birthDate", "1990-02-03 00:00:00", "height", "170", "weight", "60.5");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.tab4_btn);
		waitFor(() -> screen() instanceof SettingsActivity);
		// Drains the queue, so later next() and getNextStartedActivity calls see only screens
		// started by the test itself.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the permission requests of MainActivity
		}
	}

	/** The screen on top of the current tab: the page pushed last, else the tab's own page. */
	Fragment screen() {
		Fragment f = top();
		// The tab's own page is found by the tag in tabTextArray at the current tab index.
		return f != null ? f
				: main.getSupportFragmentManager().findFragmentByTag(MainActivity.tabTextArray[MainActivity.mTabHost.getCurrentTab()]);
	}

	@SuppressWarnings("unchecked")
	<V extends View> V v(int id) {
		// The cast is unchecked: a wrong view type shows up as a ClassCastException where the
		// result is used.
		return (V) screen().getView().findViewById(id);
	}

	String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	void tap(int id) {
		click(screen(), id);
	}

	/** Taps a row of the screen on top and waits for the screen it pushes. */
	<T extends Fragment> T open(int row, Class<T> cls) {
		tap(row);
		// Resumed and not just created, so its views have been filled before the test reads them.
		waitFor(() -> cls.isInstance(screen()) && screen().isResumed());
		return cls.cast(screen());
	}

	void back() {
		// Every pushed page here is left through its rl_back row.
		tap(R.id.rl_back);
	}

	// ---- profile ----

	@Test
	public void bleProfileIsSavedToTheServerAndTheBandAndShownAgain() {
		signIn(false);
		// The band's last report is kept in the local store. The frame sent on save takes its date
		// and time formats from here.
		SQLService.editTimeFormat(account.get("userId"), 1, 2); // the band last reported 24 h and week style dates
		open(R.id.myprofile_layout, SettingsMyProfileActivity.class);
		assertEquals("170 cm", text(R.id.height_text));
		((EditText) v(R.id.username_text)).setText("Ann B");
		tap(R.id.radiobutton_female);
		tap(R.id.height_text);
		// Item 0 of the unit wheel is ft in. 170 cm is 66.93 in, 5 ft 6.93 in, shown as 5'7".
		pick(R.id.save_height_btn, R.id.hight_utils, 0); // ft in: the wheel turns 170 cm into 5'7"
		assertEquals("5'7\" ft in", text(R.id.height_text));
		assertEquals("133.4 lbs", text(R.id.weight_text)); // 60.5 kg goes with it
		tap(R.id.birthday_text);
		// Year item 0 is 1900, and month and day items are one-based values less one: 85, 6 and 19
		// give 1985-07-20.
		pick(R.id.save_birthday_btn, R.id.birthday_year, 85, R.id.birthday_mouth, 6, R.id.birthday_day, 19);
		tap(R.id.save_btn);
		bandInRange(); // the unit changed: the band is told
		waitFor(() -> screen() instanceof SettingsActivity, 100);
		// Date format 2 and time format 1 from the stored report, then unit 1 for the new ft in
		// choice.
		assertArrayEquals(new byte[] {2, 1, 1}, band.lastFrame(0x52)); // date format, time format, unit
		Map<String, String> saved = ReplacementServer.account(MAIL);
		// Height is stored in inches (67) with unit 1, and weight in pounds (133.4) with unit 1.
		// Gender 1 follows the female button.
		assertEquals("Ann B|1|67|1|133.4|1|1985-07-20", saved.get("nickName") + "|" + saved.get("gender") + "|"
				+ saved.get("height") + "|" + saved.get("heightUnit") + "|" + saved.get("weight") + "|"
				+ saved.get("weightUnit") + "|" + saved.get("birthDate"));
		// Preferences keep the height unit under "lengthUnit", the key the base signIn also
		// writes.
		assertEquals("1", L30BandApplication.sp.getString("lengthUnit", null));

		open(R.id.myprofile_layout, SettingsMyProfileActivity.class);
		assertEquals("Ann B", text(R.id.username_text));
		assertEquals("5'7\" ft in", text(R.id.height_text));
		assertTrue(((CompoundButton) v(R.id.radiobutton_female)).isChecked());
	}

	@Test
	public void classicProfileIsSavedToTheServerAndTheBand() {
		signIn(true);
		open(R.id.myprofile_layout, SettingsMyProfileActivityL30.class);
		assertEquals(MAIL, text(R.id.email_text));
		tap(R.id.gender_text);
		// Item 1 of the gender wheel, saved as gender 1.
		pick(R.id.save_gender_btn, R.id.gender, 1);
		tap(R.id.weight_text);
		pick(R.id.save_weight_btn, R.id.weight_utils, 0); // lbs: the height goes to inches with it
		assertEquals("5'7\" ft in", text(R.id.height_text));
		tap(R.id.save_btn);
		waitFor(() -> screen() instanceof SettingsActivity, 100);
		// The classic page sends the same 0x52 frame, with unit 1 after the change to pounds.
		assertArrayEquals(new byte[] {1, 1, 1}, band.lastFrame(0x52));
		Map<String, String> saved = ReplacementServer.account(MAIL);
		assertEquals("1|67|1", saved.get("gender") + "|" + saved.get("height") + "|" + saved.get("heightUnit"));
	}

	@Test
	public void anEmptyNameStopsTheBleProfileSave() throws InterruptedException {
		emptyNameIsNotSaved(false, SettingsMyProfileActivity.class);
	}

	@Test
	public void anEmptyNameStopsTheClassicProfileSave() throws InterruptedException {
		emptyNameIsNotSaved(true, SettingsMyProfileActivityL30.class);
	}

	private void emptyNameIsNotSaved(boolean classic, Class<? extends Fragment> profile) throws InterruptedException {
		signIn(classic);
		// Read before the page opens, so an edit left behind by the page would change the
		// comparison.
		String name = L30BandApplication.getInstance().user.getName();
		open(R.id.myprofile_layout, profile);
		((EditText) v(R.id.username_text)).setText("");
		tap(R.id.save_btn);
		assertEquals(app.getString(R.string.InputUsername), toast());
		// Ten rounds of 100 ms real time with the looper run each time. A save that went out would
		// have an answer in time to leave the page.
		for (int i = 0; i < 10; i++) { // a save would be answered and leave the screen within this second
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(profile.isInstance(screen()));
		assertEquals(name, L30BandApplication.getInstance().user.getName());
	}

	@Test
	public void headImageIsUploadedAndShownAgainFromTheServer() throws Exception {
		signIn(false);
		open(R.id.myprofile_layout, SettingsMyProfileActivity.class);
		tap(R.id.iv_head);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_inphotos).performClick();
		// A 200 × 200 PNG in the app's files stands for the gallery's pick, handed back by file
		// URI.
		File picked = new File(app.getFilesDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		answer(Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(picked)));
		// The crop screen is answered with a 96 × 96 bitmap under "data". The page uploads that
		// bitmap.
		answer("com.android.camera.action.CROP",
				new Intent().putExtra("data", Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)));
		// The server leaves imgUrl empty until an upload sets it.
		waitFor(() -> ReplacementServer.account(MAIL).get("imgUrl").length() > 0);
		String imgUrl = ReplacementServer.account(MAIL).get("imgUrl");
		byte[] written = Files.readAllBytes(new File(L30BandApplication.sp.getString("keyUserHeader", "")).toPath());
		// The file the app saved under "keyUserHeader" holds the same bytes the server received.
		assertArrayEquals(written, ReplacementServer.image(imgUrl));
		waitFor(() -> imgUrl.equals(L30BandApplication.sp.getString("imgUrl", null)));
		back();
		open(R.id.myprofile_layout, SettingsMyProfileActivity.class);
		ImageView head = v(R.id.iv_head);
		// On reopening, the head image comes back from the server's imgUrl.
		waitFor(() -> head.getDrawable() != null);
	}

	/** Answers the screen the app started for a result with this action. */
	void answer(String action, Intent data) {
		// Fails with a NullPointerException if nothing was started for a result.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		// RESULT_OK with the given data, run on the main looper so the page handles it before the
		// next step.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void passwordChangeIsCheckedAndTheNewOneLogsIn() {
		signIn(false);
		open(R.id.myprofile_layout, SettingsMyProfileActivity.class);
		open(R.id.change_password_layout, ChangePasswordActivity.class);
		// Each row holds old, new and repeated passwords, then the toast expected for it. Each row
		// is refused before anything reaches the server, so the server password stays PASSWORD
		// through all three.
		String[][] cases = {{"wrong11", "newpass1", "newpass1", "The old password is incorrect"},
				{PASSWORD, "short", "short", "The password must have 6 to 16 characters"},
				{PASSWORD, "newpass1", "newpass2", "The two passwords do not match"}};
		for (String[] c : cases) {
			((EditText) v(R.id.oldpassword_edit)).setText(c[0]);
			((EditText) v(R.id.newpassword_edit)).setText(c[1]);
			((EditText) v(R.id.repeated_password_edit)).setText(c[2]);
			tap(R.id.edit_password_btn);
			assertEquals(c[3], toast());
		}
		((EditText) v(R.id.repeated_password_edit)).setText("newpass1");
		tap(R.id.edit_password_btn);
		waitFor(() -> screen() instanceof SettingsMyProfileActivity);
		assertEquals("newpass1", ReplacementServer.account(MAIL).get("password"));
		// the new password is the old one of the next change, and the one the log-in page offers
		open(R.id.change_password_layout, ChangePasswordActivity.class);
		((EditText) v(R.id.oldpassword_edit)).setText("newpass1");
		((EditText) v(R.id.newpassword_edit)).setText("newpass3");
		((EditText) v(R.id.repeated_password_edit)).setText("newpass3");
		tap(R.id.edit_password_btn);
		waitFor(() -> screen() instanceof SettingsMyProfileActivity);
		assertEquals("newpass3", ReplacementServer.account(MAIL).get("password"));

		LoginAcitivity login = Robolectric.buildActivity(LoginAcitivity.class).setup().get();
		((EditText) login.findViewById(R.id.email_edit)).setText(MAIL);
		// The log-in page fills in the last password changed for the typed mail.
		assertEquals("newpass3", ((EditText) login.findViewById(R.id.password)).getText().toString());
		click(login, R.id.login_btn);
		next(MainActivity.class);
	}

	@Test
	public void chosenCountryIsKeptAndShown() {
		signIn(false);
		open(R.id.myprofile_layout, SettingsMyProfileActivity.class);
		open(R.id.change_country_layout, CountryActivity.class);
		ListView list = v(R.id.country_list);
		// Item 3 is shown as "United States" and saved to the server as countryId "3".
		shadowOf(list).performItemClick(3);
		back();
		waitFor(() -> screen() instanceof SettingsMyProfileActivity);
		assertEquals("United States", text(R.id.country_text));
		tap(R.id.save_btn);
		waitFor(() -> screen() instanceof SettingsActivity);
		assertEquals("3", ReplacementServer.account(MAIL).get("countryId"));
		open(R.id.myprofile_layout, SettingsMyProfileActivity.class);
		assertEquals("United States", text(R.id.country_text));
	}

	// ---- band settings ----

	@Test
	public void bandAlertsAreReadFromAndWrittenToTheBand() {
		// Index 4 is the missed-call switch and index 3 the SMS one, as the page reads and writes
		// them.
		band.switches[4] = 0; // missed call off on the band
		signIn(false);
		open(R.id.notifications_layout, NotificationsActivity.class);
		bandInRange();
		CheckBox missed = v(R.id.missed_btn);
		waitFor(() -> !missed.isChecked(), 100);
		tap(R.id.sms_btn);
		waitFor(() -> band.switches[3] == 0, 100);
		// The default 1 means this passes only if 0 was actually written.
		assertEquals(0, L30BandApplication.sp.getInt("sms", 1));
	}

	@Test
	public void aClassicBandThatNeverAnswersIsAskedFiveTimesThenLetGo() {
		freshClassicLink();
		band.silent = true;
		signIn(true);
		// Bluetooth off when the page opens makes it request enabling. It is turned on before that
		// request is answered.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false); // so the page asks once it listens
		open(R.id.notifications_layout, NotificationsActivity.class);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		answer(BluetoothAdapter.ACTION_REQUEST_ENABLE, new Intent());
		// With 500 ms steps, the five asks 2 s apart fit in about 20 rounds. The Failed toast ends
		// them.
		waitFor(() -> app.getString(R.string.Failed).equals(toast()), 500); // an ask every 2 s
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The silent band received exactly five asks and answered none.
		assertEquals(5, band.received.size());
	}

	/** Opens Advanced; the band is read once it is in range. */
	void openAdvanced() {
		open(R.id.advanced_layout, AdvancedSettingsActivity.class);
		bandInRange();
		// Frame 0x64 sent means the page has asked the band for its settings. Running the looper
		// once more applies the answer.
		waitFor(() -> BLE40Service.isConnected && band.lastFrame(0x64) != null, 100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void brightnessRingAndVolumeAreReadFromAndWrittenToTheBand() {
		// Index 0 of the switches carries the brightness level. Volume 4 is read into the seek
		// bar.
		band.switches[0] = 2;
		band.volume = 4;
		signIn(false);
		openAdvanced();
		SeekBar volume = v(R.id.sb_sound);
		waitFor(() -> volume.getProgress() == 4);
		assertTrue(((CheckBox) v(R.id.ring_btn)).isChecked());
		tap(R.id.plan3_img);
		// The third level image writes 4 to the brightness switch.
		waitFor(() -> band.switches[0] == 4);
		tap(R.id.iv_add);
		waitFor(() -> band.volume == 5);
		tap(R.id.ring_btn);
		waitFor(() -> band.switches[2] == 0);
		back();
		open(R.id.advanced_layout, AdvancedSettingsActivity.class);
		waitFor(() -> !((CheckBox) v(R.id.ring_btn)).isChecked() && ((SeekBar) v(R.id.sb_sound)).getProgress() == 5);
		// The reopened page draws levels up to the third blue and the fourth grey.
		assertEquals(R.drawable.plan_blue_middle, shadowOf(v(R.id.plan3_img).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.plan_gray_right, shadowOf(v(R.id.plan4_img).getBackground()).getCreatedFromResId());
	}

	@Test
	public void timeFormatIsReadFromAndWrittenToTheBand() {
		signIn(false);
		openAdvanced();
		open(R.id.time_layout, TimeFormatActivity.class);
		waitFor(() -> v(R.id.twenty).getVisibility() == View.VISIBLE); // 24 h on the band
		tap(R.id.format_twelve_layout);
		// Index 1 of formats is the time format. 0 is the 12 h choice.
		waitFor(() -> band.formats[1] == 0);
		back();
		open(R.id.time_layout, TimeFormatActivity.class);
		waitFor(() -> v(R.id.twelve_btn).getVisibility() == View.VISIBLE);
		// The local store keeps the new time format too.
		assertEquals(0, SQLService.queryUserSet(account.get("userId")).getTime_format());
	}

	@Test
	public void dateFormatIsReadFromAndWrittenToTheBand() {
		// Index 0 of formats is the date format. 1 shows the mdy choice, and the week choice
		// writes 2.
		band.formats[0] = 1;
		signIn(false);
		openAdvanced();
		open(R.id.date_layout, DateFormatActivity.class);
		waitFor(() -> v(R.id.mdy_btn).getVisibility() == View.VISIBLE);
		tap(R.id.week_layout);
		waitFor(() -> band.formats[0] == 2);
		assertEquals(1, band.formats[1]); // the time format is kept
		back();
		open(R.id.date_layout, DateFormatActivity.class);
		waitFor(() -> v(R.id.week_btn).getVisibility() == View.VISIBLE);
	}

	@Test
	public void languageAndUnitRowsOpenTheirPagesWhichShowTheChoice() {
		signIn(false); // km and kg
		open(R.id.advanced_layout, AdvancedSettingsActivity.class);
		ListView list = open(R.id.Language_layout, LanguageActivity.class).getView().findViewById(R.id.language_list);
		// A click on position 1 of the language list marks that row as chosen.
		list.performItemClick(null, 1, 1);
		assertTrue(((CheckedTextView) list.getAdapter().getView(1, null, list)).isChecked());
		back();
		open(R.id.length_layout, LengthUnitsActivity.class);
		assertEquals(View.VISIBLE, v(R.id.km_btn).getVisibility());
		tap(R.id.miles_layout);
		assertEquals(View.VISIBLE, v(R.id.miles_btn).getVisibility());
		assertEquals(View.GONE, v(R.id.km_btn).getVisibility());
		back();
		open(R.id.weigth_layout, WeightUnitsActivity.class);
		assertEquals(View.VISIBLE, v(R.id.kg_btn).getVisibility());
		tap(R.id.pounds_layout);
		assertEquals(View.VISIBLE, v(R.id.pounds_btn).getVisibility());
		assertEquals(View.GONE, v(R.id.kg_btn).getVisibility());
		back();
		// the choices are kept, also for the next start
		open(R.id.length_layout, LengthUnitsActivity.class);
		assertEquals(View.VISIBLE, v(R.id.miles_btn).getVisibility());
		back();
		open(R.id.weigth_layout, WeightUnitsActivity.class);
		assertEquals(View.VISIBLE, v(R.id.pounds_btn).getVisibility());
		// Both units are kept as "1" in preferences: miles for length, pounds for weight.
		assertEquals("11", L30BandApplication.sp.getString("lengthUnit", null) + L30BandApplication.sp.getString("weightUnit", null));
	}

	@Test
	public void presetSleepIsReadFromAndWrittenToTheBand() {
		signIn(false);
		openAdvanced();
		open(R.id.country_layout, PresetSleepFragment.class);
		// 22:00 and 07:00 with the ring box checked are what the band reports before any change.
		waitFor(() -> text(R.id.tv_sleep_start_time).equals("22:00"));
		assertEquals("07:00", text(R.id.tv_sleep_end_time));
		assertTrue(((CheckBox) v(R.id.cb_ring_btn)).isChecked());
		tap(R.id.rl_sleep_start);
		// The hour and minute wheels are indexed by value: items 23 and 30 give 23:30.
		pick(R.id.save_time_btn, R.id.hour, 23, R.id.min, 30);
		tap(R.id.rl_sleep_end);
		pick(R.id.save_time_btn, R.id.hour, 6, R.id.min, 45);
		tap(R.id.save_btn);
		// The end hour arriving means the save reached the band. The start time is checked with
		// it.
		waitFor(() -> band.sleepEnd[0] == 6);
		assertArrayEquals(new int[] {23, 30, 6, 45}, new int[] {band.sleepStart[0], band.sleepStart[1], band.sleepEnd[0], band.sleepEnd[1]});
		tap(R.id.cb_ring_btn);
		// The ring box toggles the band's automatic sleep flag.
		waitFor(() -> !band.autoSleep);
		back();
		open(R.id.country_layout, PresetSleepFragment.class);
		waitFor(() -> text(R.id.tv_sleep_start_time).equals("23:30"));
		assertEquals("06:45", text(R.id.tv_sleep_end_time));
		assertFalse(((CheckBox) v(R.id.cb_ring_btn)).isChecked());
	}

	// ---- unpair, reset ----

	@Test
	public void unpairUnbindsOnTheServerAndForgetsTheBand() {
		signIn(false);
		Map<String, String> reminder = new HashMap<>();
		// The reminder is keyed by the account's "id", the key the reminders query below uses too.
		reminder.put("userId", account.get("id"));
		reminder.put("watchId", band.id);
		reminder.put("repeat", "1111111");
		reminder.put("time", "8:00");
		ReplacementServer.addReminder(reminder);
		open(R.id.setup_layout, UnBindActivity.class);
		tap(R.id.unpair_btn);
		next(DeviceBindSelectActivity.class);
		assertNull(ReplacementServer.boundUser(band.id));
		assertTrue(ReplacementServer.reminders(account.get("id")).isEmpty());
		// Unpairing removes the band's id and address from preferences.
		assertNull(L30BandApplication.sp.getString("watchId", null));
		assertNull(L30BandApplication.sp.getString("keybindmacaddress", null));
		// The main screen closes and the bind selection screen opens instead.
		assertTrue(main.isFinishing());
	}

	@Test
	public void resetClearsTheBandAndTheServerThenLogsIn() {
		// A nonzero goal on the band shows that the reset cleared it.
		band.goalSteps = 9000;
		signIn(false);
		open(R.id.reset_layout, ResetZeWatchActivity.class);
		// The reset page's confirm button shares the unpair page's id.
		tap(R.id.unpair_btn);
		bandInRange();
		waitFor(() -> band.lastFrame(0x11) != null, 100); // the band's factory reset
		next(LoginAcitivity.class);
		assertEquals(0, band.goalSteps);
		assertNull(ReplacementServer.boundUser(band.id));
		assertTrue(main.isFinishing());
	}

	// ---- help, about ----

	@Test
	public void helpShowsVersionsAndOpensGuidesFaqTermsAndMail() {
		signIn(false);
		app.putSpDeviceVersion("0.9");
		open(R.id.help_layout, HelpActivity.class);
		assertEquals(band.id, text(R.id.dn_num_text));
		// The hardware version row shows the stored device version.
		assertEquals("0.9", text(R.id.tv_help_hwver));
		tap(R.id.title_faq);
		assertEquals("http://help.watchvendor.example/hc/en-us", next(PolicyActivity.class).getIntent().getStringExtra("url"));
		tap(R.id.title_terms_of_service);
		next(PolicyActivity.class);
		tap(R.id.title_download);
		AlertDialog guides = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the guide list opens a guide by its URL.
		shadowOf(guides).clickOnItem(1);
		assertEquals("http://www.watchvendor.example/assets/user-guide-zewatch3.pdf",
				shadowOf(app).getNextStartedActivity().getDataString());
		tap(R.id.contact_btn);
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals("mailto:support@watchvendor.example", mail.getDataString());
		// The mail body carries the band's id and the account's mail on labelled lines.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("D/N......" + band.id));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Account......" + MAIL));
	}

	@Test
	public void aboutShowsTheAboutText() {
		signIn(false);
		open(R.id.about_layout, AboutUsActivity.class);
		// The text view shows AboutInfo with each "-" turned into a blank line.
		assertEquals(app.getString(R.string.AboutInfo).replace("-", "\n\n"), text(R.id.text_about_us)); // each "-" a paragraph
	}

	// ---- rules ----

	/** The frames the band receives from the profile and format screens (after 6E 01, before 8F). */
	@Test
	public void formatAndPresetFramesCarryTheirFieldsInTheBandsOrder() {
		byte[][] sent = new byte[1][];
		// The service is never bound or connected. The override only keeps the last frame, so each
		// assert reads the frame of the call just before it.
		BLE40Service ble = new BLE40Service() {
			@Override
			public synchronized void sendDataToPedometer(byte[] data) {
				sent[0] = data;
			}
		};
		WriteData.writeTimeFormat(1, 2, 0, ble); // time format, date format, unit
		// Arguments come as time, date, unit, but the frame sends date first: (1, 2, 0) becomes 2,
		// 1, 0 after 0x52.
		assertArrayEquals(new byte[] {0x52, 2, 1, 0}, sent[0]);
		WriteData.writeSleepPreSet(5, "23:30", null, ble);
		// The non-null time is sent as hour and minute bytes after the first argument. "23:30"
		// gives 23, 30.
		assertArrayEquals(new byte[] {0x63, 5, 23, 30}, sent[0]);
		WriteData.writeSleepPreSet(6, null, "6:45", ble);
		assertArrayEquals(new byte[] {0x63, 6, 6, 45}, sent[0]);
		WriteData.writeEditeOpenClose(5, 1, 0, 1, 0, 1, 1, 0, ble);
		// 0x51 followed by the eight values in the order given.
		assertArrayEquals(new byte[] {0x51, 5, 1, 0, 1, 0, 1, 1, 0}, sent[0]);
	}

	/** The unit conversions of the profile's height and weight wheels. */
	@Test
	public void heightAndWeightConversions() {
		// 170 cm is 66.93 in, 5 ft 6.93 in, which rounds to 5'7".
		assertArrayEquals(new int[] {5, 7}, MathUtils.cmToFt(170));
		assertArrayEquals(new int[] {3, 0}, MathUtils.cmToFt(90));
		assertArrayEquals(new int[] {6, 0}, MathUtils.cmToFt(182)); // 5'11.65" rounds up to the next foot
		assertEquals(67, MathUtils.cmToIn(170));
		assertEquals(67, MathUtils.ftToIn("5'7\""));
		// 67 in × 2.54 = 170.18 cm, stored as 170. It is the reverse of cmToIn(170).
		assertEquals(170, MathUtils.ftToCm("5'7\""));
		assertEquals(170, MathUtils.inToCm(67));
		assertEquals("5'7\"", MathUtils.inToFt(67));
		// 72 inches is exactly 6 feet, written with 0 inches.
		assertEquals("6'0\"", MathUtils.inToFt(72));
		assertArrayEquals(new int[] {133, 4}, MathUtils.kgTolbs("60.5")); // 133.37 lbs, first decimal raised by one
		assertArrayEquals(new int[] {135, 0}, MathUtils.kgTolbs("61.2")); // 134.92 carries into the pounds
		// 133.4 lbs goes back to the 60.5 kg the profile started from.
		assertArrayEquals(new int[] {60, 5}, MathUtils.lbsToKg("133.4"));
	}
}
