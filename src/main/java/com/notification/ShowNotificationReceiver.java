/*
 * Turns a broadcast into a status-bar notification that shows the ShowContent text under the app's
 * own icon and label. Tapping the notification sends a broadcast to NotificationReceiver; it does
 * not open an activity directly, so that receiver decides how the game is opened.
 */
package com.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ShowNotificationReceiver extends BroadcastReceiver {
	public ShowNotificationReceiver() {
	}

	/** Shows ShowContent under id NotifyIndex; a tap reaches NotificationReceiver. */
	@Override
	public void onReceive(Context context, Intent intent) {
		String content = intent.getStringExtra("ShowContent");
		// A broadcast without NotifyIndex falls back to id 0.
		int index = intent.getIntExtra("NotifyIndex", 0);
		Log.i("Common Plugin", "ShowNotificationReceiver " + index + " " + content);

		// Using the index as the request code gives each index its own PendingIntent.
		// FLAG_UPDATE_CURRENT reuses an existing one for the same index.
		PendingIntent tap = PendingIntent.getBroadcast(context, index,
				new Intent(context, NotificationReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(
						context.getPackageManager()))
				.setContentText(content)
				.setAutoCancel(true)
				.setContentIntent(tap)
				.build();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A later broadcast with the same index replaces the notification shown under that id; it
		// does not add a second one.
		nm.notify(index, notification);
	}
}
