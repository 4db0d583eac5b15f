/*
 * Robolectric tests that schedule reminders through GL2JNIActivity's static SetLocalNotification
 * and check what lands in the shadow AlarmManager: which receiver class each id gets, when it
 * fires and how often it repeats. The first test then fires two alarms by hand and reads the
 * notifications their receivers post. The second cancels one reminder by id, then all. Before each
 * test, launch builds a fresh activity and takes the shadow of its AlarmManager. The helpers set
 * and at turn a Calendar into the arguments the activity expects.
 */
package com.pelreza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
	GL2JNIActivity activity;
	ShadowAlarmManager alarms;

	@Before
	public void launch() {
		// A fully set-up activity is needed before the static calls, since scheduling goes through
		// this activity's system services.
		activity = Robolectric.buildActivity(GL2JNIActivity.class).setup().get();
		// The shadow records every alarm set through this AlarmManager, so the tests can read
		// trigger times, intervals and PendingIntents back.
		alarms = shadowOf((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Only year, month, day and hour are passed, so a reminder can be placed no finer than on the
	 * hour. Id and text go over as UTF-8 bytes.
	 */
	private static void set(String id, String text, Calendar at, int repeatInterval, boolean makeSound) throws Exception {
		// Calendar.MONTH counts from 0, so March (2) is passed as 3.
		GL2JNIActivity.SetLocalNotification(id.getBytes(StandardCharsets.UTF_8), text.getBytes(StandardCharsets.UTF_8),
				at.get(Calendar.YEAR), at.get(Calendar.MONTH) + 1, at.get(Calendar.DAY_OF_MONTH), at.get(Calendar.HOUR_OF_DAY),
				repeatInterval, makeSound);
	}

	/**
	 * Minutes, seconds and milliseconds are zeroed so that two calls with the same arguments give
	 * equal times; at(3, 9) is three days from now at 09:00:00.000.
	 */
	private static Calendar at(int daysFromNow, int hour) {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DAY_OF_MONTH, daysFromNow);
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, 0);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		return at;
	}

	/**
	 * Lists the short class name of the receiver each scheduled alarm would broadcast to, in the
	 * order the shadow holds them.
	 */
	private List<String> receivers() {
		List<String> receivers = new ArrayList<>();
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
			receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
		return receivers;
	}

	@Test
	public void remindersAreScheduledAndShowTheirText() throws Exception {
		set("ChartReminder", "Time to chart", at(3, 9), 0, true);
		// getNextScheduledAlarm removes the alarm it returns, so each set below is read back as
		// the only alarm left.
		ScheduledAlarm chart = alarms.getNextScheduledAlarm();
		assertEquals(".ChartReminder", shadowOf(chart.operation).getSavedIntent().getComponent().getShortClassName());
		// The 999 ms delta tolerates millisecond differences between the time the code computes
		// and the test's own calendar.
		assertEquals(at(3, 9).getTimeInMillis(), chart.triggerAtTime, 999);
		// A repeatInterval of 0 gives a one-shot alarm.
		assertEquals(0, chart.interval);

		set("TempReminder", "Take your temperature", at(1, 7), 1, false);
		ScheduledAlarm temperature = alarms.getNextScheduledAlarm();
		// The id TempReminder is expected to be routed to the TemperatureReminder receiver.
		assertEquals(".TemperatureReminder", shadowOf(temperature.operation).getSavedIntent().getComponent().getShortClassName());
		// A repeatInterval of 1 is expected to repeat hourly, and 2 (below) daily.
		assertEquals(AlarmManager.INTERVAL_HOUR, temperature.interval);

		// Daily at an hour already past today: from tomorrow on
		set("other", "Other", at(0, 0), 2, false);
		ScheduledAlarm other = alarms.getNextScheduledAlarm();
		assertEquals(".AlarmBroadcastReceiver", shadowOf(other.operation).getSavedIntent().getComponent().getShortClassName());
		// Hour 0 of today has already passed, so the first trigger is expected at midnight
		// tomorrow.
		assertEquals(at(1, 0).getTimeInMillis(), other.triggerAtTime, 999);
		assertEquals(AlarmManager.INTERVAL_DAY, other.interval);

		chart.operation.send();
		temperature.operation.send();
		// Sending only queues the broadcasts; idling the main looper runs the receivers before the
		// notifications are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> shown = shadowOf((NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(2, shown.size());
		// The posting order is not assumed, so the chart notification is picked out by its text.
		Notification first = shown.get(0).extras.getString(Notification.EXTRA_TEXT).equals("Time to chart") ? shown.get(0) : shown.get(1);
		Notification second = first == shown.get(0) ? shown.get(1) : shown.get(0);
		assertEquals("Take your temperature", second.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(GL2JNIActivity.CHANNEL_ID, first.getChannelId());
		// From Android 8 a notification's sound is its channel's, unless the notification is silenced
		assertEquals(Notification.GROUP_ALERT_ALL, first.getGroupAlertBehavior());
		assertEquals(Notification.GROUP_ALERT_SUMMARY, second.getGroupAlertBehavior());
		Intent tap = shadowOf(first.contentIntent).getSavedIntent();
		// Tapping the reminder opens an activity, namely GL2JNIActivity, rather than sending a
		// broadcast.
		assertTrue(shadowOf(first.contentIntent).isActivity());
		assertEquals(GL2JNIActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void cancellingRemovesTheAlarms() throws Exception {
		set("ChartReminder", "a", at(1, 9), 0, false);
		set("TempReminder", "b", at(1, 8), 1, false);
		set("other", "c", at(1, 9), 2, false);
		// Three distinct ids leave three separate alarms.
		assertEquals(3, alarms.getScheduledAlarms().size());
		// peek, unlike get, leaves the alarm scheduled. The earliest alarm is the temperature
		// reminder, at 08:00 tomorrow against 09:00 for the other two.
		PendingIntent temperature = alarms.peekNextScheduledAlarm().operation;

		GL2JNIActivity.CancelLocalNotification("TempReminder".getBytes(StandardCharsets.UTF_8));
		assertEquals(List.of(".ChartReminder", ".AlarmBroadcastReceiver"), receivers());
		// Cancelling must cancel the PendingIntent itself as well as remove the alarm.
		assertTrue(shadowOf(temperature).isCanceled());

		GL2JNIActivity.CancelAllLocalNotifications();
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
