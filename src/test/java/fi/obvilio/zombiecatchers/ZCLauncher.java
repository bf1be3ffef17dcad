package fi.obvilio.zombiecatchers;

import android.content.Intent;

import fi.obvilio.zombiecatchers.basegameutils.FaceBookHelper;
import fi.obvilio.zombiecatchers.basegameutils.UnityAdsHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as a launcher does, in a new process: the singletons of the last one are gone.
 */
public class ZCLauncher {

	public static ZCActivity start() {
		try {
			// Clears each singleton through its s_instance field. Renaming that field makes every
			// test fail with NoSuchFieldException.
			for (Class<?> helper : new Class<?>[] { FaceBookHelper.class, UnityAdsHelper.class }) {
				Field instance = helper.getDeclaredField("s_instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
			// Goes through the manifest's launcher entry. With none, launch is null and this
			// throws NullPointerException.
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("fi.obvilio.zombiecatchers");
			// A launcher that is not a ZCActivity fails here with ClassCastException.
			Class<? extends ZCActivity> activity = Class.forName(launch.getComponent().getClassName())
					.asSubclass(ZCActivity.class);
			// setup() runs create, start, postCreate, resume and visible, as a real launch does.
			return Robolectric.buildActivity(activity, launch).setup().get();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** What the engine was told, a line a call. */
	public static List<String> engineLines() {
		List<String> lines = new ArrayList<String>();
		// Only lines logged under the tag "Engine" count.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) {
			lines.add(item.msg);
		}
		return lines;
	}
}
