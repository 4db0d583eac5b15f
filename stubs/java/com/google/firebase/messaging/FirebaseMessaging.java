/*
 * Stand-in for Firebase's FirebaseMessaging, which can't be had here: no server is asked. The
 * first call registers this install with a token of its own, kept in the app's preferences, so that
 * every later call gives the same token and another install another one.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
	private static final FirebaseMessaging instance = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	public Task<String> getToken() {
		SharedPreferences preferences = FirebaseApp.getInstance().getApplicationContext()
				.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
		String token = preferences.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			preferences.edit().putString("token", token).apply();
		}
		return Tasks.forResult(token);
	}
}
