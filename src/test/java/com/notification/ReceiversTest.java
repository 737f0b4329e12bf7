/*
 * Tests the two receivers on the notification path. ShowNotificationReceiver posts a notification
 * for each index, and the tap's broadcast reaches NotificationReceiver. NotificationReceiver then
 * starts the game's launcher activity, with flags that depend on whether its process is running.
 * The shared setUp registers a launcher activity, because Robolectric's package manager knows none
 * until a test adds one.
 */
package com.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private Application app;
	private ComponentName launcher;

	/** Registers the game's launcher activity, as its manifest would. */
	static ComponentName registerLauncher(Application app) {
		ComponentName launcher = new ComponentName(app.getPackageName(), "com.unity3d.player.UnityPlayerActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		return launcher;
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// NotifyData's static package name is pointed at the test app, whose launcher is
		// registered next.
		NotifyData.packageNameString = app.getPackageName();
		launcher = registerLauncher(app);
	}

	private void show(int index, String text) {
		Intent intent = new Intent(app, ShowNotificationReceiver.class);
		intent.putExtra("ShowContent", text);
		intent.putExtra("NotifyIndex", index);
		app.sendBroadcast(intent);
		// Broadcasts are delivered on the main looper, so idling it runs onReceive before the test
		// checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Each broadcast shows its text under its index; a tap reaches NotificationReceiver.
	@Test
	public void showsNotificationsAndTapOpensGame() throws Exception {
		show(100, "Daily");
		show(113, "Wednesday");

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Two different indexes give two separate notifications. The same index twice would leave
		// only one.
		assertEquals(2, shadowOf(nm).size());
		Notification daily = shadowOf(nm).getNotification(100);
		assertEquals("Daily", daily.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Wednesday",
				shadowOf(nm).getNotification(113).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The content intent is the broadcast to NotificationReceiver. Idling the looper lets that
		// receiver start the launcher.
		daily.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
	}

	// The game opens with NEW_TASK while its process runs, and also resets its task when not.
	@Test
	public void tapStartsGameWithFlagsForItsProcessState() {
		// Robolectric's default process list includes this app's own process, so the game counts
		// as alive here.
		new NotificationReceiver().onReceive(app, new Intent());
		Intent alive = shadowOf(app).getNextStartedActivity();
		assertEquals(launcher, alive.getComponent());
		// The flags are compared exactly, because setFlags replaces the launch intent's own flags.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, alive.getFlags());

		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// An empty process list makes the game count as not running.
		shadowOf(am).setProcesses(Collections.emptyList());
		new NotificationReceiver().onReceive(app, new Intent());
		assertEquals(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK,
				shadowOf(app).getNextStartedActivity().getFlags());
	}
}
