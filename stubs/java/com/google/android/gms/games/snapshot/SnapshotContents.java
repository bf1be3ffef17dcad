/*
 * Stand-in for Google Play Games' SnapshotContents: the bytes of a saved game.
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
	private byte[] bytes = new byte[0];

	public byte[] readFully() throws IOException {
		return bytes.clone();
	}

	public boolean writeBytes(byte[] content) {
		bytes = content.clone();
		return true;
	}
}
