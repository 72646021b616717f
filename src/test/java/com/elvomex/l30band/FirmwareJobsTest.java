/*
 * Covers the firmware jobs: the home page comparing the band's version with the server's, the
 * download of the update file, the BLE band's packet-by-packet update and the classic band's
 * redirect to a web page. homeChecked signs in with the BLE band and waits until the server's
 * version is stored. openUpdate and update then go through the badge, the confirm dialog and the
 * update page on the home tab's fragment stack. The packet test writes its own file first, so the
 * update skips the download, and it splits the frames the band received into start, data and end
 * frames. The last test calls CheckIsUpdateUtil directly with a stored server version.
 */
package com.elvomex.l30band;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.home.activity.UpdateFirmware;
import com.elvomex.l30band.home.activity.WebViewActivity;
import com.elvomex.l30band.settings.activity.ConnectDevice.SetUpSuccessfulZewatch2Activity;
import com.elvomex.l30band.settings.activity.ConnectDevice.SettingsPhoneActivity4;
import com.elvomex.l30band.settings.activity.FirmwareUpdateFragment;
import com.elvomex.l30band.utils.CRC16;
import com.elvomex.l30band.utils.CheckIsUpdateUtil;
import com.elvomex.l30band.utils.FileUtil;
import com.elvomex.stubs.server.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Firmware: the check, the download, the BLE band's update and the classic band's prompt. */
public class FirmwareJobsTest extends AppTestBase {
	/**
	 * The update file under the app's data path; openUpdate downloads into it when it is absent,
	 * and the packet test writes its own bytes there first.
	 */
	private File file;

	@Before
	public void updateFile() {
		// JUnit runs AppTestBase's @Before first, so app is already set here.
		file = new File(app.dataSavePath + "L30Bplus_Update_App.bin");
	}

