/*
 * Stores a fitness band app's users, reminders, targets, daily totals, movement and sleep samples,
 * per-user settings and device records in one SQLite file under the app's data directory,
 * converting model objects to and from table rows. Static methods work on a local handle that
 * they, or the static methods they call, open per call. Instance methods share the db field: add
 * and edit methods open it, and most instance query methods close it and set it to null when they
 * finish, so the next instance method reopens it through its null check. Inserts are positional,
 * so every value array must follow its table's column order and end with empty strings for the
 * five STANDBY columns. Query methods catch exceptions and return null.
 */
package com.elvomex.l30band.SQLService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elvomex.l30band.model.Databean;
import com.elvomex.l30band.model.DeviceMsg;
import com.elvomex.l30band.model.MovementDetails;
import com.elvomex.l30band.model.Reminder;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.model.TotalData;
import com.elvomex.l30band.model.User;
import com.elvomex.l30band.model.UserSet;

import java.util.ArrayList;

/**
 * Every path below is dir followed by dbName, written in some methods as the literal
 * "/L30BAND.db", so all methods open the same file and see one set of tables.
 */
public class SQLService {

	/**
	 * 数据库的文件夹名
	 */
	public static String dir = "/data/data/com.elvomex.l30band/databases";
	/**
	 * Starts with a slash because it is appended directly to dir, which has no trailing slash.
	 */
	public static String dbName = "/L30BAND.db";

	/**
	 * Shared handle for instance methods; null after close() or after most instance queries, and
	 * non-null after the constructor or any instance add or edit method.
	 */
	private SQLiteDatabase db;
	private Context mContext = null;

	/**
	 * Closes each CREATE TABLE statement it ends, adding five spare TEXT columns, which is why
	 * every positional insert pads its values with five empty strings.
	 */
	private static final String STANDBY = ", STANDBY1 TEXT, STANDBY2 TEXT, STANDBY3 TEXT, STANDBY4 TEXT, STANDBY5 TEXT)";

	/** Creates the tables the static methods read and write, in their columns' INSERT order. */
	public static void createTables() {
		// openOrCreateDatabase creates the file if it is absent, and IF NOT EXISTS makes each
		// statement a no-op on later runs, so this can be called at every start without losing
		// data.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + dbName, null);
		// Seven named columns plus the five STANDBY columns give twelve, the same count as the
		// placeholders in addReminder.
		db.execSQL("CREATE TABLE IF NOT EXISTS L30BAND_USER_REMIND (USER_ID TEXT, REMIND_ID TEXT, REMIND_TYPE TEXT,"
				+ " REMIND_NOTE TEXT, REMIND_TIME TEXT, REMIND_CYCLE TEXT, REMIND_STATUS TEXT" + STANDBY);
		// Twelve named INTEGER-typed columns plus five STANDBY columns give seventeen, matching
		// addUserSet's seventeen placeholders; queryUserSet reads these columns back with getInt.
		db.execSQL("CREATE TABLE IF NOT EXISTS L30BAND_USER_SET (USER_ID TEXT, ANTI_LOST INTEGER, SMS INTEGER,"
				+ " CALL INTEGER, BRIGHTNESS INTEGER, RING_MODE INTEGER, DATE_FORMAT INTEGER, TIME_FORMAT INTEGER,"
				+ " COUNTRY INTEGER, LANGUAGE INTEGER, LENGTH_UNITS INTEGER, WEIGHT_UNITS INTEGER" + STANDBY);
		// Seven named columns plus five STANDBY give twelve, which addMovementDetails and addStep
		// both fill in this order.
		db.execSQL("CREATE TABLE IF NOT EXISTS L30BAND_MOVEMENT_DETAILS (USER_ID TEXT, DATE TEXT, MOVEMENT_TIME TEXT,"
				+ " STEPS TEXT, POWER TEXT, CALORIES TEXT, DISTANCE TEXT" + STANDBY);
		// Only two named columns, so a seven-value insert puts its third value into STANDBY1;
		// addSleep relies on this and querySleep reads the sample back from STANDBY1.
		db.execSQL("CREATE TABLE IF NOT EXISTS L30BAND_SLEEP_DETAILS (USER_ID TEXT, TIME TEXT" + STANDBY);
		db.close();
	}

	/**
	 * The context is kept but none of the shown methods read it; the shared handle opens
	 * immediately, so device methods that use db without opening it work straight after
	 * construction.
	 */
	public SQLService(Context context) {
		this.mContext = context;
		db = SQLiteDatabase.openOrCreateDatabase(dir + "/L30BAND.db", null);
	}

