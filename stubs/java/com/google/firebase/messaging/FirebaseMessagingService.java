/*
 * Stand-in for Firebase's FirebaseMessagingService, which can't be had here. A message arrives as
 * the intent of the messaging event: "gcm.notification.title" and "gcm.notification.body" are its
 * notification part, every other string extra its data. A message with a notification part is shown
 * on the channel that the manifest names (meta-data default_notification_channel_id); tapping it
 * opens the app's launcher activity with the data as extras.
 */
package com.google.firebase.messaging;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class FirebaseMessagingService extends Service {
	private static final String NOTIFICATION = "gcm.notification.";
	private static int nextId = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle message = intent.getExtras();
		if (message != null && (message.containsKey(NOTIFICATION + "title") || message.containsKey(NOTIFICATION + "body")))
			showNotification(message);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void showNotification(Bundle message) {
		Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
		open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		for (String key : message.keySet()) {
			if (!key.startsWith(NOTIFICATION) && message.get(key) instanceof String)
				open.putExtra(key, message.getString(key));
		}
		PendingIntent tap = PendingIntent.getActivity(this, nextId, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

		String channel = null;
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null)
				channel = info.metaData.getString("com.google.firebase.messaging.default_notification_channel_id");
		} catch (PackageManager.NameNotFoundException e) {
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel)
				.setSmallIcon(getApplicationInfo().icon)
				.setContentTitle(message.getString(NOTIFICATION + "title"))
				.setContentText(message.getString(NOTIFICATION + "body"))
				.setAutoCancel(true)
				.setContentIntent(tap);
		((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify("push", nextId++, builder.build());
	}
}
