/*
 * Opens the screens that no path in the app leads to and checks what they do. These are the set-up
 * pages on the Settings tab and their unpairing, the older pairing chain for the classic band, and
 * the search screen that binds an L30 band or reports failure. Fragment pages are pushed onto
 * MainActivity's Settings stack the way the app pushes its own, while activities are started
 * directly and then followed through the screens they start. Each binding is checked on the server
 * side and in the app's stored device state.
 */
package com.elvomex.l30band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.View;

import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.login.activity.EnablebluetoothActivity;
import com.elvomex.l30band.login.activity.PressZeWatchActivity;
import com.elvomex.l30band.login.activity.SearchingSuccessfulActivity;
import com.elvomex.l30band.login.activity.SearchingWrongActivity;
import com.elvomex.l30band.login.activity.SetUpZeActivity;
import com.elvomex.l30band.login.activity.ZefitSearchingActivity;
import com.elvomex.l30band.settings.activity.SetUpZeBraceletActivity;
import com.elvomex.l30band.settings.activity.SetUpZeFitActivity;
import com.elvomex.l30band.settings.activity.SetUpZeWatchActivity;
import com.elvomex.l30band.settings.activity.ConnectDevice.SetUpSuccessfulZewatch2Activity;
import com.elvomex.l30band.settings.activity.ConnectDevice.SetUpZeActivity1;
import com.elvomex.l30band.settings.activity.ConnectDevice.SettingsPhoneActivity4;
import com.elvomex.stubs.server.ReplacementServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** The screens nothing in the app opens, each started by its Intent or pushed as MainActivity pushes fragments. */
public class UnreachedScreensTest extends AppTestBase {

	/** Main on the Settings tab, for a signed-in user. */
	private void settingsTab() {
		click(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.tab4_btn);
		// Without this, a next(...) check would find that prompt instead of the screen under test.
		shadowOf(app).clearNextStartedActivities(); // Main's permission request
	}

	private static <T extends BaseFragment> View push(T f, Bundle b) {
		MainActivity.toNextFragment(f, R.id.content_framelayout, b);
		// The fragment transaction runs later, and the page can be used only once its view exists
		// and it is resumed, hence the wait.
		waitFor(() -> f.getView() != null && f.isResumed());
		return f.getView();
	}

	/** The page on top of the Settings tab, once it is on screen. */
	private static View page() {
		// top() is read once, so this waits for whichever page is on top at the time of the call.
		BaseFragment f = top();
		waitFor(() -> f.getView() != null && f.isResumed());
		return f.getView();
	}

	@Test
	public void theSetUpPagesPageAndUnpairTheBand() {
		signIn("L300001", true);
		settingsTab();
		// Type 3 opens the watch set-up page. Its view is kept because unpairing is tapped on it
		// later, after other pages are pushed over it.
		View watch = push(new SetUpZeWatchActivity(), ScreensOpenTest.bundle("type", 3));
		click(watch, R.id.next_page_btn);
		click(page(), R.id.next_page_btn);
		// Index 3 is the fragment stack of the Settings tab, the tab opened by tab4_btn.
		assertTrue(MainActivity.fragmentStackArray.get(3).currentfragment() instanceof SetUpZeFitActivity);
		click(page(), R.id.forward_page_btn);
		assertTrue(MainActivity.fragmentStackArray.get(3).currentfragment() instanceof SetUpZeBraceletActivity);
		click(watch, R.id.unpair_btn);
		next(SetUpZeActivity1.class);
		assertNull(ReplacementServer.boundUser("L300001"));
		assertEquals("", app.deviceMsg.getDeviceId());
	}

	@Test
	public void theOldPairingChainBindsTheClassicBand() {
		Map<String, String> user = signIn(null, true); // the classic band
		freshClassicLink();
		click(Robolectric.buildActivity(SetUpZeActivity.class).setup().get(), R.id.set_up_btn);
		click(next(EnablebluetoothActivity.class), R.id.next_btn);
		click(next(PressZeWatchActivity.class), R.id.next_btn);
		click(next(SettingsPhoneActivity4.class), R.id.next_btn);
		next(SetUpSuccessfulZewatch2Activity.class);
		// The chain ends with a binding: the server maps the band's id to the signed-in user.
		assertEquals(user.get("userId"), ReplacementServer.boundUser(band.id));
	}

	@Test
	public void zefitSearchingBindsAnL30BandOrFails() {
		Map<String, String> user = signIn(null, false);
		freshClassicLink();
		ActivityController<ZefitSearchingActivity> none = Robolectric.buildActivity(ZefitSearchingActivity.class).setup();
		click(next(SearchingWrongActivity.class), R.id.set_up_btn); // no bonded band named L30
		none.pause().stop().destroy(); // it finished
		// Renaming the bonded classic device to L30 and giving the band this id lets the next
		// search find it and bind it as L300001.
		shadowOf(band.classic).setName("L30");
		band.id = "L300001";
		// Bluetooth off: the user declines to switch it on, then does and taps Try again (the stand-in link connects at
		// once, so a search started in onCreate would connect before the screen listens)
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ActivityController<ZefitSearchingActivity> searching = Robolectric.buildActivity(ZefitSearchingActivity.class).setup();
		ZefitSearchingActivity search = searching.get();
		// The next started activity is the request to switch Bluetooth on, and it is answered as
		// refused.
		shadowOf(search).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		click(search, R.id.try_again_btn);
		SearchingSuccessfulActivity done = next(SearchingSuccessfulActivity.class);
		assertEquals(user.get("userId"), ReplacementServer.boundUser("L300001"));
		click(done, R.id.next_btn);
		next(MainActivity.class);
		assertTrue(search.isFinishing()); // ALL_FINISH
		// Finishing alone does not run the later lifecycle steps here, so the controller takes the
		// activity through them.
		searching.pause().stop().destroy();
	}
}
