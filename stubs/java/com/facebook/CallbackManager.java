/*
 * Stand-in for the Facebook SDK's CallbackManager: hands an activity result to the login or share
 * callback registered with it for that request code.
 */
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public class CallbackManager {
	public static final int LOGIN_REQUEST_CODE = 0xface;
	public static final int SHARE_REQUEST_CODE = 0xface + 1;

	public interface Callback {
		void onActivityResult(int resultCode, Intent data);
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private final SparseArray<Callback> callbacks = new SparseArray<Callback>();

	public void registerCallback(int requestCode, Callback callback) {
		callbacks.put(requestCode, callback);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = callbacks.get(requestCode);
		if (callback == null) {
			return false;
		}
		callback.onActivityResult(resultCode, data);
		return true;
	}
}
