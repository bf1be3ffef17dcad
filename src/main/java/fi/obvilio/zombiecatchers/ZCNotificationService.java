/*
 * Schedules, delivers and cancels local notifications that must outlive the app process and, with
 * ZCBroadcastReceiver, a reboot. scheduleNotification stores each one as JSON under its id in the
 * "schedules" preferences and sets a wakeup alarm that starts this service. onStartCommand then
 * holds a partial wake lock, and a background AsyncTask removes the stored entry and posts the
 * notification, then stops the service on the main thread. cancelAll clears the preferences, the
 * matching alarms and every shown notification.
 */
package fi.obvilio.zombiecatchers;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZCNotificationService extends Service {

	static final String TAG = "ZCNotificationService";
	/**
	 * Held from each start command until the service is destroyed, keeping the CPU awake while the
	 * background task runs.
	 */
	private PowerManager.WakeLock mWakeLock;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void handleIntent(Intent intent) {
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// One wake lock, not reference counted, serves every start command, so the single release
		// in onDestroy frees it even when starts overlap.
		if (mWakeLock == null) {
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			mWakeLock.setReferenceCounted(false);
		}
		mWakeLock.acquire();

		// do the actual work, in a separate thread
		Params p = new Params(this, intent);
		// The lock is taken before the task starts, so the device cannot sleep between the alarm
		// firing and the notification being posted.
		new PollTask().execute(p);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static Notification getNotification(final Notification.Builder builder) {
		// Notification.Builder.build exists only from Jelly Bean on; older versions need the
		// deprecated getNotification.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return builder.build();
		}
		return builder.getNotification();
	}

	private static void post(Context context, String msg, int id) {

		// Tapping the notification relaunches the app through its launcher entry, as the home
		// screen icon would.
		Intent startIntent = new Intent(context, ZCActivity.class);
		startIntent.setAction(Intent.ACTION_MAIN);
		startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent cI = PendingIntent.getActivity(context, 0, startIntent,
				0);

		Resources resources = context.getResources();
		String pkgName = context.getPackageName();
		// Icons are looked up by name at run time; getIdentifier returns 0 when no drawable has
		// that name.
		int smallIconId = resources.getIdentifier("notification", "drawable",
				pkgName);
		int largeIconId = resources.getIdentifier("icon", "drawable", pkgName);

		Notification.Builder mBuilder = new Notification.Builder(context)
				.setSmallIcon(smallIconId)
				.setLargeIcon(BitmapFactory.decodeResource(resources, largeIconId))
				.setContentTitle(
						context.getString(context.getApplicationInfo().labelRes))
				.setContentText(msg).setAutoCancel(true).setContentIntent(cI);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		}

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Posting under the schedule id means a later notification with the same id replaces the
		// earlier one.
		mNotificationManager.notify(id, getNotification(mBuilder));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand " + startId);
		handleIntent(intent);
		// With START_NOT_STICKY the system does not recreate the service with a null intent after
		// the process is killed, so handleIntent only sees real start intents.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWakeLock.release();
	}

	public static void cancelAll(Context ctx) {
		Log.i(TAG, "cancelAll()");

		SharedPreferences prefs = ctx.getSharedPreferences(
				"schedules", Context.MODE_PRIVATE);
		// Read before clearing, because its keys are needed below to find each alarm.
		Map<String, ?> map = prefs.getAll();
		prefs.edit().clear().apply();

		AlarmManager am = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ctx, ZCNotificationService.class);
		for (Iterator<String> iterator = map.keySet().iterator(); iterator
				.hasNext();) {
			String key = iterator.next();
			Log.d(TAG, "remove schedule " + key);

			// PendingIntents match on component and request code, not extras, so this intent
			// without extras finds the one scheduleNotification made for the id; FLAG_NO_CREATE
			// returns null instead of creating one when none exists.
			PendingIntent pI = PendingIntent.getService(ctx,
					Integer.decode(key), intent,
					PendingIntent.FLAG_NO_CREATE);
			if (pI != null) {
				am.cancel(pI);
			}
		}

		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes notifications already on screen, not only pending ones.
		mNotificationManager.cancelAll();
	}

	public static void scheduleNotification(Context ctx, int secs, String msg,
			String call, String sound, int id) {
		Log.d(TAG, "scheduleNotification id " + id + " after " + secs
				+ " seconds");

		// The long factor keeps the product from overflowing int; for example, secs = 3600 gives
		// now + 3,600,000 ms.
		long scheduledTime = System.currentTimeMillis() + (secs * 1000L);

		JSONObject o = new JSONObject();
		try {
			o.put("Time", scheduledTime);
			o.put("Message", msg);
			o.put("Call", call);
			o.put("Sound", sound);

			String s = o.toString();

			SharedPreferences prefs = ctx.getSharedPreferences(
					"schedules", Context.MODE_PRIVATE);
			// The key is the id as a decimal string (id 7 becomes "7"), which ZCBroadcastReceiver
			// and cancelAll turn back into the request code with Integer.decode; a repeated id
			// overwrites its earlier entry.
			prefs.edit().putString("" + id, s).apply();

			Log.d(TAG, "add: " + s);

			AlarmManager am = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(ctx, ZCNotificationService.class);
			intent.putExtra("id", id);
			intent.putExtra("msg", msg);
			intent.putExtra("call", call);
			// FLAG_UPDATE_CURRENT, so a rescheduled id fires with its new message, not the old one.
			PendingIntent pI = PendingIntent.getService(ctx, id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// Any alarm already set for this id is dropped before the new time is set.
			am.cancel(pI);
			am.set(AlarmManager.RTC_WAKEUP, scheduledTime, pI);
		} catch (JSONException je) {
			Log.e(TAG, "JSONException", je);
		}
	}

	/**
	 * Carries the context and start intent into the AsyncTask's background thread.
	 */
	private class Params {
		public final Context context;
		public final Intent intent;

		Params(Context context, Intent intent) {
			this.context = context;
			this.intent = intent;
		}
	}

	private class PollTask extends AsyncTask<Params, Void, Void> {
		@Override
		protected Void doInBackground(Params... params) {
			Params p = params[0];
			Context context = p.context;
			Intent intent = p.intent;

			final int id = intent.getIntExtra("id", 53261);
			final String msg = intent.getStringExtra("msg");
			intent.getStringExtra("call");

			// The entry is removed as the alarm fires, so ZCBroadcastReceiver will not re-arm a
			// notification already delivered after the next boot.
			SharedPreferences prefs = getSharedPreferences(
					"schedules", Context.MODE_PRIVATE);
			prefs.edit().remove("" + id).apply();

			Log.d(TAG, "PollTask.doInBackground() id " + id);

			post(context, msg, id);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			 // Runs on the main thread after the notification is posted; stopping the service
			 // leads to onDestroy, which releases the wake lock.
			 stopSelf();
		}
	}
}
