package com.elvomex.l30band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.activity.DeviceBindSelectActivity;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.model.Reminder;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.settings.activity.ConnectDevice.EnablebluetoothActivity2;
import com.elvomex.l30band.settings.activity.ConnectDevice.SearchingSuccessfulActivity;
import com.elvomex.l30band.settings.activity.ConnectDevice.SearchingWrongActivity;
import com.elvomex.l30band.settings.activity.ConnectDevice.SelectL30BPlusActivity;
import com.elvomex.l30band.settings.activity.ConnectDevice.SetUpCallActivity;
import com.elvomex.l30band.settings.activity.ConnectDevice.SetUpEnableZewatchActivity;
import com.elvomex.l30band.settings.activity.ConnectDevice.SetUpSuccessfulZewatch2Activity;
import com.elvomex.l30band.settings.activity.ConnectDevice.SetUpZeActivity1;
import com.elvomex.l30band.settings.activity.ConnectDevice.SettingsPhoneActivity4;
import com.elvomex.stubs.band.Band;
import com.elvomex.stubs.server.ReplacementServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** Binding a band (BLE and classic) from the model choice to the main screen, and a failed bind. */
public class BindJobsTest extends AppTestBase {
	/**
	 * Set by signIn(); assertBound compares the server's bound user for the band with this
	 * account's userId.
	 */
	private Map<String, String> account;

	/** A signed-in user without a band, stored the way LoginAcitivity stores one, with goals and two active reminders. */
	private void signIn() {
		// The goal is stored before signIn(null, false) because that call ends in app.onCreate(),
		// which restores stored state; assertBound later expects 9000 steps on the band.
		Target goals = new Target();
		goals.setStep_target("9000");
		app.saveInfoToSP(3, goals);
		account = signIn(null, false);
		String[] times = {"07:30", "21:00"};
		// Two reminders with ids "1" and "2", both with state "1", so assertBound can require both
		// of them on the band.
		for (int i = 0; i < times.length; i++) {
			Reminder r = new Reminder();
			r.setId(String.valueOf(i + 1));
			r.setType("3");
			r.setNote("run");
			r.setTime(times[i]);
			r.setWeek("01111100");
			r.setState("1");
			SQLService.addReminder(r, account.get("userId"));
		}
	}

	/** From the model choice (as after login) to the bind screen, picking the scanned band for BLE. */
	private SettingsPhoneActivity4 toBindScreen(boolean classic) {
		signIn();
		// The classic link's static singleton would otherwise still hold the adapter of an earlier
		// test's app.
		freshClassicLink();
		DeviceBindSelectActivity select = Robolectric.buildActivity(DeviceBindSelectActivity.class,
				new Intent(app, DeviceBindSelectActivity.class).putExtra("origin", 11).putExtra("flag", "1")).setup().get();
		click(select, classic ? R.id.band_classic_btn : R.id.band_ble_btn);
		click(next(SetUpZeActivity1.class), R.id.set_up_btn);
		click(next(EnablebluetoothActivity2.class), R.id.next_btn);
		if (!classic) {
			SelectL30BPlusActivity scan = next(SelectL30BPlusActivity.class);
			bandInRange();
			ListView list = scan.findViewById(R.id.lv_ble_devices);
			// Each round moves the looper's clock by 500 ms, so the scan can report the
			// advertising band well within the 20 s real-time limit; exactly one device must be
			// listed before row 0 is picked.
			waitFor(() -> list.getAdapter().getCount() == 1, 500);
			list.performItemClick(list.getChildAt(0), 0, 0);
			click(scan, R.id.next_btn);
		}
		// Both branches meet here; next starts the bind, and the screen is returned so a caller
		// can wait for it to finish.
		SettingsPhoneActivity4 bind = next(SettingsPhoneActivity4.class);
		click(bind, R.id.next_btn);
		return bind;
	}

	private void assertBound() {
		assertEquals(band.id, L30BandApplication.sp.getString("watchId", null));
		assertEquals(band.id, app.deviceMsg.getDeviceId());
		assertEquals(account.get("userId"), ReplacementServer.boundUser(band.id));
		assertNotNull(band.clock);
		assertNotNull(band.lastFrame(0x12));
		assertEquals(2, band.reminders.size()); // the last active reminder too
		assertEquals(9000, band.goalSteps);
	}

	@Test
	public void bindsABleBand() {
		// Four set-up screens follow a BLE bind, each taken in start order, because next()
		// consumes the next started intent.
		toBindScreen(false);
		click(next(SearchingSuccessfulActivity.class), R.id.next_btn);
		click(next(SetUpCallActivity.class), R.id.next_btn);
		click(next(SetUpEnableZewatchActivity.class), R.id.next_btn);
		click(next(SetUpSuccessfulZewatch2Activity.class), R.id.next_btn);
		next(MainActivity.class);
		assertBound();
		// Only the BLE path stores the band's BLE address under keybindmacaddress; the classic
		// test checks "address" instead.
		assertEquals(Band.BLE_ADDRESS, L30BandApplication.sp.getString("keybindmacaddress", null));
	}

	@Test
	public void bindsAClassicBand() {
		// A classic bind goes straight to the last set-up screen.
		toBindScreen(true);
		click(next(SetUpSuccessfulZewatch2Activity.class), R.id.next_btn);
		next(MainActivity.class);
		assertBound();
		assertEquals(Band.CLASSIC_ADDRESS, L30BandApplication.sp.getString("address", null));
	}

	@Test
	public void aBandOfAnotherAccountIsNotBound() {
		// The band is already bound to a second account on the server, so this bind must be
		// refused.
		String bob = ReplacementServer.addAccount("bob@mail.example", "pw2").get("userId");
		ReplacementServer.bind(band.id, bob);
		toBindScreen(false);
		// The refusal comes as an alert, and its positive button leads to SearchingWrongActivity.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(SearchingWrongActivity.class);
		assertNull(L30BandApplication.sp.getString("watchId", null));
		assertNull(app.deviceMsg.getDeviceId());
		// The earlier binding on the server stays as it was.
		assertEquals(bob, ReplacementServer.boundUser(band.id));
	}

	@Test
	public void aBandThatDoesNotAnswerIsNotBound() {
		// With the band silent, the bind screen never gets a reply to its commands.
		band.silent = true;
		SettingsPhoneActivity4 bind = toBindScreen(false);
		// Four sends 3 s apart take 12 s of looper time, which 500 ms steps reach in about 24
		// rounds, inside the 20 s real-time limit.
		waitFor(bind::isFinishing, 500); // each command is sent 4 times, 3 s apart
		next(SearchingWrongActivity.class);
		assertNull(L30BandApplication.sp.getString("watchId", null));
		assertNull(ReplacementServer.boundUser(band.id));
	}
}
