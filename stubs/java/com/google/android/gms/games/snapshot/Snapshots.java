/*
 * Stand-in for Google Play Games' Snapshots (a game server that cannot be had here): its server
 * keeps the snapshots of the application in memory, by name. A new application is a new player's
 * device with a new server.
 */
package com.google.android.gms.games.snapshot;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

public class Snapshots {
	public static final int RESOLUTION_POLICY_MANUAL = -1;
	public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

	public interface OpenSnapshotResult extends Result {
		Snapshot getSnapshot();
	}

	public interface LoadSnapshotsResult extends Result {
	}

	public interface CommitSnapshotResult extends Result {
	}

	public interface DeleteSnapshotResult extends Result {
	}

	private Context owner;
	private final Map<String, Snapshot> snapshots = new HashMap<String, Snapshot>();

	/**
	 * The conflict policy is ignored here, and a conflict is never reported.
	 */
	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound,
			int conflictPolicy) {
		if (owner != client.getContext()) {
			owner = client.getContext();
			snapshots.clear();
		}
		Snapshot snapshot = null;
		int statusCode = GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED;
		if (client.isConnected()) {
			snapshot = snapshots.get(fileName);
			if (snapshot == null && createIfNotFound) {
				snapshot = new Snapshot();
				snapshots.put(fileName, snapshot);
			}
			statusCode = snapshot != null ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND;
		}
		final Status status = new Status(statusCode);
		final Snapshot opened = snapshot;
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult() {
			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public Snapshot getSnapshot() {
				return opened;
			}
		});
	}
}
