/*
 * Tests the table parser in NotifyData and its week numbering. Items are separated by ";" and each
 * has the form name-hour:minute-type-text.
 */
package com.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The table's rules.
@RunWith(RobolectricTestRunner.class)
public class NotifyDataTest {

	/**
	 * dataList and str_conten are static and would carry one test's table into the next unless
	 * they are cleared.
	 */
	@Before
	public void reset() {
		NotifyData.dataList.clear();
		NotifyData.str_conten = "";
	}

	@Test
	public void setCotentParsesEachItem() {
		assertFalse(NotifyData.HasData());

		// Type 2 parses to EPT_135 and type 11 parses to EPT_1, whose getValue is 11. The minute
		// "05" is read as 5.
		NotifyData.SetCotent("a-8:30-2-Hi;b-21:05-11-Monday");

		assertTrue(NotifyData.HasData());
		assertEquals("a-8:30-2-Hi;b-21:05-11-Monday", NotifyData.str_conten);
		assertEquals(2, NotifyData.dataList.size());
		NotifyData.ContentData first = NotifyData.dataList.get(0);
		assertEquals(8, first.trigger_hour);
		assertEquals(30, first.trigger_min);
		assertEquals(NotifyData.Push_Type.EPT_135, first.type);
		assertEquals("Hi", first.showString);
		NotifyData.ContentData second = NotifyData.dataList.get(1);
		assertEquals(21, second.trigger_hour);
		assertEquals(5, second.trigger_min);
		assertEquals(NotifyData.Push_Type.EPT_1, second.type);
		assertEquals(11, second.type.getValue());
		assertEquals("Monday", second.showString);
	}

	@Test
	public void badItemsThrow() {
		// The bad items are, in order: too few fields, a time with no colon, an hour that is not a
		// number, and a type value of 18 that the parser rejects. Each must throw a
		// RuntimeException.
		for (String bad : new String[] { "a-8:30", "a-8-0-Hi", "a-x:30-0-Hi", "a-8:30-18-Hi" }) {
			try {
				NotifyData.SetCotent(bad);
				fail("no exception for " + bad);
			} catch (RuntimeException expected) {
			}
		}
	}

	@Test
	public void getWeekCountsMondayAsOneAndSundayAsSeven() {
		// The first date falls on a Monday and the second on the Sunday six days later. The
		// expected 1 and 7 show the week counted from Monday, unlike Calendar.DAY_OF_WEEK, where
		// Sunday is 1.
		assertEquals(1, NotifyData.getWeek(new GregorianCalendar(2026, Calendar.DECEMBER, 14).getTime()));
		assertEquals(7, NotifyData.getWeek(new GregorianCalendar(2026, Calendar.DECEMBER, 20).getTime()));
	}
}
