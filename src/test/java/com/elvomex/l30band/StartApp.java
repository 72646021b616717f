/*
 * Starts the app as a launcher would and follows it through the screens it opens on its own,
 * printing the name of each. It resolves the launcher activity from the package manager and builds
 * it with the launch intent. It then keeps building whichever activity the app starts next, until
 * none has been started for four seconds.
 */
package com.elvomex.l30band;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: launches the launcher activity the manifest names, lets the splash hand on and
 * prints the screen reached.
 */
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first activity in this package that answers MAIN with the LAUNCHER category is
		// taken.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(cls, main).setup().get();
		System.out.println("Started " + splash.getClass().getSimpleName());
		Activity reached = splash;
		Intent next;
		while ((next = nextStarted(reached)) != null) {
			reached = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			System.out.println("Screen reached: " + reached.getClass().getSimpleName());
		}
	}

	private Intent nextStarted(Activity from) {
		// Only activities started within 4000 ms count; after that, null is returned and the loop
		// in start ends.
		long end = System.currentTimeMillis() + 4000;
		while (System.currentTimeMillis() < end) {
			waitFor(() -> true, 100);
			Intent next = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}
}
