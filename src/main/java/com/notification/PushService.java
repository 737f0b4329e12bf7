/*
 * Runs a background loop that checks the shared NotifyData schedule once a minute against the
 * current hour, minute and weekday. On a match it sends the entry's text to
 * ShowNotificationReceiver through AlarmManager. onStartCommand must run first: it records the
 * package name, parses and saves any new table from the intent, reloads the saved file when memory
 * is empty, then starts MessageThread if none is alive. The thread and SetCotent coordinate
 * through the NotifyData class lock.
 */
package com.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class PushService extends Service {

	private MessageThread messageThread = null;

	public PushService() {
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i("Common Plugin", "onRebind PushService onStartCommand intent: "
				+ intent);
		super.onRebind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("Common Plugin", "onBind PushService onStartCommand intent: "
				+ intent);
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("Common Plugin", "PushService onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This is set on every start so NotificationReceiver knows which package to launch.
		NotifyData.packageNameString = getPackageName();
		
		Log.i("Common Plugin", "PushService onStartCommand intent: " + intent);

		// A null intent carries no table, so only the saved-file fallback below can load data.
		if (intent != null) {
			String table = intent.getStringExtra("notification_table");
			Log.i("Common Plugin", "PushService onStartCommand table: "
					+ table);
			// only reparse and persist when the table is new or changed
			if (NotifyData.str_conten.isEmpty()
					|| table.length() != NotifyData.str_conten.length()
					|| (table.length() == NotifyData.str_conten
							.length() && !NotifyData.str_conten
							.equals(table))) {
				// The condition amounts to the table differing from str_conten. SetCotent runs
				// before the write, so a table it cannot parse throws before anything is saved.
				Log.i("Common Plugin", "PushService onStartCommand SetCotent 1 ");
				NotifyData.SetCotent(table);
				
				Log.i("Common Plugin", "PushService onStartCommand Write begin ");
				// 写文件
				File file = new File(this.getFilesDir() + "/SYCQA_Data.txt");
				FileWriter writer;
				try {
					writer = new FileWriter(file);
					writer.write(table);
					writer.close();
				} catch (IOException e) {
					Log.e("Common Plugin", "writer error 1");
					e.printStackTrace();
				}
			}
		}
		Log.i("Common Plugin", "PushService onStartCommand Write end");
		// This branch runs whenever memory holds no table, for instance in a fresh process whose
		// intent was null. A missing file is only logged and leaves the schedule empty.
		if (NotifyData.str_conten.isEmpty()) {
			// 读文件
			File file = new File(this.getFilesDir() + "/SYCQA_Data.txt");
			FileReader reader = null;
			try {
				reader = new FileReader(file);

				// Reads to the end of the file; an empty file leaves the table empty.
				StringBuilder str = new StringBuilder();
				char[] buffer = new char[2048];
				int len;
				while ((len = reader.read(buffer)) > 0) {
					str.append(buffer, 0, len);
				}
				if (str.length() > 0) {
					NotifyData.SetCotent(str.toString());
				}
				reader.close();
			} catch (FileNotFoundException e) {
				Log.e("Common Plugin", "reader error 1");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("Common Plugin", "reader error 2");
				e.printStackTrace();
			}
		}
		Log.i("Common Plugin", "data : " + NotifyData.str_conten);
		// The first start command launches the thread; later ones leave it running.
		if (messageThread == null || !messageThread.isAlive()) {
			messageThread = new MessageThread();
			messageThread.isRunning = true;
			messageThread.start();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	class MessageThread extends Thread {

		public boolean isRunning = true;

		@Override
		public void run() {
			Log.w("Common Plugin", "in Run01");
			while (isRunning) {
				try {
					// Wakes a second into each minute, and matching uses only the hour and minute.
					Thread.sleep(60000 - (System.currentTimeMillis() - 1000) % 60000);
					Date date = new Date();
					Log.i("Common Plugin",
							String.format("%tc week = %s", date,
									NotifyData.getWeek(date)));

					// The hour and minute come from a fresh Calendar, while the weekday comes from
					// date; both are read just after waking.
					Calendar cal = Calendar.getInstance();
					int cal_hour = cal.get(Calendar.HOUR_OF_DAY);
					int cal_min = cal.get(Calendar.MINUTE);

					int now_date = NotifyData.getWeek(date);

					String outString = null;
					// outint is only read when outString is non-null, and the two are always set
					// together, so the 99 is never sent.
					int outint = 99;

					Log.i("Common Plugin", "NotifyData.dataList.size() = "
							+ NotifyData.dataList.size());

					// The loop does not stop on a match. When several entries match the same
					// minute, the last one wins and only it is shown.
					// SetCotent holds the same lock while it clears and refills the list.
					synchronized (NotifyData.class) {
						for (int i = 0; i < NotifyData.dataList.size(); i++) {
							NotifyData.ContentData data = NotifyData.dataList
									.get(i);

							Log.i("Common Plugin",
									String.format(
											"data %d data.trigger_hour = %d data.trigger_min = %d data.type.getValue() = %d cal.hour = %d cal.min = %d now_date = %d",
											i, data.trigger_hour, data.trigger_min,
											data.type.getValue() - 10, cal_hour,
											cal_min, now_date));

							// Every case requires an exact hour and minute match. Types whose
							// ivalue is -1 fall to default and never fire.
							switch (data.type) {
							case EPT_Day: {
								if (data.trigger_hour == cal_hour
										&& data.trigger_min == cal_min) {
									outString = data.showString;
									// The index is the type's value plus 100: 100 for EPT_Day, 102
									// for EPT_135 and 113 for EPT_3.
									outint = data.type.getValue() + 100;
								}
							}
								break;
							case EPT_135: {
								if (data.trigger_hour == cal_hour
										&& data.trigger_min == cal_min) {
									// now_date runs from Monday 1 to Sunday 7, so this fires on
									// Monday, Wednesday and Friday.
									if (now_date == 1 || now_date == 3
											|| now_date == 5) {
										outString = data.showString;
										outint = data.type.getValue() + 100;
									}
								}
							}
								break;
							case EPT_246: {
								if (data.trigger_hour == cal_hour
										&& data.trigger_min == cal_min) {
									// This fires on Tuesday, Thursday and Saturday only.
									if (now_date == 2 || now_date == 4
											|| now_date == 6) {
										outString = data.showString;
										outint = data.type.getValue() + 100;
									}
								}
							}
								break;
							case EPT_1:
							case EPT_2:
							case EPT_3:
							case EPT_4:
							case EPT_5:
							case EPT_6:
							case EPT_7: {
								if (data.trigger_hour == cal_hour
										&& data.trigger_min == cal_min
										&& (now_date == (data.type.getValue() - 10))) {
									outString = data.showString;
									outint = data.type.getValue() + 100;
								}

							}
								break;
							default:
								break;
							}

						}
					}
					if (outString != null) {
					  Log.w("Common Plugin",
					  "PushService MessageThread 1");
					 
					  AlarmManager am = (AlarmManager)
					  getSystemService(ALARM_SERVICE);
					  // The matched text and index travel as the ShowContent and NotifyIndex
					  // extras.
					  Intent intent =new Intent(PushService.this, ShowNotificationReceiver.class);
					  intent.putExtra("ShowContent", outString);
					  intent.putExtra("NotifyIndex", outint);
					 
					  Log.w("Common Plugin","PushService MessageThread 2");
					   // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
					   // replaces its extras, so a later match overwrites a pending earlier one.
					   PendingIntent pendingIntent
					   =PendingIntent.getBroadcast(PushService.this, 0,
					   intent,PendingIntent.FLAG_UPDATE_CURRENT);
					  // the trigger time is already past, so the broadcast fires right away
					  am.set(AlarmManager.ELAPSED_REALTIME,
					   SystemClock.currentThreadTimeMillis(), pendingIntent);
					  Log.w("Common Plugin", "PushService MessageThread 3");
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
