/*
 * Tests the launch path under Robolectric: the launcher intent must open ZCActivity with the
 * immersive flag set and a non-cancelable splash showing the splash drawable, and after the main
 * looper has run long enough the splash must be gone. Engine calls are read back as log lines, so
 * every check compares exact text.
 */
package fi.obvilio.zombiecatchers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.facebook.CallbackManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZCActivityTest {

	@Test
	public void launcherShowsTheSplashFadesItOutAndSetsUpTheSdks() {
		ZCActivity activity = ZCLauncher.start();
		assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility()
				& View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		assertFalse(shadowOf(splash).isCancelable());
		ImageView image = splash.findViewById(R.id.splash_image);
		assertEquals(R.drawable.splash, shadowOf(image.getDrawable()).getCreatedFromResId());

		// Five seconds covers the 2000 ms delay plus the 750 ms fade; idling less would leave the
		// dialog showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(splash.isShowing());
		// Unity Ads fetched its ad and Facebook's login screen answers through the activity
		assertTrue(ZCLauncher.engineLines().contains("onFetchCompletedCB completed=true"));
		// A Facebook login result is routed through the activity; RESULT_CANCELED reaches the
		// engine as cancel=true, and callback=0 because this test never set callbacks.
		activity.onActivityResult(CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, new Intent());
		assertTrue(ZCLauncher.engineLines()
				.contains("fbLoginCallback success=false userId= token= error=false cancel=true callback=0"));
	}

	@Test
	public void changeViewShowsThePrompt() {
		ZCLauncher.start();
		ZCSplashDialog splash = (ZCSplashDialog) ShadowDialog.getLatestDialog();
		// The prompt drawable replaces the splash image in the same ImageView.
		splash.ChangeView();
		ImageView image = splash.findViewById(R.id.splash_image);
		assertEquals(R.drawable.prompt, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
