/*
 * Reads the phone's clock once, when the object is built, so the formatted string and every getter
 * describe the same instant even if a second ticks over between calls; a newer time needs a new
 * DateUtil.
 */
package com.pelmenex.android_pelmenex_ble.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The phone's clock at construction, for the band's time sync. */
public class DateUtil {
	/**
	 * Calendar.getInstance uses the default time zone and locale, so each field is local
	 * wall-clock time.
	 */
	private final Calendar calendar = Calendar.getInstance();

	/** "yyyy-MM-dd HH:mm:ss". */
	public String getTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(calendar.getTime());
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	/** 1-12. */
	public int getMonth() {
		// Calendar counts months from 0, so January is read as 0 and returned as 1.
		return calendar.get(Calendar.MONTH) + 1;
	}

	public int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getHour() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return calendar.get(Calendar.MINUTE);
	}

	public int getSecond() {
		return calendar.get(Calendar.SECOND);
	}
}
