package com.pelmenex.android_pelmenex_ble.model;

import com.pelmenex.android_pelmenex_ble.util.ByteUtil;

/**
 * One sleep segment (one stage), a reply to 0x28 (the band sends each stored segment as its own
 * frame). Payload (9 bytes): [0] 1 (sleep; 0 is a sport segment, see TB_v3_sport_data),
 * [1] year - 2000, [2] month - 1, [3] day - 1 (date of the start), [4..5] start minute of the day,
 * [6..7] end minute (below the start when the segment runs past midnight), [8] stage: 1 awake, 2 light sleep, 3 deep sleep. Numbers are little-endian.
 */
public class TB_v3_sleep_data extends Result {
	public static final int AWAKE = 1;
	public static final int LIGHT = 2;
	public static final int DEEP = 3;

	private int year;
	private int month;
	private int day;
	private int startTime;
	private int endTime;
	private int sleepType;

	/** The segment in frame, or null when the frame does not have this layout. */
	public static TB_v3_sleep_data parse(byte[] frame) {
		byte[] p = ByteUtil.payloadOf(frame);
		if (p == null || p.length != 9 || p[0] != 1) {
			return null;
		}
		TB_v3_sleep_data d = new TB_v3_sleep_data();
		d.year = 2000 + (p[1] & 0xFF);
		d.month = (p[2] & 0xFF) + 1;
		d.day = (p[3] & 0xFF) + 1;
		d.startTime = ByteUtil.intAt(p, 4, 2);
		d.endTime = ByteUtil.intAt(p, 6, 2);
		d.sleepType = p[8] & 0xFF;
		return d;
	}

	public int getYear() {
		return year;
	}

	/** 1-12. */
	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/** Minute of the day. */
	public int getStartTime() {
		return startTime;
	}

	/** Minute of the day. */
	public int getEndTime() {
		return endTime;
	}

	/** AWAKE, LIGHT or DEEP. */
	public int getSleepType() {
		return sleepType;
	}

	@Override
	public String toString() {
		return "sleep " + year + "-" + month + "-" + day + " " + startTime + "-" + endTime + " stage=" + sleepType;
	}
}
