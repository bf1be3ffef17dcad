/*
 * Stand-in for Google Play services' GoogleApiClient (the Play Games game server cannot be had
 * here): a client of the application's context that is connected once connect() is called.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
	private final Context context;
	private boolean connected;

	private GoogleApiClient(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * This connects at once; the real client connects asynchronously.
	 */
	public void connect() {
		connected = true;
	}

	public boolean isConnected() {
		return connected;
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context.getApplicationContext();
		}

		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context);
		}
	}
}
