/*
 * Stand-in for Google Play Games' Snapshot: a saved game kept by name.
 */
package com.google.android.gms.games.snapshot;

public class Snapshot {
	private final SnapshotContents contents = new SnapshotContents();

	public SnapshotContents getSnapshotContents() {
		return contents;
	}
}