	public void addUser(User user) {
		// Replaces the shared handle unconditionally and leaves it open, so later instance methods
		// reuse it.
		db = SQLiteDatabase.openOrCreateDatabase(dir + dbName, null);
		db.beginTransaction();
		try {

			// Twenty-three positional values: fourteen user fields, then nine empty strings; the
			// fields must follow the table's column order, not the getter names.
			db.execSQL("INSERT INTO L30BAND_USER"
					+ " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)",
					new Object[] { user.getId(), user.getUserId(),
							user.getName(), user.getPassWord(),
							user.getEmail(), user.getGendar(),
							user.getHeight(), user.getHeight_unit(),
							user.getBirthday(), user.getWeight(),
							user.getWeight_unit(), user.getDevice_type(),
							user.getDevice_mac(), user.getLast_syn_time(), "",
							"", "", "", "", "", "", "", "" });
			// Marking success only after execSQL returns means a failed insert is rolled back by
			// endTransaction instead of committed.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Reuses one User across all matching rows, so with several rows for the same email the last
	 * row's values win; returns null when no row matches or when any exception is caught.
	 */
	public User queryUser(String email) {
		db = SQLiteDatabase.openOrCreateDatabase(dir + "/L30BAND.db", null);
		User user = null;
		String sql = "select * from L30BAND_USER"
				+ " where USER_EMAIL=?";
		Cursor c = null;
		try {
			// String.valueOf turns a null email into the text "null", so the query runs instead of
			// failing on a null bind argument.
			c = db.rawQuery(sql, new String[] { String.valueOf(email) });
			if (c == null) {
				return user;
			}
			while (c.moveToNext()) {
				if (user == null) {
					user = new User();
				}
				user.setId(c.getString(c.getColumnIndex("ID")));
				user.setUserId(c.getString(c.getColumnIndex("USER_ID")));

				user.setName(c.getString(c.getColumnIndex("USER_NAME")));
				user.setPassWord(c.getString(c.getColumnIndex("USER_PASSWORD")));
				user.setEmail(c.getString(c.getColumnIndex("USER_EMAIL")));
				user.setGendar(c.getString(c.getColumnIndex("USER_GENDER")));
				user.setBirthday(c.getString(c.getColumnIndex("USER_BIRTHDAY")));
				user.setHeight(c.getString(c.getColumnIndex("USER_HEIGHT")));
				user.setWeight(c.getString(c.getColumnIndex("USER_WEIGHT")));
				user.setDevice_type(c.getString(c
						.getColumnIndex("USER_DEVICE_TYPE")));
				user.setDevice_mac(c.getString(c
						.getColumnIndex("USER_DEVICE_MAC")));
				user.setLast_syn_time(c.getString(c
						.getColumnIndex("LAST_SYN_TIEM")));
				user.setHeight_unit(c.getString(c
						.getColumnIndex("HEIGHT_UNIT")));
				user.setWeight_unit(c
						.getString(c.getColumnIndex("WEIGHT_UNIT")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			// Closing and nulling the shared handle means the next instance method must reopen it,
			// which is why those methods check db for null first.
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return user;
	}

	/**
	 * Matches the row by ID, not by email, and returns the number of rows updated, so 0 means no
	 * user with that ID exists; the ID and USER_ID columns are never changed here.
	 */
	public int editUser(User user) {
		if (db == null) {
			db = SQLiteDatabase.openOrCreateDatabase(dir + dbName, null);
		}
		ContentValues cv = new ContentValues();
		cv.put("USER_NAME", user.getName());
		cv.put("USER_PASSWORD", user.getPassWord());
		cv.put("USER_EMAIL", user.getEmail());
		cv.put("USER_GENDER", user.getGendar());
		cv.put("USER_HEIGHT", user.getHeight());
		cv.put("USER_BIRTHDAY", user.getBirthday());
		cv.put("USER_WEIGHT", user.getWeight());
		cv.put("USER_DEVICE_TYPE", user.getDevice_type());
		cv.put("USER_DEVICE_MAC", user.getDevice_mac());
		cv.put("LAST_SYN_TIEM", user.getLast_syn_time());
		cv.put("WEIGHT_UNIT", user.getWeight_unit());
		cv.put("HEIGHT_UNIT", user.getHeight_unit());
		String[] args = { user.getId() };
		// Uses the shared handle opened above and leaves it open afterwards.
		return db.update("L30BAND_USER", cv, "ID = ?", args);
	}

	/**
	 * A new Reminder is built for every row, so if several rows share the user and reminder IDs
	 * the last one is returned; null when none match.
	 */
	public Reminder queryReminder(String USER_ID, String REMIND_ID) {
		if (db == null) {
			db = SQLiteDatabase.openOrCreateDatabase(dir + dbName, null);
		}
		Reminder reminder = null;
		String sql = "select * from L30BAND_USER_REMIND"
				+ " where USER_ID=? and REMIND_ID=?";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, new String[] { String.valueOf(USER_ID),
					String.valueOf(REMIND_ID) });
			if (c == null) {
				return reminder;
			}
			while (c.moveToNext()) {
				reminder = new Reminder();
				reminder.setId(c.getString(c.getColumnIndex("REMIND_ID")));
				reminder.setNote(c.getString(c.getColumnIndex("REMIND_NOTE")));
				reminder.setState(c
						.getString(c.getColumnIndex("REMIND_STATUS")));
				reminder.setTime(c.getString(c.getColumnIndex("REMIND_TIME")));
				reminder.setType(c.getString(c.getColumnIndex("REMIND_TYPE")));
				reminder.setWeek(c.getString(c.getColumnIndex("REMIND_CYCLE")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return reminder;
	}

	/**
	 * Static variant returning every reminder for the user: an empty list when none match, null
	 * only when an exception is caught.
	 */
	public static ArrayList<Reminder> queryReminder(String USER_ID) {
		ArrayList<Reminder> data = null;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
				null);
		String sql = "select * from L30BAND_USER_REMIND"
				+ " where USER_ID=?";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, new String[] { String.valueOf(USER_ID) });
			if (c == null) {
				return data;
			}
			// Created before the loop, so a query with no rows still returns an empty list rather
			// than null.
			data = new ArrayList<Reminder>();
			while (c.moveToNext()) {
				Reminder reminder = new Reminder();
				reminder.setId(c.getString(c.getColumnIndex("REMIND_ID")));
				reminder.setNote(c.getString(c.getColumnIndex("REMIND_NOTE")));
				reminder.setState(c
						.getString(c.getColumnIndex("REMIND_STATUS")));
				reminder.setTime(c.getString(c.getColumnIndex("REMIND_TIME")));
				reminder.setType(c.getString(c.getColumnIndex("REMIND_TYPE")));
				reminder.setWeek(c.getString(c.getColumnIndex("REMIND_CYCLE")));
				data.add(reminder);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				// This handle is local, so closing it does not affect the shared db field of any
				// instance.
				db.close();
			}
		}

		return data;
	}

	/**
	 * Values follow L30BAND_USER_REMIND's column order from createTables: user, ID, type, note,
	 * time, cycle, status, then the five STANDBY blanks.
	 */
	public static void addReminder(Reminder reminder, String user_id) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
				null);
		db.beginTransaction();
		try {
			db.execSQL("INSERT INTO L30BAND_USER_REMIND"
					+ " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { user_id, reminder.getId(),
							reminder.getType(), reminder.getNote(),
							reminder.getTime(), reminder.getWeek(),
							reminder.getState(), "", "", "", "", "" });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the count of deleted rows; 0 when the user has no reminder with that ID.
	 */
	public static int deleteReminder(Reminder reminder, String user_id) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
				null);
		String[] args = { user_id, reminder.getId() };
		return db.delete("L30BAND_USER_REMIND", "USER_ID = ? and REMIND_ID=?",args);
	}

	/**
	 * Removes every reminder row of the user in one statement; the returned row count is
	 * discarded.
	 */
	public static void deleteAllReminder(String user_id) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
				null);
		String[] args = { user_id };
		db.delete("L30BAND_USER_REMIND", "USER_ID = ?",args);
		db.close();
	}

