/*
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service that cannot be had here). A login
 * opens the login screen with startActivityForResult; its result, handed back through the
 * CallbackManager, makes a new current token (the earlier permissions plus those asked for) on
 * RESULT_OK with "user_id" and "access_token", reports an "error" message, or a cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LoginManager {
	public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
	public static final String EXTRA_PERMISSIONS = "permissions";

	private static LoginManager instance;

	private ArrayList<String> requestedPermissions = new ArrayList<String>();

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(CallbackManager.LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
				} else if (data.hasExtra("error")) {
					callback.onError(new FacebookException(data.getStringExtra("error")));
				} else {
					ArrayList<String> permissions = new ArrayList<String>(requestedPermissions);
					AccessToken old = AccessToken.getCurrentAccessToken();
					if (old != null) {
						permissions.addAll(old.getPermissions());
					}
					// The expiry here is always 60 days from now; the SDK takes it from the login
					// reply.
					AccessToken token = new AccessToken(data.getStringExtra("access_token"),
							data.getStringExtra("user_id"), permissions,
							new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
					AccessToken.setCurrentAccessToken(token);
					callback.onSuccess(new LoginResult(token));
				}
			}
		});
	}

	/**
	 * Unlike the SDK, this does not reject publish permissions in a read login.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	private void logIn(Activity activity, Collection<String> permissions) {
		requestedPermissions = new ArrayList<String>(permissions);
		Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, requestedPermissions);
		activity.startActivityForResult(intent, CallbackManager.LOGIN_REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
