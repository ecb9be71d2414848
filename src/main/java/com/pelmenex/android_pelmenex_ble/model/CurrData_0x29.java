package com.pelmenex.android_pelmenex_ble.model;

import com.pelmenex.android_pelmenex_ble.util.ByteUtil;

/**
 * Reply to 0x29, the totals of one day. Payload (19 bytes): [0] year - 2000, [1] month - 1,
 * [2] day - 1, [3..6] steps, [7..10] distance in metres, [11..14] calories in 0.1 kcal,
 * [15..16] active minutes, [17..18] sleep minutes. Numbers are little-endian.
 */
public class CurrData_0x29 extends Result {
	private int year;
	private int month;
	private int day;
	private int steps;
	private int distance;
	private double calorie;
	private int activity;
	private int sleepTime;

	/** The totals in frame, or null when the frame does not have this layout. */
	public static CurrData_0x29 parse(byte[] frame) {
		byte[] p = ByteUtil.payloadOf(frame);
		// The payload must be exactly 19 bytes; any other length gives null.
		if (p == null || p.length != 19) {
			return null;
		}
		CurrData_0x29 d = new CurrData_0x29();
		d.year = 2000 + (p[0] & 0xFF);
		// Month and day are sent 0-based and kept 1-based.
		d.month = (p[1] & 0xFF) + 1;
		d.day = (p[2] & 0xFF) + 1;
		// Little-endian: bytes 10 27 00 00 give 10000 steps.
		d.steps = ByteUtil.intAt(p, 3, 4);
		d.distance = ByteUtil.intAt(p, 7, 4);
		// Tenths of a kcal: a raw 1234 gives 123.4 kcal.
		d.calorie = ByteUtil.intAt(p, 11, 4) / 10.0;
		d.activity = ByteUtil.intAt(p, 15, 2);
		d.sleepTime = ByteUtil.intAt(p, 17, 2);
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

	public int getSteps() {
		return steps;
	}

	/** Metres. */
	public int getDistance() {
		return distance;
	}

	/** kcal. */
	public double getCalorie() {
		return calorie;
	}

	/** Active minutes. */
	public int getActivity() {
		return activity;
	}

	/** Minutes asleep. */
	public int getSleepTime() {
		return sleepTime;
	}
}
