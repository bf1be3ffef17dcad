/*
 * Stand-in for Google Play services' GoogleApiClient (the Play Games game server cannot be had
 * here): a client of the application's context that is connected once connect() is called.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	private final Context context;
	private final List<Api> apis;
	private boolean connected;

	private GoogleApiClient(Context context, List<Api> apis) {
		this.context = context;
		this.apis = apis;
	}

	public Context getContext() {
		return context;
	}

	public boolean hasApi(Api api) {
		return apis.contains(api);
	}

	public void connect() {
		connected = true;
	}

	public boolean isConnected() {
		return connected;
	}

	public static class Builder {
		private final Context context;
		private final List<Api> apis = new ArrayList<Api>();

		public Builder(Context context) {
			this.context = context.getApplicationContext();
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, apis);
		}
	}
}
