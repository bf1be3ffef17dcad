/*
 * Stand-in for the Facebook SDK's AccessToken (a sign-in service that cannot be had here): the
 * current token of this process, and the trackers that hear when it changes.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
	private static AccessToken current;

	private final String token;
	private final String userId;
	private final Set<String> permissions;
	private final Date expires;

	public AccessToken(String token, String userId, Collection<String> permissions, Date expires) {
		this.token = token;
		this.userId = userId;
		this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
		this.expires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		AccessToken old = current;
		current = token;
		// Trackers hear at once here; the SDK tells them later, by local broadcast.
		if (old != token) {
			for (AccessTokenTracker tracker : AccessTokenTracker.TRACKERS) {
				tracker.onCurrentAccessTokenChanged(old, token);
			}
		}
	}

	/** A new process starts logged out, with nobody tracking. */
	static void reset() {
		current = null;
		AccessTokenTracker.TRACKERS.clear();
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public boolean isExpired() {
		return new Date().after(expires);
	}
}
