package com.pelmenex.android_pelmenex_ble.model;

import com.pelmenex.android_pelmenex_ble.util.ByteUtil;

/**
 * Reply to 0x51, one heart-rate session split into the five zones. Payload (20 bytes):
 * [0] year - 2000, [1] month - 1, [2] day - 1, [3..4] start minute of the day, then for zones 1 to 5
 * (i = 0..4): [5 + 3i] average beats per minute in the zone, [6 + 3i..7 + 3i] minutes in the zone.
 * Numbers are little-endian.
 */
public class HeartRateDetail extends Result {
	private int year;
	private int month;
	private int day;
	private int startTime;
	private final int[] hr = new int[5];
	private final int[] time = new int[5];

	/** The session in frame, or null when the frame does not have this layout. */
	public static HeartRateDetail parse(byte[] frame) {
		byte[] p = ByteUtil.payloadOf(frame);
		if (p == null || p.length != 20) {
			return null;
		}
		HeartRateDetail d = new HeartRateDetail();
		d.year = 2000 + (p[0] & 0xFF);
		// The band counts months and days from 0, so p[1] = 0 is January and p[2] = 0 is the 1st.
		d.month = (p[1] & 0xFF) + 1;
		d.day = (p[2] & 0xFF) + 1;
		// {0xE0, 0x01} gives 480, which is 08:00.
		d.startTime = ByteUtil.intAt(p, 3, 2);
		// Zone 5 (i = 4) reads bytes 17 to 19, so the exact 20-byte check above keeps every read
		// in range.
		for (int i = 0; i < 5; i++) {
			d.hr[i] = p[5 + 3 * i] & 0xFF;
			d.time[i] = ByteUtil.intAt(p, 6 + 3 * i, 2);
		}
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

	/** Average beats per minute in zones 1 to 5. */
	public int[] getHr() {
		// This is the array itself, not a copy.
		return hr;
	}

	/** Minutes in zones 1 to 5. */
	public int[] getTime() {
		return time;
	}
}
