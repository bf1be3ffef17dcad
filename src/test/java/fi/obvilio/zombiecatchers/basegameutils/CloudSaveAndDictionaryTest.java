/*
 * Checks how FaceBookHelper hands saved games and dictionaries to the engine. A snapshot written
 * through the Play Games Snapshots API by another client is read back by loadSnapshot and reported
 * with its length and text. When the gpgs AutoLogin preference is false, the same read fails with
 * length 0. A saved dictionary preloads with success=true, while a missing, empty or deleted one
 * gives success=false with empty data. Each line carries the callback number the test passed.
 */
package fi.obvilio.zombiecatchers.basegameutils;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshots;

import fi.obvilio.zombiecatchers.ZCActivity;
import fi.obvilio.zombiecatchers.ZCLauncher;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveAndDictionaryTest {

	@Test
	public void loadSnapshotHandsTheSaveToTheEngine() {
		ZCActivity activity = ZCLauncher.start();
		// A second client writes slot1 first, opening it with create set so the slot exists.
		GoogleApiClient device = new GoogleApiClient.Builder(activity).addApi(Games.API).build();
		device.connect();
		Games.Snapshots.open(device, "slot1", true, Snapshots.RESOLUTION_POLICY_MANUAL)
				.setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {
					@Override
					public void onResult(Snapshots.OpenSnapshotResult result) {
						result.getSnapshot().getSnapshotContents().writeBytes("level=7".getBytes());
					}
				});
		// Lets the open result arrive and the bytes be written before loadSnapshot reads the slot.
		shadowOf(Looper.getMainLooper()).idle();

		FaceBookHelper.getInstance().loadSnapshot(false, "slot1", true, 5);
		shadowOf(Looper.getMainLooper()).idle();

		// The seven bytes of level=7 give length=7.
		assertEquals(Arrays.asList("loadSnapshotCallback success=true length=7 data=level=7 callback=5"),
				ZCLauncher.engineLines());
	}

	@Test
	public void withoutAutoLoginTheSnapshotCannotBeOpened() {
		// Committed before the launch, so the preference is in place from the helper's start.
		RuntimeEnvironment.getApplication().getSharedPreferences("gpgs", Context.MODE_PRIVATE).edit()
				.putBoolean("AutoLogin", false).commit();
		ZCLauncher.start();

		FaceBookHelper.getInstance().loadSnapshot(false, "slot1", true, 5);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("loadSnapshotCallback success=false length=0 data= callback=5"),
				ZCLauncher.engineLines());
	}

	@Test
	public void dictionariesAreSavedPreloadedAndDeleted() {
		ZCLauncher.start();
		FaceBookHelper helper = FaceBookHelper.getInstance();

		helper.saveDictionary("d", "{\"coins\":5}");
		helper.preloadDictionary("d", 3);
		helper.preloadDictionary("missing", 4);
		// An empty string saved counts as no dictionary: preload 5 fails like the missing one.
		helper.saveDictionary("empty", "");
		helper.preloadDictionary("empty", 5);
		// After deletion the same name fails to preload.
		helper.deleteDictionary("d");
		helper.preloadDictionary("d", 6);

		assertEquals(Arrays.asList("preloadDictionaryCallback success=true data={\"coins\":5} callback=3",
				"preloadDictionaryCallback success=false data= callback=4",
				"preloadDictionaryCallback success=false data= callback=5",
				"preloadDictionaryCallback success=false data= callback=6"), ZCLauncher.engineLines());
	}
}
