/*
 * Starts PushService from the current Unity activity with the start action, passing the table
 * string as the "notification_table" extra, and logs the component the start returns.
 */
package com.notification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class CommonPlugin
{
	public static void startService(String str)
	{
		 Context context = UnityPlayer.currentActivity; 
		 Log.i("Common Plugin", "===startService:"+str);
	     Intent intent = new Intent(context, PushService.class);
	     intent.putExtra("notification_table",str);
	     intent.setAction("Notification_StartAction");
	     
	     Log.i("Common Plugin", "启动服务："+context.startService(intent));
	}
	
     
}
