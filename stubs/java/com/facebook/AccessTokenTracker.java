/*
 * Stand-in for the Facebook SDK's AccessTokenTracker: a new one is tracking and hears every change
 * of the current token.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
	static final List<AccessTokenTracker> TRACKERS = new ArrayList<AccessTokenTracker>();

	public AccessTokenTracker() {
		TRACKERS.add(this);
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
