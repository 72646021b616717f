package com.elvomex.phoneContact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

/**
 * 未读短信、未接来电的数量
 */
public class ContactUtils {

	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

	private static final Uri MMS_INBOX = Uri.parse("content://mms/inbox");

	/**
	 * 未读短信和彩信的数量
	 */
	public static int UpdateUnreadMmsSms(Context context) {
		return count(context, SMS_INBOX, "read = ?", new String[] { "0" })
				+ count(context, MMS_INBOX, "read = ?", new String[] { "0" });
	}

	/**
	 * 未查看的未接来电数量
	 */
	public static int UpdateUnAnsweredCalls(Context context) {
		return count(context, CallLog.Calls.CONTENT_URI,
				CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
				new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" });
	}

	/**
	 * Rows matching the selection; 0 when the provider is missing or access is denied.
	 */
	private static int count(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { "_id" }, selection,
					args, null);
			return cursor == null ? 0 : cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
