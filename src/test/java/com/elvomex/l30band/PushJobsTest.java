/*
 * Runs MyPushMsgService as a signed-in user would have it and checks the frames it sends the band
 * for calls, missed calls, SMS and app notifications. A local content provider answers the sms,
 * call_log and contacts authorities from one in-memory database, so inserting a row both feeds the
 * app's queries and notifies its observers. The setup walks MainActivity's permission prompt,
 * grants everything, and starts the push service from the very intent the app issued. Tests then
 * change the telephony state or insert rows, and read back what the band received by command byte.
 */
package com.elvomex.l30band;

import static java.nio.charset.StandardCharsets.UTF_16BE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.phonestatus.service.MyPushMsgService;
import com.elvomex.phonestatus.service.NotificationListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Calls, missed calls, SMS and app notifications pushed to the band by MyPushMsgService. */
public class PushJobsTest extends AppTestBase {
	ServiceController<MyPushMsgService> push;
	ShadowTelephonyManager telephony;

	/** The phone's SMS, call log and contacts, answering the app's queries as the system providers do. */
	public static class Phone extends ContentProvider {
		/**
		 * create(null) gives an in-memory database, so each provider instance starts empty.
		 */
		final SQLiteDatabase db = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate() {
			// Columns without a type keep values as given, while the INTEGER ones turn numeric
			// text back into numbers. This matters because add() inserts every value as a string.
			db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address, person, body, date INTEGER, type INTEGER, read INTEGER)");
			db.execSQL("CREATE TABLE call_log (_id INTEGER PRIMARY KEY, number, type INTEGER, new INTEGER)");
			db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, number, display_name)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The authority names the table: "sms", "call_log" and "com.android.contacts" map to
			// sms, call_log and contacts.
			String table = uri.getAuthority().replace("com.android.", "");
			if (table.equals("contacts")) { // data/phones/filter/<number>
				// The phone lookup carries the number in the uri's last segment rather than in a
				// selection, so it is turned into an equality match on number.
				selection = "number = ?";
				args = new String[] { uri.getLastPathSegment() };
			}
			return db.query(table, projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = db.insert(uri.getAuthority().replace("com.android.", ""), null, values);
			// Tells observers of the uri about the new row, since the tests need the app to notice
			// inserted SMS and call-log rows.
			getContext().getContentResolver().notifyChange(uri, null);
			return ContentUris.withAppendedId(uri, id);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Nothing is ever changed here, and delete below removes nothing either; both report
			// zero rows.
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/**
	 * A signed-in user with a bound BLE band, stored as LoginAcitivity, SettingsPhoneActivity4 and SetUpZeActivity1
	 * store it; MainActivity asks for its permissions, the user grants them and the push service starts.
	 */
	@Before
	public void signedInWithPermissions() {
		Phone phone = Robolectric.setupContentProvider(Phone.class, "sms");
		// The same provider instance serves all three authorities, so the three tables share one
		// database.
		ShadowContentResolver.registerProviderInternal("call_log", phone);
		ShadowContentResolver.registerProviderInternal("com.android.contacts", phone);
		add("content://com.android.contacts/data", "number", "5550101", "display_name", "Ann Lee");
		L30BandApplication.sp.edit().putString("isshow", "0").commit();
		signIn(band.id, false);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity's permission request arrives as an intent started for a result, naming the
		// wanted permissions.
		Intent ask = shadowOf(main).getNextStartedActivityForResult().intent; // the system's prompt; the user allows all
		String[] wanted = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		shadowOf(app).grantPermissions(wanted);
		// Results are read back after granting, so each one is PERMISSION_GRANTED, as for a prompt
		// the user allowed.
		int[] results = new int[wanted.length];
		for (int i = 0; i < wanted.length; i++) {
			results[i] = app.checkSelfPermission(wanted[i]);
		}
		// The push service is looked for only after this result is handed back.
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, wanted)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
		Intent started;
		// Other services may be started first. They are skipped until the push service's own
		// intent turns up, and that intent is used to build it.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(MyPushMsgService.class.getName()));
		// startCommand(0, 1) passes no flags and start id 1.
		push = Robolectric.buildService(MyPushMsgService.class, started).create().startCommand(0, 1);
		telephony = shadowOf((TelephonyManager) push.get().getSystemService(Context.TELEPHONY_SERVICE));
		// Running the main looper's queue lets the work posted while starting finish before any
		// test acts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopService() {
		// push is null if setup stopped before the service was built; otherwise destroying it ends
		// the service after each test.
		if (push != null) {
			push.destroy();
		}
	}

