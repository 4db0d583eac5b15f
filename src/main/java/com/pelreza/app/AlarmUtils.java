package com.pelreza.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmUtils {
	public static void remove(Context context, int id)
	{ 
	    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
	    Class receiverClass;
	    if (id == 0)
	    	receiverClass = ChartReminder.class;
	    else if (id == 1)
	    	receiverClass = TemperatureReminder.class;
	    else
	    	receiverClass = AlarmBroadcastReceiver.class;

	    Intent intent = new Intent(context, receiverClass);
	    intent.setAction("custom://"+id);
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT); 
		if (pendingIntent != null) {
			alarmManager.cancel(pendingIntent); 
			// Cancelling the PendingIntent itself invalidates it, so a later getBroadcast with the
			// same key builds a new one.
			pendingIntent.cancel();
		}
	}
}
