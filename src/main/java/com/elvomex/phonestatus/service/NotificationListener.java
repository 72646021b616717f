package com.elvomex.phonestatus.service;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.elvomex.l30band.L30BandApplication;

/**
 * Tells MyPushMsgService of each notification posted or removed, with the posting package in
 * "event"; it counts the e-mail, calendar and social ones for the band. The user grants the access
 * in the settings page NotificationsActivity opens. "_bplus" serves the BLE band, "_b" the classic.
 */
public class NotificationListener extends NotificationListenerService {

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		send("com.appscomm.new_notification_", sbn);
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		send("com.appscomm.del_notification_", sbn);
	}

	private void send(String action, StatusBarNotification sbn) {
		Intent intent = new Intent(action + (L30BandApplication.getInstance().isBlutootch4() ? "bplus" : "b"));
		intent.setPackage(getPackageName());
		intent.putExtra("event", sbn.getPackageName());
		sendBroadcast(intent);
	}
}
