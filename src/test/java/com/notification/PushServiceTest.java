/*
 * Drives PushService through Robolectric's service controller. The tests check when a table is
 * parsed and saved, what a restart reads from the saved file, and which entry the minute check
 * schedules. The service, NotifyData's static fields and a background MessageThread all outlive
 * each start, so every test clears the statics first and stops the thread afterwards.
 */
package com.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	/**
	 * The service from the latest start; stopThread reads its thread through this field.
	 */
	private PushService service;
	/**
	 * The file the service saves its table to, under the app's files directory.
	 */
	private File file;

	@Before
	public void reset() {
		NotifyData.dataList.clear();
		NotifyData.str_conten = "";
		NotifyData.packageNameString = "";
		file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SYCQA_Data.txt");
	}

	/** Ends the minute thread that the last start left running, as no other code does. */
	@After
	public void stopThread() throws Exception {
		Field field = PushService.class.getDeclaredField("messageThread");
		field.setAccessible(true);
		PushService.MessageThread thread = (PushService.MessageThread) field.get(service);
		thread.isRunning = false;
		thread.interrupt();
	}

	private void start(String table) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushService.class);
		intent.putExtra("notification_table", table);
		// Runs create and then onStartCommand with flags 0 and start id 1, as the system would for
		// a first start.
		service = Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1).get();
	}

	/** Waits up to the given seconds for the minute thread's alarm; null when none comes. */
	static ScheduledAlarm awaitAlarm(Context context, int seconds) throws InterruptedException {
		// The alarm is set from the minute thread, not the test thread, so the test polls for it:
		// every 500 ms, seconds × 2 times. For example, 75 gives 150 tries.
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = null;
		for (int i = 0; i < seconds * 2 && alarm == null; i++) {
			Thread.sleep(500);
			alarm = shadowOf(am).peekNextScheduledAlarm();
		}
		return alarm;
	}

	// A new or changed table is parsed and saved; the same table again is neither.
	@Test
	public void newTableIsParsedAndSavedOnce() throws Exception {
		start("a-8:30-0-Hi");
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), NotifyData.packageNameString);
		assertEquals(1, NotifyData.dataList.size());
		assertEquals("a-8:30-0-Hi", new String(Files.readAllBytes(file.toPath())));

		// Stops the running thread so the next start does not leave two threads.
		stopThread();
		// Clearing the list and deleting the file makes any second parse or save show up.
		NotifyData.dataList.clear();
		assertTrue(file.delete());
		// Passing the same table again must leave the list empty and the file absent.
		start("a-8:30-0-Hi");
		assertTrue(NotifyData.dataList.isEmpty());
		assertFalse(file.exists());

		stopThread();
		// A changed table is parsed again, so the hour becomes 9, and the file is rewritten.
		start("a-9:30-0-Hi");
		assertEquals(9, NotifyData.dataList.get(0).trigger_hour);
		assertEquals("a-9:30-0-Hi", new String(Files.readAllBytes(file.toPath())));
	}

	// The system's restart, with a null intent, reads the whole saved table back; an empty
	// file leaves none. Later start commands keep one minute thread.
	@Test
	public void restartReadsSavedTable() throws Exception {
		Files.write(file.toPath(), new byte[0]);
		service = Robolectric.buildService(PushService.class).create().get();
		// A null intent stands for a system restart. With an empty saved file, no entries result.
		service.onStartCommand(null, 0, 1);
		assertFalse(NotifyData.HasData());
		// The table is 200 items, each ending in ";". A count of exactly 200 shows that the
		// trailing separator adds no empty item.
		Files.write(file.toPath(), "a-7:05-3-Back;".repeat(200).getBytes());
		service.onStartCommand(null, 0, 1);
		assertEquals(200, NotifyData.dataList.size());
		assertEquals("Back", NotifyData.dataList.get(199).showString);
		// Two start commands on the same service still leave exactly one running MessageThread.
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof PushService.MessageThread
				&& ((PushService.MessageThread) t).isRunning).count());
	}

	// The minute check sets an alarm for the last due entry whose day rule takes today.
	@Test
	public void dueEntrySetsAlarmForShowNotificationReceiver() throws Exception {
		// Keep the start clear of a minute's edge, so that the first check falls in the next minute.
		int second;
		while ((second = Calendar.getInstance().get(Calendar.SECOND)) < 2 || second >= 55) {
			Thread.sleep(500);
		}
		Calendar due = Calendar.getInstance();
		// With the current second kept between 2 and 54, adding 59 999 ms always lands in the next
		// minute. The entries are timed for that minute, which is the first one the check sees.
		due.add(Calendar.MILLISECOND, 59999);
		// The day is taken from the due time, so a minute that crosses midnight still uses the
		// right day.
		int today = NotifyData.getWeek(due.getTime());
		int hour = due.get(Calendar.HOUR_OF_DAY);
		int minute = due.get(Calendar.MINUTE);
		// a is daily (type 0) and b is limited to today (10 + today). c is limited to the next
		// day: for example, today 7 gives 7 % 7 + 1 = 1, so type 11. d is one minute later; at
		// minute 59 it wraps to minute 0 of the same hour, which is still not due.
		start("a-" + hour + ":" + minute + "-0-Daily;b-" + hour + ":" + minute + "-" + (10 + today)
				+ "-Today;c-" + hour + ":" + minute + "-" + (10 + today % 7 + 1) + "-OtherDay;d-"
				+ hour + ":" + (minute + 1) % 60 + "-0-OtherMinute");

		ScheduledAlarm alarm = awaitAlarm(RuntimeEnvironment.getApplication(), 75);
		assertNotNull("no alarm within 75 s", alarm);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(ShowNotificationReceiver.class.getName(), intent.getComponent().getClassName());
		assertEquals("Today", intent.getStringExtra("ShowContent"));
		// The index is 100 plus the type value. On a Wednesday (3), b has type 13 and index 113.
		// Entry b wins over the equally due entry a because it comes later in the table.
		assertEquals(110 + today, intent.getIntExtra("NotifyIndex", 0));
	}
}
