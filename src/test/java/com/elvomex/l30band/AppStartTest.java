package com.elvomex.l30band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.activity.NavigationActivity;
import com.elvomex.l30band.activity.WelcomeActivity;
import com.elvomex.l30band.login.activity.LoginAcitivity;
import com.elvomex.l30band.login.activity.WelcomehomeActivity;
import com.elvomex.l30band.model.Target;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

public class AppStartTest extends AppTestBase {

	@Test
	public void aFreshInstallSeesTheGuideOnceThenTheWelcomeScreen() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		NavigationActivity guide = next(NavigationActivity.class);
		ViewPager pager = (ViewPager) ((ViewGroup) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick(); // only the last page leaves
		}
		next(WelcomehomeActivity.class);
		assertTrue(guide.isFinishing());

		Robolectric.buildActivity(WelcomeActivity.class).setup(); // the next start
		WelcomehomeActivity welcome = next(WelcomehomeActivity.class);
		click(welcome, R.id.login_btn);
		next(LoginAcitivity.class);
	}

	@Test
	public void aStoredSignedInUserGoesStraightToMain() {
		HashMap<String, String> user = new HashMap<String, String>();
		user.put("id", "7");
		user.put("userId", "u7");
		user.put("mail", "ann@mail.example");
		user.put("height", "170.0");
		user.put("birthDate", "1990-02-03 00:00:00");
		user.put("lengthUnit", "0");
		user.put("weightUnit", "0");
		user.put("weight", "60");
		user.put("gender", "1");
		app.saveInfoToSP(1, user);
		HashMap<String, String> device = new HashMap<String, String>();
		device.put("watchId", "L30B0001");
		app.saveInfoToSP(4, device);
		Target goals = new Target();
		goals.setStep_target("12000");
		app.saveInfoToSP(3, goals);
		app.onCreate(); // the next start restores what was stored

		assertEquals("u7", app.user.getUserId());
		assertEquals("170", app.user.getHeight());
		assertEquals("1990-02-03", app.user.getBirthday());
		assertEquals("ann@mail.example", L30BandApplication.sp.getString("user_name", null));
		assertEquals("L30B0001", app.deviceMsg.getDeviceId());
		assertEquals("12000", Target.Instance().getStep_target());

		Robolectric.buildActivity(WelcomehomeActivity.class).setup();
		next(MainActivity.class);
	}
}
