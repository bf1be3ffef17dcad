/*
 * Stand-in for the Facebook SDK's FacebookSdk: keeps the application context. A new application is
 * a new process, so it starts with no token, no trackers and an empty Graph server.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static Context applicationContext;

	public static void sdkInitialize(Context context) {
		if (applicationContext != context.getApplicationContext()) {
			applicationContext = context.getApplicationContext();
			AccessToken.reset();
			GraphRequest.SCORES.clear();
		}
	}

	/**
	 * Null before sdkInitialize here; the SDK throws instead.
	 */
	public static Context getApplicationContext() {
		return applicationContext;
	}
}