	/** Main as a signed-in user with the BLE band; the home page reads the band's version and asks the server for its own. */
	private MainActivity homeChecked() {
		signIn(band.id, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		bandInRange();
		// The server's version reaches preferences once the check's reply is in; 200 ms steps
		// advance the clock for the scan and the link.
		waitFor(() -> L30BandApplication.sp.getString("server.firmware.version", null) != null, 200);
		// The condition holds at once, so this only moves the looper's clock 100 ms, letting posts
		// queued right after the reply run too.
		waitFor(() -> true, 100);
		return main;
	}

	/** Taps the home badge and confirms; the update screen opens (after the download when there is no file). */
	private FirmwareUpdateFragment openUpdate(MainActivity main) {
		click(main, R.id.rl_update);
		// The badge opens a confirm dialog; its OK button starts the download or opens the page.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// Stack 0 belongs to the home tab, and the update page is pushed onto it.
		waitFor(() -> MainActivity.fragmentStackArray.get(0).currentfragment() instanceof FirmwareUpdateFragment);
		waitFor(() -> true, 100);
		return (FirmwareUpdateFragment) MainActivity.fragmentStackArray.get(0).currentfragment();
	}

	/** Starts the update and waits for its end; back is pressed while it runs. */
	private void update(MainActivity main, FirmwareUpdateFragment screen) {
		screen.getView().findViewById(R.id.btn_update).performClick();
		waitFor(screen::isUpdate);
		// Back is pressed only once the update is running, and the assertSame that follows
		// requires it not to pop the page.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertSame(screen, MainActivity.fragmentStackArray.get(0).currentfragment());
		waitFor(() -> !screen.isUpdate(), 100);
		ProgressBar progress = (ProgressBar) screen.getView().findViewById(R.id.pb_loading);
		// A finished update leaves the progress bar full.
		assertEquals(progress.getMax(), progress.getProgress());
		assertEquals(app.getString(R.string.update_complete), ((TextView) screen.getView().findViewById(R.id.tv_update_title)).getText().toString());
	}

	@Test
	public void checkShowsTheBadgeWhenTheServerIsNewer() {
		MainActivity main = homeChecked();
		// The band reports 0.9 and the server 1.0, so the badge shows on the home page and on the
		// Settings tab alike.
		assertEquals("0.9", app.getSpDeviceVersion(""));
		assertEquals("1.0", L30BandApplication.sp.getString("server.firmware.version", null));
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_update).getVisibility());
		click(main, R.id.tab4_btn);
		View settings = main.getSupportFragmentManager().findFragmentByTag("Settings").getView();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_update).getVisibility());
	}

	@Test
	public void downloadFromSettingsPutsTheServersFileWhereTheUpdateReadsIt() {
		MainActivity main = homeChecked();
		click(main, R.id.tab4_btn);
		main.getSupportFragmentManager().findFragmentByTag("Settings").getView().findViewById(R.id.rl_update).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// Opened from the Settings tab, the page is pushed onto stack 3, the fourth tab's, not the
		// home tab's.
		waitFor(() -> MainActivity.fragmentStackArray.get(3).currentfragment() instanceof FirmwareUpdateFragment);
		assertArrayEquals(ReplacementServer.firmwareBytes(), FileUtil.getBytesFromFile(file));
	}

	@Test
	public void bleUpdateEndsWithTheBandOnTheServersVersion() {
		MainActivity main = homeChecked();
		band.versionAfterUpdate = new int[] {1, 0};
		FirmwareUpdateFragment screen = openUpdate(main);
		update(main, screen);
		assertArrayEquals(ReplacementServer.firmwareBytes(), band.firmware());
		assertEquals("1.0", band.major + "." + band.minor);
		assertEquals("1.0", app.getSpDeviceVersion(""));
		// A successful update deletes the file.
		assertFalse(file.exists());
		// The same button now leaves; the home tab's stack empties, and the badge hides because
		// the versions match.
		screen.getView().findViewById(R.id.btn_update).performClick(); // "start now" leaves
		waitFor(() -> MainActivity.fragmentStackArray.get(0).getFragmentSize() == 0);
		waitFor(() -> true, 100);
		assertEquals(View.GONE, main.findViewById(R.id.rl_update).getVisibility());
	}

	@Test
	public void classicBandIsSentToTheUpgradePageAfterBinding() {
		signIn(null, true);
		band.id = "L30A0001";
		// The bind screen is opened directly; signIn(null, true) stored the classic flag, so the
		// classic bind applies.
		SettingsPhoneActivity4 binding = Robolectric.buildActivity(SettingsPhoneActivity4.class).setup().get();
		click(binding, R.id.next_btn);
		next(SetUpSuccessfulZewatch2Activity.class);
		// The classic band reports 0.9, older than the server's version, so the app opens
		// UpdateFirmware, whose download button opens a web page instead of updating the band.
		assertEquals("0.9", app.getSpDeviceVersion(""));
		click(next(UpdateFirmware.class), R.id.download_btn);
		next(WebViewActivity.class);
		assertEquals("0", L30BandApplication.sp.getString("isshow", null));
	}

	@Test
	public void packetsCarryEighteenBytesEachAndTheEndFrameTheSumOfTheirCrcs() throws Exception {
		// CRC16 is first checked against a fixed value for the ASCII digits 1 to 9, because its
		// results build the expected end frame below.
		assertEquals(0x29B1, CRC16.getCRC("123456789".getBytes(StandardCharsets.US_ASCII)));
		// 40 bytes split as 18 + 18 + 4, so three packets with a short last one; i * 37 + 200 cut
		// to a byte gives varied values, so a shifted byte would show.
		byte[] bin = new byte[40];
		for (int i = 0; i < bin.length; i++) {
			bin[i] = (byte) (i * 37 + 200);
		}
		MainActivity main = homeChecked();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bin);
		}
		update(main, openUpdate(main)); // the file is there: no download
		assertArrayEquals(bin, band.firmware());
		List<byte[]> packets = new ArrayList<byte[]>();
		byte[] start = null, end = null;
		synchronized (band.received) {
			// Frames are sorted by their first two bytes: 6E 60 is the start, 6E 61 the end, and
			// any frame after the start that does not begin with 6E counts as data.
			for (byte[] f : band.received) {
				if (f[0] == 0x6E && f[1] == 0x60) {
					start = f;
				} else if (f[0] == 0x6E && f[1] == 0x61) {
					end = f;
				} else if (start != null && f[0] != 0x6E) {
					packets.add(f);
				}
			}
		}
		// The start frame carries the packet count, 3, in bytes 2 and 3, low byte first.
		assertArrayEquals(new byte[] {0x6E, 0x60, 3, 0, (byte) 0x8F}, start);
		int sum = 0;
		for (int i = 0; i < 3; i++) {
			// For i = 2 the slice is bytes 36 to 39, cut short by Math.min at the file's length.
			byte[] part = Arrays.copyOfRange(bin, i * 18, Math.min(bin.length, i * 18 + 18));
			assertArrayEquals(part, Arrays.copyOfRange(packets.get(i), 2, packets.get(i).length));
			// Each data packet begins with its index from 1 and a zero byte, then its data.
			assertEquals(i + 1, packets.get(i)[0]);
			assertEquals(0, packets.get(i)[1]);
			sum += CRC16.getCRC(part);
		}
		assertEquals(3, packets.size());
		// The end frame holds the sum of the three packets' CRCs as four bytes, low byte first.
		assertArrayEquals(new byte[] {0x6E, 0x61, (byte) sum, (byte) (sum >> 8), (byte) (sum >> 16), (byte) (sum >> 24), (byte) 0x8F}, end);
	}

	@Test
	public void upgradeIsAskedForOnlyWhenTheBandIsOlder() {
		// The server's version is stored directly; checkVersion compares the band version it is
		// given against it.
		L30BandApplication.sp.edit().putString("server.firmware.version", "1.2").commit();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		CheckIsUpdateUtil.UpdateCallBack callBack = new CheckIsUpdateUtil.UpdateCallBack() {
			public void onUnUpdate() {
				calls.add("none");
			}

			public void onOk() {
				calls.add("ok");
			}

			public void onCancel() {
				calls.add("cancel");
			}
		};
		// An equal band version (1.2) and a newer one (1.3) both call onUnUpdate with no dialog.
		CheckIsUpdateUtil.checkVersion(activity, "1.2", callBack);
		CheckIsUpdateUtil.checkVersion(activity, "1.3", callBack);
		assertEquals(Arrays.asList("none", "none"), calls);
		// Only the older 1.1 shows the prompt, and its positive button leads to onOk.
		CheckIsUpdateUtil.checkVersion(activity, "1.1", callBack);
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.Firmware_upgrade_required), shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> calls.size() == 3);
		assertEquals(Arrays.asList("none", "none", "ok"), calls);
	}
}
