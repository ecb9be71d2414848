package com.alvanor.heart.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date helpers. Days travel as "yyyyMMdd" text or as epoch milliseconds; weeks run Monday to
 * Sunday.
 */
public class DateUtil2 {

    private static final String DAY = "yyyyMMdd";
    /** Format of dates shown to the user; parseTitle reads it back. */
    private static final String DISPLAY = "yyyy.MM.dd";

    /**
     * Reads a calendar field of the given time. MONTH comes back 1-based (1 = January) and
     * DAY_OF_WEEK 0-based (0 = Sunday ... 6 = Saturday); other fields as Calendar gives them.
     */
    public static int getField(long time, int field) {
        return getField(Calendar.getInstance(), time, field);
    }

    /** As {@link #getField(long, int)}, reusing the caller's Calendar. */
    public static int getField(Calendar calendar, long time, int field) {
        calendar.setTimeInMillis(time);
        int value = calendar.get(field);
        // Calendar counts months from 0, so 1 is added to give 1 = January.
        if (field == Calendar.MONTH) {
            return value + 1;
        }
        if (field == Calendar.DAY_OF_WEEK) {
            return value - 1;
        }
        return value;
    }

    public static String formatDate(long time, String pattern) {
        // A new formatter per call means threads share no formatter state; Locale.US keeps the
        // digits ASCII.
        return new SimpleDateFormat(pattern, Locale.US).format(time);
    }

    /** Parses text in the given pattern; text that does not match throws IllegalArgumentException. */
    public static long parseTime(String text, String pattern) {
        try {
            // SimpleDateFormat is lenient by default, so "20170230" reads as 2 March 2017. Text
            // after a matching start is ignored.
            return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    /** Parses a "yyyyMMdd" day. */
    public static long parseDate(String day) {
        return parseTime(day, DAY);
    }

    /** The day as shown to the user, e.g. "2017.03.15". */
    public static String formatDisplayDate(long time) {
        return formatDate(time, DISPLAY);
    }

    /** Reads back a date shown by {@link #formatDisplayDate(long)}. */
    public static long parseTitle(String title) {
        return parseTime(title, DISPLAY);
    }

    /** The day of the time as "yyyyMMdd". */
    public static String toDateValue(long time) {
        return formatDate(time, DAY);
    }

    /** The current time as "HH:mm". */
    public static String currentTimeText() {
        return formatDate(System.currentTimeMillis(), "HH:mm");
    }

    /** Today as "yyyyMMdd". */
    public static String getTodayString() {
        return toDateValue(System.currentTimeMillis());
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Full years from the birth date (in the given pattern) to today. */
    public static int getAge(String birth, String pattern) {
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(parseTime(birth, pattern));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // Month * 100 + day compares dates within a year: 15 March is 215 and 14 March is 214, so
        // a year counts only once the birthday is reached.
        if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DATE)
                < born.get(Calendar.MONTH) * 100 + born.get(Calendar.DATE)) {
            age--;
        }
        return age;
    }

    /** Days in a month; the month is 0-based here (0 = January), as Calendar counts it. */
    public static int getDaysOfMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time's fields. February 2016 (month 1) gives 29.
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** The 1-based month after the given one; December wraps to 1 (the caller moves the year). */
    public static int nextMonth(int month, int year) {
        return month == 12 ? 1 : month + 1;
    }

    /** The 1-based month before the given one; January wraps to 12 (the caller moves the year). */
    public static int previousMonth(int month, int year) {
        return month == 1 ? 12 : month - 1;
    }

    /** The day after the given one, both in the given pattern. */
    public static String nextDay(String day, String pattern) {
        return formatDate(addDays(parseTime(day, pattern), 1), pattern);
    }

    /** The day before the given one, both in the given pattern. */
    public static String previousDay(String day, String pattern) {
        return formatDate(addDays(parseTime(day, pattern), -1), pattern);
    }

    /** The "yyyyMMdd" day before the given "yyyyMMdd" day. */
    public static String getPreviousDay(String day) {
        return previousDay(day, DAY);
    }

    /** Monday of the week holding the "yyyyMMdd" day. */
    public static long getWeekStart(String day) {
        long time = parseDate(day);
        // (weekday + 6) % 7 counts the days since Monday: Sunday 0 becomes 6, Monday 1 becomes 0,
        // Wednesday 3 becomes 2. The result is Monday at midnight, since parseDate gives the day's
        // start.
        return addDays(time, -((getField(time, Calendar.DAY_OF_WEEK) + 6) % 7));
    }

    /** Sunday of the week holding the "yyyyMMdd" day. */
    public static long getWeekEnd(String day) {
        return addDays(getWeekStart(day), 6);
    }

    /** Sunday of the week holding the "yyyyMMdd" day, as "yyyyMMdd". */
    public static String getWeekEndDate(String day) {
        return toDateValue(getWeekEnd(day));
    }

    /** One week later, but never later than now: stepping into the current week lands on today. */
    public static long getNextWeek(long time) {
        // The cap is the current moment, not the start of today.
        return Math.min(addDays(time, 7), System.currentTimeMillis());
    }

    /** One week before the "yyyyMMdd" day. */
    public static long getPreviousWeek(String day) {
        return addDays(parseDate(day), -7);
    }

    /** The x label of a day in a week chart: its place in the week, "1" (Monday) to "7" (Sunday). */
    public static String getWeekDayLabel(String day) {
        // Sunday (0) becomes 7 and Monday (1) becomes 1.
        return String.valueOf((getField(parseDate(day), Calendar.DAY_OF_WEEK) + 6) % 7 + 1);
    }

    /** This week's number in the year, weeks starting on Monday. */
    public static int getWeekNumber() {
        Calendar c = Calendar.getInstance();
        // Only the first day is set; how many days week 1 needs stays as the default locale has
        // it.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        return c.get(Calendar.WEEK_OF_YEAR);
    }

    /** Today's weekday, 0 (Sunday) to 6 (Saturday), as getField gives DAY_OF_WEEK. */
    public static int getDayOfWeek() {
        return getField(System.currentTimeMillis(), Calendar.DAY_OF_WEEK);
    }

    /** The given weekday (0 = Sunday ... 6 = Saturday) of the Monday-to-Sunday week holding the time. */
    public static long getWeekDayTime(long time, int weekDay) {
        int place = (getField(time, Calendar.DAY_OF_WEEK) + 6) % 7;
        // Both days count from Monday. For a Wednesday and weekDay 0 (Sunday), 6 - 2 = 4 days are
        // added; the time of day is kept.
        return addDays(time, (weekDay + 6) % 7 - place);
    }

    /** The range from the time to the given weekday of its week, e.g. "2017.03.13 - 2017.03.15". */
    public static String getWeekText(long time, int weekDay) {
        return formatDisplayDate(time) + " - " + formatDisplayDate(getWeekDayTime(time, weekDay));
    }

    private static long addDays(long time, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Calendar adds calendar days, so across a daylight-saving change the wall-clock time
        // stays the same rather than moving by 24 hours.
        c.add(Calendar.DATE, days);
        return c.getTimeInMillis();
    }
}
