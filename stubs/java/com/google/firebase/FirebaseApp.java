/*
 * Stand-in for Firebase's FirebaseApp, which can't be had here (it talks to Google's servers and
 * to Play services): it keeps the application's context for FirebaseMessaging, and that is all.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp instance;
	private final Context context;

	private FirebaseApp(Context context) {
		this.context = context;
	}

	public static FirebaseApp initializeApp(Context context) {
		instance = new FirebaseApp(context.getApplicationContext());
		return instance;
	}

	public static FirebaseApp getInstance() {
		return instance;
	}

	public Context getApplicationContext() {
		return context;
	}
}
