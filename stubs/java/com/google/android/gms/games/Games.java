/*
 * Stand-in for Google Play Games' Games: the API to add to a client, and its snapshots.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
	public static final Api API = new Api();
	public static final Snapshots Snapshots = new Snapshots();
}
