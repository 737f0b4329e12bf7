/*
 * Holds the notification schedule that PushService and its worker thread share. SetCotent turns
 * the raw table string into ContentData entries. getWeek gives the Monday-first weekday number the
 * entries are matched against.
 */
package com.notification;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotifyData {

	public static String packageNameString = "";

	// parsed notification table
	static List<ContentData> dataList = new ArrayList<ContentData>();

	/**
	 * Holds the raw table last passed to SetCotent. PushService compares incoming tables against
	 * it and treats an empty value as nothing loaded.
	 */
	public static String str_conten = "";

	public static boolean HasData() {
		if (dataList == null || dataList.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Entries are split on ';' and fields on '-'. Field 1 is "HH:MM", field 2 is a Push_Type
	 * ordinal, field 3 is the text, and field 0 is never read. For example, "a-08:30-2-Hi" gives
	 * hour 8, minute 30, EPT_135 and "Hi".
	 */
	public static synchronized void SetCotent(String content) {
		dataList.clear();
		str_conten = content;
		String[] itemStrings = content.split(";");
		Log.i("Common Plugin", "NotifyData SetCotent itemStrings.length = "
				+ itemStrings.length);
		for (int i = 0; i < itemStrings.length; i++) {
			String[] dataStrings = itemStrings[i].split("-");
			String[] timeStrings = dataStrings[1].split(":");
			Log.i("Common Plugin", "NotifyData SetCotent dataStrings.length = "
					+ dataStrings.length + " string1 = " + timeStrings[0]
					+ " string2 = " + timeStrings[1] + " string3 = "
					+ dataStrings[1] + " string4 = " + dataStrings[2]);

			ContentData data = new ContentData();
			data.trigger_hour = Integer.parseInt(timeStrings[0]);
			data.trigger_min = Integer.parseInt(timeStrings[1]);
			data.type = Push_Type.values()[Integer.parseInt(dataStrings[2])];
			data.showString = dataStrings[3];
			dataList.add(data);
		}
		Log.i("Common Plugin", "NotifyData SetCotent End");
	}

	public static class ContentData {
		int trigger_hour = 0;
		int trigger_min = 0;
		Push_Type type;
		String showString = "";
		int day = 0;
	}

	/**
	 * The -1 placeholders keep each named type's ordinal equal to its ivalue, so the ordinal read
	 * from the table agrees with getValue; for example, EPT_3 is 13 both ways.
	 */
	enum Push_Type {
		// every day
		EPT_Day(0),
		EPT_0_d1(-1),
		// 1 3 5
		EPT_135(2),
		// 2 4 6
		EPT_246(3),
		EPT_0_d4(-1),
		EPT_0_d5(-1),
		EPT_0_d6(-1),
		EPT_0_d7(-1),
		EPT_0_d8(-1),
		EPT_0_d9(-1),
		EPT_0_d10(-1),
		// 周 1
		EPT_1(11),
		// 周 2
		EPT_2(12),
		// 周 3
		EPT_3(13),
		// 周 4
		EPT_4(14),
		// 周 5
		EPT_5(15),
		// 周 6
		EPT_6(16),
		// 周 7
		EPT_7(17),

		;

		int ivalue;

		Push_Type(int value) {
			this.ivalue = value;
		}

		public int getValue() {
			return this.ivalue;
		}
	};

	/**
	 * Calendar counts Sunday as 1, so Wednesday's 4 becomes 3 and Sunday's 0 becomes 7.
	 */
	public static int getWeek(Date wkDate) {
		Calendar c = Calendar.getInstance();
		c.setTime(wkDate);
		// 1为星期天,需要经过调整
		int day = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (day == 0) {
			day = 7;
		}
		return day;
	}

}
