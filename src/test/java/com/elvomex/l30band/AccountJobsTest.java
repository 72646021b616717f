package com.elvomex.l30band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.elvomex.l30band.activity.DeviceBindSelectActivity;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.activity.WelcomeActivity;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.login.activity.ForgotYourPasswordActivity;
import com.elvomex.l30band.login.activity.LoginAcitivity;
import com.elvomex.l30band.login.activity.PolicyActivity;
import com.elvomex.l30band.login.activity.SignupAcitivity;
import com.elvomex.l30band.login.activity.WelcomehomeActivity;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.stubs.server.ReplacementServer;
import com.teltetra.common.exchange.ExchangeBean;
import com.teltetra.common.utils.NetWorkUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The account jobs through the screens against the replacement server. */
public class AccountJobsTest extends AppTestBase {

	private WelcomehomeActivity start() {
		L30BandApplication.sp.edit().putString("FIRST_INTO", "1").commit(); // the guide was seen
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		return next(WelcomehomeActivity.class);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Opens a picker of the sign-up form and keeps its preset value. */
	private static void pick(Activity a, int field, int save) {
		click(a, field);
		ShadowDialog.getLatestDialog().findViewById(save).performClick();
	}

	private void waitForToast(int resId) {
		String text = app.getString(resId);
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private LoginAcitivity login(WelcomehomeActivity welcome, String mail, String password) {
		click(welcome, R.id.login_btn);
		LoginAcitivity login = next(LoginAcitivity.class);
		type(login, R.id.email_edit, mail);
		type(login, R.id.password, password);
		click(login, R.id.login_btn);
		return login;
	}

	@Test
	public void signUpThenLogInWithTheNewAccount() {
		WelcomehomeActivity welcome = start();
		click(welcome, R.id.signup_btn);
		SignupAcitivity signup = next(SignupAcitivity.class);
		type(signup, R.id.Username, "Ann & Lee"); // '&', '=' and spaces reach the server as typed
		type(signup, R.id.Email, "ann@mail.example");
		type(signup, R.id.Password, "s&cret=1");
		click(signup, R.id.Female);
		pick(signup, R.id.Height, R.id.save_height_btn);
		pick(signup, R.id.Weight, R.id.save_weight_btn);
		pick(signup, R.id.Birthday, R.id.save_birthday_btn);
		click(signup, R.id.agreeService);
		next(PolicyActivity.class);
		click(signup, R.id.check_on_btn);
		click(signup, R.id.sign_up_btn);
		next(DeviceBindSelectActivity.class);
		Map<String, String> account = ReplacementServer.account("ann@mail.example");
		assertEquals("Ann & Lee", account.get("nickName"));
		assertEquals("1", account.get("gender"));
		assertEquals("170", account.get("height"));
		assertEquals("50.0", account.get("weight"));
		assertEquals(account.get("userId"), app.user.getUserId());

		// back on the welcome screen the login form comes filled in with the new account
		click(welcome, R.id.login_btn);
		LoginAcitivity login = next(LoginAcitivity.class);
		assertEquals("ann@mail.example", ((EditText) login.findViewById(R.id.email_edit)).getText().toString());
		click(login, R.id.login_btn);
		next(DeviceBindSelectActivity.class); // no band bound yet
		assertEquals(account.get("id"), app.user.getId());
		assertEquals("Ann & Lee", app.user.getName());
		assertNotNull(app.user.getAccess_token());
		assertEquals("7000", Target.Instance().getStep_target());
		assertEquals(account.get("userId"), L30BandApplication.sp.getString("userId", null));
	}

	@Test
	public void aWrongPasswordIsRefused() {
		ReplacementServer.addAccount("bob@mail.example", "right-pw");
		LoginAcitivity login = login(start(), "bob@mail.example", "wrong-pw");
		waitForToast(R.string.WrongUserName);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertNull(app.user.getUserId());
	}

	@Test
	public void aRefusalWithNoDataObjectIsParsedAsARefusal() {
		ExchangeBean reply = new ExchangeBean();
		reply.setCallBackContent("{\"result\":1002,\"message\":\"wrong account or password\",\"data\":null}");
		Map<?, ?> map = (Map<?, ?>) MoreJsonPase.loginData(reply).getParseBeanClass();
		assertEquals("1002", map.get("result"));
	}

	@Test
	public void forgotPasswordResetsAKnownMailOnly() {
		ReplacementServer.addAccount("cy@mail.example", "old-pw");
		WelcomehomeActivity welcome = start();
		click(welcome, R.id.login_btn);
		click(next(LoginAcitivity.class), R.id.forgot_btn);
		ForgotYourPasswordActivity forgot = next(ForgotYourPasswordActivity.class);
		type(forgot, R.id.email, "nobody@mail.example");
		click(forgot, R.id.reset_password_btn);
		waitForToast(R.string.Failed);
		assertTrue(ReplacementServer.outbox().isEmpty());

		type(forgot, R.id.email, "cy@mail.example");
		click(forgot, R.id.reset_password_btn);
		waitForToast(R.string.Successfully);
		assertTrue(forgot.isFinishing());
		Map<String, String> sent = ReplacementServer.outbox().get(0);
		assertEquals("cy@mail.example", sent.get("to"));
		assertEquals(sent.get("password"), ReplacementServer.account("cy@mail.example").get("password"));
	}

	@Test
	public void logOutClearsTheUserAndTheNextStartShowsTheWelcomeScreen() throws Exception {
		Map<String, String> dan = ReplacementServer.addAccount("dan@mail.example", "dan-pw");
		NetWorkUtils.requestURLConnectionPost("http://api.vendor.example/sport/api/device_bind?",
				"userId=" + dan.get("userId") + "&watchId=" + band.id + "&watchType=L30&isDefault=0");
		login(start(), "dan@mail.example", "dan-pw");
		MainActivity main = next(MainActivity.class);
		assertEquals(band.id, app.deviceMsg.getDeviceId());
		click(main, R.id.tab4_btn);
		click(main, R.id.rl_logout);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		next(WelcomehomeActivity.class);
		assertTrue(main.isFinishing());
		assertNull(L30BandApplication.sp.getString("userId", null));
		assertNull(app.user.getUserId());

		while (shadowOf(app).getNextStartedActivity() != null) { // MainActivity's permission request
		}
		app.onCreate(); // the next start
		assertNull(app.user.getUserId());
		Robolectric.buildActivity(WelcomeActivity.class).setup(); // the guide is not shown again
		assertFalse(next(WelcomehomeActivity.class).isFinishing());
	}

	@Test
	public void signUpChecksTheMailBeforeAsking() {
		click(start(), R.id.signup_btn);
		SignupAcitivity signup = next(SignupAcitivity.class);
		type(signup, R.id.Username, "Eve");
		type(signup, R.id.Email, "eve.mail.example");
		click(signup, R.id.sign_up_btn);
		waitForToast(R.string.WrongMailFormat);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(ReplacementServer.account("eve.mail.example"));
	}

	@Test
	public void theTokenRequestsApplyCodeKeepsTheMd5sLeadingZeros() {
		assertEquals("08376aa3b82133451a6a1591c77f3b37", MathUtils.encode("100003APP_ID_PLACEHOLDER", "MD5"));
	}
}
