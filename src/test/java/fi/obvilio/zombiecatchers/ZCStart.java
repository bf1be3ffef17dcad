/*
 * Runs the launch once and prints, instead of asserting, whether the splash showed, whether it was
 * gone after five seconds, and what the engine was told.
 */
package fi.obvilio.zombiecatchers;

import android.app.Dialog;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric (not a test: the normal run skips it). Run with
 * -Dtest=ZCStart.
 */
@RunWith(RobolectricTestRunner.class)
public class ZCStart {

	@Test
	public void start() {
		// Set before the launch so every log line of the start is printed as well.
		ShadowLog.stream = System.out;
		ZCLauncher.start();
		Dialog splash = ShadowDialog.getLatestDialog();
		System.out.println("splash shown: " + (splash != null && splash.isShowing()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		System.out.println("splash discarded: " + (splash != null && !splash.isShowing()));
		System.out.println("engine: " + ZCLauncher.engineLines());
	}
}
