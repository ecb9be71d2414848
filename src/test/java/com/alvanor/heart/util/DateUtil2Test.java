/*
 * Checks DateUtil2 on fixed dates around month and year ends, plus one case relative to today. It
 * covers field numbering, Monday-to-Sunday weeks, month lengths and rollovers, and single-day
 * steps.
 */
package com.alvanor.heart.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class DateUtil2Test {

    @Test
    public void getFieldGivesMonthFromOneAndWeekdayFromSunday() {
        long tuesday = DateUtil2.parseTime("20240305", "yyyyMMdd");
        // Months count from 1, unlike Calendar.MONTH, so March is 3; weekdays count Sunday as 0,
        // so Tuesday is 2.
        assertEquals(3, DateUtil2.getField(tuesday, Calendar.MONTH));
        assertEquals(2, DateUtil2.getField(tuesday, Calendar.DAY_OF_WEEK));
    }

    @Test
    public void weekRunsMondayToSundayAcrossMonthEnd() {
        // 2024-03-03 is a Sunday, so its week starts on Monday 26 February and its label is 7.
        assertEquals("20240226", DateUtil2.toDateValue(DateUtil2.getWeekStart("20240303")));
        assertEquals("20240303", DateUtil2.getWeekEndDate("20240226"));
        assertEquals("7", DateUtil2.getWeekDayLabel("20240303"));
    }

    @Test
    public void nextWeekStopsAtToday() {
        String today = DateUtil2.getTodayString();
        // Stepping a week past the current week's end is capped at today.
        assertEquals(today, DateUtil2.toDateValue(DateUtil2.getNextWeek(DateUtil2.getWeekEnd(today))));
        assertEquals("20240310", DateUtil2.toDateValue(DateUtil2.getNextWeek(DateUtil2.parseDate("20240303"))));
    }

    @Test
    public void monthLengthAndRollover() {
        // Here the month argument counts from 0, so 1 is February: 29 days in 2024, 28 in 2023.
        assertEquals(29, DateUtil2.getDaysOfMonth(2024, 1));
        assertEquals(28, DateUtil2.getDaysOfMonth(2023, 1));
        assertEquals(1, DateUtil2.nextMonth(12, 2016));
        assertEquals(12, DateUtil2.previousMonth(1, 2017));
    }

    @Test
    public void dayStepsCrossMonthAndYearEnd() {
        assertEquals("20240101", DateUtil2.nextDay("20231231", "yyyyMMdd"));
        assertEquals("20240229", DateUtil2.previousDay("20240301", "yyyyMMdd"));
    }
}
