/*
 * Static helpers that decide how to open an app. One checks the running process list for a process
 * named exactly after the package. The other launches the package's launcher activity with the
 * flags the caller picks.
 */
package com.notification;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class SystemUtils {

	/** True when one of the running app processes belongs to the package. */
	public static boolean isAppAlive(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am
				.getRunningAppProcesses();
		// A null process list is treated like an empty one and gives false.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// The match must be exact, so a process whose name has a suffix added to the
				// package name does not count.
				if (info.processName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Starts the package's launch activity with exactly the given flags. */
	public static void doStartApplicationWithPackageName(Context context,
			String packageName, int flags) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				packageName);
		// setFlags replaces every flag the launch intent already had. The caller's value is
		// therefore the whole flag set, as ReceiversTest checks.
		intent.setFlags(flags);
		Log.i("Common Plugin", "SystemUtils start " + intent);
		context.startActivity(intent);
	}
}
