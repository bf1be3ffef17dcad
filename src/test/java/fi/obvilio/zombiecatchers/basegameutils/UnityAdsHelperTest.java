/*
 * Checks the engine lines from UnityAdsHelper: after a five-second idle the ad is fetched, and
 * show then reports the video start and completion. A show before any idling reports only a failed
 * fetch. A skipped video passed in through ZCActivity is reported as completed=false.
 */
package fi.obvilio.zombiecatchers.basegameutils;

import android.os.Looper;

import fi.obvilio.zombiecatchers.ZCActivity;
import fi.obvilio.zombiecatchers.ZCLauncher;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsHelperTest {

	@Test
	public void aFetchedVideoPlaysAndTheEngineHearsOfIt() {
		ZCLauncher.start();
		// Idling lets the fetch that init started finish, so the video can be shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		UnityAdsHelper.getInstance().show();

		assertEquals(Arrays.asList("onFetchCompletedCB completed=true", "onVideoStartedCB",
				"onVideoCompletedCB completed=true"), ZCLauncher.engineLines());
	}

	@Test
	public void showBeforeTheFetchTellsTheEngineItFailed() {
		ZCLauncher.start();

		UnityAdsHelper.getInstance().show();

		assertEquals(Arrays.asList("onFetchCompletedCB completed=false"), ZCLauncher.engineLines());
	}

	@Test
	public void aSkippedVideoIsNotCompleted() {
		ZCActivity activity = ZCLauncher.start();

		activity.onVideoCompleted("rewardedVideo", true);

		assertEquals(Arrays.asList("onVideoCompletedCB completed=false"), ZCLauncher.engineLines());
	}
}
