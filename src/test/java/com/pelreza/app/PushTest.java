/*
 * Tests push support in GL2JNIActivity: asking for the notification permission, reporting the
 * install's push token, and showing a push message as a notification. Tapping that notification
 * opens the activity, which hands the message data to the engine. Each test clears the call record
 * and builds a resumed activity.
 */
package com.pelreza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** Notification permission, the push token and push messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	ActivityController<GL2JNIActivity> app;

	@Before
	public void launch() {
		Engine.clear();
		app = Robolectric.buildActivity(GL2JNIActivity.class).setup();
	}

	@Test
	public void permissionAskedAndAnswered() {
		// With the permission already granted, asking must call back true.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		GL2JNIActivity.AskForPushNotificationPermission();
		Engine.await("AskNotificationPermissionCallback(true)");
		assertTrue(GL2JNIActivity.ArePushNotificationsEnabled());

		Engine.clear();
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
		assertFalse(GL2JNIActivity.ArePushNotificationsEnabled());
		GL2JNIActivity.AskForPushNotificationPermission();
		// With the permission denied, the activity must request exactly this permission and pass
		// the denial back to the engine as false.
		PermissionsRequest asked = shadowOf(app.get()).getLastRequestedPermission();
		assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS), List.of(asked.requestedPermissions));
		app.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		Engine.await("AskNotificationPermissionCallback(false)");
	}

	@Test
	public void pushTokenIsTheInstallsOwn() {
		app.get().CheckPushToken();
		String token = Engine.awaitStartingWith("UpdatePushToken(");
		// The token must have more than 8 characters between the parentheses.
		assertTrue(token.length() > "UpdatePushToken()".length() + 8);
		Engine.clear();
		app.get().CheckPushToken();
		// A second check must report the same token.
		assertEquals(token, Engine.awaitStartingWith("UpdatePushToken("));
	}

	@Test
	public void pushMessageShowsANotificationThatOpensTheAppWithItsData() {
		// A message event with a title, a body and the neoKey data, as the messaging service
		// receives it.
		Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
				.putExtra("gcm.notification.title", "Reminder")
				.putExtra("gcm.notification.body", "Chart today")
				.putExtra("neoKey", "{\"screen\":\"chart\"}");
		// Creates the service and delivers the intent with flags 0 and start id 1.
		Robolectric.buildService(FirebaseService.class, message).create().startCommand(0, 1);

		List<Notification> shown = shadowOf((NotificationManager)app.get().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Chart today", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(GL2JNIActivity.CHANNEL_ID, shown.get(0).getChannelId());
		// The intent that the notification's pending intent would send; it must start
		// GL2JNIActivity.
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(GL2JNIActivity.class.getName(), tap.getComponent().getClassName());

		app.pause().stop().destroy();
		Engine.clear();
		// A cold start from the tap hands the neoKey data to the engine.
		Robolectric.buildActivity(GL2JNIActivity.class, tap).setup();
		Engine.await("ReceivedNotification({\"screen\":\"chart\"})");

		// A running activity that gets a new intent with neoKey reports it too.
		Robolectric.buildActivity(GL2JNIActivity.class).setup().newIntent(new Intent().putExtra("neoKey", "{}"));
		Engine.await("ReceivedNotification({})");
	}
}