	/**
	 * Only the five reminder fields are rewritten; USER_ID and REMIND_ID are used solely to find
	 * the row, and the returned count is 0 when it is absent.
	 */
	public static int editReminder(Reminder reminder, String user_id) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
				null);
		ContentValues cv = new ContentValues();
		cv.put("REMIND_TYPE", reminder.getType());
		cv.put("REMIND_NOTE", reminder.getNote());
		cv.put("REMIND_TIME", reminder.getTime());
		cv.put("REMIND_CYCLE", reminder.getWeek());
		cv.put("REMIND_STATUS", reminder.getState());
		String[] args = { user_id, reminder.getId() };
		return db.update("L30BAND_USER_REMIND", cv, "USER_ID = ? and REMIND_ID=?",args);
	}

	/**
	 * Looks the target up by the ID column using the user ID passed in; one Target is reused for
	 * all matching rows, so the last row wins, and null means no row or an exception.
	 */
	public Target queryTarget(String USER_ID) {
		if (db == null) {
			db = SQLiteDatabase.openOrCreateDatabase(dir + dbName, null);
		}
		Target target = null;
		String sql = "select * from L30BAND_USER_TARGET"
				+ " where ID=?";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, new String[] { String.valueOf(USER_ID) });
			if (c == null) {
				return target;
			}
			while (c.moveToNext()) {
				if (target == null) {
					target = new Target();
				}
				target.setStep_target(c.getString(c
						.getColumnIndex("STEP_TARGET")));
				target.setDistance_target(c.getString(c
						.getColumnIndex("DISTANCE_TARGET")));
				target.setActive_minutes_target(c.getString(c
						.getColumnIndex("ACTIVE_MINUTES_TARGET")));
				target.setSleep_target(c.getString(c
						.getColumnIndex("SLEEP_TARGET")));
				target.setCalories_target(c.getString(c
						.getColumnIndex("CALORIES_TARGET")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return target;
	}

	/**
	 * Updates in place only; returns 0 if no target row exists for that ID, in which case
	 * addTarget must be called instead.
	 */
	public int editTarget(String USER_ID, Target target) {
		if (db == null) {
			db = SQLiteDatabase.openOrCreateDatabase(dir + dbName, null);
		}
		ContentValues cv = new ContentValues();
		cv.put("STEP_TARGET", target.getStep_target());
		cv.put("SLEEP_TARGET", target.getSleep_target());
		cv.put("DISTANCE_TARGET", target.getDistance_target());
		cv.put("ACTIVE_MINUTES_TARGET", target.getActive_minutes_target());
		cv.put("CALORIES_TARGET", target.getCalories_target());
		String[] args = { USER_ID };
		return db.update("L30BAND_USER_TARGET", cv, "ID = ? ", args);
	}

	/**
	 * Eleven positional values: the user ID, five targets in the order step, distance, active
	 * minutes, calories, sleep, then five empty strings.
	 */
	public void addTarget(String USER_ID, Target targer) {
		db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
				null);
		db.beginTransaction();
		try {
			db.execSQL("INSERT INTO L30BAND_USER_TARGET"
					+ " VALUES(?,?,?,?,?,?,?,?,?,?,?)", new Object[] { USER_ID,
					targer.getStep_target(), targer.getDistance_target(),
					targer.getActive_minutes_target(),
					targer.getCalories_target(), targer.getSleep_target(), "",
					"", "", "", "" });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Inserts a day's totals or, if the user already has a row with the same date, updates that
	 * row instead, keeping at most one row per user and date as long as all writes go through
	 * here.
	 */
	public void addTotalData(String USER_ID, TotalData totaldata) {
		if (db == null) {
			db = SQLiteDatabase.openOrCreateDatabase(dir + dbName, null);
		}
		// This query closes the shared handle and sets it to null, so the handle opened just above
		// does not survive past this line.
		ArrayList<TotalData> list = queryAllTotalData(USER_ID);
		boolean isExist = false;
		// A null list, returned when the query caught an exception, skips the loop and leads to an
		// insert; a stored row with a null date would throw here because equals is called on it.
		for (int i = 0; list != null && i < list.size(); i++) {
			// Example: stored dates D1 and D2 with a new total for D2 stop the loop at index 1 and
			// take the update path; a new date D3 matches nothing and is inserted.
			if (list.get(i).getDate().equals(
					totaldata.getDate())) {
				isExist = true;
				break;
			}
		}
		if (isExist) {
			// editeTotalData opens its own handle, so the null left by queryAllTotalData does not
			// matter on this path.
			editeTotalData(USER_ID, totaldata);
		} else {
			// Reopened because queryAllTotalData has just nulled the shared handle; without this,
			// beginTransaction would throw a NullPointerException.
			db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
					null);
			db.beginTransaction();
			try {
				// Seventeen values in column order: user, date, steps, calories, target, power,
				// sleep time, distance, then the step, distance, calories and sleep targets, then
				// five blanks.
				db.execSQL("INSERT INTO L30BAND_TOTAL_DATA"
						+ " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
						USER_ID, totaldata.getDate(), totaldata.getSteps(),
						totaldata.getCalories(), totaldata.getTarget(),
						totaldata.getPower(), totaldata.getSleep_time(),
						totaldata.getDistance(), totaldata.getStep_target(),
						totaldata.getDistance_target(),
						totaldata.getCaloriec_target(),
						totaldata.getSleep_target(), "", "", "", "", "" });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Fetches one user's totals for a single date key; one object is reused across rows so the
	 * last match wins, and null means no row or an exception.
	 */
	public TotalData queryTotalData(String USER_ID, String key) {
		if (db == null) {
			db = SQLiteDatabase.openOrCreateDatabase(dir + dbName, null);
		}
		TotalData totalData = null;
		Cursor c = null;
		String sql = "select * from L30BAND_TOTAL_DATA"
				+ " where ID=? and DATE=?";
		try {
			c = db.rawQuery(sql, new String[] { String.valueOf(USER_ID),
					String.valueOf(key) });
			if (c == null) {
				return totalData;
			}
			while (c.moveToNext()) {
				if (totalData == null) {
					totalData = new TotalData();
				}
				totalData.setDate(c.getString(c.getColumnIndex("DATE")));
				totalData.setSteps(c.getString(c.getColumnIndex("STEPS")));
				totalData.setDistance(c.getString(c.getColumnIndex("DISTANCE")));
				totalData.setCalories(c.getString(c.getColumnIndex("CALORIES")));
				totalData.setPower(c.getString(c.getColumnIndex("POWER")));
				totalData.setTarget(c.getString(c.getColumnIndex("TARGET")));
				// The sleep duration is stored in the SLEEP column and mapped to the sleep_time
				// field, in the same way editeTotalData writes it.
				totalData.setSleep_time(c.getString(c.getColumnIndex("SLEEP")));
				totalData.setStep_target(c.getString(c
						.getColumnIndex("STEP_TARGET")));
				totalData.setDistance_target(c.getString(c
						.getColumnIndex("DISTANCE_TARGET")));
				totalData.setCaloriec_target(c.getString(c
						.getColumnIndex("CALORIES_TARGET")));
				totalData.setSleep_target(c.getString(c
						.getColumnIndex("SLEEP_TARGET")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return totalData;
	}

	/**
	 * Returns every total row for the user, an empty list if none, or null on an exception;
	 * addTotalData uses this list to decide between insert and update.
	 */
	public ArrayList<TotalData> queryAllTotalData(String USER_ID) {
		if (db == null) {
			db = SQLiteDatabase.openOrCreateDatabase(dir + dbName, null);
		}
		ArrayList<TotalData> data = null;
		Cursor c = null;
		String sql = "select * from L30BAND_TOTAL_DATA"
				+ " where ID=?";
		try {
			c = db.rawQuery(sql, new String[] { String.valueOf(USER_ID) });
			if (c == null) {
				return data;
			}
			data = new ArrayList<TotalData>();
			while (c.moveToNext()) {
				TotalData totalData = new TotalData();
				totalData.setDate(c.getString(c.getColumnIndex("DATE")));
				totalData.setSteps(c.getString(c.getColumnIndex("STEPS")));
				totalData.setDistance(c.getString(c.getColumnIndex("DISTANCE")));
				totalData.setCalories(c.getString(c.getColumnIndex("CALORIES")));
				totalData.setPower(c.getString(c.getColumnIndex("POWER")));
				totalData.setTarget(c.getString(c.getColumnIndex("TARGET")));
				totalData.setSleep_time(c.getString(c.getColumnIndex("SLEEP")));
				totalData.setStep_target(c.getString(c
						.getColumnIndex("STEP_TARGET")));
				totalData.setDistance_target(c.getString(c
						.getColumnIndex("DISTANCE_TARGET")));
				totalData.setCaloriec_target(c.getString(c
						.getColumnIndex("CALORIES_TARGET")));
				totalData.setSleep_target(c.getString(c
						.getColumnIndex("SLEEP_TARGET")));
				data.add(totalData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return data;
	}

	/**
	 * Matches on both ID and date and rewrites all eleven value columns; DATE is set to the same
	 * date used in the match, so the row keeps its key.
	 */
	public int editeTotalData(String USER_ID, TotalData totaldata) {
		db = SQLiteDatabase.openOrCreateDatabase(dir + "/L30BAND.db",
				null);
		ContentValues cv = new ContentValues();
		cv.put("DATE", totaldata.getDate());
		cv.put("STEPS", totaldata.getSteps());
		cv.put("CALORIES", totaldata.getCalories());
		cv.put("TARGET", totaldata.getTarget());
		cv.put("POWER", totaldata.getPower());
		cv.put("DISTANCE", totaldata.getDistance());
		cv.put("STEP_TARGET", totaldata.getStep_target());
		cv.put("CALORIES_TARGET", totaldata.getCaloriec_target());
		cv.put("DISTANCE_TARGET", totaldata.getDistance_target());
		cv.put("SLEEP_TARGET", totaldata.getSleep_target());
		cv.put("SLEEP", totaldata.getSleep_time());
		String[] args = { USER_ID, totaldata.getDate() };
		return db.update("L30BAND_TOTAL_DATA", cv,
				"ID = ? and DATE = ?", args);
	}

	/**
	 * Returns the user's movement samples for one date, in the order SQLite returns them; empty
	 * list if none, null on an exception.
	 */
	public ArrayList<MovementDetails> queryMovementDetails(String USER_ID,
			String date) {
		if (db == null) {
			db = SQLiteDatabase.openOrCreateDatabase(dir + dbName, null);
		}
		ArrayList<MovementDetails> data = null;
		Cursor c = null;
		String sql = "select * from L30BAND_MOVEMENT_DETAILS"
				+ " where USER_ID=? and DATE = ?";
		try {
			c = db.rawQuery(sql, new String[] { String.valueOf(USER_ID),
					String.valueOf(date) });
			if (c == null) {
				return data;
			}
			data = new ArrayList<MovementDetails>();
			while (c.moveToNext()) {
				MovementDetails md = new MovementDetails();
				md.setDate(c.getString(c.getColumnIndex("DATE")));
				md.setSteps(c.getString(c.getColumnIndex("STEPS")));
				// The time of each sample comes from MOVEMENT_TIME, while the date comes from
				// DATE.
				md.setTime(c.getString(c.getColumnIndex("MOVEMENT_TIME")));
				md.setCal(c.getString(c.getColumnIndex("CALORIES")));
				md.setDist(c.getString(c.getColumnIndex("DISTANCE")));
				md.setPower(c.getString(c.getColumnIndex("POWER")));
				data.add(md);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return data;
	}

	/**
	 * Same mapping as the dated variant but across all dates for the user.
	 */
	public ArrayList<MovementDetails> queryMovementDetails(String USER_ID) {
		if (db == null) {
			db = SQLiteDatabase.openOrCreateDatabase(dir + dbName, null);
		}
		ArrayList<MovementDetails> data = null;
		Cursor c = null;
		String sql = "select * from L30BAND_MOVEMENT_DETAILS"
				+ " where USER_ID=?";
		try {
			c = db.rawQuery(sql, new String[] { String.valueOf(USER_ID) });
			if (c == null) {
				return data;
			}
			data = new ArrayList<MovementDetails>();
			while (c.moveToNext()) {
				MovementDetails md = new MovementDetails();
				md.setDate(c.getString(c.getColumnIndex("DATE")));
				md.setSteps(c.getString(c.getColumnIndex("STEPS")));
				md.setTime(c.getString(c.getColumnIndex("MOVEMENT_TIME")));
				md.setCal(c.getString(c.getColumnIndex("CALORIES")));
				md.setDist(c.getString(c.getColumnIndex("DISTANCE")));
				md.setPower(c.getString(c.getColumnIndex("POWER")));
				data.add(md);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return data;
	}

	/**
	 * Values follow the L30BAND_MOVEMENT_DETAILS order from createTables: user, date, movement
	 * time, steps, power, calories, distance, then five blanks.
	 */
	public void addMovementDetails(String USER_ID, MovementDetails md) {
		db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
				null);
		db.beginTransaction();
		try {
			db.execSQL("INSERT INTO L30BAND_MOVEMENT_DETAILS"
					+ " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
					USER_ID, md.getDate(), md.getTime(), md.getSteps(),
					md.getPower(), md.getCal(), md.getDist(), "", "", "", "",
					"" });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void editMovementDetails(String USER_ID, MovementDetails md) {
	}

	/**
	 * Unlike the other instance queries, this only closes its cursor and leaves the shared handle
	 * open.
	 */
	public void querySleepRecord(String USER_ID, String date) {
		if (db == null) {
			db = SQLiteDatabase.openOrCreateDatabase(dir + dbName, null);
		}
		Cursor c = null;
		String sql = "select * from L30BAND_SLEEP_RECORD"
				+ " where ID=? and DATE = ?";
		try {
			c = db.rawQuery(sql, new String[] { String.valueOf(USER_ID),
					String.valueOf(date) });
			if (c == null) {
				return;
			}
			while (c.moveToNext()) {

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public void addSleepRecord(String USER_ID) {
		db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
				null);
		db.beginTransaction();
		try {
			db.execSQL("INSERT INTO L30BAND_SLEEP_RECORD"
					+ " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { USER_ID, "", "", "", "", "" });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Also closes only the cursor, so the shared handle stays open for the next instance method.
	 */
	public void querySleepDetails(String USER_ID, String date) {
		if (db == null) {
			db = SQLiteDatabase.openOrCreateDatabase(dir + dbName, null);
		}
		Cursor c = null;
		String sql = "select * from L30BAND_SLEEP_DETAILS"
				+ " where ID=? and DATE = ?";
		try {
			c = db.rawQuery(sql, new String[] { String.valueOf(USER_ID),
					String.valueOf(date) });
			if (c == null) {
				return;
			}
			while (c.moveToNext()) {

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Seven values fill the user, TIME and five STANDBY columns of L30BAND_SLEEP_DETAILS.
	 */
	public void addSleepDetails(String USER_ID) {
		db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
				null);
		db.beginTransaction();
		try {
			db.execSQL("INSERT INTO L30BAND_SLEEP_DETAILS"
					+ " VALUES(?, ?, ?, ?, ?, ?, ?)", new Object[] {
					USER_ID, "", "", "", "", "", "" });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Seventeen values in the L30BAND_USER_SET column order: user, anti-lost, SMS, call,
	 * brightness, ring mode, date format, time format, country, language, length and weight units,
	 * then five blanks.
	 */
	public static void addUserSet(String user_id, UserSet userSet) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
				null);
		db.beginTransaction();
		try {
			db.execSQL("INSERT INTO L30BAND_USER_SET"
					+ " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { user_id, userSet.getAnti_lost(),
							userSet.getSms(), userSet.getMissed_call(),
							userSet.getBrightness(), userSet.getRing_mode(),
							userSet.getDate_format(), userSet.getTime_format(),
							userSet.getCountry(), userSet.getLanguage(),
							userSet.getLength_units(),
							userSet.getWeight_units(), "", "", "", "", "" });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Both editUserSet and editTimeFormat call this only to test whether a settings row exists, so
	 * a null result from a caught exception also leads them to insert a new row.
	 */
	public static UserSet queryUserSet(String user_id) {
		UserSet userSet = null;
		Cursor c = null;
		String sql = "select * from L30BAND_USER_SET"
				+ " where USER_ID=?";
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dir
				+ "/L30BAND.db", null);
		try {
			c = database.rawQuery(sql, new String[] { String.valueOf(user_id) });
			if (c == null) {
				return userSet;
			}
			while (c.moveToNext()) {
				// only the first matching row is used
				if (userSet != null) {
					continue;
				}
				userSet = new UserSet();
				userSet.setAnti_lost(c.getInt(c.getColumnIndex("ANTI_LOST")));
				userSet.setBrightness(c.getInt(c.getColumnIndex("BRIGHTNESS")));
				userSet.setCountry(c.getInt(c.getColumnIndex("COUNTRY")));
				userSet.setDate_format(c.getInt(c
						.getColumnIndex("DATE_FORMAT")));
				userSet.setLanguage(c.getInt(c.getColumnIndex("LANGUAGE")));
				userSet.setLength_units(c.getInt(c
						.getColumnIndex("LENGTH_UNITS")));
				userSet.setMissed_call(c.getInt(c.getColumnIndex("CALL")));
				userSet.setRing_mode(c.getInt(c.getColumnIndex("RING_MODE")));
				userSet.setSms(c.getInt(c.getColumnIndex("SMS")));
				userSet.setTime_format(c.getInt(c
						.getColumnIndex("TIME_FORMAT")));
				userSet.setWeight_units(c.getInt(c
						.getColumnIndex("WEIGHT_UNITS")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Only the cursor is closed; the local database handle is left open.
			if (c != null) {
				c.close();
			}
		}
		return userSet;
	}

	/**
	 * 设置静音模式，分别根据情况更改
	 * 
	 * @param user_id
	 * @param antiLost
	 * @param sms
	 * @param call
	 * @param bright
	 * @param mode
	 */
	public static void editUserSet(String user_id, int antiLost, int sms,
			int call, int bright, int mode) {
		// Only these five fields are set; the remaining settings keep whatever values a new
		// UserSet holds, and those are written as-is if this call ends up inserting.
		UserSet u = new UserSet();
		u.setAnti_lost(antiLost);
		u.setSms(sms);
		u.setMissed_call(call);
		u.setBrightness(bright);
		u.setRing_mode(mode);
		// 设置前先对数据库进行判断是否有设置、未设置则插入、设置则更新
		if (queryUserSet(user_id) == null) {
			addUserSet(user_id, u);
		} else {
			// An existing row has only its five ring-related columns rewritten, so its formats,
			// country, language and units are preserved.
			editUserSetRingMode(user_id, u);
		}
	}

	/**
	 * 设置时间格式
	 * 
	 * @param user_id
	 * @param timeformat
	 * @param dateformat
	 */
	public static void editTimeFormat(String user_id, int timeformat,
			int dateformat) {
		// As in editUserSet, an insert here writes the other settings from a fresh UserSet, while
		// an update touches only the two format columns.
		UserSet u = new UserSet();
		u.setTime_format(timeformat);
		u.setDate_format(dateformat);
		// 设置前先对数据库进行判断是否有设置、未设置则插入、设置则更新
		if (queryUserSet(user_id) == null) {
			Log.e("", "-----------------null----------------");
			addUserSet(user_id, u);
		} else {
			Log.e("", "-----------------FORMAT-----------------");
			editUserSetTimeFormat(user_id, u);
		}
	}

	/**
	 * Returns the number of settings rows changed; every row of the user is updated if there is
	 * more than one.
	 */
	private static int editUserSetRingMode(String user_id, UserSet userSet) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
				null);
		ContentValues cv = new ContentValues();
		cv.put("ANTI_LOST", userSet.getAnti_lost());
		cv.put("SMS", userSet.getSms());
		cv.put("CALL", userSet.getMissed_call());
		cv.put("BRIGHTNESS", userSet.getBrightness());
		cv.put("RING_MODE", userSet.getRing_mode());
		String[] args = { user_id };
		return db.update("L30BAND_USER_SET", cv, "USER_ID = ? ", args);
	}

	/**
	 * Writes just the date and time format columns and logs the updated row count before returning
	 * it.
	 */
	private static int editUserSetTimeFormat(String user_id, UserSet userSet) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
				null);
		ContentValues cv = new ContentValues();
		cv.put("DATE_FORMAT", userSet.getDate_format());
		cv.put("TIME_FORMAT", userSet.getTime_format());
		String[] args = { user_id };
		int ths = db.update("L30BAND_USER_SET", cv,
				"USER_ID = ? ", args);
		Log.e("", "======================" + ths);
		return ths;
	}

	/**
	 * Rewrites all eleven settings columns of the user's rows; unlike editUserSet it never
	 * inserts, so it returns 0 when the user has no settings row yet.
	 */
	public static int editUsetSet(String user_id, UserSet userSet) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
				null);
		ContentValues cv = new ContentValues();
		cv.put("ANTI_LOST", userSet.getAnti_lost());
		cv.put("SMS", userSet.getSms());
		cv.put("CALL", userSet.getMissed_call());
		cv.put("BRIGHTNESS", userSet.getBrightness());
		cv.put("RING_MODE", userSet.getRing_mode());
		cv.put("DATE_FORMAT", userSet.getDate_format());
		cv.put("TIME_FORMAT", userSet.getTime_format());
		cv.put("COUNTRY", userSet.getCountry());
		cv.put("LANGUAGE", userSet.getLanguage());
		cv.put("LENGTH_UNITS", userSet.getLength_units());
		cv.put("WEIGHT_UNITS", userSet.getWeight_units());
		String[] args = { user_id };
		return db.update("L30BAND_USER_SET", cv, "USER_ID = ? ", args);
	}

	/**
	 * Six positional values with no STANDBY padding; their order must match the L30BAND_DEVICE
	 * column order.
	 */
	public void addDeviceMsg(String USER_ID, DeviceMsg device) {
		db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
				null);
		db.beginTransaction();
		try {
			db.execSQL("INSERT INTO L30BAND_DEVICE"
					+ " VALUES(?, ?, ?, ?, ?, ?)", new Object[] { USER_ID,
					device.getDeviceType(), device.getDeviceMac(),
					device.getDeviceId(), device.getInformation(),
					device.getMsg() });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Uses the shared handle without opening it, so it needs a prior constructor or instance
	 * add/edit call; after an instance query nulled db, the NullPointerException is caught and
	 * null is returned.
	 */
	public DeviceMsg queryDevice(String key) {
		DeviceMsg device = null;
		Cursor c = null;
		String sql = "select * from L30BAND_DEVICE"
				+ " where ID=?";
		try {
			// Looks the device up by the ID column, which editDeviceMsg fills with the user ID, so
			// the key here is the user ID.
			c = db.rawQuery(sql, new String[] { String.valueOf(key) });
			if (c == null) {
				return device;
			}
			while (c.moveToNext()) {
				// only the first matching row is used
				if (device != null) {
					continue;
				}
				device = new DeviceMsg();

				device.setDeviceId(c.getString(c.getColumnIndex("DEVICE_ID")));
				device.setDeviceMac(c.getString(c.getColumnIndex("DEVICE_MAC")));
				device.setDeviceType(c.getString(c
						.getColumnIndex("DEVICE_TYPE")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return device;
	}

	/**
	 * Maps information to FIRMWARE and msg to SOFTWARE, and also writes ID with the same value
	 * used to match, so the row keeps its key; needs the shared handle to be open already.
	 */
	public int editDeviceMsg(String user_id, DeviceMsg device) {
		ContentValues cv = new ContentValues();
		cv.put("ID", user_id);
		cv.put("DEVICE_TYPE", device.getDeviceType());
		cv.put("DEVICE_MAC", device.getDeviceMac());
		cv.put("DEVICE_ID", device.getDeviceId());
		cv.put("FIRMWARE", device.getInformation());
		cv.put("SOFTWARE", device.getMsg());
		String[] args = { user_id };
		return db.update("L30BAND_DEVICE", cv,
				"ID = ? ", args);
	}

	/**
	 * Deletes only the row whose ID and DEVICE_ID both match, returning the deleted count; needs
	 * an open shared handle like the other device methods.
	 */
	public int deleteDeviceMsg(String USER_ID, DeviceMsg device) {
		String[] args = { USER_ID, device.getDeviceId() };
		return db.delete("L30BAND_DEVICE", "ID = ? and DEVICE_ID=?",
				args);
	}

	/**
	 * Runs an arbitrary statement inside a transaction; an SQLException is logged and the
	 * transaction ends without being marked successful, so its changes are rolled back.
	 */
	public void ExecSQL(String sql) {
		db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
				null);
		db.beginTransaction();

		try {
			Log.i("dbtrace:sql=", sql);
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (SQLException ex) {

			Log.i("update", "fail:" + ex.getMessage());
		}
		// Placed after the catch so the transaction is ended both after success and after a caught
		// SQLException.
		db.endTransaction();

	}

	/**
	 * Safe to call twice: the null check skips the second close, and a later instance method
	 * reopens the handle.
	 */
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * 添加计步数据
	 * 
	 * @param user_id
	 * @param time
	 * @param data
	 */
	public static void addStep(String user_id, String time, String data) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
				null);
		db.beginTransaction();
		try {
			db.execSQL("INSERT INTO L30BAND_MOVEMENT_DETAILS"
					+ " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { user_id, time, "", data, "", "", "", "", "",
							"", "", "" });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 查询当前用户计步数据
	 * 
	 * @param user_id
	 */
	public static ArrayList<Databean> queryStep(String user_id) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
				null);
		Cursor c = null;
		ArrayList<Databean> list = new ArrayList<Databean>();
		String sql = "select * from L30BAND_MOVEMENT_DETAILS"
				+ " where USER_ID=?";
		try {
			c = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
			if (c == null) {
				return list;
			}
			while (c.moveToNext()) {
				Databean b = new Databean();
				b.setUser_id(c.getString(c.getColumnIndex("USER_ID")));
				b.setData(c.getString(c.getColumnIndex("STEPS")));
				b.setTime(c.getString(c.getColumnIndex("DATE")));
				list.add(b);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * 删除计步数据
	 * 
	 * @param user_id
	 * @param time
	 */
	public static void deleteStep(String user_id, String time) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
				null);
		String[] args = { user_id, time };
		db.delete("L30BAND_MOVEMENT_DETAILS",
				"USER_ID = ? and DATE=?", args);
		db.close();
	}

	/**
	 * 添加睡眠数据
	 * 
	 * @param user_id
	 * @param time
	 * @param data
	 */
	public static void addSleep(String user_id, String time, String data) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
				null);
		db.beginTransaction();
		try {
			db.execSQL("INSERT INTO L30BAND_SLEEP_DETAILS"
					+ " VALUES(?, ?, ?, ?, ?, ?, ?)", new Object[] { user_id,
					time, data, "", "", "", "" });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 查询当前用户睡眠数据
	 * 
	 * @param user_id
	 */
	public static ArrayList<Databean> querySleep(String user_id) {

		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
				null);
		Cursor c = null;
		ArrayList<Databean> list = new ArrayList<Databean>();
		String sql = "select * from L30BAND_SLEEP_DETAILS"
				+ " where USER_ID=?";
		try {
			c = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
			if (c == null) {
				return list;
			}
			while (c.moveToNext()) {
				Databean b = new Databean();
				b.setUser_id(c.getString(c.getColumnIndex("USER_ID")));
				b.setData(c.getString(c.getColumnIndex("STANDBY1")));
				b.setTime(c.getString(c.getColumnIndex("TIME")));
				list.add(b);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * 删除睡眠数据
	 * 
	 * @param user_id
	 * @param time
	 */
	public static void deleteSleep(String user_id, String time) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + dbName,
				null);
		String[] args = { user_id, time };
		db.delete("L30BAND_SLEEP_DETAILS",
				"USER_ID = ? and TIME=?", args);
		db.close();
	}
	
}
