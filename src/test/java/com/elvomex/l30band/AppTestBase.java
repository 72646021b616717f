package com.elvomex.l30band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elvomex.l30band.SQLService.BluetoothLeService;
import com.elvomex.l30band.bluetooth.BLE40Service;
import com.elvomex.stubs.band.Band;
import com.elvomex.stubs.server.ReplacementServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared set-up of the app's tests: the replacement server, the stand-in band, waiting and following screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected L30BandApplication app;
	protected Band band;

	@Before
	public void startHosts() {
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

	/** Clicks the view with the given id. */
	public static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
