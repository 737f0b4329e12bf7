/*
 * Checks that CommonPlugin.startService, called as Unity calls it, starts PushService with
 * Notification_StartAction and passes the table string unchanged in the notification_table extra.
 */
package com.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonPluginTest {

	// Unity's call sends PushService the table with the start action.
	@Test
	public void startServiceSendsTableToPushService() {
		// Gives the stub's static field a live, fully set-up activity before the plugin is called.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

		CommonPlugin.startService("a-8:30-0-Hi");

		// Robolectric records the start instead of running PushService, so the test reads back the
		// recorded intent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());
		assertEquals("Notification_StartAction", started.getAction());
		assertEquals("a-8:30-0-Hi", started.getStringExtra("notification_table"));
	}
}
