/*
 * Stand-in for Google Play Games' GamesStatusCodes: the codes the stand-in answers with or the
 * project reads.
 */
package com.google.android.gms.games;

public final class GamesStatusCodes {
	public static final int STATUS_OK = 0;
	public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
	public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;
	public static final int STATUS_SNAPSHOT_CONFLICT = 4004;
}
