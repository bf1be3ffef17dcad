/*
 * Tests ZCNotificationService's scheduling. scheduleNotification stores a JSON schedule in the
 * schedules preferences under the id and sets one RTC_WAKEUP alarm. That alarm's PendingIntent
 * starts the service with the id, msg and call extras. A fired alarm starts the service, which
 * holds a wake lock while its task posts the notification, removes the schedule and stops the
 * service. cancelAll empties the preferences, the alarms and the notifications, and a boot
 * broadcast sets future alarms again while dropping expired and unreadable schedules.
 */
package fi.obvilio.zombiecatchers;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.PowerManager;

import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZCNotificationServiceTest {

	/**
	 * These handles reach the same application the service uses, so the test reads exactly what
	 * the service wrote; Robolectric gives each test a fresh application, so each starts with no
	 * schedules or alarms.
	 */
	private final Application context = RuntimeEnvironment.getApplication();
	private final SharedPreferences schedules = context.getSharedPreferences("schedules", Context.MODE_PRIVATE);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	private final NotificationManager notifications = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void scheduleStoresTheScheduleAndSetsOneAlarm() throws Exception {
		long before = System.currentTimeMillis();
		// Scheduling id 7 twice: the second call replaces the stored schedule and the alarm, so
		// one entry holding msg and one alarm remain.
		ZCNotificationService.scheduleNotification(context, 60, "old", "call", "sound", 7);
		ZCNotificationService.scheduleNotification(context, 60, "msg", "call", "sound", 7);

		assertEquals(1, schedules.getAll().size());
		JSONObject stored = new JSONObject(schedules.getString("7", null));
		assertEquals("msg", stored.getString("Message"));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The delay is in seconds: 60 becomes 60000 ms added to the clock, so the trigger must lie
		// between the time read before scheduling plus 60000 and now plus 60000.
		assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(ZCNotificationService.class.getName(), intent.getComponent().getClassName());
		assertEquals(7, intent.getIntExtra("id", 0));
		assertEquals("msg", intent.getStringExtra("msg"));
		assertEquals("call", intent.getStringExtra("call"));
	}

	@Test
	public void firedAlarmPostsTheNotificationAndStops() throws Exception {
		ZCNotificationService.scheduleNotification(context, 60, "msg", "call", "sound", 7);
		Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();

		ServiceController<ZCNotificationService> service = Robolectric.buildService(ZCNotificationService.class, fired)
				.create().startCommand(0, 1);
		// The wake lock must already be held once the first command returns, while the task is
		// still pending.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		// a second alarm fires before the first task is done
		service.startCommand(0, 2);
		// the task runs on AsyncTask's serial executor: one queued after it runs once it is done
		FutureTask<Void> after = new FutureTask<Void>(new Runnable() {
			@Override
			public void run() {
			}
		}, null);
		// get() blocks until this no-op task has run, which the serial executor allows only after
		// the tasks queued before it, those of both start ids, have finished.
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get();
		// Runs what the finished tasks posted to the main thread before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		Notification posted = shadowOf(notifications).getNotification(7);
		assertEquals("ZC", shadowOf(posted).getContentTitle().toString());
		assertEquals("msg", shadowOf(posted).getContentText().toString());
		Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(ZCActivity.class.getName(), opens.getComponent().getClassName());
		// A shown notification's schedule is removed, so a later boot does not set it again.
		assertFalse(schedules.contains("7"));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		// Destroying the service must release the wake lock, and the latest one, taken by the
		// second start, must be released too.
		assertFalse(wakeLock.isHeld());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void cancelAllClearsSchedulesAlarmsAndNotifications() {
		ZCNotificationService.scheduleNotification(context, 60, "a", "call", "sound", 1);
		ZCNotificationService.scheduleNotification(context, 120, "b", "call", "sound", 2);
		// This notification is posted directly, not by the service, to show that cancelAll also
		// clears the manager.
		notifications.notify(1, new Notification());

		ZCNotificationService.cancelAll(context);

		assertTrue(schedules.getAll().isEmpty());
		assertNull(alarms.getNextScheduledAlarm());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void bootSetsFutureAlarmsAgainAndDropsExpiredAndBadOnes() throws Exception {
		// Schedule 1 is a minute ahead, schedule 2 a minute past (future minus 120000), and
		// schedule 3 is not JSON.
		long future = System.currentTimeMillis() + 60000;
		schedules.edit()
				.putString("1", new JSONObject().put("Time", future).put("Message", "m").put("Call", "c")
						.put("Sound", "s").toString())
				.putString("2", new JSONObject().put("Time", future - 120000).put("Message", "m").put("Call", "c")
						.put("Sound", "s").toString())
				.putString("3", "not json").commit();

		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot broadcast is delivered when the main looper idles.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm is set at the stored Time itself, not at a time worked out again from now.
		assertEquals(future, alarm.getTriggerAtMs());
		assertEquals(1, shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 0));
		assertTrue(schedules.contains("1"));
		assertFalse(schedules.contains("2"));
	}
}