	void add(String uri, Object... pairs) {
		ContentValues values = new ContentValues();
		// Pairs alternate column name and value, for example ("number", "5550101"), and every
		// value is stored as its string form.
		for (int i = 0; i < pairs.length; i += 2) {
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		app.getContentResolver().insert(Uri.parse(uri), values);
	}

	/** The text carried in the 12-byte parts of every frame with cmd the band received (part after skip bytes). */
	String text(int cmd, int skip, Charset charset) {
		ByteArrayOutputStream parts = new ByteArrayOutputStream();
		// The list is synchronized call by call only, so walking it needs its lock while the band
		// may still be adding frames.
		synchronized (band.received) {
			for (byte[] f : band.received) {
				// Only frames longer than three bytes with the wanted command byte count. Each one
				// gives the 12 bytes after its command and skip bytes, in the order received.
				if (f.length > 3 && (f[2] & 0xFF) == cmd) {
					parts.write(f, 3 + skip, 12);
				}
			}
		}
		// Zero bytes in the joined parts are dropped after decoding, so text padded out to whole
		// 12-byte parts compares equal to its plain form.
		return new String(parts.toByteArray(), charset).replace("\0", "");
	}

	@Test
	public void aRingingCallShowsTheCallersNameFromTheContacts() {
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550101");
		// The ring alert carries the caller's name in UTF-16BE after four leading bytes; waitFor
		// polls until the whole name has come through.
		waitFor(() -> text(0x56, 4, UTF_16BE).equals("Ann Lee"));
	}

	@Test
	public void aMissedCallSendsTheNumberThenTheCountOfMissedCalls() {
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550102");
		// Type 3 marks a missed call and new 1 marks it unseen; the row goes in while the phone is
		// still ringing, before the call ends.
		add("content://call_log/calls", "number", "5550102", "type", 3, "new", 1);
		telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		waitFor(() -> band.lastFrame(0x57) != null);
		assertEquals("5550102", text(0x5D, 3, UTF_8));
		// The first argument byte of the last 0x57 frame is the missed-call count.
		assertEquals(1, band.lastFrame(0x57)[0]);
		assertNull("no contact, no ring alert", band.lastFrame(0x56));
	}

	@Test
	public void aNewSmsSendsSenderTextDateAndUnreadCount() {
		long now = System.currentTimeMillis();
		// Type 1 is an inbox message and read 0 leaves it unread, so the unread count sent is
		// expected to be one.
		add("content://sms/inbox", "address", "5550103", "body", "See you at 8", "date", now, "type", 1, "read", 0);
		waitFor(() -> band.lastFrame(0xB1) != null);
		assertEquals("5550103", text(0x5E, 3, UTF_8));
		assertEquals("See you at 8", text(0x5F, 3, UTF_8));
		// The date frame's arguments are the message time formatted in the default time zone,
		// compared as text.
		assertEquals(new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date(now)), new String(band.lastFrame(0x61), UTF_8));
		assertEquals(1, band.lastFrame(0xB1)[0]);
	}

	@Test
	public void aSocialAppNotificationSendsTheCountAndItsRemovalClearsIt() {
		NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
		// A notification from a social app's package, posted and then removed by calling the
		// listener's callbacks directly.
		StatusBarNotification chat = new StatusBarNotification("com.whatsapp", "com.whatsapp", 1, null, 10100, 0,
				new Notification(), Process.myUserHandle(), null, System.currentTimeMillis());
		listener.onNotificationPosted(chat);
		waitFor(() -> band.lastFrame(0x5C) != null);
		assertEquals(1, band.lastFrame(0x5C)[0]);
		listener.onNotificationRemoved(chat);
		// Removal sends a fresh 0x5C frame whose count is back to zero.
		waitFor(() -> band.lastFrame(0x5C)[0] == 0);
	}

	@Test
	public void aSwitchedOffSmsAlertSendsNothing() {
		L30BandApplication.sp.edit().putInt("sms", 0).commit();
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550101");
		waitFor(() -> text(0x56, 4, UTF_16BE).equals("Ann Lee")); // the link is up: an alert now goes out at once
		add("content://sms/inbox", "address", "5550104", "body", "Hi", "date", System.currentTimeMillis(), "type", 1, "read", 0);
		// Running the main looper's queued work lets any handling set off by the insert happen
		// before checking that no sender frame went out.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(band.lastFrame(0x5E));
	}
}
