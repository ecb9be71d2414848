package com.pelmenex.android_pelmenex_ble.model;

import com.pelmenex.android_pelmenex_ble.util.ByteUtil;

/**
 * One sport segment, a reply to 0x28 (the band sends each stored segment as its own frame).
 * Payload (21 bytes): [0] 0 (sport; 1 is a sleep segment, see TB_v3_sleep_data), [1] year - 2000,
 * [2] month - 1, [3] day - 1, [4..5] start minute of the day, [6..7] end minute, [8] sport type,
 * [9..12] steps, [13..16] distance in metres, [17..18] calories in 0.1 kcal, [19..20] active
 * minutes. Numbers are little-endian.
 */
public class TB_v3_sport_data extends Result {
	private int year;
	private int month;
	private int day;
	private int startTime;
	private int endTime;
	private int sportType;
	private int steps;
	private int distance;
	private double calorie;
	private int activity;

	/** The segment in frame, or null when the frame does not have this layout. */
	public static TB_v3_sport_data parse(byte[] frame) {
		byte[] p = ByteUtil.payloadOf(frame);
		// Sleep segments come with the same command. p[0] = 0 and the exact 21 bytes pick out
		// sport frames.
		if (p == null || p.length != 21 || p[0] != 0) {
			return null;
		}
		TB_v3_sport_data d = new TB_v3_sport_data();
		d.year = 2000 + (p[1] & 0xFF);
		// The band counts from 0: p[2] = 0 is January and p[3] = 0 is the 1st.
		d.month = (p[2] & 0xFF) + 1;
		d.day = (p[3] & 0xFF) + 1;
		// {0xE0, 0x01} gives 480, which is 08:00.
		d.startTime = ByteUtil.intAt(p, 4, 2);
		d.endTime = ByteUtil.intAt(p, 6, 2);
		d.sportType = p[8] & 0xFF;
		// The four-byte fields fill the whole int. A value with the top bit set comes out
		// negative.
		d.steps = ByteUtil.intAt(p, 9, 4);
		d.distance = ByteUtil.intAt(p, 13, 4);
		// Tenths of a kcal: {0xB0, 0x04} is 1200, which gives 120.0.
		d.calorie = ByteUtil.intAt(p, 17, 2) / 10.0;
		// Bytes 19 and 20 are the last of the 21, so every read stays in range.
		d.activity = ByteUtil.intAt(p, 19, 2);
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

	public int getSportType() {
		return sportType;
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

	@Override
	public String toString() {
		return "sport " + year + "-" + month + "-" + day + " " + startTime + "-" + endTime + " type=" + sportType
				+ " steps=" + steps + " distance=" + distance + " calorie=" + calorie + " activity=" + activity;
	}
}
