/*
 * Turns a delivered alarm broadcast into a status-bar notification that shows the "text" extra and
 * reopens GL2JNIActivity when tapped. The "makeSound" extra chooses between the default
 * notification sound and silence. Each post takes a fresh id from the shared counter
 * NotificationView.NID, so earlier notifications are not replaced.
 */
package com.pelreza.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

public class AlarmBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);		

		Intent notificationIntent = new Intent(context, GL2JNIActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
		// PendingIntent, and FLAG_IMMUTABLE is required when targeting Android 12 or later.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		String text = intent.getStringExtra("text");
		boolean makeSound = intent.getBooleanExtra("makeSound", false);
		
		// Vibration values alternate off and on times in milliseconds: wait 1s, vibrate 1s, wait
		// 1s, vibrate 1s, wait 1s.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, GL2JNIActivity.CHANNEL_ID)
		    .setSmallIcon(R.drawable.notify_icon)
		    .setContentText(text)
		    .setAutoCancel(true)
		    .setWhen(when)
		    .setContentIntent(contentIntent)
		    .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });
		if (makeSound)
			notificationBuilder.setSound(soundUri);
		else
			// From Android 8 the channel's sound plays unless the notification is silenced
			notificationBuilder.setSilent(true);
		
		notificationManager.notify(NotificationView.NID++, notificationBuilder.build());
	}
}
