/*
 * On any broadcast it receives, launches the application named by NotifyData.packageNameString,
 * which PushService sets to its own package on every start command.
 */
package com.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationReceiver extends
		BroadcastReceiver {
	public NotificationReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Common Plugin", "NotificationReceiver 1");
		// 打开对应的activity
		String str_Package = NotifyData.packageNameString;
		// When SystemUtils reports the package alive, only FLAG_ACTIVITY_NEW_TASK is passed;
		// otherwise FLAG_ACTIVITY_RESET_TASK_IF_NEEDED is added to it.
		if (SystemUtils.isAppAlive(context, str_Package)) {
			Log.i("Common Plugin", "NotificationReceiver 2");
			SystemUtils.doStartApplicationWithPackageName(context,
					str_Package, Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			Log.i("Common Plugin", "NotificationReceiver 3");
			SystemUtils.doStartApplicationWithPackageName(context,
					str_Package,
					Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
							| Intent.FLAG_ACTIVITY_NEW_TASK);
		}
	}

}
