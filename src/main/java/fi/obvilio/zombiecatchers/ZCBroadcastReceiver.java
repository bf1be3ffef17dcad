/*
 * Restores pending notification alarms after the device boots, since alarms set with AlarmManager
 * do not survive a reboot. It reads every entry of the "schedules" preferences, where each key is
 * a notification id and each value is a JSON object holding Time, Message, Call and Sound. Past
 * entries are deleted, and future ones are re-armed to start ZCNotificationService at their stored
 * time.
 */
package fi.obvilio.zombiecatchers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZCBroadcastReceiver extends BroadcastReceiver {

	static final String TAG = "ZCBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		// Only the boot broadcast is handled; any other action returns without work.
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			Log.d(TAG, "onReceive()");

			SharedPreferences prefs = context.getSharedPreferences(
					"schedules", Context.MODE_PRIVATE);
			Map<String, ?> map = prefs.getAll();
			for (Iterator<String> iterator = map.keySet().iterator(); iterator
					.hasNext();) {
				String key = iterator.next();
				String msg = (String) map.get(key);
				Log.d(TAG, "schedule " + key + ":" + msg);

				try {
					JSONObject o = new JSONObject(msg);

					// getLong and getString throw JSONException when a field is missing, so a
					// malformed entry is logged and skipped while the loop moves on to the next
					// key.
					long time = o.getLong("Time");
					if (time <= System.currentTimeMillis()) {
						// expired, drop the schedule
						prefs.edit().remove(key).apply();
					} else {
						String message = o.getString("Message");
						String call = o.getString("Call");
						o.getString("Sound");
						// scheduleNotification stores keys as decimal strings, so decoding gives
						// back the id, which also serves as the PendingIntent request code.
						int id = Integer.decode(key);

						AlarmManager am = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);
						Intent i = new Intent(context,
								ZCNotificationService.class);
						i.putExtra("id", id);
						i.putExtra("msg", message);
						i.putExtra("call", call);
						PendingIntent pI = PendingIntent.getService(context, id,
								i, 0);

						// Cancelling the matching PendingIntent first leaves at most one alarm
						// armed per id.
						am.cancel(pI);
						am.set(AlarmManager.RTC_WAKEUP, time, pI);
					}
				} catch (JSONException je) {
					Log.e(TAG, "JSONException", je);
				}
			}
		}
	}
}
