package com.elvomex.l30band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elvomex.l30band.SQLService.BluetoothLeService;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BLE40Service;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.stubs.band.Band;
import com.elvomex.stubs.server.ReplacementServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kankan.wheel.widget.WheelView;

/**
 * Shared set-up of the app's tests: the replacement server, the stand-in band, a signed-in user, waiting, following
 * screens and using them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String MAIL = "ann@mail.example", PASSWORD = "secret1";
	protected L30BandApplication app;
	protected Band band;

	@Before
	public void startHosts() throws InterruptedException {
		// Replies to an earlier test's requests still in flight post to this test's main looper and may set the
		// app's static state (e.g. Target): let them land before this test sets its own.
		Thread.sleep(200);
		try {
			shadowOf(Looper.getMainLooper()).idle();
		} catch (RuntimeException e) {
			// a screen of the earlier test is gone
		}
		ReplacementServer.start();
		ReplacementServer.reset();
		app = (L30BandApplication) RuntimeEnvironment.getApplication();
		band = Band.attach();
		// The host's part: Robolectric runs no service on bindService, so the app's link services are created and
		// handed to their binders here, as Android would.
		BLE40Service.isConnected = false; // static, so it outlives the app of an earlier test
		BluetoothLeService.isConnected = false;
		bindToService(BLE40Service.class);
		bindToService(BluetoothLeService.class);
	}

	public <S extends Service> S bindToService(Class<S> cls) {
		S service = Robolectric.buildService(cls).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), new ComponentName(app, cls),
				service.onBind(null));
		return service;
	}

	/**
	 * Stores a signed-in user as LoginAcitivity stores one: the account on the server, the user (with the key/value
	 * pairs more) and its token; with a watchId also the band bound to it as binding does (on the server; a BLE band's
	 * address). classic: the classic band (isl30b). The app then restores it as the next start would. Returns the user.
	 */
	public Map<String, String> signIn(String watchId, boolean classic, String... more) {
		Map<String, String> user = ReplacementServer.addAccount(MAIL, PASSWORD);
		user.put("lengthUnit", user.get("heightUnit")); // the key the login parser stores it under
		for (int i = 0; i < more.length; i += 2) {
			user.put(more[i], more[i + 1]);
		}
		user.put("access_token", ReplacementServer.issueToken(user.get("userId")));
		app.saveInfoToSP(1, user);
		app.saveInfoToSP(2, user);
		if (watchId != null) {
			ReplacementServer.bind(watchId, user.get("userId"));
			user.put("watchId", watchId);
			app.saveInfoToSP(4, user);
			L30BandApplication.sp.edit().putString("keybindmacaddress", classic ? null : Band.BLE_ADDRESS).commit();
		}
		L30BandApplication.sp.edit().putBoolean("isl30b", classic).putInt("logout_key", 0).commit();
		app.onCreate();
		return user;
	}

	/** The app's BLE service, linked to the band as the screens link it. */
	public BLE40Service connected() {
		BLE40Service ble = bindToService(BLE40Service.class);
		ble.connect(Band.BLE_ADDRESS);
		waitFor(() -> BLE40Service.isConnected);
		return ble;
	}

	/** The band advertises once the app scans for it. */
	public void bandInRange() {
		waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		band.advertise();
	}

	/** The classic link is a static singleton, and so is its adapter: those of an earlier test's app are gone. */
	public static void freshClassicLink() {
		BluetoothUtils.bluetoothUtils = null;
		BluetoothUtils.mBluetoothAdapter = null;
		BluetoothUtils.isConnect = false;
	}

	/** Runs the main looper (and its clock, in steps of stepMs) until cond holds, for up to 20 s of real time. */
	public static void waitFor(BooleanSupplier cond, long stepMs) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not reached");
	}

	public static void waitFor(BooleanSupplier cond) {
		waitFor(cond, 10);
	}

	/** Waits for the next screen the app starts, checks its class and opens it as the system would. */
	public <T extends Activity> T next(Class<T> cls) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertNotNull(started[0].getComponent());
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	/** Clicks the view with the given id, on a screen, a fragment's page or in a view. */
	public static void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	public static void click(Fragment page, int id) {
		click(page.getView(), id);
	}

	public static void click(View page, int id) {
		View v = page.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page on top of MainActivity's current tab (null when the tab shows its own page). */
	public static BaseFragment top() {
		return MainActivity.fragmentStackArray.get(MainActivity.mTabHost.getCurrentTab()).currentfragment();
	}

	/** Sets the wheels of the dialog on screen (wheel id, item, ...) and presses its save button. */
	public static void pick(int save, int... wheels) {
		Dialog d = ShadowDialog.getLatestDialog();
		for (int i = 0; i < wheels.length; i += 2) {
			((WheelView) d.findViewById(wheels[i])).setCurrentItem(wheels[i + 1]);
		}
		d.findViewById(save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the latest toast, once the main looper has run. */
	public static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}
}
