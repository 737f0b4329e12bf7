/*
 * Runs the whole path end to end. It plays Unity by calling CommonPlugin.startService with the
 * table from the "table" system property. It then starts the recorded service, waits for the
 * alarm, fires it, and taps the resulting notification, printing each step. Robolectric neither
 * runs started services nor fires alarms, so the test does both by hand.
 */
package com.notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays Unity's part, and the part of Android that Robolectric leaves to its caller.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() throws Exception {
		// Sends the plug-in's Log output to standard output, next to the test's own prints.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		ReceiversTest.registerLauncher(app);
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

		// With no "table" property, the table is empty.
		CommonPlugin.startService(System.getProperty("table", ""));

		Intent start = shadowOf(app).getNextStartedService();
		// The service is built from the recorded start intent, so it receives exactly what the
		// plug-in sent.
		Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);

		// Up to 70 s covers the first minute check. If no entry is due in that minute, no alarm
		// comes and the run ends early.
		ScheduledAlarm alarm = PushServiceTest.awaitAlarm(app, 70);
		if (alarm == null) {
			System.out.println("no notification due");
			return;
		}

		// Sends the alarm's broadcast at once instead of at its trigger time. Idling the looper
		// delivers it to ShowNotificationReceiver.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StatusBarNotification shown = null;
		// Prints every active notification and keeps the last one listed to tap.
		for (StatusBarNotification sbn : nm.getActiveNotifications()) {
			System.out.println("notification " + sbn.getId() + ": "
					+ sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
			shown = sbn;
		}

		// The tap goes through NotificationReceiver to the launcher. The flags are printed in hex.
		shown.getNotification().contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		System.out.println("opened: " + opened.getComponent().flattenToShortString() + " flags=0x"
				+ Integer.toHexString(opened.getFlags()));
	}
}
