/*
 * Posts the notification for the alarm that AlarmUtils.remove maps to id 0. It follows the same
 * steps as AlarmBroadcastReceiver: the text comes from the "text" extra, a tap reopens
 * GL2JNIActivity, and sound plays only when "makeSound" is true.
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

public class ChartReminder extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);		

		Intent notificationIntent = new Intent(context, GL2JNIActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 and FLAG_UPDATE_CURRENT share one tap PendingIntent across all these
		// notifications.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		String text = intent.getStringExtra("text");
		// A missing "makeSound" extra reads as false, so the notification is silent.
		boolean makeSound = intent.getBooleanExtra("makeSound", false);
		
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
		
		// Post-increment posts under the current NID and then advances it. The counter is shared
		// with AlarmBroadcastReceiver, so successive notifications from either receiver get
		// distinct ids and don't replace each other.
		notificationManager.notify(NotificationView.NID++, notificationBuilder.build());
	}
}
